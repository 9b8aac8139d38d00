/*
 * Stand-in for the Windows registry library (native code, not served by a
 * registry). Off Windows there is no registry: loading this class fails as a
 * missing native library would. On Windows, keys are read through the
 * system's "reg query" command.
 */
package com.ice.jni.registry;

public class Registry {

    public static final RegistryKey HKEY_CURRENT_USER;

    static {
        if (!System.getProperty("os.name", "").startsWith("Windows")) {
            throw new UnsatisfiedLinkError("no Windows registry on " + System.getProperty("os.name"));
        }
        HKEY_CURRENT_USER = new RegistryKey("HKCU");
    }
}
