package nlk.util;

import core.base.Core;
import core.base.Module;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.event.cmap.SimpleCMapModuleEvt;

/** Simple Concept Map Component for Displaying and Exporting a GraphicalConceptMap */
public class SimpleCMapComp extends JComponent implements ImageObserver {

	/** core and module used for posting module events when the map is browsable. */
	protected Core _core = null;
	protected Module _module = null;

	protected double _dScaleFactor = 1.0;
	protected double _dTransX = 0.0;
	protected double _dTransY = 0.0;

	protected boolean _bNeedsRedraw = true;
	
	/** mouse listener used while the map is browsable. */
	protected myMouseListener _ml = new myMouseListener(this);
	
	protected boolean _bBrowsable = false;
	protected boolean _bCenterMapOnComp = true;
	protected boolean _bScaleMapToComp = true;

	/** Graphical Concept Map to Display. */
	protected GraphicalConceptMap _gcmap = null;

	/** Drawing Context */
	protected DrawingContext _dc = new DrawingContext();

	/** Bounds of the map in map coordinate space */
	protected Rectangle2D _prefBounds = new Rectangle(0, 0, 10, 10);

	/** list of any listners interested in map events from the simple Map Comp */
	protected Vector _vSimpleCMapEventListeners = null;

	protected SimpleCMapComp _thisComp = this;

	/** Instance currently used while exporting a map to an image file. */
	public static SimpleCMapComp _tempScmc = null;

	/** Static Method for Saving a GraphicalConceptMap to an Image File */
	public static void exportMapToImageFile(GraphicalConceptMap gcmap, String filename, int img_type) throws Exception {
		// Delegates with a relative size of 1.0, so the map is saved at its print size with no
		// extra scaling.
		exportMapToImageFile(gcmap, filename, img_type, 1.0);
	}

	/** Static Method for Saving a GraphicalConceptMap to an Image File where the relative size of the map is specified */
	public static void exportMapToImageFile(GraphicalConceptMap gcmap, String filename, int img_type, double dRelSize) throws Exception {

		/** make a seperate instance of SimpleCMapComp for rendering */
		SimpleCMapComp scmc = new SimpleCMapComp(gcmap);
		// This static reference points at the exporting instance only while an export runs; it is
		// null again once the export ends, whether or not it failed.
		SimpleCMapComp._tempScmc = scmc;

		/** try to save map to image file */
		Exception x = null;
		// Any exception is held back so that cleanUpComputedData always runs; it is rethrown
		// afterwards.
		try {
			scmc.exportToImageFile(filename, img_type, dRelSize);
		}
		catch (Exception xx) {
			x = xx;
		}

		/** clean up any computed data */
		scmc.cleanUpComputedData();

		SimpleCMapComp._tempScmc = null;

		if (x != null)
			throw x;
	} //exportMapToImageFile

	/** Instantiates a SimpleCMapComp to wrap the GraphicalConceptMap */
	public SimpleCMapComp(GraphicalConceptMap gcmap) {
		/** set input arg graphical concept map */
		_gcmap = gcmap;

		/** prepare all images for rendering and buffering */
		_gcmap.prepareImages();

		/** disable Swing's double buffering when drawing this component */
		setDoubleBuffered(false);

		/** retrieve the graphical data for this format */
		if (_gcmap != null) {

			_dc.graphics = null; //need to set here for computeGraphicalData to work (temporarally?)
			_dc.styleSheet = _gcmap.getStyleSheet(); /* pass the stylesheet down. */

			/** Add Image Observer */
			_dc.imgObserver = this;
			// The list is emptied before computing, so that areAllImagesRasterized only waits for
			// images requested by this computation.
			_dc.vUnfinishedImages.removeAllElements();

			/** compute printable graphical data for drawing */
			_gcmap.computeGraphicalData(_dc);

			/** compute size of scmc and set the preferred size (no scaling or translation when printing) */
			_prefBounds = _gcmap.getPrintBounds2D(_dc);
			// Adding 0.5 before truncating rounds to the nearest pixel, e.g. a width of 99.6
			// becomes 100 and 99.4 becomes 99.
			Dimension d = new Dimension((int) (_prefBounds.getWidth() + 0.5), (int) (_prefBounds.getHeight() + 0.5));
			setSize(d);
			setPreferredSize(d);

			/** compute the scale factor */
			recomputeScaleFactorAndTranslation();

		} //_gcmap != null
	} //SimpleCMapComp Constructor

	/** Renders entire map to an image file of the given image type. */
	public void exportToImageFile(String strFilename, int img_type) throws Exception {
		exportToImageFile(strFilename, img_type, 1.0);
	}

	/** Exports map to an image file with the specified relative size. */
	public void exportToImageFile(String strFilename, int img_type, double dRelSize) throws Exception {

		// temporarially set the component to non-windowed drawing
		boolean bDoubleBuffered = isDoubleBuffered();
		setDoubleBuffered(false);

		_gcmap.prepareImagesForRendering(_dc);

		// For any other relative size, scaling is turned on and the component is resized, so the
		// map fills the new size. For example, bounds of 400x300 with dRelSize 0.5 give a 200x150
		// component and a scale factor of 0.5.
		if (dRelSize != 1.0) {
			/** compute the scale factor */
			scaleMapToComponent(true);

			/** compute size of scmc and set the preferred size (no scaling or translation when printing) */
			Dimension d = new Dimension(	(int) (_prefBounds.getWidth()*dRelSize + 0.5), 
											(int) (_prefBounds.getHeight()*dRelSize + 0.5));
			setSize(d);
			setPreferredSize(d);
		}

		// wait for the images to be rasterized
		int i = 0;
		// Waits at most 120 times 50 ms, about 6 seconds, for images still loading. After that the
		// file is saved anyway, with whatever images are finished.
		while ((i < 120) && (!areAllImagesRasterized())) {
			try {
				Thread t = Thread.currentThread();
				t.sleep(50); //1/20 th of a second
			} catch (Exception x) {
			}
			++i;
		}

		System.out.println("");
		System.out.println("***>>> Saving Map to Image File : [" + i + "]");
		System.out.println("***>>>        " + strFilename);
		System.out.println("***>>>        areAllImagesRaterized = " + (areAllImagesRasterized() ? "True" : "False"));
		System.out.println("***>>>        Unfinished Images [" + _dc.vUnfinishedImages.size() + "]: ");
		System.out.println("***>>>        Size = " + this.getPreferredSize());
		System.out.println("");

		// save map to image file
		ComponentToImageFile.save(this, strFilename, img_type);

		System.out.println("***>>>   Finished Saving Map to Image File: ");
		System.out.println("***>>>        " + strFilename);

		// restore the double buffered mode
		setDoubleBuffered(bDoubleBuffered);
	} //exportToImageFile

	/** Specify the ImageObserver for the images (fonts) associated with the included GraphicalEntities */
	public void setImageObserver(ImageObserver imgObserver) {
		if (imgObserver != null)
			_dc.imgObserver = imgObserver;
		else
			_dc.imgObserver = this;
	} //setImageObserver

	/** are all the images associated with this map rasterized yet.  */
	public boolean areAllImagesRasterized() {
		// An empty list means every image has either loaded, failed or aborted, since imageUpdate
		// removes an image in each of those cases.
		if (!_dc.vUnfinishedImages.isEmpty())
			return false;
		return true;
	} //areAllImagesRasterized

	/** Redraw the Concept Map in the display */
	public void redrawMap() {
		if (_gcmap == null)
			return;
		_bNeedsRedraw = true;
		repaint();
	} //redraw

	/** Return the drawing context. */
	public DrawingContext getDrawingContext() {
		return _dc;
	}

	/** recompute the appropriate scale factor and translation for the current display */
	public void recomputeScaleFactorAndTranslation() {
		/** component size */
		Dimension dSize = getSize();

		/** global type data */
		Dimension dPrefSize = new Dimension((int) (_prefBounds.getWidth() + 0.5), (int) (_prefBounds.getHeight() + 0.5));

		/** temporal variables */
		double dScaleX = 1.0;
		double dScaleY = 1.0;
		double dScaleFactor = 1.0;
		double dTransX = 0.0;
		double dTransY = 0.0;

		/** scale the map to the comp */
		if (_bScaleMapToComp) {
			// The smaller of the two ratios is used, so the whole map fits and keeps its aspect
			// ratio. For example, an 800x400 component with 400x400 preferred bounds gives ratios
			// 2.0 and 1.0, so the scale is 1.0; centering then gives transX = (800 - 400) / 2 =
			// 200 and transY = 0.
			dScaleX = 1.0 * dSize.width / dPrefSize.width;
			dScaleY = 1.0 * dSize.height / dPrefSize.height;
			dScaleFactor = dScaleY;
			if (dScaleX < dScaleY)
				dScaleFactor = dScaleX;
		}

		/** center the map on the comp */
		if (_bCenterMapOnComp) {
			dTransY = ((double) dSize.height - dScaleFactor * (double) dPrefSize.height) / 2.0;
			dTransX = ((double) dSize.width - dScaleFactor * (double) dPrefSize.width) / 2.0;
		}

		// The redraw flag is raised only when the transform actually changed, so that paint
		// recomputes graphical data after a resize but not on every repaint.
		if ((_dScaleFactor != dScaleFactor) || (_dTransX != dTransX) || (_dTransY != dTransY))
			_bNeedsRedraw = true;

		/** set global variables */
		_dScaleFactor = dScaleFactor;
		_dTransX = dTransX;
		_dTransY = dTransY;
	} //recomputeScaleFactorAndTranslation

	/** center the map on the component. if not, position in the corner */
	public void centerMapOnComponent(boolean bCenterMapOnComp) {
		_bCenterMapOnComp = bCenterMapOnComp;
		recomputeScaleFactorAndTranslation();

		if (isVisible())
			repaint();
	}

	/** scale the map to the bounds of the component. if not, rendered as normal size. */
	public void scaleMapToComponent(boolean bScaleMapToComp) {
		_bScaleMapToComp = bScaleMapToComp;
		recomputeScaleFactorAndTranslation();

		if (isVisible())
			repaint();
	}

	/** is this graphical concept map browsable */
	public void setBrowsable(boolean bBrowsable, Core core, Module mod) {
		// Returns early when the state is unchanged, so the mouse listener is never registered
		// twice.
		if (_bBrowsable == bBrowsable)
			return;

		_bBrowsable = bBrowsable;

		/** if browsable, then adjust bounds */
		if (_bBrowsable) {

			_core = core;
			_module = mod;

			addMouseListener(_ml);
			addMouseMotionListener(_ml);

			// A browsable map uses the edit bounds; a map that is not browsable uses the print
			// bounds.
			_prefBounds = _gcmap.getEditBounds2D(_dc);

		} else {

			_core = null;
			_module = null;

			removeMouseListener(_ml);
			removeMouseMotionListener(_ml);

			//shrink the bounds of the map back to the printable bounds
			_prefBounds = _gcmap.getPrintBounds2D(_dc);
		}

		// The preferred size follows the new bounds, and the transform must be recomputed from
		// them before redrawing.
		setPreferredSize(new Dimension((int) (_prefBounds.getWidth() + 0.5), (int) (_prefBounds.getHeight() + 0.5)));
		recomputeScaleFactorAndTranslation();

		redrawMap();
	} //setBrowsable

	/** add a map Evt Listener */
	public void addSimpleCMapEventListener(SimpleCMapEventListener listener) {
		if (listener == null)
			throw new NullPointerException("SimpleCMapEventListener == null");

		// The vector is created on first use. Adding the same listener twice makes it notified
		// twice, and each remove call takes out only one occurrence.
		if (_vSimpleCMapEventListeners == null)
			_vSimpleCMapEventListeners = new Vector(2);

		_vSimpleCMapEventListeners.add(listener);
	}

	/** remove the map Evt Listener */
	public void removeSimpleCMapEventListener(SimpleCMapEventListener listener) {
		if ((listener == null) || (_vSimpleCMapEventListeners == null) || (!_vSimpleCMapEventListeners.contains(listener)))
			return;
		_vSimpleCMapEventListeners.remove(listener);
	} //removeSimpleCMapEventListener

	/** converts a point from map coordinate space to drawing coordinate space. */
	public Point convertFromMapToComponentSpace(Point p) {

		if (p == null)
			return null;

		Point p2 = new Point();
		// Map to component space: subtract the bounds origin, multiply by the scale, then add the
		// centering offset. For example, with origin 100, scale 2.0 and offset 10, map x 150
		// becomes 110.
		p2.x = (int) ((p.x - _prefBounds.getX()) * _dScaleFactor + _dTransX);
		p2.y = (int) ((p.y - _prefBounds.getY()) * _dScaleFactor + _dTransY);
		return p2;
	}

	/** converts a rectangle from map coordinate space to drawing coordinate space. */
	public Rectangle convertFromMapToComponentSpace(Rectangle r) {

		if (r == null)
			return null;

		Rectangle r2 = new Rectangle();
		r2.x = (int) ((r.x - _prefBounds.getX()) * _dScaleFactor + _dTransX);
		r2.y = (int) ((r.y - _prefBounds.getY()) * _dScaleFactor + _dTransY);
		r2.width = (int) (r.width * _dScaleFactor);
		r2.height = (int) (r.height * _dScaleFactor);
		return r2;
	}

	/** converts a point from drawing coordinate space to map coordinate space. */
	public Point convertFromComponentToMapSpace(Point p) {
		if (p == null)
			return null;

		Point p2 = new Point();
		// This is the inverse of convertFromMapToComponentSpace. With origin 100, scale 2.0 and
		// offset 10, component x 110 becomes 150 again.
		p2.x = (int) (((double) p.x - _dTransX) / _dScaleFactor + _prefBounds.getX());
		p2.y = (int) (((double) p.y - _dTransY) / _dScaleFactor + _prefBounds.getY());
		return p2;
	}

	/** converts a rectangle from drawing coordinate space to map coordinate space. */
	public Rectangle convertFromComponentToMapSpace(Rectangle r) {

		if (r == null)
			return null;

		Rectangle r2 = new Rectangle();
		r2.x = (int) (((double) r.x - _dTransX) / _dScaleFactor + _prefBounds.getX());
		r2.y = (int) (((double) r.y - _dTransY) / _dScaleFactor + _prefBounds.getY());
		r2.width = (int) (r.width / _dScaleFactor);
		r2.height = (int) (r.height / _dScaleFactor);
		return r2;
	}

	/** clear all temporary computed data for this map. used after exporting. */
	public void cleanUpComputedData() {
		_gcmap.clearComputedData(_dc);
	}

	/** paint simple concept map component */
	public void paint(Graphics g) {

		if (_gcmap == null) {
			return;
		}

		/** cast graphics g as Graphics2D.  All graphical entities expect a Graphics2D object */
		Graphics2D g2D = (Graphics2D) g;
		// The drawing context must hold this Graphics2D before computeGraphicalData and drawEntity
		// run below.
		_dc.graphics = g2D;

		/** anti-aliased drawing */
		if (CMapComponent.isAntiAlias()) {
			_dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			_dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		} else {
			_dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			_dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		/** component size */
		Dimension dCompSize = getSize();

		/** retrieve background color */
		Color bkgrdColor = (Color) _dc.get("nlk.base.graphicalconceptmap.background.color", _gcmap.getStyleSheet());

		/** draw background */
		if ((bkgrdColor != null) && (!(bkgrdColor instanceof ExtColor) || !((ExtColor) bkgrdColor).isTransparent()))
			g2D.setColor(bkgrdColor);
		else
			g2D.setColor(Color.white);

		// The background fills the whole component before any transform is applied. A transparent
		// ExtColor or a missing color falls back to white.
		g2D.fillRect(0, 0, dCompSize.width, dCompSize.height);

		/** recompute scale factor (in case of resize) */
		recomputeScaleFactorAndTranslation();

		/** scale and translate to the AffineTransform */
		_dc.graphics.translate(_dTransX, _dTransY);
		// The order matters: first the centering offset, then the scale, then the shift by minus
		// the bounds origin. This gives the same mapping as convertFromMapToComponentSpace.
		_dc.graphics.scale(_dScaleFactor, _dScaleFactor);
		_dc.dScaleFactor = _dScaleFactor;

		/** shift the G.E. from map space coordinates to local coordinates */
		_dc.dTransX = -_prefBounds.getX();
		_dc.dTransY = -_prefBounds.getY();

		_dc.graphics.translate(_dc.dTransX, _dc.dTransY);

		/** Handle screen graphical data */
		if ((_bBrowsable) || (_bNeedsRedraw)) {
			/** compute screen graphical data for drawing */
			_gcmap.computeGraphicalData(_dc);

			/** reset _bNeedsRedraw status */
			_bNeedsRedraw = false;
		}

		_gcmap.drawEntity(_dc); // non-editable concept map

		/** restore AffineTransform */
		_dc.graphics.translate(-_dc.dTransX, -_dc.dTransY);
		// The transform is undone in the reverse order it was applied, leaving the Graphics as it
		// was received.
		_dc.graphics.scale(1.0 / _dScaleFactor, 1.0 / _dScaleFactor);
		_dc.graphics.translate(-_dTransX, -_dTransY);

	} //paint

	/** image update required for tracing drawing an image.  default implemenation provided. */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// In ImageObserver terms, returning true asks for more updates. It is true only while
		// dimensions, properties or partial bits are arriving; on its own, ALLBITS, FRAMEBITS,
		// ERROR or ABORT returns false.
		boolean finished = false;

		/** check for abort */
		if ((infoflags & ABORT) != 0)
			_dc.vUnfinishedImages.remove(img);
		finished |= false;

		/** If an image is completed repaint the map */
		if ((infoflags & ALLBITS) != 0) {
			repaint();
			// Removing the image from the unfinished list is what lets the wait loop in
			// exportToImageFile end.
			_dc.vUnfinishedImages.remove(img);
		}
		finished |= false;

		/** check for image error */
		if ((infoflags & ERROR) != 0)
			_dc.vUnfinishedImages.remove(img);
		finished |= false;

		/** repaint in response to frame */
		if ((infoflags & FRAMEBITS) != 0) {
			repaint();
			_dc.vUnfinishedImages.remove(img);
		}
		finished |= false;

		/** check for width */
		if ((infoflags & WIDTH) != 0)
			finished |= true; //need to compute image width and height now

		/** check for height */
		if ((infoflags & HEIGHT) != 0)
			finished |= true; //need to compute image width and height now

		/** check for PROPERTIES */
		if ((infoflags & PROPERTIES) != 0)
			finished |= true;

		/** repaint in response to SOMEBITS */
		if ((infoflags & SOMEBITS) != 0) {
			repaint();
			finished |= true;
		}

		return finished;
	} //imageUpdate

	/** mouse listener for browsable concept map */
	public static class myMouseListener extends MouseAdapter implements MouseMotionListener, ActionListener {

		private final SimpleCMapComp comp;

		public myMouseListener(SimpleCMapComp scmc_) {
			comp = scmc_;
		}

		public void mouseClicked(MouseEvent ev) {

			/** show links if the current object is a ResourceGroup */
			Point pt = ev.getPoint();
			// getEntityAt rewrites this point into map space in place.
			GraphicalEntity ge = comp.getEntityAt(pt);

			// A click on anything other than a resource group closes any open links popup.
			if ((ge != null) && (ge instanceof GraphicalResourceGroup))
				comp.showResourceGroupLinksPopup((GraphicalResourceGroup) ge);
			else
				comp.hideResourceGroupLinksPopup();

			/** check for CMapEvent listeners */
			if (comp._vSimpleCMapEventListeners != null) {
				/** create the current CMapEvent */
				SimpleCMapEvent evt = new SimpleCMapEvent();
				evt.setGraphicalEntitiy(ge);
				evt.setSimpleCMapComp(comp._thisComp);

				/** loop over listner */
				Enumeration en = comp._vSimpleCMapEventListeners.elements();

				while (en.hasMoreElements())
					((SimpleCMapEventListener) en.nextElement()).graphicalEntityClicked(evt);
			} //comp._vSimpleCMapEventListners != null

			/** send a module Evt to drive any associated module */
			if ((ge != null) && (comp._core != null) && (comp._module != null)) {
				// A module event is posted only while the map is browsable, because only then are
				// core and module set.
				SimpleCMapModuleEvt scmcmevt = new SimpleCMapModuleEvt(comp._module);
				scmcmevt._ge = ge;
				scmcmevt._scmap = comp._thisComp;
				scmcmevt._mevt = ev;
				try {
					comp._core.postModuleEvt(scmcmevt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} //comp._core != null

		} //mouseClicked

		/** mouseMoved */
		public void mouseMoved(MouseEvent ev) {
			Point p = ev.getPoint();
			GraphicalEntity ge = comp.getEntityAt(p);

			// The map is redrawn only when the rollover target changes to a different, non-null
			// entity.
			if ((ge != null) && (ge != comp._dc.geRolloverFocus)) {
				comp._dc.geRolloverFocus = ge;
				comp.redrawMap();

				// The popup follows the rollover only while one is already open; hovering alone
				// never opens it.
				if ((ge instanceof GraphicalResourceGroup) && (comp._ResLinkPopup != null))
					comp.showResourceGroupLinksPopup((GraphicalResourceGroup) ge);
			}

			return;
		}

		/** mouseDragged */
		public void mouseDragged(MouseEvent ev) {
			return;
		}

		/** catches resource link selection from the popup menu. */
		public void actionPerformed(ActionEvent ev) {
			/** Evt Source is a GraphicalResourceLink */
			if (ev.getSource() instanceof CMapRLPopupMenuItem) {

				GraphicalResourceLink grl = ((CMapRLPopupMenuItem) ev.getSource()).getGraphicalResourceLinkRef();

				/** check for CMapEvent listeners */
				if (comp._vSimpleCMapEventListeners != null) {
					/** create the current CMapEvent */
					SimpleCMapEvent evt = new SimpleCMapEvent();
					evt.setGraphicalEntitiy((GraphicalEntity) grl);
					evt.setSimpleCMapComp(comp._thisComp);

					/** loop over listner */
					Enumeration en = comp._vSimpleCMapEventListeners.elements();

					while (en.hasMoreElements())
						((SimpleCMapEventListener) en.nextElement()).graphicalEntityClicked(evt);
				} //comp._vSimpleCMapEventListeners != null

			} //ev is a GraphicalResourceLink

			/** hide the popup */
			if ((comp._ResLinkPopup != null) && (comp._ResLinkPopup.isVisible()))
				comp.hideResourceGroupLinksPopup();
		} //actionPerformed

	} //myMouseListener

	/** popup menu of resource links (when available) */
	protected JPopupMenu _ResLinkPopup = null;

	/** hide the associated resource links popup menu. */
	public void hideResourceGroupLinksPopup() {
		if (_ResLinkPopup != null) {
			_ResLinkPopup.setVisible(false);
			// The reference is cleared so that mouseMoved stops reopening the popup after it is
			// hidden.
			_ResLinkPopup = null;
		}
	} //hideResourceGroupLinksPopup

	/** shows resources associated with a given Resource Group */
	public void showResourceGroupLinksPopup(GraphicalResourceGroup grg) {

		if (grg == null)
			return;

		/** hide the previous popup menu */
		hideResourceGroupLinksPopup();

		/** get the Graphical Concept Map behind the Graphical Resource Group */
		ObjectId gcmapid = grg.getGraphicalNodeRef().getGraphicalContainerId();
		ResourceGroup rg = grg.getResourceGroupRef();

		/** map each Graphical Resource Link behind the Resource Group into the the popup */
		_ResLinkPopup = new JPopupMenu();
		// Only visible links are added. A link whose lookup throws is logged and skipped, and the
		// rest are still listed.
		Enumeration en = rg.getResourceLinkRefs();
		int num = 0;

		while (en.hasMoreElements()) {
			/** load the Resource Link */
			ResourceLink rl = (ResourceLink) en.nextElement();
			try {
				/** retrieve its Graphical Representation */
				GraphicalResourceLink grl = (GraphicalResourceLink) rl.getGraphicalRepRef(gcmapid);

				/** if grl is not visible, then don't add it into the list */
				if (!grl.isVisible())
					continue;

				/** map Resource Link to menu item */
				CMapRLPopupMenuItem item = new CMapRLPopupMenuItem(grl, _dc);
				item.addActionListener(_ml);
				_ResLinkPopup.add(item);
				++num;

			} catch (Exception e) {
				e.printStackTrace();
			}

		} //loop over resource links

		/** check for no items */
		if (num == 0) {
			// A placeholder item keeps the popup from being empty. Choosing it only hides the
			// popup, since it is not a CMapRLPopupMenuItem.
			JMenuItem item = new JMenuItem("Empty");
			item.addActionListener(_ml);
			_ResLinkPopup.add(item);
		}

		/** retrieve the bounds of this grouped resource */
		Rectangle r = grg.getBounds(_dc);

		/** get the bottom of the resource link */
		int x = (int) ((r.x - _prefBounds.getX()) * _dScaleFactor + _dTransX);
		// The popup is placed at the bottom-left corner of the group in component space: its top
		// edge plus its height times the scale.
		int y = (int) ((r.y - _prefBounds.getY()) * _dScaleFactor + _dTransY + _dScaleFactor * (double) r.height);

		/** show the menu just below the resource group */
		_ResLinkPopup.show(this, x, y);

	} //showResourceGroupLinksPopup

	/** get Graphical Entity at the given screen space point; the point is converted in place */
	public GraphicalEntity getEntityAt(Point ptScreen) {

		// The caller's point is changed, not copied. Each compound assignment below truncates to
		// int at every step. For example, with offset 10.5, scale 2.0 and origin 100, screen x 51
		// gives 40, then 20, then 120.
		Point pt = ptScreen;

		/** compute Point in local coordinates */
		pt.x -= _dTransX;
		pt.y -= _dTransY;

		pt.x /= _dScaleFactor;
		pt.y /= _dScaleFactor;

		pt.x += (int) _prefBounds.getX();
		pt.y += (int) _prefBounds.getY();

		/** retrieve drawing order GEs */
		Vector v = _gcmap.getDrawOrderListOfGEs(_dc);
		ObjectId oid_gcmap = _gcmap.getId();

		/** check every visible GraphicalEntity, topmost first */
		for (int i = v.size() - 1; i >= 0; --i) {

			// The list is walked from last to first, so the entity drawn on top is hit first.
			GraphicalEntity ge = (GraphicalEntity) v.elementAt(i);

			if (!ge.isVisible())
				continue;

			if (ge instanceof GraphicalNode) {

				GraphicalNode gn = (GraphicalNode) ge;
				Node node = gn.getNodeRef();

				/** check for the shortcut button */
				if (gn.isPtInShortcutBtn(_dc, pt.x, pt.y))
					return new GraphicalResourceLink(node.getShortcut(), node.getShortcut().getCachedResourceMIMEType());

				/** check if point in a resource group */
				Enumeration en = node.getResourceGroupRefs();
				// The node's resource groups are tested before the node's own area, so a group
				// drawn inside a node takes precedence. A failing lookup is logged and the next
				// group is tried.
				while (en.hasMoreElements()) {
					try {

						GraphicalResourceGroup grg = (GraphicalResourceGroup) ((ResourceGroup) en.nextElement()).getGraphicalRepRef(oid_gcmap);
						if (grg.isPtInSelectableArea(_dc, pt.x, pt.y))
							return grg;

					} catch (Exception x) {
						x.printStackTrace();
					}

				} //loop over associated Resource Groups

			} //ge instanceof GraphicalNode

			/** check the current GraphicalEntity */
			if (ge.isPtInSelectableArea(_dc, pt.x, pt.y))
				return ge;

		} //loop over parsing Graphical Entities

		// When nothing is hit, the map itself is returned instead of null.
		return _gcmap;
	}

	/** get underlying graphical concept map */
	public GraphicalConceptMap getGraphicalConceptMap() {
		return _gcmap;
	}

} //SimpleCMapComp
