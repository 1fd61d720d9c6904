/*
 * Feeds a ListView with one row per Product from the list that PurchaseFragment passes in and
 * keeps changing, so the fragment's edits show up after notifyDataSetChanged. Each row shows the
 * product title and a button whose label is either the purchasing text or a price. Rows are
 * inflated once and then recycled, with their views cached in a ViewHolder stored as the view tag,
 * so getView only rebinds text.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

import java.util.List;

import mobi.quarador.music.standard.model.Product;

final class PurchaseAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list reference passed in by the fragment, not a copy, so getCount and getProduct follow
     * its clears, refills and removals.
     */
    private List<Product> items;

    @Override
    public final Object getItem(final int pos) {
        return getProduct(pos);
    }

    final PurchaseFragment outer;

    PurchaseAdapter(PurchaseFragment fragment, Context ctx, List<Product> item) {
        super();
        this.outer = fragment;
        this.context = ctx;
        this.items = item;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    public final Product getProduct(final int pos) {
        return this.items.get(pos);
    }

    @Override
    public final long getItemId(final int pos) {
        // The row position doubles as the id, so ids shift when the fragment removes products.
        return pos;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.purchase_listview_row, parent, false);
            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.purchase_text);
            holder.button = (Button) convertView.findViewById(R.id.purchase_imagebtn);
            // Keeping the holder in the tag lets recycled rows skip findViewById on later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = getProduct(position);

        holder.text.setText(product.title);
        if (product.purchasing) {
            holder.button.setText(R.string.iap_purchasing);
        } else {
            String value = product.currency;
            String text = product.price;
            String price;
            // Falls back to defaultPrice when either currency or price is empty; a price starting
            // with "$" gets the currency prepended, e.g. currency "USD" and price "$0.99" give
            // "USD $0.99", while any other price is shown unchanged.
            price = (TextUtils.isEmpty(value) || TextUtils.isEmpty(text)) ? product.defaultPrice : (text.startsWith("$") ? (value + " " + text) : text);
            holder.button.setText(price);
        }

        return convertView;
    }
}
