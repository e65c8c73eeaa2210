package com.alipay.sdk.app;

/** Test-only switch of the Alipay stand-in: make it answer paid, or unpaid again. */
public class AlipayAnswers {
    public static void paid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
