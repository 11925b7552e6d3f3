/*
 * Inflates the jy_test layout, keeps a reference to the user_et field, and registers itself as
 * click listener on history_account_iv, whose click branch performs nothing.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

public class TestFragment extends BaseDialogFragment implements View.OnClickListener {
    EditText user_et;

    @Override
    public void initView(View parent) {
        user_et = (EditText) parent.findViewById(ResUtils.getInstance().getIdResByName("user_et"));
        parent.findViewById(ResUtils.getInstance().getIdResByName("history_account_iv")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("history_account_iv")) {
            // no action
        }
    }

    @Override
    public String getLayoutName() {
        return "jy_test";
    }
}
