/*
 * Hosts a bridged web view in a screen with a custom title bar and progress bar, and reacts to
 * page events reported back through IWebViewState. onCreate hooks the web client, the chrome
 * client and AmcAction to this activity as their listener. onResume then loads the "url" intent
 * extra only when it differs from the URL loaded last, so returning to the screen does not reload
 * the page. Page callbacks update currentPageState, the progress bar, the title and a close
 * action, and page requests reconfigure the title bar and its menu. WebSocket messages and scan
 * results are pushed into the page through AmcAction.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.R;
import com.jalvivik.aframework.base.activity.BaseActivity;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amc_hybrid.action.AmcAction;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebChromeClient;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebView;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebViewClient;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.IWebViewState;
import com.jalvivik.aframework.vendor.amc_hybrid.titlebar.TitleBarMenuItem;
import com.jalvivik.aframework.vendor.msg.WebSocketClientManager;
import com.jalvivik.aframework.widget.titleBar.AmcTitleBar;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.jaeger.library.StatusBarUtil;

import java.util.List;

/**
 * webviewActivity
 */
public class HybridActivity extends BaseActivity implements IWebViewState, WebSocketClientManager.OnMessageListener {

    //S===============================常量===================================================================
    //白色字体
    private static final String DEFAULT_TEXT_COLOR = "#ffffff";

    //初始状态未0
    private static final int PAGE_STATE_START = 0;
    //加载中状态为1
    private static final int PAGE_STATE_LOADING = 1;
    //加载完成状态为2
    private static final int PAGE_STATE_COMPLETE = 2;
    //加载失败状态为3
    private static final int PAGE_STATE_FAILD = 3;

    //标题栏不存在
    private static final int TITLEBAR_GONE = 0;
    //标题存在
    private static final int TITLEBAR_VISIBLE = 1;

    //E===============================常量===================================================================

    //S==============================控件====================================================================
    //自定义标题栏
    AmcTitleBar mTitleBar;
    //webview
    AmcWebView mAmcWebView;
    //加载进度条
    ProgressBar mProgressBar;
    //E==============================控件====================================================================

    //S==============================变量====================================================================
    //标题栏默认背景色
    private String defaultTitleBarBackgroundColor = null;
    //默认是初始状态
    private int currentPageState = PAGE_STATE_START;
    /**
     * Set once the close action has been added, so onPageFinished adds it at most once for each
     * activity instance.
     */
    boolean isShowClose = false;

    private AmcAction mAmcAction;

    /**
     * URL last passed to loadUrl from onResume; it starts empty, so the first non-blank intent URL
     * always differs and gets loaded.
     */
    private String curUrl = "";

    /**
     * 标题栏菜单弹出框
     */
    private PopupMenu mActionPopupMenu;

    /**
     * 菜单列表
     */
    private List<TitleBarMenuItem> mMenuItems;

    /**
     * Set by onNewIntent; the next onPageFinished clears the web history and resets this flag, so
     * back navigation cannot return to pages of the earlier URL.
     */
    private boolean isNewOpen = false;
    //E==============================变量====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid);

        // Registered here and removed in onDestroy, so socket messages reach this activity from
        // creation until destruction.
        WebSocketClientManager.getInstance().addListener(this);

        //获取webview
        mTitleBar = findViewById(R.id.hybridTitleBar);
        mProgressBar = findViewById(R.id.progress);

        mAmcWebView = findViewById(R.id.webview);
        // 与js交互
        AmcWebViewClient amcWebViewClient = new AmcWebViewClient(mAmcWebView, this);
        // Both clients report page events back to this activity, which updates the page state,
        // progress bar and title bar from them.
        amcWebViewClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebViewClient(amcWebViewClient);
        AmcWebChromeClient amcWebChromeClient = new AmcWebChromeClient(this);
        amcWebChromeClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebChromeClient(amcWebChromeClient);
        // AmcAction also gets this activity as its state listener, and it is the path used later
        // to push socket messages and scan results into the page.
        initHybrid();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // With no color from the intent, the status bar and title bar use the primary color with
        // white text; otherwise only the status bar takes the given color.
        if (StringUtil.isBlank(defaultTitleBarBackgroundColor)) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.res_primary), 0);
            mTitleBar.setColor(getResources().getColor(R.color.res_primary), getResources().getColor(R.color.res_white));
        } else {
            StatusBarUtil.setColor(this, Color.parseColor(defaultTitleBarBackgroundColor), 0);
        }

        mTitleBar.setLeftText("返回");
        mTitleBar.setLeftImageResource(R.drawable.title_bar_left_arrows);
        // The left button goes back through web history first and only leaves the screen when
        // there is none left; see onBackClick.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    /**
     * 初始化混合开发
     */
    private void initHybrid() {
        mAmcAction = new AmcAction(this, mAmcWebView);
        mAmcAction.setOnWebViewStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: a blank URL marks the page as failed and loads nothing, and an
        // unchanged URL is skipped so the page already shown is kept.
        String url = getIntent().getStringExtra("url");
        if (StringUtil.isBlank(url)) {
            currentPageState = PAGE_STATE_FAILD;
        } else if (!curUrl.equals(url)) {
            String color = getIntent().getStringExtra("titleBarBackgroundColor");
            // A missing color keeps the previous value, so a color from an earlier intent stays in
            // effect for the new URL.
            if (!StringUtil.isBlank(color)) defaultTitleBarBackgroundColor = color;
            curUrl = url;
            initTitle();
            //加载url
            mAmcWebView.loadUrl(url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the next onResume read the new url extra; otherwise
        // getIntent would still return the first intent.
        setIntent(intent);
        isNewOpen = true;
    }

    @Override
    protected void onDestroy() {
        WebSocketClientManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Adds title bar actions for the items. A single item becomes a direct action with its own
     * text and icon. Any other count, including an empty list, becomes one more button that opens
     * a popup listing every item. A null list adds nothing. Nothing here removes actions added by
     * an earlier call.
     */
    public void initMenus(List<TitleBarMenuItem> titleBarMenuItems) {
        this.mMenuItems = titleBarMenuItems;

        if (mMenuItems != null) {
            if (mMenuItems.size() == 1) {
                final TitleBarMenuItem menuItem = mMenuItems.get(0);
                AmcTitleBar.Action action = new AmcTitleBar.Action() {
                    @Override
                    public String getText() {
                        return menuItem.getTitle();
                    }

                    @Override
                    public int getDrawable() {
                        // The icon is looked up by name among drawables and falls back to the more
                        // icon; see getResource.
                        return getResource(HybridActivity.this, menuItem.getIconName());
                    }

                    @Override
                    public void performAction(View view) {
                        onMenuClick(menuItem);
                    }
                };
                mTitleBar.addAction(action);
            } else {
                final AmcTitleBar.Action action = new AmcTitleBar.Action() {
                    @Override
                    public String getText() {
                        return null;
                    }

                    @Override
                    public int getDrawable() {
                        return R.drawable.title_bar_more;
                    }

                    @Override
                    public void performAction(View view) {
                        // mActionPopupMenu is assigned just below, before this action can be
                        // clicked.
                        mActionPopupMenu.show();
                    }
                };
                mTitleBar.addAction(action);
                // The popup is anchored to the view the title bar made for this action, so it is
                // looked up only after addAction.
                mActionPopupMenu = new PopupMenu(this, mTitleBar.getViewByAction(action));
                mActionPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        TitleBarMenuItem menuItem = null;
                        // Popup entries use the menu item id as their item id, so the click is
                        // mapped back by id; with duplicate ids the first matching item wins.
                        for (TitleBarMenuItem titleBarMenuItem : mMenuItems) {
                            if (titleBarMenuItem.getId() == item.getItemId()) {
                                menuItem = titleBarMenuItem;
                                break;
                            }
                        }

                        if (menuItem != null) {
                            onMenuClick(menuItem);
                        }
                        return false;
                    }
                });

                for (TitleBarMenuItem menuItem : mMenuItems) {
                    mActionPopupMenu.getMenu().add(0, menuItem.getId(), 0 , menuItem.getTitle());
                }
            }
        }
    }

    /**
     * Resolves a drawable id by name in this app's package. getIdentifier returns 0 for an unknown
     * name, which falls back to the more icon. For example, a name with no matching drawable gives
     * R.drawable.title_bar_more.
     */
    private static int getResource(Context context, String imageName) {
        int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (resId == 0) {
            resId = R.drawable.title_bar_more;
        }

        return resId;
    }

    //S===================================回调=========================================================
    @Override
    public void onPageStart(WebView view, String url) {
        // Page state moves to loading here, to complete on finish and to failed on error, and each
        // progress update sets it to loading again.
        currentPageState = PAGE_STATE_LOADING;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        currentPageState = PAGE_STATE_COMPLETE;
        // After a new intent, the first finished page drops the history, so back presses do not
        // return to pages opened for the earlier URL.
        if (isNewOpen) {
            mAmcWebView.clearHistory();
            isNewOpen = false;
        }
        // More than one history entry means the page has navigated inside the web view. A close
        // action is then put first in the title bar so the user can leave at once, and isShowClose
        // keeps it from being added twice.
        if (view.copyBackForwardList().getSize() > 1 && !isShowClose) {
            mTitleBar.addActionFirstIndex(new AmcTitleBar.Action() {
                @Override
                public String getText() {
                    return "关闭";
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View view) {
                    onCloseClick();
                }
            });
            isShowClose = true;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Every update sets the state to loading, even at 100; progress 100 hides the bar and any
        // lower value shows it.
        currentPageState = PAGE_STATE_LOADING;
        if (mProgressBar != null) {
            mProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                mProgressBar.setProgress(100);
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(newProgress);
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageError(WebView view, int errorCode) {
        currentPageState = PAGE_STATE_FAILD;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title comes from the chrome client's onReceivedTitle, so it follows the page's
        // document title.
        mTitleBar.setTitle(title);
    }

    /**
     * Applies a title bar request from the page. Any state other than TITLEBAR_VISIBLE hides the
     * bar, and a non-blank color is applied to the status bar and the title bar, with white text.
     */
    @Override
    public void onSetTitleBar(int titleBarState, String titleBarColor, String menus) {
        if (titleBarState == TITLEBAR_VISIBLE) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }

        if (!StringUtil.isBlank(titleBarColor)) {
            // Color.parseColor throws IllegalArgumentException for an unparsable color; the
            // exception is caught and the previous colors stay.
            try {
                StatusBarUtil.setColor(this, Color.parseColor(titleBarColor), 0);
                mTitleBar.setColor(titleBarColor, DEFAULT_TEXT_COLOR);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        List<TitleBarMenuItem> menuItemList = null;
        // menus is parsed as a JSON array of TitleBarMenuItem. A malformed string is caught, and a
        // null result skips initMenus. An empty array "[]" still reaches initMenus and adds the
        // more button with an empty popup.
        try {
            menuItemList = JSON.parseArray(menus, TitleBarMenuItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (menuItemList != null) {
            initMenus(menuItemList);
        }
    }
    //E===================================回调=========================================================

    //S==============================================js回调============================================
    /**
     * 点击返回
     * 如果可以返回就返回
     * 不能返回,就通过退栈返回
     */
    public void onBackClick() {
        // Steps back through web history while it can; on the first page it clears the history and
        // lets the activity handle back as usual.
        if (mAmcWebView.canGoBack()) {
            mAmcWebView.goBack();
        } else {
            mAmcWebView.clearHistory();
            onBackPressed();
        }
    }

    /**
     * Leaves through the activity's back handling at once, whatever the web history holds, unlike
     * onBackClick.
     */
    public void onCloseClick() {
        onBackPressed();
    }

    /**
     * 点击菜单
     */
    public void onMenuClick(TitleBarMenuItem menuItem) {
        // Sends the tapped item, serialized as JSON, to the page's AMC_MENU_CLICK handler; the
        // page's reply is ignored.
        mAmcWebView.callHandler("AMC_MENU_CLICK", JSON.toJSONString(menuItem), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }
    //E==============================================js回调============================================

    /**
     * webSocket消息通知
     * @param type     消息类型
     * @param jsonObject
     */
    @Override
    public void onMessageRecived(final int type, final JSONObject jsonObject) {
        // WebView calls must run on the UI thread, so the page call is posted there. The payload
        // carries the type as a string and the message JSON as a string; for example, type 3 gives
        // {"type":"3","msg":"{...}"}.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                obj.put("type", "" + type);
                obj.put("msg", jsonObject.toJSONString());
                mAmcAction.doWebAction("AMC_MESSAGE", obj.toJSONString());
            }
        });
    }

    /**
     * 接收扫码结果
     * @param event
     */
    @Override
    public void onReceiveMessageEvent(FragmentParam event) {
        // Only events of type -2 whose request is AMC_HYBRID are handled; the event's success
        // string names the page action, and qrCode is passed as its data.
        super.onReceiveMessageEvent(event);
        if (event.getType() == -2) {
            if (event.getString("request").equals("AMC_HYBRID")) {
                mAmcAction.doWebAction(event.getString("success"), event.getString("qrCode"));
            }
        }
    }
}
