package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (a billing service): it takes no payment. payV2 answers unpaid,
 * resultStatus 6001, unless a test's own call to setPaid has set it paid; it needs an order.
 */
public class PayTask {
    private static volatile boolean paid;

    /**
     * The activity is ignored; Alipay's PayTask opens its pay page from it, and payV2 blocks until
     * that page closes.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether payV2 answers paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (orderInfo == null) {
            throw new IllegalArgumentException("no order info");
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "paid" : "not paid");
        result.put("result", "");
        return result;
    }
}
