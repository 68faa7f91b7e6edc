/*
 * Mutable per-picture record; ImageEditorBcrX reads and writes angle and finds pictures by
 * imagePath.
 */
package com.ixletra.Helper;

import android.graphics.Bitmap;

public class Holder {
	public Bitmap bit;
	public Bitmap imageBit;
	public int id;
	public String thumbPath;
	public String imagePath;
	public boolean checked;
	public String createdTime;
	public int angle;
	public String recog;

}
