package nlk.indexer;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;

/**
 * A map found by case-based retrieval (maps similar to a map, rather than holding a query's words).
 */
public class CBRSearchResult extends SearchResult
{
	public CBRSearchResult(String name, String desc, MIMEType mimeType, Float score, ImageIcon icon)
	{
		super(name, desc, mimeType, score, icon);
	}
}
