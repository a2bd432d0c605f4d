package com.jalvivik.aframework.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvivik.aframework.R;

/**
 * Fragment with a progress state, a content state and a load-failed state. The subclass inflates
 * its layout, returns super.onCreateView(...), and hands the layout over with
 * {@link #setContentView(View)} before super.onActivityCreated, which then calls
 * {@link #obtainData()}. Loading ends with {@link #loadOver(boolean)}.
 */
public class ProgressFragmentEx extends BaseFragment {

    private View mProgressContainer;
    private FrameLayout mContentContainer;
    private View mErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_progress_ex, container, false);
        mProgressContainer = root.findViewById(R.id.progress_container);
        mContentContainer = (FrameLayout) root.findViewById(R.id.content_container);
        // Every ProgressFragmentEx layout must contain these three ids. The state setters use the
        // fields without null checks.
        mErrorView = root.findViewById(R.id.progress_error_view);
        // A failed load is retried by tapping the error text.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtainData();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the three views exist. It runs again whenever the activity
        // is recreated, restarting the load with the progress shown.
        obtainData();
    }

    /**
     * 加载数据：默认显示进度，子类加载完成后调用loadOver
     */
    public void obtainData() {
        // Overrides call super first to show the progress, then start loading and end with
        // loadOver.
        setContentShown(false);
    }

    /**
     * 加载结束：成功显示内容，失败显示可点击重试的提示
     */
    public void loadOver(boolean isSuccess) {
        if (isSuccess) {
            setContentShown(true);
        } else {
            // Progress and content are both hidden, so only the tappable retry text is visible.
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void setContentView(View view) {
        // The container holds one child, so new content replaces the old.
        mContentContainer.removeAllViews();
        mContentContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * true 显示内容，false 显示进度
     */
    public void setContentShown(boolean shown) {
        // Every state change sets all three views, so nothing from an earlier state stays visible.
        // The fields are set in onCreateView, and any call before that throws
        // NullPointerException.
        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(View.GONE);
    }
}
