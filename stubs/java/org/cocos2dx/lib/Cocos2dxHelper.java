// Stand-in for Cocos2d-x's Cocos2dxHelper: process end and the pause/resume hooks of the engine.
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {
    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }

    // The stand-in plays no sound and reads no sensors, so there is nothing to pause or resume.
    public static void onPause() {
    }

    public static void onResume() {
    }
}
