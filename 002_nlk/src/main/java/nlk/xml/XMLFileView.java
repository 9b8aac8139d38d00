package nlk.xml;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * Names .xml files as XML documents in a file chooser; all else is left to the look and feel.
 */
public class XMLFileView extends FileView {
    public String getTypeDescription(File f) {
        if (!f.isDirectory() && f.getName().toLowerCase().endsWith(".xml"))
            return "XML Document";
        return null;
    }
}
