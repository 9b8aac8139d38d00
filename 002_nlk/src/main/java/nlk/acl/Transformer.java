package nlk.acl;

import java.lang.reflect.Constructor;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.BaseStorableObject;
import nlk.base.ObjectId;

/**
 * The storable base of the access control classes: each is kept in its own table and stands for
 * itself (getWrappedObject returns this).
 */
public class Transformer
	extends BaseStorableObject
	implements BSTransformable
{
	protected Transformer(int transientVariableCount)
	{
		super(transientVariableCount);
	}

	protected Transformer(ObjectId id, int transientVariableCount)
	{
		super(id, transientVariableCount);
	}

	public Object getWrappedObject()
	{
		return this;
	}

	/**
	 * Returns obj as an instance of cls: obj itself if it is one, else a new cls built by its
	 * public one-argument constructor that takes obj. Null stays null; an object no constructor
	 * takes throws IllegalArgumentException.
	 */
	static Object transform(Class cls, Object obj)
	{
		if (obj == null || cls.isInstance(obj))
			return obj;
		Constructor[] constructors = cls.getConstructors();
		for (int i = 0; i < constructors.length; i++)
		{
			Class[] types = constructors[i].getParameterTypes();
			if (types.length == 1 && types[0] != Object.class && types[0].isInstance(obj))
			{
				try
				{
					return constructors[i].newInstance(new Object[] {obj});
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException(cls.getName() + ": " + e);
				}
			}
		}
		throw new IllegalArgumentException("no " + cls.getName() + " for " + obj.getClass().getName());
	}

	private static final long serialVersionUID = 1L;
}
