/*
 * A Swing text field that only takes digits which keep its text a plain integer, reading and
 * writing the value through a number format for the given locale. Its document checks each typed
 * digit against the owner's formatter and beeps on rejection; getValue parses the text back.
 */
package nlk.util;

import core.util.I18N;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class IntegerTextField extends JTextField
{
  private Toolkit _toolkit;
  private NumberFormat _integerFormatter;


protected static class WholeNumberDocument extends PlainDocument
{
  private final IntegerTextField owner;


  // constructors
  protected WholeNumberDocument(IntegerTextField owner)
  {
    this.owner = owner;
  }


  // Accepts only digits that keep the whole text a plainly formatted integer
  public void insertString( int offs, String str, AttributeSet a )
      throws BadLocationException
  {
    char[] source = str.toCharArray();
    char[] result = new char[source.length];
    int j = 0;

    boolean finished = false;
    for( int i = 0; !finished && i < result.length; i++ )
    {
      if( Character.isDigit(source[i]) )
      {
	result[j++] = source[i];

	try
	{
	  String temp = new StringBuffer(owner.getText().substring(0, offs)).
	      append(new String(result, 0, j)).
	      append(owner.getText(offs, getLength() - offs)).
	      toString();

	  // The candidate text must equal its own parsed integer's string, so "05" (parsed as 5)
	  // fails, and the digit is dropped and scanning stops.
	  if( !temp.equals(Integer.toString(owner._integerFormatter.parse(temp).intValue())) )
	  {
	    --j;
	    finished = true;
	    owner._toolkit.beep();
	  }
	}
	catch( Exception e )
	{
	  e.printStackTrace();
	  --j;
	  owner._toolkit.beep();
	}
      }
      else
	owner._toolkit.beep();
    }
    // Only the j accepted digits are inserted; non-digits were skipped with a beep while later
    // characters were still checked.
    super.insertString( offs, new String(result, 0, j), a );
  }
}


public IntegerTextField( I18N i18n, int iValue, int columns )
{
  super( columns );

  _toolkit = Toolkit.getDefaultToolkit();
  _integerFormatter = NumberFormat.getNumberInstance(i18n.getDefaultLocale ());
  _integerFormatter.setParseIntegerOnly( true );

  setValue( iValue );
}


public int getValue()
{
  int value = 0;

  try
  {
    // Empty or unparsable text throws ParseException, so the method beeps and returns 0.
    value = _integerFormatter.parse( getText() ).intValue();
  }
  catch( ParseException e )
  {
    _toolkit.beep();
  }

  return value;
}


public void setValue( int value )
{
  setText( _integerFormatter.format(value) );
}


protected Document createDefaultModel()
{
  return new WholeNumberDocument( this );
}
}
