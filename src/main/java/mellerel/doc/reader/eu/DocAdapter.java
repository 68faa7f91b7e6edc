/*
 * Wraps one DocEngine per instance for the reader screens. An init method starts the engine with
 * the config file and data directory under Global.getSdcDir(). Each OCR call then loads an image
 * from a native data handle, reads text and frees the image again. freeLineOcr() closes the
 * engine, and after image OCR the public rect holds the engine's last word rectangle.
 */
package mellerel.doc.reader.eu;

import android.graphics.Rect;

/**
 * 适配层类
 * 
 */
public class DocAdapter {
	
	public Rect rect;
	
	public DocAdapter() 
	{
		rect = new Rect();
		
		mEngine = createEngine();
	}
	
	public void finalize()
	{
		deleteEngine(mEngine);	
	}
	
	protected DocEngine mEngine = null;
	
	//如果未识别到文字,则rect赋值为null;如果识别到文字,则获取到文字所在的矩形框.

	////////////////////////////////////////////////////////////////
	// 创建DocEngine对象
	////////////////////////////////////////////////////////////////
	public static DocEngine createEngine()
	{
		return new DocEngine();
	}

	////////////////////////////////////////////////////////////////
	// 销毁DocEngine对象
	////////////////////////////////////////////////////////////////
	public static void deleteEngine(DocEngine engine)
	{
		if (engine != null)
		{
			engine.finalize();
		}
	}

	////////////////////////////////////////////////////////////////
	// 初始化
	////////////////////////////////////////////////////////////////
	public boolean initLineOcr(int language) 
	{
		boolean ret = false;
		
		// Both init methods use the same config file and data directory and differ only in the
		// reader mode, READER_DOC here and READER_OCR in initLineDict; the four options are set
		// only when the start succeeded.
		ret = mEngine.startOcr(Global.getSdcDir() + "/ScanPen_mob_ch.cfg", Global.getSdcDir(), language, DocEngine.READER_DOC);
		
		if (ret)
		{
			mEngine.enableMultiLine(true);
			mEngine.enableRotate(false);
			mEngine.setImageType(false);
			mEngine.removeUnderLine(true);
		}
		
		return ret;
	}
	
	public boolean initLineDict(int language) 
	{
		boolean ret = false;
		
		ret = mEngine.startOcr(Global.getSdcDir() + "/ScanPen_mob_ch.cfg", Global.getSdcDir(), language, DocEngine.READER_OCR);
		
		if (ret)
		{
			mEngine.enableMultiLine(true);
			mEngine.enableRotate(false);
			mEngine.setImageType(false);
			mEngine.removeUnderLine(true);
		}
		
		return ret;
	}	

	public String doLineOcr(long pYData, int width, int height, Rect block, int nWordNum) 
	{
		String res = null;
		
		// Returns null when the image cannot be loaded; the image is freed right after reading, so
		// each call loads its own.
		if(mEngine.loadImageMemRect(pYData, width, height, block, nWordNum))
		{
			res = mEngine.doLineOcr();
			
			mEngine.freeImage();
		}
		
		return res;
	}

	public String doImageOcr(long pYData, int width, int height, Rect block, Rect sourcerect, int nWordNum) 
	{
		String res = null;
		
		if(mEngine.loadImageMemRect(pYData, width, height, block, nWordNum))
		{
			//进一步进行取消的判断
			if(ACapture.iscancel() || ANavigation.iscancel() || ARectDict.iscancel() || NormalView.iscancel()){
				// If any of the four screens reports cancel, the marker string "*cancel*" is
				// returned instead of text, and the loaded image is still freed.
				res = "*cancel*";
				mEngine.freeImage();
			}else{
				Rect tmp_rect = null;
				// Only a zero-width sourcerect is shifted into block coordinates: for sourcerect
				// (120,80,120,90) and a block with left 100 and top 50, tmp_rect is (20,30,20,40);
				// otherwise the engine gets null.
				if(sourcerect != null && sourcerect.left == sourcerect.right)
					tmp_rect = new Rect(sourcerect.left - block.left,
										sourcerect.top - block.top,
										sourcerect.right - block.left,
										sourcerect.bottom - block.top);

				res = mEngine.doImageOcr(tmp_rect);
				rect = mEngine.out;

				mEngine.freeImage();
			}
		}
		
		return res;
	}
	
	public String doImageLineOcr(long pYData, int width, int height, Rect block, Rect sourcerect) 
	{
		String res = null;
		
		if(mEngine.loadImageLineMemRect(pYData, width, height, block))
		{
			Rect tmp_rect = null;
			if(sourcerect != null && sourcerect.left == sourcerect.right)
				tmp_rect = new Rect(sourcerect.left - block.left,
									sourcerect.top - block.top,
									sourcerect.right - block.left,
									sourcerect.bottom - block.top);

			res = mEngine.doImageLineOcr(tmp_rect);
			// rect takes whatever the engine last stored in out, which may be null.
			rect = mEngine.out;

			mEngine.freeImage();
		}
		
		return res;
	}
	
	public long getYData(byte[] pRgb565, int width, int height)
	{
		return mEngine.getYData(pRgb565, width, height);
	}

	public void freeLineOcr()
	{
		mEngine.closeOcr();
	}
}
