/*
 * Hosts the app's main screen as three tabs, each running its own activity. On creation it opens
 * the private preferences file and builds a FrasesBean from the phrases string array. It then
 * checks that the app's files directory can be written to, showing a long warning toast and
 * calling finish() when it cannot. The same bean is put into one Bundle that is attached to every
 * tab's intent. setupTab and createTabView turn an icon and a background selector into each tab's
 * indicator.
 */
package com.elvolin.poetaobrero;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolin.poetaobrero.beans.FrasesBean;

import java.io.File;
import java.io.IOException;

public class PrincipalTabHost extends TabActivity {
	private TabHost mTabHost;
	private Resources res;
	private SharedPreferences prefs;
	private FrasesBean frasesBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.principal_tabhost);

		prefs = getSharedPreferences(getResources().getString(R.string.nombre_fichero_prefs),
				Context.MODE_PRIVATE);

		String[] frase = getApplicationContext().getResources().getStringArray(R.array.frases);
		// Building the bean also updates the stored lists. On a first run it fills the rest list;
		// on later runs it appends the indices of phrases added to the array since the last stored
		// count.
		frasesBean = new FrasesBean(prefs, getApplicationContext(), frase);

		/*
		 * Comprobación de la instalacion
		 */

		Context myContext = getApplication().getApplicationContext();
		boolean instalacion = true;

		File myFilesDir = myContext.getFilesDir();
		if (myFilesDir == null) {
			instalacion = false;
		} else {
			try {
				// Writability is probed by creating a real temporary file in the files directory.
				// An IOException, or a file that cannot be written, marks the installation as
				// faulty, and a created probe is deleted either way.
				File probe = File.createTempFile("upd", "check", myFilesDir);
				instalacion = probe.canWrite();
				probe.delete();
			} catch (IOException e) {
				instalacion = false;
			}
		}

		Log.d(getResources().getString(R.string.app_name), "intalacion correcta?: " + instalacion);
		if (!instalacion) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.aviso_apk),
					Toast.LENGTH_LONG).show();
			finish();
		}// fin de comprobacion de instalacion

		res = getResources();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		mTabHost.setup(); // Este metodo es obligatorio aunque lo utilizemos en
							// la mayoria de casos por defecto.

		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		Bundle mibundle = new Bundle();
		// The bean travels as a Serializable extra, and this single Bundle is reused for all three
		// tab intents.
		mibundle.putSerializable("frasesBean", frasesBean);

		Intent intent = new Intent().setClass(this, TabRestoActivity.class);
		intent.putExtras(mibundle);
		setupTab(new TextView(this), res.getString(R.string.tab_resto_text), R.drawable.resto,
				R.drawable.tab_bg_selector_resto, intent);

		intent = new Intent().setClass(this, TabFavoritosActivity.class);
		intent.putExtras(mibundle);
		setupTab(new TextView(this), res.getString(R.string.tab_favoritos_text),
				R.drawable.rating_important, R.drawable.tab_bg_selector_favoritos, intent);

		intent = new Intent().setClass(this, TabOdiadosActivity.class);
		intent.putExtras(mibundle);
		setupTab(new TextView(this), res.getString(R.string.tab_odiados_text), R.drawable.papelera,
				R.drawable.tab_bg_selector_papelera, intent);

		// Index 0 is the first tab added, the rest list.
		mTabHost.setCurrentTab(0);

	}

	/**
	 * The label string doubles as the tab spec's tag, which identifies the tab within the host.
	 */
	private void setupTab(final View view, final String tag, final int idDrawable,
			final int selector, final Intent intent) {

		View tabview = createTabView(mTabHost.getContext(), idDrawable, selector);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		mTabHost.addTab(setContent);
	}

	/**
	 * Inflates tabs_bg with no parent and sets the selector as its background so it follows the
	 * tab's selected state. It then puts the icon into the tabIcon image view.
	 */
	private static View createTabView(final Context context, final int idDrawable,
			final int selector) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		view.setBackgroundResource(selector);
		ImageView iv = (ImageView) view.findViewById(R.id.tabIcon);
		iv.setImageResource(idDrawable);
		return view;

	}
}
