/*
 * Base class for the Robolectric tests. Before each test it starts a content server over the
 * stubs/content folder, points the app's static paths and server address at it, and resets the
 * state values; after each test it stops the server. The helpers download and unpack zip packages
 * into the resource folder, start activities with extras, build extras from key/value pairs, run
 * the main looper until a condition holds, and read the next started activity, the latest toast
 * and string resources.
 */
package com.smart.qin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.smart.publics.HD_PublicClass;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Points the app at a fresh external storage folder and at the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ContentServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        // A new server is built over stubs/content for each test, so no test sees another test's
        // server.
        server = new ContentServer(new File("stubs/content"));
        // Both paths are reassigned, because DATABASE_PATH was derived from RESOURCE_PATH only
        // once, when HD_PublicClass loaded.
        HD_PublicClass.RESOURCE_PATH = Environment.getExternalStorageDirectory() + "/Qin_Res07";
        HD_PublicClass.DATABASE_PATH = HD_PublicClass.RESOURCE_PATH + "/database/qin.db";
        HD_PublicClass.ADD_NET = server.url();
        // Static fields keep their values between tests in one JVM, so values a test changes are
        // reset here. CurrentLanguage is not reset, which is why tests that change it restore it
        // themselves.
        HD_PublicClass.IN = 1;
        HD_PublicClass.TYPE = "1";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fetches DIR/name.zip from the stand-in and unpacks it under RESOURCE_PATH/folder. */
    protected void install(String dir, String name, String folder) throws Exception {
        // The download goes to a temporary file outside the resource folder before it is unpacked.
        File zip = File.createTempFile("zip_" + name, ".zip");
        // The URL is server/DIR/name.zip; for example, installDatabase fetches SHOW/database.zip
        // and unpacks it into RESOURCE_PATH/database/, the folder DATABASE_PATH points into.
        try (InputStream in = new URL(server.url() + "/" + dir + "/" + name + ".zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        HD_PublicClass.unZip(zip.getPath(), HD_PublicClass.RESOURCE_PATH + "/" + folder + "/");
    }

    protected void installDatabase() throws Exception {
        install("SHOW", "database", "database");
    }

    protected static <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() drives the activity through create, start and resume, so the returned activity
        // is visible and its onCreate work has run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Bundle extras(Object... pairs) {
        Bundle bundle = new Bundle();
        // Arguments alternate between key and value. Integer values go in as ints and all others
        // as strings, so extras("NAME", "x", "NUM", 4) yields one string and one int. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                bundle.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return bundle;
    }

    /** Runs the main looper and its clock until the condition holds, as background work posts back. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up with an AssertionError after 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Advancing the main looper's clock by 10 ms runs posted and delayed messages, and the
            // sleep gives background threads real time to post theirs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    protected static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities, and it returns null when there are none left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(int resId) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(resId);
    }
}
