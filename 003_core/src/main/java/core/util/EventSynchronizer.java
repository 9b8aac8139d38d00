package core.util;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidModuleEvtXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.exception.UnknownEvtXcp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Posts a set of module events, then waits for replies of the given event classes that answer
 * those posts. The waiting thread wakes when the expected number of replies has been counted or
 * the timeout passes.
 */
public class EventSynchronizer
{
	/**
	 * Leaves the timeout at -1, which means no limit, and the expected count at 0. Events and
	 * replies are added afterwards.
	 */
	public EventSynchronizer(Core core, Module module) throws InvalidParameterXcp
	{
		if(core==null || module==null)
			throw new core.exception.InvalidParameterXcp();
		_core = core;
		_module = module;
		_eventSync = this;
	}
	
	public EventSynchronizer(Core core, Module module, ModuleEvt evtToPost, ModuleEvt expectedReplyEvt, int timeoutInSecs, int nrExpectedReplyEvents) throws InvalidParameterXcp
	{
		if(core==null || module==null || evtToPost==null || expectedReplyEvt == null)
		{
			throw new core.exception.InvalidParameterXcp();
		}
		_core = core;
		_module = module;
		_evtsToPost.addElement(evtToPost);
		_expectedReplies.addElement(expectedReplyEvt);
		_timeoutInSecs = timeoutInSecs;
		_expectedReplyCount = nrExpectedReplyEvents;
		_eventSync = this;
	}

	/**
	 * This form sets no module, so _module stays null for registration and bug reports.
	 */
	public EventSynchronizer(Core core, ModuleEvt evtToPost, ModuleEvt[] expectedReplyEvts, int timeoutInSecs, int nrExpectedReplyEvents) throws InvalidParameterXcp
	{
		if(core==null || evtToPost==null || expectedReplyEvts == null)
		{
			throw new core.exception.InvalidParameterXcp();
		}
		_core = core;
		_evtsToPost.addElement(evtToPost);
		for(int i=0; i<expectedReplyEvts.length; i++)
		{
			if(expectedReplyEvts[i] == null)
				throw new core.exception.InvalidParameterXcp();
			_expectedReplies.addElement(expectedReplyEvts[i]);
		}
		_timeoutInSecs = timeoutInSecs;
		_expectedReplyCount = nrExpectedReplyEvents;
		_eventSync = this;
	}

	public EventSynchronizer(Core core, Module module, ModuleEvt evtToPost, Vector expectedReplyEvtsVec, int timeoutInSecs, int nrExpectedReplyEvents) throws InvalidParameterXcp
	{
		if(core==null || module==null || evtToPost==null)
		{
			throw new core.exception.InvalidParameterXcp();
		}
		_core = core;
		_module = module;
		_evtsToPost.addElement(evtToPost);
		// A null vector throws NullPointerException here. Only an element of the wrong type is
		// turned into InvalidParameterXcp.
		for(Enumeration enumeration = expectedReplyEvtsVec.elements(); enumeration.hasMoreElements();)
		{
			//NOTE: Class cast exception if elements from expectedReplyEvtsVec are not of type ModuleEvt.
			try 
			{
				ModuleEvt evt = (ModuleEvt) enumeration.nextElement();
				_expectedReplies.addElement(evt);
			} catch(ClassCastException cce)
			{
				throw new core.exception.InvalidParameterXcp();
			}
		}
		_timeoutInSecs = timeoutInSecs;
		_expectedReplyCount = nrExpectedReplyEvents;
		_eventSync = this;
	}
			
			

	public synchronized void addEventToPost(ModuleEvt evtToPost) throws InvalidParameterXcp
	{
		if(evtToPost==null)
			throw new core.exception.InvalidParameterXcp();
		_evtsToPost.addElement(evtToPost);
	}
	
	public synchronized void addEventsToPost(ModuleEvt[] evtsToPost) throws InvalidParameterXcp
	{
		// Elements before the first null stay added. A null array throws NullPointerException.
		for(int i=0; i<evtsToPost.length; i++)
		{
			if(evtsToPost[i]==null)
				throw new core.exception.InvalidParameterXcp();
			_evtsToPost.addElement(evtsToPost[i]);
		}
	}

	public synchronized void addEventsToPost(Vector evtsToPost) throws InvalidParameterXcp
	{
		for(Enumeration enumeration=evtsToPost.elements(); enumeration.hasMoreElements();)
		{
			ModuleEvt evtToPost=null;
			try
			{
				evtToPost = (ModuleEvt) enumeration.nextElement();
			}
			catch(ClassCastException cce)
			{	
				throw new core.exception.InvalidParameterXcp();
			}
			if(evtToPost == null)
				throw new core.exception.InvalidParameterXcp();
			_evtsToPost.addElement(evtToPost);
		}
	}


	/**
		By default, EventSynchronizer will consider an expected reply event received only if it is the <b>exact</b> same
			event class as one of the expected events.
		Call this method with 'false' if you want a reply to be received if it is an instance of 
			one of the expected events.
	*/	
	public synchronized void setExactReplyMatch(boolean bExactReplyMatch)
	{
		_bExactReplyMatch = bExactReplyMatch;
	}


	public synchronized void addExpectedReplyEvent(ModuleEvt evt) throws InvalidParameterXcp
	{
		if(evt == null)
			throw new core.exception.InvalidParameterXcp();
		_expectedReplies.addElement(evt);
	}
	
	public synchronized void addExpectedReplyEvents(ModuleEvt[] evtArray) throws InvalidParameterXcp
	{
		for(int i=0; i<evtArray.length; i++)
		{
			if(evtArray[i] == null)
				throw new core.exception.InvalidParameterXcp();
			_expectedReplies.addElement(evtArray[i]);
		}
	}

	public synchronized void addExpectedReplyEvents(Vector evtVec) throws InvalidParameterXcp
	{
		for(Enumeration enumeration=evtVec.elements(); enumeration.hasMoreElements();)
		{
			ModuleEvt evt =null;
			try
			{
				evt = (ModuleEvt) enumeration.nextElement();
				// This InvalidParameterXcp is not caught by the ClassCastException handler below
				// and reaches the caller directly.
				if(evt == null)
					throw new core.exception.InvalidParameterXcp();
			}catch(ClassCastException cce)
			{
				throw new core.exception.InvalidParameterXcp();
			}
			_expectedReplies.addElement(evt);
		}
	}

	
	/**
		this method will wait either until timeout expires or all reply events required have been received by this class.<br>
		The registered events are automatically unregistered after the expected replies have been received.
		
		@param msPause time to wait in milliseconds after posting each event
		@param executionType execution type used when registering for the expected reply events<br>
	*/
	synchronized public void go(long msPause, int executionType)
	{
		// The helper cannot enter synchronized methods until this thread waits below. A reply's
		// wakeUp() is therefore held back until then, so its notify is not lost.
		new Thread(new ESHelper(msPause, executionType)).start();
	
		// Only a flag left true by an earlier wakeUp() ends this early. Replies from this run
		// cannot set it while the monitor is held.
		if(_repliesReceived)
			return;
		try 
		{
			// Zero or less waits with no limit; 30 seconds gives wait(30000). The wait can also
			// end on timeout with fewer replies, so check getReplyCount().
			if(_timeoutInSecs <= 0)
				this.wait();
			else
				this.wait(_timeoutInSecs * 1000);
		}catch(InterruptedException ie)
		{
			_core.reportBug(_module, "Unexpected interruption when waiting" + 
				"for reply events in an instance of EventSynchronizer.", ie, true);
		}
	}
	
	/**
		this method will start EventSynchronizer in a separate thread and instantly return.
	*/
	synchronized public void start(long msPause, int executionType)
	{
		// Returns without waiting; call sleep() later. Replies that arrive first set
		// _repliesReceived, which sleep() checks instead of waiting for a notify already sent.
		new Thread(new ESHelper(msPause, executionType)).start();
	}

	/**
		Waits until either requested replies were received or timeout expired.
	*/
	synchronized public void sleep()
	{
		if(_repliesReceived)
			return;
		try 
		{
			if(_timeoutInSecs <= 0)
				this.wait();
			else
				this.wait(_timeoutInSecs * 1000);
		}catch(InterruptedException ie)
		{
			_core.reportBug(_module, "Unexpected interruption when waiting" +
				"for reply events in an instance of EventSynchronizer.", ie, true);
		}
	}

	synchronized public int getReplyCount()
	{
		return _nrReplies;
	}
	
	/**
		@return the first reply event that has been received by eventSynchronizer.
	*/	
	synchronized public ModuleEvt getReplyEvent() throws NoReplyEvtXcp
	{
		if(_nrReplies == 0)
			throw new core.exception.NoReplyEvtXcp();
		return (ModuleEvt) _replies.firstElement();
	}


	/**
	 * Returns the internal vector itself, which handleEvt keeps appending to.
	 */
	synchronized public Vector getReplyEvents()
	{
		return _replies;
	}

	synchronized public Enumeration getReplyEventsEnum()
	{
		return _replies.elements();
	}
	

	/**
		@return the first event to post; throws UnknownEvtXcp if there is none.<br>
	*/	
	synchronized public ModuleEvt getPostedEvt() throws UnknownEvtXcp
	{
		if(_evtsToPost.size()==0)
			throw new core.exception.UnknownEvtXcp();
		return (ModuleEvt)_evtsToPost.firstElement();
	}	

	synchronized public Enumeration getPostedEvts()
	{
		return _evtsToPost.elements();
	}	
	
	/**
	 * notify wakes one waiting thread. The flag lets a later sleep() or go() return at once.
	 */
	synchronized public void wakeUp()
	{
		try
		{
			_repliesReceived = true;
			this.notify();
		}catch(IllegalMonitorStateException ie)
		{
			_core.reportBug(_module, "Cannot wake up thread in event synchronizer.", ie, true);
		}
	}

	
	
	/**
	How many replies should arrive so that it signals EventSynchronizer that it can
	stop waiting.
	*/
	synchronized public void setNrExpectedReplies(int nrExpectedReplies)
	{
		_expectedReplyCount = nrExpectedReplies;
	}


	synchronized public void setTimeout(int timeoutInSecs)
	{
		_timeoutInSecs = timeoutInSecs;
	}

	
	/**
	 * Unregisters only if handleEvt has not already done so, then releases any thread blocked in
	 * go() or sleep().
	 */
	synchronized public void cancel()
	{
		if(_needToUnregisterModEvts)
		{
			// Cleared before the loop so that cancel() and a completing handleEvt never both
			// unregister.
			_needToUnregisterModEvts = false;
			for(int i=0; i<_expectedReplies.size(); ++i)
			{
				try
				{
					_core.unregisterForModuleEvt((ModuleEvt) _expectedReplies.elementAt(i), this, "handleEvt");
				}catch(InvalidEvtHandlerXcp ihx)
				{
					_core.reportBug(_module,"InvalidHandlerXcp: Cannot unregister event handler in Event Synchronizer.", ihx, true);
				}catch(InvalidModuleEvtXcp imex)
				{
					_core.reportBug(_module,"InvalidModuleEvtXcp: Cannot unregister event handler in Event Synchronizer.", imex, true);
				}
			}
		}
		wakeUp();
	}
	
	
	/**
		Removes all posted & expected reply events and any event that has
		been received, and resets the reply counters and the timeout.
	*/
	synchronized public void reset()
	{
		// The expected count and the exact-match setting are kept. Handlers still registered stay
		// registered, since only the flag is cleared.
		_replies.removeAllElements();
		_evtsToPost.removeAllElements();
		_expectedReplies.removeAllElements();
		_nrReplies          = 0;
		_repliesReceived        = false;
		_needToUnregisterModEvts = false;
		_timeoutInSecs = -1;
	}

	int                _timeoutInSecs        = -1;
	int                _expectedReplyCount   = 0;
	boolean            _bExactReplyMatch     = true;
	int                _nrReplies            = 0;
	boolean            _repliesReceived      = false;
	boolean            _needToUnregisterModEvts = false;
	Core               _core;
	Module 				_module;
	EventSynchronizer  _eventSync;
	Vector             _evtsToPost         = new Vector(10);
	Vector             _expectedReplies      = new Vector(10);
	Vector             _replies             = new Vector(10);
	
	private void runEventSynchronizer(long msPause, int executionType)
	{
		// All reply handlers are registered before any event is posted, so a reply delivered
		// during postModuleEvt is not missed.
		for(Enumeration enumeration = _expectedReplies.elements(); enumeration.hasMoreElements();)
		{
			_core.registerForModuleEvt(_module, (ModuleEvt) enumeration.nextElement(), this, "handleEvt", executionType);		
		}	
		// Set only after every registration, so cancel() and handleEvt know there is something to
		// unregister.
		_needToUnregisterModEvts = true;

		for(Enumeration enumeration = _evtsToPost.elements(); enumeration.hasMoreElements();)
		{
			try
			{
				ModuleEvt evtToPost = (ModuleEvt) enumeration.nextElement();
				_core.postModuleEvt(evtToPost);
			}catch(EvtHandlersFailedXcp ehx)
			{
				_core.reportBug(_module,"Cannot register event handler in Event Synchronizer.", ehx, true);
			}
			catch(InvalidParameterXcp ipx)	
			{
				_core.reportBug(_module,"Cannot register event handler in Event Synchronizer.", ipx, true);
			}	
         
         // The pause also follows the last event.
         if(msPause > 0)
         {
            try
            {
               Thread.sleep(msPause);   
            }catch (InterruptedException ie)
            {
               _core.reportBug(_module, "Unexpected interruption when"
                  +"waiting for a brief moment after posting an event.", ie, true);
            }
         }
		}	
	}
	
/**
 * Inner class so that run() can call the outer runEventSynchronizer on the new thread.
 */
private class ESHelper implements Runnable
{
	long _msPause;
	int	 _executionType;

	public ESHelper(long msPause, int executionType)
	{
		_msPause = msPause; _executionType = executionType;
	}
	
	public void run()
	{
		runEventSynchronizer(_msPause, _executionType);
	}
}	
	
/**
	The visibility of this method cannot be changed, since it is registered by name as the event handler.<br>
	Synchronized, so replies delivered on several handler threads at once are each counted.
*/
synchronized public void handleEvt(BaseEvt e)
{
	ModuleEvt evtReply = (ModuleEvt)e;
	ModuleEvt sentOutEvt = evtReply.getOriginatingEvt();
	// A reply with no originating event is ignored.
	if(sentOutEvt == null)
		return;
	
	// Only replies to events this instance posted are counted. contains() compares with equals().
	if(!_evtsToPost.contains(sentOutEvt))
		return;
	// Now want to see if this event is one of the expected reply events.
	for(int i=0; i<_expectedReplies.size(); ++i)
	{
		ModuleEvt expectedReplyEvt = (ModuleEvt)_expectedReplies.elementAt(i);
		// Exact mode compares class names, so a subclass of an expected event does not match;
		// otherwise isInstance lets subclasses match. The break makes each reply count at most
		// once.
		if((_bExactReplyMatch && evtReply.getClass().getName().equals( expectedReplyEvt.getClass().getName()))
		|| !_bExactReplyMatch && expectedReplyEvt.getClass().isInstance(evtReply))
		{
			_replies.addElement(evtReply);
			_nrReplies++;
			break;
		}
	}
	
	// Equality, not >=, so the wake happens once, when the count reaches the target. With an
	// expected count of 0, a reply to a posted event that matches no expected class triggers it.
	if(_nrReplies == _expectedReplyCount)
	{
		if(_needToUnregisterModEvts)
		{
			_needToUnregisterModEvts = false;
			for(int i=0; i<_expectedReplies.size(); ++i)
			{
				try
				{
					_core.unregisterForModuleEvt((ModuleEvt) _expectedReplies.elementAt(i), this, "handleEvt");
				}catch(InvalidEvtHandlerXcp ihx)
				{
					_core.reportBug(_module,"InvalidHandlerXcp: Cannot unregister event handler in Event Synchronizer.", ihx, true);
				}catch(InvalidModuleEvtXcp imex)
				{
					_core.reportBug(_module,"InvalidModuleEvtXcp: Cannot unregister event handler in Event Synchronizer.", imex, true);
				}
			}
		}	
		// go() keeps the monitor until it waits, so handleEvt, and this notify, come only after.
		_eventSync.wakeUp();
	}
} // public void handleEvt(BaseEvt e) {


} // class EventSynchronizer
