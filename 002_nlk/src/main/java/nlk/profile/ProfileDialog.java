/*
 * Shows the shared profile tabbed pane above OK and Cancel buttons. OK asks every registered panel
 * to validate through okSelected and collects each non-null event in order; any exception keeps
 * the dialog open. Only when every panel passes does it record OK and hide. When modal, showDlg
 * waits in show() and returns the recorded choice, after which getEvents yields the collected
 * events.
 */
package nlk.profile;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  Button panel dialog
 *
 */
public class ProfileDialog extends CoreDialog {
  public static final int OK_SELECTED = 1;
  public static final int CANCEL_SELECTED = 0;

  /**
   * Lets the anonymous listeners pass the dialog itself as parent, since a plain this inside them
   * would be the listener.
   */
  private CoreDialog _thisDlg = this;

  private ProfileTabbedPane _tabbedPane;
  /**
   * Rebuilt on each OK press, so events from a failed attempt are dropped; null until OK is first
   * pressed.
   */
  private Vector _moduleEvts;

  /**
   * Starts at 0, equal to CANCEL_SELECTED.
   */
  private int _selection;

  private I18N _i18N;

  /**
   *  Constructor
   *
   *@param  tabbedPane   tabbed pane holding the profile panels
   *@param  parent       parent window
   */
  public ProfileDialog(ProfileTabbedPane tabbedPane, CoreWnd parent) {
    super(parent);
    _tabbedPane = tabbedPane;
    _i18N = new I18N("nlk.profile.encodings.ProfileDialog");

    GridBagLayout gbl = new GridBagLayout();
    getContentPane().setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;

    JButton okButton = new JButton(_i18N.getString("ok"));
    JButton cancelButton = new JButton(_i18N.getString("cancel"));

    okButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            _moduleEvts = new Vector();
            Vector profilePanels = _tabbedPane.getProfilePanels();
            for (int i = 0; i < profilePanels.size(); i++) {
              ProfilePanel panel = (ProfilePanel) profilePanels.elementAt(i);
              try {
                ModuleEvt evt = panel.okSelected(_thisDlg);
                if (evt != null) {
                  _moduleEvts.addElement(evt);
                }
              }
              catch (Exception ex) {
                // A veto leaves the dialog open with no message and no tab switch.
                if (ex instanceof ProfilePanel.VetoCloseException) {
                  return;
                }
                // Otherwise, they gave the wrong data, so just return
                // and the dialog stays up
                _tabbedPane.setSelectedComponent(panel.getParent());
                CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidEntry"), ex.getMessage(), JOptionPane.INFORMATION_MESSAGE);
                return;
              }
            }
            // Reached only after every panel returned without throwing.
            _selection = OK_SELECTED;
            hide();
          }
        }
        );

    cancelButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            _selection = CANCEL_SELECTED;
            hide();
          }
        }
        );

    JPanel bottom = new JPanel(gbl);
    // OK sits in column 0 and Cancel in column 1, each with a 5-pixel inner gap, giving 10 pixels
    // between them.
    gbc.insets = new Insets(0, 0, 0, 5);
    gbl.setConstraints(okButton, gbc);
    bottom.add(okButton);
    gbc.gridx = 1;
    gbc.insets = new Insets(0, 5, 0, 0);
    gbl.setConstraints(cancelButton, gbc);
    bottom.add(cancelButton);

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    // With gridy left relative, the tabbed pane and button row stack in column 0 in the order they
    // are added.
    gbc.gridx = 0;
    gbc.insets = new Insets(13, 13, 5, 13);
    // Weights of 1 and BOTH fill give the tabbed pane all extra space.
    gbl.setConstraints(tabbedPane, gbc);
    getContentPane().add(tabbedPane);

    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    // The button row keeps its preferred size in the lower-right corner.
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    gbc.insets = new Insets(5, 5, 13, 13);
    gbl.setConstraints(bottom, gbc);
    getContentPane().add(bottom);

    setTitle(_i18N.getString("dialogTitle"));
    setSize(getContentPane().getPreferredSize());
  }

  /*
   * Show dialog box and check user's response
   */
  public int showDlg() {
    // Resizes to the current preferred size before showing.
    pack();
    show();
    return _selection;
  }

  public Vector getEvents() {
    return _moduleEvts;
  }
}
