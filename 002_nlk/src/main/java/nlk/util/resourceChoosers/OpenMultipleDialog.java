package nlk.util.resourceChoosers;

import core.base.CoreWnd;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import nlk.util.FolderFetcher;

/**
 * An open dialog in which several entries can be picked at once.
 */
public class OpenMultipleDialog extends OpenDialog
{
  public OpenMultipleDialog(FolderFetcher folderFetcher, int selectionMode, CoreWnd parent, boolean showViewButtons)
  {
    super(folderFetcher, selectionMode, showViewButtons, parent);
    _selectionMode = selectionMode;
    getResourceChooser().getViewerComponent().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }

  /**
   * The ViewEntry items picked that fit the mode: folders in the folder mode, other resources in
   * the other modes. With none picked in the folder mode, the folder shown.
   */
  public Vector getSelectedItems()
  {
    Vector items = new Vector();
    JList viewer = getResourceChooser().getViewerComponent();
    Object[] selected = viewer.getSelectedValues();
    for (int i = 0; i < selected.length; i++) {
      if (selected[i] instanceof ViewEntry) {
        ViewEntry ve = (ViewEntry) selected[i];
        if (!ve.isPlace() && ve.isDir() == (_selectionMode == FOLDER_SELECTION_MODE))
          items.addElement(ve);
      }
    }
    if (selected.length == 0 && _selectionMode == FOLDER_SELECTION_MODE
        && getResourceChooser().getCurrentFolder() instanceof ViewEntry)
      items.addElement(getResourceChooser().getCurrentFolder());
    return items;
  }

  private int _selectionMode;
}
