package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
* Proposition is a class that is an aggregation of Connection objects.
* It represents a holistic semantic entity in which claims can be made
* about the truth or falsehood of the Proposition.
*/
public class Proposition extends Entity
{
	public Proposition()
	{
		super( TRANSIENT_VARIABLE_COUNT );
	}

	/**
	 * Constructs an Proposition object with the specified list of Connection objects.
	 *
	 * @throws InvalidParameterXcp The list is not fully linked
	 */
	public Proposition( Vector connections ) throws InvalidParameterXcp
	{
		super( TRANSIENT_VARIABLE_COUNT );
		
		if ( null == connections )
		{
			throw new java.lang.NullPointerException("connections");
		}

		_connections = new ExtVector( connections.size() );
		// updateHashtable never stores _connections, so the vector must be registered under
		// CONNECTIONS_KEY as soon as it is created.
		put( CONNECTIONS_KEY, _connections );//for so we get the padding
		
		int                 elementCount  = connections.size();
		Vector              uniqueNodes   = new Vector( elementCount );
		// This table may hold up to 2n node ids. With the default 0.75 load factor, 3n+1 avoids
		// rehashing. For example, with 4 connections there are at most 8 ids, capacity 13 and
		// threshold 9.
		Hashtable           uniqueNodeIds = new Hashtable( 3 * elementCount + 1 );
		Connection          currConn = null;
		Node                currFirstNode  = null;
		Node                currSecondNode = null;
		ObjectId            currFirstNodeId  = null;
		ObjectId            currSecondNodeId = null;

		Enumeration elements = connections.elements();
		while (elements.hasMoreElements())
		{
			currConn = (Connection) elements.nextElement();

			// Null entries are skipped, so they neither count as nodes nor break the chain.
			if ( null == currConn )
			{
				continue;
			}

			currFirstNode = currConn.getFirstNodeRef();
			currFirstNodeId = currFirstNode.getId();

			currSecondNode = currConn.getSecondNodeRef();
			currSecondNodeId = currSecondNode.getId();

			//every node in a Proposition must be unique
			if ( uniqueNodeIds.containsKey( currSecondNodeId ) )
			{
				throw new InvalidParameterXcp("node already contained in Proposition");
			}

			uniqueNodes.addElement( currConn );
			uniqueNodeIds.put( currFirstNodeId, currFirstNode );
			uniqueNodeIds.put( currSecondNodeId, currSecondNode );
		}

		//link the connections in the arg and add them to _connections
		if ( uniqueNodes.isEmpty() )
		{
			throw new InvalidParameterXcp("no connections");
		}
		Connection firstConnection  = (Connection) uniqueNodes.firstElement();
		Connection secondConnection = null;
		Node       firstNode        = firstConnection.getFirstNodeRef();

		//the first node in the first connection has to be a Concept
		if (!(firstNode instanceof Concept) )
		{
			throw new InvalidParameterXcp("first node not a Concept");
		}

		int elementCount2 = uniqueNodes.size();
		// Each connection's first node must equal the previous connection's second node. For
		// example, A-B, B-C, C-D passes, while A-B, C-D fails at index 1.
		for ( int j = 1; j < elementCount2; j++ )
		{
			secondConnection = (Connection) uniqueNodes.elementAt( j );

			if ( !firstConnection.getSecondNodeRef().getId().equals( secondConnection.getFirstNodeRef().getId() ) )
			{
				throw new InvalidParameterXcp("connections not linked");
			}
			firstConnection = secondConnection;
		}

		// Connections are copied only after every check has passed, so a rejected list adds
		// nothing to _connections.
		Enumeration elements2 = uniqueNodes.elements();
		while (elements2.hasMoreElements())
		{
			currConn = (Connection) elements2.nextElement();
			_connections.addElement( currConn );
		}
	}

	/**
	 * Constructs an Proposition object from two connected Connection objects.
	 *
	 * @throws InvalidParameterXcp Connection is not connected to the Connection list
	 */
	public Proposition( Connection firstConnection, Connection secondConnection ) throws InvalidParameterXcp
	{
		super( TRANSIENT_VARIABLE_COUNT );
		
		if ( null == firstConnection )
		{
			throw new java.lang.NullPointerException("firstConnection");
		}

		if ( null == secondConnection )
		{
			throw new java.lang.NullPointerException("secondConnection");
		}

		Node firstNodeOfFirst   = firstConnection.getFirstNodeRef();
		Node secondNodeOfFirst  = firstConnection.getSecondNodeRef();
		Node firstNodeOfSecond  = secondConnection.getFirstNodeRef();
		Node secondNodeOfSecond = secondConnection.getSecondNodeRef();
		
		if ( !( firstNodeOfFirst instanceof Concept ) )
		{
			throw new InvalidParameterXcp("first node not a Concept");
		}
		
		// The first node of the second connection is not tested here because it has to equal the
		// first connection's second node anyway.
		if ( firstNodeOfFirst.getId().equals( secondNodeOfSecond.getId() )
		     || secondNodeOfFirst.getId().equals( secondNodeOfSecond.getId() ) )
		{
			throw new InvalidParameterXcp("node already contained in Proposition");
		}
		
		//link the connections in the arg and add them to this
		if ( secondNodeOfFirst.getId().equals( firstNodeOfSecond.getId() ) )
		{
			_connections = new ExtVector( 2 );
			put( CONNECTIONS_KEY, _connections );//for so we get the padding
			_connections.addElement( firstConnection );
			_connections.addElement( secondConnection );
		}
		else
		{
			throw new InvalidParameterXcp("connections not linked");
		}
	}

	// internal use only -- DO NOT USE
	public Proposition( ObjectId id )
	{
		super( id, TRANSIENT_VARIABLE_COUNT );
	}
	
	/**
	 * Adds Connection objects to the end of the Connection list.
	 *
	 * You will get an InvalidParameterXcp if the Connection list is empty
	 * and the first node in the first Connection is not a Concept.
	 *
	 * You will get an InvalidParameterXcp if any node in the Connection list is
	 * already in the Connection list.
	 *
	 * You will get an InvalidParameterXcp if there is an argument and any node
	 * in the Connection list is already in that argument.
	 *
	 * You will get an InvalidParameterXcp if the first node of the first connection
	 * in the connections vector is not connected to the last connection in the
	 * Connection list.
	 *
	 * @param connections  List of connections
	 * @throws InvalidParameterXcp Connection list is not linked
	 * @see nlk.base.Connection
	 */
	public void addConnectionsRef( Vector connections ) throws InvalidParameterXcp
	{
		if ( null == connections )
		{
			throw new java.lang.NullPointerException("connections");
		}

		int                        elementCount  = connections.size();
		Vector               uniqueNodes   = new Vector( elementCount );//list of connections with unique nodes
		Hashtable            uniqueNodeIds = new Hashtable( 3 * elementCount + 1 );//track unique nodes
		Connection                 newConn;
		Node                 firstNode;
		Node                 secondNode;
		ObjectId                   firstNodeId;
		ObjectId                   secondNodeId;
		Connection                 firstConn;
		Connection                 prevConn;
		Connection                 currConn;
		ObjectId                   prevSecondNodeId;
		ObjectId                   currFirstNodeId;

		//get the ids in the _connections list.  They are unique
		Hashtable existingNodeIds = new Hashtable();

		//if _connections is null, make a new one
		if ( null == _connections )
		{
			_connections = new ExtVector( CONNECTIONS_VECTOR_SIZE );
			//for so we get the padding
			put( CONNECTIONS_KEY, _connections );
		} else if ( !_connections.isEmpty() )
		{
			//collect the ids of all nodes so we know of unique ones
			Enumeration et = _connections.elements();
			while (et.hasMoreElements())
			{
				currConn = (Connection) et.nextElement();

				firstNode = currConn.getFirstNodeRef();
				firstNodeId = firstNode.getId();

				secondNode = currConn.getSecondNodeRef();
				secondNodeId = secondNode.getId();

				existingNodeIds.put( firstNodeId, firstNode );
				existingNodeIds.put( secondNodeId, secondNode );
			}
	    }

		//check to make sure all new nodes in connections vector are unique
		//also, ensure there are no duplicates in the vector
		Enumeration et2 = connections.elements();
		while (et2.hasMoreElements())
		{
			newConn = (Connection) et2.nextElement();

			if ( null == newConn )
			{
				continue;
			}

			firstNode = newConn.getFirstNodeRef();
			firstNodeId = firstNode.getId();

			secondNode = newConn.getSecondNodeRef();
			secondNodeId = secondNode.getId();

			//every node in a Proposition must be unique
			if ( existingNodeIds.containsKey( secondNodeId ) )
			{
				throw new InvalidParameterXcp("node already contained in Proposition");
			}
			
			// This catches repeats within the argument itself, so its message differs from the one
			// above.
			if ( uniqueNodeIds.containsKey( secondNodeId ) )
			{
				throw new InvalidParameterXcp("node already contained in argument");
			}

			uniqueNodes.addElement( newConn );
			uniqueNodeIds.put( firstNodeId, firstNode );
			uniqueNodeIds.put( secondNodeId, secondNode );
		}

		//link the connections in the arg and add them to _connections
		if ( uniqueNodes.isEmpty() )
		{
			return;
		}
		firstConn  = (Connection) uniqueNodes.firstElement();

		//if the connection is empty then make sure that the first node
		//in the first connection is a Concept
		if ( _connections.isEmpty() )
		{
			if (!(firstConn.getFirstNodeRef() instanceof Concept))
			{
				throw new InvalidParameterXcp("first node not a Concept");
			}
		} //make sure that this connection is connected to existing ones
		else
		{
			// Appending keeps the chain. The new run's first node must equal the second node of
			// the current last connection.
			prevConn = (Connection) _connections.lastElement();

			prevSecondNodeId = prevConn.getSecondNodeRef().getId();
			currFirstNodeId = firstConn.getFirstNodeRef().getId();

			if( !prevSecondNodeId.equals( currFirstNodeId ) )
			{
				throw new InvalidParameterXcp("connections not linked");
			}
		}

		//check subsequent connections
		int elementCount2 = uniqueNodes.size();
		for ( int j = 1; j < elementCount2; j++ )
		{
			currConn = (Connection) uniqueNodes.elementAt( j );

			currFirstNodeId = currConn.getFirstNodeRef().getId();
			secondNode = firstConn.getSecondNodeRef();
			secondNodeId = secondNode.getId();

			if ( !secondNodeId.equals( currFirstNodeId ))
			{
				throw new InvalidParameterXcp("connections not linked");
			}
			firstConn = currConn;
		}

		//will only get here if no exceptions thrown, add then to the proposition
		Enumeration et = uniqueNodes.elements();
		while (et.hasMoreElements())
		{
			currConn = (Connection) et.nextElement();
			_connections.addElement( currConn );
		}
	}

	/**
	 * Appends a Connection to the end of the Connection list.
	 *
	 * You will get an InvalidParameterXcp if the Connection list is empty
	 * and the first node in newConnection is not a Concept.
	 *
	 * You will get an InvalidParameterXcp if the first node of the
	 * newConnection is not connected to the last connection in the Connection
	 * list OR if the second node of the newConnection is already in the
	 * Connection list.
	 *
	 * @param newConnection Connection to append
	 * @throws InvalidParameterXcp Connection list is not linked
	 * @see nlk.base.Connection
	 */
	public void addConnectionRef( Connection newConnection ) throws InvalidParameterXcp
	{
		if ( null == newConnection )
		{
			throw new java.lang.NullPointerException("newConnection");
		}

		//This is the map of all the unique nodes in this Proposition
		Hashtable   existingNodeIds = new Hashtable();

		//if _connections is null, make a new one
		if ( null == _connections )
		{
			_connections = new ExtVector( CONNECTIONS_VECTOR_SIZE );
			//for so we get the padding
			put( CONNECTIONS_KEY, _connections );
		} else if ( !_connections.isEmpty() )
		{
			//collect the ids of all nodes so we know of unique ones
			Enumeration et = _connections.elements();
			while (et.hasMoreElements())
			{
				Connection currConn = (Connection) et.nextElement();

				Node firstNode = currConn.getFirstNodeRef();
				ObjectId firstNodeId = firstNode.getId();

				Node secondNode = currConn.getSecondNodeRef();
				ObjectId secondNodeId = secondNode.getId();

				existingNodeIds.put( firstNodeId, firstNode );
				existingNodeIds.put( secondNodeId, secondNode );
			}
	    }

		//firstNode and first node Id must be defined outside of the branches below
		Connection firstConn = newConnection;
		Node       firstNode = newConnection.getFirstNodeRef();
		ObjectId   firstNodeId = firstNode.getId();

		//the second node of the new connection must not already be in this Proposition
		if ( existingNodeIds.containsKey( newConnection.getSecondNodeRef().getId() ) )
		{
			throw new InvalidParameterXcp("node already contained in Proposition");
		}

		//if the connection is empty then make sure that the first node
		//in the first connection is a Concept
		if ( _connections.isEmpty() )
		{
			if (!(firstNode instanceof Concept ) )
			{
				throw new InvalidParameterXcp("first node not a Concept");
			}
		} //make sure that this connection is connected to existing ones
		else
		{
			ObjectId prevSecondNodeId = ((Connection) _connections.lastElement()).getSecondNodeRef().getId();

			if ( !prevSecondNodeId.equals( firstNodeId ) )
			{
				throw new InvalidParameterXcp("connections not linked");
			}
		}

		_connections.addElement( firstConn );
	}

	/**
	 * Removes the specified connection from this proposition.
	 * This will potentially break the this proposition's
	 * linkedness, if the connection is not at the end.
	 *
	 * @param connectionId  Id of the Connection to remove
	 * @exception ItemNotFoundXcp Connection does not belong to this Proposition
	 * @see #addConnectionRef
	 * @see #addConnectionsRef
	 */
	public void removeConnection( ObjectId connectionId ) throws ItemNotFoundXcp
	{
		if ( null == connectionId )
		{
			throw new java.lang.NullPointerException("id");
		}

		if ( null == _connections )
		{
			throw new ItemNotFoundXcp();
		}

		// Other connections are not relinked, so removing a middle connection leaves a gap in the
		// chain.
		if ( !_connections.removeElement( connectionId ) )
		{
			throw new ItemNotFoundXcp();
		}
	}

	/**
	 * Gets an Enumeration of all Connection objects in this Proposition.
	 *
	 * @return  Enumeration of all Connection objects
	 */
	public Enumeration getConnectionRefs()
	{
		if ( null == _connections )
		{
			// A Proposition with no connection vector yet enumerates as empty rather than failing.
			return EmptyEnumeration.ENUMERATION;
		}

		return _connections.elements();
	}


	/**
	 * Gets the nodes in this Proposition in the order in which they occur.
	 *
	 * @return  an array of nodes
	 */
	public Node[] getNodes()
	{
		Vector nodes = new Vector();

		int count = 0;
		if ( _connections != null )
		{
			count = _connections.size();
		}
		// With n connections there are n+1 nodes: the first node of connection 0, then every
		// second node. For example, 3 connections give 4 nodes.
		if ( count > 0 )
		{
			Connection con = (Connection) _connections.elementAt( 0 );
			nodes.add( con.getFirstNodeRef() );
		}
		for (int i = 0; i < count; i++)
		{
			nodes.add( ( (Connection) _connections.elementAt( i ) ).getSecondNodeRef() );
		}

		Node[] ns = new Node[ nodes.size() ];
		for (int i = 0; i < nodes.size(); i++)
		{
			ns[ i ] = (Node) nodes.get(i);
		}
		return ns;
	}


	/**
	 * Copies transient object variables from the superclass to the child class.
	 */
	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		
		try {
			// A stored value of the wrong type is reported as an incompatible version. A missing
			// key leaves _connections null.
			_connections = (nlk.base.ExtVector)get( CONNECTIONS_KEY );
		} catch (java.lang.ClassCastException xcp) {
			throw new IncompatibleVersionXcp();
		}
	}

	/**
	 * Copies transient object variables from the child class to the superclass.
	 */
	public void updateHashtable()
	{
		super.updateHashtable();
	}

	/**
	 * Returns a debug string representation of the Proposition
	 *
	 * @return  debug string representation
	 */
	public String prettyPrint()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("Proposition:");
		buffer.append(this.getId().toString());
		buffer.append(":");
		buffer.append("\n");

		return buffer.toString();
	}

	//tests for two propositions to have the same nodes and order in the text domain
	public boolean textEquals( Object obj )
	{
		if ( !( obj instanceof Proposition ) )
		{
			return false;
		}

		Proposition other = (Proposition) obj;

		if ( this._connections == null )
		{
			if ( other == null )
			{
				return true;
			}
			return false;
		}
		if ( other == null )
		{
			return false;
		}

		Node[] nodes1 = this.getNodes();
		Node[] nodes2 = other.getNodes();

		if ( nodes1 == null )
		{
			if ( nodes2 == null )
			{
				return true;
			}
			return false;
		}
		if ( nodes2 == null)
		{
			return false;
		}

		if( nodes1.length != nodes2.length )
		{
			return false;
		}

		//since they use the same number of nodes, iterate through them
		for (int i = 0; i < nodes1.length; i++)
		{
			if (! nodes1[i].getLabel().equalsIgnoreCase( nodes2[i].getLabel() ) )
			{
				return false;
			}
		}
		return true;
	}

	public String toString()
	{
		Enumeration e = this.getConnectionRefs();
		Vector nodes = new Vector();
		boolean doFirst = true;

		// With no connections the result is the empty string, and nodes.get(0) below is never
		// reached.
		if ( !e.hasMoreElements() )
		{
			return "";
		}

		while (e.hasMoreElements())
		{
			Connection c = (Connection) e.nextElement();
			if (doFirst)
			{
				nodes.add( c.getFirstNodeRef() );
				doFirst = false;
			}
			nodes.add( c.getSecondNodeRef() );
		}

		// Labels are joined with single spaces in chain order. For example, A-B, B-C gives "A B
		// C".
		StringBuffer sb = new StringBuffer( ( (Node) nodes.get(0) ).getLabel() );
		for (int i = 1; i < nodes.size(); i++)
		{
			sb.append(" ");
			sb.append( ( (Node) nodes.get(i) ).getLabel() );
		}
		return sb.toString();
	}

	protected static final String CONNECTIONS_KEY = "_connections";

	//transient data
	protected transient ExtVector _connections;

	private static final int CONNECTIONS_VECTOR_SIZE = 6;

	// these are transients that get put into this level's hashtable
	private static final int TRANSIENT_VARIABLE_COUNT = 1;

	private static final long serialVersionUID = 4088390254693303293L;
}
