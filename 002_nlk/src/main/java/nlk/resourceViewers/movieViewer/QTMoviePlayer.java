package nlk.resourceViewers.movieViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.resourceViewers.ResourceWnd;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;

/**
 * Stand-in for the player that plays movies through QuickTime for Java, a host library that can't
 * be had here. It hands on to FFmpeg (JavaCV's FFmpegFrameGrabber): the thread loads FFmpeg and
 * wakes the viewer that started it; each movie then plays in a component of its viewer, a thread
 * decoding and drawing its frames at the movie's rate until the viewer closes it. Where FFmpeg
 * can't be loaded, movies go to the JMF player (or the external viewer) instead.
 */
public class QTMoviePlayer extends Thread {

    private volatile boolean ffmpegLoaded = false;

    /** the movie of each viewer that plays one */
    private final Hashtable movies = new Hashtable();

    public void run() {
        try {
            FFmpegFrameGrabber.tryLoad();
            ffmpegLoaded = true;
        } catch (Throwable e) {
            System.out.println("FFmpeg can't be loaded, movies go to JMF: " + e);
        }
        synchronized (this) {
            notifyAll();
        }
    }

    /** true when FFmpeg, standing in for QuickTime, is loaded */
    public boolean canUseQuicktime() {
        return ffmpegLoaded;
    }

    public void openMovie(GenericMovieViewer viewer, String url) throws Exception {
        Movie movie = new Movie(new FFmpegFrameGrabber(new URL(url).openStream()));
        movies.put(viewer, movie);
        viewer.add(movie, BorderLayout.CENTER);
        Thread player = new Thread(movie, "Movie " + url);
        player.setDaemon(true);
        player.start();
    }

    public void closeMovie(GenericMovieViewer viewer) {
        Movie movie = (Movie) movies.remove(viewer);
        if (movie != null)
            movie.playing = false;
    }

    /** stops every movie that plays */
    public void stopQTPlayer() {
        for (Enumeration e = movies.keys(); e.hasMoreElements();)
            closeMovie((GenericMovieViewer) e.nextElement());
    }

    /** no window is ever a QuickTime one */
    public boolean isQTWindow(ResourceWnd wnd) {
        return false;
    }

    /** A movie's picture: its frames are decoded and drawn until it ends or is closed. */
    private static class Movie extends JComponent implements Runnable {
        private final FFmpegFrameGrabber grabber;

        private final Java2DFrameConverter converter = new Java2DFrameConverter();

        private BufferedImage picture;

        volatile boolean playing = true;

        Movie(FFmpegFrameGrabber grabber) throws Exception {
            this.grabber = grabber;
            try {
                grabber.start();
            } catch (Exception e) {
                grabber.release();
                throw e;
            }
            setPreferredSize(new Dimension(grabber.getImageWidth(), grabber.getImageHeight()));
        }

        public void run() {
            double rate = grabber.getFrameRate() > 0 ? grabber.getFrameRate() : 25;
            try {
                Frame frame;
                while (playing && (frame = grabber.grabImage()) != null) {
                    synchronized (this) {
                        picture = converter.convert(frame);
                    }
                    repaint();
                    Thread.sleep((long) (1000 / rate));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    grabber.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected synchronized void paintComponent(Graphics g) {
            if (picture != null)
                g.drawImage(picture, 0, 0, getWidth(), getHeight(), null);
        }
    }
}
