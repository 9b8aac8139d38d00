/*
 * Round-trip timing probe: setters record four timestamps as the message passes service and
 * client, and two getters turn them into the service-side latency and the client's processing
 * delay.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class EstimateLatencyMessage extends Message {

	public EstimateLatencyMessage(ObjectId resourceId) {
		// Uses the resource-only constructor, so no client id is set.
		super(resourceId, TRANSIENT_VARIABLE_COUNT);
	}

	public int getMessageLatency() {
		// Arrival minus departure, narrowed to int: departure 1000 and arrival 1250 give 250.
		return (int) (_serviceArrivalTime - _serviceDepartureTime);
	}

	public int getClientProcessingDelay() {
		// Time the client held the message, e.g. arrival 5100 and departure 5400 give 300.
		return (int) (_clientDepartureTime - _clientArrivalTime);
	}

	public void setServiceArrivalTime(long serviceArrivalTime) {
		_serviceArrivalTime = serviceArrivalTime;
	}

	public void setServiceDepartureTime(long serviceDepartureTime) {
		// Writes Message's inherited field, so Message's updateHashtable stores it; only the other
		// three times get keys here.
		_serviceDepartureTime = serviceDepartureTime;
	}

	public void setClientArrivalTime(long clientArrivalTime) {
		_clientArrivalTime = clientArrivalTime;
	}

	public void setClientDepartureTime(long clientDepartureTime) {
		_clientDepartureTime = clientDepartureTime;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(SERVICE_ARRIVAL_TIME_KEY, new Long(_serviceArrivalTime));
		put(CLIENT_ARRIVAL_TIME_KEY, new Long(_clientArrivalTime));
		put(CLIENT_DEPARTURE_TIME_KEY, new Long(_clientDepartureTime));
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		// Each entry is unboxed, so all three must be present, as updateHashtable always puts
		// them.
		_serviceArrivalTime = ((Long) get(SERVICE_ARRIVAL_TIME_KEY)).longValue();
		_clientArrivalTime = ((Long) get(CLIENT_ARRIVAL_TIME_KEY)).longValue();
		_clientDepartureTime = ((Long) get(CLIENT_DEPARTURE_TIME_KEY)).longValue();
	}

	private transient long _serviceArrivalTime;
	private transient long _clientArrivalTime;
	private transient long _clientDepartureTime;
	private static final String SERVICE_ARRIVAL_TIME_KEY = "service_arrival_time";
	private static final String CLIENT_ARRIVAL_TIME_KEY = "client_arrival_time";
	private static final String CLIENT_DEPARTURE_TIME_KEY = "client_departure_time";
	private static final int TRANSIENT_VARIABLE_COUNT = 3;
	private static final long serialVersionUID = 7389535678697346540L;
}
