package nlk.dtservice.notifier;

import nlk.base.ObjectId;

/**
 * The ids of the messages posted to a discussion thread since its last daily digest.
 */
public interface MessageTracker {

  public ObjectId getDiscussionThreadId();

  public void setDiscussionThreadId(ObjectId dtId) throws Exception;

  public ObjectId getProjectId();

  public void setProjectId(ObjectId projectId) throws Exception;

  public boolean hasMoreMessageIds() throws Exception;

  public String nextMessageId() throws Exception;

  public void addMessageId(String newMessageId) throws Exception;

  public void free() throws Exception;
}
