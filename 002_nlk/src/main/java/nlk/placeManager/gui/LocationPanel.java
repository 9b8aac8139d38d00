/*
 * Connects the place manager module to a DAPanel: it loads the module's address list into the
 * panel and writes the edited list back on OK, unless the load failed. It also gives the panel the
 * parent window, the module's default port and its default entries.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.border.EmptyBorder;

import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;

public class LocationPanel extends ProfilePanel
{
	
	public LocationPanel( PlaceManagerMod DAMod )
	{
		_mod = DAMod;
		_i18n = new I18N("nlk.placeManager.encodings.LocationPanel");

		try
		{
			_daPanel = new DAPanel(this, _i18n);

			setLayout(new GridBagLayout());
			setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			add(_daPanel, gbc);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void initializeValues( CoreWnd parentCoreWnd)
	{
		_parentCoreWnd = parentCoreWnd;
		_loadFailed = false;

		try 
		{
			Vector DSList = _mod.getDSList();
			// A failure here is recorded, so the table's previous rows are not saved.
			_daPanel.setDSList(DSList);
		}
		catch(Exception e)
		{
			_loadFailed = true;
			e.printStackTrace();
		}
	}

	public ModuleEvt okSelected(CoreDialog dialog) throws Exception
	{
		// Returns null in every case; the module is updated only when the panel exists and the
		// last load succeeded.
		if(_daPanel == null || _loadFailed)
		{
			return null;
		}
		Vector DSList = _daPanel.getDSList();
		if(DSList != null)
		{
			 _mod.setDSList(DSList);
		}

		 return null;
	}

	public Vector getDefaultDAs()
	{
		return _mod.getDefaultDSList();
	}

	public int getDefaultDSPort()
	{
		return _mod.getDefaultDSPort();
	}

	public CoreWnd getParentCoreWnd()
	{
		return _parentCoreWnd;
	}

	DAPanel _daPanel;
	PlaceManagerMod _mod;
	I18N _i18n;
	CoreWnd _parentCoreWnd;
	private boolean _loadFailed;
}
