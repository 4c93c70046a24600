/*
 * Callbacks an activity implements to receive billing setup completion, owned product ids, payment
 * errors and payment successes.
 */
package ru.sylelia.kidscards.billing;

import java.util.List;

public interface BillingListener
{
    public void onBillingClientSetupFinished();

    public void paymentsList(List<String> purchases);

    public void paymentError();

    public void paymentSuccess(String sku, double amount, String currency);
}
