package nlk.styleSheets;

import core.base.CoreCnt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

//------------------------------------------------------------------------------
public class StretchSlider extends CoreCnt implements MouseMotionListener, MouseListener
{
	//------------------------------------------------------------------------------
	/**
	 * Creates a horizontal slider of fixed size, centered at position 0.
	 */
	//------------------------------------------------------------------------------
	public StretchSlider()
	{
		// Width 2 + 23 + 1 + 23 + 2 = 51 px: two 23 px halves with the centre at x = 26. It is
		// fixed, so layouts cannot resize it.
		Dimension max = new Dimension(2+23+1+23+2, 18);
		setPreferredSize(max);
		setMinimumSize(max);
		setMaximumSize(max);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public synchronized void addActionListener(ActionListener l)
	{
		_aListeners.add(l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		_aListeners.remove(l);
	}

	/**
	 * This is 0 except during a press or drag, because release and click reset it.
	 */
	public int getSliderPos()
	{
		return _iSliderPos;
	}

	/**
	 * Listeners are called in registration order, on the calling thread.
	 */
	protected void fireValueChanged(ActionEvent e)
	{
		Enumeration elist = _aListeners.elements();

		while (elist.hasMoreElements())
		{
	    	((ActionListener)elist.nextElement()).actionPerformed(e);
		}
	}

	transient Vector _aListeners = new Vector(1);

	protected int 	_iSliderPos = 0;

	public final static String DRAGGING = "slider_dragging";
	public final static String CLICKED = "slider_clicked";
	public final static String FINISHED = "slider_finished";

	//------------------------------------------------------------------------------
	/**
	 * This paints a horizontal slider.
	 */
	//------------------------------------------------------------------------------
	public void paintComponent ( Graphics g )
	{
		Dimension max = new Dimension(2+23+1+23+2, 18);
		int iY = 7;
		int iStartHashX = 5;
		int iEndHashX = 46;
		int secSliderLen = 23;
		// Maps -100..100 to x = 3..49. Example: pos 0 gives 26, pos 50 gives 26 + 11.5 = 37.
		int newX = (int)(2+secSliderLen+1+secSliderLen*((double)_iSliderPos/100));

		//line moved by one to impose the effect of a raised bar
		if( isEnabled() )
		{
			g.setColor(Color.white);
			g.drawLine(2, iY+1, max.width - 2, iY+1);
			g.drawLine(newX+1, iY-2, newX+1, iY+4);
			g.setColor(Color.black);
		}else
		{
			g.setColor(Color.gray); //make the color gray if this component is disabled
		}

		//draw the line of the slider
		g.drawLine(2, iY, max.width - 2, iY);
		//draw the slider pos
		g.drawLine(newX, iY-3, newX, iY+3);

		//draw the hash marks on the slider
		for( int i = iStartHashX; i < 25 ; i += 4)
		{
			if( isEnabled() )
			{
				g.setColor(Color.white);
				g.drawLine(i+1, iY+4, i+1, iY+7);
				g.setColor(Color.black);
			}
			g.drawLine(i, iY+3, i, iY+6);
		}

		//draw the hash marks on the slider
		for( int i = iEndHashX; i > 26 ; i -= 4)
		{
			if( isEnabled() )
			{
				g.setColor(Color.white);
				g.drawLine(i+1, iY+4, i+1, iY+7);
				g.setColor(Color.black);
			}
			g.drawLine(i, iY+3, i, iY+6);
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * This handles the mouse  button event being pressed. It handles by
	 * calculating the position of the slider bar and redrawing it.
	 * @param e the event that is passed to us to handle.
	 */
	//------------------------------------------------------------------------------
	public void mousePressed( MouseEvent e )
	{
		if( !isEnabled() )
			return;

		float max = 23;

		int newPos = e.getX();

		//calculate the position of the slider bar
		_iSliderPos = (int)(((((double)newPos)-2-max-1)/(double)max)*100);

		// The result is clamped so that clicks in the 2 px end borders stay within ±100.
		if(_iSliderPos > 100)
			_iSliderPos = 100;
		if(_iSliderPos < -100)
			_iSliderPos = -100;
		repaint();
	}

	//------------------------------------------------------------------------------
	/**
	 * This handles the mouse  button event being released. It handles by reseting
	 * the slider bar, and then calling the event listener for the slider bar change.
	 * @param e the event that is passed to us to handle.
	 */
	//------------------------------------------------------------------------------
	public void mouseReleased( MouseEvent e )
	{
		if( !isEnabled() )
			return;

		// Listeners read the last position before it snaps back to 0.
		fireValueChanged( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, FINISHED, e.getWhen(), e.getModifiersEx()) );
		_iSliderPos = 0;
		repaint();
	}

	//------------------------------------------------------------------------------
	/**
	 * This handles the mouse  button event being clicked. It handles by drawing
	 * a the slider bar, calculating the size, and then calling the event listener
	 * for the slider bar change.
	 * @param e the event that is passed to us to handle.
	 */
	//------------------------------------------------------------------------------
	public void mouseClicked( MouseEvent e )
	{
		if( !isEnabled() )
			return;

		int newPos = e.getX();
		float max = 23;

		//calculate the position of the slider bar
		_iSliderPos = (int)(((((double)newPos)-2-max-1)/(double)max)*100);

		if(_iSliderPos > 100)
			_iSliderPos = 100;
		if(_iSliderPos < -100)
			_iSliderPos = -100;

		// AWT delivers a click after the release, so on a click listeners see FINISHED and then
		// CLICKED, with the position recomputed from x.
		fireValueChanged( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, CLICKED, e.getWhen(), e.getModifiersEx()) );
		_iSliderPos = 0;
		repaint();
   	}

   	/**
     * Invoked when the mouse enters a component.
    */
	public void mouseEntered( MouseEvent e )
	{
	}

	/**
	 * Invoked when the mouse exits a component.
	*/
	public void mouseExited( MouseEvent e )
	{
	}

	/**
	 * Invoked when the mouse is moved (with no button down)
	 * @param e the event being fired.
	*/
	public void mouseMoved ( MouseEvent e )
	{
	}

	/**
	 * Invoked when the mouse button is dragged.
	 * @param e the event being fired.
	*/
	public void mouseDragged ( MouseEvent e )
	{
		if( !isEnabled() )
			return;

		int newPos = e.getX();
		float max = 23;

		//calculate the position of the slider bar
		_iSliderPos = (int)(((((double)newPos)-2-max-1)/(double)max)*100);

		if(_iSliderPos > 100)
			_iSliderPos = 100;
		if(_iSliderPos < -100)
			_iSliderPos = -100;

		// Unlike release and click, dragging keeps the position so the marker follows the mouse.
		fireValueChanged( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, DRAGGING, e.getWhen(), e.getModifiersEx()) );

		repaint();
	}
}
