/*
 * Holds the user-agent string, base server addresses and version code; the fields are static but
 * not final, so any code may reassign them.
 */
package com.quanotix.constant;

public class SERVER {
	public static String AGENT_USER = "Guappi/1.0 (GuappiGo; ComercialTalk 1.0) CT/20100101 Guappi/1.0";
	public static String NAME = "http://shop.example/mobile_ct/";
	public static String PROFILES = "http://shop.example/profiles/";
	public static String NAME_ROOT = "http://shop.example/";
	public static String VERSION_CODE = "2";

}
