package com.quanotix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.quanotix.adapter.NavDrawerListAdapter;
import com.quanotix.adapter.RowComercioListAdapter;
import com.quanotix.clases.Comercio;
import com.quanotix.clases.Sector;
import com.quanotix.clases.Sectores;
import com.quanotix.clases.User;
import com.quanotix.constant.NumActivitys;
import com.quanotix.control.RowComercio;
import com.quanotix.http.ExpresionRegular;
import com.quanotix.http.HttpRequest;
import com.quanotix.http.ResultHttp;
import com.quanotix.model.NavDrawerItem;
import com.quanotix.sqlite.CreateSql;
import com.quanotix.xmpp.ServiceXmpp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Clase que se encarga de administrar toda la interfaz de usuario
@SuppressLint("NewApi")
public class MainActivity extends Activity implements
		SearchView.OnQueryTextListener {

	static final int DATE_DIALOG_ID = 999;
	private int _id_oferta_enviada = 0;
	private int _id_comercio_enviado = 0;
	
	private ListView mDrawerList; // menu deslizante
	private ListView _searchList; // lista de comercios y busqueda
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private SearchView mSearchView; // search actividad toolbar
	SearchView _searchView_autocomplete; // search hibrido
	private DatePicker _dpResult; // selector de fecha de nacimiento
	private TextView _txt_fecha_nacimiento; // captura de dias
	private ArrayList<RowComercio> _rListComercioSearch; // resultados search
															// adapter
	private RowComercioListAdapter _adapter_search; // adaptador de busqueda
	private Sectores _sectoresSearch; // Clase que contiene la clase sectores
										// para el los resultados de busqueda
	private DrawerLayout mDrawerLayout; // menu principal
	private User _usuarioActivo; // almacena a la clase Usuario activa
	private CreateSql _bdLocal; // almacena en base de datos local usuario
								// iniciado

	@Override
	public boolean onQueryTextChange(String search) {
		// Show progress meter

		if (search.length() > 2) {
			RemoveSearch(false);

			LoadingSearch(true);

			LoadSearch load_search = new LoadSearch(search);
			load_search.execute();
		} else {
			RemoveSearch(true);
		}
		// Ocultamos el layout y el listview para que cada vez que escribamos
		// los resultados reinicien
		// despues se activaran de nuevo

		if (search.length() == 0) {
			CloseSearch();
		}

		return false;
	}

	public void CloseSearch() {
		if (_searchView_autocomplete != null) {
			_searchView_autocomplete.setIconified(true);
			_searchView_autocomplete.clearFocus();

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					_searchView_autocomplete.getWindowToken(), 0);
			RemoveSearch(true);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		return false;
	}

	// funcion para eliminar el efecto visible del search
	public void RemoveSearch(boolean search) {
		// Ocultamos el ListView que contiene los resultados
		LinearLayout layout_search = (LinearLayout) findViewById(R.id.layout_search);
		layout_search.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				RemoveSearch(true);				
			}
		});
		if (search) {
			layout_search.setVisibility(View.GONE);
			// limpiamos datos de lista si existen datos
			if (_rListComercioSearch != null && _searchList != null) {
				_rListComercioSearch.clear();
				_searchList.setAdapter(null);
			}
		} else {
			layout_search.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		_searchList = (ListView) findViewById(R.id.list_search);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().hide();
		RemoveSearch(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, // nav menu toggle icon
				R.string.app_name, // nav drawer open - description for
									// accessibility
				R.string.app_name // nav drawer close - description for
									// accessibility
		) {
			@Override
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		_searchList.setOnItemClickListener(new ClickItemList());

		_rListComercioSearch = new ArrayList<RowComercio>();

		_adapter_search = new RowComercioListAdapter(this, _rListComercioSearch);

		// llamamos la base datos local
		IniciarSqlite();
	}

	private void startServiceOpenFire() {
		Intent svc = new Intent(this, ServiceXmpp.class);
		startService(svc);
	}

	private void stopServiceOpenFire() {
		stopService(new Intent(getBaseContext(), ServiceXmpp.class));
	}

	@Override
	protected void onStart() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("o") && extras.containsKey("c")){
				_id_oferta_enviada = Integer.parseInt(extras.getString("o"));
				_id_comercio_enviado = Integer.parseInt(extras.getString("c"));
			}
		}

		super.onStart();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("o") && extras.containsKey("c")){
				_id_oferta_enviada = Integer.parseInt(extras.getString("o"));
				_id_comercio_enviado = Integer.parseInt(extras.getString("c"));
				
				if (_id_oferta_enviada != 0 && _id_comercio_enviado != 0) {
					// capturamos los datos de la oferta.
					ComercioFragment fragment = new ComercioFragment(_id_comercio_enviado,_id_oferta_enviada,Integer.parseInt(_usuarioActivo.getIdUser()));
					CloseSearch();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					// agregamos el layout o ficha a mostrar sobre el linear
					// layout contenedor
					ft.replace(R.id.frame_container, fragment);
					ft.addToBackStack(null);
					// Finalyzando la transaccion
					ft.commit();
					
					_id_oferta_enviada = 0;
					_id_comercio_enviado = 0;
				}
			}	
		}
		
	}

	public void IniciarSqlite() {
		// llamamos la base de datos interna
		_bdLocal = new CreateSql(this);
		_bdLocal.abrir();

		if (_bdLocal.countRegistre() > 0) {
			// llamamos los datos de SQLITE
			_usuarioActivo = _bdLocal.leer();

			if (_usuarioActivo != null) {
				/* Creamos un evento http asyncrono del usuario registrado */
				IniciarSessionSync iniciarSession = new IniciarSessionSync(
						_usuarioActivo.getMail(), _usuarioActivo.getPass(),
						"validate_user.php");
				iniciarSession.execute();
			}
		} else {
			// mostramos la ventana de registro de login.
			ShowRegistro(true);
		}
	}

	// En caso de que el usuario nunca haya iniciado session o que haya cerrado
	// session
	// se abrira el registro de incio de session
	public void ShowRegistro(Boolean visible) {
		LinearLayout layout_register_inicio_k = (LinearLayout) findViewById(R.id.layout_register_inicio_k);
		LinearLayout layout_loading = (LinearLayout) findViewById(R.id.layout_loading);

		if (visible) {
			layout_register_inicio_k.setVisibility(View.VISIBLE);
			InicializarControlesRegistro();
		} else {
			layout_register_inicio_k.setVisibility(View.GONE);
		}

		layout_loading.setVisibility(View.GONE);
	}

	// Devuelve si es el layout del registro esta activo
	public Boolean IsRegistro() {
		Boolean is_registro = false;
		LinearLayout layout_register_inicio_k = (LinearLayout) findViewById(R.id.layout_register_inicio_k);

		if (layout_register_inicio_k.getVisibility() == View.VISIBLE) {
			is_registro = true;
		}

		return is_registro;
	}

	// Oculta el teclado de todos los campos de texto del registro
	private void QuitarFocusAll() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		EditText txt_email_init = (EditText) findViewById(R.id.txt_mail_init);
		EditText txt_pass_init = (EditText) findViewById(R.id.txt_pass_init);

		EditText txt_pass = (EditText) findViewById(R.id.txt_pass);
		EditText txt_pass_confirm = (EditText) findViewById(R.id.txt_confirmar_pass);
		EditText txt_email = (EditText) findViewById(R.id.txt_email);

		// Eliminamos el focus del control por lo menos los text editor de email

		txt_email_init.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_email_init.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txt_pass_init.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(txt_email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txt_pass.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(txt_pass_confirm.getWindowToken(), 0);

	}

	public void ShowRegistroUser(Boolean visible) {
		LinearLayout layout_init_session = (LinearLayout) findViewById(R.id.layout_init_session);
		LinearLayout layout_nuevo_usuario = (LinearLayout) findViewById(R.id.layout_nuevo_usuario);
		// Captura de los botones para agregar un nuevo usuario
		Button btn_cancelar_register_usuario = (Button) findViewById(R.id.btn_cancel);
		Button btn_register_nuevo_usuario = (Button) findViewById(R.id.btn_registrar);

		if (visible) {
			layout_init_session.setVisibility(View.GONE);
			layout_nuevo_usuario.setVisibility(View.VISIBLE);
		} else {
			layout_init_session.setVisibility(View.VISIBLE);
			layout_nuevo_usuario.setVisibility(View.GONE);

			btn_register_nuevo_usuario.setOnClickListener(null);
			btn_cancelar_register_usuario.setOnClickListener(null);
		}
	}

	// Muestra todos los controles visibles en el action bar sobre toolbar
	// menu.xml
	public void ShowActionBars() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		getActionBar().show();
	}

	private void InicializarControlesRegistro() {

		// Caja dialogo de condins de servicios
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false);
		builder.setTitle(getString(R.string.aceptar_condiciones_del_servicio));
		builder.setMessage(getString(R.string.condiciones_servicio));
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getString(R.string.no_acepto_contraro),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.this.finish();
					}
				});
		builder.setNegativeButton(getString(R.string.acepto_contraro),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QuitarFocusAll();
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

		Button btn_register = (Button) findViewById(R.id.btn_registrar);

		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText txt_email = (EditText) findViewById(R.id.txt_email);
				EditText txt_pass = (EditText) findViewById(R.id.txt_pass);
				EditText txt_pass_confirm = (EditText) findViewById(R.id.txt_confirmar_pass);
				CheckBox v_chk_hombre = (CheckBox) findViewById(R.id.chk_hombre);
				CheckBox v_chk_mujer = (CheckBox) findViewById(R.id.chk_mujer);

				// Validamos que los campos esten llenos
				if (txt_email.getText().toString().length() > 0
						&& txt_pass.getText().toString().length() > 5
						&& txt_pass_confirm.getText().toString().length() > 0
						&& _txt_fecha_nacimiento.getText().length() > 0
						&& (v_chk_hombre.isChecked() || v_chk_mujer
								.isChecked())) {

					if (ExpresionRegular.validateEmail(txt_email.getText()
							.toString())) {

						// Comparamos contraseñas
						if (txt_pass
								.getText()
								.toString()
								.equals(txt_pass_confirm.getText().toString())) {
							// Procedemos a guardar el registro
							QuitarFocusAll();
							activateLoading(true);

							// Varificamos toque de (sexo) de l usuario
							String t_sexo = "H";
							if (v_chk_mujer.isChecked()) {
								t_sexo = "M";
							}

							IniciarSessionSync init_session = new IniciarSessionSync(
									"register_user.php", txt_email.getText()
											.toString(), txt_pass.getText()
											.toString(), _txt_fecha_nacimiento
											.getTag().toString(), t_sexo);
							init_session.execute();
						} else {
							notificacionAlert(getString(R.string.label_pass_no_confirm));
						}
					} else {
						notificacionAlert(getString(R.string.label_email_format_incorrect));
					}
				} else {
					if (txt_email.getText().toString().length() == 0) {
						notificacionAlert(getString(R.string.label_email_empty));
					} else if (_txt_fecha_nacimiento.getText().length() == 0) {
						notificacionAlert(getString(R.string.label_error_nacimiento));
					} else if (!v_chk_hombre.isChecked()
							&& !v_chk_mujer.isChecked()) {
						notificacionAlert(getString(R.string.label_error_sexo));
					} else if (txt_pass.getText().toString().length() < 6) {
						notificacionAlert(getString(R.string.label_pass_empty));
					} else if (txt_pass_confirm.getText().toString().length() == 0) {
						notificacionAlert(getString(R.string.label_pass_confirm_empty));
					}
				}
			}
		});

		final LinearLayout layout_nuevo_usuario = (LinearLayout) findViewById(R.id.layout_nuevo_usuario);
		final LinearLayout layout_init_session = (LinearLayout) findViewById(R.id.layout_init_session);
		final EditText txt_email = (EditText) findViewById(R.id.txt_mail_init);
		final EditText txt_pass = (EditText) findViewById(R.id.txt_pass_init);

		txt_email.setText(GetMailAccount());

		Button btn_entrar = (Button) findViewById(R.id.btn_entrar);

		// Evento para iniciar cesion.
		btn_entrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hacemos tomar el concentrar del UI
				QuitarFocusAll();

				// Validamos el formato de los datos

				if (txt_email.getText().toString().length() > 0
						&& txt_pass.getText().length() > 5
						&& ExpresionRegular.validateEmail(txt_email.getText()
								.toString())) {
					activateLoading(true);

					/* Creamos un evento http asyncrono del usuario registrado */
					IniciarSessionSync iniciarSession = new IniciarSessionSync(
							txt_email.getText().toString(), txt_pass.getText()
									.toString(), "validate_user.php");
					iniciarSession.execute();
				} else if (!ExpresionRegular.validateEmail(txt_email.getText()
						.toString())) {
					notificacionAlert(getString(R.string.label_email_format_incorrect));
				} else if (txt_email.getText().length() == 0) {
					notificacionAlert(getString(R.string.label_email_empty));
				} else if (txt_pass.getText().length() < 6) {
					notificacionAlert(getString(R.string.label_pass_empty));
				}
			}
		});

		Button btn_nuevo_usuario = (Button) findViewById(R.id.btn_nuevo_usuario);
		btn_nuevo_usuario.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// si desactiva los textview controls
				QuitarFocusAll();

				layout_init_session.setVisibility(View.GONE);
				layout_nuevo_usuario.setVisibility(View.VISIBLE);
			}
		});

		Button btn_cancel_nuevo_usuario = (Button) findViewById(R.id.btn_cancel);
		btn_cancel_nuevo_usuario.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// si desactiva los textview controls.
				QuitarFocusAll();
				layout_init_session.setVisibility(View.VISIBLE);
				layout_nuevo_usuario.setVisibility(View.GONE);
			}
		});

		_txt_fecha_nacimiento = (TextView) findViewById(R.id.txt_fecha_nacimiento);
		_dpResult = (DatePicker) findViewById(R.id.date_nacimiento);

		_txt_fecha_nacimiento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);

			}
		});

		_txt_fecha_nacimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	showDialog(DATE_DIALOG_ID);
                }
            }
        });

		EditText txt_email_account = (EditText) findViewById(R.id.txt_email);
		txt_email_account.setText(GetMailAccount());

		final CheckBox chk_hombre = (CheckBox) findViewById(R.id.chk_hombre);
		final CheckBox chk_mujer = (CheckBox) findViewById(R.id.chk_mujer);

		chk_hombre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chk_mujer.setChecked(false);

			}
		});

		chk_mujer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chk_hombre.setChecked(false);

			}
		});

	}

	// funcion para activa visivilidad de la barra progress
	public void activateLoading(Boolean bool) {

		LinearLayout layout_progresbars = (LinearLayout) findViewById(R.id.layout_loading);

		if (bool) {
			layout_progresbars.setVisibility(View.VISIBLE);
		} else {
			layout_progresbars.setVisibility(View.GONE);
		}
	}

	// funcion para mostrar notificaciones de error de conexion web
	public void notificacionAlert(String error) {
		TextView text_error = (TextView) findViewById(R.id.txt_notificacion_web);

		text_error.setText(error);

		notificacionShowHidden(View.VISIBLE);
	}

	// funcion para mostrar la notificacion del error al usuario
	public void notificacionShowHidden(int visibility) {
		final LinearLayout btn_confirmar = (LinearLayout) findViewById(R.id.btn_close_conection_web);

		if (visibility == View.VISIBLE) {
			btn_confirmar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notificacionShowHidden(View.GONE);
					btn_confirmar.setOnClickListener(null);
				}
			});
		} else {
			btn_confirmar.setOnClickListener(null);
		}

		LinearLayout layout_notificacion = (LinearLayout) findViewById(R.id.layout_notificacion_web);
		layout_notificacion.setVisibility(visibility);

	}

	// obtenemos el primer correo de las cuentas del dispositivo
	private String GetMailAccount() {
		String possibleEmail = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager manager = AccountManager.get(this);
		Account[] accounts = manager.getAccounts();

		for (Account account : accounts) {
			Log.i("Accoun", account.name);

			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
				break;
			}
		}

		return possibleEmail;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// selector de fecha con una fecha inicial fija
			return new DatePickerDialog(this, datePickerListener, 1972, 8, 17);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int year,
				int month, int day) {

			_txt_fecha_nacimiento.setTag(new StringBuilder().append(year)
					.append("-").append((month + 1)).append("-").append(day)
					.toString());

			_txt_fecha_nacimiento.setText(new StringBuilder()
					// Month is 0 based, just add 1
					.append(day).append("-").append(month + 1).append("-")
					.append(year).append("   ").append("(")
					.append(Integer.toString(GetEdad(year, month, day)))
					.append(" Años").append(")"));

			EditText _txt_pass = (EditText) findViewById(R.id.txt_pass);
			_txt_pass.requestFocus();

			// set selected date into datepicker also
			_dpResult.init(year, month, day, null);

		}
	};

	// Gets the age of the date range
	// La fecha del cumple sincroniza con el Control de DatePicker y es
	// aprovechado para obtenr la edad
	public int GetEdad(int year, int month, int day) {

		// Fecha Actual
		Calendar fechaActual = Calendar.getInstance();

		// Resto las fechas
		int año = fechaActual.get(Calendar.YEAR) - year;
		int mes = fechaActual.get(Calendar.MONTH) - month;
		int dia = fechaActual.get(Calendar.DAY_OF_MONTH) - day;

		// Ajusto si es necesario
		if (mes < 0 || (mes == 0 && dia < 0)) {
			año--;
		}

		return año;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// OBTENEMOS REFRENCIA A LOS ITEM MENIU DEL SEARCH

		_searchView_autocomplete = (SearchView) menu.findItem(
				R.id.menu_item_search).getActionView();
		_searchView_autocomplete.setOnQueryTextListener(this);
		_searchView_autocomplete.setSubmitButtonEnabled(false);

		// Lets capture the Search texviews events
		_searchView_autocomplete.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// button close search is clicked
				_searchView_autocomplete.clearFocus();

				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						_searchView_autocomplete.getWindowToken(), 0);
				RemoveSearch(true);

				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.menu_item_favorite:
			displayView(0, 0, NumActivitys.FAVORITOS);
			return true;

		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		mDrawerLayout.isDrawerOpen(mDrawerList);

		return super.onPrepareOptionsMenu(menu);
	}

	/* *
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position, int sector, int page) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		switch (page) {
		case 0:
			fragment = new HomeFragment(Integer.parseInt(_usuarioActivo.getIdUser()));
			break;
		case NumActivitys.COMERCIOS:
			fragment = new ComerciosFragment(sector, Integer.parseInt(_usuarioActivo.getIdUser()));
			break;
		case NumActivitys.FAVORITOS:
			fragment = new FavoriteFragment(Integer.parseInt(_usuarioActivo.getIdUser()));
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// agregamos el layout o ficha a mostrar sobre el linear layout
			// contenedor
			ft.replace(R.id.frame_container, fragment);

			// Agregamos al Stack de navegacion del movil, salvo en el
			// nivel principal.
			if (page != 0) {
				ft.addToBackStack(null);
			}
			// Finalyzando la transaccion.
			ft.commit();

			// update selected item, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);

			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/* *
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int id_sector = Integer.parseInt(view.getTag().toString());

			displayView(position, id_sector, NumActivitys.COMERCIOS);
		}
	}

	/* *
	 * Listview de resultados de busqueda
	 * */
	private class ClickItemList implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Obtenemos el id del comercio
			int id_comercio = Integer.parseInt(view.getTag().toString());
			// las cabeceras de sector llevan 0 y no abren ficha
			if (id_comercio == 0) {
				return;
			}

			// si muestra la ficha con los detalles del comercio
			ComercioFragment fragment = new ComercioFragment(id_comercio,
					Integer.parseInt(_usuarioActivo.getIdUser()));
			CloseSearch();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// agregamos el layout o ficha a mostrar sobre el linear layout
			// contenedor
			ft.replace(R.id.frame_container, fragment);
			ft.addToBackStack(null);
			// Finalyzando la transaccion
			ft.commit();
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	// Mostramos el LOAD de la busqueda
	public void LoadingSearch(Boolean bol) {
		ProgressBar progress_load_search = (ProgressBar) findViewById(R.id.progress_load_search);
		if (bol) {
			progress_load_search.setVisibility(View.VISIBLE);
		} else {
			progress_load_search.setVisibility(View.GONE);
		}
	}

	public void InicializarRegistroAndUser(HttpRequest http_register) {

		int code_error = http_register.getCodeError();

		if (code_error == HttpRequest.OK) {
			ResultHttp resul = http_register.getResultado();

			if (resul.getIsObject()) {
				if (resul.getStatus().equals("OK")) {
					// Registramos al usuario.
					_usuarioActivo = new User(http_register.getResultado()
							.getBody());

					if (_usuarioActivo.getIsObject()) {

						// Capturamos el usuario y se inicializa la base de
						// datos local y se inicia el Main.
						_bdLocal.cerrar();
						_bdLocal = new CreateSql(this);
						_bdLocal.abrir();
						
						_bdLocal.DeleteData("usuario");
						if (_bdLocal.countRegistre() <= 0) {
							_bdLocal.insertarReg(
									_usuarioActivo.getIdUser(),
									_usuarioActivo.getMail(),
									_usuarioActivo.getPass());
						}

						if (_bdLocal.countRegistre() > 0) {
							if (_usuarioActivo != null) {
								ShowActionBars();
								Sectores sectores = new Sectores(
										http_register.getResultado()
												.getSectores());

								if (sectores.IsObject()) {
									ArrayList<Sector> lSectores = sectores
											.GetSectores();

									// agregamos los sectores al menu deslizable
									for (Sector object : lSectores) {
										if (object.getVisible() == 1) {
											// Cargamos el Menu deslizable con los
											// sectores activos
											navDrawerItems
													.add(new NavDrawerItem(object
															.getNombre(),
															object.getLogo(),
															object));
										}
									}
									adapter.notifyDataSetChanged();

									ShowRegistro(false);
									
									if (_id_oferta_enviada == 0 && _id_comercio_enviado == 0) {
										displayView(0, 0, 0);
									} else {
										if (_id_oferta_enviada != 0 && _id_comercio_enviado != 0) {
											
											// capturamos los datos de la oferta.
											ComercioFragment fragment = new ComercioFragment(_id_comercio_enviado,_id_oferta_enviada,Integer.parseInt(_usuarioActivo.getIdUser()));
											CloseSearch();
											FragmentManager fragmentManager = getFragmentManager();
											FragmentTransaction ft = fragmentManager.beginTransaction();
											// agregamos el layout o ficha a mostrar sobre el linear layout contenedor
											ft.replace(R.id.frame_container, fragment);
											ft.commit();
											
											_id_oferta_enviada = 0;
											_id_comercio_enviado = 0;
										}
									}
									

								}
								// Sirve para inicializar el check web service de
								// openfire.
								// primero detenemos el servico y despues
								// volvemos a iniciar el servico.
								stopServiceOpenFire();
								startServiceOpenFire();

							} else {
								Log.e("InistSession",
										"No Object user");
							}
						}

					}

				} else if (resul.getStatus().equals("EXIST_USER")) {

					notificacionAlert(getString(R.string.label_exist_user));

				}else if (resul.getStatus().equals("OK_CHANGE")) {

					notificacionAlert(getString(R.string.label_mantenimiento));

				} else if (resul.getStatus().equals("NO_VALIDATE")) {
					// Si no es la ventana de registro mostramos algun error
					if (IsRegistro()) {
						notificacionAlert(getString(R.string.label_usuario_no_validate));
					} else {
						ShowRegistro(true);
					}
				} else {
					notificacionAlert(getString(R.string.label_mantenimiento));
				}

			} else {
				notificacionAlert(getString(R.string.label_mantenimiento));
			}

		} else if (code_error == HttpRequest.ERROR_TIEMPO_AGOTADO) {
			notificacionAlert(getString(R.string.label_error_504));
		} else if (code_error >= 400 && code_error < 500) {
			// Notificamos error de mantenimiento
			notificacionAlert(getString(R.string.label_mantenimiento));
		} else if (code_error >= 500 && code_error < 600) {
			// Notificamos error de mantenimiento
			notificacionAlert(getString(R.string.label_mantenimiento));
		} else if (code_error == 0) {
			// Sin conexion: si el registro no esta visible se oculta el
			// boton de cerrar la notificacion.
			LinearLayout layout_register_inicio_k = (LinearLayout) findViewById(R.id.layout_register_inicio_k);

			if (layout_register_inicio_k.getVisibility() == View.GONE) {
				LinearLayout btn_confirmar = (LinearLayout) findViewById(R.id.btn_close_conection_web);
				btn_confirmar.setVisibility(View.GONE);
			}
			
			notificacionAlert(getString(R.string.label_error_504));
		}
		activateLoading(false);

	}

	class IniciarSessionSync extends AsyncTask<Object, Void, String> {

		private HttpRequest _http_register;
		private String _mail;
		private String _pass;
		private String _php;
		private String _nacimiento;
		private String _sexo;

		public IniciarSessionSync(String mail, String pass, String php) {
			_mail = mail;
			_pass = pass;
			_php = php;

			// Create data variable for sent values to server

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("email", _mail));
			nameValuePairs.add(new BasicNameValuePair("pass", _pass));

			_http_register = new HttpRequest(_php, nameValuePairs);
		}

		public IniciarSessionSync(String php, String mail, String pass,
				String nacimiento, String sexo) {
			_mail = mail;
			_pass = pass;
			_php = php;
			_nacimiento = nacimiento;
			_sexo = sexo;

			// Create data variable for sent values to server

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

			nameValuePairs.add(new BasicNameValuePair("email", _mail));
			nameValuePairs.add(new BasicNameValuePair("pass", _pass));
			nameValuePairs
					.add(new BasicNameValuePair("nacimiento", _nacimiento));
			nameValuePairs.add(new BasicNameValuePair("sexo", _sexo));

			_http_register = new HttpRequest(_php, nameValuePairs);
		}

		@Override
		protected String doInBackground(Object... arg0) {

			try {
				_http_register.sendPost();
			} catch (Exception e) {
				e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// procedemos a la validacion del usuario se crean y
				// instancias.
				InicializarRegistroAndUser(_http_register);

			} catch (Exception ex) {
				// respuesta que no se puede procesar
				activateLoading(false);
				notificacionAlert(getString(R.string.label_mantenimiento));
			}
		}

	}

	class LoadSearch extends AsyncTask<Object, Void, String> {
		private String _search;
		private HttpRequest _http_register_search;

		public LoadSearch(String search) {
			_search = search;

			// Create data variable for sent values to server

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("q", _search));

			_http_register_search = new HttpRequest("load_search.php",
					nameValuePairs);
		}

		@Override
		protected String doInBackground(Object... arg0) {

			try {
				_http_register_search.sendPost();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				_rListComercioSearch.clear();

				_sectoresSearch = new Sectores(_http_register_search
						.getRespuesta());
				int contador_search = 0;

				for (Sector sector_actual : _sectoresSearch.GetSectores()) {
					if (sector_actual.getVisible() == 1
							&& sector_actual.getComercios().getComercios()
									.size() > 0) {
						contador_search++;

						// Mostramos nombre del sector en la etiqueta
						_rListComercioSearch.add(new RowComercio(sector_actual
								.getNombre(), sector_actual.getColor(), false,
								sector_actual.getIdSector(), Integer
										.parseInt(_usuarioActivo.getIdUser())));

						for (Comercio comercio_actual : sector_actual
								.getComercios().getComercios()) {
							_rListComercioSearch.add(new RowComercio(
									comercio_actual, comercio_actual.getNombre(),
									comercio_actual.getLocalidad()));
						}

					}

				}

				_searchList.setAdapter(_adapter_search);

				LinearLayout layout_no_resutl = (LinearLayout) findViewById(R.id.layout_no_resutl);
				if (contador_search == 0) {
					layout_no_resutl.setVisibility(View.VISIBLE);
				} else {
					layout_no_resutl.setVisibility(View.GONE);
				}

				LoadingSearch(false);

			} catch (Exception ex) {

			}
		}

	}
}
