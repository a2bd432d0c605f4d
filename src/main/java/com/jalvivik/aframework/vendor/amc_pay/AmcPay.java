package com.jalvivik.aframework.vendor.amc_pay;

/**
 * Payment callbacks of the H5 pay bridge.
 */
public class AmcPay {

    public interface JPayListener {
        void onPaySuccess();

        /**
         * error_code and message describe the failure; IPayLogic sends -1 when it has no pay
         * service.
         */
        void onPayError(int error_code, String message);

        void onPayCancel();
    }
}
