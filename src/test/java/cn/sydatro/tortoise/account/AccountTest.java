/*
 * Drives the account screens end to end against the server that the base's helpers talk to. Each
 * screen is opened from its action through the manifest, filled with type, clicked, and followed
 * to the intent it starts. open records every controller in screens; await idles the main looper
 * in 50 ms steps, destroys finished screens and polls its condition; awaitStarted and logIn build
 * on it. Results are checked in toasts, the local account and profile tables, the current user id,
 * and the server's profile.
 */
package cn.sydatro.tortoise.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sydatro.tortoise.AppTestBase;
import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.db.AccountDbHelper;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.ui.profile.ChangePasswordActivity;
import cn.sydatro.tortoise.ui.profile.SettingsProtocolActivity;

/** Account jobs: register, log in, auto-login, log out, change/forgot password, about. */
public class AccountTest extends AppTestBase {

    /**
     * The account string the tests use; a registration from the app also takes it as the default
     * nickname.
     */
    private static final String ACCOUNT = "13800000001";

    @Test
    public void registerCreatesAccountAndProfileThenOpensProfileEditor() throws Exception {
        // Register is reached from the login screen's button; after registering, the app starts
        // the profile editor with register set.
        click(open(to("LOGIN")), R.id.btn_register);
        Activity register = open(awaitStarted("the register screen"));
        type(register, R.id.txt_account, ACCOUNT);
        type(register, R.id.txt_password, "pw1");
        click(register, R.id.btn_register);
        Intent next = awaitStarted("the profile editor");
        assertEquals("cn.sydatro.tortoise.PROFILEMODIFY", next.getAction());
        assertTrue(next.getBooleanExtra("register", false));
        String userId = BaseApplication.getCurrentUserId();
        // The registration is checked in the local profile table, in the account table, and in the
        // server's profile answer, which must contain the account.
        assertEquals(ACCOUNT, ProfileInfoDbHelper.getInstance().getProfileInfoModel(userId).getNickName());
        assertEquals(userId, AccountDbHelper.getInstance().getAccountInfo().getUserId());
        assertTrue(post("http://www.snsdemo.example:8080/sns/v1/user/profile/" + userId, null).contains(ACCOUNT));
    }

    @Test
    public void takenAccountIsRefused() throws Exception {
        // The account already exists on the server, so registering it again must end in a toast
        // with no screen started.
        registerOnServer(ACCOUNT, "pw1", "someone");
        Activity register = open(to("REGISTER"));
        type(register, R.id.txt_account, ACCOUNT);
        type(register, R.id.txt_password, "pw2");
        click(register, R.id.btn_register);
        await("the toast", () -> "账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void loginOpensMainTabsAsTheUser() throws Exception {
        String userId = registerOnServer(ACCOUNT, "pw1", "Shelly");
        // Logging in starts the main tabs; the user id and the nickname given at registration on
        // the server are then stored locally.
        assertEquals("cn.sydatro.tortoise.MAINTAB", logIn(to("LOGIN"), ACCOUNT, "pw1").getAction());
        assertEquals(userId, BaseApplication.getCurrentUserId());
        assertEquals("Shelly", ProfileInfoDbHelper.getInstance().getProfileInfoModel(userId).getNickName());
    }

    @Test
    public void loginAskedByAScreenRefreshesIt() throws Exception {
        registerOnServer(ACCOUNT, "pw1", "Shelly");
        Activity profile = open(to("PROFILETAB"));
        // With requestLogin set, the profile tab opened before login is expected to redraw with
        // the name, while login is finished, destroyed by await, and starts nothing.
        Activity login = open(to("LOGIN").putExtra("requestLogin", true));
        type(login, R.id.txt_account, ACCOUNT);
        type(login, R.id.txt_password, "pw1");
        click(login, R.id.btn_login);
        TextView name = profile.findViewById(R.id.user_name_txt);
        await("the profile to redraw", () -> "Shelly".equals(name.getText().toString()));
        assertTrue(login.isDestroyed());
        assertNull(nextStarted());
    }

    @Test
    public void loginPromptsAndWrongPassword() throws Exception {
        registerOnServer(ACCOUNT, "pw1", "Shelly");
        Activity login = open(to("LOGIN"));
        // Each click checks in order: empty account, an account of the wrong form, empty password,
        // and only then the server. The first three toasts appear at once; the wrong-password
        // toast comes only after the server replies, hence await.
        click(login, R.id.btn_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_account, "12345");
        click(login, R.id.btn_login);
        assertEquals("请输入正确账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_account, ACCOUNT);
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.btn_login);
        await("the toast", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        assertNull(BaseApplication.getCurrentUserId());
    }

    @Test
    public void nextStartLogsInWithTheStoredAccount() throws Exception {
        String userId = registerOnServer(ACCOUNT, "pw1", "Shelly");
        logIn(to("LOGIN"), ACCOUNT, "pw1");
        // The stored timestamp is kept so that a later change to it shows the automatic login
        // reached the server.
        String stamp = AccountDbHelper.getInstance().getAccountInfo().getTimestamp();
        BaseApplication.setUserId(null); // a new process
        Thread.sleep(5);
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The launcher start goes straight to the main tabs, with the stored user already current;
        // the changed timestamp then shows that the server answered.
        assertEquals("cn.sydatro.tortoise.MAINTAB", nextStarted().getAction());
        assertEquals(userId, BaseApplication.getCurrentUserId());
        await("the server's answer", () -> !stamp.equals(AccountDbHelper.getInstance().getAccountInfo().getTimestamp()));
    }

    @Test
    public void logoutReturnsToLoginAndStopsAutoLogin() throws Exception {
        registerOnServer(ACCOUNT, "pw1", "Shelly");
        TabActivity tabs = open(logIn(to("LOGIN"), ACCOUNT, "pw1"));
        // Tab 4 hosts the profile screen; its activity comes from the tab host's
        // LocalActivityManager, which HostShadows runs.
        tabs.getTabHost().setCurrentTab(4);
        Activity profileTab = tabs.getLocalActivityManager().getCurrentActivity();
        click(profileTab, R.id.my_settings_lay);
        Activity settings = open(nextStarted());
        click(settings, R.id.btn_logout);
        assertEquals("cn.sydatro.tortoise.LOGIN", awaitStarted("the login screen").getAction());
        // On a phone the tab host closes with its tab (finishFromChild), which Robolectric skips.
        assertTrue(profileTab.isFinishing() && settings.isDestroyed());
        assertNull(BaseApplication.getCurrentUserId());
        // After logout, a launcher start opens the main tabs as guest, so the stored account no
        // longer logs in.
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("cn.sydatro.tortoise.MAINTAB", nextStarted().getAction());
        assertNull(BaseApplication.getCurrentUserId());
    }

    @Test
    public void changePasswordRefusesWrongOldThenOnlyNewLogsIn() throws Exception {
        registerOnServer(ACCOUNT, "pw1", "Shelly");
        logIn(to("LOGIN"), ACCOUNT, "pw1");
        click(open(to("SETTINGS")), R.id.resetpassword_lay);
        Activity change = open(nextStarted());
        type(change, R.id.et_oldpassword, "wrong");
        type(change, R.id.et_newpassword, "pw2");
        click(change, R.id.btn_changepwd);
        // The wrong old password is refused with a toast right after the click, and the same
        // screen is then reused for the real change.
        assertEquals("请输入正确的旧密码", ShadowToast.getTextOfLatestToast());
        changeAndLogInAgain(change);
    }

    @Test
    public void forgotPasswordChangesTheLastStoredAccount() throws Exception {
        registerOnServer(ACCOUNT, "pw1", "Shelly");
        logIn(to("LOGIN"), ACCOUNT, "pw1");
        // Logging out from settings leads to login, whose forgot-password link opens the
        // change-password screen for the account stored last.
        click(open(to("SETTINGS")), R.id.btn_logout);
        click(open(awaitStarted("the login screen")), R.id.tv_forgetPassword);
        changeAndLogInAgain(open(nextStarted()));
    }

    /** Changes pw1 to pw2, confirms the log-in-again dialog, then checks which password logs in. */
    private void changeAndLogInAgain(Activity change) throws Exception {
        // Both callers must arrive at ChangePasswordActivity, whichever screen led there.
        assertEquals(ChangePasswordActivity.class, change.getClass());
        type(change, R.id.et_oldpassword, "pw1");
        type(change, R.id.et_newpassword, "pw2");
        click(change, R.id.btn_changepwd);
        // The progress dialog is an AlertDialog too: wait for the log-in-again one.
        await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the dialog's negative button, login is started and the change screen is finished,
        // which await then destroys.
        Intent login = awaitStarted("the login screen");
        assertTrue(change.isDestroyed());
        Activity again = open(login);
        type(again, R.id.txt_account, ACCOUNT);
        type(again, R.id.txt_password, "pw1");
        click(again, R.id.btn_login);
        // The old password must now fail, and the new one must open the main tabs through a fresh
        // login screen.
        await("the toast", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cn.sydatro.tortoise.MAINTAB", logIn(to("LOGIN"), ACCOUNT, "pw2").getAction());
    }

    @Test
    public void protocolAndAboutOpenWithTheirTexts() throws Exception {
        // The register screen's protocol link and the settings entries each start a screen,
        // checked by its title and a text it must show.
        click(open(to("REGISTER")), R.id.tv_service_protocol);
        assertShows(open(nextStarted()), R.string.settings_protocol_title, R.string.settings_protocol_text);
        Activity settings = open(to("SETTINGS"));
        click(settings, R.id.protocol_lay);
        assertEquals(SettingsProtocolActivity.class, open(nextStarted()).getClass());
        click(settings, R.id.about_lay);
        Activity about = open(nextStarted());
        assertShows(about, R.string.settings_about_title, R.string.app_name);
        // Only the version text's prefix is checked.
        assertTrue(((TextView) about.findViewById(R.id.settings_about_version)).getText().toString().startsWith("版本"));
    }

    /**
     * Builds an intent from the app's action prefix and the given name; open resolves it to an
     * activity through the manifest.
     */
    private static Intent to(String action) {
        return new Intent("cn.sydatro.tortoise." + action);
    }

    /*
     * Under Robolectric a finished screen is never destroyed and its clock stands still while the
     * base's waitFor idles, so a finished login screen would still answer logins and the delayed
     * DEALY_TO_MAINTAB would never come. These helpers destroy what the app finished and let the
     * clock run with the wait, as on a phone.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts the screen the manifest names for this intent, as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // The resolved class is loaded by name and cast unchecked to T, so a caller expecting
        // another type fails with ClassCastException where the result is assigned.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
        // Recording the controller lets await destroy the screen once the app finishes it.
        screens.add(c);
        return c.get();
    }

    /**
     * Each of up to 200 rounds runs 50 ms of main looper time, destroys finished screens, tests
     * the condition, then sleeps 50 ms so worker threads can answer; in all, about 10 s on each
     * clock.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // destroy returns the controller, never null, so the && only puts the destroy call
            // inside the test; removing the entry keeps a screen from being destroyed twice.
            screens.removeIf(c -> c.get().isFinishing() && c.destroy() != null);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // After the last round the condition is tested once more, so a failure names what was
        // awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    private Intent awaitStarted(String what) throws InterruptedException {
        // A one-slot array carries the intent out of the lambda; it keeps the value from the
        // evaluation that ended the wait.
        Intent[] found = new Intent[1];
        await(what, () -> (found[0] = nextStarted()) != null);
        return found[0];
    }

    private Intent logIn(Intent intent, String account, String password) throws Exception {
        Activity login = open(intent);
        type(login, R.id.txt_account, account);
        type(login, R.id.txt_password, password);
        click(login, R.id.btn_login);
        // Returns the intent the login screen starts, or fails once await's rounds run out.
        return awaitStarted("the screen after login");
    }

    /**
     * The title view must match exactly, and some TextView anywhere in the window must show the
     * text exactly.
     */
    private static void assertShows(Activity screen, int title, int text) {
        assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.title_textView)).getText().toString());
        assertTrue(screen.getString(text), shows(screen.getWindow().getDecorView(), screen.getString(text)));
    }

    /**
     * Depth-first search from v; for a view that is not a ViewGroup, the loop body never runs.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
