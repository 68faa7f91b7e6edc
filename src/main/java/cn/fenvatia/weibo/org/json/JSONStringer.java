/*
 * JSONWriter backed by a StringWriter; toString returns the text only while the inherited mode is
 * 'd', otherwise null.
 */
package cn.fenvatia.weibo.org.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {
	public JSONStringer() {
		super(new StringWriter());
	}
	public String toString() {
		return this.mode == 'd' ? this.writer.toString() : null;
	}
}
