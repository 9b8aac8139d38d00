package nlk.styleSheets;

import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

//------------------------------------------------------------------------------
/**
 * Specific panel for MainFrame, that presents the over message and the add style
 * button.
 * 
 */
//------------------------------------------------------------------------------
public class SSFeedBack extends JPanel
{
    protected JPanel    _subPanel;
    private JButton     _show;
    private JButton     _add1;
    protected JTextField		_feedBack;
	private ImageIcon	    _showIcn;
    private StyleSheetMod						_styleMod;
    private static I18N                         _i18n;
    private SSPanel                             _ssPanel;

    //------------------------------------------------------------------------------
    /**
     * This creates a new SSFeedBack with the specified reference to construct.
     */
    //------------------------------------------------------------------------------
    public SSFeedBack(StyleSheetMod styleMod, SSPanel ssPanel)
    {
        // The i18n field is static, so each new SSFeedBack replaces it for every instance with the
        // bundle from StyleSheetMod.
        _styleMod = styleMod;
        _ssPanel = ssPanel;
        _i18n = StyleSheetMod._i18nNamedSS;
        initComponents();
    }
    
    //------------------------------------------------------------------------------
    /**
     * This initiates all components of the panel.
     */
    //------------------------------------------------------------------------------
    public void initComponents()
    {
    	// The layout is one row: the show button, a 4 px gap, the message field, a 5 px gap, the
    	// Add button, then glue that pushes everything to the left edge.
    	JPanel buttonPanel = new JPanel();
		Font buttonFont = new Font("SansSerif", Font.PLAIN, 10);
		_add1 = new JButton();
		_show = new JButton();
		_feedBack = new JTextField();

		// Setting the down-arrow image as well as Add button.
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		_add1.setFont(buttonFont);
		// The Add button is fixed at 57x19 so that the 10 pt label fits with zero margins, and so
		// that BoxLayout keeps the button at that width.
		_add1.setSize(new Dimension(57, 19));
		_add1.setPreferredSize(new Dimension(57, 19));
		_add1.setMinimumSize(new Dimension(57, 19));
		_add1.setMargin(new Insets(0,0,0,0));
		_add1.addActionListener(new addListener());
		_show.setMargin(new Insets(0,0,0,0));
		_show.setBorder(new EmptyBorder(0,0,0,0));
		_show.addActionListener(new showListener());
		_feedBack.setEditable(false);
		_feedBack.setFont(buttonFont);
		// Minimum, preferred and maximum are all 100x19, so BoxLayout neither stretches nor
		// shrinks the message field when the row is resized.
		_feedBack.setMaximumSize(new Dimension(100, 19));
		_feedBack.setMinimumSize(new Dimension(100, 19));
		_feedBack.setPreferredSize(new Dimension(100, 19));
		_feedBack.enable();
		_feedBack.setMargin(new Insets(0,0,0,0));
		String imgDir = _i18n.getString("icons");

		try
		{
			_showIcn = ImageLoader.getImageAsImageIcon(this, imgDir+"expand.gif");
			_show.setIcon(_showIcn);
			// The label is set only after the icon has loaded. If ImageNotFoundXcp is thrown,
			// neither the icon nor the label is set.
			_add1.setText("Add Style");
		}
		catch(ImageNotFoundXcp ex)
		{
			ex.printStackTrace();
		}
		
		buttonPanel.add(_show);
		this.add(buttonPanel);
		this.add(Box.createRigidArea(new Dimension(4, 0)));
		this.add(_feedBack);
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.add(_add1);
		this.add(Box.createHorizontalGlue());
    }

    //------------------------------------------------------------------------------
    /**
     * This puts an appropriate message for the given StyleSheetGroup, StyleSheet and selection size.
     */
    //------------------------------------------------------------------------------
    public void showMessage(StyleSheet ss, StyleSheetGroup ssg, int size)
    {
        // size -1 clears the field. 0 shows the "unnamed" text. Above 1 it shows a count such as "
        // 3 <stylesSelected>", or the group name if a group is given. Any other size needs a
        // non-null ss and shows " Group: Style", or only the style name when there is no group.
        // Every text starts with a space to pad it from the field edge.
        if(size == -1)
            _feedBack.setText("");
        else if(size == 0)
            _feedBack.setText(" " + _i18n.getString("unnamed"));
        else if(size > 1 && ssg == null)
            _feedBack.setText(" " + size + " " + _i18n.getString("stylesSelected"));
        else if(size > 1 && ssg != null)
            _feedBack.setText(" " + ssg.getName());
        else if(ssg == null)
            _feedBack.setText(" " + ss.getName());
        else
            _feedBack.setText(" " + ssg.getName() + ": " + ss.getName());
    }

    //------------------------------------------------------------------------------
    /**
     * This sets all sub components that we have, to be enabled or disabled
     * @param enable a boolean telling if the components should be enabled or not.
     */
    //------------------------------------------------------------------------------
    protected void setAllEnabled(boolean enable)
    {
        // The show button is left out here, so the panel can still be expanded while the other
        // controls are disabled.
        _add1.setEnabled(enable);
        _feedBack.setEnabled(enable);
    }

    //------------------------------------------------------------------------------
    /**
     * This is the listener for the 'Add Style' button, it simply calls the add
     * method of the SSPanel.
     */
    //------------------------------------------------------------------------------
    class addListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            _ssPanel.addActionFired();
        }
    }

    //------------------------------------------------------------------------------
    /**
     * This is the listener for the 'show' button, what it does is to hide the
     * feedback panel and to show the big SSPanel
     */
    //------------------------------------------------------------------------------
    class showListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Hide this strip first, then show the full panel and pack the palette, so that the
            // window resizes to the larger panel's preferred size.
            setVisible(false);
            _ssPanel.setVisible(true);
            _styleMod._stylePalette.pack();
        }
    }
}
