/*
 * Tests the app's report screens from start to end against the report service held in service: the
 * list, the map of all reports, one report's details and the map of one report's spot. Most tests
 * first save reports through the service. They then reach a screen by a button click on the home
 * activity and check its views, map markers and camera, toasts and started activities. The report
 * screen takes its record from the Globals singleton as text. The last three tests call getarray
 * and popDataArray on hand-built records and read the static arrays those fill.
 */
package com.branodor.gpstracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTest {

    /**
     * Clicks the home screen's list button and returns the screen that click started, the report
     * list.
     */
    private ReportListAdapter list() throws Exception {
        AndroidGPSTrackingActivity home = home();
        click(home, R.id.btnlistrpt);
        return next(home);
    }

    /**
     * Puts the device at 4.85, 100.74 before the home screen is built, then opens the map of all
     * reports with the report-location button.
     */
    private reportsmap reportsMap() throws Exception {
        deviceAt(4.85, 100.74);
        AndroidGPSTrackingActivity home = home();
        click(home, R.id.btnrptloct);
        return next(home);
    }

    /**
     * Throws if the icon view has no drawable, so the null checks below need rows without a usable
     * photo to still hold a BitmapDrawable, one with no bitmap.
     */
    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    @Test
    public void listShowsTheServiceReports() throws Exception {
        // Three photos: a 64 by 48 JPEG, an empty string and text that is not image data; only the
        // first row may get an icon, and the other two must not break the list.
        saveReport("1", "4.85", "100.74", "Jalan berlubang", jpeg(picture(64, 48)));
        saveReport("3", "4.86", "100.75", "Pokok tumbang", "");
        saveReport("5", "4.87", "100.76", "Sampah", "bukan=gambar");
        ReportListAdapter list = list();
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertEquals(3, rows.getAdapter().getCount());

        View first = rows.getAdapter().getView(0, null, rows);
        // The service numbers reports from 1 in save order and marks each new one Baru, so
        // saveReport's first argument is not the id shown.
        assertEquals("1", text(first, R.id.lrepid));
        assertEquals("Baru", text(first, R.id.lstatus));
        assertEquals("Jalan Kota, Taiping, Perak", text(first, R.id.laddress));
        assertEquals("Jalan berlubang", text(first, R.id.ldesc));
        assertNotNull(icon(first));
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Pokok tumbang", text(second, R.id.ldesc));
        assertNull(icon(second));
        assertNull(icon(rows.getAdapter().getView(2, null, rows)));
    }

    @Test
    public void rowOpensTheReportWithItsPhoto() throws Exception {
        saveReport("2", "4.85", "100.74", "Lampu rosak", jpeg(picture(64, 48)));
        ReportListAdapter list = list();
        // Idling the main looper runs anything the click queued on it before the started screen is
        // taken.
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        viewreport report = next(list);
        assertEquals("1", text(report, R.id.idreport));
        assertEquals("Baru", text(report, R.id.txtstat));
        assertEquals("GPS: 4.85, 100.74 \r\nJalan Kota, Taiping, Perak", text(report, R.id.tvloct));
        assertEquals("Lampu rosak", text(report, R.id.tvdetails));
        assertEquals("Ali", text(report, R.id.rptname));
        ImageView photo = (ImageView) report.findViewById(R.id.rptpic);
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The 64 by 48 photo is shown scaled to a width of 300 pixels.
        assertEquals(300, shown.getWidth());

        click(report, R.id.btnViewRotate);
        Matrix turned = new Matrix();
        // One press of rotate turns the image matrix 90 degrees about (150, 120); 150 is half the
        // shown width of 300.
        turned.postRotate(90, 150, 120);
        assertEquals(turned, photo.getImageMatrix());
    }

    @Test
    public void mapPutsOneColouredMarkerPerReport() throws Exception {
        saveReport("1", "4.85", "100.74", "Jalan berlubang", "");
        saveReport("3", "4.86", "100.75", "Pokok tumbang", "");
        GoogleMap map = map(reportsMap(), R.id.rptmap);
        assertEquals(2, map.getMarkers().size());
        Marker first = map.getMarkers().get(0);
        assertEquals("1 - Baru", first.getTitle());
        assertEquals(4.85, first.getPosition().latitude, 0);
        // Both reports are Baru yet get blue and green, so the hue is not chosen by status alone.
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, first.getIcon().hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, map.getMarkers().get(1).getIcon().hue, 0);
    }

    @Test
    public void markerInfoWindowOpensThatReport() throws Exception {
        saveReport("1", "4.85", "100.74", "Jalan berlubang", "");
        saveReport("4", "4.86", "100.75", "Paip bocor", "");
        reportsmap reportsMap = reportsMap();
        GoogleMap map = map(reportsMap, R.id.rptmap);
        // Report 2 opens from the second marker, so the markers keep the order in which the
        // reports were saved.
        map.clickInfoWindow(map.getMarkers().get(1));
        shadowOf(Looper.getMainLooper()).idle();
        viewreport report = next(reportsMap);
        assertEquals("2", text(report, R.id.idreport));
        assertEquals("Paip bocor", text(report, R.id.tvdetails));
    }

    @Test
    public void reportIsNotOpenedWhenTheServiceFailsToGiveIt() throws Exception {
        saveReport("1", "4.85", "100.74", "Jalan berlubang", "");
        ReportListAdapter list = list();
        reportsmap reportsMap = reportsMap();
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also takes the intent off the queue, so the null check after the
        // stop sees only what the second click started.
        assertNotNull(shadowOf(list).getNextStartedActivity());
        // With the service down the report can't be fetched: the list must toast and start
        // nothing, and the map's info window must start nothing either.
        service.stop();
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("Failed to load record", ShadowToast.getTextOfLatestToast());

        GoogleMap map = map(reportsMap, R.id.rptmap);
        map.clickInfoWindow(map.getMarkers().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(reportsMap).getNextStartedActivity());
    }

    @Test
    public void reportsMapPausedBeforeItConnectsStillDrawsTheReports() throws Exception {
        saveReport("1", "4.85", "100.74", "Jalan berlubang", "");
        deviceAt(4.85, 100.74);
        AndroidGPSTrackingActivity home = home();
        click(home, R.id.btnrptloct);
        ActivityController<reportsmap> reportsMap = Robolectric.buildActivity(reportsmap.class,
                shadowOf(home).getNextStartedActivity()).create().start().resume();
        reportsMap.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map(reportsMap.get(), R.id.rptmap).getMarkers().size());
    }

    @Test
    @Config(shadows = NoMap.class)
    public void reportsMapWithoutMapsSaysSoAndStays() throws Exception {
        reportsmap all = reportsMap();
        // A map of one spot is built straight from an intent carrying RptLtd and RptLgt.
        reportsmap spot = Robolectric.buildActivity(reportsmap.class,
                new Intent().putExtra("RptLtd", "4.87").putExtra("RptLgt", "100.76")).setup().get();
        assertTrue(ShadowToast.showedToast("Google maps not available"));
        assertFalse(all.isFinishing() || spot.isFinishing());
    }

    @Test
    public void reportLocationShowsItsSpotAndHomeReturns() throws Exception {
        saveReport("5", "4.87", "100.76", "Sampah", "");
        // viewreport reads its record from Globals, so the PenDetails answer for id 1 is stored
        // there as text first; id 1 exists because one report was just saved.
        Globals.getInstance().setRpt(call("PenDetails", "id", "1").toString());
        viewreport report = Robolectric.buildActivity(viewreport.class).setup().get();
        click(report, R.id.btnshowloct);
        reportsmap spot = next(report);
        GoogleMap map = map(spot, R.id.rptmap);
        assertEquals(1, map.getMarkers().size());
        assertEquals("Lokasi Aduan", map.getMarkers().get(0).getTitle());
        assertEquals(4.87, map.getCameraPosition().target.latitude, 0);
        assertEquals(100.76, map.getCameraPosition().target.longitude, 0);
        click(spot, R.id.homerepmap);
        assertTrue(spot.isFinishing());
        assertNull(shadowOf(spot).getNextStartedActivity());
    }

    @Test
    public void getarrayGivesEachPropertyInItsTextForm() {
        SoapObject reports = new SoapObject("http://tempuri.org/", "GetReportDataResult")
                .addProperty("Report", new SoapObject("http://tempuri.org/", "Report").addProperty("reportid", "7").addProperty("rphoto", ""))
                .addProperty("Note", "kosong");
        // A nested SoapObject comes back in its toString form, name{key=value; }, with an empty
        // value kept as rphoto=; and a plain value comes back as it is.
        assertArrayEquals(new String[] {"Report{reportid=7; rphoto=; }", "kosong"},
                AndroidGPSTrackingActivity.getarray(reports));
        assertEquals(0, AndroidGPSTrackingActivity.getarray(new SoapObject("http://tempuri.org/", "Empty")).length);
    }

    @Test
    public void popDataArrayReadsFieldsByKeyForTheFirstRRecords() {
        // The two records give their fields in opposite orders, so popDataArray has to find each
        // value by its key and not by its position.
        String[] records = {
            "Report{rphoto=QUI=; rtype=2; rname=Ali; rdetails=Longkang tersumbat; raddress=Kamunting; rlongi=100.7; rlatti=4.9; rdate=01/12/2026; rstatus=Selesai; reportid=12; }",
            "Report{reportid=13; rstatus=Baru; rdate=; rlatti=4.8; rlongi=100.6; raddress=Taiping; rdetails=x; rname=Abu; rtype=1; rphoto=; }",
        };
        ReportListAdapter list = new ReportListAdapter();
        // A count of 1 reads only the first record, and repid comes back exactly one long.
        list.popDataArray(records, 1);
        assertArrayEquals(new String[] {"12"}, ReportListAdapter.repid);
        assertEquals("Selesai", ReportListAdapter.repstatus[0]);
        assertEquals("4.9, 100.7", ReportListAdapter.repgps[0]);
        assertEquals("Longkang tersumbat", ReportListAdapter.repdetails[0]);
        // QUI= keeps its trailing equals sign, so a value runs up to its '; ' and is not cut at an
        // inner '='.
        assertEquals("QUI=", ReportListAdapter.repimg[0]);
        list.popDataArray(records, 2);
        assertEquals("", ReportListAdapter.repdate[1]);
        assertEquals("", ReportListAdapter.repimg[1]);

        // The arrays are static, so a reportsmap made with new and never started is enough to
        // check the Location parse.
        new reportsmap().popDataArray(new String[] {
            "Location{gstatus=Baru; gdetails=Pokok tumbang; gtype=3; glong=100.75; glatt=4.86; gid=21; }"}, 1);
        assertEquals("21", reportsmap.repgid[0]);
        assertEquals("4.86", reportsmap.replat[0]);
        assertEquals("100.75", reportsmap.replog[0]);
        assertEquals("3", reportsmap.reptype[0]);
        assertEquals("Pokok tumbang", reportsmap.repdetails[0]);
        assertEquals("Baru", reportsmap.repstatus[0]);
    }

    @Test
    public void popDataShowsAReportWithoutPhotoAndNoPicture() {
        Globals.getInstance().setRpt("PenDetailsResult{reportid=9; rstatus=Dalam Tindakan; rdate=02/12/2026; "
                + "rlatti=4.85; rlongi=100.74; raddress=Simpang; rdetails=Paip pecah; rname=Siti; rtype=4; rphoto=; }");
        viewreport report = Robolectric.buildActivity(viewreport.class).setup().get();
        assertEquals("Dalam Tindakan", text(report, R.id.txtstat));
        assertEquals("02/12/2026", text(report, R.id.tvdate));
        assertEquals("GPS: 4.85, 100.74 \r\nSimpang", text(report, R.id.tvloct));
        assertEquals(View.VISIBLE, report.findViewById(R.id.rptpic).getVisibility());
        assertNull(((ImageView) report.findViewById(R.id.rptpic)).getDrawable());

        // This record has no rphoto key at all; the screen must still build, show id 10 and leave
        // the picture empty.
        Globals.getInstance().setRpt("PenDetailsResult{reportid=10; rstatus=Baru; rdate=; rlatti=4.85; rlongi=100.74; "
                + "raddress=Simpang; rdetails=Paip pecah; rname=Siti; rtype=4; }");
        report = Robolectric.buildActivity(viewreport.class).setup().get();
        assertEquals("10", text(report, R.id.idreport));
        assertNull(((ImageView) report.findViewById(R.id.rptpic)).getDrawable());
    }
}
