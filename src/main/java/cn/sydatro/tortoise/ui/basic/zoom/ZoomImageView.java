package cn.sydatro.tortoise.ui.basic.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The full-screen image view of the album pager. It shows the image scaled to fit, ImageView's
 * default; there is no pinch zoom.
 */
public class ZoomImageView extends ImageView {

    /**
     * Listener for a single tap on the image.
     */
    public interface OnSimpleListener {
        /**
         * Called once per single tap; implementers keep this method name.
         */
        void setOnSimpleClickListenr();
    }

    public ZoomImageView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML.
     */
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
