/*
 * Packs a Lucene index directory into one jar file. The jar holds every file in that directory,
 * every file in a sibling "cbr" directory and a freshly serialized master ACL. encode() derives
 * the working directory from dirName and writes macl.obj there first. It then copies each file
 * into its own jar entry, using index.jar in the working directory unless setJarName chose another
 * name. main runs this for a directory given on the command line.
 */
package nlk.IndexServer.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import nlk.indexer.CMIndex;
import nlk.indexer.MasterACL;

/**
 * Encode the jar file
 */
public class EncodedIndex {
    private String dirName;
    private String jarName;
    private String sid;
    private MasterACL masterAcl;

    /**
     * The second argument is kept as sid. The jar name starts as null, so encode() picks the
     * default unless setJarName is called first.
     */
    public EncodedIndex(String dir, String masterAcl) {
        dirName = dir;
        jarName = null;
        sid = masterAcl;
    }

    public void encode() throws IOException {
        try {
            // Assume that everything in the directory is just a piece of
            // a lucene index.  Make a jar out of it.
            File dirHandle = new File(dirName);
            // Keeps everything up to and including the last separator. For example,
            // "/data/idx/lucene" gives "/data/idx/", so the cbr directory becomes
            // "/data/idx/cbr/". With no separator the result is "", and the paths become relative.
            String wdir = dirName.substring(0,dirName.lastIndexOf(File.separator) + 1);
            File cbrHandle = new File(wdir + "cbr/");	
            System.out.println("EncodedIndex:: working directory is " + wdir);
            if (jarName == null) {
                System.out.println("Jar file for " + dirName + " goes to "
                    + wdir + " index.jar " + "li = " + dirName.lastIndexOf("/"));
                setJarName(wdir + "index.jar");
            }
            ObjectOutputStream oostream = new ObjectOutputStream
                (new FileOutputStream(wdir + "macl.obj"));
            try {
                // The ACL is refreshed before it is written. The finally block closes macl.obj
                // even if the write fails.
                CMIndex._indexInfo.updateMasterACL();
                oostream.writeObject(CMIndex.masterAcl);
            } finally {
                oostream.close();
            }
            FileOutputStream fos = new FileOutputStream(jarName);

            JarOutputStream jos = new JarOutputStream(fos);
            try {

            File files[] = dirHandle.listFiles();
            File cbrFiles[] = cbrHandle.listFiles();
            // listFiles returns null when a path is not a readable directory; this is turned into
            // an IOException that leaves the jar empty.
            if (files == null || cbrFiles == null)
                throw new IOException("Cannot list " + dirName + " or " + cbrHandle.getPath());
            System.out.println("Encoding " + files.length + " elements from index and " + cbrFiles.length + " elements from cbr directory");
            // One extra slot holds macl.obj, so the entries run in this order: index files, then
            // cbr files, then the ACL last.
            File files2[] = new File[files.length + cbrFiles.length + 1];
            for (int ii = 0; ii < files.length; ii++)
                files2[ii] = files[ii];
            for (int ii = 0; ii < cbrFiles.length; ii++)
                files2[ii + files.length] = cbrFiles[ii];
            files2[files2.length - 1] = new File(wdir + "macl.obj"); 
            int size;
            byte dat[] = new byte[4096];
            for (int ii = 0; ii < files2.length; ii++) {
                // Entry names use forward slashes, and a drive prefix is dropped. For example,
                // "C:\d\x" becomes "/d\x" after replace gives "C:/d/x" and the first two
                // characters are removed, leaving "/d/x". The same converted name is then used to
                // open the file.
                String filename = files2[ii].getPath().replace(File.separatorChar, '/');
                if (filename.charAt(1) == ':')
                    filename = filename.substring(2);
                System.out.println("jaring " + filename);
                jos.putNextEntry( new JarEntry(filename));
                FileInputStream fis = new FileInputStream(filename);
                try {
                    while ((size = fis.read(dat)) != -1) {
                        jos.write(dat,0,size);
                    }
                } finally {
                    fis.close();
                }
            }
            } finally {
                // Closing jos also closes fos.
                jos.close();
            }
        } catch (IOException ioe) {
            System.out.println("IOException jarring directory " + dirName);
            System.out.println("  Exception is " + ioe.toString());
            ioe.printStackTrace();
            // The exception is thrown again after logging, so callers learn the jar is incomplete.
            throw ioe;
        }
    }

    public static void main(String[] args) throws IOException {
        EncodedIndex jar = new EncodedIndex(args[0],"none");
        jar.setJarName("myindex.jar");
        jar.encode();
    }

    public String getJarName() {
        return jarName;
    }

    public void setJarName(String string) {
        jarName = string;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String string) {
        dirName = string;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String string) {
        sid = string;
    }

}
