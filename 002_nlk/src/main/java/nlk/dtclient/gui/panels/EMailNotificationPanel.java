package nlk.dtclient.gui.panels;

import javax.swing.JPanel;

/**
 * The panel of the e-mail notification choices of a discussion thread.
 */
public class EMailNotificationPanel extends JPanel {
}
