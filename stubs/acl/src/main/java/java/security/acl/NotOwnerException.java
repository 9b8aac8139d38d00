/*
 * Stand-in for an outside API: java.security.acl left the JDK in Java 14. Its interfaces, written
 * from what the access control classes of 002_nlk implement and call, are patched into java.base
 * and put on the boot class path of runs and tests (README: "stubs/").
 */
package java.security.acl;

/** Thrown when the caller is not an owner of the list. */
public class NotOwnerException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotOwnerException() {
    }
}
