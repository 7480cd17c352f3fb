/*
 * Robolectric shadows for the tests. Three method-less shadows let the framework's TabActivity,
 * TabHost and TabHost.TabSpec code run. A Scroller shadow moves the clock forward on each frame. A
 * LocalActivityManager shadow builds each embedded activity with an ActivityController: it keeps
 * the state the parent last dispatched in mCurState and each child's state in mStates.
 * startActivity brings a new child up to the parent's state, and the dispatch methods move
 * children through moveTo, which makes one lifecycle call per step.
 */
package cn.sydatro.tortoise;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Scroller;
import android.widget.TabHost;

import java.time.Duration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host settings (robolectric.properties): Robolectric's own TabActivity and TabHost shadows only
 * record tab specs and never start a tab's activity, and its ActivityThread cannot launch the
 * embedded activities of a LocalActivityManager. The empty shadows let the real tab code run; the
 * LocalActivityManager shadow runs each embedded activity through an ActivityController and moves
 * it through the lifecycle the way the framework's LocalActivityManager does. Scrollers see time
 * pass between their frames, as on a device.
 */
public class HostShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /**
     * Same pattern for TabHost, on top of the ViewGroup shadow.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * No superclass and no methods, so TabSpec calls run their framework code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Each frame of a scroll takes 16 ms of the looper clock. Without it a scroller that posts
     * itself again (pull-to-refresh) would spin forever at one instant of Robolectric's clock.
     */
    @Implements(Scroller.class)
    public static class FramedScroller {
        /**
         * Robolectric injects the Scroller instance this shadow belongs to.
         */
        @RealObject
        private Scroller mReal;

        @Implementation
        protected boolean computeScrollOffset() {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            return reflector(ScrollerReflector.class, mReal).computeScrollOffset();
        }

        @ForType(Scroller.class)
        interface ScrollerReflector {
            @Direct
            boolean computeScrollOffset();
        }
    }

    /**
     * Robolectric creates one shadow per real manager, so each parent activity has its own maps
     * and states.
     */
    @Implements(LocalActivityManager.class)
    public static class LocalActivities {
        /**
         * States are ordered CREATED < STARTED < RESUMED; 0 means built but not yet created, and
         * DESTROYED is final, since moveTo never leaves it.
         */
        private static final int CREATED = 1, STARTED = 2, RESUMED = 3, DESTROYED = 4;

        /**
         * LinkedHashMap keeps start order, so dispatches reach children in the order they were
         * first started; mStates holds each child's state under the same id.
         */
        private final Map<String, ActivityController<? extends Activity>> mActivities = new LinkedHashMap<>();
        private final Map<String, Integer> mStates = new LinkedHashMap<>();
        private Activity mParent;
        private boolean mSingleMode;
        /**
         * The state the parent last dispatched; it stays 0 until dispatchCreate, and startActivity
         * treats 0 as CREATED.
         */
        private int mCurState = 0;
        /**
         * Id most recently passed to startActivity, whatever its state; getCurrentId and
         * getCurrentActivity report it, and it is what single mode targets.
         */
        private String mResumed;

        /**
         * Replaces the constructor, so the framework constructor body does not run; only the
         * parent and the mode are kept.
         */
        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
            mParent = parent;
            mSingleMode = singleMode;
        }

        /**
         * In single mode, starting a different id while the parent is resumed first moves the
         * current child back to STARTED. An unknown id gets a controller for the resolved class
         * with its parent set; a known id keeps its controller and its first intent. The child is
         * then moved to the parent's state: with the parent RESUMED, a new child runs create,
         * start, postCreate, resume and postResume before its window is returned.
         */
        @Implementation
        protected Window startActivity(String id, Intent intent) {
            if (mSingleMode && mResumed != null && !mResumed.equals(id) && mCurState == RESUMED) {
                moveTo(mResumed, STARTED);
            }
            if (!mActivities.containsKey(id)) {
                // The intent must match an activity in the manifest Robolectric loaded.
                String name = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, 0).activityInfo.name;
                try {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                            Class.forName(name).asSubclass(Activity.class), intent);
                    // Gives the child the host as its parent, as for an embedded activity.
                    shadowOf(controller.get()).setParent(mParent);
                    mActivities.put(id, controller);
                    // 0 marks the child as built but not created, so moveTo begins with create.
                    mStates.put(id, 0);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            mResumed = id;
            moveTo(id, mCurState == 0 ? CREATED : mCurState);
            return mActivities.get(id).get().getWindow();
        }

        /**
         * Only records the state: children started earlier are already CREATED, and later ones are
         * created when started.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
            mCurState = CREATED;
        }

        /**
         * Resumes the current child in single mode, or every child otherwise, as chosen by
         * targets.
         */
        @Implementation
        protected void dispatchResume() {
            mCurState = RESUMED;
            for (String id : targets()) {
                moveTo(id, RESUMED);
            }
        }

        /**
         * finishing is ignored; the same children dispatchResume chooses are moved back to
         * STARTED.
         */
        @Implementation
        protected void dispatchPause(boolean finishing) {
            mCurState = STARTED;
            for (String id : targets()) {
                moveTo(id, STARTED);
            }
        }

        /**
         * Stop reaches every child, not only the targets, so in single mode a child that
         * startActivity paused earlier is stopped too.
         */
        @Implementation
        protected void dispatchStop() {
            mCurState = CREATED;
            for (String id : mActivities.keySet()) {
                moveTo(id, CREATED);
            }
        }

        /**
         * Each child is stepped down to DESTROYED; a resumed one gets pause, stop and destroy.
         * Both maps are then emptied, so getActivity returns null afterwards, while mResumed and
         * mCurState keep their values.
         */
        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (String id : mActivities.keySet()) {
                moveTo(id, DESTROYED);
            }
            mActivities.clear();
            mStates.clear();
        }

        /**
         * Returns null for an id never started or already cleared by dispatchDestroy.
         */
        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = mActivities.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return mResumed == null ? null : getActivity(mResumed);
        }

        @Implementation
        protected String getCurrentId() {
            return mResumed;
        }

        /**
         * Returns the children a pause or resume applies to: all of them normally; in single mode,
         * only the current one, or none before any start.
         */
        private Iterable<String> targets() {
            if (!mSingleMode) {
                return mActivities.keySet();
            }
            return mResumed == null ? java.util.Collections.<String>emptyList()
                    : java.util.Collections.singletonList(mResumed);
        }

        /** Steps one embedded activity to the given state, as the framework would. */
        private void moveTo(String id, int target) {
            ActivityController<? extends Activity> c = mActivities.get(id);
            int state = mStates.get(id);
            // Each pass makes one lifecycle call, so a child passes through every state in
            // between: from 0 to RESUMED it runs create, start with postCreate, then resume with
            // postResume. The loop also stops at DESTROYED, whatever the target.
            while (state != target && state != DESTROYED) {
                if (state == 0) {
                    c.create();
                    state = CREATED;
                } else if (state == CREATED) {
                    // Destroy happens only from CREATED, so a STARTED child headed for DESTROYED
                    // is stopped first.
                    if (target == DESTROYED) {
                        c.destroy();
                        state = DESTROYED;
                    } else {
                        c.start().postCreate(null);
                        state = STARTED;
                    }
                } else if (state == STARTED) {
                    if (target == RESUMED) {
                        c.resume().postResume();
                        state = RESUMED;
                    } else {
                        c.stop();
                        state = CREATED;
                    }
                } else {
                    c.pause();
                    state = STARTED;
                }
            }
            // Stores the reached state so the next move starts from it.
            mStates.put(id, state);
        }
    }
}
