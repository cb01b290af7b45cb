/*
 * Builds the opening menu screen: setFragment packs the optional header response from the intent's
 * "result" extra and the inherited info object's user_id and user_name into arguments, then puts a
 * BeldeRiaMenuFragment into the main frame.
 */
package com.belderia;

import android.os.Bundle;

import com.aosc.brucha.FragmentActivity;
import com.aosc.brucha.fragments.MenuFragment;
import com.prilano.R;

public class BeldeRiaFragmentActivity extends FragmentActivity {
    @Override
    protected void setFragment() {
        Bundle bundle = new Bundle();
        Results result = (Results) getIntent().getSerializableExtra("result");
        if (result != null) bundle.putString("gdHeaders", result.response);
        bundle.putString("user_id", info.user_id);
        bundle.putString("user_name", info.user_name);
        final MenuFragment menuFragment = new BeldeRiaMenuFragment();
        menuFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.main_frame, menuFragment).commit();
    }
}
