/*
 * Serves one socket connection on its own thread. It reads a length-prefixed name, and when that
 * name is "queryThread" it reads a query and two Vectors as serialized objects, runs the query
 * against the local index, and streams back each hit the master ACL allows as a
 * ResourceSearchResult. Results go out through the synchronized saveObject, and the final flush in
 * run takes the same lock, so the two never interleave on the stream. The socket is closed when
 * run ends, whatever the outcome.
 */
package nlk.indexer;

import edu.cyverix.io.CommHelper;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.util.AcceptedClasses;

import org.apache.lucene.search.Hits;

/**
 * A query that is done in its own thread
 */
public class ThreadedQuery extends Thread {
	private Socket incoming;
	private int count;
	/**
	 * Stays null until a "queryThread" request is recognised; while it is null, saveObject drops
	 * results without sending them.
	 */
	private ObjectOutputStream _oos = null;


	public ThreadedQuery(Socket incoming, int count) {
		this.incoming = incoming;
		this.count = count;
	}
    /**
     * Writes one result as a serialized object; an IOException is only logged, so the caller goes
     * on sending later results.
     */
    public synchronized void saveObject(ResourceSearchResult obj) {
		if (_oos != null){
			try {
				_oos.writeObject(obj);
			} catch (IOException e) {
				System.out.println("ResourceQuery::IOException writing to output stream "+e);
				e.printStackTrace();
			}
		}
    }

	public void run() {
		byte[] bytes = new byte[8192];

		try {
			InputStream inStream = incoming.getInputStream();
			Byte byteLength = null;
			String serverName = null;
			int nextIndex = 0;

			// The first byte represents the length of the String containing the server identifier,
			// and then the identifier is read.

			// Only "queryThread" is handled: it runs a query and sends back the results

			inStream.read(bytes, nextIndex, 1);
			// The length byte is signed: a value above 127 gives a negative length, the read loop
			// is skipped and the String constructor throws, which ends in the generic catch below.
			byteLength = new Byte(bytes[0]);
			// read() must be called UNTIL the correct number of bytes is processed
			System.out.println("ByteLen is " + byteLength.intValue());
			int got = 0;
			while (got < byteLength.intValue()) {
				// A single read may return fewer bytes than asked, so each pass asks only for the
				// remainder; a negative return means the peer closed before the name was complete.
				int n = inStream.read(bytes, nextIndex + got, byteLength.intValue() - got);
				if (n < 0) {
					throw new EOFException();
				}
				got += n;
			}
			// Decoded with the platform default charset.
			serverName = new String(bytes, nextIndex, byteLength.intValue());
			System.out.println("Servername is " + serverName);

			if (serverName.equals("queryThread")) {
				int count = 0;
				// this is a query thread

				// connect it up
				ObjectInputStream ois = CommHelper.filteredStream(inStream, AcceptedClasses::isAccepted);
				String query = null;
				Vector access = null;
				Vector accept = null;
				Vector results;
				// Creating the ObjectOutputStream writes its stream header at once, and from here
				// on saveObject starts sending.
				_oos = new ObjectOutputStream(incoming.getOutputStream());

				// Objects must arrive in this order: query String, access Vector, accept Vector; a
				// wrong type fails the cast with ClassCastException, caught by the outer generic
				// handler.
				query = (String) ois.readObject();
				access = (Vector) ois.readObject();
				accept = (Vector) ois.readObject();

				// now run the query locally and send back the results
				results = new Vector();
				try {
					Hits hits;
					MasterACL acl;

					CMQuery.init();
					hits = CMQuery.getLocalHits(query);

					System.out.println(hits.length() + " total matching documents");
					for (int i = 0; i < hits.length(); i++) {
						// check the user has permission to see it

						String sid = hits.doc(i).get("sid");
						String pid = hits.doc(i).get("pid");
						String rid = hits.doc(i).get("rid");

						acl = CMIndex.masterAcl;
						// With no master ACL set, no hit is sent.
						if (acl != null && acl.checkPermission(access, pid)) {
							String descr = "";
							String name = "";

							descr = hits.doc(i).get("desc");
							name = hits.doc(i).get("title");
							String mimeType = hits.doc(i).get("mimeType");
							Float score = new Float(hits.score(i));

							ResourceSearchResult res =
									new ResourceSearchResult(
											name,
											descr,
											new nlk.base.MIMEType(mimeType),
											sid,
											pid,
											rid,
											score,
											null,
											hits.doc(i).toString());
							saveObject(res);
							count++;
							// count rises after each send, so the check trips after the 2001st
							// result; a marker result with score -1 and ids "0" then follows.
							if (count > 2000) {
								System.out.println("Returning with max results");
								saveObject(new ResourceSearchResult("Maximum number of Results reached",
																						"please add more terms to refine your search",
																						   new nlk.base.MIMEType("x-unknown/x-unknown"),
																						   "0", "0", "0", new Float(-1), null, "nodata"));
								// Returning here still runs the CMQuery.close finally and the
								// outer finally that flushes and closes the socket.
								return;
							}
						}
					}
				} catch (Exception e) {
					// print this out
					System.out.println("caught a " + e.getClass() + "\n with message: " + e.getMessage());
					e.printStackTrace();
				}
				finally {
					// close the index stream
					try {
						// Runs whether the hit loop ends, throws or returns at the limit; a
						// RuntimeException from closing is ignored.
						CMQuery.close();
					}
					catch(RuntimeException re) {}
				}
				System.out.println("Done.");
			}
		} catch (ClassNotFoundException cnfe) {
			System.out.println("ThreadedQuery::Reading query from socket, class not found execption "+cnfe);
			cnfe.printStackTrace();
		} catch (IOException e) {
			System.out.println("Exception reading index data from client" + e);
		} catch (Exception e) {
			System.out.println(" ThreadedQuery caught an exception: " + e);
		} finally {
			try {
				synchronized (this) {
					if (_oos != null) {
						_oos.flush();
					}
				}
			} catch (IOException e) {
				System.out.println("ThreadedQuery::IOException flushing output stream " + e);
			}
			try {
				incoming.close();
			} catch (IOException e) {
			}
		}
	}
}
