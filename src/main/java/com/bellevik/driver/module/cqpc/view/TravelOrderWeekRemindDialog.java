/*
 * A full-width dialog fragment that slides in at the top of the screen and shows one travel
 * order's time, passenger count, ride type and route, with buttons to ignore or accept it. Filling
 * the views starts a one-second timer that counts down on the ignore button and closes the dialog
 * on its own. onDestroy and cancel stop that timer. Accepting hands the order id to TaskCenterCQPC
 * and closes the dialog when the task reports back. The order survives recreation as JSON in the
 * saved state; otherwise setTravelOrder or show must supply it before the views are built.
 */
package com.bellevik.driver.module.cqpc.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bellevik.driver.R;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.widget.dialog.LoadingMini;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 临时订单提醒dialog
 */
public class TravelOrderWeekRemindDialog extends DialogFragment {

    private View rootView;
    /**
     * Handle of the countdown subscription, set in onSubscribe. It stays null until the first
     * timer starts.
     */
    private Disposable mDisposable;

    /**
     * Read by initView and by receiveTravelOrder. The accept path dereferences it, so accepting
     * needs an order.
     */
    private TravelOrder travelOrder;

    Button                  dismissBtn;
    TextView                travelOrderDesTv;
    TextView                fcLocalTv;
    TextView                tcLocalTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
        // A dialog that the system recreates gets its order back from the saved state.
        if (savedInstanceState != null) {
            travelOrder = JSON.parseObject(savedInstanceState.getString("travelOrder"), TravelOrder.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back, as a fastjson string.
        outState.putString("travelOrder", JSON.toJSONString(travelOrder));
    }

    @Override
    public void onStart() {
        super.onStart();

        //dialog宽度铺满屏幕
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the screen width on each start so the window spans the display. The height is kept
        // from the window's current attributes.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_travel_order_week_remind, null);

        // Window features can only be requested before content is added, and DialogFragment adds
        // the content after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Pins the window to the top edge and applies the top slide animation style.
        lp.gravity = Gravity.TOP;
        lp.windowAnimations = R.style.TopDialogAnimation;
        window.setAttributes(lp);

        initView();

        return rootView;
    }

    private void initView(){
        dismissBtn = (Button)rootView.findViewById(R.id.dismissBtn);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button receiveBtn = (Button)rootView.findViewById(R.id.receiveBtn);
        receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiveTravelOrder();
            }
        });
        travelOrderDesTv = (TextView)rootView.findViewById(R.id.travelOrderDesTv);
        fcLocalTv = (TextView)rootView.findViewById(R.id.fcLocalTv);
        tcLocalTv = (TextView)rootView.findViewById(R.id.tcLocalTv);

        // Without an order, the labels stay as inflated and no countdown starts, so the dialog
        // does not close on its own.
        if(travelOrder!= null) {
            // The label joins the formatted plan time, the passenger count followed by 人, and 拼车
            // for a carpool or 包车 otherwise.
            travelOrderDesTv.setText(DateFormatUtil.formatPlanTime(travelOrder.getPlanTime())+" "+
                    travelOrder.getHasPassenger()+"人 "+
                    (travelOrder.getIsCarpool()?"拼车":"包车")
            );
            fcLocalTv.setText(travelOrder.getFromLocale());
            tcLocalTv.setText(travelOrder.getToLocale());

            interval(1);
        }
    }

    public void show(String tag) {
        // The cast throws when the current activity is not a FragmentActivity.
        FragmentActivity fa = (FragmentActivity)MyActivityManager.getInstance().currentActivity();
        this.show(fa.getSupportFragmentManager(), tag);
    }

    public void show(FragmentActivity fa, TravelOrder travelOrder){
        this.travelOrder = travelOrder;
        // Uses the same tag rule as the network path: the order id, or a random UUID when the id
        // is null.
        this.show(fa.getSupportFragmentManager(), travelOrder.getId() == null ? "" + UUID.randomUUID() : travelOrder.getId());
    }

    public void setTravelOrder(TravelOrder travelOrder) {
        this.travelOrder = travelOrder;
    }

    private void receiveTravelOrder(){
        LoadingMini.getInstance().showLoading("正在接收...");

        // The listener reads neither isSuccess nor errMsg. It hides the loading indicator and
        // closes the dialog on every outcome.
        TaskCenterCQPC.getInstance().pushLjOrderToDriverRecord(travelOrder.getId(), new TaskCenterCQPC.OPTaskListener() {
            @Override
            public void onReturn(boolean isSuccess, String errMsg) {
                LoadingMini.getInstance().hideLoading();

                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the timer so that no later tick touches dismissBtn after the fragment is gone.
        cancel();
    }

    /**
     * Ticks arrive on the main thread, and the first one comes after one period carrying 0. With a
     * period of 1, the button reads 10 seconds after one second and 9 after two. At the eleventh
     * second, tick 10 shows 0, stops the timer and dismisses the dialog.
     */
    private void interval(long period) {
        Observable.interval(period, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        dismissBtn.setText("忽略（"+(10-aLong)+"秒）");
                        if (aLong == 10) {
                            cancel();
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });
    }

    private void cancel() {
        // Does nothing before the first subscription or once disposed, so calling it again after
        // an automatic dismissal has no effect.
        if (mDisposable == null || mDisposable.isDisposed()) return;
        mDisposable.dispose();
    }
}
