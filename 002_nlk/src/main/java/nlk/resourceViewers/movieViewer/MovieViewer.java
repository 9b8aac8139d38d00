/*
 * Implements ResourceViewer for movies by building a GenericMovieViewer and, when asked for a
 * window, placing it in a GenericResWnd created through Core. Requests by ResourceReader or by URL
 * with ResourceInfo all end in the URL and MIME type form, while the Resource-based forms return
 * null. The last ResourceInfo and ResourceReader seen are kept in fields because
 * GenericMovieViewer reads them back when it falls back to the external viewer. Aborts are checked
 * before and after the slow movie setup, and failures other than GenericXcp come back as null
 * rather than as an exception.
 */
package nlk.resourceViewers.movieViewer;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.ExtImageIcon;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.IconMapper;

public class MovieViewer implements ResourceViewer {


    /**
     * Core is used later to create and destroy the movie window.
     */
    public MovieViewer(Module mod, Core core) {
        this._mod = mod;
        this._core = core;
    }

    protected Module _mod = null;

    protected Core _core = null;

    /**
     * Window from the most recent getWindowWithDisplayedResource call; cleared at the start of
     * each call.
     */
    protected GenericResWnd _resWnd = null;

    /**
     * Handed to every GenericMovieViewer as the fallback target when playback cannot be set up.
     */
    protected ResourceViewer _externalViewer = null;

    /**
     * Set by the ResourceReader window form and returned by getResourceReader, for the external
     * viewer's reader-based path.
     */
    protected ResourceReader _resReader = null;

    /** The info of the resource last shown; the external viewer fallback gets it. */
    protected ResourceInfo _resInfo = null;

    private boolean _debug = false;

    public void setExternalViewer(ResourceViewer extViewer) {
        _externalViewer = extViewer;
    }

    public javax.swing.JComponent getComponentWithDisplayedResource(
            java.net.URL theURL, nlk.base.MIMEType MIMEtype,
            core.util.ProgressReporter _progressReporter, String descrip,
            java.util.Hashtable props) throws GenericXcp {
        JComponent returnComp;
        try {
            // An abort before setup skips building the viewer entirely.
            if ((_progressReporter != null)
                    && (_progressReporter.checkAbort())) {
                returnComp = null;
            } else {
                GenericMovieViewer movieViewer = new GenericMovieViewer(
                        theURL, MIMEtype, _progressReporter, descrip,
                        _externalViewer, this);
                // Construction can take long, so the abort is checked again afterwards.
                if ((_progressReporter != null)
                        && (_progressReporter.checkAbort())) {
                    // the viewer built is dropped: its movie is closed first
                    movieViewer.cleanUp();
                    returnComp = null;
                } else {
                    returnComp = movieViewer;
                }
            }
        } catch (Throwable e) {
            // The exception GenericMovieViewer throws after handing the movie to the external
            // viewer also lands here, so null means either a failure or a movie shown elsewhere.
            if (_debug)
                System.out.println("MovieViewer:getComponentWithDisplayedResource caught Exception creating a GenericMovieViewer, returning null JComponent.");
            // rethrow any GenericXcp thrown
            if (e instanceof GenericXcp)
                throw (GenericXcp) e;
            else
                returnComp = null;
        }
        return returnComp;
    }

    public javax.swing.JComponent getComponentWithDisplayedResource(
            nlk.base.Resource theRes, nlk.base.ResourceInfo resInfo,
            core.util.ProgressReporter _progressReporter, String descrip,
            java.util.Hashtable props) {
        // Resource-based requests yield no component.
        return null;
    }

    public javax.swing.JComponent getComponentWithDisplayedResource(
            ResourceReader resReader, ProgressReporter prgRep,
            String descrip, Hashtable props) throws GenericXcp
    {
        JComponent returnComp = null;
        try
        {
            ResourceInfo info = resReader.getResourceInfo();
            URL theURL = resReader.getURLToResource();
            // Resolves to the URL and ResourceInfo form, which records the info before building
            // the viewer.
            returnComp = getComponentWithDisplayedResource(theURL, info,
                    prgRep, descrip, props);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            if (e instanceof GenericXcp)
                throw (GenericXcp) e;
            else
                returnComp = null;
        }
        return returnComp;
    }

    public javax.swing.JComponent getComponentWithDisplayedResource(
            nlk.base.Resource theRes, nlk.base.MIMEType resType,
            core.util.ProgressReporter _progressReporter, String descrip,
            java.util.Hashtable props) {
        return null;
    }

    public javax.swing.JComponent getComponentWithDisplayedResource(
            java.net.URL theURL, nlk.base.ResourceInfo resInfo,
            core.util.ProgressReporter _progressReporter, String descrip,
            java.util.Hashtable props) throws GenericXcp {
        // Must be set before the GenericMovieViewer is built, since its failure path reads
        // movieViewer._resInfo.
        _resInfo = resInfo;
        return getComponentWithDisplayedResource(theURL, resInfo
                .getResourceMIMETypeRef(), _progressReporter, descrip,
                props);
    }

    public ResourceWnd getWindowWithDisplayedResource(java.net.URL theURL,
            nlk.base.ResourceInfo resInfo, core.util.ProgressReporter _progressReporter,
            String descrip, java.util.Hashtable props) throws GenericXcp {
        JComponent renderer = null;

        try {
            // Clearing first keeps the error path from destroying a window left over from an
            // earlier call.
            _resWnd = null;
            renderer = getComponentWithDisplayedResource(theURL,
                            resInfo, _progressReporter, descrip, props);

            // An abort at this point returns null without creating a window.
            if ((_progressReporter != null)
                    && (_progressReporter.checkAbort())) {
                return null;
            } else if (renderer == null) {
                if (_debug)
                    System.out.println("MovieViewer got null movie component, not creating window.");
                return null;
            } else {
                if (_debug)
                    System.out.println("MovieViewer got good movie component, creating window.");
                // create the resource wnd
                _resWnd = (GenericResWnd) _core.createWnd("GenericResWnd",
                        false);

                // let the wnd clean up the viewer component
                _resWnd.cleanupComponent = renderer;

                // set the resource name as the wnd title
                _resWnd.setTitle(resInfo.getResourceName());

                // The icon is looked up by the resource group that the MIME type maps to.
                ExtImageIcon icon = IconMapper
                        .getAssociatedIcon(IconMapper
                                .getAssociatedResourceGroupKey(resInfo
                                        .getResourceMIMETypeRef()
                                        .toString()));

                _resWnd.setIcon(icon.getImage());

                // add the viewer component to the main view
                _resWnd.getView("GenericResWndMainView").getViewContainer()
                        .add(renderer);
                // Starting size, set before the pack requested for when the window opens.
                _resWnd.setSize(320, 200);
                _resWnd.packWhenOpened(true);

                return _resWnd;
            }
        } catch (Throwable e) {
            // Any failure after the window was created destroys that window; a failure while
            // destroying it is logged and does not replace the original error.
            if (_debug)
                e.printStackTrace();
            try {
                if (_resWnd != null)
                    cleanUpWindow();
            } catch (Throwable ignoreIt2) {
                System.out.println("MovieViewer unable to destroy window.");
            }
            // rethrow any GenericXcp thrown
            if (e instanceof GenericXcp)
                throw (GenericXcp) e;
            else
                _resWnd = null;

            // _resWnd was set to null just above, so failures other than GenericXcp return null.
            return _resWnd;
        }
    }

    public ResourceWnd getWindowWithDisplayedResource(nlk.base.Resource theRes,
            nlk.base.ResourceInfo resInfo, ProgressReporter _progressReporter,
            String descrip, java.util.Hashtable props) {
        return null;
    }

    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resReader,
            ProgressReporter _progressReporter, String descrip,
            java.util.Hashtable props) throws GenericXcp {
        if (_debug)
            System.out.println("**==**==**==  lkb Got resReader");
        try {
            // Kept for getResourceReader before delegating to the URL form.
            _resReader = resReader;
            ResourceInfo info = resReader.getResourceInfo();
            URL theURL = resReader.getURLToResource();
            return getWindowWithDisplayedResource(theURL, info,
                    _progressReporter, descrip, props);
        } catch (Exception e) {
            e.printStackTrace();

            // rethrow any GenericXcp thrown
            if (e instanceof GenericXcp) throw (GenericXcp) e;
        }

        // Reached only when an exception other than GenericXcp was caught.
        return null;

    }

    /**
     * Asks Core to destroy the window from the last request; errors from destroyWnd are printed,
     * not thrown.
     */
    public void cleanUpWindow() {
        // only try to destroy the wnd if it was created
        if (_resWnd != null) {
            if (_debug)
                System.out.println("MovieViewer destroying window.");
            // destroy the wnd
            try {
                _core.destroyWnd(_resWnd);
            } catch (Exception e) {
                // ignore any exceptions from calling destroyWnd
                e.printStackTrace();
            }
        } else {
            System.out.println("MovieViewer has no window to cleanup.");
        }
    }

    public ResourceReader getResourceReader() {
        return _resReader;
    }
}
