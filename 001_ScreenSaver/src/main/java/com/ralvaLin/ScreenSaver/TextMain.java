package com.ralvaLin.ScreenSaver;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

//TextMain.java аналог gui.
public class TextMain
extends Canvas
implements CommandListener, Runnable{ //gui

    //Возможные типы надписей (типы блоков)
    final byte NOSHOW = 0,
    SHOWTEXT = 1,
    SHOWDATE = 2,
    SHOWTIME = 3;

    BounceText text; //midlet
    Command cmdExit; //Выход
    Command cmdAbout; //Информация
    Command cmdHelp; //Помощь
    Command cmdRestart; //Переустановка
    Command cmdSpeed; //Изменение скорости движения
    Command[] cmdEdit; //Кнопки редактирования
    Command cmdTZone; //Изменение временной зоны (разницы во времени в часах)
    Command cmdBack; //Возврат к предыдущему меню
    int nWidth, nHeight; //Ширина и высота экрана
    /**
     * Milliseconds slept between frames. Setting it from the gauge keeps it within 10 to 100.
     */
    int speed = 50; //Параметр скорости движения
    int numBlocks = 3; //Количество блоков - "надписей"
    boolean bPause, //Признак паузы
    bRun = true; //Признак работы с экраном
    Thread thread;
    Image imgBack;
    Graphics graphBack; //"Скрытый" экран и его графический контекст
    /**
     * Kind of the open settings screen: 1 info, 2 help, 3 restart, 4 time difference, 5 speed, 6
     * to 8 edit block nType-6.
     */
    int nType = 0; //Тип окна с настройками
    Form form;
    TextField textfield;
    ChoiceGroup choice;
    Gauge gauge;

    /**
     * Added to the clock in getTime. It is set only in whole hours, so 3 hours is 10800000.
     */
    long offset; //Разница во времени в миллисекундах
    /**
     * Frames painted so far. Counting stops once it passes 6000.
     */
    int num;
    Block[] block;

    public TextMain(BounceText text){
        this.text = text;
        cmdExit = new Command("Выход", Command.EXIT, 0);
        cmdAbout = new Command("Инфо", Command.SCREEN, 1);
        cmdHelp = new Command("Помощь", Command.SCREEN, 2);
        cmdRestart = new Command("Перезапустить", Command.SCREEN, 3);
        cmdTZone = new Command("Разница времени", Command.SCREEN, 4);
        cmdSpeed = new Command("Скорость", Command.SCREEN, 5);
        cmdBack = new Command("Назад", Command.BACK, 1);
        addCommand(cmdExit); //Добавляем основные команды
        addCommand(cmdAbout);
        addCommand(cmdHelp);
        addCommand(cmdRestart);
        cmdEdit = new Command[3]; //Добавляем команды редактирования
        for(int i = 0; i < cmdEdit.length; i++){
            cmdEdit[i] = new Command("Ред. текст" + (i+1), Command.SCREEN, 3);
            addCommand(cmdEdit[i]);
        }
        addCommand(cmdTZone); //Добавляем команды разницы во времени и изменения скорости
        addCommand(cmdSpeed);
        setCommandListener(this); //Теперь этот класс обрабатывает события
        nWidth = getWidth();
        nHeight = getHeight();
        //Создаем "скрытый" экран для двойной буферизации
        imgBack = Image.createImage(nWidth, nHeight);
        graphBack = imgBack.getGraphics();
        block = new Block[numBlocks];
        // Blocks must exist before the thread starts, because paint reads every entry of block.
        init(); //Устанавливаем настройки по умолчанию
        thread = new Thread(this);
        thread.start(); //Запускаем движение текста
        getTime(SHOWTEXT);
    }

    public String addZeroForSmall(int num){        //Добавляет 0 впереди, если нужно (12:02:01, а не 12:2:1)
        if(num < 10){
            return "0" + Integer.toString(num);
        }
        else{
            return Integer.toString(num);
        }
    }

    public void commandAction(Command c, Displayable d){
        // isInstance(null) is false, so once form is cleared, canvas commands fall through to the
        // branches below. On the form only cmdBack is attached.
        if(d.getClass().isInstance(form)){ //Если это форма с настройками
            if(c == cmdBack){
                switch(nType){
                    case 4: //Если шла установка разницы во времени, то нужно дополнительно сохранить время
                        setTimeDiff(textfield.getString());
                        break;
                    case 5:
                        // The gauge runs 0 to 10 and maps inversely to the delay: 10 gives 10 ms,
                        // 6 gives 50, 1 gives 100, and 0 gives 110 before the cap.
                        speed = (11 - gauge.getValue()) * 10;
                        if(speed > 100){ //При скорости 0 получим 110. Нужно ограничить.
                            speed = 100;
                        }
                        save((byte)8); //Сохраняем значение скорости
                        break;
                    case 6: //Если шла установка одного из трех текстов, то нужно сохранить как сам текст, так и его тип
                    case 7:
                    case 8:
                        // Type and label are set before saving, because save reads them back from
                        // the block.
                        block[nType - 6].setType((byte)choice.getSelectedIndex()); //Нужно вычесть от номера команды 6 единиц
                        block[nType - 6].setLabel(textfield.getString());
                        save((byte)(1 + 2*(nType - 6))); //Блоку 0 соответствуют записи 1 и 2, блоку 1 - 3 и 4, блоку 2 - 5 и 6
                        save((byte)(2 + 2*(nType - 6)));
                }
                // Dropping the form makes the isInstance test above false again.
                form = null;
                textfield = null;
                choice = null;
                gauge = null;
                Display.getDisplay(text).setCurrent(this);
            }
       }
        else if(c == cmdExit){
            // Lets run leave its loop after the current sleep.
            bRun = false;
            text.destroyApp(false);
            text.notifyDestroyed();
        }
        else{
            if(c == cmdAbout){
                nType = 1;
            }
            else if(c == cmdHelp){
                nType = 2;
            }
            else if(c == cmdRestart){
                nType = 3;
            }
            else if(c == cmdTZone){
                nType = 4;
            }
            else if(c == cmdSpeed){
                nType = 5;
            }
            else{
                // Only one edit command can match. An unmatched command would reopen the previous
                // nType.
                for(int i = 0; i < cmdEdit.length; i++){
                    if(c == cmdEdit[i]){
                        nType = 6 + i; //Команды редактирования имеют номер 6, 7 и 8
                    }
                }
            }
            doSetup(nType);
        }
    }

    //Функция, которая выводит окно настроек или описание
    public void doSetup(int type){
        // Only types 1 to 8 have a screen, and any other value is ignored.
        if(type < 1 || type > 8){ //Если не попадаем в отпределенный диапазон
            return;
        }
        if(type == 3){ //Требуется переустановка положения блоков
            // Restart opens no form. Labels, types and stored settings stay as they are.
            reset();
            return;
        }
        form = new Form("Настройка");
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        if(type == 1){
            form.setTitle("Инфо");
            form.append("BounceText это скринсейвер на java для мобильных телефонов. \r"+
                "Оффициальная страница разработчика: www.samplesoft.example \r"+
                "Copyright SampleSoft 2002. Переведено by SomeUser. E-mail: someuser@mail.example");
        }
        else if(type == 2){
            form.setTitle("Помощь");
            form.append("Вы можете ввести различный текст в три поля ввода. Текст будет отображаться на дисплее вашего телефона. "+
            "Вы также можете задать дату или время в качестве одной из надписей.");
        }
        else if(type == 4){
            // Shows whole hours, and integer division drops any remainder. The field holds 3
            // characters, enough for "-12".
            textfield = new TextField("Разница во времени",Long.toString(offset/(60*60*1000)), 3, TextField.ANY);
            form.append(textfield); //Добавляем поле ввода
        }
        else if(type == 5){
            // Inverse of the mapping in commandAction: speed 50 shows 6, and speed 100 shows 1.
            gauge = new Gauge("Скорость:", true, 10, 11 - speed/10);
            form.append(gauge);
        }
        else if(type == 6 || type == 7 || type == 8){
            // The field holds at most 10 characters. Date and time labels are 9 and 8 characters
            // long, so a current label fits.
            textfield = new TextField("Свой текст:", block[type - 6].getLabel(), 10, TextField.ANY); //Любые символы
            form.append(textfield); //Добавляем поле ввода
            //Добавляем список выбора
            choice = new ChoiceGroup("Показывать:",ChoiceGroup.EXCLUSIVE);
            // Item order must match NOSHOW, SHOWTEXT, SHOWDATE and SHOWTIME, since the selected
            // index is stored as the block type.
            choice.append("Не показывать",null);
            choice.append("Свой текст",null);
            choice.append("Дата",null);
            choice.append("Время",null);
            choice.setSelectedIndex(block[type - 6].getType(),true);//Изначально отмечен текущий тип
            form.append(choice);
        }
        Display.getDisplay(text).setCurrent(form); //Делаем видимой форму
    }

    //Функция, которая возвращает текущее время с добавлением
    //разницы во времени в миллисекундах и возвращает время в виде строки
    public String getTime(byte nKind){
        String strTime = "";
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        // The offset is added to the epoch time, and Calendar then renders it in its default zone.
        // An offset of -18000000 moves the clock 5 hours back.
        date.setTime(offset+date.getTime());
        c.setTime(date);
        if(nKind == SHOWDATE){
            strTime =
            addZeroForSmall(c.get(Calendar.MONTH) + 1)+"/"+addZeroForSmall(c.get(Calendar.DATE)) +" "+
            getWeekString(c.get(Calendar.DAY_OF_WEEK)); //Возвращается такая вот строка: 12/02 Mon
        }
        else if(nKind == SHOWTIME){
            strTime =
            addZeroForSmall(c.get(Calendar.HOUR_OF_DAY))+":"+addZeroForSmall(c.get(Calendar.MINUTE)) +":"+
            addZeroForSmall(c.get(Calendar.SECOND)); //Возвращается такой вот формат: 12:02:05
        }
        // Any kind other than date or time gives an empty string.
        return strTime;
    }

    //Функция возвращает день недели по его целочисленному обозначению
    public String getWeekString(int day){
        String str = "";
        switch(day){
            case Calendar.SUNDAY: str = "Sun";
                break;
            case Calendar.MONDAY: str = "Mon";
                break;
            case Calendar.TUESDAY: str = "Tue";
                break;
            case Calendar.WEDNESDAY: str = "Wed";
                break;
            case Calendar.THURSDAY: str = "Thu";
                break;
            case Calendar.FRIDAY: str = "Fri";
                break;
            case Calendar.SATURDAY: str = "Sat";
                break;
        }
        // A value outside Calendar's day constants gives an empty string.
        return str;
    }

    public void init(){ //Генерация случайных позиций и направления для блоков
        Random random = new Random();
        int[] randValues = new int[4]; //x, y, dx, dy
        for(int i = 0; i < numBlocks; i++){ //Нужно для каждого блока
            // The remainder lies strictly between -w/2 and w/2, so x is 0 to w/2-1. For a width of
            // 128 that is 0 to 63, so blocks start in the upper-left quarter.
            randValues[0] = Math.abs(random.nextInt()%(nWidth/2)); //x абсолютная величина не больше половины ширины экрана
            randValues[1] = Math.abs(random.nextInt()%(nHeight/2)); //y абсолютная величина не больше половины высоты экрана
            // Block.init uses only the sign, giving each axis a random direction.
            randValues[2] = random.nextInt(); //Побитовое случайное целое число. Будет определять направление движения по x
            randValues[3] = random.nextInt(); //Побитовое случайное целое число. Будет определять направление движения по y
            block[i] = new Block("Текст" + (i+1),nWidth, nHeight); //Создаем блок, которой пока что никуда не движется
            block[i].init(randValues[0], randValues[1], randValues[2], randValues[3]);
        }
        // Runs after all blocks exist, because stored labels and types overwrite the defaults just
        // set.
        read(); //Чтение настроек из хранилища
        randValues = null;
    }

    //При вызове этой функции скринсейвер перерисуется
    public void paint(Graphics g){
        graphBack.setColor(0);
        // The whole buffer is cleared each frame, so every visible block is drawn afresh.
        graphBack.fillRect(0, 0, nWidth, nHeight); //Экран при каждой перерисовке будет очищаться
        for(int i = 0; i < numBlocks; i++){
            byte bType = block[i].getType();
            if(bType != NOSHOW){
                if(bType == SHOWDATE || bType == SHOWTIME){
                    // The label is refreshed before move, so the bounds check uses the new text
                    // width.
                    block[i].setLabel(getTime(bType)); //Если сейчас отображается дата или время, то устанавливаем соответствующие надписи
                }
                block[i].move(); //перемещаем блок
                block[i].paint(graphBack); //перерисуем его
            }
        }

        // At a 50 ms speed, 6000 frames take at least 300 seconds. After that the buffer is
        // overwritten every frame while the blocks keep moving beneath it.
        if(num > 6000){ //Время демо-режима истекло
                graphBack.setColor(0);
                graphBack.fillRect(0, 0, nWidth, nHeight);//Закрашиваем весь экран в черный цвет
                graphBack.setColor(255, 255, 255);
                // The font stays set on graphBack for all later frames.
                graphBack.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                graphBack.drawString("Демо версия",2,2,Graphics.TOP|Graphics.LEFT);
                graphBack.drawString("Запустить снова!",2,12,Graphics.TOP|Graphics.LEFT);
                graphBack.drawString("club.example",2,22,Graphics.TOP|Graphics.LEFT);
                graphBack.drawString("Buy it from SampleSoft",2,32,Graphics.TOP|Graphics.LEFT);
                graphBack.drawString("or from Handango.",2,42,Graphics.TOP|Graphics.LEFT);
        }
        else{
            num++;
        }
        g.drawImage(imgBack,0,0,Graphics.TOP|Graphics.LEFT);
    }

    public void read(){ //Чтение записей
        RecordStore rcst = null; //Само хранилище
        RecordEnumeration enumeration = null;
        try{
            rcst = RecordStore.openRecordStore("com.ralvaLin.ScreenSaver.Text",false);
            enumeration = rcst.enumerateRecords(null,null,false); //Перебор всех записей хранилища
            while(enumeration.hasNextElement()){ //Пока есть записи
                // Records are matched by id, not by position, so enumeration order does not
                // matter.
                int i = enumeration.nextRecordId(); //Номер записи (порядок перебора зависит от платформы)
                byte[] buffer = rcst.getRecord(i); //Получаем запись с хранилища
                switch(i){
                    case 8:
                        speed = Integer.parseInt(new String(buffer));
                        break;
                    case 7:
                        offset = Long.parseLong(new String(buffer));
                        break;
                    case 6:
                        block[2].setType(Byte.parseByte(new String(buffer)));
                        break;
                    case 5:
                        block[2].setLabel(new String(buffer));
                        break;
                    case 4:
                        block[1].setType(Byte.parseByte(new String(buffer)));
                        break;
                    case 3:
                        block[1].setLabel(new String(buffer));
                        break;
                    case 2:
                        block[0].setType(Byte.parseByte(new String(buffer)));
                        break;
                    case 1:
                        block[0].setLabel(new String(buffer));
                        break;
                }
            }
            enumeration.destroy();
            rcst.closeRecordStore();
        }
        catch(RecordStoreNotFoundException e){
            // In a new store addRecord gives ids 1, 2, 3 and so on, so this order fixes the layout
            // read and save rely on: records 1 to 6 are the label and type of each block, 7 is the
            // offset and 8 is the speed.
            try{ //Хранилища нет - создаем его и записываем настройки по умолчанию
                rcst = RecordStore.openRecordStore("com.ralvaLin.ScreenSaver.Text",true);
                byte[] buffer = block[0].getLabel().getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище первую запись
                buffer = Integer.toString(block[0].getType()).getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище вторую запись
                buffer = block[1].getLabel().getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище третью запись
                buffer = Integer.toString(block[1].getType()).getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище четвертую запись
                buffer = block[2].getLabel().getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище пятую запись
                buffer = Integer.toString(block[2].getType()).getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище шестую запись
                buffer = Long.toString(offset).getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище седьмую запись
                buffer = Integer.toString(speed).getBytes();
                rcst.addRecord(buffer,0, buffer.length); //Добавляем в хранилище восьмую запись
                buffer = null;
                rcst.closeRecordStore();
            }
            catch(Exception e2){
            }
        }
        catch(Exception e1){
            // Store errors other than a missing store leave the in-memory defaults in place.
            System.out.println("Other exception in read() : " + e1.getMessage());
        }
        finally{
            rcst = null;
            enumeration = null;
        }
    }

    public void reset(){  //Сбрасывает положение и направление движения блоков
        Random random = new Random();
        int[] randValues = new int[4]; //x, y, dx, dy
        for(int i = 0; i < numBlocks; i++) { //Меняем только положение и направление
            randValues[0] = Math.abs(random.nextInt()%(nWidth/2)); //x абсолютная величина не больше половины ширины экрана
            randValues[1] = Math.abs(random.nextInt()%(nHeight/2)); //y абсолютная величина не больше половины высоты экрана
            randValues[2] = random.nextInt(); //Побитовое случайное целое число. Будет определять направление движения по x
            randValues[3] = random.nextInt(); //Побитовое случайное целое число. Будет определять направление движения по y
            block[i].init(randValues[0], randValues[1], randValues[2], randValues[3]);
        }
        randValues = null;
    }

    public void run(){  //Просто засыпаем на время speed, потом перерисовываем экран
        while(bRun){
            try{
                // speed is read on every pass, so a new value applies from the next frame.
                Thread.sleep(speed);
            }
            catch(InterruptedException ex){
                // An interrupt ends the loop just as bRun = false does.
                break;
            }
            // repaint only queues a request, and the system calls paint later.
            repaint(); //Этот метод вызывает метод paint()
        }
    }

    /**
     * Overwrites one existing record by id. The store must already exist, because it is opened
     * without create. Any error is dropped and the value stays only in memory.
     */
    public void save(byte nRecord){ //Сохранение данных в хранилище
        RecordStore rcst = null;
        try{
            rcst = RecordStore.openRecordStore("com.ralvaLin.ScreenSaver.Text", false);
            byte[] buffer;
            switch(nRecord){
                case 1:
                    buffer = block[0].getLabel().getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
                case 2:
                    buffer = Integer.toString(block[0].getType()).getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
                case 3:
                    buffer = block[1].getLabel().getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
                case 4:
                    buffer = Integer.toString(block[1].getType()).getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
                case 5:
                    buffer = block[2].getLabel().getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
                case 6:
                    buffer = Integer.toString(block[2].getType()).getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
                case 7:
                    buffer = Long.toString(offset).getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
                case 8:
                    buffer = Integer.toString(speed).getBytes();
                    rcst.setRecord(nRecord, buffer, 0, buffer.length);
                    break;
            }
            rcst.closeRecordStore();
        }
        catch(Exception e){
        }
        finally{
            rcst = null;
        }
    }

    public void setTimeDiff(String nDiff){  //Устанавливает новое значение разницы во времени в миллисекундах
        try{
            // Input is whole hours: "3" gives 10800000 ms and "-5" gives -18000000. Non-numeric
            // input throws before the assignment, so offset and record 7 stay unchanged.
            offset = Integer.parseInt(nDiff)*60*60*1000; //Устанавливаем в миллисекундах
            save((byte)7);
        }
        catch(Exception e){
        }
    }
}
