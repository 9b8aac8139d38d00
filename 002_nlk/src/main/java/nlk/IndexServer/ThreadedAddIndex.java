package nlk.IndexServer;

import edu.cyverix.io.CommHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import nlk.IndexServer.index.EncodedIndex;
import nlk.IndexServer.index.ISIndex;
import nlk.IndexServer.search.ResourceQuery;

/**
 * This thread handles input of index data from a new list source or queries from
 * a user.  
 *
 */
public class ThreadedAddIndex extends Thread 
{
    
	private Socket incoming;
    private int count;
    private String basedir;
    private ISIndex isi;
    
    public ThreadedAddIndex(Socket i, int c, ISIndex isiIn) 
	{
        incoming = i;
        count = c;
        isi = isiIn;
    }

    /** The classes that a query (a String and Vectors of Strings) and an index update (a Vector of Documents) carry; a String is read without one. */
    private static boolean isAcceptedClass(String name)
    {
        return name.equals("java.util.Vector")
            || name.equals("[Ljava.lang.Object;")
            || name.equals("org.apache.lucene.document.Document")
            || name.equals("org.apache.lucene.document.Field");
    }

    public void run() 
	{
        byte[] b = new byte[8192];
        FileOutputStream jarout = null;
        String jarfile = null;
        try 
		{
            InputStream inStream = incoming.getInputStream();
            int jarErr = 0;
            int jarSize = 0;
            basedir = isi.getTmpDir();
            jarfile = basedir + "temp" + count + ".jar";
			jarout = new FileOutputStream(jarfile);
			Vector index; 
            String serverName;
            String masterAcl = "none";
            boolean addIndex = false, updateIndex = false;

            int numread = 0;
	    
            // Read the header.
            numread = inStream.read(b, 0, 1);
            int slen = new Byte(b[0]).intValue();
            // A negative length byte is replaced by 11.
			if (slen < 0)
				slen = 11;	
            new DataInputStream(inStream).readFully(b, 0, slen);
            serverName = new String(b, 0, slen);

            // Did we just receive a query string to read or an index?
            // If it's the queryThread string, we're going to be reading
            // a query instead of an index.
            if (serverName.equals("queryThread"))
            {
                ObjectInputStream in = null;
                ObjectOutputStream out = null;
                Vector resourcesList = null;
                Vector conceptMapsList = null;
                String query = null;

                try
                {
                    // Create the input stream for reading the query.
                    in = CommHelper.filteredStream(inStream, ThreadedAddIndex::isAcceptedClass);
                    out = new ObjectOutputStream(incoming.getOutputStream());

                    query = (String) in.readObject();

                    // Read the resource list
                    resourcesList = (Vector) in.readObject();

                    // Read the concept maps list
                    conceptMapsList = (Vector) in.readObject();

                    System.out.println("ThreadedAddIndex::" + 
                        "Query starting resource query");
                        
                    ResourceQuery qry = new ResourceQuery(isi, query,
                        null, null, "", null, resourcesList, conceptMapsList, out);

                    qry.run();
                    
                    System.out.println("ThreadedAddIndex:  Done.");
                }
                catch (ClassNotFoundException cnfe)
                {
                    System.out.println("ThreadedAddIndex::" + 
                        "Reading query from socket, class not found execption " + cnfe);
                    cnfe.printStackTrace();
                }
                catch (Exception e)
                {
                    System.out.println("ThreadedAddIndex::Error trying to queryThread " + e);
                    e.printStackTrace();
                }
                finally
                {
                    if (inStream != null)
                        inStream.close();

                    if (jarout != null)
                        jarout.close();

                    if (in != null)
                        in.close();

                    if (out != null)
                        out.close();
                }

                // Return here because there's nothing else to do here.
                return;
            }

            numread = inStream.read(b, 0, 1);
            String test = new String(b, 0, 1);

            // Read the master ACL
            if ( (test.equals("T")) || (test.equals("F")) || (test.equals("C")) )
            {
                // Do nothing, because the ACL string has been left out and we should
                // just read the header info
            } 
            else 
            {
                slen = b[0] & 0xFF;
                new DataInputStream(inStream).readFully(b, 0, slen);
                masterAcl = new String(b, 0, slen);

                // Now read the header byte.
                numread = inStream.read(b, 0, 1);
            }

            // Is this an index update or a new index?
            String indexUpdate = new String(b, 0, 1);
            if (indexUpdate.equals("T")) 
			{
                System.out.println("ServerName is |" + serverName + "|.");
                numread = inStream.read(b);
                System.out.print("Reading");
                while (numread > 0) 
				{
                    jarout.write(b, 0, numread);
                    jarSize += numread;
                    numread = inStream.read(b);
                    System.out.print(count + " ");
                }
                System.out.println("\nDone.");
                System.out.println("Wrote " + jarSize + " bytes.");
                addIndex = true;
                updateIndex = false;
            }

            // Incremental update: the received data is a serialized Vector
            // that is passed to updateIndex.
            if (indexUpdate.equals("C"))
            {
				System.out.println("ServerName is |" + serverName + "|.");
                numread = inStream.read(b);
                System.out.print("Reading");
                while (numread > 0) 
				{
                    jarout.write(b, 0, numread);
                    jarSize += numread;
                    numread = inStream.read(b);
                    System.out.print(".");
                }
                System.out.println("\nDone.");
                System.out.println("Wrote " + jarSize + " bytes.");
                addIndex = false;
                updateIndex = true;
            } 
            else if (indexUpdate.equals("F")) 
			{
                // Index hasn't changed - update its last check time
                Date d = new Date();
                System.out.println("Index for " + serverName +
					" has not changed.  Last update is now " + d);
                isi._serverTime.put(serverName, d); 
                String indexDir = isi.getDir(serverName);
                if (indexDir != null) 
				{
                    String parent = indexDir.substring(0,
						indexDir.lastIndexOf(File.separator));
                    isi.writeTime(parent, d);
                }
                addIndex = false;
                updateIndex = false;
            }

            //Close the socket
            inStream.close();
            jarout.close();


            // Update the index
            if (addIndex) 
			{
                EncodedIndex eout = new EncodedIndex(jarfile, masterAcl);
                eout.setJarName(jarfile);
                isi.addToIndex(serverName, eout);
            } 
			else if(updateIndex) 
			{
                ObjectInputStream objinJar =
                    CommHelper.filteredStream(new FileInputStream(jarfile), ThreadedAddIndex::isAcceptedClass);
                index = (Vector) objinJar.readObject();
                objinJar.close();
                isi.updateIndex(serverName, masterAcl, index);
            }    

			// The temporary file is kept only when it was added as an index.
			if (!addIndex)
			{
				File f = new File(jarfile);
				f.delete();
			}
        } catch (IOException ioe) {
            System.out.println("Exception reading index data from client" + ioe);
            try { if (jarout != null) jarout.close(); } catch (IOException e) { }
            try { incoming.close(); } catch (IOException e) { }
            if (jarfile != null)
                new File(jarfile).delete();
        }
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
    }
}
