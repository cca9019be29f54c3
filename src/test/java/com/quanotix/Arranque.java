/*
 * Starts MainActivity from the package's launcher intent and lets the main looper run for about
 * five seconds of real time. It then draws the window's decor view into an ARGB bitmap and writes
 * it as a PNG under target, printing the absolute path.
 */
package com.quanotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Arranque de la app (no es una prueba): abre MainActivity por su intent de lanzador,
// deja que la primera pantalla se asiente y guarda la ventana como PNG.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	/**
	 * NATIVE graphics mode is what makes decor.draw produce real pixels in the bitmap.
	 */
	@Test
	public void arrancar() throws Exception {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quanotix");
		Activity activity = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
		// Each pass advances the paused main looper by 100 ms of simulated time and then sleeps 50
		// ms of real time, so background threads get real time to post their results. A
		// five-second budget allows at most about 100 passes.
		long fin = SystemClock.uptimeMillis() + 5000;
		while (SystemClock.uptimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View decor = activity.getWindow().getDecorView();
		// The decor view must already have been measured and laid out by setup(), because a zero
		// width or height makes createBitmap throw.
		Bitmap pantalla = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(pantalla));
		File png = new File("target/arranque.png").getAbsoluteFile();
		try (FileOutputStream salida = new FileOutputStream(png)) {
			pantalla.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Pantalla guardada en " + png);
	}
}
