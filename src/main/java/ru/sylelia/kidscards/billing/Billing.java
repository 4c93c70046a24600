/*
 * Holds one public string constant, BILLING_DATA, for shared use.
 */
package ru.sylelia.kidscards.billing;

public class Billing
{
    // -----------

    public static final String BILLING_DATA = "CATEGORY.BILLING.DATA.SUCCESS";

    // -----------
}
