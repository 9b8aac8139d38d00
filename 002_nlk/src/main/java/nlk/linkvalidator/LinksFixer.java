package nlk.linkvalidator;

import core.base.Core;

import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.util.FolderFetcher;

/**
 * Fixes broken links by themselves: a resource of the same name and type in the folder of the
 * link's map, or in a folder below it, becomes the link's target, and the map goes to the
 * MapSaver. A link with no such resource is left for the user.
 */
public class LinksFixer extends Thread {

    public LinksFixer(LinksWorkShop workShop, LinkValidatorMod mod, Core core) {
        _workShop = workShop;
        _mod = mod;
        _core = core;
        _workShop.setFixing();
        setName("LinksFixer");
    }

    public void run() {
        ResourceLinkBuilder rlb;
        while ((rlb = _workShop.getResourceToFix()) != null) {
            _workShop.setActualFixingLink(rlb.getResourceLinkLabel());
            if (!fix(rlb))
                _workShop.addNonFixedLink(rlb);
        }
        _workShop.setEndPuttingMaps();
    }

    /** points the link at a resource like the one it lost; gives whether one was found */
    protected boolean fix(ResourceLinkBuilder rlb) {
        try {
            FolderFetcher fetcher = new FolderFetcher(_core, _mod);
            ResourceInfo found = find(fetcher, rlb, rlb.getCmapServerId(), rlb.getCmapProjectId());
            if (found == null)
                return false;
            ObjectId sid = found.getCachedServerId();
            ObjectId pid = found.getCachedProjectId();
            ResourceLink link = rlb.getResourceLink();
            link.setResourceReferenceRef(new ResourceReference(sid, pid, found.getResourceId()));
            Vector path = fetcher.getFolderPath(sid, pid, found.getResourceId(), false);
            if (path != null)
                link.setCachedPathToResource(path);
            rlb.setGoodServerId(sid);
            rlb.setGoodProjectId(pid);
            _workShop.linkFixed();
            ConceptMap map = link.getResourceGroupRef().getNodeRef().getConceptMapRef();
            _workShop.putMapToSave(map);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** the first resource with the link's name and type in the folder or below it */
    protected ResourceInfo find(FolderFetcher fetcher, ResourceLinkBuilder rlb, ObjectId serverId,
                                ObjectId folderId) throws Exception {
        Vector toc = fetcher.getFolderTOC(serverId, folderId, "guest", "guest", null);
        for (int i = 0; i < toc.size(); i++) {
            ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
            if (ri.getResourceName().equals(rlb.getRlinkResourceName())
                && ri.getResourceMIMETypeRef().equals(rlb.getRlinkMIMEType()))
                return ri;
        }
        for (int i = 0; i < toc.size(); i++) {
            ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
            if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
                ResourceInfo found = find(fetcher, rlb, serverId, ri.getResourceId());
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private LinksWorkShop _workShop;
    private LinkValidatorMod _mod;
    private Core _core;
}
