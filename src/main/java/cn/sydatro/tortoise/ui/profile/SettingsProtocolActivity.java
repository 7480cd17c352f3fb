/*
 * Shows the service-protocol screen: a title, the layout's static text, and a back view that is
 * made visible and finishes the activity when tapped.
 */
package cn.sydatro.tortoise.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

/**
 * 服务协议页面，协议正文见 settings_protocol_text。
 */
public class SettingsProtocolActivity extends BasicActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_protocol_activity);

        ((TextView) findViewById(R.id.title_textView)).setText(R.string.settings_protocol_title);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this activity as its click listener, so any other id does
        // nothing.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
