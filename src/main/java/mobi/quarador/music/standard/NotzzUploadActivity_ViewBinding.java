/*
 * Connects an upload screen's activity fields to the views under one root view, and later releases
 * them. The constructor looks up sixteen views by id and writes each one straight into a field of
 * the target, so those fields must be reachable from this package. unbind reads the stored target,
 * drops that reference, and then nulls the same sixteen fields. Create the binding after the
 * content view exists, and call unbind at most once afterwards.
 */
package mobi.quarador.music.standard;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.cropper.cropoverlay.CropOverlayView;
import mobi.quarador.music.standard.cropper.photoview.PhotoView;

/**
 * Binds the views of a NotzzUploadActivity (layout notzz_upload) to its fields and clears them on
 * unbind. Each instance covers one bind and one unbind.
 */
public class NotzzUploadActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind's null check reads this field.
   */
  private NotzzUploadActivity target;

  /**
   * Every lookup is required: a missing id or a view of another type throws, and the quoted text
   * names the field.
   */
  public NotzzUploadActivity_ViewBinding(NotzzUploadActivity target, View source) {
    // Kept so that unbind can clear the same fields later; the lookups below fill the target's
    // fields, not fields of this object.
    this.target = target;

    // Each typed lookup searches the source view's tree and checks the view against the class
    // given, so a layout change must keep these ids and classes in step with the fields.
    target.photoGridView = Utils.findRequiredViewAsType(source, R.id.notzz_photo_grid, "field 'photoGridView'", GridView.class);
    target.photoPreview = Utils.findRequiredViewAsType(source, R.id.notzz_photo_preview, "field 'photoPreview'", ImageView.class);
    target.photoRemove = Utils.findRequiredViewAsType(source, R.id.notzz_photo_remove, "field 'photoRemove'", ImageView.class);
    target.mainViewLayout = Utils.findRequiredViewAsType(source, R.id.notzz_main_view, "field 'mainViewLayout'", RelativeLayout.class);
    target.cropperView = Utils.findRequiredViewAsType(source, R.id.notzz_cropper, "field 'cropperView'", RelativeLayout.class);
    target.choosePhotoButton = Utils.findRequiredViewAsType(source, R.id.notzz_choose_photo_button, "field 'choosePhotoButton'", LinearLayout.class);
    target.chooseArticonButton = Utils.findRequiredViewAsType(source, R.id.notzz_choose_articon_button, "field 'chooseArticonButton'", LinearLayout.class);
    target.videoPreview = Utils.findRequiredViewAsType(source, R.id.notzz_video_preview, "field 'videoPreview'", VideoView.class);
    // headerLayout and svPreview use the untyped lookup, so any view class with that id passes and
    // the result is a plain View.
    target.headerLayout = Utils.findRequiredView(source, R.id.header_layout, "field 'headerLayout'");
    target.uploadEditText = Utils.findRequiredViewAsType(source, R.id.upload_edittext, "field 'uploadEditText'", EditText.class);
    target.deepLinkEditText = Utils.findRequiredViewAsType(source, R.id.deep_link_editText, "field 'deepLinkEditText'", EditText.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.upload_action_button, "field 'actionButton'", TextView.class);
    // cropPhoto and mCropOverlayView are the app's own cropper classes, so the layout must declare
    // those classes or subclasses at these ids.
    target.cropPhoto = Utils.findRequiredViewAsType(source, R.id.crop_photo, "field 'cropPhoto'", PhotoView.class);
    target.ivCropToggle = Utils.findRequiredViewAsType(source, R.id.crop_toggle, "field 'ivCropToggle'", ImageView.class);
    target.mCropOverlayView = Utils.findRequiredViewAsType(source, R.id.crop_overlay, "field 'mCropOverlayView'", CropOverlayView.class);
    target.svPreview = Utils.findRequiredView(source, R.id.notzz_preview_layout, "field 'svPreview'");
  }

  @Override
  public void unbind() {
    // A second unbind fails fast with IllegalStateException instead of running again.
    NotzzUploadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so from here on the binding no longer holds the
    // activity.
    this.target = null;

    // Nulling each field lets the views be collected even while the activity object lives on; code
    // that reads these fields after unbind sees null.
    target.photoGridView = null;
    target.photoPreview = null;
    target.photoRemove = null;
    target.mainViewLayout = null;
    target.cropperView = null;
    target.choosePhotoButton = null;
    target.chooseArticonButton = null;
    target.videoPreview = null;
    target.headerLayout = null;
    target.uploadEditText = null;
    target.deepLinkEditText = null;
    target.actionButton = null;
    target.cropPhoto = null;
    target.ivCropToggle = null;
    target.mCropOverlayView = null;
    target.svPreview = null;
  }
}
