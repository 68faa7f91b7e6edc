/*
 * Stand-in for the Weibo4J WeiboException (Sina Weibo client): a failed call, with the HTTP status
 * the service would have answered (-1 when the failure is on this side).
 */
package cn.fenvatia.weibo;

public class WeiboException extends Exception {
    private final int statusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
