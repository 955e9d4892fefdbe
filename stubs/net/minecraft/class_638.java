// Stand-in for the game's ClientWorld (class_638): the client's copy of the world and its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();
    private final List<class_742> players = new ArrayList<>();

    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }

    public void addEntity(class_1297 e) {
        entities.add(e);
        if (e instanceof class_742 p) players.add(p);
    }

    /** tickEntities */
    public void method_18116() {
        for (class_1297 e : entities) e.method_5773();
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return entities;
    }

    /** getPlayers */
    public List<class_742> method_18456() {
        return players;
    }
}
