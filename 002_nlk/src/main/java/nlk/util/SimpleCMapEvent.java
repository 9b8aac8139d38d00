package nlk.util;

import nlk.base.GraphicalEntity;

/** A click on an entity of a SimpleCMapComp, given to its SimpleCMapEventListeners. */
public class SimpleCMapEvent {

	protected GraphicalEntity _ge = null;
	protected SimpleCMapComp _scmc = null;

	public GraphicalEntity getGraphicalEntity() {
		return _ge;
	}

	public void setGraphicalEntitiy(GraphicalEntity ge) {
		_ge = ge;
	}

	public void setSimpleCMapComp(SimpleCMapComp scmc) {
		_scmc = scmc;
	}
}
