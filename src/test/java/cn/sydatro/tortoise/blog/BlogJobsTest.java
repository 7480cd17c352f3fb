/*
 * Drives the blog screens end to end under Robolectric against the test server that post talks to.
 * Accounts, pets and feeds are seeded on the server, the user logs in through the app, and the
 * screens are then launched and driven by taps and typing. Server replies and delayed posts land
 * on the paused main looper, so every check waits through settle, which advances the looper clock
 * in 200 ms steps until the condition holds. A screen started by a tap is read back with
 * nextStarted and launched with that intent, so each step depends on the intent the previous
 * screen fired.
 */
package cn.sydatro.tortoise.blog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.db.PetsDbHelper;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.ui.MainTabActivity;
import cn.sydatro.tortoise.ui.basic.AlbumActivity;
import cn.sydatro.tortoise.ui.homepage.blog.BlogFeedCommentActivity;
import cn.sydatro.tortoise.ui.homepage.blog.BlogFeedDetailActivity;
import cn.sydatro.tortoise.ui.homepage.blog.BlogFeedListActivity;
import cn.sydatro.tortoise.ui.homepage.blog.BlogFeedPublishActivity;
import cn.sydatro.tortoise.ui.plusmenu.PublishActivity;
import cn.sydatro.tortoise.ui.plusmenu.SuggestActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pets blog jobs: feed list, detail, comments, likes, publishing, viewer, suggestion. */
public class BlogJobsTest extends AppTestBase {

    /**
     * Base path of the feed endpoints; addFeed and feeds append their path to it.
     */
    private static final String SNS = "http://www.snsapp.example:8080/sns/v1/";

    /** Idles the main looper with its clock running (delayed posts) until the condition holds. */
    static void settle(String what, BooleanSupplier condition) throws InterruptedException {
        // Each poll advances the main looper clock by 200 ms, so handler posts delayed up to that
        // long run before the condition is read.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** Registers and logs in through the login screen, then opens the main tabs it starts; returns the userId. */
    static String login(String account, String nickname, boolean withPet) throws Exception {
        // The account must exist on the server before the login screen can sign it in.
        String userId = registerOnServer(account, "pw", nickname);
        // The pet is added on the server before login, so the app can load it with the account;
        // the publish tests need it.
        if (withPet) {
            post("http://www.snsdemo.example:8080/sns/v1/pet/add", "{\"userId\":\"" + userId + "\",\"petName\":\"Tor\"}");
        }
        launch(MainTabActivity.class, logIn(account, "pw"));
        // Without a pet the condition is true at once; with one, the wait lasts until this user's
        // pet list is in the local database.
        settle("the pets", () -> !withPet || PetsDbHelper.getInstance().getPetInfoList(userId) != null);
        return userId;
    }

    static void addFeed(String userId, String text) throws Exception {
        // Every feed goes to cid 1, the category the feed list reads; the text is pasted into the
        // JSON unescaped, so it must not contain quotes or backslashes.
        post(SNS + "feed/add", "{\"userId\":\"" + userId + "\",\"cid\":1,\"text\":\"" + text + "\"}");
    }

    static String feeds(int cid) throws Exception {
        // Returns the raw JSON reply for up to 50 feeds of the cid, which callers search as text.
        return post(SNS + "feed/list", "{\"cid\":\"" + cid + "\",\"count\":50}");
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Rows shown, header and footer excluded. */
    static int rows(ListView list) {
        // A list with no adapter yet counts as empty, so a wait can poll before the first load;
        // e.g. 20 feeds plus the load-more footer give a count of 21 and 20 rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    static BlogBean feedRow(ListView list, int position) {
        return (BlogBean) list.getAdapter().getItem(position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the detail of the list's first feed, as tapping its row does. */
    static BlogFeedDetailActivity openFirst() throws Exception {
        BlogFeedListActivity feeds = launch(BlogFeedListActivity.class, new Intent());
        ListView list = list(feeds, R.id.sns_facebook_list);
        settle("the feed list", () -> rows(list) > 0);
        // The click at position 0 fires the row listener, which starts the detail; launching that
        // intent gives the detail the same extras a real tap would.
        list.performItemClick(null, 0, 0);
        return launch(BlogFeedDetailActivity.class, nextStarted());
    }

    @Test
    public void feedListPagesByTimeRefreshesAndOpensRowAvatarAndImage() throws Exception {
        // 25 feeds, so a first page of 20 leaves 5 for the next page.
        String bob = registerOnServer("13800000002", "pw", "Bob");
        for (int i = 1; i <= 25; i++) {
            addFeed(bob, "feed " + i);
        }
        login("13800000001", "Ann", false);
        BlogFeedListActivity feeds = launch(BlogFeedListActivity.class, new Intent());
        ListView list = list(feeds, R.id.sns_facebook_list);
        PtrFrameLayout pull = (PtrFrameLayout) feeds.findViewById(R.id.load_more_list_view_ptr_frame);
        // The wait also needs the pull-to-refresh to stop, so the first load cannot overlap the
        // later refresh.
        settle("the first page", () -> rows(list) == 20 && !pull.isRefreshing());
        // Newest first: the last feed added, feed 25, is row 0.
        assertEquals("feed 25", feedRow(list, 0).getText());

        // The footer is the load-more control: the next page is the feeds older than the last row.
        list.getAdapter().getView(20, null, list).performClick();
        // The next page appends the 5 older feeds, giving 25 rows with feed 1 last.
        settle("the next page", () -> rows(list) == 25);
        assertEquals("feed 1", feedRow(list, 24).getText());

        // Pulling down brings the newest again; the list is kept in the user's database.
        addFeed(bob, "newest");
        pull.autoRefresh();
        settle("the refreshed list", () -> "newest".equals(feedRow(list, 0).getText()));
        // With the server gone, the new screen can only fill from the database; the test expects a
        // full page of 20 rows there.
        server.stop();
        BlogFeedListActivity cached = launch(BlogFeedListActivity.class, new Intent());
        settle("the cached list", () -> rows(list(cached, R.id.sns_facebook_list)) == 20);

        // The row is built from the first screen's list, which still shows the refreshed feeds
        // with newest at row 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.sns_displayname)).getText().toString());
        // A row tap passes the whole BlogBean to the detail as the blogBean extra.
        list.performItemClick(row, 0, 0);
        assertEquals("newest", ((BlogBean) nextStarted().getSerializableExtra("blogBean")).getText());
        // The avatar tap passes the author's userId as friendUserId.
        row.findViewById(R.id.sns_head).performClick();
        assertEquals(bob, nextStarted().getStringExtra("friendUserId"));
    }

    @Test
    public void detailShowsCommentsAndInlineCommentRaisesTheCount() throws Exception {
        String bob = registerOnServer("13800000002", "pw", "Bob");
        addFeed(bob, "hello");
        // No one is logged in yet, so the guest's tap on the comment area starts the login action
        // instead of opening a comment box.
        BlogFeedDetailActivity guestView = openFirst();
        click(guestView, R.id.comment_layout);
        assertEquals("cn.sydatro.tortoise.LOGIN", nextStarted().getAction());

        login("13800000001", "Ann", false);
        // The greedy leading (?s).* makes the group capture the last feedId in the reply; with one
        // feed on the server that is the only one.
        String feedId = feeds(1).replaceAll("(?s).*\"feedId\":\"([^\"]+)\".*", "$1");
        // The comment is posted on the server under the author's id and the feed id.
        post(SNS + "feed/" + bob + "/comment/" + feedId, "{\"text\":\"first\"}");
        BlogFeedDetailActivity detail = openFirst();
        ListView comments = list(detail, R.id.feed_detail_list);
        settle("the comments", () -> rows(comments) == 1);
        assertEquals("hello", ((TextView) detail.findViewById(R.id.sns_msg)).getText().toString());

        // The tap opens the inline comment box; sending adds a second row and the count label
        // reads 2.
        click(detail, R.id.comment_layout);
        type(detail, R.id.comment_edittext, "nice shell");
        click(detail, R.id.send_btn);
        settle("the new comment", () -> rows(comments) == 2);
        assertEquals("2", text(detail, R.id.sns_comment_count_tv));
        // The detail endpoint shows the comment reached the server, not only the local list.
        assertTrue(post(SNS + "feed/detail/x/" + feedId, null).contains("nice shell"));
    }

    @Test
    public void commentScreenStartedByItsActionStoresTheComment() throws Exception {
        String ann = login("13800000001", "Ann", false);
        addFeed(ann, "mine");
        BlogFeedDetailActivity detail = openFirst();
        // The comment screen is started by its action, with the feed copied from the detail's
        // intent.
        Intent intent = new Intent("cn.sydatro.tortoise.BLOG_FEED_COMMENT_ACTIVITY");
        intent.putExtra("blogBean", detail.getIntent().getSerializableExtra("blogBean"));
        BlogFeedCommentActivity comment = launch(BlogFeedCommentActivity.class, intent);
        type(comment, R.id.comment_content_et, "from the comment screen");
        click(comment, R.id.right_btn);
        settle("the comment screen to close", comment::isFinishing);

        // The detail was left open and must pick up the new comment without being launched again.
        ListView comments = list(detail, R.id.feed_detail_list);
        settle("the comment in the detail", () -> rows(comments) == 1);
        assertEquals("1", text(detail, R.id.sns_comment_count_tv));
    }

    @Test
    public void likeAndUnlikeStayOnTheNextLoad() throws Exception {
        String bob = registerOnServer("13800000002", "pw", "Bob");
        addFeed(bob, "like me");
        login("13800000001", "Ann", false);
        BlogFeedDetailActivity detail = openFirst();
        // The like label starts at its unliked text; a tap flips it and raises the count to 1.
        assertEquals("赞", text(detail, R.id.blog_feed_liked_tv));
        click(detail, R.id.like_layout);
        settle("the like", () -> "取消赞".equals(text(detail, R.id.blog_feed_liked_tv)));
        assertEquals("1", text(detail, R.id.sns_liked_count_tv));

        // A fresh detail loads the state again, so the like must have been stored, not only shown.
        BlogFeedDetailActivity again = openFirst();
        assertEquals("取消赞", text(again, R.id.blog_feed_liked_tv));
        assertEquals("1", text(again, R.id.sns_liked_count_tv));
        click(again, R.id.like_layout);
        settle("the unlike", () -> "赞".equals(text(again, R.id.blog_feed_liked_tv)));
        assertEquals("0", text(again, R.id.sns_liked_count_tv));
        // A third open shows the unlike was stored too.
        assertEquals("赞", text(openFirst(), R.id.blog_feed_liked_tv));
    }

    /** A small image in the phone's gallery. */
    static File png() throws Exception {
        File image = File.createTempFile("pick", ".png");
        // An 8 by 8 RGB image written as PNG; its bytes are later compared with the downloaded
        // copy.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        return image;
    }

    /** Picks a photo through the grid's add cell and the gallery, handing back the system's answer. */
    static void pickPhoto(BlogFeedPublishActivity publish, File image) {
        GridView grid = (GridView) publish.findViewById(R.id.photo_gridView);
        // Empties the recorded started-for-result intents, so the next one read is the gallery
        // pick.
        while (shadowOf(publish).getNextStartedActivityForResult() != null) {
            // Drops the screens started before, which the host records in the same list.
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its card in
        // Position 0 is the add cell; its tap shows a chooser whose item 0 must start ACTION_PICK.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file's URI comes back as an OK result, as a gallery would return it.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void publishWithPhotoShowsOnTopAndTheImageOpensFullScreen() throws Exception {
        // The user needs a pet, or the publish sends them to add one.
        login("13800000001", "Ann", true);
        File image = png();

        // The plus menu's blog button starts the publish screen.
        launch(PublishActivity.class, new Intent("cn.sydatro.tortoise.PUBLISH")).findViewById(R.id.publish_blog).performClick();
        BlogFeedPublishActivity publish = launch(BlogFeedPublishActivity.class, nextStarted());
        type(publish, R.id.sns_publish_et, "my tortoise");
        pickPhoto(publish, image);
        click(publish, R.id.right_btn);
        settle("the publish", publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        BlogFeedListActivity feeds = launch(BlogFeedListActivity.class, new Intent());
        ListView list = list(feeds, R.id.sns_facebook_list);
        settle("the new feed", () -> rows(list) == 1);
        // The feed's sourceId is the uploaded file's id, used for the viewer's list and the local
        // file path.
        String fileId = feedRow(list, 0).getSourceId();
        assertEquals("my tortoise", feedRow(list, 0).getText());

        // Tapping the image opens the viewer, which downloads the image back; a tap closes it.
        View cell = ((GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.sns_photo_gridView))
                .getAdapter().getView(0, null, list);
        cell.findViewById(R.id.photo_iv).performClick();
        Intent viewer = nextStarted();
        // The viewer gets exactly that one file id in its image list.
        assertEquals(Collections.singletonList(fileId),
                ((AlbumActivity.ImageData) viewer.getSerializableExtra("image_list")).mList);
        AlbumActivity album = launch(AlbumActivity.class, viewer);
        File saved = new File(cn.sydatro.tortoise.utils.FilePathUtils.getInstance().getBlogPicPath(fileId));
        // The viewer saves the download under the blog picture path for the id; equal bytes prove
        // the upload and download round trip is exact.
        settle("the downloaded image", saved::exists);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved.toPath()));
        album.findViewById(R.id.chat_image_layout).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void publishWithoutPetSendsTheUserToAddOne() throws Exception {
        login("13800000001", "Ann", false);
        BlogFeedPublishActivity noPet = launch(BlogFeedPublishActivity.class, new Intent());
        type(noPet, R.id.sns_publish_et, "no pet yet");
        click(noPet, R.id.right_btn);
        // The assertion runs right after the click, so the add-pet screen must start within the
        // click itself.
        assertEquals("cn.sydatro.tortoise.NEWPETS", nextStarted().getAction());
    }

    @Test
    public void publishWithoutPhotoSendsTheTextOnOneLineForThePet() throws Exception {
        login("13800000001", "Ann", true);
        BlogFeedPublishActivity text = launch(BlogFeedPublishActivity.class, new Intent());
        // The newline must arrive on the server as a space, and the feed must carry a petId
        // starting with p.
        type(text, R.id.sns_publish_et, "line one\nline two");
        click(text, R.id.right_btn);
        settle("the text publish", text::isFinishing);
        String feed = feeds(1);
        assertTrue(feed, feed.contains("\"text\":\"line one line two\"") && feed.contains("\"petId\":\"p"));
    }

    @Test
    public void failedUploadEndsThePublishInsteadOfHanging() throws Exception {
        login("13800000001", "Ann", true);
        File image = png();
        BlogFeedPublishActivity photo = launch(BlogFeedPublishActivity.class, new Intent());
        pickPhoto(photo, image);
        server.stop(); // the network is gone
        click(photo, R.id.right_btn);
        // The failed upload must still finish the screen and show the failure toast.
        settle("the failed publish to end", photo::isFinishing);
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestionIsStoredAsAnAdviceFeed() throws Exception {
        String ann = login("13800000001", "Ann", false);
        launch(PublishActivity.class, new Intent("cn.sydatro.tortoise.PUBLISH")).findViewById(R.id.publish_suggest).performClick();
        SuggestActivity suggest = launch(SuggestActivity.class, nextStarted());
        type(suggest, R.id.suggest_publish_et, "more tortoise food tips");
        click(suggest, R.id.right_btn);
        settle("the suggestion", suggest::isFinishing);
        // Suggestions are stored under category 99 with the user's id, and category 1 stays empty.
        String advice = feeds(99);
        assertTrue(advice.contains("more tortoise food tips") && advice.contains(ann));
        assertTrue(feeds(1).contains("\"infos\":[]"));
    }
}
