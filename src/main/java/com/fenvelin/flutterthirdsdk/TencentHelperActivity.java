/*
 * Runs one QQ SDK operation (friend share, Qzone share or login), chosen by the "action" extra,
 * then reports the outcome as a broadcast inside this app and finishes. Callers use the nested
 * Helper. It registers a one-shot receiver for the share or login action, starts this activity
 * with the arguments as extras, and replays the received result onto its own IUiListener. SDK
 * results come back through onActivityResult, which routes them to the share or login listener.
 * Each outcome is flattened into a UiRes Bundle by toBundle and rebuilt by fromBundle. Action
 * names come from the plugin class name and the qq_app_id manifest meta-data, so the sender and
 * the receiver always build the same string.
 */
package com.fenvelin.flutterthirdsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelperActivity extends Activity {
    /**
     * Set by regQQ at the start of onCreate; the share and login methods and the login listener's
     * user-info request all read it.
     */
    Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log("onCreate",this);
        // Must come before the switch, because every branch below calls a method on mTencent.
        regQQ();
        Intent intent = getIntent();
        switch (intent.getStringExtra("action")){
            case "shareQzone":
                shareQZone(intent.getStringExtra("link"),intent.getStringExtra("title"),intent.getStringArrayListExtra("imageUrls"),intent.getStringExtra("desc"));
                break;
            case "shareFriend":
                shareQQ(intent.getStringExtra("link"),intent.getStringExtra("title"),intent.getStringExtra("thumburl"),intent.getStringExtra("desc"));
                break;
            case "login":
                loginQQ();
                break;
            default:
                // An unrecognised action finishes without calling toBroadcast, so nothing is
                // broadcast and any waiting receiver gets no result.
                finish();
        }
    }

    private void regQQ(){
        // Uses the same "qq_app_id" meta-data key as the broadcast action names, so the SDK
        // instance and the result routing share one app id.
        mTencent = Tencent.createInstance(Util.getMetaValue(this, "qq_app_id"),getApplicationContext());
    }

    private void shareQQ(String link, String title, String thumbUrl, String desc){
        final Bundle params = new Bundle();
        params.putString("title",title);
        params.putString("targetUrl",link );
        params.putString("summary",desc);
        params.putString("imageUrl", thumbUrl);
        params.putString("appName","找我婚礼");
        params.putInt("req_type", 1);
        params.putInt("cflag" , 0x00);
        // The share result arrives later through onActivityResult, which hands it to
        // qqShareListener.
        mTencent.shareToQQ(TencentHelperActivity.this, params, qqShareListener);
    }

    private void shareQZone(String link, String title, ArrayList<String> imageUrls, String desc){
        final Bundle params = new Bundle();
        params.putInt("req_type",1);
        params.putString("title",title);
        params.putString("summary", desc );
        params.putString("targetUrl",link);
        // Helper always passes a list, which may be empty; a null list leaves the "imageUrl" key
        // unset.
        if(imageUrls != null) {
            params.putStringArrayList("imageUrl", imageUrls);
        }
        params.putString("appName","找我婚礼");
        params.putInt("req_type", 1);
        params.putInt("cflag" , 0x00);
        mTencent.shareToQzone(this,params,qqShareListener);
    }

    private void loginQQ(){
        // The login outcome arrives through onActivityResult and goes to loginListener; nothing is
        // broadcast until that listener runs.
        mTencent.login(this,"all" , loginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("onActivityResult",this);
        // 11101、10102 为登录回调，10103、10104 为分享回调
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }else if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }else if (requestCode == 10104){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        // The base call runs after the SDK dispatch, whichever request code matched.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns each share outcome into a UiRes on the share action; toBroadcast then finishes this
     * activity.
     */
    IUiListener qqShareListener = new BaseUiListener(){
        @Override
        protected void doComplete(JSONObject values) { toBroadcast(fromOnComplete(values),getShareIntentAction(TencentHelperActivity.this)); }
        @Override
        public void onCancel() { toBroadcast(fromOnCancel(),getShareIntentAction(TencentHelperActivity.this)); }
        @Override
        public void onError(UiError e) { toBroadcast(fromOnError(e),getShareIntentAction(TencentHelperActivity.this)); }
    };

    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(final JSONObject loginValues) {
            // 登录成功后获取用户信息
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            // A successful login starts a second SDK request for the user's profile, built from
            // the token mTencent now holds. The login broadcast is sent only once that request
            // completes.
            UserInfo info = new UserInfo(getBaseContext(), mTencent.getQQToken());
            info.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject object) {
                    try {
                        // This mutates the login JSON, so the broadcast carries the login fields
                        // plus the profile nested under "userInfo".
                        loginValues.put("userInfo",object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failure to merge the profile is reported as error 99 through this
                        // listener's onError, which forwards to loginListener and sends a login
                        // error broadcast.
                        onError(new UiError(99,e.getMessage(),e.toString()));
                        return;
                    }
                    toBroadcast(fromOnComplete(loginValues),getLoginIntentAction(TencentHelperActivity.this));
                }
                @Override
                public void onCancel() { loginListener.onCancel(); }
                @Override
                public void onError(UiError e) { loginListener.onError(e); }
            });
        }
        @Override
        public void onCancel() { toBroadcast(fromOnCancel(),getLoginIntentAction(TencentHelperActivity.this));  }
        @Override
        public void onError(UiError e) { toBroadcast(fromOnError(e),getLoginIntentAction(TencentHelperActivity.this)); }
    };

    /**
     * onComplete is final so that every subclass gets the same filtering. A null or empty JSON
     * result counts as a cancel, so doComplete only ever sees a non-empty object. The default
     * onError and onCancel do nothing.
     */
    private class BaseUiListener implements IUiListener {
        protected void doComplete(JSONObject values){}
        @Override
        public final void onComplete(Object o) {
            if(o == null){ onCancel(); return; }
            JSONObject values = (JSONObject)o;
            if(values.length() == 0){ onCancel(); return; }
            doComplete(values);
        }

        @Override
        public void onError(UiError e) { }

        @Override
        public void onCancel() { }

        /**
         * setPackage limits delivery to this app's own receivers, and the not-exported
         * registration in Util limits who can send to them.
         */
        void toBroadcast(UiRes res, String intentAction){
            Intent intent = new Intent();
            intent.setAction(intentAction);
            intent.setPackage(getPackageName());
            Bundle bundle = new Bundle();
            toBundle(res,bundle);
            intent.putExtras(bundle);
            sendBroadcast(intent);
            // Every outcome path ends here, so this activity lives for exactly one SDK operation.
            TencentHelperActivity.this.finish();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // CONST
    ///////////////////////////////////////////////////////////////////////////
    public static String getShareIntentAction(Context context){
        String qq_app_id = Util.getMetaValue(context, "qq_app_id");
        // For an app id of "123" this gives
        // "com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin.123.share". If the meta-data is
        // absent, both sides build "...null.share" and still match.
        return FlutterThirdsdkPlugin.class.getName() + "." + qq_app_id + ".share";
    }
    public static IntentFilter makeShareIntentFilter(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TencentHelperActivity.getShareIntentAction(context));
        return intentFilter;
    }
    public static String getLoginIntentAction(Context context){
        String qq_app_id = Util.getMetaValue(context, "qq_app_id");
        return FlutterThirdsdkPlugin.class.getName() + "." + qq_app_id + ".login";
    }
    public static IntentFilter makeLoginIntentFilter(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TencentHelperActivity.getLoginIntentAction(context));
        return intentFilter;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Result
    ///////////////////////////////////////////////////////////////////////////
    static UiRes fromOnComplete(JSONObject object){
        // The error fields keep their defaults, 0 and null, and toBundle writes them anyway.
        UiRes res = new UiRes();
        res.status = "onComplete";
        res.data = object;
        return res;
    }
    static UiRes fromOnError(UiError e){
        UiRes res = new UiRes();
        res.status = "onError";
        res.errorCode = e.errorCode;
        res.errorDetail = e.errorDetail;
        res.errorMessage = e.errorMessage;
        return res;
    }
    static UiRes fromOnCancel(){
        UiRes res = new UiRes();
        res.status = "onCancel";
        return res;
    }
    /**
     * Reverses toBundle. "data" is parsed back from its JSON string, and a parse failure leaves
     * data null while status is still "onComplete". A missing errorCode reads as 0.
     */
    static UiRes fromBundle(Bundle bundle){
        UiRes res = new UiRes();
        res.status = bundle.getString("status");
        String data = bundle.getString("data");
        if(data != null){
            try {
                res.data = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        res.errorCode = bundle.getInt("errorCode");
        res.errorMessage = bundle.getString("errorMessage");
        res.errorDetail = bundle.getString("errorDetail");
        return res;
    }
    static void toBundle(UiRes res, Bundle bundle){
        bundle.putString("status",res.status);
        if(res.data != null) {
            // A Bundle cannot hold a JSONObject, so the object travels as its string form.
            bundle.putString("data", res.data.toString());
        }
        bundle.putInt("errorCode",res.errorCode);
        bundle.putString("errorMessage",res.errorMessage);
        bundle.putString("errorDetail",res.errorDetail);
    }
    /**
     * status is one of "onComplete", "onError" or "onCancel" and decides which of the other fields
     * matter.
     */
    static class UiRes{
        String status;
        JSONObject data;
        int errorCode;
        String errorMessage;
        String errorDetail;
        void toIUiListener(IUiListener uiListener){
            // Replays the result onto the caller's listener. A status outside the three cases
            // calls nothing.
            switch (status){
                case "onComplete":
                    uiListener.onComplete(data);
                    break;
                case "onError":
                    uiListener.onError(new UiError(errorCode,errorMessage,errorDetail));
                    break;
                case "onCancel":
                    uiListener.onCancel();
                    break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Delegate
    ///////////////////////////////////////////////////////////////////////////
    static class Helper{
        final Context context;
        final IUiListener iUiListener;
        /**
         * context both registers the result receivers and starts the helper activity, so it must
         * stay usable until the result arrives.
         */
        Helper(Context context, IUiListener iUiListener){
            this.context = context;
            this.iUiListener = iUiListener;
        }

        void shareQzone(String link, String title, String imageUrl, String desc){
            // Wraps a single URL in a list. A null URL gives an empty list, not a null one.
            ArrayList<String> imageUrls = new ArrayList<>();
            if(imageUrl != null){
                imageUrls.add(imageUrl);
            }
            shareQzone(link, title, imageUrls, desc);
        }
        void shareQzone(String link, String title, final ArrayList<String> imageUrls, String desc){
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering first makes each receiver one-shot, so every call to a Helper
                    // method gets at most one result.
                    context.unregisterReceiver(this);
                    UiRes res = fromBundle(intent.getExtras());
                    res.toIUiListener(iUiListener);
                }
            };
            // The receiver is registered before the activity starts, so a result cannot be
            // broadcast before something is listening.
            Util.registerReceiver(context, broadcastReceiver, makeShareIntentFilter(context));
            Intent cIntent = new Intent();
            cIntent.setClass(context,TencentHelperActivity.class);
            cIntent.putExtra("action","shareQzone");
            cIntent.putExtra("link",link);
            cIntent.putExtra("title",title);
            cIntent.putExtra("imageUrls",imageUrls);
            cIntent.putExtra("desc",desc);
            context.startActivity(cIntent);
        }
        void shareFriend(String link, String title, String thumbUrl, String desc){
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    UiRes res = fromBundle(intent.getExtras());
                    res.toIUiListener(iUiListener);
                }
            };
            // A friend share listens on the same share action as a Qzone share; only the "action"
            // extra tells the activity which one to run.
            Util.registerReceiver(context, broadcastReceiver, makeShareIntentFilter(context));
            Intent cIntent = new Intent();
            cIntent.setClass(context,TencentHelperActivity.class);
            cIntent.putExtra("action","shareFriend");
            cIntent.putExtra("link",link);
            cIntent.putExtra("title",title);
            cIntent.putExtra("thumburl",thumbUrl);
            cIntent.putExtra("desc",desc);
            context.startActivity(cIntent);
        }
        void login(){
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    UiRes res = fromBundle(intent.getExtras());
                    res.toIUiListener(iUiListener);
                }
            };
            // Login uses its own action, so a login result never reaches a share receiver.
            Util.registerReceiver(context, broadcastReceiver, makeLoginIntentFilter(context));
            Intent cIntent = new Intent();
            cIntent.setClass(context,TencentHelperActivity.class);
            cIntent.putExtra("action","login");
            context.startActivity(cIntent);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        // The lifecycle overrides below only log, which makes the short life of this activity
        // visible in debug output.
        super.onResume();
        Util.log("onResume",this);
    }

    @Override
    protected void onPause() {
        Util.log("onPause",this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Util.log("onDestroy",this);
        super.onDestroy();
    }

}
