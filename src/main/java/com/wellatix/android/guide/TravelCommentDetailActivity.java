/*
 * Shows the detail screen for a comment item, reusing the base detail layout. Its footer shows a
 * write button and a publish button, and each opens a dialog activity with the shown item.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.view.View;

import com.wellatix.android.guide.fragments.CommentNewDialogActivity;
import com.wellatix.android.guide.fragments.PublishCommentDialogActivity;

/**
 * A comment's detail; its detail footer writes a new comment or publishes this one.
 */
public class TravelCommentDetailActivity extends TravelDetailListActivity
{
	@Override
	public void initDetailFooter()
	{
		super.initDetailFooter();
		View aWrite = findViewById(R.id.comment_write);
		aWrite.setVisibility(View.VISIBLE);
		aWrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				showCommentEditView();
			}
		});
		View aPublish = findViewById(R.id.comment_publish);
		aPublish.setVisibility(View.VISIBLE);
		aPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				showCommentPublishScreen();
			}
		});
	}

	protected void showCommentEditView()
	{
		Intent aIntent = new Intent(this, CommentNewDialogActivity.class);
		// The new-comment form reads this extra to learn, through getSourceFile, which content
		// file the new comment is appended to.
		aIntent.putExtra(BundleId.TLC_COMMENT_ITEM, mTravelItem);
		// Both dialogs are started with request code 2, so their results can be told apart from
		// other launches only by this code, not from each other.
		startActivityForResult(aIntent, 2);
	}

	protected void showCommentPublishScreen()
	{
		Intent aIntent = new Intent(this, PublishCommentDialogActivity.class);
		aIntent.putExtra(BundleId.TLC_TITLE, mTravelItem.getHeadline());
		aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem);
		startActivityForResult(aIntent, 2);
	}
}
