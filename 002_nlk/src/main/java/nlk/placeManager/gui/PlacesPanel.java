/*
 * Builds a settings panel that lists private and public map servers in a table, lets the user add,
 * edit and remove private entries through two dialogs, and edits a scope string and two check
 * intervals shown in minutes. initializeValues loads module data into the table and fields and
 * gives the dialogs their parent window. Edits then build up in the table and in the pending added
 * and removed lists. okSelected later pushes the scope, the server list changes, the hidden flags
 * and the timer periods back to the module, then empties the table. Server rows travel from the
 * module to the table as delimited strings that appendToTable splits apart.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.IntegerTextField;

public class PlacesPanel extends ProfilePanel {
    /**
     * Prefilled into the add dialog's port field, both when the dialog is built and each time the
     * Add button opens it; DEFAULT_WS_PORT plays the same role for the web server port field.
     */
    public static final String DEFAULT_PORT	 = "4447";
    public static final String DEFAULT_WS_PORT = "8001";

    private PlaceManagerMod	_module;
    /**
     * Stays null until initializeValues supplies it, so dialogs built by the constructor have no
     * parent window.
     */
    private CoreWnd 		_parentCoreWnd;

    private CMapSettings	    _cmapSettings;

    private PlacesPanel       _thisPanel  =  this;

    // Dialogs for adding and editing private places
    private PrivPlaceDialog	_addDialog;
    private PrivPlaceDialog	_edtDialog;

    /**
     * Pending additions as host:port:wsPort strings, recorded by addTableEntry only when the table
     * accepts the row; okSelected hands whatever remains to the module in one call.
     */
    private Vector		    _addedServers;
    /**
     * Keys of rows deleted with the Remove button or replaced through the edit dialog; okSelected
     * cancels each one against an equal pending addition before asking the module to delete it.
     * Both lists are recreated in initializeValues, which discards unsaved changes.
     */
    private Vector		    _removedServers;

    // Timer fields
    private IntegerTextField _newPlacesTimeFld;
    private IntegerTextField _statusTimeFld;

    // Unit labels for the timer fields
    private JLabel		_newMin;
    private JLabel		_statusMin;

    // Scope JTextField
    private JTextField  _scopeFld;

    // Buttons
    private JButton		_addBtn;
    private JButton		_removeBtn;
    private JButton		_editBtn;
    private JButton		_propertiesBtn;
    private JButton		_defaultBtn;

    // Places list table
    protected PlacesTable	_listTbl;

    // Localized strings
    protected I18N		_i18N;

    /**
     * Taken from the module's public-version flag; when true the scope field is made read-only at
     * the end of the constructor, though okSelected still compares and stores its text.
     */
    private boolean _scopeDisabled;

    /**
     * Lays out three rows in the outer grid bag: the places table, the button row, and the titled
     * check frame with scope, the two timers and the defaults button. Field values here are only
     * defaults; initializeValues fills in the real ones.
     */
    public PlacesPanel(Module module, CMapSettings cmapSettings) {
        _module = (PlaceManagerMod)module;
        _scopeDisabled = _module.isPublicVersion();
        _i18N = new I18N("nlk.placeManager.encodings.PlacesPanel");
        _cmapSettings = cmapSettings;
        _removedServers = new Vector();
        _addedServers = new Vector();

        // Both dialogs are built while _parentCoreWnd is still null; initializeValues builds them
        // again once a parent window is known.
        initAddDialog();
        initEdtDialog();

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);
        setBorder(new EmptyBorder(new Insets(0, 13, 0, 13)));
        this.setPreferredSize(new Dimension(450, 350));
        // Create and layout components.
        _listTbl = new PlacesTable(this);
        _listTbl.setIntercellSpacing(new Dimension(0, 0));

        JScrollPane scroll = new JScrollPane(_listTbl);
        scroll.getViewport().setPreferredSize(_listTbl.getSize());
        scroll.getViewport().setBackground(Color.WHITE);
        scroll.setBorder(new EtchedBorder());

        // The constraint object c is reused for later components, so values set here, such as
        // gridy 0 and fill BOTH, carry over to the buttons unless they are overwritten.
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        add(scroll, c);

        // Initialize buttons
        _addBtn = new JButton(_i18N.getString("addBtn"));
        _addBtn.setMargin(new Insets(_addBtn.getMargin().top, 14,
                _addBtn.getMargin().bottom, 14));
        // Each opening clears the host and restores the default ports, so values from an earlier
        // add do not linger.
        _addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _addDialog._hostTxtFld.setText("");
                _addDialog._portTxtFld.setText(DEFAULT_PORT);
                _addDialog._wsPortTxtFld.setText(DEFAULT_WS_PORT);
                _addDialog.setVisible(true);
            }
        });

        _editBtn = new JButton(_i18N.getString("editBtn"));
        _editBtn.setMargin(new Insets(_editBtn.getMargin().top, 14,
                _editBtn.getMargin().bottom, 14));
        // Edit, Remove and Properties start disabled; setRemoveEditEnabled and disableButtonsPanel
        // switch them on and off from then on.
        _editBtn.setEnabled(false);
        _editBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Columns 3, 4 and 5 hold host, port and web server port, the same order
                // appendToTable and addTableEntry use when they add rows.
                int tableRow = _listTbl.getSelectedRow();
                _edtDialog._hostTxtFld.setText(_listTbl.getData(tableRow,3).toString());
                _edtDialog._portTxtFld.setText(_listTbl.getData(tableRow,4).toString());
                _edtDialog._wsPortTxtFld.setText(_listTbl.getData(tableRow,5).toString());
                _edtDialog._okBtn.setEnabled(true);
                _edtDialog.setVisible(true);
            }
        });

        _removeBtn = new JButton(_i18N.getString("removeBtn"));
        _removeBtn.setMargin(new Insets(_removeBtn.getMargin().top, 14,
                _removeBtn.getMargin().bottom, 14));
        _removeBtn.setEnabled(false);
        _removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The row key, host and port are read first, because deleteSelectedRow removes
                // them from the table.
                String privKey = _listTbl.getData(_listTbl.getSelectedRow());
                String host = _listTbl.getData(_listTbl.getSelectedRow(),3).toString();
                String port = _listTbl.getData(_listTbl.getSelectedRow(),4).toString();

                if(privKey !=null || privKey !=""){

                    String msg1 =_i18N.getString("removeMsg");
                    String msg2 =" "+_i18N.getString("removeMsg2");
                    String[] options={_i18N.getString("yesOpt"),_i18N.getString("noOpt")};

                    CoreOptionPane confirmation=new CoreOptionPane(_i18N.getString("remWrngTitle"),
                            msg1+host+msg2+port+"?",
                            _parentCoreWnd,options,options[1]);

                    if(confirmation.showMessage()==0 /*'Yes' option*/){
                        // Only a confirmed removal deletes the row and queues its key; the module
                        // itself is not changed until okSelected.
                        _listTbl.deleteSelectedRow();
                        _removedServers.add(privKey);
                    }
                }
                // After either answer the selection is cleared and the row-dependent buttons are
                // disabled, so Edit and Remove cannot act on a stale row index.
                _listTbl.clearSelection();
                _removeBtn.setEnabled(false);
                _editBtn.setEnabled(false);
                _propertiesBtn.setEnabled(false);
                _addBtn.requestFocus();
            }
        });

        _propertiesBtn = new JButton(_i18N.getString("propertiesBtn"));
        _propertiesBtn.setMargin(new Insets(_propertiesBtn.getMargin().top, 14,
                _propertiesBtn.getMargin().bottom, 14));
        _propertiesBtn.setEnabled(false);
        _propertiesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("This function has not been implemented yet.");
            }
        });

        // Add buttons to panel
        JPanel buttonsPanel = new JPanel(gridbag);

        // The button row shares the outer panel's GridBagLayout instance; setConstraints stores
        // each button's constraints in that layout, so a plain add picks them up. The buttons sit
        // at gridx 0, 1 and 2, with an 11-pixel left gap before the second and third.
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        gridbag.setConstraints(_addBtn, c);
        buttonsPanel.add(_addBtn);

        c.gridx = 1;
        c.insets = new Insets(0, 11, 0, 0);
        gridbag.setConstraints(_editBtn, c);
        buttonsPanel.add(_editBtn);

        c.gridx = 2;
        c.insets = new Insets(0, 11, 0, 0);
        gridbag.setConstraints(_removeBtn, c);
        buttonsPanel.add(_removeBtn);

        // Weights and fill are reset so the button row keeps its preferred size at row 1, while
        // the table above takes the extra space.
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(13, 0, 0, 0);
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 1;
        gridbag.setConstraints(buttonsPanel, c);
        add(buttonsPanel);

        // Timer frame panel ////////////////////////////////////////////
        JPanel timerPanel = new JPanel();
        timerPanel.setLayout(new GridBagLayout());

        // Initialize the new places timer pieces
        JLabel timerLbl = new JLabel(_i18N.getString("newPlacesLbl"));
        // millisToMinutes(1800000) gives 1800000 / 1000 / 60 = 30 minutes as the starting value;
        // the status field below starts at 900000 ms, which is 15 minutes.
        _newPlacesTimeFld = new IntegerTextField(
                _module.getI18N(),
                millisToMinutes(1800000),
                3);
        // Refreshes the unit label on each key release, so it switches between singular and plural
        // as the user types.
        _newPlacesTimeFld.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateNewPlacesTimeChanged();
            }
        });

        // Align the editable text flush right.
        _newPlacesTimeFld.setHorizontalAlignment(SwingConstants.RIGHT);

        _newMin = new JLabel(" "+_i18N.getString("minutes"));

        // Initialize the status timer pieces
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());

        JLabel delayedTimerLbl = new JLabel(_i18N.getString("statusLbl"));
        _statusTimeFld = new IntegerTextField(_module.getI18N(),
                millisToMinutes(900000),
                3);
        _statusTimeFld.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateStatusTimeChanged();
            }
        });

        // Align the editable text flush right.
        _statusTimeFld.setHorizontalAlignment(SwingConstants.RIGHT);

        _statusMin = new JLabel(" "+_i18N.getString("minutes"));


        // Initialize scope boxes ///////////////////////////////////
        JPanel scopePanel = new JPanel();
        scopePanel.setLayout(new GridBagLayout());

        //Custom scope label
        JLabel scopeLabel = new JLabel(_i18N.getString("scopeLbl"));
        _scopeFld = new JTextField();
        _scopeFld.setSize(_scopeFld.getWidth(), 21);
        JLabel scope1Label = new JLabel(_i18N.getString("scopeAfterLbl"));
        JLabel scope2Label = new JLabel(_i18N.getString("scopeUnderLbl"));
        Font font = new Font("Tahoma",Font.PLAIN,9);
        scope2Label.setFont(font);

        GridBagConstraints scopeConst = new GridBagConstraints();
        scopeConst.fill = GridBagConstraints.HORIZONTAL;
        scopeConst.anchor = GridBagConstraints.NORTHWEST;
        scopeConst.insets = new Insets(0,0,0,5);

        // Scope label, field and trailing label share row 0, and the field takes all the extra
        // width; the small note label sits under the field at gridx 1, row 1.
        scopePanel.add(scopeLabel,scopeConst);
        scopeConst.weighty = 1.0;
        scopeConst.weightx = 1.0;
        scopeConst.insets = new Insets(0,0,0,0);
        scopePanel.add(_scopeFld,scopeConst);
        scopeConst.insets = new Insets(0,5,0,0);
        scopePanel.add(scope1Label,scopeConst);
        scopeConst.gridy = 1;
        scopeConst.gridx = 1;
        scopeConst.insets = new Insets(5,0,0,0);
        scopePanel.add(scope2Label,scopeConst);



        // Set the position of the new places timer fields
        GridBagConstraints gbconst2 = new GridBagConstraints();
        gbconst2.anchor = GridBagConstraints.NORTHWEST;
        gbconst2.weighty = 1.0;
        gbconst2.insets = new Insets(0,0,0,5);
        timerPanel.add(timerLbl, gbconst2);
        timerPanel.add(_newPlacesTimeFld, gbconst2);

        // REMAINDER width and height end the row after the unit label, and its weightx of 1 soaks
        // up spare width so the label and field stay at the left.
        gbconst2.gridheight = GridBagConstraints.REMAINDER;
        gbconst2.gridwidth = GridBagConstraints.REMAINDER;
        gbconst2.weightx = 1.0;
        gbconst2.weighty = 1.0;
        gbconst2.insets = new Insets(0,0,0,0);//top,left,bot,right
        timerPanel.add(_newMin, gbconst2);


        // Set the values for the status timer
        GridBagConstraints gbl = new GridBagConstraints();
        gbl.anchor = GridBagConstraints.NORTHWEST;
        gbl.weighty = 1.0;
        gbl.insets = new Insets(0,0,0,5);
        statusPanel.add(delayedTimerLbl, gbl);
        statusPanel.add(_statusTimeFld, gbl);

        gbl.gridheight = GridBagConstraints.REMAINDER;
        gbl.gridwidth = GridBagConstraints.REMAINDER;
        gbl.weightx = 1.0;
        gbl.weighty = 1.0;
        gbl.insets = new Insets(0,0,0,0);
        statusPanel.add(_statusMin, gbl);

        _defaultBtn = new JButton(_i18N.getString("defaultBtn"));
        _defaultBtn.setMargin(new Insets(_defaultBtn.getMargin().top, 14,
                _defaultBtn.getMargin().bottom, 14));
        _defaultBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetDefaults();
            }
        });


        // Set up the check frame
        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new GridBagLayout());

        // Stacks the scope row, the new-places timer and the status timer at rows 0 to 2, with the
        // defaults button right-aligned at row 3.
        checkPanel.setBorder(BorderFactory.createTitledBorder(" "+_i18N.getString("checkTitle")));
        GridBagConstraints cGbl = new GridBagConstraints();
        cGbl.anchor = GridBagConstraints.NORTHWEST;
        cGbl.fill = GridBagConstraints.HORIZONTAL;
        cGbl.insets = new Insets(13,13,0,13);
        checkPanel.add(scopePanel,cGbl);
        cGbl.gridy = 1;
        cGbl.insets = new Insets(10,13,0,13);
        checkPanel.add(timerPanel,cGbl);
        cGbl.gridy = 2;
        cGbl.insets = new Insets(10,13,0,13);
        checkPanel.add(statusPanel,cGbl);
        cGbl.weightx = 1;
        cGbl.fill = GridBagConstraints.NONE;
        cGbl.anchor = GridBagConstraints.EAST;
        cGbl.gridy = 3;
        cGbl.insets = new Insets(20,13,13,13);
        checkPanel.add(_defaultBtn,cGbl);


        GridBagConstraints ggbl = new GridBagConstraints();
        ggbl.anchor  = GridBagConstraints.SOUTH;
        ggbl.fill  = GridBagConstraints.BOTH;
        ggbl.insets = new Insets(13,0,0,0);
        // Row 2 of the outer grid, after the table at row 0 and the buttons at row 1.
        ggbl.gridy = 2;
        add(checkPanel,ggbl);

        // Done after layout, so the field is still shown but cannot be typed into.
        if(_scopeDisabled) {
            _scopeFld.setEditable(false);
        }
    }

    /**
     * Reloads everything from the module: builds the dialogs again with the given parent, disables
     * the row buttons, drops pending edits, then fills the table with private rows (editable)
     * followed by public rows (not editable).
     */
    public void initializeValues(CoreWnd parent) {
        _parentCoreWnd = parent;
        initAddDialog();
        initEdtDialog();

        _removeBtn.setEnabled(false);
        _editBtn.setEnabled(false);
        _propertiesBtn.setEnabled(false);
        _removedServers = new Vector();
        _addedServers = new Vector();

        _listTbl.clear();

        appendToTable(getPrivList(),true);
        appendToTable(getPublList(),false);

        _scopeFld.setText(_module.getScope());

        // Module periods are in milliseconds and are shown cut down to whole minutes; for example
        // 90000 ms shows as 1 minute.
        _newPlacesTimeFld.setValue(millisToMinutes(_module.getLocationPeriod()));
        _statusTimeFld.setValue(millisToMinutes(_module.getStatusPeriod()));
    }

    /**
     * Applies the panel's edits to the module and always returns null. An exception is printed and
     * swallowed, so the steps after the failing one are skipped without the caller seeing an
     * error.
     */
    public ModuleEvt okSelected(CoreDialog parent) throws Exception {
        try{
            // Set the Scope
            if( !_module.getScope().equals(_scopeFld.getText().trim()) ){
                // The scope is stored trimmed, and only when it differs from the module's current
                // value.
                String value = _scopeFld.getText().trim();
                _module.setScope(value);
            }

            // Update private list of servers (those added in this panel)
            /*
             --This block is going to do the following steps:
             A- --Search through the _Removed list to find entries that were not removed
             from the _Added list.
             B- --Those entries are removed from the module's private servers
             C- --The remaining list of added entries is passed to the module
            */
            _listTbl.getPrivData();

            // When a removed key equals a pending addition, for example h:4447:8001 added and then
            // removed in the same session, the entry is dropped from the added list and the module
            // is never called for it. Only removals with no such match reach removePrivServer. The
            // surviving additions are then passed to addPrivServers.
            for(int i=0; i<_removedServers.size(); i++){

                String tableServerEntry = _removedServers.get(i).toString();

                //A-
                if(!_addedServers.remove(tableServerEntry)){
                    //B-
                    StringTokenizer tokenizer = new StringTokenizer(_removedServers.get(i).toString(),":");
                    // The key is split on ':' into host, port and web server port; only host and
                    // port are passed to removePrivServer.
                    String host = tokenizer.nextToken();
                    String port = tokenizer.nextToken();
                    tokenizer.nextToken();

                    _module.removePrivServer(host,port);
                }
            }
            //C-
            _module.addPrivServers(_addedServers);

            // Update the hidden status of the listed servers
            for(int i=0;i<_listTbl.getRowCount();i++){
                // Column 0 holds the hidden flag, as filled in by appendToTable and addTableEntry,
                // whatever the local name says. Host and port look up the module's ServerInfo, and
                // rows the module does not know are skipped.
                boolean editable = (Boolean) _listTbl.getData(i,0);
                String host = (String) _listTbl.getData(i,3);
                String port = (String) _listTbl.getData(i,4);

                ServerInfo cmSrv = _module.getServerInfo(host,port);
                if(cmSrv!=null){
                    _module.setServerHiddenStatus(cmSrv,editable);
                }
            }

            // The table is emptied here; initializeValues refills it from the module the next time
            // it runs.
            _listTbl.clear();

            // Update the cycle timers
            long store = minutesToMillis(_newPlacesTimeFld.getValue());
            // Minutes go back to milliseconds, so 30 becomes 1800000; the product is computed in
            // int and then widened to long.
            long send = minutesToMillis(_statusTimeFld.getValue());

            _module.setTimerPeriods(store, send);

        }catch(Exception pmEx){
            pmEx.printStackTrace();
        }

        return null;
    }

    /**
     * Turns Edit and Remove on or off together and leaves Properties as it is.
     */
    protected void setRemoveEditEnabled(boolean enable){
	_editBtn.setEnabled(enable);
        _removeBtn.setEnabled(enable);
    }

    /**
     * Clears the table selection and disables all three row-dependent buttons.
     */
    protected void disableButtonsPanel(){
        _listTbl.clearSelection();
        _editBtn.setEnabled(false);
        _removeBtn.setEnabled(false);
        _propertiesBtn.setEnabled(false);
    }

    // Initializes the Add button's dialog
    private void initAddDialog() {
	// Uses the current _parentCoreWnd, which is still null when this runs from the constructor.
	_addDialog = new PrivPlaceDialog(
    		_parentCoreWnd, 
    		this,
    		_i18N.getString("addDlgTitle")
    );

        _addDialog._okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addDialogOkClicked();	
            }
        });

        _addDialog._hostTxtFld.setText("");
        _addDialog._hostTxtFld.requestFocus();
        _addDialog._portTxtFld.setText(DEFAULT_PORT);
        _addDialog._wsPortTxtFld.setText(DEFAULT_WS_PORT);

		// Enter in any of the three fields acts like the OK button, including the enabled check in
		// addDialogOkClicked.
		KeyAdapter dlgListener = new KeyAdapter() {
			public void keyPressed(KeyEvent arg0) {
				if (arg0.getKeyCode() == KeyEvent.VK_ENTER)
					addDialogOkClicked();
			}
		};
		_addDialog._hostTxtFld.addKeyListener(dlgListener);
		_addDialog._portTxtFld.addKeyListener(dlgListener);
		_addDialog._wsPortTxtFld.addKeyListener(dlgListener);
    }

    // Initialize the Edit button's dialog
    private void initEdtDialog(){
		_edtDialog = new PrivPlaceDialog(
			_parentCoreWnd,
			this,
			_i18N.getString("edtDlgTitle")
		);

		_edtDialog._okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editDialogOkClicked();
			}
		});

        // Same Enter handling as the add dialog, routed through editDialogOkClicked.
        KeyAdapter dlgListener = new KeyAdapter() {
            public void keyPressed(KeyEvent arg0) {
                if (arg0.getKeyCode() == KeyEvent.VK_ENTER)
                    editDialogOkClicked();
            }
        };
        _edtDialog._hostTxtFld.addKeyListener(dlgListener);
        _edtDialog._portTxtFld.addKeyListener(dlgListener);
        _edtDialog._wsPortTxtFld.addKeyListener(dlgListener);

    }

    // Adds a entry to the table of private CMaps
    private boolean addTableEntry(PrivPlaceDialog dialog) {
		// Checks the port, then the web server port, then the host. It stops at the first failure
		// with a message and puts focus on the bad field with its text selected, then returns
		// false so the caller keeps the dialog open.
		boolean retVal = true;

		// A valid host is one or more labels of letters, digits, underscore or hyphen joined by
		// single dots. host-1.lan passes; an empty string, a..b or a trailing dot fails.
		String host = dialog._hostTxtFld.getText().trim();
		// Ports are read as integer field values and turned back into strings for validation and
		// storage.
		String port = "" + dialog._portTxtFld.getValue();
        String wsPort = "" + dialog._wsPortTxtFld.getValue();

		if (!validatePort(port)) {
			new CoreOptionPane(
			        _i18N.getString("portInfoDlgTitle"),
                    _i18N.getString("invalidPortMsg"),
					JOptionPane.WARNING_MESSAGE
            ).showMessage();
			dialog._portTxtFld.requestFocus();
			dialog._portTxtFld.selectAll();
			retVal = false;
		}
		else if (!validatePort(wsPort)) {
			new CoreOptionPane(
                    _i18N.getString("portInfoDlgTitle"),
					_i18N.getString("invalidWsPortMsg"),
					JOptionPane.WARNING_MESSAGE
            ).showMessage();
			dialog._wsPortTxtFld.requestFocus();
			dialog._wsPortTxtFld.selectAll();
			retVal = false;
		}
		else if (!host.matches("[a-zA-Z_0-9-]+(\\.[a-zA-Z_0-9-]+)*")) {
			new CoreOptionPane(
                    _i18N.getString("addrInfoDlgTitle"),
                    _i18N.getString("invalidAddrMsg"),
					JOptionPane.ERROR_MESSAGE
            ).showMessage();
			dialog._hostTxtFld.requestFocus();
			dialog._hostTxtFld.selectAll();
			retVal = false;
		}

		// A new row starts not hidden, with status havent_tried and the host as its name. The
		// pending key is recorded only if addRow reports success.
		if (retVal) {
			if (_listTbl.addRow(
				new Boolean(false),
				"havent_tried",
				host, host, port, wsPort,
				new Boolean(true)))
				_addedServers.add(host + ":" + port + ":" + wsPort);
		}
		
		return retVal;
    }

    // Validates that a given port is within an acceptable range
    private boolean validatePort(String port) {
		// Accepts 1 to 65535, so 4447 passes while 0 and 65536 fail; text that does not parse
		// fails through the caught exception.
		boolean valid = true;

		try {
			int nPort = Integer.parseInt(port);
			if ((nPort < 1) || (nPort > 65535))
				throw new NumberFormatException("Invalid port number");
		}
		catch (Exception e) {
			valid = false;
		}

		return valid;
    }

    // Resets the timer fields and the scope to their defaults
    private void resetDefaults(){
        // Reset the timer values
        _newPlacesTimeFld.setValue(millisToMinutes(1800000));
        _statusTimeFld.setValue(millisToMinutes(900000));
        // setValue raises no key events, so the unit labels are refreshed here after the fields
        // are reset to 30 and 15 minutes.
        updateNewPlacesTimeChanged();
        updateStatusTimeChanged();
        _scopeFld.setText(_module.getDefaultScope());

    }

    // Converts milliseconds to whole minutes
    private int millisToMinutes(int milliseconds) {
        // Float division truncated toward zero: 1800000 gives 30 and 89999 gives 1.
        int minutes = (int)((float)milliseconds / 1000.0f / 60.0f);

        return minutes;
    }

    // Converts minutes to milliseconds
    private int minutesToMillis(int minutes) {
        // Plain int multiplication: 15 minutes gives 900000.
        return minutes * 60 * 1000;
    }

    // ==================================================================
    // Change listeners
    // ==================================================================
    // Called when the new places time is changed
    final void updateNewPlacesTimeChanged() {
        // Any value of 1 or less, including 0, gets the singular unit text; the status label below
        // follows the same rule.
        if (_newPlacesTimeFld.getValue() > 1)
            _newMin.setText(" "+_i18N.getString("minutes"));
        else
            _newMin.setText(" "+_i18N.getString("minute"));
    }

    // Called when the status time is changed
    final void updateStatusTimeChanged() {
        if (_statusTimeFld.getValue() > 1)
            _statusMin.setText(" "+_i18N.getString("minutes"));
        else
            _statusMin.setText(" "+_i18N.getString("minute"));
    }

    // ==================================================================
    // Table
    // ==================================================================
    // Appends a vector to our table entries
    private void appendToTable(Vector v, boolean editable) {
		// Each record is split on ':', '=' and '>' into host, port, web server port, an optional
		// hidden flag and an optional name. A missing flag becomes false and a missing name falls
		// back to the host. For records from getPrivList and getPublList, the short key must yield
		// the host and port tokens.
		if (_listTbl != null) {
			Enumeration e = v.elements();

			while (e.hasMoreElements()) {
				String record = (String) e.nextElement();
                StringTokenizer tokenizer = new StringTokenizer(record,":=>");

                String host = tokenizer.nextToken();
                String port = tokenizer.nextToken();
                String wsPort = tokenizer.nextToken();

                boolean hidden;
                try{
                    hidden = new Boolean(tokenizer.nextToken()).booleanValue();
                }catch(Exception exc){
                    hidden = false;
                }

                String serverName;
                try{
                    serverName = tokenizer.nextToken();	
                }catch(Exception ecx){
                    serverName = host;
                }

                // When the module knows the server, its live hidden flag, status, name and web
                // server port replace the parsed ones; otherwise the row shows status down with
                // the parsed values.
                ServerInfo si = _module.getServerInfo(host, port);

                if (si != null) {
                    hidden = si.isHidden();
                    _listTbl.addRow(
                    	new Boolean(hidden),
                    	si.getStatus(), 
                    	si.getServerName(),
        	            host, 
        	            port, 
        	            String.valueOf(si.getWebserverPortNumber()), 
                		new Boolean(editable)
                	);
                } else {
                    _listTbl.addRow(
                        new Boolean(hidden),
                        "down",
                        serverName,
                        host,
                        port,
                        wsPort,
                        new Boolean(editable)
                    );
                }
			}
		}
    }

    /**
     * Formats each public ServerInfo as shortKey:wsPort=hidden>name, the form that appendToTable
     * parses.
     */
    private Vector getPublList(){
    	Vector v = new Vector();
    	Enumeration e = _module.getPublList().elements();
    	
    	while (e.hasMoreElements()) {
    		ServerInfo si = (ServerInfo) e.nextElement();
            String str =   si.getShortKey()
                        + ":" + si.getWebserverPortNumber() 
                        + "=" + si.isHidden()
                        + ">" + si.getServerName();
            v.add(str);
    	}
    	
    	return v;
    }

    /**
     * Same format as getPublList, built from the module's private list.
     */
    private Vector getPrivList(){
    	Vector v = new Vector();
    	Enumeration e = _module.getPrivList().elements();
    	
    	while (e.hasMoreElements()) {
    		ServerInfo si = (ServerInfo) e.nextElement();
            String str =   si.getShortKey()
                         + ":" + si.getWebserverPortNumber() 
                         + "=" + si.isHidden()
                         + ">" + si.getServerName();
            v.add(str);
    	}
    	
    	return v;
    }

    /**
     * Acts only while OK is enabled, so pressing Enter again after a successful add does nothing.
     * On success it hides the dialog and disables OK.
     */
    final void addDialogOkClicked() {
		if (_addDialog._okBtn.isEnabled()) {
			if (addTableEntry(_addDialog)) {
				_addDialog.setVisible(false);
				_addDialog._okBtn.setEnabled(false);
			}
		}    	
    }
    
    final void editDialogOkClicked() {
		if (_edtDialog._okBtn.isEnabled()) {
            int row = _listTbl.getSelectedRow();
            // beforeString is the table's key for the row, and afterString is rebuilt from the
            // dialog as host:port:wsPort.
            String beforeString = _listTbl.getData(row);
            String afterString = _edtDialog._hostTxtFld.getText().trim() + ":"
                                + _edtDialog._portTxtFld.getValue() + ":"
                                + _edtDialog._wsPortTxtFld.getValue();

            // A case-insensitive match means nothing changed, and the dialog just closes without
            // touching the table or the pending lists.
            if (!afterString.equalsIgnoreCase(beforeString)) {
                // The changed entry is first added as a new row. Only if it passes validation is
                // the old row deleted and its key queued for removal, so a rejected edit leaves
                // the table unchanged.
                if (addTableEntry(_edtDialog)) {
                    //The entry is being replaced by the new value
                    _listTbl.deleteRow(row+1); //deleteRow takes an index one past the selected row
                    
                    //adding to_be_removed_list with stored 'before-editing' value
                    _removedServers.add(beforeString);

                    // Close the dialog.
                    _edtDialog._okBtn.setEnabled(false);
                    _edtDialog.setVisible(false);
                }
            }
            else
            {
                // Close the dialog.
                _edtDialog._okBtn.setEnabled(false);
                _edtDialog.setVisible(false);
            }
        }
    }
}
