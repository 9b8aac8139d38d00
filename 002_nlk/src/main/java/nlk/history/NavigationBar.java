/*
 * Adds back, forward and go buttons to a resource window's toolbar and keeps their enabled state
 * in step with the navigation context that HistoryMod shares across windows. The constructor
 * registers as a context listener, loads the icons once for all bars, builds the three actions and
 * then places the buttons. Back and forward move the shared context and reopen the entry that
 * becomes current, while go builds a fresh GoMenu on each click. Later context changes reach
 * contextTouched, which enables or disables the back and forward actions from the event's position
 * and flags.
 */
package nlk.history;

import core.base.CoreWnd;
import core.util.I18N;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import nlk.event.history.ContextTouchedEvt;

public class NavigationBar implements ContextListener
{

  public NavigationBar(HistoryMod module, CoreWnd cwnd)
  {
    super();
    _module = module;
    _cwnd = cwnd;
    _context = _module._context;
    // Registering here lets each window's bar react to context moves made from any window.
    _context.addListener(this);
    _i18n         = _module._i18n;
    _goMenuItems   = _module._goMenuItems;
    _windowOpener = _module._windowOpener;

    _path = _i18n.getString("icons");
    // The icons are static, so only the first bar loads them, and _backIcon serves as the loaded
    // flag for all nine. Each file name is appended to the localized "icons" path and resolved
    // against this class's resources.
    if(_backIcon == null)
    {
      _backIcon = new ImageIcon(getClass().getResource(_path + "bk.gif"));
      _forwardIcon    = new ImageIcon(getClass().getResource(_path + "fwd.gif"));
      _goIcon       = new ImageIcon(getClass().getResource(_path + "go.gif"));

      _backLoIcon = new ImageIcon(getClass().getResource(_path + "bklo.gif"));
      _forwardLoIcon    = new ImageIcon(getClass().getResource(_path + "fwdlo.gif"));
      _goLoIcon       = new ImageIcon(getClass().getResource(_path + "golo.gif"));

      _backHiIcon = new ImageIcon(getClass().getResource(_path + "bkhi.gif"));
      _forwardHiIcon    = new ImageIcon(getClass().getResource(_path + "fwdhi.gif"));
      _goHiIcon       = new ImageIcon(getClass().getResource(_path + "gohi.gif"));
    }

    // The actions must exist before initComponents, which binds each button to one of them.
    _backAction    = new BackAction(this, _i18n.getString("backLabel"), _backIcon);
    _forwardAction = new ForwardAction(this, _i18n.getString("forwardLabel"), _forwardIcon);
    _goAction      = new GoAction(this, _i18n.getString("goLabel"), _goIcon);

    initComponents();
  }

  private void initComponents()
  {
    JButton backButton = new JButton(_backAction);
    backButton.setToolTipText(_i18n.getString("backTip"));
    backButton.setPressedIcon(_backLoIcon);
    backButton.setRolloverIcon(_backHiIcon);
    backButton.setRolloverEnabled(true);
    backButton.setBorderPainted(false);
    backButton.setFocusPainted(false);
    backButton.setContentAreaFilled(false);
    // Minimum, maximum and preferred sizes are all set to the icon's size, which fixes each button
    // at that size; a 24 by 24 icon gives a 24 by 24 button.
    Dimension buttonSize = new Dimension(_backIcon.getIconWidth(),
                                         _backIcon.getIconHeight());
    backButton.setMinimumSize(buttonSize);
    backButton.setMaximumSize(buttonSize);
    backButton.setPreferredSize(buttonSize);
    // Clearing the text leaves only the icon, because the action would otherwise supply its label
    // as the button text.
    backButton.setText(null);
    backButton.setEnabled(true);
    _cwnd.addToolBarItem(backButton, 100, -1);
    _cwnd.addToolBarItem(Box.createHorizontalStrut(11), 150, -1);

    JButton forwardButton = new JButton(_forwardAction);
    forwardButton.setToolTipText(_i18n.getString("forwardTip"));
    forwardButton.setPressedIcon(_forwardLoIcon);
    forwardButton.setRolloverIcon(_forwardHiIcon);
    forwardButton.setRolloverEnabled(true);
    forwardButton.setBorderPainted(false);
    forwardButton.setFocusPainted(false);
    forwardButton.setContentAreaFilled(false);
    buttonSize = new Dimension(_forwardIcon.getIconWidth(),
                               _forwardIcon.getIconHeight());
    forwardButton.setMinimumSize(buttonSize);
    forwardButton.setMaximumSize(buttonSize);
    forwardButton.setPreferredSize(buttonSize);
    forwardButton.setText(null);
    forwardButton.setEnabled(false);
    _cwnd.addToolBarItem(forwardButton, 200, -1);
    _cwnd.addToolBarItem(Box.createHorizontalStrut(13), 299, -1);
    _cwnd.addToolBarItem(new JToolBar.Separator(), 300, -1);
    _cwnd.addToolBarItem(Box.createHorizontalStrut(12), 301, -1);
    JButton goButton = new JButton(_goAction);
    goButton.setToolTipText(_i18n.getString("goTip"));
    goButton.setPressedIcon(_goLoIcon);
    goButton.setRolloverIcon(_goHiIcon);
    goButton.setRolloverEnabled(true);
    goButton.setBorderPainted(false);
    goButton.setFocusPainted(false);
    goButton.setContentAreaFilled(false);
    buttonSize = new Dimension(_goIcon.getIconWidth(),
                               _goIcon.getIconHeight());
    goButton.setMinimumSize(buttonSize);
    goButton.setMaximumSize(buttonSize);
    goButton.setPreferredSize(buttonSize);
    goButton.setText(null);
    goButton.setEnabled(true);
    _cwnd.addToolBarItem(goButton, 400, -1);
    // Kept so that GoAction can anchor its popup to this button.
    _goButton = goButton;

    // A button bound to an action follows the action's enabled state, so these calls set the
    // initial state and override the setEnabled calls made on the buttons above. Back is on when
    // the context position is past 0, and forward is on unless the context reports nothing ahead.
    _backAction.setEnabled(_context.getNow() > 0);
    _forwardAction.setEnabled(!_context.noForward());
    _goAction.setEnabled(true);

  }

/**
 * ContextListener interface method for receiving notification of context touches.
 * Enables/disables the back and forward actions.
 *
 */
public void contextTouched(ContextTouchedEvt evt)
  {
    // A forward or blind move can turn back on (once the position is at least 1) and forward off,
    // but this branch never turns forward on.
    if(evt.isForward() || evt.isBlind())
    {
      if(evt.getNow() >= 1)
      {
        _backAction.setEnabled(true);
      }
      if(evt.getNoForward() == true)
      {
        _forwardAction.setEnabled(false);
      }
    }
    else if(evt.isBack())
    {
      // A back step is treated as leaving an entry ahead, so forward is enabled; back turns off
      // when the position reaches 0, for example when stepping from 1 to 0.
      _forwardAction.setEnabled(true);
      if(evt.getNow() == 0)
      {
        _backAction.setEnabled(false);
      }
    }
    else if(evt.isJumped())
    {
      // A jump may land anywhere, so both states are recomputed from the event instead of being
      // adjusted.
      if(evt.getNoForward() == true)
      {
        _forwardAction.setEnabled(false);
      }
      else
      {
        _forwardAction.setEnabled(true);
      }
      if(evt.getNow() == 0)
      {
        _backAction.setEnabled(false);
      }
      else
      {
        _backAction.setEnabled(true);
      }
    }
    else if(evt.isClear())
    {
      // After a clear, both directions are disabled until a later event turns them back on.
      _forwardAction.setEnabled(false);
      _backAction.setEnabled(false);
    }
  }

/**
 * Steps the shared context back one entry and then opens the entry that becomes current; current
 * must be read after the move, or the window just left would reopen.
 */
static class BackAction extends AbstractAction
  {
    /**
     *  Initializes the BackAction class with the specified label and icon
     *
     *  @param       navigationBar       the NavigationBar, a window handler
     *  @param       label      the String label to set the action
     *  @param       icon     the ImageIcon icon to set the action
     *
     */
    BackAction(NavigationBar navigationBar, String label, ImageIcon icon)
    {
      super(label, icon);
      this.navigationBar = navigationBar;
    }

    public void actionPerformed(ActionEvent ae)
    {
      navigationBar._context.backIn();
      navigationBar._windowOpener.open((ContextObject)navigationBar._context.current());
    }

    private final NavigationBar navigationBar;
  }

/**
 * Works like BackAction in the other direction, calling forwardIn without an argument and then
 * opening the new current entry.
 */
static class ForwardAction extends AbstractAction
  {
    /**
     *  Initializes the ForwardAction class with the specified label and icon
     *
     *  @param       navigationBar       the NavigationBar, a window handler
     *  @param       label      the String label to set the action
     *  @param       icon     the ImageIcon icon to set the action
     *
     */
    ForwardAction(NavigationBar navigationBar, String label, ImageIcon icon)
    {
      super(label, icon);
      this.navigationBar = navigationBar;
    }

    public void actionPerformed(ActionEvent ae)
    {
        navigationBar._context.forwardIn();
        navigationBar._windowOpener.open((ContextObject)navigationBar._context.current());
    }

    private final NavigationBar navigationBar;
  }

static class GoAction extends AbstractAction
  {
    /**
     *  Initializes the GoAction class with the specified label
     *
     *  @param       navigationBar       the NavigationBar, a window handler
     *  @param       label      the String label to set the action
     *
     */
    GoAction(NavigationBar navigationBar, String label)
    {
      super(label);
      this.navigationBar = navigationBar;
    }

    GoAction(NavigationBar navigationBar, String label, ImageIcon icon)
    {
      super(label, icon);
      this.navigationBar = navigationBar;
    }

    public void actionPerformed(ActionEvent ae)
    {
      GoMenu goMenu;
      // A new GoMenu is built on every click so the popup lists the history as it stands now; the
      // point (0, 23) is in the go button's coordinates, placing the menu's corner 23 pixels below
      // the button's top edge.
      goMenu = new GoMenu(navigationBar._module);
      goMenu.createPopup(navigationBar._goButton, new Point(0,23));
    }

    private final NavigationBar navigationBar;
  }

  private BackAction _backAction;
  private ForwardAction _forwardAction;
  private GoAction _goAction;
  private JButton _goButton;

  private static ImageIcon _backIcon = null;
  private static ImageIcon _forwardIcon = null;
  private static ImageIcon _goIcon = null;

  private static ImageIcon _backLoIcon = null;
  private static ImageIcon _forwardLoIcon = null;
  private static ImageIcon _goLoIcon = null;

  private static ImageIcon _backHiIcon = null;
  private static ImageIcon _forwardHiIcon = null;
  private static ImageIcon _goHiIcon = null;

  private String _path;

  private Context _context;
  private Vector _goMenuItems;
  private WindowOpener _windowOpener;

  private static final Dimension _defaultButtonSize =  new Dimension(24,24);

  private HistoryMod _module;
  private CoreWnd _cwnd;
  /**
   * Static yet reassigned by every constructor, so all bars share the I18N of the most recently
   * built bar.
   */
  private static I18N _i18n;

} // end of class
