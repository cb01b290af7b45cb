// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: its
// Application starts the image loader, speech, the server address and this device's user.
package com.aosc.brucha;

import android.app.Application;

import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.aosc.texttospeech.TTS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilano.R;

public class BruchaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        TTS.init(this);
        API.setServerUrl(getString(R.string.api_url));
        DeviceInfoSingleton.getInstance().init(this);
    }
}
