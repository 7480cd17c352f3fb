/*
 * Draws its drawable cropped to a circle. createRoundBitmap paints a black circle into a new
 * bitmap the size of the view, then draws the source over it with SRC_IN so only pixels inside the
 * circle remain. onDraw scales that result into the view, inset by one pixel. When showCirBg is
 * set, a light gray ring is stroked around the edge afterwards. Without a drawable, plain
 * ImageView drawing runs.
 */
package cn.sydatro.tortoise.ui.basic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.sydatro.tortoise.utils.ImageUtil;

/**
 * 自定义圆形的头像视图
 * 
 * 
 */

public class CircularImageView extends ImageView {

	private Paint paint = new Paint();
	private Paint bgPaint = null;
	/**
	 * SRC_IN keeps source pixels only where the destination already has pixels, which here is the
	 * black circle.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);
	private float mTextSize = 40;
	private Context mContext;
	private boolean showCirBg = false;

	public CircularImageView(Context context) {
		super(context);
		this.mContext = context;
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable != null) {
			// The cast is unchecked, so any drawable set here must be a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {

				Bitmap newBmp = createRoundBitmap(getContext(), bitmap,
						getWidth(), getHeight());
				if (newBmp != null) {
					Rect rect = new Rect(0, 0, newBmp.getWidth(),
							newBmp.getHeight());

					// With a 100x100 view, the image fills 1 to 98 on each axis.
					Rect rect2 = new Rect(1, 1, getWidth() - 2,
							getHeight() - 2);

					canvas.drawBitmap(newBmp, rect, rect2, paint);
				}

				if (showCirBg) {
					// The ring is 6 pixels wide, or 4 when ImageUtil reports a display width of
					// 800 or less.
					int cirWidth = 6;
					if (ImageUtil.getDisplayWidth(mContext) <= 800) {
						cirWidth = 4;
					}
					Paint paint = new Paint();
					paint.setColor(Color.rgb(0xef, 0xef, 0xef));
					paint.setStyle(Paint.Style.STROKE);
					paint.setAntiAlias(true);
					paint.setStrokeWidth(cirWidth);

					// The center uses the width for both axes, so the ring assumes a square view.
					// The radius pulls in by half the stroke to keep it inside: a width of 100
					// with a stroke of 6 gives center 50 and radius 47.
					canvas.drawCircle(getWidth() / 2, getWidth() / 2,
							getWidth() / 2 - cirWidth / 2, paint);
				}

			}
		} else {
			super.onDraw(canvas);
		}

	}

	public Bitmap createRoundBitmap(Context context, Bitmap srcBitmap,
			int destW, int destH) {

		Bitmap bmpRet = null;

		if (srcBitmap == null) {
			return null;
		} else {
			bmpRet = Bitmap.createBitmap(destW, destH, srcBitmap.getConfig());
		}

		Canvas canvas = new Canvas(bmpRet);

		int dstW = destW;
		int dstH = destH;

		if (bgPaint == null) {
			bgPaint = new Paint();
		}
		// bgPaint is reused across calls, so reset clears the xfermode set by the previous call
		// before the black circle is drawn.
		bgPaint.reset();
		bgPaint.setColor(Color.BLACK);
		bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		bgPaint.setAntiAlias(true);

		// The radius comes from the width only, less 2 pixels: a destW of 100 gives a radius of
		// 48.
		canvas.drawCircle(dstW / 2, dstH / 2, dstW / 2 - 2, bgPaint);

		// Clears no flags and adds antialiasing and bitmap filtering to every later draw on this
		// canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		bgPaint.setXfermode(xfermode);
		// The whole source is stretched to destW by destH, ignoring aspect ratio.
		canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(),
				srcBitmap.getHeight()), new Rect(0, 0, dstW, dstH), bgPaint);

		return bmpRet;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	public void setTextSize(float textSize) {
		this.mTextSize = textSize;
	}

	public boolean isShowCirBg() {
		return showCirBg;
	}

	/**
	 * Invalidating makes the ring appear or disappear on the next draw.
	 */
	public void setShowCirBg(boolean showCirBg) {
		this.showCirBg = showCirBg;
		invalidate();
	}

}
