package nlk.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

/**
 * Prints a component over a grid of pages: scaleToFit scales it so that it fills the given
 * number of pages across and down, keeping its proportions, and centres it on them.
 */
public class JComponentVista implements Pageable, Printable {

	protected JComponent _comp;
	protected PageFormat _format;
	protected double _scale = 1.0;
	protected int _pagesWide = 1;
	protected int _pagesHigh = 1;

	public JComponentVista(JComponent comp, PageFormat format) {
		_comp = comp;
		_format = format;
	}

	public void scaleToFit(int pagesWide, int pagesHigh) {
		double w = Math.max(1, _comp.getWidth());
		double h = Math.max(1, _comp.getHeight());
		_scale = Math.min(pagesWide * _format.getImageableWidth() / w, pagesHigh * _format.getImageableHeight() / h);
		_pagesWide = pagesWide;
		_pagesHigh = pagesHigh;
	}

	public int getNumberOfPages() {
		return _pagesWide * _pagesHigh;
	}

	public PageFormat getPageFormat(int pageIndex) {
		return _format;
	}

	public Printable getPrintable(int pageIndex) {
		return this;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex >= getNumberOfPages())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		int col = pageIndex % _pagesWide;
		int row = pageIndex / _pagesWide;
		g2.translate(pf.getImageableX() - col * pf.getImageableWidth(), pf.getImageableY() - row * pf.getImageableHeight());
		// centred on the grid of pages, as the print preview draws it
		g2.translate((_pagesWide * pf.getImageableWidth() - _comp.getWidth() * _scale) / 2, (_pagesHigh * pf.getImageableHeight() - _comp.getHeight() * _scale) / 2);
		g2.scale(_scale, _scale);
		_comp.paint(g2);
		return PAGE_EXISTS;
	}
}
