package nlk.indexer;

import java.net.URL;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;

/**
 * A web page found by the web search server: its title, summary, address and rank.
 */
public class WebSearchResult extends SearchResult
{
	String _url;

	public WebSearchResult(String title, String summary, String url, Float score, ImageIcon icon)
	{
		super(title, summary, new MIMEType("text", "html"), score, icon);
		_url = url;
	}

	public String getUrl() { return _url; }

	/** The host the page is on. */
	public String getServer()
	{
		try {
			return new URL(_url).getHost();
		}
		catch(Exception e) {
			return _url;
		}
	}
}
