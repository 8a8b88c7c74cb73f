package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.view.View;

public class FooterHelper {

	/**
	 * A tap on the footer finishes the screen, which brings the start screen back.
	 */
	public static void adaptHome(final Activity pActivity, View pFooterView) {
		pFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				pActivity.finish();
			}
		});
	}
}
