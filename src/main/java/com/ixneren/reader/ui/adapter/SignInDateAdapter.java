/*
 * Fills a calendar grid with CalendarInfo days. Each cell is first reset and then styled. Days
 * outside the current month show only a grey number. Days in it get a background that marks
 * SignInManager's current date key and a double icon for gift multiples of 2 or more. Unless
 * SignInManager hides the status for that date, they also get a status icon chosen by sign status.
 */
package com.ixneren.reader.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.iwanvi.common.adapter.BaseListAdapter;
import com.iwanvi.common.utils.AppLog;

public class SignInDateAdapter extends BaseListAdapter<CalendarInfo> {
    public SignInDateAdapter(Context context) {
        super(context);
    }

    /**
     * Views found once per inflated cell and kept in its tag.
     */
    class DateViewHolder {
        TextView dayText;
        ImageView doubleIcon;
        ImageView noSignedIcon;
        ImageView yesSignedIcon;
        ImageView todayIcon;
        ImageView signedIcon;
        TextView noText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder dateViewHolder;
        if (convertView == null) {
            dateViewHolder = new DateViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_date_sign_in, null);
            dateViewHolder.dayText = (TextView) convertView.findViewById(R.id.tv_item_sign_data);
            dateViewHolder.noText = (TextView) convertView.findViewById(R.id.tv_sign_in_no);
            dateViewHolder.doubleIcon = (ImageView) convertView.findViewById(R.id.iv_sign_in_double);
            dateViewHolder.noSignedIcon = (ImageView) convertView.findViewById(R.id.iv_sign_in_no_signed);
            dateViewHolder.yesSignedIcon = (ImageView) convertView.findViewById(R.id.iv_sign_in_yes_signed);
            dateViewHolder.signedIcon = (ImageView) convertView.findViewById(R.id.iv_sign_in_signed);
            dateViewHolder.todayIcon = (ImageView) convertView.findViewById(R.id.iv_sign_in_today);
            convertView.setTag(dateViewHolder);
        } else {
            dateViewHolder = (DateViewHolder) convertView.getTag();
        }
        // A null item skips all binding, so the cell is returned as it was.
        CalendarInfo calendarInfo = getItem(position);
        if (calendarInfo != null) {
            // A reused cell first goes back to the layout's state: the number shown in its normal
            // colour, no background, no icons and no gift text.
            convertView.setBackgroundResource(0);
            dateViewHolder.dayText.setVisibility(View.VISIBLE);
            dateViewHolder.dayText.setTextColor(context.getResources().getColor(R.color.sign_in_date_333333));
            dateViewHolder.doubleIcon.setVisibility(View.GONE);
            dateViewHolder.noSignedIcon.setVisibility(View.INVISIBLE);
            dateViewHolder.yesSignedIcon.setVisibility(View.INVISIBLE);
            dateViewHolder.signedIcon.setVisibility(View.INVISIBLE);
            dateViewHolder.noText.setVisibility(View.INVISIBLE);
            // An empty day leaves the text view's existing text in place.
            if (!TextUtils.isEmpty(calendarInfo.getDay())) {
                dateViewHolder.dayText.setText(calendarInfo.getDay());
            }
            // Days outside the current month get only a grey number, with no background, double
            // icon or status icons.
            if (!calendarInfo.isCurrentMonth()) {
                dateViewHolder.dayText.setTextColor(context.getResources().getColor(R.color.sign_in_date_cdcdce));
            } else {
                // Only the cell whose date key equals the current one gets the f3f3f5 background;
                // other days get white. getDateKey must not be null, since equals is called on it.
                if (calendarInfo.getDateKey().equals(SignInManager.getInstance().getCurrentDateKey())) {
                    convertView.setBackgroundResource(R.color.sign_in_data_f3f3f5);
                }else {
                    convertView.setBackgroundResource(R.color.white);
                }
                // A multiple of 2 or 3 shows the double icon; 1 leaves it hidden.
                if (calendarInfo.getGitfMultiple() >= 2) {
                    dateViewHolder.doubleIcon.setVisibility(View.VISIBLE);
                }
                // When the status is hidden, the cell keeps just its number, background and any
                // double icon.
                if (!SignInManager.getInstance().shouldHideStatus(calendarInfo.getDateKey())) {
                    AppLog.d("zhongp", "getView:====== " + calendarInfo.getDateKey());
                    // For SING_RESERVATION_NO, any day but today swaps its number for the
                    // no-signed icon and the gift bag name, while today keeps its plain number.
                    // getSignStatus must not be null.
                    if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_NO.getStatus())) {
                        if (!calendarInfo.getDateKey().equals(SignInManager.getInstance().getCurrentDateKey())) {
                            dateViewHolder.noSignedIcon.setVisibility(View.VISIBLE);
                            dateViewHolder.noText.setVisibility(View.VISIBLE);
                            dateViewHolder.noText.setText(calendarInfo.getGitfbagName());
                            dateViewHolder.dayText.setVisibility(View.INVISIBLE);
                        }
                    }else if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_YES.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_YES.getStatus())) {
                        // Signed and reserved-signed days show the signed icon and keep their
                        // number.
                        dateViewHolder.noText.setVisibility(View.INVISIBLE);
                        dateViewHolder.signedIcon.setVisibility(View.VISIBLE);
                    } else if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_CHARGE_REPLENISHMENT.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_VIP_REPLENISHMENT.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_CHARGE_YES.getStatus())
                            || calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_RESERVATION_VIP_YES.getStatus())) {
                        // The replenishment and reserved charge or VIP statuses show the
                        // yes-signed icon with the number kept, drawn in 999999 grey.
                        dateViewHolder.yesSignedIcon.setVisibility(View.VISIBLE);
                        dateViewHolder.noSignedIcon.setVisibility(View.INVISIBLE);
                        dateViewHolder.dayText.setVisibility(View.VISIBLE);
                        dateViewHolder.noText.setVisibility(View.INVISIBLE);
                        dateViewHolder.dayText.setTextColor(context.getResources().getColor(R.color.sign_in_data_999999));
                    } else if (calendarInfo.getSignStatus().equals(SignInManager.EnumSignInStatus.SING_NO.getStatus())) {
                        // For SING_NO, other days show the no-signed icon in place of the number,
                        // with no gift text; today keeps its number, and its signed icon is set to
                        // GONE.
                        if (!calendarInfo.getDateKey().equals(SignInManager.getInstance().getCurrentDateKey())) {
                            dateViewHolder.noSignedIcon.setVisibility(View.VISIBLE);
                            dateViewHolder.noText.setVisibility(View.INVISIBLE);
                            dateViewHolder.dayText.setVisibility(View.INVISIBLE);
                        }
                        if (calendarInfo.getDateKey().equals(SignInManager.getInstance().getCurrentDateKey())) {
                            dateViewHolder.signedIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        return convertView;
    }

}
