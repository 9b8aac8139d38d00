package nlk.util;

import java.io.Serializable;

/** Put as the data of a resource part to have that part deleted when the resource is saved. */
public class DeleteResourcePart implements Serializable {

	private static final long serialVersionUID = 1L;
}
