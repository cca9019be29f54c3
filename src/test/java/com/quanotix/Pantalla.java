package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.clases.User;
import com.quanotix.http.HttpRequest;
import com.quanotix.sqlite.CreateSql;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Ayudas de las pruebas: manejan MainActivity como lo haria una persona
class Pantalla {

	static final String EMAIL = "ana@correo.example";
	static final String PASS = "secreto1";

	// Trabajo de fondo de los AsyncTask: corre cuando la prueba espera, como en un movil, donde la
	// red tarda mas que en dibujar la pantalla
	private static final Queue<Runnable> FONDO = new ConcurrentLinkedQueue<Runnable>();

	static void retenerFondo() {
		FONDO.clear();
		ShadowPausedAsyncTask.overrideExecutor(FONDO::add);
	}

	// Deja correr el trabajo de fondo y el hilo principal hasta que se cumpla la condicion
	static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < fin) {
			for (Runnable tarea = FONDO.poll(); tarea != null; tarea = FONDO.poll()) {
				tarea.run();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condicion.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("la pantalla no llego al estado esperado");
	}

	static boolean visible(MainActivity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	static String texto(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void escribir(MainActivity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	static void pulsar(MainActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Arranca sin usuario guardado y acepta las condiciones
	static MainActivity formulario() {
		retenerFondo();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void alertaEs(MainActivity a, int string) {
		esperar(() -> visible(a, R.id.layout_notificacion_web));
		assertEquals(a.getString(string), texto(a, R.id.txt_notificacion_web));
	}

	// Arranca con un usuario guardado y espera la lista de inicio
	static MainActivity conUsuario(String id_user, String email, String pass) {
		MainActivity a = arrancarConUsuario(id_user, email, pass, null);
		esperar(() -> filas(a, R.id.listComercios) > 0);
		return a;
	}

	// Guarda el usuario y arranca (con el intent dado, si lo hay) sin esperar al servidor
	static MainActivity arrancarConUsuario(String id_user, String email, String pass, android.content.Intent intent) {
		retenerFondo();
		new CreateSql(RuntimeEnvironment.getApplication()).insertarReg(id_user, email, pass);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static int filas(MainActivity a, int id) {
		ListView lista = (ListView) a.findViewById(id);
		return lista == null || lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
	}

	// Toca la fila que muestra el texto dado
	static void tocarFila(MainActivity a, int id, String texto) {
		ListView lista = (ListView) a.findViewById(id);
		esperar(() -> fila(lista, texto) >= 0);
		int i = fila(lista, texto);
		lista.performItemClick(lista.getChildAt(i), i + lista.getFirstVisiblePosition(), i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int fila(ListView lista, String texto) {
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 2000);
		for (int i = 0; i < lista.getChildCount(); i++) {
			if (contiene(lista.getChildAt(i), texto)) {
				return i;
			}
		}
		return -1;
	}

	static boolean contiene(View v, String texto) {
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contiene(((ViewGroup) v).getChildAt(i), texto)) {
					return true;
				}
			}
		}
		return false;
	}

	// Da de alta un usuario nuevo en el servidor y arranca con el guardado
	static MainActivity conUsuarioNuevo() {
		String email = "u" + System.nanoTime() + "@correo.example";
		HttpRequest alta = new HttpRequest("register_user.php", pares("email", email, "pass", "123456",
				"nacimiento", "1990-1-1", "sexo", "M"));
		alta.sendPost();
		return conUsuario(new User(alta.getResultado().getBody()).getIdUser(), email, "123456");
	}

	static List<NameValuePair> pares(String... valores) {
		List<NameValuePair> lista = new ArrayList<NameValuePair>();
		for (int i = 0; i < valores.length; i += 2) {
			lista.add(new BasicNameValuePair(valores[i], valores[i + 1]));
		}
		return lista;
	}

	static Fragment fragmento(MainActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static void abiertoComercio(MainActivity a, String nombre) {
		esperar(() -> fragmento(a) instanceof ComercioFragment && a.findViewById(R.id.text_name_preview) != null
				&& nombre.equals(texto(a, R.id.text_name_preview)));
	}

	// Desde el inicio abre la ficha del comercio
	static MainActivity ficha(String nombre) {
		MainActivity a = conUsuario("1", EMAIL, PASS);
		tocarFila(a, R.id.listComercios, nombre);
		abiertoComercio(a, nombre);
		return a;
	}
}
