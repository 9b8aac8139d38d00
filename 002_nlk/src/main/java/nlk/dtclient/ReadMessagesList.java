/*
 * Tracks which message IDs of one discussion thread have been read, loading them from a text file
 * on construction and writing them back on saveList. The file holds a header line, then the thread
 * ID line, then one message ID per line. I/O failures are printed, not thrown, so a failed load
 * leaves the set empty or partial.
 */
package nlk.dtclient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Iterator;

public class ReadMessagesList 
{

	public static final String DT_FILE_HEADER = "*[dt-file]*";		
	protected String _dtId;
	protected File   _listFile;
	/**
	 * Set semantics collapse duplicate IDs, and order is not kept, so saved lines follow the hash
	 * iteration order.
	 */
	private HashSet _listOfReadMsg;
	
	public ReadMessagesList(String dtId, File listFile)
	{
		_dtId     = dtId;
		_listFile = listFile;
		_listOfReadMsg = new HashSet();
		loadListOfReadMessages();
	}

	public boolean containsMessageID(String msgId)
	{
		return _listOfReadMsg.contains(msgId);		
	}

	public void addMessageID(String msgId)
	{
		_listOfReadMsg.add(msgId);
	}
	
	public void saveList() 
	{
		try
		{
			// A null file or a directory makes saving a silent no-op; an existing file is
			// overwritten in full.
			if((_listFile != null) && !_listFile.isDirectory())
			{
				BufferedWriter bw;
				
				System.out.println("Writing file: " + _listFile.getAbsolutePath());
				bw = new BufferedWriter(new FileWriter(_listFile));
				
				bw.write(DT_FILE_HEADER);
				bw.write('\n');
				bw.write(_dtId);
				bw.write('\n');
				
				for(Iterator it = _listOfReadMsg.iterator(); it.hasNext(); )
				{
					bw.write(it.next().toString());
					bw.write('\n');
				}
				
				bw.close();
			}
		}
		catch(Exception e)
		{
			System.err.println("Exception Thrown when writting file of list of read messages.");
			e.printStackTrace();
		}		 		
	}

	private void loadListOfReadMessages() 
	{
		BufferedReader br;

		if ((_listFile != null) && _listFile.exists() && _listFile.isFile())
		{
			try
			{
				br = new BufferedReader(new FileReader(_listFile));

				// The two header lines are skipped without checking what they contain.
				br.readLine(); // <DT_FILE_HEADER>
				br.readLine();// <_dtId>

				String line = br.readLine();
				while(line != null)
				{
					_listOfReadMsg.add(line);
					line = br.readLine();
				}
				
				br.close();
			}
			catch (Exception e)
			{
				System.err.println("Exception Thrown when reading file of list of read messages.");
				e.printStackTrace();
			}
		}
	}
}
