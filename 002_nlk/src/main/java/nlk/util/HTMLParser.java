/*
 * Fetches a web page on its own thread and pulls out the title, the keyword meta content, h1 to h3
 * headings, plain page text and absolute links. run() opens the URL stream, waits briefly for
 * data, reads the whole body into _shtml and then calls parse(), which fills each result field
 * from _shtml. _finished is set in run()'s finally block whether or not the fetch worked, so
 * callers poll finished() before using the getters. The getters return null for any field that
 * parse() has not filled. quit() sets _quit, which ends the wait and read loops and skips parsing.
 */
package nlk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class HTMLParser extends Thread
{
    /**
     * Both flags are volatile so that a value written by run() on this thread, or by quit() on a
     * caller's thread, is seen by the other thread.
     */
    public volatile boolean _finished = false, _quit = false;
    public URL _url;

    private String[] _h1 = null;
    private String[] _h2 = null;
    private String[] _h3 = null;
    private String[] _mKeyw = null;
    private String[] _title = null;
    /**
     * Each row holds a link address in column 0 and its link text in column 1.
     */
    private String[][] _surl = null;
    /**
     * _shtml is the raw page body that every parse method searches.
     */
    private String _stext = null, _shtml = null;
    private Date _CreatedAt;

    /**
     * If the string is not a valid URL, the error is printed and _url stays null, so run() ends
     * through its catch block and still sets _finished.
     */
    public HTMLParser(String ulr)
    {
        try
        {
            _url = new URL(ulr);
            _finished = false;
        } catch (Exception e)
        {
            System.err.println(e);
            System.err.println("Usage: java HTMLParser <URL> ");
        }
    }

    public HTMLParser(URL ulr)
    {
        _url = ulr;
        _finished = false;
    }

    public void quit()
    {
        _quit = true;
    }

    public void run()
    {
        _CreatedAt = new Date();
        InputStream in = null;
        String base = "";

        try
        {
            in = _url.openStream();

            if (in == null)
            {
                System.out.println("in is null, so _quitting");
                _finished = true;
            } else
            {
                // wait briefly for data to become available
                int tries = 0;
                System.out.print("Trying...");
                // Waits at most 10 polls of 10 ms for bytes to become available; quit() also ends
                // the wait. The read below blocks until the body comes in any case.
                while (in.available() <= 0 && tries < 10 && !_quit)
                {
                    System.out.print(".");
                    try
                    {
                        tries++;
                        Thread.sleep(10);
                    } catch (Exception e)
                    {
                    }
                    ;
                }
                System.out.println("Done");
                // Only quit() drops the page without parsing.
                if (!_quit)
                {
                    int read = 0;
                    byte buffer[] = new byte[4096];
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    _shtml = "";
                    while (((read = in.read(buffer)) != -1) && !_quit)
                    {
                        // Chunks are collected and decoded once with the platform default charset.
                        body.write(buffer, 0, read);
                    }
                    _shtml = body.toString();
                    if (!_quit)
                        parse();
                } else
                    System.out.println("Could not read from _url.openstream. Aborting parse.");

            }
        } catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("Usage: java HTMLParser <URL> ");
        } finally
        {
            try
            {
                _finished = true;
                if (in != null) in.close();
            } catch (Exception ex)
            {
                System.out.println("Final exception in htmlparser.run() " + ex);
            }
        }
    }

    public void parse()
    {
        // _shtml must already be filled by run() before parse() is called.
        _title = parseTags("<title>", "</title>");
        // Because the end tag here is ">", parseTags takes its else branch and keeps the quoted
        // value, for example "\"a, b\"" with its quotes.
        _mKeyw = parseTags("<meta name=\"keywords\" content=", ">");
        _h1 = parseTags("<h1>", "</h1>");
        _h2 = parseTags("<h2>", "</h2>");
        _h3 = parseTags("<h3>", "</h3>");
        _stext = getPageText();
        _surl = getURLs();

        // The first title is printed only if at least one was found.
        if (_title.length > 0) System.out.println(_title[0] + "\n\n\n");
    }

    private String getPageText()
    {
        return cleanupString(_shtml);
    }

    /**
     * Replaces each "<...>" and then each "&...;" with a single space, and turns double quotes
     * into spaces. Example: "a<b>c&amp;d" gives "a c d". An unmatched "<" or "&" ends its pass.
     */
    private String cleanupString(String inStr)
    {
        int c1 = 0;
        int c2 = 0;
        StringBuffer strbIn = new StringBuffer(inStr);
        while (c1 >= 0 && c2 >= 0)
        {
            // Each pass searches from the start of the buffer again, and each removed tag becomes
            // a single space.
            c1 = strbIn.toString().indexOf("<");
            c2 = strbIn.toString().indexOf(">", c1);
            if (c1 < 0 || c2 < 0) break;
            if (c2 > c1)
            {
                strbIn.delete(c1, c2 + 1);
                strbIn.insert(c1, ' ');
            }
        }

        c1 = 0;
        c2 = 0;
        while (c1 >= 0 && c2 >= 0)
        {
            c1 = strbIn.toString().indexOf("&");
            c2 = strbIn.toString().indexOf(";", c1);
            if (c1 < 0 || c2 < 0) break;
            if (c2 > c1)
            {
                strbIn.delete(c1, c2 + 1);
                strbIn.insert(c1, ' ');
            }
        }
        return strbIn.toString().replace('"', ' ');
    }

    private String[][] getURLs()
    {
        int c1 = 0;
        int c2 = 0;
        int s1 = 0;
        int i = 0;
        int m = 0;
        int n = 0;
        // At most 80 rows are allocated, and i stops growing at 78, so the returned array holds at
        // most 78 links.
        String tmp[][] = new String[80][2];
        String av = null;
        String sTag = "<A HREF=";
        String eTag = "</A>";
        String sURL = null;
        String sDescr = null;

        while (c1 >= 0)
        {
            // s1 is moved to each match's closing </A>, so the next search starts there.
            // Upper-casing both strings makes the tag match ignore case.
            c1 = _shtml.toUpperCase().indexOf(sTag.toUpperCase(), s1);
            c2 = _shtml.toUpperCase().indexOf(">", c1);
            s1 = _shtml.toUpperCase().indexOf(eTag.toUpperCase(), c1);

            if (c1 < 0 || s1 < 0) break;
            sURL = _shtml.substring(c1 + sTag.length(), c2);
            sDescr = _shtml.substring(c2 + 1, s1);

            //find first http (or https) and the first quote after it.
            m = sURL.toUpperCase().indexOf("HTTP://");
            if (m < 0) m = sURL.toUpperCase().indexOf("HTTPS://");
            // Links with no absolute http or https address are skipped. s1 has already moved
            // forward, so the loop still advances.
            if (m < 0) continue;
            n = sURL.indexOf("\"", m);
            if (n >= m)
                sURL = sURL.substring(m, n);
            else if (m >= 0)
                sURL = sURL.substring(m);
            sURL = cleanupString(sURL);
            // Markup inside the link text, such as <b> tags, is replaced by spaces.
            sDescr = cleanupString(sDescr);
            tmp[i][0] = sURL.trim();
            tmp[i][1] = sDescr.trim();
            if (i < 78) i++;
        }
        String rets[][] = new String[i][2];
        for (int j = 0; j < i; j++)
        {
            rets[j][0] = tmp[j][0];
            rets[j][1] = tmp[j][1];
        }

        return rets;
    }


    private String[] parseTags(String startTag, String endTag)
    {
        int c1 = 0;
        int c2 = 0;
        int s1 = 0;
        int i = 0;
        String tmp[] = new String[80];
        String av = null;
        while (c1 >= 0)
        {
            // The search works as in getURLs. For "<h1>Hi</h1>", c1=0, c2=3 and s1=6, so the
            // branch below yields "Hi".
            c1 = _shtml.toUpperCase().indexOf(startTag.toUpperCase(), s1);
            c2 = _shtml.toUpperCase().indexOf(">", c1);
            s1 = _shtml.toUpperCase().indexOf(endTag.toUpperCase(), c1);

            if (c1 < 0 || s1 < 0) break;
            // The else branch is used when the end tag is found at or before the first ">", as
            // with the keyword meta tag.
            if (s1 > c2)
                tmp[i] = _shtml.substring(c2 + 1, s1);
            else
                tmp[i] = _shtml.substring(c1 + startTag.length(), s1);
            // Once i reaches 78, each later match overwrites tmp[78], which is never copied into
            // the result.
            if (i < 78) i++;
        }
        String rets[] = new String[i];
        for (int j = 0; j < i; j++)
            rets[j] = tmp[j];

        return rets;
    }

    public String[] get_h1_list()
    {
        return _h1;
    }

    public String[] get_h2_list()
    {
        return _h2;
    }

    public String[] get_h3_list()
    {
        return _h3;
    }

    public String[] get_MetaKey_list()
    {
        return _mKeyw;
    }

    public String[] get_title_list()
    {
        return _title;
    }

    public String[][] get_URL_list()
    {
        return _surl;
    }

    public String get_PageText()
    {
        return _stext;
    }

    public String get_ObjectDate()
    {
        return _CreatedAt.toString();
    }

    /**
     * finished() becomes true once run() ends, whether or not parsing took place.
     */
    public boolean finished()
    {
        return _finished;
    }


}
