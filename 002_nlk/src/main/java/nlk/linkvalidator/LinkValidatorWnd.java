/*
 * Lists the links that a validation run left broken and lets the user point the selected one at
 * another resource. Until setParams runs the table is empty, because the inner model reads _links
 * row by row. fixSelected looks in the local index for resources titled like the lost one and
 * shows them in an RLinkChooser. Once show returns, a chosen index document becomes a
 * ResourceInfo, and relink rewrites the link and saves its map. A row leaves the table only when
 * that save reports success.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.indexer.CMQuery;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/**
 * The window that lists the broken links a validation run could not fix: for each its map,
 * concept, label, type and expected place. Fix... lets the user pick, in the link chooser, the
 * resource the selected link is to point at; the link is changed and its map saved.
 */
public class LinkValidatorWnd extends CoreWnd {

    public LinkValidatorWnd(Core core) {
        super(core);
        // The I18N bundle is static, so the first window loads it and every later window shares
        // it.
        if (_i18n == null) _i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorWnd");
        setTitle(_i18n.getString("title"));
        _table = new JTable(_model);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JButton fix = new JButton(_i18n.getString("fix"));
        fix.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fixSelected();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(fix);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(600, 300);
    }

    public static String getStaticWndType() {
        return "LinkValidatorWnd";
    }

    public String getContainerType() {
        return "LinkValidatorWnd";
    }

    /** shows the links of the run that are left broken */
    public void setParams(LinksWorkShop workShop, LinkValidatorMod mod, Core core) {
        _mod = mod;
        // The copy into a new Vector means that removing fixed rows here leaves the workshop's
        // list as it was.
        _links = new Vector(workShop.getNonFixedLinks());
        _model.fireTableDataChanged();
    }

    /** lets the user pick the resource the selected link is to point at */
    protected void fixSelected() {
        int row = _table.getSelectedRow();
        if (row < 0)
            return;
        ResourceLinkBuilder rlb = (ResourceLinkBuilder) _links.elementAt(row);
        RLinkChooser chooser = new RLinkChooser(this, _mod, _core, rlb.getResourceLink(), true);
        // the possible replacements: the indexed resources of the link's name
        CMQuery.init();
        try {
            // Quotes and backslashes in the name become spaces so the name stays one phrase query
            // on the title field. For example, My "big" map searches title:"My  big  map".
            Hits hits = CMQuery.getLocalHits("title:\"" + String.valueOf(rlb.getRlinkResourceName()).replace('"', ' ').replace('\\', ' ') + "\"");
            if (hits != null)
                chooser.addToList(hits, rlb.getRlinkResourceName(), null);
        } finally {
            // The index is closed even when the query throws, so each init here is paired with a
            // close.
            CMQuery.close();
        }
        chooser.setTableFocus();
        chooser.show();
        Object chosen = chooser._selection;
        try {
            if (chosen instanceof Document) {
                Document doc = (Document) chosen;
                // The index fields sid, pid and rid give the server, folder and resource ids.
                // Every 'a' in sid becomes ':' before it is parsed as an ObjectId.
                chosen = new FolderFetcher(_core, _mod).getResourceInfo(new ObjectId(doc.get("sid").replace('a', ':')),
                        new ObjectId(doc.get("pid")), new ObjectId(doc.get("rid")), "guest", "guest", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup is shown to the user and leaves the link and the table as they were.
            JOptionPane.showMessageDialog(null, e.toString(), _i18n.getString("title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Anything but a ResourceInfo, such as no selection, leaves the row in place. The row is
        // removed only when relink saved the map.
        if (chosen instanceof ResourceInfo && relink(rlb, (ResourceInfo) chosen)) {
            _links.removeElementAt(row);
            _model.fireTableDataChanged();
        }
    }

    /** points the link at the resource and saves its map; gives whether that worked */
    protected boolean relink(ResourceLinkBuilder rlb, ResourceInfo target) {
        ObjectId sid = target.getCachedServerId();
        ObjectId pid = target.getCachedProjectId();
        ResourceLink link = rlb.getResourceLink();
        // The link is repointed in memory before the save, so if the save fails the map object
        // still holds the changed link while its row stays listed.
        link.setResourceReferenceRef(new ResourceReference(sid, pid, target.getResourceId()));
        link.setCachedResourceName(target.getResourceName());
        link.setCachedResourceMIMEType(target.getResourceMIMETypeRef());
        java.util.Vector path = new FolderFetcher(_core, _mod).getFolderPath(sid, pid, target.getResourceId(), false);
        // Without a folder path the link keeps its old cached path.
        if (path != null)
            link.setCachedPathToResource(path);
        // The map saved is the one that holds the link, reached through its resource group and
        // concept node.
        return new MapSaver(null, _mod, _core).saveMap(link.getResourceGroupRef().getNodeRef().getConceptMapRef());
    }

    private class LinksTableModel extends AbstractTableModel {
        public int getRowCount() { return _links.size(); }
        public int getColumnCount() { return COLUMNS.length; }
        public String getColumnName(int column) { return _i18n.getString(COLUMNS[column]); }

        public Object getValueAt(int row, int column) {
            ResourceLinkBuilder rlb = (ResourceLinkBuilder) _links.elementAt(row);
            switch (column) {
            case 0: return rlb.getCmapName();
            case 1: return rlb.getConceptLabel();
            case 2: return rlb.getResourceLinkLabel();
            // The type column shows the friendly name of the link's MIME type, not the raw type
            // string.
            case 3: return IconMapper.getUserFriendlyName(rlb.getRlinkMIMEType().toString());
            default:
                // The location column puts a slash after each path element, so [Projects, Maps]
                // gives "Projects/Maps/". No path gives an empty string.
                Vector path = rlb.getCachedPathToResource();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; path != null && i < path.size(); i++)
                    sb.append(path.elementAt(i)).append('/');
                return sb.toString();
            }
        }
    }

    private static final String[] COLUMNS = { "map", "concept", "link", "type", "location" };
    private static I18N _i18n = null;
    private LinkValidatorMod _mod;
    private Vector _links = new Vector();
    private LinksTableModel _model = new LinksTableModel();
    private JTable _table;
}
