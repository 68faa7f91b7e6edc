package mellerel.doc.reader.eu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview of CaptureActivity. It shows the frozen scan frame and the
 * rect of the recognized word, both in preview-frame pixels scaled to the view.
 */
public final class ViewfinderView extends View {
    private final Paint mPaint;
    private Bitmap mResultBitmap;
    private Rect mResultRect;
    /**
     * Size of the last frame shown; 0 until a frame arrives, and then rects are drawn unscaled.
     */
    private int mFrameWidth;
    private int mFrameHeight;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(getResources().getColor(R.color.viewfinder_frame));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mResultBitmap != null) {
            canvas.drawBitmap(mResultBitmap, null, new Rect(0, 0, width, height), null);
        }
        if (mResultRect != null) {
            float scaleX = mFrameWidth > 0 ? (float) width / mFrameWidth : 1f;
            float scaleY = mFrameHeight > 0 ? (float) height / mFrameHeight : 1f;
            canvas.drawRect(mResultRect.left * scaleX, mResultRect.top * scaleY,
                    mResultRect.right * scaleX, mResultRect.bottom * scaleY, mPaint);
        }
    }

    /**
     * Draws the rect, given in preview-frame pixels.
     */
    public void drawResultRect(Rect rect) {
        mResultRect = rect;
        invalidate();
    }

    /**
     * Shows the frozen frame until drawViewfinder().
     */
    public void drawResultBitmap(Bitmap bitmap) {
        mResultBitmap = bitmap;
        mFrameWidth = bitmap.getWidth();
        mFrameHeight = bitmap.getHeight();
        invalidate();
    }

    /**
     * Drops the frozen frame, which the caller has just recycled, and shows the live preview again.
     */
    public void drawViewfinder() {
        mResultBitmap = null;
        invalidate();
    }
}
