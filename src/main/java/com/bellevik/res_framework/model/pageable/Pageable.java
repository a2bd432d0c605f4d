/*
 * Paging parameters whose defaults ask for the first page of ten items. The setters store any int
 * without checks.
 */
package com.bellevik.res_framework.model.pageable;

/**
 * 分页参数，随请求发送，服务端返回当前页
 */
public class Pageable {

    /**
     * 页码，从1开始
     */
    private int pageNumber = 1;

    /**
     * 每页条数
     */
    private int pageSize = 10;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
