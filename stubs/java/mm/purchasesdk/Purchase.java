// Stand-in for the China Mobile MM billing SDK, not the real SDK. There is no billing service here:
// init reports INIT_OK, and an order reports ORDER_UNPAID (not paid) unless a test's own call to
// setNextOrderPaid(true) made that one order paid. Results arrive on the main thread.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
    private static Purchase instance;
    private static boolean nextOrderPaid;
    private String appId;
    private String appKey;

    public static synchronized Purchase getInstance() {
        if (instance == null)
            instance = new Purchase();
        return instance;
    }

    /** Test hook: whether the next order (only that one) is paid. */
    public static synchronized void setNextOrderPaid(boolean paid) {
        nextOrderPaid = paid;
    }

    /**
     * Names only these three codes, and any other code reads as unknown; the MM SDK describes many
     * more result codes.
     */
    public static String getReason(int code) {
        switch (code) {
            case OnPurchaseListener.INIT_OK:
                return "初始化成功";
            case OnPurchaseListener.ORDER_OK:
                return "订购成功";
            case OnPurchaseListener.ORDER_UNPAID:
                return "未支付，订购已取消";
            default:
                return "未知结果(" + code + ")";
        }
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Reports INIT_OK even without setAppInfo, whose values are never read; the MM SDK's init can
     * report failure codes instead.
     */
    public void init(Context context, final OnPurchaseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(OnPurchaseListener.INIT_OK);
            }
        });
    }

    public void order(Context context, String paycode, final OnPurchaseListener listener) {
        final boolean paid;
        synchronized (Purchase.class) {
            paid = nextOrderPaid;
            nextOrderPaid = false;
        }
        final HashMap<String, String> result = new HashMap<String, String>();
        result.put(OnPurchaseListener.PAYCODE, paycode);
        if (paid) {
            result.put(OnPurchaseListener.ORDERID, UUID.randomUUID().toString());
            result.put(OnPurchaseListener.TRADEID, UUID.randomUUID().toString());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(paid ? OnPurchaseListener.ORDER_OK : OnPurchaseListener.ORDER_UNPAID, result);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
