package nlk.styleSheets;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

/** A node of the style palette's tree: a named style (_ss) or a group of them (_ssg). */
public class SSLeaf extends DefaultMutableTreeNode
{
    public StyleSheet _ss;
    public StyleSheetGroup _ssg;

    public SSLeaf(StyleSheet ss)
    {
        super(ss.getName(), false);
        _ss = ss;
    }

    public SSLeaf(StyleSheetGroup ssg)
    {
        super(ssg.getName(), true);
        _ssg = ssg;
    }
}
