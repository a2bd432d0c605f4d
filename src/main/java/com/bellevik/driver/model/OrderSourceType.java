/*
 * Integer codes 1 to 3 for an order's source, kept as interface constants.
 */
package com.bellevik.driver.model;

public interface OrderSourceType {

    int FROM_APP = 0x01;
    int FROM_WX = 0x02;
    int FROM_SYSTEM = 0x03;
}
