/*
 * Keeps each push's reported values in one map per sender, and points a volatile current map at
 * the sender that spoke last, so the plain getters read that sender while the sender-keyed getters
 * read any sender. push merges name-value pairs into the sender's map, selects it, marks the
 * object received, registers it in a static set and posts it. swapValidData selects an earlier
 * sender without posting, and clear and clearAll reset everything. start sends commands through
 * ServiceManager to the current link.
 */
package dji.midware.data.manager.P3;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import dji.midware.callback.DataCallback;

/**
 * The shared base of the product's commands and pushes.
 * <p>
 * A command is started with {@link #start(DataCallback)}: the link of the connected product reads
 * its typed fields, fills its reply and answers the callback. A push is a singleton that keeps the
 * last values the product reported, per sender: the link hands them to {@link #push(int, Object...)},
 * after which the push answers {@link #isGetted()} true and is posted on the EventBus. Before any
 * push the getters answer their defaults.
 */
public abstract class DataBase {

    /** The pushes that have taken values, so that they are forgotten when the product goes. */
    private static final Set<DataBase> PUSHED = ConcurrentHashMap.newKeySet();

    /**
     * One map per sender id, created at that sender's first push; maps are removed only by clear.
     */
    private final Map<Integer, Map<String, Object>> valuesBySender = new ConcurrentHashMap<>();
    /**
     * volatile so that a reader on another thread sees a switch of sender at once; before any push
     * it is empty, so every get answers its default.
     */
    private volatile Map<String, Object> values = new ConcurrentHashMap<>();
    protected volatile int senderId;
    protected volatile boolean isGetted;

    /**
     * Sends this command to the connected product.
     */
    public void start(DataCallback callback) {
        ServiceManager.getInstance().send(this, callback);
    }

    /**
     * Takes the values that a sender reported, as name and value pairs, and posts this push.
     */
    public void push(int senderId, Object... namesAndValues) {
        // computeIfAbsent keeps a single map per sender even when two pushes from that sender
        // race.
        Map<String, Object> senderValues = valuesBySender.computeIfAbsent(senderId, id -> new ConcurrentHashMap<>());
        // Names sit at even positions and values at odd ones, and a trailing name without a value
        // is skipped, e.g. ("a", 1, "b") stores only a=1. Values are merged, so names missing from
        // this push keep their earlier values; a null value throws from ConcurrentHashMap, and a
        // name that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            senderValues.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // The map is selected only after it is filled, and the post comes last, so subscribers
        // read this push's values.
        this.values = senderValues;
        this.senderId = senderId;
        this.isGetted = true;
        // Registering here is what lets clearAll reach this push; being a set, it holds each push
        // once however often it is pushed.
        PUSHED.add(this);
        EventBus.getDefault().post(this);
    }

    /**
     * Makes the last values of a sender the current ones, where that sender has reported.
     */
    public void swapValidData(int senderId) {
        // An unknown sender leaves the selection and senderId unchanged; isGetted is not touched
        // and nothing is posted.
        Map<String, Object> senderValues = valuesBySender.get(senderId);
        if (senderValues != null) {
            this.values = senderValues;
            this.senderId = senderId;
        }
    }

    /**
     * Forgets every value, as when the product goes.
     */
    public void clear() {
        // An empty current map and isGetted false make every getter answer its default again;
        // senderId keeps its last value, and the object stays in PUSHED.
        valuesBySender.clear();
        values = new ConcurrentHashMap<>();
        isGetted = false;
    }

    /**
     * Forgets the values of every push, as when the product goes.
     */
    public static void clearAll() {
        // The concurrent key set can be iterated while other pushes register without throwing.
        for (DataBase push : PUSHED) {
            push.clear();
        }
    }

    public boolean isGetted() {
        return isGetted;
    }

    /**
     * Not 0 once a push has come.
     */
    public int getRecDataLen() {
        return isGetted() ? 1 : 0;
    }

    public int getSenderId() {
        return senderId;
    }

    /**
     * The current value of a name, or the default before it was reported.
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(String name, T defaultValue) {
        Object value = values.get(name);
        // The cast is unchecked, so a stored value of another type than the default passes here
        // and fails only where the caller uses it, e.g. an Integer stored under a name read with
        // 0L as default.
        return value == null ? defaultValue : (T) value;
    }

    /**
     * The last value of a name that one sender reported, or the default.
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(int senderId, String name, T defaultValue) {
        // Leaves the selected sender unchanged, so one sender's values can be read without
        // disturbing the plain getters.
        Map<String, Object> senderValues = valuesBySender.get(senderId);
        Object value = senderValues == null ? null : senderValues.get(name);
        return value == null ? defaultValue : (T) value;
    }
}
