/*
 * Runs forever as a background thread that prints a status report to standard output: the active
 * thread count, the runtime's free and total memory, and the thread names, and later the elapsed
 * running time. Between reports it sleeps longer the longer it has run. It stops only when the
 * sleep throws, for example on interrupt.
 */
package core.util;

public class MemoryConsumedLog extends Thread {

  /**
   * Periodically print thread and memory information.
   */
  public void run() {
    boolean bMessageDisplayed = false;
    long starttime = System.currentTimeMillis();
    while (true) {

      // Thread.enumerate copies at most 30 active threads into the array; any beyond that are left
      // out of both the count and the listing.
      Thread threadlist[] = new Thread[30];
      int nthreads = Thread.enumerate(threadlist);
      System.out.print(nthreads + " threads. ");
      // The value labelled heap memory is Runtime.freeMemory, the unused part of the current heap.
      System.out.println("MemoryConsumed: Heap Memory == " + rt.freeMemory()
          + " bytes; " + "Total Memory == " + rt.totalMemory() + " bytes.");

      for (int i = 0; i < nthreads; i++) {
        if (!threadlist[i].isAlive()) {
          System.out
              .println("WARNING: Thread " + threadlist[i].getName() + " has died!");
        }
      }

      System.out
          .println("----------------------------------------------------------------------------");
      System.out.println("The threads are: ");
      for (int i = 0; i < nthreads; i++) {
        System.out.println(i + ": " + threadlist[i].getName()
            + ((!threadlist[i].isAlive()) ? " (NOT Alive!)" : ""));
      }
      System.out
          .println("----------------------------------------------------------------------------");

      long now = System.currentTimeMillis();
      long ndays = (now - starttime) / (1000 * 60 * 60 * 24);
      long nhours = (now - starttime) / (1000 * 60 * 60);
      long nminutes = (now - starttime) / (1000 * 60);

      if (bMessageDisplayed) {
        String strPrev = new String("Running time ");
        String str = strPrev;

        if (ndays > 1) {
          str += Long.toString(ndays) + " days ";
        }
        if (ndays == 1) {
          str += Long.toString(ndays) + " day ";
        }

        // Subtracting whole days and whole hours turns the totals into remainders. For example, 90
        // minutes gives ndays 0, nhours 1, nminutes 90 and nminutesLeft 30, printed as "Running
        // time 1 hour 30 minutes".
        long nhoursLeft = nhours - 24 * ndays;
        if (nhoursLeft > 1) {
          str += Long.toString(nhoursLeft) + " hours ";
        }
        if (nhoursLeft == 1) {
          str += Long.toString(nhoursLeft) + " hour ";
        }

        long nminutesLeft = nminutes - 60 * nhours;
        if (nminutesLeft > 1) {
          str += Long.toString(nminutesLeft) + " minutes ";
        }
        if (nminutesLeft == 1) {
          str += Long.toString(nminutesLeft) + " minute ";
        }

        // Nothing is printed when every part is zero and only the prefix remains.
        if (!str.equalsIgnoreCase(strPrev)) {
          System.out.println(str);
        }
      }

      bMessageDisplayed = true;

      // Sleep for a while; longer the longer we have been running.
      long timeout;
      // The thresholds are strict, so exactly one day or one hour still uses the shorter interval.
      // In the first two minutes reports come every 5 seconds, and clearing the flag suppresses
      // the running-time line.
      if (ndays > 1) {
        timeout = 24 * 60 * 60;
      } else if (nhours > 1) {
        timeout = 30 * 60;
      } else if (nminutes > 1) {
        timeout = 10 * 60;
      } else {
        timeout = 5;
        bMessageDisplayed = false;
      }
      try {
        Thread.sleep(timeout * 1000);
      } catch (Exception e) {
        System.out.println("MemoryConsumed: Not able to call Sleep. "
            + "Must terminate.");
        System.out.println("MemoryConsumed: The exception is\n" + e);
        return;
      }

      ntimes++;
    }
  }

  private LogHandler lh = LogHandler.getLogHandler();

  private Runtime rt = Runtime.getRuntime();

  private long ntimes = 0;

}
