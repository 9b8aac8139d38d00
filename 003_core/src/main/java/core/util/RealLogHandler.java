/*
 * Writes log messages as raw bytes to the stream that LogHandler.init stored in _os, either
 * standard output or the debug log file. The screen and file output switches do nothing here.
 */
package core.util;

import java.io.IOException;

public class RealLogHandler extends LogHandler {

  public void flush() {
    try {
      _os.flush();
    } catch (Exception e) {
    }
  }

  public void log(String msg, String prefix, int code) {
    // The record is colon, code, colon, first argument, colon, second argument, with no trailing
    // separator: log("a", "b", 3) writes :3:a:b. The bytes use the platform default charset.
    String pre = ":" + code + ":" + msg + ":" + prefix;
    byte b[] = (new String(pre)).getBytes();
    try {
      _os.write(b, 0, b.length);
    } catch (Exception e) {
      System.out.println("Error occurred in RealLogHandler.log()");
      e.printStackTrace();
    }
  }

  public void logln(String msg, String prefix, int code) {
    log(msg, prefix, code);
    byte b[] = (new String("\n")).getBytes();
    try {
      _os.write(b, 0, b.length);
    } catch (Exception e) {
      System.out.println("Error occurred in RealLogHandler.logln()");
      e.printStackTrace();
    }
  }

  public void disableScreenOutput() {
  }

  public void enableScreenOutput() {
  }

  public void disableFileOutput() {
  }

  public void enableFileOutput() {
  }

  public RealLogHandler() throws IOException {

  }

}
