/*
 * Renders a whole concept map and holds its map-wide view state: viewport, zoom, canvas size,
 * style-sheet groups, a default named style sheet and a cached draw order of the graphical
 * entities of the map's connections, nodes and other entities. Rendering runs in two steps.
 * computeGraphicalData pushes map style values into each entity's sheet, computes every entity,
 * and stores the background image source and destination rectangles in a transient Hashtable kept
 * per drawing context. drawEntity then fills the background, tiles or stretches the image, and
 * draws the entities that meet the clip in draw order. updateTransients loads the transient fields
 * from the base hashtable and updateHashtable writes them back, so edits persist only after
 * updateHashtable runs.
 */
package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * This class is NOT a GraphicalNode.  It represents the concept map as a whole.
 */
public class GraphicalConceptMap extends GraphicalContainer {

	/**
	 * Requires a non-null ConceptMap and registers this object as that map's graphical
	 * representation, passing itself as both arguments. Any exception from the registration is
	 * swallowed, so construction succeeds even if the map refuses it.
	 */
	public GraphicalConceptMap(ConceptMap cmap) {
		super(8);

		if(null==cmap) throw new NullPointerException("cmap");
		setConceptMapRef(cmap);

		try {
			cmap.addGraphicalRepRef(this,this);
		} catch(Exception xcp) { /* ignore */ }
	}

	/**
	 * Leaves the concept map reference unset. Until setConceptMapRef is called, drawEntity returns
	 * at once and computeDrawOrder cannot run.
	 */
	public GraphicalConceptMap(ObjectId oid) {
		super(oid, 8);
	}

	/**
	 * Seeds a style sheet with the map defaults. The background colour is white but transparent,
	 * so drawEntity skips the fill. The draw mode is 2 (tiled) and the image origin is 0,0. X2 and
	 * Y2 are left unset, so computeGraphicalData derives the destination size from the image's own
	 * size.
	 */
	public static void addDefaultStyles(StyleSheet defaults) {
	    ExtColor bgcolor = new ExtColor(Color.white);
	    bgcolor.setTransparent(true);
		defaults.put(CONCEPTMAP_BACKGROUND_COLOR, bgcolor);
		// draw mode 2: tiled
		defaults.put(CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE,
					 new Integer(2));
        
        defaults.put(CONCEPTMAP_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
                new Integer(1));
        
        defaults.put(CONCEPTMAP_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
                new Integer(1));

        defaults.put(CONCEPTMAP_BACKGROUND_BITMAP_X1, new Integer(0));
        defaults.put(CONCEPTMAP_BACKGROUND_BITMAP_Y1, new Integer(0));
	}

	/**
	 * Matches the common prefix of the CONCEPTMAP_* style keys declared below.
	 */
	public static String getEntityStyleType() {
		return "nlk.base.graphicalconceptmap";
	}

    /**
     * Starts loading the background image and every entity's images before drawing. With no
     * Graphics in the context, a 1024x1024 ARGB off-screen image is created so drawImage has a
     * target. The background image is listed in vUnfinishedImages first and removed only if
     * drawImage reports it fully available. Each entity in the cached draw order is then asked to
     * do the same.
     */
    public void prepareImagesForRendering(DrawingContext dc) {
        if(dc.graphics == null) {
            BufferedImage bi = new BufferedImage(1024,1024, BufferedImage.TYPE_INT_ARGB);
            dc.graphics = (Graphics2D)bi.getGraphics();
        }
        
        StyleSheet ss = getStyleSheet();
        
        ExtIcon bg = (ExtIcon)dc.get(CONCEPTMAP_BACKGROUND_BITMAP,
                                         ss);
        if(bg != null) {
            Image image = bg.getImage();
            dc.vUnfinishedImages.add(image);
            // drawImage returns true only when the image is fully loaded. Otherwise imgObserver is
            // notified later and the image stays in the unfinished list.
            if(dc.graphics.drawImage(image, 0, 0,dc.imgObserver))
                dc.vUnfinishedImages.remove(image);
        }

        // Passing false reuses the cached order, so computeDrawOrder must already have run, for
        // example through updateTransients.
        Vector drawOrder = getDrawOrderListOfGEs(dc, false);
        Enumeration enumGEs = drawOrder.elements();
        while(enumGEs.hasMoreElements()) {
            GraphicalEntity ge = (GraphicalEntity)enumGEs.nextElement();
            ge.prepareImagesForRendering(dc);
        }
    }


    /**
     * Recomputes the draw order, then prepares every entity for drawing. For each key an entity
     * lists, the value resolved against the map's sheet is copied into the entity's own sheet,
     * which is created if missing. Only keys with no value there are copied, so an entity's own
     * settings win. Non-connection entities are computed during this walk. Connections are
     * collected and computed afterwards, so each one is computed after every other entity in the
     * list. Finally the background rectangles are rebuilt and the canvas is grown to fit them.
     */
    public Hashtable computeGraphicalData(DrawingContext dc) {
        StyleSheet ss = getStyleSheet();

        // copy the keys each entity uses from the map's style sheet into the entity's sheet
        Vector drawOrder = getDrawOrderListOfGEs(dc, true);
        Vector vLinkRefs = new Vector(21);
        Icon bg=null;
        Object pscale=null;
        Object value=null;

        // connections are computed after all other entities
        for(int i=drawOrder.size()-1;i>=0;i--) {
            GraphicalEntity ge = (GraphicalEntity)drawOrder.elementAt(i);

            String keys[]=ge.getStyleSheetKeys();
            if(keys.length > 0) {
                StyleSheet lss = ge.getStyleSheet();
                if(lss == null) {
                    lss = new StyleSheet();
                    ge.setStyleSheet(lss);
                }

                for(int j=0; j<keys.length; j++) {
                    // A null value is never copied, so an entity sheet gains only keys that
                    // resolve to something.
                    value = dc.get(keys[j], ss);
                    if(value != null && lss.get(keys[j])==null)
                        lss.put(keys[j], value);
                }
            }

            if(ge instanceof GraphicalConnection) {
                vLinkRefs.add(ge);               
            } else {
                ge.computeGraphicalData(dc);
            }
        }

        for(int i=0; i<vLinkRefs.size(); i++)
            ((GraphicalEntity)vLinkRefs.elementAt(i)).computeGraphicalData(dc);

        // BACKGROUND COLOR + IMAGE
        Hashtable trans = (Hashtable)getTrans(dc);
        // The Hashtable is created on first use and bound to this drawing context, so later
        // getTrans(dc) calls, drawEntity among them, find the same table.
        if(trans == null) {
            trans = new Hashtable();
            putTrans(dc, trans);
        }

        // Stale rectangles are dropped first. If the image has since been removed or the mode set
        // to 1, drawEntity then finds no destination and draws no image.
        if(trans.containsKey("BACKGROUND_IMAGE_SRC_BOUNDS"))
                   trans.remove("BACKGROUND_IMAGE_SRC_BOUNDS");

        if(trans.containsKey("BACKGROUND_IMAGE_DST_BOUNDS"))
            trans.remove("BACKGROUND_IMAGE_DST_BOUNDS");


		// What size is the concept map background image?
        int draw_mode = 2; // tiled
        // Mode 2 is the default when the style resolves to nothing. Mode 1 means no image, mode 2
        // tiles, and any other value stretches the image once into the destination.
        pscale = dc.get(CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE,ss);
        if(pscale !=  null) {
            draw_mode = ((Integer)pscale).intValue();
        }

        Rectangle bgimageBounds = null;

        // Only the icon's width and height are needed here. The source rectangle always covers the
        // whole image from its top-left corner.
        bg = (Icon)dc.get(CONCEPTMAP_BACKGROUND_BITMAP, ss);
        // draw mode 1 places no background image
        if(bg != null && draw_mode != 1) {
            bgimageBounds = new Rectangle(0,0,
                                          bg.getIconWidth(),
                                          bg.getIconHeight());
        }

        if(bgimageBounds != null) {
            // x1 and y1 default to 0. x2 and y2 start as the image width and height and are
            // replaced or offset below.
            int x1=0, y1=0, x2, y2;
            x2 = bgimageBounds.width;
            y2 = bgimageBounds.height;

            pscale = dc.get(CONCEPTMAP_BACKGROUND_BITMAP_X1, ss);
            if(pscale != null) {
                x1 = ((Integer)pscale).intValue();
            }

  			pscale = dc.get(CONCEPTMAP_BACKGROUND_BITMAP_Y1, ss);
            if(pscale != null) {
                y1 = ((Integer)pscale).intValue();
            }

            pscale = dc.get(CONCEPTMAP_BACKGROUND_BITMAP_X2, ss);
            if(pscale != null) {
                x2 = ((Integer)pscale).intValue();
            } else {
                // Without an explicit X2 the right edge is x1 plus the image width, so the image
                // keeps its natural width. For example, x1=10 and width 200 give x2=210.
                x2 += x1;
            }


            pscale = dc.get(CONCEPTMAP_BACKGROUND_BITMAP_Y2, ss);
            if(pscale != null) {
                y2 = ((Integer)pscale).intValue();
            } else {
                // Same rule vertically: with y1=20 and height 80, an unset Y2 becomes 100.
                y2 += y1;
            }


            // Destination is (x1, y1, x2-x1, y2-y1). For example, x1=10, y1=20, x2=110, y2=70 give
            // Rectangle(10,20,100,50). An explicit X2 below X1 gives a negative width, which the
            // tiled branch of drawEntity skips.
            Rectangle dstBounds = new Rectangle(x1, y1, x2-x1,  y2-y1);
            trans.put("BACKGROUND_IMAGE_SRC_BOUNDS",bgimageBounds);
            trans.put("BACKGROUND_IMAGE_DST_BOUNDS",dstBounds);

            // The canvas only ever grows here, to the destination's far edge plus a 500-pixel
            // margin. For example, a destination at x=10 with width 2000 on a 1000-wide canvas
            // gives (int)(2010+0.5+500) = 2510. The field is set directly without setModified.
            if(dstBounds.x + dstBounds.width > _canvasWidth) {
                _canvasWidth = (int)(dstBounds.x + dstBounds.width + 0.5 + 500);
            }

            if(dstBounds.y + dstBounds.height > _canvasHeight) {
                _canvasHeight = (int)(dstBounds.y + dstBounds.height + 0.5 + 500);
            }
        }
        // Returns the same table stored for this context, so callers and getTrans(dc) see the same
        // object.
        return trans;
    }


    /**
     * Undoes computeGraphicalData for one context. It flushes the background image's pixel data,
     * clears each entity's computed data, and removes this map's transient table.
     */
    public void clearComputedData(DrawingContext dc) {
        Vector drawOrder = getDrawOrderListOfGEs(dc);
        Icon bg = (Icon)dc.get(CONCEPTMAP_BACKGROUND_BITMAP,
                                             getStyleSheet());
		if(bg != null) {
            Image image = null;
            if(bg instanceof ExtImageIcon) image = ((ExtImageIcon)bg).getImage();
            else if(bg instanceof ExtIcon) image = ((ExtIcon)bg).getImage();

            if(image != null)
                image.flush();
        }

        for(int i=0; i<drawOrder.size(); i++)
            ((GraphicalEntity)drawOrder.elementAt(i)).clearComputedData(dc);
        
        // With the table gone, the next drawEntity or getBackgroundImageBounds2D call finds none
        // and recomputes it.
        if(getTrans(dc) != null) removeTrans(dc);
    }


    /**
     * Shifts only nodes and connections by the given offsets. Other entity kinds in the draw
     * order, and the background rectangles, are left where they are.
     */
    public void moveBy(DrawingContext dc, int width, int height) {
        Vector drawOrder = getDrawOrderListOfGEs(dc);
        
        for(int i=0; i<drawOrder.size(); i++) {
            GraphicalEntity ge = (GraphicalEntity)drawOrder.elementAt(i);
            if(ge instanceof GraphicalNode || ge instanceof GraphicalConnection)
                ge.moveBy(dc,width,height);
        }
    }


    public void drawEntity(DrawingContext dc) {
        if(getConceptMapRef() == null) return; //logical entity may have been deleted.

        // The computed data is built on first draw for this context and reused after that until
        // clearComputedData removes it.
        Hashtable trans = (Hashtable)getTrans(dc);
        if(trans == null) {
            trans = computeGraphicalData(dc);
        }
        
        // Painting is limited to the current clip. When the Graphics reports no clip, the whole
        // canvas is used instead.
        Rectangle bounds =dc.graphics.getClipRect();
        int mapWidth=getCanvasWidth();
        int mapHeight=getCanvasHeight();

        if(bounds == null)
            bounds = new Rectangle(0, 0, getCanvasWidth(), getCanvasHeight());

        
            
        StyleSheet ss = getStyleSheet();

        ExtColor bgcolor = (ExtColor)dc.get(CONCEPTMAP_BACKGROUND_COLOR,
                                       ss);
        Icon bg = (Icon)dc.get(CONCEPTMAP_BACKGROUND_BITMAP,
                                         ss);

        // A missing colour falls back to opaque white, so the background is filled in that case.
        if(bgcolor == null) bgcolor = new ExtColor(Color.white);

        Rectangle rectSrc = (Rectangle)trans.get("BACKGROUND_IMAGE_SRC_BOUNDS");
        Rectangle rectDst = (Rectangle)trans.get("BACKGROUND_IMAGE_DST_BOUNDS");
        // A transparent colour skips the fill entirely and leaves whatever the Graphics already
        // holds.
        if(!bgcolor.isTransparent()) {
            dc.graphics.setColor(bgcolor);
            dc.graphics.fill(bounds);
        }

        boolean fin = false;
        int draw_mode = 2; // tiled
        Object pscale = dc.get(CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE,ss);
        if(pscale !=  null) {
            draw_mode = ((Integer)pscale).intValue();
        }

        Image image = null;
        if(bg != null) {
            if(bg instanceof ExtImageIcon)
                image = ((ExtImageIcon)bg).getImage();
            else  if(bg instanceof ExtIcon)
                image = ((ExtIcon)bg).getImage();
        }

        // No usable image forces mode 1, so nothing is drawn even if destination bounds exist.
        // Otherwise the image is marked unfinished until a drawImage call reports completion.
        if(image==null) draw_mode = 1;
        else if(!dc.vUnfinishedImages.contains(image))
            dc.vUnfinishedImages.add(image);

        // rectDst is null whenever computeGraphicalData found no image or saw mode 1.
        if(rectDst != null) {
            switch(draw_mode) {
            case 2:
                // A zero or negative tile size is skipped. Without this check the stepping loops
                // below would never advance.
                if(rectDst.width <= 0 || rectDst.height <= 0) break;
                // The start point is moved left and up by whole tiles until it is at or before the
                // origin, so tiles stay aligned with the destination yet cover the canvas from its
                // top-left. For example, x=130 and width 100 step 130 to 30 to -70.
                int x1=rectDst.x;
                int y1=rectDst.y;

                while(x1 > 0) x1-=rectDst.width;
                while(y1 > 0) y1-=rectDst.height;

                // Tiles cover the whole canvas, up to mapWidth and mapHeight, not just the clip.
                // Each tile scales the source rectangle to the tile size, and fin keeps only the
                // result of the last tile drawn.
                for(int x0=x1; x0<mapWidth; x0+=rectDst.width)
                    for(int y0=y1;y0<mapHeight;y0+=rectDst.height) {
                        fin = dc.graphics.drawImage(image,
                                                    x0, y0, x0+rectDst.width, y0+rectDst.height,
                                                    rectSrc.x, rectSrc.y, rectSrc.x+rectSrc.width, rectSrc.y+rectSrc.height,
                                                    dc.imgObserver);
                    }
                break;
            case 1:
                break;
            // Every mode other than 1 and 2 takes this branch.
            default:
                // draw once, scaled into the destination bounds
                fin = dc.graphics.drawImage(image,
                                            rectDst.x, rectDst.y,
                                            rectDst.x+rectDst.width, rectDst.y+rectDst.height,
                                            rectSrc.x, rectSrc.y,
                                            rectSrc.x+rectSrc.width, rectSrc.y+rectSrc.height,
                                            dc.imgObserver);
            }
        }

        // The image leaves the unfinished list only when the last drawImage call reported it fully
        // drawn.
        if(fin) dc.vUnfinishedImages.remove(image);
        Vector drawOrder = getDrawOrderListOfGEs(dc, false);
        
        int removes = 0;
        if(dc.graphics != null) {
            // Drops entities whose repaint bounds are null or miss the clip. Walking backwards
            // keeps removeElementAt from shifting entries that have not been checked yet.
            for(int i=drawOrder.size()-1; i>=0; i--) {
                GraphicalEntity ge = (GraphicalEntity)drawOrder.elementAt(i);
                Rectangle2D r2d = ge.getRepaintBounds(dc);
                if(r2d == null || !r2d.intersects(bounds)) {
                    drawOrder.removeElementAt(i);
                    removes++;
                }
            }
        }

        // Painting follows list order, so later entries cover earlier ones. Connections at the
        // front end up under the nodes.
        for(int i=0; i<drawOrder.size(); i++) {
            GraphicalEntity ge = (GraphicalEntity)drawOrder.elementAt(i);
            ge.drawEntity(dc);
        }
    }


	/**
	 * Returns the order in which GraphicalEntity objects should be drawn.
	 * Always recomputes the order (no context).
	 */
	public Vector getDrawOrderListOfGEs() {
		// Passes a null context, which is safe because computeDrawOrder does not use one.
		return getDrawOrderListOfGEs(null, true);
	}


	/**
	 * Returns the cached order in which GraphicalEntity objects should be drawn.
	 */
	public Vector getDrawOrderListOfGEs(DrawingContext dc) {
		return getDrawOrderListOfGEs(dc, false);
	}

    
	/**
	 * Returns the order in which GraphicalEntity objects should be drawn.
	 * Uses the cached list if recompute_order is false, or computes and
	 * stores a new list if recompute_order is true.
	 */
	public Vector getDrawOrderListOfGEs(DrawingContext dc, boolean recompute_order) {
		// dc is not read here. One order is kept per map and shared by all drawing contexts.
		if(recompute_order) computeDrawOrder();

        // Needs computeDrawOrder to have run at least once. updateTransients ensures this when no
        // stored order exists.
        return(_drawOrder.getVector());
    }
    

    // Order: connections, linking phrases, concepts (big nodes followed by
    // their children), generic entities, transient entities.
    // Vector Members are GraphicalEntity objects
    protected void computeDrawOrder() {
        // Builds the order as connections, then top-level linking phrases and concepts, then big
        // nodes each followed by their nested content, then generic entities, then transient
        // entities. Each element that fails to resolve is printed and skipped.
        Node n = null;
        System.out.println("*****>>> Getting the DrawOrderList:");

        // Needs a concept map reference. Each entity's graphical representation is looked up by
        // this map's own id.
        ConceptMap cmap = getConceptMapRef();
        ObjectId id = getId();

        ExtVector listOfAllNodes = new ExtVector(17);
        Vector listOfBigNodes    = new Vector(5);

        //collect connections
        for (Enumeration e = cmap.getConnectionRefs() ; e.hasMoreElements() ;) {
            try {
                Connection c = (Connection) e.nextElement();
                listOfAllNodes.addElement( c.getGraphicalRepRef(id));
            } catch(Exception xcp) { xcp.printStackTrace(); }
        }

        //collect linking phrases
        for (Enumeration e = cmap.getLinkingPhraseRefs() ; e.hasMoreElements() ;) {
            try {
                n = (Node) e.nextElement();
                GraphicalNode gn = (GraphicalNode)n.getGraphicalRepRef(id);
                // Only nodes with no parent big node are placed here. Big nodes are held back so
                // their children can follow them, and nested nodes are reached only through their
                // big node.
                if(n.getParentBigNodeRef() == null) {
                    if(n.isBigNode()) listOfBigNodes.addElement(gn);
                    else listOfAllNodes.addElement(gn);
                }
            } catch(Exception xcp) { xcp.printStackTrace(); }
        }

        //collect concepts
        for (Enumeration e = cmap.getConceptRefs() ; e.hasMoreElements() ;) {
            try {
                n = (Node) e.nextElement();
                GraphicalNode gn = (GraphicalNode)n.getGraphicalRepRef(id);
                if(n.getParentBigNodeRef() == null) {
                    if(n.isBigNode()) listOfBigNodes.addElement(gn);
                    else listOfAllNodes.addElement(gn);
                }
            } catch(Exception xcp) { xcp.printStackTrace(); }
        }

        // Big nodes and everything inside them are appended after all top-level linking phrases
        // and concepts.
        if(!listOfBigNodes.isEmpty()) appendBigNodeChildren(listOfBigNodes, listOfAllNodes);

        //collect generic entities
        for (Enumeration e = cmap.getGenericEntityRefs() ; e.hasMoreElements() ;) {
            try {
                Entity rv = (Entity) e.nextElement();
                listOfAllNodes.addElement( rv.getGraphicalRepRef(id));
            } catch(Exception xcp) { xcp.printStackTrace(); }
        }

        // Transient Entity Refs
		for (Enumeration e = cmap.getTransientEntityRefs() ; e.hasMoreElements() ;) {
            try {
                Entity rv = (Entity) e.nextElement();
                listOfAllNodes.addElement( rv.getGraphicalRepRef(id));
            } catch(Exception xcp) { xcp.printStackTrace(); }
        }

		// Replaces the cached order and stores it in the base hashtable under DRAW_ORDER_KEY, so
		// updateHashtable need not write it.
		_drawOrder = listOfAllNodes;
		put(DRAW_ORDER_KEY, _drawOrder);
    }

    /**
     * For each big node, appends the big node itself and then looks up its children. Each
     * connection entering or leaving a child is moved to the end of the list. Then the plain
     * children are added, and inner big nodes are handled by a recursive call. For example, [c1,
     * n1] with big node B holding n2, linked by c1, becomes [n1, B, c1, n2].
     */
    public void appendBigNodeChildren(Vector listOfBigNodes,
                                      ExtVector listOfAllNodes) {
        int bigNodeCount = listOfBigNodes.size();

	    //add children of all big nodes
	    for(int j=0;j<bigNodeCount;j++) {
            GraphicalNode cNode = (GraphicalNode)listOfBigNodes.elementAt(j);
            Node bnode = cNode.getNodeRef();
            listOfAllNodes.addElement(cNode);

            //get all of the children of the node
            Enumeration e = bnode.getNodeWithinBigNodeRefs();
            Vector vChildren = new Vector(5);
            while(e.hasMoreElements()) {
                Node n = (Node)e.nextElement();
                try {
                    vChildren.addElement(
                                         (GraphicalNode)n.getGraphicalRepRef(getId()));
                } catch(Exception xcp) {
                    System.out.println("Stacktrace from: CMapComponent::addBigNodeChildren()");
                    xcp.printStackTrace();
                }
            }

            if(vChildren.size() > 0) {
                int csize = vChildren.size();
                for(int i=0; i<csize; i++) {
                    GraphicalNode child = (GraphicalNode)vChildren.elementAt(i);

                    //move all the incoming links of the child to the end of the list
                    Node cnode = child.getNodeRef();
                    for (Enumeration i2 = cnode.getIncomingConnectionRefs() ; i2.hasMoreElements() ;) {
                        try {
                            Connection c = (Connection) i2.nextElement();
                            GraphicalConnection oldgc = (GraphicalConnection) c.getGraphicalRepRef(getId());
                            // removeElement takes out the first occurrence, which keeps each
                            // connection in the list once while moving it past the big node.
                            if(listOfAllNodes.contains(oldgc))
                                listOfAllNodes.removeElement(oldgc);

                            // The connection is appended even if it was not already in the list.
                            listOfAllNodes.addElement(oldgc);
                        } catch(Exception xcp) {
                            System.out.println("Stacktrace from: CMapComponent::addBigNodeChildren()");
                            xcp.printStackTrace();
                        }
                    }

                    //move all the outgoing links of the child to the end of the list
                    for (Enumeration i2 = cnode.getOutgoingConnectionRefs() ; i2.hasMoreElements() ;) {
                        try {
                            Connection c = (Connection) i2.nextElement();
                            GraphicalConnection oldgc = (GraphicalConnection) c.getGraphicalRepRef(getId());
                            if(listOfAllNodes.contains(oldgc))
                                listOfAllNodes.removeElement(oldgc);

                            listOfAllNodes.addElement(oldgc);
                        } catch(Exception xcp) {
                            System.out.println("Stacktrace from: CMapComponent::addBigNodeChildren()");
                            xcp.printStackTrace();
                        }
                    }
                }

                Vector listOfInnerBigNodes = new Vector(3);
                for(int i=0; i<csize; i++) {
                    GraphicalNode child = (GraphicalNode)vChildren.elementAt(i);
                    // Inner big nodes are deferred until this level's plain children are in place.
                    // The recursion goes one level deeper per level of nesting.
                    if(child.getNodeRef().isBigNode()) listOfInnerBigNodes.addElement(child);
                    else listOfAllNodes.addElement(child);
                }

                if(listOfInnerBigNodes.size() > 0)
                    appendBigNodeChildren(listOfInnerBigNodes, listOfAllNodes);
            }
	    }
    }

    /**
     * Always the canvas rectangle from the origin. dc is not read, and an unset canvas of -1 gives
     * a negative size.
     */
    public Rectangle getBounds(DrawingContext dc) {
        return (new Rectangle(0,0,getCanvasWidth(), getCanvasHeight()));
    }


    /**
     * Unions the possible bounds of every entity in the cached draw order, skipping null ones. It
     * returns null when no entity has bounds, and the background is not included.
     */
    public Rectangle2D getAllPossibleBounds2D(DrawingContext dc) {
        Rectangle2D.Double mapBounds = null;

        // union of the bounds of all entities
		Vector v = getDrawOrderListOfGEs(dc);
		for(int i=0; i<v.size(); i++) {
			GraphicalEntity ent = (GraphicalEntity)v.elementAt(i);

            Rectangle2D entBounds = ent.getAllPossibleBounds2D(dc);
			if(entBounds == null) continue;

			if(mapBounds== null) {
				mapBounds = new Rectangle2D.Double();
				mapBounds.setFrame(entBounds);
			} else {
				Rectangle2D.union(mapBounds, entBounds, mapBounds);
			}
		}
        return mapBounds;
    }


	/**
	 * Like getAllPossibleBounds2D but counts only visible entities and uses their print bounds. It
	 * returns null when none qualify.
	 */
	public Rectangle2D.Double getMapContentBounds2D(DrawingContext dc) {
		Rectangle2D.Double mapBounds = null;

		// union of the print bounds of all visible entities
		Vector v = getDrawOrderListOfGEs(dc);
		for(int i=0; i<v.size(); i++) {
			GraphicalEntity ent = (GraphicalEntity)v.elementAt(i);
			if(!ent.isVisible()) continue;

			Rectangle2D entBounds = ent.getPrintBounds2D(dc);
			if(entBounds == null) continue;

			if(mapBounds== null) {
				mapBounds = new Rectangle2D.Double();
				mapBounds.setFrame(entBounds);
			} else {
				Rectangle2D.union(mapBounds, entBounds, mapBounds);
			}
		}

		return mapBounds;
	}


	/**
	 * Returns the background destination rectangle, computing the transient data first if this
	 * context has none. It returns null when there is no background image or the mode is 1.
	 */
	public Rectangle2D.Double getBackgroundImageBounds2D(DrawingContext dc) {
        Hashtable trans = (Hashtable)getTrans(dc);
        if(trans == null) {
            trans = computeGraphicalData(dc);
        }

        Rectangle r = (Rectangle)trans.get("BACKGROUND_IMAGE_DST_BOUNDS");
		if(r==null) return null;

		Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,
                                                           _canvasWidth, _canvasHeight);
		// setFrame replaces the canvas-sized frame the rectangle was created with.
		bounds.setFrame(r);

		// Negative x or y is moved to 0 without changing the width or height, so that edge moves
		// too. For example, (-50,10,200,100) becomes (0,10,200,100).
		if(bounds.x < 0) bounds.x = 0;
		if(bounds.y < 0) bounds.y = 0;

		return bounds;
	}


	/**
	 * Print area is the visible content joined with the background, unless the background is tiled
	 * (mode 2). When the background contains the content, or stands alone, it is used without
	 * padding. Otherwise the area grows by 1 on each side plus 1 more, so (10,20,100,50) becomes
	 * (9,19,103,53). With neither, the canvas rectangle is returned.
	 */
	public Rectangle2D getPrintBounds2D(DrawingContext dc) {
		Rectangle2D.Double mapBounds = getMapContentBounds2D(dc);
		Rectangle2D.Double bgBounds  = getBackgroundImageBounds2D(dc);

		boolean bgCoversAll=false;

		Integer draw_mode = (Integer)dc.get(CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE,
                                            getStyleSheet());
		// a tiled background (mode 2) does not extend the bounds
		if(bgBounds != null && draw_mode.intValue() != 2) {
			if(mapBounds != null) {
				// Containment is tested before the union, against the content bounds alone.
				if(bgBounds.contains(mapBounds)) bgCoversAll = true;
				Rectangle2D.union(mapBounds, bgBounds, mapBounds);
			} else {
				mapBounds=bgBounds;
				bgCoversAll=true;
			}
		}


		if(mapBounds == null) {
			mapBounds = new Rectangle2D.Double(0,0,
                                               _canvasWidth,_canvasHeight);
		} else {
			if(!bgCoversAll) {
				int scale=1;

				mapBounds.x -= (double)scale;
				mapBounds.y -= (double)scale;
				mapBounds.width  += (double)(scale*2+1);
				mapBounds.height += (double)(scale*2+1);
			}
		}

		return mapBounds;
	}


	// Bounds:  Always 1 beyond
	public Rectangle2D getEditBounds2D(DrawingContext dc) {
		// Same combination as getPrintBounds2D, but over all entities' possible bounds regardless
		// of visibility, and padded by 1 on each side plus 1 even when the background covers
		// everything. It works on a copy of the union from getAllPossibleBounds2D.
		Rectangle2D.Double mapBounds = null;
		Rectangle2D r2d = getAllPossibleBounds2D(dc);
		if(r2d != null) {
			mapBounds = new Rectangle2D.Double();
			mapBounds.setFrame(r2d);
		}

		Rectangle2D.Double bgBounds  = getBackgroundImageBounds2D(dc);
		Integer draw_mode = (Integer)dc.get(CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE,
                                            getStyleSheet());
		if(bgBounds != null && draw_mode.intValue() != 2) {
			if(mapBounds != null) {
				Rectangle2D.union(mapBounds, bgBounds, mapBounds);
			} else {
				mapBounds=bgBounds;
			}
		}

		// The canvas fallback is returned without padding.
		if(mapBounds == null) {
			mapBounds = new Rectangle2D.Double(0,0,
                                               _canvasWidth,_canvasHeight);
		} else {
			int scale=1;

 			mapBounds.x -= (double)scale;
 			mapBounds.y -= (double)scale;
 			mapBounds.width  += (double)(scale*2+1);
 			mapBounds.height += (double)(scale*2+1);
 		}

		return mapBounds;
	}




	public int getViewportXPos() {
		return _viewportXPos;
	}
	/**
	 * Rejects negative values with InvalidParameterXcp and marks the entity modified. The value is
	 * written to the hashtable only by updateHashtable.
	 */
	public void setViewportXPos(int xPos)
		throws InvalidParameterXcp {
		if(xPos<0) throw new InvalidParameterXcp("xPos value " + xPos);
		_viewportXPos = (xPos);
		setModified();
	}
	/**
	 * -1 is the "unset" marker. updateHashtable removes the stored key for any negative value.
	 */
	public void clearViewportXPos() {
		_viewportXPos = -1;
		setModified();
	}

	public int getViewportYPos() {
		return (_viewportYPos);
	}
	/**
	 * Same rule as setViewportXPos: negative values are rejected, and the value persists through
	 * updateHashtable.
	 */
	public void setViewportYPos(int yPos)
		throws InvalidParameterXcp {
		if(yPos<0) throw new InvalidParameterXcp("yPos value " + yPos);
		_viewportYPos = (yPos);
		setModified();
	}
	public void clearViewportYPos() {
		_viewportYPos = -1;
		setModified();
	}

	public int getViewportWidth() {
		return (_viewportWidth);
	}
	/**
	 * Zero is accepted as a width. Only negative values throw.
	 */
	public void setViewportWidth(int width)
		throws InvalidParameterXcp {
		if(width<0) throw new InvalidParameterXcp("width value " + width);
		_viewportWidth = (width);
		setModified();
	}
	public void clearViewportWidth() {
		_viewportWidth = -1;
		setModified();
	}


	public int getViewportHeight() {
		return (_viewportHeight);
	}
	/**
	 * Zero is accepted as a height. Only negative values throw.
	 */
	public void setViewportHeight(int height)
		throws InvalidParameterXcp {
		if(height<0) throw new InvalidParameterXcp("height value " + height);
		_viewportHeight = (height);
		setModified();
	}
	public void clearViewportHeight() {
		_viewportHeight = -1;
		setModified();
	}



	public float getZoomFactor() {
		return (_zoomFactor);
	}
	/**
	 * Zero is accepted. Only a negative factor throws.
	 */
	public void setZoomFactor(float factor)
		throws InvalidParameterXcp {
		if(factor<0) throw new InvalidParameterXcp("factor value " + factor);
		_zoomFactor = (factor);
		setModified();
	}
	/**
	 * Clearing sets 1.0, not the -1 that updateTransients uses when no factor is stored, so the
	 * cleared value is still written by updateHashtable.
	 */
	public void clearZoomFactor() {
		_zoomFactor = 1.0f;
		setModified();
	}




	public int getCanvasWidth() {
		return (_canvasWidth);
	}
	/**
	 * Explicit canvas sizing. computeGraphicalData may enlarge the field further to fit the
	 * background image.
	 */
	public void setCanvasWidth(int width)
		throws InvalidParameterXcp {
		if(width<0) throw new InvalidParameterXcp("width value " + width);
		_canvasWidth = (width);
		setModified();
	}
	/**
	 * -1 makes getBounds and the bounds fallbacks produce a negative width.
	 */
	public void clearCanvasWidth() {
		_canvasWidth = -1;
		setModified();
	}


	public int getCanvasHeight() {
		return (_canvasHeight);
	}
	public void setCanvasHeight(int height)
		throws InvalidParameterXcp {
		if(height<0) throw new InvalidParameterXcp("height value " + height);
		_canvasHeight = (height);
		setModified();
	}
	public void clearCanvasHeight() {
		_canvasHeight = -1;
		setModified();
	}







	/**
	 * The base entity reference, cast to ConceptMap. It is null until set, which drawEntity checks
	 * for.
	 */
	public ConceptMap getConceptMapRef() {
		return((ConceptMap)super.getEntityRef());
	}

	/**
	 * Rejects null, so the reference can only be replaced, never cleared, through this method.
	 */
	public void setConceptMapRef(ConceptMap cmap) {
		if(null==cmap) throw new NullPointerException("cm");
		super.setEntityRef(cmap);
	}


	/**
	 * Adds a StyleSheetGroup to this map.
	 * @exception DuplicateElementXcp If the group has already been added
	 */
	public void addStyleSheetGroup(StyleSheetGroup ssg) throws DuplicateElementXcp {
		// The vector is created on first use and put into the base hashtable at once, so later
		// additions go to the same stored vector without updateHashtable. Duplicates are found
		// with contains, which compares by equals. setModified is not called.
		if(null==ssg) throw new NullPointerException("ssg");

		if(null==_StyleSheetGroups) {
			_StyleSheetGroups = new ExtVector(3);
			put(STYLESHEET_GROUPS_KEY, _StyleSheetGroups);
		} else if(_StyleSheetGroups.contains(ssg)) {
			throw new DuplicateElementXcp("StyleSheetGroup : " + ssg.hashCode());
		}

		_StyleSheetGroups.addElement(ssg);
	}

	/**
	 * Removes a StyleSheetGroup from this map.
	 * @exception ItemNotFoundXcp If the group is not contained in this map
	 */
	public void removeStyleSheetGroup(StyleSheetGroup ssg) throws ItemNotFoundXcp {
		if(null==ssg) throw new NullPointerException("ssg");

		// Throws ItemNotFoundXcp both when no group was ever added and when the group is not
		// present.
		if( (null != _StyleSheetGroups) && (_StyleSheetGroups.removeElement(ssg) )) {
			return;
		}

		throw new ItemNotFoundXcp("StyleSheetGroup : " + ssg.hashCode());
	}


	/**
	 * <P>Finds style sheet groups with a name, using an ignorecase comparison.
	 * Style sheet group names are not a required field, so it is possible for this
	 * method to return null if none of the style sheet groups has a name.
	 */

	public StyleSheetGroup getStyleSheetGroupByName(String name) {
		// Returns the first match in insertion order and skips groups with no name. The comparison
		// ignores case, and a null name throws.
		if(null==name) throw new NullPointerException("name");

		if(null==_StyleSheetGroups) return null;

		for(Enumeration e=_StyleSheetGroups.elements() ; e.hasMoreElements() ;) {
			StyleSheetGroup ssg = (StyleSheetGroup)e.nextElement();
			if((ssg.getName() != null) &&
                ssg.getName().equalsIgnoreCase(name)){
				return ssg;
			}
		}
		return null;
	}


	/**
	 * <P>Returns an <code>Enumeration</code> of all the <code>StyleSheetGroup</code> objects
	 * referenced by this <code>ConceptMap</code>.</P>
	 * @return <code>Enumeration</code> containing zero or more <code>StyleSheetGroup</code>
	 * objects
	 */
	public Enumeration getAllStyleSheetGroups() {
		// Before any group is added, a shared empty enumeration is returned.
		if(null==_StyleSheetGroups) {
			return EmptyEnumeration.ENUMERATION;
		} else {
			return _StyleSheetGroups.elements();
		}
	}


	/**
	 * @param dss The default named StyleSheet object to save in this <code>ConceptMap</code>.
	 * @exception NullPointerException If a <code>null</code> argument is passed in
	 */
	public void setDefaultNamedStyleSheet(StyleSheet dss) {
		// Stored only in the field. It reaches the base hashtable on the next updateHashtable
		// call.
		if(null==dss) throw new NullPointerException("defaultNamedSS");

		_defaultNamedSS = dss;
		setModified();
	}

	/**
	 * <P>Clears the explicitly set default named style sheet.</P>
	 */
	public void clearDefaultNamedStyleSheet() {
		_defaultNamedSS = null;
		setModified();
	}

	/**
	 * <P>Retrieves the stored default named StyleSheet from this <code>ConceptMap</code>, or
	 * <code>null</code> if none is set.</P>
	 * @return The default named <code>StyleSheet</code>
	 */
	public StyleSheet getDefaultNamedStyleSheet() {
		return(_defaultNamedSS);
	}















	/**
	 * Reloads each transient field from the base hashtable, using -1 for every missing number.
	 * Values of the wrong type raise ClassCastException, reported as IncompatibleVersionXcp. When
	 * no draw order was stored it is recomputed, which needs the concept map reference to be set.
	 */
	public void updateTransients()
		throws IncompatibleVersionXcp,
		EssentialFieldMissingXcp,
		VersionMismatchXcp
		{
			//update the transients of all of the super classes
			super.updateTransients();

			try {
				Integer tempInt;
				if(null==(tempInt = (Integer)get(VIEWPORT_X_POS_KEY))) {
					_viewportXPos = -1;
				} else {
					_viewportXPos = tempInt.intValue();
				}


				if(null==(tempInt = (Integer)get(VIEWPORT_Y_POS_KEY))) {
					_viewportYPos = -1;
				} else {
					_viewportYPos = tempInt.intValue();
				}


				if(null==(tempInt = (Integer)get(VIEWPORT_WIDTH_KEY))) {
					_viewportWidth = -1;
				} else {
					_viewportWidth = tempInt.intValue();
				}


				if(null==(tempInt = (Integer)get(VIEWPORT_HEIGHT_KEY))) {
					_viewportHeight = -1;
				} else {
					_viewportHeight = tempInt.intValue();
				}



				Float tempFlt;
				// A missing zoom factor becomes -1.0, the unset marker, not 1.0.
				if(null==(tempFlt = (Float)get(ZOOM_FACTOR_KEY))) {
					_zoomFactor = -1.0f;
				} else {
					_zoomFactor = tempFlt.floatValue();
				}


				if(null==(tempInt = (Integer)get(CANVAS_WIDTH_KEY))) {
					_canvasWidth = -1;
				} else {
					_canvasWidth = tempInt.intValue();
				}


				if(null==(tempInt = (Integer)get(CANVAS_HEIGHT_KEY))) {
					_canvasHeight = -1;
				} else {
					_canvasHeight = tempInt.intValue();
				}


				// Groups and the default named sheet are taken straight from the hashtable and are
				// null when absent.
				_StyleSheetGroups = (ExtVector)get(STYLESHEET_GROUPS_KEY);
				_defaultNamedSS = (StyleSheet)get(DEFAULT_NAMED_STYLESHEET_KEY);

				_drawOrder = (ExtVector)get(DRAW_ORDER_KEY);
				// computeDrawOrder also stores the new order back into the hashtable.
				if(_drawOrder == null) computeDrawOrder();

			} catch (ClassCastException ccx) {
				/* stored values do not have the expected types */
				throw new IncompatibleVersionXcp();
			}
		}


	/**
	 * Writes each numeric field back, removing the key when the value is negative, and writes or
	 * removes the default named sheet. Style-sheet groups and the draw order are not handled here,
	 * because they are put into the hashtable when created.
	 */
	public void updateHashtable() {
		//update all of the superclasses
		super.updateHashtable();

		if(_viewportXPos>=0) {
			put(VIEWPORT_X_POS_KEY, new Integer(_viewportXPos));
		} else {
			remove(VIEWPORT_X_POS_KEY);
		}


		if(_viewportYPos>=0) {
			put(VIEWPORT_Y_POS_KEY, new Integer(_viewportYPos));
		} else {
			remove(VIEWPORT_Y_POS_KEY);
		}


		if(_viewportWidth>=0) {
			put(VIEWPORT_WIDTH_KEY, new Integer(_viewportWidth));
		} else {
			remove(VIEWPORT_WIDTH_KEY);
		}


		if(_viewportHeight>=0) {
			put(VIEWPORT_HEIGHT_KEY, new Integer(_viewportHeight));
		} else {
			remove(VIEWPORT_HEIGHT_KEY);
		}


		// A zoom of 0 counts as set and is stored. Only negative values remove the key.
		if(_zoomFactor>=0) {
			put(ZOOM_FACTOR_KEY, new Float(_zoomFactor));
		} else {
			remove(ZOOM_FACTOR_KEY);
		}



		if(_canvasWidth>=0) {
			put(CANVAS_WIDTH_KEY, new Integer(_canvasWidth));
		} else {
			remove(CANVAS_WIDTH_KEY);
		}

		if(_canvasHeight>=0) {
			put(CANVAS_HEIGHT_KEY, new Integer(_canvasHeight));
		} else {
			remove(CANVAS_HEIGHT_KEY);
		}


		if(_defaultNamedSS != null) {
			put(DEFAULT_NAMED_STYLESHEET_KEY, _defaultNamedSS);
		} else {
			remove(DEFAULT_NAMED_STYLESHEET_KEY);
		}
	}


    /**
     * Goes through the map's sheet, the default named sheet, every sheet of every group, and each
     * entity's sheet. Every ExtImageIcon value is flushed and replaced with an ExtIcon built from
     * the same bytes. Each ExtIcon then has getIconHeight called and the result discarded. Any
     * exception stops the whole pass and is printed.
     */
    public void prepareImages() {
        try {
            ExtIcon ebg;

            // converts ExtImageIcon values to ExtIcon in all reachable style sheets
            StyleSheet ss;
            String key = null;
            Object value;

            //MAP STYLE SHEET
            ss = getStyleSheet();

            if(ss != null) {
                Enumeration e = ss.getAllKeys();
                while(e.hasMoreElements()) {
                    key = (String)e.nextElement();
                    // The replacement is written into the sheet returned for the key, not into ss,
                    // so the sheet that holds the value is changed.
                    StyleSheet styleSheet = ss.getStyleSheetContainingKey(key);

                    value = styleSheet.get(key);
                    if(value instanceof ExtImageIcon) {
                        ExtImageIcon ebg2 = (ExtImageIcon)value;
                        ebg2.getImage().flush();
                        value = new ExtIcon(ebg2.getBytes());
                        styleSheet.put(key, value);
                    }

                    if(value instanceof ExtIcon) {
                        ebg = (ExtIcon)value;
                        ebg.getIconHeight();
                    }
                }
            }

            //DEFAULT NAMED STYLE SHEET
            ss =  _defaultNamedSS;
            if(ss != null) {
                Enumeration e = ss.getAllKeys();
                while(e.hasMoreElements()) {
                    key = (String)e.nextElement();
                    StyleSheet styleSheet = ss.getStyleSheetContainingKey(key);

                    value = styleSheet.get(key);
                    if(value instanceof ExtImageIcon) {
                        ExtImageIcon ebg2 = (ExtImageIcon)value;
                        ebg2.getImage().flush();
                        value = new ExtIcon(ebg2.getBytes());
                        styleSheet.put(key, value);
                    }

                    if(value instanceof ExtIcon) {
                        ebg = (ExtIcon)value;
                        ebg.getIconHeight();
                    }
                }
            }


            //Style Sheet Groups
            if(_StyleSheetGroups != null) {
                Enumeration e = _StyleSheetGroups.elements();
                while(e.hasMoreElements()) {
                    StyleSheetGroup ssg = (StyleSheetGroup)e.nextElement();
                    for(Enumeration e2 = ssg.getAllStyleSheets(); e2.hasMoreElements();) {
                        ss = (StyleSheet)e2.nextElement();

                        for(Enumeration e3 = ss.getAllKeys(); e3.hasMoreElements();) {
                            String key3 = (String)e3.nextElement();
                            StyleSheet styleSheet = ss.getStyleSheetContainingKey(key3);

                            value = styleSheet.get(key3);
                            if(value instanceof ExtImageIcon) {
                                ExtImageIcon ebg2 = (ExtImageIcon)value;
                                ebg2.getImage().flush();
                                value = new ExtIcon(ebg2.getBytes());
                                styleSheet.put(key3, value);
                            }

                            if(value instanceof ExtIcon) {
                                ebg = (ExtIcon)value;
                                ebg.getIconHeight();
                            }
                        }
                    }
                }
            }



            // GRAPHICAL ENTITY STYLESHEETS
            Enumeration e = getDrawOrderListOfGEs().elements();
            while(e.hasMoreElements()) {
                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                ss = ge.getStyleSheet();
                if(ss != null) {
                    Enumeration e2 = ss.getAllKeys();
                    while(e2.hasMoreElements()) {
                        key = (String)e2.nextElement();

                        // drop own keys that belong neither to this entity's class nor are internal
                        StyleSheet styleSheet = ss.getStyleSheetContainingKey(key);
                        // An entity's own key is removed unless it starts with "_" or with the
                        // entity's lower-cased class name plus ".". For example, in a
                        // nlk.base.GraphicalNode sheet, a key
                        // "nlk.base.graphicalconceptmap.background.color" is removed, while
                        // "nlk.base.graphicalnode.x" stays. Keys whose value comes from another
                        // sheet are kept.
                        if(ss == styleSheet && !key.startsWith("_") &&
                           !key.toLowerCase().startsWith(ge.getClass().getName().toLowerCase()+
                                                         ".")) {

                            ss.remove(key);
                            continue;
                        }

                        value = styleSheet.get(key);

                       if(value instanceof ExtImageIcon) {
                            System.out.println("\n***>>>Converting ExtImageIcon to ExtIcon. 4\n")        ;
                            ExtImageIcon ebg2 = (ExtImageIcon)value;
                            ebg2.getImage().flush();
                            value = new ExtIcon(ebg2.getBytes());
                            styleSheet.put(key, value);
                        }

                        if(value instanceof ExtIcon) {
                            ebg = (ExtIcon)value;
                            ebg.getIconHeight();
                        }
                    }
                }
            }
        } catch(Exception xcp) { xcp.printStackTrace(); }
    }

	/**
	 * Returns the static array itself, shared by every instance. computeGraphicalData uses each
	 * entity's list to decide which map values to copy.
	 */
	public String[] getStyleSheetKeys() {
		return _styleSheetKeys;
	}



	// Transient Members ======================================================
	private transient int _viewportXPos    = -1;
	/**
	 * -1 means unset, and updateHashtable drops the matching key for any negative value. These
	 * fields are transient, so their stored form is the hashtable entry written by
	 * updateHashtable.
	 */
	private transient int _viewportYPos    = -1;
	private transient int _viewportWidth   = -1;
	private transient int _viewportHeight  = -1;
	private transient float _zoomFactor    = -1.0f;
	private transient int _canvasWidth     = -1;
	private transient int _canvasHeight    = -1;
	private transient ExtVector _StyleSheetGroups = null;
	private transient StyleSheet _defaultNamedSS       = null;
    private transient ExtVector _drawOrder = null;

	// Static Members =========================================================
	private static final String VIEWPORT_X_POS_KEY = "_viewportXPos";
	/**
	 * Hashtable keys, read by updateTransients and written by updateHashtable or at creation.
	 */
	private static final String VIEWPORT_Y_POS_KEY = "_viewportYPos";
	private static final String VIEWPORT_WIDTH_KEY = "_viewportWidth";
	private static final String VIEWPORT_HEIGHT_KEY = "_viewportHeight";
	private static final String ZOOM_FACTOR_KEY = "_zoomFactor";
	private static final String CANVAS_WIDTH_KEY = "_canvasWidth";
	private static final String CANVAS_HEIGHT_KEY = "_canvasHeight";
	private static final String STYLESHEET_GROUPS_KEY = "_StyleSheetGroups";
	private static final String DEFAULT_NAMED_STYLESHEET_KEY = "_DefaultNamedStyleSheet";
    private static final String DRAW_ORDER_KEY = "_DrawOrder";
	private static final int TRANSIENT_VARIABLE_COUNT = 8;

	/**
	 * Style keys for the map background. Each one starts with the string getEntityStyleType
	 * returns.
	 */
	public static final String CONCEPTMAP_BACKGROUND_COLOR =
		"nlk.base.graphicalconceptmap.background.color";
	public static final String CONCEPTMAP_BACKGROUND_BITMAP =
		"nlk.base.graphicalconceptmap.background.bitmap";
	/**
	 * 1 draws no image, 2 tiles it, and any other value stretches it once into the destination.
	 */
	public static final String CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE =
		"nlk.base.graphicalconceptmap.background.bitmap.draw_mode";
	public static final String CONCEPTMAP_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT =
		"nlk.base.graphicalconceptmap.background.bitmap.horizontal_alignment";
	public static final String CONCEPTMAP_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT =
		"nlk.base.graphicalconceptmap.background.bitmap.vertical_alignment";
	/**
	 * X1 and Y1 set the destination's top-left corner. X2 and Y2 set its far edge, so the width is
	 * X2-X1. When unset, X2 and Y2 default to X1 and Y1 plus the image size.
	 */
	public static final String CONCEPTMAP_BACKGROUND_BITMAP_X1 =
		"nlk.base.graphicalconceptmap.background.bitmap.x1";
	public static final String CONCEPTMAP_BACKGROUND_BITMAP_Y1 =
		"nlk.base.graphicalconceptmap.background.bitmap.y1";
	public static final String CONCEPTMAP_BACKGROUND_BITMAP_X2 =
		"nlk.base.graphicalconceptmap.background.bitmap.x2";
	public static final String CONCEPTMAP_BACKGROUND_BITMAP_Y2 =
		"nlk.base.graphicalconceptmap.background.bitmap.y2";


	public static final String CONCEPTMAP_RESOURCEICON_PREFACE =
		"nlk.base.graphicalconceptmap.resourceicon.";
	public static final String CONCEPTMAP_MIMETYPE_RESOURCEICON_PREFACE =
		"nlk.base.graphicalconceptmap.mimetype_resourceicon.";



	/**
	 * The map's own keys, returned by getStyleSheetKeys.
	 */
	protected static String[] _styleSheetKeys = {
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_COLOR,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP_DRAW_MODE,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP_X1,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP_Y1,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP_X2,
		 GraphicalConceptMap.CONCEPTMAP_BACKGROUND_BITMAP_Y2};

	private static final long serialVersionUID = 5654062626315730421L;

}
