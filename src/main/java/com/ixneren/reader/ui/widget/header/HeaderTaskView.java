/*
 * Shows the account's nickname and level as a centered text page, read again from AccountManager
 * each time refreshData runs.
 */
package com.ixneren.reader.ui.widget.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.Account;

/**
 * Header page: the reader's name and level.
 */
public class HeaderTaskView extends TextView implements HeaderRefreshable {

    public HeaderTaskView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        setTextColor(0xFF212121);
        setTextSize(15);
    }

    @Override
    public void refreshData() {
        Account account = AccountManager.getInstance().getAccount();
        // With no account, a fixed welcome text shows instead of name and level.
        setText(account == null ? "欢迎来到书城" : account.getNickName() + "\n等级: Lv" + account.getLevel());
    }
}
