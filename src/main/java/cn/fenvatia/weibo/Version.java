package cn.fenvatia.weibo;

/**
 * A data class representing the version of Weibo4J.
 *
 */
public class Version {
    /**
     * Fixed library version string returned by getVersion().
     */
    private static final String VERSION = "1.2.1";
    private static final String TITLE = "Weibo4J";

    /**
     * Returns the version of Weibo4J
     *
     * @return the version of Weibo4J
     */
    public static String getVersion() {
        return VERSION;
    }
}
