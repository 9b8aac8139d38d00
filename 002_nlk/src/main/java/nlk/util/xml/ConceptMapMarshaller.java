package nlk.util.xml;

import java.io.OutputStream;

import nlk.base.ConceptMap;

/** Writes a concept map to a stream in an XML format. */
public interface ConceptMapMarshaller {

	public void marshall(ConceptMap cmap, OutputStream os) throws MarshallingException;
}
