/*
 * Picks the prompt, title and button texts of a task step for an order, using passenger wording
 * for CJC orders and goods wording for CJHY orders. Every method checks CJC first, then CJHY, and
 * returns an empty string for any other type. Texts that name the contact use
 * getContactTel().substring(7), which for an 11-character number keeps its last four characters
 * and throws StringIndexOutOfBoundsException for a number shorter than 7 characters.
 */
package com.bellevik.driver.module.cjc;

import com.bellevik.res_framework.model.OrderSourceType;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;

public class WordDesUtil {

    public static String arriveFromLocalWord1(TravelOrder order) {

        if (isCJC(order)) {
            return "是否确认到达上车地点？";
        } else if (isCJHY(order)) {
            return "是否确认到达发货地点？";
        }
        return "";
    }

    public static String arriveFromLocalWord2(TravelOrder order) {

        if (isCJC(order)) {
            // Only the part of the contact number from index 7 onward is spoken or shown, for
            // example the last 4 of 11 digits.
            return "已到达乘客\"" + order.getContactTel().substring(7) + "\"指定上车地点!";
        } else if (isCJHY(order)) {
            return "已到达尾号\"" + order.getContactTel().substring(7) + "\"指定发货地点!";
        }
        return "";
    }

    public static String driverConfirmOnBoardWord1(TravelOrder order) {

        if (isCJC(order)) {
            return "确认乘客已经上车？";
        } else if (isCJHY(order)) {
            return "确认已经收到货物？";
        }
        return "";
    }

    public static String driverConfirmOnBoardWord2(TravelOrder order) {

        if (isCJC(order)) {
            return "乘客\"" + order.getContactTel().substring(7) + "\"已经上车!";
        } else if (isCJHY(order)) {
            return "已经收到尾号\"" + order.getContactTel().substring(7) + "\"的货物!";
        }
        return "";
    }

    public static String startSendCustomerWord1(TravelOrder order) {

        if (isCJC(order)) {
            return "还有乘客未上车";
        } else if (isCJHY(order)) {
            return "还有货物未取到";
        }
        return "";
    }

    public static String arriveToLocalWord1(TravelOrder order) {

        if (isCJC(order)) {
            return "乘客\"" + order.getContactTel().substring(7) + "\"到达目的地!";
        } else if (isCJHY(order)) {
            return "尾号\"" + order.getContactTel().substring(7) + "\"的货物到达目的地!";
        }
        return "";
    }

    public static String titleWord1(TravelOrder order) {

        if (isCJC(order)) {
            return "接乘客";
        } else if (isCJHY(order)) {
            return "去取货";
        }
        return "";
    }

    public static String titleWord2(TravelOrder order) {

        if (isCJC(order)) {
            return "送乘客";
        } else if (isCJHY(order)) {
            return "去送货";
        }
        return "";
    }

    public static String leftBtnWord1(TravelOrder order) {

        if (isCJC(order)) {
            return "前往" + order.getContactTel().substring(7) + "的上车地点";
        } else if (isCJHY(order)) {
            return "前往" + order.getContactTel().substring(7) + "的发货地点";
        }
        return "";
    }

    public static String rightBtnWord1(TravelOrder order) {

        if (isCJC(order)) {
            return "到达上车地点";
        } else if (isCJHY(order)) {
            return "到达发货地点";
        }
        return "";
    }

    public static String leftBtnWord2(TravelOrder order) {

        if (isCJC(order)) {
            return "等待乘客" + order.getContactTel().substring(7) + "上车";
        } else if (isCJHY(order)) {
            return "等待尾号" + order.getContactTel().substring(7) + "发货";
        }
        return "";
    }

    public static String rightBtnWord2(TravelOrder order) {

        if (isCJC(order)) {
            // Orders not from FROM_SYSTEM wait for the customer to confirm; system orders let the
            // driver confirm boarding or shipment directly.
            return order.getSource() != OrderSourceType.FROM_SYSTEM ? "等待乘客确认上车" : "确认乘客上车";
        } else if (isCJHY(order)) {
            return order.getSource() != OrderSourceType.FROM_SYSTEM ? "等待用户确认发货" : "确认用户发货";
        }
        return "";
    }

    /**
     * Compares the order's type code with the CJC value; isCJHY does the same with the CJHY value.
     */
    private static boolean isCJC(TravelOrder order) {
        return order.getType() == ServiceTypes.ServiceType.CJC.getValue();
    }

    private static boolean isCJHY(TravelOrder order) {
        return order.getType() == ServiceTypes.ServiceType.CJHY.getValue();
    }
}
