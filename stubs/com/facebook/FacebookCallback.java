/*
 * Stand-in for the Facebook login SDK's FacebookCallback, which is not served: the outcome of a
 * login.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
