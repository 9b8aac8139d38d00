/*
 * Shows the progress of a link validating and fixing run held by a LinksWorkShop, and reports the
 * result when it ends. The constructor builds the form, centres it, greys out the fixing and
 * saving rows for a manual fix, and then starts two threads. The updater thread waits for each
 * workshop change and copies the current map, concept, link, fixing-link and saving-map names into
 * the labels on the Swing event thread. The operator thread waits for the saver to finish, sets
 * the shared _finish flag, closes the window, shows a summary dialog and, if any links stay
 * unfixed, opens a LinkValidatorWnd with the same workshop. The Stop button and closing the window
 * both end the workshop's input queues, cancel it and set _finish.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.util.I18N;

import edu.cyverix.utils.logger.LogAdmin;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Window informing the user about the current state of the validating and fixing of links.
 * @see nlk.linkvalidator.LinkValidatorMod
 * @see nlk.linkvalidator.LinkValidatorWnd
 * */
public class ProgressWindow extends JFrame 
{

    private JLabel _lblLnk1;
    private JLabel _saveMapTitleLbl;
    private JProgressBar jProgressBar11;
    private JButton _stopBtn;
    private JSeparator jSeparator11;
    private JPanel jPanel5;
    private JPanel jPanel61;
    private JLabel _lblSvMap1;
    private JLabel _lblMap1;
    private JLabel _fixingLinksLbl;
    private JLabel jLabel41;
    private JPanel checkingConceptinfoPane;
    private JPanel fixingLinkInfoPane;
    private JPanel savingMapInfoPane;
    private JLabel _fixLinkTitleLbl;
    private JLabel jLabel11;
    private JPanel checkMapInfoPane;
    private JLabel jLabel31;
    private JPanel checkingRlinkInfoPane;
    private JLabel jLabel1;
    private JLabel _lblFixRlink1;
    private JLabel _lblCpt1;
    /**
     * Shared by the constructor, the Stop button and exitForm; the operator and updater threads
     * use the workshop passed to updateWnd, which is the same object.
     */
    private LinksWorkShop _workShop;
    /**
     * Written by the operator thread, the Stop button and exitForm; the updater loop reads it to
     * know when to stop.
     */
    private boolean _finish;
    /**
     * Chooses the summary text in the operator thread: a manual fix reports no fixed-link or
     * saved-map counts.
     */
    private boolean _manualFix;
    private final Core _core;
    private LinkValidatorMod _mod;

    /**
     * Kept only as references; setting them to null in exitForm or on Stop does not stop the
     * threads themselves.
     */
    private Thread _updater;
    private Thread _operator;

    /**
     * Every visible text, including the window and dialog titles, is looked up by key in this
     * bundle.
     */
    private I18N _i18n = new I18N ("nlk.linkvalidator.encodings.ProgressWnd");

    /** Creates new form ProgressWindow */
    public ProgressWindow(LinksWorkShop workShop, Core core, LinkValidatorMod mod, boolean manualFix) 
    {
	// Must run first, because setManualFixLook and the updater thread use the labels it creates,
	// and its closing pack() sets the size used for centring.
	initComponents();

	// Centres the packed frame, e.g. a 1024x768 screen and a 500x300 frame give the location (262,
	// 234).
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2);
	
	if(manualFix == true)
	    setManualFixLook();
	
	// The icon is a resource found relative to LinkValidatorWnd; if loading fails the trace is
	// printed and the frame keeps the default icon.
	try
	    {
		Class c = Class.forName("nlk.linkvalidator.LinkValidatorWnd");
		URL u = c.getResource("images/en_US/cmapHead.gif");
		Image i = new ImageIcon(u).getImage();
		setIconImage(i);
	    }
	catch (Exception e)
	    {
		e.printStackTrace();
	    }

	// These fields are set before updateWnd, because the operator thread reads _manualFix, _core
	// and _mod, and Stop or close can reach _workShop as soon as the window exists.
	_manualFix = manualFix;
	_workShop = workShop;
	_finish = false;
	_core = core;
	_mod = mod;
	updateWnd(workShop);
    }

    /**
     *
     * starts the threads that follow the validating and fixing process
     * @param workShop holds all the info about the process and the operational structures to manage package distribution
     */
    private void updateWnd(final LinksWorkShop workShop)
    {

	// Runs until _finish is true, checking the flag only after each wait for an update returns.
	final Runnable updater = new Runnable()
	{
	    public void run()
	    {
		while(_finish == false)
		{

		    // Blocks until the workshop signals a change.
		    workShop.waitForUpdate();
		    // The five values are read here on the worker thread into final locals, so the
		    // event-thread task below shows one snapshot even if the workshop moves on.
		    final String map = workShop.getActualMap();
		    final String cpt = workShop.getActualConcept();
		    final String lnk = workShop.getActualRLink();
		    final String fixLnk = workShop.getActualFixingLink();
		    final String svMap = workShop.getActualSavingMap();
		    // Label text is set on the Swing event thread through invokeLater rather than from
		    // this worker thread.
		    SwingUtilities.invokeLater(new Runnable()
		    {
			public void run()
			{
			    _lblMap1.setText(map);
			    _lblCpt1.setText(cpt);
			    _lblLnk1.setText(lnk);
			    _lblFixRlink1.setText(fixLnk);
			    _lblSvMap1.setText(svMap);
			}
		    });
		}
	    }
	};

	// The subclass only calls super.run(), so it behaves like a plain Thread running the runnable.
	_updater = new Thread(updater)
	{
	    public void run()
	    {
		super.run();
	    }
	};

	_updater.setName("Link Val Updater Thread");
	_updater.start();

	Runnable operator = new Runnable()
	{
	    public void run()
	    {
		// Blocks until the workshop reports that saving has finished; only then is the run treated
		// as over.
		workShop.waitForSaverToFinish();
		// Lets the updater loop end at its next check.
		_finish = true;
		String title;
		String msg;
		// This count serves twice: it ends the summary text and decides whether the follow-up
		// window opens.
		int forConfirm = workShop.getNonFixedLinks().size();
		// Both branches use the same title; the manual branch leaves out the fixed-link and
		// saved-map counts.
		if(_manualFix == true)
		{
		    title = _i18n.getString("wnd_title");
		    msg = _i18n.getString("The_validating_and_fixing_process_has_finished_succesfully") +
			_i18n.getString("number_maps_checked") + workShop.getNumCheckedMaps() + "\n" +
			_i18n.getString("Nmber_of_not_fixed_resource_links:_") + forConfirm;
		}
		else
		{
		    title = _i18n.getString("wnd_title");
		    msg = _i18n.getString("The_validating_and_fixing_process_has_finished_succesfully") +
			_i18n.getString("number_maps_checked") + workShop.getNumCheckedMaps() + "\n" +
			_i18n.getString("fixed_rlinks") + workShop.getNumFixedLinks() +"\n" +
			_i18n.getString("Number_of_saved_maps:_") + workShop.getNumFixMaps() +"\n" +
			_i18n.getString("remaining_broken_rlinks") + forConfirm;
		}
		// Ends the workshop queues and disposes this frame before the modal dialog opens, so the
		// progress window is gone while the summary is shown.
		exitForm(null);
		LogAdmin.println("Opening the result dialog", 1);
		JOptionPane.showMessageDialog(ProgressWindow.this, msg, title,
					      JOptionPane.INFORMATION_MESSAGE);
		// Only when unfixed links remain is a LinkValidatorWnd created through the core by its
		// name and handed the workshop, module and core after it is shown; any failure is printed
		// and nothing else opens.
		if(forConfirm > 0)
		{
		    try
		    {
			LinkValidatorWnd wnd = (LinkValidatorWnd)_core.createWnd("LinkValidatorWnd");
			wnd.setLocation(300, 100);
			wnd.setVisible(true);
			wnd.setParams(workShop, _mod, _core);
		    }

		    catch (Exception e)
			{
			    e.printStackTrace();
			}
		}
		else
		    exitForm(null);
	    }
	};
	_operator = new Thread(operator)
	{
	    public void run()
	    {
		super.run();
	    }
	};
	_operator.setName("Link Val operator Thread");
	_operator.start();
    }

    /**
     * Disables the fixing and saving labels, used when links are fixed manually.
     */
    private void setManualFixLook()
    {
	// The labels are only disabled, not hidden; the updater still writes text into the fixing and
	// saving name labels.
	_fixingLinksLbl.setEnabled(false);
	_fixLinkTitleLbl.setEnabled(false);
	_saveMapTitleLbl.setEnabled(false);
	_lblFixRlink1.setEnabled(false);
	_lblSvMap1.setEnabled(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
	{
	    java.awt.GridBagConstraints gridBagConstraints;

	    jPanel5 = new JPanel();
	    jLabel1 = new JLabel();
	    checkMapInfoPane = new JPanel();
	    jLabel11 = new JLabel();
	    _lblMap1 = new JLabel();
	    checkingConceptinfoPane = new JPanel();
	    jLabel41 = new JLabel();
	    _lblCpt1 = new JLabel();
	    checkingRlinkInfoPane = new JPanel();
	    jLabel31 = new JLabel();
	    _lblLnk1 = new JLabel();
	    jSeparator11 = new JSeparator();
	    _fixingLinksLbl = new JLabel();
	    fixingLinkInfoPane = new JPanel();
	    _fixLinkTitleLbl = new JLabel();
	    _lblFixRlink1 = new JLabel();
	    savingMapInfoPane = new JPanel();
	    _saveMapTitleLbl = new JLabel();
	    _lblSvMap1 = new JLabel();
	    jPanel61 = new JPanel();
	    jProgressBar11 = new JProgressBar();
	    _stopBtn = new JButton();

	    getContentPane().setLayout(new GridBagLayout());

	    setTitle(_i18n.getString("wnd_title"));
	    // Closing the window goes through exitForm, so it stops the workshop just as the Stop
	    // button does.
	    addWindowListener(new java.awt.event.WindowAdapter() {
		    public void windowClosing(java.awt.event.WindowEvent evt) {
			exitForm(evt);
		    }
		});

	    // jPanel5 is a single column: rows 0 to 3 are the validating title and the map, concept
	    // and link rows, row 4 the separator, rows 5 to 7 the fixing title and the fixing-link and
	    // saving-map rows, and row 8 the progress panel.
	    jPanel5.setLayout(new GridBagLayout());

	    jLabel1.setFont(new java.awt.Font("Tahoma", 0, 12));
	    jLabel1.setText(_i18n.getString("Validating_links"));
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
	    jPanel5.add(jLabel1, gridBagConstraints);

	    checkMapInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	    checkMapInfoPane.setFont(new java.awt.Font("Arial", 0, 12));
	    jLabel11.setFont(new java.awt.Font("Tahoma", 0, 12));
	    jLabel11.setText(_i18n.getString("CheckinkMap"));
	    checkMapInfoPane.add(jLabel11);

	    _lblMap1.setFont(new java.awt.Font("Arial", 0, 12));
	    // The 300x15 size keeps long names from widening the window as the updater changes the
	    // text.
	    _lblMap1.setMaximumSize(new java.awt.Dimension(300, 15));
	    _lblMap1.setPreferredSize(new java.awt.Dimension(300, 15));
	    checkMapInfoPane.add(_lblMap1);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 1;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
	    jPanel5.add(checkMapInfoPane, gridBagConstraints);

	    checkingConceptinfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	    jLabel41.setFont(new java.awt.Font("Tahoma", 0, 12));
	    jLabel41.setText(_i18n.getString("Checking_Concept:"));
	    checkingConceptinfoPane.add(jLabel41);

	    _lblCpt1.setFont(new java.awt.Font("Arial", 0, 12));
	    _lblCpt1.setMaximumSize(new java.awt.Dimension(300, 15));
	    _lblCpt1.setPreferredSize(new java.awt.Dimension(300, 15));
	    checkingConceptinfoPane.add(_lblCpt1);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 2;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
	    jPanel5.add(checkingConceptinfoPane, gridBagConstraints);

	    checkingRlinkInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	    jLabel31.setFont(new java.awt.Font("Tahoma", 0, 12));
	    jLabel31.setText(_i18n.getString("Checking_Resource_Link:"));
	    checkingRlinkInfoPane.add(jLabel31);

	    _lblLnk1.setFont(new java.awt.Font("Arial", 0, 12));
	    _lblLnk1.setMaximumSize(new java.awt.Dimension(300, 15));
	    _lblLnk1.setPreferredSize(new java.awt.Dimension(300, 15));
	    checkingRlinkInfoPane.add(_lblLnk1);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 3;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
	    jPanel5.add(checkingRlinkInfoPane, gridBagConstraints);

	    jSeparator11.setForeground(new java.awt.Color(1, 5, 3));
	    jSeparator11.setMaximumSize(new java.awt.Dimension(32767, 2));
	    jSeparator11.setMinimumSize(new java.awt.Dimension(0, 2));
	    jSeparator11.setPreferredSize(new java.awt.Dimension(450, 2));
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 4;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
	    jPanel5.add(jSeparator11, gridBagConstraints);

	    _fixingLinksLbl.setFont(new java.awt.Font("Tahoma", 0, 12));
	    _fixingLinksLbl.setText(_i18n.getString("fixing_links"));
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 5;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
	    jPanel5.add(_fixingLinksLbl, gridBagConstraints);

	    fixingLinkInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	    _fixLinkTitleLbl.setFont(new java.awt.Font("Tahoma", 0, 12));
	    _fixLinkTitleLbl.setText(_i18n.getString("Trying_to_Fix_Resource_Link:"));
	    fixingLinkInfoPane.add(_fixLinkTitleLbl);

	    _lblFixRlink1.setFont(new java.awt.Font("Arial", 0, 12));
	    _lblFixRlink1.setMaximumSize(new java.awt.Dimension(300, 15));
	    _lblFixRlink1.setPreferredSize(new java.awt.Dimension(300, 15));
	    fixingLinkInfoPane.add(_lblFixRlink1);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 6;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
	    jPanel5.add(fixingLinkInfoPane, gridBagConstraints);

	    savingMapInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

	    _saveMapTitleLbl.setFont(new java.awt.Font("Tahoma", 0, 12));
	    _saveMapTitleLbl.setText(_i18n.getString("Saving_map:"));
	    savingMapInfoPane.add(_saveMapTitleLbl);

	    _lblSvMap1.setFont(new java.awt.Font("Arial", 0, 12));
	    _lblSvMap1.setMaximumSize(new java.awt.Dimension(300, 15));
	    _lblSvMap1.setPreferredSize(new java.awt.Dimension(300, 15));
	    savingMapInfoPane.add(_lblSvMap1);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 7;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
	    jPanel5.add(savingMapInfoPane, gridBagConstraints);

	    jPanel61.setLayout(new GridBagLayout());

	    jPanel61.setPreferredSize(new java.awt.Dimension(450, 70));
	    jProgressBar11.setFont(new java.awt.Font("Arial", 0, 12));
	    // The bar is indeterminate because the window is given no total to measure progress
	    // against.
	    jProgressBar11.setIndeterminate(true);
	    jProgressBar11.setMaximumSize(new java.awt.Dimension(32767, 15));
	    jProgressBar11.setMinimumSize(new java.awt.Dimension(10, 15));
	    jProgressBar11.setPreferredSize(new java.awt.Dimension(450, 15));
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.weighty = 1.0;
	    gridBagConstraints.insets = new java.awt.Insets(0, 0, 18, 0);
	    jPanel61.add(jProgressBar11, gridBagConstraints);

	    _stopBtn.setFont(new java.awt.Font("Tahoma", 0, 12));
	    _stopBtn.setText(_i18n.getString("Stop"));
	    _stopBtn.setMaximumSize(new java.awt.Dimension(69, 25));
	    _stopBtn.setMinimumSize(new java.awt.Dimension(69, 25));
	    _stopBtn.setPreferredSize(new java.awt.Dimension(69, 25));
	    // Stop is handled by _stopBtnActionPerformed.
	    _stopBtn.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
			_stopBtnActionPerformed(evt);
		    }
		});

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 1;
	    jPanel61.add(_stopBtn, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 8;
	    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagConstraints.weightx = 1.0;
	    jPanel5.add(jPanel61, gridBagConstraints);

	    // The outer insets put a 20-pixel margin on each side of jPanel5 inside the content pane.
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.weighty = 1.0;
	    gridBagConstraints.insets = new java.awt.Insets(13, 20, 6, 20);
	    getContentPane().add(jPanel5, gridBagConstraints);

	    pack();
	}//GEN-END:initComponents

    /**
     *
     * this method takes care of stopping the threads because of the user wants
     * to stop the validating and fixing progress
     *
     */
    private void _stopBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event__stopBtnActionPerformed
    {//GEN-HEADEREND:event__stopBtnActionPerformed
	// Tells the workshop that no more resources to validate, resources to fix or maps will be
	// added, then cancels all its work.
	_workShop.setEndPuttingResourcesToValidate();
	_workShop.setEndPuttingResourcesToFix();
	_workShop.setEndPuttingMaps();
	_workShop.cancelAll();
	// The updater leaves at its next check; the operator thread is not stopped here.
	_finish = true;
	_updater = null;
	_operator = null;
	// Disposes the frame before asking for a garbage collection; exitForm does the same steps in
	// the opposite order.
	dispose();
	System.gc();
    }//GEN-LAST:event__stopBtnActionPerformed

 /**
     *
     * This method takes care of handling the event of the user closing
     * this session of the program, destroying all the unused objects and
     * letting the Garbage Collector do its thing...
     *
     * @param evt Event object that represents the window colsing event
     */
    final void exitForm(WindowEvent evt)//GEN-FIRST:event_exitForm
    {//GEN-HEADEREND:event_exitForm
	// Also called twice by the operator thread when no links remain unfixed, so these steps run
	// again on a window that is already disposed.
	_workShop.setEndPuttingResourcesToValidate();
	_workShop.setEndPuttingResourcesToFix();
	_workShop.setEndPuttingMaps();
	_workShop.cancelAll();
	_finish = true;
	_updater = null;
	_operator = null;
	System.gc();
	dispose();
    }//GEN-LAST:event_exitForm

}
