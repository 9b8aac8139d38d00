package core.base;

import core.exception.DSLockFailedXcp;
import core.exception.InvalidDSOwnerXcp;

import java.util.Hashtable;

/**
 * Handle on one data structure instance kept by the Core. Mode 0 is a read lock, which several
 * modules may hold at once; mode 1 is a write lock, held by one module while no one reads.
 */
public class CoreDSHandle
{
	public CoreDSHandle(String dsType, Object dataStruct)
	{
		_dsType = dsType;
		_dataStruct = dataStruct;
	}

	public String getDSType() { return _dsType; }

	public synchronized boolean moduleHasWriteLock(Module m) { return _writer != null && _writer == m; }

	/**
	 * Waits up to timeout milliseconds (none when 0 or less) for the lock, then returns the data
	 * structure.
	 */
	synchronized Object lock(Module m, int lockMode, int timeout) throws DSLockFailedXcp
	{
		long end = System.currentTimeMillis() + Math.max(timeout, 0);

		while(_writer != null || (lockMode == 1 && !_readers.isEmpty())){

			long left = end - System.currentTimeMillis();

			if(left <= 0){

				throw new DSLockFailedXcp("Data structure of type " + _dsType + " is locked.");
			}

			try{
				wait(left);
			}catch(InterruptedException e){

				throw new DSLockFailedXcp("Interrupted while waiting to lock " + _dsType);
			}
		}

		if(lockMode == 1){

			_writer = m;

		}else{

			Integer n = (Integer)_readers.get(m);

			_readers.put(m, new Integer(n == null ? 1 : n.intValue() + 1));
		}

		return _dataStruct;
	}

	synchronized void unlock(Module m) throws InvalidDSOwnerXcp
	{
		if(_writer != null && _writer == m){

			_writer = null;

		}else{

			Integer n = (Integer)_readers.get(m);

			if(n == null){

				throw new InvalidDSOwnerXcp("Module " + m.getName() + " holds no lock on " + _dsType);
			}

			if(n.intValue() > 1){

				_readers.put(m, new Integer(n.intValue() - 1));

			}else{

				_readers.remove(m);
			}
		}

		notifyAll();
	}

	private String _dsType;
	private Object _dataStruct;
	private Module _writer;
	private Hashtable _readers = new Hashtable(2);
}
