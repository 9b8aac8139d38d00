package nlk.resourceViewers.movieViewer;

import nlk.resourceViewers.ResourceWnd;

/**
 * Stand-in for the player that plays movies through QuickTime for Java, a host library that can't
 * be had here: the thread finds no QuickTime, wakes the viewer that started it, and every movie
 * goes to the JMF player (or the external viewer) instead.
 */
public class QTMoviePlayer extends Thread {

    public void run() {
        synchronized (this) {
            notifyAll();
        }
    }

    /** QuickTime for Java is not available. */
    public boolean canUseQuicktime() {
        return false;
    }

    public void openMovie(GenericMovieViewer viewer, String url) throws Exception {
        throw new Exception("QuickTime is not available to play " + url);
    }

    public void closeMovie(GenericMovieViewer viewer) {
    }

    /** nothing is playing, and the thread has ended once it ran */
    public void stopQTPlayer() {
    }

    /** no window is ever a QuickTime one */
    public boolean isQTWindow(ResourceWnd wnd) {
        return false;
    }
}
