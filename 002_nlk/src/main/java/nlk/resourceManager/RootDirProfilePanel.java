/*
 * Provides a profile panel for choosing the server root folder: a message, a text field, and a
 * Browse button that opens a directory-only chooser. initializeValues loads the current folder
 * from the settings key "server.rootfolder" and remembers it. okSelected checks the new entry,
 * creates the folder after asking, and offers to copy the old folder's contents into an empty new
 * one. It then saves the canonical path back to the settings and returns a ChangeRootDirectoryEvt.
 * okSelected compares against the remembered value, so initializeValues should run first.
 */
package nlk.resourceManager;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.CopyDelete;

public class RootDirProfilePanel extends ProfilePanel
{
  private static I18N _i18N = new I18N("nlk.resourceManager.encodings.RootDirProfilePanel");

  private Module _module;
  private CMapSettings _cmapSettings;
  private JTextField _rootDirFld;
  /**
   * Root folder as loaded from the settings; it stays empty if none was stored, and okSelected
   * never updates it.
   */
  private String _rootDir = "";
  private JPanel _thisPanel = this;

  public RootDirProfilePanel(Module module, CMapSettings cmapSettings)
  {
    // Uses the default prompt text as the message.
    this(module, cmapSettings, _i18N.getString("rootDir"));
  }

  public RootDirProfilePanel(Module module, CMapSettings cmapSettings, String message)
  {
    _module = module;
    _cmapSettings = cmapSettings;

    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    
    this.setLayout(gridBag);

    // Add the components now
    CoreProgressDialog.ExtendedJWrappingLabel messageLbl = new CoreProgressDialog.ExtendedJWrappingLabel();
    messageLbl.setText(message);
    
    _rootDirFld = new JTextField(20);
    final JButton browseBtn = new JButton(_i18N.getString("browse"));
    
    browseBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // The chooser opens at whatever path is typed in the field at that moment.
        JFileChooser browseDialog = new JFileChooser(getRootDir());
        
        browseDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        browseDialog.setDialogTitle(_i18N.getString("selectRootDir"));
		if (browseDialog.showDialog(_thisPanel, _i18N.getString("ok")) == JFileChooser.APPROVE_OPTION)
		{
		  _rootDirFld.setText(browseDialog.getSelectedFile().getPath());
		}
      }
    });
    
    // row 0 - message
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 0;
    gbc.weighty = 0;
    // The message spans both columns, above the field and the button.
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(13, 13, 5, 13);
    gridBag.setConstraints(messageLbl, gbc);
    this.add(messageLbl);

    // row 1 - rootDir and browse
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 13, 13, 5);
    gbc.gridy = 1;
    gridBag.setConstraints(_rootDirFld, gbc);
    this.add(_rootDirFld);

    // The button keeps its natural size while the field takes all extra width.
    gbc.weightx = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 13, 13);
    gbc.gridx = 1;
    gridBag.setConstraints(browseBtn, gbc);
    this.add(browseBtn);
  }
  
  public void initializeValues(CoreWnd parent)
  {
    String rootDir = (String)_cmapSettings.get("server.rootfolder");
    if (rootDir != null)
    {
        _rootDir = rootDir;
        _rootDirFld.setText(_rootDir);
    }
  }
  
  public String getRootDir()
  {
    // Surrounding spaces are dropped, so a field holding only blanks counts as empty in
    // okSelected.
    return(_rootDirFld.getText().trim());
  }
  
  public void setRootDir(String rootDir)
  {
    _rootDirFld.setText(rootDir);
  }
  
  public ModuleEvt okSelected(CoreDialog dialog) throws Exception
  {
    return(okSelected(dialog, false));
  }
  
  // This is overloaded so that if forced, we will create the directory structure
  // even if it was specified earlier - used by the start dialog
  public ModuleEvt okSelected(CoreDialog dialog, boolean bForceRootCreation) throws Exception
  {
    ModuleEvt event = null;
    String newRootDir = getRootDir();
    
    if (newRootDir.length() == 0)
    {
      // An empty entry is reported as a plain exception rather than a veto, so the caller shows
      // its message.
      throw(new Exception(_i18N.getString("emptyRootDirText")));
    }
    
    // Without forcing, nothing happens and null is returned when the trimmed entry equals the
    // loaded value. For example, loaded "/data" and field " /data " give no event and no settings
    // change.
    if (bForceRootCreation || !_rootDir.equals(newRootDir))
    {
      File rootFolder = new File(newRootDir);
      // Prompts show, and the settings store, the canonical path, so a relative entry is resolved
      // against the current working directory.
      String rootPath = rootFolder.getCanonicalPath();
      String[] reports = new String[] { _i18N.getString("yes"), _i18N.getString("no") };
      
      if (!rootFolder.exists())
      {
        String[] messageParams = new String[] { rootPath };
        
        // The reply is the index of the chosen option; anything but Yes (index 0) vetoes the
        // close.
        if (CoreOptionPane.showMessage(dialog, _i18N.getString("dirNotExistTitle"),
                                       _i18N.getString("dirNotExistMsg", messageParams),
                                       reports, reports[0]) != 0)
        {
          throw(new VetoCloseException());
        }
      
        // Create the dang thing
        if (!rootFolder.mkdirs())
        {
          // mkdirs also creates any missing parent folders; a false result is reported with the
          // path.
          throw(new Exception(_i18N.getString("createDirFailedText", new String[] { rootPath })));
        }
      }
      
      // Copying is offered only when not forced and the chosen folder has no entries, which
      // includes a folder just created above.
      if (!bForceRootCreation && rootFolder.list().length == 0 && 
          CoreOptionPane.showMessage(dialog, _i18N.getString("copyFiles"),
              _i18N.getString("copyFilesFromRoot"), reports, reports[0]) == 0)
      {
        File oldRootFolder = new File(_rootDir);
        String[] messageParams = new String[] { rootFolder.getName() };
        CoreProgressDialog progressDialog = new CoreProgressDialog(_i18N.getString("copyingRootDirTitle"),
                                                _i18N.getString("copyingRootDirMsg", messageParams), "", 1, dialog.getParentWnd(), true);
        try
        {
          progressDialog.showDialog(0, true, 1);

          // Copies from the previously loaded root into the new folder while the progress dialog
          // shows; the finally block disposes the dialog even if the copy throws.
          CopyDelete.copyFile(oldRootFolder, rootFolder, false, progressDialog);
        }
        finally
        {
          progressDialog.dispose();
        }
      }
      
      // The settings change only after creation and any copy succeeded; an exception above leaves
      // them unchanged.
      _cmapSettings.put("server.rootfolder", rootPath);
      
      event = new ChangeRootDirectoryEvt(_module);
    }
        
    return(event);
  }
}
