/*
 * Discover tab screen. onCreate sets the layout, and initView binds the title and three entry
 * rows, sending their clicks to onClick. The hot item row is hidden; a click on it would start an
 * activity by intent action. The other two rows only show the same short toast.
 */
package cn.sydatro.tortoise.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

/**
 * 发现Tab
 * 
 */

public class DiscoverTabActivity extends BasicActivity implements
		View.OnClickListener {

	// View
	private TextView mTitleTextView; // 标题
	private LinearLayout mLayHotItem; // 热点
	private LinearLayout mLayAppList; // App推荐列表
	private LinearLayout mLayFiendBlog; // 友人微博

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintab_discover);
		initView();
	}

	@Override
	protected void initLogics() {

	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.discover_title);

		mLayFiendBlog = (LinearLayout) findViewById(R.id.friend_blog);
		mLayFiendBlog.setOnClickListener(this);

		mLayHotItem = (LinearLayout) findViewById(R.id.hot_item);
		mLayHotItem.setOnClickListener(this);
		// While this row stays GONE, no tap reaches the hot_item case.
		mLayHotItem.setVisibility(View.GONE);

		mLayAppList = (LinearLayout) findViewById(R.id.app_list);
		mLayAppList.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int key = view.getId();
		switch (key) {
		case R.id.hot_item:
			// Launches by implicit action string, so the target activity must declare this action
			// in an intent filter.
			startActivity("cn.sydatro.tortoise.HOTITEM");
			break;

		case R.id.app_list:
			Toast.makeText(getApplicationContext(), "程序猿哥哥正在紧锣密鼓的开发，敬请期待！", Toast.LENGTH_SHORT).show();
			break;

		case R.id.friend_blog:
			Toast.makeText(getApplicationContext(), "程序猿哥哥正在紧锣密鼓的开发，敬请期待！", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Overloads startActivity with an action-only Intent that carries no extras or data.
	 */
	private void startActivity(String action) {
		Intent intent = new Intent(action);
		startActivity(intent);
	}
}
