package com.arcsoft.snsalbum.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Message;

import com.arcsoft.snsalbum.TestClient;
import com.arcsoft.snsalbum.TestServer;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.data.CommentInfo;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.FollowerInfo;
import com.arcsoft.snsalbum.engine.data.FriendsInfo;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.param.CommentParam;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;
import com.arcsoft.snsalbum.engine.res.LoginRes;
import com.arcsoft.snsalbum.engine.res.NewActivityResV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AlbumServer;

/**
 * The server jobs through SNSAlbumContext as the screens call it, against the server stand-in on
 * loopback, which the app finds through host.xml.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ServerJobsTest {
	private static final String VERSION = "2.0.1";
	private AlbumServer mServer;
	private TestClient mClient;
	private SNSAlbumContext mContext;
	private String mGmid;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		mServer = TestServer.start(app);
		Config.Instance().init(app);
		mGmid = Config.Instance().getGMID();
		mClient = TestClient.another(app);
		mContext = mClient.context;
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void registerThenSignInAndTheRefusals() throws Exception {
		Message in = signUp("ann");
		LoginRes res = (LoginRes) in.obj;
		assertEquals("ann@a.example", res.getEmail());
		assertEquals("ann", res.getFirstname());
		assertEquals(1, in.arg2);
		assertEquals(res.getIntUserid(), mContext.getUserId());

		assertEquals(-206, mClient.signIn("ann", "wrong").arg1);
		assertEquals(1, mClient.signIn("ann", "pw ann").arg1);
		assertEquals(0, mClient.signIn("ann", "pw ann").arg2);
		assertEquals(-204, mClient.register("ann", "pw ann").arg1);
	}

	@Test
	public void savedTagsAreMyTags() throws Exception {
		signUp("bea");
		mContext.requestTagsList(1, 0, 3, VERSION, 0, 30, mGmid);
		List<GetTagsInfo> tags = (List<GetTagsInfo>) mClient.await(513).obj;
		mContext.requestSaveMyTags(tags.get(0).getTagsid() + "," + tags.get(2).getTagsid(), VERSION, mGmid);
		assertEquals(1, mClient.await(515).arg1);

		mContext.requestMyTagList(mContext.getUserId(), mGmid, VERSION);
		List<GetTagsInfo> mine = (List<GetTagsInfo>) mClient.await(533).obj;
		assertEquals(Arrays.asList(tags.get(0).getName(), tags.get(2).getName()),
				Arrays.asList(mine.get(0).getName(), mine.get(1).getName()));
	}

	@Test
	public void uploadedAlbumReachesItsOwnerAndFollowersUntilPrivate() throws Exception {
		int ann = id(signUp("ann"));
		signUp("bob");
		mContext.requestAddFollow(ann, VERSION, mGmid);
		assertEquals(1, mClient.await(207).arg1);
		mClient.signIn("ann", "pw ann");
		int album = mClient.upload("Trip", "beach");

		mContext.requestUserShareList(ann, 1, 3, 0, 12, true, VERSION, mGmid);
		assertEquals("Trip", ((List<FindWhipsInfo>) mClient.await(107).obj).get(0).getTitle());
		mClient.signIn("bob", "pw bob");
		assertTrue(stream().contains(album));

		mClient.signIn("ann", "pw ann");
		mContext.requestSetPrivate(album, ann, 0, VERSION, mGmid);
		assertEquals(1, mClient.await(411).arg1);
		mClient.signIn("bob", "pw bob");
		assertTrue(stream().isEmpty());
	}

	@Test
	public void likeAndCommentShowInTheDetailsUntilTheCommentIsDeleted() throws Exception {
		signUp("ann");
		int album = mClient.upload("Trip", "beach");
		signUp("bob");
		mContext.requestLike(album, VERSION, mGmid);
		assertEquals(1, mClient.await(203).arg1);
		CommentParam comment = new CommentParam();
		comment.setUserid(mContext.getUserId());
		comment.setShareid(album);
		comment.setComment("Nice trip & sea");
		mContext.requestAddComment(comment, VERSION, mGmid);
		assertEquals(1, mClient.await(150).arg1);

		GetSNSAlbumInfo4SizeRes details = details(album);
		assertTrue(details.getBooleanLiked());
		assertEquals(1, details.getIntLikeNum());
		assertEquals(1, details.getIntCommentNum());
		List<CommentInfo> comments = comments(album);
		assertEquals("Nice trip & sea", comments.get(0).getContent());

		mContext.requestDeleteComment(comments.get(0).getIntCommentid(), comments.get(0).getIntAuthorid());
		assertEquals(1, mClient.await(154).arg1);
		assertTrue(comments(album).isEmpty());
		assertEquals(0, details(album).getIntCommentNum());
	}

	@Test
	public void followShowsInBothListsAndIsReportedOnce() throws Exception {
		int ann = id(signUp("ann"));
		int bob = id(signUp("bob"));
		mContext.requestAddFollow(ann, VERSION, mGmid);
		assertEquals(1, mClient.await(207).getData().getInt("count"));
		mContext.requestGetFollowing(bob, 0, 10, true, VERSION, mGmid);
		assertEquals("ann", ((List<FollowerInfo>) mClient.await(209).obj).get(0).getUsername());
		mContext.requestGetFollower(ann, 0, 10, true, VERSION, mGmid);
		assertEquals("bob", ((List<FollowerInfo>) mClient.await(210).obj).get(0).getUsername());

		mClient.signIn("ann", "pw ann");
		mContext.requestNewActivity(ann, VERSION, mGmid);
		NewActivityResV2 news = (NewActivityResV2) mClient.await(301).obj;
		assertEquals(1, news.getIntNum());
		assertTrue(news.getLists().get(0).getMsg().contains("bob"));
		mContext.requestNewActivity(ann, VERSION, mGmid);
		assertEquals(0, ((NewActivityResV2) mClient.await(301).obj).getIntNum());
	}

	@Test
	public void findsUsersByNameAndByEmail() throws Exception {
		signUp("ann");
		signUp("cora");
		mContext.requestFindByName("AN", 0, 10, VERSION, mGmid);
		List<FriendsInfo> found = (List<FriendsInfo>) mClient.await(500).obj;
		assertEquals(1, found.size());
		assertEquals("ann", found.get(0).getUsername());
		mContext.requestFindByEmail("x@b.example,ann@a.example", VERSION, mGmid);
		assertEquals("ann", ((List<FriendsInfo>) mClient.await(501).obj).get(0).getUsername());
	}

	/** Registers, then signs in with the same address and password, as Register hands on. */
	private Message signUp(String name) throws InterruptedException {
		assertEquals(1, mClient.register(name, "pw " + name).arg1);
		Message in = mClient.signIn(name, "pw " + name);
		assertEquals(1, in.arg1);
		return in;
	}

	private static int id(Message signedIn) {
		return ((LoginRes) signedIn.obj).getIntUserid();
	}

	private List<Integer> stream() throws InterruptedException {
		mContext.requestWhipStreamList(1, 1, 1, 3, 0, 12, true, VERSION, mGmid);
		List<Integer> ids = new ArrayList<Integer>();
		for (FindWhipsInfo album : (List<FindWhipsInfo>) mClient.await(109).obj) {
			ids.add(album.getIntShareid());
		}
		return ids;
	}

	private GetSNSAlbumInfo4SizeRes details(int album) throws InterruptedException {
		mContext.requestShareInfo4Size("1,2,3,4", album, VERSION, mGmid);
		return (GetSNSAlbumInfo4SizeRes) mClient.await(112).obj;
	}

	private List<CommentInfo> comments(int album) throws InterruptedException {
		mContext.requestComments(album, 0, 30, true, VERSION, mGmid);
		return (List<CommentInfo>) mClient.await(151).obj;
	}
}
