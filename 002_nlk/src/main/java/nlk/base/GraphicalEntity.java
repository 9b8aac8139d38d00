package nlk.base;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.BaseIOXcp;
import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

///////////////////////////
///////////////////////////
//
// Class for representing and storing the graphical information for underlying
// data elements.  One of these elements has a one-to-one relationship with
// an element.
//
///////////////////////////
///////////////////////////

/**
 * GraphicalEntity implements the Base interface and is the base class for
 * storing and manipulating the graphical information for underlying
 * data elements.  Other GraphicalEntity objects representing the same
 * information are known as <em>shadow</em> representations.
 *
 * GraphicalEntity has a one-to-one relationship with
 * an NLK Entity and every GraphicalEntity may have a
 * <code>StyleSheet</code> which persistently stores the
 * information needed to display the GraphicalEntity, along with
 * transient drawing information which is computed and stored.  The
 * transient information is discarded when the GraphicalEntity is
 * archived.
 * <p>
 * Classes which extend GraphicalEntity should fulfill the following
 * requirements.
 * </p>
 *
 * <ul>
 * <li>Define a public static getEntityStyleType() method which returns
 *     the type key for this class.  The type key string must be unique.</li>
 * <li>Override computeGraphicalData(DrawingContext dc) to compute the
 *     drawing information for the class.</li>
 * <li>Define a public static addDefaultStyles(StyleSheet ss) method which adds
 *     specific default styles for the class.</li>
 * <li>Classes which need an Entity of a specific type should override
 *     getEntityRef() to return an Entity of the appropriate type.</li>
 * </ul>
 */
public class GraphicalEntity implements Base, Serializable, StorableObject, Cloneable
{
	//////////////////////
	//////////////////////
	//
	// Serialization support for streamable archive
	//
	//////////////////////
	//////////////////////
	
	/** Prepares for general serialization. */
	private void writeObject(ObjectOutputStream s) throws IOException
	{
		// prepare for serialization
		if (_bUpdateable) // else nothing to do
			updateHashtable();
		else
			put("UPDATEABLE_KEY_GRAPHICAL", new Boolean(false));
			
		// write out the object
        s.defaultWriteObject();
    }

	/** Resolves external reference fields after general deserialization. */
	private void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException
	{
	    // read in the ordinary fields
        s.defaultReadObject();

		// update internal fields from the hashtable
		try
		{
			// writeObject stores false under this marker only when the hashtable still holds
			// unresolved id references. A missing marker means the object was updateable, which
			// includes archives written before the marker existed.
			Boolean b = (Boolean)get("UPDATEABLE_KEY_GRAPHICAL");
			_bUpdateable = false;
			if (b == null || b.booleanValue())
			{
				// Transients are rebuilt from the hashtable only when it holds real references.
				// Otherwise they stay null until ConvertIDsToRefs resolves the stored ids.
				_bUpdateable = true;
				updateTransients();
			}
			// The marker is removed once it has been read, so it does not remain in the restored
			// hashtable or get counted as a field.
			remove("UPDATEABLE_KEY_GRAPHICAL");
			// A key from an earlier archive format is dropped here as well, so it does not persist
			// after loading.
			remove("UPDATEABLE_GRAPHICAL_KEY"); // old temporary key
		}
		catch (IncompatibleVersionXcp xcp)
		{
			// readObject may only throw IOException or ClassNotFoundException, so each conversion
			// failure is wrapped and rethrown as BaseIOXcp.
			throw new BaseIOXcp(xcp);
		}
		catch (EssentialFieldMissingXcp xcp)
		{
			throw new BaseIOXcp(xcp);
		}
		catch (VersionMismatchXcp xcp)
		{
			throw new BaseIOXcp(xcp);
		}
    }



	//////////////////////
	//////////////////////
	//
	// Constructors and related methods
	//
	//////////////////////
	//////////////////////

	/** Creates a GraphicalEntity with room for the given number of
	 *  additional fields.
	 */
	protected GraphicalEntity(int nNumFields)
    {
		// Capacity reserves room for this class's own stored fields plus the subclass's. For
		// example, nNumFields 3 gives 4 + 3 = 7.
		_baseStorableWrapper = new BaseStorableObject(
			TRANSIENT_VARIABLE_COUNT + nNumFields);
    }

	/** Creates a GraphicalEntity with the given id. If you extend
	 *  GraphicalEntity, implement your constructors to call this
	 *  constructor.
	 */
	protected GraphicalEntity(ObjectId id, int nNumFields)
    {
		// Unlike the other constructor, an id is required here, and a null id fails immediately.
		if (null == id)
			throw new NullPointerException("id");

		_baseStorableWrapper = new BaseStorableObject(
			id, TRANSIENT_VARIABLE_COUNT + nNumFields);
    }



	//////////////////////
	//////////////////////
	//
	// References
	//
	//////////////////////
	//////////////////////

	/** Returns a reference to the <code>Entity</code> that is
	 *  represented by this <code>GraphicalEntity</code>.
	 */
	public Entity getEntityRef() { return _entity; }

	/** Sets the reference to the entity that is represented by this
	 * <code>GraphicalEntity</code>.
	 */
	protected void setEntityRef(Entity ed)
	{
		// Unlike the container and style sheet setters, null is accepted here and clears the
		// entity.
		_entity = ed;
		setModified();
	}

	/** Sets the reference to GraphicalContainer which contains this. */
	protected void setGraphicalContainerRef(GraphicalContainer gc)
	{
		// There is no way to clear the container through this setter, because null is rejected.
		if (null == gc)
			throw new NullPointerException("container");
		_container = gc;
		setModified();
	}

	/** Returns a reference to the container of this GraphicalEntity. */
	protected GraphicalContainer getGraphicalContainerRef() { return _container; }

	/** Returns the ID of the container of this
	 * <code>GraphicalEntity</code>.
	 */
	public ObjectId getGraphicalContainerId()
		{ return (null == _container) ? null : _container.getId(); }

	/** Returns the stylesheet for this
	 * 	<code>GraphicalEntity</code>.  Returns null if none is set.
	 */
	public StyleSheet getStyleSheet() { return _styleSheet; }

	/** Sets the <code>StyleSheet</code> for this
	 * <code>GraphicalEntity</code>.
	 *
	 * @param sr The reference to the stylesheet to be used by this.
	 */
	public void setStyleSheet(StyleSheet sr)
	{
		if (null == sr)
			throw new NullPointerException("stylesheet");
		_styleSheet = sr;
		setModified();
	}

	/** Clears the style sheet reference. */
	public void clearStyleSheet()
	{
		_styleSheet = null;
		setModified();
	}



	//////////////////////
	//////////////////////
	//
	// Basic drawing functionality which does not require computed information.
	//
	//////////////////////
	//////////////////////

	/** Sets whether this graphical entity is visible.  If it is not
	 * visible, it cannot be selected.
	 */
	public void setEntityVisible(boolean visible)
	{
		// Only 0 or 1 is set here. Intermediate levels come only from setTransparencyLevel.
		if (visible)
			setTransparencyLevel( 1f );
		else
			setTransparencyLevel( 0f );
	}

	/** Returns a value indicating whether this graphical entity
	 * is visible.  If it is not visible, it cannot be selected.
	 */
	public boolean isVisible()
	{
		// A stored level of 0 is the only invisible state. Any level above 0, such as 0.5, counts
		// as visible and also as transparent.
		return (getTransparencyLevel() > 0);
	}

	/** Returns a value indicating whether this graphical entity
	 * contains transparent parts.
	 */
	public boolean isTransparent()
	{
		return (getTransparencyLevel() < 1);
	}

	/** Sets the transparency level for this entity.
	 *  The transparency level is a floating point number between
	 *  0.0 and 1.0 inclusive.  0.0 indicates that this entity is
	 *  completely transparent and therefore invisible and 1.0
	 *  indicates that this entity is completely opaque.
	 */
	public void setTransparencyLevel( float level )
	{
		// The level is kept among the transients, so it is not archived and is cleared by
		// removeAllTrans. clearComputedData removes only the entry keyed by its DrawingContext, so
		// it leaves the level in place.
		putTrans( TRANSPARENCY_LEVEL_KEY, new Float( level ) );
	}

	/** Gets the transparency level for this entity.
	 * The transparency level is a floating point number between
	 * 0.0 and 1.0 inclusive.  0.0 indicates that this entity is
	 * completely transparent and therefore invisible and 1.0
	 * indicates that this entity is completely opaque.
	 */
	public float getTransparencyLevel()
	{
		Float F = (Float)getTrans( TRANSPARENCY_LEVEL_KEY );

		// With no level stored, the entity is treated as fully opaque and therefore visible.
		if (F == null)
			return 1f;

		return F.floatValue();
	}



	//////////////////////
	//////////////////////
	//
	// Style sheet support
	//
	//////////////////////
	//////////////////////

	/** The type string for use in style lookups.
	 *  Sub-classes must override and return a valid type string.
	 */
	public static String getEntityStyleType() { return "nlk.base.graphicalentity"; }

	/** Set any missing default styles.  These are not the same
	 *  as Java AWT Graphics defaults.
	 *  <p>
	 *  This implementation does nothing.
	 * </p>
	 */
	public static void addDefaultStyles(StyleSheet ss) { /* Nothing to do. */ }

	/** Prepare any images needed for drawing this Shape in the
	 *  local DrawingContext.  The default implementation
	 *  does nothing.
	 *  @param dc Local DrawingContext containing drawing info.
	 */
	public void prepareImagesForRendering( DrawingContext dc )
		{ /* Nothing to do. */ }



	//////////////////////
	//////////////////////
	//
	// Methods for dealing with computed information
	//
	//////////////////////
	//////////////////////

	/** Computes and stores any intermediate information needed for the current
	 * dynamically changing state variables of <code>Entity</code>.  The
	 * default implementation does nothing and returns null.
	 * @return A hash table which contains any information that the caller may
	 *         need to do coordinated operations.
	 */
	public Hashtable computeGraphicalData(DrawingContext dc) { return null; } // nothing to do

	/** Clears any intermediate information needed for the current
	 * dynamically changing state variables of the entity.
	 */
	public void clearComputedData(DrawingContext dc) { removeTrans(dc); }



	//////////////////////
	//////////////////////
	//
	// Methods for performing size and position manipulations
	//
	//////////////////////
	//////////////////////

	/** Changes the underlying representation of this entity by the given
	 *  amount in each dimension.  This translates the element positions.
	 *  @param dc Drawing Context suitable for local use.
	 *  @param deltaX Offset in device units for holizontal movement.
	 *  @param deltaY Offset in device units for vertical movement.
	 */
	public void moveBy(DrawingContext dc, int deltaX, int deltaY) { /* Nothing to do */ }

	/** Draws the Entity, along with its label and ornaments.
	 *  @param dc Drawing Context suitable for local use.
	 */
	public void drawEntity(DrawingContext dc) { /* Nothing to do */ }

	/** Renders the Control Points of this.
	 *  @param dc Drawing Context suitable for local use.
	 */
	public void drawCtrlPoints(DrawingContext dc) { /* Nothing to do */ }

	/** <p>
	 * Returns a suitable <code>Rectangle</code> for determining
	 * if a point is in the symbol.  This value should not change
	 * if some of the labels are hidden or not hidden.
	 * 	</p>
	 *  @param dc Drawing Context suitable for local use.
	 */
	public Rectangle getBounds(DrawingContext dc) { return new Rectangle(); }

	/** <p>
	 * Returns a suitable <code>Shape</code> for determining
	 * if a point is in the symbol.  This value should not change
	 * if some of the labels are hidden or not hidden.
	 * 	</p>
	 *  @param dc Drawing Context suitable for local use.
	 */
	public Shape getShape(DrawingContext dc) { return new Rectangle(); }

	/** Returns the bounding rectangle of this element, built from
	 * <code>getBounds()</code>.
	 * Note: does not return null.
	 * @param dc Drawing Context suitable for local use.
	 */
	public Rectangle2D.Float getBounds2D(DrawingContext dc)
	{
		Rectangle r = getBounds( dc );
		// A new rectangle is built on every call, so callers may modify the result.
		// getRepaintBounds relies on this.
		return new Rectangle2D.Float( (float) r.x, (float) r.y, (float) r.width, (float) r.height );
	}

	/** Returns the bounding rectangle of this element expanded by
	 *  5 units on each side, or null if this is not visible.
	 * @param dc Drawing Context suitable for local use.
	 */
	public Rectangle2D.Float getRepaintBounds( DrawingContext dc )
	{
		if (!isVisible())
			return null;

		Rectangle2D.Float bounds = getBounds2D( dc );
		// The rectangle grows by 5 units on every side. For example, x 10, y 20, width 30, height
		// 40 becomes x 5, y 15, width 40, height 50.
		bounds.x -= 5.0f;
		bounds.y -= 5.0f;
		bounds.width += 10.0f;
		bounds.height += 10.0f;
		return bounds;
	}

    /** Returns the bounding rectangle of this element when drawn,
	 * or null if this is not visible.
	 * @param dc Drawing Context suitable for local use.
	 * @return The bounding rectangle of this entity.
	 */
    public Rectangle2D getPrintBounds2D(DrawingContext dc)
    {
		if (!isVisible())
			return null;

		return getBounds2D( dc );
    }

	/** Returns a 2D rectangle bounding box including the
	 * entity shape and any labels and displayed values that may be
	 * associated with it.
	 * @param dc Drawing Context suitable for local use.
	 */
	public Rectangle2D getAllPossibleBounds2D( DrawingContext dc )
	{
		return getBounds2D( dc );
	}



	//////////////////////
	//////////////////////
	//
	// Point selection methods for dealing with Control Points and the Enitity
	//
	//////////////////////
	//////////////////////

	/** Determines whether the point is in the selectable part of the
	 * Entity or not.
	 * @param dc Drawing Context suitable for local use.
	 * @param x The x coordinate of the point to test, in device units.
	 * @param y The y coordinate of the point to test, in device units.
	 * @return true if the point is in a selectable part of the Entity.
	 */
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y)
	{
		if (! isVisible())
			return false;

		// With the default empty Rectangle from getBounds, contains is false for every point. A
		// subclass must override getBounds for the entity to be selectable.
		return getBounds( dc ).contains( x, y );
	}

	/** Determines whether the point is a selectable Control Point
	 * of the Entity or not.
	 * This implementation always returns -1.
	 * @param dc Drawing Context suitable for local use.
	 * @param x The x coordinate of the point to test, in device units.
	 * @param y The y coordinate of the point to test, in device units.
	 */
	public int isPtSelectingCtrlPoint(DrawingContext dc, int x, int y) { return -1; }



	//////////////////////
	//////////////////////
	//
	// Methods for manipulating list of GraphicalEntity representations
	//
	//////////////////////
	//////////////////////

	/** Adds a reference to a different <code>GraphicalEntity</code>
	 *  which represents the same information as this.
	 */
	protected void addShadowGraphicalRepRef(GraphicalEntity ge)
		throws CircularReferenceXcp, DuplicateElementXcp
	{
		if (null == ge)
			throw new NullPointerException("ge");
		if (ge == this)
			throw new CircularReferenceXcp(ge.toString());

		// The shadow table is created lazily and the same object is stored under SHADOWS_KEY, so
		// later additions reach the persistent hashtable without another put. A newly created
		// table cannot already hold ge, so the duplicate check is needed only when the table
		// already exists.
		if (null == _shadows)
		{
			_shadows = new ExtHashtable(DEFAULT_SHADOW_HASHTABLE_SIZE);
			put(SHADOWS_KEY, _shadows);
		}
		else if (_shadows.containsKey(ge.getId()))
			throw new DuplicateElementXcp(ge.getId().toString());
		// Shadows are keyed by id, so two entities with equal ids cannot both be shadows of this.
		_shadows.put(ge.getId(), ge);
	}

	/** Removes a reference to the GraphicalEntity with the
	 *  given id.  This does not set any other reference to null.
	 * @param geid Id for identifying the GraphicalEntity to release.
	 */
	public void removeShadowGraphicalRep(ObjectId geid)
		throws ItemNotFoundXcp
	{
		if (null == geid)
			throw new NullPointerException("id");	
		if (null == _shadows)
			throw new ItemNotFoundXcp(geid.toString());
		if (!_shadows.containsKey(geid))
			throw new ItemNotFoundXcp(geid.toString());
		_shadows.remove(geid);
		// An emptied table is dropped along with its key, which keeps the rule that a non-null
		// _shadows is never empty.
		if (_shadows.isEmpty())
		{
			_shadows = null;
			remove(SHADOWS_KEY);
		}
	}

	/** Returns a reference to the GraphicalEntity with the
	 *  given id.
	 * @param geid Id for identifying the GraphicalEntity to return.
	 */
	public GraphicalEntity getShadowGraphicalRepRef(ObjectId geid)
		throws ItemNotFoundXcp
	{
		if (null == geid)
			throw new NullPointerException("id");	
		if (null == _shadows)
			throw new ItemNotFoundXcp(geid.toString());
		GraphicalEntity ge = (GraphicalEntity)_shadows.get(geid);
		if (null == ge)
			throw new ItemNotFoundXcp(geid.toString());
		return ge;
	}

	/** Returns an enumeration of references to the shadow
	 *  GraphicalEntity objects.
	 */
	public Enumeration getShadowGraphicalRepRefs()
	{
		if (_shadows != null)
			return _shadows.elements();

		return EmptyEnumeration.ENUMERATION;
	}

	/** Returns true if this GraphicalEntity
	 *  contains shadow GraphicalEntity objects.
	 */
	public boolean containsShadowGraphicalReps()
	{
		// This relies on _shadows being null whenever it has no entries, as
		// removeShadowGraphicalRep ensures.
		if (null == _shadows)
			return false;

		return true;
	}



	//////////////////////
	//////////////////////
	//
	// Methods which mirror Base and StorableObject
	//
	//////////////////////
	//////////////////////

	/** Sets the id of this to specified id. Used for paste of netObjects*/
	public final void setIdToNewId(ObjectId id) { _baseStorableWrapper.setIdToNewId(id);}

	/** Returns the id of this <code>GraphicalEntity</code>.
	 * @return The <code>ObjectId</code> suitable for identifying this.
	 */
	public final ObjectId getId() { return _baseStorableWrapper.getId(); }

	/** Returns the non-transient id of this <code>GraphicalEntity</code>.
	 * @return The <code>ObjectId</code> suitable for identifying this.
	 */
	public final ObjectId getIdNonTransient() { return _baseStorableWrapper.getIdNonTransient(); }

    /** Returns the Object associated with the key.
     * @param key The key to use to retrieve the value.
     * @return The Object associated with the key;
	 *         null if key is not found.
     */
    public Object get(String key)
	{
		return _baseStorableWrapper.get(key);
	}

    /** Returns the Object associated with the key.
     * @param key The key to use to retrieve the value.
     * @return The Object associated with the key;
     *         null if key is not found.
     */
    public Object get(ObjectId key)
	{
		return _baseStorableWrapper.get(key);
	}

    /** Adds the key/value pair.
     * @param key The key.
     * @param value The value.
     * @return the previous value associated with the key, null never
     *         existed.
     */
	public Object put(String key, Object value)
	{
		return _baseStorableWrapper.put(key, value);
	}

    /** Adds the key/value pair.
     * @param key The key.
     * @param value The value.
     * @return the previous value associated with the key, null never
     *         existed.
     */
	public Object put(ObjectId key, Object value)
	{
		return _baseStorableWrapper.put(key, value);
	}

    /** Removes a key from this.
     * @param key The key to remove the value from.
     * @return the value removed, null if none existed.
     */
    public Object remove(String key)
	{
		return _baseStorableWrapper.remove(key);
	}

    /** Removes a key from this.
     * @param key The key to remove the value from.
     * @return the value removed, null if none existed.
     */
    public Object remove(ObjectId key)
	{
		return _baseStorableWrapper.remove(key);
	}

    /** Adds the key/value pair if the key is not there.
     * @param key The key.
     * @param value The value.
     */
    public boolean putIfNotThere(String key, Object value)
	{
		return _baseStorableWrapper.putIfNotThere(key, value);
	}

    /** Adds the key/value pair if the key is not there.
     * @param key The key.
     * @param value The value.
     */
    public boolean putIfNotThere(ObjectId key, Object value)
	{
		return _baseStorableWrapper.putIfNotThere(key, value);
	}

	/** Returns the transient Object associated with the key, like get().
	 * @param key The key to use to retrieve the value.
	 * @return The value of the key;
	 *         null if key is not found.
	 */
	public final Object getTrans(Object key)
		{ return _baseStorableWrapper.getTrans(key); }

	/** Maps the specified key to the specified value in the
	 *  transient variables.
	 * @param key The hashtable key.
	 * @param value The value.
	 */
	public final void putTrans(Object key, Object value)
		{ _baseStorableWrapper.putTrans(key, value); }

	/** Removes the key (and its corresponding value) from the transient
	 *  variables.
	 * @param key The hashtable key.
	 * @return The value to which the key had been mapped,
	 *         or null if the key did not have a mapping.
	 */
	public final Object removeTrans(Object key)
		{ return _baseStorableWrapper.removeTrans(key); }

	/** Removes all of the transient variables from this. */
	public final void removeAllTrans()
		{ _baseStorableWrapper.removeAllTrans(); }

	/** Returns the enumeration of the keys in the hashtable of transient
	 * variables.
	 */
	public final Enumeration getTransKeys()
		{ return _baseStorableWrapper.getTransKeys(); }


	/** Returns an enumeration of the keys. */
	public final Enumeration getKeys()
		{ return _baseStorableWrapper.getKeys(); }

	/** Returns an enumeration of the values. */
	public final Enumeration getValues()
		{ return _baseStorableWrapper.getValues(); }

	/** Returns a value indicating whether the object is modified. */
	public final boolean isModified() { return _baseStorableWrapper.isModified(); }

	/** Sets the object as not modified. */
	public final void clearModified() { _baseStorableWrapper.clearModified(); }

	/** Sets the object modified.
	 */
	protected final void setModified() { _baseStorableWrapper.setModified(); }



	//////////////////////
	//////////////////////
	//
	// Methods for converting internal references to external references
	//
	//////////////////////
	//////////////////////

    /** Updates the transient variables from the hashtable.
     *
     * Issued after read off the disk, or copy of this. It extracts
     * each transient from the hashtable and sets the transient
     * variable to the corresponding object.
     *
     * Subclasses override this, call <code>super.updateTransients()</code>
     * then update their transients from the hashtable.
     * @throws nlk.exception.IncompatibleVersionXcp If a stored value has
     *                          an unexpected type.
     * @throws nlk.exception.EssentialFieldMissingXcp If an essential field
     *                          is missing.
     * @throws nlk.exception.VersionMismatchXcp If the version of this
     * 							object cannot be supported.
     */
    public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
    	VersionMismatchXcp
	{
		_baseStorableWrapper.updateTransients();
// A stored value of the wrong type is reported as IncompatibleVersionXcp rather than escaping as a
// ClassCastException.
try {
		_entity = (Entity)get(ENTITY_KEY);
		// If nothing is stored under ENTITY_KEY, the legacy keys are tried in the order below. The
		// first one found wins, and only that legacy key is removed. Its value is then re-stored
		// under ENTITY_KEY, so later loads take the direct path.
		if (_entity == null)
		{
			// old version compatibility code: the entity used to be stored under other keys
			_entity = (Entity)get("_conceptMap");
			if (_entity == null)
			{
				_entity = (Entity)get("_node");
				if (_entity == null)
				{
					_entity = (Entity)get("_connection");
					if (_entity == null)
					{
						_entity = (Entity)get("_resourceGroup");
						if (_entity == null)
						{
							_entity = (Entity)get("_resourceLink");
							if (_entity == null)
							{
								_entity = (Entity)get("_project");
								if (_entity != null)
									remove("_project");
							}
							else
								remove("_resourceLink");
						}
						else
							remove("_resourceGroup");
					}
					else
						remove("_connection");
				}
				else
					remove("_node");
			}
			else
				remove("_conceptMap");
			if (_entity != null)
				put(ENTITY_KEY, _entity);
		}
		_container = (GraphicalContainer)get(CONTAINER_KEY);
		_styleSheet = (StyleSheet)get(STYLE_SHEET_KEY);
		// _shadows is restored here but not written back by updateHashtable. The table object
		// itself is stored under SHADOWS_KEY when it is created, so later changes to it are
		// already in the hashtable.
		_shadows = (ExtHashtable)get(SHADOWS_KEY);
} catch (ClassCastException cce) { throw new IncompatibleVersionXcp(); }
	}

    /** Updates the Hashtable from the transients.
	 *  <p>
     * Issued before writing to disk and copy. It inserts each transient
     * variable into the hashtable.  If a transient is not defined (e.g., null)
     * it removes it from the hashtable.
     * </p>
     * Subclasses override this, call <code>super.updateHashtable()</code>
     * then update their transients to the hashtable.
     */
    public void updateHashtable()
	{
		// A null reference removes its key, so a cleared entity, container or style sheet does not
		// reappear from a stale value on the next load or copy.
		_baseStorableWrapper.updateHashtable();
		if (null != _entity) put(ENTITY_KEY, _entity);
		else remove(ENTITY_KEY);
		if (_container != null)
			put(CONTAINER_KEY, _container);
		else
			remove(CONTAINER_KEY);
		if (_styleSheet != null)
			put(STYLE_SHEET_KEY, _styleSheet);
		else
			remove(STYLE_SHEET_KEY);
	}

    /** Returns a copy of this Object with a cloned storage wrapper.
	 * <p>
     * The clone is registered in <code>CloneReferenceHT</code> and its
     * transients are updated from its hashtable.  The modified state of
     * this is carried over to the clone.
     * </p>
     * @return The clone of this object.
     * @exception nlk.exception.CloneXcp If the object cannot be cloned.
     */
	public Object clone(Hashtable CloneReferenceHT)
		throws CloneXcp
	{
		// The modified flag is captured before updateHashtable and then restored on both objects
		// at the end, so cloning leaves the original's modified state as it was.
		boolean bWasModified = _baseStorableWrapper.isModified();
		updateHashtable();
		GraphicalEntity result;
		try {
			result = (GraphicalEntity)clone();
		} catch (CloneNotSupportedException cnse) {
			throw new CloneXcp(cnse.getMessage());
		}
		// This is registered before the wrapper is cloned, so any reference back to this found
		// inside the wrapper maps to the new result rather than causing a second copy.
		CloneReferenceHT.put(this, result);
		// "clone" the base storage wrapper
		result._baseStorableWrapper = (BaseStorableObject)_baseStorableWrapper.clone(CloneReferenceHT);
		try {
			// The shallow clone still shares this object's transient references. Reloading them
			// from the cloned wrapper points them at the cloned values.
			result.updateTransients();
		} catch (Exception e) {
			throw new CloneXcp(e.getMessage());
		}
		if (bWasModified)
		{
			result._baseStorableWrapper.setModified();
			_baseStorableWrapper.setModified();
		}
		else
		{
			result._baseStorableWrapper.clearModified();
			_baseStorableWrapper.clearModified();
		}
		return result;
	}

    /** Returns a shallow copy of this Object.
	 * <p>
     * Uses the default <code>super.clone()</code> routine.
     * </p>
     * @return The clone of this object.
     * @exception CloneNotSupportedException If the object cannot be cloned.
     */
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}



	//////////////////////
	//////////////////////
	//
	// Methods for converting external references to internal references
	//
	//////////////////////
	//////////////////////

    /** Creates a copy of this for cut, copy and paste in the GUI system.
     * <p>
     *  Copies already made are looked up in <code>CutCopyPasteHT</code>;
     *  the style sheet is cloned, the entity is copied and all transients
     *  of the copy are removed.
	 * </p>
     * Subclasses should override this, call <code>super.copyForGUICutCopyPaste()</code>
     * then copy their own needed objects.
     * @return The copied reference Object for CutCopyPaste (relative to this).
     * @exception nlk.exception.CloneXcp If the object cannot be cloned.
     */
	public Object copyForGUICutCopyPaste(Hashtable CutCopyPasteHT)
		throws CloneXcp
	{
		// With a null table, a fresh one is used for this copy. An object already in the table
		// returns its existing copy, so shared objects are copied once and cyclic references
		// terminate.
		if (CutCopyPasteHT == null)
			CutCopyPasteHT = new Hashtable(5);
		else if (CutCopyPasteHT.containsKey(this))
			return CutCopyPasteHT.get(this);
		boolean bWasModified = isModified();
		updateHashtable();
		GraphicalEntity result;
		try {
			// make a shallow copy of this
			result = (GraphicalEntity)clone();
			// make new storage wrapper
			result._baseStorableWrapper = (BaseStorableObject)_baseStorableWrapper.copyForGUICutCopyPaste(CutCopyPasteHT);
			// The shallow clone would otherwise share this style sheet. It is cleared here and
			// replaced below by a clone, or left null when this has none.
			result._styleSheet = null;
			// the copy gets its own shadow table, so changes to it leave this one's shadows alone
			if (_shadows != null)
				result.put(SHADOWS_KEY, result._shadows = (ExtHashtable)_shadows.clone());
		} catch (CloneNotSupportedException cnse) {
			throw new CloneXcp(cnse.getMessage());
		}
		// This is registered before the entity is copied, so an entity referring back to this
		// resolves to the new result.
		CutCopyPasteHT.put(this, result);
		StyleSheet ss = getStyleSheet();
		if (ss != null)
		{
			try {
				result.setStyleSheet((StyleSheet)ss.clone());
			} catch (CloneNotSupportedException cnse) {
				throw new CloneXcp(cnse.getMessage());
			}
		}
		if (_entity != null)
			result._entity = (Entity)_entity.copyForGUICutCopyPaste(CutCopyPasteHT);
		// All computed drawing data and the transparency level are dropped, so a pasted copy
		// starts opaque with nothing computed. updateHashtable then writes the copied references
		// into the new wrapper.
		result._baseStorableWrapper.removeAllTrans();
		result.updateHashtable();
		if (bWasModified)
			setModified();
		else
			clearModified();
		return result;
	}

    /** Creates a copy of this in which references are converted to ids
     * where the referenced object is not in <code>CloneReferenceHT</code>,
     * and adds the copy to <code>CloneReferenceHT</code>.
     * <p>
     *  The container reference is stored as the container's id string if
     *  the container has not been copied.  Removes all transients.  The
     *  resulting copy is marked as not updateable until
     *  <code>ConvertIDsToRefs()</code> is called.
     * </p>
     * Subclasses override this, call <code>super.CloneConvertRefsToIDsAndAddToHT()</code>
     * then add their own needed objects to <code>CloneReferenceHT</code>.
     * @return The <code>Object</code> assigned clone of this object.
     * @exception nlk.exception.CloneXcp If the object cannot be cloned.
     */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable CloneReferenceHT)
		throws CloneXcp
	{
		if (CloneReferenceHT == null)
			CloneReferenceHT = new Hashtable(5);
		else if (CloneReferenceHT.containsKey(this))
			return CloneReferenceHT.get(this);
		boolean bWasModified = isModified();
		updateHashtable();
try {
		// Exceptions are ignored here. Any inconsistency surfaces later from the stale transient,
		// not from this copy.
		updateTransients();
} catch (Exception cnse) { // ignore, object will throw out an inconsistant transient instead of this.
}
		GraphicalEntity result;
		try {
			// make a shallow copy of this
			result = (GraphicalEntity)clone();
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
			throw new CloneXcp("CloneNotSupported");
		}
		CloneReferenceHT.put(this, result);
		// make new storage wrapper
		result._baseStorableWrapper = (BaseStorableObject)_baseStorableWrapper.CloneConvertRefsToIDsAndAddToHT(CloneReferenceHT);
		// References inherited from the shallow clone are cleared from both the fields and the
		// hashtable. Only the copies made below are stored again.
		result._styleSheet = null;
		result._entity = null;
		result._container = null;
		result.remove(ENTITY_KEY);
		result.remove(CONTAINER_KEY);
		result.remove(STYLE_SHEET_KEY);
		StyleSheet ss = getStyleSheet();
		if (ss != null)
		{
			try {
				result._styleSheet = (StyleSheet)ss.clone();
				// The cloned style sheet's hashtable is brought up to date before it is stored in
				// the copy's hashtable.
				result._styleSheet.updateHashtable();
				result.put(STYLE_SHEET_KEY, result._styleSheet);
			} catch (CloneNotSupportedException cnse) {
				throw new CloneXcp(cnse.getMessage());
			}
		}
		if (_entity != null)
		{
			result._entity = (Entity)_entity.CloneConvertRefsToIDsAndAddToHT(CloneReferenceHT);
			result.put(ENTITY_KEY, result._entity);
		}
		// Transients are removed after the entity copy and before the container lookup. The copy
		// therefore carries only hashtable state, including the transparency level being reset.
		result._baseStorableWrapper.removeAllTrans();
		if (_container != null)
		{
			// Only a container that was already copied in this pass is referenced directly. Any
			// other container is stored as its id string, which ConvertIDsToRefs later looks up in
			// HTguID.
			result._container = (GraphicalContainer)CloneReferenceHT.get(_container);
			if (result._container == null)
				result.put(CONTAINER_KEY, _container.getId().toString());
			else
				result.put(CONTAINER_KEY, result._container);
		}
        // The result's hashtable may hold a container id string instead of a reference. Marking it
        // not updateable stops writeObject from overwriting the hashtable from transients and
        // stops readObject from rebuilding them. ConvertIDsToRefs sets the flag back to true.
        result._bUpdateable = false;
		if (bWasModified)
			setModified();
		else
			clearModified();
		return result;
	}

    /** Converts the id references in the hashtable of this back into
     * real references.
	 * <p>
     * A container stored as an id string is looked up in
     * <code>HTguID</code>.  The style sheet and entity are read back from
     * the hashtable, and the entity is converted as well.  Does nothing
     * if this has already been visited.
     * </p>
     * @param HTguID A lookup table of id strings to the objects they
     * 				reference.
     * @param VCircularIDs The list of already visited objects, to prevent
     * 				infinite looping due to cyclic references.
     * @exception nlk.exception.IncompatibleVersionXcp If a stored value has
     *                          an unexpected type.
     * @exception nlk.exception.EssentialFieldMissingXcp If an essential field
     *                          is missing.
     * @exception nlk.exception.VersionMismatchXcp If the version of this
     * 							object cannot be supported.
     */
    public void ConvertIDsToRefs(Hashtable HTguID, Vector VCircularIDs)
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
		VersionMismatchXcp
	{
		if (VCircularIDs == null)
			VCircularIDs = new Vector(11);
		else if (VCircularIDs.contains(this))
			return ;
		// This is marked as visited before recursing into the wrapper and the entity, so a cycle
		// that leads back here returns at the contains check instead of looping.
		VCircularIDs.addElement(this);   // mark this as converted
		
		_baseStorableWrapper.ConvertIDsToRefs(HTguID, VCircularIDs);
		
		Object container = get(CONTAINER_KEY);
		// Only an id string left by CloneConvertRefsToIDsAndAddToHT is resolved. If the id is not
		// in HTguID or maps to something other than a GraphicalContainer, the string stays in the
		// hashtable and _container is left unchanged.
		if (container != null && container instanceof String)
		{
			container = HTguID.get((String)container);
			if (container != null && container instanceof GraphicalContainer)
			{
				_container = (GraphicalContainer)container;
				put(CONTAINER_KEY, container);
			}
		}
		else if (container instanceof GraphicalContainer)
			_container = (GraphicalContainer)container;
		_styleSheet = (StyleSheet)get(STYLE_SHEET_KEY);
		// The entity is read back from the hashtable and then converted in turn, sharing
		// VCircularIDs so each object is converted at most once.
		_entity = (Entity)get(ENTITY_KEY);
		if (_entity != null)
			_entity.ConvertIDsToRefs(HTguID, VCircularIDs);
		_bUpdateable = true;
	}

	/** Returns the style sheet keys used by this.  This implementation
	 *  returns an empty array.
	 */
	public String[] getStyleSheetKeys()
	{
		// The same shared empty array is returned on every call.
		return noKeys;
	}



	//////////////////////
	//////////////////////
	//
	// private fields
	//
	//////////////////////
	//////////////////////

	// Wrapper for the basic Base methods with checks for circular references.
	private BaseStorableObject _baseStorableWrapper;
	
	// false while the non-transients contain external unresolved references
	private transient boolean _bUpdateable = true;

	// refs to the object that this Graphical Rep is for
	private transient Entity _entity;

	// ref to the the container of this GraphicalEntity
	private transient GraphicalContainer _container;

	// style sheet for this GraphicalEntity
	private transient StyleSheet _styleSheet;

	// ref to the the set of GraphicalEntity which represents the same
	// information as this using a different representation
	private transient ExtHashtable _shadows;



	//////////////////////
	//////////////////////
	//
	// final static fields
	//
	//////////////////////
	//////////////////////

	/** Empty set of keys.  Used for most types. */
	private final static String[] noKeys = new String[0];

	/** default size of shadow hashtable */
	private static final int DEFAULT_SHADOW_HASHTABLE_SIZE = 3;

	/** keys to other internal fields */
	private static final String TRANSPARENCY_LEVEL_KEY = "transparency level";
	/**
	 * These key strings are written into archives. Renaming one stops existing archives from
	 * restoring that field.
	 */
	private static final String ENTITY_KEY = "_entity";
	private static final String CONTAINER_KEY = "_container";
	private static final String STYLE_SHEET_KEY = "_styleSheet";
	private static final String SHADOWS_KEY = "_shadows";

	// number of transient variables
	//    _container, _styleSheet, _entity, UPDATEABLE_KEY
	private static final int TRANSIENT_VARIABLE_COUNT = 4;

	// automatilcally generated class serial number
	private static final long serialVersionUID = 1653193420058283324L;
}
