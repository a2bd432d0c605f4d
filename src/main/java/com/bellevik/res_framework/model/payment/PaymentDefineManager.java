/*
 * Decides the payment mode for an order. It parses a JSON array of payment rules, picks the rule
 * for the order's service type, and checks the next order state against that rule's nodes.
 * getPaymentType advances the state first, then calls getPaymentDefine, then branches on the
 * rule's mode code. It returns -3 when the list is null or no rule matches.
 */
package com.bellevik.res_framework.model.payment;

import com.alibaba.fastjson.JSON;
import com.bellevik.res_framework.model.ServiceTypes;

import java.util.List;

public class PaymentDefineManager {

    private static final String TAG = PaymentDefineManager.class.getName();

    public static Integer getPaymentType(String paymentDefine, int orderState, int serviceType) {

        // advance the order state to the next one in this sequence; the last wraps to 0
        int[] orderStates = {0, 10, 20, 30, 40, 50};
        // The state moves one step along the list, so 10 becomes 20 and 40 becomes 50. Zero and
        // values not in the list, such as 15, stay unchanged.
        if (orderState != 0) {
            for (int i = 0; i < orderStates.length; i++) {
                if (orderState == orderStates[i]) {
                    try {
                        orderState = orderStates[i + 1];
                        break;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Reading past the last entry throws, so 50 wraps to 0.
                        orderState = 0;
                        break;
                    }
                }
            }
        }


        List<PaymentDefine> paymentDefineList = JSON.parseArray(paymentDefine, PaymentDefine.class);

        if (paymentDefineList == null)
            return -3;

        PaymentDefine pscd = getPaymentDefine(paymentDefineList, serviceType);

        if (pscd == null)
            return -3;

        switch (pscd.getPaymentType()) {

            case 0: return PaymentType.PAYMENT_ONLY_OFFLINE;

            // Modes 1 and 2 apply to every state when no nodes are set, and otherwise only at a
            // listed state; any other state gives PAYMENT_UNDEFINE.
            case 1: if (pscd.getPaymentNodes().isEmpty())
                        return PaymentType.PAYMENT_MIX;
                    else {
                        return pscd.getPaymentNodes().contains(orderState)
                                ? PaymentType.PAYMENT_MIX
                                : PaymentType.PAYMENT_UNDEFINE;
                    }

            case 2: if (pscd.getPaymentNodes().isEmpty())
                        return PaymentType.PAYMENT_ONLY_ONLINE;
                    else {
                        return pscd.getPaymentNodes().contains(orderState)
                                ? PaymentType.PAYMENT_ONLY_ONLINE
                                : PaymentType.PAYMENT_UNDEFINE;
                    }

            case 3: if (pscd.getPaymentNodes().isEmpty())
                        return PaymentType.PAYMENT_FOCUS_ONLINE;
                    else {
                        if(pscd.getPaymentNodes().contains(orderState))
                            return PaymentType.PAYMENT_FOCUS_ONLINE;
                        else {
                            // Away from a node, focus mode falls back to online-only payment when
                            // the state lies before a later node and the rule allows it. With
                            // nodes {30}, incoming state 10 becomes 20 and yields
                            // PAYMENT_ONLY_ONLINE, while 20 becomes 30 and yields
                            // PAYMENT_FOCUS_ONLINE.
                            return pscd.beforeNodes(orderState)
                                    && pscd.isEnableOnlinePayOfFocus() ? PaymentType.PAYMENT_ONLY_ONLINE : PaymentType.PAYMENT_UNDEFINE;
                        }
                    }


            // Any unlisted mode code is treated as focus online.
            default : return PaymentType.PAYMENT_FOCUS_ONLINE;
        }

    }

    /**
     * Builds the key "travelOrder" or "freightOrder" followed by the service type number, or
     * "default" for other services, and returns the first rule with exactly that key. Failing
     * that, it returns the last "default" rule seen, or null if there is none. Null entries are
     * skipped.
     */
    private static PaymentDefine getPaymentDefine(List<PaymentDefine> paymentDefineList, int serviceType) {

        String orderType;
        if(serviceType == ServiceTypes.ServiceType.CJC.getValue() ||
                serviceType == ServiceTypes.ServiceType.BD.getValue() ||
                serviceType == ServiceTypes.ServiceType.SFC.getValue() ||
                serviceType == ServiceTypes.ServiceType.DJ.getValue() ||
                serviceType == ServiceTypes.ServiceType.CQPC.getValue() ||
                serviceType == ServiceTypes.ServiceType.CQCZ.getValue())
            orderType = "travelOrder" + serviceType;
        else if(serviceType == ServiceTypes.ServiceType.CJHY.getValue())
            orderType = "freightOrder" + serviceType;
        else
            orderType = PaymentDefine.DEFAULT_ORDER_TYPE;

        PaymentDefine def = null;

        for(PaymentDefine it : paymentDefineList){
            if(it != null && it.getOrderType().equals(orderType))
                return it;
            else if(it != null && it.getOrderType().equals(PaymentDefine.DEFAULT_ORDER_TYPE))
                def = it;
        }

        return def;
    }

}
