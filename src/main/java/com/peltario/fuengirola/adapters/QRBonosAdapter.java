/*
 * Shows a list of bonos, each as a QR bitmap built from the item's qr string, with the owner's
 * name, the item id and a "N de M" counter. On the first row a button fetches a fresh QR from the
 * web service on a background thread and redraws it on the main thread. A per-holder
 * CountDownTimer shows the remaining validity through procesoContador. For most bonos it counts
 * down minutes from the item or response; for BN0005 and BN0004 it counts down to an expiry
 * timestamp and holds the refresh button disabled until then. The context must be a
 * QrBonoActivity, since it is cast for runOnUiThread and isDestroyed.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.QrBonoActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Bono;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetQrBonoApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QRBonosAdapter extends RecyclerView.Adapter<QRBonosAdapter.QRBonosViewHolder> {

    public Context context;
    public LayoutInflater layoutInflater;
    public List<Bono> recyclerList;
    public Resources resources;
    /**
     * Bono type code shared by every row. When it equals BN0005 or BN0004, the rows use
     * getQrBonoApiV2 and the expiry-timestamp countdown, and the refresh button stays disabled
     * until that countdown finishes.
     */
    public String idBono;

    public QRBonosAdapter(Context context, List<Bono> recyclerList, String idBono) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
        this.idBono = idBono;
    }
    @Override
    public QRBonosAdapter.QRBonosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_qr_bono, parent, false);
        return new QRBonosAdapter.QRBonosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QRBonosAdapter.QRBonosViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    /**
     * Cancels the holder's countdown before the view is reused. Otherwise the old timer would keep
     * writing the previous item's remaining time into txtValido of a row that now shows another
     * item.
     */
    @Override
    public void onViewRecycled(QRBonosAdapter.QRBonosViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.cTimer != null) {
            holder.cTimer.cancel();
        }
    }

    public class QRBonosViewHolder extends RecyclerView.ViewHolder {

        private Bitmap bmQr = null;
        private ImageView imgQr;
        private Button btnQR;
        private Button btnEnviar;
        private TextView txtinfo;
        private TextView txtNumero;
        private TextView txtCiudadano;
        private TextView txtValido;
        private ProgressBar cargando;
        private ConstraintLayout constraintValidez;
        /**
         * One timer per holder. bindTo and the refresh callback both cancel any running timer
         * before starting another, so only one countdown at a time drives this holder's txtValido.
         */
        CountDownTimer cTimer = null;


        public QRBonosViewHolder(View itemView) {
            super(itemView);
            imgQr = itemView.findViewById(R.id.img_qr);
            txtinfo = itemView.findViewById(R.id.txt_info);
            txtNumero = itemView.findViewById(R.id.txt_numero);
            txtCiudadano = itemView.findViewById(R.id.txt_ciudadano);
            btnQR = itemView.findViewById(R.id.btn_qr);
            btnEnviar = itemView.findViewById(R.id.btn_email);
            cargando = itemView.findViewById(R.id.cargando);
            constraintValidez = itemView.findViewById(R.id.constraint_valido);
            txtValido = itemView.findViewById(R.id.txt_valido);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The countdown is cancelled on detach only when the hosting QrBonoActivity is
                    // already destroyed. A row that merely scrolls out keeps its timer until
                    // onViewRecycled cancels it.
                    if (cTimer != null && ((QrBonoActivity) context).isDestroyed()) {
                        cTimer.cancel();
                    }
                }
            });
        }

        /**
         * Builds the QR from the stored item data, fills the texts, sets which buttons show, wires
         * the two click handlers and restarts the validity countdown from the item's own validezQR
         * or fechaExpiracion.
         */
        public void bindTo(Bono item, Resources resources, int position) {

            // Items whose tipoQr is interbus are encoded with generateQrBus, all others with
            // generateQr, both as a square of anchoQr by anchoQr. A null tipoQr makes equals throw
            // here.
            if (item.tipoQr.equals("interbus")) {
                bmQr = Funciones.generateQrBus(item.qr, QrBonoActivity.anchoQr, QrBonoActivity.anchoQr);
            } else {
                bmQr = Funciones.generateQr(item.qr, QrBonoActivity.anchoQr, QrBonoActivity.anchoQr);
            }
            // For the two codes the refresh button starts dimmed to 30% alpha and disabled. Only
            // the expiry countdown's onFinish sets it back to full alpha and enabled.
            if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                btnQR.setAlpha(0.3f);
                btnQR.setEnabled(false);
            }
            imgQr.setImageBitmap(bmQr);
            cargando.setVisibility(View.GONE);
            // The counter is one-based: position 0 in a 3-item list reads "1 de 3".
            txtinfo.setText((position + 1) + " de " + recyclerList.size());
            txtNumero.setText("id: " + item.idBono);
            txtCiudadano.setText(item.nombreCiudadano + " " + item.apellidosCiudadano);

            // Only the first row shows the refresh button, and the share button is hidden on every
            // row. Both visibilities are set on each bind because holders are reused across
            // positions.
            if (position == 0) {
                btnQR.setVisibility(View.VISIBLE);
                btnEnviar.setVisibility(View.GONE);
            } else {
                btnQR.setVisibility(View.GONE);
                btnEnviar.setVisibility(View.GONE);
            }

            btnQR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cargando.setVisibility(View.VISIBLE);
                    // The web service call runs on a new thread, off the main thread. Its result
                    // comes back through runOnUiThread because views may only be changed on the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RespuestaGetQrBonoApi qr = null;
                            if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                                qr = WSRest.getQrBonoApiV2(context, item.idBono);
                            } else {
                                qr = WSRest.getQrBonoApi(context, item.idBono);
                            }

                            // Copied to a local that is never reassigned so the anonymous Runnable
                            // can capture it.
                            RespuestaGetQrBonoApi finalQr = qr;
                            ((QrBonoActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null error means success. The returned qr string replaces
                                    // bmQr, which the share handler also reads. On error, only the
                                    // server's error_mensaje is toasted and the old bitmap stays.
                                    if (finalQr.error == null) {
                                        if (item.tipoQr.equals("interbus")) {
                                            bmQr = Funciones.generateQrBus(finalQr.qr, QrBonoActivity.anchoQr, QrBonoActivity.anchoQr);
                                        } else {
                                            bmQr = Funciones.generateQr(finalQr.qr, QrBonoActivity.anchoQr, QrBonoActivity.anchoQr);
                                        }
                                        imgQr.setImageBitmap(bmQr);
                                        if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                                            btnQR.setAlpha(0.3f);
                                            btnQR.setEnabled(false);
                                        }
                                        // A validez of 0 hides the validity box. Otherwise the
                                        // previous timer is cancelled first, so two countdowns
                                        // never write to txtValido at once.
                                        if (finalQr.validez != 0) {
                                            constraintValidez.setVisibility(View.VISIBLE);
                                            if (cTimer != null) {
                                                cTimer.cancel();
                                            }
                                            if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                                                Date exp = Funciones.dateTimeStringToDate(finalQr.fechaExpiracion);
                                                Date fecha = new Date();
                                                Log.wtf("prueba", "actual: " + Funciones.dateToWSString(fecha));
                                                Log.wtf("prueba", "expiracion: " + Funciones.dateToWSString(exp));
                                                // Remaining time is the expiry minus now. For
                                                // example, an expiry 90 s ahead gives 90000 ms,
                                                // displayed as 1:30 and then one second lower on
                                                // each tick.
                                                long milliseconds = exp.getTime() - fecha.getTime();
                                                cTimer = new CountDownTimer(milliseconds, 1000) {
                                                    public void onTick(long millisUntilFinished) {
                                                        procesoContador(millisUntilFinished, txtValido);
                                                    }

                                                    public void onFinish() {
                                                        btnQR.setAlpha(1f);
                                                        btnQR.setEnabled(true);
                                                    }
                                                }.start();
                                            } else {
                                                // validez is in minutes: 5 gives 5 * 60000 = 300000
                                                // ms, counted down in 1000 ms steps and shown from
                                                // 5:00. Nothing changes when it ends.
                                                cTimer = new CountDownTimer(finalQr.validez * 60000, 1000) {
                                                    public void onTick(long millisUntilFinished) {
                                                        procesoContador(millisUntilFinished, txtValido);
                                                    }

                                                    public void onFinish() {
                                                    }
                                                }.start();
                                            }
                                        } else {
                                            constraintValidez.setVisibility(View.GONE);
                                        }
                                    } else {
                                        Toast.makeText(context, finalQr.error_mensaje, Toast.LENGTH_SHORT).show();
                                    }
                                    cargando.setVisibility(View.GONE);
                                }
                            });
                        }
                    }).start();
                }
            });

            // Saves bmQr to a timestamp-named file in the public Downloads directory and offers it
            // through a send chooser, with the item's nombre as text. If writing fails, the
            // IOException is only logged and the chooser still receives the file's URI.
            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "QR Bono");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, item.nombre);
                    String sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

                    // Names have one-second resolution, so two shares in the same second map to
                    // the same path. Any existing file is therefore deleted before it is created
                    // again.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_H_mm_ss", Locale.getDefault());
                    String currentDateandTime = sdf.format(new Date());
                    String fileName = sdCard + currentDateandTime + "_QR_Bono.jpg";
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.delete();
                    FileOutputStream fOut;
                    try {
                        // createNewFile returns false when the file already exists, and in that
                        // case nothing is written.
                        if (file.createNewFile()) {
                            fOut = new FileOutputStream(file);
                            bmQr.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.close();
                        }
                    } catch (IOException e) {
                        Log.wtf("prueba", "Error al guardar");
                    }

                    Uri bmpUriFromPath = Uri.fromFile(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUriFromPath);
                    context.startActivity(Intent.createChooser(shareIntent, "choose one"));
                }
            });


            // Cancels the timer left by whatever item this holder showed before. A fresh one is
            // then started from the bound item's own validity data, not from any earlier refresh
            // response.
            if (cTimer != null) {
                cTimer.cancel();
            }
            if (item.validezQR != 0) {
                constraintValidez.setVisibility(View.VISIBLE);

                if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                    Date exp = Funciones.dateTimeStringToDate(item.fechaExpiracion);
                    Date fecha = new Date();
                    Log.wtf("prueba", "ahora: " + Funciones.dateToWSString(fecha));
                    Log.wtf("prueba", "expiracion: " + Funciones.dateToWSString(exp));

                    long milliseconds = exp.getTime() - fecha.getTime();
                    cTimer = new CountDownTimer(milliseconds, 1000) {
                        public void onTick(long millisUntilFinished) {
                            procesoContador(millisUntilFinished, txtValido);
                        }

                        public void onFinish() {
                            btnQR.setAlpha(1f);
                            btnQR.setEnabled(true);
                        }
                    }.start();
                } else {
                    cTimer = new CountDownTimer(item.validezQR * 60000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            procesoContador(millisUntilFinished, txtValido);
                        }

                        public void onFinish() {

                        }
                    }.start();
                }
            } else {
                constraintValidez.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats remaining milliseconds as minutes:seconds, padding the seconds to two digits and
     * leaving the minutes unbounded. For example, 125000 ms gives 125 s, that is 2 min and 5 s,
     * shown as 2:05; 3725000 ms gives 62:05. Fractions of a second are dropped by the integer
     * division.
     */
    public void procesoContador(long millisUntilFinished, TextView txtValido) {
        int segundos = (int) (millisUntilFinished / 1000);
        int minutos = segundos / 60;
        segundos = segundos % 60;
        if (segundos >= 10) {
            txtValido.setText(minutos + ":" + segundos);
        } else {
            txtValido.setText(minutos + ":0" + segundos);
        }
    }
}
