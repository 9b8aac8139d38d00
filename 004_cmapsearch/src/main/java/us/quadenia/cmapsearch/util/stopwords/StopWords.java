package us.quadenia.cmapsearch.util.stopwords;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

/**
 * Abstract class to allow static lookup of stop words, these are commonly
 * occurring and meaningless words such as 'an' 'a' etc, that should be ignored
 * by any sort of intelligent analysing algorithm.
 */

public abstract class StopWords {
    
    /**
     * Returns true if the given String is a defined stop word else false.
     */
    public static boolean isStopWord ( String word ) {
        // Lookup ignores case because keys are stored lowercased. A null word throws
        // NullPointerException.
        word = word.toLowerCase();
        if ( _stopList != null ) {
            return _stopList.containsKey( word );
        }
        return false;
    }
    
    public static Hashtable _stopList = new Hashtable();
    
    
    static Class stopWordsClass;
    
    
    /**
     * Set up the stopwords lookup hashtable when this class is first loaded.
     */
    static {
        try {
            Class cl = stopWordsClass == null ? ( stopWordsClass = classForName( "us.quadenia.cmapsearch.util.stopwords.StopWords" ) ) : stopWordsClass; 
            
            // Resolved relative to this class's package, so the file sits in a data folder beside
            // it. If it is absent the table stays empty and no word counts as a stop word.
            URL u = cl.getResource( "data/StopWords_en.txt" );
            if ( u == null ) {
                System.out.println( "StopWords:: couldn't find stopwords list !!!! ** WARNING **" );
            } else {
                InputStreamReader isr = new InputStreamReader( u.openStream() );
                BufferedReader reader = new BufferedReader( isr );
                String line;
                // Each whole line, untrimmed, becomes a key, so surrounding spaces become part of
                // it.
                while ( ( line = reader.readLine() ) != null ) {
                    line = line.toLowerCase();
                    _stopList.put( line, line );
                }
                reader.close();
            }
        } catch ( Exception e ) {
            // A read failure keeps the lines loaded before it.
            e.printStackTrace();
        }
    }
    
    static Class classForName ( String className ) {
        try {
            return Class.forName( className );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
