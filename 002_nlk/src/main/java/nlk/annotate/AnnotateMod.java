/*
 * Adds sticky-note annotations to concept map windows. Window menus, selection popups and the
 * annotation popup create, view and delete annotations, and mouse and map events open PostItNote
 * windows placed over the annotation on screen. Each open note is kept on its graphical entity
 * under the transient key "ITS_OPEN". A window listener turns edits made in the note into text and
 * control-point modification events of the same types this module handles in hndlModifyTextEvt and
 * hndlModifyCtrlPtEvt, and those handlers update the entity and reply with transient events that
 * carry undo data. As part reader and writer, the module loads stored annotations into the concept
 * map as transient entities and writes them back as a named part; initialize must run first
 * because every other method reaches the core through it.
 */
package nlk.annotate;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceReader;
import nlk.cmap.CMapWnd;
import nlk.event.basic.UserInfoChangedEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.SimpleCMapModuleEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.UserInfo;

/**
 * Adds the ability to add annotations
 *
 */
public class AnnotateMod implements Module, PartWriter, PartReader
{
    //--------------------------------------------------------------------------
    public static String     ANNOTATION_PART_READ    = "ANNOTATION_PART_READ";
    public static String     ANNOTATIONS             = "ANNOTATIONS";
    public static String     ANNOTATION_TEXT         = "ANNOTATION_TEXT";
    public static String     ANNOTATION_LOCATION     = "ANNOTATION_LOCATION";
    public static String     ANNOTATION_SEL_ENTITY_IDS
                                                     = "ANNOTATION_SEL_ENTITY_IDS";
    /**
     * Part name used three ways: as the reader's profile, as the name of the data the writer
     * returns, and as the key readData looks up in the table of parts.
     */
    public static String     ANNOTATION_PART_NAME    = "Annotations";

    //--------------------------------------------------------------------------
    /**
     *                                              Ctor.
     ***************************************************************************
     */
    public
    AnnotateMod()
    {
        // Resource bundle for menu labels, menu orders, mnemonics, the note title and the formats
        // for the author and email lines.
        _i18N = new I18N(
            "nlk.annotate.encodings.AnnotateMod"
            );
        // When the lookup returns the key itself (compared ignoring case), the bundle has no title
        // entry and the fixed title "Annotation" is used instead.
        _title = _i18N.getString("annotation_title_text");
        if (_title.equalsIgnoreCase("annotation_title_text"))
            _title = "Annotation";
    }

    //--------------------------------------------------------------------------
    // Methods of Module interface
    //--------------------------------------------------------------------------

    /**
     *                                              initialize
     ***************************************************************************
     */
    public void
    initialize(
    Core core
    )
    throws Exception
    {
        // The core reference is used for all later registration, popup creation and event posting,
        // so this must run before any other method of the module.
        _core = core;
    }

    /**
     * Do nothing here.
     * @exception Exception
     */
    public void
    registerDSTypes()
    throws Exception
    {
    }

    public void
    registerPopupTypes()
    throws Exception
    {
        // Registers the popup type that hndlMouseClick opens on a right click over an annotation;
        // addMenus fills it with the "view" and "delete" items.
        _core.registerPopupType("AnnotationPopup");
    }

    /**
     * add menu items
     * @exception Exception
     */
    public void
    addMenus()
    throws Exception
    {
        // add item to root menu
        MenuItemParams mip = new MenuItemParams(
            _i18N.getString("annotateMenuItem")
            ,Integer.parseInt(_i18N.getString("annotateMenuItem_Order"))
            ,SysUtils.getKeyCode(_i18N.getString("annotateMenuItem_Mnenomic"))
            );
        // Every menu order and mnemonic comes from the bundle through Integer.parseInt, so a
        // non-numeric entry throws NumberFormatException out of addMenus. The path
        // "Tools/Annotate" must match the one registered in addEvtHandlers.
        _core.addWndMenuItem(
            this
            ,"CMapWnd"
            ,"Tools/Annotate"
            ,mip
            );

        mip = new MenuItemParams(
            _i18N.getString("annotateMenuItem")
            ,Integer.parseInt(
                    _i18N.getString("annotateMenuItem_ConceptPopup_Order")
                )
            );
        // "Annotate" is the menu spec that hndlPopupMenutIem compares against to call
        // addAnnotation, so renaming it here needs the same change there and in addEvtHandlers.
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Annotate", mip);
        MenuSeparatorParams msp = new MenuSeparatorParams(
                Integer.parseInt(
                        _i18N.getString("annotateMenuItem_Separator_Order")
                        )
                );
        // The "---3---" entries carry MenuSeparatorParams, so each places a separator, positioned
        // by its own order value, in the named popup.
        _core.addPopupMenuItem(this, "CMapWndConnectionPopup", "---3---", msp);
        mip = new MenuItemParams(
                _i18N.getString("annotateMenuItem")
                ,Integer.parseInt(
                        _i18N.getString(
                                "annotateMenuItem_ConnnectionPopup_Order"
                                )
                        )
                );
        _core.addPopupMenuItem(this, "CMapWndConnectionPopup","Annotate",mip);
        mip = new MenuItemParams(
            _i18N.getString("annotateMenuItem")
            ,Integer.parseInt(
                    _i18N.getString(
                            "annotateMenuItem_LinkingPhrasePopup_Order"
                            )
                )
            );
        _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup","Annotate",mip);
        // Add menu item to MultiplePopup
        mip = new MenuItemParams(
            _i18N.getString("annotateMenuItem")
            ,Integer.parseInt(
                    _i18N.getString("annotateMenuItem_MultiplePopup_Order")
                )
            );
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup","Annotate",mip);
        // Add menu items to NoSelectionBackground popup
        msp = new MenuSeparatorParams(
                Integer.parseInt(
                        _i18N.getString(
                                "annotateMenuItem_BackgroundPopup_Separator_Order"
                            )
                    )
                );
        // Both no-selection popups use the same separator key and the same item order key, so the
        // annotate entry sits in the same place in either popup.
        _core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup","---3---",msp);
        mip = new MenuItemParams(
                _i18N.getString("annotateMenuItem")
                ,Integer.parseInt(
                        _i18N.getString(
                                "annotateMenuItem_BackgroundPopup_Order"
                            )
                    )
                );
        _core.addPopupMenuItem(
                this
            ,  "CMapWndNoSelectionBackgroundPopup"
            ,  "Annotate"
            ,  mip
            );
        // Add menu items to NoSelectionNoBackground popup
        msp = new MenuSeparatorParams(
                Integer.parseInt(
                        _i18N.getString(
                                "annotateMenuItem_BackgroundPopup_Separator_Order"
                            )
                    )
                );
        _core.addPopupMenuItem(
                    this
                ,  "CMapWndNoSelectionNoBackgroundPopup"
                ,  "---3---"
                ,  msp
                );
        mip = new MenuItemParams(
                _i18N.getString("annotateMenuItem")
                ,Integer.parseInt(
                        _i18N.getString(
                                "annotateMenuItem_BackgroundPopup_Order"
                            )
                    )
                );
        _core.addPopupMenuItem(
                    this
                ,  "CMapWndNoSelectionNoBackgroundPopup"
                ,  "Annotate"
                ,  mip
                );
        // Add menu item to AnnotationPopup
        mip = new MenuItemParams(
                _i18N.getString("view_annotation_popup_text")
                ,Integer.parseInt(
                        _i18N.getString("view_annotation_popup_order")
                    )
                );
        // "view" and "delete" are the other two specs hndlPopupMenutIem recognises, and both act
        // only on a single selected annotation.
        _core.addPopupMenuItem(
                    this
                ,  "AnnotationPopup"
                ,  "view"
                ,  mip
                );
        mip = new MenuItemParams(
                _i18N.getString("delete_annotation_popup_text")
                ,Integer.parseInt(
                        _i18N.getString("delete_annotation_popup_order")
                    )
                );
        _core.addPopupMenuItem(
                    this
                ,  "AnnotationPopup"
                ,  "delete"
                ,  mip
                );
    }

    /**
     * register evthandlers
     * @exception Exception
     */
    public void
    addEvtHandlers()
    throws Exception
    {
        // Mouse events are registered with cmap_priority and every other handler with
        // normal_priority; the values are passed to the core unchanged.
        int normal_priority = 18;
        int cmap_priority = 5;

        // add evthandler for menu item
        _core.registerForWndMenuItemEvt(
            this, "CMapWnd", "Tools/Annotate",
            new MenuItemChosenEvt(),
            this, // obj
            "handleAnnotationMenuItem", // method
            normal_priority
            );
        // The press handler records the map point that addAnnotation later uses as the new note's
        // location, so the press must be seen before a popup choice adds an annotation.
        _core.registerForModuleEvt(
            this
            ,  new CMapMousePressedEvt()
            ,  this
            ,  "hndlMousePress"
            ,  cmap_priority
            );
        _core.registerForModuleEvt(
            this
            ,  new CMapMouseClickedEvt()
            ,  this
            ,  "hndlMouseClick"
            ,  cmap_priority
            );
        _core.registerForModuleEvt(
            this
            ,  new UserInfoChangedEvt()
            ,  this
            ,  "hndlUserInfoChanged"
            ,  normal_priority
            );
        // The text and control-point handlers are registered for all entities, but each returns at
        // once unless the entity is an AnnotateGraphicalEntity.
        _core.registerForModuleEvt(
            this
            ,  new CMapModifyEntityTextEvt()
            ,  this
            ,  "hndlModifyTextEvt"
            ,  normal_priority
            );
        _core.registerForModuleEvt(
            this
            ,  new CMapModifyEntityCtrlPtLocationEvt()
            ,  this
            ,  "hndlModifyCtrlPtEvt"
            ,  normal_priority
            );
        _core.registerForModuleEvt(
            this
            ,  new CMapEntityDeletedEvt()
            ,  this
            ,  "hndlEntityDeletedEvt"
            ,  normal_priority
            );
        _core.registerForModuleEvt(
            this
            ,  new SimpleCMapModuleEvt()
            ,  this
            ,  "hndlSimpleCMapEvt"
            ,  normal_priority
            );
        // register for popup menu item evt
        _core.registerForPopupMenuItemEvt(
            this
            ,  "CMapWndConceptPopup"
            ,  "Annotate"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );
        _core.registerForPopupMenuItemEvt(
            this
            ,  "CMapWndConnectionPopup"
            ,  "Annotate"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );
        _core.registerForPopupMenuItemEvt(
            this
            ,  "CMapWndLinkingPhrasePopup"
            ,  "Annotate"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );
        // register for popup menu item evt
        _core.registerForPopupMenuItemEvt(
            this
            ,  "CMapWndMultipleEntitiesPopup"
            ,  "Annotate"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );
        // register for popup menu item evt
        _core.registerForPopupMenuItemEvt(
                this
            ,  "CMapWndNoSelectionBackgroundPopup"
            ,  "Annotate"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );
        // register for popup menu item evt
        _core.registerForPopupMenuItemEvt(
                this
            ,  "CMapWndNoSelectionNoBackgroundPopup"
            ,  "Annotate"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );

        // register for PostIt popup menu item evt
        _core.registerForPopupMenuItemEvt(
                this
            ,  "AnnotationPopup"
            ,  "view"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );
        // Every popup item, including view and delete, goes to the one handler, which picks the
        // action from the menu spec string.
        _core.registerForPopupMenuItemEvt(
                this
            ,  "AnnotationPopup"
            ,  "delete"
            ,  new MenuItemChosenEvt()
            ,  this
            ,  "hndlPopupMenutIem"
            ,  normal_priority
            );
    }

    /**
     * Nothing to add here.
     * @exception Exception
     */
    public void
    addDSInstances()
    throws Exception
    {
    }

    /**
     * Tell the core your part reader and writer profiles.
     * @exception Exception
     */
    public void
    getFromCore()
    throws Exception
    {
        // The writer is registered for the concept map storable type. Exceptions from posting are
        // swallowed, so startup continues even if registration fails.
        PartWriterRegistrationEvt pwre = new PartWriterRegistrationEvt(
            this,
            "x-cmap/x-storable",
            "annotationPartWriter",
            this,             // PartWriter obj
            0                 // priority
            );
        try
        {
            _core.postModuleEvt(pwre);
        }
        catch (Exception E)
        {
        }
        // The reader profile lists only the part name, which is the key readData later looks up.
        Vector profiles = new Vector(1);
        profiles.add(ANNOTATION_PART_NAME);
        PartReaderRegistrationEvt prre = new PartReaderRegistrationEvt(
                this,
            "x-cmap/x-storable",
            "annotationPartReader",
            this,  // PartReader obj
            profiles,
            0   // priority
            );
        try
        {
            _core.postModuleEvt(prre);
        }
        catch (Exception E)
        {
        }
    }

    /**
     * Load the user info
     */
    public void
    initCompleted()
    {
        // User info is read from the app settings only after all modules have initialised, and it
        // is read again on each UserInfoChangedEvt.
        getUserInfo();
    }

    /**
     * @return module name
     */
    public String
    getName()
    {
        return "AnnotateMod";
    }

    /**
     * @return version
     */
    public String
    getVersion()
    {
        String ver = "$Revision: 1.28 $";
        // Skips the 11-character "$Revision: " prefix and drops the trailing " $", leaving only
        // the revision number.
        return ver.substring(11, ver.length() - 2);
    }

    /**
     * @return description
     */
    public String
    getDescription()
    {
        return "annotate";
    }

    /**
     * @return true
     */
    public boolean
    okToTerminate()
    {
        return true;
    }

    /**
     * Nothing to clean up
     */
    public void
    preliminaryCleanup() throws Exception
    {
    }

    /**
     * Nothing to clean up
     */
    public void
    finalCleanup()
    {
    }

    /**
     * @return author's email address
     */
    public String
    getAuthorAddress()
    {
        return "author@mail.example";
    }

    /**
     * retrieve the user's name and email from the app settings
     */
    public void
    hndlUserInfoChanged(UserInfoChangedEvt evt)
    {
        getUserInfo();
    }

    public void
    getUserInfo()
    {
        // Both fields are set to null first, so missing settings, missing user info or blank
        // values all leave them null, and addAnnotation then omits the author or email line.
        // Values are trimmed before the length check, so "  " becomes null.
        CMapSettings cmapSettings = (CMapSettings) _core.getAppSettings();
        _userName = null;
        _userEMail = null;
        if (cmapSettings != null)
        {
            UserInfo userInfo = (UserInfo) cmapSettings.get("userInfo");
            if (userInfo != null)
            {
                _userName = userInfo.getName();
                _userEMail = userInfo.getEmail();
                _userName = _userName.trim();
                _userEMail = _userEMail.trim();
                if (_userName.length() <= 0)
                    _userName = null;
                if (_userEMail.length() <= 0)
                    _userEMail = null;
            }
        }
    }

    /**
     * handle menu item evt
     * CMapWnd Tools/Annotate
     */
    public void
    handleAnnotationMenuItem(MenuItemEvt mevt)
    {
        // For a window menu the container is the CMapWnd itself, and its focused map component is
        // the one annotated.
        addAnnotation(((CMapWnd)mevt.menuContainer).getCMapComponentInFocus());
    }

    /**
     * handle popup menu item evt
     * AnnotationPopup
     */
    public void
    hndlPopupMenutIem(MenuItemChosenEvt evt)
    {
        // For popups the map component comes from the popup, and the spec is matched ignoring
        // case; any other spec does nothing.
        CMapComponent cmapComponent
            = (CMapComponent)((CorePopup) evt.menuContainer).getPopupComponent();

        if (evt.menuSpec.equalsIgnoreCase("view"))
            viewAnnotation(cmapComponent);
        else if (evt.menuSpec.equalsIgnoreCase("delete"))
            deleteAnnotation(cmapComponent);
        else if (evt.menuSpec.equalsIgnoreCase("Annotate"))
            addAnnotation(cmapComponent);
    }

    /**
     * handle mouse pressed evt
     */
    public void
    hndlMousePress(CMapMousePressedEvt evt)
    {
        // right mouse click will select this point
        // callee polls this data member to get the point
        _lastMousePress = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());
    }

    /**
     * Only clicks on annotations are handled. A right click opens the AnnotationPopup at the mouse
     * position, a double click opens the note for viewing without its editor, and other clicks are
     * ignored here.
     */
    public void
    hndlMouseClick(CMapMouseClickedEvt evt)
    {
        if (!(evt._ge instanceof AnnotateGraphicalEntity))
            return;
        if (SysUtils.isRightClick(evt._mevt))
        {
            _core.createPopup(
                evt._cmapComp.getContainingCoreWnd(),
                evt._cmapComp.getContainingCoreView(),
                "AnnotationPopup",
                evt._cmapComp,
                evt._mevt.getX(),
                evt._mevt.getY()
                );
        }
        else
            if (evt._mevt.getClickCount() == 2)
        {
            viewAnnotation(
                (AnnotateGraphicalEntity) evt._ge,
                evt._cmapComp,
                false
                );
        }
    }

    public void
    hndlSimpleCMapEvt(SimpleCMapModuleEvt scmevt)
    {
        // Returns unless the graphical entity, the mouse event and the map are all present and the
        // entity is an annotation.
        if (scmevt._ge == null)
            return;
        if (scmevt._mevt == null)
            return;
        if (scmevt._scmap == null)
            return;
        if (!(scmevt._ge instanceof AnnotateGraphicalEntity))
            return;
        AnnotateGraphicalEntity age = (AnnotateGraphicalEntity)scmevt._ge;
        try
        {
            System.out.println("***>>> SC View Annotation.");

            // The note's top-left corner is the annotation's map position converted to component
            // space and then to screen coordinates, so the window appears over the annotation.
            Point ptGE = new Point();
            ptGE.x = age.getX();
            ptGE.y = age.getY();

            Point ptGEOnScrnSpace = scmevt._scmap.convertFromMapToComponentSpace(
                                    ptGE
                                    );
            SwingUtilities.convertPointToScreen(ptGEOnScrnSpace,scmevt._scmap);

            Object parentObject;
            // The note needs an owner window: only CoreWnd and CoreDialog parents are handled, and
            // any other parent returns without showing a note.
            parentObject = SysUtils.getParentWindow(scmevt._scmap);

            AnnotateEntity ae = (AnnotateEntity) age.getEntityRef();
            PostItNote postItNote = null;
            if (parentObject instanceof CoreWnd)
                postItNote = new PostItNote(
                                        (CoreWnd)parentObject,
                                        _title,
                                        ae.getAnnotationText(),
                                        false,
                                        false
                                        );
            else if (parentObject instanceof CoreDialog)
                postItNote = new PostItNote(
                    (CoreDialog)parentObject,
                    _title,
                    ae.getAnnotationText(),
                    false,
                    false
                    );
            else
            {
                System.out.println("***>>> ParentObj not a CoreWnd or CoreDialog.");
                return;
            }

            // This note is read-only, is not stored under "ITS_OPEN" and gets no window listener,
            // so nothing in it is written back, and each such event opens a new window.
            postItNote.setReadOnly(true);
            postItNote.setByText(ae.getAuthorText());
            postItNote.setEmailText(ae.getEmailText());
            postItNote.setLocation(ptGEOnScrnSpace);
                postItNote.setSize(
                    new Dimension(
                        age.getNoteWidth()
                        ,age.getNoteHeight()
                        )
                    );
            postItNote.setVisible(true);
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
    }

    /**
     * display annotation for the single selected entity
     */
    public void
    viewAnnotation(CMapComponent cmapComponent)
    {
        // Acts only when the first selected entity is an annotation and is the only selection;
        // with several entities selected nothing is shown.
        Enumeration selected = cmapComponent.getSelectedGraphicalEntitys();
        Object ge = selected.nextElement();
        if (       (ge != null)
               &&  (ge instanceof AnnotateGraphicalEntity)
           )
        {
            if (!selected.hasMoreElements())
            {
                viewAnnotation(
                    (AnnotateGraphicalEntity) ge,
                    cmapComponent,
                    false
                    );
            }
        }
    }

    /**
     * display annotation for given entity
     */
    public void
    viewAnnotation(
    AnnotateGraphicalEntity ac,
    CMapComponent cmapComponent,
    boolean openEditorOnShow
    )
    {
        try
        {
            System.out.println("***>>> View Annotation.");

            Point ptGE = new Point();
            ptGE.x = ac.getX();
            ptGE.y = ac.getY();

            // Same map-to-screen conversion as in hndlSimpleCMapEvt, done through the component's
            // own MapToComponent.
            Point ptGEOnScrnSpace = cmapComponent.MapToComponent(ptGE);
            SwingUtilities.convertPointToScreen(
                                                ptGEOnScrnSpace
                                                ,cmapComponent
                                                );

            // is a post it note already associated with this entity?
            PostItNote pin = (PostItNote) ac.getTrans("ITS_OPEN");
            // The "ITS_OPEN" transient holds the note already open for this entity, so each
            // annotation has at most one note; if one exists it is only moved back over the
            // annotation. windowClosed and hndlEntityDeletedEvt remove the key.
            if (pin == null)
            {
                AnnotateEntity ae = (AnnotateEntity) ac.getEntityRef();
                PostItNote postItNote = new PostItNote(
                    cmapComponent.getContainingCoreWnd()
                    ,_title
                    ,ae.getAnnotationText()
                    ,openEditorOnShow
                    ,false
                    );
                postItNote.setByText(ae.getAuthorText());
                postItNote.setEmailText(ae.getEmailText());
                postItNote.setLocation(ptGEOnScrnSpace);
                    postItNote.setSize(
                        new Dimension(
                            ac.getNoteWidth()
                            ,ac.getNoteHeight()
                            )
                        );
                // This listener turns focus changes, edits, resizes and closing of the note into
                // module events, so without it the note's changes would never reach the entity.
                postItNote.addWindowListener(
                    new MyNoteWndListener(this, ac, cmapComponent)
                    );
                postItNote.setVisible(true);
                // The note is recorded only after it is shown; addAnnotation reads it back from
                // this key right after calling this method.
                ac.putTrans("ITS_OPEN", postItNote);
            }
            else // show it on the screen
                pin.setLocation(ptGEOnScrnSpace);
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
    }

    /**
     * update graphic entity and ...
     * send out CMapModifyEntityTextEvt
     */
    public void
    hndlModifyTextEvt(CMapModifyEntityTextEvt evt)
    {
        if (!(evt._ge instanceof AnnotateGraphicalEntity))
            return;
        AnnotateGraphicalEntity age = (AnnotateGraphicalEntity) evt._ge;
        AnnotateEntity ae = (AnnotateEntity) age.getEntityRef();
        System.out.println("***>>> Changing Annotation text to : "+ evt._text);

        PostItNote postItNote = (PostItNote) age.getTrans(
                "ITS_OPEN"
                );
        // Event text is a one-letter tag, a colon and the value: T for the annotation text, B for
        // the author line and E for the email line. T is assumed until the tag is read.
        char firstChar = 'T';
        // check the first char for T, E, or B then a colon then text.
        if (evt._text == null || evt._text.length() < 2 || evt._text.charAt(1) != ':')
        {
            // set first char to T and colon by force
            if (postItNote != null)
                postItNote.setText("");
            // Text that is null, shorter than two characters or without a colon in second place
            // counts as empty annotation text. For example, "x" becomes "T:", which clears the
            // text in both the open note and the entity.
            evt._text = "T:";
        }
        else
        {
            firstChar = evt._text.charAt(0);
            System.out.println("***>>> first char = "+firstChar);
            if (postItNote != null)
            {
            // With a note open, a known tag updates the matching note field with the text after
            // the colon; for example, "B:abc" sets the note's author line to "abc".
            switch (firstChar)
            {
                case 'T':
                    postItNote.setText(evt._text.substring(2));
                    break;
                case 'B':
                    postItNote.setByText(evt._text.substring(2));
                    break;
                case 'E':
                    postItNote.setEmailText(evt._text.substring(2));
                    break;
                default: // force T
                    // An unknown tag keeps the whole string as annotation text: "Q:hi" sets the
                    // note text to "Q:hi" and rewrites the event text to "T:Q:hi", so the entity
                    // later receives "Q:hi".
                    firstChar = 'T';
                    postItNote.setText(evt._text);
                    evt._text = "T:"+evt._text;
            }
            }
            else if (firstChar != 'T' && firstChar != 'B' && firstChar != 'E')
            {
                // with no note open, an unknown letter is taken whole as annotation text too
                firstChar = 'T';
                // Adding the "T:" prefix lets the substring(2) below return the whole original
                // string, as it does in the note-open case.
                evt._text = "T:"+evt._text;
            }
        }

        // create undo evt
        String oldText = "";
        // The previous value is captured before the entity changes, with the same tag, so the undo
        // event runs back through this handler and restores exactly that field.
        switch (firstChar)
        {
            case 'T':
                oldText = "T:"+ae.getAnnotationText();
                break;
            case 'B':
                oldText = "B:"+ae.getAuthorText();
                break;
            case 'E':
                oldText = "E:"+ae.getEmailText();
                break;
        }
        // The undo event copies the action id, component, entity and name, so the undo is grouped
        // with the change it reverses.
        CMapModifyEntityTextEvt oldevt = new CMapModifyEntityTextEvt(this);
        oldevt._actionId = evt._actionId;
        oldevt._cmapComp = evt._cmapComp;
        oldevt._ge = evt._ge;
        oldevt._name = evt._name;
        oldevt._text = oldText; // restore old text

        // change text
        switch (firstChar)
        {
            case 'T':
                // substring(2) drops the tag and colon, so "T:" stores an empty annotation text.
                ae.setAnnotationText(evt._text.substring(2));
                break;
            case 'B':
                ae.setAuthorText(evt._text.substring(2));
                break;
            case 'E':
                ae.setEmailText(evt._text.substring(2));
                break;
        }

        // send transient evt
        CMapEntityTextModifiedEvt cmetme = new CMapEntityTextModifiedEvt(this);
        cmetme._actionId = evt._actionId;
        // The reply is marked transient and carries the undo event; its text keeps the tag so
        // receivers can tell which field changed.
        cmetme._bTransient = true;
        cmetme._cmapComp = evt._cmapComp;
        cmetme._ge = evt._ge;
        cmetme._undoEvents.add(oldevt);
        cmetme._text = evt._text;
        evt.reply(cmetme);
    }

    /**
     * update graphic entity and resize post it note and...
     * send out CMapEntityCtrlPtLocationModifiedEvt
     */
    public void
    hndlModifyCtrlPtEvt(CMapModifyEntityCtrlPtLocationEvt evt)
    {
        if (!(evt._ge instanceof AnnotateGraphicalEntity))
            return;

        // Both sizes are raised to at least 10; a resize request of (4, 250) gives a 10 by 250
        // note. The clamped values are used only for resizing, not for moves.
        final int SMALL_NUM = 10;
        int width  = (evt._x > SMALL_NUM) ? evt._x : SMALL_NUM;
        int height = (evt._y > SMALL_NUM) ? evt._y : SMALL_NUM;

        AnnotateGraphicalEntity ac = (AnnotateGraphicalEntity) evt._ge;
        PostItNote postItNote = (PostItNote) ac.getTrans(
                "ITS_OPEN"
                );
        // Control point 0 means the annotation's position and any other value means the note size;
        // only a size change is applied to an open note window here.
        if (postItNote != null && evt._ctrlPt != 0)
        {
            postItNote.setSize(width, height);
            postItNote.validate();
        }

        // send transient pre undo evt
        CMapModifyEntityCtrlPtLocationEvt oldevt
            = new CMapModifyEntityCtrlPtLocationEvt(this);
        oldevt._actionId = evt._actionId;
        oldevt._cmapComp = evt._cmapComp;
        oldevt._ctrlPt = evt._ctrlPt;
        oldevt._ge = ac;
        oldevt._name = evt._name;
        // The old position or old size is captured to match the control point, before the entity
        // is changed, so the undo event restores the same kind of value.
        if (evt._ctrlPt == 0)
        {
            oldevt._x = ac.getX();
            oldevt._y = ac.getY();
        }
        else
        {
            oldevt._x = ac.getNoteWidth();
            oldevt._y = ac.getNoteHeight();
        }
        try
        {
            // The new position or size is stored on the entity, according to the control point,
            // and only after the old values have been captured above.
            if (evt._ctrlPt == 0)
            {
                ac.setX(evt._x);
                ac.setY(evt._y);
            }
            else
            {
                ac.setNoteWidth(width);
                ac.setNoteHeight(height);
            }
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }

        // send transient evt
        CMapEntityCtrlPtLocationModifiedEvt cmeclme
            = new CMapEntityCtrlPtLocationModifiedEvt(this);
        cmeclme._actionId = evt._actionId;
        cmeclme._bTransient = true;
        cmeclme._cmapComp = evt._cmapComp;
        cmeclme._ctrlPt = evt._ctrlPt;
        cmeclme._ge = ac;
        cmeclme._name = evt._name;
        cmeclme._undoEvents.add(oldevt);
        // The reply repeats the event's coordinates as received and carries the undo event built
        // above.
        cmeclme._x = evt._x;
        cmeclme._y = evt._y;
        evt.reply(cmeclme);
    }

    /**
     * close post it note window
     */
    public void
    hndlEntityDeletedEvt(CMapEntityDeletedEvt evt)
    {
        // don't do anything if the delete failed
        if (evt._xcp != null)
            return;

        // add to list so we can process single and multiple delete
        Vector vecGE = null;
        // A multiple delete arrives as CMapVectorOfEntitiesDeletedEvt holding all deleted
        // entities; a single delete is wrapped in a one-element vector so the same loop handles
        // both.
        if (evt instanceof CMapVectorOfEntitiesDeletedEvt)
        {
            vecGE = ((CMapVectorOfEntitiesDeletedEvt)evt)._vEntities;
        }
        else
        {
            vecGE = new Vector(1);
            vecGE.add(evt._ge);
        }

        // close the associated window for the annotation
        for (
            Enumeration earr = vecGE.elements();
            earr.hasMoreElements();
            )
        {
            GraphicalEntity ge = (GraphicalEntity) earr.nextElement();
            if (!(ge instanceof AnnotateGraphicalEntity))
                continue;

            PostItNote pinToBDism
                = (PostItNote) ge.getTrans(
                        "ITS_OPEN"
                        );
            if (pinToBDism == null)
                continue;

            // The key is removed before the note is hidden and disposed, so no later lookup finds
            // the disposed window.
            ge.removeTrans("ITS_OPEN");
            pinToBDism.setVisible(false);         // get off the screen
            pinToBDism.dispose();                 // get rid of resources
        }
    } //----------------------------------------------------------------------

    /**
     * hand new x, y and size
     */
    public static class
    MyNoteWndListener extends WindowAdapter
    {
        /**
         * Each listener ties one note window to one annotation and the map component it was opened
         * from.
         */
        MyNoteWndListener(
        AnnotateMod             mod,
        AnnotateGraphicalEntity ag, // never null
        CMapComponent           c   // never null
        )
        {
            _owner = mod;
            _age = ag;
            _cmc = c;
        }

        public void
        windowActivated(WindowEvent we)
        {
            // When the note gains focus, the annotation's associated entity ids are resolved in
            // the concept map and their graphical reps in the annotation's own container are
            // collected; ids whose lookup throws are skipped.
            AnnotateEntity ae = (AnnotateEntity) _age.getEntityRef();
            Enumeration entityIdsEnum = ae.getAssociatedEntitys();
            Vector vec = new Vector(5);
            while (entityIdsEnum.hasMoreElements()) // find selected graphic entities
            {
                try
                {
                    ObjectId id = (ObjectId) entityIdsEnum.nextElement();
                    Entity e = _cmc
                               .getGraphicalConceptMapRef()
                               .getConceptMapRef()
                               .getEntityRef(id);
                    if (e != null)
                        vec.addElement(
                            e.getGraphicalRepRef(_age.getGraphicalContainerId())
                            );
                }
                catch (Exception ex)
                {
                }
            }
            // If no associated entity resolves, the current selection is left unchanged.
            if (vec.isEmpty()) // no concepts selected
                return;
            // Deselect-all is posted before the select, so afterwards only the associated entities
            // are selected.
            CMapDeselectAllEntitiesEvt cmdaeevt
                = new CMapDeselectAllEntitiesEvt(_owner);
            cmdaeevt._cmapComp = _cmc;
            try
            {
                _owner._core.postModuleEvt(cmdaeevt);
            }
            catch (Exception E)
            {
                E.printStackTrace();
            }

            CMapSelectVectorOfEntitiesEvt cmsvzeevt
                = new CMapSelectVectorOfEntitiesEvt(_owner);
            cmsvzeevt._cmapComp = _cmc;
            cmsvzeevt._vEntities = vec;
            try
            {
                _owner._core.postModuleEvt(cmsvzeevt);
            }
            catch (Exception E)
            {
                E.printStackTrace();
            }
        }

        public void
        windowDeactivated(WindowEvent we)
        {
            try
            {
                // When the note loses focus, each note field and the note size are compared with
                // what the entity holds, and only changed values are posted as modify events.
                PostItNote pin = (PostItNote) we.getWindow();
                AnnotateEntity ae = (AnnotateEntity) _age.getEntityRef();

                // hand this to the action id list so multiple changes can be grouped together
                String oldText   = ae.getAnnotationText();
                String oldBy     = ae.getAuthorText();
                String oldEmail  = ae.getEmailText();

                int    oldWidth  = _age.getNoteWidth();
                int    oldHeight = _age.getNoteHeight();

                String newText   = pin.getText();
                String newBy     = pin.getByText();
                String newEmail  = pin.getEmailText();

                Dimension newDim = pin.getSize();

                // A single fresh action id is shared by all events from one focus loss, so they
                // form one undoable step.
                ObjectId actionId = new ObjectId();

                if (!newText.equals(oldText)) {
                CMapModifyEntityTextEvt cmeteevt = new CMapModifyEntityTextEvt(_owner);
                cmeteevt._actionId        = actionId;
                cmeteevt._cmapComp        = _cmc;
                cmeteevt._ge              = _age;
                // The "T:", "B:" and "E:" tags tell hndlModifyTextEvt which field to update.
                cmeteevt._text            = "T:"+newText;
                try
                {

                    _owner._core.postModuleEvt(cmeteevt);
                }
                catch (Exception E)
                {
                    E.printStackTrace();
                }
                }

                if (!newBy.equals(oldBy)) {
                CMapModifyEntityTextEvt cmebyevt = new CMapModifyEntityTextEvt(_owner);
                cmebyevt._actionId        = actionId;
                cmebyevt._cmapComp        = _cmc;
                cmebyevt._ge              = _age;
                cmebyevt._text            = "B:"+newBy;
                try
                {
                    _owner._core.postModuleEvt(cmebyevt);
                }
                catch (Exception E)
                {
                    E.printStackTrace();
                }
                }

                if (!newEmail.equals(oldEmail)) {
                CMapModifyEntityTextEvt cmeemailevt = new CMapModifyEntityTextEvt(_owner);
                cmeemailevt._actionId        = actionId;
                cmeemailevt._cmapComp        = _cmc;
                cmeemailevt._ge              = _age;
                cmeemailevt._text            = "E:"+newEmail;
                try
                {
                    _owner._core.postModuleEvt(cmeemailevt);
                }
                catch (Exception E)
                {
                    E.printStackTrace();
                }
                }

                // A size change is posted as control point 1, which hndlModifyCtrlPtEvt treats as
                // a resize and clamps to at least 10 in each direction.
                if (oldWidth != newDim.width || oldHeight != newDim.height) {
                CMapModifyEntityCtrlPtLocationEvt cmctlpe = new CMapModifyEntityCtrlPtLocationEvt(_owner);
                cmctlpe._actionId = actionId;
                cmctlpe._cmapComp = _cmc;
                cmctlpe._ge       = _age;
                cmctlpe._ctrlPt   = 1;
                cmctlpe._x        = newDim.width;
                cmctlpe._y        = newDim.height;
                try
                {

                    _owner._core.postModuleEvt(cmctlpe);
                }
                catch (Exception E)
                {
                    E.printStackTrace();
                }
                }

            }
            catch (Exception E)
            {
                E.printStackTrace();
            }
        }

        public void
        windowClosed(WindowEvent we)
        {
            // Clearing the key lets a later view open a new note for this annotation.
            _age.removeTrans("ITS_OPEN"); // clean up
        int confirmDeletion
            = ((PostItNote) we.getWindow()).getCloseStatus();
        // Only a close status equal to JOptionPane.YES_OPTION deletes the annotation, through a
        // delete event; any other status only closes the window.
        if (confirmDeletion == JOptionPane.YES_OPTION)
        {
            // notify users
            CMapDeleteEntityEvt evt = new CMapDeleteEntityEvt(_owner);
            evt._cmapComp = _cmc;
            evt._ge       = _age;
            try
            {
                _owner._core.postModuleEvt(evt);
            }
            catch (Exception E)
            {
            }
        }
        }

        protected AnnotateGraphicalEntity _age;
        protected CMapComponent           _cmc;
        /**
         * Owning module, used to reach its core when posting events.
         */
        private final AnnotateMod         _owner;
    } //---------------------------------------------------------------------

    public void
    deleteAnnotation(CMapComponent cmapComponent)
    {
        System.out.println("***>>> Delete Annotation.");
        // Applies the same single-selection rule as viewAnnotation. The removal is requested with
        // a CMapDeleteEntityEvt instead of being done directly, and posting failures are ignored.
        Enumeration selected = cmapComponent.getSelectedGraphicalEntitys();
        Object ge = selected.nextElement();
        if (       (ge != null)
               &&  (ge instanceof AnnotateGraphicalEntity)
           )
        {
            if (!selected.hasMoreElements())
            {
                // notify users
                CMapDeleteEntityEvt evt
                    = new CMapDeleteEntityEvt(this);
                evt._cmapComp = cmapComponent;
                evt._ge       = (GraphicalEntity) ge;
                try
                {
                    _core.postModuleEvt(evt);
                }
                catch (Exception E)
                {
                }
            }
        }
    }

    /**
     * Current user's name and email, null when unset or blank; addAnnotation reads them for new
     * notes.
     */
    public String   _userName  = null;
    public String   _userEMail = null;

    public void
    addAnnotation(CMapComponent c)
    {
        System.out.println("***>>> Add Annotation.");

        // create a new AnnotateGraphicalEntity associated with the given concepts
        GraphicalConceptMap gcm = c.getGraphicalConceptMapRef();

        // create and add to hashed cmap
        AnnotateGraphicalEntity age = new AnnotateGraphicalEntity();
        AnnotateEntity ae = new AnnotateEntity();
        // assign user and email
        if (_userName != null)
        {
            // The name is placed into the bundle's "note_by_name" format, and the email below into
            // "note_by_email", to give the author and email lines.
            String array[] = {_userName};
            ae.setAuthorText(
                _i18N.getString("note_by_name", array)
                );
        }
        if (_userEMail != null)
        {
            String array[] = {_userEMail};
            ae.setEmailText(
                _i18N.getString("note_by_email", array)
                );
        }
        // New annotations start with empty text, so the editor opened below starts blank.
        ae.setAnnotationText("");
        age.setEntityRef((Entity)ae);

        // update the location of the annotation, its associations, and its prop vec
        Enumeration cEnum = c.getSelectedGraphicalEntitys();
        Vector vec = new Vector(5);
        // Every selected entity's id becomes an association, whatever its type; a failure on one
        // entity is printed and skipped. With nothing selected the note has no associations, and
        // windowActivated then leaves the selection alone.
        while (cEnum.hasMoreElements()) // find selected graphic entities
        {
            GraphicalEntity ge = (GraphicalEntity)cEnum.nextElement();
            try
            {
                ae.addAssociatedEntity(ge.getEntityRef().getId());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        try
        {
            // If the graphical rep cannot be added to the map, the method returns before any event
            // is posted or note is opened.
            ae.addGraphicalRepRef(gcm, age);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }

        // move to the location of the right click
        try
        {
            // The position is the last mouse press in map coordinates, or (100,100) if there has
            // been no press.
            age.setX(_lastMousePress.x);
            age.setY(_lastMousePress.y);
        }
        catch (Exception E)
        {
        }

        // offset the last mouse press for the next go round
        _lastMousePress.x += 5;
        // Moving the stored point by 5 makes repeated adds without a new press step diagonally:
        // (100,100), then (105,105), then (110,110).
        _lastMousePress.y += 5;

        // notify users
        CMapAddEntityEvt evt = new CMapAddEntityEvt(this);
        // A fresh action id makes the add its own undoable step, and the event is marked
        // transient.
        evt._actionId = new ObjectId();
        evt._cmapComp = c;
        evt._ge       = age;
        evt._bTransient = true;
        try
        {
            _core.postModuleEvt(evt);
            // open editor on the newly created note
            viewAnnotation(age, c, true);
            // The note that viewAnnotation just stored under "ITS_OPEN" gets a one-shot listener
            // that gives it focus once it opens and then removes itself.
            PostItNote pin = (PostItNote) age.getTrans("ITS_OPEN");
            pin.addWindowListener(
                new WindowAdapter()
                {
                    public void windowOpened(WindowEvent we)
                    {
                        PostItNote rtnpin = (PostItNote) we.getWindow();
                        rtnpin.requestFocusInWindow();
                        rtnpin.requestFocus();
                        rtnpin.removeWindowListener(this);
                    }
                }
                );
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
    }

    // ************ PartWriter obj Interface
    public Vector
    getData(Object obj)
    {
        // Flag set by readData when the map was loaded with an annotation part; it is null for
        // maps that had none.
        Boolean
            readPart = (Boolean)((ConceptMap) obj).getTrans(ANNOTATION_PART_READ );

        Annotations annotations = new Annotations();
        Vector partWriterData = new Vector(2);
        ConceptMap cm = (ConceptMap) obj;
        ObjectId cmId = cm.getSelectedGraphicalRepRef().getId();

        // pwd wraps the same Annotations object that the loop below fills, so it is complete by
        // the time it is returned.
        PartWriterData pwd = new PartWriterData(
                    ANNOTATION_PART_NAME,
                    "x-annotations/x-storable",
                    annotations
                    );
        // Annotations live as transient entity refs on the concept map. Each one has its
        // hashtables refreshed and its selected graphical rep collected, and entries whose rep
        // cannot be obtained are skipped.
        for (
            Enumeration teenum = cm.getTransientEntityRefs();
            teenum.hasMoreElements();
            )
        {
            Object t = teenum.nextElement();
            if (!(t instanceof AnnotateEntity))
                continue;
            AnnotateGraphicalEntity age = cleanUpAnnotateEntity(
                                    (AnnotateEntity)t,
                                    cmId
                                    );
            if (age == null)
                continue;
            try
            {
                annotations.addAnnotationRef(age);
            }
            catch (Exception E)
            {
                E.printStackTrace();
            }
        }
        // With no annotations, a map that was loaded with a part gets a DeleteResourcePart so the
        // stored part is removed, and any other map gets a null payload. For example, a loaded map
        // whose notes were all deleted is saved with the delete marker.
        if (annotations.getNumAnnotations() < 1)
        {
            if (readPart != null && readPart)
                partWriterData.add(0,
                    new PartWriterData(
                        ANNOTATION_PART_NAME,
                        "x-annotations/x-storable",
                        new DeleteResourcePart()
                        )
                    );
            else
                partWriterData.add(0,
                    new PartWriterData(
                        ANNOTATION_PART_NAME,
                        "x-annotations/x-storable",
                        null
                        )
                    );
        }
        else
            partWriterData.add(0, pwd);
        // Each branch adds exactly one entry at index 0, so the returned vector always has one
        // element.
        return partWriterData;
    }

    /**
     * update the hashtables of the annotation and its graphical rep
     */
    public AnnotateGraphicalEntity
    cleanUpAnnotateEntity(AnnotateEntity ae, ObjectId cmId)
    {
        AnnotateGraphicalEntity age = null;
        try
        {
            // Returns null only when getting or casting the rep fails; a failure in either
            // hashtable update is printed and the rep is still returned.
            age = (AnnotateGraphicalEntity)ae.getSelectedGraphicalRepRef();
            age.updateHashtable();
            ae.updateHashtable();
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
        return age;
    }

    // ************ PartReader obj Interface
    public void
    readData(Object obj, Hashtable typeIdData)
    {   // only read data if the object is a conceptmap
        // Only concept maps that have a part stored under ANNOTATION_PART_NAME are processed.
        if (!(obj instanceof ConceptMap))
            return;
        // try to get this part (by name)
        ResourceReader rr = (ResourceReader) typeIdData.get(
                ANNOTATION_PART_NAME
                );
        if (rr == null) // didn't find it?
            return;

        ((ConceptMap)obj).putTrans(ANNOTATION_PART_READ, new Boolean(true));

        // The map is flagged before the read, so even a part that fails to read is replaced by a
        // delete marker if the map is later saved with no annotations.
        Annotations annotations = null;
        try
        {
            annotations = (Annotations) rr.readResource();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (annotations == null) // reading failed
            return;
        // Each stored graphical entity's underlying entity is added as a transient entity of the
        // map; getData enumerates these when saving, and entries that are not graphical entities
        // are skipped.
        Enumeration htenum = annotations.getAnnotationRefs();
        while (htenum.hasMoreElements()) // find selected graphic entities
        {
            Object ge = htenum.nextElement();
            if (!(ge instanceof GraphicalEntity))
                continue;
            try
            {
                ((ConceptMap)obj).addTransientEntityRef(
                                        ((GraphicalEntity)ge).getEntityRef()
                                        );
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    } //---------------------------------------------------------------------

    private          Core      _core                      = null;
    private          I18N      _i18N;
    /**
     * Title shown on every note window, set in the constructor.
     */
    protected        String    _title                     = "";
    /**
     * Last mouse press in map coordinates, written by hndlMousePress and read and advanced by
     * addAnnotation; it starts at (100,100).
     */
    protected        Point     _lastMousePress            = new Point(100,100);
}
