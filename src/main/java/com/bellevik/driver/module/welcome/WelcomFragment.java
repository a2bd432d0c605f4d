/*
 * Runs the driver's home screen: a dated greeting, driver and car details, and three child tabs
 * (report, task, schedule) stacked in one frame and switched by hiding and showing. onCreateView
 * inflates the layout and wires the views, tabs and child fragments; onActivityCreated installs
 * that view and sets up the title bar. obtainData fetches driver info once, then loads tasks from
 * TaskCenterCJC; a successful task load registers this fragment as a task listener, and onDestroy
 * unregisters it. Listener callbacks and tab selection together decide whether the task tab shows
 * a dot badge, while tab switches and the data load send refresh messages to the child fragments
 * through transferParam.
 */
package com.bellevik.driver.module.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.cjc.CJCTaskExecuteFragment;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.Driver;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.alert.AlertViewUtil;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.view.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 应用默认界面 <br/>
 * Class Name: WelcomFragment
 */
public class WelcomFragment extends ProgressTitleFragmentEx implements TaskCenterCJC.TaskCenterListener {
    /**
     * Greeting line; init fills it with the current date and weekday.
     */
    TextView title;

    TextView carNo;
    TextView carName;
    TextView carSetting;
    CircleImageView headImgView;
    ImageView carImgView;

    TextView name;//显示姓名
    TextView yesterdayOrder;
    /**
     * Child fragment now visible in the welcome frame; switchFragment compares against it, so a
     * tab whose fragment is already shown causes no transaction.
     */
    private Fragment currentFragment = null;
    private TabLayout mTabLayout;
    private List<String> mTitleList = new ArrayList<>();

    View view;
    List<Fragment> fragmentList = new ArrayList<>();

    TextView scoreText;
    TextView serviceScoreText;
    RatingBar score;//评分

    /**
     * Index of the selected tab (0 report, 1 task, 2 schedule); the badge callbacks read it so the
     * task tab's badge stays hidden while that tab is open.
     */
    private int curTabPosition = 0;

    /**
     * Built as base URL + "/" + carPhotoId when the response has a non-empty photo id; otherwise
     * it stays empty and the car image is not set.
     */
    private String carImgUrl = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and kept in a field; it is installed through setContentView in
        // onActivityCreated, and the base class's own view is what gets returned here.
        view = inflater.inflate(R.layout.fragment_welcome, null);
        init(view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The stored view is installed and the title bar configured before the base class's
        // onActivityCreated runs.
        setContentView(view);
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Becomes true only after a successful driver-info response, so later obtainData calls go
     * straight to the task query.
     */
    private boolean driverInfoInited = false;

    @Override
    public void obtainData() {
        super.obtainData();

        if (driverInfoInited) {
            queryUnFinishDrivingRecord();
        } else {
            RequestUtilV2.request(UrlMapping.QUERY_DRIVER_INFO(), new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity entity) {
                    if (entity.isSuccess()) {
                        // The "driver" entry is parsed on its own; if it is null, the name, car
                        // and score views keep their old text, but the rest of the response is
                        // still read.
                        Driver driver = entity.pareToObject("driver", Driver.class);
                        if (driver != null) {
                            name.setText(driver.getDriverName());
                            carNo.setText("服务车辆：" + driver.getCarNO());
                            carName.setText(driver.getCarName());
                            carSetting.setText(driver.getCarPassenger() + "座");
                            score.setRating(driver.getScore());
                            scoreText.setText(driver.getScore() + "分");
                            serviceScoreText.setText(driver.getServiceScore() + "分");
                        }
                        // The payload is read as a JSONObject for the fields not in Driver: the
                        // yesterday count is concatenated as text, and carPhotoId decides whether
                        // a car image URL is built.
                        JSONObject jsonObject = (JSONObject) entity.getData();
                        yesterdayOrder.setText("昨日完成" + jsonObject.getString("yesterdayOrderCount") + "单");
                        if (!StringUtil.IsEmptyOrNullString(jsonObject.getString("carPhotoId"))) {
                            carImgUrl = BaseSettings.getInstance().getBaseUrl() + "/" + jsonObject.getString("carPhotoId");
                            CommonUtil.setCarImg(carImgView, carImgUrl);
                        }

                        // Set only in the success branch, so after a failed response the next
                        // obtainData repeats the full driver query.
                        driverInfoInited = true;

                        queryUnFinishDrivingRecord();
                    } else {
                        // On failure the task query is skipped and the load is reported as failed.
                        WelcomFragment.this.loadOver(false);
                    }
                }
            });
        }
    }

    @Override
    public void loadOver(boolean isSuccess) {
        // The task listener is added on each successful load; onDestroy removes it.
        if (isSuccess) {
            TaskCenterCJC.getInstance().addListener(this);
        }

        super.loadOver(isSuccess);
    }

    /*初始化界面*/
    private void init(View view) {

        title = (TextView) view.findViewById(R.id.welcome_title);

        name = (TextView) view.findViewById(R.id.welcome_name);
        yesterdayOrder = (TextView) view.findViewById(R.id.welcome_yesterday_order);
        carNo = (TextView) view.findViewById(R.id.welcome_carNo);
        carName = (TextView) view.findViewById(R.id.welcome_carName);
        carSetting = (TextView) view.findViewById(R.id.welcome_carsetting);

        scoreText = (TextView) view.findViewById(R.id.rating_text);

        score = (RatingBar) view.findViewById(R.id.rating_start);

        headImgView = (CircleImageView) view.findViewById(R.id.welcome_head);
        // Head image size is set to 48 by 48 before CommonUtil.setHead loads the picture.
        headImgView.setImgHeight(48);
        headImgView.setImgWidth(48);
        CommonUtil.setHead(headImgView);

        carImgView = (ImageView) view.findViewById(R.id.car_img);

        serviceScoreText = (TextView) view.findViewById(R.id.service_score);

        // Tapping the service score asks MainFragment, through transferParam, to open the driver
        // appraisal page.
        serviceScoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentParam fragmentParam = new FragmentParam(TransferParameter.JUMP_URL_DRIVER_APPRAISAL);
                getBaseApplication().transferParam(MainFragment.class.getName(), fragmentParam);
            }
        });

        //获取当前时间
        Calendar c = Calendar.getInstance();

        //星期
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each number is mapped to
        // its Chinese weekday character, so Sunday prints as "星期天" and Monday as "星期一".
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }

        // Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 2 prints as "3月".
        title.setText("欢迎回来！现在是" + (c.get(Calendar.YEAR)) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日  星期" + mWay);

        // Tabs and child fragments are built here, during onCreateView, before any data is loaded.
        initTabLayout();
    }

    @Override
    public void onDestroy() {
        // Removes the listener that loadOver(true) added.
        TaskCenterCJC.getInstance().removeListener(this);

        super.onDestroy();
    }

    private void initTitleBar() {
        titlebar.setTitleText(getResources().getString(R.string.app_title), -1.0F, 0);

        titlebar.setLeftVisibility(View.VISIBLE);

        titlebar.setLeftImageResource(R.drawable.user);
        titlebar.setRightVisibility(View.VISIBLE);

        titlebar.setRightImageResource(R.drawable.notice);

        titlebar.setOnButtonClickListener(new Titlebar.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // The left (user) button asks MainFragment to open its menu.
                FragmentParam fragmentParam = new FragmentParam(TransferParameter.OPEN_MENU);
                getBaseApplication().transferParam(MainFragment.class.getName(), fragmentParam);
            }

            @Override
            public void onRightClick() {
                //重复点击防护
                if (!CommonUtil.isFastDoubleClick()) {
                    // Opens notices only when the tap is not a fast repeat.
                    FragmentParam fragmentParam = new FragmentParam(TransferParameter.TURN_NOTICE);
                    getBaseApplication().transferParam(MainFragment.class.getName(), fragmentParam);
                }
            }
        });
    }

    private void queryUnFinishDrivingRecord() {
        // loadAllTask reports back through onReturn. On success, the prompt for an unfinished task
        // is only shown; loadOver(true) and initTaskData run right after, without waiting for the
        // driver's choice.
        TaskCenterCJC.getInstance().loadAllTask(new TaskCenterCJC.LoadAllTaskListener() {
            @Override
            public void onReturn(boolean success) {
                if (success) {
                    if (TaskCenterCJC.getInstance().hasUnfinishedTask()) {
                        AlertViewUtil.showAlertView("行程提示", "还有未完成出行任务，是否进入任务？", "不进入", "进入任务", new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {//进入任务
                                    // MainFragment is asked to replace this fragment's container
                                    // with CJCTaskExecuteFragment, and the switch is also
                                    // announced by speech. Any other position does nothing here.
                                    FragmentParam fragmentParam = new FragmentParam(TransferParameter.JUMP);
                                    fragmentParam.put("layoutId", getContainerResourcesId());
                                    fragmentParam.put("fragmentName", CJCTaskExecuteFragment.class.getName());
                                    getBaseApplication().transferParam(MainFragment.class.getName(), fragmentParam);

                                    BaiduTtsSpeakUtil.getInstance().speak("进入执行中的任务");
                                }
                            }
                        });
                    }

                    loadOver(true);

                    initTaskData();
                } else {
                    loadOver(false);
                }
            }
        });
    }

    /**
     * Does nothing when the target is already current. For a target not yet added, only
     * fromFragment is hidden before the add; otherwise list indexes 0, 1 and 2 are all hidden and
     * the target shown, so fragmentList needs at least three entries.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        if (currentFragment != toFragment) {
            currentFragment = toFragment;

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!toFragment.isAdded()) {    // 先判断是否被add过
                transaction.hide(fromFragment).add(R.id.welcome_frame, toFragment).commit(); // 隐藏当前的fragment，add下一个
            } else {
                transaction.hide(fragmentList.get(0)).hide(fragmentList.get(1)).hide(fragmentList.get(2)).show(toFragment).commit(); // 隐藏所有fragment，显示下一个
            }
        }
    }

    private void showBg() {
        // The badge sits on tab 1 (task) in the custom view set by initTabLayout; before those
        // views exist, getCustomView returns null.
        BGABadgeTextView taskTabBadge = (BGABadgeTextView) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.bg_tv_tab);
        taskTabBadge.showCirclePointBadge();
    }

    private void hideBg() {
        BGABadgeTextView taskTabBadge = (BGABadgeTextView) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.bg_tv_tab);
        taskTabBadge.hiddenBadge();
    }

    private void initTabLayout() {
        mTabLayout = (TabLayout) view.findViewById(R.id.welcome_tabs);
        // Titles are added in the same order as fragmentList, report, task, schedule, and
        // getTabView reads them by tab position.
        mTitleList.add(getResources().getString(R.string.menu_report));
        mTitleList.add(getResources().getString(R.string.menu_task));
        mTitleList.add(getResources().getString(R.string.menu_paiban));

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        ReportFragment reportFragment = new ReportFragment();
        TaskFragment taskFragment = new TaskFragment();

        fragmentList.add(reportFragment);
        fragmentList.add(taskFragment);
        fragmentList.add(new PaibanFragment());

        // The adapter is used only to create one tab per fragment and to build each tab's custom
        // view; no pager is attached, and switchFragment does the switching.
        MyFragmentPagerAdapter mFragmentAdapter = new MyFragmentPagerAdapter(getFragmentManager(), fragmentList);

        mTabLayout.setTabsFromPagerAdapter(mFragmentAdapter);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(mFragmentAdapter.getTabView(i));

            // Tab 0 is selected before the listener is attached, so onTabSelected does not run for
            // it; the transaction at the end of this method shows the report fragment instead.
            if (i == 0) {
                tab.getCustomView().setSelected(true);
                tab.select();
            }
        }

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switches the fragment first; curTabPosition is updated afterward and decides
                // which child receives a refresh message.
                switchFragment(currentFragment, fragmentList.get(tab.getPosition()));

                curTabPosition = tab.getPosition();

                if (curTabPosition == 1) {
                    // Opening the task tab clears its badge before the task list is refreshed.
                    hideBg();

                    FragmentParam fp = new FragmentParam(TransferParameter.TAST_REFRESH);
                    getBaseApplication().transferParam(TaskFragment.class.getName(), fp);
                }

                if (curTabPosition == 2) {
                    FragmentParam fp = new FragmentParam(TransferParameter.PAIBAN_REFRESH);
                    getBaseApplication().transferParam(PaibanFragment.class.getName(), fp);
                }

                if (curTabPosition == 0) {
                    FragmentParam fp = new FragmentParam(TransferParameter.REPORT_REFRESH);
                    getBaseApplication().transferParam(ReportFragment.class.getName(), fp);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Set to the report fragment so that the first tab switch hides it.
        currentFragment = fragmentList.get(0);
        // All three fragments are added up front, so later tab switches always take the show/hide
        // branch of switchFragment. Index 0 is added last so it lands on top, matching
        // currentFragment and the initially selected tab; the other two start hidden.
        getChildFragmentManager().beginTransaction().add(R.id.welcome_frame, fragmentList.get(2)).add(R.id.welcome_frame, fragmentList.get(1)).add(R.id.welcome_frame, fragmentList.get(0)).hide(fragmentList.get(2)).hide(fragmentList.get(1)).commit();
    }

    private void initTaskData() {
        // The badge is driven by hasTask here, not hasUnfinishedTask, which was used for the
        // prompt; the report tab is then refreshed once tasks are loaded.
        if (TaskCenterCJC.getInstance().hasTask()) {
            showBg();
        }

        FragmentParam fp = new FragmentParam(TransferParameter.REPORT_REFRESH);
        getBaseApplication().transferParam(ReportFragment.class.getName(), fp);
    }

    @Override
    public void onUnfinishedTaskChanged() {
        // The badge is shown only when tasks exist and the task tab is not selected; in every
        // other case it is hidden.
        if (TaskCenterCJC.getInstance().hasTask() && curTabPosition != 1) {
            showBg();
        } else {
            hideBg();
        }
    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean add, Dispatch dispatch) {

    }

    @Override
    public void onCurrentDispatchChange(Dispatch dispatch) {

    }

    @Override
    public void onRejectForChange(Dispatch dispatch) {

    }

    @Override
    public void onYYTaskChanged() {
        // Same badge rule as onUnfinishedTaskChanged.
        if (TaskCenterCJC.getInstance().hasTask() && curTabPosition != 1) {
            showBg();
        } else {
            hideBg();
        }
    }

    /**
     * Supplies the tab count and the custom tab views, each built from the layout's badge text
     * view and titled from mTitleList.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;
        private LayoutInflater mInflater;

        /**
         * Leaves mFragments null, so getItem and getCount work only with an adapter built by the
         * two-argument constructor.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        public View getTabView(int position) {
            // A fresh view is inflated on each call with no parent; its title comes from
            // mTitleList at the same position, so that list must already be filled.
            mInflater = LayoutInflater.from(getContext());

            View view = mInflater.inflate(R.layout.tab_layout, null);
            BGABadgeTextView tv = (BGABadgeTextView) view.findViewById(R.id.bg_tv_tab);
            tv.setText(mTitleList.get(position));
            return view;
        }
    }

    @Override
    public void onReceiveMessageEvent(FragmentParam fragmentParam) {
        super.onReceiveMessageEvent(fragmentParam);

        // Type -1 carries a new photo id: it is stored on the saved driver, and the head image is
        // reloaded from it after the base class has handled the event.
        if (fragmentParam.getType() == -1) {
            Settings.getInstance().getDriver().setPhotoId(fragmentParam.getString("photoId"));
            CommonUtil.setHead(headImgView);
        }
    }
}
