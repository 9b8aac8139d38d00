package nlk.IndexServer.index;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.FilterIndexReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * class IndexStatistics
 * This class examines the fields in a lucene index and tallies up the number
 * of objects of various types.
 */
public class IndexStatistics 
{
    private int _numTotalDocs = 0;
    private int _numConceptMaps;
    private double _avgCMSize;
    private int _numPropositions;
    private int _numImages;
    private int _numTextDocs;
    private int _numPDF;
    private int _numWord;
    private int _numProjects; 
    private boolean _completed;


    public IndexStatistics()
	{
		_numConceptMaps = 0;
        _numPropositions = 0;
        _numImages = 0;
        _numTextDocs = 0;
        _numPDF = 0;
        _numWord = 0;
        _numProjects = 0;
        _avgCMSize = 0;
		_completed = false;
    }
	
	/**
	 * add
	 * Add up the values including those from the passed-in object to
	 * the values in this object
	 *
	 * @param is - the IndexStatistics object to read the values from
	 */
	public void add(IndexStatistics is)
	{
		_numTotalDocs += is._numTotalDocs;
		_numConceptMaps += is._numConceptMaps;
		_numPropositions += is._numPropositions;
		_numImages += is._numImages;
		_numTextDocs += is._numTextDocs;
		_numPDF += is._numPDF;
		_numWord += is._numWord;
		_numProjects += is._numProjects;
        if (_numConceptMaps > 0)
            _avgCMSize = (_avgCMSize * (_numConceptMaps - is._numConceptMaps)
                + is._avgCMSize * is._numConceptMaps) / _numConceptMaps;
	}

    public IndexStatistics(String indexPath) 
	{
        this();
        gatherStatistics(indexPath);
		System.out.println(report());
    }

    public String report() 
	{
        return "total docs = " + _numTotalDocs + "\n"
			+ "concept maps = " + _numConceptMaps + "\n"
			+ "average cm size = " + _avgCMSize + "\n"
			+ "propositions = " + _numPropositions + "\n"
			+ "images = " + _numImages + "\n"
			+ "text docs = " + _numTextDocs + "\n"
			+ "PDF docs = " + _numPDF + "\n"
			+ "word docs = " + _numWord + "\n" 
			+ "projects = " + _numProjects; 
    }

	public boolean hasCompleted()
	{
		return _completed;
	}
	
    public void gatherStatistics(String indexPath) 
	{
        IndexSearcher searcher = null;
        try 
		{
            FilterIndexReader fir = new FilterIndexReader(IndexReader.open(indexPath));
            _numTotalDocs = fir.numDocs();
            fir.close();

            searcher = new IndexSearcher(indexPath);

            //Find out how many concept maps there are
            Query q = QueryParser.parse("x", "cmap", new StandardAnalyzer());
            Hits hits = searcher.search(q);
            _numConceptMaps = hits.length();

            //What is the average size of the indexed concept maps?
            if (_numConceptMaps > 0) 
			{
                //Go through each of the concept maps and find the number of concepts
                //in each one.
                int totalConcepts = 0;

                if (hits != null) 
				{
                    for (int ii = 0; ii < hits.length(); ii++) 
					{
                        String concepts = hits.doc(ii).get("idConcepts");
                        if (concepts != null) 
						{
                            int conceptCount = getNumConceptsFromString(concepts);
                            totalConcepts += conceptCount;
                        }
                    }
                }
                _avgCMSize = (double) totalConcepts / _numConceptMaps;
            }

            //How many text docs are there?
            q = QueryParser.parse("x", "text", new StandardAnalyzer());
            hits = searcher.search(q);
            _numTextDocs = hits.length();

            //How many PDF files?
            q = QueryParser.parse("x", "pdf", new StandardAnalyzer());
            hits = searcher.search(q);
            _numPDF = hits.length();

            //How many word docs?
            q = QueryParser.parse("x", "msword", new StandardAnalyzer());
            hits = searcher.search(q);
            _numWord = hits.length();

            //How many projects?
            q = QueryParser.parse("x", "project", new StandardAnalyzer());
            hits = searcher.search(q);
            _numProjects = hits.length();

            //How many propositions?
            q = QueryParser.parse("x", "cmProp", new StandardAnalyzer());
            hits = searcher.search(q);
            _numPropositions = hits.length();
            _numTotalDocs -= _numPropositions;

            q = QueryParser.parse("x", "proposition", new StandardAnalyzer());
            hits = searcher.search(q);
            int tempProps2 = hits.length();
            _numTotalDocs -= tempProps2;

            //How many images?
            q = QueryParser.parse("x", "image", new StandardAnalyzer());
            hits = searcher.search(q);
            _numImages = hits.length();
			
			_completed = true;
        } 

		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} 
		finally
		{
			if (searcher != null)
			{
				try
				{
					searcher.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
    }

    private int getNumConceptsFromString(String s) 
	{
        int count = 0;
        StringTokenizer st = new StringTokenizer(s, "}");
        while (st.hasMoreTokens()) 
		{
            st.nextToken();
            count++;
        }
        //Subtract one from any non-zero token count
        if (count == 0)
		{
            return count;
        } 
		else 
		{
            return count - 1;
        }
    }
}
