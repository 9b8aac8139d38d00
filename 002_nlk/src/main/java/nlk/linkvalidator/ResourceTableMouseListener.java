package nlk.linkvalidator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hands clicks on the link chooser's table to the chooser.
 */
public class ResourceTableMouseListener extends MouseAdapter {

    public ResourceTableMouseListener(RLinkChooser chooser) {
        _chooser = chooser;
    }

    public void mouseClicked(MouseEvent e) {
        _chooser._resourceTableMouseClicked(e);
    }

    private RLinkChooser _chooser;
}
