/*
 * Discards every log message and ignores every output switch and flush; getLogHandler returns one
 * when no handler has been installed.
 */
package core.util;

public class NoLogHandler extends LogHandler {
  public void log(String msg, String prefix, int code) {
  }

  public void logln(String msg, String prefix, int code) {
  }

  public void disableScreenOutput() {
  }

  public void enableScreenOutput() {
  }

  public void disableFileOutput() {
  }

  public void enableFileOutput() {
  }

  public void flush() {
  }

}
