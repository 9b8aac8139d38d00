/*
 * Reads all the text at the URL, after URLModifier.fixResourceURL has adjusted it, into a
 * read-only, word-wrapped text area.
 */
package nlk.resourceViewers.textViewer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.swing.JTextArea;

import nlk.util.URLModifier;

/**
 * Shows the text at a URL, read-only.
 */
public class TextViewerComponent extends JTextArea {

	public TextViewerComponent(URL url) throws IOException {
		URL textURL = URLModifier.fixResourceURL(url);
		StringBuffer text = new StringBuffer();
		// The stream is decoded with the platform's default charset in chunks of up to 4096 chars,
		// and the finally block closes it even when a read fails.
		Reader in = new InputStreamReader(textURL.openStream());
		try {
			char[] buf = new char[4096];
			for (int n; (n = in.read(buf)) != -1; )
				text.append(buf, 0, n);
		} finally {
			in.close();
		}
		setText(text.toString());
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setCaretPosition(0);
	}
}
