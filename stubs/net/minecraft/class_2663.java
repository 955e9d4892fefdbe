// Stand-in for the game's EntityStatusS2CPacket (class_2663): an entity id and a status byte.
package net.minecraft;

public class class_2663 {
    private final int entityId;
    private final byte status;

    public class_2663(class_1297 entity, byte status) {
        this.entityId = entity.method_5628();
        this.status = status;
    }

    /** getStatus */
    public byte method_11470() {
        return status;
    }

    /** getEntity(World) */
    public class_1297 method_11469(class_1937 world) {
        if (world instanceof class_638 w)
            for (class_1297 e : w.method_18112()) if (e.method_5628() == entityId) return e;
        return null;
    }
}
