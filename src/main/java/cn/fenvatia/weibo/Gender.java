package cn.fenvatia.weibo;

/**
 * A data class representing Platform free and Immutable user's gender
 */
public enum Gender {
    MALE, FEMALE;
    /**
     * Gives a one-letter code; anything other than MALE, including null, yields "f".
     */
    public static String valueOf(Gender gender){
		return gender == MALE ? "m":"f";
	}
}
