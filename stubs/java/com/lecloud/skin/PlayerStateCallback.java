// Stand-in for the LeCloud player SDK: the player's state callback (states: see VODPlayCenter).
package com.lecloud.skin;

public interface PlayerStateCallback {
	void onStateChange(int state, Object... extra);
}
