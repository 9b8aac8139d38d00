package core.base;

/**
 * A module voting on whether a menu item is enabled, and its vote when a menu is built.
 */
public class RegisteredVoterInfo
{
	public RegisteredVoterInfo(Module module, String menuSpec, boolean initialVote)
	{
		_module = module;
		_menuSpec = menuSpec;
		_initialVote = initialVote;
	}

	public Module getModule() { return _module; }

	public String getMenuSpec() { return _menuSpec; }

	public boolean getInitialVote() { return _initialVote; }

	private Module _module;
	private String _menuSpec;
	private boolean _initialVote;
}
