package core.base;

/**
 * A module of the application. CoreImp creates it through its public no-argument constructor,
 * then calls each phase below over all modules in the order added (see
 * CoreImp.instantiateModules), and asks and cleans them up in CoreImp.terminate.
 */
public interface Module
{
	public String getName();

	public String getVersion();

	public String getDescription();

	/** Address that bug reports about this module are mailed to. */
	public String getAuthorAddress();

	public void initialize(Core core) throws Exception;

	public void registerDSTypes() throws Exception;

	public void registerPopupTypes() throws Exception;

	public void addMenus() throws Exception;

	public void addEvtHandlers() throws Exception;

	public void addDSInstances() throws Exception;

	public void getFromCore() throws Exception;

	public void initCompleted();

	public boolean okToTerminate();

	public void preliminaryCleanup() throws Exception;

	public void finalCleanup();
}
