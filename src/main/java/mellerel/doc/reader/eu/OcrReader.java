/*
 * Runs line OCR on one image buffer. The bytes go into an ImageAdapter set up for gray images.
 * Each getocr call then throws away and rebuilds the document and dictionary engines for the
 * current source language. The image's Y data is loaded into the dictionary engine, and the
 * document engine returns the recognised text. The three adapters are shared fields, so
 * freeEngines and initEngines must stay paired within one call.
 */
package mellerel.doc.reader.eu;

import android.graphics.Rect;
import android.util.Log;

public class OcrReader {

	private long mYData = 0;

	private ImageAdapter mImg = null;
	private DocAdapter mDoc = null;
	private CamDictEngine mCamDict = null;

	/**
	 * Builds all three adapters at once, so finalize and freeEngines can run before any OCR call.
	 */
	public OcrReader() {
		mImg = new ImageAdapter();
		mDoc = new DocAdapter();
		mCamDict = new CamDictEngine();

		mImg.init(ImageAdapter.IMG_COMPONENT_GRAY, 90);

	}

	public void finalize() {
		if (mImg != null) {
			mImg.finalize();
			mImg = null;
		}
		if (mCamDict != null) {
			mCamDict.finalize();
			mCamDict = null;
		}
		if (mDoc != null) {
			mDoc.finalize();
			mDoc = null;
		}
	}

	/**
	 * Does nothing once finalize has cleared mImg.
	 */
	private void updateImage(byte[] imgbuffer) {
		if (mImg != null) {
			mImg.load(imgbuffer);
		}
	}

	private void causeGc() {
		System.gc();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Log.e("InterruptedException", e.getMessage());
		}
	}

	/**
	 * mDoc is nulled after release, so it must be rebuilt by initEngines before handleDecode uses
	 * it.
	 */
	private void freeEngines() {
		if (mDoc != null) {
			mDoc.freeLineOcr();
			mDoc.finalize();
			mDoc = null;
		}
		if (mCamDict != null) {
			// Released too; until initEngines makes a new one, it answers with its defaults.
			mCamDict.finalize();
		}
	}

	private int initEngines(int sourceLanguage) {
		final int ERROR_INIT_DOCUMENT_ENGINE = 1;
		final int ERROR_INIT_TRANSLATE_DYNAMIC_LIB = 2;

		freeEngines();

		// Source language 0 initialises the line OCR with 1, and any other value with 3. Both load
		// translation data with 1. The return is 0 on success, 1 or 2 on failure.
		if (sourceLanguage == DocEngine.OCR_LAN_NIL) {
			mDoc = new DocAdapter();
			if (!mDoc.initLineOcr(DocEngine.OCR_LAN_ENGLISH))
				return ERROR_INIT_DOCUMENT_ENGINE;
			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(CamDictEngine.TRANS_ENG2CHS)) {
				return ERROR_INIT_TRANSLATE_DYNAMIC_LIB;
			}
		} else {
			mDoc = new DocAdapter();
			if (!mDoc.initLineOcr(DocEngine.OCR_LAN_EUROPEAN))
				return ERROR_INIT_DOCUMENT_ENGINE;
			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(CamDictEngine.TRANS_ENG2CHS)) {
				return ERROR_INIT_TRANSLATE_DYNAMIC_LIB;
			}
		}
		return 0;
	}

	/**
	 * Returns "" when the adapter yields no image data. The return code of initEngines is not
	 * checked here.
	 */
	public String getocr(byte[] imgbuffer) {
		updateImage(imgbuffer);
		initEngines(Setting.getSourceLanguage());

		// Get y data
		String res = "";
		mYData = mImg.getData();
		if (mYData != 0) {
			long ydata = mYData;
			Rect inRect = null;
			int width = mImg.getWidth();
			int height = mImg.getHeight();
			// When the dictionary engine rejects the image, inRect stays null and the full image
			// still goes to the document engine with a null region.
			if (mCamDict.loadImageMem(ydata, width, height) == true) {
				inRect = new Rect(0, 0, width, height);
			}
			res = handleDecode(inRect, ydata);
		}
		return res;
	}

	/**
	 * Width, height and component are read again from mImg, so they match the buffer loaded in
	 * updateImage.
	 */
	private String handleDecode(Rect inRect, long ydata) {
		int width = mImg.getWidth();
		int height = mImg.getHeight();
		int component = mImg.getComponent();
		return mDoc.doImageOcr(ydata, width, height, inRect, null,
				component);
	}
}
