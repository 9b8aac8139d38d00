package nlk.util.xml.xcm;

/** Marks the classes that read and write the XCM form of a concept map. */
public interface XCMVocabulary {
}
