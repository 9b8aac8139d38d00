/*
 * Shows plain text in a window. The component reads the whole text from a URL into a read-only
 * area. The window variant puts that component, inside a scroll pane, into a GenericResWnd titled
 * with the resource's name, given its type group's icon and sized 600 by 450. The reader variants
 * read the URL and info from the reader and call the URL variants. Read failures, window failures
 * and malformed URLs are printed and give null rather than an exception.
 */
package nlk.resourceViewers.textViewer;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.IconMapper;

/**
 * ResourceViewer for plain text: a TextViewerComponent, scrolled, in a GenericResWnd. Variants
 * taking a Resource give null.
 */
public class TextViewer implements ResourceViewer {

    public TextViewer(Module mod, Core core) {
        _mod = mod;
        _core = core;
    }

    /**
     * The whole text is read in the component's constructor, so this call returns only after the
     * stream ends, and any read error is printed by its message and gives null.
     */
    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        try {
            return new TextViewerComponent(url);
        } catch (Exception e) {
            System.out.println("TextViewer: " + e.getMessage());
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

    /** a new window holding the text, or null when it can't be read */
    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        JComponent comp = getComponentWithDisplayedResource(url, resInfo, progressReporter, descrip, props);
        // Unlike the image viewer, this one tries no external viewer: text that can't be read gets
        // no window.
        if (comp == null)
            return null;
        try {
            GenericResWnd wnd = (GenericResWnd) _core.createWnd("GenericResWnd", false);
            wnd.setTitle(resInfo.getResourceName());
            wnd.setIcon(IconMapper.getAssociatedIcon(IconMapper.getAssociatedResourceGroupKey(
                    resInfo.getResourceMIMETypeRef().toString())).getImage());
            // The scroll pane lets text longer than the window be reached; the area wraps lines at
            // word breaks.
            wnd.getView("GenericResWndMainView").getViewContainer().add(new JScrollPane(comp));
            // The size is a fixed 600 by 450, whatever the length of the text.
            wnd.setSize(600, 450);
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
}
