package nlk.base;

import java.io.ByteArrayOutputStream;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The class for all independent classes, which are those that
 * exist outside of other NLK structures.
 */
public class Resource extends Entity implements java.lang.Cloneable
{
	protected Resource( int transientVarCount )
	{
		// Each level adds its own transient count. A subclass passing 1 gives 3 to Entity.
		super( transientVarCount + TRANSIENT_VARIABLE_COUNT );
		_revisionNumber = DEFAULT_REVISION_NUMBER;
	}

	protected Resource( ObjectId resourceId, int transientVarCount )
	{
		// _revisionNumber is left unset here and is filled by updateTransients from the hashtable.
		super( resourceId, transientVarCount + TRANSIENT_VARIABLE_COUNT );
	}

	protected Resource( String revisionNumber, int transientVarCount )
	{
		super( transientVarCount + TRANSIENT_VARIABLE_COUNT );
		
		if ( null == revisionNumber )
		{
			throw new java.lang.NullPointerException("revisionNumber");
		}
		
		_revisionNumber = revisionNumber;
	}

	public String getRevisionNumber()
	{
		return _revisionNumber;
	}

	public void setRevisionNumber( String revisionNumber )
	{
		if ( null == revisionNumber )
		{
			throw new java.lang.NullPointerException("revisionNumber");
		}

		_revisionNumber = revisionNumber;

		setModified();
	}

	public void clearRevisionNumber()
	{
		// Null is allowed here. The next updateHashtable then removes the revision key instead of
		// storing it.
		_revisionNumber = null;

		setModified();
	}

	/**
	 * Return reference to content information about this resource
	 * <p>
	 *
	 * @return resource information object
	 */
	public ResourceInfo getResourceInfoRef()
	{
		return _resourceInfo;
	}

	/**
	 * Set the reference to content information about this resource
	 * <p>
	 *
	 * @param info resource information object
	 */
	public void setResourceInfoRef( ResourceInfo info )
	{
		if ( null == info )
		{
			throw new NullPointerException("resourceInfo");
		}

		_resourceInfo = info;
	}

	/**
	 * Copies transient object variables from the superclass to the child class.
	 */
	public void updateTransients() throws IncompatibleVersionXcp,
									EssentialFieldMissingXcp,
									VersionMismatchXcp
	{
		super.updateTransients();

		int rv = 0;
		
		try {
				_revisionNumber = (String)get( REVISION_NUMBER_KEY );
				// A wrong stored type becomes IncompatibleVersionXcp, and a missing key yields
				// null.
				_resourceInfo   = (ResourceInfo)get( RESOURCE_INFO_KEY );
		} catch (java.lang.ClassCastException xcp) {
			throw new IncompatibleVersionXcp();
		}

		if ( 0 != rv )
		{
			throw new VersionMismatchXcp();
		}
	}

	/**
	 * Copies transient object variables from the child class to the superclass.
	 */
	public void updateHashtable()
	{
		super.updateHashtable();

		// A null field removes its key, so the absence of a key stands for null when
		// updateTransients reads it back.
		if ( null != _revisionNumber )
		{
			put( REVISION_NUMBER_KEY, _revisionNumber );
		} else
		{
			remove( REVISION_NUMBER_KEY );
		}

		if ( null != _resourceInfo )
		{
			put( RESOURCE_INFO_KEY, _resourceInfo );
		} else
		{
			remove( RESOURCE_INFO_KEY );
		}
	}

	public byte[] getBytes()
	{
		try
		{
			// This is only the initial buffer capacity. The stream grows beyond it as needed.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(BAOS_BLOCK_SIZE);
			SerializingObjectFreezer sof = new SerializingObjectFreezer(baos);
			sof.saveObjectAsNew(this);

			return baos.toByteArray();

		} catch (Exception xcp) {
			throw new IllegalStateException( "Resource could not be serialized", xcp );
		}
	}

	//transient data
	protected transient String _revisionNumber;	    //user defined revision marker
	protected transient ResourceInfo _resourceInfo;	//reference to resource content info

	protected static final String REVISION_NUMBER_KEY = "_revisionNumber";
	protected static final String RESOURCE_INFO_KEY   = "_resourceInfo";

	private static final String DEFAULT_REVISION_NUMBER = "1.0";

	// these are transients that get put into this level's hashtable
	private static final int TRANSIENT_VARIABLE_COUNT = 2;
	private static int BAOS_BLOCK_SIZE = 40960;

	private static final long serialVersionUID = -6177189849671985344L;
}
