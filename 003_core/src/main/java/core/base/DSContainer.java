/*
 * Keeps the live instances of one data structure type as handles, either creating the object by
 * reflection or wrapping one passed in, and holds the handler table for the type's events. Lock
 * and unlock requests reach a handle only after it is found in this container's list, so a handle
 * from another type or one already destroyed is refused.
 */
package core.base;

import core.exception.DSCreationXcp;
import core.exception.DSLockFailedXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSOwnerXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The instances of one registered data structure type, and the handlers registered for its
 * events.
 */
public class DSContainer
{
	public DSContainer(String dsType, String className)
	{
		_dsType = dsType;
		_className = className;
	}

	public String getClassName() { return _className; }

	public Hashtable getDSEvtsHashtable() { return _dsEvts; }

	/** Creates an instance of the type's class through its no-argument constructor. */
	public CoreDSHandle createDSHandle()
	throws ClassNotFoundException, DSCreationXcp, IllegalAccessException, InstantiationException
	{
		// The object is wrapped and listed before it is returned, so a created instance always has
		// a handle in this container.
		return addDSInstance(Class.forName(_className).newInstance());
	}

	public CoreDSHandle addDSInstance(Object dataStruct)
	{
		CoreDSHandle handle = new CoreDSHandle(_dsType, dataStruct);

		_handles.addElement(handle);

		return handle;
	}

	/**
	 * Enumerates a copy, so destroyDSHandle may run inside the caller's loop without disturbing
	 * it.
	 */
	public Enumeration getDSHandles() { return ((Vector)_handles.clone()).elements(); }

	public void destroyDSHandle(CoreDSHandle handle) throws InvalidDSHandleXcp
	{
		// removeElement matches by equals, drops the first match only, and returns false when none
		// matched, which becomes the exception.
		if(!_handles.removeElement(handle)){

			throw new InvalidDSHandleXcp("No such data structure of type " + _dsType);
		}
	}

	public Object lockDS(CoreDSHandle handle, Module m, int lockMode, int timeout)
	throws DSLockFailedXcp, InvalidDSHandleXcp
	{
		// The check comes before locking, so an unknown handle fails with InvalidDSHandleXcp and
		// never reaches lock.
		checkHandle(handle);

		return handle.lock(m, lockMode, timeout);
	}

	public void unlockDS(CoreDSHandle handle, Module m) throws InvalidDSHandleXcp, InvalidDSOwnerXcp
	{
		checkHandle(handle);

		handle.unlock(m);
	}

	private void checkHandle(CoreDSHandle handle) throws InvalidDSHandleXcp
	{
		if(!_handles.contains(handle)){

			throw new InvalidDSHandleXcp("No such data structure of type " + _dsType);
		}
	}

	private String _dsType;
	private String _className;
	private Hashtable _dsEvts = new Hashtable(5);
	private Vector _handles = new Vector();
}
