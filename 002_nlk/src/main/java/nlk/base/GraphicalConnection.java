package nlk.base;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * <code>GraphicalConnection</code> is the graphical representation of <code>Connection</code>
 * 
 * <p>
 * A <code>GraphicalConnection</code> has a <code>GraphicalNode</code> at each end. When both ends
 * are collapsed into the same big node, the <code>GraphicalConnection</code> is not drawn. When only
 * one end is collapsed, that end is attached to the collapsed big node instead.
 * 
 * <p>
 * A <code>GraphicalConnection</code> always displays itself as a vector of points. It forms itself
 * according to the state of each end, its line style and its control points.
 * 
 * <p>
 * At each end, <code>GraphicalConnection</code> clips itself with the border of the end
 * <code>GraphicalNode</code>'s shape and may draw arrow heads depending on its direction style.
 * <p>
 * <b>Style</b> <br>
 * name : nlk.base.graphicalconnection.direction <br>
 * value type : <code>Integer</code> <br>
 * <p>
 * name : nlk.base.graphicalconnection.line.color <br>
 * value type : <code>ExtColor</code> <br>
 * description : line color, default color black <br>
 * <p>
 * name : nlk.base.graphicalconnection.line.thickness <br>
 * value type : <code>Integer</code> <br>
 * description : default value is one(1) <br>
 * <p>
 * name : nlk.base.graphicalconnection.line.type <br>
 * value type : <code>Integer</code> <br>
 * <p>
 * name : nlk.base.graphicalconnection.line.style<br>
 * value type : <code>Integer</code> <br>
 */
public class GraphicalConnection extends GraphicalEntity implements Cloneable
{
	
	private transient ExtVector _controlPoints;
	private transient int _firstNodeConnectionPoint;
	private transient int _secondNodeConnectionPoint;
	private transient GraphicalNode _firstGraphicalNode;
	private transient GraphicalNode _secondGraphicalNode;
	// false when both ends are collapsed into the same big node
	private transient boolean _bIsDrawn;

	private static final int CONTROL_POINTS_VECTOR_SIZE = 2;

	private static final String CONTROL_POINTS_KEY = "_controlPoints";
	private static final String FIRST_CONNECTION_POINT_KEY = "_firstConnectionPoint";
	private static final String SECOND_CONNECTION_POINT_KEY = "_secondConnectionPoint";
	private static final String FIRST_GRAPHICAL_NODE_KEY = "_firstGraphicalNode";
	private static final String SECOND_GRAPHICAL_NODE_KEY = "_secondGraphicalNode";

	/**
	 * This is five, one for each *_KEY constant above; it is passed to the superclass constructor.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 5;

	private static final int CONNECTION_PT_DEFAULT = 0;

	/**
	 * (name of trans var) key for <code>Vector</code> object which represents vector of points. x y
	 * coordinates of corner points.
	 */
	public final static String POINTS_VECTOR = "points_vector";

	/**
	 * (name of trans var) key for <code>Rectangle</code> object which represents bounding
	 * <code>Rectangle</code> of a <code>GraphicalEntity</code>.
	 */
	public final static String BOUNDING_RECT = "bounding_rect";

	/**
	 * (name of trans var) key for <code>Rectangle</code> object which represents area of a
	 * <code>GraphicalEntity</code> that need to be repainted.
	 */
	public final static String REPAINT_RECT = "repaint_rect";

	/**
	 * (name of trans var) key for <code>Vector</code> object of <code>Polygon</code>s represent its
	 * shape that can be selected by mouse click.
	 */
	public final static String SELECTION_AREA = "selection_area";

	/**
	 * style_key for direction(s) that can move across between Concepts and Linking Phrases of the map
	 */
	public final static String CONNECTION_DIRECTION = "nlk.base.graphicalconnection.direction";
	/**
	 * style_key for line color of arrow
	 */
	public final static String CONNECTION_LINE_COLOR = "nlk.base.graphicalconnection.line.color";
	/**
	 * style_key for line thickness of arrow
	 */
	public final static String CONNECTION_LINE_THICKNESS = "nlk.base.graphicalconnection.line.thickness";
	/**
	 * style_key for line type of arrow line, dash or solid
	 */
	public final static String CONNECTION_LINE_TYPE = "nlk.base.graphicalconnection.line.type";
	/**
	 * style_key for line line style, arch or straight line
	 */
	public final static String CONNECTION_LINE_STYLE = "nlk.base.graphicalconnection.line.style";

	/**
	 * Creates the graphical representation of the specified <code>Connection</code>.
	 */
	public GraphicalConnection(Connection connection)
	{
		super(TRANSIENT_VARIABLE_COUNT);
		if (null == connection)
		{
			throw new NullPointerException("conn");
		}
		setConnectionRef(connection);
		// A new connection starts with no control points and both ends at connection point 0. The
		// node refs stay null until the setters are called.
		_controlPoints = new ExtVector(CONTROL_POINTS_VECTOR_SIZE);
		_firstNodeConnectionPoint = CONNECTION_PT_DEFAULT;
		_secondNodeConnectionPoint = CONNECTION_PT_DEFAULT;
		put(CONTROL_POINTS_KEY, _controlPoints);
		put(FIRST_CONNECTION_POINT_KEY, new Integer(_firstNodeConnectionPoint));
		put(SECOND_CONNECTION_POINT_KEY, new Integer(_secondNodeConnectionPoint));
	}

	/**
	 * Creates a <code>GraphicalConnection</code> with the specified id.
	 */
	public GraphicalConnection(ObjectId id)
	{
		// This constructor leaves every field at its Java default, so _controlPoints is null until
		// updateTransients or ConvertIDsToRefs assigns it.
		super(id, TRANSIENT_VARIABLE_COUNT);
	}

	/**
	 * Gets the connection point index of the first GraphicalNode
	 * 
	 * @return <code>int</code> the connection point index of the first GraphicalNode
	 * 
	 * @see #setFirstNodeConnectionPointPos(int)
	 */
	public int getFirstNodeConnectionPointPos()
	{
		return _firstNodeConnectionPoint;
	}

	/**
	 * Sets the connection point index of the first GraphicalNode
	 * 
	 * @param point
	 *            the connection point index of the first GraphicalNode
	 * 
	 * @see #getFirstNodeConnectionPointPos()
	 */
	public void setFirstNodeConnectionPointPos(int point)
	{
		_firstNodeConnectionPoint = point;
		super.setModified();
	}

	/**
	 * Gets the connection point index of the second GraphicalNode
	 * 
	 * @return <code>int</code> the connection point index of the second GraphicalNode
	 * 
	 * @see #setSecondNodeConnectionPointPos(int)
	 */
	public int getSecondNodeConnectionPointPos()
	{
		return _secondNodeConnectionPoint;
	}

	/**
	 * Sets the connection point index of the second GraphicalNode
	 * 
	 * @param point
	 *            the connection point index of the second GraphicalNode
	 * 
	 * @see #getSecondNodeConnectionPointPos()
	 */
	public void setSecondNodeConnectionPointPos(int point)
	{
		_secondNodeConnectionPoint = point;
		super.setModified();
	}

	/**
	 * Put default values of style(when style table does not have any of its own style
	 * 
	 * @param styleSheet
	 *            <code>StyleSheet</code>
	 */
	public static void addDefaultStyles(StyleSheet styleSheet)
	{
		// setup styles for links
		// direction style
		styleSheet.put(CONNECTION_DIRECTION, new Integer(6));
		// line color style
		styleSheet.put(CONNECTION_LINE_COLOR, new ExtColor(Color.black));
		// line thickness style
		styleSheet.put(CONNECTION_LINE_THICKNESS, new Integer(1));
		// line type style
		styleSheet.put(CONNECTION_LINE_TYPE, new Integer(2));
		// line style style
		styleSheet.put(CONNECTION_LINE_STYLE, new Integer(1));
	}

	/**
	 * @return String the name of <code>GraphicalEntity</code> key to get its <code>Style</code> in a
	 *         <code>StyleSheet</code>.
	 */
	public static String getEntityStyleType()
	{
		return "nlk.base.graphicalconnection";
	}

	/**
	 * Adds a shadow representation of this <code>GraphicalConnection</code>.
	 * 
	 * @param ge
	 *            the shadow <code>GraphicalConnection</code>.
	 * @exception IllegalArgumentException
	 *                when ge is not a <code>GraphicalConnection</code>
	 */
	protected void addShadowGraphicalRepRef(GraphicalEntity ge) throws CircularReferenceXcp,
			DuplicateElementXcp
	{
		// Any ClassCastException raised during the call, not only from this cast, becomes an
		// IllegalArgumentException.
		try
		{
			super.addShadowGraphicalRepRef((GraphicalConnection) ge);
		}
		catch (ClassCastException cce)
		{
			throw new IllegalArgumentException("ge not a GraphicalConnection");
		}
	}

	/**
	 * Gets <code>Connection</code> that this <code>GraphicalConnection</code> represents.
	 * 
	 * @return <code>Connection</code> that this <code>GraphicalConnection</code> represents.
	 * @see #setConnectionRef
	 */
	public Connection getConnectionRef()
	{
		return (Connection) super.getEntityRef();
	}

	/**
	 * Sets <code>Connection</code> that this <code>GraphicalConnection</code> represents.
	 * 
	 * @param connection
	 *            <code>Connection</code> that this <code>GraphicalConnection</code> represents.
	 * @exception NullPointerException
	 *                when specified connection is <code>null</code>
	 * @see #getConnectionRef
	 */
	public void setConnectionRef(Connection connection)
	{
		if (null == connection)
		{
			throw new NullPointerException("conn");
		}
		super.setEntityRef(connection);
	}

	/**
	 * Gets reference to <code>GraphicalNode</code> which is at one end of this
	 * <code>GraphicalConnection</code>.
	 * 
	 * @return reference to <code>GraphicalNode</code> which is at one end of this
	 *         <code>GraphicalConnection</code>.
	 * @see #setFirstGraphicalNodeRef
	 * @see #getSecondGraphicalNodeRef
	 */
	public GraphicalNode getFirstGraphicalNodeRef()
	{
		return _firstGraphicalNode;
	}

	/**
	 * Sets reference to <code>GraphicalNode</code> which is at one end of this
	 * <code>GraphicalConnection</code>. Exception will be thrown if specified
	 * <code>GraphicalNode</code> represents other <code>Node</code> than the first
	 * <code>Node</code> ref of <code>Connection</code> represented by this
	 * <code>GraphicalConnection</code>.
	 * 
	 * @param gn
	 *            reference to <code>GraphicalNode</code> which is at one end of this
	 *            <code>GraphicalConnection</code>.
	 * @exception IllegalArgumentException
	 *                when gn does not represent the first <code>Node</code> of the
	 *                <code>Connection</code>
	 * @exception NullPointerException
	 *                when specified gn is <code>null</code>
	 * @see #getFirstGraphicalNodeRef
	 */
	public void setFirstGraphicalNodeRef(GraphicalNode gn)
	{
		if (null == gn)
		{
			throw new NullPointerException("gn");
		}
		Connection connRef;
		// The node is checked against the connection's first node by id, not by reference. When no
		// connection is set, any node is accepted.
		if (null != (connRef = getConnectionRef()))
		{
			if (!gn.getNodeRef()
					.getId()
					.equals(
							connRef.getFirstNodeRef().getId()))
			{
				throw new IllegalArgumentException("gn does not represent first node");
			}
		}
		_firstGraphicalNode = gn;
		super.setModified();
	}

	/**
	 * Gets reference to <code>GraphicalNode</code> which is at one end of this
	 * <code>GraphicalConnection</code>.
	 * 
	 * @return reference to <code>GraphicalNode</code> which is at one end of this
	 *         <code>GraphicalConnection</code>.
	 * @see #setSecondGraphicalNodeRef
	 * @see #getFirstGraphicalNodeRef
	 */
	public GraphicalNode getSecondGraphicalNodeRef()
	{
		return _secondGraphicalNode;
	}

	/**
	 * Sets reference to <code>GraphicalNode</code> which is at one end of this
	 * <code>GraphicalConnection</code>. Exception will be thrown if specified
	 * <code>GraphicalNode</code> represents other <code>Node</code> than the second
	 * <code>Node</code> ref of <code>Connection</code> represented by this
	 * <code>GraphicalConnection</code>.
	 * 
	 * @param gn
	 *            reference to <code>GraphicalNode</code> which is at one end of this
	 *            <code>GraphicalConnection</code>.
	 * @exception IllegalArgumentException
	 *                when gn does not represent the second <code>Node</code> of the
	 *                <code>Connection</code>
	 * @exception NullPointerException
	 *                when specified gn is <code>null</code>
	 * @see #getSecondGraphicalNodeRef
	 */
	public void setSecondGraphicalNodeRef(GraphicalNode gn)
	{
		if (null == gn)
		{
			throw new NullPointerException("gn");
		}
		Connection connRef;
		// The same id check is made against the connection's second node.
		if (null != (connRef = getConnectionRef()))
		{
			if (!gn
					.getNodeRef()
					.getId()
					.equals(
							connRef.getSecondNodeRef().getId()))
			{
				throw new IllegalArgumentException("gn does not represent second node");
			}
		}
		_secondGraphicalNode = gn;
		super.setModified();
	}

	/**
	 * Add control point <code>ExtPoint</code> to end of list of <code>ExtPoint</code>s
	 * 
	 * @param pnt
	 *            <code>ExtPoint</code> to be added
	 * @exception DuplicateElementXcp
	 *                Thrown when the <code>ExtPoint</code> to be added is already in the
	 *                list.
	 * @exception NullPointerException
	 *                when the specified <code>ExtPoint</code> is <code>null</code>
	 * @see #getControlPointRefs
	 */
	public void addControlPointRef(ExtPoint pnt) throws DuplicateElementXcp
	{
		if (null == pnt)
		{
			throw new NullPointerException("p");
		}
		// Duplicates are detected with Vector.contains, which compares by equals.
		if (_controlPoints.contains(pnt))
		{
			throw new DuplicateElementXcp(pnt.toString());
		}
		_controlPoints.addElement(pnt);
	}

	/**
	 * removes control point <code>Point</code> from this <code>GraphicalConnection</code>
	 * 
	 */
	public void removeControlPoint(ExtPoint pnt) throws ItemNotFoundXcp
	{
		if (null == pnt)
		{
			throw new NullPointerException("p");
		}
		// removeElement removes only the first equal element.
		if (false == _controlPoints.removeElement(pnt))
		{
			throw new ItemNotFoundXcp(pnt.toString());
		}
	}

	/**
	 * removes all control points from this <code>GraphicalConnection</code>
	 * 
	 */
	public void removeAllControlPoints()
	{
		// The vector object stays the same, so the entry under CONTROL_POINTS_KEY still refers to
		// the emptied list.
		_controlPoints.removeAllElements();
	}

	/**
	 * Gets <code>Enumeration</code> of control points <code>Point</code>s on
	 * <code>GraphicalConnection</code>.
	 * 
	 * @return <code>Enumeration</code> of control points <code>Point</code>s on
	 *         <code>GraphicalConnection</code>.
	 * @see #addControlPointRef
	 */
	public Enumeration getControlPointRefs()
	{
		return _controlPoints.elements();
	}

	/**
	 * Re-sets local <b>trans</b> variables from the <code>Hashtable</code>.
	 * <p>
	 * Local variables are set to default values if such key was not found in the
	 * <code>Hashtable</code>.
	 * 
	 * @exception IncompatibleVersionXcp
	 *                if a stored value has an unexpected type
	 * @exception VersionMismatchXcp
	 *                if a stored value was missing and had to be set to its default
	 * @see #updateHashtable
	 */
	public void updateTransients() throws VersionMismatchXcp, IncompatibleVersionXcp,
			EssentialFieldMissingXcp
	{
		// non-zero when a missing field had to be defaulted
		int nWTF = 0;

		super.updateTransients();

		// The flag is reset to drawn; computeGraphicalData clears it again if both ends share a
		// collapsed big node.
		_bIsDrawn = true;
		try
		{
			// The node refs may be absent; they are then left null without error.
			_firstGraphicalNode = (GraphicalNode) get(FIRST_GRAPHICAL_NODE_KEY);
			_secondGraphicalNode = (GraphicalNode) get(SECOND_GRAPHICAL_NODE_KEY);
			_controlPoints = (ExtVector) get(CONTROL_POINTS_KEY);
			// A missing value is replaced by its default and recorded in nWTF. The exception is
			// thrown only after every field is set, so the object is usable even when
			// VersionMismatchXcp is raised.
			if (null == _controlPoints)
			{
				_controlPoints = new ExtVector(CONTROL_POINTS_VECTOR_SIZE);
				put(CONTROL_POINTS_KEY, _controlPoints);
				nWTF = 1;
			}
			Integer x = (Integer) get(FIRST_CONNECTION_POINT_KEY);
			if (null == x)
			{
				_firstNodeConnectionPoint = CONNECTION_PT_DEFAULT;
				nWTF = 1;
				setModified();
			}
			else
			{
				_firstNodeConnectionPoint = x.intValue();
			}
			x = (Integer) get(SECOND_CONNECTION_POINT_KEY);
			if (null == x)
			{
				_secondNodeConnectionPoint = CONNECTION_PT_DEFAULT;
				nWTF = 1;
				setModified();
			}
			else
			{
				_secondNodeConnectionPoint = (x).intValue();
			}
		}
		catch (ClassCastException cce)
		{
			throw new IncompatibleVersionXcp();
		}

		if (nWTF != 0)
		{
			throw new VersionMismatchXcp();
		}

	}

	/**
	 * Method to update user variable content in a <code>Hashtable</code> object. To render
	 * additional serialization support of user variables, user variable content should be saved in a
	 * <code>Hashtable</code> object. This method should update the <code>Hashtable</code> object
	 * such that it contains updated reference of local variable data.
	 * 
	 * @see #updateTransients
	 */
	public void updateHashtable()
	{
		super.updateHashtable();
		// Removing the key for a null ref keeps a stale node out of the table.
		if (null != _firstGraphicalNode)
		{
			put(FIRST_GRAPHICAL_NODE_KEY, _firstGraphicalNode);
		}
		else
		{
			remove(FIRST_GRAPHICAL_NODE_KEY);
		}
		if (null != _secondGraphicalNode)
		{
			put(SECOND_GRAPHICAL_NODE_KEY, _secondGraphicalNode);
		}
		else
		{
			remove(SECOND_GRAPHICAL_NODE_KEY);
		}
		// Control points are not put here; the vector is put under CONTROL_POINTS_KEY wherever it
		// is created or replaced.
		put(FIRST_CONNECTION_POINT_KEY, new Integer(_firstNodeConnectionPoint));
		put(SECOND_CONNECTION_POINT_KEY, new Integer(_secondNodeConnectionPoint));
	}

	/**
	 * Sets the temporary location of an end while the connection is being made or moved.
	 * 
	 * @param pt
	 *            location of the end, ignored when <code>null</code>
	 * @param nEnd
	 *            0 for the first end, any other value for the second end
	 */
	public void setMakingConnectionPoint(Point pt, int nEnd)
	{
		// A null point is ignored, so unSetMakingConnectionPoint is the only way to clear an end.
		// The point takes effect at the next computeGraphicalData call.
		if (pt == null)
		{
			return;
		}
		// An nEnd of 0 selects the first end; any other value, including a negative one, selects
		// the second.
		if (nEnd == 0)
		{
			putTrans("MAKING_CONNECTION_PT1", pt);
		}
		else
		{
			putTrans("MAKING_CONNECTION_PT2", pt);
		}
	}

	/**
	 * Removes the temporary location of an end set by <code>setMakingConnectionPoint</code>.
	 * 
	 * @param nEnd
	 *            0 for the first end, any other value for the second end
	 */
	public void unSetMakingConnectionPoint(int nEnd)
	{
		if (nEnd == 0)
		{
			removeTrans("MAKING_CONNECTION_PT1");
		}
		else
		{
			removeTrans("MAKING_CONNECTION_PT2");
		}
	}

	/**
	 * Computes and re-sets information which enables client to render the
	 * <code>GraphicalEntity</code> properly in specified <code>DrawingContext</code>. The
	 * specified <code>DrawingContext</code> is used to determine current style information - size,
	 * color etc.
	 * 
	 * @param dc
	 *            <code>DrawingContext</code> encapsulates information of current software running
	 *            environment and situation.
	 * @return Hashtable which contains graphical data of the <code>GraphicalEntity</code> in the
	 *         specified <code>DrawingContext</code>.
	 */
	public Hashtable computeGraphicalData(DrawingContext dc)
	{
		Hashtable htGraphicalData = null;
		//
		//
		// Collect some options
		//
		//

		StyleSheet ss = getStyleSheet();
		// When the direction style is missing, the fallback here is 4 (no arrow heads), not the 6
		// that addDefaultStyles puts in the style sheet.
		Integer x = (Integer) dc.get(CONNECTION_DIRECTION, ss);
		if (x == null)
		{
			x = new Integer(4);
		}
		final int nLinkDirection = x.intValue();

		// line thickness
		x = (Integer) dc.get(CONNECTION_LINE_THICKNESS, ss);
		if (x == null)
		{
			x = new Integer(1);
		}
		final int nLineWidth = x.intValue();

		// line style
		x = (Integer) dc.get(CONNECTION_LINE_STYLE, ss);
		if (x == null)
		{
			x = new Integer(1);
		}
		final int nLineStyle = x.intValue();

		//
		//
		// Processing...
		//
		//
		Rectangle2D.Float rect1 = null;

		final GraphicalNode gn1 = getFirstGraphicalNodeRef();
		final GraphicalNode gn2 = getSecondGraphicalNodeRef();

		final GraphicalNode gnRootCollapsedBigNode1 = GraphicalNode.getRootCollapsedBigNode(gn1);
		final GraphicalNode gnRootCollapsedBigNode2 = GraphicalNode.getRootCollapsedBigNode(gn2);

		final Point2D ptMovingStart = (Point2D) getTrans("MAKING_CONNECTION_PT1");
		final Point2D ptMovingEnd = (Point2D) getTrans("MAKING_CONNECTION_PT2");

		// both ends are collapsed into the same big node
		if (gnRootCollapsedBigNode1 != null && gnRootCollapsedBigNode1 == gnRootCollapsedBigNode2)
		{
			// not to be drawn but still have bounding rectangle
			htGraphicalData = new java.util.Hashtable(3);

			Polygon pgn = new Polygon();
			Point2D ptStart = ptMovingStart;
			if (ptStart == null)
			{
				ptStart = gn1.getConnectionPoint(dc, _firstNodeConnectionPoint);
			}
			pgn.addPoint((int) ptStart.getX(), (int) ptStart.getY());

			ptStart = ptMovingEnd;
			if (ptStart == null)
			{
				ptStart = gn2.getConnectionPoint(dc, _secondNodeConnectionPoint);
			}
			pgn.addPoint((int) ptStart.getX(), (int) ptStart.getY());

			// to calculate the width and height
			ExtVector vtControlPoints = _controlPoints;
			int nControlPoints = 0;
			switch (nLineStyle)
			{
				case 2: // quadratic Bezier
					nControlPoints = 1;
					break;
				case 3: // cubic Bezier
					nControlPoints = 2;
					break;
				case 4: // polyline
				case 5: // Overhauser spline
					nControlPoints = vtControlPoints.size();
					break;
			}
			// The polygon always covers every stored control point, whatever the line style.
			if (nControlPoints != vtControlPoints.size())
			{
				nControlPoints = vtControlPoints.size();
			}
			for (int i = 0; i < nControlPoints; i++)
			{
				ExtPoint pt = (ExtPoint) vtControlPoints.elementAt(i);
				pgn.addPoint(pt.x, pt.y);
			}
			htGraphicalData.put(BOUNDING_RECT, pgn.getBounds2D());

			putTrans(dc, htGraphicalData);
			// isVisible reads this flag, so visibility follows the last computeGraphicalData call.
			_bIsDrawn = false;
			return htGraphicalData;
		}
		// ends are not collapsed into one big node
		else
		{// to be drawn
			_bIsDrawn = true;
			final boolean bRoot1IsBigNode = gnRootCollapsedBigNode1 != null;
			final boolean bRoot2IsBigNode = gnRootCollapsedBigNode2 != null;
			int nGraphicalNode1ConnectionPoint = _firstNodeConnectionPoint;
			int nGraphicalNode2ConnectionPoint = _secondNodeConnectionPoint;
			GraphicalNode graphTrueNode1 = gn1;
			GraphicalNode graphTrueNode2 = gn2;

			// When only one end is collapsed, that end attaches to its root big node at connection
			// point 0. GN_1/GN_2 and their connection points below record this substitution.
			if (bRoot1IsBigNode)
			{
				graphTrueNode1 = gnRootCollapsedBigNode1;
				nGraphicalNode1ConnectionPoint = 0;
			}
			if (bRoot2IsBigNode)
			{
				graphTrueNode2 = gnRootCollapsedBigNode2;
				nGraphicalNode2ConnectionPoint = 0;
			}

			// updating variables
			boolean bUpdatingFirst = true;
			boolean bUpdatingSecond = true;

			// calculating points vector to contour
			Vector vtPointsOnCurve;
			Point2D[] ptCurve = null;
			// fetch ends' locations
			Point2D ptStartLocation = ptMovingStart;
			Point2D ptEndLocation = ptMovingEnd;
			// An end without a temporary drag point sits at the node's connection point and does
			// not count as updating. GN_UPDATING is true when either end is dragged.
			if (ptStartLocation == null)
			{
				ptStartLocation = graphTrueNode1.getConnectionPoint(dc,
						nGraphicalNode1ConnectionPoint);
				bUpdatingFirst = false;
			}
			if (ptEndLocation == null)
			{
				ptEndLocation = graphTrueNode2.getConnectionPoint(dc,
						nGraphicalNode2ConnectionPoint);
				bUpdatingSecond = false;
			}

			ExtPoint pt = new ExtPoint(CoreGraphicsUtils.getMidPoint(ptStartLocation,
					ptEndLocation));
			switch (nLineStyle)
			{
				case 2: // quadratic Bezier through one control point
					ptCurve = new Point2D[3];
					ptCurve[0] = ptStartLocation;
					// Missing Bezier control points are seeded at the midpoint of the two ends and
					// added to the persisted control point list, so computing graphics can change
					// the model. Example: ends (0,0) and (100,50) seed (50,25).
					if (_controlPoints.size() <= 0)
					{
						_controlPoints.addElement(new ExtPoint(pt));
					}
					ptCurve[1] = (Point2D) _controlPoints.elementAt(0);
					ptCurve[2] = ptEndLocation;
					vtPointsOnCurve = CoreGraphicsUtils.defineBezier(ptCurve, 30);
					break;
				case 3: // cubic Bezier through two control points
					ptCurve = new Point2D[4];
					ptCurve[0] = ptStartLocation;
					if (_controlPoints.size() <= 0)
					{
						_controlPoints.addElement(new ExtPoint(pt));
						_controlPoints.addElement(new ExtPoint(pt));
					}
					else if (_controlPoints.size() == 1)
					{
						_controlPoints.addElement(new ExtPoint(pt));
					}
					ptCurve[1] = (Point2D) _controlPoints.elementAt(0);
					ptCurve[2] = (Point2D) _controlPoints.elementAt(1);
					ptCurve[3] = ptEndLocation;
					vtPointsOnCurve = CoreGraphicsUtils.defineBezier(ptCurve, 30);
					break;
				case 4: // polyline through the control points
					if (_controlPoints.size() <= 0)
					{
						_controlPoints.addElement(new ExtPoint(pt));
					}
					if (_controlPoints != null && _controlPoints.size() > 0)
					{
						// add second end location
						vtPointsOnCurve = new Vector(2 + _controlPoints.size());
						vtPointsOnCurve.addElement(ptStartLocation);
						for (int i = 0; i < _controlPoints.size(); i++)
						{
							ExtPoint ptCtrlPoint = (ExtPoint) _controlPoints.elementAt(i);
							vtPointsOnCurve.addElement(new ExtPoint(ptCtrlPoint));
						}
						vtPointsOnCurve.addElement(ptEndLocation);
						break;
					}
					// falls through
				case 5: // Overhauser spline through the control points
					if (_controlPoints.size() <= 0)
					{
						_controlPoints.addElement(new ExtPoint(pt));
					}
					int nPoints;
					Vector vtVectorOfPoints = new java.util.Vector(
							nPoints = _controlPoints.size() + 2);
					vtVectorOfPoints.addElement(ptStartLocation);
					for (int i = 0; i < nPoints - 2; i++)
					{
						vtVectorOfPoints.addElement((Point) _controlPoints.elementAt(i));
					}
					vtVectorOfPoints.addElement(ptEndLocation);

					vtPointsOnCurve = CoreGraphicsUtils.defineOverhauser(vtVectorOfPoints
							.elements(), nPoints, 12);
					break;
				default: // straight line
					vtPointsOnCurve = new Vector(2);
					vtPointsOnCurve.addElement(ptStartLocation);
					vtPointsOnCurve.addElement(ptEndLocation);
					break;
			}

			Point2D ptNew;
			int nNodeShape = 0;
			Integer nodeShape = null;

			// cut off at the border of the first node
			if (graphTrueNode1 != null)
			{

				if (graphTrueNode1 instanceof GraphicalConcept)
				{
					nodeShape = (Integer) dc
							.get("nlk.base.graphicalconcept.border.shape", graphTrueNode1
									.getStyleSheet());
				}
				else if (graphTrueNode1 instanceof GraphicalLinkingPhrase)
				{
					nodeShape = (Integer) dc.get("nlk.base.graphicallinkingphrase.border.shape",
							graphTrueNode1.getStyleSheet());
				}
			}
			if (nodeShape == null)
			{
				nodeShape = new Integer(1);
			}
			nNodeShape = nodeShape.intValue();

			if (graphTrueNode1 != null)
			{
				rect1 = graphTrueNode1.getBounds2D(dc);
			}
			else
			{
				rect1 = new Rectangle2D.Float((float) ptStartLocation.getX(), (float) ptStartLocation
						.getY(), 1, 1);
			}

			// shrink the bounds of a collapsed big node, expand the others a little
			if (bRoot1IsBigNode)
			{
				rect1.x += 4;
				rect1.y += 4;
				rect1.width -= 8;
				rect1.height -= 8;
			}
			else
			{
				rect1.x -= 2;
				rect1.y -= 2;
				rect1.width += 4;
				rect1.height += 4;
			}
			if (nNodeShape == 3)
			{
				rect1.x -= 2;
				rect1.y -= 2;
				rect1.width += 4;
				rect1.height += 4;
			}
			if ((ptNew = CoreGraphicsUtils.getShapeVectorLineIntersect(nNodeShape, rect1,
					vtPointsOnCurve, true)) != null)
			{
				ptStartLocation = ptNew;
			}

			// Cut off at second node
			if (!bUpdatingSecond)
			{
				// Our goal here is to have a Vector of Only Points from each of the nodes
				// to the edge of the interferrring rectangle so we get a nice line to the edge
				if (graphTrueNode2 != null)
				{
					if (graphTrueNode2 instanceof GraphicalConcept)
					{
						nodeShape = (Integer) dc.get("nlk.base.graphicalconcept.border.shape",
								graphTrueNode2.getStyleSheet());
					}
					else if (graphTrueNode2 instanceof GraphicalLinkingPhrase)
					{
						nodeShape = (Integer) dc.get("nlk.base.graphicallinkingphrase.border.shape",
								graphTrueNode2.getStyleSheet());
					}
				}
				if (nodeShape == null)
				{
					nodeShape = new Integer(1);
				}
				nNodeShape = nodeShape.intValue();

				if (graphTrueNode2 != null)
				{
					rect1 = graphTrueNode2.getBounds2D(dc);
				}
				else
				{
					rect1 = new Rectangle2D.Float((float) ptEndLocation.getX(), (float) ptEndLocation
							.getY(), 1, 1);
				}

				if (bRoot2IsBigNode)
				{
					rect1.x += 4;
					rect1.y += 4;
					rect1.width -= 8;
					rect1.height -= 8;
				}
				else
				{
					rect1.x -= 2;
					rect1.y -= 2;
					rect1.width += 4;
					rect1.height += 4;
				}

				if ((ptNew = CoreGraphicsUtils.getShapeVectorLineIntersect(nNodeShape, rect1,
						vtPointsOnCurve, false)) != null)
				{ // try get edge of node shape
					ptEndLocation = ptNew;
				}
			}

			//
			// Shortern the line by omitting all points within interference areas
			// May delete all unneeded points
			//
			Vector vtTruncatedPointsOnCurve = new Vector(vtPointsOnCurve.size());
			vtTruncatedPointsOnCurve.addElement(ptStartLocation); // Add computed point where the
			// line intersects boundary of node
			int nCheckLocation;
			int nEndOfCheck;

			// walk from left to right till we find the segment holding the start location
			for (nCheckLocation = 0; nCheckLocation < vtPointsOnCurve.size() - 1; nCheckLocation++)
			{
				if (CoreGraphicsUtils.isPointInRect(ptStartLocation, (Point2D) vtPointsOnCurve
						.elementAt(nCheckLocation), (Point2D) vtPointsOnCurve
						.elementAt(nCheckLocation + 1)))
				{
					nCheckLocation++;
					break;
				}
			}
			int nCheckLoc = nCheckLocation;

			// Walk from right to left till we find the segment holding the end location
			for (nEndOfCheck = vtPointsOnCurve.size() - 2; nEndOfCheck > nCheckLoc
					&& !CoreGraphicsUtils.isPointInRect(ptEndLocation, (Point2D) vtPointsOnCurve
							.elementAt(nEndOfCheck), (Point2D) vtPointsOnCurve
							.elementAt(nEndOfCheck + 1)); nEndOfCheck--)
			{
			}

			int nCopyIndex = nCheckLoc;
			ptNew = (Point2D) vtPointsOnCurve.elementAt(nCopyIndex);
			// The first copied point is skipped when it equals the clipped start, so the vector
			// holds no duplicate.
			if (ptStartLocation.getX() == ptNew.getX()
					&& ptStartLocation.getY() == ptNew.getY())
			{
				nCopyIndex++;
			}
			for (; nCopyIndex <= nEndOfCheck; nCopyIndex++)
			{
				ptNew = (Point2D) vtPointsOnCurve.elementAt(nCopyIndex);
				vtTruncatedPointsOnCurve.addElement(ptNew);

			}

			// The end location is appended unless it already is the last copied point. The size
			// test keeps at least two points even when nothing was copied.
			if (vtTruncatedPointsOnCurve.size() <= 1
					|| ptEndLocation.getX() != ptNew.getX()
					|| ptEndLocation.getY() != ptNew.getY())
			{
				vtTruncatedPointsOnCurve.addElement(ptEndLocation);
			}

			vtPointsOnCurve = vtTruncatedPointsOnCurve;
			boolean bArrowHeadAtStart = false; // No Arrow at start
			boolean bArrowHeadAtEnd = false; // No Arrow at end
			final boolean bundireceted = this.getConnectionRef().isBidirectional();
			// A bidirectional connection gets heads at both ends unless the direction is 4.
			if (bundireceted && nLinkDirection != 4)
			{
				bArrowHeadAtStart = true;
				bArrowHeadAtEnd = true;
			}
			else
			{

				// Direction 4, and any value without a case here, gives no arrow heads.
				switch (nLinkDirection)
				{
					case 1:
						bArrowHeadAtEnd = true;
						break;
					case 2:
						bArrowHeadAtStart = true;
						break;
					case 3:
						bArrowHeadAtStart = true;
						bArrowHeadAtEnd = true;
						// Direction 3 also marks the model Connection bidirectional as a side
						// effect of computing graphics. From then on the branch above gives both
						// heads for every direction except 4.
						getConnectionRef().setBidirectional(true);
						break;
					case 5:
						// Directions 5 and 6 put a head only at the end, and only when the second
						// node is a concept or the first is a linking phrase.
						if ((_secondGraphicalNode instanceof GraphicalConcept)
								|| (_firstGraphicalNode instanceof GraphicalLinkingPhrase))
						{
							bArrowHeadAtEnd = true;
						}
						break;
					case 6:
						if ((_secondGraphicalNode instanceof GraphicalConcept)
								|| (_firstGraphicalNode instanceof GraphicalLinkingPhrase))
						{
							bArrowHeadAtEnd = true;
						}
						break;
				}

			}

			// The head size grows with thickness. Thickness 1 gives a 12 by 12 square centred on
			// the end, half size 6. The point where the line leaves that square becomes the head
			// base.
			int nArrowSize = 10 + (2 * nLineWidth);
			int nHalfArrowSize = nArrowSize / 2;

			Vector vtAHLine;
			Point2D ptAHEnd = null;
			Point2D ptAHStart = null;
			if (bArrowHeadAtStart)
			{
				ptAHStart = CoreGraphicsUtils.getShapeVectorLineIntersect(3,
						new Rectangle(
								((int) (ptStartLocation.getX() - nHalfArrowSize)),
								((int) (ptStartLocation.getY() - nHalfArrowSize)), nArrowSize,
								nArrowSize), vtPointsOnCurve, true);
			}
			if (bArrowHeadAtEnd)
			{
				ptAHEnd = CoreGraphicsUtils.getShapeVectorLineIntersect(3,
						new Rectangle(
								((int) (ptEndLocation.getX() - nHalfArrowSize)),
								((int) (ptEndLocation.getY() - nHalfArrowSize)), nArrowSize,
								nArrowSize), vtPointsOnCurve, false);

				// Direction 6 alone drops the end arrow head when the base found on the end square
				// lies at least 2 pixels above the end location. A line arriving at its end from
				// above therefore gets no end head.
				if (!bundireceted && bArrowHeadAtEnd && ptAHEnd != null && nLinkDirection == 6)
				{
					if (ptAHEnd.getY() + 2 <= ptEndLocation.getY())
					{// no end arrow when its base lies above the end location
						bArrowHeadAtEnd = false;
						ptAHEnd = null;
					}
				}

			}
			// The second shortening cuts the line back to the arrow head bases, so the stroke ends
			// where each head begins.
			if (bArrowHeadAtStart || bArrowHeadAtEnd)
			{
				Vector vtAHTruncatedPointsOnCurve;
				// omit all the unnecessary points
				Point2D ptEnd;
				Point2D ptStart;
				int nEndIndex = vtPointsOnCurve.size() - 1;
				ptStart = (Point2D) vtPointsOnCurve.elementAt(0);
				ptEnd = (Point2D) vtPointsOnCurve.elementAt(nEndIndex);
				nCheckLocation = 0;
				vtAHTruncatedPointsOnCurve = new Vector(vtPointsOnCurve.size());
				if (bArrowHeadAtStart && ptAHStart != null)
				{
					for (; nCheckLocation < vtPointsOnCurve.size() - 1; nCheckLocation++)
					{
						if (CoreGraphicsUtils
								.isPointInRect(ptAHStart, (Point2D) vtPointsOnCurve
										.elementAt(nCheckLocation), (Point2D) vtPointsOnCurve
										.elementAt(nCheckLocation + 1)))
						{
							nCheckLocation++;
							break;
						}
					}
					vtAHTruncatedPointsOnCurve.addElement(ptAHStart);
					ptStart = ptAHStart;
					// The start tip is saved before truncation; from here on AH_S is the
					// untruncated first point, while the point vector starts at the arrow head
					// base. drawEntity draws the head from that base to this tip.
					ptAHStart = (Point2D) vtPointsOnCurve.elementAt(0);
				}
				else
				{
					vtAHTruncatedPointsOnCurve.addElement(ptStart);
				}

				// Walk from right to left till we find the segment holding the arrow head base
				if (bArrowHeadAtEnd && ptAHEnd != null)
				{
					for (nEndOfCheck = vtPointsOnCurve.size() - 2; nEndOfCheck > nCheckLocation
							&& !CoreGraphicsUtils.isPointInRect(ptAHEnd, (Point2D) vtPointsOnCurve
									.elementAt(nEndOfCheck), (Point2D) vtPointsOnCurve
									.elementAt(nEndOfCheck + 1)); nEndOfCheck--)
					{
					}
					nEndIndex = nEndOfCheck;
					ptEnd = ptAHEnd;
					// The end tip is saved the same way: AH_E becomes the untruncated last point,
					// and the vector ends at the arrow head base.
					ptAHEnd = (Point2D) vtPointsOnCurve.elementAt(vtPointsOnCurve.size() - 1);
				}
				int nAHCopyIndex = nCheckLocation;
				ptNew = (Point2D) vtPointsOnCurve.elementAt(nAHCopyIndex);
				if (ptStart.getX() == ptNew.getX()
						&& ptStart.getY() == ptNew.getY())
				{
					nAHCopyIndex++;
				}

				for (; nAHCopyIndex <= nEndIndex; nAHCopyIndex++)
				{
					ptNew = (Point2D) vtPointsOnCurve.elementAt(nAHCopyIndex);
					vtAHTruncatedPointsOnCurve.addElement(ptNew);

				}

				if (vtAHTruncatedPointsOnCurve.size() <= 1
						|| ptEnd.getX() != ptNew.getX()
						|| ptEnd.getY() != ptNew.getY())
				{
					vtAHTruncatedPointsOnCurve.addElement(ptEnd);
				}
				vtPointsOnCurve = vtAHTruncatedPointsOnCurve;
			}

			// hash table to return for rendering
			vtAHLine = CoreGraphicsUtils.getBoundingPolygons(vtPointsOnCurve,
					(nLineWidth + 8) // set the selected dash line size to be proportional to line thickness
			);
			final int nLoop = vtPointsOnCurve.size();

			htGraphicalData = new java.util.Hashtable(7);
			htGraphicalData.put(POINTS_VECTOR, vtPointsOnCurve);
			GeneralPath pathCurve = new GeneralPath();

			ptNew = (Point2D) vtPointsOnCurve.elementAt(0);
			pathCurve.moveTo((float) ptNew.getX(), (float) ptNew.getY());
			for (int i = 1; i < nLoop; i++)
			{
				ptNew = (Point2D) vtPointsOnCurve.elementAt(i);
				pathCurve.lineTo((float) ptNew.getX(), (float) ptNew.getY());
			}
			Rectangle rect;
			{
				Vector vtRectVector = (Vector) vtPointsOnCurve.clone();
				// The bounding rect includes the Bezier control points, which lie off the curve.
				// ptCurve is null for straight, polyline and spline styles.
				if (ptCurve != null)
				{
					for (int i = 0; i < ptCurve.length; i++)
					{
						vtRectVector.addElement(ptCurve[i]);
					}
				}
				rect = CoreGraphicsUtils.getBoundingRect(vtRectVector);
			}

			// Width and height stay at least 1, so a horizontal or vertical line still has a
			// non-empty bounding rect.
			if (rect.width <= 0)
			{
				rect.width = 1;
			}
			if (rect.height <= 0)
			{
				rect.height = 1;
			}

			Rectangle2D.Float rect2dfRepaint = new Rectangle2D.Float();
			rect2dfRepaint.setFrame(rect);
			// The repaint area is the bounds grown by 40 on each side. Example: 100x50 at (0,0)
			// becomes 180x130 at (-40,-40).
			rect2dfRepaint.x -= 40;
			rect2dfRepaint.y -= 40;
			rect2dfRepaint.width += 80;
			rect2dfRepaint.height += 80;

			htGraphicalData.put(BOUNDING_RECT, rect);
			htGraphicalData.put(REPAINT_RECT, rect2dfRepaint);
			htGraphicalData.put(SELECTION_AREA, vtAHLine);
			// GN_1/GN_2 hold the nodes actually used, which may be root big nodes. drawCtrlPoints,
			// getAllCtrlPts and isPtSelectingCtrlPoint read ends from these entries.
			htGraphicalData.put("GN_1", graphTrueNode1);
			htGraphicalData.put("GN_2", graphTrueNode2);
			htGraphicalData.put("GN_1_CON_PT", new Integer(nGraphicalNode1ConnectionPoint));
			htGraphicalData.put("GN_2_CON_PT", new Integer(nGraphicalNode2ConnectionPoint));
			htGraphicalData.put("GN_UPDATING", new Boolean(bUpdatingFirst | bUpdatingSecond));
			if (ptAHStart != null)
			{
				htGraphicalData.put("AH_S", ptAHStart);
			}
			else
			{
				htGraphicalData.remove("AH_S");
			}
			if (ptAHEnd != null)
			{
				htGraphicalData.put("AH_E", ptAHEnd);
			}
			else
			{
				htGraphicalData.remove("AH_E");
			}
			if (pathCurve != null)
			{
				htGraphicalData.put("GN_CURVE", pathCurve);
			}
			else
			{
				htGraphicalData.remove("GN_CURVE");
			}
			// The result is cached per DrawingContext; drawing, bounds and hit tests reuse it
			// until it is recomputed.
			putTrans(dc, htGraphicalData);
			return htGraphicalData;
		}
	}

	/**
	 * Moves the <code>GraphicalConnection</code> by the horizontal and vertical distance as
	 * specified in the arguments.
	 * 
	 * @param xdistance
	 *            horizontal distance to be moved
	 * @param ydistance
	 *            vertical distance to be moved
	 */
	public void moveBy(DrawingContext dc, int xdistance, int ydistance)
	{
		// Control points are moved in place, so the stored list and every holder of these point
		// objects see the shift.
		if (!_controlPoints.isEmpty())
		{
			for (Enumeration enm = _controlPoints.elements(); enm.hasMoreElements();)
			{
				Point pt = (Point) enm.nextElement();
				pt.x += xdistance;
				pt.y += ydistance;
			}
		}
		setModified();

		// Update drawings data
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			computeGraphicalData(dc);
		}
		else
		{
			// With cached data, each cached geometry is shifted by the same offset instead of
			// being recomputed. Ends are not re-clipped against their nodes here.
			Vector vtPointsOnCurve = (Vector) htGraphicalData.get(POINTS_VECTOR);
			if (vtPointsOnCurve != null)
			{
				for (Enumeration enm = vtPointsOnCurve.elements(); enm.hasMoreElements();)
				{
					Point2D pt = (Point2D) enm.nextElement();
					pt.setLocation(pt.getX() + xdistance, pt.getY() + ydistance);
				}
			}
			Rectangle rect = (Rectangle) htGraphicalData.get(BOUNDING_RECT);
			if (rect != null)
			{
				rect.x += xdistance;
				rect.y += ydistance;
			}
			Rectangle2D.Float rect2dfRepaint = (Rectangle2D.Float) htGraphicalData.get(REPAINT_RECT);
			if (rect2dfRepaint != null)
			{
				rect2dfRepaint.x += xdistance;
				rect2dfRepaint.y += ydistance;
			}
			Vector vtSelectionAreas = (Vector) htGraphicalData.get(SELECTION_AREA);
			if (vtSelectionAreas != null)
			{
				for (Enumeration enm = vtSelectionAreas.elements(); enm.hasMoreElements();)
				{
					Polygon pgn = (Polygon) enm.nextElement();
					pgn.translate(xdistance, ydistance);
				}
			}
			Point2D ptArrowHeadStart = (Point2D) htGraphicalData.get("AH_S");
			if (ptArrowHeadStart != null)
			{
				ptArrowHeadStart.setLocation((ptArrowHeadStart.getX() + xdistance),
						(ptArrowHeadStart.getY() + ydistance));
			}
			Point2D ptArrowHeadEnd = (Point2D) htGraphicalData.get("AH_E");
			if (ptArrowHeadEnd != null)
			{
				ptArrowHeadEnd.setLocation((ptArrowHeadEnd.getX() + xdistance),
						(ptArrowHeadEnd.getY() + ydistance));
			}
			// A new path is built from the old one's segments with every coordinate offset, then
			// it replaces the cached curve.
			Shape shp = (Shape) htGraphicalData.get("GN_CURVE");
			if (shp != null) // move the curves
			{
				final GeneralPath path = new GeneralPath();
				final PathIterator pi = shp.getPathIterator(null);
				final double[] coords = new double[6];
				int nSegmentIndex = 0;

				while (!pi.isDone())
				{
					switch (pi.currentSegment(coords))
					{
						case PathIterator.SEG_MOVETO:
							path.moveTo((float) (coords[0] + xdistance), (float) (coords[1] + ydistance));
							break;
						case PathIterator.SEG_LINETO:
							path.lineTo((float) (coords[0] + xdistance), (float) (coords[1] + ydistance));
							break;
						case PathIterator.SEG_QUADTO:
							path.quadTo((float) (coords[0] + xdistance), (float) (coords[1] + ydistance),
									(float) (coords[2] + xdistance), (float) (coords[3] + ydistance));
							break;
						case PathIterator.SEG_CUBICTO:
							path.curveTo((float) (coords[0] + xdistance), (float) (coords[1] + ydistance),
									(float) (coords[2] + xdistance), (float) (coords[3] + ydistance),
									(float) (coords[4] + xdistance), (float) (coords[5] + ydistance));
							break;
						case PathIterator.SEG_CLOSE:
							path.closePath();
							break;
					}
					pi.next();
				}

				htGraphicalData.put("GN_CURVE", path);
			}
		}

	}

	/**
	 * Draws the <code>GraphicalEntity</code> in current <code>DrawingContext</code> with <b>
	 * trans</b> value in any <code>DrawingContext</code>. If the interested <code>HashTable</code>
	 * var does not exist in <b> trans</b> or is <code>null</code>,
	 * <code>computeGraphicalData</code> will be called to create it.
	 * 
	 * @param dc
	 *            encapsulates current software running environment and situation, including
	 *            <code>Graphics2D</code> object to draw <code>GraphicalEntity</code> in current
	 *            <code>DrawingContext</code>.
	 */
	public void drawEntity(DrawingContext dc)
	{
		//
		//
		// Collect some options
		//
		//
		StyleSheet ss = getStyleSheet();
		ExtColor clLineColor = (ExtColor) dc.get(CONNECTION_LINE_COLOR, ss);
		if (clLineColor == null)
		{
			clLineColor = new ExtColor(Color.black);
		}
		Integer x = (Integer) dc.get(CONNECTION_DIRECTION, ss);
		if (x == null)
		{
			x = new Integer(4);
		}

		// line thickness
		x = (Integer) dc.get(CONNECTION_LINE_THICKNESS, ss);
		if (x == null)
		{
			x = new Integer(1);
		}
		final int nLineWidth = x.intValue();

		// line type
		x = (Integer) dc.get(CONNECTION_LINE_TYPE, ss);
		if (x == null)
		{
			x = new Integer(2);
		}
		final int nLineType = x.intValue();

		// line style
		x = (Integer) dc.get(CONNECTION_LINE_STYLE, ss);
		if (x == null)
		{
			x = new Integer(1);
		}

		// background color
		ExtColor clBackgroundColor = (ExtColor) dc
				.get("nlk.base.graphicalconceptmap.background.color",
						ss);
		ExtColor Updating_Color = null;
		if (clBackgroundColor == null)
		{
			Updating_Color = new ExtColor(Color.black);
		}
		else
		{
			Updating_Color = new ExtColor(clBackgroundColor);
			float[] hsv = new float[3];
			ExtColor.RGBtoHSB(Updating_Color.getRed(), Updating_Color.getGreen(), Updating_Color
					.getBlue(), hsv);

			// The updating color keeps the background's hue and saturation but flips its
			// brightness for contrast: above 0.5 becomes 0.2, otherwise 0.8. Example: a white
			// background (brightness 1.0) gives a dark gray.
			if (hsv[2] > 0.5f)
			{
				hsv[2] = 0.2f;
			}
			else
			{
				hsv[2] = 0.8f;
			}
			Updating_Color = new ExtColor(ExtColor.getHSBColor(hsv[0], hsv[1], hsv[2]));
		}

		//
		//
		// Processing...
		//
		//
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}

		if (isVisible())
		{
			// The cached POINTS_VECTOR must be present. It is absent only when both ends share a
			// collapsed big node, and isVisible is false then.
			Vector vtPointsOnCurve = (Vector) htGraphicalData.get(POINTS_VECTOR);
			Shape shp = (Shape) htGraphicalData.get("GN_CURVE");
			String strSelectionName = DrawingContext.findSelectionName(dc.htSelected, this);
			// Draw outline color if selected
			if (strSelectionName != null)
			{
				dc.graphics.setColor(DrawingContext.getSelectionColor(strSelectionName, dc.htSelected));
				if (shp != null)
				{
					final Stroke strkOld = dc.graphics.getStroke();
					// The selection outline is drawn under the line with a stroke of twice the
					// thickness plus one, e.g. 5 for thickness 2.
					Stroke strk = CoreGraphicsUtils.getStroke(nLineWidth * 2 + 1, // include the thick of this
																					// line
							2);
					dc.graphics.setStroke(strk);

					dc.graphics.draw(shp);
					dc.graphics.setStroke(strkOld);
				}
				else
				{
					CoreGraphicsUtils.drawPtVector(dc.graphics, vtPointsOnCurve,
							vtPointsOnCurve.size(),
							(nLineWidth * 2 + 1), // include the thick of this line
							2);
				}
			}

			// A transparent line color skips the line and the arrow heads, but not the selection
			// outline already drawn above.
			if (clLineColor.isTransparent())
			{
				return;
			}
			// Rule 3 is AlphaComposite.SRC_OVER. The composite is reset to opaque after the arrow
			// heads are filled.
			AlphaComposite ac = AlphaComposite.getInstance(3, getTransparencyLevel());
			dc.graphics.setComposite(ac);
			if (((Boolean) htGraphicalData.get("GN_UPDATING")).booleanValue())
			{
				dc.graphics.setColor(Updating_Color);
			}
			else
			{
				dc.graphics.setColor(clLineColor);
			}

			// draw the line path in curve
			if (shp != null)
			{
				// When a curve path exists, line type 1 draws no line; the arrow heads are still
				// filled below.
				if (nLineType != 1)
				{
					final Stroke strkOld = dc.graphics.getStroke();
					Stroke strk = CoreGraphicsUtils.getStroke(nLineWidth, nLineType);

					dc.graphics.setStroke(strk);
					try
					{
						dc.graphics.draw(shp);
					}
					catch (Exception exc)
					{
						// A failed draw dumps every path segment to standard output, and drawing
						// then continues with the old stroke restored.
						int nIndex = 0;
						double[] coords = new double[6];

						exc.printStackTrace();

						PathIterator pi = shp.getPathIterator(null);

						while (!pi.isDone())
						{
							int nSegmentType = pi.currentSegment(coords);
							switch (nSegmentType)
							{
								case PathIterator.SEG_MOVETO:
									System.out.println("SEG_MOVETO - (" + coords[0] + ", " + coords[1] + ")");
									break;
								case PathIterator.SEG_LINETO:
									System.out.println("SEG_LINETO - (" + coords[0] + ", " + coords[1] + ")");
									break;
								case PathIterator.SEG_QUADTO:
									System.out.println("SEG_QUADTO - (" + coords[0] + ", " + coords[1] + ") - ("
											+ coords[2] + ", " + coords[3] + ")");
									break;
								case PathIterator.SEG_CUBICTO:
									System.out.println("SEG_CUBICTO - (" + coords[0] + ", " + coords[1]
											+ ") - (" + coords[2] + ", " + coords[3] + ") - (" + coords[4] + ", "
											+ coords[5] + ")");
									break;
								case PathIterator.SEG_CLOSE:
									System.out.println("SEG_CLOSE");
									break;
								default: {
									System.out.println("SEG_Type[" + nSegmentType + "] - ("
											+ coords[0] + ", " + coords[1] + ") - (" + coords[2] + ", "
											+ coords[3] + ") - (" + coords[4] + ", " + coords[5] + ")");
								}
							}
							System.out.println(" [" + (nIndex++) + "] (" + coords[0] + ", " + coords[1] + ")");
							pi.next();
						}
					}
					dc.graphics.setStroke(strkOld);
				}
			}
			else
			{
				CoreGraphicsUtils.drawPtVector(dc.graphics, vtPointsOnCurve, vtPointsOnCurve.size(),
						nLineWidth, nLineType);
			}

			// draw the end points
			Point2D pt1 = (Point2D) vtPointsOnCurve.elementAt(0);
			Point2D pt2 = (Point2D) vtPointsOnCurve.elementAt(vtPointsOnCurve.size() - 1);
			Point2D ptAHStart = (Point2D) htGraphicalData.get("AH_S");
			Point2D ptAHEnd = (Point2D) htGraphicalData.get("AH_E");
			//
			// Draw Arrowheads
			//
			int nArrowWidth = (10 + (2 * (nLineWidth)));
			int nArrowHeight = 27;
			double dTanTheta = 1;
			if (ptAHEnd != null)
			{
				CoreGraphicsUtils.fillArrowHead(dc.graphics, pt2.getX(), pt2.getY(), ptAHEnd.getX(),
						ptAHEnd.getY(), nArrowWidth, nArrowHeight, dTanTheta);
			}
			if (ptAHStart != null)
			{
				CoreGraphicsUtils.fillArrowHead(dc.graphics, pt1.getX(), pt1.getY(), ptAHStart.getX(),
						ptAHStart.getY(), nArrowWidth, nArrowHeight, dTanTheta);
			}
			ac = AlphaComposite.getInstance(3, 1f);
			dc.graphics.setComposite(ac);

		}
	}

	/**
	 * Draws the end points and control points of this <code>GraphicalConnection</code> in
	 * specified <code>DrawingContext</code>.
	 * 
	 * @param dc
	 *            <code>DrawingContext</code> in which to draw its control points.
	 */
	public void drawCtrlPoints(DrawingContext dc)
	{
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}
		if (isVisible())
		{
			final GraphicalNode gn1 = (GraphicalNode) htGraphicalData.get("GN_1");
			final GraphicalNode gn2 = (GraphicalNode) htGraphicalData.get("GN_2");
			final int nGraphicalNode1ConnectionPoint = ((Integer) htGraphicalData
					.get("GN_1_CON_PT")).intValue();
			final int nGraphicalNode2ConnectionPoint = ((Integer) htGraphicalData
					.get("GN_2_CON_PT")).intValue();
			final Vector vtPointsOnCurve = (Vector) htGraphicalData.get(POINTS_VECTOR);

			Point2D pt1 = (Point2D) vtPointsOnCurve.elementAt(0);
			Point2D pt2 = (Point2D) vtPointsOnCurve.elementAt(vtPointsOnCurve.size() - 1);

			// A dragged end's nub follows its temporary point instead of the node.
			Point2D ptStart = (Point2D) getTrans("MAKING_CONNECTION_PT1");
			Point2D ptEnd = (Point2D) getTrans("MAKING_CONNECTION_PT2");
			if (ptStart == null)
			{
				ptStart = gn1.getConnectionPoint(dc, nGraphicalNode1ConnectionPoint);
			}
			if (ptEnd == null)
			{
				ptEnd = gn2.getConnectionPoint(dc, nGraphicalNode2ConnectionPoint);
			}
			StyleSheet ss = getStyleSheet();
			ExtColor clLineColor = (ExtColor) dc.get(CONNECTION_LINE_COLOR, ss);
			if (clLineColor == null)
			{
				clLineColor = new ExtColor(Color.black);
			}

			// line thickness
			Integer x = (Integer) dc.get(CONNECTION_LINE_THICKNESS, ss);
			if (x == null)
			{
				x = new Integer(1);
			}

			// line type
			x = (Integer) dc.get(CONNECTION_LINE_TYPE, ss);
			if (x == null)
			{
				x = new Integer(2);
			}

			dc.graphics.setColor(clLineColor);

			// line style
			x = (Integer) dc.get(CONNECTION_LINE_STYLE, ss);
			if (x == null)
			{
				x = new Integer(1);
			}
			final int nLineStyle = x.intValue();

			dc.graphics.setColor(Color.darkGray);
			double dScaleFactor = 1;
			// When zoomed out, sizes are scaled by the inverse of the zoom so nubs and guide lines
			// keep their screen size. Example: scale 0.5 gives factor 2 and nubs of 16.
			if (dc.dScaleFactor < 1)
			{
				dScaleFactor /= dc.dScaleFactor;
			}
			// guide lines from the Bezier control points to the ends
			switch (nLineStyle)
			{
				case 2:
					Point2D ptNew = (Point2D) _controlPoints.elementAt(0);
					CoreGraphicsUtils.drawLine(dc.graphics, ptNew, ptStart, dScaleFactor, 3);
					CoreGraphicsUtils.drawLine(dc.graphics, ptNew, ptEnd, dScaleFactor, 3);
					break;
				case 3:
					ptNew = (Point2D) _controlPoints.elementAt(1);
					CoreGraphicsUtils.drawLine(dc.graphics, ptNew, ptEnd, dScaleFactor, 3);
					Point2D ptControl = (Point2D) _controlPoints.elementAt(0);
					CoreGraphicsUtils.drawLine(dc.graphics, ptControl, ptStart, dScaleFactor, 3);
					break;
			}
			// draw the end points
			int nSize = (int) (dScaleFactor * 8);
			CoreGraphicsUtils.drawNub(dc.graphics, nSize, ptStart);

			// Straight lines show no control point nubs. Quadratic lines show only the first,
			// cubic the first two, and polyline and spline show all of them.
			if (nLineStyle != 1)
			{
				for (int i = 0; i < _controlPoints.size(); i++)
				{
					if (!(nLineStyle == 2 && i > 0))
					{
						if (!(nLineStyle == 3 && i > 1))
						{
							Point2D pt = (Point2D) _controlPoints.elementAt(i);
							CoreGraphicsUtils.drawNub(dc.graphics, nSize, pt);
						}
					}
				}
			}
			CoreGraphicsUtils.drawNub(dc.graphics, nSize, ptEnd);
		}

	}

	/**
	 * Returns true if GraphicalConnection is to be drawn. A GraphicalConnection is not to be drawn if
	 * its 2 ends are for the same big node.
	 * 
	 * @return true, if GraphicalConnection is to be drawn. A GraphicalConnection is not to be drawn if
	 *         its 2 ends are for the same big node.
	 */
	public boolean isVisible()
	{
		if (!_bIsDrawn)
		{
			return false;
		}
		return super.isVisible();
	}

	/**
	 * Gets java.awt.Shape instance to represent shape of this GraphicalEntity in deviced coordinates.
	 * 
	 * @return java.awt.Shape instance to represent shape of this
	 *         GraphicalEntity in deviced coordinates.
	 * 
	 * @param dc
	 *            DrawingContext in which to extract graphical
	 *            informatioin
	 */
	public Shape getShape(DrawingContext dc)
	{
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}
		Shape shp = (Shape) htGraphicalData.get("GN_CURVE");
		// A copy is returned, so callers cannot change the cached path.
		return new GeneralPath(shp);
	}

	/**
	 * Gets a java.awt.Rectangle instance of the smallest rectangle that can bound around this
	 * GraphicalEntity. If the graphical data does not exist in trans, computeGraphicalData will be
	 * called to create it.
	 * 
	 * @return A java.awt.Rectangle instance of the smallest rectangle
	 *         that can bound around this GraphicalEntity.
	 * 
	 * @param dc
	 *            DrawingContext in which to extract graphical
	 *            informatioin
	 */
	public Rectangle getBounds(DrawingContext dc)
	{
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}
		// A copy is returned, so callers cannot change the cached bounds.
		return new Rectangle((Rectangle) htGraphicalData.get(BOUNDING_RECT));
	}

	/**
	 * Gets a java.awt.geom.Rectangle2D.Float instance of the region this GraphicalEntity repaints
	 * 
	 * @return java.awt.geom.Rectangle2D.Float instance of the region this GraphicalEntity repaints
	 * @param dc
	 *            DrawingContext in which to extract graphical
	 *            informatioin
	 */
	public Rectangle2D.Float getRepaintBounds(DrawingContext dc)
	{
		if (!isVisible())
		{
			return null;
		}
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}
		Rectangle2D.Float rect2df = (Rectangle2D.Float) htGraphicalData.get(REPAINT_RECT);
		if (rect2df == null)
		{
			return null;
		}
		final Rectangle2D.Float rect2dfRepaintRect = new Rectangle2D.Float();
		rect2dfRepaintRect.setFrame(rect2df);
		return rect2dfRepaintRect;
	}

	/**
	 * Returns the bounds of the curve path widened by the line thickness, used for printouts.
	 * 
	 * @return bounds needed to completely paint this connection, or <code>null</code> if it is
	 *         invisible or has no curve path.
	 * @param dc
	 *            <code>DrawingContext</code> in which to extract graphical
	 *            informatioin
	 * @see #getRepaintBounds(DrawingContext)
	 */
	public Rectangle2D getPrintBounds2D(DrawingContext dc)
	{
		if (!isVisible())
		{
			return null;
		}
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}
		final Shape shpPathCurve = (Shape) htGraphicalData.get("GN_CURVE");
		if (shpPathCurve == null)
		{
			return null;
		}

		final Rectangle2D r2d = shpPathCurve.getBounds2D();
		Integer x = (Integer) dc.get(CONNECTION_LINE_THICKNESS, getStyleSheet());
		if (x == null)
		{
			x = new Integer(1);
		}

		// Half the thickness is added on each side. Example: bounds (10,20,100,50) with thickness
		// 4 give (8,18,104,54).
		final double km = x.intValue();
		return new Rectangle2D.Double(r2d.getX() - km / 2, r2d.getY() - (km / 2), r2d.getWidth() + km,
				r2d.getHeight() + km);
	}

	/**
	 * Specifies if a point is inside an area of this GraphicalEntity that can be selected.
	 * 
	 * @return true if the point is inside an area of this GraphicalEntity
	 *         that can be selected.
	 * 
	 * @param dc
	 *            DrawingContext in which to extract graphical information
	 */
	public boolean isPtInSelectableArea(DrawingContext dc, int x, int y)
	{
		if (!isVisible())
		{
			return false;
		}
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}
		Vector vtSelectionAreas = (Vector) htGraphicalData.get(SELECTION_AREA);
		Polygon pgn = null;
		for (int i = 0; i < vtSelectionAreas.size(); i++)
		{
			if (((Polygon) vtSelectionAreas.elementAt(i)).contains(x, y))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Specifies if a rectangle is intersect with an area of this GraphicalEntity that can be
	 * selected.
	 * 
	 * @return true if the rectangle is intersect with this
	 *         GraphicalEntity.
	 * 
	 * @param dc
	 *            DrawingContext in which to extract graphical information
	 */
	public boolean intersects(DrawingContext dc, Rectangle rectIntersectWithThisRectangle)
	{
		if (!isVisible())
		{
			return false;
		}
		Hashtable htGraphicalData = (Hashtable) getTrans(dc);
		if (htGraphicalData == null)
		{
			htGraphicalData = computeGraphicalData(dc);
		}
		Vector vtSelectionAreas = (Vector) htGraphicalData.get(SELECTION_AREA);
		Polygon pgn = null;
		for (int i = 0; i < vtSelectionAreas.size(); i++)
		{
			if (CoreGraphicsUtils.intersects(((Polygon) vtSelectionAreas.elementAt(i)),
					rectIntersectWithThisRectangle))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets all control points of this <code>GraphicalConnection</code>, including its two end
	 * points.
	 * 
	 * @param dc
	 *            <code>DrawingContext</code> in which to draw its control points.
	 * @param vtControlPoints
	 *            control points Vector to be filled. If it is null, a new <code>Vector</code> would
	 *            be created and filled.
	 * @return <code>Vector</code> containing all control points of this
	 *         <code>GraphicalConnection</code>.
	 */
	public Vector getAllCtrlPts(DrawingContext dc, Vector vtControlPoints)
	{
		Hashtable ht = (Hashtable) getTrans(dc);
		if (ht == null)
		{
			ht = computeGraphicalData(dc);
		}
		if (vtControlPoints == null)
		{
			vtControlPoints = new Vector(_controlPoints.size() + 2);
		}
		// The given vector is appended to, not cleared. The order is first end, control points,
		// second end.
		vtControlPoints.add(((GraphicalNode) ht.get("GN_1"))
				.getConnectionPoint(dc,
						((Integer) ht.get("GN_1_CON_PT")).intValue()));
		for (int i = 0; i < _controlPoints.size(); i++)
		{
			vtControlPoints.add((Point2D) _controlPoints.elementAt(i));
		}
		vtControlPoints.add(((GraphicalNode) ht.get("GN_2"))
				.getConnectionPoint(dc,
						((Integer) ht.get("GN_2_CON_PT")).intValue()));
		return vtControlPoints;
	}

	/**
	 * Specifies which control point is selected by mouse clicking at the specified point.
	 * 
	 * @param dc
	 *            <code>DrawingContext</code> in which to draw its control points.
	 * @return -1 if no point is selected, 0 for the first end point, 1 and up for the control
	 *         points and the number of control points plus one for the second end point.
	 */
	public int isPtSelectingCtrlPoint(DrawingContext dc, int x, int y)
	{
		if (!isVisible())
		{
			return -1;
		}
		Hashtable ht = (Hashtable) getTrans(dc);
		if (ht == null)
		{
			ht = computeGraphicalData(dc);
		}
		// The pick aperture of 8 grows when zoomed out, e.g. 16 at scale 0.5. A hit needs both
		// distances strictly below it.
		int nPickApertureSize = 8;
		if (dc.dScaleFactor < 1)
		{
			nPickApertureSize = (int) (nPickApertureSize / dc.dScaleFactor);
		}

		// Ends are tested from the cached GN_1/GN_2, so a collapsed end is tested at its big
		// node's connection point 0. The first end wins a tie, then control points in order, then
		// the second end; the indexes match getAllCtrlPts.
		Point2D ptNew = ((GraphicalNode) ht.get("GN_1")).getConnectionPoint(dc,
				(Integer) ht.get("GN_1_CON_PT"));
		if (Math.abs(((int) ptNew.getX()) - x) < nPickApertureSize
				&& Math.abs(((int) ptNew.getY()) - y) < nPickApertureSize)
		{
			return 0; // connection point selected
		}
		for (int i = 0; i < _controlPoints.size(); i++)
		{
			ptNew = ((Point2D) _controlPoints.elementAt(i));
			if (Math.abs(((int) ptNew.getX()) - x) < nPickApertureSize
					&& Math.abs(((int) ptNew.getY()) - y) < nPickApertureSize)
			{
				return i + 1; // control point selected
			}
		}
		ptNew = ((GraphicalNode) ht.get("GN_2")).getConnectionPoint(dc,
				(Integer) ht.get("GN_2_CON_PT"));
		if (Math.abs(((int) ptNew.getX()) - x) < nPickApertureSize
				&& Math.abs(((int) ptNew.getY()) - y) < nPickApertureSize)
		{
			return _controlPoints.size() + 1; // connection point selected
		}
		return -1;
	}

	/**
	 * Adjust new connection point's position to align with the bounds of the big node
	 */
	public Point adjustBigNodeConnectionPoint(DrawingContext dc, Point pt, Vector vtPoints,
			GraphicalNode gnBigNode)
	{
		Point2D ptNew = null;
		int nNodeShape = 0;
		Integer nodeShape = null;
		// Any node that is not a concept reads the linking phrase border shape; shape 1 is the
		// fallback.
		if (gnBigNode instanceof GraphicalConcept)
		{
			nodeShape = (Integer) dc.get("nlk.base.graphicalconcept.border.shape", gnBigNode.getStyleSheet());
		}
		else
		{
			nodeShape = (Integer) dc.get("nlk.base.graphicallinkingphrase.border.shape", gnBigNode
					.getStyleSheet());
		}
		if (nodeShape == null)
		{
			nodeShape = new Integer(1);
		}
		nNodeShape = nodeShape.intValue();
		Rectangle rect = gnBigNode.getBounds(dc);

		// The big node bounds grow by 6 per side, plus 2 more for shape 3. Example: (10,10,100,40)
		// gives (4,4,112,52). pt is returned unchanged when vtPoints does not cross the border.
		rect.x -= 6;
		rect.y -= 6;
		rect.width += 12;
		rect.height += 12;
		if (nNodeShape == 3)
		{
			rect.x -= 2;
			rect.y -= 2;
			rect.width += 4;
			rect.height += 4;
		}
		if ((ptNew = CoreGraphicsUtils.getShapeVectorLineIntersect(nNodeShape, rect, vtPoints, true)) != null)
		{
			pt = new Point((int) ptNew.getX(), (int) ptNew.getY());
		}
		return pt;
	}

	/**
	 * returns a clone of this graphcal connection for copy/cut&paste. Control points and the ends
	 * of the <code>GraphicalConnection</code> get cloned too.
	 * 
	 * @param htDone
	 *            null if caller is the 1st client, other its caller's htDone
	 * @return clone of this graphcal connection for copy/cut&paste
	 * @exception CloneXcp
	 *                Caught when exceptions happened while cloning.
	 * @see #CloneConvertRefsToIDsAndAddToHT
	 */
	public Object copyForGUICutCopyPaste(Hashtable htDone) throws CloneXcp
	{
		// htDone maps originals to clones, so a node shared by several connections is cloned once.
		// A repeated visit returns the recorded clone.
		if (htDone == null)
		{
			htDone = new java.util.Hashtable(5);
		}
		else if (htDone.containsKey(this))
		{
			return htDone.get(this);
		}
		final GraphicalConnection clone = (GraphicalConnection) super.copyForGUICutCopyPaste(htDone);

		// copy control points
		if (_controlPoints != null)
		{
			try
			{
				// Control points are copied one by one, so moving the copy leaves the original's
				// points where they are.
				clone._controlPoints = new ExtVector(_controlPoints.size());
				clone.put(CONTROL_POINTS_KEY, clone._controlPoints);
				for (Enumeration enm = _controlPoints.elements(); enm.hasMoreElements();)
				{
					ExtPoint pt = (ExtPoint) enm.nextElement();
					clone._controlPoints.addElement(new ExtPoint(pt));
				}
			}
			catch (Exception e)
			{
				throw new CloneXcp(e.getMessage());
			}
		}

		// Clone its two ends' refs
		if (_firstGraphicalNode != null)
		{
			clone._firstGraphicalNode = (GraphicalNode) _firstGraphicalNode
					.copyForGUICutCopyPaste(htDone);
		}
		if (_secondGraphicalNode != null)
		{
			clone._secondGraphicalNode = (GraphicalNode) _secondGraphicalNode
					.copyForGUICutCopyPaste(htDone);
		}
		// This writes the cloned node refs and the connection points into the clone's table.
		clone.updateHashtable();
		return clone;
	}

	/**
	 * This method changes all node entity references to corresponding IDs of the referenced objects.
	 * 
	 * @param htDone
	 *            null if caller is the 1st client, other its caller's htDone
	 * @return(Object)clone of this GraphicalEntity.
	 * @exception CloneXcp
	 *                Caught when exceptions happened while cloning.
	 */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable htDone) throws CloneXcp
	{
		if (htDone == null)
		{
			htDone = new java.util.Hashtable(5);
		}
		else if (htDone.containsKey(this))
		{
			return htDone.get(this);
		}
		final GraphicalConnection clone = (GraphicalConnection) super
				.CloneConvertRefsToIDsAndAddToHT(htDone);

		// copy control points
		if (_controlPoints != null)
		{
			try
			{
				clone._controlPoints = new ExtVector(_controlPoints.size());
				clone.put(CONTROL_POINTS_KEY, clone._controlPoints);
				for (Enumeration enm = _controlPoints.elements(); enm.hasMoreElements();)
				{
					ExtPoint pt = (ExtPoint) enm.nextElement();
					clone._controlPoints.addElement(new ExtPoint(pt));
				}
			}
			catch (Exception e)
			{
				throw new CloneXcp(e.getMessage());
			}
		}

		// This must run before the id strings are put: once the fields are null it would remove
		// both node keys.
		clone.updateHashtable();
		clone._firstGraphicalNode = null;
		clone._secondGraphicalNode = null;

		if (_firstGraphicalNode != null)
		{
			// Node refs are stored as id strings, and ConvertIDsToRefs resolves them back to
			// nodes.
			clone.put(FIRST_GRAPHICAL_NODE_KEY, _firstGraphicalNode.getId().toString());
		}
		if (_secondGraphicalNode != null)
		{
			clone.put(SECOND_GRAPHICAL_NODE_KEY, _secondGraphicalNode.getId().toString());
		}
		return clone;
	}

	/**
	 * This method changes all referenced node IDs to corresponding referenced objects.
	 * <p>
	 * Basically this method uses a Hashtable to keep the association of ID-object.
	 * 
	 * @param htInsertIDsHere
	 *            the Hashtable to get ID-Object association.
	 * @param vtDone
	 *            entities already converted, null if caller is the 1st client
	 */
	public void ConvertIDsToRefs(Hashtable htInsertIDsHere, Vector vtDone)
			throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		// vtDone stops a second visit of the same connection.
		if (vtDone == null)
		{
			vtDone = new Vector(11);
		}
		else if (vtDone.contains(this))
		{
			return;
		}
		super.ConvertIDsToRefs(htInsertIDsHere, vtDone);

		Object RO;
		RO = get(FIRST_GRAPHICAL_NODE_KEY);
		// Only id strings are resolved. An id missing from htInsertIDsHere, or mapped to something
		// other than a GraphicalNode, leaves the string in place and the field unchanged.
		if (RO instanceof String)
		{
			String strID = (String) RO;
			RO = htInsertIDsHere.get(strID);
			if (RO != null && RO instanceof GraphicalNode)
			{
				_firstGraphicalNode = (GraphicalNode) RO;
				put(FIRST_GRAPHICAL_NODE_KEY, RO);
			}
		}
		RO = get(SECOND_GRAPHICAL_NODE_KEY);
		if (RO instanceof String)
		{
			String strID = (String) RO;
			RO = htInsertIDsHere.get(strID);
			if (RO != null && RO instanceof GraphicalNode)
			{
				_secondGraphicalNode = (GraphicalNode) RO;
				put(SECOND_GRAPHICAL_NODE_KEY, RO);
			}
		}
		Integer x;
		_controlPoints = (ExtVector) get(CONTROL_POINTS_KEY);
		if (null == _controlPoints)
		{
			_controlPoints = new ExtVector(CONTROL_POINTS_VECTOR_SIZE);
			put(CONTROL_POINTS_KEY, _controlPoints);
		}
		// Missing connection points default to 0 and mark the object modified; unlike
		// updateTransients, no VersionMismatchXcp is thrown.
		x = (Integer) get(FIRST_CONNECTION_POINT_KEY);
		if (null == x)
		{
			_firstNodeConnectionPoint = CONNECTION_PT_DEFAULT;
			setModified();
		}
		else
		{
			_firstNodeConnectionPoint = x.intValue();
		}
		x = (Integer) get(SECOND_CONNECTION_POINT_KEY);
		if (null == x)
		{
			_secondNodeConnectionPoint = CONNECTION_PT_DEFAULT;
			setModified();
		}
		else
		{
			_secondNodeConnectionPoint = (x).intValue();
		}

	}

	public java.lang.String[] getStyleSheetKeys()
	{
		return _styleSheetKeys;
	}

	protected static java.lang.String[] _styleSheetKeys = new String[] 
		{ CONNECTION_DIRECTION, CONNECTION_LINE_COLOR,CONNECTION_LINE_THICKNESS, 
				CONNECTION_LINE_TYPE,CONNECTION_LINE_STYLE};



	/** 
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = -4575247557158512095L;

}
