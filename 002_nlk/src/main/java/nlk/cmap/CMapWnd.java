package nlk.cmap;

import core.base.Core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

import nlk.cmapSidePanel.CMapSidePanel;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.LayerManagerComponent;

/**
 * The map window: the layers of a concept map (the map component at the bottom, what is drawn
 * over it above) in a scroll pane, with the side panel beside them.
 */
public class CMapWnd extends ResourceWnd implements CMapComponentWndInterface {

	/** the map component shown in this window */
	public CMapComponent _cmc = null;
	protected LayerManagerComponent _layerManager = null;
	protected JScrollPane _scrollPane = new JScrollPane();
	protected CMapSidePanel _sidePanel = new CMapSidePanel();

	public CMapWnd(Core core) {
		super(core);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_scrollPane, BorderLayout.CENTER);
		getContentPane().add(_sidePanel, BorderLayout.EAST);
		setSize(800, 600);
	}

	public static String getStaticWndType() {
		return "CMapWnd";
	}

	public String getContainerType() {
		return "CMapWnd";
	}

	/** shows the layers of lm; its first map component becomes the one in focus */
	public void setLayerManger(LayerManagerComponent lm) {
		_layerManager = lm;
		Component[] layers = lm.getComponents();
		for (int i = layers.length - 1; i >= 0; i--)
			if (layers[i] instanceof CMapComponent)
				_cmc = (CMapComponent) layers[i];
		if (_cmc != null)
			_cmc.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					_cmc.requestFocusInWindow();  // typing goes to the map, e.g. into a concept
				}
			});
		_scrollPane.setViewportView(lm);
		_scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		_scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
	}

	public CMapComponent getCMapComponentInFocus() {
		return _cmc;
	}

	public CMapSidePanel getSidePanel() {
		return _sidePanel;
	}
}
