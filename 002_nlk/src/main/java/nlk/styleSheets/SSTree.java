/*
 * Lets style sheets and style sheet groups be dragged out of this tree and dropped into it, either
 * from the tree itself or as resource entries from another panel. A drag gesture packs the
 * selected nodes into a TransferableSS and records their parent in _parent. A drop either starts a
 * LoadResource for each style or group resource entry, or passes dragged nodes to addStyle.
 * addStyle works out the target group and insert index and hands the work to SSPanel. addStyle
 * reads _parent, so a drop back into the parent the drag started from does nothing.
 */
package nlk.styleSheets;

import core.base.Core;
import core.util.CoreOptionPane;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheetGroup;
import nlk.exception.InvalidParameterXcp;
import nlk.folderBrowser.MyTreeSelectionModel;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

//------------------------------------------------------------------------------
class SSTree extends JTree implements DropTargetListener, DragSourceListener, DragGestureListener, Autoscroll
{
	public SSTree (DefaultTreeModel model, StyleSheetMod mod, SSPanel ssp)
	{
		super(model);
		_mod = mod;
		_core = mod._core;
		_ssPanel = ssp;
		// The tree listens for its own drop events, and the recognizer below starts drags for copy
		// or link gestures.
		dropTarget = new DropTarget (this, this);
		dragSource = new DragSource ();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK, this);
        setAutoscrolls(true);
        setSelectionModel(new MyTreeSelectionModel());
	}

	public void dragEnter (DropTargetDragEvent event)
	{
		// Every entering drag is accepted as a link, whatever its flavors; dragOver then narrows
		// this with getAcceptType.
		event.acceptDrag (DnDConstants.ACTION_LINK);
	}

	public void dragExit (DropTargetEvent event)
    {
	}

	private int getAcceptType(DropTargetDragEvent event)
	{
		List dataFlavorsList = event.getCurrentDataFlavorsAsList();
		if(dataFlavorsList.contains(TransferableSS.TSS_FLAVOR))	//when moving inside the StyleSheetPalette
		{
			return DnDConstants.ACTION_LINK;
		}
		else if(dataFlavorsList.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR))	//when draging out of the Resource Panel
		{
			return DnDConstants.ACTION_LINK;
		}
		else if(dataFlavorsList.contains(DataFlavor.stringFlavor))	//when draging out of an HTML or plain text panel
		{
			return DnDConstants.ACTION_LINK;
		}
		return DnDConstants.ACTION_NONE;
	}

	public void dragOver (DropTargetDragEvent event)
	{
	    event.acceptDrag(getAcceptType(event));
		Point cursor = event.getLocation();
	    // Selecting the row under the cursor marks where the drop would land while the drag moves.
	    setSelectionPath(getPathForLocation(cursor.x, cursor.y));
	}

	public void drop (DropTargetDropEvent event)
	{
		try
		{
			Transferable transferable = event.getTransferable();
			if(transferable.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			{
 				Vector entries = (Vector) transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
 				boolean accepted = false, someOthersAsWell = false;

                for(int i = 0; i < entries.size(); i++)
                {
                	ResourceInfo ri = null;

                	ViewEntry ve = (ViewEntry)entries.get(i);
                	// The resource info is cloned before it is handed to a loader.
                	ri = (ResourceInfo)ve.getResourceInfo().clone();

			        if(ri != null)
                	{
	 					// Style sheet resources are loaded against the tree path under the drop
	 					// point, so they land in that group; group resources are loaded with a
	 					// null path.
	 					if(ri.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmapstylesheet/x-storable"))
	 					{
	                        Point cursor = event.getLocation();
	                        TreePath path = getPathForLocation(cursor.x, cursor.y);

		 					LoadResource loader = new LoadResource(_core, ri, _mod, path, this);
			 				loader.start();

	                        accepted = true;
	 					}
	                    else if(ri.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmapstylesheetgroup/x-storable"))
	                	{
		 					LoadResource loader = new LoadResource(_core, ri, _mod, null, this);
			 				loader.start();

			 				accepted = true;
	                	}
	                	else
	                		someOthersAsWell = true;
                	}
                }
				// The drop is accepted if at least one entry was a style or a group. Any other
				// entries trigger a warning, and its wording depends on whether anything was
				// accepted.
				if(accepted)
				{
					event.acceptDrop(DnDConstants.ACTION_LINK);
	                event.dropComplete(true);
				}
				else
					event.rejectDrop();
				if(someOthersAsWell)
				{
					if(accepted)
						CoreOptionPane.showMessage(_mod._i18nNamedSS.getString("warningNotAllDNDSoucesAreStyles_Title"), _mod._i18nNamedSS.getString("warningNotAllDNDSoucesAreStyles_Msg"), JOptionPane.ERROR_MESSAGE);
					else
						CoreOptionPane.showMessage(_mod._i18nNamedSS.getString("warningNoDNDSoucesAreStyles_Title"), _mod._i18nNamedSS.getString("warningNoDNDSoucesAreStyles_Msg"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else if(transferable.isDataFlavorSupported(TransferableSS.TSS_FLAVOR))
			{
				event.acceptDrop(DnDConstants.ACTION_LINK);
				Vector styles = (Vector)transferable.getTransferData(TransferableSS.TSS_FLAVOR);
				Point cursor = event.getLocation();
				TreePath path = getPathForLocation(cursor.x, cursor.y);

				// Dragged nodes are inserted where they were dropped; see addStyle for how the
				// target group is chosen.
				addStyle(path, styles);
				event.dropComplete(true);
			}
			else
			{
				System.out.println("no flavor supported rejecting Drop");
				event.rejectDrop();
			}
		}
		catch(Exception e)
		{
			System.out.println("Printing exception in SSTree::drop");
			e.printStackTrace();
		}
	}

	public void addStyle(TreePath path, Vector styles)
	{
		MutableTreeNode parent;
		int index;
		StyleSheetGroup ssg;
		GraphicalConceptMap cmap = _mod.getCurrentGraphicalConceptMap();

		// With no current concept map there is nothing to add to, so the drop is silently ignored.
		if(cmap == null)
			return;

		if(path != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// Dropping on a style leaf inserts at that leaf's index within its group, so the new
			// styles go before it. Dropping on a group or on the root appends after its last
			// child. For example, a drop on the third style of a group gives that group as parent
			// and index 2.
			if(node.isLeaf() && !node.getAllowsChildren())
			{
				parent = (MutableTreeNode)node.getParent();
				index = parent.getIndex(node);
			}
			else
			{
				parent = node;
				index = parent.getChildCount();
			}
			// _parent was set by dragGestureRecognized, so a drop into the group the drag started
			// from changes nothing.
			if(_parent == parent)	//for dragging snuggly
				return;

			// Styles dropped on the root go into the group with the reserved name.
			if(parent == _ssPanel._top.getRoot())	//root node
			{
				ssg = cmap.getStyleSheetGroupByName("//*@!#$%%^&*()() No Grouped StyleSheets @");
				if(ssg == null)
				{
					// If the reserved group is missing, a group with the second name is looked
					// for. If one is found, it is removed, renamed to the reserved name and added
					// back. Otherwise a new group is made under that name.
					ssg = cmap.getStyleSheetGroupByName("//*@\u00a6!#$%%^&*()() No Grouped StyleSheets @\u00a6");
					try
					{
						if(ssg == null)
							ssg = new StyleSheetGroup();
						else
							cmap.removeStyleSheetGroup(ssg);

						ssg.setName("//*@!#$%%^&*()() No Grouped StyleSheets @");
						cmap.addStyleSheetGroup(ssg);
					}
					catch(Exception e){e.printStackTrace();}
				}
			}
			else	//StyleSgroup
				ssg = ((SSLeaf)parent)._ssg;
		}
		else
		{
			ssg = cmap.getStyleSheetGroupByName("//*@!#$%%^&*()() No Grouped StyleSheets @");
			if(ssg == null)
			{
				ssg = cmap.getStyleSheetGroupByName("//*@\u00a6!#$%%^&*()() No Grouped StyleSheets @\u00a6");
				try
				{
					if(ssg == null)
						ssg = new StyleSheetGroup();
					else
						cmap.removeStyleSheetGroup(ssg);

					ssg.setName("//*@!#$%%^&*()() No Grouped StyleSheets @");
					cmap.addStyleSheetGroup(ssg);
				}
				catch(Exception e){e.printStackTrace();}
			}
			// With no path under the cursor, the styles are appended at the end of the root.
			parent = (DefaultMutableTreeNode)_ssPanel._top.getRoot();
			index = parent.getChildCount();
		}

		Vector few8Bit = new Vector();
		for(int i = 0; i < styles.size(); i++)
		{
			SSLeaf leaf = (SSLeaf)styles.get(i);
			if(leaf._ss != null)
			{
				// A style is added only if it has a name and compareNameAndObject reports no clash
				// within the target group. All styles use the same parent and index.
				if(leaf._ss.getName() != null && !_mod.compareNameAndObject(leaf._ss, null, ssg, false))
					_ssPanel.addStyle(leaf._ss, (DefaultMutableTreeNode)parent, index, true);
			}
			else if(leaf._ssg != null)
				_ssPanel.addStyleGroup(leaf._ssg, 0, true);
		}

		if(few8Bit.size() > 0)
		{
		}
	}

	public void dropActionChanged (DropTargetDragEvent event)
	{
	}

	public void dragGestureRecognized (DragGestureEvent event)
	{
		TransferableSS transferable = null;
		Vector styles = new Vector();

		TreePath[] paths = getSelectionPaths();
		if(paths == null)
			return;
		// Editing is turned off for the length of the drag and turned back on in dragDropEnd.
		setEditable (false);

		for(int i = 0; i < paths.length; i ++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
			// With several selected paths, _parent ends up as the parent of the last one; for a
			// non-leaf node it is the node itself.
			if (node.isLeaf())
				_parent = (MutableTreeNode)node.getParent();
			else
				_parent = node;
			styles.addElement(node);
		}

		if(styles.size() > 0)
		{
			try
			{
				transferable = new TransferableSS(styles);
				dragSource.startDrag(event, DragSource.DefaultMoveDrop, transferable, this);
			}
			catch(InvalidParameterXcp e1)
			{
				e1.printStackTrace();
			}
		}
	}

	public void dragDropEnd (DragSourceDropEvent event)
	{
		setEditable (true);
	}

	public void dragEnter (DragSourceDragEvent event)
	{
		// Only target actions equal to exactly copy or exactly link get the move cursor. Any other
		// mask, including copy and link together, clears the cursor.
		if (event.getTargetActions () == DnDConstants.ACTION_COPY)
			event.getDragSourceContext ().setCursor (new Cursor(Cursor.MOVE_CURSOR));
		else if (event.getTargetActions () == DnDConstants.ACTION_LINK)
			event.getDragSourceContext ().setCursor (new Cursor(Cursor.MOVE_CURSOR));
		else
			event.getDragSourceContext ().setCursor (null);
	}

	public void dragExit (DragSourceEvent event)
	{
	      event.getDragSourceContext().setCursor(null);
	}

	public void dragOver (DragSourceDragEvent event)
	{
		if (event.getTargetActions () == DnDConstants.ACTION_COPY)
			event.getDragSourceContext ().setCursor (DragSource.DefaultCopyDrop);
		else if (event.getTargetActions () == DnDConstants.ACTION_LINK)
			event.getDragSourceContext ().setCursor (DragSource.DefaultLinkDrop);
		else
			event.getDragSourceContext ().setCursor (null);
	}

	public void dropActionChanged (DragSourceDragEvent event)
	{

	}

	public void autoscroll(Point cursorLocation)
	{
		// The cursor's y plus the tree's own y gives its position inside the parent. Within
		// _margin pixels of the top, the row above is scrolled into view; otherwise the row below
		// is. Both are clamped to the first and last rows, so row 5 near the top scrolls row 4
		// into view.
		int row = getClosestRowForLocation(cursorLocation.x, cursorLocation.y);
		Rectangle outer = getBounds();
		if (cursorLocation.y + outer.y <= _margin)
			scrollRowToVisible(row < 1 ? 0 : row - 1);
		else
			scrollRowToVisible(row < getRowCount() - 1 ? row + 1 : row);
	}

	public Insets getAutoscrollInsets()
	{
		Rectangle outer = getBounds();
		Rectangle inner = getParent().getBounds();
		// Each inset is the distance from that tree edge to the visible area of the parent, plus
		// _margin. For example, a tree of height 500 at y=-100 in a parent of height 200 at y=0
		// gets a top inset of 0+100+12=112 and a bottom inset of 500-200-0-100+12=212.
		return new Insets(
			inner.y - outer.y + _margin, inner.x - outer.x + _margin, outer.height - inner.height - inner.y + outer.y + _margin,
			outer.width - inner.width - inner.x + outer.x + _margin);
	}

	DropTarget 	dropTarget = null;
	DragSource 	dragSource = null;
	protected Core 			_core    = null;
	protected SSPanel		_ssPanel = null;
	/**
	 * Parent node of the nodes being dragged; it is only written when a drag starts.
	 */
	protected MutableTreeNode _parent;
	protected StyleSheetMod _mod = null;
	/**
	 * Width in pixels of the band near the edges where dragging scrolls the tree.
	 */
	private int             _margin = 12;
}
//------------------------------------------------------------------------------
