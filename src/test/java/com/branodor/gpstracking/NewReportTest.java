package com.branodor.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RuntimeEnvironment;

public class NewReportTest extends AppTest {

    private NewReport newReport(int typeButton) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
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

    @Test
    public void choosingATypeOpensNewReportWithIt() throws Exception {
        NewReport report = newReport(R.id.btnpokok);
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
        assertEquals("", Globals.getInstance().getMapLtd());

        GoogleMap map = map(picker, R.id.map);
        map.dragMarker(map.getMarkers().get(0), new LatLng(4.8612345678, 100.7512345678));
        Marker moved = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        town("Kamunting");
        map.clickInfoWindow(moved);
        shadowOf(picker.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals("4.8612346", Globals.getInstance().getMapLtd());
        assertEquals("100.7512346", Globals.getInstance().getMapLgt());
    }

    @Test
    public void filedReportWithRotatedPhotoComesBackFromTheService() throws Exception {
        NewReport report = newReport(R.id.btnpaip);
        maps picker = picker(report);
        town("Taiping");
        click(picker, R.id.okmap);
        click(report, R.id.btnCapturePicture);
        Intent camera = shadowOf(report).getNextStartedActivity();
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(64, 48)));
        click(report, R.id.btnRotate);
        ((EditText) report.findViewById(R.id.repdetails)).setText("Paip bocor");
        click(report, R.id.btnSaveRep);
        assertEquals(AndroidGPSTrackingActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        SoapObject saved = (SoapObject) ((SoapObject) call("GetReportData")).getProperty(0);
        assertTrue(saved.toString().startsWith("Report{reportid=1; rstatus=Baru; "));
        String[] expected = {"4.85", "100.74", "Jalan Kota, Taiping, Perak", "Paip bocor", "Ali", "4"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], saved.getProperty(i + 3));
        }
        Bitmap photo = decode((String) saved.getProperty(9));
        assertEquals(48, photo.getWidth());
        assertEquals(64, photo.getHeight());
    }

    @Test
    public void emptyDetailsAreRefusedAndNothingIsSent() throws Exception {
        NewReport report = newReport(R.id.btnlain);
        maps picker = picker(report);
        town("Selama");
        click(picker, R.id.okmap);
        click(report, R.id.btnSaveRep);
        assertEquals("Sila isi butiran aduan", alertMessage());
        assertFalse(report.isFinishing());
        assertEquals("", call("GetReportData"));
    }
}
