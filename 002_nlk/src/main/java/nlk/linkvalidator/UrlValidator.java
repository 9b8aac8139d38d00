package nlk.linkvalidator;

import core.base.Core;
import core.util.SysUtils;

import edu.cyverix.net.proxy.URLProxyConn;

import java.io.File;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import nlk.event.resourceManager.GetResourceReaderRepEvt;

/**
 * Checks the links to web addresses: the address is read from the link's .url resource and
 * fetched through the proxy settings. An address that can't be read, can't be reached, or
 * answers with an HTTP error is a broken link. When done, no more broken links will come.
 */
public class UrlValidator extends Thread {

    public UrlValidator(LinksWorkShop workShop, LinkValidatorMod mod, Core core, boolean manualFixing) {
        _workShop = workShop;
        _mod = mod;
        _core = core;
        _manualFixing = manualFixing;
        setName("UrlValidator");
    }

    public void run() {
        ResourceLinkBuilder rlb;
        while ((rlb = _workShop.getUrlToCheck()) != null) {
            _workShop.setActualRLink(rlb);
            String address = readAddress(rlb);
            // a web address has no copy elsewhere to point the link at: the user fixes it
            if (address == null || checkURL(toURL(address)) != null)
                _workShop.addNonFixedLink(rlb);
        }
        _workShop.setEndPuttingResourcesToFix();
    }

    /** the address in the link's .url resource, or null when it can't be read */
    protected String readAddress(ResourceLinkBuilder rlb) {
        GetResourceReaderRepEvt rep = _mod.getResourceReaderRep(rlb);
        if (rep == null || rep._exception != null || rep._resourceReader == null)
            return null;
        try {
            File tmp = File.createTempFile("link", ".url");
            try {
                rep._resourceReader.readResource(tmp.getPath());
                FileReader in = new FileReader(tmp);
                try {
                    return SysUtils.getURLInURLFile(in);
                } finally {
                    in.close();
                }
            } finally {
                tmp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static URL toURL(String address) {
        try {
            return new URL(address);
        } catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    /** null when the page at the URL answers without an error, else what went wrong */
    public static String checkURL(URL url) {
        if (url == null)
            return "no address";
        try {
            URLConnection conn = URLProxyConn.openConnection(url);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) conn;
                int code = http.getResponseCode();
                String problem = code < 400 ? null : "HTTP " + code + " " + http.getResponseMessage();
                http.disconnect();
                return problem;
            }
            conn.getInputStream().close();
            return null;
        } catch (Exception e) {
            return e.toString();
        }
    }

    private static final int TIMEOUT = 15000;

    private LinksWorkShop _workShop;
    private LinkValidatorMod _mod;
    private Core _core;
    private boolean _manualFixing;
}
