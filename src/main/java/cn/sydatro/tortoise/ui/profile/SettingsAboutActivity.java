/*
 * Shows the about screen: it sets the title, makes the back view visible and closes the screen
 * when it is tapped, and fills the version label with the installed package's versionName.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.log.Logger;

/**
 * 关于页面：显示应用名称和版本号。
 */
public class SettingsAboutActivity extends BasicActivity implements View.OnClickListener {

    private static final String TAG = "SettingsAboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_about_activity);

        ((TextView) findViewById(R.id.title_textView)).setText(R.string.settings_about_title);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        // The app looks up its own package. If that throws NameNotFoundException, only a log line
        // is written and the version label keeps the layout's text.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.settings_about_version)).setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // In this class, the back view is the only view given this activity as click listener.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
