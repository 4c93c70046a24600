/*
 * Stand-in for the store billing library (not rebuilt here): only what BillingManager calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
