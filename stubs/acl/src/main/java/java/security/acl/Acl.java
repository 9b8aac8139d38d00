/*
 * Stand-in for an outside API: java.security.acl left the JDK in Java 14. Its interfaces, written
 * from what the access control classes of 002_nlk implement and call, are patched into java.base
 * and put on the boot class path of runs and tests (README: "stubs/").
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/** An access control list: entries that grant or deny permissions to principals. */
public interface Acl extends Owner {

    public void setName(Principal caller, String name) throws NotOwnerException;

    public String getName();

    public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    public Enumeration<Permission> getPermissions(Principal user);

    public Enumeration<AclEntry> entries();

    public boolean checkPermission(Principal principal, Permission permission);

    public String toString();
}
