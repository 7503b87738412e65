/*
 * Base activity for map screens. It inflates the layout from getLayoutId, requests the
 * SupportMapFragment's map asynchronously, and adds a "Mapa" toolbar plus a tinted back button
 * that finishes the activity. Once the map arrives, subclasses draw their content in startDemo and
 * are told whether the activity is being restored. The layout must contain R.id.map and
 * R.id.btn_atras_mapa.
 */
package com.peltario.fuengirola.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.views.Toolbar;

public abstract class MapaBase extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    private boolean mIsRestore;
    private Toolbar toolbar;
    private ImageButton btnAtras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsRestore = savedInstanceState != null;
        // The layout has to be set before setUpMap, which looks up the map fragment by id inside
        // it.
        setContentView(getLayoutId());
        setUpMap();

        btnAtras = (ImageButton) findViewById(R.id.btn_atras_mapa);
        Drawable drawable = getDrawable(R.drawable.abc_ic_ab_back_material);
        // MULTIPLY tints the back arrow with the primary color.
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        btnAtras.setBackground(drawable);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Only the first map is kept, so startDemo runs once per activity instance.
        if (mMap != null) {
            return;
        }
        mMap = map;
        startDemo(mIsRestore);

    }

    private void setUpMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        toolbar = Toolbar.getToolbar(this, "Mapa");
    }


    /**
     * Returns null until onMapReady has run.
     */
    protected GoogleMap getMap() {
        return mMap;
    }

    protected int getLayoutId() {
        return R.layout.map;
    }

    protected abstract void startDemo(boolean isRestore);
}
