/*
 * Drives login and registration through the form of MainActivity against the server: each test
 * starts either from Pantalla.formulario, with no stored user and the terms dialog answered, or
 * from a stored user, then types into fields, taps buttons and checks the notice shown in
 * txt_notificacion_web. Local validation errors show right after the tap, while server answers
 * need esperar because background work only runs when the test lets it. Success is judged by the
 * shop list filling up and the user being in the local database.
 */
package com.quanotix;

import static com.quanotix.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quanotix.sqlite.CreateSql;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Entrar, registrarse y entrar de nuevo con el usuario guardado
@RunWith(RobolectricTestRunner.class)
public class SesionTest {

	/**
	 * The first try uses a malformed address, which is refused locally: the message is there right
	 * after the tap and the loading layout never appears.
	 */
	@Test
	public void entrarValidaEnElServidorYMuestraSectoresEInicio() {
		MainActivity a = formulario();
		escribir(a, R.id.txt_mail_init, "ana@correo");
		escribir(a, R.id.txt_pass_init, PASS);
		pulsar(a, R.id.btn_entrar);
		assertEquals(a.getString(R.string.label_email_format_incorrect), texto(a, R.id.txt_notificacion_web));
		assertFalse(visible(a, R.id.layout_loading));
		pulsar(a, R.id.btn_close_conection_web);
		assertFalse(visible(a, R.id.layout_notificacion_web));

		escribir(a, R.id.txt_mail_init, EMAIL);
		// A well-formed address with a wrong password does reach the server, so alertaEs has to
		// wait for its answer.
		escribir(a, R.id.txt_pass_init, "otra123");
		pulsar(a, R.id.btn_entrar);
		alertaEs(a, R.string.label_usuario_no_validate);
		pulsar(a, R.id.btn_close_conection_web);

		escribir(a, R.id.txt_pass_init, PASS);
		pulsar(a, R.id.btn_entrar);
		esperar(() -> filas(a, R.id.listComercios) > 0);
		assertFalse(visible(a, R.id.layout_register_inicio_k));
		assertEquals(EMAIL, new CreateSql(a).leer().getMail());
		// Moves the main looper clock on a second so delayed UI work has run before the action bar
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.getActionBar().isShowing());
		// Moda, Restauración y Ocio; Interno no es visible
		assertEquals(3, ((ListView) a.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
		// Ocio no tiene comercios: cabecera Moda, 2 comercios, cabecera Restauración, 1 comercio
		assertEquals(5, filas(a, R.id.listComercios));
	}

	/**
	 * Each tap on register shows only the first field that fails, in order: email, birth date,
	 * sex, password, confirmation, then whether the two passwords match.
	 */
	@Test
	public void registroPideCadaCampoYCreaElUsuario() {
		MainActivity a = formulario();
		pulsar(a, R.id.btn_nuevo_usuario);
		assertTrue(visible(a, R.id.layout_nuevo_usuario));
		escribir(a, R.id.txt_email, "");
		pulsar(a, R.id.btn_registrar);
		assertEquals(a.getString(R.string.label_email_empty), texto(a, R.id.txt_notificacion_web));

		escribir(a, R.id.txt_email, "nuevo" + System.nanoTime() + "@correo.example");
		pulsar(a, R.id.btn_registrar);
		assertEquals(a.getString(R.string.label_error_nacimiento), texto(a, R.id.txt_notificacion_web));

		pulsar(a, R.id.txt_fecha_nacimiento);
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 0 is January and the field shows 1-1-1990; the expected age
		// is the current year minus 1990.
		fecha.updateDate(1990, 0, 1);
		fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int edad = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals("1-1-1990   (" + edad + " Años)", texto(a, R.id.txt_fecha_nacimiento));
		pulsar(a, R.id.btn_registrar);
		assertEquals(a.getString(R.string.label_error_sexo), texto(a, R.id.txt_notificacion_web));

		// The two boxes exclude each other: ticking mujer after hombre must clear hombre.
		pulsar(a, R.id.chk_hombre);
		pulsar(a, R.id.chk_mujer);
		assertFalse(((CheckBox) a.findViewById(R.id.chk_hombre)).isChecked());
		// Five characters are refused with label_pass_empty, while six pass this check.
		escribir(a, R.id.txt_pass, "12345");
		pulsar(a, R.id.btn_registrar);
		assertEquals(a.getString(R.string.label_pass_empty), texto(a, R.id.txt_notificacion_web));
		escribir(a, R.id.txt_pass, "123456");
		pulsar(a, R.id.btn_registrar);
		assertEquals(a.getString(R.string.label_pass_confirm_empty), texto(a, R.id.txt_notificacion_web));
		escribir(a, R.id.txt_confirmar_pass, "654321");
		pulsar(a, R.id.btn_registrar);
		assertEquals(a.getString(R.string.label_pass_no_confirm), texto(a, R.id.txt_notificacion_web));

		escribir(a, R.id.txt_confirmar_pass, "123456");
		pulsar(a, R.id.btn_registrar);
		esperar(() -> filas(a, R.id.listComercios) > 0);
		assertFalse(visible(a, R.id.layout_register_inicio_k));
		// Exactly one stored user row after registering.
		assertEquals(1, new CreateSql(a).countRegistre());
	}

	@Test
	public void registroConCorreoExistenteAvisaYCancelarVuelveAlLogin() {
		// The date picker is accepted with its default date; EMAIL already exists on the server,
		// so the server answers label_exist_user, and cancel must bring back the login form.
		MainActivity a = formulario();
		pulsar(a, R.id.btn_nuevo_usuario);
		escribir(a, R.id.txt_email, EMAIL);
		pulsar(a, R.id.txt_fecha_nacimiento);
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pulsar(a, R.id.chk_mujer);
		escribir(a, R.id.txt_pass, PASS);
		escribir(a, R.id.txt_confirmar_pass, PASS);
		pulsar(a, R.id.btn_registrar);
		alertaEs(a, R.string.label_exist_user);

		pulsar(a, R.id.btn_cancel);
		assertTrue(visible(a, R.id.layout_init_session));
		assertFalse(visible(a, R.id.layout_nuevo_usuario));
	}

	@Test
	public void usuarioGuardadoEntraSinFormulario() {
		// A stored user skips the terms, so no dialog at all may have been shown.
		MainActivity a = conUsuario("1", EMAIL, PASS);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(visible(a, R.id.layout_register_inicio_k));
		assertFalse(visible(a, R.id.layout_loading));
	}

	@Test
	public void usuarioGuardadoQueYaNoValidaVuelveAlFormulario() {
		// A stored password the server no longer accepts sends the user back to the form with no
		// error notice.
		MainActivity a = arrancarConUsuario("1", EMAIL, "cambiada", null);
		esperar(() -> visible(a, R.id.layout_register_inicio_k));
		assertFalse(visible(a, R.id.layout_notificacion_web));
	}
}
