/*
 * Shows message dialogs, optionally with custom option buttons, through a line-wrapping
 * JOptionPane. Callers can use the static showMessage overloads directly. They can also build an
 * instance, whose constructors validate and store the arguments; showMessage() then picks the
 * overload that matches the stored parent and whether options were given. Each dialog path maps
 * the class's type codes to a JOptionPane message type, creates the dialog, centers it on a
 * screen's usable area and shows it on the event dispatch thread. Option dialogs then turn the
 * pane's value into the index of the chosen option.
 */
package core.util;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CoreOptionPane {

    /**
     * Message types.
     */
    public static final int WARNING = 0;
    /**
     * These codes belong only to this class. Each showMessage maps them to the matching
     * JOptionPane message type, and any other int is rejected with IllegalArgumentException.
     */
    public static final int ERROR   = 1;
    public static final int INFO    = 2;

    /**
     * Return value when the dialog is closed without choosing an option.
     */
    public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

    private String _title;
    private String _message;
    private int _type;
    /**
     * At most one of the two parents is set, depending on the constructor used; showMessage()
     * checks _parentWnd first, then _parentDlg, and with neither it shows an unowned dialog.
     */
    private CoreWnd _parentWnd;
    private CoreDialog _parentDlg;
    /**
     * A non-null _options selects the option path, where _type is not used. checkOptions
     * guarantees that _focus equals one of the options.
     */
    private String[] _options;
    private String _focus;

    /**
     * Every constructor rejects a null argument with IllegalArgumentException naming it. The
     * type-based constructors also reject any type code outside the three constants.
     */
    public CoreOptionPane(String title, String message, int type) {
        if( title == null )
            throw new IllegalArgumentException("title");

        if( message == null )
            throw new IllegalArgumentException("message");

        if( type != INFO && type != WARNING && type != ERROR )
            throw new IllegalArgumentException("type");

        _title = title;
        _message = message;
        _type = type;
    }

    public CoreOptionPane(String title, String message, int type, CoreWnd wnd) {
        if( title == null )
            throw new IllegalArgumentException("title");

        if( message == null )
            throw new IllegalArgumentException("message");

        if( wnd == null )
            throw new IllegalArgumentException("parentWnd");

        if( type != INFO && type != WARNING && type != ERROR )
            throw new IllegalArgumentException("type");

        _title = title;
        _message = message;
        _type = type;
        _parentWnd = wnd;
    }

    public CoreOptionPane(String title, String message, int type, CoreDialog dialog) {
        if( title == null )
            throw new IllegalArgumentException("title");

        if( message == null )
            throw new IllegalArgumentException("message");

        if( dialog == null )
            throw new IllegalArgumentException("parentDig");

        if( type != INFO && type != WARNING && type != ERROR )
            throw new IllegalArgumentException("type");

        _title = title;
        _message = message;
        _type = type;
        _parentDlg = dialog;
    }

    /**
     * The option constructors leave _type at its default. The option path always shows a WARNING
     * dialog, and an empty options array always fails in checkOptions.
     */
    public CoreOptionPane(String title, String message, String[] options, String focus) {
        if( title == null )
            throw new IllegalArgumentException("title");

        if( message == null )
            throw new IllegalArgumentException("message");

        if( options == null )
            throw new IllegalArgumentException("options");

        if( focus == null )
            throw new IllegalArgumentException("focus");

        _title = title;
        _message = message;
        _options = options;
        _focus = checkOptions(options, focus);
    }

    public CoreOptionPane(String title, String message, CoreWnd wnd, String[] options, String focus) {
        if( title == null )
            throw new IllegalArgumentException("title");

        if( message == null )
            throw new IllegalArgumentException("message");

        if( wnd == null )
            throw new IllegalArgumentException("parentWnd");

        if( options == null )
            throw new IllegalArgumentException("options");

        if( focus == null )
            throw new IllegalArgumentException("focus");

        _title = title;
        _message = message;
        _parentWnd = wnd;
        _options = options;
        _focus = checkOptions(options, focus);
    }

    public CoreOptionPane(String title, String message, CoreDialog dialog, String[] options, String focus) {
        if( title == null )
            throw new IllegalArgumentException("title");

        if( message == null )
            throw new IllegalArgumentException("message");

        if( options == null )
            throw new IllegalArgumentException("options");

        if( focus == null )
            throw new IllegalArgumentException("focus");

        if( dialog == null )
            throw new IllegalArgumentException("parentDig");

        _title = title;
        _message = message;
        _parentDlg = dialog;
        _options = options;
        _focus = checkOptions(options, focus);
    }

    /**
     * Only the option path returns an index. A plain message returns CLOSED_OPTION once its dialog
     * has closed, because there is nothing to choose.
     */
    public int showMessage() {
        if( _parentWnd != null ) {
            if( _options != null )
                return showMessage(_parentWnd, _title, _message, _options, _focus);
            else
                showMessage(_parentWnd, _title, _message, _type);
        }
        else if( _parentDlg != null ) {
            if( _options != null )
                return showMessage(_parentDlg, _title, _message, _options, _focus);
            else
                showMessage(_parentDlg, _title, _message, _type);
        }
        else if( _options != null )
            return showMessage(_title, _message, _options, _focus);
        else
            showMessage(_title, _message, _type);

        return CLOSED_OPTION;
    }

    /**
     * Shows a message centered on the screen.
     */
    public static void showMessage(String title, String message, int type) {
        // ERROR_MESSAGE is only a starting value: the chain below overwrites it or throws, so it
        // never shows for an unknown type.
        int iMessageType = JOptionPane.ERROR_MESSAGE;

        if( type == INFO )
            iMessageType = JOptionPane.INFORMATION_MESSAGE;
        else if( type == WARNING )
            iMessageType = JOptionPane.WARNING_MESSAGE;
        else if( type == ERROR )
            iMessageType = JOptionPane.ERROR_MESSAGE;
        else
            throw new IllegalArgumentException("type");

        // With a null parent the dialog has no owner. createDialog makes the dialog modal, so
        // setComponentVisible below returns only after the user closes it.
        JDialog jd = new WrappingJOptionPane(message, iMessageType, JOptionPane.DEFAULT_OPTION).createDialog(null, title);

        jd.setResizable(false);

        // Centering happens after createDialog and replaces the position createDialog chose
        // relative to the parent.
        centerOnScreen(jd);
        setComponentVisible(jd);
    }

    public static void showMessage(CoreDialog dialog, String title, String message, int type) {
        int iMessageType = JOptionPane.ERROR_MESSAGE;

        if( type == INFO )
            iMessageType = JOptionPane.INFORMATION_MESSAGE;
        else if( type == WARNING )
            iMessageType = JOptionPane.WARNING_MESSAGE;
        else if( type == ERROR )
            iMessageType = JOptionPane.ERROR_MESSAGE;
        else
            throw new IllegalArgumentException("type");

        // The CoreDialog is passed as the parent component, so the new dialog is owned by that
        // dialog's window.
        JDialog jd = new WrappingJOptionPane(message, iMessageType, JOptionPane.DEFAULT_OPTION).createDialog(dialog, title);

        jd.setResizable(false);

        centerOnScreen(jd);
        setComponentVisible(jd);
    }
    /**
     * Shows a message owned by the parent, centered on the screen.
     */
    public static void showMessage(CoreWnd parent, String title, String message, int type) {
        int iMessageType = JOptionPane.ERROR_MESSAGE;

        if( type == INFO )
            iMessageType = JOptionPane.INFORMATION_MESSAGE;
        else if( type == WARNING )
            iMessageType = JOptionPane.WARNING_MESSAGE;
        else if( type == ERROR )
            iMessageType = JOptionPane.ERROR_MESSAGE;
        else
            throw new IllegalArgumentException("type");

        // The window's content pane is passed as the parent component, so createDialog finds the
        // owning window from it.
        JDialog jd = new WrappingJOptionPane(message, iMessageType, JOptionPane.DEFAULT_OPTION).createDialog(parent.getContentPane(), title);

        jd.setResizable(false);

        centerOnScreen(jd);
        setComponentVisible(jd);
    }

    /**
     * Shows a message centered on the screen and returns the index of the chosen option, or CLOSED_OPTION.
     */
    public static int showMessage(String title, String message, String[] options, String focus) {
        // The cast picks the private Component overload; an untyped null would be ambiguous among
        // the CoreDialog, CoreWnd and Component overloads.
        return showMessage((Component)null, title, message, options, focus);
    }

    public static int showMessage(CoreDialog parent, String title, String message, String[] options, String focus) {
        // Without the cast, this call would resolve to this same CoreDialog overload and recurse
        // forever.
        return showMessage((Component)parent, title, message, options, focus);
    }

    public static int showMessage(CoreWnd parent, String title, String message, String[] options, String focus) {
		// getContentPane yields a Component, so this resolves to the private overload and not back
		// to this method.
		return showMessage(parent.getContentPane(), title, message, options, focus);
    }

    /**
     * Shows a message centered on the screen and returns the index of the chosen option, or CLOSED_OPTION.
     */
    public static int showMessage(String title, String message, String[] options, String focus, int type) {
        return showMessage((Component)null, title, message, options, focus, type);
    }

    public static int showMessage(CoreDialog parent, String title, String message, String[] options, String focus, int type) {
        return showMessage((Component)parent, title, message, options, focus, type);
    }

    public static int showMessage(CoreWnd parent, String title, String message, String[] options, String focus, int type) {
		return showMessage(parent.getContentPane(), title, message, options, focus, type);
    }

    /**
     * Shows a warning message and returns the index of the chosen option, or CLOSED_OPTION.
     */
    private static int showMessage(Component parent, String title, String message, String[] options, String focus) {
		// Option dialogs called without an explicit type are shown as warnings.
		return showMessage(parent, title, message, options, focus, WARNING);
    }

    private static int showMessage(Component parent, String title, String message, String[] options, String focus, int type) {
        int iMessageType = JOptionPane.ERROR_MESSAGE;

        if( type == INFO )
            iMessageType = JOptionPane.INFORMATION_MESSAGE;
        else if( type == WARNING )
            iMessageType = JOptionPane.WARNING_MESSAGE;
        else if( type == ERROR )
            iMessageType = JOptionPane.ERROR_MESSAGE;
        else
            throw new IllegalArgumentException("type");

        // A null icon gives the default icon for the message type. Each option becomes a button,
        // and focus is the initially selected one.
        WrappingJOptionPane jop = new WrappingJOptionPane(message, iMessageType, JOptionPane.DEFAULT_OPTION, null, options, focus);
        JDialog jd = jop.createDialog(parent, title);

        jd.setResizable(false);

        centerOnScreen(jd);
        setComponentVisible(jd);

        // The pane's value is null when the dialog was closed without pressing an option button.
        Object value = jop.getValue();

        if( value == null )
            return CLOSED_OPTION;

        // Options are matched with equals and the first match wins. For example, options
        // {"Yes","No"} with "No" pressed returns 1; duplicate labels always return the lower
        // index.
        for(int i=0, length = options.length; i<length; i++) {
            if( options[i].equals(value) )
               return i;
        }

        return CLOSED_OPTION;
    }

    /**
     * Returns focus if it is one of the options.
     * @throws java.lang.IllegalArgumentException if focus is not among the options
     */
    private String checkOptions(String[] options, String focus) throws IllegalArgumentException {
        // Matching is exact and case-sensitive, so "yes" is not accepted for an option "Yes".
        for(int i=0; i<options.length;i++) {
            if( focus.equals(options[i]) ) {
                return focus;
            }
        }

        throw new IllegalArgumentException("focus");
    }

    private static void centerOnScreen(JDialog jd) {
        // The screen is chosen by the dialog's current top-left corner, then the dialog is
        // centered in that screen's usable bounds. For example, usable x=0 and width 1920 with a
        // 400-wide dialog gives x = 0 + (1920-400)/2 = 760.
        Rectangle bnds = jd.getBounds();
        Point pt = new Point(bnds.x, bnds.y);
        ScreenInfo screen = SysUtils.getScreenContaining(pt);

        // Center the dialog.
        pt.x = (int) (screen.rUsableBnds.x+((screen.rUsableBnds.width-bnds.width)/2.0));
        pt.y = (int) (screen.rUsableBnds.y+((screen.rUsableBnds.height-bnds.height)/2.0));

        jd.setLocation(pt);
    }

    //--------------------------------------------------------------------------
    // Threading methods
    //--------------------------------------------------------------------------
    /**
     * Shows the component on the Event Thread
     * @param c Component to show
     */
    public static void setComponentVisible(Component c) {
        // invokeAndWait cannot be called from the event thread itself, so on that thread the
        // component is shown directly.
        if( SwingUtilities.isEventDispatchThread() )
            c.setVisible(true);
        else {
            try {
                // invokeAndWait blocks until run returns, which for a modal dialog is after it
                // closes. Its InterruptedException or InvocationTargetException is printed and not
                // passed to the caller.
                SwingUtilities.invokeAndWait(new SetVisibleRunnable(c));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runnable to show the Component on the Event Thread.
     */
    public static class SetVisibleRunnable implements Runnable {
        private Component _c;

        /**
         * Constructor
         * @param c Component to show
         */
        public SetVisibleRunnable(Component c) {
            _c = c;
        }

        /**
         * Performed on the Event Thread
         */
        public void run() {
            _c.setVisible(true);
        }
    }

}
