/*
 * A dialog that offers possible replacements for a broken resource link and records the one the
 * user picks. The constructor builds the Swing layout and fills a read-only summary of the broken
 * link. It also prepares a three-column table showing icon, name and folder path. Callers add
 * candidates with either addToList overload, from Lucene Hits or from ResourceSearchResult
 * objects. For each candidate, synchronous resource-manager round trips fetch a folder path and a
 * reader, and a parallel AllInfo entry is kept in _resources. Row clicks show an HTML description,
 * check URL resources once each through UrlValidator, and preview images or text when the checkbox
 * is on. Accept, Browse, Cancel and window close store the outcome in _selection and dispose the
 * dialog; getRInfo, getlastRR and fixBest give callers further access to the candidates.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Color;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.indexer.ResourceSearchResult;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.resourceViewers.textViewer.TextViewerComponent;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.OpenDialog;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;

/**
 * Whether showing this dialog blocks depends on the modal flag handed to CoreDialog in the
 * constructor.
 */
public class RLinkChooser extends CoreDialog {

   /**
    * One entry per table row. _info keeps the original hit, either a Lucene Document or a
    * ResourceSearchResult. _aUrl is the reader's URL, used by the image and text previews.
    * _location is the folder path string shown in column 2.
    */
   public class AllInfo {
      public Object _info;
      public URL _aUrl;
      public String _location;
   }

   private javax.swing.JButton _acceptButton;

   private javax.swing.JButton _browse;
   private javax.swing.JButton _cancellBtn;

   private javax.swing.JEditorPane _descArea;

   private javax.swing.JScrollPane _descPane;

   private javax.swing.JSplitPane _downPanel;

   private javax.swing.JTextArea _rlinkDesc;
   private javax.swing.JScrollPane _tablePane;
   javax.swing.JScrollPane         _viewJSPane;

   private javax.swing.JCheckBox _viewCheckBox;

   private javax.swing.JLabel      jLabel1;
   private javax.swing.JPanel      jPanel1;
   private javax.swing.JPanel      jPanel10;
   private javax.swing.JPanel      jPanel11;
   private javax.swing.JPanel      jPanel12;
   private javax.swing.JPanel      jPanel2;
   private javax.swing.JPanel      jPanel3;
   private javax.swing.JPanel      jPanel31;
   private javax.swing.JPanel      jPanel4;
   private javax.swing.JPanel      jPanel5;
   private javax.swing.JPanel      jPanel6;
   private javax.swing.JPanel      jPanel7;
   private javax.swing.JPanel      jPanel8;
   private javax.swing.JPanel      jPanel9;
   private javax.swing.JSeparator  jSeparator1;
   /**
    * Set by accept to the row's Document or ResourceSearchResult, by Browse to a ResourceInfo, and
    * by getRInfo; cleared by cancel and window close, so callers must check its runtime type.
    */
   protected Object                _selection; //the chosen resource, or null
   private LinkValidatorMod        _mod;
   private Core                    _core;
   private I18N                    _i18n;

   /**
    * Holds AllInfo objects in table-row order; getResources hands out this same vector.
    */
   private Vector             _resources;
   protected javax.swing.JTable    _resourceTable;
   private DefaultTableModel  _tableModel;
   private boolean            _resising;
   private ImageViewerComponent  _image;
   private static final int MIN_WIDTH = 550;
   private static final int MIN_HEIGHT = 480;
   /**
    * Maps a resource's rid ObjectId to "ok" or "bad", so each URL-type resource is run through
    * UrlValidator only on its first click in this dialog.
    */
   private Hashtable _checkedUrls = new Hashtable();
   private ResourceReader _lastRR;// the last Resource reader used

   /**
     * Creates new form RLinkChooser
    */
   public RLinkChooser(CoreWnd wndParent, LinkValidatorMod mod, Core core, ResourceLink rlink, boolean modal) {
      // The constructor only builds, fills and centres the dialog; it never shows it, so the
      // caller adds candidates with addToList and then makes it visible.
      super(wndParent, modal);

      // Sounds the default toolkit beep every time the dialog is created.
      java.awt.Toolkit.getDefaultToolkit().beep();

      _tableModel = new DefaultTableModel();
      _mod = mod;
      _core = core;
      _selection = null;
      _image = null;
      // The bundle must be loaded before initComponents runs, because every label, border title
      // and button text there is read from it.
      if (_i18n == null) _i18n = new I18N("nlk.linkvalidator.encodings.RLinkChooser");

      _resources = new Vector();
      // Column 0's header is a single space; the icon renderer is later attached by looking up
      // that exact header text, so it must stay " ".
      String coloumns[] = {" ", _i18n.getString("Resource_Name"), _i18n.getString("Location")};
      _tableModel = new DefaultTableModel(coloumns, 0);

      // initComponents creates _descPane, _tablePane and _viewJSPane, which the following lines
      // use, so it has to run first.
      initComponents();

      this.setTitle(_i18n.getString("Try_to_Fix_Broken_Resource"));
      _descPane.setAutoscrolls(false);
      // The table is built on _tableModel, so rows appended by addToList appear in it directly.
      _resourceTable = new ResourceTable(this, _tableModel);

      // initialize the coloum properties
      javax.swing.table.TableColumn column = null;
      // Column 0 holds the icon at a fixed 30 pixels and cannot be resized. Name and location
      // start at 100 pixels and may range from 25 to 500.
      for (int i = 0; i < 3; i++) {
         column = _resourceTable.getColumnModel().getColumn(i);
         switch(i){
            case 0:        
               column.setPreferredWidth(30);
               column.setMaxWidth(30);
               column.setResizable(false);
               break;
            case 1:
               column.setPreferredWidth(100);
               column.setMaxWidth(500);
               column.setMinWidth(25);
               break;       
            case 2:
               column.setPreferredWidth(100);
               column.setMaxWidth(500);  
               column.setMinWidth(25);
               break;                
         }
      }

      //cell renderers
      IconCellRenderer icr = new IconCellRenderer(this);
      // One TextCellRenderer instance is shared by the name and location columns.
      TextCellRenderer tcr = new TextCellRenderer(this);
      
      // add a mouse listener
      _resourceTable.addMouseListener(new ResourceTableMouseListener(this));
      
      // set renderers of table
      _resourceTable.getColumn(" ").setCellRenderer(icr);
      // Column 0 was looked up above by its header text; columns 1 and 2 are addressed by index.
      _resourceTable.getColumnModel().getColumn(1).setCellRenderer(tcr);
      _resourceTable.getColumnModel().getColumn(2).setCellRenderer(tcr);

      //some ui ritual
      _resourceTable.setRowHeight(20);
      _resourceTable.getTableHeader().setReorderingAllowed(false);
      _resourceTable.setShowHorizontalLines(false);
      _resourceTable.setShowVerticalLines(false);
      _resourceTable.setAlignmentY(10);
      // No horizontal gap and 2 pixels of vertical gap between cells, inside the 20-pixel row
      // height set above.
      _resourceTable.setIntercellSpacing(new java.awt.Dimension(0, 2));
      _resourceTable.setRowSelectionAllowed(true);
      _resourceTable.setBorder(new javax.swing.border.EmptyBorder(1, 1, 1, 1));
      // Single selection matters because every handler treats getSelectedRow as the one chosen
      // candidate.
      _resourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      // Matching the viewport background to the table makes the empty area below the last row look
      // like part of the table.
      _tablePane.getViewport().setView(_resourceTable);
      _tablePane.getViewport().setBackground(_resourceTable.getBackground());

      _viewJSPane.getViewport().setBackground(new Color(255, 255, 255));

      // add the info about the rlink
      rlink.getResourceReferenceRef();
      // Walks from the link to its resource group, node and concept map, so the summary can name
      // the map that contains the broken link.
      ConceptMap cmapRef = rlink.getResourceGroupRef().getNodeRef().getConceptMapRef();
      // Builds four lines: map name, link name, friendly type name and expected location. The
      // location comes from the cached path vector, joined by format in reverse order with
      // backslashes.
      String descrption = new StringBuffer()
                          .append(_i18n.getString("Concept_map"))
                          .append(cmapRef.getResourceInfoRef().getResourceName())
                          .append("\n")
                          .append(_i18n.getString("Resource_Name:_"))
                          .append(rlink.getResourceName())
                          .append("\n")
                          .append(_i18n.getString("Type:_"))
                          .append(IconMapper.getUserFriendlyName(rlink.getCachedResourceMIMEType().toString()))
                          .append("\n")
                          .append(_i18n.getString("Expected_location"))
                          .append(format(rlink.getCachedPathToResource()))
                          .toString();
      _rlinkDesc.setText(descrption);

      // Centring works here because initComponents already called pack, so the dialog has its
      // final size.
      SysUtils.centerDialog(this);

      this.addComponentListener(new ViewResizeListener(this));

   }



   /**
    * Turns Lucene hits into table rows. For each hit it rebuilds sid, pid and rid from stored
    * fields, drops two MIME types, and asks the resource manager for a folder path, dropping hits
    * with an empty path. It then gets a reader for the URL and appends the row plus its AllInfo. A
    * failure on one hit is printed and only that hit is skipped; the loop goes on with the next.
    */
   public void addToList(Hits hits, String nodeName, String parentPath) {
      for (int i = 0; i < hits.length(); i++) {
         try {
            Document doc = hits.doc(i);
            ObjectId sid, pid, rid;
            // Every 'a' in the stored sid is turned into ':' before the ObjectId is built; the
            // search-result overload and the click handler use '-' instead for that source.
            sid = new ObjectId(doc.get("sid").replace('a', ':'));
            pid = new ObjectId(doc.get("pid"));
            rid = new ObjectId(doc.get("rid"));
            // The document field key for the title is itself read from the string bundle, so that
            // bundle entry has to equal the index field name.
            String title = doc.get(_i18n.getString("title"));
            MIMEType mime = new MIMEType(doc.get("mimeType"));
            // Project binaries and style sheets are never offered as replacements.
            if (mime.toString().equals("x-nlk-project/x-binary") || mime.toString().equals("x-cmapstylesheet/x-storable")) {
               continue;
            }
            String path = getPath(sid, pid, rid);
            // getPath returns an empty string when the reply carries no folder path, so such hits
            // are dropped. On an exception it returns the localized "Unknown", which is not empty,
            // so that hit is kept.
            if (path.length() <= 0) {
               continue;
            }
            ResourceReader rr = getResourceReader(sid, pid, rid);
            // Only this overload updates _lastRR, so getlastRR reflects the last index-document
            // hit looked up, not search results.
            _lastRR =rr;
            AllInfo all = new AllInfo();
            Vector row = new Vector();
            IconMapper mapper = new IconMapper();
            row.add(IconMapper.getAssociatedIcon(mime));
            row.add(title);
            row.add(path);
            // If getResourceReader returned null, this call throws before addRow, so no row or
            // AllInfo is added for the hit.
            all._aUrl = rr.getURLToResource();
            _tableModel.addRow(row);
            all._info = doc;
            all._location = path;
            // Rows in _tableModel and entries in _resources are appended in the same iteration,
            // once the reader has given its URL, so row i of the table pairs with element i of the
            // vector. preview, the click handler, accept and getRInfo all index _resources by
            // table row.
            _resources.add(all);
         }
         catch (Exception e) {
            System.out.println("============Exception in addtoList(Hits,...)" + hits);
            e.printStackTrace();
         }
      }
   }

   /**
    * Same row-building steps as the Hits overload, for a vector of ResourceSearchResult objects. A
    * null vector adds nothing, and this overload leaves _lastRR unchanged.
    */
   public void addToList(Vector hits, String nodeName, String parentPath) {
      
      if (hits != null) {

         for (int i = 0; i < hits.size(); i++) {
            try {
               // Every element must be a ResourceSearchResult; any other object throws
               // ClassCastException, which the catch prints before moving to the next element.
               ResourceSearchResult result = (ResourceSearchResult) hits.elementAt(i);
               ObjectId sid = new ObjectId(result.getSid().replace('-', ':'));
               ObjectId pid = new ObjectId(result.getPid());
               ObjectId rid = new ObjectId(result.getRid());
               
               // The folder path is requested before the MIME check, so a round trip is made even
               // for hits that are then skipped.
               String path = getPath(sid, pid, rid);

               String title = result.getName();
               
               MIMEType mime = result.getMIMEType();
               if (mime.toString().equals("x-nlk-project/x-binary") || mime.toString().equals("x-cmapstylesheet/x-storable")) {
                    continue;
               }

               if (path.length() <= 0) {
                  continue;
                  }
               
               ResourceReader rr = getResourceReader(sid, pid, rid);

               AllInfo all = new AllInfo();
               Vector row = new Vector();
               IconMapper mapper = new IconMapper();
               row.add(IconMapper.getAssociatedIcon(mime));
               row.add(title);
               row.add(path);

               // A null reader throws here, before addRow, which keeps the table and _resources
               // the same length.
               all._aUrl = rr.getURLToResource();
               _tableModel.addRow(row);
               all._info = result;
               all._location = path;
               _resources.add(all);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
         }
      }
   }

   /**
    * Posts a folder-path request and waits through EventSynchronizer for a single reply. It joins
    * the reply's _folderPath elements from last to first, each followed by "/". For example,
    * elements [Docs, Root] give "Root/Docs/". A null path vector gives "", and any exception gives
    * the localized "Unknown".
    */
   public String getPath(ObjectId sid, ObjectId pid, ObjectId rid) {
      try {
         GetFolderPathToResourceEvt evt = new GetFolderPathToResourceEvt(
                                                                         _mod, sid, pid, rid, "guest", "guest", false);
         EventSynchronizer synchronizer = new EventSynchronizer(_core, _mod);
         synchronizer.addEventToPost(evt);
         synchronizer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
         synchronizer.setNrExpectedReplies(1);
         synchronizer.setTimeout(-1);
         synchronizer.go(0, 17);
         // If no reply arrives and getReplyEvent yields null, reading _folderPath throws and the
         // catch returns "Unknown".
         GetFolderPathToResourceRepEvt devt = (GetFolderPathToResourceRepEvt)
                                              synchronizer.getReplyEvent();
         String pathString = new String();
         if (devt._folderPath != null) {
            for (int i = devt._folderPath.size() - 1; i >= 0; i--) {
               pathString = pathString + devt._folderPath.elementAt(i) + "/";
            }
         }
         return pathString;
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      return _i18n.getString("Unknown");
   }

   /**
    * Posts a reader request for the given ids and blocks for one reply. It returns the reply's
    * _resourceReader, or null when there is no reply or any exception is thrown. Callers that use
    * the result directly rely on their own catch blocks to handle null.
    */
   public ResourceReader getResourceReader(ObjectId sid, ObjectId pid, ObjectId rid) {
      // this is the request event for the resource reader
      GetResourceReaderEvt evt = new GetResourceReaderEvt(_mod, sid, pid, rid, "guest", "guest", null);

      try {
         // Create the synchronized post.
         EventSynchronizer sync = new EventSynchronizer(_core, _mod);
         GetResourceReaderRepEvt revt = null;

         sync.reset();
         sync.addEventToPost(evt);

         // Now, register which replies would you like.
         sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());

         // Setup parameters for the event synchronization.
         sync.setNrExpectedReplies(1);
         sync.setTimeout( -1);
         sync.go(0, 17);

         // Finally, get the reply.
         revt = (GetResourceReaderRepEvt) sync.getReplyEvent();
         try {
            if (revt == null) {
               return null;
            }
            return revt._resourceReader;
         }
         catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Must be called with a row selected. It gets the major MIME type from the row's hit, from the
    * search result or from the document's mimeType field. It then shows an image or text preview;
    * any other type leaves the preview pane as it was.
    */
   public void preview() {
      
      AllInfo all = (AllInfo) _resources.elementAt(_resourceTable.getSelectedRow());

      String type = null;

      if (all._info instanceof ResourceSearchResult) {
         type = ((ResourceSearchResult) all._info).getMIMEType().getMajorType();

      }
      else {
         try {
            Document doc = (Document) all._info;
            type = new MIMEType(doc.get("mimeType")).getMajorType();
         }
         catch (Exception e) {
            e.printStackTrace();
         }

      }

      // Both comparisons use bundle strings, ignoring case, so those entries must equal the MIME
      // major types for previews to appear.
      if (type.compareToIgnoreCase(_i18n.getString("image")) == 0) {
         showImage(all);
      }
      else if (type.compareToIgnoreCase(_i18n.getString("text")) == 0) {
         showText(all);
      }

   }

   /**
    * Loads the image from the reader URL kept in AllInfo and replaces the preview viewport's
    * content; on an exception the old content stays.
    */
   public void showImage(AllInfo all) {
     
      try {    
         ImageIcon imageIcon = new ImageIcon(all._aUrl);
         ImagePanel imagePanel = new ImagePanel(this, imageIcon);
         _viewJSPane.getViewport().setView(imagePanel);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }
   /**
    * Puts a text viewer for the row's URL into the same viewport that showImage uses.
    */
   public void showText(AllInfo all) {
      try {
         double zoom = 0.03;
         TextViewerComponent text = new TextViewerComponent(all._aUrl);
         _viewJSPane.getViewport().setView(text);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }
   /**
    * Selects the first row, enables Accept and runs the click handler with a null event, so a
    * description shows before any click; an empty table is left untouched.
    */
   public void setTableFocus() {

      if (_resourceTable.getRowCount() > 0) {

         _resourceTable.setRowSelectionInterval(0, 0);
         _acceptButton.setEnabled(true);
         _resourceTableMouseClicked(null);
      }
   }
   /**
    * Joins the elements in reverse order, each followed by a backslash; for example [b, a] gives
    * "a\b\". A null vector gives "--". This differs from getPath's "/" form, which is what the
    * table's location column holds.
    */
   private String format(Vector name) {

      if (name == null) {
         return "--";
      }
      String pathString = new String();
      for (int i = name.size() - 1; i >= 0; i--) {
         pathString = pathString + name.elementAt(i) + "\\";
      }
      return pathString;
   }

   /**
    * Builds three stacked areas. At the top is the titled summary and a label. In the middle, a
    * vertical split pane holds the table above and, below, the HTML description beside the preview
    * pane plus a checkbox strip. At the bottom are Browse on the left and Accept and Cancel on the
    * right. It ends with pack.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {
      jPanel1 = new javax.swing.JPanel();
      jPanel2 = new javax.swing.JPanel();
      jPanel5 = new javax.swing.JPanel();
      _rlinkDesc = new javax.swing.JTextArea();
      jLabel1 = new javax.swing.JLabel();
      jPanel6 = new javax.swing.JPanel();
      _downPanel = new javax.swing.JSplitPane();
      _tablePane = new javax.swing.JScrollPane();
      jPanel4 = new javax.swing.JPanel();
      jPanel12 = new javax.swing.JPanel();
      jSeparator1 = new javax.swing.JSeparator();
      jPanel7 = new javax.swing.JPanel();
      _descPane = new javax.swing.JScrollPane();
      _descArea = new DescriptionPane(this);
      _viewJSPane = new javax.swing.JScrollPane();
      jPanel8 = new javax.swing.JPanel();
      jPanel3 = new javax.swing.JPanel();
      _viewCheckBox = new javax.swing.JCheckBox();
      jPanel10 = new javax.swing.JPanel();
      jPanel31 = new javax.swing.JPanel();
      jPanel9 = new javax.swing.JPanel();
      _browse = new javax.swing.JButton();
      jPanel11 = new javax.swing.JPanel();
      _acceptButton = new javax.swing.JButton();
      _cancellBtn = new javax.swing.JButton();
      getContentPane().setLayout(new java.awt.GridBagLayout());

      // Window events are routed through DialogWindowListener, which receives this dialog.
      addWindowListener(new DialogWindowListener(this));
      
      jPanel1.setLayout(new java.awt.GridBagLayout());
      jPanel1.setMinimumSize(new java.awt.Dimension(520, 310));
      jPanel1.setPreferredSize(new java.awt.Dimension(520, 415));
      jPanel2.setLayout(new java.awt.GridBagLayout());
      jPanel2.setMaximumSize(new java.awt.Dimension(32767, 32000));
      jPanel2.setMinimumSize(new java.awt.Dimension(400, 100));
      jPanel2.setPreferredSize(new java.awt.Dimension(510, 150));
      jPanel5.setLayout(new java.awt.GridBagLayout());
      jPanel5.setBorder(new javax.swing.border.TitledBorder(null, _i18n.getString("Info_on_broken_rlinks"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 12)));
      jPanel5.setAlignmentX(0.0F);
      jPanel5.setAlignmentY(0.0F);
      jPanel5.setFont(new java.awt.Font("Dialog", 0, 11));
      jPanel5.setMaximumSize(new java.awt.Dimension(32000, 25000));
      jPanel5.setMinimumSize(new java.awt.Dimension(506, 101));
      jPanel5.setPreferredSize(new java.awt.Dimension(506, 133));
      _rlinkDesc.setBackground((java.awt.Color) javax.swing.UIManager.getDefaults().get("Button.background"));
      _rlinkDesc.setEditable(false);
      _rlinkDesc.setFont(new java.awt.Font("Dialog", 0, 11));
      _rlinkDesc.setLineWrap(true);
      _rlinkDesc.setWrapStyleWord(true);
      _rlinkDesc.setAlignmentX(0.0F);
      _rlinkDesc.setAlignmentY(0.0F);
      _rlinkDesc.setMinimumSize(new java.awt.Dimension(0, 0));
      _rlinkDesc.setPreferredSize(new java.awt.Dimension(80, 16));
      java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
      gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.weighty = 1.0;
      gridBagConstraints1.insets = new java.awt.Insets(0, 10, 5, 10);
      jPanel5.add(_rlinkDesc, gridBagConstraints1);

      java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
      gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.weighty = 1.0;
      gridBagConstraints2.insets = new java.awt.Insets(13, 0, 0, 0);
      jPanel2.add(jPanel5, gridBagConstraints2);

      jLabel1.setFont(new java.awt.Font("Tahoma", 0, 12));
      jLabel1.setText(_i18n.getString("Possible_replacements"));
      java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 1;
      gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.ipadx = 4;
      gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints3.insets = new java.awt.Insets(5, 0, 0, 0);
      jPanel2.add(jLabel1, gridBagConstraints3);

      java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
      gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints4.weighty = 1.0;
      jPanel1.add(jPanel2, gridBagConstraints4);

      jPanel6.setLayout(new java.awt.GridBagLayout());
      jPanel6.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 600));
      jPanel6.setMinimumSize(new java.awt.Dimension(400, 202));
      jPanel6.setPreferredSize(new java.awt.Dimension(510, 265));
      _downPanel.setBorder(new javax.swing.border.EtchedBorder());
      // The divider starts 100 pixels down, matching the table pane's preferred height of 100.
      _downPanel.setDividerLocation(100);
      _downPanel.setDividerSize(5);
      _downPanel.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
      _downPanel.setContinuousLayout(true);
      _downPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 400));
      _downPanel.setPreferredSize(new java.awt.Dimension(500, 300));
      _tablePane.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 0, 0)));
      _tablePane.setFont(new java.awt.Font("Dialog", 0, 11));
      _tablePane.setMinimumSize(new java.awt.Dimension(21, 100));
      _tablePane.setPreferredSize(new java.awt.Dimension(500, 100));
      _downPanel.setTopComponent(_tablePane);

      jPanel4.setLayout(new javax.swing.BoxLayout(jPanel4, javax.swing.BoxLayout.Y_AXIS));
      jPanel4.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 0, 0)));
      jPanel4.setPreferredSize(new java.awt.Dimension(502, 100));
      jPanel4.add(jPanel12);

      jPanel4.add(jSeparator1);

      jPanel7.setLayout(new java.awt.GridBagLayout());
      jPanel7.setBackground(new java.awt.Color(255, 255, 255));
      jPanel7.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
      jPanel7.setMaximumSize(new java.awt.Dimension(32000, 32000));
      jPanel7.setMinimumSize(new java.awt.Dimension(200, 100));
      jPanel7.setPreferredSize(new java.awt.Dimension(500, 1000));
      _descPane.setBorder(null);
      _descPane.setPreferredSize(new java.awt.Dimension(260, 170));
      _descArea.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 0, 0)));
      _descArea.setEditable(false);
      // HTML content type lets the markup built in the click handler, including the warning image,
      // render.
      _descArea.setContentType("text/html");
      _descPane.setViewportView(_descArea);

      java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
      gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints5.weightx = 1.0;
      gridBagConstraints5.weighty = 1.0;
      jPanel7.add(_descPane, gridBagConstraints5);

      _viewJSPane.setBackground(new java.awt.Color(255, 255, 255));
      _viewJSPane.setBorder(null);
      _viewJSPane.setFont(new java.awt.Font("Dialog", 0, 11));
      _viewJSPane.setPreferredSize(new java.awt.Dimension(215, 150));
      java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
      gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints6.weightx = 1.0;
      gridBagConstraints6.weighty = 1.0;
      jPanel7.add(_viewJSPane, gridBagConstraints6);

      jPanel4.add(jPanel7);

      jPanel8.setLayout(new java.awt.GridBagLayout());
      jPanel8.setBackground(new java.awt.Color(218, 219, 220));
      jPanel8.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
      jPanel8.setMaximumSize(new java.awt.Dimension(324566, 22));
      jPanel8.setMinimumSize(new java.awt.Dimension(500, 22));
      jPanel8.setPreferredSize(new java.awt.Dimension(500, 22));
      jPanel3.setLayout(new java.awt.GridBagLayout());
      jPanel3.setBackground(new java.awt.Color(218, 219, 220));
      _viewCheckBox.setBackground(new java.awt.Color(218, 219, 220));
      _viewCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
      _viewCheckBox.setText(_i18n.getString("Show_Preview"));
      _viewCheckBox.setAlignmentX(0.5F);
      _viewCheckBox.setAlignmentY(5.0F);
      _viewCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
      _viewCheckBox.setMaximumSize(new java.awt.Dimension(150, 17));
      _viewCheckBox.setMinimumSize(new java.awt.Dimension(150, 17));
      _viewCheckBox.setPreferredSize(new java.awt.Dimension(150, 17));
      // The checkbox starts disabled and is enabled by the click handler once a row is selected,
      // so preview normally has a selection.
      _viewCheckBox.setEnabled(false);
      _viewCheckBox.addActionListener(new java.awt.event.ActionListener() {

              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  _viewCheckBoxActionPerformed(evt);
              }
          });
      // The item listener, not the action listener, drives showing and hiding the preview; the
      // action handler is empty.
      _viewCheckBox.addItemListener(new java.awt.event.ItemListener() {

              public void itemStateChanged(java.awt.event.ItemEvent evt) {
                  _viewCheckBoxItemStateChanged(evt);
              }
          });
      java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints8.weightx = 1.0;
      gridBagConstraints8.insets = new java.awt.Insets(0, 2, 0, 0);
      jPanel3.add(_viewCheckBox, gridBagConstraints8);

      java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
      gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints7.weightx = 1.3;
      jPanel8.add(jPanel3, gridBagConstraints7);

      jPanel10.setLayout(new java.awt.GridBagLayout());
      jPanel10.setBackground(new java.awt.Color(218, 219, 220));
      java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
      gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints9.weightx = 0.5;
      jPanel8.add(jPanel10, gridBagConstraints9);

      jPanel4.add(jPanel8);

      _downPanel.setBottomComponent(jPanel4);

      java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
      gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints10.weightx = 1.0;
      gridBagConstraints10.weighty = 1.0;
      jPanel6.add(_downPanel, gridBagConstraints10);

      java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
      gridBagConstraints11.gridx = 0;
      gridBagConstraints11.gridy = 1;
      gridBagConstraints11.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints11.weightx = 1.0;
      gridBagConstraints11.weighty = 1.0;
      gridBagConstraints11.insets = new java.awt.Insets(5, 0, 0, 0);
      jPanel1.add(jPanel6, gridBagConstraints11);

      java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
      gridBagConstraints12.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints12.weightx = 1.0;
      gridBagConstraints12.weighty = 1.0;
      gridBagConstraints12.insets = new java.awt.Insets(0, 13, 0, 13);
      getContentPane().add(jPanel1, gridBagConstraints12);

      jPanel31.setLayout(new java.awt.GridBagLayout());
      jPanel31.setAlignmentX(0.0F);
      jPanel31.setAlignmentY(0.0F);
      jPanel31.setMinimumSize(new java.awt.Dimension(520, 35));
      jPanel31.setPreferredSize(new java.awt.Dimension(520, 35));
      jPanel9.setLayout(new java.awt.GridBagLayout());
      _browse.setFont(new java.awt.Font("Dialog", 0, 11));
      _browse.setText(_i18n.getString("Browse"));
      _browse.addActionListener(new java.awt.event.ActionListener() {

              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  _browseActionPerformed(evt);
              }
          });
      jPanel9.add(_browse, new java.awt.GridBagConstraints());

      java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
      gridBagConstraints13.gridx = 0;
      gridBagConstraints13.gridy = 0;
      gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints13.insets = new java.awt.Insets(10, 13, 0, 0);
      jPanel31.add(jPanel9, gridBagConstraints13);

      jPanel11.setLayout(new java.awt.GridBagLayout());
      _acceptButton.setFont(new java.awt.Font("Tahoma", 0, 12));
      _acceptButton.setText(_i18n.getString("acceptBtn"));
      _acceptButton.setToolTipText("");
      // Accept stays disabled until a row is clicked or setTableFocus selects one.
      _acceptButton.setEnabled(false);
      _acceptButton.addActionListener(new java.awt.event.ActionListener() {

              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  _acceptButtonActionPerformed(evt);
              }
          });
      java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
      gridBagConstraints15.insets = new java.awt.Insets(0, 0, 0, 11);
      jPanel11.add(_acceptButton, gridBagConstraints15);

      _cancellBtn.setFont(new java.awt.Font("Tahoma", 0, 12));
      _cancellBtn.setText(_i18n.getString("_cancellButon"));
      _cancellBtn.setToolTipText("");
      _cancellBtn.addActionListener(new java.awt.event.ActionListener() {

              public void actionPerformed(java.awt.event.ActionEvent evt) {
                  _cancellBtnActionPerformed(evt);
              }
          });
      jPanel11.add(_cancellBtn, new java.awt.GridBagConstraints());

      java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
      gridBagConstraints14.gridx = 1;
      gridBagConstraints14.gridy = 0;
      gridBagConstraints14.anchor = java.awt.GridBagConstraints.EAST;
      gridBagConstraints14.weightx = 1.0;
      gridBagConstraints14.weighty = 1.0;
      gridBagConstraints14.insets = new java.awt.Insets(10, 13, 0, 13);
      jPanel31.add(jPanel11, gridBagConstraints14);

      java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
      gridBagConstraints16.gridx = 0;
      gridBagConstraints16.gridy = 1;
      gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints16.weightx = 1.0;
      gridBagConstraints16.insets = new java.awt.Insets(0, 0, 13, 0);
      getContentPane().add(jPanel31, gridBagConstraints16);

      // pack sets the dialog size from the preferred sizes above, which the constructor's centring
      // depends on.
      pack();
   }
   //GEN-END:initComponents

   private void _viewCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__viewCheckBoxActionPerformed

   }//GEN-LAST:event__viewCheckBoxActionPerformed

   /**
    * Turning the box on shows the preview pane, previews the current row and repacks. Turning it
    * off only hides the pane and keeps its content.
    */
   private void _viewCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event__viewCheckBoxItemStateChanged

      if (_viewCheckBox.isSelected()) {
         _viewJSPane.setVisible(true);
         preview();
         this.pack();
         this.repaint();
      }
      else {
         _viewJSPane.setVisible(false);
      }
   }//GEN-LAST:event__viewCheckBoxItemStateChanged

   /**
    * Opens a folder-based chooser. Only a return of 1 together with a non-null item stores that
    * ResourceInfo as the selection and closes this dialog; otherwise this dialog stays open
    * unchanged.
    */
   private void _browseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__browseActionPerformed

      FolderFetcher provider = new FolderFetcher(_core, _mod);
      OpenDialog op = new OpenDialog(provider);
      op.setTitle(_i18n.getString("Choose_Resource"));
      op.setName(_i18n.getString("Resource_Chooser"));
      op.centerOnCoreWnd();

      int ret = op.showDlg();

      if (ret == 1) {

         ResourceInfo resource = op.getSelectedItem();
         if (resource != null) {
            

            _selection = resource;
            this.setVisible(false);
            this.dispose();

         }
      }
   }//GEN-LAST:event__browseActionPerformed

   /**
    * Refreshes the lower area for the selected row. It clears the preview, enables Accept and the
    * checkbox, and reads name, type, description and ids from whichever kind of hit the row holds.
    * For URL resources it adds an availability warning, then writes the HTML description and
    * previews images or text when the checkbox is on. All errors are printed and end the handler.
    */
   final void _resourceTableMouseClicked(java.awt.event.MouseEvent evt) {

      try {
         _acceptButton.setEnabled(true);
         _viewJSPane.getViewport().setView(null);
         _image = null;
         // With no row selected, getSelectedRow is -1, elementAt throws, and the catch ends the
         // handler after the preview was already cleared and Accept enabled.
         AllInfo info = (AllInfo) _resources.elementAt(_resourceTable.getSelectedRow());
         if (_resourceTable.getSelectedRow() >= 0){         
            _viewCheckBox.setEnabled(true);
         }
         String name = null;
         String path = null;
         String desc = null;
         String type = null;
         ObjectId sid = null;
         ObjectId pid = null;
         ObjectId rid = null;

         // The sid is decoded with the same separator as the addToList overload that produced the
         // row: '-' for search results, 'a' for documents.
         if (info._info instanceof ResourceSearchResult) {
            ResourceSearchResult rsr = (ResourceSearchResult) info._info;
            name = rsr.getName();
            new IconMapper();
            type = IconMapper.getUserFriendlyName(rsr.getMIMEType().toString());
            desc = rsr.getDesc();
            sid = new ObjectId(rsr.getSid().replace('-', ':'));
            pid = new ObjectId(rsr.getPid());
            rid = new ObjectId(rsr.getRid());
         }
         else {
            Document doc = (Document) info._info;
            name = doc.get("title");;
            desc = doc.get("desc");
            new IconMapper();
            type = IconMapper.getUserFriendlyName(new MIMEType(doc.get("mimeType")).toString());
            sid = new ObjectId(doc.get("sid").replace('a', ':'));
            pid = new ObjectId(doc.get("pid"));
            rid = new ObjectId(doc.get("rid"));
         }

         String msg = new String();
         // The comparison uses the friendly type name from IconMapper, not the raw MIME string.
         if (type.equalsIgnoreCase("URL")) {
            //the resource type is a URL so see if the UTL is avalible
            String problem = null;
            // On a first visit the URL is checked through a freshly fetched reader. A cached "bad"
            // sets a problem without checking again, and a cached "ok" leaves problem null. In
            // both cases the same value is written back below.
            String result = (String) _checkedUrls.get(rid);
            if (result == null) {
               //we have not checked it so check it
               ResourceReader rr = this.getResourceReader(sid, pid, rid);
               URL url = rr.getURLToResource();
               problem = UrlValidator.checkURL(url);
            }
            else {
               if (!result.equals("ok")) {
                  problem = "bad page";
               }
               else {
                  //do nothing for now
               }
            }
            //problem will be null if there is no problem
            if (problem != null) {
               _checkedUrls.put(rid, "bad" );
               // The warning icon is loaded from the classpath, and its URL path is placed in the
               // img tag's src.
               URL url = this.getClass().getClassLoader().getResource("nlk/util/images/icons/warningSmall.gif");
               msg = "<img src='" + url.getPath() + "'> The web page associated with this resource is not avalible<P><br>";           
            } else{
               _checkedUrls.put(rid, "ok" );
               
            }
         }

         
         
         String text = new String();
         // Fields are concatenated as they are, so a missing description appears as the text
         // "null".
         text = "<Font face='Arial' size='3'>"
              + msg 
              + "<B>Resource Properties" + "</B><BR>"
              + _i18n.getString("Resource_Name:_") + name + "<BR>"
              + _i18n.getString("Resource_Type:_") + type + "<BR>"
              + _i18n.getString("Location:_") + info._location + "<BR>"
              + _i18n.getString("Description:_") + desc;

         _descArea.setText(text);
         
         // Substring tests on the friendly name match either capitalisation of the first letter,
         // for example both "Image" and "image".
         if ((type.indexOf("mage") >= 0 || type.indexOf("ext") >= 0)
              && _viewCheckBox.isSelected()) {
            preview();
         }

      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Clearing the selection before disposing lets the caller tell a cancel apart from an accept.
    */
   private void _cancellBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__cancellBtnActionPerformed

      _selection = null;
      this.setVisible(false);
      this.dispose();
   }//GEN-LAST:event__cancellBtnActionPerformed

   /**
    * Stores the row's original hit object from AllInfo._info, not the AllInfo itself. With no
    * selected row the selection is cleared, and the dialog closes in both cases.
    */
   private void _acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__acceptButtonActionPerformed

      

      int selected = _resourceTable.getSelectedRow();



      if (selected > -1) {

         _selection = ((AllInfo) _resources.elementAt(selected))._info;

      }
      else {
         _selection = null;
      }

      this.setVisible(false);
      this.dispose();
      
   }//GEN-LAST:event__acceptButtonActionPerformed

   /**
    * Has the same effect as Cancel: the selection is cleared and the dialog disposed.
    */
   final void closeDialog(java.awt.event.WindowEvent evt) {
      _selection = null;
      this.setVisible(false);
      this.dispose();
      
   }

   /**
    * Returns the internal vector itself, so changes to it shift the row-to-entry pairing the
    * handlers rely on.
    */
   public Vector getResources() {
    
      return _resources;
   }

   /**
    * Returns the hit at index i and, as a side effect, makes it the current selection; an index
    * outside the vector throws ArrayIndexOutOfBoundsException.
    */
   public Object getRInfo(int i) {

      _selection = ((AllInfo) _resources.elementAt(i))._info;
      return _selection;
   }

   /**
    * Stays null until the Hits overload of addToList has stored a reader.
    */
   public ResourceReader getlastRR (){
      
      return _lastRR;
   
   } 
   /**
    * Scans the table model row by row and returns the first row whose name and location both equal
    * the arguments exactly, with case counted, or -1. The path must be in getPath's form. For
    * example, name "logo" and path "Root/Images/" match a row showing those values. Each
    * comparison is also printed to standard output.
    */
   public int fixBest(String name, String path) {
      for (int i = 0; i < _tableModel.getRowCount(); i++) {
         String name1 = (String) _tableModel.getValueAt(i, 1);
         String path1 = (String) _tableModel.getValueAt(i, 2);
         System.out.println("theName: " + name);
         System.out.println("thePath: " + path);

         System.out.println("name: " + name1);
         System.out.println("path: " + path1);
         System.out.println("-----------------");
         if (name1.equals(name) && path1.equals(path)) {
            System.out.println("Can be fixed automatly");
            return i;
         }
      }
      return -1;
   }
}
