package nlk.resourceViewerFactory;

import core.base.CoreWnd;
import core.event.WndClosedEvt;
import core.event.WndTitleChangedEvt;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;
import core.util.ScreenInfo;
import core.util.SysUtils;

import edu.cyverix.exception.GenericXcp;

import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resourceViewer.NoResourceViewerXcp;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.ResourceNavPanel;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.resourceViewers.movieViewer.MovieViewer;

/**
 * Maps MIME types to registered viewers, shows resources in components or windows, reuses windows
 * already open for the same resource and server, and positions new windows relative to the last
 * active one.
 */
public class ResourceViewerFactory
{
    //-------------------------------------------------------------------
    //-- ResourceViewerFactory
    //-------------------------------------------------------------------
    public ResourceViewerFactory(ResourceViewerFactoryMod rvfMod)
    {
        _rvfMod = rvfMod;
    }

    //-------------------------------------------------------------------
    //-- showResourceInComponent
    //-------------------------------------------------------------------
    //-- Given a resourceId, serverId, and resourceInfo, request a
    //-- ResourceReader for the resource and hand it over to the
    //-- appropriate viewer. Returns null if anything goes wrong.
    //-------------------------------------------------------------------
    public JComponent showResourceInComponent(
        ObjectId resourceId,
        ObjectId cachedServerId,
        ResourceInfo resourceInfo,
        String resWndTitle,
        ProgressReporter progressReporter,
        Hashtable hashtable)
        throws GenericXcp
    {
        //-- Send a message out with an expected reply so it can be
        //-- sent synchronously.
        //----------------------------------------------------------
        GetResourceReaderEvt grrEvt =
            new GetResourceReaderEvt(_rvfMod,
                resourceId,
                cachedServerId,
                resourceInfo.getResourceId(),
                "guest",
                "guest",
                null);

        try
        {
            //-- Setup an event synchronizer which can handle the communication.
            //------------------------------------------------------------------
            EventSynchronizer evtSync =
                new EventSynchronizer(_rvfMod._core, _rvfMod);

            evtSync.reset();
            evtSync.addEventToPost(grrEvt);
            evtSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            // One GetResourceReaderRepEvt reply is awaited; its reader is then shown like any
            // other reader.
            evtSync.setNrExpectedReplies(1);
            evtSync.setTimeout(-1);
            evtSync.go(0L, 17);

            GetResourceReaderRepEvt grrEvtRep = (GetResourceReaderRepEvt) evtSync.getReplyEvent();

            // The reader is shown with no title and no progress reporter.
            return showResourceInComponent(grrEvtRep._resourceReader, null, null, hashtable);
        }
        catch (Exception e)
        {
            // Any failure here, including a failed cast of the reply, is printed and turns into a
            // null return.
            e.printStackTrace();
        }
        return null;
    }
    private void addExternalViewer(ResourceViewer rv)
    {
        // Only movie and image viewers get an external viewer: the fallback viewer, which is null
        // if none is registered. Other viewer types are left unchanged.
        if ( rv instanceof MovieViewer) {
    	    System.out.println("Adding an ExternalViewer to the MovieViewer.");
            ((MovieViewer) rv).setExternalViewer (
			    this.getRegisteredViewer(new MIMEType ("x-unknown", "x-unknown")) );
	    }
	    else if ( rv instanceof ImageViewer)
	    {
    	    System.out.println("Adding an ExternalViewer to the MovieViewer.");
            ((ImageViewer) rv).setExternalViewer (
			    this.getRegisteredViewer(new MIMEType ("x-unknown", "x-unknown")) );
	    }
    }
	//-------------------------------------------------------------------
	//-- showResourceInComponent
	//-------------------------------------------------------------------
	public JComponent showResourceInComponent(
		Resource resource,
		ResourceInfo resourceInfo,
		String resWndTitle,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
		//-- Make a Component.
		//--------------------
		JComponent c = null;
		ResourceViewer resourceViewer = null;

		//-- Give the resource to the Viewer for initialization.
	    //--------------------------------------------------
		if (null != (resourceViewer =
			getRegisteredViewer(resourceInfo.getResourceMIMETypeRef()) ))
		{
			addExternalViewer(resourceViewer);
    		// Returns null without error when no viewer, not even the fallback, is registered.
    		c = resourceViewer.getComponentWithDisplayedResource(
    			resource,
    			resourceInfo,
    			progressReporter,
    			resWndTitle,
                hashtable);
    	}
		return c;
	}
	//-------------------------------------------------------------------
	//-- showResourceInComponent
	//-------------------------------------------------------------------
	public JComponent showResourceInComponent(
		ResourceReader resourceReader,
		String resWndTitle,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
        ResourceInfo resourceInfo = resourceReader.getResourceInfo();

		//-- Make a Component.
		//--------------------
		JComponent c = null;
		ResourceViewer resourceViewer = null;

		//-- Give the resource to the Viewer for initialization.
	    //--------------------------------------------------
		if (null != (resourceViewer =
			getRegisteredViewer(resourceInfo.getResourceMIMETypeRef()) ))
		{
			addExternalViewer(resourceViewer);
    		// Same contract as above: null when no viewer applies, and viewer exceptions
    		// propagate.
    		c = resourceViewer.getComponentWithDisplayedResource(
    			resourceReader,
    			progressReporter,
    			resWndTitle,
                hashtable);
    	}
		return c;
	}
	//-------------------------------------------------------------------
	//-- showResourceInComponent
	//-------------------------------------------------------------------
	public JComponent showResourceInComponent(
		URL url,
		ResourceInfo resourceInfo,
		String resWndTitle,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
		// Always throws; resourceInfo must be non-null, otherwise a NullPointerException is thrown
		// instead.
		throw new NoResourceViewerXcp(resourceInfo.getResourceMIMETypeRef().toString());
	}
	//-------------------------------------------------------------------
	//-- showResourceInComponent
	//-------------------------------------------------------------------
	public JComponent showResourceInComponent(
		URL url,
		MIMEType mimetype,
		String resWndTitle,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
		//-- Make a Component.
		//--------------------
		JComponent c = null;
		ResourceViewer resourceViewer = null;

		//-- Give the resource to the Viewer for initialization.
	    //--------------------------------------------------
		if (null != (resourceViewer =
			getRegisteredViewer(mimetype) ))
		{
			addExternalViewer(resourceViewer);
    		c = resourceViewer.getComponentWithDisplayedResource(
    			url,
    			mimetype,
    			progressReporter,
    			resWndTitle,
                hashtable);
    	}
		return c;
	}
	//-------------------------------------------------------------------
	//-- showResourceInWindow
	//-------------------------------------------------------------------
	//-- Not supported; always throws NoResourceViewerXcp.
	//-------------------------------------------------------------------
	public ResourceWnd showResourceInWindow(
		String serverId,
		String resourceId,
		ResourceInfo resourceInfo,
		String resWndTitle,
		boolean make_visible,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
		throw new NoResourceViewerXcp(resourceInfo.getResourceMIMETypeRef().toString());
	}
	//-------------------------------------------------------------------
	//-- showResourceInWindow
	//-------------------------------------------------------------------
	public ResourceWnd showResourceInWindow(
		Resource resource,
		ResourceInfo resourceInfo,
		String resWndTitle,
		boolean make_visible,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
		//-- Check to see if a window of this type has already been opened.
		//-- If yes, then just bring it to the foreground. Otherwise,
		//-- create a fresh window.
		//--------------------------------------------------------------------
		ResourceWnd resourceWnd =
    		getOpenedWnd(resourceInfo.getResourceId(),
    					 resourceInfo.getCachedServerId(),
                         resourceInfo.getResourceMIMETypeRef(),
                         resWndTitle);

		//-- Create a new Window.
		//---------------------------------------------------------------
		if (resourceWnd == null)
		{
			ResourceViewer resourceViewer = null;

			// A viewer is looked up only when no window for this resource is already open.
			if (null == (resourceViewer =
				getRegisteredViewer(resourceInfo.getResourceMIMETypeRef()) ) )
			{
				System.out.println(
					"No Resource Viewer can display Resources of type "
					+ resourceInfo.getResourceMIMETypeRef().toString() );
				// The message is printed and the exception thrown, so callers never get a null
				// window from this branch.
				throw new NoResourceViewerXcp(resourceInfo.getResourceMIMETypeRef().toString());
			}
			//-- Give the resource to the ResourceViewer for initialization.
			//-- -----------------------------------------------------------
			addExternalViewer(resourceViewer);
    		resourceWnd = resourceViewer.getWindowWithDisplayedResource(
    			resource,
    			resourceInfo,
    			progressReporter,
    			resWndTitle,
                hashtable);

			openResourceWindow(resourceWnd, resourceInfo, make_visible, resWndTitle, hashtable);

		} else
		{
			// A reused window only gets a fresh navigation panel built from the new hashtable. Its
			// resource info is not reset and it is not repositioned.
			addResourceNavPanel(resourceWnd, resourceInfo, hashtable);
			if (make_visible)
			{
				resourceWnd.setVisible(true);
				resourceWnd.toFront();
			}
		}
		return resourceWnd;
	}
	//-------------------------------------------------------------------
	//-- openResourceWindow
	//-------------------------------------------------------------------
	public void openResourceWindow(
		ResourceWnd resourceWnd,
		ResourceInfo resourceInfo,
		boolean make_visible,
		String resWndTitle,
		Hashtable hashtable)
	{
		// A null window from the viewer is ignored silently: nothing is positioned, shown or
		// tracked.
		if (resourceWnd != null)
		{
			resourceWnd.setResourceInfo(resourceInfo);

			addResourceNavPanel(resourceWnd, resourceInfo, hashtable);

			// Only windows not yet on screen are positioned, so an already showing window keeps
			// its place.
			if ( !resourceWnd.isShowing() )
				positionWindow(resourceWnd);

			if (make_visible)
			{
				resourceWnd.setVisible(true);
				resourceWnd.toFront();
			}
			// Must run after positionWindow. positionWindow recomputes the anchor only while
			// _openResources is empty, and this call adds the window to it.
			hndlWndOpened(resourceInfo.getResourceId(),
						   resourceInfo.getCachedServerId(),
						   resourceInfo.getResourceMIMETypeRef(),
						   resWndTitle,
						   resourceWnd);
		}
	}
	//-------------------------------------------------------------------
	//-- addResourceNavPanel
	//-------------------------------------------------------------------
	private void addResourceNavPanel(
		ResourceWnd resourceWnd,
		ResourceInfo resourceInfo,
		Hashtable hashtable)
	{
		if (resourceWnd instanceof GenericResWnd)
		{
			GenericResWnd genericResWnd = (GenericResWnd) resourceWnd;

			ResourceNavPanel rnp =
				new ResourceNavPanel(_rvfMod._core,
                                     hashtable,
                                     resourceInfo.getResourceDescription());

			// Removing the category first keeps exactly one navigation panel when a reused window
			// is shown again.
			genericResWnd.removeToolBarItems("RESOURCE_NAV");
			genericResWnd.addToolBarItem(
				rnp,                            //-- toolBarItem
				1000,                           //-- order
				-1,                             //-- pos (always last)
				1,                              //-- nSelectable
				"RESOURCE_NAV");                //-- category
		}
	}
	//-------------------------------------------------------------------
	//-- showResourceInWindow
	//-------------------------------------------------------------------
	public ResourceWnd showResourceInWindow(
		ResourceReader resourceReader,
		String resWndTitle,
		boolean make_visible,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
        ResourceInfo resourceInfo = resourceReader.getResourceInfo();

		//-- Check to see if a window of this type has already been opened.
		//-- If yes, then just bring it to the foreground. Otherwise,
		//-- create a fresh window.
		//--------------------------------------------------------------------
		ResourceWnd resourceWnd =
    		getOpenedWnd(resourceInfo.getResourceId(),
    					 resourceInfo.getCachedServerId(),
                         resourceInfo.getResourceMIMETypeRef(),
                         resWndTitle);

		//-- Create a new Window.
		//---------------------------------------------------------------
		if (resourceWnd == null)
		{
			ResourceViewer resourceViewer = null;

			if (null == (resourceViewer =
				getRegisteredViewer(resourceInfo.getResourceMIMETypeRef()) ) )
			{
				System.out.println(
					"No Resource Viewer can display Resources of type "
					+ resourceInfo.getResourceMIMETypeRef().toString() );
				throw new NoResourceViewerXcp(resourceInfo.getResourceMIMETypeRef().toString());
			}
			//-- Give the resource to the ResourceViewer for initialization.
			//-- -----------------------------------------------------------
			addExternalViewer(resourceViewer);
    		resourceWnd = resourceViewer.getWindowWithDisplayedResource(
    			resourceReader,
    			progressReporter,
    			resWndTitle,
                hashtable);
			openResourceWindow(resourceWnd, resourceInfo, make_visible, resWndTitle, hashtable);

		} else
		{
			addResourceNavPanel(resourceWnd, resourceInfo, hashtable);
			if (make_visible)
			{
				resourceWnd.setVisible(true);
				resourceWnd.toFront();
			}
		}
		return resourceWnd;
	}
	//-------------------------------------------------------------------
	//-- showResourceInWindow
	//-------------------------------------------------------------------
	public ResourceWnd showResourceInWindow(
		URL url,
		ResourceInfo resourceInfo,
		String resWndTitle,
		boolean make_visible,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
		//-- Check to see if a window of this type has already been opened.
		//-- If yes, then just bring it to the foreground. Otherwise,
		//-- create a fresh window.
		//--------------------------------------------------------------------
		ResourceWnd resourceWnd =
    		getOpenedWnd(resourceInfo.getResourceId(),
    					 resourceInfo.getCachedServerId(),
                         resourceInfo.getResourceMIMETypeRef(),
                         resWndTitle);

		//-- Create a new Window.
		//---------------------------------------------------------------
		if (resourceWnd == null)
		{
			ResourceViewer resourceViewer = null;

			if (null == (resourceViewer =
				getRegisteredViewer(resourceInfo.getResourceMIMETypeRef()) ) )
			{
				System.out.println(
					"No Resource Viewer can display Resources of type "
					+ resourceInfo.getResourceMIMETypeRef().toString() );
				throw new NoResourceViewerXcp(resourceInfo.getResourceMIMETypeRef().toString());
			}
			//-- Give the resource to the ResourceViewer for initialization.
			//-- -----------------------------------------------------------
			addExternalViewer(resourceViewer);
    		resourceWnd = resourceViewer.getWindowWithDisplayedResource(
    			url,
    			resourceInfo,
    			progressReporter,
    			resWndTitle,
                hashtable);
			openResourceWindow(resourceWnd, resourceInfo, make_visible, resWndTitle, hashtable);

		} else
		{
			addResourceNavPanel(resourceWnd, resourceInfo, hashtable);
			if (make_visible)
			{
				resourceWnd.setVisible(true);
				resourceWnd.toFront();
			}
		}
		return resourceWnd;
	}
	//-------------------------------------------------------------------
	//-- showResourceInWindow
	//-------------------------------------------------------------------
	//-- Not supported; always throws NoResourceViewerXcp.
	//-------------------------------------------------------------------
	public ResourceWnd showResourceInWindow(
		URL url,
		MIMEType mimetype,
		String resWndTitle,
		boolean make_visible,
		ProgressReporter progressReporter,
        Hashtable hashtable)
		throws GenericXcp
	{
		// mimetype must be non-null, otherwise a NullPointerException replaces the
		// NoResourceViewerXcp.
		throw new NoResourceViewerXcp(mimetype.toString());
	}
	//-------------------------------------------------------------------
	//-- getOpenedWnd
	//-------------------------------------------------------------------
	public ResourceWnd getOpenedWnd(
		ObjectId resourceId,
		ObjectId cachedServerId,
		MIMEType mimeType,
		String resWndTitle )
	{
		//-- Can't reuse this type of window if a non-unique identifier is passed.
		//--------------------------------------------------------------------
		if (null == resourceId || null == cachedServerId)
			return null;

		//-- Compose the key.
		//-----------------------
		StringBuffer sb = new StringBuffer();
		// The key is built only from resource id and server id, e.g. ids printing as A and B give
		// "A | B". The MIME type and title do not take part, so one window is reused per resource
		// and server pair. hndlWndOpened and hndlWndTitleChanged must build the same format.
		sb.append(resourceId.toString());
		sb.append(" | ");
		sb.append(cachedServerId.toString());
		String s = sb.toString();
		return (ResourceWnd) _openResources.get(s);
	}
	//-------------------------------------------------------------------
	//-- hndlWndOpened
	//-------------------------------------------------------------------
	public void hndlWndOpened(
		ObjectId resourceId,
		ObjectId cachedServerId,
		nlk.base.MIMEType mimeType,
		String resWndTitle,
		ResourceWnd openedWindow )
	{
		//-- Just return if a unique identifier is not given.
		//---------------------------------------------------------------------------
		if (null == resourceId || null == cachedServerId)
			return;

		//-- Add the window if an entry for the window does not exist.
		//-- Otherwise, replace the entry.
		//----------------------------------------------------------
		StringBuffer sb = new StringBuffer();
		sb.append(resourceId.toString());
		sb.append(" | ");
		sb.append(cachedServerId.toString());
		String s = sb.toString();

		//-- Store the reference to the window locally.
		//---------------------------------------------
		_openResources.put(s, openedWindow);

		//-- Register for window events.
		//------------------------------
		String containerType = openedWindow.getContainerType();

		// A null container type registers nothing. Types already in vTypes are skipped. A failed
		// registration is only printed, and the window stays in _openResources either way.
		if (containerType != null && !vTypes.contains(containerType))
		{
		    //-- Register to be notified when the window closes.
		    //--------------------------------------------------
    		try
    		{
    			_rvfMod._core.registerForWndEvt(
    				_rvfMod,
    				containerType,
    				new WndClosedEvt(),
    				this,
    				"hndlWndClosed",
    			    17);

                //-- Register to be notified when the window title changes.
                //-------------------------------------------------------------
                _rvfMod._core.registerForWndEvt(
                    _rvfMod,
                    containerType,
                    new WndTitleChangedEvt(),
                    this,
                    "hndlWndTitleChanged",
                    17);
                vTypes.addElement(containerType);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
		}
	}
	//-------------------------------------------------------------------
	//-- hndlWndClosed
	//-------------------------------------------------------------------
	public void hndlWndClosed(WndClosedEvt wndClosedEvt)
	{
		for (Enumeration keys = _openResources.keys();
			 keys.hasMoreElements(); )
		{
			Object o = keys.nextElement();

			if ( (_openResources.get(o) != null) &&
				 (_openResources.get(o) == wndClosedEvt._coreWnd) )
			{
				// Matching is by reference, so every key mapped to the closed window is dropped.
				_openResources.remove(o);
			}
		}
	}
	//-------------------------------------------------------------------
	//-- hndlWndTitleChanged
	//-------------------------------------------------------------------
	public void hndlWndTitleChanged(WndTitleChangedEvt wndTitleChangedEvt)
	{
		//-- Find the key for the Wnd. Quit if not found.
		//-----------------------------------------------------------------------
		String key = null;
		for (Enumeration keys = _openResources.keys();
			 keys.hasMoreElements(); )
		{
			// key is cleared at the end of every iteration, so a non-null key after the loop
			// always means the window was found by identity.
			key = (String) keys.nextElement();

			if ( (_openResources.get(key) != null) &&
				 (_openResources.get(key) == wndTitleChangedEvt._coreWnd) )
			{
				break;
			}
			key = null;
		}
		if (key == null)
			return;

		//-- If we came here, a key was found.
		//------------------------------------------------------------------------------------
		//-- 1) If the key matches what it should be then keep it.
		//-- 2) Otherwise, replace the old mapping with one for the window's current resource.
		//-- 3) If the window has no resource info, remove the mapping.
		//------------------------------------------------------------------------------------
		ResourceWnd resWnd = (ResourceWnd)wndTitleChangedEvt._coreWnd;

		boolean removeKey = false;
		ResourceInfo resInfo = resWnd.getResourceInfo();
		StringBuffer sb = null;
		String s = null;

		// Case 3: without resource info the mapping is dropped, so getOpenedWnd no longer returns
		// this window.
		if (resInfo == null)
			removeKey = true;   //-- Case 3
		else
		{
			sb = new StringBuffer();
			sb.append(resInfo.getResourceId().toString());
			sb.append(" | ");
			sb.append(resInfo.getCachedServerId().toString());
			s = sb.toString();

			// Case 1 is a prefix test on the stored key. A key that begins with the current
			// "resourceId | serverId" text is kept unchanged.
			if (false == key.startsWith(s))
			{
				removeKey = true;   //-- Case 2
				// The window is stored under the new "resourceId | serverId" key alone, matching
				// the key getOpenedWnd builds.
				// The new mapping is put before the old key is removed, so the window is tracked
				// throughout.
				_openResources.put(s, resWnd);
			}
		}
		if (removeKey)
		{
			_openResources.remove(key);
		}
	}
	//-------------------------------------------------------------------
	//-- registerViewer
	//-------------------------------------------------------------------
    public void registerViewer(MIMEType mime_type, ResourceViewer resourceViewer)
    {
        // A null type or viewer is only logged; nothing is registered and no exception is thrown.
        if (  (null == mime_type)
            ||(null == resourceViewer) )
        {
            System.out.println("A viewer tried to register but failed");
            System.out.println("null was passes to the registerViewer method");
        } else
        {
    		// Viewers are keyed by the MIME type's string form. A second registration for the same
    		// type replaces the first.
    		_registeredViewers.put(mime_type.toString(), resourceViewer);
    		System.out.println("A viewer for mimetype " + mime_type + " was registered");
        }
    }
	//-------------------------------------------------------------------
	//-- getRegisteredViewer
	//-------------------------------------------------------------------
    public ResourceViewer getRegisteredViewer(MIMEType mimetype)
    {
        ResourceViewer resourceViewer = (ResourceViewer) _registeredViewers.get(mimetype.toString());

        //-- Return the default resourceViewer if can't find a specific resourceViewer.
        //------------------------------------------------------------------------------
        if (resourceViewer == null)
        {
            // The fallback is looked up by this literal text. It is found only if a viewer was
            // registered under a MIMEType whose toString gives exactly "x-unknown/x-unknown". A
            // null mimetype throws NullPointerException.
            resourceViewer = (ResourceViewer) _registeredViewers.get("x-unknown/x-unknown");
        }

        return resourceViewer;
    }
	//-------------------------------------------------------------------
	//-- positionWindow
	//-------------------------------------------------------------------
	//-- - Instead of tiling windows, each new window is placed over a
	//--   part of the last active window, on the screen holding most of
	//--   it. Subsequent windows are cascaded, and the area within which
	//--   a new window may size itself is restricted.
	//-------------------------------------------------------------------
	public void positionWindow(CoreWnd coreWnd)
	{
		//-- Establish the destination screen and get screen
		//-- dimensions.
		//--------------------------------------------------
		if (_openResources.isEmpty())
		{
 			// With no showing last-active window, the stored bounds are kept. Before any are
 			// stored they are the empty rectangle at (0,0), so every overlap is zero and the
 			// screen containing (0,0) is used.
 			if (_lastActiveWnd != null &&
 				_lastActiveWnd.isShowing())
 			{
 				// get its position and dimension:
 				_lastActiveWndBounds = _lastActiveWnd.getBounds();
 			}

			_ptScreenLoc.x = _lastActiveWndBounds.x;
			_ptScreenLoc.y = _lastActiveWndBounds.y;

			ScreenInfo bestScreen = SysUtils.getScreenContaining(_ptScreenLoc);

			ScreenInfo bsLT = SysUtils.getScreenContaining(
				new Point(_lastActiveWndBounds.x,
				          _lastActiveWndBounds.y + _lastActiveWndBounds.height));

			ScreenInfo bsRT = SysUtils.getScreenContaining(
				new Point(_lastActiveWndBounds.x + _lastActiveWndBounds.width,
				          _lastActiveWndBounds.y));

			ScreenInfo bsRB = SysUtils.getScreenContaining(
				new Point(_lastActiveWndBounds.x + _lastActiveWndBounds.width,
				          _lastActiveWndBounds.y + _lastActiveWndBounds.height));

			Rectangle rIntersection = bestScreen.rUsableBnds.intersection(_lastActiveWndBounds);
			Rectangle rIntersectionLT = bsLT.rUsableBnds.intersection(_lastActiveWndBounds);
			Rectangle rIntersectionRT = bsRT.rUsableBnds.intersection(_lastActiveWndBounds);
			Rectangle rIntersectionRB = bsRB.rUsableBnds.intersection(_lastActiveWndBounds);

			// Overlap areas in pixels; an empty intersection has non-positive width or height, so
			// it never beats a real overlap.
			int intersection = rIntersection.width * rIntersection.height;
			int intersectionLT = rIntersectionLT.width * rIntersectionLT.height;
			int intersectionRT = rIntersectionRT.width * rIntersectionRT.height;
			int intersectionRB = rIntersectionRB.width * rIntersectionRB.height;

			// Strict greater-than means ties keep the earlier candidate, tried in the order
			// top-left, bottom-left, top-right, bottom-right. Example: bounds x=1700, width=800
			// across screens [0,1920) and [1920,3840) overlap 220 and 580 pixels wide, so the
			// right-hand screen wins.
			if (intersectionLT > intersection)
			{
				intersection = intersectionLT;
				bestScreen = bsLT;
			}
			if (intersectionRT > intersection)
			{
				intersection = intersectionRT;
				bestScreen = bsRT;
			}
			if (intersectionRB > intersection)
			{
				intersection = intersectionRB;
				bestScreen = bsRB;
			}

			// Anchor left of the chosen screen's centre: the new window goes to the right,
			// otherwise to the usable top-left corner.
			if (_ptScreenLoc.x < (	bestScreen.rUsableBnds.x +
									bestScreen.rUsableBnds.width / 2) )
			{
				//-- First window opened --> shift right of center
				//-------------------------------------------------
				if (bestScreen.iDSType == 0)
					_ptScreenLoc.x+= 30;
				else //-- Start the window to the right of current window.
					_ptScreenLoc.x+= _lastActiveWndBounds.width;

				//-- Keep the upper left corner within the usable screen area.
				//----------------------------------------------------
				if ( _ptScreenLoc.x < bestScreen.rUsableBnds.x)
					_ptScreenLoc.x = bestScreen.rUsableBnds.x;
				// Clamping keeps the top-left corner inside the usable area when the last window
				// started off screen.
				if ( _ptScreenLoc.y < bestScreen.rUsableBnds.y)
					_ptScreenLoc.y = bestScreen.rUsableBnds.y;

				// The resize area runs from 30 pixels right of the last window's left edge to the
				// usable bottom-right corner. Example: usable (0,0,1920,1040) and last bounds at
				// (100,50) give (130,50,1790,990).
				_rRestrictedArea.x = _lastActiveWndBounds.x + 30;
				_rRestrictedArea.y = _lastActiveWndBounds.y;
				_rRestrictedArea.width =
					bestScreen.rUsableBnds.x +
					bestScreen.rUsableBnds.width -
					_rRestrictedArea.x;
				_rRestrictedArea.height =
					bestScreen.rUsableBnds.y +
					bestScreen.rUsableBnds.height -
					_rRestrictedArea.y;
			} else
			{
				//-- First window opened is to the left -->
				//-- move new window to upper left.
				//-----------------------------------------
				_ptScreenLoc.x = bestScreen.rUsableBnds.x;
				_ptScreenLoc.y = bestScreen.rUsableBnds.y;
				// From the top-left anchor the whole usable area of the chosen screen is allowed
				// for sizing.
				_rRestrictedArea.setBounds(bestScreen.rUsableBnds);
			}
			// Cascade step: offsets go 0, 20, 40, then wrap to 0, so the next window lands at one
			// of three diagonal spots. The anchor is recomputed only when no resource window is
			// tracked, so later windows keep cascading from the same anchor.
			offset = 0;
		}
		//-- Set the location of the new window.
		//--------------------------------------
		coreWnd.setLocation(_ptScreenLoc.x + offset,
							_ptScreenLoc.y + offset);

		offset+= 20;
		if(offset>40) //THIS SHOULD ACTUALLY BE BASED ON THE HEIGHT OF THE TITLE BAR FOR THE WINDOW.
			offset=0;

		//-- Limit the area within which the new window can be resized
		//-- in order to avoid having the title bar cross the edge of
		//-- a monitor.
		//------------------------------------------------------------
		coreWnd.restrictSizeToVisibleAreaOnOpen(true, _rRestrictedArea);
	}
	private Hashtable _registeredViewers = new Hashtable(10);
	/**
	 * Keys are "resourceId | serverId" strings; values are the open ResourceWnd.
	 */
	private Hashtable _openResources = new Hashtable(25);
	protected Vector vTypes = new Vector(10);
	private ResourceViewerFactoryMod _rvfMod = null;
    public static final String WAITING_FOR_WND = "Waiting for window";
	/**
	 * Static, so the cascade offset is shared by all factory instances.
	 */
	protected static int offset = 0;
	/**
	 * Anchor for the cascade; only rewritten while no resource window is tracked.
	 */
	protected Point _ptScreenLoc = new Point(0, 0);     //-- Where the next window goes.
	/**
	 * Kept between calls, so a window that is no longer showing leaves its last stored bounds in
	 * use.
	 */
	protected Rectangle _lastActiveWndBounds = new Rectangle();
    protected CoreWnd _lastActiveWnd = null;
	protected Rectangle _rRestrictedArea = new Rectangle();
}
