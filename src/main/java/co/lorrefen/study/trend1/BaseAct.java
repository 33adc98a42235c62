package co.lorrefen.study.trend1;

import android.os.Bundle;

/**
 * Base for screens shown under the action bar, with the home button going up.
 */
public class BaseAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
