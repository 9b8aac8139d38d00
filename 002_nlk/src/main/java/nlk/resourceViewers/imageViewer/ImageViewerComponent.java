/*
 * Shows one image in a scrolling panel with a zoom slider underneath. The constructor rewrites the
 * URL, loads the image (through Swing's ImageIcon for GIF and JPEG, through Jimi otherwise),
 * records its original size and builds the layout. It throws NoImageAvailException when it gets no
 * image or no size. Slider changes rescale from the stored original, never from the last scaled
 * copy, so zoom steps do not compound. The panel listens to its own ancestry: being added starts
 * the GIFAnimator thread when one is set, and being removed stops it, flushes the images and
 * clears jCanvas.
 */
package nlk.resourceViewers.imageViewer;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.NoImageAvailException;
import com.sun.jimi.core.component.JimiCanvas;
import com.sun.jimi.core.component.JimiCanvasLW;

import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.MIMEType;
import nlk.util.URLModifier;

public class ImageViewerComponent extends JPanel implements ChangeListener,
		AncestorListener {
	
	public static boolean _debug = false;

	private JPanel controls = new JPanel();

	/**
	 * Zoom in percent, from 50 to 250 and starting at 100; stateChanged turns it into a scale
	 * factor from 0.5 to 2.5.
	 */
	private JSlider slider = new JSlider(50, 250, 100);

	protected JimiCanvasLW jCanvas;

	private Image _image = null;

	private int origWidth = 0;

	private int origHeight = 0;

	/**
	 * Although it starts at 100, stateChanged stores a factor here (slider value / 100), so a
	 * slider value of 150 becomes 1.5.
	 */
	public float _pctScale = 100.0f;

	/**
	 * When non-null, slider changes go to this animator instead of the single canvas image, and
	 * ancestor events start and stop its thread.
	 */
	private GIFAnimator _animator = null;

	public ImageViewerComponent(URL url, MIMEType MIMEtype,
			ProgressReporter _progressReporter, String descrip)
			throws NoImageAvailException {
		setLayout(new BorderLayout());

		// URL rewriting failures are only logged; loading then goes on with whatever url held when
		// the exception was thrown.
		try {
			url = URLModifier.addExternalQueryParam(url);

			// use servlet url if needed
			url = URLModifier.fixResourceURL(url);

			System.out.println("ImageViewerComponent::Getting image from url: "
					+ url);
			System.out.println("ImageViewerComponent::Mime type: " + MIMEtype);
		} catch (Exception ex) {
			System.out.println("ImageViewerComponent::Error getting url for image. " + ex);
		}

		if (_debug)
			System.out.println("ImageViewerComponent::loading image using Jimi.");
		
		Jimi.setDefaultFlags(18);
		jCanvas = new JimiCanvasLW();
		jCanvas.setWillSizeToFit(true);
		jCanvas.setBackground(SystemColor.WHITE);
		jCanvas.setForeground(SystemColor.WHITE);
		// For GIF and JPEG, ImageIcon waits until loading ends, so the image's width and height
		// can be read right after.
		if (MIMEtype.getMinorType().equalsIgnoreCase("gif") ||
				MIMEtype.getMinorType().equalsIgnoreCase("jpeg")) {
			java.awt.Image myImage = null;
			ImageIcon callimg = new ImageIcon(url);
			myImage = callimg.getImage();
			jCanvas.setImage(myImage);
			_image = myImage;
		} else {
	        _image = Jimi.getImage(url,
                    MIMEtype.toString());
            jCanvas.setImage(_image);
        }

		// A null image means the chosen loader produced nothing; the message names the MIME type
		// and URL.
		if (_image == null) {
			throw new NoImageAvailException(
					"Unable to load image, file format may not be supported: "
							+ MIMEtype.toString() + " " + url.toString());
		}

		// getWidth and getHeight return -1 while the size is still unknown, and the check below
		// treats that as a failed load.
		origWidth = _image.getWidth(null);
		origHeight = _image.getHeight(null);
		if (_debug)
			System.out.println("ImageViewerComponent::image width:" + origWidth + " image height:" + origHeight);

		// only build the viewer when the image size is known
		if (origWidth != -1 && origHeight != -1) {
			slider.setMajorTickSpacing(50);
			slider.setMinorTickSpacing(25);
			slider.setPaintLabels(true);
			slider.addChangeListener(this);
			slider.setPreferredSize(new Dimension(200, 35));
			slider.setMinimumSize(new Dimension(200, 35));
			controls.setLayout(new GridBagLayout());
			controls.setPreferredSize(new Dimension(200, 40));
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			controls.add(slider, gbc);

			// Adds 8 pixels of margin and the 40-pixel control strip, with a width of at least 200
			// for the slider; a 100x50 image asks for 200x98.
			setPreferredSize(new Dimension(Math.max(origWidth + 8, 200),
					origHeight + 8 + 40));

                JScrollPane scroller = new JScrollPane( jCanvas,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
      	        this.add(scroller, BorderLayout.CENTER); 

			add(controls, BorderLayout.SOUTH);
			// Registered last, so a constructor that throws earlier leaves no ancestor listener
			// behind.
			addAncestorListener(this);
		} else {
			throw new NoImageAvailException(
					"Unable to load image, file format may not be supported: "
							+ MIMEtype.toString() + " " + url.toString());
		}
	}

	/**
	 * Cycles a list of frames on a canvas from its own thread, using scaled copies once they
	 * exist. requestStop only sets a flag; run finishes its current frame, then releases the
	 * frames, removes the canvas from its parent and sets the flag that stopped() reports.
	 */
	public class GIFAnimator implements Runnable {
		private boolean _stop = false;

		private boolean _stopped = false;

		private JimiCanvas _canvas = null;

		private Vector _images = new Vector();

		private Vector _scaledImages = new Vector();

		private float _pctScale = 100.0f;

		private int _origWidth = 0;

		private int _origHeight = 0;

		public final static long GIF_ANIM_FRAME_RATE = 100;

		/**
		 * Drains the enumeration into _images; the first frame supplies the original size, so an
		 * empty enumeration throws here.
		 */
		public GIFAnimator(JimiCanvas canvas, Enumeration _imgEnum) {
			_canvas = canvas;
			while (_imgEnum.hasMoreElements()) {
				_images.add(_imgEnum.nextElement());
			}
			Image img = (Image) _images.elementAt(0);
			_origWidth = img.getWidth(null);
			_origHeight = img.getHeight(null);
		}

		/**
		 * pctScale is a factor, not a percent: at 1.5 a 120x80 frame becomes 180x120. The first
		 * call fills _scaledImages, and later calls replace its entries by index.
		 */
		public void setScalePct(float pctScale) {
			_pctScale = pctScale;
			for (int i = 0; i<_images.size(); i++) {
				Image scaledImg = ((Image)_images.elementAt(i)).getScaledInstance(new Float(_origWidth * _pctScale).intValue(),
						new Float(_origHeight * _pctScale).intValue(),Image.SCALE_FAST);
				if (_scaledImages.size()<_images.size()) {
					_scaledImages.add(scaledImg);
				} else {
					_scaledImages.set(i,scaledImg);
					scaledImg = null;
				}
			}
		}
		public void requestStop() {
			_stop = true;
		}

		public boolean stopped() {
			return _stopped;
		}

		public void run() {
			try {
				int i = 0;
				long start = 0, stop = 0;
				// _stop is read once per frame, so a stop request takes effect within about one
				// frame period.
				while (!_stop && _canvas != null) {
					start = System.currentTimeMillis();
					// Once any scaled frames exist, they are shown instead of the originals.
					if (_scaledImages.size()>0) {
						_canvas.setImage((Image)_scaledImages.elementAt(i));						
					} else {
						_canvas.setImage((Image) _images.elementAt(i));
					}
					if (!_stop) {
						stop = System.currentTimeMillis();
						// Sleeps only the part of the 100 ms period not already spent drawing: if
						// setImage took 30 ms, it sleeps 70 ms.
						if (stop - start < GIF_ANIM_FRAME_RATE) {
							Thread.sleep(GIF_ANIM_FRAME_RATE - (stop - start));
						}
					}
					// Wraps to the first frame after the last one, so the animation loops until a
					// stop is requested.
					if (i == _images.size() - 1) {
						i = 0;
					} else {
						i++;
					}
				}
				// Because run removes the canvas itself here, ancestorRemoved leaves the canvas in
				// place while the animator is still running.
				_images = null;
				_scaledImages = null;
				_canvas.getParent().remove(_canvas);
				_stopped = true;
			} catch (Throwable t) {
				System.out.println("ImageViewerComponent::GIFAnimator: error running GIF animation: " + t);
				_stopped = true;
			}
		}
	}

	/**
	 * Tears the viewer down when it leaves the hierarchy. flushImage must run before jCanvas is
	 * cleared because it reads the canvas image. The canvas is removed here only if no animator is
	 * running; otherwise the animator's run removes it.
	 */
	public void ancestorRemoved(AncestorEvent event) {
		if (_animator != null) {
			_animator.requestStop();
		}
		
		removeAncestorListener(this);
		slider.removeChangeListener(this);
		this.flushImage();
		if ((_animator == null || _animator.stopped())) {
			remove(jCanvas);
		}
		jCanvas = null;
	}

	public void ancestorAdded(AncestorEvent event) {
		if (_animator != null) {
			// A new thread is started on every add, each running the same animator object.
			new Thread(_animator, "Animation Timer").start();
		}
	}

	public void ancestorMoved(AncestorEvent event) {

	}
	/**
	 * Last slider value acted on; it starts at the slider's initial 100, so an unchanged value
	 * does no work.
	 */
	private int prevSliderValue = 100;

	public final void stateChanged(ChangeEvent e) {
		if (_debug)
			System.out.println("ImageViewerComponent::stateChanged: " + e);

       int newValue = ((JSlider)e.getSource()).getValue();
       
       if(newValue != prevSliderValue) {

            prevSliderValue = newValue;
            // Example: a value of 150 gives 1.5, so a 400x300 image is scaled to 600x450.
            _pctScale = newValue / 100.0f;
            if (_animator != null) {
                _animator.setScalePct(_pctScale);
            } else {
                // Always scales from _image, the original, so going to 150 and back to 100 returns
                // the original dimensions.
                Image scaledImg = 
                _image.getScaledInstance(
                            new Float(origWidth * _pctScale).intValue(),
                            new Float(origHeight * _pctScale).intValue(),
                            Image.SCALE_FAST);

                // flush image before setting the new scaled one
                jCanvas.getImage().flush();

                jCanvas.setImage(scaledImg);

                scaledImg = null;
            }
        }
	}
	
	public void  flushImage()
	{
		// The null check turns a second call into a no-op; both the canvas's current, possibly
		// scaled, image and the original are flushed.
		if(_image != null)
		{
			if (_debug) 
				System.out.println("ImageViewerComponent::flushing image.");
			
			jCanvas.getImage().flush();
			_image.flush();
			_image = null;
		}		
	}
}
