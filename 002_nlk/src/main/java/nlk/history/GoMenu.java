/*
 * Builds a popup that lists the resources recorded in HistoryMod's shared vectors. Each resource
 * appears as a check item that reopens that resource through the module's window opener when
 * chosen. The constructor reads the shared context and vectors once, so each menu shows the
 * history as it stood when the menu was built. Two extra items ask for confirmation and then reset
 * either the whole context or just the menu list, keeping the current resource in both cases.
 */
package nlk.history;

import core.util.I18N;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nlk.base.ResourceInfo;

public class GoMenu extends JPopupMenu
{

  /**
   * Constructs the popup menu. Sets up an historical list of resources opened during this session.
   * When a particular menu item is selected the handler code will look up the {@link ContextObject}
   * of the menu item and call {@link WindowOpener} to reopen the displaystate.
   *
   *  @see WindowOpener
   *  @see ContextObject
   *
   */
  public GoMenu(HistoryMod mod)
  {
    super(_menuName);

    _module = mod;
    _context = HistoryMod._context;
    _i18n = mod._i18n;
    _goMenuIds = HistoryMod._goMenuIds;
    _goMenuItems = HistoryMod._goMenuItems;
    // These fields refer to the collections HistoryMod also updates, so the clear actions below
    // change the module's history and every later menu.
    _windowOpener = mod._windowOpener;

    getAccessibleContext().setAccessibleDescription(_i18n.getString("goContext"));
    _menuName = _i18n.getString("goLabel");
    _empty = new JMenuItem(_i18n.getString("emptyItem"));

    // One listener serves every resource item: it maps the clicked item back to the ContextObject
    // stored for it in _menuItem2contextObject and opens that object. The field is static and
    // replaced on each construction, but each menu's items are wired to the listener made in the
    // same constructor.
    _menuListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        final JMenuItem menuItem = (JMenuItem)e.getSource();
        ContextObject contextObject =
        (ContextObject)_menuItem2contextObject.get(menuItem);
        _windowOpener.open(contextObject);
      }
    };
    // Every item is inserted at index 0, so the final order is the reverse of insertion; with
    // history A, B, C the menu reads C, B, A, separator, clear-go item, clear-history item.
    if(!_goMenuItems.isEmpty())
    {

      final JCheckBoxMenuItem clearHistoryItem =
      new JCheckBoxMenuItem(_i18n.getString("clearHistoryLabel"));
      clearHistoryItem.setFont(new Font("SanSerif", Font.PLAIN, 10));
      insert(clearHistoryItem, 0);
      clearHistoryItem.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            final Frame frame =
            JOptionPane.getFrameForComponent(null);
            final JOptionPane pane = new JOptionPane(_i18n.getString("clearHistoryWarning"),
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     JOptionPane.YES_NO_OPTION);
            final JDialog dialog = pane.createDialog(frame, _i18n.getString("clearHistoryWarningTitle"));
            dialog.setModal(true);
            dialog.setResizable(false);
            dialog.show();

            // Only the Yes button yields the Integer 0; No yields 1, and closing the dialog leaves
            // a non-Integer value, so both leave the history untouched.
            if(pane.getValue() instanceof Integer && 0 == ((Integer)pane.getValue()).intValue())
            {
              // The current entry is read before clearContext so that it can be pushed back as the
              // only context entry and re-added as the only menu entry.
              final ContextObject currentContextObject =
              (ContextObject)_context.current();
              _context.clearContext();
              _context.forwardIn(currentContextObject);
              _goMenuItems.removeAllElements();
              _goMenuIds.removeAllElements();
              _goMenuItems.addElement(currentContextObject.getResourceInfo());
              _goMenuIds.addElement(currentContextObject.getId());
            }
          }
        });
      final JCheckBoxMenuItem clearGoItem =
      new JCheckBoxMenuItem(_i18n.getString("clearGoLabel"));
      clearGoItem.setFont(new Font("SanSerif", Font.PLAIN, 10));
      insert(clearGoItem, 0);
      clearGoItem.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            final Frame frame =
            JOptionPane.getFrameForComponent(null);
            final JOptionPane pane = new JOptionPane(_i18n.getString("clearGoWarning"),
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     JOptionPane.YES_NO_OPTION);
            final JDialog dialog = pane.createDialog(frame, _i18n.getString("clearGoWarningTitle"));
            dialog.setModal(true);
            dialog.setResizable(false);
            dialog.show();

            if(pane.getValue() instanceof Integer && 0 == ((Integer)pane.getValue()).intValue())
            {
              // Only the displayed list is cut down to the current resource; the context and
              // _goMenuIds keep their entries.
              final ContextObject currentContextObject =
              (ContextObject)_context.current();
              _goMenuItems.removeAllElements();
              _goMenuItems.addElement(currentContextObject.getResourceInfo());
            }
          }
        });
      insert(new JPopupMenu.Separator(), 0);

      int i = 0;
      for(Enumeration e = _goMenuItems.elements(); e.hasMoreElements(); ++i)
      {
        final ResourceInfo resInfo = (ResourceInfo)e.nextElement();
        final JCheckBoxMenuItem menuItem =
        new JCheckBoxMenuItem(resInfo.getResourceName());
        menuItem.setFont(new Font("SanSerif", Font.PLAIN, 10));
        insert(menuItem, 0);
        // Each item gets its own ContextObject built from the stored ResourceInfo, not an entry
        // taken from the context.
        ContextObject co = new ContextObject(resInfo);
        _menuItem2contextObject.put(menuItem, co);
        menuItem.addActionListener(_menuListener);
        // Only the item whose resource id equals the id of the context's current entry is shown as
        // checked.
        menuItem.setSelected(resInfo.getResourceId().equals(((
          ContextObject)_context.current()).getId()));
      }
    }
    else
    {
      // With no history the menu holds only the disabled placeholder, and _isEmpty records this
      // case.
      _empty.setEnabled(false);
      _empty.setFont(new Font("Dialog", Font.PLAIN, 10));
      add(_empty);
      _isEmpty = true;
    }
  }

  /**
   * Shows this menu.
   *
   * @param parent
   *    specifies the parent to draw this menu under
   *
   * @param point
   *    specifies the point to draw the upper left corner under
   */
  public void createPopup(Component parent, Point point)
	{
    // The coordinates are taken in the parent's own coordinate space.
    show(parent, point.x, point.y);
  }

  private boolean _isEmpty = false;

  private static String _menuName = "Go";
  private static JMenuItem _empty = new JMenuItem("Empty");
  private static ActionListener _menuListener;
  private Hashtable _menuItem2contextObject = new Hashtable(25, .5F);
  private Vector _goMenuIds;
  private Vector _goMenuItems;
  private WindowOpener _windowOpener;
  private I18N _i18n;
  private HistoryMod _module;
  private Context _context;
} // end of GoMenu
