/*
 * Order state codes run from 0 to 5, with -1 for cancel and -2 for scheduled; 0 is ORDER_OVER.
 */
package com.bellevik.driver.model;

public interface OrderState {
    int ORDER_OVER = 0;
    int ORDER_RELEASE = 1;
    int ORDER_DISPATCHING = 2;
    int ORDER_DISPATCHED = 3;
    int ORDER_GET_ON_CAR = 4;
    int ORDER_ARRIVE = 5;
    int ORDER_CANCEL = -1;
    int ORDER_SCHEDULED = -2;
}
