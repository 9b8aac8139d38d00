/*
 * Gives sun's graphical concept a style sheet with one value of its own and a named parent sheet,
 * then checks lookup through DrawingContext. The parent is registered in a group on the
 * GraphicalConceptMap and set as its default named sheet. After a freeze and defrost the test
 * checks the sheet's values, its parent link, the group and the default sheet. The parent must be
 * the same object that the group holds.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import nlk.exception.DuplicateElementXcp;

/** Job 4: style sheets give a graphical entity its looks (own value, then the parent sheet, then the
 *  defaults), are grouped on the map, and are stored with it. */
public class StyleSheetTest
{
	@Test
	public void appliedKeptAndStored() throws Exception
	{
		SampleMap m = new SampleMap();
		StyleSheet named = new StyleSheet();
		named.setName("warm");
		named.put(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE, new Integer(20));
		StyleSheet own = new StyleSheet();
		own.put(GraphicalConcept.CONCEPT_BACKGROUND_COLOR, new ExtColor(Color.red));
		own.setParent(named);
		GraphicalConcept gc = (GraphicalConcept) m.sun.getSelectedGraphicalRepRef();
		gc.setStyleSheet(own);
		StyleSheetGroup group = new StyleSheetGroup();
		group.setName("Warm colours");
		group.addStyleSheet("concept", named);
		m.gcm.addStyleSheetGroup(group);
		m.gcm.setDefaultNamedStyleSheet(named);
		// A group already on the map must throw DuplicateElementXcp.
		try { m.gcm.addStyleSheetGroup(group); fail("a group added twice"); }
		catch (DuplicateElementXcp expected) {}

		DrawingContext dc = new DrawingContext();
		// Traced lookups: background red is the sheet's own value; font size 20 is missing there
		// and found in the parent "warm"; border colour is in neither and comes from
		// DrawingContext's default, black.
		assertEquals(new ExtColor(Color.red), dc.get(GraphicalConcept.CONCEPT_BACKGROUND_COLOR, gc.getStyleSheet()));
		assertEquals(new Integer(20), dc.get(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE, gc.getStyleSheet()));
		assertEquals(new ExtColor(Color.black), dc.get(GraphicalConcept.CONCEPT_BORDER_COLOR, gc.getStyleSheet()));
		assertSame(named, own.getStyleSheetContainingKey(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new SerializingObjectFreezer(baos).saveObjectAsNew(m.cmap);
		ConceptMap back = (ConceptMap) new SerializingObjectDefroster(
			new ByteArrayInputStream(baos.toByteArray())).loadObject();
		GraphicalConceptMap gcm = (GraphicalConceptMap) back.getSelectedGraphicalRepRef();
		StyleSheet ss = back.getConceptRef(m.sun.getId()).getSelectedGraphicalRepRef().getStyleSheet();
		assertEquals(new ExtColor(Color.red), ss.get(GraphicalConcept.CONCEPT_BACKGROUND_COLOR));
		assertEquals(new Integer(20), ss.get(GraphicalConcept.CONCEPT_TEXT_FONT_SIZE));
		// The group is asked for as "warm colours" though named "Warm colours", so group names
		// match ignoring case.
		StyleSheet namedBack = gcm.getStyleSheetGroupByName("warm colours").getStyleSheetByType("concept");
		// assertSame shows the child's parent and the group's sheet were restored as one shared
		// object, not two copies.
		assertSame(namedBack, ss.getParent());
		assertSame(namedBack, gcm.getDefaultNamedStyleSheet());
		assertEquals("warm", namedBack.getName());
	}
}
