// Stand-in for the Vodafone phone's resident MIDlet class, which no registry serves.
// The phone calls these callbacks on an incoming call, a message and a notice.
package com.vodafone.v10.midlet;

import javax.microedition.midlet.MIDlet;

public abstract class ResidentMIDlet extends MIDlet {

	public abstract void ring();

	public abstract void received(int arg1);

	public abstract void notice(String arg1);
}
