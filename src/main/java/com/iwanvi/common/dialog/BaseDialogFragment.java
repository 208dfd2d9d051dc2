/*
 * Wraps the framework DialogFragment. onCreateDialog applies the no-title and cancel settings,
 * onCreateView inflates the layout and lets the subclass bind its views, and onStart styles the
 * window once the dialog exists. show and dismiss guard against adding twice and against state
 * loss. One optional dismiss listener is called after the framework's own handling.
 */
package com.iwanvi.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.iwanvi.common.report.ReportTracker;

/**
 * Dialog built from a layout. Subclasses give the layout and find their views in
 * {@link #initViews(Bundle)}, which receives the arguments set with setArguments.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * cancelable and canceledOnTouchOutside are read in onCreateDialog and fullScreen in onStart,
     * so subclasses must set them before the dialog is shown.
     */
    protected boolean cancelable = true;
    protected boolean canceledOnTouchOutside = true;
    protected boolean fullScreen = false;

    private View rootView;
    private DialogInterface.OnDismissListener onDismissListener;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set on the fragment rather than the dialog, because DialogFragment applies its own
        // cancelable flag to the dialog and would override a value set directly.
        setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Passes getArguments rather than the saved state, so initViews gets the bundle given to
        // setArguments, or null if none was set.
        initViews(getArguments());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Null before onCreateView has run.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getFragmentManager());
    }

    public void show(FragmentManager fragmentManager) {
        // An instance that is already added is not shown again, so repeated show calls do nothing.
        if (isAdded()) {
            return;
        }
        try {
            // The class's simple name is the fragment tag, so all dialogs of one class share a
            // tag.
            show(fragmentManager, getClass().getSimpleName());
        } catch (IllegalStateException e) {
            // The host already saved its state; the dialog is skipped.
        }
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            // Allows state loss, so dismissing after the host has saved its state doesn't throw;
            // dismissing a dialog that isn't added does nothing.
            dismissAllowingStateLoss();
        }
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework's own dismiss handling; only one listener is kept, and each
        // setOnDismissListener replaces the last.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    protected void sendReportLog(String pft, String pfp) {
        ReportTracker.report(pft, pfp);
    }
}
