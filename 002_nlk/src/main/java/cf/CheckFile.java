package cf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a file's type from its first bytes, for files whose name says nothing: the answer is the
 * usual file extension of that type, with its leading dot, or null when the content is not
 * recognised.
 */
public class CheckFile {

	public static String getExtension(File file) throws IOException {
		byte[] b = new byte[16];
		int n = 0;
		InputStream is = new FileInputStream(file);
		try {
			int r;
			while (n < b.length && (r = is.read(b, n, b.length - n)) > 0)
				n += r;
		} finally {
			is.close();
		}
		String head = new String(b, 0, n, "ISO-8859-1");
		if (head.startsWith("GIF8"))
			return ".gif";
		if (n >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff)
			return ".jpg";
		if (head.startsWith("\u0089PNG"))
			return ".png";
		if (head.startsWith("%PDF"))
			return ".pdf";
		if (head.startsWith("BM"))
			return ".bmp";
		String lower = head.trim().toLowerCase();
		if (lower.startsWith("<html") || lower.startsWith("<!doctype html"))
			return ".html";
		return null;
	}
}
