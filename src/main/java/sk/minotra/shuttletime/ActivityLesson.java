/*
 * Shows one lesson from the per-language XML data: onCreate reads the lesson name and language
 * from the launching intent and loads that language's document through DataUtils. When the
 * document loaded, prepareContent finds the matching lesson element, fills the title views, then
 * appends each part to the content layout as a header row followed by its block rows, all in
 * document order.
 */
package sk.minotra.shuttletime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityLesson extends Activity {
	
	public static final String PARAM_LESSON_NAME = "lesson";
	public static final String PARAM_LESSON_LANGUAGE = "language";
	
	private Typeface fontNormal;
	private Typeface fontBold;
	
	private Document dataDocument;
	private String lessonName;
	private String language;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		
		// Both values come from intent extras: language picks the data file, and lessonName picks
		// the lesson element inside it.
		this.lessonName = getIntent().getExtras().getString(PARAM_LESSON_NAME);
		this.language = getIntent().getExtras().getString(PARAM_LESSON_LANGUAGE);
		
		// Returns null when the file for this language is missing or unparsable; the lesson then
		// stays empty.
		this.dataDocument = DataUtils.loadDataDocument(this,language);
		
		this.fontNormal = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"); 
		this.fontBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf"); 
		
		if (dataDocument != null)
			prepareContent();
		
	}

	private void prepareContent() {
		
		Element lessonElement = null;
		
		// Linear scan in document order; compareTo equal to 0 means an exact, case-sensitive
		// match, and the break keeps the first match if several lessons share a name.
		NodeList lessons = dataDocument.getElementsByTagName("lesson");
		for (int i=0; i < lessons.getLength(); i++) {
			if (((Element)lessons.item(i)).getAttribute("name").compareTo(lessonName) == 0) {
				lessonElement = (Element)lessons.item(i);
				break;
			}	
		}
		
		TextView tvLessonName = (TextView)findViewById(R.id.tvActivityLessonName);
		tvLessonName.setText(lessonElement.getAttribute("name"));
		TextView tvLessonCaption = (TextView)findViewById(R.id.tvActivityLessonCaption);
		tvLessonCaption.setText(lessonElement.getAttribute("description"));
		
		LinearLayout llContent = (LinearLayout)findViewById(R.id.llLessonContent);
		LayoutInflater li = getLayoutInflater();
		
		// getElementsByTagName matches descendants at any depth, not only direct children, and
		// lists them in document order.
		NodeList nlParts = lessonElement.getElementsByTagName("part");
		for (int i=0; i < nlParts.getLength(); i++) {
			final Element partElement = (Element)nlParts.item(i);	
			
			// handle part header
			LinearLayout ll = (LinearLayout)li.inflate(R.layout.lesson_part_header, null);

			TextView tvPartName = (TextView)ll.findViewById(R.id.tvPartHeader);
			tvPartName.setText(partElement.getAttribute("name"));
			
			ImageButton ibVideo = (ImageButton)ll.findViewById(R.id.ibPartVideo);
			final String videoURL = partElement.getAttribute("video");
			// DOM getAttribute yields an empty string for a missing attribute, so this check
			// covers an absent or blank video attribute; the button is then removed and the header
			// shows only the part name.
			if (videoURL == null || videoURL.equals("")) {
				ll.removeView(ibVideo);
			} else {
				// The listener captures the final videoURL; a click hands it to the system as an
				// ACTION_VIEW intent so another app can open it.
				ibVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
						startActivity(i);
					}
				});			
			}
				
			// Adding the header before the block loop keeps each part's header directly above its
			// own blocks.
			llContent.addView(ll);
			
			// handle part text sections
			NodeList nlBlocks = partElement.getElementsByTagName("block");
			for (int k=0; k < nlBlocks.getLength(); k++) {
				Element blockElement = (Element)nlBlocks.item(k);
				LinearLayout llBlock = (LinearLayout)li.inflate(R.layout.lesson_part_block, null);

				TextView tvBlockName = (TextView)llBlock.findViewById(R.id.tvBlockHeader);
				tvBlockName.setText(blockElement.getAttribute("name"));

				TextView tvBlockContent = (TextView)llBlock.findViewById(R.id.tvBlockContent);
				// The stored text marks line breaks with the two characters backslash and n, and
				// Html.fromHtml ignores plain newlines, so they become br tags first; for example
				// "Grip\nSwing" renders on two lines.
				tvBlockContent.setText(Html.fromHtml(blockElement.getAttribute("value").replace("\\n", "<br />")));

				llContent.addView(llBlock);
			}	
		}
		
		
	}

}
