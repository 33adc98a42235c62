/*
 * Menu screen offering three entries into the test-series flow. Each entry starts a list screen
 * and passes a label for its title plus a fetchType extra. Free tests open TestDetailListActivity
 * in its paged freeTest mode; my and all test series open TestSeriesListActivity with myTest or
 * allTest. A launch happens only when Util.isInternetConnected reports a connection; otherwise the
 * tap does nothing here.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import co.lorrefen.study.trend1.util.Util;

public class TestSeriesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_series);
        setTitle("Test Series");
        showBackButton();

        RelativeLayout freeTestSeriesButton = findViewById(R.id.freeTestSeriesButton);
        RelativeLayout myTestSeriesButton = findViewById(R.id.myTestSeriesButton);
        RelativeLayout allTestSeriesButton = findViewById(R.id.allTestSeriesButton);

        freeTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TestSeriesActivity.this,TestDetailListActivity.class);
                intent.putExtra("label", "Free Test Series");
                // This exact string switches TestDetailListActivity into paging. No courseId is
                // passed, so that screen's courseId is empty.
                intent.putExtra("fetchType", "freeTest");
                if (Util.isInternetConnected(TestSeriesActivity.this)) {
                    startActivity(intent);
                }

            }
        });

        myTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSeriesActivity.this,TestSeriesListActivity.class);
                // TestSeriesListActivity sends this value with its request and falls back to
                // myTest when it is absent.
                intent.putExtra("fetchType", "myTest");
                intent.putExtra("label", "My Test Series");
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }

            }
        });

        allTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSeriesActivity.this,TestSeriesListActivity.class);
                intent.putExtra("fetchType", "allTest");
                intent.putExtra("label", "All Test Series");
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }

            }
        });

    }
}
