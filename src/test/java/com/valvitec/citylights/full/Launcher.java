/*
 * Robolectric test that starts every activity this package offers to a launcher and prints its
 * title and visible text as plain output. start asks the package manager for MAIN/LAUNCHER
 * activities, builds each through create, start and resume, and drains the main looper. print then
 * walks the decor view depth-first. Nothing is asserted, so it fails only if an activity cannot be
 * loaded or set up.
 */
package com.valvitec.citylights.full;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric: does what a launcher does with the manifest's MAIN/LAUNCHER
 * activities and prints what each screen shows. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		// setPackage limits the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			// Copies the query intent and names the component explicitly, so the activity receives
			// the same action and category that a launcher would send.
			Intent intent = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(
					Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
			// Runs work posted to the main looper before the tree is printed.
			ShadowLooper.idleMainLooper();
			System.out.println("== " + info.activityInfo.name + ": " + activity.getTitle());
			print(activity.getWindow().getDecorView(), "  ");
		}
	}

	/**
	 * A view that is not VISIBLE is skipped along with its whole subtree. Text views print their
	 * text; groups with no children and other leaf views print their simple class name in
	 * brackets. Children reuse the same indent, so the output is flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			if (group.getChildCount() == 0) System.out.println(indent + "[" + view.getClass().getSimpleName() + "]");
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
		} else {
			System.out.println(indent + "[" + view.getClass().getSimpleName() + "]");
		}
	}
}
