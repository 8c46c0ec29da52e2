/*
 * Checks sound effects by reading SoundPlayer's private currentSound and looping fields: a pickup
 * starts a one-shot, none plays once sound is switched off in the menu, and a loop replaces a
 * one-shot.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Effects go through SoundPlayer to the phone's sound, and stop when sound is off. */
public class SoundTest {
  static Object playing(Phone phone) throws Exception {
    return Phone.field(phone.game.soundPlayer, "currentSound");
  }

  @Test
  public void aPickUpPlaysItsSoundUnlessSoundIsOff() throws Exception {
    Phone phone = Phone.playing(0);
    assertNull(playing(phone));
    phone.press(Phone.KEY_6);
    phone.until(() -> phone.game.gems == 1, 30);
    assertNotNull(playing(phone));
    assertFalse((Boolean) Phone.field(phone.game.soundPlayer, "looping"));
    phone.release(Phone.KEY_6);
    // Soft key opens the menu; the keys after it switch sound off, so currentSound is already
    // cleared.
    phone.tap(GameCanvas.SOFT_KEY);
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_5);
    assertNull(playing(phone));
    // The next keys lead back to play: the second gem is then reached with no sound started.
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_8);
    phone.tap(Phone.KEY_5);
    phone.press(Phone.KEY_6);
    phone.until(() -> phone.game.gems == 2, 30);
    assertNull(playing(phone));
  }

  @Test
  public void aLoopTakesThePlaceOfTheOneShotBeforeIt() throws Exception {
    SoundPlayer player = new SoundPlayer();
    player.playSound(1310739, 1);
    Object oneShot = Phone.field(player, "currentSound");
    player.playLoop(983054, -1);
    assertNotSame(oneShot, Phone.field(player, "currentSound"));
  }
}
