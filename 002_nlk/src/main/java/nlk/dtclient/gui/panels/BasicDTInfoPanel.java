/*
 * Lays out, through a shared static I18N, a label and spinner row for thread expiry, one for
 * message expiry, and a registration check box. The spinners use integer models, so the getters
 * cast their values to Integer and return whole days.
 */
package nlk.dtclient.gui.panels;

import core.util.I18N;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The settings of a new discussion thread: after how many days the thread and its messages
 * expire (0 for never) and whether posters must register.
 */
public class BasicDTInfoPanel extends JPanel {

  public BasicDTInfoPanel(Font font) {
    if (_I18N == null) {
      _I18N = new I18N("nlk.dtclient.encodings.DTInfoPanel");
    }
    // Three rows of two, filled in order: label and spinner, label and spinner, then the check box
    // with an empty cell beside it.
    setLayout(new GridLayout(3, 2, 5, 5));
    _dtExpiration = addSpinner(font, "dtExpiration");
    _messageExpiration = addSpinner(font, "messageExpiration");
    _askForRegistration = new JCheckBox(_I18N.getString("askForRegistration"));
    _askForRegistration.setFont(font);
    add(_askForRegistration);
  }

  private JSpinner addSpinner(Font font, String key) {
    JLabel label = new JLabel(_I18N.getString(key));
    label.setFont(font);
    add(label);
    // Allows whole days from 0 to 3650, starting at 0; the integer model is what makes the casts
    // in the getters hold.
    JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, 3650, 1));
    spinner.setFont(font);
    add(spinner);
    return spinner;
  }

  /**
   * Lets a containing panel react each time the registration box is toggled.
   */
  public void addAskForRegistrationListener(ActionListener listener) {
    _askForRegistration.addActionListener(listener);
  }

  public boolean askForRegistration() {
    return _askForRegistration.isSelected();
  }

  public int getDTExpirationTime() {
    return ((Integer) _dtExpiration.getValue()).intValue();
  }

  public int getMessageExpirationTime() {
    return ((Integer) _messageExpiration.getValue()).intValue();
  }

  private JSpinner _dtExpiration;
  private JSpinner _messageExpiration;
  private JCheckBox _askForRegistration;
  private static I18N _I18N;
}
