package mellerel.doc.reader.eu;

import android.util.Log;

/**
 * JNI bindings into the "imageengine" library, used through ImageEngine. Paths are the bytes of
 * StringManager.convertToUnicode; getImageDataEx returns the raw address of the decoded pixels,
 * which the "ocrengine" and "camdict" libraries read.
 */
public class NativeImage
{
    private final static String LIB = "imageengine";
    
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
    
    public NativeImage()
    {
    }
    
    public native long createEngine();
    
    public native int freeImage(long engine);
    
    public native int closeEngine(long engine);
    
    public native int initImage(long engine, int components, int quality);
    
    public native int loadmemjpg(long engine, byte[] data, int len);
    
    public native int loadImage(long engine, byte[] path);
    
    public native int saveImage(long engine, byte[] path);
    
    public native int setSaveParams(long engine, byte[] data, int width, int height, int components);
    
    public native int isGrayImage(long engine);
    
    public native int getImageWidth(long engine);
    
    public native int getImageHeight(long engine);
    
    public native int getImageComponent(long engine);
    
    public native byte[] getImageData(long engine);
    
    public native long getImageDataEx(long engine);
    
    public native int scale(byte[] src, byte[] dst, int width, int height);
    
    public native int getProperty(long engine, byte[] path);
}
