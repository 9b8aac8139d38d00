/*
 * Exercises a Soup's membership, claim publication and storage in one scenario. ann is a permanent
 * member from construction and bob is let in later by addUser; each joins with one cmap and
 * publishes a claim. Then the soup is frozen and defrosted, and bob's cmap is withdrawn from the
 * copy. Refusals are checked by SoupXcp code: 6 for a non-member joining, 8 for a wrong password
 * and 2 for a permanent member withdrawing.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import nlk.exception.soup.SoupXcp;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;

/** A soup lets in the users it names, keeps the claims their cmaps publish, and is stored whole. */
public class SoupTest
{
	@Test
	public void membersPublishClaimsThatAreStored() throws Exception
	{
		ExtVector permanent = new ExtVector();
		permanent.addElement("Ann");
		Soup soup = new Soup(null, Soup.SOUP_DOES_NOT_EXPIRE, permanent, null, false, false, true, false);
		SoupUser ann = new SoupUser(new SoupUserPublicInfo("ann", "Ann", "ann"), "secret");
		SoupUser bob = new SoupUser(new SoupUserPublicInfo("bob", "Bob", "bob"), "pw");
		ObjectId annMap = new ObjectId(), bobMap = new ObjectId();

		soup.joinCmap(ann, annMap);
		try { soup.joinCmap(bob, bobMap); fail("a non-member joined"); }
		catch (SoupXcp xcp) { assertEquals(6, xcp.getCode()); }
		// "BOB " with capitals and a trailing space still lets user id "bob" join, and "Ann" in
		// the permanent list matches "ann", so user ids match ignoring case and surrounding space.
		soup.addUser("BOB ", false);
		soup.joinCmap(bob, bobMap);
		assertTrue(soup.isUserPermanentMember("ann"));

		SoupProposition claim = new SoupProposition(new ObjectId(), "Sun  gives light");
		soup.publishClaim(claim, ann, annMap);
		// The two claims differ in case and spacing yet yield one published claim, so claims are
		// matched after case and whitespace are set aside.
		soup.publishClaim(new SoupProposition(new ObjectId(), "sun gives LIGHT"), bob, bobMap);
		assertEquals(1, soup.getSoupInfo().getPublishedSoupClaims().size());
		// Same user id, different password: code 8.
		try { soup.publishClaim(claim, new SoupUser(new SoupUserPublicInfo("bob", "Bob", "bob"), "wrong"), bobMap); fail(); }
		catch (SoupXcp xcp) { assertEquals(8, xcp.getCode()); }
		try { soup.withdrawCmap(ann, annMap); fail("a permanent member withdrew"); }
		catch (SoupXcp xcp) { assertEquals(2, xcp.getCode()); }

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new SerializingObjectFreezer(baos).saveObjectAsNew(soup);
		Soup back = (Soup) new SerializingObjectDefroster(new ByteArrayInputStream(baos.toByteArray())).loadObject();
		assertEquals(soup.getSoupModificationHistorySize(), back.getSoupModificationHistorySize());
		// Both registrations survive the freeze and defrost.
		assertEquals(2, back.getRegisteredUserids().size());

		// bob's only cmap leaves: its claim stays, published by ann alone; bob is no longer registered
		assertEquals(1, back.withdrawCmap(bob, bobMap).size());
		assertEquals(1, back.getSoupInfo().getPublishedSoupClaims().size());
		assertEquals(1, back.getRegisteredUserids().size());
		assertFalse(back.getSoupInfo().getClaimsByCmapResId(annMap).isEmpty());
	}
}
