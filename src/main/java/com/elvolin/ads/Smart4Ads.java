package com.elvolin.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.elvolin.poetaobrero.R;
import com.elvolin.poetaobrero.utilidades.Utilidades;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class Smart4Ads {
	private final String LOG_CLASE = "Smart4Ads";
	private String tabla = System.getProperty("smart4ads.tabla", "https://www.google.com/fusiontables/exporttable?query=select%20*%20from%201idzBC1_xsFoIkPD625KeUKDiw7J9hvl8nDtnPeI");
	
	private int tiempoRefresco = 30000;
	private int rotaciones = 2; // es el número de veces que se va a mostrar la lista de anuncios que se leen del servidor.
	private int contadorPosicion = 0;
	private TablaBanners tablaBanners = null;
	private DisplayMetrics dm = null;
	private int anchoBannerAMostrar = 0;
	private int altoBannerAMostrar = 0;
	private Context context = null;
	private WebView _webView;
	private AdView	_adview;
	private Boolean hayQueMostrarSmart4ads = true;
	private Boolean hayFlashInstalado = false;
	
	public static final int NOHAYCONEXION = -1;
	public static final int NOHAYBANNER = 0;
	public static final int HAYBANNER = 1;
	
	private Handler mHandler = new Handler();
	private LoadBannersAsyncTask tareaAsincrona = null;
	private URL urlTabla;
	
	private Animation slide_up = null;
	private Animation slide_down = null;
	
	public Smart4Ads(Context context) {
		this.context = context;
		dm = context.getResources().getDisplayMetrics();
		hayFlashInstalado = Utilidades.hayFlashInstalado(((context instanceof Activity) ? (Activity)context : null));
		slide_up = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		Log.v(LOG_CLASE, "idioma: "+Locale.getDefault().getLanguage()+ " Pais: " + Locale.getDefault().getISO3Country());
		
		if (Locale.getDefault().getISO3Country().equals("ESP")){
			hayQueMostrarSmart4ads = true;
			try {
				this.urlTabla = new URL(tabla);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.v(LOG_CLASE + ".constructor", e.getMessage());				
			}
			Log.v(LOG_CLASE, "pantalla de " + dm.densityDpi + " dpi");
		}else{
			hayQueMostrarSmart4ads = false;				
		}
	}
	
	public Smart4Ads(WebView wv, AdView av, Context context) {
		
		this(context);
		
		_webView = wv;
		_adview = av;
		
		if (_webView != null){
			_webView.setVisibility(View.GONE);
		}
		if (_adview != null){
			_adview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Imprime el banner de la aplicación en la parte bottom de la pantalla, si es que se halla bannerBottom definido en los recursos de la actividad en uso.
	 */
	public void imprimeBannerBottom(){
		Context c = null;
		if (context instanceof Activity){
			c = ((Activity) context);
		}
		_webView = (WebView) ((Activity)c).findViewById(R.id.banner_bottom);
		_adview = (AdView) ((Activity)c).findViewById(R.id.adView_bottom);
		mostrarBanner();
	}
	
	/**
	 * Imprime el banner de la aplicación en la parte top de la pantalla, si es que se halla bannerTop definido en los recursos de la actividad en uso.
	 */
	public void imprimeBannerTop(){
		Context c = null;
		if (context instanceof Activity){
			c = ((Activity) context);
		}
		_webView = (WebView) ((Activity)c).findViewById(R.id.banner);
		_adview = (AdView) ((Activity)c).findViewById(R.id.adView);
		mostrarBanner();
	}

	/**
	 * Imprime el banner de la aplicación en el lugar que se indica desde la aplicación, si es que se halla un bannerXXX definido en los recursos de la actividad en uso.
	 */
	public void imprimeBanner(){
		mostrarBanner();
	}
	
	private void mostrarBanner(){
		if (hayQueMostrarSmart4ads){
			tareaAsincrona = new LoadBannersAsyncTask();
			tareaAsincrona.execute();
			
			mHandler.removeCallbacks(this.rotaBanner);
		    mHandler.postDelayed(this.rotaBanner, tiempoRefresco);        
		}else{
			if (_webView != null){
				_webView.setVisibility(View.GONE);
			}
			if (_adview != null){
				_adview.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest();
				_adview.loadAd(adRequest);
			}
		}
	}
	
	private class LoadBannersAsyncTask extends AsyncTask<String, Void, Void>{
        @Override
        protected void onPreExecute() {
                                            
        }
                                        
        @Override
        protected Void doInBackground(String... params) {
        	Log.v(LOG_CLASE + ".LoadBannersAsyncTask", "haciendo el doInBackground");
                getBanners();
                return null;
        }
                                        
        @Override
        protected void onPostExecute(Void result) {
        	activaBanner();
        }                 
	}
	
	  
	/**
	 * Rota el banner cada tiempoRefresco milisegundos mientras el tiempo de refresco sea positivo.
	 */
	  private Runnable rotaBanner = new Runnable(){
	    public void run() {
	    	if (tiempoRefresco > 0){
	    		activaBanner();
	   		
		        mHandler.removeCallbacks(rotaBanner);
		        mHandler.postDelayed(this,getTiempoRefresco());        
	    	}else{
	    		mHandler.removeCallbacks(rotaBanner);
	    	}
	    }
	  };
	  
	  private void getBanners(){
		  BufferedReader in;
		    try {
		        in = new BufferedReader(new InputStreamReader(urlTabla.openStream()));
		 
		        String inputLine;
		        try {
		        	in.readLine();	// La primera linea de la tabla fusiontables que le pasamos contiene las cabeceras, por lo que salto esa primera línea.

		        	tablaBanners = new TablaBanners();
		        	
		        	while ((inputLine = in.readLine()) != null){
		        		if (inputLine.length() == 0){	// las líneas vacías se ignoran
		        			continue;
		        		}
		        		char primerCaracter = inputLine.charAt(0);
	        			if (primerCaracter != '9'){	// las líneas que empiezan por 9 se ignoran
	        				if (Character.isDigit(primerCaracter)){	// solo se usan como banners las líneas que empiezan por un dígito
	        					String[] dato = inputLine.split(",", 3);	// el html del banner, el tercer campo, puede llevar comas
	        					int ancho, alto;
	        					String urlBanner;
	        					try {
	        						ancho = Integer.valueOf(dato[0]);
	        						alto = Integer.valueOf(dato[1]);
	        						urlBanner = dato[2];
	        					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {	// la línea no es un banner: se ignora
	        						continue;
	        					}
	        					
	        					// evitamos banners demasiado anchos porque no cabrían en la pantalla que va a mostrarlos, y los de flash si no hay flash player
	        					if (ancho <= dm.widthPixels && (hayFlashInstalado || !urlBanner.contains(".swf"))){
	        						// guardo el ancho y el alto máximos para hacer algunas adaptaciones después
	        						anchoBannerAMostrar = Math.max(anchoBannerAMostrar, ancho);
	        						altoBannerAMostrar = (anchoBannerAMostrar==ancho)?alto:altoBannerAMostrar;
	        						
	        						tablaBanners.add(ancho, alto, urlBanner);
	        					}
	        				}
	        			}
		        	}
		        } 
		        catch (IOException e) {
		        	Log.v(LOG_CLASE + ".getBanners", e.getMessage());
		        }
		        finally {
		        	in.close();
		        }
		    } 
		    catch (IOException e) {
		    	Log.v(LOG_CLASE + ".getBanners", e.getMessage());
		    }catch(NullPointerException e){
		    	Log.v(LOG_CLASE + ".getBanners", "cascotazo incontrolable");
		    }
	}

	private void setWebView(WebView wv){
				
      	ArrayList<String> UrlBanners = tablaBanners.getBanners(anchoBannerAMostrar);
      	if (UrlBanners == null){
      		Log.v(LOG_CLASE + ".setWebView", "No hay banners de ancho = " + anchoBannerAMostrar);
      	}else{
	      	int numBanners = UrlBanners.size();
	      	
	      	Log.v(LOG_CLASE + ".setWebView", "contadorPosicion = " + String.valueOf(contadorPosicion));
	      	String Banner = UrlBanners.get(contadorPosicion % numBanners);
	      	Banner = Banner.substring(1, Banner.length()-1);
	      	Banner = Banner.replaceAll("\"\"", "\"");

	      	String html = wrapToHTML(Banner);
	      	
	      	Log.v(LOG_CLASE + ".setWebView: html = ",html);
	      	
			wv.getSettings().setAllowFileAccess(true );

			wv.getSettings().setPluginsEnabled(true );

			wv.getSettings().setPluginState(WebSettings.PluginState.ON );

			wv.getSettings().setAppCacheEnabled(false );

			wv.getSettings().setLightTouchEnabled(true );

			wv.getSettings().setJavaScriptEnabled(true );
			wv.getSettings().setSupportZoom(false );
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );
			wv.setBackgroundColor(Color.TRANSPARENT );
			
			wv.setPadding(0, 0, 0, 0);
			
			Log.v(LOG_CLASE + ".setWebView", "wv.getRight(): " + wv.getRight() + "; wv.getHeight(): " + wv.getHeight());
			wv.getSettings().setUseWideViewPort(false);
			wv.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", "about:blank");
			
			wv.startAnimation(slide_up);
			
			// se deja de mostrar al llegar al último banner de la última rotación
			hayQueMostrarSmart4ads = contadorPosicion != (rotaciones*numBanners -1);
			contadorPosicion++;
		}
	}
	
	private void activaBanner(){
    	switch (hayBanner()){
		case NOHAYCONEXION:
			if (_webView != null){
				_webView.setVisibility(View.GONE);
			}
			if (_adview != null){
				_adview.setVisibility(View.VISIBLE);			
			}
			crearDialogoAlerta(context);
			setTiempoRefresco(0);
			break;
		case NOHAYBANNER:
			if (_webView != null){
				_webView.loadUrl("file:///android_asset/page_dosent_exist.htm");
				_webView.setVisibility(View.GONE);
			}
			if (_adview != null){
				_adview.setVisibility(View.VISIBLE);			
			}
			setTiempoRefresco(0);
			
			if (_adview != null){
				AdRequest adRequest = new AdRequest();
				_adview.loadAd(adRequest);
			}

			break;
		case HAYBANNER:
			if (_adview != null){
				_adview.setVisibility(View.GONE);
			}
			if (_webView != null){
				_webView.setVisibility(View.VISIBLE);
				setWebView(_webView);
			}
		}
    }
	
	private int hayBanner(){
		int estado = NOHAYCONEXION;
		if (!hayQueMostrarSmart4ads){	// si se ha pasado por una rotación completa
			estado = NOHAYBANNER;
		}else{
			if (tablaBanners != null){
				estado = tablaBanners.hayBanner();
			}else{
				Log.v(LOG_CLASE + ".hayBanner", "tablaBanners es null");
			}
		}
		return estado;
	}

	/* Alto que nos da la tabla de banners multiplicado por la densidad de la pantalla*/
	private int getAltoBannerAMostrar(){
		return (int) (altoBannerAMostrar * dm.density);
	}


	/* Escala en porcentaje del ancho de la pantalla respecto al ancho del banner a mostrar */
	private int getScale(){
		int width = dm.widthPixels;
		Double val = (new Double(width))/(new Double(anchoBannerAMostrar));
		val = val * 100d;
		Long longVal = Math.round(val);
		int intVal = longVal.intValue();
		return intVal;
	}
	
	private static void crearDialogoAlerta(Context context){
		
		if (!((Activity)context).isFinishing())
		{
		    //show dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    	builder.setTitle(android.R.string.dialog_alert_title);
	    	builder.setMessage("Como bien sabes la aplicación es gratuita, la publicidad es la que hace que puedas estar usando ahora mismo esta aplicación.\n\nLas futuras versiones depende de si se pulsa el banner de publicidad o no por lo que recomendamos que utilices la aplicación con conexión a internet.\n\nAdemás, una manera de mantener la aplicación es votarla en el PlayStore con votaciones altas y comentarios positivos.\n\nMuchas gracias y ¡disfruta de la aplicación!");					
	        
	    	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) {					
    				dialog.cancel();
    			}
    		};		
	    	builder.setPositiveButton(android.R.string.ok, positiveListener);
		
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}
			
	}

    public void cancelUpdating()
    {
    	switch (hayBanner()){
		case NOHAYCONEXION:
			setTiempoRefresco(0);
			break;
		case NOHAYBANNER:
			_adview.stopLoading();
			break;
		case HAYBANNER:
			setTiempoRefresco(0);
			break;
    	}    	
    	_webView.pauseTimers();
    }
    
    public void resumeUpdating()
    {
    	_webView.resumeTimers();
    	activaBanner();
    }

    public void resumeTimers(){
    	_webView.resumeTimers();
    }
    
    public void setTiempoRefresco(int updateTime){
    	tiempoRefresco = updateTime;
    }
    
    public int getTiempoRefresco(){
    	return tiempoRefresco;
    }
    
    protected String wrapToHTML(String data) {
		String estiloCentrado = (anchoBannerAMostrar > 0)?"margin:0 auto; text-align:center;":"";
		String widthAux = (anchoBannerAMostrar > 0)?"style=\"width:" + anchoBannerAMostrar + "px; " + estiloCentrado + "\"":"align=\"left\"";
			
		String htmlHead = "<html><head>" +
			"<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no," +
			"target-densitydpi=" + (dm.densityDpi*anchoBannerAMostrar/dm.widthPixels) + "' />" +
			"<title>Anuncio</title> " +
			"</head>" +
			"<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">" + "<div " + widthAux + ">";
		String htmlFooter = "</div> " +
			"</body> </html> ";

		return  htmlHead + data + htmlFooter;
	}
}
