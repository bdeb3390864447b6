/*
 * Defines the role codes for master-slave use of the remote controller; MODE.find turns an integer
 * code back into a role by scanning the constants in order.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * Sets the role of the remote controller in master-slave use.
 */
public class DataRcSetMaster extends DataBase {

    public enum MODE {
        Normal(0), Master(1), Slave(2), OTHER(255);

        private final int value;

        MODE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * A code with no constant, such as 3, gives OTHER; find(255) gives OTHER by an exact
         * match.
         */
        public static MODE find(int value) {
            for (MODE mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return OTHER;
        }
    }
}
