package app.brightness;

public abstract class BrightnessLevels {

    private static int[] levels = new int[101];

    static {
        // 101 steps: 0% maps to 1 (the minimum), every other
        // percentage p maps to ceil(p * 2.55), so 100% = 255
        levels[0] = 1;
        for (int i=1; i<=100; i++) {
            // For example, 1% gives ceil(2.55) = 3 and 50% gives ceil(127.5) = 128.
            levels[i] = (int)Math.ceil(i*2.55);
        }
    }

    // Returns the percentage whose level is closest to the given level
    private static int findNearestIndex(int level) {
        int nearestDiff = 255;
        int nearestIndex = 0;
        for (int i=0; i<levels.length; i++) {
            int diff = Math.abs(levels[i] - level);
            // Strict comparison keeps the lowest percentage on ties; a level 255 or more from
            // every entry returns 0.
            if (diff < nearestDiff) {
                nearestDiff = diff;
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    public static int levelAt(int percent) {
        return levels[percent];
    }

    public static int nearestIndex(int level) {
        return findNearestIndex(level);
    }

}
