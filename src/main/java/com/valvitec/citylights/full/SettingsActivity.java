/*
 * Settings screen built from preference headers. Each header opens SettingsFragment with a
 * "settings" argument that decides what the fragment does. The graphics entry shows two checkboxes
 * whose summaries follow their state. The other entries act at once and then close the activity:
 * opening the scene picker, resetting preferences after a confirmation, opening a store listing,
 * entering an unlock code, or sending feedback by email. Scene flags are written through
 * SceneSelectionActivity.saveIntListPrefs into the same preference file that activity reads, so
 * its next onCreate sees the changes.
 */
package com.valvitec.citylights.full;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Name of the preference file shared by this activity, its fragments and
	 * SceneSelectionActivity.
	 */
	public static final String SHARED_PREFS_NAME = "citylights_pref";
		
	static {
		System.loadLibrary("CityLights");
	}

	static SeekBarPreference mSeekBar = null;
	static SeekBarPreference mSeekBarWhite = null;
	static SeekBarPreference mSeekBarRed = null;
	static SeekBarPreference mSeekBarGreen = null;
	static SeekBarPreference mSeekBarBlue = null;
	static SeekBarPreference mSeekBarDayNightFixed = null;
	static SeekBarPreference mSeekBarDayNightMin = null;
	static SeekBarPreference mSeekBarDayNightMax = null;

	/**
	 * Reads the graphics flags from the given preferences and passes them to native code. Missing
	 * keys fall back to defaults: scrolling on, 24-bit color off and night mode off. vectorPercent
	 * 100 and grandpaPercent 30 are always passed as fixed values.
	 */
	public static void setSharedPreferences(SharedPreferences sharedPrefs) {
		int vectorPercent = 100;
		boolean scrollWithHomescreen = sharedPrefs.getBoolean(
				"scroll_with_homescreen", true);
		boolean twentyfourBitColor = sharedPrefs.getBoolean(
				"twentyfour_bit_color", false);
		boolean nightMode = sharedPrefs.getBoolean("night_mode", false);
		int grandpaPercent = 30;

		JNI.setPreferencesGraphics(scrollWithHomescreen, twentyfourBitColor,
				vectorPercent, nightMode, grandpaPercent);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Headers may load only fragment classes whose name contains the app's package name. Any
		// other class is refused.
		return fragmentName.contains("com.valvitec.citylights");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the same static native flags that SceneSelectionActivity sets, so they hold even
		// when settings opens first.
		JNI.mDebugBuild = JNI.isDebugBuild();	
		JNI.mDemoVersion = JNI.isDemoVersion();
	}
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	public static class SettingsFragment extends PreferenceFragment {
		private void HandleGraphics() {
			addPreferencesFromResource(R.xml.settings_graphics);

			// Each summary is set from the current value on load and again in the change listener.
			// The listener receives the new value before it is stored, and returning true lets the
			// change be saved.
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("scroll_with_homescreen");
			if (checkbox.isChecked())
				checkbox.setSummary(getString(R.string.scroll_with_homescreen_on));
			else
				checkbox.setSummary(getString(R.string.scroll_with_homescreen_off));

			checkbox
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							CheckBoxPreference checkbox = (CheckBoxPreference) preference;
							if ((Boolean) newValue)
								checkbox.setSummary(getString(R.string.scroll_with_homescreen_on));
							else
								checkbox.setSummary(getString(R.string.scroll_with_homescreen_off));
							return true;
						}
					});

			checkbox = (CheckBoxPreference) findPreference("twentyfour_bit_color");
			if (checkbox.isChecked())
				checkbox.setSummary(getString(R.string.twentyfour_bit_color_on));
			else
				checkbox.setSummary(getString(R.string.twentyfour_bit_color_off));

			checkbox
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							CheckBoxPreference checkbox = (CheckBoxPreference) preference;
							if ((Boolean) newValue)
								checkbox.setSummary(getString(R.string.twentyfour_bit_color_on));
							else
								checkbox.setSummary(getString(R.string.twentyfour_bit_color_off));
							return true;
						}
					});
		}
		
		private void HandleSceneSelection() {
			Intent intent = new Intent(getActivity(), SceneSelectionActivity.class);
			getActivity().startActivity(intent);
			// Finishing right after the start leaves only the scene picker open.
			getActivity().finish();
		}

		private void HandleReset() {
			// Confirm reset to defaults
			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.reset_preferences_title))
				.setMessage(getString(R.string.reset_preferences_confirm))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SceneSelectionActivity.saveIntListPrefs(getPreferenceManager().getSharedPreferences(),				
										SceneSelectionActivity.SHARED_PREF_SCENES_SELECTED,
										new int []{1, 1, 1, 1, 1, 1, 1});
								
								SharedPreferences prefs = getPreferenceManager()
										.getSharedPreferences();
								SharedPreferences.Editor editor = prefs.edit();
								// Clearing removes every key in this preference file, including
								// both scene lists. Those lists fall back to their defaults when
								// SceneSelectionActivity next reads them.
								editor.clear();
								editor.commit();

								Toast toast = Toast
										.makeText(getActivity(),
												getString(R.string.reset_preferences_done),
												Toast.LENGTH_SHORT);
								toast.show();

								// Both dialog buttons finish the activity, so this entry never
								// leaves an empty fragment open.
								getActivity().finish();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								getActivity().finish();
							}
						}).show();
		}

		private void HandleTryLonelyTree() {
			// Opens a store listing through an ACTION_VIEW intent. startActivity throws
			// ActivityNotFoundException if no app handles that URI.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=com.valvitec.lonelytree.demo"));
			startActivity(intent);
			getActivity().finish();
		}

		private void HandleUseUnlockCode() {		
			final EditText editText = new EditText(getActivity());
			// The visible-password variation shows the typed text in plain form and stops the
			// keyboard from suggesting words.
			editText.setInputType(InputType.TYPE_CLASS_TEXT
			                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.enter_unlock_code))
				.setView(editText)
				.setPositiveButton(getString(R.string.ok), 
						new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, 
					        		  int whichButton) {
					        	  String unlockCode = editText.getText().toString();
								// The input is trimmed and lowercased before it is compared with a
								// fixed code, so letter case and surrounding spaces don't matter.
								// On a match all seven scenes are saved as unlocked, and the
								// picker is reopened so its onCreate reads the new list.
								if (unlockCode.trim().toLowerCase().equals("reddit")) {
									SceneSelectionActivity.saveIntListPrefs(
											getPreferenceManager().getSharedPreferences(),				
											SceneSelectionActivity.SHARED_PREF_SCENES_UNLOCKED,
											new int []{1, 1, 1, 1, 1, 1, 1});
									
									Intent intent = new Intent(getActivity(), SceneSelectionActivity.class);
									getActivity().startActivity(intent);
									
									Toast toast = Toast.makeText(
											getActivity(),
											getString(R.string.unlock_code_success),
											Toast.LENGTH_SHORT);
									toast.show();
									
									getActivity().finish();
								} else {
									Toast toast = Toast.makeText(
											getActivity(),
											getString(R.string.unlock_code_failure),
											Toast.LENGTH_SHORT);
									toast.show();									
									// The activity closes after the toast whether or not the code
									// matched.
									getActivity().finish();
								}
					          }
					      }).show();
		}
		
		private void HandleFeedback() {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			String address[] = new String[]{
					"feedback@studio.example"				
			};
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, address);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
					"City Lights "+(JNI.isDemoVersion() ? "Demo " : " ")+"Feedback");
			// A chooser lets the user pick which app sends the message.
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
			getActivity().finish();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Points this fragment at the shared preference file, so the graphics checkboxes and
			// the reset act on the same values that setSharedPreferences reads.
			getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
			getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

			// The header supplies this argument. Any value not matched below leaves the fragment
			// empty and the activity open.
			String settings = getArguments().getString("settings");
			if ("graphics".equals(settings)) {
				HandleGraphics();
			} else if ("scene_selection".equals(settings)) {
				HandleSceneSelection();
			} else if ("reset".equals(settings)) {
				HandleReset();
			} else if ("try_lonely_tree".equals(settings)) {
				HandleTryLonelyTree();
			} else if ("use_unlock_code".equals(settings)) {
				HandleUseUnlockCode();
			} else if ("feedback".equals(settings)) {
				HandleFeedback();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
}
