package nlk.IndexServer.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Decode the jar file
 */
public class DecodedIndex {
    private String jarName;
    private String dirName;


    public DecodedIndex(String jarFile) {
        jarName = jarFile;
        dirName = null;
    }

    public String lastDirectory(String path) {
        if (path.indexOf("cmindex.luc") >= 0) {
            return path.substring(path.indexOf("cmindex.luc"));
        }
        return path;
    }

    public boolean decode() {

        boolean completed = false;
        try {

            System.out.println("Going to open jarfile " + jarName);
            FileInputStream fis = new FileInputStream(jarName);
            JarInputStream jis = new JarInputStream(fis);

            if (dirName == null) {
                int li = jarName.lastIndexOf("/");
                String parent = jarName.substring(0,li + 1);
                System.out.println("Index directory for " + jarName + " goes to "
                    + parent + " newIdx " + "li = " + jarName.lastIndexOf("/"));
                dirName = parent + "newIdx";
            }

            System.out.println("Dir name is " + dirName);

            File dirFile = new File(dirName);
            if (!dirFile.exists()) {
                if (dirFile.mkdir() == false) {
                    System.out.println( "We had a problem creating the decoded "
                        + "index directory \n"
                        + dirName + "\n- aborting...");
                    System.exit(0);
                } else {
                    System.out.println( "Made the directory "
                        + dirFile.getAbsolutePath());
                }
            }

            String dirPath = dirFile.getCanonicalPath() + File.separator;
            int size;
            JarEntry je;
            byte data[] = new byte[4096];
            while ((je = jis.getNextJarEntry()) != null) {
                String fname = dirName + File.separator +
                    lastDirectory(je.getName());
                File f = new File(fname);
                // Skip entries that would be written outside the target directory.
                if (!f.getCanonicalPath().startsWith(dirPath)) {
                    System.out.println("Skipping entry " + je.getName());
                    continue;
                }
                File parent = new File(f.getParent());
                if (!parent.exists()) {
                    if (parent.mkdirs() == false) {
                        System.out.println("file " + parent.getAbsolutePath()
                            + " could not be created");
                    }
                }
                FileOutputStream fos = new FileOutputStream(fname);
                while ((size = jis.read(data, 0, 4096)) != -1) {
                    fos.write(data, 0, size);
                }
                fos.close();
            }
            jis.close();
            completed = true;

        } catch (IOException ioe) {
            System.out.println("IOException unjarring file " + jarName);
            System.out.println("  Exception is " + ioe.toString());
            ioe.printStackTrace();
        }
        return completed;
    }

    public static void main(String[] args) {
        DecodedIndex dec = new DecodedIndex(args[0]);
        dec.setDirName("mynewdir");
        dec.decode();
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String string) {
        dirName = string;
    }

    public String getJarName() {
        return jarName;
    }

    public void setJarName(String string) {
        jarName = string;
    }

}
