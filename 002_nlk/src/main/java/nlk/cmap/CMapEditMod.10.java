package nlk.cmap;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;
import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.ImageLoader;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import nlk.base.ExtIcon;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.URLModifier;

/**
 * Map editor module. Loads image resources either through a server-side
 * resource reader or from a local file, and converts certain image formats
 * to JPEG before returning them as icons.
 */
public class CMapEditMod implements Module {

    protected Core _core;
    protected Module _thisMod = this;

    public String _workingDir = null;

    /**
     * Gets an image from a location specified in a ResourceInfo object.
     * Returns null if unable to find the image on the server or in a file on disk.
     */
    public ExtIcon getImage(ResourceInfo rinfo) {

        String filename = rinfo.getFilename();

	URL url = null;
	// Both cached ids must be set to use the resource manager. Otherwise the filename is taken as
	// a local path.
	if (rinfo.getCachedProjectId() != null && rinfo.getCachedServerId() != null) {

	    // cached server resource: ask the resource manager for a reader
	    try {
		EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
		GetResourceReaderEvt e  = new GetResourceReaderEvt( _thisMod, 
								    rinfo.getCachedServerId(),
								    rinfo.getCachedProjectId(), 
								    rinfo.getResourceId(),
								    "guest", "guest", null);
		// Clear any earlier state before setting up exactly one posted event and one expected
		// reply.
		sync.reset();
		sync.addEventToPost(e);
		sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(-1);
		sync.go(0L, 17);
		GetResourceReaderRepEvt replyEvt
		    = (GetResourceReaderRepEvt) sync.getReplyEvent();
		url = replyEvt._resourceReader.getURLToResource();
	    } catch (Exception ex ) {
		ex.printStackTrace();
	    } catch (OutOfMemoryError ex ) {
		System.out.println("***>>> OutOfMemoryError.");
		ex.printStackTrace();
	    }
	} else {
	    // not a server resource, so just open it as a file
	    try {
		url = new File(filename).toURL();  // local file
	    } catch (Exception e) {
		e.printStackTrace();
		url = null;
	    }
	}
	// Either branch leaves url null on failure, which gives null here.
	if (url == null) {
	    return null;
	}

	// attempt to return the image represented by the url
	try {
	    ExtIcon image;
	         // BMP, TIFF and PICT images are converted to JPEG first
		 String t = rinfo.getResourceMIMETypeRef().toString();
		 // Only these three MIME types, matched case-insensitively, go through JPEG conversion.
		 // The BMP type is matched as "image/x-bmp" but handed to Jimi as "image/bmp".
		 if (t.equalsIgnoreCase("image/x-bmp")) {
		     image = getImage(url, "image/bmp");
		 } else if (t.equalsIgnoreCase("image/tiff")) {
		     image = getImage(url, "image/tiff");
		 } else if (t.equalsIgnoreCase("image/pict")) {
		     image = getImage(url, "image/pict");
		 } else {
		     image = getImage(url);
		 }	
	    if (image == null) {
		return null;
	    } else {
		return image;
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	} catch (OutOfMemoryError e) {
	    System.out.println("***>>> OutOfMemoryError.");
	    e.printStackTrace();
	}	
	return null;
     }

     public ExtIcon getImage(URL url) {
	byte[] b = ImageLoader.returnImageData(url);
	if (b != null) {
	    System.out.println("");
	    System.out.println("***>>> Image Byte Array size = " +b.length);
	    System.out.println("");
	    ExtIcon ii = new ExtIcon(b);
	    return ii;
	} else {
	    return null;
	}


    }
 
    public ExtIcon getImage(URL url, String mime) {
	byte[] b = ImageLoader.returnImageData(url);
	if (b == null) {
	    return null;
	}

	try {  // try to get image using Jimi

	    Image image = Jimi.getImage(new ByteArrayInputStream (b), mime);  // load in entire large image
	    // Without a working directory the file goes to the root of the current drive. Every
	    // conversion writes to this same temp.jpg, replacing the previous one.
	    String path = File.separator + "temp.jpg";
	    if (_workingDir != null) {
		path = _workingDir + File.separator + "temp.jpg";
	    }

	    // write it to a jpeg file
	    JimiWriter w;
		  
	    w = Jimi.createJimiWriter(path);
	    JPGOptions jo = new JPGOptions();
	    jo.setQuality(80);
	    w.setOptions(jo);
	    w.setSource(image);
	    w.putImage(path);

	    // read the jpeg file we just created and create an icon from it.
	    String loc = "file:/" + path;
	    // Reads the written JPEG back through the one-argument overload, so the result is never
	    // converted again.
	    return getImage(URLModifier.fixResourceURL(new URL(loc)));
		
	} catch (Exception e) {

	    e.printStackTrace();
	    return null;
	}
     }
}
