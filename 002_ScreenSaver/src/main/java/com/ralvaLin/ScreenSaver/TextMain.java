/*
 * Full-screen canvas that animates three bouncing blocks, each hidden or showing its own text, the
 * date or the time, and that also hosts the settings menu. A background thread sleeps speed
 * milliseconds and then asks for a repaint; paint clears an off-screen image, refreshes date and
 * time labels, moves and draws each visible block, and copies the image to the screen. A menu
 * command sets nType and builds a Form, and nType stays set so the Back handler knows which value
 * to apply. Settings live in the record store "config" as nine text records whose ids 1 to 9 map
 * to fixed fields; they are read at start and rewritten one at a time by save.
 */
package com.ralvaLin.ScreenSaver;

import com.hellomoto.fullscreen.FullCn;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class TextMain extends FullCn implements CommandListener,Runnable {

	/**
	 * The owning application, used to reach its Display.
	 */
	BounceText text;
	Command cmdExit;
	Command cmdAbout;
	Command cmdHelp;
	Command cmdRestart;
	Command cmdSpeed;
	Command[] cmdEdit;
	Command cmdTZone;
	Command cmdBack;
	Command cmdFlash;
	
	int nWidth;
	int nHeight;
	/**
	 * Delay in milliseconds between frames, where a larger value is slower; the speed form keeps
	 * it between 10 and 100.
	 */
	int speed = 50;
	Block[] block;
	int numBlocks = 3;
	boolean bPause;
	boolean bRun = true;
	Thread thread;
	Image imgBack;
	Graphics graphBack;
	/**
	 * Which settings screen is open: 1 about, 2 help, 3 restart, 4 time zone, 5 speed, 6 to 8 edit
	 * blocks 0 to 2, 9 backlight.
	 */
	int nType = 0;
	Form form;
	TextField textfield;
	ChoiceGroup choice;
	Gauge gauge;
	/**
	 * Time zone shift in milliseconds, added to the current time.
	 */
	long offset;
	int num;
	/**
	 * Backlight duration in milliseconds, used after a key press and on return from settings.
	 */
	static int flash = 5000;
		
	/**
	 * These values are the block types Block stores and the choice indices of the edit form.
	 */
	final byte NOSHOW = 0;	// Константы для определения типа вывода блока
	final byte SHOWTEXT = 1;
	final byte SHOWDATE = 2;
	final byte SHOWTIME = 3;
	
	/**
	 * Adds the menu commands, sizes the back buffer to the canvas, creates and loads the blocks,
	 * then starts the frame thread.
	 */
	public TextMain(BounceText text)
	{
	  setFullScreenMode(true);	
	  this.text = text;
	  cmdExit = new Command("Выход",Command.EXIT,0);
	  cmdAbout = new Command("О программе",Command.SCREEN,  1);
	  cmdHelp = new Command("Справка",Command.SCREEN,  2);
	  cmdRestart = new Command("Перезапуск",Command.SCREEN,  3);
	  cmdTZone = new Command("Часовой пояс",Command.SCREEN,  4);
	  cmdSpeed = new Command("Скорость",Command.SCREEN,  5);
	  cmdFlash = new Command("Подсветка",Command.SCREEN,5);
	  cmdBack = new Command("Назад",Command.BACK,1);

	  addCommand(cmdExit);
	  addCommand(cmdAbout);
	  addCommand(cmdHelp);
	  addCommand(cmdRestart);
	  cmdEdit = new Command[3];
	  for(int i = 0; i<numBlocks; i++){
		  cmdEdit[i] = new Command("Правка текста " + (i+1),Command.SCREEN,  3);
		  addCommand(cmdEdit[i]);
	  }
	  addCommand(cmdTZone);
	  addCommand(cmdSpeed);
	  addCommand(cmdFlash);
	  setCommandListener(this);
	  nWidth = getWidth();
	  nHeight = getHeight();
	  // Off-screen buffer the size of the canvas; paint draws into it and copies the finished
	  // frame in one step.
	  imgBack = Image.createImage(nWidth,nHeight);
	  graphBack = imgBack.getGraphics();
	  block = new Block[numBlocks]; 
	  // The blocks are created before the thread starts, because each repaint reads them.
	  init();
	  thread = new Thread(this);
	  thread.start();
	  getTime(SHOWTEXT);
	}

	/**
	 * Pads a value under 10 to two digits, e.g. 7 gives "07" and 12 gives "12".
	 */
	public String addZeroForSmall(int smallInt) {
		if (smallInt < 10) {
			return "0" + Integer.toString(smallInt);
		} else {
			return Integer.toString(smallInt);
		}
	}
	
	public void keyPressed(int code)
	{
		// Each key press lights the backlight for flash milliseconds, and the key name is printed
		// to standard output.
		int flashTime = flash;
		System.out.println(getKeyName(code));
		// SOFT3 оставляет подсветку включённой
		if( getKeyName(code).equals("SOFT3")){
			flashTime = Integer.MAX_VALUE;
			
		}
		Display.getDisplay(text).flashBacklight(flashTime);
	}

	public void commandAction(Command command, Displayable displayable) {
		
		// Back on a settings form applies the entered value for the screen recorded in nType, then
		// returns to the canvas.
		if( displayable == form ){
			if( command == cmdBack ){
				switch( nType ){
				// About, help and restart have nothing to apply.
				case 1:
					
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					// Задали часовой пояс, переустановили
					setTimeDiff(textfield.getString());
					break;
				// The gauge runs 0 to 10: value 6 gives (11-6)*10 = 50 ms, and value 0 gives 110,
				// which is cut to 100.
				case 5:
					// Задали скорость, переустановили
					// Чем больше значение числа, тем медленнее
					speed = (11 - gauge.getValue())*10;
					// Задержка не более 100 мс
					speed = speed>100?100:speed;
					// Record 8 holds the speed.
					save((byte)8);
					break;
				// Cases 6 to 8 edit block b = nType-6, whose label goes to record 2b+1 and whose
				// type goes to 2b+2; e.g. nType 7 edits block 1 and writes records 3 and 4.
				case 6: //1
				case 7: //2
				case 8: //3
					// Нажатие ок в инструменты для установки текста
					block[nType-6].setType((byte) choice.getSelectedIndex());
					// setLabel also recomputes the block's size for the bounce checks.
					block[nType-6].setLabel( textfield.getString());
					save((byte) ((nType - 6)*2 + 1));
					save((byte) ((nType - 6)*2 + 2));
					break;
				case 9:
					// Backlight milliseconds come from the numeric field; record 9 holds them.
					flash = Integer.parseInt(textfield.getString());
					save((byte)9);
					break;
				}
				// Убираем все наши объекты
				form = null;
				textfield = null;
				choice = null;
				gauge = null;
				// Returning to the canvas restores the normal backlight time, which opening the
				// menu had raised to Integer.MAX_VALUE.
				Display.getDisplay(text).setCurrent(this);
				Display.getDisplay(text).flashBacklight(flash);
				return;
			} //if back
		}else{
			// Главное меню
			if( command == cmdExit){
				BounceText.quitApp();
				return;
			}else if( command == cmdAbout)
				nType = 1;
			else if( command == cmdHelp)
				nType = 2;
			else if( command == cmdRestart)
				nType = 3;
			else if( command == cmdTZone)
				nType = 4;
			else if( command == cmdSpeed)
				nType = 5;
			else if( command == cmdFlash)
				nType = 9;
			else{
				// Any other command is matched against the edit commands, giving 6, 7 or 8.
				for(int i = 0; i<numBlocks; i++)
					if( command == cmdEdit[i])
						nType = 6+i;
			}
			// The backlight stays lit while a settings form is shown.
			Display.getDisplay(text).flashBacklight(Integer.MAX_VALUE );
			doSetup(nType);
		}
	}
	
	public void doSetup(int nType){
		// Restart only scatters the blocks again and stays on the canvas, so no form is built.
		if( nType == 3 ){
			// Restart
			reset();
			return;
		}
		// Для остальных Command создаём новую форму...
		form = new Form("Настройки");
		// Every form gets the same Back command, which commandAction treats as apply and close.
		form.addCommand(cmdBack);
		form.setCommandListener(this);
		
		if( nType == 1 ){			
			form.setTitle("О программе");
			form.append("Bounce это хранитель экрана для телефонов Motorola\n" +
					"На базе BounceText от SampleWorks.");
		}
		else if( nType == 2){
			form.setTitle("Справка");
			form.append("Вы можете вводить любой текст и выбирать элементы для показа.\n " +
					"Вы можете изменять скорость, часовой пояс и время горения подсветки.");
		}

		
		else if( nType == 4 ){
			// The field shows whole hours, e.g. offset 10800000 shows 3; three characters allow
			// values such as -12.
			textfield = new TextField("Часовой пояс:", Long.toString(offset/3600000), 3, TextField.ANY);
			form.append(textfield);
		}
		else if( nType == 5 ){
			// Inverse of the Back formula: speed 50 shows 11-5 = 6.
			gauge = new Gauge("Скорость:", true, 10, (11-speed/10));
			form.append(gauge);
		}
		else if( nType == 6 || nType == 7 || nType == 8){
			// The label is limited to 14 characters.
			textfield = new TextField("Текст:", block[nType-6].getLabel(), 14, TextField.ANY);
			form.append(textfield);
			choice = new ChoiceGroup("Показывать:", Choice.EXCLUSIVE);
			choice.append("Скрыть", null);
			choice.append("Текст", null);
			choice.append("Дата", null);
			choice.append("Время", null);
			// The choice order matches the type constants, so the block's type is the index to
			// select.
			choice.setSelectedIndex(block[nType-6].getType(), true);
			form.append(choice);
		}
		else if( nType == 9 ){
			// Backlight time in milliseconds, at most six digits.
			textfield = new TextField("Подсветка:", Integer.toString(flash), 6, TextField.NUMERIC);
			form.append(textfield);
		}
		Display.getDisplay(text).setCurrent(form);
	}
	
	/**
	 * Returns the date as dd.MM.yyyy plus a short weekday, the time as HH:mm:ss, and an empty
	 * string for any other type.
	 */
	public String getTime(byte type){
		String time = "";
		Calendar c = Calendar.getInstance();
		Date date = new Date();
		// Shifting the epoch time by offset moves the Calendar fields into the chosen zone; e.g.
		// offset 10800000 adds three hours.
		date.setTime(offset+date.getTime());
		c.setTime(date);
		if (type == SHOWDATE)
			time = addZeroForSmall(c.get(Calendar.DAY_OF_MONTH))
					+ "."
					+ addZeroForSmall(c.get(Calendar.MONTH) + 1)
					+ "."
					+ addZeroForSmall(c.get(Calendar.YEAR))
					+ " "
					+ getWeekString(c.get(Calendar.DAY_OF_WEEK));
		else if (type == SHOWTIME)
			time = addZeroForSmall(c.get(Calendar.HOUR_OF_DAY))
					+ ":"
					+ addZeroForSmall(c.get(Calendar.MINUTE))
					+ ":"
					+ addZeroForSmall(c.get(Calendar.SECOND));
		return time;
	}

	/**
	 * Maps Calendar day-of-week constants to short names; an unknown value gives an empty string.
	 */
	public String getWeekString(int dayWeek) {
		String s = "";
		switch (dayWeek) {
		case Calendar.SUNDAY:
			s = "Вск";
			break;
		case Calendar.MONDAY:
			s = "Пнд";
			break;
		case Calendar.TUESDAY:
			s = "Втр";
			break;
		case Calendar.WEDNESDAY:
			s = "Срд";
			break;
		case Calendar.THURSDAY:
			s = "Чтв";
			break;
		case Calendar.FRIDAY:
			s = "Птн";
			break;
		case Calendar.SATURDAY:
			s = "Суб";
			break;
		}
		return s;
	}
	
	/**
	 * Creates each block with the default label "Text n" at a random spot, then read replaces the
	 * labels and types with saved ones.
	 */
	public void init()
	{
		Random rand = new Random();
		int[] rnd = new int[4];
		for(int i = 0; i<numBlocks; i++){
			// Math.abs of the remainder gives 0 to half the size minus one, so each block starts
			// in the upper-left quarter; e.g. width 176 gives x in 0..87.
			rnd[0] = Math.abs(rand.nextInt()%(nWidth/2));
			rnd[1] = Math.abs(rand.nextInt()%(nHeight/2));
			// Block.init uses only the sign of these, to pick the direction.
			rnd[2] = rand.nextInt();
			rnd[3] = rand.nextInt();
			block[i] = new Block("Text "+ (i+1),nWidth,nHeight);
			block[i].init(rnd[0],rnd[1],rnd[2],rnd[3]);
		}
		// read runs after the blocks exist, since it writes their defaults and loads values into
		// them.
		read();
	}
	
	
	public void paint(Graphics g)
	{
		// The whole buffer is cleared to black on each frame.
		graphBack.setColor(0);
		graphBack.fillRect(0,0,nWidth,nHeight);
		
		for(int i = 0; i<numBlocks; i++){
			byte type = block[i].getType();		//Определяем тип вывода для блока
			if( type == NOSHOW) continue;		//Continue т.к. нечего рисовать
			// Date and time labels are rebuilt on every frame, so their width follows the current
			// text.
			if( type == SHOWDATE || type == SHOWTIME )
				block[i].setLabel(getTime(type));
			// Hidden blocks were skipped above, so they neither move nor draw.
			block[i].move();
			block[i].paint(graphBack);
		}
		num++;
		// The finished frame is copied to the screen in one draw.
		g.drawImage( imgBack,0,0,Graphics.LEFT | Graphics.TOP);
	}

	public void read() {
		try{
			byte[] buf;
			// Opening with create set makes the store on first run.
			RecordStore rs = RecordStore.openRecordStore("config", true);
			if( rs.getNumRecords() ==0){
				// Если записанных параметров нет, записываем их ;)
				buf = block[0].getLabel().getBytes();
				rs.addRecord(buf, 0, buf.length);
				buf = Integer.toString(block[0].getType()).getBytes();
				rs.addRecord(buf, 0, buf.length);
				buf = block[1].getLabel().getBytes();
				rs.addRecord(buf, 0, buf.length);
				buf = Integer.toString(block[1].getType()).getBytes();
				rs.addRecord(buf, 0, buf.length);
				buf = block[2].getLabel().getBytes();
				rs.addRecord(buf, 0, buf.length);
				buf = Integer.toString(block[2].getType()).getBytes();
				rs.addRecord(buf, 0, buf.length);
				buf = Long.toString(offset).getBytes();
				rs.addRecord(buf, 0, buf.length);
				buf = Integer.toString(speed).getBytes();
				rs.addRecord(buf, 0, buf.length);	
				buf = Integer.toString(flash).getBytes();
				rs.addRecord(buf, 0, buf.length);
			}
			RecordEnumeration re = rs.enumerateRecords(null, null, false); 
			while (re.hasNextElement()) {
				int k = re.nextRecordId();	// Номер записи: порядок перебора зависит от платформы
				buf = rs.getRecord(k);
				// Dispatching on the id makes the result independent of the enumeration order.
				switch(k){
				case 1:
					block[0].setLabel( new String(buf) );
					break;
				case 2:
					// Types are stored as decimal text, e.g. "2" for date.
					block[0].setType( Byte.parseByte(new String(buf)) );
					break;
				case 3:
					block[1].setLabel( new String(buf) );
					break;
				case 4:
					block[1].setType( Byte.parseByte(new String(buf)) );
					break;
				case 5:
					block[2].setLabel( new String(buf) );
					break;
				case 6:
					block[2].setType( Byte.parseByte(new String(buf)) );
					break;
				case 7:
					offset = Long.parseLong(new String(buf));
					break;
				case 8:
					speed = Integer.parseInt( new String(buf));
					break;
				case 9:
					flash = Integer.parseInt(new String(buf));
					break;
				}
			} 
			re.destroy(); 
			rs.closeRecordStore();
		}
		catch( Exception e)	{
			
		}
	}
	
	public void reset()
	{
		// Same random placement as init, but the existing blocks keep their labels and types.
		Random rand = new Random();
		int[] rnd = new int[4];
		for(int i = 0; i<numBlocks; i++){
			rnd[0] = Math.abs(rand.nextInt()%(nWidth/2));
			rnd[1] = Math.abs(rand.nextInt()%(nHeight/2));
			rnd[2] = rand.nextInt();
			rnd[3] = rand.nextInt();
			block[i].init(rnd[0],rnd[1],rnd[2],rnd[3]);
		}
	}
	
	/**
	 * Frame loop: each pass sleeps speed milliseconds and then requests a repaint, so a new speed
	 * takes effect on the next pass; it ends when quitApp clears bRun or the thread is
	 * interrupted.
	 */
	public void run()
	{	
		for(;;){
			if( !bRun)
				return;
			
			try {
				Thread.sleep(speed);
			} catch (InterruptedException e)
			{
				return;
			}
			repaint();
		
		}
	}

	/**
	 * Rewrites record num with the current value of its field, using the same id map and text
	 * encoding as read; the store must already exist, since it is opened without create.
	 */
	public void save(byte num) {
		try {
			RecordStore rs = RecordStore.openRecordStore("config", false);
			byte[] buf;
			switch (num) {
				case 1:
					buf = block[0].getLabel().getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 2:
					buf = Integer.toString(block[0].getType()).getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 3:
					buf = block[1].getLabel().getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 4:
					buf = Integer.toString(block[1].getType()).getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 5:
					buf = block[2].getLabel().getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 6:
					buf = Integer.toString(block[2].getType()).getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 7:
					buf = Long.toString(offset).getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 8:
					buf = Integer.toString(speed).getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
				case 9:
					buf = Integer.toString(flash).getBytes();
					rs.setRecord(num, buf, 0, buf.length);
					break;
			}
			rs.closeRecordStore();
			rs = null;
			} catch(Exception e) {
			}
	}

	/**
	 * The L suffix makes the multiplication long; e.g. "-5" gives -18000000 ms, which is then
	 * saved as record 7.
	 */
	public void setTimeDiff(String offset) {
		// Часовой пояс вводится в часах, смещение хранится в миллисекундах
		this.offset = Integer.parseInt(offset) * 3600000L;
		save( (byte)7);
	}
	
}
