package com.ralvaLin.ScreenSaver;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//Block.java     Класс описывающий блок текста
public class Block{

    String strLabel;
    int nX, nY, nWidth, nHeight;
    /**
     * Previous position, saved by move so paint can erase where the block was last drawn.
     */
    int nX2, nY2;
    byte nSpeed = 1;
    byte xDir = 1, yDir = 1;
    int ScrWidth, ScrHeight; //Ширина и высота экрана
    byte nType; //Тип отображаемой надписи: 0 - не отображать, 1 - обычная надпись

            //Конструктор блока: strLabel - надпись, sWidth и sHeight - ширина и высота (размер) экрана
    public Block(String strLabel, int sWidth, int sHeight){
        this.strLabel = strLabel;
        ScrWidth = sWidth;
        ScrHeight = sHeight;
        nType = 1;
        setSize();
    }

    public int getHeight(){  //Возвращает высоту блока
        return nHeight;
    }

    public String getLabel(){  //Возвращает название блока
        return strLabel;
    }

    public byte getType(){  //Возвращает тип блока
        return nType;
    }

    public int getWidth(){  //Возвращает ширину блока
        return nWidth;
    }

    public int getX(){  //Возвращает код X левого верхнего края блока
        return nX;
    }

    public int getY(){  //Возвращает код Y левого верхнего края блока
        return nY;
    }

    //Установка первоначального положения блока: x, y - координаты края, dx, dy - направление перемещения (может быть отрицательным)
    public void init(int x, int y, int dx, int dy){
        nX = x;
        nY = y;
        // Only the sign of dx and dy is kept. Zero counts as positive, and the step size comes
        // from nSpeed.
        xDir = (byte)(dx >= 0 ? 1 : -1);
        yDir = (byte)(dy >= 0 ? 1 : -1);
    }

    /**
     * An edge hit only reverses direction, and the block stays put on that axis for that frame. A
     * block wider or taller than the screen flips every frame and never moves on that axis.
     */
    public void move(){  //Перемещает блок
        int tx, ty;
        nX2 = nX;
        nY2 = nY;
        tx = nX + xDir * nSpeed;
        if(tx + nWidth > ScrWidth || tx < 0){ //Если блок вышел за границы экрана
            xDir *= -1; //Изменяем направление движения и не меняем координаты
        }
        else{
            nX = tx;
        }
        ty = nY + yDir * nSpeed;
        if(ty + nHeight > ScrHeight || ty < 0){ //Если блок вышел за границы экрана
            yDir *= -1; //Изменяем направление движения и не меняем координаты
        }
        else{
            nY = ty;
        }
    }

    /**
     * Must run after move, since it erases at nX2, nY2 using the current size.
     */
    public void paint(Graphics g){  //Рисует блок
        g.setColor(0);
        g.fillRect(nX2, nY2, nWidth, nHeight); //Закрашиваем старый блок черным цветом
        g.setColor(255, 255, 255);
        g.drawString(strLabel, nX, nY, Graphics.TOP|Graphics.LEFT); //Рисуем новый блок
    }

    public void setLabel(String label){  //Преобразовывает блок в блок с новой текстовой надписью
        strLabel = label;
        setSize();
    }

    /**
     * Size is measured with the default font, so the bounds in move match only text drawn in that
     * font.
     */
    public void setSize(){  //Устанавливает ширину и высоту блока
        nWidth = Font.getDefaultFont().stringWidth(strLabel);
        nHeight = Font.getDefaultFont().getHeight();
    }

    public void setType(byte type){  //Устанавливает тип отображаемой надписи
        nType = type;
    }
}
