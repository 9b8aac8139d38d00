/*
 * Declares the one call each platform viewer implements: hand a URL and MIME type to the system.
 */
package nlk.resourceViewers.externalViewer;

import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;

public interface ExternalViewerInterface {
    public void showURL(URL url, MIMEType mimeType) throws ExternalViewerFailedXcp;
}
