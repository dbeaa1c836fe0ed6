/*
 * Keeps the phrases of a string array sorted into three lists of array indices: rest, favourites
 * and hated. Each list is persisted in SharedPreferences as an underscore-joined string. The
 * constructor reads the three stored strings through desaplanar, then rellenaListas seeds or
 * extends the rest list against the current array length, tracked by the stored ultima_frase_id
 * count. Each setter commits its list to the preferences before replacing the field. The
 * getFrasesDesplegable methods map an index list to display strings for a spinner.
 */
package com.elvolin.poetaobrero.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

public class FrasesBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Preference keys under which each flattened list is stored.
	 */
	public static String LISTA_FAVS = "listaFavs";
	public static String LISTA_ODIADAS = "listaOdiadas";
	public static String LISTA_RESTO = "listaResto";
	
	/**
	 * Separator between indices in a flattened list. It is also passed to split as a regex, where
	 * an underscore matches itself.
	 */
	private static String separador = "_";

	private SharedPreferences prefs = null;

	private ArrayList<Integer> listaFavs = new ArrayList<Integer>();
	private ArrayList<Integer> listaOdiadas = new ArrayList<Integer>();
	private ArrayList<Integer> listaResto = new ArrayList<Integer>();
	private ArrayList<String> frasesDesplegableResto = new ArrayList<String>();
	private ArrayList<String> frasesDesplegableFavs = new ArrayList<String>();
	private ArrayList<String> frasesDesplegableOdiadas = new ArrayList<String>();
	/**
	 * Maps each array position to its phrase; its size is the phrase count compared with the
	 * stored ultima_frase_id.
	 */
	private SparseArray<String> tablaFrases = new SparseArray<String>();
	private String[] frase = null;

	private int ultima_frase_id;

	public FrasesBean(SharedPreferences preferencia, Context context, String[] frase) {
		prefs = preferencia;

		// A list is null when its key has never been stored, which rellenaListas reads as a first
		// run.
		listaFavs = desaplanar(LISTA_FAVS);
		listaOdiadas = desaplanar(LISTA_ODIADAS);
		listaResto = desaplanar(LISTA_RESTO);

		this.frase = frase;
		rellenaListas(context);
	}

	private void inicializaTablaFrases(Context context) {
		for (int i = 0; i < frase.length; i++) {
			tablaFrases.put(i, frase[i]);
		}
	}

	private void inicializaFrasesDesplegablesResto(Context context, ArrayList<Integer> lista) {

		// frases del spinner
		frasesDesplegableResto.clear();

		if (lista.size() > 0) {
			for (int i = 0; i < lista.size(); i++) {
				// Only the text before the first "#%#" marker is shown; a phrase without the
				// marker is used whole. Every index must be below frase.length or the array lookup
				// throws.
				frasesDesplegableResto.add(frase[lista.get(i)].split("#%#")[0]);
			}
		}
	}

	private void inicializaFrasesDesplegablesFavs(Context context, ArrayList<Integer> lista) {

		// frases del spinner
		frasesDesplegableFavs.clear();

		if (lista.size() > 0) {
			for (int i = 0; i < lista.size(); i++) {
				// Same marker split and index bound as for the rest list.
				frasesDesplegableFavs.add(frase[lista.get(i)].split("#%#")[0]);
			}
		}
	}

	private void inicializaFrasesDesplegablesOdiadas(Context context, ArrayList<Integer> lista) {

		// frases del spinner
		frasesDesplegableOdiadas.clear();

		if (lista.size() > 0) {
			for (int i = 0; i < lista.size(); i++) {
				// Same marker split and index bound as for the rest list.
				frasesDesplegableOdiadas.add(frase[lista.get(i)].split("#%#")[0]);
			}
		}
	}

	/**
	 * Joins the indices with the separator, so [3, 7, 12] gives "3_7_12". An empty list gives the
	 * empty string, which desaplanar reads back as an empty list rather than null.
	 */
	private String aplanar(ArrayList<Integer> lista) {
		String listaAplanada = "";

		if (lista.size() > 0) {
			for (Integer id : lista) {
				listaAplanada = listaAplanada.concat(id.toString() + separador);
			}
			// quitamos ultimo separador
			listaAplanada = listaAplanada.substring(0, listaAplanada.length() - 1);
		}

		return listaAplanada;
	}

	/**
	 * Reads the stored string for the key and splits it back into indices, so "3_7_12" gives [3,
	 * 7, 12]. A missing key returns null and an empty string returns an empty list. A part that is
	 * not an integer makes Integer.valueOf throw NumberFormatException.
	 */
	private ArrayList<Integer> desaplanar(String listaAplanada) {
		ArrayList<Integer> lista = null;

		String cadena = prefs.getString(listaAplanada, null);

		if (cadena != null) {
			if (cadena.length() > 0) {
				lista = new ArrayList<Integer>();
				String[] aux = cadena.split(separador);

				for (int i = 0; i < aux.length; i++) {
					lista.add(Integer.valueOf(aux[i].toString()));
				}
			} else {
				lista = new ArrayList<Integer>();
			}
		}

		return lista;

	}

	/**
	 * Rellena listas:<br>
	 * NULL, NULL, NULL -> LLena rEsto + Inicializa Favs y Odiadas<br>
	 * Frases nuevas -> se anyaden a rEsto
	 */
	public void rellenaListas(Context context) {
		inicializaTablaFrases(context);

		// hago esto para rellenar Resto con el primer nivel y para inicializar
		// las demas listas
		if (listaOdiadas == null && listaFavs == null && listaResto == null) {
			listaResto = new ArrayList<Integer>();

			for (int i = 0; i < tablaFrases.size(); i++) {
				listaResto.add(i);
			}

			listaFavs = new ArrayList<Integer>();
			listaOdiadas = new ArrayList<Integer>();
			setListaFavs(listaFavs);
			setListaResto(listaResto);
			setListaOdiadas(listaOdiadas);
			setUltima_frase_id(tablaFrases.size());
		}

		// Later growth of the array shows up as a mismatch with the stored count. For example, a
		// stored count of 10 with 12 phrases appends indices 10 and 11 to the rest list. If the
		// array shrank, nothing is added but the count is still reset to the new length.
		if (getUltima_frase_id() != tablaFrases.size()) {

			for (int i = getUltima_frase_id(); i < tablaFrases.size(); i++) {
				listaResto.add(i);
			}

			setListaResto(listaResto);
			setUltima_frase_id(tablaFrases.size());
		}
	}

	public void setListaResto(ArrayList<Integer> lista) {
		// commit writes synchronously, so the stored string is updated before the field is
		// replaced. The field then holds the caller's own list object.
		SharedPreferences.Editor editor = prefs.edit();
		String listaAplanada = aplanar(lista);
		editor.putString(LISTA_RESTO, listaAplanada);
		editor.commit();
		this.listaResto = lista;
	}

	public void setListaFavs(ArrayList<Integer> lista) {
		SharedPreferences.Editor editor = prefs.edit();
		String listaAplanada = aplanar(lista);
		editor.putString(LISTA_FAVS, listaAplanada);
		editor.commit();
		this.listaFavs = lista;
	}

	public void setListaOdiadas(ArrayList<Integer> lista) {
		SharedPreferences.Editor editor = prefs.edit();
		String listaAplanada = aplanar(lista);
		editor.putString(LISTA_ODIADAS, listaAplanada);
		editor.commit();
		this.listaOdiadas = lista;
	}

	/**
	 * The getters return the live lists, not copies. Changes made to them reach the preferences
	 * only when passed back through the matching setter.
	 */
	public ArrayList<Integer> getListaFavs() {
		return listaFavs;
	}

	public ArrayList<Integer> getListaResto() {
		return listaResto;
	}

	public ArrayList<Integer> getListaOdiadas() {
		return listaOdiadas;
	}

	public SparseArray<String> getTablaFrases() {
		return tablaFrases;
	}

	public void setTablaFrases(SparseArray<String> tablaFrases) {
		this.tablaFrases = tablaFrases;
	}

	/**
	 * Rebuilds the shared display list from the given indices on each call and returns that same
	 * object, so a list returned earlier changes too.
	 */
	public ArrayList<String> getFrasesDesplegableResto(Context context, ArrayList<Integer> lista) {
		inicializaFrasesDesplegablesResto(context, lista);
		return frasesDesplegableResto;
	}

	public void setFrasesDesplegableResto(ArrayList<String> frasesDesplegableResto) {
		this.frasesDesplegableResto = frasesDesplegableResto;
	}

	public ArrayList<String> getFrasesDesplegableFavs(Context context, ArrayList<Integer> lista) {
		inicializaFrasesDesplegablesFavs(context, lista);
		return frasesDesplegableFavs;
	}

	public void setFrasesDesplegableFavs(ArrayList<String> frasesDesplegableFavs) {
		this.frasesDesplegableFavs = frasesDesplegableFavs;
	}

	public ArrayList<String> getFrasesDesplegableOdiadas(Context context, ArrayList<Integer> lista) {
		inicializaFrasesDesplegablesOdiadas(context, lista);
		return frasesDesplegableOdiadas;
	}

	public void setFrasesDesplegableOdiadas(ArrayList<String> frasesDesplegableOdiadas) {
		this.frasesDesplegableOdiadas = frasesDesplegableOdiadas;
	}

	/**
	 * Reads the count from preferences on every call instead of trusting the field, giving 0 when
	 * it was never saved.
	 */
	public int getUltima_frase_id() {
		ultima_frase_id = prefs.getInt("ultima_frase_id", 0);
		return ultima_frase_id;
	}

	public void setUltima_frase_id(int ultima_frase_id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ultima_frase_id", ultima_frase_id);
		editor.commit();
		this.ultima_frase_id = ultima_frase_id;
	}

}
