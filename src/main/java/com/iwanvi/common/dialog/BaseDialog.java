package com.iwanvi.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog built from a layout. {@link #onInitView(Bundle)} receives the arguments set with
 * setArguments.
 */
public abstract class BaseDialog extends DialogFragment {
    private View rootView;

    protected abstract int getLayoutResId();

    protected abstract void onInitView(Bundle savedInstanceState);

    /**
     * Called when the dialog is attached to its activity.
     */
    public void onAttachActivity(Activity activity) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            onAttachActivity((Activity) context);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        onInitView(getArguments());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    protected View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || isAdded()) {
            return;
        }
        try {
            show(activity.getFragmentManager(), getClass().getSimpleName());
        } catch (IllegalStateException e) {
            // The host already saved its state; the dialog is skipped.
        }
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
