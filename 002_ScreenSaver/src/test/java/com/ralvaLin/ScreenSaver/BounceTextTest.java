/*
 * Checks the full-screen BounceText build in MicroEmulator: the labels bounce and are clipped to
 * their block, exit and phone events quit the app, the about and help forms work, the time offset,
 * speed and backlight settings are saved, and settings survive a new TextMain. Each test starts a
 * fresh MIDlet through Host and ends by stopping the animation thread with bRun and join. Forms
 * are driven with open() and back(), which wait until the expected screen is current. The canvas
 * is read from a static field of BounceText, and the backlight value is a static field of
 * TextMain, so both can outlive one MIDlet.
 */
package com.ralvaLin.ScreenSaver;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

public class BounceTextTest {

	BounceText midlet;
	TextMain text;

	@Before
	public void start() throws Exception {
		midlet = (BounceText) Host.start(BounceText.class.getName());
		// The canvas comes from a static field, so it is read right after each start.
		text = BounceText.text;
		shown(text);
	}

	@After
	public void stop() throws Exception {
		text.bRun = false;
		text.thread.join();
	}

	// Останавливает анимацию: дальше кадры рисует тест
	Image frames() throws Exception {
		stop();
		text.serviceRepaints();	// Ждем кадр, который хост, возможно, еще рисует
		return Image.createImage(text.nWidth, text.nHeight);
	}

	void shown(Displayable d) throws Exception {
		Host.shown(midlet, d);
	}

	Form open(Command command) throws Exception {
		text.commandAction(command, text);
		shown(text.form);
		return text.form;
	}

	void back() throws Exception {
		text.commandAction(text.cmdBack, text.form);
		shown(text);
	}

	String record(int id) throws Exception {
		// Records are read from the store named config.
		return Host.record("config", id);
	}

	@Test
	public void fullScreenLabelsBounceInsideTheScreen() throws Exception {
		// The canvas is as tall as the whole device display, not only the area below a title or
		// softkeys.
		assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), text.nHeight);
		Block block = text.block[0];
		assertEquals("Text 1", block.getLabel());
		assertEquals("Text 3", text.block[2].getLabel());
		int x = block.getX(), y = block.getY();
		Thread.sleep(300);
		assertTrue(block.getX() != x || block.getY() != y);
		Image screen = frames();
		block.init(text.nWidth - block.getWidth(), 0, 1, -1);	// В углу, движется наружу
		text.paint(screen.getGraphics());
		text.paint(screen.getGraphics());
		assertTrue(block.getX() == text.nWidth - block.getWidth() - 1 && block.getY() == 1);
		Image label = Image.createImage(text.nWidth, text.nHeight);
		Graphics g = label.getGraphics();
		// The image must be black before painting, so any white pixel afterwards can only come
		// from the label.
		g.fillRect(0, 0, text.nWidth, text.nHeight);	// Черный экран
		block.init(0, 0, 1, 1);
		block.paint(g);	// Надпись не выходит за ширину блока
		// No white pixel may lie to the right of the block's width, so a long label is cut at the
		// block edge.
		assertFalse(Host.white(label, block.getWidth(), 0, text.nWidth - block.getWidth(), text.nHeight));
	}

	@Test
	public void exitQuitsApp() throws Exception {
		text.commandAction(text.cmdExit, text);
		text.thread.join(1000);
		assertFalse(text.thread.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void phoneEventsQuitApp() throws Exception {
		// Each of the three phone callbacks must end the animation thread and the MIDlet.
		for (int i = 0; i < 3; i++) {	// Звонок, сообщение, уведомление
			if (i == 0)
				midlet.ring();
			else if (i == 1)
				midlet.received(1);
			else
				midlet.notice("SMS");
			text.thread.join(1000);
			assertFalse(text.thread.isAlive());
			assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
			if (i < 2)
				start();
		}
	}

	@Test
	public void aboutAndHelpShowTheirTextAndGoBack() throws Exception {
		assertEquals("О программе", open(text.cmdAbout).getTitle());
		assertTrue(((StringItem) text.form.get(0)).getText().startsWith("Bounce это хранитель экрана"));
		back();
		assertEquals("Справка", open(text.cmdHelp).getTitle());
		assertTrue(((StringItem) text.form.get(0)).getText().startsWith("Вы можете вводить"));
		back();
	}

	@Test
	public void restartGivesNewPositions() throws Exception {
		stop();
		for (int i = 0; i < 3; i++)
			text.block[i].init(text.nWidth / 2, text.nHeight / 2, 1, 1);
		text.commandAction(text.cmdRestart, text);
		for (int i = 0; i < 3; i++)
			assertTrue(text.block[i].getX() < text.nWidth / 2 && text.block[i].getY() < text.nHeight / 2);
	}

	@Test
	public void timeZoneShiftsTimeAndIsSaved() throws Exception {
		open(text.cmdTZone);
		text.textfield.setString("3");
		back();
		// Record 7 holds the offset in ms: 3 * 3600000 = 10800000.
		assertEquals("10800000", record(7));
		text.block[0].setType((byte) 3);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 3);
		Thread.sleep(200);
		assertEquals(text.addZeroForSmall(c.get(Calendar.HOUR_OF_DAY)), text.block[0].getLabel().substring(0, 2));
	}

	@Test
	public void speedSetsFrameDelayAndIsSaved() throws Exception {
		open(text.cmdSpeed);
		text.gauge.setValue(10);
		back();
		assertEquals(10, text.speed);
		assertEquals("10", record(8));
		open(text.cmdSpeed);
		text.gauge.setValue(0);
		back();
		assertEquals(100, text.speed);
	}

	@Test
	public void editTextSetsLabelAndShowChoice() throws Exception {
		open(text.cmdEdit[1]);
		assertEquals("Text 2", text.textfield.getString());
		text.textfield.setString("Привет");
		text.choice.setSelectedIndex(0, true);
		back();
		assertEquals("Привет", text.block[1].getLabel());
		assertEquals("Привет", record(3));
		assertEquals("0", record(4));

		open(text.cmdEdit[0]);
		text.choice.setSelectedIndex(2, true);
		back();
		open(text.cmdEdit[2]);
		text.choice.setSelectedIndex(3, true);
		back();
		assertEquals("2", record(2));
		assertEquals("3", record(6));
		Thread.sleep(200);
		// The date here is day.month.year with a Russian weekday abbreviation.
		assertTrue(text.block[0].getLabel().matches("\\d\\d\\.\\d\\d\\.\\d{4} (Вск|Пнд|Втр|Срд|Чтв|Птн|Суб)"));
		assertTrue(text.block[2].getLabel().matches("\\d\\d:\\d\\d:\\d\\d"));
		open(text.cmdEdit[0]);	// Блок с датой открывается снова
		// Reopening the date block shows its stored type 2 selected in the choice.
		assertEquals(2, text.choice.getSelectedIndex());
		back();
	}

	@Test
	public void backlightIsKeptAndSaved() throws Exception {
		open(text.cmdFlash);
		// The backlight form opens filled with the current static flash value.
		assertEquals(Integer.toString(TextMain.flash), text.textfield.getString());
		text.textfield.setString("2000");
		back();
		assertEquals(2000, TextMain.flash);
		// Record 9 holds the backlight value as text.
		assertEquals("2000", record(9));
	}

	@Test
	public void settingsPersist() throws Exception {
		open(text.cmdEdit[0]);
		text.textfield.setString("Мой");
		text.choice.setSelectedIndex(0, true);
		back();
		open(text.cmdTZone);
		text.textfield.setString("-2");
		back();
		open(text.cmdSpeed);
		text.gauge.setValue(8);
		back();
		open(text.cmdFlash);
		text.textfield.setString("700");
		back();
		stop();
		// Overwrites the static value, so the 700 checked below must come from the store and not
		// from the earlier run.
		TextMain.flash = 5000;
		Host.ascending("config"); //Настройки читаются по номерам записей при любом порядке перебора
		text = new TextMain(midlet);
		assertEquals("Мой", text.block[0].getLabel());
		assertEquals(0, text.block[0].getType());
		// Minus 2 hours is -7200000 ms.
		assertEquals(-2 * 3600000, text.offset);
		assertEquals(30, text.speed);
		assertEquals(700, TextMain.flash);
		// Block 1 was never edited, so it keeps its default label.
		assertEquals("Text 2", text.block[1].getLabel());
	}
}
