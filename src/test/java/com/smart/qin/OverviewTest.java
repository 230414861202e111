/*
 * Tests the site overview screen and the museum map. HD_OverView shows one of two HTML pages from
 * the installed database in a WebView, switched by two tabs that swap their own images. On the
 * traffic tab a navigation view appears; its intent carries coordinates, which switch to the
 * latest GPS fix once one arrives through the location client. The map screen shows map.png in a
 * zoomable PhotoView.
 */
package com.smart.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.publics.HD_PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OverviewTest extends AppTestBase {

    /**
     * Returns the resource id the ImageView's current drawable was built from, so tab states can
     * be compared as drawables.
     */
    private static int image(HD_OverView overview, int id) {
        return shadowOf(((ImageView) overview.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwapPagesAndNavigationStartsFromTheLatestFix() throws Exception {
        installDatabase();
        // Kept as a controller so the screen can be destroyed at the end, to check that location
        // updates stop.
        ActivityController<HD_OverView> controller = Robolectric.buildActivity(HD_OverView.class).setup();
        HD_OverView overview = controller.get();
        WebView web = overview.findViewById(R.id.textView_display_text);
        String database = "file:///" + HD_PublicClass.RESOURCE_PATH + "/database/";
        assertEquals(database + "c_overview.html", shadowOf(web).getLastLoadedUrl());
        View navigation = overview.findViewById(R.id.map);
        assertEquals(View.GONE, navigation.getVisibility());

        overview.findViewById(R.id.over_but_trafic).performClick();
        assertEquals(database + "c_traffic.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(R.drawable.jianjie2, image(overview, R.id.over_but_over));
        assertEquals(R.drawable.jiaotong2, image(overview, R.id.over_but_trafic));
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(text(R.string.app_traffic), ((TextView) overview.findViewById(R.id.top_title)).getText());

        // Before any fix, the URI holds both coordinate pairs written with six decimals.
        navigation.performClick();
        Intent navi = nextStarted(overview);
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertTrue(navi.getDataString().contains("39.915291,116.403857"));
        assertTrue(navi.getDataString().contains("34.390329,109.287044"));

        // The fix goes to Android's GPS provider. The LocationClient stub turns it into a
        // BDLocation on the main looper, so the looper is idled before the next click; 34.384 then
        // appears as 34.384000.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.384);
        fix.setLongitude(109.273);
        LocationManager locations = (LocationManager) overview.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        navigation.performClick();
        assertTrue(nextStarted(overview).getDataString().contains("34.384000,109.273000"));

        // Returning to the overview tab reloads the first page, restores both tab images and hides
        // navigation again.
        overview.findViewById(R.id.over_but_over).performClick();
        assertEquals(database + "c_overview.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(R.drawable.jianjie1, image(overview, R.id.over_but_over));
        assertEquals(R.drawable.jiaotongyi, image(overview, R.id.over_but_trafic));
        assertEquals(View.GONE, navigation.getVisibility());

        // Destroying the screen must stop its location client, whose stop removes the GPS listener
        // and leaves no update listener behind.
        controller.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapIconOpensTheZoomableMuseumMap() throws Exception {
        installDatabase();
        HD_OverView overview = start(HD_OverView.class, null);
        overview.findViewById(R.id.top_map).performClick();
        Intent opened = nextStarted(overview);
        assertEquals(HD_MapActivity.class.getName(), opened.getComponent().getClassName());

        // The click only records the intent, so the map screen is started on its own to check its
        // content.
        HD_MapActivity map = start(HD_MapActivity.class, null);
        LinearLayout holder = map.findViewById(R.id.lin);
        // The PhotoView is the last child in the lin layout, and its bitmap must be decoded from
        // map.png in the database folder.
        ImageView photo = (ImageView) holder.getChildAt(holder.getChildCount() - 1);
        assertEquals("uk.co.senab.photoview.PhotoView", photo.getClass().getName());
        assertEquals(HD_PublicClass.RESOURCE_PATH + "/database/map.png",
                shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromPath());
        assertEquals("秦始皇帝陵博物院导览图", ((TextView) map.findViewById(R.id.top_title)).getText());
        map.findViewById(R.id.top_back).performClick();
        assertTrue(map.isFinishing());
    }
}
