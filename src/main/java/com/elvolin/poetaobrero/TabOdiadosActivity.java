/*
 * Shows one phrase at a time from the "odiadas" list of a FrasesBean received through the
 * launching intent. Each entry in tablaFrases holds a start and an end joined by separador, and
 * listaOdiadas holds the tablaFrases keys to show. A phrase is chosen from the "otra" button, the
 * spinner or a resume, and its first half is drawn at once. A Contador then adds dots and, on
 * finishing, calls fin() to reveal the second half and turn the buttons back on. The other buttons
 * share the displayed text, speak it through mTts or move it out of the list with a vote. mTts
 * exists only after the TTS data check returns in onActivityResult, so every speech listener wraps
 * its work in a try/catch.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

/**
 * Also acts as the TextToSpeech init listener, so onInit below receives the engine's status once
 * the engine built in onActivityResult is ready.
 */
public class TabOdiadosActivity  extends Activity implements TextToSpeech.OnInitListener  {
	
	/*******
	 * ATRIBUTOS
	 * *****/
	
		private Smart4Ads s4a1 = null;
		private Smart4Ads s4a2 = null;
		//Separador entre inicio y final de la frase en el array de frases
		private String separador="#%#"; 
		
		Button otra = null;		
		Button hablar = null;		
		Button asignarTono = null;
		Button compartirTexto = null;
		Button compartirAudio = null;
		Button enviarFrase=null;
		Button btnChange = null;
		TextView iniciofrase=null;
		TextView contador=null;
		TextView finalfrase=null;
		
		
			
	/***********
	 * ATRIBUTOS PARA EL CAMBIO ALEATORIO DE FRASE
	 ********/
		int fraseSeleccionada=0;	
		/**
		 * Spinner listing the first halves of the hated phrases; its position is copied into
		 * fraseSeleccionada when an entry matches.
		 */
		Spinner cmbOpciones=null;
		ArrayAdapter<String> adaptador;  
		ImageView ivManoMal=null;
		ImageView ivManoBien;
		TextView tvHuecoAbajo=null;
		/**
		 * Starts false so the selection callback that Android fires when the adapter is first
		 * attached is ignored; it turns true after that first call and on each press of btnChange.
		 */
		boolean mostrarListaDesplegable=false;
		FrasesBean frasesBean=null;
		/**
		 * Lets onResume tell the first resume, right after onCreate, from later returns to the
		 * screen.
		 */
		boolean resumeHasRun=false;
		/**
		 * Upper bound for the random colour index: Math.random()*numeroColores cast to int gives
		 * 0..numeroColores-1.
		 */
		int numeroColores=Utilidades.colores.length;
		int colorElegido=0;
		WebView mWebView;
		WebView mWebViewBottom;
		AdView adView;
		AdView adViewBottom;
		int spinnerHeight=0;
		String inicioFrase="";
		String finalFrase="";
		/**
		 * Keys are phrase ids and values are "start#%#end" strings; listaOdiadas holds keys into
		 * this table, not positions.
		 */
		SparseArray<String> tablaFrases=new SparseArray<String>();
		ArrayList<Integer> listaOdiadas=new ArrayList<Integer>();
		ArrayList<String> frasesDesplegable=null;
		Activity myActivity=null;
		
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Returns true for every item handled here and defers unknown ids to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno=true;
        switch (item.getItemId()) {
        
		        case R.id.menuOtraApli:
		        	 Intent intento=new Intent(Intent.ACTION_MAIN);
		        	 // Builds a launcher intent for the component named in a string resource; if
		        	 // Utilidades.esLlamable rejects it, the intent is replaced by a VIEW of the
		        	 // store URI, so one of the two is always started.
		        	 intento.setComponent(ComponentName.unflattenFromString(getResources().getString(R.string.uri_otraApli)));
		        	 intento.addCategory(Intent.CATEGORY_LAUNCHER);
		        	 intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	 if(!Utilidades.esLlamable(intento, this)) {
		        	 String uriOtraApli = getResources().getString(R.string.uri_market_otraApli);
		        	 intento=new Intent(Intent.ACTION_VIEW, Uri.parse(uriOtraApli));
		        	 }
		        	 startActivity(intento);
		        	break;
		        case R.id.menuGooglePlus:
			        	 String uriGooglePlus = getResources().getString(R.string.txt_uri_google_plus);
			        	 Intent intentGooglePlus=new Intent(Intent.ACTION_VIEW, Uri.parse(uriGooglePlus));
			        	 startActivity(intentGooglePlus);
			        	break;   
			    case R.id.menuTwitter:
				        	String uriTwitter = getResources().getString(R.string.uri_Twitter);
				        	Intent intentTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse(uriTwitter));
				        	startActivity(intentTwitter);  
				        	
				        	break;
			    case R.id.menuFacebook:
				        	String uriFacebook = getResources().getString(R.string.uri_Facebook);
				        	Intent intentFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse(uriFacebook));
				        	startActivity(intentFacebook);  
				        	
				        	break;
			    
			    // Builds the contact dialog in code, with a centred title line and an e-mail line
			    // that Linkify turns into a tappable address.
			    case R.id.menuContacto:
		        	 //Mostramos la info de contacto de la aplicación
		        	 LinearLayout aboutLayout = new LinearLayout(this);
		             aboutLayout.setOrientation(LinearLayout.VERTICAL);
		             
		        	 TextView contactoText= new TextView(this);
		        	 TextView emailLink= new TextView(this);
		        	 contactoText.setText(R.string.ponteEnContactoEn);
		        	 contactoText.setGravity(Gravity.CENTER_HORIZONTAL);
		        	 contactoText.setTextSize(20.0f);
		        	 emailLink.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);	
		        	 emailLink.setText(getResources().getString(R.string.email_elvolin)); 
		        	 emailLink.setGravity(Gravity.CENTER_HORIZONTAL);
		        	 emailLink.setTextSize(20.0f);
		        	 aboutLayout .addView(contactoText);
		        	 aboutLayout.addView(emailLink);
		        	 AlertDialog.Builder aboutBox=new AlertDialog.Builder(this);
		        	 aboutBox.setTitle(R.string.menu_contacto);
		        	 aboutBox.setView(aboutLayout);		        	 
		        	 aboutBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     			public void onClick(DialogInterface dialog, int which) {
		     				dialog.cancel();
		     			}
		     		});
		        	 aboutBox.create();
		        	 aboutBox.show();
		        	break;
			    
			    
		        case R.id.menuSalir:
		        	String toast=getResources().getString(R.string.txt_hastaLuego);
		        	Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
		        	// Finishing only this activity; the toast is shown on the application context
		        	// so it outlives it.
		        	finish();
		            break;

		        default:
		             retorno = super.onOptionsItemSelected(item);
		    }
	    return retorno; 
    }
    AlertDialog.Builder builder;
		@Override
		    public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.main);
		        // Requires the extras to be present and to carry a serialised FrasesBean under
		        // "frasesBean"; a missing Bundle makes getSerializable throw a
		        // NullPointerException.
		        frasesBean=(FrasesBean)getIntent().getExtras().getSerializable("frasesBean");
		       
		        Intent checkIntent = new Intent();
		        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		        // The result comes back in onActivityResult under MY_DATA_CHECK_CODE, and only
		        // then is mTts created.
		        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		        
		        /*******
				 * Se recuperan las vistas/widgets
				 * ******/
		        myActivity=this;
		        otra      = (Button) findViewById(R.id.bOtra);
		        hablar    = (Button) findViewById(R.id.bHablar);
		    	asignarTono = (Button) findViewById(R.id.bAsignarTono);
		    	compartirTexto =(Button) findViewById(R.id.bCompartirTexto);
		    	compartirAudio=(Button)findViewById(R.id.bCompartirAudio);
		    	enviarFrase = (Button)findViewById(R.id.EnviaFrase); 
		        iniciofrase     = (TextView) findViewById(R.id.tvPrimera);		        
		        contador     = (TextView) findViewById(R.id.tvContador);	
		        finalfrase     = (TextView) findViewById(R.id.tvSegunda);		   
		        cmbOpciones=(Spinner)findViewById(R.id.spEligeFrase);		        	        
		        btnChange=(Button)findViewById(R.id.bPruebaFrases);		       		        
		        mWebView=(WebView)findViewById(R.id.banner);	
		        mWebViewBottom=(WebView)findViewById(R.id.banner_bottom);
		        
		        ivManoMal=(ImageView)findViewById(R.id.imagenMal);
		        ivManoBien=(ImageView)findViewById(R.id.imagenBien);	
		        adView=(AdView)findViewById(R.id.adView);
		        adViewBottom=(AdView)findViewById(R.id.adView_bottom);
		        tvHuecoAbajo=(TextView)findViewById(R.id.HuecoAbajo);
		        ivManoMal.setVisibility(View.INVISIBLE);
		        spinnerHeight=(int)getResources().getDimension(R.dimen.height_spinner);
		        

		        
		       //inicio el texto de la segunda notificación, de esta forma al inicio no aparece nada de la segunda
		       finalfrase.setText(" ");
		        
		       
		        /*****
		         * Recogemos las frases del archivo, precargado...
		         * ****/
		        tablaFrases=frasesBean.getTablaFrases();
		        // frasesDesplegable is built from this same listaOdiadas, so dropdown positions
		        // are meant to line up with indices into listaOdiadas.
		        listaOdiadas=frasesBean.getListaOdiadas();		        
		       	frasesDesplegable=frasesBean.getFrasesDesplegableOdiadas(getApplicationContext(),listaOdiadas);		       
		        //Escribimos saludo de inicio
		        escribeFraseBienvenida();
		        
		        s4a1 = new Smart4Ads(this);
				s4a1.imprimeBannerTop();
				s4a2 = new Smart4Ads(this);
				s4a2.imprimeBannerBottom();
						      	
		    	// Binds the adapter to the frasesDesplegable list object held right now; later
		    	// add/remove calls on that object show up after notifyDataSetChanged.
		    	adaptador = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.spText,frasesDesplegable);
		    	cmbOpciones.setAdapter(adaptador);
		    	cmbOpciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int position,
							long id) {
						// Scans keys 0..size-1 of tablaFrases and compares each first half,
						// ignoring case, to the chosen dropdown text. The first match wins and the
						// loop breaks. With no match nothing on screen changes.
						if (mostrarListaDesplegable) {
							for (int i = 0; i < tablaFrases.size(); i++) {
								if (tablaFrases.get(i).split(separador)[0].equalsIgnoreCase(frasesDesplegable.get(position))){
									// The dropdown position, not the table key i, becomes the
									// current index, so voting afterwards acts on the matching
									// slot of listaOdiadas.
									fraseSeleccionada=position;
									inicioFrase=tablaFrases.get(i).split(separador)[0].toString();
									finalFrase = tablaFrases.get(i).split(separador)[1].toString();
									contador.setText(" ");
									iniciofrase.setText("");
									finalfrase.setText(""); 
									colorElegido =Utilidades.colores[(int)(Math.random()*numeroColores)];
									Log.d("color",""+colorElegido);
									iniciofrase.setTextColor(colorElegido);
									iniciofrase.setText(inicioFrase);
									//escribe solamente la frase. Hay que rellenar luego															
									counter= new Contador(3000,1000);
									counter.start();
									desactivaBotones();										
									break;
									
								}
							}
						} 
						// Set after the check so the automatic first call is skipped but every
						// later user selection is handled.
						mostrarListaDesplegable=true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						iniciofrase.setText("");
					}
		    		    		
		    	});
		    	
		       	
		    		   		    		    
		       btnChange.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		        	   FlurryAgent.logEvent("ODIADOS: BUSCO PIROPO EN LISTA");		  		    
		        	   mostrarListaDesplegable=true;
		        	   // Opens the spinner popup programmatically; the flag above makes sure the
		        	   // resulting selection is acted on.
		        	   cmbOpciones.performClick();
		        	   
		           }
		       	});
		             
		     
		       otra.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		        	   FlurryAgent.logEvent("ODIADOS: SIGUIENTE PIROPO");
		        	   // Re-reads the list from the bean, then advances to the next index (all
		        	   // flags false) and wraps to 0 past the end.
		        	   listaOdiadas=frasesBean.getListaOdiadas();
		        	   actualizaFrase(listaOdiadas, false, false, false);  		    
		           	}
		       	   });
		         
		     		     
		     	compartirTexto.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                	FlurryAgent.logEvent("ODIADOS: PIROPEA");
		                	try{
		                		//PRIMERA OPCIÓN: INTENTAR COMPARTIR EN WHATSAPP
		                		Intent shareIntent = ShareCompat.IntentBuilder.from(myActivity)
		                			      .setText(inicioFrase + "\n\n" + finalFrase +"\n\n"+ getResources().getString(R.string.Descarga_aplicacion) + getResources().getString(R.string.uri_market_corta))
		                			      .setType("text/plain")
		                			      .getIntent().setPackage("com.whatsapp");
		                			// With setPackage limited to WhatsApp, startActivity throws if
		                			// that app is absent, and the catch falls back to a generic
		                			// chooser with the same text.
		                			startActivity(shareIntent);
		                	}
		                	catch(Exception e){	                		
		                		Log.d("compartirTexto","no tiene whatsapp");
		                		Intent intent=new Intent(android.content.Intent.ACTION_SEND);				
		    					intent.setType("text/plain");
		    					intent.putExtra( android.content.Intent.EXTRA_TEXT, inicioFrase +"\n\n"+ finalFrase  +"\n\n" +getResources().getString(R.string.Descarga_aplicacion)+ getResources().getString(R.string.uri_market_corta) );  				
		    					startActivity(Intent.createChooser(intent,getResources().getString(R.string.txt_comparte_frase)));
		                	}
		                    }
		                });
		    	
		    	// A long press skips the WhatsApp attempt and always opens the chooser; returning
		    	// true consumes the event so the normal click does not fire too.
		    	compartirTexto.setOnLongClickListener(new View.OnLongClickListener() {					
					@Override
					public boolean onLongClick(View v) {
						FlurryAgent.logEvent("ODIADOS: PIROPEA");
						Intent intent=new Intent(android.content.Intent.ACTION_SEND);						
      					intent.setType("text/plain");
      					intent.putExtra( android.content.Intent.EXTRA_TEXT, inicioFrase +"\n\n"+ finalFrase  +"\n\n" +getResources().getString(R.string.Descarga_aplicacion)+ getResources().getString(R.string.uri_market_corta) );  				
      					startActivity(Intent.createChooser(intent,getResources().getString(R.string.txt_comparte_frase)));
						
						return true;
					}
				});
		    	
		    		    	
		    	compartirAudio.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	FlurryAgent.logEvent("ODIADOS: COMPARTE AUDIO");	                		                	
	                	try{
	                		Intent intent=new Intent(android.content.Intent.ACTION_SEND);				
	    					intent.setType("audio/mpeg3");
	    					intent.putExtra( android.content.Intent.EXTRA_STREAM, Uri.parse(getResources().getString(R.string.uri_fileMP3)) );
	    					intent.putExtra( android.content.Intent.EXTRA_SUBJECT, "Me parto");
	    					intent.putExtra( android.content.Intent.EXTRA_TEXT, "Compartido a través de " + getResources().getString(R.string.uri_market_corta) );  				
	                		// The uri_fileMP3 resource must point to this same file path, or the
	                		// shared stream will not be the synthesized audio. The chooser opens once
	                		// the file is written.
	    					Helper.synthesizeAndShare(myActivity, mTts, iniciofrase.getText().toString()+finalfrase.getText().toString(), "/mnt/sdcard/FrasePoeta.mp3", Intent.createChooser(intent, getResources().getString(R.string.txt_comparte_audio) ));
	                	}
	                	catch(Exception e){
	                		// Any exception from the synthesis path, including a null mTts when
	                		// the TTS check did not pass, ends here with a toast.
	                		Toast.makeText(getApplicationContext(), "Debes tener instalado tts en tu movil para poder oir la voz", Toast.LENGTH_LONG).show();
	                	}	                		               
	                    }
	                });
		    	
		    	asignarTono.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	FlurryAgent.logEvent("ODIADOS: ASIGNAR TONO");
	                	try{
	                		// Passes the two halves as they are currently displayed, so the tone
	                		// is built from whatever is on screen.
	                		Helper.alertDialogSetTone(myActivity, mTts, iniciofrase.getText().toString(), finalfrase.getText().toString());
	                	}catch(Exception e){
	                		Toast.makeText(getApplicationContext(), "Debes tener instalado tts en tu movil para poder oir la voz", Toast.LENGTH_LONG).show();
	                	}
	                	                	
	                	
	                    }
	                });
		    					      
		        hablar.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	FlurryAgent.logEvent("ODIADOS: ESCUCHAR PIROPO");
		            	try{
		            		Locale loc=Utilidades.checkLocale();
		                	// If mTts was never created, this call throws a NullPointerException,
		                	// which the catch turns into the aviso_tts toast.
		                	mTts.setLanguage(loc);
		                	mTts.setSpeechRate(1);
			                mTts.setPitch(1);
			                // Speaks the text views rather than the inicioFrase/finalFrase fields,
			                // so the trailing "\n" added by fin() is included.
			                String frase=iniciofrase.getText().toString()+finalfrase.getText().toString();
			                mTts.speak(frase,
			                	TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
			                    null);
		            	}catch(Exception e){
		                	Toast.makeText(getApplicationContext(), getResources().getString(R.string.aviso_tts), Toast.LENGTH_LONG).show();
		                } 		                	
		              }   
		          });
		        
		        
		        enviarFrase.setOnClickListener(new View.OnClickListener() {	
		        	
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("ODIADOS: ENVIO PIROPO POR CORREO");					
						
						try{
							
							 String destinatario = getResources().getString(R.string.email_frases);
							 // SENDTO with a mailto URI restricts the chooser to mail apps; the
							 // fixed recipient, subject and HTML body are filled in ahead of time.
							 Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
							                "mailto", destinatario, null));
							 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.asuntoCorreo));
							 emailIntent.putExtra(Intent.EXTRA_TEXT,
					                    Html.fromHtml(
					                            "<p>Hola cachondos ahi van unas frases:</p>"
					                            ));
							 startActivity(Intent.createChooser(emailIntent, "Mandanos un email..."));
						}catch(Exception e){
							// Any failure to open the mail chooser is only logged; the user sees
							// nothing.
							Log.d("no","no");
						}
					}
				});
		        
		        ivManoBien.setOnClickListener(new View.OnClickListener() {
		              @Override
		              public void onClick(View v) {
		            	  FlurryAgent.logEvent("ODIADOS: VOTO ME GUSTA");
							// Buttons are disabled first; actualizaFrase starts a new timer whose
							// fin() re-enables them, or leaves them off when the list runs empty.
							desactivaBotones();
							v.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.pulsacion_fade));								
							//Insertamos esta frase clasificándola como no odiada y borrándola de la lista actual
							frasesBean.getListaResto().add(listaOdiadas.get(fraseSeleccionada));
							// remove(int) removes by position, so the dropdown row and, two lines
							// down, the list entry at fraseSeleccionada go, not an element equal
							// to that number.
							frasesDesplegable.remove(fraseSeleccionada);
							adaptador.notifyDataSetChanged();
							frasesBean.getListaOdiadas().remove(fraseSeleccionada);
							frasesBean.setListaOdiadas(frasesBean.getListaOdiadas());
							// isFraseBorrada keeps the same index modulo the new size, so the
							// following phrase slides into place. With 5 phrases and index 4, one
							// vote leaves 4 and 4%4 gives 0.
							actualizaFrase(listaOdiadas, false, true, false);  
							//Guardamos la tabla
							frasesBean.setListaResto(frasesBean.getListaResto());	
							Toast toast= Toast .makeText(getApplicationContext(), R.string.txt_toast_frase_sin_clasificar, Toast.LENGTH_LONG); 
							toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
		              }
		            });	        
		        
		    }

		
		/**
		 * Runs when a Contador finishes. With phrases left, it adds a final dot and shows the end
		 * in the same colour as the start. Otherwise it writes the "no phrases" message in colour
		 * 6 and keeps everything disabled.
		 */
		public void fin(){
			if(listaOdiadas.size()>0){
				contador.setText(contador.getText() + ". ");
				finalfrase.setTextColor(colorElegido);
				finalfrase.setText(finalFrase+"\n");
				activaBotones();
			}
			else{
				iniciofrase.setText("");
				contador.setText(" ");
				finalfrase.setText(" \n\n");
				// Index 6 assumes Utilidades.colores has at least seven entries.
				colorElegido =Utilidades.colores[6];
				Log.d("color",""+colorElegido);
				iniciofrase.setTextColor(colorElegido);
				inicioFrase=getResources().getString(R.string.txt_no_hay_frases_odiadas);
				iniciofrase.setText(inicioFrase);
				desactivaBotones();
			}
			
			
		}

		/**
		 * Called on every timer tick, so the dots grow roughly once a second during the pause.
		 */
		public void cuenta(){
			contador.setText(contador.getText() + ". ");			
		}
		

		/**
		 * isFraseAleat picks a random index, isFraseBorrada keeps the index after a removal, and
		 * no flag advances by one. isBocadilloRelleno only matters when the list is empty.
		 */
		private void actualizaFrase(ArrayList<Integer> lista, boolean isFraseAleat,boolean isFraseBorrada, boolean isBocadilloRelleno) {
			if(lista.size()>0){
				iniciofrase.setText("");
				contador.setText(" ");
				finalfrase.setText(" \n\n");			
				// Runs only when size > 0, so the modulo inside seleccionaFrase never divides by
				// zero.
				seleccionaFrase(isFraseAleat, isFraseBorrada, listaOdiadas);
				//escribe solamente la frase. Hay que rellenar luego
				inicioFrase = tablaFrases.get(lista.get(fraseSeleccionada)).split(separador)[0].toString();
				finalFrase = tablaFrases.get(lista.get(fraseSeleccionada)).split(separador)[1].toString();
				colorElegido =Utilidades.colores[(int)(Math.random()*numeroColores)];
				Log.d("color",""+colorElegido);
				iniciofrase.setTextColor(colorElegido);
				iniciofrase.setText(inicioFrase);
				contador.setText(" ");													
				counter= new Contador(3000,1000);
				counter.start();
				desactivaBotones();
			}
			else{
				// An empty list shows the placeholder message; the buttons stay off because there
				// is no phrase to act on.
				insertaFrasePorDefecto(isBocadilloRelleno);
				desactivaBotones();
			}
						
			
			}
		
		/**
		 * With isBocadilloRelleno false, a 100 ms timer soon calls fin(). Since the list is empty,
		 * fin() rewrites the same message and keeps the controls disabled. With true, no timer is
		 * started.
		 */
		private void insertaFrasePorDefecto(boolean isBocadilloRelleno) {
			iniciofrase.setText("");
			contador.setText(" ");
			finalfrase.setText(" \n\n");
			colorElegido =Utilidades.colores[6];
			Log.d("color",""+colorElegido);
			iniciofrase.setTextColor(colorElegido);
			inicioFrase=getResources().getString(R.string.txt_no_hay_frases_odiadas);
			iniciofrase.setText(inicioFrase);
			
			if(!isBocadilloRelleno){
				//Arrancamos un contador corto para terminar de pintar el mensaje
				contador.setText(" ");													
				counter= new Contador(100,100);
				counter.start();
			}
		}


		/**
		 * Covers the controls that act on the shown phrase; enviarFrase and the spinner itself are
		 * left active.
		 */
		private void desactivaBotones() {
		    	Utilidades.desactivaBoton(hablar); 
		    	Utilidades.desactivaBoton(otra);		    	
		    	Utilidades.desactivaBoton(asignarTono);
		    	Utilidades.desactivaBoton(compartirTexto);
		    	Utilidades.desactivaBoton(compartirAudio);
		    	Utilidades.desactivaBoton(btnChange);
		    	Utilidades.desactivaImageView(ivManoBien);		    	
			}

		private void activaBotones() {
			   Utilidades.activaBoton(hablar); 
			   Utilidades.activaBoton(otra);			   
			   Utilidades.activaBoton(asignarTono);
			   Utilidades.activaBoton(compartirTexto);
			   Utilidades.activaBoton(compartirAudio);
			   Utilidades.activaBoton(btnChange);
			   Utilidades.activaImageView(ivManoBien);
			}
		
		/**
		 * Holds the timer most recently started by the spinner, actualizaFrase or
		 * insertaFrasePorDefecto; each start replaces the reference.
		 */
		Contador counter;
	    /**
	     * An inner class, so its callbacks reach this activity's cuenta() and fin() directly on
	     * the thread that started it.
	     */
	    public class Contador extends CountDownTimer {

			public Contador(long millisInFuture, long countDownInterval) {
			    super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				fin();
			    }

			@Override
			public void onTick(long millisUntilFinished) {
			    cuenta();			    
			    }
	    }
		
		
		/************************************
		 * Variables MODELO PARA LA APERTURA DE LOS DOCUMENTOS TTS
		 * **********************************/
		private static final int MY_DATA_CHECK_CODE = 1234;
		/**
		 * Null until onActivityResult receives CHECK_VOICE_DATA_PASS; onDestroy checks for null
		 * before releasing it.
		 */
		private TextToSpeech mTts;
		
		
		
	
		private void escribeFraseBienvenida() {			
				// Nothing is shown yet, so there is no phrase to vote.
				Utilidades.desactivaImageView(ivManoBien);
				// Placeholder text that stays until a phrase is first chosen through the "otra"
				// button or the spinner.
				this.iniciofrase.setText("Cargando la lista de frases...");
			}
		
		/*************
		 * Selecciona el índice de la frase a mostrar: aleatoria, la actual tras un borrado o la siguiente
		 * **********/
		private void seleccionaFrase(boolean isFraseAleat, boolean isFraseBorrada, ArrayList<Integer> lista) {
			// Example with 3 phrases and index 2: random gives 0..2, after a deletion 2%3 stays 2,
			// and the default (2+1)%3 wraps to 0.
			if(isFraseAleat)
				fraseSeleccionada=(int)(Math.random()*lista.size());	
			else if (isFraseBorrada)
				fraseSeleccionada=fraseSeleccionada%lista.size();	
			else
				fraseSeleccionada=(fraseSeleccionada+1)%lista.size();	
			}
		
			
		
		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			// Only the result of the TTS data check started in onCreate is handled here.
			if (requestCode == MY_DATA_CHECK_CODE) {
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					// All the language resources are installed so start TTS engine
					mTts = new TextToSpeech(getParent(), this);
				} else {
					// Missing data so start TTS data installer
					PackageManager pm = getPackageManager();
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					// The installer is started only when some activity resolves for it, which
					// avoids an ActivityNotFoundException; in this branch mTts remains null.
					ResolveInfo resolveInfo = pm.resolveActivity(installIntent,PackageManager.MATCH_DEFAULT_ONLY);
					if (resolveInfo != null) {
						startActivity(installIntent);
					}
				}
			}
		}
			
				@Override
				public void onResume(){
					super.onResume();
					// The first resume follows onCreate and is skipped. Later ones rebuild the
					// dropdown texts and show a random phrase, since the bean's lists may have
					// changed.
					if(this.resumeHasRun){
						
						frasesDesplegable=frasesBean.getFrasesDesplegableOdiadas(getApplicationContext(),listaOdiadas);
		        		adaptador.notifyDataSetChanged();
						actualizaFrase(listaOdiadas,true,false, false);		
					}
					resumeHasRun =true;
					}
				
				
				@Override
			    public void onDestroy() {	
				// Don't forget to shutdown mTts in onDestroy() if you started it in onActivityResult().
			        if (mTts != null) {
			            // Stops any speech in progress, then shutdown frees the engine.
			            mTts.stop();
			            mTts.shutdown();
			        }
			        super.onDestroy();
			    }


				@Override
				public void onInit(int status) {
					// Se lanza un espacio invisible para arrancar el TTS
					if (status == TextToSpeech.SUCCESS){
						mTts.speak(" ",
				                TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
			                    null);	
					} else if (status == TextToSpeech.ERROR) {				                 
			                // On failure the toast is the only signal; mTts stays assigned, so the
			                // speech buttons still reach their own catch blocks if calls fail.
			                Toast.makeText(getApplicationContext(),"Error ocurrido mientras se inicializaba el motor de Text-To-Speech",Toast.LENGTH_LONG).show();
			            }

				}

}
