package nlk.resourceViewers.externalViewer;

import core.util.SysUtils;

import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;

public class Win32ExternalViewer implements ExternalViewerInterface {
    private static final String WIN_PATH = "rundll32";
    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
    
    public Win32ExternalViewer() {
    }
    
    public void showURL( URL url, MIMEType mimeType ) throws ExternalViewerFailedXcp {
        // spaces and quotes in the URL are percent-encoded so that it stays a single argument
        String theURL = url.toString().replaceAll( " ", "%20" ).replaceAll( "\"", "%22" );
        
        // the URL is handed to the default handler of Windows (also on Windows 9x)
        String[] execCmd = new String[3];
        execCmd[0] = WIN_PATH;
        execCmd[1] = WIN_FLAG;
        execCmd[2] = theURL;
        
        Runtime rt = Runtime.getRuntime();
        
        try {
            // now open the program
            System.out.println( "Executing: " + execCmd[0] + " " + execCmd[1] + " " + execCmd[2] );
            Process proc = rt.exec( execCmd );
            proc.getOutputStream().close();
            proc.getInputStream().close();
            proc.getErrorStream().close();
        } catch ( Exception anyExp ) {
            anyExp.printStackTrace();
            throw new ExternalViewerFailedXcp( anyExp );
        }
    }
    
}
