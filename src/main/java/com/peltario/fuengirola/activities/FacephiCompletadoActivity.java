/*
 * Shows the screen reached once facial verification is done and lets the user remove it. Tapping
 * the remove button opens a confirmation dialog. Confirming opens AutenticacionFacephiActivity,
 * tagged with this activity's name, and closes this screen, while cancelling only closes the
 * dialog.
 */
package com.peltario.fuengirola.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

public class FacephiCompletadoActivity extends AppCompatActivity {
    private Pie mPie;
    private Toolbar toolbar;

    private Button btnBaja;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facephi_completado);

        mPie = Pie.getPie(this);
        // The toolbar title is a fixed literal here, while the dialog's title and cancel label
        // come from string resources.
        toolbar = Toolbar.getToolbar(this, "Verificación facial");

        btnBaja = (Button) findViewById(R.id.btn_baja);

        btnBaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(FacephiCompletadoActivity.this);
                builder1.setTitle(getResources().getString(R.string.atencion));
                builder1.setMessage("¿Estás seguro de que deseas eliminar la verificación facial? Esta acción no se puede deshacer");
                builder1.setPositiveButton(
                        "Confirmar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent facephi = new Intent(FacephiCompletadoActivity.this, AutenticacionFacephiActivity.class);
                                // The "activity" extra carries this class's simple name as a plain
                                // string, and it is the only data handed to the next screen.
                                facephi.putExtra("activity","FacephiCompletadoActivity");
                                startActivity(facephi);
                                // finish() removes this screen from the back stack, so pressing
                                // Back on the next screen does not return here.
                                finish();
                            }
                        });
                builder1.setNegativeButton(
                        getResources().getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            // The empty handler only lets the button dismiss the dialog, leaving
                            // the verification untouched.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder1.show();
            }
        });
    }
}
