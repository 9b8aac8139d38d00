/*
 * Fetches a stored style sheet or style sheet group on its own thread, by posting a GetResourceEvt
 * and reading the single GetResourceRepEvt it gets back. It then adds the result to the style
 * palette's tree on the Swing thread. A style sheet goes into the group at the drop path, or under
 * the root when there is no such group. A group goes in first at the top.
 */
package nlk.styleSheets;

import core.base.Core;
import core.util.EventSynchronizer;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceRepEvt;

/**
 * Reads, away from the Swing thread, a stored style sheet or style sheet group dropped on the
 * style palette, and adds it there: a style into the group at the drop path (or ungrouped), a
 * group at the top.
 */
public class LoadResource extends Thread
{
    protected Core _core;
    protected ResourceInfo _ri;
    protected StyleSheetMod _mod;
    protected TreePath _path;
    protected SSTree _tree;

    public LoadResource(Core core, ResourceInfo ri, StyleSheetMod mod, TreePath path, SSTree tree)
    {
        _core = core;
        _ri = ri;
        _mod = mod;
        _path = path;
        _tree = tree;
    }

    public void run()
    {
        try
        {
            // The request names the resource by its cached server and project ids and its resource
            // id, and the synchronizer waits for exactly one reply.
            EventSynchronizer sync = new EventSynchronizer(_core, _mod);
            GetResourceEvt evt = new GetResourceEvt(_mod);
            evt._serverId = _ri.getCachedServerId();
            evt._folderId = _ri.getCachedProjectId();
            evt._resourceId = _ri.getResourceId();
            evt._account = "guest";
            evt._password = "guest";
            sync.addEventToPost(evt);
            sync.addExpectedReplyEvent(new GetResourceRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0L, 17);
            // The reply is read straight after go, and the result is final so that the Runnable
            // below can capture it.
            final Object res = ((GetResourceRepEvt)sync.getReplyEvent())._resource;
            // Tree and model changes are passed to the Swing thread, because this method runs on
            // its own thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (res instanceof StyleSheet)
                    {
                        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)_tree._ssPanel._top.getRoot();
                        // Only a node that allows children, which means a group node, can take the
                        // style; a dropped style leaf or a missing path means the style goes
                        // ungrouped under the root.
                        if (_path != null && ((DefaultMutableTreeNode)_path.getLastPathComponent()).getAllowsChildren())
                            parent = (DefaultMutableTreeNode)_path.getLastPathComponent();
                        // Appended at the end of its parent, with bAddToMap true so that the style
                        // is also kept in the map's matching group.
                        _tree._ssPanel.addStyle((StyleSheet)res, parent, parent.getChildCount(), true);
                    }
                    else if (res instanceof StyleSheetGroup)
                        _tree._ssPanel.addStyleGroup((StyleSheetGroup)res, 0, true);
                }
            });
        }
        catch (Exception e)
        {
            // Any failure in the fetch or in the casts is only printed, and nothing is added to
            // the palette.
            e.printStackTrace();
        }
    }
}
