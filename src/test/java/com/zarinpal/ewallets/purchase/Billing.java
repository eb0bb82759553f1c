package com.zarinpal.ewallets.purchase;

/** The tests' switch for the billing stand-in: Billing.paid(true) makes ZarinPal answer paid. */
public class Billing {
    public static void paid(boolean p) {
        ZarinPal.paidForTests = p;
    }
}
