/*
 * Wraps a NativeImage engine handle and turns its integer status codes into booleans. The
 * constructor creates the engine and keeps its long handle in mEngine, and the instance methods
 * pass that handle to the matching NativeImage call. The one exception is scale, which works on
 * two file paths without the handle. File names go through StringManager.convertToUnicode before
 * they reach native code. finalize frees the image and closes the engine, guarded by a nonzero
 * handle.
 */
package mellerel.doc.reader.eu;

public class ImageEngine
{     
    protected long mEngine = 0;

    protected long mImage = 0;

    protected NativeImage mImageEngine = null;
    
    public ImageEngine() 
    {
         // The NativeImage must exist before createEngine can be called on it, and every later
         // call reuses the handle stored here.
         mImageEngine = new NativeImage();
         mEngine = mImageEngine.createEngine();
   } 
    
    @Override
    public void finalize()
    {
        // Clearing mEngine below makes a second finalize a no-op. freeImage runs before
        // closeEngine, and both get the same handle.
        if(mImageEngine != null && mEngine != 0)
        {
            mImageEngine.freeImage(mEngine);
        
            mImageEngine.closeEngine(mEngine);
        
            mEngine = 0;
            mImage  = 0;
        }        
    }
    
    /**
     * Only RET_OK counts as success. Every boolean method below compares against it alone, so 0
     * and each negative code all come back as false.
     */
    public static final int RET_ERR_UNK = 0;
    public static final int RET_OK       = 1;
    public static final int RET_ERR_PTR  = -1;
    public static final int RET_ERR_ARG  = -2;
    public static final int RET_ERR_MEM  = -3;
    
    public boolean init(int components, int quality)
    {
        boolean ret = false;
        
        if(mImageEngine != null)
        {
            ret = mImageEngine.initImage(mEngine, components, quality) == RET_OK ? true : false;        
        }           
        
        return ret;
    }     
    
    public boolean load(byte[] imgbuffer) 
    {
        boolean ret = false;
        
        if(mImageEngine != null)
        {
            // imgbuffer must be non-null, because its length is read to give the native call the
            // byte count.
            ret = mImageEngine.loadmemjpg(mEngine, imgbuffer, imgbuffer.length) == RET_OK ? true : false;        
        }            
            
        return ret;
    }
    
    public boolean load(String filename)
    {                
        boolean ret = false;
        
        if(mImageEngine != null)
        {
            ret = mImageEngine.loadImage(mEngine, StringManager.convertToUnicode(filename)) == RET_OK ? true : false;        
        }            
                  
        return ret;
    }
    
    public boolean save(String filename)
    {
        boolean ret = false;
        
        if(mImageEngine != null)
        {
            ret = mImageEngine.saveImage(mEngine, StringManager.convertToUnicode(filename)) == RET_OK ? true : false;        
        }
        
        return ret;
    }
     
    public boolean setSaveParams(byte[] data, int width, int height, int components)
    {
        if(mImageEngine != null)
        {
            return mImageEngine.setSaveParams(mEngine, data, width, height, components) == RET_OK ? true : false;         
        }
        return false;
    }
    
    public boolean isGray()
    {
        boolean ret = false;
        
        if(mImageEngine != null)
        {
            ret = mImageEngine.isGrayImage(mEngine) == RET_OK ? true : false;        
        }            
            
        return ret;
    }
    
    public int getWidth()
    {  
        // The 0 here, like the null in getData, is used only when no NativeImage exists. Otherwise
        // the native result is returned as it is.
        return mImageEngine != null ? mImageEngine.getImageWidth(mEngine) : 0; 
    }
        
    public int getHeight()
    {
        return mImageEngine != null ? mImageEngine.getImageHeight(mEngine) : 0;  
    }
    
    public int getComponent()
    {
        
        return mImageEngine != null ? mImageEngine.getImageComponent(mEngine) : 0; 
    }
    
    public byte[] getData()
    {      
        return mImageEngine != null ? mImageEngine.getImageData(mEngine) : null; 
    } 
    
    public long getDataEx()
    {
        return mImageEngine != null ? mImageEngine.getImageDataEx(mEngine) : 0;
    }
    
    public boolean scale(String src, String dst, int dstWidth, int dstHeight)
    {
        boolean ret = false;
        
        if(mImageEngine != null)
        {
            // No engine handle is passed here. Source and destination are both paths, converted
            // the same way as in load and save.
            ret = mImageEngine.scale(StringManager.convertToUnicode(src), StringManager.convertToUnicode(dst), dstWidth, dstHeight) == RET_OK ? true : false;
        }
        
        return ret;
    }
    
    public boolean getProperty(String filename)
    {
        boolean ret = false;
        
        if(mImageEngine != null)
        {
            ret = mImageEngine.getProperty(mEngine, StringManager.convertToUnicode(filename)) == RET_OK ? true : false;
        }
        
        return ret;     
    }   
}
