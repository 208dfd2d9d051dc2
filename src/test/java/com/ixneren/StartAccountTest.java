package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonArray;
import com.iwanvi.common.AppPaths;
import com.ixneren.reader.crypto.StringCipher;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.fragment.BookshelfFragment;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.respBody.SimpleInfoRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** J1 (the start), the network layer and J2 (the account). */
public class StartAccountTest extends AppTest {

    private final Object[] result = new Object[1];

    @Test
    public void launcherStartsTheMainScreenAndTheAccount() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(IndexActivity.class.getName(), launcher.activityInfo.name);

        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BookshelfFragment && f.isVisible()));
        // J2: the start registers (or restores) the account and writes it encrypted.
        waitFor(() -> AccountManager.getInstance().getUid() > 0
                && new File(AppPaths.ACCOUNT_DIR, String.valueOf(AccountManager.getInstance().getUid())).exists());
        int uid = AccountManager.getInstance().getUid();
        String idSign = AccountManager.getInstance().getIdSign();
        String saved = new String(Files.readAllBytes(new File(AppPaths.ACCOUNT_DIR, String.valueOf(uid)).toPath()), "utf-8");
        assertFalse(saved.contains(idSign));
        assertTrue(new StringCipher("ACCOUNT_CIPHER_KEY_PLACEHOLDER").decrypt(saved).contains(idSign));

        // A new AccountManager restores the same user from the file.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(uid, AccountManager.getInstance().getUid());
        assertEquals(idSign, AccountManager.getInstance().getIdSign());

        // Every request carries the user: the server answers for it.
        request();
        assertEquals(String.valueOf(uid), ((SimpleInfoRespBody) result[0]).uid);
    }

    @Test
    public void serverErrorReachesOnErrorWithItsMessage() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        waitFor(() -> AccountManager.getInstance().getUid() > 0);
        JsonArray users = server.list("users");
        JsonArray kept = users.deepCopy();
        while (users.size() > 0) {
            users.remove(0);
        }
        try {
            request();
            assertEquals("用户不存在", ((ErrorInfo) result[0]).msg);
        } finally {
            users.addAll(kept);
        }
    }

    private void request() {
        result[0] = null;
        NetworkRequest request = new NetworkRequest(null, new RequestInfo(WebParamaters.GET_SIMPLE_INFO),
                SimpleInfoRespBody.class);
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
        assertNotNull(result[0]);
    }
}
