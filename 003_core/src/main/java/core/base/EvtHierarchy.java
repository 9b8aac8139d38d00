package core.base;

import core.exception.InvalidEvtHandlerXcp;

import java.util.Vector;

/**
 * The handlers registered for one event class, linked to the entry of its superclass.
 */
public class EvtHierarchy
{
	public EvtHierarchy(String evtName)
	{
		_evtName = evtName;
	}

	public String getEvtName() { return _evtName; }

	public EvtHierarchy getNext() { return _next; }

	public void setNext(EvtHierarchy next) { _next = next; }

	public Vector getEvtHandlerList() { return _evtHandlerList; }

	public void addEvtHandlerInfo(EvtHandlerInfo info)
	{
		_evtHandlerList.addElement(info);
	}

	/** An interceptor goes before the plain handlers, after the interceptors already there. */
	public void addInterceptorInfo(EvtInterceptorInfo info)
	{
		int i = 0;
		while(i < _evtHandlerList.size() && _evtHandlerList.elementAt(i) instanceof EvtInterceptorInfo)
			i++;
		_evtHandlerList.insertElementAt(info, i);
	}

	/**
	 * Removes every entry with this container and method name.
	 */
	public synchronized void removeEvtHandlerInfo(Object evtHandlerContainer, String evtHandlerMethodName)
	throws InvalidEvtHandlerXcp
	{
		boolean found = false;

		for(int i = _evtHandlerList.size() - 1; i >= 0; i--){

			EvtHandlerInfo info = (EvtHandlerInfo)_evtHandlerList.elementAt(i);

			if(info.getEvtHandlerContainer() == evtHandlerContainer &&
					info.getEvtHandlerMethod().getName().equals(evtHandlerMethodName)){

				_evtHandlerList.removeElementAt(i);

				found = true;
			}
		}

		if(!found){

			throw new InvalidEvtHandlerXcp("No handler " + evtHandlerMethodName + " registered for " + _evtName);
		}
	}

	private String _evtName;
	private EvtHierarchy _next;
	private Vector _evtHandlerList = new Vector();
}
