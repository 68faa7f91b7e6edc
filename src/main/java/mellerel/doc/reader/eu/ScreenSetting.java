/*
 * Draws a green frame inset by 2% of the screen on each side and fills the four bands around it
 * with solid gray, over whatever the ImageView shows. Both constructors measure the display and
 * fix the frame once; onDraw() only paints.
 */
package mellerel.doc.reader.eu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 屏幕设置：绘制取景框，并填充其四周区域
 */
public class ScreenSetting extends ImageView {
    private Context mContext = null;
    private Paint mPaint = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Frame edges in pixels. For an 800x480 display they are 16, 9, 784 and 470; integer division
     * rounds 9.6 down to 9.
     */
    private int mLeft = 0, mTop = 0, mRight = 0, mBottom = 0;
    
    public ScreenSetting(Context context) {
		super(context);  
		mContext = context;
		getScreenSize();
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GREEN);
		
		mLeft   = mScreenWidth * 2 / 100;
		mRight  = mScreenWidth * 98 / 100;
		mTop    = mScreenHeight * 2 / 100;
		mBottom = mScreenHeight * 98 / 100;
	}
	public ScreenSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getScreenSize();
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GREEN);
		
		mLeft   = mScreenWidth * 2 / 100;
		mRight  = mScreenWidth * 98 / 100;
		mTop    = mScreenHeight * 2 / 100;
		mBottom = mScreenHeight * 98 / 100;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Colour and style are reset on every draw because the previous draw left the shared Paint
		// in gray fill mode.
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
		
		mPaint.setColor(getResources().getColor(R.color.solid_gray));
		mPaint.setStyle(Paint.Style.FILL);
		// The gray bands start one pixel past mBottom and mRight so they do not cover the frame's
		// bottom and right edges.
		canvas.drawRect(0, 0, mScreenWidth, mTop, mPaint);
		canvas.drawRect(0, mBottom + 1, mScreenWidth, mScreenHeight, mPaint);
		canvas.drawRect(0, mTop, mLeft, mBottom + 1, mPaint);
		canvas.drawRect(mRight + 1, mTop, mScreenWidth, mBottom + 1, mPaint);
	}

	/**
	 * 获取屏幕大小宽高
	 */
	private void getScreenSize() {
		// Sizes come from the whole display, not from this view's measured bounds.
		Display display = ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.mScreenHeight = display.getHeight(); // queries the selected screen size.
		this.mScreenWidth = display.getWidth();
		// Swaps the values so the width is always the longer side, treating the screen as
		// landscape whatever its current orientation.
		if (this.mScreenHeight > this.mScreenWidth) {
			int tmp = this.mScreenHeight;
			this.mScreenHeight = this.mScreenWidth;
			this.mScreenWidth = tmp;
		}
	}
}
