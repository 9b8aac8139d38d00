package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.profile.ProfilePanel;

/**
  This event is posted to add a profile panel under the given tab title
  at the given grid row.
 */
public class AddProfilePanelEvt extends ModuleEvt {
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public AddProfilePanelEvt() {
		// The no-argument form leaves _panel and _tabTitle null and _gridy at 0, so these fields
		// must be assigned before posting.
		super(null);
	}
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------
	public AddProfilePanelEvt(Module module,
		ProfilePanel profilePanel,
		String title,
		int gridY)
	{
		// Arguments are stored as given, with no null or range checks.
		super(module);
		_panel = profilePanel;
		_tabTitle = title;
		_gridy = gridY;
	}
	// ---------------------------------------------------------------------------

	// ---[ Properties ]----------------------------------------------------------
	// ---------------------------------------------------------------------------

  public ProfilePanel _panel;
  public String _tabTitle;
  public int _gridy;
}
