/*
 * Holds fixed XMPP connection settings: host, port, service domain and resource name.
 */
package com.quanotix.xmpp;

public class C {
	public static final String HOST = "chat.example";
	public static final int PORT = 5222;
	public static final String SERVICE = "chat.example";
	public static final String RESOURCE = "QuanoTix";
}
