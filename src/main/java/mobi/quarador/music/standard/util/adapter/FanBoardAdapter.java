/*
 * List adapter for fan board rows, each showing a circular avatar, a rank-and-nickname line and a
 * trophy icon. Callers fill the public items list; getView reads it by position and reuses rows
 * through a ViewHolder stored in the view's tag. Text and avatar sizes come from the screen width
 * held by the SysApplication's ImageHelper. isEnabled returns false for every position, so rows
 * can't be selected or clicked.
 */
package mobi.quarador.music.standard.util.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.ImageHelper;
import mobi.quarador.music.standard.util.board.FanBoardEntry;

public final class FanBoardAdapter extends BaseAdapter {

    /**
     * Public and read directly by getCount and getView; after changing it, callers need to notify
     * the adapter so the list redraws.
     */
    public ArrayList<FanBoardEntry> items = new ArrayList<FanBoardEntry>();
    private Context context = null;
    private LayoutInflater inflater;
    private ImageHelper screenInfo;
    /**
     * The same fade-in listener serves every row, and seen URIs are shared with all other
     * FadeInDisplayListener users.
     */
    private ImageLoadingListener loadingListener = new FadeInDisplayListener();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public FanBoardAdapter(Context context) {
        super();

        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Avatars are cropped to circles, cached on disk but not in memory, and decoded as
        // RGB_565, which uses two bytes per pixel instead of four.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.displayer(new CircleBitmapDisplayer());
        b.cacheInMemory(false);
        b.cacheOnDisk(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        b.considerExifParams(true);
        displayImageOptions = b.bitmapConfig(Bitmap.Config.RGB_565).build();
        // The cast requires the context's application to be a SysApplication.
        screenInfo = ((SysApplication) context.getApplicationContext()).imageHelper;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and sized only when there is no view to reuse; reused rows keep
        // their sizes and only get new content below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fanboard_panel, parent, false);
            holder = new ViewHolder();
            holder.panel = (LinearLayout) convertView.findViewById(R.id.fanboard_panel);
            holder.icon = (ImageView) convertView.findViewById(R.id.fan_icon_imageView);
            holder.nickname = (TextView) convertView.findViewById(R.id.fan_nickname_textView);
            holder.trophy = (ImageView) convertView.findViewById(R.id.fan_trophy);

            // Text size is a fifth of a 25th of nothing fancy: a 1080-pixel screen gives 1080 / 25
            // = 43 px after integer division.
            holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenInfo.screenWidth / 25);

            // The avatar is a square 16% of the screen width; 1080 px gives 172 px per side.
            ImageHelper.setViewSize(holder.icon, (int) (screenInfo.screenWidth * 0.16), (int) (screenInfo.screenWidth * 0.16));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FanBoardEntry item = items.get(position);

        // the top three ranks are highlighted
        int rank = item.rank;
        // Ranks 1 to 3 get bold text, the main color and the large trophy; 0, negative and higher
        // ranks get the normal style. Both branches set every property, so a reused row never
        // keeps the previous entry's style.
        if (rank > 0 && rank <= 3) {
            holder.nickname.setTypeface(SysApplication.typeface, Typeface.BOLD);
            holder.nickname.setTextColor(ContextCompat.getColor(context, R.color.main_color));
            holder.trophy.setImageResource(R.drawable.trophy_main);
        } else {
            holder.nickname.setTypeface(SysApplication.typeface, Typeface.NORMAL);
            holder.nickname.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
            holder.trophy.setImageResource(R.drawable.trophy_small);
        }

        // Rank and nickname are formatted together through the FanBoardRank string resource.
        holder.nickname.setText(context.getString(R.string.FanBoardRank, rank, item.nickName));

        // The avatar URL goes through the shared loader with the circle options, so a recycled
        // row's icon is replaced by this entry's image.
        imageLoader.displayImage(item.userIcon, holder.icon, displayImageOptions, loadingListener);

        return convertView;
    }

    private final class ViewHolder {
        LinearLayout panel;
        ImageView icon;
        TextView nickname;
        ImageView trophy;
    }

}
