package nlk.resourceViewers.externalViewer;

import core.base.Core;
import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.net.proxy.URLProxyConn;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.URLModifier;

public class ExternalViewer implements ResourceViewer {
    protected ExternalViewerInterface trueEv = null;
    protected Core _core = null;

    // the resource the user was last asked about and the answer given, so the
    // same resource is not asked about again
    protected ResourceInfo _lastCheckedResource = null;
    protected boolean _lastResCheckResult = false;
    protected I18N _i18N = new I18N("nlk.resourceViewers.encodings.ResourceViewers");

    public ExternalViewer(Core core) {

        _core = core;

        final int cos = SysUtils.currentOS();
        switch (cos) {
        case 5:
        case 1:
            trueEv = new Win32ExternalViewer();
            return;
        case 0:
        case 4:
            trueEv = new MacExternalViewer();
            return;
        case 2: // Solaris
        case 3: // Linux
            trueEv = new UnixExternalViewer();
            return;
        }

    }

    // asks the user to confirm opening the resource in an external viewer
    protected boolean UserApprovedOpenResource(ResourceInfo ri, ProgressReporter pr) {
        // if the file is known as trusted resource type don't display resource
        // warning
        if (isTrustedResourceType(ri))
            return true;

        // the same resource was already asked about
        if (_lastCheckedResource == ri)
            return _lastResCheckResult;
        else {
            _lastCheckedResource = ri;
        }

        // remember the parent gui element if available
        CoreDialog coreDlg = null;
        if (pr != null && (pr instanceof CoreDialog))
            coreDlg = (CoreDialog) pr;

        String msg = null;
        CoreOptionPane coreOptPane = null;
        String title = _i18N.getString("externalViewer");

        String[] params = new String[1];
        params[0] = ri.getFilename();

        String[] options = { _i18N.getString("yes"), _i18N.getString("no") };

        if (isExecutableResourceType(ri)) {
            msg = _i18N.getString("openExternalViewerStrong", params);
            if (isExecutableWrongForOS(ri)) {
                msg = _i18N.getString("wrongOSforFileType", params);
            }

            if (coreDlg != null) // use parent gui element if there's one
                coreOptPane = new CoreOptionPane(title, msg, coreDlg, options, _i18N
                        .getString("no"));
            else
                coreOptPane = new CoreOptionPane(title, msg, options, _i18N.getString("no"));
        } else { // non executables

            msg = _i18N.getString("openExternalViewerWeak", params);

            if (coreDlg != null) // use parent gui element if there's one
                coreOptPane = new CoreOptionPane(title, msg, coreDlg, options, _i18N.getString("yes"));
            else
                coreOptPane = new CoreOptionPane(title, msg, options, _i18N.getString("yes"));
        }
        if (coreDlg != null) {
            coreDlg.setVisible(false);
        }
        final int retFlag = coreOptPane.showMessage();
        if (retFlag == 0) {
            _lastResCheckResult = true;
            return true;
        } else {
            _lastResCheckResult = false;
            return false;
        }

    }

    protected boolean isExecutableResourceType(ResourceInfo ri) {
        return isFileExtensionInList(ri, _i18N.getString("executableFileExtensions"));
    }

    protected boolean isExecutableWrongForOS(ResourceInfo ri) {

        String badExecExts = null;

        final int cos = SysUtils.currentOS();
        switch (cos) {
        case 0:
        case 4:
            badExecExts = _i18N.getString("notMacExecutables");
            break;

        case 2: // Solaris
            badExecExts = _i18N.getString("notSolarisExecutables");
            break;

        case 3: // Linux
            badExecExts = _i18N.getString("notLinuxExecutables");
            break;

        default:
            badExecExts = _i18N.getString("notWinExecutables");
            break;
        }

        return isFileExtensionInList(ri, badExecExts);

    }

    protected boolean isTrustedResourceType(ResourceInfo ri) {
        String trustedExts = _i18N.getString("trustedFileExtensions");

        // these IHMC default resources mustn't trigger the dialog box
        if (ri.getResourceName().equals("MenuActionFiredPreviewWebPage") && ri.getResourceOwner().equals("IHMC"))
            return true;
        if (ri.getResourceName().equals("CMapWebSite") && ri.getResourceOwner().equals("IHMC"))
            return true;
        else
            return isFileExtensionInList(ri, trustedExts);
    }

    protected boolean isFileExtensionInList(ResourceInfo aRi, String anExt) {
        String filename = aRi.getFilename();
        int dotPos = filename.lastIndexOf('.');

        if (dotPos == -1)
            // file has no extension
            return false;

        String extension = filename.substring(dotPos + 1);

        // add commas so that only whole entries of the list match
        String searchExt = "," + extension.toUpperCase() + ",";

        int index = anExt.indexOf(searchExt);

        if (index == -1)
            return false; // extension wasn't found in the list
        else
            return true;
    }

    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr,
            String subAppId, Hashtable htMouseCoords) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(Resource aResource, ResourceInfo anInfo,
            ProgressReporter pr, String subAppId, Hashtable htMouseCoords) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr,
            String subAppId, Hashtable htMouseCoords) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mt,
            ProgressReporter pr, String subAppId, Hashtable htMouseCoords) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo aResInfo,
            ProgressReporter pr, String subAppId, Hashtable htMouseCoords) {
        return null;
    }

    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo,
            ProgressReporter pr, String subAppId, Hashtable htMouseCoords) throws GenericXcp {

        if (!UserApprovedOpenResource(resInfo, pr))
            return null;

        try {

            URL url4external = null;
            try {
                url4external = URLModifier.addExternalQueryParam(url);
                url4external = URLModifier.fixResourceURL(url4external);
            } catch (Exception e) {
                System.out.println("External Viewer: Error getting url for resource." + e);
                throw e;
            }
            MIMEType mimetype = resInfo.getResourceMIMETypeRef();

            // A resource of type text/x-url does not hold the page itself but
            // a URL pointing to it, so that URL is read and opened instead.
            if (mimetype.toString().equalsIgnoreCase("text/x-url")) {
                // the content can be a plain URL or an internet shortcut
                // with the lines [InternetShortcut] and URL=...
                URL urlInUrl, fixedUrl = null;

                // watch stream
                URLConnection urlConn = URLProxyConn.openConnection(url4external);
                BufferedInputStream bisURL = new BufferedInputStream(urlConn.getInputStream());

                byte[] inputData = null;

                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    for (int length = bisURL.read(chunk); length != -1; length = bisURL.read(chunk)) {
                        baos.write(chunk, 0, length);
                    }
                    inputData = baos.toByteArray();
                } finally {
                    bisURL.close();
                }

                // create byte stream and charstream
                ByteArrayInputStream bais = new ByteArrayInputStream(inputData);
                InputStreamReader isReader = new InputStreamReader(bais);

                // get contents of URL to read
                String sURL = SysUtils.getURLInURLFile(isReader);

                // the referenced URL is opened as html
                mimetype = new MIMEType("text", "html");

                // create as URL again
                urlInUrl = new URL(sURL);
                fixedUrl = URLModifier.fixResourceURL(URLModifier.addExternalQueryParam(urlInUrl));

                // now revert back to the normal method of displaying URL
                url4external = fixedUrl;
            }

            // check for cancelled loading or something
            if (pr != null && pr.checkAbort()) {
                return null;
            } else {
                // now always tell OS to display this
                trueEv.showURL(url4external, mimetype);
            }
        } catch (Exception anyExp) {
            anyExp.printStackTrace();
            // GenericXcp is passed on, anything else is wrapped in one

            if (anyExp instanceof GenericXcp)
                throw (GenericXcp) anyExp;
            else
                throw new GenericXcp(anyExp);
        }

        return null;
    }

    public ResourceWnd getWindowWithDisplayedResource(Resource aResource, ResourceInfo anInfo,
            ProgressReporter pr, String subAppId, Hashtable htMouseCoords) {
        return null;
    }

    public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr,
            String subAppId, Hashtable htMouseCoords) throws GenericXcp {

        if (!UserApprovedOpenResource(rr.getResourceInfo(), pr))
            return null;

        try {
            ResourceInfo ri = rr.getResourceInfo();
            URL url = rr.getURLToResource();
            MIMEType mt = ri.getResourceMIMETypeRef();

            // URLs, html and local files are opened directly
            if (mt.toString().equalsIgnoreCase("text/x-url") || mt.toString().equalsIgnoreCase("text/html")
                    || url.getProtocol().equalsIgnoreCase("file")) {
                // noop
            } else {
                // the data has to be read from the resource
                // create a file to buffer the resource locally

                // URL to return pointing to local file
                URL localURL = null;

                // read resource
                String workingDirectory = ((CMapSettings) _core.getAppSettings()).getWorkingDirectory();
                String tempDirPath = workingDirectory + File.separator + "rvTmp";
                String tempFilePath = tempDirPath + File.separator + new File(ri.getResourceName()).getName()
                        + MIMETypeFileInfoMapper.getFileExtension(mt);
                File tempDir = new File(tempDirPath);
                try {
                    tempDir.mkdirs();
                } catch (Exception exp) {

                    System.out.println("Error: Unable to Create the temp folder in the working directory:");
                    System.out.println("      " + tempDirPath);
                    throw exp;
                }
                File tempFile = new File(tempFilePath);
                int attemptIndex = 1;

                try {

                    // delete temp file first if it exists, otherwise use a numbered name
                    while (tempFile.exists()) {
                        try {
                            if (!tempFile.delete()) {
                                tempFilePath = tempDirPath + File.separator + new File(ri.getResourceName()).getName() + " ("
                                        + attemptIndex + ")" + MIMETypeFileInfoMapper.getFileExtension(mt);
                                tempFile = new File(tempFilePath);
                                attemptIndex++;
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }

                    // set new URL
                    localURL = new URL("file://" + tempFile.getAbsolutePath());

                    // check for cancelled loading or something
                    if (pr != null && pr.checkAbort()) {
                        return null;
                    } else {
                        // download the file
                        rr.readResource(tempFilePath);

                    }
                } catch (Exception exp) {
                    System.out.println("Error: Unable to download the resource to the following file:");
                    System.out.println("      " + tempFilePath);
                    throw exp;
                }

                // only allow read access to temp files
                tempFile.setReadOnly();

                // make sure temp files are erased on exit
                tempFile.deleteOnExit();

                // new URL vs old
                url = localURL;
            }

            return getWindowWithDisplayedResource(url, ri, pr, subAppId, htMouseCoords);
        } catch (Exception anyExp) {
            anyExp.printStackTrace();
            // GenericXcp is passed on, anything else is wrapped in one

            if (anyExp instanceof GenericXcp)
                throw (GenericXcp) anyExp;
            else
                throw new GenericXcp(anyExp);
        }
    }
}
