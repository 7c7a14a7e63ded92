/*
 * Lazily builds and caches one Retrofit client for each backend: ServerService against the account
 * base URL and AppService against the app base URL. Both clients use Gson conversion and RxJava
 * Observable call adapters. The base URLs can be overridden through the cloud.account.url and
 * cloud.app.url system properties.
 */
package com.zenribex.dmcsdk.server;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Server {

    /**
     * These are read once, when the class initializes, so setting the property afterwards has no
     * effect. Retrofit requires a base URL that ends in a slash, so that relative paths such as
     * OAuth/authorize resolve beneath it.
     */
    public static final String ACCOUNT_BASE_URL = System.getProperty("cloud.account.url", "https://oauth.storage-service.example/");
    public static final String APP_BASE_URL = System.getProperty("cloud.app.url", "https://a.storage-service.example/");

    private static ServerService accountService;
    private static AppService appService;

    /**
     * 加载账号相关的API
     */
    public static ServerService getAccountService() {
        // The outer check skips the lock once the client exists. The inner check, taken under the
        // Server.class lock, stops two threads that both saw null from building two clients.
        if(accountService == null) {
            synchronized (Server.class) {
                if(accountService == null) {
                    Retrofit.Builder dmBuilder = new Retrofit.Builder()
                            .baseUrl(ACCOUNT_BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create());

                    Retrofit retrofit = dmBuilder.build();
                    // create returns a proxy that turns each annotated interface method into an
                    // HTTP call.
                    accountService = retrofit.create(ServerService.class);
                }
            }
        }
        return accountService;
    }

    /**
     * 调用设备相关的API
     */
    public static AppService getAppService() {
        // This uses the same double-checked pattern and the same Server.class lock as
        // getAccountService.
        if(appService == null) {
            synchronized (Server.class) {
                if(appService == null) {
                    Retrofit.Builder dmBuilder = new Retrofit.Builder()
                            .baseUrl(APP_BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

                    Retrofit retrofit = dmBuilder.build();
                    appService = retrofit.create(AppService.class);
                }
            }
        }
        return appService;
    }

}
