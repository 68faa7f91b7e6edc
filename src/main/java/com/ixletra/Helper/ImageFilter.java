/*
 * Accepts file names ending in jpeg or jpg, ignoring case, for directory listings.
 */
package com.ixletra.Helper;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFilter implements FilenameFilter  {  
	  
	private final static String[] mAcceptFormats =  
    {  
		"jpeg",  
		"jpg",  
    }; 
	
	public boolean accept(File dir, String filename) {
		boolean ret = false;   
		
		try{     
			String name = filename.toLowerCase();     
			for (int i = 0, len = mAcceptFormats.length; i < len; i++) {     
				// endsWith checks only the final letters, so a name with no dot such as "xjpg"
				// also passes.
				ret = name.endsWith(mAcceptFormats[i]);     
				if (ret) {     
					break;     
				}     
			}     
		}     
		catch (NullPointerException e) {  
			// A null filename lands here, and the method returns false.
			Log.e("Exception ImageFilter.37",e.getMessage());
		}  

		return ret;     
	}  
	 
	public void finalize() {
	}
}
