package nlk.util.resourceChoosers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A button shown with a label under it; a click on the label clicks the button.
 */
public class IconLabel
{
  public IconLabel(final JButton button, JLabel label)
  {
    _button = button;
    _label = label;
    _label.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (button.isEnabled())
          button.doClick();
      }
    });
  }

  public JButton getButton() { return _button; }
  public JLabel getLabel() { return _label; }

  private JButton _button;
  private JLabel _label;
}
