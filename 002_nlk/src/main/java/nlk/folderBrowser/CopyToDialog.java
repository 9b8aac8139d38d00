/*
 * Chooser dialog for a copy or move target that adds a permissions checkbox below the standard
 * open-dialog layout. In move mode, a listener on the hierarchy navigator reruns checkPermsEnabled
 * whenever the navigator's list changes. While the chosen destination lies on the source server,
 * the checkbox is locked and forced on. When it does not, the checkbox is unlocked and the user's
 * earlier choice is restored. Callers read the final choice through getCopyPerms.
 */
package nlk.folderBrowser;

import core.base.CoreWnd;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import nlk.base.ObjectId;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.TopEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class CopyToDialog extends OpenDialog
{

	public CopyToDialog(ObjectId srcServerId, FolderFetcher folderFetcher, CoreWnd parent, boolean isMove)
	{
		super(folderFetcher, 2, parent);
		_isMove = isMove;
		_srcServerId = srcServerId;
		if (_isMove)
		{
			_copyPerms.setText(_i18N.getString("movePerms"));
			setTitle(_i18N.getString("moveTo"));
			_hierarchyNav.getModel().addListDataListener(new ListDataListener()
			{
				public void contentsChanged(ListDataEvent e)
				{
					checkPermsEnabled();
				}

				public void intervalAdded(ListDataEvent e)
				{
					checkPermsEnabled();
				}

				public void intervalRemoved(ListDataEvent e)
				{
					checkPermsEnabled();
				}
			});
			// Evaluates the initial destination once, since the listener only fires on later list
			// changes.
			checkPermsEnabled();
		} else
		{
			setTitle(_i18N.getString("copyTo"));
			_copyPerms.setText(_i18N.getString("copyPerms"));
		}
	}

	/**
	 * In move mode with a same-server destination this is always true, because checkPermsEnabled
	 * forces the box selected.
	 */
	public boolean getCopyPerms()
	{
		return _copyPerms.isSelected();
	}

	protected void layoutCustomComponents()
	{
		_i18N = new I18N("nlk.folderBrowser.encodings.CopyToDialog");
		_copyPerms = new JCheckBox();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = 17;
		c.insets = new Insets(5, 13, 2, 13);
		c.fill = 0;
		add(_copyPerms, c, 0, 10, 2, 1);
	}

	/**
	 * Scans the navigator from its last item backwards and stops at the first ViewEntry or
	 * TopEntry. That entry alone decides whether the destination server equals _srcServerId; a
	 * TopEntry of another type, or finding no such entry, counts as a mismatch.
	 */
	private void checkPermsEnabled()
	{
		boolean serversMatch = false;
		for (int i = _hierarchyNav.getItemCount() - 1; i >= 0; i--)
		{
			Object entry = _hierarchyNav.getItemAt(i);
			if (entry instanceof ViewEntry)
			{
				ViewEntry viewEntry = (ViewEntry) entry;
				if (viewEntry.getResourceInfo().getCachedServerId().equals(_srcServerId))
					serversMatch = true;
				break;
			}
			if (entry instanceof TopEntry)
			{
				TopEntry topEntry = (TopEntry) entry;
				if (topEntry.getType() == 1)
				{
					// The local root info is fetched once and cached; if fetching fails the field
					// stays null and the check reports a mismatch.
					if (_localRootResourceInfo == null)
						try
						{
							_localRootResourceInfo = _folderFetcher.getLocalInfo();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					if (_localRootResourceInfo != null)
						serversMatch = _localRootResourceInfo.getCachedServerId().equals(_srcServerId);
				}
				break;
			}
		}

		if (serversMatch)
		{
			// Acting only when the enabled state changes keeps repeated matching events from
			// overwriting _oldSelection with the forced true value.
			if (_copyPerms.isEnabled())
			{
				_oldSelection = _copyPerms.isSelected();
				_copyPerms.setEnabled(false);
				_copyPerms.setSelected(true);
			}
		} else if (!_copyPerms.isEnabled())
		{
			_copyPerms.setSelected(_oldSelection);
			_copyPerms.setEnabled(true);
		}
	}

	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.CopyToDialog");
	private boolean _oldSelection;
	private ObjectId _srcServerId;
	private JCheckBox _copyPerms;
	private boolean _isMove;

}
