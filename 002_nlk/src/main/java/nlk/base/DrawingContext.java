/*
 * Holds the per-draw rendering state and resolves style keys through three layers: an override
 * sheet, the context's own sheet, then a shared static default sheet. The default sheet is filled
 * with each graphical type's default styles. Static helpers find which named selection holds an
 * entity and pick a palette color from a selection's rank among the sorted selection names.
 */
package nlk.base;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DrawingContext {

	public Graphics2D graphics = null;
	public double dScaleFactor = 1.0f;
	public double dTransX = 0.0f;
	public double dTransY = 0.0f;
	public Rectangle rViewArea = new Rectangle ();
	public StyleSheet styleSheet = null;
	
	//----------------------------------------------
	/*
	 *  Constructor
	 */
	public DrawingContext() {
		super();
		
		// The shared default sheet is built by the first constructor call that finds it null, so
		// get() has a fallback layer once any context exists.
		if (defaultStyleSheet == null)
			createDefaultStyleSheet();
	}

	
	//-------------------------------------------
	/*
	 *  Fields.
	 */
	// System default StyleSheet
	public static StyleSheet defaultStyleSheet = null;
	
	// Entity selection support.
	public Hashtable htSelected = new Hashtable (1);
	
	// Image load support.
	public ImageObserver imgObserver = null;
	public Vector vUnfinishedImages = new Vector (5);
	
	// Name of the default selection
	public final static String DEFAULT_SELECTION_NAME = "__default.name__";
	
	// Rollover focus indicators
	public GraphicalEntity geRolloverFocus = null;

	
	//----------------------------------------
	/*
	 * 	Methods.
	 */
	public Object get(String key, StyleSheet ssOverride) {
	    Object v = null;
	    
	    // Earlier layers win. A key absent from all three layers returns null.
	    if(ssOverride != null)
		    v = ssOverride.get(key);
	    if(v == null && styleSheet != null)
		    v = styleSheet.get(key);
	    if(v == null && defaultStyleSheet != null)
		    v = defaultStyleSheet.get(key);
	    
	    return v;
	}
	
	// Creates the default stylesheet by adding stylesheets of contained objects
	public static void createDefaultStyleSheet() {
		defaultStyleSheet = new StyleSheet();
		defaultStyleSheet.setName("NLK.DEFAULT");
		
		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);	
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);
	}

	// Returns selection name if ge is in one of the selections in htSelections; otherwise, returns null
	public static String findSelectionName(Hashtable htSelections, GraphicalEntity ge) {
		if (htSelections == null || htSelections.isEmpty())
			return null;
		
		for (Enumeration e1 = htSelections.keys(); e1.hasMoreElements(); ) {
			String selectionName = (String)e1.nextElement();
			Vector vSelection = (Vector)htSelections.get(selectionName);
			// Each value must be a Vector, or the cast fails. If ge is in several selections, the
			// name returned depends on the Hashtable's enumeration order.
			if (vSelection.contains(ge)) {
				return selectionName;
			}
		}

		return null;
	}
	
	public static Color getSelectionColor (String selectionName, Hashtable htSelections) {
		if (selectionName.equals(DEFAULT_SELECTION_NAME))
			return CoreGraphicsUtils.SELECTION_COLOR;

		// create a sorted vector of selection name keys and find the index for selectionName
		Enumeration e1 = htSelections.keys();
		Vector vSortedKeys = new Vector (htSelections.size());
		for(; e1.hasMoreElements(); ) {
			String selectionKey = (String)e1.nextElement();
			int i1 = 0;
			// Insertion sort that scans past equal or smaller keys, giving ascending
			// String.compareTo order.
			for(; i1<vSortedKeys.size() && ((String)vSortedKeys.elementAt(i1)).compareTo(selectionKey) <= 0; i1++)
				;
			vSortedKeys.insertElementAt(selectionKey, i1);
		}
		
		// i1 becomes the 1-based rank of selectionName. For keys "a", "b", "c", selecting "b"
		// gives 2, so 2 % 9 = 2 picks gray. An unknown name ends at the key count.
		int i1 = 0;
		for(Enumeration e2=vSortedKeys.elements(); e2.hasMoreElements(); ) {
			i1++;
			if (((String)e2.nextElement()).equals(selectionName))
				break;
		}
		
		// Ranks past the palette length wrap around, so rank 9 reuses index 0 (blue).
		int ii = i1 % aColors.length;
		return aColors[ii];
		
	}
	
	// Selection color palette
	public static Color[] aColors = { Color.blue, Color.cyan, Color.gray, Color.green, Color.magenta, Color.orange, Color.pink, Color.red, Color.yellow };	
}
