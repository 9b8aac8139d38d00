/*
 * Paints an ImageIcon at the panel's top-left corner, with the preferred size set to the image's
 * own width and height.
 */
package nlk.linkvalidator;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The preview of an image resource in the link chooser.
 */
public class ImagePanel extends JPanel {

    public ImagePanel(RLinkChooser chooser, ImageIcon image) {
        _image = image;
        setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        _image.paintIcon(this, g, 0, 0);
    }
    private ImageIcon _image;
}
