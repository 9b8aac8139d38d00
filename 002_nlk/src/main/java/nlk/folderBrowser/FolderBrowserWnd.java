/*
 * Shows folder and resource views in a window, either as a combined browser or as a window for one
 * view. The combined browser comes from buildViews: a column of toggle buttons switches four
 * panels (two view trees, a history table and a favorites tree) in and out of the right cell of
 * _panel. The single-view form comes from one of the buildScrollPane overloads. The constructor
 * loads the shared static icons first, and one build method must run before the other methods,
 * because the build sets the trees, panels, buttons and _componentShowing. Inner editor listeners
 * check renamed labels and then post a label event or re-sort the favorites model. The trash label
 * takes dragged view nodes or favorites and posts delete events.
 */
package nlk.folderBrowser;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.util.resourceChoosers.EditLinkDialog;

/** 
 * Holds either a my views or a places view tree in a scrollpane. Provides larger scrollbar increment for table
 * view
 */
public class FolderBrowserWnd extends CoreWnd
{

  // ------------------------------------------------------------------------
  // CONSTRUCTOR
  // ------------------------------------------------------------------------
  public FolderBrowserWnd(Core core)
  {
    super(core);

    // Kept as a CoreWnd reference and passed to ImageLoader, popups, dialogs and every posted
    // event as this window.
    _thisWnd = this;

    _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");

    // The icons are static, so only the first window that finds _placesViewBtnIcon unset loads
    // them, and later windows reuse them. If one load throws, the stack trace is printed and the
    // icons after it in this block stay null.
    if (_placesViewBtnIcon == null)
    {
      try
      {
        _placesViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "placesViewBtn.gif");
        _myViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "myViewBtn.gif");
        _myViewBtnGreyIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "myViewBtnGrey.gif");
        _placesViewBtnGreyIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "placesViewBtnGrey.gif");
        _placesViewIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "placesView.gif");
        _myViewIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "myView.gif");
        _smallPlacesViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "smallPlacesViewBtn.gif");
        _smallMyViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "smallMyViewBtn.gif");
        _trashIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "trash.gif");
        _trashRolloverIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "trashRollover.gif");
        _upIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "parent.gif");
        _upRolloverIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "parent_rollover.gif");
        _upPressedIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "parent_pressed.gif");
        _historyViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "historyBtn.gif");
        _smallHistoryViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "smallHistoryBtn.gif");
        _historyViewIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "historyView.gif");
        _favoritesViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "favoritesBtn.gif");
        _smallFavoritesViewBtnIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "smallFavoritesBtn.gif");
        _favoritesViewIcon = ImageLoader.getImageAsImageIcon(_thisWnd, "favoritesView.gif");
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    // buildViews later puts _panel in CENTER and the icons-only bar in SOUTH; buildScrollPane uses
    // CENTER, SOUTH and, for FBTree, NORTH.
    getContentPane().setLayout(new BorderLayout());
  }

  // ------------------------------------------------------------------------
  // METHODS
  // ------------------------------------------------------------------------
  protected void setDefaultCloseOperation(int op)
  {
    super.setDefaultCloseOperation(op);
  }

  /**
   * Builds the combined browser. The history table's model must be a
   * FolderBrowserMod.HistoryTableModel, because buildHistoryViewPanel casts it. The three trees
   * get their renderers and editors through initTree. My View starts selected and showing.
   */
  public void buildViews(JTree myViewTree, JTree placesViewTree, JTable historyTable, JTree favoritesTree)
  {
    _myViewTree = myViewTree;
    _placesViewTree = placesViewTree;
    _historyTable = historyTable;
    _favoritesTree = favoritesTree;

    initTree(_myViewTree);
    initTree(_placesViewTree);
    initTree(_favoritesTree);

    // Matches the initial state set below: _myViewBtn is selected and _myViewPanel is the panel
    // added to _panel.
    _componentShowing = _myViewTree;

    // Big buttons carry text lines under the icon. History and favorites pass "" as the second
    // line, and an empty string still adds an empty label, because only null omits a line.
    _bigMyViewBtn = new MyRolloverButton(this, _i18N.getString("myViewBtnTxt1"), _i18N.getString("myViewBtnTxt2"),
        _myViewBtnGreyIcon, _myViewBtnIcon, MY_VIEW);
    _bigPlacesViewBtn = new MyRolloverButton(this, _i18N.getString("placesViewBtnTxt1"), _i18N
        .getString("placesViewBtnTxt2"), _placesViewBtnGreyIcon, _placesViewBtnIcon, PLACES_VIEW);
    _bigHistoryViewBtn = new MyRolloverButton(this, _i18N.getString("historyViewBtnTxt"), "", _historyViewBtnIcon,
        _historyViewBtnIcon, HISTORY_VIEW);
    _bigFavoritesViewBtn = new MyRolloverButton(this, _i18N.getString("favoritesViewBtnTxt"), "",
        _favoritesViewBtnIcon, _favoritesViewBtnIcon, FAVORITES_VIEW);
    // The small set has no text and is shown when the icons-only box is checked.
    _smallMyViewBtn = new MyRolloverButton(this, _smallMyViewBtnIcon, _smallMyViewBtnIcon, MY_VIEW);
    _smallPlacesViewBtn = new MyRolloverButton(this, _smallPlacesViewBtnIcon, _smallPlacesViewBtnIcon, PLACES_VIEW);
    _smallHistoryViewBtn = new MyRolloverButton(this, _smallHistoryViewBtnIcon, _smallHistoryViewBtnIcon, HISTORY_VIEW);
    _smallFavoritesViewBtn = new MyRolloverButton(this, _smallFavoritesViewBtnIcon, _smallFavoritesViewBtnIcon,
        FAVORITES_VIEW);
    // Both sets list the views in the same order. createBtnPanel sizes every button in a set to
    // one common square.
    Vector smallBtns = new Vector(3);
    smallBtns.addElement(_smallMyViewBtn);
    smallBtns.addElement(_smallPlacesViewBtn);
    smallBtns.addElement(_smallHistoryViewBtn);
    smallBtns.addElement(_smallFavoritesViewBtn);
    Vector bigBtns = new Vector(3);
    bigBtns.addElement(_bigMyViewBtn);
    bigBtns.addElement(_bigPlacesViewBtn);
    bigBtns.addElement(_bigHistoryViewBtn);
    bigBtns.addElement(_bigFavoritesViewBtn);
    _smallBtnPanel = createBtnPanel(smallBtns);
    _bigBtnPanel = createBtnPanel(bigBtns);
    // _btnPanel and the four _xxxViewBtn fields point at whichever set is on screen. changeView
    // and the icons-only listener act only through these aliases, so all five must be swapped
    // together.
    _btnPanel = _bigBtnPanel;
    _myViewBtn = _bigMyViewBtn;
    _placesViewBtn = _bigPlacesViewBtn;
    _historyViewBtn = _bigHistoryViewBtn;
    _favoritesViewBtn = _bigFavoritesViewBtn;
    _myViewBtn.setSelected(true);

    // _gbc is a field because changeView reuses it to add the chosen view panel. After this method
    // it is left at gridx 1, gridy 0, fill BOTH and weights 1, which is the right-hand cell of
    // _panel.
    _panel = new JPanel(new GridBagLayout());
    _gbc = new GridBagConstraints();

    JLabel myViewLabel = new JLabel(_i18N.getString("myViewTxt"));
    JLabel placesViewLabel = new JLabel(_i18N.getString("placesViewTxt"));
    JLabel favoritesViewLabel = new JLabel(_i18N.getString("favoritesViewTxt"));
    myViewLabel.setBackground(YELLOW_COLOR);
    placesViewLabel.setBackground(YELLOW_COLOR);
    favoritesViewLabel.setBackground(YELLOW_COLOR);
    // One border instance is shared by the three headings, since painting a MatteBorder does not
    // change it.
    MatteBorder mb = new MatteBorder(3, 3, 3, 3, YELLOW_COLOR);
    myViewLabel.setBorder(mb);
    placesViewLabel.setBorder(mb);
    favoritesViewLabel.setBorder(mb);
    myViewLabel.setOpaque(true);
    placesViewLabel.setOpaque(true);
    favoritesViewLabel.setOpaque(true);
    myViewLabel.setIcon(_myViewIcon);
    placesViewLabel.setIcon(_placesViewIcon);
    favoritesViewLabel.setIcon(_favoritesViewIcon);

    // The scroll panes draw no border; the white LineBorder of each view panel frames the heading
    // and the tree together.
    JScrollPane myViewScrollPane = new JScrollPane(myViewTree);
    myViewScrollPane.setBorder(null);
    myViewScrollPane.setViewportBorder(null);
    JScrollPane placesViewScrollPane = new JScrollPane(placesViewTree);
    placesViewScrollPane.setBorder(null);
    placesViewScrollPane.setViewportBorder(null);
    JScrollPane favoritesViewScrollPane = new JScrollPane(favoritesTree);
    favoritesViewScrollPane.setBorder(null);
    favoritesViewScrollPane.setViewportBorder(null);
    _myViewPanel = new JPanel(new GridBagLayout());
    _placesViewPanel = new JPanel(new GridBagLayout());
    _favoritesViewPanel = new JPanel(new GridBagLayout());
    _myViewPanel.setBorder(new LineBorder(Color.WHITE));
    _placesViewPanel.setBorder(new LineBorder(Color.WHITE));
    _favoritesViewPanel.setBorder(new LineBorder(Color.WHITE));
    _historyViewPanel = buildHistoryViewPanel();

    // Row 0 of each view panel holds the heading, stretched across the width but given no extra
    // height.
    _gbc.anchor = GridBagConstraints.NORTHWEST;
    _gbc.fill = GridBagConstraints.HORIZONTAL;
    _gbc.weightx = 1.0d;
    _gbc.insets = new Insets(0, 0, 0, 0);
    _myViewPanel.add(myViewLabel, _gbc);
    _placesViewPanel.add(placesViewLabel, _gbc);
    _favoritesViewPanel.add(favoritesViewLabel, _gbc);

    // Row 1 takes all extra height and width, so the tree fills the panel below its heading.
    _gbc.gridy = 1;
    _gbc.fill = GridBagConstraints.BOTH;
    _gbc.weighty = 1.0d;
    _gbc.insets = new Insets(0, 0, 0, 0);
    _myViewPanel.add(myViewScrollPane, _gbc);
    _placesViewPanel.add(placesViewScrollPane, _gbc);
    _favoritesViewPanel.add(favoritesViewScrollPane, _gbc);

    // _gbc is now reused for _panel. Column 0 holds the button panel at its natural size, and
    // column 1 takes all extra space for the view panel.
    _gbc.gridx = 0;
    _gbc.gridy = 0;
    _gbc.fill = GridBagConstraints.NONE;
    _gbc.weightx = 0d;
    _gbc.weighty = 0d;
    _gbc.insets = new Insets(0, 0, 0, 0);
    _panel.add(_bigBtnPanel, _gbc);
    _gbc.gridx = 1;
    _gbc.gridy = 0;
    _gbc.fill = GridBagConstraints.BOTH;
    _gbc.weightx = 1d;
    _gbc.weighty = 1d;
    _gbc.insets = new Insets(0, 0, 0, 0);
    _panel.add(_myViewPanel, _gbc);
    getContentPane().add(_panel, BorderLayout.CENTER);

    // Must run after the panels and both button sets exist, because the checkbox listener it
    // installs swaps them.
    addIconsOnlyBar();
  }

  /**
   * Needs _historyTable set beforehand. Builds a heading row (label and clear button) above a
   * scroll pane holding the table, framed by a white line border.
   */
  private JPanel buildHistoryViewPanel()
  {
    _historyTable.setBorder(null);
    _historyTable.setShowGrid(false);

    // do stuff to make table look nicer
    _historyTable.getTableHeader().setDefaultRenderer(new HistoryTableHeaderRenderer());

    // The cast throws ClassCastException if the table carries any other model type, so callers
    // must supply a HistoryTableModel.
    final FolderBrowserMod.HistoryTableModel htm = (FolderBrowserMod.HistoryTableModel) _historyTable.getModel();

    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(_historyTable, BorderLayout.CENTER);

    // The table sits inside a BorderLayout panel rather than directly in the viewport. A JTable
    // installs its own header only when it is the viewport view, so the header is placed by hand
    // with setColumnHeaderView.
    JScrollPane historyViewScrollPane = new JScrollPane(tablePanel);
    historyViewScrollPane.setBorder(null);
    historyViewScrollPane.setViewportBorder(null);
    historyViewScrollPane.setColumnHeaderView(_historyTable.getTableHeader());
    // The viewport view is a plain JPanel, which does not implement Scrollable. The scroll bars'
    // own unit increment therefore applies, and it is raised here to 18 pixels per step.
    historyViewScrollPane.getHorizontalScrollBar().setUnitIncrement(18);
    historyViewScrollPane.getVerticalScrollBar().setUnitIncrement(18);

    JLabel historyViewLabel = new JLabel(_i18N.getString("historyViewTxt"));
    historyViewLabel.setBackground(YELLOW_COLOR);
    historyViewLabel.setBorder(new MatteBorder(3, 3, 3, 3, YELLOW_COLOR));
    historyViewLabel.setOpaque(true);
    historyViewLabel.setIcon(_historyViewIcon);

    final JButton clearHistoryBtn = new JButton(" " + _i18N.getString("clearHistory") + " ");
    // The model is fetched again at click time, so the clear acts on whatever model the table
    // holds then.
    clearHistoryBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        FolderBrowserMod.HistoryTableModel htm = (FolderBrowserMod.HistoryTableModel) _historyTable.getModel();
        htm.clearHistoryList();
      }
    });
    clearHistoryBtn.setBackground(YELLOW_COLOR);
    Border nb = new BevelBorder(BevelBorder.RAISED, Color.WHITE, Color.WHITE, Color.BLACK, Color.DARK_GRAY);
    clearHistoryBtn.setBorder(nb);
    clearHistoryBtn.setFocusPainted(false);

    // The heading row gives the label all extra width, and the clear button keeps its size at the
    // right edge with a 3-pixel right gap.
    JPanel headerPanel = new JPanel(new GridBagLayout());
    headerPanel.setBackground(YELLOW_COLOR);
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.anchor = GridBagConstraints.WEST;
    gbc2.gridx = 0;
    gbc2.gridy = 0;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.weightx = 1.0d;
    headerPanel.add(historyViewLabel, gbc2);
    gbc2.gridx = 1;
    gbc2.fill = GridBagConstraints.NONE;
    gbc2.weightx = 0.0d;
    gbc2.anchor = GridBagConstraints.EAST;
    gbc2.insets = new Insets(0, 0, 0, 3);
    headerPanel.add(clearHistoryBtn, gbc2);

    // gbc2 is reused here; gridy is still 0 from the heading row, so the heading goes in row 0.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(new LineBorder(Color.WHITE));
    gbc2.anchor = GridBagConstraints.NORTHWEST;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.weightx = 1.0d;
    gbc2.gridx = 0;
    // Resets the 3-pixel right inset left over from the clear button, which would otherwise shift
    // the heading and the table.
    gbc2.insets = new Insets(0, 0, 0, 0);
    panel.add(headerPanel, gbc2);
    gbc2.gridy = 1;
    gbc2.fill = GridBagConstraints.BOTH;
    gbc2.weighty = 1.0d;
    panel.add(historyViewScrollPane, gbc2);
    return panel;
  }

  /**
   * Replaces the currently shown view panel with the one for the given view
   */
  public void changeView(int view)
  {
    // Each branch removes only the panel whose visible button is selected, clears that button and
    // adds the requested panel in the _gbc cell. Example: PLACES_VIEW while My View is selected
    // clears _myViewBtn, removes _myViewPanel, adds _placesViewPanel and shows the places tree. If
    // the requested view is already selected, nothing is removed, and Container.add first detaches
    // the panel it re-adds.
    if (view == MY_VIEW)
    {
      if (_placesViewBtn.isSelected())
      {
        _placesViewBtn.setSelected(false);
        _panel.remove(_placesViewPanel);
      }
      else if (_historyViewBtn.isSelected())
      {
        _historyViewBtn.setSelected(false);
        _panel.remove(_historyViewPanel);
      }
      else if (_favoritesViewBtn.isSelected())
      {
        _favoritesViewBtn.setSelected(false);
        _panel.remove(_favoritesViewPanel);
      }
      _panel.add(_myViewPanel, _gbc);
      _panel.revalidate();
      _panel.repaint();
      _componentShowing = _myViewTree;
    }
    else if (view == PLACES_VIEW)
    {
      // The clicked button has already selected itself in mouseReleased, so each branch checks
      // only the other three buttons.
      if (_myViewBtn.isSelected())
      {
        _myViewBtn.setSelected(false);
        _panel.remove(_myViewPanel);
      }
      else if (_historyViewBtn.isSelected())
      {
        _historyViewBtn.setSelected(false);
        _panel.remove(_historyViewPanel);
      }
      else if (_favoritesViewBtn.isSelected())
      {
        _favoritesViewBtn.setSelected(false);
        _panel.remove(_favoritesViewPanel);
      }
      _panel.add(_placesViewPanel, _gbc);
      _componentShowing = _placesViewTree;
      _panel.revalidate();
      _panel.repaint();
    }
    else if (view == HISTORY_VIEW)
    {
      // The history view makes the table the showing component; getTree then falls back to null
      // unless MY_VIEW or PLACES_VIEW is asked for.
      if (_myViewBtn.isSelected())
      {
        _myViewBtn.setSelected(false);
        _panel.remove(_myViewPanel);
      }
      else if (_placesViewBtn.isSelected())
      {
        _placesViewBtn.setSelected(false);
        _panel.remove(_placesViewPanel);
      }
      else if (_favoritesViewBtn.isSelected())
      {
        _favoritesViewBtn.setSelected(false);
        _panel.remove(_favoritesViewPanel);
      }
      _panel.add(_historyViewPanel, _gbc);
      _componentShowing = _historyTable;
      _panel.revalidate();
      _panel.repaint();
    }
    else if (view == FAVORITES_VIEW)
    {
      // Only the visible button set is updated here. The hidden set is brought in line when the
      // icons-only box is toggled.
      if (_myViewBtn.isSelected())
      {
        _myViewBtn.setSelected(false);
        _panel.remove(_myViewPanel);
      }
      else if (_placesViewBtn.isSelected())
      {
        _placesViewBtn.setSelected(false);
        _panel.remove(_placesViewPanel);
      }
      else if (_historyViewBtn.isSelected())
      {
        _historyViewBtn.setSelected(false);
        _panel.remove(_historyViewPanel);
      }
      _panel.add(_favoritesViewPanel, _gbc);
      _componentShowing = _favoritesTree;
      _panel.revalidate();
      _panel.repaint();
    }
    // The event is posted on every call, even for a view number matching none of the constants, so
    // listeners can re-read getComponentShowing.
    ChangedTabbedViewPaneEvt evt = new ChangedTabbedViewPaneEvt(_thisWnd);
    _core.postWndEvt(_thisWnd, evt);
  }

  /**
   * Called by RootNodeChangedListener when the displayed root's node changes. It casts
   * _componentShowing to a JTree and its root to a ViewNode, and it uses _parentNodeBox, which
   * buildScrollPane creates only for FBTree trees. The title, the window icon and the last box
   * entry are refreshed.
   */
  private void rootNodeChanged()
  {
    DefaultTreeModel dtm = (DefaultTreeModel) ((JTree) _componentShowing).getModel();
    ViewNode vn = (ViewNode) dtm.getRoot();
    setTitle(getTitleForNode(vn));
    setIcon(vn.getIcon(true).getImage());
    // The last entry is always the current root. Removing it and appending the root again makes
    // the box show the root's current label. The selection is cleared meanwhile, so the removal
    // selects no other entry, and it is put back on the root afterwards.
    boolean rootSelected = _parentNodeBox.getSelectedIndex() == _parentNodeBox.getItemCount() - 1;
    _parentNodeBox.setSelectedIndex(-1);
    _parentNodeBox.removeItemAt(_parentNodeBox.getItemCount() - 1);
    _parentNodeBox.insertItemAt(vn, _parentNodeBox.getItemCount());
    if (rootSelected) _parentNodeBox.setSelectedIndex(_parentNodeBox.getItemCount() - 1);
  }

  /**
   * Builds a scroll pane with _tree in it and puts this as the contentpane of <CODE>thisWnd</CODE>
   */
  public void buildScrollPane(JTree tree, int view)
  {
    // The listener registered here lets a rename of the root refresh the title and the parent box.
    // _view is stored before getTitleForNode is first called, because that method chooses its
    // title format from _view.
    initTree(tree);
    DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
    dtm.addTreeModelListener(new RootNodeChangedListener(dtm));
    _view = view;

    JScrollPane asp = new JScrollPane(tree);
    asp.setBorder(new LineBorder(Color.WHITE));
    asp.setViewportBorder(null);

    getContentPane().add(asp, BorderLayout.CENTER);

    GridBagConstraints gbc = new GridBagConstraints();
    // For FBTree trees, a combo box lists the current root and its ancestors, topmost first.
    // Picking an entry makes it the tree's root and drops the entries after it; the up button
    // picks the entry just before the last.
    if (tree instanceof FBTree)
    {
      _parentNodeBox = new JComboBox();
      _parentNodeBox.setRenderer(new ParentNodeCellRenderer(this));
      _parentNodeBox.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent evt)
        {
          ViewNode vn = (ViewNode) _parentNodeBox.getSelectedItem();
          // The selection is null while rootNodeChanged has it cleared to -1, and nothing should
          // happen then.
          if (vn == null) return;

          JTree tree = (JTree) _componentShowing;

          // Picking the current root again skips setRoot and the title and icon refresh.
          if (vn != tree.getModel().getRoot())
          {
            ((DefaultTreeModel) tree.getModel()).setRoot(vn);
            setTitle(getTitleForNode(vn));
            setIcon(vn.getIcon(true).getImage());
          }

          // Trims every entry after the selected one, so the last entry stays the current root.
          // Example: the box holds [A, B, C] with C as root; picking A sets A as root, then
          // removes C and B, leaving [A].
          int idx = _parentNodeBox.getSelectedIndex();
          while (idx < _parentNodeBox.getItemCount() - 1)
          {
            _parentNodeBox.removeItemAt(_parentNodeBox.getItemCount() - 1);
          }
        }
      });
      // Walking up the parents and inserting each at index 0 yields the topmost ancestor first and
      // the root last. Example: root C under B under A gives [C], then [B, C], then [A, B, C].
      ViewNode vn = (ViewNode) tree.getModel().getRoot();
      this.setTitle(getTitleForNode(vn));
      this.setIcon(vn.getIcon(true).getImage());
      while (vn != null)
      {
        _parentNodeBox.insertItemAt(vn, 0);
        vn = (ViewNode) vn.getParent();
      }

      _upBtn = new JButton(_upIcon);
      // The disabled icon equals the normal one, so a disabled button does not draw a greyed
      // arrow.
      _upBtn.setDisabledIcon(_upIcon);
      _upBtn.setRolloverIcon(_upRolloverIcon);
      _upBtn.setPressedIcon(_upPressedIcon);
      _upBtn.setToolTipText(_i18N.getString("upToolTipText"));
      _upBtn.setRolloverEnabled(true);
      _upBtn.setMargin(new Insets(0, 0, 0, 0));
      _upBtn.setBorderPainted(false);
      _upBtn.setContentAreaFilled(false);
      _upBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          // go up one level
          int idx = _parentNodeBox.getItemCount() - 2;
          // With a single entry idx is -1 and nothing happens. Otherwise selecting the entry fires
          // the box's item listener, which sets the new root and trims the last entry.
          if (idx >= 0) _parentNodeBox.setSelectedIndex(idx);
        }
      });

      // The box stretches across the row, and the up button keeps its size at the right with a
      // 5-pixel gap.
      JPanel jbox = new JPanel(new GridBagLayout());
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0d;
      jbox.add(_parentNodeBox, gbc);
      gbc.gridx = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0d;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 5, 0, 0);
      jbox.add(_upBtn, gbc);

      getContentPane().add(jbox, BorderLayout.NORTH);
    }
    else if (tree instanceof FavoritesTree)
    {
      setTitle(_i18N.getString("favoritesViewTxt"));
      setIcon(_favoritesViewIcon.getImage());
      // Kept in _favoritesTree because FavoritesCellEditorListener restarts editing through that
      // field when it rejects a name.
      _favoritesTree = tree;
    }

    // The bottom bar puts an empty stretching label at the left, which pushes the trash label to
    // the right edge.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBackground(YELLOW_COLOR);

    // empty filler label left of the trash label
    JLabel dv = new JLabel();
    dv.setOpaque(false);
    _trashLbl = new JLabel(_trashIcon, SwingConstants.RIGHT);
    _trashLbl.setOpaque(false);
    // Constructing a DropTarget with a component registers it on that component, so no reference
    // needs to be kept.
    new DropTarget(_trashLbl, DnDConstants.ACTION_MOVE, new MyTrashDropTargetListener());
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.anchor = GridBagConstraints.EAST;
    gbc2.gridx = 0;
    gbc2.gridy = 0;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.weightx = 1.0d;
    panel.add(dv, gbc2);
    gbc2.gridx = 1;
    gbc2.fill = GridBagConstraints.NONE;
    gbc2.weightx = 0.0d;
    gbc2.insets = new Insets(2, 0, 2, 5);
    panel.add(_trashLbl, gbc2);

    panel.setBorder(new LineBorder(Color.WHITE));
    getContentPane().add(panel, BorderLayout.SOUTH);

    // Set last; the parent box listener, rootNodeChanged and getTree all read this field.
    _componentShowing = tree;
  }

  /**
   * Builds a window holding only the history table, with the trash bar below it. _historyTable
   * must be assigned before buildHistoryViewPanel reads it.
   */
  public void buildScrollPane(JTable table)
  {
    setTitle(_i18N.getString("historyTitle"));
    _view = HISTORY_VIEW;
    _historyTable = table;

    _historyViewPanel = buildHistoryViewPanel();
    getContentPane().add(_historyViewPanel, BorderLayout.CENTER);

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBackground(YELLOW_COLOR);

    // empty filler label left of the trash label
    JLabel dv = new JLabel();
    dv.setOpaque(false);
    _trashLbl = new JLabel(_trashIcon, SwingConstants.RIGHT);
    _trashLbl.setOpaque(false);
    new DropTarget(_trashLbl, DnDConstants.ACTION_MOVE, new MyTrashDropTargetListener());
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.anchor = GridBagConstraints.EAST;
    gbc2.gridx = 0;
    gbc2.gridy = 0;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.weightx = 1.0d;
    panel.add(dv, gbc2);
    gbc2.gridx = 1;
    gbc2.fill = GridBagConstraints.NONE;
    gbc2.weightx = 0.0d;
    gbc2.insets = new Insets(2, 0, 2, 5);
    panel.add(_trashLbl, gbc2);

    panel.setBorder(new LineBorder(Color.WHITE));
    getContentPane().add(panel, BorderLayout.SOUTH);

    _componentShowing = table;
  }

  /**
   * Returns the tree or table of the visible view, or null before a build method has run.
   */
  public JComponent getComponentShowing()
  {
    return _componentShowing;
  }

  /**
   * A tree for MY_VIEW or PLACES_VIEW comes back only when that tree was given to buildViews. Any
   * other request falls back to the showing component if it is a tree. Example:
   * getTree(FAVORITES_VIEW) while My View shows returns the My View tree, and any request not
   * matched above returns null while the history table shows.
   */
  public JTree getTree(int view)
  {
    if (view == MY_VIEW && _myViewTree != null)
    {
      return _myViewTree;
    }
    else if (view == PLACES_VIEW && _placesViewTree != null)
    {
      return _placesViewTree;
    }
    else if (_componentShowing instanceof JTree)
    {
      return (JTree) _componentShowing;
    }
    else
      return null;
  }

  /**
   * Generates a title for the window based on the location of the given ViewNode: roots and places use their own
   * label; otherwise "_i18N.getString("myCMaps") - <name of vn>" for the myCMaps tree, and for places view
   * "<name of place> - <name of vn>", where <name of place> is the label of the nearest PlaceNode among
   * <CODE>vn</CODE>'s ancestors.
   */
  private String getTitleForNode(ViewNode vn)
  {
    String title;
    if (vn.isRoot() || vn instanceof PlaceNode)
    {
      title = vn._label;
    }
    else
    {
      // In the places view the walk stops at the nearest PlaceNode ancestor. Example: place P,
      // then folder F, then node N gives "P - N". With no PlaceNode above it, a message goes to
      // stderr and the node's own label is the title. Every _view other than PLACES_VIEW uses the
      // localized prefix.
      if (_view == PLACES_VIEW)
      {
        ViewNode parent = (ViewNode) vn.getParent();
        while (!(parent instanceof PlaceNode) && parent != null)
          parent = (ViewNode) parent.getParent();
        if (parent == null)
        {
          System.err.println("FBWnd: error generating title, parent is null!");
          title = vn.getLabel();
        }
        else
        {
          title = parent.getLabel() + " - " + vn.getLabel();
        }
      }
      else
      {
        title = _i18N.getString("myCMaps") + " - " + vn.getLabel();
      }
    }
    return title;
  }

  /**
   * The static form gives the type without an instance; getContainerType returns the same value
   * for an existing window.
   */
  public static String getStaticWndType()
  {
    return WND_TYPE;
  }

  public String getContainerType()
  {
    return getStaticWndType();
  }

  /**
   * Does nothing until addIconsOnlyBar has created the box. A value that differs from the current
   * state fires the box's item listener, which swaps the button sets.
   */
  public void setIconsOnly(boolean iconsOnly)
  {
    if (_iconsOnlyBox != null) _iconsOnlyBox.setSelected(iconsOnly);
  }

  /**
   * Only valid after buildViews; windows built by buildScrollPane never create the box, so this
   * would throw NullPointerException there.
   */
  public boolean getIconsOnly()
  {
    return _iconsOnlyBox.isSelected();
  }

  // ------------------------------------------------------------------------
  // CONSTANTS
  // ------------------------------------------------------------------------

  public static final int MY_VIEW = 1;

  public static final int PLACES_VIEW = 2;

  public static final int HISTORY_VIEW = 3;

  public static final int FAVORITES_VIEW = 4;

  /**
   * Background shared by the headings, the selected buttons, the bars and the header borders.
   */
  private static final Color YELLOW_COLOR = new Color(225, 231, 237);

  // ------------------------------------------------------------------------
  // PRIVATE ATTRIBUTES
  // ------------------------------------------------------------------------

  private int _view = MY_VIEW;
  
  private CoreWnd _thisWnd;

  /**
   * The tree or table of the view now shown. Build methods, changeView and MyChangeListener write
   * it; getTree, rootNodeChanged and the parent box listener read it.
   */
  private JComponent _componentShowing;

  private JTree _myViewTree = null;

  private JTree _placesViewTree = null;

  private JTree _favoritesTree = null;

  private I18N _i18N;

  private ImageIcon _myCMapsIcon;

  private ImageIcon _myCMapsIconGrey;

  private ImageIcon _placesIcon;

  private ImageIcon _placesIconGrey;

  /**
   * Layout constraints kept from buildViews for changeView; see buildViews for their final state.
   */
  private GridBagConstraints _gbc;

  private JPanel _myViewPanel;

  private JPanel _placesViewPanel;
  
  private JPanel _historyViewPanel;
  
  private JPanel _favoritesViewPanel;

  /**
   * Two cells: column 0 holds _btnPanel and column 1 holds the current view panel.
   */
  private JPanel _panel;

  /**
   * Icons shared by all windows and loaded by the first constructor run.
   */
  private static ImageIcon _myViewIcon = null;

  private static ImageIcon _myViewBtnIcon = null;

  private static ImageIcon _placesViewIcon = null;

  private static ImageIcon _placesViewBtnIcon = null;
  
  private static ImageIcon _myViewBtnGreyIcon = null;

  private static ImageIcon _placesViewBtnGreyIcon = null;

  private static ImageIcon _smallPlacesViewBtnIcon = null;
  
  private static ImageIcon _smallMyViewBtnIcon = null;
  
  private static ImageIcon _trashIcon = null;
  
  private static ImageIcon _trashRolloverIcon = null;
  
  private static ImageIcon _upIcon = null;
  
  private static ImageIcon _upRolloverIcon = null;
  
  private static ImageIcon _upPressedIcon = null;
  
  private static ImageIcon _historyViewBtnIcon = null;
  
  private static ImageIcon _smallHistoryViewBtnIcon = null;
  
  private static ImageIcon _historyViewIcon = null;
  
  private static ImageIcon _favoritesViewBtnIcon = null;
  
  private static ImageIcon _smallFavoritesViewBtnIcon = null;
  
  private static ImageIcon _favoritesViewIcon = null;
  
  /**
   * Each unprefixed button field aliases the big or the small button of the same view, whichever
   * set is visible.
   */
  private MyRolloverButton _myViewBtn;

  private MyRolloverButton _placesViewBtn;

  private MyRolloverButton _bigMyViewBtn;

  private MyRolloverButton _bigPlacesViewBtn;  
  
  private MyRolloverButton _smallMyViewBtn;

  private MyRolloverButton _smallPlacesViewBtn;  
  
  private MyRolloverButton _historyViewBtn;

  private MyRolloverButton _smallHistoryViewBtn;
  
  private MyRolloverButton _bigHistoryViewBtn;
  
  private MyRolloverButton _smallFavoritesViewBtn;
  
  private MyRolloverButton _bigFavoritesViewBtn;
  
  private MyRolloverButton _favoritesViewBtn;
  
  private JTable _historyTable;
  
  private JPanel _smallBtnPanel;
  
  private JPanel _bigBtnPanel;
  
  /**
   * The button panel now in column 0 of _panel, either _bigBtnPanel or _smallBtnPanel.
   */
  private JPanel _btnPanel;
  
  /**
   * Set by addIconsOnlyBar or by buildScrollPane. The drop listener and the icons-only listener
   * change its icon and text through this field.
   */
  private JLabel _trashLbl;
  
  /**
   * Only created for FBTree windows. It holds the root and its ancestors, topmost first and the
   * current root last, which rootNodeChanged relies on.
   */
  private JComboBox _parentNodeBox;
  
  private JButton _upBtn;
  
  /**
   * Null until addIconsOnlyBar runs, which only buildViews calls.
   */
  protected JCheckBox _iconsOnlyBox;
  
  private static final String WND_TYPE = "FolderBrowserWnd";

  // ------------------------------------------------------------------------
  // PRIVATE METHODS
  // ------------------------------------------------------------------------  
  
  private JPanel createBtnPanel(Vector btns)
  {
    // The square side is the largest width or height over all buttons. Example: preferred sizes
    // 60x50 and 40x70 give 70x70 for every button. Preferred and minimum sizes are fixed here, so
    // a later text change does not resize a button.
    int maxSize = 0;
    Iterator it = btns.iterator();
    while(it.hasNext())
    { 
      Dimension size = ((MyRolloverButton)it.next()).getPreferredSize();
      if(size.width > maxSize)
        maxSize = size.width;
      if(size.height > maxSize)
        maxSize = size.height;
    }
    
    JPanel panel = new JPanel(new GridBagLayout());
    
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.gridheight=1;
    gbc2.gridx = 0;
    gbc2.gridy = 0;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.weightx = 1.0d; 
    gbc2.weighty = 0.0d;
    gbc2.insets = new Insets(0,0,0,0);
    it = btns.iterator();
    Dimension size = new Dimension(maxSize, maxSize);
    while(it.hasNext())
    { 
      MyRolloverButton button = (MyRolloverButton)it.next();
      button.setPreferredSize(size);
      button.setMinimumSize(size);
      panel.add(button, gbc2);
      // Buttons stack down one column, and every button after the first gets a 5-pixel gap above
      // it.
      gbc2.gridy++;
      gbc2.insets = new Insets(5,0,0,0);
    }
    return panel; 
  }

  private void addIconsOnlyBar()
  {
    // Builds the bottom bar with the icons-only checkbox at the left and the trash label at the
    // right.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBackground(FolderBrowserWnd.YELLOW_COLOR);
    
    _iconsOnlyBox = new JCheckBox(_i18N.getString("iconsOnly"));
    _iconsOnlyBox.setOpaque(false);
    _iconsOnlyBox.setFocusPainted(false);
    _iconsOnlyBox.addItemListener(new ItemListener(){
      public void itemStateChanged(ItemEvent evt)
      {
        // Checking the box swaps in the small set at column 0 of _panel and repoints the aliases;
        // unchecking swaps the big set back. The fresh constraints give fill NONE and zero
        // weights, like the cell built in buildViews. The trash label loses its text in icons-only
        // mode and gets it back otherwise.
        _panel.remove(_btnPanel);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.gridx=0;
        gbc.gridy=0;
        if(_iconsOnlyBox.isSelected())
        {
          _panel.add(_smallBtnPanel, gbc);
          _btnPanel=_smallBtnPanel;
          _myViewBtn = _smallMyViewBtn;
          _placesViewBtn = _smallPlacesViewBtn;
          _historyViewBtn = _smallHistoryViewBtn;
          _favoritesViewBtn = _smallFavoritesViewBtn;
          // changeView only updates the set that was visible, so the set being hidden holds the
          // current selection and is copied onto the set coming in.
          _myViewBtn.setSelected(_bigMyViewBtn.isSelected());
          _placesViewBtn.setSelected(_bigPlacesViewBtn.isSelected());
          _historyViewBtn.setSelected(_bigHistoryViewBtn.isSelected());
          _favoritesViewBtn.setSelected(_bigFavoritesViewBtn.isSelected());
          _trashLbl.setText("");
        }
        else
        {
          _panel.add(_bigBtnPanel, gbc);
          _btnPanel=_bigBtnPanel;
          _myViewBtn = _bigMyViewBtn;
          _placesViewBtn = _bigPlacesViewBtn;
          _historyViewBtn = _bigHistoryViewBtn;
          _favoritesViewBtn = _bigFavoritesViewBtn;
          _myViewBtn.setSelected(_smallMyViewBtn.isSelected());
          _placesViewBtn.setSelected(_smallPlacesViewBtn.isSelected());
          _historyViewBtn.setSelected(_smallHistoryViewBtn.isSelected());
          _favoritesViewBtn.setSelected(_smallFavoritesViewBtn.isSelected());
          _trashLbl.setText(_i18N.getString("trashLabel"));
        }
        _panel.revalidate();
        _panel.repaint();
      }
    });
    
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.anchor = GridBagConstraints.WEST;
    gbc2.gridx = 0;
    gbc2.gridy = 0;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.weightx = 1.0d; 
    panel.add(_iconsOnlyBox, gbc2);
    gbc2.gridx = 1;
    gbc2.anchor=GridBagConstraints.EAST;
    gbc2.fill = GridBagConstraints.NONE;

    // Unlike buildScrollPane's bar, this trash label carries text as well as its icon.
    _trashLbl = new JLabel(_i18N.getString("trashLabel"), _trashIcon, SwingConstants.RIGHT);
    _trashLbl.setOpaque(false);
    new DropTarget(_trashLbl, DnDConstants.ACTION_MOVE, new MyTrashDropTargetListener());
    gbc2.insets = new Insets(0,0,0,5);
     panel.add(_trashLbl, gbc2);
    
    panel.setBorder(new LineBorder(Color.WHITE));
    getContentPane().add(panel, BorderLayout.SOUTH);    
  }
  
  /**
   * FBTree trees get the view-node renderer and editor. Every other tree gets the favorites pair,
   * which casts each node to FavoritesNode. Discontiguous selection lets several unrelated nodes
   * be selected together.
   */
  private void initTree(JTree tree)
  {
    tree.setAutoscrolls(true);
    tree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    if (tree instanceof FBTree)
    {
      MyTreeCellRenderer renderer = new MyTreeCellRenderer(this); 
      tree.setCellRenderer(renderer);
      tree.setCellEditor(new MyTreeCellEditor(this, tree, renderer));
    }
    else
    {
      FavoritesTreeCellRenderer renderer = new FavoritesTreeCellRenderer(this); 
      tree.setCellRenderer(renderer);
      tree.setCellEditor(new FavoritesTreeCellEditor(this, tree, renderer));
    }
    // With stop-on-interrupt, an edit cut short by a selection change or similar is committed
    // through editingStopped instead of being canceled, so the name checks in the editor listeners
    // still run.
    tree.setInvokesStopCellEditing(true);
    tree.setEditable(true);    
  }
  
  // ------------------------------------------------------------------------
  // INNER CLASSES
  // ------------------------------------------------------------------------  
  
  private static class MyRolloverButton extends JPanel
      implements MouseListener
  {
    /**
     * A panel that acts as a toggle button: an icon over up to two text lines. A left press shows
     * the white border; a release while still inside selects it and asks the owner to change view.
     */
    protected boolean _isSelected;
    protected Border _raisedBorder;
    protected Border _loweredBorder;
    protected Border _emptyBorder;
    protected Border _selectedBorder;
    /**
     * The class is static, so the window is passed in for the core, the popup and changeView.
     */
    private final FolderBrowserWnd owner;
    private int _view;
    /**
     * A click counts only if the press and the release both happen while the pointer is inside.
     * Leaving the panel clears both flags, so dragging out and back in before release selects
     * nothing.
     */
    private boolean _isMouseOver;
    private boolean _isPressed;
    private JLabel _iconLbl;
    private Icon _rolloverIcon;
    private Icon _defaultIcon;
    
    /**
     * Construct a MyRolloverButton without text that shows
     * <CODE>rolloverIcon</CODE> and switches to <CODE>view</CODE> when
     * clicked.
     */
    public MyRolloverButton(FolderBrowserWnd owner, Icon defaultIcon, Icon rolloverIcon, int view){
      this(owner, null, null, defaultIcon, rolloverIcon, view);
    }
    
    /**
     * Construct a MyRolloverButton that shows <CODE>rolloverIcon</CODE>
     * above the text lines <CODE>txt1</CODE> and <CODE>txt2</CODE> (each
     * omitted if null) and switches to <CODE>view</CODE> when clicked.
     */
    public MyRolloverButton(FolderBrowserWnd owner, String txt1, String txt2, Icon defaultIcon, Icon rolloverIcon, int view){
      super(new GridBagLayout());
      this.owner = owner;
      _isSelected = false;
      _isMouseOver = false;
      _isPressed = false;
      _view = view;
      _defaultIcon = defaultIcon;
      _rolloverIcon = rolloverIcon;
      
      GridBagConstraints gbc = new GridBagConstraints();
      // The label shows the icon passed as rolloverIcon.
      _iconLbl = new JLabel(rolloverIcon);
      gbc.anchor=GridBagConstraints.CENTER;
      gbc.insets = new Insets(3,3,1,3);
      add(_iconLbl, gbc);
      // The text lines go in rows 1 and 2 under the icon. A null line is skipped, while "" still
      // adds an empty label.
      if(txt1 != null)
      {
        JLabel label=new JLabel(txt1);
         gbc.gridy=1;
        gbc.insets = new Insets(0,3,0,3);
        add(label, gbc);
      }
      if(txt2 != null)
      {
        JLabel label = new JLabel(txt2);
        gbc.insets = new Insets(0,3,1,3);
        gbc.gridy=2;
        add(label, gbc);
      }
      
      _raisedBorder = new SoftBevelBorder(BevelBorder.RAISED);
      _loweredBorder = new SoftBevelBorder(BevelBorder.LOWERED);
      _selectedBorder = new LineBorder(Color.WHITE);
      // The empty border has the same insets as the white line border, so switching between them
      // does not shift the content.
      _emptyBorder = new EmptyBorder(_selectedBorder.getBorderInsets(this));
      addMouseListener(this);
    }
    
    public void mouseClicked(MouseEvent evt)
    {
      // Press and release come before the click, so by a double click the view has already
      // changed. The popup is created for the TabbedPanePopup spec and its Open item is posted at
      // once without showing the popup.
      if(evt.getClickCount() >= 2)
      {
        CorePopup myPopup = owner._core.createPopup(owner._thisWnd,
            owner._thisWnd.getViewInFocus(), "TabbedPanePopup",
            this);
        
        MenuItemChosenEvt menuEvt = new MenuItemChosenEvt();
        menuEvt.menuSpec = "Open";
        myPopup.postMenuItemEvt("Open", menuEvt);
      }
    }

    public void mousePressed(MouseEvent evt)
    {
      // Only left presses arm the button, so other buttons never select a view.
      if(SysUtils.isLeftClick(evt)){
        setBorder(_selectedBorder);
        _isPressed = true;
      }
    }
    
    public void mouseReleased(MouseEvent evt)
    {
      // The button is marked selected before changeView runs; changeView then clears and removes
      // whichever other view was selected.
      if(_isMouseOver && _isPressed)
      {
        setSelected(true);
        owner.changeView(_view);
      }
      _isPressed = false;
    }
    
    public void mouseEntered(MouseEvent evt)
    {
      _isMouseOver = true;
    }
    
    public void mouseExited(MouseEvent evt)
    {
      // Undoes the pressed border on an unselected button; a selected button keeps its white
      // border.
      if(!_isSelected)
        setBorder(_emptyBorder);

      _isMouseOver = false;
      _isPressed = false;
    }

    public void setSelected(boolean aFlag)
    {
      if(aFlag){
        setBorder(_selectedBorder);
        setBackground(FolderBrowserWnd.YELLOW_COLOR);
      }else{
        setBorder(_emptyBorder);
        // A null background makes the panel take its parent's background again.
        setBackground(null);
      }
      _isSelected = aFlag;
    }
    
    public boolean isSelected()
    {
      return _isSelected;
    }
  }
  
  public static class HistoryTableHeaderRenderer extends JLabel implements
      TableCellRenderer
  {
    public HistoryTableHeaderRenderer()
    {
      setOpaque(true);
      setBackground(Color.WHITE);
      setBorder(new LineBorder(FolderBrowserWnd.YELLOW_COLOR, 1));
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
      // One label is reused for every header cell. Strings are shown as they are, and other values
      // through toString.
      if(value instanceof String)
        setText((String) value);
      else
        setText(value.toString());
      return this;
    }
  }

  /**
   * Shows the TabbedPanePopup popup at the pointer when a right click lands inside the selected
   * tab's bounds; clicks elsewhere and all other mouse events are ignored.
   */
  private class MyMouseListener implements MouseListener
  {
    private JTabbedPane _tabbedPane;

    public MyMouseListener(JTabbedPane tabbedPane)
    {
      super();
      _tabbedPane = tabbedPane;
    }

    public void mouseClicked(MouseEvent evt)
    {
      if(SysUtils.isRightClick(evt))
      {
        if(_tabbedPane.getBoundsAt(_tabbedPane.getSelectedIndex()).contains(evt.getPoint()))
        {
          CorePopup myPopup = _core.createPopup(_thisWnd, _thisWnd
              .getViewInFocus(), "TabbedPanePopup", _tabbedPane);
          myPopup.show(_tabbedPane, evt.getX(), evt.getY());
        }
      }
    }

    public void mousePressed(MouseEvent evt)
    {
    }

    public void mouseReleased(MouseEvent evt)
    {
    }

    public void mouseEntered(MouseEvent evt)
    {
    }

    public void mouseExited(MouseEvent evt)
    {
    }
  }

  /**
   * Index 0 of the tabbed pane stands for the My View tree and any other index for the places
   * tree. When iconsOK is true, the selected tab gets the coloured icon and the other the grey
   * one. Every change posts the same event as changeView.
   */
  private class MyChangeListener implements ChangeListener
  {
    private boolean _iconsOK;
    
    public MyChangeListener(boolean iconsOK)
    {
      _iconsOK = iconsOK;
    }
    
    public void stateChanged(ChangeEvent evt)
    {
      JTabbedPane tp = (JTabbedPane) evt.getSource();
      if(tp.getSelectedIndex() == 0)
      { // MyCMaps now selected
        if(_iconsOK)
        {
          tp.setIconAt(0, _myCMapsIcon);
          tp.setIconAt(1, _placesIconGrey);
        }
        _componentShowing = _myViewTree;
      }
      else
      {
        if(_iconsOK)
        {
          tp.setIconAt(0, _myCMapsIconGrey);
          tp.setIconAt(1, _placesIcon);
        }
        _componentShowing = _placesViewTree;
      }
      ChangedTabbedViewPaneEvt evt2 = new ChangedTabbedViewPaneEvt(_thisWnd);
      _core.postWndEvt(_thisWnd, evt2);
    }
  }

  /**
   * Displays the label and icon of a ViewNode, indented according to its
   * index in the list
   */
  private static class ParentNodeCellRenderer extends DefaultListCellRenderer
  {
    private final FolderBrowserWnd owner;

    public ParentNodeCellRenderer(FolderBrowserWnd owner)
    {
      super();
      this.owner = owner;
    }

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus)
    {
      // A null value, as with an empty selection, leaves the label as it was last rendered.
      if(value == null) return this;

      ViewNode vn = (ViewNode) value;
      super.getListCellRendererComponent(list, vn.getLabel(), index, isSelected,
          cellHasFocus);
      setIcon(vn.getIcon(true));
      // The closed box draws its shown value with index -1, which is treated as 0, so it is not
      // indented. List rows are indented 8 pixels per position: [A, B, C] gives 0, 8 and 16.
      if(index < 0) index = 0;
      setBorder(new EmptyBorder(0, 8 * index, 0, 0));

      Dimension size = getPreferredSize();
      // Every row is given a fixed height of 18 pixels while keeping its preferred width.
      size.height = 18;
      setPreferredSize(size);

      return this;
    }
  }

  /**
   * Passes node-change events that involve the model's current root on to rootNodeChanged, and
   * ignores insert, remove and structure events.
   */
  private class RootNodeChangedListener implements TreeModelListener
  {
    private DefaultTreeModel _dtm;

    public RootNodeChangedListener(DefaultTreeModel dtm)
    {
      super();
      _dtm = dtm;
    }

    public void treeNodesChanged(TreeModelEvent evt)
    {
      Object[] children = evt.getChildren();
      Object root = _dtm.getRoot();
      // A change of a root without parent is reported with the root as the path and no children.
      if(children == null)
      {
        if(evt.getTreePath().getLastPathComponent() == root)
          rootNodeChanged();
        return;
      }
      // Otherwise the event lists changed children of a parent. The root appears among them only
      // when the tree's root has a parent, as when the parent box made a subtree the root.
      for(int i = 0; i < children.length; i++)
      {
        if(children[i] == root)
        {
          rootNodeChanged();
          break;
        }
      }
    }

    public void treeNodesInserted(TreeModelEvent evt)
    {
    }

    public void treeNodesRemoved(TreeModelEvent evt)
    {
    }

    public void treeStructureChanged(TreeModelEvent evt)
    {
    }
  }

  /**
   * Renders view nodes, with status tooltips for places and italic labels
   * for aliases
   */
  private static class MyTreeCellRenderer extends DefaultTreeCellRenderer
  {
    private final FolderBrowserWnd owner;

    public MyTreeCellRenderer(FolderBrowserWnd owner)
    {
      super();
      this.owner = owner;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      // Every node reaching this renderer must be a ViewNode.
      ViewNode vn = (ViewNode) value;
      String toolTip=null;

      // A place with no _placeInfo is drawn in the inactive text colour. The status strings "up",
      // "down", "trying" and "unknown" are replaced by localized text, and any other status is
      // shown as it is; getStatus must not return null. The tooltip is HTML with name, status and
      // address:port lines.
      if(vn instanceof PlaceNode)
      {
        PlaceNode place = (PlaceNode)vn;
        String status = place._serverInfo.getStatus();
        if(place._placeInfo == null)
          setTextNonSelectionColor(SystemColor.textInactiveText);
        else
          setTextNonSelectionColor(SystemColor.textText);
        if(status.equals("up"))
          status = owner._i18N.getString("statusUp");
        else if(status.equals("down"))
          status = owner._i18N.getString("statusDown");
        else if(status.equals("trying"))
          status = owner._i18N.getString("statusTrying");
        else if(status.equals("unknown"))
          status = owner._i18N.getString("statusUnknown");
        toolTip="<html><p>"+
        owner._i18N.getString("placeTooltipName", new String[] {place._serverInfo.getServerName()})+
        "</p>"+
        "<p>"+
        owner._i18N.getString("placeTooltipStatus", new String[] {status})+
        "</p>"+
        "<p>"+
        owner._i18N.getString("placeTooltipAddress", new String[] {place._serverInfo.getIPAddress()+":"+place._serverInfo.getPortNumber()})+
        "</html>";
      }
      else
      {
        // The renderer is reused for every row, so the colour, the tooltip and, below, the font
        // are set again on every call to keep one row's look off the next.
        setTextNonSelectionColor(SystemColor.textText);
      }
      setToolTipText(toolTip);
      // The node's own _sel and _focus flags are ORed in, so nodes marked in the model draw as
      // selected or focused even when the JTree has not selected them.
      super.getTreeCellRendererComponent(tree, vn.getLabel(), sel || vn._sel,
          expanded, leaf, row, hasFocus || vn._focus);
      setEnabled(vn.isValid());
      ImageIcon icon = vn.getIcon(expanded);
      // A null node icon leaves the icon chosen by the superclass.
      if(icon != null) setIcon(icon);
      if(vn instanceof ResourceNode)
      { // italicize alias resources
        ResourceNode rn = (ResourceNode)vn;
        // Resources whose MIME major type is x-nlk-alias are drawn in italics; setFont(null)
        // clears an italic font left by an earlier row.
        if(rn.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
        { // this is an alias
          Font currFont = getFont();
          setFont(new Font(currFont.getName(), Font.ITALIC, currFont.getSize()));
        }else
          setFont(null);
      }else
        setFont(null);
      return this;
    }

  }
  
  /**
   * Renders FavoritesNode objects by name with their own icon. Entry nodes show their path string
   * as tooltip, nodes with _pseudoSelected draw as selected, and invalid nodes draw disabled.
   */
  private static class FavoritesTreeCellRenderer extends DefaultTreeCellRenderer
  {
    private final FolderBrowserWnd owner;

    public FavoritesTreeCellRenderer(FolderBrowserWnd owner)
    {
      super();
      this.owner = owner;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      FavoritesNode fn = (FavoritesNode) value;
      Icon icon = fn.getIcon();
      String toolTip = null;
      if(fn instanceof FavoritesEntryNode)
      {
        toolTip = ((FavoritesEntryNode)fn).getPathString();
      }
      setToolTipText(toolTip);
      Component comp = super.getTreeCellRendererComponent(tree, fn.getName(),
          sel || fn._pseudoSelected, expanded, leaf, row, hasFocus);
      if(icon != null)
        setIcon(icon);
      comp.setEnabled(fn.isValid());
      return comp;
    }
  }
  
  /**
   * When editing starts, tells its listener which node is edited and starts from the node's name
   * with the whole name preselected. shouldSelectCell returns true, so a click that starts editing
   * also selects the cell.
   */
  private static class FavoritesTreeCellEditor extends DefaultTreeCellEditor
  {
    private FavoritesCellEditorListener _listener; 
    private final FolderBrowserWnd owner;
    
    public FavoritesTreeCellEditor(FolderBrowserWnd owner, JTree tree, 
        DefaultTreeCellRenderer renderer)
    {
      super(tree, renderer);
      this.owner = owner;
      _listener = owner.new FavoritesCellEditorListener((DefaultTreeModel)tree.getModel());
      addCellEditorListener(_listener);
    }
    
    public Component getTreeCellEditorComponent(JTree tree, Object value, 
        boolean isSelected, boolean expanded, boolean leaf, int row)
    {
      FavoritesNode fn = (FavoritesNode) value;
      _listener.setNode(fn);
      Component comp = super.getTreeCellEditorComponent(tree, fn.getName(), isSelected, expanded, leaf, row);
      // editingIcon is the DefaultTreeCellEditor field for the icon shown beside the text field;
      // it is replaced with the node's own icon.
      editingIcon = fn.getIcon();
      DefaultTreeCellEditor.DefaultTextField textField = 
        (DefaultTreeCellEditor.DefaultTextField)editingComponent;
      // The caret goes to the end, then the whole name is selected. Example: "Maps" has length 4,
      // so the caret is at 4 and the selection runs 0 to 4.
      textField.setCaretPosition(fn.getName().length());
      textField.setSelectionStart(0);
      textField.setSelectionEnd(fn.getName().length());
      return comp;
    }

    public boolean shouldSelectCell(EventObject evt)
    {
      return true;
    }
  }

  /**
   * Edits the labels of resource and folder nodes; place nodes are not
   * editable.
   */
  private static class MyTreeCellEditor extends DefaultTreeCellEditor
  {
    private MyCellEditorListener _mcel; 
    private JTree _tree;
    private final FolderBrowserWnd owner;
    
    public MyTreeCellEditor(FolderBrowserWnd owner, JTree tree, 
        DefaultTreeCellRenderer renderer)
    {
      super(tree, renderer);
      this.owner = owner;
      _tree = tree;
      _mcel = owner.new MyCellEditorListener();
      addCellEditorListener(_mcel);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, 
        boolean isSelected, boolean expanded, boolean leaf, int row)
    {
      ViewNode vn = (ViewNode) value;
      // Only resource and folder nodes get an editor; for any other node null is returned, and
      // isCellEditable keeps editing from starting on them.
      if(vn instanceof ResourceNode || vn instanceof FolderNode)
      {
        _mcel.setViewNode(vn);
        Component comp = super.getTreeCellEditorComponent(tree, vn.getLabel(), isSelected, expanded, leaf, row);
        if(vn.getIcon(expanded)!= null)
        {  
          editingIcon = vn.getIcon(expanded);
        }
        DefaultTreeCellEditor.DefaultTextField textField = 
          (DefaultTreeCellEditor.DefaultTextField)editingComponent;
        textField.setCaretPosition(vn.getLabel().length());
        textField.setSelectionStart(0);
        textField.setSelectionEnd(vn.getLabel().length());
        return comp;
      }
      else
      {
        return null;
      }
    }
    
    /**
     * Editing starts only on a resource or folder node, the only nodes getTreeCellEditorComponent
     * has an editor for: the node under the mouse, or for edits started any other way (the
     * keyboard, Edit > Rename) the lead selection.
     */
    public boolean isCellEditable(EventObject evt)
    {
      // no editing of place names
      if(evt instanceof MouseEvent){
        MouseEvent me = (MouseEvent)evt;
        // A row of -1 means the click hit no row; the type check is then skipped and the
        // superclass decides.
        int row = _tree.getRowForLocation(me.getX(),me.getY());
        if(row > -1)
        {
          TreePath pth = _tree.getPathForRow(row);
          ViewNode vn = (ViewNode)pth.getLastPathComponent();
          if(!(vn instanceof ResourceNode || vn instanceof FolderNode))
            return false;
        }
      }
      else if(_tree.getLeadSelectionPath() != null)
      {
        // With no lead selection the type check is skipped and the superclass decides.
        Object vn = _tree.getLeadSelectionPath().getLastPathComponent();
        if(!(vn instanceof ResourceNode || vn instanceof FolderNode))
          return false;
      }
      // The superclass then applies DefaultTreeCellEditor's own conditions on the event.
      return super.isCellEditable(evt);
    }
  }

  /**
   * Checks a finished rename of a view node. The text is trimmed; empty text or a name that
   * EditLinkDialog.isResourceNameValid rejects shows an error and returns. An unchanged name posts
   * nothing; a new one posts ChangeViewNodeLabelEvt, and the node's label is not changed here.
   */
  private class MyCellEditorListener implements CellEditorListener
  {
    private ViewNode _viewNode;

    public void editingStopped(ChangeEvent evt)
    {
      
      String newValue = (String) ((AbstractCellEditor) evt.getSource())
          .getCellEditorValue();
      newValue = newValue.trim();
      String err = null;
      if (newValue.length() == 0)
      {
        err = _i18N.getString("noName");
      }
      else if (!EditLinkDialog.isResourceNameValid(newValue))
      {
        err = _i18N.getString("nameContainsInvalidCharacter");
      }
      if (err != null)
      {
        CoreOptionPane.showMessage(_thisWnd, _i18N
            .getString("invalidName"), err,
            0);
        return;
      }
      // Compared with _label after trimming. Example: "  Notes " becomes "Notes", and if _label is
      // already "Notes" no event is posted.
      if(!_viewNode._label.equals(newValue))
      {
        // need to change
        ChangeViewNodeLabelEvt labelEvt = new ChangeViewNodeLabelEvt(_thisWnd,
            _viewNode, newValue);
        try {
          _core.postWndEvt(_thisWnd, labelEvt);
        } catch (Exception e) {
          // A failure while posting the event is printed, and the edit still ends.
          e.printStackTrace();
        }
      }
    }

    public void editingCanceled(ChangeEvent evt)
    {

    }
    
    /**
     * Set by the editor each time editing starts, so editingStopped knows which node was renamed.
     */
    public void setViewNode(ViewNode vn)
    {
      _viewNode = vn;
    }
  } 
  
  /**
   * Checks a finished rename of a favorites node against the siblings whose icon equals its own.
   * Empty or duplicate names show an error and restart editing. A valid new name moves the node to
   * the position getInsertionIndex gives for the new name.
   */
  private class FavoritesCellEditorListener implements CellEditorListener
  {
    private FavoritesNode _node;
    private Object _userObj;
    private DefaultTreeModel _model;
    
    public FavoritesCellEditorListener(DefaultTreeModel model)
    {
      _model = model;
    }
    
    public void editingStopped(ChangeEvent evt)
    {
      
      String newValue = (String) ((AbstractCellEditor) evt.getSource())
          .getCellEditorValue();
      newValue = newValue.trim();
      // check that it is valid
      Vector vals = new Vector();
      // store names of the siblings that have the same icon as _node
      Enumeration en = _node.getParent().children();
      String oldValue = _node.getName();
      while(en.hasMoreElements())
      {
        FavoritesNode next = (FavoritesNode)en.nextElement();
        if(next != _node)
        { // exclude _node itself
          if((next.getIcon().equals(_node.getIcon())))
          {
            vals.addElement(next.getName());
          }
        }
      }
      String err = null;
      if (newValue.length() == 0)
      {
        err = _i18N.getString("noNameFavorite");
      }
      else if(vals.contains(newValue))
      {
        // duplicate name exists in same folder:
        err = _i18N.getString("duplicateFavoriteName", new String[]{newValue});
      }
      if (err != null)
      {
        CoreOptionPane.showMessage(_thisWnd, _i18N
            .getString("invalidName"), err,
            0);
        // restart editing at the node
        _favoritesTree.startEditingAtPath(new TreePath(_node.getPath()));
        return;
      }
      // need to change
      if(!oldValue.equals(newValue))
      {
        FavoritesNode parentNode = (FavoritesNode)_node.getParent();
        _model.removeNodeFromParent(_node);
        _node.setName(newValue);
        _model.insertNodeInto(_node, parentNode, _node.getInsertionIndex(parentNode));
        // if parent is root, which was empty until now...
        if(parentNode.isRoot() && parentNode.getChildCount()==1)
          _favoritesTree.expandPath(new TreePath(parentNode));
      }
    }
    
    public void editingCanceled(ChangeEvent evt){}
    
    /**
     * Called by the editor when editing starts; the node's user object is kept along with it.
     */
    public void setNode(FavoritesNode node)
    {
      _node = node;
      _userObj = _node.getUserObject();
    }
  }
  
  /**
   * The trash icon switches to its rollover form during a drag and back on exit or drop. Drags are
   * accepted as moves only when they carry view nodes or favorites. A drop posts
   * DeleteViewNodesEvt as a window event for view nodes, or DeleteFavoritesEvt with a null source
   * as a module event for favorites.
   */
  private class MyTrashDropTargetListener implements DropTargetListener
  {
    public void dragEnter(DropTargetDragEvent evt){
      _trashLbl.setIcon(_trashRolloverIcon);
      if(!evt.getCurrentDataFlavorsAsList().contains(TransferableViewNodes.TVN_FLAVOR) &&
         !evt.getCurrentDataFlavorsAsList().contains(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
        evt.rejectDrag();
      else
        evt.acceptDrag(DnDConstants.ACTION_MOVE);
    }
    public void dragExit(DropTargetEvent evt)
    {
      _trashLbl.setIcon(_trashIcon);
    }
    public void dragOver(DropTargetDragEvent evt)
    {
      if(!evt.getCurrentDataFlavorsAsList().contains(TransferableViewNodes.TVN_FLAVOR) &&
          !evt.getCurrentDataFlavorsAsList().contains(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
        evt.rejectDrag();
       else
         evt.acceptDrag(DnDConstants.ACTION_MOVE);
    }
    public void drop(DropTargetDropEvent evt)
    {
      Transferable trans = evt.getTransferable();
      // The view-node flavor is checked first, so a transferable offering both flavors is handled
      // as view nodes.
      if(trans.isDataFlavorSupported(
          TransferableViewNodes.TVN_FLAVOR))
      {
        evt.acceptDrop(DnDConstants.ACTION_MOVE);
        try
        {
          Vector vec = (Vector)trans.getTransferData(
              TransferableViewNodes.TVN_FLAVOR);
          DeleteViewNodesEvt evt2 = new DeleteViewNodesEvt(_thisWnd, vec);
          _core.postWndEvt(_thisWnd, evt2);
        }
        catch (Exception e)
        {
          // A failure to read the transfer data is printed; the drop has already been accepted and
          // no event is posted.
          e.printStackTrace();
        }
      }
      else if (trans.isDataFlavorSupported(
        FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
      {
        evt.acceptDrop(DnDConstants.ACTION_MOVE);
        try
        {
            Vector vec = (Vector)trans.getTransferData(
             FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
          DeleteFavoritesEvt evt2 = new DeleteFavoritesEvt(null, vec);
          _core.postModuleEvt(evt2);
          
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
        // flavor not supported, reject drop
        evt.rejectDrop();
      
      // The normal icon is restored on every drop, whether it was accepted or rejected.
      _trashLbl.setIcon(_trashIcon);
      
    }
    public void dropActionChanged(DropTargetDragEvent evt){}    
  }
}
