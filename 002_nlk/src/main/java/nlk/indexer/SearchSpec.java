package nlk.indexer;

import java.util.Vector;

/**
 * Struct-like class to hold the various query strings for running
 * against different kinds of servers, plus the other assorted data about 
 * a search (which searches to run and location and type restrictions).
 */
public class SearchSpec {

	public String localQuery;
	public String webQuery;
	public String serverQuery;

	public String rootWebQuery; 
	public String encodedCm;

	public String wsSearchType;
 
	/** 
	 * Indicates whether to run the local search.
	 */
	public boolean searchLocal;

	/**
	 * Indicates whether to run the web search.
	 */
	public boolean searchWeb;

	/**
	 * Indicates whether to run the server search.
	 */
	public boolean searchServer;

	/**
	 * Indicates whether to search the private servers.
	 */
	public boolean searchPrivate;

	public boolean restrictSelected;
	public boolean prohibitedSelected;
	public boolean typeRestrictSelected;
	 
	public Vector restrictedLocations;
	public Vector prohibitedLocations;
	public Vector typeRestrictions;

	/**
	 * Every search kind, the private search included, is on by default. No restrictions are set by
	 * default.
	 */
	public SearchSpec(){
		rootWebQuery = null;
		encodedCm = null;
		wsSearchType = "selection search";
		searchLocal = true;
		searchWeb = true;
		searchServer = true;
		searchPrivate = true;
		restrictSelected = false;
		prohibitedSelected = false;
		typeRestrictSelected = false;
		restrictedLocations = null;
		prohibitedLocations = null;
		typeRestrictions = null;
	}

	/**
	 * The same query is used for the local, server and web searches.
	 */
	public SearchSpec ( String query) {
		this();
		localQuery = query;
		serverQuery = query;
		webQuery = query;
	}

	/**
	 * This constructor does not call this(). So searchPrivate stays false, the restriction flags
	 * stay false, and the restriction Vectors stay null, unlike the defaults above. Note the
	 * parameter order local, server, web.
	 */
	public SearchSpec(
			String localQuery,
			String webQuery,
			String serverQuery,
			String rootWebQuery,
			String encodedCm,
			String wsSearchType,
			boolean searchLocal,
			boolean searchServer,
			boolean searchWeb) {
		this.localQuery = localQuery;
		this.webQuery = webQuery;
		this.serverQuery = serverQuery;

		this.rootWebQuery = rootWebQuery; 
		this.encodedCm = encodedCm;

		this.wsSearchType = wsSearchType;
 
		this.searchLocal = searchLocal;

		this.searchServer = searchServer;

		this.searchWeb = searchWeb;
	}
}
