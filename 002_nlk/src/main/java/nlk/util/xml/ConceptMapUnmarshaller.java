package nlk.util.xml;

import java.io.InputStream;

import nlk.base.ConceptMap;

/** Reads a concept map from a stream in an XML format. */
public interface ConceptMapUnmarshaller {

	public ConceptMap unmarshall(InputStream is) throws MarshallingException;
}
