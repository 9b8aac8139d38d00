package nlk.util.resourceChoosers;

import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * The browsing part of the resource dialogs: a list of the entries of the folder shown (the
 * viewer), a combo box with the path from the top entry down to that folder (the navigator), and
 * buttons for the parent folder, My CMaps, the places and the desktop (this computer's files).
 * A double click on a folder opens it; the folder's content is fetched on a thread of its own
 * while a loading entry is shown. Given a MIME major type, only folders and resources of that
 * type are listed.
 */
public class ResourceChooser
{
  public ResourceChooser(FolderFetcher folderFetcher, Component owner)
  {
    this(folderFetcher, owner, null, true, null);
  }

  public ResourceChooser(FolderFetcher folderFetcher, Component owner, FolderEntry startFolder)
  {
    this(folderFetcher, owner, null, true, startFolder);
  }

  /**
   * @param majorType the MIME major type listed besides folders, or null for all
   * @param showFolders whether folders are listed with the resources of that type
   */
  public ResourceChooser(FolderFetcher folderFetcher, Component owner, String majorType,
                         boolean showFolders, FolderEntry startFolder)
  {
    if (_i18N == null)
      _i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");
    _folderFetcher = folderFetcher;
    _majorType = majorType;
    _showFolders = showFolders;

    _viewer = new JList(_viewerModel);
    _viewer.setCellRenderer(new EntryRenderer());
    _viewer.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2) {
          Object o = _viewer.getSelectedValue();
          if (o instanceof FolderEntry && isFolder((FolderEntry) o))
            go((FolderEntry) o);
        }
      }
    });

    _navigator = new JComboBox(_navigatorModel);
    _navigator.setRenderer(new EntryRenderer());
    _navigator.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int i = _navigator.getSelectedIndex();
        // picking a folder above the current one goes back up to it
        if (!_updating && i >= 0 && i < _navigatorModel.getSize() - 1)
          showPath(i + 1);
      }
    });

    _parentDirBtn = makeButton("parent.gif", "parentDir");
    _myViewBtn = makeButton("myview_small.gif", "myView");
    _placesViewBtn = makeButton("places_small.gif", "placesView");
    _desktopBtn = makeButton("desktop_small.gif", "desktop");
    _parentDirBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { back(); }
    });
    _myViewBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { showMyView(); }
    });
    _placesViewBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { showPlacesView(); }
    });
    _desktopBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { go(new TopEntry(TopEntry.DESKTOP)); }
    });

    if (startFolder != null)
      go(startFolder);
  }

  public JList getViewerComponent() { return _viewer; }
  public JComboBox getNavigatorComponent() { return _navigator; }
  public JButton getParentDirBtn() { return _parentDirBtn; }
  public JButton getMyViewBtn() { return _myViewBtn; }
  public JButton getPlacesViewBtn() { return _placesViewBtn; }
  public JButton getDesktopBtn() { return _desktopBtn; }

  /** the folder shown, the last entry of the navigator, or null before any is shown */
  public FolderEntry getCurrentFolder()
  {
    return _path.isEmpty() ? null : (FolderEntry) _path.lastElement();
  }

  public void showMyView() { go(new TopEntry(TopEntry.MY_CMAPS)); }

  public void showPlacesView() { go(new TopEntry(TopEntry.PLACES_VIEW)); }

  /** goes up to the folder holding the one shown */
  public void back()
  {
    if (_path.size() > 1)
      showPath(_path.size() - 1);
  }

  /**
   * Shows the entry: a top entry starts a new path, a folder below the one shown is added to the
   * path, any other folder starts a path of its own.
   */
  public void go(FolderEntry entry)
  {
    if (entry instanceof TopEntry) {
      _path.clear();
    } else if (entry instanceof ViewEntry && ((ViewEntry) entry).isPlace()) {
      _path.clear();
      _path.addElement(new TopEntry(TopEntry.PLACES_VIEW));
    } else if (!_viewerModel.contains(entry)) {
      _path.clear();
      if (entry instanceof FileSystemEntry)
        _path.addElement(new TopEntry(TopEntry.DESKTOP));
    }
    _path.addElement(entry);
    showPath(_path.size());
  }

  /** shows the folder with the id on the server with the id */
  public void go(ObjectId serverId, ObjectId folderId)
  {
    try {
      ResourceInfo local = _folderFetcher.getLocalInfo();
      if (folderId == null || folderId.equals(local.getCachedProjectId())) {
        showMyView();
        return;
      }
      Vector parents = _folderFetcher.getParentResourceInfos(serverId, folderId, folderId);
      _path.clear();
      _path.addElement(new TopEntry(serverId.equals(local.getCachedServerId())
                                    ? TopEntry.MY_CMAPS : TopEntry.PLACES_VIEW));
      for (int i = 0; i < parents.size(); i++)
        if (parents.elementAt(i) instanceof ResourceInfo)
          _path.addElement(new ViewEntry((ResourceInfo) parents.elementAt(i)));
      showPath(_path.size());
    } catch (Exception e) {
      e.printStackTrace();
      showMyView();
    }
  }

  public void go(ObjectId serverId, ObjectId folderId, ObjectId userId)
  {
    go(serverId, folderId);
  }

  /** shows the folder and makes it the top of the path */
  public void setRootFolder(ObjectId serverId, ObjectId folderId, ObjectId userId)
  {
    go(serverId, folderId);
    while (_path.size() > 1)
      _path.removeElementAt(0);
    showPath(_path.size());
  }

  /** keeps the first n entries of the path and lists the content of the last */
  private void showPath(int n)
  {
    _path.setSize(n);
    _updating = true;
    _navigatorModel.removeAllElements();
    for (int i = 0; i < _path.size(); i++)
      _navigatorModel.addElement(_path.elementAt(i));
    _navigatorModel.setSelectedItem(getCurrentFolder());
    _updating = false;
    _parentDirBtn.setEnabled(_path.size() > 1);

    final FolderEntry folder = getCurrentFolder();
    final int request = ++_request;
    final LoadingEntry loading = new LoadingEntry(_viewer);
    _viewerModel.clear();
    _viewerModel.addElement(loading);
    loading.startLoadingLabelThread();
    new Thread("ResourceChooser") {
      public void run() {
        Vector entries = new Vector();
        Exception failure = null;
        try {
          entries = listEntries(folder);
        } catch (Exception e) {
          e.printStackTrace();
          failure = e;
        }
        final Vector shown = entries;
        final Exception error = failure;
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            loading.stopLoadingLabelThread();
            // a newer request has replaced this one
            if (request != _request)
              return;
            _viewerModel.clear();
            for (int i = 0; i < shown.size(); i++)
              _viewerModel.addElement(shown.elementAt(i));
            if (error != null)
              JOptionPane.showMessageDialog(_viewer, error.toString(),
                  UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.ERROR_MESSAGE);
          }
        });
      }
    }.start();
  }

  /** the entries in the folder, those the chooser lists */
  protected Vector listEntries(FolderEntry folder) throws Exception
  {
    Vector entries = new Vector();
    if (folder instanceof TopEntry) {
      switch (((TopEntry) folder).getType()) {
      case TopEntry.DESKTOP:
        FileSystemView fsv = FileSystemView.getFileSystemView();
        addFiles(entries, fsv.getHomeDirectory());
        File[] roots = File.listRoots();
        for (int i = 0; i < roots.length; i++) {
          FileSystemEntry root = new FileSystemEntry(roots[i], fsv.getSystemIcon(roots[i]));
          root._isRoot = true;
          entries.addElement(root);
        }
        break;
      case TopEntry.MY_CMAPS:
        ResourceInfo local = _folderFetcher.getLocalInfo();
        addResources(entries, _folderFetcher.getFolderTOC(local.getCachedServerId(),
            local.getCachedProjectId(), "guest", "guest", null), "");
        break;
      case TopEntry.PLACES_VIEW:
        Vector places = _folderFetcher.getPlaces("guest", "guest", null);
        for (int i = 0; i < places.size(); i++)
          entries.addElement(new ViewEntry((PlaceInfo) places.elementAt(i)));
        break;
      }
    } else if (folder instanceof ViewEntry) {
      ViewEntry ve = (ViewEntry) folder;
      ResourceInfo ri = ve.getResourceInfo();
      addResources(entries, _folderFetcher.getFolderTOC(ri.getCachedServerId(),
          ri.getResourceId(), "guest", "guest", null), ve._relpath + ve.getName() + "/");
    } else if (folder instanceof FileSystemEntry) {
      addFiles(entries, ((FileSystemEntry) folder).getFileRepresentation());
    }
    return entries;
  }

  private void addResources(Vector entries, Vector toc, String relPath)
  {
    for (int i = 0; i < toc.size(); i++) {
      ViewEntry ve = new ViewEntry((ResourceInfo) toc.elementAt(i));
      ve._relpath = relPath;
      if (isListed(ve))
        entries.addElement(ve);
    }
  }

  private void addFiles(Vector entries, File dir)
  {
    FileSystemView fsv = FileSystemView.getFileSystemView();
    File[] files = fsv.getFiles(dir, true);
    java.util.Arrays.sort(files);
    for (int i = 0; i < files.length; i++) {
      FileSystemEntry fse = new FileSystemEntry(files[i], fsv.getSystemIcon(files[i]));
      if (isListed(fse))
        entries.addElement(fse);
    }
  }

  private boolean isListed(FolderEntry entry)
  {
    if (isFolder(entry))
      return _showFolders;
    if (_majorType == null || !(entry instanceof ViewEntry))
      return true;
    return ((ViewEntry) entry).getResourceInfo().getResourceMIMETypeRef().getMajorType().equals(_majorType);
  }

  private static boolean isFolder(FolderEntry entry)
  {
    if (entry instanceof ViewEntry)
      return ((ViewEntry) entry).isDir() || ((ViewEntry) entry).isPlace();
    if (entry instanceof FileSystemEntry)
      return ((FileSystemEntry) entry).isDir();
    return entry instanceof TopEntry;
  }

  private JButton makeButton(String image, String tooltipKey)
  {
    JButton button = new JButton();
    try {
      button.setIcon(ImageLoader.getImageAsImageIcon(this, image));
    } catch (ImageNotFoundXcp xcp) {
      button.setText(_i18N.getString(tooltipKey));
    }
    button.setToolTipText(_i18N.getString(tooltipKey));
    return button;
  }

  /** shows an entry with its icon and name */
  private static class EntryRenderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
      JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof FolderEntry) {
        label.setText(((FolderEntry) value).getName());
        label.setIcon(((FolderEntry) value).getIcon());
      }
      return label;
    }
  }

  private static I18N _i18N = null;
  private FolderFetcher _folderFetcher;
  private String _majorType;
  private boolean _showFolders;
  private Vector _path = new Vector();
  private DefaultListModel _viewerModel = new DefaultListModel();
  private DefaultComboBoxModel _navigatorModel = new DefaultComboBoxModel();
  private JList _viewer;
  private JComboBox _navigator;
  private JButton _parentDirBtn;
  private JButton _myViewBtn;
  private JButton _placesViewBtn;
  private JButton _desktopBtn;
  private boolean _updating = false;
  private int _request = 0;
}
