/*
 * Exercises the goods market screens against a test server: feeds are posted over HTTP as a
 * seller, then the market list, goods detail, comment screen and publish screen are driven through
 * their views. Results are checked against the list adapter, the local goods cache and the
 * server's replies. Each test first registers two accounts and logs in as the first, so the second
 * is the seller whose posts fill the market; the `seller` field carries that id into postFeed and
 * commentsOnServer. openMarket waits for an exact row count before anything reads the adapter, and
 * firstRowOfMarket captures the intent a row click starts, so the detail and comment screens get
 * the same goods bean the list built.
 */
package cn.sydatro.tortoise.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.db.GoodsInfoDbHelper;
import cn.sydatro.tortoise.common.model.GoodsBean;
import cn.sydatro.tortoise.ui.homepage.market.FreeMarketActivity;
import cn.sydatro.tortoise.ui.homepage.market.FreeMarketListAdapter;
import cn.sydatro.tortoise.ui.homepage.market.GoodCommentActivity;
import cn.sydatro.tortoise.ui.homepage.market.GoodsDetailActivity;
import cn.sydatro.tortoise.ui.plusmenu.GoodsPublishActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** The market jobs (J24-J28), each from the screen its manifest action (or class) starts. */
public class MarketTest extends AppTestBase {

    /**
     * Base for the add, list, detail and comment calls; paths are appended straight after it, so
     * it has to keep its trailing slash.
     */
    private static final String FEED = "http://www.snsapp.example:8080/sns/v1/feed/";

    /**
     * Holds the seller's user id; it is null until logInAndMeetASeller runs, which is why every
     * test calls that first.
     */
    private String seller;

    /**
     * The order matters: the buyer is registered and logged in before the seller is registered, so
     * the session belongs to the buyer and only the seller's id is kept.
     */
    private void logInAndMeetASeller() throws Exception {
        registerOnServer("13800000001", "secret", "Ann");
        logIn("13800000001", "secret");
        seller = registerOnServer("13800000002", "secret", "Bob");
    }

    /**
     * The JSON is built by plain concatenation with no escaping, so text must not contain quotes
     * or backslashes. The tests post cid 2 for goods and cid 1 for a diary the market has to leave
     * out.
     */
    private static void postFeed(String userId, int cid, String text) throws Exception {
        post(FEED + "add", "{\"userId\":\"" + userId + "\",\"cid\":" + cid + ",\"text\":\"" + text + "\"}");
    }

    /**
     * Opens the market by its manifest action and returns only once the adapter holds exactly
     * `rows` goods, so every caller has to know the count in advance.
     */
    private static FreeMarketActivity openMarket(int rows) throws InterruptedException {
        FreeMarketActivity market = launch(FreeMarketActivity.class, new Intent("cn.sydatro.tortoise.FREEMARKET"));
        waitFor(rows + " goods", () -> goods(market).getCount() == rows);
        return market;
    }

    /**
     * The list carries a load-more footer, so getAdapter returns a HeaderViewListAdapter;
     * unwrapping it gives the goods adapter, whose count leaves the footer out.
     */
    private static FreeMarketListAdapter goods(FreeMarketActivity market) {
        ListView list = market.findViewById(R.id.free_market_list);
        return (FreeMarketListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Joins each goods text with a trailing semicolon in adapter order, for example two rows give
     * "new tortoise;old tortoise;" and an empty list gives "".
     */
    private static String texts(FreeMarketListAdapter adapter) {
        StringBuilder s = new StringBuilder();
        for (GoodsBean g : adapter.getGoodsList()) {
            s.append(g.getText()).append(';');
        }
        return s.toString();
    }

    /** The intent the list's first row starts (the goods detail with its goodsBean). */
    private Intent firstRowOfMarket() throws Exception {
        // Expects exactly one goods; position 0 is that goods, because the list has no header
        // rows, as the position-1 click in the first test also shows.
        ListView list = openMarket(1).findViewById(R.id.free_market_list);
        list.performItemClick(null, 0, 0);
        return nextStarted();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The detail path puts the seller's id before the feed id; callers only search the raw reply
     * with contains.
     */
    private String commentsOnServer(String feedId) throws Exception {
        return post(FEED + "detail/" + seller + "/" + feedId, null);
    }

    @Test
    public void goodsListShowsGoodsNewestFirstCachesThemAndOpensADetail() throws Exception {
        logInAndMeetASeller();
        // Three posts in the order old, diary, new: newest-first order puts "new tortoise" on top,
        // and the cid 1 diary is left out, so two rows are expected.
        postFeed(seller, 2, "old tortoise");
        postFeed(seller, 1, "a diary");
        postFeed(seller, 2, "new tortoise");
        FreeMarketActivity market = openMarket(2);
        assertEquals("new tortoise;old tortoise;", texts(goods(market)));
        // The cache holds the same two goods, which shows the list was stored as well as shown.
        assertEquals(2, GoodsInfoDbHelper.getInstance().getGoodsList().size());

        ListView list = market.findViewById(R.id.free_market_list);
        // Position 1 is the older goods, so the started detail must carry the bean of the clicked
        // row, not the first one.
        list.performItemClick(null, 1, 0);
        Intent detail = nextStarted();
        assertEquals("cn.sydatro.tortoise.freemarket.GOODSDETAIL", detail.getAction());
        assertEquals("old tortoise", ((GoodsBean) detail.getSerializableExtra("goodsBean")).getText());
    }

    @Test
    public void pullRefreshShowsNewGoodsAndTheFooterLoadsTheNextPage() throws Exception {
        logInAndMeetASeller();
        // 21 goods are more than one page; openMarket(20) shows that a page holds 20, which leaves
        // goods 1 for the next page.
        for (int i = 1; i <= 21; i++) {
            postFeed(seller, 2, "goods " + i);
        }
        FreeMarketActivity market = openMarket(20);
        // Posted after the list has loaded, so only a refresh can bring it in.
        postFeed(seller, 2, "goods 22");
        ((PtrFrameLayout) market.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh();
        waitFor("the refreshed page", () -> "goods 22".equals(goods(market).getGoodsList().get(0).getText()));

        ListView list = market.findViewById(R.id.free_market_list);
        // The last adapter position is the footer; building its view and clicking it triggers the
        // next-page load without any scrolling.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // After the refresh, page one holds goods 22 down to goods 3, so the next page adds goods
        // 2 and goods 1 for 22 rows.
        waitFor("the next page", () -> goods(market).getCount() == 22);
        assertTrue(texts(goods(market)).endsWith("goods 2;goods 1;"));
        logInAgain("13800000001", "secret"); // the first page replaces the list
        waitFor("the first page again", () -> goods(market).getCount() == 20);
    }

    @Test
    public void goodsDetailShowsTheGoodsItsCommentsAndTakesAnInlineComment() throws Exception {
        logInAndMeetASeller();
        postFeed(seller, 2, "a leopard tortoise");
        // (?s) lets .* cross newlines; with only one goods listed, the reply holds one feedId and
        // the capture keeps it.
        String feedId = post(FEED + "list", "{\"cid\":2}").replaceAll("(?s).*\"feedId\":\"([^\"]+)\".*", "$1");
        // The comment is posted before the detail opens, so the detail has to fetch it from the
        // server.
        post(FEED + seller + "/comment/" + feedId, "{\"text\":\"still there?\"}");
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, firstRowOfMarket());
        ListView comments = detail.findViewById(R.id.feed_detail_list);
        waitFor("the comment", () -> comments.getAdapter().getCount() == 2); // the header and the comment
        assertEquals("Bob", text(detail, R.id.sns_displayname));
        assertEquals("a leopard tortoise", text(detail, R.id.sns_msg));
        // The count shows the single comment posted beforehand.
        assertEquals("1", text(detail, R.id.sns_comment_count_tv));

        // Tapping the comment area opens the inline editor that send_btn then submits.
        click(detail, R.id.comment_layout);
        type(detail, R.id.comment_edittext, "yes, 300 yuan");
        click(detail, R.id.send_btn);
        // The count going from 1 to 2 checks the screen; the server check below confirms the
        // comment was stored.
        waitFor("the second comment", () -> "2".equals(text(detail, R.id.sns_comment_count_tv)));
        assertTrue(commentsOnServer(feedId).contains("yes, 300 yuan"));
    }

    @Test
    public void likeAndUnlikeGoodsFromTheDetail() throws Exception {
        logInAndMeetASeller();
        postFeed(seller, 2, "a star tortoise");
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, firstRowOfMarket());
        // The same layout toggles: the first tap likes and the second unlikes.
        click(detail, R.id.like_layout);
        waitFor("the like", () -> "1".equals(text(detail, R.id.sns_liked_count_tv)));
        // The label switches to the unlike text while the goods are liked.
        assertEquals("取消赞", text(detail, R.id.blog_feed_liked_tv));
        // The like is also written to the cached goods, as isLiked 1.
        assertEquals(1, GoodsInfoDbHelper.getInstance().getGoodsList().get(0).getIsLiked());
        click(detail, R.id.like_layout);
        waitFor("the unlike", () -> "0".equals(text(detail, R.id.sns_liked_count_tv)));
        assertEquals("赞", text(detail, R.id.blog_feed_liked_tv));
    }

    @Test
    public void goodCommentScreenPostsTheCommentOnTheGoodsItIsGiven() throws Exception {
        logInAndMeetASeller();
        postFeed(seller, 2, "a pancake tortoise");
        // Reuses the bean the list put into the detail intent, so the comment screen gets a feed
        // id the server knows.
        GoodsBean goodsBean = (GoodsBean) firstRowOfMarket().getSerializableExtra("goodsBean");
        Intent intent = new Intent("cn.sydatro.tortoise.GOOD_COMMENT_ACTIVITY").putExtra("goodsBean", goodsBean);
        GoodCommentActivity screen = launch(GoodCommentActivity.class, intent);
        type(screen, R.id.comment_content_et, "is it healthy?");
        click(screen, R.id.right_btn);
        // The screen finishing is the only sign of success this test waits for.
        waitFor("the screen to close", screen::isFinishing);
        assertTrue(commentsOnServer(goodsBean.getFeedId()).contains("is it healthy?"));
        // The cached comment count rises from 0 to 1 once the server has accepted the comment.
        assertEquals(1, GoodsInfoDbHelper.getInstance().getGoodsList().get(0).getCommentCount());
    }

    @Test
    public void aCommentTheServerRefusesLeavesTheCachedCountAlone() throws Exception {
        logInAndMeetASeller();
        postFeed(seller, 2, "a sold tortoise");
        GoodsBean goodsBean = (GoodsBean) firstRowOfMarket().getSerializableExtra("goodsBean");
        // A fresh stub server holds none of the earlier posts, while the cached bean keeps its old
        // feed id, so the comment call fails.
        server.stop();
        server = StubServer.start(); // the server no longer knows the goods
        Intent intent = new Intent("cn.sydatro.tortoise.GOOD_COMMENT_ACTIVITY").putExtra("goodsBean", goodsBean);
        GoodCommentActivity screen = launch(GoodCommentActivity.class, intent);
        type(screen, R.id.comment_content_et, "still for sale?");
        click(screen, R.id.right_btn);
        // The refusal shows up as a toast; the screen must stay open and the cached count must
        // stay at 0.
        waitFor("the refusal", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(0, GoodsInfoDbHelper.getInstance().getGoodsList().get(0).getCommentCount());
    }

    /** Writes the goods, picks the photo from the gallery and publishes them. */
    private static GoodsPublishActivity publish(String text, File photo) {
        // External storage is reported as mounted before the photo picker flow is driven.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GoodsPublishActivity publish = launch(GoodsPublishActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GoodsPublishActivity.class));
        type(publish, R.id.sns_publish_et, text);
        ((GridView) publish.findViewById(R.id.photo_gridView)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(publish);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the file back as the pick result; the file does not have to exist, and the
        // failed-upload test relies on that.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(publish, R.id.right_btn);
        return publish;
    }

    @Test
    public void publishedGoodsWithAPhotoShowInTheGoodsList() throws Exception {
        logInAndMeetASeller();
        // A 4x4 PNG in the cache directory gives the picker a real, decodable file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GoodsPublishActivity publish = publish("two hatchlings for sale", photo);
        waitFor("the publish", publish::isFinishing);

        GoodsBean goods = goods(openMarket(1)).getGoodsList().get(0);
        assertEquals("two hatchlings for sale", goods.getText());
        // The source id has to be "file" followed by digits, which shows the uploaded photo's id
        // was attached; the message argument reports the actual id if it is not.
        assertTrue(goods.getSourceId(), goods.getSourceId().matches("file\\d+"));
    }

    /** A photo that can't be uploaded counts as failed: the goods go out without it and the screen closes. */
    @Test
    public void aFailedPhotoUploadStillEndsThePublish() throws Exception {
        logInAndMeetASeller();
        // The file is never written, so the photo upload for it fails.
        File unreadable = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        GoodsPublishActivity publish = publish("one hatchling", unreadable);
        waitFor("the publish", publish::isFinishing);
        // The goods still reach the market list, without the photo.
        assertEquals("one hatchling", goods(openMarket(1)).getGoodsList().get(0).getText());
    }
}
