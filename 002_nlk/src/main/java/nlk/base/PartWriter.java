package nlk.base;

import java.util.Vector;

/**
An interface that let's an existing class provide data that can be included
in Projects as a Part or Parts.
<p>
Classes implementing this interface should make sure its selection mechanism
is salient -- that the implementing class is able to determine what type of
generators to supply for a given object.

@see             PartWriterData

*/
public interface PartWriter {

/**
    Given the object supplied produce a Vector consisting of
    the partwriter instances required to realize the Object supplied.

    Warning: the implementor should make this selection mechanism
    salient enough -- to discern passed objects that can be created for.
 */
    public Vector getData(Object data);

}
