/*
 * Shows one scene thumbnail: the launching intent's index selects an entry of
 * SceneSelectionActivity.thumbnails, and an ImageView built in code becomes the whole content
 * view.
 */
package com.valvitec.citylights.full;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture of the scene whose index SceneSelectionActivity.EXTRA_INDEX names.
 */
public final class PreviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to 0, the first scene; an index outside the thumbnails array
		// throws ArrayIndexOutOfBoundsException below.
		int index = getIntent().getIntExtra(SceneSelectionActivity.EXTRA_INDEX, 0);
		Log.d("PreviewActivity: " + index);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(SceneSelectionActivity.thumbnails[index]);
		setContentView(imageView);
	}
}
