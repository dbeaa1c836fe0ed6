/*
 * Tests PrincipalTabHost's start: the three tab specs, Resto as the current tab, and the
 * FrasesBean that the Resto tab's intent carries. The lists are saved in preferences as indices
 * joined by "_", for example "0_1_2_3", and "ultima_frase_id" holds the phrase count. A later
 * launch reads these values back. A bean built with a longer phrase array appends only the new
 * indices to Resto.
 */
package com.elvolin.poetaobrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.elvolin.poetaobrero.beans.FrasesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTabHostTest {

	/**
	 * The bean comes from the intent that the TabHost spec stores for Resto, under the extra
	 * "frasesBean".
	 */
	private static FrasesBean beanDeResto(PrincipalTabHost host) {
		return (FrasesBean) Arranque.intentDeTab(host, R.string.tab_resto_text).getSerializableExtra("frasesBean");
	}

	@Test
	public void laAppArrancaConTresTabsYRestoDelante() {
		PrincipalTabHost host = Arranque.lanzaApp();
		TabHost tabHost = Arranque.tabHost(host);

		String[] etiquetas = { "Resto", "Favoritos", "Odiados" };
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(etiquetas[i]);
			// Each label's spec must start the class at the same index in Arranque.TABS.
			assertEquals(Arranque.TABS[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("Resto", tabHost.getCurrentTabTag());
		int frases = host.getResources().getStringArray(R.array.frases).length;
		// On a first run, Resto holds every phrase index in order, so with 4 phrases the list is
		// 0..3 and its last entry is 3.
		assertEquals(frases, beanDeResto(host).getListaResto().size());
		assertEquals(Integer.valueOf(frases - 1), beanDeResto(host).getListaResto().get(frases - 1));
	}

	@Test
	public void laPrimeraVezGuardaLasListasYLaSiguienteLasLee() {
		PrincipalTabHost host = Arranque.lanzaApp();
		int frases = host.getResources().getStringArray(R.array.frases).length;

		String[] todas = new String[frases];
		for (int i = 0; i < frases; i++) {
			todas[i] = String.valueOf(i);
		}
		// With 4 phrases the saved Resto string is "0_1_2_3", and the other two lists are saved as
		// empty strings.
		assertEquals(String.join("_", todas), Arranque.prefs().getString(FrasesBean.LISTA_RESTO, null));
		assertEquals("", Arranque.prefs().getString(FrasesBean.LISTA_FAVS, null));
		assertEquals("", Arranque.prefs().getString(FrasesBean.LISTA_ODIADAS, null));
		// The stored count lets a later start tell which phrase indices are new.
		assertEquals(frases, Arranque.prefs().getInt("ultima_frase_id", 0));

		// The second launch must read these values instead of rebuilding the lists; assertNotSame
		// shows that it made a new bean.
		Arranque.guardaListas("2_0", "1", "3");
		FrasesBean leido = beanDeResto(Arranque.lanzaApp());
		assertNotSame(beanDeResto(host), leido);
		assertEquals(Arrays.asList(2, 0), leido.getListaResto());
		assertEquals(Arrays.asList(1), leido.getListaFavs());
		assertEquals(Arrays.asList(3), leido.getListaOdiadas());
	}

	@Test
	public void unaActualizacionConMasFrasesSoloAnadeLasNuevasAlResto() {
		PrincipalTabHost host = Arranque.lanzaApp();
		String[] antes = host.getResources().getStringArray(R.array.frases);
		// guardaListas also sets ultima_frase_id to antes.length, so only the two phrases added
		// below count as new.
		Arranque.guardaListas("0", "1_2", "3");

		String[] despues = Arrays.copyOf(antes, antes.length + 2);
		// "#%#" splits each phrase into the halves that the tabs show one after the other.
		despues[antes.length] = "Nueva uno#%#fin uno";
		despues[antes.length + 1] = "Nueva dos#%#fin dos";
		FrasesBean bean = new FrasesBean(Arranque.prefs(), host, despues);

		// Both new indices go after Resto's 0; phrases 1, 2 and 3 stay in their own lists and are
		// not added again.
		List<Integer> resto = Arrays.asList(0, antes.length, antes.length + 1);
		assertEquals(resto, bean.getListaResto());
		assertEquals(Arrays.asList(1, 2), bean.getListaFavs());
		assertEquals(Arrays.asList(3), bean.getListaOdiadas());
		// The grown Resto list is saved straight away, and the count becomes despues.length.
		assertEquals("0_" + antes.length + "_" + (antes.length + 1), Arranque.prefs().getString(FrasesBean.LISTA_RESTO, null));
		assertEquals(despues.length, Arranque.prefs().getInt("ultima_frase_id", 0));
	}

	@Test
	public void losTextosDelDesplegableSeVacianConSuLista() {
		PrincipalTabHost host = Arranque.lanzaApp();
		FrasesBean bean = beanDeResto(host);
		ArrayList<Integer> una = new ArrayList<Integer>(Arrays.asList(1));
		ArrayList<Integer> vacia = new ArrayList<Integer>();
		// Each dropdown builder gives one row per index, and an empty list gives no rows.
		assertEquals(1, bean.getFrasesDesplegableResto(host, una).size());
		assertTrue(bean.getFrasesDesplegableResto(host, vacia).isEmpty());
		assertEquals(1, bean.getFrasesDesplegableFavs(host, una).size());
		assertTrue(bean.getFrasesDesplegableFavs(host, vacia).isEmpty());
		assertEquals(1, bean.getFrasesDesplegableOdiadas(host, una).size());
		assertTrue(bean.getFrasesDesplegableOdiadas(host, vacia).isEmpty());
	}
}
