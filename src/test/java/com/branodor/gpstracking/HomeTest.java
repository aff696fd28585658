/*
 * Checks that the launcher shows its five main controls and that the exit control asks for
 * confirmation before finishing the home screen.
 */
package com.branodor.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void launcherShowsFiveControlsAndExitsOnYes() {
        AndroidGPSTrackingActivity home = home();
        for (int id : new int[] {R.id.btnnewrpt, R.id.btnlistrpt, R.id.btnrptloct, R.id.btnregister, R.id.wikipedia}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        click(home, R.id.wikipedia);
        assertEquals("Exit Application?", alertMessage());
        // The home screen stays open until the dialog's positive button is pressed; clicking it
        // and idling the looper runs the handler that finishes it.
        assertFalse(home.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
