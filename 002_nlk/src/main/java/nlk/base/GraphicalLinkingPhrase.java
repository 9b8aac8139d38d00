package nlk.base;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.Icon;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.DuplicateElementXcp;

/**
    This class defines the graphical representation of a {@link
    LinkingPhrase}.  As such, it defines parameters
    governing the drawing of the linking phrase.  The constituents
    of this object are outlined below:

    <ul>
    <li>{@link #getLinkingPhraseRef()}  - LinkingPhrase objects</li>
    <li><it>Styles:</it>
        <ul>
            <li>{@link #LINKINGPHRASE_BACKGROUND_COLOR} - ExtColor</li>
            <li>{@link #LINKINGPHRASE_BACKGROUND_BITMAP} - 
                               Icon (or <tt>null</tt>)</li>
            <li>{@link #LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE} - Integer</li>
            <li>{@link #LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT} - Integer</li>
            <li>{@link #LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT} - Integer</li>
            <li>{@link #LINKINGPHRASE_BORDER_COLOR} - ExtColor</li>
            <li>{@link #LINKINGPHRASE_BORDER_THICKNESS} - Integer (&gt;=0, 0=no border)</li>
            <li>{@link #LINKINGPHRASE_BORDER_TYPE} - Integer</li>
            <li>{@link #LINKINGPHRASE_BORDER_SHAPE} - Integer</li>
            <li>{@link #LINKINGPHRASE_BORDER_HAS_SHADOW} - Boolean</li>
            <li>{@link #LINKINGPHRASE_BORDER_SHADOW_COLOR} - ExtColor</li>
            <li>{@link #LINKINGPHRASE_WIDTH} - Integer (&gt;0, or -1 = dynamically computed from frame)</li>
            <li>{@link #LINKINGPHRASE_HEIGHT} - Integer (&gt;0, or -1 = dynamically computed from frame)</li>
            <li>{@link #LINKINGPHRASE_INSETS} - ExtInsets</li>
            <li>{@link #LINKINGPHRASE_TEXT_COLOR} - ExtColor</li>
            <li>{@link #LINKINGPHRASE_TEXT_FONT_NAME} - String</li>
            <li>{@link #LINKINGPHRASE_TEXT_FONT_SIZE} - Integer (&gt;0)</li>
            <li>{@link #LINKINGPHRASE_TEXT_FONT_STYLE} - Integer (0=plain, 1=bold, 2=italic, 3=italic+bold)</li>
            <li>{@link #LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT} - Integer</li>
            <li>{@link #LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT} - Integer</li>
            <li>{@link #LINKINGPHRASE_TEXT_DRAWING_MODE} - Integer</li>
            <li>{@link #LINKINGPHRASE_ICON_LAYOUT} - Integer</li>
            <li>{@link #LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT} - Integer</li>
            <li>{@link #LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT} - Integer</li>
            <li>{@link #LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT} - Integer</li>
         </ul>
    </li>
    </ul>

    @see LinkingPhrase
    @see #computeGraphicalData
    @see #drawEntity
    @see #getEntityStyleType
    @see #addDefaultStyles
    @see nlk.base.StyleSheet
    @see nlk.base.GraphicalNode
 */
public class GraphicalLinkingPhrase extends GraphicalNode implements Cloneable
{
    /**
        Number of transient variables passed to the superclass.
    */
    private static final int TRANSIENT_VARIABLE_COUNT = 0;

    /**
        Key for StyleSheet property defining LinkingPhrase's 
        background color

        Type: ExtColor
        Default:  background = ExtColor("1255")
    */
    public final static String LINKINGPHRASE_BACKGROUND_COLOR 
                                    = "nlk.base.graphicallinkingphrase.background.color";

    /**
        Key for StyleSheet property defining LinkingPhrase's 
        background bitmap

        Type: Icon (may be null)
        Default: null
    */
    public final static String LINKINGPHRASE_BACKGROUND_BITMAP 
                                    = "nlk.base.graphicallinkingphrase.background.bitmap";

    /**
        Key for StyleSheet property defining LinkingPhrase's background
        Bitmap Draw Mode.

        Type: Integer
        Default:  5
        
        @see EntityDefs
    */
    public final static String LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE 
                            = "nlk.base.graphicallinkingphrase.background.bitmap.draw_mode";


    /**
        Key for StyleSheet property defining LinkingPhrase's background 
        Bitmap horizontal alignment.

        Type: Integer
        Default:  1
        
        @see EntityDefs
    */
    public final static String LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT 
                                        = "nlk.base.graphicallinkingphrase.background.bitmap.horizontal_alignment";
    /**
        Key for StyleSheet property defining LinkingPhrase's background 
        Bitmap vertical alignment.

        Type: Integer
        Default:  1
        
        @see EntityDefs
    */
    public final static String LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT 
                                    = "nlk.base.graphicallinkingphrase.background.bitmap.vertical_alignment";

    /**
        Key for StyleSheet property defining LinkingPhrase's border 
        (i.e., outline) color.

        Type: ExtColor
        Default:  border color = black
    */
    public final static String LINKINGPHRASE_BORDER_COLOR 
                                    = "nlk.base.graphicallinkingphrase.line.color";

    /**
        Key for StyleSheet property defining LinkingPhrase's border 
        (i.e., outline) thickness.

        Type: Integer (>=0, 0=no border)
        Default:  thickness = 1
        
        @see EntityDefs
    */
    public final static String LINKINGPHRASE_BORDER_THICKNESS 
                                    = "nlk.base.graphicallinkingphrase.line.thickness";

    /**
        Key for StyleSheet property defining LinkingPhrase's LineType 
        (i.e., outline line type).

        Type: Integer
        Default:  1

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_BORDER_TYPE 
                                    = "nlk.base.graphicallinkingphrase.line.type";

    /**
        Key for StyleSheet property defining LinkingPhrase's
        shape.<br>
        Type: Integer
        Default:  1
        @see nlk.base.EntityDefs
    */
    public final static String LINKINGPHRASE_BORDER_SHAPE 
                                    = "nlk.base.graphicallinkingphrase.border.shape";

    /**
        Key for StyleSheet property defining whether <b>GraphicalLinkingPhrase</b> has
        a shadow<br>
        Type: Boolean
        Default:  false
    */
    public final static String LINKINGPHRASE_BORDER_HAS_SHADOW 
                                    = "nlk.base.graphicallinkingphrase.border.has.shadow";
    /**
        Key for StyleSheet property defining LinkingPhrase's border 
        (i.e., shadow) color.<br>
        Type: ExtColor
        Default:  shadow color = black
    */
    public final static String LINKINGPHRASE_BORDER_SHADOW_COLOR 
                                    = "nlk.base.graphicallinkingphrase.border.shadow.color";

    /**
        Key for StyleSheet property defining LinkingPhrase's
        width.  If -1, then width will be computed dynamically during
        rendering to fit bounding area.

        Type: Integer (>0 or -1)
        Default:  width = -1
    */
    public final static String LINKINGPHRASE_WIDTH 
                                    = "nlk.base.graphicallinkingphrase.width";

    /**
        Key for StyleSheet property defining LinkingPhrase's
        height; if -1, then height will be computed dynamically during
        rendering to fit bounding area.

        Type: Integer (>0 or -1)
        Default:  height = -1
    */
    public final static String LINKINGPHRASE_HEIGHT 
                                    = "nlk.base.graphicallinkingphrase.height";

    /**
        Key for StyleSheet property defining LinkingPhrase's
        insets.

        Type: ExtInsets
        Default:  ExtInsets(1, 1, 1, 1)
    */
    public final static String LINKINGPHRASE_INSETS 
                                    = "nlk.base.graphicallinkingphrase.insets";

    /**
        Key for StyleSheet property defining LinkingPhrase's text color.

        Type: ExtColor
        Default:  text color = black
    */
    public final static String LINKINGPHRASE_TEXT_COLOR 
                                    = "nlk.base.graphicallinkingphrase.text.color";

    /**
        Key for StyleSheet property defining LinkingPhrase's font name

        Type: String
        Default:  font name = "Verdana"
    */
    public final static String LINKINGPHRASE_TEXT_FONT_NAME 
                                    = "nlk.base.graphicallinkingphrase.text.font.name";

    /**
        Key for StyleSheet property defining LinkingPhrase's font size

        Type: Integer (>0)
        Default:  font size = 12
    */
    public final static String LINKINGPHRASE_TEXT_FONT_SIZE 
                                    = "nlk.base.graphicallinkingphrase.text.font.size";

    /**
        Key for StyleSheet property defining LinkingPhrase's font value

        Type: Integer (0=plain, 1=bold, 2=italic, 3=italic+bold)
        Default:  font value = plain
    */
    public final static String LINKINGPHRASE_TEXT_FONT_STYLE 
                                    = "nlk.base.graphicallinkingphrase.text.font.style";


    /**
        Key for StyleSheet property defining LinkingPhrase's 
        Text Horizontal Alignment.

        Type: Integer
        Default:  1

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT 
                                    = "nlk.base.graphicallinkingphrase.text.horizontal_alignment";
    /**
        Key for StyleSheet property defining LinkingPhrase's 
        Text Vertical Alignment.

        Type: Integer
        Default:  1

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT 
                                    = "nlk.base.graphicallinkingphrase.text.vertical_alignment";


    /**
        Key for StyleSheet property defining LinkingPhrase's 
        Drawing Mode.

        Type: Integer
        Default:  1

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_TEXT_DRAWING_MODE
                                    = "nlk.base.graphicallinkingphrase.text.drawing_mode";


    /**
        Key for StyleSheet property defining LinkingPhrase's 
        icon Layout.

        Type: Integer
        Default:  0

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_ICON_LAYOUT
                                    = "nlk.base.graphicallinkingphrase.icon.layout";
    
    /**
        Key for StyleSheet property defining LinkingPhrase's
        Resource Group Left Alignment.

        Type: Integer
        Default: 6

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT
                                    = "nlk.base.graphicallinkingphrase.resource_group.left.alignment";

    /**
        Key for StyleSheet property defining LinkingPhrase's
        Resource Group Right Alignment.

        Type: Integer
        Default: 6

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT
                                    = "nlk.base.graphicallinkingphrase.resource_group.right.alignment";

    /**
        Key for StyleSheet property defining LinkingPhrase's
        Resource Group Bottom Alignment.

        Type: Integer
        Default: 1

        @see EntityDefs
    */
    public final static String LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT
                                    = "nlk.base.graphicallinkingphrase.resource_group.bottom.alignment";
    /**
        Constructor.

        @param lp LinkingPhrase reference represented by this object.
        @see LinkingPhrase
    */

    public GraphicalLinkingPhrase(LinkingPhrase lp)
    {
        // A count of zero means no transient variables are added beyond those of the superclass.
        super(lp, TRANSIENT_VARIABLE_COUNT);
    }

    /**
        Constructor taking an object id.

        @param oid LinkingPhrase ObjectId reference representing this object's
            mapped database object.
    */
    public GraphicalLinkingPhrase (ObjectId oid)
    {
            // This builds the object from a database ObjectId rather than a live LinkingPhrase,
            // with the same transient count as the other constructor.
            super (oid, TRANSIENT_VARIABLE_COUNT);
    }

    
    /**
     * This stores one default per key, except LINKINGPHRASE_BACKGROUND_BITMAP, which is left
     * unset. Its lookups therefore yield null unless a bitmap is supplied, and
     * prepareImagesForRendering and clearComputedData both accept null.
     */
    public static void addDefaultStyles(StyleSheet s)
    {
        s.put( LINKINGPHRASE_BACKGROUND_COLOR, new ExtColor( "1255"));
        s.put( LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE, new Integer(5));
        s.put( LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, 
                                        new Integer(1));
        s.put( LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, 
                                        new Integer(1));
        s.put( LINKINGPHRASE_BORDER_COLOR, new ExtColor( Color.black));
        // A thickness of 0 would draw no border. The documented range is 0 or more.
        s.put( LINKINGPHRASE_BORDER_THICKNESS, new Integer(1));
        s.put( LINKINGPHRASE_BORDER_TYPE, new Integer(1));
        s.put( LINKINGPHRASE_BORDER_SHAPE, new Integer(1));
        s.put( LINKINGPHRASE_BORDER_HAS_SHADOW, new Boolean(false));
        s.put( LINKINGPHRASE_BORDER_SHADOW_COLOR, new ExtColor( Color.black));
        // A value of -1 means the width is computed during rendering to fit the bounding area. Any
        // other value should be positive, per the key's documented range.
        s.put( LINKINGPHRASE_WIDTH, new Integer(-1));
        // A value of -1 means the height is computed during rendering, as for width.
        s.put( LINKINGPHRASE_HEIGHT, new Integer(-1));
        s.put( LINKINGPHRASE_INSETS, new ExtInsets(1 , 1 , 1 , 1));
        s.put( LINKINGPHRASE_TEXT_COLOR, new ExtColor( Color.black));
        s.put( LINKINGPHRASE_TEXT_FONT_NAME, "Verdana" );
        s.put( LINKINGPHRASE_TEXT_FONT_SIZE, new Integer(12));
        // A value of 0 is plain. The documented range is 0 to 3, where 1 is bold, 2 is italic and
        // 3 combines both.
        s.put( LINKINGPHRASE_TEXT_FONT_STYLE, new Integer(0));
        s.put( LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT, new Integer(1));
        s.put( LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT, new Integer(1));
        s.put( LINKINGPHRASE_TEXT_DRAWING_MODE, new Integer(1));
        s.put( LINKINGPHRASE_ICON_LAYOUT, new Integer(0));
        s.put( LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT, new Integer(6));
        s.put( LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT, new Integer(6));
        s.put( LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT, new Integer(1));
    }

    /**
     * Every key constant in this class starts with this string followed by a dot. A new key for
     * this entity type should keep that prefix.
     */
    public static String getEntityStyleType()
    {
        return "nlk.base.graphicallinkingphrase";
    }

    //-----------------------------------------------------------------
    //  Begin Property Accessor/Modifier Methods
    //-----------------------------------------------------------------

    protected void addShadowGraphicalRepRef(GraphicalEntity ge)
        throws CircularReferenceXcp, DuplicateElementXcp
    {
        try
        {
            // The cast runs before the superclass call, so only a GraphicalLinkingPhrase can be
            // registered as a shadow of this one. A null ge passes the cast unchanged and reaches
            // the superclass. Any ClassCastException raised inside the try, including one from the
            // superclass call, is reported as IllegalArgumentException with this same message.
            super.addShadowGraphicalRepRef((GraphicalLinkingPhrase) ge);
        }
        catch(java.lang.ClassCastException cce)
        {
            throw new IllegalArgumentException("ge not a GraphicalLinkingPhrase");
        }
    }

    /**
        Return the LinkingPhrase ref represented by this object.

        @return LinkingPhrase ref represented by this object
        @see #setLinkingPhraseRef
    */
    public LinkingPhrase getLinkingPhraseRef()
    {
        // The cast throws ClassCastException if the node reference holds something other than a
        // LinkingPhrase. A reference set through setLinkingPhraseRef passes, and a null reference
        // is returned as null.
        return (LinkingPhrase) getNodeRef();
    }

    /**
        Set the LinkingPhrase ref for this phrase.

        @param al LinkingPhrase ref represented by this object
        @see #getLinkingPhraseRef
    */
    public void setLinkingPhraseRef(LinkingPhrase al)
    {
        // The value is stored in the superclass node reference, which getLinkingPhraseRef reads
        // back with a cast. A null al is passed on as is.
        setNodeRef(al);
    }


    //-----------------------------------------------------------------
    //  Begin HookUp Methods
    //-----------------------------------------------------------------
    /**
        Prepare the background bitmap for rendering
        by {@link #drawEntity}.

        @param dc Convenience hash table of currently active globals
        and computed values
        @see #computeGraphicalData
        @see #drawEntity
    */
    public void prepareImagesForRendering(DrawingContext dc)
    {
        // The bitmap may be null, since addDefaultStyles sets none. The cast fails if the key
        // holds a value that is not an Icon.
        super.prepareImagesForRendering
            ( dc, (Icon)dc.get(LINKINGPHRASE_BACKGROUND_BITMAP, getStyleSheet()));
    }

    /**
        Compute border rectangle, center rectangle, and any other
        values needed for rendering this entity's graphical representation.

        @param dc Convenience hash table of currently active globals
        @return hash table of computed values
        @see #clearComputedData
        @see #prepareImagesForRendering
        @see #drawEntity
        @see nlk.base.GraphicalNode#computeGraphicalData
    */
    public Hashtable computeGraphicalData(DrawingContext dc)
    {
        ExtInsets insets;
        Integer thickness, ltype, shapetype, hAlign, vAlign, drawType, rgAlignmentLeft,
            rgAlignmentRight, rgAlignmentBottom, drawMode;
        String fontName;
        Integer fontSize, fontStyle;
        Icon background;
        Boolean hasShadow;

        // The sheet is fetched once, so every lookup below resolves against the same sheet. Only
        // layout-related properties are read here. Colors, the shadow color and the background
        // bitmap alignments are read only in drawEntity, and the resource group alignments only
        // here.
        StyleSheet s = getStyleSheet();

        // Each cast throws ClassCastException if the sheet holds a value of another type under the
        // key. Values stored under these keys must match the types listed in the class comment.
        thickness = (Integer) dc.get(LINKINGPHRASE_BORDER_THICKNESS, s);
        ltype = (Integer) dc.get(LINKINGPHRASE_BORDER_TYPE, s);
        shapetype = (Integer) dc.get(LINKINGPHRASE_BORDER_SHAPE, s);
        drawType = (Integer) dc.get(LINKINGPHRASE_TEXT_DRAWING_MODE, s);
        background = (Icon) dc.get(LINKINGPHRASE_BACKGROUND_BITMAP, s);
        drawMode = (Integer) dc.get(LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE, s);
        insets = (ExtInsets) dc.get(LINKINGPHRASE_INSETS, s);
        fontName = (String) dc.get(LINKINGPHRASE_TEXT_FONT_NAME, s);
        fontSize = (Integer) dc.get(LINKINGPHRASE_TEXT_FONT_SIZE, s);
        fontStyle = (Integer) dc.get(LINKINGPHRASE_TEXT_FONT_STYLE, s);
        hAlign = (Integer) dc.get(LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT, s);
        vAlign = (Integer) dc.get(LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT, s);
        rgAlignmentLeft = (Integer) dc.get(LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT, s);
        rgAlignmentRight = (Integer) dc.get(LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT, s);
        rgAlignmentBottom = (Integer) dc.get(LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT, s);
        hasShadow = (Boolean) dc.get(LINKINGPHRASE_BORDER_HAS_SHADOW, s);

        //----------------------------------------------------------
        //  Default missing values to suitable defaults before drawing.
        //----------------------------------------------------------
        if (thickness == null)        thickness = new Integer(1);
        // A null here means neither the drawing context nor the style sheet supplied the key, for
        // example when the sheet was never filled by addDefaultStyles. Each fallback keeps the
        // intValue and booleanValue calls below from throwing NullPointerException. The font name,
        // size and style and the background icon get no fallback, so they reach the superclass as
        // they are and may be null.
        if (ltype == null)            ltype = new Integer(1);
        if (shapetype == null)        shapetype = new Integer(1);
        if (drawType == null)         drawType = new Integer(1);
        // The fallback of 5 matches the value set by addDefaultStyles, so a missing key draws the
        // same as a default sheet.
        if (drawMode == null)         drawMode = new Integer(5);
        if (insets == null)           insets = new ExtInsets(2, 2, 2, 2);
        if (hAlign == null)           hAlign = new Integer(1);
        if (vAlign == null)           vAlign = new Integer(1);
        if (rgAlignmentLeft == null)  rgAlignmentLeft = new Integer(6);
        if (rgAlignmentRight == null)  rgAlignmentRight = new Integer(6);
        if (rgAlignmentBottom == null)  rgAlignmentBottom = new Integer(1);
        if (hasShadow == null)        hasShadow = new Boolean(false);

        // Get the graphical representation of resources...
        return super.computeGraphicalData(
                dc,
                drawType.intValue(),
                background,
                drawMode.intValue(),
                thickness.intValue(),
                ltype.intValue(),
                shapetype.intValue(),
                insets, fontName, fontSize, fontStyle,
                hAlign.intValue(),
                vAlign.intValue(),
                rgAlignmentLeft.intValue(),
                rgAlignmentRight.intValue(),
                rgAlignmentBottom.intValue(),
                hasShadow.booleanValue());
    }

    /**
        Clear any computed border rectangle, center rectangle, and any
        other values computed for rendering this entity's graphical
        representation.  This may be called after computeGraphicalData.

        <P>
        This method flushes the background image (if any) before
        delegating to the superclass.

        @param dc Convenience hash table of currently active globals
        and computed values
        @see #computeGraphicalData
        @see #prepareImagesForRendering
        @see nlk.base.GraphicalNode#clearComputedData
    */
    public void clearComputedData(DrawingContext dc)
    {
        //----------------------------------------------------------
        // Flush the background image in the element's style sheet, if any.
        // This code allows the client to use either an ExtImageIcon
        // or an ExtIcon object.
        //----------------------------------------------------------
        Icon background = (Icon) dc.get(LINKINGPHRASE_BACKGROUND_BITMAP, getStyleSheet());
        if( background != null)
        {
            // Only ExtImageIcon and ExtIcon expose an image that can be flushed. Any other Icon,
            // or one whose image is null, is left untouched.
            if( background instanceof ExtImageIcon && ((ExtImageIcon) background).getImage() != null)
                ((ExtImageIcon) background).getImage().flush();
            else if( background instanceof ExtIcon && ((ExtIcon) background).getImage() != null)
                ((ExtIcon) background).getImage().flush();
        }
        // The background image is flushed before the superclass clears its own computed data. The
        // icon is looked up again through dc rather than taken from computed values, so it must
        // still resolve at this point.
        super.clearComputedData(dc);
    }

    /**
        Draw this graphical representation.

        @param dc Convenience hash table of currently active globals
        and computed values
        @see #computeGraphicalData
        @see nlk.base.GraphicalNode#drawEntity
    */
    public void drawEntity(DrawingContext dc)
    {
        ExtInsets insets;
        Integer thickness, ltype, shapeType, textDrawingMode, drawMode, bghAlign, bgvAlign,
                hAlign, vAlign;
        ExtColor linkingPhraseFg, linkingPhraseBg, linkingPhraseLc, shadowColor;
        String fontName;
        Icon backgroundBitmap;
        Integer fontSize, fontStyle;
        Boolean hasShadow;

        StyleSheet s = getStyleSheet();

        // Get properties of this object from the style sheet
        thickness = (Integer) dc.get(LINKINGPHRASE_BORDER_THICKNESS, s);
        ltype = (Integer) dc.get(LINKINGPHRASE_BORDER_TYPE, s);
        shapeType = (Integer) dc.get(LINKINGPHRASE_BORDER_SHAPE, s);
        linkingPhraseLc = (ExtColor) dc.get(LINKINGPHRASE_BORDER_COLOR, s);
        textDrawingMode = (Integer) dc.get(LINKINGPHRASE_TEXT_DRAWING_MODE, s);
        linkingPhraseBg = (ExtColor) dc.get(LINKINGPHRASE_BACKGROUND_COLOR, s);
        backgroundBitmap = (Icon) dc.get(LINKINGPHRASE_BACKGROUND_BITMAP, s);
        drawMode = (Integer) dc.get(LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE, s);
        bghAlign = (Integer) dc.get(LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT, s);
        // The background bitmap alignments are read only here, because computeGraphicalData does
        // not take them.
        bgvAlign = (Integer) dc.get(LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT, s);
        insets = (ExtInsets) dc.get(LINKINGPHRASE_INSETS, s);
        linkingPhraseFg = (ExtColor) dc.get(LINKINGPHRASE_TEXT_COLOR, s);
        fontName = (String) dc.get(LINKINGPHRASE_TEXT_FONT_NAME, s);
        fontSize = (Integer) dc.get(LINKINGPHRASE_TEXT_FONT_SIZE, s);
        fontStyle = (Integer) dc.get(LINKINGPHRASE_TEXT_FONT_STYLE, s);
        hAlign = (Integer) dc.get(LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT, s);
        vAlign = (Integer) dc.get(LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT, s);

        // Shadow data
        hasShadow     = (Boolean)dc.get(LINKINGPHRASE_BORDER_HAS_SHADOW, s);
        // The shadow color gets no fallback. If hasShadow is true and no color is set, null is
        // passed to the superclass.
        shadowColor   = (ExtColor)dc.get(LINKINGPHRASE_BORDER_SHADOW_COLOR, s);

        //----------------------------------------------------------
        //  Default missing values to suitable defaults before drawing.
        //----------------------------------------------------------
        if (thickness == null)        thickness = new Integer(1);
        // This follows the same fallback rule as computeGraphicalData. For keys read by both
        // methods, change the two tables together so that layout and drawing use the same values.
        // The colors, the shadow color, the font values and the background icon get no fallback
        // and may reach the superclass as null.
        if (ltype == null)            ltype = new Integer(1);
        if (shapeType == null)        shapeType = new Integer(1);
        if (textDrawingMode == null)  textDrawingMode = new Integer(1);
        if (drawMode == null)         drawMode = new Integer(5);
        if (bghAlign == null)         bghAlign = new Integer(1);
        if (bgvAlign == null)         bgvAlign = new Integer(1);
        if (insets == null)           insets = new ExtInsets(2, 2, 2, 2);
        if (hAlign == null)           hAlign = new Integer(1);
        if (vAlign == null)           vAlign = new Integer(1);
        if (hasShadow == null)        hasShadow = new Boolean(false);

        // Second, invoke superclass using those parms
        super.drawEntity(dc,
                textDrawingMode.intValue(),
                linkingPhraseBg,
                backgroundBitmap,
                drawMode.intValue(),
                bghAlign.intValue(),
                bgvAlign.intValue(),
                thickness.intValue(),
                ltype.intValue(),
                shapeType.intValue(),
                linkingPhraseLc,
                insets,
                linkingPhraseFg,
                fontName,
                fontSize, fontStyle,
                hAlign.intValue(),
                vAlign.intValue(),
                hasShadow.booleanValue(),
                shadowColor);
    }

    /**
        Returns a list of <b>StyleSheet</b> keys used by this
        graphical representation.

        @return array of StyleSheet keys used by this graphical
        representation.
        @see nlk.base.StyleSheet
    */
    public String[] getStyleSheetKeys()
    {
        // This returns the shared static array itself, not a copy. Writing into it changes the key
        // list seen by every instance and by subclasses that inherit this method. A key constant
        // added to this class is reported here only if it is also added to _styleSheetKeys.
        return _styleSheetKeys;
    }

    //-----------------------------------------------------------------
    //  Begin Class Vars
    //-----------------------------------------------------------------

    protected static String[] _styleSheetKeys =
    {
        LINKINGPHRASE_BACKGROUND_COLOR,
        LINKINGPHRASE_BACKGROUND_BITMAP,
        LINKINGPHRASE_BACKGROUND_BITMAP_DRAW_MODE,
        LINKINGPHRASE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT,
        LINKINGPHRASE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT,
        LINKINGPHRASE_BORDER_COLOR,
        LINKINGPHRASE_BORDER_THICKNESS,
        LINKINGPHRASE_BORDER_TYPE,
        LINKINGPHRASE_BORDER_SHAPE,
        LINKINGPHRASE_BORDER_HAS_SHADOW,
        LINKINGPHRASE_BORDER_SHADOW_COLOR,
        LINKINGPHRASE_WIDTH,
        LINKINGPHRASE_HEIGHT,
        LINKINGPHRASE_INSETS,
        LINKINGPHRASE_TEXT_COLOR,
        LINKINGPHRASE_TEXT_FONT_NAME,
        LINKINGPHRASE_TEXT_FONT_SIZE,
        LINKINGPHRASE_TEXT_FONT_STYLE,
        LINKINGPHRASE_TEXT_HORIZONTAL_ALIGNMENT,
        LINKINGPHRASE_TEXT_VERTICAL_ALIGNMENT,
        LINKINGPHRASE_TEXT_DRAWING_MODE,
        LINKINGPHRASE_ICON_LAYOUT,
        LINKINGPHRASE_RESOURCE_GROUP_LEFT_ALIGNMENT,
        LINKINGPHRASE_RESOURCE_GROUP_RIGHT_ALIGNMENT,
        LINKINGPHRASE_RESOURCE_GROUP_BOTTOM_ALIGNMENT
    };

    /**
     * Changing this value makes previously serialized GraphicalLinkingPhrase instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8767713159105087459L;
} // END OF GraphicalLinkingPhrase
