/*
 * Adapts BaseDialogFragment to a second pair of hook names: subclasses implement getLayoutResId
 * and onInitView, and the base class's getLayoutId and initViews just forward to them. onAttach
 * also hands the host Activity to onAttachActivity.
 */
package com.iwanvi.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog built from a layout. {@link #onInitView(Bundle)} receives the arguments set with
 * setArguments.
 */
public abstract class BaseDialog extends BaseDialogFragment {

    protected abstract int getLayoutResId();

    protected abstract void onInitView(Bundle savedInstanceState);

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        onInitView(savedInstanceState);
    }

    /**
     * Called when the dialog is attached to its activity.
     */
    public void onAttachActivity(Activity activity) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When onAttach receives a context that is not an Activity, the hook is skipped.
        if (context instanceof Activity) {
            onAttachActivity((Activity) context);
        }
    }

    public void showDialog(Activity activity) {
        show(activity);
    }
}
