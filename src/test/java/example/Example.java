/*
 * Registers the app against the simulated licence server, which refuses it, then connects a
 * simulated P4P. It prints the product's model, firmware and components, then sets the aircraft's
 * name and reads it back. One callback counts down a latch for registration and another for the
 * connection, and the product it stores is read only after both latches open.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import dji.common.error.DJIError;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import simulator.SimulatedAircraft;
import simulator.TestAircraft;
import simulator.server.SimulatedServer;

/**
 * The README example: registers the app (the licence server's stand-in refuses), connects the
 * aircraft stand-in, prints the product's model and components, then sets and reads back the
 * aircraft's name. Run: mvn -q -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        TestAircraft.disconnect();
        SimulatedServer.start();
        // Both properties must be set before startConnectionToProduct, which picks the platform
        // and link from them.
        System.setProperty(SimulatedAircraft.PLATFORM, "P4P");
        System.setProperty(DJISDKManager.LINK, SimulatedAircraft.class.getName());

        final CountDownLatch registered = new CountDownLatch(1);
        final CountDownLatch connected = new CountDownLatch(1);
        final BaseProduct[] product = new BaseProduct[1];
        DJISDKManager.getInstance().registerApp(RuntimeEnvironment.getApplication(), new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
                // A null error means registration was accepted; otherwise the code and description
                // are printed.
                System.out.println("Registration: " + (error == null ? "accepted" : "refused (" + error.getErrorCode() + "): " + error.getDescription()));
                registered.countDown();
            }

            @Override
            public void onProductChange(BaseProduct oldProduct, BaseProduct newProduct) {
                // The latch opens on the first change; any later report, such as the null sent
                // when the link closes, only overwrites the stored product.
                product[0] = newProduct;
                connected.countDown();
            }
        });
        TestAircraft.await(registered);

        DJISDKManager.getInstance().startConnectionToProduct();
        TestAircraft.await(connected);
        // Pending work on the aircraft and loopers is run before the components are read.
        TestAircraft.flush();
        Aircraft aircraft = (Aircraft) product[0];
        System.out.println("Product: " + aircraft + ", model " + aircraft.getModel() + ", firmware "
                + aircraft.getFirmwarePackageVersion() + ", connected " + aircraft.isConnected());
        print("Flight controller", aircraft.getFlightController());
        for (BaseComponent camera : aircraft.getCameras()) {
            print("Camera", camera);
        }
        for (BaseComponent gimbal : aircraft.getGimbals()) {
            print("Gimbal", gimbal);
        }
        for (BaseComponent battery : aircraft.getBatteries()) {
            print("Battery", battery);
        }
        print("Remote controller", aircraft.getRemoteController());
        print("Air link", aircraft.getAirLink());

        // Result is passed directly as the completion callback, and await blocks until it answers.
        TestAircraft.Result<String> set = new TestAircraft.Result<>();
        aircraft.setName("Example bird", set);
        // await returns the same Result, so set.error is read after the answer has arrived.
        System.out.println("setName: " + (set.await().error == null ? "done" : set.error.getDescription()));
        TestAircraft.Result<String> get = new TestAircraft.Result<>();
        aircraft.getName(get);
        System.out.println("getName: " + get.await().value);

        TestAircraft.disconnect();
        SimulatedServer.stop();
    }

    private static void print(String kind, BaseComponent component) {
        // A missing component prints "none"; otherwise its class name and index are printed.
        System.out.println("  " + kind + ": " + (component == null ? "none" : component.getClass().getSimpleName() + " #" + component.getIndex()));
    }
}
