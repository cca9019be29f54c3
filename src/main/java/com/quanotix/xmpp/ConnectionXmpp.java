package com.quanotix.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

// Conexion al servidor XMPP (C.HOST:C.PORT) con el usuario del servicio de ofertas
public class ConnectionXmpp {

	private String _user;
	private String _pass;

	public ConnectionXmpp(String user, String pass) {
		_user = user;
		_pass = pass;
	}

	// Devuelve la conexion conectada y autenticada; si falla, la conexion tal como quedo
	public XMPPConnection getXMPPConection() {
		ConnectionConfiguration config = new ConnectionConfiguration(C.HOST, C.PORT, C.SERVICE);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(_user, _pass, C.RESOURCE);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return connection;
	}
}
