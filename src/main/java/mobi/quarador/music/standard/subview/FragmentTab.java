/*
 * Shows a list of purchase history records fetched from a remote service. onCreate copies the
 * screen width into a static field that HistoryAdapter reads for row sizes. onCreateView binds the
 * views, shows a blocking progress dialog and enqueues the history request with a
 * PurchaseHistoryCallback. That callback later fills records and adapter on this fragment and
 * dismisses the dialog, so the views must already be bound when a response arrives.
 * convertToLocalTime is a static helper the adapter calls for each row's timestamp.
 */
package mobi.quarador.music.standard.subview;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import quarador.android.a810dishapatani.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.escapexAPI.IapHistoryCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.ImageHelper;

public class FragmentTab extends Fragment {

    static final String TAG = FragmentTab.class.getSimpleName();

	/**
	 * Parsed response rows, written by PurchaseHistoryCallback; the adapter is given this same
	 * list.
	 */
	List<Map<String, Object>> records;
	HistoryAdapter adapter;
	/**
	 * Static so HistoryAdapter can size rows without a fragment reference; it holds whatever value
	 * the last created instance set.
	 */
	static int screenWidth;

    ProgressDialog progressDialog;
    ImageHelper imageHelper;

    @BindView(R.id.history_fragment_listview) ListView listView;
    @BindView(R.id.no_record) TextView noRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        imageHelper = SysApplication.getInstance().imageHelper;

        screenWidth = imageHelper.screenWidth;
	}

    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
        // Stays empty when no arguments are set, so the callback's check for "purchase" fails and
        // no list is shown.
        String type = "";
        if (getArguments() != null) {
            type = getArguments().getString("key");
        }

        View view = inflater.inflate(R.layout.history_fragment_layout, container, false);
        ButterKnife.bind(this, view);

        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so only a callback or onDestroy dismisses it.
        progressDialog.setCancelable(false);

        listView.setDivider(null);

        if (SysApplication.getInstance().isOlaFine()) {
            progressDialog.show();
            PurchaseHistoryCallback historyCallback = new PurchaseHistoryCallback(this, type);

            Map<String, String> params_map = new HashMap<>();
            // Keys and values are both encrypted; if encryption throws, the request is still sent
            // with the entries added so far.
            try {
                params_map.put(ParamCipher.encrypt("account"), ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
                params_map.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getPackageName()));
            }
            catch (Exception e) {
                Log.e("EscapexAPI", "getPurchaseHistory - ex: " + e);
            }
            IapHistoryCallback iapHistoryCallback = new IapHistoryCallback(historyCallback);
            EscapeXApi.getClient().iapHistory(SysApplication.getInstance().getPackageName(), params_map).enqueue(iapHistoryCallback);
        }

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulled so that a later callback, which checks for null, does not touch the dialog again.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;  
		}
	}	

	/**
	 * Reads a UTC "yyyy-MM-dd HH:mm:ss" string and writes it in the device's zone without seconds;
	 * for example 10:30:45 UTC shows as 12:30 on a device at UTC+2.
	 */
	static String convertToLocalTime(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date dateTime = null;
        try {
            dateTime = inputFormat.parse(time);
        } catch (ParseException e) {
            Log.e(TAG, "convertToLocalTime - ParseException");
        }

        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        outputFormat.setTimeZone(timeZone);

        return outputFormat.format(dateTime);
	}

}
