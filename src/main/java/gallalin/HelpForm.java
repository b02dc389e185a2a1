/*
 * A form showing either help or about text with a Back command. Back returns to previousScreen and
 * calls its startGame. midlet and previousScreen have to be assigned before Back is used, because
 * the constructor leaves them null.
 */
package gallalin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
  public Command backCommand=new Command("返回",Command.BACK, 2);
  public BeerGameCanvas previousScreen;
  public GetCoconuts midlet;

  public HelpForm(String title, boolean isHelp) {
    super(title);
    setCommandListener(this);
    addCommand(backCommand);
    if(isHelp) {
      append("帮助:\n游戏者在游戏主选单中选择开始游戏命令后进入游戏。进入游戏后，有两个人分别站在跳板的左右两边准备开始.游戏者只要按一下按键即游戏开始,游戏者用左右方向控制跳板来移动,在刚开始人物的起落距离短(以渐进的方式越跳越高),在随着玩家过关起落高度也有所加长.当玩家跳出跳板画面时,在画面下方会有一个与跳板垂直的一个标志随着玩家控制跳板而移动.目的是摘到挂在树上的所有椰子.如果在人物落下时玩家没有被跳板接到则损失一次游戏机会,在椰子全被摘光的情况下即过关.开始时共有3次游戏机会,摘到一个椰子奖励1000分,10000分加一次生命,在后面的关中会有炸弹出现,如果被炸弹炸到的话人物将变黑垂直掉下，但并不损失生命。");
    } else {
      append("\n关于:\nwww.studio.example\n");
    }
  }

  public void commandAction(Command command, Displayable screen) {
    if (command==backCommand) {
      Display.getDisplay(midlet).setCurrent(previousScreen);
      // Restarts the game loop on the screen that was shown again.
      previousScreen.startGame();
    }
  }
}
