/*
 * Lists the server endpoints the reader API calls. Each constant holds a method name, a path
 * appended to the root URL, and a caching flag taken from Cache. RequestInfo joins the method name
 * and path into the cache key and the path into the full URL, and falls back to this flag because
 * its own cacheMode is never set. Only GET_TASK_CENTER uses USE_CACHE; every other constant goes
 * to the network each time and is never saved. Some paths carry a "/v585" prefix and others do
 * not, so the prefix is part of each path rather than added elsewhere.
 */
package com.ixneren.readerapi.network.url;

/**
 * 网页的后缀
 * 所有的请求类型
 */
public enum WebParamaters {

    /*任务接口 start*/
    //使用,签到任务
    GET_TASK_MENU("getTaskMenu", "/task/menu", Cache.NO_CACHE),
    //使用，积分明细
    GET_TASK_LIST("getTaskList", "/task/list", Cache.NO_CACHE),
    //使用，签到任务
    GET_TASK_CENTER("getTaskCenter", "/task/center", Cache.USE_CACHE),
    //使用，签到任务
    GET_TASK_REWARD("getTaskReward", "/task/reward", Cache.NO_CACHE),
    //使用，加入书架
    ADD_BOOK_SHELF_TASK("addBookShelfTask", "/task/bookshelf", Cache.NO_CACHE),
    //使用，修改书籍设置
    CHANGE_CONFIG_TASK("changeConfigTask", "/task/changeConfig", Cache.NO_CACHE),
    //使用，增加阅读时长
    ADD_READER_TIME_TASK("addReaderTimeTask", "/task/readTime", Cache.NO_CACHE),
    //使用，初始化
    GET_RED_DOT_TASK("getRedDotTask", "/state/init", Cache.NO_CACHE),
    //使用，刷新
    GET_REFRESH_TASK("getRefreshTask", "/task/refresh", Cache.NO_CACHE),
    /*任务接口 end*/

    /*书城接口 start*/

    //使用，排行标题
    GET_RANK_TITLES("getRankTitles", "/bookmall/rankingTitle", Cache.NO_CACHE),
    //使用，排行内容列表
    GET_RANK_CONTENT("getRankContent", "/bookmall/rankingContent", Cache.NO_CACHE),

    //使用，搜索实况上的关键词
    GET_SEARCH_ONLINE("getSearchOnline", "/bookmall/listEveryOneSearch", Cache.NO_CACHE),
    //使用，搜索热词排行10本数据
    GET_SEARCH_HOT_TOP("getSearchHotTop", "/bookmall/searchHotBook10", Cache.NO_CACHE),
    //使用，搜索词关键字联想
    GET_SEARCH_KEY_LIST("getSearchKeyList", "/v585/bookmall/search/association", Cache.NO_CACHE),
    //使用，根据书名检索书籍
    GET_SEARCH_KEYWORDS("getSearchKeywords", "/bookmall/search580", Cache.NO_CACHE),

    //支付中心
    GET_PAY_RECHARGE("getPayType", "/v585/paycenter", Cache.NO_CACHE),
    /**
     * Both are NO_CACHE, so NetworkManager skips the cache lookup and always requests them from
     * the network.
     */
    GET_MY_VIP("getMyVip", "/v585/vip/index", Cache.NO_CACHE),
    BUY_MY_VIP("buyMyVip", "/v585/vip/vipPay", Cache.NO_CACHE),

    //支付，支付宝支付逻辑
    //使用，获取支付宝的支付信息
    GET_ALIPAY("getAlipayPay", "/alipay/orderSdk", Cache.NO_CACHE),
    //使用，获取支付宝的支付结果
    GET_ALIPAY_RESULT("getAlipayResult", "/alipay/isSuccess", Cache.NO_CACHE),

    //支付，微信支付逻辑
    //使用，获取微信的预支付Id
    GET_WX_Pay("getWXPay", "/wx/orderSdk", Cache.NO_CACHE),
    //使用，获取其他支付内容
    GET_OTHER_PAY("getOtherPay", "/ltdx/order_585", Cache.NO_CACHE),
    //使用，获取微信的支付结果
    GET_WX_RESULT("getWXResult", "/wx/isSuccess", Cache.NO_CACHE),

    //我的充值消费记录
    //使用，获取充值消费详情
    GET_RECHARGE_RECORD("getRechargeRecord", "/v585/user/recharge", Cache.NO_CACHE),
    //使用，获取消费详情
    GET_CONSUME_RECORD("getConsumeRecord", "/v585/user/consume", Cache.NO_CACHE),

    //使用，获取购买章节的信息，价格等，有优惠券
    GET_BUY_CHAPTER("getBuyChapter", "/v585/pay/paySingle", Cache.NO_CACHE),

    //使用，用户确认购买章节
    BUY_CHAPTER("buyChapter", "/v585/pay/orderPay", Cache.NO_CACHE),

    //使用，获取批量购买信息
    GET_BATCH_CHAPTER("getBatchChapter", "/v585/pay/toPayBatch", Cache.NO_CACHE),

    //使用，获取用户的不同类型货币的金额
    GET_USER_ACCOUNT("getUserAccount", "/v585/user/account", Cache.NO_CACHE),
    //账号校验
    //使用，获取用户头信息
    GET_SIMPLE_INFO("getSimpleInfo", "/v585/user/simpleInfo", Cache.NO_CACHE),
    //使用，获取用户详细信息
    GET_RECORDS_INFO("getRecordsInfo", "/v585/user/recordsInfo", Cache.NO_CACHE),
    //使用，获取排行榜上具体的列表内容
    GET_RANK_INFO("getRankInfo", "/v585/interface/queryRankList", Cache.NO_CACHE),
    //使用，获取书籍信息
    GET_BOOK_INFO("getBookInfo", "/v585/book/bookDetail", Cache.NO_CACHE),
    //获取分类信息
    GET_CATEGORY_INFO("getCategoryInfo", "/v585/bookmall/category", Cache.NO_CACHE),
    //获取分类的详细信息
    GET_CATEGORY_DETAIL_INFO("getCategoryDetailInfo", "/v585/bookmall/category/flphAjax", Cache.NO_CACHE),
    //获取分类搜索的详细信息
    GET_CATEGORY_SEARCH_INFO("getCategorySearchInfo", "/v585/bookmall/category/searchinit", Cache.NO_CACHE),

    //使用，获取注册信息
    GET_REGIST_GIFT("getRegistGift", "/v585/gift", Cache.NO_CACHE),
    //使用，获取领取的信息
    GET_AWARD_GIFT("getAwardGift", "/v585/gift/award", Cache.NO_CACHE),

    /*书城接口 end*/
    ;

    /**
     * First part of the string hashed into the cache key, so two constants with equal paths still
     * get distinct keys.
     */
    private String methodName;

    /**
     * Appended to the root URL in getFullUrl; for GET_TASK_CENTER the URL is the root plus
     * "/task/center", then the common params.
     */
    private String reqUrl;

    /**
     * Fixed at construction; RequestInfo.useCache reads it.
     */
    private boolean useCache;

    WebParamaters(String methodName, String reqUrl, Cache cache) {
        this.methodName = methodName;
        this.reqUrl = reqUrl;
        // Only USE_CACHE gives true; NO_CACHE and a null cache both give false.
        this.useCache = (Cache.USE_CACHE == cache ? true : false);
    }

    public String getMethodName() {
        return this.methodName;
    }

    public String getReqUrl() {
        return this.reqUrl;
    }

    public boolean useCache() {
        return this.useCache;
    }
}
