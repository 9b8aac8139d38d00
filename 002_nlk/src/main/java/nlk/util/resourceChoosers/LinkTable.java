/*
 * Shows a list of ResourceIdentity rows in a JTable whose model reads each row on demand, either
 * from its ResourceLink or from its ResourceInfo with an optional label. Callers add rows, remove
 * the selected ones, or open an EditLinkDialog whose results are written back into the row before
 * the table is refreshed. The selection listener keeps the registered buttons enabled only while a
 * row is selected, and the last accepted edit decides useAsBackground.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.util.I18N;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.util.IconMapper;

/**
 * The table of the resources picked in the add dialog (ResourceIdentity rows): their name, type
 * and, when resource groups are shown, the group they go in. A row is edited in an
 * EditLinkDialog; the buttons given are enabled while a row is selected.
 */
public class LinkTable
{
  public LinkTable(boolean showResourceGroups, Vector links, boolean externalLinkCapable, CoreDialog dialog)
  {
    // The string bundle is static, so it is loaded once by the first table made and shared by all
    // later ones.
    if (_i18N == null)
      _i18N = new I18N("nlk.util.resourceChoosers.encodings.LinkTable");
    _showResourceGroups = showResourceGroups;
    // A given vector is used as is, not copied, so rows added or removed here change the caller's
    // vector.
    _data = links != null ? links : new Vector();
    _externalLinkCapable = externalLinkCapable;
    _dialog = dialog;
    // _model is made by its field initializer before this body runs, so it is ready for the table.
    _table = new JTable(_model);
    _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow is -1 with nothing selected, so each button registered so far is disabled
        // then and enabled for any selection.
        boolean selected = _table.getSelectedRow() >= 0;
        for (int i = 0; i < _buttons.size(); i++)
          ((JButton) _buttons.elementAt(i)).setEnabled(selected);
      }
    });
  }

  public JTable getTableComponent() { return _table; }

  /** the ResourceIdentity rows */
  public Vector getData() { return _data; }

  public boolean isEmpty() { return _data.isEmpty(); }

  public void addButtonToEnable(JButton button) { _buttons.addElement(button); }

  public void addLink(ResourceIdentity ri)
  {
    _data.addElement(ri);
    _model.fireTableDataChanged();
  }

  /** removes the selected rows */
  public void removeLink()
  {
    int[] rows = _table.getSelectedRows();
    // Removes from the highest index down so earlier removals do not shift the rest: with rows 1
    // and 3 selected, going up would remove row 1 and then what was row 4.
    for (int i = rows.length - 1; i >= 0; i--)
      _data.removeElementAt(rows[i]);
    _model.fireTableDataChanged();
  }

  /** edits the first selected row */
  public void editSelection()
  {
    int row = _table.getSelectedRow();
    if (row >= 0)
      editSelection((ResourceIdentity) _data.elementAt(row));
  }

  public boolean editSelection(ResourceIdentity ri)
  {
    return editSelection(ri, null, false);
  }

  /**
   * Edits the resource in an EditLinkDialog with the title given (or its own) and, when
   * showBackground, the choice to use it as the map's background. Gives whether OK was pressed;
   * the edits are then in ri.
   */
  public boolean editSelection(ResourceIdentity ri, String title, boolean showBackground)
  {
    EditLinkDialog dlg;
    ResourceInfo info = ri._resourceInfo;
    // A linked row edits only the link's name and description; other rows edit their ResourceInfo,
    // with the group and label offered only when groups are shown.
    if (ri._link != null) {
      ResourceLink link = ri._link;
      dlg = new EditLinkDialog(link.getResourceName(), link.getCachedResourceName(),
          link.getCachedResourceMIMEType().toString(), link.getCachedPathToResource(),
          ri._rgStr, link.getResourceDescription(), _dialog.getParentWnd(), showBackground);
    } else if (_showResourceGroups) {
      dlg = new EditLinkDialog(ri._label != null ? ri._label : info.getResourceName(),
          info.getResourceName(), info.getResourceMIMETypeRef().toString(), ri._rgStr,
          info.getResourceDescription(), info.getKeywords(), null,
          info.getTimeResourceAddedRef(), info.getTimeResourceModifiedRef(), info.getResourceSize(),
          _dialog.getParentWnd(), showBackground, _externalLinkCapable, ri._linkToExternalFile);
    } else {
      dlg = new EditLinkDialog(info.getResourceName(), info.getResourceMIMETypeRef().toString(),
          info.getResourceDescription(), info.getKeywords(), null,
          info.getTimeResourceAddedRef(), info.getTimeResourceModifiedRef(), info.getResourceSize(),
          _externalLinkCapable, ri._linkToExternalFile, _dialog.getParentWnd());
    }
    if (title != null)
      dlg.setTitle(title);
    dlg.centerOnCoreWnd();
    // On cancel nothing is written back and useAsBackground keeps its earlier value.
    if (dlg.showDlg() != EditLinkDialog.OK_SELECTED)
      return false;

    EditLinkDialog.Properties results = dlg.getInput();
    _useAsBackground = dlg.useAsBackground();
    // A null group in the results keeps the row's current group.
    if (results._resourceGroupType != null)
      ri._rgStr = results._resourceGroupType;
    ri._linkToExternalFile = results._externalLink;
    if (ri._link != null) {
      ri._link.setResourceName(results._label);
      ri._link.setResourceDescription(results._description);
    } else {
      if (results._label != null)
        ri._label = results._label;
      info.setResourceName(results._resourceName);
      info.setResourceDescription(results._description);
      info.setKeywords(results._keywords);
      // Any exception here is only printed; the edit still returns true.
      try {
        info.setResourceMIMETypeRef(new MIMEType(results._resourceMIMEType));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    _model.fireTableDataChanged();
    return true;
  }

  /** whether the last resource edited is to be the map's background */
  public boolean useAsBackground() { return _useAsBackground; }

  private class LinkTableModel extends AbstractTableModel
  {
    public int getRowCount() { return _data.size(); }

    public int getColumnCount() { return _showResourceGroups ? 3 : 2; }

    public String getColumnName(int column)
    {
      // Column 2 exists only when groups are shown, so any index past 1 means the group column.
      return _i18N.getString(column == 0 ? "name" : column == 1 ? "type" : "group");
    }

    public Object getValueAt(int row, int column)
    {
      ResourceIdentity ri = (ResourceIdentity) _data.elementAt(row);
      if (column == 2) {
        // Group keys without a friendly name are shown as the raw key.
        String name = IconMapper.getUserFriendlyName(ri._rgStr);
        return name != null ? name : ri._rgStr;
      }
      if (ri._link != null)
        return column == 0 ? ri._link.getResourceName()
            : IconMapper.getUserFriendlyName(ri._link.getCachedResourceMIMEType().toString());
      if (column == 0)
        return ri._label != null ? ri._label : ri._resourceInfo.getResourceName();
      return IconMapper.getUserFriendlyName(ri._resourceInfo.getResourceMIMETypeRef().toString());
    }
  }

  private static I18N _i18N = null;
  private boolean _showResourceGroups;
  private boolean _externalLinkCapable;
  private boolean _useAsBackground = false;
  private Vector _data;
  private CoreDialog _dialog;
  private Vector _buttons = new Vector();
  /**
   * Created per instance; the inner class reads this table's _data and _showResourceGroups.
   */
  private LinkTableModel _model = new LinkTableModel();
  private JTable _table;
}
