/*
 * Runs a bouncing-text screen saver on a MIDP Canvas: several Block objects move around an
 * off-screen image, and a background thread triggers a repaint every `speed` milliseconds. Each
 * block shows nothing, its own label, the current date or the current time, with the time shifted
 * by a user-set hour offset. Menu commands open setup Forms, and their Back command applies the
 * choice, writes it to a record store and returns to the canvas. Settings live in a record store
 * as eight string records. The constructor loads them through init/read before the painting thread
 * starts.
 */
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
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/*===============================================
 * @说明: 屏幕中弹动文字，可以显示时间，日期，配置信息
 *===============================================*/

public class TextMain 
    extends Canvas
    implements CommandListener, Runnable
{
    /**
     * These four codes double as the indexes of the "Show setting" choice group built in doSetup,
     * so 0..3 map directly to Don't Show, Private Content, Show Date and Show Time.
     */
    final byte NOSHOW         = 0; // 不显示内容
    final byte SHOWTEXT       = 1; // 显示配置信息
    final byte SHOWDATE       = 2; // 显示日期
    final byte SHOWTIME       = 3; // 显示时间

    /**
     * The owning MIDlet, used for Display.getDisplay and for destroyApp/notifyDestroyed on Exit.
     */
    BounceText text;
    
    Command cmdExit;            // Exit
    Command cmdAbout;           // About
    Command cmdHelp;            // Help
    Command cmdRestart;         // Restart
    Command cmdSpeed;           // Speed
    /**
     * One edit command per block; the command at index i selects setup type 6 + i.
     */
    Command[] cmdEdit;          // Edit for text1,2,3
    Command cmdTZone;           // Set Time Different
    Command cmdBack;            // Back

    int nWidth;         // 画面宽
    int nHeight;        // 画面高

    /**
     * Milliseconds slept between repaints. The speed gauge keeps it between 10 and 100, and it is
     * stored as record 8.
     */
    int speed  = 50;    // 屏幕刷新速度
    /**
     * read and save address block[0], block[1] and block[2] directly with fixed record ids, so
     * they assume exactly three blocks.
     */
    int numBlocks = 3;  // 表示的块数

    boolean bPause;     // 设置时暂停滚动标志
    boolean bRun = true;       // 是否开启线程标志

    Thread thread;

    /**
     * Screen-sized buffer that paint draws into completely before copying to the real Graphics in
     * one call.
     */
    Image imgBack;      // 作为后备的Image对象
    Graphics graphBack; // Image对象的Graphics对象

    /**
     * 1 About, 2 Help, 3 Restart, 4 time difference, 5 speed, 6..8 edit block 0..2. commandAction
     * reads it again when Back is pressed to know which form's values to apply.
     */
    int nType = 0;      // 当前设置项类型
    Form form;
    TextField textfield;
    ChoiceGroup choice;
    Gauge gauge;

    /**
     * Hour offset in milliseconds added to the clock in getTime. It is stored as record 7.
     */
    long offset;                // 时间差
    /**
     * Counts painted frames; after more than 6000 frames, paint covers the blocks with a fixed
     * text screen and stops counting.
     */
    int num;                    // Demo版本限制
    Block[] block;              // 存放一至多个矩形块
    
    public TextMain(BounceText txt) 
    {
        text = txt;
        
        // 创建命令，并添加至Canvas
        // Create Command and add to Canvas
        cmdExit = new Command("Exit", Command.EXIT, 0);           // Exit command
        cmdAbout = new Command("About", Command.SCREEN, 1);       // About command
        cmdHelp = new Command("Help", Command.SCREEN, 2);         // Help command
        cmdRestart = new Command("Restart", Command.SCREEN, 3);   // Restart command
        cmdTZone = new Command("Time Different", Command.SCREEN, 4);  // Set timezone
        cmdSpeed = new Command("Speed", Command.SCREEN, 5);   // Set Speed
        cmdBack = new Command("Back", Command.BACK, 1);           // Back command

        // Add commands to the Canvas
        addCommand(cmdExit);
        addCommand(cmdAbout);
        addCommand(cmdHelp);
        addCommand(cmdRestart);
        
        // The edit commands are created in a loop so their count follows numBlocks; all share
        // priority 3 with Restart.
        cmdEdit = new Command[numBlocks];
        for(int i=0; i<cmdEdit.length; i++)
        {
            cmdEdit[i] = new Command("Edit Text " + (i+1), Command.SCREEN, 3);
            addCommand(cmdEdit[i]);
        }
        addCommand(cmdTZone); 
        addCommand(cmdSpeed);

        setCommandListener(this);   // Register the command listener

        // Size is read once here; the buffer image and the random start ranges in init and reset
        // all depend on it.
        nWidth = getWidth();
        nHeight = getHeight();

        imgBack = Image.createImage(nWidth, nHeight);
        graphBack = imgBack.getGraphics();

        // Order matters: the array must exist before init fills it, and init calls read so stored
        // labels, types, offset and speed replace the defaults before the thread's first sleep
        // uses speed.
        block = new Block[numBlocks];            
        init();
        thread = new Thread(this);
        thread.start();        
        getTime(SHOWTEXT);
    }

    // 时间格式化
    public String addZeroForSmall(int i)
    {
        // Pads to two digits for the date and time strings, e.g. 7 gives "07" and 12 stays "12".
        if(i < 10){
            return "0" + Integer.toString(i);
        }else{
            return Integer.toString(i);
        }        
    }

    // 处理Command事件
    public void commandAction(Command c, Displayable s)
    {
        // 响应Text配置窗口命令
        if (s.getClass().isInstance(form)){
            // Reached only while a setup form is current. Back applies that form's values
            // according to nType, saves them, drops the form widgets and shows the canvas again.
            if (c == cmdBack){              // Back command
                switch(nType) {   
                case 4:                     // Time Different Setup
                    setTimeDiff(textfield.getString());
                    break;
                    
                case 5:                     // Speed Setup
                    // The gauge runs 0..10 with higher meaning faster. Value 7 gives (11-7)*10 =
                    // 40 ms, and value 0 gives 110, which is capped to 100.
                    speed = (11 - gauge.getValue()) * 10;
                    if (speed > 100)
                        speed = 100;
                    save((byte)8);
                    break;
                    
                case 6:                     // Block1 Setup
                    // nType 6..8 minus 6 gives the block index 0..2. The selected choice index
                    // becomes the block type directly, and the label and type go to the record
                    // pair 2k+1 and 2k+2.
                    block[nType-6].setType((byte)choice.getSelectedIndex());
                    block[nType-6].setLabel(textfield.getString());
                    save((byte)1); save((byte)2); 
                    break;
                    
                case 7:                     // Block2 Setup
                    block[nType-6].setType((byte)choice.getSelectedIndex());
                    block[nType-6].setLabel(textfield.getString());
                    save((byte)3); save((byte)4);
                    break;
                
                case 8:                     // Block3 Setup
                    block[nType-6].setType((byte)choice.getSelectedIndex());
                    block[nType-6].setLabel(textfield.getString()); 
                    save((byte)5); save((byte)6);
                    break;
                }
                // Clearing form also makes the isInstance test above false for later commands from
                // the canvas, since isInstance(null) is false.
                form = null;
                textfield = null;
                choice = null;
                gauge = null;                

                Display.getDisplay(text).setCurrent(this);
            }
        }else if (c == cmdExit) {            // Exit command
            // Clearing bRun ends the run loop after its current sleep.
            bRun = false;
            text.destroyApp(false);
            text.notifyDestroyed();
        }else{
            if (c == cmdAbout){              // About command
                nType = 1;
            }else if (c == cmdHelp){         // Help command
                nType = 2;
            }else if (c == cmdRestart){      // Reset all block
                nType = 3;
            }else if (c == cmdTZone){        // Time diff setup
                nType = 4;
            }else if (c == cmdSpeed){        // Speed setup
                nType = 5;
            }else{
                // If no edit command matches, nType keeps its previous value and doSetup reopens
                // that setup.
                for(int i=0; i<cmdEdit.length; i++){    // Block setup
                    if (c == cmdEdit[i])
                        nType = 6 + i;
                }
            }
            doSetup(nType);
        }
    }

    public void doSetup(int nType)
    {
        // Values outside 1..8 open nothing, and 3 (Restart) re-randomises the blocks without
        // showing a form.
        if ((nType < 1) || (nType > 8)){
            return ;
        }else if (nType == 3){
            reset();
            return;
        }
            
        form = new Form("Setup");
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        
        if (nType == 1){                        // About setup
            form.setTitle("About");
            form.append("BounceText is a screen savers for java enabled mobile phone.\r" +
                        "If you have any contents and questions,please contact support@brightwave.example.\r" +
                        "Welcome visit www.brightwave.example for more information about it and the other software.\r" +
                        "Copyright Brightwave 2002."
                        );
        }else if (nType == 2){              // Help setup
            form.setTitle("Help");
            form.append("You can input different content for each text and decide which text show what content.\r " +
                        "You can set the speed of run and the time different when you show time.");
        }else if (nType == 4){              // Time diff setup
            // Shows the stored offset converted back to whole hours, in a field limited to 3
            // characters.
            textfield = new TextField("Time difference:", Long.toString(offset / 3600000), 3, TextField.ANY);
            form.append(textfield);
        }else if (nType == 5){              // Speed setup
            // Inverse of the mapping in commandAction: speed 40 shows as 11 - 4 = 7.
            gauge = new Gauge("Speed:", true, 10, 11 - (speed/10));
            form.append(gauge);
        }else if ((nType == 6) || (nType == 7) || (nType == 8)){   // Single text setup 
            textfield = new TextField("Private Content:", 
                                      block[nType-6].getLabel(),
                                      10, TextField.ANY);
            form.append(textfield);

            choice = new ChoiceGroup("Show setting:", ChoiceGroup.EXCLUSIVE);
            choice.append("Don't Show",  null);
            choice.append("Private Content",  null);
            choice.append("Show Date",  null);
            choice.append("Show Time",  null);
            // Preselects the block's current type, which relies on the type being 0..3.
            choice.setSelectedIndex(block[nType-6].getType(), true);
            form.append(choice);                
        }
        Display.getDisplay(text).setCurrent(form);
    }

    public String getTime(byte nTag)
    {
        String strText = "";
        Calendar ld = Calendar.getInstance();
            
        Date d = new Date();
        // Shifting the Date by offset before giving it to the Calendar moves every field at once,
        // including day rollover.
        d.setTime(d.getTime() + offset);
        ld.setTime(d);
        // Date format is month/day and weekday, e.g. "03/05 Tue". Any tag other than SHOWDATE or
        // SHOWTIME returns "".
        if (nTag == SHOWDATE){
            // Calendar.MONTH is zero-based
            strText = addZeroForSmall(ld.get(Calendar.MONTH) + 1) + "/"
                + addZeroForSmall(ld.get(Calendar.DATE)) + " "
                + getWeekString(ld.get(Calendar.DAY_OF_WEEK));
        }else if(nTag == SHOWTIME){
            // 24-hour time, e.g. "09:04:30".
            strText = addZeroForSmall(ld.get(Calendar.HOUR_OF_DAY))  + ":"
                + addZeroForSmall(ld.get(Calendar.MINUTE))  + ":"
                + addZeroForSmall(ld.get(Calendar.SECOND)); 
        }
        return strText;            
    }

    public String getWeekString(int index)
    {
        String strWeek = "";
        // Maps the Calendar.DAY_OF_WEEK constants to three-letter names; any other value gives "".
        switch(index) {
        case Calendar.SUNDAY:strWeek = "Sun";break;
        case Calendar.MONDAY:strWeek = "Mon";break;
        case Calendar.TUESDAY:strWeek = "Tue";break;
        case Calendar.WEDNESDAY:strWeek = "Wed";break;
        case Calendar.THURSDAY:strWeek = "Thu";break;
        case Calendar.FRIDAY:strWeek = "Fri";break;
        case Calendar.SATURDAY:strWeek = "Sat";break;
        }
        return strWeek;
    }

    // 初始化块对象
    public void init()
    {
        int i;        
        int[] iArray = new int[4];
        Random random =  new Random();
        // 既然需要显示不同的字符串在同一屏内，则需要创建多个矩形框即new多个Block对象

        for(i=0;i<numBlocks;i++){
            // The random start position falls in the top-left quarter: with width 128, x is 0..63.
            // Math.abs is applied after % because nextInt can be negative.
            iArray[0] = Math.abs(random.nextInt() % (nWidth/2));
            iArray[1] = Math.abs(random.nextInt() % (nHeight/2));
            iArray[2] = random.nextInt();
            iArray[3] = random.nextInt();
            block[i] = new Block("Text " + (i+1), nWidth, nHeight);
            block[i].init(iArray[0],iArray[1],iArray[2],iArray[3]);
        }            
        // Reading after the blocks get their default "Text n" labels lets stored records overwrite
        // them, and lets a first run write those defaults out.
        read();
        iArray = null;            
    }

    public void paint(Graphics g)
    {
        // 用Image对象作为后备，能不使界面上闪烁
        graphBack.setColor(0);
        // Clearing to black each frame erases the previous positions.
        graphBack.fillRect(0,0,nWidth,nHeight);    
            
        for(int i=0; i<numBlocks; i++){
            // Date and time blocks get a fresh label every frame, so the shown clock changes as
            // the repaint rate allows.
            byte type = block[i].getType();
            if (type == NOSHOW)
                continue;
            else if (type == SHOWDATE || type == SHOWTIME)
                block[i].setLabel(getTime(type));

            // Blocks of type NOSHOW skip this, so they neither move nor draw.
            block[i].move();
            block[i].paint(graphBack);
        }

        // Demo版本限制，超时提示购买注册
        if(num > 6000){
            // Overwrites the frame already drawn into the buffer, so only this text is shown.
            graphBack.setColor(0);
            graphBack.fillRect(0,0,nWidth,nHeight);
            graphBack.setColor(255,255,255);
            graphBack.setFont(Font.getFont(0,0,Font.SIZE_SMALL));
            graphBack.drawString("Demo Version", 2, 2, Graphics.TOP|Graphics.LEFT);
            graphBack.drawString("Play again!", 2, 12, Graphics.TOP|Graphics.LEFT);
            graphBack.drawString("www.brightwave.example", 2, 22, Graphics.TOP|Graphics.LEFT);
            graphBack.drawString("Buy it from Brightwave", 2, 32, Graphics.TOP|Graphics.LEFT);
            graphBack.drawString("or from Handango.", 2, 42, Graphics.TOP|Graphics.LEFT);
        }else
            num++;   
        // The finished frame is copied in one drawImage call.
        g.drawImage(imgBack, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    // 从RMS中读出配置信息
    public void read()
    {
        RecordStore recordStore = null;
        RecordEnumeration enumeration = null;
        byte[] buffer = null;            // 记录缓冲区

        // Opening with create=false throws RecordStoreNotFoundException on first run, which
        // selects the branch that writes the defaults.
        try{
            // 打开记录集
            recordStore = RecordStore.openRecordStore("com.ralvaLin.ScreenSaver.Text", false);

            // 获取记录集
            enumeration = recordStore.enumerateRecords(null, null, false);    
            while (enumeration.hasNextElement()){
                // 按记录号读取记录并转换为String类型
                int i = enumeration.nextRecordId();
                buffer = recordStore.getRecord(i);
                // Record ids are fixed: 1/2 label and type of block 0, 3/4 block 1, 5/6 block 2, 7
                // offset, 8 speed. Each value is stored as the bytes of its decimal or text
                // string.
                switch(i){
                case 1: block[0].setLabel(new String(buffer));break;    
                case 2: block[0].setType(Byte.parseByte(new String(buffer)));break;    
                case 3: block[1].setLabel(new String(buffer));break;
                case 4: block[1].setType(Byte.parseByte(new String(buffer)));break; 
                case 5: block[2].setLabel(new String(buffer));break;
                case 6: block[2].setType(Byte.parseByte(new String(buffer)));break; 
                case 7: offset = Long.parseLong(new String(buffer));break;
                case 8: speed = Integer.parseInt(new String(buffer));break;
                }
            }
            enumeration.destroy();
            enumeration = null;
            recordStore.closeRecordStore();
            
        }catch(javax.microedition.rms.RecordStoreNotFoundException e){
            // 记录集不存在时创建并写入默认值
            try
            {
                // Records are added in the same order as the id mapping above, because a new
                // record store numbers its first records 1, 2, 3 and so on. Any failure here is
                // ignored, and the in-memory defaults stay in use.
                recordStore = RecordStore.openRecordStore("com.ralvaLin.ScreenSaver.Text", true);
                buffer = block[0].getLabel().getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = Integer.toString(block[0].getType()).getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = block[1].getLabel().getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = Integer.toString(block[1].getType()).getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = block[2].getLabel().getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = Integer.toString(block[2].getType()).getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = Long.toString(offset).getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = Integer.toString(speed).getBytes();
                recordStore.addRecord(buffer, 0, buffer.length);
                buffer = null;
                recordStore.closeRecordStore();            
            }catch(Exception ex){
            }
        }catch(Exception e){
            // Any other failure, including a parse error, stops reading at that record. Values
            // already read are kept.
            System.out.println("Other exception in read() : " + e.getMessage());
        }finally{
            buffer = null;
        }
    }

    // 重新设置块对象
    public void reset()
    {
        int i;        
        int[] iArray = new int[4];
        Random random =  new Random();

        // Gives the existing blocks new random positions and values without creating new blocks or
        // reading the store, so their labels and types stay as they are.
        for(i=0;i<numBlocks;i++){
            iArray[0] = Math.abs(random.nextInt() % (nWidth/2));
            iArray[1] = Math.abs(random.nextInt() % (nHeight/2));
            iArray[2] = random.nextInt();
            iArray[3] = random.nextInt();
            block[i].init(iArray[0],iArray[1],iArray[2],iArray[3]);
        }            
        iArray = null;            
    }

    public void run()
    {
        // speed is read on each pass, so a new speed takes effect from the next sleep. An
        // interrupt ends the loop the same way as clearing bRun.
        while(bRun) {
            try{
                Thread.sleep(speed);
            }catch(InterruptedException e) {break;}
            repaint();
        }
    }

    // 将给定的值保存到RMS中
    public void save(byte bTag)
    {
        RecordStore recordStore = null;
        byte[] buffer = null;

        try{
            // Opens without creating; if the store is missing, the exception is caught below and
            // nothing is written.
            recordStore = RecordStore.openRecordStore("com.ralvaLin.ScreenSaver.Text", false);

            // bTag is both the selector and the record id, using the same layout as read, so only
            // values 1..8 write anything.
            switch(bTag){
            case 1: 
                buffer = block[0].getLabel().getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break;                     
            case 2: 
                buffer = Integer.toString(block[0].getType()).getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break;
            case 3: 
                buffer = block[1].getLabel().getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break; 
            case 4: 
                buffer = Integer.toString(block[1].getType()).getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break; 
            case 5: 
                buffer = block[2].getLabel().getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break; 
            case 6: 
                buffer = Integer.toString(block[2].getType()).getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break;
            case 7:
                buffer = Long.toString(offset).getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break;
            case 8:
                buffer = Integer.toString(speed).getBytes();
                recordStore.setRecord(bTag, buffer, 0, buffer.length);
                break;
            }
            recordStore.closeRecordStore();        
            buffer = null;
        }catch(Exception e){
        }finally{
            buffer = null;
        }
    }

    public void setTimeDiff(String str)
    {
        try {
            // Hours are converted to milliseconds, e.g. "8" gives 28,800,000. Input that does not
            // parse leaves offset and the stored record unchanged.
            offset = 3600000 * Integer.parseInt(str);
            save((byte)7);
        } catch(Exception e) {}
    }
}
