/*
 * Main menu screen: it shows its layout and opens the TimeSet screen when the time-set button is
 * pressed.
 */
package com.cyrelio.guangdianpad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class MainMenu extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu_layout);

		findViewById(R.id.btn_timeset).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, TimeSet.class));
			}
		});
	}
}
