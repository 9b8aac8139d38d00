package nlk.util.xml;

import java.io.IOException;
import java.net.URL;

import nlk.base.ResourceLink;

/**
 * Carries the resources linked from a map across an XML export and import: on export it gives
 * the URL under which a linked resource is written, on import the resource link for a URL read.
 */
public interface ResourceHandler {

	public URL resource(ResourceLink resLink) throws IOException;

	public ResourceLink resource(URL url) throws IOException;
}
