/*
 * Carries the dragged nodes as one Vector under a single flavor, and getTransferData returns that
 * Vector itself rather than a copy.
 */
package nlk.styleSheets;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

import nlk.exception.InvalidParameterXcp;

/** The style palette's nodes (SSLeaf) being dragged, within the palette or out of it. */
public class TransferableSS implements Transferable
{
    /**
     * This is the only flavor offered; a request is accepted only if DataFlavor.equals matches it,
     * meaning the same MIME type and the Vector class.
     */
    public static final DataFlavor TSS_FLAVOR = new DataFlavor(Vector.class, "Style sheets");

    protected Vector _styles;

    public TransferableSS(Vector styles) throws InvalidParameterXcp
    {
        // Rejecting null or empty input here means getTransferData always returns at least one
        // node.
        if (styles == null || styles.isEmpty())
            throw new InvalidParameterXcp("No styles to transfer");
        _styles = styles;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { TSS_FLAVOR };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return TSS_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return _styles;
    }
}
