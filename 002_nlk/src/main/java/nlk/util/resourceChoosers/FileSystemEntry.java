/*
 * Wraps a File with an icon, a relative path and a display name taken once from the platform file
 * system view at construction. The getters return these stored values, while directory status and
 * path are read live from the File.
 */
package nlk.util.resourceChoosers;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * Folder entry for files and drives, giving them a name, a location and an icon
 *
 */
public class FileSystemEntry implements FolderEntry
{   
    public FileSystemEntry(File file, Icon icon)
    {
        // The relative path defaults to an empty string.
        this(file, icon, "");
    }

    public FileSystemEntry(File file, Icon icon, String relPath)
    {
        // The static view is shared by every entry and fetched when the first entry is built.
        if(_fsv == null)
            _fsv = FileSystemView.getFileSystemView();
        _file = file;
        _icon = icon;
        _relPath = relPath;

        _name = _fsv.getSystemDisplayName(file);
    }

    public String getName()
    {
        return _name;
    }

    public Icon getIcon()
    {
        return _icon;
    }

    public boolean isDir()
    {
        return _file.isDirectory();
    }

	public String getPath()
	{
		return _file.getPath();
	}

    public File getFileRepresentation()
    {
        return _file;
    }

	public String getRelativePath()
	{
		return _relPath;
	}

	public boolean _isRoot = false;
	private static FileSystemView _fsv;
    private File _file;
	private String _relPath;
    private Icon _icon;
    private String _name;
    public boolean _linkExternal;
}
