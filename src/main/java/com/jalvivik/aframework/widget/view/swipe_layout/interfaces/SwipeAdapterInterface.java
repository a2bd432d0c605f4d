package com.jalvivik.aframework.widget.view.swipe_layout.interfaces;

public interface SwipeAdapterInterface {

    /**
     * Called when the data behind the swipe rows changes.
     */
    public void notifyDatasetChanged();

    /**
     * Get layout resource of SwipeLayout
     *
     * @param position
     * @return eg.R.layout.swipelayout
     */
    public int getSwipeLayoutResourceId(int position);
}
