/*
 * Full-screen 128x116 menu canvas that draws and drives the title menu, sound toggle, scrolling
 * instruction and credits text, save/load slot list, difficulty picker and three timed intro
 * pictures, all as modes of one screen. changeMode frees the previous mode's data, then fills
 * labels, images and the xPositions/yPositions layout arrays for the new mode; paint and
 * keyPressed read those arrays by the same mode switch, and tick scrolls text or advances the
 * intro. The ready flag is cleared while a mode is rebuilt so paint and tick skip half-built
 * state. Confirming an entry either changes mode or hands the display back to the game or story
 * canvas through GameMidlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas {
    public GameMidlet game;

    public String[] labels;
    public int[] xPositions;
    public int[] yPositions;
    public int[] itemOffsets;
    public int frameCounter;
    public int selection = 0;
    public int[] boxWidths;
    public int[] boxHeights;

    /**
     * The mode codes are final fields with constant initializers, which makes them constant
     * variables, so they can serve as case labels in the mode switches; codes 1 to 9 and 12 to 14
     * are used.
     */
    public final byte modeMain = 1;
    public final byte modeInstructions = 2;
    public final byte modeGameInstructions = 8;
    public final byte modeAbout = 3;
    public final byte modeSound = 4;
    public final byte modeGameSound = 9;
    public final byte modeSave = 5;
    public final byte modeLoad = 6;
    public final byte modeDifficulty = 7;
    public final byte modeIntro1 = 12;
    public final byte modeIntro2 = 13;
    public final byte modeIntro3 = 14;
    public boolean ready = true;
    public boolean busy = false;

    /**
     * Holds one of the mode codes above; every switch in paint, keyPressed and tick branches on
     * it, and only changeMode assigns it.
     */
    public int mode;
    public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Graphics graphics;
    public Image titleImage;
    public Image overlay;
    public Image[] tileImages;
    public Image[] icons;
    public Image background;

    /**
     * Clears game.dirty and then builds the starting mode, so the layout arrays exist before the
     * first paint.
     */
    public MenuCanvas(GameMidlet game, int mode) {
        setFullScreenMode(true);
        this.game = game;
        game.dirty = false;
        changeMode(mode);
    }

    /**
     * Clears ready before the mode's arrays and images are dropped, so paint and tick return early
     * until changeMode sets ready again.
     */
    public void releaseResources() {
        labels = null;
        ready = false;
        itemOffsets = null;
        titleImage = null;
        overlay = null;
        tileImages = null;
        icons = null;
        background = null;
        yPositions = null;
        xPositions = null;
        System.gc();
        busy = false;
    }

    /**
     * Maps a saved chapter byte from 0 to 10 to its slot label; any other value keeps the initial
     * empty name.
     */
    private String getChapterName(byte chapter) {
        String name = "";
        switch (chapter) {
            case 0: name = "第1章"; break;
            case 1: name = "第2章"; break;
            case 2: name = "续2章"; break;
            case 3: name = "第3章"; break;
            case 4: name = "续3章"; break;
            case 5: name = "第4章"; break;
            case 6: name = "续4章"; break;
            case 7: name = "第5章"; break;
            case 8: name = "续5章"; break;
            case 9: name = "第六章"; break;
            case 10: name = "最终话"; break;
        }
        return name;
    }

    /**
     * Rebuilds all per-mode state. Resources are released and music stopped first, frames are
     * requested only after loadImageData("menu"), and ready is set true only at the end, after
     * game.releaseResources().
     */
    private void changeMode(int newMode) {
        releaseResources();
        this.mode = newMode;
        // Every mode starts at its first entry, except the sound modes, which overwrite this from
        // the current music setting.
        selection = 0;
        game.stopMusic();
        setFullScreenMode(true); // 设置全屏模式
        game.loadImageData("menu");

        switch (mode) {
            // The main menu shows only the selected label inside one button: the button sits at
            // (53, 76) and the text 5 pixels right and 4 down, at (58, 80).
            case modeMain:
                // Dropping the game screen here means a later return to play has to build it
                // again.
                game.gameScreen = null;
                System.gc();
                labels = new String[]{"新的历程", "重返战场", "游戏设定", "知己知彼", "关   于", "隐退江湖"};
                background = game.loadFrame(2);
                xPositions = new int[2];
                xPositions[0] = 128 - 75;
                xPositions[1] = xPositions[0] + 5;
                yPositions = new int[2];
                yPositions[0] = 116 - 40;
                yPositions[1] = yPositions[0] + 4;
                game.playMusic("bgm", -1);
                break;

            case modeInstructions:
            case modeAbout:
            case modeGameInstructions:
                background = game.loadFrame(3);
                icons = new Image[1];
                if (mode == modeAbout) {
                    labels = new String[]{"     关于", "游戏名称:", "真.三国无双2", "发行公司:", "示例发行", "客服电话:",
                            "000-00000000", "00000000000", "客服邮箱:", "service@publisher.example", "开发公司:",
                            "示例工作室", "策划:张三", "美工:李四", "程序:王五"};
                } else {
                    labels = new String[]{"     游戏说明 ", "建安四年（199年）夏，", "中国北方大致形成",
                            "了袁绍与曹操两大", "阵营。袁绍拥兵数",
                            "十万，占据了黄河", "以北的幽、冀、青、,",
                            "并等州郡，处于进", "可攻，退可守的有", "利地位。曹操则占",
                            "领了黄河以南的", "衮、豫、徐等州郡，", "并把汉献帝接到许",
                            "昌，挟天子而令诸", "侯。但曹操只有数", "万兵马，所处的地", "理位置又易攻难",
                            "守，且后方很不巩", "固。此时袁绍大举", "进攻曹操，一场不", "可避免的决战在官",
                            "渡（今河南中牟境）", "地区展开了。这就", "是三国时期著名的",
                            "“官渡之战”。", "     游戏操作：", "左键或4键：", "向左移动" ,
                            "右键或6键：", "向右移动", "上键或2键：", "向上移动", "下键或8键：", "向下移动",
                            "确认键或5键：", "攻击", "1键或3键：", "飞腿", "2键＋5键：", "厉砍", "8键＋5键：",
                            "突刺", "0键：", "无双槽满的情况下", "发动无双"};
                }
                // Sets up scrolling: yPositions[0] is the top line's y, starting just below the
                // 116-pixel screen at 126, and yPositions[1] is the limit past which every line is
                // off the top; with the 15 credit lines it is -300.
                yPositions = new int[2];
                yPositions[1] = 0 - 20 * labels.length;
                yPositions[0] = 116 + 10;
                break;

            case modeSound:
            case modeGameSound:
                // Selection 0 means sound on and 1 means off, matching the test made when the
                // choice is confirmed.
                selection = game.musicEnabled ? 0 : 1;
                icons = new Image[1];
                xPositions = new int[2];
                yPositions = new int[2];
                // With the 59x50 button this gives x 34, y 33 for the button and x 64, y 48 for
                // the centred label.
                xPositions[0] = (128 - 59) / 2;
                yPositions[0] = (116 - 50) / 2;
                xPositions[1] = (128) / 2;
                yPositions[1] = 116 / 2 - 10;
                break;

            case modeSave:
            case modeLoad:
                game.gameScreen = null;
                System.gc();
                xPositions = new int[2];
                yPositions = new int[3];
                // The 110-wide panel starts at x 9; slot rows start at y 24 and are 22 pixels
                // apart, and yPositions[2] = 7 places the title line.
                xPositions[0] = (128 - 110) / 2;
                yPositions[0] = 3;
                xPositions[1] = 128 / 2;
                yPositions[1] = yPositions[0] + 21;
                labels = new String[4];
                String[] levelNames = {" 简单", " 普通", " 困难"};
                if (mode == modeLoad) {
                    labels[0] = "读取记录";
                } else {
                    labels[0] = "保存记录";
                }
                // Each board row holds chapter, lives and difficulty for one of three slots;
                // chapter 0 marks an empty slot, otherwise the label is the chapter name plus the
                // difficulty name picked by board[i][2] from 0 to 2.
                for (int i = 0; i < 3; i++) {
                    if (game.board[i][0] == 0) {
                        labels[i + 1] = "空";
                    } else {
                        labels[i + 1] = getChapterName(game.board[i][0]);
                        labels[i + 1] = new StringBuffer().append(labels[i + 1]).append(levelNames[game.board[i][2]]).toString();
                    }
                }
                yPositions[2] = yPositions[0] + 4;
                break;

            case modeDifficulty:
                xPositions = new int[3];
                yPositions = new int[3];
                boxWidths = new int[2];
                boxHeights = new int[2];
                // The outer box fits three text rows plus margins and the inner box one row. If
                // charWidth and charHeight were 12: outer 48x56 at (40, 30), highlight 28x13 at x
                // 50, y 30 + (56 - 39) / 2 = 38, and text at x 52, y 39.
                boxWidths[0] = game.charWidth * 2 + 24;
                boxWidths[1] = game.charWidth * 2 + 4;
                boxHeights[0] = game.charHeight * 3 + 20;
                boxHeights[1] = game.charHeight + 1;
                labels = new String[]{"简单", "普通", "困难"};
                xPositions[0] = (128 - boxWidths[0]) / 2;
                yPositions[0] = (116 - boxHeights[0]) / 2;
                xPositions[1] = xPositions[0] + (boxWidths[0] - boxWidths[1]) / 2;
                yPositions[1] = yPositions[0] + (boxHeights[0] - boxHeights[1] * 3) / 2;
                xPositions[2] = (128 - game.charWidth * 2) / 2;
                yPositions[2] = yPositions[1] + 1;
                break;

            case modeIntro1:
            case modeIntro2:
            case modeIntro3:
                // The three intro modes load frames 0, 1 and 2 and centre each one from its own
                // size.
                background = game.loadFrame(mode - modeIntro1);
                xPositions = new int[1];
                xPositions[0] = (128 - background.getWidth()) / 2;
                yPositions = new int[1];
                yPositions[0] = (116 - background.getHeight()) / 2;
                break;
        }
        game.releaseResources();
        ready = true;
    }

    protected void keyPressed(int keyCode) {
        // Actions come from game.mapKeyCode; besides the Canvas game actions, action 11 is handled
        // like FIRE and action 10 as going back, in the modes that check for them.
        int action = game.mapKeyCode(keyCode);
        switch (mode) {
            case modeMain:
                switch (action) {
                    case UP:
                    case LEFT:
                        // Six entries wrap both ways: UP from entry 0 goes to 5, DOWN from 5 goes
                        // to 0.
                        selection = selection > 0 ? selection - 1 : 5;
                        break;
                    case RIGHT:
                    case DOWN:
                        selection = (selection + 1) % 6;
                        break;
                    case FIRE:
                    case 11:
                        switch (selection) {
                            case 0: // 新游戏
                                changeMode(modeDifficulty);
                                break;
                            case 1: // 加载游戏
                                changeMode(modeLoad);
                                break;
                            case 2: // 声音设置
                                changeMode(modeSound);
                                break;
                            case 3: // 游戏说明
                                changeMode(modeInstructions);
                                break;
                            case 4: // 关于
                                changeMode(modeAbout);
                                break;
                            case 5: // 退出游戏
                                game.quit(true);
                                break;
                        }
                        break;
                }
                break;

            case modeInstructions:
            case modeGameInstructions:
                switch (action) {
                    case FIRE:
                    case 10:
                    case 11:
                    System.out.println("callmain");
                        if (mode == modeInstructions) {
                            changeMode(modeMain);
                        }else
                        {
                        	// Leaving the in-game help hands the display back to the paused game:
                        	// state goes to 0, this canvas frees its data, the game screen resumes
                        	// and becomes current, and only then is the state set to STATE_MAIN.
                        	game.setState(0);
                        	this.releaseResources();
                        	game.gameScreen.resume();
                        	game.display.setCurrent(game.gameScreen);
                        	game.setState(GameMidlet.STATE_MAIN);
                        	System.out.println("return");
                        }
                        break;
                }
                break;

            case modeAbout:
                switch (action) {
                    case FIRE:
                    case 10:
                    case 11:
                        changeMode(modeMain);
                        break;
                }
                break;

            case modeSound:
            case modeGameSound:
                switch (action) {
                    case UP:
                    case LEFT:
                    case RIGHT:
                    case DOWN:
                        // With two choices, any direction key toggles between on and off.
                        selection = (selection + 1) % 2;
                        break;
                    case FIRE:
                    case 11:
                        // Confirming stores and saves the setting and then falls through into the
                        // return branch; action 10 returns without changing the setting.
                        game.musicEnabled = selection == 0;
                        game.saveBoard();
                        // 贯穿到返回分支
                    case 10:
                    	 // modeSound came from the main menu and goes back to it; modeGameSound
                    	 // returns to the running game by the same handover as the in-game help.
                    	 if (mode == modeSound) {
                             changeMode(modeMain);
                         }else
                         {
                         	game.setState(0);
                         	this.releaseResources();
                         	game.gameScreen.resume();
                         	game.display.setCurrent(game.gameScreen);
                         	game.setState(GameMidlet.STATE_MAIN);
                         }
                        break;
                }
                break;

            case modeLoad:
                switch (action) {
                    case UP:
                        selection = selection > 0 ? selection - 1 : 2;
                        break;
                    case DOWN:
                        selection = (selection + 1) % 3;
                        break;
                    case FIRE:
                    case 11:
                        // Empty slots ignore confirmation, and the menu stays where it is.
                        if (game.board[selection][0] == 0) {
                            return;
                        }
                        // The slot's chapter, lives and difficulty are restored before the story
                        // canvas is built, because the StoryCanvas is created with that scene
                        // index.
                        game.sceneIndex = game.board[selection][0];
                        game.lives = game.board[selection][1];
                        game.difficulty = game.board[selection][2];
                        game.setState(0);
                        game.storyScreen = new StoryCanvas(game, game.sceneIndex);
                        game.display.setCurrent(game.storyScreen);
                        game.setState(GameMidlet.STATE_STORY);
                        break;
                    case 10:
                        changeMode(modeMain);
                        break;
                }
                break;

            case modeSave:
                switch (action) {
                    case UP:
                        selection = selection > 0 ? selection - 1 : 2;
                        break;
                    case DOWN:
                        selection = (selection + 1) % 3;
                        break;
                    case FIRE:
                    case 11:
                        // Writes the current scene, lives and difficulty into the chosen slot,
                        // saves the board, then falls through; action 10 skips the write and only
                        // continues the story.
                        game.board[selection][0] = (byte) game.sceneIndex;
                        game.board[selection][1] = (byte) game.lives;
                        game.board[selection][2] = game.difficulty;
                        game.saveBoard();
                        // 贯穿到返回分支
                    case 10:
                        game.setState(0);
                        game.storyScreen = new StoryCanvas(game, game.sceneIndex);
                        game.display.setCurrent(game.storyScreen);
                        game.setState(GameMidlet.STATE_STORY);
                        break;
                }
                break;

            case modeDifficulty:
                switch (action) {
                    case UP:
                        selection = selection > 0 ? selection - 1 : 2;
                        break;
                    case DOWN:
                        selection = (selection + 1) % 3;
                        break;
                    case FIRE:
                    case 11:
                        // A new game starts at scene 0 with 9 lives, and the difficulty is the
                        // highlighted row, 0 to 2.
                        game.difficulty = (byte) selection;
                        game.sceneIndex = 0;
                        game.lives = 9;
                        game.setState(0);
                        game.storyScreen = new StoryCanvas(game, 0);
                        game.display.setCurrent(game.storyScreen);
                        game.setState(GameMidlet.STATE_STORY);
                        break;
                    case 10:
                        changeMode(modeMain);
                        break;
                }
                break;
        }
    }

    protected void paint(Graphics graphics) {
        // Returns early while changeMode is rebuilding, since the layout arrays may be null then.
        if (!ready) {
            return;
        }
        graphics.setFont(font);
        graphics.setClip(0, 0, 128, 116);
        // Keeps the last Graphics passed to paint in a field.
        this.graphics = graphics;

        switch (mode) {
            case modeMain:
                graphics.drawImage(background, 0, 0, 20);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the label's top-left corner sits
                // at the given point; the black fill leaves a 3-pixel button border.
                game.drawButton(graphics, xPositions[0], yPositions[0], 70, 28);
                game.fillColorRect(graphics, xPositions[0] + 3, yPositions[0] + 3, 64, 22, 0, 0, 0);
                game.drawColorText(graphics, labels[selection], xPositions[1], yPositions[1], 20, 255, 255, 255);
                break;

            case modeGameInstructions:
            case modeAbout:
            case modeInstructions:
                graphics.setColor(114, 59, 16);
                graphics.fillRect(0, 0, 128, 116);
                for (int col = 0; col < 4; col++) {
                    for (int row = 0; row < 5; row++) {
                        graphics.drawImage(background, 2 + col * 41, row * 41, 20);
                    }
                }
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < labels.length; i++) {
                    graphics.drawString(labels[i], 5, yPositions[0] + i * 20, 20);
                }
                break;

            case modeSound:
            case modeGameSound:
                game.fillColorRect(graphics, 0, 0, 128, 116, 0, 0, 0);
                game.drawButton(graphics, xPositions[0], yPositions[0], 59, 50);
                if (selection == 0) {
                    game.drawColorText(graphics, "声音开", xPositions[1], yPositions[1], Graphics.HCENTER | Graphics.TOP, 255, 255, 4);
                } else {
                    game.drawColorText(graphics, "声音关", xPositions[1], yPositions[1], Graphics.HCENTER | Graphics.TOP, 255, 255, 4);
                }
                break;

            case modeLoad:
            case modeSave:
                game.fillColorRect(graphics, 0, 0, 128, 116, 0, 0, 0);
                game.drawButton(graphics, xPositions[0], yPositions[0], 110, 92);
                game.drawColorText(graphics, labels[0], xPositions[1], yPositions[2], Graphics.HCENTER | Graphics.TOP, 255, 255, 4);
                graphics.setColor(0, 0, 0);
                // The black highlight follows the selected slot, 22 pixels per row and 2 pixels
                // above the row's text; slot 1 puts it at y 24 + 22 - 2 = 44.
                graphics.fillRoundRect(xPositions[0] + 6, yPositions[1] + selection * 22 - 2, 99, 23, 4, 5);
                graphics.setColor(255, 255, 0);
                for (int i = 1; i < 4; i++) {
                    graphics.drawString(labels[i], xPositions[1], yPositions[1] + (i - 1) * 22, Graphics.HCENTER | Graphics.TOP);
                }
                // The soft-key hints go in the bottom corners, anchored by their bottom edges at y
                // 116.
                graphics.drawString("取消", 0, 116, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("确定", 128, 116, Graphics.RIGHT | Graphics.BOTTOM);
                break;

            case modeDifficulty:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 128, 116);
                game.drawButton(graphics, xPositions[0], yPositions[0], boxWidths[0], boxHeights[0]);
                for (int i = 0; i < 3; i++) {
                    // Each label is drawn first in black and then in yellow at the same point, one
                    // charHeight row apart.
                    game.drawColorText(graphics, labels[i], xPositions[2], yPositions[2] + 1 + i * game.charHeight, 20, 0, 0, 0);
                    game.drawColorText(graphics, labels[i], xPositions[2], yPositions[2] + 1 + i * game.charHeight, 20, 255, 255, 4);
                }
                // The yellow frame moves down one charHeight per selected row over the three
                // difficulty labels.
                game.drawBorderRect(graphics, xPositions[1], yPositions[1] + selection * game.charHeight, boxWidths[1], boxHeights[1], 255, 255, 4);
                break;

            case modeIntro1:
            case modeIntro2:
            case modeIntro3:
                game.fillColorRect(graphics, 0, 0, 128, 116, 255, 255, 255);
                graphics.drawImage(background, xPositions[0], yPositions[0], 20);
                break;
        }
        game.fillColorRect(graphics, 0, 129, 128, 32, 0, 0, 0); // 绘制黑边区域
    }

    /**
     * Runs once per frame. It keeps a frame count, scrolls text or times the intro, then asks for
     * a repaint of the 128x116 area.
     */
    public void tick() {
        if (!ready) {
            return;
        }

        frameCounter++;
        // Wraps the counter back to 0 once it passes 65535.
        if (frameCounter > 65535) {
            frameCounter = 0;
        }

        switch (mode) {
            case modeGameInstructions:
            case modeAbout:
            case modeInstructions:
                // The comparison uses the value before the decrement: the text moves up 1 pixel
                // per tick, and once the top line's y has dropped below yPositions[1] it starts
                // again from 116. For the credits that happens after y passes -300, when even the
                // last line, 280 pixels below the first, is above the top edge.
                if (yPositions[0]-- < yPositions[1]) {
                    yPositions[0] = 116;
                }
                break;

            case modeIntro1:
                // Each intro picture stays 31 ticks. The counter is reset here because changeMode
                // does not reset it.
                if (frameCounter > 30) {
                    frameCounter = 0;
                    changeMode(modeIntro2);
                }
                break;

            case modeIntro2:
                if (frameCounter > 30) {
                    frameCounter = 0;
                    changeMode(modeIntro3);
                }
                break;

            case modeIntro3:
                if (frameCounter > 30) {
                    frameCounter = 0;
                    changeMode(modeMain);
                }
                break;
        }

        repaint(0, 0, 128, 116);
    }
}
