package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import edu.cyverix.exception.GenericXcp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
  The reply to a ServiceRequestEvt: what the service answered, or the exception that kept the
  request from being served. Like the request, subclasses keep their data in transient fields
  that updateHashtable() and updateTransients() carry through the event's table.
 */
public class ServiceRequestRepEvt extends ModuleEvt {
	// ---------------------------------------------------------------------------

	public ServiceRequestRepEvt() {
		super(null);
	}

	public ServiceRequestRepEvt(Module module) {
		super(module);
	}

	// ---[ Properties ]----------------------------------------------------------

	/** Makes module the owner of this reply. */
	public void setModule(Module module) { _ownerModule = module; }

	public void setException(GenericXcp exception) { _exception = exception; }

	public Object get(String key) { return _hashtable.get(key); }

	public Object put(String key, Object value) { return _hashtable.put(key, value); }

	public void updateHashtable() {}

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

	/** The exception that kept the request from being served, or null. */
	public GenericXcp _exception;

	private Hashtable _hashtable = new Hashtable();
}
