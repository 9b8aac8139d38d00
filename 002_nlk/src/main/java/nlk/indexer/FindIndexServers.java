package nlk.indexer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerListManager;
import nlk.util.ServerList;

public class FindIndexServers extends Thread{

  Vector _allIS;
  ServerInfo _defaultIS;
  boolean _findServersFinished = false;

  public FindIndexServers(){
    // The thread is just instantiated...
    _findServersFinished = false;
    _allIS = new Vector();
  }

  // Get a server out of the vector
  public ServerInfo getIndexServer(int k){
    if (_allIS != null){
      synchronized (_allIS){
        System.out.println("Find server thread is finished with " + _allIS.size() + " index servers");
        if (k >= _allIS.size())
          return(null);
        else
          return((ServerInfo)_allIS.elementAt(k));
      }
    }else
      return(null);
  }

  // Tell how many there really are
  public int numIndexServers(){
    if (_allIS != null){
      return(_allIS.size());
    }else
      return(0);
  }

  //*****************************************************************
  // Return the server with the given id, or null if none is listed
  //*****************************************************************
  ServerInfo findThisServer(String serverName){

    try {
      ServerListManager slm = ServerListManager.getInstance();
      String serviceName = "cmapV3";
      Hashtable listOfSInfos = new Hashtable();
      Enumeration all = slm.getListOfServers(serviceName);

      ServerInfo si;
      while (all != null && all.hasMoreElements()){
        si = (ServerInfo)all.nextElement();
        if (si != null && si.getServerId().equals(serverName))
          return(si);
      }
    }catch (Exception e){
      System.out.println("Exception getting list of servers " + e);
    }
    return(null);
  }

  //*****************************************************************
  // Compute how similar
  // Return the percent match
  double percentPrefixMatches (String s1, String s2){
    StringBuffer sb1 = new StringBuffer(s1);
    StringBuffer sb2 = new StringBuffer(s2);

    double m = 0.0;
    int t = sb1.length();

    for(int i = 0; i < sb1.length() && i < sb2.length(); i++){
      if (sb1.charAt(i) == sb2.charAt(i))
        m+=1.0;
    }

    return m/t;

  }
  //******************************************************
  // Given the IP, get the closest index server to the projects
  // servers.
  // The block is synchronized on _allIS to make sure the list isn't
  // wiped out while we're running this function.
  public ServerInfo getISForServer(String si, String ip, String cmapSrvLocService, int timeOut){

    ServerInfo retSi = null;
    if (_allIS != null){
      if(this.numIndexServers() == 1)
    	  return(getIndexServer(0));

      synchronized (_allIS){
        double best = 0.0;
        double m = 0.0;
        for(Iterator ll = _allIS.iterator(); ll.hasNext();){
          ServerInfo tmp = (ServerInfo)ll.next();
          m = percentPrefixMatches(ip, tmp.getIPAddress());
          if (m > best){
            best = m;
            retSi = tmp;
          }
        }
        return(retSi);
      }
    }else{
      return (retSi);
    }
  }

  //***********************************************************
  // Look every 50 seconds initially to get the index servers
  // If the servers were found, refresh the list every 10 minutes
  //***********************************************************
  public void run(){

    while(true){
      try{
        ServerListManager slm = ServerListManager.getInstance();
        String serviceName = "indexer";
        Hashtable indexServers = new Hashtable();
        Enumeration all = slm.getListOfServers(serviceName);
        Enumeration services;
        int numSInfos = 0;

        System.out.println("Back from get list of servers");
        while (all.hasMoreElements()){
          System.out.println("Testing numSInfos");
          ServerInfo si = (ServerInfo) all.nextElement();
          if (si != null){
            numSInfos++;
            services = si.getServices();
            while(services.hasMoreElements()){
               String s = (String)services.nextElement();
               if (s.equals("IndexServerService")){
                 indexServers.put(si.getKey(),si);
               }
            }
          }
        }
        System.out.println("Number of Server infos is " + numSInfos);

        // Update the list of index servers.
        synchronized(_allIS){
          // If you're getting a wholesale update, start over!
          _allIS.removeAllElements();
          System.out.println("FindIndexServers::run: Resetting IndexServer List");
          for (Enumeration a = indexServers.elements(); a.hasMoreElements();){
            ServerInfo si = (ServerInfo) a.nextElement();
            System.out.println("Adding IndexServer "+ si.getServerName());
            ServerList.getServerList().put(new ObjectId(si.getServerId()),si,false);
            _allIS.add(si);
          }
        }

        _findServersFinished = true;
        if (_allIS.size() > 0)
          _defaultIS = (ServerInfo)_allIS.elementAt(0);
        else
          _defaultIS = null;
      }  catch(Exception e) {
        System.out.println("Error getting list of indexservers " + e);
        e.printStackTrace();
      }
      try{
        if (_findServersFinished && _allIS.size() > 0){
          Thread.sleep(10 * 60 * 1000); //SLEEP FOR 10 MINUTES
        }else
          Thread.sleep(50 * 1000); // SLEEP FOR 50 SECONDS
      }catch(InterruptedException ie){
      }
    }
  }

}
