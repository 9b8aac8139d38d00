package nlk.util;

import java.io.IOException;
import java.io.InputStream;

import nlk.base.ExtImageIcon;

/**
 * Source of the MIME type mappings read by IconMapper and MIMETypeFileInfoMapper: the mappings
 * text and the icons it names.
 */
public interface MappingsLoader {

	/** A new stream over the mappings text, from its start. */
	public InputStream getInputStream() throws IOException;

	/** The icon of the given name, or null when there is none. */
	public ExtImageIcon getIcon(String name);
}
