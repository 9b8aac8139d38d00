/*
 * Declares the calls the factory makes to have a viewer show a resource, either as an embeddable
 * JComponent or as a ResourceWnd. The resource can be given as a URL, a Resource or a
 * ResourceReader. The type comes from a bare MIMEType or from a ResourceInfo, while the reader
 * forms take neither. Every call also passes a progress reporter, a viewer specification string
 * and a table of viewer data, and may throw GenericXcp.
 */
package nlk.resourceViewers;

import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;

/**
 * A viewer registered with the resource viewer factory for one or more MIME types: it shows a
 * resource in a component or in a window of its own.
 */
public interface ResourceViewer {

	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;

	public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mimeType,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;

	public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo resInfo,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;

	public JComponent getComponentWithDisplayedResource(ResourceReader resourceReader,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;

	/**
	 * No window call takes a bare MIMEType, so showing a resource in a window needs either a
	 * ResourceInfo or a reader.
	 */
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;

	public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo resInfo,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader resourceReader,
			ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData)
			throws GenericXcp;
}
