/*
 * Presents a Serializable object as a read-only javax.activation DataSource named "attachments".
 * The content type is whatever the caller supplies.
 */
package nlk.dtservice.data.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.activation.DataSource;

/**
 * A mail part holding a serialized object.
 */
public class ObjectDataSource implements DataSource {

  public ObjectDataSource(Serializable object, String contentType) {
    _object = object;
    _contentType = contentType;
  }

  public InputStream getInputStream() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Every call serializes the object again into memory, so each stream reflects the object's
    // state at that moment. An object that cannot be serialized raises an IOException here.
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeObject(_object);
    oos.close();
    return new ByteArrayInputStream(bytes.toByteArray());
  }

  public OutputStream getOutputStream() throws IOException {
    // Writing is refused; this source can only be read.
    throw new IOException("read only");
  }

  public String getContentType() { return _contentType; }

  public String getName() { return "attachments"; }

  protected Serializable _object;
  protected String _contentType;
}
