/*
 * Plays a URL through a JMF Player inside a GenericMovieViewer. The constructor creates the
 * player, asks it to realize, then polls every 100 ms until controllerUpdate has handled the
 * prefetch or an error; controllerUpdate runs on JMF's event thread, and the two volatile flags
 * carry its result back across threads. On prefetch, controllerUpdate adds the video component
 * and, where possible, the control panel to the parent and sizes the parent to fit. cleanupPlayer
 * releases the player and its listener on the parent.
 */
package nlk.resourceViewers.movieViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

public class JMFMoviePlayer implements ControllerListener, ComponentListener {

    protected GenericMovieViewer parentCnt = null;

    private Player mplayer = null;

    private Component visualComponent = null;

    private Component controlComponent = null;

    private int videoWidth = 0;

    private int videoHeight = 0;

    private int controlPanelHeight = 30;

    /**
     * Set by controllerUpdate on success and on each error path, so the constructor's polling loop
     * ends either way.
     */
    private volatile boolean _prefetchComplete = false;

    /**
     * Only meaningful once _prefetchComplete is true; the constructor checks it after the loop.
     */
    private volatile boolean _controllerError = false;

    private boolean _debug = false;

    public JMFMoviePlayer(GenericMovieViewer parent, String mediaURL)
            throws Exception {
        Manager.setHint(3, new Boolean(true));

        System.out.println("--> New JMF Movie Player was created.");
        try {
            URL mediaURLClass;

            if ((mediaURLClass = new URL(mediaURL)) != null)
                mplayer = Manager.createPlayer(mediaURLClass);
            else
                throw new MalformedURLException("new URL() of this path returned null: "
                        + mediaURL);

            if (mplayer == null) {
                System.out.println("Error: JMFMoviePlayer.mplayer equals null.");
            }
        } catch (Exception e) {
            cleanupPlayer(); // release resources in case upper layer
            // sees the error
            throw e;
        }

        parentCnt = parent;
        
		parentCnt.setLayout(new BorderLayout());
		parentCnt.setPreferredSize(new Dimension(320, 240)); // set
		// initial
		// size,
		// until
		// we
		// receive
		// the
		// real
		// one
		parentCnt.addComponentListener(this);

		// *** "register to" and wait (in loop) for realize event
		mplayer.addControllerListener(this);
		// realize is asynchronous: the RealizeCompleteEvent handler calls prefetch, and the
		// PrefetchCompleteEvent handler sets the flag polled below.
		mplayer.realize();

		// wait for the prefetch to complete
		while (!_prefetchComplete) {
			Thread.sleep(100);
		}

		// An error, or a movie without video, ends the wait the same way success does, so it is
		// told apart here and the player is released.
		if (_controllerError) {
			cleanupPlayer();
			throw new Exception("JMFMoviePlayer constructor: controller error detected.");
		}
        
	}
    
    /**
     * Stops, deallocates and closes the player in that order, then clears mplayer. That makes a
     * repeat call a no-op and makes controllerUpdate ignore later events.
     */
    public void cleanupPlayer() {
        if (_debug) System.out.println("Cleaning up JMF Player");
        
        if (mplayer != null) {
            mplayer.stop();
            mplayer.deallocate();
            mplayer.close();
            mplayer = null;
            
            // stop listening to the parent component
            parentCnt.removeComponentListener(this);
        }
    }

    //### Event handling ###
    public void componentResized(ComponentEvent e) {
        // Resize events are routed to componentShown, which is empty.
        componentShown(e);
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * JMF's control panel calls Component.getPeer() when it is shown, which Java removed after 8.
     */
    private static boolean controlPanelShowable() {
        // Checked by reflection on each call, rather than by comparing version numbers.
        try {
            Component.class.getMethod("getPeer");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Event handling and sync routines
     */
    public void controllerUpdate(ControllerEvent evt) {

        // Events that arrive after cleanupPlayer are dropped.
        if (mplayer == null) return;

        if (evt instanceof RealizeCompleteEvent) {
            mplayer.prefetch();
        } else if (evt instanceof PrefetchCompleteEvent) {
            // A repeated prefetch completion only releases the waiting constructor; the components
            // are added only once.
            if (visualComponent != null) {
                _prefetchComplete = true;
                return;
            }
            // Get the component for the visual media and place it into our
            // panel.
            int newWidth = 320;
            // Height is built up from the video height plus, when a control panel is added, its
            // height; a 320x240 video with a 25-pixel panel asks for 320x265.
            int newHeight = 0;
            if (visualComponent == null) {
                if ((visualComponent = mplayer.getVisualComponent()) != null) {
                    parentCnt.add(visualComponent, BorderLayout.CENTER);
                    Dimension compSize = visualComponent.getPreferredSize();
                    videoWidth = compSize.width;
                    videoHeight = compSize.height;
                    newWidth = videoWidth;
                    newHeight += videoHeight;
                } else {
                    // A player with no visual component has no video to show, so this is reported
                    // the same way as a controller error.
                    if (_debug)
                        System.out.println("No visual components in JMF movie player, stopping JMF.");
                    _controllerError = true;
                    _prefetchComplete = true;
                    return;
                }
            }
            // When the control panel cannot be shown, the height stays at the video height.
            if (!controlPanelShowable()) {
                // no panel offers Play, so the movie plays by itself
                mplayer.start();
            } else if (controlComponent == null
                    && ((controlComponent = mplayer.getControlPanelComponent()) != null)) {
                controlPanelHeight = controlComponent.getPreferredSize().height;
                parentCnt.add(controlComponent, BorderLayout.SOUTH);
                newHeight += controlPanelHeight;
            }
            // resize the component to the video and control panel size
            parentCnt.setPreferredSize(new Dimension(newWidth, newHeight));

            if (controlComponent != null) {
                controlComponent.invalidate();
            }
            _prefetchComplete = true;
        } else if (evt instanceof EndOfMediaEvent) {
            // Rewinds to the start at end of media; start is not called again here.
            mplayer.setMediaTime(new Time(0));
        } else if (evt instanceof ControllerErrorEvent) {
            // An error also sets _prefetchComplete, so a constructor that is still waiting stops
            // polling.
            if (_debug) System.err.println("||| JMF ControllerErrorEvent: "+evt);
            _controllerError = true;
            _prefetchComplete = true;
        }
    }

}
