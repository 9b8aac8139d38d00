package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.PrincipalImpl;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class ProjectAuthenticator extends BaseStorableObject 
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////    
    /**
     Constructor.
    
     @param accountsPasswords Project authorization information.
    */
    public ProjectAuthenticator(AccountsPasswords accountsPasswords) {
        super(TRANSIENT_VARIABLE_COUNT);
        
        String methodTag = "ProjectAuthenticator<init>:: ";
    
        if(accountsPasswords == null) {
            throw new NullPointerException("accountsPasswords");
        }
        
        _accountsPasswords = accountsPasswords;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Accessors
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     Given authentication information, return a Vector of valid PrincipalImpl objects.
    
     Authentication information is a Vector of Vector of Strings.  Each Vector of strings contains
     the information used to authenticate a single user, in the order: login name, password.
    
     @param authorizations The authentication information to use in confirming or rejecting the
     authenticity of the user.
    */
    public Vector getValidPrincipals(Vector authorizations) {
        if(authorizations == null) {
            throw new NullPointerException("users");
        }
        
        Vector retVal = new Vector();
        
        for(Enumeration e = authorizations.elements(); e.hasMoreElements(); ) {
            Vector authorization = (Vector) e.nextElement();
            
            String account = (String) authorization.elementAt(0);
            String password = (String) authorization.elementAt(1);
            
            String ePassword = _accountsPasswords.getPassword(account);
            if(ePassword != null && ePassword.equals(password)) {
                retVal.addElement(new PrincipalImpl(account));
            }
        }

        return retVal;
    }

    /**
     Given an account/password pair, return the matching principal if the pair is valid.
     
     @param account the account of a user attempting to gain access.
     @param password the password of a user attempting to gain access.
     @return a PrincipalImpl for the account if the authentication info is valid, null otherwise.
    */    
    public PrincipalImpl getValidPrincipal(String account, String password) {
        PrincipalImpl retVal = null;
        
        if(_accountsPasswords.containsKey(account) &&
            _accountsPasswords.get(account).toString().equals(password)) {
            retVal = new PrincipalImpl(account);
        }
        
        return retVal;
    }
    
    /**
     Get the accounts-passwords object.
    */
    public AccountsPasswords getAccountsPasswords() {
        return _accountsPasswords;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     Override updateTransients.
    */
    public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
        super.updateTransients();
        int versionMismatch = 0;
        
        try {
            _accountsPasswords = (AccountsPasswords) super.get(AUTHORIZATION_INFO_KEY);
            
            if(_accountsPasswords == null) {
                throw new EssentialFieldMissingXcp(AUTHORIZATION_INFO_KEY);
            }
        } catch(ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        
        if(versionMismatch != 0) {
            throw new VersionMismatchXcp();
        }
    }
    
    /**
     Store the transient fields in the hashtable.
    */    
    public void updateHashtable() {
        super.updateHashtable();
        put(AUTHORIZATION_INFO_KEY, _accountsPasswords);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private transient AccountsPasswords _accountsPasswords;
    
    private static final String AUTHORIZATION_INFO_KEY = "_authorizatonInfo";
    
    private static final int TRANSIENT_VARIABLE_COUNT = 1;
    private static final long serialVersionUID = 3994328266783565463L;
}
