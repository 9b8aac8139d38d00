package nlk.styleSheets;

import core.base.Core;
import core.base.CoreCnt;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.DrawingContext;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;

/**
 * The style module: it opens the style palette (Format > Style Palette) of the map window in
 * front, shows there the styles of what is selected in that window's map, and writes the
 * palette's edits into the style sheets of the selected entities, or of the map itself.
 * <p>
 * The palette names a style by its short name ("text.font.size"); an entity keeps it under its
 * style type ("nlk.base.graphicalconcept.text.font.size"). Where the selected entities disagree
 * on a style, the palette is given an UndefinedStyle.
 */
public class StyleSheetMod extends CoreCnt implements Module
{
    /** marks a style whose value differs among the selected entities */
    public static class UndefinedStyle
    {
    }

    /** the short names of the styles the palette shows */
    protected static final String[] PALETTE_STYLES = { "text.font.name", "text.font.size", "text.font.style",
            "text.color", "text.horizontal_alignment", "text.vertical_alignment", "insets", "background.color",
            "background.bitmap", "background.bitmap.draw_mode", "border.has.shadow", "border.shadow.color",
            "border.shape", "line.color", "line.style", "line.type", "line.thickness", "direction" };

    public static I18N _i18n = new I18N("nlk.styleSheets.encodings.Resources");
    public static I18N _i18nNamedSS = new I18N("nlk.styleSheets.encodings.NamedStyles");

    protected static final String FORMAT = _i18n.getString("Format");
    protected static final String STYLE_PALETTE = _i18n.getString("Style_Palette");

    public Core _core;
    /** the map window in front, the palette's owner */
    public CoreWnd _coreWnd = null;
    public StylePalette _stylePalette = null;
    protected CMapComponent _currentCMC = null;

    public String getName() { return _i18n.getString("Module_Name"); }
    public String getVersion() { return "1.0"; }
    public String getDescription() { return _i18n.getString("Module_Description"); }
    public String getAuthorAddress() { return ""; }

    public void initialize(Core core) throws Exception
    {
        if (core == null)
            throw new NullPointerException("core");
        _core = core;
    }

    public void registerDSTypes() throws Exception {}
    public void registerPopupTypes() throws Exception {}
    public void addDSInstances() throws Exception {}
    public void getFromCore() throws Exception {}
    public void initCompleted() {}
    public boolean okToTerminate() { return true; }
    public void preliminaryCleanup() throws Exception {}

    public void finalCleanup()
    {
        if (_stylePalette != null)
            _stylePalette.disposePanel();
    }

    public void addMenus() throws Exception
    {
        try {
            _core.addWndMenu(this, "CMapWnd", "Format", new MenuParams(FORMAT, 2000, KeyEvent.VK_O));
        } catch (Exception ex) {
            // another module has added the Format menu
        }
        _core.addWndMenuItem(this, "CMapWnd", "Format/" + STYLE_PALETTE,
                new MenuItemParams(STYLE_PALETTE, 1000, KeyEvent.VK_S));
    }

    public void addEvtHandlers() throws Exception
    {
        int priority = 17;
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/" + STYLE_PALETTE, new MenuItemChosenEvt(), this,
                "StylePaletteMenuItemHandler", priority);
        _core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "CMapWndActivatedHandler", priority);
        _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "CMapWndClosedHandler", priority);
        _core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), this, "SelectionChangedHandler", priority);
        _core.registerForModuleEvt(this, new CMapDSChangedEvt(), this, "DSChangedHandler", priority);
    }

    // ----------------------------------------------------------------------- event handlers

    public void StylePaletteMenuItemHandler(MenuItemChosenEvt evt)
    {
        if (evt.menuContainer instanceof CoreWnd)
            setCurrentWnd((CoreWnd) evt.menuContainer);
        if (_stylePalette == null) {
            _stylePalette = new StylePalette(this);
            _stylePalette.pack();
            if (_coreWnd != null)
                _stylePalette.setLocationRelativeTo(_coreWnd.getFrame());
        }
        _stylePalette.setVisible(true);
        _stylePalette.toFront();
        updatePalette();
    }

    public void CMapWndActivatedHandler(WndActivatedEvt evt)
    {
        setCurrentWnd(evt._coreWnd);
        updatePalette();
    }

    public void CMapWndClosedHandler(WndClosedEvt evt)
    {
        if (evt._coreWnd == _coreWnd) {
            _coreWnd = null;
            _currentCMC = null;
            updatePalette();
        }
    }

    /** the selection or the map changed: the palette shows it again when it is that window's map */
    public void SelectionChangedHandler(CMapEntitySelectionEvt evt)
    {
        if (evt._cmapComp == _currentCMC)
            updatePalette();
    }

    public void DSChangedHandler(CMapDSChangedEvt evt)
    {
        if (evt._cmapComp == _currentCMC)
            updatePalette();
    }

    private void setCurrentWnd(CoreWnd wnd)
    {
        if (wnd instanceof CMapComponentWndInterface) {
            _coreWnd = wnd;
            _currentCMC = ((CMapComponentWndInterface) wnd).getCMapComponentInFocus();
        }
    }

    // ----------------------------------------------------------------------- what the panels ask

    public CMapComponent getCurrentCMapComponent()
    {
        return _currentCMC;
    }

    public GraphicalConceptMap getCurrentGraphicalConceptMap()
    {
        return _currentCMC == null ? null : _currentCMC.getGraphicalConceptMapRef();
    }

    public FolderFetcher getFolderFetcher()
    {
        return new FolderFetcher(_core, this);
    }

    /** the image of a resource: a stored one read through the resource manager, else a local file */
    public ExtIcon getImage(ResourceInfo ri)
    {
        URL url = null;
        try {
            if (ri.getCachedProjectId() != null && ri.getCachedServerId() != null) {
                EventSynchronizer sync = new EventSynchronizer(_core, this);
                sync.addEventToPost(new GetResourceReaderEvt(this, ri.getCachedServerId(), ri.getCachedProjectId(),
                        ri.getResourceId(), "guest", "guest", null));
                sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                sync.setNrExpectedReplies(1);
                sync.setTimeout(-1);
                sync.go(0L, 17);
                url = ((GetResourceReaderRepEvt) sync.getReplyEvent())._resourceReader.getURLToResource();
            } else
                url = new File(ri.getFilename()).toURL();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] b = ImageLoader.returnImageData(url);
        return b == null ? null : new ExtIcon(b);
    }

    /**
     * Whether the group ssg (or, with a null group, the current map's groups) already holds a
     * style named as ss, or a group named as group; a name taken is told to the user when bTell.
     */
    public boolean compareNameAndObject(StyleSheet ss, StyleSheetGroup group, StyleSheetGroup ssg, boolean bTell)
    {
        boolean taken = false;
        if (ss != null && ssg != null)
            taken = ssg.getStyleSheetByType(ss.getName()) != null;
        else if (group != null && getCurrentGraphicalConceptMap() != null)
            taken = getCurrentGraphicalConceptMap().getStyleSheetGroupByName(group.getName()) != null;
        if (taken && bTell)
            core.util.CoreOptionPane.showMessage(_i18nNamedSS.getString("nameTaken_Title"),
                    _i18nNamedSS.getString("nameTaken_Msg"), javax.swing.JOptionPane.ERROR_MESSAGE);
        return taken;
    }

    // ----------------------------------------------------------------------- writing styles

    public void setSelectedEntitiesAttribute(Object name, Object value)
    {
        setSelectedEntitiesAttribute(name, value, new ObjectId());
    }

    /** sets the style name to value (removes it for null) in each selected entity that has it */
    public void setSelectedEntitiesAttribute(Object name, Object value, ObjectId actionId)
    {
        if (_currentCMC == null)
            return;
        for (Enumeration e = _currentCMC.getSelectedGraphicalEntitys(); e.hasMoreElements();) {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            String key = styleKey(ge, name.toString());
            if (hasStyle(key))
                postStyle(ge, key, value, actionId);
        }
    }

    /** sets the style name to value (removes it for null) on the current map */
    public void setMapAttribute(String name, Object value, ObjectId actionId)
    {
        if (_currentCMC != null)
            postStyle(getCurrentGraphicalConceptMap(), styleKey(getCurrentGraphicalConceptMap(), name), value, actionId);
    }

    private void postStyle(GraphicalEntity ge, String key, Object value, ObjectId actionId)
    {
        StyleSheet ss = new StyleSheet();
        try {
            if (value == null) {
                CMapRemoveStylesEvt evt = new CMapRemoveStylesEvt(this);
                ss.put(key, "false");
                evt._cmapComp = _currentCMC;
                evt._actionId = actionId;
                evt._ge = ge;
                evt._styles = ss;
                _core.postModuleEvt(evt);
            } else {
                CMapAddStylesEvt evt = new CMapAddStylesEvt(this);
                ss.put(key, value);
                evt._cmapComp = _currentCMC;
                evt._actionId = actionId;
                evt._ge = ge;
                evt._styles = ss;
                _core.postModuleEvt(evt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** the style type of ge's class, as its static getEntityStyleType gives it */
    protected static String styleType(GraphicalEntity ge)
    {
        try {
            Method m = ge.getClass().getMethod("getEntityStyleType", new Class[0]);
            return (String) m.invoke(null, new Object[0]);
        } catch (Exception e) {
            return GraphicalEntity.getEntityStyleType();
        }
    }

    protected static String styleKey(GraphicalEntity ge, String name)
    {
        return styleType(ge) + "." + name;
    }

    /** whether an entity of that style type draws the style: it has a default, or is an image */
    protected static boolean hasStyle(String key)
    {
        if (DrawingContext.defaultStyleSheet == null)
            DrawingContext.createDefaultStyleSheet();
        return DrawingContext.defaultStyleSheet.get(key) != null || key.indexOf(".background.bitmap") > 0;
    }

    // ----------------------------------------------------------------------- showing styles

    /** shows in the palette the styles of the selection and of the map in front */
    public void updatePalette()
    {
        if (_stylePalette == null)
            return;
        GraphicalConceptMap gcmap = getCurrentGraphicalConceptMap();
        if (gcmap == null) {
            _stylePalette.setPanelsEnabled(false);
            return;
        }
        _stylePalette.setPanelsEnabled(true);
        DrawingContext dc = _currentCMC.getDrawingContext();
        Hashtable shown = new Hashtable();
        Hashtable seen = new Hashtable();
        for (Enumeration e = _currentCMC.getSelectedGraphicalEntitys(); e.hasMoreElements();) {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            for (int i = 0; i < PALETTE_STYLES.length; i++) {
                String key = styleKey(ge, PALETTE_STYLES[i]);
                if (!hasStyle(key))
                    continue;
                Object v = dc.get(key, ge.getStyleSheet());
                Object old = shown.get(PALETTE_STYLES[i]);
                if (!seen.containsKey(PALETTE_STYLES[i])) {
                    seen.put(PALETTE_STYLES[i], Boolean.TRUE);
                    if (v != null)
                        shown.put(PALETTE_STYLES[i], v);
                } else if (old == null ? v != null : !old.equals(v))
                    shown.put(PALETTE_STYLES[i], new UndefinedStyle());
            }
        }
        _stylePalette.setStyleSheet(shown);

        Object color = dc.get(styleKey(gcmap, "background.color"), gcmap.getStyleSheet());
        Object icon = dc.get(styleKey(gcmap, "background.bitmap"), gcmap.getStyleSheet());
        Integer mode = (Integer) dc.get(styleKey(gcmap, "background.bitmap.draw_mode"), gcmap.getStyleSheet());
        _stylePalette.setMapPanel(color, icon instanceof javax.swing.Icon ? icon : null, mode, 100, 100);
    }
}
