/*
 * Converts the server's JSON reply strings into the app's beans, and `buildChaptersJson`
 * serialises chapters back into JSON. Most methods parse with org.json and first check a status
 * field, either "code" or "error_code" depending on the method, against the string "0". They then
 * copy fields with `opt*` getters, which give empty strings, 0 or NaN for absent keys instead of
 * failing. A bad reply has one of three outcomes, depending on the method: a null or default
 * result, an `ErrorMsgException`, or a `JSONException` passed to the caller. Every method is
 * static and no state is shared between calls.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;

import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.generalize.beans.RankingBean;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.BaseSignInData;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.BookUpdateInfo;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.pay.OrderInfo;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseParser {

    /**
     * Returns null unless the status is "0", and otherwise returns name, password, id and idSign
     * in that fixed order. `optString` turns a numeric 0 into "0", so a numeric 0 or a string "0"
     * passes the check.
     */
    public static String[] parseUserInfo(String result) throws JSONException, ErrorMsgException {
        JSONObject json = new JSONObject(result);
        String[] values = null;
        if ("0".equals(json.optString("code"))) {
            values = new String[4]; // name, password, id, idSign
            // `getJSONObject` throws `JSONException` when the status is "0" but "userInfo" is
            // absent.
            JSONObject userInfo = json.getJSONObject("userInfo");
            values[0] = userInfo.optString("name");
            values[1] = userInfo.optString("password");
            values[2] = userInfo.optString("id");
            values[3] = userInfo.optString("idSign");
        }
        return values;
    }

    /**
     * Returns null for null or empty input. Otherwise the volume list is never null but may be
     * empty. A volume gets `setChapters` only when it has a "chapters" key, and that list is null
     * when the key holds something other than an array.
     */
    public static VolumeListBean parseVolumeList(String jsonString) throws JSONException {
        VolumeListBean volumeList = null;
        if (!TextUtils.isEmpty(jsonString)) {
            volumeList = new VolumeListBean();
            JSONObject job = new JSONObject(jsonString);
            volumeList.setNtime(job.optString("ntime"));
            volumeList.setBookId(job.optString("bookId"));
            volumeList.setCount(job.optString("count"));
            volumeList.setCode(job.optInt("code"));
            List<Volume> volumes = new ArrayList<>();
            if (job.has("volumes")) {
                JSONArray volArray = job.optJSONArray("volumes");
                if (volArray != null) {
                    int volCount = volArray.length();
                    for (int i = 0; i < volCount; i++) {
                        JSONObject volumeJob = volArray.getJSONObject(i);
                        Volume volume = new Volume();
                        volume.setVd(volumeJob.optLong("vd"));
                        volume.setVn(volumeJob.optString("vn"));
                        volumes.add(volume);
                        if (volumeJob.has("chapters")) {
                            JSONArray chaptersArray = volumeJob.optJSONArray("chapters");
                            List<Chapter> chapters = null;
                            if (chaptersArray != null) {
                                int chapterCount = chaptersArray.length();
                                chapters = new ArrayList<>();
                                for (int j = 0; j < chapterCount; j++) {
                                    JSONObject chapterJob = chaptersArray.getJSONObject(j);
                                    Chapter chapter = new Chapter();
                                    chapter.setId(chapterJob.optString("id"));
                                    chapter.setName(chapterJob.optString("n"));
                                    // The list-level flag is set to 1 as soon as any chapter in
                                    // any volume has t == 1, and is left untouched otherwise. For
                                    // example, one flagged chapter among 300 still marks the whole
                                    // list.
                                    if (chapterJob.optInt("t") == 1) {
                                        chapter.setIsRead(1);
                                        volumeList.setIsRed(1);
                                    }
                                    chapters.add(chapter);
                                }
                            }
                            volume.setChapters(chapters);
                        }
                    }
                }
            }
            volumeList.setVolumes(volumes);
        }
        return volumeList;
    }

    /**
     * Unlike `parseVolumeList`, this reads the volume name from "name", leaves vd unset and stamps
     * `bookId` on each chapter through `parseChapters`.
     */
    public static List<Volume> parseVolumes(String bookId, JSONArray volArray) throws JSONException {
        List<Volume> volumes = new ArrayList<>();
        if (volArray != null) {
            for (int i = 0; i < volArray.length(); i++) {
                JSONObject job = volArray.getJSONObject(i);
                Volume volume = new Volume();
                // `getJSONArray` throws when a volume has no "chapters" array, which aborts the
                // whole parse rather than skipping that volume.
                JSONArray chaptersArray = job.getJSONArray("chapters");
                if (chaptersArray != null) {
                    List<Chapter> chapters = parseChapters(bookId, chaptersArray);
                    volume.setChapters(chapters);
                }
                volume.setVn(job.optString("name"));
                volumes.add(volume);
            }
        }
        return volumes;
    }

    private static List<Chapter> parseChapters(String bookId, JSONArray chptArray) throws JSONException {
        List<Chapter> chapters = new ArrayList<>();
        if (chptArray != null) {
            for (int i = 0; i < chptArray.length(); i++) {
                JSONObject job = chptArray.getJSONObject(i);
                Chapter chapter = new Chapter();
                // Chapter ids come from key "i" here, while `parseVolumeList` reads "id"; the two
                // endpoints use different shapes.
                chapter.setId(job.optString("i"));
                chapter.setBookId(bookId);
                chapter.setName(job.optString("n"));
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    /**
     * True only when "error_code" is "0". A missing key gives "" and so false, while text that is
     * not JSON throws `JSONException`.
     */
    public static boolean isResultOk(String result) throws ErrorMsgException, JSONException {
        JSONObject json = new JSONObject(result);
        return "0".equals(json.optString("error_code"));
    }

    /**
     * 解析阅读概括
     */
    public static MyReadSummaryActivity.ReadSummary parseReadSummary(String jsonStr) throws ErrorMsgException, JSONException {
        // A non-"0" code throws the server's own "error_msg" text. Unlike the `opt*` fields, the
        // `get*` calls below throw `JSONException` when "read_time_data", "data" or
        // "read_type_data" are absent or mistyped.
        JSONObject json = new JSONObject(jsonStr);
        if (!"0".equals(json.optString("code"))) {
            throw new ErrorMsgException(json.getString("error_msg"));
        }

        MyReadSummaryActivity.ReadSummary summaryBean = new MyReadSummaryActivity.ReadSummary();
        summaryBean.commentCount = json.optInt("comment_count");
        summaryBean.rateCount = json.optInt("rate_count");
        summaryBean.shareBookCount = json.optInt("share_book_count");
        summaryBean.shareNoteCount = json.optInt("share_note_count");
        JSONArray timeArray = json.getJSONArray("read_time_data");
        for (int i = 0; i < timeArray.length(); i++) {
            JSONObject timeJson = timeArray.getJSONObject(i);
            MyReadSummaryActivity.ReadTimeData timeBean = new MyReadSummaryActivity.ReadTimeData();
            // `getInt` and `getDouble` throw if an entry lacks its hour or average, so one bad
            // entry fails the whole summary.
            timeBean.hour = timeJson.getInt("read_time_hour");
            timeBean.avgTime = (float) timeJson.getDouble("avg_time");
            summaryBean.timeDataList.add(timeBean);
        }
        JSONObject dataJson = json.getJSONObject("data");
        summaryBean.readDays = dataJson.optInt("read_day");
        summaryBean.readHours = dataJson.optInt("read_hour");
        summaryBean.readBooks = dataJson.optInt("readed_books");
        summaryBean.readOverBooks = dataJson.optInt("readed_over_books");
        summaryBean.topPercent = dataJson.optString("total_top_in_percent");
        JSONArray typeArray = dataJson.getJSONArray("read_type_data");
        for (int i = 0; i < typeArray.length(); i++) {
            JSONObject typeJson = typeArray.getJSONObject(i);
            MyReadSummaryActivity.ReadTypeData typeBean = new MyReadSummaryActivity.ReadTypeData();
            typeBean.typeName = typeJson.getString("type_name");
            // The percent arrives as text, so "12.5%" becomes 12.5f after the sign is removed.
            // Text that is not a number throws `NumberFormatException`, which is not a
            // `JSONException`.
            typeBean.percent = Float.parseFloat(typeJson.getString("percent").replace("%", ""));
            summaryBean.typeDataList.add(typeBean);
        }

        return summaryBean;
    }


    /**
     * Throws the server's "error_msg" on a non-"0" "error_code". The id is read as an int and
     * turned into decimal text, so 42 or "42" gives "42" and an absent id gives "0".
     */
    public static String parseNoteId(String jsonStr) throws ErrorMsgException, JSONException {
        JSONObject jsonobj = new JSONObject(jsonStr);
        if (!"0".equals(jsonobj.optString("error_code"))) {
            throw new ErrorMsgException(jsonobj.getString("error_msg"));
        }

        return "" + jsonobj.optInt("note_id");
    }


    /**
     * Never returns false: it returns true or throws the server message. `getString` throws
     * `JSONException` when "error_msg" is missing.
     */
    public static boolean verifyResponse(String resultStr) throws ErrorMsgException, JSONException {
        JSONObject json = new JSONObject(resultStr);
        if (!"0".equals(json.optString("error_code"))) {
            throw new ErrorMsgException(json.getString("error_msg"));
        }
        return true;
    }

    /**
     * Behaves exactly like `verifyResponse`.
     */
    public static boolean verifyResponseOk(String resultStr) throws ErrorMsgException, JSONException {
        JSONObject json = new JSONObject(resultStr);
        if (!"0".equals(json.optString("error_code"))) {
            throw new ErrorMsgException(json.getString("error_msg"));
        }
        return true;
    }

    /**
     * Null or empty input is the only case that returns false; a non-empty reply with a non-"0"
     * code still throws.
     */
    public static boolean verifyResponseOrEmpty(String resultNotEmpty) throws ErrorMsgException, JSONException {
        if (TextUtils.isEmpty(resultNotEmpty)) {
            return false;
        }
        JSONObject json = new JSONObject(resultNotEmpty);
        if (!"0".equals(json.optString("error_code"))) {
            throw new ErrorMsgException(json.getString("error_msg"));
        }
        return true;
    }

    /**
     * 解析成需要的json表单
     */
    public static String buildChaptersJson(List<Chapter> cpts) {
        // Produces {"data":[{"i":id,"n":name},...]}, the same shape `parseChapterList` reads, so
        // its output round-trips. A null or empty list gives {"data":[]}. org.json's `put` with a
        // null value drops the key, so a chapter with a null name has no "n".
        JSONObject rootJson = new JSONObject();
        JSONArray dataArray = new JSONArray();
        try {
            if (cpts != null && !cpts.isEmpty()) {
                for (Chapter cpt : cpts) {
                    JSONObject element = new JSONObject();
                    element.put("i", cpt.getId());
                    element.put("n", cpt.getName());
                    dataArray.put(element);
                }
            }
            rootJson.put("data", dataArray);
        } catch (JSONException e) {
            // If a `put` fails, the partly built root is still returned and may lack "data".
            e.printStackTrace();
        }
        return rootJson.toString();
    }

    /**
     * 解析服务器返回的章节信息
     */
    public static List<Chapter> parseChapterList(String jsonString) throws ErrorMsgException {
        // Reads the layout written by `buildChaptersJson`. Invalid JSON or a missing "data" array
        // becomes an `ErrorMsgException` with a fixed message. `bookId` is not set on these
        // chapters.
        List<Chapter> chapters = new ArrayList<>();
        try {
            JSONObject rootJson = new JSONObject(jsonString);
            JSONArray dataArray = rootJson.getJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject job = dataArray.getJSONObject(i);
                    Chapter chapter = new Chapter();
                    chapter.setId(job.optString("i"));
                    chapter.setName(job.optString("n"));
                    chapters.add(chapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return chapters;
    }

    /**
     * No status check is made; Gson maps the whole reply, and null or empty input gives null.
     */
    public static ChargeVolumeBean parseChargeVolume(String jsonString) {
        ChargeVolumeBean chargeVolumeBean = null;
        if (!TextUtils.isEmpty(jsonString)) {
            chargeVolumeBean = GsonUtils.fromJson(jsonString, ChargeVolumeBean.class);
        }
        return chargeVolumeBean;
    }

    /**
     * Returns null when "error_code" is not "0" or when "data" is absent. Once "data" exists, a
     * missing "user" object makes `getJSONObject` throw, so the partly filled account is dropped
     * and an `ErrorMsgException` is raised.
     */
    public static Account parseAccount(String jsonString) throws ErrorMsgException {
        Account account = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if ("0".equals(jsonObject.optString("error_code"))) {
                JSONObject rootJson = jsonObject.optJSONObject("data");
                if (rootJson != null) {
                    account = new Account();
                    int vip = rootJson.optInt("vipFlag");
                    account.setVip(vip);
                    JSONObject userJson = rootJson.getJSONObject("user");
                    if (userJson != null) {
                        int uid = userJson.optInt("id");
                        String nickname = userJson.optString("nickName");
                        String logo = userJson.optString("logo");
                        int level = userJson.optInt("level");
                        String idSign = userJson.optString("idSign");
                        account.setUid(uid);
                        account.setNickName(nickname);
                        account.setHeadUrl(logo);
                        account.setLevel(level);
                        account.setIdSign(idSign);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return account;
    }

    /*解析账号数据*/
    public static Account parseUserAccount(String jsonString) throws ErrorMsgException {
        // Reads the same "userInfo" shape as `parseUserInfo` but builds an `Account`, taking the
        // head image URL from "headBg". Null is returned when "code" is not "0" or "userInfo" is
        // absent.
        Account account = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if ("0".equals(jsonObject.optString("code"))) {
                JSONObject rootJson = jsonObject.optJSONObject("userInfo");
                if (rootJson != null) {
                    account = new Account();
                    int uid = rootJson.optInt("id");
                    String userName = rootJson.optString("name");
                    String password = rootJson.optString("password");
                    String nickname = rootJson.optString("nickName");
                    String logo = rootJson.optString("headBg");
                    int level = rootJson.optInt("level");
                    account.setUid(uid);
                    account.setUserName(userName);
                    account.setPassword(password);
                    account.setNickName(nickname);
                    account.setHeadUrl(logo);
                    account.setLevel(level);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return account;
    }

    public static BookInfo parseBookInfo(String jsonString) throws ErrorMsgException {
        BookInfo bookInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // With code "0", a missing "data" object throws and becomes an `ErrorMsgException`;
            // with any other code the result is null.
            if ("0".equals(jsonObject.optString("code"))) {
                JSONObject rootJson = jsonObject.getJSONObject("data");
                bookInfo = new BookInfo();
                bookInfo.setBookId(rootJson.optString("bookId"));
                bookInfo.setBookName(rootJson.optString("bookName"));
                bookInfo.setBrief(rootJson.optString("brief"));
                bookInfo.setShortBrief(rootJson.optString("shortbrief"));
                bookInfo.setChapterCount(rootJson.optInt("chapterCount"));
                bookInfo.setCover(rootJson.optString("cover"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return bookInfo;
    }

    public static int parseAutoBuyStatus(String jsonString) throws ErrorMsgException {
        // The value 2 doubles as the fallback for a non-"0" code and for a missing "autobuy". For
        // example, {"error_code":0,"autobuy":1} gives 1, while {"error_code":"5"} gives 2, so
        // callers cannot tell the cases apart.
        int status = 2;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.optString("error_code");
            if ("0".equals(code)) {
                status = jsonObject.optInt("autobuy", 2);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return status;
    }

    /**
     * Makes the same check as `isResultOk`, but wraps malformed JSON in `ErrorMsgException`
     * instead of passing `JSONException` through.
     */
    public static boolean parseSuccessFlag(String jsonString) throws ErrorMsgException {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.optString("error_code");
            if ("0".equals(code)) {
                result = true;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return result;
    }

    public static List<BookUpdateInfo> parseSyncBooks(String jsonString) throws ErrorMsgException {
        List<BookUpdateInfo> updateInfos = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.optString("code");
            if (!"0".equals(code)) {
                // This exception is not a `JSONException`, so it escapes the catch below and
                // reaches the caller.
                throw new ErrorMsgException("同步失败");
            }
            JSONArray jsonArray = jsonObject.optJSONArray("books");
            // Missing or empty "books" gives null rather than an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                updateInfos = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    BookUpdateInfo updateInfo = new BookUpdateInfo();
                    updateInfo.setBookId(jsonObject1.optString("bid"));
                    int flag = jsonObject1.optInt("vipFlag", 0);
                    updateInfo.setVipFlag(flag);
                    updateInfo.setCopyRightTime(jsonObject1.optString("copyRightTime"));
                    updateInfo.setNtime(jsonObject1.optString("ntime"));
                    updateInfo.setNewCount(jsonObject1.optInt("newCount"));
                    updateInfos.add(updateInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateInfos;
    }

    /**
     * Reads the order fields from the top level with no status check. `parsedInfo` is published
     * only after every setter has run, so a parse failure yields null and never a half-filled
     * order. A missing "price" becomes NaN through `optDouble`.
     */
    public static OrderInfo parseOrderInfo(String result) {
        OrderInfo orderInfo = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                OrderInfo parsedInfo = new OrderInfo();
                JSONObject payResultJson = new JSONObject(result);
                parsedInfo.setPayment(payResultJson.optString("payment"));
                parsedInfo.setSubject(payResultJson.optString("subject"));
                parsedInfo.setOrderNo(payResultJson.optString("orderNo"));
                parsedInfo.setPrice(payResultJson.optDouble("price"));
                parsedInfo.setNotifyUrl(payResultJson.optString("notifyUrl"));
                parsedInfo.setTimeOut(payResultJson.optString("timeOut"));
                parsedInfo.setDescription(payResultJson.optString("description"));
                parsedInfo.setSuccRespUrl(payResultJson.optString("succRespUrl"));
                parsedInfo.setOrderParam(payResultJson.optString("orderParam"));
                orderInfo = parsedInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderInfo;
    }

    public static PluginInfo parsePluginInfo(String result) throws ErrorMsgException {
        // The raw reply is logged before parsing.
        AppLog.log("JSONHandle", "parserPlugin: " + result);
        PluginInfo pluginInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("error_code");
            // A non-"0" code and a JSON error raise the same message, so callers cannot tell them
            // apart. A missing "data" object returns null.
            if (!"0".equals(code)) {
                throw new ErrorMsgException("获取插件信息失败");
            }
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                pluginInfo = new PluginInfo();
                pluginInfo.setType(dataJson.optString("type"));
                pluginInfo.setMd5(dataJson.optString("md5"));
                pluginInfo.setName(dataJson.optString("name"));
                pluginInfo.setVcode(dataJson.optInt("vcode"));
                pluginInfo.setVname(dataJson.optString("vname"));
                pluginInfo.setSize(dataJson.optLong("size"));
                pluginInfo.setDurl(dataJson.optString("durl"));
                pluginInfo.setIconUrl(dataJson.optString("icon"));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            throw new ErrorMsgException("获取插件信息失败");
        }
        return pluginInfo;
    }

    public static ExitAlertItem parseExitAlert(String result) throws ErrorMsgException {
        AppLog.log("JSONHandle", "parserExitAlert: " + result);
        ExitAlertItem exitAlertItem = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("error_code");
            if (!"0".equals(code)) {
                throw new ErrorMsgException("获取信息失败");
            }
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                exitAlertItem = new ExitAlertItem();
                // Copies the status string, which here is always "0", onto the item. The URL for
                // the OK button is read from "okUrl".
                exitAlertItem.setCode(code);
                exitAlertItem.setTitle(dataJson.optString("title"));
                exitAlertItem.setContent(dataJson.optString("content"));
                exitAlertItem.setContentUrl(dataJson.optString("contentUrl"));
                exitAlertItem.setOkTxt(dataJson.optString("okTxt"));
                exitAlertItem.setRurl(dataJson.optString("okUrl"));
                exitAlertItem.setType(dataJson.optString("type"));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            throw new ErrorMsgException("获取信息失败");
        }
        return exitAlertItem;
    }

    /**
     * Unlike the other parsers, this method checks "code", and it returns an info object even when
     * "chapters" is absent. The id list is set only when action is "2"; for any other action it
     * stays unset.
     */
    public static ChapterAdInfo parseChapterAd(String result) throws ErrorMsgException {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            if (!"0".equals(code)) {
                throw new ErrorMsgException("获取信息失败");
            }
            ChapterAdInfo chapterAdInfo = new ChapterAdInfo();
            String action = jsonObject.optString("action");
            chapterAdInfo.setAction(action);
            JSONArray dataJson = jsonObject.optJSONArray("chapters");
            if (dataJson != null && !TextUtils.isEmpty(action)) {
                if (action.equals("2")) {
                    List<String> chapterIds = new ArrayList<>();
                    for (int i = 0; i < dataJson.length(); i++) {
                        // Each entry is itself a JSON array, or text holding one. `getString`
                        // yields its JSON text, which is parsed again and its first element taken.
                        // For example, [["123","x"],["456"]] gives ids "123" and "456".
                        String content = dataJson.getString(i);
                        JSONArray array = new JSONArray(content);
                        String id = array.optString(0);
                        chapterIds.add(id);
                    }
                    chapterAdInfo.setChapters(chapterIds);
                }
            }
            return chapterAdInfo;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            throw new ErrorMsgException("获取信息失败");
        }
    }

    /**
     * Gson maps the whole reply, and only the inner data is returned, and only when "error_code"
     * equals "0"; otherwise the result is null.
     */
    public static SignInData parseSignIn(String result) {
        BaseSignInData baseSignInData = GsonUtils.fromJson(result, BaseSignInData.class);
        if (baseSignInData != null && baseSignInData.getError_code().equals("0")) {
            return baseSignInData.getData();
        }
        return null;
    }

    /**
     * Same pattern as `parseSignIn`, but checks the bean's code and returns the list of ranked
     * books.
     */
    public static List<RankBookInfo> parseRanking(String result) {
        RankingBean rankingBean = GsonUtils.fromJson(result, RankingBean.class);
        if (rankingBean != null && rankingBean.getCode().equals("0")) {
            return rankingBean.getData();
        }
        return null;
    }
}
