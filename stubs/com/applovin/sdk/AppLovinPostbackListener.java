/*
 * Stand-in for AppLovinPostbackListener of the AppLovin SDK: the outcome of a postback.
 */
package com.applovin.sdk;

public interface AppLovinPostbackListener {

    void onPostbackSuccess(String url);

    void onPostbackFailure(String url, int errorCode);
}
