/*
 * Runs as a thread that takes maps from the shared workshop's save queue and saves each one by
 * posting a save event to the Core and waiting for the reply. Only successful saves are reported
 * to the workshop, which counts each map once. When the queue yields null, the saver marks itself
 * finished, which releases anyone in waitForSaverToFinish.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.util.EventSynchronizer;

import nlk.base.ConceptMap;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;

/**
 * Saves the maps whose links were fixed back where they are, again when a map is fixed after its save.
 */
public class MapSaver extends Thread {

    public MapSaver(LinksWorkShop workShop, LinkValidatorMod mod, Core core) {
        _workShop = workShop;
        _mod = mod;
        _core = core;
        setName("MapSaver");
    }

    public void run() {
        ConceptMap map;
        // getMapToSave blocks while the queue is empty, and returns null once the queue is ended
        // and empty or the run is cancelled.
        while ((map = _workShop.getMapToSave()) != null) {
            _workShop.setActualSavingMap(map.getResourceInfoRef().getResourceName());
            if (saveMap(map))
                _workShop.mapSaved(map);
        }
        // Reached only after the loop, so the finished flag means no map is left to save.
        _workShop.setSaverFinished();
    }

    /** writes the map over its stored copy; gives whether that worked */
    public boolean saveMap(ConceptMap map) {
        ResourceInfo ri = map.getResourceInfoRef();
        try {
            SaveResourceEvt evt = new SaveResourceEvt(_mod, ri.getCachedServerId(),
                ri.getCachedProjectId(), ri, "guest", "guest", map, null, true);
            EventSynchronizer sync = new EventSynchronizer(_core, _mod);
            sync.addEventToPost(evt);
            sync.addExpectedReplyEvent(new SaveResourceRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            SaveResourceRepEvt rep = (SaveResourceRepEvt) sync.getReplyEvent();
            // A missing reply, or a reply that carries an exception, gives false, so that map is
            // not counted as saved.
            if (rep != null && rep._exception == null)
                return true;
            if (rep != null)
                rep._exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private LinksWorkShop _workShop;
    private LinkValidatorMod _mod;
    private Core _core;
}
