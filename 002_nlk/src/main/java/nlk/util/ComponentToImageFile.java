package nlk.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JComponent;

/** Saves what a component paints as an image file, in the format of the file's extension. */
public class ComponentToImageFile {

	/** images larger than this many bytes are buffered on disk while written */
	protected static int _vmmLimit = Integer.MAX_VALUE;

	/** Sets the folder used to buffer large images and the size above which it is used. */
	public static void setVMMControls(File dir, int limitBytes) {
		ImageIO.setCacheDirectory(dir);
		_vmmLimit = limitBytes;
	}

	/**
	 * Paints the component at its size into an image file whose extension names the format (png,
	 * bmp, jpg; JPEG when there is none); a JPEG gets the given quality (0 to 100).
	 */
	public static void save(JComponent comp, String filename, int quality) throws Exception {
		Dimension d = comp.getSize();
		BufferedImage img = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setClip(0, 0, img.getWidth(), img.getHeight());
		comp.paint(g);
		g.dispose();

		ImageIO.setUseCache(img.getWidth() * img.getHeight() * 3 > _vmmLimit);
		String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		Iterator writers = ImageIO.getImageWritersBySuffix(ext);
		if (!writers.hasNext())
			writers = ImageIO.getImageWritersByFormatName("jpeg");
		ImageWriter writer = (ImageWriter) writers.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (writer.getOriginatingProvider().getFormatNames()[0].equalsIgnoreCase("jpeg")) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
		}
		File f = new File(filename);
		f.delete();
		ImageOutputStream ios = ImageIO.createImageOutputStream(f);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), param);
		} finally {
			ios.close();
			writer.dispose();
		}
	}
}
