/*
 * Records changes as storableEvents actions, each carrying its undo action, on one CMapComponent
 * and replays them on another built over a deep copy of the map. Cloner.deepCopy also copies the
 * records, as storing and reading them back would. An EntityAddedAction holds its entities as ids
 * (CloneAndConvertToIDs), which the other component turns back into its own references
 * (ConvertIDsToRefs) before adding them. The second test checks that removing a linking phrase
 * takes its two connections and that adding the removed vector back restores all three.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import nlk.util.CMapComponent;
import nlk.util.Cloner;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityModifiedAction;

/**
 * Job 6: undo records (storableEvents) of changes made to a map are stored, read back, applied
 * to another copy of the map and reversed.
 */
public class UndoRecordsTest
{
	@Test
	public void recordsAreAppliedAndReversed() throws Exception
	{
		SampleMap m = new SampleMap();
		ConceptMap copy = (ConceptMap) Cloner.deepCopy(m.cmap);
		CMapComponent here = new CMapComponent(m.gcm);
		// The copy keeps gcm's id, so its graphical map is found under the same key.
		CMapComponent there = new CMapComponent((GraphicalConceptMap) copy.getGraphicalRepRef(m.gcm.getId()));

		// a concept added here, recorded with the record that undoes it
		GraphicalConcept moon = new GraphicalConcept(new Concept("moon"));
		moon.setX(500);
		moon.setY(80);
		Vector added = here.addVectorOfGraphicalEntities(vector(moon), null, false, true);
		assertEquals(vector(moon), added);
		EntityAddedAction add = new EntityAddedAction(Action.ENTITY_ADDED_ACTION_ID, "ann",
			here.CloneAndConvertToIDs(added), false);
		add.setUndoActions(vector(new EntityDeletedAction(Action.ENTITY_DELETED_ACTION_ID, "ann", vector(moon.getId()))));
		// a move recorded with its position before
		GraphicalEntity sun = m.sun.getGraphicalRepRef(m.gcm.getId());
		Hashtable moved = here.moveGraphicalEntitiesTo(vector(sun), vector(new ExtPoint(150, 60)));
		// The returned Hashtable's "orig_pos_info" Vector holds the positions before the move; its
		// first element is sun's old point, 100,50, which the undo move uses.
		ExtPoint before = (ExtPoint) ((Vector) moved.get("orig_pos_info")).firstElement();
		EntityModifiedAction move = new EntityModifiedAction(Action.ENTITY_LOCATION_MODIFIED_ACTION_ID, "ann",
			sun.getId(), 150, 60);
		move.setUndoActions(vector(new EntityModifiedAction(Action.ENTITY_LOCATION_MODIFIED_ACTION_ID, "ann",
			sun.getId(), before.x, before.y)));

		// the records are stored and read back
		EntityAddedAction addBack = (EntityAddedAction) Cloner.deepCopy(add);
		EntityModifiedAction moveBack = (EntityModifiedAction) Cloner.deepCopy(move);
		assertEquals("ann", addBack.getClientUserName());
		assertEquals(new java.awt.Point(150, 60), moveBack.getPoint());

		// applied to the other copy of the map
		there.ConvertIDsToRefs(addBack.getVectorOfEntities());
		// The entities now refer into the copy, and the record's transient value is passed on as
		// it was stored.
		there.addVectorOfGraphicalEntities(addBack.getVectorOfEntities(), null, addBack.getTransientValue(), true);
		GraphicalNode moonThere = (GraphicalNode) there.getGraphicalEntity(moon.getId());
		assertEquals("moon", moonThere.getNodeLabel());
		assertEquals(500, moonThere.getX());
		// The copy had three concepts; moon makes four.
		assertEquals(4, copy.getNumConcepts());
		GraphicalNode sunThere = (GraphicalNode) copy.getConceptRef(m.sun.getId()).getGraphicalRepRef(m.gcm.getId());
		// This call passes an entity id where the one on here passed the entity itself;
		// moveGraphicalEntitiesTo accepts both.
		there.moveGraphicalEntitiesTo(vector(moveBack.getEntityId()), vector(moveBack.getPoint()));
		assertEquals(150, sunThere.getX());

		// and reversed
		EntityDeletedAction undoAdd = (EntityDeletedAction) addBack.getUndoActions().firstElement();
		// The undo record lists moon's id only, so "normal_entities" holds exactly the moon node
		// and the count falls back to three.
		Hashtable removed = there.removeVectorOfEntities(undoAdd.getVectorOfEntities());
		assertEquals(vector(moonThere), removed.get("normal_entities"));
		assertNull(there.getGraphicalEntity(moon.getId()));
		assertEquals(3, copy.getNumConcepts());
		EntityModifiedAction undoMove = (EntityModifiedAction) moveBack.getUndoActions().firstElement();
		there.moveGraphicalEntitiesTo(vector(undoMove.getEntityId()), vector(undoMove.getPoint()));
		// The undo move puts sun back at SampleMap's 100,50.
		assertEquals(100, sunThere.getX());
		assertEquals(50, sunThere.getY());
	}

	@Test
	public void aRemovedNodeTakesItsConnectionsAndComesBackWithThem() throws Exception
	{
		SampleMap m = new SampleMap();
		CMapComponent c = new CMapComponent(m.gcm);
		GraphicalEntity gives = m.gives.getGraphicalRepRef(m.gcm.getId());
		Hashtable removed = c.removeGraphicalEntity(gives);
		Vector gone = (Vector) removed.get("normal_entities");
		// Three entities leave: gives and its connections c1 and c2.
		assertEquals(3, gone.size());
		assertFalse(m.sun.hasOutgoingConnections());
		assertEquals(0, m.cmap.getNumLinkingPhrases());

		// Re-adding the removed vector restores the phrase and reattaches the same connection
		// objects to sun and light.
		c.addVectorOfGraphicalEntities(gone, null, false, true);
		assertEquals(1, m.cmap.getNumLinkingPhrases());
		assertSame(m.c1, m.sun.getOutgoingConnectionRef(m.c1.getId()));
		assertSame(m.c2, m.light.getIncomingConnectionRef(m.c2.getId()));
	}

	/**
	 * Wraps one object in a new single-element Vector, the form the component's methods and the
	 * actions take.
	 */
	static Vector vector(Object o)
	{
		Vector v = new Vector();
		v.addElement(o);
		return v;
	}
}
