/*
 * Static helpers shared across the app: date parsing and formatting in several fixed patterns,
 * conversion between Base64 text, bytes and bitmaps, barcode and QR rendering with ZXing, price
 * and euro formatting, Firebase topic subscription, notifications, calendar events, password
 * checks, AES encryption and SHA-256 hashing. The class keeps no state of its own beyond the date
 * formatters, which most date helpers reuse. Other members read or reset globals in
 * VariablesGlobales.DatosGenerales and SplashActivity, or sync lists into the offline DB and close
 * it afterwards. Image downloads either block the caller or run on a new thread and hand the
 * bitmap back to the UI thread.
 */
package com.peltario.fuengirola.funciones;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.peltario.fuengirola.DBOffline.DB;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.utils.FechaUtils;
import com.peltario.fuengirola.webservices.modelos.Contenido;
import com.peltario.fuengirola.webservices.modelos.Seccion;

import cz.msebera.android.httpclient.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Funciones {

    /**
     * Day/month/year pattern read and written by dateToString and stringToDate; none of these
     * formatters is given a locale or time zone, so they use the device defaults.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Used both to write dates for the web service in dateToWSString and to parse them back in
     * WSStringToDate2, so the two stay symmetric.
     */
    private static final DateFormat DATETIME_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Both patterns come from FechaUtils; WSStringToDate and stringToDate2 parse with them.
     */
    private static final DateFormat DATECOMPLETE_FORMAT = FechaUtils.yyyyMMddHHmmss;
    private static final DateFormat yyyy_MM_dd_FORMAT = FechaUtils.yyyy_MM_dd;

    //fecha
    public static final SimpleDateFormat ddMMyyyyHHmmss = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Uses dots between the time fields; dateTimeStringToDate does not use this field and parses
     * colons instead.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss.SSS");

    /**
     * Base64 text becomes bytes and then a bitmap; invalid Base64 throws IllegalArgumentException,
     * which is caught and turned into null, and bytes that are not an image make BitmapFactory
     * return null.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Inverse of stringToFecha: day-month-year with 24-hour time.
     */
    public static String fechaToString(Date fecha) {
        return ddMMyyyyHHmmss.format(fecha);
    }

    /**
     * Input at or under 500000 bytes is returned as given, in whatever format it had. Each pass
     * decodes, scales both sides to 80% (about 64% of the pixels) and re-encodes as PNG, where the
     * quality 100 argument is ignored because PNG is lossless. Example: 1000x800 becomes 800x640,
     * then 640x512, until the PNG fits.
     */
    public static byte[] imagenTratada(byte[] datos) {

        // Reduce la imagen al 80% hasta que ocupe 500000 bytes o menos
        while (datos.length > 500000) {
            Bitmap bm = BitmapFactory.decodeByteArray(datos, 0, datos.length);
            Bitmap bm2 = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 0.8), (int) (bm.getHeight() * 0.8), true);
            ByteArrayOutputStream byteStream2 = new ByteArrayOutputStream();
            bm2.compress(Bitmap.CompressFormat.PNG, 100, byteStream2);
            datos = byteStream2.toByteArray();
        }
        return datos;
    }

    /**
     * Drops only the last character, e.g. "12,50" becomes "12,5"; an empty string makes substring
     * throw StringIndexOutOfBoundsException.
     */
    public static String formateoDecimales(String decimales) {

        return decimales.substring(0, decimales.length() - 1);
    }

    public static boolean stringNullOrEmpty(String s) {

        // trim makes whitespace-only strings count as empty too.
        boolean isNullOrEmpty = (s == null || s.trim().isEmpty());

        return isNullOrEmpty;
    }

    /**
     * Upper-cases the first character only and leaves the rest, so "samsung" becomes "Samsung";
     * null, empty or blank input comes back as given.
     */
    public static String stringFirstCase(String s) {
        if (Funciones.stringNullOrEmpty(s) || s.length() == 0) {
            return s;
        } else {
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
    }

    /**
     * The channel "channel-01" is registered on each call; registering an existing id again does
     * not add a second channel. NotificationChannel needs API 26 or later. The id from createID
     * keeps notifications posted in different seconds apart, while two in the same second replace
     * each other. setAutoCancel(false) keeps the notification after it is tapped.
     */
    public static void showNotification(Context context, String title, String text, int icon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("channel-01", "Notificaciones",
                NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(false);
        manager.notify(createID(), notification.build());
    }

    /**
     * Digits of day of month, hour, minute and second form the id; the largest, day 31 at
     * 23:59:59, gives 31235959, which fits in an int. The same value comes back each month.
     */
    public static int createID() {
        Date now = new Date();
        int notificationMillis = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        return notificationMillis;
    }

    /**
     * Inserts into calendar id 1 an event starting at inicioEvento that repeats daily until
     * finEvento, formatted with FechaUtils.yyyyMMdd for the RRULE. DURATION is set instead of
     * DTEND, which the calendar provider requires for recurring events. The insert needs calendar
     * write permission, and the returned uri is discarded.
     */
    public static void creaEvento(Context context, String evento, String descipcionEvento, Date inicioEvento, Date finEvento) {
        int calID = 1;

        String fin = FechaUtils.yyyyMMdd.format(finEvento);
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, inicioEvento.getTime());
        values.put(CalendarContract.Events.TITLE, evento);
        values.put(CalendarContract.Events.DESCRIPTION, descipcionEvento);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        String rule = "FREQ=DAILY;UNTIL=" + fin;
        values.put(CalendarContract.Events.RRULE, rule);
        values.put(CalendarContract.Events.DURATION, "+P1H");
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        cr.insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /**
     * Manufacturer (first letter capitalised by stringFirstCase) and model, joined by one space.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return Funciones.stringFirstCase(manufacturer) + " " + model;
    }

    public static String dateToString(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Returns null after printing the stack trace when parsing fails; the other string-to-date
     * helpers below follow the same pattern. DateFormat parsing is lenient by default, so an
     * out-of-range field such as day 32 rolls into the next month rather than failing.
     */
    public static Date stringToDate(String date) {
        try {
            return DATE_FORMAT.parse(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    public static Date stringToFecha(String date) {
        try {
            return ddMMyyyyHHmmss.parse(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always two decimals with thousands grouping, using the separators of the device locale, then
     * the euro sign with no space. In a Spanish locale 1234.5 becomes "1.234,50€". DecimalFormat
     * rounds HALF_EVEN.
     */
    public static String formatoMoneda(BigDecimal cantidad) {
        DecimalFormatSymbols custom = DecimalFormatSymbols.getInstance(Locale.getDefault());
        DecimalFormat formatter = new DecimalFormat("#,##0.00", custom);

        return formatter.format(cantidad) + "\u20ac";
    }

    /**
     * A new formatter is built on each call; the text must have a literal 'T', colon-separated
     * time and milliseconds.
     */
    public static Date dateTimeStringToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subtracts exactly 3600000 ms, so daylight-saving changes are not taken into account.
     */
    public static Date sustraerUnaHora(Date fecha) {
        long UNA_HORA = (1 * 60 * 60 * 1000);
        return new Date(fecha.getTime() - UNA_HORA);
    }

    /**
     * The positive button's listener does nothing; AlertDialog still dismisses the dialog when the
     * button is pressed.
     */
    public static void mostrarDialogProximamente(Context context) {

        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.proximamente)
                .setMessage(R.string.disponible_proximamente)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                    }

                })
                .show();
    }

    /**
     * Returns true as soon as any network known to ConnectivityManager reports CONNECTED. That
     * state alone does not show that a given server can be reached. Reading network state needs
     * the ACCESS_NETWORK_STATE permission.
     */
    public static boolean checkConexionInternet(Context context) {
        boolean conectado = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        for (int i = 0; i < networks.length; i++) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
            if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                conectado = true;
                break;
            }
        }
        return conectado;
    }

    /**
     * null in gives null out; otherwise the same day-month-year-with-time text that
     * WSStringToDate2 reads back.
     */
    public static String dateToWSString(Date date) {
        if (date == null) {
            return null;
        } else {
            return DATETIME_FORMAT.format(date);
        }
    }

    /**
     * Parses with the FechaUtils full pattern, while WSStringToDate2 uses DATETIME_FORMAT, so each
     * accepts different text.
     */
    public static Date WSStringToDate(String date) {
        try {
            return DATECOMPLETE_FORMAT.parse(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    public static Date WSStringToDate2(String date) {
        try {
            return DATETIME_FORMAT.parse(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    public static Date stringToDate2(String date) {
        try {
            return yyyy_MM_dd_FORMAT.parse(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }
    public static Date stringToDate3(String date) {
        try {
            return FechaUtils.dd_MM_yyyy.parse(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subscription runs asynchronously, so the method returns before any call finishes. Only
     * successes are logged; failures pass silently. topic is final so the listener can capture it.
     */
    public static void suscribirTopicsCiudadano(ArrayList<String> listaTopics){

        for(int i =0; i < listaTopics.size(); i++){
            final String topic = listaTopics.get(i);
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("FCMTopic",  "Suscrito con exito: " + topic);
                        }
                    });
        }
    }

    public static void desuscribirTopicsCiudadano(ArrayList<String> listaTopics){

        for(int i=0; i<listaTopics.size();i++){
            final String topic = listaTopics.get(i);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("FCMTopic",  "Desuscrito con exito: " + topic);
                        }
                    });
        }
    }

    /**
     * Unlike the list version, logs on completion whether the task succeeded or failed.
     */
    public  static void suscribirTopic(final String topic){
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Suscrito con exito: " + topic;
                        if (!task.isSuccessful()) {
                            msg = "Error de suscripcion: " + topic;
                            Log.d("FCMTopic", msg);
                        } else {
                            Log.d("FCMTopic", msg);
                        }
                    }
                });
    }

    /**
     * Unsubscribes from a fixed list of six topic names, whatever the device had actually joined.
     */
    public static void desuscribirTodosTopics(){
        ArrayList<String> listaTopics = new ArrayList<String>();
        listaTopics.add("empadronados");
        listaTopics.add("noEmpadronados");
        listaTopics.add("estudiantes");
        listaTopics.add("trabajadores");
        listaTopics.add("turistas");
        listaTopics.add("topicPrueba");

        for(int i=0;i<listaTopics.size();i++){
            final String topic = listaTopics.get(i);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("FCMTopic",  "Desuscrito con exito: " + topic);
                        }
                    });
        }


    }

    /**
     * Shrinks the text to 12sp only when the toast exposes its default view. On recent Android
     * versions getView can return null for text toasts, and the default size then stays. The cast
     * assumes the first child of that view is a TextView.
     */
    public static void toast(Context context, String text) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        final LinearLayout layout = (LinearLayout) toast.getView();
        if (layout != null) {
            final TextView textView = (TextView) layout.getChildAt(0);
            textView.setTextSize(12);
        }
        toast.show();
    }

    /**
     * Encodes the value as Code 39 and copies the BitMatrix into an RGB_565 bitmap pixel by pixel,
     * black for set modules and white otherwise. Characters outside the Code 39 set make encode
     * throw IllegalArgumentException, which is caught, so the method returns null.
     */
    public static Bitmap generateBarcodeBitMap(String barcodeValue, int barcodeWidth, int barcodeHeight){
        BitMatrix bitMatrix;
        Bitmap bitmap = null;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        Code39Writer writer = new Code39Writer();
        try {
            bitMatrix = writer.encode(barcodeValue,
                    BarcodeFormat.CODE_39, barcodeWidth, barcodeHeight, hints);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // One setPixel per pixel, so a 500x500 code takes 250000 calls.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A zero width or height resets both to 500. High error correction lets the code be read with
     * part of it damaged or covered. ZXing sizes the matrix to at least the requested dimensions.
     * A WriterException is caught and yields null.
     */
    public static Bitmap generateQr(String barcodeValue, int qrWidth, int qrHeight){
        BitMatrix bitMatrix;
        Bitmap bitmap = null;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        if(qrWidth==0 | qrHeight==0){
            qrWidth=500;
            qrHeight=500;
        }
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        QRCodeWriter writer = new QRCodeWriter();
        try {
            bitMatrix = writer.encode(barcodeValue,
                    BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same as generateQr but with medium error correction, which can fit the same text into fewer
     * modules, so each module is drawn larger.
     */
    public static Bitmap generateQrBus(String barcodeValue, int qrWidth, int qrHeight){
        BitMatrix bitMatrix;
        Bitmap bitmap = null;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        if(qrWidth==0 | qrHeight==0){
            qrWidth=500;
            qrHeight=500;
        }
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        QRCodeWriter writer = new QRCodeWriter();
        try {
            bitMatrix = writer.encode(barcodeValue,
                    BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * ratio is the smaller of the two fits, capped at 1, so images only shrink and keep their
     * aspect ratio. Example: 1600x1200 with a maximum of 800 gives min(0.5, 0.667) = 0.5, so
     * 800x600; a 400x300 image stays 400x300.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(1f, Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight()));
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    /**
     * Caps both sides at 800 px, encodes as PNG and returns Base64 without line breaks;
     * StringToBitMap can decode the result back. flush on a ByteArrayOutputStream has no effect.
     */
    public static String bitmapToString(Bitmap bitmap){

        bitmap = scaleDown(bitmap, 800, true); //800 maxresolucion pero puede ser la que se quiera poner

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        String imageB64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        try {
            baos.flush();
        } catch (IOException e) {
            Log.d("imageUtils", "convert: " + e);
        }
        return imageB64;
    }

    /**
     * After non-digits are stripped, the value is read as a whole number of cents. Examples:
     * "1.234,50" gives "123450", then "1234.50 €"; "5" gives "0.05" and "45" gives "0.45", with no
     * euro sign in these two short branches. BigDecimal drops leading zeros, so "0075" ends as
     * "0.75". Input with no digits gives an empty string, which BigDecimal rejects with
     * NumberFormatException.
     */
    public static String formatearPrecio(String precio) {
        String resultado = "";

        BigDecimal parsedPrecio = new BigDecimal(limpiarDigitosNoValidos(precio));

        String sPrecio = String.valueOf(parsedPrecio);
        //1 digito


        if (sPrecio.length() == 1) {
            sPrecio.replace("0", "");
            return "0.0" + sPrecio;
        } else if (sPrecio.length() == 2) {
            sPrecio.replace("0", "");
            return "0." + sPrecio;
        } else {
            //separar decimales
            if (sPrecio.length() > 2) {
                String decimales = sPrecio.substring(sPrecio.length() - 2);
                sPrecio = sPrecio.substring(0, sPrecio.length() - 2);
                resultado = '.'+decimales+resultado;
            }
            resultado = sPrecio + resultado +" \u20ac";
        }


        return resultado;
    }

    /**
     * Keeps every character for which Character.isDigit is true, which includes non-ASCII digits.
     * null gives null, and text without digits gives "".
     */
    public static String limpiarDigitosNoValidos(String numero) {
        String digits = "";

        if (numero == null) {
            return null;
        } else {
            // Find digits in cleaningNumber string
            int size = numero.length();
            for (int i = 0; i < size; i++) {
                char c = numero.charAt(i);

                if (Character.isDigit(c)) {
                    digits += c;
                }
            }
        }
        return digits;
    }

    /**
     * Blocks while downloading, so it has to run off the main thread, where Android throws
     * NetworkOnMainThreadException. The base URL comes from getUrlImagenes with i, or with 0 when
     * i is -1. try-with-resources closes the stream and finally disconnects. Any failure returns
     * null.
     */
    public static Bitmap imagen(String nombreFichero, int i) {
        URL url = null;
        Bitmap foto = null;

        try {
            if (i != -1)
                url = new URL(VariablesGlobales.DatosGenerales.getUrlImagenes(i) + nombreFichero);
            else
                url = new URL(VariablesGlobales.DatosGenerales.getUrlImagenes(0) + nombreFichero);
            Log.wtf("prueba","url: " + url );
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream input = connection.getInputStream()) {
                foto = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
            return foto;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return foto;
    }

    /**
     * The download runs on a new thread, and the bitmap is set through runOnUiThread because views
     * may only be changed on the UI thread. ancho -1 maps to 0, as in imagen. On an exception
     * nothing is posted and the view keeps its image; a stream that does not decode posts null and
     * clears it.
     */
    public static void cargaImagen(final Activity activity, final String archivo, final ImageView imagen, final int ancho) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;

                try {
                    if (ancho == -1)
                        url = new URL(VariablesGlobales.DatosGenerales.getUrlImagenes(0) + archivo);
                    else
                        url = new URL(VariablesGlobales.DatosGenerales.getUrlImagenes(ancho) + archivo);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    final Bitmap bmp;
                    try (InputStream input = connection.getInputStream()) {
                        bmp = BitmapFactory.decodeStream(input);
                    } finally {
                        connection.disconnect();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagen.setImageBitmap(bmp);
                        }
                    });

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * ANDROID_ID is a per-device hex string that, since Android 8, also differs per app signing
     * key and user, and changes after a factory reset.
     */
    public static String getHardwareDeviceId(Context mContext) {
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * Resets the signed-in citizen, card and credentials held in memory, then removes the stored
     * id and password. commit writes synchronously, so the removal is on disk by the time this
     * returns.
     */
    public static void limpiaDatos(Context context){
        SplashActivity.ciudadano = null;
        SplashActivity.tarjeta = null;
        VariablesGlobales.DatosGenerales.setToken("");
        VariablesGlobales.DatosGenerales.setPASS_APP("");
        VariablesGlobales.DatosGenerales.setUSER_APP("");
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preferences_file), Context.MODE_PRIVATE).edit();
        editor.remove("idCiudadano");
        editor.remove("pass");
        editor.commit();
    }

    /**
     * A lookup result of 0 is treated as not stored, and the item is added. Any other value is
     * compared as milliseconds with fechaModificacion parsed by stringToFecha, and the item is
     * updated only when it is newer; an unparseable date skips it. An IOException affects only
     * that item, and the database is closed after the loop.
     */
    public static void actualizaContenidos(Context context, ArrayList<Contenido> contenidos, int id){
        DB db = new DB(context);
        for(Contenido c : contenidos){
            long existeContenido = db.encuentraContenido(c.idContenido);
            if(existeContenido==0){
                try {
                    db.addContenido(context,c,id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                Date cal = stringToFecha(c.fechaModificacion);
                if(cal != null && cal.getTime()>existeContenido){
                    try {
                        db.actualizaContenido(context,c,id,c.idContenido);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        db.cerrarBaseDeDatos();
    }

    /**
     * borrarBotones runs before the loop. Each section is then looked up: 0 means add, otherwise
     * it is updated only when the stored value is older than fecha.
     */
    public static void actualizaBotones(Context context, ArrayList<Seccion> secciones,long fecha){
        DB db = new DB(context);
        db.borrarBotones();
        for(Seccion s : secciones){
            long existeBoton = db.encuentraBoton(s.seccionId);
            if(existeBoton==0){
                try {
                    db.addBoton(context,s,fecha);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                if(existeBoton<fecha){
                    try {
                        db.actualizaBoton(context,s,s.seccionId,fecha);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        db.cerrarBaseDeDatos();
    }

    /**
     * The password is trimmed and then needs at least 8 characters, with an upper-case letter, a
     * lower-case letter, a digit and a symbol from caracteres. Any other character, including an
     * inner space, is rejected at once. Character checks follow Unicode, so letters such as Ñ
     * count. Each failure shows a toast and returns false.
     */
    public static boolean comprobarContrasena(String pass, Context context){
        if(TextUtils.isEmpty(pass)){
            Funciones.toast(context,"La contraseña está vacía");
            return false;
        }else {
            pass = pass.trim();
        }
        if(pass.length()<8){
            Funciones.toast(context,"La contraseña debe tener al menos 8 caracteres");
            return false;
        }
        boolean tieneLetraMayuscula = false, tieneLetraMinuscula=false,tieneNumero=false, tieneSimbolo=false;
        String caracteres = "¡!@#$%^&*()~`-=_+[]{}|:\";',./<>?¿€";

        for (final char c : pass.toCharArray()) {
            if      (Character.isUpperCase(c)) tieneLetraMayuscula = true ;
            else if (Character.isLowerCase(c)) tieneLetraMinuscula = true ;
            else if (Character.isDigit(c)) tieneNumero = true ;
            else {
                if (caracteres.indexOf(String.valueOf(c)) >= 0 ) {
                    tieneSimbolo = true ;
                }else{
                    Funciones.toast(context,"Algún caracter no es valido");
                    return false;
                }
            }
        }

        if(tieneLetraMayuscula&&tieneLetraMinuscula&&tieneNumero&&tieneSimbolo){
            return true;
        }else{
            List<String> mensajes = new ArrayList<>();
            String mensaje = "La contraseña debe contener al menos ";
            if(!tieneLetraMayuscula){
                mensajes.add("una mayúscula");
            }
            if(!tieneLetraMinuscula){
                mensajes.add("una minúscula");
            }
            if(!tieneNumero){
                mensajes.add("un número");
            }
            if(!tieneSimbolo){
                mensajes.add("un símbolo");
            }
            // Commas go before middle items and " y " before the last. Missing upper case and a
            // digit gives "una mayúscula y un número"; all four missing gives "una mayúscula, una
            // minúscula, un número y un símbolo".
            for(int i=0;i<mensajes.size();i++){
                if(i != 0 && i != mensajes.size()-1){
                    mensaje+=", ";
                }
                mensaje+=mensajes.get(i);
                if(i == mensajes.size()-2){
                    mensaje+=" y ";
                }
            }
            Toast.makeText(context,mensaje,Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Cifra un string en AES
     * @param password texto a cifrar
     * @return texto cifrado en Base64
     * @throws Exception si falla el cifrado
     */
    public static String encrypt(String password) throws Exception {
        // A bare "AES" transformation takes the provider's default mode and padding, and decrypt
        // relies on the same transformation and the key from generateKey to reverse it.
        // Base64.DEFAULT output may contain line breaks, which Base64.decode accepts.
        Key key = generateKey();
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, key);
        String encryptedValue = Base64.encodeToString(c.doFinal(password.getBytes("utf-8")),Base64.DEFAULT);
        return encryptedValue;
    }

    /**
     * Reverses encrypt: Base64-decode, decipher, then read the bytes as UTF-8. A different key or
     * altered input makes doFinal throw.
     */
    public static String decrypt(String hash) throws Exception {
        Key key = generateKey();
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decordedValue = Base64.decode(hash, Base64.DEFAULT);
        byte[] decValue = c.doFinal(decordedValue);
        String decryptedValue = new String(decValue, "utf-8");
        return decryptedValue;
    }

    /**
     * Key bytes come from a fixed string literal in the platform default charset. AES accepts only
     * 16, 24 or 32 key bytes, and any other length makes Cipher.init throw InvalidKeyException.
     */
    private static Key generateKey() throws Exception {
        Key key = new SecretKeySpec("PLACEHOLDER_AES_KEY_32_BYTES_XXX".getBytes(), "AES");
        return key;
    }

    /**
     * Null fields become empty strings so the concatenation cannot fail. Fields are joined with no
     * separator, so only the combined text affects the hash, not where one field ends.
     */
    public static String getHashUrlReservas(String idCiudadano,String documento, String nombre, String apellidos, String email){
        if(idCiudadano == null)
            idCiudadano="";
        if(documento == null)
            documento="";
        if(nombre == null)
            nombre="";
        if(apellidos == null)
            apellidos="";
        if(email == null)
            email="";
        String dato = idCiudadano.concat(documento).concat(nombre).concat(apellidos).concat(email);
        return getHashUrl(dato);
    }
    /**
     * A fixed suffix is appended before hashing, so whoever checks the hash has to append the same
     * suffix.
     */
    private static String getHashUrl(String dato){
        String clavePrivada = "HASH_SALT_PLACEHOLDER";
        return sha256(dato.concat(clavePrivada));
    }

    public static boolean checkConnectedServer(){
        return true;
    }

    /**
     * Returns the digest as 64 lowercase hex characters. 0xff & stops sign extension of negative
     * bytes, and toHexString drops the leading zero of bytes under 0x10, so byte 0x0a gives "a"
     * and is padded back to "0a". Returns null on any exception.
     */
    public static String sha256(String word)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(word.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
}
