import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hammer throw, three rounds: a countdown, then turns in which the 4/6 prompts build up the
 * turning speed, then the release. The speed reached sets the distance, the best distance the
 * place against the rivals.
 */
public final class ItemScene
{
	private static final int STATE_COUNTDOWN = 0x14;
	private static final int STATE_TURNING = 0x16;
	private static final int STATE_RESULT = 0x19;
	private static final int STATE_FLIGHT = 0x1b;
	/**
	 * Ticks of turning before the hammer is let go.
	 */
	private static final int TURN_TICKS = 60;
	/**
	 * The rivals' distances in hundredths; beating all three places the player first.
	 */
	public static final int[] rivalScores = {7000, 6000, 5000};

	public Random random;
	public byte state;
	public int tickCount;
	public int round;
	public int roundScore; //本轮距离
	public int score; //最好距离
	public int choice; //随机选择的一侧
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean promptActive;
	public boolean showScore;

	public AnimState thrower; //主角
	public AnimState hammer;
	public AnimState prompt;
	public AnimState field;

	public Image upImage;
	public Image uiImage;
	public Image flagImage;
	public Image timeImage;
	public Image startTextImage;

	public ItemScene()
	{
		random = new Random();
	}

	/**
	 * Kinds 0-3 pick the thrower's body, hammerBody0-3.
	 */
	public void init(int kind)
	{
		upImage = MainCanvas.loadImage("/Image/UP.png");
		uiImage = MainCanvas.loadImage("/Image/run/UiBg.png");
		flagImage = MainCanvas.loadImage((new StringBuffer()).append("/Image/flag/Q0").append(MainCanvas.flagIndex + 1).append(".png").toString());
		timeImage = MainCanvas.loadImage("/Image/time.png");
		startTextImage = MainCanvas.loadImage("/Image/startText.png");
		thrower = createSprite(new int[] {16, 17 + kind, 21});
		thrower.x = MainCanvas.screenWidth / 2;
		thrower.y = 200;
		hammer = createSprite(new int[] {22, 23});
		prompt = createSprite(new int[] {6, 7});
		prompt.y = 50;
		field = createSprite(new int[] {30, 31});
		MainCanvas.setAnimState(field, 0);
		score = 0;
		round = 0;
		resetRound();
	}

	private static AnimState createSprite(int[] resourceIds)
	{
		AnimState sprite = new AnimState();
		sprite.resourceIds = resourceIds;
		MainCanvas.preloadResources(resourceIds);
		return sprite;
	}

	private void resetRound()
	{
		tickCount = 0;
		promptActive = false;
		showScore = false;
		thrower.speed = 10;
		hammer.x = thrower.x;
		hammer.y = thrower.y;
		MainCanvas.setAnimState(thrower, 0);
		MainCanvas.setAnimState(hammer, 0);
		state = STATE_COUNTDOWN;
	}

	private void newPrompt()
	{
		choice = Math.abs(random.nextInt()) % 2;
		MainCanvas.setAnimState(prompt, choice * 2);
		// Choice 0 shows the prompt at the left edge for the 4 key, choice 1 at the right for 6.
		prompt.x = choice * 216 + 10;
	}

	public void update()
	{
		switch(state)
		{
		case STATE_COUNTDOWN:
			if(tickCount++ > 15)
			{
				newPrompt();
				promptActive = true;
				MainCanvas.setAnimState(thrower, 1);
				tickCount = 0;
				state = STATE_TURNING;
			}
			break;

		case STATE_TURNING:
			// A prompt left unanswered (0 or 2) costs a step of speed, never below 10; an answered
			// one (1 or 3) makes way for the next.
			if(prompt.atEnd)
				if(prompt.state == 0 || prompt.state == 2)
				{
					if(thrower.speed-- <= 10)
						thrower.speed = 10;
				} else
				{
					newPrompt();
				}
			if(tickCount++ > TURN_TICKS)
			{
				// Speed 10 throws 40.00 to 43.99 m and speed 19 76.00 to 79.99 m, so a faster turn
				// always throws farther.
				roundScore = thrower.speed * 400 + Math.abs(random.nextInt() % 400);
				if(score < roundScore)
					score = roundScore;
				promptActive = false;
				MainCanvas.setAnimState(thrower, 2);
				MainCanvas.setAnimState(hammer, 1);
				tickCount = 0;
				state = STATE_FLIGHT;
			}
			break;

		case STATE_FLIGHT:
			hammer.x += thrower.speed;
			hammer.y = thrower.y - tickCount * (20 - tickCount);
			if(tickCount++ >= 20)
			{
				showScore = true;
				tickCount = 0;
				state = STATE_RESULT;
			}
			break;

		case STATE_RESULT:
			if(tickCount++ > 20)
				if(++round < 3)
				{
					resetRound();
				} else
				{
					thrower.rank = 1;
					for(int i = 0; i < rivalScores.length; i++)
						if(rivalScores[i] >= score)
							thrower.rank++;
					MainCanvas.showResultScreen();
				}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the prompted side's key counts while turning; each key counts once until released.
	 */
	public void onKey(int keyCode)
	{
		if(state != STATE_TURNING || leftHeld || rightHeld || prompt.state == 1 || prompt.state == 3)
			return;
		int side;
		if(keyCode == 52 || keyCode == -3)
		{
			leftHeld = true;
			side = 0;
		} else
		if(keyCode == 54 || keyCode == -4)
		{
			rightHeld = true;
			side = 1;
		} else
		{
			return;
		}
		if(side == choice)
		{
			if(thrower.speed++ >= 19)
				thrower.speed = 19;
			MainCanvas.setAnimState(prompt, choice * 2 + 1);
		} else
		if(thrower.speed-- <= 10)
		{
			thrower.speed = 10;
		}
	}

	public void clearKeys()
	{
		leftHeld = false;
		rightHeld = false;
	}

	public void render(Graphics g)
	{
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.drawImage(upImage, 0, 0, 20);
		MainCanvas.drawAnimation(g, field, 0, 80);
		MainCanvas.drawAnimation(g, thrower, thrower.x, thrower.y);
		MainCanvas.drawAnimation(g, hammer, hammer.x, hammer.y);
		if(promptActive)
			MainCanvas.drawAnimation(g, prompt, prompt.x, prompt.y);
		if(state == STATE_COUNTDOWN)
		{
			MainCanvas.drawClipped(g, startTextImage, (MainCanvas.screenWidth - startTextImage.getWidth()) / 2, 80, 0, tickCount < 10 ? 0 : 17, 49, 17);
		}
		int uiY = MainCanvas.screenHeight - uiImage.getHeight();
		g.drawImage(uiImage, 0, uiY, 20);
		g.drawImage(flagImage, 45, uiY + 37, 20);
		if(showScore)
			MainCanvas.drawDigits(g, timeImage, MainCanvas.formatScore(roundScore), 137, uiY + 35, 9, 0);
	}

	public void release()
	{
		upImage = null;
		uiImage = null;
		flagImage = null;
		timeImage = null;
		startTextImage = null;
		hammer = null;
		prompt = null;
		field = null;
	}
}
