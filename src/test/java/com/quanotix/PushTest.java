/*
 * Exercises the push path from start to end: a logged-in start queues ServiceXmpp, the test runs
 * it and waits until its private connection is authenticated, then a second, freshly registered
 * account logs in as sender and posts chat messages that must end up as exactly one custom
 * notification whose tap intent carries the offer and shop ids. The other tests send the boot
 * broadcast, hand the tap intent to a running or a starting MainActivity, and set shadow network
 * states for CheckInternet. Background AsyncTask work is held back by Pantalla, so every wait goes
 * through esperar, which runs that work and the main looper.
 */
package com.quanotix;

import static com.quanotix.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.comercialtallkstore.hash.Sha1;
import com.quanotix.xmpp.CheckInternet;
import com.quanotix.xmpp.ServiceXmpp;

import java.lang.reflect.Field;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

// Servicio XMPP, arranque del movil, toque en la notificacion y conexion
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Offer body the sender pushes; its ID_COMERCIO and ID_OFERTA come back as the notification id
	 * and as the "c" and "o" extras checked later, and NOMBRE and DESCRIPCION as the two texts of
	 * the custom view.
	 */
	static final String OFERTA = "{\"ID_COMERCIO\":\"10\",\"NOMBRE\":\"Zapatería Lola\",\"LOGO\":\"logo\","
			+ "\"ID_OFERTA\":\"100\",\"DESCRIPCION\":\"Rebajas en toda la tienda\"}";

	/**
	 * Reads the private _connection of ServiceXmpp by reflection so the test can check login and
	 * disconnection; it can still be null before the service sets it, which the waiting lambda
	 * allows for.
	 */
	static XMPPConnection conexion(ServiceXmpp servicio) throws Exception {
		Field campo = ServiceXmpp.class.getDeclaredField("_connection");
		campo.setAccessible(true);
		return (XMPPConnection) campo.get(servicio);
	}

	@Test
	public void trasEntrarElServicioRecibeLaOfertaYLaNotifica() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity a = conUsuario("1", EMAIL, PASS);
		// Starting with a stored user must have asked for ServiceXmpp; that recorded intent is
		// reused to build the service, so it runs with what MainActivity actually sent.
		Intent arranque = shadowOf(app).getNextStartedService();
		assertEquals(ServiceXmpp.class.getName(), arranque.getComponent().getClassName());
		ServiceController<ServiceXmpp> controlador = Robolectric.buildService(ServiceXmpp.class, arranque).create()
				.startCommand(0, 1);
		ServiceXmpp servicio = controlador.get();
		// Any reflection failure counts as not ready, so polling goes on until the connection is
		// authenticated or esperar gives up.
		esperar(() -> {
			try {
				return conexion(servicio) != null && conexion(servicio).isAuthenticated();
			} catch (Exception e) {
				return false;
			}
		});
		// The server reports the JID in lowercase, while the messages below are addressed to U1;
		// XMPP node names compare case-insensitively.
		assertEquals("u1@chat.example/QuanoTix", conexion(servicio).getUser());

		// El emisor es el servidor de ofertas: aqui, la cuenta de otro usuario
		MainActivity otro = conUsuarioNuevo();
		// The second account is read back from the local database, so its id and mail give the
		// sender's credentials.
		com.quanotix.clases.User remitente = new com.quanotix.sqlite.CreateSql(otro).leer();
		XMPPConnection emisor = new XMPPConnection(new ConnectionConfiguration("chat.example", 5222, "chat.example"));
		emisor.connect();
		// The sender logs in as U plus its id, with the SHA-1 hash of its mail as password.
		emisor.login("U" + remitente.getIdUser(), new Sha1().getHash(remitente.getMail()), "emisor");
		NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// The plain body "hola" goes first; the later count of exactly one notification shows
			// that only the offer body produces one.
			for (String cuerpo : new String[] { "hola", OFERTA }) {
				Message mensaje = new Message("U1@chat.example", Message.Type.chat);
				mensaje.setBody(cuerpo);
				emisor.sendPacket(mensaje);
			}
			esperar(() -> shadowOf(avisos).getAllNotifications().size() > 0);
		} finally {
			emisor.disconnect();
			controlador.destroy();
		}
		assertFalse(conexion(servicio).isConnected());
		assertEquals(1, shadowOf(avisos).getAllNotifications().size());
		// Looked up by the tag direct_tag and id 10, the same number as ID_COMERCIO in OFERTA.
		Notification aviso = shadowOf(avisos).getNotification("direct_tag", 10);
		assertEquals(R.drawable.ic_notificacion, aviso.getSmallIcon().getResId());
		assertEquals("android.resource://com.quanotix/" + R.raw.notification_ping_zale, aviso.sound.toString());
		// Applying the RemoteViews inflates the custom layout so its two texts can be read.
		View vista = aviso.contentView.apply(app, new FrameLayout(app));
		assertEquals("Zapatería Lola", ((TextView) vista.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("Rebajas en toda la tienda", ((TextView) vista.findViewById(R.id.txt_descripcion)).getText().toString());
		Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), toque.getComponent().getClassName());
		assertEquals("100", toque.getStringExtra("o"));
		assertEquals("10", toque.getStringExtra("c"));
	}

	/**
	 * With no service running, the boot broadcast must start ServiceXmpp; once one has been
	 * created, a second broadcast must start nothing. getNextStartedService removes what it
	 * returns, so the null check sees only starts caused by the second broadcast.
	 */
	@Test
	public void alArrancarElMovilSeIniciaElServicioSiNoCorre() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(ServiceXmpp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ServiceController<ServiceXmpp> controlador = Robolectric.buildService(ServiceXmpp.class).create();
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			controlador.destroy();
		}
	}

	/**
	 * Same extras as the tap intent built from OFERTA: offer 100 in "o", shop 10 in "c".
	 */
	static Intent toque() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("o", "100");
		intent.putExtra("c", "10");
		return intent;
	}

	/**
	 * Covers the app already showing its home list: the intent arrives through onNewIntent and
	 * must open the shop with its offer enlarged.
	 */
	@Test
	public void tocarLaNotificacionConLaAppAbiertaAbreElComercioConLaOferta() {
		MainActivity a = conUsuario("1", EMAIL, PASS);
		a.onNewIntent(toque());
		abiertoComercio(a, "Zapatería Lola");
		esperar(() -> visible(a, R.id.container_big_oferta));
		assertEquals("Rebajas", texto(a, R.id.t_text_title_1));
	}

	/**
	 * Here the intent comes at launch, so the shop can only open after the stored user has been
	 * validated.
	 */
	@Test
	public void tocarLaNotificacionAlArrancarAbreElComercioTrasEntrar() {
		MainActivity a = arrancarConUsuario("1", EMAIL, PASS, toque());
		abiertoComercio(a, "Zapatería Lola");
		esperar(() -> visible(a, R.id.container_big_oferta));
		assertEquals("Rebajas", texto(a, R.id.t_text_title_1));
	}

	@Test
	public void hayConexionConWifiYConDatosSoloSiNoEsSoloWifi() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		poner(red, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		poner(red, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		assertTrue(CheckInternet.checkConn(app));

		poner(red, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		poner(red, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		assertFalse(CheckInternet.checkConn(app));
		prefs.edit().putBoolean("data_wifi_only", false).commit();
		assertTrue(CheckInternet.checkConn(app));

		poner(red, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		assertFalse(CheckInternet.checkConn(app));
	}

	/**
	 * Derives the matching DetailedState from the State and marks the network available, so only
	 * the connected state differs between calls.
	 */
	static void poner(ConnectivityManager red, int tipo, NetworkInfo.State estado) {
		NetworkInfo.DetailedState detalle = estado == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(red).setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(detalle, tipo, 0, true, estado));
	}
}
