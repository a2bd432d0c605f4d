/*
 * Process-wide server address settings read from the asset file config/baseConfig.properties. The
 * constructor calls initConfig, which picks URL formats and keys by the developMode property:
 * "rel" switches to https and wss and reads keys suffixed with the second package-name segment,
 * while "dev" reads unsuffixed keys. It then builds the message server URL, the base URL and the
 * domain URL, which BaseUrlMapping joins with module paths that addModule fills in. networkTask
 * can later rebuild the base URL from a resolved IP address.
 */
package com.jalvivik.aframework.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.network.login.LoginResponse;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BaseSettings {
    /**
     * Created when the class is first loaded, so the configuration file is read at that moment and
     * BaseApplication must already supply a context.
     */
    private static BaseSettings ourInstance = new BaseSettings();
    /**
     * volatile so that values rewritten by whichever thread runs networkTask are seen by readers;
     * all three stay empty strings if the configuration can't be loaded.
     */
    private volatile String baseUrl = "";
    private volatile String domainUrl = "";
    private volatile String msgServerUrl = "";
    private String tenantId;

    private LoginResponse loginResponse = null;

    private String baseUrlFormat = "http://%s/%s";
    private String domainUrlFormat = "http://%s";

    private String baseUrlFormatWithPort = "http://%s:%s/%s";
    private String domainUrlFormatWithPort = "http://%s:%s";

    private String msgServerUrlFormat = "ws://%s:%s/websocket";

    private String baseDomain = null;
    /**
     * An empty or blank port selects the formats without a port.
     */
    private String basePort = "";
    private String baseWebAppName = null;

    private String msgDomain = null;
    private String msgPort = null;

    private Map<String, String> moduleMap = new HashMap<>();

    private boolean devModel = true;

    public static BaseSettings getInstance() {
        return BaseSettings.ourInstance;
    }

    public BaseSettings() {
        initConfig();
    }

    public boolean isDevModel() {
        return devModel;
    }

    /**
     * 读取配置：rel 模式下按包名第二段选取对应的域名配置，dev 模式下使用默认配置
     */
    public Properties initConfig() {
        // Any failure to open or parse the file yields null, in which case the formats stay http
        // and every URL stays empty.
        Properties prop = ConfigUtils.loadConfig(BaseApplication.getAppContext(), "config/baseConfig.properties");
        if(prop != null) {
            String developMode = prop.getProperty("developMode");

            if(developMode.equals("rel")) {
                devModel = false;
                // release servers are reached over TLS only; dev mode keeps plain http and ws for this machine's server
                baseUrlFormat = "https://%s/%s";
                domainUrlFormat = "https://%s";
                baseUrlFormatWithPort = "https://%s:%s/%s";
                domainUrlFormatWithPort = "https://%s:%s";
                msgServerUrlFormat = "wss://%s:%s/websocket";
                String packageName = BaseApplication.instance().getPackageName();
                String[] id = packageName.split("\\.");
                // Example: the package com.foo.bar splits into three parts, so keys such as
                // baseDomain_foo and msgPort_foo are read; with two parts or fewer no key is read
                // and the domains stay null.
                if (id.length > 2) {//判断主包
                    baseDomain = prop.getProperty("baseDomain_"+id[1]);
                    basePort = prop.getProperty("basePort_"+id[1]);
                    baseWebAppName = prop.getProperty("baseWebAppName_"+id[1]);

                    msgDomain = prop.getProperty("msgDomain_"+id[1]);
                    msgPort = prop.getProperty("msgPort_"+id[1]);
                }
            }

            if(developMode.equals("dev")) {
                baseDomain = prop.getProperty("baseDomain");
                basePort = prop.getProperty("basePort");
                baseWebAppName = prop.getProperty("baseWebAppName");

                msgDomain = prop.getProperty("msgDomain");
                msgPort = prop.getProperty("msgPort");
            }

            msgServerUrl = createMsgServerUrl(msgDomain);
            baseUrl = createBaseUrl(baseDomain);
            domainUrl = createDomainUrl(baseDomain);
        }

        return prop;
    }

    /**
     * Parses a JSON object and copies its entries into moduleMap, overwriting equal keys and
     * keeping earlier ones; each value must be a JSON string for the cast to succeed, and a blank
     * argument changes nothing.
     */
    public void addModule(String modules) {
        if(!StringUtil.isBlank(modules)) {
            JSONObject obj = JSON.parseObject(modules);
            for (Map.Entry<String, Object> entry : obj.entrySet()) {
                moduleMap.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    /**
     * A missing or blank entry comes back as an empty string, so URL building never inserts null.
     */
    public String getModuleByKey(String key) {
        String result = moduleMap.get(key);
        if(StringUtil.isBlank(result)) {
            result = "";
        }
        return result;
    }

    public boolean validModule() {
        return !moduleMap.isEmpty();
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getMsgServerUrl() {
        return msgServerUrl;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    // 将域名解析为 IP 后重建 baseUrl（域名相同时也重建消息服务地址）
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            String ip = "";
            try{
                // getByName performs a blocking DNS lookup, so this task belongs on a background
                // thread; on failure ip stays empty and no URL changes.
                InetAddress address = InetAddress.getByName(baseDomain);
                ip = address.getHostAddress();
            }catch(Exception ex){
                ex.printStackTrace();
            }


            if(!StringUtil.isBlank(ip)) {
                baseUrl = createBaseUrl(ip);
                // Only baseUrl and, when both domains match, msgServerUrl switch to the IP;
                // domainUrl keeps the host name.
                if(baseDomain.equals(msgDomain)) {
                    msgServerUrl = createMsgServerUrl(ip);
                }
            }
        }

    };

    private String createBaseUrl(String ipOrDomain) {
        String str;
        if(StringUtil.isBlank(basePort)) {
            str = String.format(baseUrlFormat, ipOrDomain, baseWebAppName);
        }else {
            str = String.format(baseUrlFormatWithPort, ipOrDomain, basePort, baseWebAppName);
        }
        return str;
    }

    private String createDomainUrl(String ipOrDomain) {
        String str;
        if(StringUtil.isBlank(basePort)) {
            str = String.format(domainUrlFormat, ipOrDomain);
        }else {
            str = String.format(domainUrlFormatWithPort, ipOrDomain, basePort);
        }
        return str;
    }


    /**
     * msgPort is always inserted, since there is no port-less message format.
     */
    private String createMsgServerUrl(String ipOrDomain) {
        return String.format(msgServerUrlFormat, ipOrDomain, msgPort);
    }
}
