/*
 * Base for the app's Robolectric tests. Each test gets a fresh ReportService and a cleared Globals
 * singleton, then drives screens by clicking views and building whichever activity the last one
 * started. Reverse geocoding goes through TownGeocoder, whose answer a test sets with town, and
 * the device position through the last known fix set with deviceAt. call and saveReport speak to
 * the service directly, so a test can check what the app stored.
 */
package com.branodor.gpstracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import reportsys.ReportService;

/**
 * Runs the app from its launcher activity against the report service stand-in on the loopback
 * port that ws.url names. Background tasks run on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TownGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * A new service per test, started in startService and stopped in stopService; a test may stop
     * it early to make the app's call fail.
     */
    ReportService service;

    /** Answers every reverse lookup with the address a test sets; fails a lookup that repeats without end. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        /**
         * Static and not reset in startService, so an answer set by one test stays until a later
         * test replaces it.
         */
        static List<Address> answer = new ArrayList<Address>();
        /**
         * Counts lookups since startService reset it. The eleventh fails the test, so a picker
         * that keeps looking up ends the test instead of hanging it.
         */
        static int lookups;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (++lookups > 10) {
                throw new AssertionError("the address lookup does not end");
            }
            // The same list comes back whatever the coordinates and maxResults, so the test alone
            // decides which town the spot lies in.
            return answer;
        }
    }

    /** Map services that are unavailable: the map fragment hands out no map. */
    @Implements(SupportMapFragment.class)
    public static class NoMap {
        @Implementation
        public GoogleMap getMap() {
            return null;
        }
    }

    @Before
    public void startService() throws Exception {
        TownGeocoder.lookups = 0;
        // The service listens on the port taken from Globals.WS_URL, the address the app calls.
        service = new ReportService(new URL(Globals.WS_URL).getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears the static field named instance in Globals, so values set by one test are not
        // seen by the next through the old object.
        java.lang.reflect.Field instance = Globals.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopService() {
        service.stop();
    }

    static void town(String locality) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("Jalan Kota");
        address.setLocality(locality);
        address.setAdminArea("Perak");
        // Replaces the whole answer with this one address. The tests expect the app to show it as
        // feature, locality and admin area joined by commas.
        TownGeocoder.answer = List.of(address);
    }

    static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static GoogleMap map(FragmentActivity activity, int id) {
        // Reads the map from the fragment in the given layout slot; under NoMap this is null.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        return picture;
    }

    /**
     * Encodes the way NewReport does, as a JPEG at quality 90 in Base64 without line breaks, so
     * strings can be compared with what the app sends.
     */
    static String jpeg(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Turns a Base64 photo from the service back into a bitmap, so tests can check its size.
     */
    static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static AndroidGPSTrackingActivity home() {
        return Robolectric.buildActivity(AndroidGPSTrackingActivity.class).setup().get();
    }

    /** Clicks a view and runs what the click left on the main looper. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds the screen from the started intent itself, so extras the caller put in reach it.
        // With no started activity, getNextStartedActivity gives null and this throws.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String alertMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Calls the service the way the app does and gives the answer as the app gets it. */
    static Object call(String method, String... namesAndValues) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        // Arguments come as name, value pairs, so their count must be even.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(Globals.WS_URL).call("http://tempuri.org/" + method, envelope);
        // The answer is what ksoap2 parses from the reply body, unchanged, so tests see the same
        // types the app would.
        return envelope.getResponse();
    }

    static String saveReport(String type, String lat, String lng, String details, String photo) throws Exception {
        // Files a report under registration reg-1 and reporter Ali with a fixed address; the reply
        // comes back as a string.
        return (String) call("SaveReport", "regid", "reg-1", "rtype", type, "rlatti", lat, "rlongi", lng,
                "raddress", "Jalan Kota, Taiping, Perak", "rdetails", details, "rname", "Ali", "rphoto", photo);
    }
}
