package us.quadenia.cmapsearch.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 *  abstract CmapServer statistics.
 *
 *
 */
public abstract class ServerStats {

  public final static int REPORT_INTERVAL = 1000*60*5;

  protected ServerStats() {
    (new ReportThread(this)).start();
    (new ResetDailyThread(this)).start();
    _runtime   = Runtime.getRuntime();
    _valuesHT   = new Hashtable();
  }

  /**
   * write out values to <b>filename</b>, each value on one line (for MRTG). same
   * as calling <code> saveMRTGValues(fileName, val1, val2, 0L, 0L) </code>
   */
  public void saveMRTGValues(String fileName, long val1, long val2) {

    saveMRTGValues(fileName, val1, val2, 0L, 0L);
  }

  /**
   * write out values <b>val1, val2, val3, val4</b>  to filename, each value on separate line.
   */
  public void saveMRTGValues(String fileName, long val1, long val2,
                             long val3, long val4) {

    try {
      String fn          = fileName;
      FileWriter fw      = new FileWriter(fn, false); // overwrite existing
      PrintWriter pw     = new PrintWriter(fw, true);
      pw.println(val1);
      pw.println(val2);
      pw.println(val3);
      pw.println(val4);
      pw.close();
      fw.close();
    }
    catch(Exception ex) { ex.printStackTrace(); }
  }

  /**
   * write out the values under <b>key1, key2</b> to <b>filename</b>, each value on one line (for MRTG),
   * followed by two zero values.
   */
  public void saveMRTGValues(String fileName, String key1, String key2) {

    long val1 = getValue(key1);
    long val2 = getValue(key2);
    saveMRTGValues(fileName, val1, val2);
  }

  /**
   * write out the values under <b>key1, key2, key3, key4</b> to filename, each value on separate line.
   */
  public void saveMRTGValues(String fileName, String key1, String key2,
                             String key3, String key4) {

    long val1 = getValue(key1);
    long val2 = getValue(key2);
    long val3 = getValue(key3);
    long val4 = getValue(key4);
    saveMRTGValues(fileName, val1, val2, val3, val4);
  }

  // -------------------------------------------------------------------------
  //     values functions
  // -------------------------------------------------------------------------
  /**
   * add <b>val</b> to value under <b>key</b>
   */
  public void addToValue(String key, long val) {

    synchronized(_valuesHT) {
      Long aux = (Long)_valuesHT.get(key);
      if(aux == null) aux = new Long(val);
      else aux = new Long(aux.longValue() + val);
      _valuesHT.put(key, aux);
    }
  }

  /**
   * set value under <b>key</b> to <b>val</b>
   */
  public void setValue(String key, long val) {

    Long aux = new Long(val);
    _valuesHT.put(key, aux);
  }

  /**
   * increment value under <b>key</b> by one
   */
  public void incValue(String key) { addToValue(key, 1); }

  /**
   * delete value under <b>key</b>
   */
  public void deleteValue(String key) {

    _valuesHT.remove(key);
  }

  /**
   * resets values under <b>key</b>
   */
  public void resetValue(String key) {

    setValue(key, 0L);
  }

  /**
   * get value under <b>key</b>. -1 if no such value exists
   */
  public long getValue(String key) {

    long val = -1L;
    Long aux = (Long)_valuesHT.get(key);
    if(aux != null) val = aux.longValue();
    return(val);
  }

  // -------------------------------------------------------------------------
  //     runtime statistics
  // -------------------------------------------------------------------------
  public long getMaxMemory()  { return _runtime.maxMemory(); }

  public long getFreeMemory() { return _runtime.freeMemory(); }

  public long getUsedMemory() {

    return _runtime.totalMemory() - _runtime.freeMemory();
  }

  /**
   * resets all daily counters
   */
  public abstract void resetDailyCounters();

  /** does the actual statistics report */
  public abstract void doReport();


  /** <code>ReportThread</code> used to generate statistics reports at specified intervals */
  protected static class ReportThread extends Thread {

    private final ServerStats stats;

    ReportThread(ServerStats stats) {

      this.stats  = stats;
      this.setName(new StringBuffer()
                   .append("ServerStats.ReportThread-[").append(this.getName())
                   .append("]").toString());
    }

    public void run() {

      while(true) {
          try {
            sleep(REPORT_INTERVAL);
            stats.doReport();
          } catch (Throwable t) {}
      }
    }
  }

  /**
   * <code>ResetDailyThread</code> used to reset daily counters every day at 2 AM.
   */
  protected static class ResetDailyThread extends Thread {

    private final ServerStats stats;

    ResetDailyThread(ServerStats stats) {

      this.stats  = stats;
      this.setName(new StringBuffer()
                   .append("ServerStats.ResetDailyThread-[").append(this.getName())
                   .append("]").toString());
    }

    public void run() {

      Date now = new Date();

      Calendar cal = Calendar.getInstance();
      cal.setTime(now);
      cal.add(Calendar.DATE, 1);
      cal.set(Calendar.HOUR, 2);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.AM_PM, 0);
      Date start = cal.getTime();
      long wait = start.getTime() - now.getTime();
      System.out.println(
        new StringBuffer()
        .append("ServerStats :: ResetDailyThread >> will wait [").append(wait).append("] ms. before ")
        .append("resetting daily counters.").toString()
        );

      try { sleep(wait); } catch(Exception ex) {}

      while(true) {

        try {
          stats.resetDailyCounters();
          sleep(1000*60*60*24); // sleep for 24 hours
        } catch(Exception ex) {}
      }
    }
  }

  // -------------------------------------------------------------------------
  //    attributes
  // -------------------------------------------------------------------------
  protected Runtime      _runtime     = null;
  private Hashtable     _valuesHT    = null;
  private static synchronized void saveValuesToFiles() {}
}
