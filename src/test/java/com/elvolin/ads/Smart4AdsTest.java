/*
 * Tests how the Resto tab picks between the banner table and AdMob, and how the banners rotate.
 * Each test points the system property smart4ads.tabla at a CSV file, and abreResto launches the
 * app and opens Resto through Arranque. It then drains the paused executor and the main looper, so
 * the table load has finished before any assertion. The default locale expects AdMob only, while
 * tests run under es-rES expect the table's banners. quitaLaTabla clears the property after each
 * test so that the next one starts without a table.
 */
package com.elvolin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.elvolin.poetaobrero.Arranque;
import com.elvolin.poetaobrero.R;
import com.elvolin.poetaobrero.TabRestoActivity;
import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Smart4AdsTest {
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own executor;
	 * AsyncTask background work waits in it until runAll.
	 */
	private final PausedExecutorService cargas = new PausedExecutorService();

	@After
	public void quitaLaTabla() {
		// Without this, a later test that sets no table would still read the previous test's file.
		System.clearProperty("smart4ads.tabla");
	}

	/** Starts the Resto tab with the banner table at fichero, and lets its loads finish. */
	private Activity abreResto(String fichero) throws Exception {
		System.setProperty("smart4ads.tabla", new File(fichero).toURI().toURL().toString());
		// This must run before the tab is built, so that the tab's loads queue here instead of
		// running on another executor.
		ShadowPausedAsyncTask.overrideExecutor(cargas);
		Activity tab = Arranque.tab(Arranque.lanzaApp(), TabRestoActivity.class, R.string.tab_resto_text).get();
		// Order matters: runAll does the background reads, then idling the main looper delivers
		// their results to the views.
		cargas.runAll();
		ShadowLooper.idleMainLooper();
		return tab;
	}

	private static String banner(WebView web) {
		// Only the most recent loadDataWithBaseURL call counts, so this is the banner on show now.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void fueraDeEspanaMuestraAdMob() throws Exception {
		Activity tab = abreResto("stubs/fusiontables/banners.csv");
		// Each pair is a banner WebView id and its AdView id, for the top slot and then the bottom
		// slot.
		for (int[] ids : new int[][] { { R.id.banner, R.id.adView }, { R.id.banner_bottom, R.id.adView_bottom } }) {
			assertEquals(View.GONE, tab.findViewById(ids[0]).getVisibility());
			assertEquals(View.VISIBLE, tab.findViewById(ids[1]).getVisibility());
			// AdView.loadAd logs "loadAd " plus its view id, so a matching line proves that this
			// AdView was asked for an ad.
			assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.equals("loadAd " + ids[1])));
		}
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void enEspanaRotaLosBannersQueCabenYVuelveAAdMob() throws Exception {
		Activity tab = abreResto("stubs/fusiontables/banners.csv");
		WebView web = tab.findViewById(R.id.banner);
		View adView = tab.findViewById(R.id.adView);

		List<String> vistos = new ArrayList<String>();
		// The cap of 10 makes an endless rotation fail on the list check instead of hanging the
		// test.
		while (web.getVisibility() == View.VISIBLE && vistos.size() < 10) {
			assertEquals(View.GONE, adView.getVisibility());
			String html = banner(web);
			assertTrue(html.startsWith("<html><head>"));
			assertTrue(html.contains("<div style=\"width:320px; margin:0 auto; text-align:center;\">"));
			// Keeps only the text between <b> and </b>, which names each banner.
			vistos.add(html.replaceAll(".*<b>(.*)</b>.*", "$1"));
			// Each 30-second step is expected to bring the next banner, or to end the rotation.
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		}
		// The expected list shows the table's banners twice, in order; after that the WebView
		// hides and the AdView takes over.
		assertEquals(Arrays.asList("Banner uno", "Banner dos", "Banner uno", "Banner dos"), vistos);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void laTablaSaltaLasLineasQueNoSonBannersYGuardaElHtmlConComas() throws Exception {
		// The temporary table holds a header, an empty line, a row with a non-numeric width, an
		// embed row, and a 300-wide row with a quoted comma and doubled quotes.
		File tabla = File.createTempFile("banners", ".csv");
		tabla.deleteOnExit();
		Files.write(tabla.toPath(), Arrays.asList("ancho,alto,banner", "", "3 en raya,50,\"x\"",
				"320,50,\"<embed src=\"\"http://localhost/a.swf\"\" />\"", "300,50,\"<b>Uno, \"\"dos\"\"</b>\""));
		Activity tab = abreResto(tabla.getPath());
		String html = banner((WebView) tab.findViewById(R.id.banner));
		// The first banner shown is the last row: CSV quoting is undone, so "" becomes " and the
		// comma stays inside the HTML, and width 300 goes into the div style.
		assertTrue(html.contains("<div style=\"width:300px; margin:0 auto; text-align:center;\"><b>Uno, \"dos\"</b></div>"));
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void enEspanaSinTablaAvisaYMuestraAdMob() throws Exception {
		// No file exists at this path, so the load fails.
		Activity tab = abreResto("stubs/fusiontables/no-existe.csv");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Como bien sabes"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.banner).getVisibility());
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void cancelarParaLaRotacionYReanudarLaVuelve() throws Exception {
		Activity tab = abreResto("stubs/fusiontables/banners.csv");
		// This WebView and AdView are built in code, so this Smart4Ads runs apart from the one
		// that the tab's layout drives.
		WebView web = new WebView(tab);
		Smart4Ads anuncios = new Smart4Ads(web, new AdView(tab, null), tab);
		// imprimeBanner queues its load in cargas, so the same runAll-then-idle step is needed
		// before the first banner appears.
		anuncios.imprimeBanner();
		cargas.runAll();
		ShadowLooper.idleMainLooper();
		assertTrue(banner(web).contains("Banner uno"));

		anuncios.cancelUpdating();
		// After cancelUpdating, 60 seconds pass and the banner must not change.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(banner(web).contains("Banner uno"));

		// resumeUpdating moves to the next banner at once, without another looper step.
		anuncios.resumeUpdating();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(banner(web).contains("Banner dos"));
	}
}
