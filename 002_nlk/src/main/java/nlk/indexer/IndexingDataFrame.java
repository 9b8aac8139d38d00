/*
 * Builds a fixed-size Swing window that shows text in a read-only pane inside a scroll area, with
 * an italic heading above and a Done button below that disposes the window. The constructor lays
 * out controls held in fields and wires the button through an inner listener that forwards to a
 * handler chain. addNotify enlarges the frame once, when its native peer is created, so the size
 * set in the constructor becomes the content area and the window borders and any menu bar are
 * added on top.
 */
package nlk.indexer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;

public class IndexingDataFrame extends javax.swing.JFrame
{
	public IndexingDataFrame()
	{
		//{{INIT_CONTROLS
		setTitle("Index Data");
		getContentPane().setLayout(new BorderLayout(0,0));
		// This is the content size; addNotify adds the border insets on top of it when the frame
		// is first realized.
		setSize(541,592);
		setVisible(false);
		getContentPane().add("Center", JScrollPane1);
		textPane.setEditable(false);
		JScrollPane1.getViewport().add(textPane);
		textPane.setBounds(0,0,538,552);
		JPanel1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		getContentPane().add("South", JPanel1);
		JButton1.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		JButton1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		JButton1.setText("Done");
		JButton1.setContentAreaFilled(false);
		JPanel1.add(JButton1);
		JPanel3.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		getContentPane().add("North", JPanel3);
		titleLabel.setText("Index Data for ");
		JPanel3.add(titleLabel);
		titleLabel.setFont(new Font("Dialog", Font.ITALIC, 18));
		//}}

		
		//{{REGISTER_LISTENERS
		SymAction lSymAction = new SymAction();
		JButton1.addActionListener(lSymAction);
		//}}
	}

	public IndexingDataFrame(String sTitle)
	{
		// Runs the no-argument constructor first so all controls exist, then replaces its default
		// title.
		this();
		setTitle(sTitle);
	}

	public static void main(String[] args)
	{
		(new IndexingDataFrame()).setVisible(true);
	}

	/**
	 * The size read before super.addNotify is used as the content size, because insets are known
	 * only once the peer exists. Example: insets of 4 on the left, right and bottom and 30 on top,
	 * with no menu bar, turn 541 by 592 into 549 by 626.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		// Without this guard, a second addNotify, such as when the frame is shown again after
		// dispose, would pad the size again.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
			menuBarHeight = menuBar.getPreferredSize().height;
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
	}

	// Used by addNotify
	boolean frameSizeAdjusted = false;

	//{{DECLARE_CONTROLS
	javax.swing.JScrollPane JScrollPane1 = new javax.swing.JScrollPane();
	javax.swing.JTextPane textPane = new javax.swing.JTextPane();
	javax.swing.JPanel JPanel1 = new javax.swing.JPanel();
	javax.swing.JButton JButton1 = new javax.swing.JButton();
	javax.swing.JPanel JPanel3 = new javax.swing.JPanel();
	javax.swing.JLabel titleLabel = new javax.swing.JLabel();
	//}}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == JButton1)
				JButton1_actionPerformed(event);
		}
	}

	void JButton1_actionPerformed(java.awt.event.ActionEvent event)
	{
		JButton1_actionPerformed_Interaction1(event);
	}

	/**
	 * Exceptions from dispose are swallowed, so pressing the button never passes an error up.
	 */
	void JButton1_actionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try
		{
			this.dispose();
		}
		catch (Exception e)
		{
		}
	}
}
