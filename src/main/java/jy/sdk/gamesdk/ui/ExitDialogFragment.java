/*
 * Shows the exit dialog with the SDK logo and title and an optional promo image. initData asks the
 * server for that image and a jump link; the async callback fills iv_ad and jumpLink, and onClick
 * reads them. The ad, gift and introduction entries require a logged-in user and open
 * AccountActivity with page codes 6, 1 and 5. Exit notifies the listener and calls
 * GameService.onCpDestroy.
 */
package jy.sdk.gamesdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.JyImageUtil;

import org.json.JSONObject;

public class ExitDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView iv_ad;
    private IDialogListener iDialogListener;

    public void setDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
    }

    @Override
    public void initView(View view) {
        view.findViewById(ResUtils.getInstance().getIdResByName("iv_close")).setOnClickListener(this);

        //获取logo
        View iv_exit_logo = view.findViewById(ResUtils.getInstance().getIdResByName("iv_exit_logo"));
        JyImageUtil.build(mActivity).bindBitmap(GameService.initInfo.logoUrl, (ImageView) iv_exit_logo, null);

        iv_ad = (ImageView) view.findViewById(ResUtils.getInstance().getIdResByName("iv_ad"));
        iv_ad.setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_gift")).setOnClickListener(this);

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_introduction")).setOnClickListener(this);

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_exit")).setOnClickListener(this);

        TextView tv_title = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_exit_title"));

        // The title is the configured topic name followed by a fixed suffix.
        tv_title.setText(GameService.initInfo.sdkTopicName + "游戏中心");
    }

    @Override
    protected void initData() {

        // The ad image and link are filled only when the status is "YHPRO_00" and a data object is
        // present. Otherwise the ad keeps its layout default and ad clicks do nothing.
        ApiClient.getInstance().sdkExit(mActivity.getApplicationContext(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                String status = result.optString("status");
                if (!"YHPRO_00".equals(status)) {
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String icon_cdn_url = data.optString("icon_cdn_url");

                JyImageUtil.build(mActivity).bindBitmap(icon_cdn_url, iv_ad, null);
                // optString yields an empty string for a missing key, which the isEmpty check in
                // onClick treats the same as no link.
                jumpLink = data.optString("jump_link");
            }
        });
    }

    /**
     * Stays null until the exit request succeeds, so tapping the ad before then is ignored.
     */
    private String jumpLink;

    @Override
    public void onClick(View v) {
        // Ids are looked up by name through ResUtils on every click, so each branch compares
        // against a fresh lookup.
        int viewId = v.getId();
        if (viewId == ResUtils.getInstance().getIdResByName("iv_close")) {
            dismiss();
        } else if (viewId == ResUtils.getInstance().getIdResByName("iv_ad")) {
            if (TextUtils.isEmpty(jumpLink)) {
                return;
            }
            if (GameService.currentUser == null) {
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }
            // The same page code goes to both the URL builder and the activity. Here it is 6, with
            // jumpLink as the extra parameter; gift uses 1 and introduction uses 5, each with
            // null.
            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity,
                    6, jumpLink), 6);
            dismiss();
        } else if (viewId == ResUtils.getInstance().getIdResByName("tv_gift")) {
            if (GameService.currentUser == null) {
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }
            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity,
                    1, null), 1);
            dismiss();


        } else if (viewId == ResUtils.getInstance().getIdResByName("tv_introduction")) {
            if (GameService.currentUser == null) {
                UIUtil.toastShortOnMain(mActivity, "请先登录");
                return;
            }
            AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().
                    sdkGetBuoyCenterUrl(mActivity, 5, null), 5);
            dismiss();

        } else if (viewId == ResUtils.getInstance().getIdResByName("tv_exit")) {
            // The listener is told first, then the SDK shutdown runs; this dialog is not dismissed
            // on this path.
            if (iDialogListener != null) {
                iDialogListener.clickConfirm();
            }
            GameService.onCpDestroy(mActivity);
        }
    }

    @Override
    public String getLayoutName() {
        return "jy_exit_dialog";
    }


}
