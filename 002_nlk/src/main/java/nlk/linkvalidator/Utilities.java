/*
 * Looks up the folder path leading to a resource by posting a path request event through an
 * EventSynchronizer and waiting for its one reply, then turns that reply into a Vector of path
 * entries. Both findKnolegeModel overloads run this lookup and return the first entry whose MIME
 * minor type is x-nlk-knowledgemodel, or null when none matches or the lookup failed.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;

public class Utilities
{

	/**
	 * Takes the server, project and resource ids from the cached values of the given ResourceInfo
	 * and behaves like the id-based overload.
	 */
	public static ResourceInfo findKnolegeModel(
		Module module,
		Core core,ResourceInfo ri)
	{
		java.util.Vector v=
			findRlinkPath(module,core,ri.getCachedServerId(),
				ri.getCachedProjectId(),ri.getResourceId()	);
		if (v==null)
			return null;
		
		for (int i=0;i<v.size();i++)
		{
			ResourceInfo ri2=(ResourceInfo)v.elementAt(i);

			// Entries are checked in the order findRlinkPath builds them, so the first match in
			// that reversed list is returned.
			if (ri2.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel"))
			{
				System.out.println("Knolege model found");
				return ri2;
			}
		}
		return null;
	}


	public static ResourceInfo findKnolegeModel(
		Module module,
		Core core,ObjectId serverId,ObjectId projectId,
		ObjectId resourceId)
	{
		java.util.Vector v=
			findRlinkPath(module,core,serverId,projectId,resourceId);
		if (v==null)
			return null;
		
		for (int i=0;i<v.size();i++)
		{
			ResourceInfo ri2=(ResourceInfo)v.elementAt(i);

			if (ri2.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel"))
			{
				System.out.println("Knolege model found");
				return ri2;
			}
		}
		return null;

		
	}

	public static Vector  findRlinkPath(
		Module module,
		Core core,ObjectId serverId,ObjectId projectId,
		ObjectId resourceId)
	{
		try
		{

			GetResourceInfoPathToResourceEvt evt=
				new  GetResourceInfoPathToResourceEvt(module, serverId, projectId,
					resourceId,"guest","guest");

			EventSynchronizer eventSynchronizer=
				new EventSynchronizer(core,module);

			eventSynchronizer.addEventToPost(evt);
			eventSynchronizer.addExpectedReplyEvent(
				new GetResourceInfoPathToResourceRepEvt());
			eventSynchronizer.setNrExpectedReplies(1);
			eventSynchronizer.setTimeout(-1);
			eventSynchronizer.go(0L, 17);

			GetResourceInfoPathToResourceRepEvt revt=
				(GetResourceInfoPathToResourceRepEvt)eventSynchronizer.getReplyEvent();
			java.util.Vector v=new java.util.Vector();

			if(revt._folderPath!=null)
			{
				// Starts one before the last element, so the last element of the reply path is
				// left out and the order is reversed; for a reply path [a, b, c, d] the result is
				// [c, b, a], and null entries are skipped.
				for (int i= revt._folderPath.size()-2;i>=0;i--)
				{
	
					if (revt._folderPath.elementAt(i) instanceof ResourceInfo)
						v.add((ResourceInfo)revt._folderPath.elementAt(i));
					else if (revt._folderPath.elementAt(i)!=null)
						v.add((PlaceInfo)revt._folderPath.elementAt(i));
	
				}
				return v;
			}
			else return v;
		}
		catch(Exception e)
		{
			// Any failure, including a failed cast of a reply entry, is printed and returns null;
			// a reply without a path returns an empty Vector instead.
			e.printStackTrace();
		
		}
		return null;	
	}
}
