/*
 * Identifies a resource by server, project and resource ObjectIds, by an absolute and a relative
 * URL, or by both, and converts that reference to and from a semicolon-separated text form.
 * toString writes six key=value fields in a fixed order, and the String constructor reads them
 * back in that same order, so the two must change together. The ID-only and URL-only constructors
 * leave the other group of fields null and the absolute-reference flag false.
 */
package nlk.base;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import nlk.exception.InvalidParameterXcp;

/**
 * ResourceReference class
 */
public class ResourceReference implements Serializable
{
	/** ID of the server where the resource is found */
	protected ObjectId _serverId;
	/** ID of the project that contains the resource */
	protected ObjectId _projectId;
	/** ID of the resource */
	protected ObjectId _resourceId;

	/** whether the reference refers to the absolute URL or the relative URL */
	protected boolean _isAbsoluteRef;

	/** absolute URL to the resource */
	protected URL _absoluteURL;
	/** relative URL to the resource */
	protected URL _relativeURL;


	/**
	 * constructor
	 */
	public ResourceReference(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
	{
		// Each given part is required, so a reference built here always has all three IDs and null
		// URLs.
		if (null == serverId) throw new NullPointerException("serverId");
		if (null == projectId) throw new NullPointerException("projectId");
		if (null == resourceId) throw new NullPointerException("resourceId");

		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
	}

	/**
	 * constructor
	 */
	public ResourceReference(URL absoluteURL, URL relativeURL)
	{
		if (null == absoluteURL) throw new NullPointerException("absoluteURL");
		if (null == relativeURL) throw new NullPointerException("relativeURL");
		
		// Both URLs are required together. The IDs stay null, which toString writes as empty
		// values.
		_absoluteURL = absoluteURL;
		_relativeURL = relativeURL;
	}

	/**
	 * constructor
	 */
	public ResourceReference (ObjectId serverId, ObjectId projectId,
							  ObjectId resourceId, URL absoluteURL, URL relativeURL)
	{
		if (null == serverId) throw new NullPointerException("serverId");
		if (null == projectId) throw new NullPointerException("projectId");
		if (null == resourceId) throw new NullPointerException("resourceId");
		if (null == absoluteURL) throw new NullPointerException("absoluteURL");
		if (null == relativeURL) throw new NullPointerException("relativeURL");
		
		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
		_absoluteURL = absoluteURL;
		_relativeURL = relativeURL;
	}
	
	/**
	 * constructor - parse a resource reference to an ID and/or a URL
	 */
	public ResourceReference(String reference) throws InvalidParameterXcp
	{
		// Splits on ';' into six positional tokens. Order matters, not the key names: the leading
		// key text of each token is skipped by length and its spelling is not checked.
		StringTokenizer tokenizer = new StringTokenizer(reference, ";");

		try
		{
			String tmp;

			// An empty value means null. For example, the token "serverId=" loses its 9-character
			// prefix, which leaves "" and sets _serverId to null.
			tmp = tokenizer.nextToken().substring(SERVER_ID.length());
			if (tmp.length() > 0) _serverId = new ObjectId(tmp);
			else _serverId = null;

			tmp = tokenizer.nextToken().substring(PROJECT_ID.length());
			if (tmp.length() > 0) _projectId = new ObjectId(tmp);
			else _projectId = null;

			tmp = tokenizer.nextToken().substring(RESOURCE_ID.length());
			if (tmp.length() > 0) _resourceId = new ObjectId(tmp);
			else _resourceId = null;

			// The flag must be "true" or "false" in any letter case. Anything else, including an
			// empty value, makes the whole reference invalid.
			tmp = tokenizer.nextToken().substring(IS_ABSOLUTE_REF.length());
			if (tmp.equalsIgnoreCase("true")) _isAbsoluteRef = true;
			else if (tmp.equalsIgnoreCase("false")) _isAbsoluteRef = false;
			else throw new InvalidParameterXcp();

			// A non-empty value must parse as a URL. A MalformedURLException is turned into
			// InvalidParameterXcp, as is a missing token when the string has fewer than six
			// fields.
			tmp = tokenizer.nextToken().substring(ABSOLUTE_URL.length());
			if (tmp.length() > 0) _absoluteURL = new URL(tmp);
			else _absoluteURL = null;

			tmp = tokenizer.nextToken().substring(RELATIVE_URL.length());
			if (tmp.length() > 0) _relativeURL = new URL(tmp);
			else _relativeURL = null;
		}
		catch (NoSuchElementException ex) { throw new InvalidParameterXcp(); }
		catch (MalformedURLException ex) { throw new InvalidParameterXcp(); }
	}

	/**
	 * accessor
	 */
	public ObjectId getServerId()
	{
		return _serverId;
	}

	/**
	 * accessor
	 */
	public ObjectId getProjectId()
	{
		return _projectId;
	}

	/**
	 * accessor
	 */
	public ObjectId getResourceId()
	{
		return _resourceId;
	}
	
	/**
	 * accessor
	 */
	public URL getAbsoluteURL()
	{
		return _absoluteURL;
	}

	/**
	 * accessor
	 */
	public URL getRelativeURL()
	{
		return _relativeURL;
	}
	
	/**
	 * returns the string representation of this resource reference.
	 */
	public String toString()
	{
		// The starting capacity of 80 is only a size hint, and the buffer grows as needed.
		StringBuffer buffer = new StringBuffer(80);

		buffer.append(SERVER_ID);
		if (_serverId != null) buffer.append(_serverId.toString());
		buffer.append(";");

		buffer.append(PROJECT_ID);
		if (_projectId != null) buffer.append(_projectId.toString());
		buffer.append(";");

		buffer.append(RESOURCE_ID);
		if (_resourceId != null) buffer.append(_resourceId.toString());
		buffer.append(";");

		buffer.append(IS_ABSOLUTE_REF);
		// Writes the flag as "true" or "false", which the String constructor accepts when it reads
		// the text back.
		buffer.append(_isAbsoluteRef);
		buffer.append(";");

		buffer.append(ABSOLUTE_URL);
		if (_absoluteURL != null) buffer.append(_absoluteURL.toExternalForm());
		buffer.append(";");

		buffer.append(RELATIVE_URL);
		// The last field has no trailing ';'. Null fields are written as just their key, for
		// example "relativeURL=", and parse back as null.
		if (_relativeURL != null) buffer.append(_relativeURL.toExternalForm());

		return buffer.toString();
	}
	
	/**
	 * constant
	 */
	protected static final String SERVER_ID = "serverId=";

	/**
	 * constant
	 */
	protected static final String PROJECT_ID = "projectId=";

	/**
	 * constant
	 */
	protected static final String RESOURCE_ID = "resourceId=";

	/**
	 * constant
	 */
	protected static final String IS_ABSOLUTE_REF = "isAbsoluteRef=";

	/**
	 * constant
	 */
	protected static final String ABSOLUTE_URL = "absoluteURL=";

	/**
	 * constant
	 */
	protected static final String RELATIVE_URL = "relativeURL=";

	/**
	 * for Serializable
	 */	
	private static final long serialVersionUID = 8382119449631571708L;

}
