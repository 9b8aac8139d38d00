/*
 * Makes a text component of a compose-message window accept drops. Folder entries and OS file
 * lists become a Vector of entries, which a background thread passes to the module through an
 * event round trip; the thread then attaches the returned resource identities to the window. Plain
 * text is pasted over the current selection instead. Every drag callback uses the same
 * flavor-to-action mapping from getAcceptType.
 */
package nlk.dtclient.gui;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.Reader;
import java.util.List;
import java.util.Vector;

import javax.swing.text.JTextComponent;

import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

public class DTDropTargetListener implements DropTargetListener
{
	private Core _core;
	private Module _module;
	private JTextComponent _component;
	private ComposeMessageWnd _msgWnd;

	
	public DTDropTargetListener(Core core, Module module, JTextComponent comp,
			ComposeMessageWnd msgWnd)
	{
		_core = core;
		_module = module;
		this._component = comp;
		_msgWnd = msgWnd;
		// The new DropTarget registers itself on the component, so this listener receives the
		// component's drag events.
		new DropTarget(this._component, this);
	}

	
	public void dragEnter(DropTargetDragEvent e)
	{
		int acceptType = getAcceptType(e);
				
		// Rejected when no flavor is accepted or when none of the accepted actions is offered by
		// the source. For example, a file list (COPY) from a source offering only MOVE gives COPY
		// & MOVE == 0.
		if((acceptType == DnDConstants.ACTION_NONE) ||
				((acceptType & e.getSourceActions()) == DnDConstants.ACTION_NONE))
		{
			e.rejectDrag();
		}
		else
		{	
			e.acceptDrag(acceptType);
		}
	}

	
	public void dragExit(DropTargetEvent e)
	{
	}

	
	public void dragOver(DropTargetDragEvent e)
	{
		int acceptType = getAcceptType(e);
		
		if((acceptType == DnDConstants.ACTION_NONE) ||
				((acceptType & e.getSourceActions()) == DnDConstants.ACTION_NONE))
		{
			e.rejectDrag();
		}
		else
		{	
			e.acceptDrag(acceptType);
		}
	}

	
	public void drop(DropTargetDropEvent e)
	{
		int acceptType = getAcceptType(e);
		
		if((acceptType == DnDConstants.ACTION_NONE) ||
				((acceptType & e.getSourceActions()) == DnDConstants.ACTION_NONE))
		{
			e.rejectDrop();
			
			return;
		}

		// The drop is accepted before any transfer data is read, as the AWT drop protocol
		// requires.
		e.acceptDrop(acceptType);

		boolean successful = false;
		
		Transferable t = e.getTransferable();
		Vector view = null;
		
		try
		{
			if ((t.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)))
			{
				view = (Vector)t.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
	        }
			else if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
	        	List fileList = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
	        	FileSystemEntry fse;

	        	view = new Vector(fileList.size());

	        	for(int i = 0; i < fileList.size(); ++i)
	        	{
	        		File f = (File)fileList.get(i);
        			// Each file becomes a FileSystemEntry whose icon is looked up from the file's
        			// MIME type.
        			fse = new FileSystemEntry(f, IconMapper.getAssociatedIcon(MIMETypeFileInfoMapper.getMIMEType(f)));
        			view.addElement(fse);
        		}
	        }
	        else
	        {
	        	DataFlavor[] flavors = t.getTransferDataFlavors();
	        	DataFlavor df = null;
	        	
	        	// try to find a plain text flavor
	        	for(int i = 0; i < flavors.length; ++i)
	        	{
	        		// The first flavor whose MIME type contains text/plain is used, matching the
	        		// text case in getAcceptType.
	        		if(flavors[i].getMimeType().indexOf("text/plain") > -1)
	        		{
	        			df = flavors[i];
	        			break;
	        		}
	        	}

	        	// if found, obtain string representation from transferable object,
				// and add it to do the current text being editted in the compose message window
	        	if(df != null)
	        	{
	        		Reader r = df.getReaderForText(t);
	        		String text = new String();
	        		int temp = -1;
	        		
	        		// Reading stops at end of stream (-1) and also at a zero character.
	        		while((temp = r.read()) > 0)
	        		{
	        			text += (char)temp;
	        		}
	        		
	        		// The dropped text replaces the selection, or is inserted at the caret when
	        		// nothing is selected.
	        		_component.replaceSelection(text);     	
	        		successful = true;
	        		
	        		if(text.indexOf("://") > 0)
	        		{
	        			//URL
	        			System.out.println("URL=" + text);
	        		}
	        		else
	        		{
	        			//text
	        			System.out.println("TEXT=" + text);
	        		}
	        	}
		    }
			
			// Adding resources runs on a separate thread, so drop can call dropComplete at once.
			// An empty list, or the text case, starts no thread.
			if ((view != null) && (view.size() > 0))
			{
				AddLinksThread thread = new AddLinksThread(this, view);
					
				thread.start();
				successful = true;
			}
			
			// Success means text was pasted or a thread was started; the outcome of adding the
			// resources is not awaited.
			e.dropComplete(successful);
        }
        catch (Exception exc)
        {
        	exc.printStackTrace();
        	e.dropComplete(false);
        }
	}


	public void dropActionChanged(DropTargetDragEvent e)
	{
		int acceptType = getAcceptType(e);
		
		if((acceptType == DnDConstants.ACTION_NONE) ||
				((acceptType & e.getSourceActions()) == DnDConstants.ACTION_NONE))
		{
			e.rejectDrag();
		}
		else
		{	
			e.acceptDrag(acceptType);
		}
	}

	private int getAcceptType(DropTargetDragEvent e)
	{
		return getAcceptType(e.getCurrentDataFlavorsAsList());
	}

	private int getAcceptType(DropTargetDropEvent e)
	{
		return getAcceptType(e.getCurrentDataFlavorsAsList());
	}

	private int getAcceptType(List current)
	{
		// Checks run in priority order: folder entries give LINK, a file list gives COPY, any
		// text/plain flavor gives LINK|MOVE|COPY, and anything else gives NONE.
		int acceptType = DnDConstants.ACTION_NONE;
		
		if(current.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR))
		{
			acceptType = DnDConstants.ACTION_LINK;
		}
		else if((acceptType == DnDConstants.ACTION_NONE) &&
				(current.contains(DataFlavor.javaFileListFlavor)))
		{
			acceptType = DnDConstants.ACTION_COPY;
		}
		else if((acceptType == DnDConstants.ACTION_NONE))
		{
			// seek flavor that contain text/plain
			DataFlavor df;
			
			for(int i = 0; i < current.size(); ++i)
			{
				df = (DataFlavor)current.get(i);
				
				if(df.getMimeType().indexOf("text/plain") > -1)
				{
					acceptType = DnDConstants.ACTION_LINK | DnDConstants.ACTION_MOVE
								| DnDConstants.ACTION_COPY;	
					break;
				}
			}
		}
		
		return acceptType;
	}









	/**
	 * Performs one add-resources round trip for a dropped list, then updates the compose window
	 * with the identities in the reply.
	 */
	private static class AddLinksThread extends Thread
	{
		private Vector _view;
		private final DTDropTargetListener _listener;

		public AddLinksThread(DTDropTargetListener listener, Vector view)
		{
			_listener = listener;
			_view = view;
		}

		public void run()
		{
			try
			{
				// Server and project IDs are read from the compose window when the thread runs,
				// not when the drop happens.
				AddResourcesEvt evt = new AddResourcesEvt(_listener._module,
						_view,
						_listener._msgWnd.getServerId(),
						_listener._msgWnd.getProjectId(),
						false,
						true,
						false,
						_listener._msgWnd);
				EventSynchronizer es = new EventSynchronizer(_listener._core, _listener._module);

				// The synchronizer is given the event, one expected AddResourcesRepEvt reply and
				// its timeout before go. The reply is read only after go returns.
				es.reset();
				es.addEventToPost(evt);
				es.addExpectedReplyEvent(new AddResourcesRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);    
				es.go(0L, 17);		

				AddResourcesRepEvt repEvt = (AddResourcesRepEvt)es.getReplyEvent();

				System.out.println("Response");

				// A null or empty identity list adds nothing, but the frame is still revalidated.
				if(repEvt._resourceIdentities != null)
				{
					Vector resourceIdentities = repEvt._resourceIdentities;
					int numOfResources = resourceIdentities.size();

					if(numOfResources > 0)
					{
						for(int i = 0; i < numOfResources; ++i)
						{
							_listener._msgWnd.addResourceIdentity((ResourceIdentity)resourceIdentities.elementAt(i));
						}
					}
				}

				_listener._msgWnd.validateFrame();
			}
			catch(Exception e)
			{
				// Failures are only printed; any identities already added stay in the window.
				e.printStackTrace();
			}
		}
	}
}
