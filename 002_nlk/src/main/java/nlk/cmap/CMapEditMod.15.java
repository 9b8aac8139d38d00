package nlk.cmap;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

public class CMapEditMod implements Module {

  public static StyleSheet defaultStyleSheet = new StyleSheet();
  protected Core _core;

  protected Module _thisMod = this;

  /**
   * Utility method to create a graphical connection between the given nodes
   */
  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp,
      GraphicalNode firstGN,
      GraphicalNode secondGN,
      ObjectId actionId) {
    // Returns null only if building the Connection or GraphicalConnection failed. Any later
    // failure, including posting the add event, is printed and the built connection is still
    // returned.
    GraphicalConnection gc = null;
    try {
      Node firstNode = firstGN.getNodeRef();
      Node secondNode = secondGN.getNodeRef();
      Connection conn = new Connection(firstNode, secondNode);
      gc = new GraphicalConnection(conn);
      StyleSheet ss = new StyleSheet();
      StyleSheet cmapSS = null;
      StyleSheet defaultNamedCmapSS = null;
      try {
        cmapSS = cmapComp.getGraphicalConceptMapRef().getStyleSheet();
        defaultNamedCmapSS = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      }
      catch (Exception e) {
        //Ignore just leave cmapSS
      }

      if (cmapSS == null) {
        cmapSS = defaultStyleSheet;
      }

      // Every connection style key of the map sheet is copied into a new sheet owned by this
      // connection, skipping null values. The shared default sheet is used when the map has no
      // sheet or the lookup threw.
      Enumeration eKeys = cmapSS.getAllKeysStartingWith("nlk.base.GraphicalConnection");
      while (eKeys.hasMoreElements()) {
        String key = (String) eKeys.nextElement();
        Object obj = cmapSS.get(key);
        if (obj != null) {
          ss.put(key, obj);
        }
      }
      // Keys that the named default sheet also defines are removed from the local copy before that
      // sheet is set as parent. Only keys it does not define keep the values copied from the map
      // sheet.
      if (defaultNamedCmapSS != null) {
        Enumeration namedKeys = defaultNamedCmapSS.getAllKeysStartingWith("nlk.base.GraphicalConnection");
        while (namedKeys.hasMoreElements()) {
          ss.remove( (String) (namedKeys.nextElement()));
        }
        ss.setParent(defaultNamedCmapSS);
      }
      gc.setStyleSheet(ss);
      gc.setFirstGraphicalNodeRef(firstGN);
      gc.setSecondGraphicalNodeRef(secondGN);
      // The connection is added to the map through an event posted to the core. actionId is passed
      // through unchanged.
      CMapAddConnectionEvt addConnEvt = new CMapAddConnectionEvt(_thisMod);
      addConnEvt._actionId = actionId;
      addConnEvt._ge = gc;
      addConnEvt._cmapComp = cmapComp;
      try {
        _core.postModuleEvt(addConnEvt);
      }
      catch (Exception e) {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();

    }
    return gc;

  }
  protected static PageFormat _pageFormat = new PageFormat(); //page information
  protected static int iPgsWide = 1; //number of pages wide the print job is
  protected static int iPgsHigh = 1; //number of pages high the print jobis
  protected I18N _i18N;

  protected static File _lastSaveDirectory = null;

  //Thread that opens a resource link
  public static class OpenResourceThread
      extends Thread {
    GraphicalResourceLink _grl;
    ResourceLink _rl;
    ObjectId _pSvrId;
    ObjectId _pPrjId;
    CoreWnd _parent;
    private final CMapEditMod _outer;

    public OpenResourceThread(CMapEditMod outer, ResourceLink rl,
        ObjectId pSvrId, ObjectId pPrjId,
        CoreWnd cw) {
      _outer = outer;
      _grl = null;
      _rl = rl;
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = cw;
    }

    public OpenResourceThread(CMapEditMod outer, GraphicalResourceLink grl,
        ObjectId pSvrId, ObjectId pPrjId,
        CoreWnd cw) {
      _outer = outer;
      _grl = grl;
      _rl = _grl.getResourceLinkRef();
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = cw;
    }

    public void run() {
      _outer.openResource(_grl, _rl, _pSvrId, _pPrjId, _parent);
    }
  }

  private Boolean _bDragThreadLock = new Boolean(true);

  /**
   * This Runnable loops forever, and start and stop only change the state it polls under
   * _bDragThreadLock. While started, every 100 ms it scrolls the viewport by _dxy and reposts the
   * event. While stopped, it checks again every 10 ms.
   */
  public class MyDragThread
      implements Runnable {

    /**
     * This does not create a thread; it only arms the running loop. A viewport is taken only when
     * the component sits in a scroll pane. Otherwise only the event is reposted.
     */
    public void start(CMapEvt me, Point dxy) {
      synchronized (_bDragThreadLock) {
        _me = me;
        _dxy = dxy;
        if (_me._cmapComp != null &&
            _me._cmapComp.getContainingScrollPane() != null) {
          _jvp = _me._cmapComp.getContainingScrollPane().getViewport();
        }
        _bStop = false;
      }
    }

    public void stop() {
      synchronized (_bDragThreadLock) {
        _bStop = true;
        _dxy = null;
        _me = null;
        _jvp = null;
      }
    }

    public void run() {
      long sleepMs = 100;
      while (true) {
        try {
          Thread.sleep(sleepMs);
        }
        catch (Exception ex) {}
        synchronized (_bDragThreadLock) {
          if (_bStop) {
            sleepMs = 10;
          }
          else {
            sleepMs = 100;
            try {
              if (_jvp != null) {
                // The new view position is clamped at 0 on both axes. For example, a view at
                // (5,40) with _dxy (-20,10) becomes (0,50).
                Point pt = _jvp.getViewPosition();
                pt.x += _dxy.x;
                pt.y += _dxy.y;
                if (pt.x < 0) {
                  pt.x = 0;
                }
                if (pt.y < 0) {
                  pt.y = 0;
                }
                _jvp.setViewPosition(pt);
                //Dragging Cursor has to move, too...
                _lastMousePos.x += (pt.x - _lastViewPos.x);
                _lastMousePos.y += (pt.y - _lastViewPos.y);
                _lastViewPos = pt;
              }
              if (_me != null) {
                // The step is converted to map coordinates and the same event object is posted
                // again on every tick. Most event types add the step to their stored position, so
                // it grows each tick. Relative-location events are overwritten with only this
                // tick's step.
                Point p = _me._cmapComp.ComponentToMap(_dxy);
                if (_me instanceof CMapModifyEntityCtrlPtEvt) {
                  ( (CMapModifyEntityCtrlPtEvt) _me)._x += p.x;
                  ( (CMapModifyEntityCtrlPtEvt) _me)._y += p.y;
                }
                else if (_me instanceof CMapUpdateNewConnectionEvt) {
                  ( (CMapUpdateNewConnectionEvt) _me)._pt.x += p.x;
                  ( (CMapUpdateNewConnectionEvt) _me)._pt.y += p.y;
                }
                else if (_me instanceof CMapUpdateDragSelectEvt) {
                  ( (CMapUpdateDragSelectEvt) _me)._x += p.x;
                  ( (CMapUpdateDragSelectEvt) _me)._y += p.y;
                }
                else if (_me instanceof CMapUpdateLassoSelectEvt) {
                  ( (CMapUpdateLassoSelectEvt) _me)._x += p.x;
                  ( (CMapUpdateLassoSelectEvt) _me)._y += p.y;
                }
                else if (_me instanceof CMapModifyEntityRelativeLocationEvt) {
                  ( (CMapModifyEntityRelativeLocationEvt) _me)._x = p.x;
                  ( (CMapModifyEntityRelativeLocationEvt) _me)._y = p.y;

                }

                _core.postModuleEvt(_me);
              }
            }
            catch (Exception ex) {
              System.out.println("stack trace in MyDragThread::run()");
              ex.printStackTrace();
            }
          }
        }
      }
    }
    protected Point _dxy = null;
    protected CMapEvt _me = null;
    protected boolean _bStop = true;
    protected JViewport _jvp = null;
  }

  protected Point _lastMousePos = null;
  protected Point _lastViewPos = null;

  protected ObjectId _actionId = null;
  /**
   * The list is built once and cached in the static imgFltrs, so every instance shares the first
   * result. The count comes from "Export_To_Image_Num_Filters". Filter j then reads keys such as
   * "Export_Image_Filter_2_Description", "Export_Image_Filter_2_Num_exts" and
   * "Export_Image_Filter_2_ext_1". A missing key comes back as text starting with "MISSING I18N
   * KEY=".
   */
  protected Vector getImgFilters() {
    if (imgFltrs != null) {
      return imgFltrs;
    }

    imgFltrs = new Vector(3);
    final String PREFIX = "Export_Image_Filter_";
    final String SUFFIX = "_Description";
    int minDigits = 1;
    int maxDigits = 1;
    String description = null;
    ImageFilter filter = null;
    String temp = null;
    int numFileFilters = 0;
    int numExts = 0;
    String countValue = null;
    temp = _i18N.getString("Export_To_Image_Num_Filters");
    // If the count is missing or not a number, no filters are read and the JPEG fallback below is
    // used.
    if (!temp.startsWith("MISSING I18N KEY=")) {
      try {
        numFileFilters = Integer.parseInt(temp);
      }
      catch (Exception e) {
        System.out.println("***>>> Invalid value for number of Filters in encodings file.");
      }
      for (int j = 1; j <= numFileFilters; j++) {
        description = _i18N.getString(PREFIX + j + SUFFIX);
        if (!description.startsWith("MISSING I18N KEY=")) {
          filter = new ImageFilter(this);
          filter.setDescription(" " + description);
          numExts = 0;
          temp = _i18N.getString(PREFIX + j + "_Num_exts");
          if (!temp.startsWith("MISSING I18N KEY=")) {
            try {
              numExts = Integer.parseInt(temp);
            }
            catch (Exception e) {
              System.out.println("***>>> Invalid value for number of Exts for filter '" + j + "' in encodings file.");
            }
          }
          String ext = null;
          boolean isDefault = false;
          for (int k = 1; k <= numExts; k++) {
            ext = null;
            try {
              ext = _i18N.getString(PREFIX + j + "_ext_" + k);
            }
            catch (Exception e) {
            }
            if (ext.startsWith("MISSING I18N KEY=")) {
              System.out.println("*****>>> IGNORE PREVIOUS I18N Warning!!!");
            }
            else {
              isDefault = false;
              // The first listed extension of a filter is its default.
              if (k == 1) {
                isDefault = true;
              }
              filter.addExt(ext, isDefault);
            }

          } //end for each extension for this filter description
          //Only add the filter if it has at least one extension
          if (numExts > 0) {
            imgFltrs.add(filter);
          }
        } //end if current description is described properly
      } //end for each filter described in the encodings file
    }
    // The JPEG fallback ensures the returned list is never empty.
    if (imgFltrs.isEmpty()) {
      filter = new ImageFilter(this);
      filter.setDescription("JPEG image (.jpg, .jpeg)");
      filter.addExt("jpg", true);
      filter.addExt("jpeg", false);
      imgFltrs.add(filter);
    }
    return imgFltrs;
  }
  protected static Vector imgFltrs = null;

  public static class ImageFilter
      extends FileFilter {
    private final CMapEditMod _outer;

    public ImageFilter(CMapEditMod cmem) {
      _outer = cmem;
      _description = "";
      _exts = new Vector(2);
      _defExt = null;
    }

    /**
     * Directories are always accepted so the chooser can navigate into them. Extensions are
     * compared without regard to case, and files without an extension are rejected.
     */
    public boolean accept(File file) {
      if (file.isDirectory()) {
        return true;
      }

      String extension = getExtension(file);
      Enumeration eExts = _exts.elements();
      while ( (extension != null) && eExts.hasMoreElements()) {
        if ( ( (String) eExts.nextElement()).equalsIgnoreCase(extension)) {
          return true;
        }
      }

      return false;
    } //end boolean accept()

    public String getDescription() {
      return _description;
    }

    public void setDescription(String description) {
      _description = description;
    }

    /**
     * A null extension is ignored. The first extension becomes the default unless a later one is
     * flagged default, and the last flagged one wins.
     */
    public void addExt(String ext, boolean bDefault) {
      if (ext != null) {
        _exts.add(ext);
        if ( (bDefault) || (_defExt == null)) {
          _defExt = ext;
        }
      }
    }

    public String getDefaultExt() {
      return _defExt;
    }

    protected String _description;
    protected Vector _exts;
    protected String _defExt;
  } //end class ImageFilter
  public static String getExtension(File f) {
    return getExtension(f.getName());
  }

  /**
   * The extension is returned lowercased. For example, "map.CXL" gives "cxl" and "a.b.png" gives
   * "png". ".profile" gives null because the dot is the first character, and "name." gives null
   * because nothing follows the dot.
   */
  public static String getExtension(String s) {
    String ext = null;
    int i = s.lastIndexOf('.');

    if (i > 0 && i < (s.length() - 1)) {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }
  protected boolean _bLassoSelect = false;
    public static class MergeDLG extends CoreDialog implements ActionListener
    {
        protected CMapComponent _cmc = null;
        protected JCheckBox jcbConcepts = null;
        protected JCheckBox jcbLinkingPhrases = null;
        protected JCheckBox jcbDuplicateLabel = null;
        protected Vector vConcepts = new Vector(5);
        protected Vector vLinkingPhrases = new Vector(5);
        protected Hashtable htDuplicateConcepts = new Hashtable(11);
        protected Hashtable htDuplicateLinkingPhrases = new Hashtable(11);
        public Vector _vEvents = new Vector(5);
        private final CMapEditMod _outer;

        /**
         * The dialog is modal, and the lists and checkbox states are fixed once, during
         * construction.
         */
        public MergeDLG(CMapEditMod outer,CoreWnd parent, CMapComponent cmc)
        {
            super(parent, outer._i18N.getString("Merge_Dialog_Title"), true);
            _outer = outer;
            _cmc = cmc;
            initDialog();
        }
        protected void initDialog()
        {
            Font f = GeneralUtils.FONT_TAHOMA_11;
            JLabel jlabTopMsg = new JLabel(_outer._i18N.getString("Merge_Dialog_Text"));
            jlabTopMsg.setFont(f);
            jcbConcepts =
                new JCheckBox(_outer._i18N.getString("Merge_Dialog_Concepts"));
            jcbConcepts.setFont(f);
            jcbLinkingPhrases =
                new JCheckBox(_outer._i18N.getString("Merge_Dialog_LinkingPhrases"));
            jcbLinkingPhrases.setFont(f);

            jcbDuplicateLabel =
                new JCheckBox(_outer._i18N.getString("Merge_Dialog_Duplicate_Labels"));
            jcbDuplicateLabel.setFont(f);

            JButton jbOk =
                new JButton(_outer._i18N.getString("Merge_Dialog_Ok_Btn_Text"));
            jbOk.setFont(f);
            jbOk.setActionCommand("OK");
            jbOk.addActionListener(this);
            JButton jbCancel =
                new JButton(_outer._i18N.getString("Merge_Dialog_Cancel_Btn_Text"));
            jbCancel.setFont(f);
            jbCancel.setActionCommand("CANCEL");
            jbCancel.addActionListener(this);
            // The current selection is used first. Only when it holds no concepts and no linking
            // phrases is the whole map scanned instead.
            Enumeration eEntities = _cmc.getSelectedGraphicalEntitys();
            boolean bDups = getNodesToProcess(eEntities);
            if (vConcepts.size() < 1
                && vLinkingPhrases.size() < 1)
            {
                eEntities = _cmc.getAllGraphicalEntitys();
                bDups = getNodesToProcess(eEntities);
            }
            // A merge kind can be chosen only when at least two nodes of that kind were found.
            if (vConcepts.size() > 1)
            {
                jcbConcepts.setSelected(true);
            }
            else
            {
                jcbConcepts.setSelected(false);
                jcbConcepts.setEnabled(false);
            }
            if (vLinkingPhrases.size() > 1)
            {
                jcbLinkingPhrases.setSelected(true);
            }
            else
            {
                jcbLinkingPhrases.setSelected(false);
                jcbLinkingPhrases.setEnabled(false);
            }
            if (bDups)
            {
                jcbDuplicateLabel.setSelected(true);

            }
            else
            {
                jcbDuplicateLabel.setSelected(false);
                jcbDuplicateLabel.setEnabled(false);
            }
            JPanel jp =
                new JPanel(new BorderLayout());
            jp.setBorder(new EmptyBorder(13, 13, 13, 13));
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(jp);
            jp.add(jlabTopMsg, BorderLayout.NORTH);
            Box box = Box.createVerticalBox();
            box.setBorder(new EmptyBorder(0, 10, 20, 0));
            box.add(Box.createVerticalStrut(10));
            box.add(jcbConcepts);
            box.add(Box.createVerticalStrut(5));
            box.add(jcbLinkingPhrases);
            box.add(Box.createVerticalStrut(10));
            box.add(new JSeparator(SwingConstants.HORIZONTAL));
            box.add(Box.createVerticalStrut(10));
            box.add(jcbDuplicateLabel);
            jp.add(box, BorderLayout.CENTER);
            box = Box.createHorizontalBox();
            box.add(Box.createHorizontalGlue());
            box.add(jbOk);
            box.add(Box.createHorizontalStrut(11));
            box.add(jbCancel);
            jp.add(box, BorderLayout.SOUTH);

            pack();
            setResizable(false);
            centerOnCoreWnd();
        }
        /**
         * Clears and refills both lists and both label tables. Concepts are grouped by lowercased,
         * trimmed label and linking phrases by their exact label. For example, "Water " and
         * "water" fall in one concept group, while linking phrases "is" and "Is" stay apart.
         * Returns true if any group holds more than one node.
         */
        protected boolean getNodesToProcess(Enumeration eEntities)
        {
            vConcepts.removeAllElements();
            vLinkingPhrases.removeAllElements();
            htDuplicateConcepts.clear();
            htDuplicateLinkingPhrases.clear();
            boolean bDups = false;
            String key = null;
            while (eEntities.hasMoreElements())
            {
                Object obj = eEntities.nextElement();
                if (obj instanceof GraphicalConcept)
                {
                    vConcepts.add(obj);
                    key = ((GraphicalNode)obj).getNodeLabel().toLowerCase().trim();
                    Vector vOfNodes = null;
                    if (htDuplicateConcepts.containsKey(key))
                    {
                        vOfNodes = (Vector)htDuplicateConcepts.get(key);
                        vOfNodes.add(obj);
                        bDups = true;
                    }
                    else
                    {
                        vOfNodes = new Vector(5);
                        htDuplicateConcepts.put(key, vOfNodes);
                        vOfNodes.add(obj);

                    }
                }
                else if (obj instanceof GraphicalLinkingPhrase)
                {
                    vLinkingPhrases.add(obj);
                    key = ((GraphicalNode)obj).getNodeLabel();
                    Vector vOfNodes = null;
                    if (htDuplicateLinkingPhrases.containsKey(key))
                    {
                        vOfNodes = (Vector)htDuplicateLinkingPhrases.get(key);
                        vOfNodes.add(obj);
                        bDups = true;
                    }
                    else
                    {
                        vOfNodes = new Vector(5);
                        htDuplicateLinkingPhrases.put(key, vOfNodes);
                        vOfNodes.add(obj);
                    }
                }
            }
            return bDups;
        }

        public void actionPerformed(ActionEvent ae)
        {
            if (ae.getActionCommand().equalsIgnoreCase("OK"))
            {
                Enumeration eEntities = null;
                Vector vNodesToMerge = null;
                Vector vOfNodes = null;
                String key = null;
                ObjectId actionId = new ObjectId();
                CMapMergeNodesEvt mnevt = null;
                // With duplicate labels checked, one event is made per label group of two or more
                // nodes, each targeting the first node of its group. Otherwise one event per kind
                // merges all collected nodes into the first. All events share one actionId and are
                // only collected in _vEvents, not posted here.
                if (jcbDuplicateLabel.isSelected())
                {
                    if (jcbConcepts.isSelected())
                    {
                        eEntities = htDuplicateConcepts.elements();
                        while (eEntities.hasMoreElements())
                        {
                            vOfNodes = (Vector)eEntities.nextElement();
                            if (vOfNodes.size() > 1)
                            {
                                mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                                mnevt._actionId = actionId;
                                mnevt._cmapComp = _cmc;
                                mnevt._ge = (GraphicalEntity)vOfNodes.elementAt(0);
                                mnevt._vNodesToMerge = vOfNodes;
                                _vEvents.add(mnevt);
                            }
                        }
                    }
                    if (jcbLinkingPhrases.isSelected())
                    {
                        eEntities = htDuplicateLinkingPhrases.elements();
                        while (eEntities.hasMoreElements())
                        {
                            vOfNodes = (Vector)eEntities.nextElement();
                            if (vOfNodes.size() > 1)
                            {
                                mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                                mnevt._actionId = actionId;
                                mnevt._cmapComp = _cmc;
                                mnevt._ge = (GraphicalEntity)vOfNodes.elementAt(0);
                                mnevt._vNodesToMerge = vOfNodes;
                                _vEvents.add(mnevt);
                            }
                        }
                    }
                }
                else
                {
                    if (jcbConcepts.isSelected() && vConcepts.size() > 1)
                    {
                        mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                        mnevt._actionId = actionId;
                        mnevt._cmapComp = _cmc;
                        mnevt._ge = (GraphicalEntity)vConcepts.elementAt(0);
                        mnevt._vNodesToMerge = vConcepts;
                        _vEvents.add(mnevt);
                    }
                    if (jcbLinkingPhrases.isSelected() && vLinkingPhrases.size() > 1)
                    {
                        mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                        mnevt._actionId = actionId;
                        mnevt._cmapComp = _cmc;
                        mnevt._ge = (GraphicalEntity)vLinkingPhrases.elementAt(0);
                        mnevt._vNodesToMerge = vLinkingPhrases;
                        _vEvents.add(mnevt);
                    }
                }
            }
            // The dialog closes on both OK and Cancel. After Cancel, _vEvents stays empty.
            dispose();
        }
    }
}
