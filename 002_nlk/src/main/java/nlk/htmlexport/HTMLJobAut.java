/*
 * Holds the per-map data for an HTML export job: the map component, its graphical form, names, ids
 * and output strings. The constructor fills only the component, graphical map, name and id fields,
 * and the remaining public fields are set by other code.
 */
package nlk.htmlexport;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

public class HTMLJobAut {

    public ConceptMap cMapA;
    public CMapComponent cMapCompA;
    public GraphicalConceptMap gCMapA;

    public String mapNameA;
    public String jpegNameA;

    public String cmaprId;
    public ObjectId cmapsId;
    public String cmapURL;

    public String mapNameHtmlA;
    public String jpegNameHtmlA;

    public String fileNameA;

    public String listConceptsA;
    public String listPropositionsA;

    public byte[] baosA;
    public String imageMapA;
    public String imageMapNameA;

    public String divListA;


    public CMapSettings cmapSettingsA;


    /**
     * The map name is read from the map's resource info and also used as the starting image name.
     */
    public HTMLJobAut(ConceptMap cMapAA, CMapComponent cMapCompAA) {
	ConceptMap map = cMapAA;
	cMapCompA = cMapCompAA;
	gCMapA = cMapCompA.getGraphicalConceptMapRef ();
	mapNameA = map.getResourceInfoRef ().getResourceName ();
		// The resource id is kept as a string, while the cached server id is kept as an ObjectId.
		cmaprId = map.getResourceInfoRef ().getResourceId ().toString (); 
    	cmapsId = map.getResourceInfoRef ().getCachedServerId ();
	jpegNameA = mapNameA;
    }
    
}
