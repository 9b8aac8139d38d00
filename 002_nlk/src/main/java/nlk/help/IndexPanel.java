package nlk.help;

import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
* The IndexPanel is compounded for each JLabel which is an Index
*
*/

public class IndexPanel extends JPanelBackground{

  private I18N _i18n;
  private StringTokenizer st;
  /**
   *	The constructor.
   */
  public IndexPanel( String linesFile,
      JEditorPane htmlPane, ImageIcon img, String encoding){
    super(img);
    // Order matters: getLines, called below, needs _i18n for the label text and _language for the
    // localized paths, so both are set first.
    initI18N();
    _language = encoding;
    this.setLayout(new GridBagLayout() );
    this.setBackground(Color.white);
    this.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

    GridBagConstraints gbIndex = new GridBagConstraints();
    gbIndex.gridx = 0;
    gbIndex.weightx = 1.0;
    gbIndex.weighty = 1.0;
    gbIndex.insets = new Insets(0, 0, 0, 0);
    GridBagConstraints gbcItem = new GridBagConstraints();
    gbcItem.insets = new Insets(0, 0, 0, 0);
    // There is one row per valid line of the file, in file order. _labels[i] is the label of row
    // i, and i is the index HelpLabel passes to setColorLabel.
    Vector labels = getLines(linesFile);   // vector with the linkLabels
    int i = 0;
    Enumeration enu = labels.elements();
    _labels = new HelpLabel[ labels.size() ];
    while( enu.hasMoreElements() ){
      JPanel panel = new JPanel();
      panel.setLayout( new GridBagLayout() );
      panel.setBorder( new EmptyBorder(new Insets(0, 0, 2, 0)) );
      LabelLink labelLink = (LabelLink)enu.nextElement();
      // Add the bullet in the first row and first column
      gbcItem.gridx = 0;
      gbcItem.gridy = 0;
      // If the bullet image fails to load, the row is still added with its label only.
      try{
        JLabel lab = new JLabel( ImageLoader.getImageAsImageIcon(this,"bullet.gif") );
        lab.setBackground(Color.white);
        lab.setOpaque(false);
        panel.add ( lab, gbcItem);
      }catch(Exception ex){
        ex.printStackTrace();
      }
      // Add the link to the next column
      gbcItem.gridx = 1;
      panel.setBackground(Color.white);
      HelpLabel label = new HelpLabel( this, labelLink.getLabel(),
        labelLink.getLink(), htmlPane, i);
      _labels[i] = label;

      panel.add ( label, gbcItem);
      panel.setOpaque(false);
      gbIndex.anchor = GridBagConstraints.WEST;
      gbIndex.gridy = i;

      this.add( panel, gbIndex );
      this.setOpaque(true);
      i++;
    }
  }
  /**
   *  Returns this panel.
   */
  public IndexPanel getPanel(){
    return this;
  }

  /*************************************************************************
   * initialize the i18n variable
   */
  public void initI18N(){
    // set i18n if it's null
    if (_i18n == null)
      _i18n = new I18N("nlk.help.encodings.index");
  }

   public String getLanguageHtml(String link){
     File file = new File(link);
     String abslute_path = file.getAbsolutePath();
     // Worked example: link ".../help_files/intro.htm" with language "es" becomes
     // ".../help_files/intro_es.htm" when that file exists. Otherwise the unlocalized absolute
     // path is returned.
     if (_language != null && !_language.equals("") ){
      // A code that already contains "_" is used as is. The prefixed form is stored back in
      // _language, so later calls do not add a second "_".
      if (_language.indexOf("_") == -1)
        _language = "_" + _language;
       // look the file for the language

       if (file.exists()){
         abslute_path = file.getAbsolutePath();
         file = new File(abslute_path.substring(0, abslute_path.lastIndexOf(".")) + _language +
          abslute_path.substring(abslute_path.lastIndexOf("."), abslute_path.length()));
        if (file.exists()){
          abslute_path = file.getAbsolutePath();
        }
      }
    }
    return abslute_path;
  }

  /** Get the labels from and text html page, For each line
   *  it reads a label and a link for each html page
  *	@Return Vector: vector with labels
  */
  public Vector getLines(String linesFile){
    Vector vlines = new Vector();
    String url;
    String II;
    RandomAccessFile raf = null;
    try{
      raf = new RandomAccessFile(linesFile,"r");
      String linea;
      while( ( linea = raf.readLine() ) != null ){
        // Each line holds an i18n key and a file name relative to HELP_FILES_PATH, separated by a
        // tab. StringTokenizer skips empty fields, so repeated tabs count as one.
        st = new StringTokenizer( linea, DELIM );
        
        if(st.countTokens() == 2){
          II = (String)_i18n.getObject( st.nextToken() );
          url= st.nextToken() ;
          vlines.add( new LabelLink(
            II, getLanguageHtml(HelpMod.HELP_FILES_PATH + File.separator + url)));
          
        }else{
          // A line with any other number of tokens is skipped.
          System.out.println(">>HelpMod Error reading the labels and links file");
        }
      }
    }catch( Exception ex)
    {  System.out.println( "Exception: " + ex.getMessage() );   }
    finally{
      if (raf != null) try{ raf.close(); }catch( IOException e ){}
    }

    return vlines;
  }
  // Inner class Label and link
  public class LabelLink{
    private String label;
    private String link;

    LabelLink( String label, String link ){
      this.label = label;
      this.link = link;
    }
    public String getLabel(){  return label; }
    public String getLink() { return link; }
  }
  /**
  * Change the color for the less updated label (last click), and add the new color
  * for the new click
  * @param pos: new label position in the vector, to put the green color on it
  */
  public void setColorLabel( int pos ){
    // The first click only highlights. Later clicks also restore the previous label to the default
    // style set in the HelpLabel constructor.
    if (_firstClick){//if is the first click is not necessary to turn off other label
      _labels[pos].setForeground(new Color( 0, 66, 33 ) );
      _labels[pos].setFont(new java.awt.Font("Tahoma", 1, 13));
      _lastPos = pos;
      _firstClick = false;
    }else{ //turn off the last label and active the new label.
      _labels[_lastPos].setForeground(new java.awt.Color( 17, 38, 83 ));
      _labels[_lastPos].setFont(new java.awt.Font("Tahoma", 1, 11));
      _labels[pos].setForeground(new Color( 0, 66, 33 ) );
      _labels[pos].setFont(new java.awt.Font("Tahoma", 1, 13));
      _lastPos = pos;

    }
  }

  public static class HelpLabel extends JLabel{
    private String label;
    private String link;
    private JEditorPane htmlPane;
    int pos;
    final IndexPanel indexPanel;
  	/**
  	 *	Constructor.
  	 */
    HelpLabel(IndexPanel indexPanel, String label, String link, JEditorPane htmlPane, int pos){
      this.indexPanel = indexPanel;
      this.pos = pos;
      // Putting the HelpMod protocol in front turns the absolute path into a file URL.
      this.link = HelpMod.getProtocol() + link;
  	  this.label = label;
  	  this.htmlPane = htmlPane;

			setText( label );

      this.setFont( new java.awt.Font("Tahoma", 1, 11) );
      this.setForeground( new java.awt.Color( 17, 38, 83 ) );

			// Add the mouse listener that highlights the label and follows its link
			// when it is pressed
			addMouseListener( new MouseAdapter(){
				public void mousePressed( MouseEvent me ){
          // The highlight is applied before the page loads, so it changes even when the link
          // fails.
          indexPanel.setColorLabel(pos);
					linkUpdate();
					repaint();
          indexPanel.repaint();
				}
				public void MouseEntered( MouseEvent me ){
 				}
 				public void MouseExited( MouseEvent me ){
				}
				public void MouseClicked( MouseEvent me ){
       	}
      });
		}
  	public void linkUpdate(){
			try{
				// The URL is built first, so a malformed link fails before setPage is called.
				// MalformedURLException is an IOException and is reported below.
				URL _url = new URL( link );
				htmlPane.setPage( this.link );
				}catch ( IOException ex ) {
  					System.out.println("Can't follow link to "+ link + ": " + ex.getMessage());
						warnUser("Can't follow link to "+ link + ": " + ex.getMessage() );
				}
    }
    /**
    	* Displays a warning to the user
    	* @param str the message. Usually the exception that displays the error
    	*/
    private void warnUser(String str)
    {
    	JOptionPane.showMessageDialog(null, str, "Error", JOptionPane.ERROR_MESSAGE);
    }

  }

	private String DELIM = "\t";
  private HelpLabel[] _labels;
  private int _lastPos;
  private boolean _firstClick = true;
  private String _language;
}
