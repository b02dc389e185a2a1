/*
 * Shows a full-screen picture under a black overlay whose alpha is driven by fade, clearing it,
 * holding, then darkening it again on its own thread, and finally hands the display to the main
 * screen and calls its startGame. The constructor loads the picture and sets fade to opaque and a
 * falling step; start launches the loop, and stop ends it by clearing loopThread. The main screen
 * and MIDlet are kept in static fields, so each new instance replaces them for all instances.
 */
package gallalin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 以渐变的方式显示一个画面，结束后切换到主界面
 */
class FadeCanvas extends FullCanvas implements Runnable {
  /** 渐变的步长 */
  public static final short speed=18;
  private int fade;/** 遮罩的透明度 */
  private short step;
  private Image image;
  /** 当前线程 */
  protected volatile Thread loopThread=null;

  /**
   * Static, so the screen passed to the most recent constructor is the one run switches to.
   */
  protected static BeerGameCanvas screen;/** 主界面 */
  protected static GetCoconuts midlet;/** MIDlet */
  protected long startTime;/**开始时间*/
//构造函数,创建时，传进来MIDlet和主画面
public FadeCanvas(GetCoconuts mi, BeerGameCanvas ma) {
  midlet = mi;
  /** 主界面 */
  screen = ma;
  fade = 0xff;
  /** 从全黑开始逐渐变亮 */
  step = -speed;
  try {
    loadImage();
  }
  catch (Exception e) {
    e.printStackTrace();
  }
}
public void loadImage() {
  try {
   image=Image.createImage("/pic/goodbye.png");
  } catch(IOException e) {
    System.out.println(e.toString()+"in create of maindisplay");
  }
}
public void releaseImage() {
  image=null;
}
/** 绘制 */
public void paint(Graphics gg) {
   gg.drawImage(image,0,0,Graphics.TOP|Graphics.LEFT);
   int [] x={ 0,176,176,0};
   int [] y={ 0,0,208,208};//塑造4个角
   DirectGraphics dg=DirectUtils.getDirectGraphics(gg);
    // Shifting fade into the top byte with zero RGB gives black at that alpha, e.g. fade 255 gives
    // 0xFF000000, fully opaque.
    if (fade>0) dg.fillPolygon(x,0,y,0,4,(fade<<24)); // 用半透明黑色覆盖全屏
}
/** 渐变线程主体 */
public void run() {
  Thread myThread = Thread.currentThread();
try{
  // Loops until stop clears loopThread or another thread replaces it, so stop takes effect at the
  // next check.
  while (myThread == loopThread) {
    long ticks = System.currentTimeMillis();
    repaint(0,0,getWidth(),getHeight());
    serviceRepaints();
    fade+=step;
    // Going below zero draws no overlay, so this acts as a hold: from 255, 98 steps of 18 reach
    // -1509, and then the fade reverses from 0.
    if (fade <-1500) {
      step=speed;
      fade=0;
    }
    // Rising from 0 by 18, the twelfth step gives 216, which ends the loop with the screen nearly
    // black.
    if(fade>=200&&step>0)stop();
    if ((System.currentTimeMillis() - ticks) < 1) {
      synchronized (this) {
        wait(1);
      }
    }
    else {
      Thread.yield();
    }
 }
 // Also reached when stop is called from outside, so an early stop still switches to the main
 // screen.
 releaseImage();
 /** 显示主屏幕 */
 Display.getDisplay(midlet).setCurrent(screen);
 screen.startGame();
}
catch(InterruptedException ie) {}
}
//开始
public synchronized void start() {
  startTime = System.currentTimeMillis();
  loopThread = new Thread(this);
  loopThread.start();
}

//结束
public synchronized void stop() {
    loopThread=null;
}
}
