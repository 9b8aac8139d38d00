/*
 * Draws a scaled-down copy of the concept map shown in a scroll pane and overlays a blue box for
 * the part of it currently visible. Scroll bar changes and resizes of the scroll pane or of this
 * panel recompute the scale factor `_sc` and the box, so the box follows the main view. Pressing
 * inside the box and dragging moves it and scrolls the viewport to match. `_movingrect` is true
 * only during such a drag, and it keeps the scroll bar listeners from moving the box back while
 * the drag sets the view position.
 */
package nlk.navtool;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * Panel to display the actual cmap (scaled)
 */
public class CMapContextView extends JPanel {
    private static final ExtColor WHITE = new ExtColor(Color.white);
    private static final ExtColor BLACK = new ExtColor(Color.black);
    /**
     * Pixel allowance subtracted from the scroll pane size when a scroll bar is showing, and added
     * to the component size when clamping a dragged box.
     */
    private static final int SCRL_BAR_WIDTH = 20;

    public CMapContextView(CMapComponent cmapcomp) {

        _cmc = cmapcomp;                         // Hold a reference to the CMapComponent
        _gcmap = cmapcomp.getGraphicalConceptMapRef();
        _gcmapid = _gcmap.getId();
        _map = _gcmap.getConceptMapRef();
        _drwctx = _cmc.getDrawingContext();
        _scrollpane = _cmc.getContainingScrollPane();
        // The view needs a containing scroll pane and a concept map, so it must be created only
        // after the component has been placed in a scroll pane.
        if (_scrollpane == null) throw new NullPointerException("scrollpane");
        if (_map == null) throw new NullPointerException("map");

        _this = this;
        setBorder(null);
        // Sets `_sc` before any listener or `setTheRectangle` uses it.
        mapDim2ScaleFactor();
        _scrollpane.addComponentListener(new MyScrollPaneComponentListener(this));
        addComponentListener(new MyComponentListener(this));
        addComponentListener(
                new ComponentAdapter() {

                    public void componentResized(ComponentEvent e) {
                        msg("Component resized");
                        JScrollBar scrlBar = _scrollpane.getHorizontalScrollBar();
                        double scrval = scrlBar.getValue();
                        double scrmax = scrlBar.getMaximum();
                        // The box position keeps the same fraction as the scroll bar, e.g. value
                        // 600 of maximum 1200 gives 0.5; with a component width of 1200 and `_sc`
                        // 0.1 that makes `_rectx` 60.
                        double factor = scrval / scrmax;
                        Dimension d = _cmc.getSize();
                        _rectx = (int) Math.round(factor * d.width * _sc);

                        scrlBar = _scrollpane.getVerticalScrollBar();
                        scrval = scrlBar.getValue();
                        scrmax = scrlBar.getMaximum();
                        factor = scrval / scrmax;
                        d = _cmc.getSize();
                        _recty = (int) Math.round(factor * d.height * _sc);
                        setTheRectangle();
                        _this.repaint();
                    }
                });
        addMouseListener(
                new MouseAdapter() {

                    public void mousePressed(MouseEvent evt) {
                        nlk.navtool.CMapContextView.this.mousePressed(evt);
                    }

                    public void mouseReleased(MouseEvent evt) {
                        nlk.navtool.CMapContextView.this.mouseReleased(evt);
                    }
                });

        addMouseMotionListener(
                new MyMouseMotionListener());

        // Keeps the box in step when the horizontal scroll bar moves by any means other than a
        // drag of the box.
        _scrollpane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // During a drag the viewport position comes from the box, so recomputing `_rectx`
                // here would fight the drag.
                if (!_movingrect) {

                    mapDim2ScaleFactor();
                    setTheRectangle();
                    // The box is hidden for the first repaint and shown again once `_rectx` is
                    // updated.
                    _drawbox = false;
                    _this.repaint();

                    JScrollBar scrlBar = _scrollpane.getHorizontalScrollBar();
                    float scrval = scrlBar.getValue();
                    float scrmax = scrlBar.getMaximum();
                    float factor = scrval / scrmax;
                    Dimension d = _cmc.getSize();
                    _rectx = (int) Math.round(factor * d.width * _sc);

                    _drawbox = true;
                    _this.repaint();
                };
            }
        });
        _scrollpane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (!_movingrect) {

                    mapDim2ScaleFactor();
                    setTheRectangle();
                    _drawbox = false;
                    _this.repaint();

                    JScrollBar scrlBar = _scrollpane.getVerticalScrollBar();
                    float scrval = scrlBar.getValue();
                    float scrmax = scrlBar.getMaximum();
                    // Same fraction as for the horizontal bar, applied to the component height.
                    double factor = scrval / scrmax;
                    Dimension d = _cmc.getSize();
                    _recty = (int) Math.round(factor * d.height * _sc);
                    _drawbox = true;
                    _this.repaint();
                };
            }
        });
        // Dragging inside the main map view repaints this panel so the miniature follows edits
        // made there.
        Component ac = _scrollpane.getViewport().getView();
        ac.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                msg("Mouse dragged");
                _this.repaint();
            }

            public void mouseMoved(MouseEvent e) {
            }
        });
        ac.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
            }
        });

        // Gives the box its first width and height from the pane size and `_sc`.
        setTheRectangle();

    }

    /**
     * Sets the scaling factor and therewith determines actually a widthreduction
     * and a heightreduction IFF the scaling factor is smaller than 1.
     */
    public void mapDim2ScaleFactor() {
        Dimension panedim = _scrollpane.getSize();
        Dimension compdim = _cmc.getSize();
        // Example: panel 120x100, component 1200x800, pane 400x300 gives min(120/1200, 100/800) =
        // 0.1, so the whole component fits on both axes. Taking pane size + 1 as a floor keeps the
        // divisor above zero and the scale below pane-sized contents.
        Dimension thisdim = this.getSize();
        // Calculate the scaling factor according to the largest dimension.
        _sc = Math.min(
                ((double) thisdim.width) / Math.max(compdim.width, panedim.width + 1),
                ((double) thisdim.height) / Math.max(compdim.height, panedim.height + 1));
        // Set a dimension to the viewport that is at least the dimension of the content (cmapcomp)
        _scrollpane.getViewport().getView().setSize(compdim.width, compdim.height);
    }

    /**
     * Adjusts the _rectw and  _recth (width and height of the bluebox) according to the
     * scrollpane dimensions and the scaling factor. Also take into account whether or
     * not the scrollbars are displayed.
     */
    final void setTheRectangle() {
        // Fetches the scroll pane again so the box follows the component's current one.
        _scrollpane = _cmc.getContainingScrollPane();
        Dimension paneDim = _scrollpane.getSize();
        JScrollBar hsb = _scrollpane.getHorizontalScrollBar();
        JScrollBar vsb = _scrollpane.getVerticalScrollBar();
        // With a 400x300 pane, a visible vertical bar and `_sc` 0.1, the width is (400 - 20) * 0.1
        // = 38. The height is 300 * 0.1 = 30 if the horizontal bar is hidden. Neither side goes
        // below 4 pixels, so the box stays clickable.
        _rectw = Math.max((int)Math.round((paneDim.width - ((vsb.isShowing())?SCRL_BAR_WIDTH:0)) * _sc),4);
        _recth = Math.max((int)Math.round((paneDim.height  - ((hsb.isShowing())?SCRL_BAR_WIDTH:0)) * _sc),4);
    }

    /**
     * Draws the scaled map and the box marking the visible part of it.
     */
    public void paintComponent(Graphics g1) {

        // Clears the whole panel first, because the scaled map may not fill both axes.
        Dimension dim = getSize();
        g1.setColor(Color.WHITE);
        g1.fillRect(0, 0, dim.width, dim.height);

        // Dividing by the component's own scale factor gives the map's unzoomed size, which is
        // what `drawEntity` draws at.
        Dimension graphdim = new Dimension(
                (int) (_cmc.getWidth() / _cmc.getScaleFactor()),
                (int) (_cmc.getHeight() / _cmc.getScaleFactor()));
        int mrge = 0;
        dim.width -= mrge + mrge;
        dim.height -= mrge + mrge;
        Graphics2D g = (Graphics2D) g1;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        double hrel = 1.0 * dim.width / graphdim.width;
        double vrel = 1.0 * dim.height / graphdim.height;
        double rel = 1.0;
        double tldx = mrge;
        double tldy = mrge;
        // Taking the smaller ratio keeps the whole map inside the panel. For a 120x100 panel and a
        // 1200x800 map, hrel is 0.1 and vrel 0.125, so rel is 0.1.
        if (hrel < vrel) {
            rel = hrel;
        }
        else {
            rel = vrel;
        }
        g.translate(tldx, tldy);
        g.scale(rel, rel);
        g.setColor(Color.white);
        g.fillRect(0, 0, graphdim.width, graphdim.height);
        // The shared drawing context is pointed at this panel's graphics so the map draws itself
        // here, scaled.
        _drwctx.graphics = g;
        _gcmap.drawEntity(_drwctx);
        g.setColor(CoreGraphicsUtils.SELECTION_COLOR);
        g.drawRect(0,0,graphdim.width,graphdim.height);
        // `g1` and `g` are the same object, so the transform is undone here and the box below is
        // drawn in unscaled panel pixels, the same space as `_rectx` and `_rectw`.
        g.scale(1.0/rel,1.0/rel);
        g.translate(-tldx,-tldy);

        g1.setColor(Color.blue);
        // `_drawbox` is false only briefly while a scroll or drag is moving the box.
        if (_drawbox) {
            g1.drawRect(_rectx, _recty, _rectw, _recth);
        };

    }

    /**
     * Edges count as inside, so a press on the box outline starts a drag.
     */
    private boolean InRectangle(int x, int y) {
        return ((_rectx <= x) && (x <= _rectx + _rectw) &&
                (_recty <= y) && (y <= _recty + _recth));
    }

    /**
     * Moves the box with the mouse while a drag is active and scrolls the main view so its
     * top-left corner matches the box.
     */
    private class MyMouseMotionListener implements MouseMotionListener {
        public void mouseDragged(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            if (_movingrect) {
                _drawbox = false;
                _this.repaint();
                // Subtracting the offset from the press keeps the grab point under the cursor.
                // Pressing 10 pixels into the box and dragging to x = 70 puts `_rectx` at 60.
                _rectx = x - _rectOffsetx;
                _recty = y - _rectOffsety;
                if (_rectx < 1) {
                    _rectx = 1;
                }
                if (_recty < 1) {
                    _recty = 1;
                }
		// Correct position versus "thispanel" dimensions ?
		Dimension d = getSize();
		// Keeps the box inside the panel on the right and bottom. The second clamp to 1 afterwards
		// wins when the box is larger than the panel.
		if (_rectx + _rectw > d.width) {
		    _rectx = d.width - _rectw;
		}
		if ( _recty + _recth > d.height) {
		    _recty = d.height - _recth;
		}
                if (_rectx < 1) {
                    _rectx = 1;
                }
                if (_recty < 1) {
                    _recty = 1;
                }

		// The property on the factor to be "0.5" still contains a
		// rounding error, needs to be better investigated and possibly adapted.
		JScrollBar hsb = _scrollpane.getHorizontalScrollBar();
		JScrollBar vsb = _scrollpane.getVerticalScrollBar();
		// Caps the box so its far edge stays within the scaled component size plus a scroll bar
		// allowance, and floors it at 0.
		_rectx = Math.max( 0, Math.min( _rectx, (int)(((_cmc.getWidth()+ ((hsb.isShowing())?SCRL_BAR_WIDTH:0) + 0.5 ))*_sc - _rectw) ));
		    //(element of image width mapped on _sc +1/2)*_sc - _rectw. The maximum for _rectx, otherwise 0.
		_recty = Math.max( 0, Math.min( _recty, (int)(((_cmc.getHeight()+ ((vsb.isShowing())?SCRL_BAR_WIDTH:0) + 0.5 ))*_sc - _recth) )); //(element of image height mapped on _sc +1/2)
		// *_sc - _recth. The maximum for _recty, otherwise 0.
		_drawbox = true;
                _this.repaint();

                // Scroll the map to the position of the box
                JViewport vp = _scrollpane.getViewport();
                // Maps box coordinates back to component coordinates by dividing by `_sc`, e.g.
                // `_rectx` 60 at `_sc` 0.1 gives x = 600.
                Point p = new Point((int) Math.round(_rectx / _sc),
                                    (int) Math.round(_recty / _sc));
                // A box resting at the clamped minimum of 1 scrolls to position 1 rather than 1 /
                // `_sc`.
                if (_rectx == 1) {
                    p.x = 1;
                }
                if (_recty == 1) {
                    p.y = 1;
                }
                // This moves the scroll bars, and their listeners skip the update because
                // `_movingrect` is still true.
                vp.setViewPosition(p);
                _this.repaint();
            };

        }
        public void mouseMoved(MouseEvent e) {
        }
    };

    /**
     * A component listener which handles size and visibility changes
     * of the scroll pane.
     */
    private static class MyScrollPaneComponentListener extends ComponentAdapter {
        private final CMapContextView view;

        private MyScrollPaneComponentListener(CMapContextView view) {
            this.view = view;
        }

        /**
         * Rescales and resizes the box when the main view's pane changes size, since the box size
         * follows the pane.
         */
        public void componentResized(ComponentEvent e) {
            view.msg("MyScrollPaneListener.componentResized()");
            view.mapDim2ScaleFactor();
            view.setTheRectangle();
            view._this.repaint();
        }
        /**
         * Repeats the rescale when the pane is shown, since its size is available then.
         */
        public void componentShown(ComponentEvent e) {
            view.msg("MyScrollPaneListener.componentShown()");
            view.mapDim2ScaleFactor();
            view.setTheRectangle();
            view._this.repaint();
        }
    }

    /**
     * A component listener which handles size changes of this view.
     */
    private static class MyComponentListener extends ComponentAdapter {
        private final CMapContextView view;

        private MyComponentListener(CMapContextView view) {
            this.view = view;
        }

        /**
         * A resize of this panel changes `_sc`, so the box size is recomputed from it.
         */
        public void componentResized(ComponentEvent e) {
            view.msg("MyComponentListener.componentResized()");
            // Actual box set is dependent on HSB and VSB visible
            view.mapDim2ScaleFactor();
            view.setTheRectangle();
            view._this.repaint();
        }
    }

    /**
     * The offset is stored on every press, but a drag starts only when the press lands inside the
     * box.
     */
    final void mousePressed(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        _rectOffsetx = x - _rectx;
        _rectOffsety = y - _recty;
        _movingrect = InRectangle(x, y);
    }

    /**
     * Ends any drag so scroll bar changes move the box again.
     */
    final void mouseReleased(MouseEvent evt) {
        _movingrect = false;
    }

    /**
     * True between a press inside the box and the release, which blocks the scroll bar listeners
     * from updating the box.
     */
    private boolean _movingrect = false;
    /**
     * Box position in this panel's pixels.
     */
    int _rectx = 1;
    int _recty = 1;
    /**
     * Box size in panel pixels, recomputed by `setTheRectangle` from the pane size times `_sc`.
     */
    private int _rectw = 80;
    private int _recth = 80;
    /**
     * Distance from the box's top-left corner to the press point.
     */
    private int _rectOffsetx;
    private int _rectOffsety;
    /**
     * Ratio of panel size to main component size, used to convert positions both ways between the
     * box and the viewport.
     */
    double _sc; // Scale factor (stretch/shrink factor)
    CMapComponent _cmc;
    private DrawingContext _drwctx;
    private GraphicalConceptMap _gcmap;
    private ConceptMap _map;
    private ObjectId _gcmapid;
    JScrollPane _scrollpane;
    // A flag to be capable of switching drawing ContextBox off
    // (drawing MiniContext over and over again get weird
    private boolean _drawbox = true;
    CMapContextView _this;
    private int _marge = 2;

    /**
     * Prints the component, canvas, pane, scroll bar and box measurements through `msg` for
     * tracing size and position values.
     */
    protected void dump(String str) {
        Rectangle bounds = _cmc.getBounds();
        Rectangle canvasbounds = _gcmap.getBounds(_cmc.getDrawingContext());
        Dimension paneDim = _scrollpane.getSize();
        System.out.println("\n");
        msg(str);
        msg("CmapComp  getWidth: " + _cmc.getWidth());
        msg("CmapComp getHeight: " + _cmc.getHeight());
        msg("CMapComponent Size: " + _cmc.getSize());
        msg("CMapComp getBounds: " +
            +bounds.x + ", " + bounds.y + ", " + bounds.width + ", " + bounds.height);
        msg("GCMap canvas w/h  : " + _gcmap.getCanvasWidth() + ", "
            + _gcmap.getCanvasHeight());
        msg("GCMap    getBounds: " +
            +canvasbounds.x + ", " + canvasbounds.y + ", "
            + canvasbounds.width + ", " + canvasbounds.height);
        msg("ScrollPane w/h    : " + paneDim.width + ", " + paneDim.height);
        msg("H.Scrl.Bar value  : " + _scrollpane.getHorizontalScrollBar().getValue());
        msg("H.Scrl.Bar maximum: " + _scrollpane.getHorizontalScrollBar().getMaximum());
        msg("V.Scrl.Bar value  : " + _scrollpane.getVerticalScrollBar().getValue());
        msg("V.Scrl.Bar maximum: " + _scrollpane.getVerticalScrollBar().getMaximum());
        msg("Rect x,y,w,h      : " + _rectx + ", " + _recty + ", " + _rectw + ", "
            + _recth);
        msg("Rect offsets x,y  : " + _rectOffsetx + ", " + _rectOffsety);
    }

    /**
     * Tags messages from this view before passing them to the module's console output.
     */
    protected void msg(String str) {
        CMapNavToolMod.msg("(CCVW) " + str);

    }
}
