// Stand-in for afinal's AjaxCallBack (the repackaged afinal library, which no registry serves): the
// callback of a FinalHttp request.
package dji.thirdparty.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart(boolean isResume) {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
