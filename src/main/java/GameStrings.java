/**
 * Holds static text: a home address string and two arrays that each hold the same two Chinese
 * intro strings, a long payment notice with a game description, and a shorter closing line.
 */
public final class GameStrings
{
    public static String homeUrl = "http://wap.portal.example";
    public static final String[] introTexts = { "游戏已由one激活成功，本游戏首次玩4元，付费后即可终身免费使用，若您同意支付请按确认键，系统代您发送两条信息\n\n这是一款方式简单，但是节奏紧张且乐趣丰富的运动游戏！游戏中有不同的运动项目、场景、模式供玩家选择。\n\n游戏的操作十分简单，玩家可以轻松上手。轻松移动拇指，顷刻间让你体会冠军的荣耀与竞争的残酷。\n\n","紧张刺激的比赛，华丽的游戏画面，丰富的游戏体验，注定了这是一款挑战极限的佳品。"
    };
    public static final String[] introTextsAlt = {"游戏已由one激活成功，本游戏首次玩4元，付费后即可终身免费使用，若您同意支付请按确认键，系统代您发送两条信息\n\n这是一款方式简单，但是节奏紧张且乐趣丰富的运动游戏！游戏中有不同的运动项目、场景、模式供玩家选择。\n\n游戏的操作十分简单，玩家可以轻松上手。轻松移动拇指，顷刻间让你体会冠军的荣耀与竞争的残酷。\n\n","紧张刺激的比赛，华丽的游戏画面，丰富的游戏体验，注定了这是一款挑战极限的佳品。"};
  
}
