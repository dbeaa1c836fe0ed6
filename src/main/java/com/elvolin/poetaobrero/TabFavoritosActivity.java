/*
 * Shows the user's favourite phrases one at a time in two halves: the first half appears at once,
 * a countdown timer appends dots, and when it ends the second half is shown and the action buttons
 * are enabled again. The phrase data arrives as a serialized FrasesBean intent extra. tablaFrases
 * maps ids to strings holding both halves joined by a separator, listaFavs holds the ids to cycle
 * through, and fraseSeleccionada is the shared cursor into that list. onCreate starts a
 * text-to-speech data check, and onActivityResult then creates the engine used by the speak,
 * audio-share and ringtone buttons. A spinner lists the favourites for direct choice, and the
 * dislike image moves the current phrase from favourites to the rest list.
 */
package com.elvolin.poetaobrero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class TabFavoritosActivity extends Activity implements TextToSpeech.OnInitListener  {
	/**
	 * Request code for the text-to-speech data check, so onActivityResult can tell which result it
	 * is receiving.
	 */
	private static final int MY_DATA_CHECK_CODE = 1234;
	AdView adView;
	AdView adViewBottom;
	ArrayAdapter<String> adaptador;
	AlertDialog.Builder builder;
	Contador counter;
	FrasesBean frasesBean;
	ArrayList<String> frasesDesplegable;
	ImageView ivManoMal;
	/**
	 * Stays null until the data check passes and onActivityResult creates it. Handlers that use it
	 * catch the resulting exception and show a toast instead.
	 */
	private TextToSpeech mTts;
	WebView mWebView;
	WebView mWebViewBottom;
	SharedPreferences prefs;
	Bundle savedInstanceState;
	TextView texto;
	private Smart4Ads s4a1 = null;
	private Smart4Ads s4a2 = null;
	/**
	 * Separates the two halves of each stored phrase. split reads it as a regular expression, but
	 * these characters are not special there, so it matches literally.
	 */
	private String separador = "#%#";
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
	/**
	 * Index into listaFavs and the spinner list of the phrase on screen. seleccionaFrase moves it,
	 * and the dislike handler removes the entry at it.
	 */
	int fraseSeleccionada = 0;
	Spinner cmbOpciones = null;
	ImageView ivManoBien = null;
	/**
	 * onResume also runs right after onCreate. This flag makes the refresh happen only on later
	 * resumes.
	 */
	boolean resumeHasRun = false;
	/**
	 * The spinner reports a selection once its adapter is set. This stays false for that first
	 * callback so no phrase is shown, then becomes true.
	 */
	boolean mostrarListaDesplegable = false;
	TextView tvHuecoAbajo = null; 
	SparseArray<String> tablaFrases = new SparseArray<String>();
	ArrayList<Integer> listaFavs = new ArrayList<Integer>();
	/**
	 * A random index (int)(Math.random()*numeroColores) always falls in 0..numeroColores-1.
	 */
	int numeroColores =  Utilidades.colores.length;
	int colorElegido =  0;
	int spinnerHeight = 0;
	String inicioFrase = "";
	String finalFrase = "";
	Activity myActivity = null;
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	/**
	 * Each handled item returns true, and unknown items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado = false;
		String uriAComprobar="";
		Intent intento = null;
		switch (item.getItemId()) {
		case R.id.menuOtraApli:
			// Tries to launch another app by component name. If Utilidades.esLlamable reports it
			// cannot be called, the intent is replaced by a market URI view.
			intento = new Intent(Intent.ACTION_MAIN);
			intento.setComponent(ComponentName.unflattenFromString(getResources().getString(R.string.uri_otraApli)));
			intento.addCategory(Intent.CATEGORY_LAUNCHER);
			intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!Utilidades.esLlamable(intento, this)) {
				uriAComprobar = getResources().getString(R.string.uri_market_otraApli);
				intento = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAComprobar));
			}
			startActivity(intento);
			resultado = true;
			break;
		case R.id.menuGooglePlus:
			uriAComprobar = getResources().getString(R.string.txt_uri_google_plus);
			Intent intentGooglePlus = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAComprobar));
			startActivity(intentGooglePlus);
			resultado = true;
			break;
		case R.id.menuTwitter:
			uriAComprobar = getResources().getString(R.string.uri_Twitter);
			Intent intentTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAComprobar));
			startActivity(intentTwitter);
			resultado = true;
			break;
		case R.id.menuFacebook:
			uriAComprobar = getResources().getString(R.string.uri_Facebook);
			Intent intentFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAComprobar));
			startActivity(intentFacebook);
			resultado = true;
			break;
		case R.id.menuContacto:
			// Builds a contact dialog whose email line is auto-linked, so tapping it opens a mail
			// handler.
			LinearLayout aboutLayout = new LinearLayout(this);
			aboutLayout.setOrientation(LinearLayout.VERTICAL);
			 TextView contactoText = new TextView(this);
			 final TextView emailLink = new TextView(this);
			 
			 contactoText.setText(R.string.ponteEnContactoEn);
			 contactoText.setGravity(Gravity.CENTER_HORIZONTAL);
			 contactoText.setTextSize(20);
			 
			 emailLink.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			 emailLink.setText(this.getResources().getString(R.string.email_elvolin));
			 emailLink.setGravity(Gravity.CENTER_HORIZONTAL);
			 emailLink.setTextSize(20);
			 
			 aboutLayout.addView(contactoText);
			 aboutLayout.addView(emailLink);
		        
			 AlertDialog.Builder aboutBox = new AlertDialog.Builder(this);
			 aboutBox.setTitle(R.string.menu_contacto);
			 aboutBox.setView(aboutLayout);
			 aboutBox.setPositiveButton("OK", new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			aboutBox.create();
			aboutBox.show();
			resultado = true;
			break;
			
		case R.id.menuSalir:
			Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.txt_hastaLuego), Toast.LENGTH_LONG).show();
			// finish closes only this activity.
			finish();
			resultado = true;
			break;  
		default:
			resultado = super.onOptionsItemSelected(item);
		break;
		}
		return resultado;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		// The check result arrives later in onActivityResult, so mTts is null during the rest of
		// onCreate.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		
		myActivity = this;
		otra = (Button)findViewById(R.id.bOtra);
		hablar = (Button)findViewById(R.id.bHablar);
		asignarTono = (Button)findViewById(R.id.bAsignarTono);
		compartirTexto = (Button)findViewById(R.id.bCompartirTexto);
		compartirAudio = (Button)findViewById(R.id.bCompartirAudio);
		enviarFrase = (Button)findViewById(R.id.EnviaFrase);
		iniciofrase = (TextView)findViewById(R.id.tvPrimera);
		contador = (TextView)findViewById(R.id.tvContador);
		finalfrase = (TextView)findViewById(R.id.tvSegunda);
		cmbOpciones = (Spinner)findViewById(R.id.spEligeFrase);
		btnChange = (Button)findViewById(R.id.bPruebaFrases);
		mWebView = (WebView)findViewById(R.id.banner);
    	mWebViewBottom = (WebView)findViewById(R.id.banner_bottom);

    	ivManoMal = (ImageView)findViewById(R.id.imagenMal);
    	ivManoBien = (ImageView)findViewById(R.id.imagenBien);
    	adView = (AdView) this.findViewById(R.id.adView);
    	adViewBottom = (AdView) this.findViewById(R.id.adView_bottom);
    	tvHuecoAbajo = (TextView)findViewById(R.id.HuecoAbajo);

    	ivManoBien.setVisibility(View.INVISIBLE);
    	spinnerHeight = (int) this.getResources().getDimension(R.dimen.height_spinner);
    	
		this.savedInstanceState = savedInstanceState;
		// The launching intent must carry a FrasesBean under the key frasesBean. If it has no
		// extras, getExtras returns null and this line throws.
		frasesBean = (FrasesBean)getIntent().getExtras().getSerializable("frasesBean");
		finalfrase.setText(" ");
		
		tablaFrases = frasesBean.getTablaFrases();
		listaFavs = frasesBean.getListaFavs();
		
		frasesDesplegable = frasesBean.getFrasesDesplegableFavs(getApplicationContext(),listaFavs);
		// Buttons stay disabled behind a loading text until some phrase's countdown ends and fin()
		// enables them.
		escribeFraseBienvenida();
    	

    	s4a1 = new Smart4Ads(this);
    	s4a1.imprimeBannerTop();
    	s4a2 = new Smart4Ads(this);
    	s4a2.imprimeBannerBottom();
    	// The adapter wraps frasesDesplegable directly, so removing from that list and calling
    	// notifyDataSetChanged updates the spinner.
    	adaptador = new ArrayAdapter<String> (this, R.layout.spinner_row, R.id.spText, frasesDesplegable);
		cmbOpciones.setAdapter(adaptador);
		
		
		cmbOpciones.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
			    // Looks for a table entry whose first half equals the chosen text, ignoring case.
			    // It then shows that phrase like actualizaFrase does: first half now, second half
			    // when the three-second timer finishes.
			    if (mostrarListaDesplegable) {
					for (int i=0;i<tablaFrases.size();i++) {
						if (tablaFrases.get(i).split(separador)[0].equalsIgnoreCase(frasesDesplegable.get(position))) {
						fraseSeleccionada = position;
						inicioFrase = tablaFrases.get(i).split(separador)[0].toString();
						finalFrase = tablaFrases.get(i).split(separador)[1].toString();
						
						contador.setText(" ");
						iniciofrase.setText("");
						finalfrase.setText("");
						
						colorElegido =  Utilidades.colores[(int)(Math.random()*numeroColores)];
						Log.d("color", "" + colorElegido);
						iniciofrase.setTextColor(colorElegido);
						iniciofrase.setText(inicioFrase);
						// Runs 3000 ms with 1000 ms ticks: each tick appends a dot through
						// cuenta(), and onFinish calls fin().
						counter = new Contador (3000, 1000);
						counter.start();
						desactivaBotones();
						break;
						}
					}
				}
			    // Set after every callback, so only the initial automatic selection is skipped.
			    mostrarListaDesplegable=true;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				iniciofrase.setText("");
			}
		});
		
		btnChange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: BUSCO PIROPO EN LISTA");
				// Opens the spinner's dropdown as if it had been tapped.
				cmbOpciones.performClick();
			}
		});
		
		otra.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: SIGUIENTE PIROPO");
				// Reloads the favourites from the bean, then advances the cursor by one (wrapping)
				// instead of picking at random.
				listaFavs = frasesBean.getListaFavs();
				actualizaFrase(listaFavs,false,false,false);
				
			}
		});
		
		compartirTexto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: PIROPEA");
				// Targets one fixed package. If nothing handles it, startActivity throws, and the
				// catch falls back to a generic share chooser with the same text.
				try {
					Intent shareIntent = ShareCompat.IntentBuilder.from(myActivity).setText(
							inicioFrase + "\n\n"+ 
							finalFrase + "\n\n" + getResources().getString(R.string.Descarga_aplicacion) + getResources().getString(R.string.uri_market_corta) ).
							setType("text/plain").getIntent().
							setPackage("com.whatsapp");
					startActivity(shareIntent);
				} catch (Exception e) {
					Log.d("compartirTexto","no tiene whatsapp");
					Intent sendIntent = new Intent(Intent.ACTION_SEND);        
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, inicioFrase + "\n\n" + finalFrase + "\n\n" + getResources().getString(R.string.Descarga_aplicacion) + getResources().getString(R.string.uri_market_corta));
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.txt_comparte_frase))); 
				}
				
			}
		});
		
		compartirTexto.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press always uses the generic chooser and skips the targeted package.
				FlurryAgent.logEvent("FAVORITOS: PIROPEA");
				Intent sendIntent = new Intent(Intent.ACTION_SEND);        
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, inicioFrase + "\n\n" + finalFrase + "\n\n" + getResources().getString(R.string.Descarga_aplicacion) + getResources().getString(R.string.uri_market_corta));
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.txt_comparte_frase))); 
				return true;
			}
		});
		
		compartirAudio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: COMPARTE AUDIO");
				try {
					// The stream points at a file URI read from resources. The helper call below
					// writes the synthesized speech before the chooser opens.
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("audio/mpeg3");
					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,  Uri.parse(getResources().getString(R.string.uri_fileMP3)));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Me parto");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "Compartido a través de " + getResources().getString(R.string.uri_market_corta));
				        
					// The share intent above uses R.string.uri_fileMP3, which must name this same
					// file path. The chooser opens once the file is written.
					Helper.synthesizeAndShare(myActivity, mTts, iniciofrase.getText().toString() + finalfrase.getText().toString(), "/mnt/sdcard/FrasePoeta.mp3", Intent.createChooser(shareIntent, getResources().getString(R.string.txt_comparte_audio)));
				} catch (Exception e) {
				// Any failure in building the intent or synthesizing the audio, including a null
				// mTts, ends here.
				Toast.makeText(getApplicationContext(), "Debes tener instalado tts en tu movil para poder oir la voz", Toast.LENGTH_LONG).show();   
				}
			}
		});
		
		asignarTono.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: ASIGNAR TONO");
				try {
					// Passes the two displayed halves separately to the helper's ringtone dialog.
					Helper.alertDialogSetTone(myActivity, mTts, iniciofrase.getText().toString(), finalfrase.getText().toString());
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Debes tener instalado tts en tu movil para poder oir la voz", Toast.LENGTH_LONG).show();   
				}
			}
		});
		
		
		hablar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: ESCUCHAR PIROPO");
				try {
					// Speaks both displayed halves joined together, with rate and pitch at 1.1.
					// QUEUE_FLUSH drops any speech still queued, and a null mTts throws into the
					// catch.
					Locale loc = Utilidades.checkLocale();
					mTts.setLanguage(loc);
					mTts.setSpeechRate(1.1f);
					mTts.setPitch(1.1f);
					mTts.speak(iniciofrase.getText().toString()+finalfrase.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.aviso_tts), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		enviarFrase.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: ENVIO PIROPO POR CORREO");
				try {
					// Opens a mailto chooser to a fixed address with a fixed subject and an
					// HTML-converted body. Failures are only logged.
					String mailId = getResources().getString(R.string.email_frases);
            		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailId, null));
            		emailIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.asuntoCorreo));
            		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                            "<p>Hola cachondos ahi van unas frases:</p>" ));
            		startActivity(Intent.createChooser(emailIntent, "Mandanos un email..."));
				} catch (Exception e) {
					Log.d("no","no");
				}
			}
		});
		
		ivManoMal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("FAVORITOS: VOTO  NO ME GUSTA");
				v.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.pulsacion_fade));
				// Buttons are disabled first, so nothing else can be triggered until the next
				// countdown ends.
				desactivaBotones();
				// The id is added to the rest list before it is removed from favourites, because
				// both steps read it through fraseSeleccionada. The spinner list is trimmed at the
				// same index.
				frasesBean.getListaResto().add(listaFavs.get(fraseSeleccionada));
				frasesDesplegable.remove(fraseSeleccionada);
				adaptador.notifyDataSetChanged();
				frasesBean.getListaFavs().remove(fraseSeleccionada);
				frasesBean.setListaFavs(frasesBean.getListaFavs());
				// isFraseBorrada is true, so seleccionaFrase keeps the index rather than advancing
				// it. The next remaining phrase therefore lands on the freed position, or the
				// empty-list message shows if none remain.
				actualizaFrase(listaFavs,false,true,false);
				frasesBean.setListaResto(frasesBean.getListaResto());
				Toast toast = Toast.makeText(getApplicationContext(),R.string.txt_toast_frase_sin_clasificar, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		
		
	}
	
	/**
	 * Runs from the timer's onFinish. If favourites remain, it shows the second half in the same
	 * colour and enables the buttons. Otherwise it shows the no-favourites text and leaves them
	 * disabled.
	 */
	public void fin() {
		
		if (listaFavs.size()>0) {
			contador.setText(contador.getText() + ". ");
			finalfrase.setTextColor(colorElegido);
			finalfrase.setText(finalFrase + "\n");
			activaBotones();
		} else {
			// Reads index 3, so Utilidades.colores must have at least four entries.
			colorElegido = Utilidades.colores[3];
			Log.d("color", "" + colorElegido);
			iniciofrase.setTextColor(colorElegido);
			inicioFrase = getResources().getString(R.string.txt_no_hay_frases_favoritas);
			iniciofrase.setText(inicioFrase);
		}
	}
	
	public void cuenta() {
		// Runs on each timer tick, appending one dot to the counter.
		contador.setText(contador.getText() + ". ");
	}
	
	/**
	 * Picks the next index into lista; callers only call this when lista is non-empty, because %
	 * by zero would throw. Random mode yields 0..size-1. After a deletion the index is kept and
	 * wrapped: size 3, index 3 gives 0. Otherwise it advances: index 2 of 3 gives 0.
	 */
	private void seleccionaFrase(boolean isFraseAleat, boolean isFraseBorrada,
			ArrayList<Integer> lista) {
		if (isFraseAleat) {
			fraseSeleccionada = (int)(Math.random()*lista.size());
		} else {
			if (isFraseBorrada) {
				fraseSeleccionada = fraseSeleccionada%lista.size();
			} else {
				fraseSeleccionada = (fraseSeleccionada+1)%lista.size();
			}
		}
	}
	
	private void escribeFraseBienvenida() {
		// Placeholder text shown until the first phrase is chosen.
		desactivaBotones();
		iniciofrase.setText("Cargando la lista de frases...");
	}
	
	/**
	 * Clears the views, moves the cursor, splits the chosen entry into its halves, picks a random
	 * colour and starts the three-second timer whose end reveals the second half. With an empty
	 * list it shows the default message instead.
	 */
	private void actualizaFrase(ArrayList<Integer> lista,boolean isFraseAleat, boolean isFraseBorrada, boolean isBocadilloRelleno) {
		if (lista.size()>0) {
			iniciofrase.setText("");
			contador.setText(" ");
			finalfrase.setText(" \n\n");
			// The index is computed over listaFavs while the id is read from lista. Every caller
			// passes listaFavs, so the two agree.
			seleccionaFrase(isFraseAleat, isFraseBorrada,listaFavs);
			// An entry "A#%#B" gives "A" at index 0 and "B" at index 1. An entry without the
			// separator has no index 1, so the next line would throw.
			inicioFrase = tablaFrases.get(lista.get(fraseSeleccionada)).split(separador)[0].toString();
			finalFrase = tablaFrases.get(lista.get(fraseSeleccionada)).split(separador)[1].toString();
			colorElegido =  Utilidades.colores[(int)(Math.random()*numeroColores)];
			Log.d("color", "" + colorElegido);
			iniciofrase.setTextColor(colorElegido);
			iniciofrase.setText(inicioFrase);
			contador.setText(" ");
			counter = new Contador (3000, 1000);
			counter.start();
			
			desactivaBotones();
		} else {
			insertaFrasePorDefecto(isBocadilloRelleno);
			desactivaBotones();
		}
	}

	/**
	 * Shows the no-favourites message. When isBocadilloRelleno is false, a 100 ms timer ends
	 * almost at once and fin() runs, which with an empty list writes the same message again.
	 */
	private void insertaFrasePorDefecto(boolean isBocadilloRelleno) {
		iniciofrase.setText("");
		contador.setText(" ");
		finalfrase.setText(" \n\n");
		colorElegido = Utilidades.colores[3];
		Log.d("color", "" + colorElegido);
		iniciofrase.setTextColor(colorElegido);
		inicioFrase = getResources().getString(R.string.txt_no_hay_frases_favoritas);
		iniciofrase.setText(inicioFrase);
		if (!isBocadilloRelleno){
			contador.setText(" ");
			counter = new Contador (100, 100);
			counter.start();
		}
	}
	
	/**
	 * The mail button is not included here, so it stays usable during countdowns. activaBotones
	 * does include it.
	 */
	private void desactivaBotones() {
		Utilidades.desactivaBoton(hablar);
		Utilidades.desactivaBoton(otra);
		Utilidades.desactivaBoton(compartirTexto);
		Utilidades.desactivaBoton(asignarTono);
		Utilidades.desactivaBoton(compartirAudio);
		Utilidades.desactivaBoton(btnChange);
		Utilidades.desactivaImageView(ivManoMal);
	}
	
	private void activaBotones() {
		Utilidades.activaBoton(hablar);
		Utilidades.activaBoton(otra);
		Utilidades.activaBoton(asignarTono);
		Utilidades.activaBoton(compartirTexto);
		Utilidades.activaBoton(compartirAudio);
		Utilidades.activaBoton(enviarFrase);
		Utilidades.activaBoton(btnChange);
		Utilidades.activaImageView(ivManoMal);
	}
	
	/**
	 * On later resumes, rebuilds the spinner entries from the bean and shows a random favourite,
	 * since the lists may have changed while the activity was away.
	 */
	public void onResume() {
		super.onResume();
		if (resumeHasRun) {
			frasesDesplegable = frasesBean.getFrasesDesplegableFavs(getApplicationContext(),listaFavs);
			adaptador.notifyDataSetChanged();
			actualizaFrase(listaFavs,true,false,false);
		}
        resumeHasRun = true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// The engine is created with the parent activity as its context, and this activity
				// as the init listener.
				mTts = new TextToSpeech(this.getParent(), this);
			}
			else {
				PackageManager pm = getPackageManager();
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				// The installer is started only if some activity resolves the intent. This avoids
				// the exception startActivity throws when nothing can handle it.
				ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfo != null) {
					startActivity(installIntent);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The null check covers the case where the data check failed and no engine was ever
		// created. stop and shutdown release the engine before the activity goes away.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}
	
	@Override
	public void onInit(int status) {
		// On success, queues a blank utterance. On error, shows a toast, and mTts stays non-null
		// but unusable.
		if (status == TextToSpeech.SUCCESS){
			mTts.speak(" ", TextToSpeech.QUEUE_FLUSH, null);
		}
		else if (status == TextToSpeech.ERROR) {
			Toast.makeText(getApplicationContext(), "Error ocurrido mientras se inicializaba el motor de Text-To-Speech", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A countdown whose callbacks reach back into the activity: ticks call cuenta() and the end
	 * calls fin(). A new instance is made each time a phrase starts.
	 */
	public class Contador extends CountDownTimer {

        public Contador(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            fin();
        }

        public void onTick(long millisUntilFinished) {
            cuenta();
        }
	}
	
}
