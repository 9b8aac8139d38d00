/*
 * A Swing panel that takes a query, turns it into local, server and web query strings, runs them
 * through a Search object and shows the hits, the stored queries and the worker status. Pressing
 * Enter or the Go button leads to startSearch. On the event dispatch thread it stores the query,
 * calls generateQuery once per search kind with the restrictions copied from the RestrictPanel,
 * starts the Search and binds its hits model to the result table. A Timer task polls the search
 * workers about once a second and refreshes the found/elapsed text until no worker is still
 * running. Double-clicking a result opens it on a background thread through request/reply events
 * posted with EventSynchronizer. The popup menu regroups the current rows by place or by duplicate
 * resource id in a tree. Past queries live in a static list shared by every instance and mirrored
 * in a queries.txt file.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.search.GenericSearchWorker;
import nlk.indexer.search.Search;
import nlk.resio.PrivServer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.util.IconMapper;

/**
 *
 * Title:        nlk::SearchPanelGUI
 * Description:  This is the main GUI for the Search UI, it consists of the
 * search panel and several support panels.
 *
 */
public class SearchPanelGUI extends JPanel implements RestrictPanelListener {
  /**
   * Query kinds passed to generateQuery; startSearch passes the literal values 0, 1 and 2 in this
   * same order, so the numbers must stay in step.
   */
  public static final int LOCAL = 0;
  public static final int SERVER = 1;
  public static final int WEB = 2;

  // Cached Class object for CellTextArea, looked up on first use
  static Class cellTextAreaClass;

  /**
   * Set by the first addNotify, so the size grows by the insets and menu bar height only once,
   * even if the panel is added to a hierarchy again.
   */
  boolean frameSizeAdjusted = false;
  ImageIcon _showIcon;
  ImageIcon _hideIcon;

  JPanel SearchLayoutPanel = new JPanel();
  JLabel whatLabel = new JLabel();
  JButton searchButton = new JButton();
  JLabel whereSearchingLabel = new JLabel();
  JProgressBar _progress = new JProgressBar();

  /**
   * Editable combo box listing the stored queries newest first, followed by a "----" separator and
   * the clear entry; its editor text field is m_textField.
   */
  JComboBox _queryField = new JComboBox();

  JScrollPane _jsp = new JScrollPane();
  JPanel _expPanel = new JPanel();

  JLabel openClosedIcon;
  JLabel refineSearchLabel = new JLabel();
  JButton closeButton = new JButton();

  /**
   * SearchPanelListener objects that are told about Show/Hide and Close clicks, in the order they
   * were added.
   */
  Vector _listeners = new Vector();
  private JTable workersTable;
  private CardPanel displayPane;
  private JMenuBar menuBar;
  private JPanel contentPane;
  public JTextField m_textField;

  /**
   * True while the restriction options are shown; openClosedIcon_mouseReleased flips it and passes
   * it to each listener's showClicked.
   */
  boolean _showStatus = false;
  /**
   * Set by setWsType, which makes it false only for the "Selection Search" type; startSearch also
   * reads it.
   */
  boolean _relatedQuery = false;

  Core _core;
  Module _module;
  I18N _i18n;

  /**
   * Message rows built in init: one row for a connection error, three for no results, one for an
   * empty query. Each row carries "0" as sid, pid and rid, which the sorting, duplicate and mouse
   * code take to mean a row with nothing to open.
   */
  public Vector _connectionErrorVector = null;
  public Vector _noResultsVector = null;
  public Vector _emptyQueryVector = null;

  // store the encoded form of the last selection query
  protected String _encodedCm;

  // store the root query for a web search
  public String _rootWebQuery = null;
  // store the root query string
  public String _query = null;
  public String _rootQuery = null;
  // Root query with restrictions on the query flds
  public String _rootRestrictQuery = null;

  int _numLocal = 0;
  int _numServer = 0;
  int _numWeb = 0;

  // The table to display the results in
  public JTable _hitsTable;
  public ResultTableModel _rtm;
  /**
   * generateQuery replaces these lists with the RestrictPanel's own lists, so after a search they
   * are the same objects as those of _rp. The folder and server lists are read by the same index,
   * so entry i of one belongs with entry i of the other.
   */
  public Vector _serverRestriction = null;
  public Vector _folderRestriction = null;
  public Vector _typeRestriction = null;
  public Vector _fieldRestriction = null;

  // translates the displayed names of the restrictions to those
  // needed by the servers (they are different)
  public Hashtable _fieldTransTable = null;

  // Remote server search support
  public ResultQueue serverResults = new ResultQueue();
  /**
   * Default search type; setWsType keeps _relatedQuery in step with it.
   */
  protected String _wsSearchType = "Selection Search";
  public boolean _localFinished = true;
  public boolean _serverFinished = true;
  public boolean _webFinished = true;
  RestrictPanel _rp; // Panel holding the search restrictions
  // Resource info filled in by getIcon()
  protected String _resName = "";
  protected String _resDesc = "";
  protected MIMEType _resMIMEType = null;

  // Folder / subDirectory id
  public String _searchFolderId = null;

  // Fonts used by the panel's components
  public Font BOLD = new Font("Tahoma", Font.BOLD, 11);
  public Font PLAIN = new Font("Tahoma", Font.PLAIN, 11);
  public Font PLAIN12 = new Font("Tahoma", Font.PLAIN, 12);

  JPopupMenu _jpum;

  private IdMapPanel _idmp = null;

  private boolean _updateRootWebQuery = false;
  /**
   * Static, so every panel shares one list of past queries, kept oldest first. readStoredQueries
   * empties and refills it, and writeStoredQueries saves it one line per query.
   */
  private static java.util.Vector _queryVec = new Vector();
  int _totalFound = 0;
  long _elapsedTime = 0;
  /**
   * One Timer for the whole life of the panel; each resumeUpdates schedules a fresh
   * DoRequestUpdates task on it.
   */
  private Timer heartbeatTimer = new Timer();
  /**
   * A cancelled TimerTask cannot be scheduled again (Timer.schedule throws IllegalStateException),
   * so resumeUpdates replaces this instance before each scheduling.
   */
  private TimerTask doRequestUpdates = new DoRequestUpdates(this);
  /**
   * Set inside startSearch's event-thread runnable and read by the timer task, the Stop and Close
   * buttons, the popup menu and sortByScore; null until the first search starts.
   */
  private Search currentSearch = null;
  public JLabel foundAndTime = null;

  private Cursor _oldCursor;

  /**
   * Reference to this panel, used by the timer task to restore the cursor.
   */
  private SearchPanelGUI _this;
  /**
   * Set once a key is typed in the query field. The Go button passes it to startSearch, so only a
   * typed query is added to the drop-down, and then clears it.
   */
  private boolean _typedQuery = false;

  /**
   * Creates the panel and loads the stored queries.
   */
  public SearchPanelGUI(Core core, Module module, RestrictPanel rp) {
    _core = core;
    _module = module;
    _rp = rp;
    _this = this;
    _i18n = ((SearchMod) SearchMod.getModule()).getI18N();
    // The I18N object has to be set before this call, because updateQueryField reads the label of
    // the clear entry from it while filling the combo box.
    readStoredQueries();
  }

  /**
   * Builds the layout on a GridBagLayout: the What label, query box and Go button on rows 0-1, the
   * searching-in label and progress bar on rows 2-3, the results area across rows 4-12, and the
   * Show/Hide, Stop and Close controls on row 13. It also wires the listeners, fills the
   * restriction label table and builds the message rows, which generateQuery and the Show toggle
   * rely on, so it has to run before them.
   */
  public void init() {
    this.setSize(478, 410);
    this.setLayout(new GridBagLayout());

    whatLabel.setText(_i18n.getString("What"));
    whatLabel.setFont(BOLD);
    add(whatLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 13, 13, 0), 0, 0));

    _queryField.setFont(PLAIN);
    _queryField.setEditable(true);
    // Get the text field
    m_textField = (JTextField)_queryField.getEditor().getEditorComponent();
    // Listen for key presses
    m_textField.addKeyListener(new SymKey(this));
    _queryField.addMouseListener(new QueryMouseListener(this));

    // Selecting the clear entry clears the stored queries
    _queryField.addItemListener(new ClearQuery());

    // Spans columns 0-1 and takes the spare width; the extra 4 pixels of internal padding make the
    // combo box taller.
    add(_queryField, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 13, 10, 5), 0, 4));

    searchButton.setText(_i18n.getString("Go"));
    searchButton.setFont(PLAIN);
    searchButton.setActionCommand("Search");
    searchButton.setMargin(new Insets(2, 12, 2, 12));

    add(searchButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 13), 0, 0));
    System.out.println("Insets for search button are " + searchButton.getMargin());

    whereSearchingLabel.setFont(PLAIN);
    whereSearchingLabel.setText(_i18n.getString("SearchingIn") + " " +
            _i18n.getString("MyCMaps") + ", " +
            _i18n.getString("Places") + ", " +
            _i18n.getString("and") + " " +
            _i18n.getString("theWeb"));

    add(whereSearchingLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 13, 0, 0), 0, 0));

    _progress.setString("");
    add(_progress, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 13, 10, 5), 0, 0));

    _expPanel.setLayout(new BorderLayout());
    _expPanel.setBorder(new LineBorder(new Color(170, 170, 170)));
    // Vertical weight 1.0 with BOTH fill, so the results area takes all extra height when the
    // panel grows.
    add(_expPanel, new GridBagConstraints(0, 4, 3, 9, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 13, 5, 13), 0, 0));

    //----- JTable ----------!!
    this.workersTable = new JTable();
    workersTable.addMouseListener(new MyMouseListener(this));

    // Holds two cards, "hitsTable" and "workersTable"; showHits and showWorkers switch between
    // them by name.
    displayPane = new CardPanel();

    _jsp.setOpaque(false);
    _jsp.getViewport().setBackground(Color.white);
    _jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    _expPanel.add(_jsp, BorderLayout.CENTER);

    _hitsTable = new ResultTable();
    _hitsTable.setShowGrid(false);
    _hitsTable.setFont(new Font("Tahoma", Font.PLAIN, 11));
    _hitsTable.addMouseListener(new MyMouseListener(this));
    // Rows are 80 pixels tall to fit the CellTextArea that each hit cell is drawn with.
    _hitsTable.setRowHeight(80);

    // Looks up the CellTextArea class on first use and caches it in the static field, so later
    // panels reuse it; a missing class surfaces as NoClassDefFoundError from classForName. The
    // renderer then serves every column whose class is CellTextArea.
    _hitsTable.setDefaultRenderer(cellTextAreaClass == null ?
            (cellTextAreaClass = classForName("nlk.indexer.CellTextArea")) :
            cellTextAreaClass,
            new CellAreaRenderer(this));

    // This model is not put on the table here. showHits later sets each Search's own hits model,
    // and sortByPlace, checkForDuplicates and the mouse listener reassign _rtm from the table's
    // current model.
    _rtm = new ResultTableModel(_i18n);
    _jsp.setColumnHeaderView(null);
    _jsp.setColumnHeader(null);
    _jsp.getViewport().setView(_hitsTable);
    _hitsTable.setBounds(0, 0, 449, 0);

    //----- End of table definitions ------------!!

    displayPane.add(_jsp, "hitsTable");
    // The workers table gets its own scroll pane; the hits table is shown through _jsp.
    displayPane.add(new JScrollPane(workersTable), "workersTable");
    _expPanel.add(displayPane, BorderLayout.CENTER);

    //----- lower border of results pane
    JLabel bottomOfWnd = new JLabel("  " + _i18n.getString("tableBorder"));
    bottomOfWnd.setFont(PLAIN);
    _expPanel.add(bottomOfWnd, BorderLayout.SOUTH);

    // The icons are loaded relative to this class. If the class cannot be loaded, only a message
    // is printed and the icons stay null.
    try {
      Class clas = Class.forName("nlk.indexer.SearchPanelGUI");
      _showIcon = new ImageIcon(clas.getResource("encodings/show_icon.gif"));
      _hideIcon = new ImageIcon(clas.getResource("encodings/hide_icon.gif"));
    } catch (ClassNotFoundException exc) {
      System.out.println("Couldn't find the searchpanel class");
    }

    // Starts with the show icon because _showStatus starts false.
    openClosedIcon = new JLabel(_showIcon);
    add(openClosedIcon, new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 13, 13, 0), 0, 5));
    openClosedIcon.setVisible(true);

    refineSearchLabel.setText(_i18n.getString("Show"));
    // Shares grid cell (0, 13) with the icon; the larger left inset of 35 puts the text to the
    // right of the icon.
    add(refineSearchLabel, new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 35, 13, 0), 0, 0));
    refineSearchLabel.setFont(PLAIN);

    closeButton.setText(_i18n.getString("Close"));
    closeButton.setFont(PLAIN);
    closeButton.setActionCommand("jbutton");

    // One preferred size shared by the Close and Stop buttons so they match.
    Dimension ds = new Dimension(69, 25);

    closeButton.setPreferredSize(ds);
    add(closeButton, new GridBagConstraints(2, 13, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 13, 13), 0, 0));

    // stopButton is declared further down with its own initializer; field initializers run before
    // the constructor body, so the button already exists here.
    stopButton.setText(_i18n.getString("Stop"));
    stopButton.setFont(PLAIN);
    stopButton.setActionCommand("Stop");

    stopButton.setPreferredSize(ds);
    add(stopButton, new GridBagConstraints(1, 13, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0));
    System.out.println("Insets for stop button are " + stopButton.getMargin());

    //----- assign listeners
    SymAction lSymAction = new SymAction();
    // One SymAction serves all three buttons and tells them apart by event source.
    searchButton.addActionListener(lSymAction);
    closeButton.addActionListener(lSymAction);
    stopButton.addActionListener(lSymAction);

    SymMouse aSymMouse = new SymMouse(this);
    openClosedIcon.addMouseListener(aSymMouse);

    // Empty lists, so the Show toggle can pass them to setBoxes before any search has copied in
    // the RestrictPanel's lists.
    _serverRestriction = new Vector();
    _folderRestriction = new Vector();
    _typeRestriction = new Vector();
    _fieldRestriction = new Vector();
    // Keys are the localized restriction labels; values are the index field names used in queries,
    // with the All label mapped to an empty name. generateQuery looks up each selected field or
    // type label here.
    _fieldTransTable = new Hashtable();
    _fieldTransTable.put(_i18n.getString("sAll"), "");
    _fieldTransTable.put(_i18n.getString("sCMap"), "cmap");
    _fieldTransTable.put(_i18n.getString("sImage"), "image");
    _fieldTransTable.put(_i18n.getString("sSound"), "audio");
    _fieldTransTable.put(_i18n.getString("sMovie"), "movie");
    _fieldTransTable.put(_i18n.getString("sText"), "text");
    _fieldTransTable.put(_i18n.getString("sMOM"), "mom");
    _fieldTransTable.put(_i18n.getString("sDT"), "discussionThread");
    _fieldTransTable.put(_i18n.getString("sProject"), "project");
    _fieldTransTable.put(_i18n.getString("sKnowledgeModel"), "knowledgeModel");
    _fieldTransTable.put(_i18n.getString("sKnowledgeSoup"), "soup");
    _fieldTransTable.put(_i18n.getString("sConcept"), "concepts");
    _fieldTransTable.put(_i18n.getString("sLinkingPhrase"), "links");
    _fieldTransTable.put(_i18n.getString("sTitle"), "title");
    _fieldTransTable.put(_i18n.getString("sDescription"), "desc");
    _fieldTransTable.put(_i18n.getString("sKeyword"), "keyword");
    _fieldTransTable.put(_i18n.getString("sDisplayedComment"), "dispComment");
    _fieldTransTable.put(_i18n.getString("sHiddenComment"), "hidComment");

    // MenuActionListener picks the action by the end of each item's text ("place", "score",
    // "duplicates", "Workers"), so renaming an item means changing its check as well. The same
    // popup is set on the hits table, the workers table and each id map tree.
    MenuActionListener mal = new MenuActionListener();
    _jpum = new JPopupMenu();
    JMenuItem jmi1 = new JMenuItem("Sort by place");
    jmi1.addActionListener(mal);
    _jpum.add(jmi1);
    JMenuItem jmi2 = new JMenuItem("Sort by score");
    jmi2.addActionListener(mal);
    _jpum.add(jmi2);
    JMenuItem jmi3 = new JMenuItem("Check for duplicates");
    jmi3.addActionListener(mal);
    _jpum.add(jmi3);
    JMenuItem jmi4 = new JMenuItem("Show Workers");
    jmi4.addActionListener(mal);
    _jpum.add(jmi4);
    _hitsTable.setComponentPopupMenu(_jpum);
    workersTable.setComponentPopupMenu(_jpum);

    // Saved so DoRequestUpdates can put it back when a search finishes.
    _oldCursor = getCursor();

    try {
      // Each message row gets sid, pid and rid "0", the unknown MIME type and score 0, which marks
      // it as a row with nothing to open.
      _connectionErrorVector = new Vector();
      _connectionErrorVector.add(
              new ResourceSearchResult(_i18n.getString("conerror"),
              _i18n.getString("conerror2"),
              new MIMEType("x-unknown/x-unknown"),
              "0", "0", "0", new Float(0.0F),
              IconMapper.getAssociatedIcon("x-unknown/x-unknown"),
              "nodata"));
      _noResultsVector = new Vector();
      _noResultsVector.add(
              new ResourceSearchResult(_i18n.getString("noLocalResults"),
              "",
              new MIMEType("x-unknown/x-unknown"),
              "0", "0", "0", new Float(0.0F),
              IconMapper.getAssociatedIcon("x-unknown/x-unknown"),
              "nodata"));
      _noResultsVector.add(
              new ResourceSearchResult(_i18n.getString("noPlacesResults"),
              "",
              new MIMEType("x-unknown/x-unknown"),
              "0", "0", "0", new Float(0.0F),
              IconMapper.getAssociatedIcon("x-unknown/x-unknown"),
              "nodata"));
      _noResultsVector.add(
              new ResourceSearchResult(_i18n.getString("noWebResults"),
              "",
              new MIMEType("x-unknown/x-unknown"),
              "0", "0", "0", new Float(0.0F),
              IconMapper.getAssociatedIcon("x-unknown/x-unknown"),
              "nodata"));
      _emptyQueryVector = new Vector();
      _emptyQueryVector.add(
              new ResourceSearchResult(_i18n.getString("empQuery"),
              _i18n.getString("empQuery2"),
              new MIMEType("x-unknown/x-unknown"),
              "0", "0", "0", new Float(0.0F),
              IconMapper.getAssociatedIcon("x-unknown/x-unknown"),
              "nodata"));
    } catch (RuntimeException ipx) {
      // A runtime failure while building the message rows only prints this message; any list not
      // yet created stays null.
      System.out.println("Invalid parameter setting up connection error " +
              "and no results vectors");
    }
  } //init

  /**
   * Rebuilds the combo box from _queryVec. Example: with stored queries [a, b, c] the items become
   * c, b, a, "----" and the clear entry, and c is selected when newQ is null or empty. With no
   * stored queries a single empty item comes first and is selected.
   */
  public void updateQueryField(String newQ) {
    _queryField.removeAllItems();
    int s = _queryVec.size();
    if (s < 0)s = 0;
    for (int i = s; i > 0; i--) {
      String q = (String)_queryVec.elementAt(i - 1);
      _queryField.addItem(q);
    }
    if (s == 0)
      _queryField.addItem("");
    // The separator and clear entry always end the list; choosing the clear entry fires
    // ClearQuery, which calls clearQueries.
    _queryField.addItem("----");
    _queryField.addItem(_i18n.getString("clearQueries"));
    if (newQ != null && !newQ.equals(""))
      _queryField.setSelectedItem(newQ);
    else {
      if (s == 0)
        _queryField.setSelectedItem("");
      else
        _queryField.setSelectedItem((String)_queryVec.elementAt(_queryVec.size() - 1));
    }
  }

  /**
   * Empties the shared list, overwrites queries.txt with an empty file and leaves the combo box
   * with only the empty item, the separator and the clear entry.
   */
  public void clearQueries() {
    System.out.println("Clearing stored queries");
    _queryVec.removeAllElements();
    writeStoredQueries();
    updateQueryField(null);
  }

  public String getOrigQuery(String wrQ) {
    String prefix = _i18n.getString("wrPrefix");
    String suffix = _i18n.getString("wrSuffix");
    if (wrQ.startsWith(prefix) && wrQ.indexOf(suffix, prefix.length()) >= 0) {
      // Returns the text between the prefix and the first occurrence of the suffix. A query
      // without the prefix, or without a suffix after it, is returned as it is.
      return wrQ.substring(prefix.length(), wrQ.indexOf(suffix, prefix.length()));
    }
    return wrQ;
  }

  /**
   * Ignores blank queries and the clear entry's own label. A new query is appended as the newest
   * and saved; one already stored is only reselected, so its place in the list stays the same.
   */
  public void addToStoredQueries(String q) {
    if (q.trim().equals("") || q.trim().equals(_i18n.getString("clearQueries")))
      return;
    // See if query is already there
    if (!_queryVec.contains(q)) {
      // Trims the oldest entries down to 15 before appending, so the list holds at most 16
      // afterwards. Example: with 16 stored, a new query first removes the oldest (15 left) and is
      // then added (16).
      while (_queryVec.size() > 15) {
        _queryVec.removeElementAt(0);
      }
      _queryVec.add(q);
      // Now add it to our combobox
      updateQueryField(q);
      writeStoredQueries();
    } else {
      updateQueryField(q);
    }
  }

  /**
   * Reads queries.txt from CMIndex._timeDir, one query per line, oldest first. Any exception, such
   * as a missing file, is printed, and whatever lines were read before it are kept.
   */
  public void readStoredQueries() {
    String fName = CMIndex._timeDir + File.separator +"queries.txt";
    BufferedReader r = null;
    String s = "";
    if(_queryVec != null) {
      _queryVec.removeAllElements();
    }
    try {
      r = new BufferedReader(new FileReader(fName));
      String line = r.readLine();
      while(line != null){
        _queryVec.add(line);
        line = r.readLine();
      }
    } catch (Exception e) {
      System.out.println("Exception reading in stored queries file " + e);
    } finally {
      // The combo box is refilled only when the file was opened. Otherwise it keeps no items, a
      // case getQueryField handles by falling back to the editor text.
      if(r != null) {
        try {
          r.close();
        } catch (Exception e) {}
        if(_queryVec.size() > 0) {
          updateQueryField( (String) _queryVec.elementAt(_queryVec.size() -1));
        } else {
          updateQueryField(null);
        }
      }
    }
  }

  /**
   * Overwrites queries.txt with every stored query followed by a newline; a failure is only
   * printed.
   */
  public void writeStoredQueries() {
    String fName = CMIndex._timeDir + File.separator + "queries.txt";
    BufferedWriter w = null;
    try {
      w = new BufferedWriter(new FileWriter(fName));

      Enumeration e = _queryVec.elements();
      while(e.hasMoreElements()) {
        String s = (String) e.nextElement();
        w.write(s + "\n");
      }
    } catch (Exception e) {
      System.out.println("Exception writing out stored queries file");
    } finally {
      if(w != null) {
        try {
          w.close();
        } catch (Exception e) {}
      }
    }
  }

  /**
   * The panel is its own content; there is no splash pane and the title is fixed.
   */
  public JComponent getContentPane() {
    return this;
  }

  public JComponent getSplashPane() {
    return null;
  }

  public String getTitle() {
    return "Search";
  }

  /**
   * Groups the current rows by getServer into a Hashtable of Vectors and shows them as a tree in
   * place of the table. Message rows (all ids "0") and results that are neither resource nor web
   * results are left out.
   */
  public void sortByPlace() {
    System.out.println("Sorting by place");

    // Rereads the model from the table, since showHits may have set a search's own model there.
    _rtm = (ResultTableModel)_hitsTable.getModel();
    Hashtable serverHash = new Hashtable();
    Vector resnameVec;

    for (int i = 0; i < _rtm.getRowCount(); i++) {
      SearchResult sr = _rtm.getResult(i);
      if (sr instanceof ResourceSearchResult) {
        ResourceSearchResult rsr = (ResourceSearchResult)sr;
        if (rsr.getSid().equals("0") && rsr.getPid().equals("0") &&
            rsr.getRid().equals("0")) {
          System.out.println("Resource ID is 0 for row " + i);
        }
        else {
          resnameVec = (Vector)serverHash.get(rsr.getServer());
          if (resnameVec != null) {
            resnameVec.add(rsr);
          }
          else {
            resnameVec = new Vector();
            resnameVec.add(rsr);
          }
          // For a server already present this stores the same Vector again; only a new server key
          // needs the put.
          serverHash.put(rsr.getServer(), resnameVec);
        }
      }
      else if (sr instanceof WebSearchResult) {
        WebSearchResult rsr = (WebSearchResult)sr;
        resnameVec = (Vector)serverHash.get(rsr.getServer());
        if (resnameVec != null) {
          resnameVec.add(rsr);
        }
        else {
          resnameVec = new Vector();
          resnameVec.add(rsr);
        }
        serverHash.put(rsr.getServer(), resnameVec);
      }
      else {
        System.out.println("Not checking duplicates on non-resource results");
      }
    }

    // showIdMap takes the hits table out and shows the grouped results as a tree.
    showIdMap(serverHash, "Sorting results by Server");

    IdMap idm = new IdMap(serverHash, "Sorting results by Server");
    _idmp = new IdMapPanel(idm);
    _idmp.getTree().addMouseListener(new MyMouseListener(this));
    _idmp.getTree().setComponentPopupMenu(_jpum);
    _idmp.addMouseListener(new MyMouseListener(this));
    _jsp.getViewport().add(_idmp);
    _idmp.setBounds(0, 0, 449, 0);
    _idmp.setVisible(true);
    _idmp.invalidate();
    _jsp.getViewport().setViewPosition(new Point(0, 0));
    return;
  }

  /**
   * Builds an IdMapPanel from the grouped results and gives its tree the same double-click
   * handling and popup menu as the table. It then puts the panel in the scroll pane's viewport in
   * place of the hits table, scrolled to the top. _idmp keeps the panel so that sortByScore can
   * remove it and the mouse listener can recognise it.
   */
  public void showIdMap(Hashtable serverHash, String title) {

    IdMap idm = new IdMap(serverHash, title);
    _idmp = new IdMapPanel(idm);
    _idmp.getTree().addMouseListener(new MyMouseListener(this));
    _idmp.getTree().setComponentPopupMenu(_jpum);
    _idmp.addMouseListener(new MyMouseListener(this));
    _jsp.remove(_hitsTable);
    _jsp.getViewport().add(_idmp);
    _idmp.setBounds(0, 0, 449, 0);
    _idmp.setVisible(true);
    _idmp.invalidate();
    _jsp.getViewport().setViewPosition(new Point(0, 0));
  }

  /**
   * Brings back the current search's hits table in place of any id map tree, scrolled to the top.
   */
  public void sortByScore() {
    System.out.println("Sorting by score");
    // Show the hits table of the current search again
    showHits(currentSearch);
    // An id map is swapped out for the table only if one has been shown.
    if (_idmp != null) {
      _jsp.remove(_idmp);
      _jsp.getViewport().add(_hitsTable);
    }
    _hitsTable.setBounds(0, 0, 449, 0);
    _hitsTable.invalidate();
    _jsp.getViewport().setViewPosition(new Point(0, 0));
    return;
  }

  /**
   * This does a test for duplicates on both servers and local machines.
   * For two resources to be the same they must have the same resource id.
   */
  public void checkForDuplicates() {
    System.out.println("Checking for duplicates in result set");

    _rtm = (ResultTableModel)_hitsTable.getModel();
    Hashtable duplicateHash = new Hashtable();
    Vector resnameVec;
    int duplicateCount = 0;

    // Groups row indexes, as strings, by resource id; message rows and non-resource results are
    // left out.
    for (int i = 0; i < _rtm.getRowCount(); i++) {
      SearchResult sr = _rtm.getResult(i);
      if (sr instanceof ResourceSearchResult) {
        ResourceSearchResult rsr = (ResourceSearchResult)sr;
        if (rsr.getSid().equals("0") && rsr.getPid().equals("0") &&
            rsr.getRid().equals("0")) {
          System.out.println("Resource ID is 0 for row " + i);
        }
        else {
          resnameVec = (Vector)duplicateHash.get(rsr.getRid());
          if (resnameVec != null) {
            System.out.println("Found a duplicate");
            // Counts each row beyond the first that has the same rid. Example: a rid found in rows
            // 2, 5 and 9 adds 2 to duplicateCount and keeps the Vector ["2", "5", "9"].
            duplicateCount++;
            resnameVec.add(Integer.toString(i));
          }
          else {
            resnameVec = new Vector();
            resnameVec.add(Integer.toString(i));
          }
          duplicateHash.put(rsr.getRid(), resnameVec);
        }
      }
      else {
        System.out.println("Not checking duplicates on non-resource results");
      }
    }
    // eliminate non - duplicates
    Enumeration e = duplicateHash.keys();
    // Keys with a single row are removed, so only resource ids seen more than once reach the tree.
    // A Hashtable key enumeration does not throw ConcurrentModificationException when entries are
    // removed during the loop.
    while (e.hasMoreElements()) {
      String thisKey = (String)e.nextElement();
      Vector thisVec = (Vector)duplicateHash.get(thisKey);
      System.out.println("Size of vec is " + thisVec.size());
      if (thisVec.size() > 1) {
        // leave it in
      }
      else {
        duplicateHash.remove(thisKey);
      }

    }
    showIdMap(duplicateHash, "Duplicate Resoruces");
    System.out.println("There were " + duplicateCount + " duplicate records.");
    return;
  }

  /**
   * On the first call grows the size by the insets and the menu bar height.
   */
  public void addNotify() {
    // The size is read before super.addNotify, so the adjustment starts from the size set in init.
    // Example: 478 x 410 with insets of 2 on every side and a 20-pixel menu bar becomes 482 x 434.
    Dimension d = getSize();
    super.addNotify();
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    Insets insets = getInsets();
    JMenuBar mb = this.getRootPane().getJMenuBar();
    int mbHeight = 0;
    if (mb != null) {
      mbHeight = mb.getPreferredSize().height;
    }
    setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height + mbHeight);
  }

  /**
   * Listeners are kept in _listeners and called in this order by notifyShowClicked and
   * notifyCloseClicked.
   */
  public void addListener(SearchPanelListener spl) {
    _listeners.add(spl);
  }

  public void notifyShowClicked() {
    Enumeration e = _listeners.elements();
    while (e.hasMoreElements()) {
      SearchPanelListener spl = (SearchPanelListener)e.nextElement();
      spl.showClicked(_showStatus);
    }
  }

  public void notifyCloseClicked() {
    Enumeration e = _listeners.elements();
    while (e.hasMoreElements()) {
      SearchPanelListener spl = (SearchPanelListener)e.nextElement();
      spl.closeClicked();
    }
  }

  /**
   * setWsType also sets this flag; startSearch reads it together with _typedQuery.
   */
  public void setRelatedQuery(boolean rq) {
    _relatedQuery = rq;
  }

  public boolean getRelatedQuery() {
    return _relatedQuery;
  }

  //----- Event handlers ----------------!!

  /**
   * Starts the search.
   * @param event
   */
  void searchButton_actionPerformed(ActionEvent event) {
    // Passes _typedQuery, so a query typed since the last search goes into the drop-down while one
    // picked from the list does not; the flag is then reset.
    startSearch(_typedQuery);
    _typedQuery = false;
  } //searchButton_actionPerformed

  /**
   * Stops the search, hides the panel and notifies the listeners.
   * @param event
   */
  void closeButton_actionPerformed(ActionEvent event) {
    // Stopping first ends the timer updates of the running search. An exception from any step
    // silently ends the handler and skips the steps after it.
    try {
      stopSearch(currentSearch);
      setVisible(false);
      notifyCloseClicked();
    } catch (Exception e) {}
  } //closeButton_actionPerformed

  /**
   * stops the search that is currently running
   * @param event
   */
  JButton stopButton = new JButton();
  void stopButton_actionPerformed(ActionEvent event) {
    try {
      // Stopping cancels the update task, which would otherwise have ended the progress animation,
      // so it is ended here instead.
      stopSearch(currentSearch);
      _progress.setIndeterminate(false);
    } catch (Exception e) {}
  } //stopButton_actionPerformed

  /**
   * Toggles Show/Hide options.
   * Switches the icon and label between Show and Hide and notifies the
   * listeners. When showing, the restriction boxes are updated first.
   * @param event
   */
  void openClosedIcon_mouseReleased(MouseEvent event) {

    if (_showStatus) {
      _showStatus = false;
      openClosedIcon.setIcon(_showIcon);
      refineSearchLabel.setText(_i18n.getString("Show"));
      notifyShowClicked();
    }
    else {
      _showStatus = true;
      openClosedIcon.setIcon(_hideIcon);
      // Before the options are shown, the restriction boxes are set from this panel's field and
      // type lists, which hold the RestrictPanel's lists once a search has run.
      _rp._sf.setBoxes(_fieldRestriction,_typeRestriction);
      refineSearchLabel.setText(_i18n.getString("Hide"));
      notifyShowClicked();
    }
  }//openClosedIcon_mouseReleased

  /**
   * Writes the search fields text in a sensible final format.
   * @param localSearch
   * @param serverSearch
   * @param webSearch
   * @param corporateSearch
   * @param restrictions
   */
  public void searchChanged(boolean localSearch, boolean serverSearch,
                            boolean webSearch, boolean corporateSearch,
                            boolean restrictions) {

    // Builds the label text from the three source flags. tally is one less than the number of
    // sources chosen, so with one source or none the SearchingIn2 lead-in is used instead.
    // Example: all three sources give tally 2 and "MyCMaps, Places, and theWeb"; Places and Web
    // give tally 1 and "Places, and theWeb".
    StringBuffer searchingStr = new StringBuffer(_i18n.getString("SearchingIn") + " ");
    boolean firstField = false;
    int tally = -1;
    int nextOne = 0;
    boolean isRestricted = false;

    if (localSearch)
      ++tally;
    if (serverSearch)
      ++tally;
    if (webSearch)
      ++tally;

    if (tally <= 0)
      searchingStr = new StringBuffer(_i18n.getString("SearchingIn2") + " ");
    // With a single source, tally is moved to -1 so it never equals nextOne and no "and" is
    // written. Example: with only Places chosen, tally 0 would otherwise match nextOne 0 and write
    // "and Places".
    if (tally == 0)
      tally = -1;
    if (restrictions)
      isRestricted = true;

    if (localSearch) {
      firstField = true;
      nextOne++;
      // When the RestrictPanel marks the maps as restricted, "some " is written before the label.
      if (_rp._myCmapsRestriction)
        searchingStr.append("some ");
      searchingStr.append(_i18n.getString("MyCMaps"));
    }
    if (serverSearch) {
      if (firstField) {
        searchingStr.append(", ");
        firstField = false;
      }
      if (tally == nextOne) {
        searchingStr.append(_i18n.getString("and") + " ");
        if (_rp._placesRestriction)
          searchingStr.append("in ");
      }
      if (_rp._placesRestriction)
        searchingStr.append("some ");
      searchingStr.append(_i18n.getString("Places"));
      ++nextOne;
      firstField = true;
    }
    if (webSearch) {
      if (firstField) {
        searchingStr.append(", ");
        firstField = false;
      }
      if ((tally == nextOne))
        searchingStr.append(_i18n.getString("and") + " ");
      searchingStr.append(_i18n.getString("theWeb"));
      firstField = false;
    }
    if (isRestricted) {
      searchingStr.append(" " + _i18n.getString("withRestrictions"));
    }
    whereSearchingLabel.setText(searchingStr.toString());
  }//searchChanged

  /**
   * Puts a backslash before each '+' or '-' unless it is the first character or follows a space.
   * So a sign inside a word is escaped while one that starts a term stays as written. Example:
   * "a-b -c" becomes "a\-b -c".
   */
  public String escapeSpecialCharacters(String q) {
    StringBuffer sb = new StringBuffer();
    char specialChars[] = {
      '+', '-'};

    for (int i = 0; i < q.length(); i++) {
      // Insert \ in front of a special character not preceded by a space
      for (int y = 0; y < specialChars.length; y++) {
        if (q.charAt(i) == specialChars[y]) {
          if (i > 0) {
            if (q.charAt(i - 1) != ' ') {
              sb.append("\\");
            }
          }
        }
      }
      sb.append(q.charAt(i));
    }
    return sb.toString();
  }

  /**
   * Returns only the trimmed query; generateQuery calls this one, while the AND insertion is in
   * addExplicitAnd2.
   */
  public String addExplicitAnd(String ex) {
    return ex.trim();
  }

  /**
   * Returns the query with an explicit AND between each of the terms.
   * Quoted phrases are kept as they are and existing AND / OR operators
   * are put in uppercase.
   * @param ex
   * @return
   */
  public String addExplicitAnd2(String ex) {
    String nq = "";
    String tok;
    String query = ex;
    String returnedNextToken = null;

    query = query.trim();

    // Spaces and quotes come back as tokens, so runs of spaces and quoted phrases can be seen.
    // Example: `cat  or dog "a b"` becomes `cat OR dog AND "a b"`: the extra space before or is
    // dropped, or is put in uppercase, and an AND goes between dog and the phrase.
    StringTokenizer st = new StringTokenizer(query, " \"", true);

    // Loops while the tokenizer has tokens left or a token read ahead while skipping spaces is
    // still waiting in returnedNextToken.
    while (st.hasMoreTokens() ||
           ( !st.hasMoreTokens() && (returnedNextToken != null))) {
      if (returnedNextToken == null) {
        tok = st.nextToken();
      }
      else {
        tok = returnedNextToken;
        returnedNextToken = null;
      }

      if (tok.equals("\"")) {
        nq = nq + tok;
        // Copies tokens up to and including the closing quote; an unmatched quote makes nextToken
        // throw NoSuchElementException.
        do {
          tok = st.nextToken();
          nq = nq + tok;
        } while (!tok.equals("\""));
      }
      else if (tok.equals(" ")) {
        // Eliminate extra spaces
        returnedNextToken = st.nextToken();
        // Reads ahead past the run of spaces; the first other token is kept in returnedNextToken
        // for the next pass unless it is AND or OR.
        while (returnedNextToken.equals(" ")) {
          returnedNextToken = st.nextToken();
        }
        // now determine whether next token is AND or OR
        if (returnedNextToken.equalsIgnoreCase("AND") ||
            (returnedNextToken.equalsIgnoreCase("OR"))) {
          // if it is AND or OR surround it with spaces force to uppercase
          // and put it in
          nq = nq + " " + returnedNextToken.toUpperCase() + " ";
          // now read the next token and eliminate extra spaces again
          returnedNextToken = st.nextToken();
          // The token after the operator becomes the read-ahead token.
          while (returnedNextToken != null && returnedNextToken.equals(" ")) {
            returnedNextToken = st.nextToken();
          }
        }
        else {
          // if it is not or or and then insert and and return the next token
          nq = nq + " AND ";
        }
      }
      else {
        nq = nq + tok;
      }
    }
    System.out.println("Explict ANDED querystring is " + nq);
    return nq;
  }

  /**
   * Builds the query string for one search kind. WEB gets the trimmed text as typed, and an empty
   * query gives an empty string. LOCAL and SERVER get the text wrapped as +(...) with the field,
   * type and folder restrictions of the RestrictPanel added. Example: "cat dog" with no
   * restrictions gives "+((cat dog))"; adding an image type restriction gives "+((cat dog)) AND
   * +(image:x)".
   */
  public String generateQuery(String query, int queryType) {

    int allFlag = 0;
    if (query.equals(""))
      return "";
    // A lone "*" sets allFlag: the query text itself is left out and only the type and folder
    // parts are written. So "*" alone gives an empty string, and "*" with a field restriction
    // returns an empty string at once.
    if (query.equals("*"))
      allFlag = 1;
    if (queryType == WEB) { // The web query is passed on as typed
      System.out.println("Generated Query for Web is " + query.trim());
      return query.trim();
    }
    query = addExplicitAnd(query.trim());
    // A query that starts and ends with a quote is left unwrapped; anything else is put in
    // parentheses. Example: "a b" becomes "(a b)".
    if (allFlag == 0 && !(query.charAt(0) == '\"' &&
                          query.charAt(query.length() - 1) == '\"')) {
      query = "(" + query + ")";
    }

    // Need to escape fuzzy search symbols
    query = escapeSpecialCharacters(query);

    // Copy the current restrictions from the restrict panel
    _typeRestriction = _rp._typeRestriction;
    // The panel's restriction fields now refer to the RestrictPanel's lists, so later changes made
    // there are seen here too.
    _fieldRestriction = _rp._fieldRestriction;
    _folderRestriction = _rp._folderRestriction;
    _serverRestriction = _rp._serverRestriction;

    StringBuffer sb = new StringBuffer();
    // Wrap the whole query in Parentheses
    if (allFlag == 0) {
      sb.append("+(");
    }

    // Each field restriction adds field:query, joined by OR, inside the +(...) group. Example:
    // Title and Keyword with "(cat)" give "+(title:(cat) OR keyword:(cat))".
    if (_fieldRestriction.size() > 0) {
      if (allFlag != 0) {
        return "";
      }
      // Create a query based on the field restrictions
      String fr;
      String translated;

      System.out.println("There are " + _fieldRestriction.size() +
                         " field restrictions.");
      for (int i = 0; i < _fieldRestriction.size(); i++) {
        fr = (String)_fieldRestriction.get(i);
        translated = (String)_fieldTransTable.get(fr);
        if (i == 0) {
          sb.append(translated + ":" + query);
        }
        else {
          sb.append(" OR " + translated + ":" + query);
        }
      }

    }
    else {
      System.out.println("There are no field restrictions.");
      if (allFlag == 0) {
        sb.append(query);
      }
    }

    if (allFlag == 0)
      sb.append(")");
    if (_typeRestriction.size() > 0) {
      // Any type restriction unticks the Web box. startSearch reads that box after generateQuery
      // has run, so the web search is then skipped.
      _rp._webCheckBox.setSelected(false);
      // restrict the documents to only be of the types selected
      if (allFlag == 0)
        sb.append(" AND ");
      sb.append("+(");
      String tr;
      String translated;

      System.out.println("There are " + _typeRestriction.size() +
                         " type restrictions.");
      for (int i = 0; i < _typeRestriction.size(); i++) {
        tr = (String)_typeRestriction.get(i);
        translated = (String)_fieldTransTable.get(tr);
        if (i == 0) {
          // Each type becomes name:x, joined by OR inside a +(...) group. Example: Image and Movie
          // give "+(image:x OR movie:x)".
          sb.append(translated + ":x");
        }
        else {
          sb.append(" OR " + translated + ":x");
        }
      }
      sb.append(")");
    }
    else {
      System.out.println("There are no type restrictions.");
    }

    // Folder restrictions count only while the RestrictPanel's restrict button is selected.
    if (_folderRestriction.size() > 0 && _rp.restrictSearchButton.isSelected()) {

      // The folder restriction is only applied to the kind of search
      // (local or server) that has a restriction set.
      if (!_rp._placesRestriction && queryType == SERVER) {
        System.out.println("Server query is " + sb.toString());
        return sb.toString();
      }
      else if (!_rp._myCmapsRestriction && queryType == LOCAL) {
        System.out.println("Server query is " + sb.toString());
        return sb.toString();
      }
      // Each folder id is paired with the server id at the same index in _serverRestriction.
      sb.append(" AND +(");
      String s;
      String sid;
      System.out.println("There are " + _folderRestriction.size() +
                         " folder restrictions.");
      for (int i = 0; i < _folderRestriction.size(); i++) {
        // Folder ids will be the key; the ':' inside an id is escaped for the query parser
        s = ((String)_folderRestriction.get(i)).replaceAll(":", "\\\\:");
        // Each ':' in the server id becomes 'a', and getIcon turns 'a' back into ':'. Example:
        // folder "F:1" on server "S:2" gives "(parents:F\:1 AND sid:Sa2 )".
        sid = ( (String)_serverRestriction.get(i)).replace(':', 'a');
        if (i == 0) {
          sb.append("(parents:" + s +
                    " AND sid:" + sid + " )");
        }
        else {
          sb.append(" OR (parents:" + s +
                    " AND sid:" + sid + " )");
        }
      }
      sb.append(")");
    }
    else {
      System.out.println("There are no folder restrictions.");
    }

    return sb.toString();
  }

  /**
   * Starts the search when the ENTER key is typed in the query field.
   * @param event
   */
  void queryField_keyTyped(KeyEvent event) {

    // Enter starts the search at once and adds the query to the drop-down.
    if (event.getKeyChar() == '\n') {
      checkQueryAndStart();
    }
    // Any typed key, Enter included, sets the flag that the Go button and the related-query check
    // in startSearch read.
    _typedQuery = true;
  }

  /**
   * Resets the root web query and the per-kind counters, then starts a search that adds the query
   * to the drop-down.
   */
  private void checkQueryAndStart() {
    _rootWebQuery = null;
    _numLocal = 0;
    _numServer = 0;
    _numWeb = 0;
    if (_relatedQuery) {
      String query = getQueryField();
      int len = query.length();
      int prefix = _i18n.getString("wrPrefix").length();
      int suffix = _i18n.getString("wrSuffix").length();
      if (query.startsWith(_i18n.getString("wrPrefix")) && query.endsWith(_i18n.getString("wrSuffix"))) {
        query = query.substring(prefix, query.length() - suffix);
      }
    }
    startSearch(true);
  }

  /**
   * Runs on a new thread, not the caller's, and shows a progress dialog until the chosen open
   * method returns. The open method is chosen by the result's class.
   */
  protected void openResult(SearchResult sr) {
    new Thread() {
        public void run() {
          //------- show progrss dialog ---------
          CoreProgressDialog dial = new CoreProgressDialog("Opening Result",
                  "Opening " + sr.getName() + " ...",
                  "", 1, false,
                  0,0, "Cancel", true);
          dial.showDialog (1, true);

          if(sr instanceof ResourceSearchResult) {
            openRResult((ResourceSearchResult)sr,dial);
          } else if (sr instanceof WebSearchResult) {
            openWResult((WebSearchResult)sr,dial);
          } else if (sr instanceof CBRSearchResult) {
            openCResult((CBRSearchResult)sr,dial);
          }

          dial.dispose();
        }
      }.start();
  }

  protected void openRResult(ResourceSearchResult rsr, CoreProgressDialog dial) {
    openCMap(rsr.getSid(),rsr.getPid(),rsr.getRid(),dial);
  }

  /**
   * Shows the hit's URL in an ExternalViewer with fixed web-page resource info; a malformed URL or
   * a viewer exception is only printed.
   */
  protected void openWResult(WebSearchResult wsr, CoreProgressDialog dial) {
    ExternalViewer ev = new ExternalViewer(_core);
    try {
      ev.getWindowWithDisplayedResource(new URL(wsr.getUrl()),
                                        new ResourceInfo("web page",
                                                         "web page",
                                                         "you",
                                                         "web search",
                                                         new MIMEType("text", "html")),
                                        dial,
                                        "Web Result", // Provide a title parm
                                        null);
    } catch(MalformedURLException ue) {
      System.out.println("Caught a malformed url exeception displaying search result "+ue);
    } catch(GenericXcp e) {
      System.out.println("Caught a generic exeception displaying search result "+e);
    }
  }

  protected void openCResult(CBRSearchResult csr, CoreProgressDialog dial) {
  }

  /**
   * Turns the result's ids into ObjectIds, asks for a ResourceReader with a GetResourceReaderEvt
   * and takes the single reply from the EventSynchronizer. It then opens project resources in a
   * folder browser and shows anything else in a viewer window. Errors are printed and end the
   * method.
   */
  protected void openCMap(String sid_, String pid_, String rid_, CoreProgressDialog dial) {
    try {
      String sid = sid_;
      String pid = pid_;
      String rid = rid_;

      System.out.println("           Opening " + sid +
                         ", " + pid + ", " + rid);

      // Normalize the server id so it starts with S: or C:
      if (sid.startsWith("S")) {
        // This undoes the index encoding of the first separator: a result's server id holds '-'
        // for each ':', so "S-12" becomes "S:12".
        sid = "S:" + sid.substring(2);
      }
      else if (sid.startsWith("C")) {
        // Example: "C-x-y" becomes "C:x-y" here and "C:x:y" after the replace below; substring(2)
        // drops the second character whatever it is.
        sid = "C:" + sid.substring(2);
      }
      // and of every other separator, as for any server id
      sid = sid.replace('-', ':');
      System.out.println("Changed to Opening " + sid + ", " + pid +
                         ", " + rid);

      ObjectId oSid = new ObjectId(sid);
      ObjectId oPid = new ObjectId(pid);
      ObjectId oRid = new ObjectId(rid);

      // A C: server id that is not the local one is replaced by the local one
      ObjectId localSid = PrivServer.getPrivServer().getServerId();
      // Only C: ids are checked against the local server id; S: ids are passed on unchanged.
      if (sid.startsWith("C") && !oSid.equals(localSid)) {
        System.out.println("Server ID requested is " +
                           oSid.toString() +
                           " and this id is " + localSid.toString() +
                           " resetting it. Probably means index needs to " +
                           "be rebuilt.");
        oSid = localSid;
      }

      // Requested as the guest user, with the progress dialog passed along.
      GetResourceReaderEvt evt = new GetResourceReaderEvt(
              _module,
              oSid,
              oPid,
              oRid,
              "guest",
              "guest",
              dial);
      // Posts the request and expects exactly one GetResourceReaderRepEvt; the timeout of -1 is
      // passed on unchanged.
      EventSynchronizer sync = new EventSynchronizer(_core, _module);
      sync.addEventToPost(evt);
      sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
      sync.setNrExpectedReplies(1);
      sync.setTimeout(-1);
      sync.go(0, 17);

      GetResourceReaderRepEvt r = (GetResourceReaderRepEvt)sync.getReplyEvent();
      // With no reader the method returns; the error dialog appears only when the reply carries an
      // exception.
      if (r._resourceReader == null) {
        if (r._exception != null) {
          JOptionPane.showMessageDialog(new JFrame(), "Error accessing resource");
          r._exception.printStackTrace();
          System.out.println("code: " + r._exception.getCode());
        }
        return;
      }
      ResourceReader rr = r._resourceReader;

      // Folders are opened in a folder browser, other resources in a viewer
      if (rr.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
        try {
          NewFolderBrowserWndEvt evt3 = new NewFolderBrowserWndEvt(
                  _module,
                  oSid,
                  oPid,
                  oRid);
          EventSynchronizer sync3 = new EventSynchronizer(_core, _module);
          sync3.addEventToPost(evt3);
          sync3.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
          sync3.setNrExpectedReplies(1);
          sync3.setTimeout(-1);
          sync3.go(0, 17);
          NewFolderBrowserWndRepEvt evt3Repl = (NewFolderBrowserWndRepEvt)sync3.getReplyEvent();
          // An exception carried in the reply is thrown, so the catch below prints it and returns.
          if (evt3Repl._xcp != null) {
            throw evt3Repl._xcp;
          }
        }
        catch (Exception e) {
          System.out.println("stack trace #1 in CMIndexSearch::openCMap " +
                             "opening a folder");
          e.printStackTrace();
          return;
        }
      }
      else {
        try {
          // Show the resource in a window
          ShowResourceInWnd_ResReaderEvt evt4 = new ShowResourceInWnd_ResReaderEvt(_module);
          // The reader already obtained is handed over, with the dialog as progress reporter and
          // "FolderBrowser" as the view hint; the ResourceWndShownEvt reply is fetched but not
          // inspected.
          evt4.resReader = rr;
          evt4.viewHints = "FolderBrowser";
          evt4.progressReporter = dial;

          EventSynchronizer sync4 = new EventSynchronizer(_core, _module);
          sync4.addEventToPost(evt4);
          sync4.addExpectedReplyEvent(new ResourceWndShownEvt());
          sync4.setNrExpectedReplies(1);
          sync4.setTimeout(-1);
          sync4.go(0, 17);

          ResourceWndShownEvt e = (ResourceWndShownEvt)sync4.getReplyEvent();
        }
        catch (Exception e) {
          System.out.println("stack trace #1 in CMIndexSearch::openCMap");
          e.printStackTrace();
          return;
        }
      }
    }
    catch (Exception e) {
      System.out.println("stack trace #2 in CMIndexSearch::openResource");
      e.printStackTrace();
    }
  }

  /**
   * Fetches resource info by ids through a GetResourceInfoEvt, stores the name, description and
   * MIME type in _resName, _resDesc and _resMIMEType, and returns the matching icon. Returns null
   * when the reply has no info or anything throws.
   */
  protected ImageIcon getIcon(String sid_, String pid_, String rid_) {
    try {
      // Reverses the ':' to 'a' encoding used for server ids in generateQuery; every 'a' in the id
      // becomes ':'.
      String sid = sid_.replace('a', ':');

      ObjectId oSid = new ObjectId(sid);
      ObjectId oPid = new ObjectId(pid_);
      ObjectId oRid = new ObjectId(rid_);

      GetResourceInfoEvt evt4 = new GetResourceInfoEvt(
              _module,
              oSid,
              oPid,
              oRid,
              "guest",
              "guest",
              null);
      EventSynchronizer sync4 = new EventSynchronizer(_core, _module);
      sync4.addEventToPost(evt4);
      sync4.addExpectedReplyEvent(new GetResourceInfoRepEvt());
      sync4.setNrExpectedReplies(1);
      sync4.setTimeout(-1);
      sync4.go(0, 17);

      GetResourceInfoRepEvt r = (GetResourceInfoRepEvt)sync4.getReplyEvent();
      if (r._resourceInfo == null) {
        return null;
      }

      _resName = r._resourceInfo.getResourceName();
      _resDesc = r._resourceInfo.getResourceDescription();
      _resMIMEType = r._resourceInfo.getResourceMIMETypeRef();
      return IconMapper.getResourceIcon(r._resourceInfo);
    }
    catch (Exception e) {
      System.out.println("stack trace #2 in FBHelper::openResource");
      e.printStackTrace();
      return null;
    }
  }

  // Any search type other than a selection search is a related query
  public void setWsType(String wsSearchType_) {
    _wsSearchType = wsSearchType_;
    if (_wsSearchType.equals("Selection Search")) {
      _relatedQuery = false;
    }
    else {
      _relatedQuery = true;
    }
  }

  public String getEncodedCm() {
    return _encodedCm;
  }

  public void setEncodedCm(String encodedCm) {
    _encodedCm = encodedCm;
  }

  public String getQueryField() {
    // Without a stored queries file the combo box has no item yet: the query is the field's text.
    Object query = _queryField.getSelectedItem();
    return getOrigQuery(query == null ? m_textField.getText() : (String)query);
  }

  /**
   * Stores the trimmed query through addToStoredQueries, which also selects it in the combo box.
   */
  public void setQueryField(String newQ) {
    addToStoredQueries(newQ.trim());
  }

  public String getRootWebQuery() {
    return _rootWebQuery;
  }

  public void setRootWebQuery(String rq) {
    _rootWebQuery = rq;
  }

  /**
   * Based on the particular options selected starts the search from
   * a separate thread.
   */
  public void startSearch(boolean updateDropDown_) {
    // Does nothing when the query is empty, equals the clear entry, or no source is chosen. A
    // restricted map or place source counts as chosen only while the restrict button is on.
    // Otherwise it starts the progress animation and hands the real work to the event dispatch
    // thread.
    String query;
    // Whether the query is added to the drop down list
    boolean updateDropDown = updateDropDown_;

    query = getQueryField().trim();

    // A typed query during a related search switches to an extension search, which keeps
    // _relatedQuery true.
    if (_relatedQuery & _typedQuery) {
      setWsType("Extension Search");
    }

    if (query.equals("") ||
        query.equals(_i18n.getString("clearQueries")) ||
        (!_rp._cmapCheckBox.isSelected() && !(_rp._myCmapsRestriction &&
                                              _rp.restrictSearchButton.isSelected()) &&
         !_rp._placesCheckBox.isSelected() && !(_rp._placesRestriction &&
                                                _rp.restrictSearchButton.isSelected()
                                                ) &&
         !_rp._webCheckBox.isSelected())) {
      return;
    }
    // The animation runs until DoRequestUpdates finds no unfinished worker or Stop is pressed.
    _progress.setIndeterminate(true);
    repaint();

    // Copied into final locals for the anonymous runnable.
    final String query2 = query;
    final boolean addQuery = updateDropDown;
    Runnable doStartSearch2 = new Runnable() {
        public void run() {

          if(addQuery) {
            addToStoredQueries(query2);
          }

          SearchSpec _searchSpec = new SearchSpec();
          // These calls come before the Web box is read below, since a type restriction makes
          // generateQuery untick it.
          _searchSpec.localQuery = generateQuery(query2, 0);
          _searchSpec.serverQuery = generateQuery(query2, 1);
          _searchSpec.webQuery = generateQuery(query2, 2);
          // A source is searched when its box is ticked, or when it is restricted and the restrict
          // button is on.
          _searchSpec.searchLocal = _rp._cmapCheckBox.isSelected() ||
              (_rp._myCmapsRestriction && _rp.restrictSearchButton.isSelected());
          _searchSpec.searchServer = _rp._placesCheckBox.isSelected() ||
              (_rp._placesRestriction && _rp.restrictSearchButton.isSelected());
          _searchSpec.searchWeb = _rp._webCheckBox.isSelected() ;
          _searchSpec.rootWebQuery = _rootWebQuery;
          _searchSpec.encodedCm = _encodedCm;
          _searchSpec.wsSearchType = _wsSearchType;
          _searchSpec.restrictSelected = _rp.restrictSearchButton.isSelected();
          _searchSpec.restrictedLocations = _rp._serverRestriction;
          _searchSpec.typeRestrictions = _rp._typeRestriction;
          _searchSpec.typeRestrictSelected = _rp._typeRestriction != null && _rp._typeRestriction.size() > 0;

          // The update task starts only if a worker of the new search is still running; showHits
          // then binds the table to this search's hits model.
          currentSearch = new Search(_searchSpec);
          currentSearch.start();
          resumeUpdates();
          showHits(currentSearch);
        }
      };

    // A short-lived thread whose only job is to queue the runnable with EventQueue.invokeLater, so
    // the search set-up runs on the event dispatch thread.
    new Thread(new Runnable() {
        public void run() {
          EventQueue.invokeLater(doStartSearch2);
        } // run
      }, "Start search").start();

  }

  /**
   * Cancels the status updates before stopping, so the timer task does not poll a stopped search.
   */
  private void stopSearch(Search search1) {
    if (search1 != null) {
      System.out.println("Stopping Search");
      suspendUpdates();
      search1.stop();
    }
  }

  /**
   * Get current hits for search and display it
   *
   * @param search1 Search
   */
  private void showHits(Search search1) {
    // If the table is not built yet, waits once for half a second before going on.
    if (_hitsTable == null) {
      // HACK to wait for table to be created
      try {
        java.lang.Thread.sleep(500);
      }
      catch (InterruptedException ex) {}
    }
    // A null search leaves the table and card as they are.
    if (search1 != null) {
      _hitsTable.setModel(search1.getHitsTableModel());
      // Bring hits table to the front.
      displayPane.showCard("hitsTable");
    }
  }

  /**
   * Puts the search's workers model on the workers card; reached from the Show Workers popup item.
   */
  private void showWorkers(Search search1) {
    if (search1 != null) {
      workersTable.setModel(search1.getWorkersTableModel());
      // Bring workers table to the front.
      displayPane.showCard("workersTable");
    }
  }

  /**
   * Cancels the scheduled update task and clears the update flag that DoRequestUpdates sets on
   * running workers.
   */
  private void suspendUpdates() {
    if (currentSearch != null) {
      doRequestUpdates.cancel();
      // Reset update flag for workers
      for (ListIterator it = currentSearch.getWorkers().listIterator();
           it.hasNext(); ) {
        GenericSearchWorker worker = (GenericSearchWorker)it.next();
        worker.setUpdateNeeded(false);
      }
    }
  }


  /**
   * Schedules a fresh update task only when some worker has status 0 or 1, the statuses
   * DoRequestUpdates counts as unfinished. The first run comes after 500 ms and then every second.
   * Otherwise the method only repaints.
   */
  private void resumeUpdates() {
    if (currentSearch != null) {
      // Check if there is still any workers that still working
      for (ListIterator it = currentSearch.getWorkers().listIterator();
           it.hasNext(); ) {
        GenericSearchWorker worker = (GenericSearchWorker)it.next();
        switch (worker.getStatus()) {
        case 0:
        case 1:
          // The old task is cancelled and replaced because a TimerTask cannot be scheduled twice.
          doRequestUpdates.cancel();
          doRequestUpdates = new DoRequestUpdates(this);
          heartbeatTimer.schedule(doRequestUpdates, 500, 1 * 1000);
          return;
        }
      }
    }
    this.repaint();
  }

  /**
   * Builds the status text from the row count of the search's hits model and its elapsed
   * milliseconds shown as seconds. Example: 42 rows after 2500 ms give the found label, 42, the
   * elapsed label and "2.5s". The text goes to column 0 of _rtm and to the searching-in label.
   * Called from the timer task, so it runs on the Timer's thread.
   */
  private void updateStatus() {
    _elapsedTime = currentSearch.getElapsedTime();
    _totalFound = currentSearch.getHitsTableModel().getRowCount();
    String str = _i18n.getString("searchTotalFound") + " " +
        _totalFound +
        _i18n.getString("searchElapsedTime") +
        _elapsedTime / 1000.0 + "s";
    _rtm.setColumnName(0, str);
    whereSearchingLabel.setText(str);
    this.repaint();
  }

  /**
   * Ends the whole JVM, not just this panel.
   */
  public void quit() {
    System.exit(0);
  }

  /**
   * Loads a class by name, rethrowing a failure as NoClassDefFoundError.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  //----- Inner classes --------------!!

  /**
   * Event Listener class for the search panel.
   * Its actionPerformed method has cases for all the three buttons.
   */
  class SymAction implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      Object object = event.getSource();
      if (object == searchButton)
        searchButton_actionPerformed(event);
      else if (object == closeButton)
        closeButton_actionPerformed(event);
      else if (object == stopButton)
        stopButton_actionPerformed(event);
    } //actionPerformed
  } //inner class

  class MenuActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      if (obj instanceof JMenuItem) {
        String menuItem = ( (JMenuItem)obj).getText();
        if (menuItem.endsWith("place")) {
          sortByPlace();
        }
        else if (menuItem.endsWith("score")) {
          sortByScore();
        }
        else if (menuItem.endsWith("duplicates")) {
          checkForDuplicates();
        }
        else if (menuItem.endsWith("Workers")) {
          showWorkers(currentSearch);
        }
      }
    }
  }

  /**
   * Forwards mouse releases on the Show/Hide icon to openClosedIcon_mouseReleased.
   */
  static class SymMouse extends MouseAdapter {
    private final SearchPanelGUI owner;
    SymMouse(SearchPanelGUI owner) {
      this.owner = owner;
    }
    public void mouseReleased(MouseEvent event) {
      Object object = event.getSource();
      if (object == owner.openClosedIcon)
        owner.openClosedIcon_mouseReleased(event);
    } //mouseReleased
  } //inner class

  static class SymKey extends KeyAdapter {
    private final SearchPanelGUI owner;
    SymKey(SearchPanelGUI owner) {
      this.owner = owner;
    }
    public void keyTyped(KeyEvent event) {
      Object object = event.getSource();
      // Checks both the combo box and its editor field, since the listener is attached to the
      // editor field.
      if (object == owner._queryField || object == owner.m_textField)
        owner.queryField_keyTyped(event);
    } //keyTyped
  } //inner class

  /**
   * Renderer for JTable cells holding a CellTextArea.
   */
  public static class CellAreaRenderer
          extends DefaultTableCellRenderer {

    private final SearchPanelGUI owner;
    public CellAreaRenderer (SearchPanelGUI owner) {
      this.owner = owner;
    }
    /**
     * Returns the cell value itself as the component, so every value in a column with this
     * renderer has to be a CellTextArea. Its colours follow the table's selection colours or
     * normal colours.
     */
    public Component getTableCellRendererComponent (JTable table, Object value,
                                                    boolean isSelected,
                                                    boolean isFocused,
                                                    int row, int col) {
      if (isSelected || isFocused) {
        ((CellTextArea)value).setForeground (table.getSelectionForeground());
        ((CellTextArea)value).setBackground (table.getSelectionBackground());
      }
      else {
        ((CellTextArea)value).setForeground (table.getForeground());
        ((CellTextArea)value).setBackground (table.getBackground());
      }
      return (CellTextArea) value;
    }
  } //inner class

  /**
   * Handles double left clicks on the hits table, an id map panel or any JTree. It finds the
   * SearchResult under the click and opens it; a message row only beeps.
   */
  private static class MyMouseListener extends MouseAdapter {

    private final SearchPanelGUI owner;

    private MyMouseListener(SearchPanelGUI owner) {
      this.owner = owner;
    }

    public void mouseReleased(MouseEvent me) {
      int selectedRow = -1;
      Object source;
      int whensPop;
      SearchResult sr = null;

      source = me.getSource();
      whensPop = me.getModifiers();
      System.out.println("Modifiers are " + whensPop);

      // Only a double click with the left button acts; single clicks and other buttons are
      // ignored.
      if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1) {
        if (source == owner._hitsTable) {
          selectedRow = owner._hitsTable.getSelectedRow();
          owner._rtm = (ResultTableModel)owner._hitsTable.getModel();
          sr = owner._rtm.getResult(selectedRow);
        }
        else if (source == owner._idmp) {
          int row = owner._idmp.getTree().getRowForLocation(me.getX(), me.getY());
          TreePath targetPath =
              owner._idmp.getTree().getPathForLocation(me.getX(), me.getY());
          if (row != -1) {
            // The clicked node is the last element of the path; its user object is the
            // IdMapCellRenderer that carries the result.
            DefaultMutableTreeNode curNode =
                (DefaultMutableTreeNode)targetPath.getPathComponent(
                targetPath.getPathCount() - 1);

            IdMapCellRenderer imcr = (IdMapCellRenderer)curNode.getUserObject();
            sr = imcr.getSearchResult();
          }
        }
        else if (source instanceof JTree) {
          // Covers the tree inside an IdMapPanel, which is given this listener directly.
          JTree tree = (JTree)source;
          int row = tree.getRowForLocation(me.getX(), me.getY());
          TreePath targetPath =
              tree.getPathForLocation(me.getX(), me.getY());
          if (row != -1) {
            DefaultMutableTreeNode curNode =
                (DefaultMutableTreeNode)targetPath.getPathComponent(
                targetPath.getPathCount() - 1);

            IdMapCellRenderer imcr = (IdMapCellRenderer)curNode.getUserObject();
            sr = imcr.getSearchResult();
          }
        }
        if (sr != null) {
          if (sr instanceof ResourceSearchResult) {
            ResourceSearchResult rsr = (ResourceSearchResult)sr;
            if (rsr.getSid().equals("0") && rsr.getPid().equals("0") &&
                rsr.getRid().equals("0")) {
              Toolkit.getDefaultToolkit().beep();
            }
            else {
              // For these two modifier values the indexing data is shown and the method returns
              // without opening the resource.
              if (whensPop == 18 || whensPop == 24) {

                // With ctrl or alt held, show the extra indexing data
                IndexingDataFrame idf = new IndexingDataFrame();
                idf.titleLabel.setText(owner._i18n.getString("Idf") +
                                       sr.getName());
                String indexingData = ((ResourceSearchResult)sr)._indexData;
                StringBuffer sb = new StringBuffer(indexingData);
                // The score is appended after the index data, so the offsets found in indexingData
                // below still point into the front of sb.
                sb.append("Score: " + sr.getScore());

                // make the text more readable
                int inserted = 0;
                // Puts a newline before each "Text" except one at position 0, shifting each later
                // offset by the newlines already inserted. Example: "aText bText" becomes "a\nText
                // b\nText".
                for (int start = indexingData.indexOf("Text"); start >= 0;
                     start = indexingData.indexOf("Text", start + 1)) {
                  if (start > 0) {
                    sb.insert(start + inserted, "\n");
                    inserted++;
                  }
                }

                // Add the concept resources to the list
                sb.append("\n\nConceptResources\n\n");
                // Each concept resource id is listed on its own line after the heading.
                Vector conceptResources = ( (ResourceSearchResult)sr).
                    getConceptResources();
                for (Enumeration e = conceptResources.elements();
                     e.hasMoreElements(); ) {
                  Object resId = e.nextElement();
                  sb.append(resId + "\n");
                }

                idf.textPane.setText(sb.toString());
                idf.setVisible(true);
                return;
              }
              System.out.println("Opening the resource...");
              owner.openResult(sr);
            }
          }
          else {
            owner.openResult(sr);
          }
        }
      }
    }
  }

  private static class QueryMouseListener extends MouseAdapter {
    private final SearchPanelGUI owner;

    private QueryMouseListener(SearchPanelGUI owner) {
      this.owner = owner;
    }

    public void mouseReleased(MouseEvent e) {
      if (e.getSource() == owner._queryField) {
          int mod = e.getModifiers();
        String sel = owner.getQueryField();

      }
    }
  }

  public class ClearQuery implements ItemListener {
    public ClearQuery() {
    }

    /**
     * Only the SELECTED change of the clear entry clears the list; the matching DESELECTED event
     * is ignored.
     */
    public void itemStateChanged(ItemEvent ie) {
      String itemSelected = ie.getItem().toString();
      if (itemSelected.equals(_i18n.getString("clearQueries")) &&
          ie.getStateChange() == ItemEvent.SELECTED)
        clearQueries();
    }
  }

  /**
   * Timer task run every second while a search is in progress.
   */
  private static class DoRequestUpdates extends TimerTask {
    private final SearchPanelGUI owner;
    private DoRequestUpdates(SearchPanelGUI owner) {
      this.owner = owner;
    }

    /**
     * Marks each worker with status 0 or 1 as needing an update and refreshes the status line once
     * per worker. When no worker is unfinished, or there is no search, it restores the cursor,
     * stops the progress animation and cancels itself, so the updates end without a call from the
     * panel.
     */
    public void run() {
      boolean finished = true;
      if (owner.currentSearch != null) {
        for (ListIterator it = owner.currentSearch.getWorkers().
             listIterator(); it.hasNext(); ) {
          GenericSearchWorker worker = (GenericSearchWorker)it.next();
          switch (worker.getStatus()) {
          case 0:
          case 1:
            finished = false;
            worker.setUpdateNeeded(true);
            break;
          default:
            break;
          }
          // Always update
          owner.updateStatus();
        }
      }
      if (finished) {
        System.out.println("Canceling Search");
        owner._this.setCursor(owner._oldCursor);
        owner._progress.setIndeterminate(false);
        cancel();
      }
    }
  }
}
