package nlk.resourceViewers.externalViewer;

import java.io.InputStream;
import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;

public class MacExternalViewer implements ExternalViewerInterface {
    
    public MacExternalViewer() {
        super();
    }
    
    public void showURL( URL url, MIMEType mimeType )
    throws ExternalViewerFailedXcp {
        String theURL = url.toString();
        try {
            if ( theURL.startsWith( "file://" ) && !theURL.startsWith( "file:///" ) )
                theURL = theURL.replaceFirst( "file://", "file:///" );	
            // spaces in local file names are encoded as %20
            theURL = theURL.replaceAll( " ", "%20" );
            
            // the URL is handed to the "open" command of Mac OS X
            String[] cmdArray = new String[2];
            cmdArray[0] = "open";
            cmdArray[1] = theURL;
            
            Runtime rt = Runtime.getRuntime();
            
            System.out.println( "open'ing - " + cmdArray[0] + " " + cmdArray[1] );
            Process p = rt.exec( cmdArray );
            
            // now check for error output
            String error = "";
            String result = "";
            Object browser = null;
            
            // A non-zero exit code is only logged below, never thrown, so the caller sees success.
            int exitCode = p.waitFor();
            
            // now try to read the error
            int datum = 0;
            InputStream errorOut = p.getErrorStream();
            
            // Each byte is cast straight to a char, so multi-byte output is not decoded.
            while ( ( datum = errorOut.read() ) != -1 ) {
                error = error + ( char ) datum;
            }
            
            InputStream normalOut = p.getInputStream();
            while ( ( datum = normalOut.read() ) != -1 ) {
                result = result + ( char ) datum;
            }
            errorOut.close();
            normalOut.close();
            p.getOutputStream().close();
            
            System.out.println( "Result:" + exitCode + " " + result );
            System.out.println( "Error:" + exitCode + " " + error );
        } catch ( Exception exp ) {
            exp.printStackTrace();
            throw new ExternalViewerFailedXcp( exp );
        }
    }
}
