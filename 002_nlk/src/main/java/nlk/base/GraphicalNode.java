package nlk.base;

import core.util.ImageLoader;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * The graphical object drawn on the gcm for a node.
 *
 */
public class GraphicalNode extends GraphicalEntity
	implements Cloneable, PositionalEntity
{
	//
	// Alignment constants
	//
	public static final int ALIGN_CENTER		= 0;
	/**
	 * These values, with ALIGN_CENTER as 0, also index the points of getConnectionPoints,
	 * clockwise from the top.
	 */
	public static final int ALIGN_TOP			= 1;
	public static final int ALIGN_TOP_RIGHT		= 2;
	public static final int ALIGN_RIGHT			= 3;
	public static final int ALIGN_BOTTOM_RIGHT	= 4;
	public static final int ALIGN_BOTTOM		= 5;
	public static final int ALIGN_BOTTOM_LEFT	= 6;
	public static final int ALIGN_LEFT			= 7;
	public static final int ALIGN_TOP_LEFT		= 8;

	/** Max number of alignment options. */
	public static final int NUM_ALIGN_OPTIONS	= 9;

	//
	// Resource group alignment constants
	//
	/** Align the resource group on the inner-top edge of the node. */
	public static final int RG_ALIGN_INNER_TOP		= 0;

	/** Align the resource group on the inner-center edge of the node. */
	public static final int RG_ALIGN_INNER_CENTER	= 1;

	/** Align the resource group on the inner-bottom edge of the node. */
	public static final int RG_ALIGN_INNER_BOTTOM	= 2;

	/** Align the resource group on the inner-right edge of the node. */
	public static final int RG_ALIGN_INNER_RIGHT	= 3;

	/** Align the resource group on the inner-left edge of the node. */
	public static final int RG_ALIGN_INNER_LEFT		= 4;

	/** Align the resource group on the outer-top edge of the node. */
	public static final int RG_ALIGN_OUTTER_TOP		= 5;

	/** Align the resource group on the outer-center edge of the node. */
	public static final int RG_ALIGN_OUTTER_CENTER	= 6;

	/** Align the resource group on the outer-bottom edge of the node. */
	public static final int RG_ALIGN_OUTTER_BOTTOM	= 7;

	/** Align the resource group on the outer-right edge of the node. */
	public static final int RG_ALIGN_OUTTER_RIGHT	= 8;

	/** Align the resource group on the outer-left edge of the node. */
	public static final int RG_ALIGN_OUTTER_LEFT	= 9;

    /**
     *  Creates a graphical node for the given node at the default location.
     */
    protected GraphicalNode(Node nodeRef, int callerTransientVariableCount)
    {
      // The 5 is for the number of transient variables defined by this class.
      super(TRANSIENT_VARIABLE_COUNT + callerTransientVariableCount);
      // The default position is also stored in the table, so a later read of the table finds x and
      // y and reports no version mismatch.
      setNodeRef(nodeRef);

		//
		// Default location of graphical node;
		//
		_x = DEFAULT_X;
		_y = DEFAULT_Y;
		put(X_KEY, new Integer(_x));
		put(Y_KEY, new Integer(_y));
	}

	/**
	 *  Creates a graphical node with the given id.
	 */
	protected GraphicalNode(ObjectId graphicalMapId, int callerTransientVariableCount)
	{
		// The 5 is for the number of transient variables defined by this class.
		super(graphicalMapId, TRANSIENT_VARIABLE_COUNT + callerTransientVariableCount);
	}

	/**
	 * Shared by all nodes and loaded on the first computeGraphicalData. A null icon means loading
	 * failed.
	 */
	public static ImageIcon _shrinkIcon = null;
	public static ImageIcon _expandIcon = null;
	public static ImageIcon _shortcutIcon = null;
 	
	/**
	  * Returns the x coordinate of this graphical node.
	  *
	  * @return The x coordinate of this graphical node.
	  * @see #setX(int)
	  */
	public int getX()
	{return _x;};
		
	/**
	  * Sets the x coordinate value of this graphical node.
	  *
	  * @param aValue The new x coordinate value of this graphical node.
	  * @see #getX
	  */
	public void setX(int aValue) throws InvalidParameterXcp
	{
		// Coordinates are the node centre and may not be negative. A rejected value leaves the
		// node unchanged.
		if (aValue < 0) {
			throw new InvalidParameterXcp("x value " + aValue);
		}
		_x = aValue;
		setModified();
	}
	
	/**
	  * Returns the y coordinate of this graphical node.
	  *
	  * @return The y coordinate of this graphical node.
	  * @see #setY(int)
	  */
	public int getY()
	{return _y;};
		
	/**
	  * Sets the y coordinate value of this graphical node.
	  *
	  * @param aValue The new y coordinate value of this graphical node.
	  * @see #getY
	  */
	public void setY(int aValue) throws InvalidParameterXcp
	{
		if (aValue < 0) {
			throw new InvalidParameterXcp("y value " + aValue);
		}
		_y = aValue;
		setModified();
	}

	/**
	  * Returns the width of this graphical node.
	  *
	  * @return The width of this graphical node.
	  * @see #setWidth(int)
	  */
	public int getWidth()
	{return _CalcWidth;};

	/**
	  * Returns the user input width for this graphical node.
	  *
	  * @return The input width of this graphical node.
	  * @see #setWidth(int)
	  */
	public int getInputWidth()
	{return _width;};

	/**
	  * Sets the width of this graphical node.
	  *
	  * @param aValue The new width value of this graphical node.
	  * @see #getWidth
	  */
	public void setWidth(int aValue) throws InvalidParameterXcp
	{
		// 0 is accepted here, but layout treats it like the unset -1.
		if (aValue < 0) {
			throw new InvalidParameterXcp("width value " + aValue);
		}
		_width = aValue;
		setModified();
	}

	/**
	 *  Clears the width for this graphical node.
	 */
	public void clearInputWidth()
	{
		// With -1 the width key is dropped from the table on the next updateHashtable.
		_width = -1;
		setModified();
	}

	/**
	  * Returns the height of this graphical node.
	  *
	  * @return The height of this graphical node.
	  * @see #setHeight(int)
	  */
	public int getHeight()
	{return _CalcHeight;};

	/**
	  * Returns the user input height of this graphical node.
	  *
	  * @return The input height of this graphical node.
	  * @see #setHeight(int)
	  */
	public int getInputHeight()
	{return _height;};


	/**
	  * Sets the height of this graphical node.
	  *
	  * @param aValue The new height value of this graphical node.
	  * @see #getHeight
	  */
	public void setHeight(int aValue) throws InvalidParameterXcp
	{
		if (aValue < 0) {
			throw new InvalidParameterXcp("height value " + aValue);
		}
		_height = aValue;
		setModified();
	}
	
	/**
	 *  Clears the height for this graphical node.
	 */
	public void clearInputHeight()
	{
		_height = -1;
		setModified();
	}

	/**
	 *  Returns the Node of this graphical object.
	 * @return The Node of this graphical object.
	  */
	public Node getNodeRef()
	{
		return (Node)super.getEntityRef();
	}

	/**
	 *  Sets the node reference of this graphical object.
	  */
	public void setNodeRef(Node aNode)
	{
		if (null == aNode) {
			throw new NullPointerException("node");
		}
		super.setEntityRef(aNode);
	}

	/**
	  * Returns the label of this Node.
	  *
	  * @return The label of this Node.
	  * @see #setNodeRef
	  */
	public String getNodeLabel()
	{
		Node nodeRef = null;

		// Gives an empty string when no node is set.
		if (null == (nodeRef = getNodeRef())) {
			return "";
		}
		
		return (nodeRef.getLabel());  
	}

	/**
	 * Sets the expanded status of this node
	 */
	public void setExpandedStatus(boolean isExpanded) {
		_isExpanded = isExpanded;
	}
	
	/**
	 * Returns the expanded status of this node
	 * @return boolean
	 */
	public boolean isExpanded () {
		return _isExpanded;
	}
	
	/**
	 *  Returns the GraphicalConceptMap that includes this graphical object.
	 * @return The GraphicalConceptMap that includes this graphical object.
	  */
	public GraphicalConceptMap getGraphicalConceptMapRef()
	{
		return (GraphicalConceptMap)getGraphicalContainerRef();
	}

	/**
	 *  Set the GraphicalConceptMap that includes this graphical object.
	  */
	public void setGraphicalConceptMapRef(GraphicalConceptMap aConceptMap)
	{
		if (null == aConceptMap) {
			throw new NullPointerException("gcm");
		}
		setGraphicalContainerRef(aConceptMap);
	}

	/**
	 * Normalizes the hashtable view of GraphicalNode.
	 */
	public void updateTransients()
		throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		Integer 	wrkInt;
		Boolean 	wrkBool;
		boolean 	setOpsNeeded = false;	// true if a default position had to be used.

		// Every field is read before anything is reported. A missing x or y becomes 10 and marks
		// the node modified. VersionMismatchXcp is thrown only after all fields are read, so the
		// node is still usable. A value of the wrong type throws IncompatibleVersionXcp.
		super.updateTransients();

		try {
			//
			// If the Hashtable field is missing then x = 10, and y = 10.
			//
			wrkInt = (Integer)this.get(X_KEY);
			if (null == wrkInt) {
				_x = DEFAULT_X;
				setModified();
				setOpsNeeded = true;
			} else {
				_x = wrkInt.intValue();
			}

			wrkInt = (Integer)this.get(Y_KEY);
			if (null == wrkInt) {
				_y = DEFAULT_Y;
				setModified();
				setOpsNeeded = true;
			} else {
				_y = wrkInt.intValue();
			}
			//
			// If the fields are missing in the Hashtable, then no width or
			// height was entered.
			//
			wrkInt = (Integer)this.get(WIDTH_KEY);
			// An absent width or height means the user set none; -1 is the unset value.
			if (null == wrkInt) {
				_width = -1;
			} else {
				_width = wrkInt.intValue();
			}
			
			wrkInt = (Integer)this.get(HEIGHT_KEY);
			if (null == wrkInt) {
				_height = -1;
			} else {
				_height = wrkInt.intValue();
			}
			
			// A missing flag leaves the current value; updateHashtable writes it only for big
			// nodes.
			wrkBool = (Boolean)this.get(IS_EXPANDED_KEY);
			if (null != wrkBool) {
				_isExpanded = wrkBool.booleanValue();
			}
			
		} catch (ClassCastException cce) {
			throw new IncompatibleVersionXcp();
		}

		if (setOpsNeeded) {
			throw new VersionMismatchXcp();
		}
	}

	/**
	 * Updates the HashTable with the values of the transient data members.
	 */
	public void updateHashtable()
	{
		super.updateHashtable();
		put(X_KEY, new Integer(_x));
		put(Y_KEY, new Integer(_y));
		// Unset sizes are left out, so that reading the table back gives -1 again.
		if (_width >= 0) {     // Only include this value if it is non-negative.
			put(WIDTH_KEY, new Integer(_width));
		} else {			   // Remove the key from the hashtable
			remove(WIDTH_KEY);
		}
		if (_height >= 0) { // Only include this value if it is non-negative.
			put(HEIGHT_KEY, new Integer(_height));
		} else {			   // Remove the key from the hashtable
			remove(HEIGHT_KEY);
		}
		
		Node node = getNodeRef();
		// Only big nodes keep the expanded flag; any entry left on other nodes is removed.
		if(null != node && node.isBigNode()) {
			put(IS_EXPANDED_KEY, new Boolean(_isExpanded));
		} else {			   // Remove the key from the hashtable
			remove(IS_EXPANDED_KEY);
		}
	}

	/**
	 *  Utility method for ContentPane to determine whether the user clicked on the button for BigNode expand or shrink
	 * @param x coordinate
	 * @param y coordinate
	 * @return boolean
	 * @param context
	 */
	public boolean isPtInBigNodeExpandShrinkBtn(DrawingContext context, int x, int y)
	{
		if(!isVisible())
			return false;
		// Hidden nodes never match. Bounds come from the cached table, which is computed if
		// absent. A node without the button has no entry and never matches.
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		Rectangle bookmarkDrawingBounds = (Rectangle)ht.get(BIG_NODE_BTN_BNDS);	
		if (bookmarkDrawingBounds != null && bookmarkDrawingBounds.contains(x, y))
			return true;	
		return false;
	}

	/**
	 *  Utility method for ContentPane to determine whether the user clicked on the button for Shortcut button
	 * @param x coordinate
	 * @param y coordinate
	 * @return boolean
	 * @param context
	 */
	public boolean isPtInShortcutBtn(DrawingContext context, int x, int y) {
		if(!isVisible())
			return false;
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		Rectangle bookmarkDrawingBounds = (Rectangle)ht.get(SHORTCUT_BTN_BNDS);	
		if (bookmarkDrawingBounds != null && bookmarkDrawingBounds.contains(x, y))
			return true;	
		return false;
	}
	
	public Rectangle getShortcutBounds(DrawingContext context){
	    if(!isVisible())
            return null;
        Hashtable ht = (Hashtable)getTrans (context);
        if (ht == null)    
            ht = computeGraphicalData(context);
        return (Rectangle)ht.get(SHORTCUT_BTN_BNDS);
    }
	
	/**
	 * Specialized for GraphicalNode...
	 * Tests if the selectable parts of the graphical entity (especially the
	 * BigNode button) are in the point. The point is in the device coord. sys.
	 * @param context The drawing context.
	 * @param x The x coord. of the point to be tested.
	 * @param y The y coord. of the point to be tested.
	 * @return True if the selectable parts of the graphical entity (especially
	 * the BigNode Button) contains the point. False otherwise.
	 */
	public boolean isPtInSelectableArea(DrawingContext context, int x, int y)
	{
		if(!isVisible())
			return false;

		// The buttons are tested before the shape because they stick out past it. A point on a
		// button counts as selecting the node.
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		// check the rectangle corresponding to the big node button
		Rectangle bookmarkDrawingBounds = (Rectangle)ht.get(BIG_NODE_BTN_BNDS);	
		if (bookmarkDrawingBounds != null && bookmarkDrawingBounds.contains(x, y))
		{
			return true;
		}
	
		// check the rectangle corresponding to shortcut button
		Rectangle scutRect = (Rectangle)ht.get(SHORTCUT_BTN_BNDS);
		if (scutRect != null && scutRect.contains(x, y))
		{
			return true;
		}
		// Without a cached shape, the superclass test decides.
		Shape shape = (Shape)ht.get(BOUNDING_SHAPE);
		if (shape == null) { // Not set yet?
			return super.isPtInSelectableArea(context, x, y);
		}
		return shape.contains(x, y);
	}
	
	protected boolean bRecomputeParent = true;
	
	protected boolean recomputeParent() {
		return bRecomputeParent;
	}

	protected void setRecomputeParent(boolean bRecompute) {
		bRecomputeParent = bRecompute;
	}
	
	/**
	 * The image is listed as unfinished and removed once drawImage reports it fully loaded. Each
	 * resource group then prepares its own images.
	 */
	public void prepareImagesForRendering(DrawingContext context, Icon image) {
		// load the image and check then render
		if (image != null) {
			Image img = null;
			if (image instanceof ExtImageIcon)
				img = ((ExtImageIcon) image).getImage();
			else if (image instanceof ExtIcon)
				img = ((ExtIcon) image).getImage();

			context.vUnfinishedImages.add(img);
			if (context.graphics.drawImage(img, 0, 0, context.imgObserver))
				context.vUnfinishedImages.remove(img);
		}
		
		// do resources next...
		Vector vResources = new Vector(11);
		// Persistent groups come first, then transient ones. Every method here that walks the
		// resource groups collects them the same way.
		Enumeration enumFiles = getNodeRef().getResourceGroupRefs();
		while (enumFiles.hasMoreElements())
			vResources.add(enumFiles.nextElement());
		enumFiles = getNodeRef().getTransientResourceGroupRefs();
		while (enumFiles.hasMoreElements())
			vResources.add(enumFiles.nextElement());

		Enumeration enumResGrps = vResources.elements();
		GraphicalResourceGroup grg = null;
		ObjectId id = getGraphicalContainerId();
		
		ResourceGroup resGrp = null;
		while (enumResGrps.hasMoreElements()) {
			try	{
				resGrp = (ResourceGroup)enumResGrps.nextElement();
				grg = null;
				// With a container id, the representation on that map is used; without one, the
				// selected representation.
				if (id != null)
					grg = (GraphicalResourceGroup)resGrp.getGraphicalRepRef(id);
				else
					grg = (GraphicalResourceGroup)resGrp.getSelectedGraphicalRepRef();

				grg.prepareImagesForRendering(context);
			} catch(Exception e) {
				System.out.println ("stack trace in GraphicalConceptMap::drawEntity");
				e.printStackTrace();
			}
		} // end while resGrp
	}
	
	/**
	 * Get the graphical connections associated with the graphical node if not already passed in.
	 * 
	 * @param gcmId
	 * @return Vector of all Graphical Connections.
	 */
	public Vector getAllVisibleCons(ObjectId gcmId) {
		return getAllVisibleCons(gcmId, null);
	}
	
	/**
	 * Get the graphical connections associated with the graphical node.
	 * 
	 * @param gcmId
	 * @param vAll
	 * @return Vector of all Graphical Connections.
	 */
	public Vector getAllVisibleCons(ObjectId gcmId, Vector vAll) {
		// Passing a vector appends to it. The recursion into nodes within a big node shares the
		// one vector.
		if (vAll == null) {
			vAll = new Vector(11);
		}
		GraphicalConnection gcon = null;

		//
		// Start by adding the outgoing connections from this node
		//
		Connection con;
		Enumeration cenum = getNodeRef().getOutgoingConnectionRefs();
		while (cenum.hasMoreElements()) {
			con = (Connection)cenum.nextElement();
			try {
				gcon = null;
				gcon = (GraphicalConnection)con.getGraphicalRepRef(gcmId);
				if (gcmId != null) {
					gcon = (GraphicalConnection)con.getGraphicalRepRef(gcmId);
				} else {
					gcon = (GraphicalConnection)con.getSelectedGraphicalRepRef();
				}
			} catch (Exception ex) {
				// A connection with no representation is skipped.
				continue;
			}
			if (gcon != null) {
				vAll.add(gcon);
			}
		}
		// Next, add the incoming connections to this node
		cenum = getNodeRef().getIncomingConnectionRefs();
		while (cenum.hasMoreElements()) {
			con = (Connection)cenum.nextElement();
			try	{
				gcon = null;
				if (gcmId != null) {
					gcon = (GraphicalConnection)con.getGraphicalRepRef(gcmId);
				} else {
					gcon = (GraphicalConnection)con.getSelectedGraphicalRepRef();
				}
			} catch (Exception ex) {
				continue;
			}
			if (gcon != null) {
				vAll.add(gcon);
			}
		}
		//
		// Next, add the incoming and outgoing conns for any of the nbib nodes
		// if this node contains nbibs...
		//
		if (getNodeRef().isBigNode()) {
			Node nwb;
			// Connections of the nodes within this big node are collected too, recursively. A
			// failure for one child is ignored and the others still count.
			Enumeration nenum = getNodeRef().getNodeWithinBigNodeRefs();
			while (nenum.hasMoreElements()) {
				nwb = (Node) nenum.nextElement();
				try {
					((GraphicalNode)nwb.getGraphicalRepRef(gcmId)).getAllVisibleCons(gcmId, vAll);
				} catch(Exception e) {
				}
			} // send the call through to the children!
		} else {
			return vAll;
		}

		return vAll;
	}

	/**
	 * Compute the graphical data associated with the graphical node.
	 * 
	 * The style values of the node are passed in by the caller so that they
	 * do not have to be looked up in the stylesheet again.
	 * Side effects include the setting of
	 *   _CalcWidth and _CalcHeight which are the calculated dimensions,
	 * and storing the computed table as the transient data of the context.
	 * @param context Drawing context.
	 * @param nodeTextString Mode of the node's label (3 leaves the label out).
	 * @param nodeImage Node's image.
	 * @param nodeImageMode Mode (justify, etc...) for the image.
	 * @param nodeBorderWidth Node's border width.
	 * @param nodeBorderColor Node's border color.
	 * @param nodeShapeType Style of Node shape (rectangle, etc...).
	 * @param insets Blank space around the text.
	 * @param nodeFontName Name of Node's font.
	 * @param nodeFontPtSize Node's label font size.
	 * @param nodeFontStyles Node's label font style.
	 * @param textHorizontalAlignment Horizontal alignment of the label.
	 * @param textVerticalAlignment Vertical alignment of the label.
	 * @param rgLeftAlign Alignment of the resource groups on the left.
	 * @param rgRightAlign Alignment of the resource groups on the right.
	 * @param rgBottomAlign Alignment of the resource groups on the bottom.
	 * @param showNodeShadow Whether the node has a shadow.
	 * @return Hashtable containing the computed rects, shapes, areas, text
	 * layout infos, connection points and image of the node.
	 */
	public Hashtable computeGraphicalData(DrawingContext context,
											int nodeTextString,
											Icon nodeImage,
											int nodeImageMode,
											int nodeBorderWidth,
											int nodeBorderColor,
											int nodeShapeType,
                                            ExtInsets insets,
											String nodeFontName,
											Integer nodeFontPtSize,
											Integer nodeFontStyles,
                                            int textHorizontalAlignment,
                                            int textVerticalAlignment,
                                            int rgLeftAlign,
                                            int rgRightAlign,
                                            int rgBottomAlign,
                                            boolean showNodeShadow)
	{
		// The icons are static, so they are loaded once for all nodes. If the first load throws,
		// loading is tried again on the next call. An icon left null gets no button bounds, so
		// that button is neither drawn nor hit.
		if (_shrinkIcon == null) { // Load the big node and shortcut button icons here.
			try {
				EmptyEnumeration ee = new EmptyEnumeration();
				_shrinkIcon = ImageLoader.getImageAsImageIcon(ee, "minibar/shrinkBigNode.gif");
				_expandIcon = ImageLoader.getImageAsImageIcon(ee, "minibar/expandBigNode.gif");
				_shortcutIcon = ImageLoader.getImageAsImageIcon(ee, "minibar/shortcut.gif");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// create variables to hold data
		Rectangle2D.Float repaintRect = new Rectangle2D.Float();
		// Starts as an empty rect at the node centre. computeChildBounds replaces it with the
		// union of the children's largest bounds, but only when there are children. It is then
		// padded and grown to cover every part that may be drawn.
		Rectangle2D.Float worstCaseRect = new Rectangle2D.Float(_x, _y, 0, 0);
		Rectangle2D.Float textRect = new Rectangle2D.Float();
		Rectangle2D.Float drawingRect = new Rectangle2D.Float();
		Rectangle2D.Float tempRect = new Rectangle2D.Float();
		
		AffineTransform at;
		Shape shape = null;
		Font font = null;
		if (nodeFontStyles != null && nodeFontPtSize != null) {
			font = new Font(nodeFontName, nodeFontStyles.intValue(), nodeFontPtSize.intValue());
		}
        
        Vector textLayoutInfos = new Vector(1);
		Node node = getNodeRef();

		// gather data that does not have to be recomputed each time
        if (_width > 0) {	
        	// Only positive input sizes are used. -1 marks an unset size and 0 is treated the
        	// same, so the text and image decide that dimension.
        	textRect.width = _width;
        }
        if (_height > 0) {	
        	textRect.height = _height;
        }
		int startX = _x;
		int startY = _y;
		
		double tempX = 0, tempY = 0;
		
		Rectangle2D.Float cRepaintOut = new Rectangle2D.Float();

		// compute the data for the nodes in this big node
		Rectangle2D.Float pChildBBRect = computeChildBounds(context, cRepaintOut, worstCaseRect);
		// A 10-pixel margin is kept around the children. Example: children spanning (50, 50, 100,
		// 40) give (40, 40, 120, 60).
		if (pChildBBRect != null) {	
			// we have children - add in a border around the children
			pChildBBRect.width += 2*10;
			pChildBBRect.height += 2*10;
            pChildBBRect.x -= 10;
			pChildBBRect.y -= 10;
			tempX = pChildBBRect.getCenterX();
			tempY = pChildBBRect.getCenterY();

			if (tempX < 0) {	
				tempX = 0;
			}
			if (tempX < 0) {	
				tempX = 0;
			}

			int tX = (int)tempX;
			int tY = (int)tempY;
		
			if (cRepaintOut != null) {	
				Rectangle2D.union(cRepaintOut, pChildBBRect, cRepaintOut);
			}

		}
		if (worstCaseRect != null) {
			worstCaseRect.x -= 10;
			worstCaseRect.y -= 10;
			worstCaseRect.width += 2*10;
			worstCaseRect.height += 2*10;
		}

		// create the use rect (inner rect) to contain the text and image parts of the node
		Rectangle2D.Float useRect = new Rectangle2D.Float(0, 0, textRect.width, textRect.height);
		
		// for the overlaid image, make sure that the image fits
		if ( (nodeImageMode == 5) && (nodeImage != null)) {
			// In this mode the inner rect grows to the full icon size.
			float imgw = (float)nodeImage.getIconWidth();
			if (imgw > useRect.width) {
				useRect.width = imgw;
			}
			float imgh = (float)nodeImage.getIconHeight();
			if (imgh > useRect.height) {
				useRect.height = imgh;
			}

		} // image clipped to avail space so do not worry

		// make room for the text of the node
		if (nodeTextString != 3
											 && nodeFontName != null
											 && nodeFontPtSize != null
											 && nodeFontStyles != null) {
			// Default insets of 2 on every side when the style gives none.
			if (insets == null) {	
                insets = new ExtInsets(2, 2, 2, 2);
			}
			
            // calculate the box for the text bounds
            Rectangle2D.Float textBounds = computeTextBounds(context, insets, font, textHorizontalAlignment, textLayoutInfos);
            // make room for the text
			if (textBounds.width > useRect.width) {	
                useRect.width = textBounds.width;
            }
			if (textBounds.height > useRect.height) {	
                useRect.height = textBounds.height;
            }
            
			// Need to compute the highlights here on the text.
			if (iSelStart != -1) {	
				computeHighlights(textLayoutInfos, iSelStart, iSelEnd);
			}
		}
 
		boolean bBigNodeBounds = false;
		// For an expanded big node with children, the inner rect becomes the children's area, and
		// the repaint rect starts as the union of their repaint rects.
		if (node.isBigNode() 
			&& isExpanded() 
			&& pChildBBRect != null) {	
			bBigNodeBounds = true;
			textRect.setFrame(pChildBBRect);
			if ((cRepaintOut != null) && (cRepaintOut.width > 0)) {	
				// add the union rect computed above to the repaintrect
				repaintRect.setFrame(cRepaintOut);
			}
		} else {
			textRect.setFrame(useRect);
		}

		switch (nodeShapeType) {
			case 2: // round rectangle
				// Round rectangles are 4 pixels larger on each side than their content.
				useRect.width += 8;
				useRect.height += 8;
				if (pChildBBRect != null) {
					pChildBBRect.x -= 4;
					pChildBBRect.y -= 4;
					pChildBBRect.width += 8;
					pChildBBRect.height += 8;
				}
				if (worstCaseRect != null) {
					worstCaseRect.x -= 4;
					worstCaseRect.y -= 4;
					worstCaseRect.width += 8;
					worstCaseRect.height += 8;
				}
				break;
			case 3: // oval
                useRect.setFrame(CoreGraphicsUtils.getBoundingOval(useRect));
				if (pChildBBRect != null) {
                    pChildBBRect.setFrame(CoreGraphicsUtils.getBoundingOval(pChildBBRect));
				}
				if (worstCaseRect != null) {
					worstCaseRect.setFrame(CoreGraphicsUtils.getBoundingOval(worstCaseRect));
				}
				break;
			default:
				break;
		}
		// now account for the border!
		if (nodeBorderWidth > 1) {
			// Borders wider than 1 add their full width, and the child bounds shift left and up by
			// half. Example: a width of 3 moves x by 1.5 and adds 3 to the width.
			useRect.width += nodeBorderWidth;
			useRect.height += nodeBorderWidth;
			if (pChildBBRect != null) {
				pChildBBRect.x -= (1.0F * nodeBorderWidth) / 2.0F; 
				pChildBBRect.y -= (1.0F * nodeBorderWidth) / 2.0F; 
				pChildBBRect.width += nodeBorderWidth;
				pChildBBRect.height += nodeBorderWidth;
			}
			if (worstCaseRect != null) {
				worstCaseRect.x -= (1.0F * nodeBorderWidth) / 2.0F; 
				worstCaseRect.y -= (1.0F * nodeBorderWidth) / 2.0F; 
				worstCaseRect.width += nodeBorderWidth;
				worstCaseRect.height += nodeBorderWidth;
			}
		}
		// _x and _y are the centre of the node, not its corner. Example: a 60 by 20 inner rect at
		// (100, 50) starts at (70, 40).
		useRect.x = _x - useRect.width / 2.0F;	
		useRect.y = _y - useRect.height / 2.0F;	
		
		// And finally, check for big node bounds
		Rectangle2D.Float frame = new Rectangle2D.Float();
		if (bBigNodeBounds) {	
			frame.setFrame(pChildBBRect);
		} else {	
			frame.setFrame(useRect);
		}		
		Rectangle2D.union(worstCaseRect, useRect, worstCaseRect);
		if (pChildBBRect != null) {	
			Rectangle2D.union(worstCaseRect, pChildBBRect, worstCaseRect);
		}
		// The largest bounds grow by the border once more here, for every width including 1.
		worstCaseRect.x -= (1.0F * nodeBorderWidth) / 2.0F; 
		worstCaseRect.y -= (1.0F * nodeBorderWidth) / 2.0F; 
		worstCaseRect.width += nodeBorderWidth;
		worstCaseRect.height += nodeBorderWidth;
	
		// drawingRect keeps this snapshot. The later growth for resource groups, buttons and
		// shadow each starts from it, so each adds its own extent rather than adding on top of the
		// others.
		drawingRect.setFrame(worstCaseRect);

		// reposition the text rect here to be in the center of the inner node frame
		textRect.x = (float)frame.getCenterX() - textRect.width/2;	
		textRect.y = (float)frame.getCenterY() - textRect.height/2;		

		// position the text of the textRect here
		if (!textLayoutInfos.isEmpty()) {
			computeTextAlignment(context, 
                                 textLayoutInfos, 
                                 textRect, 
                                 insets,
								 textVerticalAlignment,
								 textHorizontalAlignment);
		}

        // Calculate the connection points relative to the frame.
		Vector connectionPoints = getConnectionPoints(frame, nodeShapeType);
   
		// Add in any resource group around the node shape.
		// [0] holds the bounds of the visible groups, [1] those of all groups.
		Rectangle2D.Float[] grpInfo = computeResourceGroupInfo(context, frame, textRect, rgLeftAlign, rgRightAlign, rgBottomAlign);
		Rectangle2D.Float rgVisibleInfo = grpInfo[0];
		Rectangle2D.Float rgPossibleInfo = grpInfo[1];

		// rgPossibleInfo counts hidden groups too, so the largest bounds leave room for groups
		// that are not shown. Only the parts beyond the frame's left, right and bottom edges are
		// added.
		if (rgPossibleInfo != null) {
			tempRect.setFrame(drawingRect);
			if (rgPossibleInfo.x < frame.x) {
				float p = frame.x - rgPossibleInfo.x;
				tempRect.x -= p;
				tempRect.width += p;
			}
            if (rgPossibleInfo.x + rgPossibleInfo.width > frame.x + frame.width) {
               float p = rgPossibleInfo.x + rgPossibleInfo.width - (frame.x + frame.width);
               tempRect.width += p;
            }
            if (rgPossibleInfo.y + rgPossibleInfo.height > frame.y + frame.height) {
                float p = rgPossibleInfo.y + rgPossibleInfo.height - (frame.y + frame.height);
                // 4 pixels more so that the border does not touch the groups
                tempRect.height += (p + 4);
            }
            // resize the max 
			Rectangle2D.union(worstCaseRect, tempRect, worstCaseRect);
		}
        
		// now create the shape associated with the outer frame of the node
		switch (nodeShapeType) {
			case 2: // round rectangle
				shape = new RoundRectangle2D.Float(frame.x, frame.y, frame.width, frame.height, fRRArcSize, fRRArcSize);
				break;
			case 3: // oval
				shape = new Ellipse2D.Float(frame.x, frame.y, frame.width, frame.height);
				break;
			default:
				shape = new Rectangle2D.Float(frame.x, frame.y, frame.width, frame.height);
				break;
		}
		
		// alright, check the big node button
		Rectangle bNBtnBounds = null;
		if (node.isBigNode()) {
			ImageIcon bigNodeIcon = null;

			if (isExpanded()) {
				bigNodeIcon = _shrinkIcon;
			} else {
				bigNodeIcon = _expandIcon;
			}

			if (bigNodeIcon != null) {
				// The expand/shrink button straddles the right edge, starting 2 pixels inside it,
				// and is centred vertically. Example: frame (70, 40, 60, 20) and a 12 by 12 icon
				// give (128, 44).
				bNBtnBounds = new Rectangle((int) (frame.x + frame.width - 2),
											(int) (frame.y + frame.height / 2.0F  - (bigNodeIcon.getIconHeight()) / 2 ),
											bigNodeIcon.getIconWidth(),
											bigNodeIcon.getIconHeight());
			
				// expand the max bounding rect to approx outer rect of node
				tempRect.setFrame(drawingRect);
				tempRect.width += (bNBtnBounds.width - 2);
				Rectangle2D.union(worstCaseRect, tempRect, worstCaseRect);
			}
		}

		Rectangle shortcutBounds = null;
		// Check if the node should display shortcut icon
        if (node.hasShortCut()) {
			if (_shortcutIcon != null) {
				// The shortcut icon is centred on the bottom-right corner of the frame. Example:
				// right edge 130, bottom 60 and a 16 by 16 icon give (122, 52).
				shortcutBounds = new Rectangle((int) (frame.x + frame.width - (_shortcutIcon.getIconWidth() / 2)),
												(int) (frame.y + frame.height - (_shortcutIcon.getIconHeight()) / 2 ),
												_shortcutIcon.getIconWidth(),
												_shortcutIcon.getIconHeight());

				// Check if there is an intersection of the shortcut icon with the rep grp icons
				if (rgVisibleInfo != null && shortcutBounds.x <= rgVisibleInfo.x + rgVisibleInfo.width) {
					// When the visible resource groups reach to or past the icon's left edge, the
					// icon moves to start one pixel right of them: x + (rgRight - x + 1) = rgRight
					// + 1.
					shortcutBounds.x =  (int) (shortcutBounds.x + ((rgVisibleInfo.x + rgVisibleInfo.width) - 
										shortcutBounds.x + 1));
				}
									
				// expand the max bounding rect to approx outer rect of node
				tempRect.setFrame(drawingRect);
				tempRect.width += (1.0F * shortcutBounds.width) / 2.0F;
				tempRect.height += (1.0F * shortcutBounds.height) / 2.0F;
				Rectangle2D.union(worstCaseRect, tempRect, worstCaseRect);
			}
        }
		
		// create bounding rect
		Rectangle2D.Float boundingRect = new Rectangle2D.Float();
		boundingRect.setFrame(frame);

		// nodeArea starts as the shape and is turned into the shadow ring further down.
		Area nodeArea = new Area(shape);
		
		// A repaint rect with no width means no expanded children contributed to it.
		if (repaintRect.width <= 0) {	
			repaintRect.setFrame(boundingRect);
		} else {	
			Rectangle2D.union(repaintRect, boundingRect, repaintRect);
		}

		// Now add in the big node button bounds, if required
		if (bNBtnBounds != null) {	
			Rectangle2D.union(repaintRect, bNBtnBounds, repaintRect);
			Rectangle2D.union(boundingRect, bNBtnBounds, boundingRect);
			
		}
		if (shortcutBounds != null) {	
			Rectangle2D.union(repaintRect, shortcutBounds, repaintRect);
			Rectangle2D.union(boundingRect, shortcutBounds, boundingRect);
		}

		if (rgVisibleInfo != null) {
			Rectangle2D.union(repaintRect, rgVisibleInfo, repaintRect);
			Rectangle2D.union(boundingRect, rgVisibleInfo, boundingRect);
		}

        // shadow area: the shape moved by the shadow offset, less the shape
        AffineTransform shadowTransform = new AffineTransform();
        // The shadow is the shape moved 4 right and 4 down, minus the shape itself, so only the
        // part showing outside the node remains. It is stored and drawn only when showNodeShadow
        // is set.
        shadowTransform.translate (4.0,4.0);
        nodeArea.transform(shadowTransform);
        nodeArea.subtract (new Area(shape));
		if (showNodeShadow) {
            Rectangle2D.union(boundingRect, nodeArea.getBounds2D(), boundingRect);
            tempRect.setFrame(drawingRect);
            tempRect.width += 4;
            tempRect.height += 4;
            Rectangle2D.union(worstCaseRect, tempRect, worstCaseRect);
        }

		// compute selection area
		Area selArea = new Area(shape);
		if (showNodeShadow) {	
			selArea.add(nodeArea);
		}
		Rectangle2D nodeShapeBounds = selArea.getBounds2D();
		at = new AffineTransform ();
		// Scales the shape so that its bounds grow by 6.5 plus the border width in each dimension.
		// Example: bounds 100 wide with a border of 1 give a factor of 107.5 / 100 = 1.075.
		double scaleWidthFactor = (nodeShapeBounds.getWidth() + (6.5 + nodeBorderWidth)) / nodeShapeBounds.getWidth();
		double scaleHeightFactor = (nodeShapeBounds.getHeight() + (6.5 + nodeBorderWidth)) / nodeShapeBounds.getHeight();
		at.scale (scaleWidthFactor, scaleHeightFactor);
		selArea.transform (at);
		
		Rectangle2D selectionShapeRect = selArea.getBounds2D();
		// Scaling is about the origin, so it also moves the area. This translation puts the centre
		// back on the shape's centre.
		at = new AffineTransform();
		at.translate (nodeShapeBounds.getCenterX() - selectionShapeRect.getCenterX() , nodeShapeBounds.getCenterY() - selectionShapeRect.getCenterY());
		selArea.transform(at);
		// Cutting out the shape leaves a ring around the node, about 3.75 pixels per side in the
		// example above. The shadow is cut out as well when it is shown.
		selArea.subtract(new Area(shape));
		if (showNodeShadow) {	
			selArea.subtract(nodeArea);
		}
		
		BufferedImage bufferedImage = null;
		if ( nodeImage != null) {
			Image img = null;
			if (nodeImage != null) {
				if (nodeImage instanceof ExtImageIcon) {	
					img = ((ExtImageIcon)nodeImage).getImage();
				}
				else if (nodeImage instanceof ExtIcon) {	
					img = ((ExtIcon)nodeImage).getImage();
				}
			}
			
			// The image is drawn once into a buffer the size of the shape bounds and clipped to
			// the shape. drawEntity paints that buffer at the frame corner, which the shape bounds
			// start from.
			Rectangle clip = shape.getBounds();
			bufferedImage = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bufferedImage.createGraphics();
			// SRC copies the pixels and their alpha unchanged, so transparent parts of the image
			// stay transparent in the buffer.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
			// Shifts world coordinates so that the shape's top-left corner lands at (0, 0) in the
			// buffer.
			g.translate(-clip.x, -clip.y);
			g.setClip(shape);

			CoreGraphicsUtils.drawImage(g, 
												(int)frame.x, 
												(int)frame.y, 
												(int)frame.width, 
												(int)frame.height, 
												img, 
												nodeImage.getIconWidth(), 
												nodeImage.getIconHeight(),
												nodeImageMode,  
												1, 1, context.imgObserver);
		} 
				
		////// Build the hashtable /////
		Hashtable ht = new Hashtable(20);
		if (bufferedImage != null) {	
			ht.put(IMAGE, bufferedImage);
		}
		ht.put(BOUNDING_RECT, boundingRect);	// the rectangle used by the printer
		ht.put(BOUNDING_FRAME, frame); 
		ht.put(MAX_BOUNDING_RECT, worstCaseRect); 
		ht.put(BOUNDING_SHAPE, shape);
		if (showNodeShadow) {
			ht.put(SHADOW_AREA, nodeArea);
		}
        ht.put(SELECTION_AREA, selArea);
		if (pChildBBRect != null) {	
			ht.put(BIG_NODE_BOUNDS, pChildBBRect);
		}
		ht.put(REPAINT_RECT, repaintRect);

		if (bNBtnBounds != null) {	
			ht.put(BIG_NODE_BTN_BNDS, bNBtnBounds);
		}
		if (shortcutBounds != null) {	
			ht.put(SHORTCUT_BTN_BNDS, shortcutBounds);
		}
		if (rgVisibleInfo != null) {	
			ht.put(RG_BOUNDING_RECT, rgVisibleInfo);
		}
		// The calculated size includes buttons, visible groups and shadow, truncated to int.
		// getWidth and getHeight report these values; getInputWidth and getInputHeight report the
		// user's.
		_CalcWidth = (int)boundingRect.width;
		_CalcHeight = (int) boundingRect.height;

		ht.put(INNER_RECT, textRect);
		if (textLayoutInfos != null && !textLayoutInfos.isEmpty()) {
			ht.put(TEXT_LAYOUT_INFOS, textLayoutInfos);
		}
		
		if (connectionPoints != null) {
			ht.put(CONNECTION_PTS, connectionPoints);
		}	
		if (insets != null) {
			ht.put(TEXT_INSETS, insets);
		}
		if (font != null) {
			ht.put(TEXT_FONT, font);
		}
		
		// The table is stored before the parent is recomputed below. Any lookup of this node's
		// cached data during that recomputation then finds the new table, not a stale or missing
		// one.
		putTrans(context, ht);
        
		ObjectId gcmId = getGraphicalContainerId();
		
		// NOTE: The ordering of the above putTrans and the below is critical
		if (node.getParentBigNodeRef() != null) {	// Parent may have to grow
			try	{
				GraphicalNode gcn = null;
				if (gcmId != null) {	
					gcn = (GraphicalNode)node.getParentBigNodeRef().getGraphicalRepRef(gcmId);
				} else {	
					gcn = (GraphicalNode)node.getParentBigNodeRef().getSelectedGraphicalRepRef();
				}
				// The flag is false only while a parent recomputes its children in
				// computeChildBounds. Skipping here stops the child from recomputing that same
				// parent again, which would recurse without end. With the flag true, a change
				// ripples up through every ancestor, one level per call.
				if (bRecomputeParent) {	
                    gcn.computeGraphicalData(context);
                    Rectangle2D.Float f = gcn.getRepaintBounds(context);
                    if (f != null) {    
                       Rectangle2D.union(repaintRect, f, repaintRect);
                    }
				}
				
			} catch (Exception ex) {
				System.out.println("Stacktrace from :GraphicalNode::computeGraphicalData");
				ex.printStackTrace();
			}
		}
		
		// Add a 40 pixel border around the repaint rect
		repaintRect.x -= 40;
		repaintRect.y -= 40;
		repaintRect.width  += 80;
		repaintRect.height += 80;

		return ht;
	}

	/**
	 * Clears the data computed since it may be invalid (e.g. a related attachment
	 * may have moved or gotten a different image and its size may have changed).
	 * @param context
	 */
	public void clearComputedData(DrawingContext context)
	{
		Vector vResources = new Vector(11);
		Enumeration enumFiles = getNodeRef().getResourceGroupRefs();
		while (enumFiles.hasMoreElements()) {
			vResources.add(enumFiles.nextElement());
		}
		enumFiles = getNodeRef().getTransientResourceGroupRefs();
		while (enumFiles.hasMoreElements()) {
			vResources.add(enumFiles.nextElement());
		}
		enumFiles = vResources.elements();
		
		if(enumFiles.hasMoreElements()) {
			ObjectId idGCM = getGraphicalContainerId();
			vResources = new Vector(11);
			ResourceGroup wkEntity = null;
			GraphicalResourceGroup wkGEntity = null;
			while (enumFiles.hasMoreElements())
			{
				try	
				{
					wkEntity = (ResourceGroup)enumFiles.nextElement();
					wkGEntity = null;
					if (idGCM != null)
					{ 
						wkGEntity = (GraphicalResourceGroup)wkEntity.getGraphicalRepRef(idGCM);
					} else {	
						wkGEntity = (GraphicalResourceGroup)wkEntity.getSelectedGraphicalRepRef();
					}
					wkGEntity.clearComputedData(context);
				} catch (Exception e) {
					System.out.println ("stack trace in GraphicalNode::clearComputedData");
					e.printStackTrace();
				}
			}		
		}
		super.clearComputedData(context);			
	}

	/**
	  * Specialized for GraphicalNode to move computed data when
	  * node is moved.
	  */
	public void moveBy(DrawingContext context, int xDelta, int yDelta)
	{
		// The table is fetched before the position changes. With no table yet, a full computation
		// at the new position takes the place of the shifts.
		Hashtable ht = (Hashtable)getTrans(context);
		_x += xDelta;
		_y += yDelta;
		setModified();
		if (ht == null) {	
			computeGraphicalData(context);
		} else {
			Rectangle2D.Float r = null;
			Ellipse2D.Float e = null;
			RoundRectangle2D.Float rr = null;

			// Cached geometry is shifted in place rather than recomputed. Each entry shifted here
			// holds an absolute position built by computeGraphicalData. A new positional entry
			// added there needs a matching shift here, or it stays behind after a move.
			r = (Rectangle2D.Float)ht.get(REPAINT_RECT);
			r.x += xDelta;
			r.y += yDelta;
			r = (Rectangle2D.Float)ht.get(BOUNDING_RECT);
			r.x += xDelta;
			r.y += yDelta;
			r = (Rectangle2D.Float)ht.get(BOUNDING_FRAME);
			r.x += xDelta;
			r.y += yDelta;
			Rectangle2D.Float mr = (Rectangle2D.Float)ht.get(MAX_BOUNDING_RECT);
			mr.x += xDelta;
			mr.y += yDelta;
			r = (Rectangle2D.Float)ht.get(BIG_NODE_BOUNDS);
			if (r != null) {
				r.x += xDelta;
				r.y += yDelta;
			}
			
			// handle the rgs here...
			r = (Rectangle2D.Float)ht.get(RG_BOUNDING_RECT);
			if (r != null) {
				r.x += xDelta;
				r.y += yDelta;
			}

			r = (Rectangle2D.Float)ht.get(INNER_RECT);
			r.x += xDelta;
			r.y += yDelta;
			Shape sh = (Shape)ht.get(BOUNDING_SHAPE);
			if (sh instanceof Ellipse2D.Float) {	
				e = (Ellipse2D.Float)sh;
				e.x += xDelta;
				e.y += yDelta;
			} else if (sh instanceof RoundRectangle2D.Float) {	
				rr = (RoundRectangle2D.Float)sh;
				rr.x += xDelta;
				rr.y += yDelta;
			} else if (sh instanceof Rectangle2D.Float) {	
				r = (Rectangle2D.Float)sh;
				r.x += xDelta;
				r.y += yDelta;
			}
            // adjust the line points
            Vector lines = (Vector)ht.get(TEXT_LAYOUT_INFOS);
            if (lines != null) {
                Enumeration enum1 = lines.elements();
                while (enum1.hasMoreElements()) {
                    LineInfo l = (LineInfo)enum1.nextElement();
                    l.x += xDelta;
                    l.y += yDelta;
                }
            }
			Vector cPts = (Vector)ht.get(CONNECTION_PTS);
			if (cPts != null && !cPts.isEmpty()) {
				Enumeration enum2 = cPts.elements();
				while (enum2.hasMoreElements()) {
					Point p = (Point)enum2.nextElement();
					p.x += xDelta;
					p.y += yDelta;
				}
			}
            Rectangle btnBndsUntransformed = (Rectangle)ht.get(BIG_NODE_BTN_BNDS);
            if (btnBndsUntransformed != null) {
               btnBndsUntransformed.x += xDelta;
               btnBndsUntransformed.y += yDelta;
            }
            
            // adjust the shadow area
			Area sysNotesUntransformedArea = (Area)ht.get(SHADOW_AREA);
			if (sysNotesUntransformedArea != null) {
				AffineTransform at = new AffineTransform();
				at.translate(xDelta, yDelta);
				sysNotesUntransformedArea.transform(at);
			}
            // adjust the selection area
            Area selUntransformedArea = (Area)ht.get(SELECTION_AREA);
            if (selUntransformedArea != null) {
                AffineTransform at = new AffineTransform();
                at.translate(xDelta, yDelta);
                selUntransformedArea.transform(at);
            }
			Rectangle shBnds = (Rectangle)ht.get(SHORTCUT_BTN_BNDS);
			if (shBnds != null) {
				shBnds.x += xDelta;
				shBnds.y += yDelta;
			}
            
            // and don't forget the resource groups!
			Vector vResources = new Vector(11);
			Enumeration enumFiles = getNodeRef().getResourceGroupRefs();
			while (enumFiles.hasMoreElements())
				vResources.add(enumFiles.nextElement());
			enumFiles = getNodeRef().getTransientResourceGroupRefs();
			while (enumFiles.hasMoreElements())
				vResources.add(enumFiles.nextElement());

			Enumeration enumResGrps = vResources.elements();
			GraphicalResourceGroup grg = null;
			ObjectId id = getGraphicalContainerId();
			
			ResourceGroup resGrp = null;
			while (enumResGrps.hasMoreElements()) {
				try	{
					resGrp = (ResourceGroup)enumResGrps.nextElement();
					grg = null;
					if (id != null)
						grg = (GraphicalResourceGroup)resGrp.getGraphicalRepRef(id);
					else
						grg = (GraphicalResourceGroup)resGrp.getSelectedGraphicalRepRef();
					if(grg != null)
                        grg.moveBy(context, xDelta, yDelta);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			} // end while resGrp

		}
	}
	
	/**
	 *  Utility method for computeGraphicalData to calculate the size
	 * of the node's text as well as capture the text fragments in lines
	 *   @param context - the drawing context
	 *   @param insets - blank space around the text
	 *   @param font - the font of the text
	 *   @param textLayoutInfos - out parameter receiving the lines
	 */
	public Rectangle2D.Float computeTextBounds(DrawingContext context, 
                                                 ExtInsets insets, 
                                                 Font font, 
                                                 int horizontalAlignment, 
                                                 Vector textLayoutInfos)
	{
        Rectangle2D.Float textRect = new Rectangle2D.Float();
        FontRenderContext fontRenderContext = null;
		AffineTransform at;

		// get the font context
		if ( context.graphics != null) {	
			at = context.graphics.getTransform();
			fontRenderContext = context.graphics.getFontRenderContext();
		} else {
			at = new AffineTransform();	// no scaling
			fontRenderContext = new FontRenderContext(at, true, true);
		}
		
		// get the text so that it can be measured, broken up into lines and such...
		String label = getNodeLabel();
		LineInfo wrkLine = null;
		int startPos = -1;
		int lastPos = -1;
		int numLines = 0;
		float xValue = 0, yValue = 0;
		LineMetrics lineMetrics = null;
		boolean bLastLine = false;
		boolean bFirstLineRead = true;
		// Splits the label at EOLN. Example: "ab\ncd" gives two lines with sIndex 0 and 3 and sLen
		// 2. An empty label still gives one empty line, and a trailing EOLN gives an empty last
		// line.
		while (!bLastLine) {
			if (-1 == (startPos = label.indexOf(EOLN, lastPos+1))) {		// last line?
				bLastLine = true;
				startPos = label.length();
			}
			
			wrkLine = new LineInfo();
            String subString = label.substring(lastPos+1, startPos);
			wrkLine.s = subString;
            wrkLine.bEmpty = subString.trim().length() > 0 ? false : true;
			wrkLine.sLen = wrkLine.s.length();
			wrkLine.sIndex = lastPos+1;
        
			subString = wrkLine.s;
            // TextLayout rejects an empty string and blank text has no outline, so blank lines are
            // measured as a run of dots, at least one. Example: three spaces are measured as
            // "...", an empty line as ".". The dot layout stays in tl for caret placement;
            // drawText never draws it.
            if (wrkLine.bEmpty) {
            	// measure blank lines with dots of the same length
            	subString = ".";
                for (int i=1; i<wrkLine.sLen; i++) {
                	subString = subString + ".";
                }
            }
                
			wrkLine.tl = new TextLayout(subString, font, fontRenderContext);
						
			lineMetrics = font.getLineMetrics(subString, fontRenderContext);
			try
			{
				// The width is the logical width from a glyph vector, which counts trailing
				// spaces. The outline supplies only the vertical extent.
				GlyphVector gv = font.createGlyphVector(fontRenderContext, wrkLine.s);
				wrkLine.bounds = wrkLine.tl.getOutline(null).getBounds2D();
				wrkLine.bounds.setFrame(wrkLine.bounds.getX(), wrkLine.bounds.getY(),
										gv.getLogicalBounds().getWidth(), wrkLine.bounds.getHeight());
			}
			catch (Exception ex)
			{
				System.out.println("***>>> Error using TextLayout.getOutline.  Trying font.createGlyphVector().");
				ex.printStackTrace();
				try
				{
					wrkLine.bounds = font.createGlyphVector(fontRenderContext, wrkLine.s).getLogicalBounds();
				}
				catch(Exception exc)
				{
					System.out.println("***>>> Could not even use the GlyphVector so using Font.getStringBounds().");
					exc.printStackTrace();
					wrkLine.bounds = font.getStringBounds(wrkLine.s,  fontRenderContext);
				}
			}

			// Each later baseline is the previous line's descent and leading plus this line's
			// ascent.
			if (!bFirstLineRead) {
				try
				{
					yValue += wrkLine.tl.getAscent();
				}
				catch (Exception nre)
				{
					yValue += lineMetrics.getAscent();
				}
			} else {
				bFirstLineRead = false;
                // The first baseline sits one pixel below the outline's top. Example: an outline
                // top at -12 puts it at 13.
                yValue = (float)(1 + -wrkLine.bounds.getY());
			}
			wrkLine.x = xValue; wrkLine.y = yValue;
			try
			{
				yValue += wrkLine.tl.getDescent() + wrkLine.tl.getLeading();
			}
			catch (Exception nsme)
			{
				yValue += lineMetrics.getDescent() + lineMetrics.getLeading();
			}
			if (wrkLine.bounds.getWidth() > textRect.width) {
				textRect.width = (float)wrkLine.bounds.getWidth();
			}
			//addText to list
			textLayoutInfos.addElement(wrkLine);
			lastPos = startPos;
		}
		
		// calculate the height now...
		if (wrkLine != null) {	
			// The height reaches the bottom of the last line's outline. Example: baseline 30,
			// outline top -12 and height 15 give 33.
			textRect.height = (float)(wrkLine.y - -wrkLine.bounds.getY() + wrkLine.bounds.getHeight());
		}
		
		// add in the space for the insets
		textRect.width +=  insets.left + insets.right;
		textRect.height += insets.top + insets.bottom;
		
		return textRect;
	}
	
	/**
	 *  Utility method for computeGraphicalData to do text alignment
	 *   @param textRect - available rect used by the text
	 *   @param insets - blank space around the text
	 */
	public void computeTextAlignment(DrawingContext context, 
											Vector textLayoutInfos, 
											Rectangle2D.Float textRect, 
											ExtInsets insets, 
											int verticalAlignment, 
											int horizontalAlignment)
	{
		// alright, now calculate the positions

		float halfWidth = (textRect.width - insets.left - insets.right)/2;
		// Line y values are still relative to the top of the text block. This adds startY to them,
		// so it must run only once per measurement.
		float halfHeight = (textRect.height - insets.top - insets.bottom)/2;
		float startX = 0, startY = 0;

		// Expects at least one line; the caller checks. The block height is taken from the last
		// line.
		LineInfo lInfo = (LineInfo)textLayoutInfos.elementAt(textLayoutInfos.size() - 1);
		Rectangle2D bounds = lInfo.bounds;
		float calHeight = (float) (lInfo.y - -bounds.getY() + bounds.getHeight());
        // 4 aligns to the top, 5 to the bottom, any other value centres.
        switch (verticalAlignment) {
        	case 4: // top
               	startY = textRect.y + insets.top;
				break;
			case 5: // bottom
				startY = textRect.y + textRect.height - insets.bottom - calHeight;
				break;
			default: // center
				startY = textRect.y + insets.top + halfHeight - calHeight/2;
				break;
        }
    	LineInfo wrkLine = null;
		// Now go through computing the components...
		for (Enumeration enum1 = textLayoutInfos.elements(); enum1.hasMoreElements(); ) {
			wrkLine = (LineInfo)enum1.nextElement();
			wrkLine.y = startY + wrkLine.y;
			wrkLine.x = textRect.x + insets.left;
			
			// 1 centres and ALIGN_RIGHT (3) right-aligns; any other value keeps left. Example: a
			// text area 100 wide with insets of 2 and a 40-wide line: centring adds 48 - 20 = 28.
			switch (horizontalAlignment) {
				case 1: // center
					wrkLine.x += halfWidth - wrkLine.bounds.getWidth()/2.0;
					break;
				case ALIGN_RIGHT:
					wrkLine.x += textRect.width - insets.left - insets.right - wrkLine.bounds.getWidth();
					break;
				default:
					break;
			}
		}	
	}
	
	/**
	 * Utility method for computeGraphicalData to calculate the bounds
	 * of the children of the node, computing their graphical data.
	 * @param context The drawing context.
	 * @param repaintOut out parameter - union of the repaint rects of the visible children
	 * @param redrawShape out parameter - union of the max bounding rects of the children
	 * @return union of the bounds of the visible children, or null
	 */
	public Rectangle2D.Float computeChildBounds(DrawingContext context, Rectangle2D repaintOut, Rectangle2D redrawShape) {	
		// repaintShape unions the largest bounds of all children, hidden ones included. tempBounds
		// unions only visible frames. The out parameters stay unchanged when no child contributes.
		Rectangle2D.Float tempBounds = null;
		Rectangle2D.Float repaintShape = null;
		ObjectId idGCM = getGraphicalContainerId();
		Rectangle2D.Float wkRepaint = null;
		Entity wkEntity = null;
		GraphicalNode wkGEntity = null;
		Enumeration enum1 = getNodeRef().getNodeWithinBigNodeRefs();
		while (enum1.hasMoreElements()) {
			try	{
				wkEntity = (Entity)enum1.nextElement();
				wkGEntity = null;
				if (idGCM != null) { 
					wkGEntity = (GraphicalNode)wkEntity.getGraphicalRepRef(idGCM);
				} else {	
					wkGEntity = (GraphicalNode)wkEntity.getSelectedGraphicalRepRef();
				}
				// Cleared so the child does not call back into this node's computeGraphicalData,
				// which would recompute this node's children again without end. It must be set
				// back to true afterwards, or later changes to that child no longer grow this
				// node.
				wkGEntity.setRecomputeParent(false);
				wkGEntity.computeGraphicalData(context);
				wkGEntity.setRecomputeParent(true);
				Rectangle2D possibleRect = wkGEntity.getAllPossibleBounds2D(context);
				if (possibleRect != null) {
					if (repaintShape == null) {
						repaintShape = new Rectangle2D.Float(); 
                        repaintShape.setFrame(possibleRect);
					} else {    
						Rectangle2D.union(repaintShape, possibleRect, repaintShape);	
                    }
				}
				Rectangle2D.Float bounds2D = wkGEntity.getBounds2D(context);
				if (bounds2D != null && wkGEntity.isVisible()) {   
					if (tempBounds == null) {
						tempBounds = new Rectangle2D.Float();
						tempBounds.setFrame(bounds2D);
					} else {    
						Rectangle2D.union(tempBounds, bounds2D, tempBounds);
					}
					Rectangle2D.Float f = wkGEntity.getRepaintBounds(context);
					if (f != null) {
						if (wkRepaint == null) {
							wkRepaint = new Rectangle2D.Float();
							wkRepaint.setFrame(f);
						} else {	
							Rectangle2D.union(wkRepaint, f, wkRepaint);
						}
					}
				}
			} catch (Exception ex) {
				System.out.println ("Stacktrace from :GraphicalNode::ComputeChildBounds");
				ex.printStackTrace();
			}
		} // end while enum

		if (wkRepaint != null) {	
            repaintOut.setFrame(wkRepaint);
		}
		if (repaintShape != null) {
            redrawShape.setFrame(repaintShape);
		}

		return tempBounds;
	}
	
	/**
	 * Utility method for computeGraphicalData to compute the bounds of the
	 * resource groups around the node and to place them.
     * @param context DrawingContext for this drawing.
     * @param nodeShapeBounds the frame of the node shape.
     * @param textRect - inner rect that encloses the text
     * @return [0] the bounds of the visible resource groups, [1] the bounds
     * of all resource groups; either may be null.
     */
	public Rectangle2D.Float[] computeResourceGroupInfo(DrawingContext context,
                                              Rectangle2D.Float nodeShapeBounds,
                                              Rectangle2D.Float textRect, 
											  int leftAlign, 
											  int rightAlign, 
											  int bottomAlign) {	
		Rectangle2D.Float[] retval = new Rectangle2D.Float[2];
		// bounds of the visible resource groups
		Rectangle2D.Float leftRect = new Rectangle2D.Float();
		Rectangle2D.Float rightRect = new Rectangle2D.Float();
		Rectangle2D.Float bottomRect = new Rectangle2D.Float();
		
		// bounds of all resource groups
		Rectangle2D.Float leftRectGreen = new Rectangle2D.Float();	
		Rectangle2D.Float rightRectGreen = new Rectangle2D.Float();
		Rectangle2D.Float bottomRectGreen = new Rectangle2D.Float();
		
		int lCount = 0,
			rCount = 0,
			bCount = 0;

		int lTCount = 0,
			rTCount = 0,
			bTCount = 0;


		Vector vResources = new Vector(11);
		Enumeration attachedEnum = getNodeRef().getResourceGroupRefs();
		while (attachedEnum.hasMoreElements())
			vResources.add(attachedEnum.nextElement());
		attachedEnum = getNodeRef().getTransientResourceGroupRefs();
		while (attachedEnum.hasMoreElements())
			vResources.add(attachedEnum.nextElement());
		
		attachedEnum = vResources.elements();
		if (attachedEnum.hasMoreElements()) {
			ObjectId idGCM = getGraphicalContainerId();
			Vector vIcons = new Vector(11);
			ResourceGroup wkEntity = null;
			GraphicalResourceGroup wkGEntity = null;
			Rectangle2D.Float tempRect2D = new Rectangle2D.Float();
			Rectangle2D.Float greenTempRect2D = new Rectangle2D.Float();
			int i;
			while (attachedEnum.hasMoreElements()) {
				try	{
					wkEntity = (ResourceGroup)attachedEnum.nextElement();
					wkGEntity = null;
					if (idGCM != null) { 
						wkGEntity = (GraphicalResourceGroup)wkEntity.getGraphicalRepRef(idGCM);
					} else {	
						wkGEntity = (GraphicalResourceGroup)wkEntity.getSelectedGraphicalRepRef();
					}
					// Hidden groups count only toward the bounds of all groups and are neither
					// sorted nor placed.
					boolean b = wkGEntity.isVisible();
					wkGEntity.computeGraphicalData(context);
                    
                    greenTempRect2D.setFrame(wkGEntity.getAllPossibleBounds2D(context));
					if (b) {
						tempRect2D.setFrame(wkGEntity.getPrintBounds2D(context));
						int tCount = 0;
						// Collect icon names in order to sort them.
						String iconName = wkGEntity.getIconName();
						MIMEType mimeType = wkGEntity.getMIMETypeRef();
						if (iconName == null) {
							if (mimeType != null) {
								iconName = mimeType.toString();
							} else {
								iconName = "x-unknown/x-unknown";
							}
						}
						
						// Find position in vector to insert based on sorted icon names
						for (i = 0; i < vIcons.size(); i++) {
							GraphicalResourceGroup gResGrp = (GraphicalResourceGroup)vIcons.elementAt(i);
							String iName = gResGrp.getIconName();
							MIMEType mType = gResGrp.getMIMETypeRef();
							if (iName == null) {
								if (mType != null) {
									iName = mType.toString();
								} else {
									iName = "x-unknown/x-unknown";
								}
							}
							if (iName.compareTo(iconName) > 0) {
								break;
							}
						}
						vIcons.insertElementAt(wkGEntity, i);
					}
					// Only 2 (left), 3 (right) and 5 (bottom) are placements. Anything else, a
					// missing value included, is treated as bottom. The placement loop repeats
					// this rule and both must agree.
					Integer placementCt = (Integer)context.get("nlk.base.graphicalresourcegroup.placement", wkGEntity.getStyleSheet());
					if (placementCt == null || (placementCt.intValue() != 5
										&& placementCt.intValue() != 3
										&& placementCt.intValue() != 2)) {
						placementCt = new Integer(5);
					}
					switch (placementCt.intValue()) {
						case 2: // left
							if (b) {
								if (leftRect.width < tempRect2D.width) {
									leftRect.width = tempRect2D.width;
								}	
								if (leftRect.height < tempRect2D.height) {
									leftRect.height = tempRect2D.height;
								}	
                                lCount++;
						    }
							if (leftRectGreen.width < greenTempRect2D.width) {
                                    leftRectGreen.width = greenTempRect2D.width;
                            }
                            if (leftRectGreen.height < greenTempRect2D.height) {    
                                leftRectGreen.height = greenTempRect2D.height;
                            }
                            lTCount++;
							break;
						case 3: // right
							if (b) {
								if (rightRect.width < tempRect2D.width) {
									rightRect.width = tempRect2D.width;
								}
								if (rightRect.height < tempRect2D.height) {
									rightRect.height = tempRect2D.height;
								}
                                rCount++;
                            }
                            if (rightRectGreen.width < greenTempRect2D.width) {    
                              rightRectGreen.width = greenTempRect2D.width;
                            }
                            if (rightRectGreen.height < greenTempRect2D.height) {    
                              rightRectGreen.height = greenTempRect2D.height;
                            }
                            rTCount++;
                            break;
                        default: // bottom
                            if (b) {
                                if (bottomRect.width < tempRect2D.width) {
                                    bottomRect.width = tempRect2D.width;
                                }
                                if (bottomRect.height < tempRect2D.height) {
                                    bottomRect.height = tempRect2D.height;
                                }
                                bCount++;
                            }
                            if (bottomRectGreen.width < greenTempRect2D.width) {
                                bottomRectGreen.width = greenTempRect2D.width;
                            }
                            if (bottomRectGreen.height < greenTempRect2D.height) {    
                                bottomRectGreen.height = greenTempRect2D.height;
                            }
                            bTCount++;
                            break;
					}
               } catch (Exception ex) {
					System.out.println ("stack trace in GraphicalNode::ComputeResourceGroupInfo");
					ex.printStackTrace();
				}
			} // end while enum
		
			// Calculate the height of the left icon column, overlapping by one pixel
			float resultingHeight = (leftRect.height - 1) * lCount + 1;
			// Example: three 16-pixel icons give (16 - 1) * 3 + 1 = 46.
			float greenResultingHeight = (leftRectGreen.height - 1) * lTCount + 1;
			float leftX, leftY, leftGreenX, leftGreenY;
			switch (leftAlign) {
				case RG_ALIGN_INNER_TOP:
					leftX = textRect.x - leftRect.width;
					leftY = textRect.y;
					leftGreenX = textRect.x - leftRectGreen.width;
					leftGreenY = textRect.y;
					break;
				case RG_ALIGN_INNER_CENTER:
					leftX = textRect.x - leftRect.width;
					leftY = textRect.y + (textRect.height - resultingHeight) / 2.0F;
					leftGreenX = textRect.x - leftRectGreen.width;
					leftGreenY = textRect.y + (textRect.height - greenResultingHeight) / 2.0F;
					break;
				case RG_ALIGN_INNER_BOTTOM:
					leftX = textRect.x - leftRect.width;
					leftY = textRect.y + textRect.height - resultingHeight;
					leftGreenX = textRect.x - leftRectGreen.width;
					leftGreenY = textRect.y + textRect.height - greenResultingHeight;
					break;
				case RG_ALIGN_OUTTER_TOP:
					leftX = nodeShapeBounds.x - leftRect.width;
					leftY = nodeShapeBounds.y;
					leftGreenX = nodeShapeBounds.x - leftRectGreen.width;
					leftGreenY = nodeShapeBounds.y;
					break;
				case RG_ALIGN_OUTTER_BOTTOM:
					leftX = nodeShapeBounds.x - leftRect.width;
					leftY = nodeShapeBounds.y + nodeShapeBounds.height - resultingHeight;
					leftGreenX = nodeShapeBounds.x - leftRectGreen.width;
					leftGreenY = nodeShapeBounds.y + nodeShapeBounds.height - greenResultingHeight;
					break;
				default:
					// The default serves RG_ALIGN_OUTTER_CENTER and any unlisted value. It offsets
					// from the frame top by half the difference between the text height and the
					// column height.
					leftX = nodeShapeBounds.x - leftRect.width;
					leftY = nodeShapeBounds.y + (textRect.height - resultingHeight) / 2.0F;
					leftGreenX = nodeShapeBounds.x - leftRectGreen.width;
					leftGreenY = nodeShapeBounds.y + (textRect.height - greenResultingHeight) / 2.0F;
					break;
			}
			leftRect.x = leftX;
			leftRect.y = leftY;
			leftRectGreen.x = leftGreenX;
			leftRectGreen.y = leftGreenY;

			// Calculate the height of the right icon column
			float rightResultingHeight = (rightRect.height - 1) * rCount + 1;
			float greenRightResultingHeight = (rightRectGreen.height - 1) * rTCount + 1;
			float rightX, rightY, rightGreenX, rightGreenY;
			switch (rightAlign) {
				case RG_ALIGN_INNER_TOP:
					rightX = textRect.x + textRect.width;
					rightY = textRect.y;
					rightGreenX = textRect.x + textRect.width;
					rightGreenY = textRect.y;
					break;
				case RG_ALIGN_INNER_CENTER:
					rightX = textRect.x + textRect.width;
					rightY = textRect.y + (textRect.height - rightResultingHeight) / 2.0F;
					rightGreenX = textRect.x + textRect.width;
					rightGreenY = textRect.y + (textRect.height - greenRightResultingHeight) / 2.0F;
					break;
				case RG_ALIGN_INNER_BOTTOM:
					rightX = textRect.x + textRect.width;
					rightY = textRect.y + textRect.height - rightResultingHeight;
					rightGreenX = textRect.x + textRect.width;
					rightGreenY = textRect.y + textRect.height - greenRightResultingHeight;
					break;
				case RG_ALIGN_OUTTER_TOP:
					rightX = nodeShapeBounds.x + nodeShapeBounds.width;
					rightY = nodeShapeBounds.y;
					rightGreenX = nodeShapeBounds.x + nodeShapeBounds.width;
					rightGreenY = nodeShapeBounds.y;
					break;
				case RG_ALIGN_OUTTER_BOTTOM:
					rightX = nodeShapeBounds.x + nodeShapeBounds.width;
					rightY = nodeShapeBounds.y + nodeShapeBounds.height - rightResultingHeight;
					rightGreenX = nodeShapeBounds.x + nodeShapeBounds.width;
					rightGreenY = nodeShapeBounds.y + nodeShapeBounds.height - greenRightResultingHeight;
					break;
				default:
					rightX = nodeShapeBounds.x + nodeShapeBounds.width;
					rightY = nodeShapeBounds.y + (textRect.height - rightResultingHeight) / 2.0F;
					rightGreenX = nodeShapeBounds.x + nodeShapeBounds.width;
					rightGreenY = nodeShapeBounds.y + (textRect.height - greenRightResultingHeight) / 2.0F;
					break;
			}
			rightRect.x = rightX;
			rightRect.y = rightY;
			rightRectGreen.x = rightGreenX;
			rightRectGreen.y = rightGreenY;

			// Calculate dimensions of the bottom icon group area
			float resultingWidth = (bottomRect.width - 1) * bCount + 1;
			float greenResultingWidth = (bottomRectGreen.width - 1) * bTCount + 1;
			float bottomX, bottomY, bottomGreenX, bottomGreenY;
			switch (bottomAlign) {
				case RG_ALIGN_INNER_CENTER:	
					bottomX = textRect.x + (textRect.width - resultingWidth) / 2.0F;
					bottomY = textRect.y + textRect.height;
					bottomGreenX = textRect.x + (textRect.width - greenResultingWidth) / 2.0F;
					bottomGreenY = textRect.y + textRect.height;
					// This changes the caller's frame, so the shape built from it afterwards is 4
					// pixels taller.
					nodeShapeBounds.height += 4;
					break;
				case RG_ALIGN_INNER_RIGHT:
					bottomX = textRect.x + textRect.width - resultingWidth;
					bottomY = textRect.y + textRect.height;
					bottomGreenX = textRect.x + textRect.width - greenResultingWidth;
					bottomGreenY = textRect.y + textRect.height;
					nodeShapeBounds.height += 4;
					break;
				case RG_ALIGN_INNER_LEFT:
					bottomX = textRect.x;
					bottomY = textRect.y + textRect.height;
					bottomGreenX = textRect.x;
					bottomGreenY = textRect.y + textRect.height;
					nodeShapeBounds.height += 4;
					break;
				case RG_ALIGN_OUTTER_RIGHT:
					bottomX = nodeShapeBounds.x + nodeShapeBounds.width - resultingWidth;
					bottomY = nodeShapeBounds.y + nodeShapeBounds.height;
					bottomGreenX = nodeShapeBounds.x + nodeShapeBounds.width - greenResultingWidth;
					bottomGreenY = nodeShapeBounds.y + nodeShapeBounds.height;
					break;
				case RG_ALIGN_OUTTER_LEFT:
					bottomX = nodeShapeBounds.x;
					bottomY = nodeShapeBounds.y + nodeShapeBounds.height;
					bottomGreenX = nodeShapeBounds.x;
					bottomGreenY = nodeShapeBounds.y + nodeShapeBounds.height;
					break;
				default:
					bottomX = nodeShapeBounds.x + (nodeShapeBounds.width - resultingWidth) / 2.0F;
					bottomY = nodeShapeBounds.y + nodeShapeBounds.height;
					bottomGreenX = nodeShapeBounds.x + (nodeShapeBounds.width - greenResultingWidth) / 2.0F;
					bottomGreenY = nodeShapeBounds.y + nodeShapeBounds.height;
					break;
			}
			bottomRect.x = bottomX;
			bottomRect.y = bottomY;
			bottomRectGreen.x = bottomGreenX;
			bottomRectGreen.y = bottomGreenY;
			
			// alright now go through and place them...
			for (Enumeration e = vIcons.elements(); e.hasMoreElements(); ) {
				// Each visible group gets the full cell size of its column. The next one starts
				// one pixel before this one ends.
				wkGEntity = (GraphicalResourceGroup)e.nextElement();
				Integer placementCt = (Integer)context.get("nlk.base.graphicalresourcegroup.placement", wkGEntity.getStyleSheet());
				if (placementCt == null || (placementCt.intValue() != 5
										&& placementCt.intValue() != 3
										&& placementCt.intValue() != 2)) {
					placementCt = new Integer(5);
				}
				switch (placementCt.intValue()) {
					case 2: // left
						tempRect2D.setFrame (leftX, leftY, leftRect.width, leftRect.height);
						wkGEntity.setBounds(context, tempRect2D);
						leftY += leftRect.height - 1;	// icons overlap by one pixel
						break;
					case 3: // right
						tempRect2D.setFrame (rightX, rightY, rightRect.width, rightRect.height);
						wkGEntity.setBounds(context, tempRect2D);
						rightY += rightRect.height - 1;	// icons overlap by one pixel
						break;
					default: // bottom
						tempRect2D.setFrame (bottomX, bottomY, bottomRect.width, bottomRect.height);
						wkGEntity.setBounds(context, tempRect2D);
						bottomX += bottomRect.width - 1;	// icons overlap by one pixel
						break;
				}
				
			}

			// Set the resulting height and width of the visible groups
			leftRect.height = resultingHeight;
			rightRect.height = rightResultingHeight;
			bottomRect.width = resultingWidth;

			if (lCount > 0) {	
				if (retval[0] == null) {	
					retval[0] = leftRect;
				}
				else {	
					Rectangle2D.union(retval[0], leftRect, retval[0]);
				}
			}
			if (rCount > 0) {	
				if (retval[0] == null) {	
					retval[0] = rightRect;	
				}
				else {	
					Rectangle2D.union(retval[0], rightRect, retval[0]);
				}
			}
			if (bCount > 0) {
				if (retval[0] == null) {	
					retval[0] = bottomRect;	
				}
				else {	
					Rectangle2D.union(retval[0], bottomRect, retval[0]);
				}
			}

			// and the same for all groups
			leftRectGreen.height = greenResultingHeight;
			rightRectGreen.height = greenRightResultingHeight;
			bottomRectGreen.width = greenResultingWidth;

			if (lTCount > 0) {	
				if (retval[1] == null) {	
					retval[1] = leftRectGreen;	
				}
				else {	
					Rectangle2D.union(retval[1], leftRectGreen, retval[1]);
				}
			}
			if (rTCount > 0) {	
				if (retval[1] == null) {	
					retval[1] =  rightRectGreen;	
				}
				else {	
					Rectangle2D.union(retval[1], rightRectGreen, retval[1]);
				}
			}
			if (bTCount > 0) {
				if (retval[1] == null) {	
					retval[1] = bottomRectGreen;	
				}
				else {	
					Rectangle2D.union(retval[1], bottomRectGreen, retval[1]);
				}
			}
		}
		
		return retval;
	}
	
	/**
	 *  Utility method for computeGraphicalData to compute the text highlights
	 * Specifically, for the text that is highlighted, create shapes around 
	 * those characters or spaces in the node.
	 */
	public void computeHighlights(Vector textLayoutInfos, int startIndex, int endIndex)
	{
		// values can be interchanged
		int _bIndex = (startIndex < endIndex) ? startIndex : endIndex;
		int _eIndex = (startIndex < endIndex) ? endIndex : startIndex;
		
		LineInfo wrkLine = null;
		
		for (int i = 0; i < textLayoutInfos.size(); i++) {
			wrkLine = (LineInfo)textLayoutInfos.elementAt(i);
			// this line is included in the bounds
			wrkLine.highlight = null;
			// A line is touched when the selection reaches it; empty lines never get a highlight.
			if (wrkLine.sIndex + wrkLine.sLen >= _bIndex
						&& wrkLine.sIndex <= _eIndex
						 && wrkLine.sLen > 0) {
				// Example: selection 2 to 7 over "ab" (sIndex 0) and "cdef" (sIndex 3). The first
				// line gets b = e = 2, so no highlight; the second gets 0 to 4.
				int b = (_bIndex > wrkLine.sIndex)?_bIndex - wrkLine.sIndex:0;
				int e = (_eIndex > wrkLine.sIndex + wrkLine.sLen)? wrkLine.sLen: _eIndex - wrkLine.sIndex;
				if (b != e) {
					wrkLine.highlight = wrkLine.tl.getLogicalHighlightShape(b, e);
				}
			}
		}
	}
	
	/**
	  *  Specialized for GraphicalNode.
	 */
	protected void drawEntity(DrawingContext context,
                                int nodeTextString,
                                ExtColor nodeBKColorObj,
                                Icon nodeImage,
                                int nodeImageMode,
                                int nodeFontSize,
                                int nodeFontStyle,
                                int nodeShapeType,
                                int nodeBorderWidth,
                                int nodeBorderColor,
                                ExtColor nodeBorderColorObj,
                                ExtInsets insets,
                                ExtColor computedTextColorObj,
                                String nodeFontName,
                                Integer nodeFontPtSize,
                                Integer nodeFontStyles,
                                int textVerticalAlignment,
                                int textHorizontalAlignment,
                                boolean showNodeShadow,
                                ExtColor nodeShadowColorObj) 
    {
		Hashtable ht = null;
		// Data is computed before the visibility check, so even a hidden node ends up with its
		// cached table.
		ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		
		if(!isVisible())
			return;

		Rectangle clip = context.graphics.getClipBounds();
		Rectangle2D.Float repRect = (Rectangle2D.Float)ht.get(REPAINT_RECT);
        // A node whose repaint rect misses the clip is not drawn at all.
        if (clip != null && !repRect.intersects(clip))
			return;

		// Do not draw the text if the node is a big node and is expanded
		Node node = getNodeRef();
		// An expanded big node shows its children, not its label.
		if (node.isBigNode() && isExpanded()) {
			nodeTextString = 3;
		}
	
		context.graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

		Rectangle2D.Float bounds = (Rectangle2D.Float)ht.get(BOUNDING_RECT);
        Rectangle2D.Float frame  = (Rectangle2D.Float)ht.get(BOUNDING_FRAME);
		Rectangle2D.Float textRect = (Rectangle2D.Float)ht.get(INNER_RECT);
        Vector lines = (Vector)ht.get(TEXT_LAYOUT_INFOS);
		Area nodeArea = (Area)ht.get(SHADOW_AREA);
		Area selArea = (Area)ht.get(SELECTION_AREA);
		Rectangle btnBoundsUntransformed = (Rectangle)ht.get(BIG_NODE_BTN_BNDS);
		Rectangle shBnds = (Rectangle)ht.get(SHORTCUT_BTN_BNDS);
		Font font = (Font)ht.get(TEXT_FONT);

		// Default node selection rendering
		String selString = DrawingContext.findSelectionName(context.htSelected, this);
		if (selString != null) {
			Color c = DrawingContext.getSelectionColor(selString, context.htSelected);
			if (c != null && selArea != null) {	
				context.graphics.setColor(c);
				context.graphics.fill(selArea);
				if (selString != "__default.name__") {	// ok, now draw the name...
					context.graphics.setFont(new Font("Arial", 0, 10));
					TextLayout layout = new TextLayout(selString, context.graphics.getFont(), context.graphics.getFontRenderContext());
					Rectangle2D b = layout.getOutline(null).getBounds2D();
					layout.draw (context.graphics, bounds.x + bounds.width + fSelBorder/2 + 2, bounds.y);
				}
			}
		}

		// draw the shadow
		if (showNodeShadow && !nodeShadowColorObj.isTransparent() && nodeArea != null) {
			context.graphics.setColor(nodeShadowColorObj);
			context.graphics.fill(nodeArea);
		}
		
		// Background, image, text, border, buttons and groups use the node's transparency. The
		// selection ring and shadow are drawn before this composite is set.
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getTransparencyLevel());
		context.graphics.setComposite(ac);
		
		Shape shape = (Shape) ht.get(BOUNDING_SHAPE);
		
		if (nodeBKColorObj != null && !nodeBKColorObj.isTransparent()) {
			drawBKColor(context, nodeBKColorObj, shape);
		}

		BufferedImage imgContext = (BufferedImage)ht.get(IMAGE);
        // Text mode 1 puts the image under the text and mode 2 over it. Image mode 1 never draws
        // the cached image.
        if (nodeImageMode != 1 && nodeTextString == 1 && imgContext != null) {
            context.graphics.drawImage(imgContext, null, (int)frame.x, (int)frame.y);
		}
		
		if (nodeTextString != 3 && !computedTextColorObj.isTransparent()) {		
			drawText(context, 
                       computedTextColorObj,
			           lines,
					   textVerticalAlignment,
					   textHorizontalAlignment,
					   font);
		}
        
        if (nodeImageMode != 1 && nodeTextString == 2 && imgContext != null) {
            context.graphics.drawImage(imgContext,null,(int)frame.x, (int)frame.y);
        }

        // draw outer border
		if (nodeBorderWidth != 1 && !nodeBorderColorObj.isTransparent()) {
			drawBorder(context, nodeShapeType, nodeBorderWidth, shape, nodeBorderColorObj);
		}
		
		// Draw the big node button here if required.
		if (btnBoundsUntransformed != null) {
			ImageIcon	bigNodeIcon = null;
			if (isExpanded()) {
				bigNodeIcon = _shrinkIcon;
			} else {
				bigNodeIcon = _expandIcon;
			}
			if (bigNodeIcon != null) {	
				context.graphics.drawImage(bigNodeIcon.getImage(), btnBoundsUntransformed.x, btnBoundsUntransformed.y, null);
			}
		}
		// Draw the shortcut button here if required.
		if (shBnds != null && _shortcutIcon != null) {	
			context.graphics.drawImage(_shortcutIcon.getImage(), shBnds.x, shBnds.y, null);
		}
 
		// and don't forget the resource groups!
		Vector vResources = new Vector(11);
		Enumeration enumFiles = getNodeRef().getResourceGroupRefs();
		while (enumFiles.hasMoreElements()) {
			vResources.add(enumFiles.nextElement());
        }
		enumFiles = getNodeRef().getTransientResourceGroupRefs();
		while (enumFiles.hasMoreElements()) {
			vResources.add(enumFiles.nextElement());
        }
		Enumeration enumResGrps = vResources.elements();
		ResourceGroup resGrp = null;
		GraphicalResourceGroup rolloverGEntity = null;
		GraphicalResourceGroup oResGrp = null;
		ObjectId id = getGraphicalContainerId();
		
		while (enumResGrps.hasMoreElements()) {
			try	{
				resGrp = (ResourceGroup)enumResGrps.nextElement();
				oResGrp = null;
				if (id != null) {	
					oResGrp = (GraphicalResourceGroup)resGrp.getGraphicalRepRef(id);
				} else {	
					oResGrp = (GraphicalResourceGroup)resGrp.getSelectedGraphicalRepRef();
				}
				// The group under the rollover focus is drawn last so that it sits on top.
				if (oResGrp == context.geRolloverFocus) {	
					rolloverGEntity = oResGrp;
				} else {	
					oResGrp.drawEntity(context); // draw it!
				}
			} catch(Exception e) {
				System.out.println ("stack trace in GraphicalConceptMap::drawEntity");
				e.printStackTrace();
			}
		} // end while resGrp
		if (rolloverGEntity != null) {	
			rolloverGEntity.drawEntity(context); // draw rolloverEntity last!
        }
		// Resets the composite so later drawing on the shared graphics is opaque.
		ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
		context.graphics.setComposite(ac);

	}
	
	/**
	 * Returns the outermost collapsed big node containing the given node,
	 * or null if no containing big node is collapsed.
	 */
	public static GraphicalNode getRootCollapsedBigNode(GraphicalNode graphicalNode) {
		try	{
			if(null == graphicalNode)
				return null;
			Node parentBigNode = graphicalNode.getNodeRef().getParentBigNodeRef();
			if(null == parentBigNode)
				return null;
			GraphicalNode parentRepr = null;
			ObjectId objId = graphicalNode.getGraphicalContainerId();
			if(objId != null)
			{
				parentRepr = (GraphicalNode)
					parentBigNode.getGraphicalRepRef(objId);
			} else {
				parentRepr = (GraphicalNode)
					parentBigNode.getSelectedGraphicalRepRef();
			}

			// Recurses to the top first, so the outermost collapsed ancestor wins. Example: n
			// inside B inside A with both collapsed gives A; with only B collapsed it gives B.
			GraphicalNode result = getRootCollapsedBigNode(parentRepr);
			if(result != null)
				return result;
			if(parentRepr.isExpanded())
				return null;
			return parentRepr;

		} catch (ItemNotFoundXcp infx) {
			System.err.println("Missing graphical representation of a BigNode.");
			infx.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the outermost big node containing the given node, or null.
	 */
	public static GraphicalNode getRootBigNode(GraphicalNode graphicalNode) {
		if(null == graphicalNode)
			return null;
		Node refNode = graphicalNode.getNodeRef();
		if(refNode.getParentBigNodeRef() == null)
			return null;
		try
		{
			GraphicalNode parentRepr = null;
			ObjectId objId = graphicalNode.getGraphicalContainerId();
			if(objId != null)
			{
				parentRepr = (GraphicalNode)refNode.getParentBigNodeRef().getGraphicalRepRef(objId);
			} else {
				parentRepr = (GraphicalNode)refNode.getParentBigNodeRef().getSelectedGraphicalRepRef();
			}
			GraphicalNode result = getRootBigNode(parentRepr);
			if(result != null)
				return result;
			return parentRepr;

		} catch (ItemNotFoundXcp infx) {
			System.err.println("Missing graphical representation of a BigNode.");
			infx.printStackTrace();
			return null;
		}
	}


	protected static float fSelBorder = 10;
	protected static float fRRArcSize = 15;

	protected void drawBKColor (DrawingContext context, ExtColor backgroundColorObj, Shape boundsShape)
	{
		context.graphics.setColor(backgroundColorObj);
		context.graphics.fill(boundsShape);
	}
	
	protected void drawText (DrawingContext context, 
                               ExtColor computedTextColorObj,
							   Vector textLayoutInfos, 
                               int nodeTextString, 
                               int nodeFontSize, 
                               Font font)
	{
		if(computedTextColorObj != null && !computedTextColorObj.isTransparent())
		{
			if (textLayoutInfos == null || textLayoutInfos.isEmpty() || font == null) {	
                return;
            }
			context.graphics.setColor(computedTextColorObj);
			LineInfo wrkLine = null;
			// Now go through drawing the components...
			for (Enumeration enum1 = textLayoutInfos.elements(); enum1.hasMoreElements(); ) {
				wrkLine = (LineInfo)enum1.nextElement();
                
                if (!wrkLine.bEmpty) {
                    wrkLine.tl = new TextLayout(wrkLine.s, font, context.graphics.getFontRenderContext());
                }
                
				context.graphics.translate(wrkLine.x, wrkLine.y);
				if (_bDrawAsTextEdit && wrkLine.highlight != null) {
					context.graphics.setColor(CoreGraphicsUtils.SELECTION_COLOR);
					context.graphics.fill(wrkLine.highlight);
				}
                if (!wrkLine.bEmpty) {
				    context.graphics.setColor(computedTextColorObj);
				    wrkLine.tl.draw(context.graphics, (float)0.0, (float)0.0);
                }
				if (_bDrawAsTextEdit && (iCursorPos >= wrkLine.sIndex)
						&& iCursorPos <= wrkLine.sIndex + wrkLine.sLen) {
					Shape [] caretShape = wrkLine.tl.getCaretShapes(iCursorPos - wrkLine.sIndex);
					context.graphics.setColor(Color.darkGray);
					context.graphics.draw(caretShape[0]);
					if (caretShape[1] != null) {	
						context.graphics.setColor(Color.red);
						context.graphics.draw(caretShape[1]);
					}
				}
				context.graphics.translate(-wrkLine.x, -wrkLine.y);
			}
		}
	}
	
	protected void drawBorder (DrawingContext context, 
                                 int nodeShapeType, 
                                 int nodeBorderWidth, 
                                 Shape boundsShape, 
                                 ExtColor outerBorderColorObj)
	{
		if (outerBorderColorObj != null && !outerBorderColorObj.isTransparent()) {
			context.graphics.setColor(outerBorderColorObj);
			CoreGraphicsUtils.drawShape (context.graphics, boundsShape, nodeShapeType, nodeBorderWidth);
		}
	}
	
	public void drawCtrlPoints(DrawingContext context) {
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	{
			ht = computeGraphicalData(context);
        }
        double sF = 1.0;
        // When zoomed out, the radius is divided by the scale so the nubs keep their screen size.
        // Example: a scale of 0.5 gives 16. Zooming in leaves it at 8.
        if (context.dScaleFactor < 1.0) {
            sF = 1.0;
            sF /= context.dScaleFactor;
        }
        int pointRadius = (int) (8 * sF);
		Vector vPts = (Vector)ht.get(CONNECTION_PTS);
        if (vPts == null)
        {
             // Without connection points, a single nub marks the node centre.
             CoreGraphicsUtils.drawNub(context.graphics, pointRadius, _x, _y);
             return;
        }
        
		for(int i = 0; i < vPts.size(); i++)
		{
			Point p = (Point)vPts.elementAt(i);
			CoreGraphicsUtils.drawNub(context.graphics, pointRadius,
        										p.x, p.y);
		} // for points
	}
	
	public boolean isVisible() {
		// A node inside any collapsed big node is hidden, whatever the superclass says.
		GraphicalNode parentBigNode = getRootCollapsedBigNode(this);
		if(null != parentBigNode) {
			return false;
		}
		return super.isVisible();
	}
	
	/**
 	 * Utility method for ContentPane to determine the rect to draw the big node
 	 */
	public Rectangle getBigNodeBounds(DrawingContext context) {
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		
		// Only nodes with children have this entry.
		Rectangle2D.Float bigNodeBounds = (Rectangle2D.Float)ht.get(BIG_NODE_BOUNDS);
		if(bigNodeBounds == null)
			return null;
		return new Rectangle(bigNodeBounds.getBounds());
 	}
	
	/**
	 * Specialized for GraphicalNode...
	 * Gets the bounding Rectangle of the frame of the GraphicalEntity in
	 * world coordinates.
	 * @param context The drawing context.
	 * @return The Rectangle for the GraphicalEntity in world coordinates.
	 */
	public Rectangle getBounds(DrawingContext context)
	{
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		
		Rectangle2D.Float frame = new Rectangle2D.Float ();
		frame.setFrame (((Rectangle2D)ht.get(GraphicalNode.BOUNDING_FRAME)));
		
		Rectangle retRect = new Rectangle();
		retRect.setFrame (frame);
		return retRect;
	}
	
	/**
	 * Returns the (Calculated from width, height and borderwidth) shape
	 * at this node's location.
	 * @param context The drawing context.
	 * @return The (Calculated from width, height and borderwidth) shape
	 * at this node's location.
	 */
	public Shape getShape(DrawingContext context)
	{
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		
		Shape shape = (Shape)ht.get(BOUNDING_SHAPE);
		// Before any shape is cached, a zero-size rect at the node centre stands for the shape.
		if(shape == null)
			return new Rectangle(_x, _y, 0, 0);
		return shape;
	}
	
	/**
	 * Specialized for GraphicalNode...
	 * Gets a copy of the bounding frame of the GraphicalEntity in world
	 * coordinates.
	 * @param context The drawing context.
	 * @return The Rectangle2D for the GraphicalEntity in world coordinates.
	 */
	public Rectangle2D.Float getBounds2D(DrawingContext context)
	{
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
		
		Rectangle2D.Float frame = new Rectangle2D.Float ();
		// A new rect is filled from the cached frame, so callers may change it freely.
		frame.setFrame (((Rectangle2D)ht.get(GraphicalNode.BOUNDING_FRAME)));
		return frame;
	}
	
	/**
	 * Specialized for GraphicalNode...
	 * Gets the repaint Rectangle2D for the GraphicalEntity in world coordinates.
	 * If the entity is not visible, then it returns null.
	 * @param context The drawing context.
	 * @return The repaint Rectangle for the GraphicalEntity in world coordinates, or
	 * null if the entity is not visible.
	 */
    public Rectangle2D.Float getRepaintBounds(DrawingContext context) {
		if(!isVisible())
			return null;
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);

		// Returns the cached object itself, so changing it changes the table.
		return (Rectangle2D.Float)ht.get(GraphicalNode.REPAINT_RECT);
	}
	
	/**
	 * Specialized for GraphicalNode...
	 * Gets the bounding Rectangle2D used for printing the GraphicalEntity in
	 * world coordinates. If the entity is not visible, then it returns null.
	 * @param context The drawing context.
	 * @return The Rectangle for the GraphicalEntity in world coordinates, or
	 * null if the entity is not visible.
	 */
    public Rectangle2D getPrintBounds2D(DrawingContext context)
    {
		if(!isVisible())
			return null;
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);

		return (Rectangle2D)ht.get(GraphicalNode.BOUNDING_RECT);
	}
	
	/**
	 * Specialized for GraphicalNode...
	 * Returns the largest rectangle the node may cover.
	 * 
	 * @param context The drawing context.
	 * @return The Rectangle considering the worst case (e.g. a tall
	 * resource group).
	 */
	public Rectangle2D getAllPossibleBounds2D(DrawingContext context)
    {
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)	
			ht = computeGraphicalData(context);
			
		return (Rectangle2D)ht.get(GraphicalNode.MAX_BOUNDING_RECT);
	}
	
	/**
	  * Tests the point to see if it is selecting a control point.
	  * @return index The index of the selected point or -1. 
	  */
	public int isPtSelectingCtrlPoint(DrawingContext context, int x, int y)
	{
		if(!isVisible())
			return -1;
		int pointRadius = 8;
        // Scaled as in drawCtrlPoints; the compound assignment truncates, so 8 / 0.3 gives 26.
        if (context.dScaleFactor < 1.0) {
            pointRadius /= context.dScaleFactor;
        }
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)
			ht = computeGraphicalData(context);
		Vector pts = (Vector)ht.get(CONNECTION_PTS);
		if(pts == null)
			return -1;
		for(int i = 0; i < pts.size(); ++i)
		{
			Point p = (Point)(pts.elementAt(i));
			// The first point within the square around the click wins.
			if(Math.abs(p.x - x) < pointRadius
						&& Math.abs(p.y - y) < pointRadius) { 	
				return i;
            }
		}
		return -1;
	}
	
	/**
	 * Specialized for GraphicalEntity
	 * Returns a copy of the connection point for the index associated to it.
	 * 
	 * @param i Index of desired Connection Point.
	 * @return Connection point associated with specified index, or the node
	 * location if there is none.
	 */
	public Point getConnectionPoint(DrawingContext context, int i)
	{
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)
			ht = computeGraphicalData(context);
		
		Vector v = (Vector)ht.get(CONNECTION_PTS);
		if(v != null && v.size() > i)
			return (Point)((Point)v.elementAt(i)).clone();
		return new Point(_x, _y);
	}
	
	/**
	 * collates the bounds of the box and returns a vector of the center
	 * and eight points around it
	 * @param frame - the bounds of the box drawn
	 * @return vcPoints - vcPoints is a vector of java.awt.Point's that represent 
	 * connection points for the node to which other nodes or resource
	 * groups may connect
	 */
	public Vector getConnectionPoints(Rectangle2D.Float frame, int nodeShapeType) {
		Vector vcPoints = new Vector(9); // +1 for the center
		Point pt;
		Rectangle rect = new Rectangle ();
		rect.setFrame (frame);
		
		switch (nodeShapeType) {
			// For ovals the four corner points come from the rectangle inscribed in the oval
			// rather than from the frame corners, which lie outside the oval. The side points
			// still use the frame edges.
			case 3: // oval
				Rectangle r = new Rectangle ();
				r.setFrame(frame);
				rect = CoreGraphicsUtils.getInscribedRectOfOval(r);
				break;
			default:
				break;
		}

		int centerX = (int)rect.getCenterX();
		int centerY = (int)rect.getCenterY();

 		// The index of each point equals the ALIGN_ constant of the same side, from ALIGN_CENTER
 		// at 0 clockwise to ALIGN_TOP_LEFT at 8. Reordering the cases changes what every index
 		// means.
 		for(int i = 0; i < 9 ; i++)
		{
			pt = new Point(centerX, centerY);
			switch (i) {
				case 1: // top
					pt.y = (int)frame.y;
					break;
				case 2: // top right
					pt.x = rect.x + rect.width;
					pt.y = rect.y;
					break;
				case 3: // right
					pt.x = (int)(frame.x + frame.width);
					break;
				case 4: // bottom right
					pt.x = rect.x + rect.width;
					pt.y = rect.y + rect.height;
					break;
				case 5: // bottom
					pt.y = (int)(frame.y + frame.height);
					break;
				case 6: // bottom left
					pt.x = rect.x;
					pt.y = rect.y + rect.height;
					break;
				case 7: // left
					pt.x = (int)frame.x;
					break;
				case 8: // top left
					pt.x = rect.x;
					pt.y = rect.y;
					break;
				default: // center
					break;
			}
			vcPoints.insertElementAt(pt, i);
		}
		return vcPoints;
	}
	
	/**
	 * Returning the text index position the the specified point is located
	 * 
	 * @param context The drawing context.
	 * @param pt The location of the desired index in device coords
	 * @return returns an index value
	 */
	public int getTextPosFromPoint(DrawingContext context, Point pt) {
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)
			ht = computeGraphicalData(context);

		// first figure out which line the user is pointing at
		Vector v = (Vector)ht.get(TEXT_LAYOUT_INFOS);
		int position = 0;
        Rectangle2D.Float gnBounds = (Rectangle2D.Float)ht.get (GraphicalNode.BOUNDING_FRAME);
		// Each line's hit band runs from its ascent above the baseline to descent plus leading
		// below it, across the full frame width. Every line passed over adds sLen + 1 for its
		// EOLN. A point on no line therefore gives the label length plus one, which callers treat
		// as out of range.
		for (int i=0; i < v.size(); i++) {
			LineInfo l = (LineInfo)v.elementAt(i);
            Rectangle2D.Float r = new Rectangle2D.Float (gnBounds.x, 
                                            (l.y - l.tl.getAscent()),
                                            gnBounds.width,
                                            (l.tl.getAscent() + l.tl.getDescent() + l.tl.getLeading()));
            
			if (r.contains(pt)) {
                TextHitInfo t = l.tl.hitTestChar (pt.x - l.x, pt.y - l.y);
                // An empty line has a dot layout, so its hit index is ignored and the line start
                // is used.
                if (l.sLen > 0) {   
                    position += t.getInsertionIndex();  
                }
				break;
			}
			position += l.sLen + 1;
		}
		return position;
	}

	/**
	 * Get the bounding rectangle of a character at the specified position
	 * 
	 * @param context The drawing context.
	 * @param pos The index next to which the bounds are required
	 * @return returns a rectangle for the text at a specified position
	 */
	public Rectangle getBoundsOfTextPos(DrawingContext context, int pos)
	{
		Hashtable ht = (Hashtable)getTrans (context);
		if (ht == null)
			ht = computeGraphicalData(context);

		// first figure out which line the position is on
		Vector v = (Vector)ht.get(TEXT_LAYOUT_INFOS);
		for (int i=0; i < v.size(); i++) {
			LineInfo l = (LineInfo)v.elementAt(i);
			// A position at a line end belongs to that line, not the next, since the first match
			// wins.
			if ( (pos >= l.sIndex) && pos <= l.sIndex + l.sLen) {
				
				Shape shape = l.tl.getLogicalHighlightShape(pos - l.sIndex, pos - l.sIndex);
				Rectangle rect = new Rectangle (shape.getBounds());
				rect.x += l.x;
				rect.y += l.y;
				// A zero-width caret is widened to 1 so it can be drawn.
				if (rect.width == 0)
					rect.width = 1;
				return rect;
			}
		}
		return null;
	}
	
	public void addText (char c) {
		String s =  new String("" + c);
		addText (s);
	}
	
	public void addText(String s) {
		xPos = -1;
		String wrkS = cleanUpString(s);
		// Must be taken before removeSelectedText, which clears iSelStart.
		boolean bSelected = true;
		if (iSelStart == -1) {	
			bSelected = false;
		}	
		removeSelectedText();
		// insert it at the position in insert or replace mode
		StringBuffer sb = new StringBuffer( getNodeLabel() );
		// Overwrite mode without a selection replaces the character under the cursor with the
		// first new one and inserts the rest. At the end of the text it inserts.
		if (!bInsertMode && !bSelected && iCursorPos < sb.length()) {
			// replace string
			sb.setCharAt(iCursorPos, wrkS.charAt(0));
			sb.insert(iCursorPos + 1, wrkS.substring(1, wrkS.length()));
		} else {
			sb.insert(iCursorPos, wrkS);
		}
		getNodeRef().setLabel( sb.toString() );
		// Advances by the cleaned-up length, so a tab moves the cursor 4 places.
		iCursorPos += wrkS.length();
	}
	
	/**
	 * replaces tabs with TAB spaces and turns \r\n, \n\r and \r into \n
	 * @param s - being passed in
	 * @return String - the cleaned up string
	 */
	public String cleanUpString(String s) {
		String wrkStr = s;
		int index = 0;
		// replace tabs with spaces
		while ( (index = wrkStr.indexOf('\t')) != -1) {
			
			// Tabs become TAB, four spaces.
			wrkStr = wrkStr.substring(0, index) + TAB 
						+ wrkStr.substring(index + 1, wrkStr.length());
		}
		// Two-character line breaks are replaced before a lone "\r", so each becomes one EOLN, not
		// two. Example: "a\r\nb\rc" becomes "a\nb\nc".
		while ( (index = wrkStr.indexOf("\r\n")) != -1) {
			
			wrkStr = wrkStr.substring(0, index) + EOLN 
							+ wrkStr.substring(index + 2, wrkStr.length());
		}
		while ( (index = wrkStr.indexOf("\n\r")) != -1) {
			
			wrkStr = wrkStr.substring(0, index) + EOLN 
							+ wrkStr.substring(index + 2, wrkStr.length());
		}
		while ( (index = wrkStr.indexOf("\r")) != -1) {
			
			wrkStr = wrkStr.substring(0, index) + EOLN 
							+ wrkStr.substring(index + 1, wrkStr.length());
		}
		return wrkStr;
	}
	
	/**
	 * Removes the selected text, if any, and places the cursor at its start.
	 */
	public void removeSelectedText() {
		xPos = -1;
		
 		// length holds the end index here; removeText receives end minus start.
 		int startPos = iSelStart;
		int length = iSelEnd;
		if (iSelEnd < iSelStart) {
			startPos = iSelEnd;
			length = iSelStart;
		}
		if (startPos == -1) {	
			return;
		}

		// delete the text indicated
		removeText(startPos, length - startPos);
		iCursorPos = startPos;
		iSelStart = -1;
		iSelEnd = -1;
	}

	/**
	 * removes the specified text from the label
	 * @param startPos - starting point of text to remove
	 * @param length - number of characters to remove
	 */
	public void removeText (int startPos, int length) {
		String fullAttrValue = getNodeLabel();
		int textLength = fullAttrValue.length();
		
		// check integrity of startPos
		if (startPos < 0 || startPos >= textLength) {	
			return;
		}

		if (startPos + length> textLength) {	
			length = textLength - startPos;
		}

		StringBuffer sb = new StringBuffer();
		if (startPos > 0) {	
			sb.append( fullAttrValue.substring(0, startPos));
		}
		if (startPos + length < textLength) {	
			sb.append( fullAttrValue.substring(startPos + length));
		}
		getNodeRef().setLabel(sb.toString());

		// nudge the cursor back
		if (iCursorPos > startPos) {	
			if (iCursorPos <= startPos + length) {	
				iCursorPos = startPos;
			} else {	
				iCursorPos -= length;
			}
		}
	}
	
	/**
	 * This moves the cursor up one line.
	 * 
	 * @param context The drawing context.
	 */
	public void MoveUpOneLine(DrawingContext context) {
		DeselectAll();
		iCursorPos = indexOnPrevLine(context, iCursorPos);
	}
	

	/**
	 * This moves the cursor down one line
	 * 
	 * @param context The drawing context.
	 */
	public void MoveDownOneLine(DrawingContext context) {
		DeselectAll();
		iCursorPos = indexOnNextLine(context, iCursorPos);
	}

	/**
	 * This moves the cursor to the Left one position
	 */
	public void MoveLeftOneChar() {
		xPos = -1;
		DeselectAll();
		--iCursorPos;
		if (iCursorPos < 0) {	
			iCursorPos = 0;
		}
	}
	

	/**
	 * This moves the cursor to the right one position
	 */
	public void MoveRightOneChar() {
		xPos = -1;
		DeselectAll();
		++iCursorPos;
		if (iCursorPos > getNodeLabel().length()) {	
			iCursorPos = getNodeLabel().length();
		}
	}

	/**
	 * This moves the cursor to the Left one word
	 */
	public void MoveLeftOneWord() {	
		xPos = -1;
		DeselectAll();
		iCursorPos = indexOfPrevWord(getNodeLabel(), iCursorPos);
	}
	

	/**
	 * This moves the cursor to the right one word
	 */
	public void MoveRightOneWord() {
		xPos = -1;
		DeselectAll();
		iCursorPos = indexOfNextWord(getNodeLabel(), iCursorPos);
	}

	/**
	 * This moves the cursor to the beginning of the line
	 */
	public void MoveToStartOfLine() {
		xPos = -1;
		DeselectAll();
		iCursorPos = indexOfStartOfLine(getNodeLabel(), iCursorPos);
	}
	

	/**
	 * This moves the cursor to the end of the line.
	 */
	public void MoveToEndOfLine() {
		xPos = -1;
		DeselectAll();
		iCursorPos = indexOfEndOfLine(getNodeLabel(), iCursorPos);
	}


	/**
	 *	Move the cursor to the start of the text.
	 */
	public void MoveToStartOfText() {
		xPos = -1;
		DeselectAll();
		iCursorPos = 0;
	}
	

	/**
	 * Move the cursor to the end of the text.
	 */
	public void MoveToEndOfText() {
		xPos = -1;
		DeselectAll();
		iCursorPos = getNodeLabel().length();
	}

	/**
	 * selects all of the text and moves the cursor to its end
	 */
	public void SelectAll() {
		iSelStart = 0;
		iSelEnd = iCursorPos = getNodeLabel().length();
	}

	/**
	 * deselects the current selection
	 */
	public void DeselectAll() {
		iSelEnd = iSelStart = -1;
	}

	/**
	 * This extends the current selection up one line from the cursor position.
	 * 
	 * @param context The drawing context.
	 */
	public void ExtendSelectionUpALine(DrawingContext context) {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = indexOnPrevLine(context, iCursorPos);
	}
	
	/**
	 * This extends a selection one line down.
	 * 
	 * @param context The drawing context.
	 */
	public void ExtendSelectionDownALine(DrawingContext context) {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = indexOnNextLine(context, iCursorPos);
	}
	

	/**
	 * This extends the current selection one letter to the left from the
	 * cursor
	 */
	public void ExtendSelectionLeftOneChar() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		--iCursorPos;
		if (iCursorPos < 0) {	
			iCursorPos = 0;
		}
		iSelEnd = iCursorPos;
	}

	/**
	 * This extends the current selection one letter to the right of the
	 * cursor.
	 */
	public void ExtendSelectionRightOneChar() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		++iCursorPos;
		if (iCursorPos > getNodeLabel().length()) {	
			iCursorPos = getNodeLabel().length();
		}
		iSelEnd = iCursorPos;
	}

	/**
	 *  extends the current selection to the start of the line
	 */
	public void ExtendSelectionToStartOfLine() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = indexOfStartOfLine(getNodeLabel(), iCursorPos);
	}
	

	/**
	 * This extends the current selection to the end of line
	 */
	public void ExtendSelectionToEndOfLine() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = indexOfEndOfLine(getNodeLabel(), iCursorPos);
	}


	/**
	 * This extends the current selection to the start of the text
	 */
	public void ExtendSelectionToStartOfText() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = 0;
	}
	

	/**
	 *	This extends the current selection to the end of text
	 */
	public void ExtendSelectionToEndOfText() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = getNodeLabel().length();
	}

	/**
	 * extends the current selection to the prev word
	 */
	public void ExtendSelectionToPrevWord() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = indexOfPrevWord(getNodeLabel(), iCursorPos);
	}

	/**
	 * extends the current selection to the end of the next word 
	 */
	public void ExtendSelectionToNextWord() {
		if (iSelStart == -1) {
			iSelStart = iCursorPos;
		}
		iSelEnd = iCursorPos = indexOfEndOfWord(getNodeLabel(), iCursorPos);
	}

	/**
	 * copies the selected text to the system clipboard
	 */
	public void CopySelection() {
		int bIndex = iSelStart;
		int eIndex = iSelEnd;
		if (iSelEnd < iSelStart) {
			bIndex = iSelEnd;
			eIndex = iSelStart;
		}
		// is there something to copy?
		if (bIndex != -1) {	
			String wrkStr = getNodeLabel();
			// The end is cut back to the label length; the start is used as is.
			if (eIndex > wrkStr.length()) {	
				eIndex = wrkStr.length();
			}
			String s = new String(wrkStr.substring(bIndex, eIndex));
			// place this string in the clipboard
			StringSelection selection = new StringSelection(s);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, defaultClipboardOwner);
		}
	}
	

	/**
	 * copies the selected text to the clipboard and removes it
	 */
	public void CutSelection() {
		CopySelection();
		// now remove the selection
		removeSelectedText();
	}

	/**
	 *  grab the contents on the clipboard and place them into position
	 */
	public void Paste() {
		// get the clipboard
		Transferable clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		if ( clipBoard != null) {
			DataFlavor flav = DataFlavor.stringFlavor;
			if (clipBoard.isDataFlavorSupported(flav)) {
				try {
					String s = (String)clipBoard.getTransferData(flav);
					addText(s);
				} catch(Exception e) {
					System.out.println ("stack trace in GraphicalConceptMap::Paste");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the selection, or the character after the cursor
	 */
	public void DeleteNextChar() {
		xPos = -1;
		int bIndex = iSelStart;
		int eIndex = iSelEnd;
		if (iSelEnd < iSelStart) {
			bIndex = iSelEnd;
			eIndex = iSelStart;
		}
		if (bIndex != -1) {
			// delete the text indicated
			int startPos = bIndex;
			removeText(startPos, eIndex - bIndex);
			iCursorPos = startPos;
			iSelStart = -1;
			iSelEnd = -1;
		} else {
			removeText(iCursorPos, 1);
		}
	}
	

	/**
	 * Deletes the selection, or the character before the cursor
	 */
	public void DeletePrevChar() {
		xPos = -1;
		int bIndex = iSelStart;
		int eIndex = iSelEnd;
		if (iSelEnd < iSelStart) {
			bIndex = iSelEnd;
			eIndex = iSelStart;
		}
		if (bIndex != -1) {
			// delete the text indicated
			int startPos = bIndex;
			removeText(startPos, eIndex - bIndex);
			iCursorPos = startPos;
			iSelStart = -1;
			iSelEnd = -1;
		} else {
			if (iCursorPos == 0) {	
				return;
            }
			--iCursorPos;
			removeText(iCursorPos, 1);
		}
	}

	/**
	 * returns index of point in text to cursor to
	 * 
	 * @param s - a string to search for the cursor move
	 * @return int - index next to which to place the cursor
	 */	
	public int indexOfNextWord(String s, int index) {
		int wordIndex = -1;
		int limit = s.length();
		
		// push it to the end of the string
		if (index >= limit) {
			return limit;
		}
		if (index < 0) {	
			index = 0;
		}

		// Only a space counts as white space, and EOLN also ends a word. Example: "ab cd" from 0
		// gives 3, the start of "cd". At or past the end, the length is returned.
		wordIndex = index + 1;
		// at the end of a line, the next line starts the next word
		if (wordIndex < limit && s.charAt(index) == EOLN
					&& WHITE_SPACE.indexOf(s.charAt(wordIndex)) == -1) {
			return wordIndex;
		}

		// scroll to end of word
		for (; wordIndex < limit && WHITE_SPACE.indexOf(s.charAt(wordIndex)) == -1;
					++wordIndex) {
			if (s.charAt(wordIndex) == EOLN) {
				return wordIndex;
			}
		}
		
		// ok now scroll to the next word
		for (; wordIndex < limit && WHITE_SPACE.indexOf(s.charAt(wordIndex)) != -1; 
							++wordIndex);
		return wordIndex;
	}
	
	/**
	 * Returns the end of the next word
	 * 
	 *  @return wordIndex - the end of the next word
	 */
	public int indexOfEndOfWord(String s, int index) {
		// Example: "ab cd" from 1 skips the space and stops at 5, the end of "cd"; from 0 it stops
		// at 2.
		int wordIndex = -1;
		int limit = s.length();
		
		// push it to the end of the string
		if (index >= limit) {
			return limit;
		}
		if (index < 0) {	
			index = 0;
		}
		
		// find start of word first
		for (wordIndex = index + 1; wordIndex < limit && WHITE_SPACE.indexOf(s.charAt(wordIndex)) != -1;
							++wordIndex);

		// now find the next white space
		for (; wordIndex < limit && WHITE_SPACE.indexOf(s.charAt(wordIndex)) == -1; 
						++wordIndex) {
			if (s.charAt(wordIndex) == EOLN) {	
				return wordIndex;
			}	
		}
		return wordIndex;
	}
	
	/**
	 * Returns the start of the previous word
	 */
	public int indexOfPrevWord(String s, int index) {
		int wordIndex = -1;
		int limit = s.length();
		
		// push it to the start of the string
		if (index >= limit) {
			index = limit - 1;
		}
		// A cursor before index 2 always goes to 0.
		if (index < 2) {	
			return 0;	// returns the beginning of the string
		}
		
		wordIndex = index - 1;
		// check to see if the prev char is the newline
		if (s.charAt(wordIndex) == EOLN) {
			--wordIndex;
		}
		if (wordIndex < 1) {
			return 0;
		}

		if (WHITE_SPACE.indexOf(s.charAt(wordIndex - 1)) != -1 
					|| WHITE_SPACE.indexOf(s.charAt(wordIndex)) != -1) {
			for (--wordIndex; wordIndex > 0 
						&& WHITE_SPACE.indexOf(s.charAt(wordIndex)) != -1; 
						--wordIndex);
		} 		
		for (; wordIndex > 0 && WHITE_SPACE.indexOf(s.charAt(wordIndex)) == -1; 
								--wordIndex)
		{
			// if it is a newline, the word starts right after it
			if (s.charAt(wordIndex) == EOLN) {	
				return wordIndex + 1;
			}
		}
		if (WHITE_SPACE.indexOf(s.charAt(wordIndex)) != -1) {	
			++wordIndex;
		}
		return wordIndex;
	}

	public static final String WHITE_SPACE = " ";
	public static final char EOLN = '\n';
	public static final String TAB = "    ";
	/**
	 * Static, so the remembered column is shared by all nodes.
	 */
	protected static int xPos = -1;

	/**
	 * return the index nearest the x position of the passed in index
	 * and the line adjacent to the index's line
	 */
	public int indexOnPrevLine(DrawingContext context, int currentIndex) {
		Rectangle r = getBoundsOfTextPos(context, currentIndex);
		if (r == null) {	
			return currentIndex;
		}	
		// xPos keeps the column while moving up or down repeatedly. Horizontal moves and edits
		// reset it to -1.
		if (xPos == -1) {
			xPos = r.x;
		}

		// Probes 2 pixels above the caret's top. A result past the label length means no line is
		// there, so the cursor stays.
		int index = getTextPosFromPoint(context, new Point(xPos, r.y - 2));
		int l = getNodeLabel().length();
		if (index <= l) {	
			return index;
		}
		return currentIndex;
	}
	
	/**
	 * return the index nearest the x position of the passed in index
	 * and the line adjacent to the index's line
	 * 
	 * @param context The drawing context.
	 */
	public int indexOnNextLine(DrawingContext context, int currentIndex) {
		Rectangle r = getBoundsOfTextPos(context,  currentIndex);
		if (r == null) {	
			return currentIndex;
		}	
		if (xPos == -1) {
			xPos = r.x;
		}	

		// Probes 2 pixels below the caret's bottom, with the same out-of-range rule.
		int index = getTextPosFromPoint(context, new Point(xPos, r.y + r.height + 2));
		int l = getNodeLabel().length();
		if (index <= l) {	
			return index;
		}	
		return currentIndex;
	}

	/**
	 * return an index at the start of the line
	 * 
	 * @param s - string to process
	 * @param currentIndex - index of current pos for finding the beginning of the line
	 * @return int - index at the beg. of the line 
	 */
	public int indexOfStartOfLine(String s, int currentIndex) {
		int length = s.length();
		// check bounds
		if (currentIndex <= 0) {	
			return currentIndex;
		}	
		if (currentIndex >= length) {	
			currentIndex = length;
		}
		
		// now walk back to first cr
		int cr = s.lastIndexOf('\n', currentIndex-1);
		if (cr == -1) {	
			return 0;
		}	
		return cr + 1;
	}

	/**
	 * return an index at the end of the line
	 * 
	 * @param s - string to process
	 * @param index - index of current pos for finding the end of the line
	 * @return int - index at the end of the line (just before CR)
	 */
	public int indexOfEndOfLine(String s, int index) {
		int length = s.length();
		// check bounds
		if (index >= length) {	
			return index;
		}	
		if (index < 0) {	
			index = 0;
		}
		
		// now walk forward to first cr
		int cr = s.indexOf('\n', index);
		
		if (cr == -1) {	
			return length;
		}	
		return cr;
	}

	/**
	 * Selects the word (or the run of blanks) at the given index
	 */
	public void selectWordAt(int selIndex) {
		DeselectAll();
		String s = getNodeLabel();
		int i = 0, length = s.length();
		// Past the end or on a newline only the cursor moves, and nothing is selected.
		if (selIndex >= length) {
			iCursorPos = length;
			return;
		}
		if (s.charAt(selIndex) == EOLN) {
			iCursorPos = selIndex;
			return;
		}
		// widen the bounds in both start at the index and push it as far left and
		// right as possible
		int bIndex = 0, eIndex = length;
		
		// Clicking a space selects the whole run of spaces; clicking a word selects it up to a
		// space or EOLN. Example: "ab  cd" at 2 selects 2 to 4; at 4 it selects 4 to 6.
		if (WHITE_SPACE.indexOf(s.charAt(selIndex)) != -1 
			|| s.charAt(selIndex) == EOLN) {
			for (bIndex = selIndex; bIndex >= 0 && 
						( (WHITE_SPACE.indexOf(s.charAt(bIndex)) != -1)
						 ); --bIndex);
			++bIndex;
			for (eIndex = selIndex; eIndex < length && 
						( (WHITE_SPACE.indexOf(s.charAt(eIndex)) != -1)
						 ); ++eIndex);
		} else {
			for (bIndex = selIndex; bIndex >= 0 && 
						( (WHITE_SPACE.indexOf(s.charAt(bIndex)) == -1)
						  && s.charAt(bIndex) != EOLN); --bIndex);
			++bIndex;
			for (eIndex = selIndex; eIndex < length && 
						( (WHITE_SPACE.indexOf(s.charAt(eIndex)) == -1)
						   && s.charAt(eIndex) != EOLN); ++eIndex);
		}

		iSelStart = bIndex;
		iCursorPos = eIndex;
		iSelEnd = eIndex;
	}
	
	/**
	 * Set the cursor mode to true or false and select all of the text
	 * 
	 * @param bCursor true = draw the cursor, false = do not draw the cursor.
	 */
	public void setDrawAsTextEdit(boolean bCursor) {
		_bDrawAsTextEdit = bCursor;
		// Selects all of the text whether editing is turned on or off.
		SelectAll();
	}
	
	public void setCursorPos (int i) {
		iCursorPos = i;
	}
	
	public void setSelectionStart (int i) {
		iSelStart = i;
		// A start given without an end makes an empty selection at that point.
		if (iSelEnd == -1) {	
			iSelEnd = i;
		}	
	}
	
	public void setSelectionEnd (int i) {
		iSelEnd = i;
		if (iSelStart == -1) {	
			iSelStart = i;
		}
	}
	
	public void resetMovementColumn () {
		xPos = -1;
	}
    
    public int getSelectionStart() {
        return iSelStart;
    }
    
    public int getSelectionEnd() {
        return iSelEnd;
    }
    
    public int getCursorPos() {
        return iCursorPos;
    }
	
	public void toggleInsertMode() {
		bInsertMode = !bInsertMode;
	}
	
	protected transient boolean _bDrawAsTextEdit = false;	
	protected transient int iCursorPos = 0, 
							iSelStart = -1, iSelEnd = -1;
	/**
	 * Static, so toggling insert mode affects every node.
	 */
	protected static transient boolean bInsertMode = true;
	
	// layout data of one line of the label
	private class LineInfo {
		public String s;
		public int sIndex;
		public int sLen;
		public boolean bEmpty;
		public TextLayout tl;
		public float x;
		public float y;
		public Shape highlight;
		public Rectangle2D bounds;
		public LineInfo() {
			highlight = null;
			bounds = new Rectangle();
		}		
	}
	
	/**
	 * Loss of clipboard ownership needs no action here.
	 */
	static class ClipboardObserver implements ClipboardOwner {	
		public void lostOwnership(Clipboard clipboard, Transferable contents) {}  
	}
	
	/**
	  *  Performs the conversions from UUID references to in-memory references.
	  */
	public void ConvertIDsToRefs(Hashtable anIDtoRefHT, Vector thePathVector)
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if (null == thePathVector) {
			thePathVector = new Vector(11);
		}
		// The path vector holds the objects already converted on this pass; returning early stops
		// cycles. The fields are then read exactly as in updateTransients.
		if (thePathVector.contains(this)) {
			return;
		}

		super.ConvertIDsToRefs(anIDtoRefHT, thePathVector);

		boolean setOpsNeeded = false;	// true if a default position had to be used.
		Integer		wrkInt;
		Boolean		wrkBool;

		try {
			//
			// If the Hashtable field is missing then x = 10, and y = 10.
			//
			wrkInt = (Integer)this.get(X_KEY);
			if (null == wrkInt) {
				_x = DEFAULT_X;
				setModified();
				setOpsNeeded = true;
			} else {
				_x = wrkInt.intValue();
			}

			wrkInt = (Integer)this.get(Y_KEY);
			if (null == wrkInt) {
				_y = DEFAULT_Y;
				setModified();
				setOpsNeeded = true;
			} else {
				_y = wrkInt.intValue();
			}
			//
			// If the fields are missing in the Hashtable, then no width or
			// height was entered.
			//
			wrkInt = (Integer)this.get(WIDTH_KEY);
			if (null == wrkInt) {
				_width = -1;
			} else {
				_width = wrkInt.intValue();
			}
			
			wrkInt = (Integer)this.get(HEIGHT_KEY);
			if (null == wrkInt) {
				_height = -1;
			} else {
				_height = wrkInt.intValue();
			} 
			 wrkBool = (Boolean)this.get(IS_EXPANDED_KEY);
			 if(null != wrkBool)
			 	_isExpanded = wrkBool.booleanValue();
		} catch (ClassCastException cce) {
			throw new IncompatibleVersionXcp();
		}

    	if (setOpsNeeded) {
			throw new VersionMismatchXcp();
		}
	}

	public static void setAntiAlias(boolean b) {
		bAntialias = b;
	}	
	
	protected static boolean bAntialias = false;
	
	private static ClipboardOwner defaultClipboardOwner = new ClipboardObserver();

	private transient int _height = -1,
						  _width = -1,
						  _x,
						  _y;
	private transient boolean _isExpanded;

	// const names for the keys of data in the attributes hashtable
	private static final String HEIGHT_KEY	= "_height";
	private static final String WIDTH_KEY	= "_width";
	private static final String X_KEY		= "_x";
	private static final String Y_KEY 		= "_y";
	private static final String IS_EXPANDED_KEY = "_isExpanded";
	
	/**
	 * Matches the five keys this class keeps in the table: x, y, width, height and the expanded
	 * flag.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT	= 5;

	/**
	 * Used when a stored node lacks x or y.
	 */
	private static final int DEFAULT_X	= 10;
	private static final int DEFAULT_Y	= 10;

	// the calculated dimensions
	private transient int _CalcWidth = 20;
	/**
	 * Both keep these values until computeGraphicalData first runs.
	 */
	private transient int _CalcHeight = 10;

	private static final float ShadowTranslation = 4;
	
	public static final String CONNECTION_PTS 		= "connection_points";
	public static final String BOUNDING_RECT 		= "bounding_rect";
	public static final String MAX_BOUNDING_RECT 	= "max_bounding_rect";
    public static final String BOUNDING_FRAME     = "bounding_frame";
	public static final String BOUNDING_SHAPE 		= "bounding_shape";
    public static final String SHADOW_AREA            = "shadow_area";
    public static final String SELECTION_AREA     = "selection_area";

	public static final String BIG_NODE_BOUNDS = "big_node_bounds";
    public static final String REPAINT_RECT  	    = "repaint_rect";
	public static final String INNER_RECT 		= "text_rect";
	public static final String RG_BOUNDING_RECT = "rg_bounding_rect";
	public static final String BIG_NODE_BTN_BNDS = "big_node_btn_bnds";
	public static final String SHORTCUT_BTN_BNDS = "shortcut_btn_bnds";
	public static final String TEXT_DIMS = "text_dimensions";
	public static final String TEXT_HOR_ALIGN = "text_horizonatal_alignment";
    public static final String TEXT_VER_ALIGN = "text_vertical_alignment";

  	public static final String TEXT_INSETS = "text_insets";
    public static final String TEXT_LAYOUT_INFOS = "text_layout_infos";
  	public static final String IMAGE = "image";
    public static final String TEXT_FONT = "text_font";
	public static final String TEXT_FONTMETRICS = "text_fontmetrics";

	public static final String NUM_TEXT_LINES = "num_text_lines";

	private static final int GRAPHICAL_HT_ENTRIES_COUNT = 21;

	/* For serializable objects */
	private static final long serialVersionUID = 1371830190785669911L;

}
