/*
 * Builds a menu button as a custom view. The constructor reads XML attributes into fields, then
 * init inflates view_boton_menu and pushes those fields into it through setActive and setBoton.
 * The inner view_principal layout receives taps and, only while active, forwards them with
 * callOnClick, so a listener registered on the BotonMenu itself fires. Active state is shown as
 * full or 40% opacity, and the icon is tinted with the same color as the label. setIcono can later
 * replace that icon with an SVG loaded from a URL.
 */
package com.peltario.fuengirola.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ahmadrosid.svgloader.SvgLoader;
import com.peltario.fuengirola.R;

public class BotonMenu extends CoordinatorLayout {

    // Atributos
    private Context context;
    private Boolean active;
    private String text;
    private Drawable icon;
    private int colorIcono;
    private int backgroundResId;


    public BotonMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BotonMenu, 0, 0);
        try {
            // Holds a color value read with getColor, with the white color resource as default;
            // setBoton later passes it to setBackgroundColor.
            backgroundResId = attributes.getColor(R.styleable.BotonMenu_ColorDeFondo,getResources().getColor(R.color.blanco));
            icon = attributes.getDrawable(R.styleable.BotonMenu_Icono);
            // A missing Icono attribute falls back to ic_home, so setBoton gets a drawable to wrap
            // and tint.
            if (icon == null)
                icon = getResources().getDrawable(R.drawable.ic_home);
            colorIcono = attributes.getColor(R.styleable.BotonMenu_ColorIcono,getResources().getColor(R.color.colorPrimary));
            text = attributes.getString(R.styleable.BotonMenu_Text);
            active = attributes.getBoolean(R.styleable.BotonMenu_Activo, true);

        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws; every value
            // needed later has already been stored in a field.
            attributes.recycle();
        }

        // init runs last because it reads the fields filled above.
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.view_boton_menu, this);
        ConstraintLayout layout = findViewById(R.id.view_principal);
        // setActive must come after inflate because it looks up view_principal in the inflated
        // layout.
        setActive(active);

        setBoton(backgroundResId, colorIcono, icon, text);
    }

    public void setBoton(int colorFondo, int colorIcono, Drawable icono, String texto){
        ConstraintLayout layout = findViewById(R.id.view_principal);
        ImageView img_icono = findViewById(R.id.img_icono);
        TextView txt_nombre = findViewById(R.id.txt_nombre);

        // Texto
        setText(texto);
        // Fondo
        layout.setBackgroundColor(colorFondo);
        // Color del texto
        txt_nombre.setTextColor(colorIcono);
        // Imagen
        Drawable drawableIcono = DrawableCompat.wrap(icono).mutate();
        // The drawable is wrapped and mutated first so that this button gets its own drawable
        // state, and the tint does not spread to other users of the same icon resource.
        DrawableCompat.setTint(drawableIcono, colorIcono);
        img_icono.setImageDrawable(drawableIcono);

    }

    // Funciones

    public void setActive(boolean activo){
        active = activo;
        ConstraintLayout layout = findViewById(R.id.view_principal);
        if(active){
            layout.setAlpha((float)1);
            setClickable(true);
            layout.setClickable(true);
            layout.setEnabled(true);
            // The listener sits on the inner layout, so a tap there is passed on to the
            // BotonMenu's own click listener; removing it in the inactive branch stops that
            // forwarding.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotonMenu.this.callOnClick();
                }
            });
        } else {
            layout.setAlpha((float)0.4);
            setClickable(false);
            layout.setClickable(false);
            layout.setEnabled(false);
            layout.setOnClickListener(null);
        }
    }

    public void setText(String string){
        TextView txt = findViewById(R.id.txt_nombre);
        txt.setText(string);
        // The label is shown upper-cased whatever the input, e.g. "Inicio" shows as "INICIO".
        txt.setAllCaps(true);
    }

    public void setIcono(Activity activity, String url){
        ImageView imageView = findViewById(R.id.img_icono);
        // The SVG goes into the same ImageView that setBoton filled, so it replaces the tinted
        // icon, and the tint is not applied again.
        SvgLoader.pluck()
                .with(activity)
                .setPlaceHolder(0, R.drawable.ic_imagen)
                .load(url, imageView);
    }

    // Devuelve el estado de activación del botón
    public boolean getActive(){
        return this.active;
    }
    
}
