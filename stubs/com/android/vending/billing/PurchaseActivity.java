/*
 * Stand-in for the Play Store's purchase screen, which cannot run here. It shows nothing and
 * closes at once with the user's answer, as Play returns it to the app's onActivityResult: a
 * cancel (RESULT_CANCELED, response 1), or, when a test has called InAppBillingService.payNext(),
 * the paid purchase (RESULT_OK, response 0, purchase data and an empty signature).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String data = InAppBillingService.device().answer(intent.getStringExtra("sku"),
                intent.getStringExtra("type"), intent.getStringExtra("developerPayload"));
        if (data == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.OK)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", ""));
        }
        finish();
    }
}
