package nlk.profile;

import core.util.SysUtils;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileSystemView;

/**
 *  Handles platform specific profile issues.<br>
 *
 */
public class ProfileHelper {
  private static final String APPLICATION_DATA = "Application Data";
  private static final String CMAPTOOLS = "CMapTools";
  private static final String PROFILE_NAME = "profile";
  private static final String PROFILE_EXT = ".prf";
  private static final String UNIX_PROFILE_NAME = ".cmapprofile";
  private static final String CMAPS = "My CMaps";
  private static final String CMAPS_UNIX = "My_CMaps";

  private static String _profileLocation;
  private static String _profileName;
  private static String _rootDir;
  private static String _desktopDir;
  static {
    String userName = System.getProperty("user.name");
    String userHome = System.getProperty("user.home");

    switch (SysUtils.currentOS()) {
      case 1:
        Locale.getDefault();

        // <windir> <unused folder name>
        // C:\Windows\Application Data\CmapTools
        _profileLocation = new StringBuffer().append(userHome).append(File.separator).append(APPLICATION_DATA).append(File.separator).append(CMAPTOOLS).toString();
        // With home directory H this gives the directory H\Application Data\CMapTools and the file
        // name profile.prf.
        _profileName = new StringBuffer().append(PROFILE_NAME).append(PROFILE_EXT).toString();
        FileSystemView fsv = FileSystemView.getFileSystemView();
        // <root location(My Documents)> <My Cmaps>
        // C:\My Documents\My CMaps
        _rootDir = new StringBuffer().append(fsv.getDefaultDirectory().getPath()).append(File.separator).append(CMAPS).toString();

        _desktopDir = new StringBuffer().append(userHome).append(File.separator).append("Desktop").toString();
        break;
      case 2:
      case 3:
        // The profile file sits directly in the home directory, e.g. H/.cmapprofile, with the root
        // at H/My_CMaps; _desktopDir is not set here, so getDesktopDir returns null for these
        // cases.
        _profileLocation = userHome;
        _profileName = UNIX_PROFILE_NAME;
        // <root location(My Documents)> <my_cmaps>
        _rootDir = new StringBuffer().append(userHome).append(File.separator).append(CMAPS_UNIX).toString();
        break;
      case 4:
        // <user's home> <library> <preferences> <cmaptools>
        _profileLocation = new StringBuffer().append(userHome).append(File.separator).append("Library").append(File.separator).append("Preferences").append(File.separator).append(CMAPTOOLS).toString();
        // Same file name as case 1, but the directory becomes H/Library/Preferences/CMapTools.
        _profileName = new StringBuffer().append(PROFILE_NAME).append(PROFILE_EXT).toString();
        _desktopDir = new StringBuffer().append(userHome).append(File.separator).append("Desktop").toString();
        _rootDir = new StringBuffer().append(userHome).append(File.separator).append("Documents").append(File.separator).append(CMAPS).toString();
        break;
      case 5:
        // <windir> <unused folder name>
        // C:\Windows\Application Data\CmapTools
        _profileLocation = new StringBuffer().append(userHome).append(File.separator).append(APPLICATION_DATA).append(File.separator).append(CMAPTOOLS).toString();
        // Profile file is named after the user
        _profileName = new StringBuffer().append(userName).append(PROFILE_EXT).toString();
        // fsv was declared in case 1; the declaration's scope covers later cases, but the value
        // must be assigned again here.
        fsv = FileSystemView.getFileSystemView();
        // <root location(My Documents)> <My Cmaps>
        // C:\My Documents\My CMaps
        _rootDir = new StringBuffer().append(fsv.getDefaultDirectory().getPath()).append(File.separator).append(CMAPS).toString();
        // Apart from the profile file name, e.g. u.prf for user.name u, every value matches case
        // 1.
        _desktopDir = new StringBuffer().append(userHome).append(File.separator).append("Desktop").toString();
        break;
      default:
        break;
    }
  }

  /**
   *  Returns profile location (directory).
   *
   *@return    The profileLocation value
   */
  public static String getProfileLocation() {
    // Null when the OS code matched no case.
    return _profileLocation;
  }

  /**
   *  Returns profile name (filename).
   *
   *@return    The profileName value
   */
  public static String getProfileName() {
    return _profileName;
  }

  /**
   *  Returns default root directory.
   *
   *@return    The defaultRootDir value
   */
  public static String getDefaultRootDir() {
    return _rootDir;
  }

  /**
   *  Gets the desktopDir attribute of the ProfileHelper class
   *
   *@return    The desktopDir value
   */
  public static String getDesktopDir() {
    return _desktopDir;
  }
}
