package edu.cyverix.utils;

import edu.cyverix.io.ExceptionLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Properties read from and saved to a configuration file
 * (key=value lines, # comments).
 */
public class ConfigFileHandler extends Properties
{
    public ConfigFileHandler()
    {
    }

    public ConfigFileHandler(Properties defaults)
    {
        super(defaults);
    }

    /** Reads the given configuration file. */
    public ConfigFileHandler(String fileName)
    {
        load(fileName);
    }

    /** Adds the entries of the given file; a file that can't be read is logged. */
    public void load(String fileName)
    {
        try (InputStream in = new FileInputStream(fileName))
        {
            load(in);
        }
        catch (IOException e)
        {
            ExceptionLog.log("ConfigFileHandler: could not read " + fileName + ": " + e);
        }
    }

    /** Writes the entries to the given file, replacing it. */
    public void save(String fileName) throws IOException
    {
        try (OutputStream out = new FileOutputStream(fileName))
        {
            store(out, null);
        }
    }

    static final long serialVersionUID = 1L;
}
