/*
 * Robolectric tests for the scene list: rows, checkbox persistence, preview launch and the unlock
 * purchase flow, run against the billing and analytics classes under stubs. Each test opens a
 * fresh activity through open(), seeds or reads the shared preferences file the activity writes,
 * and reads analytics hits from the log tag Analytics. The h1000dp qualifier gives a tall screen,
 * so all seven rows are laid out as list children, which row() indexes directly. notBought clears
 * the billing class's static bought set after each test.
 */
package com.valvitec.citylights.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SceneSelectionActivityTest {
	/**
	 * This is the file named by SettingsActivity.SHARED_PREFS_NAME, so tests can seed it before
	 * open() and read back what the activity saved.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(SettingsActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	/**
	 * The billing class keeps bought SKUs in a static set, so without this reset a purchase marked
	 * in one test would carry into the next.
	 */
	@After
	public void notBought() {
		IabHelper.setBought(SceneSelectionActivity.SKU_UNLOCK_OTTAWA, false);
	}

	private static SceneSelectionActivity open() {
		return Robolectric.buildActivity(SceneSelectionActivity.class).setup().get();
	}

	private static ViewGroup row(SceneSelectionActivity activity, int index) {
		// getChildAt indexes only rows that are laid out, so index equals scene index only while
		// the whole list fits on screen.
		return (ViewGroup) activity.getListView().getChildAt(index);
	}

	private static CheckBox checkbox(SceneSelectionActivity activity, int index) {
		return (CheckBox) row(activity, index).findViewById(R.id.scene_checkbox);
	}

	/** The row's Unlock button, or null where the scene is unlocked. */
	private static Button unlockButton(SceneSelectionActivity activity, int index) {
		// Found by its label "Unlock" among the row's direct children rather than by an id.
		ViewGroup row = row(activity, index);
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			if (child instanceof Button && "Unlock".equals(((Button) child).getText().toString())) return (Button) child;
		}
		return null;
	}

	private static int picture(ImageView view) {
		// Robolectric's shadow reports the drawable resource the view was set from, so tests can
		// compare it with R.drawable values.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void clickUnlockAndOk(SceneSelectionActivity activity, int index) {
		unlockButton(activity, index).performClick();
		// After clicking Unlock, the confirm dialog's positive button is pressed and the main
		// looper is idled, so posted callbacks and UI updates finish before assertions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each hit is logged as "<tracking id> <hit type>: <screen name>", e.g. "APP_TRACKER
	 * screenview: Unlock button clicked"; this collects those messages in the order they were
	 * sent.
	 */
	private static List<String> analytics() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) hits.add(item.msg);
		return hits;
	}

	/**
	 * A scene counts as unlocked when its checkbox is enabled and its row has no Unlock button;
	 * both must agree for every index from 'from' to 'to' inclusive.
	 */
	private static void assertUnlocked(SceneSelectionActivity activity, int from, int to, boolean unlocked) {
		for (int i = from; i <= to; i++) {
			assertEquals(unlocked, checkbox(activity, i).isEnabled());
			assertEquals(unlocked, unlockButton(activity, i) == null);
		}
	}

	@Test
	public void listShowsSevenScenesFromSavedPreferences() {
		// Each string holds one digit per scene, each followed by a comma. Here scenes 1 and 2 are
		// selected and 0 to 2 are unlocked, so rows 3 to 6 must show locks.
		prefs.edit().putString(SceneSelectionActivity.SHARED_PREF_SCENES_SELECTED, "0,1,1,0,0,0,0,")
				.putString(SceneSelectionActivity.SHARED_PREF_SCENES_UNLOCKED, "1,1,1,0,0,0,0,").commit();
		SceneSelectionActivity activity = open();
		assertEquals(7, activity.getListView().getChildCount());
		String[] names = { "Ottawa - Parliament", "Ottawa - Lord Elgin", "Ottawa - Rideau Canal",
				"Ottawa - Old & New", "Ottawa - Apartment", "Ottawa - Chateau Laurier", "Ottawa - Library & Archives" };
		for (int i = 0; i < 7; i++) {
			ViewGroup row = row(activity, i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.scene_textview)).getText().toString());
			assertEquals(SceneSelectionActivity.thumbnails[i], picture((ImageView) row.findViewById(R.id.scene_imageview)));
			assertEquals("Preview", ((Button) row.findViewById(R.id.scene_button_preview)).getText().toString());
			assertEquals(i == 1 || i == 2, checkbox(activity, i).isChecked());
		}
		assertUnlocked(activity, 0, 2, true);
		assertUnlocked(activity, 3, 6, false);
	}

	@Test
	public void clickingCheckBoxSavesSelection() {
		// With no saved selection, scene 1 starts checked, so this click unchecks it. The saved
		// string then marks only scene 0, and a freshly opened list reloads scene 1 as unchecked.
		checkbox(open(), 1).performClick();
		assertEquals("1,0,0,0,0,0,0,", prefs.getString(SceneSelectionActivity.SHARED_PREF_SCENES_SELECTED, null));
		assertFalse(checkbox(open(), 1).isChecked());
	}

	@Test
	public void previewShowsThatScenesPicture() {
		SceneSelectionActivity activity = open();
		// Row 3 is Old & New, so the started intent must lead PreviewActivity to show
		// R.drawable.oldandnew.
		row(activity, 3).findViewById(R.id.scene_button_preview).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		// PreviewActivity sets its ImageView as the content view, so the ImageView is the first
		// child of android.R.id.content.
		ImageView view = (ImageView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.oldandnew, picture(view));
	}

	@Test
	public void unlockNotBoughtStaysLocked() {
		SceneSelectionActivity activity = open();
		// Scene 2 starts locked by default, and nothing marked the SKU bought, so the purchase
		// flow answers with a failure.
		clickUnlockAndOk(activity, 2);
		assertEquals("APP_TRACKER screenview: Unlock button clicked", analytics().get(0));
		assertEquals("APP_TRACKER screenview: Unlock: Ok", analytics().get(1));
		// Only the prefix is checked; the rest comes from the failure message.
		assertTrue(analytics().get(2).startsWith("APP_TRACKER screenview: IabPurchase failure: "));
		assertUnlocked(activity, 2, 6, false);
		// A failed purchase must not write the unlocked string at all.
		assertNull(prefs.getString(SceneSelectionActivity.SHARED_PREF_SCENES_UNLOCKED, null));
	}

	@Test
	public void unlockWithoutBillingSaysSo() {
		SceneSelectionActivity activity = open();
		// The field is package-visible, so the test forces the state in which billing setup did
		// not succeed; Unlock then shows a toast and opens no dialog.
		activity.mIabHelperIsSetup = false;
		unlockButton(activity, 2).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.in_app_billing_not_setup), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlockBoughtUnlocksScenesTwoToSix() {
		SceneSelectionActivity activity = open();
		// Marked bought only after open(), so the unlock seen here comes from the purchase flow,
		// not from the inventory checked while opening.
		IabHelper.setBought(SceneSelectionActivity.SKU_UNLOCK_OTTAWA, true);
		// Clicking the Unlock button on row 4 unlocks scenes 2 to 6 and saves all seven as
		// unlocked.
		clickUnlockAndOk(activity, 4);
		assertUnlocked(activity, 2, 6, true);
		assertEquals("1,1,1,1,1,1,1,", prefs.getString(SceneSelectionActivity.SHARED_PREF_SCENES_UNLOCKED, null));
	}

	@Test
	public void boughtBeforeOpensUnlocked() {
		// Set before open, so the inventory read while the activity opens already holds the SKU,
		// and the list shows no locks without any purchase.
		IabHelper.setBought(SceneSelectionActivity.SKU_UNLOCK_OTTAWA, true);
		assertUnlocked(open(), 2, 6, true);
	}

	@Test
	public void closingDisposesBillingHelper() {
		ActivityController<SceneSelectionActivity> controller = Robolectric.buildActivity(SceneSelectionActivity.class).setup();
		// After destroy the activity must have released its billing helper and set the field to
		// null.
		controller.pause().stop().destroy();
		assertNull(controller.get().mIabHelper);
	}
}
