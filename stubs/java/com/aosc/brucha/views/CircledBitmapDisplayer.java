// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: hands on to
// Universal Image Loader's circle displayer, or with (corner radius, margin) its rounded one.
package com.aosc.brucha.views;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircledBitmapDisplayer implements BitmapDisplayer {

    private final BitmapDisplayer displayer;

    public CircledBitmapDisplayer() {
        displayer = new CircleBitmapDisplayer();
    }

    public CircledBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
        displayer = new RoundedBitmapDisplayer(cornerRadiusPixels, marginPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        displayer.display(bitmap, imageAware, loadedFrom);
    }
}
