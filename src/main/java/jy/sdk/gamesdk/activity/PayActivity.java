/*
 * showPayView keeps the listener in a static field and starts PayActivity with the url and order
 * id as extras. onCreate hands those extras unchanged to a PayFragment as its arguments, and
 * finishes the activity once the fragment reports a dismiss of any type.
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.ui.OnFragmentDismissListener;
import jy.sdk.gamesdk.ui.PayFragment;

/**
 * Hosts the pay page (PayFragment) and finishes when it is dismissed; PayFragment reports the
 * outcome to ipayListener.
 */
public class PayActivity extends Activity {

    public static ISdkApi.IJyPayListener ipayListener;

    public static void showPayView(Activity cp, String url, String jyOrderId, ISdkApi.IJyPayListener listener) {
        // Static, so each call replaces the listener of the previous payment.
        ipayListener = listener;
        Intent intent = new Intent(cp, PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("jyOrderId", jyOrderId);
        cp.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayFragment fragment = new PayFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int type) {
                finish();
            }
        });
        fragment.show(getFragmentManager(), "PayActivity");
    }
}
