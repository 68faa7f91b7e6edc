/*
 * Declares the JNI bindings of the camdict library, which the static block loads when the class is
 * first initialized, logging any Exception that loading throws. Most methods take as their first
 * argument a long engine handle of the kind constructDictEngine returns and destructDictEngine
 * takes. Word segmentation uses a second handle from constructWordSegmentStructure, which has its
 * own destructor. getLanSupport and getVersionString take no handle.
 */
package mellerel.doc.reader.eu;

import android.util.Log;

public class NativeCamDict
{
    private final static String LIB = "camdict";
    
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
    
    public native long constructDictEngine();
    
    public native int destructDictEngine(long engine);
    
    public native int initTranData(long pDictEngine, byte[] path, int lang);
    
    public native int closeTranData(long pDictEngine);    
    
    public native int translation(long pDictEngine, byte[] text, byte[] trans);    
    
    public native int imageCharDetection(long pDictEngine, int[] rect, int[] pRoundWords);
    
    public native int videoCharDetection(long pDictEngine, int[] point, int[] pRoundWords);
    
    public native int videoBlurDetection(long pDictEngine, int[] rect);
    
    public native int translationAftProcess(long pDictEngine, byte[] inIdBuf, byte[] trans);
    
    public native int translationAftProcessEx(long pDictEngine, byte[] inIdBuf, byte[] trans, byte[] marks);
    
    public native int translationAftFix(long pDictEngine, byte[] inStrBuf, byte[] trans);
    
    public native int translationAftFixEx(long pDictEngine, byte[] inStrBuf, byte[] trans, byte[] marks);
    
    public native int getLanSupport(byte[] strBuf, int[] pInt);
    
    public native int setLanguage(long pDictEngine, int language);
    
    public native int getVersionString(byte[] strBuf, int bufSize);
    
    public native long constructWordSegmentStructure();
    
    public native int destructWordSegmentStructure(long wSegment);
    
    public native int wordSegment(long pDictEngine, byte[] text, byte[] seg);
    
    public native int wordSegmentEx(long pDictEngine, byte[] text, long wSegment);
    
    public native int getWordNumbers(long wSegment);
    
    public native int getWordSegment(long wSegment, int nWord, byte[] aWord, byte[] extend);
    
    public native int loadImageMem(long pDictEngine, long rgbData, int xSize, int ySize);    
	
	public native int closeEngine(long pDictEngine);
}
