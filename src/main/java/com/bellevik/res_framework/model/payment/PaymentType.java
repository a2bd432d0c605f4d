/*
 * Payment mode codes returned by getPaymentType, with -1 where no mode applies.
 */
package com.bellevik.res_framework.model.payment;

public interface PaymentType {
	int PAYMENT_UNDEFINE = -1;
	int PAYMENT_ONLY_OFFLINE = 0;
	int PAYMENT_MIX = 1;
	int PAYMENT_ONLY_ONLINE = 2;
	int PAYMENT_FOCUS_ONLINE = 3;

    int PAYMENT_DO_NOTHING = -2;
}
