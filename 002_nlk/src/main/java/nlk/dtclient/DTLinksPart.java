/*
 * Keeps, per node ID, a Vector of discussion-thread links inside a Resource. The map is stored in
 * the resource itself under DT_KEY, while the transient field only caches a reference to it.
 * updateTransients must run after restoration to rebind that field. Until then, or until the first
 * addDTRef, every reader acts as if there are no links.
 */
package nlk.dtclient;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtHashtable;
import nlk.base.Resource;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

public class DTLinksPart extends Resource
{
	/**
	 * Null until updateTransients finds a stored map or addDTRef creates one.
	 */
	protected transient ExtHashtable _discussionThreads;
	protected static final String DT_KEY = "_discussionThreads";
	private static final int DEFAULT_DT_HASHTABLE_SIZE = 1;
	private static final long serialVersionUID = -2248505241532604847L; 

	public DTLinksPart()
	{
		super(DEFAULT_DT_HASHTABLE_SIZE);
	}

	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		try
		{
			super.updateTransients();
			// Rebinding is needed because the transient field is not restored; a stored value of
			// another type raises ClassCastException, which is reported as an incompatible
			// version.
			_discussionThreads = (ExtHashtable)get(DT_KEY);
		}
		catch (ClassCastException e)
		{
			throw new IncompatibleVersionXcp();
		}
	}

	public void addDTRef(String nodeId, Vector linkVec)
		throws DuplicateElementXcp
	{
		if(nodeId == null)
		{
			throw new NullPointerException("Node ID");
		}

		if(linkVec == null)
		{
			throw new NullPointerException("linkVec");
		}

		if(_discussionThreads == null)
		{
			// Created lazily and registered under DT_KEY so that later get(DT_KEY) calls find this
			// same map.
			_discussionThreads = new ExtHashtable(DEFAULT_DT_HASHTABLE_SIZE);
			put(DT_KEY, _discussionThreads);
		}

		// Each node ID may be added once; a second add is rejected instead of replacing the links.
		if(_discussionThreads.containsKey(nodeId))
		{
			throw new DuplicateElementXcp(nodeId);
		}
		
		_discussionThreads.put(nodeId, linkVec);
	}

	public Vector getDTRefs(String nodeId)
		throws ItemNotFoundXcp
	{
		if(nodeId == null)
		{
			throw new NullPointerException("Node Id");
		}

		Vector refs;
		
		if(_discussionThreads == null)
		{
			throw new ItemNotFoundXcp(nodeId);
		}

		if((refs = (Vector)_discussionThreads.get(nodeId)) == null)
		{
			throw new ItemNotFoundXcp(nodeId);
		}

		return refs;
	}

	public Enumeration getDTKeys()
	{
		if(_discussionThreads == null)
		{
			return EmptyEnumeration.ENUMERATION;
		}
		return _discussionThreads.keys();
	}

	public Enumeration getDTRefs()
	{
		if(_discussionThreads == null)
		{
			return EmptyEnumeration.ENUMERATION;
		}
		return _discussionThreads.elements();
	}

	public int getNumDTs()
	{
		if(_discussionThreads == null)
		{
			return 0;
		}
		return _discussionThreads.size();
	}
}
