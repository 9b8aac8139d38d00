package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.util.Enumeration;
import java.util.Hashtable;
import nlk.base.ConceptMap;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.util.CMapSettings;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

public class CMapEditMod implements Module {
  /**
   * Template copied into each new map's own style sheet.
   */
  public static StyleSheet defaultStyleSheet = new StyleSheet();
  protected static int mapNum = 1;

  protected Core _core;
  protected Module _thisMod = this;
  protected I18N _i18N;
	
  /**
   * Handles resources dropped onto a map element. A single image may become a background;
   * otherwise the user picks resources in a dialog and each becomes a resource link filed under a
   * resource group of the target node.
   */
  public void handleCMapAddResourcesEvt(BaseEvt evt) throws Exception {
    CMapAddResourcesEvt artme = (CMapAddResourcesEvt)evt;
    boolean isBackgroundPicture = false;
    MIMEType mt = null;
    ResourceInfo ri = null;

    // A background is considered only when exactly one entry was chosen and it landed on the map
    // or a node. Only an entry whose MIME major type is "image", in any letter case, qualifies; an
    // exception while reading the entry leaves the drop treated as not a picture.
    if (artme._folderEntries.size() == 1) {
      if ((artme._ge instanceof GraphicalConceptMap) || (artme._ge instanceof GraphicalNode)) {
	try {
	  final FolderEntry folderEntry = (FolderEntry)artme._folderEntries.firstElement();
	  if (folderEntry instanceof FileSystemEntry) {
	    mt = MIMETypeFileInfoMapper.getMIMEType(((FileSystemEntry)folderEntry).getFileRepresentation());
	    String pathName = ((FileSystemEntry)folderEntry).getFileRepresentation().getPath();

	    ri = new ResourceInfo("background Image", pathName, "background image", "guest", "guest", mt);

	  } else if (folderEntry instanceof ViewEntry) {
	    ri = ((ViewEntry)folderEntry).getResourceInfo();
	    mt = ri.getResourceMIMETypeRef(); 

	  } else if (folderEntry instanceof LinkEntry) {
	    ResourceLink rl = ((LinkEntry)folderEntry).getResourceLink();
	    mt = rl.getCachedResourceMIMEType();
	    ri = new ResourceInfo(rl.getCachedResourceName(), 
			          rl.getResourceDescription(),
			          "guest", "guest",
				  mt
				  );
            ri.setNewResourceId(rl.getResourceReferenceRef().getResourceId());
	    ri.cacheProjectId(rl.getResourceReferenceRef().getProjectId());
	    ri.cacheServerId(rl.getResourceReferenceRef().getServerId());
	  }


	  if (mt != null) {
            String mt_ty = mt.getMajorType();
            if (mt_ty.equalsIgnoreCase("image")) {
              isBackgroundPicture = true;
            }
	  }
	} catch(Exception e) {
	  e.printStackTrace();
    	}
      }
    }


    // Dropping exactly one image onto the map itself sets the map background at once, without the
    // add-resources dialog, and returns after posting the style change. If building the style
    // throws, the catch does not return, so the drop falls through to the normal dialog flow.
    if (isBackgroundPicture && (artme._ge instanceof GraphicalConceptMap)) {
      try {
        final ExtIcon icon = getImage(ri);

        if (icon == null) {
          CoreOptionPane.showMessage(
	          artme._cmc.getContainingCoreWnd(),
	          _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"),
	          _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"),
	          1
	          );
	  return;
        }


        final ObjectId actId = new ObjectId();
        StyleSheet ss = artme._ge.getStyleSheet();
        if (ss == null) ss = artme._cmc.getGraphicalConceptMapRef().getStyleSheet();

        final CMapAddStylesEvt sse = new CMapAddStylesEvt(_thisMod);
        sse._cmapComp = artme._cmc;
        sse._actionId = actId;
        sse._ge = artme._ge;
        sse._styles = new StyleSheet();

        sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap", icon);
        // The bitmap's far corner is its existing top-left corner in the map's style sheet plus
        // the icon size; a missing x1 or y1 counts as 0. With x1 = 40 and an icon 200 wide, x2
        // becomes 240.
        final Integer _X1 = (Integer)artme._cmc.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
        final int X1 = (_X1 != null) ? _X1.intValue() : 0;
        final Integer _Y1 = (Integer)artme._cmc.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
        final int Y1 = (_Y1 != null) ? _Y1.intValue() : 0;

        sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(X1 + icon.getIconWidth()));
        sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(Y1 + icon.getIconHeight()));

        // The draw mode is read from the element's own style sheet, or the map's when the element
        // has none. It is overwritten only when absent or equal to 1; any other value the user set
        // is kept.
        final Integer _drawMode = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
        if (_drawMode == null || _drawMode.intValue() == 1) {
	  sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(2));
        }
        try {
	  _core.postModuleEvt(sse);
        } catch(Exception e) {
	  System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
	  e.printStackTrace();
        }
        return;
      } catch (Exception e) {
	e.printStackTrace();
      }
    }

    // Added resources are placed using the server and project ids cached in the map's own resource
    // info.
    ResourceInfo ri2 = artme._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

    final AddResourcesEvt are = new AddResourcesEvt(
                      _thisMod, 
		      artme._folderEntries, 
		      ri2.getCachedServerId(),
		      ri2.getCachedProjectId(),
		      false,
		      true,
		      false,
		      artme._cmc.getContainingCoreWnd()
		    );

    // Tells the dialog that the single dropped item is an image that may be offered as a
    // background.
    are._bBackgroundCapable = isBackgroundPicture;
	    

    final String labelStr;
    // The dialog title needs a node label. A resource group uses its owning node's label; any
    // other element, including the map itself, ends the handler here without showing the dialog.
    if (artme._ge instanceof GraphicalNode) {
      labelStr = ((GraphicalNode)artme._ge).getNodeLabel();
    } else if (artme._ge instanceof GraphicalResourceGroup) {
      labelStr = ((GraphicalResourceGroup)artme._ge).getGraphicalNodeRef().getNodeLabel();
    } else {
      return;
    }

    // Line breaks in a multi-line label become single spaces so the dialog title stays on one
    // line. "\r\n" is replaced first so a CRLF pair yields one space, not two: "Big\r\nIdea"
    // becomes "Big Idea".
    final String argStrCleaned = labelStr.replaceAll("\r\n", " ").replaceAll("\n", " ").replaceAll("\r", " ");
    final String title = _i18N.getString("AddingResourceLinks_Title", new String[] {argStrCleaned});

    are._title = title;

    EventSynchronizer synchronizer = new EventSynchronizer(_core, _thisMod);
    synchronizer.addEventToPost(are);
    synchronizer.addExpectedReplyEvent(new AddResourcesRepEvt());
    synchronizer.setNrExpectedReplies(1);
    synchronizer.setTimeout(-1);

    synchronizer.go(0L, 17);

    AddResourcesRepEvt arre = (AddResourcesRepEvt)synchronizer.getReplyEvent();



    // The user chose to use the dropped item as a background. ri still holds the info built from
    // the single entry above. Only concept and linking-phrase nodes accept it; each replaces the
    // draw mode with 5 only when it is absent or 1.
    if (arre._UseAsBackground) {
      try {
        final ExtIcon icon = getImage(ri);

        if (icon == null) {
          CoreOptionPane.showMessage(
	        artme._cmc.getContainingCoreWnd(),
	        _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"),
	        _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"),
	        1
	        );
	  return;
        }


        final ObjectId actId = new ObjectId();
        StyleSheet ss = artme._ge.getStyleSheet();
        if (ss == null) ss = artme._cmc.getGraphicalConceptMapRef().getStyleSheet();

        final CMapAddStylesEvt sse = new CMapAddStylesEvt(_thisMod);
        sse._cmapComp = artme._cmc;
        sse._actionId = actId;
        sse._ge = artme._ge;
        sse._styles = new StyleSheet();

	if (artme._ge instanceof GraphicalConcept) {
          sse._styles.put("nlk.base.graphicalconcept.background.bitmap", icon);

          final Integer _drawMode = (Integer)ss.get("nlk.base.graphicalconcept.background.bitmap.draw_mode");
          if (_drawMode == null || _drawMode.intValue() == 1) {
	    sse._styles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
          }
	} else if (artme._ge instanceof GraphicalLinkingPhrase) {
          sse._styles.put("nlk.base.graphicallinkingphrase.background.bitmap", icon);
          final Integer _drawMode = (Integer)ss.get("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
          if (_drawMode == null || _drawMode.intValue() == 1) {
	    sse._styles.put("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode", new Integer(5));
          }
	} else {
          System.out.println("***>>> Unable to place the background image. Drop was not on a know Node type.");
	  return;
	}

        try {
          _core.postModuleEvt(sse);
        } catch(Exception e) {
          System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
          e.printStackTrace();
        }
        return;
      } catch (Exception e) {
	e.printStackTrace();
	return;
      }

    } else if (arre._resourceIdentities != null && arre._resourceIdentities.size() > 0) {

      // A resource-group target is replaced by its owning node, so new links attach to that node's
      // groups.
      if (artme._ge instanceof GraphicalResourceGroup) {
        artme._ge = ((GraphicalResourceGroup)artme._ge).getGraphicalNodeRef();
      }

      if (artme._ge instanceof GraphicalNode) {
	  
	GraphicalNode gnr = (GraphicalNode)artme._ge;
	ObjectId gcmrId = gnr.getGraphicalContainerId();

	// Indexes this node's existing graphical groups in the current container by icon name. A group
	// whose graphical representation cannot be fetched is printed and left out, and a repeated
	// icon name keeps the last group seen.
	Hashtable hash = new Hashtable(5);

	for (Enumeration e = gnr.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements();) {
          ResourceGroup rg = (ResourceGroup)e.nextElement();
          try {
            GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(gcmrId);
	    hash.put(grg.getIconName(), grg);
	  } catch(Exception ex) {
	    ex.printStackTrace();
	  }
	}

	// One action id is shared by every group and link added for this drop.
	ObjectId actionId = new ObjectId();

        for (int i = 0; i < arre._resourceIdentities.size(); i++) {
          ResourceIdentity ident = (ResourceIdentity)arre._resourceIdentities.elementAt(i);

          GraphicalResourceGroup grg = (GraphicalResourceGroup)hash.get(ident._rgStr);
          // A group is created the first time an icon name appears and is stored in the table, so
          // later identities with the same name join it instead of creating another.
          if (grg == null) {
            // create a new ResourceGroup
            ResourceGroup rg = new ResourceGroup();
	    rg.setNodeRef(gnr.getNodeRef());

    	    GraphicalResourceGroup rgRef = new GraphicalResourceGroup(rg, gnr);
            rgRef.setIconName(ident._rgStr);

            rg.addGraphicalRepRef(gnr.getGraphicalConceptMapRef(), rgRef);

	    CMapAddResourceGroupEvt acgre = new CMapAddResourceGroupEvt(_thisMod);
	    acgre._actionId = actionId;
	    acgre._bTransient = true;
	    acgre._cmapComp = artme._cmc;
	    acgre._ge = rgRef;

            try {
              _core.postModuleEvt(acgre);

            } catch(Exception e) {
              System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
              e.printStackTrace();
            }
	    hash.put(rgRef.getIconName(), rgRef);
          }

          // An identity without a prepared link must carry resource info. Otherwise the exception
          // ends the loop, and links posted for earlier identities stay added.
          if (ident._link == null) {
	    if (ident._resourceInfo == null) {
	      throw new NullPointerException("ident._link && ident._resourceInfo!");
	    }

            ResourceInfo identRi = ident._resourceInfo;

            ResourceReference rr = new ResourceReference(
			      identRi.getCachedServerId(),
			      identRi.getCachedProjectId(),
			      identRi.getResourceId()
			    );

	    GetFolderPathToResourceEvt gfptre = new GetFolderPathToResourceEvt(
			      _thisMod,
			      identRi.getCachedServerId(),
			      identRi.getCachedProjectId(),
			      identRi.getResourceId(),
			      "guest", "guest"
			    );

	    // The synchronizer from the dialog step is reused, so its previous event and reply must be
	    // cleared first.
	    synchronizer.reset();
            synchronizer.addEventToPost(gfptre);
            synchronizer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);

            synchronizer.go(0L, 17);

            GetFolderPathToResourceRepEvt gfpr = (GetFolderPathToResourceRepEvt)synchronizer.getReplyEvent();

	    // A failed folder-path lookup is only printed; the link is still built with whatever
	    // folder path the reply holds.
	    if (gfpr._exception != null) {
              gfpr._exception.printStackTrace();
	    }

	    // for an x-nlk-alias resource the MIME type of the alias target is used

            MIMEType folderRepMimeType = identRi.getResourceMIMETypeRef();
        
            if (folderRepMimeType.getMajorType().equals("x-nlk-alias")) {
              folderRepMimeType = (MIMEType)identRi.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
            }

            ident._link = new ResourceLink(
	  		      rr,
		              ident._label,
		              identRi.getResourceDescription(),
		              identRi.getResourceName(),
		              folderRepMimeType,
			      gfpr._folderPath
			    );

          }

          final ResourceLink rl = ident._link;

	  // Looked up again because the group may have been created just above.
	  GraphicalResourceGroup rgRef = (GraphicalResourceGroup)hash.get(ident._rgStr);

	  rl.setResourceGroupRef(rgRef.getResourceGroupRef());

    	  GraphicalResourceLink grlr = new GraphicalResourceLink(rl, ident._link.getCachedResourceMIMEType());
	  grlr.setGraphicalResourceGroupRef(rgRef);

          CMapAddResourceLinkEvt arle = new CMapAddResourceLinkEvt(_thisMod);
          arle._actionId = actionId;
          // Whether the link addition is transient depends on the link's MIME type.
          arle._bTransient = isRegisteredTransientResourceLinkMT(rl.getCachedResourceMIMEType());
          arle._cmapComp = artme._cmc;
          arle._ge = grlr;

          try {
            _core.postModuleEvt(arle);
          } catch(Exception e) {
            e.printStackTrace();
          }
        }

      } else System.out.println("Not a gNode!!!");
    }
  }

  /**
   * The popup's New/Cmap entry runs the same path as File/NewMap.
   */
  public void handleFBPopupMenuItemChosenEvents(MenuItemChosenEvt evt) {
    if (evt.menuSpec.equalsIgnoreCase("New/Cmap")) {
      handleFBMenuItemChosenEvents(new MenuItemChosenEvt("File/NewMap", null));
    }
  }

  /**
   * Creates and shows a new empty map, or exports the selected stored map to a JPEG file.
   */
  public void handleFBMenuItemChosenEvents(MenuItemChosenEvt evt) {
    if (evt.menuSpec.equalsIgnoreCase("File/NewMap")) {
	  final ConceptMap map = new ConceptMap();

	  final GraphicalConceptMap gcm = new GraphicalConceptMap(map);
	  StyleSheet styles = new StyleSheet();

	  // Copies the default sheet's own non-null entries into a fresh sheet, so styling the new map
	  // never writes into the shared static default. The parent sheet is shared by reference, not
	  // copied.
	  for (Enumeration e = defaultStyleSheet.getAllKeys(); e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    Object value = defaultStyleSheet.get(key);
	    if (value != null) {
	      styles.put(key, value);
	    }
	  }

	  if (defaultStyleSheet.getParent() != null) {
	    styles.setParent(defaultStyleSheet.getParent());
	  }

	  gcm.setStyleSheet(styles);

          try {
	    gcm.setCanvasWidth(500);
	    gcm.setCanvasHeight(500);
	  } catch(Exception e) {
	    System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
	    e.printStackTrace();
	  }

	  ResourceInfo resourceInfo;
	  resourceInfo = new ResourceInfo(
				      map, 
				      "" + _i18N.getString("Default_New_Map_Prefix") + " " + (mapNum++),
				      _i18N.getString("Default_New_Map_Description"),
				      _i18N.getString("Default_New_Map_Owner"),
				      _i18N.getString("Default_New_Map_Creator"),
				      new MIMEType("x-cmap", "x-storable")
				   );
	  resourceInfo.putTrans("SAVED_ONCE", new Integer(0));
          map.setResourceInfoRef(resourceInfo);

	  // These "0" ids remain if the selection query throws, so a new map still opens.
	  GetSelectedViewNodeRepEvt gsvnre = new GetSelectedViewNodeRepEvt();
	  gsvnre._folderId = new ObjectId("0");
	  gsvnre._serverId = new ObjectId("0");

	  try {

	    GetSelectedViewNodeEvt gsvne = new GetSelectedViewNodeEvt(this);
	    EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
	    synchronizer.addEventToPost(gsvne);
	    synchronizer.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
	    synchronizer.setNrExpectedReplies(1);
	    synchronizer.setTimeout(-1);

	    synchronizer.go(0L, 17);

	    gsvnre = (GetSelectedViewNodeRepEvt)synchronizer.getReplyEvent();
          } catch(Exception e) {
            System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
	    e.printStackTrace();
	  }



	  resourceInfo.cacheServerId(gsvnre._serverId);
	  // The project id is the selected folder id when the selection is a non-folder item that has
	  // one; otherwise it is the selected resource id.
	  if (gsvnre._folderId != null && !gsvnre._isFolder) {
	    resourceInfo.cacheProjectId(gsvnre._folderId);
	  } else {
	    resourceInfo.cacheProjectId(gsvnre._resourceId);
	  }
          // User info replaces the localized default owner and creator only for fields that are
          // non-null.
          CMapSettings c_settings = (CMapSettings)_core.getAppSettings();
          if (c_settings != null) {
            UserInfo ui = (UserInfo)c_settings.get("userInfo");
            if(ui != null) {
              if(ui.getName() != null) {
                resourceInfo.setResourceCreator(ui.getName());
                resourceInfo.setResourceOwner(ui.getName());
                resourceInfo.put(ResourceInfo.CMAP_AUTHOR_KEY, ui.getName());
              }
              if(ui.getEmail() != null) {
                resourceInfo.put(ResourceInfo.CMAP_EMAIL_KEY, ui.getEmail());
              }
              if(ui.getOrganization() != null) {
                resourceInfo.put(ResourceInfo.CMAP_ORGANIZATION_KEY, ui.getOrganization());
              }
            }
          }

	  ShowResourceInWnd_Res_ResInfoEvt shriwe = new ShowResourceInWnd_Res_ResInfoEvt(this);
	  shriwe.resource = map;
	  shriwe.resInfo = resourceInfo;
          shriwe.viewHints = "FolderBrowser";

          try {
            _core.postModuleEvt(shriwe);

          } catch(Exception e) {
            System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
            e.printStackTrace();
          }

    } else if (evt.menuSpec.equalsIgnoreCase("File/ExportCMapToImage")) {
	    System.out.println("***>>> Get handle to the currently selected resource in the view.");

	    GetSelectedViewNodeRepEvt gsvnre = new GetSelectedViewNodeRepEvt();
	    gsvnre._folderId = new ObjectId("0");
	    gsvnre._serverId = new ObjectId("0");

	    try {
	      GetSelectedViewNodeEvt gsvne = new GetSelectedViewNodeEvt(this);
	      EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
	      synchronizer.addEventToPost(gsvne);
	      synchronizer.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
	      synchronizer.setNrExpectedReplies(1);
	      synchronizer.setTimeout(-1);

	      synchronizer.go(0L, 17);

	      gsvnre = (GetSelectedViewNodeRepEvt)synchronizer.getReplyEvent();

	      System.out.println("***>>> serverID = " + gsvnre._serverId);
	      System.out.println("***>>> folderID = " + gsvnre._folderId);
            } catch(Exception e) {
              System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
	      e.printStackTrace();
	    }

	    if (gsvnre._isFolder) {
	      System.out.println("***>>> A server is selected.");
	      return;
	    }
	    // Only maps stored as x-cmap/x-storable, compared case-insensitively, are exported.
	    if (!gsvnre._resourceInfo.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmap/x-storable")) {
	      System.out.println("***>>> Non CMapResource mt = " + gsvnre._resourceInfo.getResourceMIMETypeRef().toString());
	      return;
	    }

	    System.out.println("***>>> Okay Now load the selected Resource.");
	    GetResourceReaderRepEvt grrre = null;
	    GetResourceReaderEvt grre = new GetResourceReaderEvt(
			    this, 
			    gsvnre._serverId,
			    gsvnre._folderId,
			    gsvnre._resourceId,
			    "guest",
			    "guest",
			    null
			   );

	    try {
	      EventSynchronizer synchronizer = new EventSynchronizer(_core, _thisMod);
	      synchronizer.addEventToPost(grre);
	      synchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
	      synchronizer.setNrExpectedReplies(1);
	      synchronizer.setTimeout(-1);

	      synchronizer.go(0L, 17);

	      grrre = (GetResourceReaderRepEvt)synchronizer.getReplyEvent();

	      System.out.println("***>>> Got the GetResourceReaderRepEvt");
	    } catch (Exception e) {
	    }

	    // Any exception from the reader request leaves grrre null, which ends the export the same
	    // way as an error reply.
	    if (grrre == null || grrre._exception != null) {
	      System.out.println("***>>> Error Openting Resource.");
	      return;
	    }

	    System.out.println("***>>> Okay now Read the resource into memory.");

	    try {
              ConceptMap cMap = (ConceptMap)grrre._resourceReader.readResource();
              GraphicalConceptMap gcm = (GraphicalConceptMap)cMap.getSelectedGraphicalRepRef();
              System.out.println("***>>> Okay now save the Resource to an image file.");
              // The image file is named after the resource with ".jpg" appended: "Map 1" becomes
              // "Map 1.jpg".
              SimpleCMapComp.exportMapToImageFile(gcm, cMap.getResourceInfoRef().getResourceName() + ".jpg", 90);
	    } catch(Exception e) {
        e.printStackTrace();
	    }
    }
  }
}
