/*
 * Copies, from one ResourceLink, the names and ids of the link, its target resource, its concept
 * and the concept map that holds it, so these can be read later without walking the link's object
 * graph. The constructor reaches the map through the link's resource group and node, and falls
 * back to a ConceptMap argument when that chain throws NullPointerException. getConeptMap finds
 * the matching ConceptMap among open CMapWnd windows, or else asks a resource server for a reader
 * and reads the map. The "good" server and project ids are only stored and returned for callers.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import edu.cyverix.utils.logger.LogAdmin;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponentWndInterface;

/**
 * This class implements a resource that contains all the information for
 * a resource. It is the equivqlent to ResourceLink except it also contains
 * informaton about the node and the cmap. This implementRation allows  a
 * resource link to be valid with out having the cmap that contains the
 * resource link in memory.
 * @see nlk.base.ConceptMap
 * @see nlk.base.ResourceLink
 * */
public class ResourceLinkBuilder
{
    private ObjectId _cmapId;
    private ObjectId _rlinkId;
    private ObjectId _nodeId;
    private ObjectId _resourceGroupId;
    private String _resourceName;
    private String _cmapName;
    private MIMEType _cmapType;
    private  String _rlinkRealResourceName;
    private String  _conceptName;
    private MIMEType _rlinkMIMEType;
    private ObjectId  _rrefServerId;
    private ObjectId  _rrefProjectId;
    private ObjectId  _rrefResourceId;
    private ObjectId _cmapProjectId;
    private ObjectId _cmapServerId;
    private ObjectId _goodServerId;
    private ObjectId _goodProjectId;
    private ObjectId _cmapResourceId;
    private Vector _cachedPathToResource;
    private ResourceLink _rLink;

    public ResourceLinkBuilder(ResourceLink rLink)
    {
	// No fallback map is given, so if the link cannot reach its concept map the fallback fails on
	// the null map.
	this(rLink, null);
    }

    /**
     * This constructor takes as input an instance of ResourceLink and
     * an instance of ConceptMap and creats an instance of ResourceLinkBuilder
     * @param rLink is an insatnce of ResourceLink. It should not be null.
     * @param map is an instance of ConceptMap, used when the map that
     * contains the resource link can not be reached from the link.
     *
     */
    public ResourceLinkBuilder(ResourceLink rLink, ConceptMap map)
    {
	ConceptMap cmap = null;
	// Fields assigned before a NullPointerException keep their values; the fallback fills only the
	// map fields, so _nodeId, _conceptName and the cached path can stay null, e.g. when the link's
	// cached path is null and setCachedPathToResource throws.
	try
	    {
		_rLink = rLink;
		ResourceInfo cmmapInfo = rLink.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
		_cmapServerId = cmmapInfo.getCachedServerId();
		_cmapProjectId = cmmapInfo.getCachedProjectId();
		_cmapId = cmmapInfo.getResourceId();
		_nodeId = rLink.getResourceGroupRef().getNodeRef().getId();
		_cmapName = cmmapInfo.getResourceName();
		_cmapType = cmmapInfo.getResourceMIMETypeRef();
		_conceptName = rLink.getResourceGroupRef().getNodeRef().getLabel();
		_cmapResourceId = cmmapInfo.getResourceId();
		setCachedPathToResource(rLink.getCachedPathToResource());
	    }
	catch (NullPointerException npex)
	    {
		npex.printStackTrace();
		// The argument must be non-null here, or the fallback throws NullPointerException to the
		// caller.
		cmap = map;
		ResourceInfo cmmapInfo = cmap.getResourceInfoRef();
		LogAdmin.println("The ResourceLinkBuilder could not get a Cmap from the rlink. Using '"+
				 cmmapInfo.getResourceId()+"' as Cmap Id", 1);
		_cmapId = cmmapInfo.getResourceId();
		_cmapServerId = cmmapInfo.getCachedServerId();
		_cmapProjectId = cmmapInfo.getCachedProjectId();
		_cmapName = cmmapInfo.getResourceName();
		_cmapType = cmmapInfo.getResourceMIMETypeRef();
		_cmapResourceId = cmmapInfo.getResourceId();
	    }

	// These reads are outside the try, so even in the fallback case rLink, its resource group and
	// its resource reference must be non-null.
	_rlinkId = rLink.getId();
	_resourceGroupId = rLink.getResourceGroupRef().getIdNonTransient();
	_resourceName = rLink.getResourceName(); // ResLink easy label
	_rlinkRealResourceName = rLink.getCachedResourceName();
	_rlinkMIMEType = rLink.getCachedResourceMIMEType();
	// A missing MIME type becomes "unknown/unknown"; if that cannot be built, the field stays
	// null.
	if(_rlinkMIMEType == null)
	    {
		try
		    {
			_rlinkMIMEType = new MIMEType("unknown/unknown");
		    }
		catch (Exception e)
		    {
			e.printStackTrace();
		    }
	    }
	_rrefServerId = rLink.getResourceReferenceRef().getServerId();
	_rrefProjectId = rLink.getResourceReferenceRef().getProjectId();
	_rrefResourceId = rLink.getResourceReferenceRef().getResourceId();
    }

    /**
     * The map is only checked for null; the stored link is returned whatever map is passed.
     */
    public ResourceLink getResourceLink(ConceptMap conceptMap)
	throws ItemNotFoundXcp, InvalidParameterXcp
    {
	if (conceptMap == null) throw new InvalidParameterXcp("cmap can not be null");

	return _rLink;
    }

    public ResourceLink getResourceLink()
    {
	return _rLink;
    }

    /**
     * getConeptMap returns null on any failure; the null map then makes the inner call throw
     * InvalidParameterXcp, which becomes a NullPointerException here.
     */
    public ResourceLink getResourceLink(Core core, Module module)
	throws ItemNotFoundXcp, NullPointerException
    {
	ConceptMap cmap = getConeptMap(core, module);
	try
	    {
		return (getResourceLink(cmap));
	    }
	catch (InvalidParameterXcp ipex)
	    {
		throw new NullPointerException("Could not get a concept map to look for the resource info");
	    }
    }

    /**
     * Looks for the cmap among the open cmap windows, otherwise reads it
     * from its resource server.
     */
    public ConceptMap getConeptMap(Core core, Module module)
    {
	ConceptMap cmap = null;
	CMapComponentWndInterface cmapWnd;
	ResourceInfo cInfo;
	Enumeration wnds = null;

	// If the window list cannot be obtained, wnds stays null and the loop goes straight to the
	// server read.
	try {
	    wnds = core.getAllWndInstances("CMapWnd");
	}
	catch (Exception e)
	    {
		e.printStackTrace();
	    }

	// Each pass checks one open window; a match or a server read breaks out, and a failed read
	// returns null, so the loop ends after at most one pass per window plus one.
	while(true)
	    {
		if(wnds != null && wnds.hasMoreElements())
		    {
			cmapWnd = (CMapComponentWndInterface) wnds.nextElement();

			cInfo = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
			// Only the component in focus in each window is compared, by the map's resource id.
			if(_cmapId.equals(cInfo.getResourceId()))
			    {
				cmap =  cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
				break;
			    }
			else
			    continue;
		    }
		else
		    {
			// Asks for a reader of the map's server, project and resource id with guest
			// credentials.
			GetResourceReaderEvt grr = new GetResourceReaderEvt(module, _cmapServerId, _cmapProjectId, _cmapId, "guest", "guest", null);
			GetResourceReaderRepEvt grrr = null;
			try
			    {
				EventSynchronizer es = new EventSynchronizer(core, module);
				es.reset();
				es.addEventToPost(grr);
				// One reply of type GetResourceReaderRepEvt is expected; a null reply means no
				// map.
				es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0L, 17);
				grrr = (GetResourceReaderRepEvt) es.getReplyEvent();
				if (grrr == null) {
				    return null;
				}
				// A reader that gives back something other than a ConceptMap throws
				// ClassCastException, which the catch below turns into a null result.
				cmap = (ConceptMap) grrr._resourceReader.readResource();
				break;
			    }
			catch (Exception e)
			    {
				e.printStackTrace();
				return null;
			    }

			catch (Error e)
			    {
				e.printStackTrace();
				return null;
			    }
		    }
	    }
	return cmap;
    }

    public String getResourceLinkLabel()
    {
	return _resourceName;
    }

    public String getCmapName()
    {
	return _cmapName;
    }

    /**
     * Returns the same id as getCmapResourceId, since both fields are set from the map's resource
     * id.
     */
    public ObjectId getMapId()
    {
	return _cmapId;
    }

    public MIMEType getCmapMimeType()
    {
	return _cmapType;
    }

    public String getRlinkResourceName()
    {
	return _rlinkRealResourceName;
    }

    public MIMEType getRlinkMIMEType()
    {
	return _rlinkMIMEType;
    }

    public String getConceptLabel()
    {
	return _conceptName;
    }

    public ObjectId getResRefServerId()
    {
	return _rrefServerId;
    }

    public ObjectId getResRefProjectId()
    {
	return _rrefProjectId;
    }

    public ObjectId getResRefResId()
    {
	return _rrefResourceId;
    }

    public ObjectId getCmapProjectId()
    {
	return _cmapProjectId;
    }

    public ObjectId getCmapServerId()
    {
	return _cmapServerId;
    }


    public ObjectId getCmapResourceId()
    {
	return _cmapResourceId;
    }

     /**
      * Null until set through setGoodServerId; setGoodProjectId works the same way for the project
      * id.
      */
     public ObjectId getGoodServerId()
    {
	return _goodServerId;
    }

    public void setGoodServerId(ObjectId serverId)
    {
	_goodServerId = serverId;
    }

    public ObjectId getGoodProjectId()
    {
	return _goodProjectId;
    }

    public void setGoodProjectId(ObjectId projectId)
    {
	_goodProjectId = projectId;
    }

    /**
     * Copies the elements into a new Vector, so later changes to the caller's vector do not reach
     * this one; a null argument throws NullPointerException.
     */
    public void setCachedPathToResource(Vector pathToResource)
    {
	Enumeration ph = pathToResource.elements();
	_cachedPathToResource = new Vector();
	while(ph.hasMoreElements())
	    _cachedPathToResource.add(ph.nextElement());
    }

    /**
     * Returns the internal copy itself, so changes made by a caller are seen here.
     */
    public Vector getCachedPathToResource()
    {
	return _cachedPathToResource;
    }
}
