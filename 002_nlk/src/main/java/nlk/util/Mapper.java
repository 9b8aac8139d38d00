package nlk.util;

import java.io.File;

import javax.swing.ImageIcon;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * Wrapper for the MIMETypeFileInfoMapper and IconMapper modules.
 *
 *
 */
public class Mapper {


////////////////////////////////////////////////////////
//
//               Icon Management
//
////////////////////////////////////////////////////////


    /**
     * Returns the ImageIcon for the given resource.
     *
     * @param resourceInfo (nlk.base.ResourceInfo)
     * @return javax.swing.ImageIcon
     * @see nlk.util.IconMapper#getResourceIcon(nlk.base.ResourceInfo)
     */
    public static ImageIcon getResourceIcon(ResourceInfo resourceInfo) {
        // All methods here are static pass-throughs, so callers need not choose between the
        // mapping classes.
        return IconMapper.getResourceIcon(resourceInfo);
    }//end getResourceIcon


    /**
     * Returns an ExtImageIcon associated with the specified MIMEType.
     *
     * @param mimeType (nlk.base.MIMEType)
     * @return nlk.base.ExtImageIcon
     */
    public static ExtImageIcon getAssociatedIcon(MIMEType mimeType) {
        return IconMapper.getAssociatedIcon(mimeType);
    }//end getAssociatedIcon


    /**
     * Returns the ExtImageIcon associated with a specified filename's file extension
     *
     * @param fileName (String)
     * @return nlk.base.ExtImageIcon
     * @see nlk.util.IconMapper#getAssociatedIcon(java.lang.String)
     */
    public static ExtImageIcon getAssociatedIcon(String fileName) {
        return IconMapper.getAssociatedIcon(fileName);
    }//end getAssociatedIcon


    /**
     * Returns the ExtImageIcon associated with the filename and extension.
     *
     * @param fileName (String)
     * @param fileExtension (String)
     * @return nlk.base.ExtImageIcon
     * @see nlk.util.IconMapper#getAssociatedIcon(java.lang.String, java.lang.String)
     */
    public static ExtImageIcon getAssociatedIcon(String fileName, String fileExtension) {
        return IconMapper.getAssociatedIcon(fileName, fileExtension);
    }//end getAssociatedIcon


    /**
     * Returns a generic icon for places.
     *
     * @return javax.swing.ImageIcon
     * @see nlk.util.IconMapper#getPlacesIcon()
     */
    public static ImageIcon getPlacesIcon() {
        return IconMapper.getPlacesIcon();
    }//end getPlacesIcon


////////////////////////////////////////////////////////
//
//           MIMETypeFileInfo Management
//
////////////////////////////////////////////////////////


    /**
     * Returns a fixed placeholder description for any MIME type.
     *
     * @return java.lang.String
     */
    public static String getMIMETypeDescription(MIMEType mimeType) {
        // The argument is ignored, so null is accepted and the result is always the same.
        return "Description";
    }//end getMIMETypeDescription


    /**
     * Wrapper to the getMIMEType static method of MIMETypeFileInfoMapper.
     * Determines whether the <code>file</code> parameter is a directory
     * and obtains the <code>file</code> name and extension to return the
     * <code>file</code>'s MIME type.
     *
     * @param file (java.io.File)
     * @return nlk.base.MIMEType
     * @see nlk.util.MIMETypeFileInfoMapper#getMIMEType(java.io.File)
     */
    public static MIMEType getMIMEType(File file) {
        // Directories get the project type and unmatched names the unknown type; this never
        // returns null for a non-null file.
        return MIMETypeFileInfoMapper.getMIMEType(file);
    }//end getMIMEType


    /**
     * Wrapper to the getFileExtension of the MIMETypeFileInfoMapper.
     * Given an mIME type, returns the first file extension associated
     * with this mIME type.
     *
     * @return java.lang.String
     * @see nlk.util.MIMETypeFileInfoMapper#getFileExtension(nlk.base.MIMEType)
     */
    public static String getFileExtension(MIMEType mimeType) {
        // Returns an empty string, never null, when the type is null or has no extensions.
        return MIMETypeFileInfoMapper.getFileExtension(mimeType);
    }//end getFileExtension


}//end of Mapper.java ...
