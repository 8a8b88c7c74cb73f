package com.wellatix.android.guide;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.wellatix.android.guide.fragments.CommentNewDialogActivity;
import com.wellatix.android.guide.fragments.PublishCommentDialogActivity;

/**
 * A comment's detail; its footer writes a new comment or publishes this one.
 */
public class TravelCommentDetailActivity extends TravelDetailListActivity
{
	@Override
	protected void initFooter()
	{
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_comment);
		View aView = aViewStub.inflate();
		aView.findViewById(R.id.comment_write).setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				showCommentEditView();
			}
		});
		aView.findViewById(R.id.comment_publish).setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				showCommentPublishScreen();
			}
		});
	}

	protected void showCommentEditView()
	{
		Intent aIntent = new Intent(this, CommentNewDialogActivity.class);
		aIntent.putExtra(BundleId.TLC_COMMENT_ITEM, mTravelItem);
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
