/*
 * Preference subclass whose only member is the constructor that preference XML inflation calls, so
 * it behaves as a plain Preference.
 */
package com.valvitec.citylights.full;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class SeekBarPreference extends Preference {
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
