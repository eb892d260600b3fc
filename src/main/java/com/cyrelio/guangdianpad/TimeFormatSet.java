/*
 * Lets the user choose a date order and separator. The screen shows the date from its intent
 * extras in three orders, one per format button, and the separator buttons redraw those labels.
 * Pressing a format button saves the separator and index as JSON in the private file "saved_data",
 * opens TimeSet with the same values as extras, and then finishes this screen.
 */
package com.cyrelio.guangdianpad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.io.FileOutputStream;

import org.json.JSONObject;

public class TimeFormatSet extends SuperActivity {

	int year, month, day;
	String separator;
	Button[] formatButtons;

	// index 0 is year, month, day; 1 is month, day, year; 2 is day, month, year
	static String getDateStr(int year, int month, int day, int index, String separator) {
		String szYear = "" + year;
		String szMonth = String.format("%02d", month);
		String szDay = String.format("%02d", day);

		if (index == 1)
			return szMonth + separator + szDay + separator + szYear;
		if (index == 2)
			return szDay + separator + szMonth + separator + szYear;
		return szYear + separator + szMonth + separator + szDay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeformat_layout);

		// Without extras the date defaults to 2000-01-01.
		year = getIntent().getIntExtra("year", 2000);
		month = getIntent().getIntExtra("month", 1);
		day = getIntent().getIntExtra("day", 1);
		separator = GlobalInstance.g_Separator;

		OnClickListener separatorListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The separator is the pressed button's own label, so the dash, slash and dot
				// button texts are the separators used.
				separator = ((Button) v).getText().toString();
				refreshFormats();
			}
		};
		findViewById(R.id.btn_sep_dash).setOnClickListener(separatorListener);
		findViewById(R.id.btn_sep_slash).setOnClickListener(separatorListener);
		findViewById(R.id.btn_sep_dot).setOnClickListener(separatorListener);

		formatButtons = new Button[] { findViewById(R.id.btn_format0),
				findViewById(R.id.btn_format1), findViewById(R.id.btn_format2) };
		for (int i = 0; i < formatButtons.length; i++) {
			// Each listener captures its own final copy of the loop index.
			final int index = i;
			formatButtons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					saveDateFormat(index);
				}
			});
		}

		// This must come after formatButtons is assigned, because refreshFormats reads that array.
		refreshFormats();
	}

	private void refreshFormats() {
		for (int i = 0; i < formatButtons.length; i++)
			formatButtons[i].setText(getDateStr(year, month, day, i, separator));
	}

	private void saveDateFormat(int index) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("separator", separator);
			jsonObj.put("timeformat_index", index);

			FileOutputStream outputStream = openFileOutput("saved_data", Context.MODE_PRIVATE);
			outputStream.write(jsonObj.toString().getBytes());
			outputStream.close();
		} catch (Exception ex) {
			// A failed write is only logged; the screen still goes on to TimeSet with the choice
			// passed as extras.
			ex.printStackTrace();
		}

		Intent intent = new Intent(this, TimeSet.class);
		intent.putExtra("separator", separator);
		intent.putExtra("index", index);
		startActivity(intent);
		// Finishing keeps Back from returning to this screen.
		finish();
	}
}
