/*
 * Stand-in for the org.json JSONWriter that Weibo4J bundles (cn.fenvatia.weibo.org.json): only the
 * state that JSONStringer reads. Nothing in the app writes JSON through it.
 */
package cn.fenvatia.weibo.org.json;

import java.io.Writer;

public class JSONWriter {
    /** 'i' until a complete value has been written, then 'd' (done). */
    protected char mode;
    protected Writer writer;

    public JSONWriter(Writer writer) {
        this.mode = 'i';
        this.writer = writer;
    }
}
