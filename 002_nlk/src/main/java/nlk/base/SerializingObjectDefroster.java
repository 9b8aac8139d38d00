package nlk.base;

import edu.cyverix.exception.GenericXcp;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;

import nlk.exception.DefrostXcp;

/**
 * a SerializingObjectDefroster class
 */
public class SerializingObjectDefroster implements ObjectDefroster
{
    /** the stream from which to read the objects */
    protected ObjectInputStream _ois;

    /** all the objects we've processed (defrosted) */
    protected Hashtable _processedObjects;

	/**
	 * constructor
	 */
	public SerializingObjectDefroster(InputStream is) throws DefrostXcp
	{
		if (null == is) throw new NullPointerException("is");
		try { _ois = new ObjectInputStream(is); }
		catch (Exception ex)
		{
			throw new DefrostXcp(
				"could not construct an object input stream:\n" +
				GenericXcp.getGenericStackTrace(ex));
		}
	}

	/**
	 * constructor, reading from an object stream already made, e.g. one that refuses some classes
	 */
	public SerializingObjectDefroster(ObjectInputStream ois)
	{
		_ois = ois;
	}

	/**
	 * load an object with the specified Id 
	 */
	public StorableObject loadObject(ObjectId objectId) throws DefrostXcp
	{
		_processedObjects = new Hashtable();
		StorableObject retVal;
		
		try { retVal = (StorableObject) _ois.readObject(); }
		catch (Exception ex)
		{
			_processedObjects = null;
			throw new DefrostXcp(
				"error loading object:\n" + GenericXcp.getGenericStackTrace(ex));
		}
		_processedObjects = null;
		
		if (!retVal.getId().equals(objectId))
		{
			throw new DefrostXcp(
				"did not find object with id " + objectId);
		}

		// do any necessary changes to the objects
		// we allow concept maps to change their interfaces.  If a
		// class does this, no reference should be made to the old
		// interface until after the update is made to the current
		// interface.
		if (retVal instanceof ConceptMap)
		{
			ConceptMap aCM = (ConceptMap)retVal;
			
			try { aCM.makeConsistent(); }
			catch (Throwable ex) { ex.printStackTrace(); }
		}
		
		return retVal;
	}

	/**
	 * load an object
	 */
	public StorableObject loadObject() throws DefrostXcp
	{
		_processedObjects = new Hashtable();
		StorableObject retVal;
		
		try { retVal = (StorableObject) _ois.readObject(); }
		catch (Exception ex)
		{
			_processedObjects = null;
			throw new DefrostXcp(
				"error loading object:\n" + GenericXcp.getGenericStackTrace(ex));
		}
		_processedObjects = null;
		
		// do any necessary changes to the objects
		// we allow concept maps to change their interfaces.  If a
		// class does this, no reference should be made to the old
		// interface until after the update is made to the current
		// interface.
		if (retVal instanceof ConceptMap)
		{
			ConceptMap aCM = (ConceptMap)retVal;
			
			try { aCM.makeConsistent(); }
			catch (Throwable ex) { ex.printStackTrace(); }
		}
			
		return retVal;
	}
}
