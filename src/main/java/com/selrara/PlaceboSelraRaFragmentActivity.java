/*
 * The activity's setFragment puts a new AppMenuFragment into the network_users_value container,
 * the container the menu's own screens later replace. Unlike those transactions, it adds no
 * back-stack entry.
 */
package com.selrara;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.aosc.brucha.FragmentActivity;
import com.prilano.R;

public class PlaceboSelraRaFragmentActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setFragment() {
        Fragment fragment = new AppMenuFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.network_users_value, fragment).commit();
    }
}
