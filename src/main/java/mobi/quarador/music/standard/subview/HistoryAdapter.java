/*
 * Supplies one row per purchase record for the history list. Each record is a map whose "wording",
 * "heart" and "rowversion" values fill the title and time texts. Sizes come from
 * FragmentTab.screenWidth. Inflated rows are reused through a holder stored in the view's tag.
 */
package mobi.quarador.music.standard.subview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.util.ImageHelper;

/**
 * 列表适配器。 对应历史。
 * 
 */
final class HistoryAdapter extends BaseAdapter {

    /**
     * 需要用上下文才能获取xml布局文件。
     */
    private Context context;

    /**
     * Holds the list passed to the constructor rather than a copy, so it is the fragment's records
     * list.
     */
    private List<Map<String, Object>> records;

    final FragmentTab owner;

    /**
     * infos is a raw List; its elements must be maps, or getView fails when it reads a row.
     */
    HistoryAdapter(FragmentTab fragment, Context context,
            List infos) {
        super();
        owner = fragment;
        this.context = context;
        this.records = infos;
    }

    /**
     * 获得行数。
     */
    @Override
    public int getCount() {
        return records.size();
    }

    /**
     * 获得行。
     */
    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * 获得行id。
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows shift.
        return position;
    }

    /**
     * 设置每行内容。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
         
        // A new row is inflated and styled once; a recycled row reuses the holder from its tag,
        // which skips the lookups and fixed styling.
        if (convertView == null) {
         
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.redeem_listview_row, parent, false);

            holder = new RecordViewHolder();
             
            holder.layout = (LinearLayout) convertView.findViewById(R.id.redeem_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.redeem_image);
            holder.image.setBackgroundResource(R.drawable.hearts_icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.redeem_progressBar1);
            holder.progressBar.setVisibility(View.GONE);
            holder.titleText = (TextView) convertView.findViewById(R.id.redeem_text_tile);
            // Integer division: a screen 1080 px wide gives 43 px text.
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FragmentTab.screenWidth/25);
            holder.timeText = (TextView) convertView.findViewById(R.id.redeem_text_time);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FragmentTab.screenWidth/25);
             
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
         
        // Odd and even rows get different background colors.
        if(position%2 == 1)
        	holder.layout.setBackgroundColor(Color.parseColor("#00ececec"));
        else
        	holder.layout.setBackgroundColor(Color.parseColor("#00ffffff"));
        
        // Reapplied on every bind; at a width of 1080 px the icon is 108 px square.
        ImageHelper.setViewSize(holder.image, (int)(FragmentTab.screenWidth*0.1), (int)(FragmentTab.screenWidth*0.1));
        // The title reads "wording : heart"; a missing key throws when toString is called on null.
        holder.titleText.setText(records.get(position).get("wording").toString() + " : " + records.get(position).get("heart").toString());

        // The server time is read as UTC and shown in local time.
        holder.timeText.setText(FragmentTab.convertToLocalTime(records.get(position).get("rowversion").toString()));
         
        return convertView;
    }

}
