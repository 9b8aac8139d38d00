/*
 * Packages a list of search results for clipboard or drag-and-drop transfer. The constructor turns
 * each web result into a temporary .url shortcut file and each resource result into a LinkEntry.
 * That entry's folder path is fetched through a synchronous event exchange, falling back to the
 * local private server. getTransferData hands out the raw result Vector or the built entries
 * according to the requested flavor, and the offered flavor list depends on whether an ObjectId
 * was given.
 */
package nlk.indexer;

import core.util.EventSynchronizer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.resio.PrivServer;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

public class TransferableSearchResults extends Vector implements Transferable, ClipboardOwner {
	/**
	 * Lazily filled class caches used when building flavors; loadClass runs only while a cache is
	 * null.
	 */
	private static Class cachedObjectIdClass;
	private static Class cachedTransferableSearchResultsClass;

	public static final String TSR_NAME = "TransSearchResults";
	/**
	 * At static initialisation the cache field is still null, so loadClass runs here once; a
	 * missing class surfaces as NoClassDefFoundError.
	 */
	public static final DataFlavor TSR_FLAVOR = new DataFlavor(cachedTransferableSearchResultsClass == null ? (cachedTransferableSearchResultsClass = loadClass("nlk.indexer.TransferableSearchResults")) : cachedTransferableSearchResultsClass, TSR_NAME);
	private DataFlavor SERVER_ID_FLAVOR = null;
	protected DataFlavor flavors[];

	/**
	 * The Vector given to the constructor, returned as is for TSR_FLAVOR.
	 */
	private Vector _searchResults = null;
	private Vector _fileList = null;
	private PrivServer _server = null;
	/**
	 * Holds one entry per web or resource result that converted without exception; CBR results and
	 * failed conversions add nothing, so it may be shorter than _searchResults.
	 */
	private Vector _folderEntries = null;

	/* Take a list of results. Create a transferable and also create the references for later retreival*/
	public TransferableSearchResults(ObjectId objectId, Vector searchResults) {
		_server = PrivServer.getPrivServer();

		_searchResults = searchResults;
		_folderEntries = new Vector(searchResults.size());

		Enumeration enumeration = searchResults.elements();


		while (enumeration.hasMoreElements() == true) {
			SearchResult searchResult = (SearchResult)enumeration.nextElement();

			if (searchResult instanceof WebSearchResult){
				WebSearchResult wsr = (WebSearchResult)searchResult;
				_folderEntries.add(new FileSystemEntry(tempURLAlias(wsr.getName(), wsr.getUrl()), wsr.getIcon()));
			}
			else if (searchResult instanceof ResourceSearchResult){
				// Get folderpath from all over the place...danger, danger
				try{
					ResourceSearchResult rsr = (ResourceSearchResult)searchResult;

					// Each 'a' and '-' in the server id becomes ':' before it is parsed as an
					// ObjectId; pid and rid are parsed unchanged.
					String sid = rsr.getSid().replace('a',':').replace('-',':');
					ObjectId serverId = new ObjectId(sid);
					ObjectId ownerId = new ObjectId(rsr.getPid());
					ObjectId resourceId = new ObjectId(rsr.getRid());
					ResourceReference resref = new ResourceReference(serverId,ownerId, resourceId);

					GetFolderPathToResourceRepEvt fptrre = null;

					try {
						// Any failure in the event exchange is logged and leaves fptrre null,
						// which sends control to the local fallback below.
						GetFolderPathToResourceEvt replyEvt = new GetFolderPathToResourceEvt(IndexerMod.getIndexerMod(), serverId, ownerId, resourceId, "none", "none", true);
						EventSynchronizer synch = new EventSynchronizer(IndexerMod.getIndexerMod()._core, IndexerMod.getIndexerMod());
						synch.addEventToPost(replyEvt);
						synch.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
						synch.setNrExpectedReplies(1);
						synch.setTimeout(-1);
						synch.go(0, 17);

						fptrre = (GetFolderPathToResourceRepEvt)synch.getReplyEvent();
					}
					catch (Exception e) {
						System.out.println("TransferrableSearchResutls::Getting folder path "+e);
						e.printStackTrace();
					}

					Vector folderPath=null;

					// Order of preference: the path from the reply event, then the private
					// server's own lookup when the result lives on that server, else a null path.
					if(fptrre!=null && fptrre._folderPath!=null){
						folderPath = fptrre._folderPath;
					}
					else{
						if(serverId.equals(PrivServer.getPrivServer().getServerId())){
							folderPath = PrivServer.getPrivServer().getFolderPathToResource(ownerId,resourceId);
						}
						else{
							folderPath = (Vector)null;
						}
					}

					ResourceLink newRl = new ResourceLink(resref,rsr.getName(),rsr.getDesc(),rsr.getName(),rsr.getMIMEType(),folderPath);
					_folderEntries.add(new LinkEntry(newRl, IconMapper.getAssociatedResourceGroupKey(rsr.getMIMEType().toString())));
				}
				catch (Exception e){
					System.out.println("Exception dragging resource result: "+e);
					e.printStackTrace();
				}
			}
			else if (searchResult instanceof CBRSearchResult){
			}
		}

		// With an ObjectId, three flavors are offered, the first named by the id's string form;
		// without one, only TSR_FLAVOR is offered.
		if (objectId!=null){
			SERVER_ID_FLAVOR = new DataFlavor(cachedObjectIdClass == null ? (cachedObjectIdClass = loadClass("nlk.base.ObjectId")) : cachedObjectIdClass, objectId.toString());
			flavors = new DataFlavor [] {SERVER_ID_FLAVOR, TSR_FLAVOR, FolderEntry.FOLDER_ENTRIES_FLAVOR};
		}
		else{
			flavors = new DataFlavor [] {TSR_FLAVOR};
		}
	}

	/**
	 * Replaces every character that is neither a letter, a digit nor a space with '-', keeping the
	 * length; for example "a/b c?" becomes "a-b c-".
	 */
	public String checkValidity(String s){
		StringBuffer buff = new StringBuffer(s);

		for(int charIndex = 0 ; charIndex<buff.length() ; charIndex++){
			if(!Character.isLetterOrDigit(buff.charAt(charIndex)) && buff.charAt(charIndex)!=' '){
				buff.deleteCharAt(charIndex);
				buff.insert(charIndex,'-');
			}
		}

		return buff.toString();
	}

	/**
	 * Writes the shortcut into the system temp directory as the cleaned name plus ".url", marked
	 * for deletion when the JVM exits. It returns null if writing fails, and that null is what the
	 * constructor passes to FileSystemEntry. Two names that clean to the same text share one file,
	 * the later write replacing the earlier.
	 */
	public File tempURLAlias(String name, String remoteURL) {
		File urlFile = null;

		// Create internet shortcut, Microsoft style
		try{
			String tmpDirName = System.getProperty("java.io.tmpdir");
			String valName = checkValidity(name);
			urlFile = new File(tmpDirName+File.separator+valName+".url");
			urlFile.deleteOnExit();
			FileOutputStream os =  new FileOutputStream(urlFile);
			PrintWriter op = new PrintWriter(os);
			op.println(remoteURL);
			op.println("[DEFAULT]");
			op.println("BASEURL="+remoteURL);
			op.println("[InternetShortcut]");
			op.println("URL="+remoteURL);
			op.close();
			os.close();
		}
		catch(IOException ioe){
			System.out.println("Threw an ioexecption making temp url file "+remoteURL+" : "+ioe);
			return null;
		}
		return urlFile;
	}

	/**
	 * Support is decided by the human-presentable name alone, so any flavor named TSR_NAME is
	 * accepted whatever its representation class, and any other name is rejected.
	 */
	public boolean isDataFlavorSupported(DataFlavor df) {
// The System Flavor is not the same class
		String flavorName = TSR_NAME;
		String dfnm = df.getHumanPresentableName();

		return flavorName.equals(dfnm);
	}


	/**
	 * Flavors are matched with DataFlavor.equals, not by name; anything other than the
	 * folder-entries or TSR flavor, including SERVER_ID_FLAVOR, throws UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
		if(df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR)){
			return _folderEntries;
}
		else if(df.equals(TSR_FLAVOR)){
			return _searchResults;
}
		else {
			throw new UnsupportedFlavorException(df);
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * Losing clipboard ownership needs no action here.
	 */
	public void lostOwnership(Clipboard cb, Transferable t) {
	}

	// Collect all search results into a list
	private Vector getFileList() {
		// Returns a new Vector with every result in order; each resource result's ids are also
		// parsed as ObjectIds, and an exception there is printed after the result has already been
		// added.
		Vector fileList = new Vector();
		for (int i = 0; i < _searchResults.size(); i++) {
			try {
				SearchResult sr = (SearchResult) _searchResults.elementAt(i);
				fileList.add(sr);
				if (sr instanceof ResourceSearchResult) {
					ResourceSearchResult rs = (ResourceSearchResult) sr;
					ObjectId sid = new ObjectId(rs.getSid());
					ObjectId pid = new ObjectId(rs.getPid());
					ObjectId rid = new ObjectId(rs.getRid());
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return fileList;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the call can
	 * sit in static field initialisers.
	 */
	static Class loadClass(java.lang.String className) {
	  try {
		return Class.forName(className);
	  } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	  }
	}
}
