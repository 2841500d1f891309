/*
 * Runs the whole game on one full-screen canvas whose behaviour is chosen by the byte screenState.
 * A thread started by the constructor loops on a fixed frame period: it updates the active scene,
 * then repaints synchronously. keyPressed and onMenuSelect move between screens through
 * startLoading, which records the target in nextState and shows state 60 until initScreen, as its
 * last step, sets loaded. Sprite animations are parsed from .bin resources into SpriteData and
 * drawn part by part with Nokia DirectGraphics flips, from a cache indexed like resourceNames.
 * Per-event high-score tables live in static arrays and are kept in a record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * FullCanvas gives the whole screen, with soft keys reported as negative key codes; Runnable
 * supplies the frame loop run by gameThread.
 */
public final class MainCanvas extends FullCanvas implements Runnable {
	/**
	 * The main menu picks an entry with selectedIndex - 3, so items 3 and 4 map to entries 0 and
	 * 1; wrapText splits each entry to screenWidth - 20 for the help dialog.
	 */
	public static final String[] helpTexts = 
		{"\n\n-操作说明-\n方向键：\n切换菜单选项\n数字4/6键：\n依游戏提示按键进行加速\n数字5键：\n标枪项目中进行投掷\n\n", 
		"\n\n客服电话:\n01012345678\n"};

	/**
	 * Set when the main screen is built and cleared when a ground is chosen; resumeGame stops the
	 * MIDI player if this is true.
	 */
	public boolean menuReady;
	/**
	 * Polled by the run loop in state 60; startLoading clears it and initScreen sets it once the
	 * new screen's assets are assigned.
	 */
	public static boolean loaded;
	/**
	 * Set by initScreen for the score screen when the latest total beats a row; while true, keys
	 * on state 20 edit nameChars instead of paging tables.
	 */
	public boolean enteringName = false;
	/**
	 * Cleared by openSystemMenu, so drawAnimation still draws sprites but stops advancing them
	 * until closeSystemMenu sets it again.
	 */
	public static boolean animating = true;
	public static boolean soundOn = true;
	/**
	 * Start of the current splash phase, measured in whole seconds by the state 50 branch of run.
	 */
	public long startTime;

	/**
	 * Index into nameChars of the letter being edited, kept within 0 to nameChars.length - 1 by
	 * the left and right key handlers.
	 */
	public int nameCursor;
	public int frameCount;
	/**
	 * score adds up scoreValues points over the events of one run; finalScore holds the last
	 * event's result in hundredths, for formatScore.
	 */
	public int score;
	public int finalScore;
	/**
	 * A gameType of 0 chains events: each confirmed result raises attempts, and the score screen
	 * follows once attempts has reached 5, so six events are played.
	 */
	public static int gameType;
	public static int levelIndex;
	public static int flagIndex;
	public int introPhase;
	public static int attempts;
	/**
	 * Row of the current table taken by the new total, or -1 when the total beats no row.
	 */
	public int newRank;
	/**
	 * Counts frames only while on the score screen; drawScoreTable uses it to blink the edited
	 * letter.
	 */
	public int tickCount;

	/**
	 * Four tables, one per levelIndex, with five rows each in descending order; names and flag numbers
	 * run parallel.
	 */
	public static int[][] scores = new int[][]{{56, 54, 52, 50, 48}, {56, 54, 52, 50, 48}, {56, 54, 52, 50, 48}, {56, 54, 52, 50, 48}};
	/**
	 * Each name is drawn letter by letter from scoreText at (letter - 65) * 16, so names hold
	 * uppercase A to Z only.
	 */
	public static String[][] names = new String[][]{{"AAA", "AAA", "AAA", "AAA", "AAA"}, {"BBB", "BBB", "BBB", "BBB", "BBB"}, {"CCC", "CCC", "CCC", "CCC", "CCC"}, {"DDD", "DDD", "DDD", "DDD", "DDD"}};
	public static int[][] flagNumbers = new int[][]{{5, 11, 12, 3, 10}, {5, 11, 3, 2, 10}, {5, 3, 11, 9, 10}, {9, 10, 2, 3, 6}};

	/**
	 * Codes used here: 20 scores, 50 splash, 51 main intro, 52 main menu, 55 help, 57 sound
	 * prompt, 60 loading, 61 system menu, 62 result, 67 game type, 68 paused, 69 ground, 70 flag,
	 * 71 item, 76 settings, 100/102/103/105 events; -1 ends the run loop and blanks paint.
	 */
	public static byte screenState;
	/**
	 * Holds the state under the system menu or help dialog; closeSystemMenu restores it and then
	 * sets it to -1.
	 */
	public static byte prevState;
	/**
	 * The state left by pauseGame, restored by resumeGame, which then sets it to -1.
	 */
	public static byte pausedState;
	/**
	 * The screen that the run loop switches to when loading finishes.
	 */
	public static byte nextState;
	private Thread gameThread;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Target milliseconds per frame; run sleeps for whatever part of it the frame did not use.
	 */
	public static int frameDelay;
	/**
	 * Letter codes of the name being entered, each cycling through 65 to 90 ('A' to 'Z').
	 */
	public static char[] nameChars = new char[]{65, 65, 65};
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * While true, keyPressed ignores every key except the resume key on the paused screen.
	 */
	public static boolean loading;
	/**
	 * Re-fetched from the Graphics object on every drawTransformed call.
	 */
	public static DirectGraphics directGraphics;
	public SelectMenu systemMenu; // 系统菜单
	public SelectMenu mainMenu; // 主菜单
	public SelectMenu gameTypeMenu; // 游戏类型菜单
	public SelectMenu groundMenu; // 场地选择菜单
	public SelectMenu flagMenu; // 国旗选择菜单
	public SelectMenu itemMenu; // 项目选择菜单
	public SelectMenu dialogMenu; // 帮助菜单
	public static Random random = new Random(); // 随机数生成器
	/**
	 * The three bars slide in from the right during the intro and stop at these x positions.
	 */
	public int[] barX = new int[]{130, 100, 120}; // 主菜单栏X位置
	public static MidiPlayer midi; // MIDI播放器
	public SettingsScreen settings = new SettingsScreen();
	public static Image helpImage;
	public static Image loadingImage;
	public Image systemText;
	public Image pauseImage;
	public Image pointImage;
	public Image soundIcon;
	public Image soundImages[];
	public Image textImages[]; // 文本图片（主菜单）
	public Image selectImage; // 软键提示图片
	public Image splashImage;
	public Image mainBg;
	public Image mainFg;
	public Image mainBar;
	public Image titleImage;
	public Image helpIcon;
	public Image timeIcon;
	public Image timeImage;
	public Image resultFg;
	public Image resultHelp;
	public Image itemFg;
	public Image scoreTitle;
	public Image scoreText;
	public Image scoreItemFg;
	public Image scoreHelp;
	public Image soilTitle;
	public Image soilFg;
	public Image barImage;
	public Image groundFg;
	public Image groundText;
	public Image groundPoint;
	public Image unitImage;
	public Image flagImages[]; // 国旗图片
	public RunnerGame sprintScene;
	public GameScreen javelinScene;
	public ItemScene itemScene;
	public SwimGame swimScene;

	/**
	 * Marker position on the ground map for each of the six ground menu entries, indexed by
	 * groundMenu.getSelected() together with groundPointY.
	 */
	public int groundPointX[] = new int[]{161, 93, 58, 111, 60, 172};

	public int groundPointY[] = new int[]{44, 45, 40, 84, 84, 74};

	/**
	 * Tile row handed to the sprint scene's loadLevel.
	 */
	public int trackTiles[] = 
		{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
		1, 1, 1, 1, 1, 1, 1, 2};

	/**
	 * Points for finishing ranks 1 to 4, indexed by rank - 1, so first place adds 10 to score.
	 */
	public int scoreValues[] = {10, 8, 7, 6};

	/**
	 * Left x of the three column titles on the score screen, drawn at x + 20.
	 */
	public int[] scoreX = new int[]{5, 60, 160};

	/**
	 * Indices into this list are the resource ids used by preloadResources and by sprite id
	 * arrays; .png names load as Image and .bin names as SpriteData, all under /Image/.
	 */
	public static String resourceNames[] = 
		{
		"head.png", "body0.png", "body1.png", "body2.png", "body3.png", "run.bin", "point.png",
		"point.bin", "gavelockHead.png", "gavelock0.png", "gavelock1.png", "gavelock2.png", "gavelock3.png", "gavelock.bin",
		"gave.png", "gave.bin", "hammerHard.png", "hammerBody0.png", "hammerBody1.png", "hammerBody2.png", "hammerBody3.png", "hammerp.bin",
		"hammer.png", "hammer.bin", "swimHead.png", "swimBody0.png", "swimBody1.png", "swimBody2.png", "swimBody3.png", 
		"swim.bin", "grassland.png", "grassland.bin"};

	/**
	 * Parallel to resourceNames, filled lazily by getResource and emptied by clearResourceCache.
	 */
	public static Object resourceCache[] = new Object[resourceNames.length];

	private static final String PAUSE_IMAGE_PATH = "/Image/system/pause.png";

	static {
		// 预先创建大号字体
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	/**
	 * Parses the binary sprite format: a build-type byte, a skipped byte, then parts of five
	 * values (image slot, x, y, width, height), then one command list per drawable frame with
	 * optional hit boxes, then sequences of (frame, duration) pairs. Any read failure prints the
	 * trace and returns null, which getResource stores.
	 */
	private static SpriteData loadSprite(String path) {
		try {
			SpriteData animation = new SpriteData();
			DataInputStream in = openResource(path);
			byte buildType = in.readByte();
			in.readByte();
			// Read unsigned, so the five-value part table can hold up to 65535 parts.
			int partCount = in.readUnsignedShort();
			animation.parts = new short[5 * partCount];

			int commandCount;
			for(commandCount = 0; commandCount < partCount; ++commandCount) {
				animation.parts[5 * commandCount] = (short)in.readUnsignedShort();
				animation.parts[5 * commandCount + 1] = (short)in.readUnsignedShort();
				animation.parts[5 * commandCount + 2] = (short)in.readUnsignedShort();
				animation.parts[5 * commandCount + 3] = (short)in.readUnsignedByte();
				animation.parts[5 * commandCount + 4] = (short)in.readUnsignedByte();
			}

			// The counter is reused to hold the number of command lists, one per drawable frame,
			// which later indexes partCommands.
			commandCount = in.readUnsignedShort();
			animation.partCommands = new short[commandCount][];
			// Type 1 carries one box per frame, type 2 an alternate box, type 3 both; any other
			// type allocates no box arrays and the loop below reads no box bytes.
			switch(buildType) {
			case 1:
				animation.boxes = new byte[commandCount][];
				animation.mirroredBoxes = new byte[commandCount][];
				break;
			case 2:
				animation.altBoxes = new byte[commandCount][];
				animation.mirroredAltBoxes = new byte[commandCount][];
				break;
			case 3:
				animation.boxes = new byte[commandCount][];
				animation.altBoxes = new byte[commandCount][];
				animation.mirroredBoxes = new byte[commandCount][];
				animation.mirroredAltBoxes = new byte[commandCount][];
			}

			for(int i = 0; i < commandCount; ++i) {
				switch(buildType) {
				case 1:
					animation.boxes[i] = new byte[4];
					animation.mirroredBoxes[i] = new byte[4];
					in.read(animation.boxes[i], 0, 4);
					// Once the last box is read, every box gets a mirror image about x = 0 by
					// negating and swapping its left and right edges: [-5, y, 10, h] becomes [-10,
					// y, 5, h].
					if(i == commandCount - 1) {
						for(int m = 0; m < animation.boxes.length; ++m) {
							animation.mirroredBoxes[m][0] = (byte)(-animation.boxes[m][2]);
							animation.mirroredBoxes[m][2] = (byte)(-animation.boxes[m][0]);
							animation.mirroredBoxes[m][1] = animation.boxes[m][1];
							animation.mirroredBoxes[m][3] = animation.boxes[m][3];
						}
					}
					break;
				case 2:
					animation.altBoxes[i] = new byte[4];
					animation.mirroredAltBoxes[i] = new byte[4];
					in.read(animation.altBoxes[i], 0, 4);
					break;
				case 3:
					animation.boxes[i] = new byte[4];
					animation.mirroredBoxes[i] = new byte[4];
					in.read(animation.boxes[i], 0, 4);
					animation.altBoxes[i] = new byte[4];
					animation.mirroredAltBoxes[i] = new byte[4];
					in.read(animation.altBoxes[i], 0, 4);
				}

				// Number of parts drawn in this frame; each part takes four entries in
				// partCommands.
				int cmdLen = in.readUnsignedByte();
				animation.partCommands[i] = new short[4 * cmdLen];

				for(int k = 0; k < 4 * cmdLen; ++k) {
					// The first entry of each quadruple is a 16-bit part index; the rest (flip
					// bits, x offset, y offset) are signed bytes, so offsets range from -128 to
					// 127.
					if(k % 4 == 0) {
						animation.partCommands[i][k] = in.readShort();
					} else {
						animation.partCommands[i][k] = in.readByte();
					}
				}
			}

			// Each sequence is one animation action, later chosen through values[1] of an
			// AnimState.
			int sequenceCount = in.readUnsignedShort();
			animation.frameCounts = new byte[sequenceCount];
			animation.frames = new short[sequenceCount][];

			for(int seq = 0; seq < sequenceCount; ++seq) {
				int frameLen = in.readUnsignedByte();
				animation.frameCounts[seq] = (byte)frameLen;
				animation.frames[seq] = new short[2 * frameLen];

				// Entries alternate command-list index and duration in ticks; [3, 4, 5, 2] shows
				// frame 3 for four ticks, then frame 5 for two.
				for(int k = 0; k < frameLen * 2; ++k) {
					if(k % 2 == 0) {
						animation.frames[seq][k] = in.readShort();
					} else {
						animation.frames[seq][k] = in.readByte();
					}
				}
			}

			closeStream(in);
			return animation;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Resolves the absolute path through a class's resource loader; a missing resource makes the
	 * first read fail, which loadSprite catches.
	 */
	private static DataInputStream openResource(String resourceName) throws Exception {
		InputStream in = "QN".getClass().getResourceAsStream(resourceName);
		return new DataInputStream(in);
	}

	/**
	 * Requests a garbage collection after each parse to reclaim the stream buffers.
	 */
	private static void closeStream(DataInputStream in) throws Exception {
		in.close();
		System.gc();
	}

	/**
	 * On failure logs the path and returns null, which callers store as is.
	 */
	public static Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			System.out.println(new StringBuffer("fileName ").append(path).toString());
		}

		return image;
	}

	/**
	 * AnimState.values holds [0] current command list, [1] sequence, [2] frame in the sequence,
	 * [3] ticks shown so far. Returns true only on the tick the sequence wraps: with durations 3
	 * and 2, the third tick moves to frame 1, and two ticks later it wraps and returns true.
	 */
	private static boolean advanceAnim(AnimState anim) {
		boolean loopedOver = false;

		SpriteData animation = getSpriteData(anim.resourceIds);

		++anim.values[3];
		if(anim.values[3] < animation.frames[anim.values[1]][1 + (anim.values[2] << 1)]) {
			return false;
		} else {
			++anim.values[2];
			if(anim.values[2] > animation.frameCounts[anim.values[1]] - 1) {
				// A loopFrame other than -1 restarts at that frame, so frames before it play only
				// once.
				anim.values[2] = anim.loopFrame != -1 ? anim.loopFrame : 0;
				loopedOver = true;
			}

			anim.values[0] = getFrameImage(animation, anim.values[1], anim.values[2]);
			anim.values[3] = 0;
			return loopedOver;
		}
	}

	/**
	 * Sums per-character widths one by one rather than asking the font for the whole string.
	 */
	public static int measureText(String text, Font font) {
		int len = 0;

		for(int i = 0; i < text.length(); ++i) {
			char ch = text.charAt(i);
			len += font.charWidth(ch);
		}

		return len;
	}

	/**
	 * Draws text from a strip image of equal-width glyph cells, the cell for each character being
	 * its code minus 48. Each glyph gets its own clip window and the strip is shifted left so the
	 * cell lands in it: with width 9, '3' draws the strip at charX - 27.
	 */
	public static void drawDigits(Graphics g, Image image, String text, int x, int y, int charWidth, int spacing) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		for(int i = 0; i < text.length(); ++i) {
			// The hash of a one-character string equals that character's code, so this reads the
			// char value.
			int code = text.substring(i, i + 1).hashCode();
			int charX = i * (charWidth + spacing) + x;
			int charY = y;
			// ':' 与 '.' 排在数字图片的第 10、11 格
			if(code == 46) {
				code = 59;
			}

			int cell = code - 48;
			g.setClip(charX, charY, charWidth, image.getHeight());
			g.drawImage(image, charX - cell * charWidth, charY, 20);
		}

		// Restores the caller's clip, which the per-glyph clipping overwrote.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Letters A to Z and a to z build up a word that moves to a new line as a whole when it would
	 * overflow width; every other character, CJK text included, is a break point placed straight
	 * on the line, so Chinese wraps per character. A word wider than width stays unsplit. The
	 * result always holds at least one line.
	 */
	public static String[] wrapText(String text, int width, Font font) {
		Vector vector = new Vector();
		StringBuffer buffer = new StringBuffer(text);
		StringBuffer word = new StringBuffer();
		StringBuffer line = new StringBuffer();

		for(int i = 0; i < buffer.length(); ++i) {
			char ch = buffer.charAt(i);
			if((ch < 65 || ch > 90) && (ch < 97 || ch > 122)) {
				if(ch == 10) {
					if(word.length() != 0) {
						if(font.stringWidth(word.toString()) + font.stringWidth(line.toString()) > width) {
							vector.addElement(line.toString());
							// The clear uses capacity as the end index; delete clamps it to the
							// length, so the buffer is emptied.
							line.delete(0, line.capacity());
							line.append(word.toString());
						} else {
							line.append(word.toString());
						}

						word.delete(0, word.capacity());
					}

					// A newline ends the line even when it is empty, so "\n\n" yields a blank line.
					vector.addElement(line.toString());
					line.delete(0, line.capacity());
				} else if(ch == 32) {
					if(word.length() != 0) {
						if(font.stringWidth(word.toString()) + font.stringWidth(line.toString()) > width) {
							vector.addElement(line.toString());
							line.delete(0, line.capacity());
							line.append(word.toString());
						} else {
							line.append(word.toString());
						}

						word.delete(0, word.capacity());
					}

					// The space joins the line after the word, so it is counted in the next width
					// check.
					line.append(ch);
				} else {
					if(word.length() != 0) {
						if(font.stringWidth(word.toString()) + font.stringWidth(line.toString()) > width) {
							vector.addElement(line.toString());
							line.delete(0, line.capacity());
							line.append(word.toString());
						} else {
							line.append(word.toString());
						}

						word.delete(0, word.capacity());
					} else if(font.stringWidth(line.toString()) >= width) {
						vector.addElement(line.toString());
						line.delete(0, line.capacity());
					}

					line.append(ch);
				}
			} else {
				word.append(ch);
			}
		}

		// Adds the unfinished line, so text ending in a newline yields a trailing empty line.
		vector.addElement(line.toString());
		line.delete(0, line.capacity());
		String[] result = new String[vector.size()];

		for(int i = 0; i < vector.size(); ++i) {
			result[i] = (String)vector.elementAt(i);
		}

		return result;
	}

	/**
	 * Draws the frame held in values[0] before advancing, so a frame change first appears on the
	 * next call; atEnd is true for exactly one call after a wrap.
	 */
	public static void drawAnimation(Graphics g, AnimState anim, int x, int y) {
		drawSprite(anim.resourceIds, g, x, y, anim.values[0], false, false);
		// With animating false (system menu open) sprites are still drawn but stay on their
		// current frame.
		if(animating) {
			anim.atEnd = advanceAnim(anim);
		}

	}

	/**
	 * Restarts the sequence even when it is already playing, then records the action number in
	 * state.
	 */
	public static void setAnimState(AnimState anim, int action) {
		setAnimSequence(anim, action, true);
		anim.state = action;
	}

	/**
	 * Loads on first use and caches by index; a name ending in neither png nor bin leaves its slot
	 * null.
	 */
	private static Object getResource(int index) {
		if(resourceCache[index] == null) {
			String name = resourceNames[index];
			if(name.endsWith("png")) {
				resourceCache[index] = loadImage(new StringBuffer("/Image/").append(resourceNames[index]).toString());
			} else if(name.endsWith("bin")) {
				resourceCache[index] = loadSprite(new StringBuffer("/Image/").append(resourceNames[index]).toString());
			}
		}

		return resourceCache[index];
	}

	/**
	 * Masked to 0 to 255, so at most 256 command lists are reachable from a sequence.
	 */
	private static int getFrameImage(SpriteData seq, int sequence, int frame) {
		return seq.frames[sequence][frame << 1] & 255;
	}

	/**
	 * resources lists resource ids: parts refer to them by slot, and the last entry is the
	 * SpriteData. Part images are read straight from resourceCache, so they must be loaded first
	 * (for example by preloadResources); a null image is skipped by drawTransformed.
	 */
	private static void drawSprite(int[] resources, Graphics g, int x, int y, int curFrame, boolean flipX, boolean flipY) {
		SpriteData animation = getSpriteData(resources);
		short[] commands = animation.partCommands[curFrame];
		short[] parts = animation.parts;
		int length = commands.length;

		for(int c = 0; c < length; c += 4) {
			// Masked back to unsigned because the part index was stored as a signed short.
			int partIndex = (commands[c] & 0xffff) * 5;

			int rot = commands[c + 1] & 255;
			Image image = (Image)resourceCache[resources[parts[partIndex]]];
			int partX = parts[partIndex + 1];
			int partY = parts[partIndex + 2];
			int partW = parts[partIndex + 3];
			int partH = parts[partIndex + 4];
			// A part's own flip bits are XORed with the whole-sprite flip, so flipping a sprite
			// un-mirrors parts that were already mirrored.
			boolean mirrorX = flipX ^ (rot & 1) != 0;
			boolean mirrorY = flipY ^ (rot & 2) != 0;
			int baseX = x;
			int baseY = y;
			// Flipping the sprite negates each part's offset around the anchor point.
			int offsetX = flipX ? baseX - commands[c + 2] : baseX + commands[c + 2];
			int offsetY = flipY ? baseY - commands[c + 3] : baseY + commands[c + 3];
			// A mirrored part is shifted left by its width so it covers the mirrored span: offset
			// 10, width 6, flipX gives x-16 to x-10 for the unflipped x+10 to x+16.
			int drawX = offsetX - (mirrorX ? partW : 0);
			int drawY = offsetY - (mirrorY ? partH : 0);
			int transform;
			if(!mirrorX && !mirrorY) {
				transform = 0;
			} else if(mirrorX && !mirrorY) {
				transform = 1;
			} else if(!mirrorX && mirrorY) {
				transform = 2;
			} else {
				transform = 3;
			}

			drawTransformed(g, image, partX, partY, partW, partH, transform, drawX, drawY, 0);
		}

	}

	/**
	 * Clips to the destination rectangle and draws the whole image shifted so the source rectangle
	 * falls inside the clip. After a horizontal flip, source columns srcX to srcX+srcW sit at
	 * width - (srcX + srcW): with width 100 and source 20 to 30, the image is drawn at destX - 70.
	 */
	private static void drawTransformed(Graphics g, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int destX, int destY, int anchor) {
		if(image != null) {
			directGraphics = DirectUtils.getDirectGraphics(g);
			int[] offset = getAnchorOffset(anchor, srcW, srcH);

			g.setClip(destX + offset[0], destY + offset[1], srcW, srcH);
			// Flipping both ways is drawn as a 180-degree rotation.
			switch(transform) {
			case 0:
				directGraphics.drawImage(image, destX - srcX + offset[0], destY - srcY + offset[1], 0, 0);
				break;
			case 1:
				directGraphics.drawImage(image, destX - (image.getWidth() - (srcX + srcW)) + offset[0], destY - srcY + offset[1], 0, DirectGraphics.FLIP_HORIZONTAL);
				break;
			case 2:
				directGraphics.drawImage(image, destX - srcX + offset[0], destY - (image.getHeight() - (srcY + srcH)) + offset[1], 0, DirectGraphics.FLIP_VERTICAL);
				break;
			case 3:
				directGraphics.drawImage(image, destX - (image.getWidth() - (srcX + srcW)) + offset[0], destY - (image.getHeight() - (srcY + srcH)) + offset[1], 0, DirectGraphics.ROTATE_180);
			}

			// Resets the clip to a region slightly larger than the screen instead of restoring the
			// caller's clip.
			g.setClip(0, 0, screenWidth + 20, screenHeight + 20);
		}
	}

	/**
	 * Anchor values are sums of MIDP Graphics flags (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP
	 * 16, BOTTOM 32); the returned offset moves a top-left draw to that anchor. Any other value,
	 * such as the 0 passed by drawSprite, gives no offset.
	 */
	private static int[] getAnchorOffset(int anchor, int width, int height) {
		int dx = 0;
		int dy = 0;
		switch(anchor) {
		case 3:
			dx = width >> 1;
			dy = height >> 1;
			break;
		case 6:
			dy = height >> 1;
			break;
		case 10:
			dx = width;
			dy = height >> 1;
			break;
		case 17:
			dx = width >> 1;
			break;
		case 24:
			dx = width;
			break;
		case 33:
			dx = width >> 1;
			dy = height;
			break;
		case 36:
			dy = height;
			break;
		case 40:
			dx = width;
			dy = height;
		}

		return new int[]{-dx, -dy};
	}

	/**
	 * By convention the sprite's SpriteData id is the last entry of its resource id array.
	 */
	private static SpriteData getSpriteData(int[] resources) {
		return (SpriteData)resourceCache[resources[resources.length - 1]];
	}

	/**
	 * Resets the frame and tick counters and reloads the frame image, so the new sequence shows
	 * its first frame at once.
	 */
	private static void setAnimSequence(AnimState anim, int sequence, boolean forceReset) {
		// The same sequence without forceReset keeps playing from its current position;
		// setAnimState always forces a restart.
		if(sequence != anim.values[1] || forceReset) {
			anim.values[1] = sequence;
			anim.values[2] = 0;
			anim.values[3] = 0;
			anim.values[0] = getSpriteData(anim.resourceIds).frames[anim.values[1]][anim.values[2] << 1] & 255;
			anim.atEnd = false;
		}

	}

	/**
	 * Leaves a running event for the main menu via the loading screen.
	 */
	private void backToMainScreen() {
		showMainScreen();
	}

	/**
	 * The menu gets three empty image slots; paint draws systemText itself and places pointImage
	 * from getSelected. The current state is saved in prevState and animations are frozen.
	 */
	private void openSystemMenu() {
		systemText = loadImage("/Image/system/systemText.png");
		pointImage = loadImage("/Image/system/point.png");
		Image[] menuImages = new Image[3];
		systemMenu = new SelectMenu(menuImages, 0, 0, 3, 1);
		animating = false;
		prevState = screenState;
		screenState = 61;
	}

	/**
	 * Frees the menu images and restores the state saved by openSystemMenu.
	 */
	private void closeSystemMenu() {
		systemText = null;
		systemMenu = null;
		pointImage = null;
		System.gc();
		animating = true;
		screenState = prevState;
		prevState = -1;
	}

	/**
	 * The state is kept in pausedState so resumeGame can return to it; state 68 shows pauseImage.
	 */
	private void pauseGame() {
		if(midi != null) {
			midi.play();
		}

		pauseImage = loadImage(PAUSE_IMAGE_PATH);
		pausedState = screenState;
		screenState = 68;
	}

	/**
	 * Only the right soft key in state 68 reaches this, even while loading.
	 */
	private void resumeGame() {
		pauseImage = null;
		System.gc();
		if(pausedState == 51 || menuReady) {
			midi.stop();
		}

		screenState = pausedState;
		pausedState = -1;
	}

	/**
	 * Every show method just sets nextState and goes through startLoading.
	 */
	private static void showMainScreen() {
		nextState = 51;
		startLoading();
	}

	/**
	 * loaded is cleared before the loading thread is created, so a true left from the previous
	 * screen cannot end state 60 at once.
	 */
	private static void startLoading() {
		loaded = false;
		loadingImage = loadImage("/Image/loading.png");
		new LoadingThread(MidletHost.app);
		screenState = 60;
		loading = true;
	}

	/**
	 * Drops the loading image once the run loop has seen loaded.
	 */
	private static void stopLoading() {
		loadingImage = null;
		loading = false;
		System.gc();
	}

	public static void showGameTypeScreen() {
		nextState = 67;
		startLoading();
	}

	private static void showGroundScreen() {
		nextState = 69;
		startLoading();
	}

	private static void showFlagScreen() {
		nextState = 70;
		startLoading();
	}

	private static void showItemScreen() {
		nextState = 71;
		startLoading();
	}

	private static void showSprintScreen() {
		nextState = 100;
		startLoading();
	}

	private static void showSwimScreen() {
		nextState = 102;
		startLoading();
	}

	private static void showJavelinScreen() {
		nextState = 103;
		startLoading();
	}

	private static void showItemGameScreen() {
		nextState = 105;
		startLoading();
	}

	public static void showResultScreen() {
		nextState = 62;
		startLoading();
	}

	private static void showScoreScreen() {
		nextState = 20;
		startLoading();
	}

	/**
	 * Lays rows from y = 70 with pitch (screenHeight - 70) / 5 - 5: 45 px at 320 high. Columns are
	 * names at x = 10 (letters 14 px apart), flags at 80 and digits at 189 on a 240-wide screen.
	 * The row at rankIndex shows nameChars, hiding the cursor letter for three of every six ticks.
	 */
	private void drawScoreTable(Graphics g, int rankIndex, int cursor, int colorVal) {
		g.setColor(colorVal);
		int x1 = screenWidth / 6 - 10 * nameChars.length;
		int y1 = (screenHeight - 70) / names[0].length - 5;
		int x2 = screenWidth / 6 * 5 - 21;
		int y2 = y1;
		int x3 = screenWidth / 6 * 2;
		int y3 = y1;

		for(byte row = 0; row < names[levelIndex].length; ++row) {
			int col;
			if(row == rankIndex) {
				for(col = 0; col < names[levelIndex][row].length(); ++col) {
					if(col != cursor || tickCount % 6 > 2) {
						drawClipped(g, scoreText, x1 + col * 7 * 2 + 5, 70 + y1 * row, (nameChars[col] - 65) * 16, 0, 16, 11);
					}
				}
			} else {
				for(col = 0; col < names[levelIndex][row].length(); ++col) {
					drawClipped(g, scoreText, x1 + col * 7 * 2 + 5, 70 + y1 * row, (names[levelIndex][row].charAt(col) - 65) * 16, 0, 16, 11);
				}
			}

			drawDigits(g, timeIcon, new StringBuffer().append(scores[levelIndex][row]).toString(), x2 + 10, 70 + y2 * row, 9, 0);
			g.drawImage(flagImages[flagNumbers[levelIndex][row] - 1], x3, 70 + y3 * row, 20);
		}

	}

	/**
	 * Pads minutes to three characters and seconds to two: (5, 7) gives " 05:07" and (123, 45)
	 * gives "123:45".
	 */
	public static String formatTime(int minutes, int seconds) {
		String prefix;
		if(minutes < 10) {
			prefix = new StringBuffer(" 0").append(String.valueOf(minutes)).append(":").toString();
		} else if(minutes < 100) {
			prefix = new StringBuffer(" ").append(String.valueOf(minutes)).append(":").toString();
		} else {
			prefix = new StringBuffer(String.valueOf(minutes)).append(":").toString();
		}

		if(seconds < 10) {
			return new StringBuffer(prefix).append("0").append(String.valueOf(seconds)).toString();
		} else {
			return new StringBuffer(prefix).append(String.valueOf(seconds)).toString();
		}
	}

	/**
	 * Treats score as hundredths: 1234 gives "12.34" and 905 gives "9.05".
	 */
	public static String formatScore(int score) {
		String str = String.valueOf(score / 100);
		str = new StringBuffer(str).append(".").toString();
		str = new StringBuffer(str).append(score % 100 < 10 ? "0" : "").append(String.valueOf(score % 100)).toString();
		return str;
	}

	// 打乱数组后把 targetVal 换到第 3 个位置
	private static void shuffleAndPlace(int[] arr, int targetVal) {
		int pick = 0;

		int n;
		// Fisher–Yates pass: each step swaps a random index in 0..n-1 into slot n-1.
		for(n = arr.length; n > 0; --n) {
			pick = Math.abs(random.nextInt()) % n;
			int tmp = arr[pick];
			arr[pick] = arr[n - 1];
			arr[n - 1] = tmp;
		}

		// If targetVal is absent the shuffled order is kept as is.
		for(n = 0; n < arr.length; ++n) {
			if(arr[n] == targetVal) {
				int tmp = arr[n];
				arr[n] = arr[2];
				arr[2] = tmp;
				break;
			}
		}

	}

	/**
	 * Draws the image mirrored left to right at a top-left anchor, so one pointer image serves
	 * both sides.
	 */
	public static void drawImageDirect(Graphics g, Image img, int x, int y) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(img, x, y, 20, DirectGraphics.FLIP_HORIZONTAL);
	}

	/**
	 * Writes all scores, then all names as UTF, then all flag numbers, row by row, into record 1,
	 * overwriting it if the store already has records. Any exception is swallowed, leaving only
	 * the in-memory tables updated.
	 */
	private static void saveScores() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			RecordStore rs = RecordStore.openRecordStore("110SC", true);

			int i;
			for(i = 0; i < scores.length; ++i) {
				for(int j = 0; j < scores[0].length; ++j) {
					dos.writeInt(scores[i][j]);
				}
			}

			for(i = 0; i < names.length; ++i) {
				for(int j = 0; j < names[0].length; ++j) {
					dos.writeUTF(names[i][j]);
				}
			}

			for(i = 0; i < flagNumbers.length; ++i) {
				for(int j = 0; j < flagNumbers[0].length; ++j) {
					dos.writeInt(flagNumbers[i][j]);
				}
			}

			if(rs.getNumRecords() > 0) {
				rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Reads in the same order as saveScores; on a new store getRecord(1) fails and the built-in
	 * tables stay. Arrays read before a failure keep their new values.
	 */
	private static void loadScores() {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("110SC", true);
			byte[] data = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			int i;
			for(i = 0; i < scores.length; ++i) {
				for(int j = 0; j < scores[0].length; ++j) {
					scores[i][j] = dis.readInt();
				}
			}

			for(i = 0; i < names.length; ++i) {
				for(int j = 0; j < names[0].length; ++j) {
					names[i][j] = dis.readUTF();
				}
			}

			for(i = 0; i < flagNumbers.length; ++i) {
				for(int j = 0; j < flagNumbers[0].length; ++j) {
					flagNumbers[i][j] = dis.readInt();
				}
			}
		} catch (Exception e) {
			;
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * The screen size is fixed at 240 by 320, not queried. SelectMenu.canvas is set before any
	 * menu exists, and the thread starts last, after every field it reads is set; the first screen
	 * is the sound prompt.
	 */
	public MainCanvas() {
		screenWidth = 240;
		screenHeight = 320;
		SelectMenu.canvas = this;
		soundIcon = loadImage("/Image/main/sound.png");
		selectImage = loadImage("/Image/main/select.png");
		screenState = 57;
		midi = new MidiPlayer("/Image/mainSound.mid", "audio/midi");
		frameDelay = 75;
		startTime = System.currentTimeMillis();
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Each frame updates the current state, repaints, then sleeps for what is left of frameDelay:
	 * 30 ms of work sleeps 45 ms. The local startTime is reused to hold the elapsed time.
	 */
	public final void run() {
		try {
			while(screenState != -1) {
				long startTime = System.currentTimeMillis();

				switch(screenState) {
				case 20:
					++tickCount;
					break;
				case 50:
					// Splash runs two three-second phases, then goes to the sound prompt; paint
					// picks the image part by introPhase.
					if(introPhase == 0) {
						if((System.currentTimeMillis() - this.startTime) / 1000L >= 3L) {
							++introPhase;
							this.startTime = System.currentTimeMillis();
						}
					} else if(introPhase == 1) {
						if((System.currentTimeMillis() - this.startTime) / 1000L >= 3L) {
							++introPhase;
							this.startTime = System.currentTimeMillis();
							break;
						}
					} else {
						screenState = 57;
					}
					break;
				case 55:
					if(dialogMenu != null) {
						dialogMenu.update();
					}
					break;
				case 60:
					// Switches only once initScreen has set loaded, after stopLoading has freed
					// the loading image.
					if(loaded) {
						stopLoading();
						screenState = nextState;
					}
					break;
				case 100:
					sprintScene.update();
					break;
				case 102:
					swimScene.update();
					break;
				case 103:
					javelinScene.update();
					break;
				case 105:
					itemScene.update();
				}

				// Elapsed time includes the painting, so slow frames skip the sleep entirely.
				repaintFrame();
				if((startTime = System.currentTimeMillis() - startTime) <= 75L) {
					try {
						Thread.sleep(frameDelay - startTime);
					} catch (Exception e) {
						;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * serviceRepaints blocks until paint returns, so painting never overlaps the next update on
	 * this thread.
	 */
	private void repaintFrame() {
		if(screenState != -1) {
			this.repaint();
			this.serviceRepaints();
		}
	}

	/**
	 * Pauses whenever the canvas is hidden, except when already paused or on the settings screen.
	 */
	public final void hideNotify() {
		if(screenState != 68 && screenState != 76) {
			pauseGame();
		}
	}

	/**
	 * Uses FullCanvas codes: -6 left soft, -7 right soft, -5 centre, -1 to -4 up, down, left,
	 * right; 48 to 57 are digit keys. While loading, every key is dropped except resume on the
	 * paused screen.
	 */
	public final void keyPressed(int keyCode) {
		if(screenState == 68 && keyCode == -7) {
			resumeGame();
		} else if(!loading) {
			StringBuffer buffer;
			int index;
			switch(screenState) {
			case 20:
				if(enteringName) {
					switch(keyCode) {
					case -7:
						enteringName = false;
						showMainScreen();
						break;
					case -6:
					case -5:
					case 53:
						buffer = new StringBuffer();

						for(index = 0; index < nameChars.length; ++index) {
							buffer.append(nameChars[index]);
						}

						// The score and flag were already placed at newRank by initScreen; this
						// writes the chosen name and saves all tables.
						names[levelIndex][newRank] = new String(buffer);
						scores[levelIndex][newRank] = score;
						saveScores();
						enteringName = false;
						showMainScreen();
						break;
					case -4:
					case 54:
						if(nameCursor < nameChars.length - 1) {
							++nameCursor;
						}
						break;
					case -3:
					case 52:
						if(nameCursor > 0) {
							--nameCursor;
						}
						break;
					case -2:
					case 56:
						// Down or '8' steps forward and wraps Z to A; up or '2' below steps back
						// and wraps A to Z.
						if(nameChars[nameCursor] == 90) {
							nameChars[nameCursor] = 65;
						} else {
							++nameChars[nameCursor];
						}
						break;
					case -1:
					case 50:
						if(nameChars[nameCursor] == 65) {
							nameChars[nameCursor] = 90;
						} else {
							--nameChars[nameCursor];
						}
					}
				} else {
					switch(keyCode) {
					case 52:
					case -3:
						// Compares the value before decrementing: from 0 it becomes -1, then is
						// set to 3, so the table pages wrap.
						if(levelIndex-- <= 0) {
							levelIndex = 3;
						}
						break;
					case 54:
					case -4:
						if(levelIndex++ >= 3) {
							levelIndex = 0;
						}
						break;
					case -7:
						showMainScreen();
						break;
					default:
						break;
					}
				}
				break;
			case 52:
				mainMenu.onKey(keyCode);
				break;
			case 55:
				dialogMenu.onKey(keyCode);
				// Closing help returns straight to the main menu, state 52, not to prevState.
				if(keyCode == -7) {
					dialogMenu = null;
					mainMenu.release();
					helpImage = null;
					screenState = 52;
				}

				this.repaint();
				break;
			case 57:
				if(keyCode == -6) {
					soundOn = false;
					midi.stop();
					showMainScreen();
				} else if(keyCode == -7) {
					soundOn = true;
					midi.play();
					showMainScreen();
				}
				break;
			case 61:
				systemMenu.onKey(keyCode);
				if(keyCode == -7) {
					closeSystemMenu();
				}
				break;
			case 62:
				if(keyCode == -6) {
					if(gameType == 0) {
						// attempts is compared before it increments: values 0 to 4 return to
						// ground choice and 5 leads to the score screen.
						if(attempts++ >= 5) {
							showScoreScreen();
						} else {
							showGroundScreen();
						}
					} else {
						showMainScreen();
					}
				}
				break;
			case 67:
				gameTypeMenu.onKey(keyCode);
				if(keyCode == -7) {
					showMainScreen();
				}
				break;
			case 69:
				groundMenu.onKey(keyCode);
				// Going back to item choice is allowed only outside chained mode or before the
				// first event.
				if(keyCode == -7 && (gameType != 0 || attempts == 0)) {
					showItemScreen();
				}

				// When keepOpen is false the ground choice is dispatched here on a select key.
				if(isSelectKey(keyCode) && !groundMenu.keepOpen) {
					onMenuSelect(groundMenu, groundMenu.getSelected());
				}
				break;
			case 70:
				flagMenu.onKey(keyCode);
				if(keyCode == -7) {
					showGameTypeScreen();
				}
				break;
			case 71:
				itemMenu.onKey(keyCode);
				if(keyCode == -7) {
					showFlagScreen();
				}
				break;
			case 76:
				settings.onKey(keyCode);
				break;
			case 100:
				sprintScene.onKey(keyCode);
				if(keyCode == -6) {
					openSystemMenu();
				} else if(keyCode == -7) {
					pauseGame();
				}
				break;
			case 102:
				swimScene.onKey(keyCode);
				if(keyCode == -6) {
					openSystemMenu();
				} else if(keyCode == -7) {
					pauseGame();
				}
				break;
			case 103:
				javelinScene.handleKey(keyCode);
				if(keyCode == -6) {
					openSystemMenu();
				} else if(keyCode == -7) {
					pauseGame();
				}
				break;
			case 105:
				itemScene.onKey(keyCode);
				if(keyCode == -6) {
					openSystemMenu();
				} else if(keyCode == -7) {
					pauseGame();
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Left soft key, digit 5 and the centre key all count as select.
	 */
	public static boolean isSelectKey(int keyCode) {
		return keyCode == -6 || keyCode == 53 || keyCode == -5;
	}

	/**
	 * Any release clears the key state of every scene that exists, whichever key it was.
	 */
	public final void keyReleased(int keyCode) {
		if(screenState != -1) {
			if(sprintScene != null) {
				sprintScene.clearKeys();
			}

			if(javelinScene != null) {
				javelinScene.clearKeys();
			}

			if(itemScene != null) {
				itemScene.clearKeys();
			}

			if(swimScene != null) {
				swimScene.clearKeys();
			}

		}
	}

	/**
	 * Dispatches on which menu sent the event; the flow goes game type, flag, item, ground, then
	 * the event, then the result.
	 */
	public final void onMenuSelect(Object sender, int selectedIndex) {
		if(sender == mainMenu) {
			switch(selectedIndex) {
			case 0:
				// While the first setting is 0, starting a game opens the settings screen instead.
				if(SettingsScreen.options[0] == 0) {
					settings.open();
				} else {
					showGameTypeScreen();
				}
				break;
			case 1:
				showScoreScreen();
				break;
			case 2:
				soundOn = !soundOn;
				if(soundOn) {
					midi.play();
				} else {
					midi.stop();
				}
				break;
			case 3:
			case 4:
				helpImage = loadImage("/Image/main/help.png");
				String[] lines = wrapText(helpTexts[selectedIndex - 3], screenWidth - 20, font);
				dialogMenu = new SelectMenu(null, lines, -5, 5, 18, 1, screenWidth);
				dialogMenu.keepOpen = false;
				// The dialog shows 18 rows; longer help text is marked scrollable.
				if(lines.length > 18) {
					dialogMenu.scrollable = true;
				}

				prevState = screenState;
				screenState = 55;
				break;
			case 5:
				screenState = -1;
				if(midi != null) {
					midi.play();
				}

				MidletHost.exitApp();
			}
		} else if(sender == groundMenu) {
			// The ground menu starts the event chosen earlier on the item menu, held in
			// levelIndex.
			midi.play();

			menuReady = false;
			switch(levelIndex) {
			case 0:
				showSprintScreen();
				break;
			case 1:
				showSwimScreen();
				break;
			case 2:
				showJavelinScreen();
				break;
			case 3:
				showItemGameScreen();
			}
		} else if(sender == gameTypeMenu) {
			gameType = selectedIndex;
			showFlagScreen();
		} else if(sender == itemMenu) {
			levelIndex = selectedIndex;
			showGroundScreen();
		} else if(sender == flagMenu) {
			flagIndex = selectedIndex;
			showItemScreen();
		} else if(sender == systemMenu) {
			switch(selectedIndex) {
			case 0:
				closeSystemMenu();
				break;
			case 1:
				backToMainScreen();
				break;
			case 2:
				screenState = -1;
				if(midi != null) {
					midi.play();
				}

				MidletHost.exitApp();
			}
		}

	}

	/**
	 * Called at the start of every initScreen, so only the new screen's images and sprites stay
	 * loaded; the soft-key, pause and loading images are kept.
	 */
	private void releaseImages() {
		splashImage = null;
		mainBg = null;
		mainFg = null;
		mainBar = null;
		barImage = null;
		groundFg = null;
		groundText = null;
		textImages = null;
		soundIcon = null;
		soundImages = null;
		flagImages = null;
		groundPoint = null;
		titleImage = null;
		helpIcon = null;
		soilTitle = null;
		unitImage = null;
		resultHelp = null;
		resultFg = null;
		itemFg = null;
		timeImage = null;
		soilFg = null;
		scoreHelp = null;
		scoreItemFg = null;
		pointImage = null;
		scoreTitle = null;
		timeIcon = null;
		scoreText = null;
		clearResourceCache();
		System.gc();
	}

	/**
	 * Builds the screen for screenId and sets loaded last, so the run loop switches only after
	 * every asset is assigned.
	 */
	public final void initScreen(int screenId) {
		releaseImages();
		switch(screenId) {
		case 20:
			scoreHelp = loadImage("/Image/main/help.png");
			scoreTitle = loadImage("/Image/score/scoreTitle.png");
			scoreText = loadImage("/Image/score/scoreText.png");
			timeIcon = loadImage("/Image/time.png");
			scoreItemFg = loadImage("/Image/main/itemFg.png");
			flagImages = new Image[12];

			for(int i = 0; i < flagImages.length; ++i) {
				flagImages[i] = loadImage(new StringBuffer("/Image/flag/Q0").append(i + 1).append(".png").toString());
			}

			pointImage = loadImage("/Image/system/point.png");
			// The stored tables replace the in-memory ones before the new total is ranked.
			newRank = -1;
			loadScores();

			// Takes the first row the total beats strictly; ties do not displace. Scores {56, 54,
			// 52, 50, 48} with 53 give newRank 2.
			for(int i = 0; i < scores[levelIndex].length; ++i) {
				if(score > scores[levelIndex][i]) {
					enteringName = true;
					newRank = i;
					break;
				}
			}

			if(enteringName) {
				nameCursor = 0;
				int index = 0;

				// Swaps the last row upward until it reaches newRank, which moves rows newRank
				// onward down one and drops the old last row. With newRank 2, old rows 2 and 3
				// become 3 and 4.
				for(index = scores[levelIndex].length - 1; index > newRank; --index) {
					int tempScore = scores[levelIndex][index];
					scores[levelIndex][index] = scores[levelIndex][index - 1];
					scores[levelIndex][index - 1] = tempScore;
					String tempName = names[levelIndex][index];
					names[levelIndex][index] = names[levelIndex][index - 1];
					names[levelIndex][index - 1] = tempName;
					int tempFlag = flagNumbers[levelIndex][index];
					flagNumbers[levelIndex][index] = flagNumbers[levelIndex][index - 1];
					flagNumbers[levelIndex][index - 1] = tempFlag;
				}

				// The name slot at newRank still holds the dropped row's name until the player
				// confirms one.
				scores[levelIndex][newRank] = score;
				// Flag numbers are stored 1-based (flagIndex + 1, so 1–12) and drawn with
				// flagImages[rank - 1].
				flagNumbers[levelIndex][newRank] = flagIndex + 1;
			}
			break;
		// Returning to the main screen drops every scene and resets the run's totals and attempt
		// count.
		case 51: {
			sprintScene = null;
			javelinScene = null;
			itemScene = null;
			swimScene = null;
			System.gc();
			levelIndex = 0;
			finalScore = 0;
			score = 0;
			attempts = 0;
			animating = true;
			frameCount = 0;
			mainBg = loadImage("/Image/main/mainBg.png");
			mainFg = loadImage("/Image/main/mainFg.png");
			mainBar = loadImage("/Image/main/mainBar.png");
			pointImage = loadImage("/Image/main/mainPoint.png");
			textImages = new Image[3];
			soundImages = new Image[2];
			textImages[0] = loadImage("/Image/main/mainText0.png");
			textImages[1] = loadImage("/Image/main/mainText1.png");
			textImages[2] = loadImage("/Image/main/mainText2.png");
			soundImages[0] = loadImage("/Image/main/isSound0.png");
			soundImages[1] = loadImage("/Image/main/isSound1.png");
			midi.stop();
			menuReady = true;
			Image[] menuImages = new Image[6];
			// Six entries, matching main menu cases 0 to 5 in onMenuSelect.
			mainMenu = new SelectMenu(menuImages, 4, 4, 6, 1);
			break;
		}
		// Exactly one scene is normally alive here; its player's rank adds scoreValues points, and
		// its result is stored in hundredths for formatScore.
		case 62:
			if(sprintScene != null) {
				score += scoreValues[sprintScene.mainRunner.rank - 1];
				finalScore = sprintScene.score * 100 + sprintScene.subScore;
				sprintScene.release();
			} else if(javelinScene != null) {
				score += scoreValues[javelinScene.runner.rank - 1];
				finalScore = javelinScene.bestScore;
				javelinScene.unload();
			} else if(itemScene != null) {
				score += scoreValues[itemScene.thrower.rank - 1];
				finalScore = itemScene.score;
				itemScene.release();
			} else if(swimScene != null) {
				score += scoreValues[swimScene.player.rank - 1];
				finalScore = swimScene.seconds * 100 + swimScene.hundredths;
				swimScene.releaseImages();
			}

			sprintScene = null;
			javelinScene = null;
			itemScene = null;
			swimScene = null;
			System.gc();
			resultHelp = loadImage("/Image/main/help.png");
			resultFg = loadImage("/Image/main/itemFg.png");
			timeImage = loadImage("/Image/time.png");
			flagImages = new Image[12];

			for(int i = 0; i < flagImages.length; ++i) {
				flagImages[i] = loadImage(new StringBuffer("/Image/flag/Q0").append(i + 1).append(".png").toString());
			}

			unitImage = loadImage("/Image/unit.png");
			break;
		case 67: {
			mainBg = loadImage("/Image/main/mainBg.png");
			mainFg = loadImage("/Image/main/mainFg.png");
			mainBar = loadImage("/Image/main/mainBar.png");
			textImages = new Image[2];
			textImages[0] = loadImage("/Image/main/gameType0.png");
			textImages[1] = loadImage("/Image/main/gameType1.png");
			Image[] menuImages = new Image[2];
			gameTypeMenu = new SelectMenu(menuImages, 3, 3, 2, 1);
			break;
		}
		case 69: {
			frameCount = 0;
			helpIcon = loadImage("/Image/main/help.png");
			barImage = loadImage("/Image/main/bar.png");
			groundFg = loadImage("/Image/main/groundFg.png");
			groundPoint = loadImage("/Image/main/groundPoint.png");
			soilTitle = loadImage("/Image/main/soilTitle.png");
			pointImage = loadImage("/Image/main/point.png");
			textImages = new Image[6];

			for(int i = 0; i < textImages.length; ++i) {
				textImages[i] = loadImage(new StringBuffer("/Image/main/ground").append(i).append(".png").toString());
			}

			groundText = loadImage("/Image/main/groundText.png");
			titleImage = loadImage("/Image/main/groundTitle.png");
			Image[] menuImages = new Image[6];
			groundMenu = new SelectMenu(menuImages, 3, 3, 1, 6);
			if(gameType == 0) {
				groundMenu.level = attempts;
				groundMenu.keepOpen = false;
			}
			break;
		}
		case 70: {
			helpIcon = loadImage("/Image/main/help.png");
			soilTitle = loadImage("/Image/main/soilTitle.png");
			flagImages = new Image[12];

			for(int i = 0; i < flagImages.length; ++i) {
				flagImages[i] = loadImage(new StringBuffer("/Image/flag/Q0").append(i + 1).append(".png").toString());
			}

			titleImage = loadImage("/Image/main/soil.png");
			soilFg = loadImage("/Image/main/soilFg.png");
			barImage = loadImage("/Image/main/bar.png");
			Image[] menuImages = new Image[12];
			// Twelve flags in a 3 by 4 grid; paint places cell i at column i % 4 and row i / 4.
			flagMenu = new SelectMenu(menuImages, 3, 3, 3, 4);
			flagMenu.compact = true;
			break;
		}
		case 71: {
			helpIcon = loadImage("/Image/main/help.png");
			soilTitle = loadImage("/Image/main/soilTitle.png");
			titleImage = loadImage("/Image/main/itemTitle.png");
			itemFg = loadImage("/Image/main/itemFg.png");
			pointImage = loadImage("/Image/main/point.png");
			barImage = loadImage("/Image/main/bar.png");
			Image[] menuImages = new Image[4];
			itemMenu = new SelectMenu(menuImages, 3, 3, 4, 1);
			break;
		}
		case 100: {
			sprintScene = new RunnerGame();
			int[] order = new int[]{0, 1, 2, 3};
			// Puts flagIndex % 4 at index 2 of the shuffled order before the scene loads.
			shuffleAndPlace(order, flagIndex % 4);
			sprintScene.loadLevel(trackTiles, order);
			break;
		}
		case 102: {
			swimScene = new SwimGame();
			int[] order = new int[]{0, 1, 2, 3};
			shuffleAndPlace(order, flagIndex % 4);
			swimScene.load(order);
			break;
		}
		case 103:
			javelinScene = new GameScreen();
			javelinScene.loadLevel(flagIndex % 4);
			break;
		case 105:
			itemScene = new ItemScene();
			itemScene.init(flagIndex % 4);
			break;
		default:
			break;
		}

		loaded = true;
	}

	/**
	 * Loads the listed resource ids into the cache; drawSprite depends on this having run for
	 * every part image.
	 */
	public static void preloadResources(int[] indices) {
		for(int i = 0; i < indices.length; ++i) {
			getResource(indices[i]);
		}

	}

	/**
	 * Empties every slot, so sprites reload from their files on next use.
	 */
	private static void clearResourceCache() {
		for(int i = 0; i < resourceCache.length; ++i) {
			resourceCache[i] = null;
		}

	}

	/**
	 * Any exception during drawing is swallowed, so a missing image ends that frame's drawing
	 * quietly.
	 */
	public final void paint(Graphics g) {
		if(screenState != -1) {
			try {
				g.setFont(font);
				int i;
				switch(screenState) {
				case 20:
					g.drawImage(scoreHelp, 0, 0, 20);
					drawClipped(g, scoreItemFg, (screenWidth - scoreItemFg.getWidth()) / 2, 10, 0, levelIndex * 22, 73, 22);
					g.drawImage(pointImage, screenWidth - 15, 17, 20);
					drawImageDirect(g, pointImage, 4, 17);

					for(i = 0; i < 3; ++i) {
						drawClipped(g, scoreTitle, scoreX[i] + 20, 45, 0, i * 15, 31, 15);
					}

					drawScoreTable(g, newRank, nameCursor, 0);
					if(enteringName) {
						drawClipped(g, selectImage, 0, screenHeight - 24, 0, 0, 20, 20);
					}

					drawClipped(g, selectImage, screenWidth - 20, screenHeight - 24, 20, 0, 20, 20);
					break;
				case 50:
					g.setColor(0xFFFFFF);
					g.fillRect(0, 0, screenWidth, screenHeight);
					if(splashImage == null) {
						return;
					}

					// The splash image holds two pieces stacked: the top 140 rows for phase 0 and
					// the next 45 rows after.
					i = (screenWidth - splashImage.getWidth() >> 1);
					if(introPhase == 0) {
						drawClipped(g, splashImage, i, screenHeight - 140 >> 1, 0, 0, 150, 140);
					} else {
						drawClipped(g, splashImage, i, screenHeight - 45 >> 1, 0, 140, 150, 45);
					}
					break;
				case 51:
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(mainBg, 0, 0, 20);
					// Intro timeline in paint calls: frames 0 to 4 drop the title 18 px each; 5 to
					// 16 slide the bars in at 20 px per frame, offset by 40 and 100 px and clamped
					// at barX; 17 to 20 show the menu with blinking text, then switch to state 52.
					// At frame 10 the first bar is at 240 - 100 = 140.
					if(frameCount < 5) {
						g.drawImage(mainFg, (screenWidth - mainFg.getWidth()) / 2, -mainFg.getHeight() + frameCount * 18, 20);
					} else if(frameCount < 17) {
						g.drawImage(mainFg, (screenWidth - mainFg.getWidth()) / 2, -mainFg.getHeight() + 92, 20);
						i = screenWidth - (frameCount - 5) * 20;
						if(i <= barX[0]) {
							i = barX[0];
						}

						g.drawImage(mainBar, i, 176, 20);
						i = screenWidth - (frameCount - 5) * 20 + 40;
						if(i <= barX[1]) {
							i = barX[1];
						}

						g.drawImage(mainBar, i, 207, 20);
						i = screenWidth - (frameCount - 5) * 20 + 100;
						if(i <= barX[2]) {
							i = barX[2];
						}

						g.drawImage(mainBar, i, 238, 20);
					} else if(frameCount < 21) {
						g.drawImage(mainFg, (screenWidth - mainFg.getWidth()) / 2, -mainFg.getHeight() + 92, 20);
						g.drawImage(mainBar, barX[0], 176, 20);
						g.drawImage(mainBar, barX[1], 207, 20);
						g.drawImage(mainBar, barX[2], 238, 20);
						// The neighbours of the selected entry wrap around the list ends.
						i = mainMenu.getSelected() - 1;
						int next = mainMenu.getSelected() + 1;
						if(i < 0) {
							i = mainMenu.count - 1;
						}

						if(next > mainMenu.count - 1) {
							next = 0;
						}

						drawClipped(g, textImages[1], barX[0] + 10, 179, 0, i * 20, 91, 20);
						drawClipped(g, textImages[0], barX[1] + 19, 210, 0, mainMenu.getSelected() * 20, 91, 20);
						drawClipped(g, textImages[1], barX[2] + 20, 241, 0, next * 20, 91, 20);
						if(frameCount % 2 == 0) {
							drawClipped(g, textImages[2], barX[0] + 10, 179, 0, 40, 91, 20);
							drawClipped(g, textImages[2], barX[1] + 19, 210, 0, 0, 91, 20);
							drawClipped(g, textImages[2], barX[2] + 20, 241, 0, 20, 91, 20);
						}

						drawClipped(g, pointImage, barX[0] + 46, 160, 15, 0, 15, 11);
						drawClipped(g, pointImage, barX[0] + 46, 272, 0, 0, 15, 11);
						if(frameCount == 20) {
							screenState = 52;
						}
					}

					++frameCount;
					break;
				case 52: {
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(mainBg, 0, 0, 20);
					g.drawImage(mainFg, (screenWidth - mainFg.getWidth()) / 2, -mainFg.getHeight() + 92, 20);
					g.drawImage(mainBar, barX[0], 176, 20);
					g.drawImage(mainBar, barX[1], 207, 20);
					g.drawImage(mainBar, barX[2], 238, 20);
					i = mainMenu.getSelected() - 1;
					int next = mainMenu.getSelected() + 1;
					if(i < 0) {
						i = mainMenu.count - 1;
					}

					if(next > mainMenu.count - 1) {
						next = 0;
					}

					drawClipped(g, textImages[1], barX[0] + 10, 179, 0, i * 20, 91, 20);
					drawClipped(g, textImages[0], barX[1] + 19, 210, 0, mainMenu.getSelected() * 20, 91, 20);
					drawClipped(g, textImages[1], barX[2] + 20, 241, 0, next * 20, 91, 20);
					// The sound on/off mark follows entry 2 onto whichever bar is showing it.
					if(i == 2) {
						drawClipped(g, soundImages[1], 205, 179, 0, (soundOn ? 1 : 0) * 20, 21, 20);
					} else if(next == 2) {
						drawClipped(g, soundImages[1], 192, 241, 0, (soundOn ? 1 : 0) * 20, 21, 20);
					} else if(mainMenu.getSelected() == 2) {
						drawClipped(g, soundImages[0], 178, 210, 0, (soundOn ? 1 : 0) * 20, 21, 20);
					}

					drawClipped(g, pointImage, barX[0] + 46, 160, 15, 0, 15, 11);
					drawClipped(g, pointImage, barX[0] + 46, 272, 0, 0, 15, 11);
					break;
				}
				case 55:
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(helpImage, 0, 0, 20);
					dialogMenu.render(g);
					drawClipped(g, selectImage, screenWidth - 20, screenHeight - selectImage.getHeight() - 2, 20, 0, 20, 20);
					break;
				case 57:
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(soundIcon, (screenWidth - soundIcon.getWidth()) / 2, 70, 20);
					drawClipped(g, selectImage, 0, screenHeight - selectImage.getHeight() - 2, 0, 0, 20, 20);
					drawClipped(g, selectImage, screenWidth - 20, screenHeight - selectImage.getHeight() - 2, 40, 0, 20, 20);
					break;
				case 60:
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(loadingImage, 5, screenHeight - 60, 20);
					break;
				case 61:
				case 100:
				case 102:
				case 103:
				case 105:
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					if(sprintScene != null) {
						sprintScene.render(g);
					}

					if(javelinScene != null) {
						javelinScene.render(g);
					}

					if(itemScene != null) {
						itemScene.render(g);
					}

					if(swimScene != null) {
						swimScene.render(g);
					}

					// The system menu is drawn over the frozen scene.
					if(screenState == 61) {
						i = (screenWidth - systemText.getWidth()) / 2;
						g.drawImage(systemText, i, 50, 20);
						g.drawImage(pointImage, i, 55 + systemMenu.getSelected() * 22, 20);
						drawImageDirect(g, pointImage, i + systemText.getWidth() - 11, 55 + systemMenu.getSelected() * 22);
						drawClipped(g, selectImage, 0, screenHeight - selectImage.getHeight() - 2, 0, 0, 20, 20);
						drawClipped(g, selectImage, screenWidth - 20, screenHeight - selectImage.getHeight() - 2, 20, 0, 20, 20);
					}
					break;
				case 62:
					g.drawImage(resultHelp, 0, 0, 20);
					drawClipped(g, resultFg, (screenWidth - resultFg.getWidth()) / 2, 60, 0, levelIndex * 22, 73, 22);
					// flagIndex is used 0-based here, unlike the 1-based numbers in the tables.
					g.drawImage(flagImages[flagIndex], 30, 90, 20);
					drawDigits(g, timeImage, formatScore(finalScore), 80, 90, 9, 0);
					// Events 0 and 1 show the first unit cell at x 150; events 2 and 3 show the
					// second at x 140.
					if(levelIndex != 3 && levelIndex != 2) {
						drawClipped(g, unitImage, 150, 90, 0, 0, 15, 15);
					} else {
						drawClipped(g, unitImage, 140, 90, 15, 0, 15, 15);
					}

					drawClipped(g, selectImage, 0, screenHeight - 24, 0, 0, 20, 20);
					break;
				case 67: {
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(mainBg, 0, 0, 20);
					g.drawImage(mainFg, (screenWidth - mainFg.getWidth()) / 2, -mainFg.getHeight() + 92, 20);
					g.drawImage(mainBar, barX[0], 176, 20);
					g.drawImage(mainBar, barX[1], 207, 20);
					g.drawImage(mainBar, barX[2], 238, 20);
					i = gameTypeMenu.getSelected() - 1;
					int next = gameTypeMenu.getSelected() + 1;
					if(i < 0) {
						i = gameTypeMenu.count - 1;
					}

					if(next > gameTypeMenu.count - 1) {
						next = 0;
					}

					drawClipped(g, textImages[1], barX[0] + 10, 179, 0, i * 20, 91, 20);
					drawClipped(g, textImages[0], barX[1] + 19, 210, 0, gameTypeMenu.getSelected() * 20, 91, 20);
					drawClipped(g, textImages[1], barX[2] + 20, 241, 0, next * 20, 91, 20);
					drawClipped(g, selectImage, 0, screenHeight - 24, 0, 0, 20, 20);
					drawClipped(g, selectImage, screenWidth - 20, screenHeight - 24, 20, 0, 20, 20);
					break;
				}
				case 68:
					g.setColor(0xFFFFFF);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(pauseImage, (screenWidth - pauseImage.getWidth()) / 2, (screenHeight - pauseImage.getHeight()) / 2, 20);
					drawClipped(g, selectImage, screenWidth - 20, screenHeight - selectImage.getHeight() - 2, 20, 0, 20, 20);
					break;
				case 69:
					g.drawImage(helpIcon, 0, 0, 20);
					g.drawImage(soilTitle, 0, 0, 20);
					g.drawImage(titleImage, 5, 3, 20);
					g.drawImage(groundFg, 0, 24, 20);
					// The ground marker blinks, visible two of every three frames.
					if(frameCount % 3 < 2) {
						g.drawImage(groundPoint, groundPointX[groundMenu.getSelected()], groundPointY[groundMenu.getSelected()], 20);
					}

					drawClipped(g, groundText, 0, 27, 0, groundMenu.getSelected() * 15, 71, 15);
					g.drawImage(barImage, 0, screenHeight - barImage.getHeight(), 20);
					i = (screenWidth - textImages[0].getWidth()) / 2;
					g.setColor(0);
					// Black outer and inner lines around a yellow two-pixel band frame the
					// 80-pixel preview.
					g.drawRect(i - 4, screenHeight / 2 - 4, 87, 87);
					g.drawRect(i - 1, screenHeight / 2 - 1, 81, 81);
					g.setColor(0xFFFF00);
					g.drawRect(i - 3, screenHeight / 2 - 3, 85, 85);
					g.drawRect(i - 2, screenHeight / 2 - 2, 83, 83);
					g.drawImage(textImages[groundMenu.getSelected()], i, screenHeight / 2, 20);
					drawClipped(g, pointImage, i - 46, screenHeight / 2 + 30, 0, 0, 39, 26);
					drawClipped(g, pointImage, i + textImages[0].getWidth() + 7, screenHeight / 2 + 30, 39, 0, 39, 26);
					drawClipped(g, selectImage, 0, screenHeight - 24, 0, 0, 20, 20);
					if(gameType != 0 || attempts == 0) {
						drawClipped(g, selectImage, screenWidth - 20, screenHeight - 24, 20, 0, 20, 20);
					}

					++frameCount;
					break;
				case 70:
					g.drawImage(helpIcon, 0, 0, 20);
					g.drawImage(soilTitle, 0, 0, 20);
					g.drawImage(titleImage, 5, 3, 20);
					g.drawImage(soilFg, 0, 24, 20);

					for(i = 0; i < 3; ++i) {
						for(int j = 0; j < 4; ++j) {
							g.drawImage(flagImages[i * 4 + j], 52 + j * 34, 193 + i * 19, 20);
						}
					}

					i = flagMenu.getSelected();
					g.setColor(0);
					// Outlines the grid cell of the selected flag, using the same 34 by 19 pitch
					// as the grid above.
					g.drawRect(50 + i % 4 * 34, 191 + i / 4 * 19, 33, 18);
					g.setColor(0xFFFF00);
					g.drawRect(51 + i % 4 * 34, 192 + i / 4 * 19, 31, 16);
					g.drawImage(barImage, 0, screenHeight - barImage.getHeight(), 20);
					drawClipped(g, selectImage, 0, screenHeight - 24, 0, 0, 20, 20);
					drawClipped(g, selectImage, screenWidth - 20, screenHeight - 24, 20, 0, 20, 20);
					break;
				case 71:
					g.drawImage(helpIcon, 0, 0, 20);
					g.drawImage(soilTitle, 0, 0, 20);
					g.drawImage(titleImage, 5, 3, 20);
					i = (screenWidth - itemFg.getWidth()) / 2;

					for(int j = 0; j < 4; ++j) {
						drawClipped(g, itemFg, i, 50 + j * 28, 0, j * 22, 73, 22);
					}

					drawClipped(g, pointImage, i - 41, 45 + 28 * itemMenu.getSelected(), 0, 0, 39, 26);
					drawClipped(g, pointImage, i + itemFg.getWidth() + 2, 45 + 28 * itemMenu.getSelected(), 39, 0, 39, 26);
					g.drawImage(barImage, 0, screenHeight - barImage.getHeight(), 20);
					drawClipped(g, selectImage, 0, screenHeight - 24, 0, 0, 20, 20);
					drawClipped(g, selectImage, screenWidth - 20, screenHeight - 24, 20, 0, 20, 20);
					break;
				case 76:
					settings.render(g);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Shows only srcW by srcH pixels from (srcX, srcY) of the image at (destX, destY) by clipping
	 * and shifting: source (20, 0) at (220, 296) draws the image at (200, 296). The clip is reset
	 * to the full screen, not restored.
	 */
	public static void drawClipped(Graphics g, Image image, int destX, int destY, int srcX, int srcY, int srcW, int srcH) {
		g.setClip(destX, destY, srcW, srcH);
		g.drawImage(image, destX - srcX, destY - srcY, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
}
