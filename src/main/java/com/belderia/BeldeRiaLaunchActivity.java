/*
 * Asks the server for the menu headers in the device's language, hands the raw answer to
 * BeldeRiaFragmentActivity and closes itself; when the request fails it shows the error and stays
 * open.
 */
package com.belderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.aosc.brucha.registration.API;

import java.util.Locale;

/**
 * Start of the app: fetches the text headers, then opens the menu with them and finishes.
 */
public class BeldeRiaLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lang value is the bare language code of the default locale, such as en, with no
        // country part.
        API.prepareRequest("GetGdHeaders")
                .putParam("lang", Locale.getDefault().getLanguage())
                .downloadString(new API.ApiListener<String>() {
                    @Override
                    public void loadComplete(String gdHeaders) {
                        Results results = new Results();
                        results.response = gdHeaders;
                        // The answer travels unparsed inside a Serializable Results under the key
                        // result.
                        startActivity(new Intent(BeldeRiaLaunchActivity.this, BeldeRiaFragmentActivity.class)
                                .putExtra("result", results));
                        finish();
                    }

                    @Override
                    public void loadError(String error) {
                        Toast.makeText(BeldeRiaLaunchActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
