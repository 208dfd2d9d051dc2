/*
 * Announces a medal lit by finishing a daily or weekly task. It picks the image, title and text
 * from the task type held in a DialogManagerTable. The close icon only dismisses. The light button
 * dismisses and opens the task and welfare screen through BridgeManager, with a starting tab index
 * from defaultIndexFor. A missing table dismisses the dialog as soon as its views are built.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.iwanvi.common.CommonApp;
import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.bridge.config.CommonBridge;
import com.iwanvi.common.report.DialogManagerTable;

/**
 * 任务点亮勋章提示
 */
 public class MedalLightenDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {
    private ImageView medalImage;
    private TextView titleView;
    private TextView contentView;
    private Button lightenButton;
    private ImageView closeButton;

    private DialogManagerTable table;


    public static MedalLightenDialog newInstance(DialogManagerTable table) {
        MedalLightenDialog dialog = new MedalLightenDialog();
        dialog.setTable(table);
        // Back cancels the dialog, but a touch outside it does not.
        dialog.cancelable = true;
        dialog.canceledOnTouchOutside = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_medal_lighten_layout;
    }

    private void setTable(DialogManagerTable table){
        this.table = table;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        medalImage = (ImageView) findView(R.id.img_medal);
        titleView = (TextView) findView(R.id.tv_title);
        contentView = (TextView) findView(R.id.tv_content);
        lightenButton = (Button) findView(R.id.btn_lighten);
        closeButton = (ImageView) findView(R.id.iv_common_close);

        if (table != null) {
            // A task type that is neither daily nor weekly leaves the image and texts from the
            // layout.
            if (DialogManagerTable.isDayTask(table.getTaskType())) {
                medalImage.setImageDrawable(CommonApp.getInstance().getResources().getDrawable(R.drawable.icon_medal_day));
                titleView.setText(CommonApp.getInstance().getResources().getText(R.string.txt_medal_day));
                contentView.setText(CommonApp.getInstance().getResources().getText(R.string.txt_medal_content_day));
            } else if (DialogManagerTable.isWeekTask(table.getTaskType())) {
                medalImage.setImageDrawable(CommonApp.getInstance().getResources().getDrawable(R.drawable.icon_medal_week));
                titleView.setText(CommonApp.getInstance().getResources().getText(R.string.txt_medal_week));
                contentView.setText(CommonApp.getInstance().getResources().getText(R.string.txt_medal_content_week));
            }
        }else {
            // The listeners below are still wired after this dismiss.
            dismiss();
        }

        lightenButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_close:
                dismiss();
                break;
            case R.id.btn_lighten:
                dismiss();
                Bundle bundle = new Bundle();
                // The index is passed under "default_index" for the opened screen to use as its
                // first tab.
                bundle.putInt("default_index", defaultIndexFor(table));
                BridgeManager.getInstance().with(getActivity()).open(CommonBridge.TASK_WELF, bundle);
                break;
            default:
        }
    }

    /**
     * Returns 1 for a daily or weekly task and 0 otherwise, including for a null table.
     */
    private int defaultIndexFor(DialogManagerTable table){
        int index = 0;
        if (table != null) {
            if (DialogManagerTable.isDayTask(table.getTaskType()) || DialogManagerTable.isWeekTask(table.getTaskType())) {
                index = 1;
            }
        }
        return index;
    }
}
