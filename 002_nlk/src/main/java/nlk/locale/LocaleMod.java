package nlk.locale;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;

/**
 *  The locale module ("nlk.locale.LocaleMod").
 *  This module identify the user language.<br>
 */
public class LocaleMod implements Module
{
	/**
	 * Gives access to the documentation collection.
	 */
	private I18N _i18n;
	private Core _core;

    /**
     * Initialises and stores the Core reference.
     * @param c The Core interface.
     * @throws Exception The standard exception.
     */
	public void initialize (Core c) throws Exception
	{
		// Rejects a null core before any field is set.
		if (c == null) throw new NullPointerException(
				"core");
		_core = c;
		_thisMod = this;
		// Initializes the documentation collection.
		initI18N();
	}

	/**
	 * Takes care of internationalization.
	 */
	public void initI18N()
	{
		if (_i18n == null) _i18n =
				new I18N("nlk.locale.encodings.LocaleMod");
	}

    /**
     *  Returns the name of the module.
     * @return The name of the module.
     */
	public String getName()
	{
		// Called lazily here because the name may be asked for before initialize has run.
		initI18N();
		return (_i18n.getString("moduleName"));
	}

    /**
     * Returns the version.
     * @return The version of the module as a String.
     */
	public String getVersion()
	{
		final String rev = "$Revision: 1.5 $";
		// Cuts the 11 characters of "$Revision: " and the trailing " $", so "$Revision: 1.5 $"
		// yields "1.5".
		return (rev.substring(11, rev.length() - 2));
	}

    /**
     * Returns the description of the module.
     * @return The description of the module.
     */
	public String getDescription()
	{
		initI18N();
		return (_i18n.getString("moduleDescription"));
	}

    /**
     * Adds all required menu items and handlers.
     * @throws Exception The standard exception.
     */
	public void addMenus() throws Exception
	{
		
	}

    /**
     * Registers the data source types.
     * @throws Exception The standard exception.
     */
	public void registerDSTypes() throws Exception
	{
	}

    /**
     * Registers popup types and handlers for this module.
     * @throws Exception The standard exception.
     */
	public void registerPopupTypes() throws Exception
	{
	}

    /**
     * Adds data sources instances.
     * @throws Exception The standard exception.
     */
	public void addDSInstances() throws Exception
	{
	}

    /**
     * performs all necessary initialisation from core.
     * @throws Exception The standard exception.
     */
	public void getFromCore() throws Exception
	{
	}

    /**
     * All initialisation completed.
     */
	public void initCompleted()
	{
		// Adds the language panel to the profile manager.
		AddProfilePanelEvt evt = new AddProfilePanelEvt (_thisMod, 
			new LanguagePanel (), _i18n.getString("language"), 0);

		// Registers the panel with the profile manager and waits for one reply with a timeout of
		// 10. A missing reply is raised as a NullPointerException and then caught below. An
		// exception carried in the reply is only printed, so a failed registration never stops
		// module start-up.
		try
		{
			EventSynchronizer synchronizer =
				new EventSynchronizer(_core, _thisMod);
			synchronizer.addEventToPost(evt);
			synchronizer.addExpectedReplyEvent(
				new AddProfilePanelRepEvt());
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(10);
			synchronizer.go(0L, 17);
			AddProfilePanelRepEvt rep =
				(AddProfilePanelRepEvt)synchronizer.getReplyEvent();
			if (rep == null)
			{
				throw new NullPointerException("AddProfilePanelRepEvt");
			}
			else if (rep._xcp != null)
				rep._xcp.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Is it ok to terminate the module?.
     * @return True if it is ok to terminate else false.
     */
	public boolean okToTerminate()
	{
		// Always ok to terminate the module.
		return (true);
	}

    /**
     * Cleanup before the module terminates.
     * @throws Exception The standard exception.
     */
	public void preliminaryCleanup() throws Exception
	{
	}

    /**
     * The finalization method of each modules.
     */
	public void finalCleanup()
	{
	}

    /**
     * Returns the developer's e-mail address.
     * @return The e-mail address to this part module.
     */
	public String getAuthorAddress()
	{
		return ("devteam@project.example");
	}

    /**
     * Sets the event evt_handlers.
     * @throws Exception The standard exception.
     */
	public void addEvtHandlers() throws Exception
	{
	}

	/**
	 * Set at construction and again in initialize; it is the source module passed with the posted
	 * events.
	 */
	protected LocaleMod _thisMod = this;
}
