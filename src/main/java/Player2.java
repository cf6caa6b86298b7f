/*
 * Drives the player fighter for a side-scrolling brawler stage: input actions go through
 * setAction, which picks a state and resets frame counters. update then advances that state once
 * per game tick, moving the player in 8px steps, scrolling the camera and calling strike to damage
 * overlapping enemies and hazards. paint draws the HUD and the sprite for the same state and
 * frame, indexing both the frames images and the frameData table by frame slot. State, frame,
 * altitude, facing and actionCooldown are shared by all three paths, so update must run between
 * setAction and paint for a new action to animate.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Player2 extends Mob {
    /**
     * Stage countdown shown as two digits; update decrements it every 14 ticks and setting the
     * dead state refills it to 99.
     */
    public int timeLeft;
    /**
     * Copied from the midlet at construction; reaching zero and dying again ends the game in
     * setAction.
     */
    public byte lives;

    /**
     * State of the last finished ground attack, kept for previousStateTimer ticks so paint can
     * play a chained jab in reverse.
     */
    public int previousState;
    public int previousStateTimer;
    /**
     * One flag per simple-attack frame telling whether the forward step on that frame succeeded;
     * reallocated with 10 slots each time the simple attack starts.
     */
    private boolean[] stepMoved;
    public boolean flashDone;
    /**
     * Counts down from 20 in update; while flashDone is false paint skips the sprite on even
     * ticks.
     */
    public byte flashTimer;

    /**
     * Checked with a post-decrement, so the value 0 already holds one tick: 0 compares as not
     * below zero and becomes -1, and only the next tick passes.
     */
    public int actionCooldown; // strike delay counter
    public short maxX;         // end of map position

    /**
     * Filled in the constructor; slots 17 and 22 are never loaded.
     */
    public Image[] frames = new Image[23];

    // per frame: width, height, x offset when facing right, x offset when mirrored
    final byte[][] frameData = {
        {42, 45, 0,   0   },  // 0
        {31, 37, 0,   0   },  // 1
        {31, 38, 0,   0   },  // 2
        {32, 37, 0,   0   },  // 3
        {29, 40, 0,   0   },  // 4
        {32, 36, 0,   0   },  // 5
        {37, 33, -8,  -4  },  // 6
        {64, 30, 0,   -47 },  // 7
        {75, 28, 0,   -55 },  // 8
        {54, 28, 0,   -28 },  // 9
        {71, 38, 0,   0   },  // 10
        {57, 35, 0,   0   },  // 11
        {67, 34, 0,   0   },  // 12
        {68, 36, 0,   0   },  // 13
        {44, 32, 0,   -16 },  // 14
        {47, 33, -17, 0   },  // 15
        {34, 27, 0,   0   },  // 16
        {},                   // 17
        {30, 30},             // 18 death frame (no offsets)
        {32, 31, -26, 0   },  // 19
        {50, 36, 0,   -36 },  // 20
        {50, 36, 0,   -36 },  // 21
    };

    /**
     * Assigns game before initPlayer because initPlayer reads the difficulty through it.
     */
    public Player2(GameCanvas game, int posX, int posY) {
        this.game = game;
        initPlayer(posX, posY);
        size = 12;
        hitWidth = 42;
        hitHeight = 8;
        lives = (byte) game.midlet.lives;
        kind = 1;                               // player
        timeLeft = 3;
        maxX = 136;

        // Frames can only be loaded between loadImageData and releaseResources, so these calls
        // must keep this order.
        game.midlet.loadImageData("player");
        for (int i = 0; i < 5; i++) frames[i] = game.midlet.loadFrame(i);
        for (int i = 0; i < 5; i++) frames[i + 5] = game.midlet.loadFrame(i + 5);
        // Loader order differs from slot order: loader frames 17-20 go to slots 10-13, 10-12 to
        // slots 14-16, 16 to slot 18 and 13-15 to slots 19-21, matching the frameData rows.
        for (int i = 0; i < 4; i++) frames[i + 10] = game.midlet.loadFrame(i + 17);
        for (int i = 0; i < 3; i++) frames[i + 14] = game.midlet.loadFrame(i + 10);
        frames[18] = game.midlet.loadFrame(16);
        for (int i = 0; i < 3; i++) frames[i + 19] = game.midlet.loadFrame(i + 13);
        game.midlet.releaseResources();
    }

    // ---- DAMAGE ----
    // Builds the hit box for the current attack state and applies damage
    // to every enemy and hazard it overlaps.
    public void strike() {
        int strikeX = 0;
        int strikeY = 0;
        int strikeW = 0;
        int strikeH = 0;

        // Worked example: at difficulty 1 attackPower is 20, so a normal hit removes 20 health and
        // the screen clear removes 20 * 15 / 10 = 30.
        int dmg = attackPower;

        switch (state) {
            case 3:  // kick
            case 4:  // jab attack
            case 8:  // simple attack
            case 10: // duck attack
            case 11: // jump attack
                // Near the top edge the box is not extended 8px upward, so it keeps its bottom at
                // posY + 16 either way.
                if (posY > 0) {
                    strikeY = posY - 8;
                    strikeH = 24;
                } else {
                    strikeY = posY;
                    strikeH = 16;
                }
                if (facing == 0) {
                    // reach forward from the middle of the body
                    strikeX = posX + hitWidth / 2;
                    strikeW = 32;
                } else {
                    if (posX > 0) {
                        strikeX = posX - 8;
                        strikeW = 32;
                    } else {
                        strikeX = posX;
                        strikeW = 24;
                    }
                }
                break;

            case 6:  // screen clear
                // whole visible screen, 50% extra damage
                {
                    strikeW = 128;
                    strikeH = game.attackY;
                    // paint draws at posX + cameraX, so world x -cameraX is the left edge of the
                    // screen and the box covers the 128px-wide view.
                    strikeX = 0 - game.cameraX;
                    strikeY = 0;
                    dmg = dmg * 15 / 10;
                }
                break;

            // Any other state leaves a zero-size box at the origin and the loops below still test
            // it.
            default:
                break;
        }

        // Check enemies
        for (int i = 0; game.enemies != null && i < game.enemies.size(); i++) {
            Mob enemy = (Mob) game.enemies.elementAt(i);
            if (enemy == null) continue;
            // An airborne player reaches only enemies at the same or lower altitude; dead enemies
            // are skipped.
            if (enemy.state != stateDead && altitude >= enemy.altitude) {
                if (game.overlaps(strikeX, strikeY, strikeW, strikeH,
                                  enemy.posX, enemy.posY, enemy.hitWidth, enemy.hitHeight)) {
                    if (enemy.state != stateHit && enemy.state != stateKnockback) {  // not already hurt
                        // The victim is turned to face the player.
                        enemy.facing = (byte) (facing == 0 ? 1 : 0);
                        // Kick and jump attack knock back; every other attack only staggers.
                        if (state != 11 && state != 3) {
                            enemy.setAction(stateHit);
                        } else {
                            enemy.setAction(stateKnockback);
                        }
                        enemy.frame = 0;
                        enemy.health -= dmg;
                        if (enemy.health <= 0) {
                            enemy.setAction(stateDead);
                            // A killed enemy skips the hold below, so only surviving or
                            // already-hurt enemies pause the move.
                            continue;
                        }
                    }
                    // jump, kick and simple attack hold on a hit
                    if (state == 11 || state == 3 || state == 8) {
                        actionCooldown = 1;
                    }
                }
            }
        }
        // Check hazards
        for (int i = 0; game.hazards != null && i < game.hazards.size(); i++) {
            Mob haz = (Mob) game.hazards.elementAt(i);
            if (haz == null) continue;
            // Hazards have no altitude test and take damage only when not already hit, so each hit
            // state absorbs one strike.
            if (haz.state != stateHit && haz.state != stateDead) {
                if (game.overlaps(strikeX, strikeY, strikeW, strikeH,
                                  haz.posX, haz.posY, haz.hitWidth, haz.hitHeight)) {
                    // The state is set directly here instead of through setAction.
                    haz.state = stateHit;
                    haz.frame = 0;
                    haz.health -= dmg;
                    if (haz.health <= 0) haz.setAction(stateDead);
                }
            }
        }
    }

    // ---- RENDER ----
    // Mirrored frames are drawn via drawMirrored.
    public void paint(Graphics g) {
        // HUD
        paintHealthBar(g);

        // While flashing, the player is hidden on even ticks.
        if (!flashDone && game.tick % 2 == 0) return;

        // Screen position from world position; anchor 36 is bottom-left, so py is the line the
        // sprite's feet stand on and subtracting altitude raises it.
        int px = posX + game.cameraX;
        int py = posY + game.cameraY + 4;

        switch (state) {

            // ---- NORMAL / HURT ----
            case 1: // normal
            // The standing and hurt poses share sprite 0 with no x offset.
            case stateHit: // hurt
            {
                if (facing == 0) {
                    g.drawImage(frames[0], px, py, 36);
                } else {
                    game.drawMirrored(frames[0], 0, 0, frameData[0][0], frameData[0][1], px, py, 36);
                }
                if (state == stateHit) {
                    game.drawSlash(px + 8, py - 10);
                } else {
                    // Any paint in the normal state moves a level in state 1 on to state 2.
                    finishLevel();
                }
                break;
            }

            // ---- WALK ANIMATION ----
            // walk frame range: 1-4.
            case 2: // walk
            {
                // update keeps frame in 0-3, so this picks slots 1-4.
                int f = 1 + frame;
                if (f == 0) f = 1;  // frame may be -1 right after turning
                if (facing == 0) {
                    g.drawImage(frames[f], px + frameData[f][2], py, 36);
                } else {
                    game.drawMirrored(frames[f], 0, 0, frameData[f][0], frameData[f][1], px + frameData[f][3], py, 36);
                }
                break;
            }

            // ---- KICK ----
            // 3 poses: frames 2-5 use pose 1, frames 6-9 use pose 2, others pose 0
            case 3: // kick
            {
                // Frame 10 and later fall back to pose 0, so the last frames of the kick show the
                // first sprite.
                int f = 0;
                if (frame < 2) {
                    f = 0;
                } else if (frame >= 2 && frame < 6) {
                    f = 1;
                } else if (frame >= 6 && frame < 10) {
                    f = 2;
                }
                f += 14;  // kick sprites start at frames[14]

                if (facing == 0) {
                    g.drawImage(frames[f], px + frameData[f][2], py - altitude, 36);
                } else {
                    game.drawMirrored(frames[f], 0, 0, frameData[f][0], frameData[f][1], px + frameData[f][3], py - altitude, 36);
                }
                break;
            }

            // ---- JAB / DUCK ATTACK ----
            case 4: // jab attack (stand)
            case 10: // duck attack
            {
                int f;
                // previousState is still 4 only if this jab started within 5 ticks of the last one
                // ending; frame 0-4 then gives slots 9 down to 5 instead of 5 up to 9.
                if (previousState == 4) {
                    // chained jab plays the frames backwards
                    f = 9 - frame;
                } else {
                    f = 5 + frame;
                }
                if (facing == 0) {
                    g.drawImage(frames[f], px + frameData[f][2], py, 36);
                } else {
                    game.drawMirrored(frames[f], 0, 0, frameData[f][0], frameData[f][1], px + frameData[f][3], py, 36);
                }
                break;
            }

            // ---- SCREEN CLEAR ----
            case 6:
                {
                    // Frame 0-7 cycles twice through slots 10-13; the two offset columns are
                    // chosen by frame modulo 4.
                    int f = 10 + (frame % 4);
                    if (frame % 4 == 0) {
                        g.drawImage(frames[f], px + frameData[f][2], py, 36);
                    } else {
                        g.drawImage(frames[f], px + frameData[f][3], py, 36);
                    }
                    break;
                }

            // ---- SIMPLE ATTACK ----
            case 8: // simple attack
            {
                // Frames 0-4 draw the body sprite trailing behind the player,
                // later frames draw the attack sprite.
                if (facing == 0) {
                    switch(frame) {
                        case 0: case 1: case 2: case 3:
                        case 4:
                        {
                            // Draws a copy of sprite 5 for each frame so far, 8px further back per
                            // frame to match the 8px step; a step that was blocked draws the copy
                            // at the player instead.
                            for(int F = frame; F >= 0; F--)
                                if(stepMoved[F])
                                    g.drawImage(frames[5], px - F * 8, py, 36);
                                else
                                    g.drawImage(frames[5], px + frameData[5][2], py, 36);
                            break;
                        }
                        // Frames 5-9 reuse the jab slots 5-9 directly by frame number.
                        default:
                            g.drawImage(frames[frame], px + frameData[frame][2], py, 36);
                    }
                } else {
                    switch(frame) {
                        case 0: case 1: case 2: case 3:
                        case 4:
                        {
                                for(int F = frame; F >= 0; F--)
                                    if(stepMoved[F])
                                        game.drawMirrored(frames[5], 0, 0, frameData[5][0], frameData[5][1], px + F * 8, py, 36);
                                    else
                                        game.drawMirrored(frames[5], 0, 0, frameData[5][0], frameData[5][1], px + frameData[5][3], py, 36);
                                break;
                        }
                        default:
                        {
                            game.drawMirrored(frames[frame], 0, 0, frameData[frame][0], frameData[frame][1], px + frameData[frame][3], py, 36);
                        }
                    }
                }
                break;
            }

            // ---- JUMP ATTACK ----
            case 11: // jump attack
            {
                // frames 19-21, each held for two ticks
                int f = 19 + frame / 2;
                if (facing == 0) {
                    g.drawImage(frames[f], px + frameData[f][2], py - altitude, 36);
                } else {
                    game.drawMirrored(frames[f], 0, 0, frameData[f][0], frameData[f][1], px + frameData[f][3], py - altitude, 36);
                }
                break;
            }

            // ---- DEATH ----
            case stateDead: // dead
                // Row 18 has only width and height, so no offset is read here.
                if (facing == 0) {
                    g.drawImage(frames[18], px, py, 36);
                } else {
                    game.drawMirrored(frames[18], 0, 0, frameData[18][0], frameData[18][1], px, py, 36);
                }
                break;

            default:
                break;
        }
    }

    // ---- HUD PAINT ----
    public void paintHealthBar(Graphics g) {
        // Anchor 20 is top-left for all HUD drawing.
        game.midlet.drawColorText(g, game.hudLabels[0], 0, 1, 20, 255, 255, 4);
        g.drawImage(game.hudImages[0], 0, 18, 20);

        // one 5px block per tenth of health
        int healthBar = (health * 10 / maxHealth) - 1;
        while (healthBar >= 0) {
            game.drawFrame(game.hudImages[1], 2 + healthBar * 5, 19, 5, 5, 0, 0, 20);
            healthBar--;
        }
        g.drawImage(game.hudImages[0], 0, 26, 20);

        // energy bar
        int energyBar = (energy * 10 / maxEnergy) - 1;
        while (energyBar >= 0) {
            // Same block count as health, but taken from the strip at source x 5.
            game.drawFrame(game.hudImages[1], 2 + energyBar * 5, 27, 5, 5, 5, 0, 20);
            energyBar--;
        }

        game.drawFrame(game.hudImages[2], 33, 4, 8, 8, 80, 0, 20);
        // The lives digit is cut from the digit strip at lives * 8.
        game.drawFrame(game.hudImages[2], 42, 4, 8, 8, lives * 8, 0, 20);

        game.midlet.drawButton(g, 53, 1, 22, 13);  // timer box: x, y, width=22, height=13
        // These are the tens and units digits of timeLeft, each cut from the strip at digit * 8;
        // 99 shows as 9 and 9.
        int min = timeLeft / 10;
        int sec = timeLeft % 10;
        // the timer digits blink once time has run out
        if (min + sec != 0 || game.tick % 2 == 0) {
            game.drawFrame(game.hudImages[2], 56, 4, 8, 8, min * 8, 0, 20);
            game.drawFrame(game.hudImages[2], 64, 4, 8, 8, sec * 8, 0, 20);
        }
    }

    // ---- INIT ----
    public void initPlayer(int posX, int posY) {
        System.out.println("initplayer");
        maxEnergy = 100;
        energy = 100;
        maxHealth = 100;
        health = 100;
        
        // Higher difficulty values give a weaker attack; any other value leaves attackPower
        // unchanged.
        switch(game.midlet.difficulty)
        {
            case 0:
                attackPower = 30;
            break;
            case 1:
                attackPower = 20;
            break;
            case 2:
                attackPower = 10;
            break;
            default:
            break;
        }
        this.posX = posX;
        this.posY = posY;
        state = 1;
        flashDone = false;
        // Starts the 20-tick flicker that update counts down.
        flashTimer = 20;
        frame = 0;
    }

    // ---- MOVEMENT ----

    // Steps left 8px at a time; returns false if blocked.
    public boolean tryWalkLeft(int cnt) {
        // Each step is tested before it is taken, so a blocked step stops the loop with the
        // earlier steps already applied; cnt 0 returns true.
        boolean result = true;
        for (int i = 0; i < cnt; i++) {
            if (game.canMove(posX - 8, posY, hitWidth, 0, altitude)) {
                posX -= 8;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    // Steps right 8px at a time, scrolling the camera when needed; returns false if blocked.
    public boolean tryWalkRight(int cnt) {
        boolean result = true;
        for (int i = 0; i < cnt; i++) {
            // maxX caps the player even where the map would allow a move.
            if (game.canMove(posX + 8, posY, hitWidth, 1, altitude) && posX < maxX) {
                posX += 8;
                // scroll once the player passes the scroll line
                if (posX + game.cameraX > 128 - 88 && posX < maxX - 40) {
                    game.scrollX += 2;
                    game.cameraX -= 8;
                    game.scrollY -= 4;
                }
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    // ---- UPDATE ----
    public void update() {
        // stage timer; running out of time kills the player
        if (game.tick % 14 == 0) {
            // At zero the dead state is entered, which refills timeLeft to 99, so the count starts
            // again.
            if (timeLeft > 0) { timeLeft--; }
            else { setAction(stateDead); }
        }

        // Counts the chaining window down and clears previousState once it expires.
        if (previousStateTimer > 0) { previousStateTimer--; }
        else { previousState = 0; }

        // Flash countdown
        if (!flashDone) {
            flashTimer--;
            if (flashTimer <= 0) flashDone = true;
        }

        switch (state) {

            // ---- WALK ----
            // frame cycles 0-3; the player moves on frames 1-3.
            case 2: // walk handler
            {
                // A frame of -1, set when the player turns, becomes 0 here, so the first tick
                // after a turn does not move.
                frame = (frame + 1) % 4;
                if (frame < 1) break;

                switch (action) {
                case 1: // descend
                    descend(1); 
                    break;
                case 2: // climb
                    climb(1);
                    break;
                case 3: // walk left
                    tryWalkLeft(1); 
                    break;
                case 4: // walk right
                    tryWalkRight(1); 
                    break;
                case 5: // attack
                    // Switches to the jab directly, without setAction, so actionCooldown is not
                    // reset and no held pickup is released.
                    frame = 0; state = 4; 
                    break;
                    
                }
                break;
            }

            // Kicking
            // Frames 1-3 rise, 4-5 fall, 6 lands, 10 ends the kick.
            case 3: // kick
            {
                
                // The first four frames advance every tick; after that the post-decrement cooldown
                // test stalls the kick at least one tick, and longer after a hit from strike.
                if (frame < 4 || actionCooldown--  < 0) {
                    
                    frame++;
                    // Worked example from altitude 0: frames 1-3 add 10 each to reach 30 while
                    // moving 16px a frame, frames 4-5 take it back to 10, frame 6 lands at 0, and
                    // frame 10 returns to the normal state.
                    if (facing == 0)
                    {
                        switch (frame)
                            {
                                case 0:
                                    altitude = 0;
                                    altitude += 10;
                                    tryWalkRight(2);
                                break;

                                case 1:
                                
                                case 2:
                                
                                case 3:
                                    altitude += 10;
                                    tryWalkRight(2);
                                break;
                                
                                case 4:
                                
                                case 5:
                                    altitude -= 10;
                                    tryWalkRight(2);
                                break;

                                case 6:
                                    altitude = 0;
                                    tryWalkRight(1);
                                break;

                                case 10:
                                    setAction(0);
                                break;
                                
                            }
                    }
                    else
                    {
                        switch (frame)
                            {
                                
                                case 0:
                                    altitude = 0;
                                case 1:
                                
                                case 2:
                                
                                case 3:
                                    altitude += 10;
                                    tryWalkLeft(2);
                                break;
                                
                                case 4:
                                case 5:
                                    altitude -= 10;
                                    tryWalkLeft(2);
                                break;

                                case 6:
                                    altitude = 0;
                                    tryWalkLeft(1);
                                break;

                                case 10:
                                    setAction(0);
                                break;
                                
                            }
                    }
                    // Runs on every tick that advances, including the frame that ends the kick.
                    strike();
                }
                break;
            }

            // Ground attack (jab / duck), frames 0-4.
            case 4: // jab attack (stand)
            case 10: // duck attack
            {
                
                // strike sees the new frame; on frame 5 the attack ends and the state is recorded
                // for the reverse chain.
                frame++;
                strike();
                if (frame >= 5) {
                    previousState = state; previousStateTimer = 5;
                    setAction(0);
                }
                // Each ground-attack tick restores one point of energy, up to maxEnergy.
                if (energy < maxEnergy) {
                    energy++;
                }
                break;
            }

            case 6: // screen clear
            {
                frame++;
                strike();
                // Eight ticks of full-screen strikes, each at 1.5x damage.
                if (frame >= 8) setAction(0);
                break;
            }

            // ---- SIMPLE ATTACK ----
            case 8: // simple attack
            {
                // setAction left the cooldown at 0, so the first tick is skipped; a hit sets it to
                // 2, which skips three ticks (2, 1, 0) before the next step.
                if (actionCooldown-- < 0) {
                frame++;
                // Move forward during attack and record whether the move was successful.
                if (facing == 0) {
                    // Slot 0 is never written because frame is incremented first; paint then draws
                    // that copy at the player's position.
                    stepMoved[frame] = this.tryWalkRight(1);
                } else {
                    stepMoved[frame] = this.tryWalkLeft(1);
                }

                // The state is reset on frame 9, yet this tick still builds the box and hits
                // below.
                if (frame >= 9) setAction(0);
                int strikeX = 0;
                int strikeY = 0;
                int strikeW = 0;
                int strikeH = 0;
                // The same hit box rules as in strike, built inline for this attack.
                if (posY > 0) { strikeY = posY - 8; strikeH = 24; }
                else { strikeY = posY; strikeH = 16; }
                if (facing == 0) { strikeX = posX + hitWidth / 2; strikeW = 32; }
                else { if (posX > 0) { strikeX = posX - 8; strikeW = 32; }
                       else { strikeX = posX; strikeW = 24; } }
                // enemies hit are pushed along with the player
                for (int i = 0; game.enemies != null && i < game.enemies.size(); i++) {
                    Mob enemy = (Mob) game.enemies.elementAt(i);
                    if (enemy == null || enemy.state == stateDead) continue;
                    if (game.overlaps(strikeX,strikeY,strikeW,strikeH,enemy.posX,enemy.posY,enemy.hitWidth,enemy.hitHeight)) {
                        // Every overlapping live enemy is pushed one 8px step, hurt or not, so the
                        // player carries it forward.
                        if (this.facing == 0) enemy.tryWalkRight(1); 
                        else enemy.tryWalkLeft(1);
                        // Damage and the hold apply only to enemies not already staggered.
                        if (enemy.state != stateHit) {
                            this.actionCooldown = 2;
                            enemy.setAction(stateHit); enemy.frame = 0;
                            enemy.health -= attackPower; 
                            if (enemy.health <= 0) enemy.setAction(stateDead);
                        }
                    }
                }
                for (int i = 0; game.hazards != null && i < game.hazards.size(); i++) {
                    Mob haz = (Mob) game.hazards.elementAt(i);
                    if (haz == null || haz.state == stateHit || haz.state == stateDead) continue;
                    if (game.overlaps(strikeX,strikeY,strikeW,strikeH,haz.posX,haz.posY,haz.hitWidth,haz.hitHeight)) {
                        haz.state = stateHit; haz.frame = 0;
                        haz.health -= attackPower; if (haz.health <= 0) haz.setAction(stateDead);
                    }
                }
                }
                break;
            }

            // Jump.
            case 11: // jump attack
            {
                // Frames 0-3 advance every tick, later frames wait on the cooldown test as in the
                // kick.
                if (frame < 4 || actionCooldown-- < 0) {
                    // descend while moving forward and striking
                    frame++;
                    // Starting from 35 set in setAction, six frames bring altitude to 5 before
                    // setAction(0) resets it to 0.
                    altitude -= 5;
                    if (facing == 0) {
                        this.tryWalkRight(1);
                    } else {
                        this.tryWalkLeft(1);
                    }
                    strike();
                }
                // previousState is cleared so a jab right after the jump does not play reversed.
                if (frame >= 6) {
                    this.setAction(0);
                    previousState = 0;
                }
                
                break;
            }

            case stateDead: // dying / dead
                // The death animation advances once every three ticks.
                if (game.tick % 3 == 0) frame++;
                break;

            case stateHit: // hurt flash
                // The hurt stagger lasts 8 ticks, then the player returns to normal.
                frame++;
                if (frame >= 8) setAction(0);
                break;
        }
    }

    // ---- ACTION SWITCH ----
    public void setAction(int act) {
        // Every action change clears the cooldown, so a new move never inherits a hold from a
        // previous hit.
        actionCooldown = 0;
        action = act;
        switch (act) {
            case 0: // stop
                // Frame and altitude reset only when leaving another state, so repeated stops keep
                // the idle frame.
                if (state != 1) { state = 1; frame = 0; altitude = 0; }
                break;

            case 1: // descend
            case 2: // climb
            case 3: // walk left
            case 4: // walk right
                state = 2;
                // Reversing direction sets frame to -1 so the walk update's first tick lands on 0
                // without moving.
                if (act == 3 && facing == 0) 
                frame = -1;
                else
                if (act == 4 && facing == 1) {
                    frame = -1;
                }
                if (act == 3) {
                    facing = 1;
                }
                else
                if (act == 4) {
                    facing = 0;
                }
                break;

            // Re-sending the same attack action restarts its frame at 0 but does not repeat the
            // pickup release.
            case 5: // jab attack
            case 10: // duck attack
                if (act == 5) {
                    if (state != 4) {
                        state = 4;
                        // release a held pickup as a projectile
                        if (pickupKind > 0) {
                            // The held pickup is spent on entering the jab: a projectile of that
                            // kind is queued in the facing direction and the HUD is refreshed.
                            game.projectiles.addElement(new Fireball(game, posX, posY, pickupKind, facing));
                            pickupKind = 0;
                            game.refreshHud();
                        }
                    }
                } else
                if (act == 10) {
                    if (state != 10) state = 10;
                } else {
                    if (state != 11) state = 11;
                }
                frame = 0;
                break;

            case 6: // screen clear / magic
                // The screen clear lifts the player to altitude 30 for its duration.
                if (state != 6) { state = 6; altitude = 30; frame = 0; }
                break;

            case 7: // simple attack
                // A new 10-slot array gives each of frames 0-9 its own step flag.
                if (state != 8) { state = 8; stepMoved = null; stepMoved = new boolean[10]; frame = 0; }
                break;

            case 8: // kick left
                // Kick left and kick right differ only in the facing they set.
                if (state != 3) { state = 3; frame = 0; facing = 1; }
                break;

            case 9: // kick right
                if (state != 3) { state = 3; frame = 0; facing = 0; }
                break;

            case 11: // jump attack
                if (state != 11) { state = 11; altitude = 35; frame = 0; }
                break;

            case stateDead: // dying
                if (state != stateDead) {
                    // Lives are taken first; dying with zero lives left fades out, schedules the
                    // next scene, returns the midlet to its main state and plays the lose music.
                    state = stateDead; timeLeft = 99;
                    if (lives > 0) { lives--; }
                    else {
                        // The old overlay is dropped and collection requested before the new one
                        // is allocated.
                        game.fade = null;
                        System.gc();
                        game.fade = new FadeOverlay(false, 128, 116);
                        game.pendingScene = 4;
                        game.midlet.setState(GameMidlet.STATE_MAIN);
                        game.midlet.playMusic("lose", 1);
                    }
                }
                break;
        }
    }

    // ---- FINISH ----
    // Called from paint().
    public void finishLevel() {
        // Moves the level from state 1 to 2; any other level state is left unchanged.
        if(game.levelState == 1)
            game.levelState = 2;
    }

    
}
