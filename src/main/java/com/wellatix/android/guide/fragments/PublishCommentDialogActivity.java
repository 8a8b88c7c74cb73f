/*
 * Shows a comment's headline and text from the item in the Intent. The button offers them to any
 * app that accepts a plain-text ACTION_SEND, through a chooser titled with the comment_publish
 * string.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Shows a comment; the button hands its headline and text to the share chooser.
 */
public class PublishCommentDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		setTitle(getIntent().getStringExtra(BundleId.TLC_TITLE));
		setContentView(R.layout.comment_publish);
		// Declared final so the click listener below can read it.
		final TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		((TextView) findViewById(R.id.comment_publish_headline)).setText(aTravelItem.getHeadline());
		((TextView) findViewById(R.id.comment_publish_text)).setText(aTravelItem.getDescription());
		findViewById(R.id.comment_publish_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				Intent aIntent = new Intent(Intent.ACTION_SEND);
				aIntent.setType("text/plain");
				aIntent.putExtra(Intent.EXTRA_SUBJECT, aTravelItem.getHeadline());
				aIntent.putExtra(Intent.EXTRA_TEXT, aTravelItem.getDescription());
				// A chooser is shown on every tap, even when a default app for sending exists.
				startActivity(Intent.createChooser(aIntent, getString(R.string.comment_publish)));
			}
		});
	}
}
