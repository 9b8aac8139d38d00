/*
 * Collects the resource links that need validation and hands each one to a LinksWorkShop as a
 * ResourceLinkBuilder, on its own thread. When built with a ResourceInfo, it scans only that
 * concept map. Otherwise it walks the module's _selectedFB selection, descends "x-nlk-project"
 * folders recursively, and scans each storable cmap or org resource it finds. A map is taken from
 * an open CMapWnd when one shows that resource id; if not, it is read through a
 * GetResourceReaderEvt posted with an EventSynchronizer. Both paths of run finish by calling
 * setEndPuttingResourcesToValidate.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.util.EventSynchronizer;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;

/** Finds all the resources to validate and puts them to _linksWorkShop
  */
public class LinksFinder extends java.lang.Thread {
  
  /**
   * Receives every builder found, and is also asked for cancellation during folder walks.
   */
  protected LinksWorkShop _linksWorkShop;
  private LinkValidatorMod _mod;
  private Core _core;
  /**
   * The single map to scan, or null to scan the folder-browser selection instead.
   */
  private ResourceInfo _ri;
  
  
  public LinksFinder(LinksWorkShop linkWorkShop, LinkValidatorMod mod, Core core) {
    _mod = mod;
    _linksWorkShop = linkWorkShop;
    _core = core;
    _ri = null;
    setName("LinkSFinder");
  }
  
  public LinksFinder(LinksWorkShop linkWorkShop, LinkValidatorMod mod, Core core,  ResourceInfo ri){
    _mod = mod;
    _linksWorkShop = linkWorkShop;
    _core = core;
    _ri = ri;
  }
  
  public void run(){
    if(_ri != null){
      // The cached server and project ids locate the map, and its resource id names it.
      validateResourceLinksInCMaps(_ri.getCachedServerId(), _ri.getCachedProjectId(),  _ri.getResourceId() );
      _linksWorkShop.setEndPuttingResourcesToValidate();
      // Cleared after use, so a further direct call to run would take the selection branch.
      _ri = null;
    }
    else{
      GetSelectedViewNodeEvt gsvne = null;
      try {
        // Posts GetSelectedViewNodeEvt and waits for one reply, which is then unused. Any
        // exception is printed and the selection scan still goes ahead.
        gsvne = new GetSelectedViewNodeEvt(_mod);
        EventSynchronizer gsvnes = new EventSynchronizer(_core, _mod);
        gsvnes.reset();
        gsvnes.addEventToPost(gsvne);
        gsvnes.addExpectedReplyEvent(new nlk.event.folderBrowser.GetSelectedViewNodeRepEvt());
        gsvnes.setNrExpectedReplies(1);
        gsvnes.setTimeout( -1);
        gsvnes.go(0, 17);
        GetSelectedViewNodeRepEvt e =
          (GetSelectedViewNodeRepEvt) gsvnes.getReplyEvent();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      
      Enumeration selResources = _mod._selectedFB.elements();
      
      while (selResources.hasMoreElements()) {
        ResourceInfo rInfo = (ResourceInfo) selResources.nextElement();
        // Folders pass their own resource id as the projectId of the folder walk. Any other type
        // is read as a map, and a failed read or cast is skipped.
        if(rInfo.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-nlk-project")){
          ObjectId serverId = rInfo.getCachedServerId();
          ObjectId projectId = rInfo.getCachedProjectId();
          validateResourceLinksInFolder(serverId, rInfo.getResourceId());
        }else{
          ObjectId serverId = rInfo.getCachedServerId();
          ObjectId projectId = rInfo.getCachedProjectId();
          ObjectId resourceId = rInfo.getResourceId();
          ResourceInfo ri = rInfo;
          validateResourceLinksInCMaps(serverId, projectId,  resourceId );
        }
      }
      _linksWorkShop.setEndPuttingResourcesToValidate();
    }
  }
  
  /** Adds to the _linksWorkShop all the resourceLinks in the concept map
    * which have to be validated
    */
  public void validateResourceLinksInCMaps(ObjectId serverId,
    ObjectId projectId,  ObjectId cMapId ){
      
      // Called once per map, even when the map then turns out to be unreadable.
      _linksWorkShop.checkinkgMap();
      
      ConceptMap coneptMap = getConeptMap(serverId, projectId, cMapId);
      
      // Null means no open window had the map and the read failed, so nothing is queued.
      if( coneptMap == null){
        return;
      }
      
      
      _linksWorkShop.setActualCmap( coneptMap.getResourceInfoRef().getResourceName());
      
      Enumeration<Concept> concepts = coneptMap.getConceptRefs();
      Enumeration<ResourceGroup> rgs = null;
      Concept concept = null;
      ResourceGroup rg = null;
      Enumeration<ResourceLink> rLinks = null;
      ResourceLink rl = null;
      
      // Walks concepts, then their resource groups, then each group's links left after filtering.
      while(concepts.hasMoreElements()){
        concept = concepts.nextElement();
        rgs = concept.getResourceGroupRefs();
        
        while(rgs.hasMoreElements()){
          rg = rgs.nextElement();
          rLinks = getRealResourceLinks(rg.getResourceLinkRefs());
          
          while(rLinks.hasMoreElements()){
            
            rl = rLinks.nextElement();
            // a link without owning node gets attached to the current concept and the map is saved
            if( rl.getResourceGroupRef().getNodeRef() == null){
              rl.getResourceGroupRef().setNodeRef(concept);
              // A new MapSaver runs for each orphan link, so a map with two such links is saved
              // twice.
              MapSaver tmp = new MapSaver(_linksWorkShop, _mod, _core);
              tmp.saveMap(concept.getConceptMapRef());
              tmp = null;
            }
            
            ResourceLinkBuilder rLB = new ResourceLinkBuilder(rl, coneptMap);
            _linksWorkShop.putResourceToValidate(rLB);
            rLB = null;
          }
          rLinks = null;
        }
        rgs = null;
      }
      concepts = null;
      concept = null;
      cMapId = null;
      coneptMap = null;
      // Requests a collection after the map references are dropped, since maps are processed one
      // after another.
      System.gc();
    }
    
    /** Removes from the enumeration those resourceLinks that need not
      * to be validated
      */
    protected Enumeration getRealResourceLinks(Enumeration linksEnum ){
      ResourceLink rl = null;
      
      Vector<ResourceLink> realResourceLinkVector = new Vector<ResourceLink>(3);
      
      while(linksEnum.hasMoreElements()){
        rl = (ResourceLink)linksEnum.nextElement();
        // Any non-null value under this key excludes the link. For example, a group with three
        // links, one marked, yields two.
        if(rl.get("Do Not Validate") == null){
          realResourceLinkVector.addElement(rl);
        }
      }
      
      return realResourceLinkVector.elements();
      
    }
    
    /** Adds to the _linksWorkShop all the resourceLinks in the folder
      * which have to be validated
      */
    protected void validateResourceLinksInFolder(ObjectId serverId,
      ObjectId projectId){
        
        Vector<ResourceInfo> resInfos = null;
        
        try {
          FolderFetcher resInfoEnumerator = new FolderFetcher(_core, _mod);
          // Lists the folder with "guest" credentials. If the listing fails, the error is printed
          // and this folder and its subfolders are skipped.
          resInfos = resInfoEnumerator.getFolderTOC( serverId, projectId, "guest",
            "guest", null);
          resInfoEnumerator = null;
        }catch(Exception e) {
          e.printStackTrace();
          return;
        }
        
        ResourceInfo curr = null;
        
        // Entries are taken from the front until none remain. Cancellation is checked only between
        // entries, so a map scan already under way finishes first.
        while(resInfos.size() > 0 && !_linksWorkShop.isCaneled()){
          curr = resInfos.remove(0);
          // Needs major type x-cmap or x-org and minor type x-storable. For example,
          // x-org/x-storable is scanned and x-cmap with any other minor type is ignored.
          if((curr.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-cmap") ||
            curr.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-org")) &&
            curr.getResourceMIMETypeRef().getMinorType().equalsIgnoreCase("x-storable")){
              // The folder's id serves as the project id for maps found inside it.
              validateResourceLinksInCMaps(serverId, projectId, curr.getResourceId());
            }else if(curr.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-nlk-project")){
              // subfolder: descend recursively
              validateResourceLinksInFolder(serverId, curr.getResourceId());
            }
        }
        curr = null;
        resInfos = null;
      }
      
      /**
       * Prefers the in-memory map of an open window, so link changes made during the scan apply to
       * that open map. Otherwise it reads a fresh copy through the resource manager.
       */
      public ConceptMap getConeptMap(ObjectId serverId,
      ObjectId projectId, ObjectId resourceId){
      ConceptMap rv = null;
      GetResourceReaderEvt getResourceReaderEvt = null;
      EventSynchronizer gcmet = null;
      Enumeration wndEnum = null;
      try{
      // If the window list can't be had, wndEnum stays null and the window search is skipped.
      wndEnum = _core.getAllWndInstances("CMapWnd");
      }catch(Exception e){
      e.printStackTrace();
      }
      ConceptMap currCmap = null;
      CMapComponentWndInterface currWnd = null;
      
      while(wndEnum != null && wndEnum.hasMoreElements()) {
      currWnd =  (CMapComponentWndInterface) wndEnum.nextElement();
        // Only resource ids are compared, and only for the component in focus in each window.
        if( resourceId.equals(currWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().
      getConceptMapRef().getResourceInfoRef().getResourceId())){
      rv = currWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
      return rv;
      }
      }
      
      //nu l-a gasit, il cere de la inainte
      getResourceReaderEvt = new GetResourceReaderEvt(_mod,
      serverId,
      projectId,
      resourceId,
      "guest",
      "guest",
      (java.lang.String)null);
      
      GetResourceReaderRepEvt gcmrEvt = null;
      try {
      gcmet = new EventSynchronizer(_core, _mod);
      gcmet.reset();
      gcmet.addEventToPost(getResourceReaderEvt);
      gcmet.addExpectedReplyEvent(new GetResourceReaderRepEvt());
      gcmet.setNrExpectedReplies(1);
      gcmet.setTimeout( -1);
      gcmet.go(0, 17);
      gcmrEvt =
      (GetResourceReaderRepEvt) gcmet.getReplyEvent();
      // No reply means the map can't be read, so the caller skips it.
      if (gcmrEvt == null) {
      
      return  null;
      }
      
      // A reader returning something other than a ConceptMap throws ClassCastException here, which
      // the catch below turns into null.
      Object tmpCMap = gcmrEvt._resourceReader.readResource();
      currCmap = (ConceptMap) tmpCMap;
      return  currCmap;
      }
      
      catch (Exception e) {
      gcmet = null;
      e.printStackTrace();
      return null;
      }catch(Error e){
      e.printStackTrace();
      return null;
      }
      finally {
      getResourceReaderEvt = null;
      gcmrEvt = null;
      rv = null;
      gcmet = null;
      }
      }
  
  
}
