// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: the profile
// of the user in the "user_id" argument.
package com.aosc.brucha.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aosc.brucha.registration.API;
import com.aosc.brucha.search.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilano.R;

public class UserInfoFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.brucha_user_info, container, false);
        API.prepareRequest("GetUserInfo").putParam("user_id", getArguments().getString("user_id"))
                .execute(new API.ApiListener<User>() {
                    @Override
                    public void loadComplete(User user) {
                        ((TextView) view.findViewById(R.id.brucha_profile_name)).setText(user.username);
                        ((TextView) view.findViewById(R.id.brucha_profile_details)).setText(
                                user.age + ", " + user.city + ", " + user.country + ", " + user.language);
                        ImageLoader.getInstance().displayImage(user.avatar,
                                (ImageView) view.findViewById(R.id.brucha_profile_avatar));
                    }

                    @Override
                    public void loadError(String error) {
                        ((TextView) view.findViewById(R.id.brucha_profile_name)).setText(error);
                    }
                });
        return view;
    }
}
