package us.quadenia.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Vector;

/**
 * Tells whether this is the only running instance of the application, through an exclusive lock
 * on a lock file. The first instance to ask takes the lock and keeps it until it exits; the
 * system drops it then, even after a crash.
 */
public class FileMultipleAppInstancesManager
{
    public FileMultipleAppInstancesManager(String lockFilePath)
    {
        _lockFile = new File(lockFilePath);
    }

    /**
     * True when this process holds, or now takes, the lock. A lock file that can't be opened
     * lets the application run.
     */
    public synchronized boolean isAllowedToRun()
    {
        if (_lock != null)
            return true;
        try
        {
            _channel = new RandomAccessFile(_lockFile, "rw").getChannel();
            _lock = _channel.tryLock();
        }
        catch (OverlappingFileLockException xcp)
        {
            // another manager of this process holds it
            _lock = null;
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
            if (_channel != null)
                try { _channel.close(); } catch (Exception closeXcp) { }
            return true;
        }
        if (_lock == null)
        {
            try { _channel.close(); } catch (Exception xcp) { }
            return false;
        }
        // kept for the life of the process: a lock that is collected is released
        _heldLocks.addElement(_lock);
        return true;
    }

    private static Vector _heldLocks = new Vector();
    private File _lockFile;
    private FileChannel _channel;
    private FileLock _lock;
}
