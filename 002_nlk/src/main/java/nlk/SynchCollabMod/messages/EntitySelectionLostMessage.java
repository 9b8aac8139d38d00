/*
 * Tells a client it lost its selection of entities to another client, naming that client by id and
 * user name and carrying two vectors of entity ids and entity positions. All four values beyond
 * Message's ids are required, kept in transient fields, and copied to and from the stored table by
 * the two update methods.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class EntitySelectionLostMessage extends Message {

	public EntitySelectionLostMessage(ObjectId clientId, ObjectId selectionGainedClientId,
		String selectionGainedClientUserName, ObjectId resourceId, ExtVector entityIds,
		ExtVector entityPositions) {
		// Client id comes first and resource id fourth; Message receives them client-first.
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
		if (selectionGainedClientId == null) {
			throw new NullPointerException("selectionGainedClientId");
		}
		if (selectionGainedClientUserName == null) {
			throw new NullPointerException("selectionGainedClientUserName");
		}
		if (entityIds == null) {
			throw new NullPointerException("entityIds");
		}
		if (entityPositions == null) {
			throw new NullPointerException("entityPositions");
		}
		_selectionGainedClientId = selectionGainedClientId;
		_selectionGainedClientUserName = selectionGainedClientUserName;
		// The vectors are kept by reference, so later changes by the caller show in this message.
		_entityIds = entityIds;
		_entityPositions = entityPositions;
	}

	public ObjectId getSelectionGainedClientId() {
		return _selectionGainedClientId;
	}

	public String getSelectionGainedClientUserName() {
		return _selectionGainedClientUserName;
	}

	public ExtVector getEntityIds() {
		return _entityIds;
	}

	public ExtVector getEntityPositions() {
		return _entityPositions;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(SELECTION_GAINED_CLIENT_ID_KEY, _selectionGainedClientId);
		put(SELECTION_GAINED_CLIENT_USER_NAME_KEY, _selectionGainedClientUserName);
		// Both vectors are always put since the constructor rejects null for them.
		put(ENTITY_IDS_KEY, _entityIds);
		put(ENTITY_POSITIONS_KEY, _entityPositions);
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		_selectionGainedClientId = (ObjectId) get(SELECTION_GAINED_CLIENT_ID_KEY);
		_selectionGainedClientUserName = (String) get(SELECTION_GAINED_CLIENT_USER_NAME_KEY);
		// Casts assume the entries hold ExtVector objects as written by updateHashtable; any other
		// type throws ClassCastException.
		_entityIds = (ExtVector) get(ENTITY_IDS_KEY);
		_entityPositions = (ExtVector) get(ENTITY_POSITIONS_KEY);
	}

	private transient ObjectId _selectionGainedClientId;
	private transient String _selectionGainedClientUserName;
	private transient ExtVector _entityIds;
	private transient ExtVector _entityPositions;
	private static final String SELECTION_GAINED_CLIENT_ID_KEY = "selection_gained_client_id";
	private static final String SELECTION_GAINED_CLIENT_USER_NAME_KEY = "selection_gained_client_user_name";
	private static final String ENTITY_IDS_KEY = "entity_ids";
	private static final String ENTITY_POSITIONS_KEY = "entity_positions";
	/**
	 * Four transient fields here, added to Message's own count when constructing.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 4;
	private static final long serialVersionUID = 8005133201981181611L;
}
