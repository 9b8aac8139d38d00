package nlk.soup.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.soup.utils.SoupFilter;

/**
 * The claims of a soup and its settings. Each claim is kept once, under the canonical form of its
 * proposition, with the cmaps it is published from; the claims of each cmap are also kept under
 * the cmap's id string. A claim no cmap publishes any longer leaves the soup.
 */
public class SoupInfo implements Serializable
{
	private SoupFilter _soupFilter;
	private boolean _allowAnonymousUserParticipation;
	private boolean _allowUsersToUnpublishClaims;
	private ExtHashtable _publishedSoupClaims = new ExtHashtable();
	private ExtHashtable _claimsByCmapResId = new ExtHashtable();

	public SoupInfo(SoupFilter soupFilter, boolean allowAnonymousUserParticipation,
		boolean allowUsersToUnpublishClaims)
	{
		_soupFilter = soupFilter;
		_allowAnonymousUserParticipation = allowAnonymousUserParticipation;
		_allowUsersToUnpublishClaims = allowUsersToUnpublishClaims;
	}

	public void setSoupFilter(SoupFilter soupFilter) { _soupFilter = soupFilter; }

	public boolean allowAnonymousUserParticipation() { return _allowAnonymousUserParticipation; }

	public void setAllowAnonymousUserParticipation(boolean allow) { _allowAnonymousUserParticipation = allow; }

	public boolean allowUsersToUnpublishClaims() { return _allowUsersToUnpublishClaims; }

	public void setAllowUsersToUnpublishClaims(boolean allow) { _allowUsersToUnpublishClaims = allow; }

	/** the claims, keyed by canonical form */
	public ExtHashtable getPublishedSoupClaims() { return _publishedSoupClaims; }

	/** for each cmap id string, its claims keyed by canonical form */
	public ExtHashtable getClaimsByCmapResId() { return _claimsByCmapResId; }

	/** the claims of the cmap, keyed by canonical form; empty if it publishes none */
	public ExtHashtable getClaimsByCmapResId(ObjectId cmapResId)
	{
		ExtHashtable claims = (ExtHashtable) _claimsByCmapResId.get(cmapResId);
		return (claims == null) ? new ExtHashtable() : claims;
	}

	public void publishClaim(SoupProposition claim, SoupUserPublicInfo publisher, ObjectId cmapResId)
	{
		String canonicalForm = claim.toCanonicalForm();
		PublishedSoupClaim published = (PublishedSoupClaim) _publishedSoupClaims.get(canonicalForm);
		if (published == null)
		{
			published = new PublishedSoupClaim(claim);
			_publishedSoupClaims.put(canonicalForm, published);
		}
		published.addPublisher(publisher, cmapResId);
		ExtHashtable cmapClaims = (ExtHashtable) _claimsByCmapResId.get(cmapResId);
		if (cmapClaims == null)
		{
			cmapClaims = new ExtHashtable();
			_claimsByCmapResId.put(cmapResId, cmapClaims);
		}
		cmapClaims.put(canonicalForm, published);
	}

	/** takes the cmap off the claim's publishers; returns the discussion thread of the claim if
	 *  the claim left the soup with it, else null */
	public SoupDTInfo unpublishClaim(SoupProposition claim, ObjectId cmapResId)
	{
		PublishedSoupClaim published = unpublish(claim.toCanonicalForm(), cmapResId);
		return (published == null || published.hasPublishers()) ? null : published.getDiscussionThread();
	}

	/** unpublishes every claim of the cmap; returns those claims */
	public ExtVector unpublishCmapsClaims(ObjectId cmapResId)
	{
		ExtVector claims = new ExtVector();
		Vector canonicalForms = new Vector(Collections.list(getClaimsByCmapResId(cmapResId).keys()));
		for (int i = 0; i < canonicalForms.size(); i++)
			claims.addElement(unpublish((String) canonicalForms.elementAt(i), cmapResId));
		return claims;
	}

	/** the cmap publishes newProposition in place of its claim of the same proposition id */
	public void switchPublishedProposition(SoupProposition newProposition, ObjectId cmapResId)
	{
		for (Enumeration e = getClaimsByCmapResId(cmapResId).elements(); e.hasMoreElements(); )
		{
			PublishedSoupClaim published = (PublishedSoupClaim) e.nextElement();
			if (published.getProposition().getId().equals(newProposition.getId()))
			{
				SoupUserPublicInfo publisher = unpublishPublisher(published, cmapResId);
				publishClaim(newProposition, publisher, cmapResId);
				return;
			}
		}
	}

	/** takes the claim out of the soup and every cmap; returns its discussion thread */
	public SoupDTInfo removeClaim(SoupProposition claim)
	{
		String canonicalForm = claim.toCanonicalForm();
		PublishedSoupClaim published = (PublishedSoupClaim) _publishedSoupClaims.remove(canonicalForm);
		Vector cmapResIds = new Vector(Collections.list(_claimsByCmapResId.keys()));
		for (int i = 0; i < cmapResIds.size(); i++)
		{
			String cmapResId = (String) cmapResIds.elementAt(i);
			ExtHashtable cmapClaims = (ExtHashtable) _claimsByCmapResId.get(cmapResId);
			cmapClaims.remove(canonicalForm);
			if (cmapClaims.isEmpty())
				_claimsByCmapResId.remove(cmapResId);
		}
		return (published == null) ? null : published.getDiscussionThread();
	}

	public void addDiscussionThread(SoupDTInfo info, SoupProposition claim)
	{
		PublishedSoupClaim published = (PublishedSoupClaim) _publishedSoupClaims.get(claim.toCanonicalForm());
		if (published != null)
			published.setDiscussionThread(info);
	}

	/** returns the claim's discussion thread, which it no longer holds */
	public SoupDTInfo removeDiscussionThread(SoupProposition claim)
	{
		PublishedSoupClaim published = (PublishedSoupClaim) _publishedSoupClaims.get(claim.toCanonicalForm());
		if (published == null)
			return null;
		SoupDTInfo info = published.getDiscussionThread();
		published.setDiscussionThread(null);
		return info;
	}

	private PublishedSoupClaim unpublish(String canonicalForm, ObjectId cmapResId)
	{
		ExtHashtable cmapClaims = (ExtHashtable) _claimsByCmapResId.get(cmapResId);
		PublishedSoupClaim published = (cmapClaims == null) ? null : (PublishedSoupClaim) cmapClaims.get(canonicalForm);
		if (published != null)
			unpublishPublisher(published, cmapResId);
		return published;
	}

	private SoupUserPublicInfo unpublishPublisher(PublishedSoupClaim published, ObjectId cmapResId)
	{
		String canonicalForm = published.getProposition().toCanonicalForm();
		ExtHashtable cmapClaims = (ExtHashtable) _claimsByCmapResId.get(cmapResId);
		cmapClaims.remove(canonicalForm);
		if (cmapClaims.isEmpty())
			_claimsByCmapResId.remove(cmapResId);
		SoupUserPublicInfo publisher = published.removePublisher(cmapResId);
		if (!published.hasPublishers())
			_publishedSoupClaims.remove(canonicalForm);
		return publisher;
	}

	private static final long serialVersionUID = 1L;
}
