package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;

/**
 * A user registered in a soup: whether a permanent member or a visiting contributor, and the
 * cmaps the user joined to the soup (ids, keyed by their strings).
 */
public class SoupUserRegistrationInfo implements Serializable
{
	private SoupUser _soupUser;
	private boolean _isPermanentMember;
	private ExtHashtable _joinedCmaps = new ExtHashtable();

	public SoupUserRegistrationInfo(SoupUser soupUser, boolean isPermanentMember)
	{
		if (soupUser == null) throw new NullPointerException("soupUser");
		_soupUser = soupUser;
		_isPermanentMember = isPermanentMember;
	}

	public SoupUser getSoupUser() { return _soupUser; }

	public boolean isPermanentMember() { return _isPermanentMember; }

	public void setIsPermanentMember(boolean isPermanentMember) { _isPermanentMember = isPermanentMember; }

	public void joinCmap(ObjectId cmapResId) { _joinedCmaps.put(cmapResId, cmapResId); }

	public void withdrawCmap(ObjectId cmapResId) { _joinedCmaps.remove(cmapResId); }

	public boolean isCmapJoined(ObjectId cmapResId) { return _joinedCmaps.containsKey(cmapResId); }

	public boolean hasJoinedCmaps() { return !_joinedCmaps.isEmpty(); }

	public ExtHashtable getJoinedCmaps() { return _joinedCmaps; }

	private static final long serialVersionUID = 1L;
}
