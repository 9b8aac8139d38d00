package nlk.indexer;

import java.io.Serializable;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.util.IconMapper;

/**
 * One hit of a search: its name, a description (for a resource, its folder path), its MIME type,
 * its score and its icon. Results are sent between the index server and the program, so they are
 * Serializable.
 */
public class SearchResult implements Serializable
{
	public String _name;
	public String _desc;
	public MIMEType _mimeType;
	public Float _score;
	public ImageIcon _icon;

	public SearchResult(String name, String desc, MIMEType mimeType, Float score, ImageIcon icon)
	{
		_name = name;
		_desc = desc;
		_mimeType = mimeType;
		_score = score;
		_icon = icon;
	}

	public String getName() { return _name; }
	public void setName(String name) { _name = name; }
	public String getDesc() { return _desc; }
	public void setDesc(String desc) { _desc = desc; }
	public MIMEType getMIMEType() { return _mimeType; }
	public Float getScore() { return _score; }
	/** The icon given, or else the icon of the result's MIME type. */
	public ImageIcon getIcon()
	{
		if (_icon == null && _mimeType != null) _icon = IconMapper.getAssociatedIcon(_mimeType);
		return _icon;
	}
	public void setIcon(ImageIcon icon) { _icon = icon; }

	public String toString() { return _name; }
}
