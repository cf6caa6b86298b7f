/*
 * Runs one melee enemy as a small state machine. Each update first calls think, which picks an
 * action through setAction only while the soldier is idle and no more than 240 units from the
 * player horizontally. update then advances the current state: lining up vertically, walking back
 * into the 128-wide view, approaching, attacking, pausing, taking a hit, knockback or death. paint
 * draws the sprite for the current state and action. setAction is where action codes become
 * states, and frame is reused as an animation index, a step counter or a timer depending on the
 * state.
 */
import javax.microedition.lcdui.Graphics;

    // 普通士兵
    class Soldier extends Mob {
        /**
         * Number of approach steps to take before attacking, set in think from the horizontal gap
         * to the player divided by 8; it keeps its old value when the two hit boxes overlap.
         */
        private int moveStep; // 移动步数

        // 构造函数
        public Soldier(GameCanvas game, int health, int maxEnergy, int attackPower, int posX, int posY, byte type) {
            this.game = game;
            this.hitHeight = 8;
            this.maxHealth = health;
            this.health = health;
            this.energy = 0;
            this.maxEnergy = maxEnergy;
            this.size = 12;
            this.hitWidth = 48;
            this.facing = 1; // 初始朝左
            this.state = 1; // 初始待机
            this.attackPower = attackPower;
            this.kind = type;
            if (type == 9) {
                this.nameIndex = 8;
            } else {
                this.nameIndex = 4;
            }
            this.posX = posX;
            this.posY = posY;
            this.moveStep = 0;
        }

        // 思考逻辑 (AI)
        public void think() {
            // Distant soldiers skip decisions entirely, but update still advances whatever state
            // they are already in.
            if (Math.abs(this.posX - game.player.posX) > 240) { // 距离主角太远不思考
                return;
            }
            // Decisions happen only from idle; every other state runs in update until it returns
            // to state 1 through setAction(0) or a direct assignment.
            if (this.state == 1) { // 待机时
                if (this.state == 9) {
                    return;
                }
                // Vertical alignment comes first: horizontal behaviour is considered only once
                // posY exactly equals the player's posY.
                if (game.player.posY > this.posY) { // 主角在下方
                    setAction(2); // 向下移动
                } else if (game.player.posY < this.posY) { // 主角在上方
                    setAction(1); // 向上移动
                } else { // 同一行
                    // posX + cameraX is the soldier's left edge on screen and the view is 128
                    // wide, so a soldier partly past either edge walks back in before it
                    // approaches.
                    if ((this.posX + game.cameraX) < 0) { // 超出左边界
                        setAction(4); // 向右移动
                    } else if ((this.posX + game.cameraX + this.hitWidth) > 128) { // 超出右边界
                        setAction(3); // 向左移动
                    } else { // 在视野内，根据主角位置计算步数
                        if ((game.player.posX + game.player.hitWidth) < this.posX) { // 主角在左侧
                            // Example: player posX 10 and hitWidth 48 give a right edge of 58; a
                            // soldier at 122 gets (122 - 58) / 8 = 8 steps.
                            this.moveStep = (this.posX - (game.player.posX + game.player.hitWidth)) / 8;
                        } else if (game.player.posX > this.posX + this.hitWidth) { // 主角在右侧
                            this.moveStep = (game.player.posX - (this.posX + this.hitWidth)) / 8;
                        }
                        // If moveStep is 0, the first approach step already satisfies frame >=
                        // moveStep in update, so the attack starts after a single step.
                        setAction(5); // 向主角移动
                    }
                }
            }
        }

        // 绘制逻辑
        public void paint(Graphics g) {
            // The 36 anchor used below is Graphics.BOTTOM | LEFT, so these coordinates are the
            // sprite's bottom-left corner, shifted down 4 pixels from posY.
            int screenX = this.posX + game.cameraX; // 屏幕 X 坐标
            int screenY = this.posY + game.cameraY + 4; // 屏幕 Y 坐标

            int frameColumn = 0; // 横向移动时只用第一帧

            // Idle, pause, knockback and hit share the two-frame standing animation from
            // sprites[0]; only hit and knockback add the slash effect and the health bar.
            switch (this.state) {
                case 1: // 待机
                case 9: // 停顿
                case stateKnockback:
                case stateHit:
                    {
                        // frame can reach 7 in the hit state, so frame % 2 keeps the source column
                        // at 0 or 1.
                        int frameNum = this.frame % 2; // 待机动画帧
                        if (this.facing == 0) { // 朝右
                            game.drawFrame(game.sprites[0], screenX, screenY, game.spriteSizes[0][0], game.spriteSizes[0][1], game.spriteSizes[0][0] * frameNum, 0, 36);
                        } else { // 朝左
                            // drawMirrored takes the source region first and the destination
                            // second, the reverse of drawFrame's argument order.
                            game.drawMirrored(game.sprites[0], game.spriteSizes[0][0] * frameNum, 0, game.spriteSizes[0][0], game.spriteSizes[0][1], screenX, screenY, 36);
                        }
                        if (this.state == stateHit || this.state == stateKnockback) {
                             game.drawSlash(screenX + 8, screenY - 10);
                             this.paintHealthBar(g);
                        }
                    }
                    break;
                case 2: // 移动 (上下左右)
                    switch (this.action) {
                        case 1: // 向上
                        case 2: // 向下
                            {
                                int frameNum = this.frame % 2; // 移动动画帧
                                if (this.facing == 0) { // 朝右
                                    game.drawFrame(game.sprites[0], screenX, screenY, game.spriteSizes[0][0], game.spriteSizes[0][1], frameNum * game.spriteSizes[0][0], 0, 36);
                                } else { // 朝左
                                    game.drawMirrored(game.sprites[0], frameNum * game.spriteSizes[0][0], 0, game.spriteSizes[0][0], game.spriteSizes[0][1], screenX, screenY, 36);
                                }
                            }
                            break;
                        // Horizontal walking uses sprites[1]; frameColumn is 0, so only its first
                        // column is drawn, shifted by spriteSizes[1][2] when facing right and
                        // [1][3] when facing left.
                        case 3: // 向左
                        case 4: // 向右
                            if (this.facing == 0) { // 朝右
                                game.drawFrame(game.sprites[1], screenX + game.spriteSizes[1][2], screenY, game.spriteSizes[1][0], game.spriteSizes[1][1], frameColumn * game.spriteSizes[1][0], 0, 36);
                            } else { // 朝左
                                game.drawMirrored(game.sprites[1], frameColumn * game.spriteSizes[1][0], 0, game.spriteSizes[1][0], game.spriteSizes[1][1], screenX + game.spriteSizes[1][3], screenY, 36);
                            }
                            break;
                    }
                    break;
                case 4: // 攻击
                    {
                        // Attack frames are separate images: update leaves the attack state when
                        // frame reaches 4, so frames 0 to 3 draw sprites[2] to sprites[5].
                        int imageIndex = this.frame + 2;
                        if (this.facing == 0) { // 朝右
                            g.drawImage(game.sprites[imageIndex], screenX, screenY, 36);
                        } else { // 朝左
                            game.drawMirrored(game.sprites[imageIndex], 0, 0, game.spriteSizes[imageIndex][0], game.spriteSizes[imageIndex][1], screenX, screenY, 36);
                        }
                    }
                    break;
                case 8: // 向主角移动
                    if (this.facing == 0) { // 朝右
                        game.drawFrame(game.sprites[1], screenX + game.spriteSizes[1][2], screenY, game.spriteSizes[1][0], game.spriteSizes[1][1], frameColumn * game.spriteSizes[1][0], 0, 36);
                    } else { // 朝左
                        game.drawMirrored(game.sprites[1], frameColumn * game.spriteSizes[1][0], 0, game.spriteSizes[1][0], game.spriteSizes[1][1], screenX + game.spriteSizes[1][3], screenY, 36);
                    }
                    break;
                case stateDead:
                    // A dead soldier is drawn only on even ticks, so it blinks; this branch
                    // ignores frame.
                    if (game.tick % 2 == 0) { // 闪烁效果
                        if (this.facing == 0) { // 朝右
                            g.drawImage(game.sprites[6], screenX, screenY, 36);
                        } else { // 朝左
                            game.drawMirrored(game.sprites[6], 0, 0, game.spriteSizes[6][0], game.spriteSizes[6][1], screenX, screenY, 36);
                        }
                    }
                    break;
            }
        }

        // 更新状态 (每帧调用)
        public void update() {
            // think runs before the state step, so an action chosen this update is advanced in the
            // same update.
            this.think(); // 执行 AI 思考

            switch (this.state) {
                case 2: // 移动中 (上下左右)
                    // Vertical and edge-return movement runs every update with no tick throttle,
                    // and the walking animation alternates 0 and 1.
                    this.frame = (this.frame + 1) % 2; // 简单的帧切换 (0, 1, 0, 1...)
                    switch (this.action) {
                        case 1: // 向上
                            this.descend(1); // 继承自 Mob 的垂直移动
                            // Returning to idle with frame 0 lets think choose the horizontal
                            // behaviour on the next update.
                            if (this.posY == game.player.posY) { // 到达同一行
                                this.state = 1; // 恢复待机
                                this.frame = 0;
                            }
                            break;
                        case 2: // 向下
                            this.climb(1); // 继承自 Mob 的垂直移动
                            if (this.posY == game.player.posY) { // 到达同一行
                                this.state = 1; // 恢复待机
                                this.frame = 0;
                            }
                            break;
                        case 3: // 向左
                            {
                                // Once the right edge is back inside the 128-pixel view, the
                                // soldier pauses before deciding again.
                                this.tryWalkLeft(2);
                                // 回到屏幕内后停顿
                                int right = this.posX + game.cameraX + this.hitWidth;
                                if (right <= 128) {
                                    setAction(6);
                                }
                            }
                            break;
                        case 4: // 向右
                            this.tryWalkRight(2);
                            if (this.posX > 0) {
                                setAction(6);
                            }
                            break;
                    }
                    // 边界检查并切换方向
                    if ((this.posX + game.cameraX) < 0) {
                        setAction(4); // 超出左边界，向右
                    } else if ((this.posX + game.cameraX + this.hitWidth) > 128) {
                        setAction(3); // 超出右边界，向左
                    }
                    break;
                case 4: // 攻击中
                    // One advance every third tick; strike runs on each advance, so it is called
                    // four times (frame 1 to 4) before the pause.
                    if (game.tick % 3 == 0) { // 控制攻击动画速度
                        this.frame++;
                        this.strike();
                        if (this.frame >= 4) { // 攻击动画结束
                            setAction(6); // 攻击后停顿
                        }
                    }
                    break;
                case 8: // 向主角移动
                    // Moves 2 units on every even tick and counts steps in frame; with moveStep 8,
                    // the attack begins after 8 steps, 16 units in all.
                    if (game.tick % 2 == 0) {
                        this.frame++;
                        if (this.facing == 0) { // 朝右
                            this.tryWalkRight(2); // 移动
                        } else { // 朝左
                            this.tryWalkLeft(2); // 移动
                        }
                        if (this.frame >= this.moveStep) { // 达到 moveStep 后停止
                            setAction(7); // 切换到攻击
                        }
                    }
                    break;
                case 9: // 停顿
                    // The pause ends when frame passes 5, after six advances on ticks divisible by
                    // 3.
                    if (game.tick % 3 == 0) {
                        this.frame++;
                        if (this.frame > 5) {
                            this.frame = 0; // 重置 frame
                            this.state = 1; // 恢复待机
                        }
                    }
                    break;
                case stateKnockback:
                    // 每帧水平移动 8 像素
                    if (this.facing == 0) {
                        this.posX -= 8;
                    } else {
                        this.posX += 8;
                    }
                    this.damageOthers();
                    // The post-increment tests the old value, so frames 0 to 5 continue and the
                    // seventh update switches to attack, after 7 × 8 = 56 units of travel.
                    if (this.frame++ > 5) {
                        setAction(7); // 切换到攻击
                    }
                    break;
                case stateDead:
                    if (game.tick % 3 == 0) {
                        this.frame++;
                    }
                    break;
                case stateHit:
                    // Hit stun lasts 7 updates, then setAction(0) returns to idle.
                    this.frame++;
                    if (this.frame >= 7) {
                        setAction(0); // 恢复待机
                    }
                    break;
            }
        }

        // 设置动作状态
        public void setAction(int action) {
            // action is always stored, but state and frame are reset only when the state actually
            // changes; setAction(3) while walking under action 4 turns around without restarting
            // frame.
            this.action = action;
            switch (action) {
                case 0: // 待机
                    if (this.state != 1) { this.state = 1; this.frame = 0; }
                    break;
                case 1: // 向上
                case 2: // 向下
                case 3: // 向左
                case 4: // 向右
                    if (this.state != 2) { this.state = 2; this.frame = 0; } // 进入移动状态
                    break;
                case 5: // 向主角移动
                     if (this.state != 8) { this.state = 8; this.frame = 0; }
                    break;
                case 6: // 停顿
                    if (this.state != 9) { this.state = 9; this.frame = 0; }
                    break;
                case 7: // 攻击
                    if (this.state != 4) { this.state = 4; this.frame = 0; }
                    break;
                case stateKnockback:
                    if (this.state != stateKnockback) {
                        // 在屏幕外时重新设定 Y 坐标
                        if ((this.posX + game.cameraX) > 128 || (this.posX + this.hitWidth + game.cameraX) <= 0) {
                             this.posY = game.midlet.randomInt(6) * 8;
                        }
                        this.state = stateKnockback;
                        this.frame = 0;
                    }
                    break;
                case stateDead:
                    if (this.state != stateDead) { this.state = stateDead; this.frame = 0; }
                    break;
                case stateHit:
                    if (this.state != stateHit) {
                         // 在屏幕外时重新设定 Y 坐标
                         if ((this.posX + game.cameraX) > 128 || (this.posX + this.hitWidth + game.cameraX) <= 0) {
                             this.posY = game.midlet.randomInt(6) * 8;
                         }
                        this.state = stateHit;
                        this.frame = 0;
                    }
                    break;
            }
            // 根据主角位置更新朝向 (状态 14 时除外)
            if (this.state != stateKnockback) {
                if (game.player.posX < this.posX) { // 主角在左
                    this.facing = 1; // 朝左
                } else { // 主角在右
                    this.facing = 0; // 朝右
                }
            }
        }

    }
