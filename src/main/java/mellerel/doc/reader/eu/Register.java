/*
 * Derives the device's expected unlock number and keeps registration state in static fields.
 * init(Context) clears that state and reads the telephony device ID. When that ID is null, it
 * falls back to the Wi-Fi MAC with colons removed, and getDeviceId() and calcLicense() use the
 * same order. calcLicense() appends a fixed suffix to the identifier and passes it to
 * Encryption(). Encryption() runs an 80-round, five-word hash over a binary-text form of the
 * message and cuts the result to six decimal digits.
 */
package mellerel.doc.reader.eu;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Register {
	
	private Register(){}
	
	/**
	 * Working variables of Encryption() are static fields, so every call shares them. hashState is
	 * reinitialised at the start of each call.
	 */
	static int workingA,workingB,workingC,workingD,workingE,tempSum;
	static String paddedBits,blockBits;
	static long messageBitLength,paddingBits,charCode;
	static int[] messageSchedule = new int[80];
	static int[] hashState = new int[5];

	static int roundConstantK0 = 1518500249;
	static int roundConstantK1 = 1859775393;
	static int roundConstantK2 = -1894007588;
	static int roundConstantK3 = -899497514;

	static int initHashA = 1732584193;
	static int initHashB = -271733879;
	static int initHashC = -1732584194;
	static int initHashD = 271733878;
	static int initHashE = -1009589776;

	public static final int MODE_NONE = 0;
	public static final int MODE_REGISTER = 1;
	public static final int MODE_TRY = 2;
	
	public static int mMode = MODE_NONE;
	
	/** 是否已注册 */
	private static boolean mRegisted = false;
	/** 试用时间是否耗尽 */
	private static boolean mExpired = false;
	/** 试用次数 */
	private static int mTryTimes = 0;
	/** 试用起始时间 */
	private static long mStartTime = 0L;
	/** 最新打开时间 */
	private static long mCurrentTime = 0L;
	/** 设备标识符 */
	private static String mDeviceId = null;
	private static String mWifiMAC = null;
	private static String mBluetoothId = null;

	/**
	 * Kept after init() so getDeviceId() can read the MAC later, when it was not yet available
	 * during init().
	 */
	private static WifiManager wm;
	

	/**
	 * Returns false only when there is no telephony service. A true result does not guarantee an
	 * identifier: the device ID and the MAC can both still be null.
	 */
	public static boolean init(Context context) {
		
		reset();

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		if(tm == null)
			return false;
		mDeviceId = tm.getDeviceId(); 
		if(mDeviceId == null)
		{
			wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
	        // Turns Wi-Fi on if it is off before reading the MAC from the connection info.
	        if(!wm.isWifiEnabled())  
				wm.setWifiEnabled(true);		
			if(wm.getConnectionInfo().getMacAddress() != null)
				mWifiMAC = wm.getConnectionInfo().getMacAddress().replaceAll(":", "" );
		}
	    return true;
	}

	public static boolean isRegisted(){
		
		return mRegisted;
	}

	public static void setRegisted(boolean register){
		
		mRegisted = register;
	}

	public static boolean isExpired() {
		
		return mExpired;
	}

	public static void setExpired(boolean expired){
		
		mExpired = expired;
	}

	/**
	 * Prefers the telephony ID, then the cached MAC, then a fresh MAC read. Returns null when none
	 * is available or when init() never stored a WifiManager.
	 */
	public static String getDeviceId(){
		if(mDeviceId != null)
			return mDeviceId; 
		else if(mWifiMAC != null)
			return mWifiMAC; 
		else {
			if(wm != null)
				if(wm.getConnectionInfo().getMacAddress() != null)
				{
					mWifiMAC = wm.getConnectionInfo().getMacAddress().replaceAll(":", "" );
					return mWifiMAC;
				}
			return null;
		}
	}

	/**
	 * The expected unlock number is the first available identifier with "14" appended, then
	 * hashed. With no identifier it returns the stored license if one is set, else null, which
	 * RegTip treats as no match.
	 */
	public static String calcLicense(){
		if(mDeviceId != null)
			return Encryption(mDeviceId + "14");
		else if(mWifiMAC != null)
			return Encryption(mWifiMAC + "14");
		else if(Setting.getLicense().length() > 0 )
			return Setting.getLicense(); 
		else
			return null; 
	}

	/**
	 * mWifiMAC and wm are not cleared, so a MAC found by an earlier init() survives a later one.
	 */
	protected static void reset() {
		mRegisted = false;
		mExpired = false;
		mTryTimes = 0;
		mStartTime = 0L;
		mCurrentTime = 0L;
		mDeviceId = null;
	}
	public static String Encryption(String message){
		
		//Initialize hash state
		hashState[0] = initHashA;
		hashState[1] = initHashB;
		hashState[2] = initHashC;
		hashState[3] = initHashD;
		hashState[4] = initHashE;

		//Pre-processing and padding
		StringBuffer bitBuffer = new StringBuffer(""); 	
		StringBuffer hashBuffer = new StringBuffer(""); 
		char[] chars = message.toCharArray(); 
		// Each char becomes its binary digits, left-padded to eight when below 128: 'A' (65) gives
		// 0 followed by 1000001. Chars of 128 or more keep their natural width; 256, for example,
		// gives nine bits.
		for(int i = 0; i < chars.length; i++) {
			charCode = chars[i];
			if (charCode < 128) {
				bitBuffer.append("0");
				if (charCode < 64) {
					bitBuffer.append("0");
					if (charCode < 32) {
						bitBuffer.append("0");
						if (charCode < 16) {
							bitBuffer.append("0");
							if (charCode < 8) {
								bitBuffer.append("0");
								if (charCode < 4) {
									bitBuffer.append("0");
									if (charCode < 2) {
										bitBuffer.append("0");
									}
								}
							}
						}
					}
				}
			}
			bitBuffer.append(Long.toString(charCode, 2));
		}
		messageBitLength = bitBuffer.length();
		// Pads the bit string so its length is 448 mod 512, leaving 64 bits for the length.
		// Example: 18 ASCII chars give 144 bits, and 144 < 448, so 304 bits follow (a 1 and 303
		// zeros). Then 56 zeros and 10010000 (144) fill one 512-bit block. A remainder of exactly
		// 448 gets a full 512 bits of padding.
		paddingBits = messageBitLength % 512;
		if (paddingBits < 448) {
			paddingBits = 448 - paddingBits;
		}
		else if (paddingBits >= 448) {
			paddingBits = 448 - paddingBits + 512;
		}
		bitBuffer.append("1");
		for (int i = 0; i < paddingBits - 1;i++) {
			bitBuffer.append("0");
		}
		blockBits = Long.toBinaryString(messageBitLength);
		if(blockBits.length() < 64) {
			paddingBits = 64 - blockBits.length();
			for (int i = 0; i < paddingBits; i++) {
				bitBuffer.append("0");
			}
		}
		bitBuffer.append(blockBits);
		paddedBits = bitBuffer.toString();

		//Process the message in successive 512-bit chunks
		paddingBits = (bitBuffer.length() / 512);
		for (int i = 0; i < paddingBits; i++) {
			blockBits = paddedBits.substring(i * 512,(i + 1) * 512);
			//extend the sixteen 32-bit words into eighty 32-bit words
			for (int j = 0; j < 16; j++) {
				// The top bit is handled separately because parsing 32 binary digits that start
				// with 1 would go past the int range. The low 31 bits are parsed and the sign bit
				// is ORed in.
				if (Integer.valueOf(blockBits.substring(j * 32,j * 32 + 1)) == 1) {
					messageSchedule[j] = (Integer.valueOf(blockBits.substring(j * 32 + 1,(j + 1) * 32),2)) | 0x80000000;
				}
				else {
					messageSchedule[j] = Integer.valueOf(blockBits.substring(j * 32,(j + 1) * 32),2);
				}
			}
			// Each later word is the XOR of the words 16, 14, 8 and 3 places back, rotated left by
			// one bit.
			for (int j = 16; j < 80; j++) {
				messageSchedule[j] = ((messageSchedule[j - 16] ^ messageSchedule[j - 14] ^ messageSchedule[j - 8] ^ messageSchedule[j - 3]) << 1) | ((messageSchedule[j - 16] ^ messageSchedule[j - 14] ^ messageSchedule[j - 8] ^ messageSchedule[j - 3]) >>> 31);
			}
			//Initialize working variables
			workingA = hashState[0];
			workingB = hashState[1];
			workingC = hashState[2];
			workingD = hashState[3];
			workingE = hashState[4];
			//Main loop
			for (int j = 0; j < 80; j++) {
				// Rounds fall into four groups of 20, each with its own mix of B, C and D and its
				// own constant. int arithmetic wraps mod 2^32 throughout.
				if ((j >= 0) && (j < 20)) {
					tempSum = workingE + ((workingB & workingC) ^ ((~ workingB) & workingD)) + ((workingA << 5) | (workingA >>> 27)) + messageSchedule[j] + roundConstantK0;
				}
				if ((j >= 20) && (j < 40)) {
					tempSum = workingE + (workingB ^ workingC ^ workingD) + ((workingA << 5) | (workingA >>> 27)) + messageSchedule[j] + roundConstantK1;
				}
				if ((j >= 40) && (j < 60)) {
					tempSum = workingE + ((workingB & workingC) ^ (workingB & workingD) ^ (workingC & workingD)) + ((workingA << 5) | (workingA >>> 27)) + messageSchedule[j] + roundConstantK2;
				}
				if ((j >= 60) && (j < 80)) {
					tempSum = workingE + (workingB ^ workingC ^ workingD) + ((workingA << 5) | (workingA >>> 27)) + messageSchedule[j] + roundConstantK3;
				}
				workingE = workingD;
				workingD = workingC;
				// B rotated left by 30 becomes the new C; A rotated left by 5 is already included
				// in tempSum.
				workingC = (workingB << 30) | (workingB >>> 2);
				workingB = workingA;
				workingA = tempSum;
			}
			//Add working values to current hash state
			hashState[0] = hashState[0] + workingA;
			hashState[1] = hashState[1] + workingB;
			hashState[2] = hashState[2] + workingC;
			hashState[3] = hashState[3] + workingD;
			hashState[4] = hashState[4] + workingE;
		}
		// Each word is written in decimal. A negative word loses its sign bit and gets no zero
		// padding. A non-negative word gets one zero for each power of 16, from 16^7 down to 1,
		// that it is below. Example: 300 is below 16^7 through 16^3 but not 256, so it becomes
		// 00000300.
		for (int i = 0;i < 5;i++) {
			if(hashState[i] < 0) {
				hashState[i] = (hashState[i] & 0x7FFFFFFF);
				hashBuffer.append(Long.toString(hashState[i], 10));
			}
			else {
				if (hashState[i] < 268435456) {
					hashBuffer.append("0");
					if (hashState[i] < 16777216) {
						hashBuffer.append("0");
						if (hashState[i] < 1048576) {
							hashBuffer.append("0");
							if (hashState[i] < 65536) {
								hashBuffer.append("0");
								if (hashState[i] < 4096) {
									hashBuffer.append("0");
									if (hashState[i] < 256) {
										hashBuffer.append("0");
										if (hashState[i] < 16 ) {
											hashBuffer.append("0");
											if (hashState[i] < 1 ) {
												hashBuffer.append("0");
											}
										}
									}
								}
							}
						}
					}
				}
				hashBuffer.append(Long.toString(hashState[i], 10));
			}
		}
		// Keeps characters 4 to 9 of the joined digits: six decimal digits that fit RegTip's
		// number-only field. If the first word prints as 00000300, the result starts with 0300.
		return  hashBuffer.toString().substring(4,10);
	}
}
