package us.quadenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FileMultipleAppInstancesManagerTest
{
    /**
     * The first instance keeps the lock for its whole life, even once nothing refers to its
     * manager any more; a later instance is refused.
     */
    @Test
    public void lockIsKeptAndASecondInstanceRefused() throws Exception
    {
        File lock = File.createTempFile("app", ".lock");
        lock.deleteOnExit();
        assertTrue(new FileMultipleAppInstancesManager(lock.getPath()).isAllowedToRun());
        for (int i = 0; i < 3; i++)
        {
            System.gc();
            Thread.sleep(100);
        }
        assertFalse(new FileMultipleAppInstancesManager(lock.getPath()).isAllowedToRun());
    }
}
