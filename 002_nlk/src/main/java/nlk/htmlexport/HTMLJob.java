package nlk.htmlexport;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;
import nlk.util.SimpleCMapComp;

/**
 * What one export of a map to a web page carries from step to step: the map, its names,
 * the image drawn from it, the image map and the lists for the page's meta tags.
 */
public class HTMLJob {

    public ConceptMap cMap;
    public CMapComponent cMapComp;
    public GraphicalConceptMap gCMap;
    public SimpleCMapComp scmc;

    public String mapName;
    public String jpegName;
    public String mapNameHtml;
    public String jpegNameHtml;
    public String fileName;
    public String lastKnownDirectory;
    public String defaultExportDirectory;

    public String listConcepts;
    public String listPropositions;

    public String imageMap;
    public String imageMapName;
    public String divList;

    /** The map name starts as the resource name, or the window's name while the map is unsaved. */
    public HTMLJob(CMapComponent cMapCompA) {
        cMapComp = cMapCompA;
        gCMap = cMapComp.getGraphicalConceptMapRef();
        cMap = gCMap.getConceptMapRef();
        if (cMap.getResourceInfoRef() != null)
            mapName = cMap.getResourceInfoRef().getResourceName();
        if (mapName == null)
            mapName = cMapComp.getName();
        mapNameHtml = mapName;
        scmc = new SimpleCMapComp(gCMap);
    }
}
