/*
 * Shows the card's virtual balance and lets the citizen turn a typed amount into a payment QR. The
 * balance is loaded on a background thread, and the amount field and generate button stay disabled
 * until it arrives. Typed text is limited by an input filter, then checked against the displayed
 * balance before a payment token is requested and QrPagoActivity is opened. The code relies on the
 * static SplashActivity.ciudadano set by the splash screen and closes when it is null. Worker
 * threads touch views only through runOnUiThread.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenerarTokenPagoVirtualApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSaldoTarjetaApi;

import java.util.Date;

public class SolicitarPagoActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Besides showing the balance, this view's text is the balance the click handler compares
     * against, after stripping "€" and whitespace.
     */
    private TextView txtSaldo;
    private Button btnGenerarQr,btnCerrar;
    private EditText etImporte;

    /**
     * Full-screen overlay shown only while the token request runs, separate from the small balance
     * spinner below.
     */
    private ConstraintLayout cargando;
    private ProgressBar cargandoSaldo;

    /**
     * onResume follows onCreate, so on first display the balance is requested twice; afterwards it
     * is refreshed each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cargandoSaldo.setVisibility(View.GONE);
        if(SplashActivity.ciudadano!=null){

            cargaSaldo();
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_pago);
        toolbar = Toolbar.getToolbar(this,getString(R.string.solicitar_qr));
        txtSaldo = (TextView) findViewById(R.id.txt_saldo);
        btnGenerarQr = (Button) findViewById(R.id.btn_generar);
        btnCerrar = (Button) findViewById(R.id.btn_cerrar);
        etImporte = (EditText) findViewById(R.id.et_importe);
        cargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);
        cargandoSaldo = (ProgressBar) findViewById(R.id.cargando_saldo);
        cargando.setVisibility(View.GONE);
        cargandoSaldo.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the balance's space in the layout while it is unknown.
        txtSaldo.setVisibility(View.INVISIBLE);

        cargaSaldo();

        // Builds the text the edit would produce and rejects it unless it matches up to 10 integer
        // digits plus an optional dot with at most 2 decimals; the empty string also matches, so
        // the field can be cleared. Example: with "12.3" present, typing "45" would give "12.345",
        // three decimals, so the insertion is dropped.
        InputFilter filtroImporte = new InputFilter() {

            final int maxDigitsBeforeDecimalPoint=10;
            final int maxDigitsAfterDecimalPoint=2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder(dest);
                builder.replace(dstart, dend, source
                        .subSequence(start, end).toString());
                if (!builder.toString().matches(
                        "(([0-9]{1})([0-9]{0,"+(maxDigitsBeforeDecimalPoint-1)+"})?)?(\\.[0-9]{0,"+ maxDigitsAfterDecimalPoint +"})?"

                )) {
                    // For a deletion that would leave invalid text, returning the removed range
                    // puts the characters back. Example: deleting the dot from "1234567890.5"
                    // would give "12345678905", 11 integer digits, so the dot is restored.
                    if(source.length()==0)
                        return dest.subSequence(dstart, dend);
                    return "";
                }

                // Returning null accepts the edit as typed.
                return null;
            }
        };

        etImporte.setFilters(new InputFilter[] { filtroImporte });

        btnGenerarQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text "." is excluded before parsing because Double.parseDouble would throw
                // on it; an amount such as "0.00" parses to 0 and gets the same "enter an amount"
                // message.
                if(!Funciones.stringNullOrEmpty(etImporte.getText().toString()) && !etImporte.getText().toString().equals(".") &&
                        Double.parseDouble(etImporte.getText().toString().replaceAll("[€\\s]",""))!=0){
                    // The filter allows ".5" and "5." while typing, so a leading or trailing dot
                    // is rejected only here.
                    if(!etImporte.getText().toString().startsWith(".") &&
                            !etImporte.getText().toString().endsWith(".")){
                        // Example: amount "25.5" against a balance text "30€" compares 25.5 <=
                        // 30.0, so the request goes ahead; an amount above the balance shows the
                        // insufficient-balance message.
                        if(Double.parseDouble(etImporte.getText().toString().replaceAll("[€\\s]",""))<=
                                Double.parseDouble(txtSaldo.getText().toString().replaceAll("[€\\s]",""))){

                            cargando.setVisibility(View.VISIBLE);
                            // The web call runs off the main thread, while the overlay set just
                            // before blocks the screen until one of the branches below hides it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final RespuestaGenerarTokenPagoVirtualApi r =
                                            WSRest.generarTokenPagoVirtualApi(
                                                    SplashActivity.ciudadano.getIdCiudadano(),
                                                    etImporte.getText().toString().replaceAll("[€\\s]","").replace(",","."));

                                    if(r!=null){
                                        if(r.error==null){

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cargando.setVisibility(View.GONE);
                                                }
                                            });
                                            // The validity passed on is one hour from the local
                                            // clock; Date is lenient, so 23:30 becomes 00:30 of
                                            // the next day.
                                            Date date = new Date();
                                            date.setHours(date.getHours() + 1);

                                            // The next screen receives the token, the same cleaned
                                            // amount string that was sent, and the formatted
                                            // expiry.
                                            Intent i = new Intent(SolicitarPagoActivity.this,QrPagoActivity.class);
                                            i.putExtra("qr",r.token);
                                            i.putExtra("importe",etImporte.getText().toString().replaceAll("[€\\s]","").replace(",","."));
                                            i.putExtra("fechaValidez",Funciones.dateToWSString(date));
                                            startActivity(i);
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cargando.setVisibility(View.GONE);
                                                    Toast.makeText(SolicitarPagoActivity.this, r.error_mensaje, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }else{
                                        // A null response means no usable reply, so a generic
                                        // error is shown.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cargando.setVisibility(View.GONE);
                                                Toast.makeText(SolicitarPagoActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }else{
                            Toast.makeText(SolicitarPagoActivity.this, getResources().getString(R.string.saldo_insuficiente), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(SolicitarPagoActivity.this, getResources().getString(R.string.importe_no_valido), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SolicitarPagoActivity.this, getResources().getString(R.string.introduce_un_importe), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The field and button are disabled and dimmed to 0.3 alpha before the request. Only the
     * success branch re-enables them, so after an error no amount can be checked against an
     * unknown balance.
     */
    private void cargaSaldo(){
        cargandoSaldo.setVisibility(View.VISIBLE);
        etImporte.setEnabled(false);
        etImporte.setAlpha(0.3f);
        btnGenerarQr.setEnabled(false);
        btnGenerarQr.setAlpha(0.3f);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ciudadano is checked again on the worker thread because it is a static field
                // shared with other screens.
                if(SplashActivity.ciudadano!=null){
                    final RespuestaSaldoTarjetaApi r =
                            WSRest.getSaldoTarjetaApi(SolicitarPagoActivity.this,SplashActivity.ciudadano.getIdTarjeta());

                    if(r!=null){
                        if(r.error==null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtSaldo.setVisibility(View.VISIBLE);
                                    cargandoSaldo.setVisibility(View.GONE);
                                    // The "€" suffix added here is what the click handler strips
                                    // before parsing.
                                    txtSaldo.setText(r.saldoVirtual+"€");
                                    etImporte.setEnabled(true);
                                    etImporte.setAlpha(1.0f);
                                    btnGenerarQr.setEnabled(true);
                                    btnGenerarQr.setAlpha(1.0f);
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cargandoSaldo.setVisibility(View.GONE);
                                    Toast.makeText(SolicitarPagoActivity.this, r.error_mensaje, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargandoSaldo.setVisibility(View.GONE);
                                Toast.makeText(SolicitarPagoActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else{
                    finish();
                }
            }
        }).start();
    }
}
