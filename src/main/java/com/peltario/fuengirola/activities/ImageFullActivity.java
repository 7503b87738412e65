/*
 * Shows a set of images full screen in a swipeable pager, opened on the one the caller tapped. The
 * intent supplies an optional toolbar title, the image names and the URL of the selected image,
 * while the zoomable single-image view is hidden. getResizedBitmap scales a bitmap so its longer
 * side fits a limit and is used on orientation changes.
 */
package com.peltario.fuengirola.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.FullScreenImageAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Toolbar;

import java.util.ArrayList;

public class ImageFullActivity extends BaseActivity {
    private PhotoView imgFoto;
    private ViewPager viewPager;
    private String titulo;
    private String[] imagenes;
    private Toolbar toolbar;
    private String url;
    private Uri uri;
    private String uriImg;
    private Bitmap bmImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_image_full);

        imgFoto = (PhotoView) findViewById(R.id.img_full);
        viewPager = (ViewPager) findViewById(R.id.vw_pager);

        titulo = getIntent().getStringExtra("titulo");
        // The loop below iterates this array directly, so the intent must carry "imagenes".
        imagenes = getIntent().getStringArrayExtra("imagenes");
        uriImg = getIntent().getStringExtra("image");
        url = getIntent().getStringExtra("url");

        if (!Funciones.stringNullOrEmpty(titulo)) {
            toolbar = Toolbar.getToolbar(this, titulo);
        }

        ArrayList<String> imagenesString = new ArrayList<String>();
        for(String imgs : imagenes){
            imagenesString.add(imgs);
        }

        FullScreenImageAdapter adapter = new FullScreenImageAdapter(ImageFullActivity.this, imagenesString);
        // The pager is then positioned by the text after the last '/' in url, e.g.
        // ".../fotos/b.jpg" gives "b.jpg". url must be non-null, and a name not in the list makes
        // indexOf return -1.
        viewPager.setAdapter(adapter);
        // Opens on the tapped image, the one "url" ends with.
        viewPager.setCurrentItem(imagenesString.indexOf(url.substring(url.lastIndexOf('/') + 1)));

        imgFoto.setVisibility(View.GONE);
    }

    /**
     * Keeps the aspect ratio and sets the longer side to maxSize. With maxSize 1080, 2000x1000
     * gives ratio 2.0 and 1080x540, and 1000x2000 gives 540x1080. A square goes through the else
     * branch to 1080x1080. The int casts truncate the shorter side.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            imgFoto.setImageBitmap(getResizedBitmap(bmImage, MainActivity.screenHeight));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            imgFoto.setImageBitmap(getResizedBitmap(bmImage, MainActivity.screenWidth));
        }
    }
}
