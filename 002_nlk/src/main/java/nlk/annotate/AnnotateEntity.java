/*
 * Keeps an annotation's text, author and e-mail in transient string fields, and keeps the ids of
 * the entities it applies to in an ExtVector. The strings are written into the inherited key/value
 * store only by updateHashtable. They are read back by updateTransients or ConvertIDsToRefs, and
 * any missing value becomes an empty string. The association vector is created on first use and
 * put into the store under ASSOCIATED_ENTITYS_KEY at that point. copyForGUICutCopyPaste relies on
 * a table that maps each original to its copy, and uses it to point the copy's associations at the
 * copied entities.
 */
package nlk.annotate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtVector;
import nlk.base.GraphicalContainer;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * An entity holding an annotation text with author and e-mail, associated
 * with other entities.
 */
public class AnnotateEntity extends Entity
{

  
    public AnnotateEntity()
    {
           // Field initializers have run once super returns, so the text put under ANNOTATION_TEXT
           // here is the empty string; setModified then flags the new entity.
           super(TRANSIENT_VARIABLE_COUNT);
           put(ANNOTATION_TEXT, _sAnnotationText);
           setModified();
    }

  
    public AnnotateEntity(ObjectId o)
    {
        // Nothing is put and nothing is marked modified here, so the fields stay empty until
        // updateTransients or ConvertIDsToRefs fills them from the store.
        super(o, TRANSIENT_VARIABLE_COUNT);
    }

  
    public String getAnnotationText(){ return _sAnnotationText;}
    
    public void setAnnotationText(String sAnnotationText)
    {
        if (null == sAnnotationText)
        {
            throw new NullPointerException("sAnnotationText");
        }
        // Like the other setters, this changes only the field; the store is updated later by
        // updateHashtable.
        _sAnnotationText = sAnnotationText ;
        setModified();
    }

    public String getAuthorText(){return _sByText;}
    
    public void setAuthorText(String sAuthorText)
    {
        if (null == sAuthorText)
        {
            throw new NullPointerException("sAuthorText");
        }
        _sByText= sAuthorText ;
        setModified();
    }

    public String getEmailText(){return _sEmailText;}
    
    public void setEmailText(String sEmailText)
    {
        if (null == sEmailText)
        {
            throw new NullPointerException("sEmailText");
        }
        _sEmailText= sEmailText ;
        setModified();
    }

    /**
     * An entity that this annotation is applicable to.
     * @throws DuplicateElementXcp
     */
    public void addAssociatedEntity(ObjectId kentity)
                  throws DuplicateElementXcp
    {
        if (null == kentity)
        {
            throw new NullPointerException("entity");
        }
        // The first add creates the vector and registers it in the store under
        // ASSOCIATED_ENTITYS_KEY; the duplicate check runs only from the second add on.
        if (null == _associatedEntitys)
        {
            _associatedEntitys = new ExtVector(DEFAULT_ASSOCIATED_ENTITYS_VECTOR_SIZE);
            this.put(ASSOCIATED_ENTITYS_KEY,
                     _associatedEntitys );
        }
        else if (_associatedEntitys.contains(kentity))
        {
            throw new DuplicateElementXcp (kentity.toString());
        }

        _associatedEntitys.addElement(kentity);
    }

    /**
     * Entities to which this annotation is applicable to.
     * @return an Enumeration whose elements are the Entities
     * to which this annotation is applicable
     */
    public Enumeration getAssociatedEntitys()
    {
        // With no association ever added, the shared empty enumeration is returned.
        if (null == _associatedEntitys) return EmptyEnumeration.ENUMERATION;
        return _associatedEntitys.elements();
    }

    public void removeAssociatedEntity (ObjectId kentity)
                      throws ItemNotFoundXcp
    {
        if (null == kentity)
        {
            throw new NullPointerException("entity");
        }
        // If there is no vector, or removeElement finds no equal id, the call fails with
        // ItemNotFoundXcp.
        if (null == _associatedEntitys || !_associatedEntitys.removeElement(kentity))
        {
            throw new ItemNotFoundXcp (kentity.toString());
        }
    }


   



  
    public void addGraphicalRepRef(GraphicalContainer parent, GraphicalEntity ge)
            throws DuplicateElementXcp
    {
        // Only an AnnotateGraphicalEntity whose entity ref is null or has this entity's id is
        // accepted; a null ge is passed on to the superclass unchanged.
        if (ge instanceof AnnotateGraphicalEntity)
        {
            AnnotateEntity agere =
                (AnnotateEntity)((AnnotateGraphicalEntity)ge).getEntityRef();
            if (agere != null && !(getId().equals(agere.getId())))
            {
                //AnnotateGraphicalEntity does not represent this AnnotateEntity.
                throw new IllegalArgumentException("ge represents a AnnotateEntity other " +
                                                   "than this one");
            }
        }
        else if (ge != null)
        {
            throw new IllegalArgumentException("ge not a AnnotateGraphicalEntity");
        }

        super.protectedAddGraphicalRepRef(parent, ge);
    }

    public Object copyForGUICutCopyPaste(Hashtable ht)
		throws CloneXcp
    {
        if (ht == null)
        ht = new Hashtable(5);
        
        // ht maps originals to their copies, so an entity that is already copied returns its
        // existing copy instead of being copied twice.
        if (ht.containsKey(this)) return ht.get(this);

        AnnotateEntity e = (AnnotateEntity) super.copyForGUICutCopyPaste(ht);
        // The copy starts with no associations, so only the translated ids added below end up in
        // it.
        e._associatedEntitys = null;
        e.remove(ASSOCIATED_ENTITYS_KEY);
        
        // translate the IDs of the KRs associated with the original entity
        // IDs of the appropriate copies -- if available.
        if(_associatedEntitys != null)
        {
        
        Enumeration l_ev = _associatedEntitys.elements();
        Vector l_v_copy = new Vector(5);
        
        // the loop checks every element in the vector of associated KRs if
        // its copy is in the hashtable. The items that have copies are added 
        // to the copied vector.
        
        while (l_ev.hasMoreElements()) {
        
            // An exception while handling one association only skips that association.
            try {
                    ObjectId _associatedEntityId = (ObjectId) l_ev.nextElement();
                    // Every key of ht is scanned for an Entity with the associated id, and the id
                    // of that entity's copy is kept. For example, if the original is associated
                    // with A and B and ht holds only A→A', the copy is associated with A' alone.
                    Enumeration l_ek = ht.keys() ;
                    while(l_ek.hasMoreElements()) {
                        Object l_o_original_entity = l_ek.nextElement();
                        if ((l_o_original_entity instanceof Entity)
                    	     && (((Entity)l_o_original_entity).getId().equals(_associatedEntityId)))
                    	     {
                    		Entity l_kr_copy =  (Entity) ht.get(l_o_original_entity);
                    		if (l_kr_copy != null) {
                    		    l_v_copy.addElement(l_kr_copy.getId());
                    		    }
                    	     }
                	}
        	} catch (Exception cnfex) {
        	}
         }

         // and finally - the associated KRs vector gets through all the 
         // elements copied in the previous "while"-loop
        
            if (!l_v_copy.isEmpty())
            {
                l_ev = l_v_copy.elements();
                while ( l_ev.hasMoreElements()) {
                    try {
                            // This creates and registers the copy's own vector; a
                            // DuplicateElementXcp from two matches with the same copy id is caught
                            // and dropped.
                            e.addAssociatedEntity((ObjectId)l_ev.nextElement());
                    } catch(Exception ex) {
                    }
                }
            }
        }
        return e;
    }

    public void ConvertIDsToRefs(Hashtable l_ht,Vector l_v)
		throws IncompatibleVersionXcp,
		       EssentialFieldMissingXcp,
		       VersionMismatchXcp
    {
        if (l_v == null)
            l_v = new Vector(11);
        
        // l_v collects the entities already converted, so object graphs with cycles end here.
        if ( l_v.contains(this)) // already converted; avoids endless recursion
        					{
        return; 
        } else 
        {

        	// The superclass converts first; the fields are then read back from the store. A
        	// missing text becomes "" and is marked modified so it gets written back, while a
        	// missing author or e-mail just defaults to "".
        	super.ConvertIDsToRefs(l_ht,l_v);
        	_associatedEntitys = (ExtVector) get(ASSOCIATED_ENTITYS_KEY);
            _sAnnotationText = (String)get(ANNOTATION_TEXT);
        	if (null == _sAnnotationText)
            {
		            _sAnnotationText = "";
        		    setModified();
            }
            _sByText = (String)get(ANNOTATION_AUTHOR);
            if (null==_sByText) _sByText = "";
            _sEmailText = (String)get(ANNOTATION_EMAIL);
            if (null == _sEmailText) _sEmailText = "";
        }
    }
    
    public void updateTransients()
              throws IncompatibleVersionXcp,
              VersionMismatchXcp,
              EssentialFieldMissingXcp
    {
        super.updateTransients();
        
        // This flag defers the VersionMismatchXcp until every field holds a usable value.
        boolean     VersionMismatch = false;

        try {
            // A stored value of the wrong type causes the ClassCastException that is rethrown as
            // IncompatibleVersionXcp.
            _associatedEntitys = (ExtVector) get( ASSOCIATED_ENTITYS_KEY );
            _sAnnotationText = (String)get(ANNOTATION_TEXT);
            if (null == _sAnnotationText)
            {
                VersionMismatch = true;
                _sAnnotationText = "";
                setModified();
            }
            _sByText = (String)get(ANNOTATION_AUTHOR);
            if (null==_sByText) _sByText = "";
            _sEmailText = (String)get(ANNOTATION_EMAIL);
            if (null == _sEmailText) _sEmailText = "";
        } catch(ClassCastException cce)
        {
            throw new IncompatibleVersionXcp();
        }

        if (VersionMismatch)
        {
             throw new VersionMismatchXcp();
        }

    }

    public void updateHashtable()
    {
        // The association vector is not put here, because addAssociatedEntity already put it in
        // the store when it was created.
        super.updateHashtable();

        put(ANNOTATION_TEXT, _sAnnotationText);
        put(ANNOTATION_AUTHOR, _sByText);
        put(ANNOTATION_EMAIL, _sEmailText);
    }                   

    protected transient String _sAnnotationText = "";
    protected transient String _sByText = "";
    protected transient String _sEmailText = "";
    /**
     * This stays null until the first association is added or the stored vector is read back.
     */
    protected transient ExtVector _associatedEntitys ; // KRs associated
        														 // with this Annotation.

    //names of the elements as Strings.
    private static final String ANNOTATION_TEXT = "annotation.text";
    private static final String ANNOTATION_AUTHOR = "annotation.author";   
    private static final String ANNOTATION_EMAIL = "annotation.email";
    protected static final String ASSOCIATED_ENTITYS_KEY = "_associatedEntitys";

    //1:  # transient variables
    private static final int TRANSIENT_VARIABLE_COUNT = 1;
    /**
     * This is the initial size passed to ExtVector when the first association is added.
     */
    private static final int DEFAULT_ASSOCIATED_ENTITYS_VECTOR_SIZE = 6; 
    private static final long serialVersionUID = 1471830690785469922L;
}
