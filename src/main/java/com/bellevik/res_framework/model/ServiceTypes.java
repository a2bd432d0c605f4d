/*
 * Bit-flag service types and tests for them. Each enum constant carries a display name and a
 * single bit, so one int can hold several services ORed together. Each validXX method tests
 * whether a value shares a bit with one service, with overloads taking either an enum or a raw
 * int. getServiceType maps an int back to the constant whose value equals it exactly.
 */
package com.bellevik.res_framework.model;

/**
 * 服务类型
 */
public class ServiceTypes {

    /**
     * True when the two values share at least one bit; e.g. CJC|SFC = 0x05 against SFC 0x04 gives
     * 0x04, so true. A null argument throws.
     */
    private static boolean valid(ServiceType serviceType1, ServiceType serviceType2) {
        return (serviceType1.getValue() & serviceType2.getValue()) != 0;
    }

    /**
     * Matches exact values only, so a combined mask such as 0x03, or 0, returns null.
     */
    public static ServiceType getServiceType(int value) {
        ServiceType result = null;
        for (ServiceType st : ServiceType.values()) {
            if (value == st.getValue()) {
                result = st;
                break;
            }
        }
        return result;
    }

    public static boolean validCJC(ServiceType serviceType) {
        return valid(serviceType, ServiceType.CJC);
    }

    public static boolean validBD(ServiceType serviceType) {
        return valid(serviceType, ServiceType.BD);
    }

    public static boolean validSFC(ServiceType serviceType) {
        return valid(serviceType, ServiceType.SFC);
    }

    public static boolean validDJ(ServiceType serviceType) {
        return valid(serviceType, ServiceType.DJ);
    }

    public static boolean validCQPC(ServiceType serviceType) {
        return valid(serviceType, ServiceType.CQPC);
    }

    public static boolean validCJHY(ServiceType serviceType) {
        return valid(serviceType, ServiceType.CJHY);
    }

    /**
     * 出租车
     */
    public static boolean validCQCZ(ServiceType serviceType) {
        return valid(serviceType, ServiceType.CQCZ);
    }

    /**
     * The same bit test on raw ints; e.g. validCJHY(0x21) is true, while validDJ(0x21) is false
     * because 0x21 & 0x08 is 0.
     */
    public static boolean valid(int value1, int value2) {
        return (value1 & value2) != 0;
    }

    public static boolean validCJC(int serviceTypeValue) {
        return valid(serviceTypeValue, ServiceType.CJC.getValue());
    }

    public static boolean validBD(int serviceTypeValue) {
        return valid(serviceTypeValue, ServiceType.BD.getValue());
    }

    public static boolean validSFC(int serviceTypeValue) {
        return valid(serviceTypeValue, ServiceType.SFC.getValue());
    }

    public static boolean validDJ(int serviceTypeValue) {
        return valid(serviceTypeValue, ServiceType.DJ.getValue());
    }

    public static boolean validCQPC(int serviceTypeValue) {
        return valid(serviceTypeValue, ServiceType.CQPC.getValue());
    }

    public static boolean validCJHY(int serviceTypeValue) {
        return valid(serviceTypeValue, ServiceType.CJHY.getValue());
    }

    /**
     * 出租车
     */
    public static boolean validCQCZ(int serviceTypeValue) {
        return valid(serviceTypeValue, ServiceType.CQCZ.getValue());
    }

    /**
     * Each constant is a distinct single bit, so constants can be ORed together without
     * overlapping.
     */
    public enum ServiceType {

        // 城际车
        CJC("城际车", 0x01),

        // 摆渡
        BD("摆渡", 0x02),

        // 顺风车
        SFC("顺风车", 0x04),

        // 代驾
        DJ("代驾", 0x08),

        // 市内拼车
        CQPC("市内拼车", 0x10),

        // 城际货运
        CJHY("城际货运", 0x20),

        // 出租车
        CQCZ("出租车", 0x80);
        // 服务类型名称
        private String name;
        // 服务类型值
        private int value;

        ServiceType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            // Joins the display name and the decimal value with a colon, e.g. 摆渡:2 for BD.
            return this.name + ":" + this.value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }
}
