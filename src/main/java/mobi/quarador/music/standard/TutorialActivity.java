/*
 * A screen with no layout. onCreate builds the tutorial comment, stores it on the application,
 * starts TutorialCommentActivity and finishes at once, so this screen does not stay on the back
 * stack.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.adapter.TutorialCommentAdapter;

/**
 * Starts the comment tutorial on a post (extra "postId"): the user's own row (comment id 0) is
 * added to the post's comments as SysApplication.pendingComment, and TutorialCommentActivity
 * opens with that row highlighted.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is passed on to both the comment and the next screen as
        // it is.
        long postId = getIntent().getLongExtra("postId", -1L);
        SysApplication app = SysApplication.getInstance();
        // The comment is stored on the application rather than in the intent, so it reaches the
        // next screen only through this shared field.
        app.pendingComment = TutorialCommentAdapter.createBoostComment(postId, SysApplication.userId, app.getDisplayName(), null);

        Intent intent = new Intent(this, TutorialCommentActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("commentId", 0L);
        startActivity(intent);
        finish();
    }
}
