package us.quadenia.admintool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Answers the administration tool's requests from the jar that holds a
 * service's admin window.
 */
public class AdminUtil {

    /**
     * @return the jar's Implementation-Version, or an exception if the jar
     * can't be read.
     */
    public static Serializable getVersion(String jarFile) {
        try {
            JarFile jar = new JarFile(jarFile);
            Manifest manifest = jar.getManifest();
            jar.close();
            String version = (manifest == null) ? null
                    : manifest.getMainAttributes().getValue("Implementation-Version");
            return (version == null) ? "" : version;
        } catch (Exception e) {
            return e;
        }
    }

    /**
     * @return the admin window's class name and the bytes of the jar that
     * holds it, or an exception if the jar can't be read.
     */
    public static Serializable getGui(String jarFile, String className) {
        try {
            File file = new File(jarFile);
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            for (int n = 0; n < bytes.length;) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.close();
            Vector gui = new Vector();
            gui.addElement(className);
            gui.addElement(bytes);
            return gui;
        } catch (Exception e) {
            return e;
        }
    }
}
