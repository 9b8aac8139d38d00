/*
 * Writes a JPEG, a text file and an uncompressed AVI into a temporary folder, registers one viewer
 * per MIME type with a ResourceViewerFactory, and checks the component each file is shown in. It
 * also checks that a type with no viewer of its own falls back to the viewer registered under
 * x-unknown/x-unknown. A second test registers a window under one resource id, changes the id and
 * sends a title-changed event, then finds the window under the new id. movie() builds the AVI from
 * RIFF pieces using the helpers le, chunk, list and join.
 */
package nlk.resourceViewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.event.WndTitleChangedEvt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JTextArea;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resourceViewerFactory.ResourceViewerFactory;
import nlk.resourceViewerFactory.ResourceViewerFactoryMod;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.resourceViewers.movieViewer.GenericMovieViewer;
import nlk.resourceViewers.movieViewer.MovieViewer;
import nlk.resourceViewers.textViewer.TextViewer;

import org.junit.Test;

/**
 * The viewers registered by type with the viewer factory, as DefaultResourceViewerMod registers
 * them, showing an image, a text and a movie.
 */
public class ResourceViewersTest
{
	@Test
	public void factoryShowsImageTextAndMovieInTheirViewers() throws Exception
	{
		File dir = Files.createTempDirectory("viewers").toFile();
		File jpg = new File(dir, "photo.jpg");
		// The image is 120 x 90 and all black; only its size matters to the asserts below.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		File txt = new File(dir, "notes.txt");
		FileWriter w = new FileWriter(txt);
		w.write("Plants need light.");
		w.close();
		File avi = new File(dir, "clip.avi");
		FileOutputStream out = new FileOutputStream(avi);
		// The movie is 16 x 16 pixels and 10 frames, so each frame holds 768 bytes of pixels.
		out.write(movie(16, 16, 10));
		out.close();

		ResourceViewerFactory factory = new ResourceViewerFactory(new ResourceViewerFactoryMod());
		factory.registerViewer(new MIMEType("image", "jpeg"), new ImageViewer(null, null));
		factory.registerViewer(new MIMEType("text", "plain"), new TextViewer(null, null));
		factory.registerViewer(new MIMEType("video", "x-msvideo"), new MovieViewer(null, null));
		ExternalViewer external = new ExternalViewer(null);
		// The last assert shows that application/pdf, which has no viewer registered, is given
		// this viewer.
		factory.registerViewer(new MIMEType("x-unknown", "x-unknown"), external);

		JComponent image = factory.showResourceInComponent(jpg.toURI().toURL(), new MIMEType("image", "jpeg"), null, null, null);
		assertTrue(image instanceof ImageViewerComponent);
		// the image with a margin of 8, the zoom slider below it
		assertEquals(200, image.getPreferredSize().width);
		// The 90 is the height of the image written above.
		assertEquals(90 + 8 + 40, image.getPreferredSize().height);

		JComponent text = factory.showResourceInComponent(txt.toURI().toURL(), new MIMEType("text", "plain"), null, null, null);
		assertEquals("Plants need light.", ((JTextArea) text).getText());

		JComponent movie = factory.showResourceInComponent(avi.toURI().toURL(), new MIMEType("video", "x-msvideo"), null, null, null);
		assertTrue(movie instanceof GenericMovieViewer);
		((GenericMovieViewer) movie).cleanUp();

		// a type with no viewer of its own goes to the external program
		assertSame(external, factory.getRegisteredViewer(new MIMEType("application", "pdf")));
	}

	@Test
	public void aWindowNowShowingAnotherResourceIsFoundUnderThatResource() throws Exception
	{
		ResourceViewerFactory factory = new ResourceViewerFactory(new ResourceViewerFactoryMod());
		ResourceInfo info = new ResourceInfo("notes", "", "", "", new MIMEType("text", "plain"));
		info.cacheServerId(new ObjectId("local"));
		ResourceWnd wnd = new ResourceWnd(null);
		wnd.setResourceInfo(info);
		// The window is registered under the resource id and server id that info holds at this
		// point.
		factory.hndlWndOpened(info.getResourceId(), info.getCachedServerId(), null, "notes", wnd);
		// saved as another resource, the window shows that one now
		ObjectId saved = new ObjectId("notes2");
		// The ResourceInfo the window holds now carries the new id. The title-changed event below
		// is what the factory is given before it is asked for that id.
		info.setNewResourceId(saved);
		factory.hndlWndTitleChanged(new WndTitleChangedEvt(wnd));
		assertSame(wnd, factory.getOpenedWnd(saved, info.getCachedServerId(), null, null));
	}

	/** an uncompressed AVI movie of the frames given, 24-bit colour */
	public static byte[] movie(int w, int h, int frames) throws Exception
	{
		// One 24-bit frame takes w * h * 3 bytes, which is 16 * 16 * 3 = 768 for the movie written
		// above.
		int size = w * h * 3;
		// This is the 56-byte AVI main header. It gives 100000 microseconds per frame (10 frames a
		// second), size * 10 bytes a second, the 0x10 has-index flag, the frame count, one stream,
		// one frame as buffer size, width, height and four reserved zeros.
		ByteBuffer avih = le(56).putInt(100000).putInt(size * 10).putInt(0).putInt(0x10).putInt(frames).putInt(0)
			.putInt(1).putInt(size).putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
		// This is the 56-byte video stream header with handler "DIB ". Scale 1 and rate 10 give
		// the same 10 frames a second. The length is the frame count, quality -1 asks for the
		// default, and the frame rectangle runs from 0,0 to w,h.
		ByteBuffer strh = le(56).put("vidsDIB ".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1).putInt(10)
			.putInt(0).putInt(frames).putInt(size).putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
			.putShort((short) w).putShort((short) h);
		// This is a 40-byte BITMAPINFOHEADER: one plane, 24 bits a pixel, compression 0
		// (uncompressed RGB) and size bytes of image.
		ByteBuffer strf = le(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
			.putInt(size).putInt(0).putInt(0).putInt(0).putInt(0);
		byte[] hdrl = list("hdrl", chunk("avih", avih.array()), list("strl", chunk("strh", strh.array()), chunk("strf", strf.array())));
		ByteArrayOutputStream movi = new ByteArrayOutputStream();
		ByteBuffer idx = le(16 * frames);
		// Index offsets count from the "movi" type tag, so the first chunk, right after it, sits
		// at 4. Each chunk is 776 bytes (8 header bytes plus 768), giving offsets 4, 780, 1556 and
		// so on.
		for (int f = 0, offset = 4; f < frames; f++) {
			byte[] pixels = new byte[size];
			// Each frame is a single grey level, f * 20, so frame 9 is 180 and no two frames are
			// alike.
			java.util.Arrays.fill(pixels, (byte) (f * 20));
			byte[] c = chunk("00db", pixels);
			movi.write(c);
			// Each idx1 entry is 16 bytes: chunk id, the 0x10 key-frame flag, offset and data
			// size.
			idx.put("00db".getBytes()).putInt(0x10).putInt(offset).putInt(size);
			offset += c.length;
		}
		byte[] body = join(hdrl, list("movi", movi.toByteArray()), chunk("idx1", idx.array()));
		// The RIFF size counts the "AVI " tag plus the body, hence 4 + body.length. The 12 bytes
		// allocated beyond the body hold "RIFF", that size and the tag.
		return le(12 + body.length).put("RIFF".getBytes()).putInt(4 + body.length).put("AVI ".getBytes()).put(body).array();
	}

	/**
	 * RIFF sizes and numbers are little-endian, while a ByteBuffer is big-endian unless its order
	 * is set.
	 */
	private static ByteBuffer le(int n) { return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN); }

	private static byte[] chunk(String id, byte[] data)
	{
		// A chunk is a four-byte id, the data length, then the data. The layout only holds if id
		// is exactly four bytes.
		return le(8 + data.length).put(id.getBytes()).putInt(data.length).put(data).array();
	}

	private static byte[] list(String type, byte[]... parts)
	{
		byte[] data = join(parts);
		// Like the RIFF header, a LIST's size covers its four-byte type tag plus the joined parts.
		return le(12 + data.length).put("LIST".getBytes()).putInt(4 + data.length).put(type.getBytes()).put(data).array();
	}

	private static byte[] join(byte[]... parts)
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] p : parts)
			all.write(p, 0, p.length);
		return all.toByteArray();
	}
}
