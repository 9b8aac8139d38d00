/*
 * Stand-in for the Jimi image library (not served by a registry): a component that paints one
 * image at its top left corner and, when set to size to fit, takes the image's size as its own.
 */
package com.sun.jimi.core.component;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class JimiCanvas extends JComponent {

    private Image image;
    private boolean willSizeToFit = false;

    public void setImage(Image image) {
        this.image = image;
        if (willSizeToFit && image != null) {
            setPreferredSize(new Dimension(image.getWidth(this), image.getHeight(this)));
            revalidate();
        }
        repaint();
    }

    public Image getImage() {
        return image;
    }

    public void setWillSizeToFit(boolean willSizeToFit) {
        this.willSizeToFit = willSizeToFit;
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null)
            g.drawImage(image, 0, 0, this);
    }
}
