/*
 * Implements a Monster enemy that hovers at altitude 30, lines itself up with the player
 * vertically and then horizontally, and strikes once aligned. update calls chooseAction first,
 * which acts only while standing and picks an action through setAction. setAction turns the action
 * into a state, resets frame on a state change and updates facing. update then advances frame per
 * state until it hands over to another state. paint draws the current state's cell, mirrored by
 * facing and raised by altitude, with a slash and health bar while hit or knocked back.
 */
import javax.microedition.lcdui.Graphics;

class Monster extends Mob
{      
    /**
     * Construct a Monster.
     * by default, all monsters get the following values:
     * strength: 10
     * health: 50
     */
    public Monster(GameCanvas game, int posX, int posY)
    {
        // Kind 14 and nameIndex 11 are the same for every Monster; state 1 is standing.
        this.game = game;
        this.posX = posX;
        this.posY = posY;
        this.attackPower = 10;
        this.altitude = 30;
        this.hitWidth = 32;
        this.hitHeight = 8;
        this.state = 1;
        this.health = 50;
        this.maxHealth = 50;
        this.kind = 14;
        this.nameIndex = 11;
    }
    
    public void chooseAction()//决策：选择行动
    {
        // Beyond 240 px horizontally from the player, the Monster makes no decisions and keeps
        // whatever state it has.
        if(Math.abs(this.posX - game.player.posX) > 240)
        {
            return;
        }
        // Decisions happen only from standing; other states run to their end in update before a
        // new choice is made.
        if(this.state == 1)//if Mob is standing
        {
            // Vertical alignment comes first: action 2 when the player's posY is larger, 1 when it
            // is smaller, so horizontal moves start only once the posY values match.
            if(game.player.posY > this.posY)//if Player is below
            {
                setAction(2);
                return;
            }
            if(game.player.posY < this.posY)//if Player is above
            {
                setAction(1);
                return;
            }
            
            // The player must be fully clear of the hit box. Example: with the Monster at 100 and
            // hitWidth 32, a player at 50 with hitWidth 32 ends at 82 < 100, so the Monster walks
            // left; a player at 133 sends it right.
            if(game.player.posX + game.player.hitWidth < this.posX)//if Player is on the left
            {
                setAction(3);//Move Left
                return;
            }
            if(game.player.posX > this.posX + this.hitWidth)//if Player is on the right
            {
                setAction(4);
                return;
            }
            // Reached only when the player overlaps horizontally on the same posY; 128 is the
            // right screen edge, so the Monster walks back on screen before it attacks.
            if(this.posX + game.cameraX < 0)//if sprites are out of the left border
            {
                setAction(4);
                return;
            }
            if(this.posX + game.cameraX + this.hitWidth > 128)//if sprites are out of the right border
            {
                setAction(3);
                return;
            }
            // Aligned and on screen, so it strikes.
            setAction(5);
        }
    }
    
    public void paint(Graphics g)
    {
        int screenX = this.posX + game.cameraX;
        // Altitude is subtracted so a higher Monster is drawn higher: standing at 30 it sits 30 px
        // above posY, and striking at 20 it drops by 10 px.
        int screenY = this.posY + game.cameraY + 4 - altitude;
               
        switch(state)
        {
            case 1: //Stand
            case 2: //Walk
            // States 1, 2 and 9 share columns 0 to 3 of the 20 by 27 sheet, chosen by frame;
            // facing 1 draws the cell as is, facing 0 mirrors it.
            case 9:
                if(facing == 1)
                {
                    game.drawFrame(game.sprites[0], screenX, screenY, 20, 27, frame * 20, 0, Graphics.BOTTOM | Graphics.LEFT);
                }
                else
                {
                    game.drawMirrored(game.sprites[0], frame * 20, 0, 20, 27, screenX, screenY, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            
            case 4: 
                //Attack from ground
                if(facing == 1)
                {
                    // The strike pose uses the cell at x 80 and shifts 8 px toward the side the
                    // player was on.
                    game.drawFrame(game.sprites[0], screenX - 8, screenY, 20, 27, 80, 0, Graphics.BOTTOM | Graphics.LEFT);
                }
                else
                {
                    game.drawMirrored(game.sprites[0], 80, 0, 20, 27, screenX + 8, screenY, Graphics.BOTTOM | Graphics.LEFT);
                }
                if(this.state == stateHit)
                {
                    game.drawSlash(screenX - 3, screenY + 2);
                    paintHealthBar(g);
                }
                break;
                
                case stateKnockback:
                case stateDead:
                case stateHit:
                    // Skipping even ticks makes a dead Monster blink.
                    if(state == stateDead && game.tick % 2 == 0)
                    {
                        return;   
                    }
                    //Injured or Damaged
                    if(facing == 1)
                    {
                        game.drawFrame(game.sprites[0], screenX, screenY, 20, 27, 80, 0, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    else
                    {
                        game.drawMirrored(game.sprites[0], 80, 0, 20, 27, screenX, screenY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // The slash and health bar show only while hit or knocked back, not while
                    // dead.
                    if(this.state == stateHit || this.state == stateKnockback)
                    {
                        game.drawSlash(screenX - 3, screenY + 2);
                        paintHealthBar(g);
                    }
                    break;
        }
    }
    
    public void update()
    {
        // A choice made here takes effect in the same update, since the switch below then runs the
        // new state.
        this.chooseAction();
        switch(state)
        {
            case 1://Stand
                //Frame: regular animation
                altitude = 30;
                frame = (frame + 1) % 4;
                break;
        
            case 2://Walk
                // Walking steps and advances frame only on even ticks, so a four-frame walk cycle
                // makes four one-unit step calls over eight updates.
                if(game.tick % 2 == 0)
                {
                    frame++;
                    
                    switch(action)
                    {
                        // Vertical moves stop early once posY matches the player's, setting state
                        // directly; action keeps its old value.
                        case 1:
                        //Move Up            
                            descend(1);
                            if(this.posY == game.player.posY)
                            {
                                state = 1;
                                frame = 0;
                            }
                            break;
                        case 2:
                        //Move Down
                            climb(1);
                            if(this.posY == game.player.posY)
                            {
                                state = 1;
                                frame = 0;
                            }                        
                            break;
                        case 3:
                        //Move Left
                            tryWalkLeft(1);
                            break;
                        case 4:
                            tryWalkRight(1);                    
                        //Move Right
                            break;
                    }
                }
                // After four steps, the Monster re-checks the screen edges and keeps walking back
                // on screen; otherwise it stands and lets chooseAction decide again.
                if(frame >= 4)
                {
                    frame = 0;
                    if(this.posX + game.cameraX < 0)
                    {
                        this.setAction(4);//Move right
                        return;
                    }
                    if(this.posX + game.cameraX + this.hitWidth > 128)
                    {
                        this.setAction(3);//Move left
                        return;
                    }
                    this.setAction(0);//Standing
                }
                break;
            // frame rises every update; after it passes 4, which takes five updates, action 6
            // moves the Monster to state 9.
            case 4:
                //Strike: frames cycle animation
                this.altitude = 20;
                this.frame++;
                if(frame > 4)
                {
                    this.setAction(6);
                }
                break;
            // State 9 replays columns 0 to 3 at half speed and stands again once frame passes 3.
            case 9:
                if(game.tick %2 == 0)
                {
                    frame++;
                }
                if(frame > 3)
                {
                    this.setAction(0);
                }
                break;
            // Knockback pushes 8 px per update away from where the player was when it began:
            // facing 1 means the player was on the left, so the Monster moves right. setAction
            // keeps facing fixed in this state.
            case stateKnockback:
                //Injured            
                if(facing == 0)
                {
                    posX -= 8;
                }
                else
                {
                    posX += 8;
                }
                damageOthers();
                // The post-increment compares the old value, so knockback ends on the update where
                // frame was 6, the seventh one, and the Monster strikes at once.
                if(frame++ > 5)
                {
                    this.setAction(5);
                }
                
                break;
            // Death frames advance on every third tick only.
            case stateDead:
                //Dies
                if(game.tick % 3 == 0)
                {
                    frame++;
                }          
                break;
            // Hit lasts until frame passes 7, which takes eight updates, and then the Monster
            // stands.
            case stateHit:
                //Damaged
                frame++;
                if(frame > 7)
                {
                    this.setAction(0);
                }
                break;          
        }
    }
    
    public void setAction(int act)//导致行动的程序。上面的update()会调用这个函数。
    {
        // action is recorded for every act, even unhandled ones, because the walk branch of update
        // reads it to pick the direction.
        action = act;
        switch(act)
        {
            // Each case changes state and resets frame only when entering a new state, so
            // repeating the current action keeps the animation running.
            case 0:
            //Stand
                if(state != 1/*Stand*/)
                {
                    state = 1;
                    frame = 0;
                }
                break;
            case 1:                
            //Move Up
            case 2:
            //Move Down
            case 3:
            //Move Left
            case 4:
            //Move Right
                if(state != 2/*Walk*/)
                {
                    state = 2;
                    frame = 0;
                }
                break;
            case 5:
            //Attack
                if(state != 4/*Strike*/)
                {
                    // strike runs once on entering the strike state, not on every update of it.
                    state = 4;
                    frame = 0;
                    strike();
                }
                break;
            case 6:
                if(state != 9)
                {
                    state = 9;
                    frame = 0;
                }
                break;
            case 7:
            //Run
                if(state != 11/*Run*/)
                {
                    state = 11;
                    frame = 0;
                }
                break;
            case 10:
            //Fall
                if(state != 6/*Fall*/)
                {
                    state = 6;                
                    frame = 0;
                }
                break;
            case stateKnockback:
            //Throwed by someone in the air;
                if(state != stateKnockback/*Fall airborne*/)
                {
                    // A Monster off either screen edge when knocked back or hit is moved to a
                    // random row: nextInt(6) * 8 gives posY 0, 8, 16, 24, 32 or 40.
                    if(this.posX + game.cameraX > 128 || this.posX + this.hitWidth + game.cameraX <= 0)
                    {
                    	this.posY = game.midlet.random.nextInt(6) * 8;
                    }
                    state = stateKnockback;
                    frame = 0;
                }
                break;
            case stateDead:
            //Die
                if(state != stateDead/*Dies*/)
                {
                    state = stateDead;
                    frame = 0;
                }
                break;
            case stateHit:
            // Damaged
                if(state != stateHit/*Damaged*/)
                {
                    if(this.posX + game.cameraX > 128 || this.posX + this.hitWidth + game.cameraX <= 0)
                    {
                    	this.posY = game.midlet.random.nextInt(6) * 8;
                    }
                    state = stateHit;
                    frame = 0;
                }
                break;
        }
        // Facing follows the player after every call except in knockback, where it stays fixed so
        // the push keeps its direction.
        if(state != stateKnockback)
        {
            if(game.player.posX < this.posX)
            {
                facing = 1;
            }
            else
            {
                facing = 0;
            }
        }
    }  
}
