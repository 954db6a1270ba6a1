/*
 * Robolectric tests for the settings header list and the six things its headers do: graphics
 * checkboxes, opening the scene list, resetting preferences, the store link, the unlock code and
 * the feedback mail. openHeader clicks a header by position as a user would, so positions 0 to 5
 * follow the order that launcherShowsSixHeaders asserts. Dialog headers are completed with click,
 * which presses a button of the latest alert dialog and drains the main looper. Headers that act
 * and then leave also finish the settings activity, which the tests check with isFinishing.
 */
package com.valvitec.citylights.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * The same file the graphics preferences and scene list write to, so tests seed it and read
	 * results directly.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(SettingsActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	/** Opens the launcher screen and clicks the header at position, as a user does. */
	private SettingsActivity openHeader(int position) {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = activity.getListView();
		// performItemClick needs the row view, its position and its id. Idling the looper lets a
		// shown fragment, a dialog or a started activity settle before the test looks.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(int button) {
		// button is one of DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherShowsSixHeaders() {
		ListView list = Robolectric.buildActivity(SettingsActivity.class).setup().get().getListView();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText());
		assertEquals(List.of("Graphics", "Scene selection", "Reset to defaults", "Try our other app",
				"Use unlock code", "Send feedback"), titles);
	}

	@Test
	public void graphicsCheckBoxesSayOnOrOffAndAreKept() {
		SettingsActivity activity = openHeader(0);
		// The Graphics header's preferences are taken from the first attached fragment.
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
		CheckBoxPreference scroll = (CheckBoxPreference) fragment.findPreference("scroll_with_homescreen");
		CheckBoxPreference color = (CheckBoxPreference) fragment.findPreference("twentyfour_bit_color");
		assertTrue(fragment.findPreference("night_mode") instanceof CheckBoxPreference);
		// Defaults: scrolling with the home screen starts on and 24-bit colour starts off, as the
		// summaries show.
		assertEquals(activity.getString(R.string.scroll_with_homescreen_on), scroll.getSummary());
		assertEquals(activity.getString(R.string.twentyfour_bit_color_off), color.getSummary());

		ListView list = fragment.getListView();
		// Rows 0 and 1 of the fragment's list are these two checkboxes; one click each flips them,
		// changing both the summary and the saved value.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(activity.getString(R.string.scroll_with_homescreen_off), scroll.getSummary());
		assertEquals(activity.getString(R.string.twentyfour_bit_color_on), color.getSummary());
		assertFalse(prefs.getBoolean("scroll_with_homescreen", true));
		assertTrue(prefs.getBoolean("twentyfour_bit_color", false));
	}

	@Test
	public void sceneSelectionOpensSceneListAndCloses() {
		SettingsActivity activity = openHeader(1);
		assertEquals(SceneSelectionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resetYesEmptiesPreferences() {
		// A stored value shows that reset removes existing entries rather than merely finding an
		// empty file.
		prefs.edit().putBoolean("night_mode", true).commit();
		SettingsActivity activity = openHeader(2);
		// Yes empties the whole preferences file, shows a toast and finishes.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getAll().isEmpty());
		assertEquals(activity.getString(R.string.reset_preferences_done), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resetNoChangesNothing() {
		// A graphics key and the scene selection are both stored, so No can be shown to leave each
		// kind of entry untouched.
		prefs.edit().putBoolean("night_mode", true)
				.putString(SceneSelectionActivity.SHARED_PREF_SCENES_SELECTED, "1,0,0,0,0,0,0,").commit();
		SettingsActivity activity = openHeader(2);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("night_mode", false));
		assertEquals("1,0,0,0,0,0,0,", prefs.getString(SceneSelectionActivity.SHARED_PREF_SCENES_SELECTED, null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tryOtherAppOpensMarketAndCloses() {
		SettingsActivity activity = openHeader(3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The other app is opened through its store page with ACTION_VIEW on a market: URI.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.valvitec.lonelytree.demo", intent.getDataString());
		assertTrue(activity.isFinishing());
	}

	private SettingsActivity enterUnlockCode(String code) {
		// The dialog's view is the EditText itself, as the cast requires; the code is typed there
		// and confirmed with the positive button.
		SettingsActivity activity = openHeader(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		click(DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	@Test
	public void unlockCodeUnlocksAllScenes() {
		// Padding and mixed case are accepted. A correct code saves all seven scenes as unlocked,
		// opens the scene list and shows the success toast.
		SettingsActivity activity = enterUnlockCode("  ReDdIt ");
		assertEquals("1,1,1,1,1,1,1,", prefs.getString(SceneSelectionActivity.SHARED_PREF_SCENES_UNLOCKED, null));
		assertEquals(SceneSelectionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.unlock_code_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongUnlockCodeUnlocksNothing() {
		// A wrong code writes nothing, starts no activity and shows the failure toast.
		SettingsActivity activity = enterUnlockCode("wrong");
		assertNull(prefs.getString(SceneSelectionActivity.SHARED_PREF_SCENES_UNLOCKED, null));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.unlock_code_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackOpensEmailChooser() {
		SettingsActivity activity = openHeader(5);
		// Feedback goes through a chooser that wraps an ACTION_SEND mail intent. The subject must
		// match exactly, including the two spaces before Feedback.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("City Lights  Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(activity.isFinishing());
	}
}
