/*
 * Shows the test layout and, when the launching intent carries a data URI, logs that URI's encoded
 * path at debug level; without data it only shows the layout.
 */
package com.garvario.maxvideoplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class ActivityTest extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Intent intent=getIntent();
        Uri uri=intent.getData();
        if(uri!=null) {
            Log.d("hello",uri.getEncodedPath());
        }
    }
}
