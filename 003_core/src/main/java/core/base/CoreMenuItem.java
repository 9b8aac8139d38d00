/*
 * Leaf of the menu tree. It parses its own path with CoreMenu.menuSpecToArray and keeps the last
 * segment as the command that parents match against. It builds a single Swing component from its
 * MenuItemParams, a popup component when the owning container is a CorePopup. Enable voting works
 * as in CoreMenu: modules register first, and the component is enabled while any stored vote is
 * true.
 */
package core.base;

import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

public class CoreMenuItem {

  public CoreMenuItem( String menuSpec, MenuItemParams mPrms, CoreMenuContainer cntr)  throws InvalidMenuItemXcp {
    
    if (menuSpec == null) {
      throw new InvalidMenuItemXcp("MenuSpec is null.");
    }
  
    _menuSpec = CoreMenu.menuSpecToArray(menuSpec);
    if (_menuSpec.length <= 0) {
      throw new InvalidMenuItemXcp("Invalid MenuSpec.");
    }

    _menuCommand = _menuSpec[_menuSpec.length -1];
    _order = mPrms.getOrder();
    if (cntr instanceof CorePopup) 
      _menuComp = mPrms.createPopupMenuComponent( menuSpec, _menuCommand, cntr );
    else
      _menuComp = mPrms.createMenuComponent( menuSpec, _menuCommand, cntr );
  }
  
  protected int getOrder() { return( _order ); }
  protected String getMenuCommand() { return(_menuCommand); }
  protected Component getMenuComponent(){ return(_menuComp); }
  
  /**
   * The modules' votes are combined with OR, so one true vote keeps the item enabled. Unregistered
   * modules throw instead of voting.
   */
  protected boolean setMenuItemEnableVote( Module m, boolean vote ) throws InvalidModuleXcp {
    if( _htEnableVotes == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");
      
    Boolean b = (Boolean)_htEnableVotes.get( m );
    if( b == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");
    
    _htEnableVotes.put( m, Boolean.valueOf( vote ) );
    Enumeration  en = _htEnableVotes.elements();
    boolean eVote = false;
    
    for(;en.hasMoreElements();){
      if( ((Boolean)en.nextElement()).booleanValue() ){
        eVote = true;
        break;
      }
    }
    _menuComp.setEnabled( eVote );
    return( eVote );
  }
  
  protected boolean getMenuItemEnableVote( Module m ) throws InvalidModuleXcp {
    if( _htEnableVotes == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");
      
    Boolean  b = (Boolean)_htEnableVotes.get( m );
    if( b == null )
      throw new InvalidModuleXcp("Not a registerd voting module for this menuItem.");
    return( b.booleanValue() );
  }
  
  protected void registerForMenuItemEnableVoting( Module m, boolean v ) {
    if( _htEnableVotes == null )
      _htEnableVotes = new Hashtable(5);
      
    _htEnableVotes.put(m, Boolean.valueOf(v) );
    try{
      this.setMenuItemEnableVote( m, v );
    }catch( InvalidModuleXcp e ){ e.printStackTrace(); }
  }
  
  /**
   * Called from CoreMenu.removeAll. It drops the path, command, order and component but keeps the
   * vote table.
   */
  protected void unInit(){
    _menuSpec = null;
    _menuCommand = "";
    _order = 0;
    _menuComp = null;
  }
  
  protected String[]	_menuSpec = null;
  protected String  _menuCommand = "";
  protected int _order = 0;
  protected Component _menuComp = null;
  protected Hashtable _htEnableVotes = null;
}
