/*
 * Process-wide holder of the signed-in account, built lazily as a singleton and stored as one
 * encrypted file per uid in the account directory. The constructor recovers an account from the
 * newest readable file, the uid saved in SyncPreferences or a separate shared-preferences store,
 * and writes any account found in preferences back to a file. Login, quick registration and
 * network fetches all pass their account through updateAccount, which merges fields, clears cached
 * records when the uid changes, refreshes the shared request parameters and writes the file.
 * Merges and writes run under one static lock.
 */
package com.ixneren.readerapi.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixneren.reader.crypto.StringCipher;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SyncPreferences;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.CachedAccountRecord;
import com.ixneren.readerapi.network.AccountApi;
import com.ixneren.readerapi.network.ApiResponseParser;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.AppPaths;
import com.iwanvi.common.network.CommonParams;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.network.HttpUtils;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.DensityUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public class AccountManager {

    public static final String TAG = AccountManager.class.getSimpleName();
    private static AccountManager instance;
    /**
     * Set to true once a network fetch returns an account; isLoggedIn needs both this flag and a
     * local account.
     */
    public static boolean networkLoaded = false;
    private static final String accountDir = AppPaths.ACCOUNT_DIR;
    private Account account;
    private StringCipher cipher = new StringCipher("ACCOUNT_CIPHER_KEY_PLACEHOLDER");
    /**
     * Static lock for account changes and file writes; updateAccount holds it while calling
     * saveAccount, which takes it again, and Java monitors are reentrant, so this does not block.
     */
    private static Object lock = new Object();

    /**
     * synchronized so two threads cannot each build an instance; the constructor may also set
     * instance itself before it finishes.
     */
    public synchronized static AccountManager getInstance() {
        if (null == instance) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
        int savedUid = SyncPreferences.getInstance().getSavedUid();
        Account localAccount = findLatestAccount();
        // The saved uid wins over the file: a file account with another uid is replaced by a bare
        // account holding only the saved uid. Example: file holds uid 7, SyncPreferences holds 9,
        // and the result is an account with uid 9 and no other fields.
        if (localAccount == null) {
            if (savedUid != 0) {
                localAccount = new Account();
                localAccount.setUid(savedUid);
            }
        } else {
            if (savedUid != 0){
                if (localAccount.getUid() != savedUid) {
                    localAccount = new Account();
                    localAccount.setUid(savedUid);
                }
            }
        }
        if (localAccount == null) {
            //从偏好设置中读取账号
            localAccount = SyncPreferences.getInstance().getSavedAccount();
            // A positive uid in this store overrides or fills in the SyncPreferences account,
            // copying name, password and phone as well.
            SharedPreferences sp = GlobalApp.getInstance().getSharedPreferences("SAVED_USER_INFO", Context.MODE_PRIVATE);
            int uid = sp.getInt("uid", 0);
            if (uid > 0) {
                // The SyncPreferences account is kept only when its uid matches, so fields of two
                // different users are never mixed.
                if (localAccount == null || localAccount.getUid() != uid) {
                    localAccount = new Account();
                }
                localAccount.setUid(uid);
                localAccount.setUserName(sp.getString("name", null));
                localAccount.setPassword(sp.getString("password", null));
                localAccount.setTel(sp.getString("telephone", null));
            }
            if (localAccount != null) {
                //保存到指定位置
                // saveAccount refreshes CommonParams, which asks getInstance for this account.
                this.account = localAccount;
                // instance must be set before saveAccount runs, because getInstance is still
                // inside this constructor and would otherwise build a second manager.
                instance = this;
                saveAccount();
            }
        }
        if (localAccount != null) {
            // The resolved uid is written back so the next start finds it.
            SyncPreferences.getInstance().saveUid(localAccount.getUid());
        }
        this.account = localAccount;
    }

    public Account getAccount() {
        return this.account != null ? this.account.copy() : null;
    }

    public int getUid() {
        return this.account != null ? this.account.getUid() : -1;
    }

    public String getIdSign() {
        return this.account != null ? this.account.getIdSign() : "";
    }

    public boolean isLoggedIn() {
        return this.account != null && networkLoaded;
    }

    /**
     * Picks the non-.tmp file modified most recently; if it cannot be read, tries the others in
     * listing order and returns the first that reads, or null when none does.
     */
    private Account findLatestAccount() {
        File accountPathFile = new File(accountDir);
        if (accountPathFile.exists() && accountPathFile.isDirectory()) {
            File[] accountFiles = accountPathFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // saveAccount writes to uid.tmp before renaming it, so a .tmp file is an
                    // incomplete save and is skipped.
                    return file.isFile() && !file.getName().endsWith(".tmp");
                }
            });
            if (accountFiles != null && accountFiles.length > 0) {
                File currentFile = accountFiles[0];
                if (accountFiles.length > 1) {
                    for (int i = 1; i < accountFiles.length; i++) {
                        // Strictly greater keeps the earlier-listed file on a tie.
                        if (accountFiles[i].lastModified() > currentFile.lastModified()) {
                            currentFile = accountFiles[i];
                        }
                    }
                }
                Account latestAccount = readAccountFile(currentFile);
                if (latestAccount == null) {
                    //如果读取最近修改的的文件出现异常，那么尝试其他文件
                    for (int i = 0; i < accountFiles.length; i++) {
                        if (accountFiles[i] == currentFile) continue;
                        latestAccount = readAccountFile(accountFiles[i]);
                        if (latestAccount != null) {
                            break;
                        }
                    }
                }
                return latestAccount;
            }
        }
        return null;
    }

    /**
     * Request parameters are reset and refreshed before the file write, so they follow the new
     * account even if the write fails.
     */
    private void saveAccount() {
        synchronized (lock) {
            if (null == account) {
                return;
            }
            SyncPreferences.getInstance().saveUid(account.getUid());
            CommonParams.reset();
            CommonParams.refresh();
            FileOutputStream outputStream = null;
            try {
                String data = account.toJsonString();
                AppLog.log(TAG, "saveAccount2File:" + account.getUid());
                // An empty JSON string writes nothing and leaves any older file in place.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                File parentFile = new File(accountDir);
                if (!parentFile.exists() && !parentFile.isDirectory()) {
                    parentFile.mkdirs();
                }

                // The data goes to uid.tmp and is then renamed to the bare uid, so the uid file is
                // replaced in one rename rather than rewritten in place; uid 42 writes 42.tmp and
                // then 42.
                File tmpFile = new File(parentFile, account.getUid() + ".tmp");
                if (!tmpFile.exists() && !tmpFile.isFile()) {
                    tmpFile.createNewFile();
                }
                // Encrypted text, not raw JSON, is stored on disk; readAccountFile reverses it
                // with the same cipher.
                data = cipher.encrypt(data);
                outputStream = new FileOutputStream(tmpFile);
                outputStream.write(data.getBytes("utf-8"));
                outputStream.flush();
                tmpFile.renameTo(new File(parentFile, account.getUid() + ""));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when reading the file raises an IOException.
     */
    private Account readAccountFile(File accountFile) {
        Account localAccount = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(accountFile);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            String data = new String(bytes, "utf-8");
            data = cipher.decrypt(data);
            AppLog.log(TAG, "file2Account:" + accountFile.getName());
            localAccount = Account.instance(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return localAccount;
    }

    /**
     * Accounts that are null or have a uid of 0 or less are ignored.
     */
    public void setAccount(Account account) {
        if (account != null && account.getUid() > 0) {
            this.updateAccount(account);
        }
    }

    private void updateAccount(Account account) {
        if (account != null && account.getUid() > 0) {
            synchronized (lock) {
                // A missing account is replaced by a blank one so the merge below has a target.
                if (this.account == null) {
                    this.account = new Account();
                }
                // Different user: cached records are deleted and sync state is reset, then profile
                // fields are copied as given, even empty ones, so nothing of the previous user
                // remains. Failures in the clean-up are swallowed and the update continues.
                if (this.account.getUid() != account.getUid()) {
                    try {
                        //更新用户
                        List<CachedAccountRecord> results = GlobalApp.getInstance().getDatabaseHelper().getCachedAccountRecordDao().queryForAll();
                        GlobalApp.getInstance().getDatabaseHelper().getCachedAccountRecordDao().delete(results);
                        ReaderSyncManager.getInstance().reset();
                    } catch (Exception e) {
                    }
                    this.account.setPassword(account.getPassword());
                    this.account.setNickName(account.getNickName());
                    this.account.setHeadUrl(account.getHeadUrl());
                    this.account.setLevel(account.getLevel());
                    this.account.setVip(account.getVip());
                    this.account.setIdSign(account.getIdSign());
                } else {

                    // Same user: a field is overwritten only when the update carries a value, so a
                    // partial response (empty text, level 0, vip -1) keeps what is stored.
                    // Example: an empty nickname with level 3 keeps the nickname and sets level 3.
                    if (!TextUtils.isEmpty(account.getPassword())) {
                        this.account.setPassword(account.getPassword());
                    }
                    if (!TextUtils.isEmpty(account.getNickName())) {
                        this.account.setNickName(account.getNickName());
                    }
                    if (!TextUtils.isEmpty(account.getHeadUrl())) {
                        this.account.setHeadUrl(account.getHeadUrl());
                    }
                    if (account.getLevel() > 0) {
                        this.account.setLevel(account.getLevel());
                    }
                    if (account.getVip() != -1) {
                        this.account.setVip(account.getVip());
                    }
                    if (!TextUtils.isEmpty(account.getIdSign())) {
                        this.account.setIdSign(account.getIdSign());
                    }
                }
                // Identity and contact fields always come from the update, even when empty.
                this.account.setUid(account.getUid());
                this.account.setUserName(account.getUserName());
                this.account.setTel(account.getTel());
                this.account.setEmail(account.getEmail());
                CommonParams.reset();
                CommonParams.refresh();
                SyncPreferences.getInstance().saveUid(account.getUid());
                this.saveAccount();
            }
        }
    }

    /**
     * A null result leaves the stored account unchanged, since updateAccount ignores null; any
     * exception is printed and gives null.
     */
    protected Account fetchAccountFromNetwork() {
        Account account = null;
        try {
            account = AccountApi.getAccountInfo();
            if (account != null) {
                networkLoaded = true;
            }
            updateAccount(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    protected boolean registerQuick() throws ErrorMsgException {
        try {
            // Expects username, password and uid at indexes 0 to 2, and the idSign at 3 when
            // present. The uid must parse as an integer. Network and JSON errors become
            // ErrorMsgException; any other failure returns false.
            String accounts[] = ApiResponseParser.parseUserInfo(HttpUtils.get(UrlManager.getFastRegister()));
            if (accounts != null && accounts.length >= 3) {
                if (accounts[2] != null) {
                    Account account = new Account();
                    account.setUserName(accounts[0]);
                    account.setPassword(accounts[1]);
                    account.setUid(Integer.valueOf(accounts[2]));
                    account.setIdSign(accounts.length > 3 ? accounts[3] : null);
                    // The new uid is stored and request parameters refreshed before the profile
                    // fetch; the result is true only when that fetch returns an account.
                    updateAccount(account);
                    return fetchAccountFromNetwork() != null;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、稍后重试");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、稍后重试");
        } catch (JSONException e) {
            throw new ErrorMsgException("网络错误、稍后重试");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true whenever the network is available, even if the token login yields no account;
     * false only when offline.
     */
    protected boolean loginWithToken(Context context, String callBackUrl) throws ErrorMsgException {
        boolean result = false;
        if (DensityUtil.isNetworkAvailable(context)) {
            Account account = AccountApi.loginByToken(callBackUrl);
            if (account != null) {
                this.updateAccount(account);
            }
            result = true;
        }

        return result;
    }

    public boolean isVip() {
        // A missing account counts as not VIP; vip must equal exactly 1.
        Account current = getAccount();
        return current != null && current.getVip() == 1;
    }
}
