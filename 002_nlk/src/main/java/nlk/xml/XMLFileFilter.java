package nlk.xml;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .xml files in a file chooser; its description names the XML format
 * (XCM or XTM) that XMLMod reads or writes while this filter is selected.
 */
public class XMLFileFilter extends FileFilter {
    private String _description;

    public XMLFileFilter(String description) {
        _description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
    }

    public String getDescription() {
        return _description;
    }
}
