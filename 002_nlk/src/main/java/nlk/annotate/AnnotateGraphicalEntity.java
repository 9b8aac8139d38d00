/*
 * Keeps an annotation's canvas position and note size as int fields mirrored into the entity's
 * keyed table under string keys, and draws the annotation as an icon or a yellow box. The
 * no-argument constructor seeds both fields and table with defaults; updateHashtable copies the
 * fields into the table, while updateTransients and ConvertIDsToRefs copy them back and fill
 * defaults for keys an older file lacks. computeGraphicalData builds a bounding rectangle per
 * drawing context and caches it in that context's transient table. getShape, getBounds, hit
 * testing and drawing read that cached shape, and moveBy rebuilds it.
 */
package nlk.annotate;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.PositionalEntity;

/** Canvas representation of an annotation. This entity implements the
    PositionalEntity interface so that the annotation can be moved around
    the canvas by drag operations on it.

    @see PositionalEntity
*/
public class
AnnotateGraphicalEntity
	extends GraphicalEntity
	implements PositionalEntity
{
	public AnnotateGraphicalEntity ()
		{
		super(TRANSIENT_VARIABLE_COUNT);
		// Fields and table entries are set together, so the two agree before any updateHashtable
		// call.
		this._x = DEFAULT_X;
		this._y = DEFAULT_Y;
		put (X_KEY, new Integer (this._x));
		put (Y_KEY, new Integer (this._y));
		this._noteWidth = DEFAULT_NOTE_WIDTH;
		this._noteHeight = DEFAULT_NOTE_HEIGHT;
		put (NOTE_WIDTH_KEY, new Integer (this._noteWidth));
		put (NOTE_HEIGHT_KEY, new Integer (this._noteHeight));
		}
	public AnnotateGraphicalEntity (ObjectId oid)
		{
		// Leaves the fields at their declared initial values; the stored table is read into them
		// only by updateTransients or ConvertIDsToRefs.
		super(oid, TRANSIENT_VARIABLE_COUNT);
		}
	public void setEntityRef (nlk.base.Entity ent)
		{
		super.setEntityRef(ent);
		}
	public int getX ()
		{
		return (this._x);
		}
	public void setX (int x) throws nlk.exception.InvalidParameterXcp
		{
		// Zero is accepted; only a negative coordinate raises InvalidParameterXcp, and then the
		// field and modified flag stay unchanged.
		if (0 > x)
			{
			throw new nlk.exception.InvalidParameterXcp
				("x value " + x);
			}
		this._x = x;
		this.setModified ();
		}
	public int getY ()
		{
		return (this._y);
		}
	public void setY (int y) throws nlk.exception.InvalidParameterXcp
		{
		if (0 > y)
			{
			throw new nlk.exception.InvalidParameterXcp
				("y value " + y);
			}
		this._y = y;
		this.setModified ();
		}
	public int getNoteWidth ()
		{
		return (this._noteWidth);
		}
	public void setNoteWidth (int noteWidth)
		throws nlk.exception.InvalidParameterXcp
		{
		if (0 > noteWidth)
			{
			throw new nlk.exception.InvalidParameterXcp
				("width value " + noteWidth);
			}
		this._noteWidth = noteWidth;
		this.setModified ();
		}
	public int getNoteHeight ()
		{
		return (this._noteHeight);
		}
	public void setNoteHeight (int noteHeight)
		throws nlk.exception.InvalidParameterXcp
		{
		if (0 > noteHeight)
			{
			throw new nlk.exception.InvalidParameterXcp
				("height value " + noteHeight);
			}
		this._noteHeight = noteHeight;
		this.setModified ();
		}
	public void ConvertIDsToRefs (Hashtable entities,
							 					Vector cyclePrevention)
		throws nlk.exception.IncompatibleVersionXcp,
			   nlk.exception.EssentialFieldMissingXcp,
			   nlk.exception.VersionMismatchXcp
		{
		// A null vector is replaced by an empty one so the membership check can run; if this
		// entity is already in the vector the method returns before converting anything.
		if (cyclePrevention == null)
			{
			cyclePrevention = new Vector (11);
			}
		if (cyclePrevention.contains (this))
			{
			return;
			}
		// The parent conversion runs first, then the four fields are loaded from the table.
		super.ConvertIDsToRefs(entities, cyclePrevention);
		try
			{
			//	Here is where we check to ensure that all the
			//	essential fields that exist in later versions
			//	of this file format are defined and if not we
			//	have to supply a default value here to allow
			//	the file to leap-frog to the current file format.

			//	Size and location info
			Integer x;
			// A key missing from an older file falls back to its default. A value of another
			// type raises IncompatibleVersionXcp.
			if (null == (x = (Integer) get (X_KEY)))
				{
				this._x = DEFAULT_X;
				this.setModified ();
				}
			else
				{
				this._x = x.intValue ();
				}
			Integer y;
			if (null == (y = (Integer) get (Y_KEY)))
				{
				this._y = DEFAULT_Y;
				this.setModified ();
				}
			else
				{
				this._y = y.intValue ();
				}
			Integer noteWidth;
			if (null == (noteWidth = (Integer) get (NOTE_WIDTH_KEY)))
				{
				this._noteWidth = DEFAULT_NOTE_WIDTH;
				this.setModified ();
				}
			else
				{
				this._noteWidth = noteWidth.intValue ();
				}
			Integer noteHeight;
			if (null == (noteHeight = (Integer) get (NOTE_HEIGHT_KEY)))
				{
				this._noteHeight = DEFAULT_NOTE_HEIGHT;
				this.setModified ();
				}
			else
				{
				this._noteHeight = noteHeight.intValue ();
				}
			}
		catch (ClassCastException e)
			{
			throw new nlk.exception.IncompatibleVersionXcp ();
			}
		}
	public void updateTransients ()
		throws nlk.exception.VersionMismatchXcp,
			   nlk.exception.IncompatibleVersionXcp,
			   nlk.exception.EssentialFieldMissingXcp
	    {
		// Records whether x or y was absent; width and height fall back to defaults silently, but
		// a missing coordinate ends in VersionMismatchXcp.
		boolean vmXcp = false;
		//	Call our parent class
		super.updateTransients ();
    	//	Now update all of our own attributes
    	try
    		{
			//	Size and location info
			Integer x;
			if (null == (x = (Integer) get (X_KEY)))
				{
				this._x = DEFAULT_X;
				this.setModified ();
				vmXcp = true;
				}
			else
				{
				this._x = x.intValue ();
				}
			Integer y;
			if (null == (y = (Integer) get (Y_KEY)))
				{
				this._y = DEFAULT_Y;
				this.setModified ();
				vmXcp = true;
				}
			else
				{
				this._y = y.intValue ();
				}
			Integer noteWidth;
			if (null == (noteWidth = (Integer) get (NOTE_WIDTH_KEY)))
				{
				this._noteWidth = DEFAULT_NOTE_WIDTH;
				this.setModified ();
				}
			else
				{
				this._noteWidth = noteWidth.intValue ();
				}
			Integer noteHeight;
			if (null == (noteHeight = (Integer) get (NOTE_HEIGHT_KEY)))
				{
				this._noteHeight = DEFAULT_NOTE_HEIGHT;
				this.setModified ();
				}
			else
				{
				this._noteHeight = noteHeight.intValue ();
				}
	        }
		catch (ClassCastException e)
			{
			throw new nlk.exception.IncompatibleVersionXcp ();
			}
    	// Thrown only after every field is assigned, so a caller that catches it still finds
    	// defaults in place.
    	if (true == vmXcp)
    		{
    		throw new nlk.exception.VersionMismatchXcp ();
    		}
	    }
	public void updateHashtable ()
		{
		// Parent entries are written first, then the four values are put under their own keys.
		super.updateHashtable ();
		put (X_KEY, new Integer(this._x));
		put (Y_KEY, new Integer(this._y));
		put (NOTE_WIDTH_KEY, new Integer (this._noteWidth));
		put (NOTE_HEIGHT_KEY, new Integer (this._noteHeight));
		}

	public Hashtable computeGraphicalData (nlk.base.DrawingContext dc)
		{
		// The icon is static and shared by every instance; a failed load leaves it null, so the
		// next call tries again.
		if (null == this.annotationIcon)
			{
			try
				{
				this.annotationIcon =
					core.util.ImageLoader.getImageAsImageIcon (this,
					"annotation.gif");
				}
			catch (Exception e)
				{
				e.printStackTrace();
				this.annotationIcon = null;
				}
			}
		//	Construct the bounding shape and store it in the
		//	transient data for this drawing context.
		Rectangle2D.Float bShape =
			new Rectangle2D.Float ((float) this._x, (float) this._y, 0, 0);
		// An existing per-context table is reused so its other entries survive; only a missing one
		// is created.
		Hashtable ht = (Hashtable) this.getTrans(dc);
		if (null == ht)
			{
			ht = new Hashtable (2);
			}
		// The zero-size rectangle is stored before it is sized; this works because the table holds
		// the same object that is widened below.
		ht.put (BOUNDING_SHAPE, bShape);
		this.putTrans (dc, ht);
		//	Size the shape to the icon, or to a default size when
		//	there is no icon.
		if (null != this.annotationIcon)
			{
			// For example, a 16 by 16 icon with the position at 10, 10 gives a shape spanning 10
			// to 26 on both axes.
			bShape.width = this.annotationIcon.getIconWidth ();
			bShape.height = this.annotationIcon.getIconHeight ();
			}
		else
			{
			bShape.width = 32.0f;
			bShape.height = 32.0f;
			}
		return (ht);
		}
	public void drawEntity(DrawingContext dc)
		{
		// getShape computes the shape on demand if this context has no cached data yet.
		Shape boundingShape = this.getShape (dc);
		//	Draw ourselves...
		String selectedIdent =
			DrawingContext.findSelectionName(dc.htSelected, this);
		if (null != selectedIdent)
			{
			dc.graphics.setColor (DrawingContext.getSelectionColor
				(selectedIdent, dc.htSelected));
			// The stroke is saved and restored so the wide selection outline does not change later
			// drawing on the shared graphics.
			Stroke saveStroke = dc.graphics.getStroke ();
			dc.graphics.setStroke
				(core.util.graphics.CoreGraphicsUtils.getStroke
				(3.0d, 2));
			dc.graphics.draw (boundingShape);
			dc.graphics.setStroke (saveStroke);
			}
		// The outline is drawn first, so the icon or fill is painted over it.
		if (null != this.annotationIcon)
			{
			dc.graphics.drawImage (this.annotationIcon.getImage(),
						this._x, this._y, this.annotationIcon.getImageObserver());
			}
		else
			{
			//	Default to a yellow fill rectangle
			dc.graphics.setColor (java.awt.Color.yellow);
			dc.graphics.fill (boundingShape);
			}
		}
	public boolean isPtInSelectableArea(DrawingContext dc,
										int xScid,
										int yScid)
		{
		// The point is tested against the cached shape; the zero-size fallback from getShape
		// contains no point.
		Shape boundingShape = this.getShape (dc);

		return (boundingShape.contains (xScid, yScid));
		}
	public void moveBy (DrawingContext dc, int deltaX, int deltaY)
		{
		// The deltas are applied directly; at 10, 10 with deltas 5 and -3 the new position is 15,
		// 7.
		this._x += deltaX;
		this._y += deltaY;
		this.setModified ();
		//	we have to reset the bounding rectangle
		this.computeGraphicalData (dc);
		}
	public Rectangle getBounds (DrawingContext dc)
		{
		Shape boundingShape = this.getShape (dc);
		return (boundingShape.getBounds ());
		}

	public Shape getShape (DrawingContext dc)
		{
		// When nothing is cached, computeGraphicalData returns the table it has just stored for
		// this context.
		Hashtable trans = (Hashtable) this.getTrans(dc);
		if (null == trans)
			{
			trans = this.computeGraphicalData (dc);
			}
		Shape boundingShape = (Shape) trans.get (BOUNDING_SHAPE);
		//	Just in case.
		if (null == boundingShape)
			{
			// Reached only if the table lacks BOUNDING_SHAPE; the zero-size rectangle at the
			// current position is returned without being cached.
			return (new Rectangle (this._x, this._y, 0, 0));
			}
		return (boundingShape);
		}

	/**
	 * transient excludes these from default Java serialization, so after deserialization they hold
	 * zero until updateTransients or ConvertIDsToRefs reloads them from the table.
	 */
	protected transient int _x = 10, _y = 10, _noteWidth = 200, _noteHeight = 120;
	private final static String X_KEY = "_x";
	private final static String Y_KEY = "_y";
	private final static String NOTE_WIDTH_KEY = "_note_width";
	private final static String NOTE_HEIGHT_KEY = "_note_height";
	private final static int TRANSIENT_VARIABLE_COUNT = 4;
	private final static int DEFAULT_X = 10;
	private final static int DEFAULT_Y = 10;
	private final static int DEFAULT_NOTE_WIDTH = 200;
	private final static int DEFAULT_NOTE_HEIGHT = 200;

	public final static String BOUNDING_SHAPE = "bounding_shape";

	/**
	 * Public and static, so one icon serves all annotations; computeGraphicalData loads it lazily.
	 */
	public static javax.swing.ImageIcon annotationIcon = null;

	static final private long serialVersionUID = 1471830690785469921L;
}
