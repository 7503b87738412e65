/*
 * Counts app launches in a private preferences file and shows a rating dialog once at least five
 * launches and five days since the first recorded launch have passed. app_launched updates the
 * counters on each call and passes its uncommitted editor to showRateDialog, so the button
 * handlers write through the same editor. Rate and No set a flag that stops all later counting;
 * Share and cancelling reset the count to zero, so the dialog can return after five more launches.
 */
package com.peltario.fuengirola.funciones;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.peltario.fuengirola.R;

public class AppRater {
	
	/**
	 * Name of the preferences file; the three keys below live inside it.
	 */
	private final static String PREFERENCES_KEY = "apprater";
	private final static String PREFERENCES_DONTSHOWAGAIN = "dontshowagain";
	private final static String PREFERENCES_LAUNCHCOUNT = "launch_count";
	private final static String PREFERENCES_DATEFIRSTLAUNCH = "date_firstlaunch";
	/**
	 * Both thresholds must be reached before the dialog appears.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 5;
	private final static int DAYS_UNTIL_PROMPT = 5;
	
	
	public static void app_launched(Context context){
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY, 0);
		// Once Rate or No has been pressed, nothing is counted or written again.
		if (prefs.getBoolean(PREFERENCES_DONTSHOWAGAIN, false)){
			return;
		}
		SharedPreferences.Editor prefsEdit = prefs.edit();
		// Incremented before the threshold check, so the fifth call is the first that can show the
		// dialog.
		long launch_count = prefs.getLong(PREFERENCES_LAUNCHCOUNT, 0) + 1;
		prefsEdit.putLong(PREFERENCES_LAUNCHCOUNT, launch_count);
		
		Long date_firstLaunch = prefs.getLong(PREFERENCES_DATEFIRSTLAUNCH, 0);
		
		// Zero means no first-launch time is stored yet, so the first call records the current
		// time and the day threshold counts from there.
		if (date_firstLaunch == 0){
			date_firstLaunch = System.currentTimeMillis();
			prefsEdit.putLong(PREFERENCES_DATEFIRSTLAUNCH, date_firstLaunch);
		}
		
		if (launch_count >= LAUNCHES_UNTIL_PROMPT){
			// The product is computed in int: 5 * 24 * 3600 * 1000 = 432,000,000 ms, which stays
			// in int range only up to 24 days.
			if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24 * 3600 * 1000){
				// The dialog is shown before the commit below, which saves the new count right
				// away; the button handlers commit their own changes later through the same
				// editor.
				showRateDialog(context, prefsEdit);
			}
		}
		
		prefsEdit.commit();
		
	}
	
	/**
	 * A null editor is allowed; the buttons still act, but nothing is persisted.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor){
		// The market scheme opens the store app; the web address serves as a fallback and as part
		// of the share text.
		final String urlAux = "market://details?id=" + mContext.getApplicationContext().getPackageName();
		final String urlMarket = "http://play.google.com/store/apps/details?id=" + mContext.getApplicationContext().getPackageName();
		final String textoCompartir = mContext.getString(R.string.apprater_share) + " " + urlMarket;
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
									.setTitle(R.string.apprater_title)
									.setMessage(R.string.apprater_message)
									.setPositiveButton(R.string.apprater_btnvalorar, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Rate marks the prompt as never to be shown again,
											// whatever happens with the store link.
											if (editor != null){
												editor.putBoolean(PREFERENCES_DONTSHOWAGAIN, true);
												editor.commit();
											}
											
											try {
												mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlAux)));
											} catch (ActivityNotFoundException e) {
												mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket)));
											}
											
											dialog.dismiss();
											
										}
									})
									.setNegativeButton(R.string.apprater_btnno, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (editor != null){
												editor.putBoolean(PREFERENCES_DONTSHOWAGAIN, true);
												editor.commit();
											}
											dialog.dismiss();
											
										}
									})
									.setNeutralButton(R.string.apprater_btncompartir, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (editor != null){
												// Share clears only the count; the first-launch date
												// stays in the past, so five more launches bring the
												// dialog back.
												editor.putLong(PREFERENCES_LAUNCHCOUNT, 0);
												editor.commit();
											}
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_SEND);
											intent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
											intent.setType("text/plain");
											mContext.startActivity(intent);
											
											dialog.dismiss();
											
										}
									})
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											// Back or a tap outside the dialog resets the count
											// like Share; the flag stays false.
											if (editor != null){
												editor.putLong(PREFERENCES_LAUNCHCOUNT, 0);
												editor.commit();
											}
											
										}
									})
									.create();
		
		alertDialog.show();
	}

}
