package nlk.indexer;

import core.base.Core;
import core.base.Module;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * The search window: the query and results panel, with the panel of sources and restrictions
 * beside it while the options are shown.
 */
public class SearchFrame extends JFrame implements SearchPanelListener
{
	public SearchPanelGUI _sp;
	public RestrictPanel _rp;

	public SearchFrame(Core core, Module module)
	{
		super(((SearchMod)SearchMod.getModule()).getI18N().getString("SearchTitle"));
		_rp = new RestrictPanel(core, module);
		_sp = new SearchPanelGUI(core, module, _rp);
		_sp.init();
		_rp.addListener(_sp);
		_sp.addListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_sp, BorderLayout.CENTER);
		getContentPane().add(_rp, BorderLayout.EAST);
		_rp.setVisible(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Shows the window. */
	public void startApp()
	{
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void showClicked(boolean show)
	{
		_rp.setVisible(show);
		pack();
	}

	public void closeClicked()
	{
		dispose();
	}
}
