/*
 * Builds one resource file from named parts streamed in by a caller, then puts it in place of the
 * resource's current file. The constructor works out the destination path through ProjectManager
 * and notes whether the existing file is a zip. beginWritingResource creates a private directory
 * under the shared root scratch directory, writePart appends each chunk to one file per part
 * there, and doneWritingResource closes those streams. It then either uses the single part file as
 * is or packs every part, plus the old zip's entries that were neither rewritten nor listed for
 * deletion, into a new zip. Last it records the new size, swaps the file in, removes the scratch
 * directory and syncs the ResourceInfo. Calls must come in that order, and the static helpers own
 * the scratch-directory state that all instances share.
 */
package nlk.resio;

import edu.cyverix.io.ExceptionLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.TextUtils;

/**
 * One write session for one resource, kept by the caller between calls; _tmpdir stays null until
 * beginWritingResource, and its being non-null is what marks a session as started.
 */
public class WriteInfo implements Serializable {

    /* metadata */
    private ObjectId _resourceId;
    /**
     * Handed back by both done methods, after its resource size has been updated to the length of
     * the new file.
     */
    private ResourceInfo _resourceInfo; /* return in doneWriting calls */
    /**
     * Absolute path of this session's own directory; part files and any temporary zip are created
     * inside it.
     */
    private String _tmpdir;

 public WriteInfo (ResourceInfo resourceInfo) throws ResioXcp {
    // The resource id is read from resourceInfo here, so a null resourceInfo fails on this call
    // before the null checks of the other constructor run.
    this (resourceInfo.getResourceId(), resourceInfo);
 }
    /* constructor */
    public WriteInfo (ObjectId resourceId, ResourceInfo resourceInfo)
                                throws ResioXcp {
        // Prefix for every console line this method prints, so output can be traced back to it.
        String badMethodName = "WriteInfo::<init>: ";

        if (resourceId == null)
            throw new NullPointerException ("resourceId");
        if (resourceInfo == null)
            throw new NullPointerException ("resourceInfo");

                // The root scratch directory is read again on the next line and its path is taken,
                // so ensureRootScratchDirectoryExists must already have set it before any
                // WriteInfo is constructed.
                getRootScratchDirectory();
                System.out.println (badMethodName + "We will use directory " +
                                getRootScratchDirectory().getAbsolutePath() +
                                " for copying and creating resources." );
        _resourceId = resourceId;
        _resourceInfo = resourceInfo;

                // The destination is the parent folder's path joined with the resource's filename;
                // both are looked up through ProjectManager from the resource id.
                _parentPathname = ProjectManager.findPathname (ProjectManager.getParentId(_resourceId));
                System.out.println (badMethodName + "_parentPathname = " + _parentPathname);
                _resourceFilename = ProjectManager.makePathname (_parentPathname, _resourceInfo.getFilename());
                System.out.println (badMethodName + "_resourceInfoFilename = " + _resourceFilename);
                // Only an existing zip sets this flag; it later forces zip output and makes
                // doneWritingResource copy the old entries that were not replaced.
                if (ProjectManager.inZipFormat (_resourceFilename))
                {
                        System.out.println (badMethodName + "" + _resourceFilename + " is a Zip File");
                        _existingResourceFileIsMultipart = true;
                }
        System.out.println (badMethodName + "returning with no errors.");
    }



    public void beginWritingResource () throws ResioXcp {
        String badMethodName = "WriteInfo::beginWritingResource: ";

        // A WriteInfo allows one session; a second call, even after doneWritingResource, finds
        // _tmpdir set and throws 51 with the id and its path.
        if (_tmpdir != null) {
                    System.out.println (badMethodName + "_tmpdir already exists, is " + TextUtils.quote(_tmpdir));
            throw new ResioXcp (51,
                            _resourceId.toString() + ":" +
                            ProjectManager.debugFindPathname(_resourceId));
        }

            // createTmpDir uses the root scratch directory when it is set, otherwise the system
            // temporary directory, so two sessions never share part files.
            _tmpdir =
                                createTmpDir().getAbsolutePath();

        // Both tables are keyed by part name: one holds the open stream of each part, the other
        // the content type given with that part's first chunk.
        _outputStreams = new Hashtable();
                _contentTypes  = new Hashtable();
                System.out.println (badMethodName + "created _outputStreams Hashtable.");
        // Each successful step refreshes this time, and tooOld measures idle time from it.
        _lastAccessTime = System.currentTimeMillis();
    }


    /* appends data to the part's file in the tmpdir, creating it on first use */
    public void writePart (String partName,
                            String contentType,
                           byte[] data)
                                throws ResioXcp {
        String badMethodName =  "WriteInfo::writePart: ";

        // Arguments are checked before any state is read, so a null argument throws
        // NullPointerException and leaves the session unchanged.
        if (contentType == null)
            throw new NullPointerException ("String contentType");
                if (partName == null)
            throw new NullPointerException ("String partName");
        if (data == null)
            throw new NullPointerException ("byte[] data");

            System.out.println (badMethodName +
                            "(partName " + TextUtils.quote(partName) + ", byte[] data " +
                            TextUtils.quote(data.toString()));
            System.out.println (badMethodName + "_outputStreams == " + _outputStreams);

        // Any failure here, including a refused part name, reaches the caller as ResioXcp 43, so
        // a part that was not written is not taken as written.
        try {
            /* output stream hash */
                        OutputStream ostream = (OutputStream)_outputStreams.get (partName);

            // The first chunk of a part opens a new file and keeps its stream in the table; later
            // chunks reuse that stream, so they are appended in call order. Only the first chunk's
            // content type is stored.
            if (ostream == null) {
                    String fname =  createPartPath (partName);
                    // A name such as "../x" resolves outside the directory and is refused; for
                    // tmpdir /s/a.dir it becomes /s/x, which does not start with "/s/a.dir/".
                    if (!isInsideTmpdir (fname))
                        throw new IOException ("part name " + TextUtils.quote(partName) +
                                               " does not name a file inside " + TextUtils.quote(_tmpdir));
                    ostream = (OutputStream)new FileOutputStream (fname);
                    _outputStreams.put (partName, ostream);
                _contentTypes.put (partName, contentType);
            }
                        /* write the new chunk */
            ostream.write (data);

        } catch (Throwable t) {
            t.printStackTrace();
            throw new ResioXcp (43, t);
        }
        // Not reached when the write fails, so a failed chunk does not count as activity.
        _lastAccessTime = System.currentTimeMillis();
    }



        /**
         * Canonical paths resolve ".." and links before comparing. Adding the separator to the
         * base means a sibling such as /s/a.dirX, or the directory itself, does not pass the
         * prefix test.
         */
        private boolean isInsideTmpdir (String path) throws IOException {
                String base = new File (_tmpdir).getCanonicalPath();
                String target = new File (path).getCanonicalPath();
                return target.startsWith (base + File.separator);
        }

        /**
         * Plain string joining with no normalising; writePart therefore checks the result with
         * isInsideTmpdir before opening anything.
         */
        private String createPartPath (String parti) {
                StringBuffer sb = new StringBuffer();
                sb.append (_tmpdir);
                sb.append (File.separator);
                sb.append (parti);
                return sb.toString();
        }

        /**
         * Replacing and writing finish in the same way; only WriteManager tells them apart when it
         * sends its notification.
         */
        public ResourceInfo doneReplacingResource (Hashtable partsToDeleteHash)
                                throws ResioXcp {
                return doneWritingResource (partsToDeleteHash);
        }


        /* returns the updated ResourceInfo, including its new ResourceSize */

    public ResourceInfo doneWritingResource (Hashtable partsToDeleteHash)
                                throws ResioXcp {
                String badMethodName =  "WriteInfo::doneWritingResource: ";


        // No session was begun, so there is nothing to assemble and the ResourceInfo is returned
        // unchanged.
        if (_tmpdir == null) {
                        /* nothing to do */
                        return _resourceInfo;
        }
        int npartsWritten = 0;
        int npartsToDelete = 0;
        File tmpResourceFile = null;

        /* output stream hash */
        Enumeration keys = _outputStreams.keys();
        String firstPartName = null;
        // only when there's one single part do we
        // consider that the stored resource isn't multipart
        // (since a multi-part resource might morph into a single-part resource)


        while ( keys.hasMoreElements() ) {
                // Counts each part that has a stream. A failure to flush or close is printed and
                // the loop moves on, so the part's file is still used as it stands.
                npartsWritten++;
                        try {
                String key = (String)keys.nextElement();
                // Ends as the last name enumerated; it is used only when exactly one part was
                // written, where it is that part.
                firstPartName = key;
                OutputStream os = (OutputStream)_outputStreams.get (key);
                os.flush();
                os.close();
                        } catch (Throwable t) {
                t.printStackTrace();
                        }
        }
                // No parts were written: the destination and the scratch directory are left as
                // they are and the ResourceInfo is returned unchanged.
                if (npartsWritten == 0)
                return _resourceInfo;

                // partsToDeleteHash must be non-null from here on. Its keys are matched against
                // entry names later, while this log prints its values.
                npartsToDelete = partsToDeleteHash.size();
                System.out.println (badMethodName + "npartsWritten == " + npartsWritten );
                System.out.println (badMethodName + "npartsToDelete == " + npartsToDelete );
                if (npartsToDelete > 0) {
                        StringBuffer sb = new StringBuffer();
                        sb.append ( badMethodName + "Will delete the following parts: " );

                                        Enumeration en = partsToDeleteHash.elements();
                                        while (en.hasMoreElements()) {
                                                sb.append ("'" + (String)en.nextElement() + "'");
                                                if (en.hasMoreElements())
                                                        sb.append (" : ");
                                                System.out.println (sb.toString());
                                        }
                }
                System.out.println (badMethodName +
                                                "_existingResourceFileIsMultipart == " + _existingResourceFileIsMultipart);
                System.out.println (badMethodName +
                                                "is x-cmap == " +
                                                (_resourceInfo.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-cmap")));

                // A lone part that is itself a zip becomes the whole file. Several parts, an
                // existing zip destination, or MIME major type x-cmap force a new zip. For
                // example, one plain part replacing a zip gives a zip holding that part plus the
                // kept old entries.
                if (npartsWritten == 1
                                   &&
                        ProjectManager.inZipFormat (createPartPath (firstPartName)))
                {
                        _resultingResourceFileIsMultipart = false;
                }
                else if (npartsWritten > 1
                                 /* note npartsWritten == 0 has already returned above */
                                 ||
                                         _existingResourceFileIsMultipart
                                 ||
                                         _resourceInfo.getResourceMIMETypeRef().
                                                 getMajorType().equalsIgnoreCase("x-cmap")) {
                        _resultingResourceFileIsMultipart = true;
                }
                /* else left at false */


                /* now if npartsWritten == 1 and !_resultingResourceFileIsMultipart
                   we can just delete that previous filename and rename tmpResourceFile to be that name */


                FileInputStream fis = null;
                ZipOutputStream zos = null;
                ZipInputStream tempIn = null;
                if (_resultingResourceFileIsMultipart == false) {
                        // Single-part case: the part's own file in the tmpdir becomes the new
                        // resource file, with no copying.
                        tmpResourceFile = new File (createPartPath(firstPartName));
                }
                else {
                        try {
                         // The zip is built in a uniquely named file inside the tmpdir, then
                         // renamed onto the destination below.
                         tmpResourceFile =
                                        new File (File.createTempFile ("cmap", ".tmp", new File(_tmpdir)).
                                                         getAbsolutePath());
                        zos = new ZipOutputStream
                                                        (new FileOutputStream (tmpResourceFile.getAbsolutePath()));
                        ZipEntry entry;
                keys = _outputStreams.keys(); //we want to iterate through the streams written.
                while ( keys.hasMoreElements() ) {
                        try {
                    String key = (String)keys.nextElement();
                                        String pi = createPartPath (key);
                                        fis = new FileInputStream (pi);
                    // Each entry is named after its part and deflated, and it carries the part's
                    // content type as its comment. A part whose file cannot be read is printed and
                    // skipped, and the loop goes on with the others.
                    entry = new ZipEntry (key);
                    String contentType = (String)_contentTypes.get (key);
                    if (contentType != null)
                        entry.setComment (contentType);
                    entry.setMethod (ZipEntry.DEFLATED);
                    addZipEntry (entry, fis, zos);
                    fis.close();
        } catch (Exception ex0) {
                ex0.printStackTrace();
        }
                }
                /* we now have to calculate the set of parts that exist
                   in _resourceFilename but neither in _outputStreams
                   nor in partsToDeleteHash */

                if ( _existingResourceFileIsMultipart) { // ..already exists
                        // The first pass uses the zip's central directory to collect the old
                        // entries whose names are neither among the parts just written nor keys of
                        // partsToDeleteHash; they are gathered in eptbo.
                        ZipFile existingZipFile =
                                        new ZipFile (_resourceFilename);
                        Hashtable eptbo = null; // ..extra parts to be output
                        for (Enumeration epte = existingZipFile.entries();
                                 epte.hasMoreElements();) {
                    entry = (ZipEntry)epte.nextElement();
                                String entryName = entry.getName();
                                if (_outputStreams.get (entryName) == null
                                    && partsToDeleteHash.get (entryName) == null) {
                                        if (eptbo == null)
                                                eptbo = new Hashtable();
                                        eptbo.put (entryName, entry);
                                }
                        }
            try {existingZipFile.close();} catch (Exception ex) {}

                        /* OK we now have to scan through the
                                   entries and output all of those */

                        if (eptbo != null) {
                                // A second pass streams the old file to copy the data of the kept
                                // entries. An entry read this way comes from a local header, which
                                // holds no comment, so the content type comment is taken from the
                                // entry collected above.
                                tempIn = new ZipInputStream
                                        (new FileInputStream (_resourceFilename));
                                while ((entry = tempIn.getNextEntry()) != null) {
                                        String ename = entry.getName();
                                        if (eptbo.get (ename) != null) {
                                System.out.println (badMethodName +
                         "The user didn't attempt to overwrite or delete existing part " + ename + " with comment " + entry.getComment() +
                         "\n" + "so we'll preserve it.");
                                entry.setComment (((ZipEntry)(eptbo.get(ename))).getComment());
                                                /* add from tempIn across to zos */
                                                addZipEntry (entry, tempIn, zos);
                                        }
                                }
                            tempIn.close();
                }
                        }
                        // Closing the zip stream writes the zip's central directory. Any failure
                        // in this block closes both streams and throws ResioXcp 53 before the
                        // destination is touched.
                        zos.close();
                        }
                        catch (Exception exception) {
                    exception.printStackTrace();
                        try { if (tempIn != null) tempIn.close(); } catch (Exception ex) {}
                        try { if (zos != null) zos.close(); } catch (Exception ex) {}
                        throw new ResioXcp (53, exception );
                }
                }

                /* save the new _resourceInfo size */
                _resourceInfo.setResourceSize (tmpResourceFile.length());

                /* OK - now rename the tmpResourceFile to be _resourceFilename */
                File resourceFile = new File (_resourceFilename);
                // The size was taken above from tmpResourceFile before this rename. Afterwards
                // that path no longer exists and length() would return 0. A failed delete is only
                // printed; a failed rename ends with ResioXcp 40, the new file left in the tmpdir.
                if (resourceFile.delete()) {
                        // Deleting first lets the rename succeed on platforms where renameTo will
                        // not replace an existing file.
                        System.out.println (badMethodName +
                                "Deleted old destination " + TextUtils.quote(resourceFile.getAbsolutePath()));
                }
                else if (resourceFile.exists()) {
                        System.out.println (badMethodName +
                                "Failed to delete old destination " + TextUtils.quote(resourceFile.getAbsolutePath()));
                }
                if (tmpResourceFile.renameTo(resourceFile)) {
                        System.out.println (badMethodName +
                                "Renamed " + TextUtils.quote(tmpResourceFile.getAbsolutePath()) +
                                " to " + TextUtils.quote(resourceFile.getAbsolutePath()));
                }
                else {
                        System.out.println (badMethodName +
                                "Failed to rename " + TextUtils.quote(tmpResourceFile.getAbsolutePath()) +
                                " to " + TextUtils.quote(resourceFile.getAbsolutePath()));
                        throw new ResioXcp (40, resourceFile.getAbsolutePath());
                }

        // Refreshed only once the new file is in place; the rename failure above throws before
        // reaching it.
        _lastAccessTime = System.currentTimeMillis();


                /* OK - delete the temporary directory */
                try {
                        // Failure to remove the directory is only printed. _tmpdir keeps its value
                        // either way, so this object cannot begin another session.
                        if (deleteDirectory (_tmpdir)) {
                                System.out.println (badMethodName + "Successfully deleted temporary directory " + _tmpdir);
                        }
                        else {
                                System.out.println (badMethodName + "Failed to delete temporary directory " + _tmpdir);
                        }
                } catch (Throwable t) {
                        t.printStackTrace();
                        System.out.println (badMethodName + "Failed to delete temporary directory " + _tmpdir);
            // Nothing much we can do
                }
                // Called only after the file has been replaced, so the synced ResourceInfo carries
                // the size of the file now on disk.
                ProjectManager.syncResourceInfo(_resourceInfo);
                return _resourceInfo;
    }


        /**
         * Copies from in until read returns -1, 500 KB at a time, and closes the entry but never
         * in. With a ZipInputStream, -1 comes at the end of the current entry, so only that entry
         * is copied.
         */
        private void addZipEntry (ZipEntry entry,
                                                          InputStream in,
                                                          ZipOutputStream out
                )               throws Exception {
                int b;
                byte buf[] = new byte[(1024*500)];
                out.putNextEntry (entry);
                while ((b = in.read(buf)) >= 0) {
                        out.write (buf, 0, b);
                }
                out.closeEntry();
        }


        /* returns true if "too old"
           Default is one minute */

    public boolean tooOld () {
        // MINUTES is 1000 * 60 = 60000 ms, so by default a session counts as too old after one
        // minute without activity.
        return tooOld (WriteInfo.MINUTES);
    }

    public boolean tooOld (long max) {
        // Uses >=, so with a last access at t ms, a check at exactly t + 60000 with the default
        // limit already returns true.
        return ((System.currentTimeMillis() - _lastAccessTime) >= max);
    }

        public String getTmpdir() { return _tmpdir; }
        public ResourceInfo getResourceInfo() { return _resourceInfo; }

    /**
     * Set at construction, so an instance that never began a session still ages from its creation
     * time.
     */
    private long _lastAccessTime = System.currentTimeMillis();
    private Hashtable _outputStreams; /* filename => stream */
        private Hashtable _contentTypes;
        /**
         * Set only by the constructor, when the destination already exists as a zip.
         */
        private boolean _existingResourceFileIsMultipart = false;
    /**
     * Chosen in doneWritingResource and left false unless one of the zip cases applies.
     */
    private boolean _resultingResourceFileIsMultipart = false;
    private static final int MINUTES = 
        1000 *
        60;




	/* deletes everything inside the root scratch directory */
    public static void clearRootScratchDirectory ()
				throws ResioXcp {

		String badMethodName = "WriteInfo::clearRootScratchDirectory: ";
        // Empties the shared root scratch directory but keeps the directory itself. It does
        // nothing if the directory is absent, and it prints each entry it fails to delete without
        // stopping.
        File dir = WriteInfo.getRootScratchDirectory();

        if (!dir.exists())
            return;
        String rootTmpDirPath = dir.getAbsolutePath();
        String list[] = dir.list();

        for (int n = 0; n < list.length; n++) {
            String pathname = rootTmpDirPath + File.separator + list[n];
            File file = new File (pathname);
            if (file.isDirectory()) {
                if (!deleteDirectory (pathname)) {
                                System.out.println (badMethodName +
						"(" + rootTmpDirPath + ") failed to delete directory " + pathname);
                    /* but keep on going */
                        }
            }
            else {
                if (file.delete() == false) {
                                System.out.println (badMethodName +
						"(" + rootTmpDirPath + ") failed to delete file " + pathname);
                    /* but keep on going */
                        }
            }
        } // for each file in root scratch directory
    } // clearRootScratchDirectory




	/**
	 * Deletes depth first and stops at the first file or subdirectory it cannot delete, returning
	 * false and leaving the rest. The directory itself is removed last, because File.delete cannot
	 * remove a directory that still has contents.
	 */
	private static boolean deleteDirectory (String pathname) {
        String badMethodName = "WriteInfo::deleteDirectory: ";
        System.out.println (badMethodName + "'" + pathname + "'");
        File dir = new File (pathname);
        /* loop over all contents */
        String list[] = dir.list();

        for (int i = 0; i < list.length; i++) {
            String fname = pathname + File.separator + list[i];
            File file = new File (fname);
            if (file.isDirectory()) {
                System.out.println (badMethodName + fname + " is a directory; so delete it recursively.");
                if (!deleteDirectory (fname)) {
				    System.out.println (badMethodName +
                        "(" + pathname + ") failed to delete directory " + fname);
                    return false;
                }
            }
            else {
                System.out.println (badMethodName + fname + " is just a file; so just delete it.");
                if (file.delete() == false) {
				    System.out.println (badMethodName + "(" + pathname + ") failed to delete file " + fname);
                    return false;
                }
            }
        }




        boolean deletedThis = dir.delete();
        if (!deletedThis) {
		    System.out.println (badMethodName + "(" + pathname + ") failed to delete " + pathname);
        }
        return deletedThis;
    } /* deleteDirectory */


	/**
	 * Returns the cached directory, which is null until ensureRootScratchDirectoryExists succeeds.
	 */
	public static File getRootScratchDirectory () {
	    return _rootScratchDirectory;
	}

	public static File ensureRootScratchDirectoryExists () throws ResioXcp {
        String badMethodName = "WriteInfo::ensureRootScratchDirectoryExists: ";

		// Once set, the cached directory is returned without checking the disk again.
		if (_rootScratchDirectory != null)
		    return _rootScratchDirectory;

        // The directory is named ".temp" and sits directly inside the server's root folder.
        _rootScratchDirectory = 
			new File (
				PrivServer.getPrivServer().getRootFolderPath() + File.separator + ROOT_SCRATCH_DIR_NAME);

        String path = _rootScratchDirectory.getAbsolutePath();
        /* a plain file in the way is removed first */
        if (_rootScratchDirectory.exists() && !_rootScratchDirectory.isDirectory()) {
            // A plain file at that path is removed so that mkdirs below can create the directory.
            _rootScratchDirectory.delete();
        }
        /* we must find or create this directory */
        if (!_rootScratchDirectory.exists()) {
            if (_rootScratchDirectory.mkdirs()) {
                    System.out.println (badMethodName + "Successfully created Root scratch dir " + path);
            }
            else {
                    System.out.println (badMethodName + "ERROR: Failed to create Root scratch dir " + path);
                _rootScratchDirectory = null;
            }
        }
		else if (_rootScratchDirectory.exists() == true) {
			// Reached when the path still exists, for example a plain file that could not be
			// removed above; it cannot be used, so the field is cleared.
			if (_rootScratchDirectory.isDirectory() == false) {
                    System.out.println (badMethodName +
                        "ERROR: Root scratch dir  " + path + " is NOT a directory, so we can't use it for copying and creating resources.");
                    _rootScratchDirectory = null;
            }
        } // directory already exists

        // Any failure leaves the field null, so the next call tries again; ResioXcp 52 carries the
        // path that was tried.
        if (_rootScratchDirectory == null) {
            throw new ResioXcp (52,
								path );
        }
		return _rootScratchDirectory;
	} // ensureRootScratchDirectoryExists



	/**
	 * Picks the first free sibling name in the scratch area: if "x" and "x(1)" exist, it creates
	 * "x(2)". On success the unnamed directory is deleted; if mkdirs fails, that unnamed directory
	 * is returned instead.
	 */
	public static File createTmpDir (String dirName)
				throws ResioXcp {
                File newTmpDir = createTmpDir();
                File parentDir =
                        newTmpDir.getParentFile();
                File nextDir =
                        new File (parentDir + File.separator + dirName);
                int count = 0;
                while (nextDir.exists()) {
                        nextDir =
                                new File (parentDir + File.separator + dirName + "(" + (++count) + ")");
                }
                if (nextDir.mkdirs()) {
                        newTmpDir.delete();
                        return nextDir;
                }
                return newTmpDir;
	}

	/**
	 * Returns a new empty directory with a unique "cmap...dir" name and retries when the name
	 * cannot be reserved.
	 */
	public static File createTmpDir ()
				throws ResioXcp {


        String badMethodName = "WriteInfo::createTmpDir: ";
        File f = null;
                String tmpdirFilename = null;

        // When no root scratch directory is set, the system's default temporary directory is used
        // instead.
        File rootScratchDirectory = getRootScratchDirectory();

                int numTries = 0;
            while (true) {
                    try {
                                numTries++;
                                if (rootScratchDirectory == null) {
                                        System.out.println (
                                                badMethodName + "Must try to create tmpdir in the system's default temporary directory.");
                        f = File.createTempFile ("cmap", ".dir");
                                }
                                else {
                                        System.out.println (
                                                badMethodName +
                                "Trying to create tmpdir in the cmap root folder's scratch directory " +
                                                        rootScratchDirectory.getAbsolutePath());
                                        f = File.createTempFile (
                                                                        "cmap", ".dir",
                                                                        rootScratchDirectory);
                                }
                                System.out.println (
                                        badMethodName + "Trying to create tmpdir " + f.getAbsolutePath());
                                // createTempFile reserves a unique name as an empty file; deleting
                                // it and making a directory with the same path turns that name
                                // into a directory.
                                f.delete();
                                f.mkdir();
                                tmpdirFilename = f.getAbsolutePath();
                                if (numTries > 1) {
                                        System.out.println (
                                                badMethodName + "Created tmpdir " + tmpdirFilename + " but only after " + numTries + " tries.");
                                        ExceptionLog.log (
                             badMethodName + "Created tmpdir " + tmpdirFilename + " but only after " + numTries + " tries.");
                                }
                                else
                                        System.out.println (badMethodName + "Created tmpdir " + tmpdirFilename + " on first try.");
                                break;
                        }
                        catch (IOException ex) {
                                ex.printStackTrace();
                                /* log it, it's bad news. 
                                   note f could be null, we can't use f... */
                                if (tmpdirFilename == null) {
                                        ExceptionLog.log (
                                                badMethodName + "couldn't create tmpdir because File.createTempFile failed. numTries == " + numTries);
                                }
                                else {
                                        ExceptionLog.log (
                                                badMethodName + "couldn't create tmpdir " + TextUtils.quote(tmpdirFilename) + " because File.createTempFile failed. numTries == " + numTries);
                                }
                                // numTries rises at the start of each attempt, so the eleventh
                                // failure throws ResioXcp 52. That allows at most eleven attempts,
                                // with a 50 ms wait after each of the first ten failures.
                                if (numTries > 10) {
                                        if (tmpdirFilename == null) {
                                                System.out.println (
                    badMethodName + "couldn't create tmpdir because File.createTempFile failed " + numTries + " times.");
                                        }
                                        else
                                                System.out.println (
                        badMethodName + "couldn't create tmpdir " + TextUtils.quote(tmpdirFilename) + " because File.createTempFile failed " + numTries + " times.");
                                        throw new ResioXcp (52,
                                                ex );
                                }
                                try { Thread.sleep (50); } catch (Exception ignored) {}
                        }
                }

        return f;
	}




	/**
	 * Name of the scratch directory created inside the server's root folder.
	 */
	public static final String ROOT_SCRATCH_DIR_NAME = ".temp";

	/**
	 * Absolute path of the destination file: the parent pathname joined with the resource's
	 * filename.
	 */
	public String _resourceFilename; // full pathname
	/**
	 * Path of the parent folder of the resource, looked up through ProjectManager in the
	 * constructor.
	 */
	public String _parentPathname; // the name of the parent project directory

        /**
         * Shared by every instance; set only by ensureRootScratchDirectoryExists, which leaves it
         * null after a failure.
         */
        public static File _rootScratchDirectory = null;


	/**
	 * Prints a notice and returns; nothing is run standalone.
	 */
	public static void main (String argv[]) throws Exception {
                System.out.println ("Can no longer run this as a standalone program because we now depend");
                System.out.println ("on the ProjectManager to be initialized, especially the ResourceId mapping.");
	}

}
