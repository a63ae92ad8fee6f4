/*
 * Runs one-time in-app purchases through the Play Billing Library and reports each outcome to the
 * SDK listener. startGooglePay stores the order context in fields, builds the client once via
 * initGoogle, connects, and then showPrductList looks up the product and launches the purchase
 * screen with the order number attached. The purchases listener passes each bought item to
 * verifyGoogleOrder, which signs and sends it to the server; on approval the item is consumed,
 * success is reported, and checkOrderSuccess fires analytics events. queryHistory and selectOrder
 * re-verify items that are still owned. Async callbacks read the shared fields and the
 * JallaRenStatus isRefund flag when they fire, not when the request was made.
 */
package com.jallaren.controller;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenGooglePayCtrl {
    /**
     * Shared instance, created on the first call to instance(). Every caller gets the same object,
     * so all callers share the order fields below and the single billing client.
     */
    public static JallaRenGooglePayCtrl googlePayCtrl;
    public static JallaRenGooglePayCtrl instance() {
        if (googlePayCtrl == null) {
            googlePayCtrl = new JallaRenGooglePayCtrl();
        }
        return googlePayCtrl;
    }
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClient billingClient;
    /**
     * Set by startGooglePay and only written to the log here; the product actually queried is the
     * productid argument passed straight to showPrductList.
     */
    private String googleProductId;
    /**
     * Merchant order number (out_trade_no). showPrductList hands it to the billing flow as the
     * account and profile id, so it comes back inside the purchase JSON, where verifyGoogleOrder
     * reads and signs it. checkOrderSuccess also uses it after a successful verification.
     */
    private String googleHyOrderId;
    /**
     * User id sent with every verification request; startGooglePay or selectOrder writes it,
     * whichever ran last.
     */
    private String googleUserid;
    /**
     * Becomes true on the first initGoogle call, so startGooglePay builds the listener and client
     * only once.
     */
    private boolean inited = false;
    /**
     * Price string from the last startGooglePay call, forwarded unchanged to the AppsFlyer and
     * Firebase pay events.
     */
    private String googlePrice;
    public Activity ac;
    /**
     * Receives "success" in place of onPaySuccess when a purchase is verified while the isRefund
     * flag is set.
     */
    private JallaRenCallBack refundSuccessCb;

    /**
     * 启动谷歌支付
     *
     * @param ac
     * @param userid
     * @param roleid
     * @param rolename
     * @param productid
     * @param pay_price
     * @param serverid
     * @param rolelev
     * @param balance
     * @param extra
     * @param out_trade_no
     * @param refundSuccessCb 退款的时候,我成功后给一个通知
     */
    public void startGooglePay(Activity ac, String userid, String roleid, String rolename, String productid, String pay_price, String serverid, String rolelev, String balance, String extra, String out_trade_no, JallaRenCallBack refundSuccessCb) {
        // These fields are overwritten on every call, and the async billing and HTTP callbacks
        // read them when they fire. A callback therefore sees the values from the most recent
        // call.
        this.ac = ac;
        this.googleHyOrderId = out_trade_no;
        this.googleProductId = productid;
        this.googlePrice = pay_price;
        this.googleUserid = userid;
        this.refundSuccessCb = refundSuccessCb;
        Log.d("kxd", "googleProductId = " + googleProductId + ", productId = " + productid);
        // The billing client must exist before startConnection, which is called next, so it is
        // built lazily here on the first payment.
        if (!inited) {
            initGoogle(ac);
        }
        // 建立连接
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            // Setup result for this connection attempt. A response code of 0 means OK and moves on
            // to the product lookup. Any other code is reported as failure "-2", but only when the
            // isRefund flag is clear.
            @Override
            public void onBillingSetupFinished(@NonNull com.android.billingclient.api.BillingResult billingResult) {
                Log.d("kxd", "onBillingSetupFinished ---------------------");
                if (billingResult.getResponseCode() == 0) {
                    showPrductList(productid);
                } else {
                    if (!JallaRenStatus.instance().isRefund) {
                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-2", "onBillingSetupFinished " + billingResult.getResponseCode(), "-2");
                    }
                }
            }

            // A lost connection is reported as failure "-2" while not in the isRefund state;
            // nothing here reconnects or retries.
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("kxd", "onBillingServiceDisconnected ---------------------");
                if (!JallaRenStatus.instance().isRefund) {
                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-2", "onBillingServiceDisconnected", "-2");
                }
            }
        });
    }

    /**
     * 初始化谷歌
     * @param ac
     */
    public void initGoogle(Activity ac) {
        // Builds the purchases listener and the billing client at most once each, reusing existing
        // ones on later calls. The client is bound to the listener made here, so every purchase
        // result from every later billing flow goes through this one listener.
        this.ac = ac;
        inited = true;
        Log.d("kxd", "initGoogle ------------- 0");
        if (purchasesUpdatedListener==null) {
            Log.d("kxd", "purchasesUpdatedListener == null");
            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
                    Log.d("kxd", "initGoogle ------------- 1");
                    // Code 0 with a non-null list means completed purchases. Each one is sent to
                    // the server separately, so a batch of two produces two verification requests
                    // and up to two success callbacks.
                    if (billingResult.getResponseCode() == 0 && purchases != null) {
                        Log.d("kxd", "initGoogle ------------- 1-0");
                        // 验证购买成功的订单
                        for (Purchase purchase : purchases) {
                            verifyGoogleOrder(purchase);
                        }
                    } else if (billingResult.getResponseCode() == 7) { // item already owned
                        // The product is already owned, usually because an earlier purchase was
                        // never consumed. queryHistory loads the owned items and verifies them,
                        // and verification consumes them, so the product can be bought again
                        // afterwards.
                        Log.d("kxd", "initGoogle ------------- 1-1");
                        queryHistory();
                    } else {
                        Log.d("kxd", "initGoogle ------------- 1-2");
                        // Handle any other error codes.
                        if (!JallaRenStatus.instance().isRefund) {
                            // Any other result, for example a cancelled purchase screen, is
                            // reported as failure "-4" unless the isRefund flag is set.
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-4", "onPurchasesUpdated " + billingResult.getResponseCode(), "-4");
                        }
                    }
                }
            };
        } else {
            Log.d("kxd", "purchasesUpdatedListener != null");
        }

        Log.d("kxd", "initGoogle ------------- 2");
        if (billingClient == null) {
            Log.d("kxd", "billingClient == null");
            // Allows one-time products to be bought with pending payment methods; this is the only
            // pending-purchase setting passed to the builder.
            com.android.billingclient.api.PendingPurchasesParams pendingParams = com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
            billingClient = BillingClient.newBuilder(ac)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(pendingParams)
                    .build();
        } else {
            Log.d("kxd", "billingClient != null");
        }
        Log.d("kxd", "initGoogle ------------- 3");
    }

    /**
     * 验证订单
     * @param purchase
     */
    private void verifyGoogleOrder(Purchase purchase) {
        // Does not check the purchase state. Every purchase passed in is signed and sent to the
        // server, and the server's "status" answer alone decides success or failure.
        Log.i("kxd", "\ngoogle pay onPurchasesUpdated");
        Log.i("kxd", "purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
        Log.i("kxd", "purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
        Log.i("kxd", "purchase.getDeveloperPayload() = " + purchase.getDeveloperPayload());
        Log.i("kxd", "purchase.getOrderId() = " + purchase.getOrderId());
        Log.i("kxd", "purchase.getOriginalJson() = " + purchase.getOriginalJson());
        Log.i("kxd", "purchase.getPackageName() = " + purchase.getPackageName());
        Log.i("kxd", "purchase.getPurchaseToken() = " + purchase.getPurchaseToken());
        Log.i("kxd", "purchase.getSignature() = " + purchase.getSignature());
        Log.i("kxd", "purchase.getPurchaseState() = " + purchase.getPurchaseState());
        Log.i("kxd", "purchase.getPurchaseTime() = " + purchase.getPurchaseTime());
        Log.i("kxd", "purchase.getQuantity() = " + purchase.getQuantity());
        Log.i("kxd", "purchase.getSkus() = " + purchase.getSkus());

        String originalJson = purchase.getOriginalJson();
        Log.i("kxd", "originalJson = " + originalJson);
        try {
            JSONObject purchaseJson = new JSONObject(originalJson);
            // This is the order number that showPrductList attached to the billing flow. It is an
            // empty string when the purchase JSON has no such key, which selects the shorter
            // signature form below.
            String obfuscatedAccountId = purchaseJson.optString("obfuscatedAccountId", "");
            Log.i("kxd", "obfuscatedAccountId = " + obfuscatedAccountId);
            // Encodes the raw purchase JSON with Android's Base64 DEFAULT flags. The same encoded
            // string is both signed and sent in the request, so the server hashes exactly the
            // bytes it receives.
            String base64OriginalJson = new String(Base64.encode(originalJson.getBytes(), Base64.DEFAULT));
            Log.i("kxd", "base64OriginalJson = " + base64OriginalJson);
            // 验证google订单
            Log.i("kxd", "getAppId == " + JallaRenAppInfo.getAppId(this.ac));
            Log.i("kxd", "getBundleId == " + JallaRenAppInfo.getBundleId(this.ac));
            Log.i("kxd", "getAppVersionCode == " + JallaRenAppInfo.getAppVersionCode(this.ac));

            String unsign;
            // The signature string is the app secret followed by key/value pairs in a fixed key
            // order. With secret S, id 10, package p, version 3, order A1 and encoded JSON J it
            // becomes "Sclient_id10client_packagepclient_version3orderidA1originalJsonJ". With no
            // order number, the "orderid" pair is dropped.
            if (obfuscatedAccountId.equals("")) { //obfuscatedAccountId可能为空
                unsign = JallaRenAppInfo.getAppSecret(this.ac) + "client_id" + JallaRenAppInfo.getAppId(this.ac)
                        + "client_package" + JallaRenAppInfo.getBundleId(this.ac) + "client_version"
                        + JallaRenAppInfo.getAppVersionCode(this.ac) + "originalJson" + base64OriginalJson;
            } else {
                unsign = JallaRenAppInfo.getAppSecret(this.ac) + "client_id" + JallaRenAppInfo.getAppId(this.ac)
                        + "client_package" + JallaRenAppInfo.getBundleId(this.ac) + "client_version"
                        + JallaRenAppInfo.getAppVersionCode(this.ac) + "orderid" + obfuscatedAccountId
                        + "originalJson" + base64OriginalJson;
            }
            // JallaRenMD5.upperCaseMd5 hashes the string into the sign value. The request carries
            // the same fields unhashed so the server can rebuild and compare the signature.
            String sign = JallaRenMD5.upperCaseMd5(unsign);
            Log.i("kxd", "sign == " + sign + ", userid = " + googleUserid);
            JallaRenHttpsApi.getInstance().jallarenVerifyGoogleOrder(ac, googleUserid, obfuscatedAccountId, JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getBundleId(ac), JallaRenAppInfo.getAppVersionCode(ac), base64OriginalJson, sign, new JallaRenHttpsResult() {
                @Override
                public void result(String res) {
                    // A null reply stands for a failed request and is reported as "-6"; the
                    // purchase is left unconsumed, so a later queryHistory can verify it again.
                    if (res == null) {
                        if (!JallaRenStatus.instance().isRefund) {
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", "res == null", "-6");
                        }
                    } else {
                        try {
                            JSONObject jResult = new JSONObject(res);
                            // A missing "status" key reads as false and goes to the failure
                            // branch.
                            boolean isSuccess = jResult.optBoolean("status");
                            if (isSuccess) {
                                // Consumption starts only after the server approves, so a purchase
                                // the server rejects stays owned and turns up again in
                                // queryHistory.
                                consumeProduct(purchase);
                                if (!JallaRenStatus.instance().isRefund) {
                                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPaySuccess();
                                } else {
                                    refundSuccessCb.finish("success");
                                }
                                // 在检测一次订单是否完成
                                if (googleHyOrderId != null && !googleHyOrderId.equals("")) {
                                    if (!JallaRenStatus.instance().isRefund) {
                                        checkOrderSuccess(googleHyOrderId);
                                    }
                                }
                            } else {
                                // The server's "message" is shown as a toast and also passed on as
                                // the failure text with code "-6".
                                JallaRenToast.showMsg(ac, jResult.optString("message"));
                                if (!JallaRenStatus.instance().isRefund) {
                                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", jResult.optString("message"), "-6");
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is treated like a rejection: a toast,
                            // then failure "-6" unless the isRefund flag is set.
                            e.printStackTrace();
                            JallaRenToast.showMsg(ac, "google verify json error");
                            if (!JallaRenStatus.instance().isRefund) {
                                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", "google verify json error", "-6");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Reached when the purchase's own JSON cannot be parsed. The error is only logged; no
            // request is sent and no listener callback is made.
            e.printStackTrace();
            Log.d("kxd", "exception = " + e.toString());
        }
    }

    /**
     * Signs with the app secret followed by app_id, bundleId, deviceid and order_id in that order.
     * For example, secret S, id 10, bundle b, device d and order O give
     * "Sapp_id10bundleIdbdeviceiddorder_idO" before hashing. The device id is fetched again for
     * the request, so both uses must return the same value.
     */
    private void checkOrderSuccess(String out_trade_no) {
        String paramsSign = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac) + "bundleId" + JallaRenAppInfo.getBundleId(ac) + "deviceid" + JallaRenDeviceInfo.getDeviceID(ac)
                + "order_id" + out_trade_no;
        paramsSign = JallaRenMD5.upperCaseMd5(paramsSign);
        JallaRenHttpsApi.getInstance().jallarenCheckOrderStatus(ac, JallaRenDeviceInfo.getDeviceID(ac), JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getBundleId(ac), out_trade_no, paramsSign, new JallaRenHttpsResult() {
            @Override
            public void result(String res) {
                // A null reply or a false "status" ends here without any callback; this check only
                // drives the user-info refresh and the analytics events.
                if (res != null) {
                    try {
                        JSONObject jResult=new JSONObject(res);
                        boolean isSuccess=jResult.optBoolean("status");
                        if (isSuccess) {
                            // The "num" value in "data" chooses the milestone event: 1, 2 and 3
                            // send first_purchase, second_purchase and third_purchase to
                            // AppsFlyer, Firebase and Facebook. Any other value, or a missing key,
                            // which reads as 0, sends only the pay events below.
                            int num = jResult.optJSONObject("data").optInt("num");
                            // The user-info refresh and both pay events run for every successful
                            // check, before and independently of the milestone branch.
                            JallaRenAiHelperCtrl.instance().updateUserInfo();
                            //AF上报充值成功
                            JallaRenAppsFlyerCtrl.instance().afEventPay(ac, googlePrice);
                            //Firebase上报充值成功
                            JallaRenFirebaseCtrl.instance().firebaseEventPay(ac, googlePrice);
                            if (num == 1) {
                                Log.d("kxd", "上报首次付费");
                                JSONObject eventParams = new JSONObject();
                                try {
                                    eventParams.put("event_name", "first_purchase");
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                //AF上报事件
                                JallaRenAppsFlyerCtrl.instance().afZdyEvent(ac, eventParams);
                                //Firebase上报首次成功付费
                                JallaRenFirebaseCtrl.instance().firebaseZdyEvent(ac, eventParams);
                                //FB上报首次成功付费
                                JallaRenFbEventCtrl.instance().fbZdyEvent(ac, eventParams);
                            } else if (num == 2) {
                                Log.d("kxd", "上报二次付费");
                                JSONObject eventParams = new JSONObject();
                                try {
                                    eventParams.put("event_name", "second_purchase");
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                //AF上报事件
                                JallaRenAppsFlyerCtrl.instance().afZdyEvent(ac, eventParams);
                                //Firebase上报二次成功付费
                                JallaRenFirebaseCtrl.instance().firebaseZdyEvent(ac, eventParams);
                                //FB上报二次成功付费
                                JallaRenFbEventCtrl.instance().fbZdyEvent(ac, eventParams);
                            } else if (num == 3) {
                                Log.d("kxd", "上报三次付费");
                                JSONObject eventParams = new JSONObject();
                                try {
                                    eventParams.put("event_name", "third_purchase");
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                //AF上报事件
                                JallaRenAppsFlyerCtrl.instance().afZdyEvent(ac, eventParams);
                                //Firebase上报三次成功付费
                                JallaRenFirebaseCtrl.instance().firebaseZdyEvent(ac, eventParams);
                                //FB上报三次成功付费
                                JallaRenFbEventCtrl.instance().fbZdyEvent(ac, eventParams);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /***
     * 显示商品列表
     */
    private void showPrductList(String productId) {
        // The lookup goes ahead only when isFeatureSupported returns 0 for the feature string
        // passed here. Otherwise the payment fails with "-3" without querying the product.
        com.android.billingclient.api.BillingResult featureResult = billingClient.isFeatureSupported("fff");
        if (featureResult.getResponseCode() == 0) {
            Log.d("kxd", "showPrductList isFeatureSupported == OK");
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Queries exactly one product, as an in-app (one-time) item, so the reply holds at
            // most one entry.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull com.android.billingclient.api.BillingResult billingResult, @NonNull com.android.billingclient.api.QueryProductDetailsResult productDetailsResult) {
                        if (billingResult.getResponseCode() == 0) {
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            // An empty list, for example from an unknown product id, launches no
                            // flow and sends no callback, so the payment simply does not proceed.
                            Log.i("kxd", "google pay onProductDetailsResponse  ===== 1, " + productDetailsList.size());
                            for (ProductDetails productDetails : productDetailsList) {
                                // getOneTimePurchaseOfferDetails is read for every entry; in-app
                                // products carry one-time offer details, which is why the query
                                // type above is "inapp".
                                Log.w("kxd", "getFormattedPrice = " + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                Log.w("kxd", "getPriceCurrencyCode = " + productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                Log.w("kxd", "getPriceAmountMicros = " + productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                                // The merchant order number is set as both the account id and the
                                // profile id. Play stores it with the purchase, and
                                // verifyGoogleOrder later reads it from the purchase JSON to tie
                                // the purchase back to the order.
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(googleHyOrderId).setObfuscatedProfileId(googleHyOrderId).build();
                                // Opens the Play purchase screen on the stored Activity; the
                                // result arrives later in the PurchasesUpdatedListener built in
                                // initGoogle, not in this callback.
                                billingClient.launchBillingFlow(ac, billingFlowParams);
                            }
                        } else {  // 获取商品列表失败
                            // A failed product query is reported as "-3" unless the isRefund flag
                            // is set.
                            Log.i("kxd", "google pay onSkuDetailsResponse  ===== 2");
                            if (!JallaRenStatus.instance().isRefund) {
                                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "onSkuDetailsResponse " + billingResult.getResponseCode(), "-3");
                            }
                        }
                    }

                    public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                        Log.i("kxd", "google pay onProductDetailsResponse  ===== ");
                    }
                });
            }
        } else {
            Log.d("kxd", "showPrductList isFeatureSupported == Not OK");
            if (!JallaRenStatus.instance().isRefund) {
                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "showPrductList isFeatureSupported == Not OK", "-3");
            }
        }
    }

    /**
     * Loads the in-app purchases the account still owns and sends each one through the same
     * verification path as a new purchase. A purchase that was approved and consumed is no longer
     * returned, so repeated calls do not report it again.
     */
    public void queryHistory() {
        Log.d("kxd", "查询是否有需要消耗的商品");
        com.android.billingclient.api.BillingResult featureResult = billingClient.isFeatureSupported("fff");
        if (featureResult.getResponseCode() == 0) {
            Log.d("kxd", "queryHistory isFeatureSupported == OK");
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull com.android.billingclient.api.BillingResult billingResult, @NonNull List<Purchase> list) {
                    Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 1");
                    // An empty list with code 0 does nothing. A non-zero code, or an unsupported
                    // feature below, is reported as "-5" unless the isRefund flag is set.
                    if (billingResult.getResponseCode() == 0 && list != null) {
                        Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 2, " + list.size());
                        for (Purchase purchase : list) {
                            verifyGoogleOrder(purchase);
                        }
                    } else {
                        if (!JallaRenStatus.instance().isRefund) {
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-5", "onPurchaseHistoryResponse " + billingResult.getResponseCode(), "-5");
                        }
                    }
                }
            });
        } else {
            Log.d("kxd", "queryHistory isFeatureSupported == Not OK");
            if (!JallaRenStatus.instance().isRefund) {
                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-5", "queryHistory isFeatureSupported == Not OK", "-5");
            }
        }
    }

    /**
     * Requires initGoogle to have run, since billingClient is used right away. It records the user
     * id for the verification requests and then runs queryHistory as soon as setup finishes,
     * whatever the setup response code is.
     */
    public void selectOrder(String userid) {
        Log.d("kxd", "connectGoogle --------------------- ");
        this.googleUserid=userid;
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull com.android.billingclient.api.BillingResult billingResult) {
                Log.d("kxd", "onBillingSetupFinished --------------------- 1");
                queryHistory();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect here is only logged; no failure is reported to the listener.
                Log.d("kxd", "onBillingServiceDisconnected --------------------- 0");
            }
        });
    }

    /***
     * 消费产品
     */
    private void consumeProduct(Purchase purchase) {
        // Consumes by purchase token, which removes ownership so the same product can be bought
        // again. It runs after the server has approved the purchase and sends no callback of its
        // own.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
                billingResult.getResponseCode();
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 查询谷歌商品信息
     * @param ac
     * @param googleProductIds
     * @param cb
     */
    public void getGoogleIapInfo(Activity ac, List<String> googleProductIds, JallaRenCommonCallBack cb) {
        // Uses billingClient directly without connecting first, so initGoogle must have run and a
        // connection must already be set up. Failures go to cb as "-2" (feature unsupported) or
        // "-1" (query failed), whatever the isRefund flag says.
        com.android.billingclient.api.BillingResult featureResult = billingClient.isFeatureSupported("fff");
        if (featureResult.getResponseCode() == 0) {
            Log.d("kxd", "showPrductList isFeatureSupported == OK");
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Each id becomes a separate in-app product entry in one batch query; ids that Play
            // does not know are simply missing from the reply.
            for (String productId:googleProductIds) {
                Log.d("kxd", "productId --- " + productId);
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull com.android.billingclient.api.BillingResult billingResult, @NonNull com.android.billingclient.api.QueryProductDetailsResult productDetailsResult) {
                        Log.i("kxd", "google pay onProductDetailsResponse  ===== ");
                        if (billingResult.getResponseCode() == 0) {
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            Log.i("kxd", "google pay onProductDetailsResponse  ===== 1, " + productDetailsList.size());
                            JSONObject products = new JSONObject();
                            for (ProductDetails productDetails : productDetailsList) {
                                Log.w("kxd", "getFormattedPrice = " + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                Log.w("kxd", "getPriceCurrencyCode = " + productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                Log.w("kxd", "getPriceAmountMicros = " + productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                Log.w("kxd", "getProductId = " + productDetails.getProductId());
                                Log.w("kxd", "getProductType = " + productDetails.getProductType());
                                Log.w("kxd", "getDescription = " + productDetails.getDescription());
                                Log.w("kxd", "getTitle = " + productDetails.getTitle());
                                Log.w("kxd", "getName = " + productDetails.getName());
                                // Each product becomes one entry keyed by product id, for example
                                // "coin_1": {"currency":"USD","price":"0.99"} from the formatted
                                // price "$0.99". Only the "$" sign is removed, so other currency
                                // symbols and separators stay in the price text.
                                JSONObject product = new JSONObject();
                                try {
                                    product.put("currency",productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                    product.put("price",productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice().replace("$",""));
                                    products.put(productDetails.getProductId(),product);
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            // Called even when no products matched, in which case the callback
                            // receives an empty JSON object.
                            cb.onSuccess(products);
                        } else {  // 获取商品列表失败
                            Log.i("kxd", "google pay onSkuDetailsResponse  ===== " + billingResult.getResponseCode());
                            cb.onFailed("-1", "onSkuDetailsResponse " + billingResult.getResponseCode(), "-1");
                        }
                    }
                });
            }
        } else {
            Log.d("kxd", "showPrductList isFeatureSupported == Not OK");
            cb.onFailed("-2", "showPrductList isFeatureSupported == Not OK", "-2");
        }
    }

    
    /**
     * Does nothing. Purchase results reach this class through the PurchasesUpdatedListener set in
     * initGoogle rather than through activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
}
