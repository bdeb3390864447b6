/*
 * Issues each GET through a new FinalHttp client per call and hands the text body to the callback.
 */
package dji.midware.net;

import dji.thirdparty.afinal.FinalHttp;
import dji.thirdparty.afinal.http.AjaxCallBack;

/**
 * Plain GET requests whose body comes back as text.
 */
public class Requester {

    public void get(String url, AjaxCallBack<String> callBack) {
        new FinalHttp().get(url, callBack);
    }
}
