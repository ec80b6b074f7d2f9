/*
 * Stand-in for the Unity engine's player: the game's Java side sends messages to Unity objects
 * through UnitySendMessage. Here each message is printed and kept, so a test or the start command
 * can read what the app told the game.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** Every message sent, as "object.method(param)", oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String param) {
        String message = gameObject + "." + method + "(" + param + ")";
        System.out.println("UnitySendMessage " + message);
        messages.add(message);
    }
}
