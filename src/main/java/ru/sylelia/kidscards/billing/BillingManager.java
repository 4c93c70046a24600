/*
 * Wraps the Play Billing client for one-time in-app products. The constructor connects, and on
 * success it tells the listener setup is finished and queries product details and owned purchases.
 * Product details fill skuDetailsMap, which buy needs before it can start a purchase flow. Each
 * purchase result, from a query or from a flow, goes through onPurchasesUpdated and
 * handlePurchase, which acknowledge new purchases, collect their product ids in mPurchases and
 * report that list to the listener. mIsServiceConnected is set by the connection callbacks and
 * decides whether a request runs at once or after a reconnect.
 */
package ru.sylelia.kidscards.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.sylelia.kidscards.R;

public class BillingManager implements PurchasesUpdatedListener
{
    private static final String TAG = "BillingManager";
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    private final String TOKEN = "YOUR_TOKEN_HERE";

    /**
     * Set to null when onDestroy ends a ready connection; every query method dereferences it.
     */
    private BillingClient mBillingClient;
    /**
     * True only between a successful setup callback and a disconnect callback;
     * executeServiceRequest reads it to choose between running now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    private final BillingListener   mBillingListener;
    private final Activity          mActivity;
    /**
     * Product ids requested by queryPurchases; the reference is stored as passed.
     */
    private final List<String>      skus;
    /**
     * Product ids of purchased items, appended by handlePurchase; the same list object goes to the
     * listener on every report, and nothing removes entries.
     */
    private final List<String>      mPurchases  = new ArrayList<>();
    /**
     * Product details keyed by product id, filled by queryPurchases and getDetals; buy can launch
     * a flow only for ids present here.
     */
    private final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    public BillingManager(Activity activity, ArrayList<String> skus)
    {
        Log.d(TAG, "Creating Billing client.");

        mActivity       = activity;
        this.skus       = skus;
        // The activity must implement BillingListener, or this cast throws ClassCastException
        // before any client is built.
        mBillingListener= (BillingListener) activity;

        // enablePendingPurchases lets the client report purchases still awaiting payment;
        // handlePurchase acts only on the PURCHASED state, so pending ones are just logged.
        mBillingClient  = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.

        startServiceConnection(()->{
            // Notifying the listener that billing client is ready
            mBillingListener.onBillingClientSetupFinished();
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(TAG, "Setup successful. Querying inventory.");
            queryPurchases();
        });
    }

    // Handle a result from querying of purchases and report an updated list to the listener

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Reached both from the library after a purchase flow and from queryPurchases with owned
        // items. Only OK reports the list; a cancel or any other code only logs, and the listener
        // hears nothing.
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode);

        if (responseCode == BillingClient.BillingResponseCode.OK)
        {
            // An OK result with a null list still reports the current mPurchases.
            if(purchases != null)
                for (Purchase purchase : purchases)
                    handlePurchase(purchase);

            mBillingListener.paymentsList(mPurchases);
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        }
        else
        {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode + ", " + billingResult.getDebugMessage());
        }
    }

    // Launch the billing flow

    public void buy(final String skuId)
    {
        // Runs at once when connected, otherwise only after a reconnect succeeds. For example,
        // after a disconnect clears the flag, buy starts a connection, and on OK the lookup below
        // runs; if the reconnect fails, the lookup never runs and the listener only gets
        // paymentsList.
        executeServiceRequest(() -> {
            BillingFlowParams params;

            // Details exist only after a successful details query returned this id; until then the
            // user sees the incorrect-sku toast instead of a flow.
            if(skuDetailsMap.get(skuId) != null)
            {
                Log.d(TAG, skuDetailsMap.get(skuId).toString());

                params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.get(skuId)).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
            else
                Toast.makeText(mActivity, R.string.incorrect_sku, Toast.LENGTH_LONG).show();
        });
    }

    public Context getContext()
    {
        return mActivity;
    }

    public void onDestroy()
    {
        Log.d(TAG, "Destroying the manager.");

        // endConnection and the null assignment happen only when the client reports ready; a
        // client that is not ready is left as it is.
        if (mBillingClient != null && mBillingClient.isReady())
        {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    // This method is used to perform a query to get a list of user's purchases

    public void queryPurchases()
    {
        Log.d(TAG, "request queryPurchases: " + skus);

        // Two independent async queries start here, and their callbacks may arrive in either
        // order, so a purchase can be reported before its details reach skuDetailsMap.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params  .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (result, list)->
                        {
                            Log.d(TAG, "onSkuDetailsResponse: " + result.getResponseCode() + ", " + result.getDebugMessage() + ", size: " + ((list != null)?Integer.valueOf(list.size()):"null"));

                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                // An OK result with a null list leaves the map unchanged; other
                                // response codes are only logged.
                                if(list == null)
                                    return;

                                for(SkuDetails sku: list)
                                {
                                    skuDetailsMap.put(sku.getSku(), sku);

                                    Log.d(TAG, sku.toString());
                                }
                            }
                        });

        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);      // если есть покупки, подтверждаем их
    }

    private void handlePurchase(Purchase purchase)
    {
        // Purchases in any other state, such as pending, are only logged, and their ids are not
        // added.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            // A new purchase gets its ids added only when the acknowledgement callback returns OK;
            // an acknowledgement that fails adds nothing.
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams    acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener()
                {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            mPurchases.addAll(purchase.getSkus());
                            // the answer comes after the list below was reported, so report again
                            mBillingListener.paymentsList(mPurchases);
                        }
                    }
                });
            }
            else
                mPurchases.addAll(purchase.getSkus());

            // This report runs for both branches, so for an unacknowledged purchase the listener
            // first gets the list without its ids.
            mBillingListener.paymentsList(mPurchases);
        }

        Log.i(TAG, "Got a purchase: " + purchase + ".");
    }

    public void startServiceConnection(final Runnable executeOnSuccess)
    {
        mBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

                // On failure the runnable is dropped and the listener gets the current list,
                // possibly empty, so callers can go on without billing.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    mIsServiceConnected = true;

                    if(executeOnSuccess != null)
                            executeOnSuccess.run();
                }
                else
                {
                    Log.e(TAG, "Setup failed!");

                    mBillingListener.paymentsList(mPurchases);
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Clearing the flag makes the next executeServiceRequest reconnect before it calls
                // the client.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Fetches details for a single id and merges them into skuDetailsMap, which also covers ids
     * outside the constructor list; results are logged but not reported to the listener.
     */
    public void getDetals(String sku)
    {
        List<String> skuList = new ArrayList<>();
            skuList.add(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener()
                {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
                    {
                        Log.i(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null)
                            for(SkuDetails skuDetails: skuDetailsList)
                            {
                                Log.d(TAG, "sku: " + skuDetails);

                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                    }
                });
    }

    private void executeServiceRequest(Runnable runnable)
    {
        // Each call makes at most one connection attempt, and a failed attempt leaves the runnable
        // unrun.
        if (mIsServiceConnected)
            runnable.run();
        else
        {
            // If billing service was disconnected, we try to reconnect 1 time.

            startServiceConnection(runnable);
        }
    }
}
