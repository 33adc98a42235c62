package co.lorrefen.study.trend1;

import android.os.Bundle;

/**
 * Drawer entry "About Us": shows the app's name and its link.
 */
public class AboutUsActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_about_us);
        setTitle("About Us");
    }
}
