package com.quanotix;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

// Actividad base con el cargador de imagenes compartido
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
