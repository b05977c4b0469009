/*
 * Lets a user view and edit the map renderer's user style. update copies the current GLUserStyle
 * values from the GLContext singleton into the form. A back press writes the form into the private
 * "mapConfig" preferences, then asks the style to reload them with updateMapConfig. The reset
 * button clears those preferences, reloads the style and refreshes the form.
 */
package com.naver.sally.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLUserStyle;
import com.naver.maroon.nml.util.ColorHelper;

import jp.linecorp.LINEMAPS.dev.R;

public class MapConfigurationActivity extends BaseActivity {
	private CheckBox fUserStyleEnabled;
	private EditText fVerticalExaggeration;
	private EditText fFloatingCapColor;
	private EditText fFloatingSideColor;
	private EditText fFloatingStrokeColor;
	private EditText fFloatingStrokeWidth;
	private SeekBar fMinFadingValue;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_configuration_activity);
		update();
	}

	/**
	 * Looks the views up again and re-registers the reset listener on each call, so it serves both
	 * the first load and the refresh after a reset.
	 */
	private void update() {
		fUserStyleEnabled = (CheckBox) findViewById(R.id.userStyleEnabled);
		fVerticalExaggeration = (EditText) findViewById(R.id.verticalExaggeration);
		fFloatingCapColor = (EditText) findViewById(R.id.floatingCapColor);
		fFloatingSideColor = (EditText) findViewById(R.id.floatingSideColor);
		fFloatingStrokeColor = (EditText) findViewById(R.id.floatingStrokeColor);
		fFloatingStrokeWidth = (EditText) findViewById(R.id.floatingStrokeWidth);
		fMinFadingValue = (SeekBar) findViewById(R.id.minFadingValue);

		final Button resetConfiguration = (Button) findViewById(R.id.resetConfiguration);
		resetConfiguration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				reset();
			}
		});

		final GLContext glContext = GLContext.getInstance();
		final GLUserStyle userStyle = glContext.getUserStyle();

		fUserStyleEnabled.setChecked(userStyle.isEnabled());
		fVerticalExaggeration.setText(String.valueOf(userStyle.getVerticalExaggeration()));
		// The style holds colours that ColorHelper turns into ARGB ints and shows as hex text;
		// onBackPressed parses that text back with toIntARGB.
		fFloatingCapColor.setText(ColorHelper.toHexString(ColorHelper.toIntARGB(userStyle.getFloatingCapColor()), true));
		fFloatingSideColor.setText(ColorHelper.toHexString(ColorHelper.toIntARGB(userStyle.getFloatingSideColor()), true));
		fFloatingStrokeColor.setText(ColorHelper.toHexString(ColorHelper.toIntARGB(userStyle.getFloatingStrokeColor()), true));
		fFloatingStrokeWidth.setText(String.valueOf(userStyle.getFloatingStrokeWidth()));

		// The fade value is a fraction scaled to 0–100 and truncated, e.g. 0.357 shows as progress
		// 35 and saves back as 0.35.
		fMinFadingValue.setMax(100);
		fMinFadingValue.setProgress((int) (userStyle.getMinFadingValue() * 100));
	}

	protected void reset() {
		try {
			final SharedPreferences sp = getSharedPreferences("mapConfig", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sp.edit();
			// Clearing before updateMapConfig leaves no stored values for the style to load, and
			// update then shows whatever the style holds afterwards.
			editor.clear();
			editor.commit();

			GLContext.getInstance().getUserStyle().updateMapConfig(this);

			update();
		} catch (final Exception e) {
			// Any failure leaves the form as it was, with no message shown.
			return;
		}
	}

	@Override
	public void onBackPressed() {
		try {
			final SharedPreferences sp = getSharedPreferences("mapConfig", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("enabled", fUserStyleEnabled.isChecked());
			// An empty or non-numeric field makes parseFloat throw before commit. Nothing is
			// saved, and the catch returns without calling super.onBackPressed, so the screen
			// stays open.
			editor.putFloat("verticalExaggeration", Float.parseFloat(fVerticalExaggeration.getText().toString()));
			editor.putInt("floatingCapColor", ColorHelper.toIntARGB(fFloatingCapColor.getText().toString()));
			editor.putInt("floatingSideColor", ColorHelper.toIntARGB(fFloatingSideColor.getText().toString()));
			editor.putInt("floatingStrokeColor", ColorHelper.toIntARGB(fFloatingStrokeColor.getText().toString()));
			editor.putFloat("floatingStrokeWidth", Float.parseFloat(fFloatingStrokeWidth.getText().toString()));
			editor.putFloat("minFadingValue", fMinFadingValue.getProgress() / 100.0f);
			editor.commit();

			// Runs after commit so the style reads the values just written.
			GLContext.getInstance().getUserStyle().updateMapConfig(this);

			super.onBackPressed();
		} catch (final Exception e) {
			return;
		}
	}
}
