/*
 * Stand-in for the org.json JSONException that Weibo4J bundles (cn.fenvatia.weibo.org.json): the
 * checked error of this package's JSON classes.
 */
package cn.fenvatia.weibo.org.json;

public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }
}
