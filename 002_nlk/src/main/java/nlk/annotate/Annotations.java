/*
 * Holds the annotation entities of a map in a transient vector. addAnnotationRef appends to it and
 * marks the object modified. updateHashtable stores the vector under "_annotations", and
 * updateTransients restores it after a read.
 */
package nlk.annotate;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Resource;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The annotations (post-it notes) of a map, stored as a part of the map's resource: a list of
 * AnnotateGraphicalEntity objects.
 */
public class Annotations extends Resource
{
	/**
	 * Initialised so that a newly built object accepts annotations before any read has happened.
	 */
	private transient Vector _annotations = new Vector();

	private static final String ANNOTATIONS_KEY = "_annotations";
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = 1L;

	public Annotations()
	{
		super(TRANSIENT_VARIABLE_COUNT);
	}

	public void addAnnotationRef(AnnotateGraphicalEntity age)
	{
		if (age == null)
			throw new NullPointerException("age");
		_annotations.addElement(age);
		setModified();
	}

	public int getNumAnnotations()
	{
		return _annotations.size();
	}

	public Enumeration getAnnotationRefs()
	{
		return _annotations.elements();
	}

	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		super.updateTransients();
		try {
			Vector v = (Vector) get(ANNOTATIONS_KEY);
			// A missing key gives an empty list instead of an error, so stored objects without
			// annotations still load.
			_annotations = (v == null) ? new Vector() : v;
		} catch (ClassCastException xcp) {
			throw new IncompatibleVersionXcp();
		}
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(ANNOTATIONS_KEY, _annotations);
	}
}
