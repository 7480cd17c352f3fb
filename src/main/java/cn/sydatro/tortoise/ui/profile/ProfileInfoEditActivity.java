/*
 * Single-field text editor for one profile item. The caller passes the item type and the current
 * text as intent extras, and the edited text comes back as the result. The type only sets the
 * title and, for the nickname, a 32-character limit. Saving returns the text under "resultinfo"
 * with RESULT_OK; leaving through the back view finishes without setting a result.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

public class ProfileInfoEditActivity extends BasicActivity implements View.OnClickListener {
    private LinearLayout backBtn;
    private ImageView saveBtn;
    private TextView mTitleTextView;
    private EditText mEditText;

    /**
     * Item key taken from the "profile_info_edit_type" extra and read only in initView.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_info_edit);

        initView();
        initData();
    }

    private void initView() {
        String text = "";
        Intent intent = getIntent();
        if(null != intent) {
            // getExtras() must not be null. A missing "profile_text" leaves the field empty, and
            // an unknown or missing type leaves the title unset.
            mType = intent.getExtras().getString("profile_info_edit_type");
            text = intent.getExtras().getString("profile_text");
        }
        mTitleTextView = (TextView) findViewById(R.id.title_textView);
        mEditText = (EditText) findViewById(R.id.profile_info_et);
        if(null != text) {
            mEditText.setText(text);
            // Places the cursor after the existing text so that typing appends to it.
            mEditText.setSelection(text.length());
        }
        if(null != mType) {
            if("profile_nickname".equals(mType)) {
                mTitleTextView.setText(R.string.profile_infoedit_title_nick);
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
            } else if ("profile_gender".equals(mType)) {
                mTitleTextView.setText(R.string.profile_infoedit_title_gender);
            } else if ("profile_addr".equals(mType)) {
                mTitleTextView.setText(R.string.profile_infoedit_title_addr);
            } else if ("profile_signature".equals(mType)) {
                mTitleTextView.setText(R.string.profile_infoedit_title_signature);
            }
        }
        backBtn = (LinearLayout)findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);

        saveBtn = (ImageView) findViewById(R.id.right_btn);
        saveBtn.setImageResource(R.drawable.icon_publish_selector);
        saveBtn.setOnClickListener(this);
        saveBtn.setVisibility(View.VISIBLE);
    }

    private void initData() {
    }

    @Override
    protected void initLogics() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent data;
        switch (id) {
        case R.id.back:
            finish();
            break;
        // Either save button returns the current text, even when it is unchanged or empty.
        case R.id.right_btn:
        case R.id.right_done_btn:
            data = new Intent();
            data.putExtra("resultinfo", mEditText.getText().toString());
            setResult(RESULT_OK, data);
            finish();
            break;
        default:
            break;
        }
    }

}
