package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * Names one write session of the {@link WriteManager}; equal to its copies
 * that travel to a client and back.
 */
public class WriteToken implements Serializable {

    public boolean equals(Object o) {
        return (o instanceof WriteToken) && ((WriteToken) o)._id.equals(_id);
    }

    public int hashCode() {
        return _id.hashCode();
    }

    public String toString() {
        return "WriteToken[" + _id + "]";
    }

    private final ObjectId _id = new ObjectId();
}
