/*
 * Shows the about screen with the app's own launcher icon, and opens the project web page when the
 * visit control is tapped.
 */
package com.jalberen.ellipse;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		final ImageView iconView = findViewById(R.id.imageView);
		if (iconView != null) {
			// If the icon lookup fails, the image view keeps whatever the layout gave it.
			try {
				iconView.setImageDrawable(getPackageManager().getApplicationIcon(BuildConfig.APPLICATION_ID));
			} catch (final PackageManager.NameNotFoundException e) {
			}
		}
	}

	public void VisitClick(final View view) {
		final Uri uri = Uri.parse("http://www.ellipse-app.example");
		// Hands the URI to whichever installed app handles ACTION_VIEW, usually a browser.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

}
