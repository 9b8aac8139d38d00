package nlk.styleSheets;

import core.util.I18N;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * What the tabs of the style palette share: the StyleSheetMod they write to, its language bundle
 * and dialog font, and the listeners that turn a user's edit on one of their controls into a call
 * of commitStyleChange(control, SELECT). Changes made by the panel itself while bIgnoreChanges is
 * set, or on a control marked with the client property "iTouchedIt", are not committed.
 */
public abstract class StylePanel extends JPanel
{
    public static final int SELECT = 1;

    protected StyleSheetMod _styleMod;
    protected static I18N _i18n;
    protected Font _dlgFont = new Font("Dialog", Font.PLAIN, 10);
    protected boolean bIgnoreChanges = false;

    private static final Border SELECTED_BORDER = BorderFactory.createLoweredBevelBorder();
    private static final Border UNSELECTED_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    protected ActionListener _actionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (accept(e.getSource()))
                commitStyleChange(e.getSource(), SELECT);
        }
    };

    protected ItemListener _itemListener = new ItemListener()
    {
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED && accept(e.getSource()))
                commitStyleChange(e.getSource(), SELECT);
        }
    };

    public StylePanel(StyleSheetMod styleMod)
    {
        _styleMod = styleMod;
        _i18n = StyleSheetMod._i18n;
    }

    /** applies the edit made on comp to the selection */
    public abstract void commitStyleChange(Object comp, int flags);

    /** whether an event from src is the user's: the panel's own changes are not */
    private boolean accept(Object src)
    {
        if (bIgnoreChanges)
            return false;
        if (src instanceof JComponent && ((JComponent)src).getClientProperty("iTouchedIt") != null)
        {
            ((JComponent)src).putClientProperty("iTouchedIt", null);
            return false;
        }
        return true;
    }

    /** gives a palette button its tool tip, its small look and the panel's listener */
    protected void fixUpButton(AbstractButton btn, String toolTip)
    {
        btn.setToolTipText(toolTip);
        btn.setMargin(new Insets(1, 1, 1, 1));
        btn.setFocusPainted(false);
        btn.addActionListener(_actionListener);
    }

    /** shows a button used as a toggle pressed in when it is selected */
    protected void updateToggleBtn(JButton btn)
    {
        btn.setBorder(btn.isSelected() ? SELECTED_BORDER : UNSELECTED_BORDER);
    }

    /** disables a control and clears its toggle state */
    protected void setCompDisabled(AbstractButton btn)
    {
        btn.setSelected(false);
        if (btn instanceof JButton)
            updateToggleBtn((JButton)btn);
        btn.setEnabled(false);
    }

    /** sets the panel's own enabled state, once its controls are set */
    protected void superSetEnabled(boolean bEnabled)
    {
        super.setEnabled(bEnabled);
    }
}
