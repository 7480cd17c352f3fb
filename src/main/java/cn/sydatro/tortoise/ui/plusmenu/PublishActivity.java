/*
 * Full-screen overlay opened from the plus button: on create, the content panel slides up from
 * below and the front close icon rotates from 0 to 135 degrees. Tapping the close icon rotates it
 * back, and the activity finishes only when that reverse animation ends. Each of the three entries
 * (blog, topic and suggestion) scales up while pressed and, on click, starts its publishing screen
 * and closes the overlay. Every close goes through the overridden finish, which applies the fade
 * and hold transition.
 */
package cn.sydatro.tortoise.ui.plusmenu;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.ui.homepage.blog.BlogFeedPublishActivity;
import cn.sydatro.tortoise.utils.log.Logger;

/**
 * +号点击放大后背景界面
 * 
 */
public class PublishActivity extends BasicActivity implements View.OnClickListener ,View.OnTouchListener {

    private static final String TAG = "PublishActivity";

    /**
     * contentView is the panel that slides in; backView receives the close click, while
     * backViewFront carries the rotating icon.
     */
    private View contentView;
    private View backView;
    private View backViewFront;

    @Override
    protected void handleStateMessage(Message msg) {
        // Any incoming message first dismisses the progress dialog, then the base class handles
        // it.
        dismissProgressDialog();
        int msgId = msg.what;
        super.handleStateMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initLogics();
        initView();
        // Both animations start together right after the views are bound, since they need the
        // fields set by initView.
        startTranslateAnimation();
        startRotateAnimation(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        backViewFront = findViewById(R.id.back_imageView_front);

        backView = findViewById(R.id.back_imageView);
        contentView = findViewById(R.id.content_layout);

        View publishBlogView = findViewById(R.id.publish_blog);
        publishBlogView.setOnTouchListener(this);
        publishBlogView.setOnClickListener(this);
        View publishtopicView = findViewById(R.id.publish_topic);
        publishtopicView.setOnTouchListener(this);
        publishtopicView.setOnClickListener(this);
        View publishSuggestView = findViewById(R.id.publish_suggest);
        publishSuggestView.setOnTouchListener(this);
        publishSuggestView.setOnClickListener(this);

        backView.setOnClickListener(this);
    }

    @Override
    protected void initLogics() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * isStart picks the direction: true turns the icon 0→135 and false turns it 135→0. fillAfter
     * keeps the final angle, so the icon stays rotated between the opening and closing calls.
     */
    public void startRotateAnimation(final boolean isStart) {
        float fromDegrees, toDegrees;
        if (isStart) {
            fromDegrees = 0;
            toDegrees = 135;
        } else {
            fromDegrees = 135;
            toDegrees = 0;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
                toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the closing rotation ends the activity, so the overlay stays visible until
                // the icon has turned back.
                if (!isStart) {
                    finish();
                }
            }
        });
        backViewFront.startAnimation(rotateAnimation);
    }

    public void startTranslateAnimation() {
        // Y moves from 1.0 to -0.05 of the panel's own height, so over 200 ms the panel rises from
        // one height below its place to slightly above it. It then returns to its laid-out
        // position, because fillAfter is not set.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -0.05f);
        animation.setDuration(200);
        contentView.startAnimation(animation);
    }

    /**
     * Scales about the view's centre: true grows it 1.0→1.3 and false shrinks it back; fillAfter
     * holds the enlarged size while the finger is down.
     */
    public void startScaleAnimation(View view,boolean isStart) {
        float mFrom ; 
        float mTo;
        if (isStart){
            mFrom = 1.0F ; 
            mTo = 1.3F;
        }else{
            mFrom = 1.3F ; 
            mTo = 1.0F;
        }
        Animation scaleAnim = new ScaleAnimation(mFrom, mTo, mFrom, mTo, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(100);
        view.startAnimation(scaleAnim);
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so the fade and hold transition replaces the default one
        // for every finish in this class.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_imageView:
            startRotateAnimation(false);
            break;

        case R.id.publish_blog:
            Logger.i(TAG, "onClick publish_blog");
            // Each entry opens its screen and then finishes the overlay, so pressing back from the
            // new screen does not return here.
            Intent intent = new Intent(getApplicationContext(), BlogFeedPublishActivity.class);
            startActivity(intent);
            finish();
            break;

        case R.id.publish_topic:
            Logger.i(TAG, "onClick publish_topic");
            Intent intent_topic = new Intent(getApplicationContext(), TopicPublishActivity.class);
            startActivity(intent_topic);
            finish();
            break;

        case R.id.publish_suggest:
            Logger.i(TAG, "onClick publish_suggest");
            Intent intent_suggest = new Intent(getApplicationContext(), SuggestActivity.class);
            startActivity(intent_suggest);
            finish();
            break;
        }
    }

    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            startScaleAnimation(v,true);
            break;

        case MotionEvent.ACTION_UP:
            startScaleAnimation(v,false);
            break;

        case MotionEvent.ACTION_MOVE:
            boolean pressed = v.isEnabled();
            Log.d(TAG, "pressed=" + pressed);
            break;

        case MotionEvent.ACTION_CANCEL:
            Log.d(TAG, "ACTION_CANCEL");
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and onClick fires after ACTION_UP.
        return false;
    }
    
    private Rect mChangeImageBackgroundRect;
    
    private boolean isInChangeImageZone(View view, int x, int y) {
        if (mChangeImageBackgroundRect == null) {
            mChangeImageBackgroundRect = new Rect();
        }
        view.getDrawingRect(mChangeImageBackgroundRect);

        int location[] = new int[2];
        view.getLocationOnScreen(location);
        mChangeImageBackgroundRect.left = location[0];
        mChangeImageBackgroundRect.top = location[1];
        mChangeImageBackgroundRect.right += location[0];
        mChangeImageBackgroundRect.bottom += location[1];
        return mChangeImageBackgroundRect.contains(x, y);
    }
}
