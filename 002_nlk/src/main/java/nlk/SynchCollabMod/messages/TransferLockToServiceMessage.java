package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.resio.LockToken;

/*
 * A message sent to a service carrying the proposed master of the session and,
 * if any, its lock token.
 */
public class TransferLockToServiceMessage extends Message {
	// The id of the service.
	private transient ObjectId _serviceId;
	// The current lock token (if any) for elected master.
	private LockToken _lockToken;
	private static final String SERVICE_ID_KEY = "service_id";
	/**
	 * One keyed field. _lockToken is not transient, so it stays out of the table and moves with
	 * ordinary serialization.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = 6489725395149720470L;
	
	/**
	 * ** CONSTRUCTORS **
	 */
	
	/**
	 * @param master
	 *           The proposed master for this session.
	 * @param serviceId
	 *           The id of the service to contact.
	 */
	public TransferLockToServiceMessage(final ObjectId master, final ObjectId serviceId)
	{
		// The proposed master is the only id passed to Message; the service id is kept here.
		super(master, TRANSIENT_VARIABLE_COUNT);
		
		if (serviceId == null)
			throw new NullPointerException("serviceId");
		
		this._serviceId = serviceId;
	}
	
	/**
	 * ** METHODS **
	 */
	
	public void setLockToken(final LockToken token) { this._lockToken = token; }
	
	public ObjectId getServiceId() { return this._serviceId; }
	
	/**
	 * Null until setLockToken is called, since the token is optional.
	 */
	public LockToken getLockToken() { return this._lockToken; }
	
	/**
	 * nlk.base.BaseStorable implementation.
	 */
	public void updateHashtable()
	{
		super.updateHashtable();
		
		put(SERVICE_ID_KEY, this._serviceId);
	}
	
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp, VersionMismatchXcp
	{
		super.updateTransients();
		
		// The lock token is not restored here; it comes back through ordinary serialization.
		this._serviceId = (ObjectId) get(SERVICE_ID_KEY);
	}
}
