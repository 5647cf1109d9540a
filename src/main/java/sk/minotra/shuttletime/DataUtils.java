/*
 * Keeps downloaded content in the app's private internal storage: saveDataDocument serializes a
 * lesson XML document to a file named per language and records that language in shared
 * preferences, and loadDataDocument parses the same file name back. The sponsor methods write the
 * sponsor XML and banner images. Each method catches every exception and only logs it, so callers
 * get no failure signal except the null document from loadDataDocument.
 */
package sk.minotra.shuttletime;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DataUtils {
	
	private static final String LOCAL_SETTINGS_FILE = "local.settings";
	private static final String FILENAME_SHUTTLETIME_XML = "shuttletime";
	private static final String CURRENT_LANGUAGE = "language";
	public static final String FILENAME_SPONSORS_XML = "sponsors.xml";
	
	/**
	 * Returns the language stored by the last saveDataDocument that reached its preference write,
	 * or the empty default when none has.
	 */
	public static String getDownloadedLanguage(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(LOCAL_SETTINGS_FILE, Context.MODE_PRIVATE);
		return settings.getString(CURRENT_LANGUAGE, "");
	}
	
	/**
	 * Writes indented UTF-8 XML with a declaration; MODE_PRIVATE replaces any earlier sponsors.xml
	 * rather than appending to it.
	 */
	public static void saveSponsorsDocument(Context ctx, Document doc) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			
			Properties outFormat = new Properties();
			outFormat.setProperty( OutputKeys.INDENT, "yes" );
			outFormat.setProperty( OutputKeys.METHOD, "xml" );
			outFormat.setProperty( OutputKeys.OMIT_XML_DECLARATION, "no" );
			outFormat.setProperty( OutputKeys.VERSION, "1.0" );
			outFormat.setProperty( OutputKeys.ENCODING, "UTF-8" );
			
			transformer.setOutputProperties( outFormat );
			
			DOMSource ds = new DOMSource(doc);
			FileOutputStream fos = ctx.openFileOutput(FILENAME_SPONSORS_XML, Context.MODE_PRIVATE);
			StreamResult sr = new StreamResult(fos);

			transformer.transform(ds, sr);
			fos.close();
		} catch (Exception e) {
			Log.e(DataUtils.class.getSimpleName(), "Can't save sponsors document", e);
		}
	}
	
	public static void saveSponsorBanner(Context ctx, Bitmap banner, String bannerFileName) {
		try {
			OutputStream fOut = ctx.openFileOutput(bannerFileName, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 is ignored; bannerFileName is used
			// directly as the file name in the app's files directory.
			banner.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();		
		} catch (Exception e) {
			Log.e(DataUtils.class.getSimpleName(), "Can't save sponsor banner "+bannerFileName, e);
		}
	}
	
	public static void saveDataDocument(Context ctx, String language, Document doc) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			
			Properties outFormat = new Properties();
			outFormat.setProperty( OutputKeys.INDENT, "yes" );
			outFormat.setProperty( OutputKeys.METHOD, "xml" );
			outFormat.setProperty( OutputKeys.OMIT_XML_DECLARATION, "no" );
			outFormat.setProperty( OutputKeys.VERSION, "1.0" );
			outFormat.setProperty( OutputKeys.ENCODING, "UTF-8" );
			
			transformer.setOutputProperties( outFormat );
			
			DOMSource ds = new DOMSource(doc);
			// For language "en" the file is shuttletime.en.xml; loadDataDocument builds the same
			// name, so both must be given the same language code.
			FileOutputStream fos = ctx.openFileOutput(FILENAME_SHUTTLETIME_XML+"."+language+".xml", Context.MODE_PRIVATE);
			StreamResult sr = new StreamResult(fos);

			transformer.transform(ds, sr);
			fos.close();
			
			// Reached only when transform and close did not throw, so the language is recorded
			// only after its file was written; commit writes the preference synchronously.
			SharedPreferences settings = ctx.getSharedPreferences(LOCAL_SETTINGS_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(CURRENT_LANGUAGE, language);
			editor.commit();
		} catch (Exception e) {
			Log.e(DataUtils.class.getSimpleName(), "Can't save data document", e);
		}
	}
	
	public static Document loadDataDocument(Context ctx, String language) {
		Document dataDocument = null;
		try {
			// openFileInput throws when the file is missing, which lands in the catch and leaves
			// the result null, as does a parse failure.
			FileInputStream fis = ctx.openFileInput(FILENAME_SHUTTLETIME_XML+"."+language+".xml");
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			dataDocument = docBuilder.parse(fis);
			fis.close();
		} catch (Exception e) {
			Log.e(DataUtils.class.getSimpleName(), "Can't load data document", e);
		}
		return dataDocument;
	}

}
