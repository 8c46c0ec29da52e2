/**
 * Holds game-wide state in static fields, so every caller shares one copy. Slot values, counters
 * and names live in fixed arrays of 9, 13 and 1 entries, and an index outside that range throws
 * ArrayIndexOutOfBoundsException. The level starts at 0, the stage at 5, and flags stays null
 * until assigned.
 */
public final class GameState {
private static int currentLevel = 0;
private static int currentStage = 5;
public static int timer = 0;
public static int[] flags;
public static boolean paused;
private static int[] slotValues = new int[9];
private static int[] counters = new int[13];
private static String[] names = new String[1];
public static final void setSlotValue(int index, int value) {
slotValues[index] = value;
}

public static final int getSlotValue(int index) {
return slotValues[index];
}

public static final void setCounter(int index, int value) {
counters[index] = value;
}

public static final int getCounter(int index) {
return counters[index];
}

public static final void setName(int index, String name) {
names[index] = name;
}

public static final String getName(int index) {
return names[index];
}

public static final void setCurrentLevel(int value) {
currentLevel = value;
}

public static final int getCurrentLevel() {
return currentLevel;
}

public static final void setCurrentStage(int value) {
currentStage = value;
}

public static final int getCurrentStage() {
return currentStage;
}

}
