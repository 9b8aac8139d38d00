package nlk.SynchCollabMod;

import nlk.SynchCollabMod.messages.Message;

/**
 * An Interface for the Collaboration Client to listen for messages. 
 */ 
public interface MessageListener { 
   
   /**
    * Receive a message from the server
    * @param message
    */
   public void receiveMessage(Message message);
   
   /**
    * Disconnect the client from the service   
    */ 
   public void disconnectClientFromService();
   

    
}
