// Part of the aircraft stand-in (see SimulatedAircraft): the flight controller's polygon TFR store.
// It keeps the TFR data the SDK sends it, answers the uuid of the data it holds, and pushes its
// TFR status.
package simulator;

import java.nio.charset.StandardCharsets;

import dji.midware.callback.DataCallback;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.model.P3.TfrRequest;
import dji.midware.data.model.P3.TfrStatusManager;

/**
 * Component "Tfr". The aircraft that hold the fly-zone database (see SimulatedFlyZone) take TFR
 * data while connected; all use the TFR zones they hold. The data arrives in
 * segments in order (a segment out of order restarts the transfer); it is kept once the end comes
 * with every byte, and its uuid is the text before its first line break. It holds none at first
 * (uuid "").
 */
public class SimulatedTfr extends SimulatedPart {

    private final boolean dynamicUpdateSupported;
    private volatile String uuid = "";
    private byte[] data = new byte[0];
    private byte[] incoming;
    private int received;
    private int expectedSeq;

    public SimulatedTfr(SimulatedAircraft aircraft) {
        super(aircraft, "Tfr", 0);
        // The aircraft that hold the fly-zone database take TFR data too.
        SimulatedPart flyZone = aircraft.getPart(DJIFlyForbidController.COMPONENT, 0);
        dynamicUpdateSupported = flyZone != null && Boolean.TRUE.equals(flyZone.values.get(DJIFlyForbidController.KEY_DATABASE_SUPPORTED));
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void reportAll() {
        super.reportAll();
        TfrStatusManager.getInstance().push(0, "dynamicUpdateSupported", dynamicUpdateSupported, "tfrEnabled", true);
    }

    @Override
    public boolean handle(DataBase command, DataCallback callback) {
        if (!(command instanceof TfrRequest)) {
            return false;
        }
        TfrRequest request = (TfrRequest) command;
        switch (request.getType()) {
            case 0:
                request.setUuid(uuid);
                break;
            case 1:
                receive(request);
                break;
            case 2:
                boolean complete = incoming != null && received == incoming.length;
                if (complete) {
                    data = incoming;
                    String text = new String(data, StandardCharsets.UTF_8);
                    int end = text.indexOf('\n');
                    uuid = end < 0 ? "" : text.substring(0, end);
                }
                incoming = null;
                request.setStatus(complete ? 0 : 1);
                break;
            default:
                callback.onFailure(Ccode.PARAM_INVALID);
                return true;
        }
        callback.onSuccess(request);
        return true;
    }

    private void receive(TfrRequest request) {
        byte[] segment = request.getData() == null ? new byte[0] : request.getData();
        if (request.getSeq() == 0) {
            incoming = new byte[request.getTotalLength()];
            received = 0;
            expectedSeq = 0;
        }
        if (incoming == null || request.getSeq() != expectedSeq || request.getTotalLength() != incoming.length
                || received + segment.length > incoming.length) {
            incoming = null;
            request.setStatus(1).setSeq((short) 0);
            return;
        }
        System.arraycopy(segment, 0, incoming, received, segment.length);
        received += segment.length;
        expectedSeq++;
        request.setStatus(0).setSeq((short) expectedSeq);
    }
}
