/*
 * Shows an image in a window. The component's constructor decodes the image from a URL, and the
 * window variant puts that component into a GenericResWnd titled with the resource's name and
 * given its type group's icon. When decoding fails, the component call returns null, and the
 * window call then hands the same arguments to the external viewer, if one was set. The reader
 * variants read the URL and info from the reader and call the URL variants; a malformed URL gives
 * null.
 */
package nlk.resourceViewers.imageViewer;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.IconMapper;

/**
 * ResourceViewer for images: an ImageViewerComponent in a GenericResWnd. An image that can't be
 * decoded goes to the external viewer. Variants taking a Resource give null.
 */
public class ImageViewer implements ResourceViewer {

    public ImageViewer(Module mod, Core core) {
        _mod = mod;
        _core = core;
    }

    public void setExternalViewer(ResourceViewer extViewer) {
        _externalViewer = extViewer;
    }

    /**
     * Decoding happens in the ImageViewerComponent constructor; any exception there is printed
     * with its message and turned into null, which is how callers learn the image can't be shown.
     */
    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        try {
            return new ImageViewerComponent(url, mimeType, progressReporter, descrip);
        } catch (Exception e) {
            System.out.println("ImageViewer: " + e.getMessage());
            return null;
        }
    }

    /**
     * Only the info's MIME type is passed on.
     */
    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        return getComponentWithDisplayedResource(url, resInfo.getResourceMIMETypeRef(),
                progressReporter, descrip, props);
    }

    public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mimeType,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    /**
     * A reader whose URL is malformed gives null after its trace is printed.
     */
    public JComponent getComponentWithDisplayedResource(ResourceReader resReader,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        try {
            return getComponentWithDisplayedResource(resReader.getURLToResource(),
                    resReader.getResourceInfo(), progressReporter, descrip, props);
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new window holding the image, or, when the image can't be decoded, what the external
     * viewer gives for it.
     */
    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        JComponent comp = getComponentWithDisplayedResource(url, resInfo, progressReporter, descrip, props);
        // A null component means decoding failed; the window then comes from the viewer given to
        // setExternalViewer, or is null when none was given.
        if (comp == null) {
            if (_externalViewer == null)
                return null;
            return _externalViewer.getWindowWithDisplayedResource(url, resInfo, progressReporter, descrip, props);
        }
        try {
            GenericResWnd wnd = (GenericResWnd) _core.createWnd("GenericResWnd", false);
            wnd.setTitle(resInfo.getResourceName());
            // The icon is found in two steps: the MIME type's string picks a resource group key,
            // and that key picks the icon whose image the window shows.
            wnd.setIcon(IconMapper.getAssociatedIcon(IconMapper.getAssociatedResourceGroupKey(
                    resInfo.getResourceMIMETypeRef().toString())).getImage());
            wnd.getView("GenericResWndMainView").getViewContainer().add(comp);
            // The window is marked to pack when opened instead of being given a fixed size as in
            // the text viewer.
            wnd.packWhenOpened(true);
            return wnd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    /**
     * Works like the URL variant once the reader's URL and info are read; a malformed URL gives
     * null.
     */
    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resReader,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        try {
            return getWindowWithDisplayedResource(resReader.getURLToResource(),
                    resReader.getResourceInfo(), progressReporter, descrip, props);
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected Module _mod = null;
    protected Core _core = null;
    /**
     * Set only through setExternalViewer; while it is null, an image that can't be decoded gets no
     * window.
     */
    protected ResourceViewer _externalViewer = null;
}
