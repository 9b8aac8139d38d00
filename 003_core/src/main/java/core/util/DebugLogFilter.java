package core.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the numbered backups of a log, such as debug000.log for the base name "debug", and
 * leaves out the names given (the live log).
 */
public class DebugLogFilter implements FilenameFilter
{
	public DebugLogFilter(String basename, String[] excludedNames)
	{
		_basename = basename;
		_excludedNames = excludedNames;
	}

	public boolean accept(File dir, String name)
	{
		for(int i = 0; i < _excludedNames.length; i++){

			if(name.equals(_excludedNames[i])){

				return false;
			}
		}

		if(!name.startsWith(_basename) || !name.endsWith(".log")){

			return false;
		}

		String number = name.substring(_basename.length(), name.length() - 4);

		for(int i = 0; i < number.length(); i++){

			if(!Character.isDigit(number.charAt(i))){

				return false;
			}
		}

		return number.length() > 0;
	}

	/** Orders file names as text, which is numeric order for the zero-padded backups. */
	public Comparer getCompareByName()
	{
		return new Comparer(){

			public int doCompare(Object a, Object b)
			{
				return ((String)a).compareTo((String)b);
			}
		};
	}

	private String _basename;
	private String[] _excludedNames;
}
