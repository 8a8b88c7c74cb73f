/*
 * Provides a form for writing a comment. Save builds a TravelItem from the three text fields,
 * appends it to the .tlc file named by the source file of the comment item in the Intent, and
 * finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Form for a new comment; saving adds it to the content file of the comment it was opened from.
 */
public class CommentNewDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		setContentView(R.layout.comment_new);
		findViewById(R.id.comment_new_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				saveComment();
				// RESULT_OK is set even when saving failed, because saveComment only logs its
				// errors.
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.comment_new_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void saveComment() {
		TravelItem aNewItem = new TravelItem();
		String aName = textOf(R.id.comment_new_name);
		// An empty name is stored as a null author rather than an empty one.
		aNewItem.setAuthor(aName.length() == 0 ? null : aName);
		aNewItem.setHeadline(textOf(R.id.comment_new_headline));
		aNewItem.setDescription(textOf(R.id.comment_new_text));
		// Stores today's date as day.month.year, with a two-digit day and month and a four-digit
		// year.
		aNewItem.setEventdate(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		// like the shipped comments, so a search hit on it opens
		aNewItem.setScreentype(ScreenType.detaillistscreen.name());

		TravelItem aCommentItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_COMMENT_ITEM);
		// The comment item must carry a source file. The new comment goes into <sourceFile>.tlc,
		// which is read and then written back whole.
		String aSourceFile = aCommentItem.getSourceFile();
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aSourceFile + ".tlc", aSourceFile);
			// The new item is appended after all existing items before the whole content is
			// written back.
			aTravelContent.getTravelItems().add(aNewItem);
			TravelContentRepository.writeContent(getApplicationContext(), aSourceFile + ".tlc", aTravelContent);
		} catch (Exception e) {
			Log.e("CommentNewDialogActivity", "failed to save comment", e);
		}
	}

	private String textOf(int pId) {
		return ((EditText) findViewById(pId)).getText().toString();
	}
}
