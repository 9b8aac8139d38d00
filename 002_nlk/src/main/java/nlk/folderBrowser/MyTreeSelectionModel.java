package nlk.folderBrowser;

import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * Selection model of the browser trees: any set of rows may be selected.
 */
public class MyTreeSelectionModel extends DefaultTreeSelectionModel
{
  public MyTreeSelectionModel()
  {
    setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
  }
}
