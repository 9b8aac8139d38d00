package core.util.graphics;

import core.util.SysUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Every member is static; the only shared state is the cache of zoomed font sizes. Each group of
 * integer codes is its own set, starting at 1.
 */
public class CoreGraphicsUtils
/**
 * This class provides some graphical utilities that any class needs to handle.
 *
 */
{
   //------------ constants -------------

   public static final Color SELECTION_COLOR = new Color(149, 152, 255);

   // arrowhead drawing instructions
   public static final int DIT_ALWAYS_DOWN = 1;
   public static final int DIT_ALWAYS_UP = 2;
   public static final int DIT_BI_DIRECTIONAL = 3;
   public static final int DIT_NON_DIRECTIONAL = 4;
   public static final int DIT_ALWAYS_IF_TO_CONCEPT = 5;
   public static final int DIT_IF_TO_CONCEPT_AND_IF_NOT_POINTING_DOWN = 6;

   // line types
   public static final int LT_INVISIBLE = 1;
   /**
    * getStroke and the fallback drawLine treat any value other than these as LT_SOLID.
    */
   public static final int LT_SOLID = 2;
   public static final int LT_DOTTED = 3;
   public static final int LT_DASHED = 4;
   public static final int LT_DASHDOT = 5;
   public static final int LT_DASHDOTDOT = 6;

   // line shapes
   public static final int LS_STRAIGHT = 1;
   public static final int LS_BEZIER_3PT = 2;
   public static final int LS_BEZIER_4PT = 3;
   public static final int LS_VECTOR = 4;
   public static final int LS_SPLINE = 5;

   // box shapes
   public static final int BS_SQUARE = 1;
   public static final int BS_ROUNDED = 2;
   public static final int BS_OVAL = 3;

   // text alignments
   public static final int TA_CENTER = 1;
   /**
    * drawImage uses TA_LEFT and TA_RIGHT horizontally, TA_TOP and TA_BOTTOM vertically, and
    * TA_CENTER on both axes; any other value centers.
    */
   public static final int TA_LEFT = 2;
   public static final int TA_RIGHT = 3;
   public static final int TA_TOP = 4;
   public static final int TA_BOTTOM = 5;

   // display mode
   public static final int DM_OVERBITMAP = 1;
   public static final int DM_UNDERBITMAP = 2;
   public static final int DM_INVISIBLE = 3;

   // drawBitmap modes
   public static final int DB_DO_NOT_DRAW = 1;
   public static final int DB_TILE = 2;
   public static final int DB_SCALE = 3;
   public static final int DB_CROP = 4;
   public static final int DB_ALL = 5;

   //------------ static methods ---------------


   public static void fillArrowHead(Graphics2D g, double lX, double lY, double rX, double rY, double heightConstant, int arrowAngle, double drawBackAmt)
   /**
    * Fills an arrow head whose tip is at (rX, rY) on the line coming from
    * (lX, lY).
    *
    * heightConstant is the length of the head's sides, arrowAngle is the angle
    * in degrees between each side and the line, and drawBackAmt is the fraction
    * of the head's depth at which the notch at the back of the head is placed.
    */
   {
      final double A2 = heightConstant;  // this controls the height of the arrow head
      final int B = arrowAngle;
      double B_radians = B * Math.PI / 180;

      // line length
      double d;

      // points to draw to
      double[] aX = new double[4];
      double[] aY = new double[4];

      d = Math.sqrt((rX - lX) * (rX - lX) + (rY - lY) * (rY - lY));
      double a = rY-lY;
      double b = rX-lX;

      // The division by d below needs a direction, so nothing is drawn for a zero-length line and
      // a message goes to standard output.
      if (d == 0)
      {
         // can't draw arrow head for zero-length segments
         System.out.println("Couldn't draw arrow head between ("+lX+","+lY+") and ("+rX+","+rY+")");
         return;
      }

      // distance along the line to the back corners of the head, and their distance from the line
      double W1_x = d - A2 * Math.cos(B_radians);
      double H_x = A2 * Math.sin(B_radians);

      // the notch point lies on the line itself
      double W2 = d - (d - W1_x) * drawBackAmt;
      double H = 0;

      // Taking cos and sin straight from the direction vector keeps the sign of both, so every
      // direction, 180 degrees included, rotates correctly.
      double cosLineAngle = b / d;   // don't use arccos as there are problems with 180 degree rotation
      double sinLineAngle = a / d;

      // rotate the head's points onto the line and move them to the line's start
      double M1_x = W1_x * cosLineAngle - H_x * sinLineAngle + lX;
      double M1_y = W1_x * sinLineAngle + H_x * cosLineAngle + lY;
      double M2_x = W2 * cosLineAngle - H * sinLineAngle + lX;
      double M2_y = W2 * sinLineAngle + H * cosLineAngle + lY;
      double M3_x = W1_x * cosLineAngle - (-H_x) * sinLineAngle + lX;
      double M3_y = W1_x * sinLineAngle + (-H_x) * cosLineAngle + lY;
      aX[0] = rX;
      aY[0] = rY;
      aX[1] = M1_x;
      aY[1] = M1_y;
      aX[2] = M2_x;
      aY[2] = M2_y;
      aX[3] = M3_x;
      aY[3] = M3_y;
      GeneralPath xArrowHead = new GeneralPath();
      xArrowHead.moveTo((float)aX[0], (float)aY[0]);
      xArrowHead.lineTo((float)aX[1], (float)aY[1]);
      xArrowHead.lineTo((float)aX[2], (float)aY[2]);
      xArrowHead.lineTo((float)aX[3], (float)aY[3]);
      xArrowHead.closePath();
      g.fill(xArrowHead);
   }


   /**
    * Both branches give the average of the two coordinates: (2,8) and (6,4) give (4,6). A new
    * point is returned.
    */
   public static Point2D getMidPoint(Point2D lX, Point2D rX)
   /**
    * Looks at two points and returns the middle point between the two.
    * Note: These points may be unordered, i.e., lX may have a greater x or y
    *        value than rX.
    */
   {
      Point2D.Double xRetPt = new Point2D.Double();

      if (lX.getX() > rX.getX())
        xRetPt.x = rX.getX() + (lX.getX() - rX.getX()) / 2.0;
      else
        xRetPt.x = lX.getX() + (rX.getX() - lX.getX()) / 2.0;

      if (lX.getY() > rX.getY())
        xRetPt.y = rX.getY() + (lX.getY() - rX.getY()) / 2.0;
      else
        xRetPt.y = lX.getY() + (rX.getY() - lX.getY()) / 2.0;

      return xRetPt;
   }


   /**
    * The elements of the vector must be Point2D. Segments are tried one at a time until one
    * crosses the shape. The end of the segment farther from the end being searched from is passed
    * first, so the crossing nearest that point is picked.
    */
   public static Point2D getShapeVectorLineIntersect(int nShape, Rectangle2D xBoundingRectangle, Vector vLinePts, boolean bFromVectorStart)
   /**
    * Finds the first intersection between the perimeter of a shape and a line.
    * NOTE: expects two points at least in vector -- else null is returned
    *
    * @param   bFromVectorStart - if true the code attempts to find the
    *          intersection by going from the first two elements up to the shape.
    *          If false it finds the intersection starting from the last two
    *          elements and moving down to the first.
    * @return  a point of the intersection of the line and the shape.  If no
    *          intersection point exists null is returned.
    */
   {
      Point2D pStart, pEnd;
      Point2D pShapeIntersectPt = null;

      // are there enough points to make a line?
      if (vLinePts.size() <= 1)
         return null;

      // step through the line segments, from the first or from the last depending on bFromVectorStart
      for (int i = 0; i < vLinePts.size() - 1; i++)
      {
         int nIndex;

         if (bFromVectorStart)
            nIndex = i;
         else
            nIndex = vLinePts.size()-i-2;

         // Searching from the end, four points give the segments (2,3), then (1,2), then (0,1).
         pStart = (Point2D)vLinePts.elementAt(nIndex);
         pEnd = (Point2D)vLinePts.elementAt(nIndex+1);

         // get the end point of the line on the object
         if (bFromVectorStart)
            pShapeIntersectPt = CoreGraphicsUtils.getShapeSegmentIntersect(nShape, xBoundingRectangle, pEnd, pStart);
         else
            pShapeIntersectPt = CoreGraphicsUtils.getShapeSegmentIntersect(nShape, xBoundingRectangle, pStart, pEnd);

         if (pShapeIntersectPt != null)
            break;
      }

      return pShapeIntersectPt;
   }


   /**
    * Any shape code other than BS_OVAL, BS_SQUARE and BS_ROUNDED included, is treated as its
    * bounding rectangle.
    */
   public static Point2D getShapeSegmentIntersect(int nShape, Rectangle2D xBoundingRectangle, Point2D lX1, Point2D lX2)
   /**
    * Returns the intersection of the line defined by lX1 and lX2 and the
    * perimeter of a closed geometric shape.
    */
   {
      Point2D xShapeIntersectPt = null;

      // check if we are going to an object
      switch (nShape)
      {
         // oval shape
         case CoreGraphicsUtils.BS_OVAL:
            xShapeIntersectPt = getOvalLineIntersect(xBoundingRectangle, lX1, lX2);
            break;

         // ADD NEW SHAPES HERE!

         // square shape
         default:
            xShapeIntersectPt = getRectLineIntersect(xBoundingRectangle, lX1, lX2);
            break;
      }

      // check to see if the obtained intersection is actually on the segment between the start and end pts
      // an intersection may lie in line with the points without lying between them
      if (xShapeIntersectPt != null  &&  !isPointInRect(xShapeIntersectPt, lX1, lX2))
         xShapeIntersectPt = null;

      // The segment check passes the segment's ends to isPointInRect as corners, so it allows one
      // pixel around the segment's bounding box.
      return xShapeIntersectPt;
   }


   /**
    * The line through lX1 and lX2 is taken as infinite. Candidate points on the edges are
    * collected and the one nearest lX1 is returned. On equal distances the earlier candidate wins,
    * in the order left, right, top, bottom, or first corner then second corner.
    */
   public static Point2D getRectLineIntersect(Rectangle2D xBoundingRectangle, Point2D lX1, Point2D lX2)
   /**
    * Returns the intersection of the line defined by lX1 and lX2 and the given
    * rectangle.
    * If intersections occur on a corner then that point is returned.
    *
    * @return   Returns the intersection point closest to lX1 or null if no intersection point was found.
    */
   {
      Point2D.Double xIntersect1 = null, xIntersect2 = null, xIntersect3 = null, xIntersect4 = null;
      double dIntersectionDistance2, dIntersectionDistance3, dIntersectionDistance4, dShortest = -1;

      // if line segment is vertical
      if (lX1.getX() == lX2.getX())
      {
         // can't be in catty corner of shape
         if (lX1.getX() < xBoundingRectangle.getX() || lX1.getX() > xBoundingRectangle.getX() + xBoundingRectangle.getWidth())
            return null;

         // on edge -- use corners for intersect points
         if (lX1.getX() == xBoundingRectangle.getX())
         {
            xIntersect1 = new Point2D.Double(xBoundingRectangle.getX(), xBoundingRectangle.getY());
            xIntersect2 = new Point2D.Double(xBoundingRectangle.getX(), xBoundingRectangle.getY()+xBoundingRectangle.getHeight());
         }
         else if (lX1.getX() == xBoundingRectangle.getX() + xBoundingRectangle.getWidth())
         {
            xIntersect1 = new Point2D.Double(xBoundingRectangle.getX() + xBoundingRectangle.getWidth(), xBoundingRectangle.getY());
            xIntersect2 = new Point2D.Double(xBoundingRectangle.getX() + xBoundingRectangle.getWidth(), xBoundingRectangle.getY() + xBoundingRectangle.getHeight());
         }
         else
         {
            xIntersect1 = new Point2D.Double(lX1.getX(), xBoundingRectangle.getY());
            xIntersect2 = new Point2D.Double(lX1.getX(), xBoundingRectangle.getY() + xBoundingRectangle.getHeight());
         }
      }
      // if the line is horizontal
      else if (lX1.getY() == lX2.getY())
      {
         // can't be in catty corner of shape
         if (lX1.getY() < xBoundingRectangle.getY() || lX1.getY() > xBoundingRectangle.getY() + xBoundingRectangle.getHeight())
            return null;

         // on edge -- use corners for intersect points
         if (lX1.getY() == xBoundingRectangle.getY())
         {
            xIntersect1 = new Point2D.Double(xBoundingRectangle.getX(), xBoundingRectangle.getY());
            xIntersect2 = new Point2D.Double(xBoundingRectangle.getX()+xBoundingRectangle.getWidth(), xBoundingRectangle.getY());
         }
         else if (lX1.getY() == xBoundingRectangle.getY() + xBoundingRectangle.getHeight())
         {
            xIntersect1 = new Point2D.Double(xBoundingRectangle.getX(), xBoundingRectangle.getY()+xBoundingRectangle.getHeight());
            xIntersect2 = new Point2D.Double(xBoundingRectangle.getX()+xBoundingRectangle.getWidth(), xBoundingRectangle.getY()+xBoundingRectangle.getHeight());
         }
         else
         {
            xIntersect1 = new Point2D.Double(xBoundingRectangle.getX(), lX1.getY());
            xIntersect2 = new Point2D.Double(xBoundingRectangle.getX() + xBoundingRectangle.getWidth(), lX1.getY());
         }
      }
      else  // non-horizontal/vertical line
      {
         // The line is neither vertical nor horizontal here, so the slope is finite and non-zero
         // and dividing by it for the top and bottom edges is defined.
         double dSlope = 1.0 * (lX2.getY() - lX1.getY()) / (lX2.getX() - lX1.getX());

         // left edge
         xIntersect1 = new Point2D.Double();
         xIntersect1.x = xBoundingRectangle.getX();
         // Adding 0.5 before the cast rounds a non-negative coordinate to the nearest pixel.
         xIntersect1.y = (int)(dSlope*(xIntersect1.x - lX1.getX()) + lX1.getY() + .5);
         // The fuzzy test lets a crossing up to a pixel past a corner still count, which keeps
         // crossings near the corners after rounding.
         if (!isPointInRect(xIntersect1, xBoundingRectangle))
            xIntersect1 = null;

         // right edge
         xIntersect2 = new Point2D.Double();
         xIntersect2.x = xBoundingRectangle.getX()+xBoundingRectangle.getWidth();
         xIntersect2.y = (int)(dSlope*(xIntersect2.x - lX1.getX()) + lX1.getY() + .5);
         if (!isPointInRect(xIntersect2, xBoundingRectangle))
            xIntersect2 = null;

         // top edge
         xIntersect3 = new Point2D.Double();
         xIntersect3.y = xBoundingRectangle.getY();
         xIntersect3.x = (int)(((xIntersect3.y - lX1.getY()) / dSlope) + lX1.getX() + .5);
         if (!isPointInRect(xIntersect3, xBoundingRectangle))
            xIntersect3 = null;

         // bottom edge
         xIntersect4 = new Point2D.Double();
         xIntersect4.y = xBoundingRectangle.getY()+xBoundingRectangle.getHeight();
         xIntersect4.x = (int)(((xIntersect4.y - lX1.getY()) / dSlope) + lX1.getX() + .5);
         if (!isPointInRect(xIntersect4, xBoundingRectangle))
            xIntersect4 = null;
      }

      // set the first found (if any) as the shortest
      Point2D.Double xShortestIntersectPoint = null;
      if (xIntersect1 != null)
      {
         dShortest = distance(lX1, xIntersect1);
         xShortestIntersectPoint = xIntersect1;
      }

      if (xIntersect2 != null)
      {
         dIntersectionDistance2 = distance(lX1, xIntersect2);
         // dShortest starts at -1, which no real distance can equal, to mark that nothing has been
         // chosen yet.
         if (dShortest == -1  ||  dIntersectionDistance2 < dShortest)
         {
            dShortest = dIntersectionDistance2;
            xShortestIntersectPoint = xIntersect2;
         }
      }

      if (xIntersect3 != null)
      {
         dIntersectionDistance3 = distance(lX1, xIntersect3);
         if (dShortest == -1  ||  dIntersectionDistance3 < dShortest)
         {
            dShortest = dIntersectionDistance3;
            xShortestIntersectPoint = xIntersect3;
         }
      }

      if (xIntersect4 != null)
      {
         dIntersectionDistance4 = distance(lX1, xIntersect4);
         if (dShortest == -1  ||  dIntersectionDistance4 < dShortest)
         {
            dShortest = dIntersectionDistance4;
            xShortestIntersectPoint = xIntersect4;
         }
      }

      return xShortestIntersectPoint;
   }


   /**
    * The work is done in coordinates centered on the oval, where it is x²/a² + y²/b² = 1 with a
    * and b half the width and height. Both crossings of the infinite line are found and the one
    * nearer lX1 is returned. Whether that point lies between lX1 and lX2 is left to the caller.
    */
   public static Point2D getOvalLineIntersect(Rectangle2D  xBoundingRectangle, Point2D lX1, Point2D lX2)
   /**
    * Returns the point of intersection of a line starting at one point (lX1) and
    * moving toward another point (lX2) and the oval inscribed in the bounding
    * rectangle.
    *
    * @return   Returns the closest intersection point or null if no intersection exists.
    */
   {
      // A zero width or height would put a zero divisor into x²/a² or y²/b², so such an oval gives
      // no crossing.
      if (xBoundingRectangle.getWidth() == 0 || xBoundingRectangle.getHeight() == 0)
         return null;

      Point2D.Double xIntersectPoint = null;
      Point2D.Double xIntersectPoint1 = null;
      Point2D.Double xIntersectPoint2 = null;
      Point2D.Double xCenter = new Point2D.Double(xBoundingRectangle.getCenterX(), xBoundingRectangle.getCenterY());
      double dShortest = -1;

      // adjust point coords to a new origin -- the center of the given shape
      Point2D.Double xAdjOrig = new Point2D.Double(lX1.getX()-xCenter.x, lX1.getY()-xCenter.y);

      // the horizontal and vertical semi-axes of the oval
      double dA = xBoundingRectangle.getWidth()/2.0;
      double dB = xBoundingRectangle.getHeight()/2.0;

      // line is vertical -- careful with division by 0!!
      if (lX1.getX() == lX2.getX())
      {
         // a vertical line outside the oval's horizontal extent misses it
         if (Math.abs(xAdjOrig.x) > dA)
            return null;

         xIntersectPoint1 = new Point2D.Double();
         xIntersectPoint2 = new Point2D.Double();

         xIntersectPoint1.x = xAdjOrig.x;
         // A vertical line x = c meets the oval at y = ±b * sqrt(1 - c²/a²). The y value is cut to
         // a whole number before it is moved back to the original origin.
         xIntersectPoint1.y = (int)(Math.sqrt(dB*dB*(1-((1.0 *xIntersectPoint1.x*xIntersectPoint1.x)/(dA*dA)))));
         // need two values for this
         xIntersectPoint2.x = xIntersectPoint1.x;
         xIntersectPoint2.y = -xIntersectPoint1.y;

         // adjust point coords when returning to the original origin
         xIntersectPoint1.x += xCenter.x;
         xIntersectPoint1.y += xCenter.y;

         xIntersectPoint2.x += xCenter.x;
         xIntersectPoint2.y += xCenter.y;
      }
      else // line is not vertical
      {
         double dSlope = 1.0 * (lX2.getY() - lX1.getY()) / (1.0 * (lX2.getX() - lX1.getX()));
         // This is the line through the shifted lX1, written as y = m * x + c in the centered
         // frame.
         double dYintercept = xAdjOrig.y - dSlope*xAdjOrig.x;

         double dB2 = dB * dB;
         double dA2 = dA * dA;
         // Putting y = m * x + c into the oval and multiplying by b² gives (b²/a² + m²)x² + 2mc *
         // x + (c² - b²) = 0; these are its three coefficients. For a circle of radius 5 and the
         // line y = 0 the equation is x² - 25 = 0, so x = ±5.
         double dC1 = (dB2/dA2)+dSlope*dSlope;
         double dC2 = 2*dSlope*dYintercept;
         double dC3 = (dYintercept*dYintercept)-dB2;

         // The sign of the discriminant says whether the line crosses twice, touches once or
         // misses.
         double dDiscriminant = (dC2*dC2)-(4*dC1*dC3);

         // line intersects with oval
         if (dDiscriminant > 0)
         {
            xIntersectPoint1 = new Point2D.Double();
            xIntersectPoint2 = new Point2D.Double();

            // there *should* be two intersects in this case
            xIntersectPoint1.x = (-dC2 + Math.sqrt(dDiscriminant))/(2*dC1);
            xIntersectPoint1.y = dSlope*xIntersectPoint1.x + dYintercept;

            xIntersectPoint2.x = (-dC2 - Math.sqrt(dDiscriminant))/(2*dC1);
            xIntersectPoint2.y = dSlope*xIntersectPoint2.x + dYintercept;

            // adjust point coords when returning to the original origin
            xIntersectPoint1.x += xCenter.x;
            xIntersectPoint1.y += xCenter.y;

            xIntersectPoint2.x += xCenter.x;
            xIntersectPoint2.y += xCenter.y;
         }
         // line is tangent to oval -- one intersect
         else if (dDiscriminant == 0)
         {
            xIntersectPoint1 = new Point2D.Double();

            xIntersectPoint1.x = (-dC2)/(2*dC1);
            xIntersectPoint1.y = dSlope*xIntersectPoint1.x + dYintercept;

            // adjust point coords when returning to the original origin
            xIntersectPoint1.x += xCenter.x;
            xIntersectPoint1.y += xCenter.y;
         }
         // line doesn't intersect
         else
         {
            return null;
         }
      }

      if (xIntersectPoint1 != null)
      {
         dShortest = distance(lX1, xIntersectPoint1);
         xIntersectPoint = xIntersectPoint1;
      }

      // When both points are equally far away the first root is kept; only a strictly closer
      // second point replaces it.
      if (xIntersectPoint2 != null)
      {
         double dIntersectionDistance2 = distance(lX1, xIntersectPoint2);
         if (dShortest == -1  ||  dIntersectionDistance2 < dShortest)
            xIntersectPoint = xIntersectPoint2;
      }

      return xIntersectPoint;
   }


   /**
    * The rectangle is passed on as its top-left and bottom-right corners.
    */
   public static boolean isPointInRect(Point2D lpt, Rectangle2D lrect)
   /**
    * Returns true if the point lies inside the rectangle (within a one pixel tolerance).
    */
   {
      return isPointInRect(lpt, new Point2D.Double(lrect.getX(), lrect.getY()), new Point2D.Double(lrect.getX()+lrect.getWidth(), lrect.getY()+lrect.getHeight()));
   }


   /**
    * The corners may be given in either order on each axis, and the point may lie up to FUZZ
    * outside any side. Corners (10,10) and (0,0) accept (-1, 5) and (11, 10) but not (-1.5, 5).
    */
   public static boolean isPointInRect(Point2D lpt, Point2D lUpperLeft, Point2D lLowerRight)
   /**
    * A fuzzy algorithm that returns true if a point lies in the rectangle defined by the two points lUpperLeft and lLowerRight.
    */
   {
      // tolerance in pixels
      final double FUZZ = 1;

      // the two corner points may be given in either order
      if (lLowerRight.getX() >= lUpperLeft.getX())
      {
         if (!(lpt.getX() >= lUpperLeft.getX() - FUZZ  &&  lpt.getX() <= lLowerRight.getX() + FUZZ))
            return false;

         if (lLowerRight.getY() >= lUpperLeft.getY())
         {
            if (!(lpt.getY() >= lUpperLeft.getY() - FUZZ  &&  lpt.getY() <= lLowerRight.getY() + FUZZ))
               return false;
         }
         else
         {
            if (!(lpt.getY() >= lLowerRight.getY() - FUZZ  &&  lpt.getY() <= lUpperLeft.getY() + FUZZ))
               return false;
         }
      }
      else
      {
         if (!(lpt.getX() >= lLowerRight.getX() - FUZZ  &&  lpt.getX() <= lUpperLeft.getX() + FUZZ))
            return false;

         if (lLowerRight.getY() >= lUpperLeft.getY())
         {
            if (!(lpt.getY() >= lUpperLeft.getY() - FUZZ  &&  lpt.getY() <= lLowerRight.getY() + FUZZ))
               return false;
         }
         else
         {
            if (!(lpt.getY() >= lLowerRight.getY() - FUZZ  &&  lpt.getY() <= lUpperLeft.getY() + FUZZ))
               return false;
         }
      }

      return true;
   }


   /**
    * The elements must be Point2D. GeneralPath.getBounds gives an integer Rectangle that encloses
    * the float coordinates.
    */
   public static Rectangle getBoundingRect(Vector vLinePts)
   /**
    * Returns the rectangular area defined by the outermost points in the vector.
    */
   {
      if (vLinePts == null  ||  vLinePts.size() <= 0)
         return null;

      GeneralPath xTmpPath = new GeneralPath();

      Point2D lCurPt;

      // path starts at the first point
      lCurPt = (Point2D)vLinePts.elementAt(0);
      xTmpPath.moveTo((float)lCurPt.getX(), (float)lCurPt.getY());

      for (int i = 1; i < vLinePts.size(); i++)
      {
         // add remaining points
         lCurPt = (Point2D)vLinePts.elementAt(i);
         xTmpPath.lineTo((float)lCurPt.getX(), (float)lCurPt.getY());
      }

      // now return the bounding rect of the path
      return xTmpPath.getBounds();
   }


   /**
    * The result is always a new Rectangle, even when one input is null. For example, (0,0,10,10)
    * and (5,-5,10,10) give (0,-5,15,15).
    */
   public static Rectangle getBoundingRect(Rectangle lRect1, Rectangle lRect2)
   /**
    * Return a rectangle whose bounds describe the area of the two given
    * rectangles.
    */
   {
      if (lRect1 == null)
      {
         if (lRect2 == null)
            return null;
         else
            return new Rectangle(lRect2);
      }
      else if (lRect2 == null)
         return new Rectangle(lRect1);

      int minX, minY, maxX, maxY;

      // recreate the bounding rect
      minX = lRect1.x;
      minY = lRect1.y;
      maxX = lRect1.x + lRect1.width;
      maxY = lRect1.y + lRect1.height;

      // update the bounds with the rect2's info.
      if (lRect2.x < minX)
         minX = lRect2.x;

      if (lRect2.y < minY)
         minY = lRect2.y;

      if (lRect2.x + lRect2.width > maxX)
         maxX = lRect2.x + lRect2.width;

      if (lRect2.y + lRect2.height > maxY)
         maxY = lRect2.y + lRect2.height;

      return new Rectangle(minX, minY, maxX - minX, maxY - minY);
   }


   /**
    * The returned oval passes through all four corners of the rectangle. Its foci sit at the
    * middles of the two shorter sides, and 2R is the sum of the distances from a corner to those
    * foci.
    */
   public static Rectangle2D getBoundingOval(Rectangle2D xBoundingRect)
   /**
    * Returns the bounding rectangle of an oval that encloses the given
    * rectangle, centered on the rectangle's center.
    */
   {
      Rectangle2D.Double xBoundingOval = new Rectangle2D.Double();

      if (xBoundingRect.getWidth() > xBoundingRect.getHeight())
      {
         double W = xBoundingRect.getWidth()/2.0;
         double H = xBoundingRect.getHeight()/2.0;

         Point2D.Double lCenter = new Point2D.Double(W,H);
         Point2D.Double lPosAxis = new Point2D.Double(W, 0);
         Point2D.Double lNegAxis = new Point2D.Double(-W, 0);

         // lCenter holds (W, H), a corner measured from the rectangle's middle, and the foci are
         // (W, 0) and (-W, 0). For an 8 by 6 rectangle, W = 4 and H = 3: the distances are 3 and
         // sqrt(73) ≈ 8.54, so R ≈ 5.77, S = sqrt(R² - W²) ≈ 4.16, and the oval is about 11.54 by
         // 8.32.
         double dRh = distance(lCenter, lPosAxis);
         double dRl = distance(lCenter, lNegAxis);

         double R = (dRh+dRl)/2.0;
         double S = Math.sqrt(R*R - W*W);

         xBoundingOval.width = 2*R;
         xBoundingOval.height = 2*S;

         xBoundingOval.x = xBoundingRect.getX() + xBoundingRect.getWidth()/2.0 - R;
         xBoundingOval.y = xBoundingRect.getY() + xBoundingRect.getHeight()/2.0 - S;
      }
      else
      {
         // This is the same construction with the axes swapped: W is half the height and the foci
         // lie on the vertical axis. A square takes this branch.
         double W = xBoundingRect.getHeight()/2.0;
         double H = xBoundingRect.getWidth()/2.0;

         Point2D.Double lCenter = new Point2D.Double(H, W);
         Point2D.Double lPosAxis = new Point2D.Double(0, W);
         Point2D.Double lNegAxis = new Point2D.Double(0, -W);

         double dRh = distance(lCenter, lPosAxis);
         double dRl = distance(lCenter, lNegAxis);

         double R = (dRh+dRl)/2.0;
         double S = Math.sqrt(R*R - W*W);

         xBoundingOval.height = 2*R;
         xBoundingOval.width = 2*S;

         xBoundingOval.x = xBoundingRect.getX() + xBoundingRect.getWidth()/2.0 - S;
         xBoundingOval.y = xBoundingRect.getY() + xBoundingRect.getHeight()/2.0 - R;
      }

      return xBoundingOval;
   }


   /**
    * There is one polygon per segment, in segment order, and a single point gives an empty vector.
    * The elements must be Point2D.
    */
   public static Vector getBoundingPolygons(Vector vLinePts, double dCorridorWidth)
   /**
    * Returns a vector of polygons, one per segment, covering the corridor
    * of width dCorridorWidth around the line pts.
    */
   {
      // n points makes n-1 segments
      Vector vPolygons = new Vector(vLinePts.size()-1);

      Point2D xPt1, xPt2 = null;

      xPt1 = (Point2D)vLinePts.elementAt(0);
      for (int i = 1; i < vLinePts.size(); i++)
      {
         xPt2 = (Point2D)vLinePts.elementAt(i);
         vPolygons.addElement(getBoundingPolygon(xPt1, xPt2, dCorridorWidth));
         xPt1 = xPt2;
      }

      return vPolygons;
   }


   /**
    * For the line (0,0) to (10,0) with width 4, the offsets are (0,2) and (0,-2), giving the
    * points (0,2), (0,-2), (10,-2) and (10,2). The offsets at xPt2 are taken in reverse side
    * order, so the outline goes around without crossing itself.
    */
   public static Polygon getBoundingPolygon(Point2D xPt1, Point2D xPt2, double dCorridorWidth)
   /**
    * Returns a four-point polygon that contains the area traveling from
    * xPt1 to xPt2 of a corridor of width dCorridorWidth.  The pts are the two
    * points offset to either side of xPt1, followed by the same offsets
    * applied to xPt2 in reverse order.
    */
   {
      Polygon xBoundingPolygon;

      // thin corridors just get a degenerate two-point polygon along the line
      if (dCorridorWidth <= 1.5)
      {
         // A width of 1.5 or less gives a two-point polygon, which encloses no area.
         xBoundingPolygon = new Polygon();
         xBoundingPolygon.addPoint((int)xPt1.getX(), (int)xPt1.getY());
         xBoundingPolygon.addPoint((int)xPt2.getX(), (int)xPt2.getY());

         return xBoundingPolygon;
      }

      int i1x, i1y, i2x, i2y;
      int aX[], aY[];

      double dNormalLength;

      double dSlopeVectorX = xPt2.getX()-xPt1.getX();
      double dSlopeVectorY = xPt2.getY()-xPt1.getY();

      // get the direction of the line
      dNormalLength = Math.sqrt((dSlopeVectorX*dSlopeVectorX)+(dSlopeVectorY*dSlopeVectorY));
      double dCosLineAngle = dSlopeVectorX / dNormalLength;
      double dSinLineAngle = dSlopeVectorY / dNormalLength;

      // offsets along the normal of the line, half the corridor width to each side
      double dHalfWidth = dCorridorWidth/2.0;

      i1x = (int)(-dHalfWidth * dSinLineAngle);
      i1y = (int)(dHalfWidth * dCosLineAngle);
      // i1 is cut toward zero, while i2 has 0.5 added or taken away first, which rounds its size
      // for the usual signs; the two sides can differ by a pixel.
      i2x = (int)(dHalfWidth * dSinLineAngle + .5);
      i2y = (int)(-dHalfWidth * dCosLineAngle - .5);

      aX = new int[4];
      aY = new int[4];

      aX[0] = (int)(xPt1.getX() + i1x);
      aY[0] = (int)(xPt1.getY() + i1y);
      aX[1] = (int)(xPt1.getX() + i2x);
      aY[1] = (int)(xPt1.getY() + i2y);
      aX[2] = (int)(xPt2.getX() + i2x);
      aY[2] = (int)(xPt2.getY() + i2y);
      aX[3] = (int)(xPt2.getX() + i1x);
      aY[3] = (int)(xPt2.getY() + i1y);

      xBoundingPolygon = new Polygon(aX, aY, 4);

      return xBoundingPolygon;
   }


   /**
    * The corners of the result lie on the oval. The width is the distance between the foci, 2 *
    * sqrt(a² - b²), and the height is the chord through a focus, 2b²/a; the axes are swapped for a
    * tall oval. For a 10 by 6 oval, a = 5 and b = 3, so the width is 8 and the height is 3.6, cut
    * to 3. This undoes getBoundingOval: the 11.54 by 8.32 oval made from an 8 by 6 rectangle gives
    * back about 8 by 6 before the cut to ints. A circle gives a zero-height rectangle across its
    * full width.
    */
   public static Rectangle getInscribedRectOfOval(Rectangle lOval)
   /**
    * Returns the rectangular area defined by the intersections between an
    * inscribed rectangle and an oval.
    */
   {
      Rectangle xInscribedRect = new Rectangle();

      double dA = lOval.width / 2.0;
      double dB = lOval.height / 2.0;
      double dA2, dB2;

      if (lOval.width > lOval.height)
      {
         // dA2 and dB2 are set inside this expression. dB2, the smaller half-axis squared, is used
         // again for the height on the next line.
         xInscribedRect.width = (int)(2 * Math.sqrt(((dA2=dA*dA) - (dB2=dB*dB))));
         xInscribedRect.height = (int)(2 * dB2 / dA);
      }
      else
      {
         xInscribedRect.height = (int)(2 * Math.sqrt(((dA2=dB*dB) - (dB2=dA*dA))));
         xInscribedRect.width = (int)(2 * dB2 / dB);
      }

      xInscribedRect.x = (int)(lOval.x + dA - xInscribedRect.width/2.0);
      xInscribedRect.y = (int)(lOval.y + dB - xInscribedRect.height/2.0);

      return xInscribedRect;
   }


   /**
    * For three or more input points the result holds nSamplesPerCurve points: the first point,
    * then samples at t = 1/(n-1), 2/(n-1) and so on up to 1. Points after index 2, other than the
    * last, are not used: with five points the curve uses points 0, 1, 2 and 4. An empty or
    * one-point array gives an empty vector.
    */
   public static Vector defineBezier(Point2D[] alInPts, int nSamplesPerCurve)
   /**
    * Defines a 2- 3 or 4-point Bezier using the first point, last point,
    * and the two center points (replicated if necessary) as the control
    * points.
    *
    * In the <i>t</i> formula in the for loop below, we are essentially looking
    * to advance the percentage that we are along the line.
    * To determine the sampling increment from the number of samples you need,
    * divide the entire area (of 1.0 -- i.e., 100 percent) by the number of
    * samples to get the pin locations.
    */
   {
      Point2D lP0, lP1, lP2, lP3;  // the four points in a cubic bezier
      Vector vRetVec;
      double dT, dSamplingIncrement;

      vRetVec = new Vector(nSamplesPerCurve);

      // If there is only one point there is no line
      if (alInPts.length <= 1)
         return vRetVec;

      // start and end points are always the first and last points
      lP0 = alInPts[0];
      lP3 = alInPts[alInPts.length-1];

      // immediately get our start point on the vector -- we always put this in
      vRetVec.addElement(lP0);

      // a 2-point
      if (alInPts.length == 2)
      {
         // add the end point and go home
         vRetVec.addElement(lP3);
         return vRetVec;
      }

      // three point bezier -- we use two endpoints and double the center point
      if (alInPts.length == 3)
         lP1 = lP2 = alInPts[1];
      else  // we only deal with the first, second, third and last points
      {
         lP1 = alInPts[1];
         lP2 = alInPts[2];
      }

      dSamplingIncrement = 1.0F / (nSamplesPerCurve - 1);

      // now produce the requested number of sample points along the curve
      for (int i = 1; i < nSamplesPerCurve; i++) // starts at 1 since lP0 has already been done
      {
         // t varies between 0 and 1 for the length of the section
         dT = i * dSamplingIncrement;

         // The cubic weights add up to 1; at t = 0.5 they are 1/8, 3/8, 3/8 and 1/8.
         vRetVec.addElement(
            new Point2D.Double(
               lP0.getX() * (1 - dT) * (1 - dT) * (1 - dT) + // P0
               lP1.getX() *   3 * dT * (1 - dT) * (1 - dT) + // 3 * P1
               lP2.getX() *   3 * dT *       dT * (1 - dT) + // 3 * P2
               lP3.getX() *   1 * dT *       dT *       dT,  // 1 * P3
 
               lP0.getY() * (1 - dT) * (1 - dT) * (1 - dT) + 
               lP1.getY() *   3 * dT * (1 - dT) * (1 - dT) + 
               lP2.getY() *   3 * dT *       dT * (1 - dT) +
               lP3.getY() *   1 * dT *       dT *       dT));
      }

      return vRetVec;
   }


   /**
    * eVector is read in order and must supply at least nNumInPts points. Each pair of neighbouring
    * real points gets one section of nSamplesPerCurve - 1 points, so the result holds 1 + (n -
    * 1)(s - 1) points: 3 points with 5 samples per curve give 9.
    */
   public static Vector defineOverhauser(Enumeration eVector, int nNumInPts, int nSamplesPerCurve)
   /**
    * An overhauser spline curve works on interpolation through a given set
    * (n >= 2) of points.  The curve is moved through each of the points.
    * We can use matrix multiplication to determine additional samples in
    * each interpolated segment.
    * Additionally, we are going to stretch the curve a bit by creating artificial
    * endpoints off of the first and last given segment.
    *
    * @returns a vector of points which represents the spline vector
    */
   {
      Point2D lFirst, lSecond;
      Point2D[] alPoints;
      Vector vRetVec;
      Point2D P1, P2, P3, P4;
      double dT, dSamplingIncrement;

      vRetVec = new Vector(nSamplesPerCurve * (nNumInPts + 2));

      //  an overhauser spline makes no sense with less than 2 pts
      if (nNumInPts < 2)
         return vRetVec;

      // Index 0 holds an artificial point, 1 to nNumInPts hold the real points, and nNumInPts + 1
      // holds a second artificial point.
      alPoints = new Point2D[nNumInPts + 2];

      lFirst = (Point2D)eVector.nextElement();
      lSecond = (Point2D)eVector.nextElement();

      // append artificial start point to helper array
      alPoints[0] = new Point2D.Double(lFirst.getX() - (lSecond.getX() - lFirst.getX()), lFirst.getY() - (lSecond.getY() - lFirst.getY()));

      // put the first two real pts in the array
      alPoints[1] = lFirst;
      alPoints[2] = lSecond;

      // dump the rest of the points into the array
      // start at third point index since two were already added
      for (int i = 3; i <= nNumInPts; i++)
         alPoints[i] = (Point2D)eVector.nextElement();

      // set artificial endpoint based on last point
      Point2D lLast = alPoints[nNumInPts];
      // Each artificial point mirrors the neighbouring real point through the end point: a first
      // point (0,0) with second point (10,5) gives (-10,-5).
      lSecond = alPoints[nNumInPts - 1];
      // After this step nNumInPts is the last array index, which the section loop runs up to.
      nNumInPts++;
      alPoints[nNumInPts] = new Point2D.Double(lLast.getX() - (lSecond.getX() - lLast.getX()), lLast.getY() - (lSecond.getY() - lLast.getY()));

      // With nSamplesPerCurve of 1 the inner loop never runs, so only the first real point is
      // returned.
      dSamplingIncrement = 1.0F / (nSamplesPerCurve - 1);

      //  four points are needed per section -- the first set starts with the artificial start point
      P1 = alPoints[0];
      P2 = alPoints[1];
      P3 = alPoints[2];

      //  add the real point P2 to the returned points -- it will get dropped otherwise
      vRetVec.addElement(P2);

      //  each section runs from P2 to P3 of the current set of four points
      for (int i = 3; i <= nNumInPts; i++)
      {
         P4 = alPoints[i];

         // reset t after each new set of four points
         dT = dSamplingIncrement;

         for (int j = 1; j < nSamplesPerCurve; ++j)
         {
            // dT1 is dT**3
            double dT1 = (dT * dT) * dT;
            double dT2 = dT * dT;

            // At t = 0 this gives P2 and at t = 1 it gives P3, so each section starts where the
            // last one ended and the curve passes through every real point. P1 and P4 only shape
            // the section's direction.
            vRetVec.addElement(
                  new Point2D.Double(
                     (-0.5 * P1.getX() + 1.5 * P2.getX() - 1.5 * P3.getX() + 0.5 * P4.getX()) * dT1 +
                     (P1.getX() - 2.5 * P2.getX() + 2.0 * P3.getX() - 0.5 * P4.getX()) * dT2 +
                     (-0.5 * P1.getX() + 0.5 * P3.getX()) * dT + P2.getX(),
                     (-0.5 * P1.getY() + 1.5 * P2.getY() - 1.5 * P3.getY() + 0.5 * P4.getY()) * dT1 +
                     (P1.getY() - 2.5 * P2.getY() + 2.0 * P3.getY() - 0.5 * P4.getY()) * dT2 +
                     (-0.5 * P1.getY() + 0.5 * P3.getY()) * dT + P2.getY()));

            dT += dSamplingIncrement;
         }

         // on to the next 4 points in the set -- so we're like sliding over 1
         P1 = P2;
         P2 = P3;
         P3 = P4;
      }

      return vRetVec;
   }


   public static double distance(Point2D l1, Point2D l2)
   /**
    * Returns the distance between the two input points.
    */
   {
      return l1.distance(l2);
   }


   /**
    * Dash lengths grow with the thickness: thickness 2 with LT_DASHED gives 10 on and 4 off.
    * Unknown types draw solid. Dashed strokes use butt caps and miter joins with limit 10, and
    * start at phase 0, so every shape starts the pattern fresh.
    */
   public static Stroke getStroke(double lineThickness, int lineType)
   /**
    * Returns a stroke of the given line thickness and line type.
    */
   {
      BasicStroke xLineAttributes = null;
      float[] aDashInfo = null;

      float lThickness = (float)lineThickness;

      switch(lineType)
      {
         // invisible lines get a zero-width stroke
         case LT_INVISIBLE:
            // A zero-width BasicStroke is still drawn as the thinnest line the device can show, so
            // the draw methods skip LT_INVISIBLE rather than relying on this stroke.
            return new BasicStroke(0.0F);

         // short dash lines
         case LT_DASHED:
            aDashInfo = new float[2];
            aDashInfo[0] = 5 * lThickness;
            aDashInfo[1] = 2 * lThickness;
            break;

         // short dot lines
         case LT_DOTTED:
            aDashInfo = new float[2];
            aDashInfo[0] = 4 * lThickness;
            aDashInfo[1] = 4 * lThickness;
            break;

         // dash dot
         case LT_DASHDOT:
            aDashInfo = new float[4];
            aDashInfo[0] = 5 * lThickness;
            aDashInfo[1] = 2 * lThickness;
            aDashInfo[2] = 2 * lThickness;
            aDashInfo[3] = 2 * lThickness;
            break;

         // dash dot dot
         case LT_DASHDOTDOT:
            aDashInfo = new float[6];
            aDashInfo[0] = 9 * lThickness;
            aDashInfo[1] = 2 * lThickness;
            aDashInfo[2] = 2 * lThickness;
            aDashInfo[3] = 2 * lThickness;
            aDashInfo[4] = 2 * lThickness;
            aDashInfo[5] = 2 * lThickness;
            break;

         // solid lines
         case LT_SOLID:
         default:
            xLineAttributes = new BasicStroke((float)lineThickness);
            break;
      }

      if (xLineAttributes == null)
         xLineAttributes = new BasicStroke((float)lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, aDashInfo, 0);

      return xLineAttributes;
   }


   /**
    * The caller's stroke is put back afterwards; the paint is left as it is.
    */
   public static void drawShape(Graphics2D g, Shape lShape, double hDimension, int nLineStyle)
   /**
    * Draws the given shape with the thickness hDimension and line type
    * nLineStyle.
    */
   {
      // we only have to draw the shape if we aren't to create an invisible line
      if (nLineStyle != LT_INVISIBLE)
      {
         // store old stroke and set new
         Stroke xStrokeBackup = g.getStroke();
         g.setStroke(getStroke(hDimension, nLineStyle));
         g.draw(lShape);
         g.setStroke(xStrokeBackup);
      }
   }


   public static void drawOval(Graphics g, int x, int y, int dDimension, int lDimension, double hDimension, int nLineType)
   /**
    * Draws the given oval with the thickness hDimension and line type
    * nLineType.
    */
   {
      drawShape ((Graphics2D)g, new Ellipse2D.Double(x, y, dDimension, lDimension), hDimension, nLineType);
   }


   /**
    * Class.forName throws only when the runtime has no Graphics2D; the outline is then built by
    * hand. When Graphics2D does exist, a Graphics that is not a Graphics2D draws nothing.
    */
   public static void drawRoundRect(Graphics g, int x, int y, int dDimension, int lDimension, int xPointRadius,
      int nPointRadius, double hDimension, int nLineType)
   /**
    * Draws the given rounded rect with the thickness hDimension and line type
    * nLineType.  We use the Graphics2D functions if the Graphics2D class is
    * available, otherwise the outline is built as a polygon.
    */
   {
      try
      {
         Class.forName("java.awt.Graphics2D");
         if (!(g instanceof Graphics2D))
            return;

         Graphics2D g2 = (Graphics2D)g;
         Stroke s = g2.getStroke();

         // note that we use Graphics2D to get our line shape UNLESS we are on an old machine
         if (nLineType != LT_INVISIBLE)
         {
            // store old stroke and set new
            g2.setStroke(getStroke(hDimension, nLineType));
            g2.drawRoundRect(x, y, dDimension, lDimension, xPointRadius, nPointRadius);
            g2.setStroke(s);
         }
      }
      catch (ClassNotFoundException cnfe)
      {
         int aXPoly[], aYPoly[];
         int nNumXSteps;
         int nNumInFirstQuad;
         int nNumInRoundedRect;
         double dXWidth2 = (xPointRadius / 2.0);
         double dYHeight2 = (nPointRadius / 2.0);
         double dXWidth22 = dXWidth2 * dXWidth2;
         double dYHeight22 = dYHeight2 * dYHeight2;

         Point lCenterPoint = new Point((int)(x + dDimension / 2 + 0.5), (int)(y + lDimension / 2 + 0.5));

         // points along the corner curve are this many pixels apart
         int dXPolyIncrement = 3;
         int dYPolyIncrement = 3;

         // the corner curve gets one point per eight pixels of arc width (stepping along x)
         // followed by one point per eight pixels of arc height (stepping along y)
         nNumXSteps = (int)(xPointRadius/8.0 + .5);
         // For arcs of 20 by 20 the half axes are 10. There are three steps along x, at 0, 3 and 6
         // pixels, then three steps down along y, so each quarter has 6 points and the whole
         // outline 24.
         nNumInFirstQuad = nNumXSteps + (int)(nPointRadius/8.0 + .5);

         nNumInRoundedRect = nNumInFirstQuad*4;

         // allocate arrays that will hold the points
         aXPoly = new int[nNumInRoundedRect];
         aYPoly = new int[nNumInRoundedRect];

         // start at x=0, y=max and step along x
         double dX = 0;
         double dY;
         int i;
         for (i = 0; i < nNumXSteps; i++)
         {
            aXPoly[i] = (int)dX;
            // The points follow the quarter ellipse y = b * sqrt(1 - x²/a²), with a and b half the
            // arc width and height, in a frame centered on the rectangle.
            aYPoly[i] = (int)(dYHeight2 * Math.sqrt(1 - (dX*dX)/dXWidth22));
            dX += dXPolyIncrement;
         }

         // then step down along y from the last point
         dY = aYPoly[i-1] - dYPolyIncrement;
         for (int j = i; j < nNumInFirstQuad; j++)
         {
            aYPoly[j] = (int)dY;
            aXPoly[j] = (int)(dXWidth2 * Math.sqrt(1 - (dY*dY)/dYHeight22));
            dY -= dYPolyIncrement;
         }

         // The straight part of each side is split evenly between its two corners. A negative
         // value, from arcs larger than the rectangle, is raised to 0.
         int dXOffset = (int)((dDimension - xPointRadius) / 2.0);
         int dYOffset = (int)((lDimension - nPointRadius) / 2.0);

         if (dXOffset < 0)
            dXOffset = 0;

         if (dYOffset < 0)
            dYOffset = 0;

         // move the corner out by the straight part of the rectangle
         for (int j = 0; j < nNumInFirstQuad; j++)
         {
            aXPoly[j] += dXOffset+1;
            aYPoly[j] += dYOffset+1;
         }

         // mirror the first quadrant into the other three
         for (int j = 0; j < nNumInFirstQuad; j++)
         {
            // Quarters two and four copy the first quarter in reverse order, so the outline keeps
            // walking around the rectangle instead of jumping back.
            aXPoly[j+nNumInFirstQuad] = aXPoly[nNumInFirstQuad-j-1];
            aYPoly[j+nNumInFirstQuad] = -aYPoly[nNumInFirstQuad-j-1]+1;

            aXPoly[j+nNumInFirstQuad*2] = -aXPoly[j]+1;
            aYPoly[j+nNumInFirstQuad*2] = -aYPoly[j] + 1;

            aXPoly[j+nNumInFirstQuad*3] = -aXPoly[nNumInFirstQuad-j-1]+1;
            aYPoly[j+nNumInFirstQuad*3] = aYPoly[nNumInFirstQuad-j-1];
         }

         // center polygon at the rectangle's center
         for (int i2 = 0; i2 < nNumInFirstQuad*4; i2++)
         {
            aXPoly[i2] = aXPoly[i2]+lCenterPoint.x;
            aYPoly[i2] = aYPoly[i2]+lCenterPoint.y;
         }

         drawPolygon(g, aXPoly, aYPoly, nNumInFirstQuad*4, hDimension, nLineType);
      }
   }


   public static void drawRect(Graphics g, int x, int y, int dWidth, int lHeight, double hDimension, int nLineType)
   /**
    * Draws a rectangle.  Without Graphics2D it is drawn with the drawLine
    * function so that the dimensions of the lines are equal.
    */
   {
      try
      {
         Class.forName("java.awt.Graphics2D");
         if (!(g instanceof Graphics2D))
            return;

         // the rectangle is drawn with the given thickness and line style
         Graphics2D g2 = (Graphics2D)g;
         Stroke s = g2.getStroke();

         // note that we use Graphics2D to get our line shape UNLESS we are on an old machine
         if (nLineType != LT_INVISIBLE)
         {
            // store old stroke and set new
            g2.setStroke(getStroke(hDimension, nLineType));
            g2.drawRect(x, y, dWidth, lHeight);
            g2.setStroke(s);
         }
      }
      catch (ClassNotFoundException cnfe)
      {
         int dStartWidth = x;
         int dStartHeight = y;
         int dEndWidth = x + dWidth;
         int dEndHeight = y + lHeight;

         // horizontal lines overlap the corners by half the line thickness
         int nOverlap = 0;
         if (hDimension > 1)
            nOverlap = (int)(hDimension / 2.0);

         // draw top, right, bottom, then left, carrying the dash pattern across the corners
         double dBackOver = drawLine(g, dStartWidth - nOverlap, dStartHeight, dEndWidth + nOverlap, dStartHeight, hDimension, nLineType, 0);
         // Each edge starts where the last one ended and is given the returned pattern offset, so
         // the dashes carry on around the corners.
         dBackOver = drawLine(g, dEndWidth, dStartHeight, dEndWidth, dEndHeight, hDimension, nLineType, dBackOver);
         dBackOver = drawLine(g, dEndWidth + nOverlap, dEndHeight, dStartWidth - nOverlap, dEndHeight, hDimension, nLineType, dBackOver);
         drawLine(g, dStartWidth, dEndHeight, dStartWidth, dStartHeight, hDimension, nLineType, dBackOver);
      }
   }


   /**
    * Only java.awt.Point elements are drawn. Other entries, Point2D.Double included, are skipped
    * and the remaining points are joined up. dNumPtsToDraw is limited to the size of the vector.
    */
   public static void drawPtVector(Graphics g, Vector aLinePts, int dNumPtsToDraw, double hDimension, int nLineType)
   /**
    * Draws the set number of points in the given vector using the height and line type given.
    */
   {
      // then step through the array and draw it!
      if (dNumPtsToDraw > aLinePts.size())
         dNumPtsToDraw = aLinePts.size();

      int[] aXPoints = new int[dNumPtsToDraw];
      int[] aYPoints = new int[dNumPtsToDraw];

      int curPt = 0;
      for (int j = 0; j < dNumPtsToDraw; j++)
      {
         Object obj = aLinePts.elementAt(j);
         if (obj instanceof Point)
         {
            aXPoints[curPt] = ((Point)obj).x;
            aYPoints[curPt] = ((Point)obj).y;
            curPt++;
         }
      }

      // curPt, not dNumPtsToDraw, is the number of points actually filled in.
      drawPolyline(g, aXPoints, aYPoints, curPt, hDimension, nLineType);
   }


   /**
    * With Graphics2D the whole polyline is one stroke, so the dashes run on across the vertices.
    * The fallback passes the pattern offset from segment to segment to get the same result.
    */
   public static void drawPolyline(Graphics g, int[] xPoints, int[] yPoints, int nNumPoints, double hDimension, int nLineType)
   /**
    * Draws a polyline using the drawLine function so that the individual lines
    * are all of equal dimension.
    */
   {
      // this will draw a polyline connecting points p1, p2, ... on through pn
      double dBackOver = 0;

      try
      {
         Class.forName("java.awt.Graphics2D");
         if (!(g instanceof Graphics2D))
            return;

         // the poly is drawn with the given thickness and line style
         Graphics2D g2 = (Graphics2D)g;
         Stroke s = g2.getStroke();

         // note that we use Graphics2D to get our line shape UNLESS we are on an old machine
         if (nLineType != LT_INVISIBLE)
         {
            // store old stroke and set new
            g2.setStroke(getStroke(hDimension, nLineType));
            g2.drawPolyline(xPoints, yPoints, nNumPoints);
            g2.setStroke(s);
         }
      }
      catch (ClassNotFoundException cnfe)
      {
         // there is nothing to draw unless we have at least two points
         if (nNumPoints < 2)
            return;

         dBackOver = drawLine(g, xPoints[0], yPoints[0], xPoints[1], yPoints[1], hDimension, nLineType, dBackOver);

         for (int i = 2; i < nNumPoints; i++)
            dBackOver = drawLine(g, xPoints[i-1], yPoints[i-1], xPoints[i], yPoints[i], hDimension, nLineType, dBackOver);
      }
   }


   /**
    * In the fallback, the closing line back to point 0 also receives the pattern offset.
    */
   public static void drawPolygon(Graphics g, int[] xPoints, int[] yPoints, int nNumPoints, double hDimension, int nLineType)
   /**
    * Draws a polygon using the drawLine function so that the individual lines
    * are all of equal dimension.
    */
   {
      try
      {
         Class.forName("java.awt.Graphics2D");
         if (!(g instanceof Graphics2D))
            return;

         // the poly is drawn with the given thickness and line style
         Graphics2D g2 = (Graphics2D)g;
         Stroke s = g2.getStroke();

         // note that we use Graphics2D to get our line shape UNLESS we are on an old machine
         if (nLineType != LT_INVISIBLE)
         {
            // store old stroke and set new
            g2.setStroke(getStroke(hDimension, nLineType));
            g2.drawPolygon(xPoints, yPoints, nNumPoints);
            g2.setStroke(s);
         }
      }
      catch (ClassNotFoundException cnfe)
      {
         // this will draw a polygon connecting points p1, p2, ... on through pn and then back to the beginning
         double dBackOver = 0;

         // there is nothing to draw unless we have at least two points
         if (nNumPoints < 2)
            return;

         dBackOver = drawLine(g, xPoints[0], yPoints[0], xPoints[1], yPoints[1], hDimension, nLineType, dBackOver);

         for (int i = 2; i < nNumPoints; i++)
            dBackOver = drawLine(g, xPoints[i-1], yPoints[i-1], xPoints[i], yPoints[i], hDimension, nLineType, dBackOver);

         // closing line to start point (or point index 0)
         drawLine(g, xPoints[nNumPoints-1], yPoints[nNumPoints-1],
            xPoints[0], yPoints[0], hDimension, nLineType, dBackOver);
      }
   }


   /**
    * The caller's stroke is put back afterwards.
    */
   public static void drawLine(Graphics2D g, Point2D lX1, Point2D lX2, double hDimension, int nLineStyle)
   /**
    * Draws a line from one point to the next using the height and line style given.
    * Note that drawing occurs from the points in the order lX1 then lX2.
    */
   {
      // we only have to draw something if we aren't to create an invisible line
      if (nLineStyle != LT_INVISIBLE)
      {
         // draw a line between the given points
         Line2D.Double lLine = new Line2D.Double(lX1, lX2);

         // store old stroke and set new
         Stroke xStrokeBackup = g.getStroke();
         g.setStroke(getStroke(hDimension, nLineStyle));
         g.draw(lLine);
         g.setStroke(xStrokeBackup);
      }
   }


   /**
    * The Graphics2D path always returns 0. It also returns 0, drawing nothing, when g is not a
    * Graphics2D.
    */
   public static double drawLine(Graphics g, int x1, int y1, int x2, int y2, double hDimension, int nLineStyle, double dBackOver)
   /**
    * Draws a line from one point to the next using the height and line style given.
    * Note that drawing occurs from the points in the order (x1, y1) then (x2, y2).
    *
    * @return the offset into the dash pattern at the end of the line (always 0 with Graphics2D)
    */
   {
      try
      {
         // note that we use Graphics2D to get our line shape UNLESS we are on an old machine
         Class.forName("java.awt.Graphics2D");
         if (g instanceof Graphics2D)
         {
            Graphics2D g2 = (Graphics2D)g;

            Stroke s = g2.getStroke();

            if (nLineStyle != LT_INVISIBLE)
            {
               // store old stroke and set new
               g2.setStroke(getStroke(hDimension, nLineStyle));
               g2.drawLine(x1, y1, x2, y2);
               g2.setStroke(s);
            }
         }
         return 0;
      }
      catch (ClassNotFoundException cnfe)
      {
         double aDashStyles[] = new double[1];
         double aSpaceStyles[] = new double[1];

         int nNumDashStyles = 0;
         double dDashWidthLength = hDimension;

         // get our dash-space settings for the dimension and line type given
         switch(nLineStyle)
         {
            // invisible lines are not drawn at all
            case LT_INVISIBLE:
               return 0;

            // short dash lines
            case LT_DASHED:
               nNumDashStyles = 1;
               aDashStyles = new double[nNumDashStyles];
               aSpaceStyles = new double[nNumDashStyles];

               // Each dash is one pixel shorter and each space one pixel longer than in getStroke,
               // because drawLine covers both end pixels. The period still matches: at thickness
               // 1, LT_DASHED gives 4 on and 3 off, a period of 7 = 5 + 2.
               aDashStyles[0] = 5 * dDashWidthLength - 1;
               aSpaceStyles[0] = 2 * dDashWidthLength + 1;
               break;

            case LT_DOTTED:
               nNumDashStyles = 1;
               aDashStyles = new double[nNumDashStyles];
               aSpaceStyles = new double[nNumDashStyles];

               aDashStyles[0] = 4 * dDashWidthLength - 1;
               aSpaceStyles[0] = 4 * dDashWidthLength + 1;
               break;

            // dash dot
            case LT_DASHDOT:
               nNumDashStyles = 2;
               aDashStyles = new double[nNumDashStyles];
               aSpaceStyles = new double[nNumDashStyles];

               aDashStyles[0] = 5 * dDashWidthLength - 1;
               aSpaceStyles[0] = 2 * dDashWidthLength + 1;

               aDashStyles[1] = 2 * dDashWidthLength - 1;
               aSpaceStyles[1] = 2 * dDashWidthLength + 1;
               break;

            // dash dot dot
            case LT_DASHDOTDOT:
               nNumDashStyles = 3;
               aDashStyles = new double[nNumDashStyles];
               aSpaceStyles = new double[nNumDashStyles];

               aDashStyles[0] = 9 * dDashWidthLength - 1;
               aSpaceStyles[0] = 2 * dDashWidthLength + 1;

               aDashStyles[1] = 2 * dDashWidthLength - 1;
               aSpaceStyles[1] = 2 * dDashWidthLength + 1;

               aDashStyles[2] = 2 * dDashWidthLength - 1;
               aSpaceStyles[2] = 2 * dDashWidthLength + 1;
               break;

            // solid lines need no pattern
            case LT_SOLID:
            default:
               nNumDashStyles = 0;
         }

         // now use our dash-space settings to draw the line in the style specified
         return drawDashedLine(g, x1, y1, x2, y2, aDashStyles, aSpaceStyles,
            nNumDashStyles, hDimension, dBackOver);
      }
   }


   /**
    * Lengths are in pixels along the line, and the pattern period is the sum of every dash and
    * every space. The returned offset is meant to be passed back as dBackOver for the next
    * connected line, so the dashes run on across the join.
    */
   public static double drawDashedLine(Graphics g, int x1, int y1, int x2, int y2,
      double[] aDashWidths, double[] aSpaceWidths, int nNumDashStyles, double dLineThickness, double dBackOver)
   /**
    * Draws a line as a repeating pattern of dashes (aDashWidths) and spaces
    * (aSpaceWidths).  dBackOver is how far into the pattern the previous line
    * ended; the returned value is the offset into the pattern at the end of
    * this line so that connected lines continue the pattern.
    */
   {
      int nCur;
      int dStartX = x1, dStartY = y1;

      // a zero-length line is drawn as a single point
      if (dStartX == x2  &&  dStartY == y2)
      {
         // A zero-length line draws a single point and returns the offset unchanged, so the next
         // line carries on where the previous one stopped.
         g.drawLine(dStartX, dStartY, x2, y2);
         return dBackOver;
      }

      // without a pattern we draw a solid line
      if (nNumDashStyles == 0  ||  aSpaceWidths[0] <= 0)
      {
         // With no pattern, or a first space of zero or less, the line is solid and the next line
         // starts the pattern again at offset 0.
         drawThickLine(g, dStartX, dStartY, x2, y2, dLineThickness);
         return 0;
      }

      // use Pythagoras theorem to get distance between the two points
      double dTotalLineLength = Math.sqrt((x2-dStartX)*(x2-dStartX) + (y2-dStartY)*(y2-dStartY));

      // per-style x and y increments for a whole dash+space step and for the dash alone
      double[] adPixelStepIncrementX = new double[nNumDashStyles];
      double[] adPixelStepIncrementY = new double[nNumDashStyles];
      double[] adPixelOnIncrementX = new double[nNumDashStyles];
      double[] adPixelOnIncrementY = new double[nNumDashStyles];

      double dTotalSegmentLength = 0;
      double dTotalYStepIncrement = 0;
      double dTotalXStepIncrement = 0;

      // step through the arrays and initialize the arrays
      for (nCur = 0; nCur < nNumDashStyles; nCur++)
      {
         // Dividing the delta by (length / size) scales the direction by size / length, giving the
         // x and y travel for one dash plus its space. For a line from (0,0) to (30,40), length
         // 50, with dash 4 and space 3, the step is (4.2, 5.6) and the dash alone is (2.4, 3.2).
         adPixelStepIncrementX[nCur] = (x2 - dStartX) / (dTotalLineLength / (aDashWidths[nCur] + aSpaceWidths[nCur]));
         adPixelStepIncrementY[nCur] = (y2 - dStartY) / (dTotalLineLength / (aDashWidths[nCur] + aSpaceWidths[nCur]));

         adPixelOnIncrementX[nCur] = (x2 - dStartX) / (dTotalLineLength / aDashWidths[nCur]);
         adPixelOnIncrementY[nCur] = (y2 - dStartY) / (dTotalLineLength / aDashWidths[nCur]);

         dTotalXStepIncrement += adPixelStepIncrementX[nCur];
         dTotalYStepIncrement += adPixelStepIncrementY[nCur];

         // length of one whole pattern
         dTotalSegmentLength += aDashWidths[nCur] + aSpaceWidths[nCur];
      }

      // first finish the part of the pattern left over from the previous line
      if (dBackOver > 0)
      {
         // This is the rest of the current period still to pass before a fresh period starts; with
         // period 7 and dBackOver 5 it is 2.
         double dRemainder = dTotalSegmentLength - dBackOver;
         double dPatternPos = 0;

         for (nCur = 0; nCur < nNumDashStyles; nCur++)
         {
            // Walk the pattern from its start to find the element that dBackOver falls into. If it
            // falls inside a dash, only the uncut part of that dash is drawn from the line's
            // start.
            double dDashEnd = dPatternPos + aDashWidths[nCur];
            if (dDashEnd > dBackOver)
            {
               // finish the dash that was cut off
               double dDashLeft = dDashEnd - dBackOver;
               // If the leftover dash is longer than this whole line, the whole line is that dash
               // and the offset just moves on by the line's length.
               if (dDashLeft > dTotalLineLength)
               {
                  drawThickLine(g, dStartX, dStartY, x2, y2, dLineThickness);
                  return (dBackOver + dTotalLineLength) % dTotalSegmentLength;
               }

               drawThickLine(g, dStartX, dStartY, (int)(dStartX + (x2 - dStartX) / (dTotalLineLength / dDashLeft)),
                  (int)(dStartY + (y2 - dStartY) / (dTotalLineLength / dDashLeft)), dLineThickness);
            }

            dPatternPos = dDashEnd + aSpaceWidths[nCur];
            if (dPatternPos > dBackOver)
            {
               double dSpaceLeft = dPatternPos - dBackOver;
               if (dSpaceLeft > dTotalLineLength)
                  return (dBackOver + dTotalLineLength) % dTotalSegmentLength;

               // draw the remaining dashes of the pattern
               double dPos = dPatternPos - dBackOver;
               // This is where the space after the cut element ends, measured from the line's
               // start; the later elements of this period are drawn from here.
               double dOffsetX = (x2 - dStartX) / (dTotalLineLength / dSpaceLeft);
               double dOffsetY = (y2 - dStartY) / (dTotalLineLength / dSpaceLeft);
               for (int nNext = nCur + 1; nNext < nNumDashStyles; nNext++)
               {
                  double dNextDashEnd = dPos + aDashWidths[nNext];
                  if (dNextDashEnd > dTotalLineLength)
                  {
                     drawThickLine(g, (int)(dStartX + dOffsetX), (int)(dStartY + dOffsetY), x2, y2, dLineThickness);
                     return (dBackOver + dTotalLineLength) % dTotalSegmentLength;
                  }

                  drawThickLine(g, (int)(dStartX + dOffsetX), (int)(dStartY + dOffsetY),
                     (int)(dStartX + dOffsetX + adPixelOnIncrementX[nNext]),
                     (int)(dStartY + dOffsetY + adPixelOnIncrementY[nNext]), dLineThickness);

                  dPos = dNextDashEnd + aSpaceWidths[nNext];
                  if (dPos > dTotalLineLength)
                     return (dBackOver + dTotalLineLength) % dTotalSegmentLength;

                  dOffsetX += adPixelStepIncrementX[nNext];
                  dOffsetY += adPixelStepIncrementY[nNext];
               }
               break;
            }
         }

         // If the leftover part of the period covers the whole line, no full pattern starts on it.
         if (dRemainder > dTotalLineLength)
            return (dBackOver + dTotalLineLength) % dTotalSegmentLength;

         // restart the full pattern after the left over part
         dStartX = x1 + (int)((x2-x1) / (dTotalLineLength / dRemainder));
         dStartY = y1 + (int)((y2-y1) / (dTotalLineLength / dRemainder));

         // The start was moved dRemainder pixels along the line and cut to whole pixels, so the
         // remaining length is measured again from that rounded start.
         dTotalLineLength = Math.sqrt((x2-dStartX)*(x2-dStartX) + (y2-dStartY)*(y2-dStartY));
      }

      // number of full on-off patterns
      int nNumDashSpaceSegments = (int)(dTotalLineLength / dTotalSegmentLength);

      int nDash;

      // step through and draw the lines
      double dDashX = 0;
      double dDashY = 0;
      // The dash positions are summed as doubles and only cut to ints when drawn, so rounding does
      // not add up along a long line.
      for (nDash = 0; nDash < nNumDashSpaceSegments; nDash++)
      {
         for (nCur = 0; nCur < nNumDashStyles; nCur++)
         {
            double dWidth1 = dStartX + dDashX;
            double dHeight1 = dStartY + dDashY;
            double dWidth2 = dWidth1 + adPixelOnIncrementX[nCur];
            double dHeight2 = dStartY + dDashY + adPixelOnIncrementY[nCur];

            drawThickLine(g, (int)dWidth1, (int)dHeight1, (int)dWidth2, (int)dHeight2, dLineThickness);

            dDashX += adPixelStepIncrementX[nCur];
            dDashY += adPixelStepIncrementY[nCur];
         }
      }

      // After the loop nDash equals nNumDashSpaceSegments, so this is the length already covered
      // by full periods.
      double dPixelsMoved = dTotalSegmentLength * nDash;

      // draw what fits of the last, incomplete pattern
      for (nCur = 0; nCur < nNumDashStyles; nCur++)
      {
         if (dPixelsMoved < dTotalLineLength)
         {
            // we can either draw the full dash or just the remaining portion
            if (dPixelsMoved + aDashWidths[nCur] < dTotalLineLength)
            {
               drawThickLine(g, (int)(dStartX + dDashX), (int)(dStartY + dDashY),
                  (int)(dStartX + dDashX + adPixelOnIncrementX[nCur]),
                  (int)(dStartY + dDashY + adPixelOnIncrementY[nCur]), dLineThickness);
               dDashX += adPixelStepIncrementX[nCur];
               dDashY += adPixelStepIncrementY[nCur];
               dPixelsMoved += aDashWidths[nCur] + aSpaceWidths[nCur];
            }
            else
            {
               // A dash that would pass the line's end is cut off at (x2, y2).
               drawThickLine(g, (int)(dStartX + dDashX), (int)(dStartY + dDashY), x2, y2, dLineThickness);

               // we have finished the line.  No need to fill in the rest of the pattern
               break;
            }
         }
         else
         {
            // we have finished the line.  No need to fill in the rest of the pattern
            break;
         }
      }

      // the length of the incomplete pattern still missing at the end of the line
      double dRemainingPatternLength = dTotalSegmentLength * (nNumDashSpaceSegments + 1) - dTotalLineLength;

      // The result is the line length modulo the period. For a 50-pixel line with period 7, seven
      // full periods cover 49, the missing part is 8 * 7 - 50 = 6, and 7 - 6 = 1 is returned. A
      // 49-pixel line returns 0.
      return (dTotalSegmentLength - dRemainingPatternLength) % dTotalSegmentLength;
   }


   /**
    * The line becomes a four-sided polygon set off half the thickness to each side along the
    * line's normal. It is filled and then outlined, so the edge pixels are covered as well.
    */
   public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, double dLineThickness)
   /**
    * Draws a thick line as a filled polygon.
    */
   {
      // thin lines are drawn directly
      if (dLineThickness <= 1.5)
      {
         g.drawLine(x1, y1, x2, y2);
         return;
      }

      // horizontal and vertical lines come out a pixel thicker so we adjust them down a bit
      if (x1 == x2 || y1 == y2)
         dLineThickness = dLineThickness - 1;

      // we need four points and a length and angle
      int[] aXPoly = new int[4];
      int[] aYPoly = new int[4];

      double dLineLength;

      double dSlopeVectorX = x2-x1;
      double dSlopeVectorY = y2-y1;

      dLineLength = Math.sqrt((dSlopeVectorX*dSlopeVectorX)+(dSlopeVectorY*dSlopeVectorY));
      double dCosLineAngle = dSlopeVectorX / dLineLength;
      double dSinLineAngle = dSlopeVectorY / dLineLength;

      // offsets along the normal of the line to either side
      double dHalfLineThickness = dLineThickness / 2.0;

      // (-sin, cos) is the unit normal. The cast cuts toward zero, so a half thickness of 1.5
      // gives an offset of 1 on this side.
      int dNegXHypotenuse = (int)(-dHalfLineThickness * dSinLineAngle);
      int dNegYHypotenuse = (int)(dHalfLineThickness * dCosLineAngle);
      int dPosXHypotenuse = -dNegXHypotenuse;
      int dPosYHypotenuse = -dNegYHypotenuse;

      // for odd widths on straight lines and even widths on angled lines the second side is rounded up
      if ((x1 == x2 || y1 == y2) && dLineThickness % 2.0 != 0.0 || x1 != x2 && y1 != y2 && dLineThickness % 2.0 == 0.0)
      {
         // && binds tighter than ||, so the test reads (straight and odd) or (slanted and even).
         // For example, thickness 4 on a horizontal line has already become 3; the first side is
         // set off by 1, the second by -(3 + 1) / 2 = -2, and the outline spans the 4 rows y - 2
         // to y + 1.
         double dRoundUpHalfLineThickness = ((dLineThickness + 1) / 2.0);
         dPosXHypotenuse = -(int)(-dRoundUpHalfLineThickness * dSinLineAngle);
         dPosYHypotenuse = -(int)(dRoundUpHalfLineThickness * dCosLineAngle);
      }

      aXPoly[0] = x1 + dNegXHypotenuse;
      aYPoly[0] = y1 + dNegYHypotenuse;
      aXPoly[1] = x1 + dPosXHypotenuse;
      aYPoly[1] = y1 + dPosYHypotenuse;
      aXPoly[2] = x2 + dPosXHypotenuse;
      aYPoly[2] = y2 + dPosYHypotenuse;
      aXPoly[3] = x2 + dNegXHypotenuse;
      aYPoly[3] = y2 + dNegYHypotenuse;

      g.fillPolygon(aXPoly, aYPoly, 4);
      g.drawPolygon(aXPoly, aYPoly, 4);
   }


   /**
    * The value returned is that of the last g.drawImage call; when tiling, only the last tile's
    * result is returned. DB_TILE and any mode not listed below tile the image.
    */
   public static boolean drawImage(Graphics g, int boundingX, int boundingY, int width, int height, Image lImage,
      int lWidth, int lHeight, int displayMode, int horzAlignment, int vertAlignment, ImageObserver rootPane)
   /**
    * Draws a bitmap into the bounding area by scaling, cropping or tiling.
    * lWidth and lHeight are the size of the image passed in.
    */
   {
      boolean bRetVal = false;

      int dWidth = lWidth;
      int dHeight = lHeight;

      switch (displayMode)
      {
         case DB_SCALE:
         {
            // scale the image to fit the bounding area
            bRetVal = g.drawImage(lImage, boundingX, boundingY, width, height, rootPane);
            break;
         }

         case DB_CROP:
         case DB_ALL:
         {
            // if we have the same width and height draw the image as it is
            if (lWidth == width  &&  lHeight == height)
            {
               bRetVal = g.drawImage(lImage, boundingX, boundingY, rootPane);
               break;
            }

            // An image smaller than the box keeps its size and is placed by the alignment. A
            // larger image is cut to the box, and the alignment picks which part shows. In a
            // 100-wide box with centering, a 60-wide image is placed 20 in with shift 0, and a
            // 140-wide one is placed 0 in with shift 20.
            int dBaseStartX = boundingX;
            int dBaseStartY = boundingY;
            int dXShift = 0;
            int dYShift = 0;
            int dImageWidth = dWidth;
            int dImageHeight = dHeight;

            // crop the image to the bounding area if it is larger
            if (dWidth > width)
               dWidth = width;

            if (dHeight > height)
               dHeight = height;

            // position the visible part within the box and pick the matching part of the image
            switch (horzAlignment)
            {
               case TA_LEFT :
                  // (x : 0)
                  boundingX = dBaseStartX + 0;
                  dXShift = 0;
                  break;
               case TA_RIGHT:
                  // (x : width - tile width)
                  boundingX = dBaseStartX + width - dWidth;
                  dXShift = dImageWidth - dWidth;
                  break;

               case TA_CENTER:
               default:
                  // (x : (width - tile width) / 2)
                  boundingX = dBaseStartX + (width - dWidth) / 2;
                  dXShift = (dImageWidth - dWidth) / 2;
            }

            switch (vertAlignment)
            {
               case TA_TOP:
                  // (y : 0)
                  boundingY = dBaseStartY + 0;
                  dYShift = 0;
                  break;
               case TA_BOTTOM:
                  // (y : height - tile height)
                  boundingY = dBaseStartY + height - dHeight;
                  dYShift = dImageHeight - dHeight;
                  break;
               case TA_CENTER:
               default:
                  // (y : (height - tile height) / 2)
                  boundingY = dBaseStartY + (height - dHeight) / 2;
                  dYShift = (dImageHeight - dHeight) / 2;
            }

            // draw the bitmap!
            bRetVal = g.drawImage(lImage, boundingX, boundingY, boundingX+dWidth, boundingY+dHeight, dXShift, dYShift, dXShift+dWidth, dYShift+dHeight, rootPane);
            break;
         }

         case DB_TILE:
         default:
         {
            // Tiles are laid column by column from the box's top-left corner, and the edge tiles
            // are clipped. In a 100-wide box, 30-wide tiles start at 0, 30, 60 and 90, the last
            // one 10 wide. Clipped tiles show the image's top-left part.
            for (int dX = boundingX; dX < boundingX + width; dX += lWidth)
            {
               for (int dY = boundingY; dY < boundingY + height; dY += lHeight)
               {
                  // the last tile in each row and column is clipped to the bounding area
                  int dCurWidth = lWidth;
                  int dCurHeight = lHeight;
                  if (dX + lWidth > boundingX + width)
                     dCurWidth -= dX + lWidth - (boundingX + width);

                  if (dY + lHeight > boundingY + height)
                     dCurHeight -= dY + lHeight - (boundingY + height);

                  bRetVal = g.drawImage(lImage, dX, dY, dX + dCurWidth, dY + dCurHeight, 0, 0, dCurWidth, dCurHeight, rootPane);
               }
            }
            break;
         }
      } // switch(display mode)

      return bRetVal;
   }


   /**
    * Sizes of 3 or less become 4. The colour of g is left set to black.
    */
   public static void drawNub(Graphics2D g, int nSize, Point2D lPoint)
   /**
    * Draws a selection nub centered at the given point (and moved up and left
    * by half of the nSize passed in).
    * Note that the nub is just a very small rectangle centered at the point
    * passed in.
    */
   {
      // bulk check the dimension
      if (nSize <= 3)
         nSize = 4;

      double hSize = (nSize / 2.0);

      Rectangle2D.Double xRect = new Rectangle2D.Double(lPoint.getX()-hSize, lPoint.getY()-hSize, nSize, nSize);

      g.setColor(Color.white);
      g.fill(xRect);
      g.setColor(Color.black);
      g.draw(xRect);
   }


   /**
    * The halving is in whole numbers: a size of 5 gives hSize 2, so the nub covers x - 2 to x + 2.
    * The colour of g is left set to white.
    */
   public static void drawNub(Graphics g, int nSize, int x, int y)
   /**
    * Draws a selection nub centered at the given point (and moved up and left
    * by half of the nSize passed in).
    * Note that the nub is just a very small rectangle centered at the point
    * passed in.
    */
   {
      // bulk check the dimension
      if (nSize <= 3)
         nSize = 4;

      int hSize = nSize / 2;

      g.setColor(Color.black);
      g.fillRect(x-hSize, y-hSize, nSize, nSize);
      // inset the new rectangle
      g.setColor(Color.white);
      g.fillRect(x-hSize + 1, y-hSize + 1, nSize - 2, nSize - 2);
   }


   /**
    * Results are cached by font name, size and zoom in a static table shared by every caller, and
    * each distinct key stays there. A zoom of exactly 1.0 skips the cache. The target is the
    * original font's height times dZoom, cut to an int: height 15 at zoom 2 aims for 30.
    */
   public static int getZoomedFontSize(Font lFont, double dZoom)
   /**
    * Finds the font size whose height best matches the height of the given
    * font scaled by the zoom value.
    * The zoom value need NOT be relative to <b>100 percent</b> (1.0).  This
    * function is only concerned with the ratio between the <i>old</i> and
    * the <i>new</i> size.
    */
   {
      if (dZoom == 1.0)
         return lFont.getSize();

      // some values we'll need for our search
      int nCandidateSize;
      int dZoomedSize;
      int nMinSizeDistance;
      int nCandidateSizeDistance;
      int nFinalSize;
      int dLastTestedHeight;
      Font lCandidateFont;
      FontMetrics xFontMetrics;
      boolean lFinished;

      // check the cache of earlier results
      String lHashKey = lFont.getName() + " " + lFont.getSize() + " " + dZoom;
      Integer zoomedFontSize = (Integer)_htZoomedFontSizes.get(lHashKey);
      if (zoomedFontSize != null)
         return zoomedFontSize.intValue();

      xFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(lFont);

      // For a zoom above 1 the search starts at the current size, otherwise at size 1, and then
      // walks upward.
      if (dZoom > 1.0)
         nCandidateSize = lFont.getSize();
      else
         nCandidateSize = 1;

      nFinalSize = nCandidateSize;
      nMinSizeDistance = -1;
      lFinished = false;
      dLastTestedHeight = 0;

      lCandidateFont = lFont;

      // Walk up the sizes from the starting size until the font height stops getting closer to the zoomed height.
      dZoomedSize = (int)(xFontMetrics.getHeight() * dZoom);

      while (!lFinished)
      {
         lCandidateFont = new Font(lFont.getName(), lFont.getStyle(), nCandidateSize);
         xFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(lCandidateFont);

         // skip sizes whose height is smaller than the last tested height
         if ((xFontMetrics.getHeight() - dLastTestedHeight) < 0)
         {
            nCandidateSize++;
            continue;
         }

         dLastTestedHeight = xFontMetrics.getHeight();
         nCandidateSizeDistance = dZoomedSize - xFontMetrics.getHeight();

         // compare absolute distances
         if (nCandidateSizeDistance < 0)
            nCandidateSizeDistance = nCandidateSizeDistance * -1;

         // the first candidate is always taken as the best so far
         if (nMinSizeDistance == -1)
         {
            nMinSizeDistance = nCandidateSizeDistance;
            nFinalSize = nCandidateSize;
         }

         // Heights grow with size, so the first candidate farther from the target than the best so
         // far ends the search. A tie moves on to the larger size.
         if (nCandidateSizeDistance == 0)
         {
            // ya found it exactly
            nMinSizeDistance = nCandidateSizeDistance;
            nFinalSize = nCandidateSize;
            lFinished = true;
         }
         else if (nCandidateSizeDistance <= nMinSizeDistance)
         {
            // candidate is closer than the previous value
            nMinSizeDistance = nCandidateSizeDistance;
            nFinalSize = nCandidateSize;
         }
         else
            lFinished = true;

         nCandidateSize++;
      }

      // cache the size so we can look it up later
      _htZoomedFontSizes.put(lHashKey, new Integer(nFinalSize));

      return nFinalSize;
   }


   /**
    * The corners may come in either order. Width and height are never negative, and two equal
    * points give an empty rectangle at that point.
    */
   public static Rectangle getRectangleDefinedBy(Point lPt1, Point lPt2)
   /**
    * Returns a rectangle defined by two opposite corner points.
    */
   {
      Rectangle xRect = new Rectangle();

      if (lPt1.x > lPt2.x)
      {
         xRect.x = lPt2.x;
         xRect.width = lPt1.x - lPt2.x;
      }
      else
      {
         xRect.x = lPt1.x;
         xRect.width = lPt2.x - lPt1.x;
      }

      if (lPt1.y > lPt2.y)
      {
         xRect.y = lPt2.y;
         xRect.height = lPt1.y - lPt2.y;
      }
      else
      {
         xRect.y = lPt1.y;
         xRect.height = lPt2.y - lPt1.y;
      }

      return xRect;
   }


   // *************************************** BEGIN WORKAROUND CODE **************************

   public static boolean intersects(Polygon lTargetPolygon, Rectangle lRect)
   /**
    * Check if the given polygon intersects with the rectangle <code>lRect</code>.
    * For Java type 1 the check is done by hand instead of with
    * Polygon.intersects.
    */
   {
      if (SysUtils.currentJavaType() == 1)
      {
         // A polygon with no points never intersects.
         if (lTargetPolygon.npoints <= 0)
            return false;

         // find bounding rect for the polygon
         Rectangle lPolygonBounds = new Rectangle(lRect);
         // computeIntersection below overwrites lPolygonBounds, a copy of lRect, with its overlap
         // with the polygon's bounds, so lRect itself is not changed.
         Rectangle lBoundingRect = lTargetPolygon.getBoundingBox();

         // restrict polygon bounds to its intersection with rect
         SwingUtilities.computeIntersection(lBoundingRect.x, lBoundingRect.y, lBoundingRect.width, lBoundingRect.height, lPolygonBounds);

         // return false if this restricted polygon has a width <= 0
         if (lPolygonBounds.width <= 0)
            return false;

         // check each edge of the polygon, starting with the closing edge, against the rect
         Point p1 = new Point(lTargetPolygon.xpoints[lTargetPolygon.npoints-1], lTargetPolygon.ypoints[lTargetPolygon.npoints-1]);
         Point p2;
         Point2D lLineIntersectPoint;

         for (int i = 0; i < lTargetPolygon.npoints; i++)
         {
            p2 = new Point(lTargetPolygon.xpoints[i], lTargetPolygon.ypoints[i]);
            // The first non-null result ends the check. getRectLineIntersect works on the whole
            // line through p1 and p2, so its point counts only if it lies on the edge.
            lLineIntersectPoint = getRectLineIntersect(lRect, p1, p2);
            if (null != lLineIntersectPoint  &&  isPointInRect(lLineIntersectPoint, p1, p2))
                return true;
            p1 = p2;
         }

         return false;
      }
      else
         return lTargetPolygon.intersects(lRect.x, lRect.y, lRect.width, lRect.height);
   }

   /**
    * This table is static, so it lives as long as the class and is shared by every caller of
    * getZoomedFontSize.
    */
   protected static Hashtable _htZoomedFontSizes = new Hashtable(15);

   // *************************************** END WORKAROUND CODE **************************
}
