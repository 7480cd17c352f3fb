/*
 * Opens the search layout and connects only the back view, which finishes the activity; nothing
 * here reads the search bar or fills the result list.
 */
package cn.sydatro.tortoise.ui.search;

import android.os.Bundle;
import android.view.View;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

/**
 * 搜索页面。只有搜索栏和结果列表，没有搜索逻辑；返回键关闭页面。
 */
public class SearchActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.searchbar_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
