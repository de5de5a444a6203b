/*
 * Preference row that hosts one SeekBar. The SeekBar is created in the constructor and moved into
 * each row view the list binds. The range comes from android:max and custom "min" and "interval"
 * attributes, and progress is always the value minus min, so the bar runs from 0 to max − min.
 * While the user drags, the summary shows the live value. When the touch ends, the value is
 * snapped, clamped, offered to the change listener and, if accepted, persisted as an int.
 */
package com.ralrodor.newyear2024;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private final String tag = this.getClass().getName();

	private SeekBar seekBar;
	private TextView valueText;

	/**
	 * The real value, not the progress; the bar's progress is currentValue − minValue.
	 */
	private int currentValue;

	private int maxValue = 100;
	private int minValue = 0;
	private int interval = 1;

	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShouldDisableView(true);
		initSeekBar(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setShouldDisableView(true);
		initSeekBar(context, attrs);
	}

	private void initSeekBar(Context context, AttributeSet attrs) {
		readCustomAttributes(attrs);

		// The bar is built with the preference's own attributes, so XML attributes such as
		// android:max also reach it; setMax below then overrides the maximum.
		seekBar = new SeekBar(context, attrs);
		
		// For example, min 10 and max 60 give a bar from 0 to 50.
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	private void readCustomAttributes(AttributeSet attrs) {
		maxValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max", 100);
		minValue = attrs.getAttributeIntValue("http://flatworld.eu", "min", 0);
		try {
			String newInterval = attrs.getAttributeValue(
					"http://flatworld.eu", "interval");
			if (newInterval != null)
				interval = Integer.parseInt(newInterval);
			
			
		} catch (Exception e) {
			Log.e(tag, "Invalid interval value", e);
		}
		
		
	}

	/**
	 * The cast to LinearLayout sits inside the try: a row view of another type throws, the error
	 * is logged and the progress is not updated.
	 */
	protected void syncSeekBarProgress(View view) {
		try {
							
			LinearLayout seekBarLayout =(LinearLayout) view;
			
			seekBar.setProgress(currentValue - minValue);
			
		} catch (Exception e) {
			
			Log.e(tag, "Error updating seek bar preference", e);
		}
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		try {
			// move our seekbar to the new view we've been given

			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = view.findViewById(R.id.seekBarPrefBarContainer);

			if (oldContainer != newContainer) {
				// remove the seekbar from the old view
				if (oldContainer != null) {
					((ViewGroup) oldContainer).removeView(seekBar);
				}
				// remove the existing seekbar (there may not be one) and add
				// ours
				newContainer.removeAllViews();
				newContainer.addView(seekBar, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			TextView current = view.findViewById(android.R.id.title);
			current.setEnabled(isEnabled());
			
			
			// The summary view is kept so onProgressChanged can write the live value into it; it
			// is only assigned here, during binding.
			valueText = view.findViewById(android.R.id.summary);
			valueText.setEnabled(isEnabled());
			
			seekBar.setEnabled(isEnabled());

		} catch (Exception ex) {
			
			Log.e(tag, "Error binding view", ex);
		}

		// Called outside the try, so the progress is synced even when binding failed partway.
		syncSeekBarProgress(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) mInflater.inflate(
					R.layout.seek_bar_preference, parent, false);
		} catch (Exception e) {
			
			Log.e(tag, "Error creating seek bar preference", e);
		}

		// Returns null when inflation fails.
		return layout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		// A missing or non-integer default attribute yields 50.
		int defaultValue = ta.getInt(index, 50);
		return defaultValue;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Progress runs from 0, so the value shown is progress plus min.
		valueText.setText("" + (value + minValue));
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// On restore, the persisted int is read, falling back to the current value. Otherwise the
		// XML default is used and persisted; if it is not an Integer, the error is logged and 0 is
		// stored.
		int temp = 0;
		if (restore)
		{
			
			temp = getPersistedInt(currentValue);
			
			
		}
		else
		{
			try {
				temp = (Integer) defaultValue;
			} catch (Exception e) {
				
				Log.e(tag, "Invalid default value: " + defaultValue.toString(), e);
			}
		}

		if (!restore)
			persistInt(temp);
		currentValue = temp;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		
		// Values snap to the nearest interval multiple, then out-of-range values are clamped. With
		// interval 5: 37 gives 35, 38 gives 40. A clamped value is not snapped again.
		int newValue = seek.getProgress() + minValue;

		if (interval != 1 && newValue % interval != 0)
			newValue = Math.round(((float) newValue) / interval) * interval;
		if (newValue > maxValue)
			newValue = maxValue;
		else if (newValue < minValue)
			newValue = minValue;

		// change rejected, revert to the previous value
		if (!callChangeListener(newValue)) {
			seek.setProgress(currentValue - minValue);
			return;
		}

		// change accepted, store it
		currentValue = newValue;
		
		// Persisting writes the preference's key, which notifies SharedPreferences listeners such
		// as PhotoSettings.
		persistInt(newValue);
		// Asks the hosting list to rebind this row, which runs onBindView and syncs the progress
		// again.
		notifyChanged();
	}
}
