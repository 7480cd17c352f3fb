/*
 * Drives the pets home screen under Robolectric. One test clicks the blog label and checks two
 * things: the pager scrolls back to page 0, and the underline's animation ends over that page's
 * slot. The other test pauses the home, posts a diary and a topic through the base's post,
 * resumes, and waits until both embedded list pages show one row. The private helpers read a
 * private field by reflection, count list rows without headers or footers, compute the underline's
 * expected x for a page, and read the x at which the underline's animation ends.
 */
package cn.sydatro.tortoise;

import static org.junit.Assert.assertEquals;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.sydatro.tortoise.ui.HomeActivity;

/** Pets home: the pager of the blog and discussion lists, and its underline. */
public class HomePagerTest extends AppTestBase {

    @Test
    public void labelsSwitchPagesAndTheUnderlineFollows() throws Exception {
        // The base's launch starts the activity for this action; the pager is expected to open on
        // page 1 with the discussion activity already resumed.
        HomeActivity home = launch(HomeActivity.class, new Intent("cn.sydatro.tortoise.HOME_ACTIVITY"));
        ViewPager pager = (ViewPager) home.findViewById(R.id.manager_viewpage);
        assertEquals(1, pager.getCurrentItem());
        // The underline must already end within 1 px of slot 1 before any click.
        assertEquals(slot(home, 1), cursorX(home), 1f);
        // The activity keeps its LocalActivityManager in a private field named manager; under
        // HostShadows, getActivity returns the activity built for that id.
        LocalActivityManager pages = (LocalActivityManager) field(home, "manager");
        assertEquals(true, pages.getActivity(HomeActivity.INTENT_DISCUSS_ID).isResumed());

        click(home, R.id.blog_textview);
        // Each frame's draw moves a scrolling pager on (16 ms a frame); here the test draws them.
        for (int frame = 0; frame < 100 && pager.getScrollX() != 0; frame++) {
            pager.computeScroll();
        }
        assertEquals(0, pager.getCurrentItem());
        assertEquals(slot(home, 0), cursorX(home), 8f);
    }

    /** Coming back to the pets home refreshes the diary page as well as the topic page: both are in the pager. */
    @Test
    public void returningHomeRefreshesBothPages() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent("cn.sydatro.tortoise.HOME_ACTIVITY")).setup();
        LocalActivityManager pages = (LocalActivityManager) field(home.get(), "manager");
        ListView diaries = pages.getActivity(HomeActivity.INTENT_BLOGFEEDLIST_ID).findViewById(R.id.sns_facebook_list);
        ListView topics = pages.getActivity(HomeActivity.INTENT_DISCUSS_ID).findViewById(R.id.discuss_list);
        // The counter makes the condition true on its 21st evaluation, so this wait only gives the
        // first loads time to run and checks nothing about them.
        int[] steps = {0};
        waitFor("the first loads", () -> ++steps[0] > 20);
        // The posts are made while the home is paused, so the rows awaited below are expected from
        // what happens on resume.
        home.pause();
        String bob = registerOnServer("13800000002", "pw", "Bob");
        String feed = "http://www.snsapp.example:8080/sns/v1/feed/add";
        // Both posts come from a freshly registered user: the diary carries a text and cid 1, the
        // topic a title and cid 3.
        post(feed, "{\"userId\":\"" + bob + "\",\"cid\":1,\"text\":\"a new diary\"}");
        post(feed, "{\"userId\":\"" + bob + "\",\"cid\":3,\"title\":\"a new topic\"}");
        home.resume();
        waitFor("both pages refreshed", () -> rows(topics) == 1 && rows(diaries) == 1);
    }

    /**
     * Example: an adapter of 1 item plus one footer and no header gives getCount 2, so 2 - 1 - 0 =
     * 1 row.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses, so the field
     * must be declared there or NoSuchFieldException is thrown; setAccessible lets a private field
     * be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Tab padding plus page times half the padded width, with integer division. Example: with 320
     * px width and 10 px padding, the width is 300, so page 0 sits at 10 and page 1 at 10 + 150 =
     * 160.
     */
    private static float slot(HomeActivity home, int page) {
        int min = home.getResources().getDimensionPixelSize(R.dimen.content_tab_padding);
        int width = home.getResources().getDisplayMetrics().widthPixels - 2 * min;
        return min + page * (width / 2);
    }

    /**
     * Initializes the cursor's current animation with zero sizes, samples it 10 s after now so the
     * transformation is taken at its end, and returns entry 2 of the 3x3 matrix, its x
     * translation.
     */
    private static float cursorX(HomeActivity home) {
        Animation animation = ((ImageView) home.findViewById(R.id.manager_cursor)).getAnimation();
        animation.initialize(0, 0, 0, 0);
        Transformation t = new Transformation();
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 10000, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[2];
    }
}
