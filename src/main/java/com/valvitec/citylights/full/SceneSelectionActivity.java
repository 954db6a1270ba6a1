/*
 * Hosts the scene picker list and the in-app purchase that unlocks the locked scenes. onCreate
 * loads the checked and unlocked flags from shared preferences, stored as comma-separated ints,
 * and passes those same arrays to the adapter. It then starts billing setup; when setup succeeds
 * it queries owned items, and an owned unlock SKU unlocks scenes 2 to 6. Purchases started by the
 * adapter come back through onActivityResult to the billing helper, then to the purchase-finished
 * listener, which unlocks the scenes the same way. The flag mIabHelperIsSetup is shared with the
 * adapter and is cleared whenever a billing call throws.
 */
package com.valvitec.citylights.full;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class SceneSelectionActivity extends ListActivity {
	public static final String SHARED_PREF_SCENES_SELECTED = "citylights_pref_scenes_selected";
	public static final String SHARED_PREF_SCENES_UNLOCKED = "citylights_pref_scenes_unlocked";
	public final static String EXTRA_TYPE = "com.valvitec.citylights.full.EXTRA_TYPE";
	public final static String EXTRA_INDEX = "com.valvitec.citylights.full.EXTRA_INDEX";

	public static final String SKU_UNLOCK_OTTAWA = "unlock.ottawa";

	public IabHelper mIabHelper = null;
	/**
	 * The adapter reads this flag to choose between the purchase dialog and a toast. Only the
	 * setup callback sets it, and any billing exception clears it.
	 */
	public boolean mIabHelperIsSetup = false;
	
	private SharedPreferences mPreferences = null;

	static {
		System.loadLibrary("CityLights");
	}
    IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = 
        	new IabHelper.OnIabPurchaseFinishedListener() {
    	    // Called by the billing helper when a purchase flow ends. A failure is only tracked
    	    // and logged.
    	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
    	    {
    	        if (result.isFailure()) {
    	        	Tracker tracker = ((CityLightsApplication)getApplication())
    	        			.getTracker(CityLightsApplication.TrackerName.APP_TRACKER);
    				tracker.setScreenName("IabPurchase failure: "+result.getMessage());
    				tracker.send(new HitBuilders.AppViewBuilder().build());

    	        	Log.d("Error purchasing: " + result.getMessage());
    	            return;
    	        }      
    	        else {
    	        	Log.d("Purchased: " + purchase.getSku());
    	            // In debug builds the billing test SKU is also accepted as the unlock
    	            // purchase.
    	            if (purchase.getSku().equals(SKU_UNLOCK_OTTAWA) || 
    	            	(JNI.mDebugBuild && purchase.getSku().equals("android.test.purchased"))) {
    	            	UnlockOttawa();
    	            }
    	            else {
    	            	Log.d("Unknown SKU: "+purchase.getSku());
    	            }
    	            
    	        	Tracker tracker = ((CityLightsApplication)getApplication())
	        			.getTracker(CityLightsApplication.TrackerName.APP_TRACKER);
    	            tracker.setScreenName("IabPurchase: "+purchase.getSku());
					tracker.send(new HitBuilders.AppViewBuilder().build());
    	        }
    	    }
    	};
    	
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new 
    		IabHelper.QueryInventoryFinishedListener() 
    {
        // Runs after each successful setup. Items already bought unlock the scenes again even if
        // the saved unlocked list has been cleared.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            if (result.isFailure()) {
            	Log.d("Error querying inventory: "+result);
            	return;
            }
            else {
            	if (inventory.hasPurchase(SKU_UNLOCK_OTTAWA) ||
            		(JNI.mDebugBuild && inventory.hasPurchase("android.test.purchased"))) {
            		UnlockOttawa();
            	}
            }
        }
    };

	static final int []thumbnails = new int [] {
			R.drawable.parliament,
			R.drawable.lordelgin,
			R.drawable.canal,
			R.drawable.oldandnew,
			R.drawable.apartment,
			R.drawable.laurier,
			R.drawable.archives
	};

	/**
	 * Defaults: the first two scenes are unlocked and checked, and the other five are locked.
	 * Indexes match scene ids 0 to 6.
	 */
	private int []mChecked = new int [] {1, 1, 0, 0, 0, 0, 0};
	private int []mUnlocked = new int [] {1, 1, 0, 0, 0, 0, 0};
	/**
	 * index is a scene id taken from a row tag. Every change saves the full list at once.
	 */
	public void setChecked(int index, int checked) {
		mChecked[index] = checked;
		saveIntListPrefs(mPreferences, SHARED_PREF_SCENES_SELECTED, mChecked);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		JNI.mDebugBuild = JNI.isDebugBuild();	
		JNI.mDemoVersion = JNI.isDemoVersion();

		if (JNI.mDebugBuild) {
			// Set the log level to verbose
			GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		}
			
		mPreferences = getSharedPreferences(SettingsActivity.SHARED_PREFS_NAME, MODE_PRIVATE);
		
		// Stored values are copied into the existing arrays instead of replacing them, so the
		// adapter built below shares the loaded state. The loop runs over the stored count, so the
		// arrays hold at most seven values.
		ArrayList <Integer> result = readIntArrayPrefs(mPreferences, SHARED_PREF_SCENES_SELECTED, "1,1,0,0,0,0,0,"); 
		for (int i = 0; i < result.size(); i++) {
			mChecked[i] = result.get(i).intValue();
		}
		
		result = readIntArrayPrefs(mPreferences, SHARED_PREF_SCENES_UNLOCKED, "1,1,0,0,0,0,0,"); 
		for (int i = 0; i < result.size(); i++) {
			mUnlocked[i] = result.get(i).intValue();
		}
		
		String[] names = new String[] { 
				"Ottawa - Parliament", 
				"Ottawa - Lord Elgin", 
				"Ottawa - Rideau Canal", 
				"Ottawa - Old & New", 
				"Ottawa - Apartment", 
				"Ottawa - Chateau Laurier",
				"Ottawa - Library & Archives"
		};
				
		int []ids = new int [] {
				0,
				1,
				2,
				3,
				4,
				5,
				6
		};
		
		SceneArrayAdapter adapter = new SceneArrayAdapter(
				  	this, 
				  	names, 
				  	thumbnails, 
				  	ids,
				  	mChecked,
				  	mUnlocked);
		setListAdapter(adapter);
		
		// The public key given to the billing helper comes from native code.
		mIabHelper = new IabHelper(this, JNI.getKey());
		
		if (JNI.mDebugBuild) {
			mIabHelper.enableDebugLogging(true, "IAB_HELPER");
		}
		
		// Setup is asynchronous. Until it reports success, unlock clicks show only a toast.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) 
		   {
		      if (!result.isSuccess()) {
		         Log.d("In-app Billing setup failed: " + result);
		         mIabHelperIsSetup = false;
		      }
		      else {
		         mIabHelperIsSetup = true;
		         
		         try {		        
			         mIabHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
			     } catch (Exception e) {
			    	 mIabHelperIsSetup = false;
			     }	        
		      }
		   }
		});
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose releases the billing helper's connection before the field is cleared.
        if (mIabHelper != null) mIabHelper.dispose();
        mIabHelper = null;
	}
	
	@Override
	public void onStart(){
	    super.onStart();
	}
	
	@Override
	public void onStop() {
	    super.onStop();

	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       try {
		   // Results go to the billing helper only after setup has succeeded. The helper completes
		   // the purchase flow started from the adapter and then calls the purchase-finished
		   // listener.
		   if (mIabHelperIsSetup) {
			   mIabHelper.handleActivityResult(requestCode, resultCode, data);
		   }
	   } catch (Exception e) {
		   mIabHelperIsSetup = false;
       }
    }	
    
	private void UnlockOttawa() {
		Log.d("UnlockOttawa()");

		// Indexes 2 to 6 are the five scenes that are locked by default. Each row's views are
		// updated and its flag set, then the whole list is saved once.
		for (int i = 2; i < 7; i++) {
			((SceneArrayAdapter)getListAdapter()).UnlockScene(i);
			mUnlocked[i] = 1;
		}
		
		saveIntListPrefs(mPreferences, SHARED_PREF_SCENES_UNLOCKED, mUnlocked);		
	}
	
    /**
     * Stores the array as one string with a comma after every value; for example {1,1,0} becomes
     * "1,1,0,". commit writes it synchronously.
     */
    public static void saveIntListPrefs (SharedPreferences prefs, String name, int[] intArray) { 
        List<Integer> tempList = new ArrayList<Integer>(); 
        for(int value : intArray) { 
             tempList.add(value); 
        } 

        String intString = ""; 

        for(Integer i: tempList) { 
             intString += i + ","; 
        } 

        SharedPreferences.Editor editor = prefs.edit(); 
        editor.putString(name, intString); 
        editor.commit(); 
    } 

    /**
     * Reverses saveIntListPrefs. StringTokenizer skips empty tokens, so the trailing comma adds no
     * entry and an empty string gives an empty list. A non-numeric token throws
     * NumberFormatException.
     */
    public static ArrayList<Integer> readIntArrayPrefs (SharedPreferences prefs, String name, String defaultValue) { 

        String intString = prefs.getString(name, defaultValue); 

        StringTokenizer st = new StringTokenizer(intString, ","); 

        ArrayList<Integer> result = new ArrayList<Integer>(); 
        while(st.hasMoreTokens()){ 
             result.add(Integer.parseInt(st.nextToken())); 
        } 

        return result; 
    } 	
}
