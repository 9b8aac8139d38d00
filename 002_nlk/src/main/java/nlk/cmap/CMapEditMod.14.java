package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resio.LockToken;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * Editing module for concept maps. Entities are created locally, and the changes are applied by
 * posting events to the core; some calls block on EventSynchronizer until a reply arrives.
 */
public class CMapEditMod implements Module
{
   //-----------//
   // Variables //
   //-----------//

   // a default style sheet that is used if the graphical concept map has no
   // style sheet
   public static StyleSheet defaultStyleSheet = new StyleSheet();

   // the module's reference to the core
   protected Core _core;

   // the module's reference to itself
   protected Module _thisMod = (Module) this;

   // the I18N object
   protected I18N _i18N;


   //---------//
   // OpenRes //
   //---------//
   // attempt to open the resource link and show in a resource window

   protected void openResource( GraphicalResourceLink graphicalResourceLink,
                                ResourceLink resourceLink,
                                ObjectId groupId,
                                ObjectId mapId,
                                CoreWnd parentWnd )
   {

      // get a progress dialog to inform the user that the resource is being
      // loaded
      String[] lnks = new String[]{ resourceLink.getResourceName() };
      // Runs synchronously. It locates a reader for the link, shows it in a resource window, moves
      // to the positional clue if one exists, and may offer to repoint the link to the resource
      // actually found.
      CoreProgressDialog pd = 
         new CoreProgressDialog( 
            _i18N.getString( "OpenResourceLink_ProgressDLG_Title" ),
            _i18N.getString( "OpenResourceLink_ProgressDLG_Message",
                             lnks ),
            "",
            1,
            parentWnd,
            true );

      // bring up the progress dialog
      pd.showDialog( 0,
                     true,
                     1 );

      // get a resource reader
      GetResourceReaderViaHeuristicRepEvt repEvt = null;

      try
         {
            // get the resource reference in the ResourceLink
            ResourceReference resRef = 
               resourceLink.getResourceReferenceRef();

            // try to locate the resource
            GetResourceReaderViaHeuristicEvt getResReaderEvt =
               new GetResourceReaderViaHeuristicEvt
                    ( _thisMod,
                      groupId,
                      mapId,
                      resRef.getServerId(),
                      resRef.getProjectId(),
                      resRef.getResourceId(),
                      resourceLink.getCachedResourceMIMEType(),
                      new String[]
                          {
                             resourceLink.getCachedResourceName(),
                             resourceLink.getResourceName()
                          },
                      "guest",
                      "guest", // for now I'm not using user prefs
                      pd );

            // Any exception in the lookup or in the debug output is swallowed here. A reply that
            // never arrived leaves repEvt null, and that is handled by the error branch below.
            try
               {
                  EventSynchronizer es = new EventSynchronizer( _core, _thisMod );
                  es.addEventToPost( getResReaderEvt );
                  es.addExpectedReplyEvent(
                        new GetResourceReaderViaHeuristicRepEvt() );
                  es.setNrExpectedReplies( 1 );
                  es.setTimeout( -1 );
                  es.go( 0,
                         17 );
                  repEvt = (GetResourceReaderViaHeuristicRepEvt) 
                     es.getReplyEvent();

System.out.println( "***>>>" );
System.out.println( "***>>> Found Resource Id = " + 
                    ((GetResourceReaderViaHeuristicRepEvt)repEvt)._resLocation );
System.out.println( "***>>>    Name Found = " + 
                    ((GetResourceReaderViaHeuristicRepEvt)repEvt).
                    _resourceReader.getResourceInfo().getResourceName() );                    

               }
            catch (Exception ee) { }

            // if the event got timed out then inform the user
            if ( repEvt == null || repEvt._exception != null )
               {
                 System.out.println( "***>>> Error Openting Resource Link." );

                 // kill the progress dialog
                 pd.dispose();

                 // This default message stays when no reply arrived or when the exception code is
                 // not one of the three handled in the switch.
                 String msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Default",
                                               lnks );

                 // if rep event is null then file not found, otherwise try to
                 // pull out the exception
                 if ( repEvt != null )
                    {
                      System.out.println( "***>>>    Exception ["+
                                          repEvt._exception.getCode() +
                                          "] - " + 
                                          repEvt._exception.getErrorMsg() );

                      // There is no default case: any other code keeps the default message.
                      switch ( repEvt._exception.getCode() )
                         {
                            case 6:
                                 msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Folder",
                                                        lnks );
                                 break;
                            case 39:
                                 msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Resource",
                                                        lnks );
                                 break;
                            case 25:
                                 msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Server",
                                                        lnks );
                                 break;
                         } // end switch
                    } // end if repEvt

                 // show a dialog informing the user of the error
                 CoreOptionPane.showMessage(
                    parentWnd,
                             _i18N.getString( "OpenResourceLink_ErrorDLG_Title" ),
                             msg,
                    1 );

System.out.println( "***>>>" );
                    

                 // After an error the dialog is already disposed, so no resource window is opened
                 // and the link-update check is skipped.
                 return;

               } // end if repEvt._e != null

            // first figure out the parent map (if possible)
            ResourceReference parentMapRef = null;
            // The parent map reference is built only when a graphical link is given. Any exception
            // along the getter chain leaves it null, and RL_PARENT_MAP_REF is then not passed to
            // the viewer.
            if ( graphicalResourceLink != null )
               {
                  try
                     {
                        ObjectId parentMapId = graphicalResourceLink.getGraphicalResourceGroupRef().
                           getGraphicalNodeRef().getGraphicalConceptMapRef().getConceptMapRef().
                           getResourceInfoRef().getResourceId();

                        parentMapRef = new ResourceReference( groupId,
                                                              mapId,
                                                              parentMapId );
                     }
                  catch ( Exception e ) { }
               }
             
             
            // By this point repEvt is non-null and carries no exception, because the error branch
            // returns.
            ResourceReader resReader = repEvt._resourceReader;
            
            // get a resource window for the resource reader
            ShowResourceInWnd_ResReaderEvt showResWndEvt = 
               new ShowResourceInWnd_ResReaderEvt( (Module) this );
            showResWndEvt.resReader = resReader;
            showResWndEvt.viewHints = "CMap";
            showResWndEvt.progressReporter = pd;
            if ( parentMapRef != null )
               {
                  showResWndEvt.viewObjects.put( "RL_PARENT_MAP_REF", parentMapRef );
               }
            if ( graphicalResourceLink != null )
               showResWndEvt.viewObjects.put( "RL_GRAPHICAL_REF", graphicalResourceLink );
            if ( graphicalResourceLink != null &&
                 graphicalResourceLink.getGraphicalResourceGroupRef() == null ) {
               System.out.println("***>>>");
               System.out.println("***>>> Hey the GraphicalResourceLink's GraphicalResourceGroupRef == null.");
               System.out.println("***>>>");
            }
            // RL_GRAPHICAL_NODE_PARENT is passed only when both the resource group and its node
            // exist.
            if ( graphicalResourceLink != null && 
                 graphicalResourceLink.getGraphicalResourceGroupRef() != null &&
                 graphicalResourceLink.getGraphicalResourceGroupRef().getGraphicalNodeRef() != null
               ) {
                  showResWndEvt.viewObjects.put
                     ( "RL_GRAPHICAL_NODE_PARENT",
                       graphicalResourceLink.getGraphicalResourceGroupRef().getGraphicalNodeRef()
                     );
            } else if ( graphicalResourceLink != null ) {
               System.out.println("***>>>");
               System.out.println("***>>> Hey the GraphicalResourceGroup's GraphicalNodeRef == null.");
               System.out.println("***>>>");
            }


            EventSynchronizer es = new EventSynchronizer( _core, (Module) this );
            es.addEventToPost( showResWndEvt );
            es.addExpectedReplyEvent( new ResourceWndShownEvt() );
            es.setNrExpectedReplies( 1 );
            es.setTimeout( -1 );
            es.go( 0,
                   17 );
            ResourceWndShownEvt rwme = (ResourceWndShownEvt)es.getReplyEvent();

            // kill the progress dialog
            pd.dispose();
            
            if ( rwme.resWnd != null )
               { 
                  // make the component visible
                  rwme.resWnd.toFront();
                  // Polls every 10 ms until the window is showing, so positioning happens only
                  // once it is visible. There is no time limit; an interrupt is ignored and
                  // polling continues.
                  while ( !rwme.resWnd.isShowing() )
                     { 
                        try
                           { 
                              Thread.sleep( 10 );
                           }
                        catch (InterruptedException ie )
                           { 
                           }
                      }
   
                  // implement positional clue
                  Object obj = resourceLink.get( "_positionalClue" );
                  if ( obj != null && obj instanceof ObjectId )
                     { 
                        ObjectId positionalClue = (ObjectId) obj;
System.out.println( "***>>>" );
System.out.println( "***>>> Got a positional clue: " +
                       positionalClue.toString() );
                        
                        // This cast requires the resource window to implement
                        // CMapComponentWndInterface. A ClassCastException falls to the outer
                        // catch.
                        CMapComponent cmapComp = 
                           ((CMapComponentWndInterface)rwme.resWnd).getCMapComponentInFocus();

                        // The clue id is tried first as a concept, then as a linking phrase. An
                        // exception from either lookup counts as not found.
                        Node node = null;
                        try
                           { 
                              node = cmapComp.getGraphicalConceptMapRef().
                                 getConceptMapRef().getConceptRef( positionalClue );
                           }
                        catch (Exception e)
                           { 
                           }
                        if ( node == null )
                           { 
                              try
                                 { 
                                    node = cmapComp.getGraphicalConceptMapRef().
                                       getConceptMapRef().
                                       getLinkingPhraseRef( positionalClue );
                                 }
                              catch (Exception e )
                                 { 
                                 }
                           }
                        
                        if ( node != null ) {
System.out.println( "***>>>  Okay found the Node: " +
                    node.getLabel() );
                              try
                                 { 
                                    // the positional clue will be an
                                    // ObjectId of the Node in question
      
                                    // From the CMapComp and the positionalClue (cf above)
                                    // figure out the center point of the GraphicalNode
                                    GraphicalNode gn = (GraphicalNode) 
                                       node.getGraphicalRepRef( cmapComp.
                                                                getGraphicalConceptMapRef().
                                                                getId() );
                                    // Centring, deselecting everything and then selecting are
                                    // posted in that order, so only the clue node should end up
                                    // selected.
                                    CMapCenterViewPortEvt gcvpe = 
                                       new CMapCenterViewPortEvt
                                          ( this, cmapComp, 
                                            gn.getX(), gn.getY() );
                                    _core.postModuleEvt( gcvpe );
      
                                    // Deselect everything
                                    CMapDeselectAllEntitiesEvt cdaee = 
                                       new CMapDeselectAllEntitiesEvt( this );
                                    cdaee._cmapComp = cmapComp;
                                    _core.postModuleEvt( cdaee );
      
                                    // Select the GraphicalNode
                                    CMapSelectConceptEvt scme = 
                                       new CMapSelectConceptEvt( this );
                                    scme._cmapComp = cmapComp;
                                    scme._ge = gn;
                                    _core.postModuleEvt( scme );
                                 }
                              catch (Exception e)
                                 {
                                    e.printStackTrace();
                                 }
                        } else {
System.out.println( "***>>>      Did not find the node!!!" );
                        }
System.out.println( "***>>>" );
                    }
               }

            // check the resource info and prompt user if different from ResourceLink's
            
            ResourceInfo resourceInfo = repEvt._resourceReader.getResourceInfo();

            // Prompts only when all of these hold: the user has not declined for this link, the
            // located resource's server id or resource id differs from the link's reference, and
            // the opening window is a CMap window. The project id is not compared.
            if ( resourceLink.getTrans("DO_NOT_ASK_AGAIN") == null &&
                 resourceInfo != null &&
                 resRef != null &&
                 graphicalResourceLink != null &&
                 !(resourceInfo.getCachedServerId().equals( resRef.getServerId() ) &&
                   resourceInfo.getResourceId().equals( resRef.getResourceId() ) ) && 
                 parentWnd != null &&
                 parentWnd instanceof CMapComponentWndInterface )
            {
               // do prompt
               CMapComponent cmapComp = 
                  ((CMapComponentWndInterface)parentWnd).getCMapComponentInFocus();
               // The map used here is the one in focus in the opening window, not in the resource
               // window.
               GraphicalConceptMap graphicalConceptMap = cmapComp.getGraphicalConceptMapRef();

               // look up the concept map's lock token
               Object obj = graphicalConceptMap.getConceptMapRef().getResourceInfoRef().
                  getTrans("CMVM_LOCK_TOKEN");

               // only offer to replace the link if there is a token whose lock
               // is not restricted
               if ( obj != null && 
                    ( !( obj instanceof LockToken ) || 
                      ( ((LockToken)obj).getLockInfo() != null && 
                        !((LockToken)obj).getLockInfo().isRestricted() )   ) )
               {
                  // Also reached when the token is any object other than a LockToken. With no
                  // token at all, no prompt appears and no flag is stored, so the check repeats on
                  // every open.
                  String[] buttons = new String[]{
                     _i18N.getString("UpdateResLink_Dialog_Yes"),
                     _i18N.getString("UpdateResLink_Dialog_No") };
                  int choice = 
                     CoreOptionPane.showMessage
                        ( parentWnd,
                          _i18N.getString("UpdateResLink_Dialog_Title"),
                          _i18N.getString("UpdateResLink_Dialog_Text"), 
                          buttons, buttons[0], 2 );
   
                  // Only the first button (Yes) replaces the link. Any other result stores
                  // DO_NOT_ASK_AGAIN on the link, which suppresses this prompt on later opens.
                  if ( choice == 0 ) 
                  {  
                     // get the ResourceReference to the resource that was
                     // actually found
                     ResourceReference cachedTargetResRef = 
                        new ResourceReference( resourceInfo.getCachedServerId(),
                                               resourceInfo.getCachedProjectId(),
                                               resourceInfo.getResourceId() );
   
                     // get the text for the folder contianing the replacement
                     // RL from the server RM
                     GetFolderPathToResourceEvt getFolderEvt = 
                        new GetFolderPathToResourceEvt
                        ( _thisMod,
                          cachedTargetResRef.getServerId(),
                          cachedTargetResRef.getProjectId(),
                          cachedTargetResRef.getResourceId(),
                          "guest",
                          "guest" // for now not using user prefs
                        );

                     // Reuses the synchronizer from the window step. reset() clears the previous
                     // event and expected reply before the folder query.
                     es.reset();
                     es.addEventToPost( getFolderEvt );
                     es.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
                     es.setNrExpectedReplies( 1 );
                     es.setTimeout( -1 );
                     es.go( 0, 17 );
                     GetFolderPathToResourceRepEvt repEvent = 
                        (GetFolderPathToResourceRepEvt)es.getReplyEvent();
      
                     // create a "replacement" ResourceLink
                     ResourceLink replacementResourceLink = new ResourceLink( 
                        cachedTargetResRef,                         // the target resource
                        resourceLink.getResourceName(),             // the target rez name
                        resourceLink.getResourceDescription(),      // the target rez descrip
                        resourceLink.getCachedResourceName(),       // the cached rez name
                        resourceInfo.getResourceMIMETypeRef(), // the cached rez mime type
                        repEvent._folderPath                        // the folder target lives in
                     );

             
                     // get the (graphical) resource group to which the old resource
                     // link belonged
                     GraphicalResourceGroup graphicalResourceGroup = 
                        graphicalResourceLink.getGraphicalResourceGroupRef();
      
                     // Create the new GraphicalResourceLink ...
                     GraphicalResourceLink replacementGraphicalResourceLink = 
                        new GraphicalResourceLink
                           ( replacementResourceLink,
                             graphicalResourceLink.getMIMETypeRef()
                           );
      
                     // Do necessary mumbo jumbo setting...
                     replacementGraphicalResourceLink.setGraphicalResourceGroupRef( 
                        graphicalResourceGroup );
      
                     // The replacement's graphical representation is registered against this map
                     // before the add event is posted.
                     replacementResourceLink.addGraphicalRepRef
                        ( graphicalConceptMap, 
                          replacementGraphicalResourceLink );
      
                     // create Undo/Redo token
                     ObjectId actionID = new ObjectId();
      
                     // post events
                     CMapAddResourceLinkEvt carle = 
                        new CMapAddResourceLinkEvt( _thisMod );
                     // The same action id goes on the add event and on the delete event below,
                     // tying the two under one undo/redo action.
                     carle._actionId = actionID;
                     carle._cmapComp = cmapComp;
                     carle._ge = replacementGraphicalResourceLink;
                     carle._geAddTo = graphicalResourceGroup;
                     // The transient flag follows whether the owning node holds this group as a
                     // transient resource group.
                     carle._bTransient = 
                        graphicalResourceGroup.getGraphicalNodeRef().getNodeRef().
                           containsTransientResourceGroup( 
                              graphicalResourceGroup.getEntityRef().getId() 
                           );
                     // The replacement is added before the old link is deleted. Neither post waits
                     // for a reply, and each has its own try, so one failing post does not stop
                     // the other.
                     try
                     { 
                        _core.postModuleEvt( carle );
                     }
                     catch (Exception e )
                     { 
                        e.printStackTrace();
                     }
      
                     CMapDeleteResourceLinkEvt cdrle = new CMapDeleteResourceLinkEvt( _thisMod );
                     cdrle._actionId = actionID;
                     cdrle._cmapComp = cmapComp;
                     cdrle._ge = graphicalResourceLink;
                     try
                     { 
                        _core.postModuleEvt( cdrle );
                     }
                     catch (Exception e )
                     { 
                        e.printStackTrace();
                     }
                  }
                  else
                  {
                     // dont ask again
                     resourceLink.putTrans( "DO_NOT_ASK_AGAIN", new Integer(1) );
                  }
               }
            }
            
         }
      catch ( Exception e1 )
         {
            // Any exception after the dialog is shown lands here. The dialog may already have been
            // disposed on the normal path.
            pd.dispose();
            // debug
            System.out.println( "stack trace in CMapEditMod::openResource" );
            e1.printStackTrace();
         }
   }

   //---------------------------------//
   // addResourceLinkToGraphicalEntity //
   //---------------------------------//
   private void addResourceLinkToGraphicalEntity
      ( ResourceInfo ri,
        GraphicalEntity graphicalParent,
        CMapComponent cmapComp ) throws Exception
      {
        // Builds a resource link to ri, styles it from the map, and adds it under graphicalParent.
        // It blocks twice, once for the folder path and once for the added reply, and rethrows any
        // exception the add handler reports.
        ResourceLink resLink;
        GraphicalResourceLink graphicalResLink;

        // load the resource link with all necessary data
        ResourceReference resRef =
          new ResourceReference( ri.getCachedServerId(),
                                 ri.getCachedProjectId(),
                                 ri.getResourceId() );

        // get the text for the resource link's folder path
        GetFolderPathToResourceEvt getFolderEvt = 
          new GetFolderPathToResourceEvt
              ( _thisMod, 
                ri.getCachedServerId(),
                ri.getCachedProjectId(),
                ri.getResourceId(),
                "guest",
                "guest"   // for now I will not use this
              );   // end GetFolderPathToResourceEvt

        EventSynchronizer es = new EventSynchronizer( _core, _thisMod );
        es.reset();
        es.addEventToPost( getFolderEvt );
        es.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1 );
        es.go( 0, 17 );
        GetFolderPathToResourceRepEvt repEvent = 
          (GetFolderPathToResourceRepEvt)es.getReplyEvent();
        // A failed folder lookup only prints its trace. The link is still built from whatever
        // _folderPath the reply carries.
        if ( repEvent._exception != null )
           repEvent._exception.printStackTrace();

        // The resource name is used both as the link name and as the cached name.
        resLink =
           new ResourceLink( resRef,
                             ri.getResourceName(),
                             ri.getResourceDescription(),
                             ri.getResourceName(),
                             ri.getResourceMIMETypeRef(),
                             repEvent._folderPath
                           );

        // create the corresponding graphical resource link
        graphicalResLink =
           new GraphicalResourceLink( resLink, 
                                      ri.getResourceMIMETypeRef() );

        // get the concept maps graphical entitie's style sheet and its default named
        // style sheet
        StyleSheet generatedSS;
        generatedSS = new StyleSheet();
        StyleSheet mapSS = null;
        StyleSheet mapDefaultNamedSS = null;
        try { 
           // get the style sheets from the concept map
           mapSS = 
             cmapComp.getGraphicalConceptMapRef().getStyleSheet();
           mapDefaultNamedSS = 
             cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        } catch ( Exception e )
        {
           // just use the default...
        }
        // A null map sheet, or an exception while reading it, falls back to the shared static
        // defaultStyleSheet. An exception also leaves mapDefaultNamedSS null, so no keys are
        // removed and no parent is set.
        if ( mapSS == null )
        {
           mapSS = defaultStyleSheet;
        }

        // effect the new graphical resource link to be a logical composite of the
        // style sheet of the map and ...

        // get all the keys that begin with "nlk.base.GraphicalResourceLink" from the
        // style sheet of the map
        Enumeration enm = mapSS.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink" );
        while ( enm.hasMoreElements() )
        {
           String key = (String) enm.nextElement();
           Object obj = mapSS.get( key );
           if ( obj != null )
           {
              generatedSS.put( key, obj );
           }
        }

        // get rid of all the keys starting with "nlk.base.GraphicalResourceLink" from
        // the default named style sheet and ...
        if ( mapDefaultNamedSS != null ) {
           enm = mapDefaultNamedSS.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink" );
           while ( enm.hasMoreElements() ) {
              generatedSS.remove( (String) enm.nextElement() );
           }

           // set the generated style sheet's parent to be the default named style
           // sheet
           generatedSS.setParent( mapDefaultNamedSS );
        }

        // set the style sheet to the generated one
        graphicalResLink.setStyleSheet( generatedSS );

        // link the Res Link to the graphical CMap
        resLink.addGraphicalRepRef( cmapComp.getGraphicalConceptMapRef(), graphicalResLink );

        // add the graphical res link to the graphical entity
        CMapAddResourceLinkEvt carle = new CMapAddResourceLinkEvt(this._thisMod);
        // Transient when the link's cached MIME type is registered as a transient resource link
        // type.
        carle._bTransient = this.isRegisteredTransientResourceLinkMT( 
           resLink.getCachedResourceMIMEType()
        );
        carle._geAddTo = graphicalParent;
        carle._ge = graphicalResLink;
        carle._cmapComp = cmapComp;

        es.reset();
        es.addEventToPost( carle );
        es.addExpectedReplyEvent( new CMapResourceLinkAddedEvt() );
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1  );
        es.go( 0, 17 );
        CMapResourceLinkAddedEvt repEvt = 
          (CMapResourceLinkAddedEvt)es.getReplyEvent();

        // The add handler's exception is passed on to the caller.
        if ( repEvt._xcp != null )
           throw repEvt._xcp;

      } // end addResourceLinkToGraphicalEntity


   /**
    * Creates a concept and its graphical form, styles it from the map, places it near atPt, and
    * posts the add event. The concept is returned without waiting for a reply, even if placement
    * or posting failed.
    */
   public GraphicalConcept createGraphicalConcept(
      CMapComponent cmapComp,
      String labelText,
      java.awt.Point atPt,
      ObjectId actionId )
   {

      // Create a new concept
      Concept concept = new Concept( labelText );

      // Create its graphical representation
      GraphicalConcept graphicalConcept = new GraphicalConcept( concept );

      // get the concept maps graphical entitie's style sheet and its default named
      // style sheet
      StyleSheet generatedSS;
      generatedSS = new StyleSheet();
      StyleSheet mapSS = null;
      StyleSheet mapDefaultNamedSS = null;
      try { 
         // get the style sheets from the concept map
         mapSS = 
           cmapComp.getGraphicalConceptMapRef().getStyleSheet();
         mapDefaultNamedSS = 
           cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      } catch ( Exception e )
      {
         // just use the default...
      }
      if ( mapSS == null )
      {
         mapSS = defaultStyleSheet;
      }

      // effect the new graphical concept to be a logical composite of the
      // style sheet of the map and ...

      // get all the keys that begin with "nlk.base.GraphicalConcept" from the
      // style sheet of the map
      Enumeration enm = mapSS.getAllKeysStartingWith( "nlk.base.GraphicalConcept" );
      while ( enm.hasMoreElements() )
      {
         String key = (String) enm.nextElement();
         Object obj = mapSS.get( key );
         if ( obj != null )
         {
            generatedSS.put( key, obj );
         }
      }

      // get rid of all the keys starting with "nlk.base.GraphicalConcept" from
      // the default named style sheet and ...
      if ( mapDefaultNamedSS != null ) {
         enm = mapDefaultNamedSS.getAllKeysStartingWith( "nlk.base.GraphicalConcept" );
         while ( enm.hasMoreElements() ) {
            generatedSS.remove( (String) enm.nextElement() );
         }

         // set the generated style sheet's parent to be the default named style
         // sheet
         generatedSS.setParent( mapDefaultNamedSS );
      }

      // set the style sheet to the generated one
      graphicalConcept.setStyleSheet( generatedSS );

      // If measuring the bounds fails, X and Y are left unset and the add event is still posted.
      try
      { 
         // figure out the upper left hand corner of
         // where to position the graphical concept
         Rectangle graphicalConceptBounds = 
            graphicalConcept.getBounds( cmapComp.getDrawingContext() );
         // X and Y are treated as the centre of the concept. If centring at atPt would push the
         // left edge below 0, X becomes half the width so the left edge sits at 0. Example: width
         // 80 and atPt.x 30 gives 30 - 40 = -10, so X = 40; atPt.x 50 gives 10, so X stays 50. The
         // 1.0 makes the test floating point, while the replacement value uses integer division,
         // so width 81 gives 40.
         graphicalConcept.setX( (atPt.x - 1.0*graphicalConceptBounds.width/2.0)<0 ?
                                (graphicalConceptBounds.width/2) :
                                atPt.x 
                              );
         // Same clamp for the top edge. Example: height 30 and atPt.y 10 gives 10 - 15 < 0, so Y =
         // 15.
         graphicalConcept.setY( (atPt.y - 1.0*graphicalConceptBounds.height/2.0)<0 ?
                                (graphicalConceptBounds.height/2) :
                                atPt.y 
                              );
      }
      catch (Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }

      // Post a create concept event ...
      CMapAddConceptEvt ace = new CMapAddConceptEvt(this._thisMod);
      // actionId is passed through unchanged for the undo/redo handling of the add.
      ace._actionId = actionId;
      ace._ge = graphicalConcept;
      ace._cmapComp = cmapComp;

      try
      { 
         _core.postModuleEvt( ace );
      }
      catch ( Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }

      return graphicalConcept;
   }

   /**
    * Same steps as createGraphicalConcept, using the GraphicalLinkingPhrase style keys.
    */
   public GraphicalLinkingPhrase createGraphicalLinkingPhrase( 
                                            CMapComponent cmapComp,
                                            String labelText,
                                            java.awt.Point atPt,
                                            ObjectId actionId )
   { 
      // Create a new linking phrase
      LinkingPhrase linkingPhrase = new LinkingPhrase( labelText );

      // Create its graphical representation
      GraphicalLinkingPhrase graphicalLinkingPhrase = 
         new GraphicalLinkingPhrase( linkingPhrase );

      // get the concept maps graphical entitie's style sheet and its default named
      // style sheet
      StyleSheet generatedSS;
      generatedSS = new StyleSheet();
      StyleSheet mapSS = null;
      StyleSheet mapDefaultNamedSS = null;
      try { 
         // get the style sheets from the concept map
         mapSS = 
           cmapComp.getGraphicalConceptMapRef().getStyleSheet();
         mapDefaultNamedSS = 
           cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      } catch ( Exception e )
      {
         // just use the default...
      }
      if ( mapSS == null )
      {
         mapSS = defaultStyleSheet;
      }

      // effect the new graphical linking phrase to be a logical composite of the
      // style sheet of the map and ...

      // get all the keys that begin with "nlk.base.GraphicalLinkingPhrase" from the
      // style sheet of the map
      Enumeration enm = mapSS.getAllKeysStartingWith( "nlk.base.GraphicalLinkingPhrase" );
      while ( enm.hasMoreElements() )
      {
         String key = (String) enm.nextElement();
         Object obj = mapSS.get( key );
         if ( obj != null )
         {
            generatedSS.put( key, obj );
         }
      }

      // get rid of all the keys starting with "nlk.base.GraphicalLinkingPhrase" from
      // the default named style sheet and ...
      if ( mapDefaultNamedSS != null ) {
         enm = mapDefaultNamedSS.getAllKeysStartingWith( "nlk.base.GraphicalLinkingPhrase" );
         while ( enm.hasMoreElements() ) {
            generatedSS.remove( (String) enm.nextElement() );
         }

         // set the generated style sheet's parent to be the default named style
         // sheet
         generatedSS.setParent( mapDefaultNamedSS );
      }

      // set the style sheet to the generated one
      graphicalLinkingPhrase.setStyleSheet( generatedSS );

      try
      { 
         // figure out the upper left hand corner of
         // where to position the graphical linking phrase
         Rectangle graphicalLinkingPhraseBounds = 
            graphicalLinkingPhrase.getBounds( cmapComp.getDrawingContext() );
         // Same edge clamp as for concepts. Example: width 60 and atPt.x 20 gives X = 30.
         graphicalLinkingPhrase.setX( (atPt.x - 1.0*graphicalLinkingPhraseBounds.width/2.0)<0 ?
                                (graphicalLinkingPhraseBounds.width/2) :
                                atPt.x
                              );
         graphicalLinkingPhrase.setY( (atPt.y - 1.0*graphicalLinkingPhraseBounds.height/2.0)<0 ?
                                (graphicalLinkingPhraseBounds.height/2) :
                                atPt.y
                              );
      }
      catch (Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }

      // Post a create linking phrase event ...
      CMapAddLinkingPhraseEvt ace = new CMapAddLinkingPhraseEvt(this._thisMod);
      ace._actionId = actionId;
      ace._ge = graphicalLinkingPhrase;
      ace._cmapComp = cmapComp;

      try
      { 
         _core.postModuleEvt( ace );
      }
      catch ( Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }
      // Returned without waiting for a reply to the posted add event.
      return graphicalLinkingPhrase;   
   }
}
