/*
 * Listens for resizes of the link chooser and pushes any side below 550 by 480 back up to that
 * size, keeping a side that is already large enough.
 */
package nlk.linkvalidator;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the link chooser from being made smaller than its least size.
 */
public class ViewResizeListener extends ComponentAdapter {

    public ViewResizeListener(RLinkChooser chooser) {
        _chooser = chooser;
    }

    public void componentResized(ComponentEvent e) {
        int w = _chooser.getWidth(), h = _chooser.getHeight();
        // For example, 400 by 600 becomes 550 by 600.
        if (w < MIN_WIDTH || h < MIN_HEIGHT)
            _chooser.setSize(Math.max(w, MIN_WIDTH), Math.max(h, MIN_HEIGHT));
    }

    private static final int MIN_WIDTH = 550;
    private static final int MIN_HEIGHT = 480;
    private RLinkChooser _chooser;
}
