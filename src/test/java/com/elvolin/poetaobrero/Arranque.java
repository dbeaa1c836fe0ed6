package com.elvolin.poetaobrero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;
import android.widget.TabHost;

import com.elvolin.poetaobrero.beans.FrasesBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the app as Android does, and a tab as PrincipalTabHost's TabHost would, with the host as its parent. */
public final class Arranque {
	static final Class<?>[] TABS = { TabRestoActivity.class, TabFavoritosActivity.class, TabOdiadosActivity.class };
	static final int[] ETIQUETAS = { R.string.tab_resto_text, R.string.tab_favoritos_text, R.string.tab_odiados_text };

	private Arranque() {
	}

	public static PrincipalTabHost lanzaApp() {
		return Robolectric.buildActivity(PrincipalTabHost.class).setup().get();
	}

	static TabHost tabHost(PrincipalTabHost host) {
		return (TabHost) host.findViewById(android.R.id.tabhost);
	}

	static Intent intentDeTab(PrincipalTabHost host, int etiqueta) {
		return shadowOf(shadowOf(tabHost(host)).getSpecByTag(host.getString(etiqueta))).getContentAsIntent();
	}

	/** Each tab with one phrase on show: Resto holds 0 and 3, Favoritos 1, Odiados 2. */
	static Activity[] tresTabsConFrase() {
		guardaListas("0_3", "1", "2");
		PrincipalTabHost host = lanzaApp();
		Activity[] tabs = new Activity[3];
		for (int i = 0; i < 3; i++) {
			tabs[i] = tab(host, TABS[i].asSubclass(Activity.class), ETIQUETAS[i]).get();
			muestraFrase(tabs[i], 0);
		}
		return tabs;
	}

	public static <T extends Activity> ActivityController<T> tab(PrincipalTabHost host, Class<T> clase, int etiqueta) {
		ActivityController<T> tab = Robolectric.buildActivity(clase, intentDeTab(host, etiqueta)).setup();
		shadowOf(tab.get()).setParent(host);
		ShadowLooper.idleMainLooper();
		return tab;
	}

	/** Answers the tab's voice-data check as an engine would. */
	static void compruebaVoz(Activity tab, int resultado) {
		shadowOf(tab).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), resultado, null);
	}

	/**
	 * Picks a spinner row as a phone does, with one call of the tab's listener (Robolectric's
	 * setSelection fires it once at once and once more on layout).
	 */
	static void eligeFila(Activity tab, int fila) {
		Spinner spinner = tab.findViewById(R.id.spEligeFrase);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, fila, fila);
	}

	/** Picks a row and lets the 3-second countdown run out. */
	static void muestraFrase(Activity tab, int fila) {
		eligeFila(tab, fila);
		avanza(3100);
	}

	/** Stores the three lists as a FrasesBean does, before the app starts. */
	static void guardaListas(String resto, String favs, String odiadas) {
		prefs().edit().putString(FrasesBean.LISTA_RESTO, resto).putString(FrasesBean.LISTA_FAVS, favs)
				.putString(FrasesBean.LISTA_ODIADAS, odiadas).putInt("ultima_frase_id",
						RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.frases).length).commit();
	}

	/** The preferences that PrincipalTabHost hands to its FrasesBean. */
	static SharedPreferences prefs() {
		Context c = RuntimeEnvironment.getApplication();
		return c.getSharedPreferences(c.getString(R.string.nombre_fichero_prefs), Context.MODE_PRIVATE);
	}

	static void avanza(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
