/*
 * Plain holder for a tag's text and its local checked flag, which start as null and false until
 * set. There is no other logic.
 */
package com.bellevik.driver.view.tag;

/**
 * 标签，如改派原因；check为本地选中状态
 */
public class Tag {

    /**
     * 标签文字
     */
    private String tag;

    /**
     * 是否选中
     */
    private boolean check;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
