/*
 * Gives an aircraft product typed access to its components and to the aircraft name. Single
 * components are looked up by key in the inherited componentMap, and camera and gimbal lists come
 * from componentGroupMap. Getting and setting the name each send one flight-controller data
 * command. The outcome is posted to the caller's callback on the main thread.
 */
package dji.sdk.products;

import android.support.annotation.NonNull;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.midware.callback.DataCallback;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.model.P3.DataFlycGetPlaneName;
import dji.midware.data.model.P3.DataFlycSetPlaneName;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.mobilerc.MobileRemoteController;
import dji.sdk.remotecontroller.RemoteController;

import java.util.ArrayList;
import java.util.List;

public class Aircraft extends BaseProduct {
    private static final String TAG = "Aircraft";

    private List<Battery> batteries = null;

    public FlightController getFlightController() {
        return (FlightController) this.componentMap.get(ComponentKey.FLIGHT_CONTROLLER);
    }

    /**
     * The double cast only changes the static type. The group list itself is returned, so changes
     * to the group show through it.
     */
    public synchronized List<Camera> getCameras() {
        List cameraComponents = componentGroupMap.get(ComponentGroupKey.CameraGroup);
        return (List<Camera>)(List<?>)cameraComponents;
    }
    
    /**
     * The gimbal list is built once, on the first call that finds the group present. Later calls
     * return that same list even if the group changes. If the group is missing, the current field
     * value is returned unchanged.
     */
    public synchronized List<Gimbal> getGimbals() {
        List gimbalComponents = componentGroupMap.get(ComponentGroupKey.GimbalGroup);
        if(this.gimbals==null && gimbalComponents != null) {
            this.gimbals = new ArrayList<Gimbal>();
            for (int i = 0; i < gimbalComponents.size(); i++) {
                this.gimbals.add((Gimbal)gimbalComponents.get(i));
            }
        }
        return this.gimbals;
    }

    public RemoteController getRemoteController() {
        return (RemoteController) this.componentMap.get(ComponentKey.REMOTE_CONTROLLER);
    }

    public MobileRemoteController getMobileRemoteController() {
        return (MobileRemoteController) this.componentMap.get(ComponentKey.MOBILE_REMOTE_CONTROLLER);
    }

    @Override
    public void setName(@NonNull String nickName, final CommonCallbacks.CompletionCallback callback) {
        // A fresh command object is sent for each call.
        new DataFlycSetPlaneName().setName(nickName).start(new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // Success is reported as completion with a null error.
                MainThreadDispatcher.postCompletionFailure(callback,null);
            }

            @Override
            public void onFailure(Ccode ccode) {
                MainThreadDispatcher.postCompletionFailure(callback, DJIError.getDJIError(ccode));
            }
        });
    }

    @Override
    public void getName(final CommonCallbacks.CompletionCallbackWith<String> callback) {
        // The shared command instance is sent, and its parsed result is read back from it.
        DataFlycGetPlaneName.getInstance().start(new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // The name comes from the singleton command, not from the data argument.
                String name = DataFlycGetPlaneName.getInstance().getName();
                MainThreadDispatcher.postSuccess(callback,name);
            }

            @Override
            public void onFailure(Ccode ccode) {
                MainThreadDispatcher.postFailure(callback, DJIError.getDJIError(ccode));
            }
        });
    }
}
