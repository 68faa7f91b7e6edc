package mellerel.doc.reader.eu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Holder of NormalView's image (ImageEditorBcrX). While the image fits the screen
 * (NormalView.mFling), a horizontal fling pages through the images; a double tap toggles the zoom;
 * a zoomed image is panned by dragging.
 */
public class ScrollFrameX extends LinearLayout {
    /**
     * NormalView.mHandler messages: previous image, next image, toggle zoom.
     */
    static final int MSG_PREVIOUS = 0;
    static final int MSG_NEXT = 1;
    static final int MSG_ZOOM = 2;

    private NormalView mNormalV;
    private final GestureDetector mDetector;

    public ScrollFrameX(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mNormalV.mFling || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A fling to the left brings the next image, to the right the previous one.
                mNormalV.mHandler.sendEmptyMessage(velocityX < 0 ? MSG_NEXT : MSG_PREVIOUS);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                if (mNormalV.mFling) {
                    return false;
                }
                pan((int) distanceX, (int) distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mNormalV.mHandler.sendEmptyMessage(MSG_ZOOM);
                return true;
            }
        });
    }

    public void setNormalV(NormalView normalView) {
        mNormalV = normalView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        return true;
    }

    /**
     * A zoom changes the image's size and lays this frame out again; a fitted image is shown
     * unpanned.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mNormalV.mFling) {
            getChildAt(0).scrollTo(0, 0);
        }
    }

    /**
     * Moves the zoomed image, which the editor draws centred, at most to its edges.
     */
    private void pan(int dx, int dy) {
        ImageView image = (ImageView) getChildAt(0);
        Drawable drawable = image.getDrawable();
        int maxX = Math.max(0, (drawable.getIntrinsicWidth() - image.getWidth()) / 2);
        int maxY = Math.max(0, (drawable.getIntrinsicHeight() - image.getHeight()) / 2);
        int x = Math.max(-maxX, Math.min(maxX, image.getScrollX() + dx));
        int y = Math.max(-maxY, Math.min(maxY, image.getScrollY() + dy));
        image.scrollTo(x, y);
    }
}
