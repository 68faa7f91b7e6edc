/*
 * Image button that swaps its background between a pressed and a released drawable as touches
 * arrive. The swap is done by a touch listener that both constructors install, using resource ids
 * given through setImageResources.
 */
package mellerel.doc.reader.eu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class XButton extends ImageButton{
	private int mFrontImageId = 0;
	private int mBackgroundUpId = 0;
	private int mBackgroundDownId = 0;
	
	public XButton(Context context) {
		super(context);
		
		setOnTouchListener(mLsnTouch);
	}
	
	public XButton(Context context, AttributeSet attrs){
		super(context, attrs);
		setOnTouchListener(mLsnTouch);
	}
	
	/**
	 * An id of 0 means none: the current image or background is left in place and no swap happens
	 * for that state.
	 */
	public void setImageResources(int front, int bgUp, int bgDn){
		mFrontImageId = front;
		mBackgroundUpId = bgUp;
		mBackgroundDownId = bgDn;
		
		if(mFrontImageId != 0){
			setImageResource(mFrontImageId);
		}
		
		if(mBackgroundUpId != 0){
			setBackgroundResource(mBackgroundUpId);
		}
	}
	
	private View.OnTouchListener mLsnTouch = new OnTouchListener() {		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton btn = (ImageButton)v;
			// Every action other than ACTION_DOWN, including moves and cancels, restores the
			// released background.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if(mBackgroundDownId != 0)
				btn.setBackgroundResource(mBackgroundDownId);
			} else {
				if(mBackgroundUpId != 0)
				btn.setBackgroundResource(mBackgroundUpId);
			}
			// Returning false leaves the event unconsumed, so normal click handling still runs.
			return false;
		}
	};
}
