/*
 * Forwards messages to its PlayController: a message whose what is 1 hands msg.obj to
 * dispatchStartVideoViewPlay, and every other code is ignored.
 */
package com.braroto.sdk.play.control;

import android.os.Handler;
import android.os.Message;

class PlayControlHandler extends Handler {
	final PlayController controller;

	PlayControlHandler(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			controller.dispatchStartVideoViewPlay(msg.obj);
			break;
		}
	}

}
