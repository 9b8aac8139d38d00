package nlk.linkvalidator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the link chooser, with nothing chosen, when its window is closed.
 */
public class DialogWindowListener extends WindowAdapter {

    public DialogWindowListener(RLinkChooser chooser) {
        _chooser = chooser;
    }

    public void windowClosing(WindowEvent e) {
        _chooser.closeDialog(e);
    }

    private RLinkChooser _chooser;
}
