/*
 * Tests follow lists, friend profiles and following and unfollowing against a test server.
 * Accounts, profiles, pets and follow edges are created directly over HTTP, then the app's
 * screens, the local profile cache and the server's follow lists are read. logInAlice registers
 * the main account through ProfileTest and logs it in, keeping its id in `me` for the follow
 * calls. Follow lists are opened from an intent taken from the profile tab, from a friend's
 * profile or from the FOLLOWLIST action with isFollowing, and rows measures and lays out the list
 * on each call so its children can be read. Several tests keep earlier screens open and check that
 * the requests and answers of a later screen leave them unchanged.
 */
package cn.sydatro.tortoise.profile;

import static cn.sydatro.tortoise.profile.ProfileTest.SNS;
import static cn.sydatro.tortoise.profile.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.logic.LogicBuilder;
import cn.sydatro.tortoise.ui.profile.FollowListActivity;
import cn.sydatro.tortoise.ui.profile.FollowListAdapter;
import cn.sydatro.tortoise.ui.profile.FriendProfileActivity;
import cn.sydatro.tortoise.ui.profile.MyPetsActivity;
import cn.sydatro.tortoise.ui.profile.ProfileTabActivity;

/** Follow lists, a friend's profile, following and unfollowing (J35-J39). */
public class FollowTest extends AppTestBase {

    /**
     * The logged-in account's id, set by logInAlice before any follow call uses it.
     */
    private String me;

    /**
     * Every helper account shares one password; the server's user id is returned for building
     * paths.
     */
    private String user(String account, String nickname) throws Exception {
        return registerOnServer(account, "pw", nickname);
    }

    /**
     * The last path segment 1 follows; the tests post the same path ending in 0 to unfollow.
     */
    private static void follow(String from, String to) throws Exception {
        post(SNS + from + "/follow/" + to + "/1", null);
    }

    private void logInAlice() throws Exception {
        // me is set before logging in, so the follow posts that come after it use the logged-in
        // account's id.
        me = ProfileTest.alice();
        logIn("13800000001", "pw1");
    }

    private static FollowListActivity list(Intent intent, int rows) throws Exception {
        FollowListActivity list = launch(FollowListActivity.class, intent);
        // Returns only once the adapter holds exactly `rows` profiles.
        waitFor(rows + " rows", () -> rows(list).getAdapter().getCount() == rows);
        return list;
    }

    private static ListView rows(Activity list) {
        ListView view = list.findViewById(R.id.follow_listview);
        // Measuring with 0, 0 (unspecified) and laying out at 480x800 creates the child rows
        // without a window; this runs on every call, so rows added later are laid out too.
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
        return view;
    }

    private static String rowText(Activity list, int row, int id) {
        return ((TextView) rows(list).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void clickRow(Activity list, int row, int id) {
        // performClick returns true only when a click listener is set, so the assertion also
        // checks that the row part is clickable.
        assertTrue(rows(list).getChildAt(row).findViewById(id).performClick());
    }

    private static FriendProfileActivity friend(Intent intent) throws Exception {
        FriendProfileActivity friend = launch(FriendProfileActivity.class, intent);
        // An empty name means the profile has not loaded yet.
        waitFor("the friend's profile", () -> !text(friend, R.id.user_name_txt).isEmpty());
        return friend;
    }

    private static Intent friendIntent(String userId) {
        return new Intent("cn.sydatro.tortoise.FRIENDPROFILE").putExtra("friendUserId", userId);
    }

    /** A small picture uploaded as another phone would; returns its file id. */
    private static String upload() throws Exception {
        // A 40x40 JPEG sent with boundary "b", which has to match the header; the file id is cut
        // from the reply with a regex.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL("http://files.example:8080/italk-ofs/uploadfile?type=1").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\n".getBytes());
            out.write(jpeg.toByteArray());
            out.write("\r\n--b--\r\n".getBytes());
        }
        // (?s) lets .* cross newlines, and the leading greedy .* makes the capture take the last
        // "id" value in the reply.
        return new String(c.getInputStream().readAllBytes()).replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1");
    }

    @Test
    public void ownListsShowFollowedAndFollowersAndFollowBack() throws Exception {
        String bob = user("13800000002", "Bob");
        String carol = user("13800000003", "Carol");
        // Gives the followed user a signature and an avatar for the row to show.
        post(SNS + "profile/update/" + bob, "{\"signature\":\"bob's shell\",\"imgId\":\"" + upload() + "\"}");
        logInAlice();
        // One account followed and one follower, so each list holds one row.
        follow(me, bob);
        follow(carol, me);
        ProfileTabActivity tab = launch(ProfileTabActivity.class, new Intent("cn.sydatro.tortoise.PROFILETAB"));
        click(tab, R.id.concern_lay);
        FollowListActivity following = list(nextStarted(), 1);
        assertEquals("Bob", rowText(following, 0, R.id.follow_displayname));
        assertEquals("bob's shell", rowText(following, 0, R.id.follow_sign_tv));
        // Opening the list also stores the followed user's small avatar in the profile cache.
        waitFor("Bob's cached avatar", () -> ProfileInfoDbHelper.getInstance().getProfileInfoModel(bob).getLittleAvatar() != null);
        clickRow(following, 0, R.id.follow_item_lay);
        Intent open = nextStarted();
        assertEquals(bob, open.getStringExtra("friendUserId"));
        // Following a follower back from the followers list.
        click(tab, R.id.fans_lay);
        FollowListActivity followers = list(nextStarted(), 1);
        assertEquals("Carol", rowText(followers, 0, R.id.follow_displayname));
        // Following back from the followers row makes the relationship mutual.
        clickRow(followers, 0, R.id.follow_btn);
        waitFor("the mutual row", () -> "互相关注".equals(rowText(followers, 0, R.id.follow_btn)));
        assertTrue(post(SNS + "list_following/" + me, null).contains("Carol"));
        // The tab's followed count goes from 1 to 2.
        waitFor("the recount", () -> "2".equals(text(tab, R.id.concern_count_txt)));
        // A mutual row's button sends nothing more.
        assertFalse(rows(followers).getChildAt(0).findViewById(R.id.follow_btn).performClick());
    }

    /** A reused row shows its own button label and avatar, not those of the mutual row it showed before. */
    @Test
    public void reusedFollowerRowShowsItsOwnButtonAndAvatar() throws Exception {
        String basil = user("13800000002", "Basil");
        String cobble = user("13800000003", "Cobble");
        post(SNS + "profile/update/" + basil, "{\"imgId\":\"" + upload() + "\"}");
        logInAlice();
        follow(me, basil);
        follow(basil, me);
        follow(cobble, me);
        list(new Intent("cn.sydatro.tortoise.FOLLOWLIST").putExtra("isFollowing", true), 1);
        FollowListActivity followers = list(new Intent("cn.sydatro.tortoise.FOLLOWLIST").putExtra("isFollowing", false), 2);
        // The test does not fix the row order, so b is the index of Basil's row.
        int b = "Basil".equals(rowText(followers, 0, R.id.follow_displayname)) ? 0 : 1;
        View basilRow = rows(followers).getChildAt(b);
        ImageView head = basilRow.findViewById(R.id.follow_head);
        // Waits until Basil's avatar has replaced the default avatar resource.
        waitFor("Basil's avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon_default_avatar);
        assertEquals("互相关注", ((TextView) basilRow.findViewById(R.id.follow_btn)).getText().toString());
        // 1 - b is Cobble's position; passing Basil's row as the convertView makes the adapter
        // reuse it, so head is now Cobble's avatar view.
        View reused = rows(followers).getAdapter().getView(1 - b, basilRow, rows(followers));
        assertEquals("Cobble", ((TextView) reused.findViewById(R.id.follow_displayname)).getText().toString());
        assertEquals("关注", ((TextView) reused.findViewById(R.id.follow_btn)).getText().toString());
        // The reused avatar view has to show the default avatar again, not Basil's picture.
        assertEquals(R.drawable.icon_default_avatar, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    /** Own lists follow the server: whom it no longer lists leaves them, a mutual row keeps its other side. */
    @Test
    public void ownListsDropWhomTheServerNoLongerLists() throws Exception {
        String basil = user("13800000002", "Basil");
        String cobble = user("13800000003", "Cobble");
        String dot = user("13800000004", "Dot");
        logInAlice();
        follow(me, basil);
        follow(cobble, me);
        follow(me, dot);
        follow(dot, me);
        ProfileTabActivity tab = launch(ProfileTabActivity.class, new Intent("cn.sydatro.tortoise.PROFILETAB"));
        Intent following = new Intent("cn.sydatro.tortoise.FOLLOWLIST").putExtra("isFollowing", true);
        Intent followers = new Intent("cn.sydatro.tortoise.FOLLOWLIST").putExtra("isFollowing", false);
        list(following, 2);
        list(followers, 2);
        // At first Cobble and Dot follow Alice, and Alice follows Basil and Dot.
        waitFor("the counts", () -> "2".equals(text(tab, R.id.fans_count_txt)) && "2".equals(text(tab, R.id.concern_count_txt)));
        // Elsewhere: Cobble and Dot stop following me, I stop following Basil.
        post(SNS + cobble + "/follow/" + me + "/0", null);
        post(SNS + dot + "/follow/" + me + "/0", null);
        post(SNS + me + "/follow/" + basil + "/0", null);
        // Reopening the followers list fetches it again from the server.
        launch(FollowListActivity.class, followers);
        waitFor("no followers", () -> "0".equals(text(tab, R.id.fans_count_txt)));
        // Dot stays in the cached follows because Alice still follows Dot, even though Dot no
        // longer follows back.
        assertTrue(ProfileInfoDbHelper.getInstance().getFollowsProfile("1").stream().anyMatch(p -> dot.equals(p.getUserId())));
        // The following list, fetched again, keeps only Dot.
        FollowListActivity mine = list(following, 1);
        assertEquals("Dot", rowText(mine, 0, R.id.follow_displayname));
        waitFor("one followed", () -> "1".equals(text(tab, R.id.concern_count_txt)));
    }

    /** A friend's profile takes only the answers about its own user, whatever is opened over it. */
    @Test
    public void friendProfileKeepsToItsOwnUser() throws Exception {
        String boulder = user("13800000002", "Boulder");
        String clover = user("13800000003", "Clover");
        String ember = user("13800000004", "Ember");
        addPet(clover, "Moss");
        logInAlice();
        follow(ember, boulder);
        FriendProfileActivity boulders = friend(friendIntent(boulder));
        click(boulders, R.id.fans_lay);
        // From Boulder's followers, Ember's row is followed, which fetches and caches Ember's
        // profile.
        clickRow(list(nextStarted(), 1), 0, R.id.follow_btn); // following Ember from Boulder's followers
        waitFor("Ember followed", () -> ProfileInfoDbHelper.getInstance().getProfileInfoModel(ember) != null);
        // A second friend profile opens over the first, and its answers must not reach Boulder's
        // screen.
        FriendProfileActivity clovers = friend(friendIntent(clover));
        GridView cloverPets = clovers.findViewById(R.id.friend_pets_grid);
        waitFor("Clover's pets", () -> cloverPets.getAdapter().getCount() == 1);
        // Boulder's screen still shows Boulder's own name, follow state, single follower and empty
        // pet grid.
        assertEquals("Boulder", text(boulders, R.id.user_name_txt));
        assertEquals("关注", text(boulders, R.id.concern_btn));
        assertEquals("1", text(boulders, R.id.fans_count_txt));
        assertEquals(0, ((GridView) boulders.findViewById(R.id.friend_pets_grid)).getAdapter().getCount());
    }

    private static void addPet(String userId, String name) throws Exception {
        // Adds a pet with cid "1", sex "1" and no image for the given user.
        post("http://www.snsdemo.example:8080/sns/v1/pet/add/",
                "{\"userId\":\"" + userId + "\",\"petName\":\"" + name + "\",\"cid\":\"1\",\"sex\":\"1\"}");
    }

    @Test
    public void friendProfileShowsProfilePetsAndOpensChat() throws Exception {
        String bob = user("13800000002", "Bob");
        post(SNS + "profile/update/" + bob, "{\"signature\":\"bob's shell\",\"address\":\"Xiamen\"}");
        addPet(bob, "Rocky");
        logInAlice();
        addPet(me, "Shelly");
        FriendProfileActivity friend = friend(friendIntent(bob));
        assertEquals("Bob", text(friend, R.id.user_name_txt));
        assertEquals("Xiamen", text(friend, R.id.province_txt));
        assertEquals("bob's shell", text(friend, R.id.signature_txt));
        assertEquals("关注", text(friend, R.id.concern_btn));
        GridView pets = friend.findViewById(R.id.friend_pets_grid);
        waitFor("Bob's pets", () -> pets.getAdapter().getCount() == 1);
        pets.performItemClick(null, 0, 0);
        // The qualified name is used because PetInfo is not imported in this file.
        assertEquals("Rocky", ((cn.sydatro.tortoise.common.model.PetInfo) nextStarted().getSerializableExtra("petinfo")).getPetName());
        click(friend, R.id.direct_msg_btn);
        Intent chat = nextStarted();
        assertEquals("cn.sydatro.tortoise.NEW_MESSAGE", chat.getAction());
        assertEquals(bob, chat.getStringExtra("friendUserId"));
        // The own pet list fetched meanwhile (as MyPets does) leaves the friend's pets alone.
        MyPetsActivity mine = launch(MyPetsActivity.class, new Intent("cn.sydatro.tortoise.MYPETS"));
        GridView minePets = mine.findViewById(R.id.pets_grid);
        // Two cells are Alice's own pet plus the add cell.
        waitFor("own pets fetched", () -> minePets.getAdapter().getCount() == 2);
        // The friend's grid still shows only Bob's one pet after the own list arrived.
        assertEquals(1, pets.getAdapter().getCount());
    }

    @Test
    public void followAndUnfollowChangeButtonListsAndCounts() throws Exception {
        String bob = user("13800000002", "Bob");
        logInAlice();
        ProfileTabActivity tab = launch(ProfileTabActivity.class, new Intent("cn.sydatro.tortoise.PROFILETAB"));
        FriendProfileActivity friend = friend(friendIntent(bob));
        assertEquals("0", text(friend, R.id.fans_count_txt));
        click(friend, R.id.concern_btn);
        waitFor("the follow", () -> "取消关注".equals(text(friend, R.id.concern_btn)));
        // Bob's follower count goes from 0 to 1.
        assertEquals("1", text(friend, R.id.fans_count_txt));
        waitFor("the recount", () -> "1".equals(text(tab, R.id.concern_count_txt)));
        assertTrue(post(SNS + "list_follower/" + bob, null).contains("Alice"));
        int[] answers = {0}; // the list's own fetch lands before the unfollow, as a user's would
        // The handler counts QUERY_FOLLOWING_SUCCESS answers; returning false leaves each message
        // unconsumed.
        LogicBuilder.getInstance(tab).addHandlerToAllLogics(new Handler(Looper.getMainLooper(), m -> {
            answers[0] += m.what == ProfileMessageType.QUERY_FOLLOWING_SUCCESS ? 1 : 0;
            return false;
        }));
        FollowListActivity following = list(new Intent("cn.sydatro.tortoise.FOLLOWLIST").putExtra("isFollowing", true), 1);
        // Waits for exactly one answer, so the later unfollow cannot be overtaken by the list's
        // own first fetch.
        waitFor("the following list's answer", () -> answers[0] == 1);
        click(friend, R.id.concern_btn);
        waitFor("the unfollow", () -> "关注".equals(text(friend, R.id.concern_btn)));
        assertEquals("0", text(friend, R.id.fans_count_txt));
        assertFalse(post(SNS + "list_follower/" + bob, null).contains("Alice"));
        waitFor("the recount", () -> "0".equals(text(tab, R.id.concern_count_txt)));
        // The open following list has to empty after the unfollow without being reopened.
        waitFor("the emptied list", () -> rows(following).getAdapter().getCount() == 0);
    }

    @Test
    public void friendsListsShowTheirFollowsAndStayAfterAFollow() throws Exception {
        String bob = user("13800000002", "Bob");
        String carol = user("13800000003", "Carol");
        logInAlice();
        // Bob follows Carol and Carol follows Alice, so Bob's follows list and Carol's followers
        // list hold one row each.
        follow(bob, carol);
        follow(carol, me);
        FriendProfileActivity bobs = friend(friendIntent(bob));
        click(bobs, R.id.concern_lay);
        FollowListActivity bobFollows = list(nextStarted(), 1);
        assertEquals("Carol", rowText(bobFollows, 0, R.id.follow_displayname));
        // Alice does not follow Carol: Carol's profile offers to follow.
        clickRow(bobFollows, 0, R.id.follow_item_lay);
        FriendProfileActivity carols = friend(nextStarted());
        assertEquals("关注", text(carols, R.id.concern_btn));
        click(carols, R.id.fans_lay);
        FollowListActivity carolsFans = list(nextStarted(), 1);
        assertEquals("Bob", rowText(carolsFans, 0, R.id.follow_displayname));
        // Opening Carol's followers left Bob's follows list unchanged.
        assertEquals("Carol", rowText(bobFollows, 0, R.id.follow_displayname));
        // Following Bob from Carol's followers list keeps Carol's followers on screen.
        Object shown = ((FollowListAdapter) rows(carolsFans).getAdapter()).getmProfileList();
        clickRow(carolsFans, 0, R.id.follow_btn);
        waitFor("the list again", () -> ((FollowListAdapter) rows(carolsFans).getAdapter()).getmProfileList() != shown);
        assertTrue(post(SNS + "list_following/" + me, null).contains("Bob"));
        // After the follow, the list still holds Carol's single follower, Bob.
        assertEquals(1, rows(carolsFans).getAdapter().getCount());
        assertEquals("Bob", rowText(carolsFans, 0, R.id.follow_displayname));
    }
}
