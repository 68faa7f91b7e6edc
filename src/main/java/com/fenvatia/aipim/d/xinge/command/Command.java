/*
 * Holds string constants only: six names used as JSON field keys and two command identifiers, one
 * for opening a market page and one for opening a URL.
 */
package com.fenvatia.aipim.d.xinge.command;

public class Command {
	public final static String JSON_TYPE_COMMAND = "command";
	public final static String JSON_TYPE_TITLE = "title";
	public final static String JSON_TYPE_CONTENT = "content";
	public final static String JSON_TYPE_LOGOURL = "logoUrl";
	public final static String JSON_TYPE_PACKAGENAME = "packageName";
	public final static String JSON_TYPE_URL = "httpUrl";

	public final static String COMMAND_OPEN_MARKET = "command_open_market";
	public final static String COMMAND_OPEN_URL = "command_open_url";
}
