/*
 * Runs the BounceText MIDlet in MicroEmulator through Host and checks what the user sees and what
 * is saved: the bouncing labels, the menu commands and their forms, settings that survive a
 * restart, and the picture that replaces the labels late in the run. Each test starts a fresh
 * MIDlet and waits for its canvas to be shown. Each test ends by clearing bRun and joining the
 * animation thread. stop() may therefore run twice in one test, and joining a thread that has
 * already ended returns at once. Settings are changed through open() and back(), which send a
 * command and then wait for the expected screen, because the switch of screens is asynchronous.
 */
package com.ralvaLin.ScreenSaver;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class BounceTextTest {

    /**
     * midlet is the instance Host.start reported; text is its canvas, which settingsPersist
     * replaces with a new TextMain that reads the stored settings.
     */
    BounceText midlet;
    TextMain text;
    //Надписи издания (003 - английское издание, подставляет свои): блоки, затем заголовки и начала текстов Инфо и Помощь
    String[] labels = {"Текст1", "Текст2", "Текст3"};
    /**
     * Holds pairs: index 0 and 1 are the title and text start of the about form, and index 2 and 3
     * are the same for the help form.
     */
    String[] forms = {"Инфо", "BounceText это скринсейвер", "Помощь", "Вы можете ввести"};

    @Before
    public void start() throws Exception {
        midlet = (BounceText) Host.start(BounceText.class.getName());
        text = midlet.text;
        // Commands are sent only after the canvas is current, so back() and open() compare against
        // a known screen.
        shown(text);
    }

    @After
    public void stop() throws Exception {
        text.bRun = false;
        // The join only returns once the animation thread ends after seeing bRun false, so no
        // later frame can move blocks while the asserts run.
        text.thread.join();
    }

    //Останавливает анимацию: дальше кадры рисует тест
    Image frames() throws Exception {
        stop();
        text.serviceRepaints(); //Ждем кадр, который хост, возможно, еще рисует
        // Test paints land on this off-screen image of canvas size, not on the emulator display.
        return Image.createImage(text.nWidth, text.nHeight);
    }

    void shown(Displayable d) throws Exception {
        Host.shown(midlet, d);
    }

    /**
     * The command is sent as if from the canvas; the form is read only after it has become
     * current.
     */
    Form open(Command command) throws Exception {
        text.commandAction(command, text);
        shown(text.form);
        return text.form;
    }

    void back() throws Exception {
        // cmdBack from the form applies the entered values; the tests check labels, offset and
        // speed right after this call.
        text.commandAction(text.cmdBack, text.form);
        shown(text);
    }

    String record(int id) throws Exception {
        // Record ids used here: 2, 4 and 6 hold the types of blocks 0, 1 and 2; 3 holds the label
        // of block 1; 7 holds the time offset and 8 holds the speed.
        return Host.record("com.ralvaLin.ScreenSaver.Text", id);
    }

    @Test
    public void labelsBounceInsideTheScreen() throws Exception {
        Block block = text.block[0];
        assertEquals(labels[0], block.getLabel());
        assertEquals(labels[2], text.block[2].getLabel());
        int x = block.getX(), y = block.getY();
        // Gives the animation thread time to draw frames, so the position has changed.
        Thread.sleep(300);
        assertTrue(block.getX() != x || block.getY() != y);
        Image screen = frames();
        block.init(text.nWidth - block.getWidth(), 0, 1, -1); //В углу, движется наружу
        text.paint(screen.getGraphics());
        text.paint(screen.getGraphics());
        // Two frames move a block at the top right corner one pixel back inside both edges. With
        // nWidth 240 and width 60, a block starting at x 180, y 0 ends at x 179, y 1 instead of
        // leaving the screen.
        assertTrue(block.getX() == text.nWidth - block.getWidth() - 1 && block.getY() == 1);
    }

    @Test
    public void exitStopsAnimationAndDestroysMidlet() throws Exception {
        text.commandAction(text.cmdExit, text);
        text.thread.join(1000);
        assertFalse(text.thread.isAlive());
        // After exit, the bridge no longer reports this MIDlet as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aboutAndHelpShowTheirTextAndGoBack() throws Exception {
        assertEquals(forms[0], open(text.cmdAbout).getTitle());
        assertTrue(((StringItem) text.form.get(0)).getText().startsWith(forms[1]));
        back();
        assertEquals(forms[2], open(text.cmdHelp).getTitle());
        assertTrue(((StringItem) text.form.get(0)).getText().startsWith(forms[3]));
        back();
    }

    @Test
    public void restartGivesNewPositions() throws Exception {
        stop();
        for (int i = 0; i < 3; i++) {
            text.block[i].init(text.nWidth / 2, text.nHeight / 2, 1, 1);
        }
        text.commandAction(text.cmdRestart, text);
        for (int i = 0; i < 3; i++) {
            // Every block starts at the centre, so these checks pass only if restart picks new
            // positions in the upper left quarter.
            assertTrue(text.block[i].getX() < text.nWidth / 2 && text.block[i].getY() < text.nHeight / 2);
        }
    }

    @Test
    public void timeDifferentShiftsTimeAndIsSaved() throws Exception {
        open(text.cmdTZone);
        text.textfield.setString("3");
        back();
        // 3 hours is 3 * 60 * 60 * 1000 = 10800000 ms, stored as text.
        assertEquals("10800000", record(7));
        // Type 3 is the clock display, so the first two characters of the label are the shifted
        // hour.
        text.block[0].setType((byte) 3);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 3);
        // Lets a frame rebuild the label with the new offset.
        Thread.sleep(200);
        assertEquals(text.addZeroForSmall(c.get(Calendar.HOUR_OF_DAY)), text.block[0].getLabel().substring(0, 2));

        open(text.cmdTZone);
        text.textfield.setString(""); //Не число: разница остается прежней
        back();
        // An empty entry keeps the offset of 10800000 set above.
        assertEquals(3 * 60 * 60 * 1000, text.offset);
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
        // A gauge value of 0 is not used as a delay; speed becomes 100.
        assertEquals(100, text.speed);
    }

    @Test
    public void editTextSetsLabelAndShowChoice() throws Exception {
        open(text.cmdEdit[1]);
        // The edit form opens filled with the block's current label.
        assertEquals(labels[1], text.textfield.getString());
        text.textfield.setString("Привет");
        text.choice.setSelectedIndex(0, true);
        back();
        assertEquals("Привет", text.block[1].getLabel());
        assertEquals("Привет", record(3));
        // Choice 0 is stored as the type and hides the block, as the final check shows.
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
        // Choice 2 shows the date as day/month and an English weekday, and choice 3 shows the
        // time.
        assertTrue(text.block[0].getLabel().matches("\\d\\d/\\d\\d (Sun|Mon|Tue|Wed|Thu|Fri|Sat)"));
        assertTrue(text.block[2].getLabel().matches("\\d\\d:\\d\\d:\\d\\d"));
        int x = text.block[1].getX(), y = text.block[1].getY();
        Thread.sleep(200);
        assertTrue(x == text.block[1].getX() && y == text.block[1].getY()); //Скрытый блок не движется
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
        stop();
        // The new TextMain must map each record to its setting by record id, not by the order in
        // which records are read.
        Host.ascending("com.ralvaLin.ScreenSaver.Text"); //Настройки читаются по номерам записей при любом порядке перебора
        text = new TextMain(midlet);
        assertEquals("Мой", text.block[0].getLabel());
        assertEquals(0, text.block[0].getType());
        assertEquals(-2 * 60 * 60 * 1000, text.offset);
        // A gauge value of 8 is stored as speed 30.
        assertEquals(30, text.speed);
        // Block 1 was never edited, so it keeps its default label.
        assertEquals(labels[1], text.block[1].getLabel());
    }

    @Test
    public void demoScreenReplacesLabelsAfter6000Frames() throws Exception {
        Image screen = frames();
        for (int i = 0; i < 3; i++) {
            // All blocks sit near the bottom, so the first frame draws their white labels in the
            // lower half only.
            text.block[i].init(text.nWidth / 2, text.nHeight - 30, 1, 1);
        }
        text.paint(screen.getGraphics());
        assertTrue(Host.white(screen, 0, text.nHeight / 2, text.nWidth, text.nHeight / 2));
        // Jumps the frame counter to 6000. After the next frames the lower half has no white and
        // the upper half does, so the labels were replaced by another picture.
        text.num = 6000;
        text.paint(screen.getGraphics());
        text.paint(screen.getGraphics());
        assertFalse(Host.white(screen, 0, text.nHeight / 2, text.nWidth, text.nHeight / 2));
        assertTrue(Host.white(screen, 0, 0, text.nWidth, text.nHeight / 2));
    }
}
