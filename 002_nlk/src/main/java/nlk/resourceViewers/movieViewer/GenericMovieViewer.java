/*
 * Shows a movie in a Swing component. It plays through one QuickTime player shared by all viewers
 * when QuickTime is usable, or through a new JMF player otherwise. If setting up playback fails,
 * the players are released and, unless the user aborted, the movie is handed to an external
 * viewer. Both openExternalViewer forms always throw after handing off, so the constructor never
 * returns normally on that path, and callers treat the exception as no component to show.
 */
package nlk.resourceViewers.movieViewer;

import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.resourceViewers.ResourceViewer;
import nlk.util.URLModifier;

public class GenericMovieViewer extends JComponent {
    protected JMFMoviePlayer jmfPlayer = null;

    /**
     * Static, so one QuickTime player serves every viewer; the first viewer to get here creates
     * and starts it.
     */
    public static QTMoviePlayer qtPlayer = null;

    private boolean _debug = false;

    public GenericMovieViewer(URL url, MIMEType MIMEtype,
            ProgressReporter _progressReporter, String descrip,
            ResourceViewer externalViewer,MovieViewer movieViewer) throws Exception {
 
        setLayout(new BorderLayout());

        System.out.println("--> GenericMovieViewer constructor called." );
        System.out.println("-->      for url: " + url );

        try {

            url = URLModifier.addExternalQueryParam(url);

            // use servlet url if needed
            url = URLModifier.fixResourceURL(url);

            String theURLString = url.toString();

            if (qtPlayer == null) {
                qtPlayer = new QTMoviePlayer();
                // wait must be called while holding qtPlayer's lock, and it blocks this thread
                // until another thread calls notify on qtPlayer.
                synchronized (qtPlayer) {
                    qtPlayer.start();
                    qtPlayer.wait();
                }
            }

            if (qtPlayer.canUseQuicktime()) {
                qtPlayer.openMovie(this, theURLString);
            } else {
                jmfPlayer = new JMFMoviePlayer(this, theURLString);
            }

        } catch (Exception e) {
            e.printStackTrace();
            
            // release the players before falling back
            cleanUp();
            
            // The external viewer is skipped only when a reporter exists and reports an abort;
            // without a reporter it is always tried.
            if ((_progressReporter == null)
                    || ((_progressReporter != null) && (!_progressReporter.checkAbort()))) {
                openExternalViewer(url, movieViewer._resInfo,
                        _progressReporter, descrip, externalViewer);
            }
            // Reached only when the fallback was skipped, because openExternalViewer always
            // throws.
            throw e;
        }
    }

    public void openExternalViewer(URL url, ResourceInfo res,
            ProgressReporter _progressReporter, String descrip,
            ResourceViewer externalViewer) throws Exception {
        System.out.println("Opening external viewer so OS can show movie.");
        externalViewer.getWindowWithDisplayedResource(url, res,
                _progressReporter, descrip, null);
        // Thrown even after the external viewer succeeds, to tell callers not to build a window of
        // their own.
        throw new Exception("Movie shown in ExternalViewer, don't create a window.");
    }

    public void openExternalViewer(MIMEType MIMEtype,
            ProgressReporter _progressReporter, String descrip,
            ResourceViewer externalViewer,MovieViewer movieViewer) throws Exception {
        System.out.println("Opening external viewer so OS can show movie.");
        externalViewer.getWindowWithDisplayedResource(
                movieViewer.getResourceReader(), _progressReporter, descrip,
                null);
        throw new Exception("Movie shown in ExternalViewer, don't create a window.");
    }
    /**
     * Releases whichever player this viewer used. jmfPlayer is cleared afterwards, so a second
     * call only repeats the QuickTime close for this component.
     */
    public void cleanUp() {
        if (qtPlayer != null && qtPlayer.canUseQuicktime()){
            if(_debug)
            {
                System.out.println("**lkb** --> Start Cleanup QTPlayer.");
            }
            try {
                qtPlayer.closeMovie(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (_debug) {
                System.out.println("**lkb** --> Done Cleanup QTPlayer.");
            }
        }
        if (jmfPlayer != null) {
            if (_debug)
                System.out.println("**lkb** --> Start Cleanup JMFPlayer.");
            jmfPlayer.cleanupPlayer();
            jmfPlayer = null;
            if (_debug) System.out.println("**lkb** --> Done Cleanup JMFPlayer.");
        }
    }

}
