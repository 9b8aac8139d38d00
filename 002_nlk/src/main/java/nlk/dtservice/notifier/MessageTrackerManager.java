/*
 * Keeps one MessageTracker per discussion thread and project pair, each backed by a text file in a
 * DTs directory under the given base directory. Each file holds a header line and then one message
 * id per line. An index file there lists every tracker as "dtId projectId fileName"; it is
 * rewritten in full after each tracker is created, re-keyed or freed, and read back on
 * construction to rebuild the map keyed "dtId/projectId". A tracker's file acts as a queue:
 * addMessageId appends an id not yet present and nextMessageId takes the first, each rewriting the
 * file. Code that changes the map locks it first and then the entry, never the reverse.
 */
package nlk.dtservice.notifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.ObjectId;

public class MessageTrackerManager {
    
    private static final String DEFAULT_DIR = "DTs";
    private static final String INDEX_FILE_NAME = "dt-index";
    private static final String DT_INDEX_FILE_HEADER =
        "*[dt-index-file]*";
    
    /**
     * Creates the DTs directory when it is missing. If the path is then a directory, an existing
     * index file is loaded; otherwise a header-only index is written. When the path exists as
     * something other than a directory, nothing is read or written and the map starts empty.
     */
    public MessageTrackerManager(final File baseDir) throws IOException {
        _cacheDirectory = new File(baseDir, DEFAULT_DIR);
        _indexFile = new File(_cacheDirectory,INDEX_FILE_NAME);
        _trackerIndex = new HashMap();
        if (!_cacheDirectory.exists()) {
            _cacheDirectory.mkdirs();
        }
        if (_cacheDirectory.isDirectory()) {
            if ( _indexFile.exists() && _indexFile.isFile() ) {
                loadIndex();
            } else {
                //Initialize index
                saveIndex();
            }
        } 
    }

    /**
     * Plain lookup by a "dtId/projectId" key, without locking and without creating; it returns
     * null when the key is absent.
     */
    public MessageTracker getMessageTracker(String key) 
    throws Exception 
    {
        return (IndexEntry)_trackerIndex.get(key);
    }
    
    public MessageTracker getMessageTracker(final ObjectId dtId, 
            final ObjectId projectId)
        throws Exception {
        return getMessageTracker(dtId, projectId, true);
    }
    
    public MessageTracker getMessageTracker(final ObjectId dtId, 
            final ObjectId projectId, final boolean create)
        throws Exception {
        IndexEntry entry = null;
        final String key = makeKey(dtId, projectId);
        // The key is looked up once under the lock and again inside the second lock, so two
        // threads asking for the same new pair cannot both create a tracker.
        synchronized (_trackerIndex) {
            entry = (IndexEntry)_trackerIndex.get(key);
        }
        if (entry == null && create) {
            //Create it
            synchronized (_trackerIndex) {
                entry = (IndexEntry)_trackerIndex.get(key);
                if (entry == null) {
                    //yes, yes it does not exists
                    final String fileName = generateFileName();
                    File newFile = new File(_cacheDirectory, fileName);
                    boolean ok = false;
                    // Random names are drawn again until no file of that name exists in the cache
                    // directory.
                    while (!ok) {
                        if (!newFile.exists()) {
                            ok = true;
                        } else {
                            final String newFileName = generateFileName();
                            newFile = new File(_cacheDirectory, newFileName);
                        }
                    }
                    // With create true the entry writes its file with only the header, an empty
                    // queue, and the index is rewritten to include it. With create false a missing
                    // pair yields null.
                    entry = new IndexEntry(dtId, projectId, newFile, true);
                    _trackerIndex.put(entry.getKey(), entry);
                    saveIndex();
                }
            }
        }
        return entry;
    }
    
    public Iterator getMessageTrackers()
           throws Exception {
        // Iterates a copy taken under the lock; trackers created or freed meanwhile are not
        // reflected in it.
        final Iterator it;
        synchronized (_trackerIndex) {
            it = new Vector(_trackerIndex.values()).iterator();
        }
        return it;
    }
    
    /**
     * Builds a name of 1 to 8 lowercase letters, 97 being 'a': if nextInt(8) returns 2, the name
     * has 3 letters, each from a to z.
     */
    private String generateFileName() {
        final Random random = new Random();
        final int count = random.nextInt(8);
        final int size = 1+count;
        final char[] fileName = new char[size];
        for (int i=0; i<size; i++) {
            final int letter = 97+random.nextInt(26);
            fileName[i] = (char)letter;
        }
        return new String(fileName);
    }
    
    /**
     * Loads entries only when the first line equals the index header. Each further line is parsed
     * with create false, so lines naming a missing file, a file with a wrong header or a file with
     * no ids are skipped, and an empty tracker file is deleted. For duplicate keys the first line
     * wins.
     */
    private void loadIndex()
        throws IOException {
        if (_indexFile == null) {
            return;
        }
        if (!_indexFile.exists() || !_indexFile.isFile()) {
            return;
        }
        final BufferedReader indexStream =
            new BufferedReader(new FileReader(_indexFile));
        final String header = indexStream.readLine();
        if (DT_INDEX_FILE_HEADER.equals(header)) {
            String line = indexStream.readLine();
            while (line != null) {
                IndexEntry entry = null;
                try {
                    entry = new IndexEntry(line, false);
                    synchronized (_trackerIndex) {
                        if (entry != null && 
                                !_trackerIndex.containsKey(entry.getKey())) {
                            _trackerIndex.put(entry.getKey(), entry);
                        }
                    }
                } catch (Exception ex) {
                    //Can not create the entry
                }
                line = indexStream.readLine();
            }
        }
        indexStream.close();
    }
    
    /**
     * Same "dtId/projectId" form the entries build for their own keys, so lookups here match them.
     */
    private String makeKey(final ObjectId dtId, final ObjectId projectId) {
        final StringBuffer keyBuffer = new StringBuffer();
        keyBuffer.append(dtId.toString());
        keyBuffer.append("/");
        keyBuffer.append(projectId.toString());
        return keyBuffer.toString();
    }
    
    /**
     * Rewrites the whole index under the map lock: the header, then one line per entry in the form
     * "dtId projectId fileName". Nothing is written if the index path is a directory.
     */
    private void saveIndex()
        throws IOException {
        if (_indexFile == null || _indexFile.isDirectory()) {
            return;
        }
        synchronized (_trackerIndex) {
            final BufferedWriter writer = 
                new BufferedWriter(new FileWriter(_indexFile));
            final Iterator it = _trackerIndex.values().iterator();
            writer.write(DT_INDEX_FILE_HEADER);
            writer.write('\n');
            while (it.hasNext()) {
                final IndexEntry entry = (IndexEntry)it.next();
                writer.write(entry.toString());
                writer.write('\n');
            }
            writer.close();
        }
    }
    
    /**
     * One tracker whose message ids live in its own file. After free, the _empty flag makes the
     * getters return null and makes the setters, nextMessageId and addMessageId do nothing.
     */
    private class IndexEntry implements MessageTracker {
        
        /**
         * @param dtId the discussion thread id
         * @param projectId the project id
         * @throws Exception if there are any problem creating the entry
         */
        public IndexEntry(final ObjectId dtId, 
                final ObjectId projectId,
                final File file,
                final boolean create)
            throws Exception {
            _dtId = dtId;
            _projectId = projectId;
            _file = file;
            _key = new StringBuffer().append(_dtId)
                   .append("/")
                   .append(_projectId).toString();
            // With create true a header-only file is written. Otherwise the file must exist and
            // hold at least one id, and an empty file is deleted before construction fails.
            if (create) {
                saveList(null);
            } else {
                // Check values
                if (!file.exists()) {
                    throw new Exception("file does not exist");
                }
                if (hasMoreMessageIds() == false) {
                    _file.delete();
                    throw new Exception("empty file");
                }
            }
        }
        
        public IndexEntry(final String index_line, boolean create) 
                throws Exception {
            // Parses "dtId projectId fileName" split on spaces and resolves the name inside the
            // cache directory; a missing field throws IllegalArgumentException. The line is kept
            // as _strRep, so toString writes it back unchanged.
            _strRep = index_line;
            final StringTokenizer tokenizer = new StringTokenizer(index_line, " ");
            if (tokenizer.hasMoreTokens()) {
                _dtId = new ObjectId(tokenizer.nextToken());
            } else {
                throw new IllegalArgumentException("strRep");
            }
            if (tokenizer.hasMoreTokens()) {
                _projectId = new ObjectId(tokenizer.nextToken());
            } else {
                throw new IllegalArgumentException("strRep");
            }
            if (tokenizer.hasMoreTokens()) {
                _file = new File(_cacheDirectory, tokenizer.nextToken());
            } else {
                throw new IllegalArgumentException("strRep");
            }
            _key = new StringBuffer().append(_dtId).append("/").append(_projectId).toString();
            if (create) {
                saveList(null);
            } else {
                // Check values
                if (!_file.exists()) {
                    throw new Exception("file does not exist");
                }
                if (hasMoreMessageIds() == false) {
                    _file.delete();
                    throw new Exception("empty file");
                }
            }
        }
        
        public synchronized ObjectId getDiscussionThreadId() {
            if (_empty) {
                return null;
            }
            return _dtId;
        }
        
        public void setDiscussionThreadId(final ObjectId dtId)
            throws Exception {
            // Locks the map before the entry, the same order as setProjectId and free. The entry
            // is removed under its old key and put under the new one, displacing any entry already
            // there, and the index is rewritten with the new line.
            synchronized (_trackerIndex) {
                synchronized (this) {
                    if (_empty) {
                        return;
                    }
                    _trackerIndex.remove(_key);
                    _dtId = dtId;
                    _key = new StringBuffer()
                           .append(_dtId)
                           .append("/")
                           .append(_projectId).toString();
                    _trackerIndex.put(_key, this);
                    _strRep = null;
                    saveIndex();
                }
            }
        }
        
        public synchronized ObjectId getProjectId() {
            if (_empty) {
                return null;
            }
            return _projectId;
        }
        
        public void setProjectId(final ObjectId projectId)
            throws Exception {
            // Re-keys the same way as setDiscussionThreadId, changing the project part of the key.
            synchronized (_trackerIndex) {
                synchronized (this) {
                    if (_empty) {
                        return;
                    }
                    _trackerIndex.remove(_key);
                    _projectId = projectId;
                    final StringBuffer keyBuffer = new StringBuffer();
                    keyBuffer.append(_dtId.toString());
                    keyBuffer.append("/");
                    keyBuffer.append(_projectId.toString());
                    _key = keyBuffer.toString();
                    _trackerIndex.put(_key, this);
                    _strRep = null;
                    saveIndex();
                }
            }
        }
        
        public synchronized String getKey() {
            if (_empty) {
                return null;
            }
            return _key;
        }
        
        private Vector getMessageIds() 
                throws Exception {
            Vector ids = null;
            // The id list is cached through a SoftReference. When it was never loaded or the
            // collector cleared it, it is read again from the file, so changes must be written
            // with saveList to survive a reload.
            if (_msgTrackerRef == null || (ids = (Vector) _msgTrackerRef.get()) == null) {
                ids = loadListOfNewMessages();
                _msgTrackerRef = new SoftReference(ids);
            }
            return ids;
        }

        public synchronized boolean hasMoreMessageIds() 
                throws Exception {
            return !getMessageIds().isEmpty();
        }
        
        /**
         * Ids form a queue: the first is removed and the file rewritten. The result is null when
         * the queue is empty or the tracker was freed.
         */
        public synchronized String nextMessageId()
            throws Exception {
            if (_empty) {
                return null;
            }
            String messageId = null;
            if (hasMoreMessageIds()) {
                final Vector ids = getMessageIds();
                messageId = (String)ids.remove(0);
                saveList(ids);
            }
            return messageId;
        }
        
        public synchronized void addMessageId(final String newMessageId)
            throws Exception
        {
            if (_empty) {
                return;
            }
            final Vector ids = getMessageIds();
            // Duplicates are ignored without a write: with [a, b], adding b changes nothing, and
            // adding c gives [a, b, c] on disk.
            if (!ids.contains(newMessageId)) {
                ids.add(newMessageId);
                saveList(ids);
            }
        }
        
        /**
         * Overwrites the file with the header and one line per element; a null vector leaves only
         * the header, which is an empty queue.
         */
        private synchronized void saveList(final Vector vector)
            throws Exception {
            if (_file == null || _file.isDirectory()) {
                return;
            }
            final BufferedWriter writer =
                   new BufferedWriter(new FileWriter(_file));
            writer.write(DT_FILE_HEADER);
            writer.write('\n');
            if (vector != null) {
                for (final Iterator it=vector.iterator(); it.hasNext();) {
                    final Object thing = it.next();
                    writer.write(thing.toString());
                    writer.write('\n');
                }
            }
            writer.close();
        }
        
        /**
         * Returns null when the file is missing and throws IOException when the first line is not
         * the dt header. Of repeated ids, only the first is kept.
         */
        private Vector loadListOfNewMessages() 
                throws Exception {
            Vector messageIds = null;
            if (_file != null && _file.exists() && _file.isFile()) {
                final BufferedReader reader = 
                    new BufferedReader(new FileReader(_file));
                final String header = reader.readLine();
                if (DT_FILE_HEADER.equals(header)) {
                    messageIds = new Vector();
                    String msgId = reader.readLine();
                    while (msgId != null) {
                        if (!messageIds.contains(msgId)) {
                            messageIds.add(msgId);
                        }
                        msgId = reader.readLine();
                    }
                } else {
                    reader.close();
                    throw new IOException("File is not dt file");
                }
                reader.close();
            }
            return messageIds;
        }

        /**
         * Frees only an empty tracker: while ids remain it returns without change. Otherwise the
         * entry leaves the map, its file is deleted, the index is rewritten and the entry is
         * marked empty.
         */
        public void free() throws Exception {
            synchronized (_trackerIndex) {
                synchronized (this) {
                    if (hasMoreMessageIds() == true) {
                        return;
                    }
                    _trackerIndex.remove(_key);
                    _file.delete();
                    saveIndex();
                    _empty = true; // Prevent future use
                    _dtId = null;
                    _projectId = null;
                    _key = null;
                    _strRep = null;
                }
            }
        }
        
        public synchronized String toString() {
            if (_empty) {
                return null;
            }
            // Both setters clear the cached line, so it is rebuilt only after a re-key; after free
            // the method returns null.
            if (_strRep == null) { // No recreate if not necessary
                final StringBuffer buffer = new StringBuffer();
                buffer.append(_dtId.toString());
                buffer.append(' ');
                buffer.append(_projectId.toString());
                buffer.append(' ');
                buffer.append(_file.getName());
                _strRep = buffer.toString();
            }
            return _strRep;
        }

        public static final String DT_FILE_HEADER = 
            "*[dt-file]*";
        /**
         * Set once by free and never cleared.
         */
        private boolean _empty = false;
        private ObjectId _dtId;
        private ObjectId _projectId;
        private File _file;
        private String _key;
        /**
         * Soft reference to the Vector of ids, so memory pressure can drop the cached list.
         */
        private Reference _msgTrackerRef;
        private String _strRep; // Cache
    }
    
    protected File _cacheDirectory;
    protected File _indexFile;
    /**
     * Maps "dtId/projectId" keys to IndexEntry objects. It is also the outer lock for create,
     * re-key, free and saveIndex.
     */
    private HashMap _trackerIndex;
}
