package edu.cyverix.ds.graph;

/** The object an AutoLayout vertex must carry: a box that the layout reads and places. */
public interface GraphNode
{
  public int getX();

  public int getY();

  public int getWidth();

  public int getHeight();

  public void setX(int x);

  public void setY(int y);
}
