/*
 * Lets an app drive virtual sticks. Each setter maps a speed to a stick value, passes it to the
 * shared joystick controller and keeps the speed for its getter. Every setter first calls
 * startHighFreqData, which turns high-frequency sending on once and pushes back a stop message on
 * a background-looper handler. If no setter runs for 3000 ms, the callback turns sending off
 * again.
 */
package dji.sdk.mobilerc;

import android.os.Handler;
import android.os.Message;

import dji.internal.logics.joystick.JoystickBaseController;
import dji.internal.util.ConnectivityUtil;
import dji.midware.util.BackgroundLooper;
import dji.sdk.base.BaseComponent;

public class MobileRemoteController extends BaseComponent {
    private static final String TAG = "MobileRemoteController";
    
    /**
     * These keep the last raw speeds passed to the setters, not the mapped stick values.
     */
    private float LeftStickVertical = 0;
    private float LeftStickHorizontal = 0;
    private float RightStickVertical = 0;
    private float RightStickHorizontal = 0;

    // 运动相关
    private JoystickBaseController joystickBaseController;

    /** 无操作超时后停止高频发送 */
    private Handler handler;
    /** 停止高频发送的消息 */
    private static final int MSG_STOP_HIGH_FREQUENCY=1;
    /** 超时时间(毫秒) */
    private static final int IDLE_TIMEOUT_MILLIS=3000;
    /**
     * Volatile because the setters' thread sets it and the handler's background thread clears it.
     */
    private volatile boolean highFrequency=false;
    
    /**
     * Runs on the background looper when the idle timeout ends. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    private Handler.Callback callback=new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_STOP_HIGH_FREQUENCY) {
                highFrequency = false;
                if (joystickBaseController != null) {
                    joystickBaseController.stopHighFrequency();
                }
            }
            return false;
        }
    };
    
    /**
     * Starts high-frequency sending only on the first call after an idle stop. Every call removes
     * any pending stop and reschedules it, so each stick update gives another 3000 ms. For
     * example, updates every second keep sending on until they stop.
     */
    private void startHighFreqData() {
        if(!highFrequency) {
            if (joystickBaseController != null) {
                joystickBaseController.startHighFrequency(14);
            }
            this.highFrequency = true;
        }
        handler.removeMessages(MSG_STOP_HIGH_FREQUENCY);
        handler.sendEmptyMessageDelayed(MSG_STOP_HIGH_FREQUENCY, IDLE_TIMEOUT_MILLIS);
    }
    
    public MobileRemoteController() {
        joystickBaseController = JoystickBaseController.getInstance();
        // The handler is bound to the background looper, so the stop callback never runs on the
        // caller's thread.
        this.handler = new Handler(BackgroundLooper.getLooper(), this.callback);
    }

    // 将 [-1, 1] 映射为 1024 ± 587 的摇杆值
    public void setLeftStickVertical(float speed) {
        startHighFreqData();
    	// The cast truncates toward zero. For example, 0.5 gives 1024 + 293 = 1317, -0.5 gives
    	// 731, and 1 gives 1611. Speeds outside [-1, 1] pass through unchanged, so 2 gives 2198.
    	int stickValue = 1024+(int)(speed*587);
        LeftStickVertical = speed;
        joystickBaseController.setLeftVerticalValue(stickValue);
    }

    // 将 [-1, 1] 映射为 1024 ± 587 的摇杆值
    public void setLeftStickHorizontal(float speed) {
        startHighFreqData();
        int stickValue = 1024+(int)(speed*587);
        LeftStickHorizontal = speed;
        joystickBaseController.setLeftHorizontalValue(stickValue);
    }

    // 将 [-1, 1] 映射为 1024 ± 587 的摇杆值
    public void setRightStickVertical(float speed) {
        startHighFreqData();
        int stickValue = 1024+(int)(speed*587);
        RightStickVertical = speed;
        joystickBaseController.setRightVerticalValue(stickValue);
    }

    // 将 [-1, 1] 映射为 1024 ± 587 的摇杆值
    public void setRightStickHorizontal(float speed) {
        startHighFreqData();
    	int stickValue = 1024+(int)(speed*587);
        RightStickHorizontal = speed;
        joystickBaseController.setRightHorizontalValue(stickValue);
    }

    @Override
    public boolean isConnected() {
        return ConnectivityUtil.isMobileRemoteControllerConnected;
    }

    public float getLeftStickVertical() {
        return LeftStickVertical;
    }

    public float getLeftStickHorizontal() {
        return LeftStickHorizontal;
    }

    public float getRightStickVertical() {
        return RightStickVertical;
    }

    public float getRightStickHorizontal() {
        return RightStickHorizontal;
    }

    @Override
    protected void destroy() {
        // Dropping the queued message keeps the callback from firing after teardown.
        super.destroy();
        // A gone controller sends no more.
        handler.removeMessages(MSG_STOP_HIGH_FREQUENCY);
        highFrequency = false;
        joystickBaseController.stopHighFrequency();
    }
    
}
