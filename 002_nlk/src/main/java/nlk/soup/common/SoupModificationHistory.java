/*
 * Records one change made to a soup as the name of the soup service function that made it and the
 * arguments it was given, in an Object array. Each setter builds that array, in the same parameter
 * order as the SoupInfo method of the same name where one exists, and passes it to set. One
 * instance holds one change only: a later setter call replaces the earlier record.
 */
package nlk.soup.common;

import nlk.base.BaseStorableObject;
import nlk.base.ObjectId;
import nlk.soup.utils.SoupFilter;

/**
 * One change made to a soup, kept in its modification history so that its clients can apply the
 * same change: the soup service function that made it and the arguments it was given.
 */
public class SoupModificationHistory extends BaseStorableObject
{
	/**
	 * Matches the name of the SoupInfo method that performs the change where one exists, such as
	 * "publishClaim" or "removeClaim".
	 */
	private String _serviceFunction;
	/**
	 * Stored as given, in the order the setter lists them.
	 */
	private Object[] _arguments;

	public SoupModificationHistory()
	{
		super(0);
	}

	public String getServiceFunction() { return _serviceFunction; }

	/**
	 * Overwrites both fields together, then marks the object modified so its storage picks up the
	 * new record.
	 */
	private void set(String serviceFunction, Object[] arguments)
	{
		_serviceFunction = serviceFunction;
		_arguments = arguments;
		setModified();
	}

	public void setRenameSoupHistory(String name) { set("renameSoup", new Object[] {name}); }

	public void setChangeSoupFilterTypeHistory(SoupFilter filter) { set("changeSoupFilter", new Object[] {filter}); }

	/**
	 * Same argument order as SoupInfo.publishClaim(claim, publisher, cmapResId).
	 */
	public void setPublishClaimHistory(SoupProposition claim, SoupUserPublicInfo publisher, ObjectId cmapResId)
	{
		set("publishClaim", new Object[] {claim, publisher, cmapResId});
	}

	public void setUnpublishClaimHistory(SoupProposition claim, ObjectId cmapResId)
	{
		set("unpublishClaim", new Object[] {claim, cmapResId});
	}

	public void setUnpublishCmapsClaimsHistory(ObjectId cmapResId) { set("unpublishCmapsClaims", new Object[] {cmapResId}); }

	public void setSwitchPublishedPropositionHistory(SoupProposition newProposition, ObjectId cmapResId)
	{
		set("switchPublishedProposition", new Object[] {newProposition, cmapResId});
	}

	public void setRemoveClaimHistory(SoupProposition claim) { set("removeClaim", new Object[] {claim}); }

	public void setDeleteUserClaimHistory(SoupProposition claim, ObjectId cmapResId)
	{
		set("deleteUserClaim", new Object[] {claim, cmapResId});
	}

	public void setAddDiscussionThreadHistory(SoupDTInfo info, SoupProposition claim)
	{
		set("addDiscussionThread", new Object[] {info, claim});
	}

	public void setRemoveDiscussionThreadHistory(SoupProposition claim) { set("removeDiscussionThread", new Object[] {claim}); }

	/**
	 * The boolean is boxed because the arguments are held in an Object array; the same holds for
	 * the other permission and user setters.
	 */
	public void setChangeAnonymousParticipationPermission(boolean allow)
	{
		set("changeAnonymousParticipationPermission", new Object[] {new Boolean(allow)});
	}

	public void setChangeUserUnpublishClaimsPermission(boolean allow)
	{
		set("changeUserUnpublishClaimsPermission", new Object[] {new Boolean(allow)});
	}

	/**
	 * The userid is kept as passed; it is not put through SoupUtils.toCanonicalForm here.
	 */
	public void setAddUserHistory(String userid, boolean isPermanentMember)
	{
		set("addUser", new Object[] {userid, new Boolean(isPermanentMember)});
	}

	public void setRemoveUserHistory(String userid, boolean isPermanentMember)
	{
		set("removeUser", new Object[] {userid, new Boolean(isPermanentMember)});
	}

	private static final long serialVersionUID = 1L;
}
