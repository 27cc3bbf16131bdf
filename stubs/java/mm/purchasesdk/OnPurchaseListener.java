// Stand-in for the China Mobile MM billing SDK, not the real SDK: the callbacks Purchase reports
// to, its result codes and the keys of an order's result map.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    int INIT_OK = 100;
    int ORDER_OK = 102;
    /** The order was not paid (cancelled). */
    int ORDER_UNPAID = 401;

    String PAYCODE = "Paycode";
    String ORDERID = "OrderId";
    String TRADEID = "TradeID";

    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap result);

    void onQueryFinish(int code, HashMap result);

    void onUnsubscribeFinish(int code);

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();
}
