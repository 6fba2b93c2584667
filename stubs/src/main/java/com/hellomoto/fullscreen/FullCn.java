// Stand-in for the Motorola phone's full-screen canvas class, which no registry serves.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
