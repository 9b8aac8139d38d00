package nlk.base;

/**
An immutable class that provides the caller methods to obtain the data required
to contruct a Part

@see             PartWriter#getData(Object)
*/
public class PartWriterData {

/** the Part name associated with this generated data                  */
    private String _partName;
/** the MIMEType associated with this generated data                   */
    private String _mimeType;
/** the generated data. Note this class does not verify this data.    */
    private Object _generatedData;

/**
CTor

@param partName      name to give this part
@param mimeType      mimeType associated with this data
@param generatedData  actual data Object
*/

    public PartWriterData(String partName, String mimeType, Object generatedData) {

        // partName and mimeType are required, and mimeType is checked first; generatedData may be
        // null.
        if (mimeType == null) throw new NullPointerException("mimeType");
        if (partName == null) throw new NullPointerException("partName");

        _partName = partName;
        _mimeType = mimeType;
        // Stored as given without copying, so immutability covers only these fields, not the data
        // object itself.
        _generatedData = generatedData;
    }

    /** get the Part name for this resultant type */
    public String getPartName() {
        return _partName;
    }

    /** get the MIMEType formatted string (after the form type/subtype) */
    public String getMIMEType() {
        return _mimeType;
    }

    /** get the actual data Object */
    public Object getGeneratedData() {
        return _generatedData;
    }

}
