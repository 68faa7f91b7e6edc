package mellerel.doc.reader.eu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame of the dictionary screen (ACamDict) that scrolls both ways over its one child, the image
 * editor, which keeps its own size however large it zooms. In move mode a drag scrolls the frame;
 * otherwise touches go to the editor, which asks touchScrollBarsH/V to leave the scroll bars alone.
 */
public class ScrollFrameCamdict extends FrameLayout {
    private boolean mIsMove = false;
    private float mLastX;
    private float mLastY;

    /**
     * The WebView style gives the frame both scroll bars.
     */
    public ScrollFrameCamdict(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Turns move mode on or off.
     */
    public void IsMove(boolean move) {
        mIsMove = move;
    }

    /**
     * True when the touch, in the child's coordinates, lies on the horizontal scroll bar at the
     * bottom of the frame while the child is wider than the frame.
     */
    public boolean touchScrollBarsH(MotionEvent event) {
        View child = getChildAt(0);
        if (child == null || child.getWidth() <= getWidth()) {
            return false;
        }
        float y = event.getY() + child.getTop() - getScrollY();
        return y >= getHeight() - getHorizontalScrollbarHeight();
    }

    /**
     * True when the touch, in the child's coordinates, lies on the vertical scroll bar at the right
     * of the frame while the child is taller than the frame.
     */
    public boolean touchScrollBarsV(MotionEvent event) {
        View child = getChildAt(0);
        if (child == null || child.getHeight() <= getHeight()) {
            return false;
        }
        float x = event.getX() + child.getLeft() - getScrollX();
        return x >= getWidth() - getVerticalScrollbarWidth();
    }

    /**
     * The child is measured without limits, so it can grow beyond the frame.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    /**
     * After a zoom the scroll position is kept within the child's new size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public void scrollTo(int x, int y) {
        View child = getChildAt(0);
        if (child != null) {
            x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
        }
        super.scrollTo(x, y);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        View child = getChildAt(0);
        return child == null ? getWidth() : Math.max(child.getWidth(), getWidth());
    }

    @Override
    protected int computeVerticalScrollRange() {
        View child = getChildAt(0);
        return child == null ? getHeight() : Math.max(child.getHeight(), getHeight());
    }

    /**
     * In move mode the frame takes every touch from the editor.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsMove;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsMove) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The fractions left over stay in mLastX/mLastY for the next move.
            int dx = (int) (mLastX - event.getX());
            int dy = (int) (mLastY - event.getY());
            mLastX -= dx;
            mLastY -= dy;
            scrollBy(dx, dy);
            break;
        }
        return true;
    }
}
