package com.bellevik.driver.model;

import com.bellevik.res_framework.model.Dispatch;

public class TravelOrderHeadModel {

    private boolean onlyShowHead = true;

    private Dispatch dispatch;

    public TravelOrderHeadModel() {
    }

    public TravelOrderHeadModel(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    public Dispatch getDispatch() {
        return dispatch;
    }

    public void setDispatch(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    public boolean isOnlyShowHead() {
        return onlyShowHead;
    }

    public void setOnlyShowHead(boolean onlyShowHead) {
        this.onlyShowHead = onlyShowHead;
    }

    public String getOrderId() {
        return dispatch == null ? "" : dispatch.getOrderId();
    }

    @Override
    public boolean equals(Object o) {
        // Two heads are equal when their order ids match; with no dispatch the id is "", so all
        // heads without a dispatch are equal to each other. hashCode follows the same id.
        if (o != null && o instanceof TravelOrderHeadModel) {
            TravelOrderHeadModel o2 = (TravelOrderHeadModel) o;
            return getOrderId().equals(o2.getOrderId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getOrderId() == null ? 0 : getOrderId().hashCode();
    }
}
