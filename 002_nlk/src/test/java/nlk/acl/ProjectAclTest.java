package nlk.acl;

import org.junit.Test;

/** Job 5: a project's ACL grants and refuses as its entries say, to the accounts of the user's
 *  profile that the project authenticates (the cases are in AclCases). */
public class ProjectAclTest
{
	@Test
	public void grantsAndRefusesAsTheEntriesSay() throws Exception
	{
		new AclCases().grantsAndRefusesAsTheEntriesSay();
	}

	@Test
	public void groupEntriesGiveWayToTheMembersOwn() throws Exception
	{
		new AclCases().groupEntriesGiveWayToTheMembersOwn();
	}
}
