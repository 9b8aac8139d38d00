package nlk.base;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.IconMapper;

	/**
	 * Graphical representation of a resource group that belongs to a
	 * graphical node.
	 */
public class GraphicalResourceGroup extends GraphicalEntity implements Cloneable {
	
		// Creates the graphical representation of a resource group inside
		// the given graphical node.
		//
	public GraphicalResourceGroup(ResourceGroup rg, GraphicalNode gn) {
		super(TRANSIENT_VARIABLE_COUNT);
	
		if (null == rg) {
			throw new NullPointerException("rg");
		}
		if (null == gn) {
			throw new NullPointerException("gn");
		}
		
		setResourceGroupRef(rg);
		_graphicalNode = gn;
	}
	
		// Creates an entity for an existing ObjectId.
		//
	public GraphicalResourceGroup(ObjectId id) {
		super(id, TRANSIENT_VARIABLE_COUNT);
	}

	// static void addDefaultStyles(StyleSheet ss)
	//
	public static void addDefaultStyles(StyleSheet ss) {		
		// Start adding the styles
		//
		ExtColor ec = new ExtColor(Color.white);
		ec.setTransparent(true);
		ss.put(RESOURCEGROUP_BACKGROUND_COLOR, ec);		
		ss.put(RESOURCEGROUP_PLACEMENT, new Integer(5));
	}

	// static String getEntityStyleType()
	//
	public static String getEntityStyleType() {
		return "nlk.base.graphicalresourcegroup";
	}

	// void addShadowGraphicalRepRef(GraphicalEntity ge)
	//   throws CircularReferenceXcp, DuplicateElementXcp
	//
	protected void addShadowGraphicalRepRef(GraphicalEntity ge)
		throws CircularReferenceXcp, DuplicateElementXcp {
		
			// Only another GraphicalResourceGroup is accepted as a shadow.
			//
		try {
			super.addShadowGraphicalRepRef((GraphicalResourceGroup) ge);
		}
		catch (ClassCastException cce) {
			throw new IllegalArgumentException("ge not a GraphicalResourceGroup");
		}
	}

	// String getIconName()
	//
	public String getIconName() {
		if (_iconName == null) {
			MIMEType mt = getMIMETypeRef();
				
			if (mt != null) {
				IconMapper iconMapper = new IconMapper();
				
				return iconMapper.getAssociatedResourceGroupKey(mt.toString());
			} else {
				return "x-unknown/x-unknown";
			}
		} else {
			return _iconName;
		}
	}

	// void setIconName(String)
	//
	public void setIconName(String in) {
		if (null == in) {
			throw new NullPointerException("name");
		}
		
		_iconName = in;
		setModified();
	}

	// void clearIconName()
	//
	public void clearIconName() {
		_iconName = null;
		setModified();
	}

	// MIMEType getMIMETypeRef()
	//
	public MIMEType getMIMETypeRef() {
		return _MIMEType;
	}

	// void setMIMETypeRef(MIMEType)
	//
	public void setMIMETypeRef(MIMEType mt) {
		if (null == mt) {
			throw new NullPointerException("mt");
		}
		_MIMEType = mt;
		setModified();
	}

	// void clearMIMEType()
	//
	public void clearMIMEType() {
		_MIMEType = null;
		setModified();
	}
	
	// ResourceGroup getResourceGroupRef()
	//
	public ResourceGroup getResourceGroupRef() {
		return (ResourceGroup) super.getEntityRef();
	}

	// void setResourceGroupRef(ResourceGroup rg)
	//
	public void setResourceGroupRef(ResourceGroup rg) {
		if (null == rg) {
			throw new NullPointerException("r");
		}
			
		super.setEntityRef(rg);
	}

	// GraphicalNode getGraphicalNodeRef()
	//
	public GraphicalNode getGraphicalNodeRef() {
		return _graphicalNode;
	}

	// void setGraphicalNodeRef(GraphicalNode gn)
	//
	public void setGraphicalNodeRef(GraphicalNode gn) {
		if (null == gn) {
			throw new NullPointerException("gn");
		}
		_graphicalNode = gn;
		setModified();
	}

	// void updateTransients()
	//	 NOTE: Read only.  Use the corresponding setX() method for update operations.
	//
	public void updateTransients()
		throws
			IncompatibleVersionXcp,
			VersionMismatchXcp,
			EssentialFieldMissingXcp {
				
		super.updateTransients();
		
		boolean _fVmismatch = false;
		
		try {
			_iconName = (String) get(ICON_NAME_KEY);
			_MIMEType = (MIMEType) get(MIME_TYPE_KEY);
			_graphicalNode = (GraphicalNode) get(GRAPHICALNODE_KEY);
		}
		catch (ClassCastException cce) {
				// One of the casting operations went bad.
				//
			throw new IncompatibleVersionXcp();
		}
		
		if (_fVmismatch) {
			throw new VersionMismatchXcp();
		}
	}

	// void updateHashtable()
				
		// Update the internal Hashtable rep
		//
	public void updateHashtable() {
		super.updateHashtable();
			
			// Store the local variables in the Hashtable, or remove
			// the entries of those that are not set.
			//
	
			// String resource group icon name.
		if (_iconName != null)
			put(ICON_NAME_KEY, _iconName);
		else
			remove(ICON_NAME_KEY);
			// The MIME type of the Resource Group
		if (_MIMEType != null)
			put(MIME_TYPE_KEY, _MIMEType);
		else
			remove(MIME_TYPE_KEY);
			// The graphical node associated with the this graphical resource group.
		if (_graphicalNode != null)
			put(GRAPHICALNODE_KEY, _graphicalNode);
		else
			remove(GRAPHICALNODE_KEY);
	}

	// void prepareImagesForRendering(DrawingContext dc)
	//
	public void prepareImagesForRendering(DrawingContext dc) {
		ExtImageIcon aIcon;
		String iconName = getIconName();
		ExtImageIcon icon = null;
		ExtImageIcon roIcon = null;
		IconMapper iconMapper;

		iconMapper = new IconMapper();
		icon = iconMapper.getAssociatedIcon(iconName);

		if (iconName.startsWith(IconMapper.RG_IDENT)) {
			String t = IconMapper.RG_RO_IDENT + iconName.substring(IconMapper.RG_IDENT.length());
			roIcon = iconMapper.getAssociatedIcon(t);
		}
		
			// Get the default icon, if one exists
			//
		if (icon == null) {
			icon = iconMapper.getAssociatedIcon(IconMapper.RG_IDENT + "x-unknown/x-unknown");
			roIcon = iconMapper.getAssociatedIcon(IconMapper.RG_RO_IDENT + "x-unknown/x-unknown");
		}
			// Use the default icon, if no icon was found.
			//
		if (roIcon == null) {
			roIcon = icon;
		}
		
			// No icon available, nothing to prepare.
			//
		if (icon == null) {			
			return;
		}
		
			// Must prepare BOTH images for rendering
			//
		Image img = null;
		aIcon = icon;
		img = aIcon.getImage();
				
		dc.vUnfinishedImages.add(img);
			//	
			// Render (paint) the actual image so that Java can discern that is has
			//	been completely rendered.
			//	
			//
		if (dc.graphics.drawImage(img, 0, 0, dc.imgObserver)) {					
			dc.vUnfinishedImages.remove(img);
		}

		img = null;
		aIcon = roIcon;

		img = aIcon.getImage();
				
		dc.vUnfinishedImages.add(img);
			//	
			// Render (paint) the actual image so that Java can discern that is has
			//	been completely rendered.
			//	
			//
		if (dc.graphics.drawImage(img, 0, 0, dc.imgObserver)) {					
			dc.vUnfinishedImages.remove(img);
		}
	}

	// Hashtable computeGraphicalData(DrawingContext dc)
	//
	public Hashtable computeGraphicalData(DrawingContext dc) {

		// computeGraphicalData() computes the bounding rect and the icons
		//	of this entity and caches them in the transient Hashtable
		//	of the entity in the specified DrawingContext for subsequent
		//	calls to the other rendering methods.
		// 

		Hashtable aHash = null;
		Rectangle aRect = new Rectangle(0, 0, 0, 0);
		aHash = (Hashtable) getTrans(dc);
						
		if (aHash != null) {
			Rectangle rTempRect = (Rectangle) aHash.get(BOUNDING_RECT);
			aRect = new Rectangle(rTempRect);
		} else {
			aHash = new Hashtable(3);
		}

		Integer i = (Integer) dc.get(RESOURCEGROUP_PLACEMENT, getStyleSheet());
		Integer placement = new Integer(5);
		
		if (i != null) {
			switch (i.intValue()) {
				case 5:
				case 3:
				case 2:
					placement = i;
					break;
				default:
					placement = new Integer(5);
					break;
			}
		}

		ExtImageIcon icon = null;
		String iconName = getIconName();
		ExtImageIcon roIcon = null;
		
		IconMapper iconMapper;

		iconMapper = new IconMapper();
		icon = iconMapper.getAssociatedIcon(iconName);
			
		if ((iconName != null) && iconName.startsWith(IconMapper.RG_IDENT)) {
			String t = IconMapper.RG_RO_IDENT + iconName.substring(IconMapper.RG_IDENT.length());
			roIcon = iconMapper.getAssociatedIcon(t);
		}
		
			// Get the default icon, if one exists
			//
		if (icon == null) {
			icon = iconMapper.getAssociatedIcon(IconMapper.RG_IDENT + "x-unknown/x-unknown");
			roIcon = iconMapper.getAssociatedIcon(IconMapper.RG_RO_IDENT + "x-unknown/x-unknown");
		}
			// Use the default icon, if no icon was found.
			//
		if (roIcon == null) {
			roIcon = icon;
		}
		
			// The bounding rect grows to fit the icon, if there is one.
			//
		if (icon == null) {
			System.out.println("***>>> Error Icon is null");
		} else {
			int aWidth = icon.getIconWidth();
			int aHeight = icon.getIconHeight();
			
			if (aWidth > aRect.width) {
				aRect.width = aWidth;
			}
			if (aHeight > aRect.height) {
				aRect.height = aHeight;
			}		
		}

		aHash.put(BOUNDING_RECT, aRect);
		
		// Cache the icons for drawEntity()
		//
		if (icon != null) {
			aHash.put(RG_ICON, icon);
			aHash.put(RG_ICON2, roIcon);
		}
		putTrans(dc, aHash);
		return aHash;
	}

	// void clearComputedData(DrawingContext dc)
	//
	public void clearComputedData(DrawingContext dc) {
		Hashtable aHash = (Hashtable) getTrans(dc);
		
		if (aHash == null) {
			return;
		}

		ExtImageIcon icon = (ExtImageIcon) aHash.get(RG_ICON);
		ExtImageIcon roIcon = (ExtImageIcon) aHash.get(RG_ICON2);

		if ((icon != null) && (icon.getImage() != null)) {
			icon.getImage().flush();
		}
		if ((roIcon != null) && (roIcon.getImage() != null)) {
			roIcon.getImage().flush();
		}

		super.clearComputedData(dc);
	}

	public void moveBy(DrawingContext dc, int x, int y) {
		Hashtable aHash = (Hashtable) getTrans(dc);
		
		if (aHash == null) {

			computeGraphicalData(dc);

		} else {
				Rectangle aRect = (Rectangle) aHash.get(BOUNDING_RECT);
				if (aRect != null) {
					aRect.x += x;
					aRect.y += y;
				}
		}
	}

	// boolean isVisible()
	//
	public boolean isVisible() {
		if (_graphicalNode != null) {
			if (_graphicalNode.isVisible() != true) {
				return false;
			}
		}
		
		return super.isVisible();
	}

	// void drawEntity(DrawingContext dc)
	//
	public void drawEntity(DrawingContext dc) {
		// We are only supposed to render stuff if we are visible...
		//
		if (isVisible() == false) {
			return;
		}

		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getTransparencyLevel());
		dc.graphics.setComposite(ac);
		
		ExtColor rgBackgroundColor = (ExtColor) dc.get(RESOURCEGROUP_BACKGROUND_COLOR, getStyleSheet());
		
		if (rgBackgroundColor == null) {
			rgBackgroundColor = new ExtColor(Color.white);
			rgBackgroundColor.setTransparent(true);
		}

		Hashtable aHash = (Hashtable) getTrans(dc);

		if (aHash == null) {

			aHash = computeGraphicalData(dc);

		}
		Rectangle aRect = new Rectangle((Rectangle) aHash.get(BOUNDING_RECT));
		ExtImageIcon icon;
		
		if (dc.geRolloverFocus == this) {
			icon = (ExtImageIcon) aHash.get(RG_ICON2);
		} else {
			icon = (ExtImageIcon) aHash.get(RG_ICON);
		}

		if (rgBackgroundColor.isTransparent() == false) {
			dc.graphics.setColor(rgBackgroundColor);
			dc.graphics.fillRect(aRect.x, aRect.y, aRect.width, aRect.height);
		}

		if (icon != null) {

				Image img = icon.getImage();
				Dimension sizeIconforPlacement =
						new Dimension(icon.getIconWidth(),
										icon.getIconHeight());
				
				// Fill the area behind the icon
				//
			dc.graphics.setColor(Color.lightGray);
			dc.graphics.fill3DRect(aRect.x + aRect.width / 2 - sizeIconforPlacement.width / 2 + 2,
								aRect.y + aRect.height / 2 - sizeIconforPlacement.height / 2 + 2,
								sizeIconforPlacement.width - 1 - 4,
								sizeIconforPlacement.height - 1 - 4, true);

					// Must add to the vector of images that are still waiting for images to be rendered
					//	(there is an observer)
					//
				if (dc.vUnfinishedImages.contains(img) == false) {
					dc.vUnfinishedImages.add(img);
				}

					// Render (paint) the actual image so that Java can discern that is has
					//	been completely rendered.
					//	
					//
				if (dc.graphics.drawImage(	img,
										aRect.x + aRect.width / 2 - sizeIconforPlacement.width / 2,
										aRect.y + aRect.height / 2 - sizeIconforPlacement.height / 2,
										dc.imgObserver)) {
					
						// All data in the Image is available - remove the Image from
						//	the list of unfinished images
						//					
					dc.vUnfinishedImages.remove(img);
				}

			} else {

				dc.graphics.setColor(Color.black);
				dc.graphics.drawRect(aRect.x, aRect.y, aRect.width, aRect.height);
				dc.graphics.drawLine(aRect.x, aRect.y, aRect.x + aRect.width, aRect.y + aRect.height);
				dc.graphics.drawLine(aRect.x + aRect.width, aRect.y, aRect.x, aRect.y + aRect.height);

			}
		
		ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
		dc.graphics.setComposite(ac);
	}

	public void drawCtrlPoints(DrawingContext dc) {
	}

	// Rectangle getBounds(DrawingContext dc)
	//
	public Rectangle getBounds(DrawingContext dc) {
		Hashtable aHash = (Hashtable) getTrans(dc);

		if (aHash == null) {
			aHash = computeGraphicalData(dc);
		}
			// NOTE: use *COPY* of actual structure to avoid 
			//	clients attempts to manipulate the intrinsic
			//	cached variations
			//
		return new Rectangle((Rectangle) aHash.get(BOUNDING_RECT));
	}

	// void setBounds(DrawingContext dc, Rectangle rect)
	//
	public void setBounds(DrawingContext dc, Rectangle rect) {
		Hashtable aHash = (Hashtable) getTrans(dc);

		if (aHash == null) {
			aHash = computeGraphicalData(dc);
		}
			// NOTE: Logic deviates from usual since we are setting the 
			//	attributes of the rect itself rather than setting the 
			//	instance (pointing elsewhere) variable.
			//
		Rectangle aRect = (Rectangle) aHash.get(BOUNDING_RECT);

		aRect.x = rect.x;
		aRect.y = rect.y;
		aRect.width = rect.width;
		aRect.height = rect.height;

	}

	// void setBounds(DrawingContext dc, Rectangle2D.Float rect)
	//
	public void setBounds(DrawingContext dc, Rectangle2D.Float rect) {
		Hashtable aHash = (Hashtable) getTrans(dc);

		if (aHash == null) {
			aHash = computeGraphicalData(dc);
		}
			// NOTE: Logic deviates from usual since we are just 
			//	setting the attributes of the rect itself
			//	rather than setting the instance (pointing
			//	elsewhere) variable.
			//
		Rectangle aRect = (Rectangle) aHash.get(BOUNDING_RECT);

		aRect.x = (int) rect.x;
		aRect.y = (int) rect.y;
		aRect.width = (int) rect.width;
		aRect.height = (int) rect.height;
	}

	// int isPtSelectingCtrlPoint()
	//
	public int isPtSelectingCtrlPoint(DrawingContext dc, int x, int y) {
		return -1;
	}

	// Object copyForGUICutCopyPaste(Hashtable iht) throws CloneXcp
	//
	public Object copyForGUICutCopyPaste(Hashtable iht) throws CloneXcp {
		if (iht == null) {
			iht = new Hashtable(5);
		}
		if (iht.containsKey(this) == true) {
			return iht.get(this);
		}

					// Perform superclass operations
					//
		GraphicalResourceGroup aClone = (GraphicalResourceGroup) super.copyForGUICutCopyPaste(iht);
		
					// Perform object-specific operations
					//
				if (_MIMEType != null) {
					aClone._MIMEType = new MIMEType(_MIMEType);
				}
				if (aClone._graphicalNode != null) {
					
					aClone._graphicalNode = (GraphicalNode) iht.get(_graphicalNode);

				}

		aClone.updateHashtable();

		return aClone;
	}
	
	// Object CloneConvertRefsToIDsAndAddToHT(Hashtable iht) throws CloneXcp
	//
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable iht) throws CloneXcp {
		if (iht == null) {
			iht = new Hashtable(5);
		}
		if (iht.containsKey(this) == true) {
			return iht.get(this);
		}

			// If no GraphicalContainer reference located then set it from the
			//	associated 'GraphicalNodeRef' if we have one at this point
			//
		if (getGraphicalContainerRef() == null) {
			if (getGraphicalNodeRef() != null) {
				setGraphicalContainerRef(getGraphicalNodeRef().getGraphicalContainerRef());
			}
		}

					// Perform superclass operations
					//
		GraphicalResourceGroup aClone = (GraphicalResourceGroup) super.CloneConvertRefsToIDsAndAddToHT(iht);
		
					// Perform object-specific operations
					//
				if (_MIMEType != null) {
					aClone._MIMEType = new MIMEType(_MIMEType);
				}
				
				aClone._graphicalNode = null;
				aClone.updateHashtable();
				
				if (_graphicalNode != null) {
					aClone._graphicalNode = (GraphicalNode) iht.get(_graphicalNode);
						if (aClone._graphicalNode  == null) {
							aClone.put(GRAPHICALNODE_KEY, _graphicalNode.getId().toString());
						} else {
							aClone.put(GRAPHICALNODE_KEY, aClone._graphicalNode);
						}
				}
		
		return aClone;
	}

	// void ConvertIDsToRefs(Hashtable iht, Vector visited) throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	//
	public void ConvertIDsToRefs(Hashtable iht, Vector visited)
			throws
				IncompatibleVersionXcp,
				EssentialFieldMissingXcp,
				VersionMismatchXcp {

		if (visited == null) {
			visited = new Vector(11);
		}
		if (visited.contains(this) == true) {
			return;
		}

					// Perform superclass operations
					//
		super.ConvertIDsToRefs(iht, visited);

					// Perform object-specific operations
					//
		_iconName = (String) get(ICON_NAME_KEY);
		_MIMEType = (MIMEType) get(MIME_TYPE_KEY);
		
		Object aGN = get(GRAPHICALNODE_KEY);
		if (aGN instanceof String) {
			Object t = iht.get(aGN);
			if ((t != null) && (t instanceof GraphicalNode)) {
				aGN = t;
				_graphicalNode = (GraphicalNode) t;

				put(GRAPHICALNODE_KEY, aGN);
			}
		}
	
	}

	// String[] getStyleSheetKeys()
	//
	public String[] getStyleSheetKeys() {
		return _styleSheetKeys;
	}

	protected static String[] _styleSheetKeys = {
		"nlk.base.graphicalresourcegroup.background.color",		// NOT a user-visible style
		"nlk.base.graphicalresourcegroup.placement"				// NOT a user-visible style
	};

// Local variables
//
	// The MIME type of the Resource Group
	//
	protected transient MIMEType _MIMEType;
	
	// The associated graphical node
	//
	protected transient GraphicalNode _graphicalNode;
		
	// String resource group icon name.
	//
	protected transient String _iconName;
	
// Hashtable data field names
//
	// String resource group icon name.
	//
	protected static final String ICON_NAME_KEY = "_iconName";	
	
	// The MIME type of the Resource Group
	//	
	protected static final String MIME_TYPE_KEY = "_MIMEType";
			
	// The associated graphical node
	//
	protected static final String GRAPHICALNODE_KEY = "_graphicalNode";

// Static data
//
	private static final int TRANSIENT_VARIABLE_COUNT = 3;
		
	// Key of the bounding rect of this resource group in the transient
	//	data cached in the DrawingContext
	//
	public static final String BOUNDING_RECT = "bounding_rect";
	
	// Keys of the object's icon images in the transient data cached in
	//	the DrawingContext
	//
	public static final String RG_ICON = "rg_icon";
	public static final String RG_ICON2 = "rg_icon2";

	// Style sheet strings and keys
	//
	public static final String RESOURCEGROUP_BACKGROUND_COLOR = 	"nlk.base.graphicalresourcegroup.background.color";
	public static final String RESOURCEGROUP_PLACEMENT = 			"nlk.base.graphicalresourcegroup.placement";

	// Must remain unique across Serializable memory images
	private static final long serialVersionUID = 8093987430439261279L;
}
