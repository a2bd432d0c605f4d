/*
 * Holds one payment rule read from JSON: the order type it covers, a payment mode code, the
 * order-state nodes where that mode applies, and whether online payment is allowed before those
 * nodes.
 */
package com.bellevik.res_framework.model.payment;

import java.util.HashSet;
import java.util.Set;

public class PaymentDefine {
	public static final String DEFAULT_ORDER_TYPE = "default";
	
	
	private int paymentType = PaymentType.PAYMENT_ONLY_OFFLINE;
	private String orderType = "";
	
	private Set<Integer> paymentNodes = new HashSet<Integer>();
	
	private boolean enableOnlinePayOfFocus = true;

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public Set<Integer> getPaymentNodes() {
		return paymentNodes;
	}

	public void setPaymentNodes(Set<Integer> paymentNodes) {
		this.paymentNodes = paymentNodes;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public boolean isEnableOnlinePayOfFocus() {
		return enableOnlinePayOfFocus;
	}

	public void setEnableOnlinePayOfFocus(boolean enableOnlinePayOfFocus) {
		this.enableOnlinePayOfFocus = enableOnlinePayOfFocus;
	}
	
	/**
	 * Returns true only for a positive node that is not in the set and lies below some listed
	 * node. With nodes {30, 50}, 20 gives true, while 30, 60 or 0 give false.
	 */
	public boolean beforeNodes(int node){
		
		if(paymentNodes.contains(node))
			return false;
		else{
			for(int it:paymentNodes){
				if(node < it && node > 0)
					return true;
			}
		}
		return false;
	}
	
}
