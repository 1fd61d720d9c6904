/*
 * Handles the purchase history response for a FragmentTab. It parses the JSON array into the
 * fragment's records, then shows the list or a no-record message. It dismisses the progress dialog
 * on both success and failure.
 */
package mobi.quarador.music.standard.subview;

import android.util.Log;
import android.view.View;

import quarador.android.a810dishapatani.R;

import java.util.List;

import mobi.quarador.music.escapexAPI.ApiCallback;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

final class PurchaseHistoryCallback implements ApiCallback {

	PurchaseHistoryCallback(FragmentTab fragment, String type) {
		this.owner = fragment;
		this.type = type;
	}

	@Override
	public final void onSuccess(Object success) {
		String results = (String) success;
		if (results != null) {
			JSONParser parser = new JSONParser();
			try {
				// Stored before the checks below, so records is set even when nothing is shown.
				this.owner.records = ((List) parser.parse(results));
				// Skips view updates when the fragment is detached or the type is not "purchase".
				if ((this.owner.getActivity() != null) && (this.type.equals("purchase"))) {
					if ((this.owner.records != null) && (this.owner.records.size() > 0)) {
						this.owner.adapter = new HistoryAdapter(this.owner, this.owner.getActivity().getApplicationContext(), this.owner.records);
						this.owner.listView.setAdapter(this.owner.adapter);
					}
					else {
						this.owner.noRecord.setText(R.string.CreditHistoryNoRecord);
						this.owner.noRecord.setVisibility(View.VISIBLE);
					}
				}
			} catch (ParseException e) {
				Log.e(this.owner.TAG, "ParseException: " + e);
			}
		}

		// Also runs after a parse error or a null result.
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
	}

	@Override
	public final void onFailure(Object failure) {
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
	}

	final FragmentTab owner;
	final String type;
}
