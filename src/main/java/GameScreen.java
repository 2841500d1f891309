/*
 * Runs one event as a state machine that update, handleKey and render share through public fields.
 * loadLevel must run first to load images, measure the track and build the sprites, and resetRound
 * then starts each round in STATE_COUNTDOWN. In STATE_RACING, update moves the runner and re-rolls
 * the prompt side, handleKey keeps runner.speed within 10..19 and starts the throw, and
 * updateRunner scores the throw when its animation ends. render alone moves STATE_FLIGHT on to
 * STATE_BANNER, and update then shows the banner and result and either starts the next round or
 * sets the final rank.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The javelin in three rounds: a countdown, then tapping the side the prompt appears on to gain
 * run-up speed, then the throw before finishLine. The speed at the throw sets the distance.
 */
public final class GameScreen
{

    /**
     * These codes are only compared for equality against state, so their numeric order carries no
     * meaning.
     */
    private static final int STATE_COUNTDOWN = 0x14;
    private static final int STATE_RACING = 0x16;
    private static final int STATE_RACE_OVER = 0x17;
    private static final int STATE_BANNER = 0x18;
    private static final int STATE_RESULT = 0x19;
    private static final int STATE_END = 0x1a;
    /**
     * STATE_FLIGHT is entered from updateRunner but only left in render, so its length follows
     * paint calls rather than update ticks.
     */
    private static final int STATE_FLIGHT = 0x1b;
    public Random random;
    public byte state;
	public int scrollX;
	/**
	 * Holds the summed width of all tiles minus the screen width, which is the largest scrollX
	 * that still fills the screen; loadLevel adds to it with +=, so it assumes one loadLevel per
	 * instance.
	 */
	public int trackLength;
	public int finishLine;

	/**
	 * Counts update ticks in the countdown, result and end states; resetRound and the state
	 * changes reset it to 0.
	 */
	public int tickCount;

	/**
	 * Added to bannerSprite.x when drawing; grows by 38 per tick while the banner plays animation
	 * 0.
	 */
	public int bannerSlide;
	/**
	 * Counts finished rounds and also selects the 17 px row of gameNumImage that is drawn during
	 * the countdown.
	 */
	public int gameNumber;//不同游戏关卡
    public Image gameNumImage;
	
	
	public AnimState bannerSprite;
	
	public AnimState runner; //主角-》
	
	/**
	 * Holds the 0..999 part of the score, and it also shifts the distance digits left by
	 * randomOffset / 100 * 10 px.
	 */
	public int randomOffset;
	public int roundScore; //分数
	public int bestScore;
	/**
	 * Holds the thousands of roundScore, which render uses to label the distance marks.
	 */
	public int displayedNumber;
	/**
	 * Set once the runner passes finishLine; it blocks all keys and stops updateRunner from
	 * scoring.
	 */
	public boolean roundFinished;
	public boolean showScore;
	/**
	 * Advances by 5 per paint in STATE_FLIGHT; the check sees 0, 5, ... 185 before leaving, so
	 * flight lasts 38 paints.
	 */
	public int animTick;//帧
	/**
	 * Holds the screen position of one streak drawn during flight; each paint moves it 30 px left
	 * and 15 px down.
	 */
	private static final class Particle
	{

		public int x;
		public int y;
	}


	/**
	 * 0 means left and 1 means right; the prompt plays animation choice * 2 while it waits.
	 */
	public int choice;//随机选择的一侧
	/**
	 * Plays animation 0 or 2 while it waits on the left or right, and 1 or 3 after a correct tap.
	 */
	public AnimState prompt;
	public AnimState missMark;

	public Vector particles;
	public Image bgImages[];//背景图片

    /**
     * Set by a tap on that side; while one flag is set, taps on the other side are ignored.
     */
    public boolean rightHeld;
    public boolean leftHeld;
	public boolean showPrompt;//辅助显示
	public boolean showMiss;//打击显示

	/**
	 * Gives the bgImages index of each ground tile from left to right; entries of 0 add to
	 * finishLine.
	 */
	public int[] tileOrder = {
		0, 0, 0, 0, 0, 1
	};
	/**
	 * Only its length is used, as the repeat count for the two upper background layers.
	 */
	public int [] scrollLayers = new int[6];

	public Image startTextImage;
	public Image uiImage;
	public Image timeImage;
	public Image flagImage;
    public Image flyImages[];
    public Image upImage;

	
	public GameScreen()
	{
		random = new Random();
		gameNumber = 0;
		tickCount = 0;
		finishLine = 0;
		particles = new Vector();
	}
    

	public void loadLevel(int spriteKind)
	{
		int index = 0;
		bgImages = new Image[5];
		for(int i = 0; i < bgImages.length; i++, index++)
			bgImages[i] = MainCanvas.loadImage((new StringBuffer()).append("/Image/gavelock/bg").append(index).append(".png").toString());

        gameNumImage = MainCanvas.loadImage("/Image/gavelock/gameNumText.png");
        startTextImage = MainCanvas.loadImage("/Image/startText.png");
		uiImage = MainCanvas.loadImage("/Image/gavelock/ui.png");
		flagImage = MainCanvas.loadImage((new StringBuffer()).append("/Image/flag").append("/Q0").append(MainCanvas.flagIndex + 1).append(".png").toString());
		timeImage = MainCanvas.loadImage("/Image/time.png");
		upImage = MainCanvas.loadImage("/Image/UP.png");
		flyImages = new Image[2];
		flyImages[0] = MainCanvas.loadImage((new StringBuffer()).append("/Image/gavelock").append("/fly").append(0).append(".png").toString());
		flyImages[1] = MainCanvas.loadImage((new StringBuffer()).append("/Image/gavelock").append("/fly").append(1).append(".png").toString());
		// With bg0 240 px wide, bg1 100 px wide and a 240 px screen, trackLength = 5*240 + 100 -
		// 240 = 1060 and finishLine = 1200.
		for(int i = 0; i < tileOrder.length; i++)
		{
			trackLength += bgImages[tileOrder[i]].getWidth();
			if(tileOrder[i] == 0)
				finishLine += bgImages[tileOrder[i]].getWidth();
		}

		trackLength -= MainCanvas.screenWidth;
		runner = createSprite(spriteKind);
		bannerSprite = new AnimState();
        bannerSprite.resourceIds = (new int[] {
            14, 15
        });
		MainCanvas.preloadResources(bannerSprite.resourceIds);
		// Starts off-screen at x = -100 and slides right through bannerSlide.
		bannerSprite.y = MainCanvas.screenHeight / 2 + 30;
		bannerSprite.x = -100;
		prompt = new AnimState();
		prompt.resourceIds = (new int[] {
			6, 7
		});
		MainCanvas.preloadResources(prompt.resourceIds);
		prompt.y = 50;
		showPrompt = false;
		roundScore = 0;
		bestScore = 0;
		missMark = new AnimState();
		missMark.resourceIds = (new int[] {
			6, 7
		});
		MainCanvas.preloadResources(missMark.resourceIds);
		missMark.y = 50;
		gameNumber = 0;
		resetRound();
	}

	/**
	 * Kinds 0 to 3 share their first and last resource ids and differ only in the second one.
	 */
	private static AnimState createSprite(int kind)
	{
		AnimState sprite = new AnimState();
		switch(kind)
		{
		case 0:
            sprite.resourceIds = (new int[] {
                8, 9, 13
            });
			break;

		case 1:
            sprite.resourceIds = (new int[] {
                8, 10, 13
            });
			break;

		case 2:
            sprite.resourceIds = (new int[] {
                8, 11, 13
            });
			break;

		case 3:
            sprite.resourceIds = (new int[] {
                8, 12, 13
            });
			break;
        default:
            break;
		}

		MainCanvas.preloadResources(sprite.resourceIds);
		return sprite;
	}

	private void updateRunner()
	{
		switch(runner.state)
		{
		case 0:
			// The first tap on either side in STATE_RACING starts the run at speed 10.
			if((state != STATE_RACING) || (!rightHeld && !leftHeld))
				break;
			runner.speed = 10;
			setAnimation(runner, 1);
			// Clears both flags so the first tap is not also counted against the prompt.
			rightHeld = false;
            leftHeld = false;
			break;

		case 1:
			// Running 60 px past finishLine without throwing ends the round with no new score.
			if(runner.x > finishLine + 60)
			{
				setAnimation(runner, 0);
				tickCount = 0;
				gameNumber++;
				state = STATE_END;
			}

			if(runner.x > finishLine)
				roundFinished = true;

			runner.x += runner.speed;
			scrollX += runner.speed;
			// Only the background stops at trackLength; runner.x keeps growing, so the runner
			// moves across the screen.
			if(scrollX >= trackLength)
				scrollX = trackLength;
			break;

		case 2:
			// Scores only when the throw animation ends. For example, speed 15 gives 15 / 2 * 1000
			// = 7000 plus the offset, say 7432, and displayedNumber is 7.
			if(runner.atEnd)
			{
				if(!roundFinished)
				{
					randomOffset = Math.abs(random.nextInt() % 1000);
					roundScore = runner.speed / 2 * 1000 + randomOffset;
					if(bestScore < roundScore)
						bestScore = roundScore;
				}
				displayedNumber = roundScore / 1000;
				state = STATE_FLIGHT;
			}
			break;
        default:
            break;
		}
	}

	public void update()
	{
		switch(state)
		{
		case STATE_COUNTDOWN:
			// tickCount is tested from 0 up, so the prompt appears on the 17th tick.
			if(tickCount++ > 15)
			{
				choice = Math.abs(random.nextInt()) % 2;
				setAnimation(prompt, choice * 2);
				// Choice 0 puts the prompt at x=10 with animation 0. Choice 1 puts it at x=230
				// with animation 2.
				prompt.x = choice * 220 + 10;
				showPrompt = true;
				state = STATE_RACING;
			}
			break;

		case STATE_RACING:
			updateRunner();
			// A waiting prompt that ends without a hit costs 1 speed, down to 10; a finished hit
			// animation rolls a new side.
			if(prompt.atEnd)
				switch(prompt.state)
				{
				case 0:
				case 2:
					// This is a post-decrement: at 10 it drops to 9 and is set back to 10, and at
					// 11 it becomes 10.
					if(runner.speed-- <= 10)
						runner.speed = 10;
					break;

				case 1:
				case 3:
					choice = Math.abs(random.nextInt()) % 2;
					setAnimation(prompt, choice * 2);
					prompt.x = choice * 220 + 10;
					break;
                default:
                    break;
				}
			if(missMark.atEnd && showMiss)
			{
				showMiss = false;
				break;
			}
			break;
		case STATE_BANNER:
			// Animation 0 slides in, animation 1 follows, and the end of animation 1 shows the
			// score and counts the round.
			if(bannerSprite.atEnd)
				if(bannerSprite.state == 0)
				{
					setAnimation(bannerSprite, 1);
				} else
				if(bannerSprite.state == 1)
				{
					setAnimation(bannerSprite, 2);
					showScore = true;
					tickCount = 0;
					state = STATE_RESULT;
					gameNumber++;
				}
			if(bannerSprite.state == 0)
				bannerSlide += 38;
			break;

		case STATE_RESULT:
		case STATE_END:
			// Waits 22 ticks, then starts the next round while gameNumber <= 2. After three rounds
			// it ranks by bestScore, so 8500 gives rank 2.
			if(tickCount++ > 20)
				if(gameNumber <= 2)
				{
					resetRound();
				} else
				{
					if(bestScore > 9000)
						runner.rank = 1;
					else
					if(bestScore > 8000)
						runner.rank = 2;
					else
					if(bestScore > 7000)
						runner.rank = 3;
					else
						runner.rank = 4;
					MainCanvas.showResultScreen();
				}
			break;
        default:
            break;
		}
	}

	private static void setAnimation(AnimState sprite, int pos)
	{
		MainCanvas.setAnimState(sprite, pos);
	}

	/**
	 * runner.speed is not reset here; updateRunner sets it to 10 on the first tap of the next
	 * round.
	 */
	private void resetRound()
	{
		scrollX = 0;
		tickCount = 0;
		showMiss = false;
		showPrompt = false;
		showScore = false;
		roundFinished = false;
		bannerSlide = 0;
		animTick = 0;
		runner.x = 40;
		runner.y = MainCanvas.screenHeight / 2 + 53;
		setAnimation(runner, 0);
		setAnimation(bannerSprite, 0);
		state = STATE_COUNTDOWN;
	}

	/**
	 * After this, loadLevel must run again before update, render or handleKey, because they
	 * dereference these fields.
	 */
	public void unload()
	{
		bgImages = null;
		startTextImage = null;
		gameNumImage = null;
		uiImage = null;
		timeImage = null;
		flagImage = null;
		flyImages = null;
		runner = null;
		prompt = null;
		missMark = null;
		bannerSprite = null;
	}
	
	/**
	 * Keys 6/-4 tap the right side, 4/-3 tap the left side, and 5/-5 throw, but only while racing
	 * and before finishLine.
	 */
	public void handleKey(int keyCode)
	{
		if(state == STATE_RACING && !roundFinished){
             switch (keyCode) {
	             
			case 54: // '6'
		case -4:{
		         		// A tap is ignored while the other side's flag is set or the prompt
		         		// already shows its hit animation.
		         		if(!leftHeld && prompt.state != 3){
			        		// The throw hides the prompt, so taps after the throw do nothing.
			        		if(!showPrompt)
				        			return;
			        		rightHeld = true;
			        		if(choice == 1)
			        		{
			        			// A correct tap adds 1 speed; 19 becomes 20 and is set back to 19.
			        			if(runner.speed++ >= 19)
			        				runner.speed = 19;
			        			setAnimation(prompt, 3);
						}
						else
							if(choice == 0)
							{
								if(runner.speed-- <= 10)
								    runner.speed = 10;
								// A wrong tap shows the miss mark on the tapped side and costs 1
								// speed, down to 10.
								missMark.x = 230;
								showMiss = true;
								setAnimation(missMark, 6);
							}
						}
					
			       	}break;
			       	
				case 52: // '4'
			case -3:{
				        if(!rightHeld && prompt.state != 1){
			        	    if(!showPrompt)
				         	    return;
				        	leftHeld = true;
				    		if(choice == 0)
							{
								if(runner.speed++ >= 19)
								    runner.speed = 19;
								setAnimation(prompt, 1);
							} else
								if(choice == 1)
								{
									missMark.x = 10;
									showMiss = true;
									if(runner.speed-- <= 10)
										runner.speed = 10;
									setAnimation(missMark, 6);
								}
						}
				}
				   break;
				case 53: // '5'
			case -5:{
					// The throw is accepted only within the 60 px before finishLine, and only once.
					if(runner.x < finishLine && runner.x >= finishLine - 60 && runner.state != 2)
					{
						showMiss = false;
						showPrompt = false;
                        setAnimation(runner, 2);
					}
				}
				 break;
				 default:
		        return;
		        }
				
		}
	 
	}

	/**
	 * Once the run has started, only this clears the flags; without it, one side stays locked out.
	 */
	public void clearKeys()
	{
		leftHeld = false;
        rightHeld = false;
	}

	public void render(Graphics g)
	{
		switch(state)
		{
		case STATE_COUNTDOWN:
		case STATE_RACING:
		case STATE_RACE_OVER:
		case STATE_END:
            // All layers scroll by the same scrollX, and anchor 20 is TOP | LEFT.
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			int pos = 0;
			for(int i = 0; i < scrollLayers.length; i++)
			{
				g.drawImage(bgImages[2], pos - scrollX, 0, 20);
				g.drawImage(upImage, pos - scrollX, bgImages[2].getHeight(), 20);
				pos += bgImages[2].getWidth();
			}

			pos = 0;
			for(int i = 0; i < scrollLayers.length; i++)
			{
				g.drawImage(bgImages[3], pos - scrollX, bgImages[2].getHeight() + 80, 20);
				pos += bgImages[3].getWidth();
			}

			pos = 0;
			for(int i = 0; i < tileOrder.length; i++)
			{
				// The ground tiles are drawn at y = 190 in tileOrder order, so finishLine lies at
				// the start of the last tile.
				g.drawImage(bgImages[tileOrder[i]], pos - scrollX, 190, 20);
				pos += bgImages[tileOrder[i]].getWidth();
			}

			// The runner is in track coordinates, hence the minus scrollX; the prompt and the miss
			// mark are in screen coordinates.
			MainCanvas.drawAnimation(g, runner, runner.x - scrollX, runner.y);

			if(showPrompt)
				MainCanvas.drawAnimation(g, prompt, prompt.x, prompt.y);
			if(showMiss)
				MainCanvas.drawAnimation(g, missMark, missMark.x, missMark.y);
			
			if(state == STATE_COUNTDOWN)
			{
				// startTextImage stacks 17 px rows: row 0 while tickCount < 10, then row 1, and
				// row 2 when roundFinished.
				if(tickCount < 10)
					MainCanvas.drawClipped(g, startTextImage, (MainCanvas.screenWidth - startTextImage.getWidth()) / 2, 80, 0, 0, 49, 17);
				else
					MainCanvas.drawClipped(g, startTextImage, (MainCanvas.screenWidth - startTextImage.getWidth()) / 2, 80, 0, 17, 49, 17);
				MainCanvas.drawClipped(g, gameNumImage, (MainCanvas.screenWidth - gameNumImage.getWidth()) / 2, 60, 0, gameNumber * 17, 49, 17);
			}
			break;
		case STATE_BANNER:
		case STATE_RESULT:
			// Integer division leaves a remainder, so the <= draws one extra tile to cover it.
			pos = MainCanvas.screenWidth / bgImages[4].getWidth();
			for(int i = 0; i <= pos; i++)
			{
				g.drawImage(bgImages[4], i * bgImages[4].getWidth(), 80, 20);
				g.drawImage(upImage, i * bgImages[4].getWidth(), 0, 20);
			}

			// For displayedNumber 7, it draws "70" and "80" 100 px apart; an offset of 432 shifts
			// both left by 40 px.
			for(int i = 0; i < 2; i++)
				MainCanvas.drawDigits(g, timeImage, (new StringBuffer()).append(displayedNumber + i).append("0").toString(), 95 + i * 100 - randomOffset / 100 * 10, 30, 9, 0);

			MainCanvas.drawAnimation(g, bannerSprite, bannerSprite.x + bannerSlide, bannerSprite.y);
			break;
        case STATE_FLIGHT:
           // The three blue bands grow down from the top as animTick rises.
           g.setColor(0x30B3FE);
           g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
           g.setColor(0x2BB0FB);
           g.fillRect(0, 0, MainCanvas.screenWidth, animTick);
           if(animTick > 100){
	         g.setColor(0x20A8F5);
	         g.fillRect(0, 0, MainCanvas.screenWidth, animTick - 100);
           }
           g.drawImage(flyImages[ 0 ], (MainCanvas.screenWidth - flyImages[ 0 ].getWidth()) / 2, (MainCanvas.screenHeight - flyImages[ 0 ].getHeight()) / 2, 20);
           // animTick hits a multiple of 30 every 6 paints. random.nextInt() % 2 is -1, 0 or 1, so
           // each y is i * -20, 0 or i * 20.
           if(animTick % 30 == 0){
	         for(int i = 0; i < 6; i++){
		       Particle p = new Particle();
		       p.x = MainCanvas.screenWidth;
		       p.y = i * (random.nextInt() % 2 * 20);
		       particles.addElement(p);
	         }
           }
           for(int i = 0; i < particles.size(); i++){
	         Particle p = (Particle)particles.elementAt(i);
	         g.drawImage(flyImages[ 1 ], p.x, p.y, 20);
	         p.x -= 30;
	         p.y += 15;
           }
           if(animTick > 180)
        	   state = STATE_BANNER;
           animTick += 5;
           break;
		}
		// This label and the bottom bar are drawn in every state, after the state's own content.
		if(roundFinished)
			MainCanvas.drawClipped(g, startTextImage, (MainCanvas.screenWidth - startTextImage.getWidth()) / 2, 60, 0, 34, 49, 17);
		int pos2 = MainCanvas.screenHeight - uiImage.getHeight();
		g.drawImage(uiImage, 0, pos2, 20);
		g.drawImage(flagImage, 45, pos2 + 37, 20);
		if(showScore)
			MainCanvas.drawDigits(g, timeImage, MainCanvas.formatScore(roundScore), 137, pos2 + 33, 9, 0);
	}
}
