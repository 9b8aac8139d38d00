/*
 * Stand-in for an outside API: java.security.acl left the JDK in Java 14. Its interfaces, written
 * from what the access control classes of 002_nlk implement and call, are patched into java.base
 * and put on the boot class path of runs and tests (README: "stubs/").
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/** A principal that stands for a group of principals. */
public interface Group extends Principal {

    public boolean addMember(Principal user);

    public boolean removeMember(Principal user);

    public boolean isMember(Principal member);

    public Enumeration<? extends Principal> members();
}
