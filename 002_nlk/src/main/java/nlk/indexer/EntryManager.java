package nlk.indexer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

import nlk.indexer.cbr.MapEntries;

public class EntryManager {
  private Hashtable entries;
  private String _cbrPath;

  public EntryManager(String nodeDir) {
    ObjectInputStream input = null;
    entries = new Hashtable();

    _cbrPath = nodeDir + File.separator + "cbr";
    File cbrFile = new File(_cbrPath);

    // if this is the first time deploying, the directory may not exist
    if (!cbrFile.exists()){
      boolean rc = cbrFile.mkdir();
      if (!rc){
        System.out.println("EntryManager::<create> Could not make the directory: " + _cbrPath);
      }else{
        System.out.println("EntryManager::<create> Created the cbr directory at " + _cbrPath);
      }
    }
  }

  // Make sure the cbr directory exists
  public void initialize() {
    ObjectInputStream input = null;

    try {
      System.out.println("CBR directory to read is " + _cbrPath );

      File cbrFile = new File(_cbrPath);

      // if this is the first time deploying, the directory may not exist
      if (!cbrFile.exists()){
        boolean rc = cbrFile.mkdir();
        if (!rc){
          System.out.println("Could not make the directory: " + _cbrPath);
        }else{
          System.out.println("Created the cbr directory at " + _cbrPath);
        }
      }

    } catch (Exception e) {
      System.out.println("EntryManager: initialize error " + e);
      e.printStackTrace();
    }

  }

  // Add a new entry to the table
  public void addNOTUSED(MapEntries newEntries) {
    String key = newEntries.getKey();
    System.out.println("Storing map entry key " + key);
    entries.put(key, newEntries);
  }

  // Store a new entry in the cbr directory
  public void addAndStore(MapEntries newEntries) {
    newEntries.store(_cbrPath);

  }

  // Read the entry for a specified key from the cbr directory
  public MapEntries get(String key) {
    ObjectInputStream input = null;
    FileInputStream fileIn = null;
    try {
      fileIn = new FileInputStream(_cbrPath + File.separator + key);
      input = new ObjectInputStream(fileIn);
      MapEntries entries2Return = (MapEntries)input.readObject();
      input.close();
      return(entries2Return);
    } catch (FileNotFoundException f) {

      return(null);
    } catch (IOException e) {
      System.out.println("EntryManager: initialize error " + e);

      return(null);
    } catch (ClassNotFoundException c) {
      System.out.println("EntryManager: initialize error " + c);

      return(null);
    } finally {
      if (fileIn != null) {
        try {
          fileIn.close();
        } catch (IOException e) {
        }
      }
    }
  }

  // Remove the entry for a specified key
  public void remove(String key) {
    entries.remove(key);
  }

  // Remove the cbr directory
  public void removeCbrDir() {
    System.out.println("EntryManager::removeCbrDir - removing " + _cbrPath);
    File cbrFile = new File(_cbrPath);
    // Now delete the entries inside the cbrFile/

    try {
      System.out.println("     First delete all entries");
      File files[] = cbrFile.listFiles();

      //delete any old files and the directory
      for (int i = 0; i < files.length; i ++){
        File afile = files[i];
        afile.delete();
      }

      // Then delete the directory
      System.out.println("     Then delete the directory");
      boolean rc = cbrFile.delete();
      if (!rc){
        System.out.println("     Could not delete the directory " + cbrFile);
      }
    } catch (Exception e) {
      System.out.println("EntryManger::removeCbrDir had an exception " + e);
    }
  }

  // Clear the contents of the cbr directory
  public void clearContents() {
    System.out.println("EntryManager::clearContents - clearing contents of " + _cbrPath);
    File cbrFile = new File(_cbrPath);

    try {
      System.out.println("     Clearing all entries");
      File files[] = cbrFile.listFiles();


      //delete any entries
      for (int i = 0; i < files.length; i ++){
        File afile = files[i];
        afile.delete();
      }
    } catch (Exception e) {
      System.out.println("EntryManger::removeCbrDir had an exception " + e);
    }
  }

  // Dump the cbr for debugging
  public void dump(BufferedWriter allSimNodes, BufferedWriter writes, BufferedWriter writesOnly) {
    File cbrFile = new File(_cbrPath);
    try {
      File files[] = cbrFile.listFiles();
      for(int i = 0; i < files.length; i++) {
        MapEntries newEntries;
        FileInputStream fileIn = new FileInputStream(files[i]);
        try {
          ObjectInputStream input = new ObjectInputStream(fileIn);
          newEntries = (MapEntries)input.readObject();
          input.close();
        } catch (IOException e) {
          System.out.println("EntryManger::dump could not read " + files[i] + " " + e);
          continue;
        } catch (ClassNotFoundException e) {
          System.out.println("EntryManger::dump could not read " + files[i] + " " + e);
          continue;
        } finally {
          fileIn.close();
        }

        newEntries.dump(allSimNodes, writes, writesOnly);

      } //end for
    } catch (Exception e) {
      System.out.println("EntryManger::dump had an exception " + e);
      e.printStackTrace();
    }
  }
}
