/*
 * Shows a shop's photos as swipeable full-screen pages, under a header with the shop's sector
 * colour, name, address, phone and logo, all taken from the launching intent's extras. onCreate
 * builds a server URL for each photo and for the logo, and it sets up the shared display options
 * before the pager adapter exists. The adapter inflates one page per URL and loads its image with
 * a spinner and a toast on failure. The current page index is saved on rotation and restored over
 * the intent's starting position.
 */
package com.quanotix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.constant.SERVER;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {

	/**
	 * Display options shared by every page; the adapter's instantiateItem reads them, so they must
	 * be set before the adapter is attached.
	 */
	DisplayImageOptions options;
	private static final String STATE_POSITION = "STATE_POSITION";

	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		List<String> imageUrls = bundle.getStringArrayList("Images");
		List<String> _array_img = new ArrayList<String>();
		// Starting page index from the caller; a saved instance state replaces it further down.
		int pagerPosition = bundle.getInt("PositionImages");
		int id_comercio= bundle.getInt("Id_comercio");
		String nombre_comercio = bundle.getString("NombreComercio");
		String direccion_comercio = bundle.getString("DireccionComercio");
		String telefono_comercio= bundle.getString("TelefonoComercio");
		String logo_comercio = bundle.getString("LogoComercio");
		String color_sector = bundle.getString("ColorSector");
		
		Typeface _font_title = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue Book.otf");
		Typeface _font_sub_text = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
		
		/**
		 * INICIALIZAMOS EL LAYOUT Y PINTAMOS EL COLOR DE FONDO DEL SECTOR
		 */
		RelativeLayout l_header =  (RelativeLayout) findViewById(R.id.l_header);
		// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour and throws
		// IllegalArgumentException for any other string, so the extra must be in one of those
		// forms.
		l_header.setBackgroundColor(Color.parseColor(color_sector));
		
		TextView txt_header_sector =  (TextView) findViewById(R.id.txt_nombre_sector);
		txt_header_sector.setTypeface(_font_title,Typeface.BOLD);
		txt_header_sector.setText(getString(R.string.label_fotos));
		
		/**
		 * INICIALIZAMOS LA LOGICA DE LA CARGA DE LA IMAGEN DEL LOGO DEL COMERCIO  
		 */
		AnimateFirstDisplayListener animate_logo = new AnimateFirstDisplayListener();
		
		/**
		 * COMENZAMOS A CARGAR LOS DATOS DESDE LOS INTENT, EL LOGO DE CADA COMERCIO SE CARGA
		 * DESDE UN THUMBNAIL CARGADO DESDE EL IMAGELOADER, EL TITULO DE NOMBRE DE COMERCIO
		 * LA DIRECCION Y TELEFONO 
		 */
		TextView txt_title_nombre = (TextView) findViewById(R.id.text_name_preview);
		txt_title_nombre.setTypeface(_font_title,Typeface.BOLD);
		txt_title_nombre.setTextScaleX(1.4f);
		txt_title_nombre.setText(nombre_comercio);
		
		TextView txt_direccion = (TextView) findViewById(R.id.text_direccion_preview);
		txt_direccion.setTypeface(_font_sub_text, Typeface.NORMAL);
		txt_direccion.setText(direccion_comercio);
		
		TextView txt_telefono = (TextView) findViewById(R.id.text_telefono_preview);
		txt_telefono.setTypeface(_font_sub_text, Typeface.NORMAL);
		txt_telefono.setText(telefono_comercio);
		
		/**
		 * INICIALIZAMOS LA LIBRERIA UNIVERSAL-IMAGE-LOADER PARA PODER AGREGAR COMODAMENTE LA IMAGEN DEL 
		 * LOGO DEL COMERCIO
		 */
		DisplayImageOptions options_logo_title = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		// The loader must be initialised before the displayImage call below and before any page
		// the adapter creates loads its image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		ImageView img_view = (ImageView) findViewById(R.id.logo_comercio);
		// The listener fades the logo in only the first time its URL completes in this process;
		// later loads of the same URL show it at once.
		imageLoader.displayImage(SERVER.PROFILES+id_comercio+"/"+logo_comercio+".png",
				img_view, options_logo_title, animate_logo);

		// A restored position wins over the intent extra, so a rotation keeps the page the user
		// was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		for (String image_actual : imageUrls) {
			// Builds each page URL from the shop id and the bare image name. For id 7 and "foto"
			// it gives SERVER.PROFILES + "7/l_foto.jpg"; the logo above uses the same folder but
			// ".png" and no "l_" prefix.
			_array_img.add(SERVER.PROFILES+id_comercio+"/"+"l_"+image_actual+".jpg");
		}

		// Scales each bitmap EXACTLY in RGB_565, which halves memory per pixel compared with
		// ARGB_8888. It clears the view before loading, because pages are recreated as the user
		// swipes.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(_array_img));
		// Called after setAdapter so the index can be checked against getCount(). ViewPager clamps
		// an index that falls outside the range.
		pager.setCurrentItem(pagerPosition);
		
		getActionBar().hide();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the visible page under STATE_POSITION; onCreate reads it back the next time the
		// activity is created.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<String> imageUrls) {
			this.images = imageUrls;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view that instantiateItem returned, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// attachToRoot is false because the page is added to the container explicitly further
			// down, once its image load has started.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// Each page has its own spinner, captured by this listener. It is shown when loading
			// starts and hidden on success or failure.
			imageLoader.displayImage(images.get(position), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Turns the library's failure type into a short toast text, one
							// message per type.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(ImagePagerActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			// The page is added to the container at index 0 and returned as the key object that
			// the pager hands back to destroyItem and isViewFromObject.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object is the page view itself, so plain equality identifies it.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null and ignoring restoreState means the adapter keeps no state of its
			// own; the activity tracks the page position separately.
			return null;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record lasts for the whole process and is shared by every activity
		 * instance. A URL that has faded in once is not animated again.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For a URL seen for the first time, contains is false, so the image fades in over
				// 500 ms and the URL is recorded; a second completion finds it and skips the
				// animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
