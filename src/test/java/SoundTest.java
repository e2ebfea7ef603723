/*
 * Tests GameScreen's sound pool and its menu commands. Private SoundPool and GameScreen fields are
 * read by reflection, and a command is fired by passing its Command field to commandAction.
 * Emulator.step advances frames so that requested sounds take effect. The tests check that music
 * plays and a higher-priority jingle replaces it. They also check that the sound and difficulty
 * settings carry over to the next Emulator.fight(), that changes made while hidden apply on
 * showNotify, and that a slot that cannot load is skipped.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Player slot(GameScreen screen, int index) throws Exception {
        return ((Player[]) field(screen.soundPool, "players"))[index];
    }

    static void command(GameScreen screen, String name) throws Exception {
        // Passing the screen as the displayable makes this act like a user picking the command.
        screen.commandAction((Command) field(screen, name), screen);
    }

    @Test
    public void musicPlaysFromTheStartAndTheJingleTakesItsPlace() throws Exception {
        GameScreen screen = Emulator.fight();
        Emulator.step(screen, 1);
        Player music = slot(screen, GameScreen.MUSIC);
        assertEquals(Player.STARTED, music.getState());
        // Media time must grow across the 300 ms sleep, which shows the music is actually
        // advancing.
        long time = music.getMediaTime();
        Thread.sleep(300);
        assertTrue(music.getMediaTime() > time);
        // the jingle, higher, replaces the music; the music is refused while the jingle plays
        screen.soundPool.requestPlay(GameScreen.JINGLE, 2);
        Emulator.step(screen, 1);
        assertEquals(Player.STARTED, slot(screen, GameScreen.JINGLE).getState());
        assertNotEquals(Player.STARTED, music.getState());
        // Priority 1 is lower than the jingle's 2, so this request is refused.
        screen.soundPool.requestPlay(GameScreen.MUSIC, 1);
        Emulator.step(screen, 1);
        assertEquals(Player.STARTED, slot(screen, GameScreen.JINGLE).getState());
        assertNotEquals(Player.STARTED, music.getState());
    }

    @Test
    public void soundOffStopsTheMusicAndIsKeptForTheNextStart() throws Exception {
        GameScreen screen = Emulator.fight();
        Emulator.step(screen, 1);
        command(screen, "soundCommand");
        assertNotEquals(Player.STARTED, slot(screen, GameScreen.MUSIC).getState());
        // A fresh screen inherits sound off: after two steps the music has still not started.
        GameScreen next = Emulator.fight();
        Emulator.step(next, 2);
        assertFalse(next.soundPool.isPlaying());
        assertNotEquals(Player.STARTED, slot(next, GameScreen.MUSIC).getState());
        command(next, "soundCommand");
        Emulator.step(next, 1);
        assertEquals(Player.STARTED, slot(next, GameScreen.MUSIC).getState());
    }

    @Test
    public void aChangeWhileSuspendedAppliesOnReturn() throws Exception {
        GameScreen screen = Emulator.fight();
        Emulator.step(screen, 1);
        // While the screen is hidden, turning sound off changes neither soundOn nor the music
        // until showNotify runs.
        screen.hideNotify();
        screen.soundPool.setPlaying(false);
        assertTrue(screen.soundOn);
        assertEquals(Player.STARTED, slot(screen, GameScreen.MUSIC).getState());
        screen.showNotify();
        assertFalse(screen.soundOn);
        assertNotEquals(Player.STARTED, slot(screen, GameScreen.MUSIC).getState());
        assertFalse(Emulator.fight().soundPool.isPlaying());
        // Sound is turned back on because the setting outlives each screen and would otherwise
        // carry over to the next tests.
        Emulator.fight().soundPool.setPlaying(true);
    }

    @Test
    public void theDifficultyCommandIsKeptForTheNextStart() throws Exception {
        GameScreen screen = Emulator.fight();
        command(screen, "difficultyCommand");
        assertEquals(1, GameScreen.difficulty);
        // Clearing the static field does not lose the setting: the next fight restores 1, so the
        // choice is also stored somewhere else.
        GameScreen.difficulty = 0;
        screen = Emulator.fight();
        assertEquals(1, GameScreen.difficulty);
        command(screen, "difficultyCommand");
        assertEquals(0, GameScreen.difficulty);
    }

    @Test
    public void aSlotThatCannotPlayIsIgnored() throws Exception {
        GameScreen screen = Emulator.fight();
        Emulator.step(screen, 1);
        // Loading with these arguments leaves the jingle slot null, so the later request has
        // nothing to start.
        screen.soundPool.load(GameScreen.JINGLE, 99, 1, 2);
        assertNull(slot(screen, GameScreen.JINGLE));
        screen.soundPool.requestPlay(GameScreen.JINGLE, 2);
        Emulator.step(screen, 1);
        // The music stays the current slot and keeps playing, so the null slot was skipped without
        // error.
        assertEquals(GameScreen.MUSIC, field(screen.soundPool, "currentIndex"));
        assertEquals(Player.STARTED, slot(screen, GameScreen.MUSIC).getState());
    }
}
