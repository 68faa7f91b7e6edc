/*
 * Image button whose foreground image switches between a released and a pressed drawable. The
 * touch listener sets a selected flag and calls updateState, which shows the drawable matching
 * that flag.
 */
package mellerel.doc.reader.eu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class YButton extends ImageButton{

	private int mUpId = 0;
	private int mDownId = 0;
	private boolean mSelect = false;
	private OnTouchListener mLsnTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any later event, even a move while the finger is still down, clears the flag and
			// brings back the released image.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mSelect = true;
			}else{
				mSelect = false;
			}
			updateState();
			return false;
		}
	};
	
	public YButton(Context context) {
		super(context);
		setPadding(1, 1, 1, 1);
		setOnTouchListener(mLsnTouch);
	}

	public YButton(Context context, AttributeSet attrs){
		super(context, attrs);
		setPadding(1, 1, 1, 1);
		setOnTouchListener(mLsnTouch);
	}
	
	public void setImageResources(int up, int down){
		mUpId = up;
		mDownId = down;
		
		if(mUpId != 0){
			setImageResource(mUpId);
		}
	}
	
	/**
	 * Can also be called directly; it applies the current flag, and an id of 0 leaves the image
	 * unchanged.
	 */
	public void updateState(){
		if(mSelect){
			if(mDownId != 0){
				setImageBitmap(null);
				setImageResource(mDownId);
			}
		}else{
			if(mUpId != 0){
				setImageBitmap(null);
				setImageResource(mUpId);
			}
		}
	}
	
}
