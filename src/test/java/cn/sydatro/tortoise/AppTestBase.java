package cn.sydatro.tortoise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogicBuilder;
import cn.sydatro.tortoise.logic.LogicBuilder;

import stubserver.StubServer;

/**
 * Base of the app tests: each test runs as a fresh process (the app's static singletons are
 * cleared) against a fresh replacement server, and waits for worker-thread answers by idling the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Classes whose static state lives for the whole process. */
    private static final String[] PROCESS_STATE = {"BaseApplication", "logic.LogicBuilder",
            "frameworkbase.ui.LaunchActivity", "ui.basic.BasicActivity", "ui.MainTabActivity",
            "common.PhotoLoader", "utils.FilePathUtils", "frameworkbase.database.GlobalEntryDbHelper",
            "frameworkbase.database.MutiEntryDbHelper", "common.db.AccountDbHelper",
            "common.db.CommentDbHelper", "common.db.FeedInfoDbHelper", "common.db.GoodsInfoDbHelper",
            "common.db.MessageDbHelper", "common.db.PetsDbHelper", "common.db.ProfileInfoDbHelper",
            "common.db.SessionDbHelper", "common.db.TopicInfoDbHelper"};

    protected StubServer server;

    @Before
    public void freshProcessAndServer() throws Exception {
        // Each class must exist under this package, or Class.forName throws.
        for (String name : PROCESS_STATE) {
            for (Field f : Class.forName("cn.sydatro.tortoise." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Locks stay, and so does the context the new Application set in onCreate.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() == Object.class
                        || f.getDeclaringClass() == BaseApplication.class && f.getType() != String.class) {
                    continue;
                }
                // Booleans are reset to false, Stacks to an empty Stack, and all other references
                // to null. A non-final primitive static of another type would make set throw.
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? Boolean.FALSE
                        : f.getType() == Stack.class ? new Stack<Activity>() : null);
            }
        }
        // Started after the reset, so the new test never sees the previous server.
        server = StubServer.start();
    }

    /**
     * The process ends with the test: answers still on their way from this test's worker threads
     * reach no screen of a later test.
     */
    @After
    public void endProcess() throws Exception {
        server.stop();
        Field instance = LogicBuilder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BaseLogicBuilder builder = (BaseLogicBuilder) instance.get(null);
        // null when the test never created a logic.
        if (builder == null) {
            return;
        }
        Field logics = BaseLogicBuilder.class.getDeclaredField("mLogics");
        Field handlers = BaseLogic.class.getDeclaredField("mHandlers");
        logics.setAccessible(true);
        handlers.setAccessible(true);
        // With no handlers left, worker replies arriving after the test are posted nowhere.
        for (Object logic : ((Map<?, ?>) logics.get(builder)).values()) {
            ((Set<?>) handlers.get(logic)).clear();
        }
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds; fails
     * after ten seconds. Tasks that post themselves again at once (scrollers) get a bounded number
     * of runs per step, as frames would.
     */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 200 rounds of 50 ms give the ten-second limit.
        for (int i = 0; i < 200; i++) {
            // Capped at 500 tasks, so a task that keeps reposting itself cannot hold the round
            // forever.
            for (int n = 0; n < 500 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep lets worker threads progress. Advancing the clock then makes delayed
            // messages due.
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        // One last check after the final round, so the failure carries the message.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Starts a screen as Android would for this intent and makes it visible. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and makes the window visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app asked to start, or null. */
    protected static Intent nextStarted() {
        // Each call consumes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected static Intent waitForStarted(String what) throws InterruptedException {
        Intent[] found = new Intent[1];
        // An array, because the lambda can only write through an effectively final variable.
        waitFor(what, () -> (found[0] = nextStarted()) != null);
        return found[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener.
        assertTrue("not clickable: " + id, view.performClick());
    }

    /** A call straight to the replacement server, for what another user does elsewhere. */
    protected static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the request a POST. Without a body it stays a GET.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                // The JSON is sent as is; callers escape nothing.
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException when the server answers with a status of 400 or more.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers an account with its profile on the server, as another phone would; returns its userId. */
    protected static String registerOnServer(String account, String password, String nickname) throws Exception {
        // Values are pasted into the JSON, so they must not contain quotes or backslashes.
        String reply = post("https://www.snsserver.example:5050/aas/subscriber",
                "{\"account\":\"" + account + "\",\"password\":\"" + password + "\"}");
        // If the reply has no userId, replaceAll returns the whole reply unchanged.
        String userId = reply.replaceAll("(?s).*\"userId\":\"([^\"]+)\".*", "$1");
        // Needs the userId from the registration, so it must come second.
        post("http://www.snsdemo.example:8080/sns/v1/user/profile/create",
                "{\"userId\":\"" + userId + "\",\"nickname\":\"" + nickname + "\"}");
        return userId;
    }

    /** Logs in through the login screen, as a user does; returns the intent the app started next. */
    protected static Intent logIn(String account, String password) throws InterruptedException {
        submitLogin(new Intent("cn.sydatro.tortoise.LOGIN"), account, password);
        return waitForStarted("the screen after login");
    }

    /** Logs in through the login screen that a screen's startLoginActivity opens (requestLogin). */
    protected static void logInAgain(String account, String password) {
        // The requestLogin extra marks the login as one that a screen's startLoginActivity opened.
        submitLogin(new Intent("cn.sydatro.tortoise.LOGIN").putExtra("requestLogin", true), account, password);
    }

    private static void submitLogin(Intent intent, String account, String password) {
        Activity login = launch(cn.sydatro.tortoise.ui.login.LoginActivity.class, intent);
        type(login, R.id.txt_account, account);
        type(login, R.id.txt_password, password);
        // Login completes on worker threads; callers wait for the result.
        click(login, R.id.btn_login);
    }
}
