/*
 * Runs as the job queued last on an indexing thread pool and finishes the run only once that pool
 * reports no work left. It then removes the notFinished marker, logs and writes the elapsed time
 * and rate, stores index metadata, optimizes the index and marks it ready. While the pool still
 * has work, it sleeps and queues a fresh copy of itself. When given a second pool, it restarts the
 * timer and hands that pool its own end job, so the two pools finish one after the other.
 */
package nlk.indexer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class MarkEndJob implements Runnable
{
	String _indexFileName;
	ThreadPool _tp;
	ThreadPool _hp;

	public MarkEndJob(String indexFileName, ThreadPool tp, ThreadPool hp)
	{
		_indexFileName = indexFileName;
		_tp = tp;
		_hp = hp;
	}

	public void run()
	{
		// Keeps the directory part, including the trailing separator; with no separator,
		// lastIndexOf gives -1 and the prefix is empty.
		String fileName = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator) + 1);
		if(_tp.poolEmpty())
		{
			try
			{
				File notFinished = new File(fileName + "notFinished");
				if(notFinished.exists())
				{
					notFinished.delete();
				}
			}
			catch(Exception e)
			{
				System.out.println("Could not write markStart file " + e);
			}
	
			CMIndex._endTime = new Date();
			double timeMillis = CMIndex._endTime.getTime() - CMIndex._startTime.getTime();
			double timeMinutes = (timeMillis / (1000.0 * 60));
			double timeSeconds = (timeMillis / 1000.0);
			int totalResources = 0;
	
			String timingFilename;
			// A non-null second pool marks the first pass; the chained job gets null, so it uses
			// the other file and total and ends the chain.
			if(_hp != null)
			{
				timingFilename = "timing.txt";
				totalResources = CMIndex._totalResources;
			}
			else
			{
				timingFilename = "hmtlTiming.txt";
				totalResources = CMIndex._totalHTMLResources;
			}
			// Example: 600 resources in 120000 ms gives 2.0 minutes @ 5.0 resources/sec.
			String timingMessage = "Indexing took " + timeMinutes
				+ " minutes @ " + (totalResources / timeSeconds)
				+ " resources/sec.";
			System.out.println(timingMessage);
	
			try
			{
				BufferedWriter bWriter = new BufferedWriter(new FileWriter(timingFilename));
				bWriter.write(timingMessage + "\n");
				bWriter.flush();
				bWriter.close();
			}
			catch(IOException e)
			{
				System.out.println("Error writing timing " + e);
			}
	
			// Write out the file metaData to disk.
			CMIndex._indexInfo.store();
	
			// and optimize the index.
			CMIndex.optimize();
			if(CMIndex._isf != null)
				CMIndex._isf.setIndexChanged(true);
	
			CMIndex.setReady(true);
			if(_hp != null)
			{
				//Restart the timer for the html pool
				CMIndex._startTime = new Date();
	
				//Send the hmtlPool a markEndJob when everything is done
				_hp.addJob(new MarkEndJob(_indexFileName, _hp, null));
				//Start the html pool draining
				_hp.start();
			}
		}
		else
		{
			System.out.println("The pool is not empty, so wait and minute and add the endJob again");
			_tp.showPending();

			//Wait, then queue the end job again.
			try
			{
				// Blocks the pool thread running this job for 30 seconds before requeueing.
				Thread.sleep(30000);
			}
			catch(InterruptedException ie)
			{
				System.out.println("endJob sleep interrupted.");
			}

			_tp.addJob(new MarkEndJob(_indexFileName, _tp, _hp));
			return;
		}
	}
}
