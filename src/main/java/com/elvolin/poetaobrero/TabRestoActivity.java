/*
 * Shows phrases from the "resto" list of a FrasesBean passed in the launching intent, and lets the
 * user move through, pick, vote on, share and hear them. Each phrase is stored as two halves
 * joined by a separator. actualizaFrase or the spinner shows the first half, disables the controls
 * and starts a Contador. The Contador adds dots while it runs, and when it finishes fin() reveals
 * the second half and enables the controls again. fraseSeleccionada is the shared index into
 * listaResto and the dropdown list. A text-to-speech engine is created only after the data check
 * started in onCreate returns to onActivityResult.
 */
package com.elvolin.poetaobrero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.elvolin.ads.Smart4Ads;
import com.elvolin.poetaobrero.beans.FrasesBean;
import com.elvolin.poetaobrero.helper.Helper;
import com.elvolin.poetaobrero.utilidades.Utilidades;

import java.util.ArrayList;
import java.util.Locale;

public class TabRestoActivity extends Activity implements TextToSpeech.OnInitListener {
    /**
     * Request code for the speech-data check; onActivityResult acts only on a result carrying this
     * code.
     */
    private static final int MY_DATA_CHECK_CODE = 1234;
    private TextToSpeech mTts;
    AdView adView;
    AdView adViewBottom;
    WebView mWebView;
    WebView mWebViewBottom;
	private Smart4Ads s4a1 = null;
	private Smart4Ads s4a2 = null;
	/**
	 * Separator between the first and second half of each stored phrase; String.split reads it as
	 * a regex, but it contains no metacharacters, so it matches literally.
	 */
	private String separador = "#%#";
    FrasesBean frasesBean;
    Button otra = null; 
    Button hablar = null; 
    Button asignarTono = null; 
    Button compartirTexto = null; 
    Button compartirAudio = null;
    Button enviarFrase = null; 
    Button btnChange = null;
    TextView iniciofrase = null;
    TextView contador = null;
    TextView finalfrase = null;
    TextView texto;
    Contador counter;
	/**
	 * Current position in listaResto and frasesDesplegable; the vote handlers, seleccionaFrase and
	 * the spinner all read or write it.
	 */
	int fraseSeleccionada = 0;
    Spinner cmbOpciones = null;
    ImageView ivManoBien;
    ImageView ivManoMal = null;
    TextView tvHuecoAbajo = null;
    /**
     * Starts false so that the first selection callback, such as the one a Spinner delivers after
     * its adapter is laid out, only sets the flag and does not start a phrase.
     */
    boolean mostrarListaDesplegable = false; // se mostrara si y solo si se ha pulsado el desplegable
	/**
	 * Lets onResume tell the resume that follows onCreate apart from later returns to the
	 * activity.
	 */
	boolean resumeHasRun = false;
	/**
	 * Taken once at construction; random colour picks multiply by it to get an index from 0 to
	 * length minus 1.
	 */
	int numeroColores = Utilidades.colores.length;
	int colorElegido = 0;
	int spinnerHeight = 0;
	AlertDialog.Builder builder;
	ArrayAdapter<String> adaptador;
	
	
	String inicioFrase = "";
	String finalFrase = "";
	
	/**
	 * Maps a phrase key to its "first#%#second" text; listaResto holds keys into this table.
	 */
	SparseArray<String> tablaFrases = new SparseArray<String>();
	ArrayList<Integer> listaResto = new ArrayList<Integer>();
	ArrayList<String> frasesDesplegable;

	/**
	 * Reference to the activity for use inside anonymous listeners, where "this" is the listener.
	 */
	Activity myActivity = null;
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.menu, menu);	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intento;

		
		switch (item.getItemId()) 
		{ 
		case R.id.menuFacebook:
			
			// The three social entries each open a URI from string resources with ACTION_VIEW and
			// report the item as handled.
			final String txtFacebook = getResources().getString(R.string.uri_Facebook); 
			Intent intentFacebook = new Intent(android.content.Intent.ACTION_VIEW,             

			Uri.parse(txtFacebook));

			startActivity(intentFacebook);
			return true;  
				
		case R.id.menuTwitter:
			
			final String txtTwitter = getResources().getString(R.string.uri_Twitter); 
			Intent intentTwitter = new Intent(android.content.Intent.ACTION_VIEW,             

			Uri.parse(txtTwitter));

			startActivity(intentTwitter);
			return true;

    	case R.id.menuGooglePlus:
    		
			final String WEB_URI = getResources().getString(R.string.txt_uri_google_plus);          	    	

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,             

			Uri.parse(WEB_URI));

			startActivity(intent);
		
			return true;
			
		case R.id.menuContacto:
       	    
			LinearLayout vistaContacto = new LinearLayout(this);
			// The legend sits above the e-mail address.
			vistaContacto.setOrientation(LinearLayout.VERTICAL);
	        
	        TextView leyenda = new TextView(this);
	        TextView email = new TextView(this);
	        
	        leyenda.setText(R.string.ponteEnContactoEn);
	        leyenda.setGravity(Gravity.CENTER_HORIZONTAL);
	        leyenda.setTextSize(20);

	        // EMAIL_ADDRESSES auto-linking turns the address into a tappable mailto link inside
	        // the dialog.
	        email.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
	        email.setText(getResources().getString(R.string.email_elvolin));
	        email.setGravity(Gravity.CENTER_HORIZONTAL);
	        email.setTextSize(20);
	        
	        vistaContacto.addView(leyenda);
	        vistaContacto.addView(email);
		        
       	    AlertDialog.Builder cuadroContacto = new AlertDialog.Builder(this);
       	    
       	    cuadroContacto.setTitle(R.string.menu_contacto);
       	    cuadroContacto.setView(vistaContacto);
       	    
       	    // The OK button only dismisses the dialog.
       	    cuadroContacto.setPositiveButton("OK", new DialogInterface.OnClickListener() 
       	    {
    			@Override
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				dialog.cancel();
    			}
    		});
       	    
       	    cuadroContacto.create();
        	    cuadroContacto.show();
           	return true; 

       		
       	case R.id.menuOtraApli:
       		
           	intento = new Intent(Intent.ACTION_MAIN);
           	// unflattenFromString expects the resource to hold "package/class"; the intent
           	// launches that component directly as a launcher entry.
           	intento.setComponent(ComponentName.unflattenFromString(getResources().getString(R.string.uri_otraApli)));
           	intento.addCategory(Intent.CATEGORY_LAUNCHER);
           	intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           	
           	// If no activity can handle the launch intent, it is replaced with a view intent on a
           	// store URI, so startActivity gets an intent that can be resolved.
           	if(!Utilidades.esLlamable(intento,this))
           	{
               	String txtUriMarketOtraApli = getResources().getString(R.string.uri_market_otraApli).toString();

               	intento = new Intent(Intent.ACTION_VIEW, Uri.parse(txtUriMarketOtraApli));
           	}
          
           	startActivity(intento);
           	
           	return true;

		case R.id.menuSalir:
			
    	    // The toast is shown on the application context so it stays visible after finish()
    	    // closes the activity.
    	    Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_hastaLuego),Toast.LENGTH_LONG);
    	    t.show();
    	    finish();
            
    	    return true;	        		
    	    
		default:
			// Unknown items fall through to the framework's default handling.
			return super.onOptionsItemSelected(item);
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// obtiene el bean con la informacion
		frasesBean = (FrasesBean) getIntent().getExtras().getSerializable("frasesBean");
		
        // Asks the installed engine whether its voice data is present; the answer arrives in
        // onActivityResult, and only then is mTts created.
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
        
        myActivity = this;

		// localiza los elementos graficos
		otra = (Button) findViewById(R.id.bOtra);
		hablar = (Button) findViewById(R.id.bHablar);
		asignarTono = (Button) findViewById(R.id.bAsignarTono);
		compartirTexto = (Button) findViewById(R.id.bCompartirTexto);
		compartirAudio = (Button) findViewById(R.id.bCompartirAudio);
		enviarFrase = (Button) findViewById(R.id.EnviaFrase);
		iniciofrase = (TextView) findViewById(R.id.tvPrimera);
		contador = (TextView) findViewById(R.id.tvContador);
		finalfrase = (TextView) findViewById(R.id.tvSegunda);
		cmbOpciones = (Spinner) findViewById(R.id.spEligeFrase);
		btnChange = (Button) findViewById(R.id.bPruebaFrases);
		mWebView = (WebView) findViewById(R.id.banner);
		mWebViewBottom = (WebView) findViewById(R.id.banner_bottom);
		ivManoMal = (ImageView) findViewById(R.id.imagenMal);
		ivManoBien = (ImageView) findViewById(R.id.imagenBien);
		adView = (AdView) findViewById(R.id.adView);
		adViewBottom = (AdView) findViewById(R.id.adView_bottom);
		tvHuecoAbajo = (TextView) findViewById(R.id.HuecoAbajo);
		
		spinnerHeight = (int)getResources().getDimension(R.dimen.height_spinner);
		
        finalfrase.setText(" ");
        
		// All three collections come from the bean; the dropdown texts are built from the keys in
		// listaResto.
		tablaFrases = frasesBean.getTablaFrases();
		listaResto = frasesBean.getListaResto();
		frasesDesplegable = frasesBean.getFrasesDesplegableResto(getApplicationContext(),listaResto);	
		
		// Leaves only a loading message with the controls disabled; no phrase appears until a
		// later call to actualizaFrase or a spinner selection.
		escribeFraseBienvenida();

		// Two separate Smart4Ads instances fill the top banner and the bottom banner.
		s4a1 = new Smart4Ads(this);          
		s4a1.imprimeBannerTop(); 
		s4a2 = new Smart4Ads(this);          
		s4a2.imprimeBannerBottom(); 
		
		
		// define el contenido de los desplegables
		adaptador = new ArrayAdapter<String>(this, R.layout.spinner_row,R.id.spText, frasesDesplegable);
  		cmbOpciones.setAdapter(adaptador);

  		
  		// inicializa el controlador para los cambios de seleccion de frase mediante el desplegable
  		cmbOpciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
  		{
  			@Override
  			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
  			{
  				// Ignored while the flag is false; the flag is set true at the end of every call.
  				if(mostrarListaDesplegable)
  				{
	  				// Looks up the selected text among the table's first halves, ignoring case,
	  				// using keys 0 to size minus 1; SparseArray.get(i) is by key, so each of those
	  				// keys must be present.
	  				for (int i=0;i<tablaFrases.size();i++)
	  				{
	  					if (tablaFrases.get(i).split(separador)[0].equalsIgnoreCase(frasesDesplegable.get(position)))
	  					{

		  					// The spinner position becomes the index that the vote handlers later
		  					// use into listaResto and frasesDesplegable.
		  					fraseSeleccionada = position;
	  						
	  			            inicioFrase = tablaFrases.get(i).split(separador)[0].toString();

	  			            finalFrase = tablaFrases.get(i).split(separador)[1].toString();

	  			            contador.setText(" ");
	  						iniciofrase.setText("");
	  						finalfrase.setText("");
			           		// Random index into the colour table; for example, with 8 colours, a
			           		// draw of 0.9 gives (int) 7.2 = 7.
			           		colorElegido = Utilidades.colores[(int) (Math.random()*numeroColores)];
			           		Log.d ("color",""+colorElegido);
			           		iniciofrase.setTextColor(colorElegido);
			           		iniciofrase.setText(inicioFrase);
			           		// Same reveal sequence as actualizaFrase: tiempoAnimacion milliseconds
			           		// with a tick each second, and the controls stay disabled until fin()
			           		// runs.
			           		counter = new Contador(tiempoAnimacion, 1000);
							counter.start();
							desactivaBotones(); 		
			           		// Stops at the first phrase whose first half matches.
			           		break;
	  					}
					}
  				}
 
		        mostrarListaDesplegable = true;
  			}
  			@Override
  			public void onNothingSelected(AdapterView<?> parent) 
  			{
  				iniciofrase.setText("");
  			}
  		});
	   
  		// boton para desplegar la lista de las frases
  	    btnChange.setOnClickListener(new View.OnClickListener() 
  	    {
    		@Override
			public void onClick(View v) 
    		{
                // Every user action below logs a Flurry event first; the sessions are opened and
                // closed in onStart and onStop.
                FlurryAgent.logEvent("RESTO: BUSCO PIROPO EN LISTA"); 
                

                // despliega la lista
        	   	mostrarListaDesplegable = true;
        	   	// Opens the dropdown programmatically; the flag set just before lets the resulting
        	   	// selection show a phrase.
        	   	cmbOpciones.performClick();
        	   	
        	   	
			}
		});

		// boton para desplegar mostrar la siguiente frase
	    otra.setOnClickListener(new View.OnClickListener()
	    {
			public void onClick(View v) 
	    	{
                FlurryAgent.logEvent("RESTO: SIGUIENTE PIROPO"); 
				
				// Reloads the list from the bean and moves one step forward in order, with no
				// random pick and no deletion.
				listaResto = frasesBean.getListaResto();
				actualizaFrase(listaResto,false,false,false);
			}
		});

	    // boton para compartir texto
	    compartirTexto.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
                FlurryAgent.logEvent("RESTO: PIROPEA"); 
	        	
	        	try
	        	{
	            	// The share intent is pinned to one package; if that app is missing,
	            	// startActivity throws and the catch block falls back to the generic chooser.
	            	Intent shareIntent = ShareCompat.IntentBuilder.from(myActivity)
	            	  .setText(
	            			 inicioFrase + "\n\n" +
	            			 finalFrase + "\n\n" +
	            			 getResources().getString(R.string.Descarga_aplicacion) + getResources().getString(R.string.uri_market_corta)
	            			)
	            	  .setType("text/plain")
	            	  .getIntent()
	            	  .setPackage("com.whatsapp");
	            	
	            	startActivity(shareIntent);
	        	}
	        	catch(Exception e)
	        	{
	        		Log.d("compartirTexto","no tiene whatsapp");
		            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		            shareIntent.setType("text/plain");
		            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
		            			 inicioFrase + "\n\n" +
		            			 finalFrase + "\n\n" +
		            			 getResources().getString(R.string.Descarga_aplicacion) + getResources().getString(R.string.uri_market_corta));
		            Intent intentShare = Intent.createChooser(shareIntent,
		            		getResources().getString(R.string.txt_comparte_frase));
		            startActivity(intentShare);
	        	}

	        }
	    });

	    // boton para compartir texto largo pulsado
	    compartirTexto.setOnLongClickListener(new View.OnLongClickListener() 
	    {
	        // A long press always opens the system chooser; returning true consumes the event so
	        // the plain click handler does not also run.
	        public boolean onLongClick(View v) 
	        {
                FlurryAgent.logEvent("RESTO: PIROPEA"); 
	        	
	            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
	            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
	            			 inicioFrase + "\n\n" +
	            			 finalFrase + "\n\n" +
	            			 getResources().getString(R.string.Descarga_aplicacion) + getResources().getString(R.string.uri_market_corta));
	            Intent intentShare = Intent.createChooser(shareIntent,
	            		getResources().getString(R.string.txt_comparte_frase));
	            startActivity(intentShare);
	            return true;
	        }
	    });

	    
	    // boton para compartir el audio
	    compartirAudio.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
                FlurryAgent.logEvent("RESTO: COMPARTE AUDIO");
                
                try
                {
	                Intent shareIntent = new Intent(Intent.ACTION_SEND); 
	                shareIntent.setType("audio/mpeg3");
	                // The stream URI comes from a resource, while the synthesis path is passed to
	                // the helper separately.
	                shareIntent.putExtra(Intent.EXTRA_STREAM,
	                		Uri.parse(getResources().getString(R.string.uri_fileMP3))); 
	                
	                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Me parto"); 
	                shareIntent.putExtra(Intent.EXTRA_TEXT, "Compartido a través de " + getResources().getString(R.string.uri_market_corta)); 
	                // The chooser opens once the engine has written the file.
	                Helper.synthesizeAndShare(myActivity, mTts,
	                		iniciofrase.getText().toString()+finalfrase.getText().toString(),
	                		"/mnt/sdcard/FrasePoeta.mp3",
	                		Intent.createChooser(shareIntent,
	                		getResources().getString(R.string.txt_comparte_audio))); 
                }
                catch(Exception e)
                {
                	// Any failure, including a null mTts when the speech-data check did not pass,
                	// ends in this toast.
                	Toast t = Toast.makeText(getApplicationContext(), "Debes tener instalado tts en tu movil para poder oir la voz", Toast.LENGTH_LONG);
                    t.show();

                }
	        }
	    });

	    asignarTono.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
                FlurryAgent.logEvent("RESTO: ASIGNAR TONO");
                
                try
                {
                	// The helper receives both visible halves separately, along with the engine.
                	Helper.alertDialogSetTone(myActivity, mTts, 
                			iniciofrase.getText().toString(), finalfrase.getText().toString());
                }
                catch(Exception e)
                {
                	Toast t = Toast.makeText(getApplicationContext(), "Debes tener instalado tts en tu movil para poder oir la voz", Toast.LENGTH_LONG);
                    t.show();

                }
	        }
	    });
	    
	    // boton hablar
	    hablar.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
                FlurryAgent.logEvent("RESTO: ESCUCHAR PIROPO"); 

                try
                {
	                // Rate and pitch of 1 are the engine's normal values; the language comes from
	                // Utilidades.checkLocale.
	                Locale loc = Utilidades.checkLocale();
	    			mTts.setLanguage(loc);
	                mTts.setSpeechRate(1);
	                mTts.setPitch(1);
	
	    			// Speaks the text currently on screen, so before fin() runs it says only the
	    			// first half; QUEUE_FLUSH drops anything still queued.
	    			mTts.speak ((iniciofrase.getText().toString() 
	    					+finalfrase.getText().toString())
	    					,TextToSpeech.QUEUE_FLUSH,null); 
                }
                catch (Exception e)
                {
                	
                	Toast.makeText(getApplicationContext(), getResources().getString(R.string.aviso_tts), Toast.LENGTH_LONG).show();
                }
	        }
	    });
	    
	    // boton para enviar la frase por correo
	    enviarFrase.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
	    	{
                FlurryAgent.logEvent("RESTO: ENVIO PIROPO POR CORREO"); 

	        	try
	        	{
					// ACTION_SENDTO with a mailto: URI limits the chooser to mail apps, and the
					// address comes from resources.
					String[] CC = {getResources().getString(R.string.email_frases)};
					
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.fromParts("mailto",CC[0], null));
					
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  getResources().getString(R.string.asuntoCorreo));
					emailIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(
							"<p>Hola cachondos ahi van unos piropos:</p>"
							));
					startActivity(Intent.createChooser(emailIntent, "Mandanos un email..."));
	        	}
	  		    catch (Exception ex)
	  		    {
	  			    // Failures are only logged; the user sees nothing.
	  			    Log.d("no","no");
	  		    }
			}
		});

	    // imagen mano bien
	    ivManoBien.setOnClickListener( new View.OnClickListener() {
            @Override
			public void onClick(View v) 
            {
            	
                FlurryAgent.logEvent("RESTO: VOTO ME GUSTA");
            	
            	// The controls are disabled before the lists change, so no second vote can hit the
            	// index while it shifts.
            	desactivaBotones();
        		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getBaseContext(),R.anim.pulsacion_fade);
        		v.startAnimation(fadeOutAnimation);
        		
        		// añade la frase a la lista de favoritos
        	    frasesBean.getListaFavs().add(listaResto.get(fraseSeleccionada));
	            
        	    // elimina la frase de la lista del resto
        	    frasesDesplegable.remove(fraseSeleccionada);
        	    adaptador.notifyDataSetChanged();
        	    frasesBean.getListaResto().remove(fraseSeleccionada);
        	    frasesBean.setListaResto(frasesBean.getListaResto());

        	    // opera y muestra la nueva frase
        	    actualizaFrase(listaResto,false,true,false);
        	    
        	    // actualiza a la clase bean con la nueva lista de favoritos        	    
        	    frasesBean.setListaFavs(frasesBean.getListaFavs());

        	    // ventana indicando que la frase se ha pasado a favoritos
            	Toast t = Toast.makeText(getApplicationContext(), R.string.txt_toast_frase_a_favoritos,Toast.LENGTH_LONG);
            	t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

            }
			
          });

	    // imagen mano mal
	    ivManoMal.setOnClickListener( new View.OnClickListener() {
            @Override
			public void onClick(View v) 
            {

                FlurryAgent.logEvent("RESTO: VOTO NO ME GUSTA"); 
            	
            	// Same order of steps as the like handler, but the key goes to the disliked list
            	// instead of favourites.
            	desactivaBotones();
        		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getBaseContext(),R.anim.pulsacion_fade);
        		v.startAnimation(fadeOutAnimation);
        		
        		// añade la frase a la lista de odiados
        	    frasesBean.getListaOdiadas().add(listaResto.get(fraseSeleccionada));
	            
        	    // elimina la frase de la lista del resto
        	    frasesDesplegable.remove(fraseSeleccionada);
        	    adaptador.notifyDataSetChanged();
        	    frasesBean.getListaResto().remove(fraseSeleccionada);
        	    frasesBean.setListaResto(frasesBean.getListaResto());

        	    // opera y muestra la nueva frase
        	    actualizaFrase(listaResto,false,true,false);
        	    
        	    // actualiza a la clase bean con la nueva lista de odiados        	    
        	    frasesBean.setListaOdiadas(frasesBean.getListaOdiadas());
        	    
        	    // ventana indicando que la frase se ha pasado a odiados
            	Toast t = Toast.makeText(getApplicationContext(), R.string.txt_toast_frase_a_odiados,Toast.LENGTH_LONG);
            	t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
           }
	
	     });

	    } 

    
    /******************************************************** INICIO COUNTER ******************************************************/
    /**
     * Temporizador cuenta atras para la cuenta atras de los segundos
     * 
     */
    private final int tiempoAnimacion = 3000;	    
    /**
     * CountDownTimer that drives the phrase reveal: each tick adds a dot, and the end hands
     * control to fin().
     */
    public class Contador extends CountDownTimer
    {
    	
    	public Contador(long startTime, long interval) 
    	{
    	    super(startTime, interval);
    	}
    	
    	public void onFinish() 
    	{
    		// Runs on the main thread, which is why fin() can update the views directly.
    		fin(); // acciones finales
    	}

    	public void onTick(long millisUntilFinished) 
    	{

    		cuenta(); // suma una raya a la cuenta atras
    	}   
	}
    
    /**
     * With phrases left, adds a final dot, shows the second half in the same colour as the first
     * and enables the controls; with none left, shows the "no phrases" text in the fixed colour at
     * index 3 and keeps the controls disabled.
     */
    public void fin()
    {
		if (listaResto.size()>0)
		{
			contador.setText(contador.getText().toString() + ". ");
			finalfrase.setTextColor(colorElegido);
			finalfrase.setText(finalFrase + "\n");
			activaBotones();
		}
		else
		{
			// define el color del texto por defecto
	   		colorElegido = Utilidades.colores[3];
	   		Log.d ("color",""+ colorElegido);
	   		iniciofrase.setTextColor(colorElegido);
	   		inicioFrase = getResources().getString(R.string.txt_no_hay_frases_resto);
	   		iniciofrase.setText(inicioFrase);
		    
			desactivaBotones();
		}
    }
    
    public void cuenta()
    {
    	// Each call appends ". " to whatever the counter already shows, so the dots build up until
    	// the text is reset.
    	contador.setText(contador.getText().toString() + ". ");
    }    
    
    /******************************************************** FIN COUNTER ************************************************************/
    
    /**
     * Desactiva todos los botones
     */
    private void desactivaBotones() 
    {
		// Disables every control that can act on the current phrase; enviarFrase is not in this
		// set.
		Utilidades.desactivaBoton(hablar);
		Utilidades.desactivaBoton(otra);
		Utilidades.desactivaBoton(compartirTexto);
		Utilidades.desactivaBoton(asignarTono);
		Utilidades.desactivaBoton(compartirAudio);
		Utilidades.desactivaBoton(btnChange);
		Utilidades.desactivaImageView(ivManoBien);
		Utilidades.desactivaImageView(ivManoMal);
    }
   /**
    * Activa todos los botones   
    */
    private void activaBotones() 
    {
		Utilidades.activaBoton(hablar);
		Utilidades.activaBoton(otra);
		Utilidades.activaBoton(asignarTono);
		Utilidades.activaBoton(compartirTexto);
		Utilidades.activaBoton(compartirAudio);
		Utilidades.activaBoton(enviarFrase);
		Utilidades.activaBoton(btnChange);
		Utilidades.activaImageView(ivManoBien);		
		Utilidades.activaImageView(ivManoMal);
		
    }
    
    
	/**
	 * Elige una frase siguiente de forma secuencial o aleatoria.
	 * 
	 * @param isFraseAleat
	 *            Check True si se mostrara una frase al azar
	 * @param isFraseBorrada
	 *            check True si se ha borrado la frase actual y tenemos que mostrar la siguiente
	 */
	private void seleccionaFrase(boolean isFraseAleat, boolean isFraseBorrada,
			ArrayList<Integer> lista) {

		// Random pick: Math.random() * size, truncated, gives 0 to size minus 1; for example, a
		// size of 5 and a draw of 0.99 gives 4.
		if (isFraseAleat) {
			// All branches need a non-empty list, since an empty one would make the modulo divide
			// by zero; actualizaFrase calls this only when size > 0.
			fraseSeleccionada = (int) (Math.random() * lista.size());
		} else {
			// After a deletion the index is kept, since the next phrase has slid into that slot;
			// the modulo wraps it to 0 when the deleted item was last.
			if (isFraseBorrada) {
				fraseSeleccionada = fraseSeleccionada % lista.size();
			} else {
				// Sequential step with wrap-around: index 4 of a five-item list becomes (4 + 1) %
				// 5 = 0.
				fraseSeleccionada = (fraseSeleccionada + 1) % lista.size();
			}

		}

	}
	
	/**
	 * Se escribe la frase inicial de bienvenida.
	 */
	private void escribeFraseBienvenida()
	{
		desactivaBotones();
		iniciofrase.setText("Cargando la lista de frases...");
	}
	
	/**
	 * Se elige una frase y se actualiza la frase.
	 * 
	 * @param isFraseAleat
	 *            Check True si se mostrara una frase al azar
	 * @param isFraseBorrada
	 *            check True si se ha borrado la frase actual y tenemos que mostrar la siguiente
	 * @param isBocadilloRelleno
	 *            True si no hay que arrancar el temporizador del mensaje por defecto
	 */
	private void actualizaFrase(ArrayList<Integer> lista, boolean isFraseAleat, boolean isFraseBorrada, boolean isBocadilloRelleno) {

		// An empty list goes to the default message, so seleccionaFrase never sees size 0.
		if (lista.size() > 0) {

			iniciofrase.setText("");
			contador.setText(" ");
			finalfrase.setText(" \n\n");

			// elige una frase de forma aleatoria o en funcion de si se ha
			// borrado
			// la anterior
			seleccionaFrase(isFraseAleat, isFraseBorrada, listaResto);

			// Recogemos la frase del array
			inicioFrase = tablaFrases.get(lista.get(fraseSeleccionada)).split(separador)[0].toString();
			// Each stored phrase must contain the separator; without it, index [1] throws
			// ArrayIndexOutOfBoundsException.
			finalFrase = tablaFrases.get(lista.get(fraseSeleccionada)).split(separador)[1].toString();

			// define el color del texto
			colorElegido = Utilidades.colores[(int) (Math.random() * numeroColores)];
			Log.d("color", "" + colorElegido);
			iniciofrase.setTextColor(colorElegido);

			iniciofrase.setText(inicioFrase);
			contador.setText(" ");

			// arranca el temporizador cuenta atras para mostrar la segunda
			counter = new Contador(tiempoAnimacion, 1000);
			counter.start();
			desactivaBotones();
		} else {
			insertaFrasePorDefecto(isBocadilloRelleno);
			desactivaBotones();
		}

	}    
	
	
	/**
	 * Shows the "no phrases left" text in the fixed colour at index 3 and resets the counter and
	 * second line.
	 */
	private void insertaFrasePorDefecto(boolean isBocadilloRelleno) {
		
		iniciofrase.setText("");
		contador.setText(" ");
		finalfrase.setText(" \n\n");

		// define el color del texto por defecto
		colorElegido = Utilidades.colores[3];
		Log.d("color", "" + colorElegido);
		iniciofrase.setTextColor(colorElegido);
		inicioFrase = this.getResources().getString(R.string.txt_no_hay_frases_resto);
		iniciofrase.setText(inicioFrase);

		// Unless told otherwise, starts a short 100 ms Contador whose fin() sees the empty list,
		// writes the same message again and keeps the controls disabled.
		if (!isBocadilloRelleno) {
			
			// arranca el temporizador cuenta atras para mostrar el mensaje por defecto
			contador.setText(" ");
			counter = new Contador(100, 100);
			counter.start();
		}

		
	}
    /**
     * Al volver a la actividad se recarga la lista desplegable y se muestra una frase al azar.
     */
    @Override
    public void onResume() 
    {
 	
 	   super.onResume();
 	   
 	   // Skipped on the resume that directly follows onCreate; on later resumes it rebuilds the
 	   // dropdown texts, notifies the adapter and shows a random phrase.
 	   if(resumeHasRun)
 	   {
 		  frasesDesplegable = frasesBean.getFrasesDesplegableResto(getApplicationContext(),listaResto);	
 		  adaptador.notifyDataSetChanged();
 		  actualizaFrase(listaResto,true,false,false);
 	   }
 	   resumeHasRun = true;
   	   
    }


    @Override
    protected void onStart() 
    {
       super.onStart();
       // Flurry needs an open session for the logEvent calls in the listeners; it is closed in
       // onStop.
       FlurryAgent.onStartSession(this, getResources().getString(R.string.flurryKey));
    
    }  
    
   
    @Override
    protected void onStop() 
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    
    }  
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {

        if (requestCode == MY_DATA_CHECK_CODE) 
        {
            // Only a passing check creates the engine; it uses the parent activity as the context
            // and this activity as the OnInitListener.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
            {
                // success, create the TTS instance
                mTts = new TextToSpeech(this.getParent(), this);
            } 
            else 
            {
                // missing data, install it
                PackageManager pm = getPackageManager();
                Intent installIntent = new Intent();
                installIntent.setAction(
                    TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                // Starts the installer only if some activity resolves the install intent, so
                // startActivity does not throw on devices without one.
                ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                
                if (resolveInfo != null) 
                {
                    startActivity(installIntent);
                }
            }
        }
    }
    
    @Override
    public void onDestroy() 
    {
     // Don't forget to shutdown tts!
        if (mTts != null) 
        {
            mTts.stop();
            mTts.shutdown();
        }
     super.onDestroy();
    }    

	@Override
	public void onInit(int status) 
	{
		if(status ==TextToSpeech.SUCCESS) 
		{
			// On success it queues a single space with QUEUE_FLUSH; the buttons speak later
			// through their own calls.
			mTts.speak(" ",TextToSpeech.QUEUE_FLUSH,null);
		}
		else if(status ==TextToSpeech.ERROR)
		{
		       Toast.makeText(getApplicationContext(),
		         "Error ocurrido mientras se inicializaba el motor de Text-To-Speech",
		         Toast.LENGTH_LONG).show();  
		} 		
	}


}
