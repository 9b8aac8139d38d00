package core.util;

import core.base.CoreDialog;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.exception.NoPrinterXcp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 *
 * A set of small utilities that are either system, os, or JVM dependent.
 *
 */
public abstract class SysUtils {
    /**
     * Value used to indicate it is unknown what type of OS the Java
     * application is running on.  (value : -1)
     */
    public static final int UNDETECTED_OS = -1;

    /**
     * Value used to indicate the Java application is running on
     * Macintosh Operating System 9.  (value : 0)
     */
    public static final int MAC_OS = 0x00;

    /**
     * Value used to indicate the the Java application is running on
     * Windows NT, Windows 2000 or Windows XP.  (value : 1)
     */
    public static final int WIN_OS_NT_2K = 0x01;

    /**
     * Value used to indicate the the Java application is running on
     * the Sun Java Solaris OS.  (value : 2)
     */
    public static final int SUN_OS = 0x02;

    /**
     * Value used to indicate the the Java application is running on
     * the Linux OS.  (value : 3)
     */
    public static final int LIN_OS = 0x03;

    /**
     * Value used to indicate the the Java application is running on
     * the MacOS X Java implementation.  (value : 4)
     */
    public static final int MAC_OS_X = 0x04;

    /**
     * Value used to indicate the Java application is running on
     * any other Windows operating system.  (value : 5)
     */
    public static final int WIN_OS_9X = 0x05;

    /**
     * Value used to indicate the OS is an unknown type.  Returned by
     * the **currentOS()** method.  (value : 0xff)
     */
    public static final int UNKNOWN_OS = 0xff;  // unknown OS type

    /**
     * Value used to indicate the requested information could not be determined.
     * (value : -1)
     */
    public static final int UNKNOWN = -1;

    /**
     * Value used to indicate the Java Virtual Machine is of version Java 1.1.x.
     * (value : 1)
     */
    public static final int JAVA_11 = 0x01;

    /**
     * Value used to indicate the Java Virtual Machine is of version Java 2.x.
     * (value : 2)
     */
    public static final int JAVA_2  = 0x02;


    /**
     * Screen is of an unknown type or size.  (value : -1)
     */
    public static final int ST_UNDETERMINED = -1;

    /**
     * Screen is small, and will require all windows to be resized to fit on it.
     * (value : 0)
     */
    public static final int ST_SMALL = 0x00;

    /**
     * Screen is large, and will be able to display entire windows.  (value : 1)
     */
    public static final int ST_LARGE = 0x01;


    /**
     *
     * Called by **currentOS()** while the OS type has not been detected yet.
     *
     * Determines what type of OS the application is running on
     * from the "os.name" system property.
     *
     */
    public static void checkOS() {
        // called to determine what type of OS the application is running on.
        String strOS = (System.getProperties()).getProperty("os.name");
        String s3 = strOS.substring(0, 3);

        // Every "Mac" prefix maps to MAC_OS_X; checkOS never sets MAC_OS. The prefix match is
        // case-sensitive.
        if (s3.equals("Mac")) {
            _iOSType = MAC_OS_X;
        } else {
            if (s3.equals("Win")) {
                // Only these three exact names count as the NT family; any other name starting
                // with "Win" becomes WIN_OS_9X.
                if (strOS.equals("Windows NT") ||
                    strOS.equals("Windows 2000") ||
                    strOS.equals("Windows XP")) {

                    _iOSType = WIN_OS_NT_2K;
                } else {
                    _iOSType = WIN_OS_9X;
                }

            } else {
                if (s3.equals("Lin")) {
                    _iOSType = LIN_OS;
                } else {
                    if (s3.equals("Sun")) {
                        _iOSType = SUN_OS;
                    } else {
                        _iOSType = UNKNOWN_OS;
                    }
                }
            }
        }
    }





    /**
     * Returns the current type of OS the Java application is running on.
     *
     * @return int representing the type of OS.
     *             Value will be one of the following constant int values:
     *
     *                     MAC_OS_X
     *                     WIN_OS_NT_2K
     *                     WIN_OS_9X
     *                     SUN_OS
     *                     LIN_OS
     *                     UNKNOWN_OS
     *
     *         If the OS is of unknown type, **currentOS()** will return UNKNOWN_OS
     */
    public static int currentOS() {

        // Lazy detection is not synchronized. Concurrent first calls may each run checkOS, which
        // always writes the same result.
        if(_iOSType == UNDETECTED_OS) {
            checkOS();
        }

        return(_iOSType);
    }




    /**
     * Determine if the "default" screen available to the JVM is
     * "small" or "large".
     *
     * @return ST_LARGE if the default screen is "large"
     *                            ST_SMALL if the default screen is "small"
     *                            ST_UNDETERMINED If it is not possible to determine
     *
     */
    public static int getDefaultScreenType() {

        if(_sdi==null) {
            getNumScreenDevices();
        }

        // The returned objects are the cached instances held in _sdi, so a caller modifying them
        // changes them for every later caller.
        return (_sdi[0].iDSType);

    }




    /**
     * Returns the boundary (size and location) of the "default" screen on which the JVM
     * will display windows.
     */
    public static java.awt.Rectangle getDefaultScreenBounds (){

        if(_sdi==null) {
            getNumScreenDevices();
        }

        return(_sdi[0].rBnds);
    }




    /**
     * Returns the usable area of the "default" screen available to the JVM,
     * that is, its bounds without the area taken by the system's screen insets.
     *
     */
    public static java.awt.Rectangle getDefaultScreenUsableBounds() {

        if(_sdi==null) {
            getNumScreenDevices();
        }

        return(_sdi[0].rUsableBnds);
    }


    /**
     * Returns the size of the "default" screen on which the JVM will display windows.
     */
    public static java.awt.Dimension getDefaultScreenSize (){

        if(_sdi==null) {
            getNumScreenDevices();
        }

        return(_sdi[0].dSize);
    }





    /**
     * Returns the ScreenInfo for the display containing the point specified,
     * or the first display if none contains it.
     *
     */
    public static ScreenInfo getScreenContaining(java.awt.Point pt) {

        if(_sdi==null) {
            getNumScreenDevices();
        }

        int i;

        for(i = 0; i < _sdi.length; i ++) {


            // Entries left at ST_UNDETERMINED are skipped, so a display whose configuration could
            // not be read never matches a point.
            if((_sdi[i].iDSType != ST_UNDETERMINED) &&
               (_sdi[i].rBnds.contains(pt))) {

                return(_sdi[i]);
            }

        }


        // A point outside every display falls back to the first, default display.
        return(_sdi[0]);
    }




    /**
     * Collects the information of all connected screen devices and returns their number.
     */
    public synchronized static int getNumScreenDevices(){

        //
        // if '_sdi' is still not NULL, we do not have to get the screen devices again.
        //
        if(_sdi != null) {
            // The device list is read once and cached for the life of the JVM; displays added or
            // rearranged later are not seen.
            return(_sdi.length);
        }


        ScreenInfo[] tmpsdi = null;


        GraphicsConfiguration gc;


        GraphicsEnvironment ge = null;
        GraphicsDevice[] devs = null;



        try {
            ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

            devs = ge.getScreenDevices();
            tmpsdi = new ScreenInfo[devs.length];
            gc = null;


            Insets inSys;

            for (int i = 0; i < devs.length; i++) {

                tmpsdi[i] = new ScreenInfo();


                gc = devs[i].getDefaultConfiguration();



                if (gc != null) {
                    tmpsdi[i].rBnds.setFrame(gc.getBounds());
                    tmpsdi[i].rUsableBnds.setFrame(tmpsdi[i].rBnds);
                    tmpsdi[i].dSize.width = (int)tmpsdi[i].rBnds.getWidth();
                    tmpsdi[i].dSize.height = (int)tmpsdi[i].rBnds.getHeight();

                    //
                    // To find the size of the usable area on the screen, we must remove the
                    // size of the system tool-bars from the total size available.  To do this, we
                    // must call the 'getScreenInsets()' method as shown below.
                    //
                    inSys = Toolkit.getDefaultToolkit().getScreenInsets(gc);


                    // Example: bounds (0,0,1920,1080) with a 40 pixel bottom inset give usable
                    // bounds (0,0,1920,1040).
                    tmpsdi[i].rUsableBnds.x += inSys.left;
                    tmpsdi[i].rUsableBnds.y += inSys.top;
                    tmpsdi[i].rUsableBnds.width -= (inSys.left + inSys.right);
                    tmpsdi[i].rUsableBnds.height -= (inSys.top + inSys.bottom);


                    //
                    // from the bounds [or usable bounds], we can judge if the screen
                    // is large or small.    If large, we set the type to large.
                    //
                    if (tmpsdi[i].rUsableBnds.width < 800) {
                        tmpsdi[i].iDSType = SysUtils.ST_SMALL;
                    } else {
                        tmpsdi[i].iDSType = SysUtils.ST_LARGE;
                    }

                }


            }



        } catch (Exception e) {
            // A failure on any device discards the whole list, not just that device, and the
            // fallback below is used.
            tmpsdi = null;
        }




        //
        // the screen devices could not be read, or there are no graphics devices on this system.
        //   use "classic" methods for getting screen information.
        //
        if ((tmpsdi == null) || (tmpsdi[0] == null)) {
            // set this to one.
            tmpsdi = new ScreenInfo[1];
            tmpsdi[0] = new ScreenInfo();


            try {
                Dimension dScrSize = Toolkit.getDefaultToolkit().getScreenSize();


                // The fallback knows only the primary screen size and no insets, so its usable
                // bounds equal its full bounds.
                tmpsdi[0].rBnds.setFrame(0, 0, dScrSize.width, dScrSize.height);
                tmpsdi[0].rUsableBnds.setFrame(tmpsdi[0].rBnds);
                tmpsdi[0].dSize.width = (int)tmpsdi[0].rBnds.getWidth();
                tmpsdi[0].dSize.height = (int)tmpsdi[0].rBnds.getHeight();


                if (tmpsdi[0].rUsableBnds.width < 800) {
                    tmpsdi[0].iDSType = SysUtils.ST_SMALL;
                } else {
                    tmpsdi[0].iDSType = SysUtils.ST_LARGE;
                }
            } catch (Exception e) {
                // Even if the toolkit fails, entry 0 exists, so the getDefaultScreen methods can
                // always index _sdi[0].
                tmpsdi[0]  = new ScreenInfo();
            }


        }



        // The array is published only after it is fully built, and the unsynchronized null checks
        // in the getters rely on that.
        _sdi = tmpsdi;



        return(_sdi.length);
    }




    /**
     *
     * Called by **currentJavaVersion()** and **currentJavaType()** while the
     * Java version has not been determined yet.
     *
     * Determines what version of Java the application is running on.
     *
     */
    public static void checkJavaVersion() {
        // called to determine what type of JVM the application is running on.
        _javaVersion = (System.getProperties()).getProperty("java.version", "1.3.0");

        // Any version string starting with "1.1" counts as JAVA_11; everything else, including the
        // "1.3.0" default, counts as JAVA_2.
        if (_javaVersion.startsWith("1.1")) {
            _iJavaVer = JAVA_11;
        } else {
            _iJavaVer = JAVA_2;
        }

    }


    /**
     *
     * Returns the current version of the Java implementation the Java
     * application is running on.
     *
     * @return the "java.version" system property, or "1.3.0" if it is not set.
     *
     */
    public static String currentJavaVersion() {
        // An empty string means the version has not been read yet.
        if (_javaVersion.length() <= 0) {
            checkJavaVersion();
        }
        return(_javaVersion);
    }


    public static int currentJavaType() {
        // Uses the -1 value of UNDETECTED_OS as its "not yet detected" marker for the Java type
        // too.
        if(_iJavaVer == UNDETECTED_OS) {
            checkJavaVersion();
        }

        return(_iJavaVer);
    }






    /**
     * Converts a File object to a URL object.
     *
     * This method is similar to File.toURL(), except that it compatible
     * with the older URL constructors.  It should therefore be used
     * in place of File.toURL() unless you are SURE that you will only be running
     * against a Java 2 based JVM.
     */
    public static URL toURL(File f) throws MalformedURLException {

        String path = f.getAbsolutePath();
        // Example: "C:\tmp\a", a directory, becomes "/C:/tmp/a/" and then "file:/C:/tmp/a/". The
        // added leading slash keeps the drive letter in the path.
        if (File.separatorChar != '/') {
            path = path.replace(File.separatorChar, '/');
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/") && f.isDirectory()) {
            path = path + "/";
        }
        return new URL("file", "", path);

    }




    /**
     *
     * Parses a .url file (used by Win 95+) looking for a line indicating the URL referred to
     * by the file.  This method cannot guarantee that a URL is found.
     *
     * The first line in the form of URL=<url> is used, without the "URL=" part.
     * If there is no such line, the last line containing the "://" pattern is used.
     * If neither is found, null is returned.
     *
     * @param rdr  -  Reader object containing the contents of the .url file
     */
    public static String getURLInURLFile(java.io.Reader rdr) {

        String  strURL      = null;

        String  strTmp = null;
        String  strUWHM = null;
        int     iTmp = -1;


        try {
            BufferedReader buf = new BufferedReader(rdr);

            while((strTmp = buf.readLine()) != null) {
                iTmp = strTmp.indexOf("URL=");
                if( iTmp > -1) {
                    //
                    // We found a line containing "URL=".    Remove the "URL=" part,
                    // and break out.    **strURL** contains the result.
                    //
                    strURL = strTmp.substring(iTmp + 4);
                    break;
                } else if(strTmp.indexOf("://") > -1){
                    // Each later line containing "://" replaces the previous one, so the last such
                    // line is the fallback.
                    strUWHM = strTmp;
                }
            }

             
            buf.close();
        } catch (Exception excep) {
            // On a read error, whatever was found in the lines already read is still returned
            // below.
            excep.printStackTrace();
        }

        if((strURL == null) && (strUWHM != null)) {
            strURL = strUWHM;
        }


        return strURL;

    }




    /**
     *
     * Returns the URL contained in a Transferable object, if it contains one.
     */
    public static String getURLInTransferable (Transferable tr) {

        String strURL = null;
        java.net.URL url = null;

        try {
            DataFlavor df = null;


            // check to see if we have something I simply like,  a URL!
            df = new DataFlavor("application/x-java-url;class=java.net.URL");
            

            if (!tr.isDataFlavorSupported(df)) {
                Reader rdrTmp;
                DataFlavor[] arrDFs = tr.getTransferDataFlavors();
                DataFlavor DF;
                DataFlavor[] DFInfo;

                ArrayList alDFs = new ArrayList();

                int i;
                for (i = 0; i < arrDFs.length; i++) {
                    // Only uri-list and plain text flavors are offered to selectBestTextFlavor. If
                    // none match, it gets an empty array and returns null, and the method returns
                    // null.
                    if ((arrDFs[i].getMimeType()).indexOf("text/uri-list") >= 0) {
                        alDFs.add(arrDFs[i]);
                    } else if ((arrDFs[i].getMimeType()).indexOf("text/plain") >= 0) {
                        alDFs.add(arrDFs[i]);
                    }
                }



                DFInfo = new DataFlavor[alDFs.size()];
                alDFs.toArray(DFInfo);

                DF = DataFlavor.selectBestTextFlavor(DFInfo);

                if (DF != null) {
                    rdrTmp = DF.getReaderForText(tr);
                    String strTmp = new String();
                    int c;

                    //
                    // read everything from the reader object.    This could be "expensive" if the reader
                    // contains a huge quantity of data,  but this code is not being written at the
                    // moment for performance...
                    //
                    while( (c = rdrTmp.read()) > 0 ){
                        strTmp = strTmp + (char)c;
                    }
                    rdrTmp.close();


                    // at this point, we must determine if what we got was a URL, a filepath,
                    // or something other type of string.


                    //
                    // At this point in time, I will assume that if there is no url separator,
                    // or if there is but there are spaces in the string, then the string
                    // does not represent a URL.
                    //
                    if ((strTmp.indexOf(" ") < 0) &&
                       ((strTmp.indexOf("://") >= 0) || (strTmp.indexOf(".") > 0))
                        )  {
                        //
                        // A string containing a "dot" is also taken as a URL, even
                        // without the "://" pattern.
                        //
                        strURL = strTmp;
                    }

                    if (strURL == null) {
                        System.out.println("SysUtils.getURLInTransferable: string does not appear to be a URL: " + strTmp);
                    }



                }

            } else {

                // The java.net.URL flavor is preferred whenever it is offered; text flavors are
                // consulted only without it.
                url =  (java.net.URL)(tr.getTransferData(df));
                strURL = url.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return strURL;
    }




    /**
     * Produces a new windows .url file pointing to URL 'strURL'.
     * The new file will be written in the local Java temporary
     * directory (System.getProperty("java.io.tmpdir")) and will be
     * removed from the file system when the JVM exits (deleteOnExit).
     * 'strTmpFilename' should be a short descriptive name that does
     * not contain any spaces or funky characters.
     *
     * @param strTmpFilename name of the temporary file on disk
     * @param strURL url string to be printed to the file
     */
    public static File createTempURLFile(String strTmpFilename, String strURL) {


        String strWorkPath = System.getProperty("java.io.tmpdir");

        File fUrlFile  = new File(strWorkPath + File.separator + strTmpFilename + ".url");

        // Registered before writing, so the file is scheduled for removal even if writing fails.
        // An existing file with the same name is overwritten.
        fUrlFile.deleteOnExit();

        try  {
            FileOutputStream fos = new FileOutputStream(fUrlFile);
            PrintWriter pw = new PrintWriter(fos);
            // The bare URL line comes first, before the sections.
            pw.println(strURL);
            pw.println("[DEFAULT]");
            pw.println("BASEURL=" + strURL);
            pw.println("[InternetShortcut]");
            pw.println("URL=" + strURL);
            pw.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return(fUrlFile);
    }





    /**
     * Returns true if the click used to generate the MouseEvent
     * corresponds to what a user on the platform the application
     * is running on considers a "right" click.
     *
     * It should be noted that for OS's where "right" clicks are
     * generated by holding the "control" key down while the left mouse button is
     * clicked, this method will return **true**.
     *
     * @param me MouseEvent to check.
     */
    public static boolean isRightClick(MouseEvent me) {

        // On Mac, control plus a click counts as a right click.
        if (((SysUtils.currentOS() == SysUtils.MAC_OS) || (SysUtils.currentOS() == SysUtils.MAC_OS_X)) && (me.isControlDown())) {
            return true;
        }

        // look for "right" button masks.
        if (((me.getModifiersEx() & (MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) ||
            (me.getButton() == MouseEvent.BUTTON2) || (me.getButton() == MouseEvent.BUTTON3)) {
            return true;
        }

        return false;
    }


    /**
     * Returns true if the click used to generate the MouseEvent
     * corresponds to what a user on the platform the application
     * is running on considers a "left" click.
     *
     * It should be noted that for OS's where "right" clicks are
     * generated by holding the "control" key down while the left mouse button is
     * clicked, this method will return **false**.
     *
     * @param me MouseEvent to check.
     */
    public static boolean isLeftClick(MouseEvent me) { return(!isRightClick(me)); }



    /**
     * Returns true if any of the modifiers associated with the MouseEvent
     * indicate the associated action should be accommodated differently
     * than when the modifiers are not present.
     *
     * This method differs from the standard MouseEvent.isShiftDown,
     * MouseEvent.isControlDown, etc. methods because it takes into
     * consideration the platform and therefore the known differences.
     *
     * @param me The MouseEvent to check.
     */
    public static boolean anyModifiers(MouseEvent me) {

        if( (SysUtils.currentOS() != SysUtils.MAC_OS &&
             SysUtils.currentOS() != SysUtils.MAC_OS_X && me.isControlDown()) ||
            me.isShiftDown()   ||
            me.isAltDown()     ||
            me.isMetaDown()) {
            return(true);

        } else {
            return(false);
        }

    }


    /**
     * Returns true if a selection for this mouse event should add new items
     * to the existing selection, keeping what is currently selected.
     *
     * On Mac, Windows/Linux Specified
     *  -------   ----------------------------------------------------------------
     *  Shift     ctrl
     *
     * @param me MouseEvent to check.
     */
    public static boolean isMultiSelect(MouseEvent me){
        switch(currentOS()){
            case MAC_OS:
            case MAC_OS_X:
                return me.isShiftDown();
            case LIN_OS:
            case SUN_OS:
            case UNKNOWN_OS:
            case UNDETECTED_OS:
            case WIN_OS_9X:
            case WIN_OS_NT_2K:
            default:  //if there is no known os type, use windows
                return me.isControlDown();
        }
    }


    /**
     * Returns true if a selection for this mouse event should add new items
     * to the existing selection, keeping what is currently selected.
     *
     * On Mac, Windows/Linux Specified
     *  -------   ----------------------------------------------------------------
     *  Shift     ctrl
     *
     * @param ke KeyEvent to check.
     */
    public static boolean isMultiSelect(KeyEvent ke){
        switch(currentOS()){
            case MAC_OS:
            case MAC_OS_X:
                return ke.isShiftDown();
            case LIN_OS:
            case SUN_OS:
            case WIN_OS_9X:
            case WIN_OS_NT_2K:
            case UNKNOWN_OS:
            case UNDETECTED_OS:
            default:  //if there is no known os type, use windows
                return ke.isControlDown();
        }
    }

    /**
     * Returns true if a selection for this mouse event should select a range
     * of items instead of just that item.
     *
     * On Mac, Windows/Linux Specified
     *  -------   ----------------------------------------------------------------
     *  -------   Shift
     *
     * @param me MouseEvent to check.
     */
    public static boolean isConsecutiveSelect(MouseEvent me){
        switch(currentOS()){
            case MAC_OS:
            case MAC_OS_X:
                return false;
            case LIN_OS:
            case SUN_OS:
            case UNKNOWN_OS:
            case UNDETECTED_OS:
            case WIN_OS_9X:
            case WIN_OS_NT_2K:
            default:  //if there is no known os type, use windows
                return me.isShiftDown();
        }
    }

    /**
     * Returns true if a selection for this mouse event should select a range
     * of items instead of just that item.
     *
     * On Mac, Windows/Linux Specified
     *  -------   ----------------------------------------------------------------
     *  -------   Shift
     *
     * @param ke KeyEvent to check.
     */
    public static boolean isConsecutiveSelect(KeyEvent ke){
        switch(currentOS()){
            case MAC_OS:
            case MAC_OS_X:
                return false;
            case WIN_OS_9X:
            case WIN_OS_NT_2K:
            case LIN_OS:
            case SUN_OS:
            case UNKNOWN_OS:
            case UNDETECTED_OS:
            default:  //if there is no known os type, use windows
                return ke.isShiftDown();
        }
    }

    /**
     * Returns the value which should be used as the modifier mask for adding
     * keyboard shortcuts to menus and menu items.
     *
     * On Mac
     *  META_MASK
     *
     * On Windows/Linux
     *  CTRL_MASK
     */
    public static int metaMask(){
        switch(currentOS()){
            case MAC_OS:
            case MAC_OS_X:
                return java.awt.Event.META_MASK;
            case WIN_OS_9X:
            case WIN_OS_NT_2K:
            case LIN_OS:
            case SUN_OS:
            case UNKNOWN_OS:
            case UNDETECTED_OS:
            default:
                return java.awt.Event.CTRL_MASK;
        }
    }



    /**
     *
     * Gets a PrintJob from the default toolkit.  If no PrintJob is returned
     * and the call came back in less than 750 ms, it is assumed that no
     * printers are available and NoPrinterXcp is thrown.
     *
     */
    public static java.awt.PrintJob getPrintJob(java.awt.Frame frmOwner, String strJobName) throws NoPrinterXcp {

        java.awt.PrintJob pj = null;
        long            tsStart = 0;
        long            tsEnd = 0;


        tsStart = System.currentTimeMillis();

        // The same Properties object is passed on every call, so any settings the toolkit writes
        // into it carry over to later print jobs.
        pj = Toolkit.getDefaultToolkit().getPrintJob (frmOwner, strJobName, _props);


        tsEnd = System.currentTimeMillis();

        //
        // a quick null result means no printer was found; a slower one
        // is taken as the user cancelling the print dialog.
        //
        if ((pj == null) && ((tsEnd - tsStart) < 750)) {

            throw new NoPrinterXcp("No Printers Found while trying to get a PrintJob.");
        }

        return(pj);

    }




    /**
     * Returns the KeyStroke associated to the specified name.  It returns null if the
     * KeyStroke name is invalid or an error occurs.
     * Examples: "alt shift X", "ctrl F9", "meta P", etc.
     *
     */
    public static KeyStroke getKeyStroke(String strKeyName) {

        KeyStroke ks = null;


        // For Mac OS X, use the meta key instead of ctrl.    This will put the
        // keystroke symbol in the correct part of the menu.
        if (SysUtils.currentOS() == SysUtils.MAC_OS_X) {
            // Only lowercase "ctrl" and "control" are rewritten. Replacing "ctrl" first leaves
            // "control" intact for the second pass.
            strKeyName = strKeyName.replaceAll("ctrl", "meta");
            strKeyName = strKeyName.replaceAll("control", "meta");

        }



        try {
            // A name that cannot be parsed yields null here rather than an exception.
            ks = KeyStroke.getKeyStroke(strKeyName);
        } catch (Error e) {
            e.printStackTrace();
            ks = null;
        }


        // null if there was an Error, or if no KeyStroke matched the name.
        return ks;
    }




    /**
     * Returns the key code of the KeyStroke with the specified name, or 0
     * if there is no such KeyStroke.  On Mac OS X, "ctrl" is mapped to "meta"
     * as in getKeyStroke().
     *
     */
    public static int getKeyCode(String strKeyCode) {
        KeyStroke ks = getKeyStroke(strKeyCode);

        if (ks == null) {
            // 0 is KeyEvent.VK_UNDEFINED, so callers cannot tell an unknown name from an undefined
            // key.
            return 0;
        } else {
            return ks.getKeyCode();
        }
    }





    /**
     *   Under Java 1.1, compares the lower case forms of the strings
     *   instead of using 'compareToIgnoreCase()'.
     *
     */
    public static int compareToIgnoreCase(String s1, String s2) {


        // compareToIgnoreCase does not exist before Java 2, hence the lower-case fallback.
        if (SysUtils.currentJavaType() == JAVA_11) {
           return(s1.toLowerCase().compareTo(s2.toLowerCase()));
        } else {
           return(s1.compareToIgnoreCase(s2));
        }

    }



    /**
     *
     * Centers a dialog relative to its parent window.
     *
     */
    public static void centerDialog(CoreDialog cdToCenter) {

        if(cdToCenter == null) {
            return;
        } else if (cdToCenter.getParentWnd() == null) {
            if (cdToCenter.getParent() != null) {
                centerDialog(cdToCenter, cdToCenter.getParent());
            } else {
                // possible error.
                centerDialog(cdToCenter, cdToCenter.getOwner());
            }

        } else {
            // Prefers the core parent window's dialog frame, then the AWT parent, then the owner.
            centerDialog(cdToCenter, cdToCenter.getParentWnd().getDialogParentFrame());
        }

    }


    public static void centerDialog(JDialog dToCenter) {
        if(dToCenter == null) {
            return;
        } else if (dToCenter.getParent() != null) {
            centerDialog(dToCenter, dToCenter.getParent());
        } else {
            centerDialog(dToCenter, dToCenter.getOwner());
        }

    }



    public static void centerDialog(JDialog dToCenter, Container wndRelative){


        if(dToCenter == null) {
            return;
        }

        try {
            Rectangle rUsable = null;


            // we will try to center the dialog relative to it's parent!
            if (wndRelative == null) {
                // With no reference window, the dialog is centred on the default screen whether or
                // not it is modal.
                rUsable = SysUtils.getDefaultScreenUsableBounds();
            } else {
                // if the window parameter:
                //    Determine on which display the center of the parent is.  A modal
                //  dialog will be centered on that display; a non-modal dialog is placed
                //  near the parent's top left corner, kept inside that display.
                //
                Point pWnd = wndRelative.getLocation();

                // Picks the display holding the parent's centre, rounded up. For example, a parent
                // at (100,100) sized 301x200 gives the point (251,200).
                rUsable  = getScreenContaining( new Point(pWnd.x + ((wndRelative.getWidth() + 1) / 2), pWnd.y + ((wndRelative.getHeight() + 1) / 2))).rUsableBnds;

                if(!dToCenter.isModal()) {
                    // A non-modal dialog goes 30 pixels right of and below the parent's top left
                    // corner, pulled back so its right and bottom edges stay on the display. For
                    // example, with the parent at x=100, a dialog 400 wide and a usable area from
                    // 0 to 1024, this gives min(130, 624) = 130.
                    int wouldBeX = Math.min(pWnd.x + 30, rUsable.x + rUsable.width - dToCenter.getWidth());
                    int wouldBeY = Math.min(pWnd.y + 30, rUsable.y + rUsable.height - dToCenter.getHeight());
                    // The max is applied after the min, so if the dialog is larger than the
                    // display, its top left corner stays on screen and the right or bottom part is
                    // cut off.
                    dToCenter.setLocation(Math.max(wouldBeX, rUsable.x), Math.max(wouldBeY, rUsable.y));

                    return;
                }
            }




            // Rounds up on odd sizes. For example, a usable area x=0 width 1280 gives centerX 640,
            // and a dialog 501 wide is placed at 640 - 251 = 389.
            int centerX = rUsable.x + ((rUsable.width + 1) / 2);
            int centerY = rUsable.y + ((rUsable.height + 1) / 2);


            dToCenter.setLocation(centerX - ((dToCenter.getWidth() + 1) / 2), centerY - ((dToCenter.getHeight() + 1) / 2));


        } catch (Exception e) {
            System.out.println("SysUtils.centerDialog:  XCP centering dialog:");
            e.printStackTrace();
        }


    }



    public static void resizeWndIfNeeded(CoreWnd wndToResize) {
        //
        // We have to modify the size of the window if it is too large to fit on the display
        // holding its center.
        //
        try {
            Point pos = wndToResize.getLocation();
            Dimension wndSize = wndToResize.getSize();
            // The display is chosen by the window's centre point, so a window straddling two
            // displays is measured against the one holding most of its middle. Only overflow past
            // the right or bottom edge triggers resizing; the window is never moved.
            Rectangle displayUsable = getScreenContaining( new Point(pos.x + ((int)(wndSize.getWidth() + 1.0) / 2), pos.y + ((int)(wndSize.getHeight() + 1.0) / 2))).rUsableBnds;

            int wndRmPos = pos.x + wndSize.width;
            int wndBotPos = pos.y + wndSize.height;

            int displayRmPos = displayUsable.x + displayUsable.width;
            int displayBotPos = displayUsable.y + displayUsable.height;


            // resize window if necessary.
            if((wndRmPos > displayRmPos) || (wndBotPos > displayBotPos)) {
                wndToResize.setSize(   Math.min(wndRmPos, displayRmPos) - pos.x
                                   ,   Math.min(wndBotPos, displayBotPos) - pos.y
                                   );
                System.out.println("SysUtils.resizeWndIfNeeded: window was resized to fit in usable area of display");


            } else {
                System.out.println("SysUtils.resizeWndIfNeeded: no wnd resizing was needed");
            }




        } catch (Exception e) {
            System.out.println("SysUtils.resizeWndIfNeeded:  XCP trying to resize a core window:");
            e.printStackTrace();

        }

    }




    public static Object getParentWindow(Component c) {

        Window w = SwingUtilities.getWindowAncestor(c);


        // Returns the CoreFrame's parent core window when it has one, otherwise the Window itself.
        // The result is null when c is not inside any window, hence the Object return type.
        if((w != null) && (w instanceof CoreFrame)){
            Object o = ((CoreFrame)w).getParentCoreWnd();

            if(o != null) {
                return(o);
            }

        }


        return(w);
    }


    /**
     * Null until the first screen query; from then on it always holds at least one entry.
     */
    protected static ScreenInfo[] _sdi = null;
    /**
     * -1 until the first currentOS call.
     */
    protected static int _iOSType = UNDETECTED_OS;
    protected static String _javaVersion = "";
    protected static int _iJavaVer = UNDETECTED_OS;



    protected static Properties _props = new Properties();




} // End of class SysUtils
