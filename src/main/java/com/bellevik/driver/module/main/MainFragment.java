/*
 * Runs the driver's main screen, which has a side drawer locked shut, a menu list loaded from the
 * server and a content frame that starts on the welcome fragment. onCreateView inflates the
 * layout, starts location upload, sets the push alias to the driver oid, marks the app online,
 * fills the drawer header and starts the menu query. onActivityCreated then hands that view to the
 * base class, and obtainData registers for transferred params and shows the welcome fragment.
 * Other screens drive this one through onTransferParam, which opens the drawer, jumps to fragments
 * or opens web pages. Menu taps pass through a version check in menuItemClick.
 */
package com.bellevik.driver.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevik.driver.MyApplication;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.fragment.ChangePwdFragment;
import com.bellevik.driver.module.cjc.CJCTaskExecuteFragment;
import com.bellevik.driver.module.cqpc.CqpcTaskExecuteFragment;
import com.bellevik.driver.module.welcome.WelcomFragment;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.driver.work.UploadDriverLocation;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.widget.auth_menu.LeftMenuAdapter;
import com.bellevik.res_framework.widget.auth_menu.MenuEntity;
import com.bellevik.res_framework.widget.auth_menu.MenuUtil;
import com.jalvivik.aframework.base.AppStatusConstant;
import com.jalvivik.aframework.base.AppStatusManager;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.base.fragment.ProgressFragmentEx;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.AppUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;
import com.jalvivik.aframework.vendor.msg.AntMsgUtil;
import com.jalvivik.aframework.vendor.version.VersionListener;
import com.jalvivik.aframework.vendor.version.VersionManager;
import com.jalvivik.aframework.widget.alert.AlertViewUtil;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;
import com.jalvivik.aframework.widget.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends ProgressFragmentEx {

    /**
     * Root view inflated in onCreateView and kept until onActivityCreated passes it to
     * setContentView; init, initMenus and the OPEN_MENU case all find their child views in it.
     */
    View view;
    DrawerLayout mDrawerLayout;
    private TextView userName;
    private TextView phoneNumber;

    private ListView mListView;
    private CircleImageView headImgView;

    /**
     * Set only when the menu query finishes. The adapter and the click handler share this list, so
     * a tapped list position is an index into it.
     */
    private List<MenuEntity> mLeftMenus;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The framework receives what the base class returns, and this
        // view is attached later through setContentView in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_main, null);
        // These three calls run each time the view is created, so a recreated view repeats the
        // location start, the alias and the online status.
        UploadDriverLocation.getInstance().start();
        AntMsgUtil.setAlias(Settings.getInstance().getDriver().getOid());
        AppStatusManager.getInstance().setAppStatus(AppStatusConstant.STATUS_ONLINE);
        init();
        // The loading view shown by queryMenus stays up until its finish callback builds the menu
        // list.
        queryMenus();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The inflated view is handed to the base class before its own onActivityCreated runs.
        setContentView(view);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        // The transfer-param listener is registered here, so onTransferParam can receive params
        // only after obtainData has run.
        setContentShown(true);
        setTransferParamListener();
        // replace swaps out any child already in content_frame, and the welcome fragment's class
        // name is used as the tag.
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame, new WelcomFragment(), WelcomFragment.class.getName()).commit();
    }

    private void init() {
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

        // Swiping cannot open the drawer; from code it is opened only by the OPEN_MENU case in
        // onTransferParam.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        userName = (TextView) view.findViewById(R.id.user_name);
        phoneNumber = (TextView) view.findViewById(R.id.phone_number);

        //此方法用来设置司机个人信息
        String name = Settings.getInstance().getDriver().getDriverName();
        userName.setText(name);
        String number = BaseSettings.getInstance().getLoginResponse().getLoginEntity().getUserName();
        // Masks the fourth to seventh characters of the login user name, e.g. "13812345678"
        // becomes "138****5678". A name shorter than 7 characters throws here.
        number = number.substring(0, 3) + "****" + number.substring(7);
        phoneNumber.setText(number);

        headImgView = (CircleImageView) view.findViewById(R.id.menu_head);
        // The 64 by 64 size is set before setHead loads the avatar into the view.
        headImgView.setImgHeight(64);
        headImgView.setImgWidth(64);
        CommonUtil.setHead(headImgView);
    }

    /**
     * The tapped entry acts only when it has a version and versionComparison of that version
     * against the installed version is at most 0. An entry with an empty or null version always
     * takes the else branch, which shows the update toast and starts a version check.
     */
    private void menuItemClick(int index) {
        if (!StringUtil.IsEmptyOrNullString(mLeftMenus.get(index).getVersion()) &&
                AppUtil.versionComparison(mLeftMenus.get(index).getVersion(), AppUtil.getVersion(getContext())) <= 0) {

            // Targets are tested in order. local, setting and share have empty branches, so
            // tapping them does nothing, and a target matching none of these strings does nothing
            // either.
            if (mLeftMenus.get(index).getUrlTarget().equals("pwd")) {
                // Each branch that acts is skipped when CommonUtil.isFastDoubleClick returns true.
                if (!CommonUtil.isFastDoubleClick()) {
                    Bundle bundle = new Bundle();
                    // Uses the same layoutId and fragmentName keys as the JUMP param built in
                    // jumpToTaskExecute, so jump gets the same bundle shape from both paths.
                    bundle.putInt("layoutId", getContainerResourcesId());
                    bundle.putString("fragmentName", ChangePwdFragment.class.getName());
                    jump(bundle);
                }
            } else if (mLeftMenus.get(index).getUrlTarget().equals("local")) {
            } else if (mLeftMenus.get(index).getUrlTarget().equals("logout")) {
                if (!CommonUtil.isFastDoubleClick()) {
                    MyApplication.instance().reLogin("loginOut");   // 退出当前用户
                }
            } else if (mLeftMenus.get(index).getUrlTarget().equals("setting")) {
            } else if (mLeftMenus.get(index).getUrlTarget().equals("share")) {
            } else if (mLeftMenus.get(index).getUrlTarget().equals("local_web")) {
                if (!CommonUtil.isFastDoubleClick()) {
                    jumpWeb("file:///android_asset" + mLeftMenus.get(index).getUrl().trim());
                }
            } else if (mLeftMenus.get(index).getUrlTarget().equals("web")) {
                if (!CommonUtil.isFastDoubleClick()) {
                    // Absolute http or https URLs are opened as they are, and any other url gets
                    // the domain URL put in front. The prefix test runs on the untrimmed url, and
                    // trimming happens only when the address is passed on.
                    if (mLeftMenus.get(index).getUrl().startsWith("http://") ||
                            mLeftMenus.get(index).getUrl().startsWith("https://")) {
                        jumpWeb(mLeftMenus.get(index).getUrl().trim());
                    } else {
                        jumpWeb(BaseSettings.getInstance().getDomainUrl() + mLeftMenus.get(index).getUrl().trim());
                    }
                }
            }
        } else {
            ToastUtil.show(getContext(),"当前版本已经不支持该功能，请及时更新程序！");
            // The listener ignores the check result, so what happens next is left to
            // VersionManager.
            VersionManager.checkVersion(getContext(),"driver" ,new VersionListener() {
                @Override
                public void onVersionCheckOver(boolean hasNewVersion) {
                }
            });
        }
    }


    private void initMenus() {
        // Reads the left-menu entries that the query in queryMenus has loaded.
        mLeftMenus = MenuUtil.getMenusByCode(getContext(), MenuEntity.LEFT_MENU);
        mListView = (ListView) view.findViewById(R.id.menu_list);
        mListView.setAdapter(new LeftMenuAdapter(getActivity(), mLeftMenus));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                menuItemClick(i);
            }
        });
    }

    @Override
    public void onTransferParam(FragmentParam param) {
        if (param != null) {
            switch (param.getType()) {
                // JUMP carries a bundle naming a fragment and container to jump to;
                // jumpToTaskExecute sends this same type back to this fragment.
                case TransferParameter.JUMP:
                    jump(param.toBundle());
                    break;
                case TransferParameter.OPEN_MENU:
                    // Opens the drawer on its left_menu panel.
                    LinearLayout menu = (LinearLayout) view.findViewById(R.id.left_menu);
                    mDrawerLayout.openDrawer(menu);
                    break;
                case TransferParameter.TURN_NOTICE:
                    // Opens the entry with sub-name my_news under the domain URL; unlike the
                    // appraisal case, this url is not trimmed.
                    jumpWeb(BaseSettings.getInstance().getDomainUrl() + MenuUtil.getMenuBySubName("my_news").getUrl());
                    break;
                case TransferParameter.JUMP_URL_DRIVER_APPRAISAL:
                    // Adds driverId set to the current driver's oid as a query parameter on the
                    // trimmed appraisal URL before opening it.
                    Map<String, String> params = new HashMap<>();
                    params.put("driverId", Settings.getInstance().getDriver().getOid());
                    String url = StringUtil.urlAddParams(BaseSettings.getInstance().getDomainUrl() + MenuUtil.getMenuBySubName("driver_appraisal").getUrl().trim(), params);
                    jumpWeb(url);
                    break;
                // JUMP_TO_TASK_EXECUTE offers a jump into the running task for a given service type.
                case TransferParameter.JUMP_TO_TASK_EXECUTE:
                    jumpToTaskExecute(param.getInteger("serviceType"), param.getString("tips"));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Every web target in this class, local asset or remote, opens in HybridActivity with the
     * address in the url extra.
     */
    private void jumpWeb(String url) {
        Intent intent = new Intent(getActivity(), HybridActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onReceiveMessageEvent(FragmentParam event) {
        super.onReceiveMessageEvent(event);
        // Type -1 carries a new photoId. It is stored on the driver held in Settings, and then
        // setHead reloads the avatar.
        if (event.getType() == -1) {
            Settings.getInstance().getDriver().setPhotoId(event.getString("photoId"));
            CommonUtil.setHead(headImgView);
        }
    }


    /**
     * 查询菜单
     */
    private void queryMenus() {
        LoadingMini.getInstance().showLoading("正在加载数据...");
        // The request carries the fixed app code and the installed version. The loading view is
        // hidden and the list is built only in the finish callback.
        MenuUtil.queryMenus(
                getContext(), UrlMapping.FIND_USER_MENUS(), "rideEasyDriver_v_1_0",
                AppUtil.getVersion(BaseApplication.instance().getApplicationContext()), new MenuUtil.LoadMenusFinishedInterface() {

                    @Override
                    public void loadMenusFinished() {
                        LoadingMini.getInstance().hideLoading();
                        initMenus();
                    }

                });
    }


    /**
     * 跳转到执行界面
     */
    public void jumpToTaskExecute(int serviceTypeValue, String content) {
        // A one-element array is used so the anonymous listener can read a value the loop assigns;
        // -100 means no type matched.
        final int[] type = {-100};
        for (ServiceTypes.ServiceType serviceType : ServiceTypes.ServiceType.values()) {
            if (serviceType.getValue() == serviceTypeValue) {
                // A type matches only when its value equals serviceTypeValue and the tips text
                // contains its name. The first such type wins.
                if(content.contains(serviceType.getName())) {
                    type[0] = serviceType.getValue();
                    break;
                }
            }
        }
        // With no match nothing is shown. For example, a serviceTypeValue that equals a type's
        // value still shows no dialog when the tips text lacks that type's name.
        if (type[0] != -100) {
            AlertViewUtil.showAlertView("行程提示", content, "不进入", "进入任务", new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is taken as the enter button. The loading view covers the jump
                    // and is hidden once the jump is handed on.
                    if (position == 0) {
                        LoadingMini.getInstance().showLoading("正在加载数据...");
                        // Only CQPC and CJC lead to a screen. Entering for any other matched type
                        // just shows and hides the loading view.
                        if (type[0] == ServiceTypes.ServiceType.CQPC.getValue()) {
                            FragmentParam param = new FragmentParam(TransferParameter.JUMP);
                            param.put("layoutId", getContainerResourcesId());
                            param.put("fragmentName", CqpcTaskExecuteFragment.class.getName());
                            // Sent under MainFragment's class name with getContainerResourcesId()
                            // as layoutId, so the task screen is shown in this fragment's
                            // container.
                            getBaseApplication().transferParam(MainFragment.class.getName(), param);
                        }
                        if (type[0] == ServiceTypes.ServiceType.CJC.getValue()) {
                            FragmentParam param = new FragmentParam(TransferParameter.JUMP);
                            param.put("layoutId", getContainerResourcesId());
                            param.put("fragmentName", CJCTaskExecuteFragment.class.getName());
                            getBaseApplication().transferParam(MainFragment.class.getName(), param);
                        }
                        LoadingMini.getInstance().hideLoading();
                    }
                }
            });
        }
    }

}
