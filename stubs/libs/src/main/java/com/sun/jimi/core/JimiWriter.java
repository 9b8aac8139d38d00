/*
 * Stand-in for the Jimi image library (not served by a registry): writes an image through
 * javax.imageio, in the format of the file's extension (JPEG with the quality of JPGOptions).
 */
package com.sun.jimi.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import com.sun.jimi.core.options.JPGOptions;

public class JimiWriter {

    private final String format;
    private Image source;
    private JPGOptions options;

    JimiWriter(String path) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "jpg" : path.substring(dot + 1).toLowerCase();
        format = ext.equals("jpeg") ? "jpg" : ext;
    }

    public void setOptions(JPGOptions options) {
        this.options = options;
    }

    public void setSource(Image image) {
        source = image;
    }

    public void putImage(String path) throws IOException {
        Image img = new ImageIcon(source).getImage();  // waits until the image is loaded
        BufferedImage rgb = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(img, 0, 0, java.awt.Color.WHITE, null);
        g.dispose();
        Iterator writers = ImageIO.getImageWritersByFormatName(format);
        if (!writers.hasNext())
            throw new IOException("no writer for " + format);
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (options != null && param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(options.getQuality() / 100f);
        }
        File f = new File(path);
        f.delete();
        ImageOutputStream out = ImageIO.createImageOutputStream(f);
        try {
            writer.setOutput(out);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } finally {
            out.close();
            writer.dispose();
        }
    }
}
