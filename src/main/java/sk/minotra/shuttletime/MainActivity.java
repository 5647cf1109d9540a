/*
 * Shows a splash screen while a background task fetches sponsor banner images and the lesson XML
 * for the device language. It then switches to a drawer layout with a left action menu, a right
 * lesson list, a rotating sponsor banner and a content frame. That frame holds either the lesson
 * list or one lesson. Lesson screens are built from the DOM document in dataDocument. Each part's
 * completion checkbox is stored in shared preferences under a "lesson.part" key, and
 * continueTeaching scans those keys to pick where to resume. splashShowed, lessonShowed,
 * lessonName and the sponsor bitmaps go into the saved-state bundle, so a recreated activity skips
 * the splash and rebuilds the same screen. The teacher manual PDF is downloaded on demand into the
 * app's files directory and opened in an external viewer.
 */
package sk.minotra.shuttletime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends Activity {
	
	/**
	 * Base address for all remote data. Sponsor XML and images sit under "sponsors/", while
	 * languages.xml, the per-language lesson XML and the per-language teacher manual PDF sit
	 * directly under it.
	 */
	public static final String URL_DATA = "https://content.example/ShuttleTimeAPP/";
	
	/**
	 * Action codes stored in each LeftMenuItem and dispatched by the left menu click listener.
	 * Only their distinctness matters; list position is not tied to these values.
	 */
	public static final int ACTION_WEBSITE = 0;
	public static final int ACTION_WEBSITE_SZBE = 4;
	public static final int ACTION_WEBSITE_CBAS = 6;
	public static final int ACTION_SHUTTLE_TIME = 1;
	public static final int ACTION_SHUTTLE_TIME_PDF = 2;
	public static final int ACTION_FEEDBACK = 3;	
	public static final int ACTION_CONTINUE_TEACHING = 5;
	
	/**
	 * Base names that get the language code and an extension appended, e.g. "teachermanual" with
	 * "en" gives "teachermanual.en.pdf" and "shuttletime" gives "shuttletime.en.xml".
	 */
	public static final String FILE_TEACHERMANUAL = "teachermanual";
	public static final String FILE_SHUTTLETIME = "shuttletime";
	
	public static final String FILE_LANGUAGES = "languages.xml";
	
	public static final String BWF_WEBSITE = "http://www.federation.example/";
	public static final String BWF_WEBSITE_SZBE = "http://www.national-sk.example";	
	public static final String BWF_WEBSITE_CBAS = "http://national-cz.example/";
	
	/**
	 * Name of the private shared preferences file holding one boolean per lesson part, keyed
	 * "lessonName.partName".
	 */
	public static final String CHECKBOX_PREFERENCES = "checkboxPreferences";
	
	private DrawerLayout drawerLayout;
	
	/**
	 * Saved-state bundle keys. Sponsor images are stored as "sponsor_img_0", "sponsor_img_1", and
	 * so on, with their count stored under PARAM_SPONSORS_COUNT.
	 */
	public static final String PARAM_SHOWED_SPLASH = "showedSplash";
	public static final String PARAM_SHOWED_LESSON = "showedLesson";
	public static final String PARAM_LESSON_NAME = "lessonName";
	public static final String PARAM_SPONSORS_COUNT = "sponsor_count";
	public static final String PARAM_SPONSOR_IMAGE = "sponsor_img_";
	
	private Typeface fontNormal;
	private Typeface fontBold;
	
	/**
	 * Parsed lesson XML for currentLanguage. It stays null when nothing could be loaded or
	 * downloaded, and the menus then show no lessons.
	 */
	private Document dataDocument; 
	
	/**
	 * Language code of the loaded lesson document; it also chooses which teacher manual PDF is
	 * opened or downloaded.
	 */
	private String currentLanguage;
	
	/**
	 * splashShowed turns true as soon as the splash task starts, so a bundle saved during the
	 * download tells a recreated activity not to run it again.
	 */
	private boolean splashShowed = false;
	/**
	 * lessonShowed and lessonName tell setMainContent and onBackPressed whether a lesson or the
	 * lesson list is on screen.
	 */
	private boolean lessonShowed = false;
	private String lessonName = null;
	
	/**
	 * Sponsor banner bitmaps. downloadAdverts replaces this list on the splash task's thread
	 * before setMainContent reads it; on recreation it is rebuilt from the bundle instead.
	 */
	private LinkedList<Bitmap> sponsors;
	
	private ViewAnimator bannerFrame = null;
	private BannerRotator bannerRotator = null;
	/**
	 * Drives banner rotation every five seconds; it is cancelled in onSaveInstanceState and
	 * onDestroy.
	 */
	private Timer bannerTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		
		setContentView(R.layout.splashscreen);
						
		fontNormal = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		fontBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		
		// A non-null bundle means the activity is being recreated, so the flags and sponsor images
		// saved in onSaveInstanceState are restored instead of being downloaded again.
		if (savedInstanceState != null) {
			splashShowed = savedInstanceState.getBoolean(PARAM_SHOWED_SPLASH);
			lessonShowed = savedInstanceState.getBoolean(PARAM_SHOWED_LESSON);
			lessonName = savedInstanceState.getString(PARAM_LESSON_NAME);
			
			int cnt = savedInstanceState.getInt(PARAM_SPONSORS_COUNT);
			sponsors = new LinkedList<Bitmap>();
						
			// Indexes with no stored bytes are skipped, so the restored list can be shorter than
			// cnt.
			for (int i = 0; i < cnt; i++) {				
				byte[] content = savedInstanceState.getByteArray(PARAM_SPONSOR_IMAGE+i);
				if (content != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(content);
					BitmapDrawable bmd = new BitmapDrawable(bais);				
					sponsors.add(bmd.getBitmap());
				}
			}						
		}
		// get device default language
		currentLanguage = Locale.getDefault().getLanguage();
		// A null result means DataUtils has no document for this language; on a first start
		// downloadAssets then picks and fetches a language itself.
		dataDocument = DataUtils.loadDataDocument(this, currentLanguage);
		if (dataDocument == null && splashShowed) {
			// the splash fell back to another language: a recreated activity keeps it
			currentLanguage = DataUtils.getDownloadedLanguage(this);
			dataDocument = DataUtils.loadDataDocument(this, currentLanguage);
		}
					
		// On a first start the splash task downloads data and then calls setMainContent(true). A
		// recreated activity builds the main screen at once with the left drawer closed.
		if (!splashShowed) {
			SplashScreenTimeout sst = new SplashScreenTimeout();
			sst.execute(new Void[]{});
		} else {
			
			setMainContent(false);
		}		
	}
	
	/**
	 * Sets the configuration locale to lang and applies it to this activity's Resources, so later
	 * string and resource lookups use that language.
	 */
	private void setLocal(String lang) {
		Resources res = getResources();
	    // Change locale settings in the app.
	    DisplayMetrics dm = res.getDisplayMetrics();
	    android.content.res.Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(lang);
	    res.updateConfiguration(conf, dm);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// A cancelled Timer cannot be reused; setBannerContent creates a new one each time the
		// main layout is built.
		if (bannerTimer != null)
			bannerTimer.cancel();
		
		
		outState.putBoolean(PARAM_SHOWED_SPLASH, splashShowed);
		outState.putBoolean(PARAM_SHOWED_LESSON, lessonShowed);
		outState.putString(PARAM_LESSON_NAME, lessonName);
		
		// Each bitmap is written as PNG, and the quality argument does not affect PNG output. A
		// null entry gets no byte array, and onCreate skips that index when restoring.
		outState.putInt(PARAM_SPONSORS_COUNT, sponsors.size());
		for (int i = 0; i < sponsors.size(); i++) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			if (sponsors.get(i) != null) {
				sponsors.get(i).compress(Bitmap.CompressFormat.PNG, 100, baos);						
				if (baos != null)
					outState.putByteArray(PARAM_SPONSOR_IMAGE+i, baos.toByteArray());
			}
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		if (bannerTimer != null)
			bannerTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Inflates the drawer layout and fills it. drawerLayout must be assigned before the menus and
	 * listeners are set up, because their handlers open and close it. showLeftMenu is true only
	 * after the splash, so the left drawer opens once.
	 */
	private void setMainContent(boolean showLeftMenu) {
		
		setContentView(R.layout.activity_main2);			
				
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		setLeftMenu();
		setRightMenu();
		
		if (showLeftMenu) 
			drawerLayout.openDrawer(Gravity.LEFT);
					
		setBannerContent();
				
		// After recreation the saved lesson is shown again, but with no part to scroll to.
		if (!lessonShowed) {
			setShuttleTimeContent();
		} else {
			showLesson(lessonName, null);
		}		
	}
	
	@Override
	public void onBackPressed() {
		
		// From a lesson the back key returns to the lesson list. From the list it asks for
		// confirmation before finishing the activity.
		if (lessonShowed) {
			setShuttleTimeContent();
		} else {
	
			(new AlertDialog.Builder(this)).setTitle(R.string.info).setMessage(R.string.do_you_wanna_close_app_shuttle_time).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
				
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		switch (keyCode) {			
			// The hardware menu key toggles the left drawer and reports the key as handled; every
			// other key gets the default handling.
			case KeyEvent.KEYCODE_MENU: {
				if (drawerLayout.isDrawerOpen(Gravity.LEFT))
					drawerLayout.closeDrawer(Gravity.LEFT);
				else 
					drawerLayout.openDrawer(Gravity.LEFT);
				
				result = true;
				
				break;
			}
			default: {
				result = super.onKeyDown(keyCode, event);
			}
		}
				
		return result;
	}
	
	private void setLeftMenu() {
		ListView lv = (ListView)findViewById(R.id.left_drawer);
		
		LeftMenuItem[] items;
				
		// The item set depends on the device language, not on currentLanguage. Slovak and Czech
		// devices get an extra national website entry in second place, so positions differ between
		// the three lists.
		if (Locale.getDefault().getLanguage().toLowerCase().startsWith("sk")) {		
			items = new LeftMenuItem[] {
				new LeftMenuItem(R.drawable.ic_bwf, getString(R.string.bwf_website), ACTION_WEBSITE),
				new LeftMenuItem(R.drawable.ic_web, "SZBe", ACTION_WEBSITE_SZBE),
				new LeftMenuItem(R.drawable.ic_basket, getString(R.string.shuttle_time), getString(R.string.lessons_plans), ACTION_SHUTTLE_TIME),
				new LeftMenuItem(R.drawable.ic_pdf, getString(R.string.teacher_manual), getString(R.string.shuttle_time), ACTION_SHUTTLE_TIME_PDF),
				new LeftMenuItem(R.drawable.ic_continue, getString(R.string.continue_teaching), ACTION_CONTINUE_TEACHING),
				new LeftMenuItem(R.drawable.ic_feedback, getString(R.string.feedback), ACTION_FEEDBACK) };
		} else
		if (Locale.getDefault().getLanguage().toLowerCase().startsWith("cs")) {		
			items = new LeftMenuItem[] {
				new LeftMenuItem(R.drawable.ic_bwf, getString(R.string.bwf_website), ACTION_WEBSITE),
				new LeftMenuItem(R.drawable.ic_web_cz, "ČBaS", ACTION_WEBSITE_CBAS),
				new LeftMenuItem(R.drawable.ic_basket, getString(R.string.shuttle_time), getString(R.string.lessons_plans), ACTION_SHUTTLE_TIME),
				new LeftMenuItem(R.drawable.ic_pdf, getString(R.string.teacher_manual), getString(R.string.shuttle_time), ACTION_SHUTTLE_TIME_PDF),
				new LeftMenuItem(R.drawable.ic_continue, getString(R.string.continue_teaching), ACTION_CONTINUE_TEACHING),
				new LeftMenuItem(R.drawable.ic_feedback, getString(R.string.feedback), ACTION_FEEDBACK) };
		} else {
			items = new LeftMenuItem[] {
				new LeftMenuItem(R.drawable.ic_bwf, getString(R.string.bwf_website), ACTION_WEBSITE),
				new LeftMenuItem(R.drawable.ic_basket, getString(R.string.shuttle_time), getString(R.string.lessons_plans), ACTION_SHUTTLE_TIME),
				new LeftMenuItem(R.drawable.ic_pdf, getString(R.string.teacher_manual), getString(R.string.shuttle_time), ACTION_SHUTTLE_TIME_PDF),
				new LeftMenuItem(R.drawable.ic_continue, getString(R.string.continue_teaching), ACTION_CONTINUE_TEACHING),
				new LeftMenuItem(R.drawable.ic_feedback, getString(R.string.feedback), ACTION_FEEDBACK) };
		}
		// The layout passed here is only handed to ArrayAdapter; LeftMenuAdapter chooses each
		// row's layout from whether the item has a description.
		LeftMenuAdapter adapter = new LeftMenuAdapter(this, R.layout.listitem_leftmenu, items);
		lv.setAdapter(adapter);
		lv.setSelector(R.drawable.menuitem_background_selector);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				  LeftMenuItem item = (LeftMenuItem)parent.getItemAtPosition(position);
				  
				  // Dispatch uses the item's action code rather than its position, because
				  // positions shift between the language-specific lists.
				  switch (item.getAction()) {
				  	case ACTION_WEBSITE: {				  	
				  		openBWFWebsite();
					  	break;
				  	}				  
				  	case ACTION_SHUTTLE_TIME: {
				  		setShuttleTimeContent();
				  		break;
				  	}			  		
				  	case ACTION_SHUTTLE_TIME_PDF: {
				  		openPDFBook();
				  		break;
				  	}			  	
				  	case ACTION_WEBSITE_SZBE: {				  	
				  		openBWFWebsiteSZBE();
					  	break;
				  	}				  		
				  	case ACTION_FEEDBACK: {
				  		sendFeedback();
					  	break;
				  	}
				  	case ACTION_CONTINUE_TEACHING: {
				  		continueTeaching();
					  	break;
				  	}
				  	case ACTION_WEBSITE_CBAS: {
				  		openBWFWebsiteCBAS();
					  	break;
				  	}				  		
			  	}
				  
				// The drawer closes after any item, including actions that open another app.
				drawerLayout.closeDrawer(Gravity.LEFT);
			  }
		});
	}
	
	private void setRightMenu() {
		// right menu
		LinkedList<MenuItem> menuItems = new LinkedList<MenuItem>();
		if (dataDocument != null) {					
			NodeList nl = dataDocument.getElementsByTagName("lesson");
		  	for (int i = 0; i < nl.getLength(); i++) {
		  		Element el = (Element)nl.item(i);
		  		menuItems.add(new MenuItem(el.getAttribute("name"), el.getAttribute("description")));				  		
		  	}				
		}
		
		MenuItem[] itemsRightMenu = new MenuItem[menuItems.size()];
		menuItems.toArray(itemsRightMenu);
		
		MainMenuAdapter rightMenuAdapter = new MainMenuAdapter(this, R.layout.listitem_mainmenuitem, itemsRightMenu);
		ListView lvRightMenu = (ListView)findViewById(R.id.right_drawer);
		lvRightMenu.setAdapter(rightMenuAdapter);
		lvRightMenu.setSelector(R.drawable.menuitem_background_selector);
		
		lvRightMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(android.widget.AdapterView<?> adapter, View view, int pos, long id) {
				  
				  // The lesson name is read back from the row's text view; showLesson matches it
				  // exactly against the name attributes.
				  TextView tvLesson = (TextView)view.findViewById(R.id.tvMainMenuItemLesson);
				  showLesson(tvLesson.getText().toString(), null);
				  
				  drawerLayout.closeDrawer(Gravity.RIGHT);
			  }
		});
		
		lvRightMenu.setDividerHeight(1);
	}
	
	private void sendFeedback() {
				
		String email = "feedback@federation.example";
	
		// The feedback address follows the device language (Slovak, Czech or any other) and
		// matches the national entries in the left menu.
		if (Locale.getDefault().getLanguage().toLowerCase().startsWith("sk")) {		
			email = "feedback@national-sk.example";
		} else if (Locale.getDefault().getLanguage().toLowerCase().startsWith("cs")) {
			email = "feedback@national-cz.example";
		}
		
					
		String uriText = "mailto:"+email+"?subject="+"Shuttle Time App: "+getString(R.string.feedback);
		
		Uri uri = Uri.parse(uriText); 
		
		// ACTION_SENDTO with a mailto URI is only handled by mail apps; the chooser lets the user
		// pick one.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);	
		sendIntent.setData(uri);
		
		startActivity(Intent.createChooser(sendIntent, getString(R.string.send_feedback)));	
	}
	
	private void setBannerContent() {
		
		// Adds one ImageView per sponsor bitmap to the ViewAnimator. showNext wraps from the last
		// child back to the first, so the banner cycles endlessly.
		bannerFrame = (ViewAnimator)findViewById(R.id.banner_frame);
		
		// The slide animations play on every child switch triggered by showNext.
		Animation inAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		Animation outAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		
		bannerFrame.setInAnimation(inAnim);
		bannerFrame.setOutAnimation(outAnim);
			
		for (int i = 0; i < sponsors.size(); i++) {
			ImageView iv = new ImageView(this);
			try {
				iv.setImageBitmap(sponsors.get(i));
				iv.setScaleType(ScaleType.FIT_START);
				iv.setAdjustViewBounds(true);				
				bannerFrame.addView(iv);				
			} catch (Exception e) {
				// A failing image is logged and skipped; the remaining images are still added.
				Log.e(MainActivity.class.getSimpleName(), "error downloading sponsor iamage", e);
			}
		}
		
		// The first switch happens 5000 ms after scheduling and then every 5000 ms on the Timer's
		// own thread; BannerTimer moves the actual view change to the UI thread.
		bannerTimer = new Timer();
		bannerTimer.schedule(new BannerTimer(), 5000, 5000);
	}	
	
	/**
	 * Blocking download and decode of one image; it must run off the main thread.
	 * BitmapFactory.decodeStream returns null when the bytes are not a decodable image, and that
	 * null is returned as is.
	 */
	public static Bitmap bitmapFromUrl(String url) throws IOException {
		
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setReadTimeout(CONNECTION_TIMEOUT);
		connection.setConnectTimeout(CONNECTION_TIMEOUT);
		connection.connect();
		
	    InputStream input = connection.getInputStream();
	    
	    Bitmap result = BitmapFactory.decodeStream(input);
	    input.close();
	    
	    return result;
	}	
	
	/**
	 * Ten seconds, used as both the connect and the read timeout of every download here.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
		
	/**
	 * Returns the image attribute of each sponsor element in the sponsors XML, or null when
	 * neither the server copy nor the cached copy can be read and parsed.
	 */
	private LinkedList<String> getSponsors() {
		
		String urlData = URL_DATA+"sponsors/"+DataUtils.FILENAME_SPONSORS_XML;	
		URL url;
		InputStream is = null;
		
		try {			
			url = new URL(urlData);
								
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setReadTimeout(CONNECTION_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
		
			// A non-200 status is only logged. HttpURLConnection.getInputStream then throws for
			// error statuses, so the catch leaves is null and the cached file is used.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				Log.d(MainActivity.class.getSimpleName(), "HTTP error, invalid server status code: "+connection.getResponseMessage());
		
			is = connection.getInputStream();	
			
		} catch (Exception ex) {
			Log.e(MainActivity.class.getSimpleName(), "Can't download "+urlData+" file!", ex);
		}						
							
		LinkedList<String> list = null;
						
		try {
						
			// Falls back to the copy saved by a previous successful run; if that file is missing,
			// openFileInput throws and the method returns null.
			if (is == null) {
				is = openFileInput(DataUtils.FILENAME_SPONSORS_XML);						
			}
					
			Log.d(MainActivity.class.getSimpleName(), "Downloading file "+urlData);
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			is.close();
									
			list = new LinkedList<String>();
			
		  	NodeList nl = doc.getElementsByTagName("sponsor");
		  	for (int i = 0; i < nl.getLength(); i++) {
		  		Element el = (Element)nl.item(i);
		  		list.add(el.getAttribute("image"));
		  	}	
		  	
		  	// Saving the parsed document keeps a copy for the next offline start; a copy that was
		  	// read from the cache is saved again.
		  	DataUtils.saveSponsorsDocument(getApplicationContext(), doc);
		  	
		} catch (Exception e) {
			Log.e(MainActivity.class.getSimpleName(), "Can't get sponsors XML file file!", e);
		}		
		
	
		return list;
	}
	
	/**
	 * Replaces the content frame with the lesson list. Position 0 is a header image, so lesson
	 * rows start at position 1 and follow document order.
	 */
	private void setShuttleTimeContent() {
		
		FrameLayout contentFrame = (FrameLayout)findViewById(R.id.content_frame);
		
		// content
		LayoutInflater li = getLayoutInflater();
		LinearLayout contentView = (LinearLayout)li.inflate(R.layout.content_shuttle_time, null);
				
		ImageView ivMenu = (ImageView)contentView.findViewById(R.id.ivMenu);
		ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
		// open bwf website
		ImageView ivBWF = (ImageView)contentView.findViewById(R.id.ivBWF);
		ivBWF.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				openBWFWebsite();																			
			}
		});
		
		// open pdf book
		TextView tvPDFBook = (TextView)contentView.findViewById(R.id.tvPDFBook);
		tvPDFBook.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				openPDFBook();								
			}
		});
		
		// main menu
		ListView lvMainMenu = (ListView)contentView.findViewById(R.id.lvMainMenu);
		
		// set content view
		contentFrame.removeAllViews();
		contentFrame.addView(contentView);
		
		// menu items
		LinkedList<MenuItem> menuItems = new LinkedList<MenuItem>();
		
		menuItems.add(new MenuItemImage(R.drawable.bwf_lesson_plan));
		
		if (dataDocument != null) {						
			NodeList nl = dataDocument.getElementsByTagName("lesson");
		  	for (int i = 0; i < nl.getLength(); i++) {
		  		Element el = (Element)nl.item(i);
		  		menuItems.add(new MenuItem(el.getAttribute("name"), el.getAttribute("description")));				  		
		  	}			
		}
		
		MenuItem[] items = new MenuItem[menuItems.size()];
		menuItems.toArray(items);
		
		MainMenuAdapter adapter = new MainMenuAdapter(this, R.layout.listitem_mainmenuitem, items);
		lvMainMenu.setAdapter(adapter);
		lvMainMenu.setSelector(R.drawable.menuitem_background_selector);
		
		lvMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				  // The header image at position 0 has no lesson text view, so clicks on it are
				  // ignored.
				  if (pos != 0) {
					  TextView tvLesson = (TextView)view.findViewById(R.id.tvMainMenuItemLesson);
					  showLesson(tvLesson.getText().toString(), null);
				  }
			  }
		});
		
		// Marks the list as the current screen, so the back key asks to close the app and a
		// recreation shows the list.
		lessonShowed = false;
						
	}
	
	
	private void openPDFBook() {
		// Looks for e.g. "teachermanual.sk.pdf" in the app's files directory. If it is present, an
		// external PDF viewer is started. Otherwise it is downloaded first, and the download task
		// calls this method again on success so the second call finds the file.
		String filename = FILE_TEACHERMANUAL+"."+currentLanguage+".pdf";
		File file = new File(getFilesDir(), filename);
		if (file.exists()) {
			Log.e(MainActivity.class.getSimpleName(), "open file: "+"file://"+filename);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://"+getFilesDir()+"/"+filename), "application/pdf");
			
			try {
				startActivity(intent);
			} catch (Exception e1) {
				Toast.makeText(this, "Error opening file (error: "+e1.getMessage()+")", Toast.LENGTH_LONG).show();				
			}
		} else {
			DownloadTeacherManual dtm = new DownloadTeacherManual();
			dtm.execute(new Void[]{});
		}
	}	
	
	/**
	 * Opens the website in whichever app handles http links.
	 */
	private void openBWFWebsite() {
		Log.e(MainActivity.class.getSimpleName(), "open website: "+BWF_WEBSITE);		
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(BWF_WEBSITE));
		startActivity(i);
	}

	
	private void openBWFWebsiteSZBE() {
		Log.e(MainActivity.class.getSimpleName(), "open website: "+BWF_WEBSITE_SZBE);		
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(BWF_WEBSITE_SZBE));
		startActivity(i);
	}
	
	private void openBWFWebsiteCBAS() {
		Log.e(MainActivity.class.getSimpleName(), "open website: "+BWF_WEBSITE_CBAS);		
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(BWF_WEBSITE_CBAS));
		startActivity(i);
	}
	
	private void downloadAdverts() {		
		
		// Runs on the splash task's thread. The list is replaced before anything is added, so it
		// is non-null when setBannerContent reads it even if every download fails.
		sponsors = new LinkedList<Bitmap>();
		
		LinkedList<String> images = getSponsors();
				
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				boolean cantReachBitmapFile = false;
				try {					
					// The network copy is tried first. A success is also written to the cache so a
					// later offline start can show it.
					Bitmap bitmap = bitmapFromUrl(URL_DATA+"sponsors/"+images.get(i));
					sponsors.add(bitmap);					
					// Only a single non-empty path component other than "." or ".." is used as a
					// cache file name; other names are still shown but not cached.
					if (isPlainFileName(images.get(i)))
						DataUtils.saveSponsorBanner(getApplicationContext(), bitmap, images.get(i));
				} catch (Exception e) {
					Log.e(MainActivity.class.getSimpleName(), "error downloading sponsor image", e);
					cantReachBitmapFile = true;
				}
				
				// On a network failure, the image is taken from the cache file of the same name.
				// openFileInput rejects names containing a separator, and that is logged like any
				// cache miss. An image that fails both ways is left out.
				if (cantReachBitmapFile) {
					try {
						InputStream is = openFileInput(images.get(i));
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						sponsors.add(bitmap);	
					} catch (Exception e) {
						Log.e(MainActivity.class.getSimpleName(), "error load sponsor image from cache", e);
					}
				}
			}				
		}
	}
	
	/**
	 * Accepts a name only if it is one file name inside the files directory: "logo.png" passes,
	 * while "a/logo.png", "", ".", ".." and null fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	/**
	 * Runs only when onCreate found no stored document. It keeps the device language if
	 * languages.xml lists it and uses "en" otherwise, e.g. "de" with a list of "en" and "sk" gives
	 * "en". It runs on the splash task's thread, and onPostExecute reads the fields on the UI
	 * thread afterwards.
	 */
	private void downloadAssets() {
		
		Locale currentLocale = Locale.getDefault();
		
		Log.d(MainActivity.class.getSimpleName(), "Current locale: "+currentLocale.getLanguage());
		
		// downloading data
		if (dataDocument == null) {
			
			List<String> languages = getSupportedLanguages();
					
			if (isAvailableLanguage(languages, currentLocale.getLanguage())) {
				currentLanguage = currentLocale.getLanguage();
			} else {
				currentLanguage = "en";
			}
			
			// If the download fails, dataDocument stays null and nothing is saved, so the next
			// start tries again.
			dataDocument = downloadDataDocument(currentLanguage);
			if (dataDocument != null)
				DataUtils.saveDataDocument(this, currentLanguage, dataDocument);
		}
	}
	
	
    
    /**
     * Collects the language attribute of every supported element in languages.xml. Any failure,
     * including a non-200 status that makes getInputStream throw, yields an empty list, which
     * makes downloadAssets choose English.
     */
    private List<String> getSupportedLanguages() {
    	URL url;
    	
    	try {
    		url = new URL(URL_DATA+FILE_LANGUAGES);
    		
    		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    		connection.setReadTimeout(CONNECTION_TIMEOUT);
    		connection.setConnectTimeout(CONNECTION_TIMEOUT);
    	
    		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
    			Log.d(MainActivity.class.getSimpleName(), "HTTP error, invalid server status code: "+connection.getResponseMessage());
    	
    		Log.d(MainActivity.class.getSimpleName(), "Downloading file "+URL_DATA+FILE_LANGUAGES);
    		
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		Document doc = builder.parse(connection.getInputStream());
    		
    		List<String> list = new ArrayList<String>();
    		
    	  	NodeList nl = doc.getElementsByTagName("supported");
    	  	for (int i = 0; i < nl.getLength(); i++) {
    	  		Element el = (Element)nl.item(i);
    	  		list.add(el.getAttribute("language"));
	  			Log.d(MainActivity.class.getSimpleName(), "Supported language: "+el.getAttribute("language"));
    	  	}
    	  	
    	  	return list;
    	} catch (Exception e) {
    		Log.e(MainActivity.class.getSimpleName(), "Can't download "+URL_DATA+FILE_LANGUAGES+" file!", e);    	    
    	}
    	
    	return new ArrayList<String>();
    }
       
    /**
     * Downloads and parses the lesson file for one language, e.g. "sk" gives "shuttletime.sk.xml"
     * under URL_DATA. It returns null on any network or parse error.
     */
    private Document downloadDataDocument(String language) {
    	URL url;
    	
    	final String FILE_SHUTTLETIME_LANG = FILE_SHUTTLETIME+"."+language+".xml";
    	
    	try {
    		url = new URL(URL_DATA+FILE_SHUTTLETIME_LANG);
    		
    		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    		connection.setReadTimeout(CONNECTION_TIMEOUT);
    		connection.setConnectTimeout(CONNECTION_TIMEOUT);
    	
    		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
    			Log.d(MainActivity.class.getSimpleName(), "HTTP error, invalid server status code: "+connection.getResponseMessage());
    	
    		Log.d(MainActivity.class.getSimpleName(), "Downloading file "+URL_DATA+FILE_SHUTTLETIME_LANG);
    		
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		return builder.parse(connection.getInputStream());
    	} catch (Exception e) {
    		Log.e(MainActivity.class.getSimpleName(), "Can't download "+URL_DATA+FILE_SHUTTLETIME_LANG+" file!", e);    	    
    	}  
    	
    	return null;
    }
    
    /**
     * Case-insensitive membership test, so "SK" matches "sk"; an empty list gives false.
     */
    private boolean isAvailableLanguage(List<String> languages, String current) {
    	boolean found = false;
    	
    		for (String lang : languages) {
    		   	if (lang.compareToIgnoreCase(current) == 0) {
    		   		found = true;
    		   		break;
    		   	} 
    		}
    		
    		return found;		
    }
    
    /**
     * Builds a lesson screen from the first lesson element whose name equals lessonName exactly,
     * case included. Each part gets a caption, a stored completion checkbox, an optional video
     * button and its text blocks. When part names a part, the view scrolls to that part's
     * checkbox.
     */
    private void showLesson(String lessonName, String part) {        
        
        Element lessonElement = null;
        
        NodeList lessons = dataDocument.getElementsByTagName("lesson");
        for (int i = 0; i < lessons.getLength(); i++) {
        	if (((Element)lessons.item(i)).getAttribute("name").compareTo(lessonName) == 0) {
        		lessonElement = (Element)lessons.item(i);
        		break;
        	}
        }
        
        LayoutInflater li = getLayoutInflater();
        View lessonView = li.inflate(R.layout.lesson, null);
        
        final ScrollView svLesson = (ScrollView)lessonView.findViewById(R.id.svLesson);
        
        ImageView ivMenu = (ImageView)lessonView.findViewById(R.id.ivLessonMenu);
		ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
		ImageView ivMenuRight = (ImageView)lessonView.findViewById(R.id.ivLessonMenuRight);
		ivMenuRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});
        
        TextView tvLessonCaption = (TextView)lessonView.findViewById(R.id.tvLessonCaption);
        tvLessonCaption.setText(lessonName);
        
        TextView tvLessonDescription = (TextView)lessonView.findViewById(R.id.tvLessonDescription);
        tvLessonDescription.setText(lessonElement.getAttribute("description"));
        
        LinearLayout llContent = (LinearLayout)lessonView.findViewById(R.id.llLessonContent);
        
        CheckBox requestFocusCheckBox = null;
        
        // iterate over parts
        NodeList nlParts = lessonElement.getElementsByTagName("part");
        // getElementsByTagName returns every descendant part element in document order.
        for (int i = 0; i < nlParts.getLength(); i++) {
        	final Element partElement = (Element)nlParts.item(i);        	        	
        	
        	LinearLayout ll = (LinearLayout)li.inflate(R.layout.lesson_part, null);
        	final String partName = partElement.getAttribute("name");
        	
        	
        	
        	TextView tvPartName = (TextView)ll.findViewById(R.id.tvLessonPartCaption);
        	tvPartName.setText(partName);
                        
        	final CheckBox chb = (CheckBox)ll.findViewById(R.id.chbLessonPartComplete); 
        	
        	// The preference key joins the lesson and part names with a dot, e.g. "Lesson 1" and
        	// "Warm up" give "Lesson 1.Warm up"; unseen keys read as unchecked.
        	chb.setChecked(getCheckboxLessonPart(lessonName+"."+partName));
        	
        	// If several parts share the requested name, the last one becomes the scroll target.
        	if (part != null && part.compareTo(partName) == 0) {
        		requestFocusCheckBox = chb;
        	}
        	        	
        	chb.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled when onClick runs, so isChecked is the new
					// state being stored.
					setCheckboxLessonPart(lessonName+"."+partName, chb.isChecked());										
				}
			});
        	Log.e(MainActivity.class.getSimpleName(), lessonName+"."+partName+"="+chb.isChecked()); 
        	chb.invalidate();
        	
        	
        	
        	
        	ImageView ivPlayVideo = (ImageView)ll.findViewById(R.id.ivPlayVideo);        	
        	final String videoURL = partElement.getAttribute("video");
        	
        	// DOM getAttribute returns "" for a missing attribute, so the empty check covers parts
        	// without a video.
        	if (videoURL != null && !videoURL.equals("")) {
        		ivPlayVideo.setOnClickListener(new OnClickListener() {        			
        			@Override
        			public void onClick(View v) {
        				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
        				startActivity(i);
        			}
        		});
        	} else {
        		// INVISIBLE rather than GONE keeps the icon's space, so part rows stay aligned.
        		ivPlayVideo.setVisibility(View.INVISIBLE);
        	}
        	
        	llContent.addView(ll);
        	
        	LinearLayout llLessonPartContent = (LinearLayout)ll.findViewById(R.id.llLessonPartContent);
        	//iterate over blocks
        		        	
        	NodeList nlBlocks = partElement.getElementsByTagName("block");
        	for (int k = 0; k < nlBlocks.getLength(); k++) {
        		Element blockElement = (Element)nlBlocks.item(k);
        		
        		LinearLayout llBlock = (LinearLayout)li.inflate(R.layout.lesson_part_block, null);
        		
        		TextView tvBlockName = (TextView)llBlock.findViewById(R.id.tvBlockHeader);
        		tvBlockName.setText(blockElement.getAttribute("name"));
        		
        		TextView tvBlockContent = (TextView)llBlock.findViewById(R.id.tvBlockContent);
        		// The XML stores line breaks as the two characters backslash and n. They become
        		// <br /> tags before the text is rendered as HTML, e.g. "Run\nJump" is shown on
        		// two lines.
        		tvBlockContent.setText(Html.fromHtml(blockElement.getAttribute("value").replace("\\n", "<br />")));
        		
        		llLessonPartContent.addView(llBlock);
        	}        	
        }
        
        FrameLayout contentFrame = (FrameLayout)findViewById(R.id.content_frame);
        contentFrame.removeAllViews();
        contentFrame.addView(lessonView);                                
        
        
        
        if (requestFocusCheckBox != null) {      	
        	final CheckBox chb = requestFocusCheckBox;
        	
        	// scroll to the requested part once the lesson is laid out
        	svLesson.post(new Runnable() {
        		@Override
        		public void run() {
        			int[] location = new int[2];
        			svLesson.getLocationOnScreen(location);
        			
        			int svTop = location[1];
        			
        			chb.getLocationOnScreen(location);
        			svLesson.scrollTo(0, location[1] - svTop);
        		}
        	});
        }
        
                
		
		// Stored for onBackPressed and for rebuilding this lesson after recreation.
		lessonShowed = true;
		
		this.lessonName = lessonName;
    }    
    
    /**
     * Writes one part's completion flag; commit writes synchronously before returning.
     */
    private void setCheckboxLessonPart(String name, boolean value) {
    	SharedPreferences checkboxesSettings = getSharedPreferences(CHECKBOX_PREFERENCES, MODE_PRIVATE);
    	SharedPreferences.Editor edit = checkboxesSettings.edit();
    	edit.putBoolean(name, value);
    	edit.commit();
    }
    
    private boolean getCheckboxLessonPart(String name) {
    	SharedPreferences checkboxesSettings = getSharedPreferences(CHECKBOX_PREFERENCES, MODE_PRIVATE);    	
    	return checkboxesSettings.getBoolean(name, false);     	
    }
    
    /**
     * Walks all parts in document order. Each checked part makes the next part the candidate, or
     * the next lesson with a null part when it was its lesson's last part. A later checked part
     * overrides earlier candidates. Example with lessons A(a1, a2) and B(b1): checked a1 gives (A,
     * a2), and checked a2 gives (B, null). If the only checked part is b1, the last one, the
     * result stays null.
     */
    private LessonToContinue getLessonToContinue() {
    	LessonToContinue result = null;
    	
    	boolean nextPart = false;
    	
        NodeList lessons = dataDocument.getElementsByTagName("lesson");
        
        for (int i = 0; i < lessons.getLength(); i++) {
        	Element lessonElement = (Element)lessons.item(i);
        	String lName = lessonElement.getAttribute("name");
        	
        	if (nextPart) {
        		nextPart = false;
        		result = new LessonToContinue(lName, null);
        	}
        	
            NodeList nlParts = lessonElement.getElementsByTagName("part");
            for (int j = 0; j < nlParts.getLength(); j++) {        	
                Element partElement = (Element)nlParts.item(j);        	        	        	        	
            	String pName = partElement.getAttribute("name");            	            	
            	
            	if (nextPart) {
            		nextPart = false;
            		result = new LessonToContinue(lName, pName);
            	}
            	
            	if (getCheckboxLessonPart(lName+"."+pName)) {            		
            		nextPart = true;            		
            	}            	        	
            }        
        }
        
        return result;
    }
    
    /**
     * Resumes teaching: it opens the lesson and part chosen by getLessonToContinue, or the top of
     * the first lesson when nothing applies. Without a loaded document it does nothing.
     */
    private void continueTeaching() {
    	
    	if (dataDocument == null)
    		return;
    	
    	LessonToContinue ltc = getLessonToContinue();
    	
    	String lesson = null;
    	String part = null;
    	
    	if (ltc == null) {
    		NodeList nl = dataDocument.getElementsByTagName("lesson");
    		if (nl.getLength() > 0) {
    			lesson = ((Element)nl.item(0)).getAttribute("name");
    		}
    	} else {
    		lesson = ltc.getLesson();
    		part = ltc.getPart();
    	}
    	
    	Log.d(MainActivity.class.getSimpleName(), "Continue teaching [lesson="+lesson+", part="+part+"]");
    	
    	showLesson(lesson, part);
    }
    
     /**
      * Inflates a new row on every call, choosing the image layout for MenuItemImage and the
      * two-line text layout for other items, so a row never carries over the wrong layout.
      */
     private class MainMenuAdapter extends ArrayAdapter<MenuItem> {
    	 public MainMenuAdapter(Context context, int resource, MenuItem[] objects) {
    		 super(context, resource, objects);    		 
    	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MenuItem item = getItem(position);
	        
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      
			
			View view;
			if (item instanceof MenuItemImage) {
				view = inflater.inflate(R.layout.listitem_mainmenu_image, null);
				ImageView iv = (ImageView)view.findViewById(R.id.ivMainMenuItemImage);
				iv.setImageResource(((MenuItemImage)item).getDrawable());
				iv.setScaleType(ScaleType.FIT_CENTER);
				iv.setAdjustViewBounds(true);
				
			} else {			
				view = inflater.inflate(R.layout.listitem_mainmenuitem, null);
		        TextView tvLesson = (TextView)view.findViewById(R.id.tvMainMenuItemLesson);
		        tvLesson.setTypeface(fontNormal);
		        TextView tvCaption = (TextView)view.findViewById(R.id.tvMainMenuItemCaption);
		        tvCaption.setTypeface(fontBold);
		        
		        tvLesson.setText(item.getLesson());
		        tvCaption.setText(item.getCaption());
			}
	        
			return view;
		}    	
    }
    
    /**
     * Rows with a description use the two-line layout; items built with the three-argument
     * constructor leave description null and get the one-line layout.
     */
    private class LeftMenuAdapter extends ArrayAdapter<LeftMenuItem> {
    	
    	public LeftMenuAdapter(Context context, int resource, LeftMenuItem[] objects) {
    		super(context, resource, objects);    		 
    	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LeftMenuItem item = getItem(position);
	        
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      
			View view = inflater.inflate((item.getDescription() == null ? R.layout.listitem_leftmenu : R.layout.listitem_leftmenu_with_description), null);
	        ImageView ivIcon = (ImageView)view.findViewById(R.id.ivLeftMenuItemImage);
	        TextView tvLabel = (TextView)view.findViewById(R.id.tvLeftMenuItemLabel);
	        tvLabel.setTypeface(fontNormal);
	        ivIcon.setImageResource(item.getDrawable());
	        
	        tvLabel.setText(item.getLabel());
	        if (item.getDescription() != null) {
	        	TextView tvDescription = (TextView)view.findViewById(R.id.tvLeftMenuItemDescription);
	        	tvDescription.setTypeface(fontNormal);
	        	tvDescription.setText(item.getDescription());
	        }
	        	
	        
			return view;
		}    	
    }
   
    /**
     * Row data for both lesson lists. lesson holds the lesson name, which click handlers read back
     * from the row and pass to showLesson; caption holds the lesson description.
     */
    private class MenuItem {
    	private String lesson;
    	private String caption;
    	
    	public MenuItem(String lesson, String caption) {
    		this.lesson = lesson;
    		this.caption = caption;
    	}
    	
    	public String getLesson() {
    		return lesson;
    	}
    	public String getCaption() {
    		return caption;
    	}
    }
    
    /**
     * Header row showing only a drawable resource; its lesson and caption are null and are never
     * displayed.
     */
    private class MenuItemImage extends MenuItem {
    	private int drawable;
    	
		public MenuItemImage(int drawable) {
    		super(null, null);
    		this.drawable = drawable;
    	}
		
		public int getDrawable() {
			return drawable;
		}
    }
    
    /**
     * Left drawer entry: icon resource, label, optional second line and the action code used by
     * the click dispatcher.
     */
    private class LeftMenuItem {
    	private int drawable;    	
    	private String label;
    	private int action;
    	private String description;
    	
    	public LeftMenuItem(int icon, String label, int action) {
    		this.drawable = icon;
    		this.label = label;
    		this.action = action;
    	}
    	
    	public LeftMenuItem(int icon, String label, String description, int action) {
    		this.drawable = icon;
    		this.label = label;
    		this.description = description;
    		this.action = action;
    	}
    	
    	public int getDrawable() {
    		return drawable;
    	}
    	public String getLabel() {
    		return label;
    	}
    	public String getDescription() {
    		return description;
    	}
    	public int getAction() {
    		return action;
    	}
    }
    
	/**
	 * Splash work: onPreExecute and onPostExecute run on the UI thread, and doInBackground on a
	 * worker thread. downloadAdverts runs before downloadAssets, and a two-second sleep keeps the
	 * splash visible for at least that long when no step throws.
	 */
	class SplashScreenTimeout extends AsyncTask<Void, Void, Void> {

		public SplashScreenTimeout() {			
		}
		
		@Override
		protected void onPreExecute() {
			splashShowed = true;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				downloadAdverts();
				downloadAssets();
												
				Thread.sleep(2000);
			} catch (Exception e) {						}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			splashShowed = true;
			// Opens the main screen with the left drawer showing.
			setMainContent(true);					
			
		}		
	}

	/**
	 * Self-rescheduling rotation: each run sleeps five seconds in the background, advances the
	 * banner, and starts a successor only while it is the instance stored in bannerRotator.
	 * Replacing or clearing that field ends the chain.
	 */
	private class BannerRotator extends AsyncTask<Void, Void, Void> {
	
		@Override
		protected Void doInBackground(Void... args) {
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void arg) {
			bannerFrame.showNext();
			
			if (bannerRotator == this) {
				bannerRotator = new BannerRotator();
				bannerRotator.execute(new Void[]{});
			}
					
		}
	}
	
	/**
	 * TimerTask runs on the Timer's own thread, where views cannot be touched, so the banner
	 * switch is posted to the UI thread.
	 */
	private class BannerTimer extends TimerTask {
		
		@Override
		public void run() {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					bannerFrame.showNext();
					
				}
			});			
		}
	}
	
	/**
	 * Result of getLessonToContinue; a null part means the lesson is opened at its top without
	 * scrolling.
	 */
	class LessonToContinue {
		String lesson;
		String part;

		public LessonToContinue(String lesson, String part) {
			super();
			this.lesson = lesson;
			this.part = part;
		}

		public String getLesson() {
			return lesson;
		}
		
		public String getPart() {
			return part;
		}
	}
	
	/**
	 * Downloads the teacher manual for currentLanguage into the files directory while showing a
	 * cancelable progress dialog. Cancelling sets a flag that is checked between 1 KB chunks.
	 */
	class DownloadTeacherManual extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog progressDialog = null;
		
		boolean cancel = false;
		boolean error = false;
		
		String errorMessage = null;
		
		public DownloadTeacherManual() {
		}
			
		@Override
		protected void onPreExecute() {
			this.progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.download), getString(R.string.downloading_teacher_manual_book), true, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
			
		}		

		@Override
		protected Void doInBackground(Void... params) {
			
			String filename = FILE_TEACHERMANUAL+"."+currentLanguage+".pdf";
			
			String urlData = URL_DATA+filename;	
					
			InputStream in = null;
			OutputStream out = null;
			File file = null;
			
			try {		
				URL url = new URL(urlData);
									
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setReadTimeout(CONNECTION_TIMEOUT);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
			
				// A non-200 status ends the task with the server's status message shown in an
				// alert. The finally block still runs, but with no file created nothing is
				// deleted.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = true;
					errorMessage = connection.getResponseMessage();
					Log.d(MainActivity.class.getSimpleName(), "HTTP error, invalid server status code: "+connection.getResponseMessage());
					return null;
				}
			
				Log.d(MainActivity.class.getSimpleName(), "Downloading file "+urlData);
				
				file = new File(getFilesDir(), filename);
				
				in = connection.getInputStream();
				
				// openFileOutput takes a bare name and writes into getFilesDir(), the same place
				// openPDFBook checks.
				out = openFileOutput(file.getName(), MODE_WORLD_READABLE);
				
				byte[] buffer = new byte[1024];
				int read;
				
				while((read = in.read(buffer)) != -1){
				  if(cancel)
					  break;
				  out.write(buffer, 0, read);
				}
							
				if (!cancel) {
					Log.e(MainActivity.class.getSimpleName(), "download complete!");
				} else {
					Log.e(MainActivity.class.getSimpleName(), "download canceled!");
				}
				
			} catch (Exception e) {
				
				error = true;
				errorMessage = e.getMessage();
				
				Log.e(MainActivity.class.getSimpleName(), e.getMessage(), e);
		
			} finally {
				try { in.close(); } catch (Exception ex) {}
				try { out.flush(); } catch (Exception ex) {}
				try { out.close(); } catch (Exception ex) {}
								
				// A cancelled or failed download removes the partial file, so openPDFBook does not
				// find and open an incomplete PDF later.
				if ((cancel || error) && file != null) {
					file.delete();					
				}
			}			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			progressDialog.dismiss();
			
			// Success re-invokes openPDFBook, which now finds the file; an error shows its
			// message; a cancel only closes the progress dialog.
			if (!cancel && !error) {
				openPDFBook();
			} else if (error) {
				(new AlertDialog.Builder(MainActivity.this)).setTitle(R.string.error).setMessage(errorMessage).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				}).show();
			}
										
		}	
	}	
    
}
