/*
 * Wires nineteen fields of the comment screen's activity to views found by id under one root view,
 * and releases them in unbind. The constructor writes straight into the target's fields, so those
 * fields must be visible to this package. unbind checks and clears the stored target first, then
 * nulls every field it set. Create the binding after the content view exists, and call unbind at
 * most once.
 */
package mobi.quarador.music.standard;

import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.refresh.LoadMoreRecyclerView;

import quarador.android.a810dishapatani.R;

/**
 * Binds the views of a TutorialCommentActivity (layout notzz_comment_list) to its fields and
 * clears them on unbind. Each instance covers one bind and one unbind.
 */
public class TutorialCommentActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind's check reads this field.
   */
  private TutorialCommentActivity target;

  /**
   * Every lookup is required: a missing id or a view of another type throws, and the quoted text
   * names the field.
   */
  public TutorialCommentActivity_ViewBinding(TutorialCommentActivity target, View source) {
    // Kept so that unbind can reach the same activity; the lookups below write into the activity's
    // fields, not into this object.
    this.target = target;

    // A typed lookup throws if the id is absent or if the view is not an instance of the class
    // given, so the layout and the field types must change together.
    target.mainCoverLayout = Utils.findRequiredViewAsType(source, R.id.main_cover_layout, "field 'mainCoverLayout'", RelativeLayout.class);
    // header is requested as a ViewGroup, so any layout class at header_layout passes the check.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'header'", ViewGroup.class);
    target.tvHeaderStars = Utils.findRequiredViewAsType(source, R.id.tvHeaderStars, "field 'tvHeaderStars'", TextView.class);
    // The view at comment_video_layout must be ExoPlayer's AspectRatioFrameLayout or a subclass of
    // it.
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.comment_video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
    target.zoomSwitch = Utils.findRequiredViewAsType(source, R.id.zoom_switch, "field 'zoomSwitch'", ImageView.class);
    // videoStub, vCommentFooter and vAutoBoost are read as plain View, so any view type with that
    // id passes.
    target.videoStub = Utils.findRequiredView(source, R.id.video_stub, "field 'videoStub'");
    target.rootViewLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootViewLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The swipe layout and the load-more list are library classes, and the layout must use these
    // exact classes or subclasses at their ids.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_swipelayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerview, "field 'recyclerView'", LoadMoreRecyclerView.class);
    target.vCommentFooter = Utils.findRequiredView(source, R.id.vCommentFooter, "field 'vCommentFooter'");
    target.vAutoBoost = Utils.findRequiredView(source, R.id.vAutoBoost, "field 'vAutoBoost'");
    // scAutoBoost is checked against SwitchCompat, while vAutoBoost above, at its own id, is the
    // untyped view.
    target.scAutoBoost = Utils.findRequiredViewAsType(source, R.id.scAutoBoost, "field 'scAutoBoost'", SwitchCompat.class);
    target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", ConstraintLayout.class);
    target.boostButton = Utils.findRequiredViewAsType(source, R.id.boost_button, "field 'boostButton'", ImageView.class);
    target.myStarCountView = Utils.findRequiredViewAsType(source, R.id.comment_my_star_count, "field 'myStarCountView'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'editText'", EditText.class);
    target.articonButton = Utils.findRequiredViewAsType(source, R.id.articon_button, "field 'articonButton'", ImageView.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A second unbind fails fast with IllegalStateException instead of running again.
    TutorialCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means the binding no longer keeps the activity alive, whatever
    // the field clearing below does.
    this.target = null;

    // Fields are nulled in the order they were bound; after this, the activity sees null in each
    // of them.
    target.mainCoverLayout = null;
    target.header = null;
    target.tvHeaderStars = null;
    target.videoLayout = null;
    target.zoomSwitch = null;
    target.videoStub = null;
    target.rootViewLayout = null;
    target.progressBar = null;
    target.mSwipeRefreshLayout = null;
    target.recyclerView = null;
    target.vCommentFooter = null;
    target.vAutoBoost = null;
    target.scAutoBoost = null;
    target.commentLayout = null;
    target.boostButton = null;
    target.myStarCountView = null;
    target.editText = null;
    target.articonButton = null;
    target.sendButton = null;
  }
}
