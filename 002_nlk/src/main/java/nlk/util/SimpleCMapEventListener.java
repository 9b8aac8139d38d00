package nlk.util;

/** Told of clicks on the entities of a SimpleCMapComp. */
public interface SimpleCMapEventListener {

	public void graphicalEntityClicked(SimpleCMapEvent event);
}
