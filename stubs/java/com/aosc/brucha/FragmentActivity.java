// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: a title bar
// with a settings button above the apps' fragment containers.
package com.aosc.brucha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.DeviceInfo;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.aosc.brucha.registration.Resources;
import com.aosc.brucha.registration.SettingsDialog;
import com.prilano.R;

public abstract class FragmentActivity extends Activity {

    protected DeviceInfo info;
    private boolean titleEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brucha_activity);
        info = DeviceInfoSingleton.getInstance().getDeviceInfo();
        findViewById(R.id.brucha_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingsDialog().show(getFragmentManager(), "settings");
            }
        });
        findViewById(R.id.brucha_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleEditable) askUserName();
            }
        });
        if (savedInstanceState == null) setFragment();
    }

    protected abstract void setFragment();

    public void setTitleEditable(boolean editable) {
        titleEditable = editable;
    }

    /** Saves the new name on this device and on the server, and shows it in the title. */
    private void askUserName() {
        final EditText edit = new EditText(this);
        edit.setText(info.user_name);
        new AlertDialog.Builder(this)
                .setTitle("Your name")
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = edit.getText().toString().trim();
                        if (name.isEmpty()) return;
                        DeviceInfoSingleton.getInstance().setUserName(name);
                        API.prepareRequest("SetUserName").putParam("user_id", info.user_id)
                                .putParam("user_name", name).execute();
                        ((TextView) findViewById(R.id.brucha_title)).setText(Resources.welcome + ", " + name + "!");
                        setTitleEditable(name.matches("[0-9]+"));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
