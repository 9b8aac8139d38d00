package nlk.util;

import core.base.CoreFrame;
import core.base.CoreView;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The component that shows a GraphicalConceptMap for editing: it draws the map at a scale,
 * finds the entities under a point, keeps the named selections (DrawingContext.htSelected; the
 * local user's is the unnamed one), and adds, removes, moves and rewires the map's entities for
 * the render module, which turns each change into its events and undo events. A change of the
 * selection made here by lasso or drag is told to the CMapUpdateListeners.
 * <p>
 * Points given to and returned by the map methods are in map coordinates; ComponentToMap and
 * MapToComponent convert from and to the component's pixels.
 */
public class CMapComponent extends JComponent implements ImageObserver {

	/** A node removed from a big node: the child and the big node it was in. */
	public static class BigNodeNChild {
		public GraphicalEntity child;
		public GraphicalEntity parent;

		public BigNodeNChild(GraphicalEntity child, GraphicalEntity parent) {
			this.child = child;
			this.parent = parent;
		}
	}

	protected static boolean _bAntiAlias = true;

	/** copies of the entities copied last, shared by all map components */
	protected static Vector _clipboard = null;

	protected GraphicalConceptMap _gcmap = null;
	protected DrawingContext _dc = new DrawingContext();
	protected double _dScaleFactor = 1.0;
	protected boolean _bNeedsCompute = true;

	protected int _editMode = 0;
	protected Vector _editModeModuleList = null;
	protected CMapEventAuthenticator _editModeAuthenticator = null;

	/** set while the map's background image is being repositioned */
	public boolean bRepositioningBackground = false;

	protected boolean _bShowInitialBackgroundHelp = false;
	protected GraphicalEntity _geLastFocus = null;
	protected GraphicalNode _textEditNode = null;
	protected char _textEditStartChar = KeyEvent.CHAR_UNDEFINED;

	protected GraphicalConnection _newConnection = null;
	protected Point _newConnectionStart = null;
	protected Point _newConnectionEnd = null;

	protected Polygon _lasso = null;
	protected Point _dragStart = null;
	protected Point _dragEnd = null;

	protected JPopupMenu _resLinkPopup = null;
	protected Vector _cmapListeners = new Vector(2);
	protected Vector _updateListeners = new Vector(2);

	public CMapComponent(GraphicalConceptMap gcmap) {
		if (DrawingContext.defaultStyleSheet == null)
			DrawingContext.createDefaultStyleSheet();
		_dc.imgObserver = this;
		setOpaque(true);
		setFocusable(true);
		setGraphicalConceptMap(gcmap);
		addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				typeIntoTextEditNode(e);
			}
		});
	}

	public static void setAntiAlias(boolean bAntiAlias) {
		_bAntiAlias = bAntiAlias;
	}

	public static boolean isAntiAlias() {
		return _bAntiAlias;
	}

	// ---------------------------------------------------------------- the map

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcmap;
	}

	/** Shows another graphical map; the selections and any edit in progress are dropped. */
	public void setGraphicalConceptMap(GraphicalConceptMap gcmap) {
		if (gcmap == null)
			throw new NullPointerException("gcmap");
		_gcmap = gcmap;
		_dc.styleSheet = gcmap.getStyleSheet();
		_dc.htSelected.clear();
		_dc.geRolloverFocus = null;
		_textEditNode = null;
		_geLastFocus = null;
		_gcmap.prepareImages();
		resizeToCanvas();
		redrawAll();
	}

	public DrawingContext getDrawingContext() {
		return _dc;
	}

	/** Computes the drawing data of the map when it changed since it was computed last. */
	protected void computeIfNeeded() {
		if (_bNeedsCompute) {
			_dc.styleSheet = _gcmap.getStyleSheet();
			_gcmap.computeGraphicalData(_dc);
			_bNeedsCompute = false;
		}
	}

	protected ConceptMap getConceptMap() {
		return _gcmap.getConceptMapRef();
	}

	// ---------------------------------------------------------------- window, scale, canvas

	/** The window showing this component, or null. */
	public CoreWnd getContainingCoreWnd() {
		Container c = SwingUtilities.getAncestorOfClass(CoreFrame.class, this);
		return (c == null) ? null : ((CoreFrame) c).getParentCoreWnd();
	}

	/** The view in focus of the window showing this component, or null. */
	public CoreView getContainingCoreView() {
		CoreWnd wnd = getContainingCoreWnd();
		return (wnd == null) ? null : wnd.getViewInFocus();
	}

	public JScrollPane getContainingScrollPane() {
		return (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
	}

	/** Whether this is still the map component in focus of its window. */
	public boolean stillHaveFocus() {
		CoreWnd wnd = getContainingCoreWnd();
		return (wnd instanceof CMapComponentWndInterface)
				&& ((CMapComponentWndInterface) wnd).getCMapComponentInFocus() == this;
	}

	public double getScaleFactor() {
		return _dScaleFactor;
	}

	public void setScaleFactor(double scale) {
		if (scale <= 0)
			throw new IllegalArgumentException("scale " + scale);
		_dScaleFactor = scale;
		resizeToCanvas();
		redrawAll();
	}

	protected void resizeToCanvas() {
		setPreferredSize(null);
		setSize(getPreferredSize());
		revalidate();
	}

	/** The canvas of the map, at the current scale. */
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		int w = _gcmap.getCanvasWidth();
		int h = _gcmap.getCanvasHeight();
		if (w <= 0 || h <= 0) {
			computeIfNeeded();
			Rectangle2D r = _gcmap.getEditBounds2D(_dc);
			w = Math.max(w, (int) Math.ceil(r.getMaxX()));
			h = Math.max(h, (int) Math.ceil(r.getMaxY()));
		}
		return new Dimension((int) (w * _dScaleFactor + 0.5), (int) (h * _dScaleFactor + 0.5));
	}

	/** Makes the canvas just large enough for the map's content. */
	public void shrinkCanvasToFit() {
		computeIfNeeded();
		Rectangle2D r = _gcmap.getEditBounds2D(_dc);
		try {
			_gcmap.setCanvasWidth((int) Math.ceil(r.getMaxX()));
			_gcmap.setCanvasHeight((int) Math.ceil(r.getMaxY()));
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		resizeToCanvas();
		redrawAll();
	}

	/** Scrolls the containing viewport so that the given map point is in its middle. */
	public void centerInViewableArea(int x, int y) {
		JViewport vp = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
		if (vp == null)
			return;
		Point p = MapToComponent(new Point(x, y));
		Dimension ext = vp.getExtentSize();
		Dimension size = getSize();
		int vx = Math.max(0, Math.min(p.x - ext.width / 2, size.width - ext.width));
		int vy = Math.max(0, Math.min(p.y - ext.height / 2, size.height - ext.height));
		vp.setViewPosition(new Point(vx, vy));
	}

	public Point ComponentToMap(Point p) {
		return new Point((int) Math.round(p.x / _dScaleFactor), (int) Math.round(p.y / _dScaleFactor));
	}

	/** A distance in the component's pixels, in map units. */
	public Point ComponentToMap(int dx, int dy) {
		return ComponentToMap(new Point(dx, dy));
	}

	public Point MapToComponent(Point p) {
		return new Point((int) Math.round(p.x * _dScaleFactor), (int) Math.round(p.y * _dScaleFactor));
	}

	// ---------------------------------------------------------------- edit modes

	/** 0 edits freely; 3 lets only the modules of the module list edit; 4 asks the authenticator. */
	public int getEditMode() {
		return _editMode;
	}

	public void setEditMode(int editMode) {
		_editMode = editMode;
	}

	public Vector getEditModeModuleList() {
		return _editModeModuleList;
	}

	public void setEditModeModuleList(Vector moduleNames) {
		_editModeModuleList = moduleNames;
	}

	public CMapEventAuthenticator getEditModeCMapEventAuthenticator() {
		return _editModeAuthenticator;
	}

	public void setEditModeCMapEventAuthenticator(CMapEventAuthenticator authenticator) {
		_editModeAuthenticator = authenticator;
	}

	// ---------------------------------------------------------------- listeners

	/** Adds a listener of the component's mouse, key and resource link popup events. */
	public void addCMapListener(EventListener listener) {
		if (listener instanceof MouseListener)
			addMouseListener((MouseListener) listener);
		if (listener instanceof MouseMotionListener)
			addMouseMotionListener((MouseMotionListener) listener);
		if (listener instanceof KeyListener)
			addKeyListener((KeyListener) listener);
		_cmapListeners.addElement(listener);
	}

	public void addCMapUpdateListener(CMapUpdateListener listener) {
		_updateListeners.addElement(listener);
	}

	protected void fireSelectionChanged(Hashtable changes) {
		if (changes.isEmpty())
			return;
		for (Enumeration en = ((Vector) _updateListeners.clone()).elements(); en.hasMoreElements();)
			((CMapUpdateListener) en.nextElement()).selectionChanged(this, changes);
	}

	// ---------------------------------------------------------------- drawing

	public void redrawAll() {
		_bNeedsCompute = true;
		repaint();
	}

	public void redrawEntity(GraphicalEntity ge) {
		if (ge != null)
			ge.clearComputedData(_dc);
		redrawAll();
	}

	public void setRolloverFocus(GraphicalEntity ge) {
		_dc.geRolloverFocus = ge;
		repaint();
	}

	public void setShowInitialBackgroundHelp(boolean bShow) {
		_bShowInitialBackgroundHelp = bShow;
		repaint();
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Object aa = _bAntiAlias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, _bAntiAlias
				? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		Color bkgrd = (Color) _dc.get(GraphicalConceptMap.CONCEPTMAP_BACKGROUND_COLOR, _gcmap.getStyleSheet());
		if (bkgrd == null || (bkgrd instanceof ExtColor && ((ExtColor) bkgrd).isTransparent()))
			bkgrd = Color.white;
		g2.setColor(bkgrd);
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (g2.getClip() == null)
			g2.setClip(0, 0, getWidth(), getHeight());

		g2.scale(_dScaleFactor, _dScaleFactor);
		_dc.graphics = g2;
		_dc.dScaleFactor = _dScaleFactor;
		_dc.dTransX = 0;
		_dc.dTransY = 0;
		_bNeedsCompute = true;
		computeIfNeeded();
		_gcmap.drawEntity(_dc);
		// drawing leaves out of the map's cached drawing order what lies outside the clip
		_bNeedsCompute = true;

		for (Enumeration en = getSelectedGraphicalEntitys(); en.hasMoreElements();)
			((GraphicalEntity) en.nextElement()).drawCtrlPoints(_dc);
		Rectangle bar = miniBarBounds();
		if (bar != null) {
			g2.setColor(new Color(110, 140, 220));
			g2.fill(bar);
		}

		g2.setColor(Color.gray);
		if (_newConnectionStart != null && _newConnectionEnd != null)
			g2.drawLine(_newConnectionStart.x, _newConnectionStart.y, _newConnectionEnd.x, _newConnectionEnd.y);
		if (_lasso != null)
			g2.drawPolygon(_lasso);
		if (_dragStart != null && _dragEnd != null)
			g2.draw(dragRectangle());
		if (_bShowInitialBackgroundHelp && getConceptMap().getNumConcepts() == 0) {
			String help = new I18N("nlk.util.encodings.CMapComponent").getString("Initial_Background_Help");
			g2.drawString(help, 20, 30);
		}
		g2.scale(1.0 / _dScaleFactor, 1.0 / _dScaleFactor);
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		if ((infoflags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
			_dc.vUnfinishedImages.remove(img);
			repaint();
		}
		return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
	}

	// ---------------------------------------------------------------- finding entities

	/** Every entity of the map, in drawing order. */
	public Enumeration getAllGraphicalEntitys() {
		return ((Vector) drawOrder().clone()).elements();
	}

	/** The entities of the map in drawing order, computed anew after a change. */
	protected Vector drawOrder() {
		computeIfNeeded();
		return _gcmap.getDrawOrderListOfGEs(_dc);
	}

	/** The visible entities of the map, topmost first, each node's resource groups before it. */
	protected Vector getEntitiesTopmostFirst() {
		Vector order = drawOrder();
		Vector v = new Vector(order.size() + 1);
		for (int i = order.size() - 1; i >= 0; --i) {
			GraphicalEntity ge = (GraphicalEntity) order.elementAt(i);
			if (ge == null || !ge.isVisible())
				continue;
			if (ge instanceof GraphicalNode) {
				for (Enumeration en = ((GraphicalNode) ge).getNodeRef().getResourceGroupRefs(); en.hasMoreElements();) {
					GraphicalEntity grg = graphicalRepOf((Entity) en.nextElement());
					if (grg != null)
						v.addElement(grg);
				}
			}
			v.addElement(ge);
		}
		return v;
	}

	protected GraphicalEntity graphicalRepOf(Entity e) {
		try {
			return e.getGraphicalRepRef(_gcmap.getId());
		} catch (Exception xcp) {
			return null;
		}
	}

	/** The topmost entity at the map point; the map itself when no entity is there. */
	public GraphicalEntity getEntityAt(Point pt) {
		return getEntityAt(pt, null);
	}

	/** As getEntityAt, but the entity hit last keeps the hit while the point is still on it. */
	public GraphicalEntity getEntityAt(Point pt, GraphicalEntity geLastFocus) {
		Vector v = getEntitiesTopmostFirst();
		if (geLastFocus != null && v.contains(geLastFocus) && geLastFocus.isPtInSelectableArea(_dc, pt.x, pt.y))
			return geLastFocus;
		for (Enumeration en = v.elements(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			if (ge.isPtInSelectableArea(_dc, pt.x, pt.y))
				return ge;
		}
		return _gcmap;
	}

	/** The next entity below ge at the map point: the map itself after the last, null after the map. */
	public GraphicalEntity getNextEntityAt(Point pt, GraphicalEntity ge) {
		if (ge == _gcmap)
			return null;
		Vector v = getEntitiesTopmostFirst();
		for (int i = v.indexOf(ge) + 1; i < v.size(); i++) {
			GraphicalEntity next = (GraphicalEntity) v.elementAt(i);
			if (next.isPtInSelectableArea(_dc, pt.x, pt.y))
				return next;
		}
		return _gcmap;
	}

	/** The index of the control point of a selected entity at the map point, -1 when none. */
	public int getCtrlPointAt(Point pt) {
		computeIfNeeded();
		for (Enumeration en = getSelectedGraphicalEntitys(); en.hasMoreElements();) {
			int n = ((GraphicalEntity) en.nextElement()).isPtSelectingCtrlPoint(_dc, pt.x, pt.y);
			if (n >= 0)
				return n;
		}
		return -1;
	}

	/** The command of the mini bar at the map point: "connect" over the bar of the one selected node, else null. */
	public String isPtInMiniBar(Point pt) {
		Rectangle r = miniBarBounds();
		return (r != null && r.contains(pt)) ? "connect" : null;
	}

	/** The mini bar, pressed and dragged to start a connection: a strip along the top of the one selected node. */
	public Rectangle miniBarBounds() {
		Vector v = selection(null, false);
		if (v == null || v.size() != 1 || !(v.elementAt(0) instanceof GraphicalNode) || _textEditNode != null)
			return null;
		Rectangle r = ((GraphicalEntity) v.elementAt(0)).getBounds(_dc);
		return new Rectangle(r.x + 6, r.y + 1, Math.max(r.width - 12, 4), 5);
	}

	public void setLastFocusOfMouseEvent(GraphicalEntity ge) {
		_geLastFocus = ge;
	}

	/** The entity of the map (node, connection, resource group or link, other) with the id, or null. */
	public GraphicalEntity getGraphicalEntity(ObjectId id) {
		if (id == null)
			return null;
		if (id.equals(_gcmap.getId()))
			return _gcmap;
		for (Enumeration en = drawOrder().elements(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			if (ge == null)
				continue;
			if (id.equals(ge.getId()))
				return ge;
			if (ge instanceof GraphicalNode) {
				for (Enumeration rgs = ((GraphicalNode) ge).getNodeRef().getResourceGroupRefs(); rgs.hasMoreElements();) {
					ResourceGroup rg = (ResourceGroup) rgs.nextElement();
					GraphicalEntity grg = graphicalRepOf(rg);
					if (grg != null && id.equals(grg.getId()))
						return grg;
					for (Enumeration rls = rg.getResourceLinkRefs(); rls.hasMoreElements();) {
						GraphicalEntity grl = graphicalRepOf((Entity) rls.nextElement());
						if (grl != null && id.equals(grl.getId()))
							return grl;
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- selections

	protected static String selectionKey(String name) {
		return (name == null) ? DrawingContext.DEFAULT_SELECTION_NAME : name;
	}

	protected Vector selection(String name, boolean create) {
		Vector v = (Vector) _dc.htSelected.get(selectionKey(name));
		if (v == null && create) {
			v = new Vector(5);
			_dc.htSelected.put(selectionKey(name), v);
		}
		return v;
	}

	/** The entities of the local user's (unnamed) selection. */
	public Enumeration getSelectedGraphicalEntitys() {
		return getSelectedGraphicalEntitys(null);
	}

	/** The entities of the named selection; null names the local user's. */
	public Enumeration getSelectedGraphicalEntitys(String name) {
		Vector v = selection(name, false);
		return (v == null) ? EmptyEnumeration.ENUMERATION : ((Vector) v.clone()).elements();
	}

	/** Whether the entity is in any selection. */
	public boolean isGraphicalEntitySelected(GraphicalEntity ge) {
		return DrawingContext.findSelectionName(_dc.htSelected, ge) != null;
	}

	protected static void addChange(Hashtable changes, String key, GraphicalEntity ge) {
		Vector v = (Vector) changes.get(key);
		if (v == null)
			changes.put(key, v = new Vector(5));
		if (!v.contains(ge))
			v.addElement(ge);
	}

	/**
	 * Adds the entities to the named selection. The result maps the selection's name
	 * (DrawingContext.DEFAULT_SELECTION_NAME for null) to the entities whose state changed.
	 */
	protected Hashtable select(Vector ges, String name) {
		Hashtable changes = new Hashtable(2);
		Vector v = selection(name, true);
		for (Enumeration en = ges.elements(); en.hasMoreElements();) {
			Object o = en.nextElement();
			GraphicalEntity ge = (o instanceof ObjectId) ? getGraphicalEntity((ObjectId) o) : (GraphicalEntity) o;
			if (ge == null || ge == _gcmap || v.contains(ge))
				continue;
			v.addElement(ge);
			addChange(changes, selectionKey(name), ge);
		}
		if (!changes.isEmpty())
			repaint();
		return changes;
	}

	public Hashtable selectGraphicalEntity(GraphicalEntity ge, String name) {
		Vector v = new Vector(1);
		v.addElement(ge);
		return select(v, name);
	}

	public Hashtable selectVectorOfEntities(Vector ges) {
		return select(ges, null);
	}

	public Hashtable selectVectorOfEntities(Vector ges, String name) {
		return select(ges, name);
	}

	protected Hashtable selectAllOfClass(Class c, String name) {
		Vector v = new Vector(10);
		for (Enumeration en = getAllGraphicalEntitys(); en.hasMoreElements();) {
			Object ge = en.nextElement();
			if (c.isInstance(ge) && ((GraphicalEntity) ge).isVisible())
				v.addElement(ge);
		}
		return select(v, name);
	}

	public Hashtable selectAllConcepts(String name) {
		return selectAllOfClass(GraphicalConcept.class, name);
	}

	public Hashtable selectAllLinkingPhrases(String name) {
		return selectAllOfClass(GraphicalLinkingPhrase.class, name);
	}

	public Hashtable selectAllConnections(String name) {
		return selectAllOfClass(GraphicalConnection.class, name);
	}

	public Hashtable selectAllGraphicalEntities(String name) {
		return selectAllOfClass(GraphicalEntity.class, name);
	}

	/** Removes the entities from whichever selection holds them; the result is as for select. */
	public Hashtable unSelectVectorOfEntities(Vector ges) {
		Hashtable changes = new Hashtable(2);
		for (Enumeration en = ges.elements(); en.hasMoreElements();) {
			Object o = en.nextElement();
			GraphicalEntity ge = (o instanceof ObjectId) ? getGraphicalEntity((ObjectId) o) : (GraphicalEntity) o;
			for (Enumeration keys = _dc.htSelected.keys(); ge != null && keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				if (((Vector) _dc.htSelected.get(key)).removeElement(ge))
					addChange(changes, key, ge);
			}
		}
		if (!changes.isEmpty())
			repaint();
		return changes;
	}

	public Hashtable unSelectGraphicalEntity(GraphicalEntity ge) {
		Vector v = new Vector(1);
		v.addElement(ge);
		return unSelectVectorOfEntities(v);
	}

	/** Empties every selection. */
	public Hashtable unSelectAllGraphicalEntitys() {
		Hashtable changes = new Hashtable(2);
		for (Enumeration keys = _dc.htSelected.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			Vector v = (Vector) _dc.htSelected.get(key);
			if (!v.isEmpty())
				changes.put(key, v.clone());
			v.removeAllElements();
		}
		repaint();
		return changes;
	}

	/** Empties the named selection; null names the local user's. */
	public Hashtable unSelectAllGraphicalEntitys(String name) {
		Hashtable changes = new Hashtable(1);
		Vector v = selection(name, false);
		if (v != null && !v.isEmpty()) {
			changes.put(selectionKey(name), v.clone());
			v.removeAllElements();
			repaint();
		}
		return changes;
	}

	// ---------------------------------------------------------------- lasso and drag selection

	public void startLassoSelection(int x, int y) {
		_lasso = new Polygon();
		_lasso.addPoint(x, y);
		repaint();
	}

	public void updateLassoSelection(int x, int y) {
		if (_lasso == null)
			startLassoSelection(x, y);
		_lasso.addPoint(x, y);
		repaint();
	}

	/** Makes the nodes whose middle lies in the lasso the local user's selection. */
	public void stopLassoSelection() {
		if (_lasso == null)
			return;
		Vector hits = new Vector(10);
		for (Enumeration en = getEntitiesTopmostFirst().elements(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			Rectangle r = ge.getBounds(_dc);
			if (ge instanceof GraphicalNode && _lasso.contains(r.getCenterX(), r.getCenterY()))
				hits.addElement(ge);
		}
		_lasso = null;
		replaceSelection(hits);
	}

	public void startDragSelection(int x, int y) {
		_dragStart = new Point(x, y);
		_dragEnd = new Point(x, y);
		repaint();
	}

	public void updateDragSelection(int x, int y) {
		if (_dragStart == null)
			startDragSelection(x, y);
		_dragEnd = new Point(x, y);
		repaint();
	}

	/** Makes the entities touched by the dragged rectangle the local user's selection. */
	public void stopDragSelection(int x, int y) {
		if (_dragStart == null)
			return;
		_dragEnd = new Point(x, y);
		Rectangle r = dragRectangle();
		Vector hits = new Vector(10);
		for (Enumeration en = getEntitiesTopmostFirst().elements(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			boolean hit = (ge instanceof GraphicalConnection) ? ((GraphicalConnection) ge).intersects(_dc, r)
					: ge.getBounds(_dc).intersects(r);
			if (hit && !(ge instanceof GraphicalResourceGroup))
				hits.addElement(ge);
		}
		_dragStart = null;
		_dragEnd = null;
		replaceSelection(hits);
	}

	protected Rectangle dragRectangle() {
		Rectangle r = new Rectangle(_dragStart);
		r.add(_dragEnd);
		return r;
	}

	protected void replaceSelection(Vector ges) {
		Hashtable changes = unSelectAllGraphicalEntitys(null);
		Hashtable added = select(ges, null);
		String key = selectionKey(null);
		Vector v = (Vector) changes.get(key);
		Vector a = (Vector) added.get(key);
		if (v == null)
			v = (a == null) ? new Vector() : a;
		else if (a != null)
			for (Enumeration en = a.elements(); en.hasMoreElements();) {
				Object ge = en.nextElement();
				if (!v.contains(ge))
					v.addElement(ge);
			}
		if (!v.isEmpty())
			changes.put(key, v);
		fireSelectionChanged(changes);
	}

	// ---------------------------------------------------------------- new connections

	/** Starts drawing a connection from the entity (a node) or the map point. */
	public void startNewConnection(GraphicalEntity ge, Point pt) {
		_newConnection = new GraphicalConnection(new ObjectId());
		_newConnectionStart = pt;
		if (ge instanceof GraphicalNode) {
			_newConnection.setFirstGraphicalNodeRef((GraphicalNode) ge);
			computeIfNeeded();
			_newConnectionStart = ((GraphicalNode) ge).getConnectionPoint(_dc, 0);
		}
		_newConnectionEnd = pt;
		repaint();
	}

	/** Starts drawing a connection between two map points, for a drag that came from another map. */
	public void startNewConnection(Point staticPt, Point updatePt) {
		_newConnection = null;
		_newConnectionStart = staticPt;
		_newConnectionEnd = updatePt;
		repaint();
	}

	public void updateNewConnection(Point pt) {
		_newConnectionEnd = pt;
		repaint();
	}

	public void stopNewConnection() {
		_newConnectionStart = null;
		_newConnectionEnd = null;
		repaint();
	}

	/** The connection being drawn, its first node the one it started from; null when none. */
	public GraphicalConnection getNewConnectionInfo() {
		return _newConnection;
	}

	// ---------------------------------------------------------------- text editing

	/** Starts editing the node's text; a typed key replaces the text. */
	public void startTextEditNode(GraphicalNode gn, KeyEvent kevt) {
		stopTextEditNode();
		_textEditNode = gn;
		_textEditStartChar = KeyEvent.CHAR_UNDEFINED;
		gn.setDrawAsTextEdit(true);
		if (kevt != null && kevt.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(kevt.getKeyChar()))
			gn.addText(_textEditStartChar = kevt.getKeyChar());
		redrawEntity(gn);
	}

	/** A key typed while a node's text is edited goes into its text; Backspace removes a character. */
	protected void typeIntoTextEditNode(KeyEvent e) {
		GraphicalNode gn = _textEditNode;
		char c = e.getKeyChar(), start = _textEditStartChar;
		_textEditStartChar = KeyEvent.CHAR_UNDEFINED;
		// the key that started the edit is already in the text
		if (gn == null || e.isControlDown() || e.isAltDown() || e.isMetaDown() || c == start)
			return;
		if (c == '\b') {
			gn.ExtendSelectionLeftOneChar();
			gn.removeSelectedText();
		} else if (!Character.isISOControl(c))
			gn.addText(c);
		redrawEntity(gn);
	}

	/** Ends the text edit; the node edited, or null when none was. */
	public GraphicalNode stopTextEditNode() {
		GraphicalNode gn = _textEditNode;
		_textEditNode = null;
		if (gn != null) {
			gn.setDrawAsTextEdit(false);
			redrawEntity(gn);
		}
		return gn;
	}

	public boolean isInTextEditMode() {
		return _textEditNode != null;
	}

	// ---------------------------------------------------------------- adding entities

	/**
	 * Puts the entities into the map: nodes and other entities first, then connections, which
	 * join their nodes. A node given geAddTo, a node, goes into that big node; a resource group
	 * goes to the node geAddTo; a resource link to the resource group geAddTo. Transient
	 * entities are kept apart by the map and not stored. Entities already in the map are left
	 * out. Returns the entities added.
	 */
	public Vector addVectorOfGraphicalEntities(Vector ges, GraphicalEntity geAddTo, boolean bTransient,
			boolean bRedraw) throws Exception {
		Vector added = new Vector(ges.size());
		Vector connections = new Vector(5);
		for (Enumeration en = ges.elements(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			if (ge == null || added.contains(ge))
				continue;
			if (ge instanceof GraphicalConnection)
				connections.addElement(ge);
			else if (addEntity(ge, geAddTo, bTransient))
				added.addElement(ge);
		}
		for (Enumeration en = connections.elements(); en.hasMoreElements();) {
			GraphicalConnection gc = (GraphicalConnection) en.nextElement();
			if (!added.contains(gc) && addConnection(gc, bTransient))
				added.addElement(gc);
		}
		if (bRedraw)
			redrawAll();
		else
			_bNeedsCompute = true;
		return added;
	}

	protected boolean addEntity(GraphicalEntity ge, GraphicalEntity geAddTo, boolean bTransient) throws Exception {
		ConceptMap cm = getConceptMap();
		Entity e = ge.getEntityRef();
		if (ge instanceof GraphicalResourceGroup) {
			ResourceGroup rg = (ResourceGroup) e;
			Node node = (geAddTo instanceof GraphicalNode) ? ((GraphicalNode) geAddTo).getNodeRef() : rg.getNodeRef();
			if (node == null || node.containsResourceGroup(rg.getId()))
				return false;
			node.addResourceGroupRef(rg);
			addRep(e, ge);
			return true;
		}
		if (ge instanceof GraphicalResourceLink) {
			ResourceLink rl = (ResourceLink) e;
			ResourceGroup rg = (geAddTo instanceof GraphicalResourceGroup)
					? ((GraphicalResourceGroup) geAddTo).getResourceGroupRef() : rl.getResourceGroupRef();
			if (rg == null || rg.containsResourceLinkRef(rl.getId()))
				return false;
			rg.addResourceLinkRef(rl);
			rl.setResourceGroupRef(rg);
			addRep(e, ge);
			return true;
		}
		if (isInMap(e))
			return false;
		if (bTransient)
			cm.addTransientEntityRef(e);
		else if (e instanceof Concept)
			cm.addConceptRef((Concept) e);
		else if (e instanceof LinkingPhrase)
			cm.addLinkingPhraseRef((LinkingPhrase) e);
		else
			cm.addGenericEntityRef(e);
		addRep(e, ge);
		if (ge instanceof GraphicalNode) {
			GraphicalNode gn = (GraphicalNode) ge;
			gn.setGraphicalConceptMapRef(_gcmap);
			if (geAddTo instanceof GraphicalNode && geAddTo != ge)
				((GraphicalNode) geAddTo).getNodeRef().addNodeToBigNode(gn.getNodeRef());
		}
		return true;
	}

	protected boolean isInMap(Entity e) {
		try {
			return getConceptMap().getEntityRef(e.getId()) != null;
		} catch (Exception xcp) {
			return false;
		}
	}

	protected void addRep(Entity e, GraphicalEntity ge) throws Exception {
		if (!e.containsGraphicalRep(_gcmap.getId()))
			e.addGraphicalRepRef(_gcmap, ge);
	}

	protected boolean addConnection(GraphicalConnection gc, boolean bTransient) throws Exception {
		Connection c = gc.getConnectionRef();
		if (isInMap(c))
			return false;
		if (bTransient)
			getConceptMap().addTransientEntityRef(c);
		else
			getConceptMap().addConnectionRef(c);
		Node first = c.getFirstNodeRef();
		Node second = c.getSecondNodeRef();
		if (!first.containsOutgoingConnection(c.getId()))
			first.addOutgoingConnectionRef(c);
		if (!second.containsIncomingConnection(c.getId()))
			second.addIncomingConnectionRef(c);
		addRep(c, gc);
		return true;
	}

	// ---------------------------------------------------------------- removing entities

	public Hashtable removeGraphicalEntity(GraphicalEntity ge) {
		Vector v = new Vector(1);
		v.addElement(ge);
		return removeVectorOfEntities(v);
	}

	public Hashtable removeSelectedEntities() {
		Vector v = selection(null, false);
		return removeVectorOfEntities((v == null) ? new Vector() : (Vector) v.clone());
	}

	/**
	 * Takes the entities (or the entities with the ids given) out of the map; a node takes its
	 * connections with it. The result holds the entities removed under "normal_entities" and
	 * "transient_entities", and under "bignode_n_child" the BigNodeNChild of each node taken out
	 * of a big node. Removed entities keep their graphical form and links, so they can be added
	 * again as they were.
	 */
	public Hashtable removeVectorOfEntities(Vector ges) {
		Vector normal = new Vector(ges.size());
		Vector trans = new Vector(2);
		Vector nChildren = new Vector(2);
		Vector nodes = new Vector(ges.size());
		Vector connections = new Vector(ges.size());
		for (Enumeration en = ges.elements(); en.hasMoreElements();) {
			Object o = en.nextElement();
			GraphicalEntity ge = (o instanceof ObjectId) ? getGraphicalEntity((ObjectId) o) : (GraphicalEntity) o;
			if (ge == null || ge == _gcmap)
				continue;
			if (ge instanceof GraphicalNode) {
				nodes.addElement(ge);
				Node n = ((GraphicalNode) ge).getNodeRef();
				for (Enumeration cs = allConnections(n).elements(); cs.hasMoreElements();) {
					GraphicalEntity gc = graphicalRepOf((Entity) cs.nextElement());
					if (gc != null && !connections.contains(gc))
						connections.addElement(gc);
				}
			} else if (ge instanceof GraphicalConnection) {
				if (!connections.contains(ge))
					connections.addElement(ge);
			} else
				nodes.addElement(ge);
		}
		unSelectVectorOfEntities(connections);
		unSelectVectorOfEntities(nodes);
		for (Enumeration en = connections.elements(); en.hasMoreElements();)
			removeConnection((GraphicalConnection) en.nextElement(), normal, trans);
		for (Enumeration en = nodes.elements(); en.hasMoreElements();)
			removeEntity((GraphicalEntity) en.nextElement(), normal, trans, nChildren);
		Hashtable result = new Hashtable(3);
		result.put("normal_entities", normal);
		result.put("transient_entities", trans);
		result.put("bignode_n_child", nChildren);
		redrawAll();
		return result;
	}

	protected static Vector allConnections(Node n) {
		Vector v = new Vector(5);
		for (Enumeration en = n.getIncomingConnectionRefs(); en.hasMoreElements();)
			v.addElement(en.nextElement());
		for (Enumeration en = n.getOutgoingConnectionRefs(); en.hasMoreElements();)
			v.addElement(en.nextElement());
		return v;
	}

	protected void removeConnection(GraphicalConnection gc, Vector normal, Vector trans) {
		Connection c = gc.getConnectionRef();
		ConceptMap cm = getConceptMap();
		try {
			if (cm.containsTransientEntityRef(c.getId())) {
				cm.removeTransientEntity(c.getId());
				trans.addElement(gc);
			} else {
				cm.removeConnection(c.getId());
				normal.addElement(gc);
			}
			if (c.getFirstNodeRef().containsOutgoingConnection(c.getId()))
				c.getFirstNodeRef().removeOutgoingConnection(c.getId());
			if (c.getSecondNodeRef().containsIncomingConnection(c.getId()))
				c.getSecondNodeRef().removeIncomingConnection(c.getId());
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	protected void removeEntity(GraphicalEntity ge, Vector normal, Vector trans, Vector nChildren) {
		ConceptMap cm = getConceptMap();
		Entity e = ge.getEntityRef();
		try {
			if (ge instanceof GraphicalResourceGroup) {
				orphanResourceGroup((GraphicalResourceGroup) ge);
				normal.addElement(ge);
				return;
			}
			if (ge instanceof GraphicalResourceLink) {
				ResourceLink rl = (ResourceLink) e;
				rl.getResourceGroupRef().removeResourceLink(rl);
				normal.addElement(ge);
				return;
			}
			if (e instanceof Node) {
				Node parent = ((Node) e).getParentBigNodeRef();
				if (parent != null) {
					parent.removeNodeFromBigNode(e.getId());
					nChildren.addElement(new BigNodeNChild(ge, graphicalRepOf(parent)));
				}
			}
			if (cm.containsTransientEntityRef(e.getId())) {
				cm.removeTransientEntity(e.getId());
				trans.addElement(ge);
				return;
			}
			if (e instanceof Concept)
				cm.removeConcept(e.getId());
			else if (e instanceof LinkingPhrase)
				cm.removeLinkingPhrase(e.getId());
			else
				cm.removeGenericEntity(e.getId());
			normal.addElement(ge);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/** Takes the resource group off its node. */
	public void orphanResourceGroup(GraphicalResourceGroup grg) {
		ResourceGroup rg = grg.getResourceGroupRef();
		Node node = rg.getNodeRef();
		try {
			if (node != null && node.containsResourceGroup(rg.getId()))
				node.removeResourceGroup(rg.getId());
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		unSelectGraphicalEntity(grg);
		redrawAll();
	}

	// ---------------------------------------------------------------- moving

	protected static Hashtable moveInfo(Vector moved, Vector orig, Vector now) {
		Hashtable h = new Hashtable(4);
		h.put("moved_entities", moved);
		h.put("orig_pos_info", orig);
		h.put("new_pos_info", now);
		h.put("is_transient_action", Boolean.FALSE);
		return h;
	}

	/**
	 * Moves the nodes of the local user's selection by dx, dy. The result holds the nodes moved
	 * ("moved_entities") and their positions before and after as ExtPoints ("orig_pos_info",
	 * "new_pos_info").
	 */
	public Hashtable moveSelectedGraphicalEntitysBy(int dx, int dy) {
		Vector moved = new Vector(5), orig = new Vector(5), now = new Vector(5);
		computeIfNeeded();
		for (Enumeration en = getSelectedGraphicalEntitys(); en.hasMoreElements();) {
			Object ge = en.nextElement();
			if (!(ge instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode) ge;
			orig.addElement(new ExtPoint(gn.getX(), gn.getY()));
			gn.moveBy(_dc, dx, dy);
			now.addElement(new ExtPoint(gn.getX(), gn.getY()));
			moved.addElement(gn);
		}
		redrawAll();
		return moveInfo(moved, orig, now);
	}

	/** Moves each node of ges to the matching point of points; the result is as for moveSelectedGraphicalEntitysBy. */
	public Hashtable moveGraphicalEntitiesTo(Vector ges, Vector points) {
		Vector moved = new Vector(5), orig = new Vector(5), now = new Vector(5);
		computeIfNeeded();
		for (int i = 0; i < ges.size() && i < points.size(); i++) {
			Object o = ges.elementAt(i);
			GraphicalEntity ge = (o instanceof ObjectId) ? getGraphicalEntity((ObjectId) o) : (GraphicalEntity) o;
			if (!(ge instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode) ge;
			Point to = (Point) points.elementAt(i);
			orig.addElement(new ExtPoint(gn.getX(), gn.getY()));
			gn.moveBy(_dc, to.x - gn.getX(), to.y - gn.getY());
			now.addElement(new ExtPoint(gn.getX(), gn.getY()));
			moved.addElement(gn);
		}
		redrawAll();
		return moveInfo(moved, orig, now);
	}

	// ---------------------------------------------------------------- control points

	protected static Vector controlPoints(GraphicalConnection gc) {
		Vector v = new Vector(5);
		for (Enumeration en = gc.getControlPointRefs(); en.hasMoreElements();)
			v.addElement(en.nextElement());
		return v;
	}

	/**
	 * Moves the control point, counted from 1 as in GraphicalConnection.isPtSelectingCtrlPoint;
	 * its former place, or x = -9999 when there is no such point.
	 */
	public Point moveGraphicalConnectionCtrlPtTo(GraphicalConnection gc, int ctrlPt, int x, int y) {
		Vector pts = controlPoints(gc);
		if (ctrlPt < 1 || ctrlPt > pts.size())
			return new Point(-9999, -9999);
		ExtPoint p = (ExtPoint) pts.elementAt(ctrlPt - 1);
		Point old = new Point(p.x, p.y);
		p.x = x;
		p.y = y;
		redrawEntity(gc);
		return old;
	}

	/** Inserts a control point so that it gets the number ctrlPt, counted from 1 (at the end when past it). */
	public void addGraphicalConnectionCtrlPtTo(GraphicalConnection gc, int ctrlPt, int x, int y) {
		Vector pts = controlPoints(gc);
		pts.insertElementAt(new ExtPoint(x, y), Math.max(0, Math.min(ctrlPt - 1, pts.size())));
		setControlPoints(gc, pts);
	}

	/** Removes the control point, counted from 1; where it was, or x = -9999 when there is no such point. */
	public Point removeGraphicalConnectionCtrlPtFrom(GraphicalConnection gc, int ctrlPt) {
		Vector pts = controlPoints(gc);
		if (ctrlPt < 1 || ctrlPt > pts.size())
			return new Point(-9999, -9999);
		ExtPoint p = (ExtPoint) pts.elementAt(ctrlPt - 1);
		pts.removeElementAt(ctrlPt - 1);
		setControlPoints(gc, pts);
		return new Point(p.x, p.y);
	}

	protected void setControlPoints(GraphicalConnection gc, Vector pts) {
		gc.removeAllControlPoints();
		try {
			for (Enumeration en = pts.elements(); en.hasMoreElements();)
				gc.addControlPointRef((ExtPoint) en.nextElement());
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		redrawEntity(gc);
	}

	// ---------------------------------------------------------------- rewiring

	/** Makes the connection run the other way. */
	public void reverseConnectionDirection(GraphicalConnection gc) throws Exception {
		Connection c = gc.getConnectionRef();
		Node first = c.getFirstNodeRef();
		Node second = c.getSecondNodeRef();
		GraphicalNode gFirst = gc.getFirstGraphicalNodeRef();
		GraphicalNode gSecond = gc.getSecondGraphicalNodeRef();
		first.removeOutgoingConnection(c.getId());
		second.removeIncomingConnection(c.getId());
		// a connection never holds one node at both ends, so the ends swap through a placeholder
		c.setFirstNodeRef(new Concept(new ObjectId()));
		c.setSecondNodeRef(first);
		c.setFirstNodeRef(second);
		gc.setFirstGraphicalNodeRef(gSecond);
		gc.setSecondGraphicalNodeRef(gFirst);
		int pos = gc.getFirstNodeConnectionPointPos();
		gc.setFirstNodeConnectionPointPos(gc.getSecondNodeConnectionPointPos());
		gc.setSecondNodeConnectionPointPos(pos);
		Vector pts = controlPoints(gc);
		Collections.reverse(pts);
		setControlPoints(gc, pts);
		second.addOutgoingConnectionRef(c);
		first.addIncomingConnectionRef(c);
		redrawEntity(gc);
	}

	/** Reverses every connection of the node. */
	public void reverseConnectionDirection(GraphicalNode gn) throws Exception {
		for (Enumeration en = allConnections(gn.getNodeRef()).elements(); en.hasMoreElements();) {
			GraphicalEntity gc = graphicalRepOf((Entity) en.nextElement());
			if (gc instanceof GraphicalConnection)
				reverseConnectionDirection((GraphicalConnection) gc);
		}
	}

	/** Moves the connections of one node over to another node. */
	protected void moveConnections(GraphicalNode from, GraphicalNode to) throws Exception {
		Node oldNode = from.getNodeRef();
		Node newNode = to.getNodeRef();
		for (Enumeration en = allConnections(oldNode).elements(); en.hasMoreElements();) {
			Connection c = (Connection) en.nextElement();
			GraphicalConnection gc = (GraphicalConnection) graphicalRepOf(c);
			if (c.getFirstNodeRef() == oldNode) {
				oldNode.removeOutgoingConnection(c.getId());
				c.setFirstNodeRef(newNode);
				if (gc != null)
					gc.setFirstGraphicalNodeRef(to);
				if (!newNode.containsOutgoingConnection(c.getId()))
					newNode.addOutgoingConnectionRef(c);
			} else {
				oldNode.removeIncomingConnection(c.getId());
				c.setSecondNodeRef(newNode);
				if (gc != null)
					gc.setSecondGraphicalNodeRef(to);
				if (!newNode.containsIncomingConnection(c.getId()))
					newNode.addIncomingConnectionRef(c);
			}
		}
	}

	/** Puts the new node (already in the map) in the place of the old one, which leaves the map. */
	public void replaceNode(GraphicalNode oldGN, GraphicalNode newGN) {
		try {
			moveConnections(oldGN, newGN);
			newGN.setX(oldGN.getX());
			newGN.setY(oldGN.getY());
			Vector v = new Vector(1);
			v.addElement(oldGN);
			removeVectorOfEntities(v);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		redrawAll();
	}

	/**
	 * Merges the nodes into the node gn: each takes its connections over to gn and leaves the
	 * map. The result holds what removeVectorOfEntities gives for the nodes merged, and
	 * "added_normal_entities_key", "added_transient_entities_key" and "bignode_n_kids" (big node
	 * to the nodes added to it), all empty since the connections are kept.
	 */
	public Hashtable mergeNodes(GraphicalNode gn, Vector nodes) {
		Vector others = new Vector(nodes.size());
		for (Enumeration en = nodes.elements(); en.hasMoreElements();) {
			Object o = en.nextElement();
			if (o != gn && o instanceof GraphicalNode) {
				try {
					moveConnections((GraphicalNode) o, gn);
					others.addElement(o);
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		}
		Hashtable result = removeVectorOfEntities(others);
		result.put("added_normal_entities_key", new Vector());
		result.put("added_transient_entities_key", new Vector());
		result.put("bignode_n_kids", new Hashtable());
		return result;
	}

	// ---------------------------------------------------------------- clipboard

	/** Copies the nodes of the local user's selection, with the connections between them. */
	public void copySelectedNodes() {
		Vector v = new Vector(5);
		for (Enumeration en = getSelectedGraphicalEntitys(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			if (ge instanceof GraphicalNode)
				v.addElement(ge);
		}
		for (Enumeration en = getAllGraphicalEntitys(); en.hasMoreElements();) {
			Object ge = en.nextElement();
			if (ge instanceof GraphicalConnection && v.contains(((GraphicalConnection) ge).getFirstGraphicalNodeRef())
					&& v.contains(((GraphicalConnection) ge).getSecondGraphicalNodeRef()))
				v.addElement(ge);
		}
		copyToClipboard(v);
	}

	public void copyGraphicalEntity(GraphicalEntity ge) {
		Vector v = new Vector(1);
		v.addElement(ge);
		copyToClipboard(v);
	}

	protected static void copyToClipboard(Vector ges) {
		_clipboard = copies(ges);
	}

	protected static Vector copies(Vector ges) {
		Hashtable done = new Hashtable(11);
		Vector v = new Vector(ges.size());
		try {
			for (Enumeration en = ges.elements(); en.hasMoreElements();)
				v.addElement(((GraphicalEntity) en.nextElement()).copyForGUICutCopyPaste(done));
		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
		return v;
	}

	protected GraphicalNode singleSelectedNode() {
		Vector v = selection(null, false);
		if (v == null || v.size() != 1 || !(v.firstElement() instanceof GraphicalNode))
			return null;
		return (GraphicalNode) v.firstElement();
	}

	protected String clipboardText() {
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
				return (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception xcp) {
			// no usable text on the system clipboard
		}
		return null;
	}

	public boolean isItemOnClipboardPastable() {
		return (_clipboard != null && !_clipboard.isEmpty())
				|| (singleSelectedNode() != null && clipboardText() != null);
	}

	/**
	 * Pastes. With copied entities, fresh copies of them go into the map, a little below and to
	 * the right, and the result holds them under "normal_entities". Otherwise text on the system
	 * clipboard becomes the text of the only selected node, which is returned. Null when nothing
	 * was pasted.
	 */
	public Object pasteFromClipboard() {
		if (_clipboard != null && !_clipboard.isEmpty()) {
			Vector pasted = copies(_clipboard);
			if (pasted == null)
				return null;
			try {
				for (Enumeration en = pasted.elements(); en.hasMoreElements();) {
					Object ge = en.nextElement();
					if (ge instanceof GraphicalNode) {
						GraphicalNode gn = (GraphicalNode) ge;
						gn.setX(gn.getX() + 20);
						gn.setY(gn.getY() + 20);
					}
				}
				Hashtable h = new Hashtable(2);
				h.put("normal_entities", addVectorOfGraphicalEntities(pasted, null, false, true));
				h.put("transient_entities", new Vector());
				return h;
			} catch (Exception xcp) {
				xcp.printStackTrace();
				return null;
			}
		}
		GraphicalNode gn = singleSelectedNode();
		String text = clipboardText();
		if (gn == null || text == null)
			return null;
		gn.getNodeRef().setLabel(text);
		redrawEntity(gn);
		return gn;
	}

	// ---------------------------------------------------------------- collaboration copies

	/** Copies of the entities in which references to objects not copied are kept as ids. */
	public Vector CloneAndConvertToIDs(Vector ges) {
		Hashtable done = new Hashtable(11);
		Vector v = new Vector(ges.size());
		try {
			for (Enumeration en = ges.elements(); en.hasMoreElements();)
				v.addElement(((GraphicalEntity) en.nextElement()).CloneConvertRefsToIDsAndAddToHT(done));
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return v;
	}

	/** Turns the ids in copies made by CloneAndConvertToIDs back into references into this map. */
	public void ConvertIDsToRefs(Vector clones) throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
			VersionMismatchXcp {
		Hashtable ids = new Hashtable(101);
		ConceptMap cm = getConceptMap();
		ids.put(cm.getId().toString(), cm);
		ids.put(_gcmap.getId().toString(), _gcmap);
		Enumeration[] all = { cm.getConceptRefs(), cm.getLinkingPhraseRefs(), cm.getConnectionRefs(),
				cm.getResourceGroupRefs(), cm.getGenericEntityRefs(), cm.getTransientEntityRefs() };
		for (int i = 0; i < all.length; i++) {
			for (Enumeration en = all[i]; en.hasMoreElements();) {
				Entity e = (Entity) en.nextElement();
				ids.put(e.getId().toString(), e);
				GraphicalEntity ge = graphicalRepOf(e);
				if (ge != null)
					ids.put(ge.getId().toString(), ge);
			}
		}
		for (Enumeration en = clones.elements(); en.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			ids.put(ge.getId().toString(), ge);
			if (ge.getEntityRef() != null)
				ids.put(ge.getEntityRef().getId().toString(), ge.getEntityRef());
		}
		Vector visited = new Vector(11);
		for (Enumeration en = clones.elements(); en.hasMoreElements();)
			((GraphicalEntity) en.nextElement()).ConvertIDsToRefs(ids, visited);
	}

	// ---------------------------------------------------------------- resource link popup

	public JPopupMenu getResourceGroupLinksPopup() {
		return _resLinkPopup;
	}

	public void hideResourceGroupLinksPopup() {
		if (_resLinkPopup != null) {
			_resLinkPopup.setVisible(false);
			_resLinkPopup = null;
		}
	}

	/** Shows the resource links of the group in a popup just below it. */
	public void showResourceGroupLinksPopup(GraphicalResourceGroup grg) {
		hideResourceGroupLinksPopup();
		_resLinkPopup = new JPopupMenu();
		for (Enumeration en = grg.getResourceGroupRef().getResourceLinkRefs(); en.hasMoreElements();) {
			GraphicalEntity grl = graphicalRepOf((ResourceLink) en.nextElement());
			if (!(grl instanceof GraphicalResourceLink) || !grl.isVisible())
				continue;
			JMenuItem item = new CMapRLPopupMenuItem((GraphicalResourceLink) grl, _dc);
			for (Enumeration ls = _cmapListeners.elements(); ls.hasMoreElements();) {
				Object l = ls.nextElement();
				if (l instanceof ActionListener)
					item.addActionListener((ActionListener) l);
			}
			_resLinkPopup.add(item);
		}
		computeIfNeeded();
		Rectangle r = grg.getBounds(_dc);
		Point p = MapToComponent(new Point(r.x, r.y + r.height));
		_resLinkPopup.show(this, p.x, p.y);
	}
}
