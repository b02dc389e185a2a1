/*
 * Items that fall are drawn from one image table loaded once when the class loads, indexed by
 * kind. Each item keeps its position and a state, and is drawn only while its state is MODE_IDLE.
 * A successful hitTest sets its state to 1, after which draw skips it.
 */
package gallalin;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingItem implements Constants {
  /** 游戏对象图片数组 */
  public static Image[] images=new Image[2];
  /** 游戏对象初始图片索引 x,y坐标,状态 */
  private int kind, x, y, state;

  /** 载入游戏对象图片 */
  static {
    try {
      images[KIND_APPLE]=Image.createImage("/pic/apple.png");
      images[KIND_BOMB]=Image.createImage("/pic/bomb.png");
    } catch(IOException e) {
      System.out.println("Can't create customer images!");
    }
  }
  /** 构造方法 在x,y处生成图片索引为k的游戏对象 初始状态为MODE_IDLE */
  public FallingItem(int i,int j,int k) {
    x=i; y=j; state=MODE_IDLE; kind=k;
  }
  /** 绘制游戏对象 */
  public void draw(Graphics gg, int off) {
    // Shifts y up by 208 plus the scroll offset and draws only when the result is below the top
    // edge, with y as the image's bottom.
    if (state==MODE_IDLE&& y-208+off>0) {
      gg.drawImage(images[kind], x, y-208+off, Graphics.BOTTOM|Graphics.LEFT);
    }
  }
  /** 返回游戏对象图片索引 */
  public int getKind() {
    return kind;
  }
  /** 返回游戏对象状态 */
  public int getState() {
    return state;
  }
  /** 返回游戏对象x坐标 */
  public int getX() {
    return x;
  }
  /** 返回游戏对象y坐标 */
  public int getY() {
    return y;
  }
  /** 试图用参数做为x,y是否会碰到游戏对象 */
  public boolean hitTest(int i,int j) {
    // Hit box relative to the item, e.g. x=50 and i=45 give -5, inside -17..10.
    if(i-x>-17&&i-x<10&&j-y>-10&&j-y<42) {
      setState(MODE_IDLE+COUNT_ONE);
      return true;
    }
    return false;
  }
  /** 设置游戏对象状态 */
  public void setState(int s) {
    state=s;
  }
}
