/*
 * Bundles a client id, an optional accounts list, a user id, a password and an optional service
 * parameter into a Hashtable, so the request can be handled as a map. Each value is kept twice: in
 * a private field and as a table entry under a fixed key such as client.id. The getters read the
 * table entries, while toString reads the fields.
 */
package nlk.resio;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;

public class ServiceRequest extends Hashtable {
  private ObjectId     _clientId;
  private Vector       _accountsList;
  private String       _userId;
  private String       _password;
  private Object       _serviceParam;

  /**
   * Leaves the table empty, so every getter returns null until its setter runs.
   */
  public ServiceRequest() {
  }

  /**
   * clientId, userId and password must not be null; accountsList and serviceParam may be, and
   * their keys are then left out so the matching getters return null, since Hashtable.put throws
   * on a null value.
   */
  public ServiceRequest(ObjectId clientId, Vector accountsList, String userId, String password, Serializable serviceParam) {
    if(clientId == null)    throw new NullPointerException("clientId");
    if(userId == null)      throw new NullPointerException("userId");
    if(password == null)    throw new NullPointerException("password");
    this._clientId = clientId;
    this._accountsList = accountsList;
    this._userId = userId;
    this._password = password;
    this._serviceParam = serviceParam;
    // the getters read from the table, so the values are stored there as well
    this.put("client.id",clientId);
    this.put("user.id",userId);
    this.put("password",password);
    if(accountsList != null) this.put("accounts.list",accountsList);
    if(serviceParam != null) this.put("service.param",serviceParam);
  }
  public void setClientId(ObjectId clientId) {
    if(clientId != null)   this.put("client.id",clientId);
    this._clientId = clientId;
  }
  public void setAccountsList(Vector accountsList) {
    if(accountsList == null) throw new NullPointerException("accountsList");
    this.put("accounts.list",accountsList);
    this._accountsList = accountsList;
  }
  public void setUserId(String userId) {
    if(userId == null)      throw new NullPointerException("userId");
    this.put("user.id",userId);
    this._userId = userId;
  }
  public void setPassword(String password) {
    if(password == null)   throw new NullPointerException("password");
    this.put("password",password);
    this._password = password;
  }
  /**
   * The parameter type is Serializable, but the field and getServiceParam use Object, so callers
   * must cast.
   */
  public void setServiceParam(Serializable serviceParam) {
    if(serviceParam == null)  throw new NullPointerException("serviceParam");
    this.put("service.param",serviceParam);
    this._serviceParam = serviceParam;
  }
  public ObjectId getClientId() {
    return (ObjectId)this.get("client.id");
  }
  public Vector getAccountsList() {
    return (Vector)this.get("accounts.list");
  }
  public String getUserId() {
    return (String)this.get("user.id");
  }
  public String getPassword() {
    return (String)this.get("password");
  }
  public Object getServiceParam() {
    return this.get("service.param");
  }

  /**
   * Adds a function name when serviceParam is a Hashtable with a function.name entry or a
   * ServiceRequestEvt; for example, a table with function.name getFolderTOC, user id u and a
   * client id printing as c gives functionName='getFolderTOC'::_clientId='c'::_userId='u'. The
   * password and accounts list are not printed.
   */
  public String toString() {
    StringBuffer sbuf = new StringBuffer();
    if (_serviceParam instanceof Hashtable) {
      Hashtable sp = (Hashtable)_serviceParam;
      String functionName = (String)sp.get("function.name");
      if (functionName!= null) {
        sbuf.append("functionName='" + functionName + "'::");
      }
    } else if (_serviceParam instanceof ServiceRequestEvt) {
      ServiceRequestEvt srt = (ServiceRequestEvt)_serviceParam;
      String functionName = srt.getServiceFunction();
      if (functionName!= null) {
        sbuf.append("functionName='" + functionName + "'::");
      }
    }
    sbuf.append("_clientId='" + _clientId + "'::");
    sbuf.append("_userId='" + _userId + "'");
    return sbuf.toString();
  }
}
