/*
 * Load-more footer that fills itself from the default footer layout when constructed and shows a
 * fixed text. It implements LoadMoreUIHandler. It has only the one-argument constructor, so it
 * must be created in code rather than inflated from XML, which needs a constructor that also takes
 * an AttributeSet.
 */
package in.srain.cube.views.ptr.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.R;

public class MyFootView extends RelativeLayout implements LoadMoreUIHandler {

	
	public MyFootView(Context context) {
		super(context);
		
		setupViews();
	}
	
	@Override
    public void onLoading(LoadMoreContainer container) {
    	
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, int styleType, boolean hasMore) {
      
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        
    }
    
	private void setupViews() {
        // Inflating with this as the root attaches the layout's views as children, which lets the
        // findViewById on the next line find the text view.
        LayoutInflater.from(getContext()).inflate(
                R.layout.cube_views_load_more_default_footer, this);
        TextView tv = findViewById(R.id.cube_views_load_more_default_footer_text_view);
        tv.setText("dfdffsd");
    }

}
