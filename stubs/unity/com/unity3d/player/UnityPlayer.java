// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt here).
// It holds the game's activity and, in place of a message to a game object, prints each
// UnitySendMessage call and keeps it in "messages" so that a run can read what Unity got.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String message) {
		String call = object + "." + method + "(" + message + ")";
		System.out.println("<Unity> " + call);
		synchronized (messages) {
			messages.add(call);
		}
	}
}
