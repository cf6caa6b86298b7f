/*
 * Shows a full-screen story interlude for one chapter on a hard-coded 128×116 area. The
 * constructor drops the midlet's other screens and calls loadChapter, which picks images and a
 * looping frame script by chapter, sets a title and body text, and works out line breaks for a
 * 128-pixel width. Each external call to update advances the script every second tick, scrolls the
 * text up one pixel, steps the fade and requests a repaint. paint draws a tiled background, the
 * current step's images, the clipped scrolling text and the fade. When the fade ends, autoAdvance
 * turns off and FIRE can jump the text out of view.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoryCanvas extends Canvas
{
    private final byte modeOne = 1;
    private final byte modeTwo = 2;
    private final byte modeThree = 3;
    private final byte modeFour = 4;
    private final byte modeFive = 5;
    private final byte modeSix = 6;
    public Image titleImage;
    public Image[] images;
    public String[] chapterTexts;
    /**
     * frames[f] lists the draws for script step f; each entry is {index into images, x offset from
     * imageX, y offset from imageY}, held as bytes so offsets stay within -128..127.
     */
    public byte[][][] frames;
    /**
     * keyPressed handles menu return and state changes only while this is true.
     */
    private boolean busy;
    /**
     * keyPressed compares this against 4, 5 and 6 and assigns it 3 and 1.
     */
    private byte state;
    /**
     * Non-null while the fade is running; update sets it to null once stepDown reports true.
     */
    public FadeOverlay fade = null;
    public int lineHeight;
    public int clipHeight;
    public int charWidth;
    public int charsPerLine;
    public int frameIndex;
    public int frameCount;
    public Graphics graphics;
    /**
     * FIRE is ignored while this is true; it becomes false when the fade finishes.
     */
    public boolean autoAdvance = true;
    private int chapter;
    public GameMidlet midlet;
    public int imageX;
    public int clipX;
    public int textX;
    public int imageY;
    public int clipY;
    public int textY;
    public int tick = 0;
    /**
     * lineLengths[i] is the number of characters on wrapped body line i, and lineStarts[i] is that
     * line's first character index; both are filled by loadChapter.
     */
    public int[] lineLengths;
    public int[] lineStarts;
    public int lineCount;
    /**
     * lineCount × lineHeight; paint uses it to tell when the scrolling text has moved fully past
     * the window.
     */
    public int textHeight;
    public int textLength;

    public StoryCanvas(GameMidlet midlet, int chapterIndex)
    {
        this.frameIndex = 0;
        this.frameCount = 0;
        this.chapterTexts = new String[2];
        this.charWidth = 0;
        this.lineCount = 0;
        this.busy = false;
        this.setFullScreenMode(true);
        this.chapter = chapterIndex;
        this.midlet = midlet;
        // Clearing the menu and game screens before System.gc lets their memory be reclaimed
        // before the chapter images load.
        this.midlet.dirty = false;
        this.midlet.menuScreen = null;
        this.midlet.gameScreen = null;
        System.gc();
        // Centres a 108-wide picture area: (128 - 108) / 2 = 10. imageY 80 is used with a
        // bottom-left anchor, so pictures rest on y 80 plus each entry's offset.
        this.imageX = (128 - 108) / 2;
        this.imageY = 80;
        // The text window starts 26 high at clipY 90; loadChapter later removes 10, leaving y 90
        // to 106. Text starts at y 116, below the window, and scrolls up.
        this.clipHeight = 116 - 90;
        this.clipX = this.textX = (128 - 128) / 2;
        this.clipY = 116 - clipHeight;
        this.textY = 116;
        loadChapter();
    }

    /**
     * The title tile is frame 3 of the "menu" data; after releaseResources and loading "player",
     * every loadFrame call in the switch reads from the player data.
     */
    private void loadChapter()
    {
        midlet.loadImageData("menu");
        titleImage = midlet.loadFrame(3);
        midlet.stopMusic();
        fade = new FadeOverlay(true, 128, 116);
        Font font = Font.getDefaultFont();
        midlet.releaseResources();
        midlet.loadImageData("player");
        // Chapters are paired with a shared animation; the first number in each frames entry
        // indexes the local images array, not the loadFrame number.
        switch (chapter)
        {
            case 0:
                {
                    images = new Image[5];
                    for (int i = 0; i < 5; i++)
                    {
                        images[i] = midlet.loadFrame(i);
                    }
                    // Five images appear one per step, each 16 pixels further right.
                    frames = new byte[][][] {
                        {
                            {0, 0, 0}},
                        {
                            {1, 16, 0}},
                        {
                            {2, 32, 0}},
                        {
                            {3, 48, 0}},
                        {
                            {4, 64, 0}}};
                    break;
                }
            case 1:
            case 2:
                {
                    images = new Image[3];
                    for (int i = 0; i < 3; i++)
                    {
                        images[i] = midlet.loadFrame(i + 10);
                    }
                    // An arc: step 3 draws images[1] at imageX + 24, imageY - 30, then the picture
                    // comes back down to offset 0 at x 48.
                    frames = new byte[][][] {
                        {
                            {0, 0, 0}},
                        {
                            {1, 8, -10}},
                        {
                            {1, 16, -20}},
                        {
                            {1, 24, -30}},
                        {
                            {1, 32, -20}},
                        {
                            {1, 48, -10}},
                        {
                            {2, 48, 0}}};
                    break;
                }
            case 3:
            case 4:
                {
                    images = new Image[3];
                    for (int i = 0; i < 3; i++)
                    {
                        images[i] = midlet.loadFrame(i + 13);
                    }
                    frames = new byte[][][] {
                        {
                            {0, 0, -10}},
                        {
                            {1, 20, -5}},
                        {
                            {2, 20, 0}}};
                }
                // falls through: chapters 3 and 4 end up with the chapter 5 animation
            case 5:
            case 6:
                {
                    // Ten images: local 0–4 come from loadFrame 5–9 and local 5–9 from loadFrame
                    // 13–17. The script plays 0–4 forward and back, then the three-step sequence
                    // on images 5–7.
                    images = new Image[10];
                    for (int i = 0; i < 5; i++)
                    {
                        images[i] = midlet.loadFrame(i + 5);
                    }
                    for (int i = 0; i < 5; i++)
                    {
                        images[i + 5] = midlet.loadFrame(i + 13);
                    }
                    frames = new byte[][][] {
                        {
                            {0, 0, 0}},
                        {
                            {1, 0, 0}},
                        {
                            {2, 0, 0}},
                        {
                            {3, 0, 0}},
                        {
                            {4, 0, 0}},
                        {
                            {4, 0, 0}},
                        {
                            {3, 0, 0}},
                        {
                            {2, 0, 0}},
                        {
                            {1, 0, 0}},
                        {
                            {0, 0, 0}},
                        {
                            {5, 0, -10}},
                        {
                            {6, 20, -5}},
                        {
                            {7, 20, 0}}};
                    break;
                }
            case 7:
            case 8:
                {
                    images = new Image[5];
                    for (int i = 0; i < 5; i++)
                    {
                        images[i] = midlet.loadFrame(i + 5);
                    }
                    // Copies of image 0 pile up one every 8 pixels until there are five, then
                    // images 1–4 are shown alone at offset 32.
                    frames = new byte[][][] {
                        {
                            {0, 0, 0}},
                        {
                            {0, 0, 0},
                            {0, 8, 0}},
                        {
                            {0, 0, 0},
                            {0, 8, 0},
                            {0, 16, 0}},
                        {
                            {0, 0, 0},
                            {0, 8, 0},
                            {0, 16, 0},
                            {0, 24, 0}},
                        {
                            {0, 0, 0},
                            {0, 8, 0},
                            {0, 16, 0},
                            {0, 24, 0},
                            {0, 32, 0}},
                        {
                            {1, 32, 0}},
                        {
                            {2, 32, 0}},
                        {
                            {3, 32, 0}},
                        {
                            {4, 32, 0}}};
                    break;
                }
            case 9:
            case 10:
                {
                    images = new Image[4];
                    for (int i = 0; i < 4; i++)
                    {
                        images[i] = midlet.loadFrame(i + 17);
                    }
                    // Four images shown in turn, with x offsets falling from 29 to 0.
                    frames = new byte[][][] {
                        {
                            {0, 29, 0}},
                        {
                            {1, 20, 0}},
                        {
                            {2, 0, 0}},
                        {
                            {3, 0, 0}}};
                    break;
                }
            case 11:
                {
                    // Concatenates every earlier image set into 20 slots: 0–4 are loadFrame 0–4,
                    // 5–7 are 10–12, 8–10 are 13–15, 11–15 are 5–9 and 16–19 are 17–20. The script
                    // replays each chapter's animation with indices shifted by that set's start
                    // slot.
                    images = new Image[20];
                    int idx = 0;
                    for (int i = 0; i < 5; i++)
                    {
                        images[idx++] = midlet.loadFrame(i);
                    }
                    for (int i = 0; i < 3; i++)
                    {
                        images[idx++] = midlet.loadFrame(i + 10);
                    }
                    for (int i = 0; i < 3; i++)
                    {
                        images[idx++] = midlet.loadFrame(i + 13);
                    }
                    for (int i = 0; i < 5; i++)
                    {
                        images[idx++] = midlet.loadFrame(i + 5);
                    }
                    for (int i = 0; i < 4; i++)
                    {
                        images[idx++] = midlet.loadFrame(i + 17);
                    }
                    frames = new byte[][][] {
                        {
                            {0, 0, 0}},
                        {
                            {1, 16, 0}},
                        {
                            {2, 32, 0}},
                        {
                            {3, 48, 0}},
                        {
                            {4, 64, 0}},
                        {
                            {5, 0, 0}},
                        {
                            {6, 8, -10}},
                        {
                            {6, 16, -20}},
                        {
                            {6, 24, -30}},
                        {
                            {6, 32, -20}},
                        {
                            {6, 48, -10}},
                        {
                            {7, 48, 0}},
                        {
                            {8, 0, -10}},
                        {
                            {9, 20, -5}},
                        {
                            {10, 20, 0}},
                        {
                            {11, 0, 0}},
                        {
                            {12, 0, 0}},
                        {
                            {13, 0, 0}},
                        {
                            {14, 0, 0}},
                        {
                            {15, 0, 0}},
                        {
                            {15, 0, 0}},
                        {
                            {14, 0, 0}},
                        {
                            {13, 0, 0}},
                        {
                            {12, 0, 0}},
                        {
                            {11, 0, 0}},
                        {
                            {8, 0, -10}},
                        {
                            {9, 20, -5}},
                        {
                            {10, 20, 0}},
                        {
                            {11, 0, 0}},
                        {
                            {11, 0, 0},
                            {11, 8, 0}},
                        {
                            {11, 0, 0},
                            {11, 8, 0},
                            {11, 16, 0}},
                        {
                            {11, 0, 0},
                            {11, 8, 0},
                            {11, 16, 0},
                            {11, 24, 0}},
                        {
                            {11, 0, 0},
                            {11, 8, 0},
                            {11, 16, 0},
                            {11, 24, 0},
                            {11, 32, 0}},
                        {
                            {12, 32, 0}},
                        {
                            {13, 32, 0}},
                        {
                            {14, 32, 0}},
                        {
                            {15, 32, 0}},
                        {
                            {16, 29, 0}},
                        {
                            {17, 20, 0}},
                        {
                            {18, 0, 0}},
                        {
                            {19, 0, 0}}};
                    break;
                }
        }
        // update wraps frameIndex modulo frameCount, so the chosen script loops until the screen
        // is left.
        frameCount = frames.length;
        // chapterTexts[0] is drawn as the heading and chapterTexts[1] as the wrapped body; some
        // chapters use a single space, giving one line of one character.
        switch (chapter)
        {
            case 0:
                {
                    chapterTexts[0] = "\u7b2c\u4e00\u7ae0";
                    chapterTexts[1] = "\u516c\u5143200\u5e74\uff0c \u8881\u7ecd\u6311\u9009\u5341\u4e07\u7cbe\u9510\u6b65\u5175\u3001\u4e00\u4e07\u9a91\u5175\uff0c \u4ee5\u9ece\u9633\u4e3a\u5927\u672c\u8425\u3002 \u547d\u4ee4\u989c\u826f\u4e3a\u5148\u950b\uff0c\u6e21\u6cb3\u8fdb\u653b\u767d\u9a6c\u3002";
                    break;
                }
            case 1:
                {
                    chapterTexts[0] = "\u7b2c\u4e8c\u7ae0";
                    chapterTexts[1] = "\u5f97\u77e5\u989c\u826f\u9635\u4ea1\u540e\uff0c\u8881\u7ecd\u5927\u6012\uff0c\u547d\u4ee4\u5168\u519b\u6e21\u6cb3\u3002\u53c8\u547d\u53e6\u4e00\u5fc3\u8179\u5927\u5c06\u6587\u4e11\u4e3a\u5148\u950b\uff0c\u76f4\u6251\u767d\u9a6c\u3002\u66f9\u64cd\u653e\u5f03\u767d\u9a6c\uff0c\u5411\u5ef6\u6d25\u64a4\u9000\uff0c\u5e76\u4eb2\u81ea\u5e05\u7cbe\u9510\u6bbf\u540e\uff0c\u5e76\u6545\u610f\u653e\u8f8e\u91cd\u7b49\u5f85\u8ffd\u5175\u3002";
                    break;
                }
            case 2:
                {
                    chapterTexts[0] = "\u7eed\u4e8c\u7ae0";
                    chapterTexts[1] = " ";
                    break;
                }
            case 3:
                {
                    chapterTexts[0] = "\u7b2c\u4e09\u7ae0";
                    chapterTexts[1] = "\u66f9\u64cd\u4e3a\u8bf1\u654c\u6df1\u5165\uff0c\u9000\u56de\u5b98\u6e21\u3002\u8881\u7ecd\u6446\u5f00\u8054\u8425\uff0c\u6b65\u6b65\u7d27\u903c\uff1b\u66f9\u64cd\u505a\u51fa\u53cd\u5e94\uff0c\u5411\u8881\u7ecd\u519b\u4e24\u7ffc\u5c55\u5f00\u653b\u51fb\u3002";
                    break;
                }
            case 4:
                {
                    chapterTexts[0] = "\u7eed\u4e09\u7ae0";
                    chapterTexts[1] = " ";
                    break;
                }
            case 5:
                {
                    chapterTexts[0] = "\u7b2c\u56db\u7ae0";
                    chapterTexts[1] = "\u8bb8\u6538\u6295\u9760\u66f9\u64cd,\u5e76\u5efa\u8bae\u66f9\u64cd\u5077\u88ad\u8881\u519b\u7cae\u8349\u5806\u653e\u5730\u4e4c\u5de2;\u66f9\u64cd\u7559\u4e0b\u66f9\u6d2a\u7b49\u5b88\u5927\u8425,\u81ea\u5df1\u7387\u9886\u591a\u540d\u9a91\u5175\u76f4\u6251\u4e4c\u5de2";
                    break;
                }
            case 6:
                {
                    chapterTexts[0] = "\u7eed\u56db\u7ae0";
                    chapterTexts[1] = " ";
                    break;
                }
            case 7:
                {
                    chapterTexts[0] = "\u7b2c\u4e94\u7ae0";
                    chapterTexts[1] = "\u66f9\u64cd\u5947\u88ad\u4e4c\u5de2\u88ab\u8881\u7ecd\u77e5\u9053\u540e\uff0c\u547d\u5f20\u90c3\u7387\u91cd\u5175\u5f3a\u653b\u66f9\u519b\u5927\u8425\u3002\u66f9\u64cd\u70e7\u6bc1\u6240\u6709\u7269\u8d44\uff0c\u5e76\u7acb\u5373\u6740\u56de\u5b98\u6e21\u3002";
                    break;
                }
            case 8:
                {
                    chapterTexts[0] = "\u7eed\u4e94\u7ae0";
                    chapterTexts[1] = " ";
                    break;
                }
            case 9:
                {
                    chapterTexts[0] = "\u7b2c\u516d\u7ae0";
                    chapterTexts[1] = "\u66f9\u64cd\u9042\u5927\u4e3e\u53cd\u653b\uff0c\u8881\u519b\u6beb\u65e0\u6597\u5fd7\uff0c\u5927\u90e8\u5206\u6295\u964d\u66f9\u519b\u3002\u8881\u7ecd\u7b49\u4eba\u4ec5\u5e26\u9886800\u4eb2\u5175\u51c6\u5907\u9003\u8d70\u3002";
                    break;
                }
            case 10:
                {
                    chapterTexts[0] = "\u6700\u7ec8\u8bdd";
                    chapterTexts[1] = "\u51b3\u6218\u8881\u7ecd";
                    break;
                }
            case 11:
                {
                    chapterTexts[0] = "\u80dc\u5229\uff01";
                    chapterTexts[1] = "\u5b98\u6e21\u4e4b\u6218\uff0c\u53ef\u4ee5\u8bf4\u662f\u4e09\u56fd\u65f6\u671f\u6700\u7cbe\u5f69\u7684\u6218\u5f79\uff0c\u4e5f\u662f\u6218\u4e89\u53f2\u4e0a\u8457\u540d\u7684\u8303\u4f8b\u3002\u5b83\u6807\u5fd7\u7740\u66f9\u64cd\u6b63\u5f0f\u79f0\u96c4\u4e8e\u5317\u65b9\uff0c\u4e3a\u5317\u65b9\u7684\u7edf\u4e00\u6253\u4e0b\u4e86\u57fa\u7840\u3002         \u5267\u7ec8!";
                    break;
                }
        }
        textLength = chapterTexts[1].length();
        // The width of one sample character is used only to derive charsPerLine; if the font
        // reports 0, 18 is used instead.
        charWidth = font.stringWidth("\u4f60");
        if (charWidth == 0)
        {
            charWidth = 18;
        }
        System.out.println(charWidth);
        charsPerLine = 128 / charWidth;
        // Falls back to 18 pixels if the font reports a height of 0.
        lineHeight = font.getHeight();
        if (lineHeight == 0)
        {
            lineHeight = 18;
        }
        // Shrinks the text window to 16 pixels, from clipY 90 to 106.
        clipHeight = clipHeight - 10;
        // First pass only counts breaks: a new line starts when the next character would push the
        // running width past 128 pixels, and the arrays are sized breaks + 1.
        int len = 0;
        for (int i = 0; i < textLength; i++)
        {
            if (len + font.charWidth(chapterTexts[1].charAt(i)) <= 128)
            {
                len = len + font.charWidth(chapterTexts[1].charAt(i));
            }
            else
            {
                len = font.charWidth(chapterTexts[1].charAt(i));
                lineCount++;
            }
        }
        lineLengths = new int[lineCount + 1];
        lineStarts = new int[lineCount + 1];
        int j = 0;
        lineCount = 0;
        for (int i = 0; i < textLength; i++)
        {
            if (j + font.charWidth(chapterTexts[1].charAt(i)) <= 128)
            {
                j = j + font.charWidth(chapterTexts[1].charAt(i));
                lineLengths[lineCount]++;
            }
            else
            {
                j = font.charWidth(chapterTexts[1].charAt(i));
                lineCount++;
                lineLengths[lineCount] = 1;
                lineStarts[lineCount] = i;
            }
        }
        // Turns the break count into a line count; an empty body gives one line of length 0.
        lineCount++;
        textHeight = lineCount * lineHeight;
    }

    protected void keyPressed(int keyCode)
    {
        // mapKeyCode turns the raw key into the midlet's action codes, which are tested against
        // 10, 11 and Canvas.FIRE below.
        int action = this.midlet.mapKeyCode(keyCode);
        if (this.busy)
        {
            if (action == 10)
            {
                if (this.state == 5 || this.state == 6)
                {
                    this.midlet.setState(0);
                    // Returning to the menu builds a new MenuCanvas, makes it current on the
                    // display and switches the midlet to STATE_MENU.
                    this.midlet.menuScreen = new MenuCanvas(this.midlet, 1);
                    this.midlet.display.setCurrent(this.midlet.menuScreen);
                    this.midlet.setState(GameMidlet.STATE_MENU);
                }
            }
            else if (action == 11)
            {
                if (this.state == 5 || this.state == 6 || this.state == 4)
                {
                    this.state = 3;
                }
                this.state = 1;
            }
        }
        else if (!this.autoAdvance && action == FIRE)
        {
            // Puts the text's bottom at clipY - 30, below the clipY - 20 threshold that paint
            // tests, so the next paint shows the loading branch instead of the text.
            this.textY = clipY - 30 - textHeight;
        }
    }

    protected void paint(Graphics g)
    {
        graphics = g;
        // The anchor 20 below is TOP | LEFT; titleImage is tiled in 4 columns by 5 rows, 41 pixels
        // apart, over a solid fill.
        g.setClip(0, 0, 128, 116);
        g.setColor(114, 59, 16);
        g.fillRect(0, 0, 128, 116);
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                g.drawImage(titleImage, 2 + i * 41, j * 41, 20);
            }
        }
        // Draws every entry of the current step, anchored bottom-left (36) at imageX/imageY plus
        // its offsets.
        for (int i = 0; i < frames[frameIndex].length; i++)
        {
            g.drawImage(images[frames[frameIndex][i][0]], imageX + frames[frameIndex][i][1], imageY + frames[frameIndex][i][2], 36);
        }
        // Clipping to the text window hides any scrolled text outside clipY to clipY + clipHeight.
        g.setClip(clipX, clipY, 128, clipHeight);
        g.setColor(255, 255, 255);
        // The heading is drawn at textY and body line i at textY + (i + 1) × lineHeight, as long
        // as the text's bottom is still below clipY - 20.
        if (this.textY + this.textHeight > clipY - 20)
        {
            g.drawString(chapterTexts[0], textX, textY, 20);
            for (int i = 0; i < lineCount; i++)
            {
                g.drawSubstring(chapterTexts[1], lineStarts[i], lineLengths[i], textX, this.textY + ((i + 1) * lineHeight), 20);
            }
        }
        else
        {
            // After the text has passed, this string is drawn at the window origin when
            // midlet.sceneIndex is below 11, and serviceRepaints forces any pending repaint
            // through.
            if (midlet.sceneIndex < 11)
            {
                g.drawString("\u8f7d\u5165\u4e2d...", clipX, clipY, 20);
                serviceRepaints();
                System.out.println("loading");
            }
        }
        if (fade != null)
        {
            // The fade is drawn over the scene and the text.
            fade.paint(g);
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 129, 128, 32);
    }

    public void update()
    {
        // tick wraps to 0 after 65535 so the modulo tests keep working.
        tick++;
        if (tick > 65535)
        {
            tick = 0;
        }
        if (tick % 2 == 0)
        {
            // The script advances every second update, so a five-step script loops every 10
            // updates.
            frameIndex = (frameIndex + 1) % frameCount;
        }
        // Scrolls the text up 1 pixel per update.
        textY -= 1;
        // Once stepDown reports the fade is done, it is dropped and FIRE is allowed to skip the
        // text.
        if (fade != null && fade.stepDown())
        {
            fade = null;
            autoAdvance = false;
        }
        // Only the 128×116 scene area is repainted.
        repaint(0, 0, 128, 116);
    }
}
