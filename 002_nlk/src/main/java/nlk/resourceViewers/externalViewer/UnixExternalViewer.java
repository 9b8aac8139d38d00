/*
 * Opens a URL in a Unix browser. showURL tries mozilla first and, if that throws or returns
 * non-zero, netscape; if both fail it shows an error dialog and throws ExternalViewerFailedXcp.
 * launchBrowser first asks a running browser to open the URL in a new window with -remote openURL,
 * waits for it and reads its error output; if that fails it starts the browser with the URL as a
 * plain argument.
 */
package nlk.resourceViewers.externalViewer;

import core.util.CoreOptionPane;

import java.io.InputStream;
import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;

public class UnixExternalViewer implements ExternalViewerInterface {
    
    public UnixExternalViewer() {
        super();
    }
    
    
    public void showURL( URL url, MIMEType mimeType ) throws ExternalViewerFailedXcp {
        try {
            // A non-zero return is turned into an exception so that the catch below moves on to
            // netscape.
            int retVal = launchBrowser( "mozilla", url, mimeType );
            if ( retVal != 0 )
                throw new ExternalViewerFailedXcp( "mozilla error code = " + retVal );
        } catch ( Exception openfailed ) {
            try {
                int retVal = launchBrowser( "netscape", url, mimeType );
                if ( retVal != 0 )
                    throw new ExternalViewerFailedXcp( "netscape error code = " + retVal );
            } catch ( Exception openfailed2 ) {
                // Only the netscape failure is wrapped and thrown; the mozilla error is dropped.
                CoreOptionPane.showMessage( "Failed to open file.", "CmapTools could not open the requested resource: " + url + ". Check that the URL is valid and either Netscape or Mozilla is installed.", 0 );
                throw new ExternalViewerFailedXcp( openfailed2 );
            }
        }
        
        
    }
    
    private int launchBrowser( String browser, URL url, MIMEType mimeType )
    throws ExternalViewerFailedXcp {
        int retVal = -1;
        Runtime rt = Runtime.getRuntime();
        try {
            String theURL = url.toString();
            // the browser expects file URLs in the form "file:///"
            if ( theURL.startsWith( "file://" ) && !theURL.startsWith( "file:///" ) )
                theURL = theURL.replaceFirst( "file://", "file:///" );
            String cmd = new String( browser + " -remote openURL(" + theURL + ",new-window)" );
            System.out.println( "Executing: " + cmd );
            // The array form keeps openURL(...,new-window) one argument; cmd is only used for
            // logging.
            Process p = rt.exec( new String[] { browser, "-remote", "openURL(" + theURL + ",new-window)" } );
            
            // now check for error output
            int datum = 0;
            
            datum = 0;
            retVal = p.waitFor();
            
            System.out.println( "Returncode = " + retVal );
            String error = "";
            InputStream errorOut = p.getErrorStream();
            while ( datum != -1 ) {
                datum = errorOut.read();
                if ( datum != -1 ) error = error + ( char ) datum;
            }
            System.out.println( "Error:" + error );
            
            if ( retVal != 0 || error.indexOf( "not running" ) > 0 ) {
                //Try calling the browser without REMOTE OPENURL in case it was just not running.
                cmd = new String( browser + " " + theURL );
                System.out.println( "  Did not work so trying: " + cmd );
                // The fallback process is not waited on, so the 0 below only means it was started.
                p = rt.exec( new String[] { browser, theURL } );
                retVal = 0;
            }
        } catch ( Exception exp ) {
            // Converting the exception lets showURL's catch try the next browser.
            throw new ExternalViewerFailedXcp( exp );
        }
        return retVal;
    }
}
