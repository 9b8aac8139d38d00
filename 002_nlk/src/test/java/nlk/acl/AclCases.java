package nlk.acl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Principal;
import java.security.acl.NotOwnerException;
import java.util.Arrays;
import java.util.Vector;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ExtDate;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.SerializingObjectDefroster;
import nlk.base.SerializingObjectFreezer;
import nlk.base.ServerId;

/** The cases of ProjectAclTest. They are kept out of the test class, which the test runner loads
 *  and verifies outside the test JVM, where java.security.acl is not on the boot class path. */
class AclCases
{
	/** an entry for the principal, granting (or denying when negative) the permissions named */
	private static Object entry(Object principal, boolean negative, String[] permissions)
	{
		AclEntryImpl e = new AclEntryImpl();
		e.setPrincipal((Principal) principal);
		if (negative) e.setNegativePermissions();
		for (int i = 0; i < permissions.length; i++) e.addPermission(new PermissionImpl(permissions[i]));
		return e;
	}

	public void grantsAndRefusesAsTheEntriesSay() throws Exception
	{
		PermissionImpl read = new PermissionImpl("read"), write = new PermissionImpl("write");
		ProjectAclInfo info = new ProjectAclInfo("Ann", "annpw", "admin", false);
		Vector bobs = new Vector();
		bobs.addElement("read");
		info.addEntry("bob", "bobpw", bobs);
		Project project = new Project("maps", "", "ann@host", "Ann", new ExtDate(), info);

		// the profile keeps the accounts a user gave for a server, and guest
		File dir = Files.createTempDirectory("profile").toFile();
		ServerId server = new ServerId('S');
		XmlProfileHelper profile = XmlProfileHelper.resetAccountsProfile(dir.getPath());
		profile.addPrincipal("bob", "bobpw", server);
		profile.addPrincipal("eve", "guess", server);
		Vector accounts = XmlProfileHelper.getXmlProfileHelper(dir.getPath()).getPrincipals(server);
		assertEquals(3, accounts.size());
		// an account kept with an empty password is read back at the next start
		profile.addPrincipal("amy", "", server);
		File again = Files.createTempDirectory("profile").toFile();
		Files.copy(new File(dir, "xmlconfig.xml").toPath(), new File(again, "xmlconfig.xml").toPath());
		assertEquals(Arrays.asList("amy", ""), XmlProfileHelper.getXmlProfileHelper(again.getPath()).getPrincipals(server).elementAt(2));

		// only bob's password is right, and guest has no entry in this project
		Vector principals = project.getProjectAuthenticator().getValidPrincipals(accounts);
		assertEquals(1, principals.size());
		PrincipalImpl bob = (PrincipalImpl) principals.elementAt(0);
		PrincipalImpl ann = new PrincipalImpl("ann");

		ProjectACL acl = project.getThisProjectACLRef();
		assertFalse(acl.getInheritFromParentACL());
		assertTrue(acl.checkPermission(bob, read));
		assertFalse(acl.checkPermission(bob, write));
		assertTrue(acl.checkPermission(ann, new PermissionImpl("admin")));
		assertTrue(acl.isOwner(new PrincipalImpl("ANN")));

		// a denial beats the grant of the same permission; only an owner may change the list
		AclEntryImpl deny = (AclEntryImpl) entry(bob, true, new String[] {"read"});
		try { acl.addEntry(bob, deny); fail("bob changed the list"); }
		catch (NotOwnerException expected) {}
		assertTrue(acl.addEntry(ann, deny));
		assertFalse(acl.checkPermission(bob, read));
		assertTrue(acl.removeEntry(ann, deny));
		assertTrue(acl.checkPermission(bob, read));

		// the ACL is kept with the project and rebuilt when it is read back
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new SerializingObjectFreezer(baos).saveObjectAsNew(project);
		Project back = (Project) new SerializingObjectDefroster(
			new ByteArrayInputStream(baos.toByteArray())).loadObject(project.getId());
		assertTrue(back.getThisProjectACLRef().checkPermission(bob, read));
		assertFalse(back.getThisProjectACLRef().checkPermission(bob, write));
		assertNull(back.getProjectAuthenticator().getValidPrincipal("bob", "guess"));
		assertEquals(bob, back.getProjectAuthenticator().getValidPrincipal("bob", "bobpw"));
	}

	public void groupEntriesGiveWayToTheMembersOwn() throws Exception
	{
		PrincipalImpl ann = new PrincipalImpl("ann"), bob = new PrincipalImpl("bob");
		GroupImpl staff = new GroupImpl("staff"), editors = new GroupImpl("editors");
		editors.addMember(bob);
		staff.addMember(editors);
		ProjectACL acl = new ProjectACL(ann);
		acl.addEntry(ann, (AclEntryImpl) entry(staff, false, new String[] {"read", "write", "admin"}));
		acl.addEntry(ann, (AclEntryImpl) entry(editors, true, new String[] {"admin"}));
		// bob gets staff's grants through editors, less what a group both grants and denies
		assertTrue(acl.checkPermission(bob, new PermissionImpl("write")));
		assertFalse(acl.checkPermission(bob, new PermissionImpl("admin")));
		acl.addEntry(ann, (AclEntryImpl) entry(bob, true, new String[] {"write"}));
		assertFalse(acl.checkPermission(bob, new PermissionImpl("write")));
		assertTrue(acl.checkPermission(bob, new PermissionImpl("read")));
		assertFalse(acl.checkPermission(new PrincipalImpl("eve"), new PermissionImpl("read")));
	}
}
