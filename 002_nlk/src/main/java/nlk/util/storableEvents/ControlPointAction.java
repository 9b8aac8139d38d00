package nlk.util.storableEvents;

import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An action that records a control point change on one graphical entity: which point, and its x
 * and y. It carries no entity vector of its own.
 */
public class ControlPointAction extends Action
{
   /**
    * Returns an integer representing the control point location on the entity.
    * 
    * @return an integer representing the control point location on the entity.
    */
   public int getCtrlPt()
   {
      return _controlPoint;
   }

   /**
    * Returns the x value of the control point.
    * 
    * @return the x value of the control point.
    */
   public int getX()
   {
      return _xValue;
   }

   /**
    * Returns the y value of the control point.
    * 
    * @return the y value of the control point.
    */
   public int getY()
   {
      return _yValue;
   }

   /**
    * Returns the graphical entity's id on which this event was called.
    * 
    * @return the graphical entity's id on which this event was called.
    */
   public Object getGraphicalEntity()
   {
      return _graphicalEntity;
   }

   /**
    * Updates all the transitent variables to persistent ones for storage.
    * Should be called before storing an event.
    */
   public void updateHashtable()
   {
      super.updateHashtable();
      // The constructor rejects a null entity, but a null entity is still skipped here.
      // updateTransients then returns null for it.
      if (_graphicalEntity != null)
      {
         put(GRAPHICAL_ENTITY_KEY, _graphicalEntity);
      }
      // The three int values are always written, so updateTransients can unbox them without a null
      // check.
      put(CONTROL_POINT_KEY, new Integer(_controlPoint));
      put(X_VALUE_KEY, new Integer(_xValue));
      put(Y_VALUE_KEY, new Integer(_yValue));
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
      _controlPoint = ((Integer) get(CONTROL_POINT_KEY)).intValue();
      _xValue = ((Integer) get(X_VALUE_KEY)).intValue();
      _yValue = ((Integer) get(Y_VALUE_KEY)).intValue();
      _graphicalEntity = get(GRAPHICAL_ENTITY_KEY);
   }

   /**
    * Creates a new control point location action. This action simulates a
    * control point's location being modified by the client.
    * 
    * @param actionId describes the action being performed on the c-map.
    * @param clientUserName name of the client which generated this event.
    * @param controlPoint represents which control point was moved on the entity.
    * @param xValue x value of the new location of the control point.
    * @param yValue y value of the new location of the control point.
    * @param graphicalEntity object id of the entity whose control point was
    *           moved.
    */
   public ControlPointAction(String actionId, String clientUserName,
         int controlPoint, int xValue, int yValue, Object graphicalEntity)
   {
      // An empty entity vector satisfies the base class's non-null rule. This class adds four
      // stored values of its own.
      super(actionId, clientUserName, new Vector(), TRANSIENT_VARIABLE_COUNT);
      if (graphicalEntity == null)
      {
         throw new NullPointerException("graphicalEntity");
      }
      _controlPoint = controlPoint;
      _xValue = xValue;
      _yValue = yValue;
      _graphicalEntity = graphicalEntity;
   }

   private transient int _controlPoint;
   private transient int _xValue;
   private transient int _yValue;
   private transient Object _graphicalEntity;

   private static final String CONTROL_POINT_KEY = "control_point";
   private static final String X_VALUE_KEY = "x_value";
   private static final String Y_VALUE_KEY = "y_value";
   private static final String GRAPHICAL_ENTITY_KEY = "graphical_entity";

   /**
    * Must equal the four keys written in updateHashtable.
    */
   private static final int TRANSIENT_VARIABLE_COUNT = 4;
   private static final long serialVersionUID = 1769186654290190993L;
}
