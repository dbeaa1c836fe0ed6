/*
 * Tests the tabs' text-to-speech features: speaking the phrase, the Spanish voice, sharing the
 * phrase as an MP3, and saving it as a tone. Every test first answers the voice-data check through
 * Arranque.compruebaVoz; until that check passes, Hablar only shows a warning. The TextToSpeech
 * shadow records what was spoken or written to a file. MediaStoreGrabador stands under the "media"
 * authority and records each delete and insert that the tone dialog makes.
 */
package com.elvolin.poetaobrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VozTest {

	/**
	 * The full phrase is both halves joined, which matches what the engine is asked to say.
	 */
	private static String frase(Activity tab) {
		return ((TextView) tab.findViewById(R.id.tvPrimera)).getText().toString()
				+ ((TextView) tab.findViewById(R.id.tvSegunda)).getText().toString();
	}

	private static ShadowTextToSpeech motor() {
		// The shadow of the most recently created TextToSpeech.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void hablarDiceLaFraseOAvisaSinMotor() {
		Activity[] tabs = Arranque.tresTabsConFrase();
		for (Activity tab : tabs) {
			tab.findViewById(R.id.bHablar).performClick();
			assertEquals(tab.getString(R.string.aviso_tts), ShadowToast.getTextOfLatestToast());

			// After a passing check, Hablar speaks the two halves as one text.
			Arranque.compruebaVoz(tab, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
			tab.findViewById(R.id.bHablar).performClick();
			assertEquals(frase(tab), motor().getLastSpokenText());
		}

		// This new tab is given a failed check, and its install intent can resolve, so the tab
		// must start the voice-data installer.
		Activity sinDatos = Arranque.tab(Arranque.lanzaApp(), TabRestoActivity.class, R.string.tab_resto_text).get();
		Intent instalar = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		shadowOf(sinDatos.getPackageManager()).addResolveInfoForIntent(instalar, new ResolveInfo());
		Arranque.compruebaVoz(sinDatos, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(sinDatos).getNextStartedActivity().getAction());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void enOtroIdiomaHablaConVozEspanola() {
		Activity tab = Arranque.tab(Arranque.lanzaApp(), TabRestoActivity.class, R.string.tab_resto_text).get();
		Arranque.compruebaVoz(tab, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		tab.findViewById(R.id.bHablar).performClick();
		// Even under a French locale the engine is set to es_ES.
		assertEquals(new Locale("es", "ES"), motor().getCurrentLanguage());
	}

	@Test
	public void compartirAudioGrabaLaFraseYAbreElSelector() {
		File mp3 = new File("/mnt/sdcard/FrasePoeta.mp3");
		// mkdirs returns true only when it created the folder, so the finally block removes the
		// folder only in that case.
		boolean sinTarjeta = mp3.getParentFile().mkdirs();
		try {
			Activity[] tabs = Arranque.tresTabsConFrase();
			for (Activity tab : tabs) {
				Arranque.compruebaVoz(tab, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
				// Earlier activity starts are cleared, so the null check below refers only to this
				// click.
				shadowOf(tab).clearNextStartedActivities();
				tab.findViewById(R.id.bCompartirAudio).performClick();

				assertEquals(frase(tab), motor().getLastSynthesizeToFileText());
				assertEquals(mp3, motor().getLastSynthesizeToFile());
				assertTrue(mp3.exists());
				// The chooser must wait until synthesis finishes.
				assertNull(shadowOf(tab).getNextStartedActivity());
				// The utterance id is the file path, so onDone with that path starts the share.
				motor().getUtteranceProgressListener().onDone(mp3.getPath());
				Intent selector = shadowOf(tab).getNextStartedActivity();
				assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
				Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("audio/mpeg3", envio.getType());
				assertEquals(Uri.parse(tab.getString(R.string.uri_fileMP3)), envio.getParcelableExtra(Intent.EXTRA_STREAM));
				// Deleting the file between tabs makes the exists check apply to each tab's own
				// write.
				mp3.delete();
			}
		} finally {
			mp3.delete();
			if (sinTarjeta) {
				mp3.getParentFile().delete();
			}
		}
	}

	/** The phone's MediaStore, as the tone dialog sees it: it records what it is asked. */
	public static class MediaStoreGrabador extends ContentProvider {
		/**
		 * Holds each delete's first selection argument, which the test expects to be the tone's
		 * path.
		 */
		final List<String> borrados = new ArrayList<String>();
		/**
		 * Holds each insert's values, in call order.
		 */
		final List<ContentValues> insertados = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			// Returning 0 reports that no row was deleted.
			borrados.add(args[0]);
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			insertados.add(values);
			// Each insert gets its own URI, ending in the running count; for example, the second
			// insert ends in /2.
			return Uri.withAppendedPath(uri, String.valueOf(insertados.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Opens the tone dialog, types nombre into the EditText at child 1, ticks the given items by
	 * index, and confirms.
	 */
	private static AlertDialog abreDialogoTono(Activity tab, String nombre, int... opciones) {
		tab.findViewById(R.id.bAsignarTono).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialogo).getView()).getChildAt(1)).setText(nombre);
		for (int opcion : opciones) {
			shadowOf(dialogo).clickOnItem(opcion);
		}
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling with zero delay runs the work that the confirm button posted to the main looper.
		Arranque.avanza(0);
		return dialogo;
	}

	@Test
	public void asignarTonoGrabaElFicheroYLoRegistra() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// Under authority "media", MediaStore URIs reach this recorder.
		MediaStoreGrabador mediaStore = Robolectric.buildContentProvider(MediaStoreGrabador.class).create(info).get();
		Activity tab = Arranque.tresTabsConFrase()[0];
		Arranque.compruebaVoz(tab, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		File sd = Environment.getExternalStorageDirectory();

		// Item 0 is a notification tone and item 1 is a ringtone, which gives two files and two
		// inserts.
		abreDialogoTono(tab, "Mi tono", 0, 1);
		String[] carpetas = { "Notifications", "Ringtones" };
		String[] banderas = { MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE };
		for (int i = 0; i < 2; i++) {
			File tono = new File(sd, carpetas[i] + "/Mi tono");
			assertTrue(tono.exists());
			// Insert i and delete i both belong to folder i, and the delete uses the same path as
			// the insert.
			ContentValues valores = mediaStore.insertados.get(i);
			assertEquals(tono.getAbsolutePath(), valores.getAsString(MediaStore.MediaColumns.DATA));
			assertEquals(tono.getAbsolutePath(), mediaStore.borrados.get(i));
			assertEquals("Mi tono", valores.getAsString(MediaStore.MediaColumns.TITLE));
			assertTrue(valores.getAsBoolean(banderas[i]));
			// Each entry sets only its own flag.
			assertFalse(valores.containsKey(banderas[1 - i]));
		}
		assertEquals(tab.getString(R.string.txt_tono_create), ShadowToast.getTextOfLatestToast());

		// An empty name falls back to "Tono Obrero"; only the ringtone is chosen, so the total
		// becomes 3 inserts.
		abreDialogoTono(tab, "", 1);
		assertTrue(new File(sd, "Ringtones/Tono Obrero").exists());
		assertFalse(new File(sd, "Notifications/Tono Obrero").exists());
		assertEquals(3, mediaStore.insertados.size());

		// The toast is reset, so the null check shows that confirming with no item writes nothing
		// and shows no toast.
		ShadowToast.reset();
		abreDialogoTono(tab, "Nada");
		assertFalse(new File(sd, "Ringtones/Nada").exists());
		assertEquals(3, mediaStore.insertados.size());
		assertNull(ShadowToast.getLatestToast());
	}
}
