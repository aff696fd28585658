/*
 * Walks the report flow from the launcher. newReport stores a registration of the running app
 * version, goes home, opens the type chooser and taps a type. picker puts the device at 4.85,
 * 100.74 and opens the map screen from the report's location button. The tests check where the
 * marker goes and which towns the picker accepts. They also check how the spot shows on the
 * report, how photos are taken, rotated and previewed, and what reaches the service when a report
 * is saved or refused.
 */
package com.branodor.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewReportTest extends AppTest {

    private NewReport newReport(int typeButton) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A registration id and a version equal to the running app's are what let the home screen
        // open the chooser; RegisterTest shows it refuses otherwise.
        app.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Globals.PREFS_PROPERTY_REG_ID, "reg-1").putString(Globals.PROPERTY_REG_USER, "Ali")
                .putInt(AndroidGPSTrackingActivity.PROPERTY_APP_VERSION, AndroidGPSTrackingActivity.getAppVersion(app))
                .commit();
        AndroidGPSTrackingActivity home = home();
        click(home, R.id.btnnewrpt);
        newrpt chooser = next(home);
        click(chooser, typeButton);
        return next(chooser);
    }

    private maps picker(NewReport report) throws Exception {
        deviceAt(4.85, 100.74);
        click(report, R.id.gpslatt);
        return next(report);
    }

    private void pickIn(NewReport report, String locality) throws Exception {
        maps picker = picker(report);
        // The town is set after the picker opens and before OK, so it is the answer the OK lookup
        // gets.
        town(locality);
        click(picker, R.id.okmap);
    }

    @Test
    public void choosingATypeOpensNewReportWithIt() throws Exception {
        NewReport report = newReport(R.id.btnpokok);
        // btnpokok gives type 3, kept in Globals for the save call, and the reporter field is
        // filled from the stored name.
        assertEquals(3, Globals.getInstance().getNewRepType());
        assertEquals("Ali", text(report, R.id.reporter));
    }

    @Test
    public void fixPlacesTheMarkerAndADistrictTownIsKept() throws Exception {
        NewReport report = newReport(R.id.btnjalan);
        maps picker = picker(report);
        GoogleMap map = map(picker, R.id.map);
        assertEquals(1, map.getMarkers().size());
        assertEquals(4.85, map.getMarkers().get(0).getPosition().latitude, 0);
        town("Taiping");
        click(picker, R.id.okmap);
        assertTrue(picker.isFinishing());
        // Nothing here resumes the report activity when the picker finishes, so onResume is called
        // by hand to copy the spot from Globals.
        report.onResume();
        assertEquals("4.85, 100.74", text(report, R.id.gpslatt));
        assertEquals("Jalan Kota, Taiping, Perak", text(report, R.id.addresslocation));
    }

    @Test
    public void outsideTownStaysAndADraggedMarkerMovesTheSpot() throws Exception {
        maps picker = picker(newReport(R.id.btnjalan));
        town("Ipoh");
        click(picker, R.id.okmap);
        assertEquals("Lokasi berada di luar Daerah Larut Matang Dan Selama", alertMessage());
        assertFalse(picker.isFinishing());
        // A town outside the accepted area keeps the picker open and leaves no latitude in
        // Globals.
        assertEquals("", Globals.getInstance().getMapLtd());

        GoogleMap map = map(picker, R.id.map);
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // writes decimals with a comma
        try {
            // The drag happens under a locale that writes decimal commas, while the expected
            // values below use a point, so the kept coordinates must not depend on the default
            // locale.
            map.dragMarker(map.getMarkers().get(0), new LatLng(4.8612345678, 100.7512345678));
        } finally {
            Locale.setDefault(before);
        }
        Marker moved = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        town("Kamunting");
        map.clickInfoWindow(moved);
        shadowOf(picker.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // 4.8612345678 is kept as 4.8612346, seven decimal places with the last one rounded up;
        // 100.7512345678 likewise becomes 100.7512346.
        assertEquals("4.8612346", Globals.getInstance().getMapLtd());
        assertEquals("100.7512346", Globals.getInstance().getMapLgt());
    }

    @Test
    public void lookupThatFindsNothingEndsInTheOutsideDialog() throws Exception {
        maps picker = picker(newReport(R.id.btnjalan));
        // An empty lookup result must be treated like a town outside the area.
        TownGeocoder.answer = List.of();
        click(picker, R.id.okmap);
        assertEquals("Lokasi berada di luar Daerah Larut Matang Dan Selama", alertMessage());
        GoogleMap map = map(picker, R.id.map);
        // Reset so the next alertMessage sees a dialog raised by the info window, not the one left
        // by OK.
        ShadowAlertDialog.reset();
        map.clickInfoWindow(map.getMarkers().get(0));
        shadowOf(picker.getMainLooper()).idle();
        assertEquals("Lokasi berada di luar Daerah Larut Matang Dan Selama", alertMessage());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickerPausedBeforeItConnectsStillPlacesTheMarker() throws Exception {
        NewReport report = newReport(R.id.btnjalan);
        deviceAt(4.85, 100.74);
        click(report, R.id.gpslatt);
        ActivityController<maps> picker = Robolectric.buildActivity(maps.class, shadowOf(report).getNextStartedActivity())
                .create().start().resume();
        // Pausing and resuming before the picker has connected must still end with the marker
        // placed once the looper is idle.
        picker.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map(picker.get(), R.id.map).getMarkers().size());
    }

    @Test
    @Config(shadows = NoMap.class)
    public void pickerWithoutMapsSaysSoAndStays() throws Exception {
        maps picker = picker(newReport(R.id.btnjalan));
        // The picker reports the missing map in a toast instead of closing.
        assertTrue(ShadowToast.showedToast("Google Maps not available"));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void filedReportWithRotatedPhotoComesBackFromTheService() throws Exception {
        NewReport report = newReport(R.id.btnpaip);
        pickIn(report, "Taiping");
        click(report, R.id.btnCapturePicture);
        Intent camera = shadowOf(report).getNextStartedActivity();
        // The camera answers with a 64 by 48 bitmap in the data extra, where NewReport reads it.
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(64, 48)));
        click(report, R.id.btnRotate);
        ((EditText) report.findViewById(R.id.repdetails)).setText("Paip bocor");
        click(report, R.id.btnSaveRep);
        assertEquals(AndroidGPSTrackingActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        SoapObject saved = (SoapObject) ((SoapObject) call("GetReportData")).getProperty(0);
        // The service numbers the first report 1 and gives it status Baru.
        assertTrue(saved.toString().startsWith("Report{reportid=1; rstatus=Baru; "));
        String[] expected = {"4.85", "100.74", "Jalan Kota, Taiping, Perak", "Paip bocor", "Ali", "4"};
        for (int i = 0; i < expected.length; i++) {
            // Properties 3 to 8 hold latitude, longitude, address, details, name and type; btnpaip
            // gives type 4.
            assertEquals(expected[i], saved.getProperty(i + 3));
        }
        Bitmap photo = decode((String) saved.getProperty(9));
        assertEquals(48, photo.getWidth());
        // The stored photo is 48 wide and 64 tall, the 64 by 48 capture turned once, so the
        // rotation happened before encoding.
        assertEquals(64, photo.getHeight());
    }

    @Test
    public void galleryPhotoIsPreviewed() throws Exception {
        NewReport report = newReport(R.id.btnlampu);
        File file = new File(report.getCacheDir(), "gambar.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(32, 24).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(report, R.id.btnLoadPicture);
        Intent gallery = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(report).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) report.findViewById(R.id.imgPreview)).getDrawable()).getBitmap();
        // A width of 32 shows the 32 by 24 JPEG was decoded as picked, without rotation.
        assertEquals(32, shown.getWidth());
    }

    @Test
    public void reportWithoutLocationOrDetailsOrServiceIsNotSent() throws Exception {
        NewReport report = newReport(R.id.btnlain);
        ((EditText) report.findViewById(R.id.repdetails)).setText("Sampah");
        click(report, R.id.btnSaveRep);
        assertEquals("Sila pilih lokasi aduan", alertMessage());

        pickIn(report, "Selama");
        ((EditText) report.findViewById(R.id.repdetails)).setText(" ");
        click(report, R.id.btnSaveRep);
        assertEquals("Sila isi butiran aduan", alertMessage());
        // GetReportData answers an empty string while nothing is stored, so neither refused save
        // reached the service.
        assertEquals("", call("GetReportData"));

        ((EditText) report.findViewById(R.id.repdetails)).setText("Sampah");
        // With the service stopped the call throws, and the report shows the failure toast and
        // stays open.
        service.stop();
        click(report, R.id.btnSaveRep);
        assertEquals("Aduan gagal dihantar, sila cuba lagi", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }
}
