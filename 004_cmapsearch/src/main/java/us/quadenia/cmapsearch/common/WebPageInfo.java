/*
 * Carries what is known about one retrieved web page: URL, rank, title, summary, raw text,
 * retrieval date and an optional parsed page descriptor. The parsed flag tracks the descriptor,
 * and copy pulls another instance's values in through the setters.
 */
package us.quadenia.cmapsearch.common;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;

import us.quadenia.cmapsearch.util.parsers.html.SwingPageDescriptor;

/**
 * WebPageInfo 
 * 
 * Class to encapulate web-pages info.
 */
public class WebPageInfo implements Serializable {

	protected URL    _URL;
	protected float  _rank;
	protected String _sTitle;
    protected String _sSummary;
    protected String _rawText;
	protected Date   _retrievalDate;
	protected SwingPageDescriptor _pageDescriptor;

	/**
	 * reset leaves the title and summary as empty strings rather than null, and the date is taken
	 * here, so a fresh instance reports when it was built.
	 */
	public WebPageInfo() {
		reset();
		//set the retrieval date to "now":
		_retrievalDate = new Date ();
	}

	public void setURL (URL url) {
		_URL = url;
	}

	public URL getURL() {
		return _URL;
	}

	public void setTitle (String stitle) {
		_sTitle = stitle;
	}
	
	public String getTitle() {
		return _sTitle;
	}

    public void setSummary (String summary) {
        _sSummary = summary;
    }
    
    public String getSummary() {
        return _sSummary;
    }

	public void setRawText(String sRawText) {
		_rawText = sRawText;
	}

	public String getRawText() {
		return _rawText;
	}

	public void setRank (float rank) {
		_rank = rank;
	}

	public float getRank() {
		return _rank;
	}

	public void setRetrievalDate(Date date) {
		_retrievalDate = date;
	}

	public Date getRetrievalDate() {
		return _retrievalDate;
	}

    public void copy(WebPageInfo wpi) {
        setPageDescriptor ( wpi.getPageDescriptor() );
        setRank(wpi.getRank());
        setRawText(wpi.getRawText());
        setURL(wpi.getURL());
        setRetrievalDate(wpi.getRetrievalDate());
        // Summary and title are copied only when they are not blank, so a source title of "  "
        // keeps this instance's title; the other fields are overwritten even with null.
        String aux = wpi.getSummary();
        if (!testEmpty(aux))
            setSummary(aux);
        aux = wpi.getTitle();
        if (!testEmpty(aux))
            setTitle(aux);
    }

    private boolean testEmpty(String s) {
        if (s == null)
            return true;
        return s.trim().equals("");
    }

	public void setPageDescriptor(SwingPageDescriptor spd) {
		// The flag comes from the argument, so passing null, as removePageDescriptor does, marks
		// the page unparsed again.
		_isParsed = (spd != null);
		_pageDescriptor = spd;
	}

	public SwingPageDescriptor getPageDescriptor() {
		return _pageDescriptor;
	}

	public void removePageDescriptor() {
		setPageDescriptor (null);
		setRawText(null);
	}

	public boolean isParsed() {
		return _isParsed;
	}

	private void reset() {
		_URL 		= null;
		_rank 	  = (float)0;
		_sTitle   = "";
        _sSummary = "";
		_pageDescriptor = null;
	}

	protected boolean _isParsed = false;
}
