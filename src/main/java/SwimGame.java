/*
 * Runs a four-lane swimming race in which lane 2 is the player and the other three lanes are
 * computer swimmers. load must run first: it loads the images, builds the swimmers and the turn
 * prompt, and calls resetRace. After that, update advances all swimmers and the static phase,
 * render draws the frame, onKey takes input and clearKeys re-arms it. The phase moves through 20
 * (wait), 21 (start text), 22 (race), 23 (early start, then restart) and 25 (results delay).
 * scrollX, trackLength and nextRank are shared by the player path and the opponent path.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SwimGame {
   /**
    * Race phase read and changed by update, render, onKey and updatePlayer; the values used are
    * 20, 21, 22, 23 and 25.
    */
   public static byte phase;
   public static Random random = new Random();
   public Image[] backgrounds;
   public Image uiBackground;
   public Image flagImage;
   public Image timeDigits;
   public Image[] buoyImages;
   public Image startText;
   public Image upImage;
   /**
    * Indices into backgrounds, drawn left to right; their summed widths minus the screen width
    * give trackLength, the largest scroll.
    */
   public int[] backgroundTiles;
   /**
    * Indices into buoyImages, so the rope has the image-0 buoy at each end and image 1 between
    * them.
    */
   public int[] buoyPattern;
   /**
    * Camera offset subtracted from every world-space draw; kept within 0..trackLength during the
    * race.
    */
   public int scrollX;
   public int trackLength;
   /**
    * Per-phase counter: update counts it in phases 20 and 25, but in phase 21 only render
    * increments it while update reads it.
    */
   public int ticks;
   /**
    * 0 asks for a left press and 1 for a right press.
    */
   public int turnSide;
   /**
    * Steps by 10 per race update, so ten updates make one displayed second.
    */
   public int hundredths;
   public int seconds;
   public boolean leftPressed;
   public boolean rightPressed;
   public boolean showPrompt;
   public boolean showMiss;
   public AnimState player;
   public AnimState prompt;
   public AnimState missMark;
   public AnimState[] swimmers;
   /**
    * Rank handed to the next swimmer that reaches the finish, starting at 1.
    */
   public int nextRank;

   public SwimGame() {
      this.backgroundTiles = new int[] {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
      this.buoyPattern = new int[] {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};
   }

   private void resetRace() {
      for(int i = 0; i < 4; ++i) {
         // Each lane starts 7 pixels further left and 27 lower; lane 0 starts at x 42, y 147, and
         // lane 3 at x 21, y 228.
         this.swimmers[i].drawX = 42 - i * 7;
         this.swimmers[i].screenY = 67 + i * 27 + 80;
         this.swimmers[i].trackX = 0;
         // Gives 5..14 updates of delay before an opponent leaves the block.
         this.swimmers[i].startDelay = Math.abs(random.nextInt() % 10) + 5;
         if(i == 2) {
            this.swimmers[2].viewX = 28;
         }

         setState(this.swimmers[i], 0);
      }

      this.nextRank = 1;
      this.seconds = 0;
      this.showMiss = false;
      this.showPrompt = false;
      this.hundredths = 0;
      this.ticks = 0;
      this.scrollX = 0;
      // -1 matches neither side in onKey, so keys do nothing until the first turn prompt is
      // chosen.
      this.turnSide = -1;
      phase = 20;
   }

   public final void render(final Graphics g) {
      int x = 0;
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

      for(int i = 0; i < this.backgroundTiles.length; ++i) {
         // Anchor 20 is TOP|LEFT in MIDP Graphics, so tiles are laid edge to edge from x 0,
         // shifted by scrollX.
         g.drawImage(this.backgrounds[this.backgroundTiles[i]], x - this.scrollX, 80, 20);
         g.drawImage(this.upImage, x - this.scrollX, 0, 20);
         x += this.backgrounds[this.backgroundTiles[i]].getWidth();
      }

      int buoyX = 0;

      for(int i = 0; i < this.buoyPattern.length; ++i) {
         // The far buoy rope starts 54 pixels in and moves with the scroll like the tiles.
         g.drawImage(this.buoyImages[this.buoyPattern[i]], 54 + buoyX - this.scrollX, 152, 20);
         buoyX += this.buoyImages[this.buoyPattern[i]].getWidth();
      }

      int[] depths = new int[this.swimmers.length];
      int[] order = new int[this.swimmers.length];

      for(int i = 0; i < depths.length; ++i) {
         depths[i] = this.swimmers[i].screenY;
         order[i] = i;
      }

      // selection sort of the lanes by vertical position
      for(int i = 1; i < depths.length - 1; ++i) {
         int minDepth = depths[i];
         int minLane = order[i];
         int minIndex = i;

         for(int j = i + 1; j < depths.length; ++j) {
            if(depths[j] < minDepth) {
               minDepth = depths[j];
               minLane = order[j];
               minIndex = j;
            }
         }

         depths[minIndex] = depths[i];
         depths[i] = minDepth;
         order[minIndex] = order[i];
         order[i] = minLane;
      }

      // Running x offset of the rope in each lane, kept apart so every lane's rope is laid out
      // independently.
      int[] laneBuoyX = new int[4];

      for(int i = 0; i < order.length; ++i) {
         // Each lane's rope is drawn right after its swimmer, so the rope appears over that
         // swimmer and under the lanes drawn later.
         MainCanvas.drawAnimation(g, this.swimmers[i], this.swimmers[i].drawX - this.scrollX, this.swimmers[i].screenY);

         for(int j = 0; j < this.buoyPattern.length; ++j) {
            // Each lane's rope sits 5 pixels further left and 24 lower, matching the slant of the
            // starting positions.
            g.drawImage(this.buoyImages[this.buoyPattern[j]], 49 - i * 5 + laneBuoyX[i] - this.scrollX, 184 + i * 24, 20);
            laneBuoyX[i] += this.buoyImages[this.buoyPattern[j]].getWidth();
         }
      }

      // Here x is the total strip width, so image 3 is placed with its right edge at the end of
      // the track.
      g.drawImage(this.backgrounds[3], x - this.scrollX - this.backgrounds[3].getWidth(), 80, 20);
      int uiY = MainCanvas.screenHeight - this.uiBackground.getHeight();
      g.drawImage(this.uiBackground, 0, uiY, 20);
      // The time shown is the race clock kept by tickClock.
      MainCanvas.drawDigits(g, this.timeDigits, MainCanvas.formatTime(this.seconds, this.hundredths), 137, uiY + 35, 9, 0);
      g.drawImage(this.flagImage, 45, uiY + 37, 20);
      if(this.showPrompt) {
         MainCanvas.drawAnimation(g, this.prompt, this.prompt.drawX, this.prompt.screenY);
      }

      if(this.showMiss) {
         MainCanvas.drawAnimation(g, this.missMark, this.missMark.drawX, this.missMark.screenY);
      }

      if(phase == 21) {
         if(this.ticks < 10) {
            // startText holds three 49x17 frames stacked vertically. Frame 0 shows for ticks below
            // 10, frame 1 on ticks 14 and 15, and nothing in between.
            MainCanvas.drawClipped(g, this.startText, (MainCanvas.screenWidth - this.startText.getWidth()) / 2, 60, 0, 0, 49, 17);
         } else {
            if(this.ticks > 13 && this.ticks < 16) {
               MainCanvas.drawClipped(g, this.startText, (MainCanvas.screenWidth - this.startText.getWidth()) / 2, 60, 0, 17, 49, 17);
            }
         }

         // Because render advances ticks here, the length of phase 21 depends on how often render
         // is called.
         ++this.ticks;
      }

      if(phase == 23) {
         // The third frame is shown during the early-start sequence of phase 23.
         MainCanvas.drawClipped(g, this.startText, (MainCanvas.screenWidth - this.startText.getWidth()) / 2, 60, 0, 34, 49, 17);
      }

   }

   /**
    * Only acts during the race. clearKeys clears both flags, so per cycle only the first of left
    * or right counts.
    */
   public final void onKey(final int key) {
      if(phase == 22) {
         switch(key) {
         case '4':
         case -3:
            if(this.rightPressed) {
               return;
            }

            // A repeat left press is ignored while the prompt is still playing its left-hit state.
            if(this.prompt.state == 1) {
               return;
            }

            this.leftPressed = true;
            // A press on the asked side sets speed 6 and plays the hit state. A press on the other
            // side shows the miss mark at that edge and drops the speed to 4.
            if(this.turnSide == 0) {
               this.player.offsetX = 6;
               setState(this.prompt, 1);
            } else if(this.turnSide == 1) {
               this.missMark.drawX = 10;
               this.showMiss = true;
               this.player.offsetX = 4;
               setState(this.missMark, 6);
            }

            return;
         case '6':
         case -4:
            if(this.leftPressed) {
               return;
            }

            // A repeat right press is ignored while the prompt plays its right-hit state.
            if(this.prompt.state == 3) {
               return;
            }

            this.rightPressed = true;
            if(this.turnSide == 1) {
               this.player.offsetX = 6;
               setState(this.prompt, 3);
            } else if(this.turnSide == 0) {
               this.missMark.drawX = 230;
               this.showMiss = true;
               this.player.offsetX = 4;
               setState(this.missMark, 6);
            }

            return;
         default:
            return;
         }
      }
   }

   private void tickClock() {
      // The clock stops once the player has finished, so the shown time is the player's result.
      if(this.player.state == 12) {
         return;
      } else {
         this.hundredths += 10;
         if(this.hundredths >= 100) {
            ++this.seconds;
            this.hundredths = 0;
         }

      }
   }

   // moves the player's view position until it reaches the scroll margin
   private boolean atScrollEdge() {
      // The player's view position moves toward the screen centre until it is within 20 pixels of
      // it; after that the method returns true and callers move scrollX instead. Outbound on a
      // 240-wide screen, the view moves up to 100; on the way back it moves down to 140.
      if(this.player.state < 7) {
         if(this.player.viewX >= MainCanvas.screenWidth / 2 - 20) {
            return true;
         }

         this.player.viewX += this.player.offsetX;
      } else {
         if(this.player.viewX <= MainCanvas.screenWidth / 2 + 20) {
            return true;
         }

         this.player.viewX -= this.player.offsetX;
      }

      return false;
   }

   public final void update() {
      // Opponents move before the player; index 2 is skipped because updatePlayer drives it.
      for(int i = 0; i < 4; ++i) {
         if(i != 2) {
            this.updateOpponent(this.swimmers[i]);
         }
      }

      this.updatePlayer();
      switch(phase) {
      case 20:
         // ticks is tested before it is incremented, so phase 21 begins on the 22nd update of
         // phase 20.
         if(this.ticks++ > 20) {
            this.ticks = 0;
            phase = 21;
            return;
         }
         break;
      case 21:
         // During the first 15 render ticks, every swimmer is held in the ready state.
         if(this.ticks < 15) {
            for(int i = 0; i < this.swimmers.length; ++i) {
               if(this.swimmers[i].state != 1) {
                  setState(this.swimmers[i], 1);
               }
            }

            return;
         }

         phase = 22;
         return;
      case 22:
         this.tickClock();
         // If the player is still on the block after four seconds of race time, a left press is
         // forced so the player starts.
         if(this.seconds >= 4 && this.player.state == 1) {
            this.leftPressed = true;
         }

         if(this.prompt.atEnd) {
            // A prompt that ends in its waiting state 0 or 2 was not answered, so speed drops to
            // 4. A prompt that ends in a hit state 1 or 3 is replaced by a new random side, placed
            // at x 10 for left or x 226 for right.
            switch(this.prompt.state) {
            case 0:
            case 2:
               this.player.offsetX = 4;
               break;
            case 1:
            case 3:
               this.turnSide = Math.abs(random.nextInt()) % 2;
               setState(this.prompt, this.turnSide * 2);
               this.prompt.drawX = this.turnSide * 216 + 10;
               break;
            default:
               break;
            }
         }

         if(this.missMark.atEnd && this.showMiss) {
            this.showMiss = false;
         }

         if(this.scrollX >= this.trackLength) {
            this.scrollX = this.trackLength;
         }

         if(this.scrollX <= 0) {
            this.scrollX = 0;
         }

         int finished = 0;

         for(int i = 0; i < 4; ++i) {
            if(this.swimmers[i].state == 12) {
               ++finished;
            }
         }

         // Once all four swimmers are finished, the winner gets state 10 and the third-placed
         // swimmer gets state 11 before the results delay.
         if(finished >= 4) {
            for(int i = 0; i < 4; ++i) {
               if(this.swimmers[i].rank == 1) {
                  setState(this.swimmers[i], 10);
               } else if(this.swimmers[i].rank == 3) {
                  setState(this.swimmers[i], 11);
               }
            }

            this.ticks = 0;
            phase = 25;
            return;
         }
         break;
      case 23:
         // In the early-start phase the player slides right 15 pixels per update until it is 80
         // pixels past the screen edge, and then the race restarts.
         if(this.player.drawX < MainCanvas.screenWidth + 80) {
            this.player.drawX += 15;
            return;
         }

         this.resetRace();
         break;
      case 25:
         // After 22 updates in phase 25 the result screen is shown.
         if(this.ticks++ > 20) {
            MainCanvas.showResultScreen();
            return;
         }
         break;
      default:
         break;
      }

   }

   private void updateOpponent(final AnimState swimmer) {
      switch(swimmer.state) {
      case 1:
         // The delay counts down in every update in state 1, including phase 21, so it may already
         // be spent when the race starts. The dive begins at speed 13.
         if(phase == 22 && swimmer.startDelay <= 0) {
            setState(swimmer, 2);
            swimmer.offsetX = 13;
         }

         --swimmer.startDelay;
         return;
      case 2:
         swimmer.trackX += swimmer.offsetX;
         swimmer.drawX += swimmer.offsetX;
         if(swimmer.atEnd) {
            setState(swimmer, 3);
            return;
         }
         break;
      case 3:
         swimmer.trackX += swimmer.offsetX;
         // States 3 and 4 sink the swimmer 3 pixels per update and state 5 raises it 2, so the
         // dive ends 4 pixels below the start for each sink frame beyond the rise.
         swimmer.screenY += 3;
         swimmer.drawX += swimmer.offsetX;
         if(swimmer.atEnd) {
            setState(swimmer, 4);
            return;
         }
         break;
      case 4:
         swimmer.trackX += swimmer.offsetX;
         swimmer.screenY += 3;
         swimmer.drawX += swimmer.offsetX;
         if(swimmer.atEnd) {
            setState(swimmer, 5);
            return;
         }
         break;
      case 5:
         swimmer.trackX += swimmer.offsetX;
         swimmer.screenY -= 2;
         swimmer.drawX += swimmer.offsetX;
         if(swimmer.atEnd) {
            swimmer.offsetX = 6;
            setState(swimmer, 6);
            return;
         }
         break;
      case 6:
         // The turn point is trackLength + 72 - lane*7; with trackLength 500, lane 0 turns at 572.
         // The value is clamped to that point before the turn starts.
         if(swimmer.trackX >= this.trackLength + 42 - swimmer.lane * 7 + 30) {
            swimmer.trackX = this.trackLength + 42 - swimmer.lane * 7 + 30;
            setState(swimmer, 7);
            return;
         }

         swimmer.trackX += swimmer.offsetX;
         swimmer.drawX += swimmer.offsetX;
         if(swimmer.atEnd) {
            // At the end of each stroke loop there is a speedChance percent chance of speed 6,
            // otherwise speed 4.
            if(Math.abs(random.nextInt() % 100) < swimmer.speedChance) {
               swimmer.offsetX = 6;
               return;
            }

            swimmer.offsetX = 4;
            return;
         }
         break;
      case 7:
         if(swimmer.atEnd) {
            setState(swimmer, 8);
            return;
         }
         break;
      case 8:
         swimmer.trackX -= swimmer.offsetX;
         swimmer.drawX -= swimmer.offsetX;
         if(swimmer.atEnd) {
            setState(swimmer, 9);
            return;
         }
         break;
      case 9:
         // The finish is the start position plus 30, for example x 72 in lane 0. Only the first
         // arrival takes a rank, so the rank is never reassigned.
         if(swimmer.drawX <= 42 - swimmer.lane * 7 + 30) {
            if(swimmer.rank == -1) {
               swimmer.rank = this.nextRank;
               ++this.nextRank;
            }

            swimmer.drawX = 42 - swimmer.lane * 7 + 30;
            setState(swimmer, 12);
            return;
         }

         swimmer.trackX -= swimmer.offsetX;
         swimmer.drawX -= swimmer.offsetX;
         if(swimmer.atEnd) {
            if(Math.abs(random.nextInt() % 100) < swimmer.speedChance) {
               swimmer.offsetX = 6;
               return;
            }

            swimmer.offsetX = 4;
         }
         break;
      default:
         break;
      }

   }

   public final void load(int[] swimmerTypes) {
      this.backgrounds = new Image[4];

      for(int i = 0; i < this.backgrounds.length; ++i) {
         this.backgrounds[i] = MainCanvas.loadImage("/Image/swim/runBg" + i + ".png");
      }

      this.uiBackground = MainCanvas.loadImage("/Image/run/UiBg.png");
      // Flag files are numbered from 1, so flagIndex 0 loads Q01.
      this.flagImage = MainCanvas.loadImage("/Image/flag/Q0" + (MainCanvas.flagIndex + 1) + ".png");
      this.timeDigits = MainCanvas.loadImage("/Image/time.png");
      this.startText = MainCanvas.loadImage("/Image/startText.png");
      this.upImage = MainCanvas.loadImage("/Image/UP.png");
      this.buoyImages = new Image[2];
      this.buoyImages[0] = MainCanvas.loadImage("/Image/swim/redBuoy.png");
      this.buoyImages[1] = MainCanvas.loadImage("/Image/swim/yellowBuoy.png");
      this.swimmers = new AnimState[4];

      for(int i = 0; i < this.swimmers.length; ++i) {
         if(i == 2) {
            // The player is kept both in player and in swimmers[2], so the shared render, finish
            // and sort loops include it.
            this.player = createSwimmer(swimmerTypes[2], 2);
            this.swimmers[2] = this.player;
         } else {
            this.swimmers[i] = createSwimmer(swimmerTypes[i], i);
         }
      }

      for(int i = 0; i < this.backgroundTiles.length; ++i) {
         this.trackLength += this.backgrounds[this.backgroundTiles[i]].getWidth();
      }

      // Subtracting the screen width makes trackLength the scroll at which the last tile's right
      // edge meets the screen edge.
      this.trackLength -= MainCanvas.screenWidth;
      this.prompt = new AnimState();
      // The prompt and the miss mark use the same resources and differ only by state: prompt
      // states 0 to 3 and miss state 6.
      this.prompt.resourceIds = new int[] {6, 7};
      MainCanvas.preloadResources(this.prompt.resourceIds);
      this.prompt.screenY = 80;
      this.showPrompt = false;
      setState(this.prompt, 0);
      this.missMark = new AnimState();
      this.missMark.resourceIds = new int[] {6, 7};
      MainCanvas.preloadResources(this.missMark.resourceIds);
      this.missMark.screenY = 80;
      this.resetRace();
   }

   private static AnimState createSwimmer(int type, int lane) {
      AnimState swimmer = new AnimState();
      swimmer.lane = lane;
      // The type picks the middle resource and the speed chance; type 1, for example, gets speed 6
      // on 40 percent of stroke loops.
      switch(type) {
      case 0:
         swimmer.resourceIds = new int[] {24, 25, 29};
         swimmer.speedChance = 50;
         break;
      case 1:
         swimmer.resourceIds = new int[] {24, 26, 29};
         swimmer.speedChance = 40;
         break;
      case 2:
         swimmer.resourceIds = new int[] {24, 27, 29};
         swimmer.speedChance = 45;
         break;
      case 3:
         swimmer.resourceIds = new int[] {24, 28, 29};
         swimmer.speedChance = 45;
      }

      MainCanvas.preloadResources(swimmer.resourceIds);
      return swimmer;
   }

   private static void setState(final AnimState swimmer, final int state) {
      MainCanvas.setAnimState(swimmer, state);
   }

   public final void releaseImages() {
      // render uses these images, so load must run again before the next render.
      this.backgrounds = null;
      this.uiBackground = null;
      this.flagImage = null;
      this.timeDigits = null;
      this.buoyImages = null;
      this.startText = null;
      System.gc();
   }

   public final void clearKeys() {
      this.rightPressed = false;
      this.leftPressed = false;
   }

   /**
    * Drives the player with the same state numbers as updateOpponent. Speed is set by input and
    * prompts instead of at random, and movement feeds scrollX through atScrollEdge.
    */
   private void updatePlayer() {
      switch(this.player.state) {
      case 1:
         if(this.leftPressed || this.rightPressed) {
            // A press that reaches the ready state during phase 21 is an early start and sends the
            // race to phase 23. The dive animation then plays, but it moves only in phase 22.
            if(phase == 21) {
               phase = 23;
            }

            this.leftPressed = false;
            this.rightPressed = false;
            this.player.offsetX = 13;
            setState(this.player, 2);
            return;
         }
         break;
      case 2:
         if(this.player.atEnd) {
            setState(this.player, 3);
         }

         if(phase == 22) {
            // Forward motion goes into the world position and, through atScrollEdge, into either
            // the view or the camera scroll.
            this.player.trackX += this.player.offsetX;
            this.player.drawX += this.player.offsetX;
            if(this.atScrollEdge()) {
               this.scrollX += this.player.offsetX;
               return;
            }
         }
         break;
      case 3:
         this.player.screenY += 3;
         if(this.player.atEnd) {
            setState(this.player, 4);
         }

         if(phase == 22) {
            this.player.trackX += this.player.offsetX;
            this.player.drawX += this.player.offsetX;
            if(this.atScrollEdge()) {
               this.scrollX += this.player.offsetX;
               return;
            }
         }
         break;
      case 4:
         this.player.screenY += 3;
         if(this.player.atEnd) {
            setState(this.player, 5);
         }

         if(phase == 22) {
            this.player.trackX += this.player.offsetX;
            this.player.drawX += this.player.offsetX;
            if(this.atScrollEdge()) {
               this.scrollX += this.player.offsetX;
               return;
            }
         }
         break;
      case 5:
         this.player.screenY -= 2;
         if(phase == 22) {
            // Here the scroll check comes before the move, unlike states 2 to 4.
            if(this.atScrollEdge()) {
               this.scrollX += this.player.offsetX;
            }

            this.player.trackX += this.player.offsetX;
            this.player.drawX += this.player.offsetX;
            if(this.player.atEnd) {
               // Surfacing sets cruising speed 6 and shows the first turn prompt on a random side.
               // This is the point where key presses start to matter.
               this.player.offsetX = 6;
               this.turnSide = Math.abs(random.nextInt()) % 2;
               setState(this.prompt, this.turnSide * 2);
               this.prompt.drawX = this.turnSide * 216 + 10;
               this.showPrompt = true;
               setState(this.player, 6);
            }
            return;
         }
         break;
      case 6:
         // The player turns at trackLength + 122 - lane*7, which is 50 pixels beyond the
         // opponents' turn point.
         if(this.player.trackX < this.trackLength + 42 - this.player.lane * 7 + 80) {
            this.player.trackX += this.player.offsetX;
            this.player.drawX += this.player.offsetX;
            if(this.atScrollEdge()) {
               this.scrollX += this.player.offsetX;
               return;
            }
         } else {
            this.player.trackX = this.trackLength + 42 - this.player.lane * 7 + 80;
            setState(this.player, 7);
         }
         break;
      case 7:
         if(this.player.atEnd) {
            setState(this.player, 8);
            return;
         }
         break;
      case 8:
         this.player.trackX -= this.player.offsetX;
         this.player.drawX -= this.player.offsetX;
         if(this.atScrollEdge()) {
            // On the way back, scrolling reverses once the view is within 20 pixels of the centre.
            this.scrollX -= this.player.offsetX;
         }

         if(this.player.atEnd) {
            setState(this.player, 9);
            return;
         }
         break;
      case 9:
         // The player finishes at the same x as an opponent in that lane, 72 - 14 = 58 for lane 2.
         // The prompt and miss mark are hidden because input no longer applies.
         if(this.player.drawX <= 42 - this.player.lane * 7 + 30) {
            if(this.player.rank == -1) {
               this.player.rank = this.nextRank;
               ++this.nextRank;
            }

            this.showPrompt = false;
            this.showMiss = false;
            this.player.drawX = 42 - this.player.lane * 7 + 30;
            setState(this.player, 12);
            return;
         }

         this.player.trackX -= this.player.offsetX;
         this.player.drawX -= this.player.offsetX;
         if(this.atScrollEdge()) {
            this.scrollX -= this.player.offsetX;
            return;
         }
      }

   }
}
