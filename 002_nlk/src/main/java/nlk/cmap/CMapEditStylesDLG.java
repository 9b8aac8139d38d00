package nlk.cmap;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalEntity;
import nlk.base.StyleSheet;

/**
 * Lists the styles of the selected entities, key and value, with the values that are numbers,
 * text or true/false editable, and the colours chosen with a double-click. When the user presses
 * OK (bOk), _keys and _values hold each style whose value was changed, with its new value of the
 * same type.
 */
public class CMapEditStylesDLG extends CoreDialog
{
	public boolean bOk = false;
	public String[] _keys = new String[0];
	public Object[] _values = new Object[0];

	protected DefaultTableModel _model;
	protected TreeMap _shown = new TreeMap();  // key -> value shown

	public CMapEditStylesDLG(CoreWnd parent, String title, boolean modal)
	{
		super(parent, title, modal);
		_model = new DefaultTableModel(new Object[] { "Style", "Value" }, 0)
		{
			public boolean isCellEditable(int row, int col)
			{
				Object v = _shown.get(getValueAt(row, 0));
				return col == 1 && (v instanceof Number || v instanceof String || v instanceof Boolean);
			}
		};
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				collect();
				bOk = true;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		final JTable table = new JTable(_model);
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row = table.rowAtPoint(e.getPoint());
				Object v = row < 0 ? null : _shown.get(_model.getValueAt(row, 0));
				Color c = e.getClickCount() == 2 && v instanceof Color
						? JColorChooser.showDialog(CMapEditStylesDLG.this, (String)_model.getValueAt(row, 0), (Color)v) : null;
				if (c != null)
					_model.setValueAt(new ExtColor(c).toString(), row, 1);
			}
		});
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(500, 400);
	}

	/** shows the styles of the first entity: its own over the defaults of its kind */
	public void setGraphicalEntities(Vector entities)
	{
		if (entities.isEmpty())
			return;
		GraphicalEntity ge = (GraphicalEntity)entities.elementAt(0);
		if (DrawingContext.defaultStyleSheet == null)
			DrawingContext.createDefaultStyleSheet();
		String type = ge.getClass().getName().toLowerCase() + ".";
		StyleSheet own = ge.getStyleSheet();
		for (Enumeration e = DrawingContext.defaultStyleSheet.getAllKeys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			if (key.startsWith(type))
				_shown.put(key, own != null && own.get(key) != null ? own.get(key) : DrawingContext.defaultStyleSheet.get(key));
		}
		for (java.util.Iterator i = _shown.keySet().iterator(); i.hasNext();)
		{
			Object key = i.next();
			_model.addRow(new Object[] { key, String.valueOf(_shown.get(key)) });
		}
	}

	/** the changed values, each parsed to the type of the value it replaces */
	protected void collect()
	{
		Vector keys = new Vector(), values = new Vector();
		for (int row = 0; row < _model.getRowCount(); row++)
		{
			String key = (String)_model.getValueAt(row, 0);
			Object old = _shown.get(key);
			String text = String.valueOf(_model.getValueAt(row, 1)).trim();
			if (text.equals(String.valueOf(old)))
				continue;
			try
			{
				Object v = old instanceof Integer ? (Object)Integer.valueOf(text)
						: old instanceof ExtColor ? (Object)new ExtColor(text)
						: old instanceof Boolean ? (Object)Boolean.valueOf(text) : (Object)text;
				keys.addElement(key);
				values.addElement(v);
			}
			catch (NumberFormatException e)
			{
				// not a number: the style is kept as it was
			}
		}
		_keys = (String[])keys.toArray(new String[keys.size()]);
		_values = values.toArray();
	}
}
