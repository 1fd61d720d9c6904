/*
 * When a sticker file is picked, it is recorded as recent, previewed in a view inflated for the
 * activity's shared bottom sheet, and listed with every app that answers a PNG send intent.
 * Tapping a row dismisses the sheet and starts that exact app with a copy of the same intent, so
 * the chosen app gets both the file stream and the share text.
 */
package mobi.quarador.music.standard.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import quarador.android.a810dishapatani.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.ArticonActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.fragment.FanTabFragment;

/**
 * A page of the sticker screen. A picked sticker becomes the first recent one, and the screen's
 * bottom sheet offers the apps that can take it, with the share text.
 */
public class StickerFragment extends FanTabFragment implements StickerItem, StickerSelectionListener {
    @Override
    public void onStickerFileSelected(Context ctx, File data) {
        FileUtils.addRecentSticker(data);
        BottomSheetLayout sheet = ArticonActivity.getBottomSheet();
        // The sheet is passed as parent but attachToRoot is false, so its layout params apply
        // while showWithSheetView does the attaching.
        View view = LayoutInflater.from(ctx).inflate(R.layout.sticker_share_sheet, sheet, false);
        ((ImageView) view.findViewById(R.id.sticker_share_image)).setImageBitmap(BitmapFactory.decodeFile(data.getPath()));

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(data))
                .putExtra(Intent.EXTRA_TEXT, FileUtils.readShareText(SysApplication.shortPackageName));
        PackageManager packageManager = ctx.getPackageManager();
        // Flags 0 applies no extra filtering; labels are built in the same order, so one list
        // position indexes both lists.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(share, 0);
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(packageManager));
        }
        ListView list = (ListView) view.findViewById(R.id.sticker_share_apps);
        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, row, position, id) -> {
            ActivityInfo app = apps.get(position).activityInfo;
            sheet.dismissSheet();
            // new Intent(share) copies the action, type and extras, and setClassName makes it
            // explicit, so no chooser appears.
            ctx.startActivity(new Intent(share).setClassName(app.packageName, app.name));
        });
        sheet.showWithSheetView(view);
    }
}
