/*
 * Runs a four-lane sprint minigame drawn on a MIDP canvas. loadLevel loads the images and builds
 * the runner AnimStates, and must run first. After that, each frame the caller runs update to
 * advance the phase held in state, render to draw it, and onKey and clearKeys to pass in input.
 * Lane 2 is the player, who keeps speed by pressing the side the prompt shows; the other three
 * lanes race on their own with randomly rolled speeds. A key press during the countdown leads to a
 * fail phase that ends in reset, and release drops the loaded images.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RunnerGame {

    /**
     * Lane y is 169 + lane * 18, so 169, 187, 205 and 223; runners start near x -30, left of the
     * screen.
     */
    private static final int LANE_BASE_Y = 169;
    private static final int LANE_STEP = 18;
    private static final int LANE_OFFSCREEN = -30;

    /**
     * Game phases stored in state; their numeric order matters because onKey ignores keys in any
     * phase above ST_SHOOT_RUNNING, which covers the fail phase and all three finish phases.
     */
    private static final byte ST_SHOOT_START = 20;
    private static final byte ST_SHOOT_COUNTDOWN = 21;
    private static final byte ST_SHOOT_RUNNING = 22;
    private static final byte ST_SHOOT_FAIL = 23;
    private static final byte ST_SHOOT_FINISH = 24;
    private static final byte ST_FINISH_OVERSHOOT = 25;
    private static final byte ST_FINISH_SETTLE = 26;

    /**
     * Animation state ids passed to MainCanvas.setAnimState; these are separate from the game
     * phases above.
     */
    private static final int STATE_RUNNING = 2;
    private static final int STATE_RUNNING_IN_RACE = 3;
    private static final int STATE_MISS = 6;
    private static final int STATE_RUNNER_SETTLE = 9;

    /**
     * Countdown timer window in which render draws the second startText strip; with these strict
     * bounds only timer 26 qualifies.
     */
    private static final int FAIL_FLASH_END = 27;
    private static final int FAIL_FLASH_START = 25;

    private static final int NO_FINISH_ORDER = -1;

    public byte state;
    public Random random = new Random();

    public Image[] bgImages;
    public Image uiBackground;
    public Image flagImage;
    public Image timeImage;
    public Image startText;
    public Image upImage;

    /**
     * Indices into bgImages in left-to-right track order; both trackWidth and render follow this
     * order.
     */
    public int[] bgOrder;

    /**
     * Camera offset in track pixels, subtracted from runner x when drawing, and capped at
     * trackWidth during the race.
     */
    public int scrollX;
    public int trackWidth;
    public int timer;
    /**
     * choice is the side the prompt asks for: 0 for left, 1 for right, and -1 after reset until
     * the countdown ends.
     */
    public int choice;
    /**
     * advanceScore adds 10 to subScore on each race frame and carries into score at 100, so score
     * counts blocks of ten frames.
     */
    public int subScore;
    public int score;

    /**
     * onKey sets these; while one is set, the other side's key is ignored until clearKeys or the
     * player's start clears both.
     */
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean showPrompt;
    public boolean showMiss;

    public AnimState mainRunner;
    public AnimState prompt;
    public AnimState missMark;
    public AnimState[] runners;

    /**
     * Next rank to hand out; reset sets it to 1, and each finisher takes it and increments it.
     */
    public int finishCount;

    /**
     * All four runners get x = -30 + (nextInt() % 10 + 5); since the remainder can be negative, x
     * falls in -34..-16. Each also gets a start delay of 5..14 frames in wait.
     */
    private void reset() {
        for (int i = 0; i < 4; i++) {
            runners[i].x = LANE_OFFSCREEN + (random.nextInt() % 10 + 5);
            runners[i].pos = 0;
            runners[i].wait = Math.abs(random.nextInt() % 10) + 5;
            setRunnerState(runners[i], 4);
        }
        finishCount = 1;
        score = 0;
        subScore = 0;
        showMiss = false;
        showPrompt = false;
        timer = 0;
        scrollX = 0;
        choice = -1;
        state = ST_SHOOT_START;
    }

    /**
     * update and render dereference runners, prompt and bgOrder, so this must run first; bgOrder
     * entries index the three background images and laneTypes needs four entries.
     */
    public final void loadLevel(int[] bgOrder, int[] laneTypes) {
        bgImages = new Image[3];
        for (int i = 0; i < bgImages.length; i++) {
            bgImages[i] = MainCanvas.loadImage("/Image/run/runBg" + i + ".png");
        }
        uiBackground = MainCanvas.loadImage("/Image/run/UiBg.png");
        flagImage = MainCanvas.loadImage("/Image/flag/Q0" + (MainCanvas.flagIndex + 1) + ".png");
        timeImage = MainCanvas.loadImage("/Image/time.png");
        startText = MainCanvas.loadImage("/Image/startText.png");
        upImage = MainCanvas.loadImage("/Image/UP.png");
        runners = new AnimState[4];
        for (int lane = 0; lane < 4; lane++) {
            if (lane == 2) {
                // The same object is stored as mainRunner and runners[2], so loops over runners
                // also move and animate the player.
                mainRunner = createRunner(laneTypes[2], 2);
                runners[2] = mainRunner;
            } else {
                runners[lane] = createRunner(laneTypes[lane], lane);
            }
        }
        this.bgOrder = bgOrder;
        // Total pixel width of the background strip; a runner has finished once its pos reaches
        // trackWidth - screenWidth.
        for (int i = 0; i < this.bgOrder.length; i++) {
            trackWidth += bgImages[this.bgOrder[i]].getWidth();
        }
        // prompt and missMark use the same resources and y 80; their x is set each time they are
        // shown.
        prompt = new AnimState();
        prompt.resourceIds = new int[]{6, 7};
        MainCanvas.preloadResources(prompt.resourceIds);
        prompt.y = 80;
        showPrompt = false;
        setRunnerState(prompt, 0);
        missMark = new AnimState();
        missMark.resourceIds = new int[]{6, 7};
        MainCanvas.preloadResources(missMark.resourceIds);
        missMark.y = 80;
        reset();
    }

    /**
     * type chooses the sprite resource and threshold, the percent chance that a CPU runner rolls
     * speed 18 rather than 10 (90 for type 0). Only updateRunner reads threshold.
     */
    private static AnimState createRunner(int type, int lane) {
        AnimState result = new AnimState();
        switch (type) {
            case 0:
                result.resourceIds = new int[]{0, 1, 5};
                result.threshold = 90;
                break;
            case 1:
                result.resourceIds = new int[]{0, 2, 5};
                result.threshold = 70;
                break;
            case 2:
                result.resourceIds = new int[]{0, 3, 5};
                result.threshold = 65;
                break;
            case 3:
                result.resourceIds = new int[]{0, 4, 5};
                result.threshold = 75;
                break;
        }
        MainCanvas.preloadResources(result.resourceIds);
        result.y = LANE_BASE_Y + lane * LANE_STEP;
        return result;
    }

    /**
     * Drops the references to images and animations before asking the VM to collect, so the memory
     * can be reclaimed once the game is over.
     */
    public final void release() {
        bgImages = null;
        uiBackground = null;
        flagImage = null;
        timeImage = null;
        startText = null;
        mainRunner = null;
        prompt = null;
        missMark = null;
        runners = null;
        System.gc();
    }

    /**
     * State 1 is the ready stance, 2 is the start animation and 3 is the running stride. Position
     * only advances during ST_SHOOT_RUNNING, and the camera follows once isHalfway returns true.
     */
    private void updateMainRunner() {
        switch (mainRunner.state) {
            case 1:
                // a key pressed before the start is a false start
                if (leftHeld || rightHeld) {
                    if (state == ST_SHOOT_COUNTDOWN) {
                        state = ST_SHOOT_FAIL;
                    }
                    leftHeld = false;
                    rightHeld = false;
                    setRunnerState(mainRunner, 2);
                }
                break;
            case STATE_RUNNING:
                // When the start animation finishes, the first stride moves 18 pixels during the
                // race and the runner switches to the stride state.
                if (mainRunner.atEnd) {
                    if (state == ST_SHOOT_RUNNING) {
                        mainRunner.speed = 18;
                        mainRunner.pos += mainRunner.speed;
                        mainRunner.x += mainRunner.speed;
                        if (isHalfway()) {
                            scrollX += mainRunner.speed;
                        }
                    }
                    setRunnerState(mainRunner, 3);
                    return;
                }
                break;
            case STATE_RUNNING_IN_RACE:
                if (state == ST_SHOOT_RUNNING) {
                    mainRunner.pos += mainRunner.speed;
                    mainRunner.x += mainRunner.speed;
                    if (isHalfway()) {
                        scrollX += mainRunner.speed;
                    }
                }
                break;
        }
    }

    private void updateRunner(AnimState runner) {
        switch (runner.state) {
            case 1:
                // wait counts down on every frame from reset onward, so by the race it may already
                // be zero or below, and the runner then starts on the first race frame.
                if (state == ST_SHOOT_RUNNING && runner.wait <= 0) {
                    setRunnerState(runner, 2);
                    runner.speed = 18;
                }
                runner.wait--;
                break;
            case STATE_RUNNING:
                runner.pos += runner.speed;
                // Simplifies to runner.x = mainRunner.x - mainRunner.pos + runner.pos, which
                // places the runner by its pos gap to the player. For example, a player at x 100
                // and pos 50 puts a runner at pos 18 at x 68.
                runner.x += mainRunner.x - runner.x - (mainRunner.pos - runner.pos);
                if (runner.atEnd) {
                    setRunnerState(runner, 3);
                    return;
                }
                break;
            case STATE_RUNNING_IN_RACE:
                runner.pos += runner.speed;
                runner.x += runner.speed;
                if (runner.pos >= trackWidth - MainCanvas.screenWidth && runner.rank == NO_FINISH_ORDER) {
                    runner.rank = finishCount;
                    finishCount++;
                }
                // atEnd marks the end of an animation cycle, so speed is re-chosen once per stride
                // cycle rather than every frame.
                if (runner.atEnd) {
                    // runners far behind the player catch up, otherwise speed is rolled
                    if (mainRunner.pos - runner.pos >= 60) {
                        runner.speed = 20;
                    } else {
                        int roll = Math.abs(random.nextInt() % 100);
                        if (roll < runner.threshold) {
                            runner.speed = 18;
                        } else {
                            runner.speed = 10;
                        }
                    }
                }
                break;
        }
    }

    /**
     * CPU lanes update before the player, and the phase logic below runs last, using the positions
     * they produced.
     */
    public final void update() {
        for (int i = 0; i < 4; i++) {
            if (i != 2) {
                updateRunner(runners[i]);
            }
        }
        updateMainRunner();
        boolean done;

        switch (state) {
            case ST_SHOOT_START:
                // Runners walk in at 3 px per frame to x = 60 + 5 * i (60, 65, 70, 75). Each then
                // stores x in travel, which isHalfway later uses, and holds state 9.
                for (int i = 0; i < runners.length; i++) {
                    if (runners[i].state != STATE_RUNNER_SETTLE) {
                        if (runners[i].x < i * 5 + 60) {
                            runners[i].x += 3;
                        } else {
                            runners[i].travel = runners[i].x;
                            setRunnerState(runners[i], STATE_RUNNER_SETTLE);
                        }
                    }
                }
                // The post-increment compares the old value, so this phase lasts 47 frames.
                if (timer++ > 45) {
                    timer = 0;
                    state = ST_SHOOT_COUNTDOWN;
                    return;
                }
                break;
            case ST_SHOOT_COUNTDOWN:
                // Frames 0..14 use state 0 and frames 15..26 use state 1; a key pressed in that
                // second window is a false start. On frame 27 the first prompt appears and the
                // race begins.
                if (timer < 15) {
                    for (int i = 0; i < runners.length; i++) {
                        if (runners[i].state != 0) {
                            setRunnerState(runners[i], 0);
                        }
                    }
                } else if (timer < 27) {
                    for (int i = 0; i < runners.length; i++) {
                        if (runners[i].state != 1) {
                            setRunnerState(runners[i], 1);
                        }
                    }
                } else {
                    choice = Math.abs(random.nextInt()) % 2;
                    setRunnerState(prompt, choice * 2);
                    // Prompt x is 10 for left and 226 for right.
                    prompt.x = choice * 216 + 10;
                    showPrompt = true;
                    state = ST_SHOOT_RUNNING;
                }
                timer++;
                return;
            case ST_SHOOT_RUNNING:
                advanceScore();
                // If the player has not pressed by the time score reaches 4, which is 40 race
                // frames, a left press is simulated so the runner starts anyway.
                if (score >= 4 && mainRunner.state == 1) {
                    leftHeld = true;
                }
                // Prompt states 0 and 2 are unanswered prompts, 1 and 3 answered ones. An
                // unanswered prompt whose animation ends slows the player to 10; an answered one
                // is replaced by a new random side.
                if (prompt.atEnd) {
                    switch (prompt.state) {
                        case 0:
                        case 2:
                            mainRunner.speed = 10;
                            break;
                        case 1:
                        case 3:
                            choice = Math.abs(random.nextInt()) % 2;
                            setRunnerState(prompt, choice * 2);
                            prompt.x = choice * 216 + 10;
                            break;
                    }
                }
                if (missMark.atEnd && showMiss) {
                    showMiss = false;
                }
                if (scrollX >= trackWidth) {
                    scrollX = trackWidth;
                }
                // Finishing adds a random 0..9 to subScore, so the last digit of the final time
                // varies.
                if (mainRunner.pos >= trackWidth - MainCanvas.screenWidth) {
                    showPrompt = false;
                    showMiss = false;
                    subScore += Math.abs(random.nextInt() % 10);
                    state = ST_SHOOT_FINISH;
                    // rank is assigned once, guarded by the NO_FINISH_ORDER sentinel.
                    // finishCount starts at 1 in reset, so the first finisher gets 1 and the last
                    // of four gets 4, which ST_FINISH_OVERSHOOT picks out.
                    if (mainRunner.rank == NO_FINISH_ORDER) {
                        mainRunner.rank = finishCount;
                        finishCount++;
                    }
                }
                break;
            case ST_SHOOT_FAIL:
                // The player slides right 10 px per frame until x reaches screenWidth + 50; reset
                // then restarts the start phase.
                if (mainRunner.x < MainCanvas.screenWidth + 50) {
                    mainRunner.x += 10;
                    return;
                }
                reset();
                break;
            case ST_SHOOT_FINISH:
                // Each runner keeps moving at its speed until its screen x passes screenWidth +
                // 30. Runners already past that line are moved just beyond it on every frame, with
                // a random offset of -4..14. The phase ends on the first frame in which no runner
                // moved.
                done = true;
                for (int i = 0; i < 4; i++) {
                    if (runners[i].x - scrollX < MainCanvas.screenWidth + 30) {
                        runners[i].x += runners[i].speed;
                        done = false;
                        continue;
                    }
                    runners[i].x = MainCanvas.screenWidth + 30 + (random.nextInt() % 10 + 5) + scrollX;
                }
                if (done) {
                    for (int i = 0; i < 4; i++) {
                        setRunnerState(runners[i], 5);
                    }
                    state = ST_FINISH_OVERSHOOT;
                    return;
                }
                break;
            case ST_FINISH_OVERSHOOT:
                // Runners walk back 3 px per frame to screenWidth - 40 + 5 * i and then take state
                // 8. Once all have arrived, rank 1 gets state 6 and rank 4 gets state 7.
                done = true;
                for (int i = 0; i < 4; i++) {
                    if (runners[i].x - scrollX > MainCanvas.screenWidth - 40 + i * 5) {
                        runners[i].x -= 3;
                        done = false;
                        continue;
                    }
                    setRunnerState(runners[i], 8);
                }
                if (done) {
                    for (int i = 0; i < 4; i++) {
                        if (runners[i].rank == 1) {
                            setRunnerState(runners[i], 6);
                            continue;
                        }
                        if (runners[i].rank == 4) {
                            setRunnerState(runners[i], 7);
                        }
                    }
                    timer = 0;
                    state = ST_FINISH_SETTLE;
                    return;
                }
                break;
            case ST_FINISH_SETTLE:
                // After 22 frames of settling, the result screen is shown.
                if (timer++ > 20) {
                    MainCanvas.showResultScreen();
                    return;
                }
                break;
        }
    }

    private static void setRunnerState(AnimState runner, int newState) {
        MainCanvas.setAnimState(runner, newState);
    }

    /**
     * Anchor 20 is Graphics.TOP | LEFT. Each background tile is drawn at y 80, with upImage at the
     * same x and y 0, and all tiles are shifted left by scrollX.
     */
    public final void render(Graphics g) {
        int offsetX = 0;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        for (int i = 0; i < bgOrder.length; i++) {
            g.drawImage(bgImages[bgOrder[i]], offsetX - scrollX, 80, 20);
            g.drawImage(upImage, offsetX - scrollX, 0, 20);
            offsetX += bgImages[bgOrder[i]].getWidth();
        }
        // The UI panel is aligned to the bottom of the screen, and the time and flag sit at fixed
        // offsets inside it.
        int uiY = MainCanvas.screenHeight - uiBackground.getHeight();
        g.drawImage(uiBackground, 0, uiY, 20);
        MainCanvas.drawDigits(g, timeImage, MainCanvas.formatTime(score, subScore), 137, uiY + 35, 9, 0);
        g.drawImage(flagImage, 45, uiY + 37, 20);

        int[] sortedY = new int[runners.length];
        int[] sortedIdx = new int[runners.length];
        for (int i = 0; i < sortedY.length; i++) {
            sortedY[i] = runners[i].y;
            sortedIdx[i] = i;
        }

        for (int i = 1; i < sortedY.length - 1; i++) {
            int min = sortedY[i];
            int idx = sortedIdx[i];
            int minIdx = i;
            for (int j = i + 1; j < sortedY.length; j++) {
                if (sortedY[j] < min) {
                    min = sortedY[j];
                    idx = sortedIdx[j];
                    minIdx = j;
                }
            }
            sortedY[minIdx] = sortedY[i];
            sortedY[i] = min;
            sortedIdx[minIdx] = sortedIdx[i];
            sortedIdx[i] = idx;
        }

        // Runner x is a track coordinate, so scrollX is subtracted; prompt and missMark x are
        // already screen coordinates.
        for (int i = 0; i < sortedIdx.length; i++) {
            MainCanvas.drawAnimation(g, runners[i], runners[i].x - scrollX, runners[i].y);
        }
        if (showPrompt) {
            MainCanvas.drawAnimation(g, prompt, prompt.x, prompt.y);
        }
        if (showMiss) {
            MainCanvas.drawAnimation(g, missMark, missMark.x, missMark.y);
        }

        // startText is read as 49x17 strips: the strip at y 0 shows while timer < 18, the strip at
        // y 17 shows at timer 26, and the strip at y 34 shows throughout the fail phase.
        if (state == ST_SHOOT_COUNTDOWN) {
            if (timer < 18) {
                MainCanvas.drawClipped(g, startText, (MainCanvas.screenWidth - startText.getWidth()) / 2, 60, 0, 0, 49, 17);
            } else if (timer > FAIL_FLASH_START && timer < FAIL_FLASH_END) {
                MainCanvas.drawClipped(g, startText, (MainCanvas.screenWidth - startText.getWidth()) / 2, 60, 0, 17, 49, 17);
            }
        }
        if (state == ST_SHOOT_FAIL) {
            MainCanvas.drawClipped(g, startText, (MainCanvas.screenWidth - startText.getWidth()) / 2, 60, 0, 34, 49, 17);
        }
    }

    /**
     * 52 and 54 are the character codes of '4' and '6', grouped with -3 and -4 as the left and
     * right keys. A press that matches choice restores speed 18 and marks the prompt answered
     * (state 1 or 3), so update replaces it once its animation ends.
     */
    public final void onKey(int key) {
        if (state > ST_SHOOT_RUNNING) {
            return;
        }
        switch (key) {
            case -3:
            case 52:
                if (!rightHeld) {
                    // An already answered left prompt ignores further left presses, so they cannot
                    // re-trigger it.
                    if (prompt.state == 1) {
                        return;
                    }
                    leftHeld = true;
                    // The key matching choice gives full speed 18. The wrong key shows missMark
                    // on the pressed side (x 10 or 230) and drops speed to 10.
                    if (choice == 0) {
                        mainRunner.speed = 18;
                        setRunnerState(prompt, 1);
                        return;
                    } else if (choice == 1) {
                        missMark.x = 10;
                        showMiss = true;
                        mainRunner.speed = 10;
                        setRunnerState(missMark, STATE_MISS);
                        return;
                    }
                }
                break;
            case -4:
            case 54:
                if (!leftHeld) {
                    if (prompt.state == 3) {
                        return;
                    }
                    rightHeld = true;
                    if (choice == 1) {
                        mainRunner.speed = 18;
                        setRunnerState(prompt, 3);
                        return;
                    } else if (choice == 0) {
                        missMark.x = 230;
                        showMiss = true;
                        mainRunner.speed = 10;
                        setRunnerState(missMark, STATE_MISS);
                    }
                }
                break;
        }
    }

    /**
     * onKey blocks the right key while leftHeld is set and the left key while rightHeld is set;
     * this clears both so either side is accepted again.
     */
    public final void clearKeys() {
        leftHeld = false;
        rightHeld = false;
    }

    /**
     * For example, subScore 90 becomes 100 on the next frame, which increments score and sets
     * subScore back to 0.
     */
    private void advanceScore() {
        subScore += 10;
        if (subScore >= 100) {
            score++;
            subScore = 0;
        }
    }

    // the view only starts scrolling once the player has run past the middle of the screen
    private boolean isHalfway() {
        // travel accumulates the player's speed on each call until it reaches screenWidth / 2 -
        // 10, which is 110 on a 240-wide screen. From then on this returns true and the camera
        // scrolls by the same amount as the player's x.
        if (mainRunner.travel >= MainCanvas.screenWidth / 2 - 10) {
            return true;
        }
        mainRunner.travel += mainRunner.speed;
        return false;
    }
}
