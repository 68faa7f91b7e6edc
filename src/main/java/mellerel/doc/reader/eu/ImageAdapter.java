/*
 * Wraps one ImageEngine created in the constructor and forwards init, load, size, component, data
 * and scale calls to it. finalize calls the engine's own finalize and drops it, after which any
 * forwarding call throws NullPointerException. getProperty uses a separate, temporary engine, so
 * reading one file's size leaves mEngine untouched.
 */
package mellerel.doc.reader.eu;

/*
 * Image adapter for engine
 */
public class ImageAdapter {
    private ImageEngine mEngine = null;

    // format
    public final static int IMG_FMT_UNK = 0;
    public final static int IMG_FMT_BMP = 1;
    public final static int IMG_FMT_JPG = 2;

    // internal parameters
    public final static int IMG_COMPONENT_GRAY = 1;     // Gray component
    public final static int IMG_COMPONENT_RGB = 3;      // RGB component

    public ImageAdapter(){
        mEngine = new ImageEngine();
    }

    public void finalize(){
        if (mEngine != null) {
            mEngine.finalize();
            mEngine = null;
        }
    }

    public boolean init(int component, int quality) {
        return mEngine.init(component, quality);
    }

    public boolean load(byte[] imgbuffer) {
        return mEngine.load(imgbuffer);
    }

    public boolean load(String imagepath) {
        return mEngine.load(imagepath);
    }

    public int getWidth() {
        return mEngine.getWidth();
    }

    public int getHeight() {
        return mEngine.getHeight();
    }

    public int getComponent() {
        return mEngine.getComponent();
    }

    public long getData() {
        // Forwards to the engine's getDataEx and hands back its long result unchanged.
        return mEngine.getDataEx();
    }

    public boolean scale(String src, String dst, int dstWidth, int dstHeight){
        return mEngine.scale(src, dst, dstWidth, dstHeight);
    }
    // get the information of the specified image
    public ImageProperty getProperty(String filename){
        ImageEngine ie = new ImageEngine();
        ImageProperty prop = null;
        // Returns null when the engine's getProperty reports failure, so callers must null-check
        // the result.
        if(ie.getProperty(filename)){
            prop = new ImageProperty();
            prop.mWidth = ie.getWidth();
            prop.mHeight = ie.getHeight();
            prop.mComponent = ie.getComponent();
        }
        return prop;
    }

    // Image property information
    public class ImageProperty{
        public int mWidth = 0;
        public int mHeight = 0;
        public int mComponent = 0;
    }
}
