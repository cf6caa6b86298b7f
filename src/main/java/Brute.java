/*
 * Implements a Brute enemy in one of four kinds, chosen by the type byte, which fixes its frame
 * size, sprite sheet and attack power. On even ticks update moves a living kind-3 Brute left and
 * kills it on contact with the player, dealing attackPower damage. A dead kind-4 Brute damages the
 * player, enemies and hazards inside a box around itself on every update. paint reads state, frame
 * and kind to pick the sprite cell, so update and setAction drive what is drawn; setAction handles
 * only the dead state.
 */
import javax.microedition.lcdui.Graphics;

class Brute extends Mob
{
    /**
     * Holds 10, 11, 12 or 15 from resolveVariant for kinds 1 and 3, stays 0 for other kinds, and
     * is reset to 0 when a charging Brute makes contact.
     */
    public byte variant;//Brute model's variations
    /**
     * Index into game.bruteSprites: kinds 1 and 4 use 0, kind 3 uses 1, kind 2 uses 3.
     */
    public byte imageIndex;//Brute uses different image to different Brute type
    /**
     * paint reads entries 0 and 1 and steps the source x by the width per frame; kind 4 has only
     * those two entries.
     */
    public short[] frameData;//each different Monster's picture will have their own data of frame format

    /**
     * Construct a Brute.
     */
    public Brute(GameCanvas game, int posX, int posY, byte type)
    {
        // Every Brute starts standing with 1 health, so a single point of damage brings health to
        // 0.
        this.game = game;
        health = 1;
        maxHealth = 1;
        this.posX = posX;
        this.posY = posY;
        this.kind = type;
        this.size = 10;
        state = 1; /*Stand*/

        switch(kind)//Brute frame settings
        {
            case 1:
                frameData = new short[]{28,23,2};//the first param is frame width; the second param is frame height
                imageIndex = 0;
                // nextInt(4) + 1 yields 1 to 4, so resolveVariant returns one of 10, 11, 12 or 15
                // here.
                variant = this.resolveVariant(game.midlet.random.nextInt(4) + 1);
                break;
            case 2:
                frameData = new short[]{40,33,3};
                imageIndex = 3;
                break;
            case 3:
                frameData = new short[]{32,37,4};
                imageIndex = 1;                
                // Kind 3 is the charging Brute; this is the damage update subtracts from the
                // player on contact.
                attackPower = 15;
                variant = this.resolveVariant(game.midlet.random.nextInt(4) + 1);
                break;
            case 4:
                frameData = new short[]{28,23};
                // Kind 4's damage to the player during its death blast; enemies and hazards take
                // the fixed dmg of 20 instead.
                attackPower = 20;
                imageIndex = 0;
                break;
            default:
                break;
        }
        // Set after the switch, so every kind shares the same 32 by 16 hit box.
        hitWidth = 32;
        hitHeight = 16;//默认
    }

    public void paint(Graphics g)
    {
        // Camera offsets turn world coordinates into screen coordinates; unlike Monster, altitude
        // is not subtracted, and the extra 4 px lowers the bottom-left anchor.
        int screenX = this.posX + game.cameraX;
        int screenY = this.posY + game.cameraY + 4;

        switch(state)
        {
            // Standing cells come from column frame of the kind's sheet: for kind 3, frame 2 reads
            // source x 64 at width 32.
            case 1://Stand
            //Brute 的站立frame都一样
                game.drawFrame(game.bruteSprites[imageIndex], screenX, screenY, frameData[0], frameData[1], frameData[0] * frame, 0, Graphics.BOTTOM | Graphics.LEFT);
                break;
            // Dead Brutes use per-kind death cells; kind 2 draws nothing here, and states other
            // than standing and dead draw nothing at all.
            case stateDead:
            //Dies
                switch(kind)
                {
                    // Each death cell lasts four frames: frames 0 to 3 read x 0, frames 4 to 7
                    // read x 28, and from frame 4 on a slash is drawn over the body.
                    case 1:
                        game.drawFrame(game.bruteSprites[0], screenX, screenY, frameData[0], frameData[1],
                            (frame/4) * frameData[0], 0, Graphics.BOTTOM | Graphics.LEFT);
                        if(frame > 3)
                        {
                            game.drawSlash(screenX + 2, screenY - 10);
                        }
                        break;
                    // Death cells start at the fifth column: frame 0 reads x 128 and frame 4 reads
                    // x 160, since the width is 32.
                    case 3:
                        game.drawFrame(game.bruteSprites[1], screenX, screenY, frameData[0], frameData[1],
                            (4 + frame/4) * frameData[0], 0, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    // Two fixed cells of the 28-wide sheet are used: x 56 for frame 0 and x 84
                    // from frame 1 on.
                    case 4:
                        if(frame < 1)
                        {
                            game.drawFrame(game.bruteSprites[0], screenX, screenY, frameData[0], frameData[1],
                                56, 0, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        else
                        {
                            game.drawFrame(game.bruteSprites[0], screenX, screenY, frameData[0], frameData[1],
                                84, 0, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        break;                    
                }
        }
    }
    
    /**
     * Maps 1 to 4 onto 10, 11, 12 and 15; any other input yields 0, the same value variant holds
     * when unset.
     */
    public byte resolveVariant(int i)
    {
        byte var = 0;
        switch(i)
        {
            case 1:
                var = 10;
                break;
            case 2:
                var = 11;
                break;
            case 3:
                var = 12;
                break;
            case 4:
                var = 15;
                break;
            default:
                break;
        }
        return var;
    }
    
    /**
     * 控制怪兽与外物的变更
     */
    public void update()
    {        
         // Only kind 3 charges. On even ticks it moves 8 px left and cycles frame through 0 to 3
         // for the standing animation.
         if(game.tick % 2 == 0 && kind == 3 && state != stateDead)//charging Brute moves left and hits the Player on contact
         {
            this.posX -= 8;
            frame = (frame + 1)%4;

            // Contact needs several things at once: the player is past its flash, is not already
            // hit or in state 6, and is on the same altitude. The player must also overlap a 40 by
            // 8 box at the Brute's position, which differs from the 32 by 16 hitWidth and
            // hitHeight.
            if(game.player.flashDone && game.player.state != stateHit && game.player.state != 6 && game.overlaps(this.posX, this.posY, 40, 8, game.player.posX, game.player.posY, game.player.hitWidth,game.player.hitHeight) && game.player.altitude - altitude == 0)
            {
                // A dead player takes no damage, but the Brute still dies below, so any contact
                // uses up the charge. Example: player health 30 minus attackPower 15 leaves 15, so
                // only the hit reaction plays.
                if(game.player.state != stateDead)
                {
                    game.player.state = stateHit;
                    game.player.frame = 0;
                    game.player.health -= attackPower;
                    if(game.player.health <= 0)
                    {
                        game.player.setAction(stateDead);//Player Dies
                    }                   
                }
                // Setting state directly with frame 0 starts the death cells from the first one,
                // and the charge stops because the state test above now fails.
                variant = 0;
                state = stateDead;
                frame = 0;
            }
        }

        // frame advances once per update while dead, which drives the death cells chosen in paint.
        if(state == stateDead)//dies(Attack before dying)
        {
            frame++;
            switch(kind)
            {
                // Kind 4's blast runs on every update while dead, not just once. Targets already
                // hit or dead are skipped, so a target takes another 20 only after leaving the hit
                // state.
                case 4:
                {
                    int hitX;
                    int hitY;
                    int hW;//hit width
                    int hH;
                    int dmg = 20;
                    // The box grows 8 px up and to the left only for positive positions. Example:
                    // posX 100, posY 40 gives x 92 to 156 and y 32 to 56, while posX 0, posY 0
                    // gives x 0 to 56 and y 0 to 16.
                    if(this.posY > 0)
                    {
                        hitY = this.posY - 8;
                        hH = 24;
                    }
                    else
                    {
                        hitY = this.posY;
                        hH = 16;
                    }
                    if(this.posX > 0)
                    {
                        hitX = this.posX - 8;
                        hW = 64;
                    }
                    else
                    {
                        hitX = this.posX;
                        hW = 56;
                    }

                    // Uses the same player conditions as the charge plus a check that the player
                    // is not dead; the damage is attackPower, 20 for kind 4.
                    if(game.player.flashDone && game.player.state != 6 && game.player.state !=stateHit && game.overlaps(hitX, hitY, hW, hH, game.player.posX, game.player.posY, game.player.hitWidth,game.player.hitHeight) && (game.player.altitude - altitude == 0) && (game.player.state != stateDead))
                    {
                        game.player.state = stateHit;
                        game.player.frame=0;
                        game.player.health-=attackPower;
                        if(game.player.health<=0){
                            game.player.setAction(stateDead);//Player Dies
                        }
                    }

                    // The null test on the list is part of the loop condition, so a missing
                    // enemies list skips this pass.
                    for(int i = 0; game.enemies != null && i < game.enemies.size(); i++)
                    {
                        Mob m = (Mob) game.enemies.elementAt(i);
                        if(m == null)
                        {
                            continue;
                        }
                        // Only targets at or below this Brute's altitude are hit.
                        if(m.state != stateDead && m.state != stateHit && this.altitude >= m.altitude)//如果不是处于受创状态。
                        {
                            if(game.overlaps(hitX, hitY, hW, hH, m.posX, m.posY, m.hitWidth,m.hitHeight))
                            {    
                                // setAction handles the target's reaction; frame is then reset
                                // whether or not that call changed the state.
                                m.setAction(stateHit);
                                m.frame = 0;
                                m.health-=dmg;
                                if(m.health <= 0)
                                {
                                    m.setAction(stateDead);
                                }
                            }
                        }
                    }
                    
                    // Hazards skip this Brute itself. Unlike enemies, there is no altitude test,
                    // and state is set directly rather than through setAction.
                    for(int i = 0; game.hazards != null && i < game.hazards.size(); i++)
                    {
                        Mob o = (Mob) game.hazards.elementAt(i);
                        if(o == null || o == this)
                        {
                            continue;
                        }
                        if(o.state == stateHit || o.state == stateDead)
                        {
                            continue;
                        }
                        if(game.overlaps(hitX, hitY, hW, hH, o.posX, o.posY, o.hitWidth,o.hitHeight))
                        {
                            o.state = stateHit;
                            o.frame = 0;
                            o.health -= dmg;
                            if(o.health <= 0)
                            {
                                o.setAction(stateDead);
                            }
                        }
                    }
                    
                    break;
                }
            }
        }           
    }

    /**
     * Only stateDead is handled, and frame is not reset, so a death started here continues the
     * death cells from the current frame. Every other act is ignored, including the stateHit sent
     * by another Brute's blast.
     */
    public void setAction(int act)//导致行动的程序。
    {
        switch(act)
        {
            case stateDead:
                //Die
                if(state != stateDead/*Dies*/)
                {
                    state = stateDead;
                }
                break;
            default:
                break;
        }
    }
}
