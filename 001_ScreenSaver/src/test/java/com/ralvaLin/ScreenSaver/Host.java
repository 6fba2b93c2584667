package com.ralvaLin.ScreenSaver;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.util.RecordStoreImpl;

//Запуск мидлета в MicroEmulator, как это делает телефон, и то, что видит пользователь (для тестов всех трех изданий)
public class Host {

    //Запускает мидлет с хранилищем в памяти и возвращает его
    public static MIDlet start(String midletClass) {
        // Loading the MIDlet with the system class loader makes its classes the test's own, so
        // tests can read its fields.
        Headless.main(new String[] {"--usesystemclassloader", midletClass});
        return MIDletBridge.getCurrentMIDlet();
    }

    //Ждет, пока d станет текущим экраном (setCurrent выполняется асинхронно)
    public static void shown(MIDlet midlet, Displayable d) throws InterruptedException {
        // Up to 100 tries of 20 ms, about two seconds, before failing.
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        assertSame(d, Display.getDisplay(midlet).getCurrent());
    }

    public static String record(String store, int id) throws Exception {
        // false means the store must already exist, or openRecordStore throws.
        RecordStore rcst = RecordStore.openRecordStore(store, false);
        String value = new String(rcst.getRecord(id));
        rcst.closeRecordStore();
        return value;
    }

    //Хранилище будет перебирать записи по возрастанию номеров (MicroEmulator - по убыванию; платформа вправе выбрать любой порядок)
    public static void ascending(String store) throws Exception {
        RecordStore rcst = RecordStore.openRecordStore(store, false);
        Field records = RecordStoreImpl.class.getDeclaredField("records");
        records.setAccessible(true);
        // A copy of the record table whose keys() returns ids sorted; TreeSet needs mutually
        // comparable keys.
        records.set(rcst, new Hashtable<Object, Object>((Hashtable<?, ?>) records.get(rcst)) {
            public synchronized Enumeration<Object> keys() {
                return Collections.enumeration(new TreeSet<Object>(keySet()));
            }
        });
        rcst.closeRecordStore();
    }

    //Есть ли белые точки на экране в прямоугольнике x, y, width, height
    public static boolean white(Image screen, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off, so any pixel with all three colour channels at 255 counts.
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }
}
