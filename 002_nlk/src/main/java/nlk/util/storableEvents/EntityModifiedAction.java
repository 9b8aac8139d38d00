package nlk.util.storableEvents;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ExtPoint;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * One action class for several kinds of entity change. Each constructor fills only its own subset:
 * location, a vector of locations, text, or style. The fields it leaves unset stay null, and
 * updateHashtable skips them.
 */
public class EntityModifiedAction extends Action
{
   /**
    * Creates a new action type representing entity modifications.
    * 
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param entityId object id of the entity which was modified.
    * @param x x location of the entity which was modified.
    * @param y y location of the entity which was modified.
    */
   public EntityModifiedAction(String actionId, String clientUserName,
         ObjectId entityId, int x, int y)
   {
      super(actionId, clientUserName, new Vector(), TRANSIENT_VARIABLE_COUNT);
      if (entityId == null)
      {
         throw new NullPointerException("entityId");
      }
      _entityId = entityId;
      // The location is kept as an ExtPoint and returned by getPoint as a plain Point.
      _point = new ExtPoint(x, y);
   }

   /**
    * Creates a new action type representing vector entity modifications.
    * 
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param vExtEntities vector of entity object ids which were modified.
    * @param vExtPointValues value of vector of x,y values relative to some
    *           entity.
    */
   public EntityModifiedAction(String actionId, String clientUserName,
         Vector vExtEntities, Vector vExtPointValues)
   {
      // The modified entities go into the base class's entity vector, and their point values are
      // kept here. Neither the entity id nor the point is set, so both getters return null for
      // this kind.
      super(actionId, clientUserName, vExtEntities, TRANSIENT_VARIABLE_COUNT);
      if (vExtPointValues == null)
      {
         throw new NullPointerException("vExtPointValues");
      }
      _vExtPointValues = vExtPointValues;
   }

   /**
    * Creates a new action type representing text modifications.
    * 
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param entityId object id of the entity which was modified.
    * @param text new text of the entity.
    */
   public EntityModifiedAction(String actionId, String clientUserName,
         ObjectId entityId, String text)
   {
      super(actionId, clientUserName, new Vector(), TRANSIENT_VARIABLE_COUNT);
      if (entityId == null)
      {
         throw new NullPointerException("entityId");
      }
      if (text == null)
      {
         throw new NullPointerException("text");
      }
      _entityId = entityId;
      _text = text;
   }

   /**
    * Creates a new action type representing adding/removing/replacing of style
    * on an entity.
    * 
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param modifyDefault states whether this event modifies entity's default
    *           style or not.
    * @param entityId object id of the entity which was modified.
    * @param style new style of the entity.
    */
   public EntityModifiedAction(String actionId, String clientUserName,
         ObjectId entityId, boolean modifyDefault, Object style)
   {
      super(actionId, clientUserName, new Vector(), TRANSIENT_VARIABLE_COUNT);
      if (entityId == null)
      {
         throw new NullPointerException("entityId");
      }
      if (style == null)
      {
         throw new NullPointerException("style");
      }
      _entityId = entityId;
      _style = style;
      _modifyDefault = modifyDefault;
   }

   /**
    * Adds an arbitrary field and value to the modified event.
    * 
    * @param key name of the field.
    * @param value value of the field`s text.
    */
   public void addField(String key, Object value)
   {
      // Hashtable rejects a null key or value with a NullPointerException.
      _fields.put(key, value);
   }

   /**
    * Removes the field with the given name.
    * 
    * @param key name of the field to be removed.
    */
   public void removeField(String key)
   {
      _fields.remove(key);
   }

   /**
    * Gets the field`s value associated with the given key.
    * 
    * @param key name of the field.
    */
   public Object getField(String key)
   {
      return _fields.get(key);
   }

   /**
    * Returns the entity object id which was modified.
    * 
    * @return the entity object id which was modified.
    */
   public ObjectId getEntityId()
   {
      return _entityId;
   }

   /**
    * Returns the location of the entity or the vector entity before it was
    * moved.
    * 
    * @return previous location of the entity.
    */
   public Point getPoint()
   {
      // Null unless the single-entity location constructor was used.
      return _point;
   }

   /**
    * Returns a vector of values relative location of entity(ies) before it was
    * moved.
    * 
    * @return relative location of the entity(ies) before it was moved.
    */
   public Vector getVExtPointValues()
   {
      // Null unless the vector constructor was used.
      return _vExtPointValues;
   }

   /**
    * Returns the new value of entity's text.
    * 
    * @return new text of the entity.
    */
   public String getText()
   {
      return _text;
   }

   /**
    * Returns the style which will be added/removed/replaced from the entity.
    * 
    * @return the style of the entity.
    */
   public Object getStyle()
   {
      return _style;
   }

   /**
    * Specifies whether this event modifies the default style.
    * 
    * @return true if this event modifies default style as well; false
    *         otherwise.
    */
   public boolean getModifyDefault()
   {
      return _modifyDefault;
   }

   /**
    * Updates all the transitent variables to persistent ones for storage.
    * Should be called before storing an event.
    */
   public void updateHashtable()
   {
      super.updateHashtable();
      if (_entityId != null)
      {
         put(ENTITY_ID_KEY, _entityId);
      }
      if (_point != null)
      {
         put(POINT_KEY, _point);
      }
      if (_text != null)
      {
         put(TEXT_KEY, _text);
      }
      if (_style != null)
      {
         put(STYLE_KEY, _style);
      }
      // The flag is always written, even when no style is set, so updateTransients can unbox it.
      put(MODIFY_DEFAULT_KEY, new Boolean(_modifyDefault));
   }

   /**
    * Updates all the persistent variables back to the transients. Should be
    * called after reading the storable object.
    * 
    * @exception EssentialFieldMissingXcp represents a necessary field missing
    *               from storable object`s storage when read back.
    * @exception IncompatibleVersionXcp represents a mismatch between storable
    *               objects` version and the values of a prior class.
    * @exception VersionMismatchXcp represents a mismatch between storable
    *               objects` version and the version this library expects.
    */
   public void updateTransients() throws EssentialFieldMissingXcp,
         IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      _entityId = (ObjectId) get(ENTITY_ID_KEY);
      _point = (ExtPoint) get(POINT_KEY);
      _text = (String) get(TEXT_KEY);
      _style = get(STYLE_KEY);
      _modifyDefault = ((Boolean) get(MODIFY_DEFAULT_KEY)).booleanValue();
   }

   private transient ObjectId _entityId = null;
   private transient ExtPoint _point;
   /**
    * Unlike the fields around them, these two are not marked transient. They are also not written
    * by updateHashtable, so they never enter the storage table.
    */
   private Vector _vExtPointValues = null;
   private transient String _text = null;
   private transient Object _style = null;
   private transient boolean _modifyDefault;
   private Hashtable _fields = new Hashtable();

   private static final String ENTITY_ID_KEY = "entity_id";
   private static final String POINT_KEY = "point";
   private static final String TEXT_KEY = "text";
   private static final String STYLE_KEY = "style";
   private static final String MODIFY_DEFAULT_KEY = "modify_default";

   /**
    * Must equal the five keys written in updateHashtable. It does not count the point values
    * vector or the extra fields.
    */
   private static final int TRANSIENT_VARIABLE_COUNT = 5;
   private static final long serialVersionUID = 4648374627593386035L;
}
