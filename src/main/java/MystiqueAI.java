/*
 * Drives a two-form enemy once per frame. update ticks regeneration and both animations, then lets
 * any running attack or move animation finish; while GameScreen.mode is 14 it turns the hit into
 * player damage. Otherwise it picks an action from the horizontal and lane distance to the player,
 * then calls setAnimation, applyMovement and updateEffects in that order. The action, moveDir and
 * waitUntil fields carry decisions from frame to frame, and GameScreen statics carry the player's
 * position, health and hurt mode. Behaviour branches on whether anim shows the own sprite or
 * targetType, which switchForm swaps.
 */
import javax.microedition.lcdui.Graphics;

public class MystiqueAI extends Actor {

    /**
     * Sprite shown after switchForm; every form check compares anim's sprite with this reference.
     */
    public Sprite targetType;
    /**
     * Health added per regeneration tick in tickRegen.
     */
    private int regenStep = 1;
    Bitmap healthIcon;
    /**
     * Result of anim.update for this frame; update treats false as the current animation having
     * ended.
     */
    boolean animating;
    /**
     * Side avoidWall moves toward when the player is in zone 3; each roll flips it.
     */
    boolean patrolToRight = true;
    /**
     * Step chosen for applyMovement: -1 for none, 4 and 6 for 15 px left and right, 2 to lower
     * posY and 8 to raise it.
     */
    int moveDir;
    int absDx;
    int absDy;
    /**
     * -1 forces a retreat. Otherwise the enemy waits while now minus waitUntil is under 500 ms, so
     * now+500 gives about a second of waiting and 0 ends the wait at once.
     */
    long waitUntil;
    /**
     * Time of the last switch to targetType; moveRandomly switches back once more than 10000 ms
     * have passed.
     */
    long transformTime;
    /**
     * Attacks left before a pause. setAnimation spends one per attack start, and the waiting
     * branch refills it with randRange(2, 5) once it reaches 0.
     */
    int attackCharges = 5;
    /**
     * Hit effect, drawn at the player's position while effectActive is true.
     */
    PlayerSprite effectSprite;
    int effectX = 0;
    /**
     * Ensures the defeat handoff to GameScreen happens once.
     */
    boolean exitRequested = false;
    /**
     * Set by avoidWall when a screen bound blocks movement; it stops the waiting branch from
     * restarting an animation.
     */
    boolean idle = false;
    /**
     * Makes target-form rolls alternate between animations 5 and 4.
     */
    boolean alternate = true;
    /**
     * Random value set when the player is hit; in the hurt branch it decides whether moveRandomly
     * or avoidWall picks the direction first.
     */
    int hurtTimer = -1;
    int regenCounter;
    /**
     * True while the hit effect plays; update clears it once effectSprite's animation ends.
     */
    boolean effectActive = false;

    public MystiqueAI(int x, int y, int z, Sprite sprite, int behaviour, int facing) {
        action = 0;

        posX = x;
        posY = y;
        direction = 1;
        ownSprite = sprite;
        System.out.println("********************");
        anim = new PlayerSprite(ownSprite);
        anim.play(0);
        effectSprite = new PlayerSprite(ownSprite);
        effectSprite.play(10);
        maxHealth = 20;
        health = 20;
        this.facing = facing;
        Actor.spawnCounter = 0;
        enabled = true;
        healthIcon = ownSprite.getImage(48);
    }

    public void setTargetType(Sprite target) {
        targetType = target;
    }

    //Changes Form between human Mystique and W
    public void switchForm() {
        Log.print("CHANGING SHAPE--------------------");
        // Going to targetType starts animation 0 and stamps transformTime. Going back plays 6
        // under action 10, which has no case in setAnimation, so that animation runs until update
        // sees it end and resets action to 0.
        if (anim.getSprite() == ownSprite) {
            anim.setSprite(targetType);
            anim.play(0);
            transformTime = System.currentTimeMillis();
        } else {
            anim.setSprite(ownSprite);
            anim.play(6);
            action = 10;
        }
    }

    //Method to control actions and behaviour of Mystique
    //When Mystique is W it mainly acts like Wolverine
    public void update(int time, int camX) {

        tickRegen();
        // Taken before anim.update, so any shift the animation makes to its own x is carried into
        // posX at the end. E.g. posX 300, cameraX 100 and anim x 190 give 10; if the animation
        // then moves to 195, posX becomes 305.
        int offsetX = posX - Actor.cameraX - anim.getX();
        animating = anim.update(time);
        // effectSprite.update is called first so the effect always advances; the flag stays on
        // only while that animation still runs.
        effectActive = effectSprite.update(time) && effectActive;
        // While any animation other than run (2) or idle (0) plays, no new decision is made. Swipe
        // and slice keep moving, the boxes are refreshed, and the method returns early.
        if (animating && anim.getAnimation() != 2 && anim.getAnimation() != 0) {

            if (action == 13 || action == 15) {
                applyMovement();
            }
            updateEffects(time);

            // A defeat whose backflip (11) has not started yet is restarted through setAnimation.
            if (action == 4 && health <= 0 && anim.getAnimation() != 11) {
                setAnimation();
            }

            //if the attack hurts the player
            if (GameScreen.mode == 14) {
                // Mode 14 becomes 18 and costs the player 10 health. In own form the cost applies
                // only if the player is not already playing hurt animation 19; in the other form
                // it always applies.
                if (anim.getSprite() == ownSprite) {
                    switch (anim.getAnimation()) {
                        case 4:
                        case 7: {
                            GameScreen.mode = 18;
                            if (GameScreen.player.getAnimation() != 19) {
                                GameScreen.player.play(19);
                                hurtTimer = GameScreen.randRange(2, 5);
                                GameScreen.health -= 10;
                            }
                            GameScreen.direction = -direction;
                            break;
                        }
                    }
                } else {
                    switch (anim.getAnimation()) {
                        case 3:
                        case 4:
                        case 16: {
                            GameScreen.mode = 18;
                            GameScreen.health -= 10;
                            if (GameScreen.player.getAnimation() != 19) {
                                GameScreen.player.play(19);
                                hurtTimer = GameScreen.randRange(2, 5);
                            }
                            GameScreen.direction = -direction;
                            break;
                        }
                    }
                }
                Log.print("PLayer Hurt");
            }
            return;
        }

        if (!animating) {
            attacking = false;
            // do teleportation of Mystique/Wolverine to Wolverine/Mystique.
            if (anim.getAnimation() == 5 && anim.getSprite() == ownSprite) {
                // Animation 5 in own form is the shapeshift lead-in, so the form changes only
                // after it completes.
                switchForm();
            }

            // With waitUntil -1, the decision further down starts a retreat in this same update.
            if (action == 5) {
                waitUntil = -1;
            }

            // Defeat is handed over once: phase 7, the spawn position and defeated are set, and
            // the method returns. When the animation ends after that, action falls through to 0.
            if (action == 4) {
                if (!exitRequested) {
                    GameScreen.clampX = true;
                    GameScreen.phase = 7;
                    GameScreen.spawnX = posX;
                    GameScreen.spawnY = posY;
                    defeated = true;
                    exitRequested = true;
                    return;
                }
            }

            //when Mystique is playing the blade attack animation the attack animations need to
            //be played in two parts
            else if (action == 15) {
                // The slice chains into the follow-up action 12, and the early return keeps this
                // frame's decision from overriding it.
                action = 12;
                setAnimation();
                Log.print("Changing to BLADE ATTACK");
                return;

            }
            //reset to idle after other actions
            action = 0;

        }

        //Mystique Roaming
        //intializes variables
        deltaX = posX - Actor.cameraX - GameScreen.playerX;
        // deltaX is the screen-space gap to the player, negative when the enemy is left of the
        // player; deltaY is the gap to the lane line at baseY + screenTop.
        deltaY = posY - (GameScreen.baseY + GameScreen.screenTop);

        absDx = Math.abs(deltaX);
        absDy = Math.abs(deltaY);
        moveDir = -1;
        //look in the direction of the player
        if (deltaX < 0) {
            direction = 1;
        } else {
            direction = -1;
        }

        // Reached while animating only with animation 0 or 2 showing; a pending roll is dropped
        // once the player is more than 50 px away.
        if (animating && action == 2 && ownSprite == anim.getSprite() && absDx > 50) {
            action = 0;
            setAnimation();
        }

        // normal behaviour unless the player is currently hurt by Mystique's attack.
        if ((GameScreen.mode != 14 && GameScreen.mode != 18 && GameScreen.mode != 19) || effectActive) {
            // mystique retreat
            if (waitUntil == -1) {
                retreat();
                idle = false;
            } // waiting after retreat
            else if ((System.currentTimeMillis() - waitUntil) < 500) {
                // With waitUntil at now+500, the difference runs from -500 to 500, about one
                // second. With waitUntil 0 it never drops below 500, so this branch is skipped.
                moveRandomly();
                avoidWall();
                // Action 3 keeps its run animation and idle keeps the enemy still, so only other
                // actions restart an animation here.
                if (action != 3 && !idle) {
                    setAnimation();
                }
                // change attack charges
                if (attackCharges == 0) {
                    attackCharges = GameScreen.randRange(2, 5);
                }

                //ready to hit
                if (absDx < 60 && absDy <= 5) {
                    // Getting close in the lane ends the wait early.
                    waitUntil = 0;
                    Log.print("Ready to hit");
                }
                System.out.print("waiting" + (System.currentTimeMillis() - waitUntil));
            } // in Mystique form
            else if (ownSprite == anim.getSprite()) {
                idle = false;

                // In the lane, within 5 px: up to 50 px rolls, under 80 or over 160 runs toward
                // the player, and 80 to 159 attacks while charges remain. E.g. absDx 100 with 2
                // charges gives action 1. At exactly 160 no branch matches and the previous action
                // stays.
                if (absDy <= 5) {
                    if (absDx <= 50) {
                        action = 2; //Roll
                        patrolToRight = !patrolToRight;
                    } // move to opponent
                    else if (absDx < 80 || absDx > 160) {
                        action = 3;
                        switch (direction) {
                            case -1:
                                moveDir = 4;
                                break;
                            case 1:
                                moveDir = 6;
                                break;
                            default:
                        }
                    } // finish moving and attack them (prevent toward+back attacks).
                    else if (absDx < 160) {
                        if (attackCharges > 0) {
                            action = 1; //Attack player
                        } else {
                            waitUntil = System.currentTimeMillis() + 500;
                            action = 3;
                            alternate = true;
                            // Animation 5 under action 10 leads to switchForm once it ends, and
                            // clearing waitUntil skips the wait.
                            if (GameScreen.randRange(2, 5) == 3) {
                                anim.play(5);
                                action = 10;
                                waitUntil = 0;
                            }
                        }

                    }
                    Log.print("In Lane Mystique");
                } // moving vertically into lane.
                else if (absDy > 5) {
                    // moveDir 2 lowers posY and 8 raises it, so choosing 2 when deltaY is positive
                    // steps posY toward the lane line either way.
                    action = 3; //Run
                    //Down
                    if (deltaY > 0) {
                        moveDir = 2;
                    } //Up
                    else {
                        moveDir = 8;
                    }
                    Log.print("Adjusting Lane Mystique");
                }

            } // in Wolverine form
            else if (anim.getSprite() == targetType) {
                idle = false;
                // At difficulty 1, mode 12 gives a random dive (16). Otherwise up to 50 px rolls,
                // 121 to 260 swipes (13), and 180 to 260 upgrades that to slice (15); 261 to 340
                // keeps the previous action. Other gaps run toward the player, with a random dive
                // between 60 and 90 px.
                if (absDy <= 5) {
                    // Dive and slice only exist when difficulty is 1.
                    if (GameScreen.difficulty == 1) {
                        if (GameScreen.mode == 12 && GameScreen.randRange(2, 5) == 3) {
                            action = 16; //Dive
                        } else if (absDx <= 50) {
                            action = 2; //Roll
                        } else if (absDx > 120 && absDx <= 340) {
                            if (absDx > 120 && absDx <= 260) {
                                action = 13; //Swipe
                                if (absDx >= 180) {
                                    action = 15; //Slice
                                }
                            }
                        } // move to opponent
                        else {
                            action = 3;
                            switch (direction) {
                                case -1: {
                                    moveDir = 4;
                                    break;
                                }
                                case 1: {
                                    moveDir = 6;
                                    break;
                                }
                            }
                            if (GameScreen.randRange(2, 10) == 3 && absDx >= 60 && absDx <= 90) {
                                action = 16; //Dive
                            }
                        }
                    } else if (absDx <= 50) {
                        // Other difficulties use the same ranges but have no dive or slice.
                        action = 2; //Roll
                    } else if (absDx > 120 && absDx <= 340) {
                        if (absDx > 120 && absDx <= 260) {
                            action = 13; //Swipe
                        }
                    } // move to opponent
                    else {
                        action = 3;
                        switch (direction) {
                            case -1: {
                                moveDir = 4;
                                break;
                            }
                            case 1: {
                                moveDir = 6;
                                break;
                            }
                        }
                    }

                    Log.print("In Lane Mystique");
                }
                if (absDy > 5) {
                    action = 3; //Run
                    // Down
                    if (deltaY > 0) {
                        moveDir = 2;
                    } //Up
                    else {
                        moveDir = 8;
                    }
                    Log.print("Adjusting Lane Mystique");
                }
            }
        } else {
            // the player is hurt, so Mystique moves around before attacking again.
            action = 3;
            // moveRandomly and avoidWall each choose only while moveDir is still -1, so whichever
            // is called first wins. A hurtTimer of 3 or 5 favours a vertical move; other values
            // favour a horizontal one.
            if (hurtTimer == 3 || hurtTimer == 5) {
                moveRandomly();
                avoidWall();
            } else {
                avoidWall();
                moveRandomly();
            }

            if (action != 3 && !idle) {
                setAnimation();
            }
            // Renewing the wait on every mode-19 frame keeps the target form waiting until about a
            // second after that mode ends.
            if (GameScreen.mode == 19 && anim.getSprite() == targetType) {
                waitUntil = System.currentTimeMillis() + 500;
            }
        }
        // posX is rebuilt from anim's x plus the offset captured before anim.update, and posY is
        // then read back from the animation.
        if (offsetX == 0) {
            posX = Actor.cameraX + anim.getX();
        } else {
            posX = Actor.cameraX + anim.getX() + offsetX;
        }
        posY = anim.getY();
        // This order makes the step use the animation just chosen and places the boxes at the
        // moved position.
        setAnimation();
        applyMovement();
        updateEffects(time);

    }

    /**
     * Increase Mystique health some time.
     */
    private void tickRegen() {
        // Once the counter passes 50, regenStep is added, but only while health is below 20 and
        // the action is idle (0) or run (3). The counter resets only when health is added, so it
        // keeps climbing during other actions; e.g. at 19 health the next eligible frame gives 20,
        // and regeneration stops there.
        regenCounter++;
        if (regenCounter > 50 && health < 20 && (action == 0 || action == 3)) {
            regenCounter = 0;
            health += regenStep;
        }
    }

    //Updates the collision boxes and checks whether Mystique's attack hits the player
    public void updateEffects(int time) {

        int laneY = GameScreen.baseY + GameScreen.screenTop;
        int attackType = 1;
        int bodyType = 0;

        // Boxes are refreshed and collisions checked only within 5 px of the lane. getBoxes gives
        // sprite-local boxes, which are moved to screen space by adding posY and posX - cameraX.
        if (Math.abs(posY - laneY) <= 5) {
            attackBoxCount = anim.getBoxes(attackBoxes, attackType);
            for (int n = 0; n < attackBoxCount; n++) {
                attackBoxes[n].y += posY;
                attackBoxes[n].x += posX - Actor.cameraX;
            }

            bodyBoxCount = anim.getBoxes(bodyBoxes, bodyType);
            for (int n = 0; n < bodyBoxCount; n++) {
                bodyBoxes[n].y += posY;
                bodyBoxes[n].x += posX - Actor.cameraX;
            }
            if (anim.getAnimation() == 3) {
                Log.print(" Enemy=" + posY + " playerY=" + GameScreen.playerY + " Green=" + attackBoxCount + " red=" + bodyBoxCount);
            }
            super.checkCollisions();

        }

        //Mystique Attacks wolverine
        if (ownSprite == anim.getSprite() && Math.abs((posY - GameScreen.playerY)) <= 15 && (anim.getAnimation() == 7) && anim.getFrame() > 3 && !effectActive) {
            Log.print(" facing=" + direction + " x=" + GameScreen.playerX + " eX=" + (posX - Actor.cameraX));
            // A hit needs own form, attack animation 7 past frame 3, a vertical gap of at most 15
            // px, no effect already running, and the player in front of the facing direction. E.g.
            // facing -1 requires playerX below the enemy's screen x.
            if ((direction == -1 && (GameScreen.playerX - (posX - Actor.cameraX)) < 0) || (direction == 1 && (GameScreen.playerX - (posX - Actor.cameraX)) > 0)) {

                // update turns mode 14 into damage while animation 7 is still playing. effectX
                // keeps the effect's world x, and transform 2 is used when GameScreen.direction is
                // not 1, as paint does for a left-facing enemy.
                GameScreen.mode = 14;
                effectSprite.play(10);
                effectSprite.setX(GameScreen.playerX);
                effectSprite.setY(GameScreen.playerY);
                effectX = Actor.cameraX + effectSprite.getX();
                effectActive = true;
                GameScreen.direction = -direction;
                if (GameScreen.direction == 1) {
                    effectSprite.setTransform(0);
                } else {
                    effectSprite.setTransform(2);
                }
            }
        }
    }

    //Mystique moves back from Player before she can attack again
    private void retreat() {
        Log.print("MOVING BACK");
        // waitUntil stays -1, so update calls this again every frame until a roll sets it to 0.
        // Facing -1 means the player is to the left, so the enemy moves right while its screen x +
        // 15 stays below 220 and rolls instead when the player is within 50 px. At that bound it
        // rolls and clears GameScreen.attacking; e.g. screen x 210 gives 225, which is not below
        // 220.
        action = 3;
        waitUntil = -1;
        switch (direction) {
            case -1: {
                if (posX - Actor.cameraX + 15 < 220) {
                    if (Math.abs(deltaX) < 50) {
                        action = 2; //roll
                        waitUntil = 0;
                        return;
                    }
                    moveDir = 6;
                    return;
                }
                action = 2;
                waitUntil = 0;
                GameScreen.attacking = false;
                break;
            }
            case 1: {
                // Facing right, the same steps apply toward the left bound, where screen x - 15
                // must stay above 30.
                if (posX - Actor.cameraX - 15 > 30) {
                    if (Math.abs(deltaX) < 50) {
                        action = 2; //roll
                        waitUntil = 0;
                        return;
                    }
                    moveDir = 4;
                    return;
                }
                action = 2; //roll
                waitUntil = 0;
                GameScreen.attacking = false;

                break;
            }
        }
        return;

    }

    //Mystique moves randomly around post attack
    private void moveRandomly() {
        Log.print("Moving Randomly");
        // A vertical move is only chosen when none was chosen this update. Each case gives up once
        // she is more than 20 px past GameScreen.playerY.
        if (moveDir == -1) {
            // GameScreen.zoneY of the lane line picks the case, and case 3 follows the sign of
            // deltaY.
            switch (GameScreen.zoneY(GameScreen.baseY + GameScreen.screenTop)) {
                case 1: {
                    moveDir = 8; //move Down
                    if (posY - GameScreen.playerY > 20) {
                        moveDir = -1;
                        Log.print("--1");
                    }
                    break;
                }
                case 2: {
                    moveDir = 2; //move Up
                    if (GameScreen.playerY - posY > 20) {
                        moveDir = -1;
                        Log.print("---2");
                    }
                    break;
                }
                case 3:
                    if (deltaY > 0) {
                        moveDir = 8; //move Down
                        if (posY - GameScreen.playerY > 20) {
                            moveDir = -1;
                            Log.print("---31");
                        }
                        // absDy 8 makes the own-form step in applyMovement the full 4 px instead
                        // of a clamped one.
                        absDy = 8;
                    } else {
                        moveDir = 2; //move Up
                        if (GameScreen.playerY - posY > 20) {
                            moveDir = -1;
                            Log.print("---32");
                        }
                        absDy = 8;
                    }
                    break;
            }
        }
        Log.print("Moving RandomlyinY " + deltaY);
        //Mystique to W Teleport Check
        if (absDx > 80 && (System.currentTimeMillis() - transformTime) > 10000 && anim.getSprite() == targetType) {
            Log.print("Time Elapsed as Wolverine=" + (System.currentTimeMillis() - transformTime));
            // Switching back also zeroes transformTime and ends any wait, so the next decision
            // runs at once; e.g. 12000 ms in the other form with the player 100 px away triggers
            // it.
            switchForm();
            transformTime = 0;
            waitUntil = 0;
        }
    }

    //Mystique avoids Walls
    public void avoidWall() {
        // Picks a horizontal move only when none was chosen, from GameScreen.zoneX of the player.
        // Zone 1 moves right, zone 2 moves left and zone 3 follows patrolToRight, each kept within
        // screen x 30 to 220 with a 15 px margin. When the bound blocks the move, the enemy goes
        // idle as action 0.
        if (moveDir == -1) {
            switch (GameScreen.zoneX(GameScreen.playerX)) {
                case 1: {
                    if (posX - Actor.cameraX + 15 < 220) {
                        moveDir = 6;
                    } else {
                        action = 0;
                        idle = true;
                    }
                    Log.print("LEFT_UP" + (posX - Actor.cameraX + 15));
                    return;
                }
                case 2: {
                    if (posX - Actor.cameraX - 15 > 30) {
                        moveDir = 4;
                    } else {
                        action = 0;
                        idle = true;
                    }
                    Log.print("RIGHT_DOWN" + (posX - Actor.cameraX - 15));
                    return;
                }
                case 3: {
                    if (posX - Actor.cameraX + 15 < 220 && patrolToRight) {
                        moveDir = 6;
                        return;
                    } else if (posX - Actor.cameraX - 15 > 30 && !patrolToRight) {
                        moveDir = 4;
                        return;
                    } else {
                        action = 0;
                        idle = true;
                    }
                }
            }
        }
    }

    //Sets the Movement variables for the actor
    private void applyMovement() {
        // Own form moves only during run animation 2. Vertical steps are min(4, absDy), so it
        // lands exactly on the lane (absDy 3 gives a 3 px step), and horizontal steps are 15 px.
        if (anim.getSprite() == ownSprite) {
            switch (anim.getAnimation()) {
                case 2: {
                    switch (moveDir) {
                        case 2: {
                            if (absDy >= 4) {
                                posY -= 4;
                            } else {
                                posY -= absDy;
                            }
                            break;
                        }
                        case 8: {
                            if (absDy >= 4) {
                                posY += 4;
                            } //Move Down

                            else {
                                posY += absDy;
                            }
                            break;
                        }
                        case 4: {
                            posX -= 15;
                            break;
                        }
                        case 6: {
                            posX += 15;
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    break;
                }
            }

            return;
        }
        // The other form steps 4 px vertically without clamping and slides 15 px in its facing
        // direction during animation 6. While slicing (15) it advances 20 px per frame until
        // within 50 px of the player, then switches to action 12.
        switch (anim.getAnimation()) {
            case 2: {
                switch (moveDir) {
                    case 2: {
                        posY -= 4;
                        break;
                    }
                    case 8: {
                        posY += 4;
                        break;
                    }
                    case 4: {
                        posX -= 15;
                        break;
                    }
                    case 6: {
                        posX += 15;
                        break;
                    }
                }
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                break; // Shapeshift
            }
            case 6: { // slide
                switch (direction) {

                    case -1: {
                        posX -= 15;
                        break;
                    }
                    case 1: {
                        posX += 15;
                        break;
                    }
                }
                break;
            }

            case 15: { // slice
                if (Math.abs(posX - Actor.cameraX - GameScreen.playerX) < 50) {
                    Log.print("-----Attacking------------" + (posX - Actor.cameraX - GameScreen.playerX));
                    action = 12;
                    setAnimation();
                    return;
                }

                switch (direction) {
                    case -1: {
                        posX -= 20;
                        break;
                    }
                    case 1: {
                        posX += 20;
                        break;
                    }
                }
                break;
            }
        }
    }

    //Sets the W Animation to a particular frame
    //This is based on the W actions Method in Wolverine
    public void setAnimation() {
        // Maps action to an animation for the form shown. Most cases replay only when the
        // animation differs, so calling this every frame does not restart a running animation;
        // action 10 and unlisted values leave it unchanged.
        if (anim.getSprite() == ownSprite) {

            switch (action) {
                case 0: {
                    if (anim.getAnimation() != 0) {
                        anim.play(0);
                    } //Idle
                    break;
                }

                case 1: {
                    // With no charges left, an attack already playing is left alone. A new attack
                    // while the previous one is still flagged restarts animation 7 at frame 2, and
                    // each start spends a charge.
                    if (attackCharges <= 0 && anim.getAnimation() == 7) {
                        break;
                    }
                    if (anim.getAnimation() == 7) {
                        attacking = true;
                    }
                    anim.play(7);
                    if (attacking) {
                        anim.setFrame(2);
                    }
                    attacking = true;
                    attackCharges--;
                    break;
                } //Attack
                case 2: {
                    if (anim.getAnimation() != 4) {
                        anim.play(4);
                        attacking = true;
                    } else {
                        anim.play(0);
                    }
                    break;
                }

                //Mystique Defensive
                case 3: {
                    // After an attack, animation 9 plays first; a later choice of action 3 then
                    // starts run animation 2.
                    if (anim.getAnimation() != 2) {
                        if (anim.getAnimation() == 7) {
                            anim.play(9); //Leap Back
                        } else {
                            anim.play(2); //Jump Back
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    // Health -1 hides the health bar and keeps update's defeat check true until
                    // the backflip ends.
                    anim.play(11); // Backflip
                    action = 4;
                    health = -1;
                    break;
                }

                case 5: {
                    break;
                }
            }

            return;
        }
        switch (action) {
            case 0: {
                if (anim.getAnimation() != 0) {
                    anim.play(0);
                }
                break;
            }

            case 2: {
                // Only the animation 4 branch flips patrolToRight.
                if (anim.getAnimation() != 5 && alternate) {
                    anim.play(5);
                    attacking = true;
                    alternate = !alternate;
                } else {
                    anim.play(4);
                    attacking = true;
                    patrolToRight = !patrolToRight;
                    alternate = !alternate;
                }
                break;
            }
            case 3: {
                if (anim.getAnimation() != 2) {
                    anim.play(2);
                }
                break;

            }

            case 4: {
                // switchForm returns to the own sprite, so the backflip always plays in own form;
                // action 4 is set again because switchForm sets 10.
                switchForm();
                anim.play(11);
                action = 4;
                break;
            }

            case 5: {
                if (anim.getAnimation() != 1) {
                    anim.play(1);
                }
                break;
            }

            // Animation numbers chosen here (16, 6, 15, 3) are the ones applyMovement and update's
            // hit check test for this form.
            case 12: { //Attack player
                if (anim.getAnimation() != 16) {
                    anim.play(16);
                    attacking = true;
                }
                break;

            }
            case 13: {
                if (anim.getAnimation() != 6) {
                    anim.play(6);
                    Log.print("Roll");
                }
                break;

            }
            case 15: {
                if (anim.getAnimation() != 15) {
                    anim.play(15);
                }
                break;
            }

            case 16: {
                if (anim.getAnimation() != 3) {
                    anim.play(3);

                    attacking = true;
                }
                break;

            }

        }
    }

    public void paint(Graphics g) {
        // posY is kept strictly inside screenTop and screenBottom; e.g. a value below screenTop
        // becomes screenTop + 1.
        if (posY < GameScreen.screenTop) {
            posY = GameScreen.screenTop + 1;
        } else if (posY > GameScreen.screenBottom) {
            posY = GameScreen.screenBottom - 1;
        }

        switch (direction) {
            case -1: {
                anim.setTransform(2);
                break;
            }
            case 1: {
                anim.setTransform(0);
                break;
            }
        }

        g.setColor(0xffffff);
        anim.setX(posX - Actor.cameraX);
        anim.setY(posY);
        anim.paint(g);
        if (effectActive) {
            effectSprite.paint(g);
            // The effect's x is set after painting, so the new player x shows on the next frame.
            effectSprite.setX(GameScreen.playerX);
        }
        paintHealthBar(g);
    }

    private void paintHealthBar(Graphics g) {
        // A 40 px red bar (20 health at 2 px each) is covered by green over health*2 px and framed
        // in black; e.g. 13 health fills 26 px. The icon sits just left of x 140 with its middle
        // at y 225.
        if (health >= 0) {
            healthIcon.drawAt(g, 140 - healthIcon.width, 225 - healthIcon.height / 2, 0);
            g.setColor(0xff0000);
            g.fillRect(140, 220, 40, 5); // 20*2

            g.setColor(0x00ff00);
            g.fillRect(140, 220, health * 2, 5);

            g.setColor(0x000000);
            g.drawRect(140, 220, 40, 5); //Max Health
        }
    }
}
