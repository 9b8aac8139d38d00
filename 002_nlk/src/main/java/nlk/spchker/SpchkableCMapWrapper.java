package nlk.spchker;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.util.CMapComponent;

/**
 * Hands the labels of a map's concepts and linking phrases to the Spchker one by one, and
 * writes a corrected label back into its node.
 */
public class SpchkableCMapWrapper {
	protected CMapComponent _cmc;
	protected SpchkMod _mod;
	protected Vector _nodes = new Vector();

	public SpchkableCMapWrapper(CMapComponent cmc, SpchkMod mod) {
		_cmc = cmc;
		_mod = mod;
		ConceptMap cmap = cmc.getGraphicalConceptMapRef().getConceptMapRef();
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
			_nodes.addElement(e.nextElement());
		for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();)
			_nodes.addElement(e.nextElement());
	}

	public int numTexts() {
		return _nodes.size();
	}

	public String getText(int i) {
		String s = ((Node) _nodes.elementAt(i)).getLabel();
		return s == null ? "" : s;
	}

	public void setText(int i, String text) {
		((Node) _nodes.elementAt(i)).setLabel(text);
		_cmc.redrawAll();
	}
}
