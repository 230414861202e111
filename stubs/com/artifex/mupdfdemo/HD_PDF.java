/*
 * Stand-in for the MuPDF viewer activity (a renderer, not rebuilt): shows the book's name
 * (HD_PublicClass.PDF_NAME) and the path of the PDF it was given as the intent's data.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.smart.publics.HD_PublicClass;

public class HD_PDF extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(HD_PublicClass.PDF_NAME + "\n" + getIntent().getData().getPath());
        setContentView(text);
    }
}
