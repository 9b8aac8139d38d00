/*
 * Stand-in for an outside API: java.security.acl left the JDK in Java 14. Its interfaces, written
 * from what the access control classes of 002_nlk implement and call, are patched into java.base
 * and put on the boot class path of runs and tests (README: "stubs/").
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/** The permissions granted, or denied when negative, to one principal. */
public interface AclEntry extends Cloneable {

    public boolean setPrincipal(Principal user);

    public Principal getPrincipal();

    public void setNegativePermissions();

    public boolean isNegative();

    public boolean addPermission(Permission permission);

    public boolean removePermission(Permission permission);

    public boolean checkPermission(Permission permission);

    public Enumeration<Permission> permissions();

    public String toString();

    public Object clone();
}
