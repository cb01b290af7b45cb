// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: asks to
// confirm, then reports the user to the server.
package com.aosc.brucha.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.aosc.brucha.registration.Resources;

public class ReportFragment extends DialogFragment {

    public static ReportFragment newInstance(String userId) {
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(Resources.report_abuse + "?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        API.prepareRequest("ReportUser").putParam("user_id", getArguments().getString("user_id"))
                                .putParam("app_user_id", DeviceInfoSingleton.getInstance().getDeviceInfo().user_id)
                                .execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
