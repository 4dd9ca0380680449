/*
 * Receives ApiClient results: subclasses must implement onSuccess and onError, while onStart and
 * onProgress are optional empty hooks.
 */
package com.valrinia.intelligenceschool.net;

public abstract class ApiCallback<T> {

    public void onStart(){
        
    }

    public abstract void onSuccess(T data);

    public abstract void onError(Integer code, String msg);

    public void onProgress(long current,long total){

    }
}
