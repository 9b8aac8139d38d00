package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
  This event is posted to have a request sent to a service on a server. The resource manager
  sends it to the server named by _serverId and replies with the service's reply event, or,
  when the server can't be reached, with _serviceRequestRepEvt holding the exception.
  Subclasses keep their own data in transient fields: updateHashtable() copies them into the
  event's table before it is written to the server, and updateTransients() reads them back.
 */
public class ServiceRequestEvt extends ModuleEvt {
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public ServiceRequestEvt() {
		super(null);
	}

	public ServiceRequestEvt(Module module) {
		super(module);
	}

	// ---[ Constructor ]---------------------------------------------------------

	public ServiceRequestEvt(ServiceRequestRepEvt serviceRequestRepEvt,
		Module module,
		ObjectId serverId,
		String serviceName,
		String serviceFunction,
		Object calledObject)
	{
		super(module);
		_serviceRequestRepEvt = serviceRequestRepEvt;
		_serverId = serverId;
		_serviceName = serviceName;
		_serviceFunction = serviceFunction;
		_calledObject = calledObject;
	}

	// ---[ Properties ]----------------------------------------------------------

	public ObjectId getServerId() { return _serverId; }

	public String getServiceName() { return _serviceName; }

	public String getServiceFunction() { return _serviceFunction; }

	public void setServiceRequestRepEvt(ServiceRequestRepEvt repEvt) { _serviceRequestRepEvt = repEvt; }

	public Object get(String key) { return _hashtable.get(key); }

	public Object put(String key, Object value) { return _hashtable.put(key, value); }

	/** Copies the transient fields into the table; subclasses add theirs after calling this. */
	public void updateHashtable() {}

	/** Reads the transient fields back from the table; subclasses add theirs after calling this. */
	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {}

	private void writeObject(ObjectOutputStream out) throws IOException {
		updateHashtable();
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			updateTransients();
		} catch(Exception x) {
			throw new IOException(x.toString());
		}
	}

	// ---------------------------------------------------------------------------

	/** The server the request goes to. */
	public ObjectId _serverId;

	/** The name of the service on that server. */
	public String _serviceName;

	/** The function of the service that is asked for. */
	public String _serviceFunction;

	/** The object the service is asked to call, if any. */
	public Object _calledObject;

	/** The event replied when the server can't be reached; null if no reply is expected. */
	public ServiceRequestRepEvt _serviceRequestRepEvt;

	private Hashtable _hashtable = new Hashtable();
}
