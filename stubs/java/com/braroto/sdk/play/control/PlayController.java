// Stand-in for the player SDK's play controller: nothing in the app creates one; the call does nothing.
package com.braroto.sdk.play.control;

public class PlayController {
	void dispatchStartVideoViewPlay(Object view) {
	}
}
