package core.event;

import core.base.BaseEvt;
import core.base.Module;
import core.base.ModuleEvtChainEnumerator;
import core.base.ModuleEvtSpecifEnumerator;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * PURPOSE:   public class ModuleEvt.
 * <p>
 * DESCRIP:   Base class for all Module Events.
 * <p>
 * USAGE:     New module specific module event types must be derived from
 *            ModuleEvt.
 * </p>
 */

public class ModuleEvt extends BaseEvt implements Serializable
{
    /** the Module that created the event */
    protected transient Module _ownerModule;


    /** public ModuleEvt constructor.
     * Instantiates an event.
     *
     * @param   ownerModule - owner Module
     */
    public ModuleEvt(Module ownerModule)
    {
        // Leaves _replyInPrivate false, so reply() posts through the Core queue.
        _ownerModule = ownerModule;
    }

    /** public ModuleEvt constructor.
     * Instantiates an event.
     *
     * @param   ownerModule - owner Module
     * @param   reply - true iff reply is guaranteed to be in private
     */
    public ModuleEvt(Module ownerModule,boolean reply)
    {
        // When true, reply() hands the reply straight to this event's owner module instead of the
        // Core queue.
        _replyInPrivate = reply;
        _ownerModule = ownerModule;
    }

    /**
     * public classModuleEvt clone.
     * <p>
     * DESCRIP:    Clones the event.
     * </p>
     */
    public Object clone()
    {
        Object o;

        try{
            // A CloneNotSupportedException from the parent class yields null rather than an
            // exception, so callers must check the result.
            o = super.clone();
        }catch(CloneNotSupportedException e){
            o = null;
        }
        return o;
    }


        /**
         *  private void privateReply
         *  Posts a reply event to the module that posted THIS event
         *  without going through the Core queue.
         *
         *  This method is called by reply() if the reply must be posted
         *  in private.
         *
         *  @param  e - reply event
         */

        private void privateReply(ModuleEvt e)
        {
            try{
                // The target is the owner of THIS event, not of the reply, so the reply returns to
                // whoever posted the original.
                _core.postModuleEvtToModule(getOwnerModule(),e);
            }catch(Exception x)
            {
                // Posting failures are only printed; reply() still returns normally and the caller
                // is never told.
                x.printStackTrace();
            }
        }

        /**
         *  public void reply
         *  Posts a reply event to the module that posted THIS event.
         *
         *  Note, originating event must be recorded.
         *
         *  Note, if posted event was posted using a private core reference (ie,
         *  if "replyInPrivate" was set) then directly access the owner
         *  module otherwise go through the Core queue.
         *
         *  @param  e - reply event
         */

        public void reply(ModuleEvt e)
        {
            String s = "ModuleEvt::reply: ";
            // record originating event
            e.setOriginatingEvt(this);
            // test if reply must bypass the Core queue
            if(_replyInPrivate==true)
            {
                // By this point e already links back to this event, so its chain is intact on
                // either path.
                privateReply(e);
            }else{
                try{
                    _core.postModuleEvt(e);
                }catch(Exception x)
                {
                    // Failures on the queued path are likewise only printed.
                    x.printStackTrace();
                }
            }
        }

        /**
         *  public Enumeration getAllEvtsInChain()
         *  returns an Enumeration containing all the events forming THIS event
         *  plus all its originating events from which THIS event was generated.
         *
         *  @return Enumeration
         */

        public Enumeration getAllEvtsInChain()
        {
            return new ModuleEvtChainEnumerator(this);
        }

                /**
         *  public Enumeration getEvtsIPosted(m)
         *  returns an Enumeration containing all the events forming THIS event
         *  plus all its originating events from which THIS event was generated
         *  and ONLY the ones posted by Module m (NOT the originating Module)
         *
         *  @param    m - Module as owner
         *  @return   Enumeration
         */

        public Enumeration getEvtsIPosted(Module m)
        {
            return new ModuleEvtSpecifEnumerator(this, m);
        }

        /**
         *  public Module getOriginatingModule()
         *  returns the first module to post any event in this module chain.
         *
         *  This must be used instead of getOwnerModule() when dealing with
         *  module event chains.
         *
         *  @return Module
         */

        public Module getOriginatingModule()
        {
                ModuleEvt m = null;
                // navigate up the module event chain
                // keep track of last event found
                ModuleEvtChainEnumerator iter = (ModuleEvtChainEnumerator)getAllEvtsInChain();
                // Only the last element the enumerator yields is kept, and its owner is returned.
                // An empty chain gives null, as does an owner lost in serialization.
                while(iter.hasMoreElements())
                {
                        m = (ModuleEvt)iter.nextElement();
                }
                // if some event has been found, return the owner of this Event

                if(m != null)
                        return m.getOwnerModule();
                else
                        return (Module)null;

        }

        /**
         *  public boolean amIInModuleChain(Module pExpectedMod)
         *  Tests if the module is in the module event chain
         *  ie, one of the originating module.
         *
         *  @return true iff the module is in the module chain
         */

        public boolean amIInModuleChain(Module pExpectedMod)
        {
            ModuleEvt m = null;
            // The cast assumes getAllEvtsInChain returns a ModuleEvtChainEnumerator; a subclass
            // override returning any other Enumeration throws ClassCastException here.
            ModuleEvtChainEnumerator iter = (ModuleEvtChainEnumerator)getAllEvtsInChain();
            while(iter.hasMoreElements())
            {
                m = (ModuleEvt)iter.nextElement();
                // This is an identity comparison, not equals(). A null argument matches any event
                // whose owner is null, such as one read back from a stream.
                if(m.getOwnerModule() == pExpectedMod) return true;
            }
            return false;
        }

    /**
     * private void setOriginatingEvt.
     * <p>
     * DESCRIP:   sets the originating ModuleEvt that initially posted this
     *            event.
     * </p>
     * <p>
     * USAGE:     Is used by reply() when posting a reply event.
     * </p>
     * @param	evt - originating ModuleEvt
     */
    private void setOriginatingEvt(ModuleEvt evt){
            // Overwrites any earlier link, so passing the same event to reply() twice keeps only
            // the last originator.
            _originatingEvt = evt;
    }

    /**
     * public ModuleEvt getOriginatingEvt.
     * <p>
     * DESCRIP:   returns the origination event of this Module Event.
     * </p>
     * @return	 originating ModuleEvt
     */
    public ModuleEvt getOriginatingEvt(){
            // The field is not transient, so serializing an event also writes every originating
            // event reachable from it.
            return _originatingEvt;
    }

    /**
     * public Module getOwnerModule.
     * <p>
     * DESCRIP:   returns the owner of this Module Event.
     * </p>
     * @return	 owner Module
     */
    public Module getOwnerModule()
    {
        // The owner is transient, so this returns null on an event read back from a stream.
        return _ownerModule;
    }

    /** originating event if applicable	 */
    private ModuleEvt _originatingEvt;

        /**
         * Flag that forces the reply to be posted to the module client
         * only, without going through the Core queue.
         */

        private boolean _replyInPrivate = false;

        /**
         * public getObjectKey
         * returns key associated with THIS
         *
         * @return Object as key
         */

        public Object getObjectKey(){return _key;}

        /**
         * public setObjectKey
         * sets key to associate with THIS so that useful info can be extracted
         * without extra table lookup.
         *
         * @param   key - Object as key
         */

        public void setObjectKey(Object key) { _key = key; }

        /**
         * Object key shared between posting and handling Modules (all Modules
         * in the originating chain!) that avoids repetitive table lookups.
         * This key is NOT serialized.
         */

        private transient Object _key = null;

        /**
         * Values attached to THIS for the run only (not serialized), such as helpers handed from
         * the posting module to the handling one.
         */
        public void putTrans(String key, Object value)
        {
            if(_trans == null) _trans = new java.util.Hashtable();
            _trans.put(key, value);
        }

        /** Null when nothing was put under the key. */
        public Object getTrans(String key)
        {
            return _trans == null ? null : _trans.get(key);
        }

        private transient java.util.Hashtable _trans = null;
}
