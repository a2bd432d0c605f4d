package com.jalvivik.aframework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.jalvivik.aframework.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the live activities, fed by the lifecycle callbacks of {@link BaseApplication}. The top
 * of the stack is the activity created last and not yet destroyed.
 */
public class MyActivityManager {

    private static MyActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Stack is a Vector, so add and remove are synchronized on the stack itself.
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 当前activity（栈顶），没有时为null
     */
    public Activity currentActivity() {
        // Locking the stack makes isEmpty and lastElement one step, so a removal between them
        // cannot throw.
        synchronized (activityStack) {
            return activityStack.isEmpty() ? null : activityStack.lastElement();
        }
    }

    /**
     * 退出应用：每个BaseActivity先执行beforeExitDo，然后关闭所有activity并结束进程
     */
    public void AppExit(Context context) {
        // Iterating a copy means removals from the stack during the loop cannot break iteration.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).beforeExitDo();
            }
            activity.finish();
        }
        // killProcess ends the process at once, so the destroy callbacks that would empty the
        // stack may never run.
        activityStack.clear();
        Process.killProcess(Process.myPid());
    }
}
