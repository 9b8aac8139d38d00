package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
    GraphicalResourceLink represents a graphical resource link.  Optional
    physical attributes like location are part of the base class
    GraphicalEntity.  Instance variables such as iconName are an example
    of the transient components available to the client programmer.
    transient variables must add to the size of the
    TRANSIENT_VARIABLE_COUNT.
    A representation is ref'd in the layout -- its corresponding contents
    are ref'd in a resourceInfo.  The graphical layer is desirably loosely
    coupled to the corresponding resource from which it obtains its
    properties.
    <P>
    GraphicalResourceLink instances may be cut/copied/pasted from one
    GraphicalResourceGroup to another -- even across projects.  When this
    occurs, the GraphicalResourceLink will ensure its corresponding
    ResourceLink is accessible to the GraphicalResourceGroup to which
    it belongs.  In the event a GraphicalResourceLink ref'd in a
    GraphicalResourceGroup belongs to another Project
    -- the resource will be copied/pasted as a shadow reference.
    A shadow reference is an implicit reference by the GraphicalRepresentation
    to its underlying resource-- that is not part of the
    graphical/resource layout.
*/
public class GraphicalResourceLink
    extends GraphicalEntity
    implements Cloneable
{

/**
    transient meta information
*/
    protected transient String _iconName;
    protected transient MIMEType _MIMEType;
    private transient GraphicalResourceGroup _graphicalResourceGroup;
    // hashtable keys -- persistent
    protected static final String ICON_NAME_KEY = "_iconName";
    protected static final String MIME_TYPE_KEY = "_MIMEType";
    protected static final String GRAPHICALRESOURCEGROUP_KEY = "_graphicalResourceGroup";
    /**
     * Must equal the number of transient fields above, since it sizes the space the base class
     * allocates for them.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 3;

    /**
     * One shared instance is assigned to every link loaded without a MIME type; the copy methods
     * give clones their own MIMEType.
     */
    final private static MIMEType DEFAULT_MIMETYPE = new MIMEType("image", "gif");


    /**
        construct a graphicalresourcelink instance
        allocate space for TRANSIENT_VARIABLE_COUNT transient variables
    */
    public GraphicalResourceLink(ResourceLink rl, MIMEType mt) {
        // The group is left null here and must be set later through setGraphicalResourceGroupRef.
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == rl) {
            throw new NullPointerException("rl");
        }
        if (null == mt) {
            throw new NullPointerException("mimeType");
        }
        // insert link to ResourceInfo
        setResourceLinkRef(rl);
        // insert MIMEType
        _MIMEType = mt;
    }

    /**
        convenience constructor -- sometimes when we construct a
        ResourceRepresentation we can know which GraphicalResourceGroup
        it will belong to.
    */
    public GraphicalResourceLink(ResourceLink rl, GraphicalResourceGroup grg, MIMEType mt) {
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == rl) {
            throw new NullPointerException("rl");
        }
        if (null == grg) {
            throw new NullPointerException("grg");
        }
        if (null == mt) {
            throw new NullPointerException("mimeType");
        }
        setResourceLinkRef(rl);
        _graphicalResourceGroup = grg;
        _MIMEType = mt;
    }

    /**
        GraphicalContainer deals with GraphicalObjects that comprise
        the data contained by a Project Book.  It's constructor is used
        in serialization.
    */
    public GraphicalResourceLink(ObjectId oid) {
        // Used when loading: all three transient fields stay null until updateTransients or
        // ConvertIDsToRefs reads them from the hashtable.
        super(oid, TRANSIENT_VARIABLE_COUNT);
    }


    /**
        begin default style-sheet methods and variables
    */
    public static final String
        RESOURCELINK_BACKGROUND_COLOR =
        "nlk.base.graphicalresourcelink.background.color";
    public static final String
        RESOURCELINK_TEXT_COLOR =
        "nlk.base.graphicalresourcelink.text.color";
    public static final String
        RESOURCELINK_TEXT_FONT_NAME =
        "nlk.base.graphicalresourcelink.text.font.name";
    public static final String
        RESOURCELINK_TEXT_FONT_SIZE =
        "nlk.base.graphicalresourcelink.text.font.size";
    public static final String
        RESOURCELINK_TEXT_FONT_STYLE =
        "nlk.base.graphicalresourcelink.text.font.style";

    /**
        associated style-sheet keys
        note you must modify the static methods in this module to ensure
        all associated keys are loaded: addDefaultStyles(StyleSheet)
    */
    protected static
        String[] _styleSheetKeys =
            { RESOURCELINK_BACKGROUND_COLOR,
                RESOURCELINK_TEXT_COLOR,
                RESOURCELINK_TEXT_FONT_NAME,
                RESOURCELINK_TEXT_FONT_SIZE,
                RESOURCELINK_TEXT_FONT_STYLE
            };

    /**
        adds optional values to the styleSheet.
        if you add values here for new resourceLinks-- update
        _styleSheetKeys as well.
    */
    public static void
        addDefaultStyles(StyleSheet styleSheet)
    {
        // Every key put here must also be listed in _styleSheetKeys, and the reverse.
        styleSheet.put(RESOURCELINK_BACKGROUND_COLOR,
            new ExtColor(Color.lightGray));
        styleSheet.put(RESOURCELINK_TEXT_COLOR,
            new ExtColor(Color.black));
        styleSheet.put(RESOURCELINK_TEXT_FONT_NAME,
            "SansSerif");
        styleSheet.put(RESOURCELINK_TEXT_FONT_SIZE,
            new Integer(12));
        styleSheet.put(RESOURCELINK_TEXT_FONT_STYLE,
            new Integer(Font.PLAIN));
    }
    /**
        returns the entity's style-sheet entry type
    */
    public static String getEntityStyleType() {
        // The common prefix of the five style-sheet keys above.
        return "nlk.base.graphicalresourcelink";
    }
    /**
        end default style-sheet methods and variables
    */



    /**
        add a shadow graphical reference to the Project
        Book level -- intended for foreign Project pasting
        across Projects.
    */
    protected void addShadowGraphicalRepRef(GraphicalEntity ge)
        throws CircularReferenceXcp, DuplicateElementXcp
    {
        try {
            // The cast fails before the base call, so any other GraphicalEntity is reported as
            // IllegalArgumentException and nothing is added.
            super.addShadowGraphicalRepRef((GraphicalResourceLink)ge);
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("ge not a GraphicalResourceLink");
        }
    }

    public String getIconName() {
        return _iconName;
    }
    public void setIconName(String name) {
        if (null == name) {
            throw new NullPointerException("name");
        }
        _iconName = name;
        // Only the field changes; the persistent entry follows at the next updateHashtable.
        setModified();
    }
    public void clearIconName() {
        _iconName = null;
        setModified();
    }

    public MIMEType getMIMETypeRef() {
        return _MIMEType;
    }
    public void setMIMETypeRef(MIMEType mt) {
        if (null == mt) {
            throw new NullPointerException("mt");
        }
        _MIMEType = mt;
        setModified();
    }
    /**
     * Unlike the constructors and setMIMETypeRef, this allows null. updateHashtable then drops the
     * key, and the next updateTransients substitutes DEFAULT_MIMETYPE and throws
     * VersionMismatchXcp.
     */
    public void clearMIMEType() {
        _MIMEType = null;
        setModified();
    }

    public ResourceLink getResourceLinkRef() {
        return (ResourceLink)super.getEntityRef();
    }
    public void setResourceLinkRef(ResourceLink rl) {
        if (null == rl) {
            throw new NullPointerException("link");
        }
        super.setEntityRef(rl);
    }

    public GraphicalResourceGroup getGraphicalResourceGroupRef() {
        return _graphicalResourceGroup;
    }
    public void setGraphicalResourceGroupRef(GraphicalResourceGroup grg) {
        if (null == grg) {
            throw new NullPointerException("group");
        }
        _graphicalResourceGroup = grg;
        setModified();
    }

    public void updateTransients()
        throws IncompatibleVersionXcp,
        EssentialFieldMissingXcp,
        VersionMismatchXcp
    {
        // invoke base class methods
        super.updateTransients();
        // get meta
        boolean mtFirstNull=false;
        try {
            _iconName = (String)get(ICON_NAME_KEY);
            _MIMEType = (MIMEType)get(MIME_TYPE_KEY);
            // A missing MIME type gets the shared default and marks the object modified.
            if (null == _MIMEType) {
                mtFirstNull = true;
                _MIMEType = DEFAULT_MIMETYPE;
                setModified();
            }
            _graphicalResourceGroup = (GraphicalResourceGroup)get(GRAPHICALRESOURCEGROUP_KEY);
        } catch (ClassCastException ex) {
            // A stored entry of the wrong type means an incompatible format. A ClassCastException
            // from the base call is outside this try and is not converted.
            throw new IncompatibleVersionXcp();
        }
        // The mismatch is raised only after the try block. By then the icon name, the default MIME
        // type and the group are all loaded, so a caller that catches VersionMismatchXcp holds a
        // usable object. The hashtable still lacks the MIME key until updateHashtable runs.
        if (mtFirstNull) {
            // VersionMismatch
            throw new VersionMismatchXcp();
        }
    }

    public void updateHashtable() {
        // invoke base class method
        super.updateHashtable();
        // store meta
        if (null != _iconName) {
            put(ICON_NAME_KEY, _iconName);
        } else {
            // Null fields remove their keys, so no earlier value survives in the hashtable.
            remove(ICON_NAME_KEY);
        }
        if (null != _MIMEType) {
            put(MIME_TYPE_KEY, _MIMEType);
        } else {
            remove(MIME_TYPE_KEY);
        }
        // insert reference to Parent GraphicalResourceGroup
        if (null != _graphicalResourceGroup) {
            // Stores the group object itself; CloneConvertRefsToIDsAndAddToHT replaces it with an
            // id string when the group is not in its table.
            put(GRAPHICALRESOURCEGROUP_KEY, _graphicalResourceGroup);
        } else {
            remove(GRAPHICALRESOURCEGROUP_KEY);
        }
    }


    /**
    This method is used for cut/copy/paste GUI operations.  Because of
    the potential for requiring backreferences to existant resources
    -- this method is specifically tailored to handle that.


    This method will insert an entry into the supplied hashtable with
    this object as its key.
    */
    public Object copyForGUICutCopyPaste(Hashtable hashtable)
        throws CloneXcp
    {
        // A null table starts a new copy operation, with an initial capacity of 5.
        if (hashtable == null) {
            hashtable = new Hashtable(5);
        }
        // The table maps each original to its copy, so an object reached twice, or through a
        // cycle, is copied once and the same copy is returned.
        if (hashtable.containsKey(this)) {
            return hashtable.get(this);
        }
        GraphicalResourceLink clone =
            (GraphicalResourceLink)super.copyForGUICutCopyPaste(hashtable);
        // deep copy
        if (_MIMEType != null) {
            // Gives the clone its own MIMEType instead of sharing the original's instance.
            clone._MIMEType = new MIMEType(_MIMEType);
        }
        if (this._graphicalResourceGroup != null) {
            // The group is kept only if it was already copied in this operation; otherwise the
            // lookup yields null and the clone has no group.
            clone._graphicalResourceGroup =(GraphicalResourceGroup)hashtable.get(_graphicalResourceGroup);
        }
        // Rewrites the clone's hashtable from its fields so the entries match the values just set;
        // a null group removes its key.
        clone.updateHashtable();
        return clone;
    }

    /**
        CloneConvertRefsToIDsAndAddToHT used when a clone of an object
        is required -- a shallow copy extension of GraphicalContainer.
        It is part of a series of methods designed to support B-branch
        functionality.  the GraphicalContainer hashtable is changed to
        reflect replacing all Refs at this level with ObjectIds.  Clones
        are deep with respect to ExtObjectId, Strings, and MIMEType--
        IF and ONLY IF the Clone is destined for persistant storage.
    */
    public Object CloneConvertRefsToIDsAndAddToHT(Hashtable hashtable)
        throws CloneXcp
    {
        if (hashtable == null) {
            hashtable = new Hashtable(5);
        }
        if (hashtable.containsKey(this)) {
            return hashtable.get(this);
        }
        // Borrows the group's container when none is set, before the base clone runs. This changes
        // the original object, not only the clone.
        if ((null == getGraphicalContainerRef()) &&
            (null != getGraphicalResourceGroupRef())) {
            setGraphicalContainerRef(getGraphicalResourceGroupRef().getGraphicalContainerRef());
        }
        GraphicalResourceLink clone =
            (GraphicalResourceLink)super.CloneConvertRefsToIDsAndAddToHT(hashtable);

        // deep copy
        if (_MIMEType != null) {
            clone._MIMEType = new MIMEType(_MIMEType);
        }
        // Runs before the group conversion below, so the group entry it writes is then overwritten
        // with either the mapped clone or the id string.
        clone.updateHashtable();
        // convert parent GraphicalResourceGroup to ObjectIds In hashtable
        if (_graphicalResourceGroup != null) {
            clone._graphicalResourceGroup =(GraphicalResourceGroup)hashtable.get(_graphicalResourceGroup);
            // The group was not cloned in this operation, so its id is stored as a String.
            // clone._graphicalResourceGroup stays null while the entry holds that String.
            if (clone._graphicalResourceGroup == null) {
                // probably a full Clone -- save it internal
                clone.put(GRAPHICALRESOURCEGROUP_KEY,
                    _graphicalResourceGroup.getId().toString());
            } else {
                // it's in the hashtable
                clone.put(GRAPHICALRESOURCEGROUP_KEY,
                    clone._graphicalResourceGroup);
            }
        }
        return clone;
    }


    /**
        ConvertIDsToRefs used when a fully valid object is required
        -- from the side effect of a cut/paste or a clone this is the
        method used in conjunction with converting the IDs to Refs.
        ** IFF the hashtable does not contain a missing reference the
        ref will be used to replace the ObjectId in the hashtable
    */
    public void ConvertIDsToRefs(Hashtable ht, Vector v)
        throws IncompatibleVersionXcp,
        EssentialFieldMissingXcp,
        VersionMismatchXcp
    {
        // A null list starts a new conversion pass; an object already in the list is skipped.
        if (v == null) {
            v = new Vector(11);
        }
        if (v.contains(this)) {
            return;
        }

        // convert the base class entries
        super.ConvertIDsToRefs(ht, v);

        // get meta -- no VersionMismatch checking
        // VersionMismatch checking is done in each update* individually
        // and their individual method codes in the Clone superclass
        // guanrantee we'll have a valid Project when this is called
        _iconName = (String)get(ICON_NAME_KEY);
        _MIMEType = (MIMEType)get(MIME_TYPE_KEY);
        // Same default as updateTransients, but no VersionMismatchXcp is raised here.
        if (null == _MIMEType) {
            _MIMEType = DEFAULT_MIMETYPE;
            setModified();
        }

        // convert parent GraphicalResourceGroup ObjectIds to References
        Object objToConvert;
        objToConvert = get(GRAPHICALRESOURCEGROUP_KEY);
        // Only a String entry (the id form written by CloneConvertRefsToIDsAndAddToHT) is
        // resolved, and only when ht maps it to a GraphicalResourceGroup. Otherwise the String
        // stays, and a later updateTransients cast turns it into IncompatibleVersionXcp. A resolved
        // group is stored in both the hashtable entry and the _graphicalResourceGroup field.
        if (objToConvert instanceof String) {
            Object objFound = ht.get(objToConvert);
            if (null != objFound) {
                if (objFound instanceof GraphicalResourceGroup) {
                    // this is what we're looking for
                    _graphicalResourceGroup = (GraphicalResourceGroup)objFound;
                    put(GRAPHICALRESOURCEGROUP_KEY, objFound);
                }
            }
        }
    }

    /**
        return associated style-sheet keys
    */
    public String[] getStyleSheetKeys() {
        // Returns the shared static array itself, so changing an element affects every instance.
        return _styleSheetKeys;
    }

    private static final long serialVersionUID = -6965078879694136572L;

}
