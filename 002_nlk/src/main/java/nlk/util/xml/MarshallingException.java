package nlk.util.xml;

import java.io.IOException;

/** A concept map could not be written to or read from XML. */
public class MarshallingException extends IOException {

	public MarshallingException(String message) {
		super(message);
	}

	public MarshallingException(Exception cause) {
		super(String.valueOf(cause));
		initCause(cause);
	}
}
