/*
 * Stand-in for the Windows registry library: a key read through the
 * system's "reg query" command (see Registry).
 */
package com.ice.jni.registry;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RegistryKey {

    RegistryKey(String path) {
        _path = path;
    }

    public RegistryKey openSubKey(String name) {
        return new RegistryKey(_path + "\\" + name);
    }

    /**
     * @return the value, a RegDWordValue or RegStringValue.
     * @throws Exception if the key or value does not exist.
     */
    public Object getValue(String name) throws Exception {
        Process p = new ProcessBuilder("reg", "query", _path, "/v", name).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
            for (String line; (line = in.readLine()) != null;) {
                String[] f = line.trim().split("\\s+", 3);
                if (f.length >= 2 && f[0].equalsIgnoreCase(name)) {
                    String data = (f.length == 3) ? f[2] : "";
                    if (f[1].equals("REG_DWORD")) {
                        return new RegDWordValue(Integer.decode(data).intValue());
                    }
                    return new RegStringValue(data);
                }
            }
        } finally {
            in.close();
            p.destroy();
        }
        throw new Exception("no registry value " + _path + "\\" + name);
    }

    /** A key read through "reg query" holds no handle: nothing to release. */
    public void closeKey() {
    }

    private String _path;
}
