/*
 * Builds a debug screen entirely in code. It first asks for a password and, once that matches,
 * swaps in a form that composes a deep-link URL from a feed name, feed id, comment checkbox,
 * comment id and reply id. buildDeepLinkUrl rebuilds the URL on each use: refreshDeepLinkText
 * shows it in a preview label, one button parses and routes it, and another wraps it in an intent
 * behind a notification. A further button opens TutorialActivity for a chosen post id. Every
 * handler reads views that onCreate creates, so onCreate must finish first.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.ListJoiner;
import mobi.quarador.music.standard.util.NotificationChannels;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.deeplink.DeepLink;
import mobi.quarador.music.standard.util.deeplink.DeepLinkRouter;
import mobi.quarador.music.standard.util.reminder.SplashActivity;

/**
 * Deep link tester for test purpose
 */
public class DeepLinkTesterActivity extends Activity {
    /**
     * Compared exactly with the typed text in onUnlock, with no trimming, so extra spaces fail the
     * match.
     */
    private final String password = "8086";
    private Context context;
    private ScrollView scrollView;
    /**
     * This is the only child of scrollView until unlocking. feedContainer replaces it afterwards,
     * because a ScrollView holds one direct child.
     */
    private LinearLayout passwordContainer;
    private LinearLayout feedContainer;

    private EditText passwordInput;
    private EditText feedInput;
    private EditText feedIdInput;
    private EditText commentIdInput;
    private EditText replyIdInput;
    private CheckBox commentCheckBox;
    private TextView deepLinkView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Button btn;

        passwordContainer = new LinearLayout(context);
        passwordContainer.setOrientation(LinearLayout.VERTICAL);
        passwordContainer.setGravity(Gravity.CENTER);

        feedContainer = new LinearLayout(context);
        feedContainer.setOrientation(LinearLayout.VERTICAL);
        feedContainer.setGravity(Gravity.CENTER);

        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setHorizontalScrollBarEnabled(false);

        // Only the password container is attached at first; the feed form is built below but stays
        // detached until onUnlock succeeds.
        setContentView(scrollView);
        scrollView.addView(passwordContainer);

        {   // password container
            LinearLayout passwordRow = new LinearLayout(context);
            passwordRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView passwordHint = new TextView(context);
            passwordHint.setGravity(Gravity.CENTER);
            passwordHint.setText("Password : ");
            passwordHint.setTextSize(16f);
            passwordRow.addView(passwordHint);
            passwordInput = new EditText(context);
            passwordInput.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            passwordInput.setTextSize(16f);
            passwordRow.addView(passwordInput);
            passwordContainer.addView(passwordRow);

            // createButton has already added the button to the container, so only the listener
            // remains to be set.
            btn = createButton(passwordContainer, "Unlock");
            btn.setOnClickListener(v -> onUnlock(v));
        }

        {   // feed container
            LinearLayout feedRow = new LinearLayout(context);
            feedRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView feedHint = new TextView(context);
            feedHint.setGravity(Gravity.CENTER);
            feedHint.setText("UI : ");
            feedHint.setTextSize(16f);
            feedRow.addView(feedHint);
            feedInput = new EditText(context);
            feedInput.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            feedInput.setTextSize(16f);
            // Prefilled so the preview starts with a feed segment.
            feedInput.setText("feed");
            feedInput.addTextChangedListener(new FeedFieldWatcher(this));
            feedRow.addView(feedInput);
            feedContainer.addView(feedRow);

            LinearLayout feedIdRow = new LinearLayout(context);
            feedIdRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView feedIdHint = new TextView(context);
            feedIdHint.setGravity(Gravity.CENTER);
            feedIdHint.setText("Feed Id : ");
            feedIdHint.setTextSize(16f);
            feedIdRow.addView(feedIdHint);
            feedIdInput = new EditText(context);
            feedIdInput.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            feedIdInput.setTextSize(16f);
            feedIdInput.addTextChangedListener(new FeedIdFieldWatcher(this));
            feedIdRow.addView(feedIdInput);
            feedContainer.addView(feedIdRow);

            commentCheckBox = new CheckBox(context);
            commentCheckBox.setTextSize(16f);
            commentCheckBox.setText("comment");
            // Toggling the box changes the URL only while the comment id is empty, but the preview
            // is refreshed on every toggle.
            commentCheckBox.setOnCheckedChangeListener((v, b) -> onCommentToggled(v, b));
            feedContainer.addView(commentCheckBox);

            LinearLayout commentIdRow = new LinearLayout(context);
            commentIdRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView commentIdHint = new TextView(context);
            commentIdHint.setGravity(Gravity.CENTER);
            commentIdHint.setText("Comment Id : ");
            commentIdHint.setTextSize(16f);
            commentIdRow.addView(commentIdHint);
            commentIdInput = new EditText(context);
            commentIdInput.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            commentIdInput.setTextSize(16f);
            commentIdInput.addTextChangedListener(new CommentIdFieldWatcher(this));
            commentIdRow.addView(commentIdInput);
            feedContainer.addView(commentIdRow);

            LinearLayout replyIdRow = new LinearLayout(context);
            replyIdRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView replyIdHint = new TextView(context);
            replyIdHint.setGravity(Gravity.CENTER);
            replyIdHint.setText("Reply Id :");
            replyIdHint.setTextSize(16f);
            replyIdRow.addView(replyIdHint);
            replyIdInput = new EditText(context);
            replyIdInput.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            replyIdInput.setTextSize(16f);
            replyIdInput.addTextChangedListener(new ReplyIdFieldWatcher(this));
            replyIdRow.addView(replyIdInput);
            feedContainer.addView(replyIdRow);

            deepLinkView = new TextView(context);
            deepLinkView.setGravity(Gravity.CENTER);
            deepLinkView.setText("");
            deepLinkView.setTextSize(16f);
            feedContainer.addView(deepLinkView);
            // Color.parseColor reads the string as a hex RGB color.
            deepLinkView.setTextColor(Color.parseColor("#0084ff"));

            btn = createButton(feedContainer, "Start deep link");
            btn.setOnClickListener(v -> onStartDeepLink(v));

            btn = createButton(feedContainer, "Create notification");
            btn.setOnClickListener(v -> onCreateNotification(v));

            btn = createButton(feedContainer, "Start tutorial");
            btn.setOnClickListener(v -> onStartTutorial(v));
        }

        // Fills the preview once at start-up, after every input it reads exists; calling it
        // earlier would hit null views.
        refreshDeepLinkText();
    }

    private void onUnlock(View v) {
        String inputPassword = passwordInput.getText().toString();
        // On a mismatch the form stays hidden and a short toast reports it.
        if (inputPassword.equals(password)) {
            // removeAllViews comes first because a ScrollView accepts only a single child.
            scrollView.removeAllViews();
            scrollView.addView(feedContainer);
        } else {
            ToastUtil.makeText(context, "Incorrect password", Toast.LENGTH_SHORT).show();
        }
    }

    private void onCommentToggled(CompoundButton v, boolean b) {
        refreshDeepLinkText();
    }

    private void onStartDeepLink(View v) {
        // Uses the fields as they stand at the tap, not the preview's last text.
        String url = buildDeepLinkUrl();
        DeepLink deepLink = DeepLinkRouter.parse(url);
        DeepLinkRouter.open(context, deepLink, Property.PVSource.deeplink);
    }

    private void onCreateNotification(View v) {
        String url = buildDeepLinkUrl();
        // The URL travels as an extra on an intent to SplashActivity, with the NOTIFICATION action
        // and a fixed message id. Tapping the notification therefore enters through the splash
        // screen rather than routing directly.
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setAction("NOTIFICATION");
        intent.putExtra("MESSAGE_ID", "9999");
        intent.putExtra("DEEP_LINK_SCHEME", url);

        // Truncating the current time to int gives a request code that differs between taps, so
        // each tap builds its own PendingIntent carrying that tap's URL.
        int notifyId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifyId, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationChannels.createChannels(getApplicationContext());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                getApplicationContext().getString(R.string.contentChannelNotify))
                .setContentTitle("title")
                .setContentText("sub title")
                .setSmallIcon(R.drawable.push_icon).setAutoCancel(true);

        notificationBuilder.setContentIntent(pendingIntent);
        Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.gcm_icon);
        Resources resources = getResources();
        // The large icon is scaled to half the platform's large-icon width and height. For
        // example, with both at 128 px the bitmap becomes 64 by 64.
        int bigIconSize = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        int bigIconWidth = (int) resources.getDimension(android.R.dimen.notification_large_icon_width) / 2;
        notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(bitmapIcon, bigIconWidth, bigIconSize / 2, false));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText("sub title");
        notificationBuilder.setStyle(style).setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id 1000 makes each new notification from this screen replace the
        // previous one instead of stacking.
        notificationManager.notify(1000, notificationBuilder.build());
    }

    private void onStartTutorial(View v) {
        // The post id falls back in order: first 0, then the first post in the application's list
        // if there is one, then the Feed Id field when it holds a numeric value.
        Long postId = 0L;
        if (SysApplication.getInstance().posts.size() > 0) {
            postId = SysApplication.getInstance().posts.get(0).getPostId();
        }

        String postIdText = feedIdInput.getText().toString();
        // Blank or non-numeric text leaves the earlier choice in place.
        if (!postIdText.isEmpty() && ListJoiner.isNumeric(postIdText)) {
            postId = Long.valueOf(postIdText);
        }

        Intent intent = new Intent(context, TutorialActivity.class);
        intent.putExtra("postId", postId);
        startActivity(intent);
    }

    private String buildDeepLinkUrl() {
        String url = "esc://" + SysApplication.shortPackageName + "/";
        String feed = feedInput.getText().toString();
        String feedId = feedIdInput.getText().toString();
        String commentId = commentIdInput.getText().toString();
        String replyId = replyIdInput.getText().toString();

        if (!feed.isEmpty())
            url += feed + "/";

        if (!feedId.isEmpty())
            url += feedId + "/";

        // The checkbox matters only while no comment id is typed, and then it adds a bare comment/
        // segment. A typed id adds comment/ plus the id whether or not the box is checked, so
        // comment/ never appears twice.
        if (commentCheckBox.isChecked() && commentId.isEmpty())
            url += "comment/";

        if (!commentId.isEmpty()) {
            url += "comment/";
            url += commentId + "/";
        }

        // The reply segment is added even without a comment id, giving .../feed/12/reply/7/ in
        // that case.
        if (!replyId.isEmpty())
            url += "reply/" + replyId + "/";

        return url;
    }

    /**
     * Adds the button to the container before returning it, so buttons appear in the order they
     * are created.
     */
    private Button createButton(LinearLayout container, String hint) {
        Button btn = new Button(context);
        btn.setGravity(Gravity.CENTER);
        btn.setText(hint);
        btn.setTextSize(16f);
        container.addView(btn);
        return btn;
    }

    /**
     * Package-visible and final, so other classes in this package can refresh the preview. It must
     * not run before onCreate has created deepLinkView and the inputs.
     */
    final void refreshDeepLinkText() { deepLinkView.setText("deeplink : " + buildDeepLinkUrl()); }
}
