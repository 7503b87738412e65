/*
 * Builds a footer button as a custom view. The constructor reads an icon, a label, an active flag,
 * a lock flag and a nuevos string from XML attributes, then init inflates view_boton_pie and
 * applies them. A tap on the inner btn_layout is forwarded with callOnClick to any listener set on
 * the BotonPie itself, which is how Pie wires navigation. setActive toggles enabled state and
 * opacity on the layout, icon and label, and getActive lets callers check that flag before acting.
 */
package com.peltario.fuengirola.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.peltario.fuengirola.R;

public class BotonPie extends CoordinatorLayout {

    // Atributos
    private Context context;
    private Drawable icon;
    private String nuevos;
    private String text;
    private Boolean active;
    private Boolean candado;

    public BotonPie(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);

        this.context = context;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BotonPie, 0, 0);
        try{
            // Índices de R.styleable.BotonPie
            icon = AppCompatResources.getDrawable(context, attributes.getResourceId(3, -1));
            text = attributes.getString(4);
            active = attributes.getBoolean(1, true);
            candado =  attributes.getBoolean(2, false);
            nuevos = attributes.getString(0);
        } finally {
            attributes.recycle();
        }
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.view_boton_pie, this);

        ConstraintLayout layout = findViewById(R.id.btn_layout);
        ImageView img_candado = findViewById(R.id.img_candado);
        AppCompatImageView img_icono = findViewById(R.id.img_icono);
        TextView txt_texto = findViewById(R.id.txt_texto);

        // The lock image is shown only when the candado attribute is true, and it defaults to
        // false.
        if (candado){
            img_candado.setVisibility(VISIBLE);
        } else {
            img_candado.setVisibility(GONE);
        }

        img_icono.setImageDrawable(icon);
        txt_texto.setText(text);
        // setActive runs after the icon and label are assigned, so it dims the values that were
        // just set.
        setActive(active);

        // This forwarding listener stays installed while the button is inactive; setActive
        // disables the layout, and Pie also checks getActive before navigating.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BotonPie.this.callOnClick();
            }
        });

    }

    public void setActive(boolean activo){
        active = activo;
        ConstraintLayout layout = findViewById(R.id.btn_layout);
        ImageView img_icono = findViewById(R.id.img_icono);
        TextView txt_texto = findViewById(R.id.txt_texto);

        layout.setEnabled(active);
        img_icono.setEnabled(active);
        txt_texto.setEnabled(active);

        // The inactive state dims icon and text to 0.35 alpha; the active state restores full
        // opacity.
        if(!active){
            img_icono.setAlpha((float)0.35);
            txt_texto.setAlpha((float)0.35);
        } else {
            img_icono.setAlpha((float)1.0);
            txt_texto.setAlpha((float)1.0);
        }
    }

    // Devuelve el estado de activación del botón
    public boolean getActive(){
        return this.active;
    }

}
