package nlk.util.xml.xtm;

/** The names shared by the XTM marshaller and unmarshaller. */
public interface XTMVocabulary
{
	String XTM_NS = "http://www.topicmaps.org/xtm/1.0/";
	String XLINK_NS = "http://www.w3.org/1999/xlink";

	/** ids of the topics that type the topics and association roles */
	String CONCEPT = "concept";
	String LINKING_PHRASE = "linkingPhrase";
	String FROM = "from";
	String TO = "to";
}
