/*
 * A short-lived activity connects the Weibo SDK's login and web-page share flows to callers
 * elsewhere in the app. Callers use the nested Helper, which registers a one-shot broadcast
 * receiver and then starts this activity with an "action" extra. onCreate installs the SDK and
 * creates the SSO and share handlers, then runs the requested flow. SDK results arrive through
 * onActivityResult or onNewIntent. Each outcome is sent as a package-scoped broadcast with a
 * "status" string and the activity finishes; the receiver then unregisters and replays that status
 * onto the caller's listener.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.ArrayList;

//用于跳转
public class WeiboHelperActivity extends Activity {
    /**
     * Created in regWeibo, and it stays null until then; onActivityResult forwards every result
     * here so the SSO authorization can complete.
     */
    SsoHandler mSsoHandler;
    /**
     * Created and registered in regWeibo; it also gets the share results through onActivityResult
     * and onNewIntent.
     */
    WbShareHandler wbShareHandler;

    /**
     * Must run before either handler is touched, which is why onCreate calls it before
     * dispatching. The app id comes from the "weibo_app_id" manifest meta-data, the same key the
     * static action builders read, so the broadcasts sent here match the filters Helper registers.
     */
    private void regWeibo() {
        String appId = Util.getMetaValue(this, "weibo_app_id");
        AuthInfo authInfo = new AuthInfo(this, appId, "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(this, authInfo);
        //sso授权实例
        mSsoHandler = new SsoHandler(this);
        wbShareHandler = new WbShareHandler(this);
        wbShareHandler.registerApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate", this);
        regWeibo();
        // Helper sets "action" to "login" or "share", and the switch routes on that exact string.
        final Intent requestIntent= getIntent();
        String action=requestIntent.getStringExtra("action");
        switch (action){
            case "login":
                loginWeibo();
                break;
            case "share":
                shareWeibo(requestIntent.getExtras());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("onActivityResult", this);
        // Each result is handed to both handlers without checking requestCode, so whichever flow
        // is running gets its completion.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        wbShareHandler.doResultIntent(data, wbShareCallback);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.log("onResume", this);
    }


    @Override
    protected void onPause() {
        Util.log("onPause", this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Util.log("onDestroy", this);
        super.onDestroy();
    }
    /**
     * Reads the extras that Helper.share put on the intent. If a thumbnail URL is present it is
     * fetched asynchronously; a fetch error or a null bitmap reports a share failure, which
     * broadcasts and finishes, so no share is attempted. Without a thumbnail the share goes out at
     * once with null thumb data.
     */
    private void shareWeibo(Bundle bundle){
        String link = bundle.getString("link");
        String title = bundle.getString("title");
        ArrayList<String> imageUrls = bundle.getStringArrayList("imageUrls");
        String desc = bundle.getString("desc");
        String thumbUrl = bundle.getString("thumburl");
        if (thumbUrl != null) {
            Util.getBitmapAsync(thumbUrl, new Util.DataCallBack() {
                @Override
                void onError(Exception e) {
                    wbShareCallback.onWbShareFail();
                }

                @Override
                public void onCallback(Object data) {
                    if (data == null) {

                        wbShareCallback.onWbShareFail();
                        return;
                    }
                    final Bitmap bitmap = (Bitmap) data;
                    final byte[] bytes = Util.bitmap2Bytes(bitmap);
                    // Qualified with the outer instance to reach the five-argument overload from
                    // inside the anonymous callback.
                    WeiboHelperActivity.this.shareWeibo(link,title,null,desc,bytes);
                }
            });
        } else {
            shareWeibo(link,title,null,desc,null);
        }
    }
    /**
     * Wraps the fields into a single WebpageObject inside a WeiboMultiMessage and gives it to the
     * share handler. The outcome comes back later through onNewIntent or onActivityResult, not as
     * a return value.
     */
    private void shareWeibo(String link,String title, ArrayList<String> imageUrls,String desc,byte[] bytes){
        WeiboMultiMessage message = new WeiboMultiMessage();
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.defaultText = "";
        webpageObject.description = desc;
        webpageObject.title = title;
        webpageObject.actionUrl = link;
        webpageObject.thumbData = bytes;
        message.mediaObject = webpageObject;
        wbShareHandler.shareMessage(message, false);
    }

    private void loginWeibo() {
        //SSO 授权
        mSsoHandler.authorize(new WbAuthListener() {
            // Used by all three login outcomes. It tags the bundle with a status and limits the
            // broadcast to this app's package through setPackage. It then finishes the activity so
            // it does not stay on screen after login ends.
            void toBroadcast(String status, Bundle bundle, String action) {
                Intent mIntent = new Intent();
                mIntent.setAction(action);
                mIntent.setPackage(WeiboHelperActivity.this.getPackageName());
                bundle.putString("status", status);
                mIntent.putExtras(bundle);
                WeiboHelperActivity.this.sendBroadcast(mIntent);
                WeiboHelperActivity.this.finish();
            }

            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", oauth2AccessToken.getUid());
                bundle.putString("access_token", oauth2AccessToken.getToken());
                // Remaining lifetime in seconds, found by subtracting now from the expiry time in
                // milliseconds and dividing by 1000. For example, an expiry 7,200,000 ms ahead
                // gives "7200". These key names are the ones Helper.login passes to
                // Oauth2AccessToken.parseAccessToken.
                bundle.putString("expires_in", String.valueOf((oauth2AccessToken.getExpiresTime() - System.currentTimeMillis()) / 1000));
                bundle.putString("refresh_token", oauth2AccessToken.getRefreshToken());
                bundle.putString("phone_num", oauth2AccessToken.getPhoneNum());
                toBroadcast("onWbLoginSuccess", bundle, getLoginIntentAction(WeiboHelperActivity.this));
            }

            @Override
            public void cancel() {
                toBroadcast("onWbLoginCancel", new Bundle(), getLoginIntentAction(WeiboHelperActivity.this));
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                Bundle bundle = new Bundle();
                // The code and message travel as plain strings, and Helper.login rebuilds them
                // into a WbConnectErrorMessage.
                bundle.putString("errorCode", wbConnectErrorMessage.getErrorCode());
                bundle.putString("errorMessage", wbConnectErrorMessage.getErrorMessage());
                toBroadcast("onWbLoginFail", bundle, getLoginIntentAction(WeiboHelperActivity.this));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Util.log("onNewIntent", this);
        // Share results that come back as a new intent to this running instance go to the same
        // callback that onActivityResult uses.
        wbShareHandler.doResultIntent(intent, wbShareCallback);
    }

    /**
     * Handles both SDK share outcomes and local thumbnail failures from shareWeibo. Each method
     * logs, broadcasts its own name as the status on the share action, and finishes the activity.
     */
    final WbShareCallback wbShareCallback = new WbShareCallback() {
        void toBroadcast(String status, String action) {
            Intent mIntent = new Intent();
            mIntent.setAction(action);
            mIntent.setPackage(WeiboHelperActivity.this.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            mIntent.putExtras(bundle);
            WeiboHelperActivity.this.sendBroadcast(mIntent);
            WeiboHelperActivity.this.finish();
        }

        @Override
        public void onWbShareSuccess() {
            Util.log("onWbShareSuccess", this);
            toBroadcast("onWbShareSuccess", getShareIntentAction(WeiboHelperActivity.this));
        }

        @Override
        public void onWbShareCancel() {
            Util.log("onWbShareCancel", this);
            toBroadcast("onWbShareCancel", getShareIntentAction(WeiboHelperActivity.this));
        }

        @Override
        public void onWbShareFail() {
            Util.log("onWbShareFail", this);
            toBroadcast("onWbShareFail", getShareIntentAction(WeiboHelperActivity.this));
        }
    };

    /**
     * Builds the action as the plugin's fully qualified class name, a dot, the app id, and
     * ".share". For app id 123 that is the class name followed by ".123.share". The suffix keeps
     * it distinct from the login action, so both receivers can be registered at once.
     */
    public static String getShareIntentAction(Context context) {
        String appId = Util.getMetaValue(context, "weibo_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "." + appId + ".share";
    }

    public static IntentFilter makeShareIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getShareIntentAction(context));
        return intentFilter;
    }

    /**
     * Same form as the share action but ending in ".login"; it must match the action that
     * loginWeibo broadcasts on.
     */
    public static String getLoginIntentAction(Context context) {
        String appId = Util.getMetaValue(context, "weibo_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "." + appId + ".login";
    }

    public static IntentFilter makeLoginIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getLoginIntentAction(context));
        return intentFilter;
    }

    //封装成一个能直接调用的东西
    static class Helper {
        /**
         * Used both to register the receiver and to start the activity. Inside onReceive,
         * unregistering goes through the context passed to that callback.
         */
        final Context context;

        Helper(Context context) {
            this.context = context;
        }

        /**
         * The receiver is registered before startActivity so the broadcast sent just before the
         * activity finishes cannot be missed. It unregisters on its first broadcast, so each call
         * gets at most one callback. Statuses not listed in the switch are ignored.
         */
        void share(final WbShareCallback wbShareCallback,
                   String link,
                   String title,
                   String thumbUrl,
                   ArrayList<String> imageUrls,
                   String desc) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    // These status strings must match exactly the names that
                    // wbShareCallback.toBroadcast sends.
                    switch (intent.getExtras().getString("status")) {
                        case "onWbShareFail":
                            wbShareCallback.onWbShareFail();
                            break;
                        case "onWbShareCancel":
                            wbShareCallback.onWbShareCancel();
                            break;
                        case "onWbShareSuccess":
                            wbShareCallback.onWbShareSuccess();
                            break;
                    }
                }
            };
            Util.registerReceiver(context, broadcastReceiver, makeShareIntentFilter(context));
            Intent intent = new Intent();
            intent.setClass(context, WeiboHelperActivity.class);
            intent.putExtra("action", "share");
            // The extra keys must match those read by shareWeibo(Bundle), including the
            // all-lowercase "thumburl".
            intent.putExtra("link", link);
            intent.putExtra("title", title);
            intent.putExtra("imageUrls", imageUrls);
            intent.putExtra("desc", desc);
            intent.putExtra("thumburl", thumbUrl);
            context.startActivity(intent);

        }

        /**
         * Follows the same one-shot receiver pattern as share. On success, the whole extras
         * bundle, whose keys were set in loginWeibo's onSuccess, is handed to parseAccessToken to
         * rebuild the token for the caller.
         */
        void login(final WbAuthListener wbAuthListener) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    Bundle extras = intent.getExtras();
                    switch (extras.getString("status")) {
                        case "onWbLoginFail": {
                            String errorCode = extras.getString("errorCode");
                            String errorMessage = extras.getString("errorMessage");
                            wbAuthListener.onFailure(new WbConnectErrorMessage(errorCode, errorMessage));
                            break;
                        }
                        case "onWbLoginCancel":
                            wbAuthListener.cancel();
                            break;
                        case "onWbLoginSuccess":
                            wbAuthListener.onSuccess(Oauth2AccessToken.parseAccessToken(extras));
                            break;
                    }
                }
            };
            Util.registerReceiver(context, broadcastReceiver, makeLoginIntentFilter(context));
            Intent intent = new Intent();
            intent.setClass(context, WeiboHelperActivity.class);
            intent.putExtra("action", "login");
            context.startActivity(intent);
        }
    }
}
