package core.base;

import core.event.ModuleEvt;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates an event, then the event it replied to, and so on back to the first one posted.
 */
public class ModuleEvtChainEnumerator implements Enumeration
{
	public ModuleEvtChainEnumerator(ModuleEvt evt)
	{
		_next = evt;
	}

	public boolean hasMoreElements()
	{
		return _next != null;
	}

	public Object nextElement()
	{
		if(_next == null){

			throw new NoSuchElementException();
		}

		ModuleEvt evt = _next;

		_next = evt.getOriginatingEvt();

		return evt;
	}

	protected ModuleEvt _next;
}
