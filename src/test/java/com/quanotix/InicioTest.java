/*
 * Starts MainActivity with no stored user and a Google account registered in the shadow
 * AccountManager. It checks that the terms dialog is showing over the registration and login
 * layouts and that the login e-mail is prefilled from that account. Pressing the dialog's positive
 * button finishes the activity.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Arranque sin usuario guardado
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void sinUsuarioMuestraCondicionesSobreElLoginYRechazarCierra() {
		// The account is added before the activity is built, so the e-mail field can be filled
		// from it during setup.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("ana@correo.example", "com.google"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog condiciones = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(condiciones.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_register_inicio_k).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_init_session).getVisibility());
		assertEquals("ana@correo.example",
				((EditText) activity.findViewById(R.id.txt_mail_init)).getText().toString());

		// Here the positive button is the one that leaves the activity finishing.
		condiciones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work posted by the click, so finish has run before the check.
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
