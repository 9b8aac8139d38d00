/*
 * Checks resource locking as the program's modules see it, inside a real CoreImp. It runs against
 * the My places server that StorageAndServersTest starts and reuses that class's client, server
 * id, settings and save helper. Each test saves a fresh text resource and builds a core with the
 * resource manager, the lock module and a small Editor module. The Editor posts lock or unlock
 * events and waits for the reply. Another client is played by calling the raw client directly with
 * the same guest account, so the server itself must refuse a second lock.
 */
package nlk.resio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static nlk.resio.StorageAndServersTest._client;
import static nlk.resio.StorageAndServersTest._localId;
import static nlk.resio.StorageAndServersTest._settings;
import static nlk.resio.StorageAndServersTest.save;

import core.base.Core;
import core.base.CoreImp;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import nlk.SynchCollabMod.CollaborationMod;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceLockMod.UnlockResourceRepEvt;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.resourceLockMod.ResourceLockMod;
import nlk.resourceManager.ResourceManagerMod;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ResourceLockMod in the Core with the resource manager, over My places.
 */
public class ResourceLockTest {

    @BeforeClass
    public static void start() throws Exception {
        // startMyPlaces returns early once the server is up, so running this class alongside
        // StorageAndServersTest starts only one server.
        StorageAndServersTest.startMyPlaces();
    }

    /** A module of the program that asks for locks. */
    public static class Editor implements Module {
        /**
         * This is the core the Editor was initialized with; ask posts through it, so ask works
         * only after initialize.
         */
        Core _core;
        public String getName() { return "Editor"; }
        public String getVersion() { return "1"; }
        public String getDescription() { return "asks for locks"; }
        public String getAuthorAddress() { return "author@example.org"; }
        public void initialize(Core core) { _core = core; }
        public void registerDSTypes() {}
        public void registerPopupTypes() {}
        public void addMenus() {}
        public void addEvtHandlers() {}
        public void addDSInstances() {}
        public void getFromCore() {}
        public void initCompleted() {}
        public boolean okToTerminate() { return true; }
        public void preliminaryCleanup() {}
        public void finalCleanup() {}

        /**
         * Posts evt and blocks the caller until the synchronizer has its one expected reply, then
         * returns it. The fresh reply event passed in tells the synchronizer which kind of event
         * to wait for.
         */
        ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) throws Exception {
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.addEventToPost(evt);
            sync.addExpectedReplyEvent(reply);
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0L, 17);
            return sync.getReplyEvent();
        }
    }

    /** Another client asks the server for the lock of the resource. */
    static void lockFromAnotherClient(ObjectId folderId, ResourceInfo ri) throws Exception {
        // Takes the lock and releases it at once. If the resource is already locked,
        // getResourceLock throws ResourceAlreadyLockedXcp and nothing is released, so a normal
        // return means the lock was free.
        _client.releaseResourceLock(_localId, _client.getResourceLock(_localId, folderId, ri.getResourceId(),
                60000L, new LockInfo(ri), "guest", "guest", "EDIT_LOCK", null, null), null);
    }

    @Test
    public void aResourceLockedThroughTheLockModuleCantBeLockedByAnotherClientUntilUnlocked() throws Exception {
        ObjectId root = _client.getRootFolderId(_localId, "guest", "guest", null, null);
        ResourceInfo map = save(_localId, root, "locked", "text");
        CoreImp core = new CoreImp();
        // The core gets the same settings object that the local server and the raw client were
        // built with.
        core.setAppSettings(_settings);
        core.addModuleClass(ResourceManagerMod.class);
        core.addModuleClass(ResourceLockMod.class);
        core.addModuleClass(Editor.class);
        core.finalizeWndClassRegistration();
        core.instantiateModules();
        // The core created the Editor from its class, so the instance is looked up by class name.
        Editor editor = (Editor) core.getModule(Editor.class.getName());

        LockResourceRepEvt locked = (LockResourceRepEvt) editor.ask(new LockResourceEvt(editor, _localId, root,
                map.getResourceId(), "EDIT_LOCK", null), new LockResourceRepEvt());
        // No exception and a non-null token mean the lock module got the lock.
        assertEquals(null, locked._exception);
        assertNotNull(locked._lockToken);
        try {
            // The lock module still holds the lock, so this call must throw. Reaching fail means
            // two clients held it.
            lockFromAnotherClient(root, map);
            fail("locked by two clients");
        } catch (ResourceAlreadyLockedXcp x) {
            // The refusal's lock info names the same resource that was locked.
            assertEquals(map.getResourceId(), x.getLockInfo().getResourceInfo().getResourceId());
        }
        UnlockResourceRepEvt unlocked = (UnlockResourceRepEvt) editor.ask(new UnlockResourceEvt(editor, _localId, root,
                map.getResourceId(), null), new UnlockResourceRepEvt());
        assertEquals(null, unlocked._exception);
        // After the unlock, another client can take and release the lock. If the resource were
        // still locked, this would throw and fail the test.
        lockFromAnotherClient(root, map);
    }

    /**
     * ask blocks until a reply comes, so the 60 second limit fails the test if none arrives.
     */
    @Test(timeout = 60000)
    public void aLockHeldByAnotherClientIsRefusedToTheEditorThroughTheCollaborationModule() throws Exception {
        ObjectId root = _client.getRootFolderId(_localId, "guest", "guest", null, null);
        ResourceInfo map = save(_localId, root, "held", "text");
        // This lock is taken directly and never released here, so it is still held when the Editor
        // asks.
        _client.getResourceLock(_localId, root, map.getResourceId(), 60000L, new LockInfo(map), "guest", "guest",
                "EDIT_LOCK", null, null);
        CoreImp core = new CoreImp();
        core.setAppSettings(_settings);
        core.addModuleClass(ResourceManagerMod.class);
        core.addModuleClass(ResourceLockMod.class);
        core.addModuleClass(CollaborationMod.class);
        core.addModuleClass(Editor.class);
        // The collaboration module is added together with the map window class.
        core.addCoreWndClass(nlk.cmap.CMapWnd.class);
        core.finalizeWndClassRegistration();
        core.instantiateModules();
        Editor editor = (Editor) core.getModule(Editor.class.getName());

        // the holder runs no collaboration, so the refusal passes on to the editor
        LockResourceRepEvt refused = (LockResourceRepEvt) editor.ask(new LockResourceEvt(editor, _localId, root,
                map.getResourceId(), "EDIT_LOCK", null), new LockResourceRepEvt());
        // The refusal is returned inside the reply event, not thrown.
        assertTrue(refused._exception instanceof ResourceAlreadyLockedXcp);
    }
}
