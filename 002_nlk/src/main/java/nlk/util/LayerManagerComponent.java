package nlk.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * Shows components in layers one over another, the first added at the bottom: the map component
 * and whatever is drawn over it. Its preferred size covers all layers.
 */
public class LayerManagerComponent extends JLayeredPane {

	public void addLayer(JComponent layer) {
		Dimension d = getSize();
		if (d.width > 0 && d.height > 0)
			layer.setBounds(0, 0, d.width, d.height);
		add(layer, new Integer(getComponentCount()));
	}

	/** Sizes the manager and every layer. */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		Component[] layers = getComponents();
		for (int i = 0; i < layers.length; i++)
			layers[i].setBounds(0, 0, width, height);
	}

	public Dimension getPreferredSize() {
		Rectangle r = new Rectangle(0, 0, 0, 0);
		Component[] layers = getComponents();
		for (int i = 0; i < layers.length; i++)
			r = r.union(layers[i].getBounds());
		return new Dimension(r.x + r.width, r.y + r.height);
	}
}
