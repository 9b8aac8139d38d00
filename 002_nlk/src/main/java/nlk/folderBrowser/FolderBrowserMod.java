/*
 * Runs the Views window as a core Module. getFromCore builds the main window on the Swing thread
 * with its My Cmaps and Places trees, a history table and a favorites tree. Menu items, popup
 * items, tool bar buttons and keys all end in the public handle methods named in MENU_ITEMS; tool
 * bar buttons and keys start them on threads of their own. Each handler finds the FBHelper of the
 * window it acts on through helperFor and passes it the folder work. Every shown tree node is kept
 * by id in _viewNodes, so clipboard, delete and event handlers carry ids and look the nodes up
 * when they act. Tree changes made off the Swing thread go through runInSwing and the small
 * Runnable classes below, and the favorites are written to the application settings whenever they
 * change.
 */
package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.dtservice.DiscussionThreadService;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.resio.ProjectManager;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Drives the Views window (FolderBrowserWnd): it owns the My Cmaps and Places trees, the history
 * table and the favorites tree, keeps the view nodes by id, and answers the window's menus, keys
 * and events. The folder work itself is done through an FBHelper per window.
 */
public class FolderBrowserMod implements Module
{
  /**
   * Keeps the core for every later call and loads the string resources; a null core fails here
   * rather than at the first registration.
   */
  public void initialize(Core core) throws Exception
  {
    if (core == null) throw new NullPointerException("core");
    _core = core;
    initI18N();
  }

  private void initI18N()
  {
    // getName and getDescription call this too, so they work whether or not initialize has run
    // yet; the resources are loaded only once.
    if (_i18N == null) _i18N = new I18N("nlk.folderBrowser.encodings.Resources");
  }

  public String getName()
  {
    initI18N();
    return _i18N.getString("Module_Name");
  }

  public String getVersion()
  {
    return "1.0";
  }

  public String getDescription()
  {
    initI18N();
    return _i18N.getString("Module_Description");
  }

  public String getAuthorAddress()
  {
    return "author@modules.example";
  }

  public void registerDSTypes() throws Exception
  {
  }

  /**
   * Registers the two popup types that addMenus fills and addEvtHandlers listens to; the tabbed
   * pane popup gets only an Open item.
   */
  public void registerPopupTypes() throws Exception
  {
    _core.registerPopupType(POPUP_TYPE);
    _core.registerPopupType("TabbedPanePopup");
  }

  /**
   * The File, Edit and View items of the browser window and its popup. Specs are fixed names; the
   * shown texts, orders and mnemonics come from the resource file.
   */
  public void addMenus() throws Exception
  {
    _core.addWndMenu(this, WND_TYPE, "View", new MenuParams(_i18N.getString("View_Menu_Text"),
        Integer.parseInt(_i18N.getString("View_Menu_Order")),
        SysUtils.getKeyCode(_i18N.getString("View_Menu_Mnemonic"))));
    // Each spec gives its resource keys by turning the slash into an underscore, so "Edit/Cut"
    // reads Edit_Cut_Text, Edit_Cut_Order, Edit_Cut_Mnemonic and Edit_Cut_ShortCutKey; a missing
    // or non-numeric order makes Integer.parseInt throw and addMenus fail.
    for (int i = 0; i < MENU_ITEMS.length; i++)
    {
      String key = MENU_ITEMS[i][0].replace('/', '_');
      MenuItemParams mip = new MenuItemParams(_i18N.getString(key + "_Text"),
          Integer.parseInt(_i18N.getString(key + "_Order")),
          SysUtils.getKeyCode(_i18N.getString(key + "_Mnemonic")),
          SysUtils.getKeyStroke(_i18N.getString(key + "_ShortCutKey")));
      _core.addWndMenuItem(this, WND_TYPE, MENU_ITEMS[i][0], mip);
      // The popup item is named by the part after the slash, "Cut" for "Edit/Cut", and gets the
      // same text and order but no mnemonic or shortcut.
      _core.addPopupMenuItem(this, POPUP_TYPE, MENU_ITEMS[i][0].substring(MENU_ITEMS[i][0].indexOf('/') + 1),
          new MenuItemParams(_i18N.getString(key + "_Text"), Integer.parseInt(_i18N.getString(key + "_Order"))));
    }
    // The tabbed pane popup's Open reuses the File_Open text at a fixed order of 10.
    _core.addPopupMenuItem(this, "TabbedPanePopup", "Open", new MenuItemParams(_i18N.getString("File_Open_Text"), 10));
  }

  public void addEvtHandlers() throws Exception
  {
    // The window menu item and the popup item of each spec go to the same handler, so a command
    // behaves the same from either place.
    for (int i = 0; i < MENU_ITEMS.length; i++)
    {
      _core.registerForWndMenuItemEvt(this, WND_TYPE, MENU_ITEMS[i][0], new MenuItemChosenEvt(), this, MENU_ITEMS[i][1], 18);
      _core.registerForPopupMenuItemEvt(this, POPUP_TYPE, MENU_ITEMS[i][0].substring(MENU_ITEMS[i][0].indexOf('/') + 1),
          new MenuItemChosenEvt(), this, MENU_ITEMS[i][1], 18);
    }
    _core.registerForPopupMenuItemEvt(this, "TabbedPanePopup", "Open", new MenuItemChosenEvt(), this, "handleFileOpen", 18);
    // A changed root directory is handled like the resource manager becoming ready: both list the
    // local root and the places again.
    _core.registerForModuleEvt(this, new ResMngrReadyEvt(), this, "handleResMngrReadyEvt", 18);
    _core.registerForModuleEvt(this, new RootDirectoryChangedEvt(), this, "handleResMngrReadyEvt", 18);
    // Found, changed and removed servers share one handler, which tells them apart by their class.
    _core.registerForModuleEvt(this, new ServerFoundEvt(), this, "handleServerEvt", 18);
    _core.registerForModuleEvt(this, new ServerChangedEvt(), this, "handleServerEvt", 18);
    _core.registerForModuleEvt(this, new ServerRemovedEvt(), this, "handleServerEvt", 18);
    _core.registerForModuleEvt(this, new GetSelectedViewNodeEvt(), this, "handleGetSelectedViewNodeEvt", 17);
    _core.registerForModuleEvt(this, new NewFolderBrowserWndEvt(), this, "handleNewFolderBrowserWndEvt", 17);
    _core.registerForModuleEvt(this, new CopyViewNodesEvt(), this, "handleCopyViewNodesEvt", 18);
    _core.registerForModuleEvt(this, new CMapMapSavedEvt(), this, "handleCMapMapSavedEvt", 18);
    _core.registerForModuleEvt(this, new DTServiceRequestRepEvt(), this, "handleDTServiceRequestRepEvt", 18);
    _core.registerForModuleEvt(this, new AddFavoritesEvt(), this, "handleAddFavoritesEvt", 10);
    _core.registerForModuleEvt(this, new CopyFavoritesEvt(), this, "handleCopyFavoritesEvt", 10);
    _core.registerForModuleEvt(this, new MoveFavoritesEvt(), this, "handleMoveFavoritesEvt", 10);
    _core.registerForModuleEvt(this, new DeleteFavoritesEvt(), this, "handleDeleteFavoritesEvt", 10);
    // These two are window events of the browser window type, not module events; their handlers
    // pick the helper of the window the event carries.
    _core.registerForWndEvt(this, WND_TYPE, new ChangeViewNodeLabelEvt(), this, "handleChangeViewNodeLabelEvt", 18);
    _core.registerForWndEvt(this, WND_TYPE, new DeleteViewNodesEvt(), this, "handleDeleteViewNodesEvt", 18);
  }

  public void addDSInstances() throws Exception
  {
  }

  /**
   * Opens the Views window, before any module's initCompleted, so that the resource manager's
   * ready event always finds it.
   */
  public void getFromCore() throws Exception
  {
    // The settings are read before the window opens, since openMainWnd restores the favorites from
    // them and hands them to the helper.
    _cmapSettings = (CMapSettings) _core.getAppSettings();
    // invokeAndWait builds the window on the Swing thread and returns only once that is done; an
    // exception inside is printed, not thrown, so getFromCore itself still returns normally.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          openMainWnd();
        }
        catch (Exception x)
        {
          x.printStackTrace();
        }
      }
    });
  }

  public void initCompleted()
  {
  }

  public boolean okToTerminate()
  {
    return true;
  }

  /**
   * Keeps the favorites and the expanded folders in the settings.
   */
  public void preliminaryCleanup() throws Exception
  {
    // The whole favorites root is stored under FAVORITES_KEY; openMainWnd reads the same object
    // back at the next start.
    if (_cmapSettings != null && _favoritesRoot != null) _cmapSettings.put(FAVORITES_KEY, _favoritesRoot);
    // Only the main window's helper is asked to save its tree view.
    if (_fbHelper != null) _fbHelper.saveCurrentTreeView();
  }

  public void finalCleanup()
  {
  }

  // ------------------------------------------------------------------------
  // The window and its trees
  // ------------------------------------------------------------------------

  private void openMainWnd() throws Exception
  {
    // The main window is created and listed first, so it is element 0 of _folderBrowserWnds, which
    // closeWndsWithRootNode depends on to keep it open.
    _folderBrowserWnd = (FolderBrowserWnd) _core.createWnd(WND_TYPE, false);
    _folderBrowserWnds.addElement(_folderBrowserWnd);
    _fbHelper = new FBHelper(_core, this, _folderBrowserWnd, new Mapper(), _cmapSettings);
    // _helpers maps each window to its helper; helperFor and the window event handlers look
    // commands up here.
    _helpers.put(_folderBrowserWnd, _fbHelper);

    _rootNodeMyView = new ViewNode(ImageLoader.getImageAsImageIcon(this, "myView.gif"), _i18N.getString("myCMaps"));
    _rootNodePlacesView = new ViewNode(ImageLoader.getImageAsImageIcon(this, "placesView.gif"), _i18N.getString("places"));
    // Both roots are kept by id so addViewNode can find them as parents and removeViewNode can
    // find them at all.
    _viewNodes.put(_rootNodeMyView._id, _rootNodeMyView);
    _viewNodes.put(_rootNodePlacesView._id, _rootNodePlacesView);
    DefaultTreeModel myViewModel = new DefaultTreeModel(_rootNodeMyView);
    _placesViewModel = new DefaultTreeModel(_rootNodePlacesView);
    // Until the views are listed the My Cmaps root shows only a loading placeholder; addViewNode
    // steps over such nodes when it orders siblings.
    _rootNodeMyView.add(new LoadingNode(myViewModel));
    // These are the main window's models, element 0 of each list; model(treeIndex) answers with
    // element 0 every time.
    _myViewTreeModels.addElement(myViewModel);
    _placesViewTreeModels.addElement(_placesViewModel);
    _myViewTree = newTree(myViewModel, _fbHelper);
    _placesViewTree = newTree(_placesViewModel, _fbHelper);

    // Favorites come back from the settings only if a FavoritesFolderNode is stored there;
    // anything else, or nothing, gives a fresh empty root.
    FavoritesFolderNode saved = null;
    if (_cmapSettings != null && _cmapSettings.get(FAVORITES_KEY) instanceof FavoritesFolderNode)
      saved = (FavoritesFolderNode) _cmapSettings.get(FAVORITES_KEY);
    _favoritesRoot = saved != null ? saved : new FavoritesFolderNode(_i18N.getString("favorites"));
    _favoritesModel = new DefaultTreeModel(_favoritesRoot);
    _favoritesTree = new FavoritesTree(_favoritesModel, _fbHelper);
    _favoritesTree.addKeyListener(new FavoritesTreeKeyListener(this));
    _favoritesTree.addMouseListener(new FavoritesTreeMouseListener(this));

    _historyModel = new HistoryTableModel(_i18N);
    _historyTable = new JTable(_historyModel);
    _historyTable.getTableHeader().addMouseListener(new HeaderSortListener(this));
    _historyTable.addMouseListener(new TableDoubleClickListener(this));
    _historyTable.addKeyListener(new MyKeyListener(this));

    // refresh later asks the window for getTree(treeIndexOf(node)), so index 1 is taken to be My
    // Cmaps and 2 Places.
    _folderBrowserWnd.buildViews(_myViewTree, _placesViewTree, _historyTable, _favoritesTree);
    addToolBar(_folderBrowserWnd);
    _folderBrowserWnd.setTitle(_i18N.getString("wndTitle"));
    _folderBrowserWnd.setSize(640, 480);
    _folderBrowserWnd.setVisible(true);
  }

  /**
   * A tool bar button for each menu item of the window, doing what the item does.
   */
  private void addToolBar(final FolderBrowserWnd wnd)
  {
    // Buttons follow MENU_ITEMS order at positions 10, 20, up to 100, so New Folder sits at 10 and
    // Refresh at 100.
    for (int i = 0; i < MENU_ITEMS.length; i++)
    {
      final String handler = MENU_ITEMS[i][1];
      JButton button = new JButton(_i18N.getString(MENU_ITEMS[i][0].replace('/', '_') + "_Text"));
      // Not focusable, so a click does not take the focus away from the view showing.
      button.setFocusable(false);
      button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          // The handler runs on a new thread, since several handlers wait on dialogs or on event
          // replies.
          new Thread()
          {
            public void run()
            {
              try
              {
                // Set before the call so helperFor, which gets a plain BaseEvt with no menu
                // container, picks this button's window.
                _folderBrowserWnd = wnd;
                // The handler is looked up by its name in MENU_ITEMS; it must be public and take
                // exactly one BaseEvt, or getMethod throws and the exception is only printed.
                FolderBrowserMod.class.getMethod(handler, new Class[] { BaseEvt.class }).invoke(FolderBrowserMod.this, new Object[] { new BaseEvt() });
              }
              catch (Exception x)
              {
                x.printStackTrace();
              }
            }
          }.start();
        }
      });
      wnd.addToolBarItem(button, 10 * (i + 1), -1);
    }
  }

  /**
   * Builds one browser tree and ties its expansion, selection and mouse events to the given
   * helper; the main window and every window made by handleNewFolderBrowserWndEvt use it.
   */
  private FBTree newTree(DefaultTreeModel model, final FBHelper helper)
  {
    final FBTree tree = new FBTree(model, helper);
    tree.setShowsRootHandles(false);
    tree.addKeyListener(new MyKeyListener(this));
    tree.addTreeExpansionListener(new TreeExpansionListener()
    {
      public void treeExpanded(final TreeExpansionEvent evt)
      {
        // Listing a folder waits on the event thread, so it runs on a thread of its own.
        new Thread()
        {
          public void run()
          {
            helper.handleNodeExpanded(evt);
          }
        }.start();
      }

      public void treeCollapsed(TreeExpansionEvent evt)
      {
      }
    });
    tree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent evt)
      {
        // Every selection change, a cleared one included, updates _selectedNodeInfo and posts an
        // event.
        selectionChanged(tree, helper);
      }
    });
    tree.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent evt)
      {
        if (SysUtils.isRightClick(evt))
        {
          // A right click on an unselected row selects just that row first; on a row already
          // selected it keeps a multiple selection, so the popup acts on all of it.
          TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
          if (path != null && !tree.isPathSelected(path)) tree.setSelectionPath(path);
          _core.createPopup(helper._folderBrowserWnd, null, POPUP_TYPE, tree, evt.getX(), evt.getY());
        }
        else if (evt.getClickCount() == 2 && tree.getSelectionPath() != null
            && tree.getSelectionPath().getLastPathComponent() instanceof ResourceNode)
        {
          // A double click on a resource starts the same thread as Enter; double clicking a folder
          // is left to the tree's own expand toggle.
          new MyKeyFileOpenThread(new MyKeyListener(FolderBrowserMod.this)).start();
        }
      }
    });
    return tree;
  }

  /**
   * Keeps _selectedNodeInfo on the last selected node and tells the other modules.
   */
  private void selectionChanged(JTree tree, FBHelper helper)
  {
    // Only the first selected path counts; with several rows selected, the info describes that
    // one.
    TreePath path = tree.getSelectionPath();
    // Every node of these trees is a ViewNode, so the cast holds; an empty selection gives null
    // and ends in a deselected event.
    ViewNode vn = path == null ? null : (ViewNode) path.getLastPathComponent();
    SelectedNodeInfo sni = null;
    // A place with known info stands for its root folder, so it selects like a folder of that
    // server.
    if (vn instanceof PlaceNode && ((PlaceNode) vn)._placeInfo != null)
    {
      PlaceInfo pi = ((PlaceNode) vn)._placeInfo;
      sni = new SelectedNodeInfo(pi, pi.getRootFolderInfo());
      sni.setResourceInfo(pi.getRootFolderInfo());
    }
    else if (vn instanceof FolderNode || vn instanceof ResourceNode)
    {
      ResourceInfo ri = getResourceInfo(vn);
      // Folders and resources carry their own info; the folder id recorded is the cached project
      // id, that of the folder holding the node.
      sni = new SelectedNodeInfo(null, ri, ri.getResourceId(), vn instanceof FolderNode);
      sni.setFolderId(ri.getCachedProjectId());
      // Local means the node lives on the same server as the helper's local info; before that info
      // is known nothing counts as local.
      sni.setLocal(helper.getLocalInfo() != null && ri.getCachedServerId().equals(helper.getLocalInfo().getCachedServerId()));
    }
    else if (vn == _rootNodeMyView && helper.getLocalInfo() != null)
    {
      // The My Cmaps root selects as the local root once the helper knows it; before that it gives
      // a deselected event.
      sni = new SelectedNodeInfo(helper.getLocalInfo());
    }
    if (sni != null) sni.setViewNodeId(vn.getId());
    _selectedNodeInfo = sni;
    // The window whose tree changed becomes current, so a following tool bar or key command acts
    // on it.
    _folderBrowserWnd = helper._folderBrowserWnd;
    try
    {
      if (sni == null)
      {
        ViewNodeDeselectedEvt evt = new ViewNodeDeselectedEvt(this);
        evt._folderBrowserWnd = helper._folderBrowserWnd;
        _core.postModuleEvt(evt);
      }
      else
      {
        ViewNodeSelectedEvt evt = new ViewNodeSelectedEvt(this);
        evt._folderBrowserWnd = helper._folderBrowserWnd;
        evt._isLocal = sni.isLocal();
        evt._isFolder = sni.isFolder();
        evt._isRootFolder = sni.isRootFolder();
        evt._placeInfo = sni.getPlaceInfo();
        evt._serverId = sni.getServerId();
        evt._folderId = sni.getFolderId();
        evt._resourceId = sni.getResourceInfo() == null ? null : sni.getResourceInfo().getResourceId();
        evt._resourceInfo = sni.getResourceInfo();
        _core.postModuleEvt(evt);
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
    }
  }

  /**
   * Lists the local root folder and the places once the resource manager can answer.
   */
  public void handleResMngrReadyEvt(BaseEvt evt)
  {
    // The helper's views are updated before its local info is read and set as the root's user
    // object; getResourceInfo returns that object for the root when it is a ResourceInfo.
    _fbHelper.updateViews();
    _rootNodeMyView.setUserObject(_fbHelper.getLocalInfo());
    try
    {
      // Places are listed with the fixed "guest" strings and a null last argument, as the other
      // place and permission requests in this class are.
      Vector places = new FolderFetcher(_core, this).getPlaces("guest", "guest", null);
      _fbHelper.updateRootFolderPlacesView(places);
    }
    catch (Exception x)
    {
      x.printStackTrace();
    }
  }

  /**
   * A place found, changed or gone (from the place manager): the root folder of a place that is up
   * is read, which the resource manager keeps, and the Shared Places are listed again.
   */
  public void handleServerEvt(BaseEvt evt)
  {
    // A found server brings its info and a changed one its new info; a removed one gives null,
    // which skips the fetch and only lists the places again.
    ServerInfo si = evt instanceof ServerFoundEvt ? ((ServerFoundEvt) evt)._serverInfo
        : evt instanceof ServerChangedEvt ? ((ServerChangedEvt) evt)._newServerInfo : null;
    try
    {
      // Only a server whose status reads "up", in any case, is asked for its place info.
      if (si != null && "up".equalsIgnoreCase(si.getStatus()))
      {
        // The synchronizer posts the request and waits here for the one GetPlaceInfoRepEvt, so
        // this handler blocks until that reply arrives.
        EventSynchronizer sync = new EventSynchronizer(_core, this);
        sync.addEventToPost(new GetPlaceInfoEvt(this, si, "guest", "guest", null));
        sync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);
        sync.go(0L, 17);
        GetPlaceInfoRepEvt rep = (GetPlaceInfoRepEvt) sync.getReplyEvent();
        // A failed fetch is only printed; the places are listed again anyway.
        if (rep._exception != null) rep._exception.printStackTrace();
      }
      _fbHelper.updateRootFolderPlacesView(new FolderFetcher(_core, this).getPlaces("guest", "guest", null));
    }
    catch (Exception x)
    {
      x.printStackTrace();
    }
  }

  protected boolean isPlacesRootNode(ViewNode vn)
  {
    return vn == _rootNodePlacesView;
  }

  /**
   * Null when no node of any window has this id, as after removeViewNode.
   */
  protected ViewNode getViewNode(ObjectId id)
  {
    return (ViewNode) _viewNodes.get(id);
  }

  /**
   * Inserts child under the node named by its parent id: folders first, then resources, each by
   * name.
   */
  protected void addViewNode(ViewNode child, int treeIndex)
  {
    // A missing or unknown parent id puts the child at the top of the view named by treeIndex: 1
    // for My Cmaps, any other value Places.
    ViewNode parent = child._parentId == null ? null : getViewNode(child._parentId);
    if (parent == null) parent = treeIndex == 1 ? _rootNodeMyView : _rootNodePlacesView;
    // Kept by id before it is in the tree, so lookups by id succeed even while the insert still
    // waits for the Swing thread.
    _viewNodes.put(child._id, child);
    int index = 0;
    // Anything that is not a ResourceNode sorts as a folder.
    boolean childIsFolder = !(child instanceof ResourceNode);
    // Example: under [folder A, folder C, resource b], folder B stops at C and goes in at 1;
    // resource a steps over both folders, stops at b and goes in at 2; resource z runs to the end,
    // index 3.
    for (; index < parent.getChildCount(); index++)
    {
      ViewNode sibling = (ViewNode) parent.getChildAt(index);
      // Placeholders are stepped over, so they do not split the ordering.
      if (sibling instanceof LoadingNode) continue;
      boolean siblingIsFolder = !(sibling instanceof ResourceNode);
      if (childIsFolder != siblingIsFolder)
      {
        if (childIsFolder) break;
        continue;
      }
      // Equal labels go after the sibling, since only a strictly greater label stops the scan.
      if (_collator.compare(sibling.getLabel(), child.getLabel()) > 0) break;
    }
    // The index is fixed now; InsertNodeRunnable clips it to the child count at run time in case
    // the parent shrank meanwhile.
    runInSwing(new InsertNodeRunnable(model(treeIndex), child, parent, index));
  }

  /**
   * Removes the node with this id, and its subtree, from the view; windows showing one of them
   * close.
   */
  protected void removeViewNode(ObjectId id, int treeIndex)
  {
    ViewNode vn = getViewNode(id);
    if (vn == null) return;
    // The breadth-first walk starts at vn itself, so the node and every descendant leave the id
    // table.
    for (Enumeration e = vn.breadthFirstEnumeration(); e.hasMoreElements();)
      _viewNodes.remove(((ViewNode) e.nextElement())._id);
    // Windows rooted in the removed subtree close before the node leaves the tree.
    closeWndsWithRootNode(vn);
    // A node without a parent, such as a view root, stays in its model.
    if (vn.getParent() != null) runInSwing(new RemoveNodeRunnable(model(treeIndex), vn));
  }

  /**
   * Destroys every extra browser window whose tree is rooted at vn or below it.
   */
  protected void closeWndsWithRootNode(ViewNode vn)
  {
    // Runs backwards so removing an element does not shift the ones still to visit, and stops
    // above 0, so the main window is never closed here.
    for (int i = _folderBrowserWnds.size() - 1; i > 0; i--)
    {
      FolderBrowserWnd wnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(i);
      JTree tree = wnd.getTree(0);
      // isNodeDescendant is true for vn itself as well, so a window rooted exactly at vn closes
      // too.
      if (tree != null && vn.isNodeDescendant((ViewNode) tree.getModel().getRoot()))
      {
        try
        {
          _core.destroyWnd(wnd);
        }
        catch (Exception x)
        {
          x.printStackTrace();
        }
        _folderBrowserWnds.removeElementAt(i);
        _helpers.remove(wnd);
      }
    }
  }

  private DefaultTreeModel model(int treeIndex)
  {
    // treeIndex 1 picks My Cmaps, any other value Places; models of extra windows later in the
    // same lists are not used here.
    return (DefaultTreeModel) (treeIndex == 1 ? _myViewTreeModels : _placesViewTreeModels).elementAt(0);
  }

  private static void runInSwing(Runnable r)
  {
    // invokeAndWait called from the Swing thread itself throws, hence running r directly there;
    // from any other thread this waits until r has run, and failures inside r are printed, not
    // passed on.
    if (SwingUtilities.isEventDispatchThread())
    {
      r.run();
      return;
    }
    try
    {
      SwingUtilities.invokeAndWait(r);
    }
    catch (Exception x)
    {
      x.printStackTrace();
    }
  }

  private static ResourceInfo getResourceInfo(Object vn)
  {
    // Order matters: folders and resources first, then a place's root folder, then any ViewNode
    // whose user object is a ResourceInfo; placeholders, the Places root and null give null, which
    // callers use to tell folders from other nodes.
    if (vn instanceof FolderNode) return ((FolderNode) vn)._resourceInfo;
    if (vn instanceof ResourceNode) return ((ResourceNode) vn)._resourceInfo;
    if (vn instanceof PlaceNode && ((PlaceNode) vn)._placeInfo != null) return ((PlaceNode) vn)._placeInfo.getRootFolderInfo();
    if (vn instanceof ViewNode && ((ViewNode) vn).getUserObject() instanceof ResourceInfo)
      return (ResourceInfo) ((ViewNode) vn).getUserObject();
    return null;
  }

  private FBHelper helperFor(BaseEvt evt)
  {
    // A menu event from a browser window makes that window current; tool bar and key commands come
    // with a plain BaseEvt and keep the window last set. An unknown window falls back to the main
    // helper.
    if (evt instanceof MenuItemChosenEvt && ((MenuItemChosenEvt) evt).menuContainer instanceof FolderBrowserWnd)
      _folderBrowserWnd = (FolderBrowserWnd) ((MenuItemChosenEvt) evt).menuContainer;
    FBHelper helper = (FBHelper) _helpers.get(_folderBrowserWnd);
    return helper != null ? helper : _fbHelper;
  }

  private Vector selectedViewNodes(FBHelper helper)
  {
    Vector nodes = new Vector();
    // Empty when the history or favorites view is showing; in a tree only folder and resource
    // nodes are kept, so places and roots are never copied, deleted or renamed through it.
    if (!(helper._folderBrowserWnd.getComponentShowing() instanceof FBTree)) return nodes;
    TreePath[] paths = ((JTree) helper._folderBrowserWnd.getComponentShowing()).getSelectionPaths();
    for (int i = 0; paths != null && i < paths.length; i++)
    {
      Object node = paths[i].getLastPathComponent();
      if (node instanceof FolderNode || node instanceof ResourceNode) nodes.addElement(node);
    }
    return nodes;
  }

  /**
   * The selected folder, place or root; a selected resource gives its folder. Null without a
   * selection.
   */
  private ViewNode selectedFolder(FBHelper helper)
  {
    if (!(helper._folderBrowserWnd.getComponentShowing() instanceof FBTree)) return null;
    JTree tree = (JTree) helper._folderBrowserWnd.getComponentShowing();
    TreePath path = tree.getSelectionPath();
    // No selection means the tree's root.
    ViewNode vn = (ViewNode) (path == null ? tree.getModel().getRoot() : path.getLastPathComponent());
    // A resource or placeholder gives its parent, the folder it sits in.
    if (vn instanceof ResourceNode || vn instanceof LoadingNode) vn = (ViewNode) vn.getParent();
    // A node with no resource info, such as the Places root, can't hold new folders or pastes, so
    // the answer is null.
    return getResourceInfo(vn) == null ? null : vn;
  }

  private int treeIndexOf(ViewNode vn)
  {
    // Tells the view by the node's root: 1 for My Cmaps, 2 for Places; nodes shown in extra
    // windows are the same objects and share these roots.
    return vn.getRoot() == _rootNodeMyView ? 1 : 2;
  }

  // ------------------------------------------------------------------------
  // Menu handlers
  // ------------------------------------------------------------------------

  /**
   * Opens what is selected in the view showing: folders expand, resources open in their viewer;
   * history rows and favorites open the resource they point at.
   */
  public void handleFileOpen(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    Object showing = helper._folderBrowserWnd.getComponentShowing();
    // The history table: each selected row opens by a reference built from its info's cached
    // server and project ids, and moves to the top of the history.
    if (showing == _historyTable)
    {
      int[] rows = _historyTable.getSelectedRows();
      for (int i = 0; i < rows.length; i++)
      {
        ResourceInfo ri = _historyModel.getResourceInfo(rows[i]);
        open(helper, ri.getResourceName(), new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), ri);
      }
      return;
    }
    if (showing == _favoritesTree)
    {
      TreePath[] paths = _favoritesTree.getSelectionPaths();
      for (int i = 0; paths != null && i < paths.length; i++)
      {
        if (paths[i].getLastPathComponent() instanceof FavoritesEntryNode)
        {
          FavoritesEntryNode fen = (FavoritesEntryNode) paths[i].getLastPathComponent();
          // A favorite of the project major type is a folder and opens in its own browser window;
          // others open as resources without a history entry, since no ResourceInfo is at hand.
          if (fen._mimeType.getMajorType().equals("x-nlk-project"))
            openFolderWnd(helper, fen);
          else
            open(helper, fen.getName(), fen._ref, null);
        }
      }
      return;
    }
    // In a tree, folders expand and resources open; the expand is handed to the Swing thread since
    // this may run off it.
    Vector nodes = selectedViewNodes(helper);
    for (int i = 0; i < nodes.size(); i++)
    {
      final ViewNode vn = (ViewNode) nodes.elementAt(i);
      if (vn instanceof FolderNode)
      {
        final JTree tree = (JTree) showing;
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            tree.expandPath(new TreePath(vn.getPath()));
          }
        });
      }
      else
      {
        // The history gains the resource before the helper opens it.
        _historyModel.add(((ResourceNode) vn)._resourceInfo);
        helper.openResource((ResourceNode) vn);
      }
    }
  }

  /**
   * A favorite folder opens in a browser window of its own, as a shortcut to a folder does.
   */
  private void openFolderWnd(FBHelper helper, FavoritesEntryNode fen)
  {
    try
    {
      // The request is answered by this module's handleNewFolderBrowserWndEvt, which fails when
      // the folder is not listed in any view; the reply's exception is rethrown so it shows in the
      // same error dialog.
      EventSynchronizer sync = new EventSynchronizer(_core, this);
      sync.addEventToPost(new NewFolderBrowserWndEvt(this, fen._ref.getServerId(), fen._ref.getProjectId(), fen._ref.getResourceId()));
      sync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
      sync.setNrExpectedReplies(1);
      sync.setTimeout(-1);
      sync.go(0L, 17);
      NewFolderBrowserWndRepEvt rep = (NewFolderBrowserWndRepEvt) sync.getReplyEvent();
      if (rep._xcp != null) throw rep._xcp;
    }
    catch (Exception x)
    {
      showError(helper, "openFolderErrorTitle", x);
    }
  }

  private void open(FBHelper helper, String name, ResourceReference ref, ResourceInfo ri)
  {
    // A null info leaves the history as it is, as for favorites.
    if (ri != null) _historyModel.add(ri);
    helper.openResource(name, ref.getServerId(), ref.getProjectId(), ref.getResourceId());
  }

  /**
   * Creates a folder named "New Folder" (numbered when taken) in the selected folder and starts
   * editing its name.
   */
  public void handleFileNewFolder(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    ViewNode parent = selectedFolder(helper);
    // Without a folder to hold it, nothing is created.
    if (parent == null) return;
    ResourceInfo parentRI = getResourceInfo(parent);
    String base = _i18N.getString("newFolderName");
    String name = base;
    // Numbering starts at 2 and the test ignores case: with the base name and "base (2)" already
    // there, the name becomes "base (3)". Only children shown in the tree are checked.
    for (int n = 2; hasChildLabeled(parent, name); n++)
      name = base + " (" + n + ")";
    try
    {
      // The folder goes on the parent's cached server, inside the parent's resource id, with an
      // empty string and an empty Vector for the middle arguments.
      helper.createFolder(name, "", new Vector(), false, parentRI.getCachedServerId(), parentRI.getResourceId());
    }
    catch (Exception x)
    {
      showError(helper, "newFolderErrorTitle", x);
      return;
    }
    // Listed again so the new folder is in the tree before it is looked for by name below.
    refresh(helper, parent);
    final JTree tree = (JTree) helper._folderBrowserWnd.getComponentShowing();
    // Each folder child with the new name is selected and put into editing on the Swing thread;
    // the name was made unique above, so one is expected.
    for (Enumeration e = parent.children(); e.hasMoreElements();)
    {
      final ViewNode child = (ViewNode) e.nextElement();
      if (child instanceof FolderNode && name.equals(child.getLabel()))
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            TreePath path = new TreePath(child.getPath());
            tree.setSelectionPath(path);
            tree.startEditingAtPath(path);
          }
        });
      }
    }
  }

  private static boolean hasChildLabeled(ViewNode parent, String name)
  {
    // Case is ignored, so "Docs" and "docs" clash.
    for (Enumeration e = parent.children(); e.hasMoreElements();)
      if (name.equalsIgnoreCase(((ViewNode) e.nextElement()).getLabel())) return true;
    return false;
  }

  private void refresh(FBHelper helper, ViewNode folder)
  {
    // FolderNodes not yet expanded are opened through the helper; every other node, places and
    // roots included, is listed again by refreshFolder.
    if (folder instanceof FolderNode && !((FolderNode) folder).isExpanded())
    {
      // An unlisted folder is listed, then shown open.
      helper.openNode(folder);
      // The tree is the one of the helper's window for the folder's view.
      final JTree tree = helper._folderBrowserWnd.getTree(treeIndexOf(folder));
      final TreePath path = new TreePath(folder.getPath());
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          tree.expandPath(path);
        }
      });
    }
    else
      helper.refreshFolder(folder, null);
  }

  public void handleViewRefresh(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    ViewNode folder = selectedFolder(helper);
    if (folder == null) return;
    // Only in My Cmaps are files on disk picked up first, so that refreshFolder lists them too.
    if (treeIndexOf(folder) == 1) addFilesFromDisk(getResourceInfo(folder).getResourceId());
    helper.refreshFolder(folder, null);
  }

  /**
   * Files put into a folder of My Cmaps from outside the program join it, as the local store's
   * reindexing adds them at the start; what the folder already holds is left as it is (the
   * reindexer would take an alias, whose file has no extension, for an unknown file).
   */
  private static void addFilesFromDisk(ObjectId folderId)
  {
    try
    {
      // Files already registered in the folder, matched by file name, are left alone.
      java.util.Set known = new java.util.HashSet();
      for (Enumeration e = ProjectManager.getProject(folderId).getResourceInfoRefs(); e.hasMoreElements();)
        known.add(((ResourceInfo) e.nextElement()).getFilename());
      // listFiles gives null when the path is not a readable directory, which the loop guard turns
      // into no work.
      java.io.File[] files = new java.io.File(ProjectManager.findPathname(folderId)).listFiles();
      for (int i = 0; files != null && i < files.length; i++)
      {
        String name = files[i].getName();
        // Skipped: subfolders, known files, names starting with a dot or a space, and the folder's
        // index file in any case.
        if (files[i].isDirectory() || known.contains(name) || name.startsWith(".") || name.startsWith(" ")
            || name.equalsIgnoreCase(ProjectManager.PROJECT_IDX))
          continue;
        // The MIME type comes from the file itself; the shown name is derived from the file name
        // and that type.
        MIMEType mt = MIMETypeFileInfoMapper.getMIMETypeThorough(files[i]);
        ResourceInfo ri = new ResourceInfo(MIMETypeFileInfoMapper.getResourceName(name, mt), name, "", "", "No creator", mt);
        ri.setResourceSize(files[i].length());
        // Each new file is added to the folder and to the resource entries; a failure on one ends
        // the scan, keeping those already added.
        ProjectManager.addResourceInfoToFolder(folderId, ri);
        ProjectManager.addResourceEntry(ri.getResourceId(), ri.getResourceName(), folderId);
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
    }
  }

  /**
   * A map saved into a listed folder shows there at once.
   */
  public void handleCMapMapSavedEvt(CMapMapSavedEvt evt)
  {
    // Failed saves and saves without a map component are ignored.
    if (evt._xcp != null || evt._cmapComp == null) return;
    // The folder is the cached project id of the saved map's resource info.
    refreshListed(evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getCachedProjectId());
  }

  /**
   * A discussion thread created in a listed folder shows there at once, as a saved map does: the
   * service's reply to the request that created it.
   */
  public void handleDTServiceRequestRepEvt(DTServiceRequestRepEvt evt)
  {
    // Only successful replies whose originating event is a DTServiceRequestEvt are considered, and
    // of those only the create function lists a folder again.
    if (evt._exception != null || !(evt.getOriginatingEvt() instanceof DTServiceRequestEvt)) return;
    DTServiceRequestEvt req = (DTServiceRequestEvt) evt.getOriginatingEvt();
    if (DiscussionThreadService.CREATE_SERVICE_FUNCTION.equals(req.getServiceFunction())) refreshListed(req.getProjectId());
  }

  private void refreshListed(ObjectId folderId)
  {
    // Every listed folder, place or root with this resource id is refreshed through the main
    // helper; resource nodes are skipped even if their id matched, and unlisted folders are not
    // touched.
    for (Enumeration e = _viewNodes.elements(); e.hasMoreElements();)
    {
      ViewNode vn = (ViewNode) e.nextElement();
      ResourceInfo ri = getResourceInfo(vn);
      if (!(vn instanceof ResourceNode) && ri != null && ri.getResourceId().equals(folderId)) refresh(_fbHelper, vn);
    }
  }

  public void handleEditCopy(BaseEvt evt)
  {
    setClipboard(helperFor(evt), false);
  }

  public void handleEditCut(BaseEvt evt)
  {
    setClipboard(helperFor(evt), true);
  }

  private void setClipboard(FBHelper helper, boolean cut)
  {
    // The clipboard keeps ids, not nodes, so paste finds each node again and skips those removed
    // since; an empty selection leaves the old clipboard in place.
    Vector nodes = selectedViewNodes(helper);
    if (nodes.isEmpty()) return;
    _clipboard = new Vector();
    for (int i = 0; i < nodes.size(); i++)
      _clipboard.addElement(((ViewNode) nodes.elementAt(i)).getId());
    _clipboardIsCut = cut;
  }

  public void handleEditPaste(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    ViewNode dest = selectedFolder(helper);
    // Nothing to paste, or no folder to paste into, does nothing and keeps the clipboard.
    if (_clipboard == null || dest == null) return;
    Vector ids = _clipboard;
    boolean cut = _clipboardIsCut;
    // what was cut is moved once
    if (cut) _clipboard = null;
    // A copied clipboard stays, so it can be pasted again into other folders.
    paste(helper, ids, dest, cut);
  }

  /**
   * Copies or moves the view nodes with the given ids into the folder dest, then lists the
   * folders that changed.
   */
  private void paste(FBHelper helper, Vector ids, ViewNode dest, boolean move)
  {
    Vector nodes = new Vector();
    Vector sourceFolders = new Vector();
    for (int i = 0; i < ids.size(); i++)
    {
      ViewNode vn = getViewNode((ObjectId) ids.elementAt(i));
      // Ids no longer shown, the destination itself and any folder holding it are dropped, so a
      // folder never goes into itself or its own subfolder.
      if (vn == null || vn == dest || vn.isNodeDescendant(dest)) continue;
      nodes.addElement(vn);
      // Each distinct parent is kept once, to be listed again after a move.
      if (!sourceFolders.contains(vn.getParent())) sourceFolders.addElement(vn.getParent());
    }
    if (nodes.isEmpty()) return;
    ResourceInfo destRI = getResourceInfo(dest);
    CoreProgressDialog pbar = new CoreProgressDialog(_i18N.getString(move ? "moveTitle" : "copyTitle"),
        dest.getLabel(), "", 1, helper._folderBrowserWnd, false);
    pbar.showDialog(1, true, 1);
    try
    {
      // The last flag but one is true when more than one node goes at once.
      if (move)
        helper.moveNodes(nodes, destRI, dest.getLabel(), nodes.size() > 1, pbar);
      else
        helper.copyNodes(nodes, destRI, dest.getLabel(), nodes.size() > 1, pbar);
    }
    catch (Exception x)
    {
      // A cancel from the progress dialog comes back as an exception with the message
      // "cancelSelected" and is not shown as an error.
      if (!"cancelSelected".equals(x.getMessage())) showError(helper, move ? "moveTitle" : "copyTitle", x);
    }
    finally
    {
      // The dialog closes on success, failure or cancel alike.
      pbar.dispose();
    }
    // The destination is listed again whether or not the work failed.
    refresh(helper, dest);
    // After a move the folders the nodes left are listed too, except the destination, already done
    // above.
    if (move)
      for (int i = 0; i < sourceFolders.size(); i++)
        if (sourceFolders.elementAt(i) != dest) helper.refreshFolder((ViewNode) sourceFolders.elementAt(i), null);
  }

  public void handleCopyViewNodesEvt(CopyViewNodesEvt evt)
  {
    // Uses the main helper; an unknown destination id skips the paste, but every helper is still
    // reset afterwards.
    FBHelper helper = _fbHelper;
    ViewNode dest = getViewNode(evt._parentId);
    if (dest != null) paste(helper, evt._nodeIds, dest, evt._isMove);
    for (Enumeration e = _helpers.elements(); e.hasMoreElements();)
      ((FBHelper) e.nextElement()).resetFBModFBWndRef();
  }

  public void handleEditDelete(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    Vector nodes = selectedViewNodes(helper);
    if (nodes.isEmpty()) return;
    // Yes is option 0 and No, the default, option 1; any answer but 0 cancels.
    String[] options = { _i18N.getString("yes"), _i18N.getString("no") };
    // The count of selected nodes is filled into the confirm text.
    String text = _i18N.getString("deleteConfirmText", new String[] { String.valueOf(nodes.size()) });
    if (CoreOptionPane.showMessage(helper._folderBrowserWnd, _i18N.getString("deleteTitle"), text, options, options[1]) != 0)
      return;
    // Deletion works on ids as paste does, so the same path serves handleDeleteViewNodesEvt.
    Vector ids = new Vector();
    for (int i = 0; i < nodes.size(); i++)
      ids.addElement(((ViewNode) nodes.elementAt(i)).getId());
    delete(helper, ids);
  }

  public void handleDeleteViewNodesEvt(DeleteViewNodesEvt evt)
  {
    // The window in the event picks the helper; an unknown window uses the main one.
    delete((FBHelper) _helpers.get(evt._coreWnd) != null ? (FBHelper) _helpers.get(evt._coreWnd) : _fbHelper, evt._nodeIds);
  }

  private void delete(FBHelper helper, Vector ids)
  {
    Vector parents = new Vector();
    for (int i = 0; i < ids.size(); i++)
    {
      // An unknown id gives a null node and null info, and the type test below skips it; places
      // and roots are skipped too.
      ViewNode vn = getViewNode((ObjectId) ids.elementAt(i));
      ResourceInfo ri = getResourceInfo(vn);
      if (!(vn instanceof FolderNode || vn instanceof ResourceNode)) continue;
      // The helper gets the node's id and the info it had before removal.
      helper.removeViewNode(vn.getId(), ri);
      if (!parents.contains(vn.getParent())) parents.addElement(vn.getParent());
    }
    // Each parent is listed once, and only if it is still known by id, so a folder deleted along
    // with its child is not listed.
    for (int i = 0; i < parents.size(); i++)
      if (getViewNode(((ViewNode) parents.elementAt(i)).getId()) != null)
        helper.refreshFolder((ViewNode) parents.elementAt(i), null);
  }

  public void handleEditRename(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    Vector nodes = selectedViewNodes(helper);
    // Only a single selected node can be renamed.
    if (nodes.size() != 1) return;
    // Editing starts in the tree on the Swing thread, since this may run off it.
    final JTree tree = (JTree) helper._folderBrowserWnd.getComponentShowing();
    final TreePath path = new TreePath(((ViewNode) nodes.elementAt(0)).getPath());
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        tree.startEditingAtPath(path);
      }
    });
  }

  /**
   * Renames the resource behind the edited node and lists its folder again.
   */
  public void handleChangeViewNodeLabelEvt(ChangeViewNodeLabelEvt evt) throws Exception
  {
    FBHelper helper = (FBHelper) _helpers.get(evt._coreWnd);
    if (helper == null) helper = _fbHelper;
    ResourceInfo ri = getResourceInfo(evt._viewNode);
    if (ri == null) return;
    // Renamed on a copy, so the node's own info object is not changed here.
    ResourceInfo newRI = (ResourceInfo) ri.clone();
    newRI.setResourceName(evt._newLabel);
    try
    {
      helper.setResourceInfo(newRI);
    }
    catch (Exception x)
    {
      showError(helper, "renameErrorTitle", x);
    }
    // The parent is listed again whether or not the rename worked.
    helper.refreshFolder((ViewNode) evt._viewNode.getParent(), null);
  }

  /**
   * Opens the properties dialog of each selected entry and stores what OK gives: a resource's
   * name, description and keywords; a folder's as well, with its permissions on a server.
   */
  public void handleEditProperties(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    Vector nodes = selectedViewNodes(helper);
    for (int i = 0; i < nodes.size(); i++)
    {
      ViewNode vn = (ViewNode) nodes.elementAt(i);
      try
      {
        // The dialogs edit a copy; the stored info changes only through the helper after OK.
        ResourceInfo ri = (ResourceInfo) getResourceInfo(vn).clone();
        if (vn instanceof FolderNode)
          editFolderProperties(helper, ri);
        else if (EditLinkDialog.editResourceProperties(ri, false, false, null, helper._folderBrowserWnd))
          helper.setResourceInfo(ri);
      }
      catch (Exception x)
      {
        // An error on one entry is shown and the loop goes on with the next.
        showError(helper, "propertiesTitle", x);
      }
      // Each entry's folder is listed again after its dialog, whatever the outcome.
      helper.refreshFolder((ViewNode) vn.getParent(), null);
    }
  }

  private void editFolderProperties(FBHelper helper, ResourceInfo ri) throws Exception
  {
    // Local folders get no folder fetcher; a folder on another server gets one, passed to the
    // dialog below.
    boolean local = helper.getLocalInfo() != null && ri.getCachedServerId().equals(helper.getLocalInfo().getCachedServerId());
    EditLinkDialog dlg = new EditLinkDialog(ri.getResourceName(), ri.getResourceMIMETypeRef().toString(),
        ri.getResourceDescription(), ri.getKeywords(), ri.getResourceCreator(), ri.getTimeResourceAddedRef(),
        ri.getTimeResourceModifiedRef(), ri.getResourceSize(), local ? null : new FolderFetcher(_core, this),
        new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), null,
        helper._folderBrowserWnd);
    dlg.centerOnCoreWnd();
    if (dlg.showDlg() != EditLinkDialog.OK_SELECTED) return;
    EditLinkDialog.Properties result = dlg.getInput();
    // Name, description and keywords are written only if one of them changed.
    if (!result._resourceName.equals(ri.getResourceName()) || !result._description.equals(ri.getResourceDescription())
        || !result._keywords.equals(ri.getKeywords()))
    {
      ri.setResourceName(result._resourceName);
      ri.setResourceDescription(result._description);
      ri.setKeywords(result._keywords);
      helper.setResourceInfo(ri);
    }
    // the permissions were fetched, and perhaps changed, in Permissions...
    if (result._origProjectAclInfo != null)
      helper.setProjectAclInfo(result._projectAclInfo, ri.getCachedServerId(), ri.getResourceId(), "guest", "guest", null);
  }

  /**
   * Puts an entry for each selected resource or folder at the top of the favorites.
   */
  public void handleEditAddToFavorites(BaseEvt evt)
  {
    FBHelper helper = helperFor(evt);
    Vector nodes = selectedViewNodes(helper);
    final Vector entries = new Vector();
    for (int i = 0; i < nodes.size(); i++)
    {
      ViewNode vn = (ViewNode) nodes.elementAt(i);
      // Folders and resources both become entries; their MIME type later decides between opening a
      // folder window and opening a resource.
      ResourceInfo ri = getResourceInfo(vn);
      // The path holds the resource name, then the labels from the view root down to the parent:
      // map M in folder B under A under root R gives [M, R, A, B], shown as "R/A/B/M".
      Vector path = new Vector();
      path.addElement(ri.getResourceName());
      Object[] ancestors = ((ViewNode) vn.getParent()).getPath();
      for (int j = 0; j < ancestors.length; j++)
        path.addElement(((ViewNode) ancestors[j]).getLabel());
      entries.addElement(new FavoritesEntryNode(ri.getResourceName(), ri.getResourceMIMETypeRef(),
          new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), path));
    }
    // The favorites tree is changed on the Swing thread.
    if (!entries.isEmpty()) runInSwing(new Runnable()
    {
      public void run()
      {
        addFavorites(_favoritesRoot, entries);
      }
    });
  }

  // ------------------------------------------------------------------------
  // Favorites
  // ------------------------------------------------------------------------

  private void addFavorites(FavoritesNode dest, Vector nodes)
  {
    // Each node's index is taken after the ones before it went in, so each node keeps the order
    // its getInsertionIndex gives.
    for (int i = 0; i < nodes.size(); i++)
    {
      FavoritesNode fn = (FavoritesNode) nodes.elementAt(i);
      _favoritesModel.insertNodeInto(fn, dest, fn.getInsertionIndex(dest));
    }
    _favoritesTree.expandPath(new TreePath(dest.getPath()));
    // Saved at once, not only at cleanup.
    if (_cmapSettings != null) _cmapSettings.put(FAVORITES_KEY, _favoritesRoot);
  }

  public void handleAddFavoritesEvt(AddFavoritesEvt evt)
  {
    // The event's nodes are inserted as they are, without copying.
    addFavorites(evt._destNode, evt._nodes);
  }

  public void handleCopyFavoritesEvt(CopyFavoritesEvt evt)
  {
    Vector copies = new Vector();
    for (int i = 0; i < evt._nodes.size(); i++)
      copies.addElement(deepCopy((FavoritesNode) evt._nodes.elementAt(i)));
    addFavorites(evt._destNode, copies);
  }

  private static FavoritesNode deepCopy(FavoritesNode fn)
  {
    // The children are copied one by one, each in turn with its own children, so the copy is a
    // separate subtree.
    FavoritesNode copy = (FavoritesNode) fn.clone();
    for (Enumeration e = fn.children(); e.hasMoreElements();)
      copy.add(deepCopy((FavoritesNode) e.nextElement()));
    return copy;
  }

  public void handleMoveFavoritesEvt(MoveFavoritesEvt evt)
  {
    Vector moved = new Vector();
    for (int i = 0; i < evt._nodes.size(); i++)
    {
      FavoritesNode fn = (FavoritesNode) evt._nodes.elementAt(i);
      // Skipped: the destination itself, any ancestor of it, which would move a folder into its
      // own subtree, and detached nodes, the root among them.
      if (fn == evt._destNode || fn.isNodeDescendant(evt._destNode) || fn.getParent() == null) continue;
      // Taken out before re-adding, so the insertion index is counted without it.
      _favoritesModel.removeNodeFromParent(fn);
      moved.addElement(fn);
    }
    addFavorites(evt._destNode, moved);
  }

  public void handleDeleteFavoritesEvt(DeleteFavoritesEvt evt)
  {
    for (int i = 0; i < evt._nodes.size(); i++)
    {
      FavoritesNode fn = (FavoritesNode) evt._nodes.elementAt(i);
      // The root has no parent, so it survives any delete.
      if (fn.getParent() != null) _favoritesModel.removeNodeFromParent(fn);
    }
    if (_cmapSettings != null) _cmapSettings.put(FAVORITES_KEY, _favoritesRoot);
  }

  // ------------------------------------------------------------------------
  // Requests from other modules
  // ------------------------------------------------------------------------

  public void handleGetSelectedViewNodeEvt(GetSelectedViewNodeEvt evt) throws Exception
  {
    GetSelectedViewNodeRepEvt rep = new GetSelectedViewNodeRepEvt(this);
    SelectedNodeInfo sni = _selectedNodeInfo;
    // With nothing selected the local root answers, once the main helper knows it; otherwise the
    // reply goes back empty.
    if (sni == null && _fbHelper != null && _fbHelper.getLocalInfo() != null)
      sni = new SelectedNodeInfo(_fbHelper.getLocalInfo());
    if (sni != null)
    {
      ResourceInfo ri = sni.getResourceInfo();
      rep._serverId = sni.getServerId();
      rep._isFolder = sni.isFolder();
      rep._resourceInfo = ri;
      rep._placeInfo = sni.getPlaceInfo();
      rep._resourceId = ri == null ? null : ri.getResourceId();
      // a folder is the folder new things go in; a resource gives the folder holding it
      rep._folderId = sni.isFolder() ? rep._resourceId : sni.getFolderId();
    }
    evt.reply(rep);
  }

  /**
   * Opens a browser window rooted at the listed folder with the given id.
   */
  public void handleNewFolderBrowserWndEvt(final NewFolderBrowserWndEvt evt) throws Exception
  {
    NewFolderBrowserWndRepEvt rep = new NewFolderBrowserWndRepEvt(this);
    ViewNode found = null;
    // Scans every listed node; when several folder-like nodes share the id, the one met last in
    // the table's order wins.
    for (Enumeration e = _viewNodes.elements(); e.hasMoreElements();)
    {
      ViewNode vn = (ViewNode) e.nextElement();
      ResourceInfo ri = getResourceInfo(vn);
      if (!(vn instanceof ResourceNode) && ri != null && ri.getResourceId().equals(evt._resourceId))
        found = vn;
    }
    if (found == null)
      rep._xcp = new Exception(_i18N.getString("folderNotListed"));
    else
    {
      final ViewNode root = found;
      // The window is built on the Swing thread and, since runInSwing waits, exists before the
      // reply is sent.
      runInSwing(new Runnable()
      {
        public void run()
        {
          try
          {
            FolderBrowserWnd wnd = (FolderBrowserWnd) _core.createWnd(WND_TYPE, false);
            FBHelper helper = new FBHelper(_core, FolderBrowserMod.this, wnd, new Mapper(), _cmapSettings);
            // The new helper shares the main helper's local info, so local checks work in the new
            // window at once.
            helper.setLocalInfo(_fbHelper.getLocalInfo());
            // The model is rooted at the existing node, so both windows show the same node
            // objects.
            DefaultTreeModel model = new DefaultTreeModel(root);
            (root.getRoot() == _rootNodeMyView ? _myViewTreeModels : _placesViewTreeModels).addElement(model);
            // MY_VIEW or PLACES_VIEW is chosen by the view the folder belongs to.
            wnd.buildScrollPane(newTree(model, helper), root.getRoot() == _rootNodeMyView ? FolderBrowserWnd.MY_VIEW : FolderBrowserWnd.PLACES_VIEW);
            _folderBrowserWnds.addElement(wnd);
            _helpers.put(wnd, helper);
            wnd.setSize(400, 480);
            wnd.setVisible(true);
          }
          catch (Exception x)
          {
            x.printStackTrace();
          }
        }
      });
    }
    // The reply carries only the error, if any.
    evt.reply(rep);
  }

  private void showError(FBHelper helper, String titleKey, Exception x)
  {
    try
    {
      // The title key gives both the title and the message text; a failure to show the dialog is
      // printed.
      helper.showException(_i18N.getString(titleKey), _i18N.getString(titleKey), x, false);
    }
    catch (Exception y)
    {
      y.printStackTrace();
    }
  }

  // ------------------------------------------------------------------------
  // Inner classes
  // ------------------------------------------------------------------------

  static class InsertNodeRunnable implements Runnable
  {
    InsertNodeRunnable(DefaultTreeModel model, MutableTreeNode child, MutableTreeNode parent, int index)
    {
      _model = model;
      _child = child;
      _parent = parent;
      _index = index;
    }

    public void run()
    {
      // Clipped so an index past the end, left by a parent that lost children meanwhile, appends
      // instead of throwing.
      _model.insertNodeInto(_child, _parent, Math.min(_index, _parent.getChildCount()));
    }

    private DefaultTreeModel _model;
    private MutableTreeNode _child;
    private MutableTreeNode _parent;
    private int _index;
  }

  static class RemoveNodeRunnable implements Runnable
  {
    RemoveNodeRunnable(DefaultTreeModel model, MutableTreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      // A node already detached by the time this runs is left alone.
      if (_node.getParent() != null) _model.removeNodeFromParent(_node);
    }

    private DefaultTreeModel _model;
    private MutableTreeNode _node;
  }

  static class NodeChangedRunnable implements Runnable
  {
    NodeChangedRunnable(DefaultTreeModel model, TreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      // Tells the tree only that this node changed; its children are not read again.
      _model.nodeChanged(_node);
    }

    private DefaultTreeModel _model;
    private TreeNode _node;
  }

  static class NodeStructureChangedRunnable implements Runnable
  {
    NodeStructureChangedRunnable(DefaultTreeModel model, TreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      // Tells the tree the whole subtree under the node changed, so its children are read again.
      _model.nodeStructureChanged(_node);
    }

    private DefaultTreeModel _model;
    private TreeNode _node;
  }

  /**
   * Keys of the browser trees and the history table: Enter opens, Delete deletes, and the
   * copy/cut/paste/properties shortcuts act on the selection, each off the event thread.
   */
  static class MyKeyListener extends KeyAdapter
  {
    MyKeyListener(FolderBrowserMod mod)
    {
      this.mod = mod;
    }

    public void keyPressed(KeyEvent e)
    {
      // The platform's menu shortcut modifier, from SysUtils, tells shortcuts from plain keys.
      boolean menu = (e.getModifiers() & SysUtils.metaMask()) != 0;
      // Enter with the modifier is ignored; Delete works with or without it.
      if (e.getKeyCode() == KeyEvent.VK_ENTER && !menu)
        new MyKeyFileOpenThread(this).start();
      else if (e.getKeyCode() == KeyEvent.VK_DELETE)
        new Thread()
        {
          public void run()
          {
            // A plain BaseEvt, so the window last set by a selection or command is the one acted
            // on.
            mod.handleEditDelete(new BaseEvt());
          }
        }.start();
      else if (menu && e.getKeyCode() == KeyEvent.VK_C)
        new MyKeyEditCopyThread(this).start();
      else if (menu && e.getKeyCode() == KeyEvent.VK_X)
        new MyKeyEditCutThread(this).start();
      else if (menu && e.getKeyCode() == KeyEvent.VK_V)
        new MyKeyEditPasteThread(this).start();
      else if (menu && e.getKeyCode() == KeyEvent.VK_I)
        new MyKeyEditPropertiesThread(this).start();
    }

    final FolderBrowserMod mod;
  }

  /**
   * Keys of the favorites tree: Delete removes the selected favorites, the copy/cut/paste
   * shortcuts go to the module.
   */
  static class FavoritesTreeKeyListener extends KeyAdapter
  {
    FavoritesTreeKeyListener(FolderBrowserMod mod)
    {
      this.mod = mod;
    }

    public void keyPressed(KeyEvent e)
    {
      boolean menu = (e.getModifiers() & SysUtils.metaMask()) != 0;
      if (e.getKeyCode() == KeyEvent.VK_DELETE)
      {
        // The root is never handed to the delete event.
        TreePath[] paths = mod._favoritesTree.getSelectionPaths();
        Vector nodes = new Vector();
        for (int i = 0; paths != null && i < paths.length; i++)
          if (paths[i].getLastPathComponent() != mod._favoritesRoot) nodes.addElement(paths[i].getLastPathComponent());
        try
        {
          // Posted as an event and handled by handleDeleteFavoritesEvt, not called directly.
          mod._core.postModuleEvt(new DeleteFavoritesEvt(mod, nodes));
        }
        catch (Exception x)
        {
          x.printStackTrace();
        }
      }
      else if (menu && e.getKeyCode() == KeyEvent.VK_C)
        new FavoritesTreeKeyCopyThread(this).start();
      else if (menu && e.getKeyCode() == KeyEvent.VK_X)
        new FavoritesTreeKeyCutThread(this).start();
      else if (menu && e.getKeyCode() == KeyEvent.VK_V)
        new FavoritesTreeKeyPasteThread(this).start();
    }

    final FolderBrowserMod mod;
  }

  /**
   * A double click on a favorite opens it.
   */
  static class FavoritesTreeMouseListener extends MouseAdapter
  {
    FavoritesTreeMouseListener(FolderBrowserMod mod)
    {
      this.mod = mod;
    }

    public void mouseClicked(MouseEvent e)
    {
      // Two or more clicks on an entry open it; favorites folders keep the tree's own toggle.
      if (e.getClickCount() >= 2 && mod._favoritesTree.getSelectionPath() != null
          && mod._favoritesTree.getSelectionPath().getLastPathComponent() instanceof FavoritesEntryNode)
        new FavoritesTreeMouseFileOpenThread(this).start();
    }

    final FolderBrowserMod mod;
  }

  /**
   * The resources opened from the browser, newest first until a column header is clicked, which
   * sorts by that column, again by the same column reverses.
   */
  public static class HistoryTableModel extends AbstractTableModel
  {
    HistoryTableModel(I18N i18N)
    {
      // Two columns: the resource name and the time it was opened.
      _columns = new String[] { i18N.getString("historyName"), i18N.getString("historyOpened") };
    }

    public int getRowCount()
    {
      return _rows.size();
    }

    public int getColumnCount()
    {
      return _columns.length;
    }

    public String getColumnName(int col)
    {
      return _columns[col];
    }

    public Object getValueAt(int row, int col)
    {
      Object[] entry = (Object[]) _rows.elementAt(row);
      // Each row is an array of the info and the Date it was added; column 1 gives that Date.
      return col == 0 ? ((ResourceInfo) entry[0]).getResourceName() : entry[1];
    }

    public ResourceInfo getResourceInfo(int row)
    {
      return (ResourceInfo) ((Object[]) _rows.elementAt(row))[0];
    }

    /**
     * A resource opened again moves to the top.
     */
    public synchronized void add(ResourceInfo ri)
    {
      // Every row with the same resource id goes, and i steps back so the row moved into the gap
      // is checked too; the new row then goes in at 0.
      for (int i = 0; i < _rows.size(); i++)
        if (getResourceInfo(i).getResourceId().equals(ri.getResourceId())) _rows.removeElementAt(i--);
      // The time is taken now, so reopening a resource refreshes it.
      _rows.insertElementAt(new Object[] { ri, new Date() }, 0);
      fireLater();
    }

    public synchronized void clearHistoryList()
    {
      _rows.removeAllElements();
      fireLater();
    }

    public synchronized void sort(final int col)
    {
      if (col < 0 || col >= _columns.length) return;
      // Clicking the sorted column again flips the order; another column starts ascending.
      // Example: Name, Name, Opened gives names ascending, names descending, then oldest first.
      _ascending = col == _sortColumn ? !_ascending : true;
      _sortColumn = col;
      // Later adds still go in at row 0, so a sorted order holds only until the next open.
      Collections.sort(_rows, new Comparator()
      {
        public int compare(Object a, Object b)
        {
          Object[] x = (Object[]) a, y = (Object[]) b;
          int c = col == 0 ? _collator.compare(((ResourceInfo) x[0]).getResourceName(), ((ResourceInfo) y[0]).getResourceName())
              : ((Date) x[1]).compareTo((Date) y[1]);
          return _ascending ? c : -c;
        }
      });
      fireLater();
    }

    private void fireLater()
    {
      // Listeners hear of the change on the Swing thread, since add and sort may run on worker
      // threads.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          fireTableDataChanged();
        }
      });
    }

    private String[] _columns;
    private Vector _rows = new Vector();
    /**
     * -1 means no column is sorted yet, so the first click on any column sorts ascending.
     */
    private int _sortColumn = -1;
    private boolean _ascending = true;
  }

  // ------------------------------------------------------------------------
  // Fields
  // ------------------------------------------------------------------------

  /**
   * Menu item specs of the browser window and the handler of each; the popup uses the same items
   * without the menu name.
   */
  private static final String[][] MENU_ITEMS = {
      { "File/NewFolder", "handleFileNewFolder" },
      { "File/Open", "handleFileOpen" },
      { "Edit/Cut", "handleEditCut" },
      { "Edit/Copy", "handleEditCopy" },
      { "Edit/Paste", "handleEditPaste" },
      { "Edit/Delete", "handleEditDelete" },
      { "Edit/Rename", "handleEditRename" },
      { "Edit/AddToFavorites", "handleEditAddToFavorites" },
      { "Edit/Properties", "handleEditProperties" },
      { "View/Refresh", "handleViewRefresh" } };

  /**
   * Window and popup type names under which this module registers its window and popup with the
   * core.
   */
  public static final String WND_TYPE = "FolderBrowserWnd";
  public static final String POPUP_TYPE = "FolderBrowserWndPopup";
  /**
   * Settings key under which the favorites root is stored and read back.
   */
  public static final String FAVORITES_KEY = "favorites";

  protected Core _core;
  private I18N _i18N;
  private CMapSettings _cmapSettings;
  private FBHelper _fbHelper;
  /**
   * Window to its FBHelper, for the main window and every extra one.
   */
  private Hashtable _helpers = new Hashtable();
  /**
   * Id to ViewNode for every node shown in any view, roots included; removeViewNode takes whole
   * subtrees out.
   */
  private Hashtable _viewNodes = new Hashtable();
  /**
   * Ids of the last copied or cut nodes; null after a cut was pasted.
   */
  private Vector _clipboard;
  private boolean _clipboardIsCut;
  /**
   * Orders sibling labels in addViewNode by the default locale's rules.
   */
  private static Collator _collator = Collator.getInstance();

  /** The window the last command came from; dialogs use it as parent. */
  protected FolderBrowserWnd _folderBrowserWnd;
  /**
   * Element 0 is the main window; extra windows follow in opening order.
   */
  protected Vector _folderBrowserWnds = new Vector();
  protected JTree _myViewTree;
  protected JTree _placesViewTree;
  /** The models of each view, the main window's first. */
  protected Vector _myViewTreeModels = new Vector();
  protected Vector _placesViewTreeModels = new Vector();
  protected DefaultTreeModel _placesViewModel;
  protected ViewNode _rootNodeMyView;
  protected ViewNode _rootNodePlacesView;
  /**
   * The last selection in any window, or null when the last change cleared it.
   */
  protected SelectedNodeInfo _selectedNodeInfo;
  protected FavoritesTree _favoritesTree;
  protected FavoritesFolderNode _favoritesRoot;
  protected DefaultTreeModel _favoritesModel;
  protected JTable _historyTable;
  protected HistoryTableModel _historyModel;
}
