/*
 * Pull-to-refresh frame whose header is a PtrEmptyHeader. Every constructor ends in initViews,
 * which builds the header from the view's context and installs it through setHeaderView. getHeader
 * returns that same instance, so callers can adjust the installed header.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrEmptyFrameLayout extends PtrFrameLayout {

    private PtrEmptyHeader mPtrEmptyHeader;

    public PtrEmptyFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrEmptyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrEmptyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrEmptyHeader = new PtrEmptyHeader(getContext());
        setHeaderView(mPtrEmptyHeader);
    }

    public PtrEmptyHeader getHeader(){
        return mPtrEmptyHeader;
    }
}
