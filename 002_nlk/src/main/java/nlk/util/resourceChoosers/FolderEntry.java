package nlk.util.resourceChoosers;

import java.awt.datatransfer.DataFlavor;

import javax.swing.Icon;

/**
 * One item that a resource chooser lists in a folder: a file, a resource on a place, a link, or
 * one of the fixed top-level entries. A Vector of them is dragged under FOLDER_ENTRIES_FLAVOR.
 */
public interface FolderEntry
{
  public static final DataFlavor FOLDER_ENTRIES_FLAVOR = new DataFlavor(java.util.Vector.class, "FolderEntries");

  public String getName();
  public Icon getIcon();
}
