/*
 * Declares the operations on one discussion thread. Calls made for a user take a
 * DTUserAuthenticator, and messages are named by the id string their header carries. The panel in
 * this document reads the headers, then a message by its header's getMsgId(), and passes
 * getProperties() to the compose window.
 */
package nlk.dtservice;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.exception.dt.DTXcp;

/**
 * A discussion thread: its properties, users and messages. The service calls these methods by
 * name; a client reaches them through DTProxy.
 */
public interface DiscussionThread {

  public int getUserEmailNotification(DTUserAuthenticator auth) throws DTXcp;

  public void addUser(DTUserAuthenticator auth, int emailNotification) throws DTXcp;

  public Serializable getAttachments(String messageId) throws DTXcp;

  public ResourceInfo getResourceInfo();

  public DTProperties getProperties() throws DTXcp;

  /**
   * A null filter is what the panel passes when it asks for every header it shows.
   */
  public MessageHeader[] getHeaders(Filter filter) throws DTXcp;

  /**
   * The flag is a Boolean object; the panel passes TRUE to show a message with its attachments and
   * FALSE when it loads the message being replied to.
   */
  public DTMessage getMessage(String messageId, Boolean getAttachments) throws DTXcp;

  public ObjectId getProjectId();

  public DTUser[] getUsers() throws DTXcp;

  /**
   * parentMessageId names the message this one answers.
   */
  public String postMessage(String subject, String body, Serializable attachments,
                  DTUserAuthenticator auth, String parentMessageId) throws DTXcp;

  public void setProperties(DTProperties prop) throws DTXcp;

  public void setUserEMailNotification(DTUserAuthenticator auth, int emailNotification) throws DTXcp;

  public void remove() throws DTXcp;
}
