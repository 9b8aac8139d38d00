package nlk.IndexServer;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import nlk.resio.ServiceRequest;

import org.junit.Test;

/**
 * The index server's service answers the functions that its admin panel asks for.
 */
public class IndexServerServiceTest
{
	@Test
	public void statisticsComeBackAsTheTextThePanelReads()
	{
		Hashtable params = new Hashtable(1);
		params.put("function.name", IndexServerService.INDEX_STATS);
		ServiceRequest request = new ServiceRequest();
		request.setServiceParam(params);
		Object answer = new IndexServerService().requestToService(request, false);
		assertTrue("answer: " + answer, answer instanceof String);
	}
}
