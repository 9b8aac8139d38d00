package nlk.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nlk.base.ExtImageIcon;

/**
 * Reads the mappings file and its icons from the program's own class path, beside this class
 * (nlk/util/ in the jar). Icon names are resolved against the mappings file's folder.
 */
public class JarMappingsLoader implements MappingsLoader {

	protected String _fileName;

	public JarMappingsLoader(String fileName) {
		_fileName = fileName;
	}

	public InputStream getInputStream() throws IOException {
		InputStream is = JarMappingsLoader.class.getResourceAsStream(_fileName);
		if (is == null)
			throw new FileNotFoundException(_fileName);
		return is;
	}

	public ExtImageIcon getIcon(String name) {
		String folder = _fileName.lastIndexOf('/') < 0 ? "" : _fileName.substring(0, _fileName.lastIndexOf('/') + 1);
		InputStream is = JarMappingsLoader.class.getResourceAsStream(folder + name);
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			is.close();
			return new ExtImageIcon(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
