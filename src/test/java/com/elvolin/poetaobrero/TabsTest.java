/*
 * Tests the three tab activities: a phrase appears in two halves over a countdown, and votes move
 * phrases between lists. The tests also cover the share and mail intents and the options menu.
 * Tabs come from Arranque under one PrincipalTabHost, and time moves only when the main looper is
 * idled. Phrases come from R.array.frases, where "#%#" separates the first half from the second.
 * Vote results are checked against the bean in a tab's intent or against a FrasesBean that rereads
 * the preferences.
 */
package com.elvolin.poetaobrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvolin.poetaobrero.beans.FrasesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Read once per test instance; the helpers below split these entries on "#%#".
	 */
	private final String[] frases = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.frases);

	private static String texto(Activity tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private String inicio(int frase) {
		// For example, "Nueva uno#%#fin uno" gives "Nueva uno", and fin gives "fin uno".
		return frases[frase].split("#%#")[0];
	}

	private String fin(int frase) {
		return frases[frase].split("#%#")[1];
	}

	private static FrasesBean bean(Activity tab) {
		// The bean that the tab received from the host's intent extra "frasesBean".
		return (FrasesBean) tab.getIntent().getSerializableExtra("frasesBean");
	}

	@Test
	public void muestraLaFraseEnDosMitadesYPasaALaSiguiente() {
		PrincipalTabHost host = Arranque.lanzaApp();
		TabRestoActivity resto = Arranque.tab(host, TabRestoActivity.class, R.string.tab_resto_text).get();
		View otra = resto.findViewById(R.id.bOtra);
		// Before any row is picked, the tab shows a loading text and Otra is disabled.
		assertEquals("Cargando la lista de frases...", texto(resto, R.id.tvPrimera));
		assertFalse(otra.isEnabled());

		int ultima = frases.length - 1;
		Arranque.eligeFila(resto, ultima);
		// Ten milliseconds is enough for the first half to show.
		Arranque.avanza(10);
		assertEquals(inicio(ultima), texto(resto, R.id.tvPrimera));
		String cuenta = texto(resto, R.id.tvContador);
		Arranque.avanza(1000);
		// Each second adds ". " to the counter text.
		assertEquals(cuenta + ". ", texto(resto, R.id.tvContador));
		assertFalse(otra.isEnabled());
		// By 3.1 seconds the countdown has ended: the second half shows with a trailing newline,
		// and Otra becomes enabled.
		Arranque.avanza(2100);
		assertEquals(fin(ultima) + "\n", texto(resto, R.id.tvSegunda));
		assertTrue(otra.isEnabled());

		// After the last phrase, Otra wraps around to phrase 0.
		otra.performClick();
		assertEquals(inicio(0), texto(resto, R.id.tvPrimera));
	}

	@Test
	public void votarEnRestoPasaLaFraseAFavoritosUOdiados() {
		PrincipalTabHost host = Arranque.lanzaApp();
		TabRestoActivity resto = Arranque.tab(host, TabRestoActivity.class, R.string.tab_resto_text).get();
		Arranque.muestraFrase(resto, 0);

		// Bien sends phrase 0 to Favoritos, and phrase 1 shows at once.
		resto.findViewById(R.id.imagenBien).performClick();
		assertEquals(resto.getString(R.string.txt_toast_frase_a_favoritos), ShadowToast.getTextOfLatestToast());
		assertEquals(inicio(1), texto(resto, R.id.tvPrimera));
		// Each vote waits for a full countdown, as muestraFrase does.
		Arranque.avanza(3100);
		resto.findViewById(R.id.imagenMal).performClick();
		assertEquals(resto.getString(R.string.txt_toast_frase_a_odiados), ShadowToast.getTextOfLatestToast());
		assertEquals(inicio(2), texto(resto, R.id.tvPrimera));

		// A bean built from the preferences proves that both votes were saved.
		FrasesBean leido = new FrasesBean(Arranque.prefs(), resto, frases);
		assertEquals(Arrays.asList(0), leido.getListaFavs());
		assertEquals(Arrays.asList(1), leido.getListaOdiadas());
		assertEquals(frases.length - 2, leido.getListaResto().size());

		// Voting Bien on phrases 2 through the last one empties Resto.
		for (int i = 2; i < frases.length; i++) {
			Arranque.avanza(3100);
			resto.findViewById(R.id.imagenBien).performClick();
		}
		Arranque.avanza(3100);
		// With Resto empty, the tab shows its empty text and disables both Otra and voting.
		assertEquals(resto.getString(R.string.txt_no_hay_frases_resto), texto(resto, R.id.tvPrimera));
		assertFalse(resto.findViewById(R.id.bOtra).isEnabled());
		assertFalse(resto.findViewById(R.id.imagenBien).isEnabled());
	}

	@Test
	public void favoritosYOdiadosDevuelvenLaFraseAlResto() {
		// Resto holds 0 and 3, Favoritos holds 1, and Odiados holds 2; each tab shows its first
		// phrase.
		Activity[] tabs = Arranque.tresTabsConFrase();
		// Arrays are indexed by tab, and index 0 (Resto) is unused. Mal in Favoritos and Bien in
		// Odiados send the phrase back unclassified.
		int[] voto = { 0, R.id.imagenMal, R.id.imagenBien };
		int[] vacia = { 0, R.string.txt_no_hay_frases_favoritas, R.string.txt_no_hay_frases_odiadas };
		for (int i = 1; i < 3; i++) {
			tabs[i].findViewById(voto[i]).performClick();
			assertEquals(tabs[i].getString(R.string.txt_toast_frase_sin_clasificar), ShadowToast.getTextOfLatestToast());
			// After 200 ms, the emptied tab shows its empty text.
			Arranque.avanza(200);
			assertEquals(tabs[i].getString(vacia[i]), texto(tabs[i], R.id.tvPrimera));
		}
		FrasesBean bean = bean(tabs[0]);
		// The returned phrases go after Resto's own: 0 and 3, then 1 from Favoritos, then 2 from
		// Odiados. Resto's bean reflects votes cast in the other tabs.
		assertEquals(Arrays.asList(0, 3, 1, 2), bean.getListaResto());
		assertTrue(bean.getListaFavs().isEmpty());
		assertTrue(bean.getListaOdiadas().isEmpty());
	}

	@Test
	public void odiadosSinFrasesNoDejaVotarAlArrancarPeroSiPasar() {
		// Odiados starts empty.
		Arranque.guardaListas("0_1_2_3", "", "");
		Activity odiados = Arranque.tab(Arranque.lanzaApp(), TabOdiadosActivity.class, R.string.tab_odiados_text).get();
		// Voting is off from the start, but Otra still works and shows the empty message.
		assertFalse(odiados.findViewById(R.id.imagenBien).isEnabled());
		odiados.findViewById(R.id.bOtra).performClick();
		Arranque.avanza(200);
		assertEquals(odiados.getString(R.string.txt_no_hay_frases_odiadas), texto(odiados, R.id.tvPrimera));
	}

	@Test
	public void unaFraseQueGustaEnRestoApareceEnFavoritosAlVolver() {
		Arranque.guardaListas("0_3", "1", "");
		PrincipalTabHost host = Arranque.lanzaApp();
		// Favoritos is built before the vote, so only a pause and resume can show it the new
		// favorite.
		ActivityController<TabFavoritosActivity> favoritos =
				Arranque.tab(host, TabFavoritosActivity.class, R.string.tab_favoritos_text);
		TabRestoActivity resto = Arranque.tab(host, TabRestoActivity.class, R.string.tab_resto_text).get();
		// Row 1 of Resto's list [0, 3] is phrase 3.
		Arranque.muestraFrase(resto, 1);
		resto.findViewById(R.id.imagenBien).performClick();

		Set<String> vistas = new HashSet<String>();
		// Resumes are repeated, up to 40 times, until two different first halves have been seen.
		for (int i = 0; i < 40 && vistas.size() < 2; i++) {
			favoritos.pause().resume();
			vistas.add(texto(favoritos.get(), R.id.tvPrimera));
		}
		// The expected texts are the old favorite, phrase 1, and the newly liked phrase 3.
		assertEquals(new HashSet<String>(Arrays.asList(inicio(1), inicio(3))), vistas);
	}

	@Test
	public void compartirTextoVaAWhatsappOAlSelector() {
		Activity[] tabs = Arranque.tresTabsConFrase();
		String[] textos = { inicio(0) + "\n\n" + fin(0), inicio(1) + "\n\n" + fin(1), inicio(2) + "\n\n" + fin(2) };
		for (int i = 0; i < 3; i++) {
			// The shared text is start, a blank line, end, a blank line, and then the download
			// text followed by the short market URI.
			String texto = textos[i] + "\n\n" + tabs[i].getString(R.string.Descarga_aplicacion)
					+ tabs[i].getString(R.string.uri_market_corta);
			View compartir = tabs[i].findViewById(R.id.bCompartirTexto);

			// With activity checking off, startActivity succeeds without a matching app, so the
			// WhatsApp intent is recorded as started.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			compartir.performClick();
			Intent whatsapp = shadowOf(tabs[i]).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
			assertEquals("com.whatsapp", whatsapp.getPackage());
			assertEquals(texto, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

			// A long press always goes to the chooser.
			compartir.performLongClick();
			assertEsSelectorDeTexto(shadowOf(tabs[i]).getNextStartedActivity(), texto);

			// With checking on and only a chooser registered, the WhatsApp intent cannot resolve;
			// the click is expected to open the chooser instead.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			Intent selector = Intent.createChooser(new Intent(Intent.ACTION_SEND), "");
			shadowOf(tabs[i].getPackageManager()).addResolveInfoForIntent(selector, new ResolveInfo());
			compartir.performClick();
			assertEsSelectorDeTexto(shadowOf(tabs[i]).getNextStartedActivity(), texto);
		}
	}

	private static void assertEsSelectorDeTexto(Intent selector, String texto) {
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		// The wrapped send intent names no package, so any app can take it.
		assertEquals(null, envio.getPackage());
		assertEquals(texto, envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void enviaFraseAbreElCorreo() {
		Activity[] tabs = Arranque.tresTabsConFrase();
		for (Activity tab : tabs) {
			tab.findViewById(R.id.EnviaFrase).performClick();
			Intent selector = shadowOf(tab).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
			Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
			// The mail goes as ACTION_SENDTO to a mailto: URI, whose scheme-specific part is the
			// email_frases address.
			assertEquals(Intent.ACTION_SENDTO, correo.getAction());
			assertEquals("mailto", correo.getScheme());
			assertEquals(tab.getString(R.string.email_frases), correo.getData().getSchemeSpecificPart());
			assertEquals(tab.getString(R.string.asuntoCorreo), correo.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	private static void pulsa(Activity tab, int id) {
		// A fresh RoboMenu is filled by the tab's own onCreateOptionsMenu, so the item ids are the
		// real ones. The assert requires that the tab handles the item.
		RoboMenu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		assertTrue(tab.onOptionsItemSelected(menu.findItem(id)));
	}

	@Test
	public void elMenuAbreRedesContactoOtraAppYSale() {
		Activity[] tabs = Arranque.tresTabsConFrase();
		// The other app's component comes from a flattened "package/class" string resource.
		ComponentName otraApli = ComponentName.unflattenFromString(tabs[0].getString(R.string.uri_otraApli));
		int[] redes = { R.id.menuFacebook, R.id.menuTwitter, R.id.menuGooglePlus };
		int[] uris = { R.string.uri_Facebook, R.string.uri_Twitter, R.string.txt_uri_google_plus };
		for (Activity tab : tabs) {
			for (int i = 0; i < 3; i++) {
				pulsa(tab, redes[i]);
				Intent ver = shadowOf(tab).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, ver.getAction());
				assertEquals(tab.getString(uris[i]), ver.getDataString());
			}

			pulsa(tab, R.id.menuContacto);
			// The contact dialog's custom view holds the label, then the address.
			LinearLayout vista = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(tab.getString(R.string.ponteEnContactoEn), ((TextView) vista.getChildAt(0)).getText().toString());
			assertEquals(tab.getString(R.string.email_elvolin), ((TextView) vista.getChildAt(1)).getText().toString());

			// While the other app is not installed, the item opens its market page.
			pulsa(tab, R.id.menuOtraApli);
			Intent mercado = shadowOf(tab).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, mercado.getAction());
			assertEquals(tab.getString(R.string.uri_market_otraApli), mercado.getDataString());

			// Salir shows the farewell toast and finishes the tab; the loop still goes on to the
			// next tab.
			pulsa(tab, R.id.menuSalir);
			assertEquals(tab.getString(R.string.txt_hastaLuego), ShadowToast.getTextOfLatestToast());
			assertTrue(tab.isFinishing());
		}

		// After a launcher entry is registered for that component, the same item starts the app
		// directly.
		Intent instalada = new Intent(Intent.ACTION_MAIN).setComponent(otraApli).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(tabs[0].getPackageManager()).addResolveInfoForIntent(instalada, new ResolveInfo());
		pulsa(tabs[0], R.id.menuOtraApli);
		Intent lanzador = shadowOf(tabs[0]).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, lanzador.getAction());
		assertEquals(otraApli, lanzador.getComponent());
	}
}
