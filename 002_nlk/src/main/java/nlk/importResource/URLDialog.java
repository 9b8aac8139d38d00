/*
 * Collects a link's title, URL, description and keywords in a form, with a label field and
 * resource-group combo box at the top when a group type is passed, and read-only creator and
 * timestamp rows when a creator is passed. The constructor builds every widget and places it on
 * one GridBagLayout through the private add helper. That helper reuses a single
 * GridBagConstraints, so each component gets whatever insets, fill, anchor and weights were set
 * before it. The OK handler checks the title and then the URL through isURLOK, which may rewrite
 * the URL field, and only then sets _selection and hides the dialog. Callers run showDlg and then
 * read the trimmed values through the getters.
 */
package nlk.importResource;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import nlk.util.IconMapper;
import nlk.util.resourceChoosers.EditLinkDialog;

public class URLDialog extends CoreDialog
{
	/**
	 * Result codes stored in _selection and returned by showDlg.
	 */
	public static int OK_SELECTED = 1;
	public static int CANCEL_SELECTED = 0;

	/**
	 * Same object as this; the OK listener passes it as the parent of its error message.
	 */
	private CoreDialog	_thisDlg; // My reference
	private JTextField	_urlFld; // URL field
	private JTextField	_urlTitleFld; //Title field

	public URLDialog()
	{
		this(null);
	}

	/**
	 * Starts with empty title, URL, description and keywords; the null group type and null creator
	 * leave out the group rows and the creator rows.
	 */
	public URLDialog(CoreWnd parent)
	{
		this("", "", "", new Vector(), null, null, null, parent);
	}

	/**
	 * Passes a null label and group type, so the group rows are never built for this form.
	 */
	public URLDialog(String urlTitle, String url, String description, Vector keywords,
		String creator, Date timeCreated, Date timeModified, CoreWnd parent)
	{
		this(null, null, urlTitle, url, description, keywords, creator,
			timeCreated, timeModified, parent);
	}

    /**
     * Preconditions: keywords must be non-null, and when creator is non-null both dates must be
     * non-null too, because toLocaleString is called on them; resourceLabel is used only when
     * resourceGroupType is non-null.
     */
    public URLDialog(String resourceLabel, String resourceGroupType,
        String urlTitle, String url, String description, Vector keywords,
        String creator, Date timeCreated, Date timeModified, CoreWnd parent)
    {
        super(parent);

        // Rejects null keywords before any widget exists; getKeywordsStr below would otherwise
        // receive it.
        if (keywords == null)
            throw new NullPointerException("keywords");

        // Must be assigned before the first getString call below; both button listeners also read
        // it later.
        _i18N = new I18N("nlk.importResource.encodings.URLDialog"); // Localized strings for this dialog
        _thisDlg = this;		

		setTitle(_i18N.getString("dialogTitle"));
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

		JLabel titleLbl = new JLabel(_i18N.getString("title"));
        JLabel urlLbl = new JLabel(_i18N.getString("url"));
        JLabel descriptionLbl = new JLabel(_i18N.getString("description"));
        JLabel keywordsLbl = new JLabel(_i18N.getString("keywords"));

		// Small 9-point font for the hint lines shown under each field.
		Font infoFont = new Font("Dialog", Font.PLAIN, 9);
        JLabel titleInfoLbl = new JLabel(_i18N.getString("titleInfo"));
        titleInfoLbl.setFont(infoFont);
        JLabel urlInfoLbl = new JLabel(_i18N.getString("urlInfo"));
        urlInfoLbl.setFont(infoFont);
        JLabel descriptionInfoLbl = new JLabel(_i18N.getString("descriptionInfo"));
        descriptionInfoLbl.setFont(infoFont);
        JLabel keywordsInfoLbl = new JLabel(_i18N.getString("keywordsInfo"));
        keywordsInfoLbl.setFont(infoFont);

		// Init flds
		_urlTitleFld = new JTextField(urlTitle);
		_urlFld = new JTextField(url);
        _descripArea = new JTextArea(description);
        // Twenty columns sets the area's preferred width, which the scroll pane's preferred width
        // then follows.
        _descripArea.setColumns(20);
        _descripArea.setLineWrap(true);
        _descripArea.setWrapStyleWord(true);
        // Set description's font, the same font as that of url
        _descripArea.setFont(_urlFld.getFont());
        // The keyword Vector is turned into editable text by EditLinkDialog.getKeywordsStr;
        // getKeywords parses that text back with EditLinkDialog.getKeywords.
        _keywordsArea = new JTextArea(EditLinkDialog.getKeywordsStr(keywords));
        _keywordsArea.setLineWrap(true);
        _keywordsArea.setWrapStyleWord(true);
        _keywordsArea.setFont(_urlFld.getFont());

        JScrollPane descripScrollPane = new JScrollPane(_descripArea);
        // Keeps the preferred width but fixes the starting height at 50 pixels; the weighty of 1.0
        // given later lets the pane grow when the dialog is enlarged.
        descripScrollPane.setPreferredSize(
                new Dimension(
                descripScrollPane.getPreferredSize().width,
                50));
        JScrollPane keywordsScrollPane = new JScrollPane(_keywordsArea);
        keywordsScrollPane.setPreferredSize(
                new Dimension(
                keywordsScrollPane.getPreferredSize().width,
                50));

        // If resourceGroupType is specified, then it means that a resource group
        // selection box needs to be shown at the top (along with a friendly name).
        JLabel labelLbl = null;
        JLabel rgLbl = null;
        JLabel rgInfoLbl = null;
        JLabel labelInfoLbl = null;
        if (resourceGroupType != null)
        {
            Vector rgLabels = new Vector();
            JLabel defaultLbl = new JLabel();
            // Builds one combo entry per resource-group key that IconMapper reports, remembering
            // the entry whose key matches resourceGroupType.
            Enumeration enumer = IconMapper.getResourceGroupKeys();
            while (enumer.hasMoreElements())
            {
                String type = (String) enumer.nextElement();
                String name = IconMapper.getUserFriendlyName(type);
                // If the matching group is skipped here, defaultLbl stays a new empty JLabel that
                // is not in the list, and setSelectedItem below finds no match.
                if (name.length() > 1) // Show only those with 2 chars or more - skip 1 char and 0 char names
                {
                    // TypeLabel keeps the raw key next to the display name, so
                    // getResourceGroupType returns the key rather than the shown text.
                    JLabel typeLbl = new TypeLabel(this, name, IconMapper.getAssociatedIcon(type),
                        SwingConstants.LEFT, type);
                    rgLabels.addElement(typeLbl);
                    if (type.equals(resourceGroupType))
                        defaultLbl = typeLbl;
                }
            }

            // Create resource group selector
            _rgSelector = new JComboBox(rgLabels);

			// Need to give it our renderer.
			_rgSelector.setRenderer(new MyCellRenderer(this));

            // Set it to default value
            _rgSelector.setSelectedItem(defaultLbl);

            // Created only on this branch; getLabel reads it, so call getLabel only on dialogs
            // built with a group type.
            _labelFld = new JTextField(resourceLabel);
            rgLbl = new JLabel(_i18N.getString("rgLbl"));
            labelLbl = new JLabel(_i18N.getString("labelLbl"));
            rgInfoLbl = new JLabel(_i18N.getString("rgInfo"));
            rgInfoLbl.setFont(infoFont);
            labelInfoLbl = new JLabel(_i18N.getString("labelInfo"));
            labelInfoLbl.setFont(infoFont);
        }

		JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));

		// Setup buttons panel
        JPanel buttonPnl = new JPanel(new GridBagLayout());
		// Five pixels on each facing side leaves a ten-pixel gap between OK and Cancel.
		gbc.insets = new Insets(0,0,0,5);
        buttonPnl.add(okBtn, gbc);
        gbc.gridx = 1;
		gbc.insets = new Insets(0,5,0,0);
		buttonPnl.add(cancelBtn, gbc);

		// Start layout
        gbc.gridx = 0;
		// Column 0 holds right-aligned captions; the top inset of 13 spaces the first row from the
		// dialog's edge.
		gbc.insets = new Insets(13,13,0,5);
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0; gbc.weighty = 0.0;

        if (resourceGroupType != null)
        {
            // Row numbers only fix the order: GridBagLayout gives unused rows no height, so rows
            // 0, 1, 2, 3, 5, 6, 10 stack with no gaps.
            add(labelLbl, gbc, 0, 0, 1, 1);
            gbc.insets = new Insets(5,13,0,5);
            add(rgLbl, gbc, 0, 2, 1, 1);
        }
        // With group rows present, the insets were already lowered to a top of 5 above, so the
        // title caption keeps 13 only when it is the first row.
        add(titleLbl, gbc, 0, 5, 1, 1);
		gbc.insets = new Insets(5,13,0,5);
		add(urlLbl, gbc, 0, 10, 1, 1);
        add(descriptionLbl, gbc, 0, 20, 1, 1);
        add(keywordsLbl, gbc, 0, 30, 1, 1);

        // Column 1 holds the inputs, left-aligned and stretched across the extra width by weightx
        // 1.0.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(13,5,0,13);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0; gbc.weighty = 0.0;

        if (resourceGroupType != null)
        {
            add(_labelFld, gbc, 1, 0, 1, 1);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0; gbc.weighty = 0.0;
            gbc.insets = new Insets(1, 5, 3, 13);
            // Hint labels take no extra space, and their insets of 1 above and 3 below keep them
            // close under their field.
            add(labelInfoLbl, gbc, 1, 1, 1, 1);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0; gbc.weighty = 0.0;
            gbc.insets = new Insets(5,5,0,13);
            add(_rgSelector, gbc, 1, 2, 1, 1);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0; gbc.weighty = 0.0;
            gbc.insets = new Insets(1, 5, 3, 13);
            add(rgInfoLbl, gbc, 1, 3, 1, 1);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0; gbc.weighty = 0.0;
            // Sets the field insets back so the title field below gets a top of 5 and lines up
            // with its caption.
            gbc.insets = new Insets(5,5,0,13);
        }
        // Without group rows, the title field keeps the top inset of 13 from above, matching its
        // caption in row 5.
        add(_urlTitleFld, gbc, 1, 5, 1, 1);
        gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.insets = new Insets(1, 5, 3, 13);
		add(titleInfoLbl, gbc, 1, 6, 1, 1);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0; gbc.weighty = 0.0;
		gbc.insets = new Insets(5,5,0,13);
        add(_urlFld, gbc, 1, 10, 1, 1);

        gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.insets = new Insets(1, 5, 3, 13);
		add(urlInfoLbl, gbc, 1, 11, 1, 1);

		// BOTH filling and weighty 1.0 on both scroll panes split any extra height between
		// description and keywords.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.insets = new Insets(5,5,0,13);
		add(descripScrollPane, gbc, 1, 20, 1, 1);

        gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.insets = new Insets(1, 5, 3, 13);
		add(descriptionInfoLbl, gbc, 1, 21, 1, 1);

        gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.insets = new Insets(5,5,0,13);
		add(keywordsScrollPane, gbc, 1, 30, 1, 1);

        gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.insets = new Insets(1, 5, 3, 13);
		add(keywordsInfoLbl, gbc, 1, 31, 1, 1);

        // creator, createdTime, modifiedTime
        if (creator != null)
        {
            // Add separator line
            JSeparator sep = new JSeparator();
            // The separator spans both columns at row 40, between the keyword hint at row 31 and
            // the creator rows.
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gbc.weighty = 0.0; gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(5,13,0,13);
            add(sep, gbc, 0, 40, 2, 1);

            gbc.insets = new Insets(5,13,0,5);
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;

            // Creator and time rows use a 10-point font, slightly larger than the hints.
            JLabel creatorDescrip = new JLabel(_i18N.getString("creator"));
            creatorDescrip.setFont(new Font("Dialog", Font.PLAIN, 10));
            JLabel creatorLbl = new JLabel(creator);
            creatorLbl.setFont(new Font("Dialog", Font.PLAIN, 10));
            JLabel createdDescrip = new JLabel(_i18N.getString("timeCreated"));
            createdDescrip.setFont(new Font("Dialog", Font.PLAIN, 10));
            // Formats the date with the default locale; this line and the next fail if a date is
            // null while creator is set.
            JLabel createdLbl = new JLabel(timeCreated.toLocaleString());
            createdLbl.setFont(new Font("Dialog", Font.PLAIN, 10));
            JLabel modifiedDescrip = new JLabel(_i18N.getString("timeModified"));
            modifiedDescrip.setFont(new Font("Dialog", Font.PLAIN, 10));
            JLabel modifiedLbl = new JLabel(timeModified.toLocaleString());
            modifiedLbl.setFont(new Font("Dialog", Font.PLAIN, 10));

            // Row 1 = creator
            add(creatorDescrip, gbc, 0, 42, 1, 1);
            // Row 2 = createdTime
            add(createdDescrip, gbc, 0, 44, 1, 1);
            // Row 3 = modifiedTime
            add(modifiedDescrip, gbc, 0, 46, 1, 1);

            // Values go in column 1, left-aligned across the remaining width.
            gbc.insets = new Insets(5,5,0,13);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.weightx = 1.0;
            add(creatorLbl, gbc, 1, 42, 1, 1);
            add(createdLbl, gbc, 1, 44, 1, 1);
            add(modifiedLbl, gbc, 1, 46, 1, 1);

            // Add separator line
            JSeparator sep2 = new JSeparator();
            gbc.weighty = 0.0; gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(5,13,0,13);
            // Second separator at row 49, just above the buttons at row 50.
            add(sep2, gbc, 0, 49, 2, 1);
        }

        gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.insets = new Insets(5,13,13,13);
		// Buttons sit at the bottom right of column 1 with a 13-pixel margin under them.
		add(buttonPnl, gbc, 1, 50, 1, 1);

        // Starts from the content's preferred size; showDlg packs again before showing.
        setSize(getContentPane().getPreferredSize());

	    // Add event listeners
	    okBtn.addActionListener(new ActionListener()
	    { public void actionPerformed(ActionEvent e)
	      { 
              // Check name
              String name = _urlTitleFld.getText().trim();
              // Checks run in order and the first failure sets the message; a title of only spaces
              // trims to empty and counts as missing.
              String msg = null;
              if (name.length() == 0)
                  msg = _i18N.getString("noName");
              else if (!EditLinkDialog.isResourceNameValid(name))
                  msg = _i18N.getString("nameContainsInvalidCharacter");

              // Check URL
              if (msg == null)
              {
                  // Runs only once the title passes, because isURLOK may rewrite the URL field as
                  // a side effect.
                  if (!isURLOK())
                      msg = _i18N.getString("invalidURL");
              }
              
              // On any failure the dialog stays open so the user can correct the input.
              if (msg != null)
                  CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidInput"),
                      msg, 0);
              else
              {
                  // Set before hiding so showDlg reads OK_SELECTED once show returns.
                  _selection = OK_SELECTED;
                  URLDialog.this.hide();
              }
          }
	 	});

	 	// Cancel only records the choice and hides; no field is validated.
	 	cancelBtn.addActionListener(new ActionListener()
	 	{ public void actionPerformed(ActionEvent e)
	  	  { _selection = CANCEL_SELECTED;
	  	  	URLDialog.this.hide(); }
      	});
     }

	/**
	 * Resets to CANCEL_SELECTED first, so any close that does not go through the OK handler
	 * reports cancel. The returned value reflects the user's choice only when show() blocks until
	 * the dialog is hidden.
	 */
	public int showDlg()
	{
		_selection = CANCEL_SELECTED;
		pack();
		show();

		return _selection;
	}

	/**
	 * Getters trim surrounding whitespace; the setters store text exactly as given.
	 */
	public String getURLTitle()
	{
		String s = _urlTitleFld.getText();
		s = s.trim();
		return s;
	}

    public void setURLTitle (String urlTitle)
    {
        _urlTitleFld.setText(urlTitle);
    }
	
	public String getURL()
	{
		String s = _urlFld.getText();
		s = s.trim();
		return s;
	}

	public void setURL (String url)
	{
		_urlFld.setText(url);
	}

    public String getDescription()
	{
		String s = _descripArea.getText();
		s = s.trim();
		return s;
	}

    public void setDescription(String description)
    {
        _descripArea.setText(description);
    }

    public void setKeywords(Vector keywords)
    {
        // A null Vector is handed straight to getKeywordsStr, unlike the constructor, which
        // rejects it.
        _keywordsArea.setText(EditLinkDialog.getKeywordsStr(keywords));
    }

    public Vector getKeywords()
    {
        // The result is parsed from the current text on every call, so it reflects edits made
        // since setKeywords.
        return EditLinkDialog.getKeywords(_keywordsArea.getText());
    }

    public String getLabel()
    {
        // The title of a group-type dialog doesn't replace this label; it is a separate field.
        return _labelFld.getText().trim();
    }

    public String getResourceGroupType()
    {
        // Every item in the list is a TypeLabel, so the cast holds; the call needs the group rows
        // and a non-null selected item.
        return ((TypeLabel) _rgSelector.getSelectedItem()).getTypeString();
    }

	/**
	 * _labelFld and _rgSelector stay null unless a resource group type was passed to the
	 * constructor.
	 */
	private JTextField _labelFld = null;
    private JTextArea _descripArea;
    private JTextArea _keywordsArea;
    private JComboBox _rgSelector = null;
    /**
     * Starts as cancel, so a dialog that is never confirmed reports CANCEL_SELECTED.
     */
    private int _selection = CANCEL_SELECTED;
	private I18N _i18N;

	// Private helper Methods
	private void add(Component c, GridBagConstraints gbc, int x, int y, int w, int h)
	{
		// Changes the shared constraints in place; GridBagLayout copies them when the component is
		// added, so later changes do not move components already placed.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;

		getContentPane().add(c, gbc);
	}
	
	private boolean isURLOK()
	{
		// Any non-empty text passes; the only check is for a scheme separator.
		boolean ret = false;
		// getURL trims, so a field holding only spaces counts as empty and fails.
		String url = getURL();

		if (url.length() == 0)
			ret = false;
		else
		{
            //Auto-correct url

			// Check for :// in addr
			int i = url.indexOf("://");
            if (i < 0)
            {
			    url = "http://" + url;
                _urlFld.setText(url);
            }

			ret = true;
		}

		return ret;
	}

	// Renderer and item class for the resource group selector
	static private class MyCellRenderer extends JLabel implements ListCellRenderer
	{
		private final URLDialog owner;
		
		private MyCellRenderer(URLDialog owner0)
		{ this.owner = owner0; }

		/**
		 * One label instance is reused for every cell; it copies the icon and text from the
		 * TypeLabel item it is given.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus)
		{
			// JLabel is transparent by default, so without this the selection background would not
			// paint.
			setOpaque(true);
			JLabel item = (JLabel) value;
			setIcon(item.getIcon());
			setText(item.getText());
			if (selected)
			{
				// Uses the system text-selection colours for the highlighted row and plain text
				// colours otherwise.
				setBackground(SystemColor.textHighlight);
				setForeground(SystemColor.textHighlightText);
			}
			else
			{
				setBackground(SystemColor.text);
				setForeground(SystemColor.textText);
			}
			return this;
		}
	}

    /**
     * A display label that also carries its resource-group key.
     */
    static private class TypeLabel extends JLabel
    {
        private String _typeStr;
        private final URLDialog owner;

        /**
         * This constructor leaves the type string null.
         */
        public TypeLabel (URLDialog owner0)
        { super(); this.owner = owner0; }

        public TypeLabel ( URLDialog owner0, String text,
                           Icon icon, int horizontalAlignment,
                           String typeStr)
        { super(text, icon, horizontalAlignment);
          this.owner=owner0;
          _typeStr = typeStr; }

        /**
         * Returns the IconMapper key given at construction, not the shown name.
         */
        public String getTypeString ()
        { return _typeStr; }
    }
}
