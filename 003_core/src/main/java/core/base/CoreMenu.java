/*
 * Keeps a tree of menus and menu items addressed by slash-separated paths such as "File/Open",
 * where each CoreMenu holds its children in a Vector sorted by order value. Add, remove and lookup
 * calls split the path with menuSpecToArray, check that this menu's own path is a prefix, match
 * the next segment against child commands ignoring case, and then either act at this level or
 * recurse one level down. Structural changes only set a dirty flag, and the Swing container is
 * rebuilt when getMenuContainer is next called. A menu or item is enabled while at least one
 * module registered for voting on it votes true.
 */
package core.base;

import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleXcp;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class CoreMenu {

  /**
   * Root constructor: _menuSpec and _menuCnt stay null, so the prefix checks accept any path and
   * getMenuContainer returns null for this node.
   */
  public CoreMenu( CoreMenuContainer cntr ){
    _menuContainer = cntr;
  }

  public CoreMenu( String menuSpec, MenuParams mPrms, CoreMenuContainer cntr ) throws InvalidMenuXcp {
  
    // Items are built by CoreMenuItem, so a MenuItemParams handed to a menu is refused here.
    if (mPrms instanceof MenuItemParams) {
      throw new InvalidMenuXcp("Trying to create a CoreMenu with a MenuItemParams object.");
    }
    
    if (menuSpec == null) {
      throw new InvalidMenuXcp("MenuSpec is null.");
    }
  
    // Leading and trailing slashes are dropped, so "//Edit/Find/" gives ["Edit","Find"], and a
    // spec made only of slashes yields an empty array and is rejected.
    _menuSpec = menuSpecToArray(menuSpec);
    if (_menuSpec.length <= 0) {
      throw new InvalidMenuXcp("Invalid MenuSpec.");
    }

    // The last segment is the command that parents use to find this menu when they match a path
    // segment.
    _menuCommand = _menuSpec[_menuSpec.length -1];
    _order = mPrms.getOrder();
    _menuContainer = cntr;

    // Popup menus get a popup component; the params factory receives both the full spec and the
    // command.
    if (cntr instanceof CorePopup)    
      _menuCnt = (Container)mPrms.createPopupMenuComponent( menuSpec, _menuCommand, cntr );
    else
      _menuCnt = (Container)mPrms.createMenuComponent( menuSpec, _menuCommand, cntr );
  }

  /**
   * Splits a path into segments: it trims every leading and trailing slash, counts the remaining
   * slashes to size the array, then cuts between them. For example "/File/Open/" becomes
   * "File/Open", has one slash, and gives ["File","Open"]. Adjacent inner slashes give empty
   * segments, so "a//b" yields ["a","","b"]. Null or all-slash input returns an empty array.
   */
  public static String[] menuSpecToArray( String menuSpec ) {
    if (menuSpec == null) {
      return(new String[0]);
    }
  
    while (menuSpec.startsWith("/")) {
      menuSpec = menuSpec.substring(1);
    }
    while (menuSpec.endsWith("/")) {
      menuSpec = menuSpec.substring(0, menuSpec.length()-1);
    }
  
    if (menuSpec.length() <= 0) {
      return(new String[0]);
    }
  
    int numSlashes = 0;
    int pos = -1;
  
    // Each search resumes one past the previous hit, so every slash is counted exactly once.
    while (-1 != ((pos = menuSpec.indexOf('/', pos+1)))) {
      numSlashes += 1;
    }
  
    String menuArray[] = new String[1 + numSlashes];
  
    int beginPos = 0;
    int slashPosO = menuSpec.indexOf('/', beginPos);
    // With no slash, the single segment runs to the end of the string.
    if (-1 == slashPosO) {
      slashPosO = menuSpec.length();
    }
  
    for (int menuIndex = 0; menuIndex < menuArray.length; ++menuIndex) {
      // cut off the / at either end (begin or end of the string) and add the rest to the string array
      menuArray[menuIndex] = menuSpec.substring(beginPos, slashPosO);
    
      // set begin pos to be the last slash + 1
      beginPos = slashPosO + 1;  
    
      // find next slash if we havent reached the end of the string.
      // set it to the end of the string.
      if (-1 == (slashPosO = menuSpec.indexOf('/', beginPos))) {
        slashPosO = menuSpec.length();
      }
    }
  
    return(menuArray); 
  }

  /**
   * Children come back in ascending order value, the same order in which getMenuContainer adds
   * them.
   */
  protected Enumeration getMenusOrdered() {
    return(_orderedMenus.elements());
  }
  protected int getOrder() { return( _order ); }
  protected String getMenuCommand() { return(_menuCommand); }

  /**
   * The check is recursive and stops at the first changed child. It marks this menu changed too,
   * so the parent rebuild reaches the child, whose own flag is cleared when its getMenuContainer
   * runs.
   */
  protected boolean menuHasChanged(){
    if (_menuChanged) 
      return(_menuChanged);
  
    Object obj;
    Enumeration   en = _orderedMenus.elements();

    for(;en.hasMoreElements();){
      obj = en.nextElement();
      if (obj instanceof CoreMenu) {
        if (((CoreMenu)obj).menuHasChanged()) {
          _menuChanged = true;
	  break;
        }
      }
    }
    return(_menuChanged);
  }

  protected Container getMenuContainer() {
    if (_menuCnt == null) {
      return(null);
    }
  
    // A rebuild clears the component and re-adds every child in list order. Submenus supply their
    // containers through their own getMenuContainer, so a change deep in the tree rebuilds every
    // menu on the path to it.
    if (menuHasChanged()) {
      _menuCnt.removeAll();
      for (int i = 0; i < _orderedMenus.size(); ++i) {
        Object obj = _orderedMenus.elementAt(i);
        if (obj instanceof CoreMenu) {
          _menuCnt.add(((CoreMenu)obj).getMenuContainer());
        }
        else if (obj instanceof CoreMenuItem) {
          _menuCnt.add(((CoreMenuItem)obj).getMenuComponent());
        }
      }
      // Cleared only after the rebuild, so the following calls return the cached container
      // untouched.
      _menuChanged = false;
    }
    return(_menuCnt);
  }

  /**
   * Only the last segment of the path is created, so every intermediate menu must already exist.
   * For example, with this menu at ["File"] and spec "File/Recent/Docs", myLen is 1 and the
   * segment looked up is "Recent". If it is missing, the call throws because 1+1 != 3; if it
   * exists, the call recurses into it. Adding a final segment that already exists does nothing.
   */
  protected void addMenu( String menuSpec, MenuParams prms )
                throws InvalidMenuXcp, InvalidMenuParamXcp {
    String[] menu = menuSpecToArray(menuSpec);
    // The path must be strictly longer than this menu's own path, because this menu can only hold
    // descendants.
    if (menu.length > 0 && (_menuSpec == null || menu.length > _menuSpec.length)) {
      if (_menuSpec != null) {
        for (int i = 0; i < _menuSpec.length; ++i) {
	  // The prefix is compared case-sensitively, while the child lookup below ignores case.
	  if (false == _menuSpec[i].equals(menu[i])) {
	    throw new InvalidMenuXcp("Cannot add the given menu under this menu.");
	  }
        }
      }
      int myLen = 0;
      if (_menuSpec != null) {
        myLen = _menuSpec.length;
      }

      String menuCmd = menu[myLen];
      CoreMenu cm = null;
      // check to see if we already have it
      Enumeration en = _orderedMenus.elements();
      for(;en.hasMoreElements();){
        Object obj = en.nextElement();
        if (obj instanceof CoreMenu) {
          CoreMenu cMenu = (CoreMenu)obj;
          if (cMenu.getMenuCommand().equalsIgnoreCase(menuCmd)) {
              cm = cMenu;
              break;
          }
        }
      }
    
      if (cm == null) {
        if (myLen+1 != menu.length) {
          throw new InvalidMenuXcp("The full path to this menu does not exist "+
                                   "["+ ((_menuSpec == null)?"NULL":_menuSpec.toString())+"] != "+
  				 "["+ ((menuSpec == null)?"NULL":menuSpec.toString())
				);
        }

	// The child keeps the full spec as its own path, so its later prefix checks work, and it
	// shares this menu's owning container, so popup menus build popup children.
	cm = new CoreMenu(menuSpec, prms, _menuContainer);
	addInOrder(cm, cm.getOrder());
      }
      else{
        // When the named menu exists and is the final segment, nothing is added and no error is
        // raised.
        if (myLen+1 != menu.length) {
          // tell the CoreMenu object that is the next level under this one
    	// to add the new menu.
          cm.addMenu(menuSpec, prms);
        }
      }
    
    
    }
    else{
      throw new InvalidMenuXcp("Cannot add the given menu under this menu.");
    }
  }

  /**
   * Detaches a whole submenu from this level when its name is the final segment; otherwise it
   * passes the request to the next menu on the path.
   */
  protected void removeMenu( String menuSpec ) throws InvalidMenuXcp {
    String[] menu = menuSpecToArray(menuSpec);
    if (menu.length > 0 && (_menuSpec == null || menu.length > _menuSpec.length)) {
      if (_menuSpec != null) {
        for (int i = 0; i < _menuSpec.length; ++i) {
          if (false == _menuSpec[i].equals(menu[i])) {
            throw new InvalidMenuXcp("This Menu does not exist under this Menu.");
	  }
        }
      }
      int myLen = 0;
      if (_menuSpec != null) {
        myLen = _menuSpec.length;
      }

      String menuCmd = menu[myLen];
      CoreMenu cm = null;
      Object obj = null;
      // look for the matching submenu
      Enumeration en = _orderedMenus.elements();
      for(;en.hasMoreElements();){
        obj = en.nextElement();
        if (obj instanceof CoreMenu) {
            if (((CoreMenu)obj).getMenuCommand().equalsIgnoreCase(menuCmd)) {
              cm = (CoreMenu)obj;
              break;
            }
        }
      }
    
      // Only CoreMenu children are matched here, so an item with the requested name counts as not
      // found.
      if (cm == null) {
        throw new InvalidMenuXcp("This Menu does not exist under this Menu.");
      }
    
        if (myLen+1 == menu.length) {
          // remove the whole thing
          _orderedMenus.removeElement(cm);
          // The dirty flag makes the next getMenuContainer rebuild the component without the
          // removed submenu.
          _menuChanged = true;
        }
        else{
          // tell the CoreMenu object that is the next level under this one
    	  // to remove the menu.
          cm.removeMenu(menuSpec);
        }
    }
    else{
      throw new InvalidMenuXcp("Invalid MenuSpec.");
    }
  }

  /**
   * Creates an item only at the final segment, and only if no child menu or item already has that
   * command. Intermediate segments must name an existing menu, into which the call recurses.
   */
  protected void addMenuItem( String menuSpec, MenuItemParams prms )
                throws InvalidMenuItemXcp, InvalidMenuItemParamXcp {
    String[] menu = menuSpecToArray(menuSpec);

    if (menu.length > 0 && (_menuSpec == null || menu.length > _menuSpec.length)) {
      if (_menuSpec != null) {
        for (int i = 0; i < _menuSpec.length; ++i) {
	  if (false == _menuSpec[i].equals(menu[i])) {
	    throw new InvalidMenuItemXcp("This MenuItem does not belong under this Menu.");
	  }
        }
      }
      int myLen = 0;
      if (_menuSpec != null) {
        myLen = _menuSpec.length;
      }

      String menuCmd = menu[myLen];
      CoreMenu cm = null;
      Object obj = null;
      // check to see if we already have it
      Enumeration en = _orderedMenus.elements();
      for(;en.hasMoreElements();){
        obj = en.nextElement();
        if (obj instanceof CoreMenu) {
            cm = (CoreMenu)obj;
            if (cm.getMenuCommand().equalsIgnoreCase(menuCmd)) {
              break;
            }
        }
        else if (obj instanceof CoreMenuItem) {
          if (((CoreMenuItem)obj).getMenuCommand().equalsIgnoreCase(menuCmd)) {
            break;
          }
        }
        // The reset leaves obj null when the loop finds no match; a break skips it, so obj keeps
        // the matching child.
        obj = null;
      }
    
      // A name already used by a menu or an item at this level is left as it is without error.
      if (myLen+1 == menu.length) {
        if (obj == null) {
          CoreMenuItem cmi = new CoreMenuItem(menuSpec, prms, _menuContainer);
	  addInOrder(cmi, cmi.getOrder());
        }
      }
      else{
        if (obj == null) {
          throw new InvalidMenuItemXcp("No menu to place it into under this menu "+
                                   "["+ ((_menuSpec == null)?"NULL":_menuSpec.toString())+"] != "+
  				 "["+ ((menuSpec == null)?"NULL":menuSpec.toString()));
        }
        else if (obj instanceof CoreMenu) {
          // tell the CoreMenu object that is the next level under this one
    	  // to add the new menu.
          ((CoreMenu)obj).addMenuItem(menuSpec, prms);
        }
        else {
          // The path tries to go below an item, and items have no children.
          throw new InvalidMenuItemXcp("The referenced menu is a menuItem.");
        }
      }    
    }
    else{
      throw new InvalidMenuItemXcp("Invalid MenuSpec.");
    }
  }

  /**
   * The first child whose command matches the next segment decides the outcome: a matching menu
   * receives the call, and a matching item is removed here. For example, if the root receives
   * "File" and File is a menu, File gets "File", which is not longer than its own path, so it
   * throws "Invalid MenuSpec".
   */
  protected void removeMenuItem( String menuSpec )
                throws InvalidMenuItemXcp {
    String[] menu = menuSpecToArray(menuSpec);

    if (menu.length > 0 && (_menuSpec == null || menu.length > _menuSpec.length)) {
      if (_menuSpec != null) {
        for (int i = 0; i < _menuSpec.length; ++i) {
	  if (false == _menuSpec[i].equals(menu[i])) {
	    throw new InvalidMenuItemXcp("This MenuItem does not exist under this Menu.");
	  }
        }
      }
      int myLen = 0;
      if (_menuSpec != null) {
        myLen = _menuSpec.length;
      }

      String menuCmd = menu[myLen];
      CoreMenu cm = null;
      Object obj = null;
      Enumeration en = _orderedMenus.elements();
      for(;en.hasMoreElements();){
        obj = en.nextElement();
        if (obj instanceof CoreMenu) {
            cm = (CoreMenu)obj;
            if (cm.getMenuCommand().equalsIgnoreCase(menuCmd)) {
              cm.removeMenuItem(menuSpec);
	      return;
            }
        }
        else if (obj instanceof CoreMenuItem) {
          if (((CoreMenuItem)obj).getMenuCommand().equalsIgnoreCase(menuCmd)) {
            _orderedMenus.removeElement(obj);
	    _menuChanged = true;
	    return;
          }
        }
      }
      throw new InvalidMenuItemXcp("This MenuItem does not exist under this Menu.");
    }
    else{
      throw new InvalidMenuItemXcp("Invalid MenuSpec.");
    }
  }
  
  /**
   * Tears down the whole subtree: child menus clear themselves recursively and items are
   * un-initialised. This node is then left pathless and without a container, like a root, so
   * getMenuContainer returns null. The vote table is kept.
   */
  protected void removeAll(){    
    Enumeration en = _orderedMenus.elements();
    for(;en.hasMoreElements();){
      Object obj = en.nextElement();
      if( obj instanceof CoreMenu ){
        ((CoreMenu)obj).removeAll();
      }
      else if( obj instanceof CoreMenuItem ){
        ((CoreMenuItem)obj).unInit();
      }
    }
    
    _menuSpec = null;
    _order = 0;
    _orderedMenus.removeAllElements();
    _menuContainer = null;
    _menuCnt = null;
    _menuChanged = true;
  }
    
  /**
   * The path is resolved with getActualMenuObject, and the vote goes to whatever menu or item it
   * returns. A null result throws.
   */
  protected boolean setMenuItemEnableVote( Module m, String menuSpec, boolean vote ) throws InvalidModuleXcp, InvalidMenuItemXcp {
    Object o = getActualMenuObject(menuSpec);
    if( o != null ){
      if( o instanceof CoreMenu )
        return(((CoreMenu)o).setMenuItemEnableVote( m, vote ));
      if( o instanceof CoreMenuItem )
        return(((CoreMenuItem)o).setMenuItemEnableVote( m, vote ));
    }
    throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
  }
  
  /**
   * Only modules that are already registered may vote. The new vote is stored, and the component
   * is enabled if any stored vote is true. For example, with A=true and B=false it is enabled;
   * setting A to false leaves no true vote and disables it.
   */
  protected boolean setMenuItemEnableVote( Module m, boolean vote ) throws InvalidModuleXcp {
    if( _htEnableVotes == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menu.");
      
    Boolean  b = (Boolean)_htEnableVotes.get( m );
    if( b == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menu.");
    
    _htEnableVotes.put( m, Boolean.valueOf( vote ) );
    Enumeration  en = _htEnableVotes.elements();
    boolean eVote = false;
    
    for(;en.hasMoreElements();){
      if( ((Boolean)en.nextElement()).booleanValue() ){
        eVote = true;
        break;
      }
    }
    _menuCnt.setEnabled( eVote );
    return( eVote );
  }
  
  protected boolean getMenuItemEnableVote( Module m, String menuSpec ) throws InvalidModuleXcp, InvalidMenuItemXcp {
    Object o = getActualMenuObject(menuSpec);
    if( o != null ){
      if( o instanceof CoreMenu )
        return(((CoreMenu)o).getMenuItemEnableVote( m ));
      if( o instanceof CoreMenuItem )
        return(((CoreMenuItem)o).getMenuItemEnableVote( m ));
    }
    throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
  }
  
  /**
   * Returns this module's own stored vote, not the combined enabled state.
   */
  protected boolean getMenuItemEnableVote( Module m ) throws InvalidModuleXcp {
    if( _htEnableVotes == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menu.");
      
    Boolean  b = (Boolean)_htEnableVotes.get( m );
    if( b == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menu.");
    return( b.booleanValue() );
  }

  protected void registerForMenuItemEnableVoting( Module m, String menuSpec, boolean vote ) throws InvalidMenuItemXcp {
    Object o = getActualMenuObject(menuSpec);
    if( o != null ){
      if( o instanceof CoreMenu ){
        ((CoreMenu)o).registerForMenuItemEnableVoting( m, vote );
        return;
      }
      if( o instanceof CoreMenuItem ){
        ((CoreMenuItem)o).registerForMenuItemEnableVoting( m, vote );
        return;
      }
    }
    throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
  }
      
  /**
   * Registering adds the vote or overwrites an earlier one, then applies it at once so the
   * component reflects the new set. The checks cannot fail here because the entry was just stored.
   */
  protected void registerForMenuItemEnableVoting( Module m, boolean v ) {
    if( _htEnableVotes == null )
      _htEnableVotes = new Hashtable(5);
      
    _htEnableVotes.put(m, Boolean.valueOf(v) );
    try{
      this.setMenuItemEnableVote( m, v );
    }catch( InvalidModuleXcp e ){ e.printStackTrace(); }
  }
  
  /**
   * Only check box and radio button items carry a state. Any other component, or a path that
   * resolves to a menu, throws.
   */
  public void setMenuItemState( Module m, String ms, boolean state) throws InvalidModuleXcp, InvalidMenuItemXcp {
    Object o = getActualMenuObject(ms);
    if( o != null ){
      if( o instanceof CoreMenu )
        throw new InvalidMenuItemXcp( "This is a Menu not a menuItem under this menu.");
      else if( o instanceof CoreMenuItem ){
        Component c = ((CoreMenuItem)o).getMenuComponent();
	    if( c instanceof JCheckBoxMenuItem ){
	      ((JCheckBoxMenuItem)c).setState(state);
	    }
	    else if( c instanceof JRadioButtonMenuItem ){
	      ((JRadioButtonMenuItem)c).setSelected(state);
	    }
	    else
	      throw new InvalidMenuItemXcp( "Cannot set the state of this menuItem.");
	    return;
      }
    }
    throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
  }
  
  public boolean getMenuItemState( Module m, String ms) throws InvalidModuleXcp, InvalidMenuItemXcp{
    Object o = getActualMenuObject(ms);
    if( o != null ){
      if( o instanceof CoreMenu )
        throw new InvalidMenuItemXcp( "This is a Menu not a menuItem under this menu.");
      else if( o instanceof CoreMenuItem ){
        Component c = ((CoreMenuItem)o).getMenuComponent();
	  if( c instanceof JCheckBoxMenuItem ){
	    return( ((JCheckBoxMenuItem)c).getState() );
	  }
	  else if( c instanceof JRadioButtonMenuItem ){
	    return( ((JRadioButtonMenuItem)c).isSelected() );
	  }
	  else
	    throw new InvalidMenuItemXcp( "Cannot check the state of this menuItem.");
      }
    }
    throw new InvalidMenuItemXcp("Not a menu/menuItem under this menu.");
  }
   
  /**
   * Walks child menus whose command matches each successive segment, ignoring case, and returns
   * the item whose command matches the next segment. It returns null when the prefix differs, the
   * path is not longer than this menu's own path, or no child matches.
   */
  protected Object getActualMenuObject( String menuSpec ){
    
    String[] menu = menuSpecToArray(menuSpec);
    if (menu.length > 0 && (_menuSpec == null || menu.length > _menuSpec.length)) {
      if (_menuSpec != null) {
        for (int i = 0; i < _menuSpec.length; ++i) {
	  if (false == _menuSpec[i].equals(menu[i])) {
	    return(null); // not found
	  }
        }
      }
      int myLen = 0;
      if (_menuSpec != null) {
        myLen = _menuSpec.length;
      }

      String menuCmd = menu[myLen];
      CoreMenu cm = null;
      Object obj = null;
      if( myLen == menu.length ){
        return( this );
      }
      // check to see if we already have it
      Enumeration en = _orderedMenus.elements();
      for(;en.hasMoreElements();){
        obj = en.nextElement();
        if (obj instanceof CoreMenu) {
            cm = (CoreMenu)obj;
            if (cm.getMenuCommand().equalsIgnoreCase(menuCmd)) {
              return( cm.getActualMenuObject(menuSpec));
            }
        }
        else if (obj instanceof CoreMenuItem) {
          if (((CoreMenuItem)obj).getMenuCommand().equalsIgnoreCase(menuCmd)) {
            return(obj);
          }
        }
      }
      return(null);
    }
    return(null);
  }

  /**
   * Inserts before the first child with a strictly larger order, so equal orders keep insertion
   * order. For example, with orders [1,3,3,5], a new 3 goes in at index 3.
   */
  protected void addInOrder(Object obj, int order) {
    Object objMenu;
    int i;
    for (i = 0; i < _orderedMenus.size(); ++i) {
      int menuOrder = 0;
      objMenu = _orderedMenus.elementAt(i);
      if (objMenu instanceof CoreMenu) {
        menuOrder = ((CoreMenu)objMenu).getOrder();
      }
      else if (objMenu instanceof CoreMenuItem) {
	      menuOrder = ((CoreMenuItem)objMenu).getOrder();
      }
      if (order < menuOrder) {
        break;
      }
    }
    _orderedMenus.insertElementAt(obj, i);
    _menuChanged = true;
  }

  /**
   * Full path segments from the root; null for a root and after removeAll.
   */
  protected String[] _menuSpec = null;
  protected String _menuCommand = "";
  protected int _order = 0;
  /**
   * Holds CoreMenu and CoreMenuItem children, kept in ascending order by addInOrder.
   */
  protected Vector  _orderedMenus = new Vector();  // [CoreMenu or CoreMenuItem]*
  /**
   * The Swing component that getMenuContainer fills with the children's components.
   */
  protected Container _menuCnt = null;
  protected boolean _menuChanged = false;
  protected CoreMenuContainer _menuContainer = null;
  /**
   * Maps each registered module to its Boolean vote; it is created on the first registration.
   */
  protected Hashtable _htEnableVotes = null;
}
