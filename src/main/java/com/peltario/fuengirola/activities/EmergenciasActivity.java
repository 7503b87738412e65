/*
 * Shows the emergency screen: it plays a fade transition, inflates its layout and attaches the
 * shared footer and a toolbar titled with the emergency string, with no further logic.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

public class EmergenciasActivity extends BaseActivity {
    private Pie mPie;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_emergencias);
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.emergencias));
    }
}
