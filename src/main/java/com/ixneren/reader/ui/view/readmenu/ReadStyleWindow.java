/*
 * Shows a popup of reading color styles in which each button carries its style value as its tag. A
 * click stores that style in ReaderPrefs, marks the matching button as selected, updates the night
 * button and notifies ReadMenuCallback. The night button switches between entering night style and
 * leaving it: applyStyle changes its text, icon and tag, and sets the brightness for the mode. The
 * constructor spaces the style buttons evenly across the screen width.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReaderPrefs;

public class ReadStyleWindow extends ReadMenuBasePopupWindow implements View.OnClickListener {

	private ReadMenuCallback readMenuCallback;
	private TextView nightButton;
	/**
	 * Holds all seven style buttons; each selection loop goes through this array.
	 */
	private View[] styleButtons;
	private Drawable lightDrawable;
	private Drawable nightDrawable;

	public ReadStyleWindow(Context context, ReadMenuCallback readMenuCallback) {
		super(context);

		this.readMenuCallback = readMenuCallback;

		setContentView(LayoutInflater.from(context).inflate(R.layout.read_menu_style, null));
		View classicButton = findView(R.id.btn_classic);
		classicButton.setTag(ReadStyle.CLASSIC.value());
		classicButton.setOnClickListener(this);

		View eyeshieldButton = findView(R.id.btn_eyeshield);
		eyeshieldButton.setTag(ReadStyle.EYESHIELD.value());
		eyeshieldButton.setOnClickListener(this);

		nightButton = (TextView) findView(R.id.btn_night);
		nightButton.setTag(ReadStyle.NIGHT.value());
		nightButton.setOnClickListener(this);

		View classicalButton = findView(R.id.btn_classical); // classical
		classicalButton.setTag(ReadStyle.CLASSICAL.value());
		classicalButton.setOnClickListener(this);

		View sereneButton = findView(R.id.btn_serene); // 淡雅
		sereneButton.setTag(ReadStyle.SERENE.value());
		sereneButton.setOnClickListener(this);

		View fashionButton = findView(R.id.btn_fashion);
		fashionButton.setOnClickListener(this);
		fashionButton.setTag(ReadStyle.FASHION.value());

		View parchmentButton = findView(R.id.btn_parchment);
		parchmentButton.setOnClickListener(this);
		parchmentButton.setTag(ReadStyle.PARCHMENT.value());

		styleButtons = new View[]{
				classicButton,
				eyeshieldButton,
				classicalButton,
				sereneButton,
				fashionButton,
				parchmentButton,
				nightButton
		};

		// adjust padding
		ViewGroup readStyleLayout = (ViewGroup) findView(R.id.read_style_layout);
		int width = GlobalApp.getInstance().getScreenWidth();
		int count = readStyleLayout.getChildCount();
		int childWidth = 0;
		for (int i = 0; i < count; i++) {
			View v = readStyleLayout.getChildAt(i);
			// Passing 0 for both specs measures in UNSPECIFIED mode, so each child reports its
			// natural width before the spacing is computed.
			v.measure(0, 0);
			childWidth += v.getMeasuredWidth();
		}
		// Splits the free width into count + 1 equal gaps. For example, a 1080 px screen with 7
		// children 800 px wide in total gives (1080 - 800) / 8 = 35 px. If the children are wider
		// than the screen, the result is negative.
		int padding = (width - childWidth) / (count + 1);
		for (int i = 0; i < count; i++) {
			View v = readStyleLayout.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			params.leftMargin = padding;
			// Only the last child gets a right margin, so the gaps are one before each child plus
			// one after the last.
			if (i != count - 1) {
				params.rightMargin = 0;
			} else {
				params.rightMargin = padding;
			}
			v.setLayoutParams(params);
		}
		ViewGroup readTopStyleLayout = (ViewGroup) findView(R.id.read_top_style_layout);
		// The top style row gets the same side padding, so it lines up with the buttons below.
		readTopStyleLayout.setPadding(padding, readTopStyleLayout.getPaddingTop(), padding, readTopStyleLayout.getPaddingBottom());

		lightDrawable = this.context.getResources().getDrawable(R.drawable.rv3_readstyle_light_selector);
		nightDrawable = this.context.getResources().getDrawable(R.drawable.rv3_readstyle_night_selector);
	}

	@Override
	public void onClick(View v) {
		// The night button's tag is set by applyStyle, not only by the constructor, so the same
		// button can stand for NIGHT or NONE.
		String tag = v.getTag().toString();
		ReadStyle style = ReadStyle.toStyle(tag);
		// NONE can only come from the night button while night style is active; clicking it leaves
		// night mode.
		if (ReadStyle.NONE.equals(style)) {
			ReaderPrefs.exitNightMode();
		} else {
			// Clicking the eyeshield button again while it is selected brings back the last read
			// style saved in GlobalApp, if there is one.
			if (tag.equals(ReadStyle.EYESHIELD.value()) && v.isSelected() && GlobalApp.getInstance().getLastReadStyle() != null) {
				ReaderPrefs.setReadStyle(GlobalApp.getInstance().getLastReadStyle());
			} else {
				ReaderPrefs.setReadStyle(ReadStyle.toStyle(tag));
			}
		}
		trackStyleClick(tag);
		refreshTheme();
		// The style is read back from ReaderPrefs after saving, so the selection and applyStyle
		// follow what was stored rather than the clicked tag.
		style = ReaderPrefs.getReadStyle();
		tag = style.value();
		for (View btn : styleButtons) {
			// The night button carries a NIGHT or NONE tag, so it is never shown as selected.
			if (tag.equals(btn.getTag()) && !ReadStyle.NIGHT.value().equals(btn.getTag()) && !ReadStyle.NONE.value().equals(btn.getTag())) {
				btn.setSelected(true);
			} else {
				btn.setSelected(false);
			}
		}
		readMenuCallback.onReadStyleChanged();
		applyStyle(style);
	}

	private void trackStyleClick(String value) {
		if (ReadStyle.CLASSIC.value().equals(value)) {
			logEvent("2004", "4-13", "");
		} else if (ReadStyle.EYESHIELD.value().equals(value)) {
			logEvent("2004", "4-14", "");
		} else if (ReadStyle.CLASSICAL.value().equals(value)) {
			logEvent("2004", "4-15", "");
		} else if (ReadStyle.SERENE.value().equals(value)) {
			logEvent("2004", "4-16", "");
		} else if (ReadStyle.FASHION.value().equals(value)) {
			logEvent("2004", "4-17", "");
		} else if (ReadStyle.NIGHT.value().equals(value)) {
			logEvent("2004", "4-18", "");
		} else if (ReadStyle.PARCHMENT.value().equals(value)) {
			logEvent("2004", "4-59", "");
		} else if (ReadStyle.NONE.value().equals(value)) {
			logEvent("2004", "4-61", "");
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		ReadStyle style = ReaderPrefs.getReadStyle();
		String styleValue = style.value();
		for (View btn : styleButtons) {
			btn.setSelected(styleValue.equals(btn.getTag()) && !ReadStyle.NIGHT.value().equals(btn.getTag()) && !ReadStyle.NONE.value().equals(btn.getTag()));
		}
		applyStyle(style);
		super.showAtLocation(parent, gravity, x, y);
	}

	private void applyStyle(ReadStyle style) {
		// In night style the button offers the way back to light, takes the NONE tag and sets
		// brightness to 60. Otherwise it offers night style and turns on system brightness. This
		// also runs on every showAtLocation.
		if (ReadStyle.isNight(style)) {
			nightButton.setText(R.string.txt_back_light);
			lightDrawable.setBounds(0, 0, lightDrawable.getIntrinsicWidth(), lightDrawable.getIntrinsicHeight());
			nightButton.setCompoundDrawables(lightDrawable, null, null, null);
			nightButton.setTag(ReadStyle.NONE.value());
			ReaderPrefs.setBrightness(60);
			readMenuCallback.onBrightnessChanged();
		} else {
			nightButton.setText(R.string.txt_back_night);
			nightDrawable.setBounds(0, 0, nightDrawable.getIntrinsicWidth(), nightDrawable.getIntrinsicHeight());
			nightButton.setCompoundDrawables(nightDrawable, null, null, null);
			nightButton.setTag(ReadStyle.NIGHT.value());
			ReaderPrefs.setUseSystemBrightness(true);
			readMenuCallback.onBrightnessChanged();
		}
	}
}
