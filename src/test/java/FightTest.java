/*
 * Checks the fight through the emulator: each test takes a fresh screen, places the player and
 * Mystique, sets keys or her fields directly, steps ticks, then reads positions, animations,
 * health, mode, sound and screen pixels. Player state is set and read through GameScreen's static
 * fields.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest {

    private static final int PLAYER_COLOUR = 0xffe0c030;
    private static final int MYSTIQUE_COLOUR = 0xff4060c0;

    /**
     * Sets her position and her sprite's together so drawing and boxes agree before her next
     * update; the player's sprite follows on the next tick through placePlayer.
     */
    static void place(GameScreen screen, int herX, int herY, int playerX, int playerY) {
        screen.enemy.posX = herX;
        screen.enemy.posY = herY;
        screen.enemy.anim.setX(herX);
        screen.enemy.anim.setY(herY);
        GameScreen.playerX = playerX;
        GameScreen.playerY = playerY;
        GameScreen.baseY = playerY - GameScreen.screenTop;
    }

    // Steps until the condition holds, at most the given ticks; says whether it held.
    interface Condition {
        boolean holds();
    }

    /**
     * The condition is checked before each tick, so no tick runs if it already holds.
     */
    static boolean stepUntil(GameScreen screen, int ticks, Condition condition) {
        for (int n = 0; n < ticks && !condition.holds(); n++) {
            Emulator.step(screen, 1);
        }
        return condition.holds();
    }

    @Test
    public void startShowsPlayerMystiqueAndHerHealthBar() throws Exception {
        GameScreen screen = Emulator.fight();
        // One tick paints the first frame.
        Emulator.step(screen, 1);
        assertFalse(screen.enemy.effectActive);
        BufferedImage shown = Emulator.shown();
        // Each figure is sampled 30 px above its anchor to land on its body colour.
        assertEquals(PLAYER_COLOUR, shown.getRGB(GameScreen.playerX, GameScreen.playerY - 30));
        MystiqueAI her = screen.enemy;
        assertEquals(MYSTIQUE_COLOUR, shown.getRGB(her.posX, her.posY - 30));
        assertEquals(0xff00ff00, shown.getRGB(150, 222));
        assertEquals(MYSTIQUE_COLOUR, shown.getRGB(135, 222)); // the icon, image 48
    }

    @Test
    public void gameActionsMoveThePlayerAndFireSwings() throws Exception {
        GameScreen screen = Emulator.fight();
        place(screen, 220, 150, 100, 170);
        Emulator.press(screen, Canvas.LEFT, true);
        Emulator.press(screen, Canvas.DOWN, true);
        // After two ticks x is 100 - 2 * 6 = 88, y is 170 + 2 * 4 = 178, and baseY 38 puts the
        // lane at 178.
        Emulator.step(screen, 2);
        assertEquals(88, GameScreen.playerX);
        assertEquals(178, GameScreen.playerY);
        assertEquals(178, GameScreen.baseY + GameScreen.screenTop);
        assertEquals(-1, GameScreen.direction);
        Emulator.press(screen, Canvas.LEFT, false);
        Emulator.press(screen, Canvas.DOWN, false);
        Emulator.press(screen, Canvas.FIRE, true);
        Emulator.step(screen, 1);
        Emulator.press(screen, Canvas.FIRE, false);
        assertEquals(GameScreen.SWING, GameScreen.player.getAnimation());
        assertTrue(GameScreen.attacking);
    }

    @Test
    public void mystiqueTurnsToThePlayerTakesHisLaneAndRunsAtHim() throws Exception {
        final GameScreen screen = Emulator.fight();
        place(screen, 230, 150, 20, 190);
        // From 230, 150 against a player at 20, 190, she must reach his lane within 5 px and close
        // in below x 200 inside 40 ticks.
        assertTrue(stepUntil(screen, 40, () -> Math.abs(screen.enemy.posY - 190) <= 5 && screen.enemy.posX < 200));
        assertEquals(-1, screen.enemy.direction);
    }

    @Test
    public void herAttackHurtsThePlayer() throws Exception {
        final GameScreen screen = Emulator.fight();
        place(screen, 170, 170, 50, 170);
        // Same lane, 120 px apart, with at most 30 ticks to reach the hurt.
        assertTrue(stepUntil(screen, 30, () -> GameScreen.mode == 18));
        assertEquals(7, screen.enemy.anim.getAnimation());
        // One hit takes 10 from 100, and the hurt does not turn him.
        assertEquals(90, GameScreen.health);
        assertEquals(19, GameScreen.player.getAnimation());
        assertEquals(1, GameScreen.direction);
        assertTrue(screen.enemy.effectActive);
        assertEquals(10, screen.enemy.effectSprite.getAnimation());
        // The effect is placed at the player's x.
        assertEquals(50, screen.enemy.effectSprite.getX());
        // the hurt lasts as long as the player's hurt animation
        place(screen, 230, 170, 20, 170);
        // Restarting animation 19 away from her: he is still hurt after 400 ms and free by 560 ms,
        // so that animation lasts more than 400 and at most 560 ms.
        GameScreen.player.play(19);
        Emulator.step(screen, 5);
        assertEquals(18, GameScreen.mode);
        Emulator.step(screen, 2);
        assertEquals(0, GameScreen.mode);
        assertEquals(90, GameScreen.health);
    }

    @Test
    public void whileThePlayerIsHurtSheMovesAround() throws Exception {
        GameScreen screen = Emulator.fight();
        place(screen, 150, 170, 50, 170);
        screen.enemy.anim.play(0);
        // Mode 18 with the hurt animation restarted keeps the player hurt over these three ticks.
        GameScreen.mode = 18;
        GameScreen.player.play(19);
        Emulator.step(screen, 3);
        assertEquals(3, screen.enemy.action);
        assertEquals(2, screen.enemy.anim.getAnimation());
        assertNotEquals(150, screen.enemy.posX);
    }

    @Test
    public void afterAHitSheRetreats() throws Exception {
        GameScreen screen = Emulator.fight();
        place(screen, 150, 170, 50, 170);
        // Action 5 with animation 9 is her retreat after a hit; in four ticks she clears waitUntil
        // and moves right, away from the player at 50.
        screen.enemy.action = 5;
        screen.enemy.anim.play(9);
        Emulator.step(screen, 4);
        assertEquals(-1, screen.enemy.waitUntil);
        assertTrue(screen.enemy.posX > 150);
    }

    @Test
    public void outOfChargesSheTakesThePlayersFormAndReturns() throws Exception {
        final GameScreen screen = Emulator.fight();
        final MystiqueAI her = screen.enemy;
        // Up to 150 ticks: unless she is in animation 5, she is put back 120 px from him with no
        // charges and no wait, until her sprite changes.
        for (int n = 0; n < 150 && her.anim.getSprite() == her.ownSprite; n++) {
            if (her.anim.getAnimation() != 5) {
                place(screen, 170, 170, 50, 170);
                her.attackCharges = 0;
                her.waitUntil = 0;
            }
            Emulator.step(screen, 1);
        }
        assertSame(her.targetType, her.anim.getSprite());
        // more than 80 px away and 10 s after the change, she returns
        her.transformTime = System.currentTimeMillis() - 11000;
        GameScreen.mode = 18;
        GameScreen.player.play(19);
        place(screen, 200, 170, 50, 170);
        her.anim.play(0);
        Emulator.step(screen, 1);
        assertSame(her.ownSprite, her.anim.getSprite());
        assertEquals(6, her.anim.getAnimation());
    }

    @Test
    public void inThePlayersFormDifficultyAddsTheSlice() throws Exception {
        GameScreen screen = Emulator.fight();
        MystiqueAI her = screen.enemy;
        // switchForm is called directly instead of spending her charges.
        her.switchForm();
        place(screen, 250, 170, 50, 170);
        Emulator.step(screen, 1);
        assertEquals(6, her.anim.getAnimation()); // the swipe
        GameScreen.difficulty = 1;
        // Her animation is restarted so the next tick chooses afresh.
        her.anim.play(0);
        place(screen, 250, 170, 50, 170);
        Emulator.step(screen, 1);
        // Difficulty is static and outlives the screen, so it is put back before the assertion can
        // fail.
        GameScreen.difficulty = 0;
        assertEquals(15, her.anim.getAnimation());
    }

    @Test
    public void sheRegeneratesWhileIdleOrRunningUpTo20() throws Exception {
        GameScreen screen = Emulator.fight();
        MystiqueAI her = screen.enemy;
        place(screen, 230, 150, 20, 190);
        her.health = 10;
        // regenCounter at 50 makes the next tick add one point: 10 becomes 11, 20 stays at the cap
        // of 20, and an attack animation with action 1 gets none.
        her.regenCounter = 50;
        Emulator.step(screen, 1);
        assertEquals(11, her.health);
        her.health = 20;
        her.regenCounter = 50;
        Emulator.step(screen, 1);
        assertEquals(20, her.health);
        her.health = 10;
        her.regenCounter = 50;
        her.action = 1;
        her.anim.play(7);
        Emulator.step(screen, 1);
        assertEquals(10, her.health);
    }

    @Test
    public void theSwingLowersHerHealthOnce() throws Exception {
        final GameScreen screen = Emulator.fight();
        place(screen, 90, 170, 50, 170);
        Emulator.press(screen, Canvas.FIRE, true);
        // She is 40 px off; FIRE stays held only until her health drops, so a second swing cannot
        // start, and 20 - 5 leaves 15.
        assertTrue(stepUntil(screen, 6, () -> screen.enemy.health < 20));
        Emulator.press(screen, Canvas.FIRE, false);
        assertEquals(15, screen.enemy.health);
        assertFalse(GameScreen.attacking);
    }

    @Test
    public void atNoHealthSheBackflipsAndTheStageIsClear() throws Exception {
        final GameScreen screen = Emulator.fight();
        final MystiqueAI her = screen.enemy;
        place(screen, 90, 170, 50, 170);
        her.health = 5;
        Emulator.press(screen, Canvas.FIRE, true);
        assertTrue(stepUntil(screen, 6, () -> her.health < 0));
        Emulator.press(screen, Canvas.FIRE, false);
        // Animation 11 is the backflip.
        assertEquals(11, her.anim.getAnimation());
        assertTrue(stepUntil(screen, 20, () -> GameScreen.phase == 7));
        assertTrue(her.defeated);
        Emulator.step(screen, 3);
        // Three more ticks redraw her health bar, whose pixel at 141 is no longer green.
        assertNotEquals(0xff00ff00, Emulator.shown().getRGB(141, 222));
        // update(0) returning false shows her last animation has finished.
        assertFalse(her.anim.update(0));
        assertEquals(GameScreen.JINGLE, SoundTest.field(screen.soundPool, "currentIndex"));
    }

    @Test
    public void thePlayersHealthAtZeroEndsTheFight() throws Exception {
        final GameScreen screen = Emulator.fight();
        place(screen, 170, 170, 50, 170);
        // 10 is exactly one hit of 10, as the hurt test above shows.
        GameScreen.health = 10;
        assertTrue(stepUntil(screen, 30, () -> GameScreen.health <= 0));
        int frame = screen.enemy.anim.getFrame();
        int animation = GameScreen.player.getAnimation();
        // Ten more ticks change neither animation, since tick stops updating once his health is 0
        // or less.
        Emulator.step(screen, 10);
        assertEquals(frame, screen.enemy.anim.getFrame());
        assertEquals(animation, GameScreen.player.getAnimation());
        assertEquals(GameScreen.JINGLE, SoundTest.field(screen.soundPool, "currentIndex"));
    }

    @Test
    public void checkCollisionsInBothDirections() throws Exception {
        GameScreen screen = Emulator.fight();
        MystiqueAI her = screen.enemy;
        place(screen, 90, 170, 50, 170);
        GameScreen.player.play(0);
        // Animation 4 faced left by transform 2, 40 px from the player in one lane;
        // updateEffects(0) is called instead of a tick, so movePlayer and placePlayer do not run
        // between checks.
        her.anim.play(4);
        her.anim.setTransform(2);
        her.updateEffects(0);
        assertEquals("not attacking: no hit", 0, GameScreen.mode);
        her.attacking = true;
        her.updateEffects(0);
        assertEquals(14, GameScreen.mode);
        // the player's swing: only while it can land
        GameScreen.mode = 0;
        her.attacking = false;
        GameScreen.player.play(GameScreen.SWING);
        // Frame 1 of the swing; the first check finds GameScreen.attacking false and does no
        // damage.
        GameScreen.player.setFrame(1);
        her.updateEffects(0);
        assertEquals(20, her.health);
        GameScreen.attacking = true;
        her.updateEffects(0);
        // A landed swing takes 5 and sets action 5, not 4, since 15 is above 0.
        assertEquals(15, her.health);
        assertEquals(5, her.action);
        assertFalse(GameScreen.attacking);
        // out of the lane nothing is checked
        GameScreen.attacking = true;
        her.posY = 150;
        her.updateEffects(0);
        assertEquals(15, her.health);
    }
}
