/*
 * Declares the JNI bindings of the ocrengine library and keeps static progress and cancel state
 * for recognition. The static block loads the library on first use of the class and logs any
 * Exception that loading throws. Progress updates the shared percentage, reports it to
 * OcrAdapter.processing, and returns a continue-or-stop flag based on the cancel flag that
 * setCancel sets. Because this state is static, all instances share it.
 */
package mellerel.doc.reader.eu;

import android.util.Log;

public class NativeOcr
{
    private final static String LIB = "ocrengine";
    
    static
    {
        try
        {
            System.loadLibrary(LIB);
        }
        catch(Exception e)
        {
            Log.e("JNI", e.toString());
        }
    }
    
    @Override
    public void finalize()
    {
    }
    
    public NativeOcr()
    {
        // Clears the static progress and cancel flag, which resets them for every other instance
        // too.
        reset();
    }
    
    public native int imageChecking(long pRecogEngine, long imageMem, int detectType);
    
    public native int setswitch(long pRecogEngine, int whichswitch, int value);
    
    public native int removeUnderLine(long pRecogEngine, int bRemove);
    
    public native int enableRotate(long pRecogEngine, int enable);
    
    public native int enableMultiLine(long pRecogEngine, int enable);
    
    public native int setImgType(long pRecogEngine, int IMG_TYPE);
    
    public native int setoption(long pRecogEngine, byte[] strOptionName, byte[] value);
    
    public native void setProgressFunc(long pRecogEngine, boolean enable);
    
    public static int getProgress()
    {
        return mProgress;
    }
    
    /**
     * Set by setCancel and read by Progress. It stays set until Progress or reset clears it.
     */
    private static boolean mCancel;
    
    public static void setCancel(boolean cancel)
    { 
        mCancel = cancel;
    }
    
    public static void reset()
    {
        mProgress = 0;
        mCancel = false;
    }
    
    private static int mProgress;
        
    // Progress callback; returns 0 to cancel recognition, 1 to continue
    public static int Progress(int percent, int mode)
    {    
        // A nonzero mode adds percent to the running total, while zero replaces it: Progress(30,
        // 0) then Progress(10, 1) leaves 40. The total is not capped at 100.
        if(mode != 0)
        {
            mProgress += percent;
        }
        else
        {
            mProgress = percent;
        }
                
        OcrAdapter.processing(mProgress);
                        
        int result;
        
        if(mCancel)
        {
            // The adapter has already been given the last value. The reset then zeroes progress
            // and clears the flag, so the next call continues unless setCancel(true) is called
            // again.
            reset();
            result = 0;
        }
        else
        {
            result = 1;
        }
        
        return result;
    } 
/*********************************************************************************/
/*************************************OCR*****************************************/
/*********************************************************************************/
    
    public native long loadImageMem(long pRecogEngine, long rgbData, int xSize, int ySize, int rgbQuad);
    
    public native long loadImageMemRect(long pRecogEngine, long rgbData, int xSize, int ySize, int xOffset, int yOffset, int width, int height);
    
    public native long getYData(byte[] yData, int width, int height);
    
    /**
     * The long arrays here and in closeOCR, doImageOCR and the BCR methods are the only parameters
     * a callee can write back into, since a plain long is passed by value.
     */
    public native int startOCR(long[] pOcrHandle, byte[] dataPath, byte[] iniFile, int language, int readerMode);
    
    public native int closeOCR(long[] pOcrHandle);
    
    public native int doImageOCR(long pRecogEngine, long pData, long[] pField);

    public native long getNextField(long pNextField);
    
    public native int freeImage(long pRecogEngine, long[] pImage); //FreeImage
    
    public native int getLastErr(long pRecogEngine, byte[] strErr, int terrLen);	
    
    public native int OcrENWordDetect(long pOCRField, int[] rect, int[] wordRect, byte[] text);
    
    public native int getVersionString(byte[] strBuf, int bufSize);
    
    public native int codeConvert(long pRecogEngine, byte[] text, int codes);
    
    public native int startBCR(long[] pBcrHandle, byte[] dataPath, byte[] iniFile, int language);
    
    public native int closeBCR(long[] pBcrHandle);
    
    public native int doImageBCR(long pRecogEngine, long pData, long[] pField);
    
/************************************************************************/
/**********************************Field*********************************/
/************************************************************************/
    
    public native int getFieldId(long pOCRField);
    
    public native int getFieldText(long pOCRField, byte[] strBuf, int iBufSize);
    
    public native int getPinYin(long pOCRField, byte[] strBuf, int ibufSize);
    
    public native int hasPinYin(long pOCRField);
    
    public native void freeBField(long pRecogEngine, long pList, int poolIdx);

    public native int doLineOCR(long pRecogEngine, long pData, long[] pField, byte[] strBuf, int iBufSize);
    
}
