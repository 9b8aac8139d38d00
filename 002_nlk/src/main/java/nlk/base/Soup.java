package nlk.base;

import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupModificationHistory;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.common.SoupUserRegistrationInfo;
import nlk.soup.utils.SoupFilter;
import nlk.soup.utils.SoupUtils;

/**
 * Long Description:
 * - The Soup class is a container and storage for manipulating NLK soup
 * 	 concepts
 *
 * Invariant:
 * - No soup can contain the same userid on the registered user vector, the
 * 	 unregistered permanent member vector, and the unregistered visiting
 *   contributor vector
*/
public class Soup extends Resource
{
	//  The following fields are transient because they must have backing in a hash table
	private transient SoupInfo _soupInfo;
	/**
	 * Holds SOUP_DOES_NOT_EXPIRE (-1) or a day count measured from the calculation start time
	 * below.
	 */
	private transient int _daysUntilSoupExpires;
	/**
	 * Holds -1 until the start time for expiry is fixed.
	 */
	private transient long _soupExpirationCalculationTime;
	private transient ExtVector _soupModificationHistory;
	/**
	 * Keyed by canonical userid; the values are SoupUserRegistrationInfo.
	 */
	private transient ExtHashtable _registeredUsers;
	/**
	 * Holds canonical userids only, and never one also found in the other user containers.
	 */
	private transient ExtVector _unregisteredPermanentMembers;
	private transient ExtVector _unregisteredVisitingContributors;
	private transient boolean _allowNonMembersToJoin;
	private transient boolean _retainWithdrawnCmapsClaims;
	private transient SoupUser _soupOwner;
	private transient ObjectId _soupOwnerCmapResId;


	/**
	 * Creates a Soup based upon the given parameters.
	 */
	public Soup( SoupFilter soupFilter,
								int daysUntilSoupExpires,
								ExtVector unregisteredPermanentUserids,
								ExtVector unregisteredVisitingContributorUserids,
								boolean allowNonMembersToJoin,
								boolean allowAnonymousUserParticipation,
								boolean allowUsersToUnpublishClaims,
								boolean retainWithdrawnCmapsClaims )
	{
		// Number of transient fields backed by the hash table
		super( TRANSIENT_VARIABLE_COUNT );

		_daysUntilSoupExpires = daysUntilSoupExpires;
		_soupExpirationCalculationTime = -1;	// will be set later
		_unregisteredPermanentMembers = new ExtVector();
		_unregisteredVisitingContributors = new ExtVector();

		// Store the canonical forms of the anticipated userids
		if ( unregisteredPermanentUserids != null )
		{
			for ( int i = 0; i < unregisteredPermanentUserids.size(); i++ )
			{
				// Every user container is keyed by canonical userids, so any lookup elsewhere must
				// canonicalize first. Unlike addUser, nothing here rejects a userid that appears
				// in both lists, so callers must keep the two lists disjoint.
				String userid = SoupUtils.toCanonicalForm(
					(String)unregisteredPermanentUserids.elementAt( i ) );

				_unregisteredPermanentMembers.addElement( userid );
			}
		}
		if ( unregisteredVisitingContributorUserids != null )
		{
			for ( int i = 0; i < unregisteredVisitingContributorUserids.size(); i++ )
			{
				String userid = SoupUtils.toCanonicalForm(
					(String)unregisteredVisitingContributorUserids.elementAt( i ) );

				_unregisteredVisitingContributors.addElement( userid );
			}
		}
		_soupInfo = new SoupInfo( soupFilter,
													allowAnonymousUserParticipation,
													allowUsersToUnpublishClaims );
		_allowNonMembersToJoin = allowNonMembersToJoin;
		_retainWithdrawnCmapsClaims = retainWithdrawnCmapsClaims;

		// Create soup modification history container
		_soupModificationHistory = new ExtVector();

		// Create registered user container
		_registeredUsers = new ExtHashtable();

		// Create soup owner user
		_soupOwner = new SoupUser( SOUP_OWNER_PUBLIC_INFO, new ObjectId().toString() );

		// Create the Soup owner cmap resource id 
		_soupOwnerCmapResId = new ObjectId();
	}


	/**
	 * Adds modification history to Soup when soup name is changed
	 *
	 * @param  name  New soup name
	 */
	public void addSoupRenameToHistory( String name )
	{
		if ( name == null ) throw new NullPointerException( "name" );

		// Create and add the rename history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setRenameSoupHistory( name );
		_soupModificationHistory.addElement( smh );
	}


	/**
	 * Changes soup filter and adds the modification history.
	 *
	 * @param  filter  New soup filter
	 */
	public void changeSoupFilter( SoupFilter filter )
	{
		if ( filter == null ) throw new NullPointerException( "filter" );

		// Set the SoupInfo SoupFilter to the new filter
		(_soupInfo).setSoupFilter( filter );

		// Add the soup filter modification history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setChangeSoupFilterTypeHistory( filter );
		_soupModificationHistory.addElement( smh );
	}


	/*
	 * Add the cmap resource id to all the user's joined permanent and visiting cmaps.
	 *
	 * @param   user  The user to join the cmap
	 * @param   cmapResId  The cmap joining
	 * @return  SoupClientInfo for the soup
	 */
	public synchronized SoupClientInfo joinCmap( SoupUser user, ObjectId cmapResId )
		throws SoupXcp
	{
		if ( user == null ) throw new NullPointerException( "user" );
		if ( cmapResId == null ) throw new NullPointerException( "cmapResId" );

		// Get the canonical form of the user's userid
		String userid = SoupUtils.toCanonicalForm( user.getPublicInfo().getUserid() );

		SoupUserRegistrationInfo userRegInfo = getUserRegistrationInfo( user );
		if ( userRegInfo == null )
		{
			// To permanent user or visiting contributor to a registered user...

			if ( _registeredUsers.containsKey( userid ) ||
					 _soupOwner.getPublicInfo().getUserid().equalsIgnoreCase( userid ) )
			{
				// Check to make sure that user is not already a registered user
				throw new SoupXcp( 9, user );
			}
			else if ( _unregisteredPermanentMembers.contains( userid ) )
			{
				// Check to see if user is a permanent member
				_unregisteredPermanentMembers.removeElement( userid );
				userRegInfo = registerUser( user, true );
			}
			else if ( _unregisteredVisitingContributors.contains( userid ) )
			{
				// Check to see if user is a visiting contributor
				_unregisteredVisitingContributors.removeElement( userid );
				userRegInfo = registerUser( user, false );
			}
			else if ( _allowNonMembersToJoin )
			{
				// Register the user as a visiting contributor
				userRegInfo = registerUser( user, false );
			}
			else
			{
				// Someone trying to join without authorization
				throw new SoupXcp( 6,
										user );
			}
		}

		// Add the cmap resource id to the user joined cmaps
		userRegInfo.joinCmap( cmapResId );

		// Joining writes no history entry. The returned info carries the current history size, so
		// the client's next history request starts after this point.
		return getSoupClientInfo();
	}


	/**
	 * Join a copied cmap into the soup container.
	 *
	 * @param   user  The user copying the cmap
	 * @param   copiedCmapResId  The cmap joining
	 * @param   copiedCmapClaims  The list of published claims on the
	 *							copied cmap
	 */
	public synchronized void joinCopiedCmap( SoupUser user,
										ObjectId copiedCmapResId,
										ExtVector copiedCmapClaims )
		throws SoupXcp
	{
		if ( user == null ) throw new NullPointerException( "user" );
		if ( copiedCmapResId == null ) throw new NullPointerException( "cmapResId" );
		if ( copiedCmapClaims == null ) throw new NullPointerException( "publishedUserClaims" );

		SoupUserRegistrationInfo userRegInfo = getUserRegistrationInfo( user );
		if ( userRegInfo == null )
		{
			throw new SoupXcp( 8, user );
		}

		// Add the copied cmap to the joined maps of the user
		userRegInfo.joinCmap( copiedCmapResId );

		// Add all of the claims to the soup
		SoupUserPublicInfo userPublicInfo = user.getPublicInfo();
		for ( int i = 0; i < copiedCmapClaims.size(); i++ )
		{
			SoupProposition claim = (SoupProposition)
				copiedCmapClaims.elementAt( i );
			// Each claim is published under the copied cmap's id and gets its own history entry.
			_soupInfo.publishClaim( claim, userPublicInfo, copiedCmapResId );

			// Create and add the publish claim history
			SoupModificationHistory smh = new SoupModificationHistory();
			smh.setPublishClaimHistory( claim, userPublicInfo, copiedCmapResId );
			_soupModificationHistory.addElement( smh );
		}
	}


	/**
	 * Removes the cmap resource id from all the user's joined permanent and
	 * visiting cmaps.
	 *
	 * @param   user  The user that withdraws the cmap
	 * @param   cmapResId  The id of the cmap withdrawing
	 * @return  ExtVector  The list of claims that
	 *			were withdrawn
	 * @throws  SoupXcp  If permanent user tries to
	 *			withdraw a cmap from the soup
	 */
	public synchronized ExtVector withdrawCmap( SoupUser user, ObjectId cmapResId )
		throws SoupXcp
	{
		if ( user == null ) throw new NullPointerException( "user" );
		if ( cmapResId == null ) throw new NullPointerException( "cmapResId" );

		SoupUserRegistrationInfo userRegInfo = getUserRegistrationInfo( user );
		if ( userRegInfo == null )
		{
			throw new SoupXcp( 8, user );
		}

		// Cannot withdrawn a permanent user
		if ( userRegInfo.isPermanentMember() )
		{
			throw new SoupXcp( 2,
									user );
		}

		// Check to see if the registered user has the cmap id on their
		// joined cmaps container.
		if ( !userRegInfo.isCmapJoined( cmapResId ) )
		{
			throw new SoupXcp( 10, cmapResId );
		}

		// Unpublish the cmap's claims if the retainWithdrawnCmapsClaims flag is
		//  false.
		ExtVector unpublishedClaims = new ExtVector();
		// When claims are retained, an empty vector is returned rather than null. Claims are
		// unpublished before the cmap is dropped from the user's joined maps.
		if ( !_retainWithdrawnCmapsClaims )
		{
			unpublishedClaims = unpublishCmapsClaims( cmapResId );
		}

		// Remove the cmap resource id from the user's joined maps
		userRegInfo.withdrawCmap( cmapResId );

		// If the user has no more cmaps joined, remove the user from soup
		if ( !userRegInfo.hasJoinedCmaps() )
		{
			// Get the canonical form of the user
			String userid = SoupUtils.toCanonicalForm(
				user.getPublicInfo().getUserid() );

			// Unregister the user
			_registeredUsers.remove( userid );

			// Create and add the remove user history
			SoupModificationHistory smh = new SoupModificationHistory();
			// The history keeps the userid as given, not its canonical form.
			smh.setRemoveUserHistory( user.getPublicInfo().getUserid(),
				userRegInfo.isPermanentMember() );
			_soupModificationHistory.addElement( smh );
		}

		return unpublishedClaims;
	}


	/**
	 * Adjusts a user's claim that has been published.  Only the claims that
	 * the user has selected get published.  Any that are not selected will
	 * be unpublished.
	 *
	 * @param   user  The user that has adjusted
	 *			their published claims
	 * @param   cmapResId  The cmap that contains the
	 *			published claims
	 * @param   selectedPublishedClaims  The list
	 *			of claims that the user has selected to publish
	 * @throws  SoupXcp  If the user or cmap id is not known in
	 *			soup or the cmap has not been joined to soup
	 */
	public synchronized void adjustPublishedClaims( SoupUser user,
										ObjectId cmapResId,
										ExtVector selectedPublishedClaims )
		throws SoupXcp
	{
		if ( user == null ) throw new NullPointerException( "user" );
		if ( cmapResId == null ) throw new NullPointerException( "cmapResId" );
		if ( selectedPublishedClaims == null ) throw new NullPointerException( "publishedUserClaims" );

		SoupUserRegistrationInfo userRegInfo = getUserRegistrationInfo( user );
		if ( userRegInfo == null )
		{
			throw new SoupXcp( 8, user );
		}

		// Check to see if the registered user has the cmap id on their
		// joined cmaps container.
		if ( !userRegInfo.isCmapJoined( cmapResId ) )
		{
			throw new SoupXcp( 10, cmapResId );
		}

		// Get claims that previously have been published for the cmap
		ExtHashtable previouslyPublishedClaims = _soupInfo.getClaimsByCmapResId( cmapResId );

		// Publish selected claims if not previously published
		SoupUserPublicInfo userPublicInfo = user.getPublicInfo();
		for ( int i = 0; i < selectedPublishedClaims.size(); i++ )
		{
			SoupProposition claim = (SoupProposition)
				selectedPublishedClaims.elementAt( i );
			String canonicalizedClaim = claim.toCanonicalForm();

			// See if the previously published claim has been setected
			if ( previouslyPublishedClaims == null ||
					 !previouslyPublishedClaims.containsKey( canonicalizedClaim ) )
			{
				_soupInfo.publishClaim( claim, userPublicInfo, cmapResId );

				// Create and add the publish claim history
				SoupModificationHistory smh = new SoupModificationHistory();
				smh.setPublishClaimHistory( claim, userPublicInfo, cmapResId );
				_soupModificationHistory.addElement( smh );
			}
		}

		// Unpublish a previously published claim that has not been selected
		if (previouslyPublishedClaims != null)
		{
			Enumeration previouslyPublishedProps = previouslyPublishedClaims.elements();
			while ( previouslyPublishedProps.hasMoreElements() )
			{

				// Find the proposition in the selected propositions list
				SoupProposition prop = ((PublishedSoupClaim)
					previouslyPublishedProps.nextElement()).getProposition();
				boolean claimInSelectedListFound = false;
				for ( int i = 0; i < selectedPublishedClaims.size(); i++ )
				{
					SoupProposition selectedProp = (SoupProposition)
						selectedPublishedClaims.elementAt( i );
					// This match uses SoupProposition.equals, whereas the publish loop above
					// matches by canonical form.
					if ( prop.equals( selectedProp ) )
					{
						System.out.println( "claim in list:" + prop );
						claimInSelectedListFound = true;
						break;
					}
				}

				// If the proposition was not found, unpublish it
				if ( !claimInSelectedListFound )
				{
					_soupInfo.unpublishClaim( prop, cmapResId );

					// Create and add the unpublish claim history
					SoupModificationHistory smh = new SoupModificationHistory();
					smh.setUnpublishClaimHistory( prop, cmapResId );
					_soupModificationHistory.addElement( smh );
				}
			}
		}

		return;
	}


	/**
	 * Publishes the claim into the soup for the map and user.
	 *
	 * @param   claim  The claim being published
	 * @param   user  The user publishing the claim
	 * @param   cmapResId  The cmap that user is publishing claim from
	 * @throws  SoupXcp  If the user or cmap id is not known in
	 *			soup or the cmap has not been joined to soup
	 */
	public synchronized void publishClaim( SoupProposition claim,
										SoupUser user,
										ObjectId cmapResId )
		throws SoupXcp
	{
		if ( claim == null ) throw new NullPointerException( "claim" );
		if ( user == null ) throw new NullPointerException( "user" );
		if ( cmapResId == null ) throw new NullPointerException( "cmapResId" );

		// Check to see if someone other than the soup owner is requesting this service
		if ( !user.equals( _soupOwner ) )
		{
System.out.println( "user=" + user );
			// Check to see if anonymous users are allowed to participate in the soup
			if ( user.getPublicInfo().isAnonymousParticipationMode() &&
					 !_soupInfo.allowAnonymousUserParticipation() )
			{
				throw new SoupXcp( 7, user );
			}

			SoupUserRegistrationInfo userRegInfo = getUserRegistrationInfo( user );
			if ( userRegInfo == null )
			{
				throw new SoupXcp( 8, user );
			}

			// Check to see if the registered user has the cmap id on their
			// joined cmaps container.
			if ( !userRegInfo.isCmapJoined( cmapResId ) )
			{
				throw new SoupXcp( 10, cmapResId );
			}
		}

		// Publish the claim
		_soupInfo.publishClaim( claim, user.getPublicInfo(), cmapResId );

		// Create and add the publish claim history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setPublishClaimHistory( claim, user.getPublicInfo(), cmapResId );
		_soupModificationHistory.addElement( smh );
	}


	/**
	 * Remove cmap id from claim's publishers.
	 * If only entry for claim, then remove claim too.
	 *
	 * @param   claim  The claim being un-published
	 * @param   user  The user asking for un-publish
	 * @param   cmapResId  The cmap that user is asking
	 		to un-publish claim from
	 * @return  SoupDTInfo  The discussion
	 		thread info for the published claim
	 * @throws  SoupXcp  If no such claim exists in the soup,
	 			the user is not an owner of the published claim
	 			or the user is not registered in the soup
	 */
	public synchronized SoupDTInfo unpublishClaim( SoupProposition claim,
										SoupUser user,
										ObjectId cmapResId )
		throws SoupXcp
	{
		if ( claim == null ) throw new NullPointerException( "claim" );
		if ( user == null ) throw new NullPointerException( "user" );
		if ( cmapResId == null ) throw new NullPointerException( "cmapResId" );


		// Check to see if someone other than the soup owner is asking for the service
		if ( !user.equals( _soupOwner ) )
		{
			// Check to see if users can ask for the service
			if ( !_soupInfo.allowUsersToUnpublishClaims() )
			{
				throw new SoupXcp( 5, user );
			}

			// Check to see if registered users has joined cmap to be withdraw
			SoupUserRegistrationInfo userRegInfo = getUserRegistrationInfo( user );
			if ( userRegInfo == null )
			{
				throw new SoupXcp( 8, user );
			}

			// Check to see if the registered user has the cmap id on their
			// joined cmaps container.
			if ( !userRegInfo.isCmapJoined( cmapResId ) )
			{
				throw new SoupXcp( 10, cmapResId );
			}
		}

		SoupDTInfo removedDT = _soupInfo.unpublishClaim( claim, cmapResId );

		// Create and add the unpublish claim history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setUnpublishClaimHistory( claim, cmapResId );
		_soupModificationHistory.addElement( smh );

		return removedDT;
	}


	/**
	 * Unpublished every claim for the given cmap.
	 *
	 * @param   cmapResId  The cmap being
	 			asked to un-publish claims from
	 * @return  ExtVector  The list of claims
	 			wihtdrawn with the cmap
	 * @throws  SoupXcp  If no such claim exists in the soup
	 */
	public synchronized ExtVector unpublishCmapsClaims( ObjectId cmapResId )
		throws SoupXcp
	{
		if ( cmapResId == null ) throw new NullPointerException( "cmapResId" );

		// ASSUME: fact that service is being call is all the verification that is needed

		// Remove all the claims for cmap from the soup
		ExtVector removedClaims = _soupInfo.unpublishCmapsClaims( cmapResId );

		// Create and add the unpublish cmap's claims modification history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setUnpublishCmapsClaimsHistory( cmapResId );
		_soupModificationHistory.addElement( smh );

		return removedClaims;
	}


	/**
	 * Switches the proposition being published for the given cmap
	 *
	 * @param   newProposition  The new proposition to published
	 * @param	user  The user asking for service
	 * @param   cmapResId  The cmap that was original publishing
	 		the overwritten claim
	 * @throws  SoupXcp  If no such claim exists in the soup,
	 			the user is not an owner of the published claim
	 			or the user is not registered in the soup
	 */
	public synchronized void switchPublishedProposition( SoupProposition
										newProposition,
										SoupUser user,
										ObjectId cmapResId )
		throws SoupXcp
	{
		if ( newProposition == null ) throw new NullPointerException( "claim" );
		if ( user == null ) throw new NullPointerException( "user" );
		if ( cmapResId == null ) throw new NullPointerException( "cmapResId" );

		// Check to see if the user is registered
		SoupUserRegistrationInfo userRegInfo = getUserRegistrationInfo( user );
		if ( userRegInfo == null )
		{
			throw new SoupXcp( 8, user );
		}

		// Check to see if registered user has joined cmap for service
		if ( !userRegInfo.isCmapJoined( cmapResId ) )
		{
			throw new SoupXcp( 10, cmapResId );
		}

		// Switch the proposition for the cmap and publish it
		_soupInfo.switchPublishedProposition( newProposition, cmapResId );

		// Create and add the switch published proposition modification history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setSwitchPublishedPropositionHistory( newProposition, cmapResId );
		_soupModificationHistory.addElement( smh );
	}


	/**
	 * Remove a claim from the Soup.
	 *
	 * @param   claim  The claim being removed
	 * @param   user  The user asking for
	 			removal of the claim
	 * @return	The discussion threads that were
	 			removed with the claim 
	 * @throws  SoupXcp  If no such claim exists in the soup,
	 			the user is not an owner of the published claim
	 			or the user is not registered in the soup
	 */
	public synchronized SoupDTInfo removeClaim( SoupProposition claim,
										SoupUser user )
		throws SoupXcp
	{
		if ( claim == null ) throw new NullPointerException( "claim" );
		if ( user == null ) throw new NullPointerException( "user" );

		// Check for authorized user
		if ( !user.equals( _soupOwner ) &&
			(getUserRegistrationInfo( user ) == null) )
		{
			throw new SoupXcp( 8, user );
		}

		// Remove the claim and discussion thread from soup
		SoupDTInfo removedDiscussionThread =
			_soupInfo.removeClaim( claim );

		// Create and add the remove claim history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setRemoveClaimHistory( claim );
		_soupModificationHistory.addElement( smh );

		return removedDiscussionThread;
	}


	/**
	 * Delete a claim that a publisher has withdrawn their publishing.
	 *
	 * @param   claim  The claim being deleted
	 * @param   user  The user asking for
	 			deletion of the claim
	 * @param   cmapResId  The map that the prop and user
	 *			mapped to as a should-be publishing source
	 * @throws  SoupXcp  If the user is not registered in the soup
	 */
	public synchronized void deleteUserClaim( SoupProposition claim,
												SoupUser user,
												ObjectId cmapResId )
		throws SoupXcp
	{
		if ( claim == null ) throw new NullPointerException( "claim" );
		if ( user == null ) throw new NullPointerException( "user" );

		// Check for authorized user
		if ( getUserRegistrationInfo( user ) == null )
		{
			throw new SoupXcp( 8, user );
		}

		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setDeleteUserClaimHistory( claim, cmapResId );
		_soupModificationHistory.addElement( smh );

		return;
	}


	/**
	 * Add a discussion thread with the claim as the top node.
	 *
	 * @param   info  The discussion
	 			thread information
	 * @param   claim  The claim
	 				to map the discussion thread with
	 * @param   user  The user asking for the service
	 	 * @throws  SoupXcp  If the claim is not known in the soup,
	 			the user was not authorized to access the soup,
				or if the user is not registered with the soup
	 */
	public synchronized void addDiscussionThread( SoupDTInfo info,
													SoupProposition claim,
													SoupUser user )
		throws SoupXcp
	{
		if ( info == null ) throw new NullPointerException( "dtInfo" );
		if ( claim == null ) throw new NullPointerException( "claim" );
		if ( user == null ) throw new NullPointerException( "user" );

		// Check for authorized user
		if ( !user.equals( _soupOwner ) &&
			(getUserRegistrationInfo( user ) == null) )
		{
			throw new SoupXcp( 8, user );
		}

		// Put the new discussion thread info with the claim into soup
		_soupInfo.addDiscussionThread( info, claim );

		// Create and add the add discussion thread history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setAddDiscussionThreadHistory( info, claim );
		_soupModificationHistory.addElement( smh );

	}


	/**
	 * Remove a discussion thread from the soup
	 *
	 * @param   claim  The claim
		 * @param   user  The user asking for the service
	 	 * @throws  SoupXcp  If the claim is not known in the soup,
	 			the user was not authorized to access the soup,
				or if the user is not registered with the soup
	 */
	public synchronized SoupDTInfo removeDiscussionThread( SoupProposition claim,
															SoupUser user )
		throws SoupXcp
	{
		if ( claim == null ) throw new NullPointerException( "claim" );
		if ( user == null ) throw new NullPointerException( "user" );

		// Check for authorized user
		if ( !user.equals( _soupOwner ) &&
			(getUserRegistrationInfo( user ) == null) )
		{
			throw new SoupXcp( 8, user );
		}

		// Remove the discussion thread info with the claim from soup
		SoupDTInfo removedDiscussionThread =
			_soupInfo.removeDiscussionThread( claim );

		// Create and add the remove discussion thread history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setRemoveDiscussionThreadHistory( claim );
		_soupModificationHistory.addElement( smh );

		return removedDiscussionThread;
	}


	/**
	 * Changes the permission for allowing or disallowing non registered
	 * members from joining the soup.
	 *
	 * @param   allowNonmemJoin  If true, then non-registered members
	 		are allowed to join the soup without approval.
	 */
	public void changeNonMemberJoinPermission( boolean allowNonmemJoin )
	{
		// Set the allow non-members to join flag
		setAllowNonMembersToJoin( allowNonmemJoin );
	}


	/**
	 * Changes the permission for allowing or disallowing anonymous
	 * member participation.
	 *
	 * @param   allowAnonymousParticipation  If true, then anonymous members
	 		are allowed to particpate in the collaborative construction of the given
	 		soup.
	 */
	public void changeAnonymousParticipationPermission( boolean allowAnonymousParticipation )
	{
		// The change is recorded in history so clients that replay it pick up the new permission.
		_soupInfo.setAllowAnonymousUserParticipation( allowAnonymousParticipation );

		// Create and add the anonymous participation permission history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setChangeAnonymousParticipationPermission( allowAnonymousParticipation );
		_soupModificationHistory.addElement( smh );
	}


	/**
	 * Changes the permission for allowing or disallowing users from being
	 * able to unpublish their claims.
	 *
	 * @param   allowUserUnpublishClaims  If true, then users may unpublish claims
	 */
	public void changeUserUnpublishClaimsPermission( boolean allowUserUnpublishClaims )
	{
		_soupInfo.setAllowUsersToUnpublishClaims( allowUserUnpublishClaims );

		// Create and add the user unpublish claims permission history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setChangeUserUnpublishClaimsPermission( allowUserUnpublishClaims );
		_soupModificationHistory.addElement( smh );
	}


	/**
	 * Changes the permission for whether withdrawan user's claims are retained
	 * in the soup after the withdrawal.  Note: The user must not be a permanent
	 * member of the soup.
	 *
	 * @param   retainWithdrawnCmapsClaims  If true, then withdrawn cmap's claims
	 		are still retained in the soup.
	 */
	public void changeRetainWithdrawnCmapsClaimsPermission( boolean retainWithdrawnCmapsClaims )
	{
		// Set the retain withdrawn cmaps claims flag
		setRetainWithdrawnCmapsClaims( retainWithdrawnCmapsClaims );
	}


	/**
	 * Adds a user into Soup as anticipated.
	 *
	 * @param   userid  Userid of the user that you are anticipating
	 			will join the given cmap
	 * @param   isPermanentMember  If true, the user is a permenant member
	 */
	public synchronized void addUser( String userid, boolean isPermanentMember )
		throws SoupXcp
	{
		if ( userid == null ) throw new NullPointerException( "userid" );

		// Get the canonical form of the userid
		String canonicalUserid = SoupUtils.toCanonicalForm( userid );

		// Check to see if the user is already in the soup
		if ( _unregisteredPermanentMembers.contains( canonicalUserid ) ||
			 _unregisteredVisitingContributors.contains( canonicalUserid ) ||
			 _registeredUsers.containsKey( canonicalUserid ) ||
			 (_soupOwner.getPublicInfo().getUserid().equalsIgnoreCase( canonicalUserid )) )
		{
			throw new SoupXcp( 9 );
		}

		if ( isPermanentMember )
		{
			// Add the user into the unregistered permanent members
			_unregisteredPermanentMembers.addElement( canonicalUserid );
		}
		else
		{
			// Add the user into the unregistered visiting contributor vector
			_unregisteredVisitingContributors.addElement( canonicalUserid );
		}

		// Create and add the add user history
		SoupModificationHistory smh = new SoupModificationHistory();
		// The history gets the userid as given; the lists get the canonical form.
		smh.setAddUserHistory( userid, isPermanentMember );
		_soupModificationHistory.addElement( smh );
	}


	/**
	 * Removes a user from the soup and all their claims.
	 *
	 * @param   userid  Userid of the user that you are removing
	 			from the soup
	 * @return ExtVector the list of claims removed because of the removal of user
	 */
	public synchronized ExtVector removeUser( String userid, boolean isPermanentMember )
		throws SoupXcp
	{
		if ( userid == null ) throw new NullPointerException( "userid" );

		// Get the canonical form of the userid
		String canonicalUserid = SoupUtils.toCanonicalForm( userid );

		// Decide if the unregistered user is a permanent member
		if ( isPermanentMember )
		{
			// Try to remove from unregistered permanent members
			if ( _unregisteredPermanentMembers.removeElement( canonicalUserid ) )
			{
				// No claims would be associated with this permission only record
				return null;
			}
		}
		else
		{
			// Try to remove from unregistered visiting contributors
			if ( _unregisteredVisitingContributors.removeElement( canonicalUserid ) )
			{
				// No claims would be associated with this permission only record
				return null;
			}
		}


		// Remove the userid from the registered users
		ExtVector userClaims = removeRegisteredUser( userid );


		// Create and add the remove user history
		SoupModificationHistory smh = new SoupModificationHistory();
		smh.setRemoveUserHistory( userid, isPermanentMember );
		_soupModificationHistory.addElement( smh );

		return userClaims;
	}


	/**
	 * Changes the permission status of the user.
	 *
	 * @param   userid  Userid of the user that you are changing
	 * @param   isPermanentMember  The user is to be changed to be a permenant member
	 */
	public synchronized void changeUserType( String userid, boolean isPermanentMember )
		throws SoupXcp
	{
		if ( userid == null ) throw new NullPointerException( "userid" );

		// Get the canonical form of the userid
		String canonicalUserid = SoupUtils.toCanonicalForm( userid );

		// Get the user and see if he is registered
		SoupUserRegistrationInfo userRegInfo = (SoupUserRegistrationInfo)_registeredUsers.get(canonicalUserid);
		// A registered user's type changes in place, and no history entry is recorded for any type
		// change.
		if ( userRegInfo != null )
		{
			// Set the new permission on the registered user
			userRegInfo.setIsPermanentMember( isPermanentMember );
			return;
		}

		// Check to see if the userid is in the unregistered permanent members group
		if ( _unregisteredPermanentMembers.contains( canonicalUserid ) )
		{
			// Moving between the anticipated lists removes before adding, keeping the userid in
			// only one list.
			if ( !isPermanentMember )
			{
				// Move user from permanent to contributor group
				_unregisteredPermanentMembers.removeElement( canonicalUserid );
				_unregisteredVisitingContributors.addElement( canonicalUserid );
			}
			return;
		}

		// Check to see if the userid is in the unregistered visiting contributors group
		if ( _unregisteredVisitingContributors.contains( canonicalUserid ) )
		{
			if ( isPermanentMember )
			{
				// Move user from contributor to permanent group
				_unregisteredVisitingContributors.removeElement( canonicalUserid );
				_unregisteredPermanentMembers.addElement( canonicalUserid );
			}
			return;
		}

		// User was not found int the soup
		throw new SoupXcp( 8, userid );
	}


	/**
	 * Registers the anticipated user into a registered user (makes them an
	 * official registered user of the soup).
	 *
	 * @param   user  The user to register in the soup
	 * @return  The registered user information
	 */
	private synchronized SoupUserRegistrationInfo registerUser( SoupUser user, boolean isPermanentMember )
	{
		// Get the canonical form of the userid
		String userid = SoupUtils.toCanonicalForm( user.getPublicInfo().getUserid() );

		// Create the registered user with joined maps Hashtable
		SoupUserRegistrationInfo userRegInfo =
			new SoupUserRegistrationInfo( user, isPermanentMember );

		// Add the registered user to the registered user container
		_registeredUsers.put( userid, userRegInfo );

		// Return the registered user information
		return userRegInfo;
	}


	/**
	 * Returns a SoupUser  if the given SoupUser  is already registered in
	 * the soup, else null is returned.
	 *
	 * @param   user  The user's information to check for
	 * @return  SoupUserRegistrationInfo if the SoupUser  is already
	 		registered otherwise null is returned.
	 */
	private synchronized SoupUserRegistrationInfo getUserRegistrationInfo( SoupUser user )
	{
		// Get the canonical form of the userid
		String userid = SoupUtils.toCanonicalForm( user.getPublicInfo().getUserid() );

		// Get the user and see if he is registered
		SoupUserRegistrationInfo userRegInfo = (SoupUserRegistrationInfo)_registeredUsers.get(userid);
		if ( userRegInfo == null )
		{
			return null;
		}

		// Check to see if the passwords (secret ids) are the same
		if ( !userRegInfo.getSoupUser().getPassword().equals( user.getPassword() ) )
		{
			return null;
		}

		// The passwords were the same, so return the user registration info
		return userRegInfo;
	}


	/**
	 * Remove the registered user from the soup and the joined cmaps from
	 * published claims.
	 *
	 * @param   userid  Userid of the user that you are removing
	 			from the soup
	 */
	private ExtVector removeRegisteredUser( String userid )
		throws SoupXcp
	{
		if ( userid == null ) throw new NullPointerException( "userid" );

		// Get the canonical form of the userid
		userid = SoupUtils.toCanonicalForm( userid );

		// Remove the user from the registered user container
		SoupUserRegistrationInfo userRegInfo = (SoupUserRegistrationInfo)
			_registeredUsers.remove( userid );
		if ( userRegInfo == null )
		{
			// User is not registered in the soup
			throw new SoupXcp( 8 );
		}

		// Vector to contain the removed claims and their discussion threads
		ExtVector removedClaims = new ExtVector();

		//  Unpublish all of the user's claims if the _retainWithdrawnCmapsClaims is false.
		if ( !_retainWithdrawnCmapsClaims )
		{
			// Joined-cmap keys are id strings, which is why each is wrapped in a new ObjectId.
			// Their values are ObjectIds, as getClaimsByUserId reads them. The claims of all cmaps
			// are gathered into one vector.
			Enumeration cmapResIds = userRegInfo.getJoinedCmaps().keys();
			while ( cmapResIds.hasMoreElements() )
			{
				// Unpublish that cmap's claims
				ExtVector unpublishedClaims = unpublishCmapsClaims( new
					ObjectId( (String)cmapResIds.nextElement() ) );
				for ( int i = 0; i < unpublishedClaims.size(); i++ )
				{
					removedClaims.addElement( unpublishedClaims.elementAt( i ) );
				}
			}
		}

		// This is empty when withdrawn claims are retained; the user is removed either way.
		return removedClaims;
	}


	/**
	 * Returns an Object that contains the modification history that will
	 * allow other users to update their information appropriately.
	 * The index identifies where the modification instruction history starts.
	 *
	 * @param   index  The index determines where to start the vector
	 * @param   user  The user asking for the service
	 * @return  Object  The modification history from the index on
	 * @throws  SoupXcp  If the user was not authorized to access
	 			sthe soup, or if the user is not registered with the soup
	 */
	public synchronized Object getSoupModificationHistory( int index, SoupUser
											user )
		throws SoupXcp
	{
		if ( user == null ) throw new NullPointerException( "user" );

		// Check for authorized user
		if ( !user.equals( _soupOwner ) &&
			(getUserRegistrationInfo( user ) == null) )
		{
			throw new SoupXcp( 8, user );
		}

		// An index equal to the history size is accepted and returns an empty vector. This is the
		// normal answer for a client that is already up to date.
		if ( index < 0 || index > _soupModificationHistory.size() )
		{
			// Tell developer of problem
			System.out.println( "Soup::getSoupModificationHistory: invalid " +
				"index size of " + index );
			throw new InvalidParameterException( "index" );
		}

		// Add all of the modification instructions to the vector
		ExtVector instructions = new ExtVector();
		for ( int i = index; i < _soupModificationHistory.size(); i++ )
		{
			instructions.addElement( _soupModificationHistory.elementAt( i ) );
		}

		return instructions;
	}


	/**
	 * Returns the size of the soup modification history
	 *
	 * @return  int  The size of the soup modificaiton history for this Soup
	 */
	public synchronized int getSoupModificationHistorySize()
	{
		return _soupModificationHistory.size();
	}


	/**
	 * Returns the SoupInfo for the Soup.
	 *
	 * @return  SoupInfo  The soup information
	 */
	public synchronized SoupInfo getSoupInfo()
	{
		return _soupInfo;
	}


	/**
	 * Gets the SoupClientInfo to the user for when they open the soup.
	 *
	 * @param	user  The user asking for the service
	 * @return	SoupClientInfo  If a user is requesting the SoupClientInfo
		 * @throws  SoupXcp  If the user was not authorized to access
	 			the soup, or if the user is not registered with the soup
	 */
	public synchronized SoupClientInfo getSoupClientInfo( SoupUser user )
	 throws SoupXcp
	{
		if ( user == null ) throw new NullPointerException( "user" );

		// Check for authorized user
		if ( getUserRegistrationInfo( user ) == null )
		{
			throw new SoupXcp( 8, user );
		}

		return getSoupClientInfo();
	}

	/**
	 * Gets the SoupClientInfo for soup owner
	 */
	private SoupClientInfo getSoupClientInfo()
	{
		// Get the index of the current version of the instruction size for the soup
		int instructionIndex = getSoupModificationHistorySize();
		// The index is the history size at this moment. The client later passes it to
		// getSoupModificationHistory to receive only the entries added after it.
		return new SoupClientInfo( _soupInfo, instructionIndex );
	}

	/**
	 * If the soup is set to expire.
	 *
	 * @return  Returns if the soup is set to expire.
	 */
	public synchronized boolean isSoupSetToExpire()
	{
			// SOUP_DOES_NOT_EXPIRE is -1; any other day count, including 0, means the soup
			// expires.
			if ( _daysUntilSoupExpires != SOUP_DOES_NOT_EXPIRE )
			{
				return true;
			}

			return false;
	}


	/**
	 * If the soup has expired.
	 *
	 * @return  Returns if the soup is expired.
	 */
	public synchronized boolean isSoupExpired()
	{
		if ( _daysUntilSoupExpires == SOUP_DOES_NOT_EXPIRE )
		{
			// Soup does not expire
			return false;
		}

		// Because of the rounding up, this is true only when no milliseconds remain, and also for
		// any later day count.
		if ( getActualDaysUntilSoupExpires() <= SOUP_EXPIRED )
		{
			return true;
		}

		return false;
	}


	/**
	 * Gets the actual number of days until the soup expires from the time it was created.
	 *
	 * @return  Integer  The number of days until the soup is expires, if set
	 * 			If the soup does not expire, then integer value is -1.
	 */
	public synchronized int getActualDaysUntilSoupExpires()
	{
		// A soup that never expires returns -1 without touching the cached start time.
		if ( _daysUntilSoupExpires == SOUP_DOES_NOT_EXPIRE )
		{
			return SOUP_DOES_NOT_EXPIRE;
		}

		// The constructor leaves this at -1. The first call fills it from the time the resource
		// was added and keeps it, so every later call counts from the same start.
		if ( _soupExpirationCalculationTime < 0 )
		{
			_soupExpirationCalculationTime =
				getResourceInfoRef().getTimeResourceAddedRef().getTime();
		}

		// Get number of milliseconds until expiration
		double msUntilExpiration =
			(double)_daysUntilSoupExpires * MS_PER_DAY;
		// Remaining time is measured from the cached start time, not from now. Example: 7 days =
		// 604,800,000 ms; created at T and now at T + 2.5 days (216,000,000 ms), this gives
		// 388,800,000 ms, which is 4.5 days.
		double msFromCreationToExpiration = (double)
			_soupExpirationCalculationTime+msUntilExpiration-
			System.currentTimeMillis();

		Double daysUntilExpirationDouble = new Double(
			 msFromCreationToExpiration/(double)MS_PER_DAY);
		// Rounding up counts any part of a day as a whole day, so 4.5 gives 5. A soup only reaches
		// 0 once its expiry moment has been reached or passed.
		double daysUntilExpirationDoubleVal = Math.ceil(
			daysUntilExpirationDouble.doubleValue() );
		Double newDaysUntilExpirationDouble =
			new Double( daysUntilExpirationDoubleVal );
		// Past expiry the value goes negative: -0.25 days rounds up to 0, and -1.5 rounds up to
		// -1. A result of -1 therefore does not on its own mean the soup never expires;
		// isSoupSetToExpire tells the two apart.
		int newDaysUntilExpiration = newDaysUntilExpirationDouble.intValue();

		return newDaysUntilExpiration;
	}


	/**
	 * Returns if the given userid is a permanent member of this soup.
	 *
	 * @param  userid  The userid of the user to check for
	 */
	public boolean isUserPermanentMember( String userid )
	{
		// Get the canonical form of the userid
		userid = SoupUtils.toCanonicalForm( userid );

		// Get the registered user information
		SoupUserRegistrationInfo userRegInfo = (SoupUserRegistrationInfo)
			_registeredUsers.get( userid );

		if ( userRegInfo != null )
		{
			// The user is a registered user

			return userRegInfo.isPermanentMember();
		}

		// Check to see if the unregistered permanent member has the userid
		if ( _unregisteredPermanentMembers.contains( userid ) )
		{
			// The user is an unregistered permanent member
			return true;
		}

		// User was not found in the soup
		return false;
	}

	/**
	 * Return a Hashtable of registered user ids and the joined cmap
	 * resource ids they have associated with this SOUP.
	 *
	 * @return  Hashtable  Where key=userid, value=joined cmaps of the user
	 */
	public Hashtable getRegisteredUsersJoinedCmapIds()
	{
		// Hashtable of userid & joined cmapResIds
		Hashtable regUsersJoinedCmapIds = new Hashtable();

		// Collecting userids & maps into hashtable
		Enumeration regUsersPublishedClaims = _registeredUsers.keys();
		while ( regUsersPublishedClaims.hasMoreElements() )
		{
			String nextUserid = (String)regUsersPublishedClaims.nextElement();

			SoupUserRegistrationInfo soupUser = (SoupUserRegistrationInfo)
				_registeredUsers.get( nextUserid );

			// The result is keyed by the userid as the user gave it, not by the canonical key of
			// _registeredUsers.
			regUsersJoinedCmapIds.put(
				soupUser.getSoupUser().getPublicInfo().getUserid(),
				soupUser.getJoinedCmaps() );
		}

		return regUsersJoinedCmapIds;
	}

	/**
	 * Returns the list of registered user ids.
	 *
	 * @return  Vector  Of userid String objects
	 */
	public Vector getRegisteredUserids()
	{
		// Vector of userids
		Vector regUserids = new Vector();

		// Collecting userids into the vector
		Enumeration regUsersPublishedClaims = _registeredUsers.keys();
		while ( regUsersPublishedClaims.hasMoreElements() )
		{
			String nextUserid = (String)regUsersPublishedClaims.nextElement();
			SoupUserRegistrationInfo soupUser = (SoupUserRegistrationInfo)
				_registeredUsers.get( nextUserid );
			regUserids.addElement(
				soupUser.getSoupUser().getPublicInfo().getUserid() );
		}

		return regUserids;
	}

	/**
	 * Returns the list of permanent member user ids.
	 *
	 * @return  Vector  Of userid String objects
	 */
	public Vector getPermanentMemberUserids()
	{
		// Vector of permanent member userids
		Vector permanentMemberUserids = new Vector();

		// Add the registered user ids who are permanent members
		Enumeration regUsersPublishedClaims = _registeredUsers.keys();
		while ( regUsersPublishedClaims.hasMoreElements() )
		{
			String nextUserid = (String)regUsersPublishedClaims.nextElement();
			SoupUserRegistrationInfo soupUser = (SoupUserRegistrationInfo)
				_registeredUsers.get( nextUserid );

			if ( soupUser.isPermanentMember() )
			{
				permanentMemberUserids.addElement(
					soupUser.getSoupUser().getPublicInfo().getUserid() );
			}
		}

		// Add all the unregistered members who are permanent members
		for ( int i = 0; i < _unregisteredPermanentMembers.size(); i++ )
		{
			// Anticipated userids are stored in canonical form, whereas registered ones above come
			// back as the user gave them, so the result mixes both forms.
			permanentMemberUserids.addElement(
				_unregisteredPermanentMembers.elementAt( i ) );
		}

		return permanentMemberUserids;
	}

	/**
	 * Returns the list of visiting contributor user ids.
	 *
	 * @return  Vector  Of userid String objects
	 */
	public Vector getVisitingContributorUserids()
	{
		// Vector of visiting contributor userids
		Vector visitingContributorUserids = new Vector();

		// Add the registered user ids who are visiting contributors
		Enumeration regUsersPublishedClaims = _registeredUsers.keys();
		while ( regUsersPublishedClaims.hasMoreElements() )
		{
			String nextUserid = (String)regUsersPublishedClaims.nextElement();
			SoupUserRegistrationInfo soupUser = (SoupUserRegistrationInfo)
				_registeredUsers.get( nextUserid );

			if ( !soupUser.isPermanentMember() )
			{
				visitingContributorUserids.addElement(
					soupUser.getSoupUser().getPublicInfo().getUserid() );
			}
		}

		// Collect all the unregistered user ids who are visiting contributors
		for ( int i = 0; i < _unregisteredVisitingContributors.size(); i++ )
		{
			visitingContributorUserids.addElement(
				_unregisteredVisitingContributors.elementAt( i ) );
		}

		return visitingContributorUserids;
	}

	/**
	 * Return a Hashtable of the given user's claims.
	 *
	 * @return  Hashtable  Where key=canonical claim, value=PublishedSoupClaim
	 */
	public ExtHashtable getClaimsByUserId( String userid )
	{
		// Return the claims published by the soup owner
		if ( userid.equalsIgnoreCase(
				_soupOwner.getPublicInfo().getUserid() ) )
		{
			// The owner's claims are copied into a new table, so callers can change the result
			// without touching SoupInfo's tables; the claim objects themselves are shared.
			ExtHashtable soupOwnerClaims = new ExtHashtable();
			Enumeration claimsElements = _soupInfo.getClaimsByCmapResId(
				_soupOwnerCmapResId ).keys();
			ExtHashtable claimsHashtable = _soupInfo.getClaimsByCmapResId(
				_soupOwnerCmapResId );
			while ( claimsElements.hasMoreElements() )
			{
				String nextCanonicalForm = (String)claimsElements.nextElement();
				soupOwnerClaims.put( nextCanonicalForm,
														claimsHashtable.get( nextCanonicalForm ) );
			}

			return soupOwnerClaims;
		}

		// Get the canonical form of the userid
		userid = SoupUtils.toCanonicalForm( userid );

		// Other Soup users cmaps claims
		Enumeration regUserJoinedCmaps =
			( (SoupUserRegistrationInfo)
			_registeredUsers.get( userid ) ).getJoinedCmaps().elements();

		ExtHashtable cmapClaims = new ExtHashtable();
		while ( regUserJoinedCmaps.hasMoreElements() )
		{

			ObjectId nextCmapid =
			(ObjectId)regUserJoinedCmaps.nextElement();

			// Adding cmap's claims to others claims
			Enumeration claimsElements =
				_soupInfo.getClaimsByCmapResId(nextCmapid).keys();
			ExtHashtable claimsHashtable = _soupInfo.getClaimsByCmapResId(nextCmapid);
			while ( claimsElements.hasMoreElements() )
			{
				String nextCanonicalForm = (String)claimsElements.nextElement();
				// A claim published from several of the user's cmaps has one canonical key, so
				// only the entry from the last cmap enumerated is kept.
				cmapClaims.put( nextCanonicalForm,
					claimsHashtable.get( nextCanonicalForm ) );
			}
		}

		return cmapClaims;
	}

	/**
	 * Retrurns the allow non members to join flag.
	 *
	 * @return  boolean  True if non-members can join the soup.
	 */
	public boolean allowNonMembersToJoin()
	{
		return _allowNonMembersToJoin;
	}

	/**
	 * Retrurns the retain withdrawn claims flag.
	 *
	 * @return  boolean  True if withdrawn claims will be retained.
	 */
	public boolean retainWithdrawnCmapsClaims()
	{
		return _retainWithdrawnCmapsClaims;
	}

	/**
	 * Returns the user that owns the soup.
	 *
	 * @return  SoupUser  The soup owner
	 */
	public SoupUser getSoupOwnerUser()
	{
		return _soupOwner;
	}


	/**
	 * Returns the soup owner user cmap resource id.  Used to keep track of
	 * soup owner published claims.
	 *
	 * @return  ObjectId  The cmap resource id of the soup owner
	 */
	public ObjectId getSoupOwnerCmapResId()
	{
		return _soupOwnerCmapResId;
	}


	/**
	 * Sets the SoupInfo for the Soup.
	 *
	 * @param	soupInfo  The soup information
	 */
	public synchronized void setSoupInfo( SoupInfo soupInfo )
	{
		// The whole SoupInfo is replaced with no history entry, so clients replaying history are
		// not told of this change.
		_soupInfo = soupInfo;
	}


	/**
	 * Sets the number of days until soup expires
	 *
	 * @param	daysUntilSoupExpires  The number of days after the Soup has been created
	 * 			to expire
	 */
	public synchronized void setDaysUntilSoupExpires( int daysUntilSoupExpires )
	{
		// The cached start time is kept, so the new day count runs from the same point.
		_daysUntilSoupExpires = daysUntilSoupExpires;
	}


	/**
	 * Sets the information in order to calculate the soup expiration days
	 *
	 * @param	daysUntilSoupExpires  The number of days after the Soup has been created
	 * 			to expire
	 */
	public synchronized void setSoupExpirationInfo( int daysUntilSoupExpires,
												long soupExpirationCalculationTime )
	{
		_daysUntilSoupExpires = daysUntilSoupExpires;
		// Passing a negative time makes the next expiry query take the start time from the
		// resource's added time again.
		_soupExpirationCalculationTime = soupExpirationCalculationTime;
	}


	/**
	 * Set the allow non-members to join boolean flag.
	 *
	 * @param	allowNonMembersToJoin  If true, then non-members
	 		are able to join the soup
	 */
	public synchronized void setAllowNonMembersToJoin( boolean allowNonMembersToJoin )
	{
		// Unlike the anonymous and unpublish permissions, this flag change writes no history
		// entry.
		_allowNonMembersToJoin = allowNonMembersToJoin;
	}


	/**
	 * Set the retain withdrawn cmap claims boolean flag.
	 *
	 * @param	retainWithdrawnCmapsClaims  If false, the claims of
	 		withdrawn cmaps are removed from the soup.
	 */
	public synchronized void setRetainWithdrawnCmapsClaims( boolean retainWithdrawnCmapsClaims )
	{
		// No history entry is written. The flag is only read when a cmap is withdrawn or a
		// registered user is removed, so claims already unpublished stay unpublished.
		_retainWithdrawnCmapsClaims = retainWithdrawnCmapsClaims;
	}


	/**
	 * For debugging purposes.
	 * Prints out the soup state.
	 */
	public void printSoupState()
	{
		System.out.println( "START OF SOUP STATE" );

		// Print out the soup owner info
		System.out.println( "\tSoup Owner:" );
		// This prints the static owner info shared by all soups, not this soup's owner password.
		System.out.println( "\t   Username: " + SOUP_OWNER_PUBLIC_INFO.getUsername() );
		System.out.println( "\t   Userid: " + SOUP_OWNER_PUBLIC_INFO.getUserid() );

		// Print out the SoupClaims
		System.out.println( "\tSoupClaims:" );
		Enumeration claimCanonicalForms = _soupInfo.getPublishedSoupClaims().keys();
		int claimNum = 0;
		while ( claimCanonicalForms.hasMoreElements() )
		{
			// Getting the claim
			String nextClaimCanonicalForm =
				(String)claimCanonicalForms.nextElement();
			PublishedSoupClaim nextClaim =
				(PublishedSoupClaim)_soupInfo.getPublishedSoupClaims().get(
				nextClaimCanonicalForm );

			System.out.println( "\t   Claim " + claimNum++ );
			System.out.println( "\t       Proposition: " + nextClaim.getProposition() );
			System.out.println( "\t       Owners: " + nextClaim.convertClaimPublishersNamesToString( _soupInfo.allowAnonymousUserParticipation() ) );
		}

		// Print out the ClaimsByCmapResId
		System.out.println( "\tClaimsByCmapResId:" );
		claimCanonicalForms = _soupInfo.getClaimsByCmapResId().keys();
		while ( claimCanonicalForms.hasMoreElements() )
		{
			String nextCmapResId = (String)claimCanonicalForms.nextElement();
			System.out.println( "\t   CmapResId - " + nextCmapResId + " :" );

			// Iterating each claim of given cmapResId
			System.out.print( "\t       Claims:" );
			ExtHashtable tempCmapCanonicalHashtable =
				(ExtHashtable)_soupInfo.getClaimsByCmapResId().get( nextCmapResId );
			Enumeration tempCmapClaims = tempCmapCanonicalHashtable.keys();
			while ( tempCmapClaims.hasMoreElements() )
			{
				PublishedSoupClaim nextClaim = (PublishedSoupClaim)tempCmapCanonicalHashtable.get( (String)tempCmapClaims.nextElement() );
				System.out.print( " \"" + nextClaim.getProposition() + "\"" );
			}

			System.out.println( "" );
		}


		// Print out the Registered Users
		System.out.print( "\tRegistered Users:" );
		Enumeration registeredUserids = _registeredUsers.keys();
		while ( registeredUserids.hasMoreElements() )
		{
			String nextUserid = (String)registeredUserids.nextElement();
			String usersUserid = ((SoupUserRegistrationInfo)_registeredUsers.get( nextUserid )).getSoupUser().getPublicInfo().getUserid();
			System.out.print( " " + usersUserid );
		}
		System.out.println( "" );

		// Print out the Required Userids
		System.out.print( "\tRequired Userids:" );
		Vector requiredUserids = getRegisteredUserids();
		for ( int i = 0; i < requiredUserids.size(); i++ )
		{
			System.out.print( " " + (String)requiredUserids.elementAt( i ) );
		}
		System.out.println( "" );

		// Print out the Unregistered Permanent Member Userids
		System.out.print( "\tUnregistered Permanent Member Userids:" );
		for ( int i = 0; i < _unregisteredPermanentMembers.size(); i++ )
		{
			System.out.print( " " + (String)
				_unregisteredPermanentMembers.elementAt( i ) );
		}
		System.out.println( "" );

		// Print out the Unregistered Visiting Contributor Userids
		System.out.print( "\tUnregistered Visiting Contributor Userids:" );
		for ( int i = 0; i < _unregisteredVisitingContributors.size(); i++ )
		{
			System.out.print( " " + (String)
				_unregisteredVisitingContributors.elementAt( i ) );
		}
		System.out.println( "" );

		// Print out the Permanent Member Userids
		System.out.print( "\tPermanent Member Userids:" );
		Vector permanentMemberUserids = getPermanentMemberUserids();
		for ( int i = 0; i < permanentMemberUserids.size(); i++ )
		{
			System.out.print( " " + (String)
				permanentMemberUserids.elementAt( i ) );
		}
		System.out.println( "" );

		// Print out the Visiting Contributor Userids
		System.out.print( "\tVisiting Contributor Userids:" );
		Vector visitingContributorUserids = getVisitingContributorUserids();
		for ( int i = 0; i < visitingContributorUserids.size(); i++ )
		{
			System.out.print( " " + (String)
				visitingContributorUserids.elementAt( i ) );
		}
		System.out.println( "" );

		// Print out the Soup Modification History
		System.out.println( "\tSoup Modification History:" );
		for ( int i = 0; i < _soupModificationHistory.size(); i++ )
		{
			System.out.println( "\t   Element " + i + ": " +
				((SoupModificationHistory)_soupModificationHistory.
						elementAt( i )).getServiceFunction() );
		}

		// Print out the Days Until Expires
		System.out.println( "\tDays until Soup Expires: " + _daysUntilSoupExpires );

		// Print out the Allow non-members to join
		System.out.println( "\tAllow non-members to join: " + _allowNonMembersToJoin );

		// Print out the Allow anonymous user participation mode
		System.out.println( "\tAllow anonymous user participation: " +
												_soupInfo.allowAnonymousUserParticipation() );

		// Print out the Allow users to unpublish claims mode
		System.out.println( "\tAllow users to unpublish claims: " +
												_soupInfo.allowUsersToUnpublishClaims() );

		// Print out the Retain withdrawn cmaps claims mode
		System.out.println( "\tRetain withdrawn cmaps claims: " + _retainWithdrawnCmapsClaims );

		System.out.println( "END OF SOUP STATE" );
	}

	// Overriding Resource method
	public void updateHashtable()
	{
		super.updateHashtable();
		// The key text, not the constant name, is what gets stored. updateTransients must read
		// every key written here, and a new field needs a key, a put here and a get there.
		put( SOUP_INFO_KEY, _soupInfo );
		put( DAYS_UNTIL_SOUP_EXPIRES_KEY, new Integer(_daysUntilSoupExpires) );
		put( SOUP_EXPIRATION_CALCULATION_TIME, new Long(_soupExpirationCalculationTime) );
		put( SOUP_MODIFICATION_HISTORY_KEY, _soupModificationHistory );
		put( REGISTERED_USERS_KEY, _registeredUsers );
		put( UNREGISTERED_PERMANENT_MEMBERS_KEY, _unregisteredPermanentMembers );
		put( UNREGISTERED_VISITING_CONTRIBUTORS_KEY, _unregisteredVisitingContributors );
		put( ALLOW_NON_MEMBERS_TO_JOIN_KEY, new Boolean(_allowNonMembersToJoin) );
		put( RETAIN_WITHDRAWN_CMAPS_CLAIMS_KEY, new Boolean(_retainWithdrawnCmapsClaims) );
		put( SOUP_OWNER_KEY, _soupOwner );
		put( SOUP_OWNER_CMAP_RES_ID_KEY, _soupOwnerCmapResId );
	}

	// Overriding Resource method
	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
													 VersionMismatchXcp
	{
		super.updateTransients();
		_soupInfo = (SoupInfo)get( SOUP_INFO_KEY );
		_daysUntilSoupExpires = ( (Integer)get(DAYS_UNTIL_SOUP_EXPIRES_KEY) ).intValue();
		// A stored -1 means the start time has not been fixed yet; it is filled on the first
		// expiry query.
		_soupExpirationCalculationTime = ( (Long)get(SOUP_EXPIRATION_CALCULATION_TIME) ).longValue();
		_soupModificationHistory = (ExtVector)get( SOUP_MODIFICATION_HISTORY_KEY );
		_registeredUsers = (ExtHashtable)get( REGISTERED_USERS_KEY );
		_unregisteredPermanentMembers =
			(ExtVector)get( UNREGISTERED_PERMANENT_MEMBERS_KEY );
		_unregisteredVisitingContributors =
			(ExtVector)get( UNREGISTERED_VISITING_CONTRIBUTORS_KEY );
		_allowNonMembersToJoin = ( (Boolean)get(ALLOW_NON_MEMBERS_TO_JOIN_KEY) ).booleanValue();
		_retainWithdrawnCmapsClaims = ( (Boolean)get(RETAIN_WITHDRAWN_CMAPS_CLAIMS_KEY) ).booleanValue();
		_soupOwner = (SoupUser)get( SOUP_OWNER_KEY );
		_soupOwnerCmapResId = (ObjectId)get( SOUP_OWNER_CMAP_RES_ID_KEY );
	}

	// Fields used by all Soups
	private static final SoupUserPublicInfo SOUP_OWNER_PUBLIC_INFO =
		new SoupUserPublicInfo( "SoupOwner", "Soup Owner",
		"SoupOwner" );

	// Keys to hash table
	private static final String SOUP_INFO_KEY = "soup_info";
	private static final String DAYS_UNTIL_SOUP_EXPIRES_KEY =
		"days_until_soup_expiration";
	private static final String SOUP_EXPIRATION_CALCULATION_TIME =
		"soup_expiration_calculation_time";
	private static final String SOUP_MODIFICATION_HISTORY_KEY =
		"soup_modification_history";
	private static final String REGISTERED_USERS_KEY =
		"registered_users";
	/**
	 * The stored key text must stay exactly as it is, or soups already stored would no longer find
	 * this value.
	 */
	private static final String UNREGISTERED_PERMANENT_MEMBERS_KEY =
		"unregistered_permanent_memebers";
	private static final String UNREGISTERED_VISITING_CONTRIBUTORS_KEY =
		"unregistered_visiting_contributors";
	/**
	 * This key text differs from the field name; keep it as it is, since stored soups are read by
	 * this text.
	 */
	private static final String ALLOW_NON_MEMBERS_TO_JOIN_KEY =
		"allow_visiting_contributors";
	private static final String RETAIN_WITHDRAWN_CMAPS_CLAIMS_KEY =
		"retain_withdrawn_cmaps_claims";
	private static final String SOUP_OWNER_KEY =
		"soup_owner";
	private static final String SOUP_OWNER_CMAP_RES_ID_KEY =
		"soup_owner_cmap_res_id";

	// Soup expiration constants
	public static final int SOUP_DOES_NOT_EXPIRE = -1;
	public static final int SOUP_EXPIRED = 0;
	/**
	 * 1000*60*60*24 = 86,400,000, computed in int arithmetic. This fits well below the int limit
	 * before it is widened to long.
	 */
	public static final long MS_PER_DAY = 1000*60*60*24;

	// Serializable is transient because these variables are stored
	// in the hash table backing of the Resource class
	private static final int TRANSIENT_VARIABLE_COUNT = 10;
	/**
	 * Changing this value makes previously serialized soups fail to deserialize.
	 */
	private static final long serialVersionUID =  7949687831432094677L;
}
