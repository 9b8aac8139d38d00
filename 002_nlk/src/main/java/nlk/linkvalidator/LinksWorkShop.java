package nlk.linkvalidator;

import java.util.Vector;

import nlk.base.ConceptMap;

/**
 * The satchel that the threads of one validation run share: the queues between them (links to
 * validate, URL links to check, broken links to fix, maps to save), the end of each queue, what
 * each thread is working on for the progress window, and the counts of the run. A thread that
 * takes from a queue waits until something is put or the queue is ended; a taker gets null once
 * the queue is ended and empty, or the run is cancelled.
 */
public class LinksWorkShop {

    public LinksWorkShop(LinkValidatorMod mod) {
        _mod = mod;
    }

    // ---- links found in the maps (LinksFinder -> LinkValidator)

    public synchronized void putResourceToValidate(ResourceLinkBuilder rlb) {
        _toValidate.addElement(rlb);
        notifyAll();
    }

    public synchronized void setEndPuttingResourcesToValidate() {
        _endValidate = true;
        notifyAll();
    }

    public synchronized ResourceLinkBuilder getResourceToValidate() {
        return (ResourceLinkBuilder) take(_toValidate, 0);
    }

    // ---- links to web addresses (LinkValidator -> UrlValidator)

    public synchronized void putUrlToCheck(ResourceLinkBuilder rlb) {
        _urlsToCheck.addElement(rlb);
        notifyAll();
    }

    public synchronized void setEndPuttingUrls() {
        _endUrls = true;
        notifyAll();
    }

    public synchronized ResourceLinkBuilder getUrlToCheck() {
        return (ResourceLinkBuilder) take(_urlsToCheck, 1);
    }

    // ---- broken links: to the fixer when one runs, else left for the user

    /** a fixer takes the broken links of this run */
    public synchronized void setFixing() {
        _fixing = true;
    }

    public synchronized void putBrokenLink(ResourceLinkBuilder rlb) {
        if (_fixing)
            _toFix.addElement(rlb);
        else
            _nonFixed.addElement(rlb);
        notifyAll();
    }

    public synchronized void setEndPuttingResourcesToFix() {
        _endFix = true;
        // with no fixer and no saver, nothing is left to wait for
        if (!_fixing)
            setSaverFinished();
        notifyAll();
    }

    public synchronized ResourceLinkBuilder getResourceToFix() {
        return (ResourceLinkBuilder) take(_toFix, 2);
    }

    public synchronized void addNonFixedLink(ResourceLinkBuilder rlb) {
        _nonFixed.addElement(rlb);
    }

    public synchronized void linkFixed() {
        _numFixedLinks++;
    }

    /** the broken links nobody fixed */
    public synchronized Vector getNonFixedLinks() {
        return _nonFixed;
    }

    // ---- maps to save (LinksFixer -> MapSaver)

    public synchronized void putMapToSave(ConceptMap map) {
        if (!_mapsToSave.contains(map))
            _mapsToSave.addElement(map);
        notifyAll();
    }

    public synchronized void setEndPuttingMaps() {
        _endMaps = true;
        notifyAll();
    }

    public synchronized ConceptMap getMapToSave() {
        return (ConceptMap) take(_mapsToSave, 3);
    }

    /** counts each map once, however often it is saved */
    public synchronized void mapSaved(ConceptMap map) {
        if (!_savedMaps.contains(map)) {
            _savedMaps.addElement(map);
            _numFixMaps++;
        }
    }

    public synchronized void setSaverFinished() {
        _saverFinished = true;
        notifyAll();
    }

    /** waits until the last map is saved, or nothing is left to do */
    public synchronized void waitForSaverToFinish() {
        while (!_saverFinished && !_canceled) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- cancelling

    public synchronized void cancelAll() {
        _canceled = true;
        notifyAll();
    }

    public synchronized boolean isCaneled() {
        return _canceled;
    }

    // ---- what is being done, for the progress window

    public synchronized void checkinkgMap() {
        _numCheckedMaps++;
        changed();
    }

    public synchronized void setActualCmap(String name) {
        _actualMap = name;
        changed();
    }

    public synchronized void setActualRLink(ResourceLinkBuilder rlb) {
        _actualRLink = rlb.getResourceLinkLabel();
        _actualConcept = rlb.getConceptLabel();
        changed();
    }

    public synchronized void setActualFixingLink(String label) {
        _actualFixingLink = label;
        changed();
    }

    public synchronized void setActualSavingMap(String name) {
        _actualSavingMap = name;
        changed();
    }

    /** waits for a change of what is being done, at most half a second */
    public synchronized void waitForUpdate() {
        if (!_changed) {
            try {
                wait(500);
            } catch (InterruptedException e) {
            }
        }
        _changed = false;
    }

    public synchronized String getActualMap() { return _actualMap; }
    public synchronized String getActualConcept() { return _actualConcept; }
    public synchronized String getActualRLink() { return _actualRLink; }
    public synchronized String getActualFixingLink() { return _actualFixingLink; }
    public synchronized String getActualSavingMap() { return _actualSavingMap; }
    public synchronized int getNumCheckedMaps() { return _numCheckedMaps; }
    public synchronized int getNumFixedLinks() { return _numFixedLinks; }
    public synchronized int getNumFixMaps() { return _numFixMaps; }

    private void changed() {
        _changed = true;
        notifyAll();
    }

    /** the first element of the queue, waiting for one until the queue is ended */
    private Object take(Vector queue, int which) {
        while (queue.isEmpty() && !_canceled && !ended(which)) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (_canceled || queue.isEmpty())
            return null;
        return queue.remove(0);
    }

    private boolean ended(int which) {
        switch (which) {
        case 0: return _endValidate;
        case 1: return _endUrls;
        case 2: return _endFix;
        default: return _endMaps;
        }
    }

    private LinkValidatorMod _mod;
    private Vector _toValidate = new Vector();
    private Vector _urlsToCheck = new Vector();
    private Vector _toFix = new Vector();
    private Vector _nonFixed = new Vector();
    private Vector _mapsToSave = new Vector();
    private Vector _savedMaps = new Vector();
    private boolean _endValidate, _endUrls, _endFix, _endMaps;
    private boolean _fixing = false;
    private boolean _saverFinished = false;
    private boolean _canceled = false;
    private boolean _changed = false;
    private String _actualMap = "", _actualConcept = "", _actualRLink = "";
    private String _actualFixingLink = "", _actualSavingMap = "";
    private int _numCheckedMaps, _numFixedLinks, _numFixMaps;
}
