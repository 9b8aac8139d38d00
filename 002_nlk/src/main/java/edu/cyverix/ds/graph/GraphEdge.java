package edu.cyverix.ds.graph;

/**
 * The object an AutoLayout edge must carry: it receives the edge type and the trajectory points
 * that the layout computes, and follows the moves of the layout.
 */
public interface GraphEdge
{
  public void setEdgeType(int type);

  public void clearTrajectoryPoints();

  public void addTrajectoryPoint(int x, int y);

  public int getNumTrajectoryPoints();

  public void translateEdge(int offsetX, int offsetY);

  public void swapXYinEdge();
}
