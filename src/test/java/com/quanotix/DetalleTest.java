/*
 * Drives MainActivity through the Pantalla helpers to a shop's detail screen. It checks what the
 * screen shows and which intents it fires: header colour and texts, the photo strip, offers
 * grouped two per row, the follow button's label and drawable, the dial, navigation and web
 * intents, the enlarged offer and Back, sharing an offer as JPEG, and the photo pager. Two small
 * helpers read a background colour and pick an offer by row and column. The nested Medios
 * provider, created under the "media" authority, writes inserted images to files so the sharing
 * test can read them back.
 */
package com.quanotix;

import static com.quanotix.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanotix.control.Oferta;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

// Ficha del comercio, seguir, botones, ofertas, compartir y fotos
@RunWith(RobolectricTestRunner.class)
public class DetalleTest {

	/**
	 * The background must be a ColorDrawable; any other drawable makes the cast throw
	 * ClassCastException.
	 */
	static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/**
	 * The offers container holds one ViewGroup per row and each row holds Oferta views. For
	 * example, (0, 1) is the second offer of the first row.
	 */
	static Oferta oferta(MainActivity a, int fila, int columna) {
		ViewGroup ofertas = (ViewGroup) a.findViewById(R.id.l_container_ofertas_containt);
		return (Oferta) ((ViewGroup) ofertas.getChildAt(fila)).getChildAt(columna);
	}

	@Test
	public void fichaMuestraElComercioSusFotosYSusOfertasDeDosEnDos() {
		// This shop has two photos and two offers, which fill exactly one row of two.
		MainActivity a = ficha("Zapatería Lola");
		assertEquals(Color.parseColor("#C62828"), color(a.findViewById(R.id.l_header)));
		assertEquals("Moda", texto(a, R.id.txt_nombre_sector));
		assertEquals("Calle Mayor 3", texto(a, R.id.text_direccion_preview));
		assertEquals("961234567", texto(a, R.id.text_telefono_preview));
		assertEquals("www.zapaterialola.example", texto(a, R.id.text_web_preview));
		assertEquals("Calzado de piel hecho a mano.", texto(a, R.id.text_descripcion_preview));
		assertTrue(visible(a, R.id.l_container_descripcion));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.l_container_images)).getChildCount());
		ViewGroup ofertas = (ViewGroup) a.findViewById(R.id.l_container_ofertas_containt);
		assertEquals(1, ofertas.getChildCount());
		assertEquals(2, ((ViewGroup) ofertas.getChildAt(0)).getChildCount());
		assertTrue(contiene(oferta(a, 0, 0), "Rebajas"));
		assertTrue(contiene(oferta(a, 0, 1), "Sandalias"));
	}

	@Test
	public void fichaSinWebNiTelefonoNiDescripcionOcultaSusBotones() {
		// This shop has no web, phone or description. Only its location button stays visible, and
		// no offer rows are built.
		MainActivity a = ficha("Boutique Marina");
		assertEquals("", texto(a, R.id.text_web_preview));
		assertFalse(visible(a, R.id.l_container_descripcion));
		assertFalse(visible(a, R.id.btn_call));
		assertFalse(visible(a, R.id.btn_web));
		assertTrue(visible(a, R.id.btn_location));
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.l_container_ofertas_containt)).getChildCount());
	}

	@Test
	public void seguirYDejarDeSeguirCambiaElBotonYLosFavoritos() {
		// A newly registered user follows nothing, so the button starts with the yes_next label.
		MainActivity a = conUsuarioNuevo();
		tocarFila(a, R.id.listComercios, "Zapatería Lola");
		abiertoComercio(a, "Zapatería Lola");
		Button seguir = (Button) a.findViewById(R.id.btn_next);
		assertEquals(a.getString(R.string.yes_next), seguir.getText().toString());

		pulsar(a, R.id.btn_next);
		// The follow request completes asynchronously, so the test waits for the label to switch
		// instead of asserting right after the click.
		esperar(() -> seguir.isShown() && a.getString(R.string.not_next).equals(seguir.getText().toString()));
		// getCreatedFromResId shows which drawable resource the background was loaded from, which
		// ties the icon change to the text change.
		assertEquals(R.drawable.not_next, shadowOf(seguir.getBackground()).getCreatedFromResId());

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_favorite));
		// After the follow, favourites must hold two rows before the shop is opened from there.
		esperar(() -> fragmento(a) instanceof FavoriteFragment && filas(a, R.id.listComercios) == 2);
		tocarFila(a, R.id.listComercios, "Zapatería Lola");
		abiertoComercio(a, "Zapatería Lola");
		Button siguiendo = (Button) a.findViewById(R.id.btn_next);
		assertEquals(a.getString(R.string.not_next), siguiendo.getText().toString());

		// Unfollowing from the reopened detail switches both the label and the drawable back to
		// yes_next.
		pulsar(a, R.id.btn_next);
		esperar(() -> a.getString(R.string.yes_next).equals(siguiendo.getText().toString()));
		assertEquals(R.drawable.yes_next, shadowOf(siguiendo.getBackground()).getCreatedFromResId());
	}

	@Test
	public void llamarMapaYWebAbrenSusIntents() {
		MainActivity a = ficha("Zapatería Lola");
		// getNextStartedActivity removes the intent it returns, so the three presses are checked
		// in the order their intents were started.
		pulsar(a, R.id.btn_call);
		Intent llamada = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, llamada.getAction());
		assertEquals("tel:961234567", llamada.getDataString());
		pulsar(a, R.id.btn_location);
		// The navigation query joins address, town and province with commas and turns spaces into
		// "+". For example, "Calle Mayor 3" becomes "Calle+Mayor+3".
		assertEquals("google.navigation:q=Calle+Mayor+3,Valencia,Valencia",
				shadowOf(a).getNextStartedActivity().getDataString());
		pulsar(a, R.id.btn_web);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.zapaterialola.example", web.getDataString());
	}

	@Test
	public void ofertaSeAbreEnGrandeYAtrasLaCierra() {
		MainActivity a = ficha("Zapatería Lola");
		// Clicking an offer replaces the detail scroll view with the enlarged-offer panel and
		// fills its titles, price and shop name.
		oferta(a, 0, 0).performClick();
		assertTrue(visible(a, R.id.container_big_oferta));
		assertFalse(visible(a, R.id.scroll_comercio));
		assertEquals("Rebajas", texto(a, R.id.t_text_title_1));
		assertEquals("Botas", texto(a, R.id.t_text_title_3));
		assertEquals("49.90 €", texto(a, R.id.t_text_precio));
		assertEquals("Zapatería Lola", texto(a, R.id.t_text_name_title));
		// cada linea sigue a su titulo: las de los titulos vacios (2 y 4) se ocultan
		assertTrue(visible(a, R.id.line_1));
		assertFalse(visible(a, R.id.line_2));
		assertTrue(visible(a, R.id.line_3));
		assertFalse(visible(a, R.id.line_4));
		// One second of idle time is allowed before the check that the action bar has been hidden
		// while the panel is open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(a.getActionBar().isShowing());

		// Back is sent as a key event. It only closes the panel: the detail scroll view returns
		// and ComercioFragment stays the current fragment.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(visible(a, R.id.container_big_oferta));
		assertTrue(visible(a, R.id.scroll_comercio));
		assertTrue(fragmento(a) instanceof ComercioFragment);
	}

	@Test
	public void compartirGuardaLaOfertaEnJpegYAbreElSelector() throws Exception {
		// Files written through Medios land in this temp folder. Building the provider under
		// "media" makes the app's media inserts reach it.
		File carpeta = Files.createTempDirectory("medios").toFile();
		Robolectric.buildContentProvider(Medios.class).create("media").get().carpeta = carpeta;
		MainActivity a = ficha("Zapatería Lola");
		oferta(a, 0, 1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pulsar(a, R.id.image_sending);

		Intent selector = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("image/jpeg", envio.getType());
		Uri imagen = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		// The last path segment is the number handed out by Medios.insert, and openFile used the
		// same number as the file name.
		byte[] jpeg = Files.readAllBytes(new File(carpeta, imagen.getLastPathSegment()).toPath());
		// The bytes 0xFF 0xD8 are the JPEG start-of-image marker, showing that the shared image
		// was compressed as JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertTrue(visible(a, R.id.image_sending));
	}

	@Test
	public void unaFotoAbreLaGaleriaEnEsaFoto() {
		MainActivity a = ficha("Zapatería Lola");
		((ViewGroup) a.findViewById(R.id.l_container_images)).getChildAt(1).performClick();
		// Clicking the second photo starts ImagePagerActivity. The test then builds that activity
		// from the same intent, so the extras set by the detail screen drive the pager.
		Intent galeria = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), galeria.getComponent().getClassName());

		ImagePagerActivity fotos = Robolectric.buildActivity(ImagePagerActivity.class, galeria).setup().get();
		// The photo screen reuses the sector's header colour and shows the photos label where the
		// sector name would be.
		assertEquals(Color.parseColor("#C62828"), color(fotos.findViewById(R.id.l_header)));
		assertEquals(fotos.getString(R.string.label_fotos),
				((TextView) fotos.findViewById(R.id.txt_nombre_sector)).getText().toString());
		assertEquals("Zapatería Lola", ((TextView) fotos.findViewById(R.id.text_name_preview)).getText().toString());
		assertEquals("961234567", ((TextView) fotos.findViewById(R.id.text_telefono_preview)).getText().toString());
		ViewPager pager = (ViewPager) fotos.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager holds both photos and opens at index 1, the photo that was clicked.
		assertEquals(1, pager.getCurrentItem());
	}

	// Proveedor de MediaStore del anfitrion (Robolectric no tiene): guarda cada imagen en un fichero
	public static class Medios extends ContentProvider {
		/**
		 * Assigned by the sharing test after the provider is built; openFile needs it to be
		 * non-null.
		 */
		File carpeta;
		/**
		 * The counter behind the URIs returned by insert: the first insert gets 1, the next 2, and
		 * so on.
		 */
		private int siguiente = 0;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// For example, the first insert returns the given URI with "/1" appended.
			return Uri.withAppendedPath(uri, Integer.toString(++siguiente));
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			File fichero = new File(carpeta, uri.getLastPathSegment());
			try {
				// Creates the empty file if it is missing, so that opening it with the requested
				// mode lets the caller write the image into it. An IOException is rethrown as
				// FileNotFoundException, because that is the only checked exception openFile
				// declares.
				fichero.createNewFile();
			} catch (IOException e) {
				throw new java.io.FileNotFoundException(e.getMessage());
			}
			return ParcelFileDescriptor.open(fichero, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			// update reports one affected row whatever the arguments; delete reports none.
			return 1;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as JPEG, matching the image/jpeg type carried by the share
			// intent.
			return "image/jpeg";
		}
	}
}
