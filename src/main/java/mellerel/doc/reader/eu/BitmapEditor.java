/*
 * An ImageView that decodes an image file, shows a copy scaled to the full display size, and draws
 * a stroked rectangle over it that the user drags to move or resize. load fills mImgBitmap through
 * Util and builds mResizedBitmap with a Matrix, and zoomOut and zoomIn rebuild that copy at 1.5 or
 * 0.5 times the current display size, kept between the screen size and the image size. Touches go
 * from onTouchEvent to rect_touch_start, which records the anchor, then to rect_touch_move, which
 * edits scanRect in place, and invalidate triggers onDraw to paint it. Callers read the frame
 * through getSelectRectangle and the image-to-display size ratios through getRatioX and getRatioY.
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

public class BitmapEditor extends ImageView {
    private Context mContext = null;
    private Bitmap mImgBitmap = null;//원본 이미지는 그대로 유지한다
    /**
     * Set on every rebuild as processed image size divided by displayed size, for example a 2000
     * px wide image shown 1080 wide gives about 1.85.
     */
    private float mRatioX, mRatioY;   //  화면 사이즈 대비 이미지 사이즈 비율

    // 분석 결과 영역
    private Rect scanRect;
    /**
     * Filled once by getScreenResolution from the default display, and used for the default frame
     * and the edge-touch test.
     */
    private Point mScreenResolution;

    // 스케일링 과정값
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Set by InitScaleSize to the view size and used as the lower bound in zoomIn and
     * clipScaleSize.
     */
    private int mMinWidth = 0;
    private int mMinHeight = 0;
    private int mScaleWidth = 0; //   이미지의 화면에 보여지는 넓이
    private int mScaleHeight = 0;

    // 이미지 사이즈값
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    /**
     * Copied from the decoded size by InitScaleSize, and used as the upper bound in clipScaleSize
     * and as the denominator of the scale factors.
     */
    private int mProcImageWidth = 0;
    private int mProcImageHeight = 0;

    private int mRotateDegree = 0;//이미지의 회전각도

    /**
     * getViewSize copies the display size here, so the view is treated as filling the whole
     * screen, not its laid-out size.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    public int mZoomRatio;
    private Bitmap mResizedBitmap;//스케일링에 의해 생기는 스케일된 이미지
    private Paint mPaint = null;
    private boolean mIsScroll = false;
    public boolean mIsMove = false;

    public boolean mIsResult = true;

    /**
     * Written by touch_start, touch_move and init_rect; onDraw draws scanRect, not these.
     */
    private int mLeft = 0;
    private int mTop = 0;
    private int mRight = 0;
    private int mBottom = 0;
    Point mPt = new Point();//처음 위치
    /**
     * True while no drag is active; rect_touch_start clears it and ACTION_UP or ACTION_CANCEL sets
     * it again.
     */
    private boolean mPressed = true;

    private float mLastX = 0.0f;
    private float mLastY = 0.0f;
    /**
     * Margin unit for the frame limits, set by rect_touch_start from the screen height.
     */
    private int length = 0;

    /**
     * getScreenSize must run before getViewSize, because getViewSize copies the values that
     * getScreenSize stores.
     */
    public BitmapEditor(Context context) {
        super(context);
        mContext = context;

        getScreenSize();
        getViewSize();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
        mPaint.setColor(mContext.getResources().getColor(R.color.result_points));
        getScreenResolution();
        // The default frame covers the central half of the display, for example
        // (270,480)-(810,1440) on a 1080x1920 screen.
        scanRect = new Rect(this.mScreenResolution.x / 4, this.mScreenResolution.y / 4, (this.mScreenResolution.x / 4) * 3, (this.mScreenResolution.y / 4) * 3);

    }

    /**
     * Same setup as the one-argument constructor, except that the stroke width follows the screen
     * height, for example 1920 / 100 = 19 px.
     */
    public BitmapEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getScreenSize();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mScreenHeight / 100);
        mPaint.setColor(mContext.getResources().getColor(R.color.result_points));
        getViewSize();

        getScreenResolution();
        scanRect = new Rect(this.mScreenResolution.x / 4, this.mScreenResolution.y / 4, (this.mScreenResolution.x / 4) * 3, (this.mScreenResolution.y / 4) * 3);
    }

    /**
     * Recycles the original and the scaled copy when the view is collected; safeClearBitmap skips
     * null bitmaps.
     */
    @Override
    public void finalize() {
        safeClearBitmap(mImgBitmap);
        safeClearBitmap(mResizedBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first so the frame is painted on top of it.
        super.onDraw(canvas);

        if (scanRect != null) {
            canvas.drawRect(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom, mPaint);
        }

    }

    /**
     * Keeps the caller's Rect instance itself, so later drags change that object in place; a null
     * rect makes onDraw draw no frame.
     */
    public void drawResultRect(Rect rect) {
        scanRect = rect;
        invalidate();
    }

    /**
     * view touch Listener
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // View-local coordinates are compared with the display size, which matches only because
        // the view is taken to fill the screen.
        float x = event.getX();
        float y = event.getY();

        // 화면 가장자리 터치는 무시
        if (x == this.mScreenResolution.x && y <= 20 ||  // 오른쪽 윗부분
                x == this.mScreenResolution.x && y <= this.mScreenResolution.y - 20 || // 오른쪽 아래부분
                x <= 20 && y == this.mScreenResolution.y ||
                x <= this.mScreenResolution.x - 20 && y == this.mScreenResolution.y) {
            // Reached when x equals the display width with y at most height minus 20, or when y
            // equals the display height with x at most width minus 20. Returning false leaves the
            // event unconsumed.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mPressed is true only before the first press or after ACTION_UP or
                // ACTION_CANCEL, so a repeated DOWN does not reset the drag anchor until the
                // finger is lifted.
                if (mPressed)
                    rect_touch_start(x, y);
                break;
            // The frame is edited in place, and invalidate makes onDraw repaint it at its new
            // position.
            case MotionEvent.ACTION_MOVE:
                rect_touch_move(x, y);
                invalidate();
                break;
            // Only the press flag is restored; the frame keeps the shape it has after the last
            // move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPressed) {
                    mPressed = true;
                }
                break;
        }
        // Returning true for DOWN makes the view the target for the rest of the gesture, so MOVE
        // and UP events reach it.
        return true;
    }

    /**
     * The flag is only stored and returned here.
     */
    public boolean IsScroll() {
        return mIsScroll;
    }

    public void setIsScroll(boolean scroll) {
        mIsScroll = scroll;
    }

    /**
     * Cached after the first call, so later changes to the display size are not picked up.
     */
    private Point getScreenResolution() {
        if (this.mScreenResolution == null) {
            WindowManager manager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            this.mScreenResolution = new Point(display.getWidth(), display.getHeight());
        }

        return this.mScreenResolution;
    }

    /**
     * Returns the displayed width set by the last load, which zoomIn never goes below.
     */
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

    /**
     * The displayed width after any zoom, kept within clipScaleSize's bounds.
     */
    public int getCurWidth() {
        return mScaleWidth;
    }

    public int getCurHeight() {
        return mScaleHeight;
    }

    /**
     * Recycles only the scaled copy; the decoded original in mImgBitmap is left alone.
     */
    public void freeBackupImage() {
        safeClearBitmap(mResizedBitmap);
    }

    private void getScreenSize() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
    }


    private void getViewSize() {
        mViewWidth = mScreenWidth;
        mViewHeight = mScreenHeight;
    }

    private void safeClearBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * Zeroes the touch_start and touch_move coordinates, not scanRect, then redraws.
     */
    public void init_rect() {
        mBottom = mTop = mRight = mLeft = 0;
        invalidate();
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, for example
     * 12.6 becomes 13.
     */
    private void touch_start(float x, float y) {


        mLeft = (int) (x + 0.5);
        mTop = (int) (y + 0.5);
        mPt.x = mLeft;
        mPt.y = mTop;
        mPressed = true;
        mRight = mLeft;
        mBottom = mTop;
    }


    private void touch_move(float x, float y) {
        mRight = (int) (x + 0.5);
        // The top stays at the anchor y, so only the right and bottom edges follow the finger.
        mTop = mPt.y;
        mBottom = (int) (y + 0.5);
    }

    private void rect_touch_start(float x, float y) {
        mLastX = x;
        mLastY = y;
        mPressed = false;
        // For example a 1920 px tall screen gives 9 + 1 = 10; the added 1 keeps the unit at least
        // 1 on small screens.
        length = this.mScreenHeight / 200 + 1;
    }


    /**
     * A move that keeps x or y unchanged is dropped before mLastX/mLastY are updated, so the next
     * delta is measured from the last move that changed both axes.
     */
    private void rect_touch_move(float x, float y) {
        if (x == mLastX || y == mLastY) return;
        // Each pair holds exact negatives, because the int cast truncates toward zero on both
        // signs; the L and T values are positive for right or down moves, and the R and B values
        // for left or up moves.
        int speedxL, speedxR, speedyT, speedyB;
        speedxL = (int) (x - mLastX);
        speedxR = (int) (mLastX - x);
        speedyT = (int) (y - mLastY);
        speedyB = (int) (mLastY - y);

        // 꼭지점 부근 조정
        if (x < scanRect.left) {//끌고 들어왔을때
            if (x > mLastX) {//오른쪽으로 드래깅
                if (scanRect.left + speedxL + length * 3 < scanRect.right) {
                    scanRect.left = scanRect.left + speedxL;
                }
            } else {
                if (scanRect.left - speedxR - length > length) {
                    scanRect.left = scanRect.left - speedxR;
                }
            }
        }
        // A finger right of the frame grows the right edge while it stays one unit inside the
        // screen width, and shrinks it while it stays more than three units past the left edge.
        if (x > scanRect.right) {
            if (x > mLastX) {
                if (scanRect.right + speedxL + length < this.mScreenWidth) {
                    scanRect.right = scanRect.right + speedxL;
                }
            } else {
                if (scanRect.right - speedxR - length * 3 > scanRect.left) {
                    scanRect.right = scanRect.right - speedxR;
                }
            }
        }
        // Vertical version of the left-edge rule; a finger beyond a corner satisfies both an x and
        // a y test, so two edges move on the same event.
        if (y < scanRect.top) {
            if (y > mLastY) {
                if (scanRect.top + speedyT + length * 3 < scanRect.bottom) {
                    scanRect.top = scanRect.top + speedyT;
                }
            } else {
                if (scanRect.top - speedyB - length > length) {

                    scanRect.top = scanRect.top - speedyB;
                }
            }
        }
        // Vertical version of the right-edge rule, limited by the screen height.
        if (y > scanRect.bottom) {
            if (y > mLastY) {
                if (scanRect.bottom + speedyT + length < this.mScreenHeight) {
                    scanRect.bottom = scanRect.bottom + speedyT;
                }
            } else {
                if (scanRect.bottom - speedyB - length * 3 > scanRect.top) {
                    scanRect.bottom = scanRect.bottom - speedyB;
                }
            }
        }
        // when the point is in rectangle
        if (x > scanRect.left && x < scanRect.right && y > scanRect.top && y < scanRect.bottom) {

            // Inside the frame, both edges shift by the same delta to drag the whole frame. Each
            // edge is tested on its own, so near a screen border one edge can stop while the other
            // still moves, which changes the frame's size.
            if (x > mLastX) {
                if (scanRect.left + speedxL + length < this.mScreenWidth - length * 4) {
                    scanRect.left = scanRect.left + speedxL;
                }
                if (scanRect.right + speedxL + length < this.mScreenWidth - length) {
                    scanRect.right = scanRect.right + speedxL;
                }
            } else {
                if (scanRect.left - speedxR - length > length) {
                    scanRect.left = scanRect.left - speedxR;
                }
                if (scanRect.right - speedxR - length > length * 4) {
                    scanRect.right = scanRect.right - speedxR;
                }
            }

            if (y > mLastY) {
                if (scanRect.top + speedyT + length < this.mScreenHeight - length * 4) {
                    scanRect.top = scanRect.top + speedyT;
                }
                if (scanRect.bottom + speedyT + length < this.mScreenHeight - length) {
                    scanRect.bottom = scanRect.bottom + speedyT;
                }
            } else {
                if (scanRect.top - speedyB - length > length) {

                    scanRect.top = scanRect.top - speedyB;
                }
                if (scanRect.bottom - speedyB - length > length * 4) {

                    scanRect.bottom = scanRect.bottom - speedyB;
                }
            }


        }

        // Updated whether or not an edge moved, so each delta covers only one event.
        mLastX = x;
        mLastY = y;


    }


    /**
     * Clears the press flag and calls the listener from setNotify, if one is set.
     */
    private void touch_up() {
        mPressed = false;
        if (mNotify != null)
            mNotify.mouseUpNotify();
    }

    /**
     * Resets zoom to the view size, so the minimum equals the initial displayed size.
     */
    private void InitScaleSize() {
        mScaleHeight = mViewHeight;

        mScaleWidth = mViewWidth;

        mProcImageWidth = mImageWidth;
        mProcImageHeight = mImageHeight;
        mMinWidth = mScaleWidth;
        mMinHeight = mScaleHeight;
    }

    /**
     * Returns false for a null name or a failed decode, and true otherwise, even when scaling
     * throws, because the exception is only logged.
     */
    public boolean load(String fileName, ARectDict rectDict) {
        if (fileName == null) {
            return false;
        }

        boolean ret = false;

        // Recycles the scaled copy from the previous load or zoom before a new one is built.
        freeBackupImage();

        Util util = Util.instance();

        mImgBitmap = util.decode(fileName);
        // rectDict receives the same bitmap instance, and gets null when decoding fails.
        rectDict.mBitmap = mImgBitmap;

        if (mImgBitmap == null) {// 파일이 없음
            this.setImageBitmap(null);
        } else {
            setImageBitmap(mImgBitmap);

            try {
                mImageWidth = mImgBitmap.getWidth();
                mImageHeight = mImgBitmap.getHeight();

                InitScaleSize();

                Matrix matrix = new Matrix();
                // Width and height are scaled on their own, so aspect ratio is not kept; for
                // example, 2000x3000 on a 1080x1920 screen gives 0.54 by 0.64.
                float xScale = ((float) mScaleWidth / mProcImageWidth);
                float yScale = ((float) mScaleHeight / mProcImageHeight);
                mRatioX = ((float) mProcImageWidth / mScaleWidth);
                mRatioY = ((float) mProcImageHeight / mScaleHeight);
                matrix.postScale(xScale, yScale);
                matrix.postRotate(mRotateDegree);

                // Detaches the current drawable before the new scaled copy replaces it.
                this.setImageDrawable(null);
                // Filtering is on here but off in both zoom paths.
                mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImageWidth, mImageHeight, matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                // Keeps the drawable at the bitmap's own density, so it is not rescaled a second
                // time for the screen density.
                bmd.setTargetDensity(mResizedBitmap.getDensity());

                this.setImageDrawable(bmd);
                // Resets the touch coordinates only; scanRect keeps its position across a reload.
                init_rect();
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());

            }
            ret = true;
        }
        return ret;
    }

    private INotify mNotify = null;

    public void setNotify(INotify notify) {
        mNotify = notify;
    }

    /**
     * Grows the displayed size by 1.5 only while it is below the processed size and the grown size
     * is still below the image size. For example, a 4000x3000 image on a 1080x1920 screen grows
     * once to 1620x2880; the next step would give a height of 4320, which is not below 3000, so it
     * stops.
     */
    public void zoomOut() {
        if (mImgBitmap == null) return;

        int tmp_mScaleWidth = (int) (mScaleWidth * 1.5f);
        int tmp_mScaleHeight = (int) (mScaleHeight * 1.5f);
        if (mScaleWidth < mProcImageWidth && mScaleHeight < mProcImageHeight && tmp_mScaleWidth < mImageWidth && tmp_mScaleHeight < mImageHeight) {
            freeBackupImage();

            mScaleWidth = (int) (mScaleWidth * 1.5f);
            mScaleHeight = (int) (mScaleHeight * 1.5f);

            // Keeps the grown size within the minimum and processed bounds.
            clipScaleSize();

            try {
                Matrix matrix = new Matrix();
                float xScale = ((float) mScaleWidth / mProcImageWidth);
                float yScale = ((float) mScaleHeight / mProcImageHeight);
                mRatioX = ((float) mProcImageWidth / mScaleWidth);
                mRatioY = ((float) mProcImageHeight / mScaleHeight);
                matrix.postScale(xScale, yScale);
                matrix.postRotate(mRotateDegree);

                this.setImageDrawable(null);
                mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImageWidth, mImageHeight, matrix, false);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                bmd.setTargetDensity(mResizedBitmap.getDensity());

                this.setImageDrawable(bmd);
                init_rect();
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());

            }
        }
    }

    /**
     * Halves the displayed size while it is above the minimum; clipScaleSize then raises it back
     * to at least the minimum, so 1620x2880 halves to 810x1440 and is clipped up to 1080x1920.
     */
    public void zoomIn() {

        if (mImgBitmap == null) return;

        if (mScaleWidth > mMinWidth && mScaleHeight > mMinHeight) {
            freeBackupImage();

            mScaleWidth = (int) (mScaleWidth * 0.5f);
            mScaleHeight = (int) (mScaleHeight * 0.5f);

            clipScaleSize();
            try {
                Matrix matrix = new Matrix();
                float xScale = ((float) mScaleWidth / mProcImageWidth);
                float yScale = ((float) mScaleHeight / mProcImageHeight);
                mRatioX = ((float) mProcImageWidth / mScaleWidth);
                mRatioY = ((float) mProcImageHeight / mScaleHeight);

                matrix.postScale(xScale, yScale);
                matrix.postRotate(mRotateDegree);


                this.setImageDrawable(null);
                mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImageWidth, mImageHeight, matrix, false);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                bmd.setTargetDensity(mResizedBitmap.getDensity());

                this.setImageDrawable(bmd);
                init_rect();
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());

            }
        }
    }


    /**
     * 이미지 분석 영역 좌표값 리턴
     *
     * @return Rect
     */
    public Rect getSelectRectangle() {
        return scanRect;
    }

    /**
     * Multiplying a displayed length by this ratio gives the matching length in image pixels.
     */
    public float getRatioX() {
        return mRatioX;
    }

    public float getRatioY() {
        return mRatioY;
    }

    /**
     * The upper clip runs before the lower one, so when the image is smaller than the view the
     * minimum wins, for example an 800 px wide image on a 1080 px view ends up 1080 wide.
     */
    private void clipScaleSize() {
        if (mScaleWidth > mProcImageWidth)
            mScaleWidth = mProcImageWidth;

        if (mScaleHeight > mProcImageHeight)
            mScaleHeight = mProcImageHeight;

        if (mScaleWidth < mMinWidth)
            mScaleWidth = mMinWidth;

        if (mScaleHeight < mMinHeight)
            mScaleHeight = mMinHeight;
    }

    /**
     * Only stores the flag.
     */
    public void IsMove(boolean b) {
        mIsMove = b;
    }


    public void IsResult(boolean b) {
        mIsResult = b;
    }


    /**
     * Callback registered with setNotify; touch_up calls mouseUpNotify when a listener is set.
     */
    public interface INotify {
        void mouseUpNotify();
    }

}
