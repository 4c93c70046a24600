/*
 * Stand-in for the store billing library (not rebuilt here): only what BillingManager calls.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
