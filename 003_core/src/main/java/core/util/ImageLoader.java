package core.util;

import core.exception.ImageNotFoundXcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images and text that lie beside the classes using them.
 */
public class ImageLoader
{
	/**
	 * Loads the image at the path, relative to the package of the object's class.
	 */
	public static ImageIcon getImageAsImageIcon(Object obj, String imagePath) throws ImageNotFoundXcp
	{
		URL url = obj.getClass().getResource(imagePath);

		byte[] data = url == null ? null : returnImageData(url);

		if(data == null){

			throw new ImageNotFoundXcp("Image " + imagePath + " not found beside " + obj.getClass().getName());
		}

		return new ImageIcon(data);
	}

	/**
	 * Loads the image from the folder, such as "mini", beside the object's class.
	 */
	public static ImageIcon getImageAsImageIcon(Object obj, String imageName, String folder) throws ImageNotFoundXcp
	{
		return getImageAsImageIcon(obj, folder + "/" + imageName);
	}

	/** The bytes at the URL, or null when they cannot be read. */
	public static byte[] returnImageData(URL url)
	{
		try{
			InputStream in = url.openStream();

			try{
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				byte[] buf = new byte[8192];

				for(int n; (n = in.read(buf)) > 0; ){

					out.write(buf, 0, n);
				}

				return out.toByteArray();

			}finally{

				in.close();
			}
		}catch(IOException e){

			e.printStackTrace();

			return null;
		}
	}

	/** The text at the URL (UTF-8), or null when it cannot be read. */
	public static String returnStringData(URL url)
	{
		byte[] data = url == null ? null : returnImageData(url);

		try{
			return data == null ? null : new String(data, "UTF-8");
		}catch(java.io.UnsupportedEncodingException e){
			return new String(data);
		}
	}
}
