/*
 * Java side of the native OCR engine in NativeOcr, holding the engine, image and field handles
 * between calls. The order of use is startOcr, then a load method, then a read method, then
 * freeImage, and closeOcr at the end; loads do nothing while the engine handle is 0. The read
 * methods walk the native chain of text fields with getNextField and join their text into one
 * string. Both doImageOcr and doImageLineOcr check cancel flags or detect words and leave the
 * found word's rectangle in out.
 */
package mellerel.doc.reader.eu;

import android.graphics.Rect;
import android.util.Log;

public class DocEngine {
	
	public final static int OCR_LAN_NIL = 0;
	public final static int OCR_LAN_ENGLISH = 1;
	public final static int OCR_LAN_CHINESE = 2;	
	public final static int OCR_LAN_EUROPEAN = 3;
	public final static int OCR_LAN_RUSSIAN = 4;	
	public final static int OCR_LAN_JAPAN = 6;
	public final static int OCR_LAN_CENTEURO = 7;
	
	public final static int READER_OCR = 2;
	public final static int READER_DOC = 3;	 //文档拍照

	/**
	 * Indexed by Setting.getSourceLanguage() in startOcr, so that setting must stay within 0 to
	 * 10; entry 0 is not sent, since startOcr skips the option for OCR_LAN_NIL.
	 */
	public static final String[] EU_LAN = {"", "_NAT_FR", "_NAT_DE", "_NAT_IT", "_NAT_ES", "_NAT_PT","_NAT_SE", "_NAT_DA", "_NAT_FI", "_NAT_NO", "_NAT_NL"};

	/**
	 * One-element arrays act as out-parameters: native calls write a handle into element 0, which
	 * is then copied into the matching m_p field below.
	 */
	protected long []m_ppEngine = null;
	protected long []m_ppImage = null;
	protected long []m_ppField = null;
	
	protected long m_pEngine = 0;
	protected long m_pImage = 0;
	protected long m_pField = 0;
	
	protected NativeOcr mDoc = null;
	
	public Rect out = null;
	
	public DocEngine() 
	{
		reset();
	}
	
	public void finalize() 
	{
		clear();
	}
	
	////////////////////////////////////////////////////////////////
	// 复位对象变量
	////////////////////////////////////////////////////////////////
	protected void reset() 
	{
		// Fresh arrays and a new NativeOcr, with every handle at 0 until startOcr succeeds.
		m_ppEngine = new long[1];
		m_ppImage = new long[1];
		m_ppField = new long[1];
		
		m_pEngine = 0;
		m_pImage = 0;
		m_pField = 0;
		
		mDoc = new NativeOcr();
	}

	////////////////////////////////////////////////////////////////
	// 清除资源
	////////////////////////////////////////////////////////////////
	protected void clear() 
	{
		// Drops the references and zeroes the handles without calling closeOCR or freeImage; after
		// it, only methods that check mDoc for null may be called.
		m_ppEngine = null;
		m_ppImage = null;
		m_ppField = null;
		
		m_pEngine = 0;
		m_pImage = 0;
		m_pField = 0;
		
		mDoc = null;
	}
	
	////////////////////////////////////////////////////////////////
	// 初始化
	////////////////////////////////////////////////////////////////	
	public boolean startOcr(String iniFile, String dataPath, int lan_id, int cfg_id) 
	{
		boolean ret = false;
		
		// The native start returns 1 on success and writes the engine handle into m_ppEngine[0];
		// both paths pass through StringManager.convertUnicodeToAscii first.
		if(1 == mDoc.startOCR(m_ppEngine, StringManager.convertUnicodeToAscii(dataPath), StringManager.convertUnicodeToAscii(iniFile), lan_id, cfg_id))
		{
			m_pEngine = m_ppEngine[0];			
			//如果选择了识别欧洲语言的语言，则需要加载，并尝试识别.
			if(Setting.getSourceLanguage() != OCR_LAN_NIL)
			{
				mDoc.setoption(m_pEngine, EU_LAN[Setting.getSourceLanguage()].getBytes(), null);
			}
			ret = true;
		}
		
		return ret;
	}
	
	public void closeOcr()
	{
		// The guard turns a call after clear() into a no-op; zeroing the handle makes later loads
		// fail until startOcr runs again.
		if(m_ppEngine != null && mDoc != null)
		{
			mDoc.closeOCR(m_ppEngine);
			
			m_ppEngine[0] = 0;
			m_pEngine = 0;
		}
	}

	////////////////////////////////////////////////////////////////
	// 装入实时视频数据
	////////////////////////////////////////////////////////////////
	public boolean loadImageMemRect(long pBuffer, int width, int height, Rect rect, int nWordNum)
	{
		boolean ret = false;

		if (mDoc != null && m_pEngine != 0) 
		{
			m_pImage = mDoc.loadImageMem(m_pEngine, pBuffer, width, height, nWordNum);
			
			// A zero image handle from native means the load failed and leaves ret false.
			if (m_pImage != 0) 
			{
				m_ppImage[0] = m_pImage;
				ret = true;
			}
		}
		
		return ret;
	}
	
	////////////////////////////////////////////////////////////////
	// 装入当行的视频数据
	////////////////////////////////////////////////////////////////		
	public boolean loadImageLineMemRect(long pBuffer, int width, int height, Rect rect)
	{
		boolean ret = false;

		if (mDoc != null && m_pEngine != 0) 
		{
			// Only the rect region is loaded, as left, top, width and height: Rect(10,20,110,60)
			// passes 10, 20, 100, 40.
			m_pImage = mDoc.loadImageMemRect(m_pEngine, pBuffer, width, height, rect.left, rect.top, rect.width(), rect.height());
			
			if (m_pImage != 0) 
			{
				m_ppImage[0] = m_pImage;
				ret = true;
			}
		}

		return ret;
	}

	////////////////////////////////////////////////////////////////
	// 对装入的图象产生orc
	////////////////////////////////////////////////////////////////
	public String doLineOcr() 
	{
		String res = null;
		
		if(m_pImage != 0 && m_pEngine != 0)
		{
			try
			{
				byte[] text = new byte[1024];
				
				// The text comes back in a 1024-byte buffer converted with
				// StringManager.convertGbkToUnicode; a native result other than 1, or an
				// exception, leaves null.
				if (mDoc.doLineOCR(this.m_pEngine, this.m_pImage, m_ppField, text, text.length) == 1)
				{
					res = StringManager.convertGbkToUnicode(text);
				}
			}
			catch(Exception e)
			{
				Log.e("Exception", e.getMessage());
			}
		}
		
		return res;
	}
    
	public long getYData(byte[] pRgb565, int width, int height)
	{
		return mDoc.getYData(pRgb565, width, height);
	}
	
	////////////////////////////////////////////////////////////////
	// 卸载装入的图象
	////////////////////////////////////////////////////////////////
	public void freeImage() 
	{
		if (mDoc != null && m_pImage != 0) 
		{
			// Zeroing both image handles after the native free means a second freeImage or a later
			// doLineOcr sees no loaded image.
			mDoc.freeImage(m_pEngine, m_ppImage);

			m_ppImage[0] = 0;
			m_pImage = 0;
		}
	}
	
	////////////////////////////////////////////////////////////////
	// 设置多行识别模式
	////////////////////////////////////////////////////////////////
	public void enableMultiLine(boolean bEnable)
	{
		int value = 0;
		
		// The native setters take 0 or 1 instead of a boolean; the next three methods map their
		// flag the same way.
		if(bEnable){value = 1;}
		
		mDoc.enableMultiLine(m_pEngine ,value);
	}
	
	////////////////////////////////////////////////////////////////
	// 设置旋转模式
	////////////////////////////////////////////////////////////////
	public void enableRotate(boolean bEnable)
	{
		int value = 0;
		
		if(bEnable){value = 1;}
		
		mDoc.enableRotate(m_pEngine ,value);
	}
	
	////////////////////////////////////////////////////////////////
	// 设置图象质量
	////////////////////////////////////////////////////////////////
	public void setImageType(boolean bEnable)
	{
		int value = 0;
		
		if(bEnable){value = 1;}
		
		mDoc.setImgType(m_pEngine ,value);
	}
	
	////////////////////////////////////////////////////////////////
	// 过滤掉下划线
	////////////////////////////////////////////////////////////////
	public void removeUnderLine(boolean remove) 
	{
		int value = 0;
		
		if(remove){value = 1;}
		
		mDoc.removeUnderLine(m_pEngine, value);
	}
	
	////////////////////////////////////////////////////////////////
	// 对装入的图象产生orc(拍照段落识别)
	////////////////////////////////////////////////////////////////
	public String doImageOcr(Rect rect) 
	{
		String result = "";
		String tmpresult = "";
		
		int ret =1;
		
		// Before every run, switch 7 gets value 3 when the key language is 3 and value 1
		// otherwise.
		if(Setting.getKeyLanguage()==3)
		{
			mDoc.setswitch(m_pEngine, 7, 3);
		}else
		{
			mDoc.setswitch(m_pEngine, 7, 1);
		}
	
		ret = mDoc.doImageOCR(m_pEngine, m_pImage, m_ppField);

		if (ret == 1) 
		{
			// Fields form a chain: getNextField returns the next handle, and the do-while reads
			// the first field before stopping once the handle is zero or negative.
			m_pField = m_ppField[0];
			
			do
			{
				//进一步进行取消的判断
				if(ACapture.iscancel() || ANavigation.iscancel() || ARectDict.iscancel() || NormalView.iscancel()){
					// Cancel returns the marker at once and drops the text gathered so far.
					return "*cancel*";
				}else{
					out = null;
					
					byte[] text = new byte[10000];

					mDoc.getFieldText(m_pField, text, 10000);
					
					if (text != null) 
					{
						tmpresult = StringManager.convertAscIIToUnicode(text);
					}

					m_pField = mDoc.getNextField(m_pField);
					// A field ending in a hyphen joins the next one without it, so "exam-" then
					// "ple" gives "example "; every other field gets a trailing space.
					if(tmpresult.endsWith("-"))
						result += tmpresult.substring(0, tmpresult.lastIndexOf("-"));
					else
						result += (tmpresult + " ");
				}
			}
			while (m_pField > 0);
		}

		return result;
	}
	
	////////////////////////////////////////////////////////////////
	// 对装入的图象产生orc(单行识别)
	////////////////////////////////////////////////////////////////
	public String doImageLineOcr(Rect rect) 
	{
		String result = "";
		String tmpresult = "";
		
		if(mDoc.doImageOCR(m_pEngine, m_pImage, m_ppField) == 1)
		{
			m_pField = m_ppField[0];
			
			do
			{
				// A zero first handle skips the body, and the loop then ends because the while
				// test needs a positive handle.
				if(m_pField != 0)
				{
					//如果传入识别的矩形，则对矩形内的图片进行单词识别
					if(rect != null)
					{
						// With a rect, the word inside that rect is detected instead of reading
						// the whole field; a field where none is found keeps the word found before.
						String word = OcrENWordDetect(rect);
						if (word != null) {
							result = word;
						}
					}
					else
					{
						out = null;
						
						byte[] text = new byte[1024];

						mDoc.getFieldText(m_pField, text, 1024);
						
						tmpresult = StringManager.convertGbkToUnicode(text);
					}
					
					m_pField = mDoc.getNextField(m_pField);
					
					// With a rect, tmpresult stays empty, so each field appends one space after
					// any detected word.
					if(tmpresult.endsWith("-"))
						result += tmpresult.substring(0, tmpresult.lastIndexOf("-"));
					else
						result += (tmpresult + " ");
				}
			}
			while (m_pField > 0);
		}

		return result;
	}

	public String OcrENWordDetect(Rect rect)
	{
		String result = null;

		// The native call takes the target as left, top, right and bottom, fills pWordRect in the
		// same order and writes up to 64 bytes of word text; 1 means a word was found.
		int[] dstPoint = new int[4];
		dstPoint[0] = rect.left;
		dstPoint[1] = rect.top;
		dstPoint[2] = rect.right;
		dstPoint[3] = rect.bottom;
    	
		int[] pWordRect = new int[4];
		byte[] pWordStr = new byte[64];
		
    	if(mDoc.OcrENWordDetect(m_pField, dstPoint, pWordRect, pWordStr) == 1)
    	{
    		out = new Rect(pWordRect[0], pWordRect[1], pWordRect[2], pWordRect[3]);
    		result = StringManager.convertGbkToUnicode(pWordStr);
    	}

    	return result;		
	}
	
	////////////////////////////////////////////////////////////////
	// 对图片进行清晰度差别报告(拍照段落识别)
	////////////////////////////////////////////////////////////////	
	public boolean isBlurImage() 
	{
		boolean flag = false;
		
		if(mDoc != null)
		{
			// The check uses the loaded image; only a status of 2 counts as blurred, so any other
			// value, or a null mDoc, returns false.
			if (mDoc.imageChecking(m_pEngine, m_pImage, 0) == 2) 
			{
				flag = true;
			}
		}
			
		return flag;
	}	
}
