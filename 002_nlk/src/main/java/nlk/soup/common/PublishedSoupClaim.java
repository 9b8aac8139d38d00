package nlk.soup.common;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.BaseStorableObject;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;

/**
 * A claim published in a soup: the proposition, who published it from which cmap (public info
 * keyed by the cmap's id string), and its discussion thread if one was started.
 */
public class PublishedSoupClaim extends BaseStorableObject
{
	private SoupProposition _proposition;
	private ExtHashtable _publishers = new ExtHashtable();
	private SoupDTInfo _discussionThread;

	public PublishedSoupClaim(SoupProposition proposition)
	{
		super(0);
		if (proposition == null) throw new NullPointerException("proposition");
		_proposition = proposition;
	}

	public SoupProposition getProposition() { return _proposition; }

	void addPublisher(SoupUserPublicInfo publisher, ObjectId cmapResId) { _publishers.put(cmapResId, publisher); }

	SoupUserPublicInfo removePublisher(ObjectId cmapResId) { return (SoupUserPublicInfo) _publishers.remove(cmapResId); }

	boolean hasPublishers() { return !_publishers.isEmpty(); }

	SoupDTInfo getDiscussionThread() { return _discussionThread; }

	void setDiscussionThread(SoupDTInfo discussionThread) { _discussionThread = discussionThread; }

	/** the names of the publishers, ", " between them; each publisher's pseudonym where anonymous
	 *  taking part is allowed and the publisher chose it */
	public String convertClaimPublishersNamesToString(boolean allowAnonymousUserParticipation)
	{
		Vector names = new Vector();
		for (Enumeration e = _publishers.elements(); e.hasMoreElements(); )
		{
			String name = ((SoupUserPublicInfo) e.nextElement()).getShownName(allowAnonymousUserParticipation);
			if (!names.contains(name))
				names.addElement(name);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			sb.append((i == 0) ? "" : ", ").append(names.elementAt(i));
		return sb.toString();
	}

	private static final long serialVersionUID = 1L;
}
