package com.jalvivik.aframework.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvivik.aframework.R;

/**
 * {@link ProgressFragmentEx} under a {@link Titlebar}. The title bar starts with an empty title and
 * a back arrow on the left; subclasses set them up through {@link #titlebar} before
 * super.onActivityCreated.
 */
public class ProgressTitleFragmentEx extends ProgressFragmentEx {

    protected Titlebar titlebar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_progress_title_ex, container, false);
        // Found before super.onCreateView, so a subclass can use titlebar as soon as super
        // returns.
        titlebar = (Titlebar) root.findViewById(R.id.base_titlebar);
        // Inflated with root for its layout params but not attached. Height 0 with weight 1 makes
        // it take the rest of the root's height.
        root.addView(super.onCreateView(inflater, root, savedInstanceState),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
