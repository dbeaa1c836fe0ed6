/*
 * Builds a dialog that turns a text-to-speech phrase into notification and/or ringtone files, and
 * registers those files with the media store. The multi-choice listener collects the ticked target
 * folders into a list that it shares with the accept button. The accept button then synthesizes
 * the phrase once per folder and inserts a media-store row for each file through convertMp3ToTone.
 * synthesizeAndShare takes a separate path: it queues synthesis to one file and starts a given
 * intent when the engine reports that the utterance has finished.
 */
package com.elvolin.poetaobrero.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolin.poetaobrero.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Helper {

	public static void alertDialogSetTone(final Context context,
			final TextToSpeech mTts, final String inicioFrase, final String finalFrase) {
		LinearLayout toneLayout = new LinearLayout(context);
		toneLayout.setOrientation(LinearLayout.HORIZONTAL);

		final TextView nameTag = new TextView(context);
		final EditText nameTone = new EditText(context);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		nameTag.setText(context.getResources().getString(
				R.string.txt_nombre_tono));
		nameTag.setTextSize(20);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		nameTone.setLayoutParams(params);
		toneLayout.addView(nameTag);
		toneLayout.addView(nameTone);

		alert.setTitle(context.getResources().getString(R.string.Asignar_Tono));

		alert.setView(toneLayout);

		// Shared by the checkbox listener and the accept button; it holds one path per ticked
		// option, in tick order, and unticking removes the matching path by equality.
		final ArrayList<String> folderTones = new ArrayList<String>();

		CharSequence[] items = {
				context.getResources().getString(R.string.txt_tono_notificacion),
				context.getResources().getString(R.string.txt_tono_llamada) };

		// Both options start unticked, so pressing accept with nothing ticked synthesizes nothing
		// and shows no toast.
		final boolean[] selectedTypes = new boolean[2];
		
		alert.setMultiChoiceItems(items, selectedTypes,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton, boolean isChecked) {
						switch (whichButton) {
						case 0:
							if(isChecked){
								// The folder is created when missing, so the synthesized file has
								// a directory to be written into.
								File f = new File(Environment.getExternalStorageDirectory() + "/Notifications");
								if(!f.exists()){
									f.mkdir();
								}
								folderTones.add(Environment.getExternalStorageDirectory() + "/Notifications");
							}else{
								folderTones.remove(Environment.getExternalStorageDirectory() + "/Notifications");
							}
							break;
						case 1:
							if(isChecked){
								File f= new File(Environment.getExternalStorageDirectory() + "/Ringtones");
								if(!f.exists()){
									f.mkdir();
								}
								folderTones.add(Environment.getExternalStorageDirectory() + "/Ringtones");
							}else{
								folderTones.remove(Environment.getExternalStorageDirectory() + "/Ringtones");
							}
							break;
						// Only indices 0 and 1 exist in items, so this branch runs only for an
						// index outside that pair.
						default:
							folderTones.clear();
							break;
						}

					}
				});

		alert.setPositiveButton(context.getResources().getString(
				R.string.txt_button_aceptar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						for (String folderTone : folderTones) {
							// A blank name falls back to a fixed default, so with both options
							// ticked and no name typed, the Notifications and Ringtones folders
							// each get a file with that same name.
							String filename = fillNameTone(nameTone.getText()
									.toString(), inicioFrase);
							// The spoken text is inicioFrase followed directly by finalFrase, with
							// no separator added.
							mTts.synthesizeToFile(inicioFrase + finalFrase,
									new HashMap<String, String>(), folderTone + "/" + filename);
							convertMp3ToTone(context, folderTone, filename);
						}
						// The confirmation appears only when at least one folder was ticked.
						if(folderTones.size() > 0){
							Toast.makeText(context,
									context.getResources().getString(R.string.txt_tono_create),
									Toast.LENGTH_LONG).show();
						}
					}
				});

		alert.setNegativeButton(context.getResources().getString(
				R.string.txt_button_cancelar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog ad = alert.create();
		ad.show();
	}

	/**
	 * Writes the spoken phrase to fichero and starts selector once the engine has finished the
	 * file: synthesizeToFile only queues the work.
	 */
	public static void synthesizeAndShare(final Activity activity, final TextToSpeech mTts,
			final String frase, final String fichero, final Intent selector) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The utterance id is the target path, so the completion callback can be matched to this
		// file.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, fichero);
		// Setting the listener replaces any listener previously set on this engine, and this one
		// starts selector for whatever utterance completes.
		mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			public void onUtteranceCompleted(String utteranceId) {
				// The engine calls back on its own thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.startActivity(selector);
					}
				});
			}
		});
		// Synthesis is queued only after the listener is in place, so the completion callback
		// cannot be missed.
		mTts.synthesizeToFile(frase, params, fichero);
	}

	private static String fillNameTone(String nombreTono, String inicioFrase) {
		// Only an exactly empty string matches, so a name made only of spaces is kept as typed.
		if (nombreTono.equalsIgnoreCase("")) {
			nombreTono = "Tono Obrero";
		}
		return nombreTono;
	}

	public static void convertMp3ToTone(Context context, String folder,
			String filename) {
		File file = new File(folder, filename);

		ContentValues values = new ContentValues();
		// DATA stores the absolute path that the delete below matches on.
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, filename);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.ARTIST, "Poeta Vacilon");
		// Any folder path that contains "Notifications" marks the file as a notification; every
		// other path, such as the Ringtones folder, marks it as a ringtone.
		if (folder.contains("Notifications")) {
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		} else {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		}
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// The content URI is chosen from the file path, so it points at the media table for the
		// volume that holds the file.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
				.getAbsolutePath());
		// Removing any existing row for the same path before inserting keeps a re-saved tone with
		// the same name from leaving duplicate rows.
		context.getContentResolver()
				.delete(uri,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { file.getAbsolutePath() });
		context.getContentResolver().insert(uri, values);
	}

}
