package core.base;

import core.exception.InvalidViewTypeXcp;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps views grouped by type. Only the active view's container is placed in _cnt.
 */
public class CoreViewArea {

  protected Hashtable	_views = new Hashtable(3);
  protected CoreView	_activeView = null;
  protected Container	_cnt = new CoreCnt();
  
  /**
   * Default Constructor
   */
  public CoreViewArea(){
    // With BorderLayout, add without a constraint goes to CENTER, so the active view fills the
    // area.
    _cnt.setLayout( new BorderLayout());
  }
  
  /**
   * adds another view to the view area.
   * 
   * @param vType type of view to add
   * @return View
   */
  public CoreView addView( String vType ){
    // The vector for a type is created on first use.
    Vector v = (Vector)_views.get(vType);
    if( v == null ){
      v = new Vector();
      _views.put( vType, v );
    }
    CoreView cv = new CoreView(vType);
    v.addElement(cv);
    try{
      // A new view always becomes active. The exception is not expected, because the view was just
      // added.
      this.setActiveView(cv);
    }
    catch( Exception e ){ System.out.println("Error Setting the Active View: " + e );}
    return( cv );
  }
  
  /**
   * removes a view from the view area
   * 
   * @param v CoreView to be removed
   */
  public void removeView( CoreView v ){
    // Removing the active view leaves it set and still displayed.
    Vector  vec = (Vector)_views.get( v.getViewType());
    if( vec == null )
      return;
    vec.removeElement(v);
    // Empty types are dropped, so getViewTypes lists only types that still hold views.
    if( vec.size() <= 0 ){
      _views.remove( v.getViewType());
    }
  }
  
  /** 
   * returns an enumeration of viewTypes in the viewArea
   * @return Enumeration (String)
   */
  public Enumeration getViewTypes(){return( _views.keys());}
  
  /**
   * returns an enumeration of Views by specified ViewType
   *
   * @param vType ViewType Filter
   */
  public Enumeration getViews( String vType ){
    Vector vec = (Vector)_views.get( vType );
    // Returns null, not an empty enumeration, for an unknown type.
    return( (vec != null)?vec.elements():null );
  }
  
  /**
   * Returns the Active View
   *
   */
  public CoreView  getActiveView(){ return( _activeView );}
  
  /**
   * Returns the viewType of the ActiveView
   */
  public String getActiveViewType(){ return(_activeView.getViewType());}
  
  /**
   * Sets the ActiveView
   * 
   * @param v View to be set as the activeView
   * @throws InvalidViewTypeXcp if the View is invalid
   */
  public void setActiveView( CoreView v ) throws InvalidViewTypeXcp {
    // Check to see if we have this view
    Enumeration e = getViewTypes();
    // Only views already held by this area may become active.
    boolean contains = false;
    for(;e.hasMoreElements();){
      String s = (String)e.nextElement();
      Vector vec = (Vector)_views.get(s);
      if( vec != null ){
        if( vec.contains(v)){
          contains = true;
	  break;
	}
      }
    }
    
    if( contains ){
      _activeView = v;
      // Cleared first so that only one view is shown at a time.
      _cnt.removeAll();
      _cnt.add( v.getViewContainer() );
    }
    else
      throw new InvalidViewTypeXcp();
  }
  
  /**
   * Container that holds the active view
   */
  public Container getContainer(){ return(_cnt);}    
}
