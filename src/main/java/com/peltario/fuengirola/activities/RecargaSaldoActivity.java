/*
 * Shows the card's current virtual balance and lets the user pick a top-up amount in steps of 5.
 * onCreate binds the views, hides the loading overlay and calls cargaSaldo, which fetches the
 * balance off the main thread and writes it into txtSaldo. The plus and minus buttons read and
 * rewrite the number in etSaldo directly, so that text is the only holder of the chosen amount.
 * Back navigation is gated by backPermitido.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSaldoTarjetaApi;

public class RecargaSaldoActivity extends BaseActivity {

    private TextView etSaldo;
    private Button btnMenos;
    private Button btnMas;
    private Button btnRecargar;
    private ConstraintLayout cargando;
    private TextView txtSaldo;

    private Pie mPie;
    private Toolbar toolbar;

    private String saldo;

    /**
     * When false, onBackPressed swallows the back key.
     */
    private Boolean backPermitido = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);

        setContentView(R.layout.activity_recarga_saldo);
        mPie = Pie.getPie(this);

        toolbar = Toolbar.getToolbar(this, getString(R.string.recargar_saldo));

        etSaldo = (TextView)findViewById(R.id.et_saldo);
        btnRecargar = (Button)findViewById(R.id.btn_recargar);
        cargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);
        txtSaldo = (TextView) findViewById(R.id.txt_saldo_actual);
        btnMenos = (Button)findViewById(R.id.btn_menos_unidades);
        btnMas = (Button)findViewById(R.id.btn_mas_unidades);

        cargando.setVisibility(View.GONE);
        cargaSaldo();

        btnRecargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds 5 only while the value is below 100: 95 becomes 100, 97 becomes 102, and at
                // 100 the press does nothing. The text must parse as an int, or parseInt throws
                // NumberFormatException.
                if(Integer.parseInt(etSaldo.getText().toString()) <100){
                    etSaldo.setText(String.valueOf(Integer.parseInt(etSaldo.getText().toString())+5));
                }
            }
        });

        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subtracts 5 only while the value is above 5: 10 becomes 5, and 5 stays, so for
                // multiples of 5 the lowest amount is 5.
                if(Integer.parseInt(etSaldo.getText().toString()) > 5){
                    etSaldo.setText(String.valueOf(Integer.parseInt(etSaldo.getText().toString())-5));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(backPermitido) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the card's current virtual balance, fetched as SolicitarPagoActivity does.
     */
    public void cargaSaldo(){
        // The overlay stays visible until the UI-thread callback hides it, whether the request
        // succeeded or not.
        cargando.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The web request runs on a worker thread so the main thread is not blocked. The
                // result is final so the inner Runnable can capture it.
                final RespuestaSaldoTarjetaApi r = WSRest.getSaldoTarjetaApi(RecargaSaldoActivity.this, SplashActivity.ciudadano.getIdTarjeta());
                // Views may only be changed on the main thread, so the result is handed back
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargando.setVisibility(View.GONE);
                        // A null response or a set error field both end in the generic error toast
                        // and leave saldo and txtSaldo unchanged.
                        if (r != null && r.error == null) {
                            saldo = r.saldoVirtual;
                            txtSaldo.setText(saldo + "€");
                        } else {
                            Toast.makeText(RecargaSaldoActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
