/*
 * Keeps the registry of modules, window and popup types, menus, menu items, data structure types
 * and per-module language strings, and routes events to handler methods that modules register.
 * Handlers sit in EvtHierarchy nodes that link an event class to its superclasses, ending in
 * prebuilt base-class nodes shared through _hierarchyHash. Posting walks that chain from the
 * specific class upward, queues clones of the matching handler infos, stopping after the first
 * interceptor unless bypassed, and runs them in executeEvtHandlers by each handler's execution
 * type bits. Window classes are registered by finalizeWndClassRegistration, and instantiateModules
 * then drives all modules through their setup phases in a fixed order.
 */
package core.base;

import core.event.CoreEvt;
import core.event.CoreInitCompletedEvt;
import core.event.DataStructCreatedEvt;
import core.event.DataStructDestroyedEvt;
import core.event.DataStructEvt;
import core.event.DataStructModifiedEvt;
import core.event.DataStructUnlockedEvt;
import core.event.MenuItemEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.ViewEvt;
import core.event.WndEvt;
import core.exception.DSCreationXcp;
import core.exception.DSLockFailedXcp;
import core.exception.DSNotWLockedByModuleXcp;
import core.exception.DuplicateModuleNameXcp;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidDSEvtXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;
import core.exception.InvalidDSTypeXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidEvtXcp;
import core.exception.InvalidMenuItemEvtXcp;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleEvtXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidViewEvtXcp;
import core.exception.InvalidViewTypeXcp;
import core.exception.InvalidViewXcp;
import core.exception.InvalidWndEvtXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.InvalidWndXcp;
import core.exception.KeyNotFoundXcp;
import core.exception.UnregisteredLanguageXcp;
import core.exception.WndCreationXcp;
import core.util.BugReportThread;
import core.util.SysUtils;

import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.Exiting;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The constructor overwrites the static _core with each new instance and the application menu
 * tables are static, so every instance shares those two tables while getCore returns the latest
 * instance; all other registries belong to one instance.
 */
public class CoreImp implements Core
{
	//------------------------------------------------------------------------
	// Methods related to printing when events are posted.
	//------------------------------------------------------------------------
	
	
	//------------------------------------------------------------------------
	// setTrace -- creates the event display so that posted events are traced.
	//------------------------------------------------------------------------
	public void
	setTrace(
		boolean value)
	{
		// Creates the trace display only when none exists, so repeated calls keep the first
		// display; the public post methods print each event through it whenever it is non-null.
		if(_eventDisp == null){
		      
			_eventDisp = new EventDisp("Trace Of All Events");
		}	
	}
	
	
	
	//----------------------------------------
	// constructor.
	//----------------------------------------
	public
	CoreImp()
	{
		// Field initializers, including _db, the evt class name strings and the empty tables, have
		// already run when this body starts, so buildPreExistingHierarchies below can use them.
		if(_db.on()){
			
			System.out.println("constructing CoreImp()");				
		}
		
		
		if(_db.on()){
				
			System.out.println("CoreImp() calling BaseEvt.setCore (this)");				
		}
	
		
		// _core is static, so getCore returns whichever CoreImp was constructed last.
		_core = this;
		
		
		// BaseEvt receives the core before any hierarchy exists; the prebuilt base hierarchies
		// created next must be in _hierarchyHash before any registration or post, because
		// getHierarchyForEvt returns them directly for the base evt classes.
		BaseEvt.setCore(_core);
		
		
		// Build the preliminary event hierarchies.
		buildPreExistingHierarchies();
		
		
		if(_db.on()){
			
			System.out.println("CoreImp() constructor finished.");
		}
		
	} // end function CoreImp
	
	
	/**
	 * Enumerates the MenuInfo values of the static application menu table, reflecting whatever
	 * addApplicationMenu and removeApplicationMenu have stored.
	 */
	protected static Enumeration
	getApplicationMenus()
	{
		return _applicationMenuContainers.elements();
	} // end function getApplicationMenus
	
	
	
	/**
	 * Same as getApplicationMenus, for the MenuItemInfo values of application menu items.
	 */
	protected static Enumeration
	getApplicationMenuItems()
	{
		return _applicationMenuItemContainers.elements();
	} // end function getApplicationMenuItems
	
	
	
	//------------------------------------------------------------------------
	// registerPopupType -- registers a popup type unless it already exists.
	//------------------------------------------------------------------------
	public void
	registerPopupType(
		String popupType)
	{
		// A type name already present is ignored, so the first PopupTypeInfo, with any menus and
		// handlers already attached to it, is kept and the caller gets no error.
		if((PopupTypeInfo)_popupTypes.get(popupType) != null){
			
			return;
		}
		
		// The key is the exact string; addPopupMenu, registerForPopupEvt, postPopupEvt and
		// createPopup all look the type up with Hashtable.get, so the spelling and case must
		// match.
		_popupTypes.put(popupType, new PopupTypeInfo(popupType, this));
		
	} // end function registerPopupType
	
	
	
	//------------------------------------------------------------------------
	// registerViewType -- See Core.java for documentation.
	//------------------------------------------------------------------------
	public void
	registerViewType(
		String wndType,
		String viewType)
	throws InvalidWndTypeXcp,
	       InvalidViewTypeXcp
	{
		
		if(_db.on()){
				
			System.out.println("registerViewType: searching for window type " + wndType);
		}
		
		
		// The window type must already be in _wndTypes, which in this class only
		// finalizeWndClassRegistration fills, so view types can be added only after that step has
		// stored the window type.
		CoreWndTypeInfo wndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType);
			
		
		if(wndTypeInfo == null){
	
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not registered with the Core.");
		}
		
		
		// Any nonzero result from addViewType is reported as the view type already existing; zero
		// means it was added.
		int error = wndTypeInfo.addViewType(viewType);
			
			
		if(error != 0){
			
			throw new InvalidViewTypeXcp("ViewType " + viewType + " already exists.");
		}
		
	} // end function registerViewType
	
	
	
	//------------------------------------------------------------------------
	// addCoreWndClass
	//------------------------------------------------------------------------
	public void
	addCoreWndClass(
		Class wndClass)
	{
		
		// Only queues the class; the reflective calls that register its window type happen later
		// in finalizeWndClassRegistration, and a class queued twice is processed twice there.
		_coreWndList.addElement(wndClass);
		
	} // end function addCoreWndClass
	
	
	
	//------------------------------------------------------------------------
	// addModuleClass -- See Core.java for documentation.
	//------------------------------------------------------------------------
	public void
	addModuleClass(
		Class c)
	throws DuplicateModuleNameXcp, Exception
	{
		Module m = null;
		Enumeration e = null;
		String moduleName = null;
		String methodName = null;

		
		// The class needs an accessible no-argument constructor; reflection failures, or a class
		// that is not a Module, escape through the declared Exception.
		m = (Module)c.newInstance();
		// methodName is only used to build the error message below.
		methodName = "getName";
		
		moduleName = m.getName();
		
		// A null name is rejected before the duplicate scan, which calls getName on every stored
		// module.
		if (moduleName == null) {
		    
		    String message = null;
		    
		    message = "Core::addModuleClass: " + c.getName() + "." + methodName + "() returned null.";
		    
		    throw new java.lang.NullPointerException(message);
		}
		
        // A module name may only be added once.
        for(e = _moduleList.elements(); e.hasMoreElements(); ) {
            
            // Names are compared ignoring case, so adding a module named "Editor" after one named
            // "editor" throws DuplicateModuleNameXcp.
            if (((Module)e.nextElement()).getName().equalsIgnoreCase(moduleName)) {
                
                throw new DuplicateModuleNameXcp("The module with name " + moduleName + " has been added more than once.");
            }
            
        } // end for
					
		// Modules keep insertion order, which is the order instantiateModules and terminate call
		// them in; trimToSize keeps the capacity equal to the count.
		_moduleList.addElement(m);
		
		_moduleList.trimToSize();
				
	} // end function addModuleClass
	
	
	
	//------------------------------------------------------------------------
	// posting evts.
	//------------------------------------------------------------------------
	
	
	//------------------------------------------------------------------------
	// postModuleEvt -- See Core.java for documentation.
	//------------------------------------------------------------------------
	public void
	postModuleEvt(
		ModuleEvt evt)
	throws EvtHandlersFailedXcp,
			InvalidParameterXcp
	{
		// A null module means no module filter: every matching handler up to and including the
		// first interceptor on the chain for the event's class gets the event.
		postModuleEvtToModule(null, evt);

	} // end function postModuleEvt
	
	
	
	//------------------------------------------------------------------------
	// postModuleEvtBypassInterceptors -- Post a ModuleEvt but do so that
	// NO interceptors get the event.
	//------------------------------------------------------------------------
	public void
	postModuleEvtBypassInterceptors(
		ModuleEvt evt)
	throws EvtHandlersFailedXcp,
			InvalidParameterXcp
	{
		// A null module again means every non-interceptor handler on the chain gets the event,
		// however many interceptors are registered.
		postModuleEvtToModuleBypassInterceptors(null, evt);
	
	} // end function postModuleEvtBypassInterceptors
	
	
	
	//------------------------------------------------------------------------
	// postModuleEvtToModuleBypassInterceptors -- Just like postModuleEvtToModule()
	// except that the event will not be sent to interceptors.
	//------------------------------------------------------------------------
	public void
	postModuleEvtToModuleBypassInterceptors(
		Module m,
		ModuleEvt evt)
	throws EvtHandlersFailedXcp,
			InvalidParameterXcp
	{


		// The trace display prints the event before dispatch, so it shows even when no handler is
		// registered or a handler fails.
		if(_eventDisp != null){
			
			_eventDisp.printModuleEvt(evt);
		}
			

		// Module events always use the _moduleEvts table; a chain for the event's class is created
		// there on the first post if none exists.
		postEvtToModuleBypassInterceptors(m, evt, _moduleEvts, _moduleEvtName);
			
	} // end function postModuleEvtToModuleBypassInterceptors
	
	
	
	//------------------------------------------------------------------------
	// postModuleEvtToModule -- See  Core.java for documentation.
	//------------------------------------------------------------------------
	public void
	postModuleEvtToModule(
		Module m,
		ModuleEvt evt)
	throws EvtHandlersFailedXcp,
			InvalidParameterXcp
	{


		if(_eventDisp != null){
			
			_eventDisp.printModuleEvt(evt);
		}
			

		postEvtToModule(m, evt, _moduleEvts, _moduleEvtName);
			
	} // end function postModuleEvtToModule
	
	
	
	//------------------------------------------------------------------------
	// postEvtToModuleBypassInterceptors -- the generic post evt, just like 
	// postEvtToModule() except it will NOT pass the event to interceptors.
	//------------------------------------------------------------------------
	public void
	postEvtToModuleBypassInterceptors(
		Module m,
		BaseEvt evt,
		Hashtable evtsHashtable,
		String evtName)
	throws EvtHandlersFailedXcp,
	       InvalidParameterXcp
	{
		
		// A null table makes the post a silent no-op without raising any exception.
		if(evtsHashtable == null){
			
			return;
		}
			
		
		EvtHandlerInfo evtHandlerInfo = null;
		
		Vector evtHandlerList = null;
		
		Vector handlersToExecute = null;
			

		if(_db.on()){
							
			System.out.println("postEvtToModule: BaseEvt == " + evt.getClass().getName());
		}

			
		// getHierarchyForEvt creates chain nodes when the event's class has none in this table, so
		// merely posting an event class nobody registered for adds empty nodes to the table.
		EvtHierarchy evtHierarchy = getHierarchyForEvt(evt, evtsHashtable, evtName);
			
			
		if(_db.on()){
							
			System.out.println("postEvtToModule: going thru list of evt handlers");
			System.out.println("evtHierarchy = " + evtHierarchy);
		}

					
		// Walks from the node of the event's own class to its superclasses' nodes; the last nodes
		// are the shared prebuilt ones, so handlers registered for a whole base class such as
		// ViewEvt are reached from any table. hierarchyIndex only counts when debug output is on.
		for(int hierarchyIndex=0; evtHierarchy != null; evtHierarchy = evtHierarchy.getNext()){
			
			if(_db.on()){
								
				hierarchyIndex++;
				System.out.println("EvtHierarchy index " + hierarchyIndex);
			}

							
			evtHandlerList = evtHierarchy.getEvtHandlerList();
			
			int handlerIndex = 0;
			
			for(int evtHandlerListIndex=0, c_e=evtHandlerList.size();
					evtHandlerListIndex < c_e;
							evtHandlerListIndex++){
									
				// Interceptor infos are skipped entirely here, and a non-null m keeps only
				// handlers whose module is that exact instance.
				evtHandlerInfo = (EvtHandlerInfo)evtHandlerList.elementAt(evtHandlerListIndex);

				// Only non-interceptors which meet the module check get the event.
				if(!(evtHandlerInfo instanceof EvtInterceptorInfo) && 
						(m == null || m == evtHandlerInfo.getModule())){
									
					if(_db.on()){
										
						handlerIndex++;
						System.out.println("EvtHandlerInfo index " + handlerIndex);
					}
	
				
					// Clones are queued and run only after both loops end, so a handler that
					// registers or unregisters while running cannot change the lists being walked
					// here.
					EvtHandlerInfo evtHandlerInfoClone = (EvtHandlerInfo)evtHandlerInfo.clone(); 
													
					// Created lazily; it stays null when no handler matched, and
					// executeEvtHandlers is then not called at all.
					if(handlersToExecute == null){
							
						handlersToExecute = new Vector();
					}
						
												
					handlersToExecute.addElement(evtHandlerInfoClone);
				}
					
			} // end for level 3
		} // end for level 2
		

		// Run the handlers outside of the above loops.
		if(handlersToExecute != null){
			
			executeEvtHandlers(handlersToExecute, evt);
		}
		
	} // end function postEvtToModuleBypassInterceptors
	
	
	
	//------------------------------------------------------------------------
	// postEvtToModule -- the generic post evt.
	//------------------------------------------------------------------------
	public void
	postEvtToModule(
		Module m,
		BaseEvt evt,
		Hashtable evtsHashtable,
		String evtName)
	throws EvtHandlersFailedXcp,
    	   InvalidParameterXcp
	{
		
		// Prefix for the debug message printed when an interceptor cuts the walk short.
		String postMeth = "CoreImp::postEvtToModule: ";
		
		if(evtsHashtable == null){
			
			return;
		}
			
		
		EvtHandlerInfo evtHandlerInfo = null;
		
		Vector evtHandlerList = null;
		
		Vector handlersToExecute = null;
		
		// Set when the first interceptor that passes the module filter is queued; both loop
		// conditions test it, so the walk ends right after that interceptor.
		boolean interceptorFound = false;
			

		if(_db.on()){
							
			System.out.println("postEvtToModule: BaseEvt == " + evt.getClass().getName());
		}

			
		EvtHierarchy evtHierarchy = getHierarchyForEvt(evt, evtsHashtable, evtName);
			
			
		if(_db.on()){
			
			System.out.println("postEvtToModule: going thru list of evt handlers");
			System.out.println("evtHierarchy = " + evtHierarchy);
		}

					
		// Example: chain MyEvt, ModuleEvt, BaseEvt with MyEvt's list holding h1, i1, h2 where i1
		// is an interceptor; the queue becomes h1, i1, and h2 plus every handler at the ModuleEvt
		// and BaseEvt nodes are never reached.
		for(int hierarchyIndex=0; evtHierarchy != null && !interceptorFound; evtHierarchy = evtHierarchy.getNext()){
			
			if(_db.on()){
								
				hierarchyIndex++;
				System.out.println("EvtHierarchy index " + hierarchyIndex);
			}

							
			evtHandlerList = evtHierarchy.getEvtHandlerList();
			
			int handlerIndex = 0;
			
			for(int evtHandlerListIndex=0, c_e=evtHandlerList.size();
					!interceptorFound && evtHandlerListIndex < c_e;
							evtHandlerListIndex++){
									
				evtHandlerInfo = (EvtHandlerInfo)evtHandlerList.elementAt(evtHandlerListIndex);

				// An interceptor of another module fails this filter when m is set, so it neither
				// runs nor stops the walk for a module-targeted post.
				if(m == null || m == evtHandlerInfo.getModule()){
									
					if(_db.on()){
										
						handlerIndex++;
						System.out.println("EvtHandlerInfo index " + handlerIndex);
					}
	

					// Stop collecting handlers once the first interceptor has been queued.
					interceptorFound = evtHandlerInfo instanceof EvtInterceptorInfo;
					
					
					// The interceptor itself is queued too, so it runs after the handlers listed
					// before it at its level.
					EvtHandlerInfo evtHandlerInfoClone = (EvtHandlerInfo)evtHandlerInfo.clone(); 
													
					if(handlersToExecute == null){
							
						handlersToExecute = new Vector();
					}
						
												
					handlersToExecute.addElement(evtHandlerInfoClone);
				}
					
			} // end for level 3
		} // end for level 2
		
				
		// handlersToExecute is non-null whenever interceptorFound is true, because the interceptor
		// was added to it.
		if(interceptorFound && _db.on()){
				
			System.out.println(postMeth + "Found an interceptor. The size of the evt handler queue is " + handlersToExecute.size());				
		}


		// Run the handlers outside of the above loops.
		if(handlersToExecute != null){
			
			// Failures from any queued handler reach the caller as one EvtHandlersFailedXcp.
			executeEvtHandlers(handlersToExecute, evt);
		}
		
	} // end function postEvtToModule
	
	
	
	//------------------------------------------------------------------------
	// executeEvtHandlers -- executes the evt handlers registered to get the
	// event, according to each handler's execution type flags.
	//------------------------------------------------------------------------
    private void executeEvtHandlers(Vector evtHandlerList, BaseEvt evt) 
    throws EvtHandlersFailedXcp
    {
    
		int executionType = 0;
		
		Enumeration e = null;
        
		EvtHandlerInfo evtHandlerInfoClone = null;
		
		// Failures are collected instead of thrown at once, so one failing handler does not keep
		// later handlers in the list from running.
		Vector failures = new Vector(1);
		
		// Every handler method receives the event as its single argument; this array is reused for
		// all direct reflective calls in the loop.
		Object arglist[] = new Object[1];
		
		arglist[0] = evt;

        
        evtHandlerList.trimToSize();
        
		for(e = evtHandlerList.elements(); e.hasMoreElements(); ){
        
			evtHandlerInfoClone = (EvtHandlerInfo)e.nextElement();
			
			executionType = evtHandlerInfoClone.getExecutionType();
		
			// Checked per handler because it decides between invoking in place, starting a thread,
			// invokeAndWait and running inline.
			boolean dispatchThread = SwingUtilities.isEventDispatchThread();
			
            // Bits are tested in priority order 0x10, then 8, then 2. With 0x10 set the handler
            // never runs on the Swing thread: it is invoked in place only when bit 2 is clear and
            // the caller is not that thread, otherwise it gets a new thread. Example: type 0x12
            // always starts a thread; 0x10 posted from a worker thread runs inline.
            if((executionType & 0x10) != 0){
                                
                // Invoke directly unless flag 2 is set or we are on the Swing
                // thread; otherwise the handler gets a thread of its own.
                if((executionType & 2) == 0 && !dispatchThread){
		
                    try{
						
                        Object o = evtHandlerInfoClone.getEvtHandlerContainer();
                            
                        evtHandlerInfoClone.getEvtHandlerMethod().invoke(o, arglist);
                                            
                    }catch(InvocationTargetException targef){

                        // The handler's own exception is unwrapped from the reflection wrapper, so
                        // EvtHandlersFailedXcp carries what the handler threw.
                        failures.addElement(targef.getTargetException());
                                
                    }catch(Exception xcp){
                        
                        failures.addElement(xcp);
                    }
                                        
                }else{
						
                    (new Thread(
                        new EvtHandlerRunnable(evtHandlerInfoClone.getEvtHandlerContainer(),
                        evtHandlerInfoClone.getEvtHandlerMethod(),
                        evt))).start();
                }
                
            }else if((executionType & 8) != 0){
                            
                // With bit 8 and not 0x10 the handler always runs on the Swing thread; bit 2
                // queues it with invokeLater so the post returns before it runs, as for type 0x0A.
                if((executionType & 2) != 0){
                
                    SwingUtilities.invokeLater(
                        new EvtHandlerRunnable(evtHandlerInfoClone.getEvtHandlerContainer(),
                        evtHandlerInfoClone.getEvtHandlerMethod(),
                        evt));
                    
                }else{
                	
                    try{
                    	
                        // invokeAndWait cannot be called from the Swing thread itself, so on that
                        // thread the runnable is run inline instead; either way the post waits for
                        // the handler.
                        if(!dispatchThread){
                        	
                            // EvtHandlerRunnable prints its own exceptions, so a handler failing
                            // on this path never reaches failures; only errors from invokeAndWait
                            // itself, such as an interruption, land in the catches below.
                            SwingUtilities.invokeAndWait(
                                new EvtHandlerRunnable(evtHandlerInfoClone.getEvtHandlerContainer(),
                                evtHandlerInfoClone.getEvtHandlerMethod(),
                                evt));
                            
                        }else{
                        	
                            long startT = 0;
                            long endT = 0;
                            
                            if(_db.on()){
                            	
                                System.out.println("CoreImp::executeEvtHandlers: Running synchronously on a Swing thread.");
                                
                                startT = System.currentTimeMillis();
                            }
                            
                            (new EvtHandlerRunnable(evtHandlerInfoClone.getEvtHandlerContainer(),
                                evtHandlerInfoClone.getEvtHandlerMethod(),
                                evt)).run();
                            
                            if(_db.on()){
                            	
                                endT = System.currentTimeMillis();
                                
                                System.out.println("CoreImp::executeEvtHandlers: Operation took " + (endT - startT) + " ms.");
                            }
                        }
                        
                    }catch(InvocationTargetException targef){

                        failures.addElement(targef.getTargetException());

                    }catch(Exception xcp){
                        
                        failures.addElement(xcp);
                    }
                }   

            }else if((executionType & 2) != 0){
            	
                (new Thread(
                    new EvtHandlerRunnable(evtHandlerInfoClone.getEvtHandlerContainer(),
                    evtHandlerInfoClone.getEvtHandlerMethod(),
                    evt))).start();
            	
            }else{
                
                // With none of 0x10, 8 or 2 set the handler runs synchronously on the posting
                // thread, including the Swing thread; bit 2 alone, handled just above, gives it a
                // new thread whose exceptions are only printed by EvtHandlerRunnable.
                try{

                    long startT = 0;
                    long endT = 0;
	
					if(dispatchThread && _db.on()){
	
						System.out.println("CoreImp::executeEvtHandlers: Running synchronously on a Swing thread.");
						
						startT = System.currentTimeMillis();
					}
	
            		Object o = evtHandlerInfoClone.getEvtHandlerContainer();
                       
                    // Exceptions here are collected, so only handlers invoked directly on the
                    // posting thread can cause EvtHandlersFailedXcp.
                    evtHandlerInfoClone.getEvtHandlerMethod().invoke(o, arglist);
                                    
			    	if(dispatchThread && _db.on()){
									
						endT = System.currentTimeMillis();
										
						System.out.println("CoreImp::executeEvtHandlers: Operation took " + (endT - startT) + " ms.");
					}
					
			    }catch(InvocationTargetException targef){

                    failures.addElement(targef.getTargetException());

                }catch(Exception xcp){
                    
                    failures.addElement(xcp);
                }
            }
                
		} // end for
        
		
		// Thrown only after every queued handler was started or run, carrying all collected
		// failures.
		if(failures.size() > 0){
			
			throw new EvtHandlersFailedXcp(failures);
		}
              
    } // end function executeEvtHandlers
    
    
    
	//------------------------------------------------------------------------
	// getHierarchyForEvt --  
	//       Finds the hierarchy for the event; if none exists, creates one
	//       for the event class and each superclass until an existing
	//       hierarchy is reached.
	//------------------------------------------------------------------------
	synchronized
	private
	EvtHierarchy
	getHierarchyForEvt(
		BaseEvt evt,
		Hashtable evtsHashtable,
		String evtName)
	{
		
		// The method is synchronized on this CoreImp, so two threads posting or registering the
		// same new event class cannot each build and store a separate chain for it.
		Class evtClass = null;
		
		evtClass = evt.getClass();
			

		EvtHierarchy evtHierarchy = null;
		
		// superClassName starts as the event's own class name and moves up one superclass per loop
		// pass.
		String superClassName = evtClass.getName();
			
		
		// If the evt passed in is one of the base evt classes, use its prebuilt hierarchy.
		if(superClassName.equals(evtName)){
		
			// A base evt class always maps to its shared prebuilt node, whatever table was passed;
			// registering with a plain ViewEvt therefore stores the handler where view events from
			// every window table reach it.
			return (EvtHierarchy)_hierarchyHash.get(evtName);
		}
			
		// If the evt passed in already has an evtHierarchy, return it.
		if((evtHierarchy = (EvtHierarchy)evtsHashtable.get(superClassName)) != null){
		
			// Found in this table: the chain was built by an earlier post or registration and is
			// reused.
			return evtHierarchy;
	    }
	
			
		// head is the node for the event's own class and is what gets returned; tail is the last
		// node created so far.
		EvtHierarchy headEvtHierarchy = null;
		EvtHierarchy tailEvtHierarchy = null;
		
		
		// Walk up the superclasses, creating a hierarchy entry for each one,
		// until a class with an existing hierarchy is found.
		do{
		
			
			// Each new node is stored under its class name right away, so later calls find it
			// through the lookup above.
			evtHierarchy = new EvtHierarchy(superClassName);
			
			evtsHashtable.put(superClassName, evtHierarchy);
			
			
			if(headEvtHierarchy == null){
				
				headEvtHierarchy = evtHierarchy; 
			}
			
			
			// Links the previous class's node to this superclass node.
			if(tailEvtHierarchy != null){
				
				tailEvtHierarchy.setNext(evtHierarchy);
			}
				
				
			tailEvtHierarchy = evtHierarchy;
			
			
			// The event class must descend from the class named evtName: if the walk passes Object
			// without meeting a known node, getSuperclass returns null and the getName call throws
			// NullPointerException.
			evtClass = evtClass.getSuperclass();
			
			
			superClassName = evtClass.getName();
			
			
			// Stops at the prebuilt node for evtName or at a superclass node already in this
			// table, so partial chains from earlier events are joined instead of duplicated.
			if(superClassName.equals(evtName)){
				
				evtHierarchy =
					(EvtHierarchy)_hierarchyHash.get(evtName);
			}else{
		
				evtHierarchy =
					(EvtHierarchy)evtsHashtable.get(superClassName); 
			}
				
								
		}while(evtHierarchy == null);

			
		// Example: MyEvt extends MidEvt extends ModuleEvt, empty table, evtName ModuleEvt: nodes
		// MyEvt and MidEvt are created and stored, MyEvt links to MidEvt, MidEvt links to the
		// prebuilt ModuleEvt node that already links to BaseEvt, and MyEvt's node is returned.
		tailEvtHierarchy.setNext(evtHierarchy);
			
			
		if(_db.on()){
			
			EvtHierarchy y = headEvtHierarchy;
		
			System.out.println("The list now contains:");
			
			while(y != null){ 
				
				System.out.println("        " + y.getEvtName()); 
				
				y = y.getNext();
			}
				
			return headEvtHierarchy; 
		}

		
		return headEvtHierarchy;

	} // end function getHierarchyForEvt
	
	
	
	//------------------------------------------------------------------------
	// checkHierarchyForEvt -- returns the existing hierarchy for the event,
	//       or null if none was ever set up; never creates one.
	//------------------------------------------------------------------------
	private
	EvtHierarchy
	checkHierarchyForEvt(
		BaseEvt evt,
		Hashtable evtsHashtable,
		String evtName)
	{
				
		String eventName = null;
		
		eventName = evt.getClass().getName();
		
		
		// Unlike getHierarchyForEvt, this base-class test ignores case; a base class still
		// resolves to the shared prebuilt node.
		if(eventName.equalsIgnoreCase(evtName)){
			
			return (EvtHierarchy)_hierarchyHash.get(evtName);
		}
			
			
		if(_db.on()){
									
			System.out.println("checkHierarchyForEvt: event == " + eventName);
		}
				
					
		// Only the exact class name is looked up; superclasses are not walked and nothing is
		// created, so null means no post or registration ever used this class with this table.
		return (EvtHierarchy)evtsHashtable.get(eventName);
		
	} // end function checkHierarchyForEvt
	
	
	
	//------------------------------------------------------------------------
	// postDataStructEvt
	//------------------------------------------------------------------------
	public void
	postDataStructEvt(
		DataStructEvt dsEvt)
	{
		
		if(_eventDisp != null){
		
			_eventDisp.printEvt(dsEvt);
		}
	
		
		String dsType = null;
		
		// _dsType is read straight from the event and must name a type registered with
		// registerDSType, because the container found for it supplies the event table.
		dsType = dsEvt._dsType;
		
		
		DSContainer dsc = null;
		
		
		// Look up the container of the data structure type named in the evt.
		dsc = (DSContainer)_dataStructs.get(dsType);
			
		
		Hashtable dsEvts = null;
		
		// Each data structure type has its own event table, so handlers registered through
		// registerForDataStructEvt for one type are not reached by another type's events, apart
		// from those in the shared prebuilt DataStructEvt, CoreEvt and BaseEvt nodes.
		dsEvts = dsc.getDSEvtsHashtable();
			
			
		try{
			
			// Note that in this case, we are not adding a specific recipient module.
			postEvtToModule(null, dsEvt, dsEvts, _dsEvtName);
			
			
		}catch(Exception e){
			
			// Handler failures, including EvtHandlersFailedXcp, are printed and swallowed, so
			// callers of createDS, destroyDS and unlockDS never see them.
			e.printStackTrace();
		}
		
		return;
		
	} // end function postDataStructEvt
	
	
	
	//------------------------------------------------------------------------
	// postWndMenuItemEvt -- look up the CoreWndTypeInfo, then post the evt
	//     to the modules registered for the menu item on the window type
	//     and on the window instance.
	//------------------------------------------------------------------------
	public void
	postWndMenuItemEvt(
		CoreWnd menuItemFiredOnThisCoreWnd,
		String menuItemSpec,
		MenuItemEvt evt)
	throws InvalidWndXcp
	{
		
		if(_eventDisp != null) {
		
			_eventDisp.printEvt(evt);
		}
			
		
		CoreWndTypeInfo
		wndTypeInfo =
			null;
		
		Hashtable
		menuItemEvtsHashtable =
			null;

						
		String
		wndType =
			null;
	
				
		// Find the CoreWndTypeInfo object associated with the particular
		// wnd.
			
		wndType = menuItemFiredOnThisCoreWnd.getContainerType();
		
		// The window type comes from the container type of the window the item fired on, not from
		// the window's class.
		wndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
		
		
		if(wndTypeInfo == null){
		
			throw new InvalidWndXcp("coreWnd " + menuItemFiredOnThisCoreWnd + " doesn't exist for  WndType " + wndType);
		}
											
					
		// find the hashtable containing all the evts hooked to this particular
		// menuItem.
					
		menuItemEvtsHashtable = wndTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);
		
		
		// A null table means there is nothing to post at window-type level; instance-level
		// handlers are still tried below.
		if(menuItemEvtsHashtable != null){
	    
			try{
					
				postEvtToModule(
								null, 
								evt,
								menuItemEvtsHashtable,
		      					_menuItemEvtName);
	    
					
			}catch(Exception e){
		
				// Failures at type level are printed so that instance-level handlers still run.
				e.printStackTrace();
			}
		} // end if
		
		// The instance-level post is a separate walk, so an interceptor found at type level does
		// not stop handlers registered on this particular window.
		WndInstInfo wndInstancesInfo = wndTypeInfo.getWndInstInfo(menuItemFiredOnThisCoreWnd);
					
		// A window with no instance info has no instance-level handlers; the type-level post has
		// already happened.
		if(wndInstancesInfo == null){
			
			return;
		}

			
		Hashtable menuItemEvtsInstancesHashtable = wndInstancesInfo.getMenuItemEvtsHashtable(menuItemSpec);
		
		if(menuItemEvtsInstancesHashtable != null){
		   
			try{
					
				postEvtToModule(null, evt,
					menuItemEvtsInstancesHashtable,
						_menuItemEvtName);
	    
					
			}catch(Exception e){
		
				e.printStackTrace();
			}
		}
			
	} // end function postWndMenuItemEvt
	

	
	//------------------------------------------------------------------------
	// postPopupMenuItemEvt -- look up the PopupTypeInfo, then post the evt.
	//------------------------------------------------------------------------
	public void
	postPopupMenuItemEvt(
		CorePopup menuItemFiredOnThisCoreWnd,
		String menuItemSpec,
		MenuItemEvt evt)
	throws InvalidWndXcp
	{
		
		if(_eventDisp != null) {
		
			_eventDisp.printEvt(evt);
		}
			
		
		PopupTypeInfo
		popupTypeInfo =
			null;
		
		Hashtable
		menuItemEvtsHashtable =
			null;

						
		String
		popupType =
			null;

				
		// Find the PopupTypeInfo object associated with the particular
		// popup.
			
		popupType = menuItemFiredOnThisCoreWnd.getContainerType();
		
		// Popup menu items have only popup-type-level handlers; no per-popup instance table is
		// consulted, unlike postWndMenuItemEvt.
		popupTypeInfo = (PopupTypeInfo)_popupTypes.get(popupType);
		
		
		if(popupTypeInfo == null){
		
			throw new InvalidWndXcp("corePopup " + menuItemFiredOnThisCoreWnd + " doesn't exist for popup type " + popupType);
		}
											
					
		// find the hashtable containing all the evts hooked to this particular
		// menuItem.
					
		menuItemEvtsHashtable = popupTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);
		
		
		if(menuItemEvtsHashtable != null){
	    
			try{
					
				postEvtToModule(
								null, 
								evt,
								menuItemEvtsHashtable,
		      					_menuItemEvtName);
	    
					
			}catch(Exception e){
		
				// Handler failures are printed, not passed to the caller.
				e.printStackTrace();
			}
		} // end if
			
	} // end function postPopupMenuItemEvt
	
	
	
	//------------------------------------------------------------------------
	// postViewEvt  -- get the CoreWndTypeInfo, the WndInstInfo (if any),
	//                 and the view infos, then post the event to each.
	//------------------------------------------------------------------------
	public void
	postViewEvt(
		CoreWnd coreWnd,
		CoreView coreView,
		ViewEvt evt)
	{
		
		if(_eventDisp != null){
		
			_eventDisp.printEvt(evt);
		}
			
			
		CoreWndTypeInfo
		wndTypeInfo =
			null;
		
		Hashtable
		viewEvtsHashtable =
			null;
						
		String
		wndType =
			null;
		
		String
		viewType =
			null;
		
				
		// Find the CoreWndTypeInfo object associated with the particular
		// wnd.
			
		wndType = coreWnd.getContainerType();
		
		// The event is delivered at up to three levels in turn: the view type on the window type,
		// the view type on this window instance, and this exact view instance, each with its own
		// walk and interceptor check.
		viewType = coreView.getViewType();
		
		// The window type must be registered and the view type must have been added to it with
		// registerViewType, since both lookups are used directly.
		wndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
		
		// find the hashtable containing all the evts hooked to this view type.
					
		viewEvtsHashtable = wndTypeInfo.getViewTypeInfo(viewType).getViewEvtsHashtable();
		
		
		try{
				
			postEvtToModule(null, evt,
		      viewEvtsHashtable, _viewEvtName);
	    
					
		}catch(Exception e){
		
			e.printStackTrace();
		}
		
		
		// Get the instance info object and then check the
		// hashtable for entries hooked to this viewType.
					
		WndInstInfo wndInstancesInfo = wndTypeInfo.getWndInstInfo(coreWnd);
					
		// A window unknown to its type has no instance-level handlers, so only the type-level post
		// happens.
		if(wndInstancesInfo == null){return;}
			
		if(wndInstancesInfo == null){return;}
	
	
		// In this class instance-level view type infos are created only by registerForViewEvt with
		// a window and a view type string, so null means none was registered that way for this
		// window and view type.
		ViewTypeInfo viewInstancesInfo = wndInstancesInfo.getViewTypeInfo(viewType);
		
		Hashtable viewEvtsInstancesHashtable;
		
		if(viewInstancesInfo != null){
		
			viewEvtsInstancesHashtable=viewInstancesInfo.getViewEvtsHashtable();
		
			try{
					
				postEvtToModule(null, evt,
					viewEvtsInstancesHashtable, _viewEvtName);
	    
					
			}catch(Exception e){
		
				e.printStackTrace();
			}
		}
			
		
		// Post to the handlers registered on this particular view instance.
			
		ViewInstInfo viewInstanceInfo = wndInstancesInfo.getViewInstInfo(coreView);
		
		Hashtable viewInstanceEvtsHashtable;
			
		// null means this particular view has no per-view table on the window instance.
		if(viewInstanceInfo != null){
		
			viewInstanceEvtsHashtable=viewInstanceInfo.getViewEvtsHashtable();
			
			try{
					
				postEvtToModule(null, evt,
					viewInstanceEvtsHashtable,
						_viewEvtName);
	    
					
			}catch(Exception e){
		
				e.printStackTrace();
			}		
	    }		
			
	} // end function postViewEvt
	


	
	//------------------------------------------------------------------------
	// postWndEvt  --  the same as postViewEvt for window type and instance.
	//------------------------------------------------------------------------
	public void
	postWndEvt(
		CoreWnd coreWnd,
		WndEvt evt)
	{

		if(_eventDisp != null) {

			_eventDisp.printEvt(evt);
		}
			
		
		CoreWndTypeInfo
		wndTypeInfo =
			null;
		
		Hashtable
		wndEvtsHashtable =
			null;

						
		String
		wndType =
			null;
	
				
		// Find the CoreWndTypeInfo object associated with the particular
		// wnd.
			
		wndType = coreWnd.getContainerType();
		
		// The window type must be registered, as its info is used without a check; handlers
		// registered by type run before those registered on this window instance.
		wndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
		
		// find the hashtable containing all the evts hooked to this window type.
					
		wndEvtsHashtable = wndTypeInfo.getWndEvtsHashtable();
		
		
		try{
				
			postEvtToModule(null, evt, wndEvtsHashtable, _wndEvtName);
	    
		}catch(Exception e){
		
			e.printStackTrace();
		}
			
			
		WndInstInfo wndInstancesInfo = wndTypeInfo.getWndInstInfo(coreWnd);
		
					
		// No instance info means only the type-level handlers applied.
		if(wndInstancesInfo == null) {return;}
	
	
		Hashtable wndEvtsInstancesHashtable;
	
		wndEvtsInstancesHashtable = wndInstancesInfo.getWndEvtsHashtable();
			
		
		try{
			
			postEvtToModule(null, evt, wndEvtsInstancesHashtable, _wndEvtName);
			   
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
				
	} // end function postWndEvt
	
	
	
	//------------------------------------------------------------------------
	// postPopupEvt  --  pretty much the same as postWndEvt
	//------------------------------------------------------------------------
	public void
	postPopupEvt(
		CorePopup corePopup,
		PopupEvt evt)
	{

		if(_eventDisp != null) {

			_eventDisp.printEvt(evt);
		}
			
		
		PopupTypeInfo
		popupTypeInfo =
			null;
		
		Hashtable
		popupEvtsHashtable =
			null;

						
		String
		popupType =
			null;

		
				
		// Find the PopupTypeInfo object associated with the particular
		// popup.
			
		popupType = corePopup.getContainerType();
		
		// Popup events have only a popup-type level.
		popupTypeInfo = (PopupTypeInfo)_popupTypes.get(popupType);
		
		// An unregistered popup type makes the post a silent no-op, unlike postWndEvt.
		if(popupTypeInfo == null) {return;}
		
		// find the hashtable containing all the evts hooked to this popup type.
					
		popupEvtsHashtable = popupTypeInfo.getPopupEvtsHashtable();
		
		
		try{
				
			postEvtToModule(null, evt, popupEvtsHashtable, _popupEvtName);
	    
		}catch(Exception e){
		
			e.printStackTrace();
		}
					
				
	} // end function postPopupEvt
	
	
	//------------------------------------------------------------------------
	// Push all the activity thru which must occur to finish populating our
	// CoreWndTypes information.
	//------------------------------------------------------------------------
	public void
	finalizeWndClassRegistration()
	{
		
		Class
		coreWndClass =
			null;
			
		Object
		arglist[] =
			null;
			

		Enumeration
		classes =
			null;
	
		String
		errMsg =
			null;
		
		Method
		method =
			null;
		
		Class[]
		methodSignature =
			null;			
		
		Object
		retVal =
			null;
	
		String
		wndType =
			null;
	
		// compress the list to be only as large as necessary.
		_coreWndList.trimToSize();
		
		
		// Classes are processed in the order addCoreWndClass queued them; if two report the same
		// type string, the later CoreWndTypeInfo replaces the earlier one in _wndTypes.
		classes = _coreWndList.elements();
		
		
		if(classes.hasMoreElements()){

			// The single argument handed to each class's static registerViewTypes is this core.
			arglist = new Object[1];
			arglist[0] = this;
		
			
			while(classes.hasMoreElements()){
				
				try{
					
					coreWndClass = (Class)classes.nextElement();
							
					
					// getStaticWndType must be a public static method with no parameters, since it
					// is looked up with getMethod and invoked with a null target.
					method =
						coreWndClass.getMethod("getStaticWndType", null); 
					
					
					retVal =
						method.invoke(null, null);
					
					
					// The returned string becomes the key for the window-type lookups in this
					// class, which other methods reach through CoreWnd.getContainerType.
					wndType =
						(String)retVal;

					
					if(_db.on()){
						
						errMsg =
							"getStaticWndType returned " +
								wndType + ".\n" +
									wndType +
										" subclasses CoreWnd " +
											" so we add this class to the hashtable of core windows.";	   
				
						System.out.println(errMsg);
					}
						
						
					// The type is stored before registerViewTypes runs, so any registerViewType
					// call it makes finds the type in _wndTypes instead of getting
					// InvalidWndTypeXcp.
					_wndTypes.put(wndType, new CoreWndTypeInfo(wndType, coreWndClass, this));
						
						
					methodSignature =
						new Class[1];
					
					
					// registerViewTypes must be public static and take exactly one parameter of
					// type Core.
					methodSignature[0] =
						Class.forName("core.base.Core");
		
					
					method =
						coreWndClass.getMethod("registerViewTypes", methodSignature); 
					
					method.invoke(null, arglist);

				}catch(Exception e){
					
					// A failing class is only printed and the loop goes on; if registerViewTypes
					// failed after the put above, the type stays registered without its view
					// types.
					e.printStackTrace();
				} // end catch
			} // end while there are more corewnd classes
		} // if there are any CoreWnds
  		
  			
		if(_db.on()) {
					
			// Keys and values are walked in step, relying on both enumerations of the unchanged
			// table visiting entries in the same order.
			Enumeration wndTypesV =
				_wndTypes.elements();
				
				
			Enumeration wndTypesK =
				_wndTypes.keys();
	
					
			if(wndTypesV.hasMoreElements()){

				System.out.println("The window types in the hashtable are: ");				


				while(wndTypesV.hasMoreElements()){
				
					System.out.println
					(
						"        " + 
							wndTypesK.nextElement() +
								" from " + 
									wndTypesV.nextElement()
					);
			
				} // end while
			} // end if there are any window types.
		} // end if _db is on
		
		
	} // end function finalizeWndClassRegistration
	
	
	
	/**
	 * Returns the vector itself; anything in it when instantiateModules reaches its check makes
	 * that method exit the application.
	 */
	public Vector getModuleInitXcps() { return _initializationXcps; }
	
	
	
	//------------------------------------------------------------------------
	// instantiateModules : runs each initialization phase over all modules,
	// then reports the window types and posts CoreInitCompletedEvt.
	//------------------------------------------------------------------------
	public void
	instantiateModules()
	throws Exception
	{
		
		int index = 0,
		    c_e = 0;
		
		Module m = null;
	
			
		_moduleList.trimToSize();
		
		
		// With no modules only the warning prints, but the window type listing, the exit check and
		// the CoreInitCompletedEvt post below still run.
		if(_moduleList.size() > 0){
			
			c_e = _moduleList.size();
			
			
			System.out.println("--------------------------------------");
            System.out.println("Loading the following modules:");
			
			// The first pass only lists the modules' names before any of them is initialized.
			for(index=0; index < c_e; index++ ){
				
				m = (Module)_moduleList.elementAt(index);
				
				System.out.println(m.getName());
			}
			
			
			System.out.println("--------------------------------------");
			
			
			// Each phase finishes for every module before the next begins, so a module's later
			// phase can rely on all modules having passed the earlier ones; every registerDSTypes
			// call precedes any addEvtHandlers, where registerForDataStructEvt needs the type to
			// exist. An exception from any module escapes and ends the sequence.
			for(index=0; index < c_e; index++ ){
				
				m = (Module)_moduleList.elementAt(index);
				
				
				System.out.println("Calling " + m.getClass().getName() + ".initialize()");
				
				// Each module's strings come from its .lan file for the language the settings
				// name; without that file, getString falls back to the key.
				if(_appSettings != null && _appSettings.get("language") != null){
					
					try{
						// Strings are loaded before initialize, so a module's initialize can
						// already look them up through getString.
						setLanguageForModule(m, (String)_appSettings.get("language"));
					}catch(Exception xcp){
						// A missing or unreadable language file is only reported; the module is
						// still initialized and getString then falls back to keys.
						System.out.println(m.getName() + " has no strings for language \"" + _appSettings.get("language") + "\"");
					}
				}
				
				m.initialize(this);
			}
						
			
			System.out.println("--------------------------------------");
				
			
			for(index=0; index < c_e; index++ ){
				
				m = (Module)_moduleList.elementAt(index);
				
				System.out.println("Calling " + m.getClass().getName() + ".registerDSTypes()");
				
				// Data structure types are registered in their own phase, ahead of popup types,
				// menus and handlers.
				m.registerDSTypes();
			}
				
				
			System.out.println("--------------------------------------");
				
			
			for(index=0; index < c_e; index++ ){
				
				m = (Module)_moduleList.elementAt(index);
				
				System.out.println("Calling " + m.getClass().getName() + ".registerPopupTypes()");
				
				// Popup types exist before the menu phase, so addMenus can call addPopupMenu for
				// any module's popup type.
				m.registerPopupTypes();
			}
									
			
			System.out.println("--------------------------------------");
			
			
			for(index=0; index < c_e; index++ ){
				
				m = (Module)_moduleList.elementAt(index);
				
				System.out.println("Calling " + m.getClass().getName() + ".addMenus()");
				
				// Menus are added after all data structure and popup types and before any handler
				// registration.
				m.addMenus();
			}
			
			
			System.out.println("--------------------------------------");
			
			
			for(index=0; index < c_e; index++ ){
				
				m = (Module)_moduleList.elementAt(index);
				
				System.out.println("Calling " + m.getClass().getName() + ".addEvtHandlers()");
				
				// Handlers of every module are registered before any module's addDSInstances runs,
				// so data structure events posted during that phase can reach them.
				m.addEvtHandlers();
			}	
			
			
			System.out.println("--------------------------------------");
				
				
			for(index=0; index < c_e; index++ ){
					
				m = (Module)_moduleList.elementAt(index);
					
				System.out.println("Calling " + m.getClass().getName() + ".addDSInstances()");
					
				m.addDSInstances();
			}	
				
				
			System.out.println("--------------------------------------");
				
			for(index=0; index < c_e; index++ ){
					
				m = (Module)_moduleList.elementAt(index);
					
				System.out.println("Calling " + m.getClass().getName() + ".getFromCore()");
					
				m.getFromCore();
			}
	
	
			System.out.println("--------------------------------------");
				
				
			for(index=0; index < c_e; index++ ){
					
				m = (Module)_moduleList.elementAt(index);
						
				System.out.println("Calling " + m.getClass().getName() + ".initCompleted()");					
					
				// initCompleted is called on every module before CoreInitCompletedEvt is posted
				// further down.
				m.initCompleted();
			}	
				
				
			System.out.println("--------------------------------------");
		}else{
		    
		    System.out.println("WARNING:This application has no modules (no .class files ending in \"Mod\")");
		}	
		

		// getWndTypes returns null rather than an empty array when no window types exist.
		String[] arrayOfWndTypesRegisteredInCore = getWndTypes();
	
	
		if(arrayOfWndTypesRegisteredInCore != null){
		    
	        c_e = arrayOfWndTypesRegisteredInCore.length;
	            
	        System.out.println("--------------------------------");	            
	        System.out.println("The registered window types are:");
	            
	        
			for(index=0; index < c_e; index++){
				
				System.out.println(arrayOfWndTypesRegisteredInCore[index]);
			}
	            
				
	        System.out.println("--------------------------------");	            
		}else{
		    
		    System.out.println("WARNING:This application appears to have no windows.");
		}   

		    
		// Collected initialization exceptions are printed before the exit call, which comes ahead
		// of the CoreInitCompletedEvt post.
		if(_initializationXcps.size() > 0){
			
			for(index = 0; index < _initializationXcps.size(); index++){
			    
                System.out.println("InstantiateModules: The following errors occurred during module initialization:");
				
				((Exception)_initializationXcps.elementAt(index)).printStackTrace();			
			}
				
			// Errors during initialization shut the application down.
			Exiting.exitWithMessage("InstantiateModules: Since these errors occurred during initialization, we are exiting.");
		}
		
		try{
				
			// Posted with no module filter to handlers in _moduleEvts, after every module's
			// initCompleted; handler failures are printed only.
			postModuleEvt(new CoreInitCompletedEvt());
					
		}catch(Exception postModExcp){
					
			postModExcp.printStackTrace();
		}
			
		// The counts add to running totals that this class never resets, so a second call would
		// add on top of the first.
		countEventHierarchies();
   
	} // end function instantiateModules
	
	
	//------------------------------------------------------------------------
	// terminate
	//------------------------------------------------------------------------
	public void
	terminate()
	{

		Module m = null;        
		
		String exitMessage =
			"Core::terminate: You should eventually see a message saying that we are exiting.";
		
		String msgTooBigForAnyMarginBesideThisOne =
			"Core::terminate: will not terminate because the ";
                
		
		System.out.println(exitMessage);
		
		
		// Every module is asked okToTerminate first; a single false returns before any cleanup and
		// before the exit call, leaving the application running.
		if(_moduleList.size() > 0){
		
			int size = _moduleList.size();
			
			for(int i=0; i < size; i++){
					
				m = (Module)_moduleList.elementAt(i);
				
				// An exception thrown by okToTerminate is not caught and leaves terminate early as
				// well.
				if(m.okToTerminate() == false){
					
	                System.out.println(msgTooBigForAnyMarginBesideThisOne +
	                    " module [" + m.getName() + "] returned false from okToTerminate().");	
	                
					return;
				} // end inner if
	            
			} // end for
	
			
	        // preliminaryCleanup runs for all modules before any finalCleanup; an exception from
	        // one module is printed and the remaining modules still get their call.
	        for(int i=0; i < size; i++) {
				
				try{
	                m = (Module)_moduleList.elementAt(i);
					m.preliminaryCleanup();
					
				}catch(Exception e){
					
					e.printStackTrace();
				}
			} // end for
	        
	        
	        for(int i=0; i < size; i++) {
				
				try{
	                m = (Module)_moduleList.elementAt(i);
					m.finalCleanup();
					
				}catch(Exception e){
					
					e.printStackTrace();
				}
			} // end for
		} // end if there are modules
        
		// Reached with or without modules, once no module vetoed.
		Exiting.exitWithMessage("CoreImp::Core.terminate: exiting.");
	
	} // end function terminate
	
	
	
	//------------------------------------------------------------------------
	// addApplicationMenu
	//------------------------------------------------------------------------
	public void
	addApplicationMenu(
		Module m,
		String menuSpec,
		MenuParams menuParams)
	throws
		InvalidMenuXcp,
		InvalidMenuParamXcp,
		InvalidViewTypeXcp,
		InvalidWndTypeXcp
	{
		Enumeration
		wndTypes = null;
		
		Enumeration
		wndTypeInfoMenus = null;
		
		CoreWndTypeInfo
		coreWndTypeInfo = null;
		
		MenuInfo
		thisMenuSpecsInfo = null;
			
			
		// See if any window type already contains a menuspec by this name.
		for(wndTypes = _wndTypes.elements();
				wndTypes.hasMoreElements(); ){
		
			// A spec already used as a window-level menu on any window type, compared ignoring
			// case, is rejected.
			coreWndTypeInfo = (CoreWndTypeInfo)wndTypes.nextElement();
			
			for(wndTypeInfoMenus = coreWndTypeInfo.getMenus();
					wndTypeInfoMenus.hasMoreElements(); ){
					
				thisMenuSpecsInfo = (MenuInfo)wndTypeInfoMenus.nextElement();
				
				if(menuSpec.equalsIgnoreCase(thisMenuSpecsInfo.getMenuSpec())){
					
					throw new InvalidMenuXcp
					(
						"The menu " + menuSpec +
							" has already been added to the " +
								coreWndTypeInfo.getWndType() +
									" window."
					);
				}
			} // end for
		} // end for

		
		// There's no conflicting menuspec in any of the windows.
		// Check whether the same menuspec already exists at an application-wide level.
		Enumeration madMenuSpecs = null;
		Enumeration modEnum = null;
		MenuInfo menusMI = null;
		MenuParams menusMP = null;
		boolean matchedMenuParams = false;
		String curMenuSpec = null;
		
		
		// Application specs are also compared ignoring case, so "File" and "file" count as the
		// same application menu here.
		for(madMenuSpecs = _applicationMenuContainers.keys();
				madMenuSpecs.hasMoreElements(); ){			
					
			curMenuSpec = (String)madMenuSpecs.nextElement();
			
			
			if(menuSpec.equalsIgnoreCase(curMenuSpec)){
				
				menusMI = (MenuInfo)_applicationMenuContainers.get(curMenuSpec);
				
				
				// Sharing needs params of the same class that are also equal by equals; any other
				// combination for a matching spec throws.
				menusMP = menusMI.getMenuParams();
			
			
				// Both the class and the values of the menu params must match.
				if(menusMP.getClass().getName().equals(menuParams.getClass().getName())){

					if(menusMP.equals(menuParams)){
						
						matchedMenuParams = true;
					}
				}
	
								
				if(matchedMenuParams == true){
					
					// Make sure the module isn't adding the same menu twice.
					for(modEnum = menusMI.getModules();
								modEnum.hasMoreElements(); ){
											
						// Module identity, not name, decides whether this module already owns the
						// menu.
						if(m == (Module)modEnum.nextElement()){
							
							throw new InvalidMenuXcp
							(
							    m.getName() +
									" tried twice to add the same application menu " +
										menuSpec + "."
							);
						}
					}
					
					// A second module adding the same spec with equal params becomes a co-owner;
					// removeApplicationMenu keeps the menu until its last owner removes it.
					menusMI.addModule(m);
					
					return;
				}// end if the menuParams match each other.
				
				
				throw new InvalidMenuXcp
				(
					"A distinct menu parameter list for menu spec " +
						menuSpec +
							" has already been added as an application menu."
				);
			}// end if the menu spec matches the new one.
		} // end for
		
		
		// No application menu matches the menuSpec; add a new one.
		menusMI =
			new MenuInfo(m, menuSpec, (MenuParams)menuParams.clone(), MenuInfo.APPLICATION);

		
		// Stored under the spec as given, with a clone of the caller's params; later exact-case
		// lookups with Hashtable.get, as in addWndMenu and removeApplicationMenu, need the same
		// spelling.
		_applicationMenuContainers.put(menuSpec, menusMI);
		
		
		// Add the new application menu to every known window type.
		CoreWndTypeInfo windowTypeInfo;
		
		for(wndTypes = _wndTypes.elements();
				wndTypes.hasMoreElements(); ){
			
			// Only window types already in _wndTypes receive the menu through this loop.
			windowTypeInfo = (CoreWndTypeInfo)wndTypes.nextElement();			
			windowTypeInfo.addMenuFromMenuInfo(menusMI);
		} // end for
		
	} // end function addApplicationMenu
	
	
	
	//------------------------------------------------------------------------
	// addApplicationMenuItem
	//------------------------------------------------------------------------
	public void
	addApplicationMenuItem(
		Module m,
		String menuItemSpec,
		MenuItemParams menuItemParams)
	throws
		InvalidMenuItemXcp,
		InvalidMenuItemParamXcp,
		InvalidViewTypeXcp,
		InvalidWndTypeXcp
	{
		Enumeration
		wndTypes = null;
		
		Enumeration
		wndTypeInfoMenuItems = null;
		
		CoreWndTypeInfo
		coreWndTypeInfo = null;
		
		MenuItemInfo
		thisMenuItemSpecsInfo = null;
				
			
		// See if any window type already contains a menu item spec by this name.
		for(wndTypes = _wndTypes.elements();
				wndTypes.hasMoreElements(); ){
		
			coreWndTypeInfo = (CoreWndTypeInfo)wndTypes.nextElement();
			
			for(wndTypeInfoMenuItems = coreWndTypeInfo.getMenuItems();
					wndTypeInfoMenuItems.hasMoreElements(); ){
					
				thisMenuItemSpecsInfo = (MenuItemInfo)wndTypeInfoMenuItems.nextElement();
				
				// A spec already used as a window-level menu item on any window type, ignoring
				// case, is rejected.
				if(menuItemSpec.equalsIgnoreCase(thisMenuItemSpecsInfo.getMenuItemSpec())){
					
					throw new InvalidMenuItemXcp
					(
						"The menu item " + menuItemSpec +
							" has already been added to the " +
								coreWndTypeInfo.getWndType() +
									" window."
					);
				}
			} // end for
		} // end for

		
		// There's no conflicting menu item spec in any of the windows.
		// Check whether the same spec already exists at an application-wide level.
		Enumeration madMenuItemSpecs = null;
		Enumeration modEnum = null;
		MenuItemInfo menuItemsMI = null;
		MenuItemParams menuItemsMP = null;
		boolean matchedMenuItemParams = false;
		String curMenuItemSpec = null;
		
		// Sharing and conflict rules mirror addApplicationMenu: the same spec ignoring case with
		// equal params of the same class lets another module co-own the item, different params
		// throw.
		for(madMenuItemSpecs = _applicationMenuItemContainers.keys();
				madMenuItemSpecs.hasMoreElements(); ){			
					
			curMenuItemSpec = (String)madMenuItemSpecs.nextElement();
			
			
			if(menuItemSpec.equalsIgnoreCase(curMenuItemSpec)){
				
				menuItemsMI = (MenuItemInfo)_applicationMenuItemContainers.get(curMenuItemSpec);
				
				
				menuItemsMP = menuItemsMI.getMenuItemParams();
			
			
				// Both the class and the values of the menu item params must match.
				if(menuItemsMP.getClass().getName().equals(menuItemParams.getClass().getName())){

					if(menuItemsMP.equals(menuItemParams)){
						
						matchedMenuItemParams = true;
					}
				}
	
								
				if(matchedMenuItemParams == true){
					
					// Make sure the module isn't adding the same menu item twice.
					for(modEnum = menuItemsMI.getModules();
								modEnum.hasMoreElements(); ){
											
						if(m == (Module)modEnum.nextElement()){
							
							throw new InvalidMenuItemXcp
							(
							    m.getName() +
									" tried twice to add the same application menu item " +
										menuItemSpec + "."
							);
						}
					}
					
					// The module joins the item's owners; removeApplicationMenuItem drops the item
					// only after its last owner leaves.
					menuItemsMI.addModule(m);
					
					return;
				}// end if the menuItemParams match each other.
				
				
				throw new InvalidMenuItemXcp
				(
					"A distinct menu item parameter list for menu item spec " +
						menuItemSpec +
							" has already been added as an application menu item."
				);
			}// end if the menu item spec matches the new one.
		} // end for
		
		
		// No application menu item matches the menuItemSpec; add a new one.
		menuItemsMI =
			new MenuItemInfo(m, menuItemSpec, (MenuItemParams)menuItemParams.clone(), MenuInfo.APPLICATION);

		
		// The MenuItemInfo is tagged with MenuInfo.APPLICATION and holds a clone of the caller's
		// params; the key is the spec exactly as given.
		_applicationMenuItemContainers.put(menuItemSpec, menuItemsMI);
		
		
		// Add the new application menu item to every known window type.
		CoreWndTypeInfo windowTypeInfo;
		
		for(wndTypes = _wndTypes.elements();
				wndTypes.hasMoreElements(); ){
			
			windowTypeInfo = (CoreWndTypeInfo)wndTypes.nextElement();			
			// Pushed to each window type registered so far.
			windowTypeInfo.addMenuItemFromMenuItemInfo(menuItemsMI);
		} // end for
		
	} // end function addApplicationMenuItem
	
	
	
	//------------------------------------------------------------------------
	// addWndMenu
	//------------------------------------------------------------------------
	public void
	addWndMenu(
		Module m,
		String windowType,
		String menuSpec,
		MenuParams menuParams)
	throws InvalidMenuXcp,
	       InvalidMenuParamXcp,
	       InvalidViewTypeXcp,
	       InvalidWndTypeXcp
	{
		
		// Check for an application menu with this name.
		if(_applicationMenuContainers.get(menuSpec) != null){
			
			// This check is an exact-case get, so it catches only an application menu spelled
			// identically.
			throw new InvalidMenuXcp
			(
				"The menu " + menuSpec +
					" has already been added as an application menu."
			);
		}
	
			
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(windowType);
			
			
		// See if this windowType exists
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndTypeXcp
			(
				"The window type " + windowType +
					" is not registered with the Core."
			);
		}
		
		
		// See if this windowtype and this menuspec combo exists.		
		Enumeration e = coreWndTypeInfo.getMenus();
		
		MenuInfo menuInfo = null;
		
		while(e.hasMoreElements()){
			
			menuInfo = (MenuInfo)e.nextElement();
				
			// Window-level specs on the same type are compared case-sensitively, unlike the
			// application-wide scan in addApplicationMenu.
			if(menuInfo.getMenuSpec().equals(menuSpec)){
				
				// See if both have the same menuparams.
								
				if(menuInfo.getMenuParams().getClass().getName().equals(menuParams.getClass().getName()) &&
						menuInfo.getMenuParams().equals(menuParams)){
								
					// A module may not add itself twice.
					Enumeration modulesInfo = menuInfo.getModules();
					
					
					while(modulesInfo.hasMoreElements()){
					
						if(m == (Module)modulesInfo.nextElement()){
						
							throw new InvalidMenuXcp
							(
							    m.getName() + " tried twice to add the same menu (" +
									menuSpec + ") to window type " + windowType + "."
							);
						} // end if
					} // end while
					
					
					// Same spec and equal params of the same class: the module becomes another
					// owner of the existing MenuInfo, which removeWndMenu keeps until its last
					// owner leaves.
					menuInfo.addModule(m);
					
					return;
					
				} // end if ok to add this menuspec

				
				// The menuspec exists with different menuparams.
				String menuSpecExceptionMsg = "The menu " + menuSpec +
					" for window type " + windowType +
						" already contains a different MenuParams.";

				// The message names the module returned by getModule on the existing entry.
				menuSpecExceptionMsg += "\nThe Module which added this menu spec was " +
					menuInfo.getModule().getName();

				throw new InvalidMenuXcp(menuSpecExceptionMsg);		
			}
		} // end while


		// No matches on this window type have been found for this new menu.
	
		coreWndTypeInfo.storeMenuInfo(new MenuInfo(m, menuSpec, (MenuParams)menuParams.clone(), MenuInfo.WINDOW));
					
	} // end function addWndMenu
	
	
	
	//------------------------------------------------------------------------
	// addWndMenuItem
	//------------------------------------------------------------------------
	public void
	addWndMenuItem(
		Module m,
		String windowType,
		String menuItemSpec,
		MenuItemParams menuItemParams)
	throws InvalidMenuItemXcp,
	       InvalidMenuItemParamXcp,
	       InvalidViewTypeXcp,
	       InvalidWndTypeXcp
	{
		
		// Check for an application menuItem with this name.
		if(_applicationMenuItemContainers.get(menuItemSpec) != null){
			
			// Same rules as addWndMenu, for menu items: an exact-case application item blocks it,
			// a case-sensitive match on this type with equal params adds a co-owner, differing
			// params throw.
			throw new InvalidMenuItemXcp
			(
				"The menu item " + menuItemSpec +
					" has already been added as an application menu item."
			);
		}
	
			
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(windowType);
			
			
		// See if this windowType exists
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndTypeXcp
			(
				"The window type " + windowType +
					" is not registered with the Core."
			);
		}
		
		
		// See if this windowtype and this menu item spec combo exists.		
		Enumeration e = coreWndTypeInfo.getMenuItems();
		
		MenuItemInfo menuItemInfo = null;
		
		while(e.hasMoreElements()){
			
			menuItemInfo = (MenuItemInfo)e.nextElement();
				
			if(menuItemInfo.getMenuItemSpec().equals(menuItemSpec)){
				
				// See if both have the same menuItemparams.
								
				if(menuItemInfo.getMenuItemParams().getClass().getName().equals(
							menuItemParams.getClass().getName()) &&
								menuItemInfo.getMenuItemParams().equals(menuItemParams)){
								
					// A module may not add itself twice.
					Enumeration modulesInfo = menuItemInfo.getModules();
					
					
					while(modulesInfo.hasMoreElements()){
					
						if(m == (Module)modulesInfo.nextElement()){
						
							throw new InvalidMenuItemXcp
							(
							    m.getName() + " tried twice to add the same menu item (" +
									menuItemSpec + ") to window type " + windowType + "."
							);
						} // end if
					} // end while
					
					
					menuItemInfo.addModule(m);
					
					return;
					
				} // end if ok to add this menu item spec

				
				// The menu item spec exists with different params.
				String menuItemSpecExceptionMsg = "The menu item " + menuItemSpec +
					" for window type " + windowType +
						" already contains a different MenuItemParams.";

				menuItemSpecExceptionMsg += "\nThe Module which added this menu item spec was " +
					menuItemInfo.getModule().getName();

				throw new InvalidMenuItemXcp(menuItemSpecExceptionMsg);		
			}
		} // end while


		// No matches on this window type have been found for this new menuItem.
	
		coreWndTypeInfo.storeMenuItemInfo(new MenuItemInfo(m, menuItemSpec, (MenuItemParams)menuItemParams.clone(), MenuInfo.WINDOW));
					
	} // end function addWndMenuItem
	
	
	
	//------------------------------------------------------------------------
	// addPopupMenu
	//------------------------------------------------------------------------
	public void
	addPopupMenu(
		Module m,
		String popupType,
		String menuSpec,
		MenuParams menuParams)
	throws InvalidMenuXcp,
	       InvalidMenuParamXcp,
	       InvalidViewTypeXcp,
	       InvalidWndTypeXcp
	{
	
		// Popup menus are not checked against application menus; only the popup type's own menus
		// matter.
		PopupTypeInfo popupTypeInfo =
			(PopupTypeInfo)_popupTypes.get(popupType);
			
			
		// See if this popupType exists
		if(popupTypeInfo == null){
			
			throw new InvalidWndTypeXcp
			(
				"The popup menu type " + popupType +
					" is not registered with the Core."
			);
		}
		
		
		// See if this popup type and this menuspec combo exists.		
		Enumeration e = popupTypeInfo.getMenus();
		
		MenuInfo menuInfo = null;
		
		while(e.hasMoreElements()){
			
			menuInfo = (MenuInfo)e.nextElement();
				
			// Same co-ownership and conflict rules as addWndMenu, with specs compared
			// case-sensitively within this popup type.
			if(menuInfo.getMenuSpec().equals(menuSpec)){
				
				// See if both have the same menuparams.
								
				if(menuInfo.getMenuParams().getClass().getName().equals(menuParams.getClass().getName()) &&
						menuInfo.getMenuParams().equals(menuParams)){
								
					// A module may not add itself twice.
					Enumeration modulesInfo = menuInfo.getModules();
					
					
					while(modulesInfo.hasMoreElements()){
					
						if(m == (Module)modulesInfo.nextElement()){
						
							throw new InvalidMenuXcp
							(
							    m.getName() + " tried twice to add the same menu (" +
									menuSpec + ") to popup menu type " + popupType + "."
							);
						} // end if
					} // end while
					
					
					menuInfo.addModule(m);
					
					return;
					
				} // end if ok to add this menuspec

				
				// The menuspec exists with different menuparams.
				String menuSpecExceptionMsg = "The menu " + menuSpec +
					" for popup menu type " + popupType +
						" already contains a different MenuParams.";

				menuSpecExceptionMsg += "\nThe Module which added this menu spec was " +
					menuInfo.getModule().getName();

				throw new InvalidMenuXcp(menuSpecExceptionMsg);		
			}
		} // end while


		// No matches on this popup type have been found for this new menu.
	
		popupTypeInfo.storeMenuInfo(new MenuInfo(m, menuSpec, (MenuParams)menuParams.clone(), MenuInfo.POPUP));
					
	} // end function addPopupMenu
	
	
	
	//------------------------------------------------------------------------
	// addPopupMenuItem
	//------------------------------------------------------------------------
	public void
	addPopupMenuItem(
		Module m,
		String popupType,
		String menuItemSpec,
		MenuItemParams menuItemParams)
	throws InvalidMenuItemXcp,
	       InvalidMenuItemParamXcp,
	       InvalidViewTypeXcp,
	       InvalidWndTypeXcp
	{
	
		// Mirrors addPopupMenu for menu items; an unknown popup type is reported as
		// InvalidWndTypeXcp.
		PopupTypeInfo popupTypeInfo =
			(PopupTypeInfo)_popupTypes.get(popupType);
			
			
		// See if this popupType exists
		if(popupTypeInfo == null){
			
			throw new InvalidWndTypeXcp
			(
				"The popup menu type " + popupType +
					" is not registered with the Core."
			);
		}
		
		
		// See if this popup type and this menu item spec combo exists.		
		Enumeration e = popupTypeInfo.getMenuItems();
		
		MenuItemInfo menuItemInfo = null;
		
		while(e.hasMoreElements()){
			
			menuItemInfo = (MenuItemInfo)e.nextElement();
				
			if(menuItemInfo.getMenuItemSpec().equals(menuItemSpec)){
				
				// See if both have the same menuItemparams.
								
				if(menuItemInfo.getMenuItemParams().getClass().getName().equals(
							menuItemParams.getClass().getName()) &&
								menuItemInfo.getMenuItemParams().equals(menuItemParams)){
								
					// A module may not add itself twice.
					Enumeration modulesInfo = menuItemInfo.getModules();
					
					
					while(modulesInfo.hasMoreElements()){
					
						if(m == (Module)modulesInfo.nextElement()){
						
							throw new InvalidMenuItemXcp
							(
							    m.getName() + " tried twice to add the same menu item (" +
									menuItemSpec + ") to popup menu type " + popupType + "."
							);
						} // end if
					} // end while
					
					
					menuItemInfo.addModule(m);
					
					return;
					
				} // end if ok to add this menu item spec

				
				// The menu item spec exists with different params.
				String menuItemSpecExceptionMsg = "The menu item " + menuItemSpec +
					" for popup menu type " + popupType +
						" already contains a different MenuItemParams.";

				menuItemSpecExceptionMsg += "\nThe Module which added this menu item spec was " +
					menuItemInfo.getModule().getName();

				throw new InvalidMenuItemXcp(menuItemSpecExceptionMsg);		
			}
		} // end while


		// No matches on this popup type have been found for this new menuItem.
	
		popupTypeInfo.storeMenuItemInfo(new MenuItemInfo(m, menuItemSpec, (MenuItemParams)menuItemParams.clone(), MenuInfo.POPUP));
					
	} // end function addPopupMenuItem
	
	
	
	//------------------------------------------------------------------------
	// private method to convert the array of menus and submenus in the menuspec
	// into a "/"-separated menu hierarchy.
	//------------------------------------------------------------------------
	private String
	canonicalizeMenuSpec(
		String[] menuPars)
	{
		
		// Example: {"File", "Recent", "", "Old"} gives "File/Recent"; {null} or an empty array
		// gives an empty string.
		String menuSpec = "";
		
		int c_e = menuPars.length;
			
			
		for(int i=0; i < c_e; i++){
				
			// The first null or empty element ends the spec; later elements are ignored even when
			// non-empty.
			if(menuPars[i] == null || menuPars[i].length() <= 0){
					
				break;
			}
				
				
			// The first element gets no leading slash.
			if(i == 0){
				
				menuSpec = menuPars[0];
				
				continue;
			}
				
				
			menuSpec += "/" + menuPars[i];
		}
				
				
		return menuSpec;
			
	} // end function canonicalizeMenuSpec
	
	
	
	//------------------------------------------------------------------------
	// getCoreWndTypeInfoFromString : looks up the CoreWndTypeInfo by type name.
	//------------------------------------------------------------------------
	private
	CoreWndTypeInfo
	getCoreWndTypeInfoFromString(
		String wndType)
	throws InvalidWndTypeXcp
	{
	
		// Exact-string lookup that turns a missing type into InvalidWndTypeXcp.
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType);
			
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndTypeXcp
			(
				"Invalid CoreWnd type string " + wndType
			);
		}
		
		return coreWndTypeInfo;
		
	} // end function getCoreWndTypeInfoFromString
	
	
	
	//------------------------------------------------------------------------
	// getCoreWndTypeInfoFromWnd : looks up the CoreWndTypeInfo by the class
	//                       name of the CoreWnd.
	//------------------------------------------------------------------------
	private
	CoreWndTypeInfo
	getCoreWndTypeInfoFromWnd(
		CoreWnd coreWnd)
	throws InvalidWndXcp
	{

		// Looks up by the window's class name, whereas the rest of the class keys window types by
		// the string from getStaticWndType or getContainerType, so an entry is found only where
		// those strings equal the class name.
		String className = coreWnd.getClass().getName();

		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(className);

		
		if(coreWndTypeInfo == null){
			
		    throw new InvalidWndXcp
		    (
		        "Invalid CoreWnd instance " + className +
		            " The original CoreWnd object was " + coreWnd
		    );
		}
		
		return coreWndTypeInfo;
		
	} // end function getCoreWndTypeInfoFromWnd
	
	
	
	/**
	 * Returns the current instance of CoreImp, giving access to all the
	 * operations outlined by interface Core.
	 **/
	public
	static
	Core
	getCore()
	{
		// Null until the first CoreImp is constructed.
		return _core;
	}
		
	
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllBaseEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		// A fresh BaseEvt resolves to the shared root node that ends every chain, so this handler
		// is reached by any posted event unless an interceptor lower in the chain stops the walk.
		registerForEvt(
		            m, new BaseEvt(),
					handlerContainer,
					evtHandlerMethodName,
					_baseEvts,
					_baseEvtName,
					executionType);
		
	} // end function registerForAllBaseEvts
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllCoreEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		  // CoreEvt's prebuilt node sits under the data structure, menu item, popup, window and
		  // view nodes, so this handler sees all those event kinds but not module events, whose
		  // chain goes straight to BaseEvt.
		  registerForEvt(m, new CoreEvt(),
		      handlerContainer,
		      evtHandlerMethodName,
		      _coreEvts,
		      _coreEvtName,
			  executionType);
		  
	} // end function registerForAllCoreEvts
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllDSEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		// Resolves to the shared DataStructEvt node, so the handler gets events for every data
		// structure type, not just one type's table.
		registerForEvt(
		          m, 
		          new DataStructEvt(),
		          handlerContainer,
		          evtHandlerMethodName, 
		          _dsEvts, 
		          _dsEvtName, 
		          executionType);
		
	} // end function registerForAllDSEvts
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllMenuItemEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		// The shared MenuItemEvt node is reached from every menu item table, whether window, popup
		// or application.
		registerForEvt(m, new MenuItemEvt(), handlerContainer, evtHandlerMethodName, _menuItemEvts, _menuItemEvtName, executionType);
			
	} // end function registerForAllMenuItemEvts
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllModuleEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		// Lands on the prebuilt ModuleEvt node, above every specific module event class in
		// _moduleEvts.
		registerForEvt(
		         m,
		         new ModuleEvt(null),
		         handlerContainer,
		         evtHandlerMethodName,
		         _moduleEvts,
		         _moduleEvtName,
				 executionType);
			
	} // end function registerForAllModuleEvts
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllViewEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		// Shared ViewEvt node, reached by view events at the type, window-instance and
		// view-instance levels of every window type.
		registerForEvt(
		         m,
		         new ViewEvt(),
		         handlerContainer,
				 evtHandlerMethodName,
				 _viewEvts,
				 _viewEvtName,
				 executionType);
			
	} // end function registerForAllViewEvts
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllWndEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		// Shared WndEvt node, reached from every window type's and window instance's tables.
		registerForEvt(
		m, new WndEvt(null),
		handlerContainer,
		evtHandlerMethodName,
		_wndEvts,
		_wndEvtName,
		executionType);
			
	} // end function registerForAllWndEvts
	
	
	//------------------------------------------------------------------------
	// 
	//------------------------------------------------------------------------
	public void
	registerForAllPopupEvts(
		Module m,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws InvalidParameterXcp
	{
		// Because a PopupEvt instance names the base popup class, getHierarchyForEvt returns the
		// prebuilt popup node before it reads the table argument.
		registerForEvt(
		m, new PopupEvt(null),
		handlerContainer,
		evtHandlerMethodName,
		_wndEvts,
		_popupEvtName,
		executionType);
			
	} // end function registerForAllPopupEvts
	
	
	
	//------------------------------------------------------------------------
	// registerForWndMenuItemEvt 
	//------------------------------------------------------------------------
	public void
	registerForWndMenuItemEvt(
		Module m,
		String wndType,
		String menuItemSpecName,
		MenuItemEvt menuItemEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidMenuItemXcp,
		InvalidWndTypeXcp
	{
		
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType);
						

		if(coreWndTypeInfo == null){
				
			throw new InvalidWndTypeXcp(
				"Window type " + wndType + " is not a registered window type.");
		}

		
		// This is the table postWndMenuItemEvt reads for the same spec at type level; the event's
		// class picks the node, and a plain MenuItemEvt goes to the shared MenuItemEvt node
		// instead of this table.
		Hashtable evtsHashtableForWndOnMenu =
			coreWndTypeInfo.getMenuItemEvtsHashtable(menuItemSpecName);
			
			
		// Registration failures inside registerForEvt are printed, not thrown.
		registerForEvt(
		       m,
		       menuItemEvtInOut,
		       handlerContainer,
		       evtHandlerMethodName,
		       evtsHashtableForWndOnMenu,
		       _menuItemEvtName,
			   executionType);
			
	} // end function registerForWndMenuItemEvt
	
	
	//------------------------------------------------------------------------
	// registerForPopupMenuItemEvt
	//------------------------------------------------------------------------
	public void
	registerForPopupMenuItemEvt(
		Module m,
		String popupType,
		String menuItemSpecName,
		MenuItemEvt menuItemEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidMenuItemXcp,
		InvalidWndTypeXcp
	{
		
		PopupTypeInfo popupTypeInfo =
			(PopupTypeInfo)_popupTypes.get(popupType);
						

		if(popupTypeInfo == null){
				
			throw new InvalidWndTypeXcp(
				"Popup menu type " + popupType + " is not a registered popup menu type.");
		}

		
		// Same as the window version, using the popup type's table that postPopupMenuItemEvt
		// reads.
		Hashtable evtsHashtableForWndOnMenu =
			popupTypeInfo.getMenuItemEvtsHashtable(menuItemSpecName);
			
			
		registerForEvt(
		       m,
		       menuItemEvtInOut,
		       handlerContainer,
		       evtHandlerMethodName,
		       evtsHashtableForWndOnMenu,
		       _menuItemEvtName,
			   executionType);
			
	} // end function registerForPopupMenuItemEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForPopupMenuItemEvt
	//------------------------------------------------------------------------
	public void
	unregisterForPopupMenuItemEvt(
		Module m,
		String popupType,
		String menuItemSpecName,
		MenuItemEvt menuItemEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName)
	throws
		InvalidEvtHandlerXcp,
		InvalidEvtXcp,
		InvalidMenuItemXcp,
		InvalidWndTypeXcp
	{
		
		PopupTypeInfo popupTypeInfo = 
			(PopupTypeInfo)_popupTypes.get(popupType);
						

		if(popupTypeInfo == null){
				
			throw new InvalidWndTypeXcp(
				"Popup menu type " + popupType + " is not a registered popup menu type.");
		}

		
		Hashtable evtsHashtableForWndOnMenu =
			popupTypeInfo.getMenuItemEvtsHashtable(menuItemSpecName);
			
			
		// Removes only from the node of the event's exact class; InvalidEvtXcp propagates
		// unchanged when that class never had a node in the table.
		unregisterForEvt(
			menuItemEvtInOut,
		    handlerContainer,
		    evtHandlerMethodName,
		    evtsHashtableForWndOnMenu,
		    _menuItemEvtName);
			
   } // end function unregisterForPopupMenuItemEvt
   
	
	
	 //------------------------------------------------------------------------
	 // unregisterForWndMenuItemEvt
	 //------------------------------------------------------------------------
     public void
     unregisterForWndMenuItemEvt(
         Module m,
         String wndType,
         String menuItemSpecName,
         MenuItemEvt menuItemEvtInOut,
         Object handlerContainer,
         String evtHandlerMethodName)
     throws
         InvalidEvtHandlerXcp,
         InvalidMenuItemXcp,
         InvalidMenuItemEvtXcp,
         InvalidModuleXcp,
         InvalidWndTypeXcp
     {
         
         CoreWndTypeInfo coreWndTypeInfo =
             (CoreWndTypeInfo)_wndTypes.get(wndType);
                         

         if(coreWndTypeInfo == null){
                 
             throw new InvalidWndTypeXcp(
                 "Window type " + wndType + " is not a registered window type.");
         }

         
         Hashtable evtsHashtableForWndOnMenu =
             coreWndTypeInfo.getMenuItemEvtsHashtable(menuItemSpecName);
             
             
         try{
            unregisterForEvt(
                 menuItemEvtInOut,
                 handlerContainer,
                 evtHandlerMethodName,
                 evtsHashtableForWndOnMenu,
                 _menuItemEvtName);
                 
        }catch(InvalidEvtXcp evtXcp){
            
            // The generic no-hierarchy error is reported as InvalidMenuItemEvtXcp for callers of
            // the menu item API.
            throw new InvalidMenuItemEvtXcp("menuItemEvt " + menuItemEvtInOut + 
                "does not exist.");
        }
             
    } // end function unregisterForWndMenuItemEvt
	
	
	//------------------------------------------------------------------------
	// registerForApplicationMenuItemEvt -- registers the handler for the
	// application menu item on every window type.
	//------------------------------------------------------------------------
	public void
	registerForApplicationMenuItemEvt(
		Module m,
		String menuItemSpec,
		MenuItemEvt menuItemEvt,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidMenuItemXcp,
		InvalidWndTypeXcp,
		InvalidWndXcp
	{
		
		// Exact-case check against the application item table.
		if(_applicationMenuItemContainers.get(menuItemSpec) == null){
		
			throw new InvalidMenuItemXcp
			(
				"The menu item " + menuItemSpec +
					" has not been added as an application menu item."
			);
		}
		
		
		Enumeration wndTypes =
			_wndTypes.elements();
		
		
		while(wndTypes.hasMoreElements()){
			
			// The handler is registered separately on each window type's table; an exception for
			// one type stops the loop and leaves earlier types registered, and window types added
			// later are not covered.
			registerForWndMenuItemEvt(
				m,
				((CoreWndTypeInfo)wndTypes.nextElement()).getWndType(),
				menuItemSpec,
				menuItemEvt,
				handlerContainer,
				evtHandlerMethodName,
				executionType);
		}
		
	} // end function registerForApplicationMenuItemEvt
	
	
	//------------------------------------------------------------------------
	// registerForViewEvt
	//------------------------------------------------------------------------
	public void
	registerForViewEvt(
		Module m,
		String wndType,
		String viewType,
		ViewEvt viewEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidViewTypeXcp,
		InvalidWndTypeXcp
	{
		
		// Get the WndTypeInfo object.
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType); 
			
		
		if(coreWndTypeInfo == null){
		
			throw new InvalidWndTypeXcp("The window type " + wndType + " is not a registered with the Core.");
		}
		

		// Get the ViewTypeInfo object for this coreWndTypeInfo.				
		ViewTypeInfo viewTypeInfo =
			coreWndTypeInfo.getViewTypeInfo(viewType);
			
			
		// The view type must have been registered on the window type with registerViewType.
		if(viewTypeInfo == null){
			
			throw new InvalidViewTypeXcp("ViewType " + viewType + " in Window Type " + 
				wndType + " does not exist.");
		}
			
			
		Hashtable evtsHashtableForView = 
			viewTypeInfo.getViewEvtsHashtable();		
				
		registerForEvt(
			m,
			viewEvtInOut,
			handlerContainer,
			evtHandlerMethodName,
			evtsHashtableForView,
	        _viewEvtName,
		    executionType);
			
	} // end function registerForViewEvt
	
	
	//------------------------------------------------------------------------
	// registerForViewEvt -- for a view type on a particular window instance.
	//------------------------------------------------------------------------
	public void
	registerForViewEvt(
		Module m,
		CoreWnd coreWndInOut,
		String viewType,
		ViewEvt viewEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidViewTypeXcp,
		InvalidWndTypeXcp,
		InvalidWndXcp
	{
		
		// Get the WndTypeInfo object for the coreWnd passed in.
		String wndType = coreWndInOut.getContainerType();
		
		
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType); 
						
			
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndTypeXcp("The window type (" + wndType +
				") for the specified CoreWnd object is not registered with the Core.");
		}
	
		
		// Get the WndInstInfo object for the instance of this type which was passed in.	
		WndInstInfo wndInstInfo =
			coreWndTypeInfo.getWndInstInfo(coreWndInOut);
			
				
		// The window must be known to its type's instance infos.
		if(wndInstInfo == null){
		
			throw new InvalidWndXcp("The CoreWnd does not exist for WndType " + wndType);
		}
			
			
		// The view type must exist at window-type level before it can be attached to an instance.
		if(coreWndTypeInfo.getViewTypeInfo(viewType) == null){
			
			throw new InvalidViewTypeXcp("View type " + viewType + " in Window type " + 
				wndType + " does not exist.");
		}
		

		// Get the ViewTypeInfo object for the view type on this instance.
			
		ViewTypeInfo viewTypeInfo =
			wndInstInfo.getViewTypeInfo(viewType);
			
			
		if(viewTypeInfo == null){
		
			// The viewTypeInfo doesn't yet exist on this instance, so create one.
				
			if(wndInstInfo.addViewType(viewType) == 0){
		
				// addViewType returns zero on success, after which the new instance-level info is
				// fetched; postViewEvt reads this same info for its instance level.
				viewTypeInfo =
					wndInstInfo.getViewTypeInfo(viewType);
				
				
			}else{
			
				throw new InvalidViewTypeXcp("View type " + 
					viewType + " in Window type " + wndType + " does not exist.");
			}
		}
		
		
		Hashtable evtsHashtableForInstanceOfView =
			viewTypeInfo.getViewEvtsHashtable();		
				
		registerForEvt(
			m,
			viewEvtInOut,
			handlerContainer,
			evtHandlerMethodName,
			evtsHashtableForInstanceOfView, 
	        _viewEvtName,
		    executionType);
			
	} // end function registerForViewEvt
	
	
	//------------------------------------------------------------------------
	// registerForViewEvt -- for a particular view on a particular window.
	//------------------------------------------------------------------------
	public void
	registerForViewEvt(
		Module m,
		CoreWnd coreWndInOut,
		CoreView viewInOut,
		ViewEvt viewEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidViewXcp,
		InvalidWndTypeXcp,
		InvalidWndXcp
	{
		
		// Get the WndTypeInfo object for the corewnd passed in.
		String wndType =
			coreWndInOut.getContainerType();
		
		
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType); 
						
			
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndTypeXcp("The window type (" + wndType +
				") for the specified CoreWnd object is not registered with the Core.");
		}
	
		
		// Get the WndInstInfo object for the instance of this type which was passed in.	
		WndInstInfo wndInstInfo =
			coreWndTypeInfo.getWndInstInfo(coreWndInOut);
			
				
		if(wndInstInfo == null){
		
			throw new InvalidWndXcp("The specified CoreWnd does not exist for WndType " + wndType);
		}
			
			
		String viewType = viewInOut.getViewType();
			
		
		// A view without a view type cannot be matched to a registered type.
		if(viewType == null){
			
				throw new InvalidViewXcp("CoreView " + viewInOut + " in Window type " + 
					wndType + " is not valid.");	
		}

		
		if(coreWndTypeInfo.getViewTypeInfo(viewType) == null){
			
			throw new InvalidViewXcp("View type " + viewType + " in Window type " + 
				wndType + " does not exist.");
		}
			
		
		ViewInstInfo viewInstInfo =
			wndInstInfo.getViewInstInfo(viewInOut);
			
		
		// The view must already be known to the window instance; unlike the view type above, no
		// instance entry is created here.
		if(viewInstInfo == null){
			
			throw new InvalidViewXcp("The CoreView parameter of view type " + viewInOut.getViewType() + " in Window type " + 
				wndType + " does not exist.");
		}
			
			
		Hashtable evtsHashtableForInstanceOfView =
			viewInstInfo.getViewEvtsHashtable();		
				
		registerForEvt(
			m,
			viewEvtInOut,
			handlerContainer,
			evtHandlerMethodName,
			evtsHashtableForInstanceOfView,
	        _viewEvtName,
		    executionType);
			
	}
	
	
	//------------------------------------------------------------------------
	// getWndTypes -- returns the names of all registered window types,
	// or null if there are none.
	//------------------------------------------------------------------------
	public String[]
	getWndTypes()
	{
		
		Enumeration keys = _wndTypes.keys();
		
		
		int wcounter = 0;
		
		String wType = null;
		
		
		// The first pass only counts keys so the array can be sized; the second pass fills it in
		// the table's enumeration order, which has no defined sort.
		while(keys.hasMoreElements()){
			
			wType = (String)keys.nextElement();
			
			wcounter++;
		}
		
		
		// Null instead of an empty array; instantiateModules checks for null.
		if(wcounter == 0){
			
			return (String[])null;
		}
		
			
		String Strings[] = new String[wcounter];
		
		int counter = 0;
		
		Enumeration keys1 = _wndTypes.keys();
		
		
		while(keys1.hasMoreElements()){
			
				Strings[counter++] = (String)keys1.nextElement();
		}
			
		
		return Strings;
		
	} // end function getWndTypes
	
	
	//------------------------------------------------------------------------
	//-- registerForWndEvt 
	//------------------------------------------------------------------------
	public void
	registerForWndEvt(
		Module m,
		String windowType,
		WndEvt wndEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidWndTypeXcp
	{
		

		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(windowType);
						
		
		if(coreWndTypeInfo == null){
		
			throw new InvalidWndTypeXcp
			(
				"The window type " + windowType +
					" is not registered with the Core."
			);
		}
		
			
		// Handlers here are reached by postWndEvt for every window of this type, before
		// instance-level handlers.
		Hashtable evtsHashtableForWnd =
			coreWndTypeInfo.getWndEvtsHashtable();
		
		
		registerForEvt(
		    m,
			wndEvtInOut,
			handlerContainer,
			evtHandlerMethodName,
			evtsHashtableForWnd,
	        _wndEvtName,
			executionType);
			
	} // end function registerForWndEvt
	
	
	//------------------------------------------------------------------------
	//-- registerForWndEvt -- for a particular window instance.
	//------------------------------------------------------------------------
	public void
	registerForWndEvt(
		Module m,
		CoreWnd coreWndInOut,
		WndEvt wndEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidWndXcp
	{
		
		// Get the WndTypeInfo object for the corewnd passed in.
		String wndType =
			coreWndInOut.getContainerType();
		
		
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType); 
						
			
		if(coreWndTypeInfo == null){
			
			// An unregistered type is reported as an invalid window rather than an invalid type.
			throw new InvalidWndXcp("The CoreWnd parameter of window type " + wndType + " is not valid.");
		}
	
		
		// Get the WndInstInfo object for the instance of this type which was passed in.	
		WndInstInfo wndInstInfo =
			coreWndTypeInfo.getWndInstInfo(coreWndInOut);
			
				
		if(wndInstInfo == null){
		
			throw new InvalidWndXcp("CoreWnd does not exist for WndType "  + wndType);
		}
			

		// Handlers here are reached only by postWndEvt for this window instance.
		Hashtable evtsHashtableForInstanceOfWnd =
			wndInstInfo.getWndEvtsHashtable();
				
				
		registerForEvt(
			m,
			wndEvtInOut,
			handlerContainer,
			evtHandlerMethodName,
			evtsHashtableForInstanceOfWnd,
	        _wndEvtName, 
		    executionType);
			
	} // end function registerForWndEvt
	
	
	//------------------------------------------------------------------------
	//-- registerForPopupEvt 
	//------------------------------------------------------------------------
	public void
	registerForPopupEvt(
		Module m,
		String popupType,
		PopupEvt popupEvtInOut,
		Object handlerContainer,
		String evtHandlerMethodName,
		int executionType)
	throws
		InvalidWndTypeXcp
	{
		
		PopupTypeInfo popupTypeInfo =
			(PopupTypeInfo)_popupTypes.get(popupType);
						
		
		if(popupTypeInfo == null){
		
			throw new InvalidWndTypeXcp
			(
				"The popup type " + popupType +
					" is not registered with the Core."
			);
		}
		
			
		// The table postPopupEvt reads for this popup type.
		Hashtable evtsHashtableForPopup =
			popupTypeInfo.getPopupEvtsHashtable();
		
		
		registerForEvt(
		    m,
			popupEvtInOut,
			handlerContainer,
			evtHandlerMethodName,
			evtsHashtableForPopup,
	        _popupEvtName, 
			executionType
		);
			
	} // end function registerForPopupEvt
	
	
	
	//------------------------------------------------------------------------
	// getAllWndInstances -- returns the CoreWnds of the given window type.
	//------------------------------------------------------------------------
	public Enumeration
	getAllWndInstances(
		String wndType)
	throws InvalidWndTypeXcp
	{
		
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType);
		
		
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndTypeXcp
			(
				"The window type " + wndType +
					" is not registered with the Core."
			);
		}
		
		
		Vector wndInstInfos = coreWndTypeInfo.getWndInstInfos();
		
		// The windows are collected into a new Vector, so later creation or deletion of windows
		// does not change the returned enumeration.
		Vector coreWnds = new Vector(wndInstInfos.size());
		
		
		for(Enumeration e = wndInstInfos.elements(); e.hasMoreElements(); ){
			
			coreWnds.addElement(((WndInstInfo)e.nextElement()).getCoreWnd());
		}
		
		
		return coreWnds.elements();
		
	} // end function getAllWndInstances
	
	
	
	//------------------------------------------------------------------------
	// createWnd
	//------------------------------------------------------------------------
	public CoreWnd
	createWnd(
		String wndType)
	throws InvalidWndTypeXcp,
	       WndCreationXcp
	{
		// Shows the window by default.
		return createWnd(wndType, true);
		
	} // end function createWnd
	
	
	
	//------------------------------------------------------------------------
	// createWnd
	//------------------------------------------------------------------------
	public CoreWnd
	createWnd(
		String wndType,
		boolean show)
	throws InvalidWndTypeXcp,
	       WndCreationXcp
	{
		
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType);
		
		
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndTypeXcp
			(
				"The window type " + wndType +
					" is not registered with the Core."
			);
		}
		
		
		try{
			
			// Any creation failure is printed and replaced by WndCreationXcp, whose message
			// carries only the type name.
			return coreWndTypeInfo.createWnd(show);
			
		}catch(Exception e){
			
			e.printStackTrace();
			
			throw new WndCreationXcp("Could not create window of type " + wndType);
		}
		
	} // end function createWnd
	
	
	
	//------------------------------------------------------------------------
	// destroyWnd -- polls the registered close handlers; if none objects,
	// the window is deleted.
	//------------------------------------------------------------------------
	public boolean
	destroyWnd(
		CoreWnd coreWnd)
	throws InvalidWndXcp
	{
		
		String wndType = coreWnd.getContainerType();
		
		// Close pollers are kept per window type, keyed by the container type string.
		Vector pollInfos = (Vector)_pollWindowCloseHash.get(wndType);
		
		
		if(pollInfos != null && !pollInfos.isEmpty()){
			
			Object arglist[] = new Object[1];
			
			arglist[0] = coreWnd;
			
			
			for(Enumeration e = pollInfos.elements(); e.hasMoreElements(); ){
				
				WndClosePollInfo pollInfo = (WndClosePollInfo)e.nextElement();
				
				try{
					
					Object pollHandlerContainer = pollInfo.getPollHandlerContainer();
					
					// Each poller receives the window as its one argument.
					Object result = pollInfo.getPollHandlerMethod().invoke(pollHandlerContainer, arglist);
					
					// Only an explicit false vetoes the close.
					if(result instanceof Boolean && !((Boolean)result).booleanValue()){
						
						// A veto returns before the type check and deletion, so the window is left
						// untouched.
						return false;
					}
					
				}catch(Exception xcp){
					
					// A poller that throws, or returns null or a non-Boolean, does not veto;
					// polling continues with the next one.
					xcp.printStackTrace();
				}
			}
		}
		
		
		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(wndType);
		
		
		if(coreWndTypeInfo == null){
			
			throw new InvalidWndXcp("The CoreWnd parameter of window type " + wndType + " is not valid.");
		}
		
		
		// Deletion only happens after every poller has run without returning false.
		coreWndTypeInfo.deleteWnd(coreWnd);
		
		Runtime.getRuntime().gc();
		
		return true;
		
	} // end function destroyWnd
	
	
	
	/**
	 * registerComponentForPopup attaches a new listener per call; each keeps the window, view and
	 * chooser given at construction for every later click.
	 */
	public
	static
	class
	MyMouseListener
	extends
		MouseAdapter
	{
		
		// This class is static; the Core instance is passed in explicitly.
		
		protected
		CoreWnd
		_wnd;
		
		protected
		CoreView
		_view;
		
		protected
		PopupChooser
		_pc;
		
		private final
		CoreImp
		_coreImp;
		
		
		
		public
		MyMouseListener(CoreImp coreImp, CoreWnd coreWnd, CoreView view, PopupChooser pc)
		{
			_coreImp = coreImp;
			
			_wnd = coreWnd;
			
			_view = view;
			
			_pc = pc;
		}
		
		
		public void
		mouseClicked(
			MouseEvent me)
		{
			
			// Anything other than a right click, as judged by SysUtils.isRightClick, is ignored.
			if(!SysUtils.isRightClick(me)){
				
				return;
			}

			
			// What component did we get the click on?
			Component component = me.getComponent();
			
			
			// Based on the component in question, get the type of the popup
			//   to create and show it.
			String popupMenuType = _pc.getPopupType(_wnd, _view, component);
			
			
			// A popup is built fresh on every click and shown at the click's coordinates, which
			// MouseEvent gives relative to the clicked component.
			_coreImp.createPopup(_wnd, _view, popupMenuType, component, me.getX(), me.getY());
		}
		
	} // end static class MyMouseListener
	
	
	
	//------------------------------------------------------------------------
	// createPopup -- builds a CorePopup with the menus, menu items and
	// voters registered for the popup type.
	//------------------------------------------------------------------------
	public CorePopup
	createPopup(
		CoreWnd coreWnd, 
		CoreView view, 
		String popupType, 
		Component component)
	{
		// The CorePopup is created before the type lookup, so an unregistered type still yields a
		// popup, just without menus, items or voters.
		CorePopup corePopup = new CorePopup(this, coreWnd, view, popupType, component);
		
		PopupTypeInfo popupTypeInfo = (PopupTypeInfo)_popupTypes.get(popupType);
		
		
		if(popupTypeInfo != null){
			
			for(Enumeration menus = popupTypeInfo.getMenus(); menus.hasMoreElements(); ){
				
				MenuInfo menuInfo = (MenuInfo)menus.nextElement();
				
				// Each menu is added independently; a failing add is printed and the rest still go
				// in.
				try{
					
					corePopup.addMenu(menuInfo.getMenuSpec(), menuInfo.getMenuParams());
					
				}catch(Exception e){
					
					System.out.println("Error While adding a menu to a CorePopup.");
					e.printStackTrace();
				}
			}
			
			
			// Menu items are added after all of the type's menus.
			for(Enumeration menuItems = popupTypeInfo.getMenuItems(); menuItems.hasMoreElements(); ){
				
				MenuItemInfo menuItemInfo = (MenuItemInfo)menuItems.nextElement();
				
				try{
					
					corePopup.addMenuItem(menuItemInfo.getMenuItemSpec(), menuItemInfo.getMenuItemParams());
					
				}catch(Exception e){
					
					System.out.println("Error While adding a menuitem to a CorePopup.");
					e.printStackTrace();
				}
			}
			
			
			// Enable voters registered for the popup type are attached last, each with its initial
			// vote.
			for(Enumeration voters = popupTypeInfo.getRegisteredVoters(); voters.hasMoreElements(); ){
				
				RegisteredVoterInfo voterInfo = (RegisteredVoterInfo)voters.nextElement();
				
				try{
					
					corePopup.registerForMenuItemEnableVoting(voterInfo.getModule(), voterInfo.getMenuSpec(),
						voterInfo.getInitialVote());
					
				}catch(Exception e){
					
					System.out.println("Error While registering a module for menuitem enable voting on a CorePopup.");
					e.printStackTrace();
				}
			}
			
			return corePopup;
		}
		
		
		System.out.println("CoreImp.createPopup - Request to create a CorePopup of type :" + popupType);
		System.out.println("                    - the problem is that this is not a registered popupType.");
		
		return corePopup;
		
	} // end function createPopup
	
	
	
	//------------------------------------------------------------------------
	// createPopup -- creates the popup and shows it at (x, y).
	//------------------------------------------------------------------------
	public void
	createPopup(
		CoreWnd coreWnd, 
		CoreView view, 
		String popupType, 
		Component component,
		int x,
		int y)
	{
		CorePopup corePopup = createPopup(coreWnd, view, popupType, component);
							
		// The popup is shown relative to the component at (x, y).
		corePopup.show(component, x, y);			
				
	}
	
	
	
	//------------------------------------------------------------------------
	// registerComponentForPopup -- shows a popup on right clicks on the component.
	//------------------------------------------------------------------------
	public void
	registerComponentForPopup(
		CoreWnd coreWnd,
		CoreView view,
		Component component,
		PopupChooser pc)
	{
		// Each call adds another listener, so registering the same component twice shows two
		// popups per right click.
		component.addMouseListener(new MyMouseListener(this, coreWnd, view, pc));
	}
	
	
	
	/**
	 * Private lock object for printStackTrace below; only calls through that method are serialized
	 * on it.
	 */
	private class IOLock { }
	private IOLock ioLock = new IOLock();
	
	public void printStackTrace(Throwable xx)
	{
	    // Keeps traces printed through this method from interleaving when several threads print at
	    // once.
	    synchronized (ioLock)
	    {
            xx.printStackTrace();
	        
	    }
	}
	
	
	
	//------------------------------------------------------------------------
	// canWndBeClosed -- polls the registered close handlers.
	//------------------------------------------------------------------------
	public boolean
	canWndBeClosed(
		Module module,
		CoreWnd coreWnd)
	{
		
		Object pollHandlerContainer = null;
		
		MenuItemPollInfo finalPollInfo = null;
		
		Boolean finalReason = null;
		
		
		String containerType =
			coreWnd.getContainerType();
		
		
		// Uses the same per-type poller list that destroyWnd consults; the module argument plays
		// no part in the lookup.
		Vector pollInfos = (Vector)_pollWindowCloseHash.get(containerType);
			
			
		// No pollers registered for the type means nothing can veto.
		if(pollInfos == null){
				
			return true;
		}
			

		Enumeration e = pollInfos.elements();
	
		
		Object arglist[] = null;
		
				
		// while there are still poll handlers registered...
		while(e.hasMoreElements()){
	
			finalPollInfo = 
				(MenuItemPollInfo)e.nextElement();
	
			
			arglist = new Object[1];
			
			arglist[0]= coreWnd;
				
							
			try{
				
				pollHandlerContainer =
					finalPollInfo.getPollHandlerContainer();
					
					
				// The poll method receives the window; its result is cast to Boolean, so a null
				// result throws NullPointerException at booleanValue, which the catch below
				// prints, and polling moves on.
				finalReason =
					(Boolean)finalPollInfo.getPollHandlerMethod().invoke(pollHandlerContainer, arglist);
					
					
				// The first false ends polling immediately; later pollers are not asked.
				if(!finalReason.booleanValue()){
					
					return false;
				}
						 
			}catch(InvocationTargetException targef){
				
				// Exceptions are printed through the locked printStackTrace and never veto.
				printStackTrace(targef.getTargetException());
				
			}catch(Exception xcp){
				
			   	printStackTrace(xcp);
			}
		} // end while

		
		// If it gets this far, it can be safely closed.
		return true;	
	}
	
	
	
	//------------------------------------------------------------------------
	// registerForWindowClosePolling
	//------------------------------------------------------------------------
	public void
	registerForWindowClosePolling(
		Module module,
		String wndType,
		Object pollHandlerContainer,
		String pollHandlerMethodName)
	throws
		InvalidWndTypeXcp
	{
		
		// Only registered window types accept pollers.
		if((CoreWndTypeInfo)_wndTypes.get(wndType) == null){
			
			throw new InvalidWndTypeXcp("The window type " + wndType +
				" is not registered with the Core.");
		}
		
		
		Vector pollInfos = (Vector)_pollWindowCloseHash.get(wndType);
		
		// The list is created on first use with room for one poller and grows as more register.
		if(pollInfos == null){
			
			pollInfos = new Vector(1);
			
			_pollWindowCloseHash.put(wndType, pollInfos);
		}
		
		
		try{
			
			pollInfos.addElement(new WndClosePollInfo(module, pollHandlerContainer, pollHandlerMethodName));
			
		}catch(Exception xcp){
			
			// Any exception from building the poll info is printed and the poller is not added;
			// the caller sees no error.
			xcp.printStackTrace();
		}
		
	} // end function registerForWindowClosePolling
	
	
	
	//------------------------------------------------------------------------
	// registerForApplicationMenuItemEnableVoting -- registers the vote on
	// every window type.
	//------------------------------------------------------------------------
	public void
	registerForApplicationMenuItemEnableVoting(
		Module module,
		String menuItemSpec,
		boolean initialVote)
	throws
		InvalidMenuItemXcp
	{
		
		// Exact-case check that the item is an application menu item.
		if(_applicationMenuItemContainers.get(menuItemSpec) == null){
			
			throw new InvalidMenuItemXcp(menuItemSpec +
				" has not been registered as an application menu item.");
		}
		
		
		// Registers the vote on every current window type; a failure on one type is printed and
		// the loop goes on, unlike registerForApplicationMenuItemEvt, which stops at the first
		// exception.
		for(Enumeration wndTypesEnum = _wndTypes.elements(); wndTypesEnum.hasMoreElements(); ){
			
			try{
				
				registerForWndMenuItemEnableVoting(module,
					((CoreWndTypeInfo)wndTypesEnum.nextElement()).getWndType(),
					menuItemSpec, initialVote);
				
			}catch(Exception xcp){
				
				xcp.printStackTrace();
			}
		}
		
	} // end function registerForApplicationMenuItemEnableVoting
	
	
	public void
	registerForWndMenuItemEnableVoting(
	    Module module,
		String wndType,
		String menuItemSpec,
		boolean initialVote)
	throws
	    InvalidWndTypeXcp
	{
        CoreWndTypeInfo wndTypeInfo =
            (CoreWndTypeInfo)_wndTypes.get(wndType);
        
        
	    if(wndTypeInfo == null){
	        
            throw new InvalidWndTypeXcp("The window type (" + wndType +
                ") is not registered with the Core.");
        }
	    
	    
	    // The vote is stored on the window type info for the given spec.
	    wndTypeInfo.addMenuItemEnableVote(module, menuItemSpec, initialVote);
		
	}


	public void
	registerForPopupMenuItemEnableVoting(
	    Module module,
		String popupType,
		String menuItemSpec,
		boolean initialVote)
	throws
	    InvalidWndTypeXcp
	{
        PopupTypeInfo popupTypeInfo =
            (PopupTypeInfo)_popupTypes.get(popupType);
        
        
	    if(popupTypeInfo == null){
	        
            throw new InvalidWndTypeXcp("The popup type (" + popupType +
                ") is not registered with the Core.");
        }
	    
	    
	    popupTypeInfo.addMenuItemEnableVote(module, menuItemSpec, initialVote);

	}
    
    
    //------------------------------------------------------------------------
    // reportBug
    //------------------------------------------------------------------------
    public void
    reportBug(
        String moduleName, 
            String address, 
                String subject, 
                    String description, 
                        String formName, 
                            Exception e, 
                        boolean showDialog)
    {
        // The report is handled on a new BugReportThread, so this call returns without waiting for
        // it.
        new BugReportThread(moduleName, address, subject, description, formName, e, showDialog).start();
    }
	
	
	//------------------------------------------------------------------------
	// reportBug
	//------------------------------------------------------------------------
	public void
	reportBug(
	    Module module, 
	        String description, 
	            Exception e,
	                boolean showDialog)
	{
	    String moduleName = null;
	    String moduleAddress = null;
	    
	    
	    // A null module still produces a report, labeled with a placeholder name and no address.
	    if(module == null){
	        
	        moduleName = "Unknown Module";
	        
	        moduleAddress = null;

	    }else{
	        
	        moduleName = module.getName();
	        
	        moduleAddress = module.getAuthorAddress();    
	    }
	    
	    
        // The subject is derived from the module name and the form name is fixed.
        reportBug
	    (
	        moduleName,
                moduleAddress,
                    "Error in module " + moduleName,
                        description, 
                            "Bug Report Form",
                                e,
                                    showDialog
        );
	    
	}
	
	
	//------------------------------------------------------------------------
	// reportBug
	//------------------------------------------------------------------------
	public void
	reportBug(
	    Module module, 
	        String description, 
	            Exception e)
	{
	    // Shows the dialog by default.
	    reportBug(module, description, e, true);
	}
	
	
	
	//------------------------------------------------------------------------
	// languageRegistered
	// 
	// Returns: true if the language passed in is registered with Core; false otherwise.
	//------------------------------------------------------------------------
	private boolean
	languageRegistered(
		String language)
	{
		// Checks membership in _languageTable only.
		if(_languageTable.get(language) == null){
			
			return false;
			
		}else{
		
			return true;
		}
		
	}
	
	
	
	//------------------------------------------------------------------------
	// setLanguageForModule
	// 
	// Loads the module's "<language>.lan" resource into its LanguageInfo.
	//------------------------------------------------------------------------
	private void
	setLanguageForModule(
		Module m,
		String language)
	throws InvalidParameterXcp, 
		   UnregisteredLanguageXcp
	{
		// A null module and a null or empty language are rejected before anything is created.
		if(m == null || language == null || language.equals("")){
			
			throw new InvalidParameterXcp();
		}

		
		// One LanguageInfo per module, created once and reused, so loading a second language adds
		// its strings into the same object.
		LanguageInfo lI = (LanguageInfo)_languageInfoHash.get(m);
		
		if(lI == null){
			
			lI = new LanguageInfo(m);
			
			// The info is stored before the file is opened, so a module whose file is missing
			// still has an entry and getString falls back to keys for it.
			_languageInfoHash.put(m, lI);
		}
			
		// The resource name is lowercased and relative to the module class's package: language
		// "English" looks for english.lan beside the module class.
		InputStream iS =
			m.getClass().getResourceAsStream(language.toLowerCase() + ".lan");
			
			
		// A missing file is reported as an unregistered language; instantiateModules catches it
		// and carries on.
		if(iS == null){
			
			throw new UnregisteredLanguageXcp();
		}
		
			
		// Each line holds a key and its text separated by ':'.
		LineReader lR = new LineReader(iS);
		
		String line = null;
		
		LineParser lP = new LineParser(':');
		
		
		try{
			
			line = lR.nextLine();
			
			
			// Reading ends when nextLine returns an empty string.
			while(!line.equals("")){
				
				// LineParser splits each line at ':' into key and text.
				String key = lP.getKey(line);
				
				String
				text =
					lP.getValue(line);
						
					
				// Lines the parser cannot split into both parts are skipped.
				if(key != null && text != null){

					lI.addStringForKey(key, text);
				}				
				
				line = lR.nextLine();				
			}
		}catch(Exception e){

			// A read or parse error stops reading but keeps the strings already added, and the
			// language is still set below.
			e.printStackTrace();
		}finally{

			try{
				// The stream is closed whether reading succeeded or not.
				iS.close();
			}catch(Exception closeXcp){
				closeXcp.printStackTrace();
			}
		}
	
		lI.setLanguage(language);
			
		return;
		
	} // end function setLanguageForModule
	
	
	//------------------------------------------------------------------------
	// getStringExact
	//------------------------------------------------------------------------
	public String
	getStringExact(
	        Module module,
			String key)
	        throws InvalidParameterXcp, KeyNotFoundXcp
	{

	    if (module == null) { throw new InvalidParameterXcp("Null module reference"); }
		if (key == null) { throw new InvalidParameterXcp("Null key value"); }

			
		LanguageInfo lI = (LanguageInfo)_languageInfoHash.get(module);

		// The module must have had a language loaded, since its LanguageInfo is used directly.
		String result = lI.getString(key);

		// A missing key is an error here, unlike getString and getStringDefault.
		if (result == null) {
			throw new KeyNotFoundXcp("Key " + key + " not found in module " + module.getName());
		}
		else {
			return result;
		}		
	} // end function getStringExact()
	
	
	//------------------------------------------------------------------------
	// getString
	//------------------------------------------------------------------------
	public String
	getString(
	    Module module,
			String key)
		         throws InvalidParameterXcp
	{

	    if (module == null) { throw new InvalidParameterXcp("Null module reference"); } 
		if (key == null) { throw new InvalidParameterXcp("Null key value"); }

			
		LanguageInfo lI = (LanguageInfo)_languageInfoHash.get(module);

		// With no language info the key itself is returned, so an untranslated "menu.open" shows
		// as "menu.open".
		if(lI == null){
		    
		    return key;
		}
		
		String result = lI.getString(key);

		if(result == null){
		    
   		    return key;
		}
		
		
		return result;
		
	} // end function getString
	
	
	//------------------------------------------------------------------------
	// getStringDefault
	//------------------------------------------------------------------------
	public String
	getStringDefault(
	    Module module,
			String key,
			        String defaultValue)
		         throws InvalidParameterXcp
	{

	    if (module == null) { throw new InvalidParameterXcp("Null module reference"); } 
		if (key == null) { throw new InvalidParameterXcp("Null key value"); }

			
		LanguageInfo lI = (LanguageInfo)_languageInfoHash.get(module);

		// Same lookup as getString, but both kinds of miss return defaultValue, which may itself
		// be null.
		if (lI == null) {
			return defaultValue;
		}
		
		String result = lI.getString(key);

		if (result == null) {
			return defaultValue;
		}
		else {
			return result;
		}		
	} // end function getStringDefault
	
	
	//------------------------------------------------------------------------
	// getEventDisp
	//------------------------------------------------------------------------
	public EventDisp getEventDisp()
	{
		// Null until setTrace creates the display.
		return _eventDisp;
	}


	//------------------------------------------------------------------------
	// Module-private Data
	//------------------------------------------------------------------------
	private Hashtable  _wndMenuEnableVotingHash = new Hashtable(5);
	private Hashtable  _popupMenuEnableVotingHash = new Hashtable(5);
	/**
	 * Window type string to a Vector of close poll infos; registerForWindowClosePolling fills it,
	 * destroyWnd and canWndBeClosed read it.
	 */
	private Hashtable _pollWindowCloseHash = new Hashtable(5);
	
	/**
	 * Set by the constructor; static so getCore can return it without an instance.
	 */
	private static Core _core;

	/**
	 * Application menu spec, as first given, to its MenuInfo; static, so shared by all CoreImp
	 * instances.
	 */
	private static Hashtable _applicationMenuContainers = new Hashtable(5);
	
	/**
	 * Same for application menu items.
	 */
	private static Hashtable _applicationMenuItemContainers = new Hashtable(5);
 
	private EDOManager _EDOManager = new EDOManager();
	
	private Hashtable _wndTypes = new Hashtable(5);
		// _wndTypes is a hash of CoreWndTypeInfo objects.
	
	private Hashtable _popupTypes = new Hashtable(5);
	
	/**
	 * Data structure type string to DSContainer, which holds that type's handles and its own event
	 * table.
	 */
	private Hashtable _dataStructs = new Hashtable(5);
	
	private Vector _languageList = new Vector();
	/**
	 * Module instances in addModuleClass order; every phase and terminate iterate in this order.
	 */
	private Vector _moduleList = new Vector();
	/**
	 * Window classes queued by addCoreWndClass until finalizeWndClassRegistration registers them.
	 */
	private Vector _coreWndList = new Vector();
	
	private Db _db = new Db(false);
	
	/**
	 * Checked at the end of instantiateModules; any entry makes it exit.
	 */
	private Vector _initializationXcps = new Vector();
	
	
	/**
	 * The base evt class names are taken from real instances, so they always match
	 * getClass().getName() of those classes; every hierarchy lookup compares against them.
	 */
	private String _coreEvtName =
		(new CoreEvt()).getClass().getName();
	
	private String _dsEvtName =
		(new DataStructEvt()).getClass().getName();

	
	private String _baseEvtName =
		(new BaseEvt()).getClass().getName();
		
			
	private String _menuItemEvtName =
		(new MenuItemEvt()).getClass().getName();
	
	private String _moduleEvtName =
		(new ModuleEvt(null)).getClass().getName();
	
	private String _viewEvtName =
		(new ViewEvt()).getClass().getName();
	
	private String _wndEvtName =
		(new WndEvt(null)).getClass().getName();
	
	private String _popupEvtName =
		(new PopupEvt()).getClass().getName();
	
	
	// Prebuilt hierarchies of the base evt classes, keyed by class name.
	private Hashtable _hierarchyHash = new Hashtable(5);

	/**
	 * Per-category tables; all but _moduleEvts are only passed with an instance of the base class,
	 * for which getHierarchyForEvt returns the prebuilt node before reading the table, while
	 * _moduleEvts also holds chains for specific module event classes.
	 */
	private Hashtable _coreEvts = new Hashtable(5);
	private Hashtable _dsEvts = new Hashtable(5);
	private Hashtable _baseEvts = new Hashtable(5);
	private Hashtable _menuItemEvts = new Hashtable(5);
	private Hashtable _moduleEvts = new Hashtable(5);
	private Hashtable _viewEvts = new Hashtable(5);
	private Hashtable _wndEvts = new Hashtable(5);
	
	
	/**
	 * Module to its LanguageInfo, filled by setLanguageForModule and read by the getString
	 * methods.
	 */
	private Hashtable _languageInfoHash = new Hashtable(5);
	
	private Hashtable _languageTable = new Hashtable(5);

	private Hashtable _languageElementTable = new Hashtable(5);
	
	private EventDisp _eventDisp;
	
	private AppSettings _appSettings;
	
	/**
	 * Running totals added to by countEventHierarchy.
	 */
	private int _totalNumEmpty;
	
	private int _totalNumUsed;
	
	private int _totalNumEvtHandlers;
	
	
	//------------------------------------------------------------------------
	// buildPreExistingHierarchies
	//------------------------------------------------------------------------
	private void
	buildPreExistingHierarchies()
	{

		// One node per base evt class; the setNext calls below fix the parent links that every
		// generated chain eventually joins.
		EvtHierarchy moduleEvtHierarchy =
			new EvtHierarchy(_moduleEvtName);
	
		
		EvtHierarchy baseEvtHierarchy =
			new EvtHierarchy(_baseEvtName);
		
		
		EvtHierarchy coreEvtHierarchy =
			new EvtHierarchy(_coreEvtName);
		
		
		EvtHierarchy dsEvtHierarchy =
			new EvtHierarchy(_dsEvtName);
		
		
		EvtHierarchy menuItemEvtHierarchy =
			new EvtHierarchy(_menuItemEvtName);
		
		
		EvtHierarchy popupEvtHierarchy =
			new EvtHierarchy(_popupEvtName);
		
		
		EvtHierarchy viewEvtHierarchy =
			new EvtHierarchy(_viewEvtName);
		
		
		EvtHierarchy wndEvtHierarchy =
			new EvtHierarchy(_wndEvtName);
			
			
		// Module events go straight to BaseEvt, skipping CoreEvt.
		moduleEvtHierarchy.setNext(baseEvtHierarchy);
		
		coreEvtHierarchy.setNext(baseEvtHierarchy);
		
		// Data structure, menu item, popup, window and view nodes all point at CoreEvt, so a view
		// event's walk ends ViewEvt, CoreEvt, BaseEvt.
		dsEvtHierarchy.setNext(coreEvtHierarchy);
		
		menuItemEvtHierarchy.setNext(coreEvtHierarchy);
		
		popupEvtHierarchy.setNext(coreEvtHierarchy);
		
		wndEvtHierarchy.setNext(coreEvtHierarchy);
		
		viewEvtHierarchy.setNext(coreEvtHierarchy);
		
		
		// Keyed by class name; getHierarchyForEvt and checkHierarchyForEvt return these nodes
		// whenever the event's class is the evtName given.
		_hierarchyHash.put(_coreEvtName, coreEvtHierarchy);
		
		_hierarchyHash.put(_baseEvtName, baseEvtHierarchy);
		
		_hierarchyHash.put(_dsEvtName, dsEvtHierarchy);
		
		_hierarchyHash.put(_menuItemEvtName, menuItemEvtHierarchy);
		
	 	_hierarchyHash.put(_moduleEvtName, moduleEvtHierarchy);
		
		_hierarchyHash.put(_popupEvtName, popupEvtHierarchy);
		
		_hierarchyHash.put(_viewEvtName, viewEvtHierarchy);
		
		_hierarchyHash.put(_wndEvtName, wndEvtHierarchy);
	
	} // end function buildPreExistingHierarchies
	

	
	/**
	 * Carries one handler call to a new thread or the Swing queue; being an inner class it keeps a
	 * reference to this CoreImp.
	 */
	private
	class
	EvtHandlerRunnable
	implements
		Runnable
	{
		private BaseEvt _evt;
		
		private Object _evtHandlerContainer;
		
		private Method _evtHandlerMethod;
		
		
		private
		EvtHandlerRunnable(
			Object evtHandlerContainer,
			Method evtHandlerMethod,
			BaseEvt evt)
		{
			_evtHandlerContainer = evtHandlerContainer;
		
			_evtHandlerMethod = evtHandlerMethod;
			
			_evt = evt;
			
		} // end EvtHandlerRunnable constructor

		
		
		public
		void
		run()
		{
			
			try{
		
				Object arglist[] = new Object[1];
				
				arglist[0] = _evt;
				
				
				// The event is the method's only argument, matching direct invocation in
				// executeEvtHandlers.
				_evtHandlerMethod.invoke(_evtHandlerContainer, arglist);
							
							
			}catch(InvocationTargetException targef){
									
				// Failures are only printed here; they never reach the EvtHandlersFailedXcp of the
				// post that queued this runnable.
				targef.getTargetException().printStackTrace();
					
			}catch(Exception xcp){
		
				xcp.printStackTrace();
			}	
		}
		
	} // end private class EvtHandlerRunnable
	
	
	
	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
	public void
	setAppSettings(
		AppSettings appSettings)
	{
		
		// Must be set before instantiateModules for modules to get their language strings, since
		// that method reads the "language" setting from it.
		_appSettings = appSettings;
		
	} // end function setAppSettings
	
	
	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
	public AppSettings getAppSettings()
	{

		return _appSettings;	

	} // end function getAppSettings
	
	
	
	//------------------------------------------------------------------------
	// unregisterForViewEvt
	//------------------------------------------------------------------------
	public void
	unregisterForViewEvt(
		String wndType,
		String viewType,
		ViewEvt viewEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod)
		throws
			InvalidEvtHandlerXcp,
			InvalidViewEvtXcp,
			InvalidViewTypeXcp,
			InvalidWndTypeXcp
	{
		
		
	} // end function unregisterForViewEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForViewEvt
	//------------------------------------------------------------------------
	public void
	unregisterForViewEvt(
		CoreWnd wndInOut,
		String viewType,
		ViewEvt viewEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod)
		throws
			InvalidEvtHandlerXcp,
			InvalidViewEvtXcp,
			InvalidViewTypeXcp,
			InvalidWndXcp
	{
		
		
	} // end function unregisterForViewEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForViewEvt
	//------------------------------------------------------------------------
	public void
	unregisterForViewEvt(
		CoreWnd wndInOut,
		CoreView view,
		ViewEvt viewEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod)
		throws
			InvalidEvtHandlerXcp,
			InvalidViewEvtXcp,
			InvalidViewXcp,
			InvalidWndXcp
	{
		
		
	} // end function unregisterForViewEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForWndEvt
	//------------------------------------------------------------------------
	public void
	unregisterForWndEvt(
		String wndType,
		WndEvt wndEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod)
		throws
			InvalidWndEvtXcp,
			InvalidWndTypeXcp,
			InvalidEvtHandlerXcp
	{
		
		
	} // end function unregisterForWndEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForWndEvt
	//------------------------------------------------------------------------
	public void
	unregisterForWndEvt(
		CoreWnd wndInOut,
		WndEvt wndEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod)
		throws
			InvalidWndEvtXcp,
			InvalidWndXcp,
			InvalidEvtHandlerXcp
	{
		
		
	} // end function unregisterForWndEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForApplicationMenuItemEvt
	//------------------------------------------------------------------------
	public void
	unregisterForApplicationMenuItemEvt(
		Module m,
		String menuItemSpec,
		MenuItemEvt menuItemEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod)
		throws
		InvalidEvtHandlerXcp,
		InvalidMenuItemXcp,
		InvalidMenuItemEvtXcp,
		InvalidModuleXcp,
		InvalidWndTypeXcp,
		InvalidWndXcp
	{
	
		
		// see if the menu item spec exists first
		MenuItemInfo menuItemInfo =
			(MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);
						
		
		// Exact-case lookup in the application item table.
		if(menuItemInfo == null){
		
			throw new InvalidMenuItemXcp
			(
				"The menu item " + menuItemSpec +
					" has not been added as an application menu item."
			);
		}
			
				
		Enumeration wndTypes =
			_wndTypes.elements();
		
		
		while(wndTypes.hasMoreElements()){
			
			// Unregisters from each window type in turn; the first type that throws stops the
			// loop, leaving earlier types already unregistered.
			unregisterForWndMenuItemEvt(
				m,
				((CoreWndTypeInfo)wndTypes.nextElement()).getWndType(),
				menuItemSpec,
				menuItemEvt,
				evtHandlerContainer,
				evtHandlerMethod);
		}
	
	} // end function unregisterForApplicationMenuItemEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForDataStructEvt
	//------------------------------------------------------------------------
	public void
	unregisterForDataStructEvt(  
		String dsType,
		DataStructEvt dsEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod) 
	throws InvalidDSTypeXcp,
		InvalidDSEvtXcp,
		InvalidEvtHandlerXcp
	{
		
		
	} // end function unregisterForDataStructEvt
	
	
	//------------------------------------------------------------------------
	// removeApplicationMenu
	//------------------------------------------------------------------------
	public void
	removeApplicationMenu(
	    Module m,
		String menuSpec)
	throws InvalidMenuXcp,
	       InvalidModuleXcp
	{
		// Exact-case lookup, although addApplicationMenu matched specs ignoring case.
		MenuInfo menuInfo =
			(MenuInfo)_applicationMenuContainers.get(menuSpec);

		if(null == menuInfo){
		
			throw new InvalidMenuXcp
			(
				"The menu " + menuSpec +
					"does not exist as an application-wide menu."
			);
		}
	
	
		// Remove this module from the menu's registered modules.
		boolean moduleFound = false;
	
	
		for(Enumeration modules = menuInfo.getModules();
						modules.hasMoreElements();){
						
			if(m == (Module)modules.nextElement()){
				
				menuInfo.removeModule(m);
				
				moduleFound = true;
			}
		}
	
	
		// Only an owning module may remove itself; others get InvalidModuleXcp.
		if(moduleFound == false){
				
			throw new InvalidModuleXcp
			(
				"Module " + m.getName() +
					" cannot remove application menu " +
						menuSpec + " because it hadn't added it."

			);
		}
	
		// The menu stays while other modules still use it.
		if(menuInfo.getModules().hasMoreElements()){return;}
		
		
		// Remove the menuSpec globally and from each window type.
		_applicationMenuContainers.remove(menuSpec);

	
		// Example: modules A and B share "File"; A's removal only drops A, and B's later removal
		// removes the spec here and from every window type's windows.
		for(Enumeration wndTypesEnum = _wndTypes.elements();
						wndTypesEnum.hasMoreElements();){
								
			((CoreWndTypeInfo)wndTypesEnum.nextElement()).removeMenuFromCoreWnds(menuSpec);
		}
		
	} // end function removeApplicationMenu
	
	
	//------------------------------------------------------------------------
	// removeApplicationMenuItem
	//------------------------------------------------------------------------
	public void
	removeApplicationMenuItem(
	    Module m,
		String menuItemSpec)
	throws InvalidMenuItemXcp,
	       InvalidModuleXcp
	{
		// Mirrors removeApplicationMenu for menu items, with the same owner and last-owner rules.
		MenuItemInfo menuItemInfo =
			(MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);

			
		if(null == menuItemInfo){
		
			throw new InvalidMenuItemXcp
			(
				"The menu item " + menuItemSpec +
					"does not exist as an application-wide menu item."
			);
		}
	
	
		// Remove this module from the menu item's registered modules.
		boolean moduleFound = false;
	
	
		for(Enumeration modules = menuItemInfo.getModules();
					modules.hasMoreElements();){
						
			if(m == (Module)modules.nextElement()){
				
				menuItemInfo.removeModule(m);
				
				moduleFound = true;
			}
		}
	
	
		if(moduleFound == false){
				
			throw new InvalidModuleXcp
			(
				"Module " + m.getName() +
					" cannot remove application menu item " +
						menuItemSpec + " because it hadn't added it."

			);
		}
	
		// The menu item stays while other modules still use it.
		if(menuItemInfo.getModules().hasMoreElements()){return;}
		
		
		// Remove the menuItemSpec globally and from each window type.
		_applicationMenuItemContainers.remove(menuItemSpec);

	
		for(Enumeration wndTypesEnum = _wndTypes.elements();
								wndTypesEnum.hasMoreElements();){
								
			((CoreWndTypeInfo)wndTypesEnum.nextElement()).removeMenuItemFromCoreWnds(menuItemSpec);
		}
		
		
	} // end function removeApplicationMenuItem
	
	
	//------------------------------------------------------------------------
	// removeWndMenu
	//------------------------------------------------------------------------
	public void
	removeWndMenu(
	    Module m,
		String windowType,
		String menuSpec)
	throws
		InvalidMenuXcp,
		InvalidModuleXcp,
		InvalidViewTypeXcp,
		InvalidWndTypeXcp
	{

		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(windowType);
		
		
		if(coreWndTypeInfo == null){
					
			throw new InvalidWndTypeXcp
			(
				"The window type " + windowType +
					" is not registered with the Core."
			);
		}
		
		
		Enumeration modules = null;
		
		MenuInfo menuInfo = null;
		
		boolean moduleFound = false;
		
		
		// A spec not present on the type is silently ignored, unlike removeApplicationMenu, which
		// throws.
		menuInfo = coreWndTypeInfo.getMenuInfo(menuSpec);
		
		if(menuInfo == null){return;}
		
		
		for(modules = menuInfo.getModules();
					modules.hasMoreElements();){
						
			if(m == (Module)modules.nextElement()){
				
				menuInfo.removeModule(m);
				
				moduleFound = true;
			}
		}
	
	
		if(moduleFound == false){
				
			throw new InvalidModuleXcp
			(
				"Module " + m.getName() +
					" cannot remove menu " +
						menuSpec + " from window type " +
							windowType + " because it hadn't added it."

			);
		}
	
		// The menu stays while other modules still use it.
		if(menuInfo.getModules().hasMoreElements()){return;}
		
		
		// Dropped from the type only after its last owning module leaves.
		coreWndTypeInfo.removeMenuInfo(menuSpec);					
	
	} // end function removeWndMenu
	
	
	//------------------------------------------------------------------------
	// removeWndMenuItem
	//------------------------------------------------------------------------
	public void
	removeWndMenuItem(
	    Module m,
		String windowType,
		String menuItemSpec)
	throws
		InvalidMenuItemXcp,
		InvalidModuleXcp,
		InvalidViewTypeXcp,
		InvalidWndTypeXcp
	{

		CoreWndTypeInfo coreWndTypeInfo =
			(CoreWndTypeInfo)_wndTypes.get(windowType);
		
		
		if(coreWndTypeInfo == null){
					
			throw new InvalidWndTypeXcp
			(
				"The window type " + windowType +
					" is not registered with the Core."
			);
		}
		
		
		Enumeration modules = null;
		
		MenuItemInfo menuItemInfo = null;
		
		boolean moduleFound = false;
		
		
		menuItemInfo = coreWndTypeInfo.getMenuItemInfo(menuItemSpec);
		
		// A missing spec is ignored here too.
		if(menuItemInfo == null){return;}
		
		
		for(modules = menuItemInfo.getModules();
					modules.hasMoreElements();){
						
			if(m == (Module)modules.nextElement()){
				
				menuItemInfo.removeModule(m);
				
				moduleFound = true;
			}
		}
	
	
		if(moduleFound == false){
				
			throw new InvalidModuleXcp
			(
				"Module " + m.getName() +
					" cannot remove menu item " +
						menuItemSpec + " from window type " +
							windowType + " because it hadn't added it."

			);
		}
	
		// The menu item stays while other modules still use it.
		if(menuItemInfo.getModules().hasMoreElements()){return;}
		
		
		// Removed from the type once no owner remains.
		coreWndTypeInfo.removeMenuItemInfo(menuItemSpec);					
	
	} // end function removeWndMenuItem
	
	
	
	//------------------------------------------------------------------------
	// registerDSType
	//------------------------------------------------------------------------
	public void
	registerDSType(
		String dsType,
		String className)
	throws InvalidDSTypeXcp
	{
		
		try{
			
			// The class must be loadable; this check runs before the duplicate test, so a bad
			// class name is reported even for an existing type.
			Class.forName(className);
			
		}catch(Exception e){
			
			throw new InvalidDSTypeXcp("Class " + className + " does not exist");
		}
		
		
		// A type string can be registered once; the error names the class already bound to it.
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc != null){
			
			throw new InvalidDSTypeXcp("Data structure " + dsType +
				" already exists with class name " + dsc.getClassName());
		}
		
		
		// The container gets its own event table, which registerForDataStructEvt and
		// postDataStructEvt use.
		_dataStructs.put(dsType, new DSContainer(dsType, className));
		
	} // end function registerDSType
	
	
	
	//------------------------------------------------------------------------
	// createDS
	//------------------------------------------------------------------------
	public CoreDSHandle
	createDS(
		String dsType)
	throws ClassNotFoundException,
	       DSCreationXcp,
	       IllegalAccessException,
	       InstantiationException,
	       InvalidDSTypeXcp
	{
		
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc == null){
			
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");
		}
		
		
		// Creation happens in the container; the created event is posted only after it succeeds.
		CoreDSHandle handle = dsc.createDSHandle();
		
		// Handlers run before the handle is returned to the caller; their failures are printed,
		// not thrown.
		postDataStructEvt(new DataStructCreatedEvt(dsType, handle));
		
		return handle;
		
	} // end function createDS
	
	
	
	//------------------------------------------------------------------------
	// addDSInstance
	//------------------------------------------------------------------------
	public CoreDSHandle
	addDSInstance(
		String dsType,
		Object dataStruct)
	throws InvalidDSTypeXcp
	{
		
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc == null){
			
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");
		}
		
		
		// Wraps an object the caller already built; handlers then get the same created event as
		// for createDS.
		CoreDSHandle handle = dsc.addDSInstance(dataStruct);
		
		postDataStructEvt(new DataStructCreatedEvt(dsType, handle));
		
		return handle;
		
	} // end function addDSInstance
	
	
	
	//------------------------------------------------------------------------
	// getDSHandles
	//------------------------------------------------------------------------
	public Enumeration
	getDSHandles(
		String dsType)
	throws InvalidDSTypeXcp
	{
		
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc == null){
			
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");
		}
		
		
		return dsc.getDSHandles();
		
	} // end function getDSHandles
	
	
	
	//------------------------------------------------------------------------
	// destroyDS -- the module must hold the write lock.
	//------------------------------------------------------------------------
	public void
	destroyDS(
		Module m,
		CoreDSHandle handle)
	throws InvalidDSHandleXcp,
	       DSNotWLockedByModuleXcp
	{
		
		// The write-lock check comes first, before the type is even looked up.
		if(!handle.moduleHasWriteLock(m)){
			
			throw new DSNotWLockedByModuleXcp("Module " + m.getName() +
				" does not own a lock on data struct of type " + handle.getDSType());
		}
		
		
		String dsType = handle.getDSType();
		
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc == null){
			
			throw new InvalidDSHandleXcp("Data structure " + dsType + " does not exist.");
		}
		
		
		dsc.destroyDSHandle(handle);
		
		// The destroyed event is posted after the container dropped the handle.
		postDataStructEvt(new DataStructDestroyedEvt(dsType, handle));
		
	} // end function destroyDS
	
	
	
	//------------------------------------------------------------------------
	// lockDS -- the lock mode must be 0 or 1.
	//------------------------------------------------------------------------
	public Object
	lockDS(
		CoreDSHandle handle,
		Module m,
		int lockMode,
		int timeout)
	throws DSLockFailedXcp,
	       InvalidDSHandleXcp,
	       InvalidDSLockModeXcp
	{
		
		// Only modes 0 and 1 are accepted; anything else is logged to the trace display when it
		// exists and rejected.
		if(lockMode != 0 && lockMode != 1){
			
			if(_eventDisp != null){
				
				_eventDisp.printMsg(m.getName() + " called lockDS with invalid mode " + lockMode);
			}
			
			throw new InvalidDSLockModeXcp();
		}
		
		
		String dsType = handle.getDSType();
		
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc == null){
			
			throw new InvalidDSHandleXcp("Data structure " + dsType + " does not exist.");
		}
		
		
		// The container applies the lock and the timeout.
		return dsc.lockDS(handle, m, lockMode, timeout);
		
	} // end function lockDS
	
	
	
	//------------------------------------------------------------------------
	// unlockDS -- posts the given modified evt, or a DataStructUnlockedEvt
	// if none was given.
	//------------------------------------------------------------------------
	public void
	unlockDS(
		CoreDSHandle handle,
		Object dataStruct,
		Module m,
		DataStructModifiedEvt dsModifiedEvt)
	throws InvalidDSHandleXcp,
	       InvalidDSOwnerXcp
	{
		
		String dsType = handle.getDSType();
		
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc == null){
			
			throw new InvalidDSHandleXcp("Data structure " + dsType + " does not exist.");
		}
		
		
		// The container checks ownership and releases the lock before any event is posted.
		dsc.unlockDS(handle, m);
		
		
		// Without a caller-supplied event, a plain unlocked event is posted.
		if(dsModifiedEvt == null){
			
			postDataStructEvt(new DataStructUnlockedEvt(dsType, handle));
			
		}else{
			
			// The type and handle are overwritten with the real ones, so whatever the caller set
			// there is replaced.
			dsModifiedEvt._dsType = dsType;
			
			dsModifiedEvt._dsHandle = handle;
			
			postDataStructEvt(dsModifiedEvt);
		}
		
	} // end function unlockDS
	
	
	
	public void
	registerWndType(
		String wndType,
		String staticRegisterViewTypesClassName)
	throws InvalidWndTypeXcp, 
		   ClassNotFoundException
	{
	}
	
	
	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
	public Module getModule(String moduleName) throws InvalidModuleNameXcp
	{
		
		Module m = null;
		String tempName = null;
		int i=0, size=0;
		
		size = _moduleList.size();
		
		if (size == 0) {
		    
		    throw new InvalidModuleNameXcp("The module with name " + moduleName + " does not exist.");
		}
		
		for (i=0; i<size; i++) {
			
			m = (Module)_moduleList.elementAt(i);
			// Matches the module's class name ignoring case, not the getName value that
			// addModuleClass checks: a module of class app.EditorMod is found by "app.editormod".
			tempName = m.getClass().getName();
			
			if (moduleName.equalsIgnoreCase(tempName)) {
				
				return m;
			}
			
		} // end for
		
		throw new InvalidModuleNameXcp("Cannot find any module with the name " + moduleName);
		
	}
	
	
	//------------------------------------------------------------------------
	// getModuleList
	//------------------------------------------------------------------------
	public
	String[]
	getModuleList()
	{
		
		if (_moduleList.size() == 0) {
			
			return null;
		}
		
		
		int i = 0,
		    size = _moduleList.size();
		
				
		String[] names = new String[size];
		
		
		for (i=0; i<size; i++) {
			
			// Class names in load order, matching what getModule accepts; null when there are no
			// modules.
			names[i] = ((Module)_moduleList.elementAt(i)).getClass().getName();
			
		}
		
		
		return names;
		
	} // end function getModuleList
	
	
	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
	private 
	void
	registerInterceptorForEvt(
			Module m,
			BaseEvt evtInOut,
			Object evtHandlerContainer,
			String evtHandlerMethod,
			Hashtable evtsHashtable,	
			String evtName,
			int executionType)
	{
		
		if(_db.on()){
		
			System.out.println("registerForEvt event == " + 
				evtInOut.getClass().getName());
		
			System.out.println("hashtable == " +
				evtsHashtable);
		}
		
		
		// The interceptor goes onto the node of the event's own class, creating the chain if
		// needed.
		EvtHierarchy evtHierarchy =
			getHierarchyForEvt(
				evtInOut,
				evtsHashtable, 
				evtName);	
			
		
			try{
				
				// Any failure while building or adding the info is printed and the interceptor is
				// simply not registered.
				evtHierarchy.addInterceptorInfo(
					new EvtInterceptorInfo(m, evtHandlerContainer, evtHandlerMethod, executionType));
			
			}catch(Exception xcp){
				
				xcp.printStackTrace();
			}
	} // end function registerInterceptorForEvt
	

	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
	private 
	void
	registerForEvt(
	    Module m,
		BaseEvt evtInOut,
		Object evtHandlerContainer,
		String evtHandlerMethod,
		Hashtable evtsHashtable,	
		String evtName,
		int executionType)
	{

		if(_db.on()){
		
			System.out.println("registerForEvt event == " + 
				evtInOut.getClass().getName());
		
			System.out.println("hashtable == " + evtsHashtable);
		}
		
		// The event's class selects the node; a base-class instance resolves to the shared
		// prebuilt node and the table is not used.
		EvtHierarchy evtHierarchy =
			getHierarchyForEvt(evtInOut, evtsHashtable, evtName);	
			
		
			// Failures are printed only, so public register methods return normally even when
			// nothing was added.
			try{
				
				evtHierarchy.addEvtHandlerInfo(
					new EvtHandlerInfo(m, evtHandlerContainer, evtHandlerMethod, executionType));
			
			}catch(Exception xcp){
				
				xcp.printStackTrace();
			}
		
	} // end function registerForEvt
	
	
	//------------------------------------------------------------------------
	// registerInterceptorForModuleEvt
	//------------------------------------------------------------------------
	public void
	registerInterceptorForModuleEvt(
		Module m,
		ModuleEvt evt,
		Object evtHandlerContainer,
		String evtHandlerMethod,
		int executionType)
	{
		
		if(_db.on()){
			
			System.out.println("registerInterceptorForEvt event == " + evt.getClass().getName());
		}
		
		// The interceptor stops postModuleEvt walks at this class's node and is skipped by the
		// bypass variants.
		registerInterceptorForEvt(m, evt, evtHandlerContainer, evtHandlerMethod, _moduleEvts, _moduleEvtName, executionType);
		
	} // end function registerInterceptorForModuleEvt
	
	
	//------------------------------------------------------------------------
	// registerForModuleEvt
	//------------------------------------------------------------------------
	public void
	registerForModuleEvt(
		Module m,
		ModuleEvt evt,
		Object evtHandlerContainer,
		String evtHandlerMethod,
		int executionType)
	{
		
		if(_db.on()){
			
			System.out.println("registerForModuleEvt event == " + evt.getClass().getName());
		}
		
		// Handlers for a specific module event class go into _moduleEvts at that class's node.
		registerForEvt(m, evt, evtHandlerContainer, evtHandlerMethod, _moduleEvts, _moduleEvtName, executionType);
		
	} // end function registerForModuleEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForEvt
	//------------------------------------------------------------------------
	private
	void
	unregisterForEvt(
		BaseEvt evt,
		Object evtHandlerContainer,
		String evtHandlerMethod,
		Hashtable evtsHashtable,
		String evtName)
	throws InvalidEvtHandlerXcp,
	       InvalidEvtXcp
	{
		
		if(_db.on()){
			
			System.out.println("unregisterForEvt event == " + evt.getClass().getName() +
				" hashtable == " + evtsHashtable);
		}
		
		
		// checkHierarchyForEvt never creates nodes, so an event class never posted or registered
		// with this table yields InvalidEvtXcp.
		EvtHierarchy evtHierarchy = checkHierarchyForEvt(evt, evtsHashtable, evtName);
		
		if(evtHierarchy == null){
			
			throw new InvalidEvtXcp("No event handler has ever been registered for event " + evt);
		}
		
		
		// Removal matches the container and method name at this node only; the same handler
		// registered at superclass nodes stays.
		evtHierarchy.removeEvtHandlerInfo(evtHandlerContainer, evtHandlerMethod);
		
	} // end function unregisterForEvt
	
	
	//------------------------------------------------------------------------
	// unregisterForModuleEvt
	//------------------------------------------------------------------------
	public void
	unregisterForModuleEvt(
		ModuleEvt evt,
		Object evtHandlerContainer,
		String evtHandlerMethod)
	throws InvalidEvtHandlerXcp,
	       InvalidModuleEvtXcp
	{
		
		try{
			
			unregisterForEvt(evt, evtHandlerContainer, evtHandlerMethod, _moduleEvts, _moduleEvtName);
			
		}catch(InvalidEvtXcp evtXcp){
			
			// The generic error is reported as InvalidModuleEvtXcp.
			throw new InvalidModuleEvtXcp("moduleEvt " + evt + "does not exist.");
		}
		
	} // end function unregisterForModuleEvt
	
	
	//------------------------------------------------------------------------
	// registerForDataStructEvt
	//------------------------------------------------------------------------
	public void
	registerForDataStructEvt(
		Module m,
		String dsType,
		DataStructEvt dsEvt,
		Object evtHandlerContainer,
		String evtHandlerMethod,
		int executionType)
	throws InvalidDSTypeXcp
	{
		
		DSContainer dsc = (DSContainer)_dataStructs.get(dsType);
		
		if(dsc == null){
			
			throw new InvalidDSTypeXcp("Data structure " + dsType + " does not exist.");
		}
		
		
		// Goes into the type's own table, so the handler only sees that type's events unless dsEvt
		// is a plain DataStructEvt, which resolves to the shared node.
		registerForEvt(m, dsEvt, evtHandlerContainer, evtHandlerMethod, dsc.getDSEvtsHashtable(), _dsEvtName, executionType);
		
	} // end function registerForDataStructEvt
	
	
	//------------------------------------------------------------------------
	// countEventHierarchy -- adds up the empty and used hierarchies and the
	// evt handlers of one hashtable, skipping the base evt hierarchies.
	//------------------------------------------------------------------------
	private void
	countEventHierarchy(
		Hashtable evtsHashtable)
	{
		
		int numUsed = 0;
		int numEmpty = 0;
		int numEvtHandlers = 0;
		
		
		for(Enumeration e = evtsHashtable.elements(); e.hasMoreElements(); ){
			
			EvtHierarchy evtHierarchy = (EvtHierarchy)e.nextElement();
			
			String evtName = evtHierarchy.getEvtName();
			
			
			// Nodes named after base evt classes are left out of the tallies.
			if(!evtName.equals(_baseEvtName) && !evtName.equals(_coreEvtName) &&
					!evtName.equals(_moduleEvtName) && !evtName.equals(_dsEvtName) &&
					!evtName.equals(_menuItemEvtName) && !evtName.equals(_viewEvtName) &&
					!evtName.equals(_wndEvtName)){
				
				// Example: a table with node A holding 2 handlers and node B holding none adds 1
				// used, 1 empty and 2 handlers.
				int size = evtHierarchy.getEvtHandlerList().size();
				
				if(size > 0){
					
					numUsed++;
					
					numEvtHandlers += size;
					
				}else{
					
					numEmpty++;
				}
			}
		}
		
		
		_totalNumEmpty += numEmpty;
		
		_totalNumUsed += numUsed;
		
		_totalNumEvtHandlers += numEvtHandlers;
		
	} // end function countEventHierarchy
	
	
	//------------------------------------------------------------------------
	// countEventHierarchies
	//------------------------------------------------------------------------
	private void
	countEventHierarchies()
	{
		
		// Counts the module table, every data structure type's table and the tables each window
		// type collects; popup type tables are not included.
		countEventHierarchy(_moduleEvts);
		
		
		for(Enumeration e = _dataStructs.elements(); e.hasMoreElements(); ){
			
			countEventHierarchy(((DSContainer)e.nextElement()).getDSEvtsHashtable());
		}
		
		
		for(Enumeration e = _wndTypes.elements(); e.hasMoreElements(); ){
			
			CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)e.nextElement();
			
			Vector evtHierarchies = new Vector();
			
			// The window type info appends its hashtables to the Vector, and each is counted
			// separately.
			coreWndTypeInfo.addEvtHierarchies(evtHierarchies);
			
			
			for(Enumeration h = evtHierarchies.elements(); h.hasMoreElements(); ){
				
				countEventHierarchy((Hashtable)h.nextElement());
			}
		}
		
	} // end function countEventHierarchies
	
} // end Core class
