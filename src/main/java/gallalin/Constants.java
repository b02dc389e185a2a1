package gallalin;

/** 定义程序中用到的一些常量 */
public interface Constants {
  /* 游戏对象状态 */
  /** 游戏对象处于默认值 */
  int MODE_IDLE=0;
  /** 游戏的确认标识 */
  int FLAG_NONE=0;
  /**
   * FLAG_ON equals MODE_IDLE+COUNT_ONE, the state FallingItem sets on a hit.
   */
  int FLAG_ON=1;

  /* 游戏对象图片数组和索引值 */
  int  KIND_APPLE=0, KIND_BOMB=1;
  /* 游戏动画状态 */
  int COUNT_ONE=1;
  int DIR_RIGHT=1;
  int COUNT_TWO=2;
  int DIR_LEFT=1;
  int STEP_ONE=1;

  /* 定义对齐方式 */
  /** 字符显示左对齐 */
  int ALIGN_LEFT=0;
  /** 字符显示右对齐*/
  int ALIGN_RIGHT=2;
  /** 字符显示居中对齐*/
  int ALIGN_CENTER=0;

  int LEVEL_TWO=2;
  int LEVEL_THREE=3;
  int LEVEL_FOUR=4;
  int LEVEL_ONE=1;
}
