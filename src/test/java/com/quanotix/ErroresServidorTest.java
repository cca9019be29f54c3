/*
 * Points SERVER.NAME at local endpoints that fail in set ways and checks which alert the app shows
 * and that its spinners are removed. entrarContra starts a JDK HttpServer on a free port that
 * answers every path with a fixed status and body, then submits the login form. Other tests use a
 * port with no listener, or one whose listener never accepts. SERVER.NAME is a static field, so
 * each test changes it and @After puts back the value captured by the instance.
 */
package com.quanotix;

import static com.quanotix.Pantalla.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanotix.constant.SERVER;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

// Respuestas de error del servidor al entrar (ramas de InicializarRegistroAndUser)
@RunWith(RobolectricTestRunner.class)
public class ErroresServidorTest {

	/**
	 * Captured when the instance is created, before any test changes it. JUnit creates a new
	 * instance for each test.
	 */
	private final String servidor = SERVER.NAME;

	@After
	public void restaurarServidor() {
		SERVER.NAME = servidor;
	}

	private void entrarContra(int codigo, String cuerpo, int alerta) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", intercambio -> {
			byte[] datos = cuerpo.getBytes("UTF-8");
			// For this server a length of -1 means no body and 0 means chunked, so an empty body
			// must be declared as -1.
			intercambio.sendResponseHeaders(codigo, datos.length == 0 ? -1 : datos.length);
			intercambio.getResponseBody().write(datos);
			intercambio.close();
		});
		http.start();
		try {
			// Port 0 in create picks a free port, which is read back here. The path ends in
			// "/mobile_ct/" because HttpRequest appends the script name directly to SERVER.NAME.
			SERVER.NAME = "http://127.0.0.1:" + http.getAddress().getPort() + "/mobile_ct/";
			MainActivity a = formulario();
			escribir(a, R.id.txt_mail_init, EMAIL);
			escribir(a, R.id.txt_pass_init, PASS);
			pulsar(a, R.id.btn_entrar);
			alertaEs(a, alerta);
			// Whatever the error, the loading layout must be hidden again.
			assertFalse(visible(a, R.id.layout_loading));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void error4xxAvisaDeMantenimiento() throws Exception {
		entrarContra(404, "", R.string.label_mantenimiento);
	}

	@Test
	public void error5xxAvisaDeMantenimiento() throws Exception {
		entrarContra(500, "", R.string.label_mantenimiento);
	}

	@Test
	public void respuestaQueNoSePuedeProcesarAvisaDeMantenimiento() throws Exception {
		// A 200 reply with STATUS OK but an empty id_user and no sectors still ends in the
		// maintenance alert, the same as a 4xx or 5xx status.
		entrarContra(200, "{\"STATUS\":\"OK\",\"BODY\":{\"id_user\":\"\",\"email\":\"" + EMAIL
				+ "\",\"pass\":\"" + PASS + "\"},\"CODE\":\"\",\"OBJECT\":\"USER\",\"SECTORES\":[]}",
				R.string.label_mantenimiento);
	}

	// Sin conexion tras entrar: la ficha y los favoritos quitan la espera y avisan
	@Test
	public void sinConexionLaFichaYLosFavoritosAvisan() throws Exception {
		// The user logs in against the normal server first; only afterwards is SERVER.NAME
		// redirected.
		MainActivity a = conUsuario("1", EMAIL, PASS);
		// The socket is opened only to obtain a free port and is closed at once, so later
		// connections to that port are refused quickly instead of waiting for a timeout.
		try (ServerSocket s = new ServerSocket(0)) {
			SERVER.NAME = "http://127.0.0.1:" + s.getLocalPort() + "/mobile_ct/";
		}
		tocarFila(a, R.id.listComercios, "Zapatería Lola");
		// The refused connection ends in the label_error_504 alert, and the detail's spinner is
		// removed.
		alertaEs(a, R.string.label_error_504);
		assertFalse(visible(a, R.id.loading_comercio));
		// The alert is closed before favourites are opened, so the second alert check sees a new
		// alert.
		pulsar(a, R.id.btn_close_conection_web);

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_favorite));
		alertaEs(a, R.string.label_error_504);
		assertFalse(visible(a, R.id.loading));
	}

	@Test
	public void sinConexionConUsuarioGuardadoAvisaSinBotonDeCerrar() throws Exception {
		int libre;
		try (ServerSocket s = new ServerSocket(0)) {
			libre = s.getLocalPort();
		}
		SERVER.NAME = "http://127.0.0.1:" + libre + "/mobile_ct/";
		// With a stored user, the start-up request fails and the alert appears without its close
		// button.
		MainActivity a = arrancarConUsuario("1", EMAIL, PASS, null);
		alertaEs(a, R.string.label_error_504);
		assertFalse(visible(a, R.id.btn_close_conection_web));
	}

	@Test
	public void tiempoAgotadoAvisa() throws Exception {
		// This socket stays open but never accepts. The operating system still completes the
		// connection, nothing replies, and the 15-second read timeout in HttpRequest yields 504.
		try (ServerSocket mudo = new ServerSocket(0)) {
			SERVER.NAME = "http://127.0.0.1:" + mudo.getLocalPort() + "/mobile_ct/";
			MainActivity a = formulario();
			escribir(a, R.id.txt_mail_init, EMAIL);
			escribir(a, R.id.txt_pass_init, PASS);
			pulsar(a, R.id.btn_entrar);
			alertaEs(a, R.string.label_error_504);
			// After a login attempt, unlike the stored-user case, the alert does show its close
			// button.
			assertTrue(visible(a, R.id.btn_close_conection_web));
		}
	}
}
