/*
 * Fields are created at declaration and wired up in the constructor through three helpers. concept
 * adds a labelled concept with a placed graphical concept. place attaches a graphical node at
 * given coordinates to gcm. connect wires a connection into the map, both nodes and gcm. Tests
 * read the fields directly and may add more concepts through concept.
 */
package nlk.base;

import java.util.Vector;

/** The small map the nlk.base tests share: "sun" -gives-> "light" inside the nested node "star",
 *  a resource group with one link on "light", each entity with its graphical rep. */
class SampleMap
{
	ConceptMap cmap = new ConceptMap();
	GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
	Concept sun, light, star;
	LinkingPhrase gives = new LinkingPhrase("gives");
	Connection c1, c2;
	ResourceGroup rg = new ResourceGroup();
	/**
	 * The link's resource reference is built from three fresh ObjectIds, so each SampleMap has ids
	 * of its own.
	 */
	ResourceLink rl = new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId()),
		"photo", "a photo", "photo.jpg", new MIMEType("image/jpeg"), new Vector());

	SampleMap() throws Exception
	{
		sun = concept("sun", 100, 50);
		light = concept("light", 300, 50);
		star = concept("star", 120, 200);
		cmap.addLinkingPhraseRef(gives);
		// gives sits at 200,50, between sun at 100 and light at 300 on the same row.
		place(gives, new GraphicalLinkingPhrase(gives), 200, 50);
		c1 = connect(sun, gives);
		c2 = connect(gives, light);
		// Nesting sun in star makes star a big node and sun's parent.
		star.addNodeToBigNode(sun);
		rg.setNodeRef(light);
		light.addResourceGroupRef(rg);
		rg.addResourceLinkRef(rl);
		// The group's graphical form hangs on light's selected rep, so light must already be
		// placed when this runs.
		GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, (GraphicalNode) light.getSelectedGraphicalRepRef());
		rg.addGraphicalRepRef(gcm, grg);
		rl.addGraphicalRepRef(gcm, new GraphicalResourceLink(rl, grg, new MIMEType("image/jpeg")));
	}

	Concept concept(String label, int x, int y) throws Exception
	{
		Concept c = new Concept(label);
		cmap.addConceptRef(c);
		place(c, new GraphicalConcept(c), x, y);
		return c;
	}

	void place(Node n, GraphicalNode gn, int x, int y) throws Exception
	{
		gn.setX(x);
		gn.setY(y);
		// The graphical node is tied to gcm before the node registers it under gcm.
		gn.setGraphicalConceptMapRef(gcm);
		n.addGraphicalRepRef(gcm, gn);
	}

	Connection connect(Node from, Node to) throws Exception
	{
		Connection c = new Connection(from, to, cmap);
		cmap.addConnectionRef(c);
		from.addOutgoingConnectionRef(c);
		to.addIncomingConnectionRef(c);
		GraphicalConnection gc = new GraphicalConnection(c);
		// Both nodes must already be placed, since their selected reps become the ends of the
		// graphical connection.
		gc.setFirstGraphicalNodeRef((GraphicalNode) from.getSelectedGraphicalRepRef());
		gc.setSecondGraphicalNodeRef((GraphicalNode) to.getSelectedGraphicalRepRef());
		c.addGraphicalRepRef(gcm, gc);
		return c;
	}
}
