package nlk.profile;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;

import javax.swing.JPanel;

/**
 * Base class for profile options panels.
 *
 */
public abstract class ProfilePanel extends JPanel {
  /**
   * Exception that stops the closing of the profile dialog.
   */
  public static class VetoCloseException extends Exception {
  }

  /**
   * Initializes the panel's values before the profile dialog is shown.
   * @param parent window the dialog is opened from, or null
   */
  public abstract void initializeValues(CoreWnd parent);

  /**
   * Validates input and returns a module event to broadcast.
   *
   * @return either null or a module event
   * @throws Exception if okay button shouldn't dismiss panel; if throws
   * ProfilePanel.VetoCloseException, the tabbed pane will not switch
   * selections, a new event will not be broadcast
   */
  public abstract ModuleEvt okSelected(CoreDialog parent) throws Exception;
}
