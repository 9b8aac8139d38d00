/*
 * Resource window type with a single view area, GenericResWndMainArea, which holds
 * GenericResWndMainView views and sits in the center of a BorderLayout. The window can look up a
 * view by name in that area. When it is destroyed, it first lets a movie viewer stored in
 * cleanupComponent clean up.
 */
package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreView;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JComponent;

import nlk.resourceViewers.movieViewer.GenericMovieViewer;

public class GenericResWnd extends ResourceWnd { 
  
  /**
   * Assigned from outside this class. Only a GenericMovieViewer stored here is acted on, in
   * destroy.
   */
  public JComponent cleanupComponent = null;
  
  public GenericResWnd (Core core) { super(core); }
  public static String getStaticWndType() { return "GenericResWnd"; }
  public String getContainerType() { return "GenericResWnd"; }
  
  /** static method to register ResWndMainView */
  public static void registerViewTypes(Core core) {
    try {
      core.registerViewType("GenericResWnd", "GenericResWndMainView"); 
    }
    catch (Exception e) {
      System.out.println("Exception: Tried to register ResWnd/ResWndMainView.");
      e.printStackTrace();
    }
  }
  
  public void init(boolean visible) {
    // The view area is built and placed before super.init(visible) runs. A failure is printed, and
    // init still goes on to the superclass.
    getContentPane().setLayout(new BorderLayout());
    
    try {
      addViewArea("GenericResWndMainArea");
      addViewType("GenericResWndMainArea", "GenericResWndMainView");
      getContentPane().add("Center", getViewAreaContainer("GenericResWndMainArea"));
    }
    catch (Exception e) {
      System.out.println("Exception while init'ing a ResWnd.");
      e.printStackTrace();
    }
    
    super.init(visible);
  }
  
  public CoreView getView(String viewName) {
    Enumeration viewEnum;
    try {
      // Returns the first matching view. It returns null both when no view matches and when the
      // lookup throws.
      viewEnum = getViewsFromViewArea("GenericResWndMainArea", viewName);
    }
    catch (Exception e) { return null; }
    
    if (viewEnum.hasMoreElements()) return (CoreView)viewEnum.nextElement();
    return null;
  }
  
  // clean up a movie viewer component before destroying the window
  public void destroy() {
    if (cleanupComponent != null && cleanupComponent instanceof GenericMovieViewer) {
      ((GenericMovieViewer)cleanupComponent).cleanUp();
    }
    // The movie viewer cleanup runs before the superclass destroys the window.
    super.destroy();
  }

}
