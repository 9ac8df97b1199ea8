/*
 * Stand-in for the host app's SDK (cc.makepower.blesdk), which no registry serves: a lock's door,
 * spring bolt and door sensor, each indexed by the lock's status byte.
 */
package cc.makepower.blesdk.bean;

public class LockStateEntity {

    public enum Door {CLOSED, OPEN}

    public enum SpringBolt {LOCKED, OPEN}

    public enum DoorSensor {CLOSED, OPEN}

    private Door doorStat;
    private SpringBolt springBoltStat;
    private DoorSensor doorSensorStat;

    public Door getDoorStat() {
        return doorStat;
    }

    public void setDoorStat(Door doorStat) {
        this.doorStat = doorStat;
    }

    public SpringBolt getSpringBoltStat() {
        return springBoltStat;
    }

    public void setSpringBoltStat(SpringBolt springBoltStat) {
        this.springBoltStat = springBoltStat;
    }

    public DoorSensor getDoorSensorStat() {
        return doorSensorStat;
    }

    public void setDoorSensorStat(DoorSensor doorSensorStat) {
        this.doorSensorStat = doorSensorStat;
    }
}
