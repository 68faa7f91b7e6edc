/*
 * Wraps a native dictionary engine held as the handle mDEngine on a NativeCamDict. The constructor
 * creates it through reset, and clear releases it when the object is finalized. Every call first
 * checks that mCamDict exists and the handle is nonzero, and otherwise returns a default such as
 * false, null, an empty Rect, 0 or -4. Text crosses to the native side as byte arrays produced by
 * StringManager, and results land in 1024-byte buffers decoded with convertGbkToUnicode. A native
 * status of 1 counts as success. The language recorded by setLanguage or a successful initTranData
 * decides which text methods do any work.
 */
package mellerel.doc.reader.eu;

import android.graphics.Point;
import android.graphics.Rect;

public class CamDictEngine {

	/**
	 * The DICT_LAN_SUPPORT values are distinct single bits, so several can be combined with |; for
	 * example, 1 | 16 = 17.
	 */
	public static final int		DICT_LAN_SUPPORT_NULL		= 0;
	public static final int		DICT_LAN_SUPPORT_ENG2CHS	= 1;
	public static final int		DICT_LAN_SUPPORT_CHS2ENG	= 2;
	public static final int		DICT_LAN_SUPPORT_JPN2ENG	= 4;
	public static final int		DICT_LAN_SUPPORT_ENG2JPN	= 8;
	public static final int		DICT_LAN_SUPPORT_ENG2ENG	= 16;
	
	/**
	 * The TRANS values are not single bits: 0x0007 shares bit 0x0001 with TRANS_ENG2CHS, so they
	 * are compared by equality, as the switch statements here do.
	 */
	public static final int		TRANS_NULL		= 0x0000;
	public static final int		TRANS_ENG2CHS	= 0x0001;
	public static final int		TRANS_CHS2ENG	= 0x0002;
	public static final int		TRANS_JPN2ENG	= 0x0006;
	public static final int		TRANS_ENG2JPN	= 0x0007;
	public static final int		TRANS_ENG2ENG	= 0x0008;
	
	/**
	 * Size of each output buffer handed to the native side.
	 */
	private static final int	CHAR_LENGTH		= 1024;
	
	public CamDictEngine() {
		reset();
	}
	
	@Override
	public void finalize() {
		clear();
	}
	
	protected void	reset() {
		mLanguage = 0;
		mCamDict = new NativeCamDict();
		
		// A handle of 0 leaves every other call returning its default.
		mDEngine = mCamDict.constructDictEngine();
	}

	protected void	clear() {		
		if (mCamDict != null) {
			// The handle is zeroed after it is destroyed, so a second clear does not destroy it
			// again. Dropping mCamDict then makes every method return its default.
			if(mDEngine != 0) {
				mCamDict.destructDictEngine(mDEngine);
				mDEngine = 0;
			}
			
			mCamDict = null;
		}
		
		mLanguage = 0;
	}
	
	public int		getLanSupport(String datapath) {
		int nRet = 0;
		if (mCamDict != null) {
			// A single-element array serves as an out parameter; its value is returned only when
			// the native call reports 1, and 0 is returned otherwise.
			int[] Lansupp = new int[1];
			Lansupp[0] = 0;
			
			if (mCamDict.getLanSupport(StringManager.convertUnicodeToAscii(datapath), Lansupp) == 1) {
				nRet = Lansupp[0];
			}
		}
		
		return nRet;
	}
	
	public boolean loadImageMem(long img, int width, int nHight) {
		boolean nRet = false;
		if (mCamDict != null) {
			if ( mDEngine != 0 && mCamDict.loadImageMem(mDEngine, img, width, nHight) == 1) {
				nRet = true;
			}
		}
		
		return nRet;
	}

	public void setLanguage(int language) {
		if (mCamDict != null) {
			if( mDEngine != 0 ) {
				// mLanguage is updated whatever the native call returns, but only when a handle
				// exists.
				mCamDict.setLanguage(mDEngine, language);
				
				mLanguage = language;
			}
		}
	}

	public boolean	initTranData(String datapath, int language) {
		boolean nRet = false;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				// mLanguage changes only on a native status of 1, so a failed load keeps the
				// previous language.
				if (mCamDict.initTranData(mDEngine, StringManager.convertUnicodeToAscii(datapath), language) == 1)	{
					mLanguage = language;
					nRet = true;
				}
			}
		}
		
		return nRet;
	}
	
	public boolean	initTranData(int language) {
		boolean bflag = false;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				// The data path comes from Global.getSdcDir(), and the language is recorded only
				// when the checked call reports 1.
				String path = Global.getSdcDir();
				mCamDict.initTranData(mDEngine, StringManager.convertUnicodeToAscii(path), language);
				
				if (mCamDict.initTranData(mDEngine, StringManager.convertUnicodeToAscii(path), language) == 1) {
					mLanguage = language;
					bflag = true;
				}
			}
		}
		
		return bflag;
	}
	
	public  void closeTranData() {
		if (mCamDict != null) {
			if (mDEngine != 0) {
				// The handle stays set after closing, so clear still destroys the engine later;
				// closeEngine behaves the same way.
				mCamDict.closeTranData(mDEngine);
			}
		}
	}
	
	public  void closeEngine() {
		if (mCamDict != null) {
			if (mDEngine != 0) {
				mCamDict.closeEngine(mDEngine);
			}
		}
	}

	public Rect		getOutRect(Rect rect) {
		Rect output = new Rect();
		
		if (mCamDict != null) {
			if (mDEngine != 0) {
				int[] tmp_t = new int[4];
				int[] tmp_s = new int[4];
				
				// The rectangle is packed as left, top, right, bottom, and the detected one is
				// read back in the same order. A status of 1 or 2 fills output; anything else
				// returns an empty Rect.
				tmp_s[0] = rect.left;
				tmp_s[1] = rect.top;
				tmp_s[2] = rect.right;
				tmp_s[3] = rect.bottom;
				if (mCamDict.imageCharDetection(mDEngine, tmp_s, tmp_t) == 1 || mCamDict.imageCharDetection(mDEngine, tmp_s, tmp_t) == 2) {
					output.set(tmp_t[0], tmp_t[1], tmp_t[2], tmp_t[3]);
					mDirection = mCamDict.imageCharDetection(mDEngine, tmp_s, tmp_t);
				}
			}
		}
		
		return output;
	}
	
	/**
	 * Holds the detection status stored by getOutRect; it stays 0 until a detection returns 1 or
	 * 2.
	 */
	private int mDirection = 0;
	
	public int getDir() {
		return mDirection;
	}
	
	public int videoCharDetection(Point pt, Rect rect) {
		// Returns -4 when no engine is available and otherwise passes the native status through
		// unchanged. The caller's rect is filled only on status 1 and keeps its old values
		// otherwise.
		int nRet = -4;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				int[] tmp_t = new int[4];
				int[] tmp_s = new int[2];
				
				tmp_s[0] = pt.x;
				tmp_s[1] = pt.y;
				
				nRet = mCamDict.videoCharDetection(mDEngine, tmp_s, tmp_t);
				
				if (nRet == 1) {
					rect.set(tmp_t[0], tmp_t[1], tmp_t[2], tmp_t[3]);
				}
	
			}
		}
		
		return nRet;
	}
	
	public Rect	getVideoSelectRectangle(Point pt) {
		// Performs the same detection as videoCharDetection but drops the status, so a failure
		// yields an empty Rect.
		Rect rect= new Rect();
		
		if (mCamDict != null) {
			if (mDEngine != 0) {
				int[] tmp_t = new int[4];
				int[] tmp_s = new int[2];
				
				tmp_s[0] = pt.x;
				tmp_s[1] = pt.y;
				
				if( mCamDict.videoCharDetection(mDEngine, tmp_s, tmp_t) == 1 ) {
					rect.set(tmp_t[0], tmp_t[1], tmp_t[2], tmp_t[3]);
				}
			}
		}
		
		return rect;
	}
	
	public boolean videoBlurDetection( Rect rect ) {
		boolean bfalg = false;
		
		if (mCamDict != null) {
			if (mDEngine != 0) {
				int[] pRect = new int[4];
				
				pRect[0] = rect.left;
				pRect[1] = rect.top;
				pRect[2] = rect.right;
				pRect[3] = rect.bottom;
				
				int blur = mCamDict.videoBlurDetection(mDEngine, pRect);
				// Only a native result of -2 yields true; every other result, and a missing
				// engine, yields false.
				if (blur == -2) {
					bfalg = true;
				} else {
					bfalg = false;
				}
			}
		}
		
		return bfalg;
	}
	
	public String	translation(String text) {
		
		String result = null;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				byte[] t_text = new byte[CHAR_LENGTH];
				
				// Only ENG2CHS and CHS2ENG translate. The input is encoded with
				// convertUnicodeToAscii for ENG2CHS and with convertUnicodeToGbk for CHS2ENG, and
				// any other language returns null.
				switch (mLanguage) {
					case TRANS_ENG2CHS:
						t_text = StringManager.convertUnicodeToAscii(text);
						if( t_text != null ) {
							byte[] transResult = new byte[CHAR_LENGTH];
							if( mCamDict.translation(mDEngine, t_text, transResult) == 1 ) {							
								result = StringManager.convertGbkToUnicode(transResult);
							}
						}
						break;
					case TRANS_CHS2ENG:
						byte[] t_out1 = new byte[CHAR_LENGTH];
						
						t_text = StringManager.convertUnicodeToGbk(text);
						
						if( t_text != null ) {						
							if( mCamDict.translation(mDEngine, t_text, t_out1) == 1 ) {
								result = StringManager.convertGbkToUnicode(t_out1);
							}
						}
						break;
					default:
						/* Do Nothing */
						break;
				}
			}
		}
		
		return result;
	}
	
	public  String	wordSegment(String text) {
		String result = null;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				byte[] t_out = new byte[CHAR_LENGTH];
				// Segmentation works only for TRANS_CHS2ENG; other languages return null.
				switch (mLanguage) {
					case TRANS_CHS2ENG:
						byte[] t_text = StringManager.convertUnicodeToGbk(text);
						
						if( t_text != null ) {
							if( mCamDict.wordSegment(mDEngine, t_text, t_out) == 1 ) {
								result = StringManager.convertGbkToUnicode(t_out);
							}
						}
						break;
					default:
						break;
				}
			}
		}
		
		return result;
	}
	
	public String[]	wordSegmentEx(String text) {
		
		String[] result = null;
		
		if( mCamDict != null ) {
			if( mDEngine != 0 ) {
				byte[] t_text = new byte[CHAR_LENGTH];
				
				
				switch (mLanguage) {
				case TRANS_CHS2ENG:
					
					t_text = StringManager.convertUnicodeToGbk(text);
					
					if( t_text != null ) {
						// Once created, the native segment structure is destroyed whether or not
						// segmentation succeeded.
						long	  wSegment  = mCamDict.constructWordSegmentStructure();
						if( wSegment != 0 ) {
							if( mCamDict.wordSegmentEx(mDEngine, t_text, wSegment) == 1 ) {
								int  size  = mCamDict.getWordNumbers(wSegment);
								// A count of 0 leaves the result null. A word that cannot be read
								// becomes an empty string, so the array length always equals the
								// reported count.
								if( size > 0 ) {
									byte[]  t_out = new byte[CHAR_LENGTH];
									result = new String[size];
									for( int ix = 0; ix < size; ix++ ) {
										// t_out is reused for every word and decoded right after
										// each call.
										if( mCamDict.getWordSegment(wSegment, ix, t_text, t_out) == 1 ) {
											result[ix] = StringManager.convertGbkToUnicode(t_out);
										} else {
											result[ix] = "";
										}
									}
								}
							}
							mCamDict.destructWordSegmentStructure(wSegment);
							wSegment = 0;
						}
					}
					break;
				default:
					break;
				}
			}
		}
				
		return result;
	}

	public  String	translationAftProcess(String text) {
		String result = null;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				byte[] t_out = new byte[CHAR_LENGTH];
				// Works only for TRANS_ENG2CHS; other languages return null.
				switch (mLanguage) {
					case TRANS_ENG2CHS:
						byte[] t_text = StringManager.convertUnicodeToAscii(text);
						if( t_text != null ) {
							if( mCamDict.translationAftProcess(mDEngine, t_text, t_out) == 1 ) {
								result = StringManager.convertGbkToUnicode(t_out);
								
							}
						}
						break;
					default:
						break;
				}
			}
		}
		
		return result;
	}
	
	public boolean	translationAftProcessEx(String text, TranslationResult result ) {
		boolean bSuccess = false;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				byte[] t_text = new byte[CHAR_LENGTH];
				
				switch (mLanguage) {
					case TRANS_ENG2CHS:
					{
						t_text = StringManager.convertUnicodeToAscii(text);
						
						if( t_text != null ) {
							byte[] reety = new byte[CHAR_LENGTH];
							byte[] rechs = new byte[CHAR_LENGTH];
							// On success both fields of result are overwritten; on failure result
							// is left as it was. result must not be null when the language is
							// TRANS_ENG2CHS, since it is written on success.
							if( mCamDict.translationAftProcessEx(mDEngine, t_text, reety, rechs) == 1 ) {
								result.mEtymology = StringManager.convertGbkToUnicode(reety);
								result.mResult = StringManager.convertGbkToUnicode(rechs);
								bSuccess = true;
							}
						}
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
		
		return bSuccess;
	}
	
	public  String	translationAftFix( String text ) {
		String result = null;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				byte[] t_out = new byte[CHAR_LENGTH];
				// Like translationAftProcess, this works only for TRANS_ENG2CHS and returns null
				// for other languages.
				switch (mLanguage) {
					case TRANS_ENG2CHS:
						byte[] t_text = StringManager.convertUnicodeToAscii(text);
						if( t_text != null ) {
							if( mCamDict.translationAftFix(mDEngine, t_text, t_out) == 1 ) {
								result = StringManager.convertGbkToUnicode(t_out);
							}
						}
						break;
					default:
						break;
				}
			}
		}
		
		return result;

	}
	
	public boolean	translationAftFixEx( String text, TranslationResult result ) {
		boolean bSuccess = false;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				byte[] texts = new byte[CHAR_LENGTH];
				
				// TRANS_ENG2CHS and TRANS_ENG2ENG take the same path here, whereas
				// translationAftProcessEx accepts only TRANS_ENG2CHS.
				switch (mLanguage) {
					case TRANS_ENG2CHS:
					{
						texts = StringManager.convertUnicodeToAscii(text);

						if( texts != null ) {
							byte[] reety = new byte[CHAR_LENGTH];
							byte[] rechs = new byte[CHAR_LENGTH];
							if( mCamDict.translationAftFixEx(mDEngine, texts, reety, rechs) == 1 ) {
								result.mEtymology = StringManager.convertGbkToUnicode(reety);
								result.mResult = StringManager.convertGbkToUnicode(rechs);
								bSuccess = true;
							}
						}
						break;
					}
					case TRANS_ENG2ENG:
					{
						texts = StringManager.convertUnicodeToAscii(text);

						if( texts != null ) {
							byte[] reety = new byte[CHAR_LENGTH];
							byte[] rechs = new byte[CHAR_LENGTH];
							if( mCamDict.translationAftFixEx(mDEngine, texts, reety, rechs) == 1 ) {
								result.mEtymology = StringManager.convertGbkToUnicode(reety);
								result.mResult = StringManager.convertGbkToUnicode(rechs);
								bSuccess = true;
							}
						}
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
		
		return bSuccess;
	}

	/**
	 * Holds the two decoded outputs of the Ex calls; its fields stay null until a call succeeds.
	 */
	public static final class TranslationResult {
		public String   mEtymology = null;
		public String	mResult = null;
	}

	/**
	 * The current TRANS value, 0 until setLanguage or initTranData records one; clear resets it to
	 * 0.
	 */
	protected int	mLanguage = 0;
	/**
	 * Native engine handle; 0 means no engine.
	 */
	protected long	mDEngine = 0;
	
	protected NativeCamDict		mCamDict = null;
}
