package edu.cyverix.ds.graph;

/////////////////////////////////////////////////////////////////////
////     AutolayoutParameters

// A class containing data members storing various parameters used by the Autolayout program.  The parameters are:
// <p>
//   INT _lineShape:  the line-shape to use for the edges of output graph. Here are the valid shapes:
//     - CIRCULAR_ARCS = 1;
//     - LINT_SEGMENTS = 2;
//     - BEZIER        = 3;
//     - ORTHOGONAL    = 4;
// BOOLEAN _hierarchicalMethod: whether to use the hierarchical approach or the force-directed approach
// BOOLEAN _horizHierarchy: whether or not to have horizontal hierarchies
//   For the following parameters, if you set them to -1, then no "gridding" will be done.  Note, however, that this may 
//   result in a messy (but still valid!) layout.
// INT _maxNodesPerLevel: the maximum nodes on a level 
// INT _minSpacingX: the minimum spacing between nodes (in X direction), measured in pixels.
// INT _minSpacingY: the minimum spacing between levels of the hierarchy in the drawing, measured in pixels. 
// INT _forceSpacingParam: larger values lead to larger spacing between nodes in the force-directed approach.
// <p>
// BOOLEAN _applyToSelOnly: whether or not to apply the autolayout algorithm only to the selected nodes and edges OR all objects in the file.
// BOOLEAN _applyToSelOnlyEnabled: whether the 2nd button in the "layout" menu is activated or not
// <p>
// BOOLEAN _lpLayering: whether or not to use LP approach to vertical spacing
// BOOLEAN _levelExpansionEnabled: whether or not to enable (disable) the "level-expansion" button
// BOOLEAN _selOnTop: whether or not to draw the selected components on top
// BOOLEAN _selOnTopEnabled: whether or not to enable the button that determines whether or not to draw the selected components on top
// <p>
//  Methods: there is just one: validateParams(), which resets invalid values to their defaults.
// <p>
//  VERBOSE: whether or not to print out debugging info to console.

public class AutolayoutParameters {

	/**
	 * Tags each message with this class name before passing it to AutoLayout.msg.
	 */
	private static void msg(String s) {
		AutoLayout.msg("(AutolayoutParameters): " + s);
	}

	/////////////////////////////////////////////////////////////////////
    ////     Data Members     ////
  
   public int _lineShape        = 2;
   public boolean _hierarchicalMethod = true;
   public boolean _applyToSelOnly = false;
   public boolean _applyToSelOnlyEnabled = false;
   public boolean _horizHierarchy = false;
   public boolean _lpLayering = true;
   public boolean _levelExpansionEnabled = true;
   public boolean _selOnTop         = false;
   public boolean _selOnTopEnabled  = true;
   public int _maxNodesPerLevel = 4;
   public int _minSpacingX = 25;
   public int _minSpacingY = 25;
   public int _forceSpacingParam = 25;
   public boolean _verbose = false;

   /**
    * Each out-of-range value falls back to the same default its field starts with, so a second
    * call changes nothing.
    */
   public void validateParams() {
       // Only 1..4 name a line shape; for example 0 or 5 becomes 2, line segments.
       if (_lineShape < 1 || _lineShape > 4) { // invalid line_shape value
		   _lineShape = 2;
       }
       // -1 is kept as the "no gridding" value; 0 and anything below -1 become 4.
       if (_maxNodesPerLevel < -1 ||_maxNodesPerLevel == 0) { // invalid "MaxNodesPerLevel" value
		   _maxNodesPerLevel = 4;
       }
       // Zero spacing is accepted; any negative value, -1 included, is reset to 25.
       if (_minSpacingX < 0) { // invalid "MinSpacingX" value
		   _minSpacingX = 25;
       }
       if (_minSpacingY < 0) { // invalid "MinSpacingY" value
		   _minSpacingY = 25;
       }
       // The force parameter must be strictly positive, so zero is reset as well.
       if (_forceSpacingParam <= 0) { // invalid "ForceSpacingParam" value
		   _forceSpacingParam = 25;
       }
   }
}
