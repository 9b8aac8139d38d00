package nlk.cmap;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndCreatedEvt;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.util.CMapComponent;

/**************************************************************************
*  Module to handle editing and the zoom tool bar over all the Concept maps
*
*
**************************************************************************/
public class CMapEditMod implements Module
{
	/**
	 * Shared by all instances. It seeds the sheet of every map that has none.
	 */
	public static StyleSheet defaultStyleSheet = new StyleSheet();

	protected Core _core;

	protected Module _thisMod = this;
	/**
	 * Current CMCompt on which the current edit action is performed
	 */
	protected CMapComponent _currentCMC = null;
	protected CMapComponent _currentCMCInFocus = null;

	/**
	 * 0 means no edit in progress. Ending an edit always resets it to 0.
	 */
	protected int _EditMode = 0;
	protected Point _lastMousePos = null;

	/**
	 * Null until the first getMouseDelta call with a scroll pane, which then takes the current
	 * view position as its base.
	 */
	protected Point _lastViewPos = null;

	/**
	 * GraphicalEntity on which action is performed
	 */
	protected GraphicalEntity _currentGe = null;

	/**
	 * Returns the pointer movement since the last call. _lastMousePos must be set beforehand. The
	 * result is zero when the view scrolled in between, when the pointer is outside the view, or
	 * when either axis jumps by more than 200 pixels.
	 */
	public Point getMouseDelta(Point current)
	{
		JScrollPane scrollPane = null;
		JViewport viewport = null;
		Rectangle viewRect = null;
		Rectangle borders = null;
		Point nextViewPos = null;
		if (_currentCMCInFocus != null &&
		    (scrollPane = _currentCMCInFocus.getContainingScrollPane()) != null)
		{
			viewport = scrollPane.getViewport();
			nextViewPos = viewport.getViewPosition();
			if (_lastViewPos == null)
			{
				_lastViewPos = nextViewPos;
			}
			// shift the last mouse position by the movement of the view
			viewRect = viewport.getViewRect();
			_lastMousePos.x += nextViewPos.x - _lastViewPos.x;
			_lastMousePos.y += nextViewPos.y - _lastViewPos.y;
			borders = new Rectangle(viewRect);
			// The scroll zone is 20 pixels inside each edge. For a view at x 0, width 400, the
			// zone starts at x 20 and is 360 wide.
			borders.x += 20;
			borders.y += 20;
			borders.width -= 2*20;
			borders.height -= 2*20;
		}
		Point delta = new Point(current.x - _lastMousePos.x, current.y - _lastMousePos.y);
		// The base is updated before the checks, so the next call measures from here even when
		// this delta is dropped.
		_lastMousePos = current;
		/// view moved, pointer left the view or suspicious kind of delta
		if ((nextViewPos != null && !(nextViewPos.x == _lastViewPos.x && nextViewPos.y == _lastViewPos.y)) ||
		    ((viewRect != null) && !viewRect.contains(current)) ||
		    (delta.x > 200 || delta.x < -200) ||
		    (delta.y > 200 || delta.y < -200)
		   )
		{
			delta.x = 0;
			delta.y = 0;
			_lastViewPos = nextViewPos;
			return delta;
		}
		// pointer near the view border: scroll the view
		if ((borders != null) && (!borders.contains(current)))
		{
			delta.x = 0;
			delta.y = 0;
			if (current.x < borders.x)
			{
				delta.x = current.x - borders.x;
			}
			else if (current.x > (borders.x + borders.width))
			{
				delta.x = current.x - borders.x - borders.width;
			}
			if (current.y < borders.y)
			{
				delta.y = current.y - borders.y;
			}
			else if (current.y > (borders.y + borders.height))
			{
				delta.y = current.y - borders.y - borders.height;
			}
			nextViewPos.x += delta.x;
			nextViewPos.y += delta.y;
			// Scrolling stops at the origin. No upper clamp is needed because the canvas grows
			// below.
			if (nextViewPos.x < 0 )
			{
				nextViewPos.x = 0;
			}
			
			if (nextViewPos.y < 0 )
			{
				nextViewPos.y = 0;
			}
			
			// Clamped at the origin with no change, so nothing scrolls, but the overshoot is still
			// returned.
			if (nextViewPos.x == _lastViewPos.x && nextViewPos.y == _lastViewPos.y)
			{
				return delta;
			}
			viewport.setViewPosition(new Point(nextViewPos));
			// shift the last mouse position by the movement of the view
			_lastMousePos.x += nextViewPos.x - _lastViewPos.x;
			_lastMousePos.y += nextViewPos.y - _lastViewPos.y;
			_lastViewPos = nextViewPos;
			int canvasWidth = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasWidth();
			int canvasHeight = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasHeight();
			// The canvas grows 500 pixels at a time once the view passes its edge. Canvas 1000,
			// view at 700, width 400: 700 + 399 > 1000 gives 1500.
			if (nextViewPos.x + viewRect.width - 1 > canvasWidth)
			{
				try
				{
					canvasWidth += 500;
					_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasWidth(canvasWidth);
					// The component is resized to the new canvas, and revalidate lets the scroll
					// pane take up the new extent.
					_currentCMCInFocus.setSize(canvasWidth, canvasHeight);
					scrollPane.revalidate();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (nextViewPos.y + viewRect.height - 1 > canvasHeight)
			{
				try
				{
					canvasHeight += 500;
					_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasHeight(canvasHeight);
					_currentCMCInFocus.setSize(canvasWidth, canvasHeight);
					scrollPane.revalidate();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return delta;
	}

	/**
	 * Replays the newest entry of actions, newest event first. Each event is posted and waits for
	 * a CMapChangedEvt before the next one. All events share one new id starting with actnPrefix,
	 * so the handler can tell replays apart and group their inverses. An empty actions vector
	 * throws in lastElement.
	 */
	public void handleUndoRedoLastAction(CoreWnd coreWnd,  CMapComponent cmapComp,  Vector actions, String menuItem, String actnPrefix)
	{
		Vector actionToPerform = (Vector)actions.lastElement();
		if ((actionToPerform == null) || (actionToPerform.isEmpty()))
		{
			return ;
		}
		ObjectId id = new ObjectId(actnPrefix+((new ObjectId()).toString()));
		while (!(actionToPerform.isEmpty()))
		{
			CMapEvt evt = (CMapEvt)actionToPerform.lastElement();
			evt._actionId = id;
			try
			{
				EventSynchronizer postSync = new EventSynchronizer(_core, _thisMod);
				postSync.addEventToPost(evt);
				postSync.addExpectedReplyEvent(new CMapChangedEvt());
				postSync.setExactReplyMatch(false);
				postSync.setNrExpectedReplies(1);
				postSync.setTimeout(-1);
				postSync.go(0L, 17);
			}
			catch (InvalidParameterXcp xcp)
			{
				xcp.printStackTrace();
			}
			// The event is removed even when posting failed, so the loop always ends.
			actionToPerform.remove(evt);
		}
		actions.remove(actionToPerform);
		// menuItem is disabled only when the stack is drained.
		if (actions.isEmpty())
		{
			try
			{
				coreWnd.setMenuItemEnableVote(this , menuItem, false);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void hndlCMapDSChangedEvt(CMapDSChangedEvt evt)
	{
		// Events that carry an exception are ignored entirely, including for undo.
		if (evt._xcp != null)
		{
			return ;
		}
		CoreWnd coreWnd = evt._cmapComp.getContainingCoreWnd();
		evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		if (evt instanceof CMapEntityStylesModifiedEvt)
		{
			StyleSheet styles = null;
			try
			{
				styles = evt._cmapComp.getGraphicalConceptMapRef().getStyleSheet();
				// A map without a sheet gets its own copy of defaultStyleSheet. Values are copied
				// key by key and the parent is shared, so changes to the copy's own keys stay out
				// of the shared default.
				if (styles == null)
				{
					//clone default style
					styles = new StyleSheet();
					Enumeration enume = defaultStyleSheet.getAllKeys();
					while (enume.hasMoreElements())
					{
						String key = (String)enume.nextElement();
						Object value = defaultStyleSheet.get(key);
						if (value != null)
						{
							styles.put(key, value);
						}
					}
					if (defaultStyleSheet.getParent() != null)
					{
						styles.setParent(defaultStyleSheet.getParent());
					}
					evt._cmapComp.getGraphicalConceptMapRef().setStyleSheet(styles);
				}
			}
			catch (Exception ex)
			{
				styles = null;
			}
			// Style changes that carry the map's own sheet, come from an undo or redo replay, or
			// pass the name test below never write into the map's sheet. Background menu votes
			// still apply to them.
			boolean bUndoOrRedo = false;
			if (((CMapEntityStylesModifiedEvt)evt)._styles == styles ||
			    (evt._actionId != null &&
			     (evt._actionId.toString().startsWith("REDO_ACTION")
			      ||
			      evt._actionId.toString().startsWith("UNDO_ACTION")
			     )) ||
			    ((CMapEntityStylesModifiedEvt)evt)._styles.getName() != null &&
			    ((CMapEntityStylesModifiedEvt)evt)._styles.getName() != "akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43")
			{
				bUndoOrRedo = true;
			}
			if (styles != null)
			{
				if (evt instanceof CMapEntityStylesAddedEvt)
				{
					StyleSheet st = ((CMapEntityStylesAddedEvt)evt)._styles;
					if (st != null)
					{
						Enumeration enume = st.getKeys();
						while (enume.hasMoreElements())
						{
							String key = (String)enume.nextElement();
							Object value = st.get(key);
							if (value != null)
							{
								// Keys of the concept map itself are never copied. They only
								// switch the Background menu items.
								if (key.toLowerCase().indexOf("nlk.base.graphicalconceptmap") != -1)
								{
									if (coreWnd != null && key.equals("nlk.base.graphicalconceptmap.background.bitmap"))
									{
										try
										{
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Add", false);
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Change", true);
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Reposition", true);
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Remove", true);
										}
										catch (Exception ex)
										{
											// ignore is CMapWnd
										}
									}
									if (key.equals("nlk.base.graphicalconceptmap.background.bitmap.draw_mode"))
									{
										// The value is cast to Integer, so any other type throws
										// here. Draw mode 1 puts the menu back into its
										// no-background state.
										if (((Integer)value).intValue() == 1)
										{
											try
											{
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Add", true);
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Change", false);
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Reposition", false);
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Remove", false);
											}
											catch (Exception ex)
											{
												// ignore is CMapWnd
											}
										}
									}
								}
								else if (!((key.toLowerCase().indexOf("graphicalconnection.line.style") != -1) ||
								           (key.toLowerCase().indexOf(".background.bitmap") != -1 ) ||
								           ((key.equals("nlk.base.graphicalconnection.direction")) &&
								            (((Integer)value).intValue() != 6 &&
								             ((Integer)value).intValue() != 5 &&
								             ((Integer)value).intValue() != 4))) &&
								         (!bUndoOrRedo))
								{
									// Connection line styles, background bitmap keys and direction
									// values other than 4, 5 and 6 are never copied into the map's
									// sheet.
									if (((CMapEntityStylesModifiedEvt)evt)._bModifyDefault)
										styles.put(key, value);
								}
							}
						}
					}
				}
				else if (evt instanceof CMapEntityStylesRemovedEvt)
				{
					StyleSheet st = ((CMapEntityStylesRemovedEvt)evt)._styles;
					if (st != null)
					{
						Enumeration enume = st.getKeys();
						while (enume.hasMoreElements())
						{
							String key = (String)enume.nextElement();
							if (!(bUndoOrRedo))
							{
								if (((CMapEntityStylesModifiedEvt)evt)._bModifyDefault)
									styles.remove(key);
							}
							if (coreWnd != null &&
							    key.equals("nlk.base.graphicalconceptmap.background.bitmap")
							   )
							{
								try
								{
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Add", true);
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Change", false);
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Reposition", false);
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Remove", false);
								}
								catch (Exception ex)
								{
									// ignore is CMapWnd
								}
							}
						}
					}
				}
			}
		}
		if (evt instanceof CMapEntityDeletedEvt ||
		    evt instanceof CMapNodesMergedEvt
		   )
		{
			// Deletion and merging change the selection, so the Edit menu is recomputed.
			fixEditMenuItems(coreWnd, evt._cmapComp.getSelectedGraphicalEntitys(), evt._cmapComp.getGraphicalConceptMapRef());
		}
		// If the entity of an edit in progress was deleted, the edit is abandoned. Modes 6 and 7
		// also post CMapStopNewConnectionEvt so the pending connection is ended.
		if (evt._cmapComp == _currentCMC)
		{
			if (evt instanceof CMapEntityDeletedEvt)
			{
				boolean bForCurrent = false;
				if (evt instanceof CMapVectorOfEntitiesDeletedEvt)
				{
					Enumeration enume = ((CMapVectorOfEntitiesDeletedEvt)evt)._vEntities.elements();
					while (enume.hasMoreElements() && bForCurrent == false)
					{
						if (enume.nextElement() == _currentGe)
						{
							bForCurrent = true;
						}
					}
				}
				else if (evt._ge == _currentGe)
				{
					bForCurrent = true;
				}
				if (bForCurrent)
				{
					CMapEvt evtToSend = null;
					switch (_EditMode)
					{
					case 1:
					case 8:
					case 9:
					case 10:
						_dragThread.stop();
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						break;
					case 6:
					case 7:
						evtToSend = new CMapStopNewConnectionEvt(_thisMod);
						((CMapStopNewConnectionEvt)evtToSend)._ge = _currentGe;
						evtToSend._cmapComp = _currentCMC;
						_dragThread.stop();
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						break;
					default:
						break;
					}
					if (evtToSend != null)
					{
						try
						{
							_core.postModuleEvt(evtToSend);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							ex.printStackTrace();
						}
					}
				}
			}
			else if (evt instanceof CMapEntityTextModifiedEvt)
			{
				switch (_EditMode)
				{
				case 1:
					_EditMode = 0;
					_currentGe = null;
					_currentCMC = null;
					break;
				default:
					break;
				}
			}
		}
		// The id is compared by identity with CMapEvt.ignoreActionId, so only that exact object
		// keeps an event out of the undo and redo history.
		if (evt._actionId != null &&
		    evt._actionId == CMapEvt.ignoreActionId
		   )
		{
			return ;
		}
		// The undo and redo stacks are kept per map and created on first use.
		Vector undoActions = (Vector)evt._cmapComp.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
		if (undoActions == null)
		{
			undoActions = new Vector(31);
			evt._cmapComp.getGraphicalConceptMapRef().putTrans("UNDO_ENTRIES", undoActions);
		}
		Vector redoActions = (Vector)evt._cmapComp.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
		if (redoActions == null)
		{
			redoActions = new Vector(10);
			evt._cmapComp.getGraphicalConceptMapRef().putTrans("REDO_ENTRIES", redoActions);
		}
		Vector theAction = null;
		Vector actions = null;
		// Inverse events from an undo replay go on the redo stack. All other inverse events go on
		// the undo stack, and an edit that is not a redo replay clears the redo stack.
		if (evt._actionId != null && evt._actionId.toString().startsWith("UNDO_ACTION"))
		{
			actions = redoActions;
		}
		else
		{
			if (!(evt._actionId != null && evt._actionId.toString().startsWith("REDO_ACTION")) &&
			    !(redoActions.isEmpty())
			   )
			{
				redoActions.removeAllElements();
				try
				{
					coreWnd.setMenuItemEnableVote(this , "Edit/Redo", false);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			actions = undoActions;
		}
		// An event whose id matches the first event of an earlier entry (newest first, ignoring
		// case) joins that entry, so all events of one replay form a single undo step. An empty
		// _undoEvents list never matches.
		if (evt._actionId != null && (!(actions.isEmpty())))
		{
			for (int i = actions.size()-1; i>=0; i--)
			{
				Vector a = (Vector)actions.elementAt(i);
				CMapEvt vevt = (CMapEvt)a.firstElement();
				if (vevt._actionId != null &&
				    evt._actionId.toString().equalsIgnoreCase(vevt._actionId.toString()) &&
				    !(evt._undoEvents.isEmpty())
				   )
				{
					a.addAll(evt._undoEvents);
					theAction = a;
					break;
				}
			}
		}
		if (theAction == null)
		{
			// The list is cloned so that later changes to the event's list leave the stored entry
			// alone. An empty list adds no entry.
			Vector undoActionsAtTimOfEvent = (Vector)evt._undoEvents.clone();
			if (!undoActionsAtTimOfEvent.isEmpty())
			{
				actions.add(undoActionsAtTimOfEvent);
				try
				{
					if (actions == undoActions && coreWnd != null)
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Undo", true);
					}
					else if (actions == redoActions && coreWnd != null)
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Redo", true);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public void hndlEntitySelectionEvt(CMapEntitySelectionEvt evt)
	{
		fixEditMenuItems(evt._cmapComp.getContainingCoreWnd(), evt._cmapComp.getSelectedGraphicalEntitys(), evt._cmapComp.getGraphicalConceptMapRef());
	}

	/**
	 * Consumes selectedGes. A resource group or link hint enables Cut, Copy and Delete. No
	 * selection, or only the map, disables them.
	 */
	public void fixEditMenuItems(CoreWnd coreWnd, Enumeration selectedGes, GraphicalEntity hint)
	{
		GraphicalEntity ge = null;
		if (selectedGes.hasMoreElements())
		{
			ge = (GraphicalEntity)selectedGes.nextElement();
		}
		try
		{
			if (hint != null && ( (hint instanceof GraphicalResourceGroup) || (hint instanceof GraphicalResourceLink) ))
			{
				coreWnd.setMenuItemEnableVote(this , "Edit/Cut", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Copy", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Delete", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Resources", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", false);
				coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", false);
			}
			else if ( (ge == null || (ge instanceof GraphicalConceptMap)) &&
			          (!selectedGes.hasMoreElements())
			        )
			{
				coreWnd.setMenuItemEnableVote(this , "Edit/Cut", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/Copy", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/Delete", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/Resources", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", false);
				coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", true);
			}
			else
			{
				coreWnd.setMenuItemEnableVote(this , "Edit/Cut", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Copy", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Delete", true);
				// Anything left after the first element means more than one entity is selected.
				if (selectedGes.hasMoreElements())
				{
					GraphicalEntity ge2 = null;
					int nCs = 0;
					int nLps = 0;
					if (ge instanceof GraphicalConcept)
					{
						nCs++;
					}
					else if (ge instanceof GraphicalLinkingPhrase)
					{
						nLps++;
					}
					while (selectedGes.hasMoreElements())
					{
						ge2 = (GraphicalEntity)selectedGes.nextElement();
						if (ge2 instanceof GraphicalConcept)
						{
							nCs++;
						}
						else if (ge2 instanceof GraphicalLinkingPhrase)
						{
							nLps++;
						}
					}
					// Merge needs at least two concepts or two linking phrases. Two concepts and
					// one phrase give nCs = 2, which enables it.
					if (nCs <= 1 && nLps <= 1)
					{
						coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", false);
					}
					else
					{
						coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", true);
					}
				}
				else
				{
					coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", false);
					if (ge instanceof GraphicalNode)
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Resources", true);
					}
					else
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Resources", false);
					}
					if ((ge instanceof GraphicalConnection) ||
					    (ge instanceof GraphicalLinkingPhrase )
					   )
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", true);
					}
					else
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", false);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		changeCaseMenuEnableCheck(coreWnd);
		try
		{
			// coreWnd is cast to CMapWnd. Any failure here is caught and printed.
			coreWnd.setMenuItemEnableVote(this , "Edit/Paste", ((CMapWnd)coreWnd).getCMapComponentInFocus().isItemOnClipboardPastable());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void hndlCMapWndCreated(WndCreatedEvt evt)
	{
		ZoomComboBox zcb = new ZoomComboBox(this, (CMapWnd)evt._coreWnd);
		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(13), 999, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(new JToolBar.Separator(), 1000, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(13), 1010, -1, 0, "ZOOM");
		JLabel label = null;
		Dimension size = null;
		if (zoomIcon == null)
		{
			label = new JLabel("Zoom");
		}
		else
		{
			// Fixing minimum, preferred and maximum size keeps the toolbar from stretching the
			// icon. Without an icon, a text label is used.
			label = new JLabel(zoomIcon);
			size = new Dimension(zoomIcon.getIconWidth(), zoomIcon.getIconHeight());
			label.setMinimumSize(size);
			label.setPreferredSize(size);
			label.setMaximumSize(size);
		}
		evt._coreWnd.addToolBarItem(label, 1011, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(3), 1012, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(zcb, 1013, -1, 0, "ZOOM");
	}

	protected MyDragThread _dragThread = null;

	protected static ImageIcon zoomIcon = null;
	
	protected String FitInWindow = null;
	
	protected KeyStroke _ZoomFitInWndShortCut = null;
	
	protected Vector Scales = new Vector(7);

	protected String defaultScale = null;
	
	protected String ListFormat = null;

}
