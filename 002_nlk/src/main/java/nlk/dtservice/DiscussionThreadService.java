/*
 * Runs a server-side service that handles discussion-thread requests, checks access rights and
 * sends out e-mail about new messages. Each request names a function; create goes to the thread
 * manager, and every other function is run by reflection on a public method of the same name in
 * the loaded implementation class. After a post, the message id goes on a queue that a background
 * thread drains to mail each new message. If the thread mails daily digests, the id is also stored
 * in a message tracker. A daemon Timer sends those digests once a day and empties the trackers.
 * runService builds the shared managers, the method table and the timer, and it sets the running
 * flag that gates every request.
 */
package nlk.dtservice;

import core.util.SysUtils;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import nlk.acl.CmapACLManager;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.notifier.MailSender;
import nlk.dtservice.notifier.MessageTracker;
import nlk.dtservice.notifier.MessageTrackerManager;
import nlk.dtservice.notifier.Notifier;
import nlk.dtservice.utils.NullParameter;
import nlk.dtservice.utils.Utils;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.dt.DTXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;

/**
 * Calls must come in order: the constructor starts the mail thread, and runService (called from
 * initService) sets every manager field. Until runService succeeds, _running stays false, so
 * requestService refuses work and never touches the unset fields.
 */
public class DiscussionThreadService extends Service implements CMapServerListener {



    //	List of Methods served by the service

    public static final String SERVICE_NAME = "DiscussionThreadService";
    /**
     * Each name except CREATE_SERVICE_FUNCTION is dispatched by looking it up in _methods. Such a
     * name must equal the name of a public DiscussionThreadImpl method to reach any code.
     */
    public static final String CREATE_SERVICE_FUNCTION = "create";
    public static final String REMOVE_SERVICE_FUNCTION = "remove";
    public static final String GET_SERVICE_FUNCTION = "get";
    public static final String ADD_USER_SERVICE_FUNCTION = "addUser";
    public static final String GET_USERS_SERVICE_FUNCTION = "getUsers";
    public static final String POST_MESSAGE_SERVICE_FUNCTION = "postMessage";
    public static final String GET_HEADERS_SERVICE_FUNCTION = "getHeaders";
    public static final String GET_MESSAGE_SERVICE_FUNCTION = "getMessage";
    public static final String GET_ATTACHMENTS_SERVICE_FUNCTION = "getAttachments";
    public static final String GET_RESOURCEINFO_SERVICE_FUNCTION = "getResourceInfo";
    public static final String GET_PROPERTIES_SERVICE_FUNCTION = "getProperties";
    public static final String SET_PROPERTIES_SERVICE_FUNCTION = "setProperties";
    public static final String GET_PROJECTID_SERVICE_FUNCTION = "getProjectId";
    public static final String GET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION = "getUserEmailNotification";
    public static final String SET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION = "setUserEMailNotification";



    /**
     * Holds a single entry, a two-element vector, in the same shape as a request's account list.
     * checkPermission uses it when a request carries no accounts.
     */
    protected Vector _guestAccount;

    protected PrivServer _privServer;
    /**
     * Creates and finds the DiscussionThread objects. Both request handling and the two notifier
     * classes use it.
     */
    protected DiscussionThreadManager _dtManager;
    /**
     * Maps a function name to a reflective Method. Entries are keyed by name alone, so of several
     * overloads with one name, the last one put wins.
     */
    protected HashMap _methods;
    protected MailSender _mailSender;

    /**
     * Built and started at construction, before runService has set any manager. It is fed from
     * requestService after each successful postMessage.
     */
    protected PerMessageNotifier _msgNotifier = new PerMessageNotifier(this);
    /**
     * Holds the per-thread lists of message ids that wait for the daily digest. It is read and
     * emptied by PerDayNotifier.
     */
    protected MessageTrackerManager _trackerManager;
    /**
     * Set true only at the end of a successful runService, or by restartService. Set false by
     * stopService.
     */
    protected boolean _running;
    /**
     * Is null after stopService. Otherwise it holds the one daemon Timer that runs PerDayNotifier.
     */
    protected Timer _timer;
    /**
     * 24 * 3600 * 1000 = 86,400,000, which fits well within int range.
     */
    private static final int MILLISECONDS_PER_DAY = 24 * 3600 * 1000;

    private static boolean _bypassPermissions = false;
    /**
     * Static, so it is shared by all instances. Only runService's failure path writes it, to
     * false, and nothing shown sets it back.
     */
    private static boolean initStatus = true;

    /**
     * Used only in runService's failure diagnostics, where the name is resolved as a file relative
     * to the process working directory.
     */
    public final static String IMAPD_WIN = "imapd.exe";
    public final static String IMAPD = "imapd";

    public static boolean getInitStatus() {
        return initStatus;
    }

    /**
     * Starts the per-message notifier and sets up the guest account used when
     * a request carries no accounts.
     */
    public DiscussionThreadService() {
        // The thread blocks on its empty queue until a message id is queued. In the normal call
        // order, it therefore reaches service._dtManager only after runService has set it.
        _msgNotifier.start();
        _guestAccount = new Vector();
        // Two identical strings form the single account entry.
        Vector guest = new Vector();
        guest.add("guest");
        guest.add("guest");
        _guestAccount.add(guest);
    }


    /**
     * CMapServerListener callback; nothing to do.
     */
    public void projectAclModified(ObjectId projectId, ObjectId aclId) {
    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void resourceAdded(ObjectId projectId, ObjectId resId, ObjectId parentResId) {
    }

    /**
     * CMapServerListener callback. Keeps the message tracker of a moved
     * discussion thread pointing to its new project.
     */
    public void resourceMoved(ObjectId projectId, ObjectId oldParentId, ObjectId newParentId, ObjectId resId) {
        try {


            // The lookup uses the old parent as the project id, since that is where the tracker
            // was recorded before the move.
            MessageTracker tracker = _trackerManager.getMessageTracker(resId, oldParentId, false);


            //  if tracker is null, then this is a normal resource
            if (tracker != null) {
                // we need to update the TrackerIndex with the new projectId
                tracker.setProjectId(newParentId);

            }

        } catch (Exception e) {
            // Failures are only printed, so nothing is thrown back to whoever reports the move.
            e.printStackTrace();
        }

    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void resourceDeleted(ObjectId projectId, ObjectId resInfo, ObjectId parentResInfo) {
    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void resourceDeleted(ObjectId projectId, ObjectId resourceInfo, ObjectId parentInfo, boolean remoteDeletion) {
    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void resourceModified(ObjectId projectId, ObjectId resId, ObjectId parentResId) {
    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void resourceReplaced(ObjectId projectId, ObjectId resId, ObjectId parentResId) {
    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void resourceInfoChanged(ObjectId projectId, ObjectId resId, ObjectId parentResId) {
    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void reindexingComplete() {
    }

    /**
     * CMapServerListener callback; nothing to do.
     */
    public void rootDirectoryChanged() {
    }

    /*
     * (non-Javadoc)
     * @see edu.cyverix.server.Service#getAttributes()
     */
    public Hashtable getAttributes() {
        // Reports no attributes to the server framework.
        return null;
    }

    /**
     * Gets name of service.
     *
     * @return
     */
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Gets service type.
     *
     */
    public String getServiceType() {
        // The type and the name are the same string.
        return getServiceName();
    }

    /**
     * Not implemented.
     *
     */
    public void handleRequest(CommHelper binIO, boolean verbose) {
    }

    /**
     * Starts the service and reports whether initialization succeeded.
     *
     * @see edu.cyverix.server.Service
     */
    public boolean initService() {
        // runService catches its own exceptions and records failure only in the static initStatus,
        // so the flag is read after it returns. Once it is false, every later call here returns
        // false.
        runService(PrivServer.getPrivServer());
        if (getInitStatus()) {
            return true;
        } else {
            System.err.println("[DISCUSSIONTHREAD] Error: initService failed");
            return false;
        }
    }

    /**
     * Stops the service.
     *
     */
    public boolean okToStopService() {
        // Stopping always succeeds, because stopService always returns true.
        return stopService();
    }

    /**
     * Checks the permissions needed by the requested function and dispatches
     * it to the matching DiscussionThread method.
     */
    public Serializable requestService(ServiceRequest request, boolean verbose) {
        // Before runService succeeds, or after stopService, every request gets null back.
        if (!_running) {
            return null;
        }

        System.out.println("SERVING REQUEST TO DT SERVICE");

        // Get the service request event
        ServiceRequestEvt req = (ServiceRequestEvt) request.getServiceParam();
        DTServiceRequestRepEvt reply = null;

        // A request whose event is not a DTServiceRequestEvt skips all handling, and null is
        // returned because reply is never set.
        if (req instanceof DTServiceRequestEvt) {
            Serializable result = null;
            DTServiceRequestEvt rreq = (DTServiceRequestEvt) req;
            // The reply is built before any work, so both exception handlers below can attach an
            // error to it.
            reply = new DTServiceRequestRepEvt(rreq);

            try {
                //  If it is a new DT
                if (rreq.getServiceFunction().equals(DiscussionThreadService.CREATE_SERVICE_FUNCTION)) {

                    // Creating a thread needs annotate on the project, checked before the
                    // properties are read. Holding admin on the project also passes, through
                    // checkPermission's fallback.
                    if (!checkPermission(request, rreq.getProjectId(), "annotate")) {
                        throw new ResioXcp(55, _privServer.getServerId(), rreq.getProjectId(), "annotate");
                    }

                    // Get the DTProperties from the request

                    DTProperties props = (DTProperties) rreq.get("properties");
                    // With no properties, result stays null, and the reply carries neither a
                    // result nor an error.
                    if (props != null) {
                        DiscussionThread dt = _dtManager.createDiscussionThread(rreq.getProjectId(), rreq.getResourceInfo(), props);

                        // this is a way to return the result from the method
                        if (dt != null) {
                            // The new thread object is not returned. A Boolean only tells whether
                            // the manager produced one.
                            result = Boolean.TRUE;
                        }
                        else {
                            result = Boolean.FALSE;
                        }
                    }
                } // It's not a new DT, so get it from the request
                else {
                    // first do default permission checking
                    String requestFunction = rreq.getServiceFunction();

                    // Any function whose name starts with "get", listed or not, needs read or
                    // annotate, and both branches apply the same test. For example, "getFoo"
                    // passes this check and is then looked up in _methods.
                    if (requestFunction.startsWith("get")) {
                        if (requestFunction.equals(DiscussionThreadService.GET_HEADERS_SERVICE_FUNCTION)
                                || requestFunction.equals(DiscussionThreadService.GET_MESSAGE_SERVICE_FUNCTION)
                                || requestFunction.equals(DiscussionThreadService.GET_ATTACHMENTS_SERVICE_FUNCTION)
                                || requestFunction.equals(DiscussionThreadService.GET_RESOURCEINFO_SERVICE_FUNCTION)
                                || requestFunction.equals(DiscussionThreadService.GET_PROPERTIES_SERVICE_FUNCTION)
                                || requestFunction.equals(DiscussionThreadService.GET_PROJECTID_SERVICE_FUNCTION)
                                || requestFunction.equals(DiscussionThreadService.GET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION)
                                || requestFunction.equals(DiscussionThreadService.GET_USERS_SERVICE_FUNCTION)) {
                            if (!checkPermission(request, rreq.getProjectId(), "read")
                                    && !checkPermission(request, rreq.getProjectId(), "annotate")) {
                                throw new ResioXcp(55, _privServer.getServerId(), rreq.getProjectId(), "read");
                            }
                        } else if (!checkPermission(request, rreq.getProjectId(), "read")
                                && !checkPermission(request, rreq.getProjectId(), "annotate")) {
                            throw new ResioXcp(55, _privServer.getServerId(), rreq.getProjectId(), "read");
                        }
                    } else if (requestFunction.equals(DiscussionThreadService.POST_MESSAGE_SERVICE_FUNCTION)
                            || requestFunction.equals(DiscussionThreadService.ADD_USER_SERVICE_FUNCTION)
                            || requestFunction.equals(DiscussionThreadService.SET_USER_EMAIL_NOTIFICATION_SERVICE_FUNCTION)) {
                        // Posting, adding a user and setting a user's e-mail option all need
                        // annotate.
                        if (!checkPermission(request, rreq.getProjectId(), "annotate")
                                && !checkPermission(request, rreq.getProjectId(), "annotate")) {
                            throw new ResioXcp(55, _privServer.getServerId(), rreq.getProjectId(), "annotate");
                        }
                    } else if (requestFunction.equals(DiscussionThreadService.SET_PROPERTIES_SERVICE_FUNCTION)) {
                        // Changing properties needs admin, and checkPermission also grants it to
                        // project administrators.
                        if (!checkPermission(request, rreq.getProjectId(), "admin")) {
                            throw new ResioXcp(55, _privServer.getServerId(), rreq.getProjectId(), "admin");
                        }
                    } // Removing a DT
                    else if (rreq.getServiceFunction().equals(DiscussionThreadService.REMOVE_SERVICE_FUNCTION)) {
                        // Removing a thread needs the resource add/modify/delete right.
                        if (!checkPermission(request, rreq.getProjectId(), "add_modify_delete_resources")) {
                            throw new ResioXcp(55, _privServer.getServerId(), rreq.getProjectId(), "add_modify_delete_resources");
                        }
                    } else {
                        // Any other name, including a misspelled one, is rejected with DTXcp code
                        // 6 before the thread is loaded. The DTXcp handler below then attaches
                        // that error to the reply.
                        System.out.println("DT-SERVICE: WARNING!!! Unchecked operation: " + requestFunction);
                        throw new DTXcp(6);
                    }



                    // If no thread is found, result stays null and the reply carries no result.
                    DiscussionThread dt = _dtManager.getDiscussionThread(rreq.getResourceInfo().getResourceId(), rreq.getResourceInfo());
                    if (dt != null) {
                        // Arguments come from keys "0", "1" and onward in the request, and an
                        // empty list becomes null for Method.invoke.
                        Object[] parameters = buildParameterArray(req);
                        if (parameters != null) {
                            if (parameters.length == 0) {
                                parameters = null;
                            }
                        }

                        System.out.println("DT-> Calling method " + req.getServiceFunction() + "(...)");
                        // The argument count and types must match the public method's parameters,
                        // or invoke throws. An exception thrown inside the method arrives wrapped
                        // in InvocationTargetException and goes to the Throwable handler.
                        result = (Serializable) ((Method) _methods.get(req.getServiceFunction())).invoke(dt, parameters);

                        if (rreq.getServiceFunction().equals(DiscussionThreadService.POST_MESSAGE_SERVICE_FUNCTION)) {
                            Notifier notifier = (Notifier) dt;
                            // postMessage returns the new message's id as a String, which both
                            // kinds of notification use.
                            String messageId = (String) result;

                            //  Here we should notify all catchers

                            _msgNotifier.notifyMessage(rreq.getResourceInfo().getResourceId(), rreq.getResourceInfo(), messageId);

                            // When digests are on, the id is also saved in the tracker, and
                            // PerDayNotifier mails it later.
                            if (notifier.shouldSendDailyDigest()) {
                                // Save the message 
                                try {
                                    MessageTracker tracker = _trackerManager.getMessageTracker(rreq.getResourceInfo().getResourceId(), rreq.getProjectId());
                                    if (tracker != null) {
                                        tracker.addMessageId(messageId);
                                    }
                                } catch (Exception ignore) {
                                    // Tracker failures are printed and dropped, so the post still
                                    // returns its message id.
                                    ignore.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // setup the response back to the client
                if (result != null) {
                    // A null result, as after create without properties, a missing thread or a
                    // void method, leaves "result" out of the reply.
                    reply.put("result", result);
                }
            } // If we are here, then there was a problem with the request
            catch (DTXcp ex) {
                System.out.println("DT->Caught DTXcp " + ex.getInformation());
                ex.printStackTrace();
                // For code 3, the project is searched for a resource with the request's name and
                // the thread MIME type. If one is found, the error is rebuilt with that resource's
                // id as its information. If the search fails or finds nothing, the original error
                // is sent.
                if (ex.getCode() == 3) {
                    ObjectId rid = null;
                    try {
                        rid = _privServer.findResourceIdByNameAndMIMEType(rreq.getProjectId(), rreq.getResourceInfo().getResourceName(), Utils.DT_MIMETYPE);
                    } catch (ResioXcp rxcp) {
                        rxcp.printStackTrace();
                    }
                    if (rid != null) {
                        DTXcp xcp = new DTXcp(ex.getCode(), rid.toString());
                        reply.setException(xcp);
                    } else {
                        reply.setException(ex);
                    }
                } else {
                    reply.setException(ex);
                }
            } catch (Throwable ex) {
                // Catches everything else: the permission ResioXcp thrown above, reflection
                // failures and exceptions from the invoked method.
                Throwable thr = ex;
                // this unwraps exceptions that come from invoke()
                if (thr instanceof java.lang.reflect.InvocationTargetException) {
                    // Unwrapping lets the checks below see the exception the thread method threw,
                    // not the reflection wrapper.
                    thr = ((java.lang.reflect.InvocationTargetException) thr).getTargetException();
                }
                // What happened?
                thr.printStackTrace();
                //  Propagate the permission_denied
                if (thr instanceof ResioXcp) {
                    ResioXcp rxcp = (ResioXcp) thr;
                    if (rxcp.getCode() == 55) {
                        // Code 55 is the code every permission check above throws. That exception
                        // is returned itself, in place of the reply object.
                        return rxcp;
                    }
                }
                // A GenericXcp is attached as it is. Anything else is wrapped in a new GenericXcp
                // that keeps only its message text.
                if (thr instanceof edu.cyverix.exception.GenericXcp) {

                    System.out.println("GenericXcp: " + thr.getMessage());
                    reply.setException((edu.cyverix.exception.GenericXcp) thr);

                } else {
                    System.out.println("Not GenericXcp ... wrapping it up");
                    reply.setException(new edu.cyverix.exception.GenericXcp(thr.getMessage()));
                }
            }
        }

        // This is null for non-thread requests, and otherwise the reply with either a result or an
        // exception.
        return reply;
    }

    /**
     * Passes the request on to requestService.
     *
     * @see edu.cyverix.server.Service
     */
    public Serializable requestToService(Serializable serializable, boolean verbose) {
        // The argument must be a ServiceRequest, or the cast throws ClassCastException.
        return requestService((ServiceRequest) serializable, verbose);
    }

    /**
     * Restarts the service.
     *
     */
    public void restartService() {
        // A cancelled Timer cannot schedule again, so the old one is dropped and a new daemon
        // Timer is made. That also keeps two daily tasks from running at once.
        if (_timer != null) {
            _timer.cancel();
        }
        _timer = new Timer(true);
        // The first run is aligned to the next whole multiple of a day since the epoch. For
        // example, if currentTimeMillis % 86,400,000 is 30,000,000, the delay is 56,400,000 ms,
        // and each run after that is 86,400,000 ms apart.
        long initialDelay = MILLISECONDS_PER_DAY - (System.currentTimeMillis() % MILLISECONDS_PER_DAY);
        _timer.schedule(new PerDayNotifier(this), initialDelay, MILLISECONDS_PER_DAY);
        // No managers are rebuilt here, so runService must already have run for the daily task and
        // requests to work.
        _running = true;
    }

    /**
     * Runs the Discussion Thread Service.
     *
     * @param privServer
     * @see nlk.resio.PrivServer
     */
    public void runService(PrivServer privServer) {
        try {
            System.out.println("STARTING DT SERVICE");
            String user = System.getProperty("user.name");
            System.out.println("User is " + user);
            _privServer = privServer;
            // Every field is replaced on each call, so any earlier managers and method table are
            // dropped.
            _dtManager = new DiscussionThreadManager(privServer);
            _methods = new HashMap();

            _mailSender = new MailSender(privServer);
            File fpath = new File(PrivServer.getWorkingDirectory());
            // Tracker data lives under the server's working directory.
            _trackerManager = new MessageTrackerManager(fpath);
            Method[] dtmeths;
            // The class is cached in a static field, so it is loaded once per class loader and
            // reused on later runs.
            if (discussionThreadImplClass == null) {
                discussionThreadImplClass = loadClass("nlk.dtservice.DiscussionThreadImpl");
            }
            dtmeths = discussionThreadImplClass.getMethods();

            for (int i = 0; i < dtmeths.length; i++) {
                // The test is equality, not a bit test, so only methods whose modifiers are
                // exactly public are kept. Public static, final or synchronized methods, including
                // some inherited from Object, are left out.
                if (dtmeths[i].getModifiers() == Modifier.PUBLIC) {
                    System.out.println("METHOD: " + dtmeths[i].getName());
                    _methods.put(dtmeths[i].getName(), dtmeths[i]);
                }
            }
            // This is the same timer setup as restartService: any old timer is cancelled and the
            // digest is aligned to the next day boundary.
            if (_timer != null) {
                _timer.cancel();
            }
            _timer = new Timer(true);
            long initialDelay = MILLISECONDS_PER_DAY - (System.currentTimeMillis() % MILLISECONDS_PER_DAY);
            _timer.schedule(new PerDayNotifier(this), initialDelay, MILLISECONDS_PER_DAY);
            // The flag is set last, so requests are refused until every step above has succeeded.
            _running = true;
        } catch (Exception e) {
            System.err.println("PROBLEMS RUNNING DT SERVICE");
            e.printStackTrace();
            // Only diagnostics: the failure is not recovered, and the only lasting effect is
            // initStatus.
            boolean imapdExists = false;
            File imapd;
            // When SysUtils.currentOS() returns 5 or 1, the IMAPD_WIN name is checked, and
            // otherwise IMAPD is.
            if (SysUtils.currentOS() == 5
                    || SysUtils.currentOS() == 1) {
                imapd = new File(IMAPD_WIN);
            } else {
                imapd = new File(IMAPD);
            }

            // Check to see if IMAPD exists
            if (imapd.exists()) {
                imapdExists = true;
            }
            if (imapdExists) {
                // Grab the absolute path
                String imapdPath = imapd.getAbsolutePath();
                System.out.println("IMAPD exists with Path " + imapdPath);
            } else {
                System.out.println("========================================");
                System.out.println("\tERROR - IMAPD MIGHT BE MISSING");
                System.out.println("========================================");
            }
            // Setup status for init-service
            initStatus = false;
        }

    }

    /**
     * Stops the Discussion Thread Service.
     */
    public boolean stopService() {
        // Clearing the flag first makes new requests return null at once. The PerMessageNotifier
        // thread started in the constructor keeps running.
        _running = false;
        if (_timer != null) {
            _timer.cancel();
        }
        _timer = null;
        return true;
    }

    /**
     * Gets the ServiceRequestEvt and returns an array of Objects to pass to the
     * DiscussionThread.
     *
     * @param request
     * @return
     * @see nlk.dtservice.DiscussionThread
     */
    private Object[] buildParameterArray(ServiceRequestEvt request) {
        Vector v = new Vector();
        int i = 0;
        Object param;
        // The scan stops at the first missing index. For example, "0"=a, "1"=NullParameter and no
        // "2" yield [a, null], and a request with no "0" yields an empty array.
        while ((param = request.get(Integer.toString(i))) != null) {
            // Here you could check for special types.
            if (param instanceof NullParameter) {
                // NullParameter stands for a null argument, because a real null value would end
                // the scan early.
                param = null;
            }
            v.addElement(param);
            i++;
        }
        return v.toArray();
    }

    /**
     * Checks whether the request's accounts hold the given permission or are
     * administrators of the project.
     *
     * @param request
     * @param id
     * @param permission
     * @return
     */
    private boolean checkPermission(ServiceRequest request, ObjectId id, String permission) {
        System.out.println("DT->checkPermission()");

        // This is "hack" to allow to bypass permission checking
        if (requestsBypass(request)) {
            System.out.println("DT->Bypass Permissions");
            return true;
        }

        System.out.println("DT->Checking Permissions");
        // Grab the access list from the ServiceRequest
        Vector accounts = request.getAccountsList();
        // If this is null then this is a guest
        if (accounts == null) {
            accounts = _guestAccount;
        }

        // Now we cross check with check permission
        if (CmapACLManager.checkPermission(accounts, permission, id) != null) {
            return true;
        }
        // If we're still here, no permission so far
        // Lets check to see if this person is an admin!
        if (CmapACLManager.checkAdministrator(accounts, id) != null) {
            return true;
        }
        // Still here?  Admin failed too.


        return false;
    }

    /**
     * Returns true only for a DTServiceRequestEvt whose bypass flag is Boolean.TRUE, and a null
     * flag counts as false.
     */
    private boolean requestsBypass(ServiceRequest request) {
        Object param = request.getServiceParam();
        if (param instanceof DTServiceRequestEvt) {
            Boolean bypass = ((DTServiceRequestEvt) param).canBypassPermissions();
            return bypass != null && bypass.booleanValue();
        }
        return false;
    }

    private static Class discussionThreadImplClass;

    /**
     * The checked exception is turned into NoClassDefFoundError. Being an Error, it escapes
     * runService's catch (Exception), so initStatus is left unchanged and the error reaches the
     * caller.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * A single consumer thread mails one message per queued id, so requestService never waits for
     * mail delivery.
     */
    protected static class PerMessageNotifier extends Thread {

        /**
         * Guarded by its own monitor, which both notifyMessage and run lock.
         */
        protected Vector _msgsToNotify;
        private final DiscussionThreadService service;

        public PerMessageNotifier(DiscussionThreadService disThreadService) {
            service = disThreadService;
            _msgsToNotify = new Vector();
        }

        protected class MessageToNotify {

            ObjectId _projectId;
            ResourceInfo _dtResInfo;
            String _msgId;
        }

        public void notifyMessage(ObjectId projectId, ResourceInfo dtResInfo, String messageId) {
            MessageToNotify msg = new MessageToNotify();
            msg._projectId = projectId;
            msg._dtResInfo = dtResInfo;
            msg._msgId = messageId;
            // Adding and notifying under the same lock as the waiting loop ensures the worker
            // cannot miss the wake-up.
            synchronized (_msgsToNotify) {
                _msgsToNotify.add(msg);
                _msgsToNotify.notify();
            }
        }

        public void run() {
            while (!this.isInterrupted()) {
                MessageToNotify msg = null;
                try {
                    synchronized (_msgsToNotify) {
                        // The loop tests again after each wake-up, so a spurious wake-up leaves
                        // the worker waiting rather than removing from an empty queue.
                        while (_msgsToNotify.isEmpty()) {
                            _msgsToNotify.wait();
                        }
                        // remove(0) takes the oldest entry, so messages are mailed in the order
                        // they were posted.
                        msg = (MessageToNotify) (_msgsToNotify.remove(0));
                    }
                } catch (InterruptedException e) {
                    System.out.println("DiscussionThreadService: Per Message Notifier thread has been interrupted");
                }
                // Nothing is sent when the wait was interrupted, since msg stays null, or when any
                // queued field is null.
                if (msg != null && msg._projectId != null && msg._dtResInfo != null && msg._msgId != null) {
                    try {
                        DiscussionThread dt = service._dtManager.getDiscussionThread(msg._projectId, msg._dtResInfo);
                        if (dt != null) {
                            Notifier notifier = (Notifier) dt;
                            try {
                                // get the message and send it
                                DTMessage emsg = dt.getMessage(msg._msgId, Boolean.FALSE);
                                // Per-message mails pass 1 as the last argument, and the daily
                                // digest passes 2.
                                notifier.sendMessage("New Message arrived to DT: " + msg._dtResInfo.getResourceName(), emsg.toString(), service._mailSender, 1);
                            } catch (Exception ignored) {
                                System.out.println("DiscussionThreadService: EXCEPTION WHEN TRYING TO NOTIFY ");
                                ignored.printStackTrace();
                            }
                        }
                    } catch (DTXcp ignored) {
                        System.out.println("DiscussionThreadService: EXCEPTION GETTING DT");
                        ignored.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs on the daemon Timer once a day and sends each tracked thread's stored messages as one
     * mail.
     */
    protected static class PerDayNotifier extends java.util.TimerTask {

        private final DiscussionThreadService service;

        public PerDayNotifier(DiscussionThreadService disThreadService) {
            service = disThreadService;
            System.out.println("NOTIFIER CREATED");
        }

        public void run() {
            try {
                // Send mail to all people watching
                Iterator dtKeys = service._trackerManager.getMessageTrackers();
                while (dtKeys.hasNext()) {
                    try {
                        MessageTracker tracker = (MessageTracker) dtKeys.next();

                        if (tracker != null) {
                            ObjectId projectId = tracker.getProjectId();
                            ObjectId dtId = tracker.getDiscussionThreadId();

                            // The resource info is looked up fresh from the tracker's project and
                            // thread ids, because resourceMoved may have changed the project id.
                            ResourceInfo dtRInfo = service._privServer.getResourceInfo(projectId, dtId);

                            DiscussionThread dt = service._dtManager.getDiscussionThread(projectId, dtRInfo);

                            StringBuffer buff = new StringBuffer();

                            // Drains every stored id, and each message that is found is appended
                            // in tracker order with no separator.
                            while (tracker.hasMoreMessageIds()) {
                                String id = tracker.nextMessageId();

                                if (id != null) {
                                    DTMessage m = dt.getMessage(id, Boolean.FALSE);
                                    if (m != null) {
                                        buff.append(m.toString());
                                    }
                                }
                            }
                            // free() is called after the ids are read and before the mail is sent,
                            // whether or not sending later succeeds.
                            tracker.free();
                            // Trackers with no readable messages send no mail.
                            if (buff.length() > 0) {
                                Notifier notifier = (Notifier) dt;
                                notifier.sendMessage("Daily Digest for DT: " + dtRInfo.getResourceName(), buff.toString(), service._mailSender, 2);
                            }
                        }
                    } catch (ResioXcp rxcp) {
                        rxcp.printStackTrace();
                    } catch (DTXcp dtxcp) {
                        dtxcp.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
