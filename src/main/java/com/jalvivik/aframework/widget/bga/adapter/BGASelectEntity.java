package com.jalvivik.aframework.widget.bga.adapter;

/**
 * A selectable row of BGASelectRecyclerViewAdapter: the payload and whether it is checked.
 */
public class BGASelectEntity {

    private Object data;
    private boolean checked;

    public Object getData() {
        return data;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only the checked flag can change; data has no setter here.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
