package nlk.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nlk.base.ConceptMap;

/**
 * This is a singleton so you don't have to worry about having it in memory on multiple
 * threads and it also has synchronized methods to ensure you don't have more than
 * one thread using this at once. This class should always be used instead of
 * XCMMapper. Use the getInstance method in order to obtain the singleton.
 * SingletonXCMMapper mapper = SingletonXCMMapper.getInstance()
 */
public class SingletonXCMMapper extends XCMMapper
	{
		private static final SingletonXCMMapper mapper = new SingletonXCMMapper();
	
		protected SingletonXCMMapper()
			{
				super();
			}

		public static SingletonXCMMapper getInstance()
			{
				return mapper;
			}

		public synchronized void convertConceptMapToXCM(ConceptMap cmap, OutputStream os)
			throws IOException
			{
				super.convertConceptMapToXCM(cmap, os);
			}

		public synchronized ConceptMap getConceptMapFromXCM(InputStream is)
			throws IOException
			{
				return super.getConceptMapFromXCM(is);
			}
	}
