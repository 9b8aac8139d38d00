/*
 * Builds a non-modal, resizable dialog around a CMapContextView of the concept map component that
 * has focus in the given CMapWnd, titles it with that map's resource name and centers it. Closing
 * the window clears the module's activation flag in the shared application settings and then
 * reports the close to the owning CMapNavToolMod.
 */
package nlk.navtool;

import core.base.Core;
import core.base.CoreDialog;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * This dialog displays a CMapContextView of the
 * cmap component in focus, inside an etched border.
 */
public class NavToolWnd extends CoreDialog {

	public NavToolWnd(final CMapNavToolMod mod, 
			CMapWnd cmapWnd) {
		super(cmapWnd);
		_mod = mod;
		// Kept so the anonymous listener can hand this dialog to the module, since inside the
		// adapter `this` is the adapter itself.
		_thisWnd = this;
		_cmapw = cmapWnd;
		
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				// disable the mod preference
				// to hide mod when its toolbar is
				// selected.
				CMapSettings settings = 
					(CMapSettings)Core.getInstance().getAppSettings();
				settings.setBool(CMapNavToolMod._MOD_ID_ACTIVATED, false);
				_mod.NavToolWndClosedEvtHandler(_thisWnd);
			}});

        JPanel panel = new JPanel(new BorderLayout());
		// The view is bound to whichever component has focus when the dialog is built.
		CMapComponent cmapc = _cmapw.getCMapComponentInFocus();
		CMapContextView cmapview = 
			new CMapContextView(cmapc);
		
		// Constraints for the context view
		GridBagConstraints cmapScrollC = new GridBagConstraints();
		
        cmapScrollC.gridx = 0;
        cmapScrollC.gridy = 0;
        cmapScrollC.weightx = 1.0;
        cmapScrollC.weighty = 1.0;
        cmapScrollC.fill = GridBagConstraints.BOTH;
        cmapScrollC.anchor = GridBagConstraints.CENTER;
        
		// Add the border
		panel.setBorder(BorderFactory.createEtchedBorder());

        
        panel.add(cmapview);

        setContentPane(panel);
        setModal(false);
        // Packing first gives the dialog its final size, so the later centering uses real
        // dimensions.
        this.pack();
        this.setResizable(true);
        // Each link in this chain must be non-null; a null anywhere throws during construction,
        // before the dialog is centered.
        this.setTitle(CMapNavToolMod.intl("Cmap_Navigation") //$NON-NLS-1$
        			  + " - " //$NON-NLS-1$
        			  + cmapc.getGraphicalConceptMapRef().
        			  getConceptMapRef().getResourceInfoRef().
        			  getResourceName());
        SysUtils.centerDialog(this);
	}

	CMapNavToolMod _mod = null;
	NavToolWnd _thisWnd = null;
	private CMapWnd _cmapw = null;
}
