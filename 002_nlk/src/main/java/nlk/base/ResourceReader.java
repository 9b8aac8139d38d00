package nlk.base;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;

/**
 * Reads a resource, or one of its parts, from where a server keeps it. The readers of the other
 * parts of the same resource travel with it as secondary readers, keyed by part name.
 */
public interface ResourceReader
{
	public ResourceInfo getResourceInfo();

	public URL getURLToResource() throws MalformedURLException;

	public void setURLString(String str);

	public ObjectId getTokenId();

	public long getResourceLength() throws ResioXcp;

	/** reads count bytes at most into result at offset; returns the number read, -1 at the end */
	public int readResourceBytes(byte[] result, int offset, int count) throws IOException, ResioXcp;

	/** reads the stored resource object */
	public Resource readResource() throws IOException, ResioXcp;

	/** copies the resource into the file named filename */
	public void readResource(String filename) throws IOException, ResioXcp;

	public void closeResource();

	public Hashtable getSecondaryResourceReaders();

	public void putSecondaryResourceReaders(Hashtable hashtable);

	/** keeps a value with the reader */
	public Object put(Object key, Serializable object);

	public Object get(Object key);
}
