/*
 * Shows a subscription offer screen and starts a store subscription purchase from it. The screen's
 * text depends on an integer page passed in the launching intent. onCreate fills the texts, then
 * rebuilds the shared IapSubsManager billing helper. Tapping subscribe, or confirming the reminder
 * dialog, calls startPurchase, which stores the listener field on IapSubsManager before launching
 * the flow. Outcomes come back as SubscribeListener callbacks: success requests a service ticket
 * and passes it to the application, while errors and cancellations show a confirm dialog.
 */
package mobi.quarador.music.standard.subscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import quarador.android.a810dishapatani.R;

import io.swagger.client.ApiException;
import io.swagger.client.membership.model.ServiceTicket;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.IabHelper;
import mobi.quarador.music.standard.util.DeviceCameraUtil;
import mobi.quarador.music.standard.util.amplitude.session.SessionTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.cache.ConfigCache;
import mobi.quarador.music.standard.util.extendobject.CustomProgressDialog;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.ColorUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.BlockCallback;
import mobi.quarador.music.standard.util.SubscribeListener;
import mobi.quarador.music.standard.util.IapSubsManager;

import com.tracking.Property;
import com.tracking.TrackingSession;
import com.tracking.analytics.LoggerHolder;
import com.tracking.analytics.Trackers;

public class SubscribeActivity extends Activity
{
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvContent)
    TextView tvContent;

    @BindView(R.id.tvSubscribe)
    TextView tvSubscribe;

    @BindView(R.id.tvLater)
    TextView tvLater;

    /**
     * Created only in onSubscribed, and only when the activity is not finishing, so every dismiss
     * below checks it for null first.
     */
    CustomProgressDialog progressDialog;



    final String tag = this.getClass().getSimpleName();

    /**
     * page selects the screen variant (0, 1 or 2) and remainQuota is the count shown in the
     * reminder dialog; both default to 0 when the intent lacks the extras.
     */
    int page = 0,remainQuota;

    /**
     * One listener instance serves every purchase attempt from this screen: startPurchase stores
     * it as IapSubsManager.listener before each launch, so both start paths end up here.
     */
    SubscribeListener listener = new SubscribeListener()
    {
        @Override
        public void onSubscribed()
        {
            // The overlay is only created while the activity is alive; when it is finishing,
            // progressDialog keeps whatever value it had, possibly null.
            if (!SubscribeActivity.this.isFinishing())
            {
                progressDialog = CustomProgressDialog.show(SubscribeActivity.this
                        , "", CustomProgressDialog.TRANSPARENCY.SEVENTY);
            }

            SysApplication.getInstance().setSource(1);

            SysApplication.getInstance();
            Trackers.propertyTracker().track("SubsButtonTap",new Property()
                    .put("status", "subscribe"));
            SysApplication.getInstance();
            Trackers.eventTracker().track("SubsButtonTapSubscribe");
            SysApplication.getInstance();
            Trackers.logger();
            LoggerHolder.logger.logEvent("SubsButtonTapSubscribe");
            // The subscribed flag is set and the tracker flushed before the ticket request starts,
            // so these events are recorded whatever the request's outcome.
            TrackingSession.getInstance().subscribed = true;
            SysApplication.getInstance().tracker.flush();

            // Writes the same key-1 entry that startPurchase and onBackPressed also write.
            ConfigCache.getInstance().entries.put(1, 1);
            // Fetches a fresh service ticket now that the purchase has gone through; the outcome
            // is handled in the two callbacks below.
            ApiCenter.getInstance().requestServiceTicket(new ResultCallback()
            {
                @Override
                public void onSuccess(Object object)
                {
                    // Both outcomes first remove the overlay, if one was shown and the activity is
                    // still up.
                    if (progressDialog != null && !isFinishing())
                    {
                        progressDialog.dismiss();
                    }

                    // The cast assumes requestServiceTicket delivers a ServiceTicket on success;
                    // the ticket is stored on the application before handleServiceTicket receives
                    // it with this activity as context.
                    ServiceTicket userInfo = (ServiceTicket) object;
                    SysApplication.getInstance().serviceTicket = userInfo;
                    SysApplication.getInstance().handleServiceTicket(userInfo, SubscribeActivity.this);
                }

                @Override
                public void onFailure(Object object)
                {
                    if (progressDialog != null && !isFinishing())
                    {
                        progressDialog.dismiss();
                    }

                    // Failures are shown by type: an ApiException goes to the shared API error
                    // dialog, and a String becomes the message of a confirm dialog. Any other
                    // object leaves only the overlay dismissed.
                    if (object instanceof ApiException)
                    {
                        DialogUtil.showApiError(SubscribeActivity.this, (ApiException) object);
                    }
                    else if (object instanceof String)
                    {
                        // Same confirm dialog layout as the other two callbacks, with the failure
                        // text as message; a tap outside or on the OK view closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SubscribeActivity.this);
                        View view1 = LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.common_comfirm_dialog, null);
                        builder.setView(view1);
                        final AlertDialog dialog1 = builder.create();
                        dialog1.setCanceledOnTouchOutside(true);
                        TextView tvTitle = (TextView) view1.findViewById(R.id.tvTitle);
                        TextView tvMessage = (TextView) view1.findViewById(R.id.tvMessage);
                        tvTitle.setText(R.string.subscribe_dialog_title);
                        tvMessage.setText((String) object);
                        TextView tv = (TextView) view1.findViewById(R.id.tvOk);
                        DeviceCameraUtil.setMargins(tv, 50, 20, 20, 20, SubscribeActivity.this);
                        tv.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog1.dismiss();
                            }
                        });

                        dialog1.show();
                    }
                }
            });
        }

        @Override
        public void onSubscribeError(String error)
        {
            // A store-side error skips tracking and the ticket request, and only reports the error
            // text.
            if (progressDialog != null && !isFinishing())
            {
                progressDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SubscribeActivity.this);
            View view = LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.common_comfirm_dialog, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvTitle.setText(R.string.subscribe_dialog_title);
            tvMessage.setText(error);
            TextView tv = (TextView) view.findViewById(R.id.tvOk);
            DeviceCameraUtil.setMargins(tv, 50, 20, 20, 20, SubscribeActivity.this);
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

        @Override
        public void onSubscribeCancelled()
        {
            if (progressDialog != null && !isFinishing())
            {
                progressDialog.dismiss();
            }

            // Cancellation is tracked with status cancel, mirroring the subscribe events in
            // onSubscribed, and then a fixed message is shown.
            SysApplication.getInstance();
            Trackers.propertyTracker().track("SubsButtonTap",new Property()
                    .put("status", "cancel"));
            SysApplication.getInstance();
            Trackers.eventTracker().track("SubsButtonTapCancel");
            SysApplication.getInstance();
            Trackers.logger();
            LoggerHolder.logger.logEvent("SubsButtonTapCancel");

            AlertDialog.Builder builder = new AlertDialog.Builder(SubscribeActivity.this);
            View view = LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.common_comfirm_dialog, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvTitle.setText(R.string.subscribe_dialog_title);
            tvMessage.setText(getResources().getString(R.string.subscribe_dialog_msg));
            TextView tv = (TextView) view.findViewById(R.id.tvOk);
            DeviceCameraUtil.setMargins(tv, 50, 20, 20, 20, SubscribeActivity.this);
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);

        // Binding must follow setContentView so the annotated views exist; the price view is not
        // bound and is looked up by hand instead.
        ButterKnife.bind(this);
        String priceString = IapSubsManager.instance.getLocalPrice();
        TextView tv3 = (TextView) findViewById(R.id.tvPrice);
        tv3.setText(priceString);

        tvSubscribe.setTextColor(ColorUtil.getAccentColor());

        tvSubscribe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the promotion pages (any non-zero page) record the confirm tap, with the
                // remaining quota as postleft; for example, page 1 with remainQuota 3 tracks
                // postleft 3.
                if(page!=0)
                {
                    SysApplication.getInstance().tracker.track("FanSubConfirmTap"
                            ,new Property()
                            .put("postleft", remainQuota));
                }
                AmplitudeTracker.getInstance();
                AmplitudeTracker.setUserProperty("MARK", "MARK");

                startPurchase();
            }
        });

        Intent intent = getIntent();

        if (intent != null)
        {
            page = intent.getIntExtra("INTENT_EXTRA_PAGE", 0);
            remainQuota = intent.getIntExtra("INTENT_EXTRA_REMAIN_QUOTA", 0);
            // The extras are removed once read, so a later getIntent() in this instance sees
            // neither page nor quota.
            intent.removeExtra("INTENT_EXTRA_PAGE");
            intent.removeExtra("INTENT_EXTRA_REMAIN_QUOTA");
        }

        // Pages other than 0, 1 and 2 keep the layout's own title, content and tvLater visibility.
        if (page == 0)
        {
            // The artist name is wrapped in line breaks and bold tags before it goes into the
            // title format, so the HTML parse renders it on its own bold line.
            tvTitle.setText(Html.fromHtml(getString(R.string.subscribe_landing_title, "<br/><b>" + getString(R.string.artistName) + "</b><br/>")));

            // INVISIBLE rather than GONE keeps the button's space in the layout.
            tvLater.setVisibility(View.INVISIBLE);
        }
        else if (page == 1)
        {
            // Pages 1 and 2 share title and body text. They differ only in whether the later
            // option shows, and only page 1 routes the close button to the reminder dialog.
            tvTitle.setText(Html.fromHtml(String
                    .format(getResources().getString(R.string.SuperfanFanFeedPromoteTitle)
                            , getResources().getString(R.string.artistName))));
            tvContent.setText(String
                    .format(getString(R.string.SuperfanFanFeedPromoteText)
                            , getString(R.string.FanFeed)
                            , getString(R.string.CurrencyBasic)));
            tvLater.setVisibility(View.VISIBLE);
        }
        else if (page == 2)
        {
            tvTitle.setText(Html.fromHtml(String
                    .format(getResources().getString(R.string.SuperfanFanFeedPromoteTitle)
                            , getResources().getString(R.string.artistName))));
            tvContent.setText(String.format(getString(R.string.SuperfanFanFeedPromoteText)
                    , getString(R.string.FanFeed)
                    , getString(R.string.CurrencyBasic)));
            tvLater.setVisibility(View.INVISIBLE);
        }

        // Replace any previous billing helper with a fresh one
        IapSubsManager subsManager = IapSubsManager.instance;
        subsManager.dispose();
        // Because IapSubsManager.instance is a shared object, each onCreate replaces the helper
        // for every user of it.
        subsManager.helper = new IabHelper(subsManager.context, subsManager.context.getString(R.string.base64EncodedPublicKey));
        subsManager.helper.enableDebugLogging(false);
        // The setup result is not observed; startPurchase checks only that helper is non-null,
        // not that setup has finished.
        subsManager.helper.startSetup(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (IapSubsManager.handleActivityResult(requestCode, resultCode, data))
        {
            return;
        }
    }

    @OnClick(R.id.btnClose)
    public void clickClose(View view)
    {

        // Only page 1 asks before leaving; pages 0 and 2 close the same way the back button does.
        if (page == 1)
        {
            showRemindDialog();
        }
        else
        {
            onBackPressed();
        }
    }

    @OnClick(R.id.tvLater)
    public void clickLater(View view)
    {
        showRemindDialog();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Records key 1 after the default back handling has finished the activity.
        ConfigCache.getInstance().entries.put(1, 1);
    }

    // Launches the subscription purchase flow through the shared billing helper
    private void startPurchase()
    {
        // Both entry points, the subscribe button and the reminder dialog's confirm, come through
        // here and record key 1 before trying to launch.
        IapSubsManager subsManager = IapSubsManager.instance;
        SubscribeListener purchaseListener = listener;
        ConfigCache.getInstance().entries.put(1, 1);
        try
        {
            // With no helper, the user sees the IAP error toast; an exception from the launch is
            // only logged, so the user sees no message.
            if (subsManager.helper != null)
            {
                subsManager.listener = purchaseListener;
                // The helper reports to subsManager.purchaseListener, and the activity's
                // SubscribeListener is stored on subsManager just before. Type subs and request
                // code 10002 tie this flow to onActivityResult.
                subsManager.helper.launchPurchaseFlow(this, subsManager.sku, "subs", 10002, subsManager.purchaseListener, "");
                return;
            }
            ToastUtil.makeText(this, R.string.err_iap_exception, Toast.LENGTH_LONG).show();
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            Log.e("IAPSubsManager", "Error launching purchase flow. Another async operation in progress.");
        }
        catch (Exception e)
        {
            Log.e("IAPSubsManager", "Exception", e);
        }
    }

    private void showRemindDialog()
    {
        // The plural alert text is used when remainQuota exceeds 1, and the singular one
        // otherwise, including 0. For example, remainQuota 3 formats SuperfanNFreePostAlertMul
        // with 3, and remainQuota 1 formats SuperfanNFreePostAlert with 1.
        DialogUtil.showConfirmDialog(SubscribeActivity.this
                , ""
                , remainQuota > 1 ? String
                        .format(getResources()
                                .getString(R.string.SuperfanNFreePostAlertMul)
                                , remainQuota)
                : String.format(getResources()
                        .getString(R.string.SuperfanNFreePostAlert)
                        , remainQuota)
                , getResources().getString(R.string.SuperfanFanFeedRemindMeLater)
                , getResources().getString(R.string.upload_dialog_button_yes)
                , new BlockCallback()
        {
            @Override
            public void onCancel()
            {
                SysApplication.getInstance().tracker
                        .track("FanSubReminderItemTap"
                                , new Property().put("action"
                                        , "later"));

                // Choosing later returns RESULT_OK to the caller and closes the screen without
                // purchasing.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onConfirm()
            {
                SysApplication.getInstance().tracker
                        .track("FanSubReminderItemTap"
                                , new Property()
                                        .put("action"
                                                , "subscribe"));

                // Choosing subscribe starts the same purchase as the subscribe button, but without
                // the FanSubConfirmTap event.
                startPurchase();
            }
        });
    }

    @Override
    protected void onResume()
    {
        // The session is refreshed before the platform's own resume work, each time the screen
        // comes to the foreground.
        SessionTracker.getInstance().refreshSession();
        super.onResume();
    }
}
