/*
 * Runs the creator's jobs end to end in Robolectric. phone() writes five JPEGs into a DCIM folder
 * with modification times a minute apart, reports a connected Wi-Fi network, clears the
 * first-start flag and starts the app through AppStart with the AlbumServer, and TestClient wraps
 * the app's own engine context. signUp() then signs a user in and stores them in Config before
 * home() launches, and open() taps Create. Uploads, syncs and the album engine work in the
 * background, so most steps are followed by bounded loops of mPhone.services() and AppStart.run()
 * that end early once the awaited state appears.
 */
package com.arcsoft.snsalbum.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.sleekui.AlbumWidget;
import com.arcsoft.sleekui.engine.SleekUIHost;
import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.AppStart;
import com.arcsoft.snsalbum.MainActivity;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.TestClient;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.localengine.Album;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The creator's jobs from the app's start, with five photos of one morning in the phone's photo
 * store: an album made of the latest event, photos picked by event and the album edited,
 * published and uploaded, failed uploads deleted and retried, and an album played.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class CreatorJobsTest {
	/**
	 * Base modification time of the five photos; each photo is i minutes after it, so all five
	 * fall on one day, which the creator shows as its current event.
	 */
	private static final long T0 = 1370080800000L; // 2013-06-01 10:00 UTC
	/** The bundled template, and one that the server offers. */
	private static final String CLASSIC = "6F1D2C3B4A594E689C7B0A1B2C3D4E5F";
	/**
	 * Also written as the Style Id of the zip the server offers, and this is the value synced()
	 * looks up among the app's styles.
	 */
	private static final String NIGHT = "8B3F4E5D6C7A4B819EAD2C3B4F5E6071";

	/**
	 * Holds the DCIM photos and the other user's files, and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private AppStart mPhone;
	/** The app's client, through which the test makes its own requests. */
	private TestClient mClient;

	@After
	public void tearDown() {
		mPhone.stop();
	}

	@Test
	public void createMakesTheAlbumOfTheLatestEvent() throws Exception {
		SmartCreateActivity create = create();
		Album album = mPhone.app.getAlbum();

		// All five photos fall into the one event, so every one of them is selected for the book.
		assertEquals(5, mPhone.app.selectedPhotosCount());
		assertTrue(album.getBookCreatedFlag());
		assertTrue(album.getPageNum() > 4);
		assertEquals("2013-06-01", text(create, R.id.smart_create_cur_event));
	}

	@Test
	public void eventPickAndEditChangeThemeMusicTextPhotosAndPages() throws Exception {
		phone();
		// the server offers a second template, packed as its folder is
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The zip holds style.xml, an empty Night.prj entry that its Project element names, and a
		// 64 by 64 black cover thumbnail.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("style.xml"));
			out.write(("<Style Id=\"" + NIGHT + "\"><Project TSGUID=\"9C4A5F6E7D8B4C92AFBE3D4C5A6F7182\" Name=\"Night\""
					+ " BGColor=\"#1A1A2E\" File=\".\\Night.prj\" /></Style>").getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("Night.prj"));
			out.putNextEntry(new ZipEntry("CoverThumb.jpg"));
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		// Offered before sign-up and the first launch, so the template is already on the server
		// when the app's services run.
		mPhone.server.offerTemplate("Night", zip.toByteArray());
		signUp("ann");
		Activity create = open(home());
		// Up to 20 rounds of services plus 500 ms; the loop ends as soon as the template shows up
		// unpacked, and if it never does, the theme assertion further down fails.
		for (int i = 0; i < 20 && !synced(NIGHT); i++) {
			mPhone.services();
			AppStart.run(500);
		}
		Album album = mPhone.app.getAlbum();
		// Read after the sync and before the photo is left out, so the effect of dropping it can
		// be measured.
		int pages = album.getPageNum();
		// the event screen: open the day, leave its first photo out
		create.findViewById(R.id.smart_create_cur_event).performClick();
		Activity event = mPhone.next();
		AppStart.run(1000);
		ViewGroup events = (ViewGroup) event.findViewById(R.id.event_list);
		events.getChildAt(0).findViewById(R.id.event_cover).performClick();
		AppStart.run(1500);
		ViewGroup grid = (ViewGroup) event.findViewById(R.id.event_photos_grid);
		grid.getChildAt(0).findViewById(R.id.event_photos_item_thumb).performClick();
		event.findViewById(R.id.event_select_photos_done).performClick();
		assertEquals(create, mPhone.next());
		AppStart.run(2000);
		// Leaving one of the five photos out leaves four selected groups, and the album loses two
		// pages.
		assertEquals(4, mPhone.app.getSelectedGroups().size());
		assertEquals(pages - 2, album.getPageNum());

		create.findViewById(R.id.smart_create_btn_edit).performClick();
		Activity edit = mPhone.next();
		AppStart.run(1000);
		// theme: the other one of the strip
		String theme = album.getCurTemplate().getGuid();
		((ViewGroup) edit.findViewById(R.id.theme_layout)).getChildAt(1).findViewById(R.id.layout_sample)
				.performClick();
		AppStart.run(2000);
		// Whichever template the album started with, the other of the two must now be current, so
		// the check holds for either starting theme.
		assertEquals(theme.equals(CLASSIC) ? NIGHT : CLASSIC, album.getCurTemplate().getGuid());
		// music: the second track, downloaded from the server and playing
		edit.findViewById(R.id.music_choice).performClick();
		AppStart.run(2000);
		View track = ((ViewGroup) edit.findViewById(R.id.music_layout)).getChildAt(2);
		track.findViewById(R.id.layout_sample).performClick();
		AppStart.run(2000);
		// A non-empty track file in the music cache shows the download finished; level 1 on the
		// play icon is the state expected while the track plays.
		assertTrue(new File(Common.MUSIC_CACHE_DIR, "2.mp3").length() > 0);
		assertEquals(1, ((ImageView) track.findViewById(R.id.edit_music_play)).getDrawable().getLevel());
		// text: the title on the cover
		Rect area = displayArea();
		// The centre column, a third of the way down less 8 pixels, is where the cover's title
		// sits, and the tap opens the text dialog read next.
		tap(edit, area.centerX(), area.top + area.height() / 3 - 8);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_content)).setText("Summer");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.run(250);
		assertEquals("Summer", album.getTitle());
		// photos: the cover changes to the next photo
		String cover = album.getCoverFilename();
		// A tap in the middle selects the cover photo, and the delete view's last button swaps it
		// for the next photo.
		tap(edit, area.centerX(), area.centerY());
		ViewGroup buttons = (ViewGroup) edit.findViewById(R.id.smart_edit_deleteview);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		assertNotEquals(cover, album.getCoverFilename());
		// pages: the next spread, its right page deleted
		pages = album.getPageNum();
		edit.findViewById(R.id.smart_edit_next).performClick();
		AppStart.run(500);
		// A quarter of the width right of centre is the middle of the right page: for an area 400
		// wide starting at 0, the tap lands at x 300.
		tap(edit, area.centerX() + area.width() / 4, area.centerY());
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		// The count drops by two, as it did when the event's photo was left out.
		assertEquals(pages - 2, album.getPageNum());
	}

	@Test
	public void publishUploadsTheAlbumToMyAlbums() throws Exception {
		Activity create = create();
		create.findViewById(R.id.smart_create_btn_share).performClick();
		Activity share = mPhone.next();
		((EditText) share.findViewById(R.id.album_title)).setText("Beach day");
		((EditText) share.findViewById(R.id.album_description)).setText("Sun and sand");
		// tags: two of the suggested ones
		share.findViewById(R.id.tag_btn).performClick();
		Activity tags = mPhone.next();
		AppStart.run(1500);
		ViewGroup grid = (ViewGroup) tags.findViewById(R.id.tag_grid);
		// The first and third suggested tags; the final assertion expects them joined with a comma
		// in that order.
		grid.getChildAt(0).findViewById(R.id.tag_title).performClick();
		AppStart.run(250);
		grid.getChildAt(2).findViewById(R.id.tag_title).performClick();
		AppStart.run(250);
		tags.findViewById(R.id.tag_done).performClick();
		assertEquals(share, mPhone.next());
		// a voice intro: the record button held for two seconds
		View record = share.findViewById(R.id.quickshare_record);
		// Both events share the down time, and the up event is stamped 2500 ms later with the
		// looper run that long in between; the screen shows this as two whole seconds.
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppStart.run(2500);
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("00:02", text(share, R.id.quickshare_show_time));
		// Sina as a target, signed in on its page
		share.findViewById(R.id.share_switch_sina).performClick();
		Activity page = mPhone.next();
		((EditText) page.findViewById(android.R.id.edit)).setText("annsina");
		page.findViewById(android.R.id.button1).performClick();
		mPhone.next();
		AppStart.run(1500);
		assertTrue(share.findViewById(R.id.share_switch_sina).isSelected());
		// private, chosen among the other targets
		share.findViewById(R.id.share_layout_more).performClick();
		Activity more = mPhone.next();
		more.findViewById(R.id.share_layout_whip).performClick();
		// The private choice sits in a popup window that the whip layout opens, reached through
		// the application's shadow.
		shadowOf(mPhone.app).getLatestPopupWindow().getContentView().findViewById(R.id.share_private).performClick();
		more.onBackPressed();
		mPhone.next();

		share.findViewById(R.id.quickshare_send).performClick();
		// Sending returns straight to the main screen while the upload goes on, so the server is
		// polled for up to 20 s.
		assertEquals(MainActivity.class, mPhone.next().getClass());
		for (int i = 0; i < 20 && myAlbums().isEmpty(); i++) {
			mPhone.services();
			AppStart.run(1000);
		}
		FindWhipsInfo mine = myAlbums().get(0);
		assertEquals("Beach day", mine.getTitle());
		assertEquals("Sun and sand", mine.getContent());
		assertEquals("Travel,Food", mine.getTags());
		assertFalse(mine.getBooleanPublic());
	}

	@Test
	public void failedUploadsAreDeletedOrRetriedAndSigningOutCancelsTheRest() throws Exception {
		Activity create = create();
		// With the server stopped the upload cannot connect, which the toast and the error mark on
		// the album's tile then show.
		mPhone.server.stop();
		TabActivity main = publish(create, "Trip");
		assertEquals("Trip: the upload lost its connection.", ShadowToast.getTextOfLatestToast());
		// The Mine grid lives two tab levels down: the main tab activity's current activity is
		// itself a TabActivity.
		GridView albums = (GridView) ((TabActivity) main.getCurrentActivity()).getCurrentActivity()
				.findViewById(R.id.mine_album_grid);
		assertEquals(View.VISIBLE, albums.getChildAt(0).findViewById(R.id.upload_err).getVisibility());
		// delete: a long press on the album, then OK
		albums.getOnItemLongClickListener().onItemLongClick(albums, albums.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.run(1000);
		assertEquals(0, albums.getAdapter().getCount());

		main.findViewById(R.id.tab_bar_create).performClick();
		main = publish(mPhone.next(), "Lake");
		albums = (GridView) ((TabActivity) main.getCurrentActivity()).getCurrentActivity()
				.findViewById(R.id.mine_album_grid);
		// retry, once the server is back
		mPhone.server.restart();
		albums.getChildAt(0).findViewById(R.id.upload_btn).performClick();
		List<FindWhipsInfo> mine = null;
		for (int i = 0; i < 20 && (mine == null || mine.isEmpty()); i++) {
			mPhone.services();
			AppStart.run(1000);
			mine = myAlbums();
		}
		assertEquals("Lake", mine.get(0).getTitle());
		// Only one album is listed, so the deleted Trip album was not uploaded later on.
		assertEquals(1, mine.size());
		assertEquals(View.GONE, albums.getChildAt(0).findViewById(R.id.upload_err).getVisibility());

		// cancel all: signing out while an upload waits for a server that does not answer yet (the
		// server stand-in serves its requests one at a time under its own lock, held here)
		int ann = mPhone.app.getAlbumContext().getUserId();
		main.findViewById(R.id.tab_bar_create).performClick();
		// While this lock is held the Pond upload cannot get its answer, so sign-out happens with
		// that upload still pending.
		synchronized (mPhone.server) {
			main = publish(mPhone.next(), "Pond");
			main.getCurrentActivity().findViewById(R.id.setting).performClick();
			Activity settings = mPhone.next();
			settings.findViewById(R.id.sign_out).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			mPhone.next();
			AppStart.run(1000);
		}
		AppStart.run(2000);
		Cursor pond = AlbumDataHelper.fetchAllLocalAlbumsByUserId(mPhone.app.getContentResolver(), ann);
		assertTrue(pond.moveToFirst());
		assertEquals("Pond", pond.getString(pond.getColumnIndexOrThrow("title")));
		// The album stays in the local store under the signed-out user, marked failed rather than
		// deleted.
		assertEquals(1, pond.getInt(pond.getColumnIndexOrThrow("failed")));
		pond.close();
	}

	@Test
	public void playTurnsPagesWithMusicAndVoiceAndAnswersItsControls() throws Exception {
		phone();
		// Signs up the publisher and publishes their album through the same app client, returning
		// the publisher's id before the follower signs in.
		int bob = bobsAlbum();
		signUp("ann");
		// Following the publisher makes their album the home stream's first tile, opened below;
		// the follow reply must carry arg1 of 1.
		mPhone.app.getAlbumContext().requestAddFollow(bob, "1.0", "");
		assertEquals(1, mClient.await(207).arg1);
		TabActivity main = home();
		GridView stream = (GridView) main.getCurrentActivity().findViewById(R.id.album_grid);
		stream.performItemClick(stream.getChildAt(0), 0, 0);
		Activity details = mPhone.next();
		AppStart.run(1000);
		// Set after the details screen opens, so the list catches the players the preview creates:
		// the first for the music and the second for the voice intro, as the assertions below read
		// them.
		final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// with its music, from the cover
		details.findViewById(R.id.music_switch).performClick();
		details.findViewById(R.id.album_cover).performClick();
		Activity preview = mPhone.next();
		// the engine thread makes the book
		SleekUIHost host = ReflectionHelpers.getField(preview, "mSleekuiHost");
		// Up to 15 s for the widget to appear, then up to 60 s for the book to reach page 1.
		for (int i = 0; i < 15 && host.getMainWidget() == null; i++) {
			AppStart.run(1000);
		}
		AlbumWidget book = host.getMainWidget();
		for (int i = 0; i < 60 && book.getPageNo() < 1; i++) {
			AppStart.run(1000);
		}
		assertTrue(book.getPageNo() >= 1);
		assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
		// The music is the track the album was published with, and the voice is the intro recorded
		// for it.
		assertTrue(played(players.get(0)).endsWith("/music/2.mp3"));
		assertTrue(played(players.get(1)).endsWith("/record_0.aac"));

		// a tap stops the music and the pages; the play button starts them again
		tap(preview, 2, 2);
		assertNotEquals(State.STARTED, shadowOf(players.get(0)).getState());
		View play = preview.findViewById(R.id.play);
		assertFalse(play.isSelected());
		int page = book.getPageNo();
		// Five seconds of looper time with the show paused must leave the page unchanged.
		AppStart.run(5000);
		assertEquals(page, book.getPageNo());
		play.performClick();
		assertTrue(play.isSelected());
		for (int i = 0; i < 60 && book.getPageNo() == page; i++) {
			AppStart.run(1000);
		}
		assertTrue(book.getPageNo() > page);
	}

	/** What the player was given to play. */
	private static String played(MediaPlayer player) {
		// Reads the data source's private dataSource field, which holds the path given to the
		// player.
		return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
	}

	/**
	 * Bob publishes an album whose music is the second track, and records its voice intro, as his
	 * phone does through the app's classes: the upload of its files, then its publication.
	 */
	private int bobsAlbum() throws Exception {
		signUp("bob");
		SNSAlbumContext context = mPhone.app.getAlbumContext();
		File dir = mFolder.newFolder("bob");
		// A 1280 by 480 black picture serves as the shared page, and its top-left 256 by 192 as
		// the thumbnail.
		BufferedImage image = new BufferedImage(1280, 480, BufferedImage.TYPE_INT_RGB);
		File share = new File(dir, "share.jpg"), thumb = new File(dir, "thumb.jpg");
		ImageIO.write(image, "jpg", share);
		ImageIO.write(image.getSubimage(0, 0, 256, 192), "jpg", thumb);
		LocalAlbumInfo info = mClient.album("Hike", thumb.getPath(), share.getPath());
		info.setAuthor("bob");
		info.setCreateDate("2013-06-02");
		info.setToken("bobhike");
		// Music id 2, the second track, whose file the play test then expects as music/2.mp3.
		info.setMID(2);
		int shareId = mClient.upload(info, "Up the hill", "Travel");
		File voice = new File(dir, "intro.aac");
		// The voice file is 16000 zero bytes, and the reply to the record update is awaited but
		// its result is not checked.
		Files.write(voice.toPath(), new byte[16000]);
		context.requestUpdateAlbumRecord(shareId, voice.getPath());
		mClient.await(601);
		return context.getUserId();
	}

	/** Shares the creator's album under that title, and returns the home screen it goes to. */
	private TabActivity publish(Activity create, String title) throws Exception {
		AppStart.run(2000);
		create.findViewById(R.id.smart_create_btn_share).performClick();
		Activity share = mPhone.next();
		((EditText) share.findViewById(R.id.album_title)).setText(title);
		share.findViewById(R.id.quickshare_send).performClick();
		TabActivity main = (TabActivity) mPhone.next();
		// Five fixed rounds of services and 1 s with no early exit, so a failing upload has time
		// to report before the caller checks the toast or the grid.
		for (int i = 0; i < 5; i++) {
			mPhone.services();
			AppStart.run(1000);
		}
		return main;
	}

	/**
	 * The phone holds five photos taken a minute apart, is on Wi-Fi, and its app is started with
	 * the server stand-in.
	 */
	private void phone() throws Exception {
		File dcim = mFolder.newFolder("DCIM");
		for (int i = 0; i < 5; i++) {
			BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			// Each photo gets its own colour, from red 0 and green 200 for the first to red 160
			// and green 80 for the fifth, with blue always 100.
			g.setColor(new Color(40 * i, 200 - 30 * i, 100));
			g.fillRect(0, 0, 640, 480);
			File photo = new File(dcim, "p" + i + ".jpg");
			ImageIO.write(image, "jpg", photo);
			// Set after ImageIO has written and closed the file, so the write does not replace the
			// time.
			photo.setLastModified(T0 + i * 60000L);
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With first start off, the launch skips the guide pages, as StartTest shows.
		Config.Instance().setFirstStart(false);
		mPhone = AppStart.start(mFolder.getRoot());
		mClient = TestClient.of(mPhone.app);
	}

	/** From the launcher to the home screen, once the engine's files are copied. */
	private TabActivity home() throws Exception {
		TabActivity main = (TabActivity) mPhone.home();
		// Up to 40 rounds of services plus 500 ms, 20 s in all, until Config reports the engine's
		// files initialised.
		for (int i = 0; i < 40 && !Config.Instance().isInitFiles(); i++) {
			mPhone.services();
			AppStart.run(500);
		}
		return main;
	}

	/** The creator of a phone where Ann is signed in, once its album is built. */
	private SmartCreateActivity create() throws Exception {
		phone();
		signUp("ann");
		return open(home());
	}

	/** The creator, opened from the home screen's Create button, once its album is built. */
	private SmartCreateActivity open(Activity main) throws Exception {
		main.findViewById(R.id.tab_bar_create).performClick();
		SmartCreateActivity create = (SmartCreateActivity) mPhone.next();
		AppStart.run(2000);
		return create;
	}

	/** Whether the template is in the app's templates, unpacked. */
	private boolean synced(String guid) {
		Cursor styles = AlbumDataHelper.fetchStyleByTemplateGuid(mPhone.app.getContentResolver(), guid);
		try {
			return styles.moveToFirst();
		} finally {
			styles.close();
		}
	}

	/** Someone signs up and signs in through the app's server client, and the app keeps them. */
	private void signUp(String name) throws Exception {
		// The register reply is awaited but not checked; only the sign-in must return arg1 of 1.
		mClient.register(name, "secret");
		assertEquals(1, mClient.signIn(name, "secret").arg1);
		// Storing the user in Config is what lets the launch reach the main screen signed in, as
		// in StartTest, so this must come before home().
		Config.Instance().setUserInfo(mClient.context.getUserInfo());
	}

	/** My albums as the server lists them; none when it could not be asked. */
	@SuppressWarnings("unchecked")
	private List<FindWhipsInfo> myAlbums() throws Exception {
		SNSAlbumContext context = mPhone.app.getAlbumContext();
		// Asks for the signed-in user's shared albums and waits for the list reply; a null list
		// becomes an empty one so the polling loops can call isEmpty.
		context.requestUserShareList(context.getUserId(), 1, 3, 0, 12, true, "1.0", "");
		List<FindWhipsInfo> albums = (List<FindWhipsInfo>) mClient.await(107).obj;
		return albums == null ? new ArrayList<FindWhipsInfo>() : albums;
	}

	/** Where the album engine shows the book, in the GL view's coordinates. */
	private Rect displayArea() {
		return ReflectionHelpers.getField(Shadow.extract(mPhone.app.getAlbum()), "mDisplayArea");
	}

	/** A finger taps the screen at x, y. */
	private static void tap(Activity activity, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down and up at one point 50 ms apart make a tap rather than a drag, and 1 s of looper
		// time follows for the app to react.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppStart.run(1000);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
