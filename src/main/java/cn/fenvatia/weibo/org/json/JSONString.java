/*
 * Contract for objects that produce their own JSON text.
 */
package cn.fenvatia.weibo.org.json;

public interface JSONString {
	public String toJSONString();
}
