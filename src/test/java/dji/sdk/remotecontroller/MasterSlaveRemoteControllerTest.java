/*
 * Exercises the remote controller's master and slave modes through the public RemoteController
 * API, with the simulated controller reached by simRc(). Each test connects a fresh platform and
 * switches mode with setMode. It then checks that the state callback, master list, search
 * callbacks and connect calls answer as that mode allows. TestAircraft.call blocks until the
 * completion callback answers, so each assertion reads a settled value, and tearDown closes the
 * link so the next test starts with no product.
 */
package dji.sdk.remotecontroller;

import static dji.sdk.remotecontroller.RemoteControllerTest.simRc;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static simulator.TestAircraft.call;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import dji.common.error.DJIError;
import dji.common.error.DJIRemoteControllerError;
import dji.common.remotecontroller.AuthorizationInfo;
import dji.common.remotecontroller.ConnectToMasterResult;
import dji.common.remotecontroller.Credentials;
import dji.common.remotecontroller.Information;
import dji.common.remotecontroller.MasterSlaveState;
import dji.common.remotecontroller.RCMode;
import dji.common.remotecontroller.RequestGimbalControlResult;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class MasterSlaveRemoteControllerTest {

    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    @Test
    public void masterSetsItsAuthCodeAndReportsIt() {
        final RemoteController rc = TestAircraft.connect("Inspire2").getRemoteController();
        assertTrue(rc.isMasterSlaveModeSupported());
        // The state callback gets the last status at once.
        AtomicReference<MasterSlaveState> state = new AtomicReference<>();
        // Registering the callback delivers the current state at once, so state.get() is already
        // non-null on the next line; if it were not, the next line would throw a
        // NullPointerException rather than fail an assertion.
        rc.setMasterSlaveStateCallback(state::set);
        assertEquals(RCMode.NORMAL, state.get().getRcMode());

        // Only a master has an auth code.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(r -> rc.setMasterAuthorizationCode("135790", r)).error);
        assertNull(call(r -> rc.setMode(RCMode.MASTER, r)).error);
        assertEquals(RCMode.MASTER, TestAircraft.<RCMode>call(rc::getMode).value);
        assertNull(call(r -> rc.setMasterAuthorizationCode("135790", r)).error);
        // The state push reaches the callback asynchronously, so the test polls until the new code
        // shows up instead of reading straight after the call.
        TestAircraft.waitFor(() -> "135790".equals(state.get().getAuthorizationCode()));
        assertEquals(RCMode.MASTER, state.get().getRcMode());
        // No slave has joined, so the master reports itself as not connected.
        assertFalse(state.get().isConnected());

        // A slave asking for gimbal control reaches the master's callback.
        AtomicReference<Information> requester = new AtomicReference<>();
        rc.setGimbalControlRequestFromSlaveCallback(requester::set);
        // Only the requester's name is checked on the master's side.
        simRc().requestGimbalControlFromSlave(12, "Slave1");
        TestAircraft.waitFor(() -> requester.get() != null);
        assertEquals("Slave1", requester.get().getName());
    }

    @Test
    public void slaveConnectsToAMasterByAuthCode() {
        final RemoteController rc = TestAircraft.connect("M200").getRemoteController();
        // The shown tests bear out what the arguments do: the third one is the password that
        // Credentials must match (see the other test), and the fourth is the auth code that
        // connectToMaster accepts.
        simRc().addMaster(7, "Master7", "1111", "246810");
        // Not a slave yet: the controller answers no list.
        assertSame(DJIRemoteControllerError.COMMON_EXECUTION_FAILED, TestAircraft.<String[]>call(rc::getMasters).error);
        assertNull(call(r -> rc.setMode(RCMode.SLAVE, r)).error);
        assertArrayEquals(new String[]{"7"}, TestAircraft.<String[]>call(rc::getMasters).value);

        AtomicReference<MasterSlaveState> state = new AtomicReference<>();
        rc.setMasterSlaveStateCallback(state::set);
        // A wrong code fails the call, and the state pushed so far still shows the controller as
        // not connected.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(r -> rc.connectToMaster(new AuthorizationInfo("7", "000000"), r)).error);
        assertFalse(state.get().isConnected());
        assertNull(call(r -> rc.connectToMaster(new AuthorizationInfo("7", "246810"), r)).error);
        // Connection is reported through the state callback, so the test waits for it before
        // reading the master id and code.
        TestAircraft.waitFor(() -> state.get().isConnected());
        assertEquals("7", state.get().getMasterId());
        assertEquals(RCMode.SLAVE, state.get().getRcMode());
        assertEquals("246810", state.get().getAuthorizationCode());
        // Once the slave is attached, its gimbal request is answered with AGREE.
        assertEquals(RequestGimbalControlResult.AGREE,
                TestAircraft.<RequestGimbalControlResult>call(rc::requestGimbalControl).value);
    }

    @Test
    public void slaveFindsMastersAndConnectsWithCredentials() throws Exception {
        final RemoteController rc = TestAircraft.connect("Inspire2").getRemoteController();
        simRc().addMaster(9, "Master9", "5678", "112233");
        assertNull(call(r -> rc.setMode(RCMode.SLAVE, r)).error);
        final AtomicReference<Information[]> found = new AtomicReference<>();
        // The initial value is non-null, so the assertNull below proves onResult really ran with a
        // null error rather than never being called.
        final AtomicReference<DJIError> searchError = new AtomicReference<>(DJIError.COMMON_UNDEFINED);
        // The count is two because a search delivers both a list update and a result; waiting on
        // only one of them could read found or searchError before it is set.
        final CountDownLatch searched = new CountDownLatch(2);
        rc.startMasterSearching(new RemoteController.MasterSearchingCallback() {
            @Override
            public void onMasterListUpdate(Information[] masters) {
                found.set(masters);
                searched.countDown();
            }

            @Override
            public void onResult(DJIError error) {
                searchError.set(error);
                searched.countDown();
            }
        });
        TestAircraft.await(searched);
        assertNull(searchError.get());
        assertEquals("Master9", found.get()[0].getName());
        // The search still reports itself as running until stopMasterSearching is called.
        assertTrue(TestAircraft.<Boolean>call(rc::getMasterSearchingState).value);
        assertNull(call(r -> rc.stopMasterSearching(r)).error);

        // A wrong password comes back as a PASSWORD_ERROR value through onSuccess, not as an
        // error.
        assertEquals(ConnectToMasterResult.PASSWORD_ERROR, TestAircraft.<ConnectToMasterResult>call(
                r -> rc.connectToMaster(new Credentials(9, "Master9", "0000"), r)).value);
        assertEquals(ConnectToMasterResult.ACCEPTED, TestAircraft.<ConnectToMasterResult>call(
                r -> rc.connectToMaster(new Credentials(9, "Master9", "5678"), r)).value);
        // After an ACCEPTED connect, the controller reports the credentials of the master it
        // joined.
        assertEquals(9, TestAircraft.<Credentials>call(rc::getConnectedMasterCredentials).value.getID());
    }
}
