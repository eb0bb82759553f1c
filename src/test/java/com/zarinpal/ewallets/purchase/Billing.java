// Test-only switch of the billing stand-in: paid(true) makes ZarinPal's verification answer paid.
package com.zarinpal.ewallets.purchase; public class Billing { public static void paid(boolean p) { ZarinPal.paidForTests = p; } }
