package nlk.util;

import java.awt.dnd.DropTargetDragEvent;

/** Tells which drop action, if any, a drag over a map or folder tree may take. */
public interface DragOverListener {

	/** a DnDConstants action, ACTION_NONE when this listener does not take the drag */
	public int getDropAction(DropTargetDragEvent dtde);
}
