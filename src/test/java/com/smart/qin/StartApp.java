package com.smart.qin;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.smart.publics.HD_PublicClass;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The README's start command: launches MainActivity as the launcher would, on a 1080 px wide
 * phone, with the content server stand-in, runs the intro to its end, waits for the first-run
 * database download and prints the home screen and the files that arrived. Not part of the tests.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Content server stand-in: " + HD_PublicClass.ADD_NET);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> new File(HD_PublicClass.DATABASE_PATH).exists());
        System.out.println("Home screen, screen width " + HD_PublicClass.SCREEN_WIDTH + " px:");
        int[] tiles = {R.id.main_anniu1, R.id.main_anniu2, R.id.main_anniu3, R.id.main_anniu4,
                R.id.main_anniu5, R.id.main_anniu6};
        for (int id : tiles) {
            ImageView tile = main.findViewById(id);
            System.out.println("  " + main.getResources().getResourceEntryName(id) + ": "
                    + tile.getLayoutParams().width + " x " + tile.getLayoutParams().height
                    + (tile.getVisibility() == View.VISIBLE ? ", shown" : ", hidden"));
        }
        System.out.println("Files under " + HD_PublicClass.RESOURCE_PATH + ":");
        list(new File(HD_PublicClass.RESOURCE_PATH), "  ");
    }

    private static void list(File dir, String indent) {
        for (File file : dir.listFiles()) {
            System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
            if (file.isDirectory()) {
                list(file, indent + "  ");
            }
        }
    }
}
