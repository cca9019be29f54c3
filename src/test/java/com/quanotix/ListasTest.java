/*
 * Covers the lists reached after login: home sectors and shops, a sector opened from a header
 * button or from the slide menu, favourites before and after a follow, search, replies that arrive
 * before a fragment's view exists, and activity recreation. Lists fill asynchronously, so most
 * steps wait with esperar on row counts, spinners and the current fragment before they tap or
 * assert.
 */
package com.quanotix;

import static com.quanotix.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.quanotix.clases.User;
import com.quanotix.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Inicio, sector, favoritos y busqueda
@RunWith(RobolectricTestRunner.class)
public class ListasTest {

	@Test
	public void inicioMuestraSectoresYComerciosYUnComercioAbreSuFicha() {
		MainActivity a = conUsuario("1", EMAIL, PASS);
		ListView lista = (ListView) a.findViewById(R.id.listComercios);
		// Row 0 of the home list is the first sector header.
		assertEquals("Moda", ((com.quanotix.control.RowComercio) lista.getAdapter().getItem(0)).getHeaderTitle());
		// Tapping a header row does not navigate; HomeFragment stays current.
		tocarFila(a, R.id.listComercios, "Moda");
		assertTrue(fragmento(a) instanceof HomeFragment);
		// A shop row's subtitle includes its town.
		assertTrue(contiene(lista.getChildAt(fila(lista, "Zapatería Lola")), "Valencia"));

		tocarFila(a, R.id.listComercios, "Zapatería Lola");
		abiertoComercio(a, "Zapatería Lola");
	}

	@Test
	public void sectorDelMenuYVerMasMuestranLosComerciosDelSector() {
		MainActivity a = conUsuario("1", EMAIL, PASS);
		ListView inicio = (ListView) a.findViewById(R.id.listComercios);
		// The header's button opens the whole sector in a ComerciosFragment with three rows.
		inicio.getChildAt(fila(inicio, "Moda")).findViewById(R.id.btn_ver_mas).performClick();
		esperar(() -> fragmento(a) instanceof ComerciosFragment && filas(a, R.id.listComercios) == 3);
		ListView moda = (ListView) a.findViewById(R.id.listComercios);
		assertTrue(fila(moda, "Boutique Marina") >= 0);
		// In a sector list the header's button is hidden, so the isMas flag of that header row
		// must be false.
		assertFalse(moda.getChildAt(0).findViewById(R.id.btn_ver_mas).isShown());

		// A slide-menu row opens its sector as well; this sector has two rows.
		tocarFila(a, R.id.list_slidermenu, "Restauración");
		esperar(() -> fragmento(a) instanceof ComerciosFragment && filas(a, R.id.listComercios) == 2);
		tocarFila(a, R.id.listComercios, "Bar Central");
		abiertoComercio(a, "Bar Central");
	}

	@Test
	public void favoritosVacioAvisaYTrasSeguirListaElComercio() {
		MainActivity a = conUsuarioNuevo();
		// The stored user is read back to get the id it was registered with.
		User usuario = new com.quanotix.sqlite.CreateSql(a).leer();

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_favorite));
		esperar(() -> fragmento(a) instanceof FavoriteFragment && visible(a, R.id.layout_no_favorite));

		// The follow is posted straight through HttpRequest, bypassing the UI, so only a reload
		// from the server can make it appear in favourites.
		HttpRequest seguir = new HttpRequest("register_comercio.php", pares("id_comercio", "20", "id_user",
				usuario.getIdUser()));
		seguir.sendPost();
		// The server reports its result in the body, so the body is what the test checks.
		assertEquals("INSERT_OK", seguir.getRespuesta());
		a.onBackPressed();
		// Favourites is opened again after Back, so its list is requested again with the new
		// follow in place.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_favorite));
		esperar(() -> filas(a, R.id.listComercios) == 2 && !visible(a, R.id.layout_no_favorite));
		// Tapping a header row inside favourites keeps FavoriteFragment current.
		tocarFila(a, R.id.listComercios, "Restauración");
		assertTrue(fragmento(a) instanceof FavoriteFragment);
		tocarFila(a, R.id.listComercios, "Bar Central");
		abiertoComercio(a, "Bar Central");
	}

	@Test
	public void busquedaDeTresLetrasListaResultadosOAvisaSinResultados() {
		MainActivity a = conUsuario("1", EMAIL, PASS);
		// Two letters are not enough to search, so the search layout stays hidden.
		a.onQueryTextChange("za");
		assertFalse(visible(a, R.id.layout_search));

		// The upper-case "ZAP" still yields two rows, so matching does not depend on letter case.
		a.onQueryTextChange("ZAP");
		esperar(() -> filas(a, R.id.list_search) == 2);
		assertTrue(visible(a, R.id.layout_search));
		assertFalse(visible(a, R.id.layout_no_resutl));

		a.onQueryTextChange("xyz");
		esperar(() -> visible(a, R.id.layout_no_resutl));
		assertEquals(0, filas(a, R.id.list_search));

		// An empty query hides the search layout again.
		a.onQueryTextChange("");
		assertFalse(visible(a, R.id.layout_search));

		a.onQueryTextChange("bar");
		esperar(() -> filas(a, R.id.list_search) == 2);
		tocarFila(a, R.id.list_search, "Restauración");
		// Tapping a header in the results keeps the search open. Tapping a shop opens its detail
		// and hides the search layout.
		assertTrue(visible(a, R.id.layout_search));
		tocarFila(a, R.id.list_search, "Bar Central");
		abiertoComercio(a, "Bar Central");
		assertFalse(visible(a, R.id.layout_search));
	}

	// Con una red rapida la respuesta llega antes de que exista la vista del fragmento
	@Test
	public void respuestaAntesDeLaVistaLlenaInicioSectorFavoritosYFicha() {
		MainActivity a = arrancarConUsuario("1", EMAIL, PASS, null);
		// Every later AsyncTask now runs its work synchronously where it is executed. Each reply
		// is therefore handled before the requesting fragment has built its view, and the lists
		// must still fill and the spinners must still hide.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Home holds five rows once loaded.
		esperar(() -> filas(a, R.id.listComercios) == 5 && !visible(a, R.id.loading));

		tocarFila(a, R.id.list_slidermenu, "Restauración");
		esperar(() -> fragmento(a) instanceof ComerciosFragment && filas(a, R.id.listComercios) == 2
				&& !visible(a, R.id.loading_comercios));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_favorite));
		esperar(() -> fragmento(a) instanceof FavoriteFragment && filas(a, R.id.listComercios) == 2
				&& !visible(a, R.id.loading));

		tocarFila(a, R.id.listComercios, "Bar Central");
		abiertoComercio(a, "Bar Central");
		assertFalse(visible(a, R.id.loading_comercio));
	}

	// Al girar el movil la actividad se crea de nuevo con los fragmentos que tenia
	@Test
	public void alRecrearLaActividadVuelveAlInicio() {
		// The user is written straight into SQLite before the activity exists, so setup starts
		// with a stored user.
		retenerFondo();
		new com.quanotix.sqlite.CreateSql(RuntimeEnvironment.getApplication()).insertarReg("1", EMAIL, PASS);
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controlador.get();
		esperar(() -> filas(a, R.id.listComercios) > 0);
		tocarFila(a, R.id.list_slidermenu, "Restauración");
		esperar(() -> fragmento(a) instanceof ComerciosFragment && filas(a, R.id.listComercios) == 2);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_favorite));
		esperar(() -> fragmento(a) instanceof FavoriteFragment && filas(a, R.id.listComercios) == 2);
		tocarFila(a, R.id.listComercios, "Bar Central");
		abiertoComercio(a, "Bar Central");

		// recreate destroys and rebuilds the activity with its saved fragment state. The new
		// instance must show HomeFragment with the five home rows, not the shop detail opened
		// last.
		MainActivity b = controlador.recreate().get();
		esperar(() -> fragmento(b) instanceof HomeFragment && filas(b, R.id.listComercios) == 5);
	}
}
