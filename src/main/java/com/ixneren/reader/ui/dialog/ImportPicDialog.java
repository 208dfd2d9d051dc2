/*
 * Offers two picture sources, the camera or the local album, in a small dialog. initViews wires
 * both text views to this fragment, and onClick closes the dialog and opens OperPictureActivity
 * with the intent that matches the tapped view.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.OperPictureActivity;
import com.ixneren.reader.ui.ScreenLauncher;
import com.iwanvi.common.dialog.BaseDialogFragment;

/**
 * @Description: 打开外部本地图片的对话框
 */
public class ImportPicDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Takes no arguments, and the dialog keeps no state beyond its views.
     */
    public static ImportPicDialog newInstance() {
        return new ImportPicDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_import_local_pic_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findView(R.id.rv3_txt_take_photo).setOnClickListener(this);
        findView(R.id.rv3_txt_import_local_ablum).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first and runs for every click, so an id outside the two cases still
        // closes the dialog without launching anything.
        dismiss();
        switch (view.getId()) {
            case R.id.rv3_txt_take_photo:
                // Both options launch through ScreenLauncher. Only the intent builder differs:
                // camera here, album below.
                ScreenLauncher.startActivity(getActivity(), OperPictureActivity.getTakePhotoIntent(getActivity()));
                break;
            case R.id.rv3_txt_import_local_ablum:
                ScreenLauncher.startActivity(getActivity(), OperPictureActivity.getAlbumIntent(getActivity()));
                break;
            default:
                break;
        }
    }
}
