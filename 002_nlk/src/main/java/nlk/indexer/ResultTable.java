/*
 * A Swing table that shows search results and acts as its own drag source. The model must be a
 * ResultTableModel, since getServer and dragGestureRecognized cast it to that type. When a column
 * is typed Object, the renderer and editor are picked by the runtime class of the cell's value. A
 * drag gesture wraps the selected results in a TransferableSearchResults, and the drag-source
 * callbacks then set the cursor from the target's actions.
 */
package nlk.indexer;

import core.util.I18N;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Displays CmapTools and web search results in a JTable.
 */
public class ResultTable extends JTable implements DragGestureListener, DragSourceListener
{
	I18N	_i18n = null;

	public ResultTable ()
	{
		// Registers this table as its own gesture listener, so a press-and-drag reaches
		// dragGestureRecognized; link, move and copy are all offered.
		DragSource ds = DragSource.getDefaultDragSource();
        int act = DnDConstants.ACTION_LINK | DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY;
        ds.createDefaultDragGestureRecognizer (this, act, this);
	}

	/**
		Picks the renderer by the class of the cell value when the column class is Object.
	 */
	public TableCellRenderer getCellRenderer (int row, int column)
	{
		// A renderer set on the column itself wins; the class-based lookup below runs only when
		// none is set.
		TableCellRenderer 	tcr = getColumnModel().getColumn(column).getCellRenderer();

        if (tcr == null)
		{
            Class   c = getColumnClass(column);

            // Only a column typed Object is narrowed by its value's runtime class; a null value
            // keeps Object, so the lookup still gets a class.
            if (c.equals (Object.class) && (getValueAt (row, column) != null))
			{
                c = getValueAt(row, column).getClass();
            }

            tcr = getDefaultRenderer(c);
        }
        return tcr;
    }

 	public TableCellEditor getCellEditor(int row, int column)
	{
        // Same lookup as getCellRenderer, applied to editors.
        TableCellEditor tce = getColumnModel().getColumn(column).getCellEditor();

        if (tce == null)
		{
            Class   c = getColumnClass(column);

            if (c.equals (Object.class) && (getValueAt(row, column) != null))
			{
                c = getValueAt(row, column).getClass();
            }

            tce = getDefaultEditor(c);
        }
        return tce;
    }

	public String getServer (int row, int column)
	{
		ResultTableModel	model = (ResultTableModel)this.getModel();
		SearchResult		sr = model.getResult (row);

		if (sr instanceof ResourceSearchResult)
		{
			ResourceSearchResult resultSR = (ResourceSearchResult)sr;
			// The 12 skipped characters are the length of "Text<server:", so index text containing
			// "Text<server:alpha>" yields "alpha".
			String 				indexedData = new String (resultSR._indexData);
			int

			indexLoc =	indexedData.indexOf ("Text<server:");

			if (indexLoc < 0)
			{
				// A missing tag, or one with no closing '>', yields the fixed label "A Place".
				return "A Place";
			}

			String foundStart = indexedData.substring (indexLoc + 12);
			int endIndex = foundStart.indexOf (">");

			if (endIndex < 0)
			{
				return "A Place";
			}

			return foundStart.substring (0, endIndex);
		}
		else if (sr instanceof WebSearchResult)
		{
			WebSearchResult 	webResult = (WebSearchResult)sr;
			return webResult.getUrl();
		}

		return "CBR Search";
	}


	public void setI18N (I18N i18n)	{_i18n = i18n;}
	public void dragDropEnd (DragSourceDropEvent e) {}
    public void dragEnter (DragSourceDragEvent e)
	{
		// A cursor is set only when the target's actions equal COPY or LINK exactly; a target
		// accepting both matches neither and gets null, which leaves the cursor to the drag
		// context's default handling.
		if (e.getTargetActions() == DnDConstants.ACTION_COPY)
		{
			e.getDragSourceContext().setCursor (DragSource.DefaultCopyDrop);
		}
		else if (e.getTargetActions() == DnDConstants.ACTION_LINK)
		{
			e.getDragSourceContext().setCursor (DragSource.DefaultLinkDrop);
		}
		else
		{
			e.getDragSourceContext().setCursor (null);
		}
 	}

    public void dragExit (DragSourceEvent e)
	{
		e.getDragSourceContext().setCursor (null);
	}

    public void dragOver (DragSourceDragEvent e)
	{
		// Repeats the dragEnter choice on each move so the cursor follows the current target.
		if (e.getTargetActions() == DnDConstants.ACTION_COPY)
		{
			e.getDragSourceContext().setCursor (DragSource.DefaultCopyDrop);
		}
		else if (e.getTargetActions() == DnDConstants.ACTION_LINK)
		{
			e.getDragSourceContext().setCursor (DragSource.DefaultLinkDrop);
		}
		else
		{
			e.getDragSourceContext().setCursor (null);
		}
	}

	public void dropActionChanged (DragSourceDragEvent e) {}

    public void dragGestureRecognized(DragGestureEvent e)
	{
		System.out.println ("dragGestureRecognized");
		e.getDragAction();
		SearchResult sr = null;
		int[] selectedRows = this.getSelectedRows();

		if (selectedRows == null)
		{
			return;
		}

		Vector sels = new Vector();

		ResultTableModel model = (ResultTableModel)this.getModel();
		System.out.println ("There are " + selectedRows.length + " rows selected for the drag.");
		for (int i = 0; i < selectedRows.length; i++)
		{
			// Resources whose MIME major type is "x-nlk-project" are left out; every other result,
			// web results included, is dragged.
			sr = model.getResult (selectedRows[i]);

			if (sr instanceof ResourceSearchResult)
			{
				if (!((ResourceSearchResult)sr).getMIMEType().getMajorType().equals("x-nlk-project"))
				{
					// we don't drag or drop projects!!!
					sels.addElement (sr);
				}
			}
			else
			{
				sels.addElement (sr);
			}

		}
		// If every selected row was a project, or no row was selected, no drag starts.
		if (sels.size() > 0)
		{
			TransferableSearchResults results = new TransferableSearchResults (null, sels);

			if (results == null)
			{
				System.out.println ("Transferable is null!");
				return;
			}
			// Passing this as the listener routes the drag-source callbacks above to the table.
			e.startDrag (null, results, this);
		}

    }
}
