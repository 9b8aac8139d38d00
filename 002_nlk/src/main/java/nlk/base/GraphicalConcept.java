/*
 * Represents a concept as a drawable node. It names the style-sheet keys for a concept's
 * background, border, shadow, size, insets, text and resource-group layout, and seeds a style
 * sheet with default values for them. It turns the resolved values into calls on its GraphicalNode
 * superclass. computeGraphicalData and drawEntity both look up each key through the DrawingContext
 * against this node's style sheet, replace missing values with local fallbacks, and pass plain
 * ints and booleans upward. Some fallbacks differ from the seeded defaults, so a sheet that lacks
 * a key can render differently from one filled by addDefaultStyles.
 */
package nlk.base;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.Icon;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.DuplicateElementXcp;

public class GraphicalConcept extends GraphicalNode implements Cloneable
{
	/**
	 * Passed as the count argument to both GraphicalNode constructors.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 0;

	/**
	 * Every key shares the prefix nlk.base.graphicalconcept, which getEntityStyleType extracts
	 * from this constant.
	 */
	public static final String CONCEPT_BACKGROUND_COLOR 		= "nlk.base.graphicalconcept.background.color";
	public static final String CONCEPT_BACKGROUND_BITMAP 		= "nlk.base.graphicalconcept.background.bitmap";
    public static final String CONCEPT_BACKGROUND_BITMAP_DRAW_MODE = "nlk.base.graphicalconcept.background.bitmap.draw_mode";
    public static final String CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT = "nlk.base.graphicalconcept.background.bitmap.horizontal_alignment";
    public static final String CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT = "nlk.base.graphicalconcept.background.bitmap.vertical_alignment";
	
	public static final String CONCEPT_BORDER_COLOR  			= "nlk.base.graphicalconcept.line.color";
	public static final String CONCEPT_BORDER_THICKNESS 		= "nlk.base.graphicalconcept.line.thickness";
	public static final String CONCEPT_BORDER_TYPE				= "nlk.base.graphicalconcept.line.type";
	public static final String CONCEPT_BORDER_SHAPE				= "nlk.base.graphicalconcept.border.shape";

    public static final String CONCEPT_BORDER_HAS_SHADOW = "nlk.base.graphicalconcept.border.has.shadow";
    public static final String CONCEPT_BORDER_SHADOW_COLOR = "nlk.base.graphicalconcept.border.shadow.color";	
	
	public static final String CONCEPT_WIDTH					= "nlk.base.graphicalconcept.width";
	public static final String CONCEPT_HEIGHT    				= "nlk.base.graphicalconcept.height";
	public static final String CONCEPT_INSETS			 		= "nlk.base.graphicalconcept.insets";
	
	public static final String CONCEPT_TEXT_COLOR  		= "nlk.base.graphicalconcept.text.color";
	public static final String CONCEPT_TEXT_FONT_NAME		= "nlk.base.graphicalconcept.text.font.name";
	public static final String CONCEPT_TEXT_FONT_SIZE		= "nlk.base.graphicalconcept.text.font.size";
	public static final String CONCEPT_TEXT_FONT_STYLE		= "nlk.base.graphicalconcept.text.font.style";
	public static final String CONCEPT_TEXT_HORIZONTAL_ALIGNMENT 
		= "nlk.base.graphicalconcept.text.horizontal_alignment";
	public static final String CONCEPT_TEXT_VERTICAL_ALIGNMENT 
		= "nlk.base.graphicalconcept.text.vertical_alignment";
    public static final String CONCEPT_TEXT_DRAWING_MODE = "nlk.base.graphicalconcept.text.drawing_mode";

	public static final String CONCEPT_ICON_LAYOUT = "nlk.base.graphicalconcept.icon.layout";
	public static final String CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT = "nlk.base.graphicalconcept.resource_group.left.alignment";
	public static final String CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT = "nlk.base.graphicalconcept.resource_group.right.alignment";
	public static final String CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT = "nlk.base.graphicalconcept.resource_group.bottom.alignment";
		
	public GraphicalConcept(Concept c)
	{
		super(c, TRANSIENT_VARIABLE_COUNT);
	}

	public GraphicalConcept(ObjectId id)
	{
		super(id, TRANSIENT_VARIABLE_COUNT);
	}
  
	/**
	 * Writes a value for every concept key except CONCEPT_BACKGROUND_BITMAP, so a seeded sheet
	 * still holds no background bitmap unless one is added later.
	 */
	public static void addDefaultStyles(StyleSheet ss)
	{
		ss.put(CONCEPT_BACKGROUND_COLOR, new ExtColor(237, 244, 246)); // powder blue 
		ss.put(CONCEPT_BACKGROUND_BITMAP_DRAW_MODE, new Integer(5));
	    ss.put(CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, new Integer(1));		                               
	    ss.put(CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, new Integer(1));
		
		ss.put(CONCEPT_BORDER_COLOR, new ExtColor(Color.black));
		ss.put(CONCEPT_BORDER_THICKNESS, new Integer(1));
		ss.put(CONCEPT_BORDER_TYPE, new Integer(2));
		ss.put(CONCEPT_BORDER_SHAPE, new Integer(2));	

        ss.put(CONCEPT_BORDER_HAS_SHADOW, new Boolean(false)); // no shadow 
        ss.put(CONCEPT_BORDER_SHADOW_COLOR, new ExtColor(Color.black));

		// Width and height are seeded here, but no method in this class reads these two keys, nor
		// CONCEPT_ICON_LAYOUT.
		ss.put(CONCEPT_WIDTH, new Integer(-1));
		ss.put(CONCEPT_HEIGHT, new Integer(-1));
		ss.put(CONCEPT_INSETS, new ExtInsets(4, 4, 4, 4));
		
		ss.put(CONCEPT_TEXT_COLOR, new ExtColor(Color.black));
		ss.put(CONCEPT_TEXT_FONT_NAME, "Verdana");  
		ss.put(CONCEPT_TEXT_FONT_SIZE, new Integer(12));
		ss.put(CONCEPT_TEXT_FONT_STYLE, new Integer(0));
        ss.put(CONCEPT_TEXT_HORIZONTAL_ALIGNMENT, new Integer(1));
		ss.put(CONCEPT_TEXT_VERTICAL_ALIGNMENT, new Integer(1));
        ss.put(CONCEPT_TEXT_DRAWING_MODE, new Integer(1));
	
		ss.put(CONCEPT_ICON_LAYOUT, new Integer(0));
		ss.put(CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT, new Integer(6));
		ss.put(CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT, new Integer(6));
		ss.put(CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT, new Integer(1));
	}

    /**
     * Example: background starts at index 26 of nlk.base.graphicalconcept.background.color, and
     * the minus 1 drops the preceding dot, so substring(0, 25) gives nlk.base.graphicalconcept.
     */
    public static String getEntityStyleType()
    {
        return GraphicalConcept.CONCEPT_BACKGROUND_COLOR.substring(0, GraphicalConcept.CONCEPT_BACKGROUND_COLOR.indexOf("background") - 1);
    }

	/**
	 * Only another GraphicalConcept may become a shadow representation. The cast fails for any
	 * other GraphicalEntity, and that ClassCastException is reported as IllegalArgumentException.
	 * A null ge passes the cast unchanged.
	 */
	protected void addShadowGraphicalRepRef(GraphicalEntity ge) throws CircularReferenceXcp, DuplicateElementXcp
	{
		try
        { 
        	super.addShadowGraphicalRepRef((GraphicalConcept)ge);
        }
		catch(ClassCastException xcp)
		{
			throw new IllegalArgumentException("ge not a GraphicalConcept");
        }
	}	

	/**
	 * The cast throws ClassCastException if the stored node reference is not a Concept.
	 */
	public Concept getConceptRef()
	{
		return (Concept)getNodeRef();
	}

	/**
	 * Accepting only a Concept keeps getConceptRef's cast valid for references set through this
	 * method.
	 */
	public void setConceptRef(Concept c)
	{
		setNodeRef(c);
	}

	/**
	 * Resolves the background bitmap the same way the drawing code does and hands it to the
	 * superclass; the looked-up value may be null.
	 */
	public void prepareImagesForRendering(DrawingContext drawingContext)
    {      
        super.prepareImagesForRendering(drawingContext, (Icon)drawingContext.get(CONCEPT_BACKGROUND_BITMAP, getStyleSheet()));
    } 

	/**
	 * Resolves the layout-related styles and returns the table computed by the superclass; the
	 * colors, bitmap alignments and shadow color are read only in drawEntity.
	 */
	public Hashtable computeGraphicalData(DrawingContext drawingContext)
	{
		StyleSheet ss;
		ss = getStyleSheet();
		
		// get the values we are interested in
		Integer thickIn;
		Integer typeIn;			
		Integer shapeIn;
        Integer textDrawingModeIn;
		Integer backgroundBitmapDrawModeIn;
        
		thickIn = 		     	(Integer)drawingContext.get(CONCEPT_BORDER_THICKNESS, ss);				
		typeIn = 		     	(Integer)drawingContext.get(CONCEPT_BORDER_TYPE, ss);	
		shapeIn = 		        (Integer)drawingContext.get(CONCEPT_BORDER_SHAPE, ss);			
        textDrawingModeIn =     (Integer)drawingContext.get(GraphicalConcept.CONCEPT_TEXT_DRAWING_MODE, ss);             
        
		// The background icon and the font name, size and style get no fallback below, so they may
		// reach the superclass as null.
		Icon backgroundIcon = (Icon)drawingContext.get(CONCEPT_BACKGROUND_BITMAP, ss);

        backgroundBitmapDrawModeIn = (Integer)drawingContext.get(CONCEPT_BACKGROUND_BITMAP_DRAW_MODE, ss);

		ExtInsets insets    = (ExtInsets)drawingContext.get(CONCEPT_INSETS, ss);
		String    nameIn    = (String)drawingContext.get(CONCEPT_TEXT_FONT_NAME, ss);
		Integer   sizeIn    = (Integer)drawingContext.get(CONCEPT_TEXT_FONT_SIZE, ss);
		Integer   styleIn   = (Integer)drawingContext.get(CONCEPT_TEXT_FONT_STYLE, ss);
		
		Integer   horizontalAlignmentIn = 
		    (Integer)drawingContext.get(CONCEPT_TEXT_HORIZONTAL_ALIGNMENT, ss);
		
		Integer   verticalAlignmentIn = 
		    (Integer)drawingContext.get(CONCEPT_TEXT_VERTICAL_ALIGNMENT, ss);
		
		Integer   resourceGroupLeftAlignment = (Integer)drawingContext.get(CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT, ss);
		Integer   resourceGroupRightAlignment = (Integer)drawingContext.get(CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT, ss);
		Integer   resourceGroupBottomAlignment = (Integer)drawingContext.get(CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT, ss);

        Boolean borderHasShadow = (Boolean)drawingContext.get(CONCEPT_BORDER_HAS_SHADOW, ss);

		// establish defaults
		if(null == thickIn)
		{
			thickIn = new Integer(1);
		}

		// Border type and shape fall back to 1 here, while addDefaultStyles seeds 2 for both, so a
		// sheet lacking these keys uses the fallback value rather than the seeded one.
		if(null == typeIn)
		{
			typeIn = new Integer(1);
		}

		if(null == shapeIn)
		{
			shapeIn = new Integer(1);
		}

        if(null == textDrawingModeIn)
        {
            textDrawingModeIn = new Integer(1);
        }

        // The bitmap draw-mode fallback of 5 matches the seeded default, as do the text alignment
        // and drawing-mode fallbacks of 1.
        if(null == backgroundBitmapDrawModeIn)
        {
            backgroundBitmapDrawModeIn = new Integer(5);
        }
        
		
		// The fallback insets are 2 on each side, while addDefaultStyles seeds 4, so a sheet
		// without CONCEPT_INSETS gets smaller insets than a seeded one.
		if(null == insets)
		{
			insets = new ExtInsets(2, 2, 2, 2);
		}
	
		if(horizontalAlignmentIn == null)
		{	
		    horizontalAlignmentIn = new Integer(1);
		}
		
		if(verticalAlignmentIn == null)
		{	
		    verticalAlignmentIn = new Integer(1);
		}

		// The resource-group alignments are resolved only here; drawEntity does not pass them on.
		if(null == resourceGroupLeftAlignment)
		{
			resourceGroupLeftAlignment = new Integer(6);
		}
		if(null == resourceGroupRightAlignment)
		{
			resourceGroupRightAlignment = new Integer(6);
		}
		if(null == resourceGroupBottomAlignment)
		{
			resourceGroupBottomAlignment = new Integer(1);
		}

        if(borderHasShadow == null)
        {
            borderHasShadow = new Boolean(false);
        }

		// Values are unboxed in this call, which is why each Integer or Boolean passed as a
		// primitive needs a fallback above; unboxing null would throw NullPointerException.
		return super.computeGraphicalData(drawingContext, 	
                                          textDrawingModeIn.intValue(),
                                          backgroundIcon, 
                                          backgroundBitmapDrawModeIn.intValue(),
										  thickIn.intValue(), 
										  typeIn.intValue(), 
										  shapeIn.intValue(),
										  insets,
										  nameIn, sizeIn, styleIn,
										  horizontalAlignmentIn.intValue(),
										  verticalAlignmentIn.intValue(),
										  resourceGroupLeftAlignment.intValue(),
										  resourceGroupRightAlignment.intValue(),
										  resourceGroupBottomAlignment.intValue(),
                                          borderHasShadow.booleanValue());
	}

    /**
     * Flushes the background image's cached resources before the superclass clears its own
     * computed data; java.awt.Image rebuilds a flushed image if it is drawn again.
     */
    public void clearComputedData(DrawingContext dc)
    {
        // Let images be garbage collected, to be safe
        Icon backgroundIcon = (Icon)dc.get(CONCEPT_BACKGROUND_BITMAP, this.getStyleSheet());
        if(backgroundIcon != null)
        {
            // ExtImageIcon is tested first; an icon of any other type, or one whose image is null,
            // is left as is.
            if((backgroundIcon instanceof ExtImageIcon) && (((ExtImageIcon)backgroundIcon).getImage() != null))
            {
                (((ExtImageIcon)backgroundIcon).getImage()).flush();
            }
            else if((backgroundIcon instanceof ExtIcon) && (((ExtIcon)backgroundIcon).getImage() != null))
            {
                (((ExtIcon)backgroundIcon).getImage()).flush();
            }
        }
        super.clearComputedData(dc);
    }

	/**
	 * Reads the full drawing style set, including the colors and bitmap alignments not used by
	 * computeGraphicalData, applies the same fallbacks, and delegates the painting to the
	 * superclass.
	 */
	public void drawEntity(DrawingContext drawingContext)
	{
		StyleSheet ss;
		ss = getStyleSheet();
		
		Integer    thickIn  	  	 = (Integer)drawingContext.get(CONCEPT_BORDER_THICKNESS, ss);
		Integer    typeIn  	  	 = (Integer)drawingContext.get(CONCEPT_BORDER_TYPE, ss);
		Integer    shapeIn		 = (Integer)drawingContext.get(CONCEPT_BORDER_SHAPE, ss);
		// Colors get no fallback: the border, background, text and shadow colors may all be passed
		// on as null.
		ExtColor   btIn  	  	 = (ExtColor)drawingContext.get(CONCEPT_BORDER_COLOR, ss);
		
        Integer    textDrawingModeIn = (Integer)drawingContext.get(CONCEPT_TEXT_DRAWING_MODE, ss);
        
		ExtColor   bgIn  = (ExtColor)drawingContext.get(CONCEPT_BACKGROUND_COLOR, ss);		
		Icon       bitmapIn  = (Icon)drawingContext.get(CONCEPT_BACKGROUND_BITMAP, ss);

        Integer    backgroundBitmapDrawModeIn = 
		    (Integer)drawingContext.get(CONCEPT_BACKGROUND_BITMAP_DRAW_MODE, ss);

        Integer    backgroundBitmapHorizontalAlignmentIn = 
		    (Integer)drawingContext.get(CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, ss);

        Integer    backgroundBitmapVerticalAlignmentIn = 
		    (Integer)drawingContext.get(CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, ss);
        
		ExtInsets  insets  = (ExtInsets)drawingContext.get(CONCEPT_INSETS, ss);
		
		ExtColor   	ctextIn  = (ExtColor)drawingContext.get(CONCEPT_TEXT_COLOR, ss);

		String    	nameIn   = (String)drawingContext.get(CONCEPT_TEXT_FONT_NAME, ss);
		Integer   	sizeIn   = (Integer)drawingContext.get(CONCEPT_TEXT_FONT_SIZE, ss);
		Integer   	styleIn  = (Integer)drawingContext.get(CONCEPT_TEXT_FONT_STYLE, ss);
				
		Integer   horizontalAlignmentIn = 
		    (Integer)drawingContext.get(CONCEPT_TEXT_HORIZONTAL_ALIGNMENT, ss);
		
		Integer	  verticalAlignmentIn = 
		    (Integer)drawingContext.get(CONCEPT_TEXT_VERTICAL_ALIGNMENT, ss);

        Boolean borderHasShadow = (Boolean)drawingContext.get(CONCEPT_BORDER_HAS_SHADOW, ss);
        ExtColor borderShadowColorIn = (ExtColor)drawingContext.get(CONCEPT_BORDER_SHADOW_COLOR, ss);
		
		// establish defaults
		if(null == thickIn)
		{
			thickIn = new Integer(1);
		}
		if(null == typeIn)
		{
			typeIn = new Integer(1);
		}
		if(null == shapeIn)
		{
			shapeIn = new Integer(1);
		}

        if(null == textDrawingModeIn)
        {
            textDrawingModeIn = new Integer(1);
        }

		
        if(null == backgroundBitmapDrawModeIn)
        {
            backgroundBitmapDrawModeIn = new Integer(5);
        }
        
		// The bitmap alignment fallbacks of 1 match the seeded defaults.
		if(null == backgroundBitmapHorizontalAlignmentIn)
		{
			backgroundBitmapHorizontalAlignmentIn = new Integer(1);
		}

		if(null == backgroundBitmapVerticalAlignmentIn)
		{
			backgroundBitmapVerticalAlignmentIn = new Integer(1);
		}

		
		if(null == insets)
		{
			insets = new ExtInsets(2, 2, 2, 2);
		}
		
		if(horizontalAlignmentIn == null)
		{	
		    horizontalAlignmentIn = new Integer(1);
		}
		
		if(verticalAlignmentIn == null)
		{	
		    verticalAlignmentIn = new Integer(1);
		}

        if(borderHasShadow == null)
        {
            borderHasShadow = new Boolean(false);
        }

		// As in computeGraphicalData, every value passed as a primitive has been given a fallback
		// above, so unboxing cannot meet null.
		super.drawEntity(drawingContext,
                         textDrawingModeIn.intValue(),
                         bgIn,
					     bitmapIn,
                         backgroundBitmapDrawModeIn.intValue(),
                         backgroundBitmapHorizontalAlignmentIn.intValue(),
                         backgroundBitmapVerticalAlignmentIn.intValue(),
                         thickIn.intValue(),
					     typeIn.intValue(), 
					     shapeIn.intValue(),
					     btIn,
					     insets,
					     ctextIn,			 			 
                         nameIn,
                         sizeIn,
                         styleIn, 
					     horizontalAlignmentIn.intValue(),
					     verticalAlignmentIn.intValue(),
                         borderHasShadow.booleanValue(),
                         borderShadowColorIn);
    } 

    /**
     * Returns the shared static array itself, not a copy, so callers must treat it as read-only; a
     * change would be seen by every GraphicalConcept.
     */
    public String[] getStyleSheetKeys()
    {
        return GraphicalConcept._styleSheetKeys;
    }
    
    /**
     * Lists all 25 key constants in declaration order, including CONCEPT_BACKGROUND_BITMAP, which
     * addDefaultStyles does not seed.
     */
    protected static String[] _styleSheetKeys = {CONCEPT_BACKGROUND_COLOR, 
                                                 CONCEPT_BACKGROUND_BITMAP, 
                                                 CONCEPT_BACKGROUND_BITMAP_DRAW_MODE,
                                                 CONCEPT_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
                                                 CONCEPT_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
                                                 CONCEPT_BORDER_COLOR, 											
                                                 CONCEPT_BORDER_THICKNESS, 		
                                                 CONCEPT_BORDER_TYPE,			
                                                 CONCEPT_BORDER_SHAPE,	
                                                 CONCEPT_BORDER_HAS_SHADOW,
                                                 CONCEPT_BORDER_SHADOW_COLOR,
                                                 CONCEPT_WIDTH,
                                                 CONCEPT_HEIGHT,  
                                                 CONCEPT_INSETS,			 		
                                                 CONCEPT_TEXT_COLOR,  	
                                                 CONCEPT_TEXT_FONT_NAME,		
                                                 CONCEPT_TEXT_FONT_SIZE,		
                                                 CONCEPT_TEXT_FONT_STYLE,		
                                                 CONCEPT_TEXT_HORIZONTAL_ALIGNMENT,
                                                 CONCEPT_TEXT_VERTICAL_ALIGNMENT,
                                                 CONCEPT_TEXT_DRAWING_MODE,
                                                 CONCEPT_ICON_LAYOUT,
                                                 CONCEPT_RESOURCE_GROUP_LEFT_ALIGNMENT,
                                                 CONCEPT_RESOURCE_GROUP_RIGHT_ALIGNMENT,
                                                 CONCEPT_RESOURCE_GROUP_BOTTOM_ALIGNMENT};
    
	// =========== self-management ==========
	private static final long serialVersionUID = -3651328103514658382L;

}
