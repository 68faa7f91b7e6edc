/*
 * Stand-in for the org.json JSONObject that Weibo4J bundles (cn.fenvatia.weibo.org.json): hands
 * on to Android's org.json.JSONObject and rethrows its errors as this package's JSONException.
 */
package cn.fenvatia.weibo.org.json;

public class JSONObject {
    private final org.json.JSONObject json;

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String key) throws JSONException {
        try {
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * True when the key is missing or holds JSON null.
     */
    public boolean isNull(String key) {
        return json.isNull(key);
    }
}
