/*
 * Persists discussion threads. Each load or save takes the DiscussionThread it concerns, while
 * create and delete name the thread by its project id and ResourceInfo and report through their
 * boolean result. A thread's info and its user list are written together by save.
 */
package nlk.dtservice;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.dt.DiscussionThreadInfo;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.message.MessageHeaderList;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserList;
import nlk.exception.dt.DTXcp;

/**
 * Where the discussion threads are kept.
 */
public interface DiscussionThreadDAO {

  public boolean create(ObjectId projectId, ResourceInfo info, DTProperties dtProperties) throws DTXcp;

  public Serializable loadAttachments(DiscussionThread dt, String msgId) throws DTXcp;

  public DiscussionThreadInfo loadInfo(DiscussionThread dt) throws DTXcp;

  public DTMessage loadMessage(DiscussionThread dt, MessageHeader header, boolean loadAttachments) throws DTXcp;

  /**
   * expirationDays has the same unit as DTProperties' message expiration, a number of days.
   */
  public MessageHeaderList loadMessageHeaderList(DiscussionThread dt, int expirationDays) throws DTXcp;

  public DTUserList loadUserList(DiscussionThread dt) throws DTXcp;

  public void save(DiscussionThread dt, DiscussionThreadInfo info, DTUserList users) throws DTXcp;

  /**
   * Takes the posting DTUser rather than the authenticator, and returns the header it built for
   * the stored message.
   */
  public MessageHeader saveMessage(DiscussionThread dt, String subject, String textMessage,
                  Serializable serializable, DTUser user, String replyTo) throws DTXcp;

  public boolean delete(ObjectId projectId, ResourceInfo info) throws DTXcp;

  public void closeStore();
}
