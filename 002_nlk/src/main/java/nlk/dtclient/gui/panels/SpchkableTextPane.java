package nlk.dtclient.gui.panels;

import javax.swing.JTextPane;

/**
 * The text pane of a message being composed, handed to the spell checker by SpchkReqEvt.
 */
public class SpchkableTextPane extends JTextPane {
}
