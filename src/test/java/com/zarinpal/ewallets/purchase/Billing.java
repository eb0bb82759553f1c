// The tests' switch for the billing stand-in: Billing.paid(true) makes ZarinPal answer paid.
package com.zarinpal.ewallets.purchase; public class Billing { public static void paid(boolean p) { ZarinPal.paidForTests = p; } }
