/*
 * Checks the session list and chat screens with the first account logged in on the phone while the
 * second acts only by posting to the message endpoints. annAndBob keeps both user ids in fields
 * for the tests' own calls and gives the second user a profile image id. firstRow measures and
 * lays out a list so it has real child views to read and tap.
 */
package cn.sydatro.tortoise.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.model.MessageBean;
import cn.sydatro.tortoise.common.model.SessionModel;
import cn.sydatro.tortoise.ui.im.ChatActivity;
import cn.sydatro.tortoise.ui.im.SessionListActivity;
import cn.sydatro.tortoise.ui.profile.FriendProfileActivity;

/** Messages (J29-J31): Ann uses the app, Bob acts on the server. */
public class MessageJobsTest extends AppTestBase {

    private static final String MSG = "http://www.snsserver.example:8080/sns/v1/message/";

    /**
     * Set by annAndBob; each test calls it before using them.
     */
    private String ann;
    private String bob;

    private void annAndBob() throws Exception {
        ann = registerOnServer("13800000001", "pw1", "Ann");
        bob = registerOnServer("13800000002", "pw2", "Bob");
        // The profile image id that the session must report as the friend's image.
        post("http://www.snsdemo.example:8080/sns/v1/user/profile/create",
                "{\"userId\":\"" + bob + "\",\"imgId\":\"bobface\"}");
    }

    private static void send(String from, String to, String text) throws Exception {
        // The text is pasted into the JSON unescaped, so it must not contain quotes.
        post(MSG + "send", "{\"userId\":\"" + from + "\",\"friendUserId\":\"" + to
                + "\",\"device\":\"android\",\"text\":\"" + text + "\",\"title\":\"Hi\"}");
    }

    /** The texts the chat shows, oldest first. */
    private static String texts(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.message_list);
        StringBuilder out = new StringBuilder();
        // Each item's text followed by ';', so messages a and b read "a;b;".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((MessageBean) list.getAdapter().getItem(i)).getText()).append(';');
        }
        return out.toString();
    }

    private static View firstRow(ListView list) {
        // A ListView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    /** Opens the chat with Bob from his profile's message button. */
    private ChatActivity chatWithBob() throws Exception {
        FriendProfileActivity profile = launch(FriendProfileActivity.class,
                new Intent("cn.sydatro.tortoise.FRIENDPROFILE").putExtra("friendUserId", bob));
        click(profile, R.id.direct_msg_btn);
        // waitForStarted waits for the intent the message button starts before the chat is
        // launched.
        return launch(ChatActivity.class, waitForStarted("the chat"));
    }

    @Test
    public void sessionsListShowsTheOtherPersonAndOpensTheChat() throws Exception {
        annAndBob();
        send(bob, ann, "hello ann");
        logIn("13800000001", "pw1");
        SessionListActivity sessions = launch(SessionListActivity.class,
                new Intent("cn.sydatro.tortoise.MESSAGETAB"));
        ListView list = sessions.findViewById(R.id.sns_facebook_list);
        // Messages between the pair form one session.
        waitFor("Bob's session", () -> list.getAdapter().getCount() == 1);
        View row = firstRow(list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.sns_displayname)).getText().toString());
        assertEquals("hello ann", ((TextView) row.findViewById(R.id.sns_msg)).getText().toString());
        assertEquals("bobface", ((SessionModel) list.getAdapter().getItem(0)).getFriendImgId());

        // A newer message updates the same session on refresh, so the count stays 1.
        send(bob, ann, "again");
        sessions.<in.srain.cube.views.ptr.PtrFrameLayout>findViewById(
                R.id.load_more_list_view_ptr_frame).autoRefresh();
        waitFor("the newer message", () -> "again".equals(
                ((SessionModel) list.getAdapter().getItem(0)).getLatestMsgContent()));
        assertEquals(1, list.getAdapter().getCount());

        row = firstRow(list);
        assertTrue(row.findViewById(R.id.session_item_lay).performClick());
        Intent chat = nextStarted();
        assertEquals("cn.sydatro.tortoise.NEW_MESSAGE", chat.getAction());
        assertEquals(bob, chat.getStringExtra("friendUserId"));
    }

    @Test
    public void chatShowsThePairsMessagesAndSendsANewOne() throws Exception {
        annAndBob();
        send(bob, ann, "first");
        send(ann, bob, "second");
        // A message to an unrelated id must not show up in this pair's chat.
        send(bob, "13999999999", "not ours");
        logIn("13800000001", "pw1");
        ChatActivity chat = chatWithBob();
        waitFor("the earlier messages", () -> texts(chat).equals("first;second;"));

        type(chat, R.id.chat_edittext, "third");
        click(chat, R.id.send_btn);
        // The sent message shows at once, before the server has it.
        assertEquals("first;second;third;", texts(chat));
        waitFor("the message on the server", () -> {
            try {
                return post(MSG + "list", "{\"userId\":\"" + bob + "\",\"count\":200}")
                        .contains("\"text\":\"third\"");
            } catch (Exception e) {
                // The supplier cannot throw checked exceptions, so a failed post becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
        });

        send(bob, ann, "fourth");
        chat.<in.srain.cube.views.ptr.PtrFrameLayout>findViewById(
                R.id.message_refresh_layout).autoRefresh();
        // The refresh appends the reply after the three earlier messages.
        waitFor("Bob's reply", () -> texts(chat).equals("first;second;third;fourth;"));
    }

    @Test
    public void longPressCopiesAMessage() throws Exception {
        annAndBob();
        send(bob, ann, "copy me");
        logIn("13800000001", "pw1");
        ChatActivity chat = chatWithBob();
        ListView list = chat.findViewById(R.id.message_list);
        waitFor("the message", () -> list.getAdapter().getCount() == 1);
        // The long press shows a dialog whose item 0 copies the text to the clipboard.
        assertTrue(firstRow(list).findViewById(R.id.chat_item_left_context).performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
