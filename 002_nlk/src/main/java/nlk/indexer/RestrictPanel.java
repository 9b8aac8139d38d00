/*
 * Lets the user choose which sources a search covers (personal concept maps, places, the web),
 * optionally narrow it to a chosen list of folders, and restrict it by resource type or field
 * through a SelectionFrame. Checkbox, icon and button events go through small inner listener
 * classes to handler methods. These update the shared restriction vectors and flags, then call
 * notifySearchChanged, which sends five booleans to every registered RestrictPanelListener. Folder
 * add and remove run on a FolderThread, which edits a copy of the location table model and swaps
 * it in at the end, keeping _folderRestriction and _serverRestriction index-aligned with the table
 * rows.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalLookAndFeel;

import nlk.base.MIMEType;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenMultipleDialog;
import nlk.util.resourceChoosers.ViewEntry;

/** The restrictPanel restricts the search on the field and type
  * of information and the locations to search across.
  */
public class RestrictPanel extends JPanel implements SelectionFrameListener {

    /**
     * Set by the first addNotify call so the size adjustment there is applied only once per panel.
     */
    boolean frameSizeAdjusted = false;
    JPanel restrictPanel = new JPanel();
    JPanel midPanel = new JPanel();
    JLabel whereLabel;
    JLabel placeIcon, myCmapIcon, webIcon;
    ImageIcon _placeIcon;
    ImageIcon _mycmapIcon;
    ImageIcon _webIcon;    
    public JRadioButton restrictSearchButton;
    public JScrollPane _locScroll;
    public JTable _locationTable;    
    public LocationTableModel _ltm;
    JButton addButton, removeButton;

    public JCheckBox _placesCheckBox, _cmapCheckBox, _webCheckBox, 
    		_searchPrivateCheckBox;
    JLabel whatToLabel;
    JButton changeButton;
    I18N _i18n;
    Core _core;
    Module _module;
    
    /**
     * Parallel to _folderRestriction: entry i holds the server id of the folder whose resource id
     * is entry i there. FolderThread adds and removes both together.
     */
    public Vector _serverRestriction = null;
    public Vector _folderRestriction = null;
    /**
     * Both hold localized labels, not internal keys; specializeQuery fills them and itemChanged
     * clears and refills them.
     */
    public Vector _typeRestriction = null;
    public Vector _fieldRestriction = null;
    /**
     * Maps each localized label to an internal key, for example the label for sSound maps to
     * "audio" and the label for sConcept to "concepts".
     */
    public Hashtable _fieldTransTable = null;
    /**
     * True while the folder list holds at least one folder on the private server;
     * _placesRestriction is true while it holds at least one folder on any other server.
     * FolderThread sets them on add and recomputes both on remove.
     */
    public boolean _myCmapsRestriction = false;
    public boolean _placesRestriction = false;
    public boolean _privatePlacesRestriction = false;

    /**
     * Created once in the constructor and reused; this panel registers as its listener, and
     * itemChanged reads its selection.
     */
    public SelectionFrame _sf = null;
    protected String _resName = "";
    protected String _resDesc = "";
    protected MIMEType _resMIMEType = null;
    /**
     * Each entry receives searchChanged from notifySearchChanged, in the order it was added.
     */
    protected Vector _listeners = new Vector();
    public Font BOLD = new Font("Tahoma", Font.BOLD, 11);
    public Font mainFont = new Font("Tahoma", Font.PLAIN, 11); 
    
    /**
     * Builds every widget, fills the label translation table, lays the widgets out on a
     * GridBagLayout, wires the listeners, and creates the selection frame.
     */
    public RestrictPanel(Core core, Module module) {
        _core = core;
        _module = module;
        // The I18N instance comes from the SearchMod module, so that module must exist before this
        // panel is built; every label below depends on it.
        _i18n = ((SearchMod)SearchMod.getModule())._i18n;
        whereLabel = new JLabel();
        placeIcon = new JLabel();
        myCmapIcon = new JLabel();
        webIcon = new JLabel();
        restrictSearchButton = new JRadioButton();

        addButton = new JButton();
        removeButton = new JButton();        
        _placesCheckBox = new JCheckBox();
        _cmapCheckBox = new JCheckBox();
        _webCheckBox = new JCheckBox();
        _searchPrivateCheckBox = new JCheckBox();
        
        whatToLabel = new JLabel();
        changeButton = new JButton();
        
        
        _serverRestriction = new Vector();
        _folderRestriction = new Vector();
        _typeRestriction = new Vector();
        _fieldRestriction = new Vector();
        _myCmapsRestriction = false;
        _placesRestriction = false;
        _privatePlacesRestriction = false;
        _fieldTransTable = new Hashtable();
        // Keys are the localized strings, so a lookup only succeeds with text from the same I18N
        // instance and locale as the labels shown.
        _fieldTransTable.put(_i18n.getString("sAll"), "");
        _fieldTransTable.put(_i18n.getString("sCMap"), "cmap");
        _fieldTransTable.put(_i18n.getString("sImage"), "image");
        _fieldTransTable.put(_i18n.getString("sSound"), "audio");
        _fieldTransTable.put(_i18n.getString("sMovie"), "movie");
        _fieldTransTable.put(_i18n.getString("sText"), "text");
        _fieldTransTable.put(_i18n.getString("sProject"), "project");
        _fieldTransTable.put(_i18n.getString("sKnowledgeModel"), "knowledgeModel");
        _fieldTransTable.put(_i18n.getString("sConcept"), "concepts");
        _fieldTransTable.put(_i18n.getString("sLinkingPhrase"), "links");
        _fieldTransTable.put(_i18n.getString("sTitle"), "title");
        _fieldTransTable.put(_i18n.getString("sDescription"), "desc");
        _fieldTransTable.put(_i18n.getString("sKeyword"), "keyword");
        _fieldTransTable.put(_i18n.getString("sDisplayedComment"), "dispComment");
        _fieldTransTable.put(_i18n.getString("sHiddenComment"), "hidComment");
        _fieldTransTable.put(_i18n.getString("sProp"), "proposition");

        // Grid rows: 0 the heading, 1 the icons, 2 the checkboxes, 3 the restrict button, 4 to 11
        // the location table, 13 the second heading, 14 the change button.
        setLayout(new GridBagLayout());
        setSize(260, 410);
        setMinimumSize(new java.awt.Dimension(260, 250));
        whereLabel.setText(_i18n.getString("Where"));
        whereLabel.setFont(BOLD);

        add(whereLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                                               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 13, 13, 0), 0, 0));
        
        // Handle the finding of the icons as resources of this class
    	Class rpClass;
    	try {
    		// The icons for the checkboxes are loaded relative to this class,
    		// from its encodings folder
    		rpClass = Class.forName("nlk.indexer.RestrictPanel");
    		// getResource resolves the relative path against this class's package, so the images
    		// are looked up in an encodings folder beside RestrictPanel. On ClassNotFoundException
    		// all three icon fields stay null.
    		_placeIcon = new ImageIcon(rpClass.getResource("encodings/places_search.gif"));
    		_mycmapIcon = new ImageIcon(rpClass.getResource("encodings/mycmaps_search.gif"));
    		_webIcon = new ImageIcon(rpClass.getResource("encodings/www.gif"));

    	} catch (ClassNotFoundException e) {
    		System.out.println("Couldn't find the restrictpanel class");
		}


        myCmapIcon.setIcon(_mycmapIcon);
        add(myCmapIcon, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 13, 5, 0), 0, 0));

        placeIcon.setIcon(_placeIcon);
        add(placeIcon, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        webIcon.setIcon(_webIcon);
        add(webIcon, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 13), 0, 0));
        _cmapCheckBox.setText(_i18n.getString("MyCMaps"));
        _cmapCheckBox.setFont(mainFont);
        add(_cmapCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 13, 0, 0), 0, 0));
        _placesCheckBox.setFont(mainFont);
        _placesCheckBox.setText(_i18n.getString("Places"));
        add(_placesCheckBox, new GridBagConstraints(1, 2, 1, 1, 0.0,
                                                      0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                      new Insets(0, 0, 0, 0), 0, 0));

        _webCheckBox.setFont(mainFont);
        _webCheckBox.setText("Web");
        add(_webCheckBox, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 13), 0, 0));
        
        
        restrictSearchButton.setFont(mainFont);
        restrictSearchButton.setText(_i18n.getString("Restrict"));
        restrictSearchButton.setActionCommand("Restrict search to these locations");
        // Spans all three columns so the button lines up with the full row of checkboxes above it.
        add(restrictSearchButton, new GridBagConstraints(0, 3, 3, 1, 1.0,
                                                         0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 13, 0, 13), 0, 0));
        restrictSearchButton.setForeground(java.awt.Color.black);
        javax.swing.table.TableColumn tableColumn;

        // The JTable, midPanel, and the JScrollPane are used to display
        // and select the locations to search in
        _locScroll = new JScrollPane();
        _ltm = new LocationTableModel(_i18n);
        _locationTable = new JTable();
        _locationTable.setModel(_ltm);
        _locationTable.setShowGrid(false);
        _locationTable.setRowHeight(20);
        // The table starts disabled to match the unselected restrict button; the toggle handler
        // flips it on each change, so both must start in agreement.
        enableTable(false);
        
        tableColumn = null;
        // Column 0 is fixed at 35 pixels and column 1 prefers 80; FolderThread reapplies these
        // same widths after every setModel.
        tableColumn = _locationTable.getColumnModel().getColumn(0);
        tableColumn.setMaxWidth(35);
        tableColumn.setMinWidth(35);
        tableColumn.setResizable(false);
        tableColumn = _locationTable.getColumnModel().getColumn(1);
        tableColumn.setPreferredWidth(80);
        
        _locScroll.getViewport().add(_locationTable);
        _locScroll.getViewport().setBackground(java.awt.Color.white);
        
        midPanel.setLayout(new BorderLayout());
        midPanel.add(_locScroll, BorderLayout.CENTER);

        JPanel southPanel = new JPanel();
        // gridheight 8 and weighty 1.0 let the table area take the spare vertical space, and the
        // 35-pixel left inset indents it under the restrict button.
        add(midPanel, new GridBagConstraints(0, 4, 3, 8, 1.0, 1.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 35, 0, 13), 0, 0));
        addButton.setFont(mainFont);
        String addString = _i18n.getString("Add");
        addButton.setText(_i18n.getString("Add"));
        addButton.setActionCommand("jbutton");
        addButton.setMargin(new Insets(2, 12, 2, 12));
        southPanel.add(addButton);
        // Add and Remove stay disabled until restrict mode is switched on, when the toggle handler
        // enables them.
        addButton.setEnabled(false);

        removeButton.setFont(mainFont);
        removeButton.setText(_i18n.getString("Remove"));
        removeButton.setActionCommand("jbutton");
        removeButton.setMargin(new Insets(2, 12, 2, 12));
        southPanel.add(removeButton);
        removeButton.setEnabled(false);
        midPanel.add(southPanel, BorderLayout.SOUTH);
        
        whatToLabel.setFont(BOLD);
        whatToLabel.setText(_i18n.getString("SelectWhat"));
        add(whatToLabel, new GridBagConstraints(0, 13, 2, 1, 1.0, 0.0,
                                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(13, 13, 5, 0), 0, 0));
        changeButton.setFont(mainFont);
        changeButton.setText(_i18n.getString("Change"));
        add(changeButton, new GridBagConstraints(0, 14, 3, 1, 0.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0));

        _searchPrivateCheckBox.setFont(mainFont);
        _searchPrivateCheckBox.setText("Search Private Servers");
        _searchPrivateCheckBox.setMargin(new Insets(2, 12, 2, 12));
        _searchPrivateCheckBox.setSelected(true);

        // One SymItem instance serves every checkbox and the radio button; it tells them apart by
        // event source.
        SymItem lSymItem = new SymItem();
        _placesCheckBox.addItemListener(lSymItem);
        _cmapCheckBox.addItemListener(lSymItem);
        _webCheckBox.addItemListener(lSymItem);
        _searchPrivateCheckBox.addItemListener(lSymItem);
        
        SymMouse lSymMouse = new SymMouse(this);
        placeIcon.addMouseListener(lSymMouse);
        myCmapIcon.addMouseListener(lSymMouse);
        webIcon.addMouseListener(lSymMouse);
        
        SymAction lSymAction = new SymAction();
        addButton.addActionListener(lSymAction);
        removeButton.addActionListener(lSymAction);
        changeButton.addActionListener(lSymAction);

        // Any selection change of the restrict button, including a programmatic setSelected,
        // reaches the toggle handler.
        restrictSearchButton.addItemListener(lSymItem);
        
        _sf = new SelectionFrame(_i18n);
        _sf.addListener(this);
    }
    
    /**
     * Records the size before super.addNotify, then on the first call only grows it by the insets
     * and any menu bar height. For example, 260x410 with zero insets and a 20-pixel menu bar
     * becomes 260x430.
     */
    public void addNotify() {
    	// Record the size of the panel prior to calling 
    	// super.addNotify.
    	Dimension d = getSize();

    	super.addNotify();

    	if (frameSizeAdjusted) { 
    		return;
    	}
    	frameSizeAdjusted = true;

    	// Adjust size of panel according to the insets
    	Insets insets = getInsets();
    	JMenuBar menuBar = getRootPane().getJMenuBar();
    	int menuHeight = 0;
    	if (menuBar != null) {
    		menuHeight = menuBar.getPreferredSize().height;
    	}

    	setSize(insets.left + insets.right + d.width,
    			insets.top + insets.bottom + d.height + menuHeight);
    }
    
    /**
     * Sends the three location checkboxes to the shared checkbox handler and the restrict button
     * to its toggle handler; events from any other source are ignored.
     */
    class SymItem implements ItemListener {
       	public void itemStateChanged(ItemEvent event) {
    		Object object = event.getSource();
    		if (object == _placesCheckBox) {
    			checkBox_itemStateChanged(event);
    		} else if (object == _cmapCheckBox) {
    			checkBox_itemStateChanged(event);
    		} else if (object == _webCheckBox) {
    			checkBox_itemStateChanged(event);
    		} else if (object == restrictSearchButton) {
    			restrictSearchButton_itemStateChanged(event);
    		}
    	}
    }

    //Called by the location checkboxes (_placesCheckBox, _cmapCheckBox
    //or _webCheckBox)
    void checkBox_itemStateChanged(ItemEvent event) {
    	checkBox_itemStateChanged_Interaction1(event);
        
    }


    /**
     * Listeners are notified only when legalCheck accepts the change; a rejected change is
     * reverted inside legalCheck.
     */
    void checkBox_itemStateChanged_Interaction1(java.awt.event.ItemEvent event) {
        // legalCheck makes certain that once the search is restricted,
        // one can not select either the 'MyCmaps' or 'Places' options
        if (legalCheck((event))) {
        	notifySearchChanged();
        }
    }

    /**
     * Rejects selecting the places or cmap checkbox while restrict mode is on and the folder list
     * already holds folders of that kind. It unchecks the box and returns false. That
     * setSelected(false) fires a deselect event back through SymItem; on re-entry the box is
     * unchecked, so the method returns true and listeners hear the reverted state. Only the box
     * that raised the event is rejected; otherwise it returns true.
     */
    boolean legalCheck(ItemEvent event) {
    	
    	Object source = event.getSource();
    	if((_placesCheckBox.isSelected())&&(!_placesRestriction) ) {
    		//User is always free to check the checkbox if there is no places restriction
    	}
    	else if((_placesCheckBox.isSelected())&&(_placesRestriction)&&
    			(restrictSearchButton.isSelected())) {
    		//we're in restrict mode and if user selects the checkbox we leave it unselected
    		//since the restriction table holds places folders
    		if (source == _placesCheckBox) {
    			_placesCheckBox.setSelected(false);
    			return false;
    		}
    	}
    	if((_cmapCheckBox.isSelected())&&(!_myCmapsRestriction) ) {
    		//User is always free to check the checkbox if there is no cmaps restriction
    	}
    	else if((_cmapCheckBox.isSelected())&&(_myCmapsRestriction)
    			&&(restrictSearchButton.isSelected())) {
    		//we're in restrict mode and if user selects the checkbox we leave it unselected
    		//since the restriction table holds local cmap folders
    		if (source == _cmapCheckBox) {
    			_cmapCheckBox.setSelected(false);
    			return false;
    		}
    	}
    	return true;

    }

    // These mousereleased methods are caught to allow the user to 
    // click on the icon instead of the check box itself.
    // Clicking on the icon checks the checkbox
    static class SymMouse extends MouseAdapter {
    	private final RestrictPanel panel;
    	SymMouse(RestrictPanel panel) {
    		this.panel = panel;
    	}
    	public void mouseReleased(MouseEvent event) {
    		Object object = event.getSource();
    		if (object == panel.placeIcon) {
    			panel.placeIcon_mouseReleased(event);
    		} else if (object == panel.myCmapIcon) {
    			panel.myCmapIcon_mouseReleased(event);
    		} else if (object == panel.webIcon) {
    			panel.webIcon_mouseReleased(event);
    		}
    	}
    }

    void placeIcon_mouseReleased(MouseEvent event) {
    	placeIcon_mouseReleased_Interaction1(event);
    }

    void placeIcon_mouseReleased_Interaction1(MouseEvent event) {
    	try {
    		// doClick behaves like a real click, firing the checkbox's item listener, so icon
    		// clicks also pass through legalCheck before listeners are notified.
    		_placesCheckBox.doClick();
        } catch (Exception e) {
     	}
    }

    void myCmapIcon_mouseReleased(MouseEvent event) {
        myCmapIcon_mouseReleased_Interaction1(event);
    }

    void myCmapIcon_mouseReleased_Interaction1(MouseEvent event) {
    	try {
    		System.out.println("Executed a simulated mouse click on cmapCheckBox");
    		_cmapCheckBox.doClick();
    	} catch (Exception e) {
    	}
    }

    void webIcon_mouseReleased(MouseEvent event) {
    	webIcon_mouseReleased_Interaction1(event);
    }
    void webIcon_mouseReleased_Interaction1(MouseEvent event) {
    	try {
    		_webCheckBox.doClick();
    	} catch (Exception e) {
    	}
    }
    
    //listeners for the buttons
    // The add and remove buttons launch a FolderThread to attend to the action.
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
          	Object object = event.getSource();
			if (object == addButton) {
		    	addButton_actionPerformed(event);	
            } else if (object == removeButton) {
		    	removeButton_actionPerformed(event);	
            } else if (object == changeButton) {
		    	changeButton_actionPerformed(event);	
            }
        }
    }
    
    // Adds locations on a separate thread
    void addButton_actionPerformed(ActionEvent event) {
        addButton_actionPerformed_Interaction1(event);
    }
    void addButton_actionPerformed_Interaction1(ActionEvent event) {
    	// FolderThread.run branches on the exact strings "add" and "rem", so the action names here
    	// must match those checks.
    	FolderThread ft = new FolderThread(RestrictPanel.this, "add");
    	ft.start();
	}
    
    // Removes the selected locations on a separate thread
    void removeButton_actionPerformed(ActionEvent event) {
        removeButton_actionPerformed_Interaction1(event);
    }
    void removeButton_actionPerformed_Interaction1(ActionEvent event) {
    	FolderThread ft = new FolderThread(RestrictPanel.this, "rem");
    	ft.start();
    }

    /**
     * Notifies listeners as soon as the frame handler returns; later changes made in the frame
     * arrive through itemChanged.
     */
    void changeButton_actionPerformed(java.awt.event.ActionEvent event) {
        changeButton_actionPerformed_Interaction1(event);
        notifySearchChanged();
    }


    void changeButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
        try {
			// The frame gets the current field and type vectors before it is shown.
			_sf.setBoxes(_fieldRestriction, _typeRestriction);
            _sf.setVisible(true);
        }
        catch (Exception e) {
        }
    }
    
    /**
     * Sorts one localized label into _typeRestriction or _fieldRestriction by comparing it with
     * the I18N strings; a label that matches no key is dropped. For example, the sConcept label
     * goes to _fieldRestriction and the sProp label goes to _typeRestriction.
     */
    public void specializeQuery(String selectionResult){
        
    	//first of all, if the webcheckbox has to be selected during a switch
		//action like "knowledgemodels", the user will have to repress this
		//checkbox to get the search
		_webCheckBox.setSelected(false);
		
        if (selectionResult.equals(_i18n.getString("sCMap"))) {
            _typeRestriction.add(selectionResult);
            return;            
        }
        else if (selectionResult.equals(_i18n.getString("sImage"))) {
        
            _typeRestriction.add(selectionResult);
            
            return;            
        }
        
        else if (selectionResult.equals(_i18n.getString("sSound"))) {
            _typeRestriction.add(selectionResult);
            return;            
        }
        
        else if (selectionResult.equals(_i18n.getString("sMovie")))  {
            _typeRestriction.add(selectionResult);
            return;            
        }
        
        else if (selectionResult.equals(_i18n.getString("sText")))  {
            _typeRestriction.add(selectionResult);
            return;            
        }
        
        else if (selectionResult.equals(_i18n.getString("sProject")))  {
            _typeRestriction.add(selectionResult);
            return;            
        }        
        else if (selectionResult.equals(_i18n.getString("sKnowledgeSoup")))  {
            _typeRestriction.add(selectionResult);
            return;            
        }        
        else if (selectionResult.equals(_i18n.getString("sDT")))  {
            _typeRestriction.add(selectionResult);
            return;            
        }        
        else if (selectionResult.equals(_i18n.getString("sProp")))  {
            _typeRestriction.add(selectionResult);
            return;            
        }        
        else if (selectionResult.equals(_i18n.getString("sMOM")))  {
            _typeRestriction.add(selectionResult);
            return;            
        }          
        else if (selectionResult.equals(_i18n.getString("sKnowledgeModel")))  {
            _typeRestriction.add(selectionResult);            
            return;            
        }    
        
        else if (selectionResult.equals(_i18n.getString("sConcept")))  {
            _fieldRestriction.add(selectionResult);                                    
            return;            
        }
        
        else if (selectionResult.equals(_i18n.getString("sLinkingPhrase")))  {
            _fieldRestriction.add(selectionResult);            
            return;            
        }
       
        else if (selectionResult.equals(_i18n.getString("sTitle")))  {
            _fieldRestriction.add(selectionResult);            
            return;            
        }
        
        else if (selectionResult.equals(_i18n.getString("sDescription")))  {
            _fieldRestriction.add(selectionResult);
            return;            
        }
        
        else if (selectionResult.equals(_i18n.getString("sKeyword")))  {
            _fieldRestriction.add(selectionResult);
            return;
        }
        
        else if (selectionResult.equals(_i18n.getString("sDisplayedComment")))  {
            _fieldRestriction.add(selectionResult); 
            return;
        }
        
        else if (selectionResult.equals(_i18n.getString("sHiddenComment"))) {
            _fieldRestriction.add(selectionResult);
            return;
        }
        
    }

    /**
     * Rebuilds both restriction vectors from the frame's whole current selection, so deselected
     * labels drop out, then notifies once. An empty selection leaves both empty, so the last
     * searchChanged argument becomes false.
     */
    public void itemChanged() {
    	_typeRestriction.removeAllElements();
        _fieldRestriction.removeAllElements();        
    	Vector sel = _sf.getSelected(); 
        
    	for (int i=0; i < sel.size(); i++) {
            specializeQuery((String) sel.get(i));   
        }
        notifySearchChanged();
    }
    void restrictSearchButton_itemStateChanged(ItemEvent event) {
    	restrictSearchButton_itemStateChanged_Interaction1(event);
    }



	/**
	 * Flips the current enabled states instead of reading the button state, so it relies on the
	 * table and buttons staying in step with the radio button. Each select or deselect event,
	 * including FolderThread's setSelected(false), toggles them once.
	 */
	void restrictSearchButton_itemStateChanged_Interaction1(ItemEvent event) {
        try { 


        	// This flips the location table and its buttons on or off
        	_locScroll.setEnabled(!_locationTable.isEnabled());
        	// _locScroll is set first, from the table state before enableTable flips it; the
        	// reverse order would give the scroll pane the opposite value.
        	enableTable(!_locationTable.isEnabled());
        	addButton.setEnabled(!addButton.isEnabled());
        	removeButton.setEnabled(!removeButton.isEnabled());
            
        	// When restricting to folders, unselect the checkboxes
        	// whose locations are already covered by the restriction
        	if (!(_folderRestriction.isEmpty()) && restrictSearchButton.isSelected()) {
        		if (_placesRestriction) {
        			_placesCheckBox.setSelected(!_placesRestriction);
        		}
        		if (_myCmapsRestriction) {
        			_cmapCheckBox.setSelected(!_myCmapsRestriction);
        		}
        	}
        	
            notifySearchChanged();            
        } catch (Exception e) {
        }
    }
    /**
     * The Metal text colors make the table and header look greyed out when disabled; setEnabled
     * alone does not change the text color.
     */
    public void enableTable(boolean enable) {

    	javax.swing.plaf.ColorUIResource cui;
    	if (enable) {
    		cui = MetalLookAndFeel.getControlTextColor();
    	} else {
    		cui = MetalLookAndFeel.getInactiveControlTextColor();
    	}
		_locationTable.setForeground(cui);
    	_locationTable.setSelectionForeground(cui);
        _locationTable.setEnabled(enable);
		_locationTable.getTableHeader().setForeground(cui);
		_locationTable.getTableHeader().setEnabled(enable);
	}
    
    /**
     * Listeners are kept in a Vector and called in order of registration; adding the same listener
     * twice makes it receive each notification twice.
     */
    public void addListener(RestrictPanelListener listener) {
    	_listeners.add(listener);
    }


    /**
     * Sends each listener five flags: cmaps (checkbox, or private-server folders while
     * restricting), places (checkbox, or other-server folders while restricting), web, folder
     * restriction active, and any type or field restriction. For example, with the cmap box clear,
     * one private-server folder listed and restrict on, the first and fourth flags are true.
     */
    public void notifySearchChanged() {
		System.out.println("Going to notify");
        Enumeration listenerEnum = _listeners.elements();
        while (listenerEnum.hasMoreElements()) {
		    System.out.println("Notify.....");
            ((RestrictPanelListener) listenerEnum.nextElement()).searchChanged(
                    _cmapCheckBox.isSelected() || (_myCmapsRestriction && restrictSearchButton.isSelected()),
                    _placesCheckBox.isSelected() || (_placesRestriction && restrictSearchButton.isSelected()),
                    _webCheckBox.isSelected(),
                    (_folderRestriction.size() > 0) && restrictSearchButton.isSelected(),
                    _fieldRestriction.size() > 0 || _typeRestriction.size() > 0);
        }

    }
    
    /**
     * Runs one add or remove of restricted folders off the event thread. The static lock is shared
     * by all instances, so two runs never interleave their edits of the restriction vectors and
     * table model.
     */
    public static class FolderThread extends Thread {
        String _action;
		private final RestrictPanel panel;
		private static final Object _folderLock = new Object();

        public FolderThread(RestrictPanel restrictPanel, String action) {
        	panel = restrictPanel;
            _action = "";
        	_action = action;
        }

	    /**
	     * Copies every row of the current model into a new one, edits only the copy, and installs
	     * it at the end. An add cancelled in the dialog therefore leaves the old model untouched.
	     */
	    public void run() {
	        synchronized (_folderLock) {
	        Cursor standardCursor=panel.getCursor();
	        LocationTableModel newTableModel = new LocationTableModel(panel._i18n);
	    	// This series of operations shifts everything over.
	    	// The other solution is to clone the entire table.
	    	LocationTableModel oldTableModel = (LocationTableModel)panel._locationTable.getModel();
	    	int NSelected = oldTableModel._searchLocations.size();
	    	for (int i=0;i<NSelected;i++) {
	    		newTableModel.addLocation((SearchLocation)oldTableModel._searchLocations.get(i));
	    	}
			if (_action.equals("add")) {
				System.out.println("Selecting a folder:");
				// The dialog lists folders through a FolderFetcher built from the panel's core and
				// module.
				OpenMultipleDialog choseFolder = new OpenMultipleDialog(
						new FolderFetcher(panel._core, panel._module),
						2,
						null, true);
				// This puts the chosefolder window up right in the center of the screen
		        Toolkit toolkit = Toolkit.getDefaultToolkit();
		        Dimension dim = toolkit.getScreenSize();
				choseFolder.setLocation(dim.width / 2 - 225, dim.height / 2 - 135);
				// Only a return of 1 applies the selection; any other value leaves the table,
				// vectors and cursor unchanged.
				if (choseFolder.showDlg() == 1) {
	                panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					Vector selected = choseFolder.getSelectedItems();
					System.out.println("Got results from Open..");
	                // A null selection is treated as an empty one, so the loop adds nothing but
	                // the model is still swapped in and listeners are notified.
	                if (selected != null) {
		                 System.out.println("There are "+selected.size()+" elements");
	                } else {System.out.println("Selected is null"); selected = new Vector();}
	
					for (Enumeration e=selected.elements();e.hasMoreElements();) {
						ViewEntry choice = (ViewEntry) e.nextElement();
						String resID = choice.getResourceInfo().getResourceId().toString();
						String srvID = choice.getResourceInfo().getCachedServerId().toString();
						String privSrv = PrivServer.getPrivServer().getServerId().toString();
						// indexOf finds only the first matching folder id. A folder is skipped
						// only when that first match has the same server id. Example: folder A on
						// server S1 at index 0; adding A from S2 appends a second entry.
						int serverRestrictionIndex = panel._folderRestriction.indexOf(resID);
						if ((serverRestrictionIndex < 0) || 
							((serverRestrictionIndex >=0) && 
							 (!panel._serverRestriction.get(serverRestrictionIndex).equals(srvID)))) {

							// The row, the folder id and the server id are appended together,
							// which keeps the table and both vectors index-aligned.
							newTableModel.addLocation(new SearchLocation(choice, panel._core, panel._module));
	
							panel._folderRestriction.add(resID);
							panel._serverRestriction.add(srvID);
							System.out.println(srvID + " == " + privSrv + " is " +
								srvID.equals(privSrv));
							// A private-server folder sets the cmaps flag and unchecks the cmap
							// box; any other server sets the places flag and unchecks the places
							// box. Each uncheck fires an item event that notifies listeners.
							if (srvID.equals(privSrv)) {
								panel._myCmapsRestriction = true;
								panel._cmapCheckBox.setSelected(false);
							} 
							else {
								panel._placesRestriction = true;
								panel._placesCheckBox.setSelected(false);
							}
						} else { System.out.println("Selection " + choice.getResourceInfo().getResourceId().toString() + " was already in the list");}	
					}

					// With default settings setModel rebuilds the table columns, so the widths set
					// in the constructor are lost and must be applied again.
					panel._locationTable.setModel(newTableModel);
			        javax.swing.table.TableColumn tableColumn = null;
			        tableColumn = panel._locationTable.getColumnModel().getColumn(0);
			        tableColumn.setMaxWidth(35);
			        tableColumn.setMinWidth(35);
			        tableColumn.setResizable(false);
			        tableColumn = panel._locationTable.getColumnModel().getColumn(1);
			        tableColumn.setPreferredWidth(80);
					// _ltm is updated so it keeps pointing at the model the table shows.
					panel._ltm = newTableModel;
					panel.notifySearchChanged();
	                panel.setCursor(standardCursor);

				}
			} else if (_action.equals("rem")) {

				// The selected rows are read when the thread runs, not when Remove was clicked.
				int[] selected = panel._locationTable.getSelectedRows();
				// Actually, since they are already sorted, the following is redundant
				Arrays.sort(selected);
				// Removing rows from highest to lowest keeps the indices of rows still to be
				// removed valid. For example, selected {1, 3} removes row 3 first, then row 1.
				int[] reversedSelected = new int[selected.length];
				int counter=0;
				for (int i=selected.length-1;i>=0;i--){
					reversedSelected[counter]=selected[i];
					counter++;
				}
				if (reversedSelected != null) {
	                panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	                System.out.println("\n\nThere are "+reversedSelected.length+
	                		" rows selected to remove. There are "+NSelected+" elements in the table.");
	                
	                for (int j=0;j<reversedSelected.length;j++) {
	                	System.out.println("Selected row "+j+":"+reversedSelected[j]);
	                }

	                for (int i=0;i<reversedSelected.length;i++) {
	                	System.out.println("Removing row "+i+":"+reversedSelected[i]);
	                	SearchLocation thisSL =newTableModel.remLocation(reversedSelected[i]);
		                // Tries the same index first, since the vectors line up with table rows,
		                // and checks that the folder id there matches; otherwise it falls back to
		                // the first entry with that id. A result below zero leaves the vectors
		                // unchanged.
		                int serverRestrictionIndex = (reversedSelected[i] < panel._folderRestriction.size() && panel._folderRestriction.get(reversedSelected[i]).equals(thisSL.getResourceId().toString())) ? reversedSelected[i] : panel._folderRestriction.indexOf(thisSL.getResourceId().toString());
		                if(serverRestrictionIndex>=0) {
		                	String tempStr = (String) panel._folderRestriction.remove(serverRestrictionIndex);
		                	String tmpStr1 = "No server Restriction";	
		                	// The server vector is checked for length separately before its entry
		                	// is removed.
		                	if (panel._serverRestriction.size()>serverRestrictionIndex) {
		                		tmpStr1  = (String) panel._serverRestriction.remove(serverRestrictionIndex);
		                	}
		                	System.out.println("Removed "+tempStr+" "+tmpStr1);
		                }
	                	
	                }
					// Recompute the restriction flags from the remaining servers
			    	String privSrv = PrivServer.getPrivServer().getServerId().toString();
					
					// Both flags are cleared and recomputed over all remaining servers, so they
					// stay true only while a folder of that kind is still listed.
					panel._myCmapsRestriction = false;
					panel._placesRestriction = false;
					
					for (Enumeration fr=panel._serverRestriction.elements();fr.hasMoreElements();) {
						String ser=(String) fr.nextElement();
						if (ser.equals(privSrv)) {
							System.out.println("Found a local cmap folder restriction");
							panel._myCmapsRestriction = true;
						} else {
							System.out.println("Found a server folder restriction");
							panel._placesRestriction = true;
						}
						
					}
					// With no folders left, deselecting the restrict button fires its item event,
					// and the toggle handler then disables the table and both buttons.
					if (panel._serverRestriction.size() == 0) {
						panel.restrictSearchButton.setSelected(false);
					}

					panel._locationTable.setModel(newTableModel);
			        javax.swing.table.TableColumn tableColumn = null;
			        tableColumn = panel._locationTable.getColumnModel().getColumn(0);
			        tableColumn.setMaxWidth(35);
			        tableColumn.setMinWidth(35);
			        tableColumn.setResizable(false);
			        tableColumn = panel._locationTable.getColumnModel().getColumn(1);
			        tableColumn.setPreferredWidth(80);

				}
				// Unlike add, the remove path always installs the new model and notifies
				// listeners.
				panel._ltm = newTableModel;
				panel.notifySearchChanged();
                panel.setCursor(standardCursor);

			}
	        }
	    }
		      
	}
    
}
