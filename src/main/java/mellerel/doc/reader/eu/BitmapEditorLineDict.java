/*
 * Shows a decoded picture scaled to the screen in an ImageView and lets the user drag a straight
 * line over it, drawing the line and an optional one-shot rectangle in onDraw. A gesture is
 * handled only while mIsMove is false and mIsResult is true. The finger-down point stays fixed as
 * the line's start, and the finger's position becomes its end. Lifting the finger clears mIsResult
 * and calls INotify.mouseUpNotify, so IsResult(true) must be called before another line can be
 * drawn. load and the two zoom methods rebuild a scaled copy of the picture. They also store
 * mRatioX and mRatioY: the ratio of decoded pixels to displayed pixels, multiplied by the
 * decoder's zoom ratio.
 */
package mellerel.doc.reader.eu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixletra.Helper.Util;

public class BitmapEditorLineDict extends ImageView {
	/**
	 * Receives mouseUpNotify once for each finger lift handled by onTouchEvent, after the press
	 * has ended and the line is final.
	 */
	public interface INotify {
		void mouseUpNotify();
	}
	
	public BitmapEditorLineDict(Context context) {
		super(context);
		mContext = context;
		getScreenSize();
		getViewSize();
		// The paint is a stroke in the result_points colour and is shared by the line, the point
		// and the result rectangle.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mContext.getResources().getColor(R.color.result_points));
		
		getScreenResolution();
	}
	
	public BitmapEditorLineDict(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getScreenSize();
		getViewSize();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mContext.getResources().getColor(R.color.result_points));
		
		getScreenResolution();
	}
	@Override
	public void finalize() {
		// Both the decoded picture and its scaled copy are recycled when the view is finalized.
		safeClearBitmap(mImgBitmap);
		safeClearBitmap(mResizedBitmap);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Equal endpoints, as right after touch_start or init_rect, would give a zero-length line,
		// so a point is drawn instead; after init_rect that point sits at (0, 0).
		if( mLeft == mRight && mTop == mBottom ) {
			canvas.drawPoint(mLeft, mTop, mPaint);
		} else {
			canvas.drawLine(mLeft, mTop, mRight, mBottom, mPaint);
		}
		
		/* the result rectangle is drawn once, then cleared */
		if( scanRect != null ) {
			canvas.drawRect(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom, mPaint);
			scanRect = null;
		}
	}
	
	public void drawResultRect( Rect rect ) {
		// The rectangle is taken in view coordinates and uses the same paint as the line.
		scanRect = rect;
		invalidate();
	}
	
	private Rect	scanRect;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		ScrollFrameCamdict parent = null;

		// Touches return false while mIsMove is set or after a finished line that IsResult(true)
		// has not yet re-armed. The parent must be a ScrollFrameCamdict, since it is cast without
		// a check.
		if (mIsMove == false && mIsResult == true) {
			parent = (ScrollFrameCamdict) this.getParent();

			boolean isTouchHorizontal = parent.touchScrollBarsH(event);
			boolean isTouchVertical = parent.touchScrollBarsV(event);

			// Touches on the parent's scroll bars are consumed here without changing the line.
			if (isTouchHorizontal || isTouchVertical) {
				return true;
			}

			float x = event.getX();
			float y = event.getY();

			// A touch whose x equals the display width, or whose y equals the display height,
			// returns false for most of that edge and never starts or moves a line. For example,
			// on a 1080 by 1920 display, (1080, 500) returns false because 500 <= 1900.
			if (x == mScreenResolution.x && y <= 20) {
				return false;
			}
			if (x == mScreenResolution.x && y <= mScreenResolution.y - 20) {
				return false;
			}
			if (x <= 20 && y == mScreenResolution.y) {
				return false;
			}
			if (x <= mScreenResolution.x - 20 && y == mScreenResolution.y) {
				return false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A second down while already pressed is ignored, which keeps the first start
				// point.
				if(mPressed == false) {
					touch_start(x, y);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves only count after a down has set mPressed.
				if(mPressed == true ) {
					touch_move(x, y);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting always ends the gesture and disarms further touches until IsResult(true)
				// is called again.
				mIsResult = false;
				touch_up();
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				// A parent took the gesture: the press ends without a line to recognise.
				mPressed = false;
				break;
			}
			result = true;
		}

		return result;
	}
	
	public boolean IsScroll() {
		return this.mIsScroll;
	}
	
	public void setIsScroll(boolean scroll) {
		this.mIsScroll = scroll;
	}
	
	private Point getScreenResolution() {
		// The display size is read once and cached; later calls return the same Point.
		if (mScreenResolution == null) {
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			mScreenResolution = new Point(display.getWidth(), display.getHeight());
		}

		return mScreenResolution;
	}

	public int getInitWidth() {
		return mMinWidth;
	}

	public int getInitHeight() {
		return mMinHeight;
	}
	
	public int getViewWidth() {
		return mViewWidth;
	}
	
	public int getViewHeight() {
		return mViewHeight;
	}

	public int getCurWidth() {
		return mScaleWidth;
	}

	public int getCurHeight() {
		return mScaleHeight;
	}
	
	public void freeBackupImage() {
		safeClearBitmap(mResizedBitmap);
	}
	
	//Private methods
	private void getScreenSize() {
		Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mScreenWidth = display.getWidth();
	}
	
	private  void getViewSize() {
		// The view size is taken as the full screen size, so getScreenSize must already have run,
		// as both constructors ensure.
		mViewWidth = mScreenWidth;
		mViewHeight = mScreenHeight;
	}
	
	private void safeClearBitmap(Bitmap aBitmap) {
		if (aBitmap != null)
			aBitmap.recycle();
	}

	public void init_rect() {
		mBottom = 0;
		mTop = mBottom;
		mRight = 0;
		mLeft = mRight;
		invalidate();
	}

	private void touch_start(float x, float y) {
		// Coordinates are rounded to the nearest pixel by adding 0.5 and truncating, so 12.6
		// becomes 13 and 12.4 becomes 12. The end starts equal to the start, so the first draw
		// shows a point.
		mLeft = (int) (x + 0.5);
		mTop = (int) (y + 0.5);
		
		mPt.x = mLeft;
		mPt.y = mTop;
		
		this.mPressed = true;
		
		mRight = mLeft;
		mBottom = mTop;
	}

	private void touch_move(float x, float y) {
		mRight = (int) (x + 0.5);
		// The start stays anchored: mTop is restored from mPt and mLeft is not touched, so only
		// mRight and mBottom follow the finger.
		mTop = mPt.y;
		mBottom = (int) (y + 0.5);
	}

	private void touch_up() {
		this.mPressed = false;
		// The listener is optional; with none set, lifting only ends the press.
		if(null != mNotify) {
			mNotify.mouseUpNotify();
		}
	}

	private void InitScaleSize() {
		// The current scale and its lower limit are both set to the view size, so zoomIn can never
		// shrink the picture below that size. The processed size is the full decoded size and
		// serves as the upper limit.
		mScaleHeight = mViewHeight;
		mScaleWidth = mViewWidth;
		
		mProcImageWidth = mImageWidth;
		mProcImageHeight = mImageHeight;
		
		mMinWidth = mScaleWidth;
		mMinHeight = mScaleHeight;
	}

	/**
	 * load image
	 * 
	 * @param path image file path
	 * @return true if the image was decoded
	 */
	public  boolean  load(String path) {
	
		boolean loadOK = false;
		if( path != null ) {
			
			freeBackupImage();
			
			Util util = Util.instance();
			mImgBitmap = util.decode(path);
			// mZoomRatio is copied from the Util instance right after decoding and is folded into
			// both ratios.
			mZoomRatio = util.mZoomRatio;
			
			
			
			if (mImgBitmap != null) {
				setImageBitmap(mImgBitmap);
				mImageWidth = mImgBitmap.getWidth();
				mImageHeight = mImgBitmap.getHeight();
					
				InitScaleSize();
				try {
					
						Matrix aMatrix = new Matrix();
						// The scale factors map the decoded picture onto the view, and the ratios
						// are their inverse times the zoom ratio. For example, a 2000 by 3000
						// picture on a 1000 by 1500 view gives a scale of 0.5 and a ratio of 2.0,
						// or 4.0 with a zoom ratio of 2.
						float aScaleX = (float) mScaleWidth / mProcImageWidth;
						float aScaleY = (float) mScaleHeight / mProcImageHeight;

						
						mRatioX = (float)mProcImageWidth / mScaleWidth;
						mRatioY = (float)mProcImageHeight / mScaleHeight;
						
						mRatioX *= mZoomRatio;
						mRatioY *= mZoomRatio;
						
						aMatrix.postScale(aScaleX, aScaleY);
						
						aMatrix.postRotate(mRotateDegree);
						
						setImageDrawable(null);
						mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0,
								mImageWidth, mImageHeight, aMatrix, true);
						
						BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
						bmd.setTargetDensity(mResizedBitmap.getDensity());
						
						setImageDrawable(bmd);

						init_rect(); // to initialize the two point of rectangle
										// to zero
				} catch (Exception e) {
					// A failure while scaling is only logged; load still returns true because the
					// decode itself produced a bitmap.
					Log.e("Exception", e.getMessage());
				}
				
				loadOK = true;
			} else {
				// The picture shown before was recycled above and is not drawn again.
				setImageDrawable(null);
			}
		}

		return	loadOK;
	}
	
	public void setNotify(INotify notify) {
		mNotify = notify;
	}

	/**
	 * zoom out
	 */
	public void zoomOut() {
		if (mImgBitmap == null) {
			return;
		}
		
		{
			
			// Enlarges the displayed size by half before clipping; for example, 1080 becomes 1620.
			mScaleWidth = (int) (mScaleWidth*1.5f);
			mScaleHeight = (int) (mScaleHeight*1.5f);
		}
		
		clipScaleSize();
		
		try {
	
				Matrix aMatrix = new Matrix();
				float aScaleX = (float)mScaleWidth / mProcImageWidth;
				float aScaleY = (float)mScaleHeight / mProcImageHeight;

				
				mRatioX = (float)mProcImageWidth / mScaleWidth;
				mRatioY = (float)mProcImageHeight / mScaleHeight;
				
				mRatioX *= mZoomRatio;
				mRatioY *= mZoomRatio;
				
				
				aMatrix.postScale(aScaleX, aScaleY);
				aMatrix.postRotate(mRotateDegree);
				
				// Detaching the drawable before recycling the old scaled copy keeps the view from
				// drawing a recycled bitmap.
				setImageDrawable(null);
				safeClearBitmap(mResizedBitmap);
				// Unlike in load, this scaled copy is made without filtering.
				mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0,
						mImageWidth, mImageHeight, aMatrix, false);
				
				BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
				bmd.setTargetDensity(mResizedBitmap.getDensity());
				setImageDrawable(bmd);

				
				// Any line drawn before the zoom is cleared.
				init_rect();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
		
	}
		
	/**
	 * zoom in
	 */
	public void zoomIn() {
		if (mImgBitmap == null) {
			return;
		}
		
		// Halves the displayed size; for example, 1620 becomes 810, which clipScaleSize then
		// raises back to the floor set by load.
		mScaleWidth = (int) (mScaleWidth * 0.5f);
		mScaleHeight = (int) (mScaleHeight * 0.5f);

	
		clipScaleSize();
		
		try {
			
				Matrix aMatrix = new Matrix();
				float aScaleX = (float)mScaleWidth / mProcImageWidth;
				float aScaleY = (float)mScaleHeight / mProcImageHeight;

				
				mRatioX = (float)mProcImageWidth / mScaleWidth;
				mRatioY = (float)mProcImageHeight / mScaleHeight;
				
				mRatioX *= mZoomRatio;
				mRatioY *= mZoomRatio;
				
				
				aMatrix.postScale(aScaleX, aScaleY);
				aMatrix.postRotate(mRotateDegree);
				
				setImageDrawable(null);
				safeClearBitmap(mResizedBitmap);
				mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0,
						mImageWidth, mImageHeight, aMatrix, false);
				
				BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
				bmd.setTargetDensity(mResizedBitmap.getDensity());
				setImageDrawable(bmd);

				
				init_rect();

		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}
	
	public Rect	getSelectRectangle() {
		// The endpoints are returned as drawn and are not sorted, so left can exceed right, and
		// top can exceed bottom, after a drag up or to the left.
		return	new Rect(mLeft, mTop, mRight, mBottom);
	}
	
	public float getRatioX() {
		return	mRatioX;
	}
	
	public float getRatioY() {
		return	mRatioY;
	}
	
	private void clipScaleSize() {
		// The caps at the picture size come first and the floor at the load-time size comes last,
		// so the floor wins when they conflict. With an 800-pixel-wide picture and a 1080 floor,
		// 1620 is capped to 800 and then raised to 1080.
		if( mScaleWidth > mProcImageWidth ) 
			mScaleWidth = mProcImageWidth;
		if( mScaleHeight > mProcImageHeight )
			mScaleHeight = mProcImageHeight;
		if( mScaleWidth < mMinWidth )
			mScaleWidth = mMinWidth;
		if( mScaleHeight < mMinHeight )
			mScaleHeight = mMinHeight;
	}
	
	public void IsMove(boolean attr) {
		// Together with IsResult, this gates onTouchEvent: touches are handled only while mIsMove
		// is false and mIsResult is true.
		this.mIsMove = attr;
	}
	
	public void IsResult(boolean attr) {
		this.mIsResult = attr;
	}
	
	/* Class Member */
	private Context					mContext = null;
	private Bitmap					mImgBitmap = null;
	
	/* Screen Size */
 	private int						mScreenWidth = 0;
 	private int						mScreenHeight = 0;
 	
 	/**
 	 * Lower limit for the scaled size, set by load to the view size.
 	 */
 	private int						mMinWidth = 0;
 	private int						mMinHeight = 0;
 	
 	private int						mScaleWidth = 0;
 	private int						mScaleHeight = 0;
 	
 	/* Image Size */
	private int						mImageWidth = 0;
	private int						mImageHeight = 0;
	/**
	 * Upper limit for the scaled size and denominator of the scale factors; it always equals the
	 * decoded size.
	 */
	private int						mProcImageWidth = 0;
	private int						mProcImageHeight = 0;
	
	/* Rotate Degree */
	private int						mRotateDegree = 0;
	
	/* Zoom Ratio */
	private int						mZoomRatio;
	
	private int						mViewWidth = 0;
 	private int						mViewHeight = 0;

	private Bitmap					mResizedBitmap = null;
	private Paint					mPaint = null;
	
	private boolean 				mIsScroll = false;
	public boolean 					mIsMove = false;
	public boolean 					mIsResult = true;
	
	private int						mLeft = 0;
	private int						mTop = 0;
	private int						mRight = 0;
	private int						mBottom = 0;
	
	private float					mRatioX;
	private float					mRatioY;
		
	private Point	mScreenResolution;
	
	/**
	 * Start of the current line, kept so that touch_move can restore mTop.
	 */
	Point	mPt = new Point();
	
	/**
	 * True between a handled down and the following up or cancel.
	 */
	private boolean		mPressed = false;
	
	/* Notify Handler */
	private INotify                     mNotify = null;
	
}
