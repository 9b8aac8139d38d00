/*
 * Stores discussion threads as folders on a local IMAP server. Each thread folder's path is built
 * from the project folder chain, the resource name and the thread file extension. A folder holds
 * one info message and any number of posted messages. The constructor starts a listener on the
 * configured port and checks that the store can connect. Each operation then resolves the folder
 * through getFolder, opens it, reads or appends MimeMessages, and closes the folder and usually
 * the shared store, which getFolder reconnects on the next call. The info message, marked by a
 * custom header, carries the thread info on its first line and the user list after it. Posted
 * messages carry an arrival-time header used for sorting and expiry, and mail and resource errors
 * are mapped to DTXcp codes.
 */
package nlk.dtservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.MessageIDTerm;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.dt.DiscussionThreadInfo;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.message.MessageHeaderList;
import nlk.dtservice.data.message.ObjectDataSource;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserList;
import nlk.dtservice.imapServer.IMAPConnectionListener;
import nlk.dtservice.utils.Utils;
import nlk.exception.dt.DTXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Holds one Session and one Store for its whole life; the store is connected and closed again by
 * the methods below rather than kept open between calls.
 */
public class DiscussionThreadDAOImpl implements DiscussionThreadDAO{
	
	/**
	 * Used as both id and full name when a message yields no From address.
	 */
	private static final String ANONYMOUS = "anonymous";
	/**
	 * Custom header holding the milliseconds at which saveMessage stored a message; getHeader
	 * reads it back for expiry.
	 */
	private static final String ARRIVE_TIME = "Arrive-Time";
	private static final String COMMA = ",";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String DATE = "Date";
	private static final String EMPTY_STRING = "";
	/**
	 * Appended to every thread path, so the folder name matches the thread file that create
	 * removes from disk when registration fails.
	 */
	private static final String FILE_EXTENSION = MIMETypeFileInfoMapper.getFileExtension(Utils.DT_MIMETYPE);
	private static final String FROM = "From";
	/**
	 * A header whose first value is exactly "true" marks the info message of a folder.
	 */
	private static final String INFO_MSG_FLAG = "DT-INFO-MSG";
	private static final String MESSAGE_ID = "Message-ID";
	private static final String REPLY_ID = "In-Reply-To";
	private static final String SUBJECT = "Subject";
	
	/**
	 * IMAP port, taken from the server.imap.port setting or left at 5143 when that setting is
	 * missing or not a number.
	 */
	protected int _port;
	protected PrivServer _privServer;
	protected Session _session;
	/**
	 * Shared by all calls; methods close it after use and getFolder reconnects it when it is found
	 * closed.
	 */
	protected Store _store;

	
	/**
	 * Creates a new DiscussionThreadDAOImpl object.
	 */

	public DiscussionThreadDAOImpl(PrivServer privServer)
		throws DTXcp {
		_privServer = privServer;
		String temp = _privServer.getSetting("server.imap.port"); 
		// Default port, kept when parseInt below throws.
		_port = 5143; 
		try {
			// Any parse failure, including a null setting, is swallowed so the default stays.
			_port = Integer.parseInt(temp);
		}catch(Exception ex) {}
		
		// Session properties point at the local IMAP server on the chosen port with a fixed user;
		// the no-argument connect calls later rely on them.
		Properties props = new Properties();   
		props.put("mail.store.protocol", "imap");   
		props.put("mail.host", "127.0.0.1");   
		props.put("mail.imap.host", "127.0.0.1" + ":" + Integer.toString(_port));   
		props.put("mail.imap.user", "cmap");   
		props.put("mail.from", "dtservice@host.example");   
		_session = Session.getInstance(props);   
		// The listener is started with the port before the first connect; the connect and close
		// only prove the store is reachable, and any failure becomes DTXcp code 6.
		try {
			(new IMAPConnectionListener(_port)).start();
			_store = _session.getStore();
			_store.connect("127.0.0.1", _port, "cmap", "");
			_store.close();
			
			
		}catch(Exception ex) {
			ex.printStackTrace();
			throw new DTXcp(6, ex.getMessage()); 
		}
		
	}

	/**
	 * Creates the folder for a new thread, writes its first info message with an empty user list,
	 * then registers the resource with ProjectManager. A folder that already exists raises DTXcp 3
	 * with the resource id, and true is returned only once the info message was appended.
	 */
	public boolean create(ObjectId projectId, ResourceInfo info, DTProperties dtProperties)
                throws DTXcp {
		boolean addedToFolder = false;
                try {
                        Folder folder = getFolder(projectId, info);
                        if (folder.exists()) {
                                throw new DTXcp(3, info.getResourceId().toString());
                        }
                        else {
                                // The folder must exist before it can be opened and appended to;
                                // it is created to hold messages only, not subfolders.
                                folder.create(Folder.HOLDS_MESSAGES);
                                try {
                                        DiscussionThreadInfo dtInfo = new DiscussionThreadInfo(dtProperties);
                                        folder.open(Folder.READ_WRITE);
                                        Message[] tmpMsg = new Message[1];
                                        tmpMsg[0] = makeInfoMessage(dtInfo, new DTUserList());
                                        folder.appendMessages(tmpMsg);
                                        addedToFolder = true;
                                        folder.close(false);
	                                System.out.println("\tDT: create() Closing Store");
						folder.getStore().close();
						// The folder record is added, and the resource entry is replaced by
						// deleting any old entry before adding the new one, so a reused id keeps a
						// single entry.
						ProjectManager.addResourceInfoToFolder(projectId, info);
                                                ProjectManager.deleteResourceEntry(info.getResourceId());
                                                ProjectManager.addResourceEntry(info.getResourceId(), info.getResourceName(), projectId);
                                } catch (MessagingException e) {
                                        // On a mail failure in this block the new folder is closed
                                        // if open and deleted with its contents; nothing is
                                        // thrown, and create returns whether the append had
                                        // already succeeded.
                                        System.out.println("IMAP-Helper:[ERROR ADDING DT-INFO] DELETING DT MAILBOX");
                                        if(folder != null) {
                                                if(folder.isOpen())
                                                        folder.close(false);
                                                folder.delete(true);
                                        }
                                } catch (ResioXcp rx) {
					// A registration failure removes the thread file on disk when it is a plain
					// file, then maps resource code 6 to DTXcp 12 and any other code to DTXcp 6.
					String path = getFilePathForDT(projectId, info);
					if(path != null) {
						try {
							File file = new File(path);
							if(file.exists() && file.isFile()) {
								file.delete();
							} else if(!file.isFile()) {
								System.out.println("Mailbox cannot be deleted because of is not a File.");
							}
						} catch(SecurityException se) {
							System.out.println("Mailbox cannot be deleted bacause of a SecurityException.");
						}
					}
                                        switch (rx.getCode()) {
                                        case 6:
                                                 throw new DTXcp(12);
                                        default:
                                                throw new DTXcp(6);
                                        }
                                }
                        }
                } catch (NoSuchProviderException e) {
                      // A missing provider is only reported; create then returns the current
                      // addedToFolder value.
                      e.printStackTrace();
		      System.err.println("IMAP Service provider is not installed, please revise your jar files");
		} catch (MessagingException e) {
                        // Any other mail failure, including one from the folder cleanup above,
                        // becomes DTXcp 6.
                        throw new DTXcp(6);
                }
                return addedToFolder;
        }

	
	/**
	 * Passes the thread's resource id in the project id position of the two-argument form.
	 */
	protected String getFilePathForDT(DiscussionThread dt) throws DTXcp {
		return getFilePathForDT(dt.getResourceInfo().getResourceId(), dt.getResourceInfo());	 
	}//end-getFilePathForDT
	
	

	/**
	 * Builds the absolute thread file path from the folder chain the server returns, walked from
	 * the last element down to index 1, then a separator, the resource name and FILE_EXTENSION.
	 * Example: chain [a, b, c] gives c, b, then the name, resolved against the working directory
	 * by getAbsolutePath.
	 */
	protected String getFilePathForDT(ObjectId projectId, ResourceInfo info) throws DTXcp {
		String fileName = null;
		try {
			Vector folders = _privServer.getFolderPathToResource(projectId, info.getResourceId());
			int foldersize = folders.size();
			StringBuffer temp = new StringBuffer();
		 	for(int j = foldersize - 1; j > 0; j--) {
				temp.append((String)folders.elementAt(j));
	                       	// Don't append aFILE_SEPARATOR to the end.
                        	if(j > 0)
                                temp.append(File.separator);
                	}//end-for
                	temp.append(File.separator);
			temp.append(info.getResourceName());
			temp.append(FILE_EXTENSION);
			File file = new File(temp.toString());
			fileName = file.getAbsolutePath();
		} catch(ResioXcp rx) {
			// Resource lookup failures become DTXcp 12.
			throw new DTXcp(12);
		}
		// Reached with null only if the try did not assign a path; logs and throws DTXcp 12.
		if(fileName == null) {
			log(info, "NO PATH FOR FOLDER ID.");
			throw new DTXcp(12);
		}//end-if
		System.out.println("\t DT: returning path = " + fileName);
		
		return fileName;
	}//end-getFilePathForDT
	
	
	/**
	 * Reconnects the shared store as user cmapdt when an earlier call has closed it, then resolves
	 * the folder from the thread's file path; the folder is returned unopened.
	 */
	protected Folder getFolder(DiscussionThread dt)
	throws MessagingException, DTXcp {
		if(!_store.isConnected())
			_store.connect("127.0.0.1", _port, "cmapdt","");
		 
		return _store.getFolder(getFilePathForDT(dt));
	}//end-getFolder
	
	/**
	 * Builds the path like getFilePathForDT, except that the loop includes index 0: chain [a, b,
	 * c] yields c/b/a, then the name plus extension. Reconnects using the session properties set
	 * in the constructor.
	 */
	protected Folder getFolder(ObjectId projectId, ResourceInfo info)
	throws MessagingException, DTXcp {
		if(!_store.isConnected())
			_store.connect();
		 
		String fileName = null;
		try {
			Vector folders = _privServer.getFolderPathToResource(projectId, info.getResourceId());
			int foldersize = folders.size();
			StringBuffer temp = new StringBuffer();
		 	for(int j = foldersize - 1; j >= 0; j--) {
				temp.append((String)folders.elementAt(j));
	                       	// Don't append a FILE_SEPARATOR to the end.
                        	if(j > 0)
                                temp.append(File.separator);
                	}//end-for
                	temp.append(File.separator);
			temp.append(info.getResourceName());
			temp.append(FILE_EXTENSION);
			File file = new File(temp.toString());
			fileName = file.getAbsolutePath();
		} catch(ResioXcp rx) {
			throw new DTXcp(12);
		}
		if(fileName == null) {
			log(info, "NO PATH FOR FOLDER ID.");
			throw new DTXcp(12);
		}//end-if
		System.out.println("\t DT: Create path = " + fileName);
		return _store.getFolder(fileName);
		
	}//end-getFolder
	
	/**
	 * Resolves the path through getFilePathForDT, not through getFolder's own loop.
	 */
	protected Folder getFolderForDelete(ObjectId projectId, ResourceInfo info)
	throws MessagingException, DTXcp {
		if(!_store.isConnected())
			_store.connect();
		 
		String filePath = getFilePathForDT(projectId, info);
		if(filePath == null) {
			log(info, "NO PATH FOR FOLDER ID.");
			throw new DTXcp(12);
		}//end-if
		System.out.println("\t DT: Delete path = " + filePath);
		return _store.getFolder(filePath);

	}//end-getFolderForDelete

	/**
	 * Builds a MessageHeader for a live posted message, or returns null for an expunged, deleted
	 * or info message.
	 */
	protected MessageHeader getHeader(MimeMessage msg)
	throws MessagingException {
		MessageHeader header = null;
		if(!msg.isExpunged() && !msg.isSet(Flags.Flag.DELETED) &&
				!isInfoMessage(msg)) {
			// A missing or unparseable Arrive-Time becomes Long.MAX_VALUE, so such a message is
			// never treated as expired by loadMessageHeaderList.
			String[] str = msg.getHeader(ARRIVE_TIME);
			long arriveTime = 0L;
			if(str != null) {
				try {
					arriveTime = Long.parseLong(str[0]);
				}catch(NumberFormatException ex) {
					arriveTime = Long.MAX_VALUE;
				}
			}else {
				arriveTime = Long.MAX_VALUE;
			}
			//Get the subject
			String subject = msg.getSubject();
			// Get the from field.
			InternetAddress[] addresses = InternetAddress.parse(msg.getHeader(FROM, COMMA), false);
			
			// Only the first From address is used.
			nlk.dtservice.data.user.DTUser user = null;
			if(addresses == null || addresses.length <= 0)
				user = new nlk.dtservice.data.user.DTUser(ANONYMOUS, ANONYMOUS);
			else {
				InternetAddress addr = addresses[0];
				// Ignoring multiple addresses for now.
				user= new nlk.dtservice.data.user.DTUser(addr.getAddress(), addr.getPersonal());
			}
			//Get the messageID field.
			String msgId = msg.getMessageID();
			//Get the reply id 
			
			str = msg.getHeader(REPLY_ID);
			// In-Reply-To links the message to its parent; only its first value is kept.
			String replyId = null;
			if(str != null && str.length > 0)
				replyId = str[0];
			String[] dateArray = null;
			Date sentDate = msg.getSentDate();
			// The attachment flag is true for any multipart message, which saveMessage builds only
			// when an object is attached.
			header = new nlk.dtservice.data.message.MessageHeader(user, msgId, subject, replyId, sentDate, arriveTime,
			hasAttachments(msg));
			dateArray = null;
			str = null;
		}//end-if

		return header;
	}//end-getHeader
		
	/**
	 * Scans from the last message back and returns the first live message carrying the info flag,
	 * so after save appends a replacement the newest one wins. An empty folder gives an empty
	 * array and null.
	 */
	protected MimeMessage getInfoMessage(Folder folder)
	throws MessagingException {
		MimeMessage infoMsg = null;
		Message[] msgs = folder.getMessages(1, folder.getMessageCount());
		
		if(msgs != null) {
			 for(int i = msgs.length - 1; infoMsg == null && i >= 0; --i) {
				MimeMessage msg = (MimeMessage)msgs[i];
				if(!msg.isExpunged() && !msg.isSet(Flags.Flag.DELETED))
					if(isInfoMessage(msg))
						infoMsg = msg;
			}//end-for
		}//end-if
		return infoMsg;
	}//end-getInfoMessage
	
	protected boolean hasAttachments(MimeMessage msg)
	throws MessagingException {
		// Multipart content is taken as the sign of an attached object.
		return msg.isMimeType("multipart/*");
	}//end-hasAttachments
	
	protected boolean isInfoMessage(MimeMessage msg)
	throws MessagingException {
		String[] flag = msg.getHeader(INFO_MSG_FLAG);
		boolean isDTInfo = false;
		
		// Only the first header value is compared, case-sensitively, with "true".
		if(flag != null && flag[0].equals(Boolean.TRUE.toString()))
			isDTInfo = true;
		
		return isDTInfo;
	}//end-isInfoMessage
	
	/**
	 * Finds the message by Message-ID and deserializes the first body part whose content is a
	 * stream. Returns null when the message is deleted, is an info message or has no such part; no
	 * match raises DTXcp 11.
	 */
	public Serializable loadAttachments(DiscussionThread dt, String msgId)
	throws DTXcp {
		MessageIDTerm msgIdTerm = null;
		Folder folder = null;
		Serializable returnObj = null;
		
		try {
			
			msgIdTerm = new MessageIDTerm(msgId);
			folder = getFolder(dt);
			folder.open(Folder.READ_ONLY);
			Message[] msgArray = folder.search(msgIdTerm);
			
			if(msgArray == null || msgArray.length == 0) {
				// No message is found with that ID, throw an exception.
				folder.close(false);
				throw new DTXcp(11);
			}//end-if

			MimeMessage msg = (MimeMessage)msgArray[0];
			
			// Load the corresponding message.
			if(!msg.isExpunged() && !msg.isSet(Flags.Flag.DELETED) &&
					!isInfoMessage(msg)) {
				Object content = msg.getContent();
				
				if(content instanceof Multipart) {
					Multipart mp = (Multipart)content;
					int count = mp.getCount();
					
					// The returnObj test stops the loop at the first deserialized part.
					for(int i = 0; returnObj == null && i < count; i++) {
						BodyPart part = mp.getBodyPart(i);
						Object partContent = part.getContent();
						
						// Stream content here is the object part written by saveMessage and is
						// read with Java serialization.
						if(partContent instanceof InputStream) {
							ObjectInputStream ois = new ObjectInputStream((InputStream)partContent);
							returnObj = (Serializable)ois.readObject();
						}//end-if
					}//end-for
				}//end-if
			}//end-if
			msgArray = null;
			// The finally block calls closeFolder again, which skips a folder that is already
			// closed.
			folder.close(false);
		} catch (ClassNotFoundException e){
			throw new DTXcp(6, e.getMessage());
		} catch (IOException e) {
			throw new DTXcp(6, e.getMessage());
		} catch(FolderNotFoundException fnfe) {
			throw new DTXcp(2);
		}catch (NoSuchProviderException e) {
                        e.printStackTrace();
                        System.err.println("IMAP Service provider is not installed, please revise your jar files");
                } catch (MessagingException e) {
			throw new DTXcp(6, e.getMessage());
		} finally {
			closeFolder(folder);
		}
		
		return returnObj;
	}//end-loadAttachments

	/**
	 * Reads the thread info from the text before the first newline of the info message. Returns
	 * null when there is no info message, its content is not text, or the newline is absent or at
	 * index 0. Example: "abc\nuser" gives index 3 and the info text "abc".
	 */
	public DiscussionThreadInfo loadInfo(DiscussionThread dt)
	throws DTXcp {
		DiscussionThreadInfo info = null;
		Folder folder = null;
		try {
			folder = getFolder(dt);
			folder.open(Folder.READ_ONLY);
			MimeMessage infoMsg = getInfoMessage(folder);
			String infoString = null;
		
			if(infoMsg != null) {
				Object obj = infoMsg.getContent();
				if(obj instanceof String) {
					infoString = (String)obj;
					int i = infoString.indexOf('\n');
					if(i > 0)
						info = new DiscussionThreadInfo(infoString.substring(0, i));
				}//end-if
			}//end-if
			folder.close(false);
			System.out.println("\tDT: loadInfo() Closing Store");
                        // Closes the shared store; the next getFolder call reconnects it.
                        folder.getStore().close();
		} catch (IOException e) {
			throw new DTXcp(6, e.getMessage());
		} catch(FolderNotFoundException fnfe) {
			throw new DTXcp(2);
		} catch (NoSuchProviderException e) {
                        e.printStackTrace();
                        System.err.println("IMAP Service provider is not installed, please revise your jar files");
                } catch (MessagingException e) {
                        throw new DTXcp(6, e.getMessage());
                }
		return info;
	}//end-loadInfo
	
	/**
	 * Looks up the message by the header's id and builds a DTMessage from its text and, when
	 * loadAttachments is set, from the first serialized object part.
	 */
	public DTMessage loadMessage(DiscussionThread dt, MessageHeader header, boolean loadAttachments)
	throws DTXcp{
		MessageIDTerm msgIdTerm = null;
		Folder folder = null;
		DTMessage dtMessage = null;
		
		try {
			msgIdTerm = new MessageIDTerm(header.getMsgId());
			folder = getFolder(dt);
			folder.open(Folder.READ_ONLY);
			Message[] msgArray = folder.search(msgIdTerm);
			
			
			
			if(msgArray == null || msgArray.length == 0) {
				// No message is found with that ID, throw an exception.
				folder.close(false);
				throw new DTXcp(11);
			}//end-if
			
			
			
			MimeMessage msg = (MimeMessage)msgArray[0];
			 
			// Load the corresponding message.
			if(!msg.isExpunged() && !msg.isSet(Flags.Flag.DELETED) &&
					!isInfoMessage(msg)) {
				Object content = msg.getContent();
	
				// A message saved without an object comes back as a single String.
				if(content instanceof String)
					dtMessage = new DTMessage(header, (String)content);
				else if(content instanceof Multipart) {
					Multipart mp = (Multipart)content;
					int count = mp.getCount();
					int i = 0;
				
					Serializable returnObj = null;
					String messageText = null;
				
					while(i < count) {
						BodyPart part = mp.getBodyPart(i);
						Object partContent = part.getContent();
					
						// The first text part becomes the body; stream parts are read only when
						// requested and only once.
						if(messageText == null && partContent instanceof String)
							messageText = (String)partContent;
						else if(loadAttachments && returnObj == null && partContent instanceof InputStream) {
							ObjectInputStream ois = new ObjectInputStream((InputStream)partContent);
							returnObj = (Serializable)ois.readObject();
						}
						++i;
					}//end-while
				
					// Without a loaded object the two-argument constructor is used, even when the
					// message has an object part but loadAttachments was false.
					if(returnObj == null)
						dtMessage = new DTMessage(header, messageText);
					else
						dtMessage = new DTMessage(header, messageText, returnObj);
				}//end-if
			}//end-if
			msgArray = null;
			folder.close(false);
			System.out.println("\tDT: loadMessage() Closing Store ");
			folder.getStore().close();
		} catch (ClassNotFoundException e){
			throw new DTXcp(6, e.getMessage());
		} catch (IOException e) {
			throw new DTXcp(6, e.getMessage());
		} catch(FolderNotFoundException fnfe) {
			throw new DTXcp(2);
		}catch (NoSuchProviderException e) {
                        e.printStackTrace();
                        System.err.println("IMAP Service provider is not installed, please revise your jar files");
                } catch (MessagingException e) {
			throw new DTXcp(6, e.getMessage());
		} finally {
			closeFolder(folder);
		}
		
                
		return dtMessage;
	}//end-loadMessage
	
	
	/**
	 * Opens the folder read-write because expired messages are flagged deleted here and then
	 * expunged when the folder is closed.
	 */
	public MessageHeaderList loadMessageHeaderList(DiscussionThread dt, int expirationDays)
	throws DTXcp {
		MessageHeaderList headers = null;
		Folder folder = null;
		try {
			folder = getFolder(dt);
			folder.open(Folder.READ_WRITE);
			
			Message[] msgs = folder.getMessages(1, folder.getMessageCount());
		
			if(msgs != null) {
				
				// Prefetches the headers getHeader reads, so the loop below does not fetch each
				// message separately.
				FetchProfile fp = new FetchProfile();
				fp.add(ARRIVE_TIME);
				fp.add(CONTENT_TYPE);
				fp.add(FetchProfile.Item.ENVELOPE);
				fp.add(MESSAGE_ID);
				fp.add(REPLY_ID);
				folder.fetch(msgs, fp);
				
				int numMsgs = msgs.length;
				headers = new MessageHeaderList(2 * numMsgs, 0);
				boolean sorted = false;
				long expirationTime = 0L;
				// An expirationDays value of zero or less disables expiry. Otherwise the cutoff is
				// now minus the days in milliseconds: 7 days is 604,800,000 ms. The long cast
				// keeps the product from overflowing int, which would happen from 25 days on.
				if(expirationDays > 0)
					expirationTime = System.currentTimeMillis() - ((long)expirationDays) * 24 * 60 * 60 * 1000;
				// Iterate through the messages array; expired messages are
				// marked deleted, the rest are stored.
				for(int i = 0; i < numMsgs; ++i) {
					MimeMessage msg = (MimeMessage)msgs[i];
					if(!msg.isExpunged() && !msg.isSet(Flags.Flag.DELETED) &&
							!isInfoMessage(msg)) {
						MessageHeader mh = getHeader(msg);
					
						// getHeader cannot return null here, because it applies the same filter as
						// the test above. A message that arrived before the cutoff is flagged
						// deleted instead of listed.
						if(expirationTime > 0 && mh.getArriveTime() < expirationTime)
							msg.setFlag(Flags.Flag.DELETED, true);
						else if(headers.addElement(mh))
							sorted = true;
					}//end-if
				}//end-for
				
				// If new messages were added, sort headers.
				if(sorted)
					headers.sort();
				// Closing with expunge removes the messages flagged above.
				folder.close(true);
				folder.getStore().close();
				// Return the headers.
			return headers;
			}//end-if
		
		} catch(FolderNotFoundException fnfe) {
			throw new DTXcp(2);
		}catch (NoSuchProviderException e) {
                        e.printStackTrace();
                        System.err.println("IMAP Service provider is not installed, please revise your jar files");
                } catch (MessagingException e) {
                        throw new DTXcp(6, e.getMessage());
                }
	
		return headers;
	}//end-loadMessageHeaderList
	
	/**
	 * Parses the user list from the lines after the first newline of the newest info message, one
	 * DTUserInfo per line. Text with no newline, or one at index 0, leaves the result null.
	 */
	public nlk.dtservice.data.user.DTUserList loadUserList(DiscussionThread dt)
	throws DTXcp {
		DTUserList users = null;
		MimeMessage infoMsg = null;
		Folder folder = null;
		try {
			folder = getFolder(dt);
			folder.open(Folder.READ_ONLY);
		
			Message[] msgs = folder.getMessages(1, folder.getMessageCount());
		
			if(msgs != null) {
				// Start from the end of the array.
				for(int i = msgs.length - 1; infoMsg == null && i >= 0; --i) {
					MimeMessage msg = (MimeMessage)msgs[i];
					if(!msg.isExpunged() && !msg.isSet(Flags.Flag.DELETED))
						if(isInfoMessage(msg))
							infoMsg = msg;
				}//end-for
			}//end-if
		
			String userList = null;
			Object infoObject = infoMsg.getContent();
		
			if(infoObject instanceof String) {
				String infoString = (String)infoObject;
				int i = infoString.indexOf('\n');
				if(i > 0) {
					userList = infoString.substring(i + 1);
					// Any error while parsing ends reading silently; the list read so far is
					// returned, since it was created before the loop.
					try{
						BufferedReader br = new BufferedReader(new StringReader(userList));
						users = new DTUserList();
						String userInfo = br.readLine();
						while(userInfo != null) {
							nlk.dtservice.data.user.DTUserInfo userInfoObj = 
								new nlk.dtservice.data.user.DTUserInfo(userInfo);
							users.addDTUserInfo(userInfoObj);
							userInfo = br.readLine();
						}//end-while
						br.close();
					} catch(Exception e){
					}
				}//end-if
			}//end-if
			folder.close(false);
			System.out.println("\tDT: loadUserList() Closing Store");
                        folder.getStore().close();
		} catch (IOException e) {
                        throw new DTXcp(6, e.getMessage());
                } catch(FolderNotFoundException fnfe) {
			throw new DTXcp(2);
		}catch (NoSuchProviderException e) {
                      e.printStackTrace();
                      System.err.println("IMAP Service provider is not installed, please revise your jar files");
                } catch (MessagingException e) {
                      throw new DTXcp(6, e.getMessage());
                  }
		
		
		return users;
	}//end-loadUserList
	
	/**
	 * Prints only when Utils.DEBUG is set, prefixed with the resource name when info is given.
	 */
	private void log(ResourceInfo info, String message) {
		if(Utils.DEBUG) {
			if(info != null)
				System.out.println("DT:\"" + info.getResourceName() + "\"" + "-> " + message);
			else
				System.out.println("DT: " + message);
		}//end-if
	}//end-log
	
	/**
	 * Closes without expunging and ignores errors; it is used in finally blocks, where the folder
	 * may already be closed or never opened.
	 */
	private void closeFolder(Folder folder) {
		try {
			if(folder != null && folder.isOpen())
				folder.close(false);
		} catch(MessagingException e) {
		}
	}//end-closeFolder
	
	/**
	 * Builds the body as the thread info text, a newline, then the user list text. loadInfo and
	 * loadUserList split on that first newline, so the info text must not itself contain one.
	 */
	protected MimeMessage makeInfoMessage(DiscussionThreadInfo info, DTUserList users)
	throws MessagingException {
		
		MimeMessage msg = new MimeMessage(_session);
		//Add the flag to the message and subject
	        
		msg.addHeader(INFO_MSG_FLAG, Boolean.TRUE.toString());
		msg.setSubject("DT-INFO: DO NOT MODIFY THIS MESSAGE!");
		msg.setText(info.toString() + '\n' + users.toString());
		  
		return msg;
	}//end-makeInfoMessage
	
	/**
	 * Replaces the info message. The old one is flagged deleted, the new one appended, and closing
	 * with expunge removes the old one.
	 */
	public void save(DiscussionThread dt, DiscussionThreadInfo info, DTUserList users)
	throws DTXcp {
		Folder folder = null;
		try {
			Message[] msgs = new Message[1];
			// Built before the folder is opened, so a build failure leaves the folder untouched.
			msgs[0] = makeInfoMessage(info, users);
		
			folder = getFolder(dt);
		
			folder.open(Folder.READ_WRITE);
		
			MimeMessage infoMsg = getInfoMessage(folder);
			
		
			// Delete the old info message if it exists.
			if(infoMsg != null)       
				infoMsg.setFlag(Flags.Flag.DELETED, true);
			// Add new info message to the folder. If the add fails, undelete
			// the old message.
			try {
				// If the append fails, the deleted flag is cleared and the folder is closed
				// without expunge before rethrowing, so the old info message survives.
				folder.appendMessages(msgs);
			} catch (MessagingException e) {
				if(infoMsg != null)       
			        	infoMsg.setFlag(Flags.Flag.DELETED, false);
				folder.close(false);
				throw e;
			}//end-try-catch
		
			folder.close(true);
			System.out.println("\tDT: save() Closing Store");
                        folder.getStore().close();
		}catch(FolderNotFoundException fnfe) {
			throw new DTXcp(2);
			} catch (NoSuchProviderException e) {
	 		e.printStackTrace();	
	 		System.err.println("IMAP Service provider is not installed, please revise your jar files");
	 	} catch (MessagingException e) {
                        throw new DTXcp(6, e.getMessage());
                }
	}//end-save
	

	/**
	 * Builds and appends a posted message and returns its header. Returns null when the thread
	 * folder does not exist, and turns every failure into DTXcp 6.
	 */
	public MessageHeader saveMessage(DiscussionThread dt, String subject,
	                                 String textMessage, Serializable serializable, DTUser user, String replyTo)
	throws DTXcp
	{
		MessageHeader header = null;

		try {
			MimeMessage msg = new MimeMessage(_session);
			// The user id becomes the address and the full name the personal name, which getHeader
			// reads back into a DTUser.
			msg.setFrom(new InternetAddress(user.getUserId(), user.getFullName()));
			msg.setSubject(subject);
			// Arrival time in milliseconds, stored as a header that getHeader uses for expiry.
			long arriveTime = System.currentTimeMillis();

                        msg.addHeader(ARRIVE_TIME, Long.toString(arriveTime));
                        msg.setSentDate(new Date());
			if(replyTo != null)
				msg.setHeader(REPLY_ID, replyTo);
			// With an object, the message is a multipart of the text part followed by an object
			// part, which loadMessage and loadAttachments read back; without one it is a single
			// text body.
			if(serializable != null) {
				Multipart content = new MimeMultipart();
				BodyPart body = new MimeBodyPart();
				body.setText(textMessage);
				content.addBodyPart(body);
				if(serializable != null) {
					body = new MimeBodyPart();
					DataSource ds = new ObjectDataSource(serializable, "x-java/x-java.lang.Object");
					DataHandler dh = new DataHandler(ds);
					body.setDataHandler(dh);
					content.addBodyPart(body);
				}
				msg.setContent(content);
			} else {
				msg.setText(textMessage);
			}
			// saveChanges sets the Message-ID that the returned header and later MessageIDTerm
			// searches depend on.
			msg.saveChanges();
		
			Folder folder = getFolder(dt);
		
			if(folder.exists()) {
				folder.open(Folder.READ_WRITE);
				Message[] msgs = new Message[1];
				msgs[0] = msg;
				folder.appendMessages(msgs);
				header = new MessageHeader(user, msg.getMessageID(), subject,
						replyTo, msg.getSentDate(), arriveTime,
						serializable != null);
				// Closed without expunge, since nothing was flagged deleted.
				folder.close(false);
				System.out.println("\tDT: saveMessage() Closing Store");
                        	folder.getStore().close();
			}//end-if
		} catch (Exception e) {
			throw new DTXcp(6, e.getMessage());
		}//end-try-catch
	
		return header;
	}//end-saveMessage
	
	/**
	 * Resolves the path with the resource id in the project id position, deletes the folder with
	 * its contents, then removes the resource entry and the folder record under the cached project
	 * id. Returns true whenever no exception is thrown.
	 */
	public boolean delete(ObjectId projectId, ResourceInfo info)
        throws DTXcp {
                try {
                        Folder folder = null;
			folder = _store.getFolder(getFilePathForDT(info.getResourceId(), info));
			// An open folder is closed, with expunge, before delete.
			if(folder.isOpen())
				folder.close(true);
			// make sure to close this folder before delete
			folder.delete(true);
			// Remove the resource entry in th RDB.
                        ProjectManager.deleteResourceEntry(info.getResourceId());
			// Remove old resource info in the folder.
 	                ProjectManager.deleteResourceInfoFromFolder(info.getCachedProjectId(), info.getResourceId());
                } catch (FolderNotFoundException fnfe) {
                        throw new DTXcp(2);
                } catch (MessagingException me) {
                        throw new DTXcp(6, me.getMessage());
                } catch(ResioXcp rx) {

                        // Same mapping as create: resource code 6 becomes DTXcp 12, any other code
                        // DTXcp 6.
                        switch (rx.getCode()) {
                          case 6:
                                 throw new DTXcp(12);
                          default:
                                throw new DTXcp(6);
                        }
                }
		
		
		
		return true;
	}//end-delete
	
	/**
	 * Closes the shared store; errors are only printed, and getFolder reconnects on the next call.
	 */
	public void closeStore(){
		try{
			System.out.println("\tCLOSING THE STORE!!!");
			_store.close();
			
		}catch(MessagingException e){
			e.printStackTrace();
		} 
	
	}

}//end-DiscussionThreadDAOImpl
