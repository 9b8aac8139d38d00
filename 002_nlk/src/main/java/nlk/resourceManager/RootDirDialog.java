/*
 * Shows a modal dialog that makes the user pick a root folder before going on, holding a
 * RootDirProfilePanel and one OK button. The OK handler calls the panel's okSelected with forced
 * creation. It hides the dialog only once that returns an event, and keeps the dialog open on a
 * veto or after showing any other error. showDlg blocks until then, and getEvent hands the
 * resulting event to the caller.
 */
package nlk.resourceManager;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

public class RootDirDialog extends CoreDialog
{
  private ModuleEvt _event;
  private I18N _i18N;
  private Module _module;
  private CMapSettings _cmapSettings;
  private RootDirProfilePanel _rootDirPanel;

  /**
   * Constructor
   *
   * @param module associated module
   * @param cmapSettings CMapSettings to get/set our params from/to
   * @param parent parent window
   */
  public RootDirDialog(Module module, CMapSettings cmapSettings, CoreWnd parent)
  {
    super(parent);
    
    _module = module;
    _cmapSettings = cmapSettings;
    
    _i18N = new I18N("nlk.resourceManager.encodings.RootDirDialog");
    this.setTitle(_i18N.getString("dialogTitle"));

    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // only way we can terminate is through ok button
    this.setModal(true);
    
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    
    _rootDirPanel = new RootDirProfilePanel(_module, _cmapSettings,
                                   _i18N.getString("invalidRootFolderText"));
    // Fills the field from the stored root folder setting, if there is one.
    _rootDirPanel.initializeValues(parent);
    
    this.getContentPane().setLayout(gridBag);
    
    JButton okBtn = new JButton(_i18N.getString("ok"));
    okBtn.addActionListener(new ActionListener()
    { 
      public void actionPerformed(ActionEvent ae)
      {
        _rootDirPanel.getRootDir();
        try
        {
          // Only allow closing of dialog if specified directory exists
          _event = _rootDirPanel.okSelected(RootDirDialog.this, true);
        }
        catch (Exception exc)
        {
          // A veto means the user declined to create the folder; returning without a message
          // leaves the dialog open for another choice.
          if (exc instanceof ProfilePanel.VetoCloseException)
          {
            return;
          }
          CoreOptionPane.showMessage(RootDirDialog.this, _i18N.getString("dialogTitle"),
                                         exc.getMessage(), 1);
        }
        
        // With forced creation, okSelected returns an event whenever it does not throw, so null
        // here means an error was shown and the dialog stays open.
        if (_event != null)
        {
          RootDirDialog.this.hide();
        }
      }
    });
    
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(13, 13, 5, 13);
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 0;
    this.getContentPane().add(_rootDirPanel, gbc);
    
    gbc.insets = new Insets(5, 13, 13, 13);
    gbc.gridy = 2;
    gbc.weightx = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    this.getContentPane().add(okBtn, gbc);
    
    this.pack();
  }

  /**
   * Displays the dialog
   */
  public void showDlg()
  {
    // Blocks until the OK handler hides the dialog, since the dialog is modal.
    show();
  }

  /**
   * Returns the modEvt that goes with the dialog info
   *
   * null if there was an error
   */
  public ModuleEvt getEvent()
  {
    // Non-null only after OK completed without an exception.
    return(_event);
  }
}
