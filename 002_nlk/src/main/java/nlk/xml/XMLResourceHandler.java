package nlk.xml;

import core.base.Core;
import core.base.CoreWnd;
import core.util.EventSynchronizer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.MyFileChooser;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.xml.ResourceHandler;

/**
 * Implementation of the nlk.util.xml.ResourceHandler interface.
 */
public class XMLResourceHandler implements ResourceHandler {

	private Core _core;
	private XMLMod _module;
	
	/**
	 * Whether exported resources are only referenced by their URL,
	 * without copying their file(s).
	 */
	private boolean _autoSave;
	
	/**
	 * Where to save the exported resource file(s).
	 */
	private String _baseLocation;
	
	/**
	 * Name or directory to which the resource files will be
	 * saved, if requested.
	 */
	private String _saveName;
	
	/**
	 * Whether resources that are URLs shall be referenced by the URL they
	 * point to instead of being saved as files.
	 */
	private boolean _saveAsUrl;
	
	private MyFileChooser _mfc;
	
	/**
	 * @param core core reference
	 * @param module module reference
	 * @param baseLoc where to save the exported resource files. If null,
	 * 		  resources are only referenced by their URL
	 * @param saveName name or directory to which the resource files will be
	 * 		  saved
	 * @param saveAsURL whether to save URLs as files or URLs
	 */
	public XMLResourceHandler (Core core, XMLMod module, String baseLoc, String saveName, boolean saveAsURL) {
		_core = core;
		_module = module;
		_saveAsUrl = saveAsURL;
		
		if (baseLoc != null) {
			_autoSave = false;
			_baseLocation = baseLoc;
			// remove the trailing backslash, if exists
			if (baseLoc.endsWith("\\") ) 
				_baseLocation = baseLoc.substring(0,baseLoc.length()-1);
		} else {
			_autoSave = true;
		}
		// saveName must not be null. "report.xml" becomes "report". A name that starts with its
		// only dot, like ".cfg", is kept whole because index must be above 0.
		int index = saveName.indexOf('.');
		if (index > 0) {
			// attachment goes inside a directory with the name of the attached doc
			_saveName = saveName.substring(0, index);
		} else {
			_saveName = saveName;
		}
		_mfc = new MyFileChooser();
	}
	
	/**
	 * @param core core reference
	 * @param module module reference
	 * @param saveAsURL whether URLs are to be saved as files or URLs
	 */
	public XMLResourceHandler (Core core, XMLMod module, boolean saveAsURL) {
		_core = core;
		_module = module;
		_saveAsUrl = saveAsURL;
		_autoSave = true;
		_mfc = new MyFileChooser();
	}

	
	/** 
	 * Takes a resource link and returns a URL to the resource it points
	 * to. 
	 * @param resLink ResourceLink object representing the resource 
	 * that we are getting the URL for
	 * @return resource's URL
	 */
	public URL resource (ResourceLink resLink) throws IOException {
		if (resLink == null)
			throw new NullPointerException("ResourceHandler: Passed a null ResourceLink.");
		
		URL url = null;
		GetResourceReaderEvt evt = new GetResourceReaderEvt(_module, resLink.getResourceReferenceRef().getServerId(), 
			resLink.getResourceReferenceRef().getProjectId(), resLink.getResourceReferenceRef().getResourceId(),
			"guest", "guest", null);
		
		EventSynchronizer synchr = null;
		GetResourceReaderRepEvt repevt = null;
		
		try {
			// post a request for this resource's ResourceReader
			synchr = new EventSynchronizer(_core, _module);		
			synchr.addEventToPost(evt);
			synchr.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			synchr.setNrExpectedReplies(1);
			synchr.setTimeout(-1);
			synchr.go(0, 17);
			repevt = (GetResourceReaderRepEvt)synchr.getReplyEvent(); 	
				
		
			// A null reader leaves url null, which is reported just below.
			if (repevt._resourceReader != null) {
				url = repevt._resourceReader.getURLToResource();
			}
			
		} catch (Exception e) {
			System.out.println("ResourceHandler: Error getting URL to resource.");
			// Any failure during the lookup, including a wrong reply type, surfaces as
			// FileNotFoundException.
			throw new FileNotFoundException("ResourceHandler: Error getting URL to resource.");
		}

		
		if (url == null)
			throw new FileNotFoundException("ResourceHandler: Failed to find resource url for a resource.");
		
		System.out.println("ResourceHandler: URL started with:"+url.toString());

		MIMEType mtype = resLink.getCachedResourceMIMEType();
		
		// if we shouldn't save the file, just return the url
		if (_autoSave) {
			return url;
		}
			
		// if the doc was a URL and URLs are kept as URLs, return the URL it points to;
		// if we can't read it, just return the original URL
		if ( (mtype != null) && (_saveAsUrl) 
			&& mtype.getMinorType().equalsIgnoreCase("x-url")) {
			BufferedReader br = null;
			String tmpUrl; 
			try {
					br = new BufferedReader(new InputStreamReader(url.openStream()));
					tmpUrl = br.readLine();
				
					url = new URL(tmpUrl);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { br.close(); } catch (Exception io) {}
			}
			return url;
		} 
		
		// saving must happen
			
		// parent directory to save the content
		StringBuffer baseUrlBuf = new StringBuffer(this._baseLocation);
		baseUrlBuf.append(File.separator);
		baseUrlBuf.append(_saveName);
		baseUrlBuf.append(File.separator);
    	File baseDir = new File(baseUrlBuf.toString()); 
    	
    	try {
        	// mkdir creates only the last level, so _baseLocation itself must already exist.
        	if (!baseDir.exists())
        		baseDir.mkdir();
        	
			StringBuffer resoName =  new StringBuffer(resLink.getResourceName());
			
			// With no cached MIME type, the file is saved under the bare resource name.
			if (mtype != null)
				resoName.append(MIMETypeFileInfoMapper.getFileExtension(mtype));

			File destFile = new File(baseDir, resoName.toString());
			// The resource name comes from the link, so the destination is checked to stay inside
			// baseDir before anything is written.
			if (!isInsideDirectory(baseDir, destFile))
				throw new IOException("ResourceHandler: Invalid resource name: " + resoName.toString());

			getFileFromURL(url, destFile);

			StringBuffer newUrl = new StringBuffer("file:///./");
			newUrl.append(_saveName).append("/").append(resoName.toString());
			url = new URL(newUrl.toString());

    	} catch (MalformedURLException mfe) {
    		// fillInStackTrace resets the trace to this point before the same exception object is
    		// rethrown.
    		mfe.fillInStackTrace();
    		throw mfe;
    	} catch (IOException ioe) {
    		ioe.fillInStackTrace();
    		throw ioe;
    	} 		
		
		return url;	
	}
	
	/**
	 * Takes a URL to an external resource and imports as a resource
	 * to the server. 
	 * @param url to a remote resource
	 * @return a resource link to the imported resource
	 */
	public ResourceLink resource(URL url) throws IOException {
		ResourceLink ourResource=null;
		File tempfile=null;
		
		try {
			// create the tempfile so we can get its parent, which is 
			// the temp dir
			String path = url.toString();
		
			// The temp file is created and deleted at once only to learn the temp directory from
			// its parent.
			tempfile = File.createTempFile("~dummy", null);
			tempfile.delete();
			System.out.println("ResourceHandler:  Resource to be imported: " + url.toString());
			
			
			// get the file from the url
			if (!url.getProtocol().toLowerCase().startsWith("file")) {
		        String name = url.toString() + ".url";
		        name =
		                name.replace('/', '~').replace('\\', '~').replace(':', '^').replace('|', '^').replace('?', '^');
	
		        if (name.startsWith("http^~~")){
		            name = name.substring(7);
		        }
			
		        tempfile = new File(tempfile.getParentFile(), name);
		        
		        FileOutputStream fos = new FileOutputStream(tempfile);
		        PrintWriter pw = new PrintWriter(fos);
		        pw.println(url.toString());
		        pw.println("[DEFAULT]");
		        pw.println("BASEURL=" + url.toString());
		        pw.println("[InternetShortcut]");
		        pw.println("URL=" + url.toString());
		        pw.close(); fos.close();
			}
			else {
				// Keeps the last path segment. A backslash is tried only when no '/' lies past the
				// first character.
				int index = path.lastIndexOf('/');
				if (index < 1) index = path.lastIndexOf('\\');
				if (index > 0)  path = path.substring(index+1);
						
				tempfile = new File (tempfile.getParentFile(), path);
				getFileFromURL(url, tempfile);				
			}
			
			System.out.println("ResourceHandler:  Importing from local file: " + tempfile.getAbsolutePath());
				
			// get local server and project IDs to import into
			GetLocalInfoRepEvt glirep=null;
			try {
				GetLocalInfoEvt glievt = new GetLocalInfoEvt(this._module);
				EventSynchronizer synchr = null;
				
			    synchr = new EventSynchronizer(_core, _module);
			    synchr.addEventToPost(glievt);
				synchr.addExpectedReplyEvent(new GetLocalInfoRepEvt());
				synchr.setNrExpectedReplies(1);
				synchr.setTimeout(-1);
				synchr.go(0, 17);
				glirep = (GetLocalInfoRepEvt)synchr.getReplyEvent(); 				
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("ResourceHandler: Couldn't get local server info.");
			}
			ObjectId serverId=null, projectId=null;
			// If local info fails or carries an exception, both ids stay null and are passed on as
			// is.
			if ((glirep != null) && (glirep._exception==null)) {
				serverId = glirep._resourceInfo.getCachedServerId();
				projectId = glirep._resourceInfo.getResourceId();	
			}
		
			ourResource = saveFileAsResource(tempfile, serverId, projectId);
			// The temp file is marked for deletion only when the import succeeds.
			if (ourResource != null) {
				// save succeeded, return the newly made resource
				tempfile.deleteOnExit();
				return ourResource;
			}
			
			// save failed, so look for an existing resource with the same file name

			// get the project TOC and find the resource within that folder
			GetFolderTOCRepEvt gftrep = null;
			try {
				GetFolderTOCEvt gfievt = new GetFolderTOCEvt(this._module, serverId, projectId, "guest", "guest", null );
				EventSynchronizer synchr = null;
				
			    synchr = new EventSynchronizer(_core, _module);
			    synchr.addEventToPost(gfievt);
				synchr.addExpectedReplyEvent(new GetFolderTOCRepEvt());
				synchr.setNrExpectedReplies(1);
				synchr.setTimeout(-1);
				synchr.go(0, 17);
				gftrep = (GetFolderTOCRepEvt)synchr.getReplyEvent(); 				
				} catch (Exception e) {
					throw new IOException (e.toString());
				}
			

			Vector v = gftrep._folderTOC;
			for (int i=0; i<v.size(); i++) {
				ResourceInfo ri = (ResourceInfo) v.get(i);
				StringBuffer riName = new StringBuffer(ri.getResourceName());
				riName.append(MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef()));
				// Match on stored name plus MIME extension against the temp file name. The first
				// match wins.
				if (riName.toString().equals(tempfile.getName())) {

					Vector folderPath = new Vector();
					try { 
						GetFolderPathToResourceEvt gfpevt = new GetFolderPathToResourceEvt(this._module, serverId, projectId, ri.getResourceId(), "guest", "guest", true);
						EventSynchronizer synchr = null;				
					    synchr = new EventSynchronizer(_core, _module);
					    synchr.addEventToPost(gfpevt);
						synchr.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
						synchr.setNrExpectedReplies(1);
						synchr.setTimeout(-1);
						synchr.go(0, 17);
						folderPath = ( (GetFolderPathToResourceRepEvt)(synchr.getReplyEvent()))._folderPath; 				
	
					} catch (Exception e) {
						throw new IOException (e.toString());
					}
					
					return new ResourceLink(new ResourceReference(serverId, projectId, ri.getResourceId()), 
						ri.getResourceName(), ri.getResourceDescription(),
						ri.getResourceName(), ri.getResourceMIMETypeRef(), folderPath);
										
				}
			}			

			throw new IOException("ResourceHandler:  Couldn't import resource.");

		} catch (Exception e) {
			// something bad happened
			throw (new IOException(e.toString()));
		}
				
	}
	
	/** 
	 * Adds a file as a new resource on the server.
	 * @param f file containing data to import 
	 * @param osid server id to import into
	 * @param projectId project id to import into
	 * @return A resource link to a new resource or null if failed.
	 */
	protected ResourceLink saveFileAsResource(File f, ObjectId osid, ObjectId projectId) throws IOException {

		ObjectId newId=null;		

		if (!f.exists()) 
			throw new FileNotFoundException("ResourceHandler: Resource not found while importing: "+f.getPath()+f.getName());
	
		// just save the file on the server		
		
		FileSystemEntry fse = new FileSystemEntry(f, _mfc.getFileIcon(f));
		Vector entries = new Vector();
		entries.add(fse);
		
		AddResourcesEvt evt = new AddResourcesEvt(_module, entries, osid, projectId, false,
		  false, false, new CoreWnd(_core));
		
		
		AddResourcesRepEvt repEvent=null;		
		EventSynchronizer synchronizer = null;
		
		// post an AddResourceRequest and wait for reply
		try {
			synchronizer = new EventSynchronizer(_core, _module); 
			synchronizer.reset();
			synchronizer.addEventToPost(evt);
			synchronizer.addExpectedReplyEvent(new AddResourcesRepEvt());
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(-1);
			synchronizer.go(0, 17);
			repEvent = (AddResourcesRepEvt) synchronizer.getReplyEvent();
		
	
			if (repEvent._resourceIdentities != null) {
				Vector v = repEvent._resourceIdentities;
				if (v.size() > 0) {
					ResourceIdentity ri = (ResourceIdentity)v.elementAt(0);
					newId = ri._resourceInfo.getResourceId();

					System.out.println ("ResourceHandler: Found resource identity: "+newId.toString());
					Vector folderPath = new Vector();
					try { 
						GetFolderPathToResourceEvt gfpevt = new GetFolderPathToResourceEvt(this._module, osid, projectId, newId, "guest", "guest", true);
						EventSynchronizer synchr = null;				
					    synchr = new EventSynchronizer(_core, _module);
					    synchr.addEventToPost(gfpevt);
						synchr.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
						synchr.setNrExpectedReplies(1);
						synchr.setTimeout(-1);
						synchr.go(0, 17);
						folderPath = ( (GetFolderPathToResourceRepEvt)(synchr.getReplyEvent()))._folderPath; 				
	
					} catch (Exception e) {
						throw new IOException (e.toString());
					}					
					
					return new ResourceLink(new ResourceReference(osid, projectId, newId), 
						ri._resourceInfo.getResourceName(), ri._resourceInfo.getResourceDescription(),
						ri._resourceInfo.getResourceName(), ri._resourceInfo.getResourceMIMETypeRef(), 
						folderPath);
					
				} 
			}
					
			// Thrown inside the try and caught below, so any failure here makes the method return
			// null. Callers treat null as "not added".
			throw new FileNotFoundException("ResourceHandler: Failed to find resource identity.");
		
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}		
		
	}
	
	
	/**
	 * @param dir directory that must contain the file
	 * @param f file to check
	 * @return whether f lies inside dir
	 */
	private static boolean isInsideDirectory(File dir, File f) throws IOException {
		// Canonical paths resolve "." and ".." segments before comparing. The separator is
		// appended so that a base of "/data/doc" does not match a file under "/data/docs".
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

	/**
	 * @param rUrl remote URL of the file
	 * @param destFile local file to which we save content
	 */
	protected void getFileFromURL(URL rUrl, File destFile) throws IOException {
		
		// if this is an attachment, we have to convert to an absolute file URL
		if ( (_baseLocation != null) && (rUrl.toString().indexOf("/./") > 0)) {
			StringBuffer localUrlBuf = new StringBuffer();
			localUrlBuf.append("file:///").append(_baseLocation).append(
					rUrl.toString().substring(rUrl.toString().indexOf("/./")+2));
			String localUrl = localUrlBuf.toString();
			System.out.println("ResourceHandler:  New local url created: " + localUrl);
			try {
				rUrl = new URL(localUrl);
			} catch (MalformedURLException mfe) {
				mfe.printStackTrace();
				throw new MalformedURLException("ResourceHandler: Error creating absolute URL from a relative URL.");
			}
		}
		
			int nextByte;
			BufferedOutputStream fos = null; 
			BufferedInputStream in= null;
			boolean errored = false;
			try {
				//	save it locally and import from there
				fos = new BufferedOutputStream(new FileOutputStream(destFile));
				in = new BufferedInputStream(rUrl.openStream());
				while ((nextByte = in.read()) != -1) 
					fos.write(nextByte);
					 
			} catch (Exception e) {
				e.printStackTrace();
				errored = true;
			} finally {
				try {
					if (in!=null) in.close();
				} catch (Exception ioeE) {
				}
				try {
					if ( (fos!=null) ) {
						try { fos.flush(); } finally { fos.close(); }
					}
				} catch (Exception ioeE) {
					errored = true;
				}
				// Errors are recorded in the loop and when writing out the file. Both streams are
				// closed first, and then a single IOException is thrown.
				if (errored) 
					throw new IOException("ResourceHandler: Error loading file from URL.");

			}
	}
}
