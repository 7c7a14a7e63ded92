/*
 * Wraps three signed calls to the account API and builds two account page URLs. Each call method
 * builds a JSON body, stamps a GMT Date header and signs the method, body text, content type, date
 * and path with SsigTool. It then posts through the account API from Server on an IO thread and
 * hands the result to a per-call listener on the Android main thread. onGetSuccess fires when the
 * response code is 0, onGetFail carries any other code with the server message, and onGetError
 * wraps whatever error the observable emits. The class keeps no fields, so calls share no state.
 */
package com.zenribex.dmcsdk.service;

import com.zenribex.dmcsdk.model.AccessToken;
import com.zenribex.dmcsdk.model.AccessTokenResponse;
import com.zenribex.dmcsdk.model.QRAuth;
import com.zenribex.dmcsdk.model.QRAuthUrlResponse;
import com.zenribex.dmcsdk.model.RefreshToken;
import com.zenribex.dmcsdk.model.RefreshTokenResponse;
import com.zenribex.dmcsdk.server.Server;
import com.zenribex.dmcsdk.util.SsigTool;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountService {

    /**
     * Callback for getRefreshTokenByAccount. onGetFail receives a nonzero server code and message,
     * while onGetError receives the emitted Throwable wrapped in an Exception.
     */
    public interface GetRefreshTokenListener {
        void onGetSuccess(RefreshToken refreshToken);
        void onGetFail(int errorCode, String errorMsg);
        void onGetError(Exception e);
    }

    public interface GetAccessTokenListener {
        void onGetSuccess(AccessToken accessToken);
        void onGetFail(int errorCode, String errorMsg);
        void onGetError(Exception e);
    }

    public interface GetAuthUrlListener {
        void onGetSuccess(QRAuth qrAuth);
        void onGetFail(int errorCode, String errorMsg);
        void onGetError(Exception e);
    }

    /**
     * Logs in with area, phone account and password, sent with type 1 in the body. On success it
     * delivers a RefreshToken built from the response's token and its expiry value.
     */
    public void getRefreshTokenByAccount(String area, String account, String password, final GetRefreshTokenListener listener) {
        JsonObject object = new JsonObject();

        object.addProperty("type", 1);
        object.addProperty("area", area);
        object.addProperty("phone", account);
        object.addProperty("password", password);


        // The same JSON string is both sent and passed to the signature. Rebuilding the body
        // differently for either use would make the signed text differ from the sent text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());

        // Formats the current time as day name, day, month name, year and time followed by a
        // literal GMT, in the GMT zone. Locale.US keeps the day and month names in English
        // whatever the device language is.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = f.format(new Date(System.currentTimeMillis()));

        // This one date string is sent as the Date header and also fed to the signature, so both
        // carry the same instant.
        Map<String, String> headers = new HashMap<>();
        headers.put("Date",date);
        headers.put("Content-Type","application/json");
        String md5Body;

        md5Body = object.toString();

        String appid = "YOUR_APP_ID";
        // The signed path includes the AppId query, matching the appid that is passed separately
        // to authorize.
        String path = "/OAuth/authorize?AppId="+appid;

        String ssig = SsigTool.getSsig("POST", md5Body, "application/json", date, path);

        // The request runs on the IO scheduler and callbacks are observed on the main thread, so
        // listener code runs on the UI thread.
        Server.getAccountService().authorize(headers,appid,ssig, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefreshTokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any Throwable, including Errors, is wrapped in a new Exception so the
                        // listener sees a single type.
                        listener.onGetError(new Exception(e));
                    }

                    @Override
                    public void onNext(RefreshTokenResponse response) {
                        // Code 0 is the only success value. Any other code goes to onGetFail with
                        // the server message unchanged.
                        if (response.getErrorCode() == 0) {
                            RefreshToken refreshToken = new RefreshToken(response.getData().getRefreshToken(), response.getData().getExprect());
                            listener.onGetSuccess(refreshToken);
                        } else {
                            listener.onGetFail(response.getErrorCode(), response.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * Exchanges a refresh token for an AccessToken holding the returned token and expiry. Body,
     * date header and signing follow the same steps as getRefreshTokenByAccount, over the
     * /OAuth/getAccessToken path.
     */
    public void getAccessTokenByRefreshToken(String refreshToken, final GetAccessTokenListener listener) {
        JsonObject refreshTokenObject = new JsonObject();
        refreshTokenObject.addProperty("refreshToken", refreshToken);
        RequestBody accessTokenRequestBody = RequestBody.create(MediaType.parse("application/json"), refreshTokenObject.toString());

        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = f.format(new Date(System.currentTimeMillis()));

        Map<String, String> headers = new HashMap<>();
        headers.put("Date",date);
        headers.put("Content-Type","application/json");

        String appid = "YOUR_APP_ID";
        String path = "/OAuth/getAccessToken?AppId="+appid;

        String bodyjsonStr = refreshTokenObject.toString();
        String ssig = SsigTool.getSsig("POST",bodyjsonStr, "application/json", date, path);
        // Prints the computed signature to standard output on every call.
        System.out.println("getAccessToken-->:"+ssig);

        Server.getAccountService().getAccessToken(headers,appid,ssig, accessTokenRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccessTokenResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onGetError(new Exception(e));
                    }

                    @Override
                    public void onNext(AccessTokenResponse response) {
                        if (response.getErrorCode() == 0) {
                            AccessToken accessToken = new AccessToken(response.getData().getAccessToken(), response.getData().getExprect());
                            listener.onGetSuccess(accessToken);
                        } else {
                            listener.onGetFail(response.getErrorCode(), response.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * Requests a QR login URL for the given platform type and os code. On success it delivers a
     * QRAuth holding the auth id, URL and expiry.
     */
    public void getQRAuthUrl(int appType, int terminalType, final GetAuthUrlListener listener) {
        JsonObject parameter = new JsonObject();
        parameter.addProperty("platformType", appType);
        parameter.addProperty("os", terminalType);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), parameter.toString());

        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = f.format(new Date(System.currentTimeMillis()));

        Map<String, String> headers = new HashMap<>();
        headers.put("Date", date);
        headers.put("Content-Type","application/json");

        String appid = "YOUR_APP_ID";
        String path = "/sl/getAuthUrl?AppId=" + appid;

        String ssig = SsigTool.getSsig("POST", parameter.toString(), "application/json", date, path);
        System.out.println("getQRAuthUrl-->:" + ssig);

        Server.getAccountService().getQRAuthUrl(headers, appid, ssig, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QRAuthUrlResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onGetError(new Exception(e));
                    }

                    @Override
                    public void onNext(QRAuthUrlResponse response) {
                        if (response.getErrorCode() == 0) {
                                QRAuth qrAuth = new QRAuth(response.getData().getAuthID(), response.getData().getAuthUrl(), response.getData().getExprect());
                                listener.onGetSuccess(qrAuth);
                        } else {
                            // Failure codes from this call are shifted by 200000, so a server code
                            // 12 reaches the listener as 200012. The other two calls pass codes
                            // through unchanged.
                            listener.onGetFail(response.getErrorCode()+200000, response.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * The base URL comes from the cloud.register.url system property when set, otherwise from the
     * built-in default. Appending ?t= plus the current epoch milliseconds makes calls made a
     * millisecond apart return different URLs.
     */
    public String getRegisterUrl() {
        long start = System.currentTimeMillis();
        return System.getProperty("cloud.register.url", "https://account.example/api/mobile/register.html") + "?t=" + start;
    }

    /**
     * Uses the same scheme as getRegisterUrl but reads the cloud.reset.url property.
     */
    public String getResetUrl() {
        long start = System.currentTimeMillis();
        return System.getProperty("cloud.reset.url", "https://account.example/api/mobile/reset.html") + "?t=" + start;
    }
}
