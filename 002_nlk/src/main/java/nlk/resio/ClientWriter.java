package nlk.resio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.SerializingObjectFreezer;
import nlk.exception.resio.ResioXcp;
import nlk.util.TextUtils;

/**
 * Used for writing bytes to a service.
 *
 */
public class ClientWriter {
    /**
     *
     * @param writeToken  A token returned by the resource service
     * which uniquely identifies a session for writing a resource.
     * @param partName the path of the file whose content is
     * being uploaded.
     * @param resourceInfo information about the resource to
     * be used for storing data.
     */

    public ClientWriter(WriteToken writeToken,
                        ObjectId serverId,
                        String partName,
                        String contentType,
                        ResourceInfo resourceInfo) {
        _writeToken = writeToken;
        _resourceInfo = resourceInfo;
        _serverId = serverId;
        _partName = partName;
        _contentType = contentType;
    }


    /**
     * Write bytes to the resource service.
     *
     * @param bytes data that is to be written
     * @param offset the offset in the bytes byte array at which
     * to start writing
     * @param len the number of bytes to write starting at offset.
     *
     * @throws IOException if an IO error condition arises
     * @throws ResioXcp if an error condition arises
     *
     */

    public void writeResourceBytes(byte[] bytes, int offset, int len)
            throws IOException, ResioXcp {
        try {
            if (offset == 0 && len == bytes.length) {
                //  Why copy a buffer's worth of bytes?
                ResourceServiceComm.writePart(_serverId,
                        _writeToken,
                        _partName,
                        _contentType,
                        bytes);

            }
            else {
                byte[] transmitBytes = new byte[len];
                System.arraycopy(bytes, offset, transmitBytes, 0, len);
                ResourceServiceComm.writePart(_serverId,
                        _writeToken,
                        _partName,
                        _contentType,
                        transmitBytes);
            }
        }
        catch (Throwable t) {
            throw (new ResioXcp(t));
        }
    }

    /**
     * Supply a url whose contents are to be uploaded
     * to the content service.
     *
     * @param url A url identifying a file.
     */

    public void writeResource(URL url) throws ResioXcp {
        final String logPrefix = "ClientWriter::writeResource: ";
        BufferedInputStream inputStream = null;
        int bytesRead = 0;
        byte[] buffer = new byte[524288];
        int len = buffer.length;

        try {
            inputStream = new BufferedInputStream(url.openStream());
        } catch (IOException e) {
            System.out.println("ClientWriter::writeResource: Could not create a "
                + "BufferedInputStream for url "
                + TextUtils.quote(url.toString()));
            e.printStackTrace();
            throw(new ResioXcp(41, url.toString()));
        }

        //  Read buffer-sized chunks and send each one as it arrives.
        try {
            while ((bytesRead = inputStream.read(buffer, 0, len)) >= 0) {
                System.out.println(logPrefix + "writing " + bytesRead
                                + " bytes.");
                writeResourceBytes(buffer, 0, bytesRead);
            }
        }
        catch (Throwable t) {
            throw (new ResioXcp(t));
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) { }
                inputStream = null;
            }
        }
    }


    /**
     * Supply the name of a file whose contents are to be uploaded
     * to the content service.
     *
     * @param fileName the name of a file.
     * @throws ResioXcp if an error condition arises
     */

    public void writeResource(String fileName) throws ResioXcp {
        URL url = null;
        try {
            url = new URL("file:///" + fileName);
        } catch (Throwable t) {
            throw (new ResioXcp(41, fileName));
        }
        writeResource(url);
    }


    /**
     * Serialize the specified resource and write it to the service.
     *
     * @param resource the resource to be stored in the service.
     */

    public void writeResource(Resource resource)
            throws IOException, ResioXcp {
        final String logPrefix = "ClientWriter::writeResource: ";

        resource.setResourceInfoRef(_resourceInfo);
        try {
            ByteArrayOutputStream outputStream =
                    new ByteArrayOutputStream(BAOS_BLOCK_SIZE);
            (new SerializingObjectFreezer(outputStream))
                .saveObjectAsNew(resource);
            byte[] buffer = outputStream.toByteArray();
            writeResourceBytes(buffer, 0, buffer.length);
        }
        catch(Throwable t) {
            if (t instanceof OutOfMemoryError) {
                slowWriteResource(resource);
            }
            else {
                throw (new ResioXcp(36,
                        _resourceInfo.getResourceName()));
            }
        }
    }


    /**
     * Serialize the resource to a scratch file and write it from there.
     *
     * @param resource Resource
     * @throws IOException
     * @throws ResioXcp
     */
    public void slowWriteResource(Resource resource)
            throws IOException, ResioXcp {
        final String logPrefix = "ClientWriter::slowWriteResource: ";
        File temp = WriteInfo.getRootScratchDirectory();
        File scratchFile = null;
        String fileName = null;

        if (temp != null) {
            scratchFile = File.createTempFile("cmap", ".tmp",
                    temp);
        }
        else {
            scratchFile = File.createTempFile("cmap", ".tmp");
        }

        fileName = scratchFile.getAbsolutePath();
        try {
            resource.setResourceInfoRef(_resourceInfo);
            FileOutputStream fos = new FileOutputStream(scratchFile);
            try {
                new SerializingObjectFreezer(fos).saveObjectAsNew(resource);
            }
            finally {
                fos.close();
            }
            if (scratchFile.exists()) {
                System.out.println(logPrefix + "Apparently the file '"
                    + fileName + "' exists. We'll try to call writeResource "
                    + "to write it.");
                writeResource(fileName);
            }
            else {
                System.out.println(logPrefix + "\007Apparently the file '" +
                                fileName + "' doesn't exist!");
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
            if (t instanceof ResioXcp) {
                throw ((ResioXcp)t);
            }
            else {
                throw (new ResioXcp(36,
                        _resourceInfo.getResourceName()));
            }
        }
        finally {
            scratchFile.delete();
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////

    private WriteToken _writeToken;
    private ResourceInfo _resourceInfo;
    private ObjectId _serverId;
    private String _partName;
    private String _contentType;

    ///////////////////////////////////////////////////////////////////

    // static members

    private static final long serialVersionUID = 2762890250387031378L;
    private static int BAOS_BLOCK_SIZE = 40 * 1024;

}
