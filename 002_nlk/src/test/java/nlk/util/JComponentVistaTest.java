package nlk.util;

import static org.junit.Assert.assertEquals;

import java.awt.print.PageFormat;

import javax.swing.JPanel;

import org.junit.Test;

/** File > Print counts the pages of the map scaled to fit the pages wide and high chosen. */
public class JComponentVistaTest
{
	@Test
	public void aMapScaledToFitOnePageIsPrintedOnOne()
	{
		// on a letter page (468 x 648 inside the margins) 280 * (648 / 280) / 648 comes out a hair over 1
		JPanel map = new JPanel();
		map.setSize(100, 280);
		JComponentVista vista = new JComponentVista(map, new PageFormat());
		vista.scaleToFit(1, 1);
		assertEquals(1, vista.getNumberOfPages());
	}
}
