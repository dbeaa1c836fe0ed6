// Stand-in for the AdMob SDK's AdView: the ad service is not rebuilt here. A plain View that
// layouts inflate; loadAd and stopLoading only log what the app asked for.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("AdView", "loadAd " + getId());
	}

	public void stopLoading() {
		Log.i("AdView", "stopLoading " + getId());
	}
}
