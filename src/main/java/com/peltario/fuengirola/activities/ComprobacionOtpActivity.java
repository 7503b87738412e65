/*
 * Runs a phone check by one-time SMS code. The user confirms a mobile number, the server sends a
 * code, and the typed code is checked before the activity returns RESULT_OK or RESULT_CANCELED to
 * its caller. Intent extras supply the entity, number, operation id and whether the number is
 * already verified; when it is, the phone step is skipped and a code is sent at once. Network
 * calls run on plain threads and post their results back with runOnUiThread. A 30-second countdown
 * throttles resend requests, and an SMS Retriever receiver opens the system consent screen when a
 * matching message arrives.
 */
package com.peltario.fuengirola.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;

public class ComprobacionOtpActivity extends AppCompatActivity {

    private ConstraintLayout cargando;
    private ConstraintLayout constraintTelefono;
    private EditText etTelefono;
    private Button btnContinuar;
    private ConstraintLayout constraintCodigo;
    private EditText etCodigo;
    private Button btnValidar;
    private TextView txtNuevoCodigo;
    private Pie mPie;
    private Toolbar toolbar;
    /**
     * Countdown that gates the resend link. It stays null until the first successful send and is
     * kept so onDestroy can cancel it.
     */
    private CountDownTimer cTimer = null;
    /**
     * True until a send succeeds. It picks the initial send call, which passes the typed number,
     * over the resend call, which does not.
     */
    private boolean primeraPeticion = true;
    private boolean movilVerificado = false;
    /**
     * Counts the countdowns started by cargaTemporizador; once it passes 3 the resend link stays
     * disabled.
     */
    private int intentosEnvio=0;

    private String numeroMovil;
    private String idEntidad;
    private String operationId;

    /**
     * Handles SMS Retriever broadcasts. On a success status it hands the consent intent to
     * smsResultLauncher so the system asks the user to share the message; other status codes fall
     * through the switch and are ignored.
     */
    private final BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (smsRetrieverStatus.getStatusCode()) {

                    case CommonStatusCodes.SUCCESS:
                        // Get consent intent
                        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                        try {
                            smsResultLauncher.launch(consentIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                }
            }
        }
    };

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. When the user grants consent, the callback only writes a log
     * entry.
     */
    ActivityResultLauncher<Intent> smsResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Log.wtf("prueba", "mensaje recibido");
                }
            }
        }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprobacion_otp);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, "Validación OTP");

        constraintTelefono = (ConstraintLayout) findViewById(R.id.constraint_telefono);
        etTelefono = (EditText) findViewById(R.id.et_telefono);
        btnContinuar = (Button) findViewById(R.id.btn_continuar);
        constraintCodigo = (ConstraintLayout) findViewById(R.id.constraint_codigo);
        etCodigo = (EditText) findViewById(R.id.et_codigo);
        btnValidar = (Button) findViewById(R.id.btn_validar);
        txtNuevoCodigo = (TextView) findViewById(R.id.txt_nuevo_codigo);
        cargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);

        idEntidad = getIntent().getStringExtra("idEntidad");
        numeroMovil = getIntent().getStringExtra("numeroMovil");
        operationId = getIntent().getStringExtra("operationId");
        movilVerificado = getIntent().getBooleanExtra("movilVerificado", false);

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

        // The receiver is exported but accepts broadcasts only from senders holding
        // SmsRetriever.SEND_PERMISSION; onDestroy unregisters it.
        registerReceiver(this.smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);

        // Prefills the number because enviarSMS reads this field for the first send, even when the
        // phone step is hidden.
        etTelefono.setText(numeroMovil);

        if(movilVerificado){
            constraintTelefono.setVisibility(View.GONE);
            constraintCodigo.setVisibility(View.VISIBLE);
            enviarSMS();
        } else {
            constraintTelefono.setVisibility(View.VISIBLE);
            constraintCodigo.setVisibility(View.GONE);
        }


        txtNuevoCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarSMS();
            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number keeps the user on the phone step with no message.
                if(!Funciones.stringNullOrEmpty(etTelefono.getText().toString())){
                    constraintTelefono.setVisibility(View.GONE);
                    constraintCodigo.setVisibility(View.VISIBLE);
                    enviarSMS();
                }
            }
        });

        btnValidar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Funciones.stringNullOrEmpty(etCodigo.getText().toString())){
                    validarSMSCode(etCodigo.getText().toString());
                }
            }
        });
    }

    /**
     * Sends or resends the code off the main thread. On error "0" it switches later calls to
     * resend and starts a 30000 ms countdown. Any other code shows the server's message, and a
     * null response shows a generic error; neither changes the resend link.
     */
    public void enviarSMS(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaGenericaApi respuesta;
                if(primeraPeticion) {
                    respuesta = WSRest.enviarCodigoSMS(ComprobacionOtpActivity.this, idEntidad,
                            etTelefono.getText().toString(), operationId, null);
                } else {
                    respuesta = WSRest.reenviarCodigoSMS(ComprobacionOtpActivity.this, idEntidad,
                            operationId, null);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(respuesta!=null){
                            if(respuesta.error.equals("0")){
                                primeraPeticion = false;
                                cargaTemporizador(30000);
                                Toast.makeText(ComprobacionOtpActivity.this, "Se ha enviado el mensaje", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ComprobacionOtpActivity.this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ComprobacionOtpActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Shows the loading overlay and checks the code on a worker thread. Error "0" finishes with
     * RESULT_OK, and "3303" only shows the message so the user can try another code. Any other
     * code, or a null response, finishes with RESULT_CANCELED.
     */
    public void validarSMSCode(String codigo){
        cargando.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaGenericaApi respuesta = WSRest.autenticarCiudadanoSMS(ComprobacionOtpActivity.this,
                        idEntidad, codigo, operationId, codigo);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargando.setVisibility(View.GONE);
                        if(respuesta!=null){
                            if(respuesta.error.equals("0")){
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if(respuesta.error.equals("3303")){
                                Toast.makeText(ComprobacionOtpActivity.this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ComprobacionOtpActivity.this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(ComprobacionOtpActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();

                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Disables the resend link and counts down in one-second ticks before enabling it again.
     * Because the check is intentosEnvio<=3, four countdowns can start (counts 0 to 3); the fifth
     * successful send disables the link with the max-attempts text instead.
     */
    public void cargaTemporizador(long temporizador){
        if(intentosEnvio<=3) {
            txtNuevoCodigo.setEnabled(false);
            intentosEnvio++;
            cTimer = new CountDownTimer(temporizador, 1000) {
                public void onTick(long millis) {
                    // millis is the time left. For 29500 ms, seconds becomes 29 and minutes 0,
                    // giving "Espere 0:29"; 5000 ms takes the else branch and is padded to "Espere
                    // 0:05".
                    int seconds =  (int) (millis / 1000);
                    int minutes = seconds / 60;
                    seconds     = seconds % 60;

                    if(seconds>=10){
                        txtNuevoCodigo.setText("Espere " + minutes + ":" + seconds);
                    } else {
                        txtNuevoCodigo.setText("Espere " + minutes + ":0" + seconds);
                    }
                }
                public void onFinish() {
                    txtNuevoCodigo.setEnabled(true);
                    txtNuevoCodigo.setText("Le enviamos uno nuevo");
                }
            };
            cTimer.start();
        } else {
            txtNuevoCodigo.setEnabled(false);
            txtNuevoCodigo.setText("Número máximo de intentos alcanzado");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate and stops any pending countdown so its ticks
        // no longer touch the views.
        unregisterReceiver(this.smsVerificationReceiver);
        primeraPeticion = true;
        if(cTimer!=null)
            cTimer.cancel();
    }

}
