package core.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a language file line by line (UTF-8). The end of the file reads as an empty line, which
 * is what ends a .lan file.
 */
public class LineReader
{
	public LineReader(InputStream iS)
	{
		try{
			_reader = new BufferedReader(new InputStreamReader(iS, "UTF-8"));
		}catch(java.io.UnsupportedEncodingException e){
			_reader = new BufferedReader(new InputStreamReader(iS));
		}
	}

	public String nextLine() throws IOException
	{
		String line = _reader.readLine();

		if(line == null){

			_reader.close();

			return "";
		}

		return line;
	}

	private BufferedReader _reader;
}
