/*
 * Shows a popup of reader settings (brightness, orientation, auto page turning, page turn
 * animation, volume key paging, screen protect timeout and auto-buy) and applies each change as
 * soon as it is made. Each control's listener writes ReaderPrefs, then notifies the
 * ReadMenuCallback or FBReaderApp. showAtLocation loads the stored values into the controls while
 * suppressListeners is set, so these loads are not taken as user changes. Auto-buy depends on the
 * book passed to setBook: IxneRen books are read and written on the server through two AsyncTasks,
 * while Migu books keep the flag locally through AutoBuyManager. release cancels any running task.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.DialogPayActivity;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.ReaderPrefs;
import com.ixneren.reader.ui.util.ReaderUtils;
import com.ixneren.reader.ui.util.ScreenProtectUtils;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.AccountApi;
import com.iwanvi.common.activity.LoadingActivity;
import com.iwanvi.common.executor.TaskExecutor;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.utils.ToastUtils;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class ReadSettingWindow extends ReadMenuBasePopupWindow {
	private SeekBar lightSeekBar;
	private CheckBox systemDefaultCheck;

	private RadioButton landscapeButton;
	private RadioButton portraitButton;
	private RadioButton pageCursorButton;
	private RadioButton slideCursorButton;
	private RadioButton verticalCursorButton;
	private RadioButton noneCursorButton;
	private RadioButton volumeOpenButton;
	private RadioButton volumeCloseButton;
	private RadioButton protect1MinButton;
	private RadioButton protect5MinButton;
	private RadioButton protect10MinButton;
	private RadioButton protectNoneButton;
	private View autoBuyLayout;
	private CheckBox autoBuyCheck;

	/**
	 * At most one setting request is tracked; startAutoBuyTask cancels the previous one before it
	 * starts another.
	 */
	private AutoBuySettingTask autoBuyTask;
	private AutoBuyQueryTask autoBuyQueryTask;
	private ReadMenuCallback callback;
	/**
	 * Set while the window itself changes checked states, so the listeners do not save prefs, log
	 * events, notify the callback or start server requests for changes the user did not make.
	 */
	private boolean suppressListeners = false;
	/**
	 * Stays null until setBook is called; while it is null the auto-buy row stays hidden and
	 * autoBuyListener ignores changes.
	 */
	private ShelfItemBook book;

	/** 亮度调整 **/
	private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			logEvent("2004", "4-22", Integer.toString(seekBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// setProgress in showAtLocation reports fromUser as false, so loading the stored value
			// does not switch off system brightness.
			if (fromUser) {
				ReaderPrefs.setUseSystemBrightness(false);
				ReaderPrefs.setBrightness(progress);
				callback.onBrightnessChanged();
				// If the box was checked, unchecking it also runs systemDefaultListener, which
				// saves false again and calls onBrightnessChanged a second time.
				systemDefaultCheck.setChecked(false);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener systemDefaultListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!suppressListeners) {
				if (isChecked) {
					ReaderPrefs.setUseSystemBrightness(true);
					logEvent("2004", "4-23", "");
				} else {
					ReaderPrefs.setUseSystemBrightness(false);
				}
				callback.onBrightnessChanged();
			}
		}
	};

	/**
	 * True only for changes the user starts; the request that showAtLocation starts clears it, so
	 * that request shows no toast.
	 */
	private boolean showResultToast = false;
	private CompoundButton.OnCheckedChangeListener autoBuyListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (suppressListeners || book == null) {
				return;
			}

			// For IxneRen books the new state goes to the server; AutoBuySettingTask reads it from
			// the checkbox in onPreExecute. For Migu books the change is stored locally (1 = on, 0
			// = off), and only when AutoBuyManager allows auto-buy for the book.
			if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
				if (!isChecked) {
					logEvent("2004", "4-36", "");
				}
				showResultToast = true;
				startAutoBuyTask();
			} else if (book.getBookType() == IBookbase.BookType.Type_Migu) {
				if (AutoBuyManager.getInstance().isAutoBuyEnabled(book)) {
					book.setAutoBuyNextFlag(autoBuyCheck.isChecked() ? 1 : 0);
					AutoBuyManager.getInstance().saveAutoBuyFlag(book);
					callback.onAutoBuyChanged(autoBuyCheck.isChecked() ? 1 : 0);
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener orientationListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!suppressListeners) {
				// Stays null for an id that matches neither button; the window is still dismissed
				// below.
				String orientation = null;
				switch (checkedId) {
				case R.id.reader_setting_read_portait:
					orientation = "portrait";
					logEvent("2004", "4-25", "");
					break;
				case R.id.reader_setting_read_landscape:
					orientation = "landscape";
					logEvent("2004", "4-24", "");
					break;
				default:
					break;
				}
				if (orientation != null) {
					ReaderPrefs.setOrientation(orientation);
					if ("landscape".equals(orientation)) {
						FBReaderApp.Instance().doAction("screenOrientationLandscape", "");
					} else {
						FBReaderApp.Instance().doAction("screenOrientationPortrait", "");
					}
				}
				dismiss();
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener animationListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!suppressListeners) {
				ZLViewEnums.Animation animation;
				switch (checkedId) {
				case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical:
					animation = ZLViewEnums.Animation.shift;
					logEvent("2004", "4-28", "");
					break;
				case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide:
					animation = ZLViewEnums.Animation.slide;
					logEvent("2004", "4-27", "");
					break;
				case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page:
					animation = ZLViewEnums.Animation.curl;
					logEvent("2004", "4-26", "");
					break;
				default:
					// Any id other than the three named buttons counts as no animation, so this
					// branch also covers the none button.
					animation = ZLViewEnums.Animation.none;
					logEvent("2004", "4-29", "");
					break;
				}
				if (animation != null) {
					ReaderPrefs.setAnimation(animation);
					FBReaderApp app = FBReaderApp.Instance();
					if (app != null) {
						// After the preference is saved, the reader's animation manager is reset,
						// but only when an FBReaderApp instance exists.
						app.getBookReader().getAnimationManager().resetAnimation();
					}
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener volumeKeyListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!suppressListeners) {
				switch (checkedId) {
				case R.id.reader_setting_volume_key_open:
					ReaderPrefs.setVolumeKeyTurnPage(true);
					logEvent("2004", "4-30", "");
					callback.onVolumeKeyChanged();
					break;
				case R.id.reader_setting_volume_key_close:
					ReaderPrefs.setVolumeKeyTurnPage(false);
					logEvent("2004", "4-31", "");
					callback.onVolumeKeyChanged();
					break;
				default:
					break;
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener screenProtectListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (suppressListeners) {
				return;
			}
			int protect;
			// Times are in milliseconds: 60000 is 1 min, 300000 is 5 min and 600000 is 10 min.
			// Integer.MAX_VALUE stands for no timeout, and showAtLocation matches the same value.
			switch (checkedId) {
			case R.id.reader_setting_dialog_middle_screen_protect_1_min:
				logEvent("2004", "4-32", "");
				protect = 60000;
				break;
			case R.id.reader_setting_dialog_middle_screen_protect_5_min:
				logEvent("2004", "4-33", "");
				protect = 300000;
				break;
			case R.id.reader_setting_dialog_middle_screen_protect_10_min:
				logEvent("2004", "4-34", "");
				protect = 600000;
				break;
			case R.id.reader_setting_dialog_middle_screen_protect_none:
				logEvent("2004", "4-35", "");
				protect = Integer.MAX_VALUE;
				break;
			default:
				// -1 marks an unknown id, and the check below then skips saving and applying.
				protect = -1;
				break;
			}
			if (protect != -1) {
				ReaderPrefs.setScreenProtectTime(protect);
				ScreenProtectUtils.applyScreenProtect(context);
			}
		}
	};

	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the latest request
	 * updates the checkbox. The single null argument is ignored by doInBackground.
	 */
	private void startAutoBuyTask() {
		if (autoBuyTask != null) {
			autoBuyTask.cancel(true);
			autoBuyTask = null;
		}

		autoBuyTask = new AutoBuySettingTask();
		TaskExecutor.getInstance().execute(autoBuyTask, new Void[]{null});
	}

	public ReadSettingWindow(Context context, ReadMenuCallback callback) {
		super(context);
		this.callback = callback;
		this.setContentView(LayoutInflater.from(context).inflate(R.layout.rv3_reader_setting_dialog, null));

		// brightness setting
		lightSeekBar = (SeekBar) findView(R.id.rv3_reader_light_seekbar);
		lightSeekBar.setOnSeekBarChangeListener(progressListener);

		systemDefaultCheck = (CheckBox) findView(R.id.read_use_system_default);
		systemDefaultCheck.setOnCheckedChangeListener(systemDefaultListener);

		// orientation setting
		RadioGroup radioGroup = (RadioGroup) findView(R.id.reader_setting_read_orientation);
		radioGroup.setOnCheckedChangeListener(orientationListener);
		landscapeButton = (RadioButton) findView(R.id.reader_setting_read_landscape);
		portraitButton = (RadioButton) findView(R.id.reader_setting_read_portait);

		// auto page
		View autoPage = findView(R.id.reader_setting_page_auto);
		autoPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderPrefs.setAutoPage(true);
				dismiss();
				if (ReadSettingWindow.this.callback != null) {
					ReadSettingWindow.this.callback.startAutoPage();
				}
			}
		});

		// page turn animation
		RadioGroup turnGroup = (RadioGroup) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style);
		turnGroup.setOnCheckedChangeListener(animationListener);
		pageCursorButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_page);
		slideCursorButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide);
		verticalCursorButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical);
		noneCursorButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none);

		// turn page with volume key
		RadioGroup radioVolumeGroup = (RadioGroup) findView(R.id.reader_setting_volume_key);
		radioVolumeGroup.setOnCheckedChangeListener(volumeKeyListener);
		volumeOpenButton = (RadioButton) findView(R.id.reader_setting_volume_key_open);
		volumeCloseButton = (RadioButton) findView(R.id.reader_setting_volume_key_close);

		// screen protect
		RadioGroup groupProtect = (RadioGroup) findView(R.id.reader_setting_dialog_middle_screen_protect);
		groupProtect.setOnCheckedChangeListener(screenProtectListener);
		protect1MinButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_1_min);
		protect5MinButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_5_min);
		protect10MinButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_10_min);
		protectNoneButton = (RadioButton) findView(R.id.reader_setting_dialog_middle_screen_protect_none);

		//auto buy
		autoBuyLayout = findView(R.id.rv3_reader_setting_auto_buy_layout);
		// Stays hidden until showAtLocation decides from the book type and flags.
		autoBuyLayout.setVisibility(View.GONE);
		autoBuyCheck = (CheckBox) findView(R.id.rv3_reader_setting_auto_buy);
		autoBuyCheck.setOnCheckedChangeListener(autoBuyListener);
	}

	public void setBook(ShelfItemBook book) {
		this.book = book;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// In landscape the height is three fifths of the screen height, computed with integer
		// division. For example, 1080 px gives 1080 / 5 = 216, then 216 * 3 = 648. In portrait the
		// height wraps the content; any other orientation keeps the previous height.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int height = dm.heightPixels;
			height = height / 5 * 3;
			setHeight(height);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Every setChecked and setProgress below would otherwise fire its listener and write the
		// same values back or dismiss the window.
		suppressListeners = true;
		systemDefaultCheck.setChecked(ReaderPrefs.isUseSystemBrightness());
		lightSeekBar.setProgress(ReaderPrefs.getBrightness());
		String orientation = ReaderPrefs.getOrientation();
		// Any value other than "landscape", null included, checks the portrait button.
		if (orientation != null && orientation.equals("landscape")) {
			landscapeButton.setChecked(true);
		} else {
			portraitButton.setChecked(true);
		}

		ZLViewEnums.Animation animation = ReaderPrefs.getAnimation();
		if (animation == ZLViewEnums.Animation.slide) {
			slideCursorButton.setChecked(true);
		} else if (animation == ZLViewEnums.Animation.shift) {
			verticalCursorButton.setChecked(true);
		} else if (animation == ZLViewEnums.Animation.curl) {
			pageCursorButton.setChecked(true);
		} else {
			noneCursorButton.setChecked(true);
		}

		if (ReaderPrefs.isVolumeKeyTurnPage()) {
			volumeOpenButton.setChecked(true);
		} else {
			volumeCloseButton.setChecked(true);
		}

		// A stored value other than those listed leaves every protect button as it was.
		int protect = ReaderPrefs.getScreenProtectTime();
		switch (protect) {
		case 60000: // 1 min
			protect1MinButton.setChecked(true);
			break;
		case 180000: // 3 min
			// a stored 3 min value is switched to 5 min
			ReaderPrefs.setScreenProtectTime(300000);
			ScreenProtectUtils.applyScreenProtect(context);
		// The 3 min case above has no break and falls through to here, so after the stored value
		// is changed the 5 min button is checked.
		case 300000:
			protect5MinButton.setChecked(true);
			break;
		case 600000: // 10 min
			protect10MinButton.setChecked(true);
			break;
		case Integer.MAX_VALUE:
			protectNoneButton.setChecked(true);
			break;
		default:
			break;
		}

		if (book != null) {
			if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
				// A flag of 2 hides the row for both IxneRen and Migu books.
				if (book.getAutoBuyNextFlag() == 2) {
					autoBuyLayout.setVisibility(View.GONE);
				} else {
					autoBuyLayout.setVisibility(View.VISIBLE);
					// When updateChapterPayTag returns true, the box is forced on and a request
					// without a toast sends that state to the server. Otherwise the current state
					// is read from the server and shown when it arrives.
					if (ReaderUtils.updateChapterPayTag(book.getBookId())) {
						suppressListeners = true;
						autoBuyCheck.setChecked(true);
						// This clears the suppression before the end of the load; no further
						// control is changed in this branch.
						suppressListeners = false;
						showResultToast = false;
						startAutoBuyTask();
					} else {
						startAutoBuyQuery();
					}
				}
			} else if (book.getBookType() == IBookbase.BookType.Type_Migu) {
				if (AutoBuyManager.getInstance().isAutoBuyEnabled(book)) {
					if (book.getAutoBuyNextFlag() == 2) {
						autoBuyLayout.setVisibility(View.GONE);
					} else {
						autoBuyLayout.setVisibility(View.VISIBLE);
						// Migu books take the checkbox state from the local flag, where 1 means
						// on, and no request is made.
						autoBuyCheck.setChecked(book.getAutoBuyNextFlag() == 1 ? true : false);
					}
				} else {
					autoBuyLayout.setVisibility(View.GONE);
				}
			} else {
				autoBuyLayout.setVisibility(View.GONE);
			}
		} else {
			autoBuyLayout.setVisibility(View.GONE);
		}

		suppressListeners = false;
		// The popup is shown only after every control matches the stored settings and suppression
		// is cleared.
		super.showAtLocation(parent, gravity, x, y);
	}

	private void startAutoBuyQuery() {
		if (autoBuyQueryTask != null) {
			// The cancelled task is replaced at once, so a late result from it is dropped through
			// isCancelled in onQueryResult.
			autoBuyQueryTask.cancel(true);
		}
		autoBuyQueryTask = new AutoBuyQueryTask();
		TaskExecutor.getInstance().execute(autoBuyQueryTask, new Void[]{null});
	}

	/**
	 * Reads the book's auto-buy flag from the server on a background thread and applies it to the
	 * checkbox on the main thread.
	 */
	private class AutoBuyQueryTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return queryAutoBuyFlag(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onQueryResult(result);
		}

		protected Boolean queryAutoBuyFlag(Void... params) {
			try {
				// Only a server value of 1 counts as on. An ErrorMsgException gives null: unknown.
				return AccountApi.getAutoBuyFlag(book.getBookId()) == 1;

			} catch (ErrorMsgException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onQueryResult(Boolean b) {
			// The loading dialog is closed only when the context is a DialogPayActivity, and this
			// happens even if the task was cancelled or the result is unknown.
			if (context != null && context instanceof DialogPayActivity) {
				((DialogPayActivity) context).dismissLoading();
			}
			// An unknown state leaves the checkbox and the book's flag as they are.
			if (isCancelled() || b == null) {
				return;
			}
			// Suppression keeps the checkbox change from starting a setting request; the callback
			// receives 1 or 0 for the server state.
			suppressListeners = true;
			autoBuyCheck.setChecked(b);
			callback.onAutoBuyChanged(b ? 1 : 0);
			suppressListeners = false;
		}

	}

	/**
	 * onPreExecute stores the checkbox state and shows a loading dialog the user can cancel.
	 * doInBackground sends the state to the server, and onSettingResult either keeps or rolls back
	 * the checkbox.
	 */
	private class AutoBuySettingTask extends AsyncTask<Void, Void, Boolean> {
		private String errorMessage;
		/**
		 * Stored on the main thread in onPreExecute, so the background thread uses this value and
		 * does not read the view.
		 */
		private boolean wasChecked;
		/**
		 * Set by the loading dialog's cancel handler; the request still runs, but its result is
		 * ignored and no toast is shown.
		 */
		private boolean cancelledByUser = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			return checkAutoBuySetting(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onSettingResult(result);
		}

		protected Boolean checkAutoBuySetting(Void... params) {
			boolean b = false;
			// Only IxneRen books are sent. Any other type returns false, which is handled as a
			// failed request.
			if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
				try {
					// setAutoBuy returns whether the server accepted the new state. An exception
					// leaves b false and stores its message.
					b = AccountApi.setAutoBuy(book.getBookId(), wasChecked);
				} catch (ErrorMsgException e) {
					e.printStackTrace();
					errorMessage = e.getMessage();
				}
			}
			return b;
		}

		protected void onSettingResult(Boolean result) {
			if (context != null && context instanceof LoadingActivity) {
				((LoadingActivity) context).dismissLoading();
			}
			// True after startAutoBuyTask or release cancelled this task; the checkbox is then
			// left as it is.
			if (isCancelled()) {
				return;
			}
			suppressListeners = true;
			if (cancelledByUser) {
				autoBuyCheck.setChecked(book.getAutoBuyNextFlag() == 1);
			} else {
				// On failure the checkbox goes back to the book's stored flag. For example, if the
				// user checks the box while the flag is 0 and the request fails, the box is
				// unchecked again. On success only the callback is told; the book's flag is not
				// changed here.
				if (!result) {
					autoBuyCheck.setChecked(book.getAutoBuyNextFlag() == 1 ? true : false);
				} else {
					callback.onAutoBuyChanged(autoBuyCheck.isChecked() ? 1 : 0);
				}
				// Shows a toast only for requests the user started, as marked by showResultToast
				// in autoBuyListener.
				if (showResultToast) {
					ToastUtils.showToast(result ? context.getString(R.string.txt_setting_succ) : context.getString(R.string.txt_setting_fail));
				}
			}
			suppressListeners = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			wasChecked = autoBuyCheck.isChecked();
			// The cancellable loading dialog appears only when the context is a LoadingActivity.
			// Cancelling it rolls the checkbox back to the book's flag without starting another
			// request.
			if (context instanceof LoadingActivity) {
				((LoadingActivity) context).showLoading(context.getString(R.string.txt_setting), true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancelledByUser = true;
						suppressListeners = true;
						autoBuyCheck.setChecked(book.getAutoBuyNextFlag() == 1);
						suppressListeners = false;
					}
				});
			}
		}

	}

	/**
	 * Cancels a pending setting request and state query and drops the context and book references.
	 */
	public void release() {
		if (autoBuyTask != null) {
			autoBuyTask.cancel(true);
			autoBuyTask = null;
		}
		if (autoBuyQueryTask != null) {
			autoBuyQueryTask.cancel(true);
			autoBuyQueryTask = null;
		}
		// Once context and book are null, later listener callbacks return early on the null book;
		// the window needs setBook and a context again before auto-buy can work.
		context = null;
		autoBuyListener = null;
		book = null;
	}

}
