package nlk.htmlexport;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.CMapComponent;

import org.junit.Test;

/**
 * Job 1: a map exported as a web page, in the steps HTMLExportMgr takes for each map of a folder:
 * its JPEG image, its image map, its meta tags and the HTML page that joins them.
 */
public class HTMLExportTest
{
	@Test
	public void mapBecomesPageWithImageAndImageMap() throws Exception
	{
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		String[] labels = { "plants", "water" };
		for (int i = 0; i < labels.length; i++) {
			Concept c = new Concept(labels[i]);
			cmap.addConceptRef(c);
			GraphicalConcept g = new GraphicalConcept(c);
			g.setX(50 + 200 * i);
			g.setY(40 + 100 * i);
			g.setGraphicalConceptMapRef(gcm);
			c.addGraphicalRepRef(gcm, g);
		}
		ResourceInfo info = new ResourceInfo(cmap, "Plants", "", "", "", new MIMEType("x-cmap", "x-storable"));
		info.setNewResourceId(new ObjectId());
		cmap.setResourceInfoRef(info);
		CMapComponent cmc = new CMapComponent(gcm);
		cmc.setSize(400, 300);
		File dir = Files.createTempDirectory("web").toFile();

		HTMLExportMod mod = new HTMLExportMod();
		HTMLExportMod._i18n = new core.util.I18N("nlk.htmlexport.encodings.Resources");
		HTMLJob job = new HTMLJob(cmc);
		job.defaultExportDirectory = dir.getPath();
		mod.writeJPEG(job, cmc);
		mod.getImageMap(job, cmc);
		mod.getHtmlMetaTags(job);
		mod.writeHTML(job);

		assertTrue(ImageIO.read(new File(dir, "Plants.jpg")).getWidth() == 400);
		String page = new String(Files.readAllBytes(new File(dir, "Plants.html").toPath()), "ISO-8859-1");
		assertTrue(page, page.contains("<img USEMAP=\"#Plants\"") && page.contains("SRC=\"Plants.jpg\""));
		assertTrue(page, page.contains("<map name=\"Plants\">") && page.contains("function popUpEvt"));
		assertTrue(page, page.contains("KEYWORDS") && page.contains("plants") && page.contains("water"));
	}
}
