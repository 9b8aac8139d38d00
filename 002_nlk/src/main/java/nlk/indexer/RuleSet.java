package nlk.indexer;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.UserInfo;

/**
 *  This class manages and executes a set of rules.  The rules for a resource are first
 * put in a queue.  As notifications are checked, the rules in the Queue are turned into notifications.
 * A user gets a notification once....
 */
public class RuleSet implements Serializable
{
	/**
	 * Every rule is held twice: in allRules and in its resource's list in _ridToRule. Add and
	 * remove paths must update both.
	 */
	Vector allRules = new Vector();

	Hashtable _ridToRule = new Hashtable();

	// maintains a list of notifications to the users...
	Vector _pendingNotifications = new Vector();

	/**
	 *  This removes all of the rules in the set.
	 */
	public void clearRules()
	{
		// Clears both rule indexes. Pending notifications are kept.
		allRules.removeAllElements();
		_ridToRule.clear();
	}

	/**
	 *  Called when we want to reset all of the rules in the vector.
	 */
	private void clearWaitingRules()
	{
		_pendingNotifications.removeAllElements();
	}

	/**
	 *  Looks for a rule in a list.
	 * @param rules the list to look in.
	 * @param r the rule to look for.
	 * @return the rule if found, null otherwise.
	 */
	public Rule findRule( Vector rules, Rule r )
	{
		for (Enumeration ruleEnum = rules.elements(); ruleEnum.hasMoreElements();)
		{
			Rule testRule = (Rule)ruleEnum.nextElement();
			// The Rule-typed argument selects Rule.equals(Rule), so a different instance with the
			// same fields matches. The stored instance is returned.
			if (testRule.equals( r ))
			{
				// We have found the rule. Return it.
				return testRule;
			}
		}
		return null;
	}

	/**
	 *  This method clears all of the rules associated with a user.
	 * @param ui The user whose rules are removed.
	 */
	public void clearRules( UserInfo ui )
	{
		// Iterate over a copy since rules are removed from allRules inside the loop.
		for (Enumeration ruleEnum = new Vector( allRules ).elements(); ruleEnum.hasMoreElements();)
		{
			Rule r = (Rule)ruleEnum.nextElement();
			// A rule belongs to a user only when both account and password match.
			if (r.getAccount().equals( ui.getAccount() ))
			{
				if (r.getPassword().equals( ui.getPassword() ))
				{
					ObjectId rid = r.ri.getResourceId();
					Vector ruleList = (Vector) _ridToRule.get( rid );
					if (ruleList == null)
					{
						System.out.println( "We should have had some rules on this rid" );
					}
					else
					if (ruleList.remove( r ))
					{
						System.out.println( "Successfully deleted the rule" );
						_ridToRule.put( rid, ruleList );
					}
					else
					{
						System.out.println( "Didn't find the rule to delete" );
					}
					// Removal is by identity, which works because r is the stored instance taken
					// from allRules.
					allRules.remove( r );
				}
			}
		}
	}

	/**
	 *  Associates a rule with its resource id.
	 * @param r The rule to associate.
	 */
	private void addRuleToHT( Rule r )
	{
		addToRuleValues( r.ri.getResourceId(), r );
	}

	/**
	 *  Adds a rule to the list kept for a resource id.
	 */
	private void addToRuleValues( ObjectId id, Rule r )
	{
		Vector rules = (Vector) _ridToRule.get( id );

		// The first rule for a resource id creates its list.
		if (rules == null)
      rules = new Vector();

		rules.add( r );

		_ridToRule.put( id, rules );
	}

	/**
	 *  Adds a new rule to the ruleset.
	 * @param r the rule.
	 */
	public void addRule( Rule r )
	{
		addRuleToHT( r );
		allRules.add( r );
	}

	/**
	 *  Returns the rules that apply a given condition.
	 * @param condition A condition that could trigger a rule.
	 */
	public Vector applicableRulesForCondition( String condition )
	{
		Vector rules = new Vector();

		Enumeration e = allRules.elements();
		while (e.hasMoreElements())
		{
			Rule r = (Rule) e.nextElement();
			if (r.applies( condition ))
			{
				rules.add( r );
			}
		}
		return rules;
	}

	/**
	 *  Gets the list of rules to apply to a given rid and condition.
	 * @param rid the ObjectId.
	 * @param condition the condition.
	 */
	public Vector getApplicableRules( ObjectId rid, String condition )
	{
		Vector rules = new Vector();
    // An unknown resource id gives an empty vector, never null.
    Vector applicableRules = (Vector) _ridToRule.get( rid );
    
		if (applicableRules != null)
		{
			Enumeration e = applicableRules.elements();
			while (e.hasMoreElements())
			{
				Rule r = (Rule) e.nextElement();
				if (r.applies( condition ))
				{
					rules.add( r );
				}
			}
		}
		return rules;
	}

	/**
	 *  Queues a timestamped copy of each rule that applies to the given rid and condition
	 * as a pending notification.
	 * @param rid the ObjectId.
	 * @param condition the condition as a String.
	 * @return true if any rule applied.
	 */
	public boolean applyRules( ObjectId rid, String condition )
	{
		boolean isApplied = false;

		for (Enumeration ruleEnum = getApplicableRules( rid, condition ).elements(); ruleEnum.hasMoreElements();)
		{
			Rule r = (Rule) ruleEnum.nextElement();
			// Each notification is a copy stamped with the current time, so the stored rule's
			// execution time never changes and one rule can be queued many times. The copy still
			// shares ri and queryResults with the stored rule.
			Rule copy = new Rule( r );
			copy.setExecutionTime( new Date() );
			System.out.println( "Adding " + r + " to pendingNotifications" );
			_pendingNotifications.addElement( copy );
			isApplied = true;
		}
		return isApplied;
	}

	
	/**
	 *  Returns and removes the pending notifications for a given user.  Iterates over a copy
	 * of the pending list so entries can be removed while looping.
	 * @param ui the user we want to get notifications for.
	 * @return Vector of matching notifications.
	 */
	public Vector getNotifications( UserInfo ui )
	{
		Vector currentNotifications = new Vector();

		Vector rulesAtStart = new Vector( _pendingNotifications );
		
		for (Enumeration e = rulesAtStart.elements(); e.hasMoreElements();)
		{
			Rule r = (Rule) e.nextElement();
			if (r.applies( ui.getAccount(), ui.getPassword() ))
			{
				currentNotifications.add( r );
				// Removed by identity, so each queued copy is returned to its user only once.
				_pendingNotifications.remove( r );
			}
		}
		
		return currentNotifications;
	}

	/**
	 *  This removes a rule from the rule set.
	 * @param r The rule to be removed.
	 */
	public void removeRule( Rule r )
	{
		// Precondition: the resource id must already have a rule list, or rules is null. findRule
		// returns the stored equal instance, so the identity-based removals below hit it. If none
		// is found, both removals are given null and change nothing.
		Vector rules = (Vector) _ridToRule.get( r.ri.getResourceId());
		Rule testRule = findRule( rules, r );

		if (rules.remove( testRule ))
		{
			System.out.println( "Found the rule to delete" );
			_ridToRule.put( r.ri.getResourceId(), rules );
		}
		else
		{
			System.out.println( "could not find the rule to delete" );
		}
		allRules.remove( testRule );
	}
}
