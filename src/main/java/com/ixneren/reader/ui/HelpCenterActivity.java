/*
 * Shows the help screen: one row opens the help questions web page, and a grid shows the saved
 * pictures. The grid's adapter shares the pictures list, which is refilled from PicturePicker on
 * every resume, so a picture saved on another screen appears on return.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.picture.PicturePicker;
import com.ixneren.reader.ui.adapter.PicturePickerAdapter;
import com.iwanvi.common.activity.SlidingBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心 (side menu's help entry, bridge "help"): the common questions page and the grid of the
 * user's pictures (PicturePickerAdapter: add up to 9, delete).
 */
public class HelpCenterActivity extends SlidingBackActivity {

    /**
     * Owned here but handed to the adapter in onCreate, so it must be changed in place and never
     * replaced by a new list.
     */
    private final List<String> pictures = new ArrayList<>();
    private PicturePickerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_center_layout);
        setTitle(R.string.help_center_title);
        findViewById(R.id.help_questions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenLauncher.openUrl(HelpCenterActivity.this, "/h5/help");
            }
        });
        adapter = new PicturePickerAdapter(this, pictures);
        ((GridView) findViewById(R.id.help_picture_grid)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A picture taken or picked meanwhile (OperPictureActivity) is among the saved ones now.
        refreshPictureList();
    }

    /** Shows the saved pictures again. */
    public void refreshPictureList() {
        // The same list object is cleared and refilled because the adapter keeps a reference to
        // it; notifyDataSetChanged then redraws the grid from it.
        pictures.clear();
        pictures.addAll(PicturePicker.getPictures());
        adapter.notifyDataSetChanged();
    }
}
