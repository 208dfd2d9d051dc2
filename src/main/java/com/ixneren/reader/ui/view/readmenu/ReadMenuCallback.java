package com.ixneren.reader.ui.view.readmenu;

/**
 * What the reader does when a control of its menu windows changes a setting.
 */
public interface ReadMenuCallback {

    void onBrightnessChanged();

    /** 1 when auto-buy is on, 0 when off. */
    void onAutoBuyChanged(int autoBuy);

    void onVolumeKeyChanged();

    void startAutoPage();

    void onReadStyleChanged();
}
