/*
 * Keeps a tree of the front map's named styles in sync with that map. refresh rebuilds the tree
 * from the map's style sheet groups. addStyle and addStyleGroup put nodes in the tree and, when
 * asked, store the style or group in the map as well. addActionFired builds a named style from the
 * first selected entity's palette styles, and a double click passes a style's entries to the
 * selected entities through StyleSheetMod under one action id. The SSFeedBack must be set before
 * refresh, add or apply is used, since each of them writes to it.
 */
package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

/**
 * The named styles of the map in front, in groups, shown as a tree below the style palette's
 * tabs. "Add" names the styles of the first selected entity and keeps them with the map; a
 * double click on a named style gives it to every selected entity. Named styles hold the short
 * style names of the palette.
 */
public class SSPanel extends JPanel
{
    /** the name of the group that holds the styles put in no group */
    public static final String NO_GROUP = "//*@!#$%%^&*()() No Grouped StyleSheets @";

    /**
     * The model is built with asksAllowsChildren set to true, so a node is a leaf or a group by
     * its allowsChildren flag (false for an SSLeaf style, true for a group), not by whether it has
     * children.
     */
    public DefaultTreeModel _top = new DefaultTreeModel(new DefaultMutableTreeNode("Styles", true), true);
    protected StyleSheetMod _mod;
    protected SSTree _tree;
    protected SSFeedBack _feedBack;

    public SSPanel(StyleSheetMod mod)
    {
        super(new BorderLayout());
        _mod = mod;
        _tree = new SSTree(_top, mod, this);
        // The root is hidden, so the groups and the ungrouped styles appear as the top rows.
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        _tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
                // Only a double click on a style node applies it; a group node has a null _ss and
                // is ignored.
                if (path != null && e.getClickCount() == 2 && path.getLastPathComponent() instanceof SSLeaf
                        && ((SSLeaf)path.getLastPathComponent())._ss != null)
                    applyStyle(((SSLeaf)path.getLastPathComponent())._ss);
            }
        });
        JScrollPane sp = new JScrollPane(_tree);
        sp.setPreferredSize(new Dimension(200, 120));
        add(sp, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton add = new JButton(StyleSheetMod._i18nNamedSS.getString("add"));
        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addActionFired();
            }
        });
        JButton hide = new JButton(StyleSheetMod._i18nNamedSS.getString("hide"));
        hide.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hide swaps this panel for the feedback panel and repacks the palette to fit.
                setVisible(false);
                _feedBack.setVisible(true);
                _mod._stylePalette.pack();
            }
        });
        buttons.add(add);
        buttons.add(hide);
        add(buttons, BorderLayout.SOUTH);
        setVisible(false);
    }

    public void setFeedBack(SSFeedBack feedBack)
    {
        _feedBack = feedBack;
    }

    /** shows the named styles of the map in front */
    public void refresh()
    {
        // Each call clears the tree and rebuilds it, so nodes left from a previous map never
        // remain.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_top.getRoot();
        root.removeAllChildren();
        GraphicalConceptMap cmap = _mod.getCurrentGraphicalConceptMap();
        if (cmap != null)
            for (Enumeration e = cmap.getAllStyleSheetGroups(); e.hasMoreElements();)
            {
                StyleSheetGroup ssg = (StyleSheetGroup)e.nextElement();
                // The styles of the NO_GROUP group go straight under the root, with no group node
                // of their own; every other group becomes a node holding its styles.
                if (NO_GROUP.equals(ssg.getName()))
                {
                    for (Enumeration s = ssg.getAllStyleSheets(); s.hasMoreElements();)
                        addStyle((StyleSheet)s.nextElement(), root, root.getChildCount(), false);
                }
                else
                    addStyleGroup(ssg, root.getChildCount(), false);
            }
        // reload is needed because removeAllChildren and the inserts bypass the model's change
        // events.
        _top.reload();
        _feedBack.showMessage(null, null, -1);
    }

    /** names the styles of the first selected entity and adds them, ungrouped */
    public void addActionFired()
    {
        Enumeration sel = _mod.getCurrentCMapComponent() == null ? null
                : _mod.getCurrentCMapComponent().getSelectedGraphicalEntitys();
        // Nothing happens without a map component or a selection; only the first selected entity
        // is used.
        if (sel == null || !sel.hasMoreElements())
            return;
        GraphicalEntity ge = (GraphicalEntity)sel.nextElement();
        String name = JOptionPane.showInputDialog(this, StyleSheetMod._i18nNamedSS.getString("styleName"));
        // Cancelling the prompt, or giving an empty or blank name, adds nothing.
        if (name == null || name.trim().length() == 0)
            return;
        StyleSheet ss = new StyleSheet();
        ss.setName(name.trim());
        // Each palette style is looked up under its entity-type prefix against the entity's own
        // style sheet; for a type t and a palette style p the key is "t.p". Only values found are
        // copied, and they are stored under the short name p.
        String prefix = StyleSheetMod.styleType(ge) + ".";
        for (int i = 0; i < StyleSheetMod.PALETTE_STYLES.length; i++)
        {
            Object v = _mod.getCurrentCMapComponent().getDrawingContext().get(prefix + StyleSheetMod.PALETTE_STYLES[i],
                    ge.getStyleSheet());
            if (v != null)
                ss.put(StyleSheetMod.PALETTE_STYLES[i], v);
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_top.getRoot();
        // Passing the root as parent means the style goes into the map's NO_GROUP group.
        addStyle(ss, root, root.getChildCount(), true);
        _feedBack.showMessage(ss, null, 1);
    }

    /** gives the named style's styles to the selected entities, as one action */
    protected void applyStyle(StyleSheet ss)
    {
        // One id is shared by every attribute set below, so that they make up a single action.
        ObjectId actionId = new ObjectId();
        for (Enumeration keys = ss.getKeys(); keys.hasMoreElements();)
        {
            Object key = keys.nextElement();
            // Only keys that are palette style names are applied; any other entries of the style
            // sheet are skipped.
            for (int i = 0; i < StyleSheetMod.PALETTE_STYLES.length; i++)
                if (StyleSheetMod.PALETTE_STYLES[i].equals(key))
                    _mod.setSelectedEntitiesAttribute(key, ss.get((String)key), actionId);
        }
        _feedBack.showMessage(ss, ss.getStyleGroup(), 1);
    }

    /** adds ss under parent at index; with bAddToMap it is also kept in the map, in parent's group */
    public void addStyle(StyleSheet ss, DefaultMutableTreeNode parent, int index, boolean bAddToMap)
    {
        if (bAddToMap)
        {
            GraphicalConceptMap cmap = _mod.getCurrentGraphicalConceptMap();
            if (cmap == null)
                return;
            try
            {
                // A group node gives its own group. The root gives the NO_GROUP group, which is
                // created and added to the map the first time it is needed.
                StyleSheetGroup ssg = (parent instanceof SSLeaf) ? ((SSLeaf)parent)._ssg : cmap.getStyleSheetGroupByName(NO_GROUP);
                if (ssg == null)
                {
                    ssg = new StyleSheetGroup();
                    ssg.setName(NO_GROUP);
                    cmap.addStyleSheetGroup(ssg);
                }
                ssg.addStyleSheet(ss.getName(), ss);
                // The style keeps a reference to its group, which applyStyle later passes to the
                // feedback panel.
                ss.setStyleGroup(ssg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // If storing in the map fails, the tree is left unchanged as well.
                return;
            }
        }
        // The index is clamped, so an index past the end appends the node instead of throwing.
        _top.insertNodeInto(new SSLeaf(ss), parent, Math.min(index, parent.getChildCount()));
    }

    /** adds the group ssg, with its styles, at index of the top; with bAddToMap it is kept in the map */
    public void addStyleGroup(StyleSheetGroup ssg, int index, boolean bAddToMap)
    {
        if (bAddToMap)
        {
            // Nothing is added when there is no map in front, or when compareNameAndObject returns
            // true for this group.
            if (_mod.getCurrentGraphicalConceptMap() == null || _mod.compareNameAndObject(null, ssg, null, true))
                return;
            try
            {
                _mod.getCurrentGraphicalConceptMap().addStyleSheetGroup(ssg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
        }
        SSLeaf node = new SSLeaf(ssg);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_top.getRoot();
        // The group node goes in first and its styles are appended beneath it; only the tree gains
        // those style nodes, because the group already holds the styles.
        _top.insertNodeInto(node, root, Math.min(index, root.getChildCount()));
        for (Enumeration s = ssg.getAllStyleSheets(); s.hasMoreElements();)
            _top.insertNodeInto(new SSLeaf((StyleSheet)s.nextElement()), node, node.getChildCount());
    }
}
