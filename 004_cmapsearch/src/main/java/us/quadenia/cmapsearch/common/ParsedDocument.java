/*
 * Holds one document's URL and raw text, both fixed at construction, plus a title, header text,
 * timestamp, document ID and database index that callers set afterwards through plain setters.
 */
package us.quadenia.cmapsearch.common;

public class ParsedDocument {

	private String _sTitle;
	private String _sHeaderText;
	private String _sRawText;
	private String _sURL;
	/**
	 * Until their setters run, the timestamp, document ID and database index read as 0, and the
	 * title and header text read as null.
	 */
	private long 	_timeStamp;
	private long   _lDocID;
	private int    _dbIdx;

	public ParsedDocument (String sURL, String sRawText) {
		_sURL     = sURL;
		_sRawText = sRawText;
	}

	public String getText() {
		return _sRawText;
	}

	public String getURL() {
		return _sURL;
	}

	public void setTimeStamp (long tstamp) {
		_timeStamp = tstamp;
	}

	public long getTimeStamp() {
		return _timeStamp;
	}

	public void setTitle (String stitle) {
		_sTitle = stitle;
	}

	public String getTitle() {
		return _sTitle;
	}

	public void setHeaderText (String sheader) {
		_sHeaderText = sheader;
	}

	public String getHeaderText() {
		return _sHeaderText;
	}

	public void setDocID (long lDocID) {
		_lDocID = lDocID;
	}

	public long getDocID () {
		return _lDocID;
	}

	public void setDBIndex (int dbIndex) {
		_dbIdx = dbIndex;
	}

	public int getDBIndex () {
		return _dbIdx;
	}

}
