/*
 * Builds one list row per scene for the scene picker, showing its name and thumbnail plus a
 * preview button, a selection checkbox and, for locked scenes, an unlock button created in code.
 * The constructor takes parallel arrays indexed by row position. The checked and unlocked arrays
 * are the activity's own arrays, held by reference, so the activity's later writes appear in rows
 * built afterwards. Each click goes back to the hosting activity: preview starts the preview
 * screen, the checkbox calls setChecked, and unlock starts a billing purchase. The row's checkbox
 * and unlock button are remembered per position, so UnlockScene can update rows already on screen
 * once a purchase completes.
 */
package com.valvitec.citylights.full;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class SceneArrayAdapter extends ArrayAdapter<String> {
	/**
	 * Per-row flags. A value of 1 means checked or unlocked.
	 */
	private final int[] mChecked;
	private final int[] mUnlocked;
	private final String[] mNames;
	private final int[] mThumbnails;
	/**
	 * Scene ids are stored as view tags. Click handlers read the id back from the tag rather than
	 * using the row position.
	 */
	private final int[] mIds;
	private final SceneSelectionActivity mSceneSelectionActivity;
	
	/**
	 * These hold the last checkbox and unlock button built for each position. An entry stays null
	 * until getView builds that row, and the unlock entry stays null for rows that were already
	 * unlocked when built.
	 */
	private CheckBox []mCheckboxes;
	private Button [] mUnlockButtons;
	
	public SceneArrayAdapter(
			  	SceneSelectionActivity activity, 
			  	String[] names, 
			  	int[] thumbnails,
			  	int[] ids,
			  	int[] checked,
			  	int[] unlocked)
	{
		super(activity, R.layout.scene, names);
		mSceneSelectionActivity = activity;
		mNames = names;		
		mThumbnails = thumbnails;
		mIds = ids;

		mChecked = checked;
		mUnlocked = unlocked;

		Log.d("names.length: "+names.length);
		// Both arrays are sized from names, so the other parallel arrays must be at least as long,
		// or getView indexes past their ends.
		mCheckboxes = new CheckBox [names.length];
		mUnlockButtons = new Button [names.length];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("getView("+position+")");
		
		LayoutInflater inflater = (LayoutInflater) mSceneSelectionActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused. The remembered
		// checkbox and button are therefore always those of the latest row built for that
		// position.
		RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.scene, parent, false);
		
		TextView textView = (TextView) rowView.findViewById(R.id.scene_textview);
		textView.setText(mNames[position]);		
				
		ImageView imageView = (ImageView) rowView.findViewById(R.id.scene_imageview);
		imageView.setImageResource(mThumbnails[position]);
		
		Button previewButton = (Button)rowView.findViewById(R.id.scene_button_preview);
		previewButton.setTag(mIds[position]);		
		previewButton.setOnClickListener(
				new Button.OnClickListener() { 
					@Override
					public void onClick(View v) { 
						// The tag holds the scene id boxed as an Integer. It is turned back into
						// an int through toString and parseInt.
						int index = Integer.parseInt(v.getTag().toString()); 
						Log.d("Preview onClick: "+index);
						
						Intent intent = new Intent(mSceneSelectionActivity, PreviewActivity.class);
						intent.putExtra(SceneSelectionActivity.EXTRA_INDEX, index);
						mSceneSelectionActivity.startActivity(intent);
					}
				}
		);
		
		CheckBox checkbox = (CheckBox)rowView.findViewById(R.id.scene_checkbox);
		checkbox.setTag(mIds[position]);		
		// Only the value 1 counts as checked. Any other value leaves the box clear.
		checkbox.setChecked(mChecked[position] == 1);
		checkbox.setOnClickListener(
				new Button.OnClickListener() { 
					@Override
					public void onClick(View v) { 
						int index = Integer.parseInt(v.getTag().toString()); 
						Log.d("Checkbox onClick: "+index);
						CheckBox cb = (CheckBox) v;
						// By the time the click arrives the checkbox has already toggled, so
						// isChecked gives the new state. The activity stores it as 1 or 0, using
						// the scene id as the array index.
						mSceneSelectionActivity.setChecked(index, cb.isChecked() ? 1 : 0);
					}
				}
		);
		mCheckboxes[position] = checkbox;
		
		// Only a value of 0 marks a locked scene. Such a row gets a generated unlock button to the
		// right of the preview button, and its checkbox stays disabled until UnlockScene runs.
		if (mUnlocked[position] == 0) {
			final Button button = new Button(mSceneSelectionActivity);
			
			button.setTag(mIds[position]);
									
			button.setText(mSceneSelectionActivity.getResources().getString(R.string.unlock));
			button.setTextSize(16);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, previewButton.getId());
			params.addRule(RelativeLayout.ALIGN_TOP, previewButton.getId());
			params.setMargins(10, 0, 0, 0);
			rowView.addView(button, params);

			button.setOnClickListener(
					new Button.OnClickListener() { 
						@Override
						public void onClick(View v) { 
							int index = Integer.parseInt(v.getTag().toString());
							Log.d("Unlock onClick: "+index);
							Tracker tracker = ((CityLightsApplication)mSceneSelectionActivity.getApplication())
									.getTracker(CityLightsApplication.TrackerName.APP_TRACKER);
							tracker.setScreenName("Unlock button clicked");
							tracker.send(new HitBuilders.AppViewBuilder().build());
					    	
							// The purchase dialog appears only when billing setup has succeeded.
							// Otherwise the event is tracked and a short toast is shown instead.
							if (mSceneSelectionActivity.mIabHelperIsSetup) {
								new AlertDialog.Builder(mSceneSelectionActivity)
								 .setTitle(mSceneSelectionActivity.getResources().getString(R.string.unlock))
								 .setMessage(mSceneSelectionActivity.getResources().getString(R.string.unlock_ottawa))
							    .setPositiveButton(mSceneSelectionActivity.getResources().getString(R.string.ok), 
							    		new DialogInterface.OnClickListener() {
							        @Override
									public void onClick(DialogInterface dialog, int which) {
							        	Tracker tracker = ((CityLightsApplication)mSceneSelectionActivity.getApplication())
							        			.getTracker(CityLightsApplication.TrackerName.APP_TRACKER);
							        	tracker.setScreenName("Unlock: Ok");
										tracker.send(new HitBuilders.AppViewBuilder().build());
										
									    try {
									    	String unlock_ottawa = "unlock.ottawa";
									        // Request code 1 and a payload made of the SKU, a
									        // space and a random int (for example the SKU followed
									        // by " -12345") go to the billing helper. The result
									        // returns through the activity's onActivityResult and
									        // its purchase-finished listener.
									        mSceneSelectionActivity.mIabHelper.launchPurchaseFlow(mSceneSelectionActivity, 
									        		unlock_ottawa, 1,
									        		mSceneSelectionActivity.mIabPurchaseFinishedListener, 
									        		unlock_ottawa+" "+(new Random().nextInt()));
									    } catch (Exception e) {
									    	// Any exception here marks billing as not set up, so
									    	// later unlock clicks show the toast instead of the
									    	// dialog.
									    	mSceneSelectionActivity.mIabHelperIsSetup = false;							    	
									    }
							        }
							     }).show();
							} else {
								tracker.setScreenName("In-app billing not setup");
								tracker.send(new HitBuilders.AppViewBuilder().build());
								Toast toast = Toast.makeText(
										mSceneSelectionActivity, 
										mSceneSelectionActivity.getResources().getString(R.string.in_app_billing_not_setup), 
										Toast.LENGTH_SHORT);
								toast.show();							
							}
						}
					}
			);
			
			mUnlockButtons[position] = button;
			checkbox.setEnabled(false);			
		}
		return rowView;
	}
	
	/**
	 * Runs after a purchase and only changes rows that getView has already built; for other rows
	 * both arrays still hold null. Rows built later read the unlocked array, which the caller
	 * updates.
	 */
	public void UnlockScene(int position) {
		Log.d("UnlockScene("+position+")");

		if (null != mCheckboxes[position]) {
			mCheckboxes[position].setEnabled(true);
		}
		if (null != mUnlockButtons[position]) {
			// The button is disabled first, so it takes no more clicks even when it has no parent
			// to be removed from.
			mUnlockButtons[position].setEnabled(false);
			ViewGroup parent = (ViewGroup) mUnlockButtons[position].getParent();
			if (parent != null)
				parent.removeView(mUnlockButtons[position]);
		}		
	}
}
