/*
 * Covers registration end to end. A filled form stores the id, name, e-mail and version and leads
 * home, where Globals picks them up. An empty name is refused with nothing stored. The home screen
 * refuses a new report both without a registration and with one stored under another app version.
 */
package com.branodor.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AppTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void registeringOpensTheNewReportScreen() throws Exception {
        AndroidGPSTrackingActivity home = home();
        click(home, R.id.btnregister);
        register reg = next(home);
        ((EditText) reg.findViewById(R.id.regname)).setText("Ali bin Abu");
        ((EditText) reg.findViewById(R.id.regmail)).setText("ali@example.com");
        click(reg, R.id.btnregsubmit);
        assertTrue(reg.isFinishing());
        assertEquals("Ali bin Abu", prefs().getString(Globals.PROPERTY_REG_USER, ""));
        assertEquals("ali@example.com", prefs().getString(Globals.PROPERTY_REG_EMAIL, ""));
        assertEquals(4, prefs().getAll().size()); // id, name, e-mail and version each under its own key

        AndroidGPSTrackingActivity again = next(reg);
        // The home screen built from the register screen's intent loads the stored id and name
        // into Globals.
        assertEquals(prefs().getString(Globals.PREFS_PROPERTY_REG_ID, ""), Globals.getInstance().getRegId());
        assertEquals("Ali bin Abu", Globals.getInstance().getReporter());
        click(again, R.id.btnnewrpt);
        // Once registered, the same button starts the type chooser.
        assertEquals(newrpt.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNameIsRefusedAndNothingSaved() throws Exception {
        AndroidGPSTrackingActivity home = home();
        click(home, R.id.btnregister);
        register reg = next(home);
        ((EditText) reg.findViewById(R.id.regmail)).setText("ali@example.com");
        click(reg, R.id.btnregsubmit);
        assertEquals("Sila isi nama dan emel", alertMessage());
        assertFalse(reg.isFinishing());
        // The form is refused before the background task starts, so not even a messaging id is
        // stored.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void newReportNeedsARegistrationOfThisVersion() {
        for (boolean registered : new boolean[] {false, true}) {
            // Cleared on each pass, so the first pass runs with no registration at all.
            SharedPreferences.Editor editor = prefs().edit().clear();
            if (registered) {
                // saved under version 2; the app is version 1
                editor.putString(Globals.PREFS_PROPERTY_REG_ID, "reg-1").putInt(AndroidGPSTrackingActivity.PROPERTY_APP_VERSION, 2);
            }
            editor.commit();
            AndroidGPSTrackingActivity home = home();
            click(home, R.id.btnnewrpt);
            assertEquals("Anda mesti mendaftar untuk membuat aduan", alertMessage());
            // No activity was started, so the refusal came before the chooser.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }
}
