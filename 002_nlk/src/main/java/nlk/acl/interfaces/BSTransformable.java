package nlk.acl.interfaces;

/**
 * The storable form of an access control object: it gives back the object it stands for.
 */
public interface BSTransformable
{
	public Object getWrappedObject();
}
