package com.elvolin.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TablaBanners {
	private HashMap<Integer, HashMap<Integer, ArrayList<String>>> hmBanners = null;
	
	public TablaBanners(){
		hmBanners = new HashMap<Integer, HashMap<Integer,ArrayList<String>>>();
		
	}
	
	/** 
	 * Añade una entrada a la tabla de banners.\n
	 * Cada entrada la crea un hashMap de hashMap que aspira a formar un árbol. \n
	 * 		La primera Key es el ancho del banner. \n
	 * 			Esta key almacena un hashMap que tendrá como key la altura del banner. \n  
	 * 		Esta segunda key tiene como value una Lista de Strings con las direcciones de los banners. \n
	 * Cada hashMap acaba teniendo tres niveles de profundidad \n
	 */
	public void add(int ancho, int alto, String urlBanner){
		HashMap<Integer, ArrayList<String>> hmaux = new HashMap<Integer, ArrayList<String>>();

		if (hmBanners.containsKey(ancho)){
			hmaux = hmBanners.get(ancho);
			if (hmaux.containsKey(alto)){		// si ya hay algún banner de este ancho y alto, añade el banner de la dirección al arrayList ya existente
				ArrayList<String> alaux;
				alaux = hmaux.get(alto);
				alaux.add(urlBanner);
				hmaux.remove(alto);
				hmaux.put(alto, alaux);
			}else{
				ArrayList<String> alaux = new ArrayList<String>();
				alaux.add(urlBanner);
				hmaux.put(alto, alaux);
			}
			hmBanners.remove(ancho);
			hmBanners.put(ancho, hmaux);
		}else{
			ArrayList<String> alaux = new ArrayList<String>();
			alaux.add(urlBanner);
			hmaux.put(alto, alaux);
			hmBanners.put(ancho, hmaux);
		}
	}
	
	/** 
	 * Devuelve la lista de todos los banners para un determinado ancho y alto. \n 
	 * Devuelve una ArrayList de Strings con todas las direcciones de este tipo de banner. \n
	 * Nos permitirá rotar anuncios que tengan la misma apariencia.
	 * 
	 */
	public ArrayList<String>  getBanners(int ancho, int alto){
		HashMap<Integer, ArrayList<String>> hm_aux;
		if (hmBanners.containsKey(ancho)){
			hm_aux = hmBanners.get(ancho);
		}else{
			return null;
		}
		if (hm_aux.containsKey(alto)){
			return hm_aux.get(alto);
		}else{
			return null;
		}
	}
	
	/** 
	 * Devuelve una lista de todos los banners con el ancho dado.\n 
	 * Esto nos permitirá rotar banners de distinto tipo que nos permitan variedad de anuncios y que puedan coincidir en el tamaño.
	 * 
	 * agrega todos los strings a un arrayList al que solo se le empiezan a añadir Strings cuando hay un Banner que coincide en ancho.
	 * 
	 */
	public ArrayList<String>  getBanners(int ancho){
		HashMap<Integer, ArrayList<String>> hm_aux;
		ArrayList<String> alaux = null;
		if (hmBanners.containsKey(ancho)){
			hm_aux = hmBanners.get(ancho);
		}else{
			hm_aux = null;
		}
		if (hm_aux != null){
			alaux = new ArrayList<String>();
			Iterator<Integer> miIterador = hm_aux.keySet().iterator();
			while (miIterador.hasNext()) {
				int key = miIterador.next();

				Iterator<String> miIterador_strings = hm_aux.get(key).iterator();
				while (miIterador_strings.hasNext()) {
					alaux.add(miIterador_strings.next());
				}
			}
			return alaux;
		}else{
			return alaux;
		}
	}
	
	/**
	 * 
	 * @return 	NOHAYBANNER si no hay elementos en la tabla<p> 
	 * 			HAYBANNER si hay algún elemento en la tabla
	 */
	public int hayBanner(){
		return (hmBanners.isEmpty()?Smart4Ads.NOHAYBANNER:Smart4Ads.HAYBANNER);
	}
}
