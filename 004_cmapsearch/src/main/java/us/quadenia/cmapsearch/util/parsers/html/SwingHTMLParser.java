package us.quadenia.cmapsearch.util.parsers.html;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.swing.text.html.HTMLEditorKit;

import us.quadenia.cmapsearch.util.DictioUtil;

/**
 * Wrapper to a SwingPageParser to provide utility methods
 * taking directly a URL String;
 */
public class SwingHTMLParser {
    /**
     * Each instance owns one DictioUtil and hands it to a new SwingPageParser on every parse, so
     * all pages parsed through this instance share it.
     */
    public SwingHTMLParser() {
        _dictioUtil = new DictioUtil();
    }

    /**
     * Parses a page from a URL and returns a descriptor for it.
     * Useful also to load a locally stored file.
     */
    public SwingPageDescriptor parsePage(URL url) {
        try {
            // The stream is decoded with the platform default charset. Any failure while opening
            // or parsing prints the stack trace and returns null.
            InputStreamReader isr = new InputStreamReader(url.openStream());
            return parsePage(isr);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a page from a generic location.
     *
     * @param location This can be alternatively:
     *                 <li>a HTTP address</li>
     *                 <li>a local file location</li>
     *                 <li>an HTTP page-String</li>
     */
    public SwingPageDescriptor parsePage(String location) {
        SwingPageDescriptor res = null;
        // Any string starting with "http" is taken as a URL. A malformed one is reported and
        // leaves the result null.
        if (location.startsWith("http")) {
            try {
                URL url = new URL(location);
                res = parsePage(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            File file = new File(location);
            // A string that names no existing file is parsed as HTML text itself, so a mistyped
            // path is treated as page content.
            if (file.exists()) {
                res = parsePage(file);
            } else {
                try {
                    res = parseHTMLString(location);
                } catch (Exception ex) {
                }
            }
        }
        return res;
    }

    /**
     * Parses a page directly from a String. The contents of the String are
     * considered to be the HTML contents.
     *
     * @param pageStr The HTML page content.
     * @return The parsed page descriptor.
     */
    public SwingPageDescriptor parseHTMLString(String pageStr) {
        StringReader sr = new StringReader(pageStr);
        return parsePage(sr);
    }

    /**
     * Parses a page from a local file and returns a descriptor for it.
     */
    public SwingPageDescriptor parsePage(File file) {
        try {
            // Unlike the URL variant, a failure here returns null without printing anything.
            FileReader fr = new FileReader(file);
            return parsePage(fr);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parses a page from a generic reader and returns a descriptor for it.
     */
    public SwingPageDescriptor parsePage(Reader reader) {
        // A new callback and descriptor are built on every call, so no word, phrase or tag state
        // carries over between pages.
        ParserGetter pgetter = new ParserGetter(this);
        HTMLEditorKit.Parser parser = pgetter.getParser();
        SwingPageParser spParser = null;
        SwingPageDescriptor pd = null;
        try {
            spParser = new SwingPageParser(_dictioUtil);
            HTMLEditorKit.ParserCallback callback = spParser;
            // The descriptor is fetched before parsing, so if the parse throws part-way, whatever
            // was added up to that point is still returned.
            pd = spParser.getPageDescriptor();
            // Passing true tells the parser to ignore any charset the page declares, keeping the
            // decoding already chosen by the reader.
            parser.parse(reader, callback, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Trimming runs once after parsing to drop the spare capacity the indexes gained while
        // growing.
        if (pd != null)
            pd.trimVectors();
        return pd;
    }

    /**
     * Nested class extending HTMLEditorKit to expose its protected getParser().
     */
    static class ParserGetter extends javax.swing.text.html.HTMLEditorKit {
        private final SwingHTMLParser parser;

        ParserGetter(SwingHTMLParser parser) {
            super();
            this.parser = parser;
        }

        protected HTMLEditorKit.Parser getParser() {
            return super.getParser();
        }

    }

    protected DictioUtil _dictioUtil = null;

    /**
     * Unit test.
     */
    public static void main(String[] args) {
        String s = (args.length > 0) ? args[0] : "http://www.rense.com/general17/philadelphiaexp.htm";
        SwingHTMLParser parser = new SwingHTMLParser();
        SwingPageDescriptor pd = parser.parsePage(s);
        if (pd != null)
            pd.printTable();
    }
}
