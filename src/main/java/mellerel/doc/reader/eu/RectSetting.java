/*
 * Overlays four corner markers framing a fixed square at the centre of the screen. Screen size is
 * normalised so the larger side counts as width. For an 800x480 display the margins are x 340 and
 * 460 and y 180 and 300, each corner image placed by its top-left point at one of those
 * coordinates.
 */
package mellerel.doc.reader.eu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RectSetting extends RelativeLayout {

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private Context mContext = null;

	/**
	 * Corner positions come from the screen size alone, not from this view's own size.
	 */
	public RectSetting(Context context) {
		super(context);
		mContext = context;
		int lt_x = 0;
		int lt_y = 0;
		int rb_x = 0;
		int rb_y = 0;

		getScreenSize();
		// The marker square's corners lie 60 pixels either side of the screen centre on each axis.
		lt_x = mScreenWidth / 2 - 60;
		rb_x = mScreenWidth / 2 + 60;

		lt_y = mScreenHeight / 2 - 60;
		rb_y = mScreenHeight / 2 + 60;

		ImageView lefttop = new ImageView(mContext);
		LayoutParams lp_lt = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp_lt.topMargin = lt_y;
		lp_lt.leftMargin = lt_x;
		lefttop.setImageResource(R.drawable.left_top_white);

		ImageView leftbottom = new ImageView(mContext);
		LayoutParams lp_lb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp_lb.topMargin = rb_y;
		lp_lb.leftMargin = lt_x;
		leftbottom.setImageResource(R.drawable.left_bottom_white);

		ImageView righttop = new ImageView(mContext);
		LayoutParams lp_rt = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp_rt.topMargin = lt_y;
		lp_rt.leftMargin = rb_x;
		righttop.setImageResource(R.drawable.right_top_white);

		ImageView rightbottom = new ImageView(mContext);
		LayoutParams lp_rb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp_rb.topMargin = rb_y;
		lp_rb.leftMargin = rb_x;
		rightbottom.setImageResource(R.drawable.right_bottom_white);

		this.addView(lefttop, lp_lt);
		this.addView(leftbottom, lp_lb);
		this.addView(righttop, lp_rt);
		this.addView(rightbottom, lp_rb);
	}

	/**
	 * XML inflation goes through here and builds the same fixed layout as the one-argument
	 * constructor.
	 */
	public RectSetting(Context context, AttributeSet attrs) {
		this(context);
	}

	private void getScreenSize() {
		Display mDisplay = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mScreenHeight = mDisplay.getHeight();
		mScreenWidth = mDisplay.getWidth();
		// Swaps the values when the display is taller than wide, so the computed centre always
		// assumes landscape.
		if (mScreenHeight > mScreenWidth) {
			int temp = 0;
			temp = mScreenHeight;
			mScreenHeight = mScreenWidth;
			mScreenWidth = temp;
		}
	}

}
