/*
 * Shows an image notice in a dialog of 252x448 dp, turned sideways in landscape. initView reads
 * the Notice argument, loads notice.content as an image into iv_ad and closes the dialog if
 * loading fails. Tapping the image, when jumpAction is non-zero, opens the account center at
 * notice.jumpUrl, reports the notice to the server and closes; the close view only dismisses.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.utils.JyImageUtil;

public class NoticeImgFragment extends BaseDialogFragment implements View.OnClickListener {

    private Notice notice;
    private ImageView iv_ad;
    private View tv_close;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void initView(View view) {

        iv_ad = (ImageView) view.findViewById(ResUtils.getInstance().getIdResByName("iv_ad"));
        iv_ad.setOnClickListener(this);

        // With no notice the dialog closes before the image is bound and before tv_close gets its
        // listener.
        notice = (Notice) getArguments().getSerializable("notice");

        if (notice == null) {
            dismiss();
            return;
        }

        JyImageUtil.build(mActivity).bindBitmap(notice.content, iv_ad, new JyImageUtil.ImageLoderListener() {

            @Override
            public void onLoadFailed() {
                dismiss();
            }
        });

        tv_close = view.findViewById(ResUtils.getInstance().getIdResByName("tv_close"));
        tv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == ResUtils.getInstance().getIdResByName("iv_ad")) {

            // A jumpAction of 0 leaves the image inert; any other value opens account-center
            // destination 6 with notice.jumpUrl.
            if (notice.jumpAction != 0) {
                AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 6, notice.jumpUrl), 6);
                NoticeManager.notifyServer(mActivity, notice);
                dismiss();
            }

        } else if (id == ResUtils.getInstance().getIdResByName("tv_close")){

            dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {

            int width = UIUtil.dip2px(mActivity, 252);
            int height = UIUtil.dip2px(mActivity, 448);

            // At a density of 2.0 this gives 504x896 px in portrait and 896x504 px in landscape.
            if (UIUtil.isOritationVertical(mActivity)) {
                getDialog().getWindow().setLayout(width, height);
            } else {
                getDialog().getWindow().setLayout(height, width);
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "jy_login_img_ad";
    }
}
