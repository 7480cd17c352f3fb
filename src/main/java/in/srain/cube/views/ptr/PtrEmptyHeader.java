package in.srain.cube.views.ptr;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty header with no content, for a pull-to-refresh layout that shows nothing above the list.
 */
public class PtrEmptyHeader extends FrameLayout {

    public PtrEmptyHeader(Context context) {
        // No children are added, so the header draws nothing.
        super(context);
    }
}
