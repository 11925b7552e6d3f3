/*
 * Shows a server-supplied notice over the game in one of three forms, chosen by its numeric type:
 * a scrolling marquee bar, an image fragment or an H5 web fragment. Null activities, null notices
 * and notices with empty content are dropped before dispatch, and any other type value shows
 * nothing. A marquee click can open the account screen and then report the notice back to the
 * server through notifyServer.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.NoticeImgFragment;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.json.JSONObject;

public class NoticeManager {
    private static final int TYPE_MARQUEE = 1;
    private static final int TYPE_IMG = 2;
    private static final int TYPE_H5 = 3;

    /**
     * 显示公告
     * type 1: 跑马灯, 2: 图片, 3: H5
     */
    public static void show(final Activity act, final Notice notice) {
        if (act == null) return;
        if (notice == null) return;
        if (TextUtils.isEmpty(notice.content)) return;
        if (notice.type == TYPE_MARQUEE) {
            NoticeMarqueeView.show(act, notice.content, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A jumpAction of 0 makes the marquee inert: the click neither navigates,
                    // removes the bar nor records anything.
                    if (notice.jumpAction == 0) return;
                    AccountActivity.showAccountActivity(act, ApiClient.getInstance().sdkGetBuoyCenterUrl(act, 6, notice.jumpUrl), 6);
                    NoticeMarqueeView.remove(act);
                    notifyServer(act, notice);
                }
            });
        } else if (notice.type == TYPE_IMG) {
            FragmentManager manager = act.getFragmentManager();
            // Only one image notice may be attached at a time; the fragment is found by its tag,
            // so a second call while it is still attached is logged and ignored.
            if (manager.findFragmentByTag("NoticeImgFragment") != null) {
                FLogger.w("jy_sdk", "last NoticeImgFragment is still exist");
                return;
            }
            NoticeImgFragment fragment = new NoticeImgFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", notice);
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even if the activity has already
            // saved its state, at the cost of the fragment possibly being lost on restore.
            manager.beginTransaction().add(fragment, "NoticeImgFragment").commitAllowingStateLoss();
        } else if (notice.type == TYPE_H5) {
            FragmentManager manager = act.getFragmentManager();
            if (manager.findFragmentByTag("NoticeH5Fragment") != null) {
                FLogger.w("jy_sdk", "last NoticeH5Fragment is still exist");
                return;
            }
            NoticeH5Fragment fragment = new NoticeH5Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", notice);
            fragment.setArguments(bundle);
            manager.beginTransaction().add(fragment, "NoticeH5Fragment").commitAllowingStateLoss();
        }
    }

    /**
     * 记录服务器
     */
    public static void notifyServer(final Context context, final Notice notice) {
        ApiClient.getInstance().sdkNoticeRecord(context.getApplicationContext(), notice.type, notice.id, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject resObj) {

            }
        });
    }
}
