/*
 * Builds a modal dialog whose controls mirror an AutolayoutParameters. The caller fills it with
 * setDialogValuesFromParams, and getParamsFromDialog reads it back. Try, OK and Cancel call back
 * into the ALDlgCaller. The _tried flag links them: OK applies a layout if none was tried, and
 * Cancel or closing the window asks the caller to restore only when something was tried.
 */
package nlk.autolayout;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.util.i18nWrapper;

/**
 * The Format > Autolayout dialog: the user sets the layout parameters, tries them on the map
 * (Try), and keeps the result (OK) or puts the map back as it was (Cancel).
 */
public class AutolayoutDialog extends JDialog {

	protected static i18nWrapper _i18n = new i18nWrapper("nlk.autolayout.encodings.AutolayoutMod");
	protected static String intl(String token) { return _i18n.getstr(token); }

	protected ALDlgCaller _caller;
	protected JComboBox _lineShape;
	protected JCheckBox _hierarchical, _horizontal, _selOnly, _selOnTop, _lpLayering;
	protected JTextField _maxNodes, _spacingX, _spacingY, _force;
	/**
	 * Set by Try. It decides whether OK still has to apply a layout and whether Cancel must
	 * restore the original.
	 */
	protected boolean _tried = false;

	public AutolayoutDialog(ALDlgCaller caller) {
		// Modal, so the code that opens the dialog waits until Try/OK/Cancel ends it with dispose.
		super(caller.getParentFrame(), intl("Autolayout"), true);
		_caller = caller;
		// Closing the window does not dispose it directly; it goes through windowClosing to
		// cancel, so a tried layout is undone.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		ImageIcon[] icons = caller.getLineShapeIcons();
		String[] shapes = { intl("Straight_lines"), intl("Polylines"), intl("Bezier_lines"), intl("Orthogonal_lines") };
		_lineShape = new JComboBox(shapes);
		_hierarchical = new JCheckBox(intl("Hierarchical"));
		_horizontal = new JCheckBox(intl("Horizontal"));
		_selOnly = new JCheckBox(intl("Selection_only"));
		_selOnTop = new JCheckBox(intl("Selection_on_top"));
		_lpLayering = new JCheckBox(intl("Level_expansion"));
		_maxNodes = new JTextField(4);
		_spacingX = new JTextField(4);
		_spacingY = new JTextField(4);
		_force = new JTextField(4);

		JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel ls = new JLabel(intl("Line_shape"));
		// Only the first line-shape icon is shown, next to the label; a null or empty array leaves
		// the label plain.
		if (icons != null && icons.length > 0)
			ls.setIcon(icons[0]);
		p.add(ls);
		p.add(_lineShape);
		p.add(_hierarchical);
		p.add(_horizontal);
		p.add(_selOnly);
		p.add(_selOnTop);
		p.add(_lpLayering);
		// The grid has two columns and five checkboxes. This blank cell completes the last row, so
		// every following label lines up with its field.
		p.add(new JLabel());
		addField(p, "Max_nodes_per_level", _maxNodes);
		addField(p, "Spacing_X", _spacingX);
		addField(p, "Spacing_Y", _spacingY);
		addField(p, "Force_spacing", _force);

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bp.add(button("Try", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_caller.TryNewLayout(getParamsFromDialog());
				_tried = true;
			}
		}));
		bp.add(button("OK", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK without a prior Try still applies the current settings before the caller is
				// told to keep them.
				if (!_tried)
					_caller.TryNewLayout(getParamsFromDialog());
				_caller.okayed();
				dispose();
			}
		}));
		bp.add(button("Cancel", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		}));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		// The navigation view is added on the left only when the caller returns a Swing component;
		// null or any other object is skipped.
		Object nav = caller.getNavTool();
		if (nav instanceof Component)
			getContentPane().add((Component) nav, BorderLayout.WEST);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(bp, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void cancel() {
		// Nothing was changed if Try never ran, so there is nothing to restore.
		if (_tried)
			_caller.RestoreOrigLayout();
		dispose();
	}

	private void addField(JPanel p, String key, JTextField f) {
		p.add(new JLabel(intl(key)));
		p.add(f);
	}

	private JButton button(String key, ActionListener l) {
		JButton b = new JButton(intl(key));
		b.addActionListener(l);
		return b;
	}

	public void setDialogValuesFromParams(AutolayoutParameters ap) {
		// The parameter is 1-based and the combo box is 0-based; the value is clamped to 0..3, so
		// 0 selects the first shape and 7 selects the fourth.
		_lineShape.setSelectedIndex(Math.max(0, Math.min(3, ap._lineShape - 1)));
		_hierarchical.setSelected(ap._hierarchicalMethod);
		_horizontal.setSelected(ap._horizHierarchy);
		_selOnly.setSelected(ap._applyToSelOnly);
		_selOnly.setEnabled(ap._applyToSelOnlyEnabled);
		_selOnTop.setSelected(ap._selOnTop);
		_selOnTop.setEnabled(ap._selOnTopEnabled);
		_lpLayering.setSelected(ap._lpLayering);
		_lpLayering.setEnabled(ap._levelExpansionEnabled);
		_maxNodes.setText("" + ap._maxNodesPerLevel);
		_spacingX.setText("" + ap._minSpacingX);
		_spacingY.setText("" + ap._minSpacingY);
		_force.setText("" + ap._forceSpacingParam);
	}

	/** the parameters as set in the dialog, invalid values reset to their defaults */
	public AutolayoutParameters getParamsFromDialog() {
		AutolayoutParameters ap = new AutolayoutParameters();
		// Turns the combo index back into the 1-based value, so index 2 gives 3.
		ap._lineShape = _lineShape.getSelectedIndex() + 1;
		ap._hierarchicalMethod = _hierarchical.isSelected();
		ap._horizHierarchy = _horizontal.isSelected();
		ap._applyToSelOnlyEnabled = _selOnly.isEnabled();
		ap._applyToSelOnly = _selOnly.isSelected();
		ap._selOnTopEnabled = _selOnTop.isEnabled();
		ap._selOnTop = _selOnTop.isSelected();
		ap._levelExpansionEnabled = _lpLayering.isEnabled();
		ap._lpLayering = _lpLayering.isSelected();
		// Unparseable text becomes the marker given here (-2, -1 or 0) before validateParams runs.
		ap._maxNodesPerLevel = number(_maxNodes, -2);
		ap._minSpacingX = number(_spacingX, -1);
		ap._minSpacingY = number(_spacingY, -1);
		ap._forceSpacingParam = number(_force, 0);
		ap.validateParams();
		return ap;
	}

	private static int number(JTextField f, int invalid) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12; empty or non-numeric text falls
			// back to the marker.
			return Integer.parseInt(f.getText().trim());
		} catch (NumberFormatException e) {
			return invalid;
		}
	}
}
