package nlk.linkvalidator;

import core.base.Core;

import nlk.base.MIMEType;
import nlk.event.resourceManager.GetResourceReaderRepEvt;

/**
 * Takes the links the finder found and checks each: a link to a web address goes on to the
 * UrlValidator, any other is broken when its resource can't be read from the server the link
 * names.
 */
public class LinkValidator extends Thread {

    public LinkValidator(LinksWorkShop workShop, LinkValidatorMod mod, Core core) {
        _workShop = workShop;
        _mod = mod;
        _core = core;
        setName("LinkValidator");
    }

    public void run() {
        ResourceLinkBuilder rlb;
        while ((rlb = _workShop.getResourceToValidate()) != null) {
            _workShop.setActualRLink(rlb);
            if (URL_TYPE.equals(rlb.getRlinkMIMEType())) {
                _workShop.putUrlToCheck(rlb);
                continue;
            }
            GetResourceReaderRepEvt rep = _mod.getResourceReaderRep(rlb);
            if (rep == null || rep._exception != null || rep._resourceReader == null)
                _workShop.putBrokenLink(rlb);
        }
        _workShop.setEndPuttingUrls();
    }

    static final MIMEType URL_TYPE = new MIMEType("text", "x-url");

    private LinksWorkShop _workShop;
    private LinkValidatorMod _mod;
    private Core _core;
}
