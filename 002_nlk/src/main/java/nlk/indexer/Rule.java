package nlk.indexer;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.UserInfo;

/**
 *  This class encapsulates the actions that are performed by execution
 * of the rule...
 */
public class Rule implements Serializable
{
	public static final String EMAIL =		"email";
	public static final String MESSAGE =	"message";
	public static final String NOTICE =		"notice";

	public static final String MOVED =				"moved";
	public static final String COPIED =				"copied";
	public static final String LINKEDTO =			"linkedto";
	public static final String DELETED =			"deleted";
	public static final String MODIFIED =			"modified";
	public static final String ANNOTATED =			"annotated";
	public static final String ADDED =				"added";
	public static final String ONCONCEPT =			"onconcept";
	public static final String ONPROPOSITION = 	"onproposition";


	// The resource this rule applies to.
	public ResourceInfo ri = null;

	// Type of action that must be performed to make the rule execute.
	public String condition = "";

	// If the rule is a concept or proposition, this is the query fired to match the condition.
	public String query = "";

	// If the rule is a concept or proposition, these are the results from the query.
	public Vector queryResults = null;

	// The command that executes this rule.
	public String action = "";

	// The information from who set the rule.
	private String userName;
	private String userOrg;
	private String userEmail;
	private String account;
	private String password;

	// The last time the rule was executed.
	private Date executionTime = null;

	public Date getExecutionTime()
	{
		return executionTime;
	}

	public void setExecutionTime( Date executionTime )
	{
		this.executionTime = executionTime;
	}

	public String getQuery()
	{
		return query;
	}

	public void setQuery( String query )
	{
		this.query = query;
	}

	public Vector getQueryResults()
	{
		return queryResults;
	}

	public void setQueryResults( Vector queryResults )
	{
		this.queryResults = queryResults;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName( String userName )
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public String getAccount()
	{
		return account;
	}

	public void setAccount( String account )
	{
		this.account = account;
	}

	public String getUserEmail()
	{
		return userEmail;
	}

	public void setUserEmail( String userEmail )
	{
		this.userEmail = userEmail;
	}

	public String getUserOrg()
	{
		return userOrg;
	}

	public void setUserOrg( String userOrg )
	{
		this.userOrg = userOrg;
	}

	/**
	 *  Constructor for a typical rule.
	 * @param ri The resource this rule applies to.
	 * @param condition The type of action the user must perform to make this rule execute.
	 * @param action The action to be taken when the rule is matched.  This depends on the condition.
	 * @param ui The user who created the rule.
	 */
	public Rule( ResourceInfo ri, String condition, String action, UserInfo ui )
	{
		// Account and password are copied from the user. They later identify the rule's owner in
		// applies(String, String) and in RuleSet.clearRules. ui must be non-null.
		this.ri = ri;
		this.condition = condition;
		this.action = action;
		this.account = ui.getAccount();
		this.password = ui.getPassword();
		query = "";
		queryResults = null;
		userName = ui.getName();
		userOrg = ui.getOrganization();
		userEmail = ui.getEmail();
	}

	/**
	 *  Copy constructor.
	 * @param oldRule The rule to copy.
	 */
	public Rule( Rule oldRule )
	{
		// Shallow copy: ri and the queryResults vector are shared with oldRule, so changes made
		// through either rule are seen by both.
		this.ri = oldRule.ri;
		this.condition = oldRule.condition;
		this.action = oldRule.action;
		this.account = oldRule.getAccount();
		this.password = oldRule.getPassword();
		query = oldRule.getQuery();
		queryResults = oldRule.getQueryResults();
		userName = oldRule.getUserName();
		userOrg = oldRule.getUserOrg();
		userEmail = oldRule.getUserEmail();
		executionTime = oldRule.getExecutionTime();
	}

    /**
     * Overloads rather than overrides equals(Object), so Vector.remove, contains and Hashtable
     * lookups still compare by identity. Only calls with a Rule-typed argument reach this method.
     * It matches on resource id, condition, action, account and password. User name, organisation,
     * email, query and execution time are ignored.
     */
    public boolean equals( Rule rule )
    {
    	if ((ri.getResourceId().equals (rule.ri.getResourceId())) &&
        (condition.equals (rule.condition)) &&
        (action.equals (rule.action)) && (account.equals (rule.getAccount())) &&
        (password.equals (rule.getPassword()))){
    		return true;
    	}

    	return false;
    }

	public ObjectId getServerId()
	{
		return ri.getCachedServerId();
	}

	public boolean applies( String condition )
	{
		// The argument must be non-null, and the match is exact and case-sensitive.
		if (condition.equals( this.condition ))
		{
			return true;
		}

		return false;
	}

	public boolean applies( String account, String password )
	{
		// Both strings must match exactly. A null argument throws.
		if (account.equals( this.account ))
		{
			if (password.equals( this.password ))
			{
				return true;
			}
		}

		return false;
	}

    @Override
	public String toString()
    {
        // executionTime prints as "null" until it is set, which RuleSet.applyRules does on each
        // notification copy.
        return ri.getResourceName()+" has been "+condition+" at time "+executionTime;
    }

}
