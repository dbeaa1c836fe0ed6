/*
 * Static helpers shared across screens: enabling and disabling buttons and image views, picking a
 * supported locale, checking whether an intent has a handler, deriving a device identifier,
 * vibrating and checking connectivity. State lives in public static fields (colours, supported
 * language codes, preferences and the last vibrator), so every caller sees the same values.
 * preferencias is not assigned in this class, so a caller must set it before anything reads it.
 */
package com.elvolin.poetaobrero.utilidades;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utilidades {
	/**
	 * Seven colour constants; valid indices are 0 to 6.
	 */
	public static int[] colores = { 
		      android.graphics.Color.GREEN,
		      android.graphics.Color.MAGENTA,
		      android.graphics.Color.RED,
		      android.graphics.Color.YELLOW,
		      android.graphics.Color.WHITE,
		      android.graphics.Color.GRAY,
		      android.graphics.Color.CYAN };
	
	/**
	 * Language codes that checkLocale accepts, compared against the bare language of the default
	 * locale.
	 */
	public static String[] locales = {"en","de","it","es"};
	public static SharedPreferences preferencias;
	public static Vibrator vibrador;
	public static final int CORTO = 50;
	public static final int LARGO = 500;

	/**
	 * Desactiva un Boton
	 * @param boton
	 */
	public static void desactivaBoton(Button boton){
		boton.setEnabled(false);
		boton.setClickable(false);
	}
	
	
	 
	/**
	 * Unlike desactivaBoton, this also hides the view; INVISIBLE keeps its space in the layout.
	 */
	public static void desactivaImageView(ImageView img){
		img.setEnabled(false);
		img.setClickable(false);
		img.setVisibility(View.INVISIBLE);
	}
	
	public static void activaImageView(ImageView img){
		img.setEnabled(true);
		img.setClickable(true);
		img.setVisibility(View.VISIBLE);
	}
	
	/**
	 *  Activa un boton
	 * @param boton
	 */
	public static void activaBoton(Button boton){
		boton.setEnabled(true);
		boton.setClickable(true);
	}

	public static Locale checkLocale(){
		// A language-only Locale makes toString return just the code: a de_DE default gives "de",
		// which matches and is returned, while fr_FR gives "fr", which matches nothing and falls
		// back to es_ES.
		Locale loc = new Locale(Locale.getDefault().getLanguage());
		for (int i = 0; i < locales.length; i++) {
			if(loc.toString().equals(locales[i])){
				return loc;
			}			
		}
		
		loc = new Locale("es", "ES");
		return loc;
	}
	
	
	public static boolean esLlamable(Intent intento, Activity activity) {
		final PackageManager administrador = activity.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the ones
		// startActivity can launch; the result is true if at least one matches.
		final List<ResolveInfo> lista = administrador.queryIntentActivities(
				intento, PackageManager.MATCH_DEFAULT_ONLY);
		return lista.size() > 0;
	}

	
	public static String getUniqueID(Context context) {
		 final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null identifier into the text "null", so the hashCode
			// calls below never get a null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ android.provider.Settings.Secure.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);

			// The most significant bits come from the Android ID hash, and the least significant
			// bits come from the device hash shifted into the upper half OR'd with the SIM serial
			// hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceId = deviceUuid.toString();
			return deviceId;
	}

	/**
	 * t is in milliseconds; CORTO (50) and LARGO (500) are the preset lengths. The vibrator is
	 * also kept in the static vibrador.
	 */
	public static void vibrar(Context ctx, int t) {
		 vibrador = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		 vibrador.vibrate(t); // tiempo en ms
	}	
	
	public static boolean esInternetAccesible(Context context) {
		boolean status = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, gives false.
		if (networkInfo != null && networkInfo.isConnected()) {
			status = true;
		}
		return status;
	}
	
	public static boolean hayFlashInstalado(Activity act){
		boolean existeFlash = false;
		// A null activity yields false; otherwise the check is whether a fixed component resolves
		// through esLlamable.
		if(act==null){
			existeFlash=false;			
		}else{
			Intent intent = new Intent();  
			intent.setComponent(new ComponentName ("com.adobe.flashplayer",    "com.adobe.flashplayer.FlashExpandableFileChooser")); 
			existeFlash = Utilidades.esLlamable(intent,act);
			 
		}
		return existeFlash;
	}
	
}
