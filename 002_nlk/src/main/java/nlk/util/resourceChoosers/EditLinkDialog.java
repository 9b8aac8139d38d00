/*
 * Shows a modal dialog for viewing and editing the attributes of a resource, folder, alias,
 * concept map or resource link. The static editResourceProperties picks a constructor from the
 * major MIME type, shows the dialog, and writes changed values back into the ResourceInfo. Every
 * public constructor forwards to one private constructor, which builds the widgets, chooses labels
 * and sections from its flags, wires the listeners and lays out a GridBag form. Pressing OK
 * validates the label and name, fills the shared Properties object _result and sets _selected,
 * which showDlg returns once the modal show() call comes back. Folder access control info is
 * fetched on demand by a worker object and then edited in an ACLDialog.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/** This is a modal dialog that allows the user to edit/view attributes.
 */
public class EditLinkDialog extends CoreDialog
{	

	/**
	 * Static so that the static helpers isResourceNameValid and
	 * getInvalidCharacterStringForDisplay, and the static nested classes, can read the same
	 * message bundle as the dialog instances.
	 */
	protected static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.EditLinkDialog");
	/** Indicates a cancel was selected. */
	public static final int CANCEL_SELECTED = 0;
	/** Indicates a OK was selected. */
	public static final int OK_SELECTED = 1;
	/** Indicates the resource should be added as a background resource */
	public static final int USE_AS_BACKGROUND = 2;

	public static final int PROGRESS_DIALOG_DELAY = 1;

	private boolean _inherit;

	private boolean _showInherit;

	// Which button closed the dialog.
	private int _selected = CANCEL_SELECTED;
	/**
	 * Created only for resource links and null otherwise, which is why the OK handler tests
	 * _isResourceLink first and the background listener checks for null.
	 */
	private JTextField _labelFld;
	/**
	 * For an alias this holds the alias name (the label argument), not the target name; the
	 * trimmed text becomes _result._resourceName and also names the folder in the ACL dialog.
	 */
	private JTextField _resourceNameFld;
	private JTextArea _descriptionArea;

	// This is a comma seperated value
	private JTextArea _keywordsArea;
	/**
	 * Always built from the folder or regular type list, but its listeners, renderer and initial
	 * selection are set only when file fields are shown for a non-alias; the selected entry's type
	 * string is what OK reports as the MIME type.
	 */
	private JComboBox _mimeTypeSelector;
	/**
	 * Built only for resource links; its selected TypeLabel supplies _result._resourceGroupType.
	 */
	private JComboBox _rgSelector = null;
	/**
	 * Ticked at start when the MIME type contains the knowledge model type; only while it is
	 * ticked does OK report the root map reference.
	 */
	private JCheckBox _knowledgeModelCheckBox;

	// The values entered when OK is pressed.
	private Properties _result = new Properties();

	private String _fileExt;

	/**
	 * Filled from the content pane's preferred size at the end of the private constructor and used
	 * for the first setSize call before pack.
	 */
	private int _minWidth = 0;
	private int _minHeight = 0;

	// Project ACL
	private ProjectAclInfo _projectAclInfo;

	// Is this a resource link?
	private boolean _isResourceLink;

	/**
	 * Kept as a field so the type selector's item listener can change the hint text under the
	 * description when another MIME type is chosen.
	 */
	private JLabel _descriptionInfo;

	/**
	 * When null the ACL button is disabled and the root map section is left out of the folder
	 * panel.
	 */
	FolderFetcher _ff;
	/**
	 * Reference to the folder being edited; supplies the ids for the ACL fetch, the root-map
	 * browser and the root-folder test in showACLDialog.
	 */
	private ResourceReference _folderRef;
	/**
	 * Replaced by the select button, cleared by the reset button, and read by OK only if the
	 * knowledge model box is ticked.
	 */
	ResourceReference _rootMapRef;
	/**
	 * Its text also serves as state: the select handler compares it with the rootMapUnknown
	 * message to decide where the browser opens.
	 */
	JTextField _rootMapValueFld;
	private JButton _rootMapSelectBtn, _rootMapResetBtn;
	private JLabel _rootMapLbl;

  /**
   * Non-null only when an author string was passed in; the organization and email fields are
   * created at the same time, so OK uses this one field as the test for all three.
   */
  private JTextField _authorFld = null;
	private JTextField _organizationFld, _emailFld;
	/**
	 * Lets the anonymous listeners pass the dialog as the owner of message boxes, since inside
	 * them this refers to the listener.
	 */
	private CoreDialog _thisDlg;
	private CoreWnd _parent;

	/**
	 * Set by the new-folder constructors only after the private constructor returns, so code that
	 * runs inside that constructor sees false; the type listener and showACLDialog read it later,
	 * at event time.
	 */
	private boolean _isNewFolder; // is this a new folder?

	/**
	 * Starts as a placeholder with a null type string and is replaced by the list entry whose key
	 * equals the initial MIME type; the action listener compares against it by identity to decide
	 * whether to warn.
	 */
	private TypeLabel _currentMimeType = null; // Default mime type

  /**
   * Mirrors the background radio button and is read back through useAsBackground after the dialog
   * closes.
   */
  private boolean _bUseAsBackground = false;
  private JRadioButton _rbBackground = null;
  /**
   * Always created and always reported by OK, but added to the form only when the external link
   * option is requested, file fields are shown and there is no creator.
   */
  private JCheckBox _linkToExternalFileBox = null;

    /**
     * Returns true when OK was pressed and false on cancel; the ResourceInfo is updated only when
     * an edited value differs, and externalLinkResult[0], if the array is given, receives the
     * checkbox state on OK. Concept maps (major type x-cmap) get author fields, aliases
     * (x-nlk-alias) get the read-only target line, and every other type gets the regular form.
     */
    public static boolean editResourceProperties(ResourceInfo info, boolean showExternalLinkOption, boolean defaultUseExternalFile,
                                                 boolean[] externalLinkResult, CoreWnd parent)
    {
        EditLinkDialog dlg;
        String creator = info.getResourceCreator();
        // A creator of "undefined" counts as none, which hides the creation section and allows the
        // external link checkbox to appear.
        if (creator.equals("undefined")) creator = null;

        if (info.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
        {
            // we have a concept map. Pass the author attributes.
            String author = (String) info.get(ResourceInfo.CMAP_AUTHOR_KEY);
            String org = (String) info.get(ResourceInfo.CMAP_ORGANIZATION_KEY);
            String email = (String) info.get(ResourceInfo.CMAP_EMAIL_KEY);
            // When no author is stored, all three are set to empty strings together, because the
            // dialog builds the author, organization and email fields only for a non-null author,
            // and the comparisons below call equals on the results.
            if (author == null)  { author = ""; org = ""; email = ""; }

            dlg = new EditLinkDialog(info.getResourceName(),
                                     info.getResourceMIMETypeRef().toString(),
                                     info.getResourceDescription(),
                                     info.getKeywords(),
                                     creator,
                                     info.getTimeResourceAddedRef(),
                                     info.getTimeResourceModifiedRef(),
                                     info.getResourceSize(),
                                     author,
                                     org,
                                     email,
                                     showExternalLinkOption,
                                     defaultUseExternalFile,
                                     parent);
            dlg.centerOnCoreWnd();

            // showDlg blocks until OK or Cancel hides the modal dialog.
            if (dlg.showDlg() == OK_SELECTED)
            {
                EditLinkDialog.Properties results = dlg.getInput();

                // The external link flag is part of the test, so a change to the checkbox alone
                // also runs the block, which then rewrites the same name, type, description,
                // keywords and author values.
                if (!results._resourceName.equals(info.getResourceName()) ||
                    !results._resourceMIMEType.equals(info.getResourceMIMETypeRef().toString()) ||
                    !results._description.equals(info.getResourceDescription()) ||
                    !results._keywords.equals(info.getKeywords()) ||
                    !results._author.equals(author) ||
                    !results._organization.equals(org) ||
                    !results._email.equals(email) ||
                    (results._externalLink != defaultUseExternalFile))
                {
                    info.setResourceName(results._resourceName);

                    // If the chosen type string cannot be turned into a MIMEType, the error is
                    // printed and the remaining fields are still written.
                    try
                    {
                        info.setResourceMIMETypeRef(
                            new MIMEType(results._resourceMIMEType));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    info.setResourceDescription(results._description);
                    info.setKeywords(results._keywords);
                    info.put(ResourceInfo.CMAP_AUTHOR_KEY, results._author);
                    info.put(ResourceInfo.CMAP_ORGANIZATION_KEY,
                                                      results._organization);
                    info.put(ResourceInfo.CMAP_EMAIL_KEY, results._email);
                }
                if (externalLinkResult != null)
                  externalLinkResult[0] = results._externalLink;
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else if (info.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
        {
            // The stored target location is copied element by element into a new Vector, which is
            // the type the alias constructor takes.
            ExtVector loc = (ExtVector) info.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
            Vector targetLocation = new Vector(loc.size());
            Enumeration e = loc.elements();
            while (e.hasMoreElements())
            {
                targetLocation.addElement(e.nextElement());
            }

            // The alias name goes into the editable name field, while the target's name, MIME type
            // and location are shown only as a read-only line.
            dlg = new EditLinkDialog(info.getResourceName(),
                                     info.getResourceDescription(),
                                     info.getKeywords(),
                                     creator,
                                     info.getTimeResourceAddedRef(),
                                     info.getTimeResourceModifiedRef(),
                                     info.getResourceSize(),
                                     (String) info.get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
                                     ((MIMEType) info.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY)).toString(),
                                     targetLocation,
                                     parent);
            dlg.centerOnCoreWnd();

            if (dlg.showDlg() == OK_SELECTED)
            {
                EditLinkDialog.Properties results = dlg.getInput();

                // The MIME type is not compared or written here, since the alias form has no type
                // selector and the reported type is only the combo's default entry.
                if (!results._resourceName.equals(info.getResourceName()) ||
                    !results._description.equals(info.getResourceDescription()) ||
                    !results._keywords.equals(info.getKeywords()) ||
                    (results._externalLink != defaultUseExternalFile))
                {
                    info.setResourceName(results._resourceName);
                    info.setResourceDescription(results._description);
                    info.setKeywords(results._keywords);
                }
                if (externalLinkResult != null)
                  externalLinkResult[0] = results._externalLink;
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            // Regular resources get the type selector but no author fields.
            dlg = new EditLinkDialog(
                info.getResourceName(),
				info.getResourceMIMETypeRef().toString(),
                info.getResourceDescription(),
                info.getKeywords(),
                creator,
                info.getTimeResourceAddedRef(),
                info.getTimeResourceModifiedRef(),
                info.getResourceSize(),
                showExternalLinkOption, defaultUseExternalFile, parent);
            dlg.centerOnCoreWnd();

            if (dlg.showDlg() == OK_SELECTED)
            {
                EditLinkDialog.Properties results = dlg.getInput();

                if (!results._resourceName.equals(info.getResourceName()) ||
                    !results._resourceMIMEType.equals(
                        info.getResourceMIMETypeRef().toString()) ||
                    !results._description.equals(info.getResourceDescription()) ||
                    !results._keywords.equals(info.getKeywords()) ||
                    (results._externalLink != defaultUseExternalFile))
                {
                    info.setResourceName(results._resourceName);

                    try
                    {
                        info.setResourceMIMETypeRef(
                            new MIMEType(results._resourceMIMEType));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    info.setResourceDescription(results._description);
                    info.setKeywords(results._keywords);
                }
                if (externalLinkResult != null)
                  externalLinkResult[0] = results._externalLink;
                return(true);
            }
            else
            {
                return(false);
            }
        }
    }

    //This is the constructor for resource link attributes
    public EditLinkDialog(String label, String resourceName, String MIMEType,
        Vector targetLocation, String groupType, String description,
        CoreWnd parent)
    {
      // Resource link without file fields: label, group, description and a read-only resource line
      // with its target path, and no keywords, type selector or creation data.
      this(label, resourceName, MIMEType, description, null, null, null, null,
	0, targetLocation, groupType, true, false, null, null, null, null,
	null, null, false, null, parent, false, false, false);
    }

    public EditLinkDialog(String label, String resourceName, String MIMEType,
        Vector targetLocation, String groupType, String description,
        CoreWnd parent, boolean showBackground)
    {
      // Same form as above, with the optional "use as background" section added above it.
      this(label, resourceName, MIMEType, description, null, null, null, null,
	0, targetLocation, groupType, true, false, null, null, null, null,
	null, null, false, null, parent, showBackground, false, false);
    }

    //This is the constructor for resource link attributes with file fields
    public EditLinkDialog(String label, String resourceName, String MIMEType,
	String groupType, String description, Vector keywords, String creator,
	Date timeAdded, Date timeModified, long size, CoreWnd parent)
    {
      // Resource link with file fields: the name, type, keywords and creation data are editable or
      // shown, and there is no target line because no location is passed.
      this(label, resourceName, MIMEType, description, keywords, creator,
	timeAdded, timeModified, size, null, groupType, true, true, null, null,
	null, null, null, null, false, null, parent, false, false, false);
    }

    public EditLinkDialog(String label, String resourceName, String MIMEType,
	String groupType, String description, Vector keywords, String creator,
	Date timeAdded, Date timeModified, long size, CoreWnd parent,
	boolean showBackground, boolean showExternalLinkOption,
	boolean defaultUseExternalFile)
    {
      // Same as the previous form, plus the background section and the external link checkbox.
      this(label, resourceName, MIMEType, description, keywords, creator,
	timeAdded, timeModified, size, null, groupType, true, true, null, null,
	null, null, null, null, false, null, parent, showBackground,
	showExternalLinkOption, defaultUseExternalFile);
    }

    //This is the constructor for "regular" attributes
    public EditLinkDialog(String name, String MIMEType, String description,
                          Vector keywords, String creator, Date timeAdded,
                          Date timeModified, long size, CoreWnd parent)
    {
      // Regular resource with file fields, without the background or external link options.
      this(name, MIMEType, description, keywords, creator, timeAdded,
              timeModified, size, false, false, parent);
    }

    public EditLinkDialog(String name, String MIMEType, String description,
                          Vector keywords, String creator, Date timeAdded,
                          Date timeModified, long size,
                          boolean showExternalLinkOption,
                          boolean defaultUseExternalFile, CoreWnd parent)
    {
      // A null label and isResourceLink false leave out the label and group rows; showFileFields
      // true brings in name, type, keywords and creation data.
      this(null, name, MIMEType, description, keywords, creator, timeAdded,
	   timeModified, size, null, null, false, true, null, null, null,
	   null, null, null, false, null, parent, false,
	   showExternalLinkOption, defaultUseExternalFile);
    }

    //This is the constructor for concept map attributes
    public EditLinkDialog(String name, String MIMEType, String description,
        Vector keywords, String creator, Date timeAdded, Date timeModified,
        long size, String author, String organization, String email,
        CoreWnd parent)
    {
        // Concept map form without the external link option.
        this(name, MIMEType, description, keywords, creator, timeAdded,
	  timeModified, size, author, organization, email, false, false,
	  parent);
    }

    public EditLinkDialog(String name, String MIMEType, String description,
        Vector keywords, String creator, Date timeAdded, Date timeModified,
        long size, String author, String organization, String email,
        boolean showExternalLinkOption, boolean defaultUseExternalFile,
        CoreWnd parent)
    {
      // A non-null author makes the private constructor add the author, organization and email
      // rows.
      this(null, name, MIMEType, description, keywords, creator, timeAdded,
	   timeModified, size, null, null, false, true, author, organization,
	   email, null, null, null, false, null, parent, false,
	   showExternalLinkOption, defaultUseExternalFile);
    }

    //This is the constructor for "new folder" attributes
    public EditLinkDialog(String name, String MIMEType, String description,
        Vector keywords, String creator, Date timeAdded, Date timeModified,
        long size, FolderFetcher ff, ProjectAclInfo projectAclInfo,
        ResourceReference ref, CoreWnd parent)
    {
        // New folder: the fetcher and folder reference enable the ACL button and root map section,
        // and the passed ACL info is edited directly without a fetch.
        this(null, name, MIMEType, description, keywords,
                creator, timeAdded, timeModified,
                size, null, null,
                false, true, null,
                null, null, ff, ref,
                null, false,
                projectAclInfo, parent, false, false, false);

        // Set after delegation, so it affects only later events and showACLDialog, not the widgets
        // already built.
        _isNewFolder = true;
    }

    public EditLinkDialog(String name, String MIMEType, String description,
        Vector keywords, String creator, Date timeAdded, Date timeModified,
        long size, FolderFetcher ff, ProjectAclInfo projectAclInfo,
        ResourceReference ref, CoreWnd parent, boolean showBackground)
    {
        // Same as the new-folder form above, plus the background section.
        this(null, name, MIMEType, description, keywords,
                creator, timeAdded, timeModified,
                size, null, null,
                false, true, null,
                null, null, ff, ref,
                null, false,
                projectAclInfo, parent, showBackground, false, false);

        // Set after delegation, as in the other new-folder constructor.
        _isNewFolder = true;
    }

    //This is the constructor for "folder" attributes
    public EditLinkDialog(String name, String MIMEType, String description,
        Vector keywords, String creator, Date timeAdded, Date timeModified,
        long size, FolderFetcher ff, ResourceReference ref,
        ResourceReference rootMapRef, CoreWnd parent)
    {
        // Existing folder: a non-null rootMapRef starts a lookup of the root map's name, and ACL
        // info is fetched the first time the ACL button is used.
        this(null, name, MIMEType, description, keywords,
                creator, timeAdded, timeModified,
                size, null, null,
                false, true, null,
                null, null, ff, ref,
                rootMapRef, false,
                null, parent, false, false, false);
    }

    // This is the constructor for "alias" attributes
    public EditLinkDialog(String aliasName, String aliasDescription,
        Vector aliasKeywords, String creator, Date timeAdded,
        Date timeModified, long size, String targetName,
        String targetMIMEType, Vector targetLocation, CoreWnd parent)
    {
        // The alias name goes in as the label and the target name as the resource name; with
        // isAlias set, the name field shows the label and the read-only line shows the target's
        // name and icon.
        this(aliasName, targetName, targetMIMEType, aliasDescription,
            aliasKeywords, creator, timeAdded, timeModified, size,
            targetLocation, null, false, true, null, null, null, null, null,
            null, true, null, parent, false, false, false);
    }

  /**
   * Builds the whole dialog from its flags: isResourceLink adds label and group rows,
   * showFileFields adds name, type and keywords, isAlias adds the target line, a non-null author
   * adds author rows, and a folder type adds the knowledge model, root map and ACL controls.
   */
  private EditLinkDialog(String label, // resource link
	String resourceName,
	String resourceMIMEType,
	String description,
	Vector keywords,
	String creator,
	Date timeAdded,
	Date timeModified,
	long size,
    Vector targetLocation,
	String groupType, // resource link
	boolean isResourceLink,
	boolean showFileFields, // showFileFields panel determine if the creator, keywords,  and other file field are shown.
	String author,
	String organization,
	String email,
    FolderFetcher ff, // needed to get folder ACL info
    ResourceReference ref,
    ResourceReference rootMapRef,
	boolean isAlias,
	ProjectAclInfo projectAclInfo, // ACL info for the folder you're editing
	CoreWnd parent, 
	boolean showBackground,
	boolean showExternalLinkOption, 
	boolean defaultUseExternalFile)
    {
      super(parent);
      // Stored once so the listeners below can name the dialog as the owner of message boxes.
      _thisDlg = this;

        _ff = ff;
        _folderRef = ref;
        _rootMapRef = rootMapRef;
	_parent = parent;


	_projectAclInfo = projectAclInfo;
	_isResourceLink = isResourceLink;
	boolean isFolder;
     // resourceMIMEType must be non-null, since startsWith is called on it; an alias is never a
     // folder, because for aliases this argument is the target's type.
     isFolder = resourceMIMEType.startsWith("x-nlk-project") && !isAlias;

	boolean isKnowledgeModel;
     // A substring test, so any type string that contains the knowledge model type ticks the box
     // and enables the root map controls.
     isKnowledgeModel = resourceMIMEType.indexOf("x-nlk-knowledgemodel") > -1 && !isAlias;

    JLabel labelLbl = new JLabel(_i18N.getString("label"));
    JLabel nameLbl = new JLabel();
	if (isFolder)
    {
        nameLbl.setText(_i18N.getString("folderName"));
    }
    else if (isAlias)
    {
        nameLbl.setText(_i18N.getString("aliasName"));
    }
    else
    {
        nameLbl.setText(_i18N.getString("resourceName"));
    }

    JLabel typeLbl = new JLabel(_i18N.getString("resourceType"));
    JLabel resourceLbl = new JLabel(_i18N.getString("resource"));
    JLabel groupLbl = new JLabel(_i18N.getString("group"));
    JLabel descriptionLbl = new JLabel(_i18N.getString("description"));
    JLabel keywordsLbl = new JLabel(_i18N.getString("keywords"));
	JLabel knowledgeModelLbl = new JLabel(_i18N.getString("knowledgeModel"),
										  IconMapper.getAssociatedIcon("x-nlk-project", "x-nlk-knowledgemodel"),
										  SwingConstants.LEFT);
	_knowledgeModelCheckBox = new JCheckBox();
	_knowledgeModelCheckBox.setSelected(isKnowledgeModel);

	_linkToExternalFileBox = new JCheckBox(_i18N.getString("externalLink"));
	_linkToExternalFileBox.setSelected(defaultUseExternalFile);
    

	Font infoFont = new Font("Dialog", Font.PLAIN, 9);
	JLabel knowledgeModelInfoLbl = new JLabel(_i18N.getString("knowledgeModelInfo"));
	knowledgeModelInfoLbl.setFont(infoFont);
    JLabel labelInfoLbl = new JLabel(_i18N.getString("labelInfo"));
    labelInfoLbl.setFont(infoFont);
    JLabel groupInfoLbl = new JLabel(_i18N.getString("groupInfo"));
    groupInfoLbl.setFont(infoFont);
    JLabel nameInfoLbl = new JLabel(_i18N.getString("resourceNameInfo"));
    nameInfoLbl.setFont(infoFont);
    JLabel targetInfoLbl = null;
    // Joins the location from its last element down to its first; with elements [a, b, c] and
    // separator "/", i=2 gives "c//", i=1 gives "c//b/" and i=0 gives "c//b/a", so a doubled
    // separator follows the last element; a single element yields just that element.
    if (targetLocation != null)
    {
        String loc = "";
        for (int i = targetLocation.size() - 1; i >= 0; i--)
        {
            loc = loc + (String) targetLocation.elementAt(i);
            if ((i - 1) >= 0)
            {
                loc = loc + File.separator;
                if (i == (targetLocation.size() - 1))
                    loc = loc + File.separator;
            }
        }
        targetInfoLbl = new JLabel();
        targetInfoLbl.setFont(infoFont);
        String[] params = {loc};
        targetInfoLbl.setText(_i18N.getString("targetInfo", params));
    }
    JLabel mimeInfoLbl = new JLabel(_i18N.getString("mimeTypeInfo"));
    mimeInfoLbl.setFont(infoFont);
    JLabel keywordsInfoLbl = new JLabel(_i18N.getString("keywordsInfo"));
    keywordsInfoLbl.setFont(infoFont);
    _descriptionInfo = new JLabel();
    _descriptionInfo.setFont(infoFont);
    // The last item keeps track of the current description info, so
		// that it can be updated when the mime type for a resource changes
		// in the combo box.
		if (isFolder)
		{
			_descriptionInfo.setText(_i18N.getString("folderDescriptionInfo"));
		}
		else if (isResourceLink)
		{
			_descriptionInfo.setText(_i18N.getString("resourceLinkDescriptionInfo"));
		}
		else if (isAlias)
		{
			_descriptionInfo.setText(_i18N.getString("aliasDescriptionInfo"));
		}
		else if (resourceMIMEType.startsWith("image"))
		{
			_descriptionInfo.setText(_i18N.getString("imageDescriptionInfo"));
		}
		else if (resourceMIMEType.startsWith("video"))
		{
			_descriptionInfo.setText(_i18N.getString("videoDescriptionInfo"));
		}
		else if (resourceMIMEType.equals("x-cmap"))
		{
            descriptionLbl.setText( _i18N.getString("cmapDescriptionLbl") );
			_descriptionInfo.setText(_i18N.getString("cmapDescriptionInfo"));
		}
		else // a generic resource
		{
			_descriptionInfo.setText(_i18N.getString("resourceDescriptionInfo"));
		}

		// The rootmap panel
        _rootMapLbl = new JLabel(_i18N.getString("rootMapLbl"), IconMapper.getRootMapIcon(), SwingConstants.TRAILING);
		_rootMapSelectBtn = new JButton(_i18N.getString("rootMapSelectBtn"));
		_rootMapResetBtn = new JButton(_i18N.getString("rootMapResetBtn"));

		_rootMapValueFld = new JTextField();
		_rootMapValueFld.setEditable(false);

		// The field shows a wait message while a separate thread looks up the root map's name; on
		// failure it shows the rootMapUnknown text, which the select handler checks.
		if (_rootMapRef != null)
		{
			_rootMapValueFld.setText(_i18N.getString("rootMapWait"));
			// fetch the root map's name in the background
			Thread t = new Thread()
			{
				public void run()
				{
					try
					{
						// The root map's server, project and resource ids are passed to the folder
						// fetcher to read its ResourceInfo.
						ResourceInfo ri = _ff.getResourceInfo(_rootMapRef.getServerId(), _rootMapRef.getProjectId(), _rootMapRef.getResourceId(), "guest", "guest", null);
						_rootMapValueFld.setText(ri.getResourceName());
					}
					catch (Exception e)
					{
						_rootMapValueFld.setText(_i18N.getString("rootMapUnknown"));
						e.printStackTrace();
					}
				}
				
			};
			t.start();
		}
		else
		{
			_rootMapValueFld.setText(_i18N.getString("rootMapNone"));
		}

		// The root map controls start enabled only for a knowledge model; afterwards the type
		// selector's listener changes them.
		_rootMapLbl.setEnabled(isKnowledgeModel);
		_rootMapValueFld.setEnabled(isKnowledgeModel);
		_rootMapSelectBtn.setEnabled(isKnowledgeModel);
		_rootMapResetBtn.setEnabled(isKnowledgeModel);

        JButton cancelBtn = new JButton(_i18N.getString("cancel"));
        JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton aclBtn = new JButton(_i18N.getString("accessControlButton"));
		// ACL info is reached only through the fetcher, so the button is disabled without one.
		aclBtn.setEnabled(_ff != null);

		if (isResourceLink)
			_labelFld = new JTextField(label);
		// For an alias the label argument carries the alias name.
		if( isAlias )
			_resourceNameFld = new JTextField(label);
		else
			_resourceNameFld = new JTextField(resourceName);
		_descriptionArea = new JTextArea(description);
		_descriptionArea.setColumns(20);
		_descriptionArea.setLineWrap(true);
		_descriptionArea.setWrapStyleWord(true);
		// The text areas take the name field's font so that all editable fields look alike.
		_descriptionArea.setFont(_resourceNameFld.getFont());
		JScrollPane descriptionPane = new JScrollPane(_descriptionArea);

		// Turns the keyword vector into one comma-separated line, e.g. [a, b] becomes "a, b",
		// which getKeywords splits again on OK.
		String keywordsStr = getKeywordsStr(keywords);
		_keywordsArea = new JTextArea(keywordsStr);
		_keywordsArea.setLineWrap(true);
		_keywordsArea.setWrapStyleWord(true);
		_keywordsArea.setFont(_resourceNameFld.getFont());
		JScrollPane keywordsPane = new JScrollPane(_keywordsArea);
		
   		Vector typeLabels = new Vector();
       
       

    	// If no key equals resourceMIMEType exactly, this placeholder with a null type string
    	// stays as the current type.
    	_currentMimeType = new TypeLabel(this);
		Enumeration keysEnum;
		// Folders are offered only folder types and everything else only regular types, so a
		// folder cannot be switched to a file type here.
		if (isFolder)
		{
			keysEnum =
                IconMapper.getFolderKeys();
		}
		else
		{
			keysEnum =
                IconMapper.getRegularKeys();
		}
		String mimeType;
		while (keysEnum.hasMoreElements())
		{
			mimeType = (String) keysEnum.nextElement();
			String friendlyName = IconMapper.getUserFriendlyName(mimeType);
			TypeLabel jl = new TypeLabel(this, friendlyName,
				IconMapper.getAssociatedIcon(mimeType), SwingConstants.LEFT,
				mimeType);
			typeLabels.addElement(jl);
			if (mimeType.equals(resourceMIMEType)) _currentMimeType = jl;
		}

    	_mimeTypeSelector = new JComboBox(typeLabels);


    	// When this block is skipped, setSelectedItem is never called, so the combo keeps the
    	// model's default selection, the first entry in the list, and OK reports that entry's
    	// type.
    	if (showFileFields && !isAlias) { // only set up the type selector when file fields are shown for a non-alias
   			_mimeTypeSelector.addItemListener(
		       new ItemListener()
		       {
					// Set the textual description of the current selected object (mime type).
			       public void itemStateChanged(ItemEvent evt)
			       {
						// Chooses the hint under the description for the newly selected type by
						// prefix, with folder types checked first.
						String mimeT = ((TypeLabel)
							_mimeTypeSelector.getSelectedItem()).getTypeString();
						if (mimeT.startsWith("x-nlk-project"))
						{ // it's a folder
							_descriptionInfo.setText(
								_i18N.getString("folderDescriptionInfo"));
						}
						else if (mimeT.startsWith("image"))
						{
							_descriptionInfo.setText(
								_i18N.getString("imageDescriptionInfo"));
						}
						else if (mimeT.startsWith("video"))
						{
							_descriptionInfo.setText(
								_i18N.getString("videoDescriptionInfo"));
						}
						else if (mimeT.startsWith("x-cmap")) {
							_descriptionInfo.setText(_i18N.getString("cmapDescriptionInfo"));
						}
						else
						{
							_descriptionInfo.setText(
								_i18N.getString("resourceDescriptionInfo"));
						}

						// A suffix test, unlike the substring test used for the initial checkbox
						// state.
						boolean enable = mimeT.endsWith("x-nlk-knowledgemodel");
						_rootMapLbl.setEnabled( enable );
						_rootMapValueFld.setEnabled( enable );

						// not enabled for a new folder
						_rootMapSelectBtn.setEnabled( enable && !_isNewFolder );

						_rootMapResetBtn.setEnabled( enable );

				}
		       });

            // Define new cell renderer
   			MyCellRenderer renderer = new MyCellRenderer(this, 18);
   			_mimeTypeSelector.setRenderer(renderer);
  			// Runs after the item listener is added, so selecting the initial type refreshes the
  			// hint and root map controls, and before the action listener is added, so the initial
  			// selection shows no warning.
  			_mimeTypeSelector.setSelectedItem(_currentMimeType);
			// Warn the user when a non-folder type other than the current one is selected.
			_mimeTypeSelector.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Warns only for non-folder types and only when the chosen entry is not the
					// same object as the initial type.
					if (!((TypeLabel) _mimeTypeSelector.getSelectedItem()).getTypeString().startsWith("x-nlk-project") &&
						(_mimeTypeSelector.getSelectedItem() != _currentMimeType))
					{
							String title = _i18N.getString("mimeChangeWarningTitle"),
			   				text = _i18N.getString("mimeChangeWarningMsg");

					    	CoreOptionPane.showMessage(_thisDlg,title,text, 0);
					}
				}
			});

    	}

		// For a resource link, list the resource groups (in Icon Mapper order)
		if (isResourceLink)
    	{
        	Vector groupLabels = new Vector();
            JLabel selected = new JLabel();
           	Enumeration en = IconMapper.getResourceGroupKeys();
			while (en.hasMoreElements())
			{
				mimeType = (String) en.nextElement();
				String friendlyName = IconMapper.getUserFriendlyName(mimeType);
				// Only groups whose friendly name is longer than one character are listed.
				if (friendlyName.length() > 1)
				{
					TypeLabel jl = new TypeLabel(this, friendlyName,
						IconMapper.getAssociatedIcon(mimeType),
						SwingConstants.LEFT, mimeType);
					groupLabels.addElement(jl);
					if (mimeType.equals(groupType)) selected = jl;
				}
			}

	        _rgSelector = new JComboBox(groupLabels);

	    	// Define new cell renderer
	    	MyCellRenderer r2 = new MyCellRenderer(this, 20);

	   		_rgSelector.setRenderer(r2);
	  		_rgSelector.setSelectedItem(selected);
    	}
		// Creating all three fields together lets the OK handler and the layout test only the
		// author field or the author argument.
		if (author != null)
		{
			_authorFld = new JTextField(author);
			_organizationFld = new JTextField(organization);
			_emailFld = new JTextField(email);
		}

        // The title is chosen in priority order: resource link, folder, alias, then regular
        // resource.
        if (isResourceLink)
        {
            setTitle(_i18N.getString("editResourceLink"));
        }
        else if (isFolder)
        {
			setTitle(_i18N.getString("editFolderProperties"));
		}
        else if (isAlias)
        {
            setTitle(_i18N.getString("editAliasProperties"));
        }
        else
        {
            setTitle(_i18N.getString("editResourceProperties"));
        }


        // The layout is replaced with a BorderLayout after the form is built, and resizing is
        // turned back on at the end.
        this.getContentPane().setLayout(null);
        this.setVisible(false);

        this.setResizable(false);

        // Being modal is what makes show() in showDlg wait until OK or Cancel hides the dialog.
        this.setModal(true);


        // Listeners
		aclBtn.addActionListener(new java.awt.event.ActionListener()
        {	public void actionPerformed(ActionEvent e)
			{
				// Without ACL info a worker is started whose finished step opens the ACL dialog;
				// once info is held, including edits from an earlier ACL dialog, the dialog opens
				// on it directly.
				if (_projectAclInfo == null)
				{ // we need to fetch the ACL
					GetProjectAclThread t = new GetProjectAclThread(
						EditLinkDialog.this);
            	    t.start();
				}
				else // we have the necessary data so show the dialog
				{
					showACLDialog();
				}
			}
		});

		// Changing the combo index fires the selector's item listener when it was installed, which
		// updates the hint and root map controls; the box's own checked state is not read here.
		_knowledgeModelCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Switches the type combo between its first two entries each time the box is
				// ticked or cleared, so the folder type list must have at least two entries.
				if (_mimeTypeSelector.getSelectedIndex() == 1)
					_mimeTypeSelector.setSelectedIndex(0);
				else
					_mimeTypeSelector.setSelectedIndex(1);
			}
		});

		_rootMapSelectBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					// The browser is limited to this folder and then opened either at the current
					// root map's location or at the folder itself.
					OpenDialog dlg = new OpenDialog(_ff, 3, false, _parent);
					dlg.setRootFolder( _folderRef.getServerId(), _folderRef.getProjectId(), _folderRef.getResourceId() );

					// The current root map's location is used only if a reference exists and its
					// name lookup did not end with the rootMapUnknown text.
					if ( _rootMapRef != null && 
							!_rootMapValueFld.getText().equals( _i18N.getString("rootMapUnknown")) )
					{
						// show current root map
						dlg.go(_rootMapRef.getServerId(), null, _rootMapRef.getProjectId());
					}
					else
					{
						// show this folder
						dlg.go(_folderRef.getServerId(), _folderRef.getProjectId(), _folderRef.getResourceId());
					}

					dlg.centerOnScreen();
					// On a result of 1 the chosen item becomes the new root map and its name is
					// shown; any other result leaves the reference unchanged.
					if (dlg.showDlg() == 1)
					{
						ResourceInfo ri = dlg.getSelectedItem();
						// The new reference is built from the cached server and project ids of the
						// selected item.
						_rootMapRef = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
						_rootMapValueFld.setText(ri.getResourceName());
					}
				}
			});

		// Clearing the reference also makes OK report no root map, even when the knowledge model
		// box is ticked.
		_rootMapResetBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					_rootMapRef = null;
					_rootMapValueFld.setText(_i18N.getString("rootMapNone"));
				}
			});

  		// Checks run in order, a missing label for links first and then an empty or invalid name;
  		// each failure shows a message and returns, leaving the dialog open with _result
  		// untouched.
  		okBtn.addActionListener(new ActionListener()
    	{	public void actionPerformed(ActionEvent e)
                {
                    if ( _isResourceLink && _labelFld.getText().trim().length() == 0)
                   	{
		                String title = _i18N.getString("noLabel"),
           		            text = _i18N.getString("enterLabel");
           		        CoreOptionPane.showMessage(_thisDlg, title, text, 0);
						return;
           			}

                    String invalidName = null;
                    // The trimmed name is both validated and stored, so surrounding spaces never
                    // reach the result.
                    String name = _resourceNameFld.getText().trim();

                    if ( name.length() == 0 )
                    {
						invalidName = _i18N.getString("noName");
					}
					else if (!isResourceNameValid(name) )
					{
		            	String[] objs = {_i18N.getString("invalidCharactersForDisplay")};
		            	invalidName =
		            	    _i18N.getString("nameContainsInvalidCharacter", objs);
					}
                    if (invalidName != null)
                    {
						CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidName"), invalidName, 0);
						return;
					}
                    if (_isResourceLink)
                    {
                        // Resource-link-only values; for other forms _label and _resourceGroupType
                        // remain null.
                        _result._label = _labelFld.getText().trim();
                        _result._resourceGroupType = ((TypeLabel)
                            _rgSelector.getSelectedItem()).getTypeString();
                    }
                    _result._resourceName = name;

                    _result._description = _descriptionArea.getText().trim();
                    // Splits on commas and trims each part; StringTokenizer skips empty tokens, so
                    // "a, b,,c" becomes [a, b, c].
                    _result._keywords = getKeywords( _keywordsArea.getText().trim() );
                    _result._resourceMIMEType =
                        ((TypeLabel)_mimeTypeSelector.getSelectedItem()).getTypeString();
										// This may be the edited copy from the ACL dialog, while
										// _origProjectAclInfo keeps the fetched original.
										_result._projectAclInfo = _projectAclInfo;

										// The root map reference is reported only for knowledge
										// model folders; otherwise null.
										_result._rootMapRef = _knowledgeModelCheckBox.isSelected() ? _rootMapRef : null;
                    // Reported whether or not the checkbox was placed on the form, so an unshown
                    // box reports its default state.
                    _result._externalLink = _linkToExternalFileBox.isSelected();

					if (_authorFld != null) { // then the other fields have been set.
						_result._author = _authorFld.getText().trim();
						_result._organization = _organizationFld.getText().trim();
						_result._email = _emailFld.getText().trim();
					}

                    // Set only after every field is copied, so a caller that sees OK_SELECTED
                    // always has a filled _result.
                    _selected = OK_SELECTED;
                    // Hiding the modal dialog lets the show() call in showDlg return.
                    hide();
                }
            });

        // Cancel leaves _selected at its initial CANCEL_SELECTED and does not touch _result.
        cancelBtn.addActionListener(new ActionListener()
            {	public void actionPerformed(ActionEvent e)
                {
                	hide();
                }
            });

        // Build components

        JPanel mainPanel = new JPanel(new GridBagLayout());
        // Two columns: captions at x 0, anchored to the right, and inputs at x 1. The gridy values
        // are spread out (0, 5, 10, 15, 20, 40, 60, 64 to 80, 100) so that optional sections keep
        // their order, and rows left empty take no space.
        JPanel formPanel = new JPanel(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints();

		// Caption column constraints: the first caption gets a larger top inset, and the later
		// ones 5.
		c.insets = new Insets(13, 13, 0, 5);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.weightx = 0.0;
		c.weighty = 0.0;

		if (isResourceLink)
		{
			add(labelLbl, c, 0, 0, 1, 1, formPanel);
	 		c.insets = new Insets(5, 13, 0, 5);
			add(groupLbl, c, 0, 5, 1, 1, formPanel);
		}
		if (showFileFields)
		{
			add(nameLbl, c, 0, 10, 1, 1, formPanel);
        		c.insets = new Insets(5, 13, 0, 5);
			if (!isFolder && !isAlias)
				add(typeLbl, c, 0, 20, 1, 1, formPanel);
		}
		// For forms without file fields, or for aliases, row 15 carries the read-only resource
		// line in place of the name and type rows.
		if ( !showFileFields || isAlias)
				add(resourceLbl, c, 0, 15, 1, 1, formPanel);

		add(descriptionLbl, c, 0, 40, 1, 1, formPanel);
		if (showFileFields)
			add(keywordsLbl, c, 0, 60, 1, 1, formPanel);



   		// Input column constraints: these fill horizontally and take all extra width.
   		c.insets = new Insets(13, 5, 0, 13);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		if (isResourceLink)
		{
  			add(_labelFld, c, 1, 0, 1, 1, formPanel);
			c.insets = new Insets(1, 5, 3, 13);
			add(labelInfoLbl, c, 1, 1, 1, 1, formPanel);
   			c.insets = new Insets(5, 5, 0, 13);
  			add(_rgSelector, c, 1, 5, 1, 1, formPanel);
			c.insets = new Insets(1, 5, 3, 13);
			add(groupInfoLbl, c, 1, 6, 1, 1, formPanel);
	   		c.insets = new Insets(5, 5, 0, 13);
  		}

		if (showFileFields)
		{
  			add(_resourceNameFld, c, 1, 10, 1, 1, formPanel);
			c.insets = new Insets(1, 5, 3, 13);
			add(nameInfoLbl, c, 1, 11, 1, 1, formPanel);
   			c.insets = new Insets(5, 5, 0, 13);
			if (!isFolder && !isAlias)
			{
  				add(_mimeTypeSelector, c, 1, 20, 1, 1, formPanel);
				c.insets = new Insets(1, 5, 3, 13);
				add(mimeInfoLbl, c, 1, 21, 1, 1, formPanel);
   				c.insets = new Insets(5, 5, 0, 13);
			}
  		}
		// Shows the resource's or alias target's name with its type icon, plus the target path
		// hint when a location was given.
		if ((isResourceLink && !showFileFields) || isAlias)
        {
				Icon icon = IconMapper.getAssociatedIcon( resourceMIMEType );
				JLabel jl = new JLabel( resourceName, icon, SwingConstants.LEFT ); 
				add(jl, c, 1, 15, 1, 1, formPanel);
				if (targetInfoLbl != null)
				{
		  			c.insets = new Insets(1, 5, 3, 13);
					add(targetInfoLbl, c, 1, 16, 1, 1, formPanel);
   					c.insets = new Insets(5, 5, 0, 13);
				}
		}
        // The description pane gets a fixed preferred height of 50 and vertical weight 1, so it
        // grows when the dialog is enlarged.
        c.weighty = 1.00;
        c.fill = GridBagConstraints.BOTH;
        descriptionPane.setPreferredSize(new Dimension(
            descriptionPane.getPreferredSize().width, 50));
        add(descriptionPane, c, 1, 40, 1, 1, formPanel);
		c.insets = new Insets(1, 5, 3, 13);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.0;
		add(_descriptionInfo, c, 1, 41, 1, 1, formPanel);
		c.insets = new Insets(5, 5, 0, 13);

        // The keywords pane gets the same treatment as the description, then the constraints
        // return to non-stretching values for its hint.
        c.weighty = 1.00;
        c.fill = GridBagConstraints.BOTH;
		if (showFileFields)
      {
          keywordsPane.setPreferredSize(new Dimension(
              keywordsPane.getPreferredSize().width, 50));
          add(keywordsPane, c, 1, 60, 1, 1, formPanel);
          c.insets = new Insets(1, 5, 3, 13);
          c.weighty = 0.0;
          c.fill = GridBagConstraints.HORIZONTAL;
          add(keywordsInfoLbl, c, 1, 61, 1, 1, formPanel);
      }

		// folder specific
		if (isFolder)
	{
        JSeparator hr1 = new JSeparator();
        c.anchor = GridBagConstraints.NORTHEAST;
  		c.weighty = 0.0;
  		c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 13, 5, 13);
  		add(hr1, c, 0, 64, 2, 1, formPanel);

		    JPanel p = new JPanel(new GridBagLayout());
            GridBagConstraints c1 = new GridBagConstraints();
            c1.anchor = GridBagConstraints.NORTHWEST;
			c1.insets = new Insets(0, 0, 0, 0);
            // checkbox & label on one line, info label below it
			p.add(_knowledgeModelCheckBox, c1);
			c1.gridx = 1;
			c1.insets = new Insets(0, 5, 0, 0);
			p.add(knowledgeModelLbl, c1);
			c1.insets = new Insets(0, 5, 0, 0);
			c1.gridy = 1;
			p.add(knowledgeModelInfoLbl, c1);

			// The root map caption, value field and buttons are added only when a fetcher exists,
			// as both the name lookup and browsing need it.
			if (_ff != null)
			{
				// The rootmap panel
				c1.gridy = 2;
				c1.insets = new Insets(10, 5, 0, 0);
				p.add(_rootMapLbl, c1);
				c1.gridy = 3;
				c1.insets = new Insets(5, 5, 0, 0);
				c1.weightx = 1.0;
				c1.fill = GridBagConstraints.HORIZONTAL;
				p.add(_rootMapValueFld, c1);
				
				// select and reset buttons
				JPanel btnPanel = new JPanel(new GridBagLayout());
				c1.gridx = 0;
				c1.insets = new Insets(0, 0, 0, 5);
				c1.weightx = 0.0;
				c1.fill = GridBagConstraints.NONE;
				btnPanel.add(_rootMapSelectBtn, c1);
				
				c1.gridx = 1;
				c1.insets = new Insets(0, 5, 0, 0);
				btnPanel.add(_rootMapResetBtn, c1);

				// Fresh constraints keep the button panel from taking on the fill and weights set
				// for the value field.
				c1 = new GridBagConstraints();
				c1.anchor = GridBagConstraints.CENTER;
				c1.insets = new Insets(10, 0, 0, 0);
				c1.gridx = 1;
				c1.gridy = 4;
				p.add(btnPanel, c1);
			}

			c1.insets = new Insets(5, 13, 5, 13);
			c1.anchor = GridBagConstraints.NORTHWEST;
			add(p, c1, 0, 65, 2, 1, formPanel);

			// Fresh constraints so the ACL button takes none of the fill or weights set above.
			c = new GridBagConstraints();
            c.anchor = GridBagConstraints.SOUTHWEST;
            c.insets = new Insets(17, 13, 13, 5);
            add(aclBtn, c, 0, 100, 2, 1, formPanel);
		}
		// A smaller font used by both the author rows and the creation rows.
		Font font = new Font("Dialog", Font.PLAIN, 10);
		// Author section at rows 69 to 72, shown only when file fields are shown and author fields
		// exist.
		if (showFileFields && (author != null))
		{
       		JSeparator hr2 = new JSeparator();
       		c.anchor = GridBagConstraints.NORTHEAST;
  			c.weighty = 0.0;
  			c.weightx = 1.0;
       		c.fill = GridBagConstraints.HORIZONTAL;
       		c.insets = new Insets(5, 13, 5, 13);
       		add(hr2, c, 0, 69, 2, 1, formPanel);

       		c.insets = new Insets(5, 13, 0, 5);
       		c.fill = GridBagConstraints.NONE;
       		c.weightx = 0.0;
			JLabel jl = new JLabel(_i18N.getString("author"));
			jl.setFont(font);

       		add(jl, c, 0, 70, 1, 1, formPanel);
			_authorFld.setFont(font);
			jl = new JLabel(_i18N.getString("organization"));
			jl.setFont(font);
       		add(jl, c, 0, 71, 1, 1, formPanel);
			_organizationFld.setFont(font);
			jl = new JLabel(_i18N.getString("email"));
			jl.setFont(font);
       		add(jl, c, 0, 72, 1, 1, formPanel);
			_emailFld.setFont(font);


			c.insets = new Insets(5, 5, 0, 13);
       		c.fill = GridBagConstraints.HORIZONTAL;
       		c.anchor = GridBagConstraints.NORTHWEST;
       		c.weightx = 1.0;
       		add(_authorFld, c, 1, 70, 1, 1, formPanel);
          
					add(_organizationFld, c, 1, 71, 1, 1, formPanel);
					c.insets = new Insets(5, 5, 5, 13);
					add(_emailFld,   c, 1, 72, 1, 1, formPanel);
		}

		// Draw creation information, if there's a creator
        if( showFileFields && (creator != null) )
		{
       		JSeparator hr = new JSeparator();
			c.anchor = GridBagConstraints.NORTHEAST;
			c.weighty = 0.0;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 13, 5, 13);
			add(hr, c, 0, 74, 2, 1, formPanel);

			c.insets = new Insets(5, 13, 0, 5);
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			JLabel jl = new JLabel(_i18N.getString("creator"));
			jl.setFont(font);
			add(jl, c, 0, 75, 1, 1, formPanel);

			jl = new JLabel(_i18N.getString("timeCreated"));
			jl.setFont(font);
			add(jl, c, 0, 76, 1, 1, formPanel);

			jl = new JLabel(_i18N.getString("timeModified"));
			jl.setFont(font);
			add(jl, c, 0, 77, 1, 1, formPanel);

			if (!isFolder)
			{
				jl = new JLabel(_i18N.getString("size"));
				jl.setFont(font);
				add(jl, c, 0, 78, 1, 1, formPanel);
			}

			// create data

			c.insets = new Insets(5, 5, 0, 13);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 1.0;
			jl = new JLabel(creator);
			jl.setFont(font);
			add(jl, c, 1, 75, 1, 1, formPanel);

			jl = new JLabel();
			if (timeAdded != null)
			{
				jl.setText(timeAdded.toLocaleString());
			}
			jl.setFont(font);
			add(jl, c, 1, 76, 1, 1, formPanel);

			jl = new JLabel();
			if (timeModified != null)
			{
				jl.setText(timeModified.toLocaleString());
			}
			jl.setFont(font);
			add(jl, c, 1, 77, 1, 1, formPanel);

			if (!isFolder)
			{
				jl = new JLabel(String.valueOf(size));
				jl.setFont(font);
				add(jl, c, 1, 78, 1, 1, formPanel);
			}
		}

		// The external link checkbox spans both columns at row 80, and only forms without a
		// creator row show it.
		if( showExternalLinkOption && showFileFields && (creator == null) )
		{
	  		c.insets = new Insets(5, 13, 0, 13);
		  	add(_linkToExternalFileBox, c, 0, 80, 2, 1, formPanel);
		}

		// display the 'use as background' option for resource attributes
		 if (showBackground)
	    {
	       JRadioButton rbNormal = new JRadioButton("");
			 rbNormal.setSelected(true);
			 rbNormal.setBorder(new EmptyBorder(0 , 0, 0, 0));
			 rbNormal.setFocusPainted(false);

			 JLabel rbNormalLb = new JLabel(_i18N.getString("Add_As_ResourceLink"));
			 rbNormalLb.setFont(_resourceNameFld.getFont());
			 rbNormalLb.setBorder(new EmptyBorder(0 , 0, 0, 0));
			 rbNormalLb.setVerticalTextPosition(SwingConstants.CENTER);

			 JPanel normalOptionPn = new JPanel(new BorderLayout());
			 normalOptionPn.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				new EmptyBorder(0, 0, 8, 0)));
			 normalOptionPn.add(formPanel, BorderLayout.CENTER);

         formPanel = new JPanel(new GridBagLayout());

			 c.fill = GridBagConstraints.HORIZONTAL;
			 c.anchor = GridBagConstraints.EAST;
			 c.weightx = 0.0;
			 c.weighty = 0.0;
			 c.insets = new Insets(5, 13, 0, 5);
			 add(rbNormal, c, 0, 0, 1, 1, formPanel);
          
			 c.fill = GridBagConstraints.HORIZONTAL;
			 c.anchor = GridBagConstraints.WEST;
		     c.insets = new Insets(5, 5, 0, 13);
		     c.weightx = 1.0;
			 add(rbNormalLb, c, 1, 0, 1, 1, formPanel);

			 c.fill = GridBagConstraints.BOTH;
			 c.anchor = GridBagConstraints.NORTHWEST;
		     c.insets = new Insets(3, 5, 3, 13);
		     c.weightx = 1.0;
		     c.weighty = 1.0;
			 add(normalOptionPn, c, 1, 1, 1, 1, formPanel);

			 JLabel bgLb = new JLabel(_i18N.getString("Set_As_Background"));
			 bgLb.setFont(_resourceNameFld.getFont());
			 bgLb.setBorder(new EmptyBorder(0 , 0, 0, 0));
			 bgLb.setVerticalTextPosition(SwingConstants.CENTER);
	       JLabel bgLbInfo = new JLabel(_i18N.getString("Image_will_be_used_as_the_Background"));
			 bgLbInfo.setFont(infoFont);
			 bgLbInfo.setBorder(new EmptyBorder(0 , 0, 0, 0));

			 _rbBackground = new JRadioButton("");
			 _rbBackground.setSelected(false);
			 _rbBackground.setBorder(new EmptyBorder(0 , 0, 0, 0));
			 _rbBackground.setFocusPainted(false);
			 // Choosing background disables the editable fields without clearing them, so OK still
			 // copies their values into _result; each field is null-checked because some are not
			 // built for every form.
			 _rbBackground.addChangeListener(
				new ChangeListener()
				{
					public void stateChanged(ChangeEvent ce)
					{
						_bUseAsBackground = _rbBackground.isSelected();

						if (_bUseAsBackground)
						{
							if (_labelFld != null) _labelFld.setEnabled(false);
							if (_descriptionArea != null)
							{
								_descriptionArea.setEnabled(false);
								_descriptionArea.setEditable(false);
							}
							if (_rgSelector != null) _rgSelector.setEnabled(false);
							if (_resourceNameFld != null) _resourceNameFld.setEnabled(false);
							if (_keywordsArea != null)
							{
								_keywordsArea.setEnabled(false);
								_keywordsArea.setEditable(false);
							}
							if (_mimeTypeSelector != null) _mimeTypeSelector.setEnabled(false);
                            if (_linkToExternalFileBox != null) _linkToExternalFileBox.setEnabled(false);
						}
						else
						{
							if (_labelFld != null) _labelFld.setEnabled(true);
							if (_descriptionArea != null)
							{
								_descriptionArea.setEnabled(true);
								_descriptionArea.setEditable(true);
							}
							if (_rgSelector != null) _rgSelector.setEnabled(true);
							if (_resourceNameFld != null) _resourceNameFld.setEnabled(true);
							if (_keywordsArea != null)
							{
								_keywordsArea.setEnabled(true);
								_keywordsArea.setEditable(true);
							}
							if (_mimeTypeSelector != null) _mimeTypeSelector.setEnabled(true);
	                            if (_linkToExternalFileBox != null) _linkToExternalFileBox.setEnabled(true);
						}
					}
				});
			 // The group makes the two radio buttons mutually exclusive, with the normal option
			 // selected at start.
			 ButtonGroup bg = new ButtonGroup();
			 bg.add(rbNormal);
			 bg.add(_rbBackground);

			 JPanel rbPanel = new JPanel(new GridBagLayout());

			 c.fill = GridBagConstraints.HORIZONTAL;
			 c.anchor = GridBagConstraints.NORTHEAST;
			 c.weightx = 0.0;
			 c.weighty = 0.0;
			 c.insets = new Insets(13, 13, 0, 5);
			 add(_rbBackground, c, 0, 0, 1, 1, rbPanel);

			 c.fill = GridBagConstraints.HORIZONTAL;
			 c.anchor = GridBagConstraints.NORTHWEST;
		     c.insets = new Insets(13, 5, 0, 13);
		     c.weightx = 1.0;
			 add(bgLb, c, 1, 0, 1, 1, rbPanel);

			 c.fill = GridBagConstraints.HORIZONTAL;
			 c.anchor = GridBagConstraints.NORTHWEST;
		     c.insets = new Insets(0, 5, 0, 13);
		     c.weightx = 1.0;
			 add(bgLbInfo, c, 1, 1, 1, 1, rbPanel);

			 c.fill = GridBagConstraints.HORIZONTAL;
			 c.anchor = GridBagConstraints.WEST;
		     c.insets = new Insets(0, 0, 0, 0);
			 add(rbPanel, c, 0, 20, 1, 1, mainPanel);

	    }


  		// New constraints for the OK/Cancel pair, which then sits at row 100 across both columns,
  		// anchored bottom right.
  		c = new GridBagConstraints();
    	JPanel buttonsPanel = new JPanel(new GridBagLayout());
		c.insets = new Insets(0, 0, 0, 5);
        buttonsPanel.add(okBtn, c);
        c.insets = new Insets(0, 5, 0, 0);
        c.gridx = 1;
        buttonsPanel.add(cancelBtn, c);

        c.insets = new Insets(17, 5, 13, 13);
        c.anchor = GridBagConstraints.SOUTHEAST;
        add(buttonsPanel, c, 0, 100, 2, 1, formPanel);

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The form takes all extra space in mainPanel, at row 50 below the optional background
        // panel.
        add(formPanel, c, 0, 50, 1, 1, mainPanel);

        this.getContentPane().setLayout(new BorderLayout() );
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);

		this.setResizable(true);

		// Sets the starting size from the content's preferred size, then pack sizes the window to
		// its contents.
		_minHeight = this.getContentPane().getPreferredSize().height;
		_minWidth = this.getContentPane().getPreferredSize().width;
		this.setSize(_minWidth, _minHeight);
		pack();
	}

	/** Adds the given component to the parent, using the given constraints. This is
		quicker than having to set the gridx, gridy, gridwidth, and gridheight
		constraints for every component added.
		@param comp The component to add.
		@param gc The constraints to use.
		@param gridx The grid x constraint.
		@param gridy The grid y constraint.
		@param gridWidth The grid width constraint.
		@param gridHeight The grid height constraint.
		@param parent The parent to add the component to.
	*/
	private void add(Component comp, GridBagConstraints gc, int gridx,
		int gridy, int gridWidth, int gridHeight, Container parent)
	{
		// Changes the shared constraints object in place; GridBagLayout keeps its own copy on add,
		// so callers may reuse the object, but each call leaves these four values set for the next
		// one.
		gc.gridx = gridx;
		gc.gridy = gridy;
		gc.gridwidth = gridWidth;
		gc.gridheight = gridHeight;
		parent.add(comp, gc);
	}

	/** Returns a properties object that defines the  the info that has been added or edited.
		@return The properties.
	*/
	public Properties getInput()
	{
		// Returns the same object each time; on cancel, or for fields a form does not collect, its
		// values stay null.
		return(_result);
	}


	/** This will show the dialog. This call can block until the dialog's OK or Cancel
		button has been pressed.
		@return OK_SELECTED or CANCEL_SELECTED
	*/
	public int showDlg()
	{
		 // Because the dialog is modal, show() returns only after OK or Cancel calls hide, so
		 // _selected already holds the choice.
		 this.show();
	 	 return(_selected);
	}


	/**
	 * Returns a vector of strings contained in the keywords string.
	 * The delimiter is a comma.
	 */
	public static Vector getKeywords(String str)
	{
		// An empty string gives an empty vector; the parts are trimmed, e.g. " x , y" gives [x,
		// y].
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(str, ",");
		while (st.hasMoreTokens())
			v.addElement(st.nextToken().trim()); // remove white space
		return v;
	}

	/**
	 * A null vector gives an empty string; items are joined with ", ".
	 */
	public static String getKeywordsStr(Vector kwVect)
	{
		String kwStr = "";
		if (kwVect != null)
		{
			for (int i = 0; i < kwVect.size(); i++)
			{
				kwStr += (String) kwVect.elementAt(i);
				if ((i + 1) < kwVect.size()) kwStr += ", ";
			}
		}
		return kwStr;
	}
	/**
	 * Determine whether the given resource name is valid.
	 * Invalid characters and conditions are:
	 * 1. Empty names
	 * 2. Names with any of the invalid characters (by default \ / : * ? " < > | # %)
	 * 3. Names that start with the '.' character.
	 * 4. Names that end with the '.' character.
	 */
	public static boolean isResourceNameValid(String name)
	{
		// Empty names and names that start or end with a dot are rejected before any per-character
		// check.
		if (name.length() == 0) return false;
		else if (name.startsWith(".")) return false;
		else if (name.endsWith(".")) return false;

		// Uses the localized set of invalid characters, unless the returned text contains the key
		// name itself, in which case the built-in set is used.
		String invalidCharacters = _i18N.getString("invalidCharacters");
		if (invalidCharacters.indexOf("invalidCharacters") != -1)
			invalidCharacters = "\\/:*?\"<>|#%";
		char[] chars = new char[name.length()];
		name.getChars(0, name.length(), chars, 0);
		for (int i = 0; i < chars.length; i++)
		{
			// A single matching character rejects the name, e.g. "a:b" fails on the colon with the
			// built-in set.
			if (-1 != invalidCharacters.indexOf(chars[i])) return false;
		}
		return true;
	}
    /**
     * returns a string of the invalid characters in a resource name.  The
     * chars are space separated for easier readability.
     */
    public static String getInvalidCharacterStringForDisplay()
    {
        // Same source and fallback as isResourceNameValid; otherwise the characters are joined
        // with single spaces, so "ab" becomes "a b".
        String invalidCharacters = _i18N.getString("invalidCharacters");

        if (invalidCharacters.indexOf("invalidCharacters") != -1)
            return("\\ / : * ? \" < > | # %");

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < invalidCharacters.length(); i++)
        {
            if (i != 0) buf.append(" ");
            buf.append(invalidCharacters.charAt(i));
        }
        return buf.toString();
    }

    /**
     * Reflects the background radio button as of its last change, so it is meaningful only after
     * showDlg returns.
     */
    public boolean useAsBackground()
    {
      return _bUseAsBackground;
    }

	/**
	 * Inner class filled by the OK handler and returned by getInput; fields that a given form does
	 * not collect stay null, e.g. _label outside resource links and the author fields when no
	 * author was given.
	 */
	public class Properties
	{
		public String _label;
		public String _resourceName;
		public String _resourceMIMEType;
		public String _description;
		public Vector _keywords;

        // Resource link specific
        public String _resourceGroupType = null;
        public ProjectAclInfo _projectAclInfo = null;
        /**
         * Set by the ACL worker to the fetched info, while _projectAclInfo receives an edited
         * clone of it.
         */
        public ProjectAclInfo _origProjectAclInfo = null;
		public ResourceReference _rootMapRef = null;

	public String _author, _organization, _email;
        public boolean _externalLink;

	}

 /**
  * Fetches the folder's ACL info while a progress dialog is shown; construct produces the value
  * that finished reads back through getValue and then hands to the ACL dialog.
  */
 private static class GetProjectAclThread extends SwingWorker
	{
		private final EditLinkDialog dialog;
		public GetProjectAclThread(EditLinkDialog dialog)
		{
			this.dialog = dialog;
		}

		public Object construct()
		{
        	CoreProgressDialog dlg = new CoreProgressDialog(
           	_i18N.getString("getACLTitle"),
           	_i18N.getString("getACLText"),
           	"",
           	1,
           	dialog._parent,
           	true);
	    	// Shows the progress dialog before the fetch so it is visible during the call; the
	    	// fetch receives it as an argument.
	    	dlg.showDialog(0, true, 1);

			try
			{
				// Asks the fetcher for ACL info using the folder's server id and resource id.
				ProjectAclInfo retObj =
            	dialog._ff.getProjectAclInfo( dialog._folderRef.getServerId(),
                dialog._folderRef.getResourceId(), dlg );
				dlg.dispose();

				return retObj;
			}
			catch (ResioXcp e)
			{
				dlg.dispose();

				// Any error code other than 55 produces an error message; with 55 the failure
				// stays silent, and in both cases null is returned.
				if (e.getCode() != 55)
				{
                	String title = _i18N.getString("projectAclErrorTitle");
						String txt = _i18N.getString("projectAclErrorText") + 
							": " + ResioXcpHelper.getErrorMsg(e);
                	CoreOptionPane.showMessage(dialog._parent, title, txt, 1);
				}
				// A null value makes finished skip the ACL dialog.
				return null;
			}
		}

		public void finished()
		{
			// The ACL dialog opens only on a successful fetch.
			ProjectAclInfo val = (ProjectAclInfo)getValue();
			if( val != null )
			{
				// edit a copy; the original is kept in the result
				dialog._projectAclInfo = (ProjectAclInfo) val.clone();
				dialog._result._origProjectAclInfo = val;
				dialog.showACLDialog();
			}
		}
	}

	// A label that carries the type string it represents.
	private static class TypeLabel extends JLabel
	{
		/**
		 * The type or group key this entry stands for; the visible text is its friendly name.
		 */
		private String _typeStr;
		private final EditLinkDialog dialog;
		public TypeLabel(EditLinkDialog dialog) {
			this.dialog = dialog;
		}
		public TypeLabel(EditLinkDialog dialog, String text, Icon i, int align, String typeStr)
		{
			super(text, i, align);
			this.dialog = dialog;
			_typeStr = typeStr;
		}
		/**
		 * Null for the placeholder built with the one-argument constructor.
		 */
		public String getTypeString() { return _typeStr; }
	}

    /**
     * Opens the ACL editor on _projectAclInfo and replaces that field with the editor's result
     * only when it returns 1.
     */
    private void showACLDialog()
    {
        boolean isRootFolder;
        // A folder counts as a root folder when its server id equals its project id; with no
        // folder reference it is never one.
        if (_folderRef == null)
            isRootFolder = false;
    	else
     		isRootFolder = _folderRef.getServerId().equals(
                                _folderRef.getProjectId());

	    String name = _resourceNameFld.getText().trim();
        // An unnamed new folder is shown under the generic new-folder text.
        if (_isNewFolder && name.length() == 0)
            name = _i18N.getString("newFolder");

        ACLDialog dlg = new ACLDialog(name, _projectAclInfo,
            _ff, _folderRef, isRootFolder, _isNewFolder, _parent);
		dlg.centerOnScreen();
		if (dlg.showDlg() == 1)
		{
            _projectAclInfo = dlg.getResult();
		}
    }

  // Cell renderer that shows the label's icon and text at a fixed height.
  private static class MyCellRenderer extends JLabel implements ListCellRenderer
  {
	/**
	 * One renderer instance paints every cell of its combo, copying the icon and text of the
	 * JLabel item it is given.
	 */
	private int _height;
	private final EditLinkDialog dialog;

	public MyCellRenderer(EditLinkDialog dialog, int height)
	{
		super();
		this.dialog = dialog;
		_height = height;
	}

	public Component getListCellRendererComponent(
	JList list, // the list
	Object value, // value to display
	int index, // cell index
	boolean isSelected, // is the cell selected
	boolean cellHasFocus) // does the cell have focus
	{
		   	setOpaque(true);
			JLabel j = (JLabel) value;
			this.setIcon(j.getIcon());
			this.setText(j.getText());

		    	if (isSelected) {
		     		this.setBackground(SystemColor.textHighlight);
		     		this.setForeground(SystemColor.textHighlightText);
		   	} else {
		     		this.setBackground(SystemColor.text);
		     		this.setForeground(SystemColor.textText);
		   	}

		   	// Keeps the preferred width but forces the height, so every row is exactly _height
		   	// pixels tall.
		   	Dimension d = this.getPreferredSize();
		   	d.height = _height;
		   	this.setPreferredSize(d);
		   	return this;
	}
  }


}
