/*
 * Maps a ResioXcp's code to a localized message from the ResioXcpHelper resource bundle, loading
 * the I18N instance on first use and sharing it through a static field.
 */
package nlk.exception.resio;

import core.util.I18N;

public class ResioXcpHelper
{

  public static String getErrorMsg(ResioXcp resioXcp) {

    // The I18N object is created on the first call and reused afterwards, and any assignment to
    // the public _i18N replaces it for all callers.
    if (_i18N == null)
    {
      _i18N = new I18N("nlk.exception.resio.encodings.ResioXcpHelper");
    }


    // Eleven codes have their own key, each named after its constant.
    switch(resioXcp.getCode()) {
      case ResioXcp.FOLDER_ID_NOT_FOUND:
         return _i18N.getString("FOLDER_ID_NOT_FOUND");
      case ResioXcp.SERVER_NOT_FOUND:
         return _i18N.getString("SERVER_NOT_FOUND");
      case ResioXcp.FOLDER_EXISTS:
         return _i18N.getString("FOLDER_EXISTS");
      case ResioXcp.COMM_FAILURE:
         return _i18N.getString("COMM_FAILURE");
      case ResioXcp.FILE_DOES_NOT_EXIST:
         return _i18N.getString("FILE_DOES_NOT_EXIST");
      case ResioXcp.READ_RESOURCE_FAILED:
         return _i18N.getString("READ_RESOURCE_FAILED");
      case ResioXcp.RESOURCE_ID_NOT_FOUND:
         return _i18N.getString("RESOURCE_ID_NOT_FOUND");
      case ResioXcp.COPY_FAILED:
         return _i18N.getString("COPY_FAILED");
      case ResioXcp.RESOURCE_ALREADY_LOCKED:
         return _i18N.getString("RESOURCE_ALREADY_LOCKED");
      case ResioXcp.NO_VALID_ACCOUNT:
         return _i18N.getString("NO_VALID_ACCOUNT");
      case ResioXcp.RESOURCE_WRITE_IN_PROGRESS:
         return _i18N.getString("RESOURCE_WRITE_IN_PROGRESS");
      default:
         // Other codes print the stack trace to standard error and fall back to the text under the
         // "unhandled" key.
         resioXcp.printStackTrace();
         return _i18N.getString("unhandled");
    }


    }
    //------------------------------------------------------------------------------------
    // statics & member vars
    //------------------------------------------------------------------------------------
    public static I18N _i18N = null;

}
