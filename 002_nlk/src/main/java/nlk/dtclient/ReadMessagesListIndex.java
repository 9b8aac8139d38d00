/*
 * Maps discussion-thread IDs to files under baseDir/DTs, each file holding a ReadMessagesList, and
 * persists that mapping in a dt-index file of "dtId fileName" lines after a header. On
 * construction the index is loaded if it exists. Otherwise it is rebuilt by scanning the directory
 * for files that start with the thread-file header, and then saved. Asking for an unknown thread
 * picks a fresh random file name, records it and rewrites the index at once.
 */
package nlk.dtclient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

public class ReadMessagesListIndex
{
	private static final String DEFAULT_DIR = "DTs";
	private static final String INDEX_FILE_NAME = "dt-index";
	private static final String DT_INDEX_FILE_HEADER = "*[dt-index-file]*";
	private static final String NEW_LINE = "\n";

	protected File _cacheDirectory;
	protected File _indexFile;
	
	private Hashtable _dtFileIndex;	

	public ReadMessagesListIndex(File baseDir)
	{
		_cacheDirectory = new File(baseDir, DEFAULT_DIR);
		_indexFile = new File(_cacheDirectory, INDEX_FILE_NAME);
		_dtFileIndex = new Hashtable();

		if(!_cacheDirectory.exists())
		{
			_cacheDirectory.mkdirs();
		}

		// If mkdirs fails or baseDir/DTs is a plain file, nothing is loaded or built and the table
		// stays empty.
		if(_cacheDirectory.isDirectory())
		{
			if(_indexFile.exists() && _indexFile.isFile())
			{
				loadIndex();
			}
			else
			{
				generateIndex();
				saveIndex();
			}
		}
	}

	public ReadMessagesList getReadMessagesList(String dtId)
	{
		// A list is returned for every ID because the file lookup never yields null; the list file
		// itself is only created when that list is saved.
		File fileName = getReadMessagesListFile(dtId);
		ReadMessagesList aux = null;

		if(fileName != null)
		{
			aux = new ReadMessagesList(dtId, fileName);
		}

		return aux;
	}

	private File getReadMessagesListFile(String dtId)
	{
		File file = null;
		IndexEntry entry = (IndexEntry)_dtFileIndex.get(dtId);
		
		if(entry == null)
		{
			String fileName = generateFileName();
			boolean end = false;
			
			// The loop ends only with a name that no file in the directory has and that no entry
			// uses. Hashtable.containsValue tests each stored IndexEntry against the String
			// through IndexEntry.equals, which compares file names case-insensitively.
			while(!end)
			{				
				if(!_dtFileIndex.containsValue(fileName))
				{
					file = new File(_cacheDirectory, fileName);
					
					if(!file.exists())
					{
						end = true;
					}
				}

				if(!end)
				{
					fileName = generateFileName();
				}
			}

			addEntryToIndex(new IndexEntry(dtId, fileName));
			// Saving right away keeps the new name reserved across restarts, even before the list
			// file exists.
			saveIndex();
		}
		else
		{
			file = new File(_cacheDirectory, entry.getFileName());
		}
		
		return file;
	}	

	private String generateFileName()
	{
		Random ran;
		int len;
		char[] fileName;
		
		ran = new Random();
		// nextInt(8) gives 0..7, so the length is 1..8; for example, 2 gives a three-letter name
		// of lowercase letters.
		len = 1 + ran.nextInt(8); // select a length between 1 and 8
		fileName = new char[len];
		
		for (int i = 0; i < len; ++i)
		{
			fileName[i] = (char)('a' + ran.nextInt(26));
		}
		
		return new String(fileName);
	}

	private void generateIndex()
	{
		if(_cacheDirectory.isDirectory())
		{
			File[] files = _cacheDirectory.listFiles();
			BufferedReader reader;
			String line;
				
			if(files == null)
			{
				return;
			}
		
			for(int i = 0; i < files.length; i++)
			{
				try
				{
					// Files whose first line is not the thread-file header are skipped, including
					// dt-index itself. For the rest, the second line gives the thread ID.
					reader = new BufferedReader(new FileReader(files[i]));
				
					// check for valid dt file
					if(ReadMessagesList.DT_FILE_HEADER.equals(reader.readLine()))
					{		
						// obtain dt id
						line = reader.readLine();

						if(line != null)
						{
							addEntryToIndex(new IndexEntry(line, files[i].getName()));
						}
					}

					reader.close();
				}
				catch(Exception e)
				{
					// A file that cannot be read is reported, and the scan moves on to the next
					// one.
					e.printStackTrace();
				}
			}
		}
	}

	private void saveIndex()
	{
        if((_indexFile != null) && !_indexFile.isDirectory())
		{
			try
			{
				BufferedWriter writer = new BufferedWriter(new FileWriter(_indexFile));
				Enumeration en = _dtFileIndex.elements();

				writer.write(DT_INDEX_FILE_HEADER);
				writer.write(NEW_LINE);
				
				while(en.hasMoreElements())
				{
					writer.write(en.nextElement().toString());
					writer.write(NEW_LINE);
				}
				
				writer.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void loadIndex()
	{
		BufferedReader reader = null;
		String line;

		if((_indexFile != null) && _indexFile.exists() && _indexFile.isFile())
		{
			try
			{
				reader = new BufferedReader(new FileReader(_indexFile));
				
				// A wrong header leaves the index empty; it is not regenerated.
				if(DT_INDEX_FILE_HEADER.equals(reader.readLine()))
				{
					line = reader.readLine();

					while(line != null)
					{
						// A line with fewer than two space-separated tokens, including a blank
						// one, throws IllegalArgumentException. That ends loading at that line,
						// and earlier entries are kept.
						addEntryToIndex(new IndexEntry(line));
						line = reader.readLine();
					}
				}
				
				reader.close();
			}
			catch(RuntimeException re)
			{
				re.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private synchronized void addEntryToIndex(IndexEntry entry)
	{
		// The first entry for a thread ID wins; later ones with the same ID are dropped.
		if((entry != null) && !_dtFileIndex.containsKey(entry.getDTId()))
		{
			_dtFileIndex.put(entry.getDTId(), entry);
		}
	}

	private class IndexEntry
	{
		private String _dtId;
		private String _serverId;
		private String _projectId;
		private String _fileName;
		private String _strRep;
		
		public IndexEntry(String dtId, String fileName)
		{
			_dtId = dtId;
			_fileName = fileName;
		}

		/**
		 * Parses "dtId fileName", ignoring any tokens past the second, and keeps the line verbatim
		 * as the string form.
		 */
		public IndexEntry(String strRep)
		{
			StringTokenizer st;
			
			_strRep = strRep;
			st = new StringTokenizer(strRep, " ");

			if(st.hasMoreTokens())
			{
				_dtId = st.nextToken();

				if(st.hasMoreTokens())
				{
					_fileName = st.nextToken();
				}
				else
				{
					throw new IllegalArgumentException("strRep");
				}
			}
			else
			{
				throw new IllegalArgumentException("strRep");
			}
		}

		public String getDTId()
		{
			return _dtId;
		}

		public String getFileName()
		{
			return _fileName;
		}

		public int hashCode()
		{
			return _fileName.hashCode();
		}
		
		public boolean equals(Object obj)
		{
			boolean res = false;
			String toCompare = null;
			
			if(obj instanceof IndexEntry)
			{
				toCompare =  ((IndexEntry)obj)._fileName;
			}
			else if(obj instanceof String)
			{
				toCompare = (String)obj;
			}

			if(toCompare != null)
			{
				res = _fileName.equalsIgnoreCase(toCompare);
			}
			
			return res;
		}

		/**
		 * Lazily builds "dtId fileName", the same line format that loadIndex parses back, for
		 * example "t1 abc".
		 */
		public synchronized String toString()
		{
			if(_strRep == null)
			{
				// generate the string rep
				StringBuffer sb = new StringBuffer();
				sb.append(_dtId);
				sb.append(' ');
				sb.append(_fileName);
				
				_strRep = sb.toString();
			}
			
			return _strRep;
		}
	}
}
