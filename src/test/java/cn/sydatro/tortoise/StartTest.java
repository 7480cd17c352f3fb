package cn.sydatro.tortoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;

import cn.sydatro.tortoise.ui.Main;
import cn.sydatro.tortoise.ui.MainTabActivity;

/** The start path and the main tabs (issue: build and start). */
public class StartTest extends AppTestBase {

    @Test
    public void mainOpensTheMainTabsAsGuest() throws Exception {
        Main main = launch(Main.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(main.isFinishing());
        Intent next = nextStarted();
        assertEquals("cn.sydatro.tortoise.MAINTAB", next.getAction());
        assertNull(BaseApplication.getUserId_2());
        MainTabActivity tabs = launch(MainTabActivity.class, next);
        assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
    }

    @Test
    public void guestPickingProfileIsSentToLogin() throws Exception {
        MainTabActivity tabs = launch(MainTabActivity.class, new Intent("cn.sydatro.tortoise.MAINTAB"));
        TabHost host = tabs.getTabHost();
        host.setCurrentTab(4);
        assertEquals(0, host.getCurrentTab());
        Intent login = nextStarted();
        assertEquals("cn.sydatro.tortoise.LOGIN", login.getAction());
        assertTrue(login.getBooleanExtra("requestLogin", false));
    }
}
