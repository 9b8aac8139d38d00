package nlk.acl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.acl.NotOwnerException;
import java.util.Vector;

import org.junit.Test;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ExtDate;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.SerializingObjectDefroster;
import nlk.base.SerializingObjectFreezer;
import nlk.base.ServerId;

/** Job 5: a project's ACL grants and refuses as its entries say, to the accounts of the user's
 *  profile that the project authenticates. */
public class ProjectAclTest
{
	private static final PermissionImpl READ = new PermissionImpl("read");
	private static final PermissionImpl WRITE = new PermissionImpl("write");
	private static final PermissionImpl ADMIN = new PermissionImpl("admin");

	@Test
	public void grantsAndRefusesAsTheEntriesSay() throws Exception
	{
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

		// only bob's password is right, and guest has no entry in this project
		Vector principals = project.getProjectAuthenticator().getValidPrincipals(accounts);
		assertEquals(1, principals.size());
		PrincipalImpl bob = (PrincipalImpl) principals.elementAt(0);
		PrincipalImpl ann = new PrincipalImpl("ann");

		ProjectACL acl = project.getThisProjectACLRef();
		assertFalse(acl.getInheritFromParentACL());
		assertTrue(acl.checkPermission(bob, READ));
		assertFalse(acl.checkPermission(bob, WRITE));
		assertTrue(acl.checkPermission(ann, ADMIN));
		assertTrue(acl.isOwner(new PrincipalImpl("ANN")));

		// a denial beats the grant of the same permission; only an owner may change the list
		AclEntryImpl deny = new AclEntryImpl();
		deny.setPrincipal(bob);
		deny.setNegativePermissions();
		deny.addPermission(READ);
		try { acl.addEntry(bob, deny); fail("bob changed the list"); }
		catch (NotOwnerException expected) {}
		assertTrue(acl.addEntry(ann, deny));
		assertFalse(acl.checkPermission(bob, READ));
		assertTrue(acl.removeEntry(ann, deny));
		assertTrue(acl.checkPermission(bob, READ));

		// the ACL is kept with the project and rebuilt when it is read back
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new SerializingObjectFreezer(baos).saveObjectAsNew(project);
		Project back = (Project) new SerializingObjectDefroster(
			new ByteArrayInputStream(baos.toByteArray())).loadObject(project.getId());
		assertTrue(back.getThisProjectACLRef().checkPermission(bob, READ));
		assertFalse(back.getThisProjectACLRef().checkPermission(bob, WRITE));
		assertNull(back.getProjectAuthenticator().getValidPrincipal("bob", "guess"));
		assertEquals(bob, back.getProjectAuthenticator().getValidPrincipal("bob", "bobpw"));
	}

	private static AclEntryImpl entry(java.security.Principal p, boolean negative, PermissionImpl[] perms)
	{
		AclEntryImpl e = new AclEntryImpl();
		e.setPrincipal(p);
		if (negative) e.setNegativePermissions();
		for (int i = 0; i < perms.length; i++) e.addPermission(perms[i]);
		return e;
	}

	@Test
	public void groupEntriesGiveWayToTheMembersOwn() throws Exception
	{
		PrincipalImpl ann = new PrincipalImpl("ann"), bob = new PrincipalImpl("bob");
		GroupImpl staff = new GroupImpl("staff"), editors = new GroupImpl("editors");
		editors.addMember(bob);
		staff.addMember(editors);
		ProjectACL acl = new ProjectACL(ann);
		acl.addEntry(ann, entry(staff, false, new PermissionImpl[] {READ, WRITE, ADMIN}));
		acl.addEntry(ann, entry(editors, true, new PermissionImpl[] {ADMIN}));
		// bob gets staff's grants through editors, less what a group both grants and denies
		assertTrue(acl.checkPermission(bob, WRITE));
		assertFalse(acl.checkPermission(bob, ADMIN));
		acl.addEntry(ann, entry(bob, true, new PermissionImpl[] {WRITE}));
		assertFalse(acl.checkPermission(bob, WRITE));
		assertTrue(acl.checkPermission(bob, READ));
		assertFalse(acl.checkPermission(new PrincipalImpl("eve"), READ));
	}
}
