/*
 * Stand-in for the Jimi image library (not served by a registry): the members the program
 * calls, handing the work on to javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class Jimi {

    /** decodes the image in the stream; the MIME type is left to javax.imageio to recognise */
    public static Image getImage(InputStream in, String mimeType) throws IOException {
        Image image = ImageIO.read(in);
        if (image == null)
            throw new IOException("no reader for an image of type " + mimeType);
        return image;
    }

    /** decodes the image at the URL, or gives null when it can't be read */
    public static Image getImage(URL url, String mimeType) {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }

    /** the library's loading flags; javax.imageio loads images whole, so they change nothing */
    public static void setDefaultFlags(int flags) {
    }

    /** a writer for the file named, its format taken from the file's extension */
    public static JimiWriter createJimiWriter(String path) {
        return new JimiWriter(path);
    }
}
