/*
 * Holds the layout record for one displayed node: its attached object, top-left corner, size,
 * level and column, priority, left and right neighbors and a fixed-width label. The constructors
 * and reinitialize start level at -1, column at 0 and priority at -1, and every path that moves x
 * goes through setX, which keeps xc at the horizontal center. toString and dump print the same
 * fields, marking each neighbor as x when set and - when absent.
 */
package edu.cyverix.ds.graph;

/* holds rectangular information displayed as individual composite line segments
*/
public class hvInfo implements GraphNode
   {        // host display for rectangular BST/AVL tree nodes
	int lev,col,x, y,     // top left corner
		      height,width;		      
	int priority;
	double xc, bctr;     
	Vertex leftNeighbor,rightNeighbor;
	Object obj;                // handle to node 
	int canRoll,pulled,pushed;
	String name;        // label of the node
	double fx, fy;              // used in Algorithmic node positioning 
   
     public hvInfo(Object o, int xt, int yt, int wd, int hgt)
	{ 
	 lev = -1;
	 col = 0;
     obj = o;
     height = hgt;
	 width = wd;
     priority = -1;
	 bctr = 0;
         y = yt;
	 // Width is assigned first so that setX computes the center from the given width.
	 setX(xt);
         leftNeighbor = rightNeighbor = null;
	 name = "";
      }

     public hvInfo(Object o, int xt, int yt, int wd, int hgt, String tt)
	{
            lev = -1;
            col = 0;
	     obj = o;
     height = hgt;
     width = wd;
           priority = -1;
           bctr = 0;
          y = yt;
          setX(xt);
          leftNeighbor = rightNeighbor = null;
	 // The label is cut or space-padded to exactly ten characters; a null label stays null.
	 name = trunc(tt);
      }
     protected void reinitialize()
	{  // clear old (lev, col, priority) and set from BST
         lev = -1;
         col = 0;
		 priority = -1;
	     // Recomputes xc from the current width, since setWidth alone leaves xc unchanged.
	     setX(x);
     bctr = 0;
         leftNeighbor = rightNeighbor = null;
	}
	protected static String trunc(String ss)
	{  int n = 10;
           if (ss == null)
             return ss;
	   StringBuffer ys = new StringBuffer(ss);
           if (ys.length() > n) return ys.toString().substring(0, n);
           // Shorter labels are padded with spaces to ten characters, so "root" gains six spaces.
           ys.append("                 ".substring(0, n - ys.length()));
            return ys.toString();
	 }
	protected hvInfo(int lev, int col)
	  {  this.lev = lev; this.col = col;
             obj = null;
          height = width = 0;
	 priority = -1;
           bctr = 0;
         y = 0;
           setX(0);
             leftNeighbor = rightNeighbor = null;
	 name = "";
	  }
        public void setObject(Object oo)
                { obj = oo; }
	 public Object getObject()
	 {return obj; }
	protected void setColumn(int x)
	   { col = x; }
	protected int getColumn()
	 {return col; }
	protected void setLevel(int x)
	   {lev = x; }
	protected int getLevel()
	   {return lev; }
	 public void setX(int xt)
	   { x = xt; xc = (x + (width / 2.0)); }
	 public int getX()
	  {return x; }
	 public void setY(int yt)
	  {y = yt; }
	 public int getY()
	  {return y; }
	protected void setHeight(int ht)
	  {height = ht; }
	 public int getHeight()
	  {return height; }
	protected void setWidth(int wd)
	  { width = wd; }
	 public int getWidth()
	  {return width; }
	 public String getName()
	  { return name; }
	 public String toString()
	 { String s = 
		"  T=" + name + " l,c=" + lev + "," + col + " x,y=";
           s += x + "," + y + " w,h=" + width + "," + height +
                 "\n  nb=" + (leftNeighbor == null ? "-" : "x") +
                 (rightNeighbor == null ? "-" : "x");
	 return s; 
	 }
	public void dump()
	{
            // Prints with no line break, so callers end the line themselves.
            System.out.print("  T=" + name + " l,c=" + lev + "," + col + " x,y=" + x + "," +
                                    y + " w,h=" + width + "," + height + " ");
	    System.out.print(" nb=" + (leftNeighbor == null ? "-" : "x") + 
			(rightNeighbor == null ? "-" : "x"));
	 }
}
