/*
 * Wires NotzzSinglePageActivity's view fields to views found by id under a root view, and sends
 * clicks on a fixed set of views to the activity's single onClick. The constructor fills the
 * fields and installs debounced listeners, keeping each clicked view in a field of its own. unbind
 * reverses both by nulling the fields and removing the listeners. A binding can be unbound only
 * once, and the activity must not use the bound fields after that.
 */
package mobi.quarador.music.standard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;

/**
 * Binds NotzzSinglePageActivity's @BindView fields and routes its @OnClick views to onClick, as
 * ButterKnife's annotation processor would generate it.
 */
public class NotzzSinglePageActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It stays non-null from construction until unbind, which uses null
     * to detect a second call.
     */
    private NotzzSinglePageActivity target;
    /**
     * Views that got a click listener, kept so unbind can remove each listener, including on views
     * the activity has no field for, such as fan_layout_1.
     */
    private View viewFeedShareSocialImage;
    private View viewNotzzArtistIcon;
    private View viewIvSeeStarBoard;
    private View viewFanLayout1;
    private View viewFanLayout2;
    private View viewFanLayout3;
    private View viewMyStarLayout;
    private View viewNotzzCommentLayout;
    private View viewMoreImage;
    private View viewTvGo;
    private View viewNotzzLikeLayout;
    private View viewNotzzEditCommentLayout;
    private View viewCaption;
    private View viewNotzzImageLayout;
    private View viewVideoLayout;

    /**
     * Both constructors look up views and install listeners, which must happen on the main thread.
     */
    @UiThread
    public NotzzSinglePageActivity_ViewBinding(NotzzSinglePageActivity target) {
        // Searches the window's decor view, so it must run after setContentView or the required
        // lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NotzzSinglePageActivity_ViewBinding(final NotzzSinglePageActivity target, View source) {
        this.target = target;

        // Reused for each view that both fills a field and takes a click, so the same lookup is
        // cast for the field, passed to bindClick and stored for unbind.
        View view;
        // findRequiredViewAsType throws IllegalStateException when the id is missing from the tree
        // or the view is not of the given class; the quoted text only names the field in that
        // message.
        target.tvAuthorName = Utils.findRequiredViewAsType(source, R.id.tvAuthorName, "field 'tvAuthorName'", TextView.class);
        target.tvArticle = Utils.findRequiredViewAsType(source, R.id.tvArticle, "field 'tvArticle'", TextView.class);
        target.tvPostTime = Utils.findRequiredViewAsType(source, R.id.tvPostTime, "field 'tvPostTime'", TextView.class);
        // tvGo is both a field and a click target: it is found once, cast for the field, given a
        // listener, and kept in viewTvGo so unbind can detach it.
        view = Utils.findRequiredView(source, R.id.tvGo, "field 'tvGo' and method 'onClick'");
        target.tvGo = Utils.castView(view, R.id.tvGo, "field 'tvGo'", TextView.class);
        bindClick(view, target);
        viewTvGo = view;
        // Field names need not match ids: pbTranslate comes from loading and translateTextView
        // from translate.
        target.pbTranslate = Utils.findRequiredViewAsType(source, R.id.loading, "field 'pbTranslate'", ProgressBar.class);
        target.translateTextView = Utils.findRequiredViewAsType(source, R.id.translate, "field 'translateTextView'", TextView.class);
        target.imageProgressBar = Utils.findRequiredViewAsType(source, R.id.image_progress, "field 'imageProgressBar'", ProgressBar.class);
        // The avatar field comes from feed_artist_icon; notzz_artist_icon below is a separate view
        // that only takes clicks.
        target.ivArtistAvatar = Utils.findRequiredViewAsType(source, R.id.feed_artist_icon, "field 'ivArtistAvatar'", ImageView.class);
        target.ivArtistBadge = Utils.findRequiredViewAsType(source, R.id.artist_badge, "field 'ivArtistBadge'", ImageView.class);
        target.ivFanFeedBadge = Utils.findRequiredViewAsType(source, R.id.ivFanFeedBadge, "field 'ivFanFeedBadge'", ImageView.class);
        target.ivMyAvatar = Utils.findRequiredViewAsType(source, R.id.ivMyAvatar, "field 'ivMyAvatar'", ImageView.class);
        target.ivMyBadge = Utils.findRequiredViewAsType(source, R.id.ivMyBadge, "field 'ivMyBadge'", ImageView.class);
        target.tvMyStar = Utils.findRequiredViewAsType(source, R.id.tvMyStar, "field 'tvMyStar'", TextView.class);
        // vMyLayout is typed as plain View, so the cast accepts any view found at my_star_layout.
        view = Utils.findRequiredView(source, R.id.my_star_layout, "field 'vMyLayout' and method 'onClick'");
        target.vMyLayout = Utils.castView(view, R.id.my_star_layout, "field 'vMyLayout'", View.class);
        bindClick(view, target);
        viewMyStarLayout = view;
        target.ivStar = Utils.findRequiredViewAsType(source, R.id.ivStar, "field 'ivStar'", ImageView.class);
        // Each of the three fan slots binds an avatar, a badge, a star text and a view; their tap
        // areas, fan_layout_1 to 3, are bound further down without fields.
        target.ivFanAvatar1 = Utils.findRequiredViewAsType(source, R.id.ivFanAvatar1, "field 'ivFanAvatar1'", ImageView.class);
        target.ivFanBadge1 = Utils.findRequiredViewAsType(source, R.id.ivFanBadge1, "field 'ivFanBadge1'", ImageView.class);
        target.tvFanStar1 = Utils.findRequiredViewAsType(source, R.id.tvFanStar1, "field 'tvFanStar1'", TextView.class);
        target.vFan1 = Utils.findRequiredViewAsType(source, R.id.vFan1, "field 'vFan1'", View.class);
        target.ivFanAvatar2 = Utils.findRequiredViewAsType(source, R.id.ivFanAvatar2, "field 'ivFanAvatar2'", ImageView.class);
        target.ivFanBadge2 = Utils.findRequiredViewAsType(source, R.id.ivFanBadge2, "field 'ivFanBadge2'", ImageView.class);
        target.tvFanStar2 = Utils.findRequiredViewAsType(source, R.id.tvFanStar2, "field 'tvFanStar2'", TextView.class);
        target.vFan2 = Utils.findRequiredViewAsType(source, R.id.vFan2, "field 'vFan2'", View.class);
        target.ivFanAvatar3 = Utils.findRequiredViewAsType(source, R.id.ivFanAvatar3, "field 'ivFanAvatar3'", ImageView.class);
        target.ivFanBadge3 = Utils.findRequiredViewAsType(source, R.id.ivFanBadge3, "field 'ivFanBadge3'", ImageView.class);
        // The order of lookups doesn't matter to the result, but every id here must exist in the
        // layout or construction fails.
        view = Utils.findRequiredView(source, R.id.ivSeeStarBoard, "field 'ivSeeStarBoard' and method 'onClick'");
        target.ivSeeStarBoard = Utils.castView(view, R.id.ivSeeStarBoard, "field 'ivSeeStarBoard'", ImageView.class);
        bindClick(view, target);
        viewIvSeeStarBoard = view;
        target.tvFanStar3 = Utils.findRequiredViewAsType(source, R.id.tvFanStar3, "field 'tvFanStar3'", TextView.class);
        target.vFan3 = Utils.findRequiredViewAsType(source, R.id.vFan3, "field 'vFan3'", View.class);
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
        target.tvStarCount = Utils.findRequiredViewAsType(source, R.id.tvStarCount, "field 'tvStarCount'", TextView.class);
        target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tvCommentCount, "field 'tvCommentCount'", TextView.class);
        target.tvComment1 = Utils.findRequiredViewAsType(source, R.id.tvComment1, "field 'tvComment1'", TextView.class);
        target.tvComment2 = Utils.findRequiredViewAsType(source, R.id.tvComment2, "field 'tvComment2'", TextView.class);
        target.tvComment3 = Utils.findRequiredViewAsType(source, R.id.tvComment3, "field 'tvComment3'", TextView.class);
        target.ivSticker1 = Utils.findRequiredViewAsType(source, R.id.ivSticker1, "field 'ivSticker1'", ImageView.class);
        target.ivSticker2 = Utils.findRequiredViewAsType(source, R.id.ivSticker2, "field 'ivSticker2'", ImageView.class);
        target.ivSticker3 = Utils.findRequiredViewAsType(source, R.id.ivSticker3, "field 'ivSticker3'", ImageView.class);
        target.mainImageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'mainImageLayout'", RelativeLayout.class);
        target.ivImageShiningStar = Utils.findRequiredViewAsType(source, R.id.image_shining, "field 'ivImageShiningStar'", ImageView.class);
        // The layout must use EscapeImageView for main_image, or the typed lookup throws.
        target.mainImage = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'mainImage'", EscapeImageView.class);
        // AspectRatioFrameLayout is ExoPlayer's frame type; videoLayout is both a field and a
        // click target.
        view = Utils.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'onClick'");
        target.videoLayout = Utils.castView(view, R.id.video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
        bindClick(view, target);
        viewVideoLayout = view;
        target.videoThumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail_image_view, "field 'videoThumbnail'", EscapeImageView.class);
        target.videoProgressBar = Utils.findRequiredViewAsType(source, R.id.video_progressbar, "field 'videoProgressBar'", ProgressBar.class);
        target.videoShiningImage = Utils.findRequiredViewAsType(source, R.id.video_shining, "field 'videoShiningImage'", ImageView.class);
        target.lockLayout = Utils.findRequiredViewAsType(source, R.id.lock_layout, "field 'lockLayout'", View.class);
        target.blurVideoView = Utils.findRequiredViewAsType(source, R.id.blur_video, "field 'blurVideoView'", View.class);
        // From here on the views only take clicks: the activity gets no field for them, only a
        // holder field here for unbind, and the quoted text names just the method.
        view = Utils.findRequiredView(source, R.id.feed_share_social_image, "method 'onClick'");
        bindClick(view, target);
        viewFeedShareSocialImage = view;
        view = Utils.findRequiredView(source, R.id.notzz_artist_icon, "method 'onClick'");
        bindClick(view, target);
        viewNotzzArtistIcon = view;
        view = Utils.findRequiredView(source, R.id.fan_layout_1, "method 'onClick'");
        bindClick(view, target);
        viewFanLayout1 = view;
        view = Utils.findRequiredView(source, R.id.fan_layout_2, "method 'onClick'");
        bindClick(view, target);
        viewFanLayout2 = view;
        view = Utils.findRequiredView(source, R.id.fan_layout_3, "method 'onClick'");
        bindClick(view, target);
        viewFanLayout3 = view;
        view = Utils.findRequiredView(source, R.id.notzz_comment_layout, "method 'onClick'");
        bindClick(view, target);
        viewNotzzCommentLayout = view;
        view = Utils.findRequiredView(source, R.id.more_image, "method 'onClick'");
        bindClick(view, target);
        viewMoreImage = view;
        view = Utils.findRequiredView(source, R.id.notzz_like_layout, "method 'onClick'");
        bindClick(view, target);
        viewNotzzLikeLayout = view;
        view = Utils.findRequiredView(source, R.id.notzz_edit_comment_layout, "method 'onClick'");
        bindClick(view, target);
        viewNotzzEditCommentLayout = view;
        view = Utils.findRequiredView(source, R.id.caption, "method 'onClick'");
        bindClick(view, target);
        viewCaption = view;
        view = Utils.findRequiredView(source, R.id.notzz_image_layout, "method 'onClick'");
        bindClick(view, target);
        viewNotzzImageLayout = view;
    }

    /**
     * Every bound view forwards to the same onClick, so onClick must tell the views apart by the
     * view it is passed, for example by its id. DebouncingOnClickListener ignores a click that
     * follows another too closely, so a quick double tap yields one onClick.
     */
    private static void bindClick(View view, final NotzzSinglePageActivity target) {
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local and then nulled, so a second unbind finds null and throws below
        // instead of clearing the fields again.
        NotzzSinglePageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor set so the activity holds no views after unbind; any
        // field added to the constructor needs a matching line here.
        target.tvAuthorName = null;
        target.tvArticle = null;
        target.tvPostTime = null;
        target.tvGo = null;
        target.pbTranslate = null;
        target.translateTextView = null;
        target.imageProgressBar = null;
        target.ivArtistAvatar = null;
        target.ivArtistBadge = null;
        target.ivFanFeedBadge = null;
        target.ivMyAvatar = null;
        target.ivMyBadge = null;
        target.tvMyStar = null;
        target.vMyLayout = null;
        target.ivStar = null;
        target.ivFanAvatar1 = null;
        target.ivFanBadge1 = null;
        target.tvFanStar1 = null;
        target.vFan1 = null;
        target.ivFanAvatar2 = null;
        target.ivFanBadge2 = null;
        target.tvFanStar2 = null;
        target.vFan2 = null;
        target.ivFanAvatar3 = null;
        target.ivFanBadge3 = null;
        target.ivSeeStarBoard = null;
        target.tvFanStar3 = null;
        target.vFan3 = null;
        target.ivShare = null;
        target.tvStarCount = null;
        target.tvCommentCount = null;
        target.tvComment1 = null;
        target.tvComment2 = null;
        target.tvComment3 = null;
        target.ivSticker1 = null;
        target.ivSticker2 = null;
        target.ivSticker3 = null;
        target.mainImageLayout = null;
        target.ivImageShiningStar = null;
        target.mainImage = null;
        target.videoLayout = null;
        target.videoThumbnail = null;
        target.videoProgressBar = null;
        target.videoShiningImage = null;
        target.lockLayout = null;
        target.blurVideoView = null;

        // Removing each listener drops its reference to the activity. Every holder field is set by
        // the constructor, so none of these calls meets null on the first unbind.
        viewFeedShareSocialImage.setOnClickListener(null);
        viewFeedShareSocialImage = null;
        viewNotzzArtistIcon.setOnClickListener(null);
        viewNotzzArtistIcon = null;
        viewIvSeeStarBoard.setOnClickListener(null);
        viewIvSeeStarBoard = null;
        viewFanLayout1.setOnClickListener(null);
        viewFanLayout1 = null;
        viewFanLayout2.setOnClickListener(null);
        viewFanLayout2 = null;
        viewFanLayout3.setOnClickListener(null);
        viewFanLayout3 = null;
        viewMyStarLayout.setOnClickListener(null);
        viewMyStarLayout = null;
        viewNotzzCommentLayout.setOnClickListener(null);
        viewNotzzCommentLayout = null;
        viewMoreImage.setOnClickListener(null);
        viewMoreImage = null;
        viewTvGo.setOnClickListener(null);
        viewTvGo = null;
        viewNotzzLikeLayout.setOnClickListener(null);
        viewNotzzLikeLayout = null;
        viewNotzzEditCommentLayout.setOnClickListener(null);
        viewNotzzEditCommentLayout = null;
        viewCaption.setOnClickListener(null);
        viewCaption = null;
        viewNotzzImageLayout.setOnClickListener(null);
        viewNotzzImageLayout = null;
        viewVideoLayout.setOnClickListener(null);
        viewVideoLayout = null;
    }
}
