/*
 * Application entry point: builds the animated canvas once, shows it on start, and ends the app on
 * the canvas's exit command or on any of the ring, received and notice callbacks. Static fields
 * let the canvas reach quitApp.
 */
package com.ralvaLin.ScreenSaver;

import com.vodafone.v10.midlet.ResidentMIDlet;

import javax.microedition.lcdui.Display;

public class BounceText extends ResidentMIDlet {


    public static TextMain text;
    public static BounceText instance;

    public BounceText() {
      super();
      instance = this;
      text = new TextMain(this);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void ring() {
	quitApp();
    }

    public void received(int arg1) {
	quitApp();
    }

    public void notice(String arg1) {
	quitApp();
    }

    public void startApp() {
      Display.getDisplay(this).setCurrent(text);
      Display.getDisplay(this).flashBacklight(500);
    }

    public static void quitApp() {
      // Clearing bRun ends the canvas's frame loop before the app is destroyed.
      text.bRun = false;
      instance.destroyApp(false);
      instance.notifyDestroyed();
    }
}
