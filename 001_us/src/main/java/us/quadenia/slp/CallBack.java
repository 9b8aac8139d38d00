package us.quadenia.slp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements a mechanism necessary to perform "call backs".
 * "Call backs" is the way to notify registered users of this object about the
 * changes in the state of an operation. 
 */
public class CallBack {
	/*
	 * The single instance of this class, created when the first listener is added.
	 */
	private static CallBack _callBack = null;

	/* ************************ START - LISTENER CLASS***************************/	
	static class Listener {
		Object _obj;
		Class _newClass;
		Method _method;
		
		private Listener(Object obj, Class newClass, Method method) {
			_obj = obj;
			_newClass = newClass;
			_method = method;
		}
	}
	/* ************************ END - LISTENER CLASS***************************/	
	
	/**
	 * A <code>Vector</code> of <code>Listener</code> Vector of objects that 
 	 * will be called back.
	 */
	private static Vector _listeners;


	/**
     *  It is the name of the method in a class that must be implemented in order to register in 
     * this service an object. this value must be used when the developer would like to create a
     * statndar callback for getting the SLP notification
	 */
	public static String METHOD_NAME = "handleSLPCallback";

	
	/**
	 * The text that indicates that a DA process is going down.
	 */
	public static String DA_GOING_DOWN = "daGoingDown";
	
	/**
	 * The text that indicates that a DA is up.
	 */
	public static String NEW_DA = "newDA";
	
	/**
	 * The text that indicates that a DA does not respond.
	 */
	public static String NO_ANSWER_FROMDA = "noAnswerFromDA";

	/**
	 * The text that indicates that a Register request has been successfull.
	 */
	public static String REGISTER_WITH_DA = "registerWithDA";
	
	/**
	 * The text that indicates that a Register request was not successfull.
	 */
	public static String FAIL_REGISTER_WITH_DA = "failRegisterWithDA";

	/**
	 * The text that indicates that a Deregister request has been successfull.
	 */
	public static String DEREGISTER_WITH_DA = "deregisterWithDA";
	
	/**
	 * The text that indicates that a Deregister request was not successfull.
	 */	
	public static String FAIL_DEREGISTER_WITH_DA = "failDeregisterWithDA";	
	
	/**
	 * Constructs a CallBack object.
	 */
	private CallBack() {
		// This also resets the static listener list. It runs only once, when addListener finds no
		// instance.
		_listeners = new Vector();
	}

	
	/**
	 * Gets the CallBack object.
	 */
	public static CallBack getCallBack() {
		// This returns null until the first addListener call.
		return _callBack;
	}
	
	/**
	 * Registers an object in the CallBack.
	 * To register the object, by default, the METHOD_NAME should be inplemented in the source class of the object.
	 * METHOD_NAME stands for the method that should be called to perform the callback.  
	 * In The case the user implements its own method, this should be the following:
	 * <code> handlerMethod(Hashtable eventsTable)</code>
	 * @pre theObject != null
	 * @param theObject The object that is being registered.
	 */
	public static synchronized void addListener(Object theObject) throws NoSuchMethodException {
		if (_callBack == null) {		
			_callBack = new CallBack();
		}
		
		Class objClass = theObject.getClass();
		Method meth;
		try {
			Class[] paramsClass   = new Class[1];
			try {
				// getMethod matches exact parameter types. The listener needs a public
				// handleSLPCallback(Hashtable); a method taking Map or Object is not found.
				paramsClass[0] = Class.forName("java.util.Hashtable");
			} catch (ClassNotFoundException e) {}
			meth = objClass.getMethod(METHOD_NAME,paramsClass);
			// Duplicates are not checked, so an object added twice is called twice per event.
			_listeners.addElement(new Listener(theObject, objClass, meth));
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException("it is imposible to register a object of the class: "+theObject.getClass().toString()+
																			" becouse it doesn't implement the method: "+METHOD_NAME+"(java.lang.String, java.lang.String)");
		}
	}

	/**
	 * Notifies the objects that are listening.
	 * @param key The name of the event.
	 * @param value The description of the event.
	 */
	public static synchronized void notifyListeners(String key, String value) {
		// If no listener was ever added, nothing is built or sent.
		if (_callBack == null) {		
			return;
		}		

		// One table holding a single key/value pair is passed to every listener in order. A
		// listener that changes it affects the listeners after it.
		Hashtable events = new Hashtable();
		events.put(key, value);
		Listener theListener;
		Enumeration auxList = _listeners.elements();
		
		while (auxList.hasMoreElements()) {
			theListener = (Listener)auxList.nextElement();		   
			// Exceptions thrown inside a listener arrive wrapped in InvocationTargetException.
			// They are logged and the loop continues with the next listener.
			try {
				theListener._method.invoke(theListener._obj, new Object[]{events});
			} catch (IllegalAccessException e) {
				SLPLogger.log("Impossible to call back the object: " + theListener._obj.getClass().toString() +
							  " "+ theListener._obj);
			} catch (InvocationTargetException b) {
				SLPLogger.log("Impossible to call back the object: " + theListener._obj.getClass().toString() +
							  " "+ theListener._obj);
			}
		}
	}
}
