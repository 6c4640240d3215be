/*
 * Drives the signed-in app through browsing, exploring, search, album details, likes, comments,
 * managing one's own album, reporting, profiles and messages. Each test first has mOther, a second
 * engine client, sign users up and upload, follow, like, comment or subscribe on the server. Then
 * it starts mPhone signed in with mOther's user info and taps through the screens. The gesture
 * helpers run 1500 ms of frames after each action so replies arrive before the asserts. The server
 * helpers send one request and block on await for the reply of that code, asserting arg1 is 1.
 * Since signUp leaves mOther signed in as the newest name, the order of signUp and as decides who
 * acts, so every test ends signed in as "me" before signedIn reads the user info.
 */
package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.data.FollowerInfo;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.param.CommentParam;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;
import com.arcsoft.snsalbum.widget.TagSearchAdapter;
import com.arcsoft.snsalbum.widget.WhipsterSearchAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The browsing and album jobs from the app's start, signed in, against the server stand-in that
 * holds albums of other users, which they uploaded from another phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {
	/**
	 * Passed as the version argument of every request that the helpers send.
	 */
	private static final String VERSION = "1.0";
	/**
	 * Started anew in setUp and stopped in tearDown, so no test sees another's screens.
	 */
	private AppStart mPhone;
	/** Another phone's engine client, through which the other users act. */
	private TestClient mOther;

	@Before
	public void setUp() throws Exception {
		// Cleared before AppStart.start, so the start does not take the first-start path.
		Config.Instance().setFirstStart(false);
		mPhone = AppStart.start(null);
		// Needs mPhone.app, so it must come after the start.
		mOther = TestClient.another(mPhone.app);
	}

	@After
	public void tearDown() {
		mPhone.stop();
	}

	@Test
	public void streamPagesRefreshesAndFilters() throws Exception {
		// ann's twelve Travel albums come first, so first is the oldest album the stream will
		// hold.
		int ann = mOther.signUp("ann");
		int first = mOther.upload("Trip 1", "Travel");
		for (int i = 2; i <= 12; i++) {
			mOther.upload("Trip " + i, "Travel");
		}
		// bob's Cake is tagged Food and his Dog is tagged Pets; only Food gets subscribed, so Dog
		// never reaches the stream.
		mOther.signUp("bob");
		int cake = mOther.upload("Cake", "Food");
		mOther.upload("Dog", "Pets");
		mOther.signUp("me");
		follow(ann);
		subscribe("Food");
		// mOther is signed in as "me" at this point, so the app opens as the user who follows ann
		// and picked Food.
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		TabStream stream = (TabStream) ((TabActivity) main).getCurrentActivity();
		AdapterView<?> grid = (AdapterView<?>) stream.findViewById(R.id.album_grid);
		View pull = stream.findViewById(R.id.album_refresh);
		// what I follow and the tags I picked: ann's twelve and bob's cake, twelve at a time
		assertEquals(12, grid.getCount());
		// Selecting the last loaded tile first puts the grid at its end, so the upward drag below
		// asks for the next page.
		grid.setSelection(11);
		AppStart.save(main, "stream");
		drag(pull, -400);
		// The second page brings the one album left of 13: ann's 12 plus bob's cake.
		assertEquals(13, grid.getCount());
		// Newest first: cake, then Trip 12 down to Trip 1, so ann's first upload sits at position
		// 12.
		assertEquals(first, album(grid, 12));

		// ann uploads a 13th album after the stream loaded; only a refresh can bring it in.
		as("ann");
		int last = mOther.upload("Trip 13", "Travel");
		// Back at the top, a downward drag refreshes, and the newest album takes position 0.
		grid.setSelection(0);
		AppStart.save(main, "end");
		drag(pull, 400);
		assertEquals(last, album(grid, 0));

		// the tags drawer: following off leaves the tag I picked
		click(main.findViewById(R.id.stream_tag));
		AppStart.save(main, "tags");
		// With following off, only the picked tag Food is left: bob's cake, and none of ann's
		// Travel albums.
		click(main.findViewById(R.id.stream_switch_following));
		// A second tap closes the drawer, which applies the filter.
		click(main.findViewById(R.id.stream_tag));
		AppStart.save(main, "filtered");
		assertEquals(1, grid.getCount());
		assertEquals(cake, album(grid, 0));
	}

	@Test
	public void exploreShowsTagsAndHotAlbums() throws Exception {
		mOther.signUp("ann");
		int sea = mOther.upload("Sea", "Travel");
		mOther.signUp("bob");
		int cake = mOther.upload("Cake", "Food");
		mOther.signUp("me");
		// Signed in as "me", this like gives cake one like more than sea, which decides the hot
		// albums' order asserted below.
		like(cake);
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		click(main.findViewById(R.id.tab_bar_hot));
		AdapterView<?> tags = (AdapterView<?>) ((TabActivity) main).getCurrentActivity().findViewById(R.id.tab_tag_grid);
		AppStart.save(main, "explore");
		// the hot albums' tile first, then the server's tags
		assertEquals("Food", ReflectionHelpers.getField(tags.getItemAtPosition(3), "title"));
		// Position 0 is the hot albums' tile; tapping it opens their screen.
		tags.performItemClick(null, 0, 0);
		Activity hot = mPhone.next();
		// Lets the new screen's request and reply run before its grid is read.
		mPhone.frames(1500);
		AppStart.save(hot, "hot");
		AdapterView<?> grid = (AdapterView<?>) hot.findViewById(R.id.album_grid);
		assertEquals(2, grid.getCount());
		// The liked cake ranks above sea.
		assertEquals(cake, album(grid, 0));
		assertEquals(sea, album(grid, 1));
	}

	@Test
	public void aTagsAlbumsAndSubscribing() throws Exception {
		mOther.signUp("ann");
		mOther.upload("Sea", "Travel");
		int cake = mOther.upload("Cake", "Food");
		mOther.signUp("me");
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		click(main.findViewById(R.id.tab_bar_hot));
		AdapterView<?> tags = (AdapterView<?>) ((TabActivity) main).getCurrentActivity().findViewById(R.id.tab_tag_grid);
		// Position 3 is the Food tag, as the explore test asserts, so the tag's screen lists Food
		// albums only.
		tags.performItemClick(null, 3, 3);
		Activity tag = mPhone.next();
		mPhone.frames(1500);
		AppStart.save(tag, "tag");
		AdapterView<?> grid = (AdapterView<?>) tag.findViewById(R.id.album_grid);
		// ann's Sea is tagged Travel, so cake is the only album.
		assertEquals(1, grid.getCount());
		assertEquals(cake, album(grid, 0));
		View subscribe = tag.findViewById(R.id.btn_subscribe_tag);
		// The first tap subscribes, so the button shows as selected and the server lists Food for
		// "me".
		click(subscribe);
		assertTrue(subscribe.isSelected());
		assertEquals("Food", myTags());
		// The second tap unsubscribes, which leaves the server's list empty.
		click(subscribe);
		assertEquals("", myTags());
	}

	@Test
	public void searchAlbumsPeopleAndTagsWithTrendingTags() throws Exception {
		mOther.signUp("ann");
		mOther.upload("Sea", "Travel");
		int cake = mOther.upload("Cake", "Food");
		// foodie uploads nothing; the name alone matches the search text "food".
		int foodie = mOther.signUp("foodie");
		mOther.signUp("me");
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		click(main.findViewById(R.id.tab_bar_hot));
		click(((TabActivity) main).getCurrentActivity().findViewById(R.id.explore_search));
		TabActivity search = (TabActivity) mPhone.next();
		mPhone.frames(1500);
		AppStart.save(search, "trending");
		// the tag used last trends first, under the list's header and title rows
		AdapterView<?> trending = (AdapterView<?>) search.findViewById(R.id.tags_list);
		// Position 2 is the first tag row, below the header and title rows; Food was used last, so
		// it trends first.
		View row = trending.getAdapter().getView(2, null, trending);
		assertEquals("#Food", ((TextView) row.findViewById(R.id.tag_item_name)).getText().toString());

		((TextView) search.findViewById(R.id.tab_search_text)).setText("food");
		// The albums tab shows first; of Sea and Cake only cake matches.
		click(search.findViewById(R.id.search_btn));
		AdapterView<?> albums = (AdapterView<?>) search.getCurrentActivity().findViewById(R.id.album_grid);
		assertEquals(1, albums.getCount());
		assertEquals(cake, album(albums, 0));
		// The people tab runs the same text against users: only foodie.
		click(search.findViewById(R.id.tab_search_whipsters));
		AppStart.save(search, "people");
		AdapterView<?> people = (AdapterView<?>) search.getCurrentActivity().findViewById(R.id.tab_search_list);
		assertEquals(1, people.getCount());
		assertEquals(foodie, ((WhipsterSearchAdapter) people.getAdapter()).getUserID(0));
		// The tags tab: only Food matches.
		click(search.findViewById(R.id.tab_search_tags));
		AdapterView<?> tags = (AdapterView<?>) search.getCurrentActivity().findViewById(R.id.tab_search_list);
		assertEquals(1, tags.getCount());
		assertEquals("Food", ((TagSearchAdapter) tags.getAdapter()).getTagName(0));
	}

	@Test
	public void albumDetailsFromATileAndFromASharedLink() throws Exception {
		int ann = mOther.signUp("ann");
		int sea = mOther.upload("Sea", "Travel");
		mOther.signUp("bob");
		// bob comments on ann's Sea before "me" exists, so the details must load the comment from
		// the server.
		comment(sea, "Lovely colours");
		mOther.signUp("me");
		follow(ann);
		// The album's URL, as the server gives it, serves as the shared link.
		String link = info(sea).getUrl();
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		AdapterView<?> grid = (AdapterView<?>) ((TabActivity) main).getCurrentActivity().findViewById(R.id.album_grid);
		// ann's Sea is the only album in the stream of "me", so tile 0 is it.
		grid.performItemClick(null, 0, 0);
		Activity details = mPhone.next();
		mPhone.frames(1500);
		AppStart.save(details, "details");
		assertEquals("Sea", ((TextView) details.findViewById(R.id.album_title)).getText().toString());
		assertTrue(find(details, R.id.album_details_listview, "Lovely colours") != null);
		// Leaving the details must bring back the same main activity, not a new one.
		details.onBackPressed();
		assertEquals(main, mPhone.next());

		// the link that ann shared, tapped in another app
		Activity linked = mPhone.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(AlbumDetailsActivity.class, linked.getClass());
		mPhone.frames(1500);
		AppStart.save(linked, "link");
		assertEquals("Sea", ((TextView) linked.findViewById(R.id.album_title)).getText().toString());
		assertTrue(find(linked, R.id.album_details_listview, "Lovely colours") != null);
	}

	@Test
	public void likeAndUnlike() throws Exception {
		int ann = mOther.signUp("ann");
		int sea = mOther.upload("Sea", "Travel");
		mOther.signUp("me");
		follow(ann);
		// The stream holds only ann's Sea, so the first album is sea.
		Activity details = openFirstAlbum(mPhone.signedIn(mOther.context.getUserInfo()));
		View like = details.findViewById(R.id.like_btn);
		click(like);
		AppStart.save(details, "liked");
		assertTrue(like.isSelected());
		// Count and selection change on the screen, and info confirms that the server holds the
		// like for "me".
		assertEquals("1", ((TextView) details.findViewById(R.id.like_num)).getText().toString());
		assertTrue(info(sea).getBooleanLiked());
		// A second tap takes the like back, down to 0 both on screen and on the server.
		click(like);
		assertEquals("0", ((TextView) details.findViewById(R.id.like_num)).getText().toString());
		assertEquals(0, info(sea).getIntLikeNum());
	}

	@Test
	public void commentThenDeleteMyComment() throws Exception {
		int ann = mOther.signUp("ann");
		int sea = mOther.upload("Sea", "Travel");
		mOther.signUp("me");
		follow(ann);
		Activity details = openFirstAlbum(mPhone.signedIn(mOther.context.getUserInfo()));
		// Opens the comment editor, whose text field gets the comment.
		click(details.findViewById(R.id.comment_btn));
		((TextView) details.findViewById(R.id.comment_edit)).setText("What a view");
		click(details.findViewById(R.id.send_comment));
		AppStart.save(details, "commented");
		// find scrolls the comment list to its end, where the new comment is.
		View mine = find(details, R.id.album_details_listview, "What a view");
		assertEquals(1, info(sea).getIntCommentNum());
		// The comment's text view sits two levels below the row that holds its delete button.
		click(((View) mine.getParent().getParent()).findViewById(R.id.delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		mPhone.frames(1500);
		assertEquals(null, find(details, R.id.album_details_listview, "What a view"));
		assertEquals(0, info(sea).getIntCommentNum());
	}

	@Test
	public void myAlbumPrivateThenPublicThenDeleted() throws Exception {
		// "me" uploads the only album, so the Me tab lists just that one.
		mOther.signUp("me");
		int mine = mOther.upload("Mine", "Family");
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		click(main.findViewById(R.id.tab_bar_me));
		// The Me tab is itself a TabActivity, whose current child holds the album grid.
		TabActivity me = (TabActivity) ((TabActivity) main).getCurrentActivity();
		AdapterView<?> albums = (AdapterView<?>) me.getCurrentActivity().findViewById(R.id.mine_album_grid);
		assertEquals(1, albums.getCount());
		albums.performItemClick(null, 0, 0);
		Activity details = mPhone.next();
		mPhone.frames(1500);
		click(details.findViewById(R.id.more_btn));
		AppStart.save(details, "more");
		// The more button opens a popup; the lock button toggles the album's public flag, first to
		// private.
		click(shadowOf(mPhone.app).getLatestPopupWindow().getContentView().findViewById(R.id.lock_btn));
		assertFalse(info(mine).getBooleanPublic());
		click(details.findViewById(R.id.more_btn));
		// A second toggle makes it public again.
		click(shadowOf(mPhone.app).getLatestPopupWindow().getContentView().findViewById(R.id.lock_btn));
		assertTrue(info(mine).getBooleanPublic());

		click(details.findViewById(R.id.more_btn));
		// Deleting asks for confirmation and then closes the details, back to main, whose grid is
		// empty.
		click(shadowOf(mPhone.app).getLatestPopupWindow().getContentView().findViewById(R.id.del_btn));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(main, mPhone.next());
		assertEquals(0, albums.getCount());
		// The deleted album no longer loads: the reply's arg1 is -211, not the 1 that the helpers
		// assert.
		mOther.context.requestShareInfo4Size("1,2,3,4", mine, VERSION, Config.Instance().getGMID());
		assertEquals(-211, mOther.await(112).arg1);
	}

	@Test
	public void reportAnAlbum() throws Exception {
		int ann = mOther.signUp("ann");
		int sea = mOther.upload("Sea", "Travel");
		mOther.signUp("me");
		follow(ann);
		Activity details = openFirstAlbum(mPhone.signedIn(mOther.context.getUserInfo()));
		click(details.findViewById(R.id.more_btn));
		click(shadowOf(mPhone.app).getLatestPopupWindow().getContentView().findViewById(R.id.flag_btn));
		// The flag button opens a screen for the report's text.
		Activity flag = mPhone.next();
		((TextView) flag.findViewById(R.id.flag_content)).setText("Not mine to share");
		AppStart.save(flag, "flag");
		click(flag.findViewById(R.id.btn_send));
		// Sending closes the report screen and returns to the details, and the server marks the
		// album flagged.
		assertEquals(details, mPhone.next());
		assertTrue(info(sea).getBooleanFlaged());
	}

	@Test
	public void anotherUsersProfileFollowAndUnfollow() throws Exception {
		int ann = mOther.signUp("ann");
		mOther.upload("Sea", "Travel");
		mOther.signUp("bob");
		// bob follows ann now, so ann's followers will list bob before "me" follows.
		follow(ann);
		mOther.signUp("me");
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		click(main.findViewById(R.id.tab_bar_hot));
		((AdapterView<?>) ((TabActivity) main).getCurrentActivity().findViewById(R.id.tab_tag_grid)).performItemClick(null, 0, 0);
		Activity hot = mPhone.next();
		mPhone.frames(1500);
		((AdapterView<?>) hot.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
		Activity details = mPhone.next();
		mPhone.frames(1500);
		click(details.findViewById(R.id.album_author));
		TabActivity profile = (TabActivity) mPhone.next();
		mPhone.frames(1500);
		AppStart.save(profile, "profile");
		assertEquals("ann", ((TextView) profile.findViewById(R.id.follow_name)).getText().toString());
		assertEquals(1, ((AdapterView<?>) profile.getCurrentActivity().findViewById(R.id.mine_album_grid)).getCount());
		View follow = profile.findViewById(R.id.follow_btn);
		// The button's selection and the server's following list must both show ann.
		click(follow);
		assertTrue(follow.isSelected());
		assertEquals("ann", following());
		click(profile.findViewById(R.id.follower));
		AppStart.save(profile, "followers");
		// The follower tab lists bob and, after the follow above, "me".
		assertTrue(find(profile, "bob") != null && find(profile, "me") != null);
		// the refresh button reloads the follower tab that shows
		mOther.signUp("carl");
		// carl follows ann after the profile has loaded, so carl shows only after a reload.
		follow(ann);
		// Back to "me" before the refresh, since the unfollow below acts as the signed-in user.
		as("me");
		click(profile.findViewById(R.id.refresh));
		assertNotNull(find(profile, "carl"));
		// Unfollowing deselects the button and empties the server's list of "me".
		click(follow);
		assertFalse(follow.isSelected());
		assertEquals("", following());
	}

	@Test
	public void myProfileAlbumsFollowersFollowingAndLikes() throws Exception {
		int bob = mOther.signUp("bob");
		int sea = mOther.upload("Sea", "Travel");
		// "me" is the second user; its upload follows the sign-up, so mine belongs to "me".
		int me = mOther.signUp("me");
		int mine = mOther.upload("Mine", "Family");
		follow(bob);
		like(sea);
		mOther.signUp("ann");
		// ann follows "me", so the follower tab of "me" lists ann.
		follow(me);
		// "me" again, so signedIn opens the profile of "me".
		as("me");
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		click(main.findViewById(R.id.tab_bar_me));
		TabActivity profile = (TabActivity) ((TabActivity) main).getCurrentActivity();
		AppStart.save(main, "me");
		// The first tab of the profile lists the albums of "me": just mine.
		assertEquals(mine, album((AdapterView<?>) profile.getCurrentActivity().findViewById(R.id.mine_album_grid), 0));
		click(profile.findViewById(R.id.follower));
		assertTrue(find(main, "ann") != null);
		click(profile.findViewById(R.id.following));
		assertTrue(find(main, "bob") != null);
		// The likes count opens the liked albums, in the same grid: bob's sea.
		click(profile.findViewById(R.id.my_likes_num));
		AppStart.save(main, "likes");
		assertEquals(sea, album((AdapterView<?>) profile.getCurrentActivity().findViewById(R.id.mine_album_grid), 0));
	}

	@Test
	public void messagesOfAFollowAndALikeFromTheirNotification() throws Exception {
		int me = mOther.signUp("me");
		int mine = mOther.upload("Mine", "Family");
		mOther.signUp("bob");
		// bob's follow and like become the two messages of "me".
		follow(me);
		like(mine);
		as("me");
		// the message service runs; the app's start asks for news, which the service notifies
		mPhone.services();
		Activity main = mPhone.signedIn(mOther.context.getUserInfo());
		List<Notification> news = shadowOf((NotificationManager) mPhone.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, news.size());
		TextView unread = (TextView) main.findViewById(R.id.tab_bar_newmessage);
		// The unread badge counts both messages.
		assertEquals("2", unread.getText().toString());
		// Opening the first notification's saved intent, as a tap would, brings MainActivity up on
		// its message tab.
		mPhone.open(shadowOf(news.get(0).contentIntent).getSavedIntent());
		Activity messages = mPhone.next();
		assertEquals(MainActivity.class, messages.getClass());
		mPhone.frames(1500);
		AppStart.save(messages, "messages");
		assertTrue(((TabActivity) messages).getCurrentActivity() instanceof TabMessage);
		assertTrue(messages.findViewById(R.id.tab_bar_message).isSelected());
		// Reading the messages hides the unread badge.
		assertEquals(View.GONE, unread.getVisibility());
		// The like message opens the liked album's details.
		click(find(messages, "bob liked your whip \"Mine\""));
		Activity details = mPhone.next();
		mPhone.frames(1500);
		assertEquals("Mine", ((TextView) details.findViewById(R.id.album_title)).getText().toString());
		details.onBackPressed();
		assertEquals(messages, mPhone.next());
		// Back on main, a tap on the message tab comes before the follow message is looked for.
		click(messages.findViewById(R.id.tab_bar_message));
		// The follow message opens bob's profile.
		click(find(messages, "bob started following you"));
		Activity profile = mPhone.next();
		mPhone.frames(1500);
		assertEquals("bob", ((TextView) profile.findViewById(R.id.follow_name)).getText().toString());
	}

	// ---- the app as the user starts it

	/** The album that the grid's tile at pos shows. */
	private static int album(AdapterView<?> grid, int pos) {
		// Read by reflection: the tile's item keeps the album id in its albumID field.
		return ReflectionHelpers.getField(grid.getItemAtPosition(pos), "albumID");
	}

	/** The stream's first album, tapped: its details. */
	private Activity openFirstAlbum(Activity main) throws Exception {
		// The stream is the current child of the main TabActivity.
		AdapterView<?> grid = (AdapterView<?>) ((TabActivity) main).getCurrentActivity().findViewById(R.id.album_grid);
		grid.performItemClick(null, 0, 0);
		Activity details = mPhone.next();
		mPhone.frames(1500);
		return details;
	}

	/** The text view under the activity's window that shows the text once the list is scrolled to its end; null if none. */
	private TextView find(Activity screen, int list, String text) throws InterruptedException {
		AdapterView<?> rows = (AdapterView<?>) screen.findViewById(list);
		// Selecting the last row makes the list lay out the rows at its end, which may not have
		// views before, so that the text search can reach them.
		rows.setSelection(rows.getCount() - 1);
		mPhone.frames(500);
		return find(screen, text);
	}

	/** The text view under the activity's window that shows the text; null if none. */
	private static TextView find(Activity screen, String text) {
		// A breadth-first walk: children are appended while the loop runs by index, so the list
		// grows until the whole tree is visited.
		List<View> views = new ArrayList<View>();
		views.add(screen.getWindow().getDecorView());
		for (int k = 0; k < views.size(); k++) {
			View v = views.get(k);
			// Only a shown view whose whole text equals text matches; the first such view in walk
			// order is returned.
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
				return (TextView) v;
			}
			for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
				views.add(((ViewGroup) v).getChildAt(c));
			}
		}
		return null;
	}

	/** A tap on the view, then the replies that it asks for. */
	private void click(View view) throws InterruptedException {
		// performClick returns false when the view has no click listener, so a tap that does
		// nothing fails here.
		assertTrue(view.performClick());
		mPhone.frames(1500);
	}

	/** A finger dragged dy pixels down (up when negative) over the view, then lifted. */
	private void drag(View view, int dy) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The drag starts at the view's centre on screen.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart each go a tenth of dy further; for dy -400 they reach y-40, y-80
		// and so on to y-400, where the lift happens at 220 ms.
		for (int k = 1; k <= 10; k++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x, y + dy * k / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
		mPhone.frames(1500);
	}

	// ---- what the other phones do

	/** Signs in on the other phone. */
	private void as(String name) throws Exception {
		// Signs mOther in under name with "pw " plus the name as password; arg1 of 1 means it
		// worked.
		assertEquals(1, mOther.signIn(name, "pw " + name).arg1);
	}

	/**
	 * Makes mOther's current user follow user on the server.
	 */
	private void follow(int user) throws Exception {
		mOther.context.requestAddFollow(user, VERSION, Config.Instance().getGMID());
		assertEquals(1, mOther.await(207).arg1);
	}

	private void subscribe(String tag) throws Exception {
		// the first page of tags holds the server's own
		mOther.context.requestTagsList(1, 0, 3, VERSION, 0, 30, Config.Instance().getGMID());
		// Subscribes to every tag of that name on the first page; a name not on that page gets no
		// subscription and no failure.
		for (GetTagsInfo t : (List<GetTagsInfo>) mOther.await(513).obj) {
			if (t.getName().equals(tag)) {
				mOther.context.requestAddTags(t.getTagsid(), VERSION, Config.Instance().getGMID());
				assertEquals(1, mOther.await(530).arg1);
			}
		}
	}

	/**
	 * Posts the comment as mOther's current user on the album, whose id is the share id.
	 */
	private void comment(int album, String text) throws Exception {
		CommentParam comment = new CommentParam();
		comment.setUserid(mOther.context.getUserId());
		comment.setShareid(album);
		comment.setComment(text);
		mOther.context.requestAddComment(comment, VERSION, Config.Instance().getGMID());
		assertEquals(1, mOther.await(150).arg1);
	}

	/** The album as the server shows it to the other phone's user. */
	private GetSNSAlbumInfo4SizeRes info(int album) throws Exception {
		mOther.context.requestShareInfo4Size("1,2,3,4", album, VERSION, Config.Instance().getGMID());
		return (GetSNSAlbumInfo4SizeRes) mOther.await(112).obj;
	}

	private void like(int album) throws Exception {
		mOther.context.requestLike(album, VERSION, Config.Instance().getGMID());
		assertEquals(1, mOther.await(203).arg1);
	}

	/** The names of those whom the other phone's user follows, as the server holds them. */
	private String following() throws Exception {
		mOther.context.requestGetFollowing(mOther.context.getUserId(), 0, 10, true, VERSION, Config.Instance().getGMID());
		StringBuilder names = new StringBuilder();
		// Joins usernames with commas in the reply's order; empty when the user follows no one.
		for (FollowerInfo f : (List<FollowerInfo>) mOther.await(209).obj) {
			names.append(names.length() == 0 ? "" : ",").append(f.getUsername());
		}
		return names.toString();
	}

	/** The names of the other phone's user's tags, as the server holds them. */
	private String myTags() throws Exception {
		mOther.context.requestMyTagList(mOther.context.getUserId(), Config.Instance().getGMID(), VERSION);
		StringBuilder names = new StringBuilder();
		// Joins tag names with commas; empty when the user has no tags.
		for (GetTagsInfo t : (List<GetTagsInfo>) mOther.await(533).obj) {
			names.append(names.length() == 0 ? "" : ",").append(t.getName());
		}
		return names.toString();
	}
}
