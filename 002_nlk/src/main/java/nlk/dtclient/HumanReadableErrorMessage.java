package nlk.dtclient;

import core.util.I18N;

import nlk.exception.dt.DTXcp;

/**
 * Tells a user in words what a discussion thread error code means.
 */
public class HumanReadableErrorMessage {

  public static String getHumanReadableMessage(DTXcp xcp) {
    if (_I18N == null) {
      _I18N = new I18N("nlk.dtclient.encodings.HumanReadableErrorMessage");
    }
    String msg = _I18N.getString("DTXcp_" + xcp.getCode());
    if (msg == null || msg.startsWith("DTXcp_")) {
      msg = _I18N.getString("DTXcp_6");
    }
    return msg;
  }

  private static I18N _I18N;
}
