/*
 * Shows one shop's profile, fetched from the server, inside the hosting activity's views. The
 * argument constructors start LoadComercio at once; it posts the shop and user ids to
 * load_comercio.php and parses the reply into a ComercioPreview. CreateInterface then fills the
 * header, the contact buttons, the image strip, the description and a grid of offer tiles. The
 * _initialized flag is shared between onActivityCreated and the load task, so the interface is
 * built by whichever of the two finishes second. Tapping a tile fills a full-screen offer panel
 * that the back key closes again, and the follow button toggles the user's registration through
 * SubcriptionComercio.
 */
package com.quanotix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanotix.clases.Comercio;
import com.quanotix.clases.ComercioPreview;
import com.quanotix.clases.InfoOferta;
import com.quanotix.constant.SERVER;
import com.quanotix.control.Oferta;
import com.quanotix.http.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lint is silenced for the argument constructors, which a recreated fragment never receives;
 * recreation goes through the no-argument constructor instead.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class ComercioFragment extends Fragment {
	
	// Parsed server reply; it stays null until a load succeeds and is set back to null after a
	// non-object reply, and OpenOferta depends on it.
	private ComercioPreview		_comercio;	
	// A single listener serves every image load here, so the fade-in history in
	// AnimateFirstDisplayListener is tracked per URL.
	private ImageLoadingListener _animateFirstListener = new AnimateFirstDisplayListener();
	// Becomes true at the first onActivityCreated or when building the interface throws; once
	// true, onActivityCreated builds from _comercio or reloads.
	private Boolean _initialized = false;
	// Id of an offer to open by itself after the interface is built; 0 means none, and it is reset
	// to 0 after the first build.
	private int _id_oferta_enviada = 0;
	private int _id_comercio; private int _id_usuario;
	
	private Boolean _controlback = false;

	// Used when the system recreates the fragment; MainActivity logs in again and replaces it.
	public ComercioFragment(){
	}

	// The load starts before the fragment is attached, so onPostExecute may run before the views
	// exist; that case ends in the catch block, which hands the build to onActivityCreated.
	public ComercioFragment(int id_comercio, int id_usuario){
	
		 // The ids must be assigned before LoadComercio is constructed, because its constructor
		 // copies them into the request parameters.
		 _id_comercio = id_comercio; _id_usuario = id_usuario;
		 LoadComercio comercio = new LoadComercio();
		 comercio.execute();
	}
	
	// Same as the two-id constructor, but CreateInterface also opens the offer whose id matches
	// id_oferta_enviada.
	public ComercioFragment(int id_comercio_enviado, int id_oferta_enviada, int id_usuario){
		
		_id_comercio = id_comercio_enviado; _id_usuario = id_usuario; _id_oferta_enviada = id_oferta_enviada;
		LoadComercio comercio = new LoadComercio();
	    comercio.execute();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
		 View rootView = inflater.inflate(R.layout.fragment_comercio, container, false);
	  
		 // Focus lets the root view receive key events, which is how the back-key listener below
		 // is reached.
		 rootView.setFocusableInTouchMode(true);
		 rootView.requestFocus();
		 rootView.setOnKeyListener(new View.OnKeyListener() {
		     @Override
		     public boolean onKey(View v, int keyCode, KeyEvent event) {

		         // Back closes the offer panel if it is open and consumes the event; with the
		         // panel closed it returns false so the activity's own back handling runs.
		         if( keyCode == KeyEvent.KEYCODE_BACK )
		         {		      
		        	   RelativeLayout oferta_big = (RelativeLayout)getActivity().findViewById(R.id.container_big_oferta);

		        	   if( oferta_big.getVisibility() == View.VISIBLE){
		        		   oferta_big.setVisibility(View.GONE);
		        		   ScrollView scroll_comercio = (ScrollView)getActivity().findViewById(R.id.scroll_comercio);
		        		   scroll_comercio.setVisibility(View.VISIBLE);
		        		   // The action bar is shown again here because OpenOferta hides it.
		        		   getActivity().getActionBar().show();
		        		   
		        		   return true;
		        	   }

		        	   return false;
		         }

		         // Every key other than back is reported as handled.
		         return true;
		     }
		 });
	 
        return rootView;

     }
	
	public void onBackPressed() { 
	  }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// Loading(true) looks up views through the activity, so the layout from onCreateView must
		// already be attached.
		getActivity().getActionBar().setTitle(getActivity().getString(R.string.app_name));
		Loading(true);
        super.onActivityCreated(savedInstanceState);
        
        // The thread only posts a runnable to the UI thread, so the flag check runs later on the
        // main thread, the same thread as LoadComercio.onPostExecute.
        Thread run = new Thread(){
        	public void run(){
        		 getActivity().runOnUiThread(new Runnable() {
        			@Override
                		public void run() {	
        				if(_initialized){		
        						
        					// Data already loaded is reused without a new request, for example
        					// when the views are created again.
        					if(_comercio != null){
        						CreateInterface(_comercio);
        						Loading(false);
        					}
        					else{
        						// Reached when an earlier reply failed or was not an object, which
        						// leaves _comercio null.
        						LoadComercio comercio_l = new LoadComercio();
        				   		comercio_l.execute();
        					}
        					
        				} else{
        					// The first call only sets the flag, because the LoadComercio started
        					// in the constructor builds the interface itself. Later calls, when
        					// the fragment's views are created again or the task finished before
        					// they existed, reuse the loaded _comercio or start a new load if none
        					// arrived.
        					_initialized = true;
        				}
        			}
        		 });	
        	
        	}
        };
                
        run.start();
	}
	
	// The content is made INVISIBLE while loading, so it keeps its space; once the load ends the
	// indicator is made GONE.
	private void Loading(Boolean is_loading){
		
		LinearLayout loading = (LinearLayout)getActivity().findViewById(R.id.loading_comercio);
		LinearLayout layout_comercio = (LinearLayout)getActivity().findViewById(R.id.layout_comercio_actual);
		
		if(is_loading){
			loading.setVisibility(View.VISIBLE);
			layout_comercio.setVisibility(View.INVISIBLE);
		}
		else{
			loading.setVisibility(View.GONE);
			layout_comercio.setVisibility(View.VISIBLE);
		}
	}
	
	// Reads every view through getActivity(). Image and offer views are appended to their
	// containers, never replaced, and the shop header and buttons are rebound on each call.
	private void CreateInterface(final ComercioPreview comercio){
	
		// Keeps the soft keyboard hidden while the profile is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		   
		 // Both fonts are created from assets again on every call.
		 Typeface _font_title = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BebasNeue Book.otf");
		 Typeface _font_sub_text = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Regular.ttf");
		 
		 RelativeLayout l_header = (RelativeLayout)getActivity().findViewById(R.id.l_header);	  
		 // Color.parseColor throws IllegalArgumentException on a string it can't parse; inside
		 // onPostExecute that exception is caught.
		 l_header.setBackgroundColor(Color.parseColor(comercio.getColor()));
		 
	     TextView txt_header_sector = (TextView)getActivity().findViewById(R.id.txt_nombre_sector);
	     txt_header_sector.setTypeface(_font_title, Typeface.BOLD);
		 txt_header_sector.setText(comercio.getNombreSector());
		 
		 Button btn_next = (Button)getActivity().findViewById(R.id.btn_next);
		 btn_next.setTypeface(_font_sub_text, Typeface.NORMAL);
		
		 // The label shows the current state: an already registered user gets the not_next text
		 // and drawable, and anyone else gets yes_next.
		 if(comercio.getIsRegistro()){		
			 btn_next.setText( getActivity().getString(R.string.not_next));
			 btn_next.setBackgroundResource(R.drawable.btn_not_next);
			
	  	 }
		 else{
	  		 btn_next.setText( getActivity().getString(R.string.yes_next));
	  		 btn_next.setBackgroundResource(R.drawable.btn_yes_next);
	  		 
	  	 }
	
		 // Each click starts a fresh SubcriptionComercio, and the server's reply decides the new
		 // label.
		 btn_next.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
		
				SubcriptionComercio register_comercio = new SubcriptionComercio();
				register_comercio.execute();
				
			}
		});
		 
		 
	  TextView txt_title_nombre = (TextView)getActivity().findViewById(R.id.text_name_preview);
	  txt_title_nombre.setTypeface(_font_title, Typeface.BOLD);
	  // A scale of 1.4 stretches the title horizontally by 40 percent.
	  txt_title_nombre.setTextScaleX(1.4f);
	  txt_title_nombre.setText(comercio.getComercio().getNombre());
	  
	  TextView txt_direccion = (TextView)getActivity().findViewById(R.id.text_direccion_preview);
	  txt_direccion.setTypeface(_font_sub_text, Typeface.NORMAL);
	  txt_direccion.setText( comercio.getComercio().getDireccion() );
	  
	  TextView txt_telefono = (TextView)getActivity().findViewById(R.id.text_telefono_preview);
	  txt_telefono.setTypeface(_font_sub_text, Typeface.NORMAL);
	  txt_telefono.setText( comercio.getComercio().getTelefono());
	  
	  TextView txt_web = (TextView)getActivity().findViewById(R.id.text_web_preview);
	  txt_web.setTypeface(_font_sub_text, Typeface.NORMAL);
	  // The literal string "null" counts as no website, and the view then keeps its layout text.
	  if( comercio.getComercio().getWeb().equals("null") == false){ txt_web.setText( comercio.getComercio().getWeb()); }
	
	  /*logo*/
	  	DisplayImageOptions options_logo_title = new DisplayImageOptions.Builder()
	  			.showImageOnLoading( R.drawable.ic_launcher )
		 		.showImageForEmptyUri( R.drawable.ic_launcher )
		 		.showImageOnFail( R.drawable.ic_launcher  )
		 		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	  	
	  	// The shared singleton loader is initialized with a default configuration before it is
	  	// used.
	  	ImageLoader imageLoader = ImageLoader.getInstance();  
	  	imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

	  	ImageView img_view = (ImageView)getActivity().findViewById(R.id.logo_comercio);  	
	  	  	
	  	 // Logo URL is PROFILES + shop id + "/" + logo + ".png", so id 12 with logo "abc" gives
	  	 // PROFILES + "12/abc.png"; ic_launcher is shown while loading, for an empty URI and on
	  	 // failure.
	  	 imageLoader.displayImage(
					SERVER.PROFILES +comercio.getComercio().getIdComercio()+"/"+ comercio.getComercio().getLogo()+".png",
					img_view, options_logo_title,_animateFirstListener);
	  	 
	  	/*
	  	 * LLamar
	  	 * */
	  	 LinearLayout btn_call = (LinearLayout)getActivity().findViewById(R.id.btn_call);
	  	 // The listener reads the number from the view's tag rather than from the enclosing
	  	 // comercio.
	  	 btn_call.setTag( comercio.getComercio().getTelefono() );
	  	 btn_call.setOnClickListener(
	  			 new View.OnClickListener() {
	  		    
	  		        @Override
	  		         public void onClick(View v) {
	  		        //Llamada telefonica
	  		        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag().toString() ) );
	  		        
	  		        getActivity().startActivity( i );
	  		       
	  		         }

	  		  });
	  	 
	  	TextView txt_telefono_btn = (TextView)getActivity().findViewById(R.id.text_telefono_btn);
	  	txt_telefono_btn.setTypeface(_font_title, Typeface.NORMAL);
	  	txt_telefono_btn.setText(  comercio.getComercio().getTelefono() );
	  	
	  	 // The call button is hidden when the phone is the string "null" or empty; the text is
	  	 // still set just above.
	  	 if(comercio.getComercio().getTelefono().equals("null") || comercio.getComercio().getTelefono().length() == 0){
	  			 btn_call.setVisibility(View.GONE);	
	  	 }
	  	 
	  	/*Localizacion*/
		 LinearLayout btn_location = (LinearLayout)getActivity().findViewById(R.id.btn_location);
		 // Tag is "direccion,localidad,provincia" joined with commas, which becomes the navigation
		 // query.
		 btn_location.setTag( comercio.getComercio().getDireccion() + ","+ comercio.getComercio().getLocalidad() + ","+comercio.getComercio().getProvincia());
	  	 btn_location.setOnClickListener( 
	  				new View.OnClickListener() {
	  		    
	  		        @Override
	  		        public void onClick(View v) {
	  		        	
	  		            // Spaces become plus signs, so "Main St 3,Town,Region" is sent as
	  		            // "Main+St+3,Town,Region".
	  		            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + v.getTag().toString().replace(" ", "+") ));
	  		            getActivity().startActivity( i );
	  		       
	  		        }

	  		  });
	  	 
	  	TextView txt_location_btn = (TextView)getActivity().findViewById(R.id.text_location_btn);
	  	txt_location_btn.setTypeface(_font_title, Typeface.NORMAL);
	    
	    /*Web*/
	  	LinearLayout btn_web = (LinearLayout)getActivity().findViewById(R.id.btn_web);
	  	// An empty or "null" web value hides the button, but its tag and listener are still set.
	  	if( comercio.getComercio().getWeb().equals("null") || comercio.getComercio().getWeb().length() == 0){
  			 btn_web.setVisibility(View.GONE);	
	  	}
	  	btn_web.setTag( comercio.getComercio().getWeb() );
	  	btn_web.setOnClickListener( 
			  			new View.OnClickListener() {
			  		    
			  		        @Override
			  		         public void onClick(View v) {
			  		        	
			  		        	 Uri uriUrl = Uri.parse("http://"+ v.getTag().toString());
			  		        	 Intent i = new Intent( Intent.ACTION_VIEW, uriUrl );
			  		        	 getActivity().startActivity( i );
			  		       
			  		         }

			  		  });
	  	  	TextView txt_web_btn = (TextView)getActivity().findViewById(R.id.text_web_btn);
			txt_web_btn.setTypeface(_font_title, Typeface.NORMAL);
			txt_web_btn.setText(  comercio.getComercio().getWeb() );
			
			/*
			 * Imagenes
			 * */
			final LinearLayout l_container_images = (LinearLayout)getActivity().findViewById(R.id.l_container_images);
					 
			// Each image gets a third of the container width, so 900 px gives 300 px; getWidth
			// returns 0 if the container has not been laid out yet.
			int width_imagen = l_container_images.getWidth();  
			// A single params object is shared by every thumbnail.
			LinearLayout.LayoutParams parametros_imagen  = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			parametros_imagen.weight = 1;
			parametros_imagen.width = width_imagen /  3 ; 
			int cont_images = 0;		
			for( String image_actual : comercio.getImages()){
				
					// Thumbnail URL is PROFILES + shop id + "/lt_" + image name + ".jpg".
					String url_image = SERVER.PROFILES +comercio.getComercio().getIdComercio()+"/lt_" + image_actual+".jpg";
					ImageView image_new = new ImageView( getActivity() );
					image_new.setPadding(4, 8, 4, 8);
					
					image_new.setLayoutParams(parametros_imagen);
					image_new.setAdjustViewBounds(true);
					// The tag holds the image's index (0, 1, 2, …), which the click handler parses
					// to start the pager at that image.
					image_new.setTag(cont_images);
					cont_images++;
					
					l_container_images.addView( image_new ); 
					imageLoader.displayImage( url_image, image_new, options_logo_title, _animateFirstListener);
					image_new.setOnClickListener( new View.OnClickListener() {
						
		  		        @Override
		  		         public void onClick(View v) {
		  		        	
		  		       int position = Integer.parseInt(v.getTag().toString());
		  		    
					   // The pager gets the full image list and the shop details, so it can show
					   // them without a new request.
					   Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
					   intent.putExtra("Images", comercio.getImages());
					   intent.putExtra("PositionImages", position);
					   intent.putExtra("Id_comercio", comercio.getComercio().getIdComercio());  
					   intent.putExtra("NombreComercio", comercio.getComercio().getNombre());  
					   intent.putExtra("DireccionComercio", comercio.getComercio().getDireccion()); 
					   intent.putExtra("TelefonoComercio",  comercio.getComercio().getTelefono()); 
					   intent.putExtra("LogoComercio",  comercio.getComercio().getLogo()); 
					   intent.putExtra("ColorSector", comercio.getColor() );
					   
					   getActivity().startActivity(intent);
					
		  		           }

		  		  });
								
			}
		/*
		 * Descripcion
		 * */
		LinearLayout l_container_description = (LinearLayout)getActivity().findViewById(R.id.l_container_descripcion);
		 
		 TextView text_descripcion = (TextView)getActivity().findViewById(R.id.text_descripcion_preview);
		 // The description block is hidden when the trimmed description is empty, and the trimmed
		 // text is what gets shown.
		 if( comercio.getComercio().getDescripcion().trim().length() == 0 ){
			 l_container_description.setVisibility(View.GONE);		
		 }
		 else{
			 l_container_description.setVisibility(View.VISIBLE);
		 }
		 
		 text_descripcion.setTypeface(_font_sub_text, Typeface.NORMAL);
		 text_descripcion.setText(comercio.getComercio().getDescripcion().trim() );
		 text_descripcion.setPadding(4, 4, 4, 4);
		 
		 /*
		  * Ofertas
		  * */
		 LinearLayout l_container_ofertas =  (LinearLayout)getActivity().findViewById(R.id.l_container_ofertas_containt);
		 DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		 
		 // Tile size comes from the screen width, not the container width.
		 final int width = metrics.widthPixels;
		
		 // Tiles are half the screen wide and width/2 * 1280 / 800 tall, so a 1080 px screen gives
		 // 540 × 864 (540*1280 = 691200, divided by 800).
		 LinearLayout.LayoutParams parametros_ofertas  = new LinearLayout.LayoutParams( width / 2 , (( width / 2) * 1280) / 800 );	
		 // Holds up to two tiles; each finished row is appended to l_container_ofertas.
		 LinearLayout container_field_oferta = new LinearLayout(getActivity());
		 container_field_oferta.setOrientation(LinearLayout.HORIZONTAL);
		 container_field_oferta.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
		 
		 // _contador_ofertas counts tiles in the current row (0 to 2), and _contador_i counts
		 // every offer handled so far.
		 int _contador_ofertas = 0;
		 int _contador_i = 0;
		for( final InfoOferta oferta_actual: comercio.getInfoOferta()){
			_contador_ofertas++;
			_contador_i++;
			
			Oferta oferta_new  = new Oferta(getActivity());
			// Each tile is drawn from its InfoOferta plus the shop data.
			oferta_new.reload(oferta_actual, comercio.getComercio());
			oferta_new.setLayoutParams(parametros_ofertas);
			oferta_new.setBackgroundResource(R.drawable.back_menu_arriba);			
			
			container_field_oferta.addView( oferta_new );
			Log.i("oferta_visible", Integer.toString( oferta_new.getVisibility() ));
			
			
			// The margins are set on the params object that every tile shares, so they reach tiles
			// already added as well.
			if(_contador_ofertas == 2){
				parametros_ofertas.setMargins(0, 10, 20, 10);
				l_container_ofertas.addView( container_field_oferta );

				// Later rows are plain LinearLayouts, which default to horizontal orientation.
				container_field_oferta = new LinearLayout(getActivity());
				_contador_ofertas = 0;	
			}
			else if( comercio.getInfoOferta().size() == _contador_i){
				l_container_ofertas.addView( container_field_oferta );
				container_field_oferta = new LinearLayout(getActivity());
			}
			
			oferta_new.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The final loop variable is captured, so each tile opens its own offer.
					OpenOferta( oferta_actual );					
					
				}
			});
			
			// The share button is outside the tiles, so it gets the same listener once per offer,
			// and none when there are no offers.
			ImageButton image_sending = (ImageButton)getActivity().findViewById(R.id.image_sending);
			image_sending.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ShareOferta();
				
				}
			});
			
		}
		// Opens the requested offer once the tiles exist; it is reset to 0 so a later rebuild does
		// not reopen it.
		if( _id_oferta_enviada != 0 ){
		
			for( InfoOferta oferta_actual: comercio.getInfoOferta()){
			
				if( oferta_actual.IdOferta() == _id_oferta_enviada )
				OpenOferta( oferta_actual );
			}
			
			_id_oferta_enviada = 0;
		}
	}
	
	// Hides the share button so it is left out of the capture, grabs the offer panel as a bitmap,
	// stores it in the media store and offers it through a share chooser.
	public void ShareOferta(){
		
		ImageButton image_sending = (ImageButton)getActivity().findViewById(R.id.image_sending);
		image_sending.setVisibility(View.GONE);
		
		RelativeLayout view = (RelativeLayout)getActivity().findViewById(R.id.container_big_oferta);	
		// Turning the cache off and on again drops any earlier bitmap, so the capture shows the
		// panel's current offer.
		view.setDrawingCacheEnabled(false);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
  	
		Bitmap bm = view.getDrawingCache();
  	 
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage saves the bitmap to the device gallery and returns its content URI as a
		// string, which becomes the shared stream.
		String path = android.provider.MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bm,"Title", null);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);    
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path) );
		sendIntent.setType("image/jpeg");
		 
		//sin cliente por defecto elegido
		startActivity(Intent.createChooser(sendIntent, "Compartir imagen"));
		
		// startActivity returns at once, so the button comes back while the chooser is open.
		image_sending.setVisibility(View.VISIBLE);
		
	}
	
	// Reads _comercio, so it only works after a successful load.
	public void OpenOferta(final InfoOferta oferta_actual){
		
		// The panel is filled before it is made visible, so the previous offer's texts are not
		// seen.
		InicializarTextosOfertas(oferta_actual, _comercio.getComercio());
		ScrollView scroll_comercio = (ScrollView)getActivity().findViewById(R.id.scroll_comercio);
		RelativeLayout oferta_big = (RelativeLayout)getActivity().findViewById(R.id.container_big_oferta);
		scroll_comercio.setVisibility(View.GONE);
		oferta_big.setVisibility(View.VISIBLE);
		
		// The action bar stays hidden while the panel fills the screen; the back-key handler shows
		// it again.
		getActivity().getActionBar().hide();
	}
	
	// Fills the single shared offer panel; each call overwrites what the previous offer left
	// there.
	private void InicializarTextosOfertas( InfoOferta info_oferta, Comercio comercio ){
		
		DisplayImageOptions options_logo_title = new DisplayImageOptions.Builder()
	  			.showImageOnLoading( R.drawable.ic_launcher )
		 		.showImageForEmptyUri( R.drawable.ic_launcher )
		 		.showImageOnFail( R.drawable.ic_launcher  )
		 		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	  	
		ImageLoader imageLoader = ImageLoader.getInstance();  
	  	imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
	  	ImageView img_view = (ImageView)getActivity().findViewById(R.id.img_logo_oferta);
	  	imageLoader.displayImage(SERVER.PROFILES +comercio.getIdComercio()+"/"+ comercio.getLogo()+".png",
						img_view, options_logo_title,_animateFirstListener);
	  	
	  	
	  
	  	 DisplayImageOptions options_fondo = new DisplayImageOptions.Builder()
	  			.showImageOnLoading( R.drawable.p2_1 )
		 		.showImageForEmptyUri( R.drawable.p2_1 )
		 		.showImageOnFail( R.drawable.p2_1 )
		 		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	  	 
	  	 ImageView img_fondo = (ImageView)getActivity().findViewById(R.id.oferta_background);
	  	 // When both ids are 0 the shop's own background "o_<fondo>.jpg" is used; otherwise a
	  	 // sector template is used, so sector 3, apartado 2, plantilla 5 gives NAME_ROOT +
	  	 // "log_pg/3/p2_5.jpg".
	  	 if( info_oferta.IdApartado() == 0 && info_oferta.IdPlantilla() == 0){
	  		imageLoader.displayImage(SERVER.PROFILES +comercio.getIdComercio()+ "/o_" + info_oferta.getFondoPersonal()+".jpg", 
	  				 img_fondo, options_fondo,_animateFirstListener);	  		
	  	 }
	  	 else{
	  		 imageLoader.displayImage(SERVER.NAME_ROOT+"log_pg/"+comercio.getIdSector()+"/p"+info_oferta.IdApartado()+"_"+info_oferta.IdPlantilla()+".jpg", 
	  				 img_fondo, options_fondo,_animateFirstListener);
	  	 }
		
		 
		 Typeface faceTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BebasNeue Book.otf");
		 Typeface faceDesc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
		 
		 /*
		  * Inicializamos las descripciones comunes a todas las ofertas 
		  * */
		 TextView text_title = (TextView)getActivity().findViewById(R.id.t_text_name_title);
		 text_title.setTypeface(faceTitle, Typeface.BOLD );
		 text_title.setText( comercio.getNombre() );
		 
		 TextView text_direccion = (TextView)getActivity().findViewById(R.id.t_text_direccion_title);
		 text_direccion.setTypeface(faceDesc, Typeface.NORMAL );
		 text_direccion.setText(comercio.getDireccion());
		 
		 TextView txt_telefono = (TextView)getActivity().findViewById(R.id.t_text_telefono_title);
		 txt_telefono.setTypeface(faceDesc, Typeface.NORMAL );
		 txt_telefono.setText(comercio.getTelefono());
		 
		 TextView text_title_preview_1 = (TextView)getActivity().findViewById(R.id.t_text_title_1);
		 text_title_preview_1.setTypeface(faceTitle, Typeface.NORMAL );
		 text_title_preview_1.setText( info_oferta.Title1() );
		 text_title_preview_1.setTextScaleX(1.2f);
		 
		 // Each title's line starts hidden and is shown only for a non-blank title; because the
		 // panel is reused, skipping this reset would keep the previous offer's lines.
		 LinearLayout line_1 = (LinearLayout)getActivity().findViewById(R.id.line_1);
		 line_1.setVisibility(View.GONE);
		 if(info_oferta.Title1().trim().length() > 0){
			 line_1.setVisibility(View.VISIBLE);  
		 }
		 
		 	 
		 TextView text_title_preview_2 = (TextView)getActivity().findViewById(R.id.t_text_title_2);
		 text_title_preview_2.setTypeface(faceTitle, Typeface.NORMAL );
		 text_title_preview_2.setText( info_oferta.Title2() );
		 text_title_preview_2.setTextScaleX(1.2f);
		
		 LinearLayout line_2 = (LinearLayout)getActivity().findViewById(R.id.line_2);
		 line_2.setVisibility(View.GONE);
		 if(info_oferta.Title2().trim().length() > 0){
			 line_2.setVisibility(View.VISIBLE);  
		 }
		 
		 TextView text_title_preview_3 = (TextView)getActivity().findViewById(R.id.t_text_title_3);
		 text_title_preview_3.setTypeface(faceTitle, Typeface.NORMAL );
		 text_title_preview_3.setText( info_oferta.Title3() );
		 text_title_preview_3.setTextScaleX(1.2f);
		
		 LinearLayout line_3 = (LinearLayout)getActivity().findViewById(R.id.line_3);
		 line_3.setVisibility(View.GONE);
		 if(info_oferta.Title3().trim().length() > 0){
			 line_3.setVisibility(View.VISIBLE);  
		 }
		 
		 TextView text_title_preview_4 = (TextView)getActivity().findViewById(R.id.t_text_title_4);
		 text_title_preview_4.setTypeface(faceTitle, Typeface.NORMAL );
		 text_title_preview_4.setText( info_oferta.Title4() );
		 text_title_preview_4.setTextScaleX(1.2f);
		
		 LinearLayout line_4 = (LinearLayout)getActivity().findViewById(R.id.line_4);
		 line_4.setVisibility(View.GONE);
		 if(info_oferta.Title4().trim().length() > 0){
			 line_4.setVisibility(View.VISIBLE);  
		 }
		
		 /*
		  * Inicializamos las descripciones de dicha oferta
		  * */
		 TextView text_desc_preview_1 = (TextView)getActivity().findViewById(R.id.t_text_desc_1);
		 text_desc_preview_1.setTypeface(faceDesc, Typeface.NORMAL );
		 text_desc_preview_1.setText( info_oferta.Descripcion1() );
		 
		 TextView text_desc_preview_2 = (TextView)getActivity().findViewById(R.id.t_text_desc_2);
		 text_desc_preview_2.setTypeface(faceDesc, Typeface.NORMAL );
		 text_desc_preview_2.setText( info_oferta.Descripcion2() );
		 
		 TextView text_desc_preview_3 = (TextView)getActivity().findViewById(R.id.t_text_desc_3);
		 text_desc_preview_3.setTypeface(faceDesc, Typeface.NORMAL );
		 text_desc_preview_3.setText( info_oferta.Descripcion3() );
		 
		 TextView text_desc_preview_4 = (TextView)getActivity().findViewById(R.id.t_text_desc_4);
		 text_desc_preview_4.setTypeface(faceDesc, Typeface.NORMAL );
		 text_desc_preview_4.setText( info_oferta.Descripcion4() );
		 
		 /*
		  * Inicializamos el precio
		  * */
		 TextView text_precio_preview = (TextView)getActivity().findViewById(R.id.t_text_precio);
		 text_precio_preview.setTypeface(faceDesc, Typeface.NORMAL );
		 
		 // Empty prices are left blank. Other values get a euro sign appended.
		 if( info_oferta.Precio().length() > 0){
			 text_precio_preview.setText( info_oferta.Precio() +" €" );
		 }
		 else{
			 text_precio_preview.setText("");
		 }
		 
		 TextView text_web_preview = (TextView)getActivity().findViewById(R.id.t_text_web_oferta);
		 text_web_preview.setTypeface(faceDesc, Typeface.NORMAL );
		 // A web value of one character or less shows the fallback text instead.
		 if( comercio.getWeb().length() > 1){
			 text_web_preview.setText( comercio.getWeb() );
		 }
		 else{
			 text_web_preview.setText("www.shop.example");
		 }
		 
	 }	
	
	// The request is built in the constructor, so the ids are read when the task is created, not
	// when it runs.
	class LoadComercio extends AsyncTask<Object, Void, String> {
	
		private HttpRequest _http_register;
		
		public LoadComercio(){

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id_comercio", Integer.toString(_id_comercio)));					
			nameValuePairs.add(new BasicNameValuePair("id_user", Integer.toString(_id_usuario)));					
		
			// The reply to the POST is kept inside the HttpRequest and read by onPostExecute
			// through getRespuesta.
			_http_register = new HttpRequest( "load_comercio.php", nameValuePairs);
		}

		@Override
		protected String doInBackground(Object... arg0) {
		
			// A failed send is swallowed and the result is always null; the outcome is decided in
			// onPostExecute from the stored reply.
			try{ _http_register.sendPost(); }
			catch(Exception e){ }
			
			return null;
			
		}
		
		 @Override
         protected void onPostExecute(final String result) {
			 
             super.onPostExecute(result);
             
             try{
            	 
            	 // An exception, such as views that do not exist yet, leaves the interface to the
            	 // next onActivityCreated. A failed or unreadable response is not kept: the
            	 // loading view is hidden and the connection notice is shown.
            	 _comercio = new ComercioPreview( _http_register.getRespuesta());
            	 
            	 if( _comercio.getIsObject() ){
            		 
            		CreateInterface(_comercio); 
 	   		   	 	Loading(false);
            	 }
            	 else{
            		 // Clearing it makes the next onActivityCreated start a new load rather than
            		 // draw this reply.
            		 _comercio = null;
            		 Loading(false);
            		 ((MainActivity) getActivity()).notificacionAlert(getActivity().getString(R.string.label_error_504));
            	 }
            	 
             }
             catch(Exception e){
            	 // With the flag set, the next onActivityCreated builds from _comercio if parsing
            	 // succeeded, or starts a new load if it did not.
            	 _initialized = true;
             }
             
			
		}
		
	}
	
	// Toggles the user's registration with this shop; it is created from a click on the UI thread,
	// where the constructor swaps the button for a progress bar at once.
	class SubcriptionComercio extends AsyncTask<Object, Void, String> {
		
		private HttpRequest _http_register;
		
		public SubcriptionComercio(){

			loadingRegisterComercio( true );
			
			// The id_comercio and id_user values sent to register_comercio.php are read when the
			// task is created.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id_comercio", Integer.toString(_id_comercio)));	
			nameValuePairs.add(new BasicNameValuePair("id_user", Integer.toString(_id_usuario)));									
		
			_http_register = new HttpRequest("register_comercio.php", nameValuePairs);
		}

		@Override
		protected String doInBackground(Object... arg0) {
		
			try{
			
				_http_register.sendPost();
				
		    }
			
			catch(Exception e){
				
			
			}
			
			return null;
			
		}
		
		 @Override
         protected void onPostExecute(String result) {
			 
             super.onPostExecute(result);
            
            
             try{
            	 loadingRegisterComercio( false );
            	 Button btn_next = (Button)getActivity().findViewById(R.id.btn_next);
            	 
            	 // INSERT_OK switches to the registered label and DELETE_OK to the unregistered
            	 // one; any other reply leaves the label as it was, though the button is shown
            	 // again.
            	 if( _http_register.getRespuesta().trim().equals("INSERT_OK") ){
        
            		 btn_next.setBackgroundResource(R.drawable.not_next);
            		 btn_next.setText(getActivity().getString(R.string.not_next));
  	   	  		
  	   	  	 }
  	   	  	 else if(  _http_register.getRespuesta().trim().equals("DELETE_OK") ){	
  	   		 
  	   		     btn_next.setBackgroundResource(R.drawable.yes_next);
  	   		     btn_next.setText( getActivity().getString(R.string.yes_next));
  	   		
  	   	  	 }
            	 
             }
             catch(Exception e){
            	
             }
             
			
		}
		
		/**
		 * true hides the button and shows the progress bar, and false reverses both.
		 */
		public void loadingRegisterComercio(Boolean status){
			
			Button btn_next = (Button)getActivity().findViewById(R.id.btn_next);
			ProgressBar progress = (ProgressBar)getActivity().findViewById(R.id.loading_register_comercio);
			
			if(status){
				 btn_next.setVisibility(View.GONE);
				 progress.setVisibility( View.VISIBLE );
			}
			else{
				progress.setVisibility( View.GONE );
			    btn_next.setVisibility( View.VISIBLE );	
			}
		}
		
	}
	
	//Animacion de preview
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		  /**
		   * Static and synchronized, so it is shared by every listener instance; each URL fades in
		   * only the first time in the process, and the list grows by one entry per new URL.
		   */
		  static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		  @Override
		  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    if (loadedImage != null) {
		      ImageView imageView = (ImageView) view;
		      boolean firstDisplay = !displayedImages.contains(imageUri);
		      if (firstDisplay) {
		        // Fades the image in over 500 ms, only on a URL's first successful load.
		        FadeInBitmapDisplayer.animate(imageView, 500);
		        displayedImages.add(imageUri);
		      }
		    }
		  }
		

	}
	
}
