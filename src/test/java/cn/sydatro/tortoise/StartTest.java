/*
 * Launches the first screens with the base's launch and checks where the guest and a logged-in
 * user are sent, by the intents each screen starts. Covered: Main handing over to the main tabs, a
 * guest picking the last tab, the plus tab's publish menu, and the discover tab's entries.
 */
package cn.sydatro.tortoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sydatro.tortoise.ui.Main;
import cn.sydatro.tortoise.ui.MainTabActivity;
import cn.sydatro.tortoise.ui.discover.DiscoverTabActivity;
import cn.sydatro.tortoise.ui.discover.HotItemActivity;
import cn.sydatro.tortoise.ui.plusmenu.PublishActivity;
import cn.sydatro.tortoise.ui.plusmenu.TopicPublishActivity;

/** The start path, the main tabs and the discover tab. */
public class StartTest extends AppTestBase {

    @Test
    public void mainOpensTheMainTabsAsGuest() throws Exception {
        // Main finishes itself and starts the main tabs; with nobody logged in, the current user
        // id stays null.
        Main main = launch(Main.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(main.isFinishing());
        Intent next = nextStarted();
        assertEquals("cn.sydatro.tortoise.MAINTAB", next.getAction());
        assertNull(BaseApplication.getCurrentUserId());
        MainTabActivity tabs = launch(MainTabActivity.class, next);
        // The tab widget is expected to hold five tabs.
        assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
    }

    @Test
    public void guestPickingProfileIsSentToLogin() throws Exception {
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent("cn.sydatro.tortoise.MAINTAB"));
        TabHost host = tabs.getTabHost();
        // Picking tab 4 as a guest leaves tab 0 selected and starts login with requestLogin set.
        host.setCurrentTab(4);
        assertEquals(0, host.getCurrentTab());
        Intent login = nextStarted();
        assertEquals("cn.sydatro.tortoise.LOGIN", login.getAction());
        assertTrue(login.getBooleanExtra("requestLogin", false));
    }

    @Test
    public void plusTabOpensThePublishMenuForAUser() throws Exception {
        // A registered, logged-in user is needed; the plus tab is child 2 of the tab widget and is
        // clicked rather than selected.
        registerOnServer("13800000001", "pw1", "Ann");
        logIn("13800000001", "pw1");
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent("cn.sydatro.tortoise.MAINTAB"));
        tabs.getTabHost().getTabWidget().getChildAt(2).performClick();
        Intent publish = nextStarted();
        assertEquals("cn.sydatro.tortoise.PUBLISH", publish.getAction());
        PublishActivity menu = launch(PublishActivity.class, publish);
        // The topic entry starts TopicPublishActivity, checked by class name rather than by
        // action.
        click(menu, R.id.publish_topic);
        assertEquals(TopicPublishActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void discoverEntriesAnswerComingSoonAndHotItemOpensByItsAction() throws Exception {
        DiscoverTabActivity discover = launch(DiscoverTabActivity.class, new Intent("cn.sydatro.tortoise.DISCOVERTAB"));
        // The app list entry answers with a toast; the hot item row is hidden, yet its action
        // still resolves to HotItemActivity.
        click(discover, R.id.app_list);
        assertEquals("程序猿哥哥正在紧锣密鼓的开发，敬请期待！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, discover.findViewById(R.id.hot_item).getVisibility());
        Intent hot = new Intent("cn.sydatro.tortoise.HOTITEM");
        assertEquals(HotItemActivity.class.getName(), discover.getPackageManager()
                .resolveActivity(hot, 0).activityInfo.name);
    }
}
