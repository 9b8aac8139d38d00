/*
 * Stand-in for an outside API: java.security.acl left the JDK in Java 14. Its interfaces, written
 * from what the access control classes of 002_nlk implement and call, are patched into java.base
 * and put on the boot class path of runs and tests (README: "stubs/").
 */
package java.security.acl;

import java.security.Principal;

/** The owners of an access control list. */
public interface Owner {

    public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

    public boolean deleteOwner(Principal caller, Principal owner)
        throws NotOwnerException, LastOwnerException;

    public boolean isOwner(Principal owner);
}
