/*
 * Drives the app under Robolectric against the inherited test server to check the launcher entry,
 * the account and the network layer's callback paths. Each test starts IndexActivity so
 * AccountManager registers or restores a user, then sends requests through the request helper.
 * That helper stores whichever callback fires in the one-slot result array and waits for it. Tests
 * that change the server's users or routes put the originals back in finally blocks, so later
 * requests see the normal data.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonArray;
import com.iwanvi.common.AppPaths;
import com.ixneren.reader.crypto.StringCipher;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.fragment.BookshelfFragment;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.respBody.TaskCenterRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.beans.respBody.SimpleInfoRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkCache;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.ixneren.server.ReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The start, the network layer and the account. */
public class StartAccountTest extends AppTest {

    /**
     * One slot holding the outcome of the last request: the response data on success, or the
     * ErrorInfo on error. Because request clears it first, an earlier value can't end the next
     * wait.
     */
    private final Object[] result = new Object[1];

    @Test
    public void launcherStartsTheMainScreenAndTheAccount() throws Exception {
        // Restricting the launcher intent to the app's own package makes the resolution pick this
        // app's launcher activity and no other.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(IndexActivity.class.getName(), launcher.activityInfo.name);

        // setup drives the activity through create, start and resume, so the bookshelf fragment is
        // expected to be attached and visible as soon as it returns.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BookshelfFragment && f.isVisible()));
        // The start registers (or restores) the account and writes it encrypted.
        waitFor(() -> AccountManager.getInstance().getUid() > 0
                && new File(AppPaths.ACCOUNT_DIR, String.valueOf(AccountManager.getInstance().getUid())).exists());
        int uid = AccountManager.getInstance().getUid();
        String idSign = AccountManager.getInstance().getIdSign();
        // The raw account file is read as UTF-8 text. The id sign must be absent from it in plain
        // form but present after StringCipher decrypts it, which shows the file is stored
        // encrypted.
        String saved = new String(Files.readAllBytes(new File(AppPaths.ACCOUNT_DIR, String.valueOf(uid)).toPath()), "utf-8");
        assertFalse(saved.contains(idSign));
        assertTrue(new StringCipher("ACCOUNT_CIPHER_KEY_PLACEHOLDER").decrypt(saved).contains(idSign));

        // A new AccountManager restores the same user from the file.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance field makes the next getInstance build a fresh manager,
        // which can get the uid and id sign only from the saved file.
        instance.set(null, null);
        assertEquals(uid, AccountManager.getInstance().getUid());
        assertEquals(idSign, AccountManager.getInstance().getIdSign());

        // Every request carries the user: the server answers for it.
        request(WebParamaters.GET_SIMPLE_INFO, SimpleInfoRespBody.class);
        // The reply's uid is a string, so the local int uid is turned into one for the comparison.
        assertEquals(String.valueOf(uid), ((SimpleInfoRespBody) result[0]).uid);
    }

    @Test
    public void serverErrorReachesOnErrorWithItsMessage() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        waitFor(() -> AccountManager.getInstance().getUid() > 0);
        // The server's users array is emptied in place, so the change reaches the server's
        // lookups; the deep copy keeps the entries to add back.
        JsonArray users = server.list("users");
        JsonArray kept = users.deepCopy();
        // Removing index 0 shifts the remaining elements down, so the loop ends with an empty
        // array.
        while (users.size() > 0) {
            users.remove(0);
        }
        try {
            request(WebParamaters.GET_SIMPLE_INFO, SimpleInfoRespBody.class);
            // With no users on the server, the request takes the onError path, and the server's
            // message arrives unchanged in ErrorInfo.msg.
            assertEquals("用户不存在", ((ErrorInfo) result[0]).msg);
        } finally {
            // Restoring in finally keeps a failed assertion from leaving later tests without
            // users.
            users.addAll(kept);
        }
    }

    @Test
    public void oldPreferenceAccountIsSavedAndPartialUpdatesKeepVipAndIdSign() throws Exception {
        File dir = new File(AppPaths.ACCOUNT_DIR);
        File saved = new File(dir, "4321");
        // listFiles returns null when the directory doesn't exist yet, hence the empty array. With
        // no account files left, getInstance has no saved account and must fall back to the
        // preferences.
        for (File file : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            file.delete();
        }
        // An older version kept the account only in its preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("SAVED_USER_INFO", Context.MODE_PRIVATE)
                .edit().putInt("uid", 4321).putString("name", "reader4321").commit();
        try {
            AccountManager accounts = AccountManager.getInstance();
            // The uid 4321 can come only from the SAVED_USER_INFO preferences, and the file named
            // after it shows the account was moved into the account directory.
            assertEquals(4321, accounts.getUid());
            assertTrue(saved.exists());

            Account known = new Account();
            known.setUid(4321);
            known.setVip(1);
            known.setIdSign("sign4321");
            // This full account, with vip 1 and an id sign, is the baseline the partial update
            // must keep.
            accounts.setAccount(known);
            // An update of the same user that knows neither vip (-1) nor the id sign keeps both.
            Account partial = new Account();
            // The uid matches the stored account and only the nickname is new, so the assertions
            // show which fields survive the merge.
            partial.setUid(4321);
            partial.setNickName("新昵称");
            accounts.setAccount(partial);
            assertTrue(accounts.isVip());
            assertEquals("sign4321", accounts.getIdSign());
            assertEquals("新昵称", accounts.getAccount().getNickName());
        } finally {
            // Deleting the file keeps the migrated account from being restored in later tests.
            saved.delete();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyRepliesReachOnErrorAndCacheReadsAnswerOnce() throws Exception {
        // Reflection reaches the server's route table so that two handlers can be swapped; the
        // HashMap copy keeps the originals.
        Field field = ReaderServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, ReaderServer.Route> routes = (Map<String, ReaderServer.Route>) field.get(server);
        Map<String, ReaderServer.Route> kept = new HashMap<>(routes);
        // Both routes answer with an empty HTML body, which the client can't turn into a response
        // body.
        routes.put("/v585/user/simpleInfo", call -> new ReaderServer.Html(""));
        routes.put("/task/center", call -> new ReaderServer.Html(""));
        // Deleting the cached task-centre reply makes the next request go to the server, which now
        // serves the empty body.
        new File(NetworkCache.cacheDir, new RequestInfo(WebParamaters.GET_TASK_CENTER).getCacheKey()).delete();
        try {
            request(WebParamaters.GET_SIMPLE_INFO, SimpleInfoRespBody.class);
            assertEquals("1", ((ErrorInfo) result[0]).code);
            // The task centre is cached, and its empty reply fails inside the network task.
            request(WebParamaters.GET_TASK_CENTER, TaskCenterRespBody.class);
            assertEquals("1", ((ErrorInfo) result[0]).code);
        } finally {
            // putAll writes every original handler back over the two replacements.
            routes.putAll(kept);
        }

        // Two reads of one key overlap, as the side menu's red dots do; a later read answers only
        // its own caller.
        String key = new RequestInfo(WebParamaters.GET_RED_DOT_TASK).getCacheKey();
        // calls[0] and calls[1] count deliveries to the first and the second callback separately.
        int[] calls = new int[2];
        NetworkCache.getInstance().fetch(key, TaskRedDotRespBody.class, data -> calls[0]++);
        NetworkCache.getInstance().fetch(key, TaskRedDotRespBody.class, data -> calls[1]++);
        // Two overlapping reads of the same key must each be answered exactly once.
        waitFor(() -> calls[0] == 1 && calls[1] == 1);
        NetworkCache.getInstance().fetch(key, TaskRedDotRespBody.class, data -> calls[0]++);
        waitFor(() -> calls[0] == 2);
        // After the third fetch, the second callback is still at 1, so a later read reaches only
        // its own caller.
        assertEquals(1, calls[1]);
    }

    /**
     * Sends one request through NetworkManager and returns once either callback has filled
     * result[0]. Both callbacks write the same slot, so callers cast it to the body type or to
     * ErrorInfo according to the path they expect; the cast fails if the other path ran.
     */
    private void request(WebParamaters path, Class<?> type) {
        result[0] = null;
        NetworkRequest request = new NetworkRequest(null, new RequestInfo(path), type);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                result[0] = response.getData();
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        // Fails the test if the wait ended before either callback had run.
        assertNotNull(result[0]);
    }
}
