/*
 * Passes calls on the Server interface to a remote object through a java.rmi RemoteRef, so a
 * client can use the interface as if it were local. Each of the 22 remote methods picks one of two
 * transport paths using the shared static flag useNewInvoke. The reflective path hands a cached
 * Method, the boxed arguments and a per-method hash to ref.invoke. The indexed path opens a
 * RemoteCall by position in the operations table, writes the arguments in order, invokes, reads
 * any result and releases the call with done. The static initializer sets the flag once per class
 * load by probing RemoteRef and looking up every Server method. All methods share one exception
 * funnel: runtime, remote and ResioXcp exceptions pass through unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package nlk.resio;

import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;

import nlk.base.ObjectId;

/**
 * Final client proxy holding no per-instance state besides the inherited remote reference. All
 * switching between transport paths and all lookup tables are static, so every instance in a class
 * loader behaves the same way.
 */
public final class RemoteServer_Stub extends java.rmi.server.RemoteStub implements Server, java.rmi.Remote {
	// constructors
	public RemoteServer_Stub() {
		// Leaves the inherited remote reference null, so a reference must be supplied, for example
		// by deserializing the stub, before any method is called. Otherwise the first use of ref
		// fails with a NullPointerException, which passes through the RuntimeException clause.
		super();
	}
	
	/**
	 * Binds the stub to the given reference. Every method below routes through it, either with
	 * ref.invoke on the reflective path or with ref.newCall on the indexed path.
	 */
	public RemoteServer_Stub(RemoteRef ref) {
		super(ref);
	}
	
	// implementation of nlk.resio.Server
	public void addResourceInfo(ObjectId a0, ObjectId a1, nlk.base.ResourceInfo a2) throws RemoteException, nlk.exception.resio.ResioXcp {
		// The try spans both paths so that either path's failures reach the same catch chain
		// below.
		try {
			// True only when the static initializer found the four-argument RemoteRef.invoke and
			// every Server method. In that case the cached Method fields are non-null for every
			// method.
			if (useNewInvoke) {
				// Arguments go in declaration order inside one Object array. The long is the
				// method hash parameter of that invoke signature and is fixed for this method. The
				// returned value is ignored because the remote method is void.
				ref.invoke(this, addResourceInfoMethod, new java.lang.Object[] {a0, a1, a2}, 8507508962695607107L);
			} else {
				// Operation index 0 must stay equal to this method's position in the operations
				// array. The interface hash is passed alongside so the call is tied to this exact
				// table.
				RemoteCall c = ref.newCall(this, operations, 0, interfaceHash);
				try {
					// The output stream belongs to this call. Arguments must be written in the
					// same order as the declared parameters, because the receiver reads them back
					// positionally.
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
				} catch (java.io.IOException _e) {
					// MarshalException is a RemoteException, so the RemoteException clause below
					// lets it through unchanged rather than wrapping it.
					throw new MarshalException("error marshalling arguments", _e);
				}
				// invoke sends the call and waits for the outcome; done then releases the call. No
				// input stream is read because nothing is returned.
				ref.invoke(c);
				ref.done(c);
			}
		} catch (java.lang.RuntimeException _e) {
			// Rethrown untouched so unchecked failures, including ClassCastException or
			// NullPointerException from this method, keep their type.
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			// Covers the RemoteException family: connection failures, MarshalException and
			// UnmarshalException all reach the caller as thrown.
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			// ResioXcp is declared by the interface, so it is handed to the caller unchanged.
			throw _e;
		} catch (java.lang.Exception _e) {
			// Both invoke signatures declare Exception, so this clause must stay last. It turns
			// any checked exception not declared by the method into UnexpectedException, keeping
			// the original as the cause.
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Takes ten arguments, the last a primitive boolean, and returns the ResourceInfo produced
	 * remotely. The two paths treat the boolean differently, as noted below.
	 */
	public nlk.base.ResourceInfo copyResource(ObjectId a0, ObjectId a1, ObjectId a2, java.lang.String a3, java.lang.String a4, ObjectId a5, nlk.base.ResourceInfo a6, java.lang.String a7, java.lang.String a8, boolean a9) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// The primitive boolean is boxed into a Boolean because the reflective invoke only
				// carries an Object array. The result comes back as Object and is cast to
				// ResourceInfo; a wrong type throws ClassCastException, which passes through
				// unchanged.
				Object $result = ref.invoke(this, copyResourceMethod, new java.lang.Object[] {a0, a1, a2, a3, a4, a5, a6, a7, a8, new java.lang.Boolean(a9)}, 5700767090664029042L);
				return ((nlk.base.ResourceInfo) $result);
			} else {
				// Operation index 1 is copyResource's slot in the operations array.
				RemoteCall c = ref.newCall(this, operations, 1, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
					_out.writeObject(a5);
					_out.writeObject(a6);
					_out.writeObject(a7);
					_out.writeObject(a8);
					// On this path the boolean is written as a raw primitive with writeBoolean,
					// not as an object, matching the primitive type in the operation signature.
					_out.writeBoolean(a9);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				// The call must be invoked before its input stream holds the reply, so reading
				// comes strictly after this step.
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					// The whole return value is one serialized object, read and then cast. A null
					// result passes the cast and is returned as null.
					java.lang.Object _result = _in.readObject();
					return ((nlk.base.ResourceInfo) _result);
				} catch (java.io.IOException _e) {
					// Both a stream failure and a return class missing on this side become
					// UnmarshalException, so callers see a single RemoteException subtype for
					// reply problems.
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					// Runs on success and on every failure while reading, so the call is released
					// even when unmarshalling throws.
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Void call with five arguments; only failures travel back.
	 */
	public void deleteResourceFromFolder(ObjectId a0, ObjectId a1, ObjectId a2, java.lang.String a3, java.lang.String a4) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				ref.invoke(this, deleteResourceFromFolderMethod, new java.lang.Object[] {a0, a1, a2, a3, a4}, -4689885588211574116L);
			} else {
				// Operation index 2, deleteResourceFromFolder's position in the operations array.
				RemoteCall c = ref.newCall(this, operations, 2, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				// Releases the call straight after invoke because there is no reply value to read
				// first.
				ref.done(c);
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Returns a raw Vector. The element types are not checked here, so callers must cast each
	 * element themselves.
	 */
	public java.util.Vector getFolderTOC(ObjectId a0, ObjectId a1, java.lang.String a2, java.lang.String a3) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// Only the outer cast to Vector is checked; a reply of another type throws
				// ClassCastException.
				Object $result = ref.invoke(this, getFolderTOCMethod, new java.lang.Object[] {a0, a1, a2, a3}, 3647040046025300410L);
				return ((java.util.Vector) $result);
			} else {
				// Operation index 3 maps to getFolderTOC in the operations array.
				RemoteCall c = ref.newCall(this, operations, 3, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					// The cast covers only the container type; elements are whatever objects the
					// reply deserialized to.
					return ((java.util.Vector) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Takes no arguments and returns a raw Vector.
	 */
	public java.util.Vector getNamesOfAllServices() throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// Passes null instead of an empty array because there are no arguments.
				Object $result = ref.invoke(this, getNamesOfAllServicesMethod, null, -1493387507912537295L);
				return ((java.util.Vector) $result);
			} else {
				// Operation index 4. No output stream is requested here, since there is nothing to
				// write before invoking.
				RemoteCall c = ref.newCall(this, operations, 4, interfaceHash);
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((java.util.Vector) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Sends two ObjectIds and two Strings and returns the ProjectACL produced remotely.
	 */
	public nlk.base.ProjectACL getProjectACL(ObjectId a0, ObjectId a1, java.lang.String a2, java.lang.String a3) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, getProjectACLMethod, new java.lang.Object[] {a0, a1, a2, a3}, -6700488765534786494L);
				return ((nlk.base.ProjectACL) $result);
			} else {
				// Operation index 5 matches getProjectACL's entry in the operations array.
				RemoteCall c = ref.newCall(this, operations, 5, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					// A ProjectACL class missing on this side surfaces as ClassNotFoundException
					// and is wrapped just below.
					return ((nlk.base.ProjectACL) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Sends three ObjectIds and two Strings and returns one ResourceInfo.
	 */
	public nlk.base.ResourceInfo getResourceInfo(ObjectId a0, ObjectId a1, ObjectId a2, java.lang.String a3, java.lang.String a4) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, getResourceInfoMethod, new java.lang.Object[] {a0, a1, a2, a3, a4}, 3372485072646430303L);
				return ((nlk.base.ResourceInfo) $result);
			} else {
				// Operation index 6 is getResourceInfo's position in the operations array.
				RemoteCall c = ref.newCall(this, operations, 6, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((nlk.base.ResourceInfo) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Returns a raw Vector built remotely from three ObjectIds and two Strings.
	 */
	public java.util.Vector getResourceInfoPathToResource(ObjectId a0, ObjectId a1, ObjectId a2, java.lang.String a3, java.lang.String a4) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, getResourceInfoPathToResourceMethod, new java.lang.Object[] {a0, a1, a2, a3, a4}, 9088302528446558227L);
				return ((java.util.Vector) $result);
			} else {
				// Operation index 7 is the slot for getResourceInfoPathToResource in the
				// operations array.
				RemoteCall c = ref.newCall(this, operations, 7, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((java.util.Vector) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Returns a primitive long, so each path unboxes or reads it differently.
	 */
	public long getResourceLength(ObjectId a0, ObjectId a1) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, getResourceLengthMethod, new java.lang.Object[] {a0, a1}, -4047830548962000308L);
				// The reflective invoke hands back the long boxed as a Long, and longValue unboxes
				// it. A null result would throw NullPointerException, which passes through as a
				// runtime exception.
				return ((java.lang.Long) $result).longValue();
			} else {
				// Operation index 8 maps to getResourceLength in the operations array.
				RemoteCall c = ref.newCall(this, operations, 8, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					// The reply is read with readLong, not readObject, matching the primitive
					// return type. Since no class is loaded, only IOException needs handling and
					// there is no ClassNotFoundException clause.
					return _in.readLong();
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					// Still releases the call when readLong fails.
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Sends three ObjectIds and three Strings and returns a ResourceReader.
	 */
	public nlk.base.ResourceReader getResourceReader(ObjectId a0, ObjectId a1, ObjectId a2, java.lang.String a3, java.lang.String a4, java.lang.String a5) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// Six arguments in declaration order; the three Strings occupy the last three
				// slots.
				Object $result = ref.invoke(this, getResourceReaderMethod, new java.lang.Object[] {a0, a1, a2, a3, a4, a5}, 3479634883213944479L);
				return ((nlk.base.ResourceReader) $result);
			} else {
				// Operation index 9 is getResourceReader's position in the operations array.
				RemoteCall c = ref.newCall(this, operations, 9, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
					_out.writeObject(a5);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					// The returned object is whatever the reply deserialized to, cast to
					// ResourceReader.
					return ((nlk.base.ResourceReader) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Sends one ObjectId and two Strings and returns an ObjectId.
	 */
	public ObjectId getRootFolderId(ObjectId a0, java.lang.String a1, java.lang.String a2) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, getRootFolderIdMethod, new java.lang.Object[] {a0, a1, a2}, -1314309565992198962L);
				return ((ObjectId) $result);
			} else {
				// Operation index 10 is the slot for getRootFolderId in the operations array.
				RemoteCall c = ref.newCall(this, operations, 10, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((ObjectId) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Sends the same three argument types as getRootFolderId but returns a raw Vector.
	 */
	public java.util.Vector getRootFolderTOC(ObjectId a0, java.lang.String a1, java.lang.String a2) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, getRootFolderTOCMethod, new java.lang.Object[] {a0, a1, a2}, -8087706147259227272L);
				return ((java.util.Vector) $result);
			} else {
				// Operation index 11 matches getRootFolderTOC's entry in the operations array.
				RemoteCall c = ref.newCall(this, operations, 11, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((java.util.Vector) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Sends one ObjectId and two Strings and returns a ResourceInfo.
	 */
	public nlk.base.ResourceInfo getRootResourceInfo(ObjectId a0, java.lang.String a1, java.lang.String a2) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, getRootResourceInfoMethod, new java.lang.Object[] {a0, a1, a2}, 2104490400113568859L);
				return ((nlk.base.ResourceInfo) $result);
			} else {
				// Operation index 12 is getRootResourceInfo's position in the operations array.
				RemoteCall c = ref.newCall(this, operations, 12, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((nlk.base.ResourceInfo) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Takes no arguments and returns an ObjectId.
	 */
	public ObjectId getServerId() throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// Null stands for the empty argument list, as in getNamesOfAllServices.
				Object $result = ref.invoke(this, getServerIdMethod, null, -847411193631102815L);
				return ((ObjectId) $result);
			} else {
				// Operation index 13. The call is invoked at once because no arguments are
				// written.
				RemoteCall c = ref.newCall(this, operations, 13, interfaceHash);
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((ObjectId) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Takes nine arguments ending in a primitive boolean and returns a ResourceInfo. It has the
	 * same shape as copyResource but without the ResourceInfo argument.
	 */
	public nlk.base.ResourceInfo moveResource(ObjectId a0, ObjectId a1, ObjectId a2, java.lang.String a3, java.lang.String a4, ObjectId a5, java.lang.String a6, java.lang.String a7, boolean a8) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// The boolean is boxed as the ninth element, matching the Boolean.TYPE slot used
				// when the Method was looked up.
				Object $result = ref.invoke(this, moveResourceMethod, new java.lang.Object[] {a0, a1, a2, a3, a4, a5, a6, a7, new java.lang.Boolean(a8)}, 8007058900574908345L);
				return ((nlk.base.ResourceInfo) $result);
			} else {
				// Operation index 14 is the slot for moveResource in the operations array.
				RemoteCall c = ref.newCall(this, operations, 14, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
					_out.writeObject(a5);
					_out.writeObject(a6);
					_out.writeObject(a7);
					// Written as a primitive on this path, like the flag in copyResource.
					_out.writeBoolean(a8);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((nlk.base.ResourceInfo) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Two-argument overload returning the reply as a byte array.
	 */
	public byte[] readResourceBytes(ObjectId a0, ObjectId a1) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// Uses readResourceBytesMethod, the two-parameter lookup. The int overload below
				// has its own Method field because the name alone would not pick one.
				Object $result = ref.invoke(this, readResourceBytesMethod, new java.lang.Object[] {a0, a1}, 8663765751245225944L);
				return ((byte[]) $result);
			} else {
				// Operation index 15. The overload with an int is index 16, so the two must not be
				// swapped.
				RemoteCall c = ref.newCall(this, operations, 15, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					// A byte array reply is read as a single object and cast.
					return ((byte[]) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Three-argument overload whose extra int is forwarded to the remote side unchanged.
	 */
	public byte[] readResourceBytes(ObjectId a0, ObjectId a1, int a2) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// The int is boxed into an Integer for the Object array. The hash differs from the
				// two-argument overload's hash.
				Object $result = ref.invoke(this, readResourceBytesIntMethod, new java.lang.Object[] {a0, a1, new java.lang.Integer(a2)}, 6517535091551482501L);
				return ((byte[]) $result);
			} else {
				// Operation index 16 selects the int overload in the operations array.
				RemoteCall c = ref.newCall(this, operations, 16, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					// The int goes on the stream as a raw writeInt after the two objects, matching
					// the primitive in the signature.
					_out.writeInt(a2);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					return ((byte[]) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Void call with two ObjectIds; the outcome is seen only through exceptions.
	 */
	public void releaseResourceToken(ObjectId a0, ObjectId a1) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				ref.invoke(this, releaseResourceTokenMethod, new java.lang.Object[] {a0, a1}, -6847238461352939300L);
			} else {
				// Operation index 17 maps to releaseResourceToken in the operations array.
				RemoteCall c = ref.newCall(this, operations, 17, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				ref.done(c);
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Sends three ObjectIds, a ResourceInfo and two Strings and returns a ResourceWriter.
	 */
	public nlk.base.ResourceWriter replaceResourceInFolder(ObjectId a0, ObjectId a1, ObjectId a2, nlk.base.ResourceInfo a3, java.lang.String a4, java.lang.String a5) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, replaceResourceInFolderMethod, new java.lang.Object[] {a0, a1, a2, a3, a4, a5}, -2142674384145578890L);
				return ((nlk.base.ResourceWriter) $result);
			} else {
				// Operation index 18 is replaceResourceInFolder's position in the operations
				// array.
				RemoteCall c = ref.newCall(this, operations, 18, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
					_out.writeObject(a5);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				try {
					java.io.ObjectInput _in = c.getInputStream();
					java.lang.Object _result = _in.readObject();
					// Cast to ResourceWriter; any other reply type throws ClassCastException.
					return ((nlk.base.ResourceWriter) _result);
				} catch (java.io.IOException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} catch (java.lang.ClassNotFoundException _e) {
					throw new UnmarshalException("error unmarshalling return", _e);
				} finally {
					ref.done(c);
				}
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Void call whose last argument is a raw Vector, serialized as a whole object with all its
	 * elements.
	 */
	public void setProjectACL(ObjectId a0, ObjectId a1, nlk.base.ProjectACL a2, java.lang.String a3, java.lang.String a4, java.util.Vector a5) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				ref.invoke(this, setProjectACLMethod, new java.lang.Object[] {a0, a1, a2, a3, a4, a5}, 616377706343906692L);
			} else {
				// Operation index 19 matches setProjectACL in the operations array.
				RemoteCall c = ref.newCall(this, operations, 19, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
					// The Vector is written with writeObject, so every element must be
					// serializable or marshalling fails with MarshalException.
					_out.writeObject(a5);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				ref.done(c);
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Void call with the same argument types and order as replaceResourceInFolder, but with no
	 * reply value.
	 */
	public void setResourceInfo(ObjectId a0, ObjectId a1, ObjectId a2, nlk.base.ResourceInfo a3, java.lang.String a4, java.lang.String a5) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				ref.invoke(this, setResourceInfoMethod, new java.lang.Object[] {a0, a1, a2, a3, a4, a5}, -5305899553729730232L);
			} else {
				// Operation index 20 is setResourceInfo's slot in the operations array.
				RemoteCall c = ref.newCall(this, operations, 20, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					_out.writeObject(a2);
					_out.writeObject(a3);
					_out.writeObject(a4);
					_out.writeObject(a5);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				ref.done(c);
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	/**
	 * Void call sending two ObjectIds, a byte array and two ints.
	 */
	public void writeResourceBytes(ObjectId a0, ObjectId a1, byte[] a2, int a3, int a4) throws RemoteException, nlk.exception.resio.ResioXcp {
		try {
			if (useNewInvoke) {
				// Both ints are boxed separately into Integers, and the array travels as one
				// element. The ints are not applied to the array here, so the whole array is sent:
				// a 1000-byte array goes in full even if the fourth argument is 10.
				ref.invoke(this, writeResourceBytesMethod, new java.lang.Object[] {a0, a1, a2, new java.lang.Integer(a3), new java.lang.Integer(a4)}, -4387328933398682523L);
			} else {
				// Operation index 21 is the last entry in the operations array.
				RemoteCall c = ref.newCall(this, operations, 21, interfaceHash);
				try {
					ObjectOutput _out = c.getOutputStream();
					_out.writeObject(a0);
					_out.writeObject(a1);
					// The array is serialized in full by writeObject; the two ints follow as raw
					// values and play no part in cutting it.
					_out.writeObject(a2);
					_out.writeInt(a3);
					_out.writeInt(a4);
				} catch (java.io.IOException _e) {
					throw new MarshalException("error marshalling arguments", _e);
				}
				ref.invoke(c);
				ref.done(c);
			}
		} catch (java.lang.RuntimeException _e) {
			throw _e;
		} catch (java.rmi.RemoteException _e) {
			throw _e;
		} catch (nlk.exception.resio.ResioXcp _e) {
			throw _e;
		} catch (java.lang.Exception _e) {
			throw new UnexpectedException("undeclared checked exception", _e);
		}
	}
	
	// fields
	private static final long serialVersionUID = 2;
	
	/**
	 * Written only by the static initializer. It is read by every method to choose its path.
	 */
	private static boolean useNewInvoke;
	/**
	 * One cached Method per remote method. They are used only when useNewInvoke is true. If the
	 * probe in the static initializer fails, they stay null or are only partly filled.
	 */
	private static java.lang.reflect.Method addResourceInfoMethod;
	private static java.lang.reflect.Method copyResourceMethod;
	private static java.lang.reflect.Method deleteResourceFromFolderMethod;
	private static java.lang.reflect.Method getFolderTOCMethod;
	private static java.lang.reflect.Method getNamesOfAllServicesMethod;
	private static java.lang.reflect.Method getProjectACLMethod;
	private static java.lang.reflect.Method getResourceInfoMethod;
	private static java.lang.reflect.Method getResourceInfoPathToResourceMethod;
	private static java.lang.reflect.Method getResourceLengthMethod;
	private static java.lang.reflect.Method getResourceReaderMethod;
	private static java.lang.reflect.Method getRootFolderIdMethod;
	private static java.lang.reflect.Method getRootFolderTOCMethod;
	private static java.lang.reflect.Method getRootResourceInfoMethod;
	private static java.lang.reflect.Method getServerIdMethod;
	private static java.lang.reflect.Method moveResourceMethod;
	private static java.lang.reflect.Method readResourceBytesMethod;
	private static java.lang.reflect.Method readResourceBytesIntMethod;
	private static java.lang.reflect.Method releaseResourceTokenMethod;
	private static java.lang.reflect.Method replaceResourceInFolderMethod;
	private static java.lang.reflect.Method setProjectACLMethod;
	private static java.lang.reflect.Method setResourceInfoMethod;
	private static java.lang.reflect.Method writeResourceBytesMethod;
	
	/**
	 * Caches for the Class objects used in the lookups below. Each is filled on first use by the
	 * conditional expressions in the static initializer, and later expressions reuse it instead of
	 * loading the class again.
	 */
	static java.lang.Class remoteRefClass;
	
	static java.lang.Class remoteClass;
	
	static java.lang.Class methodClass;
	
	static java.lang.Class objectArrayClass;
	
	static java.lang.Class serverClass;
	
	static java.lang.Class objectIdClass;
	
	static java.lang.Class resourceInfoClass;
	
	static java.lang.Class stringClass;
	
	static java.lang.Class projectAclClass;
	
	static java.lang.Class vectorClass;
	
	static java.lang.Class byteArrayClass;
	
	// static initializer
	static {
		// First checks whether RemoteRef declares invoke(Remote, Method, Object[], long). If it
		// does not, NoSuchMethodException jumps straight to the fallback before any Server method
		// is looked up.
		try {
			(remoteRefClass != null ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).getMethod("invoke", new java.lang.Class[]{remoteClass != null ? remoteClass : (remoteClass = classForName("java.rmi.Remote")), methodClass != null ? methodClass : (methodClass = classForName("java.lang.reflect.Method")), objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")), Long.TYPE});
			// Set before the Server lookups run, so a failure in any of them must set it back to
			// false in the catch below.
			useNewInvoke = true;
			// Each lookup uses the exact parameter types of the interface method, including
			// primitive types such as Boolean.TYPE, so the Method found matches the boxed array
			// built in the corresponding method.
			addResourceInfoMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("addResourceInfo", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), resourceInfoClass != null ? resourceInfoClass : (resourceInfoClass = classForName("nlk.base.ResourceInfo"))});
			copyResourceMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("copyResource", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), resourceInfoClass != null ? resourceInfoClass : (resourceInfoClass = classForName("nlk.base.ResourceInfo")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Boolean.TYPE});
			deleteResourceFromFolderMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("deleteResourceFromFolder", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getFolderTOCMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getFolderTOC", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			// An empty Class array looks up the no-argument method.
			getNamesOfAllServicesMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getNamesOfAllServices", new java.lang.Class[] {});
			getProjectACLMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getProjectACL", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getResourceInfoMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getResourceInfo", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getResourceInfoPathToResourceMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getResourceInfoPathToResource", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getResourceLengthMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getResourceLength", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId"))});
			getResourceReaderMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getResourceReader", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getRootFolderIdMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getRootFolderId", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getRootFolderTOCMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getRootFolderTOC", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getRootResourceInfoMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getRootResourceInfo", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			getServerIdMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("getServerId", new java.lang.Class[] {});
			moveResourceMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("moveResource", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Boolean.TYPE});
			readResourceBytesMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("readResourceBytes", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId"))});
			// Same name as the previous lookup but a different parameter list; the trailing
			// Integer.TYPE is what distinguishes the overloads.
			readResourceBytesIntMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("readResourceBytes", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), Integer.TYPE});
			releaseResourceTokenMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("releaseResourceToken", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId"))});
			replaceResourceInFolderMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("replaceResourceInFolder", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), resourceInfoClass != null ? resourceInfoClass : (resourceInfoClass = classForName("nlk.base.ResourceInfo")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			// The last parameter type is Vector, matching the raw Vector argument of
			// setProjectACL.
			setProjectACLMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("setProjectACL", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), projectAclClass != null ? projectAclClass : (projectAclClass = classForName("nlk.base.ProjectACL")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), vectorClass != null ? vectorClass : (vectorClass = classForName("java.util.Vector"))});
			setResourceInfoMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("setResourceInfo", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), resourceInfoClass != null ? resourceInfoClass : (resourceInfoClass = classForName("nlk.base.ResourceInfo")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
			// The binary name "[B" denotes byte[] and "[Ljava.lang.Object;" earlier denotes
			// Object[]. Class.forName needs these forms for array types.
			writeResourceBytesMethod = (serverClass != null ? serverClass : (serverClass = classForName("nlk.resio.Server"))).getMethod("writeResourceBytes", new java.lang.Class[] {objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), objectIdClass != null ? objectIdClass : (objectIdClass = classForName("nlk.base.ObjectId")), byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")), Integer.TYPE, Integer.TYPE});
		} catch (java.lang.NoSuchMethodException _e) {
			// Any missing method switches every call to the indexed path. Method fields already
			// set stay in place but are never read while the flag is false.
			useNewInvoke = false;
		}
	}
	
	/**
	 * The position of each entry is the operation index passed to newCall: addResourceInfo is 0
	 * and writeResourceBytes is 21. Inserting, removing or reordering entries shifts every later
	 * index away from the numbers hard-coded in the methods.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("void addResourceInfo(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ResourceInfo)"),
		new java.rmi.server.Operation("nlk.base.ResourceInfo copyResource(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String, nlk.base.ObjectId, nlk.base.ResourceInfo, java.lang.String, java.lang.String, boolean)"),
		new java.rmi.server.Operation("void deleteResourceFromFolder(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("java.util.Vector getFolderTOC(nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("java.util.Vector getNamesOfAllServices()"),
		new java.rmi.server.Operation("nlk.base.ProjectACL getProjectACL(nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("nlk.base.ResourceInfo getResourceInfo(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("java.util.Vector getResourceInfoPathToResource(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("long getResourceLength(nlk.base.ObjectId, nlk.base.ObjectId)"),
		new java.rmi.server.Operation("nlk.base.ResourceReader getResourceReader(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("nlk.base.ObjectId getRootFolderId(nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("java.util.Vector getRootFolderTOC(nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("nlk.base.ResourceInfo getRootResourceInfo(nlk.base.ObjectId, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("nlk.base.ObjectId getServerId()"),
		new java.rmi.server.Operation("nlk.base.ResourceInfo moveResource(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String, java.lang.String, nlk.base.ObjectId, java.lang.String, java.lang.String, boolean)"),
		new java.rmi.server.Operation("byte readResourceBytes(nlk.base.ObjectId, nlk.base.ObjectId)[]"),
		new java.rmi.server.Operation("byte readResourceBytes(nlk.base.ObjectId, nlk.base.ObjectId, int)[]"),
		new java.rmi.server.Operation("void releaseResourceToken(nlk.base.ObjectId, nlk.base.ObjectId)"),
		new java.rmi.server.Operation("nlk.base.ResourceWriter replaceResourceInFolder(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ResourceInfo, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("void setProjectACL(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ProjectACL, java.lang.String, java.lang.String, java.util.Vector)"),
		new java.rmi.server.Operation("void setResourceInfo(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ResourceInfo, java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("void writeResourceBytes(nlk.base.ObjectId, nlk.base.ObjectId, byte[], int, int)")
	};
	
	/**
	 * Passed to every newCall together with the operations array, identifying the table the
	 * indices refer to. It must change whenever the table changes.
	 */
	private static final long interfaceHash = -5896244950945041965L;
	
	// Loads a class by name, turning a missing class into NoClassDefFoundError
	static java.lang.Class classForName(final java.lang.String s) {
		// Used only by the static initializer for the type lookups.
		try {
			return java.lang.Class.forName(s);
		} catch (java.lang.ClassNotFoundException _e) {
			// Turns a missing class into an Error. The static initializer catches only
			// NoSuchMethodException, so this makes class initialization fail instead of quietly
			// switching to the indexed path.
			throw new java.lang.NoClassDefFoundError(_e.getMessage());
		}
	}
}
