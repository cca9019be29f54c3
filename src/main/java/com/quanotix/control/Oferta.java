/*
 * Shows one offer as a card view: the constructor inflates the card layout into this view, and
 * reload stores an offer and its shop, then fills the card. Filling loads the shop logo and a
 * background image through the global image loader, sets two asset fonts and all texts, and scales
 * text sizes from the screen width. A static listener, shared by every card, fades an image in
 * only the first time its address finishes loading.
 */
package com.quanotix.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.R;
import com.quanotix.clases.Comercio;
import com.quanotix.clases.InfoOferta;
import com.quanotix.constant.SERVER;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Oferta extends RelativeLayout {

	/**
	 * One listener instance per card, but the record of already shown images lives in a static
	 * list, so it is shared across all cards.
	 */
	private ImageLoadingListener _animateFirstListener = new AnimateFirstDisplayListener();
	private Context _context;
	private View _view;
	private LayoutInflater _li = null;
	private InfoOferta _info_oferta;
	private Comercio _comercio;

	/**
	 * The layout is attached to this view, so the later findViewById calls on this find its
	 * children; nothing is filled until reload is called.
	 */
	public Oferta(Context context) {
		super(context);

		_context = context;
		_li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_li.inflate(R.layout.oferta, this, true);

	}

	/**
	 * Must be called before the card shows data; calling it again with another offer refills every
	 * view in place.
	 */
	public void reload(InfoOferta oferta, Comercio comercio) {

		_info_oferta = oferta;
		_comercio = comercio;

		InicializarTextosOfertasMini(_info_oferta, _comercio);

	}

	@SuppressLint("NewApi")
	private void InicializarTextosOfertasMini(InfoOferta info_oferta,
			Comercio comercio) {

		WindowManager wm = (WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// text sizes are derived from a third of the screen width
		int width = size.x / 3;
		// Divisors for the text sizes; for a 1080-pixel-wide screen width is 360, giving titles
		// 360/28 = 12 and descriptions 360/30 = 12, with integer division dropping remainders.
		int rtitulo = 28;
		int rdesc = 30;

		DisplayImageOptions options_logo_title = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		// The loader is a process-wide singleton and is initialised with a default configuration
		// on each fill, before any image is requested from it.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader
				.init(ImageLoaderConfiguration.createDefault(_context));

		ImageView img_view = (ImageView) this
				.findViewById(R.id.img_logo);

		// The logo address is the profiles base, the shop id and the logo name with a .png suffix;
		// the launcher icon shows while loading, on failure or on an empty address.
		imageLoader.displayImage(SERVER.PROFILES + comercio.getIdComercio()
				+ "/" + comercio.getLogo() + ".png", img_view,
				options_logo_title, _animateFirstListener);

		DisplayImageOptions options_fondo = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.p2_1)
				.showImageForEmptyUri(R.drawable.p2_1)
				.showImageOnFail(R.drawable.p2_1).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		ImageView img_fondo = (ImageView) this
				.findViewById(R.id.fondo_oferta);
		// Both ids being zero selects the shop's own background under its profile folder;
		// otherwise a sector template is used, e.g. sector 5, section 2, template 3 gives
		// log_pg/5/p2_3.jpg under the root address.
		if (info_oferta.IdApartado() == 0 && info_oferta.IdPlantilla() == 0) {
			imageLoader.displayImage(SERVER.PROFILES + comercio.getIdComercio()
					+ "/ot_" + info_oferta.getFondoPersonal() + ".jpg",
					img_fondo, options_fondo, _animateFirstListener);
		} else {
			imageLoader.displayImage(SERVER.NAME_ROOT + "log_pg/"
					+ comercio.getIdSector() + "/p" + info_oferta.IdApartado()
					+ "_" + info_oferta.IdPlantilla() + ".jpg", img_fondo,
					options_fondo, _animateFirstListener);
		}

		// Both fonts are read from the app assets again on each fill.
		Typeface _faceTitle = Typeface.createFromAsset(_context.getAssets(),
				"fonts/BebasNeue Book.otf");

		Typeface _faceDesc = Typeface.createFromAsset(_context.getAssets(),
				"fonts/OpenSans-Regular.ttf");

		TextView text_title = (TextView) this
				.findViewById(R.id.text_name_preview);
		text_title.setTypeface(_faceTitle, Typeface.NORMAL);
		text_title.setText(comercio.getNombre());

		TextView text_direccion = (TextView) this
				.findViewById(R.id.text_direccion_preview);
		text_direccion.setTypeface(_faceTitle, Typeface.NORMAL);
		text_direccion.setText(comercio.getDireccion());
		// The address line is a quarter of the title size: with width 360, 360/28 = 12 and 12/4 =
		// 3.
		text_direccion.setTextSize((width / rtitulo / 4));

		TextView text_title_preview_1 = (TextView) this
				.findViewById(R.id.text_title_preview_1);
		text_title_preview_1.setTypeface(_faceTitle, Typeface.BOLD);
		text_title_preview_1.setText(info_oferta.Title1());
		text_title_preview_1.setTextSize(width / rtitulo);

		TextView text_title_preview_2 = (TextView) this
				.findViewById(R.id.text_title_preview_2);
		text_title_preview_2.setTypeface(_faceTitle, Typeface.BOLD);
		text_title_preview_2.setText(info_oferta.Title2());
		text_title_preview_2.setTextSize(width / rtitulo);

		TextView text_title_preview_3 = (TextView) this
				.findViewById(R.id.text_title_preview_3);
		text_title_preview_3.setTypeface(_faceTitle, Typeface.BOLD);
		text_title_preview_3.setText(info_oferta.Title3());
		text_title_preview_3.setTextSize(width / rtitulo);

		TextView text_title_preview_4 = (TextView) this
				.findViewById(R.id.text_title_preview_4);
		text_title_preview_4.setTypeface(_faceTitle, Typeface.BOLD);
		text_title_preview_4.setText(info_oferta.Title4());
		text_title_preview_4.setTextSize(width / rtitulo);

		TextView text_desc_preview_1 = (TextView) this
				.findViewById(R.id.text_desc_preview_1);
		text_desc_preview_1.setTypeface(_faceDesc, Typeface.NORMAL);
		text_desc_preview_1.setText(info_oferta.Descripcion1());
		text_desc_preview_1.setTextSize(width / rdesc);

		TextView text_desc_preview_2 = (TextView) this
				.findViewById(R.id.text_desc_preview_2);
		text_desc_preview_2.setTypeface(_faceDesc, Typeface.NORMAL);
		text_desc_preview_2.setText(info_oferta.Descripcion2());
		text_desc_preview_2.setTextSize(width / rdesc);

		TextView text_desc_preview_3 = (TextView) this
				.findViewById(R.id.text_desc_preview_3);
		text_desc_preview_3.setTypeface(_faceDesc, Typeface.NORMAL);
		text_desc_preview_3.setText(info_oferta.Descripcion3());
		text_desc_preview_3.setTextSize(width / rdesc);

		TextView text_desc_preview_4 = (TextView) this
				.findViewById(R.id.text_desc_preview_4);
		text_desc_preview_4.setTypeface(_faceDesc, Typeface.NORMAL);
		text_desc_preview_4.setText(info_oferta.Descripcion4());
		text_desc_preview_4.setTextSize(width / rdesc);

		TextView text_precio_preview = (TextView) this
				.findViewById(R.id.text_precio_preview);
		text_precio_preview.setTypeface(_faceDesc, Typeface.NORMAL);
		// The euro sign is added only to a non-empty price; an empty price clears the view. Precio
		// must not return null.
		if (info_oferta.Precio().length() > 0)
			text_precio_preview.setText(info_oferta.Precio() + " €");
		else
			text_precio_preview.setText("");
		text_precio_preview.setTextSize(width / rdesc);

		TextView text_web_preview = (TextView) this.findViewById(R.id.text_web);

		text_web_preview.setTypeface(_faceDesc, Typeface.NORMAL);
		text_web_preview.setLineSpacing(1.5f, 1.5f);
		text_web_preview.setTextScaleX(1.2f);
		// A web value of one character or less is treated as missing and replaced by the fixed
		// fallback address; getWeb must not return null.
		if (comercio.getWeb().length() > 1)
			text_web_preview.setText(comercio.getWeb());
		else
			text_web_preview.setText("www.shop.example");

	}

	/**
	 * Image-loading callback that applies a 500 ms fade on the first successful load of each
	 * address.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Grows by one entry per distinct address for the life of the process and is never
		 * cleared; the synchronized wrapper puts each access under one lock.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed or empty loads get no fade and are not recorded, so a later successful load
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
