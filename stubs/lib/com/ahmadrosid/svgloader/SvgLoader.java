// Stand-in for com.ahmadrosid:svgloader: fetches an SVG over HTTP on a worker thread and draws it with AndroidSVG.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SvgLoader {

    private Activity activity;
    private int errorImage;
    private int placeHolder;

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * placeHolder shows until the SVG arrives; errorImage, when not 0, replaces it if the SVG
     * can't be fetched or read.
     */
    public SvgLoader setPlaceHolder(int errorImage, int placeHolder) {
        this.errorImage = errorImage;
        this.placeHolder = placeHolder;
        return this;
    }

    public void load(final String url, final ImageView imageView) {
        if (placeHolder != 0) {
            imageView.setImageResource(placeHolder);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVG svg = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        svg = SVG.getFromInputStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | SVGParseException e) {
                    Log.w("SvgLoader", "SVG not loaded: " + url, e);
                }
                final SVG result = svg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageDrawable(new PictureDrawable(result.renderToPicture()));
                        } else if (errorImage != 0) {
                            imageView.setImageResource(errorImage);
                        }
                    }
                });
            }
        }).start();
    }
}
