/*
 * Connects the Beldelin channel interface to the Duoku SDK. init configures the SDK from app
 * metadata. doLogin opens the Duoku login activity and exchanges its user id and session for a
 * Beldelin account via thirdPartyLogin. purchase first fetches a server order, then opens the
 * Duoku pay center with it. Results arrive as JSON strings whose state_code selects the Beldelin
 * listener code reported. The shared BeldelinProxy supplies metadata and the logout and purchase
 * listeners, so init must precede the other calls.
 */
package com.beldelin.platform.android.gamecenter.duoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel stub for the Duoku platform. Login and payment go through Duoku activities, and their
 * results are mapped to Beldelin listener codes.
 */
public class BeldelinProxyStubImpl4duoku implements BeldelinProxyStub {

    /**
     * Package-private and assigned only in init; every callback below reads metadata and listeners
     * through it.
     */
    BeldelinProxy beldelinProxy;

    @Override
    public void doLogin(final Activity act, final Beldelin.LoginListener listener) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "login");
        // The Bundle carries function_code 1001 to DKContainerActivity; the outcome returns
        // through the IDKSDKCallBack below, not through onActivityResult, which only logs.
        Bundle args = new Bundle();
        args.putInt("function_code", 1001);
        Intent intent = new Intent(act, DKContainerActivity.class);
        intent.putExtras(args);
        DkPlatform.invokeActivity(act, intent, new IDKSDKCallBack() {

            @Override
            public void onResponse(String data) {
                BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "login onResponse:" + data);
                // These defaults hold when parsing fails: if the JSON is malformed, stateCode
                // stays 0, which matches no branch, so no listener is called. If state_code parses
                // as 1021 but user_id is missing, userId and token stay empty and login still
                // proceeds with them.
                int stateCode = 0;
                String userId = "";
                String token = "";
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    stateCode = jsonObj.getInt("state_code");
                    userId = jsonObj.getString("user_id"); // 多酷用户id
                    token = jsonObj.getString("user_sessionid"); // 用户的token
                } catch (JSONException e) {
                    BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "login error:" + e.getMessage());
                }

                // Only 1021 proceeds to server login; any code other than 1021, 1106 and 1004 is
                // ignored.
                if (1021 == stateCode) {

                    // A state_code of 2005 from this callback is passed to the logout listener; a
                    // parse failure leaves 0, which does nothing.
                    DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
                        public void onResponse(String returnInfo) {
                            int stateCode = 0;
                            try {
                                JSONObject json = new JSONObject(returnInfo);
                                stateCode = json.getInt("state_code");
                            } catch (Exception e) {
                                BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "DKSuspendWindowCallBack error:" + e.getMessage());
                            }
                            BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "DKSuspendWindowCallBack:" + returnInfo);
                            if (2005 == stateCode) {
                                if (beldelinProxy.logoutListener != null) {
                                    beldelinProxy.logoutListener.onLogout("DKSuspendWindowCallBack");
                                }
                            }
                        }
                    });

                    // Each entry embeds the quote-colon-quote between key and value, the form
                    // BeldelinUtil.listToJson receives; the app id comes from metadata, uid and
                    // token from the Duoku response.
                    List<String> authParamsBuff = new ArrayList<String>();
                    authParamsBuff.add("appid\":\"" + beldelinProxy.getMetaData().get("Beldelin.duoku.appId"));
                    authParamsBuff.add("uid\":\"" + userId);
                    authParamsBuff.add("token\":\"" + token);
                    String params = BeldelinUtil.listToJson(authParamsBuff);

                    // The progress dialog is hidden in the RegistListener, so it stays up until
                    // the server answers; the result code and entity go to the caller's listener
                    // unchanged.
                    BeldelinToastUtil.showProgressDialog(act, "", "加载中……");
                    Beldelin.thirdPartyLogin(act, params, "duoku", Beldelin.DEBUG_MODE, new Beldelin.RegistListener() {
                        @Override
                        public void onComplete(int code, String message, BeldelinEntity result) {
                            BeldelinToastUtil.hideProgressDialog();
                            listener.onComplete(code, message, result);
                        }
                    });

                } else if (1106 == stateCode) {
                    // A cancel maps to Beldelin code -102 with a null entity.
                    if (listener != null) {
                        listener.onComplete(-102, "取消登录", null);
                    }
                } else if (1004 == stateCode) {
                    // 1004 both fails the login with -101 and fires the logout listener with the
                    // reason session.
                    if (listener != null) {
                        listener.onComplete(-101, "登录失败", null);
                    }
                    if (beldelinProxy.logoutListener != null) {
                        beldelinProxy.logoutListener.onLogout("session");
                    }
                }
            }
        });
    }


    @Override
    public void exit(Activity act, Beldelin.ExitCallback callback) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "exit");

        // Logs the Duoku user out before reporting onNodialog.
        DkPlatform.doDKUserLogout();
        callback.onNodialog();
    }

    @Override
    public void init(Activity act, Beldelin.initCallback callback) {
        // beldelinProxy is set only here, and doLogin, purchase and reLogin read it, so init must
        // come first.
        this.beldelinProxy = BeldelinProxy.getInstance();
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "init");

        // All SDK settings come from app metadata under Beldelin.duoku keys; the game category is
        // fixed to online.
        boolean isLandScape = beldelinProxy.getMetaData().getBoolean("Beldelin.duoku.isLandScape");

        // String.valueOf accepts whatever type the metadata holds for the app id, for example a
        // number, whereas appKey is read with getString.
        String appId = String.valueOf(beldelinProxy.getMetaData().get("Beldelin.duoku.appId"));
        String appKey = beldelinProxy.getMetaData().getString("Beldelin.duoku.appKey");

        DkPlatformSettings dkPlatformSettings = new DkPlatformSettings();
        dkPlatformSettings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
        dkPlatformSettings.setAppid(appId);
        dkPlatformSettings.setAppkey(appKey);
        // A false isLandScape selects portrait.
        dkPlatformSettings.setOrient(isLandScape ? DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE : DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);

        DkPlatform.init(act, dkPlatformSettings);

        // Completion is reported with code 0 as soon as DkPlatform.init returns.
        callback.onComplete(0, "finish");
    }

    @Override
    public void onActivityResult(final Activity act, int requestCode, int resultCode, Intent result) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku",
                "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + result);
    }

    @Override
    public void onCreate(Activity act) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onCreate");
    }

    @Override
    public void onDestroy(Activity act) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onDestroy");
        // The only lifecycle hook that does more than log: it passes the activity to
        // DkPlatform.destroy.
        DkPlatform.destroy(act);
    }

    @Override
    public void onPause(Activity act) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onPause");
    }

    @Override
    public void onRestart(Activity act) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onRestart");
    }

    @Override
    public void onResume(Activity act) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onResume");
    }

    @Override
    public void onStop(Activity act) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onStop");
    }

    @Override
    public void purchase(final Activity act, String payDesc, final int amount, final int exchangeRatio,
                         String cpOrderId, final Beldelin.PurchaseDialogListener listener) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "purchase:" + payDesc + "," + amount + "," + exchangeRatio + "," + cpOrderId);
        // The listener and cpOrderId are handed to prepareSingleChannelPurchase before the order
        // request; the Duoku order then uses the server's order_id rather than cpOrderId.
        Beldelin.prepareSingleChannelPurchase(act, cpOrderId, listener);

        BeldelinToastUtil.showProgressDialog(act, "", "加载中……");
        // The order is fetched asynchronously behind a progress dialog, which the callback hides
        // first whatever the code.
        Beldelin.getOrder("duoku", new Beldelin.GetOrderListener() {
            @Override
            public void onComplete(int code, String message, BeldelinDataEntity result) {
                BeldelinToastUtil.hideProgressDialog();
                // A non-zero code is shown as a toast and passed to the listener with its message
                // unchanged.
                if (code == 0) {
                    String dataString = result.getData();
                    try {
                        JSONObject dataJson = BeldelinUtil.parseJson(dataString);
                        final String orderId = dataJson.getString("order_id");
                        // runOnUiThread keeps the Intent building and activity launch on the UI
                        // thread, whichever thread delivers the order callback.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Integer division drops any remainder: amount 1999 gives
                                // cp_amount 19, and amounts below 100 give 0.
                                int cpAmount = amount / 100;
                                // Shadows the payDesc parameter: the description sent to Duoku is
                                // the server order id, three underscores and the app id, so order
                                // 123 with app id 456 gives 123___456.
                                String payDesc = orderId + "___" + beldelinProxy.getMetaData().get("Beldelin.duoku.appId");
                                Bundle args = new Bundle();
                                args.putInt("function_code", 2001);
                                args.putString("cp_amount", cpAmount + "");
                                args.putString("cp_exchange_ratio", exchangeRatio + "");
                                args.putString("cp_order_id", orderId);
                                args.putString("cp_pay_desc", payDesc);
                                args.putString("cp_gamebi_name", beldelinProxy.getMetaData().getString("Beldelin.duoku.gameCoinsName"));

                                Intent intent = new Intent(act, DKPaycenterActivity.class);
                                intent.putExtras(args);
                                DkPlatform.invokeActivity(act, intent, new IDKSDKCallBack() {

                                    @Override
                                    public void onResponse(String data) {
                                        try {
                                            JSONObject jsonObj = new JSONObject(data);
                                            int stateCode = jsonObj.getInt("state_code");
                                            String message = jsonObj.getString("message");
                                            String cpOrderId = jsonObj.optString("cp_order_id");
                                            // Only state 0 notifies the proxy purchaseListener,
                                            // passing the server orderId; -1 only shows a toast,
                                            // and other codes are just logged.
                                            if (stateCode == 0) {
                                                //充值成功
                                                BeldelinToastUtil.showMessage(act, "充值完成");
                                                if (beldelinProxy.purchaseListener != null) {
                                                    beldelinProxy.purchaseListener.onComplete(0, orderId);
                                                }
                                            } else if (stateCode == -1) {
                                                //充值关闭
                                                BeldelinToastUtil.showMessage(act, "充值关闭");
                                            }

                                            BeldelinUtil.logd("KunlunProxyStubImpl4duoku",
                                                    "duoku purchase finish:" + stateCode + "|" + message + "|" + cpOrderId);
                                            // Any response that parses reports 0 to the dialog
                                            // listener whatever the state code, so success reaches
                                            // the game only through purchaseListener.
                                            listener.onComplete(0, "duoku purchase close");
                                        } catch (Exception e) {
                                            BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "duoku purchase error:" + e.getMessage());
                                            // A malformed response, or one without state_code or
                                            // message, reports -1; cp_order_id is read with
                                            // optString, so its absence does not fail.
                                            listener.onComplete(-1, "duoku purchase error");
                                        }
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        // Reached on a JSONException while reading order_id; the pay center is not
                        // opened.
                        BeldelinToastUtil.showMessage(act, "生成订单失败，请稍后再试");
                        listener.onComplete(-1, "生成订单失败，请稍后再试");
                    }
                } else {
                    BeldelinToastUtil.showMessage(act, message);
                    listener.onComplete(code, message);
                }
            }
        });
    }

    @Override
    public void reLogin(final Activity act, Beldelin.LoginListener listener) {
        BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "reLogin");
        // Logs the Duoku user out, notifies the logout listener with success, then reopens the
        // login screen with the new listener; beldelinProxy must already be set by init.
        DkPlatform.doDKUserLogout();
        if (beldelinProxy.logoutListener != null) {
            beldelinProxy.logoutListener.onLogout("success");
        }
        doLogin(act, listener);
    }
}
