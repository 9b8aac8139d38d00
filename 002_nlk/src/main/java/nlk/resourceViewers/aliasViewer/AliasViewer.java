/*
 * Opens an alias by posting an event that shows its target, and builds no window of its own. It
 * fetches the alias's own record, then sends one of two things through the core: for an external
 * file, the target's URL with a ResourceInfo built from the target name and type stored in the
 * alias's info; for a resource on a place, a reader for the target. Every method returns null, the
 * reader variant only after it posts. Exceptions other than GenericXcp are printed and become an
 * InvalidParameterXcp that names the alias.
 */
package nlk.resourceViewers.aliasViewer;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.FolderFetcher;

/**
 * ResourceViewer for aliases (x-nlk-alias): opening an alias opens its target, a resource on a
 * place or a file outside, in the viewer registered for the target's type. The alias itself gets
 * no window, and no component.
 */
public class AliasViewer implements ResourceViewer {

    public AliasViewer(Module mod, Core core) {
        _mod = mod;
        _core = core;
    }

    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resReader,
            ProgressReporter progressReporter, String descrip, Hashtable props) throws GenericXcp {
        // The alias record is looked up with the server and project ids cached in this info, plus
        // its resource id.
        ResourceInfo aliasInfo = resReader.getResourceInfo();
        try {
            FolderFetcher fetcher = new FolderFetcher(_core, _mod);
            AliasResource alias = fetcher.getAliasResource(aliasInfo.getCachedServerId(),
                    aliasInfo.getCachedProjectId(), aliasInfo.getResourceId());
            // A target outside every place has only a URL, so its name and MIME type come from
            // entries stored in the alias's info, and the other three ResourceInfo fields are
            // empty strings.
            if (alias.isTargetExternalFile()) {
                MIMEType targetType = (MIMEType) aliasInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
                String targetName = (String) aliasInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
                ShowResourceInWnd_URL_ResInfoEvt evt = new ShowResourceInWnd_URL_ResInfoEvt(_mod);
                evt.url = alias.getTargetURL();
                evt.resInfo = new ResourceInfo(targetName, "", "", "", targetType);
                evt.viewHints = descrip;
                // Both events carry the caller's description as view hints and its properties as
                // view objects, and both ask for the window to be made visible.
                evt._bSetVisible = true;
                evt.viewObjects = props;
                _core.postModuleEvt(evt);
            } else {
                ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(_mod);
                // A target on a place is reached by its own server, project and resource ids,
                // which need not match those of the alias.
                evt.resReader = fetcher.getResourceReader(alias.getTargetServerId(),
                        alias.getTargetProjectId(), alias.getTargetResourceIdRef());
                evt.viewHints = descrip;
                evt._bSetVisible = true;
                evt.viewObjects = props;
                _core.postModuleEvt(evt);
            }
        } catch (GenericXcp x) {
            throw x;
        } catch (Exception e) {
            e.printStackTrace();
            throw new InvalidParameterXcp("the target of the alias " + aliasInfo.getResourceName()
                    + " can't be opened: " + e);
        }
        // Whoever handles the posted event makes the target's window, so the alias has none to
        // return.
        return null;
    }

    /**
     * Only the reader variant opens anything; a URL or a Resource given directly yields null.
     */
    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mimeType,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo resInfo,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    public JComponent getComponentWithDisplayedResource(ResourceReader resReader,
            ProgressReporter progressReporter, String descrip, Hashtable props) {
        return null;
    }

    protected Module _mod = null;
    protected Core _core = null;
}
