/*
 * Exercises the discussion topic screens against the test server: topics and comments are seeded
 * by posting to the feed endpoints under category 3, the second account logs in, and the screens
 * are launched and driven. Results are checked on the screens, on the server, and in
 * TopicInfoDbHelper's cached topic list, which refreshes, paging, comments and likes are expected
 * to update. topicList waits out the refresh the page runs shortly after it shows, so a test's own
 * refresh or page load does not overlap it.
 */
package cn.sydatro.tortoise.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.db.TopicInfoDbHelper;
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.ui.basic.AlbumActivity;
import cn.sydatro.tortoise.ui.homepage.discuss.DiscussActivity;
import cn.sydatro.tortoise.ui.homepage.discuss.TopicCommentActivity;
import cn.sydatro.tortoise.ui.homepage.discuss.TopicDetailActivity;
import cn.sydatro.tortoise.ui.plusmenu.PublishActivity;
import cn.sydatro.tortoise.ui.plusmenu.TopicPublishActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.StubServer;

/** Discussion topics: the list, detail and comments, comment, like and publish. */
public class DiscussTest extends AppTestBase {

    private static final String FEED = "http://www.snsapp.example:8080/sns/v1/feed/";

    /** Another user starts a topic on the server, as another phone would. */
    private static void postTopic(String userId, String title, String sourceId) throws Exception {
        // Each topic is cid 3; sourceId names an image, or is empty for none; the values are
        // pasted unescaped, so they must not contain quotes.
        post(FEED + "add", "{\"userId\":\"" + userId + "\",\"cid\":3,\"title\":\"" + title
                + "\",\"text\":\"about " + title + "\",\"sourceId\":\"" + sourceId + "\"}");
    }

    /** Bob is on the server with one topic; the test user is logged in on this phone. */
    private String bobAndMe() throws Exception {
        // Bob's account exists only on the server; the second account is the one logged in on this
        // phone.
        String bob = registerOnServer("13800000001", "pass01", "Bob");
        registerOnServer("13800000002", "pass02", "Me");
        logIn("13800000002", "pass02");
        // The empty loop drains every intent recorded so far, so later nextStarted calls see only
        // the test's own taps.
        while (nextStarted() != null) {
        }
        return bob;
    }

    private static int rows(ListView list) {
        // Reads the list's own count, which includes header and footer views; e.g. 20 topics plus
        // a footer give 21 - 1 = 20.
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    private static TopicBean cached(int i) {
        // The tests expect index 0 of the cache to be the newest topic.
        return TopicInfoDbHelper.getInstance().getTopicList().get(i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the topic list page and waits for its first page. */
    private static ListView topicList(int expected) throws Exception {
        ListView list = launch(DiscussActivity.class, new Intent()).findViewById(R.id.discuss_list);
        waitFor(expected + " topics", () -> rows(list) == expected);
        // The page refreshes itself 100 ms after it shows; let that pull run out before going on.
        PtrFrameLayout frame = list.getRootView().findViewById(R.id.load_more_list_view_ptr_frame);
        // The counter forces more than ten polls before isRefreshing is trusted, so the delayed
        // pull has had time to start; steps passes 10 on the eleventh call.
        int[] steps = {0};
        waitFor("the refresh on show", () -> ++steps[0] > 10 && !frame.isRefreshing());
        return list;
    }

    /** Taps the first row of the list and opens the screen it asks for. */
    private static TopicDetailActivity openFirst(ListView list) {
        // The row built at position 0 is passed as the clicked view, and the intent its listener
        // starts is launched as the detail.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return launch(TopicDetailActivity.class, nextStarted());
    }

    @Test
    public void browseTopicsNewestFirstRefreshLoadMoreCachedAndRowsOpen() throws Exception {
        String bob = bobAndMe();
        // 21 topics, t0 to t20, so a page of 20 leaves t0 for the next page; only the newest, t20,
        // has an image.
        for (int i = 0; i < 21; i++) {
            postTopic(bob, "t" + i, i == 20 ? "img1" : "");
        }
        ListView list = topicList(20);
        assertEquals("t20", ((TopicBean) list.getItemAtPosition(0)).getTitle());
        list.getAdapter().getView(20, null, list).performClick(); // the load-more footer
        waitFor("the next page", () -> rows(list) == 21);
        assertEquals("t0", ((TopicBean) list.getItemAtPosition(20)).getTitle());
        // The cache holds both pages, 21 topics.
        assertEquals(21, TopicInfoDbHelper.getInstance().getTopicList().size());
        logInAgain("13800000002", "pass02"); // the login screen a guest's tap opens reloads the first page
        // After the new login the list holds only the first page of 20 again.
        waitFor("the first page again", () -> rows(list) == 20);

        postTopic(bob, "fresh", "");
        // The pull the page runs each time it shows (a drag ends in the same onRefreshBegin).
        ((PtrFrameLayout) list.getRootView().findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh();
        waitFor("the refreshed list", () -> "fresh".equals(((TopicBean) list.getItemAtPosition(0)).getTitle()));
        // The refresh also writes the new topic to the front of the cache.
        assertEquals("fresh", cached(0).getTitle());

        // With fresh at row 0, row 1 is t20, the only topic with an image, so its grid has a cell
        // to tap.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 0);
        Intent detail = nextStarted();
        assertEquals("cn.sydatro.tortoise.discuss.TOPICDETAIL", detail.getAction());
        assertEquals("t20", ((TopicBean) detail.getSerializableExtra("topicBean")).getTitle());
        row.findViewById(R.id.sns_head).performClick();
        assertEquals(bob, nextStarted().getStringExtra("friendUserId"));
        GridView grid = row.findViewById(R.id.sns_photo_gridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.photo_iv).performClick();
        assertEquals(AlbumActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void topicDetailShowsHeaderAndServerComments() throws Exception {
        String bob = bobAndMe();
        postTopic(bob, "shells", "");
        ListView list = topicList(1);
        String feedId = ((TopicBean) list.getItemAtPosition(0)).getFeedId();
        // Both comments carry an image id, so their rows get photo grids.
        post(FEED + bob + "/comment/" + feedId, "{\"text\":\"first\",\"sourceId\":\"img1\"}");
        post(FEED + bob + "/comment/" + feedId, "{\"text\":\"second\",\"sourceId\":\"img1\"}");
        TopicDetailActivity detail = openFirst(list);
        // The count label reaching 2 is the sign that the comments loaded.
        waitFor("two comments", () -> text(detail, R.id.sns_comment_count_tv).equals("2"));
        ListView comments = detail.findViewById(R.id.feed_detail_list);
        GridView photos = comments.getAdapter().getView(1, null, comments).findViewById(R.id.sns_photo_gridView);
        photos.getAdapter().getView(0, null, photos); // the comment's photo is drawn
        assertEquals("shells", text(detail, R.id.sns_msg_title));
        assertEquals("about shells", text(detail, R.id.sns_msg));
        assertEquals("Bob", text(detail, R.id.sns_displayname));
    }

    @Test
    public void commentInlineAndFromTheCommentScreen() throws Exception {
        String bob = bobAndMe();
        postTopic(bob, "shells", "");
        ListView list = topicList(1);
        TopicDetailActivity detail = openFirst(list);
        click(detail, R.id.comment_layout);
        type(detail, R.id.comment_edittext, "nice shell");
        click(detail, R.id.send_btn);
        // The inline comment raises both the detail's count and the count on the list row's
        // TopicBean.
        waitFor("one comment", () -> text(detail, R.id.sns_comment_count_tv).equals("1"));
        waitFor("the list's count", () -> ((TopicBean) list.getItemAtPosition(0)).getCommentCount() == 1);

        TopicBean topic = (TopicBean) list.getItemAtPosition(0);
        TopicCommentActivity screen = launch(TopicCommentActivity.class,
                new Intent("cn.sydatro.tortoise.discuss.TOPICDCOMMENT").putExtra("topicBean", topic));
        type(screen, R.id.comment_content_et, "x".repeat(260)); // a long paste is cut at 250
        // The field keeps 250 of the 260 characters and the counter label shows 250.
        assertEquals(250, text(screen, R.id.comment_content_et).length());
        assertEquals("250", text(screen, R.id.text_size_tv));
        type(screen, R.id.comment_content_et, "from the comment screen");
        click(screen, R.id.right_btn);
        waitFor("the comment screen closing", screen::isFinishing);
        // The second comment raises the open detail and the cache to 2, and the server holds its
        // text.
        waitFor("two comments", () -> text(detail, R.id.sns_comment_count_tv).equals("2"));
        assertEquals(2, cached(0).getCommentCount());
        assertTrue(post(FEED + "detail/x/" + topic.getFeedId(), null).contains("from the comment screen"));
    }

    @Test
    public void likeThenUnlikeATopic() throws Exception {
        String bob = bobAndMe();
        postTopic(bob, "shells", "");
        TopicDetailActivity detail = openFirst(topicList(1));
        click(detail, R.id.like_layout);
        waitFor("liked", () -> text(detail, R.id.blog_feed_liked_tv).equals("取消赞"));
        assertEquals("1", text(detail, R.id.sns_liked_count_tv));
        // The like state and count are written to the cached topic as well as shown.
        assertEquals(1, cached(0).getIsLiked());
        assertEquals(1, cached(0).getLikeCount());
        click(detail, R.id.like_layout);
        waitFor("unliked", () -> text(detail, R.id.blog_feed_liked_tv).equals("赞"));
        assertEquals("0", text(detail, R.id.sns_liked_count_tv));
        assertEquals(0, cached(0).getIsLiked());
    }

    /** Opens the topic screen from the plus menu, writes the topic, picks the photo and publishes. */
    private static TopicPublishActivity publish(String title, File photo) {
        // The plus menu's topic button starts the topic publish screen.
        click(launch(PublishActivity.class, new Intent("cn.sydatro.tortoise.PUBLISH")), R.id.publish_topic);
        TopicPublishActivity publish = launch(TopicPublishActivity.class, nextStarted());
        type(publish, R.id.sns_publish_title_et, title);
        type(publish, R.id.sns_publish_et, "hello tortoises");

        // Mounted storage lets the photo cell open the chooser; its item 0 starts the pick, which
        // is answered with the file's URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView photos = publish.findViewById(R.id.photo_gridView);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the gallery
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The screen is returned without waiting, so callers wait for it to finish.
        click(publish, R.id.right_btn);
        return publish;
    }

    @Test
    public void publishATopicWithAPhotoFromThePlusMenu() throws Exception {
        bobAndMe();
        File png = File.createTempFile("shell", ".png");
        // Fixed bytes written to a .png temp file serve as the picked photo.
        Files.write(png.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAf"
                + "FcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        TopicPublishActivity publish = publish("my first topic", png);
        waitFor("the publish screen closing", publish::isFinishing);

        TopicBean topic = (TopicBean) topicList(1).getItemAtPosition(0);
        assertEquals("my first topic", topic.getTitle());
        assertEquals("hello tortoises", topic.getText());
        // The topic's sourceId names the uploaded file, and the file server returns non-empty
        // content for it.
        assertFalse(post("http://files.example:8080/italk-ofs/downloadfile?fileId=" + topic.getSourceId(), null)
                .isEmpty());
        // The topic must not leak into the blog category 1.
        assertTrue(post(FEED + "list", "{\"cid\":\"1\"}").contains("\"infos\":[]"));
    }

    /** A photo that can't be uploaded counts as failed: the topic goes out without it and the screen closes. */
    @Test
    public void aFailedPhotoUploadStillEndsThePublish() throws Exception {
        bobAndMe();
        TopicPublishActivity publish = publish("no photo after all", new File("/nonexistent/shell.png"));
        waitFor("the publish screen closing", publish::isFinishing);
        // The topic is listed with its title even though its photo never uploaded.
        assertEquals("no photo after all", ((TopicBean) topicList(1).getItemAtPosition(0)).getTitle());
    }

    /** A comment the server did not take leaves the cached comment count as it was. */
    @Test
    public void failedCommentLeavesTheCachedCount() throws Exception {
        String bob = bobAndMe();
        postTopic(bob, "shells", "");
        TopicBean topic = (TopicBean) topicList(1).getItemAtPosition(0);
        Intent intent = new Intent("cn.sydatro.tortoise.discuss.TOPICDCOMMENT").putExtra("topicBean", topic);

        TopicCommentActivity screen = launch(TopicCommentActivity.class, intent);
        server.stop(); // no answer at all
        type(screen, R.id.comment_content_et, "lost");
        click(screen, R.id.right_btn);
        // First failure: no server answers at all.
        waitFor("the failure toast", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast, so the next wait only passes on a new failure toast.
        ShadowToast.reset();
        server = StubServer.start(); // a server that does not know the topic
        click(screen, R.id.right_btn);
        waitFor("the refusal toast", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure closes the screen or raises the cached count.
        assertFalse(screen.isFinishing());
        assertEquals(0, cached(0).getCommentCount());
    }
}
