/*
 * MIDlet entry point: the constructor builds the TextMain canvas, which starts its own animation
 * thread, and startApp shows that canvas on the display.
 */
package com.ralvaLin.ScreenSaver;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BounceText extends MIDlet{
    TextMain text;
    public BounceText(){
        text = new TextMain(this); //Создаем графический интерфейс
    }

    public void destroyApp(boolean unconditional){}
    public void pauseApp(){}
    /**
     * Called on first start and on each resume, and reuses the one canvas made in the constructor.
     */
    public void startApp(){
        Display.getDisplay(this).setCurrent(text); //Делаем видимым графический интерфейс
    }
}
