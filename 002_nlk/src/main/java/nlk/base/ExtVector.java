/*
 * Keeps an ordered list of elements that carries its own ObjectId and a modified flag, so it can
 * be saved and rebuilt as a StorableObject through key/value pairs. Elements added through the
 * constructors, addElement or setElementAt are checked by qualifyElement. That check accepts null,
 * StorableObject instances, or classes with a public String constructor, and caches each accepted
 * class in a table shared by all instances. Restoring goes through put with the keys _id, _size
 * and vec_N. clone(Hashtable) makes a deep copy that reuses objects already copied into the table
 * during the same pass.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.Cloner;
import nlk.util.VectorElementsEnumeration;
import nlk.util.VectorKeysEnumeration;

public class ExtVector implements StorableObject, Serializable, Cloneable
{	
    /**
     * Identity used by the id lookups and the Storable keys; clone() replaces it, so a copy gets a
     * new id rather than the original's.
     */
    protected ObjectId _id;
    private Vector _v;

	public ExtVector()
	{
		_v = new Vector();
		_id = new ObjectId();
	}
	
	public ExtVector(int capacity)
	{
		_v = new Vector(capacity);
		_id = new ObjectId();
	}
				
	// for Storable 
	public ExtVector(ObjectId id)
	{
		if(id == null)
		{
			throw new NullPointerException("id");
		}
		_v = new Vector();
		_id = id;
		// The restore path starts unmodified, while the other constructors keep the field default
		// of true; the field initializer runs before this body, so the false set here is what
		// remains.
		_modified = false;
	}
	
	/**
	 * Each element goes through addElement, so every element is type-checked; an unsupported
	 * element throws IllegalArgumentException and a null v throws NullPointerException.
	 */
	public ExtVector(Vector v)
	{
		this();
		for(int i=0; i<v.size(); i++)
		{
			addElement(v.elementAt(i));
		}
	}

	/**
	 * Returns a shallow copy of the backing vector: callers can add or remove entries without
	 * touching this list, but the element objects are shared.
	 */
	public Vector getVector()
	{
		return (Vector)_v.clone();
	}

	public boolean contains(Object r)
	{
		return _v.contains(r);
	}

	public Enumeration elements()
	{
		return _v.elements();
	}

	public int size()
	{
		return _v.size();
	}

	public void setElementAt(Object r, int index)
	{
		qualifyElement(r);
		_v.setElementAt(r, index);
	}

	public Object elementAt(int index)
	{
		return _v.elementAt(index);
	}

	public boolean isEmpty()
	{
		return _v.isEmpty();
	}

	public Object lastElement()
	{
		return _v.lastElement();
	}
    
	/**
	 * Linear scan comparing each StorableObject element's id with equals; null and non-storable
	 * elements are skipped because instanceof is false for them.
	 */
	public boolean containsId(ObjectId id)
	{
		int i;
		int sz;
		
		sz = _v.size();
		for(i=0; i < sz; i++)
		{
            StorableObject r;
			if(_v.elementAt(i) instanceof StorableObject && null != (r = (StorableObject)_v.elementAt(i)))
			{
				if(r.getId().equals(id))
				{
					return true;
				}
			}
		}
		return false;		
	}
	
	// ================= Memento =================
	public ObjectId getId()
	{
		return _id;
	}
	
	// return _id, even if it has not been instantiated yet
    public final ObjectId getIdNonTransient()
    {
        return _id;
    }

	public Object put(String key, Object ob)
	{
		if(key == null)
		{
			throw new NullPointerException("key");
		}

		// Example: key vec_3 on a list of size 2 takes the suffix 3, grows the list to size 4 with
		// null at index 2, then stores ob at index 3. A non-numeric suffix throws
		// NumberFormatException. The vec_ prefix is matched case-sensitively, while _id and _size
		// are matched ignoring case.
		if(key.startsWith("vec_"))
		{
			String sind = key.substring(4);
			Integer oind = new Integer(sind);
		
			int ind = oind.intValue();	
			if(ind >= _v.size())
			{
				_v.setSize(ind + 1);
			}
			
			_v.setElementAt(ob, ind);
		}
		else if(key.equalsIgnoreCase(ID_KEY))
		{		
			_id = (ObjectId)ob;
		}
        else if( key.equalsIgnoreCase("_size"))
        {
            int sz = ((Integer)ob).intValue();            
            // _size only grows the list, and a value below the current size is ignored, so vec_N
            // entries already placed are kept whatever order the pairs arrive in.
            if(sz > _v.size())
            {
                _v.setSize(sz);
            }
        }
		else
		{
			throw new IllegalArgumentException("key is " + key + " but should only be _id, _size, vec_0, vec_1, etc.");
        }
		setModified();   
		return null;
	}

	public Object put(ObjectId key, Object ob)
	{
		return put(key.toString(), ob);
	}

	public void addElement(Object ob)
	{
		qualifyElement(ob);
		_v.addElement(ob);
		setModified();
	}

	// check that ob is of valid type as an Element
	// throw exception if ob is not acceptable
	// must be null, or implement StorableObject, or have constructor that takes a String parameter
	public void qualifyElement(Object ob)
	{
		if(null == ob)
		{
			return;
		}		
		
		// Accepted classes are cached in a static table shared by every ExtVector, so each class
		// is checked by reflection once.
		Class c = ob.getClass();
		if(null != _storableObjects.get(c))
		{
			// cool, has been cleared already, get on with life
		}
		else
		{
			if(!(ob instanceof StorableObject))
			{
				Class cString = null;
				try
				{
					cString = Class.forName("java.lang.String");
				}
				catch(Exception e)
				{
				}

				Class[] parms = new Class[1];
				parms[0] = cString;
				
				try
				{
					// getConstructor finds only public constructors, so a class without a public
					// String constructor is rejected with its class name as the message.
					c.getConstructor(parms);
				}
				catch(Exception e)
				{
					throw new IllegalArgumentException(c.getName());
				}					
			}							

			_storableObjects.put(c, c);
		}
	}

	public boolean removeElement(ObjectId id)
	{
		if(id == null)
		{
			throw new NullPointerException("id");
		}

		// Removes the first element whose id matches; the modified flag is set only when something
		// is actually removed.
		int ind = this.getIndexOf(id);
		if(-1 != ind)
		{
			setModified();
			_v.removeElementAt(ind);
			return true;
		}
		return false;
	}
    
	public boolean removeElement(Object ob)
	{
		if(ob == null)
		{
			throw new NullPointerException("element");
		}

		setModified();
		return _v.removeElement(ob);	
	}
				
	public void removeAllElements()
	{
		setModified();
		_v.removeAllElements();
	}
	
	public StorableObject getElement(ObjectId id)
	{
		int i;
		int sz;
		
		sz = _v.size();
		for(i=0; i < sz; i++)
		{
            StorableObject r;
			if(_v.elementAt(i) instanceof StorableObject && null != (r = (StorableObject)_v.elementAt(i)))
			{
				if(r.getId().equals(id))
				{
					return r;
				}
			}
		}
		return null;	
	}
	
	protected int getIndexOf(ObjectId id)
	{
		int i;
		int sz;
		
		sz = _v.size();
		for(i=0; i < sz; i++)
		{
            StorableObject r;
			if(_v.elementAt(i) instanceof StorableObject && null != (r = (StorableObject)_v.elementAt(i)))
			{
				if(r.getId().equals(id))
				{
					return i;
				}
			}
		}
		return -1;	
	}

    public Enumeration getKeys()
    {
        return new VectorKeysEnumeration(_v, ID_KEY);
    }

    public Enumeration getValues()
    {
        return new VectorElementsEnumeration(_v, _id);
    }
  
	public void updateTransients() throws
		IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if(null == _id)
        {
            throw new EssentialFieldMissingXcp(ID_KEY);
        }

		if(null == _v)
        {
            throw new EssentialFieldMissingXcp("_v");
        }
    }

	public void updateHashtable()
	{
	}

	public boolean isModified()
	{
		return _modified;
	}

	protected void setModified()
	{
		_modified = true;
	}

	public void clearModified()
	{
		_modified = false;
	}	
	
	// =========== copying ===========
	public Object clone(Hashtable h) throws CloneXcp
	{
			
		// The flag is saved here and written back to both this object and the copy after all
		// elements are copied, so the copy reports the same modified state as the original.
		boolean reallyModified = _modified;
		
		ExtVector tempTo;
		try
		{
			tempTo = (ExtVector)clone();
		}	
		catch(CloneNotSupportedException xcp)
		{
			throw new CloneXcp(xcp.getMessage());
		}
		// The copy is registered before its elements are copied, so an element that refers back to
		// this list finds the copy in h instead of cloning it again; this lets cyclic structures
		// finish.
		h.put(this, tempTo);		

		Object ob;
		ob = null;
		
		int i=0;
		int sz = _v.size();
			
		for(i=0; i < sz; i++)
		{
			ob = _v.elementAt(i);
			
			Object toOb;
			if(ob instanceof StorableObject)
			{
				StorableObject r = (StorableObject)ob;

				// An element already copied elsewhere in this pass is reused, so elements shared
				// in the original stay shared in the copy.
				toOb = h.get(r);
				if(toOb == null)
				{				
					toOb = r.clone(h);
				}
			}
			else if( null == ob)
			{
				toOb = null;
			}			
			else 
			{
				toOb = Cloner.getCopy(ob);
			}				
			// tempTo._v already has the same size after clone(), so each slot is replaced in
			// place.
			tempTo._v.setElementAt(toOb, i);
        }			
		
		tempTo._modified = reallyModified;
		_modified = reallyModified;
		
		return tempTo;
	}

	// =========== cloneable ==========
	public Object clone() throws CloneNotSupportedException
	{
		ExtVector tempTo;
		// super.clone copies fields shallowly; the id and backing vector are then replaced, and
		// the elements stay shared until clone(Hashtable) swaps them.
		tempTo = (ExtVector)super.clone();
		tempTo._id = new ObjectId();

		tempTo._v = (Vector)_v.clone();
		return tempTo;
	}

	/**
	 * Being transient, the flag reads back as false after deserialization, because field
	 * initializers do not run when a Serializable object is restored.
	 */
	private transient boolean _modified = true;
	
	/**
	 * Maps each class accepted by qualifyElement to itself; it is static and entries are only
	 * added.
	 */
	private static Hashtable _storableObjects = new Hashtable();
	
	protected static final String ID_KEY = "_id";

	// =========== self-management ==========
	private static final long serialVersionUID = -4400359234109520497L;

}
