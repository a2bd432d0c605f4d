/*
 * Builds the absolute URLs the driver app calls on its server. Each public getter adds one fixed
 * path to a base read from the BaseSettings singleton. Most getters go through createResUrl, which
 * uses getBaseUrl(). The menu lookup goes through createAuthUrl, which joins the domain URL with
 * the module path registered under "auth". The base is read on every call rather than kept in a
 * constant, so a change made to BaseSettings after startup is seen by the next call.
 */
package com.bellevik.driver.constants;

import com.jalvivik.aframework.config.BaseSettings;

public class UrlMapping {

    /**
     * 修改密码
     *
     * @return url
     */
    public static String UPDATE_PASSWORD() {
        // ChangePwdFragment posts oldPwd, newPwd1 and newPwd2 to this address.
        return createResUrl("/login/resetPassword");
    }


    /**
     * 根据类型查询标签
     * String type：类型，必须；param可传参；
     * param: {"type": "citystation"}
     */
    public static String findTagByType() {
        // The "type" value picks which group of tags is returned; for example, "citystation"
        // selects station tags.
        return createResUrl("/tag/findTagByType");
    }

    /**
     * 根据key获取系统属性key获取系统属性
     * key：属性值key，必须；required = false
     */
    public static String findSystemPropertyByKey() {
        return createResUrl("/option/findSystemPropertyByKey");
    }

    /**
     * 根据keys获取系统属性
     * keys：属性值keys，必须；required = false
     */
    public static String findSystemPropertyByKeys() {
        return createResUrl("/option/findSystemPropertyByKeys");
    }

    /**
     * 根据key获取租客个性化参数（租客参数key-对事业部而言）
     * String key:租客参数key
     */
    public static String findTenantPropertyByKey() {
        // Unlike the system-property lookups above, these two read values set per tenant, keyed by
        // the tenant parameter key.
        return  createResUrl("/option/findTenantPropertyByKey");
    }

    /**
     * 根据key获取租客个性化参数（租客参数key-对事业部而言）
     * String[] keys：获取多个；required = true
     */
    public static String findTenantPropertyByKeys() {
        return createResUrl("/option/findTenantPropertyByKeys");
    }

    /**
     * 重点车辆定位
     */
    public static String UPDATE_DRIVER_LOCATION_FOR_MONITOR() {
        return createResUrl("/location/updateDriverLocationForMonitor");
    }

    /**
     * 查询司机信息
     */
    public static String QUERY_DRIVER_INFO() {
        return createResUrl("/newdriver/findDriverAllInfo");
    }

    /**
     * 退出登录
     */
    public static String LOGOUT() {
        return createResUrl("/login/loginout");
    }

    /**
     * 获取权限菜单
     */
    public static String FIND_USER_MENUS() {
        // This is the only getter here built on the auth module rather than the resource base URL,
        // so it moves with the "auth" module setting, not with getBaseUrl().
        return createAuthUrl("/auth/menu/findUserMenus");
    }

    /**
     * 根据出全国接单record_id查询紧急叫车信息
     * Find Promptly Order
     */
    public static String FIND_PROMPTLY_CQPC() {
        // The cqpc getters in this run and the cjc getters further down form two parallel sets
        // under different path prefixes. Several share an endpoint name, so the prefix alone
        // decides which service is called.
        return createResUrl("/cqpc/driving/findPromptlyByDrivingId_CQPC");
    }


    /**
     * 根据事业部code查询预约单
     * Find YY Order
     */
    public static String FIND_YY_CQPC() {
        return createResUrl("/cqpc/driving/findYYByDrivingId_CQPC");
    }

    /**
     * 根据录单ID和派单ID查询出全国真实派单的详细信息
     * Find Dispatch Order By OrderId of CQPC
     */
    public static String findValidByDrivingIdAndOrderId() {
        return createResUrl("/cqpc/dispatch/findValidByDrivingIdAndOrderId");
    }

    /**
     * 根据接单设置状态ID获取最顶部的等待执行中的派单信息
     * Find Valid Of CQPC
     */
    public static String findValidByDrivingIdForDriver() {
        return createResUrl("/cqpc/driving/findValidByDrivingIdForDriver");
    }

    /**
     * 司机开启"出全国"接单记录接口
     * Start To Listen CQPC
     */
    public static String startListenOrder_CQPC() {
        return createResUrl("/cqpc/driving/startListenOrder_CQPC");
    }

    /**
     * 出全国开启预约记录接口
     * 打开预约接单记录操作
     */
    public static String startYYRecord_CQPC() {
        return createResUrl("/cqpc/driving/startYYRecord_CQPC");
    }

    /**
     * 校验开启出全国预约接单记录
     * 判断是否常开运营（可预约）
     */
    public static String checkHasYYRecord_CQPC() {
        return createResUrl("/cqpc/driving/checkHasYYRecord_CQPC");
    }

    /**
     * 出全国检测是否在服务区
     * Check InService of CQPC
     */
    public static String checkInServiceArea_CQPC() {
        return createResUrl("/cqpc/driving/checkInServiceArea_CQPC");
    }

    /**
     * 出全国停止接单接口
     * Stop CQPC
     */
    public static String stop_CQPC() {
        return createResUrl("/cqpc/driving/stop_CQPC");
    }

    /**
     * Execuete 接机任务
     * 接机
     */
    public static String arriveFromLocal() {
        // Together, these four execute endpoints cover pick-up arrival, confirming the passenger
        // on board, arrival at the destination and offline payment. They sit under /dispatch
        // rather than under a cqpc or cjc prefix.
        return createResUrl("/dispatch/execute/arriveFromLocal");
    }

    /**
     * Execute 送机任务
     * 送机
     */
    public static String driverConfirmOnBoard() {
        return createResUrl("/dispatch/execute/driverConfirmOnBoard");
    }

    /**
     * Execute 送机到达任务
     * 送机到达
     */
    public static String arriveToLocal() {
        return createResUrl("/dispatch/execute/arriveToLocal");
    }

    /**
     * Execute 送机线下任务
     * 线下支付
     */
    public static String confirmPay() {
        return createResUrl("/dispatch/execute/confirmPay");
    }

    /**
     * 司机主动取消派单
     */
    public static String CQPC_driverCancelDispatch() {
        return createResUrl("/cqpc/dispatch/driverCancelDispatch");
    }

    /**
     * travelOrderManage列表（出全国 抢单）
     */
    public static String CQPC_travelOrderManage_findPageForDriverSnatch() {
        return createResUrl("/order/travelOrderManage/findCQPCPageForDriverSnatch");
    }

    /**
     * travelOrderManage列表（出全国 预约）
     */
    public static String CQPC_travelOrderManage_findSchedulePageForDriver() {
        return createResUrl("/order/travelOrderManage/findSchedulePageForDriver");
    }

    /**
     * 司机端-创建订单（出全国）
     */
    public static String driverCreate_CQPC() {
        return createResUrl("/cqpc/dispatch/driverCreate_CQPC");
    }

    /**
     * 根据派单ID查询单条详细记录
     */
    public static String CQPC_find_travelOrderByIdForDriver() {
        return createResUrl("/order/travelOrderManage/findByIdForDriver");
    }

    /**
     * 司机端：获取接单服务区-出全国
     * companyId, recordId两个参数
     */
    public static String CQPC_serviceArea_findByDriver() {
        return createResUrl("/cqpc/driving/findServiceArea_CQPC");
    }


    /**
     * 出租车-根据司机接单设置ID和派单ID查询真实派单的详情
     */
    public static String findValidByDrivingIdAndOrderId_CJC() {
        // This has the same endpoint name as findValidByDrivingIdAndOrderId but lives under /cjc,
        // so picking the wrong getter queries the other service's dispatch records.
        return createResUrl("/cjc/dispatch/findValidByDrivingIdAndOrderId");
    }

    /**
     * 出租车-根据接单设置状态ID获取等待执行中的派单
     */
    public static String findValidByDrivingIdForDriver_CJC() {
        return createResUrl("/cjc/driving/findValidByDrivingIdForDriver");
    }

    /**
     * 出租车-开启接单
     */
    public static String startListenOrder_CJC() {
        return createResUrl("/cjc/driving/startListenOrder_CJC");
    }

    /**
     * 出租车-开启预约接单
     */
    public static String startYYRecord_CJC() {
        return createResUrl("/cjc/driving/startYYRecord_CJC");
    }

    /**
     * 出租车-判断开启出租车预约接单状态
     */
    public static String checkHasYYRecord_CJC() {
        return createResUrl("/cjc/driving/checkHasYYRecord_CJC");
    }

    /**
     * 出租车-判断当前是否在服务区
     */
    public static String checkInServiceArea_CJC() {
        return createResUrl("/cjc/driving/checkInServiceArea_CJC");
    }

    /**
     * 出租车-给司机派班（全量查询）
     */
    public static String driving_findPaiBanForDriver_CJC() {
        return createResUrl("/cjc/driving/findPaiBanForDriver_CJC");
    }

    /**
     * 出租车-停止接单
     */
    public static String stop_CJC() {
        return createResUrl("/cjc/driving/stop_CJC");
    }

    /**
     * 出租车-根据录单ID查询紧急叫车信息
     */
    public static String findPromptlyByDrivingId_CJC() {
        return createResUrl("/cjc/driving/findPromptlyByDrivingId_CJC");
    }

    /**
     * 出租车-根据录单ID查询预约叫车信息
     */
    public static String findYYByDrivingId_CJC() {
        return createResUrl("/cjc/driving/findYYByDrivingId_CJC");
    }

    /**
     * 出租车-发送顾客信息（也是发出上车确认）
     */
    public static String driving_sendCustomer_CJC() {
        return createResUrl("/cjc/driving/sendCustomer_CJC");
    }

    /**
     * 出租车-停运/双班开启
     */
    public static String driving_enableCarry_CJC() {
        // enableCarry and disableCarry are paired switches on the same cjc driving path. The paths
        // have no _CJC suffix, unlike their neighbours.
        return createResUrl("/cjc/driving/enableCarry");
    }

    /**
     * 出租车-停运/双班关闭
     */
    public static String driving_disableCarry_CJC() {
        return createResUrl("/cjc/driving/disableCarry");
    }

    /**
     * 司机侧发起支付和改价申请、延时申请
     */
    public static String dispatch_requestForChange() {
        // One endpoint carries payment, price-change and delay requests. The kind of request is
        // told apart by what the caller sends, not by the URL.
        return createResUrl("/dispatch/dispatchChange/requestForChange");
    }

    /**
     * 司机获取派单并且保存实时位置信息 -出租车
     */
    public static String CJC_dispatch_confirmDispatches() {
        return createResUrl("/cjc/dispatch/confirmDispatches");
    }

    //url creator
    public static String createResUrl(String url) {
        // The parts are joined as plain strings, and every path in this class starts with "/", so
        // the base must not end with a slash, or the result holds "//".
        return BaseSettings.getInstance().getBaseUrl() + url;
    }

    //认证模块的url creator
    public static String createAuthUrl(String url) {
        // The three module creators share one pattern: domain URL, then the module path for a
        // fixed key, then the endpoint path. Only the key differs.
        return BaseSettings.getInstance().getDomainUrl() + BaseSettings.getInstance().getModuleByKey("auth") + url;
    }

    //支付模块的url creator
    public static String createPayUrl(String url) {
        // Uses the module path stored under the "pay" key of BaseSettings.
        return BaseSettings.getInstance().getDomainUrl() + BaseSettings.getInstance().getModuleByKey("pay") + url;
    }

    //商城模块的url creator
    public static String createShopUrl(String url) {
        // Uses the module path stored under the "shop" key of BaseSettings.
        return BaseSettings.getInstance().getDomainUrl() + BaseSettings.getInstance().getModuleByKey("shop") + url;
    }
}
