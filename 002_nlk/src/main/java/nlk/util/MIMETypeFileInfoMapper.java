package nlk.util;

import cf.CheckFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.MIMEType;

/**
 * Utility class used to map file extensions to MIMETypes and vice-versa.
 *
 *
 */
public class MIMETypeFileInfoMapper {

    /**
     * MIMETYPE extensions hash table.  key - MIMETYPE, value - vector of file extensions.
     */
    private static Hashtable _mimeTypeToExt = new Hashtable();

    /**
     * Extensions MIMETypes hashtable. key - extension value - MIMETYPE.
     */
    private static Hashtable _extToMimeType = new Hashtable();

    /**
     * Persistent MIMETYPE extensions hash table.  key - MIMETYPE, value - vector of file extensions.
     */
    private static Hashtable _persistentMimeTypeToExt = new Hashtable();

    /**
     * Persistent Extensions MIMETypes hashtable. key - extension value - MIMETYPE.
     */
    private static Hashtable _persistentExtToMimeType = new Hashtable();

    /**
     * Internal instance of the mapper.
     */
    private static MIMETypeFileInfoMapper _internalMapperObj = new MIMETypeFileInfoMapper();


    /**
     * Returns MIMEType based on the <code>file</code> extension.
     *
     * @param file (File)
     * @return nlk.base.MIMEType
     */
    public static MIMEType getMIMEType(File file) {
        // Directories are checked before the name, so every directory maps to the project type
        // whatever its name.
        return getMIMEType(file.getName(), file.isDirectory());
    }//end getMIMEType


    /**
     * Returns MIMEType based on the <code>file</code> name; when that type
     * is unknown, the extension reported by <code>CheckFile</code> is looked
     * up in the mapping tables instead.
     *
     * @param file (File)
     * @return nlk.base.MIMEType
     */
    public static MIMEType getMIMETypeThorough(File file) {

        // Name-based lookup comes first; the extension from CheckFile is consulted only when the
        // name yields the unknown type.
        MIMEType mimeType = getMIMEType(file);
        if (mimeType.equals(new MIMEType("x-unknown", "x-unknown"))) {
            MIMEType ret = mimeType;
            try {
                // Any exception here is swallowed, and the name-based unknown type stays the
                // answer.
                ret = getMIMETypeFromFileExtension(CheckFile.getExtension(file));
            }
            catch (Exception ne) {
            }
            // A null means no table maps that extension, so the unknown type is returned instead
            // of null.
            if (ret != null)
                return ret;
        }
        return mimeType;
    }//end getMIMEType


    /**
     * Given a <code>filename</code>, parses it into the filename and file extension.
     * The extension is then used to determine the MIME type.
     * The <code>directory</code> parameter is used to determine whether or not
     * the file is a directory and to return the notion of a MIME type for
     * directories.  This MIME type for directories is<pre>
     * x-nlk-project/x-binary.</pre>
     *
     * @param filename (String) The filename. This must be the name,
     * it cannot be the relative pathname, etc ...
     * @param directory (boolean)
     * @return nlk.base.MIMEType
     */
    public static MIMEType getMIMEType(String filename, boolean directory) {

        // This comes before the null check, so a null filename with directory true still returns
        // the project type.
        if (directory) {
            return new MIMEType("x-nlk-project", "x-binary");
        }
        if (filename == null)
            throw new NullPointerException("filename");

        int dot = filename.lastIndexOf('.');
        // The extension must have at least one character after the last dot: "name." is unknown,
        // while ".profile" gives ".profile".
        if (dot != -1 && ((dot + 1) < filename.length())) {
            // The extension keeps its leading dot, e.g. "Report.TXT" becomes ".TXT", then ".txt"
            // below, so table keys must include the dot to match.
            String ext = filename.substring(dot);
            if (ext == null) {
                return new MIMEType("x-unknown",
                                    "x-unknown");
            }
            ext = ext.toLowerCase();
            // A persistent mapping wins over a regular one for the same extension.
            String mimeType = (String) _persistentExtToMimeType.get(ext);
            if (mimeType == null) {  // Not found in persistent table, look in regular table.
                mimeType = (String) _extToMimeType.get(ext);
            }
            if (mimeType == null) {
                return new MIMEType("x-unknown",
                                    "x-unknown");
            }
            // Any exception while building the type from the stored string is reported as the
            // unknown type, never thrown.
            try {
                return new MIMEType(mimeType);
            }//end try
            catch (Exception e) {
                return new MIMEType("x-unknown",
                                    "x-unknown");
            }
        }//end if
        else {
            return new MIMEType("x-unknown",
                                "x-unknown");
        }
    }//end getMIMEType


    /**
     * Given a file extension, returns the associated MIME type, looking
     * first in the persistent table and then in the regular table.
     * If no match is made, <code>null</code> is returned.
     *
     * @param fileExtension (String)
     * @return nlk.base.MIMEType
     */
    public static MIMEType getMIMETypeFromFileExtension(String fileExtension) {

        if (fileExtension == null) {
            return null;
        }
        // Lowercased to match keys, which the add methods always store in lower case.
        fileExtension = fileExtension.toLowerCase();
        String mimeType = (String) _persistentExtToMimeType.get(fileExtension);
        if (mimeType == null) // Not found in persistent table, look in regular table.
            mimeType = (String) _extToMimeType.get(fileExtension);

        // A missing mapping reaches the constructor as null; the null return for unknown
        // extensions relies on any exception here being caught.
        try {
            return new MIMEType(mimeType);
        }//end try
        catch (Exception e) {
            return null;
        }
    }//end getMIMEType


    /**
     * Parse out and return the "resourceName" portion of a file name.
     * If the MIME type is unknown
     * (i.e. there is no mapping registered for this type of document),
     * or its major type is x-nlk-project,
     * then the <code>filename</code> is returned untouched.
     * The extension is only removed when the MIME type derived from
     * the <code>filename</code> matches <code>mimeType</code>.
     *
     * @param filename (String)
     * @param mimeType (nlk.base.MIMEType)
     * @return java.lang.String
     */
    public static String getResourceName(String filename, MIMEType mimeType) {

        String resourceName = null;
        // A null mimeType throws here.
        if (mimeType.equals(new MIMEType("x-unknown",
                                         "x-unknown"))
                || mimeType.getMajorType().equals("x-nlk-project")) {
            resourceName = filename;
        }
        else if (getMIMEType(filename, false).equals(mimeType)) {
            resourceName = removeFileExtension(filename);
        }
        // Neither branch matched, so the name is kept whole.
        if (resourceName == null)
            resourceName = filename;

        return resourceName;
    }//end getResourceName


    /**
     * Given a MIME type, returns the (first) associated file extension.
     * If none is found, an empty file extension string is returned.
     *
     * @param mimeType (nlk.base.MIMEType)
     * @return String
     */
    public static String getFileExtension(MIMEType mimeType) {

        if (mimeType == null) {
            return "";
        }
        // Keys are lowercased when added, so the type string is lowercased to match.
        String type = mimeType.toString().toLowerCase();
        // Unlike extension lookups, the regular table wins here; persistent extensions are used
        // only when the regular table has no entry for the type.
        Vector fileExtensions = (Vector) _mimeTypeToExt.get(type);
        if (fileExtensions == null) {
            // No file extensions associated with this
            // MIMETYPE, check persistent mapping table.
            fileExtensions = (Vector) _persistentMimeTypeToExt.get(type);
        }
        // The first extension added for the type is returned; an empty string, not null, means
        // none.
        if ((fileExtensions == null) || (fileExtensions.size() == 0)) {
            return "";
        } else
            return (String) fileExtensions.elementAt(0);
    }//end getFileExtension


    /**
     * Given a MIME type, returns all of the associated file extensions.
     * If none are found, an empty vector is returned; <code>null</code>
     * is returned only when <code>mimeType</code> is <code>null</code>.
     *
     * @param mimeType (nlk.base.MIMEType)
     * @return java.util.vector
     */
    public static Vector getFileExtensions(MIMEType mimeType) {

        if (mimeType == null) {
            return null;
        }
        String type = mimeType.toString().toLowerCase();
        int i;
        // A new Vector is returned, so callers can change it without touching the tables.
        Vector ret = new Vector();

        Vector fileExtensions = (Vector) _mimeTypeToExt.get(type);
        Vector persistentFileExtensions = (Vector) _persistentMimeTypeToExt.get(type);
        if (fileExtensions == null) {
        }//end if
        else {
            // Regular extensions come first, then persistent ones; an extension in both appears
            // twice.
            for (i = 0; i < fileExtensions.size(); i++)
                ret.addElement(fileExtensions.elementAt(i));
        }//end else
        if (persistentFileExtensions == null) {
        }//end if
        else {
            for (i = 0; i < persistentFileExtensions.size(); i++)
                ret.addElement(persistentFileExtensions.elementAt(i));
            return ret;
        }//end else
        return ret;
    }//end getFileExtensions


    /**
     * Removes the file extension (everything from the last '.') and returns
     * the remaining file name.
     * If filename has no extension,
     * the name is returned as is.
     * The same name is returned when the parameter is "." or "..".
     *
     * @param filename (String)
     * @return java.lang.String
     */
    public static String removeFileExtension(String filename) {

        // These names are all dots and would otherwise be cut to "" or ".".
        if (filename.equals(".") || (filename.equals(".."))) {
            return filename;
        }
        int dot = filename.lastIndexOf('.');
        if (dot < 0) {
            return filename;
        }
        // Only the last extension is removed: "a.b.c" gives "a.b", and ".profile" gives "".
        return filename.substring(0, dot);
    }//end removeFileExtension


    /**
     * Add information to the table that maps MIME types to file
     * extensions and vice-versa.
     *
     * @param mimeType (String)
     * @param extension (String)
     */
    public static void addMIMETypeInfo(String mimeType, String extension) {

        // Both values are lowercased so lookups, which lowercase their input, match regardless of
        // case. Null arguments throw here.
        mimeType = mimeType.toLowerCase();
        extension = extension.toLowerCase();

        Vector fileExtensions = (Vector) _mimeTypeToExt.get(mimeType);
        if (fileExtensions == null) {
            fileExtensions = new Vector();
            _mimeTypeToExt.put(mimeType, fileExtensions);
        }
        // Duplicates are not filtered: adding the same pair twice lists the extension twice.
        fileExtensions.addElement(extension);
        // Re-mapping an extension to another type replaces it here, but the old type's vector
        // still lists it.
        _extToMimeType.put(extension, mimeType);
    }//end addMIMETypeInfo


    /**
     * Add information to the hashtable that maps persistent MIME types
     * to file extensions and vice-versa.  This information is stored in
     * separate hash tables.
     *
     * @param mimeType (String)
     * @param extension (String)
     */
    public static void addPersistentMIMETypeInfo(String mimeType, String extension) {

        mimeType = mimeType.toLowerCase();
        extension = extension.toLowerCase();

        Vector fileExtensions = (Vector) _persistentMimeTypeToExt.get(mimeType);
        if (fileExtensions == null) {
            fileExtensions = new Vector();
            _persistentMimeTypeToExt.put(mimeType, fileExtensions);
        }
        // The same duplicate and re-mapping rules hold as for the regular tables.
        fileExtensions.addElement(extension);
        _persistentExtToMimeType.put(extension, mimeType);
    }//end addPersistentMIMETypeInfo


    /**
     * Loads the MIME type mapping information.  The mappings
     * file is parsed and mappings are added to the in-memory
     * dynamic mappings tables.
     *
     * @param mappingsLoader (MappingsLoader) - provides the java.io.InputStream to read
     * @param persistent (boolean)
     */
    public static void load(MappingsLoader mappingsLoader, boolean persistent) {
        String extension = null;
        String type = null;
        StringTokenizer st = null;

        System.out.println("MIMETypeFileInfoMapper: load (persistent == " + persistent + ")");

        BufferedReader in = null;
        try {
            // Read with the platform default charset.
            InputStreamReader isr = new InputStreamReader(mappingsLoader.getInputStream());
            in = new BufferedReader(isr);
            String str;
            boolean done = false;
            while (!done) {
                str = in.readLine();
                // Only "END" and the marker line are recognised; other lines are skipped.
                if (str.equalsIgnoreCase("END"))
                    done = true;
                else if (str.equalsIgnoreCase("MIMETYPE_FILEEXTENSION")) {
                    // The line after the marker must be "type|extension".
                    str = in.readLine();
                    st = new StringTokenizer(str, "|");
                    type = st.nextToken();
                    extension = st.nextToken();
                    // StringTokenizer never returns empty tokens, so "type|" cannot express an
                    // empty extension; the placeholder "empty.string" stands for it.
                    if (extension.equalsIgnoreCase("empty.string")) {
                        extension = "";
                    }//end if
                    System.out.println("mimeTypeMapper: adding " + type + " '" + extension + "'");
                    if (persistent) {
                        addPersistentMIMETypeInfo(type, extension);
                    }
                    else {
                        addMIMETypeInfo(type, extension);
                    }
                }//end if
            }//end while
        }//end try
        catch (Exception e) {
            // Any exception stops loading; mappings added before it remain in the tables.
            e.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
        }
    }//end load


}//end of MIMETypeFileInfoMapper.java ...
