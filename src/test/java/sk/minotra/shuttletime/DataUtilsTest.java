/*
 * Checks that a parsed XML document saved under one language code becomes the downloaded language
 * and loads back for that code only.
 */
package sk.minotra.shuttletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

	@Test
	public void savedDocumentLoadsBackForItsLanguageOnly() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Before any save the downloaded language must read as empty; the save below is what sets
		// it.
		assertEquals("", DataUtils.getDownloadedLanguage(ctx));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<lessons><lesson name=\"Lesson 1\"/></lessons>")));
		DataUtils.saveDataDocument(ctx, "sk", doc);

		assertEquals("sk", DataUtils.getDownloadedLanguage(ctx));
		Document loaded = DataUtils.loadDataDocument(ctx, "sk");
		assertEquals("Lesson 1", ((Element) loaded.getElementsByTagName("lesson").item(0)).getAttribute("name"));
		// Asking for another code returns null, so a document saved for one language is not served
		// for another.
		assertNull(DataUtils.loadDataDocument(ctx, "en"));
	}
}
