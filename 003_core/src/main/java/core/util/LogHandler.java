package core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Base for all loggers. Holds the installed handler and the shared output stream that init sets
 * and subclasses write to.
 */
public abstract class LogHandler {

  // These are the codes used to specify the level of the messages being
  // logged.
  // These are mainly for documentation, as far as the LogHandler class
  // is concerned.
  //
  // Note that L_LowDetailLog is a lower level than L_MediumDetailLog,
  // which is a lower level than L_HighDetailLog.
  //
  // You can use these codes to log at any level you want (you
  // can also make up your own!).
  public static final int L_SevereError = 1;
  public static final int L_Error = 2;
  public static final int L_Warning = 3;
  public static final int L_LowDetailLog = 4;
  public static final int L_MediumDetailLog = 5;
  public static final int L_HighDetailLog = 6;

  /**
   * log: Log a text message. code is a numeric code indicating the level or
   * priority of the message (see the L_ constants above).
   */
  public abstract void log(String prefix, String msg, int code);

  /**
   * logln: Log a text message and append a newline.
   */
  public abstract void logln(String prefix, String msg, int code);

  /**
   * disableScreenOutput: Disable screen output, if supported.
   */
  public abstract void disableScreenOutput();

  /**
   * enableScreenOutput: Enable screen output, if supported.
   */
  public abstract void enableScreenOutput();

  /**
   * disableFileOutput: Disable file output, if supported.
   */
  public abstract void disableFileOutput();

  /**
   * enableFileOutput: Enable file output, if supported.
   */
  public abstract void enableFileOutput();

  /**
   * flush: Write out any buffered output.
   */
  public abstract void flush();

  /**
   * setLogHandler: Set the instance of LogHandler returned by getLogHandler.
   * The idea is that you can create your own special-purpose LogHandler by
   * extending the LogHandler abstract class and installing that class as the
   * LogHandler with setLogHandler.
   */
  public static void setLogHandler(LogHandler lh) {
    // Passing null is allowed; the next getLogHandler call then installs a fresh NoLogHandler.
    _lh = lh;
  }

  /**
   * getLogHandler: Return a LogHandler instance which the user can use to log
   * data. If none has been set, a NoLogHandler is created.
   */
  public static LogHandler getLogHandler() {
    // Created lazily, so messages logged before any setLogHandler call are discarded by the no-op
    // handler.
    if (_lh == null) {
      _lh = new NoLogHandler();
    }
    return _lh;
  }

  /**
   * Left-pads with zeros up to maxdigits and never truncates: (7, 3) gives "007", (1234, 3) gives
   * "1234".
   */
  private static String intToString(int n, int maxdigits) {
    String ostring = (new Integer(n)).toString();
    while (ostring.length() < maxdigits) {
      ostring = "0" + ostring;
    }
    return ostring;
  }

  /**
   * rotateFile: Rotate the log files to keep only the most recent log files.
   * Renames files in the format logs/debug001.log: file 18 is moved to 19,
   * 17 to 18, etc., and the source log file becomes file 0. Afterwards, old
   * log files are deleted while the collection is too large.
   */
  private static boolean rotateFile(String infile, String basename) {

    // Shift each backup file one place up, deleting the target first.
    String to_name;
    // Runs from the highest slot down so each backup moves before its old slot is overwritten.
    // With MAX_LOG_FILES = 20, debug019 is replaced by debug018, and so on; at i = 0 the live
    // debug.log becomes debug000.log.
    for (int i = MAX_LOG_FILES - 1; i >= 0; i--) {
      to_name = LOG_DIR_PREFIX + basename + intToString(i, 3) + ".log";
      File to_file = new File(to_name);

      String from_name;
      if (i > 0) {
        from_name = LOG_DIR_PREFIX + basename + intToString(i - 1, 3) + ".log";
      } else {
        from_name = LOG_DIR_PREFIX + infile;
      }
      File from_file = new File(from_name);

      boolean file_exists = false;
      try {
        // The target is deleted first because renaming onto an existing file can fail on some
        // platforms.
        if (to_file.exists()) {
          file_exists = to_file.delete();
        }
      } catch (Exception e) {
        if (!file_exists) {
          System.out
              .println("Warning: Could not delete backup log file " + to_name);
          System.out.println("Check your permissions.");
          e.printStackTrace();
          file_exists = true;
        }
      }

      try {
        // File.renameTo reports most failures by returning false, which is ignored, so a missing
        // source file is simply skipped.
        from_file.renameTo(to_file);
      } catch (Exception e) {
        System.out.println("Failed to rename " + from_name + " to " + to_name);
      }
    }

    // Count the number of total bytes in the file collection, numbering
    // for debug log files.
    File logdir = new File("logs");
    String filenames[] = new String[1];
    filenames[0] = new String(infile);
    DebugLogFilter filter = new DebugLogFilter(basename, filenames);
    // Lists the literal "logs" directory, which must stay equal to LOG_DIR.
    String files[] = logdir.list(filter);
    Comparer cmp = filter.getCompareByName();
    // Zero padding keeps text order equal to numeric order (debug002 before debug010), so the
    // pruning loop can walk from the end of the sorted list.
    quicksort(cmp, files);
    int nfiles = files.length;
    File filea[] = new File[nfiles];

    long total_log_size = 0;
    for (int i = 0; i < nfiles; i++) {
      filea[i] = new File(logdir, files[i]);
      total_log_size += filea[i].length();
    }

    // While there are more than the minimum number of log files and the
    // collection is too big, remove files from the end of the list.
    for (int i = filea.length - 1; i >= 0 && nfiles > MIN_LOG_FILES
        && total_log_size > MAX_ALLOWED_LOG_BYTES; i--, nfiles--) {
      // Deletion stops once the total fits or only MIN_LOG_FILES remain, so the newest five are
      // always kept even when they exceed the byte limit.
      try {
        total_log_size -= filea[i].length();
        filea[i].delete();
      } catch (Exception e) {
        System.out
            .println("Warning: Could not delete old log file " + files[i]);
      }
    }

    // Re-read the remaining log files.
    files = logdir.list(filter);
    quicksort(cmp, files);
    nfiles = files.length;

    // Always true; every failure above is only printed.
    return true;
  }

  /**
   * init: Initializes this class. Parameters are: writeToFile: A boolean, if
   * false then there will be no output to file. Useful for debugging.
   */
  public static void init(boolean writeToFile) {
    // Set before anything can fail, so getOutputStream returns standard output when file output is
    // off or a setup step returns early.
    _os = System.out;

    if (writeToFile) {
      // Make sure the logs directory exists, and if not, create it.
      File logdir = new File("logs");
      // A plain file named "logs" is removed so the directory can take its place.
      if (logdir.exists() && (!logdir.isDirectory())) {
        try {
          logdir.delete();
        } catch (Exception e) {
          System.out
              .println("I wanted to create a directory called \"logs\", but a file by"
                  + "that name already exists and I cannot delete it. The stack trace follows:");
          e.printStackTrace();
          return;
        }
      }

      if (!logdir.exists()) {
        try {
          logdir.mkdir();
        } catch (Exception e) {
          System.out
              .println("I could not create the logs directory. The stack trace follows:");
          e.printStackTrace();
          return;
        }

        // mkdir signals failure by returning false rather than throwing, so existence is checked
        // again.
        if (!logdir.exists()) {
          System.out
              .println("I could not create the logs directory, and I don't know why.");
          return;
        }

      }

      // Write the output to a file.
      String filename = LOGFILE_BASENAME + ".log";
      // Rotation must come before opening the stream: the previous run's debug.log becomes
      // debug000.log and this run starts a new file.
      rotateFile(filename, LOGFILE_BASENAME);

      try {
        // Append mode only matters if rotation could not move the old file away.
        _os = new FileOutputStream(LOG_DIR_PREFIX + filename, true);
      } catch (Exception e2) {
        System.err.println("Error: Unable to open log file " + LOG_DIR_PREFIX
            + filename);
        // Falls back to standard output so log calls still have a target.
        _os = System.out;
      }

    }
  }

  /**
   * Return the OutputStream defined when init is called.
   */
  public static OutputStream getOutputStream() {
    // Null until init has run.
    return _os;
  }

  /**
   * doCompare: Compare the two objects and return an integer as specified by
   * the Comparable interface.
   */
  private static int doCompare(Object o1, Object o2) {
    if ((o1 instanceof String) && (o2 instanceof String)) {
      return ((String) o1).compareTo((String) o2);
    }
    throw new Error("Unsupported types");
  }

  /**
   * swap: Swap the two elements of array elementa located at index1 and index2.
   */
  private static void swap(Object elementa[], int index1, int index2) {
    Object tmp = elementa[index1];
    elementa[index1] = elementa[index2];
    elementa[index2] = tmp;
  }

  /**
   * quicksort: Sort an array of objects using the quicksort algorithm.
   */
  private static void quicksort(Comparer cmp, Object a[], int lo0, int hi0) {
    // Ranges of zero or one element end the recursion; an empty array arrives as (0, -1).
    if (lo0 >= hi0) {
      return;
    }

    // Move the middle element to the front and use it as the pivot.
    swap(a, lo0, (lo0 + hi0) / 2);
    // last marks the end of the run of elements smaller than the pivot held at lo0; the final swap
    // drops the pivot into its sorted slot.
    int last = lo0;
    for (int i = lo0 + 1; i <= hi0; i++) {
      if (cmp.doCompare(a[i], a[lo0]) < 0) {
        last++;
        swap(a, last, i);
      }
    }
    swap(a, lo0, last);

    quicksort(cmp, a, lo0, last - 1);
    quicksort(cmp, a, last + 1, hi0);
  }

  /**
   * quicksort: Sort an array of objects using the quicksort algorithm.
   */
  private static void quicksort(Comparer cmp, Object a[]) {
    int l = 0;
    int h = a.length - 1;
    quicksort(cmp, a, l, h);
  }

  /**
   * 1024 * 1024 = 1,048,576 bytes.
   */
  private static final int MAX_FILE_SIZE = (1024 * 1024);

  private static final String LOGFILE_BASENAME = "debug";

  /**
   * 5 * 1,048,576 = 5,242,880 bytes allowed across the whole set of debug log files.
   */
  private static final int MAX_ALLOWED_LOG_BYTES = 5 * MAX_FILE_SIZE;

  /**
   * Backups are numbered 000 through 019.
   */
  private static final int MAX_LOG_FILES = 20;

  private static final int MIN_LOG_FILES = 5;

  private static final String LOG_DIR = "logs";

  private static final String LOG_DIR_PREFIX = LOG_DIR
      + System.getProperty("file.separator");

  private static LogHandler _lh;

  /**
   * Protected so subclasses write through the same stream that init opened.
   */
  protected static OutputStream _os;
}
